package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.DAVE;
import static com.vellefen.sinaweibo.AppDriver.enc;
import static com.vellefen.sinaweibo.AppDriver.get;
import static com.vellefen.sinaweibo.AppDriver.post;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run from the start as alice: a topic timeline. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobTest extends PeopleTestBase {

	/** The #咖啡# timeline from a link in the home timeline, refreshed after a new post. */
	@Test
	public void topicTimelineFromLink() throws Exception {
		app.waitForText("在咖啡馆等");
		tapLink("#咖啡#");
		WeiboTopicActivity topic = app.follow();
		app.waitForText("马上到");
		assertTrue(screen().contains("alice") && !screen().contains("读书笔记"));

		post(DAVE, "/2/statuses/update.json", "status=" + enc("手冲咖啡练习 #咖啡#"));
		assertTrue(get(ALICE, "/2/search/topics.json?q=" + enc("咖啡")).contains("手冲咖啡练习"));
		app.pullDown(app.view(R.id.topic_list));
		app.waitForText("手冲咖啡练习");
		assertFalse(screen().contains("山顶的日落"));
	}
}
