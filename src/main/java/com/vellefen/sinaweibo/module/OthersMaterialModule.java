/*
 * Pages another user's timeline from statuses/user_timeline in the same way MaterialModule pages
 * the login user's, but keeps nothing on disk. refreshOthersData and loadMoreOthersData take the
 * caller's current list, not a stored one, and write the merged result into mOthersStatuses, which
 * fillOtherPersonData must have created first. When the caller's list is null or empty, both fall
 * back to a fresh fetch of 25.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OthersMaterialModule {

	private Statuses mOthersStatuses;

	/**
	 * Holds the size of the last non-empty refresh batch and is reset to 0 when a refresh returns
	 * nothing.
	 */
	private int refreshCountOfOthers = 0;

	private int loadMoreOtherNum = 0;

	private Context mContext;

	private WeiboParameters params = new WeiboParameters();

	public OthersMaterialModule(Context context) {
		mContext = context;
	}

	public Statuses getOthersStatuses() {
		return mOthersStatuses;
	}

	public int getCountOfRefreshOther() {
		return refreshCountOfOthers;
	}

	public int getLoadMoreOtherNum() {
		return loadMoreOtherNum;
	}

	public Statuses fillOtherPersonData(HashMap<String, String> paraMap) {

		paraMap.put("count",
				String.valueOf(25));

		mOthersStatuses = getStatusesByUserId(paraMap);
		if (mOthersStatuses != null && mOthersStatuses.isStatusListNotEmpty()) {
			UtilsForActivity.extractStatusHttpLink(mOthersStatuses);
			UtilsForActivity.getLongLinks(mContext,
					mOthersStatuses.shortLinkList);
		}
		return mOthersStatuses;
	}

	/**
	 * 刷新数据，在已经存在数据并且不为空的情况下，只获取最新的若干条
	 * 如果从网络中可以获取到最新数据，则将其与已有数据合并后返回
	 * 如果从网络中获取不到数据，则将已经存在的数据返回
	 */
	public Statuses refreshOthersData(HashMap<String, String> paraMap,
			List<Status> existStatusList) {

		if (existStatusList != null && existStatusList.size() > 0) {

			int sizeOfExist = existStatusList.size();

			// The list is expected newest first, so index 0 supplies since_id.
			long sinceId = existStatusList.get(0).getId();
			if (sinceId > 0) {
				paraMap.put("since_id",
						String.valueOf(sinceId));
				paraMap.put("count",
						String.valueOf(25));

				Statuses refreshStatuses = getStatusesByUserId(paraMap);

				if (refreshStatuses != null
						&& refreshStatuses.getStatusList().size() > 0) {
					UtilsForActivity.extractStatusHttpLink(refreshStatuses);
					UtilsForActivity.getLongLinks(mContext,
							refreshStatuses.shortLinkList);
					refreshCountOfOthers = refreshStatuses.getStatusList()
							.size();
					List<Status> refreshList = refreshStatuses.getStatusList();

					// Keeps at most 25 statuses: the new batch first, then existing ones; 10 new
					// keep up to 15 old ones.
					for (int i = 0, size = 25
							- refreshCountOfOthers; i < size && i < sizeOfExist; i++) {
						refreshList.add(existStatusList.get(i));
					}

					// mOthersStatuses must already exist from an earlier fillOtherPersonData call.
					mOthersStatuses.setStatusList(refreshList);
					mOthersStatuses
							.setTotal_number(refreshStatuses.getTotal_number());
				} else {
					refreshCountOfOthers = 0;
					// With no new statuses, the caller's list is put back unchanged.
					mOthersStatuses.setStatusList(existStatusList);
				}
			}
			// When sinceId is not positive, no request is made and the stored statuses are
			// returned unchanged.
			return mOthersStatuses;
		}
		return fillOtherPersonData(paraMap);
	}

	public Statuses loadMoreOthersData(HashMap<String, String> paraMap,
			List<Status> existStatusList) {
		if (existStatusList != null && existStatusList.size() > 0) {
			int sizeOfExist = existStatusList.size();
			long maxId = existStatusList.get(sizeOfExist - 1).getId();
			if (maxId > 0) {
				paraMap.put("max_id", String.valueOf(maxId));
				paraMap.put("count",
						String.valueOf(25));

				Statuses moreStatuses = getStatusesByUserId(paraMap);

				if (moreStatuses != null
						&& moreStatuses.getStatusList().size() > 0) {
					UtilsForActivity.extractStatusHttpLink(moreStatuses);
					UtilsForActivity.getLongLinks(mContext,
							moreStatuses.shortLinkList);
					List<Status> moreList = moreStatuses.getStatusList();
					loadMoreOtherNum = moreList.size() - 1;
					// max_id is inclusive, so the first item duplicates the caller's last status
					// and is dropped.
					moreList.remove(0);
					// The caller's list object itself is extended, and the same object becomes
					// mOthersStatuses' list.
					existStatusList.addAll(moreList);
				} else {
					loadMoreOtherNum = 0;
				}
				mOthersStatuses.setStatusList(existStatusList);
			}
			return mOthersStatuses;
		}
		return fillOtherPersonData(paraMap);
	}

	private Statuses getStatusesByUserId(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getStatuses(mContext, params,
				"https://api.weibo.com/2/statuses/user_timeline.json");
	}

	private void handleParams(Map<String, String> paraMap) {
		// Cleared first so that since_id or max_id from a previous call are not sent unless the
		// map still holds them.
		params.clear();
		Iterator<String> keys = paraMap.keySet().iterator();
		// 将之前设置的有用的参数加入到params中
		while (keys.hasNext()) {
			String key = keys.next();
			params.add(key, paraMap.get(key));
		}
	}

}
