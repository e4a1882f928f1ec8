/*
 * Runs a status search, a user search or a favorite action in the background and passes the
 * outcome to BaseActivity.refresh. run reads "searchType" and "content" from the map and stores
 * the result in a field chosen by the type. It switches the type to 40 when there is no
 * connection. onPostRun then calls the refresh overload that fits the final type, with the fields
 * type, statuses, users and isStore carrying results across.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.SearchModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 获取搜索到的用户微博
 */
public class WeiboAndUserSearchAsyncTask extends GetAsyncServiceCall<HashMap<String, String>, Void, Void> {

    /**
     * Set in run from the map, not from the constructor argument, and it may be changed to 40
     * before onPostRun reads it.
     */
    private int type;
    private Statuses statuses;
    private Users users;
    /**
     * Holds the favorite outcome for type 104 and is read only in that case.
     */
    private boolean isStore;

    /**
     * Used only for type 104; every other type uses content instead.
     */
    private long id;
    private String content;
    private BaseActivity baseActivity;
    private SearchModule mSearchModule;

    public WeiboAndUserSearchAsyncTask(Activity ctx, CustomListView mLv, int type, SearchModule searchModule) {
        super(ctx, mLv, type);
        baseActivity = (BaseActivity) ctx;
        this.mSearchModule = searchModule;
    }

    @Override
    protected Void run(HashMap<String, String>... params)
            throws IOException, WeiboException, JSONException {

        HashMap<String, String> map = params[0];
        // "searchType" must be present and numeric, or parseInt throws NumberFormatException.
        type = Integer.parseInt(map.get("searchType"));
        // 收藏时 content 为微博 id
        if (type == 104) {
            // For type 104, content must parse as a long status id.
            id = Long.parseLong(map.get("content"));
        } else {
            content = map.get("content");
        }
        // 无网络时 type 置为 40
        switch (type) {
            // 1010 and 1011 both call searchStatuses, and only 1011 passes the extra true
            // argument; 1008 and 1009 pair the same way with searchUsers.
            case 1010:
                if (Utils.hasInternet(baseActivity)) {
                    statuses = mSearchModule.searchStatuses(content);
                } else {
                    type = 40;
                }
                break;
            case 1011:
                if (Utils.hasInternet(baseActivity)) {
                    statuses = mSearchModule.searchStatuses(content, true);
                } else {
                    type = 40;
                }
                break;
            case 1008:
                if (Utils.hasInternet(
                        baseActivity)) {
                    users = mSearchModule.searchUsers(content);
                } else {
                    type = 40;
                }
                break;
            case 1009:
                if (Utils.hasInternet(
                        baseActivity)) {
                    users = mSearchModule.searchUsers(content, true);
                } else {
                    type = 40;
                }
                break;
            case 104:
                if (Utils.hasInternet(baseActivity)) {
                    // isStore simply mirrors the Boolean returned by createFavoriteById.
                    boolean favorite = FavoritesModule.getInstance(baseActivity).createFavoriteById(id);
                    if (favorite) {
                        isStore = true;
                    } else {
                        isStore = false;
                    }
                } else {
                    type = 40;
                }
                break;
        }
        return null;
    }

    @Override
    protected void onPostRun(Void result) {
        super.onPostRun(result);
        // Types outside these cases, such as 999, make run do nothing and onPostRun skip refresh
        // entirely.
        switch (type) {
            case 1010:
                baseActivity.refresh(type, statuses);
                break;
            case 1008:
                baseActivity.refresh(type, users);
                break;
            case 1011:
                baseActivity.refresh(type, statuses);
                break;
            case 1009:
                baseActivity.refresh(type, users);
                break;
            case 104:
                baseActivity.refresh(type, isStore);
                break;

            // For example, type 1008 without a connection becomes 40 in run, so refresh(40) is
            // called with no data.
            case 40:
                baseActivity.refresh(type);
                break;
        }
    }

}
