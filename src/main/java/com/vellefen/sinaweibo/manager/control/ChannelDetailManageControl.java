/*
 * Runs one channel data fetch off the UI thread for a BaseActivity. executeMethod reads "flag" and
 * "type" from the caller's map and removes them so the remaining entries become request
 * parameters, then starts an AsyncTask. In the background, type chooses weibo, repost or comment
 * loading, and flag chooses a fill or a load-more call on ChannelItemModule; the flag comes back
 * as a string. onPostExecute hands that string to the activity's refresh on the UI thread.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.ChannelItemModule;

import java.util.HashMap;
import java.util.Map;

public class ChannelDetailManageControl implements IManageControl {

	private BaseActivity baseActivity;
	private Map<String, String> mDetailMap;

	/**
	 * Both are set in executeMethod before the task starts, and doInBackground reads them from the
	 * worker thread.
	 */
	private int flag = 0;
	private String type = "";

	private ChannelItemModule mChannelItemModule;

	public ChannelDetailManageControl(BaseActivity baseActivity, ChannelItemModule channelItemModule) {
		this.baseActivity = baseActivity;
		this.mDetailMap = new HashMap<String, String>();
		this.mChannelItemModule = channelItemModule;
	}

	/**
	 * Shared by the three fetch methods; a flag they do not handle leaves it unchanged, so on a
	 * fresh instance they return null.
	 */
	private String returnFlag;

	/**
	 * Flags 0 and 1 both do a full fill and differ only in the returned marker; flag 2 calls
	 * loadMoreDetailFromNet and returns "2".
	 */
	private String getChannelDetail(Map<String, String> paraMap) {
		switch (flag) {
		case 0:
			mChannelItemModule.filleChannelDetailFromNet(paraMap);
			returnFlag = "0";
			break;
		case 1:
			mChannelItemModule.filleChannelDetailFromNet(paraMap);
			returnFlag = "1";
			break;
		case 2:
			mChannelItemModule.loadMoreDetailFromNet(paraMap);
			returnFlag = "2";
			break;
		default:
			break;
		}
		return returnFlag;
	}

	/**
	 * Only flags 0 and 1 are handled here, so flag 2 falls to default and skips the module.
	 */
	private String getHotRepost(Map<String, String> paraMap) {
		switch (flag) {
		case 0:

			mChannelItemModule.filleHotRepostFromNet(paraMap);
			returnFlag = "0";
			break;
		case 1:

			mChannelItemModule.filleHotRepostFromNet(paraMap);
			returnFlag = "1";
			break;
		default:
			break;
		}
		return returnFlag;
	}

	private String getHotComment(Map<String, String> paraMap) {
		switch (flag) {
		case 0:
			mChannelItemModule.filleHotCommentFromNet(paraMap);
			returnFlag = "0";
			break;
		case 1:
			mChannelItemModule.filleHotCommentFromNet(paraMap);
			returnFlag = "1";
			break;
		default:
			break;
		}
		return returnFlag;
	}

	@Override
	public void executeMethod(Object... args) {
		mDetailMap = (Map<String, String>) args[0];
		// The caller's map itself is modified, since no copy is made; a missing or non-numeric
		// "flag" throws NumberFormatException here.
		flag = Integer.valueOf(mDetailMap.get("flag"));
		// type must be present, because doInBackground calls equals on it.
		type = mDetailMap.get("type");

		mDetailMap.remove("flag");        // flag 表示 刷新方式
		mDetailMap.remove("type");        // type 表示 获取数据方式

		AsyncClass asyncClass = new AsyncClass();
		asyncClass.execute(mDetailMap);
	}

	@Override
	public void refresh(Object... params) {
		baseActivity.refresh(params);
	}

	class AsyncClass extends AsyncTask<Map<String, String>, String, String> {

		@Override
		protected String doInBackground(Map<String, String>... params) {
			String result = null;

			// An unknown type leaves result null, and null is still passed to refresh.
			if (type.equals("weibo")) { // 获取频道微博内容
				result = getChannelDetail(params[0]);
			} else if (type.equals("repost")) { // 获取转发信息
				result = getHotRepost(params[0]);
			} else if (type.equals("comment")) { // 获取评论信息
				result = getHotComment(params[0]);
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			refresh(result);
		}
	}
}
