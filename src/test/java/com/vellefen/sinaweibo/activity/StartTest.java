package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.net.HttpAccessUtil;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the login screen without a stored account, the main screen with one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final AppDriver app = new AppDriver();

	@Test
	public void startGoesToLoginOrStraightToTheStoredAccount() throws Exception {
		assertEquals(LoginActivity.class, app.start().getClass());

		// without "remember me" the account is not restored at the next start
		assertEquals(MainFragmentActivity.class, app.login("bob@example.com", "bob123", false).getClass());
		restart();
		assertEquals(LoginActivity.class, app.start().getClass());

		app.login("alice@example.com", "alice123", true);
		restart();
		assertEquals(MainFragmentActivity.class, app.start().getClass());
		assertEquals("2.00alice0000token", HttpAccessUtil.getInstance().getAccessToken().getToken());
		assertEquals("alice", ((TextView) app.view(R.id.index_account_name)).getText().toString());
		app.waitFor(() -> app.texts().contains("@carol 那本书看完了吗？ #读书#"));
		assertTrue(app.texts().contains("读书笔记 http://t.cn/zW3bLk #读书#"));
	}

	/** What a new process loses: the open screens (with any still to open), the caches and the token in use. */
	private void restart() {
		app.forget();
		Utils.exitAppNoPoP();
		HttpAccessUtil.getInstance().setAccessToken(null);
		Utility.setAuthorization(null);
	}
}
