/*
 * Shows a grid of images from the ImageEntities passed in the launching Intent and lets the user
 * pick them into a shared selection kept in the VellefenPintuDataCache singleton as two parallel
 * lists, decoded bitmaps and file paths. Tapping a grid cell decodes the image by id, appends it
 * to both lists and rebuilds the bottom strip of thumbnails. Each thumbnail's remove button
 * deletes the matching entries from both lists. The count label is recomputed from the bitmap list
 * after every change, and with two or more images selected startPicPluze closes this screen and
 * opens PicTabMainActivity.
 */
package com.vellefen.sinaweibo.pintu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.pintu.adapter.AppsAdapter;
import com.vellefen.sinaweibo.pintu.domain.ImageEntities;
import com.vellefen.sinaweibo.pintu.domain.ImageEntity;
import com.vellefen.sinaweibo.pintu.logic.BitmapUtil;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;
import com.vellefen.sinaweibo.utils.Utils;

public class PicList extends Activity {
	
	private TextView textViewTitle;
	private TextView textViewPicNum;
	private GridView mGrid;
	private AppsAdapter appsAdapter;
	private ImageEntities imageEntities;
	private ImageLoader imageLoader;
	
	private RelativeLayout titleLayout;
	private TextView vellefen_pintu_pic_gobackText;
	Resources res;
	String[] picNumTexts;
	private LinearLayout linearLayout;
	private HorizontalScrollView horizontalScrollView;
	
