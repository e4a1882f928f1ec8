/*
 * Restores a saved login at start-up using only local storage. run sets up the tables, reads the
 * stored user id and loads that user from the local database. If the user is found, run puts it in
 * DataCache and installs its saved access token for HTTP calls. It returns the user, or null when
 * no id is stored or no row matches.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;
import android.content.Context;

import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.net.HttpAccessUtil;
import com.vellefen.sinaweibo.net.Oauth2AccessToken;
import com.vellefen.sinaweibo.net.Oauth2AccessTokenHeader;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.utils.AsyncServiceCall;
import com.vellefen.sinaweibo.utils.Utils;

/**
 * 启动时读取本地保存的用户并恢复授权信息
 */
public class LogoAsyncTask extends AsyncServiceCall<Void, Void, User> {
    private final Context context;

    public LogoAsyncTask(Activity ctx) {
        super(ctx);
        this.context = ctx;
        // Cleared because run touches only local storage and never the network.
        isNeedNet = false;
    }

    @Override
    protected User run(Void... params) {
        // Called before any query, so the user lookup always runs after the table setup.
        SQLiteProviderCommon.providerFactory(context).createAllTable();
        long uid = Utils.getUserId(context);
        User userInfo = null;
        // An id of 0 means no user was saved, and the result stays null.
        if (uid != 0) {
            userInfo = SQLiteProviderCommon.providerFactory(context).findUserById(String.valueOf(uid));
            if (userInfo != null) {
                DataCache.getInstance().user = userInfo;
                HttpAccessUtil.getInstance().setAccessToken(
                        new Oauth2AccessToken(userInfo.getAccessToken(), null, null));
                // Runs after the token has been installed in HttpAccessUtil, keeping that order.
                Utility.setAuthorization(new Oauth2AccessTokenHeader());
            }
        }
        return userInfo;
    }
}
