/*
 * Refreshes the signed-in user's profile. run fetches the user by the id already in DataCache and
 * copies the result into the cached User object. It then saves that object to the database and
 * reloads its groups into DataCache. It returns the cached user, which stays unchanged when the
 * lookup returns null; params are never read.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;
import android.content.Context;

import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.AsyncServiceCall;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 获取用户信息.
 */
public class UserInfoAsyncTask extends AsyncServiceCall<String, Void, User>{

    private final Context context;

    public UserInfoAsyncTask(Activity ctx) {
        super(ctx);
        this.context = ctx;
    }

    @Override
    protected User run(String... params) throws IOException, WeiboException, JSONException {
        // DataCache.user must be set before the task runs.
        User user = UserModule.getInstance(context).getUserInfoById(DataCache.getInstance().user.getId());
        if (user != null) {
            // The cached object is updated through setUser rather than replaced, so the save and
            // the group load below use that same instance.
            DataCache.getInstance().user.setUser(user);
            SQLiteProviderCommon.providerFactory(context).addAccountEntity(DataCache.getInstance().user);
            initUserGroupInfo(DataCache.getInstance().user);
        }
        return DataCache.getInstance().user;
    }

    /**
     * Replaces DataCache.groups with every group of the user (mode "all").
     */
    private void initUserGroupInfo(User user) {
        //获取所有分组信息
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("uid", String.valueOf(user.getId()));
        paraMap.put("mode", "all");
        DataCache.getInstance().groups = UserModule.getInstance(context).fillGroupsData(paraMap);
    }
}
