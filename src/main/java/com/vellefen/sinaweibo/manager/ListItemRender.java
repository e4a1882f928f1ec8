package com.vellefen.sinaweibo.manager;

import android.content.Context;

import com.vellefen.sinaweibo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 列表行的显示辅助
 */
public class ListItemRender {

	private static final Pattern SHORT_LINK_PATTERN = Pattern
			.compile("https?://t\\.cn/[A-Za-z0-9]+");

	/**
	 * 列表中的时间：一小时内显示“N分钟前”，今天、昨天显示“今天/昨天 HH:mm”，
	 * 今年显示“MM-dd HH:mm”，更早显示“yyyy-MM-dd HH:mm”
	 */
	public static String dateString(Context context, Date date) {
		if (date == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		long diff = now - date.getTime();
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			long minutes = Math.max(1, diff / (60 * 1000L));
			return minutes + context.getString(R.string.the_before_minute);
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		String time = new SimpleDateFormat("HH:mm", Locale.US).format(date);
		if (date.getTime() >= startOfToday) {
			return context.getString(R.string.today) + " " + time;
		}
		if (date.getTime() >= startOfToday - 24 * 60 * 60 * 1000L) {
			return context.getString(R.string.yesterday) + " " + time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
	}

	/**
	 * 找出正文中的短链（t.cn），把列表中还没有的加入列表，以便之后批量展开；正文原样返回
	 */
	public static String homepageLink(String text, List<String> shortLinkList) {
		if (text == null) {
			return text;
		}
		Matcher matcher = SHORT_LINK_PATTERN.matcher(text);
		while (matcher.find()) {
			String shortUrl = matcher.group();
			if (!shortLinkList.contains(shortUrl)) {
				shortLinkList.add(shortUrl);
			}
		}
		return text;
	}
}
