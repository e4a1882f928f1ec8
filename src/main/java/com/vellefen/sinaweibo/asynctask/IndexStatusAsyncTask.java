/*
 * Loads the home timeline through the StatusesModule singleton, with the operation chosen by type
 * code: 0 reads local data and falls back to the network when nothing is found, 1 refreshes, 2
 * loads more and 3 goes straight to the network. The module's statuses field is returned as the
 * result. After the base handling, the list footer shows "no more data" when that result is null
 * or empty.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * @description 微博内容的异步加载
 * 
 */
public class IndexStatusAsyncTask extends
		GetAsyncServiceCall<HashMap<String, String>, Void, Statuses> {


	private final int type;

	public IndexStatusAsyncTask(Activity context,
			CustomListView customListView, int type) {
		super(context, customListView, type);
		this.type = type;
		
	}

	@Override
	protected Statuses run(HashMap<String, String>... params)
			throws IOException, WeiboException, JSONException {
		StatusesModule statusesModule = StatusesModule.getInstance(context);
		switch (type) {
			case 0:// 从本地加载数据，按照ID最新的数据
				statusesModule.fillIndexDataFromLocal();
				// The fallback checks only for null, so local data that is present but empty does
				// not trigger a network load.
				if (statusesModule.statuses == null) {// 如果本地没有数据,就直接从网络上加载
					statusesModule.fillIndexDataFromNet();
				}
				break;
			case 1:// 刷新，
				statusesModule.refreshIndex();
				break;
			case 2:
				statusesModule.loadMoreStatus();
				break;
			case 3:// 直接从网络上加载数据
				statusesModule.fillIndexDataFromNet();// load from net
				break;
		}
		return statusesModule.statuses;
	}

	@Override
	protected void onPostRun(Statuses result) {
		super.onPostRun(result);
		//如果是空或者没有数据，就需要显示没有更多。
		if(result==null||!result.isStatusListNotEmpty()){
			customListView.mMoreText.setText(R.string.no_more_data);
		}
	}
	

}
