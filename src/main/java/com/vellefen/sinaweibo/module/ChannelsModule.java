/*
 * Loads the channel list and the banner advertisement configuration, either from a local cache or
 * from a channel server, and parses the JSON into channelsList and the three banner lists.
 * getChannelAndADInfo prefers the cached strings and fetches only when a cache entry is empty or
 * the text []. getChannelAndADInfoNetwork refetches only when the channel_update or ad_update flag
 * in the app_version_info preferences equals 1. A fetch counts as successful only when it is
 * non-empty and parses as a JSON object; it then resets its flag to 0 and is written to the cache.
 * The parsers clear their lists before filling them, so each load replaces the previous data.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.domain.Channel;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsModule {
	
	private Context mContext;
	
	public List<Channel> channelsList;
	public List<String> smallBannerList;
	public List<String> largeBannerList;
	/**
	 * The three banner lists are parallel: index i in each list comes from the same bannerAD
	 * entry.
	 */
	public List<String> urlBannerList;
	
	/**
	 * Both values are read from string resources and sent with each server request.
	 */
	private String weicoversion, subversion;// 版本
	private SharedPreferences preferences;
	
	private static WeiboParameters params = new WeiboParameters();
	
	/**
	 * Set from the response's webAD field. It keeps its previous value when the ad data has no
	 * response object.
	 */
	public String advertisementPath = "";
	
	
	public ChannelsModule(Context context){
		this.mContext = context;
		
		channelsList = new ArrayList<Channel>();
		
		smallBannerList = new ArrayList<String>();
		largeBannerList = new ArrayList<String>();
		urlBannerList = new ArrayList<String>();
		
		weicoversion = mContext.getString(R.string.weicoversion);
		subversion = mContext.getString(R.string.subversion);
		
		preferences = mContext.getSharedPreferences("app_version_info", Context.MODE_PRIVATE);
	}
	
	/**
	 * 比较服务器上的版本是否有更新
	 * @return
	 * True:	　　需要向网络请求数据
	 * False:		在本地缓存中搜索数据
	 */
	private boolean compareChannelVersion(){
		// A missing key reads as 0, so the network refresh is skipped until the flag is stored as
		// 1.
		if (preferences.getInt("channel_update", 0) == 1){
			return true;
		}
		return false;
	}
	
	private boolean compareADVersion(){
		if (preferences.getInt("ad_update", 0) == 1){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Desc:　从网络重新获取Channel数据和Ad数据
	 */
	public void getChannelAndADInfoNetwork(){
		if (compareChannelVersion())
			parseStrToChannelList(getChannelInfo());
		if (compareADVersion()){
			parseADInfo(getAdvertisementInfo());
		}
	}
	
	/**
	 * Desc:　获取Channel数据和Ad数据
	 */
	public void getChannelAndADInfo(){
		
		String channel = WeiboSerializationManeger.restoreChannelData(mContext);
		if (hasNoChannelInfo(channel)) {
			channel = getChannelInfo();
		}
		parseStrToChannelList(channel);

		String ad = WeiboSerializationManeger.restoreADData(mContext);
		if (hasNoChannelInfo(ad)) {
			ad = getAdvertisementInfo();
		}
		parseADInfo(ad);
	}
	
	private boolean hasNoChannelInfo(String data) {
		// Null, empty and the literal text [] all count as no data.
		return TextUtils.isEmpty(data) || "[]".equals(data);
	}

	private boolean isJsonObject(String data) {
		try {
			// The parse serves only as a check; the resulting object is discarded.
			new JSONObject(data);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private void parseADInfo(String aDdata) {
		try {
			if (hasNoChannelInfo(aDdata)) {
				return;
			}
			clearADList();

			// The expected shape is an object whose response object holds webAD and a bannerAD
			// array.
			JSONObject object = new JSONObject(aDdata);
			JSONObject responseObject = object.optJSONObject("response");

			if (responseObject != null) {
				advertisementPath = responseObject.optString("webAD");// 广告路径配置

				JSONArray bannerADArray = responseObject.optJSONArray("bannerAD");

				if (bannerADArray != null && bannerADArray.length() > 0) {
					JSONObject json;
					for (int i = 0; i < bannerADArray.length(); i++) {
						json = bannerADArray.optJSONObject(i);
						// A non-object entry is skipped in all three lists at once, which keeps
						// them aligned.
						if (json != null) {
							smallBannerList.add(json.optString("image_small"));
							largeBannerList.add(json.optString("image_large"));
							urlBannerList.add(json.optString("url"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseStrToChannelList(String channel) {
		try {
			if (hasNoChannelInfo(channel)) {
				return;
			}
			channelsList.clear();
			
			// Expects an object whose response field is an array of channel objects; each element
			// becomes one Channel.
			JSONObject object = new JSONObject(channel);
			JSONArray array = object.optJSONArray("response");

			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					channelsList.add(new Channel(json));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private String getChannelInfo() {
		String channel = getChannelInfoNetwork();
		// On success the update flag is reset and the raw text is cached, so the next
		// getChannelAndADInfo reads it locally. Any other result is turned into null.
		if (!hasNoChannelInfo(channel) && isJsonObject(channel)) {
			Editor editor = preferences.edit();
			editor.putInt("channel_update", 0);
			editor.commit();
			WeiboSerializationManeger.writeChannelData(mContext, channel);
		}else{
			channel = null;
		}
		return channel;
	}
	
	/** 从网络上加载Channel数据 */
	private String getChannelInfoNetwork() {
		String channel = null;
		// Without a connection nothing is requested and null is returned.
		if (Utils.hasInternet(mContext)) {
			// This local map shadows the static params field. The target url travels as a map
			// entry alongside the two version values.
			Map<String, String> params = new HashMap<String, String>();
			params.put("url", "http://channelserver.example/v1/channelinfo");
			params.put("weicoversion", weicoversion);
			params.put("subversion", subversion);
			channel = Utility.openUrl(params, mContext);
		}
		return channel;
	}
	

	
	private String getAdvertisementInfo(){
		String advertisement = getAdvertisementInfoNetwork();
		if (!hasNoChannelInfo(advertisement) && isJsonObject(advertisement)){
			Editor editor = preferences.edit();
			editor.putInt("ad_update", 0);
			editor.commit();
			WeiboSerializationManeger.writeADData(mContext, advertisement);
		}else{
			advertisement = null;
		}		
		return advertisement;
	}
	
	/** 从网络上请求广告数据 */
	private String getAdvertisementInfoNetwork(){
		String advertisement = null;
		if (Utils.hasInternet(mContext)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("url", "http://channelserver.example/v1/adinfo");
			params.put("weicoversion", weicoversion);
			params.put("subversion", subversion);
			advertisement = Utility.openUrl(params, mContext);
		}
		return advertisement;
	}
	
	
	
	private void clearADList(){
		urlBannerList.clear();
		smallBannerList.clear();
		largeBannerList.clear();
		// This also empties the static request parameters shared by all instances.
		params.clear();
	}

}
