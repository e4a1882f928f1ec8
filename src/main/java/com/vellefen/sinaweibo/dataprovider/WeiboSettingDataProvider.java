package com.vellefen.sinaweibo.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 提供各种设置选项的类
 */
public class WeiboSettingDataProvider {

    /**
     * Shared by every reader and cached for the process; the file it points at is reopened
     * whenever the stored user id changes.
     */
    private static SharedPreferences sharedPreferences = null;
    private static String readUid = null;
    /**
     * Cached apart from the reader; both check the stored user id on each use and reopen
     * when it changes, so they stay on one file.
     */
    private static SharedPreferences.Editor editor = null;
    private static String editUid = null;

    /**
     * 获取读取任意值的SharedPreferences
     *
     * @return 读取任意值的SharedPreferences
     */
    private static SharedPreferences getReadSharedPreferencesObject(Context context) {
        // The file is named after the stored user id. Id 12345 opens file "12345"; with no id
        // stored, the default 0 opens file "0".
        String uid = String.valueOf(DataProvider.getSharedPreferences(context, "userid", 0L));
        if (sharedPreferences == null || !uid.equals(readUid)) {
            sharedPreferences = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
            readUid = uid;
        }
        return sharedPreferences;
    }

    /**
     * 读取sharedPreferences中的boolean数据
     *
     * @param key      键
     * @param defValue 默认值
     * @return 结果值
     */
    public static Boolean getSharedPreferences(Context context, String key, Boolean defValue) {
        return getReadSharedPreferencesObject(context).getBoolean(key, defValue);
    }

    /**
     * 读取sharedPreferences中的String数据
     *
     * @param key      键
     * @param defValue 默认值
     * @return 结果值
     */
    public static String getSharedPreferences(Context context, String key, String defValue) {
        return getReadSharedPreferencesObject(context).getString(key, defValue);
    }

    /**
     * 读取sharedPreferences中的int数据
     *
     * @param key      键
     * @param defValue 默认值
     * @return 结果值
     */
    public static int getSharedPreferences(Context context, String key, int defValue) {
        return getReadSharedPreferencesObject(context).getInt(key, defValue);
    }

    /**
     * 读取sharedPreferences中的long数据
     *
     * @param key      键
     * @param defValue 默认值
     * @return 结果值
     */
    public static long getSharedPreferences(Context context, String key, long defValue) {
        return getReadSharedPreferencesObject(context).getLong(key, defValue);
    }

    /**
     * 获取读取任意值的SharedPreferences的Editor对象，有此对象可以直接为任意SharedPreferences
     * 所有值赋值，保存在以当前用户ID命名的SharedPreferences中
     *
     * @return 读取任意值的SharedPreferences的Editor对象。
     */
    private static SharedPreferences.Editor getEditorObject(Context context) {
        String uid = String.valueOf(DataProvider.getSharedPreferences(context, "userid", 0L));
        if (editor == null || !uid.equals(editUid)) {
            editor = context.getSharedPreferences(uid, Context.MODE_PRIVATE).edit();
            editUid = uid;
        }
        return editor;
    }

    /**
     * 向sharedPreferences中存入boolean数据
     *
     * @param key     键
     * @param setting 设定值
     */
    public static void setEditor(Context context, String key, Boolean setting) {
        // commit writes to disk on the calling thread, so each setter saves its one key at once;
        // the returned success flag is ignored.
        getEditorObject(context).putBoolean(key, setting).commit();
    }

    /**
     * 向sharedPreferences中存入String数据
     *
     * @param key     键
     * @param setting 设定值
     */
    public static void setEditor(Context context, String key, String setting) {
        getEditorObject(context).putString(key, setting).commit();
    }

    /**
     * 向sharedPreferences中存入int数据
     *
     * @param key     键
     * @param setting 设定值
     */
    public static void setEditor(Context context, String key, int setting) {
        getEditorObject(context).putInt(key, setting).commit();
    }

    /**
     * 向sharedPreferences中存入long数据
     *
     * @param key     键
     * @param setting 设定值
     */
    public static void setEditor(Context context, String key, long setting) {
        getEditorObject(context).putLong(key, setting).commit();
    }


}
