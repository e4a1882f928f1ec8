/*
 * Holds the paging fields shared by the list entities, and each subclass's JSON constructor calls
 * the JSONObject constructor here before filling its own list. hasPrevious and hasNext treat any
 * cursor above zero as another page, so a zero cursor means the end of the list.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有列表的基类。定义一些通用的方法和参数
 */
abstract public class BasicInfo implements Serializable {

    public long previous_cursor;                                      //当前页ID
    public long next_cursor;                                          //下页ID
    public int total_number;
    /**
     * 保存短链接的列表
     */
    public List<String> shortLinkList = new ArrayList<String>();

    public BasicInfo() {

    }

    /**
     * Reads nothing from the array, so the cursors and total stay 0 and hasPrevious and hasNext
     * both return false.
     */
    public BasicInfo(JSONArray array) {

    }

    public BasicInfo(JSONObject obj) {
        // optLong and optInt give 0 for a missing or non-numeric key, so an absent cursor reads as
        // no further page.
        previous_cursor = obj.optLong("previous_cursor");
        next_cursor = obj.optLong("next_cursor");
        total_number = obj.optInt("total_number");
    }

    private static final long serialVersionUID = -4244525668307197224L;

    public long getPrevious_cursor() {
        return previous_cursor;
    }

    public long getNext_cursor() {
        return next_cursor;
    }

    public void setNext_cursor(long next_cursor) {
        this.next_cursor = next_cursor;

    }

    public void setTotal_number(int total_number) {
        this.total_number = total_number;
    }

    public int getTotal_number() {
        return total_number;
    }

    public boolean hasPrevious() {
        return 0 < previous_cursor;
    }

    public boolean hasNext() {
        return 0 < next_cursor;
    }

}
