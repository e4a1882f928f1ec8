package com.vellefen.sinaweibo.manager;

import android.content.Context;

import com.vellefen.sinaweibo.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按网络类型选择图片尺寸：WIFI下取较大的图，移动网络下取较小的图。
 * 只改写新浪图片地址中表示尺寸的一段（如 /thumbnail/、/bmiddle/），其它地址和空串原样返回。
 */
public class NetType {

	private static final Pattern IMAGE_SIZE_PATTERN = Pattern
			.compile("^(https?://[^/]+/)(thumbnail|square|small|bmiddle|large|wap320|wap690|mw600|mw690)(/.+)$");

	private static NetType instance;

	private final Context mContext;

	private NetType(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized NetType getInstance(Context context) {
		if (instance == null) {
			instance = new NetType(context);
		}
		return instance;
	}

	/**
	 * 图片模式的时间线（240x180dip）：缩略图换成中图
	 */
	public String getTimelinePictureUrl(String url) {
		return replaceSize(url, isWifi() ? "bmiddle" : "wap320");
	}

	/**
	 * 频道中的图片，屏幕宽度小于640像素
	 */
	public String getChannelUrl(String url) {
		return replaceSize(url, isWifi() ? "bmiddle" : "wap320");
	}

	/**
	 * 频道中的图片，屏幕宽度640像素及以上
	 */
	public String getXHChannelUrl(String url) {
		return replaceSize(url, isWifi() ? "wap690" : "bmiddle");
	}

	/**
	 * 微博详细页中的图片，屏幕宽度小于640像素
	 */
	public String getDetailUrl(String url) {
		return replaceSize(url, isWifi() ? "bmiddle" : "wap320");
	}

	/**
	 * 微博详细页中的图片，屏幕宽度640像素及以上
	 */
	public String getXHDetailUrl(String url) {
		return replaceSize(url, isWifi() ? "wap690" : "bmiddle");
	}

	private boolean isWifi() {
		return Utils.isWiFiNetworkUsed(mContext);
	}

	private String replaceSize(String url, String size) {
		if (url == null || url.length() == 0) {
			return url;
		}
		Matcher matcher = IMAGE_SIZE_PATTERN.matcher(url);
		if (matcher.matches()) {
			return matcher.group(1) + size + matcher.group(3);
		}
		return url;
	}
}
