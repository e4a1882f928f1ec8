/*
 * Shared static settings: an image folder under external storage, pixel sizes and spacing for
 * pictures, two source codes, a static TabHost reference and three activity identifier strings.
 */
package com.vellefen.sinaweibo.pintu.util;

import android.os.Environment;
import android.widget.TabHost;

public class VellefenPintuConstant
{


	/**
	 * Built once when the class loads, so it keeps the external storage directory from that
	 * moment.
	 */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/vellefen/image";

	/**
	 * 单张图片分辨率高
	 */
	public static final int pic_hight = 500;

	/**
	 * 单张图片分辨率宽
	 */
	public static final int pic_width = 440;

	/**
	 * 图片显示高度
	 */
	public static final float pic_show_hight = 500;

	/**
	 * 图片显示宽度
	 */
	public static final float pic_show_width = 400;

	/*
	 * 
	 * 图片之间间隔
	 */
	public static final float pic_pading = 15;

	/**
	 * 右边间隔
	 */
	public static final float pic_pading_with = 10;

	/**
	 * 表明来自新建微博
	 */
	public static final int COMEFROM_NEWBLOG = 1;

	/**
	 * Vellefen 首页过来
	 */
	public static final int COMEFROM_MAIN = 2;

	/**
	 * Not final and not set here: it is null until some code assigns it, and holds whichever
	 * TabHost was assigned last.
	 */
	public static TabHost TAB_HOST;

	public static final String MAIN0ACTIVITY = "com.main0";
	public static final String MAIN1ACTIVITY = "com.main1";
	public static final String MAIN2ACTIVITY = "com.main2";

}
