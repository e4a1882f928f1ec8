package com.vellefen.sinaweibo.fragment;

import static com.vellefen.sinaweibo.AppDriver.BOB;
import static com.vellefen.sinaweibo.AppDriver.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.widget.ListView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.LoginActivity;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the More page: add, switch and remove accounts, and log out of the current one. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends MoreJobs {

	@Test
	public void switchRemoveAndLogOut() throws Exception {
		// Bob follows dave, so only bob's home timeline shows dave's sunset.
		post(BOB, "/2/friendships/create.json", "uid=1004");
		Activity alice = app.loginAlice();
		// Alice's @mentions and her own statuses, on the messages and profile pages.
		app.click(R.id.tab_msg_layout);
		app.waitFor(() -> app.texts().contains("马上到 //@alice: 在咖啡馆等 @bob #咖啡#"));
		app.click(R.id.tab_material_layout);
		app.waitFor(() -> app.texts().contains("@carol 那本书看完了吗？ #读书#"));

		// Add bob on the account screen: the main screen comes back as bob, with his own pages.
		moreRow(R.id.admin, 0);
		app.follow();
		app.click(R.id.add_account);
		app.follow();
		app.type(R.id.loginAccountInput, "bob@example.com");
		app.type(R.id.loginPasswordInput, "bob123");
		app.click(R.id.login);
		app.waitFor(() -> app.current.isFinishing());
		app.follow();
		assertTrue(alice.isFinishing());
		new Instrumentation().callActivityOnDestroy(alice);
		app.waitFor(() -> app.texts().contains("山顶的日落"));
		app.click(R.id.tab_msg_layout);
		app.waitFor(() -> app.texts().contains("在咖啡馆等 @bob #咖啡#"));
		assertFalse(app.texts().contains("马上到 //@alice: 在咖啡馆等 @bob #咖啡#"));
		app.click(R.id.tab_material_layout);
		app.waitFor(() -> app.texts().contains("马上到 //@alice: 在咖啡馆等 @bob #咖啡#"));
		assertFalse(app.texts().contains("@carol 那本书看完了吗？ #读书#"));

		// Switch to alice (second row, the current account comes first): her timeline has no sunset.
		moreRow(R.id.admin, 0);
		app.follow();
		assertEquals("[Back, Accounts, Edit, bob, alice, Add account]", app.texts().toString());
		ListView list = app.view(R.id.my_account_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		app.follow();
		app.waitFor(() -> app.texts().contains("读书笔记 http://t.cn/zW3bLk #读书#"));
		assertFalse(app.texts().contains("山顶的日落"));

		// Log out of alice: bob is left, so the account screen opens, and back leads to bob's main screen.
		moreRow(R.id.app_action, 0);
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		app.follow();
		assertEquals("[Back, Accounts, Edit, bob, Add account]", app.texts().toString());
		app.current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.follow();
		app.waitFor(() -> app.texts().contains("山顶的日落"));
		assertEquals(1, SQLiteProviderCommon.providerFactory(app.current).getUserList().size());

		// Remove bob, the last account: cancelling keeps him, confirming leads to the login screen.
		moreRow(R.id.admin, 0);
		app.follow();
		app.click(R.id.edit);
		ListView accounts = app.view(R.id.my_account_list);
		accounts.getChildAt(0).findViewById(0).performClick();
		app.pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, SQLiteProviderCommon.providerFactory(app.current).getUserList().size());
		accounts.getChildAt(0).findViewById(0).performClick();
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.follow() instanceof LoginActivity);
		assertEquals(0, SQLiteProviderCommon.providerFactory(app.current).getUserList().size());
	}
}
