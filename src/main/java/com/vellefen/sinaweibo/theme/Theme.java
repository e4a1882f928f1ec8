/*
 * Resolves drawables, strings and colors for the theme saved per user in preferences. The source
 * is the app's own resources, PNG files in assets or in a skins directory on external storage, or
 * a separately installed skin package reached through a package context. The constructor reads the
 * theme type and name and, in package mode, loads friendContext. Each getter maps an app resource
 * id to its entry name, looks that name up in the chosen source, and falls back to the app's own
 * resource when the lookup fails.
 */
package com.vellefen.sinaweibo.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Theme {
	
    /**
     *  使用自带的Id
     */
	public static final int RESOURCES_FROM_THIS = 0;
	
	/**
	 * 从Assets 中获取
	 */
	public static final int RESOURCES_FROM_ASSETS = 1;
	
	/**
	 * 从Sd卡中获取
	 */
	public static final int RESOURCES_FROM_SD = 2;
	
	/**
	 * 从皮肤包中获取
	 */
	public static final int RESOURCES_FROM_APK = 3;
	
	private Context mContext;
	
	/**
	 * One of the RESOURCES_FROM_* values; it selects the branch in every getter.
	 */
	private int mType;
	
	/**
	 * Theme id written back when the selected skin package is not installed.
	 */
	private final int defaultThemeId = 1 ;
	
	/**
	 * Theme folder name used in the asset and external-storage paths.
	 */
	private String mName;
	
	/**
	 * Name for which friendContext was last loaded, used to skip reloading it.
	 */
	private String currentName;
	
	/**
	 * Context of the installed skin package; it is null outside package mode or when loading
	 * fails.
	 */
	private Context friendContext = null;
	
	public Theme(Context context){
		super();
		this.mContext = context;
		// Preferences are read on construction, so each new Theme reflects the current setting.
		getTheme();
	}
	
	
	/**
	 * 从配置中读取当前用户的主题类型和名称，并加载对应的上下文
	 */
	public void getTheme() {
		// Keys get a user prefix when a user id is set, e.g. user 123 reads "123_type" and
		// "123_name", otherwise "type" and "name".
		String themekey = "";
		if(Utils.getUserId(mContext) > 0){
			themekey = String.valueOf(Utils.getUserId(mContext)) + "_";
		}
		SharedPreferences settings = mContext.getSharedPreferences("app_version_info", Context.MODE_PRIVATE);
		mType = settings.getInt(themekey + "type", RESOURCES_FROM_THIS);
		mName = settings.getString(themekey + "name", mContext.getResources().getString(R.string.default_theme_file_name));
		getContext();
	}
	
	
	public Uri getResourcesUri(String id) {
		Uri uri = null;
		// Yields external storage + /vellefen/data/skins/<name>/drawable-hdpi/<id>.png; null is
		// returned when the file is absent so the caller can fall back.
		File file = new File(Environment.getExternalStorageDirectory(), "/vellefen/data/skins/" +  mName  + "/" + getDrawableDirectory() + "/" + id + ".png");
		if(file.exists()){
			uri = Uri.parse(file.getAbsolutePath());
		}
		return uri;
	}
	
	public String getResourcesPathInAssets(String id) {
		// The path is relative to the assets root, with the same layout as the external-storage
		// skins.
		return mName  + "/" + getDrawableDirectory() + "/" + id + ".png";
	}
	public Drawable getDrawableFromIdentifier(int id) {
		
		// Each case either returns or breaks; a break falls through to the app's own drawable at
		// the end.
		switch (mType) {
		case RESOURCES_FROM_THIS:
			return mContext.getResources().getDrawable(id);
			
		case RESOURCES_FROM_ASSETS:
			String resname = mContext.getResources().getResourceName(id);
			// Resource names have the form "package:type/entry", so
			// "com.vellefen.sinaweibo:drawable/icon" becomes "icon".
			resname = resname.substring(resname.lastIndexOf("/") + 1);
			try {
				InputStream is = mContext.getResources().getAssets().open(getResourcesPathInAssets(resname));
				try {
					return Drawable.createFromStream(is, resname);
				} finally {
					// Closes the stream once the drawable has been decoded, even if decoding
					// throws.
					is.close();
				}
			} catch (IOException e1) {
					e1.printStackTrace();
			}
			break;
		case RESOURCES_FROM_SD :
			resname = mContext.getResources().getResourceName(id);
			resname = resname.substring(resname.lastIndexOf("/") + 1);
			Uri photoUri = getResourcesUri(resname);
			if(photoUri != null){
				return Drawable.createFromPath(photoUri.getPath());
			}
			break;
			
		case RESOURCES_FROM_APK:
			try {
				if(friendContext != null){
					int friendId = getResidFromIdentifier(id, "drawable");
					// getIdentifier yields 0 for a missing name, so the app's drawable is used
					// instead.
					if(friendId > 0){
						return friendContext.getResources().getDrawable(friendId);
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			break;
			
		}
		return mContext.getResources().getDrawable(id);
}

	
	public String getStringFromIdentifier(int id) {
		// Assets and external-storage modes have no strings, so they fall through to the app's own
		// string.
		switch (mType) {
		case RESOURCES_FROM_THIS:
			return mContext.getString(id);
			
		case RESOURCES_FROM_APK:
			try {
				if(friendContext != null){
					int friendId = getResidFromIdentifier(id, "string");
					if(friendId > 0){
						return friendContext.getResources().getString(friendId);
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			break;
			
		}
		return mContext.getString(id);
	}

	public int getColorFromIdentifier(int id) {
		// Only the app and skin-package modes supply colors; the other modes use the app's color.
		switch (mType) {
		case RESOURCES_FROM_THIS:
			return mContext.getResources().getColor(id);
			
		case RESOURCES_FROM_APK:
			try {
				if(friendContext != null){
					int friendId = getResidFromIdentifier(id, "color");
					if(friendId != 0){
						return friendContext.getResources().getColor(friendId);
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			break;
			
		}
		return mContext.getResources().getColor(id);
	}
	
	public ColorStateList getStateList(int id) {
		// Color state lists are looked up under the "color" type in the skin package.
		switch (mType) {
		case RESOURCES_FROM_THIS:
			return mContext.getResources().getColorStateList(id);
			
		case RESOURCES_FROM_APK:
			try {
				if(friendContext != null){
					int friendId = getResidFromIdentifier(id, "color");
					if(friendId != 0){
						return friendContext.getResources().getColorStateList(friendId);
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			break;
			
		}
		return mContext.getResources().getColorStateList(id);
        }
	
	/**
	 * 皮肤包模式下，按资源名在皮肤包中查找对应的资源id；否则原样返回
	 * @param id 本应用的资源id
	 * @param type 资源类型
	 * @return 皮肤包中的资源id
	 */
	public int getResidFromIdentifier(int id ,String type) {
		switch (mType) {
			
		case RESOURCES_FROM_APK:
			try {
				if(friendContext != null ){
					String resname = mContext.getResources().getResourceName(id);
					resname = resname.substring(resname.lastIndexOf("/") + 1);
					 // Becomes 0 when the skin package has no resource of that name and type.
					 id = friendContext.getResources().getIdentifier(resname, type, friendContext.getPackageName());
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			break;
			
		}
		return id;
	}
	
	public String getCurrentSkinVersion(String name){
		String string = null;
		String pagageName= DataCache.getInstance().themeEntity.getPackage_name();
		// Switches this instance to package mode and the given name for good, without updating
		// currentName.
		mType = RESOURCES_FROM_APK;
		this.mName = name;
		try {
			// Requires DataCache's themeEntity to be set; a missing package or a security error
			// returns null.
			friendContext = mContext.createPackageContext(pagageName, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return string;
		} catch (SecurityException e) {
			e.printStackTrace();
			return string;
		}
		if(friendContext != null){
			int id = getResidFromIdentifier(R.string.skin_version, "string");
			// Null is also returned when the package defines no skin_version string.
			if(id > 0){
				string = friendContext.getString(id);
			}
		}
		return string;
		
	}
	
	
	/**
	 * 皮肤包模式下加载皮肤包的上下文，皮肤包未安装时恢复默认主题
	*/
	private void getContext() {
		switch (mType) {
		// The app, assets and external-storage modes need no package context.
		default:
			friendContext = null ;
			currentName = mName ;
			break;
		case RESOURCES_FROM_APK:
			ThemeSelector themeSelector = new ThemeSelector(mContext);
			// On a repeated getTheme call with an unchanged name, the loaded context is kept.
			if(friendContext != null && mName.equals(currentName)){
				break;
			}
			String pkgName = "";
			// When the cache is empty, the theme entity is loaded from the database by the stored
			// theme id.
			if(DataCache.getInstance().themeEntity == null)
				DataCache.getInstance().themeEntity = SQLiteProviderCommon.providerFactory(mContext).
						findThemeById(String.valueOf(Utils.getThemeId(mContext)));
			if(DataCache.getInstance().themeEntity != null)
				pkgName = DataCache.getInstance().themeEntity.getPackage_name();
			boolean installed = themeSelector.getInstallStatus(pkgName);
			if (!installed) {
				// An uninstalled skin resets the saved selection to the default theme; this
				// instance keeps package mode with friendContext null, so every getter falls back
				// to app resources.
				themeSelector.setSelectedTheme(mContext.getResources().getString(R.string.default_theme_file_name), 
		    			mContext.getResources().getString(R.string.default_theme_name));
				Utils.setThemeId(mContext, defaultThemeId);
				friendContext = null ;
			} else {
				try {
					currentName = mName;
					friendContext = mContext.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					friendContext = null ;
				}
			}
			break;
		}
	}
	
	private String getDrawableDirectory() {
          // The density is fixed to DENSITY_HIGH, so the switch always yields "drawable-hdpi" and
          // the device's density is not read.
          int targetDensity = DisplayMetrics.DENSITY_HIGH;
          String mDrawableSuffix;
          switch (targetDensity) {
                  case DisplayMetrics.DENSITY_LOW:
                          mDrawableSuffix = "drawable-ldpi";
                          break;
                  case DisplayMetrics.DENSITY_MEDIUM:
                          mDrawableSuffix = "drawable-mdpi";
                          break;
                  case DisplayMetrics.DENSITY_HIGH:
                          mDrawableSuffix = "drawable-hdpi";
                          break;
                  default:
                          mDrawableSuffix = "drawable-mdpi";
          }
          return mDrawableSuffix;
	}
}
