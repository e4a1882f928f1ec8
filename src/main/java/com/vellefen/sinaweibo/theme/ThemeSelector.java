/*
 * Stores and reads the user's chosen theme, fetches the online theme list and checks for installed
 * packages. Theme choices live in the "app_version_info" SharedPreferences under keys prefixed
 * with "<userId>_" when the user id is positive, and unprefixed otherwise. setSelectedTheme writes
 * the type, file name and display name keys that getUsingThemeFileName and
 * getUsingThemeDisplayName read back. Each reader falls back to a default string resource when its
 * key is absent.
 */
package com.vellefen.sinaweibo.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.domain.ThemeEntities;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.StreamTool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSelector {
	private Context mContext;
	private SharedPreferences preferences;

	public ThemeSelector(Context context) {
		mContext = context;
		preferences = mContext.getSharedPreferences("app_version_info",
				Context.MODE_PRIVATE);
	}

	/**
	 * The file name matching default_theme_file_name is stored with type 0 and any other name with
	 * type 3, followed by the file and display names under the same user prefix.
	 */
	public void setSelectedTheme(String fileName, String themeName) {
		String uid= "";
		if(Utils.getUserId(mContext) > 0){
			uid = String.valueOf(Utils.getUserId(mContext))+"_";
		}
		SharedPreferences.Editor editor = preferences.edit();
		// 判断选择主题是默认还是下载的，使用不同的保存标识，以便加载时调用不同的处理机制。
		if (fileName.equals(mContext.getResources().getString(
				R.string.default_theme_file_name))) {
			editor.putInt( uid + "type", 0);
		} else {
			editor.putInt( uid + "type", 3);
		}
		editor.putString( uid + "name", fileName);
		editor.putString( uid + "display_name", themeName);
		// commit() writes synchronously, so a read right after this call sees the new values.
		editor.commit();
	}

	public String getUsingThemeDisplayName() {
		String uid= "";
		if(Utils.getUserId(mContext) > 0){
			uid = String.valueOf(Utils.getUserId(mContext))+"_";
		}
		return preferences.getString( uid+ "display_name", this.mContext
				.getResources().getString(R.string.default_theme_name));
	}

	/**
	 * Requests the list through Utility.openUrl with the given parameters and builds ThemeEntities
	 * from the "response" object. It returns null for an empty reply, a missing or null "response"
	 * field, or unparsable JSON.
	 */
	public ThemeEntities getThemeListFromInternet(HashMap<String, String> map) {
		String json = Utility.openUrl(map, mContext);
		if(!TextUtils.isEmpty(json)){
			ThemeEntities themes = null;
			try {
				JSONObject js = new JSONObject(json);
				if(! js.isNull("response")){
					themes = new ThemeEntities(js.optJSONObject("response"), mContext);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return themes;
		}else{
			return null;
		}
	}

	/**
	 * Fetches URLPath+fileName and saves it under the same name in the app's files directory,
	 * returning that absolute path. The path stays empty if the request or write throws.
	 */
	private String downloadPicture(String URLPath, String fileName) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet((URLPath + fileName).trim());
		HttpResponse response;
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		String localPicturePath="";
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			if (is != null) {
				fileOutputStream = mContext.openFileOutput(fileName,
						Context.MODE_WORLD_WRITEABLE);
				localPicturePath = mContext.getFilesDir() + "/" + fileName;
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			localPicturePath = "";
		} finally {
			StreamTool.closeQuietly(is);
			StreamTool.closeQuietly(fileOutputStream);
		}
		return localPicturePath;
	}

	/**
	 * Reports true when PackageManager finds the package; a NameNotFoundException leaves the
	 * result false.
	 */
	public boolean getInstallStatus(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		boolean installed = false;
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					packageName, 1024);
			if (applicationInfo != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

	/**
	 * Reads the same "name" key that setSelectedTheme writes and falls back to the default theme's
	 * file name.
	 */
	public String getUsingThemeFileName() {
		String uid= "";
		if(Utils.getUserId(mContext) > 0){
			uid = String.valueOf(Utils.getUserId(mContext))+"_";
		}
		SharedPreferences FILE = this.mContext.getSharedPreferences(
				"app_version_info", Context.MODE_PRIVATE);
		return FILE.getString(uid + "name", this.mContext.getResources().getString(
				R.string.default_theme_file_name));
	}
}
