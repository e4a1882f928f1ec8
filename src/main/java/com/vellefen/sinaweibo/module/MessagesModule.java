/*
 * Holds one shared in-memory copy of the signed-in user's at-me posts, received or sent comments,
 * at-me comments and direct messages, and keeps those lists in step with the Weibo HTTP API. Fill
 * methods load a first page from local storage or the network. Refresh methods ask for items newer
 * than the held first id and put them in front, trimming toward 25. Load-more methods ask for
 * items up to the held last id and append them. Every request goes through the one params object,
 * which each method clears, rebuilds through handleParams, or sends as left, so two requests
 * running at once would overwrite each other's parameters. When new items arrive, the matching
 * unread counter is reset on the server through StatusesModule and in
 * WeiboApplication.mUnreadCount, and the count fields record how many items each refresh or
 * load-more added, for the UI to read.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.domain.Comments;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.domain.DirectMessages;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**************************************
 * 类名称：MessagesModule
 * 类描述：MessagesModule 微博/评论,消息
 *************************************/
public class MessagesModule {
	/**
	 * Context from the first getInstance call, used for every storage and network call in this
	 * class.
	 */
	private Context mContext;
	
	/**
	 * At-me posts held newest first: index 0 supplies since_id for refreshes and the last item
	 * supplies max_id for load-more. Fills replace it, refresh and load-more rebuild it, and
	 * clearData nulls it.
	 */
	public Statuses atMeStatuses;
	
	
	/**
	 * 转发数、评论数
	 */
	private  int statusCommentNum = 0;
	/**
	 * Comment count of the last post looked up by getStatusCommentNum(String); stays 0 until a
	 * lookup succeeds.
	 */
	public  int getStatusCommentNum() {
		return statusCommentNum;
	}

	/**
	 * Repost count from the same lookup, updated together with the comment count.
	 */
	public  int getStatusRepostNum() {
		return statusRepostNum;
	}
	private  int statusRepostNum = 0;
	/**
	 * 评论列表,包含收到或发出的评论、@我的评论
	 */
	public   Comments commentList, atMeComments;
	
	/**
	 * In this class only loadMoreDirectMessageByOtherUserId writes it, and only 0, when no older
	 * messages came back; otherwise it keeps its prior value, starting at -1.
	 */
	public  int moreSize = -1;
	/**
	 * 收藏列表ID
	 */
	private  List<Boolean> favID = new ArrayList<Boolean>();
	
	/**
	 * 分别表示刷新时 @我的微博 @我的评论 收到的评论的 条目数
	 */
	public  int countOfMentionStatuses = -1, countOfMentionComment = -1,
	        countOfComments = -1;
	/**
	 * 分别表示 更多@我的微博 更多@我的评论 更多收到的评论的 条目数 这是指加载更多所取得的新条目数
	 */
	public  int moreAtMeCountOfStatuses = -1,
	        moreAtMeCountOfComment = -1, moreCountOfComments = -1,
	        moreOfDirectMessageCount = -1;

	/**
	 * Single parameter set shared by every API call here. Each request method clears it, refills
	 * it from a map through handleParams, or sends it as the previous call left it.
	 */
	private  WeiboParameters params;

	/**
	 * In this class it is only cleared by clearData and handed out by getDirectMessages.
	 */
	private  List<DirectMessage> directMessages;
	/**
	 * Page of conversation partners from direct_messages/user_list, with their messages.
	 * loadMoreDirectMessage reads its next cursor, so it must be loaded first.
	 */
	public  Users users;
	/**
	 * Conversation with one other user, set by fill, refreshDirectMessageByOtherUserId or
	 * loadMoreDirectMessageByOtherUserId and edited in place by the destroy methods.
	 */
	private DirectMessages otherUserdirectMessages;
	private  List<User> listDirectMessageUser = new ArrayList<User>();
	/**
	 * Same list object as users.getDirectMessages(), reassigned each time users is loaded or
	 * extended.
	 */
	public List<DirectMessage> receivedirectMessageList;

	private static MessagesModule instance;
	private MessagesModule(Context context) {
		mContext = context;
		params = new WeiboParameters();
		directMessages = new ArrayList<DirectMessage>();
	}
	/**
	 * Lazily creates the one instance. Only the context passed on the first call is kept; later
	 * contexts are ignored.
	 */
	public static MessagesModule getInstance(Context context){
		if(instance == null){
			instance = new MessagesModule(context);
		}
		return instance;
	}
	/**
	 * 从本地读取AtStatus数据
	 * @return 有可能为null(比如本地文件丢失)
	 */
	public Statuses fillAtMeStatusDataFromLocal(){
		// Replaces whatever at-me posts were held with the restored copy, so a null restore also
		// clears the held list.
		atMeStatuses = WeiboSerializationManeger.restoreMetionsStatus(mContext);
		// Link extraction and long-link lookup run only on a non-empty list.
		if(atMeStatuses!=null && atMeStatuses.isStatusListNotEmpty()){
			UtilsForActivity.extractStatusHttpLink(atMeStatuses);
			UtilsForActivity.getLongLinks(mContext, atMeStatuses.shortLinkList);
		}
		// -1 marks that no load-more has run on the freshly loaded list.
		moreAtMeCountOfStatuses = -1;
		return atMeStatuses;
	}
	/**
	 * 从网络读取AtStatus数据
	 */
	public void fillAtMeStatusDataFromNet(HashMap<String, String> paraMap){
		// Overwrites any caller count, so the first page always asks for 25 posts.
		paraMap.put("count", String.valueOf(25));
		moreAtMeCountOfStatuses = -1;
		// A failed fetch sets atMeStatuses to null and skips link work, the unread reset and
		// saving.
		atMeStatuses = getStatusesMentioned(paraMap);
		if (atMeStatuses != null && atMeStatuses.getStatusList()!=null) {
		//解析微博，获取短链接
			UtilsForActivity.extractStatusHttpLink(atMeStatuses);
			UtilsForActivity.getLongLinks(mContext, atMeStatuses.shortLinkList);
			// The unread mention count is reset only after a successful fetch. The list is then
			// saved so fillAtMeStatusDataFromLocal can restore it.
			cleanAtMeStatusNotify();
			WeiboSerializationManeger.writeMetionsStatus(mContext, atMeStatuses);
		}
	}
	/**
	 * 从本地读取收到的评论数据
	 */
	
