/*
 * Deletes a comment in the background behind a "please wait" progress message and reports success
 * as a Boolean.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.AsyncServiceCall;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * @description 删除某个评论
 */
public class DeleteCommentAsyncTask extends AsyncServiceCall<HashMap<String, String>, Void, Boolean> {

	public DeleteCommentAsyncTask(Activity baseActivity) {
		super(baseActivity);
		this.progressStringId = R.string.processing_wait;
	}

	@Override
	protected Boolean run(HashMap<String, String>... params) throws IOException, WeiboException, JSONException {

		// Only the first parameter map is used. A null result from destroyComment is reported as
		// false, and any exception it throws leaves run.
		return MessagesModule.getInstance(context).destroyComment(params[0]) != null;
	}

}
