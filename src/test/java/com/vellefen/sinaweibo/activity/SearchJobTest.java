package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run from the start as alice. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends PeopleTestBase {

	/** Search statuses and users from More, with the history; favourite a found status. */
	@Test
	public void searchStatusesAndUsers() throws Exception {
		app.click(R.id.tab_more_layout);
		app.click(R.id.more_search_btn);
		WeiboSearchActivity search = app.follow();
		// An empty search is refused before any request.
		app.click(R.id.searchblog);
		assertEquals(search.getString(R.string.content_isnotnull), app.toast());
		assertFalse(screen().contains("Pull down to refresh"));

		app.type(R.id.editSearch, "读书");
		app.click(R.id.searchblog);
		app.waitForText("读书笔记");
		assertTrue(screen().contains("那本书看完了吗"));
		assertFalse(screen().contains("山顶的日落"));
		app.longPress("读书笔记");
		app.chooseItem(0);
		app.waitForToast(R.string.fav_succeed);
		assertTrue(get(ALICE, "/2/favorites.json").contains("读书笔记"));

		app.type(R.id.editSearch, "car");
		app.click(R.id.searchUser);
		app.waitForText("carol");
		assertFalse(screen().contains("dave"));

		// Emptying the box shows the history, newest first.
		app.click(R.id.delete_text);
		app.waitForText("car");
		String history = screen();
		assertTrue(history, history.indexOf("car") < history.indexOf("读书"));

		// Offline a search is refused, but its word joins the history on screen.
		ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.type(R.id.editSearch, "dav");
		app.click(R.id.searchUser);
		ListView historyList = app.view(R.id.search_history_list);
		app.waitFor(() -> historyList.getChildCount() == 3);
		shadowOf(cm).setActiveNetworkInfo(online);

		app.tap("car");
		app.click(R.id.searchUser);
		app.waitForText("carol");
		app.tap("carol");
		app.follow();
		app.waitForText("早上沿河跑了五公里");
	}
}