	public Comments fillCommentDataFromLocal(){
		moreCountOfComments = -1;
		// commentList is shared by received and sent comments; this puts the saved received list
		// into it.
		commentList = WeiboSerializationManeger.restoreCommentToMe(mContext);
		if(commentList!=null && commentList.isCommentListNotEmpty()) {
			UtilsForActivity.extractCommentsHttpLink(commentList);
			UtilsForActivity.getLongLinks(mContext, commentList.shortLinkList);
		}
		return commentList;
	}
	
	/**
	 * Unlike fillCommentDataFromNet, this at-me result is not written to storage.
	 */
	public Comments fillAtMeComments(Map<String, String> paraMap){
		paraMap.put("count", String.valueOf(25));
		moreAtMeCountOfComment = -1;
		atMeComments = getCommentsAtMe(paraMap);
		// The unread reset runs only when at least one comment came back.
		if (atMeComments!=null && atMeComments.getCommentList().size() > 0) {
			UtilsForActivity.extractCommentsHttpLink(atMeComments);
			UtilsForActivity.getLongLinks(mContext, atMeComments.shortLinkList);
			cleanMentionCommentNotify();
		}
		return atMeComments;
	}
	
	/**
	 * Loads the first 25 comments written by the user into commentList, replacing any received
	 * comments held there. It neither resets unread counts nor saves.
	 */
	public Comments fillByMeComments(){
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("count", String.valueOf(25));
		moreCountOfComments = -1;
		commentList = getCommentsByMe(paraMap);
		if (commentList != null) {
			UtilsForActivity.extractCommentsHttpLink(commentList);
			UtilsForActivity.getLongLinks(mContext, commentList.shortLinkList);
		}
		return commentList;
	}
	
	public void fillCommentDataFromNet(HashMap<String, String> paraMap){
		paraMap.put("count", String.valueOf(25));
		moreCountOfComments = -1;
		commentList = getCommentsToMe(paraMap);
		// An empty reply still replaces commentList but skips saving, so the stored copy keeps the
		// older list.
		if (commentList!=null && commentList.getCommentList().size() > 0) {
			// moreCountOfComments takes the first-page size here, e.g. 25 for a full page, and the
			// same number gates cleanCommentNotify.
			moreCountOfComments= commentList.getCommentList().size();
			UtilsForActivity.extractCommentsHttpLink(commentList);
			UtilsForActivity.getLongLinks(mContext, commentList.shortLinkList);
			cleanCommentNotify(moreCountOfComments);
			WeiboSerializationManeger.writeCommentToMe(mContext, commentList);
		}
	}
	/**
	 * 获取转发数、评论数
	 */
	public  void getStatusCommentNum(String id) {
		// Only the post id is sent. On a null reply both counts keep their previous values.
		params.clear();
		
		params.add("id", id);
		Status status = getStatusNum();
		if (status != null) {
			statusCommentNum = status.getComments_count();
			statusRepostNum = status.getReposts_count();
		}
	}

	/** 返回转发数、评论数 */
	private  Status getStatusNum() {
		return Weibo.getStatus(mContext, params, "https://api.weibo.com/2/statuses/show.json");
	}
	
	
	/** 私信相关 */
	public void fillDirecMessageDataFromLocal(){
		// A null restore leaves users null and receivedirectMessageList unchanged.
		users = WeiboSerializationManeger.restoreDirectMessage(mContext);
		if(users!=null){
			receivedirectMessageList = users.getDirectMessages();
			// Gives the extractor a list to add to when the restored object has none.
			if(users.shortLinkList==null){
				users.shortLinkList = new ArrayList<String>();
			}
			UtilsForActivity.extractDmListHttpLink(receivedirectMessageList, users.shortLinkList);
			UtilsForActivity.getLongLinks(mContext, users.shortLinkList);
		}
	}
	/**
	 * 获取@当前用户微博列表
	 */
	public Statuses getStatusesMentioned(Map<String, String> paraMap) {
		// Cleared first so an empty map sends no leftover parameters; handleParams clears again
		// before copying.
		params.clear();
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return getStatusesMentioned();
	}

