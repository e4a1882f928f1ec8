/*
 * Background task for group information built on the list-view form of the service-call base,
 * which receives the list view and type code. Its run sends no request and returns null, so
 * callers get no Statuses from it.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;
import java.util.HashMap;

/**
 * @description 分组信息的异步加载
 * 
 */
public class GroupInfoAsyncTask extends
		GetAsyncServiceCall<HashMap<String, String>, Void, Statuses> {

	public GroupInfoAsyncTask(Activity context,
			CustomListView customListView, int type) {
		super(context, customListView, type);
	}

	@Override
	protected Statuses run(HashMap<String, String>... params)
			throws IOException, WeiboException {
		return null;
	}

}
