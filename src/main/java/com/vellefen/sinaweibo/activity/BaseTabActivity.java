/*
 * Abstract base for the tab pages hosted inside MainActivity, which every start method reaches
 * through getParent(). onCreate builds the window from layoutResID and titleFlag, then runs the
 * subclass hooks initView, initListener, initData, initThemeResBacground and initTextFont in that
 * order, and subscribes to setting changes. Any exception there sets DataCache's shared exitFlag
 * and finishes; each page checks that flag on resume, so the other pages close too. Each page is
 * kept in DataCache's activity list from create to destroy. The back key either exits the app or
 * sends it to the home screen and starts LogoIntentService work.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.interfaces.IBaseActivity;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.service.LogoIntentService;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.theme.SettingNotifier;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.VideoUIPushLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseTabActivity extends Activity implements IBaseActivity {

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public App mApp;
	public NetType netType;
	boolean titleFlag = false;
	/**
	 * Falls back to a blank layout unless a subclass calls setLayoutResID before onCreate, because
	 * baseCreateBody reads it there.
	 */
	int layoutResID = R.layout.blank_layout;
	protected Theme theme;

	/**
	 * Held in a field so that the same instance can be removed by deleteObserver in onDestroy.
	 */
	protected SettingChangeListener onSettingChangeListener = new SettingChangeListener() {
		@Override
		public void onSettingChange(SettingChangeListener.UpdateType updateType) {
			doActivitySettingChange(updateType);
		}
	};

	/**
	 * The base version only reloads the theme; subclasses override it to reapply their resources.
	 */
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		theme.getTheme();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: baseCreateBody sets the content view, which initView needs, and
		// initThemeResBacground styles the views that initView found.
		try{
			netType = NetType.getInstance(this);
			this.baseCreateBody();
			this.initView();
			this.initListener();
			this.initData();
			initThemeResBacground();
			initTextFont();//初始化文字大小
			SettingNotifier.getInstance().addObserver(onSettingChangeListener);
		}catch(Exception e){
			e.printStackTrace();
			DataCache cache = DataCache.getInstance();
			cache.exitFlag = true;
			finish();
		}
	}

	/**
	 * 初始化文字大小
	 */
	public void initTextFont() {}

	private void isExitApp(){
		boolean exit = DataCache.getInstance().exitFlag;
		if(exit){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isExitApp();
		if(mApp.isPaused())
			mApp.onResume();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	private void baseCreateBody() {
		
		theme = new Theme(this);
		mApp = new App(this);
		// requestWindowFeature must come before setContentView; if a feature was already
		// requested, the error is logged and creation goes on.
		try {
			if (!titleFlag)
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			else
				requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} catch (Exception e) {
			Log.e("VELLEFEN_ERROR", "repeat title style!");
		}
		DataCache lndatacache = DataCache.getInstance();
		lndatacache.listAllActivity.add(this);
		setContentView(layoutResID);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		mApp.shutdown();
		DataCache.getInstance().listAllActivity.remove(this);
		SettingNotifier.getInstance().deleteObserver(onSettingChangeListener);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mApp.onPause();
	}

	protected void setLayoutResID(int layoutResID) {
		this.layoutResID = layoutResID;
	}

	protected void exitApp(Context c) {
		Utils.exitPop(c);
	}

	protected void setBackground(int resourceId) {
		this.getWindow().setBackgroundDrawableResource(resourceId);
	}

	protected void setTitleFlag(boolean flag) {
		this.titleFlag = flag;
	}
	
	/**
	 * The slide animation is applied on the parent MainActivity, so this cast requires the page to
	 * run as its child.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		MainActivity parent = (MainActivity)getParent();
		parent.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	/**
	 * Hands the intent to MainActivity's two-argument startActivity; what the flag means is
	 * decided there.
	 */
	public void startActivity(Intent intent, int flag) {
		MainActivity parent = (MainActivity)getParent();
		parent.startActivity(intent, flag);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		MainActivity parent = (MainActivity)getParent();
		parent.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	/**
	 * Uses the grow animation in place of the usual slide, with no exit animation (0).
	 */
	public void startShowImageActivity(Intent intent) {
		super.startActivity(intent);
		MainActivity parent = (MainActivity)getParent();
		parent.overridePendingTransition(R.anim.image_grow, 0);
	}

	public abstract  void refresh(Object... param);

	@Override
	public void onBackPressed() {
		
		// video player in full screen state
		if (VideoUIPushLayout.video_state == 6) {
			Log.d("VELLEFEN", "onBackPressed()");
			Intent intent = new Intent();  
            intent.setAction("com.vellefen.sinaweibo.broadcast_exit_fillplayer");  
            sendBroadcast(intent);  
		}else {
			// On exit, the short-to-long link map is written out before the activity and app are
			// closed.
			if (Utils.isBackKeyToExit(this)) {
				WeiboSerializationManeger.writeShortLongLinks(this, WeiboApplication.mShortLongLinkMap);
				super.onBackPressed();
				Utils.exitAppNoPoP();
			} else {
				// Otherwise the app stays alive and the home screen is brought forward.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i, -1);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String beforeStr = Utils.getBeforeDate(this);
				String todayStr = sdf.format(new Date());
				// The zero-padded yyyy-MM-dd format makes string order equal date order, so this
				// request runs at most once per day and only with a network connection; the stored
				// date changes only when it runs.
				if (Utils.hasInternet(this)
						&& (todayStr.compareTo(beforeStr) > 0)) {
					Intent intent = new Intent(this, LogoIntentService.class);
					intent.setAction("logo_appseting");
					startService(intent);
					Utils.setBeforeDate(this, todayStr);
				}
				// The cache-clear request is sent on every move to the home screen, whatever the
				// date or network state.
				Intent intent = new Intent(this, LogoIntentService.class);
				intent.setAction("logo_clear_cache");
				startService(intent);
			}
		}
	}

}
