/*
 * Loads profile-page data in the background for a ProfilePageFragment and hands the result to it.
 * run chooses the MaterialModule call from the load type fixed at construction. FILL reads local
 * data and goes to the network only when local data is null and a connection exists. REFRESH
 * reloads and also fetches the user by the map's "uid", while LOAD_MORE loads more. Only REFRESH
 * can yield a non-null User; onPostRun passes it on while the fragment is attached, and onPostFail
 * clears the fragment's loading flag.
 */
package com.vellefen.sinaweibo.asynctask;

import android.support.v4.app.FragmentActivity;

import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.fragment.ProfilePageFragment;
import com.vellefen.sinaweibo.module.MaterialModule;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class ProfileAsyncTask extends GetAsyncServiceCall<HashMap<String, String>, Void, User> {

    private ProfilePageFragment mFragment;
    private FragmentActivity mActivity;

    private Constant.LoadType mLoadType;

    public ProfileAsyncTask(BaseFragment fragment, CustomListView mCustomListView, int type, Constant.LoadType mLoadType) {
        super(fragment, mCustomListView, type);
        // The fragment must be a ProfilePageFragment, or the cast throws ClassCastException.
        this.mFragment = (ProfilePageFragment) fragment;
        this.mLoadType = mLoadType;
        // The activity is captured at construction, and run uses this reference for its module
        // lookups.
        this.mActivity = fragment.getActivity();
    }


    @Override
    protected User run(HashMap<String, String>... params) throws IOException, WeiboException, JSONException {
        UserModule userModule = UserModule.getInstance(mActivity);
        MaterialModule module = MaterialModule.getInstance(mActivity);
        HashMap<String, String> paraMap = params[0];
        User user = null;
        switch (mLoadType) {
            case FILL:
                if (module.fillDataFromLocal() == null) {
                    if (Utils.hasInternet(mActivity)) {
                        module.fillDataFromNet(paraMap);
                    }
                }
                break;
            case REFRESH:
                module.refreshData(paraMap);
                // REFRESH needs a numeric "uid" entry; Long.parseLong throws NumberFormatException
                // otherwise.
                long uid = Long.parseLong(paraMap.get("uid"));
                // Lookup failures are printed and swallowed, so the refreshed data still reaches
                // onPostRun, with a null user.
                try {
                    user = userModule.getUserInfoById(uid);
                } catch (WeiboException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LOAD_MORE:
                module.loadMore(paraMap);
                break;
        }
        return user;
    }

    @Override
    protected void onPostRun(User result) {
        super.onPostRun(result);
        // isAdded guards against calling refresh on a fragment that was detached while the task
        // ran.
        if (mFragment.isAdded()) {
            mFragment.refresh(result);
        }
    }

    @Override
    protected void onPostFail(Throwable result) {
        super.onPostFail(result);
        // Resets the fragment's loading flag so it does not stay set after a failed load.
        mFragment.mLoading = false;
    }

}
