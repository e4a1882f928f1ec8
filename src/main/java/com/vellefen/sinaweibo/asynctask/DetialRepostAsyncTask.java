/*
 * Loads reposts for a status detail view through the shared DetailModule, in the same way as the
 * comment task: the list's load-more indicator is shown before the work and cleared once it has
 * finished. Type 2 fetches the next page of reposts; type 3 refreshes the status counts and
 * fetches reposts only when the module's repost count is above zero. Results stay in the module,
 * and run returns null.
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

public class DetialRepostAsyncTask extends AsyncServiceCall<HashMap<String, String>, Void, Void> {
	private final CustomListView customListView;
	private final int type;
	private final DetailModule module;

	public DetialRepostAsyncTask(Activity context, CustomListView customListView, int type, DetailModule module) {
		super(context);
		this.customListView = customListView;
		this.type = type;
		this.module = module;
	}

	@Override
	protected void onPreStart() {
		super.onPreRun();
		// Paired with moreDataloadComplete in onPostFinished, which puts the footer back after the
		// run.
		customListView.moreDataLoadStart();
	}

	@Override
	protected Void run(HashMap<String, String>... params) throws IOException, WeiboException, JSONException {
		switch (type) {
		case 2:
			// Types other than 2 and 3 send no request.
			module.getMoreRepost(params[0]);
			break;
		case 3:
			// As for comments, the count is fetched first, so a repost just made is found.
			module.getStatusCommentNum(params[0]);
			// A repost count of 0 means no repost request is made.
			if (module.getStatusRepostNum() > 0) {// 检测是否有转发
				module.getRepost(params[0]);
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
