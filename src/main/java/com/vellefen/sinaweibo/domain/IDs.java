/*
 * Reads a page of status ids: BasicInfo supplies the cursors, and the "statuses" array is copied
 * into a long array.
 */
package com.vellefen.sinaweibo.domain;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量微博ID的实体
 */
public class IDs extends BasicInfo {
    private static final long serialVersionUID = -1405612218895876960L;
    private long[] mIdList;

    public IDs(JSONObject json) {
        super(json);
        // When "statuses" is missing or null, mIdList stays null, so getmIdList can return null.
        if (!json.isNull("statuses")) {
            JSONArray statuses = json.optJSONArray("statuses");
            int length = statuses.length();
            mIdList = new long[length];
            for (int i = 0; i < length; i++) {
                // optLong gives 0 for an element that is not a number.
                mIdList[i] = statuses.optLong(i);
            }
        }
    }

    public long[] getmIdList() {
        return mIdList;
    }

}
