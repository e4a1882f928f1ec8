/*
 * Preference key names that SettingUtils reads and writes through DataProvider, one key per stored
 * setting.
 */
package com.vellefen.sinaweibo.utils;

public class SettingConstant {

//	设置默认首页
	public static final String INDEX_FEATURE = "index_feature";

	//最近关注组
	public static final String GROUP_NAME = "group_name";
	public static final String GROUP_ID = "group_id";
	//是否是关注
	public static final String ISATTENTION = "is_attention";
}
