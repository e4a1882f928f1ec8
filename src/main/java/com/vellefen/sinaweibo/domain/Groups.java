/*
 * Parses a page of groups, turning each element of the "lists" array into a Group after BasicInfo
 * reads the cursors.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分组微群
 */
public class Groups extends BasicInfo implements Serializable{
    private static final long serialVersionUID = 6987659499411611005L;
    List<Group> mGroupList;

    public Groups(JSONObject obj) {
        super(obj);
        // The list is created before the key check, so getGroups never returns null, even when
        // "lists" is absent.
        mGroupList = new ArrayList<Group>();
        if (!obj.isNull("lists")) {
            JSONArray groups = obj.optJSONArray("lists");
            for (int i = 0; i < groups.length(); i++)
                mGroupList.add(new Group(groups.optJSONObject(i)));
        }
    }

    public List<Group> getGroups() {
        return mGroupList;
    }

    public boolean isGroupsNotEmpty() {
        return mGroupList.size() > 0;
    }
}
