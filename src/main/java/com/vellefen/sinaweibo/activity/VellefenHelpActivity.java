/*
 * Shows a swipeable help guide of three pages: two full-screen images, then an inflated closing
 * page whose background, visible controls and behaviour depend on the app's channel meta-data and
 * on Utils.compareDates(actionDate). initView builds the page list once and hands it to an inner
 * PagerAdapter that adds and removes those same View objects. The flag field, set during setup,
 * later decides in onClick which service action, if any, is sent to LogoIntentService. Back
 * navigation is gated by the same date check.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.service.LogoIntentService;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VellefenHelpActivity extends Activity implements OnPageChangeListener,OnClickListener{
	private ViewPagerAdapter pagerAdapter;
	private List<View> mListViews;
	private ViewPager mViewPager;
	private TextView textView,textView2;
	private CheckBox checkBox;
	private LinearLayout checkoutLayout;
	/**
	 * Passed to Utils.compareDates both when choosing the closing page in initView and in
	 * onBackPressed.
	 */
	private static final String actionDate = "2013-03-16 00:00:00";
	/**
	 * True only when the channel matches and compareDates returns true; read by the delayed task
	 * in onClick to pick the service action.
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weicohelp);
		initView();
	}
	public void initView(){
		mViewPager = (ViewPager)findViewById(R.id.weibohelp_vPager);
		mListViews = new ArrayList<View>();
		LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pagerAdapter = new ViewPagerAdapter();
		ViewGroup.LayoutParams lp;
		// The screen size is the target size for decoding each background bitmap, so large
		// drawables can be sampled down.
		DisplayMetrics displayMetrics = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		//屏幕高度
		int height = displayMetrics.heightPixels;
		//屏幕宽度
		int width = displayMetrics.widthPixels;
		// Builds exactly two image pages: index 0 gets nf_01 and index 1 gets nf_02.
		for(int i = 0;i < 2;i++){
			ImageView imageView = new ImageView(this);
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(lp);
			imageView.setAdjustViewBounds(true);
			imageView.setAlpha(100);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			switch (i) {
			case 0:
				imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.decodeSampledBitmapFromResource(getResources(), R.drawable.nf_01, width,height)));
				break;
			case 1:
				imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.decodeSampledBitmapFromResource(getResources(), R.drawable.nf_02, width,height)));
				break;
			default:
				break;
			}
			mListViews.add(imageView);
		}
		// Third and last page; it is inflated without a parent because the ViewPager attaches it
		// later in instantiateItem.
		View view = mInflater.inflate(R.layout.vellefen_help_endpager, null);
		textView = (TextView)view.findViewById(R.id.help_image);
		textView2 = (TextView)view.findViewById(R.id.help_image2);
		checkBox = (CheckBox)view.findViewById(R.id.help_image_check);
		checkoutLayout = (LinearLayout)view.findViewById(R.id.checkout_layout);
		String metaData = getApplicationMetaData();
		// TextUtils.isEmpty guards against the null returned when the meta-data lookup fails, and
		// the comparison ignores case.
		if(!TextUtils.isEmpty(metaData)&&metaData.equalsIgnoreCase("360")){
			// When compareDates returns true, the closing page hides the checkbox row and sets
			// flag. Otherwise it shows nf_03 with the checkbox row and only the first button.
			if(Utils.compareDates(actionDate)){
				view.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.decodeSampledBitmapFromResource(getResources(), R.drawable.nf_04, width,height)));
				checkoutLayout.setVisibility(View.GONE);
				flag = true;
			}else{
				view.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.decodeSampledBitmapFromResource(getResources(), R.drawable.nf_03, width,height)));
				checkoutLayout.setVisibility(View.VISIBLE);
				textView2.setVisibility(View.GONE);
				textView.setText(getResources().getString(R.string.help_pager_button_content));
				flag = false;
			}
		}else{
			flag = false;
			view.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.decodeSampledBitmapFromResource(getResources(), R.drawable.nf_03, width,height)));
			checkoutLayout.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.GONE);
			textView.setText(getResources().getString(R.string.help_pager_button_content));
		}
		textView.setOnClickListener(this);
		textView2.setOnClickListener(this);
		// The checkbox starts ticked, so unless the user unticks it, the non-flag path in onClick
		// still starts the service.
		checkBox.setChecked(true);
		mListViews.add(view);
		// The adapter is set only after all three views are in the list, since getCount reads its
		// size.
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(this);
	}
	/**
	 * Reads the integer manifest meta-data entry "UMENG_CHANNEL" and returns it as a string. A
	 * missing key gives getInt's default 0, so the result is "0". A missing meta-data bundle
	 * throws a NullPointerException, which is caught, and the method returns null.
	 */
	private String getApplicationMetaData(){
		String msg = null;
        try {
        	int channelId;
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			channelId = appInfo.metaData.getInt("UMENG_CHANNEL");
			msg = String.valueOf(channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return msg;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The second button only closes the guide.
		case R.id.help_image2:
			finish();
			break;
		case R.id.help_image:
			finish();
			
			// Runs about 20 ms later on the main thread, after finish(), and still reads flag and
			// checkBox from this instance. With flag true, the game-related action is sent
			// whatever the checkbox state. Otherwise the plain action is sent only if the box is
			// ticked.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(flag){
						Intent serviceIntent1 = new Intent(VellefenHelpActivity.this,LogoIntentService.class);
						serviceIntent1.setAction("com.vellefen.sinaweibo.logo_sendblog_with_game");
						startService(serviceIntent1);
					}else{
						if(checkBox.isChecked()){
							Intent serviceIntent2 = new Intent(VellefenHelpActivity.this,LogoIntentService.class);
							serviceIntent2.setAction("logo_sendblog");
							startService(serviceIntent2);
						}
					}
				}
			}, 20);
			break;
		default:
			break;
		}
	}
	private class ViewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public void finishUpdate(View arg0) {
			
			
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);  
		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

    }
	@Override
	public void onBackPressed() {
		// Back closes the guide only when compareDates returns false; otherwise the press is
		// ignored and the page buttons are the way out.
		if(!Utils.compareDates(actionDate)){
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared page list on teardown, so getCount then reports 0.
		mListViews.clear();
	}
}
