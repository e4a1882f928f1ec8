/*
 * Holds a topic's display name and the key used to query it, both set through the constructor or
 * the setters.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;

/**
 * 话题数据
 */
public class HotTrend implements Serializable {
    private static final long serialVersionUID = 6317514660176712662L;
    private String topicName;
    private String topicQueryKey;

    public HotTrend() {
    }

    /**
     * The name and key are stored as given, and null is allowed for either.
     */
    public HotTrend(String name, String key) {
        topicName = name;
        topicQueryKey = key;
    }

    public void setTopicName(String name) {
        topicName = name;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicQueryKey(String key) {
        topicQueryKey = key;
    }

    public String getTopicQueryKey() {
        return topicQueryKey;
    }

}
