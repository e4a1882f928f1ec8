/*
 * Holds the detail data for one status: its comment list, its repost list, and its comment and
 * repost counts, each fetched from the Weibo API through one WeiboParameters object. The
 * first-load methods replace a list with the fetched page of 25. The load-more methods page
 * backward with max_id set to the id of the list's last item; they drop the overlapping first
 * result, append the rest and record the fetched page size. clearData nulls the lists and the
 * parameters, so it is the last call made on an instance.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.domain.Comments;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DetailModule {
	private int statusCommentNum = 0;
	private int statusRepostNum = 0;

	
	/** 微博转发评论集合 */
	private List<Status> repostList;
	private List<Comment> commentList; 
	/**
	 * Stays -1 until a load-more call runs. After that it holds the size of the fetched page
	 * including the dropped overlap, or 0 when nothing new came back; repostSize follows the same
	 * rule.
	 */
	private int commentSize = -1;
	private int repostSize = -1;
	
	private Context mContext;
	private WeiboParameters params;
	
	public DetailModule(Context context, Theme theme){
		this.mContext = context;
		repostList = new ArrayList<Status>();
		this.commentList = new ArrayList<Comment>();
		
		params = new WeiboParameters();
		
	}
	
	
	/**
	 * Desc:　清除数据并释放资源。
	 */
	public void clearData(){
		if (repostList != null){
			repostList.clear();
			repostList = null;
		}
		
		if (commentList != null){
			commentList.clear();
			commentList = null;
		}
		
		if (params != null){
			params.clear();
			params = null;
		}
	}

	public int getCommentSize() {
		return commentSize;
	}

	public int getRepostSize() {
		return repostSize;
	}
	
	public int getStatusCommentNum(){
		return statusCommentNum;
	}
	
	public int getStatusRepostNum(){
		return statusRepostNum;
	}

	public List<Status> getRepostList() {
		return repostList;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}


	private Statuses getStatusRepostTimeline(HashMap<String, String> paraMap){
		if (!paraMap.isEmpty())
			handleParams(paraMap);
		return Weibo.getStatuses(mContext, params, "https://api.weibo.com/2/statuses/repost_timeline.json");
	}
	
	private void handleParams(Map<String, String> paraMap){
		//清除原有参数
		params.clear();
	
		Iterator<String> iterator = paraMap.keySet().iterator();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			params.add(key, paraMap.get(key));
		}
		
	}
	
	public void getComments(Map<String, String> paraMap){
		if (!paraMap.isEmpty()){
			// Count and the new parameters are set only for a non-empty map; an empty map resends
			// the previous params unchanged.
			paraMap.put("count", String.valueOf(25));
			handleParams(paraMap);
		}
		Comments comments = Weibo.getComments(mContext, params, "https://api.weibo.com/2/comments/show.json");
		if (comments != null && comments.isCommentListNotEmpty()) {
			// The list is replaced only by a non-empty result; an empty or failed response keeps
			// the earlier comments.
			commentList = comments.getCommentList();
		}
	}
	
	public void getMoreComment(Map<String, String> paraMap){
		long max_id = 0;
		// With no comments loaded, max_id stays 0.
		if (commentList != null && !commentList.isEmpty()) {
			max_id = commentList.get(commentList.size() - 1).getId();
		}
		if (!paraMap.isEmpty()){
			paraMap.put("count", String.valueOf(25));
			paraMap.put("max_id", String.valueOf(max_id));
			handleParams(paraMap);
		}
		Comments comments = Weibo.getComments(mContext, params, "https://api.weibo.com/2/comments/show.json");
		// More than one item is needed because the first one is the overlap, so a single result
		// holds nothing new. Example: if 25 comments come back, commentSize becomes 25 and 24 are
		// appended.
		if (comments != null && comments.getCommentList().size() > 1) {
			commentSize = comments.getCommentList().size();
			List<Comment> mroeCmtList = comments.getCommentList();
			// 第一条与已有列表的最后一条重复
			mroeCmtList.remove(0);
			commentList.addAll(mroeCmtList);
		}else{
			commentSize = 0;
		}
	}
	
	public void getRepost(HashMap<String, String> paraMap){
		// Count is always added here, so the map is never empty and params are always rebuilt.
		paraMap.put("count", String.valueOf(25));
		Statuses reposts = getStatusRepostTimeline(paraMap);
		if (reposts != null && reposts.isStatusListNotEmpty()){
			UtilsForActivity.extractStatusHttpLink(reposts);// 处理短连接
			UtilsForActivity.getLongLinks(mContext, reposts.shortLinkList);// 向网络发送请求
			repostList = reposts.getStatusList();
		}
	}
	
	public void getMoreRepost(HashMap<String, String> paraMap){
		long max_id = 0;
		if (repostList != null && !repostList.isEmpty()) {
			max_id = repostList.get(repostList.size() - 1).getId();
		}
		paraMap.put("count", String.valueOf(25));
		paraMap.put("max_id", String.valueOf(max_id));
		Statuses moreRepost = getStatusRepostTimeline(paraMap);
		if (moreRepost != null && moreRepost.getStatusList().size() > 1) {
			
			UtilsForActivity.extractStatusHttpLink(moreRepost);// 处理短连接
			UtilsForActivity.getLongLinks(mContext, moreRepost.shortLinkList);// 向网络发送请求
			
			repostSize = moreRepost.getStatusList().size();
			List<Status> moreStatusLIst = moreRepost.getStatusList();
			// 第一条与已有列表的最后一条重复
			moreStatusLIst.remove(0);
			repostList.addAll(moreStatusLIst);
		}else{
			repostSize = 0;
		}
	}
	
	
	public void getStatusCommentNum(String id){
		// Builds params from the id alone, discarding earlier request parameters.
		params.clear();
		params.add("id", id);
		Status status = getStatusNum();
		// When the request returns null, both counts keep their previous values.
		if (status != null) {
			statusCommentNum = status.getComments_count();
			statusRepostNum = status.getReposts_count();
		}
	}
	
	
	public void getStatusCommentNum(HashMap<String, String> paraMap){
		if (!paraMap.isEmpty()) 
			handleParams(paraMap);
		Status status = getStatusNum();
		if (status != null) {
			statusCommentNum = status.getComments_count();
			statusRepostNum = status.getReposts_count();
		}
	}
	
	
	private Status getStatusNum(){
		return Weibo.getStatus(mContext, params, "https://api.weibo.com/2/statuses/show.json");
	}

}
