/*
 * Shows the about screen: the app's version, plus three links and a back button. BaseActivity's
 * onCreate calls initView, initListener, initData and then initThemeResBacground, so the views are
 * found before anything else uses them. All four buttons share one click listener, which acts on
 * the view id.
 */
package com.vellefen.sinaweibo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.net.Configuration;
import com.vellefen.sinaweibo.utils.Utils;

/**
 * About the app: its version, and links to follow the app's account, recommend the app in a new
 * post and visit its home page.
 */
public class AboutVellefenActivity extends BaseActivity {

	private TextView mBack;
	private TextView mVersion;
	private ImageView mCornerTop;
	private ImageView mCornerBottom;
	private View mFocus;
	private View mRecommend;
	private View mVisit;

	public AboutVellefenActivity() {
		// With the flag false, BaseActivity requests FEATURE_NO_TITLE before it sets this layout.
		setLayoutResID(R.layout.weibo_about);
		setTitleFlag(false);
	}

	@Override
	public void initView() {
		mBack = (TextView) findViewById(R.id.btnBack);
		mVersion = (TextView) findViewById(R.id.app_versions);
		mCornerTop = (ImageView) findViewById(R.id.about_top_corner);
		mCornerBottom = (ImageView) findViewById(R.id.about_bottom_corner);
		mFocus = findViewById(R.id.weiboFoucs);
		mRecommend = findViewById(R.id.weiboTJ);
		mVisit = findViewById(R.id.weiboFW);
	}

	@Override
	public void initListener() {
		// The listener is a field initializer, so it already exists before onCreate runs.
		mBack.setOnClickListener(mViewOnClickListener);
		mFocus.setOnClickListener(mViewOnClickListener);
		mRecommend.setOnClickListener(mViewOnClickListener);
		mVisit.setOnClickListener(mViewOnClickListener);
	}

	@Override
	public void initThemeResBacground() {
		mBack.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		// The padding is set after the background, because setting a background drawable can
		// replace the view's padding with the drawable's own.
		mBack.setPadding(Utils.dip2px(this, 20), 0, Utils.dip2px(this, 14), 0);
		mBack.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
		mCornerTop.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mCornerTop.setPadding(0, 0, 0, 0);
		mCornerBottom.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mCornerBottom.setPadding(0, 0, 0, 0);
	}

	@Override
	public void initData() {
		// The empty default means a failed package lookup shows the version label with nothing
		// after it.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mVersion.setText(getString(R.string.app_version) + versionName);
	}

	@Override
	public void refresh(Object... param) {
	}

	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btnBack:
				// BaseActivity.finish plays the slide-back transition.
				finish();
				break;
			case R.id.weiboFoucs:
				// The app's own account carries the app's name.
				intent = new Intent(AboutVellefenActivity.this, OthersMaterialActivity.class);
				intent.putExtra("screen_name", getString(R.string.app_name));
				startActivity(intent);
				break;
			case R.id.weiboTJ:
				// A new post (type 0) prefilled with the recommendation.
				intent = new Intent(AboutVellefenActivity.this, WeiboNewBlogActivity.class);
				intent.putExtra("task_type", 0);
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_vellefen));
				startActivity(intent);
				break;
			case R.id.weiboFW:
				// Any app that handles ACTION_VIEW for this address opens it; the overridden
				// startActivity adds the slide-in.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.VELLEFEN_HOME));
				startActivity(intent);
				break;
			}
		}
	};
}
