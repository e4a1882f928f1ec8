/*
 * Loads one of three user lists in the background and then refreshes the activity. run reads the
 * list kind from the map's "type" entry. Kind 0 reads the recent list, kind 1 fetches or pages
 * friends depending on the constructor's type, and kind 2 searches by the "searchkey" entry.
 * onPostRun calls BaseActivity.refresh with the constructor's type, not the map's.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.module.SearchFriendModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 获取搜索到的用户列表.
 */
public class NewBlogSearchAsyncTask extends GetAsyncServiceCall<HashMap<String, String>, Void, Void> {
    /**
     * Comes from the constructor; for kind 1 it chooses between a first fetch (3) and loading more
     * (2), and it is the value given to refresh.
     */
    private int mType;
    private BaseActivity baseActivity;
    private SearchFriendModule mSearchUserModule;
    public NewBlogSearchAsyncTask(Activity context, CustomListView customListView, int type, SearchFriendModule sSearchUserModule) {
        super(context, customListView, type);
        baseActivity = (BaseActivity) context;
        mType = type;
        this.mSearchUserModule = sSearchUserModule;
    }

    @Override
    protected Void run(HashMap<String, String>... params) throws IOException, WeiboException, JSONException {
        HashMap<String, String> paraMap = params[0];
        // A missing "type" entry leaves kind 0, so the recent list is read by default.
        int type = 0;
        // The key is read only for kind 2; other kinds keep this empty default.
        String searchkey = "";
        String typeStr = paraMap.get("type");
        if (typeStr != null)
            type = Integer.parseInt(typeStr);
        if (type == 2)
            searchkey = paraMap.get("searchkey");
        switch (type) {
            //读取最近联系人
            case 0:
                mSearchUserModule.readRecentLocationList();
                break;
            //获取当前用户的好友
            case 1:
                // Any mType other than 3 or 2 makes kind 1 do nothing.
                if (mType == 3) {
                    mSearchUserModule.fetchFriends();
                } else if (mType == 2) {
                    mSearchUserModule.loadMoreFriend();
                }
                break;
            //按关键字搜索
            case 2:
                mSearchUserModule.searchMention(searchkey);
                break;
        }
        return null;
    }

    @Override
    protected void onPostRun(Void result) {
        super.onPostRun(result);
        // For example, map type 2 with constructor type 3 still calls refresh(3).
        baseActivity.refresh(mType);
    }
}
