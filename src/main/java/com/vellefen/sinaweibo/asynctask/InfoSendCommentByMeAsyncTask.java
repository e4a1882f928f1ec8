/*
 * Loads the comments the user has sent through the MessagesModule singleton, taking no parameters:
 * type 1 refreshes, 2 loads more and 3 performs the initial fill. There is no local-read case, so
 * type 0 or any other code runs nothing. Both constructors feed the list-view base, the fragment
 * one through its host activity; run returns null and results remain in the module.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;

import org.json.JSONException;

public class InfoSendCommentByMeAsyncTask extends
		GetAsyncServiceCall<Void, Void, Void> {

	private final int type;

	public InfoSendCommentByMeAsyncTask(Activity context,
			CustomListView customListView, int type) {
		super(context, customListView, type);
		this.type = type;
	}

	public InfoSendCommentByMeAsyncTask(BaseFragment context,
			CustomListView customListView, int type) {
		// The fragment's activity is read now, so a fragment that is not attached gives the base a
		// null activity.
		super(context.getActivity(), customListView, type);
		this.type = type;
	}
	
	@Override
	protected Void run(Void... params) throws IOException, WeiboException,
			JSONException {
		switch (type) {
		case 1:
			MessagesModule.getInstance(context).refreshByMeComment();
			break;
		case 2:
			MessagesModule.getInstance(context).loadMoreByMeComment();
			break;
		case 3:
			MessagesModule.getInstance(context).fillByMeComments();
			break;
		}
		return null;
	}

}
