/*
 * Typed getter and setter pairs for four stored settings: the followed group's name and id, an
 * attention flag and the default home page index. Each getter passes DataProvider a key from
 * SettingConstant and a default, and each setter writes under the same key. The defaults are an
 * empty string, 0L, false and 0, so a getter called before its setter returns that value.
 */
package com.vellefen.sinaweibo.utils;

import android.content.Context;

import com.vellefen.sinaweibo.dataprovider.DataProvider;

public class SettingUtils {

	/**
	 * 设置关注的组
	 * @param context
	 * @return
	 */
	public static String getGroupNameSettingIndex(Context context) {
		return DataProvider.getSharedPreferences(context, SettingConstant.GROUP_NAME,
				"");
	}
	public static void setGroupNameSettingIndex(Context context, String bo) {
		DataProvider.setEditor(context, SettingConstant.GROUP_NAME, bo);
	}
	/**
	 * 设置关注的组
	 * @param context
	 * @return
	 */
	public static long getGroupIdSettingIndex(Context context) {
		// Returns 0 until setGroupIdSettingIndex has stored an id, so 0 means no group has been
		// chosen yet.
		return DataProvider.getSharedPreferences(context, SettingConstant.GROUP_ID,
				(long) 0);
	}
	public static void setGroupIdSettingIndex(Context context, long bo) {
		DataProvider.setEditor(context, SettingConstant.GROUP_ID, bo);
	}
	/**
	 * 是否是关注的组
	 * @param context
	 * @return
	 */
	public static boolean getIsAttentionIndex(Context context) {
		// Written as a Boolean by setIsAttentionIndex, so the default is passed as a Boolean to
		// match.
		return DataProvider.getSharedPreferences(context, SettingConstant.ISATTENTION,
				Boolean.valueOf(false));
	}
	public static void setIsAttentionIndex(Context context, boolean bo) {
		DataProvider.setEditor(context, SettingConstant.ISATTENTION, Boolean.valueOf(bo));
	}
	/**
	 * 设置默认首页
	 * @param context
	 * @return
	 */
	public static int getIsFeatureIndex(Context context) {
		return DataProvider.getSharedPreferences(context, SettingConstant.INDEX_FEATURE,
				0);
	}
	public static void setIsFeatureIndex(Context context, int bo) {
		DataProvider.setEditor(context, SettingConstant.INDEX_FEATURE, bo);
	}

}
