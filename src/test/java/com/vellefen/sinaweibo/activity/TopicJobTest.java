package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 26 (issue 7), run from the start as alice: a topic timeline. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobTest extends PeopleTestBase {

	/** Job 26: the #咖啡# timeline from a link in the home timeline, refreshed after a new post. */
	@Test
	public void topicTimelineFromLink() throws Exception {
		waitForText("在咖啡馆等");
		tapLink("#咖啡#");
		WeiboTopicActivity topic = open();
		waitForText("马上到");
		assertTrue(screen().contains("alice") && !screen().contains("读书笔记"));

		server("2.00dave00000token", "/2/statuses/update.json", "status=" + URLEncoder.encode("手冲咖啡练习 #咖啡#", "UTF-8"));
		assertTrue(server(ALICE, "/2/search/topics.json?q=" + URLEncoder.encode("咖啡", "UTF-8")).contains("手冲咖啡练习"));
		pullToRefresh();
		waitForText("手冲咖啡练习");
		assertFalse(screen().contains("山顶的日落"));
	}
}
