/*
 * Base for the app's stand-alone screens. Subclass constructors pick the layout and title style.
 * onCreate then builds the window and runs the initView, initListener, initData, theme and font
 * hooks in that order. It also registers the activity in the shared activity list and with the
 * setting notifier, and onDestroy undoes both. The App helper is paused and resumed with the
 * activity. Starting and finishing screens play slide transitions.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.interfaces.IBaseActivity;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.theme.SettingNotifier;
import com.vellefen.sinaweibo.theme.Theme;

/**
 * Base for the stand-alone screens. It is BaseTabActivity without a tab host: the transitions are
 * applied to this activity itself.
 */
public abstract class BaseActivity extends Activity implements IBaseActivity {

	public App mApp;
	public NetType netType;
	/**
	 * Read by baseCreateBody during onCreate, so a subclass must set this and layoutResID in its
	 * constructor, as the subclasses do through the setters below.
	 */
	boolean titleFlag = false;
	int layoutResID = R.layout.blank_layout;
	protected Theme theme;

	protected SettingChangeListener onSettingChangeListener = new SettingChangeListener() {
		@Override
		public void onSettingChange(SettingChangeListener.UpdateType updateType) {
			doActivitySettingChange(updateType);
		}
	};

	/**
	 * Reloads the theme on every setting change; subclasses override this to restyle their views.
	 */
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		theme.getTheme();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// baseCreateBody sets the content view that initView looks up. Any exception here sets the
		// shared exitFlag, so every activity finishes on its next resume.
		try {
			netType = NetType.getInstance(this);
			this.baseCreateBody();
			this.initView();
			this.initListener();
			this.initData();
			initThemeResBacground();
			initTextFont();
			SettingNotifier.getInstance().addObserver(onSettingChangeListener);
		} catch (Exception e) {
			e.printStackTrace();
			DataCache.getInstance().exitFlag = true;
			finish();
		}
	}

	/**
	 * 初始化文字大小
	 */
	public void initTextFont() {}

	private void baseCreateBody() {
		theme = new Theme(this);
		mApp = new App(this);
		try {
			// requestWindowFeature must come before setContentView; if a feature was already
			// requested, the exception is only logged and creation goes on.
			if (!titleFlag)
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			else
				requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} catch (Exception e) {
			Log.e("VELLEFEN_ERROR", "repeat title style!");
		}
		// Every created activity is listed here; onDestroy removes it again.
		DataCache.getInstance().listAllActivity.add(this);
		setContentView(layoutResID);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The exitFlag is shared, so once any screen fails or the app exits, each remaining screen
		// closes as it comes back.
		if (DataCache.getInstance().exitFlag) {
			finish();
		}
		if (mApp.isPaused())
			mApp.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mApp.onPause();
	}

	@Override
	protected void onDestroy() {
		// mApp is null when onCreate failed before it was made.
		if (mApp != null)
			mApp.shutdown();
		DataCache.getInstance().listAllActivity.remove(this);
		SettingNotifier.getInstance().deleteObserver(onSettingChangeListener);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Closes without the slide-out, for screens opened from outside the app (the widget).
	 */
	public void finishNoAni() {
		super.finish();
	}

	protected void setLayoutResID(int layoutResID) {
		this.layoutResID = layoutResID;
	}

	protected void setTitleFlag(boolean flag) {
		this.titleFlag = flag;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void startShowImageActivity(Intent intent) {
		super.startActivity(intent);
		// An exit animation of 0 leaves the current screen still while the image screen grows over
		// it.
		overridePendingTransition(R.anim.image_grow, 0);
	}

	public abstract void refresh(Object... param);

}
