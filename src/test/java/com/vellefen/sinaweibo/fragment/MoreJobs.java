package com.vellefen.sinaweibo.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of the More page's jobs share: the driver and a person's taps. */
public abstract class MoreJobs {

	static final String ALICE = "2.00alice0000token", BOB = "2.00bob00000token";

	final AppDriver app = new AppDriver();

	@After
	public void tearDown() {
		app.stop();
	}

	/** Logs in as alice and drops the first-use help that the main screen opens. */
	Activity loginAlice() throws Exception {
		Activity main = app.login("alice@example.com", "alice123", true);
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** Shows the More page and taps row `index` of its list `list` (R.id.box, admin or app_action). */
	void moreRow(int list, int index) {
		app.click(R.id.tab_more_layout);
		((ViewGroup) app.view(list)).getChildAt(index).performClick();
		app.idle();
	}

	/** Opens the activity started last (the driver's follow() takes the oldest one still queued). */
	<T extends Activity> T open() throws Exception {
		android.content.Intent next = shadowOf(app.current).getNextStartedActivity();
		while (shadowOf(app.current).getNextStartedActivity() != null) {
		}
		return next == null ? (T) app.current : (T) app.launch(next);
	}

	/** Leaves the finished screen for the caller, which gets its result. */
	void back(Activity caller) {
		Activity done = app.current;
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		app.current = caller;
		app.idle();
	}

	/** Taps into a box and types, as a person does (the box takes the focus). */
	void type(int id, String text) {
		tapInto(id).setText(text);
	}

	EditText tapInto(int id) {
		EditText box = app.view(id);
		box.requestFocus();
		// Robolectric answers getCurrentFocus() from its shadow, not from the window.
		shadowOf(app.current).setCurrentFocus(box);
		return box;
	}

	void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		app.idle();
	}

	void dialogItem(int index) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().performItemClick(d.getListView().getChildAt(index), index, index);
		app.idle();
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The visible text view whose text is the given text, or null. */
	TextView find(String text) {
		return find(app.current.getWindow().getDecorView(), text);
	}

	static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row that shows the text (the nearest view that takes taps). */
	View row(String text) {
		View v = find(text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The view inside the row with the id (rows whose own id is their position hide it from findViewById). */
	static View inside(View row, int id) {
		ViewGroup g = (ViewGroup) row;
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	static String get(String token, String path) throws Exception {
		return read(open(token, path));
	}

	static String post(String token, String path, String form) throws Exception {
		HttpURLConnection c = open(token, path);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static HttpURLConnection open(String token, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vellefen.server") + path).openConnection();
		c.setRequestProperty("Authorization", "OAuth2 " + token);
		return c;
	}

	private static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
