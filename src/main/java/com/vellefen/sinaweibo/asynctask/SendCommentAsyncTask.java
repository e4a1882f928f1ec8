/*
 * Posts a new comment or a reply in the background. The MessagesModule call is chosen by the type
 * fixed at construction, and the map in params[0] is passed through as it is. run returns the
 * resulting Comment.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;
import android.content.Context;

import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.AsyncServiceCall;

import java.util.HashMap;

public class SendCommentAsyncTask extends AsyncServiceCall<HashMap<String,String>, Void, Comment> {
	private final int type;
    private final Context context;

    public SendCommentAsyncTask(Activity ctx, int type) {
		super(ctx);
        this.context = ctx;
		this.type = type;
	}

	@Override
	protected Comment run(HashMap<String,String>... params) throws WeiboException {
		// Any type other than 1015 or 1016 makes no call and returns this null.
		Comment comment = null;
		switch(type){
			// 发表评论
			case 1015:
                comment = MessagesModule.getInstance(context).createComment(params[0]);
                break;
			// 回复评论
			case 1016:
                comment = MessagesModule.getInstance(context).replyComment(params[0]);
                break;
		}
		return comment;
	}
}
