/*
 * Fetches topic-search statuses and focused trends from the Weibo API in pages of 25, and keeps
 * the loaded topic statuses together with the current page number. Every request goes through the
 * shared params field. A non-empty argument map replaces its contents via handleParams, while an
 * empty map leaves whatever the previous call put there. fillTopicsFromNet starts again from page
 * 1, getMoreTopicsFromNet appends later pages to mTopics, getmTopicsList exposes the accumulated
 * result, and clear resets all of it.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.FocusedTrend;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.Trends;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TopicsModule {
	/**
	 * Created lazily by getInstance; the constructor is public as well, so getInstance does not
	 * stop other instances from being made.
	 */
	private static TopicsModule topicsModule;
	private Statuses mTopics;
	/**
	 * Page number of the topic statuses held in mTopics, counted from 1.
	 */
	private int pageNum = 1;
	private Context mContext;
	private WeiboParameters params = new WeiboParameters();

	public TopicsModule(Context c) {
		mContext = c;
	}

	public void clear() {
		params.clear();
		pageNum = 1;
		// The list is emptied before the reference is dropped, so a caller still holding the
		// Statuses returned by getmTopicsList sees it empty too.
		if (mTopics != null) {
			mTopics.getStatusList().clear();
			mTopics = null;
		}
	}

	public static TopicsModule getInstance(Context c) {
		if (topicsModule == null) {
			topicsModule = new TopicsModule(c);
		}
		return topicsModule;
	}

	public void fillTopicsFromNet(Map<String, String> paraMap) {
		// A fresh fill discards paging from earlier loads and starts at page 1.
		clearCache();
		// The caller's map is modified here, and mTopics is replaced even when the request yields
		// null.
		paraMap.put("count", String.valueOf(25));
		paraMap.put("page", String.valueOf(pageNum));
		mTopics = getTopicTimeline(paraMap);
		if (mTopics != null) {
			// Link extraction and long-link resolution run only for a non-empty page.
			if(mTopics.isStatusListNotEmpty()){
				UtilsForActivity.extractStatusHttpLink(mTopics);
				UtilsForActivity.getLongLinks(mContext, mTopics.shortLinkList);
			}
		}
	}

	/**
	 * Asks for the page after the last loaded one; pageNum advances only when a non-empty page
	 * arrives. An empty result leaves mTopics as it was.
	 */
	public void getMoreTopicsFromNet(Map<String, String> paraMap) {
		// With nothing loaded yet, the current page is requested again instead of being skipped;
		// for example, pageNum 3 with mTopics set asks for page 4, while pageNum 1 with mTopics
		// null asks for page 1.
		int nextPage = (mTopics == null) ? pageNum : pageNum + 1;
		paraMap.put("count", String.valueOf(25));
		paraMap.put("page", String.valueOf(nextPage));
		Statuses moreStatuses = getTopicTimeline(paraMap);
		if (moreStatuses != null) {
			if(moreStatuses.isStatusListNotEmpty()){
				UtilsForActivity.extractStatusHttpLink(moreStatuses);
				UtilsForActivity.getLongLinks(mContext, moreStatuses.shortLinkList);
			}
		}
		if (moreStatuses != null && moreStatuses.getStatusList().size() > 0) {
			pageNum = nextPage;
			List<Status> moreList = moreStatuses.getStatusList();
			if (mTopics != null) {
				// New statuses are appended in place to the list already held.
				mTopics.getStatusList().addAll(moreList);
			} else {
				mTopics = moreStatuses;
			}
		}

	}

	private Statuses getTopicTimeline(Map<String, String> paraMap) {
		// With an empty map, the params left by the previous request are sent unchanged.
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getStatuses(mContext, params, "https://api.weibo.com/2/search/topics.json");
	}

	public Trends fillFocusedTrendsFromNet() {
		Map<String, String> paraMap = new HashMap<String, String>();
		// Params are set directly and an empty map is passed on, so getFocusedTrends skips
		// handleParams and sends exactly these values.
		params.clear();
		// Needs DataCache to hold the current user, whose id is sent as uid.
		params.add("uid", String.valueOf(DataCache.getInstance().user.getId()));
		params.add("count", String.valueOf(25));
		params.add("page", String.valueOf(1));
		return getFocusedTrends(paraMap);
	}

	public Trends getMoreFocusedTrends(int page, List<FocusedTrend> oldTrendList) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("count", String.valueOf(25));
		paraMap.put("page", String.valueOf(page));
		paraMap.put("uid", String.valueOf(DataCache.getInstance().user.getId()));
		Trends moreTrends = getFocusedTrends(paraMap);
		// On success oldTrendList itself grows and becomes the focused list of the returned
		// object; an empty or failed page yields null rather than an empty Trends.
		if (moreTrends != null && moreTrends.getTrendList().size() > 0) {
			List<FocusedTrend> moreList = moreTrends.getFocusedTrendList();
			oldTrendList.addAll(moreList);
			moreTrends.setFocusedTrendList(oldTrendList);
		} else {
			moreTrends = null;
		}
		return moreTrends;
	}

	public Trends getFocusedTrends(Map<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getTrends(mContext, params, "https://api.weibo.com/2/trends.json");
	}

	private void clearCache() {
		pageNum = 1;
	}

	/**
	 * Replaces the shared params rather than merging into them; entries are added in the map's
	 * iteration order.
	 */
	private void handleParams(Map<String, String> paraMap) {
		params.clear();
		Iterator<String> keys = paraMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			params.add(key, paraMap.get(key));
		}
	}

	public Statuses getmTopicsList() {
		return mTopics;
	}

}
