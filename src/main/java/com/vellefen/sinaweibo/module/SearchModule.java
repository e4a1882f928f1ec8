/*
 * Runs a status search and a user search, each with its own page counter, and keeps the gathered
 * results. A call with loadMore false starts again at page 1 and replaces the held result. A call
 * with loadMore true asks for the next page, appends it to the held list and records how many
 * items arrived. Status results also get their short links extracted and expanded through
 * UtilsForActivity. Both searches share one parameter object and the page size field, and
 * cleanSearchModule resets pagers, counters and results.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchModule {
    public Statuses mStatuses;
    public Users mUsers;
    private WeiboParameters params = new WeiboParameters();
    /**
     * Page size, set to 25 by each fresh search; it is 0 until the first fresh search runs.
     */
    private int mCount;
    private Context mContext;
    /**
     * Stays -1 until a load-more happens; after that it is the number of statuses added, or 0 when
     * the page was null or empty.
     */
    public int loadMoreStatusNum = -1;
    public int loadMoreUsersNum = -1;
    private int statusPager = 1;
    private int userPager = 1;

    public SearchModule(Context context) {
        mContext = context;
    }

    public Statuses searchStatuses(String q) {
        return this.searchStatuses(q, false);
    }

    public Statuses searchStatuses(String q, boolean loadMore) {
        HashMap<String, String> paraMap;
        paraMap = new HashMap<String, String>();
        // The pager is raised before the request, so the first load-more after a fresh search asks
        // for page 2.
        if (loadMore)
            statusPager++;
        else {
            mCount = 25;
            statusPager = 1;
        }
        paraMap.put("q", q);
        paraMap.put("count", String.valueOf(mCount));
        paraMap.put("page", String.valueOf(statusPager));
        Statuses statuses = getSearchedStatuses(paraMap);
        // Appending needs a nonempty held list; otherwise even a load-more result replaces
        // mStatuses, as a fresh search does.
        if (loadMore && mStatuses != null
                && mStatuses.isStatusListNotEmpty()) {
            if (statuses != null && statuses.isStatusListNotEmpty()) {
                UtilsForActivity.extractStatusHttpLink(statuses);
                UtilsForActivity.getLongLinks(mContext, statuses.shortLinkList);
                List<Status> moreStatusList = statuses.getStatusList();
                // For example, a second page of 25 statuses sets this to 25 and grows the held
                // list from 25 to 50.
                loadMoreStatusNum = moreStatusList.size();
                mStatuses.getStatusList().addAll(moreStatusList);
            } else {
                // The pager stays raised, so the next load-more asks for the page after this empty
                // one.
                loadMoreStatusNum = 0;
            }
        } else {
            mStatuses = statuses;
            if(mStatuses!=null&&mStatuses.isStatusListNotEmpty()){
                UtilsForActivity.extractStatusHttpLink(mStatuses);
                UtilsForActivity.getLongLinks(mContext, mStatuses.shortLinkList);
            }
        }
        return mStatuses;
    }

    public Users searchUsers(String q) {
        return this.searchUsers(q, false);
    }

    public Users searchUsers(String q, boolean loadMore) {
        HashMap<String, String> paraMap;
        paraMap = new HashMap<String, String>();
        if (loadMore)
            userPager++;
        else {
            mCount = 25;
            userPager = 1;
        }
        paraMap.put("q", q);
        paraMap.put("count", String.valueOf(mCount));
        paraMap.put("page", String.valueOf(userPager));
        Users users = getSearchedUsers(paraMap);
        // The else below pairs with this outer condition, so a fresh search or an empty held list
        // replaces mUsers.
        if (loadMore && mUsers != null && mUsers.isUserListNotEmpty())
            if (users != null && users.isUserListNotEmpty()) {
                List<User> moreUserList = users.getUserList();
                loadMoreUsersNum = moreUserList.size();
                this.mUsers.getUserList().addAll(moreUserList);
            } else {
                loadMoreUsersNum = 0;
            }
        else {
            mUsers = users;
        }
        return mUsers;
    }

    private Statuses getSearchedStatuses(HashMap<String, String> paraMap) {
        // An empty map leaves the previous parameters in place.
        if (!paraMap.isEmpty()) {
            handleParams(paraMap);
        }
        return Weibo.getStatuses(mContext, params,
                "https://api.weibo.com/2/search/statuses.json");
    }

    private Users getSearchedUsers(HashMap<String, String> paraMap) {
        if (!paraMap.isEmpty()) {
            handleParams(paraMap);
        }
        return Weibo.getUsers(mContext, params,
                "https://api.weibo.com/2/search/users.json");
    }

    private void handleParams(Map<String, String> paraMap) {
        // Both searches share this object, so each request clears it before refilling.
        params.clear();
        for (String key : paraMap.keySet()) {
            params.add(key, paraMap.get(key));
        }
    }

    public void cleanSearchModule() {
        // mCount keeps its last value, but every fresh search sets it to 25 again.
        loadMoreStatusNum = -1;
        loadMoreUsersNum = -1;
        statusPager = 1;
        userPager = 1;
        mStatuses = null;
        mUsers = null;
    }

}
