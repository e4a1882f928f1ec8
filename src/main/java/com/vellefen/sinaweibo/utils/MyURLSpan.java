/*
 * Handles taps on links inside post text by dispatching on the link's first characters. http links
 * of type VIDEO or MUSIC are broadcast to the in-app player when the context is
 * MainFragmentActivity on API 14 or later; otherwise they, like other http links, open through a
 * redirect wrapper, either in ShowWeiboUrlActivity or in an external viewer depending on
 * Utils.getBrowserShow. @ links open a user profile and # links open a topic; text matching none
 * of these prefixes does nothing.
 */
package com.vellefen.sinaweibo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.activity.OthersMaterialActivity;
import com.vellefen.sinaweibo.activity.ShowWeiboUrlActivity;
import com.vellefen.sinaweibo.activity.WeiboTopicActivity;
import com.vellefen.sinaweibo.utils.Constant.UrlType;

public class MyURLSpan extends ClickableSpan {
	private String mUrl;

	/**
	 * Stays null when the two-argument constructor is used, which sends http links to the general
	 * branch in onClick.
	 */
	private UrlType mUrlType;

	private Context mContext;

	public MyURLSpan(Context ctx, String url) {
		mUrl = url;
		mContext = ctx;
	}

	public MyURLSpan(Context ctx, String url, UrlType type) {
		mUrl = url;
		mContext = ctx;
		mUrlType = type;
	}

	/**
	 * Leaving this empty drops ClickableSpan's default link colour and underline, so the span
	 * keeps the text's existing style.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
	}

	@Override
	public void onClick(View widget) {
		if (mUrl.startsWith("http")) {
			if (mUrlType == UrlType.VIDEO) {
				if (mContext instanceof MainFragmentActivity
						&& Build.VERSION.SDK_INT >= 14) {
					Intent intent = new Intent(
							"com.vellefen.sinaweibo.player_video");
					intent.putExtra("video_url", mUrl);
					mContext.sendBroadcast(intent);
				} else {
					// The raw link is also passed as the short_url extra, separate from the
					// wrapped address in the data.
					String uri_url = "http://weibo.cn/sinaurl?to=m&u=" + mUrl;
					Uri uri = Uri.parse(uri_url);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					browserIntent.setData(uri);
					browserIntent.putExtra("short_url", mUrl);
					mContext.startActivity(browserIntent);
				}
			} else if (mUrlType == UrlType.MUSIC) {
				Log.d("VELLEFEN", "mUrl :" + mUrl);
				if (mContext instanceof MainFragmentActivity
						&& Build.VERSION.SDK_INT >= 14) {
					Intent intent = new Intent(
							"com.vellefen.sinaweibo.player_music");
					intent.putExtra("music_url", mUrl);
					mContext.sendBroadcast(intent);
				} else {
					String uri_url = "http://weibo.cn/sinaurl?to=m&u=" + mUrl;
					Uri uri = Uri.parse(uri_url);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					browserIntent.setData(uri);
					browserIntent.putExtra("short_url", mUrl);
					mContext.startActivity(browserIntent);
				}
			} else {
				String uri_url;
				uri_url = "http://weibo.cn/sinaurl?to=m&u=" + mUrl;
				Uri uri = Uri.parse(uri_url);
				// A true setting opens the link inside the app; otherwise any activity that
				// handles ACTION_VIEW may take it.
				if (Utils.getBrowserShow(mContext)) {
					Intent browserIntent = new Intent(mContext,
							ShowWeiboUrlActivity.class);
					browserIntent.setData(uri);
					browserIntent.putExtra("short_url", mUrl);
					mContext.startActivity(browserIntent);

				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					browserIntent.setData(uri);
					browserIntent.putExtra("short_url", mUrl);
					mContext.startActivity(browserIntent);
				}
			}
		} else if (mUrl.startsWith("@")) {
			Intent inforIntent = new Intent(mContext,
					OthersMaterialActivity.class);
			// Drops the leading @, so @name becomes name.
			inforIntent.putExtra("screen_name", mUrl.substring(1));
			// NEW_TASK lets startActivity work even when the context is not an Activity.
			inforIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(inforIntent);
		} else if (mUrl.startsWith("#")) {
			Intent topicIntent = new Intent();
			topicIntent.setClass(mContext, WeiboTopicActivity.class);
			// Trims both ends, so #topic# becomes topic.
			topicIntent.putExtra("topic_name",
					mUrl.substring(1, mUrl.length() - 1));
			topicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(topicIntent);
		}
	}
}