	private Button goBackButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vellefen_pintu_pic_list);
		// init must run first because initListener and getIntentData use mGrid and textViewTitle,
		// which it looks up.
		init();
		initListener();
		getIntentData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The strip and count are rebuilt from the cache on every resume, so they match the shared
		// lists when the user returns to this screen.
		refreshText();
		getPicView();
		
		VellefenPintuDataCache.getInstance().picActivity0 = 0;
		VellefenPintuDataCache.getInstance().picActivity1 = 0;
		VellefenPintuDataCache.getInstance().picActivity2 = 0;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ImageLoader.getInstance().clearMomeryCache();
		// The cached thumbnail views were inflated by this activity, so they are dropped here
		// along with the image memory cache.
		VellefenPintuDataCache.getInstance().listPicView.clear();
		
		if (imageEntities != null) {
			imageEntities.getListImageEntity().clear();
			imageEntities = null;
		}
		if (mGrid!=null) {
			mGrid.setAdapter(null);
		}
		if (linearLayout!=null) {
			linearLayout.removeAllViews();
			linearLayout.removeAllViewsInLayout();
			linearLayout = null;
		}
	}

	private void getIntentData(){
		Intent intent = getIntent();
		if (intent != null) {
			// Without this extra imageEntities stays null, so the title is not set and the grid
			// gets no adapter and shows nothing.
			imageEntities = (ImageEntities) intent.getSerializableExtra("imageEntities");
			
			if (imageEntities != null) {
				textViewTitle.setText(imageEntities.getTitle());
				appsAdapter = new AppsAdapter(this, imageEntities.getListImageEntity(), imageLoader);
				mGrid.setAdapter(appsAdapter);
			}
		}
	}
	
    private void init(){
    	imageLoader = ImageLoader.getInstance();
    	titleLayout = (RelativeLayout) findViewById(R.id.title);
    	titleLayout.setPadding(0, 0, 0, 0);
    	mGrid = (GridView) findViewById(R.id.myGrid);
    	textViewTitle = (TextView) findViewById(R.id.camera_title);
    	textViewPicNum = (TextView) findViewById(R.id.choice_pic_number);
    	
    	vellefen_pintu_pic_gobackText = (TextView) findViewById(R.id.vellefen_pintu_pic_goback);
    	vellefen_pintu_pic_gobackText.setPadding(0, 0, 0, 0);
    	res = getResources();
		picNumTexts = res.getStringArray(R.array.choice_pic_num);
		
    	linearLayout = (LinearLayout) findViewById(R.id.pic_choice);
    	horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
    	
    	goBackButton = (Button)findViewById(R.id.pintu_goback);
    	goBackButton.setPadding(0, 0, 0, 0);
		goBackButton.setText(getResources().getString(R.string.back));
		
		vellefen_pintu_pic_gobackText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    /**
     * 获取放在底部的图片显示
     * */
    private void getPicView(){
    	final LayoutInflater inflater = getLayoutInflater();
    	VellefenPintuDataCache.getInstance().listPicView.clear();
    	// One thumbnail is inflated per selected path, decoded with sampling toward 100x100 rather
    	// than at full size. listPicView is cleared first, so its order always follows
    	// listImagePath.
    	for (final String imagePath : VellefenPintuDataCache.getInstance().listImagePath) {
    		final View view = inflater.inflate(R.layout.vellefen_pintu_pic_choice, null);
    		ImageView imageView1 = (ImageView) view.findViewById(R.id.img_choice);
    		ImageView imageView2 = (ImageView) view.findViewById(R.id.img_choice_action);
    		imageView1.setImageBitmap(Utils.decodeSampledBitmapFromFile(imagePath, 100, 100));
    		VellefenPintuDataCache.getInstance().listPicView.add(view);
    		
    		imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					linearLayout.removeView(view);
    				linearLayout.invalidate();
					// The index is looked up at click time because earlier removals shift
					// positions. Since listBitmaps and listImagePath are appended together, one
					// index removes the matching entry from both. indexOf returns the first match,
					// so a path picked twice loses its earliest entries first.
					int position = VellefenPintuDataCache.getInstance().listImagePath.indexOf(imagePath);
    				VellefenPintuDataCache.getInstance().listBitmaps.remove(position);
    				VellefenPintuDataCache.getInstance().listImagePath.remove(position);
    				
    				refreshText();
				}
			});
		}
		
		// The strip is emptied before the rebuilt views are added, so no thumbnail appears twice.
		linearLayout.removeAllViews();
		linearLayout.removeAllViewsInLayout();
		for (View view : VellefenPintuDataCache.getInstance().listPicView) {
			linearLayout.addView(view);
		}
		linearLayout.invalidate();
		// The scroll is delayed 100 ms so it runs after the new children are laid out, leaving the
		// newest thumbnail visible at the right end.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
        
		refreshText();
    }
    
    private void initListener(){
    	mGrid.setOnItemClickListener(new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			ImageEntity ie = imageEntities.getListImageEntity().get(position);
    			Bitmap bitmap = BitmapUtil.queryImageById(PicList.this, ie.getId());
    			// If the image cannot be loaded by id, the tap is ignored with no message.
    			if (bitmap != null) {
    				// Adding is allowed while four or fewer are selected, so the limit is five.
    				// With four selected the fifth is added; with five the toast is shown instead.
    				if (VellefenPintuDataCache.getInstance().listBitmaps.size() <= 4) {
    					VellefenPintuDataCache.getInstance().listBitmaps.add(bitmap);
        				VellefenPintuDataCache.getInstance().listImagePath.add(ie.getPath());
        				
        				getPicView();
        				refreshText();
					}else {
						Toast.makeText(getApplicationContext(), "图片数量不能超过五张", Toast.LENGTH_SHORT).show();
					}
				}
    		}
    	});
    }
    
    private void refreshText(){
    	int picNum = VellefenPintuDataCache.getInstance().listBitmaps.size();
    	// The count is used directly as an index into the choice_pic_num array. Adding stops at
    	// five, so 0 to 5 covers every count this screen produces; any other count leaves the
    	// label unchanged.
    	switch (picNum) {
		case 0:
			textViewPicNum.setText(picNumTexts[0]);
			break;
		case 1:
			textViewPicNum.setText(picNumTexts[1]);
			break;
		case 2:
			textViewPicNum.setText(picNumTexts[2]);
			break;
		case 3:
			textViewPicNum.setText(picNumTexts[3]);
			break;
		case 4:
			textViewPicNum.setText(picNumTexts[4]);
			break;
		case 5:
			textViewPicNum.setText(picNumTexts[5]);
			break;
		}
    }
    
    //开始拼图
    public void startPicPluze(View view){
    	// Two or more images are required. finish() runs first, so going back from the collage
    	// screen does not return here.
    	if (VellefenPintuDataCache.getInstance().listBitmaps.size() > 1) {
    		finish();
    		Intent intent = new Intent(getApplicationContext(), PicTabMainActivity.class);
        	startActivity(intent);
		}else {
			Toast.makeText(getApplicationContext(), "图片数量不能低于两张", Toast.LENGTH_SHORT).show();
		}
    }
    
}
