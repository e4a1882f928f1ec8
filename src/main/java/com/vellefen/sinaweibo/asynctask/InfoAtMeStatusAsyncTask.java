/*
 * Loads the statuses that mention the user through the MessagesModule singleton, with the
 * operation chosen by type code: 0 reads cached data, 1 refreshes, 2 loads more and 3 fills from
 * the network. The network cases pass the first parameter map to the module, while the local read
 * takes none. Results live in the module and run returns null; the fragment constructor gives the
 * list-view base its host activity.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * @description 微博内容-----@我的微博（AT我的微博）的异步加载
 * 
 */
public class InfoAtMeStatusAsyncTask extends
		GetAsyncServiceCall<HashMap<String, String>, Void, Void> {

	private final int type;

	public InfoAtMeStatusAsyncTask(Activity context,
			CustomListView customListView, int type) {
		super(context, customListView, type);
		this.type = type;
	}

	public InfoAtMeStatusAsyncTask(BaseFragment context,
			CustomListView customListView, int type) {
		super(context.getActivity(), customListView, type);
		this.type = type;
	}

	@Override
	protected Void run(HashMap<String, String>... params) throws IOException,
			WeiboException, JSONException {
		switch (type) {
		case 0:// 先从本地读取
			// params is not read here, so a type-0 task can run with no arguments; the other cases
			// index params[0] and throw ArrayIndexOutOfBoundsException if none is passed.
			MessagesModule.getInstance(context).fillAtMeStatusDataFromLocal();
			break;
		case 1:// 刷新，
			MessagesModule.getInstance(context).refreshStatusAtMe(params[0]);
			break;
		case 2:
			MessagesModule.getInstance(context).loadMoreStatusAtMe(params[0]);
			break;
		case 3:// 直接从网络上加载数据
			MessagesModule.getInstance(context).fillAtMeStatusDataFromNet(
					params[0]);
			break;
		}
		return null;
	}

}
