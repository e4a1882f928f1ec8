/*
 * Reads and writes typed settings in one private SharedPreferences file that every caller shares.
 * The overload is picked by the type of the default or the value passed.
 */
package com.vellefen.sinaweibo.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局设置，保存在一个与用户无关的SharedPreferences文件中
 */
public class DataProvider {

	private static final String PREFERENCES_NAME = "vellefen_setting";

	private static SharedPreferences getSharedPreferencesObject(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public static Boolean getSharedPreferences(Context context, String key,
			Boolean defValue) {
		// Reading a key with a type other than the one stored makes SharedPreferences throw
		// ClassCastException, so each key must keep one type.
		return getSharedPreferencesObject(context).getBoolean(key, defValue);
	}

	public static String getSharedPreferences(Context context, String key,
			String defValue) {
		return getSharedPreferencesObject(context).getString(key, defValue);
	}

	public static int getSharedPreferences(Context context, String key,
			int defValue) {
		return getSharedPreferencesObject(context).getInt(key, defValue);
	}

	/**
	 * An int literal as defValue picks the int overload, so long keys need a long default such as
	 * 0L.
	 */
	public static long getSharedPreferences(Context context, String key,
			long defValue) {
		return getSharedPreferencesObject(context).getLong(key, defValue);
	}

	public static void setEditor(Context context, String key, Boolean setting) {
		// commit writes synchronously on the calling thread, and its success result is dropped.
		getSharedPreferencesObject(context).edit().putBoolean(key, setting)
				.commit();
	}

	public static void setEditor(Context context, String key, String setting) {
		getSharedPreferencesObject(context).edit().putString(key, setting)
				.commit();
	}

	public static void setEditor(Context context, String key, int setting) {
		getSharedPreferencesObject(context).edit().putInt(key, setting)
				.commit();
	}

	public static void setEditor(Context context, String key, long setting) {
		getSharedPreferencesObject(context).edit().putLong(key, setting)
				.commit();
	}
}