	/**
	 * Sends params exactly as they stand, so it relies on the caller or the map overload having
	 * set them.
	 */
	public  Statuses getStatusesMentioned() {
		return Weibo.getStatuses(mContext, params, "https://api.weibo.com/2/statuses/mentions.json");
	}

	
	/**
	 * 刷新@我自己的微博
	 * */
	public void refreshStatusAtMe(HashMap<String, String> paramsMap) {

		// Starts at 0, so a refresh with nothing new reports 0; the first-load branch also leaves
		// it at 0.
		countOfMentionStatuses = 0;
		if (atMeStatuses != null && atMeStatuses.getStatusList().size() > 0) {

			List<Status> existStatuses = atMeStatuses.getStatusList();
			int existListSize = existStatuses.size();
			// The first held post is the newest, so its id asks only for later posts.
			long since_id = existStatuses.get(0).getId();

			// A non-positive id skips the request and leaves the list untouched.
			if (since_id > 0) {
				paramsMap.put("count", String.valueOf(25));
				paramsMap.put("since_id", String.valueOf(since_id));

				Statuses refreshAtMeStatuses = getStatusesMentioned(paramsMap);
				// A null or empty reply falls to the trim branch and leaves countOfMentionStatuses
				// at 0.
				if (refreshAtMeStatuses != null && refreshAtMeStatuses.getStatusList().size()>0) {
					//解析微博，获取短链接
					UtilsForActivity.extractStatusHttpLink(refreshAtMeStatuses);
					UtilsForActivity.getLongLinks(mContext, refreshAtMeStatuses.shortLinkList);
					cleanAtMeStatusNotify();
					List<Status> newStatuses = refreshAtMeStatuses.getStatusList();
					countOfMentionStatuses = newStatuses.size();
					// countOfMentionStatuses holds the number of new items. With 3 new items and
					// 40 held, 22 held items are kept, so the list becomes 3 + 22 = 25.
					int pageSize = 25 - countOfMentionStatuses;
					for (int i = 0; i < pageSize && i < existListSize; i++) {
						newStatuses.add(existStatuses.get(i));
					}
					// The reply's list object becomes the held list, with new posts in front of
					// the kept older ones, and the merged list is saved.
					atMeStatuses.setStatusList(newStatuses);
					atMeStatuses.setTotal_number(refreshAtMeStatuses.getTotal_number());
					WeiboSerializationManeger.writeMetionsStatus(mContext, atMeStatuses);
				} else if (existListSize > 25) {
					// With nothing new, a list grown past 25 by load-more is cut back to its first
					// 25. Removing from the end keeps earlier indices in place, e.g. 40 held loses
					// indices 39 down to 25.
					for (int i = existListSize - 1; i >= 25; i--) {
						existStatuses.remove(i);
					}
					atMeStatuses.setStatusList(existStatuses);
				}
			}
		} else {
			// With nothing held, this falls back to a plain first-page fill.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", String.valueOf(25));
			fillAtMeStatusDataFromNet(map);
		}
	}
	private void cleanAtMeStatusNotify() {
		// The server reset is tried at most twice, and the local counter is cleared whatever the
		// result.
		boolean resetSucceeded = StatusesModule.getInstance(mContext).resetUnreadCount("mention_status");
		if (!resetSucceeded) {//如果失败，就再来次
			StatusesModule.getInstance(mContext).resetUnreadCount("mention_status");
		}
		WeiboApplication.mUnreadCount.setMentionStatus(0);
	}
	private void cleanMentionCommentNotify() {
		boolean resetSucceeded = StatusesModule.getInstance(mContext).resetUnreadCount("mention_cmt");
		if (!resetSucceeded) {
			StatusesModule.getInstance(mContext).resetUnreadCount("mention_cmt");
		}
		WeiboApplication.mUnreadCount.setMentionCmt(0);
	}
	
	private void cleanCommentNotify (int refreshSize) {
		if (refreshSize > 0) {
			// One server attempt only, and only when refreshSize shows that items arrived.
			StatusesModule.getInstance(mContext).resetUnreadCount("cmt");
			WeiboApplication.mUnreadCount.setCmt(0);
		}
	}
	
	private void cleanDMNotify (int refreshSize) {
		if (refreshSize > 0) {
			// Here the local counter is cleared before the server call.
			WeiboApplication.mUnreadCount.setDm(0);
			StatusesModule.getInstance(mContext).resetUnreadCount("dm");
		}
	}
	
