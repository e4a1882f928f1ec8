/*
 * Holds one place from JSON: its title, name, address and coordinates. The getters choose between
 * name and title and treat empty address markers as blank.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 地点的数据实体
 */
public class Location implements Serializable {

    private static final long serialVersionUID = -8797275074045763279L;
    private String title, address;
    private double latitude, longitude;
    private String name;

    public Location(JSONObject json) {
        title = json.optString("title");
        address = json.optString("address");
        name = json.optString("name");
        // optDouble gives NaN for a missing or non-numeric "lat" or "lon", so callers should check
        // before using the coordinates.
        latitude = json.optDouble("lat");
        longitude = json.optDouble("lon");

    }

    public String getTitle() {
        // The name wins unless it is empty. Example: name "" and title "Park" returns "Park".
        return name.equals("")?title:name;
    }

    public String getAddress() {
        // The literal text "null" in any case, or "[]", is treated as no address and returned as
        // an empty string.
        if("null".equalsIgnoreCase(address) || "[]".equals(address)) {
            return "";
        }
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName(){
        return name;
    }

    @Override
    public String toString() {
        return "Location[title = " + title
                + ", address = " + address
                + ", name = " + name
                +", latitude = "+latitude
                +", longitude = "+longitude+"]";
    }
}
