/*
 * Parses a page of favourites: BasicInfo reads the cursors, and each element of "favorites"
 * becomes a Favorite in array order.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博收藏列表
 */
public class Favorites extends BasicInfo implements Serializable {
    List<Favorite> mFavoriteList = new ArrayList<Favorite>();
    private static final long serialVersionUID = -4465743758637081419L;

    /**
     * Leaves the list empty and the cursors at 0.
     */
    public Favorites() {
    }

    public Favorites(JSONObject obj) {
        super(obj);
        // Without a non-null "favorites" key the list stays empty.
        if (!obj.isNull("favorites")) {
            JSONArray ja = obj.optJSONArray("favorites");
            for (int j = 0; j < ja.length(); j++) {
                mFavoriteList.add(new Favorite(ja.optJSONObject(j)));
            }
        }
    }

    public List<Favorite> getFavoriteList() {
        return mFavoriteList;
    }

    public void setFavoriteList(List<Favorite> mFavoriteList) {
        this.mFavoriteList = mFavoriteList;
    }

}
