/*
 * Logs in with an email and password and loads the account. run exchanges params[0] and params[1]
 * for an OAuth2 token and stores the user id. It then fetches the profile by that id, fills in the
 * credentials and token, publishes the user in DataCache, saves it to the database and loads its
 * groups into DataCache. The result is null when no token or no positive id comes back, and also
 * when the profile lookup yields none.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;
import android.content.Context;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.net.HttpAccessUtil;
import com.vellefen.sinaweibo.net.Oauth2AccessToken;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.AsyncServiceCall;
import com.vellefen.sinaweibo.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 登陆交易的后台线程
 */
public class LoginAsyncTask extends AsyncServiceCall<String, Void, User> {
    private final Context context;

    public LoginAsyncTask(Activity ctx) {
        super(ctx);
        this.context = ctx;
        progressStringId = R.string.loading;
    }

    @Override
    protected User run(String... params) throws IOException, WeiboException, JSONException {
        Oauth2AccessToken oauth2AccessToken = HttpAccessUtil.getInstance().getOauth2AccessToken(context, params[0], params[1]);
        //初始化data缓存
        if (oauth2AccessToken != null) {
            long uid = oauth2AccessToken.getUserId();
            // A uid of zero or below is treated as a failed login and falls through to return
            // null.
            if (uid > 0) {
                // Stored before the profile lookup, so the id is kept even if the lookup returns
                // null or throws.
                Utils.setUserId(context,uid);
                User user = UserModule.getInstance(context).getUserInfoById(uid);
                if (user != null) {
                    user.setEmail(params[0]);
                    user.setPassWord(params[1]);
                    user.setAccessToken(oauth2AccessToken.getToken());
                    // The cache is set before the database write and the group load, so DataCache
                    // already holds the new user if a later step throws.
                    DataCache.getInstance().user = user;
                    SQLiteProviderCommon.providerFactory(context).addAccountEntity(user);
                    initUserGroupInfo(user);
                }
                // The user is returned as it is, so this is also null when the lookup found no
                // profile.
                return user;
            }
        }
        return null;
    }

    /**
     * Requests every group of the user (mode "all") and replaces DataCache.groups with the result,
     * dropping any earlier list.
     */
    private void initUserGroupInfo(User user) {
        //获取所有分组信息
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("uid", String.valueOf(user.getId()));
        paraMap.put("mode", "all");
        DataCache.getInstance().groups = UserModule.getInstance(context).fillGroupsData(paraMap);
    }
}
