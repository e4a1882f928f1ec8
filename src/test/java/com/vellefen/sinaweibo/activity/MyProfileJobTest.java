package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.enc;
import static com.vellefen.sinaweibo.AppDriver.get;
import static com.vellefen.sinaweibo.AppDriver.post;
import static org.junit.Assert.assertTrue;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run from the start as alice. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileJobTest extends PeopleTestBase {

	/** My profile with my statuses, the list of my statuses and my trends. */
	@Test
	public void myProfileStatusesAndTrends() throws Exception {
		app.click(R.id.tab_material_layout);
		app.waitForText("Statuses: 2");
		post(ALICE, "/2/statuses/update.json", "status=" + enc("周末去爬山"));
		// Back on the page after the home page, a second tap on its tab refreshes it.
		app.click(R.id.tab_index_layout);
		app.click(R.id.tab_material_layout);
		app.click(R.id.tab_material_layout);
		app.waitForText("周末去爬山");
		String profile = screen();
		assertTrue(profile, profile.contains("北京 海淀区") && profile.contains("Statuses: 3") && profile.contains("那本书看完了吗"));
		app.click(R.id.more_layout);
		app.chooseItem(0);
		app.follow();
		app.waitForText("周末去爬山");
		assertTrue(screen().contains("那本书看完了吗") && !screen().contains("读书笔记"));

		app.back(main);
		app.click(R.id.more_layout);
		app.chooseItem(1);
		app.follow();
		app.waitForText("读书");
		assertTrue(get(ALICE, "/2/trends.json?uid=1001").contains("咖啡"));
		assertTrue(screen().contains("咖啡"));
		// The next page is empty: the footer says so and the topics stay.
		app.tap(app.current.getString(R.string.more_toload));
		app.waitForText(app.current.getString(R.string.no_more_data));
		assertTrue(screen().contains("读书") && screen().contains("咖啡"));
		// A pull after More asks for the first page again.
		app.pullDown(app.view(R.id.my_weibo_listview));
		app.waitForText(app.current.getString(R.string.down_to_refresh));
		assertTrue(screen().contains("读书") && screen().contains("咖啡"));
		app.tap("咖啡");
		app.follow();
		app.waitForText("马上到");
		assertTrue(screen().contains("在咖啡馆等") && !screen().contains("读书笔记"));
	}
}
