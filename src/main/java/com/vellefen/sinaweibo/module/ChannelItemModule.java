/*
 * Fetches timeline pages for a channel item, plus the daily hot-repost and hot-comment lists, from
 * the Weibo API and keeps the current result in mStatuses. Each public fill method resets the page
 * counter and adds a count taken from Utils.getTimelineNum. It then sends the request through a
 * shared WeiboParameters built by handleParams, extracts short links from the returned statuses
 * and asks for their long forms. loadMoreDetailFromNet continues the channel timeline from pageNum
 * and appends to mStatuses, so a fill call is expected before it.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChannelItemModule {
	
	private Context mContext;
	
	//请求的第几页
	private int pageNum = 1;
	
	/** 微博总集合 */
	public Statuses mStatuses; 
	
	/**
	 * Because this field is static, every instance of this class builds its requests in the same
	 * parameter object. handleParams clears it before refilling it.
	 */
	private static WeiboParameters params = new WeiboParameters();
	
	public ChannelItemModule(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Desc:　为专栏ＩＴＥＭ请求主数据。
	 */
	public void filleChannelDetailFromNet(Map<String, String> paraMap) {
		resetPageNum();
		// The caller's map is changed in place, since count and page are written into it before
		// the request.
		paraMap.put("count", String.valueOf(Utils.getTimelineNum(mContext)));
		paraMap.put("page", String.valueOf(pageNum));
		// mStatuses is replaced even when the request yields null, which drops any earlier pages.
		mStatuses = getChannelDetail(paraMap);
		if (mStatuses != null && mStatuses.isStatusListNotEmpty()){
			UtilsForActivity.extractStatusHttpLink(mStatuses);// 处理短连接
			UtilsForActivity.getLongLinks(mContext, mStatuses.shortLinkList);// 向网络发送请求
		}
	}
	
	/**
	 * Desc:　加载更多数据。
	 */
	public void loadMoreDetailFromNet(Map<String, String> paraMap) {
		// Asks for the page after the last loaded one, so the first call after a fresh load asks for
		// page 2. pageNum advances only when a non-empty page arrives; that page is appended to
		// mStatuses after its links are resolved.
		int nextPage = (mStatuses == null) ? pageNum : pageNum + 1;
		paraMap.put("count", String.valueOf(Utils.getTimelineNum(mContext)));
		paraMap.put("page", String.valueOf(nextPage));
		Statuses moreStatuses = getChannelDetail(paraMap);
		if (moreStatuses != null && moreStatuses.getStatusList().size() > 0){
			
			UtilsForActivity.extractStatusHttpLink(moreStatuses);// 处理短连接
			UtilsForActivity.getLongLinks(mContext, moreStatuses.shortLinkList);// 向网络发送请求
			
			pageNum = nextPage;
			List<Status> moreList = moreStatuses.getStatusList();
			if (mStatuses == null) {
				mStatuses = moreStatuses;
			} else {
				mStatuses.getStatusList().addAll(moreList);
			}
		}
	}
	
	/**
	 * 从网络请求数据
	 * @param paraMap
	 * @return
	 */
	private Statuses getChannelDetail(Map<String, String> paraMap){
		// An empty map skips handleParams, so the request goes out with whatever params held from
		// the previous call.
		if (!paraMap.isEmpty()) 
			handleParams(paraMap);
		return Weibo.getStatuses(mContext, params, "https://api.weibo.com/2/statuses/timeline_batch.json");
	}
	

	/////////////////////////////////////////////////////////////////////////////////////
	//											热门转发
	////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Desc:　为热门转发Fragment请求主数据。
	 */
	public void filleHotRepostFromNet(Map<String, String> paraMap) {
		resetPageNum();
		// Only count is added here; no page parameter is sent for the hot lists.
		paraMap.put("count", String.valueOf(Utils.getTimelineNum(mContext)));
		mStatuses = getHotRepost(paraMap);
		if (mStatuses != null && mStatuses.isStatusListNotEmpty()){
			UtilsForActivity.extractStatusHttpLink(mStatuses);// 处理短连接
			UtilsForActivity.getLongLinks(mContext, mStatuses.shortLinkList);// 向网络发送请求
		}
	}

	private Statuses getHotRepost(Map<String, String> paraMap){
		if (!paraMap.isEmpty()) 
			handleParams(paraMap);
		return Weibo.getHotStatuses(mContext, params, "https://api.weibo.com/2/statuses/hot/repost_daily.json");
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////
	//											热门评论
	////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Desc:　为热门评论Fragment请求主数据。
	 */
	public void filleHotCommentFromNet(Map<String, String> paraMap) {
		resetPageNum();
		paraMap.put("count", String.valueOf(Utils.getTimelineNum(mContext)));
		mStatuses = getHotComment(paraMap);
		if (mStatuses != null && mStatuses.isStatusListNotEmpty()){
			UtilsForActivity.extractStatusHttpLink(mStatuses);// 处理短连接
			UtilsForActivity.getLongLinks(mContext, mStatuses.shortLinkList);// 向网络发送请求
		}
	}
	
	private Statuses getHotComment(Map<String, String> paraMap){
		if (!paraMap.isEmpty()) 
			handleParams(paraMap);
		return Weibo.getHotStatuses(mContext, params, "https://api.weibo.com/2/statuses/hot/comments_daily.json");
	}
	
	
	/**
	 * Clears params, then copies every map entry into it in the map's iteration order, so keys
	 * from earlier requests never carry over.
	 */
	private void handleParams(Map<String, String>paraMap){
		//清除原有参数
		params.clear();
		Iterator<String> iterator = paraMap.keySet().iterator();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			params.add(key, paraMap.get(key));
		}
	}
	
	
	/**
	 * Desc:　重置页数
	 */
	private void resetPageNum(){
		pageNum = 1;// 重置pageNum
	}
	

}
