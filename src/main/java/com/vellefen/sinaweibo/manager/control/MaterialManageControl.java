/*
 * Loads profile data for a tab activity on a background task, choosing the work by load type.
 * Callers must use the overload that takes a LoadType; the interface's executeMethod and refresh
 * do nothing. The task returns a user only for REFRESH and REFRESH_USERINFO, and that user, or
 * null, goes to the activity's refresh.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseTabActivity;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.MaterialModule;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;

public class MaterialManageControl implements IManageControl {
    private BaseTabActivity mContext;
    /**
     * Set by executeMethod just before the task starts, then read by that task in the background.
     */
    private Constant.LoadType mLoadType;

    public MaterialManageControl(BaseTabActivity context) {
        mContext = context;
    }

    @Override
    public void executeMethod(Object... args) {

    }

    public void executeMethod(Constant.LoadType type, Object... args) {
        mLoadType = type;
        new LoadMaterialData().execute(args);
    }

    @Override
    public void refresh(Object... method) {

    }

    private class LoadMaterialData extends AsyncTask<Object, Void, User> {
        @Override
        protected User doInBackground(Object... params) {
            UserModule userModule = UserModule.getInstance(mContext);
            MaterialModule materialModule = MaterialModule.getInstance(mContext);
            // params[0] must be a HashMap; REFRESH also needs "uid" to parse as a long, or
            // NumberFormatException is thrown.
            HashMap<String, String> paramsMap = (HashMap<String, String>) params[0];
            User user = null;

            switch (mLoadType) {
                case FILL:
                    // The network is used only when there is no local data and internet is
                    // available; after a network fill, the "follower" unread count is reset.
                    if (materialModule.fillDataFromLocal() == null) {
                        if (Utils.hasInternet(mContext)) {
                            materialModule.fillDataFromNet(paramsMap);
                            StatusesModule.getInstance(mContext).resetUnreadCount("follower");
                        }
                    }
                    break;
                case REFRESH:
                    materialModule.refreshData(paramsMap);

                    // After the refresh, the user is fetched again by the given uid, so the
                    // activity receives the updated profile.
                    long id = Long.parseLong(paramsMap.get("uid"));
                    try {
                        user = userModule.getUserInfoById(id);
                    } catch (WeiboException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_MORE:
                    materialModule.loadMore(paramsMap);
                    break;
                case REFRESH_USERINFO:
                    // Reads the cached signed-in user, which must be set before this load type is
                    // used.
                    long userId = DataCache.getInstance().user.getId();
                    try {
                        user = userModule.getUserInfoById(userId);
                    } catch (WeiboException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Stays null for FILL and LOAD_MORE, and when a fetch throws.
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            mContext.refresh(user);
        }
    }
}
