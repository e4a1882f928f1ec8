/*
 * Loads the bilateral timeline through the StatusesModule singleton on a worker thread, with the
 * type code choosing the operation: 1 refreshes, 2 loads more and 3 fills from the network. The
 * task returns whatever the module holds in its statuses field afterwards, so the result comes
 * from shared module state and not from the call itself.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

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
public class IndexBilateralAsyncTask extends
		GetAsyncServiceCall<HashMap<String, String>, Void, Statuses> {


	private final int type;

	public IndexBilateralAsyncTask(Activity context,
			CustomListView customListView, int type) {
		super(context, customListView, type);
		this.type = type;
		
	}

	@Override
	protected Statuses run(HashMap<String, String>... params)
			throws IOException, WeiboException, JSONException {
		StatusesModule statusesModule = StatusesModule.getInstance(context);
		switch (type) {
			case 1:// 刷新
				statusesModule.refreshBilateral();
				break;
			case 2:
				statusesModule.getMoreBilateral();
				break;
			case 3:
				// 去网络获取数据
				statusesModule.fillBilateralFromNet();
				break;
		}
		// Any other type runs nothing but still returns the module's current statuses, which may
		// be left over from an earlier load.
		return statusesModule.statuses;
	}

}
