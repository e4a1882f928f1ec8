/*
 * Static helpers for Activity screens: soft keyboard control, last known location, and turning
 * HTML text into Spanned content for TextViews. The html* methods parse content with an
 * ImageGetter that reads each img source as a drawable resource id. They re-align image spans to
 * the baseline and decorate link spans with MyURLSpan and a type icon. getUrlType picks the icon
 * from WeiboApplication.mShortLongLinkMap, which getLongLinks fills from the short URL expand API
 * on a background thread and trims to 200 entries. The extract* methods scan statuses, comments
 * and direct messages for links.
 */
package com.vellefen.sinaweibo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.domain.Comments;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.domain.DirectMessages;
import com.vellefen.sinaweibo.domain.ShortLongLinks;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一些与Activity或者Context相关的Utils方法。
 *
 */
public class UtilsForActivity {
	
	/**
	 * Number of short URLs sent in one expand request; getLongLinks splits its list into batches
	 * of this size.
	 */
	private static final int MAX_URL_NUM = 20;
	private static final int MAX_MAP_LENGTH = 200; // 最多保留200组内容。
	
	/**
	 * Built once with the application Context of the first caller and reused for every later call.
	 */
	private static Html.ImageGetter mImageGetter;

	/**
	 * Hide Keyboard.
	 */
	public static void hideSoftKeyboardNotAlways(Activity activity) {
		
		// getCurrentFocus returns null when no view in the window has focus, and then this line
		// throws; callers without a focused view should pass a token to the two-argument overload.
		final IBinder temp = activity.getCurrentFocus().getWindowToken();
		hideSoftKeyboardNotAlways(activity, temp);
	}

