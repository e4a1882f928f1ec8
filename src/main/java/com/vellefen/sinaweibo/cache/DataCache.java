/*
 * Holds app-wide state in one eagerly created instance reached through getInstance: the logged-in
 * user, groups, theme, image and video maps, open activities, display and network flags, and a
 * shared thread pool. Fields are public and read or written directly by callers. clear resets the
 * session data but leaves the display flags and the executor as they are.
 */
package com.vellefen.sinaweibo.cache;

import android.app.Activity;
import android.graphics.Bitmap;

import com.vellefen.sinaweibo.domain.Groups;
import com.vellefen.sinaweibo.domain.ThemeEntity;
import com.vellefen.sinaweibo.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataCache {

    private DataCache() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // The pool size scales with the device, for example 4 cores give a fixed pool of 16
        // threads. It is created once, with the singleton, and nothing here shuts it down.
        execs = Executors.newFixedThreadPool(cpuCount * 4);
    }

    /**
     * Built when the class loads, so getInstance never returns null and never races to create a
     * second instance.
     */
    private static final DataCache DATE_CACHE = new DataCache();

    public boolean exitFlag = false;
    public HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
    public List<Activity> listAllActivity = new ArrayList<Activity>();

    public User user = null;
    public Groups groups = null;
    public boolean userMsgsFlags[] = { true, true, true, true };
    public ThemeEntity themeEntity = null;
    public boolean timeline_picshow = true;
    public boolean detail_picshow = true;
    public ExecutorService execs;
    public boolean isNetCheckout = true;
    public boolean isShowFollerwosNumFlag = false;

    public HashMap<String, String> videoMap = new HashMap<String, String>();

    public static DataCache getInstance() {
        return DATE_CACHE;
    }

    /**
     * 清空缓存数据
     */
    public void clear() {
        // After clear, userMsgsFlags is null, not the four-true default, until some caller assigns
        // a new array.
        userMsgsFlags = null;
        user = null;
        themeEntity = null;
        this.imageCache.clear();
        this.listAllActivity.clear();
        videoMap.clear();
        this.exitFlag = false;
        groups = null;
    }

}
