/*
 * Loads direct-message conversations through the MessagesModule singleton without parameters: 0
 * reads the local copy and 2 loads more. Both 1 and 3 call the same method, which fills or
 * refreshes the per-user message lists, so a refresh and an initial network load behave the same.
 * Results stay in the module.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;

import org.json.JSONException;

public class InfoDirectMessageAsyncTask extends
		GetAsyncServiceCall<Void, Void, Void> {

	private final int type;

	public InfoDirectMessageAsyncTask(Activity context,
			CustomListView customListView, int type) {
		super(context, customListView, type);
		this.type = type;
	}

	@Override
	protected Void run(Void... params) throws IOException, WeiboException,
			JSONException {
		// Types outside 0 to 3 make no call, and run always returns null.
		switch (type) {
		case 0:
			MessagesModule.getInstance(context).fillDirecMessageDataFromLocal();
			break;
		case 1:
			MessagesModule.getInstance(context)
					.fillOrRefreshDirectMessagesOfUsers();
			break;
		case 2:
			MessagesModule.getInstance(context).loadMoreDirectMessage();
			break;
		case 3:
			MessagesModule.getInstance(context)
					.fillOrRefreshDirectMessagesOfUsers();
			break;
		}
		return null;
	}

}