	public static void hideSoftKeyboardNotAlways(Activity activity, IBinder _token) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(_token, 2);
	}
	
	/**
	 * Hide or Show SoftInput.
	 */
	public static void toggleSoftInput(Activity activity) {
		
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Show SoftInput.
	 */
	public static void showSoftKeyboard(Activity activity, View view) {
		// The view is made focusable and given focus first because showSoftInput acts on the view
		// that currently holds input focus.
		view.setFocusable(true);  
		view.setFocusableInTouchMode(true);  
		view.requestFocus();  
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, 0);  
	}
	
	/**
	 * 得到最新的Location。
	 */
	public static Location getLastKnownLocation(Activity activity) {
		// Tries the network provider first and GPS as fallback. Returns null when neither has a
		// fix, or when any exception, such as a SecurityException for a missing location
		// permission, is thrown and printed.
		Location mLocation = null;
		
		try {
			LocationManager mLocationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
			if (mLocationManager != null) {
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (mLocation == null) {
					mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mLocation;
	}
	
	/**
	 * Each img source has to be a decimal resource id string. A non-numeric source throws
	 * NumberFormatException and an unknown id throws Resources.NotFoundException. Bounds are set
	 * to the intrinsic size because a Drawable with empty bounds draws nothing inside an
	 * ImageSpan.
	 */
	private static Html.ImageGetter getImageGetter(final Context context) {
		
		if (mImageGetter == null) {
			final Context appContext = context.getApplicationContext();
			mImageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					int id = Integer.parseInt(source);
					Drawable d = appContext.getResources().getDrawable(id);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					return d;
				}
			};
		}
		return mImageGetter;
	}
	
	/**
	 * Keeps the original URLSpans and lays an icon ImageSpan over each link's range, so the link
	 * text is drawn as the type icon but still responds to clicks. If fromHtml does not return a
	 * SpannableStringBuilder, the content is returned unchanged.
	 */
	public static Spanned htmlImgFormat(Context context, String content) {

        /* 使TextView可点击链接 */
		// 参数1：网页内容，参数2:ImageGetter对象,参数三：在处理标签过程中，如果遇到自己定义和内置解析器没有办法处理的标签，就会交给TagHandler来处理。这里用不上，设置为null
		Spanned content2 = Html.fromHtml(content, getImageGetter(context), null);
		
		if (content2 instanceof SpannableStringBuilder) {
			
			// Each ImageSpan from fromHtml is replaced by one aligned to the baseline over the
			// same range. The old span is then removed so only one image is drawn there.
			ImageSpan[] image = content2.getSpans(0, content2.length(), ImageSpan.class);
			for (ImageSpan imageSpan : image) {
				int start = content2.getSpanStart(imageSpan);
				int end = content2.getSpanEnd(imageSpan);
				ImageSpan mSpan = new ImageSpan(imageSpan.getDrawable(), ImageSpan.ALIGN_BASELINE);
				((SpannableStringBuilder) content2).setSpan(mSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) content2).removeSpan(imageSpan);
			}

			URLSpan[] span = content2.getSpans(0, content2.length(), URLSpan.class);
			for (URLSpan urlSpan : span) {
				
				Constant.UrlType type = getUrlType(urlSpan.getURL());
				int start = content2.getSpanStart(urlSpan);
				int end = content2.getSpanEnd(urlSpan);
				ImageSpan mSpan = getNewImageSpan(context, type);
				((SpannableStringBuilder) content2).setSpan(mSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return content2;
	}
	
	/**
	 * Replaces every URLSpan with a MyURLSpan. Links starting with "http" also get an icon
	 * ImageSpan over their text, chosen by getUrlType. Other links keep only the MyURLSpan and
	 * their visible text.
	 */
	public static Spanned htmlFormat(Context context, String content) {

        /* 使TextView可点击链接 */
		// 参数1：网页内容，参数2:ImageGetter对象,参数三：在处理标签过程中，如果遇到自己定义和内置解析器没有办法处理的标签，就会交给TagHandler来处理。这里用不上，设置为null
		Spanned content2 = Html.fromHtml(content, getImageGetter(context), null);
		
		if (content2 instanceof SpannableStringBuilder) {
			
			// 将URLSpan转换为MyURLSpan，http链接另加图标
			URLSpan[] span = content2.getSpans(0, content2.length(), URLSpan.class);
			for (URLSpan urlSpan : span) {
				if (urlSpan.getURL().startsWith("http")) {
					int start = content2.getSpanStart(urlSpan);
					int end = content2.getSpanEnd(urlSpan);
					
					Constant.UrlType type = getUrlType(urlSpan.getURL());
					
					MyURLSpan mSpan = new MyURLSpan(context, urlSpan.getURL(), type);
					ImageSpan mSpan2 = getNewImageSpan(context, type);
					((SpannableStringBuilder) content2).setSpan(mSpan, start,
							end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					((SpannableStringBuilder) content2).setSpan(mSpan2, start,
							end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				} else {
					
					MyURLSpan mSpan = new MyURLSpan(context, urlSpan.getURL());
					((Spannable) content2).setSpan(mSpan,
							content2.getSpanStart(urlSpan),
							content2.getSpanEnd(urlSpan),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				((SpannableStringBuilder) content2).removeSpan(urlSpan);
			}
			
			// This runs after the link loop, so it also picks up the icon spans just added and
			// rebuilds them with the same drawable and baseline alignment.
			ImageSpan[] image = content2.getSpans(0, content2.length(), ImageSpan.class);
			for (ImageSpan imageSpan : image) {
				int start = content2.getSpanStart(imageSpan);
				int end = content2.getSpanEnd(imageSpan);
				ImageSpan mSpan = new ImageSpan(imageSpan.getDrawable(), ImageSpan.ALIGN_BASELINE);
				((SpannableStringBuilder) content2).setSpan(mSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) content2).removeSpan(imageSpan);
			}
		}
		return content2;
	}
	
	/**
	 * Same link handling as the two-argument htmlFormat, with two differences. Images are
	 * re-aligned before links, so the icon spans added later are not rebuilt. A fresh ImageGetter
	 * bound to the given context is used instead of the cached one.
	 */
	public static Spanned htmlFormat(final Context context, String content, final TextViewClickableSpan.TextViewSpanClickListener _scl) {

        /* 使TextView可点击链接 */
		// 参数1：网页内容，参数2:ImageGetter对象,参数三：在处理标签过程中，如果遇到自己定义和内置解析器没有办法处理的标签，就会交给TagHandler来处理。这里用不上，设置为null
		Spanned content2 = Html.fromHtml(content, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }, null);
		
		if (content2 instanceof SpannableStringBuilder) {
			
			ImageSpan[] images = content2.getSpans(0, content2.length(), ImageSpan.class);
			for (ImageSpan image : images) {
				int start = content2.getSpanStart(image);
				int end = content2.getSpanEnd(image);
				ImageSpan mSpan = new ImageSpan(image.getDrawable(), ImageSpan.ALIGN_BASELINE);
				((SpannableStringBuilder) content2)
						.setSpan(mSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) content2).removeSpan(image);
			}
			
			// 将URLSpan转换为MyURLSpan，http链接另加图标
			URLSpan[] spans = content2.getSpans(0, content2.length(), URLSpan.class);
			for (int i = 0; i < spans.length; i++) {
				URLSpan urlSpan = spans[i];
				if (urlSpan.getURL().startsWith("http")) {
					int start = content2.getSpanStart(urlSpan);
					int end = content2.getSpanEnd(urlSpan);
					
					Constant.UrlType type = getUrlType(urlSpan.getURL());
					
					MyURLSpan mSpan = new MyURLSpan(context, urlSpan.getURL(), type);
					ImageSpan mSpan2 = getNewImageSpan(context, type);
					((SpannableStringBuilder) content2).setSpan(mSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					((SpannableStringBuilder) content2).setSpan(mSpan2, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				} else {
					MyURLSpan mSpan = new MyURLSpan(context, urlSpan.getURL());
					((Spannable) content2).setSpan(mSpan,
							content2.getSpanStart(urlSpan),
							content2.getSpanEnd(urlSpan),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				((SpannableStringBuilder) content2).removeSpan(urlSpan);
			}
		}
		return content2;
	}
	
	public static ImageSpan getNewImageSpan(Context context, Constant.UrlType type) {
		
		// The web icon is the fallback; APPSTORE, ACTIVITY, VOTE and VELLEFEN_PLUS keep it. type must
		// not be null, or the switch throws.
		int src = R.drawable.button_web;
		switch (type) {
		case APPSTORE:
			break;
		case ACTIVITY:
			break;
		case MUSIC:
			src = R.drawable.button_music;
			break;
		case PLACE:
			src = R.drawable.button_place;
			break;
		case TAOBAO:
			src = R.drawable.button_taobao;
			break;
		case TMALL:
			src = R.drawable.button_tmall;
			break;
		case VIDEO:
			src = R.drawable.button_video;
			break;
		case VOTE:
			break;
		case WEB:
			src = R.drawable.button_web;
			break;
		case VELLEFEN_PLUS:
			break;
		default:
			src = R.drawable.button_web;
			break;
		}
		// ALIGN_BASELINE puts the icon on the text baseline, matching the re-aligned image spans
		// from the html* methods.
		return new ImageSpan(context, src, ImageSpan.ALIGN_BASELINE);
	}
	
	/**
	 * shortUrl is not read; the type comes only from sLLinks. The numeric object type gives a
	 * first guess, then the long URL's prefix or domain can override it. Example: object type 1
	 * gives VIDEO, but a longUrl containing "taobao.com" ends as TAOBAO. With sLLinks null the
	 * result is WEB, and when sLLinks is set its longUrl must not be null.
	 */
	public static Constant.UrlType getUrlType(String shortUrl, ShortLongLinks sLLinks) {
		
		Constant.UrlType type = Constant.UrlType.WEB;
		if (sLLinks != null) {
			
			// 根据短链中URL Object_type 判断 类型
			switch (sLLinks.type) {
			case 0:
				type = Constant.UrlType.WEB;
				break;
			case 1:
				type = Constant.UrlType.VIDEO;
				break;
			case 2:
				type = Constant.UrlType.MUSIC;
				break;
			case 3:
				type = Constant.UrlType.ACTIVITY;
				break;
			case 5:
				type = Constant.UrlType.VOTE;
				break;
			default:
				type = Constant.UrlType.WEB;
				break;
			}
			
			// 根据长链中的域名判断 类型
			String lowerCase = sLLinks.longUrl;
			if (lowerCase.startsWith("http://itunes.apple.com/")) {
				type = Constant.UrlType.APPSTORE;
			} else {
				if (lowerCase.startsWith("http://m.weibo.cn/poixy")) {
					type = Constant.UrlType.PLACE;
				} else if (lowerCase.startsWith("http://plus.vellefen.com/")) {
					type = Constant.UrlType.VELLEFEN_PLUS;
				} else {
					if (lowerCase.contains("taobao.com")) {
						type = Constant.UrlType.TAOBAO;
					} else if (lowerCase.contains("tmall.com")) {
						type = Constant.UrlType.TMALL;
					} else if (lowerCase.startsWith("http://papa.me/post/")) {
					}
				}
			}
		}
		return type;
	}
	
	/**
	 * Looks up the cached expansion for shortUrl; until getLongLinks has stored it, the lookup
	 * misses and the type is WEB.
	 */
	public static Constant.UrlType getUrlType(String shortUrl) {
		
		// 先得到部分信息
		ShortLongLinks sLLinks = WeiboApplication.mShortLongLinkMap.get(shortUrl);
		return getUrlType(shortUrl, sLLinks);
	}
	
	/**
	 * 在后台线程中分批获取短链对应的长链。
	 */
	public static void getLongLinks(final Context context, final List<String> shortLinkList) {
		
		// Each call starts its own thread, so the network requests stay off the caller's thread.
		// Results only reach the shared map; nothing is returned or signalled to the caller.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				int total = shortLinkList.size();
				// Ceiling division: 45 links give (45 + 19) / 20 = 3 batches, and an empty list
				// gives 0 batches and no request. Batches are sent from the last one back: indices
				// 40-44, then 20-39, then 0-19.
				int times = (total + MAX_URL_NUM - 1) / MAX_URL_NUM;
				
				while (times > 0) {
					
					// A new array is built for each batch. In a short final batch only the first
					// slots are filled, for example 5 of 20 for indices 40-44, and the remaining
					// slots stay null.
					String[] paramArray = new String[MAX_URL_NUM];
					for (int i = (times - 1) * MAX_URL_NUM; i < times
							* MAX_URL_NUM && i < total; i++) {
						paramArray[i - (times - 1) * MAX_URL_NUM] = shortLinkList
								.get(i);
					}
					getLongLinksByShort(context, paramArray);
					times--;
				}
			}
		}).start();
	}
	
	/**
	 * Sends one batch to the expand endpoint through Weibo.getShortLongLinkList; a null or empty
	 * reply leaves the map untouched.
	 */
	private static void getLongLinksByShort(Context context, String[] longUrlStr) {
		
		WeiboParameters mParams = new WeiboParameters();
		mParams.add("url_short", longUrlStr);
		
		// shortUrl expand
		String shortExpandUrl = "https://api.weibo.com/2/short_url/expand.json";
		List<ShortLongLinks> sLLinkList = Weibo.getShortLongLinkList(context,
				mParams, shortExpandUrl);
		
		if (sLLinkList == null || sLLinkList.isEmpty()) {
			return;
		}
		
		// Locks on the class so batches finishing on different threads do not add to and trim the
		// shared map at the same time. An existing entry for a short URL is kept, not replaced.
		synchronized (UtilsForActivity.class) {
			
			for (ShortLongLinks link : sLLinkList) {
				if (!WeiboApplication.mShortLongLinkMap.containsKey(link.shortUrl)) {
					WeiboApplication.mShortLongLinkMap.put(link.shortUrl, link);
				}
			}
			saveShortLongLinkMap();
		}
	}
	
	/**
	 * Only trims the map: above 200 entries, the first surplus keys in the map's iteration order
	 * are removed, so 230 entries lose 30. Keys are collected first and removed afterwards so the
	 * map is not changed while its keySet iterator is in use. Callers hold the class lock, as
	 * getLongLinksByShort does.
	 */
	private static void saveShortLongLinkMap() {
		
		int existLinkSize = WeiboApplication.mShortLongLinkMap.size();
		
		// this operation aims at saving 'WeiboApplication.mShortLongLinkMap'
		// array has no more than 200 items
		if (existLinkSize > MAX_MAP_LENGTH) {
			
			int reduction = existLinkSize - MAX_MAP_LENGTH;
			String[] keysToRemove = new String[reduction];
			
			Iterator<String> remove = WeiboApplication.mShortLongLinkMap.keySet().iterator();
			for (int i = 0; i < reduction; i++) {
				if (remove.hasNext()) {
					String key = remove.next();
					keysToRemove[i] = key;
				}
			}
			for (String key : keysToRemove) {
				WeiboApplication.mShortLongLinkMap.remove(key);
			}
		}
	}
	
	/**
	 * Passes each status's text, and its retweet's text if present, to ListItemRender.homepageLink
	 * with the shared shortLinkList. The returned text is not stored, so status text stays as it
	 * was.
	 */
	public static void extractStatusHttpLink(Statuses sttes) {
		
		if (sttes.shortLinkList == null) {
			sttes.shortLinkList = new ArrayList<String>();
		}
		
		for (Status status : sttes.getStatusList()) {
			
            ListItemRender.homepageLink(status.getText(),
					sttes.shortLinkList);
			
			Status retweetStatus = status.getRetweeted_status();
			if (retweetStatus != null) {
				ListItemRender.homepageLink(retweetStatus.getText(),
						sttes.shortLinkList);
			}
			
		}
	}
	
	/**
	 * Unlike statuses, comment and reply texts are replaced by what homepageLink returns, while
	 * the embedded status text is only passed in. An existing shortLinkList is reused rather than
	 * replaced.
	 */
	public static void extractCommentsHttpLink(Comments comments) {
		
		if (comments.shortLinkList == null) {
			comments.shortLinkList = new ArrayList<String>();
		}
		
		for (Comment comment : comments.getCommentList()) {
			
            String text = ListItemRender.homepageLink(comment.text,
					comments.shortLinkList);
			comment.text = text;
			
			Status statusInCMT = comment.getStatus();
			if (statusInCMT != null) {
				ListItemRender.homepageLink(statusInCMT.text, comments.shortLinkList);
			}
			
			Comment replayComment = comment.reply_comment;
			if (replayComment != null) {
				String textTemp = ListItemRender.homepageLink(replayComment.text,
						comments.shortLinkList);
				replayComment.text = textTemp;
			}
			
		}
	}
	
	public static void extractDmsHttpLink(DirectMessages dMs) {
		
		if (dMs.shortLinkList == null) {
			dMs.shortLinkList = new ArrayList<String>();
		}
		
		extractDmListHttpLink(dMs.getDirectMessageList(), dMs.shortLinkList);
	}
	
	/**
	 * Each message's text is replaced by homepageLink's result. dMList must not be null, and all
	 * messages share shortLinkList.
	 */
	public static void extractDmListHttpLink(List<DirectMessage> dMList, List<String> shortLinkList) {
		
		for (DirectMessage dm : dMList) {
            String text = ListItemRender.homepageLink(dm.text, shortLinkList);
			dm.text = text;
		}
	}
	
	/**
	 * Reads Build.VERSION.SDK_INT at call time, so the result reflects the device the app is
	 * running on.
	 */
	public static boolean sdkLevelLessThan14() {
		return Build.VERSION.SDK_INT < 14;
	}
	
	public static boolean isSDKLevelGTOrET17() {
		return Build.VERSION.SDK_INT >= 17;
	}
	
}
