package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 19 (issue 7), run from the start as alice. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends PeopleTestBase {

	/** Job 19: search statuses and users from More, with the history; favourite a found status. */
	@Test
	public void searchStatusesAndUsers() throws Exception {
		app.click(R.id.tab_more_layout);
		app.click(R.id.more_search_btn);
		WeiboSearchActivity search = open();
		// An empty search is refused before any request.
		app.click(R.id.searchblog);
		assertEquals(search.getString(R.string.content_isnotnull), ShadowToast.getTextOfLatestToast().toString());
		assertFalse(screen().contains("Pull down to refresh"));

		type(R.id.editSearch, "读书");
		app.click(R.id.searchblog);
		waitForText("读书笔记");
		assertTrue(screen().contains("那本书看完了吗"));
		assertFalse(screen().contains("山顶的日落"));
		longPress("读书笔记");
		chooseItem(0);
		waitForToast(R.string.fav_succeed);
		assertTrue(server(ALICE, "/2/favorites.json").contains("读书笔记"));

		type(R.id.editSearch, "car");
		app.click(R.id.searchUser);
		waitForText("carol");
		assertFalse(screen().contains("dave"));

		// Emptying the box shows the history, newest first.
		app.click(R.id.delete_text);
		waitForText("car");
		String history = screen();
		assertTrue(history, history.indexOf("car") < history.indexOf("读书"));

		tap("car");
		app.click(R.id.searchUser);
		waitForText("carol");
		tap("carol");
		open();
		waitForText("早上沿河跑了五公里");
	}
}
