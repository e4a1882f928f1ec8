package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the people tests (jobs 19-26): alice logs in from the start before each test.
 */
public abstract class PeopleTestBase {

	protected static final String ALICE = "2.00alice0000token";

	protected AppDriver app;
	protected Activity main;

	@Before
	public void logIn() throws Exception {
		app = new AppDriver();
		main = app.login("alice@example.com", "alice123", true);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Opens the activity started last, with its first focusable view focused. */
	protected <T extends Activity> T open() throws Exception {
		T screen = app.follow();
		// As the window does on a device, the first focusable view takes the focus; Robolectric
		// answers getCurrentFocus() from its shadow, so it is told too.
		View root = screen.getWindow().getDecorView();
		root.requestFocus();
		shadowOf(screen).setCurrentFocus(root.findFocus());
		return screen;
	}

	/** Pulls the list on screen down and lets it go, as a person refreshes it. */
	protected void pullToRefresh() {
		CustomListView list = first(app.current.getWindow().getDecorView(), CustomListView.class);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 20, 900 };
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int y : ys) { // the first moves open the header, the long one arms the refresh
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, ys[2], 0));
		app.idle();
	}

	private static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = first(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the link (an @name or a #topic#) in a status text on screen. */
	protected void tapLink(String link) {
		TextView tv = (TextView) find(app.current.getWindow().getDecorView(), link);
		Spanned text = (Spanned) tv.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
				span.onClick(tv);
				app.idle();
				return;
			}
		}
		throw new AssertionError("no link " + link + " in " + text);
	}

	/** The screen has finished: its caller takes its result and shows again. */
	protected void returnTo(Activity caller) {
		Activity done = app.current;
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		back(caller);
	}

	/** Goes back to an activity that is still open (Robolectric keeps it as it was). */
	protected void back(Activity to) {
		app.current = to;
		app.idle();
	}

	/** Taps into a box and types, as a person does (the box takes the focus). */
	protected void type(int id, String text) {
		EditText box = app.view(id);
		box.requestFocus();
		// Robolectric answers getCurrentFocus() from its shadow, not from the window.
		shadowOf(app.current).setCurrentFocus(box);
		box.setText(text);
		app.idle();
	}

	protected String screen() {
		return app.texts().toString();
	}

	protected void waitForText(final String text) throws Exception {
		app.waitFor(() -> screen().contains(text));
	}

	protected void waitForToast(final int resId) throws Exception {
		final String text = app.current.getString(resId);
		app.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Taps the visible text as a person does: the nearest clickable view or list row around it. */
	protected void tap(String text) {
		View v = find(app.current.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + screen());
		}
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners()) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (c.hasOnClickListeners()) {
				c.performClick();
				break;
			}
		}
		app.idle();
	}

	/** Long-presses the list row that shows the text. */
	protected void longPress(String text) {
		View v = find(app.current.getWindow().getDecorView(), text);
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.isLongClickable() && c.performLongClick()) {
				break;
			}
		}
		app.idle();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Picks an item of the dialog on screen. */
	protected void chooseItem(int index) {
		shadowOf(dialog()).clickOnItem(index);
		app.idle();
	}

	protected AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected void pressDialogButton(int which) {
		dialog().getButton(which).performClick();
		app.idle();
	}

	/** Asks the replacement server as the given account (e.g. "2.00alice0000token"). */
	protected static String server(String token, String pathAndQuery) throws Exception {
		return server(token, pathAndQuery, null);
	}

	/** POSTs the form (already URL-encoded) to the replacement server as the given account. */
	protected static String server(String token, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vellefen.server") + path).openConnection();
		c.setRequestProperty("Authorization", "OAuth2 " + token);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
