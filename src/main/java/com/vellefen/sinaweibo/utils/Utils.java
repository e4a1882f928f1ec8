package com.vellefen.sinaweibo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.dataprovider.DataProvider;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.view.StreamTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具方法：网络、屏幕、图片、文本、退出程序和设置项
 */
public class Utils {

	// 设置项的键（DataProvider）
	private static final String USER_ID = "userid";
	private static final String FONT_SIZE = "font_size";
	private static final String IMAGE_QUALITY = "image_quality";
	private static final String TIMELINE_NUM = "timeline_num";
	private static final String THEME_ID = "theme_id";
	private static final String BEFORE_DATE = "before_date";
	private static final String TIMELINE_IMAGE_SHOW = "timeline_image_show";
	private static final String DETAIL_IMAGE_SHOW = "detail_image_show";
	private static final String TIMELINE_USER_NAME_SHOW = "timeline_user_name_show";
	private static final String BROWSER_SHOW = "browser_show";
	private static final String MOBILE_NET_CHECK = "mobile_net_check";
	private static final String FAST_SCROLL = "fast_scroll";
	private static final String GESTURE_FUNCTION = "gesture_function";
	private static final String BACK_KEY_TO_EXIT = "back_key_to_exit";
	private static final String SOUND = "sound";
	private static final String AUTO_REMIND = "auto_remind";
	private static final String NOTIFICATION_SOUND = "notification_sound";
	private static final String NOTIFICATION_VIBRATION = "notification_vibration";
	private static final String AT_ME_COMMENT = "at_me_comment";
	private static final String USER_SEND_COMMENTS_FOR_ME = "user_send_comments_for_me";
	private static final String IS_FIRST_USE_APP = "is_first_use_app";
	private static final String IS_UPDATE_ACCOUNT = "is_update_account";
	private static final String IS_EXIT_CURRENT_ACCOUNT = "is_exit_current_account";

	/**
	 * 新浪图片地址中表示尺寸的一段，如 http://ww1.sinaimg.cn/large/xxx.jpg 中的large
	 */
	private static final Pattern IMAGE_SIZE_PATTERN = Pattern
			.compile("^(https?://[^/]+/)(thumbnail|square|small|bmiddle|large|wap320|wap690|mw600|mw690)(/.+)$");

	/**
	 * @昵称、#话题#、网址
	 */
	private static final Pattern RENDER_PATTERN = Pattern
			.compile("(@[\\u4e00-\\u9fa5\\w\\-]+)|(#[^#\\n]+#)|(https?://[\\w\\-./?=&%:~+#]+)");

	/* ---------------- 网络、屏幕、图片、文本 ---------------- */

	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWiFiNetworkUsed(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * SD卡已挂载且可写
	 */
	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * @return {屏幕宽度, 屏幕高度}，单位像素
	 */
	public static float[] getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new float[] { dm.widthPixels, dm.heightPixels };
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 按较短的一边计算缩小倍数，解码后的像素数最多为所需像素数的两倍
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0
				&& (height > reqHeight || width > reqWidth)) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
			if (inSampleSize < 1) {
				inSampleSize = 1;
			}
			final float totalPixels = (float) width * height;
			final float totalReqPixelsCap = (float) reqWidth * reqHeight * 2;
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * 按屏幕宽度（和预览图的形状）选择要显示的大图地址：
	 * 长图用mw600，宽屏（640像素及以上）用wap690，480像素及以上用bmiddle，否则用wap320。
	 * 不是新浪图片尺寸格式的地址原样返回。
	 */
	public static String adaptationImageUrl(Context context, Bitmap thumb,
			String url) {
		if (url == null || url.length() == 0) {
			return url;
		}
		String size;
		float screenWidth = getScreenWidth(context)[0];
		if (thumb != null && thumb.getWidth() > 0
				&& thumb.getHeight() > thumb.getWidth() * 3) {
			size = "mw600";
		} else if (screenWidth >= 640f) {
			size = "wap690";
		} else if (screenWidth >= 480f) {
			size = "bmiddle";
		} else {
			size = "wap320";
		}
		Matcher matcher = IMAGE_SIZE_PATTERN.matcher(url);
		if (matcher.matches()) {
			return matcher.group(1) + size + matcher.group(3);
		}
		return url;
	}

