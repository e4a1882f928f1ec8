/*
 * Keeps the users offered when picking someone to mention: the friend list paged by a cursor, the
 * recently mentioned users read from the local database, and server suggestions for a typed name.
 * fetchFriends has to run before loadMoreFriend, because it sets the first list and cursor that
 * loadMoreFriend passes on. Each suggestion request clears one shared WeiboParameters object and
 * refills it from a map. cleanAtUserData and cleanModule drop the held lists so they can be
 * fetched again.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFriendModule {
    public List<User> mUserList;
    private Context mContext;
    /**
     * Cursor of the next friend page; fetchFriends and loadMoreFriend update it only when a
     * nonempty page arrives.
     */
    private long next_cursor = 0;
    private final int SEARCH_FRIENDS_COUNT = 50;
    private WeiboParameters params;
    private Users users;
    public List<User> mRecentUserList;
    /**
     * Only loadMoreFriend sets this false, when the returned cursor is 0 or less; fetchFriends and
     * cleanAtUserData set it back to true.
     */
    public boolean canGetMore = true;
    public List<User> mSearchedAtUser;


    public SearchFriendModule(Context context) {
        params = new WeiboParameters();
        mContext = context;
    }


    /**
     * 对这个用户记录
     */
    public void changeRecentFlag(User u) {
        // The flag is set on the object before it is saved under the current account id.
        u.setRecent_flag(1);
        SQLiteProviderCommon.providerFactory(mContext).changeRecentFlag(u, String.valueOf(Utils.getUserId(mContext)));
    }

    /**
     * 最近@的用户
     */
    public void readRecentLocationList() {
        // Reads the list for the account held in DataCache, while changeRecentFlag saves under the
        // id from Utils.
        mRecentUserList = SQLiteProviderCommon.providerFactory(mContext).getRecentMentionUserList(String.valueOf(DataCache.getInstance().user.getId()), "1");
    }

    public void fetchFriends() {
        canGetMore = true;
        users = UserModule.getInstance(mContext).getFriendsById(Utils.getUserId(mContext));
        // On a null or empty result the previous list and cursor stay as they were.
        if (users != null && users.isUserListNotEmpty()) {
            mUserList = users.getUserList();
            next_cursor = users.getNext_cursor();
        }
    }

    public void loadMoreFriend() {
        // The current list goes along with the cursor, and the returned list replaces mUserList.
        users = UserModule.getInstance(mContext).loadMoreFriendsById(Utils.getUserId(mContext), next_cursor, mUserList);
        if (users != null && users.isUserListNotEmpty()) {
            mUserList = users.getUserList();
            next_cursor = users.getNext_cursor();
            // For example, a cursor of 0 after the last page leaves canGetMore false, so callers
            // can stop asking for more.
            canGetMore = next_cursor > 0;
        }
    }


    /**
     * 搜索可能@的人
     */
    public Users searchMention(String name) {
        HashMap<String, String> paraMap;
        paraMap = new HashMap<String, String>();
        paraMap.put("q", name);
        paraMap.put("count", String.valueOf(SEARCH_FRIENDS_COUNT));
        paraMap.put("type", "0");
        Users users = getSuggestAtUsers(paraMap);
        // A null response leaves mSearchedAtUser null as well.
        mSearchedAtUser = users != null ? users.getUserList() : null;
        return users;
    }


    /**
     * 搜索可能@的用户
     */
    public Users getSuggestAtUsers(HashMap<String, String> parasMap) {
        // With a null or empty map, the parameters of the previous request are sent again.
        if (parasMap != null && !parasMap.isEmpty()) {
            handleParams(parasMap);
        }
        return Weibo.getSearchAtUsers(mContext, params,
                "https://api.weibo.com/2/search/suggestions/at_users.json");
    }

    private void handleParams(Map<String, String> paraMap) {
        // Clearing first keeps keys from an earlier search out of this request.
        params.clear();
        for (String key : paraMap.keySet()) {
            params.add(key, paraMap.get(key));
        }
    }

    /**
     * 清除和@有关的数据
     */
    public void cleanAtUserData() {
        mUserList = null;
        users = null;
        // mRecentUserList and mSearchedAtUser are kept here, unlike in cleanModule.
        canGetMore = true;
    }


    public void cleanModule() {
        mUserList = null;
        users = null;
        if (mUserList != null) {
            mUserList.clear();
            mUserList = null;
        }
        if (mRecentUserList != null) {
            mRecentUserList.clear();
            mRecentUserList = null;
        }
        if (mSearchedAtUser != null) {
            mSearchedAtUser.clear();
            mSearchedAtUser = null;
        }
    }

}