	/**
	 * 刷新收到的评论
	 */
	public void refreshComment(HashMap<String, String> paramsMap) {
		// Starts at 0; the count below includes only comments newer than the held first id.
		countOfComments = 0;
		if (commentList!=null && commentList.getCommentList().size() > 0) {

			List<Comment> existComments = commentList.getCommentList();
			int existListSize = existComments.size();
			// The newest held comment's id bounds the request to later comments.
			long since_id = existComments.get(0).getId();
			if (since_id > 0) {
				paramsMap.put("since_id", String.valueOf(since_id));
				paramsMap.put("count", String.valueOf(25));
				Comments comments = getCommentsToMe(paramsMap);
				if (comments!=null &&comments.getCommentList().size() > 0) {
					//解析微博，获取短链接
					UtilsForActivity.extractCommentsHttpLink(comments);
					UtilsForActivity.getLongLinks(mContext, comments.shortLinkList);
					List<Comment> newComments = comments.getCommentList();
					int refreshSize = newComments.size();
					for (int i = 0; i < refreshSize; i++) {
						Comment comment = newComments.get(i);
						// Counts by id rather than by reply size. E.g. reply ids 105, 103 and 100
						// against since_id 100 give countOfComments 2, so 23 held comments are
						// appended and the list has 26 entries.
						if (comment.getId() > since_id) {
							countOfComments++;
						}
					}
					commentList.setTotal_number(comments.getTotal_number());
					int size = 25 - countOfComments;
					for (int i = 0; i < size && i < existListSize; i++) {
						newComments.add(existComments.get(i));
					}
					commentList.setCommentList(newComments);
					WeiboSerializationManeger.writeCommentToMe(mContext, commentList);
					// The unread reset uses the full reply size, not countOfComments.
					cleanCommentNotify(refreshSize);
				} else if (existListSize > 25) {
					for (int i = existListSize - 1; i >= 25; i--) {
						existComments.remove(i);
					}
					commentList.setCommentList(existComments);
				}
			}
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", String.valueOf(25));
			// Fills with received comments and saves them, as a first load does.
			fillCommentDataFromNet(map);// 取25条
		}
	}

	/**
	 * 刷新@我的评论
	 */
	public void refreshAtMeComment(Map<String, String> paramsMap) {
		// Resets the load-more count. countOfMentionComment keeps its old value unless new
		// comments arrive.
		moreAtMeCountOfComment = -1;
		if (atMeComments!=null && atMeComments.getCommentList().size() > 0) {
			List<Comment> existComments = atMeComments.getCommentList();
			int existListSize = existComments.size();
			long since_id = existComments.get(0).getId();
			if (since_id > 0) {
				paramsMap.put("since_id", String.valueOf(since_id));
				paramsMap.put("count", String.valueOf(25));
				Comments comments = getCommentsAtMe(paramsMap);
				if (comments!=null && comments.getCommentList().size() > 0) {
					//解析微博，获取短链接
					UtilsForActivity.extractCommentsHttpLink(comments);
					UtilsForActivity.getLongLinks(mContext, comments.shortLinkList);
					cleanMentionCommentNotify();
					// Every returned comment counts as new here, with no id comparison.
					countOfMentionComment = comments.getCommentList().size();
					List<Comment> newComments = comments.getCommentList();
					atMeComments.setTotal_number(comments.getTotal_number());
					int size = 25 - countOfMentionComment;
					for (int i = 0; i < size && i < existListSize; i++) {
						newComments.add(existComments.get(i));
					}
					// The merged list is kept in memory only; nothing is saved.
					atMeComments.setCommentList(newComments);
				} else if (existListSize > 25) {
					for (int i = existListSize - 1; i >= 25; i--) {
						existComments.remove(i);
					}
					atMeComments.setCommentList(existComments);
				}
			}
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", String.valueOf(25));
			fillAtMeComments(map);
		}
	}