	/**
	 * 删除图片缓存目录中的一个文件
	 *
	 * @param fileName
	 *            缓存文件名（url.hashCode()）
	 */
	public static void deleteFileThroughUrl(String fileName) {
		File file = new File(Constant.IMAGECACHE_PATH, fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	public static String readStreamToString(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		try {
			return new String(StreamTool.readInputStream(is), "UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * 秒数转为 HH:MM:SS
	 */
	public static String formatIntoHHMMSS(int secsIn) {
		int hours = secsIn / 3600;
		int remainder = secsIn % 3600;
		int minutes = remainder / 60;
		int seconds = remainder % 60;
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes,
				seconds);
	}

	/**
	 * 解析日期，失败返回null
	 */
	public static Date parseStringToDate(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 当前时间是否还在给定时间（yyyy-MM-dd HH:mm:ss）之前
	 */
	public static boolean compareDates(String date) {
		Date end = parseStringToDate(date, "yyyy-MM-dd HH:mm:ss");
		return end != null && new Date().before(end);
	}

	/**
	 * 微博字数：ASCII字符算1，其它字符算2
	 */
	public static int length(String text) {
		if (text == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += text.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}

	/**
	 * 微博来源：去掉 &lt;a ...&gt;客户端&lt;/a&gt; 中的标签，只留客户端名
	 */
	public static String getCreatedAuthor(String source) {
		if (source == null) {
			return "";
		}
		return source.replaceAll("<[^>]*>", "").trim();
	}

	/**
	 * 把@昵称、#话题#和网址变成带颜色的链接（HTML）
	 */
	public static String renderText(Theme theme, String text) {
		return render(theme, text, true);
	}

	/**
	 * 只给@昵称、#话题#和网址上色，不加链接（HTML）
	 */
	public static String renderTextColor(Theme theme, String text) {
		return render(theme, text, false);
	}

	private static String render(Theme theme, String text, boolean link) {
		if (text == null) {
			return "";
		}
		String color = String.format("#%06X",
				0xFFFFFF & theme.getColorFromIdentifier(R.color.Link_color));
		StringBuilder sb = new StringBuilder();
		Matcher matcher = RENDER_PATTERN.matcher(text);
		int last = 0;
		while (matcher.find()) {
			sb.append(escapeHtml(text.substring(last, matcher.start())));
			String word = escapeHtml(matcher.group());
			if (link) {
				sb.append("<a href=\"").append(word).append("\">");
			}
			sb.append("<font color=\"").append(color).append("\">")
					.append(word).append("</font>");
			if (link) {
				sb.append("</a>");
			}
			last = matcher.end();
		}
		sb.append(escapeHtml(text.substring(last)));
		return sb.toString().replace("\n", "<br/>");
	}

	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/* ---------------- 退出程序 ---------------- */

	/**
	 * 关闭所有界面并清空缓存数据
	 */
	public static void exitAppNoPoP() {
		finishAllActivity();
		DataCache.getInstance().clear();
	}

	/**
	 * 关闭所有界面，保留缓存数据
	 */
	public static void exitAppNoPoPNoClearData() {
		finishAllActivity();
	}

	private static void finishAllActivity() {
		List<Activity> activities = new ArrayList<Activity>(
				DataCache.getInstance().listAllActivity);
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出确认框，确定后保存短链并退出程序
	 */
	public static void exitPop(final Context context) {
		View titleView = LayoutInflater.from(context).inflate(
				R.layout.exit_app_dialog, null);
		TextView title = (TextView) titleView.findViewById(R.id.dialog_title);
		if (title != null) {
			title.setText(R.string.is_sure_exit_app);
		}
		String ok = context.getString(R.string.alert_dialog_ok);
		String cancel = context.getString(R.string.alert_dialog_cancel);
		// 与其它对话框一样，按系统版本交换确定、取消按钮的位置
		final boolean swap = UtilsForActivity.sdkLevelLessThan14();
		DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				WeiboSerializationManeger.writeShortLongLinks(context,
						WeiboApplication.mShortLongLinkMap);
				exitAppNoPoP();
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		new AlertDialog.Builder(context)
				.setCustomTitle(titleView)
				.setNegativeButton(swap ? ok : cancel,
						swap ? exitListener : cancelListener)
				.setPositiveButton(swap ? cancel : ok,
						swap ? cancelListener : exitListener).create().show();
	}

	/* ---------------- 设置项 ---------------- */

	public static long getUserId(Context context) {
		return DataProvider.getSharedPreferences(context, USER_ID, 0L);
	}

	public static void setUserId(Context context, long userId) {
		DataProvider.setEditor(context, USER_ID, userId);
	}

	/**
	 * 0到3：小、正常、较大、超大
	 */
	public static int getFontSize(Context context) {
		return DataProvider.getSharedPreferences(context, FONT_SIZE,
				FontConfig.FONT_NORMAL);
	}

	public static void setFontSize(Context context, int size) {
		DataProvider.setEditor(context, FONT_SIZE, size);
	}

	/**
	 * 非WIFI网络下上传图片的质量：0高、1中、2低
	 */
	public static int getImageQuality(Context context) {
		return DataProvider.getSharedPreferences(context, IMAGE_QUALITY, 1);
	}

	public static void setImageQuality(Context context, int quality) {
		DataProvider.setEditor(context, IMAGE_QUALITY, quality);
	}

	/**
	 * 每页微博条数：25或50
	 */
	public static int getTimelineNum(Context context) {
		return DataProvider.getSharedPreferences(context, TIMELINE_NUM, 25);
	}

	public static void setTimelineNum(Context context, int num) {
		DataProvider.setEditor(context, TIMELINE_NUM, num);
	}

	/**
	 * 当前皮肤id，默认皮肤为1
	 */
	public static int getThemeId(Context context) {
		return DataProvider.getSharedPreferences(context, THEME_ID, 1);
	}

	public static void setThemeId(Context context, int themeId) {
		DataProvider.setEditor(context, THEME_ID, themeId);
	}

	/**
	 * 上次请求程序设置的日期（yyyy-MM-dd）
	 */
	public static String getBeforeDate(Context context) {
		return DataProvider.getSharedPreferences(context, BEFORE_DATE, "");
	}

	public static void setBeforeDate(Context context, String date) {
		DataProvider.setEditor(context, BEFORE_DATE, date);
	}

	public static boolean getTimelineImageShow(Context context) {
		return DataProvider.getSharedPreferences(context, TIMELINE_IMAGE_SHOW,
				Boolean.TRUE);
	}

	public static void setTimelineImageShow(Context context, boolean show) {
		DataProvider.setEditor(context, TIMELINE_IMAGE_SHOW,
				Boolean.valueOf(show));
	}

	public static boolean getDetailImageShow(Context context) {
		return DataProvider.getSharedPreferences(context, DETAIL_IMAGE_SHOW,
				Boolean.TRUE);
	}

	public static void setDetailImageShow(Context context, boolean show) {
		DataProvider.setEditor(context, DETAIL_IMAGE_SHOW,
				Boolean.valueOf(show));
	}

	/**
	 * 首页标题显示用户名（否则显示分组名）
	 */
	public static boolean getTimelineUserNameShow(Context context) {
		return DataProvider.getSharedPreferences(context,
				TIMELINE_USER_NAME_SHOW, Boolean.TRUE);
	}

	public static void setUserNameShow(Context context, boolean show) {
		DataProvider.setEditor(context, TIMELINE_USER_NAME_SHOW,
				Boolean.valueOf(show));
	}

	/**
	 * 链接用内置浏览器打开
	 */
	public static boolean getBrowserShow(Context context) {
		return DataProvider.getSharedPreferences(context, BROWSER_SHOW,
				Boolean.TRUE);
	}

	public static void setBrowserShow(Context context, boolean show) {
		DataProvider.setEditor(context, BROWSER_SHOW, Boolean.valueOf(show));
	}

	public static boolean getMobileNetCheck(Context context) {
		return DataProvider.getSharedPreferences(context, MOBILE_NET_CHECK,
				Boolean.TRUE);
	}

	public static void setMobileNetCheck(Context context, boolean check) {
		DataProvider.setEditor(context, MOBILE_NET_CHECK,
				Boolean.valueOf(check));
	}

	public static boolean getFastScroll(Context context) {
		return DataProvider.getSharedPreferences(context, FAST_SCROLL,
				Boolean.FALSE);
	}

	public static void setFastScroll(Context context, boolean fastScroll) {
		DataProvider.setEditor(context, FAST_SCROLL,
				Boolean.valueOf(fastScroll));
	}

	public static boolean getGestureFunction(Context context) {
		return DataProvider.getSharedPreferences(context, GESTURE_FUNCTION,
				Boolean.TRUE);
	}

	public static void setGestureFunction(Context context, boolean gesture) {
		DataProvider.setEditor(context, GESTURE_FUNCTION,
				Boolean.valueOf(gesture));
	}

	/**
	 * 返回键退出程序（否则回到桌面）
	 */
	public static boolean isBackKeyToExit(Context context) {
		return DataProvider.getSharedPreferences(context, BACK_KEY_TO_EXIT,
				Boolean.FALSE);
	}

	public static void setBackKeyToExit(Context context, boolean exit) {
		DataProvider.setEditor(context, BACK_KEY_TO_EXIT,
				Boolean.valueOf(exit));
	}

	/**
	 * 刷新提示音
	 */
	public static boolean getSound(Context context) {
		return DataProvider.getSharedPreferences(context, SOUND, Boolean.TRUE);
	}

	public static void setSound(Context context, boolean sound) {
		DataProvider.setEditor(context, SOUND, Boolean.valueOf(sound));
	}

	/**
	 * 启动软件时自动提醒（后台服务）
	 */
	public static boolean getAutoRemind(Context context) {
		return DataProvider.getSharedPreferences(context, AUTO_REMIND,
				Boolean.TRUE);
	}

	public static void setAutoRemind(Context context, boolean remind) {
		DataProvider.setEditor(context, AUTO_REMIND, Boolean.valueOf(remind));
	}

	public static boolean getNotifiactionSound(Context context) {
		return DataProvider.getSharedPreferences(context, NOTIFICATION_SOUND,
				Boolean.TRUE);
	}

	public static void setNotifiactionSound(Context context, boolean sound) {
		DataProvider.setEditor(context, NOTIFICATION_SOUND,
				Boolean.valueOf(sound));
	}

	public static boolean getNotifiactionVibration(Context context) {
		return DataProvider.getSharedPreferences(context,
				NOTIFICATION_VIBRATION, Boolean.TRUE);
	}

	public static void setNotifiactionVibration(Context context,
			boolean vibration) {
		DataProvider.setEditor(context, NOTIFICATION_VIBRATION,
				Boolean.valueOf(vibration));
	}

	/**
	 * 消息页@我的一栏当前显示评论（否则显示微博）
	 */
	public static boolean getAtMeComment(Context context) {
		return DataProvider.getSharedPreferences(context, AT_ME_COMMENT,
				Boolean.FALSE);
	}

	public static void setAtMeComment(Context context, boolean comment) {
		DataProvider.setEditor(context, AT_ME_COMMENT,
				Boolean.valueOf(comment));
	}

	/**
	 * 消息页评论一栏当前显示我发出的评论（否则显示收到的评论）
	 */
	public static boolean getUserSendCommentsForMe(Context context) {
		return DataProvider.getSharedPreferences(context,
				USER_SEND_COMMENTS_FOR_ME, Boolean.FALSE);
	}

	public static void setUserSendCommentsForMe(Context context, boolean send) {
		DataProvider.setEditor(context, USER_SEND_COMMENTS_FOR_ME,
				Boolean.valueOf(send));
	}

	public static boolean getIsFirstUseApp(Context context) {
		return DataProvider.getSharedPreferences(context, IS_FIRST_USE_APP,
				Boolean.TRUE);
	}

	public static void setIsFirstUseApp(Context context, boolean first) {
		DataProvider.setEditor(context, IS_FIRST_USE_APP,
				Boolean.valueOf(first));
	}

	/**
	 * 切换了帐号，首页需要重新加载
	 */
	public static boolean getIsUpdateAccount(Context context) {
		return DataProvider.getSharedPreferences(context, IS_UPDATE_ACCOUNT,
				Boolean.FALSE);
	}

	public static void setUpdateAccount(Context context, boolean update) {
		DataProvider.setEditor(context, IS_UPDATE_ACCOUNT,
				Boolean.valueOf(update));
	}

	/**
	 * 刚退出了当前帐号
	 */
	public static boolean getIsExitCurrentAccount(Context context) {
		return DataProvider.getSharedPreferences(context,
				IS_EXIT_CURRENT_ACCOUNT, Boolean.FALSE);
	}

	public static void setIsExitCurrentAccount(Context context, boolean exit) {
		DataProvider.setEditor(context, IS_EXIT_CURRENT_ACCOUNT,
				Boolean.valueOf(exit));
	}
}
