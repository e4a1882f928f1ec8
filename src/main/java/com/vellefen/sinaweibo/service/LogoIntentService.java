package com.vellefen.sinaweibo.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Background jobs of the app, one intent at a time:
 * <ul>
 * <li>"logo_appseting": fetches the vendor's settings (new app, skins, channels, ads) into the
 * preferences "app_version_info".</li>
 * <li>"logo_clear_cache": deletes downloaded pictures that have not been used for a while.</li>
 * <li>"logo_sendblog": posts a status recommending the app; the "..._with_game" action adds the
 * game invitation.</li>
 * </ul>
 */
public class LogoIntentService extends IntentService {

	private static final String APP_SETTING_URL = "http://channelserver.example/v1/appsetting";
	private static final String[] INT_SETTINGS = { "vellefen_update", "skin_update", "channel_update",
			"ad_update", "ad_have" };
	/** Cached pictures not touched for this long are deleted. */
	private static final long CACHE_MAX_AGE = 3L * 24 * 60 * 60 * 1000;

	public LogoIntentService() {
		super("LogoIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if ("logo_appseting".equals(action)) {
			fetchAppSetting();
		} else if ("logo_clear_cache".equals(action)) {
			trimImageCache();
		} else if ("logo_sendblog".equals(action)) {
			sendBlog(getString(R.string.auto_send_blog_content));
		} else if ("com.vellefen.sinaweibo.logo_sendblog_with_game".equals(action)) {
			sendBlog(getString(R.string.auto_send_blog_content) + getString(R.string.click_join_game));
		}
	}

	/**
	 * Sends the versions this build has; the answer {"response":{...}} holds the int flags, the
	 * update text "content" and the current "weicoversion"/"subversion". Keys missing from it read
	 * as 0, or keep the build's versions.
	 */
	private void fetchAppSetting() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", APP_SETTING_URL);
		map.put("weicoversion", getString(R.string.weicoversion));
		map.put("subversion", getString(R.string.subversion));
		map.put("adversion", getString(R.string.adversion));
		map.put("channelversion", getString(R.string.channelversion));
		map.put("skinversion", getString(R.string.skinversion));
		String json = Utility.openUrl(map, this);
		if (TextUtils.isEmpty(json))
			return;
		try {
			JSONObject response = new JSONObject(json).optJSONObject("response");
			if (response == null)
				return;
			SharedPreferences.Editor editor = getSharedPreferences("app_version_info",
					Context.MODE_PRIVATE).edit();
			for (String key : INT_SETTINGS) {
				editor.putInt(key, response.optInt(key, 0));
			}
			editor.putString("content", response.optString("content", getString(R.string.update_app)));
			editor.putString("weicoversion", response.optString("weicoversion", getString(R.string.weicoversion)));
			editor.putString("subversion", response.optString("subversion", getString(R.string.subversion)));
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void trimImageCache() {
		File[] files = new File(Constant.IMAGECACHE_PATH).listFiles();
		if (files == null)
			return;
		long oldest = System.currentTimeMillis() - CACHE_MAX_AGE;
		for (File file : files) {
			if (file.isFile() && file.lastModified() < oldest) {
				file.delete();
			}
		}
	}

	/**
	 * Posts as the signed-in account, whose token the app has set.
	 */
	private void sendBlog(String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", text);
		StatusesModule.getInstance(this).publishStatus(map);
	}
}
