package com.vellefen.sinaweibo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.module.UserModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The net layer as LoginAsyncTask, the home timeline and the composer call it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	@Rule
	public final AppDriver app = new AppDriver();
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void logInAndReadHomeTimeline() throws Exception {
		Oauth2AccessToken token = HttpAccessUtil.getInstance().getOauth2AccessToken(context, "alice@example.com", "alice123");
		assertEquals(1001, token.getUserId());
		assertEquals("alice", UserModule.getInstance(context).getUserInfoById(token.getUserId()).getScreen_name());
		List<Status> home = home();
		// alice follows bob and carol, not dave (5006); newest first
		assertEquals("[5007, 5005, 5004, 5003, 5002, 5001]", ids(home).toString());
		assertEquals("bob", home.get(2).getUser().getScreen_name());
		assertEquals(5003, home.get(2).getRetweeted_status().getId());
	}

	@Test
	public void postedStatusReachesFollowersOnly() throws Exception {
		HttpAccessUtil.getInstance().getOauth2AccessToken(context, "bob@example.com", "bob123");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", "排练结束，晚上见 #音乐#");
		assertTrue(StatusesModule.getInstance(context).publishStatus(map));

		assertEquals("排练结束，晚上见 #音乐#", homeOf("alice@example.com", "alice123").get(0).getText());
		assertEquals("bob", homeOf("alice@example.com", "alice123").get(0).getUser().getScreen_name());
		// dave does not follow bob
		for (Status s : homeOf("dave@example.com", "dave123")) {
			assertFalse(s.getText(), s.getText().contains("排练结束"));
		}
	}

	@Test
	public void wrongPasswordGivesInvalidGrant() throws Exception {
		Oauth2AccessToken before = HttpAccessUtil.getInstance().getAccessToken();
		assertRefused("alice@example.com", "alice124");
		assertRefused("nobody@example.com", "alice123");
		// a failed login keeps the token in use
		assertSame(before, HttpAccessUtil.getInstance().getAccessToken());
	}

	/** The login fails with the server's invalid_grant code. */
	private void assertRefused(String account, String password) throws Exception {
		WeiboApplication.errorCode = 0;
		try {
			HttpAccessUtil.getInstance().getOauth2AccessToken(context, account, password);
			fail("logged in as " + account + " with " + password);
		} catch (WeiboException e) {
			assertEquals(21325, WeiboApplication.errorCode);
		}
	}

	private List<Status> homeOf(String account, String password) throws Exception {
		HttpAccessUtil.getInstance().getOauth2AccessToken(context, account, password);
		return home();
	}

	/** The home timeline as the home page loads it. */
	private List<Status> home() throws Exception {
		StatusesModule module = StatusesModule.getInstance(context);
		module.mFeature = 0;
		module.mSelectedGroupId = 0;
		module.fillIndexDataFromNet();
		return module.statuses.getStatusList();
	}

	private static List<Long> ids(List<Status> statuses) {
		List<Long> ids = new ArrayList<Long>();
		for (Status s : statuses) {
			ids.add(s.getId());
		}
		return ids;
	}
}
