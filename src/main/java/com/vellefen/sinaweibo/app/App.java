/*
 * Gives a screen its toast helper and records the screen density. Toasts are dropped between
 * onPause and onResume and after shutdown, and cover cancels the toast still showing.
 */
package com.vellefen.sinaweibo.app;

import android.content.Context;
import android.widget.Toast;

/**
 * 每个界面自己的辅助对象：屏幕密度和提示信息。界面暂停时不显示提示，销毁时取消正在显示的提示。
 */
public class App {

	/**
	 * 屏幕密度（DisplayMetrics.density）
	 */
	public static float PIXEL_DENSITY = 1f;

	private final Context mContext;
	private Toast mToast;
	private boolean mPaused = false;
	private boolean mShutdown = false;

	public App(Context context) {
		this.mContext = context;
		// Each new App overwrites the static density, so it holds the value seen by the last
		// screen that built one.
		PIXEL_DENSITY = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @param msg      提示内容
	 * @param duration Toast.LENGTH_LONG显示长时间，其它值显示短时间
	 * @param cover    是否替换当前正在显示的提示
	 */
	public void showToast(CharSequence msg, int duration, boolean cover) {
		if (mPaused || mShutdown) {
			return;
		}
		if (cover && mToast != null) {
			mToast.cancel();
		}
		// Any duration other than LENGTH_LONG shows short, e.g. the 100 passed by callers.
		mToast = Toast.makeText(mContext, msg,
				duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG
						: Toast.LENGTH_SHORT);
		mToast.show();
	}

	public void showToast(int resId, int duration, boolean cover) {
		showToast(mContext.getText(resId), duration, cover);
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

	/**
	 * shutdown is final, because no method clears mShutdown.
	 */
	public void shutdown() {
		mShutdown = true;
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