	/**
	 * 刷新我发出的评论
	 */
	public void refreshByMeComment() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Shares countOfComments with refreshComment but starts it at -1, so
		// getCountOfAtMeComments reports -1 when no request returned new comments.
		countOfComments = -1;
		List<Status> list = new ArrayList<Status>();
		if (commentList!=null && commentList.getCommentList().size() > 0) {
			List<Comment> existComments = commentList.getCommentList();
			int existListSize = existComments.size();
			long since_id = existComments.get(0).getId();
			if (since_id > 0) {
				paramsMap.put("since_id", String.valueOf(since_id));
				paramsMap.put("count", String.valueOf(25));
				// Asks by_me for comments newer than the held first one; the merge below matches
				// refreshComment but saves nothing.
				Comments comments = getCommentsByMe(paramsMap);
				if (comments!=null && comments.getCommentList().size() > 0) {
					//解析微博，获取短链接
					UtilsForActivity.extractCommentsHttpLink(comments);
					UtilsForActivity.getLongLinks(mContext, comments.shortLinkList);
					countOfComments = comments.getCommentList().size();
					List<Comment> newComments = comments.getCommentList();
					commentList.setTotal_number(comments.getTotal_number());
					int size = 25 - countOfComments;
					for (int i = 0; i < size && i < existListSize; i++) {
						newComments.add(existComments.get(i));
					}
					commentList.setCommentList(newComments);
				} else if (existListSize > 25) {
					for (int i = existListSize - 1; i >= 25; i--) {
						existComments.remove(i);
					}
					commentList.setCommentList(existComments);
				}
			}
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", String.valueOf(25));
			// First load sets commentList directly, so moreCountOfComments is not reset as it is
			// in fillByMeComments.
			commentList = getCommentsByMe(map);
			if (commentList != null) {
				UtilsForActivity.extractCommentsHttpLink(commentList);
				UtilsForActivity.getLongLinks(mContext, commentList.shortLinkList);
			}
		}
	}

	/**
	 * 刷新与某个用户的私信列表
	 */
	public void refreshDirectMessageByOtherUserId(HashMap<String, String> paraMap) {

		// Cleared here; the branch below then rebuilds it from paraMap or replaces it with just
		// the uid.
		params.clear();
		paraMap.put("count", String.valueOf(25));

		if (otherUserdirectMessages != null && otherUserdirectMessages.getDirectMessageList() != null && 
				otherUserdirectMessages.getDirectMessageList().size() > 0) {
			// Index 0 of the held conversation supplies since_id.
			paraMap.put("since_id", String.valueOf(otherUserdirectMessages.getDirectMessageList().get(0).getId()));
			DirectMessages dms = getDirectMessagesByOtherId(paraMap);
			if (dms != null) {
				UtilsForActivity.extractDmsHttpLink(dms);
				UtilsForActivity.getLongLinks(mContext, dms.shortLinkList);
			}
			List<DirectMessage> existDirectMessage = otherUserdirectMessages.getDirectMessageList();
			
			// With new messages, the reply list becomes the held list and up to 25 minus the new
			// count of held messages follow it, e.g. 5 new keep 20 held.
			if (dms!=null && dms.getDirectMessageList().size() > 0) {
				int countOfDirectMessage = dms.getDirectMessageList().size();
				List<DirectMessage> lisDirectMessages = dms.getDirectMessageList();
				otherUserdirectMessages.setTotal_number(dms.getTotal_number());
				int size = 25 - countOfDirectMessage;
				for (int i = 0; i < existDirectMessage.size() && i <size; i++) {
					lisDirectMessages.add(existDirectMessage.get(i));
				}
				otherUserdirectMessages.setDirectMessageList(lisDirectMessages);
			} else if (existDirectMessage.size() > 25) {
				for (int i = existDirectMessage.size() - 1; i >= 25; i--) {
					existDirectMessage.remove(i);
				}
				otherUserdirectMessages.setDirectMessageList(existDirectMessage);
			}
		} else {
			// First load needs a numeric "uid" entry; a missing or non-numeric value makes
			// Long.valueOf throw NumberFormatException. The long overload sends only uid, so the
			// count put above is not sent.
			long uid = Long.valueOf(paraMap.get("uid"));
			otherUserdirectMessages = getDirectMessagesByOtherId(uid);
			if (otherUserdirectMessages != null) {
				//解析私信，获取短链接
				UtilsForActivity.extractDmsHttpLink(otherUserdirectMessages);
				UtilsForActivity.getLongLinks(mContext, otherUserdirectMessages.shortLinkList);
			}
		}
	}
	
	/**
	 * 加载更多@我的微博
	 */
	public void loadMoreStatusAtMe(HashMap<String, String> paramsMap) {
		List<Status> moreList = new ArrayList<Status>();
		if (atMeStatuses!=null && atMeStatuses.getStatusList().size() > 0) {
			int size = atMeStatuses.getStatusList().size();
			// The last held post is the oldest, so its id is the max_id bound for older posts.
			long max_id = atMeStatuses.getStatusList().get(size - 1).getId();

			if (max_id > 0) {
				paramsMap.put("count", String.valueOf(25));
				paramsMap.put("max_id", String.valueOf(max_id));
				Statuses moreStatuses = getStatusesMentioned(paramsMap);
				// A one-item reply counts as nothing new: its first item is taken as the post
				// already held and dropped.
				if (moreStatuses != null && moreStatuses.getStatusList().size() > 1) {
					UtilsForActivity.extractStatusHttpLink(moreStatuses);
					UtilsForActivity.getLongLinks(mContext, moreStatuses.shortLinkList);
					//所取得的新条目数
					moreAtMeCountOfStatuses = moreStatuses.getStatusList().size() - 1;
					moreList = moreStatuses.getStatusList();
					// Drops the reply's first item, the match for the held last post, so e.g. 26
					// returned add 25.
					moreList.remove(0);
				} else {
					moreAtMeCountOfStatuses = 0;
				}
				List<Status> existStatuses = atMeStatuses.getStatusList();
				// When the reply brings nothing, moreList is still the empty list from the start,
				// so addAll adds nothing.
				existStatuses.addAll(moreList);
				atMeStatuses.setStatusList(existStatuses);
			}
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", String.valueOf(25));
			fillAtMeStatusDataFromNet(map);
		}
	}

	/**
	 * 加载更多收到的评论
	 */
	public void loadMoreComment(HashMap<String, String> paramsMap) {
		// With nothing held, this falls back to the first-page fill below.
		if (commentList!=null && commentList.getCommentList().size() > 0) {
			int size = commentList.getCommentList().size();
			long max_id = commentList.getCommentList().get(size - 1).getId();

			if (max_id > 0) {
				paramsMap.put("max_id", String.valueOf(max_id));
				paramsMap.put("count", String.valueOf(25));
				Comments moreList = getCommentsToMe(paramsMap);
				if (moreList!=null && moreList.getCommentList().size() > 1) {
					UtilsForActivity.extractCommentsHttpLink(moreList);
					UtilsForActivity.getLongLinks(mContext, moreList.shortLinkList);
					// As with the at-me status count, this is the number of new items. With 26
					// returned, it is 26 - 1 = 25. The held last item is removed and the whole
					// reply is appended.
					moreCountOfComments = moreList.getCommentList().size() - 1;
					List<Comment> existComments =commentList.getCommentList();
					existComments.remove(size - 1);
					existComments.addAll(moreList.getCommentList());
					commentList.setCommentList(existComments);
				} else {
					// Also 0 when the reply is null or has only one comment; a non-positive max_id
					// leaves the field unchanged.
					moreCountOfComments = 0;
				}
			}
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", String.valueOf(25));
			fillCommentDataFromNet(map);
		}
	}

	/**
	 * 加载更多@我的评论
	 */
	public void loadMoreAtMeComment(Map<String, String> paramsMap) {
		// Preset to 0, so a non-positive max_id also reports 0.
		moreAtMeCountOfComment = 0;
		if (atMeComments!=null && atMeComments.getCommentList().size() > 0) {
			List<Comment> existComments = atMeComments.getCommentList();
			int size = existComments.size();
			long max_id = existComments.get(size - 1).getId();
			if (max_id > 0) {
				paramsMap.put("max_id", String.valueOf(max_id));
				paramsMap.put("count", String.valueOf(25));
				Comments moreList = getCommentsAtMe(paramsMap);
				if (moreList!=null && moreList.getCommentList().size() > 1) {
					UtilsForActivity.extractCommentsHttpLink(moreList);
					UtilsForActivity.getLongLinks(mContext, moreList.shortLinkList);
					// As in loadMoreComment, this is the number of new items.
					moreAtMeCountOfComment = moreList.getCommentList().size() - 1;
					existComments.remove(size - 1);
					existComments.addAll(moreList.getCommentList());
					atMeComments.setCommentList(existComments);
				} else {
					moreAtMeCountOfComment = 0;
				}
			}
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// The empty map gets count 25 inside fillAtMeComments before any request.
			fillAtMeComments(map);
		}
	}

	/**
	 * 加载更多我发出的评论
	 */
	public void loadMoreByMeComment() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		
		if (commentList!=null && commentList.getCommentList().size() > 0) {
			List<Comment> existComments =commentList.getCommentList();
			int size = existComments.size();
			long max_id = existComments.get(size - 1).getId();
			
			if (max_id > 0) {
				paramsMap.put("max_id", String.valueOf(max_id));
				paramsMap.put("count", String.valueOf(25));
				Comments moreList = getCommentsByMe(paramsMap);
				
				if (moreList!=null && moreList.getCommentList().size() > 1) {
					UtilsForActivity.extractCommentsHttpLink(moreList);
					UtilsForActivity.getLongLinks(mContext, moreList.shortLinkList);
					// This field gets the merged total rather than the added count: 25 held and 26
					// returned give 26 + 25 - 1 = 50, the new list length.
					moreCountOfComments = moreList.getCommentList().size() + size - 1;
					existComments.remove(size - 1);
					existComments.addAll(moreList.getCommentList());
					commentList.setCommentList(existComments);
				} else {
					moreCountOfComments = 0;
				}
			}
		} else {
			// With nothing held, this fills received comments through fillCommentDataFromNet.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", String.valueOf(25));
			fillCommentDataFromNet(map);
		}
	}
	
	
	/**
	 * Drops held lists so the next fill starts fresh. users and the count fields are left as they
	 * are.
	 */
	public void clearData() {
		directMessages.clear();
		listDirectMessageUser.clear();
		favID.clear();

		atMeStatuses = null;
		commentList = null;
		atMeComments = null;
		receivedirectMessageList = null;
		this.otherUserdirectMessages = null;
	}
	

	/**
	 * 加载更多未读或全部的私信用户
	 * 
	 */
	public void loadMoreDirectMessage() {
		
		// users must be loaded by fillOrRefreshDirectMessagesOfUsers or
		// fillDirecMessageDataFromLocal, since its next_cursor picks the page.
		params.clear();
		params.add("count", "25");
		params.add("cursor", String.valueOf(users.getNext_cursor()));
		
		// 直接请求以保留 cursor 参数进行翻页
		Users moreUsers = Weibo.getUsers(mContext, params, "https://api.weibo.com/2/direct_messages/user_list.json");
		if (moreUsers!= null && moreUsers.getUserList().size()>0) {
			List<User> existUserList = users.getUserList();
			List<DirectMessage> existDM = users.getDirectMessages();
			UtilsForActivity.extractDmListHttpLink(moreUsers.getDirectMessages(), moreUsers.shortLinkList);
			UtilsForActivity.getLongLinks(mContext, moreUsers.shortLinkList);
			if(existUserList!=null){
				// Users and their messages are appended to the held lists in place. If the held
				// user list is null, nothing is merged.
				existUserList.addAll(moreUsers.getUserList());
				existDM.addAll(moreUsers.getDirectMessages());
				users.setTotal_number(moreUsers.getTotal_number());
				
				receivedirectMessageList = users.getDirectMessages();
			}
		}
	}
	

	/**
	 * 加载更多与某个用户之间的私信
	 */
	public void loadMoreDirectMessageByOtherUserId(HashMap<String, String> paraMap) {
		DirectMessages moreDirectMessage ;
		
		params.clear();
		paraMap.put("count", String.valueOf(25));

		if (otherUserdirectMessages != null && 
				otherUserdirectMessages.getDirectMessageList().size() > 0) {
			// DirectMessageControl sorts this list oldest first after every request, so index 0 is
			// the oldest message held, and the reply starts with it again.
			long max_id = otherUserdirectMessages.getDirectMessageList().get(0).getId();
			
			if (max_id > 0) {
				// Asks for messages up to the held index-0 id. Below, that held entry is dropped
				// and the whole reply appended, so the shared message appears once.
				paraMap.put("max_id", String.valueOf(max_id));
				moreDirectMessage = getDirectMessagesByOtherId(paraMap);
				// A one-item reply is treated as nothing older and sets moreSize to 0.
				if (moreDirectMessage!=null && moreDirectMessage.getDirectMessageList().size() > 1) {
					UtilsForActivity.extractDmsHttpLink(moreDirectMessage);
					UtilsForActivity.getLongLinks(mContext, moreDirectMessage.shortLinkList);
					List<DirectMessage> existDirectMessages = otherUserdirectMessages.getDirectMessageList();
					existDirectMessages.remove(0);
					existDirectMessages.addAll(moreDirectMessage.getDirectMessageList());
					otherUserdirectMessages.setDirectMessageList(existDirectMessages);
				} else {
					moreSize = 0;
				}
			}
		} else {
			// With nothing held, the request is built from paraMap plus count alone, and no link
			// extraction runs.
			otherUserdirectMessages = getDirectMessagesByOtherId(paraMap);
		}
	}

	public List<DirectMessage> getDirectMessages() {
		return directMessages;
	}

	public List<User> getListDirectMessageUser() {
		return listDirectMessageUser;
	}

	public List<Boolean> getFavID() {
		return favID;
	}


	public Statuses getAtMeStatusList() {
		return atMeStatuses;
	}

	public Comments getCommentList() {
		return commentList;
	}

	public DirectMessages getOtherUserdirectMessages() {
		return otherUserdirectMessages;
	}

	public int getCountOfMentionStatuses() {
		return countOfMentionStatuses;
	}

	/**
	 * Returns countOfComments, which refreshComment and refreshByMeComment write.
	 */
	public int getCountOfAtMeComments() {
		return countOfComments;
	}

	public int getMoreSize() {
		return moreSize;
	}

	/**
	 * @return the atMeComments
	 */
	public Comments getAtMeComments() {
		return atMeComments;
	}


	/**
	 * 获取最新的提及当前用户的评论，即@我的评论
	 * 
	 */
	public  Comments getCommentsAtMe(Map<String, String> paraMap) {
		// With an empty map, params is not cleared, so whatever the last request left is sent; the
		// same holds for the other map-taking request methods.
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getComments(mContext, params, 
				"https://api.weibo.com/2/comments/mentions.json");
	}

	/**
	 * 获取当前登录用户的评论列表
	 * 
	 */
	public  Comments getCommentsOfCurrentUser(Map<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getComments(mContext, params, "https://api.weibo.com/2/comments/timeline.json");
	}

	/**
	 * 获取当前用户收到的评论
	 * 
	 */
	public  Comments getCommentsToMe(Map<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getComments(mContext, params, "https://api.weibo.com/2/comments/to_me.json");
	}
	
	/**
	 * 获取当前用户发出的评论
	 * 
	 */
	public  Comments getCommentsByMe(Map<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getComments(mContext, params, "https://api.weibo.com/2/comments/by_me.json");
	}

	/**
	 * 对一条微博进行评论
	 * 
	 */
	public  Comment createComment(Map<String, String> paraMap) throws WeiboException {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		// Propagates WeiboException from the request; every write call in this class passes true
		// as the last argument.
		return Weibo.handleCommentRequest(mContext, params,
				"https://api.weibo.com/2/comments/create.json", true);
	}

	/**
	 * 删除一条评论
	 * 
	 */
	public  Comment destroyComment(Map<String, String> paraMap) throws WeiboException {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.handleCommentRequest(mContext, params, "https://api.weibo.com/2/comments/destroy.json", true);
	}

	/**
	 * 回复微博评论
	 * 
	 */
	public  Comment replyComment(Map<String, String> paraMap) throws WeiboException {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.handleCommentRequest(mContext, params, "https://api.weibo.com/2/comments/reply.json", true);
	}
	
	/**
	 * 获取当前用户的最新私信列表
	 * 
	 */
	public  DirectMessages getReceiDirectMessagesOfCurrentUser() {
		// Sends params as left by the previous call, since nothing here sets them.
		return Weibo.getDirectMessageList(mContext, params, "https://api.weibo.com/2/direct_messages.json");
	}

	/**
	 * 获取与当前用户发私信有关系的用户列表
	 * 
	 */
	public  Users getReceiDirectMessagesOfUser() {
		// Always asks for the first page of 25 users; loadMoreDirectMessage continues with the
		// cursor.
		params.clear();
		params.add("count", "25");
		return Weibo.getUsers(mContext, params, "https://api.weibo.com/2/direct_messages/user_list.json");
	}
	

	/**
	 * 获取发送的最新私信列表
	 * 
	 */
	public  DirectMessages getSentDirectMessagesOfCurrentUser() {
		return Weibo.getDirectMessageList(mContext, params, "https://api.weibo.com/2/direct_messages/sent.json");
	}

	/**
	 * 与某个用户之间的私信往来
	 */
	public  DirectMessages getDirectMessagesByOtherId(long uid) {
		// Only uid is sent, so this always returns the first page of the conversation.
		params.clear();
		params.add("uid", String.valueOf(uid));
		return Weibo.getDirectMessageList(mContext, params, "https://api.weibo.com/2/direct_messages/conversation.json");
	}

	public  DirectMessages getDirectMessagesByOtherId(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getDirectMessageList(mContext, params, "https://api.weibo.com/2/direct_messages/conversation.json");
	}
	
	public void fillOrRefreshDirectMessagesOfUsers() {
		 // Replaces the held partner page; a null reply leaves users null and skips the rest.
		 users = getReceiDirectMessagesOfUser();
		if (users != null) {
			receivedirectMessageList = users.getDirectMessages();
			if (users.shortLinkList == null) {
				users.shortLinkList = new ArrayList<String>();
			}
			UtilsForActivity.extractDmListHttpLink(receivedirectMessageList, users.shortLinkList);
			UtilsForActivity.getLongLinks(mContext, users.shortLinkList);
			WeiboSerializationManeger.writeDirectMessageForUserList(mContext, users);
			// The unread direct-message reset runs only when the received page holds at least one
			// message.
			cleanDMNotify(receivedirectMessageList.size());
		}
	}
	public void fill(long uid) {
		// Replaces any held conversation with the first page for this uid.
		otherUserdirectMessages = getDirectMessagesByOtherId(uid);
		if (otherUserdirectMessages!=null && otherUserdirectMessages.isDMListNotEmpty()) {
			//解析私信，获取短链接
			UtilsForActivity.extractDmsHttpLink(otherUserdirectMessages);
			UtilsForActivity.getLongLinks(mContext, otherUserdirectMessages.shortLinkList);
		}
	}

	/**
	 * 合并发出和收到的两个私信列表，时间较新的出现在前面
	 * 
	 */
	public  DirectMessages mergerDirectMessageList(DirectMessages sentDirectMessage, DirectMessages receiDirectMessage) {
		// Both inputs must be non-null, or null is returned. Both input lists are emptied as items
		// move into the result.
		if (sentDirectMessage != null && receiDirectMessage != null) {
			List<DirectMessage> sendList = sentDirectMessage.getDirectMessageList();
			List<DirectMessage> receiList = receiDirectMessage.getDirectMessageList();
			
					List<DirectMessage> list = new ArrayList<DirectMessage>();

					DirectMessages messages = new DirectMessages();

					// Each round takes the newer of the two heads, so for newest-first inputs the
					// result is newest first.
					while (sendList.size() > 0 || receiList.size() > 0) {
						if (sendList.size() > 0 && receiList.size() > 0) {// 取list中时间比较新的DirectMessage

							Date sendDate = sendList.get(0).getCreated_at();
							Date getDate = receiList.get(0).getCreated_at();

							// On equal times, the received message goes first. E.g. sent at 10:05
							// and received at 10:03 puts the sent one first.
							if (sendDate.after(getDate)) {
								list.add(sendList.get(0));
								sendList.remove(0);
							} else {
								list.add(receiList.get(0));
								receiList.remove(0);
							}
						} else if (sendList.size() > 0 && receiList.size() <= 0) {
							list.add(sendList.get(0));
							sendList.remove(0);
						} else if (sendList.size() <= 0 && receiList.size() > 0) {
							list.add(receiList.get(0));
							receiList.remove(0);
						}
					}

					messages.setDirectMessageList(list);
					// The total is the merged length, not any server total.
					messages.setTotal_number(list.size());
					return messages;
		} else {
			return null;
		}
	}
	
	private  void handleParams(Map<String, String> paraMap) {
		// Clearing first means only the map's entries are sent, added in the HashMap's iteration
		// order.
		params.clear();
		Iterator<String> keys = paraMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			params.add(key, paraMap.get(key));
		}
	}

	/**
	 * 发布一条新的私信
	 * 
	 */
	public  DirectMessage sendNewDirectMessage(Map<String, String> paraMap) {
		// An empty map returns null with no request.
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
			return Weibo.handleDirectMessageReqeust(mContext, params,
					"https://api.weibo.com/2/direct_messages/new.json", true);
		} else {
			return null;
		}
	}

	/**
	 * 删除一条私信
	 * 
	 */
	public  boolean destroyDirectMessage(Map<String, String> paraMap) {
		params.clear();
		// "position" is required and is removed from the caller's map before the rest is sent; a
		// missing value makes Integer.valueOf throw NumberFormatException.
		int position = Integer.valueOf(paraMap.get("position"));
		paraMap.remove("position");
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		DirectMessage directMessage = 
				Weibo.handleDirectMessageReqeust(mContext, params,
				"https://api.weibo.com/2/direct_messages/destroy.json", true);
		boolean flag;
		flag = directMessage == null ? false : true;

		// On success, the message at that index is removed from the held conversation, which must
		// be loaded. A failed request leaves the conversation unchanged.
		if (flag) {
			otherUserdirectMessages.getDirectMessageList().remove(position);
		}
		return flag;
	}
	
	/**
	 * 批量删除私信
	 * 
	 */
	public  boolean destroyBatchDirectMessage(Map<String, String> paraMap) {
		params.clear();
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		
		boolean flag = Weibo.handleResult(mContext, params,
				"https://api.weibo.com/2/direct_messages/destroy_batch.json");
		// A successful batch delete empties the whole held conversation, not just the listed ids.
		if (flag) {
			otherUserdirectMessages.getDirectMessageList().clear();
		}
		return flag;
	}
	
	/**
	 * 清除未读消息计数
	 *
	 */
	public  boolean cleanUnreadMessage() {
		// Posts whatever params holds from the previous request, since nothing here sets them.
		return Weibo.handleResult(mContext, params,
				"https://rm.api.weibo.com/2/remind/set_count.json");
	}
}
