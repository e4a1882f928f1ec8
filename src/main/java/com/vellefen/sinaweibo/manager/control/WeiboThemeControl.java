/*
 * Runs a theme-list job on an AsyncTask and tells the owning activity when it is done.
 * executeMethod stores the request type in a field: 1004 comes with a params map, and 1017 does
 * not. doInBackground reads that field to fetch the list from the network through ThemeSelector or
 * from the local database. It marks each theme's status against the current theme, the installed
 * packages and the apk files in the download folder, then saves the list back. onPostExecute then
 * calls refresh with the same type code, which forwards to BaseActivity.refresh. Because type and
 * paramsMap are shared fields, a second executeMethod call before the first task finishes changes
 * what the running task reads.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;
import android.os.Environment;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.ThemeEntities;
import com.vellefen.sinaweibo.domain.ThemeEntity;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.theme.ThemeSelector;
import com.vellefen.sinaweibo.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.List;

public class WeiboThemeControl implements IManageControl {

	private BaseActivity baseActivity;
	private HashMap<String, String>paramsMap;
	private ThemeSelector mThemeSelector;
	private final String APK_SUFFIX = ".apk";
	private int type ;
	
	
	public WeiboThemeControl(BaseActivity baseActivity){
		this.baseActivity = baseActivity;
		mThemeSelector = new ThemeSelector(baseActivity);
	}
	
	@Override
	public void executeMethod(Object... args) {
		// args[0] must be an Integer type code. For 1004, args[1] must be the HashMap of request
		// parameters that getThemeListFromInternet uses.
		type = (Integer) args[0];
		if (type == 1004) {
			paramsMap = (HashMap<String, String>) args[1];
		} 
		AsyncClass asyncClass = new AsyncClass();
		asyncClass.execute();
	}

	@Override
	public void refresh(Object... params) {
		baseActivity.refresh(params);
	}

	class AsyncClass extends AsyncTask<String,String,String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the activity is refreshed here. Any type
			// other than 1004 or 1017 refreshes nothing.
			switch (type) {
			case 1004:
				refresh(1004);
				break;
			case 1017:
				refresh(1017);
			default:
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			switch (type) {
			case 1004:
				ThemeEntities themeEntities = mThemeSelector.getThemeListFromInternet(paramsMap);
				if (themeEntities != null) {
					List<ThemeEntity> listTheme = themeEntities.getThemeList();
					if (listTheme != null && listTheme.size() > 0) {
						compareToLocal(listTheme);
					}
				}
				break;
			case 1017:
				List<ThemeEntity> listTheme = SQLiteProviderCommon.providerFactory(baseActivity).getThemeList();
				if (listTheme != null && listTheme.size() > 0) {
					compareToLocal(listTheme);
				}
			default:
				break;
			}
			return null;
		}
		
		/**
		 * If the download folder is missing or unreadable, no apk counts as downloaded, but the
		 * other statuses are still set and the list is saved.
		 */
		private void compareToLocal(List<ThemeEntity> listTheme){
			File file = new File(Environment.getExternalStorageDirectory(), "/vellefen/theme_download");
			File[] subFiles = null;
			if (file.exists() && file.isDirectory()) {
				subFiles = file.listFiles(new FileFilter() {
					
					@Override
					public boolean accept(File pathname) {
						return pathname.getName().toLowerCase().endsWith(APK_SUFFIX);
					}
				});
			}
			if (subFiles == null) {
				subFiles = new File[0];
			}
			for (ThemeEntity te : listTheme) {
				// Looks up the stored copy by skin id. A newer remote skin_version sets needUpdate
				// to 1; for example, stored version 2 and remote version 3 gives 1.
				ThemeEntity themeEntity = SQLiteProviderCommon.providerFactory(baseActivity).findThemeById(String.valueOf(te.getSkin_id()));
				if (themeEntity != null) {
					if (te.getSkin_version() > themeEntity.getSkin_version()) {
						te.setNeedUpdate(1);
					} 
				}
				// 3: theme currently in use
				if (Utils.getThemeId(baseActivity) == te.getSkin_id()) {
					te.setSkinStatus(3);
					continue;
				}
				// 2: installed (or the built-in default theme)
				if (mThemeSelector.getInstallStatus(te.getPackage_name()) || te.getSkin_id() == 1) {
					te.setSkinStatus(2);continue;
				}
				// 1: apk downloaded, 0: not downloaded
				if (themeApkExist(te, subFiles)) {
					te.setSkinStatus(1);
				} else {
					te.setSkinStatus(0);
				}
			}
			SQLiteProviderCommon.providerFactory(baseActivity).addThemeEntityList(listTheme);
		}
		/**
		 * Compares the theme's name, ignoring case, with the whole file name including ".apk", so
		 * a name matches only if it carries that suffix.
		 */
		private boolean themeApkExist(ThemeEntity te,File[] filesList){
			boolean hasExist = false;
			if (filesList.length > 0) {
				for (File fl : filesList) {
					if (te.getName().equalsIgnoreCase(fl.getName())) {
						hasExist = true;
					} 
				}
			}
			return hasExist;
		}
	
	}
}
