/*
 * Loads topic data in the background for a BaseActivity. executeMethod takes the numeric "flag"
 * out of the caller's map and starts an AsyncTask with the remaining entries as request
 * parameters. getTopicData uses flag to choose a full fill or a load-more call on TopicsModule and
 * returns the flag as a string. onPostExecute passes that string to the activity's refresh.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.TopicsModule;

import java.util.HashMap;
import java.util.Map;

public class TopicsManageControl implements IManageControl {

	private int flag;

	private Map<String, String> topicParams;

	private BaseActivity baseActivity;

	public TopicsManageControl(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		this.topicParams = new HashMap<String, String>();
	}

	private String getTopicData(Map<String, String> params) {
		// Any flag other than 0, 1 or 2 returns this empty string without calling the module.
		String resultFlag = "";
		TopicsModule topicsModule = TopicsModule.getInstance(baseActivity);
		switch (flag) {
		case 0: // 刷新话题数据
			topicsModule.fillTopicsFromNet(params);
			resultFlag = "0";
			break;
		case 1: // 首次加载话题数据
			topicsModule.fillTopicsFromNet(params);
			resultFlag = "1";
			break;
		case 2: // 加载更多话题
			topicsModule.getMoreTopicsFromNet(params);
			resultFlag = "2";
			break;
		default:
			break;
		}
		return resultFlag;
	}

	@Override
	public void executeMethod(Object... args) {
		topicParams = (Map<String, String>) args[0];
		// The caller's map is modified in place; a missing or non-numeric "flag" throws
		// NumberFormatException.
		flag = Integer.valueOf(topicParams.get("flag"));
		// 'flag'这个参数不能传到到请求参数里，所以需要 remove 掉
		topicParams.remove("flag"); 

		AsyncClass asyncClass = new AsyncClass();
		asyncClass.execute(topicParams);
	}

	@Override
	public void refresh(Object... params) {
		baseActivity.refresh(params);
	}

	class AsyncClass extends AsyncTask<Map<String, String>, String, String> {

		@Override
		protected String doInBackground(Map<String, String>... params) {
			return getTopicData(params[0]);
			
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread with "0", "1", "2" or "".
			refresh(result);
		}
	}
}
