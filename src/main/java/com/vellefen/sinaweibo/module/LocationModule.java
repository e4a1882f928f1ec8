/*
 * Fetches places near a position, or places matching keywords, from two Weibo place endpoints,
 * keeping nearby results in mLocations and search results in mSearchLocations. firstGetLocation
 * and searchLocation reset paging to page 1. getMoreLocation and searchMoreLocation then advance
 * the page and append each new page to the existing list, clearing mHasMore once a page comes back
 * empty. Both kinds of query share the page counter, mHasMore and the params object, which
 * handleParams rebuilds from the caller's map before each request.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.domain.Location;
import com.vellefen.sinaweibo.domain.Locations;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationModule {

	public Locations mLocations;

	public Locations mSearchLocations;

	private final int LOCATION_COUNT = 25;

	private final int LOCATION_SEARCH_COUNT = 20;

	private int page = 1;

	private int range = 2000;

	/**
	 * Set back to true by every first query and set false when a load-more page returns nothing.
	 */
	public boolean mHasMore = true;

	private Context mContext;

	private WeiboParameters params = new WeiboParameters();

	public LocationModule(Context context) {
		mContext = context;
	}

	/**
	 * The fetch runs only while mLocations is null, so a second call only resets paging;
	 * cleanModule must run first to fetch again.
	 */
	public void firstGetLocation(HashMap<String, String> paraMap) {
		clearLocationParams();

		paraMap.put("count", String.valueOf(LOCATION_COUNT));
		paraMap.put("page", String.valueOf(page));
		paraMap.put("range", String.valueOf(range));

		if (mLocations == null) {
			mLocations = getLocationNearAddress(paraMap);
		}
	}

	public void getMoreLocation(HashMap<String, String> paraMap) {

		// The page advances before the request and stays advanced even when nothing comes back.
		page++;

		paraMap.put("count", String.valueOf(LOCATION_COUNT));
		paraMap.put("range", String.valueOf(range));
		paraMap.put("page", String.valueOf(page));

		if (mLocations != null && mLocations.isNotEmpty()) {
			List<Location> existLocationList = mLocations.getLocationList();
			Locations locations = getLocationNearAddress(paraMap);
			if (locations != null && locations.isNotEmpty()) {
				existLocationList.addAll(locations.getLocationList());
			} else {
				mHasMore = false;
			}
		} else {
			// With no list yet, this page becomes the whole list.
			mLocations = getLocationNearAddress(paraMap);
		}

	}

	private Locations getLocationNearAddress(HashMap<String, String> paraMap) {
		// An empty map skips the rebuild, so the previous request's parameters are sent again.
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getLocationImage(mContext, params,
				"https://api.weibo.com/2/place/nearby/pois.json");
	}

	/**
	 * Unlike firstGetLocation, every call replaces mSearchLocations.
	 */
	public void searchLocation(HashMap<String, String> paraMap) {
		clearLocationParams();

		paraMap.put("page", String.valueOf(page));
		paraMap.put("count", String.valueOf(LOCATION_SEARCH_COUNT));

		mSearchLocations = searchLocationByKeywords(paraMap);
	}

	public void searchMoreLocation(HashMap<String, String> paraMap) {
		page++;

		paraMap.put("page", String.valueOf(page));
		paraMap.put("count", String.valueOf(LOCATION_SEARCH_COUNT));

		if (mSearchLocations != null && mSearchLocations.isNotEmpty()) {
			List<Location> existLocationList = mSearchLocations
					.getLocationList();
			Locations locations = searchLocationByKeywords(paraMap);
			if (locations != null && locations.isNotEmpty()) {
				existLocationList.addAll(locations.getLocationList());
			} else {
				mHasMore = false;
			}
		} else {
			mSearchLocations = searchLocationByKeywords(paraMap);
		}
	}

	private Locations searchLocationByKeywords(HashMap<String, String> hashMap) {
		if (!hashMap.isEmpty()) {
			handleParams(hashMap);
		}
		return Weibo.getLocationImage(mContext, params,
				"https://api.weibo.com/2/location/pois/search/by_location.json");
	}

	private void clearLocationParams() {
		mHasMore = true;
		page = 1;
		range = 2000;
	}

	private void handleParams(Map<String, String> paraMap) {
		// Cleared first so that keys from an earlier request do not carry over.
		params.clear();
		Iterator<String> keys = paraMap.keySet().iterator();
		// 将之前设置的有用的参数加入到params中
		while (keys.hasNext()) {
			String key = keys.next();
			params.add(key, paraMap.get(key));
		}
	}

	public void cleanModule() {
		mLocations = null;
		mSearchLocations = null;
	}

}
