/*
 * Observer base that casts each notification's data to UpdateType and forwards it to
 * onSettingChange.
 */
package com.vellefen.sinaweibo.theme;

import java.util.Observable;
import java.util.Observer;

public abstract class SettingChangeListener implements Observer {

	public static enum UpdateType {
		/**
		 * 字体大小 
		 */
		FONT,
		/**
		 * 缩微图
		 */
		THUMBNAIL,
		/**
		 * 主题
		 */
		THEME,
		/**
		 * 所有
		 */
		ALL;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Data other than an UpdateType or null throws ClassCastException.
		onSettingChange((UpdateType) data);
	}

	public abstract void onSettingChange(UpdateType updateType);
}
