/*
 * Loads comments for a status detail view through the shared DetailModule, showing the list's
 * load-more indicator while it runs. Type 2 fetches the next page; type 3 first refreshes the
 * comment count and fetches comments only when that count is above zero. Results stay in the
 * module rather than being returned.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.module.DetailModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.AsyncServiceCall;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class DetialCommentAsyncTask extends AsyncServiceCall<HashMap<String, String>, Void, Void> {
	private final CustomListView customListView;
	private final int type;
	private final DetailModule module;

	public DetialCommentAsyncTask(Activity context, CustomListView customListView, int type, DetailModule module) {
		super(context);
		this.customListView = customListView;
		this.type = type;
		this.module = module;
	}

	@Override
	protected void onPreStart() {
		super.onPreRun();
		// Starts the list's loading footer before the work begins; moreDataloadComplete in
		// onPostFinished ends it.
		customListView.moreDataLoadStart();
	}

	@Override
	protected Void run(HashMap<String, String>... params) throws IOException, WeiboException, JSONException {
		switch (type) {
		case 2:
			// params[0] carries the request parameters; any type other than 2 or 3 sends no
			// request, and run still returns null.
			module.getMoreComment(params[0]);
			break;
		case 3:
			module.getStatusCommentNum(params[0]);
			// Fetching the count first saves a request for statuses with no comments: a count of 0
			// skips getComments entirely.
			if (module.getStatusCommentNum() > 0) {// 检测是否有评论
				module.getComments(params[0]);
			}
			break;
		}
		return null;
	}

	@Override
	protected void onPostFinished() {
		super.onPostFinished();
		customListView.moreDataloadComplete();
	}

}
