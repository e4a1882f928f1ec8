/*
 * Tests the home timeline in one scenario. Bob first posts 22 statuses straight to the server,
 * then alice logs in and the test walks the first page, the More footer, a pull-down refresh with
 * its toast, the picture filter and two groups from the title popup. The private helpers read the
 * list through the adapter wrapped inside its header adapter, so the counts and texts cover status
 * rows only. Each call to popup() opens the popup again, so every filter click and group pick
 * works on fresh popup content.
 */
package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.BOB;
import static com.vellefen.sinaweibo.AppDriver.enc;
import static com.vellefen.sinaweibo.AppDriver.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home timeline with refresh, more, the type filter and the group list of the title popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {

	@Rule
	public final AppDriver app = new AppDriver();
	private CustomListView list;

	@Test
	public void homeTimelineRefreshesLoadsMoreAndFilters() throws Exception {
		// Twenty-two more statuses push the total past one page, which gives the More footer
		// something to load.
		for (int i = 1; i <= 22; i++) {
			post(BOB, "/2/statuses/update.json", "status=" + enc("排练第" + i + "天"));
		}
		app.login("alice@example.com", "alice123", true);
		list = app.view(R.id.index_listview);
		// 28 statuses on the server, 25 (the timeline count) a page; the header closes when the load is done
		app.waitFor(() -> count() == 25 && list.lastUpdatedTextView.getVisibility() != View.VISIBLE);
		assertTrue(app.texts().contains("排练第22天"));

		// The footer appends the next page, 25 + 3 = 28 rows, so index 27 is the last row.
		list.mMoreView.performClick();
		app.waitFor(() -> count() == 28);
		assertEquals("早上沿河跑了五公里 #跑步#", rows().get(27));

		// A status posted after both loads shows only through the pull-down, at row 0, and the
		// toast counts just that one.
		post(BOB, "/2/statuses/update.json", "status=" + enc("到家了"));
		app.pullDown(list);
		app.waitFor(() -> app.texts().contains("到家了"));
		assertEquals("到家了", rows().get(0));
		assertEquals("1 new statuses", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		// type filter: pictures (alice's own, bob's repost of it, carol's)
		popup().findViewById(R.id.index_left_radiobutton_picture).performClick();
		// The filter loads from the server, so the count is waited for rather than read at once.
		app.waitFor(() -> count() == 3);
		assertEquals(Arrays.asList("马上到 //@alice: 在咖啡馆等 @bob #咖啡#", "在咖啡馆等 @bob #咖啡#", "早上沿河跑了五公里 #跑步#"), rows());

		popup().findViewById(R.id.index_left_radiobutton_all).performClick();
		app.waitFor(() -> count() == 25);
		pickGroup("读书会");
		app.waitFor(() -> count() == 2);
		assertEquals(Arrays.asList("读书笔记 http://t.cn/zW3bLk #读书#", "早上沿河跑了五公里 #跑步#"), rows());
		assertEquals("读书会", title());

		// bob stops following alice: his statuses leave her mutual timeline
		post(BOB, "/2/friendships/destroy.json", "uid=1001");
		// Bob's unfollow was sent straight to the server, so only a fresh load of this group shows
		// its effect.
		pickGroup("Mutual follows");
		app.waitFor(() -> count() == 4);
		assertEquals(Arrays.asList("@carol 那本书看完了吗？ #读书#", "读书笔记 http://t.cn/zW3bLk #读书#", "在咖啡馆等 @bob #咖啡#",
				"早上沿河跑了五公里 #跑步#"), rows());
		assertEquals("Mutual follows", title());
	}

	private String title() {
		return ((TextView) app.view(R.id.index_account_name)).getText().toString();
	}

	/** Opens the title popup and returns its content. */
	private View popup() {
		app.click(R.id.index_title_left);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void pickGroup(String name) {
		ListView groups = (ListView) popup().findViewById(R.id.index_left_listview);
		// Rows come from the adapter's getView, not from the ListView's children, so a group is
		// found even if its row is not laid out; no match ends in an AssertionError.
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			View row = groups.getAdapter().getView(i, null, groups);
			if (name.equals(((TextView) row.findViewById(R.id.left_group_item_text)).getText().toString())) {
				row.performClick();
				// Idling lets the click's work run before the caller starts waiting on the list.
				app.idle();
				return;
			}
		}
		throw new AssertionError("no group " + name);
	}

	private ListAdapter statuses() {
		// getWrappedAdapter strips the header and the More footer, so count() is the number of
		// statuses alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private int count() {
		return statuses().getCount();
	}

	/** The status text of every row as the list draws it. */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(); i++) {
			// A null convertView makes the adapter build a fresh row for each index, so no
			// recycled row holds stale text.
			View row = statuses().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.index_item_weibo_content)).getText().toString());
		}
		return out;
	}
}
