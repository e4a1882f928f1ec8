/*
 * Tests login in one scenario. The login screen refuses an empty password without opening a dialog
 * or starting a screen, and shows a toast after a wrong password sent with the keyboard's Done
 * key. A correct password then opens the main screen with carol's name and timeline. The test ends
 * by reading carol's stored user row from the database.
 */
package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final AppDriver app = new AppDriver();

	@Test
	public void logInRefusesEmptyAndWrongPasswordThenReachesMainScreen() throws Exception {
		// With no stored account, start() lands on the login screen, which the later
		// peekNextStartedActivity checks use.
		LoginActivity login = app.start();
		EditText account = app.view(R.id.loginAccountInput);
		EditText password = app.view(R.id.loginPasswordInput);

		// an empty password starts no login
		account.setText("carol@example.com");
		app.click(R.id.login);
		// No dialog and no started screen show that the empty password stopped the login before
		// any request.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).peekNextStartedActivity());

		// a wrong password, sent with the keyboard's Done
		password.setText("carol321");
		// The Done action sends the form just as the login button does.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		app.waitFor(() -> ShadowToast.showedToast("Wrong account or password"));
		assertNull(shadowOf(login).peekNextStartedActivity());

		password.setText("carol123");
		app.click(R.id.login);
		// The next screen is only queued here; after follow(), app.current is that screen, as the
		// next assertion checks.
		app.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		app.follow();
		assertEquals(MainFragmentActivity.class, app.current.getClass());
		assertEquals("carol", ((TextView) app.view(R.id.index_account_name)).getText().toString());
		app.waitFor(() -> app.texts().contains("@carol 那本书看完了吗？ #读书#"));

		// The login stored carol under id 1003, together with her email and the access token the
		// server returned.
		User stored = SQLiteProviderCommon.providerFactory(login).findUserById("1003");
		assertEquals("carol@example.com", stored.getEmail());
		assertEquals("2.00carol0000token", stored.getAccessToken());
	}
}
