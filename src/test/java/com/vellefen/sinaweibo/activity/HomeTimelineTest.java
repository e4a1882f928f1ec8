package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the home timeline with refresh, more, the type filter and the group list of the title popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {

	private static final String BOB = "2.00bob00000token";

	private final AppDriver app = new AppDriver();
	private CustomListView list;

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void homeTimelineRefreshesLoadsMoreAndFilters() throws Exception {
		for (int i = 1; i <= 22; i++) {
			post(BOB, "/2/statuses/update.json", "status=" + URLEncoder.encode("排练第" + i + "天", "UTF-8"));
		}
		app.login("alice@example.com", "alice123", true);
		list = app.view(R.id.index_listview);
		// 28 statuses on the server, 25 (the timeline count) a page; the header closes when the load is done
		app.waitFor(() -> count() == 25 && list.lastUpdatedTextView.getVisibility() != View.VISIBLE);
		assertTrue(app.texts().contains("排练第22天"));

		list.mMoreView.performClick();
		app.waitFor(() -> count() == 28);
		assertEquals("早上沿河跑了五公里 #跑步#", rows().get(27));

		post(BOB, "/2/statuses/update.json", "status=" + URLEncoder.encode("到家了", "UTF-8"));
		pull();
		app.waitFor(() -> app.texts().contains("到家了"));
		assertEquals("到家了", rows().get(0));
		assertEquals("1 new statuses", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		// type filter: pictures (alice's own, bob's repost of it, carol's)
		popup().findViewById(R.id.index_left_radiobutton_picture).performClick();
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
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			View row = groups.getAdapter().getView(i, null, groups);
			if (name.equals(((TextView) row.findViewById(R.id.left_group_item_text)).getText().toString())) {
				row.performClick();
				app.idle();
				return;
			}
		}
		throw new AssertionError("no group " + name);
	}

	/** Drags the list down past its header and lets go. */
	private void pull() {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 100, 600, 0));
		app.idle();
	}

	private ListAdapter statuses() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private int count() {
		return statuses().getCount();
	}

	/** The status text of every row as the list draws it. */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(); i++) {
			View row = statuses().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.index_item_weibo_content)).getText().toString());
		}
		return out;
	}

	/** A form POST to the replacement server as another user of the service. */
	private static void post(String token, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vellefen.server") + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "OAuth2 " + token);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		while (in.read() >= 0) {
		}
		in.close();
	}
}
