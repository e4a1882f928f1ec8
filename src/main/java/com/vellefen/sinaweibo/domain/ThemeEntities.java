/*
 * Parses a theme catalogue JSON object: the "ImageServerUrl", "version" and "subversion" settings,
 * an "Ordering" array of key names, and a "Theme" object whose values each become a ThemeEntity.
 * Once every entity exists, each one whose key name appears in Ordering gets that position as its
 * sort index. The list itself keeps the key iteration order of the "Theme" object; only
 * indexOrderBy records the Ordering position.
 */
package com.vellefen.sinaweibo.domain;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 皮肤实体类
 * 
 */
public class ThemeEntities implements Serializable {

	private static final long serialVersionUID = -6894652858136427492L;

	private List<ThemeEntity> themeList;
	
	private int subversion;
	private String imageServerUrl;
	private int version;
	
	private String[] strArray ;

	public ThemeEntities(JSONObject json, Context context) {
		
		// Each key is checked for null first, so an absent setting leaves the field at its Java
		// default (null or 0).
		if (!json.isNull("ImageServerUrl")) {
			this.imageServerUrl = json.optString("ImageServerUrl");
		}
		
		if (!json.isNull("subversion")) {
			this.subversion = json.optInt("subversion");
		}
		
		if (!json.isNull("version")) {
			this.version = json.optInt("version");
		}
		if (!json.isNull("Ordering")) {
			JSONArray array = json.optJSONArray("Ordering");
			if(array != null){
				strArray = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					strArray[i] = array.optString(i);
				}
			}
		}

		if (!json.isNull("Theme")) {
			themeList = new ArrayList<ThemeEntity>();
			JSONObject jsonObj = json.optJSONObject("Theme");
			Iterator<String> iterator = jsonObj.keys();
			while (iterator.hasNext()) {
				String s = iterator.next();
				JSONObject obj = jsonObj.optJSONObject(s);
				// imageServerUrl has to be read before this loop, because each entity builds its
				// image address from it.
				themeList.add(new ThemeEntity(obj, context, imageServerUrl));
			}
			
			// 按 Ordering 中的位置设置每个皮肤的排序序号
			if(strArray != null){
				
				for (int i = 0; i < strArray.length; i++) {
					
					for (ThemeEntity themeEntity : themeList) {
						
						// Matching ignores case; e.g. Ordering ["dark","Blue"] gives the theme
						// with KeyName "blue" index 1. A theme absent from Ordering keeps index 0,
						// and a name listed twice ends with its later position.
						if(themeEntity.getKeyName().equalsIgnoreCase(strArray[i])){
							
							themeEntity.setIndexOrderBy(i);	
						}
						
					}
					
				}
			}
		}
		
	}

	public List<ThemeEntity> getThemeList() {
		return themeList;
	}

	public void setThemeList(List<ThemeEntity> themeList) {
		this.themeList = themeList;
	}

	public int getSubversion() {
		return subversion;
	}

	public void setSubversion(int subversion) {
		this.subversion = subversion;
	}

	public String getImageServerUrl() {
		return imageServerUrl;
	}

	public void setImageServerUrl(String imageServerUrl) {
		this.imageServerUrl = imageServerUrl;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	
	@Override
	public String toString() {
		return "ThemeEntities [themeList=" + themeList + ", subversion="
				+ subversion + ", imageServerUrl=" + imageServerUrl
				+ ", version=" + version + "]";
	}

	
}
