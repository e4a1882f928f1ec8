package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.vellefen.sinaweibo.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text shared from another app lands in the composer, also before anyone has logged in. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoComposerTest extends StatusTestBase {

	@Test
	public void shareTextIntoComposer() throws Exception {
		app.start();
		// not logged in yet: the composer asks for a login first
		Activity composer = share("好文章 http://books.example/notes/42");
		assertEquals("好文章 http://books.example/notes/42", field(R.id.newblog_edittext));
		follow();
		assertTrue(app.current instanceof LoginActivity);
		((EditText) app.view(R.id.loginAccountInput)).setText("alice@example.com");
		((EditText) app.view(R.id.loginPasswordInput)).setText("alice123");
		app.click(R.id.login);
		app.waitFor(() -> app.current.isFinishing());
		app.back(composer);
		app.click(R.id.newblog_ok);
		app.waitFor(() -> composer.isFinishing());
		app.waitForToast("Sent");
		assertTrue(latest().contains("\"text\":\"好文章 http://books.example/notes/42\""));
	}

	/** Another app shares the text: the system finds the composer for it and opens it. */
	private Activity share(String text) throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		send.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
		assertEquals(WeiboNewBlogActivity.class.getName(), found.get(0).activityInfo.name);
		send.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		return app.launch(send);
	}
}
