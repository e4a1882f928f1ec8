/*
 * Loads the comments that mention the user through the MessagesModule singleton on a worker
 * thread. The type code selects refresh (1), load more (2) or an initial fill (3), and each is
 * given the first parameter map. Both constructors feed the list-view base; the fragment one
 * passes its host activity. Nothing is returned, and the data stays in the module.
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

public class InfoAtMeCommentAsyncTask extends
		GetAsyncServiceCall<HashMap<String, String>, Void, Void> {

	private final int type;

	public InfoAtMeCommentAsyncTask(Activity context,
			CustomListView customListView, int type) {
		super(context, customListView, type);
		this.type = type;
	}

	public InfoAtMeCommentAsyncTask(BaseFragment context,
			CustomListView customListView, int type) {
		// getActivity is read at construction, so the fragment must already be attached, or the
		// base receives null.
		super(context.getActivity(), customListView, type);
		this.type = type;
	}

	@Override
	protected Void run(HashMap<String, String>... params) throws IOException,
			WeiboException, JSONException {
		// There is no local-cache case here; types outside 1 to 3 do nothing and run returns null.
		switch (type) {
		case 1:
			MessagesModule.getInstance(context).refreshAtMeComment(params[0]);
			break;
		case 2:
			MessagesModule.getInstance(context).loadMoreAtMeComment(params[0]);
			break;
		case 3:
			MessagesModule.getInstance(context).fillAtMeComments(params[0]);
			break;
		}
		return null;
	}

}
