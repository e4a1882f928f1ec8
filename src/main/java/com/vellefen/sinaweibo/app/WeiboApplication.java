/*
 * Sets up process-wide state when the app starts: onCreate calls init, which records the device
 * ID, initialises the image loader singleton with this application and obtains the network-type
 * helper. It then merges the short-to-long link mappings restored from disk into the static map.
 * The static flags, error codes, unread count and link map can be reached from any code in the
 * process and last as long as it does.
 */
package com.vellefen.sinaweibo.app;

import android.app.Application;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.vellefen.sinaweibo.domain.ShortLongLinks;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;

import java.util.LinkedHashMap;

public class WeiboApplication extends Application {

	/**
	 * Filled from TelephonyManager in init, so it stays null until onCreate has run.
	 */
	public static String DEVICE_ID;
	public NetType netType;
	public Handler functionHandler;

	public static boolean LeftIsOpen = false; // 侧边栏是否打开
	public static boolean RightIsOpen = false;
	public static boolean OpenLocation = false;
	public static int location_errorCode;
	public static int errorCode;
	
	/**
	 * Insertion-ordered and keyed by short link; getShortLongLinkMap adds restored entries to this
	 * map rather than replacing it.
	 */
	public static LinkedHashMap<String, ShortLongLinks> mShortLongLinkMap = new LinkedHashMap<String, ShortLongLinks>();//短连接存放
	public static UnreadCount mUnreadCount = new UnreadCount();

	@Override
	public void onCreate() {
		super.onCreate();
		
		init();
	}

	private void init() {

		DEVICE_ID = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
		ImageLoader.getInstance().init(this);
		netType = NetType.getInstance(getApplicationContext());
		
		getShortLongLinkMap();
	}

	private void getShortLongLinkMap() {
		// Recreates the map if other code has set the public static field to null, so putAll below
		// always has a target.
		if (mShortLongLinkMap == null) {
			mShortLongLinkMap = new LinkedHashMap<String, ShortLongLinks>();
		}
		// 从磁盘中恢复短连接
		LinkedHashMap<String, ShortLongLinks> linkMap =
				WeiboSerializationManeger.restoreShortLongLinks(this);
		// A null or empty restore leaves the map unchanged; a restored entry overwrites any
		// existing entry with the same key.
		if (linkMap != null && !linkMap.isEmpty()) {
			mShortLongLinkMap.putAll(linkMap);
		}
	}
}
