/*
 * Process-wide Observable for setting changes; public setChanged lets any caller flag a change
 * before notifyObservers.
 */
package com.vellefen.sinaweibo.theme;

import java.util.Observable;

public class SettingNotifier extends Observable {

	private static final SettingNotifier instance = new SettingNotifier();
	
	private SettingNotifier() {}
	
	public static SettingNotifier getInstance() {
		return instance;
	}
	
	@Override
	public void setChanged() {
		super.setChanged();
	}
}
