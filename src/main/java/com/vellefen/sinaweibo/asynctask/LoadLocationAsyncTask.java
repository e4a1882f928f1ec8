/*
 * Runs a location-list request in the background and then asks the hosting activity to redraw. run
 * reads the request kind from the "type" entry of the parameter map and removes that entry. It
 * then dispatches to one LocationModule call, and onPostRun passes the resulting type field to
 * BaseActivity.refresh. The type field is the only state carried from run to onPostRun.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.module.LocationModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 后台获取定位列表.
 */
public class LoadLocationAsyncTask extends
        GetAsyncServiceCall<HashMap<String, String>, Void, Void> {
    /**
     * Starts at -1 and is overwritten in run; refresh reads this value, so it holds either the
     * requested kind or the no-network value.
     */
    private int type = -1;
    private BaseActivity baseActivity;
    private LocationModule module;

    public LoadLocationAsyncTask(Activity ctx,
                                 CustomListView mCustomListView,
                                 int type,LocationModule module) {
        super(ctx,mCustomListView,type);
        // The cast requires the caller to pass a BaseActivity, otherwise construction throws
        // ClassCastException.
        baseActivity= (BaseActivity) ctx;
        this.module=module;
    }

    @Override
    protected Void run(HashMap<String, String>... params)
            throws IOException, WeiboException, JSONException {
        HashMap<String, String> map = params[0];
        // Integer.valueOf throws NumberFormatException if the entry is missing or not numeric.
        type = Integer.valueOf(map.get("type"));
        // Removing the key before the module call keeps "type" out of the map the module receives.
        map.remove("type");
        if (Utils
                .hasInternet(baseActivity)) {
            // Kinds other than 0, 2, 3 and 5 make no module call but still reach refresh
            // unchanged; for example, kind 1 gives refresh(1) with nothing loaded.
            switch (type) {
                case 0:
                    module.firstGetLocation(map);
                    break;
                case 2:
                    module.getMoreLocation(map);
                    break;
                case 3:
                    module.searchLocation(map);
                    break;
                case 5:
                    module.searchMoreLocation(map);
                    break;
            }
        } else {
            // 无网络
            type = 4;
        }
        return null;
    }

    @Override
    protected void onPostRun(Void result) {
        super.onPostRun(result);
        baseActivity.refresh(type);
    }
}
