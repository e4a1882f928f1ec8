package com.vellefen.sinaweibo.module;

import android.content.Context;
import android.graphics.Bitmap;

import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.SettingUtils;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class StatusesModule {
	private static StatusesModule instance = null;
	private WeiboParameters params = new WeiboParameters();
	public Statuses statuses;
	private Context mContext;
	// for groupId adding
	public long mFeature = 0;
	public long mSelectedGroupId = 0; // 当前选择的GroupId

	public int mCountOfRefreshData; // 最大的刷新条数

	public StatusesModule(Context context) {
		mContext = context;
	}

	public static StatusesModule getInstance(Context context) {
		if (null == instance) {
			instance = new StatusesModule(context);
		}
		return instance;
	}

	public void clearData() {
		cleanStatusesModule();
	}

	public Statuses getFriendsTimeline(HashMap<String, String> paraMap)
			throws WeiboException, JSONException {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getStatuses(mContext, params,
				"https://api.weibo.com/2/statuses/friends_timeline.json");
	}

	private Statuses getBilateralTimeline(HashMap<String, String> paraMap)
			throws WeiboException, JSONException {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}  
		return Weibo.getStatuses(mContext, params,
				"https://api.weibo.com/2/statuses/bilateral_timeline.json");
	}

	private Statuses getFriendsTimelineByGroupId(HashMap<String, String> paraMap)
			throws WeiboException, JSONException {

		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getStatuses(mContext, params,
				"https://api.weibo.com/2/friendships/groups/timeline.json");
	}

	public boolean repostStatus(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		boolean value = false;
		Status status = Weibo.handleStatusRequest(mContext, params,
				"https://api.weibo.com/2/statuses/repost.json",true);
		if (status == null) {
			value = false;
		} else { 
			value = true;
		}
		return value;
	}

	public boolean deleteStatus(long id) {
		params.clear();
		params.add("id", String.valueOf(id));

		Status status = Weibo.handleStatusRequest(mContext, params,
				"https://api.weibo.com/2/statuses/destroy.json",true);
		if (status != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean publishStatus(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		boolean value = false;
		Status status = Weibo.handleStatusRequest(mContext, params,
				"https://api.weibo.com/2/statuses/update.json",true);
		if (status == null) {
			value = false;
		} else {
			value = true;
		}
		return value;
	}

	public boolean uploadPicAndPublicStatus(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		boolean value = false;
		Status status = Weibo.handleStatusRequest(mContext, params,
				"https://api.weibo.com/2/statuses/upload.json",true);
		if (status == null) {
			value = false;
		} else {
			value = true;
		}
		return value;
	}

	public boolean uploadPicAndPublicStatus(HashMap<String, String> paraMap, Bitmap bitmap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		boolean value = false;
		Status status = Weibo.handleStatusRequest(mContext, params,
				"https://api.weibo.com/2/statuses/upload.json", bitmap, true);
		if (status == null) {
			value = false;
		} else {
			value = true;
		}
		return value;
	}
	public boolean uploadUrlAndText(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		boolean value = false;
		Status status = Weibo.handleStatusRequest(mContext, params,
				"https://api.weibo.com/2/statuses/upload_url_text.json",true);
		if (status == null) {
			value = false;
		} else {
			value = true;
		}
		return value;
	}

	public boolean sendFeedbackToVellefen(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.handleResult(mContext, params,
				"http://feedback.example/v1/feedback");
	}

	public UnreadCount getUnreadCount(long uid) {
		params.clear();
		params.add("uid", String.valueOf(uid));
		return Weibo.getUnreadCount(mContext, params,
				"https://rm.api.weibo.com/2/remind/unread_count.json");
	}

	public boolean resetUnreadCount(String type) {
		params.clear();
		params.add("type", type);
		return Weibo.handleResult(mContext, params,
				"https://rm.api.weibo.com/2/remind/set_count.json");
	}

	// ******************************************IndexView
	// begin************************************//

	public Statuses fillIndexDataFromLocal() {
		cleanStatusesModule();
		mCountOfRefreshData = 0;// 最大一次刷新数
		statuses = WeiboSerializationManeger.restoreFriendsStatus(mContext);
		if (statuses != null && statuses.isStatusListNotEmpty()) {
			UtilsForActivity.extractStatusHttpLink(statuses);
			UtilsForActivity.getLongLinks(mContext, statuses.shortLinkList);
		}
		return statuses;
	}

	/**
	 * 删除指定位置的微博并保存到本地
	 */
	public void deleteStatusFromLocation(final int position) {

		new ArrayList<Status>();
		List<Status> resultStatusList = statuses.getStatusList();

		int listSize = resultStatusList.size();
		for (int i = 0; i < listSize; i++) {
			if (i == position) {
				resultStatusList.remove(i);
				this.statuses.setStatusList(resultStatusList);
			}
		}
		WeiboSerializationManeger.writeFriendsStatus(mContext, statuses);
	}

	public void fillBilateralFromNet() throws WeiboException, JSONException {
		cleanStatusesModule();
		HashMap<String, String> paraMap;
		paraMap = new HashMap<String, String>();
		paraMap.put("feature", String.valueOf(mFeature));
		paraMap.put("count", String.valueOf(Utils.getTimelineNum(mContext)));
		statuses = getBilateralTimeline(paraMap);
		//标示已获取过互粉数据，用于记录statuses序列化的类型
		SettingUtils.setIsAttentionIndex(mContext, true);
		if (statuses != null && !statuses.getStatusList().isEmpty()) {
			UtilsForActivity.extractStatusHttpLink(statuses);
			UtilsForActivity.getLongLinks(mContext, statuses.shortLinkList);
			WeiboSerializationManeger.writeFriendsStatus(mContext, statuses);
		}
	}

	public void refreshBilateral() throws WeiboException, JSONException {
		int count = Utils.getTimelineNum(mContext);
		new ArrayList<Status>();
		long since_id = 0;
		if (statuses != null) {
			if (statuses.getStatusList().size() > 0) {
				since_id = statuses.getStatusList().get(0).getId();
			} else {
				since_id = 0;
			}
		}

		HashMap<String, String> paraMap;
		paraMap = new HashMap<String, String>();
		paraMap.put("feature", String.valueOf(mFeature));
		paraMap.put("count", String.valueOf(count));
		paraMap.put("since_id", String.valueOf(since_id));

		Statuses newStatuses = getBilateralTimeline(paraMap);

		if (newStatuses != null && !newStatuses.getStatusList().isEmpty()) {
			UtilsForActivity.extractStatusHttpLink(newStatuses);
			UtilsForActivity.getLongLinks(mContext, newStatuses.shortLinkList);
			List<Status> newStatusList = newStatuses.getStatusList();
			int newStatusListSize = newStatuses.getStatusList().size(); // 设置本次刷新的最大条数
			mCountOfRefreshData = newStatusListSize;

			if (newStatusListSize < count) {
				int surplusCount = count - newStatusListSize;

				int oldSize = statuses.getStatusList().size();
				for (int i = 0; i < surplusCount && i < oldSize; i++) {
					newStatusList.add(statuses.getStatusList().get(i));
				}
			}

			statuses.setStatusList(newStatusList);

			if (statuses != null) {
				WeiboSerializationManeger.writeFriendsStatus(mContext, statuses);
			}

		} else {
			mCountOfRefreshData = 0;// 设置本次刷新的最大条数
		}
		cleanIndexNotify();
	}

	public void getMoreBilateral() throws WeiboException, JSONException {
		long max_id = 0;
		if (statuses != null) {
			if (statuses.getStatusList().size() > 0) {
				max_id = statuses.getStatusList().get(statuses.getStatusList()
						.size() - 1).getId();
			} else {
				max_id = 0;
			}
		}

		HashMap<String, String> paraMap;
		paraMap = new HashMap<String, String>();
		paraMap.put("feature", String.valueOf(mFeature));
		paraMap.put("count", String.valueOf(Utils.getTimelineNum(mContext)));
		paraMap.put("max_id", String.valueOf(max_id));

		Statuses tempStatuses = null;
		tempStatuses = getBilateralTimeline(paraMap);
		if (tempStatuses != null && !tempStatuses.getStatusList().isEmpty()) {
			tempStatuses.getStatusList().remove(0);
			UtilsForActivity.extractStatusHttpLink(tempStatuses);
			UtilsForActivity.getLongLinks(mContext, tempStatuses.shortLinkList);
			statuses.getStatusList().addAll(tempStatuses.getStatusList());
		}

		if (statuses == null) {
			fillBilateralFromNet();
		}
	}

	public void fillIndexDataFromNet() throws WeiboException, JSONException {

		cleanStatusesModule();
		int count = Utils.getTimelineNum(mContext);

		HashMap<String, String> paraMap;
		paraMap = new HashMap<String, String>();

		SettingUtils.setIsAttentionIndex(mContext, false);

		if (this.mSelectedGroupId <= 0) {
			SettingUtils.setGroupIdSettingIndex(mContext, 0L);
			paraMap.put("count", String.valueOf(count));
			paraMap.put("feature", String.valueOf(mFeature));
			statuses = getFriendsTimeline(paraMap);
		} else {
			SettingUtils.setGroupIdSettingIndex(mContext,
					mSelectedGroupId);
			paraMap.put("count", String.valueOf(count));
			paraMap.put("list_id", String.valueOf(mSelectedGroupId));
			paraMap.put("feature", String.valueOf(mFeature));
			statuses = getFriendsTimelineByGroupId(paraMap);
		}

		if (statuses != null && !statuses.getStatusList().isEmpty()) {
			UtilsForActivity.extractStatusHttpLink(statuses);
			UtilsForActivity.getLongLinks(mContext, statuses.shortLinkList);
			WeiboSerializationManeger.writeFriendsStatus(mContext, statuses);
			this.mCountOfRefreshData = this.statuses.getStatusList().size();// 设置本次刷新的最大条数
		}
		cleanIndexNotify();

	}

	public void refreshIndex() throws WeiboException, JSONException {
		Statuses tempStatuses = null;
		int count = Utils.getTimelineNum(mContext);
		HashMap<String, String> paraMap;
		paraMap = new HashMap<String, String>();
		List<Status> statusList = new ArrayList<Status>();
		if (statuses == null || statuses.getStatusList().isEmpty()) {
			if (mSelectedGroupId <= 0) {
				paraMap.put("feature", String.valueOf(mFeature));
				paraMap.put("count", String.valueOf(count));
				tempStatuses = getFriendsTimeline(paraMap);
			} else {
				paraMap.put("list_id", String.valueOf(mSelectedGroupId));
				paraMap.put("feature", String.valueOf(mFeature));
				paraMap.put("count", String.valueOf(count));
				tempStatuses = getFriendsTimelineByGroupId(paraMap);
			}

			if (tempStatuses != null && !tempStatuses.getStatusList().isEmpty()) {
				UtilsForActivity.extractStatusHttpLink(tempStatuses);
				UtilsForActivity.getLongLinks(mContext,
						tempStatuses.shortLinkList);
				statuses = tempStatuses;
				WeiboSerializationManeger.writeFriendsStatus(mContext, statuses);
			}
		} else {
			long since_id = statuses.getStatusList().get(0).getId();

			List<Status> oldStatusList = statuses.getStatusList();
			int oldSize = oldStatusList.size();

			if (mSelectedGroupId <= 0) {
				paraMap.put("feature", String.valueOf(mFeature));
				paraMap.put("since_id", String.valueOf(since_id));
				paraMap.put("count", String.valueOf(count));
				tempStatuses = getFriendsTimeline(paraMap);
			} else {
				paraMap.put("list_id", String.valueOf(mSelectedGroupId));
				paraMap.put("feature", String.valueOf(mFeature));
				paraMap.put("since_id", String.valueOf(since_id));
				paraMap.put("count", String.valueOf(count));
				tempStatuses = getFriendsTimelineByGroupId(paraMap);// 从分组中获取消息列表
			}

			if (tempStatuses != null && !tempStatuses.getStatusList().isEmpty()) {
				statusList = tempStatuses.getStatusList();
				int statusListSize = statusList.size();
				this.mCountOfRefreshData = statusListSize;// 设置本次刷新的最大条数
				UtilsForActivity.extractStatusHttpLink(tempStatuses);
				UtilsForActivity.getLongLinks(mContext,
						tempStatuses.shortLinkList);
				if (statusListSize < count) {
					int surplusCount = count - statusListSize;
					for (int i = 0; i < surplusCount && i < oldSize; i++) {
						statusList.add(oldStatusList.get(i));
					}
				}
				statuses.setStatusList(statusList);
				WeiboSerializationManeger.writeFriendsStatus(mContext, statuses);
			} else {
				mCountOfRefreshData = 0;// 设置本次刷新的最大条数
			}

		}
		cleanIndexNotify();

	}

	public void loadMoreStatus() throws WeiboException, JSONException {
		Statuses tempStatuses = null;
		HashMap<String, String> paraMap;
		paraMap = new HashMap<String, String>();
		long max_id = statuses.getStatusList()
				.get(statuses.getStatusList().size() - 1).getId();

		int count = Utils.getTimelineNum(mContext);
		if (mSelectedGroupId <=0) {
			if (max_id > 0) {
				paraMap.put("feature", String.valueOf(mFeature));
				paraMap.put("max_id", String.valueOf(max_id));
				paraMap.put("count", String.valueOf(count));
				tempStatuses = getFriendsTimeline(paraMap);

			}
		} else {
			if (max_id > 0) {
				paraMap.put("list_id", String.valueOf(mSelectedGroupId));
				paraMap.put("feature", String.valueOf(mFeature));
				paraMap.put("max_id", String.valueOf(max_id));
				paraMap.put("count", String.valueOf(count));
				tempStatuses = getFriendsTimelineByGroupId(paraMap);
			}
		}

		if (tempStatuses != null && tempStatuses.getStatusList().size() > 0) {
			List<Status> tempStatusList = tempStatuses.getStatusList();
			tempStatusList.remove(0);
			UtilsForActivity.extractStatusHttpLink(tempStatuses);
			UtilsForActivity.getLongLinks(mContext, tempStatuses.shortLinkList);
			statuses.getStatusList().addAll(tempStatusList);
		}

	}

	/**
	 * 刷新完后,清除未读微博的计数
	 */
	private void cleanIndexNotify() {
		WeiboApplication.mUnreadCount.setStatus(0);

	}

	// ******************************************IndexView
	// end************************************//

	private void handleParams(Map<String, String> paraMap) {
		params.clear();
		for (String key : paraMap.keySet()) {
			params.add(key, paraMap.get(key));
		}

	}

	public void cleanStatusesModule() {
		params.clear();
		mCountOfRefreshData = 0;// 设置本次刷新的最大条数
	}

}
