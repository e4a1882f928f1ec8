/*
 * Adds one status to favorites in the background: run passes the id in params[0] to
 * FavoritesModule and returns its Boolean result, and the constructor picks the processing text as
 * the progress string.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.AsyncServiceCall;

import java.io.IOException;

import org.json.JSONException;

public class StoreStatusAsyncTask extends AsyncServiceCall<Long, Void, Boolean> {

    public StoreStatusAsyncTask(Activity ctx) {
        super(ctx);
        progressStringId = R.string.processing_wait;
    }

    @Override
    protected Boolean run(Long... params) throws IOException, WeiboException, JSONException {
        // Only the first id is used; any further ids are ignored.
        return FavoritesModule.getInstance(context).createFavoriteById(params[0]);
    }

}
