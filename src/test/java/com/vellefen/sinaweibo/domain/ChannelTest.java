package com.vellefen.sinaweibo.domain;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Test
	public void channelKeepsAtMostTwentyUids() throws Exception {
		StringBuilder uids = new StringBuilder("1");
		for (int i = 2; i <= 25; i++) {
			uids.append(',').append(i);
		}
		Channel channel = new Channel(new JSONObject().put("uids", uids.toString()).put("name", "news"));
		assertEquals("1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20", channel.getUids());
		assertEquals("2,3", new Channel(new JSONObject().put("uids", "2,3")).getUids());
		assertEquals("news", channel.getName());
	}
}
