/*
 * Checks the current user's unread counts and broadcasts them when anything is new. run asks
 * StatusesModule for the counts of DataCache's user. If statuses plus messages plus followers is
 * above zero, it sends a broadcast intent carrying the UnreadCount as a serializable extra under
 * "unread_count".
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.AsyncServiceCall;

import java.io.IOException;

/**
 * 读取增加的微博、评论、粉丝数量
 */

public class NewsInfoAsyncTask extends AsyncServiceCall<Void, Void, Void> {

    public NewsInfoAsyncTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Void run(Void... params) throws IOException, WeiboException {
        // Requires DataCache.user to be set before the task runs.
        UnreadCount unreadCount = StatusesModule.getInstance(context).getUnreadCount(DataCache.getInstance().user.getId());
        if (unreadCount != null) {
            // For example, 0 statuses, 2 messages and 0 followers sum to 2, so the broadcast is
            // sent; all zeros send nothing.
            if (unreadCount.getStatus() + unreadCount.getMessage() + unreadCount.getFollower() > 0) {
                Intent intent = new Intent("com.vellefen.action.VELLEFEN_SERVICE");
                Bundle b = new Bundle();
                b.putSerializable("unread_count", unreadCount);
                intent.putExtras(b);
                context.sendBroadcast(intent);
            }
        }
        return null;
    }
}
