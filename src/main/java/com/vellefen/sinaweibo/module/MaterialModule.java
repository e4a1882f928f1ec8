/*
 * Loads and pages the logged-in user's own timeline from statuses/user_timeline into mStatuses,
 * held by a single lazily created instance. fillDataFromLocal restores the cached copy, and
 * fillDataFromNet fetches 25 fresh statuses and caches them. refreshData prepends newer statuses
 * found through since_id and saves again, while loadMore appends older ones through max_id without
 * saving. Each network batch has its links extracted and resolved through UtilsForActivity before
 * it is kept, and countOfRefresh and loadMoreNum report how many statuses the last refresh or
 * load-more added.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MaterialModule {

	public Statuses mStatuses;

	private WeiboParameters params = new WeiboParameters();

	/**
	 * Created on the first getInstance call; the Context passed then is kept, and contexts passed
	 * later are ignored.
	 */
	private static MaterialModule instance;

	private int countOfRefresh = 0;

	/**
	 * Stays -1 until loadMore gets a batch back.
	 */
	private int loadMoreNum = -1;

	private Context mContext;

	private MaterialModule(Context context) {
		mContext = context;
	}

	public static MaterialModule getInstance(Context context) {
		if (instance == null) {
			instance = new MaterialModule(context);
		}
		return instance;
	}


	public int getCountOfRefresh() {
		return countOfRefresh;
	}

	/**
	 * Returns the same counter as getCountOfRefresh.
	 */
	public int getCountOfRefreshOther() {
		return countOfRefresh;
	}


	public int getLoadMoreNum() {
		return loadMoreNum;
	}

	/**
	 * mStatuses must be non-null; the list is written back to the local cache after the removal.
	 */
	public void deleteStatusFromLocation(int position) {
		List<Status> sList = mStatuses.getStatusList();
		if (sList != null && !sList.isEmpty()) {
			sList.remove(position);
		}
		mStatuses.setStatusList(sList);
		WeiboSerializationManeger.writeLoginUserStatus(mContext, mStatuses);
	}

	public Statuses fillDataFromLocal() {
	
		cleanMaterialData();

		// May be null when nothing has been cached yet.
		mStatuses = WeiboSerializationManeger.restoreLoginUserStatuse(mContext);
		if (mStatuses != null && mStatuses.isStatusListNotEmpty()) {
			UtilsForActivity.extractStatusHttpLink(mStatuses);
			UtilsForActivity.getLongLinks(mContext, mStatuses.shortLinkList);
		}
		return mStatuses;
	}

	public Statuses fillDataFromNet(HashMap<String, String> paraMap) {
		// 如果从网络中获取到的数据不为空，则将数据进行存储
		cleanMaterialData();

		paraMap.put("count",
				String.valueOf(25));
		mStatuses = getStatusesByUserId(paraMap);
		if (mStatuses != null && mStatuses.getStatusList().size() > 0) {
			UtilsForActivity.extractStatusHttpLink(mStatuses);
			UtilsForActivity.getLongLinks(mContext, mStatuses.shortLinkList);
			WeiboSerializationManeger.writeLoginUserStatus(mContext, mStatuses);
		}
		return mStatuses;
	}

	/**
	 * 刷新数据，在已经存在数据并且不为空的情况下，从网络中只获取最新的若干条，如果从网络中可以获取到最新数据，则
	 * 将其与原有数据合并后存储到本地；没有已存在的数据时重新从网络中获取.
	 */
	public void refreshData(HashMap<String, String> paraMap) {

		if (mStatuses != null && mStatuses.getStatusList().size() > 0) {

			int sizeOfExist = mStatuses.getStatusList().size();
			// The list holds the newest status first, so index 0 gives since_id.
			long sinceId = mStatuses.getStatusList().get(0).getId();
			if (sinceId > 0) {
				paraMap.put("since_id",
						String.valueOf(sinceId));
				paraMap.put("count",
						String.valueOf(25));

				Statuses refreshStatuses = getStatusesByUserId(paraMap);
				// Zeroed before the result is checked, so a failed or empty refresh reports 0.
				countOfRefresh = 0;

				if (refreshStatuses != null
						&& refreshStatuses.getStatusList().size() > 0) {
					UtilsForActivity.extractStatusHttpLink(refreshStatuses);
					UtilsForActivity.getLongLinks(mContext,
							refreshStatuses.shortLinkList);
					countOfRefresh = refreshStatuses.getStatusList().size();
					List<Status> refreshList = refreshStatuses.getStatusList();
					List<Status> existStatusesList = mStatuses.getStatusList();
					// New statuses come first and existing ones fill up to 25 in total: 5 new keep
					// the first 20 old ones and drop the rest, and 25 or more new keep none.
					for (int i = 0, size = 25
							- countOfRefresh; i < size && i < sizeOfExist; i++) {
						refreshList.add(existStatusesList.get(i));
					}

					mStatuses.setStatusList(refreshList);
					mStatuses.setTotal_number(refreshStatuses
							.getTotal_number());
					WeiboSerializationManeger.writeLoginUserStatus(mContext,
							mStatuses);
				}
			}
		} else {
			fillDataFromNet(paraMap);
		}
	}

	public void loadMore(HashMap<String, String> paraMap) {
		if (mStatuses != null && mStatuses.getStatusList().size() > 0) {
			int sizeOfExist = mStatuses.getStatusList().size();
			// The last entry is the oldest, so its id becomes max_id.
			long maxId = mStatuses.getStatusList().get(sizeOfExist - 1)
					.getId();
			if (maxId > 0) {
				paraMap.put("max_id", String.valueOf(maxId));
				paraMap.put("count",
						String.valueOf(25));

				Statuses statuses = getStatusesByUserId(paraMap);
				if (statuses != null && statuses.getStatusList().size() > 0) {
					UtilsForActivity.extractStatusHttpLink(statuses);
					UtilsForActivity
							.getLongLinks(mContext, statuses.shortLinkList);
					List<Status> moreList = statuses.getStatusList();
					List<Status> existList = mStatuses.getStatusList();

					// A 25-status batch gives 24, because the first item is dropped on the next
					// line.
					loadMoreNum = moreList.size() - 1;

					// max_id is inclusive, so the first returned status repeats the one already at
					// the end of the list.
					moreList.remove(0);
					existList.addAll(moreList);

					mStatuses.setStatusList(existList);
				} else {
					loadMoreNum = 0;
				}
			}
		} else {
			fillDataFromNet(paraMap);
		}
	}

	private Statuses getStatusesByUserId(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getStatuses(mContext, params,
				"https://api.weibo.com/2/statuses/user_timeline.json");
	}

	private void handleParams(Map<String, String> paraMap) {
		params.clear();
		Iterator<String> keys = paraMap.keySet().iterator();
		// 将之前设置的有用的参数加入到params中
		while (keys.hasNext()) {
			String key = keys.next();
			params.add(key, paraMap.get(key));
		}
	}

	/**
	 * The cache on disk is left as it is; only the in-memory list and counter are cleared.
	 */
	public void cleanMaterialData() {
		mStatuses = null;
		countOfRefresh = 0;
	}

}
