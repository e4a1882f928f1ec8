/*
 * Loads the received-comments list through the MessagesModule singleton using four type codes: 0
 * reads local data, 1 refreshes, 2 loads more and 3 fetches from the network. Cases 1 to 3 pass
 * the first parameter map. Results remain in the module, and run returns null.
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
 * 评论微博content的异步加载
 *
 */
public class InfoCommentAsyncTask extends
		GetAsyncServiceCall<HashMap<String, String>, Void, Void> {


	private final int type;

	public InfoCommentAsyncTask(Activity context,
			CustomListView customListView, int type) {
		super(context, customListView, type);
		this.type = type;
	}

	public InfoCommentAsyncTask(BaseFragment context,
			CustomListView customListView, int type) {
		// The fragment's host activity is taken at this point, so the fragment must already be
		// attached.
		super(context.getActivity(), customListView, type);
		this.type = type;
	}

	@Override
	protected Void run(HashMap<String, String>... params) throws IOException,
			WeiboException, JSONException {
		switch (type) {
		case 0:// 先从本地读取
			// The only case that ignores params, so only a type-0 task can run without arguments;
			// types outside 0 to 3 do nothing.
			MessagesModule.getInstance(context).fillCommentDataFromLocal();
			break;
		case 1:// 刷新，
			MessagesModule.getInstance(context).refreshComment(params[0]);
			break;
		case 2:
			MessagesModule.getInstance(context).loadMoreComment(params[0]);
			break;
		case 3:// 直接从网络上加载数据
			MessagesModule.getInstance(context).fillCommentDataFromNet(
					params[0]);
			break;
		}
		return null;
	}

}
