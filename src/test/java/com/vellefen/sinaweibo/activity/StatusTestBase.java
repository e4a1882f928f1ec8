package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.get;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.vellefen.sinaweibo.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.annotation.Config;

/**
 * Helpers for the status tests: the screens that a tap or a long press opens, with the caller paused meanwhile, and a
 * look at the replacement server. A tall screen keeps whole lists in view.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class StatusTestBase {

	@Rule
	public final AppDriver app = new AppDriver();

	/** The device has its SD card in. */
	@Before
	public void sdCard() {
		app.sdCard(true);
	}

	/** Logs alice in and waits for her home timeline. */
	protected Activity home() throws Exception {
		Activity main = app.loginAlice();
		app.waitFor(() -> app.shows("马上到 //@alice: 在咖啡馆等 @bob #咖啡#"));
		return main;
	}

	/** Taps the view and opens the screen that it starts. */
	protected Activity open(View v) throws Exception {
		app.forget();
		v.performClick();
		app.idle();
		return follow();
	}

	/** Long-presses the view and opens the screen that it starts. */
	protected Activity hold(View v) throws Exception {
		app.forget();
		v.performLongClick();
		app.idle();
		return follow();
	}

	/** Opens the screen that the current one started; the caller is paused meanwhile (AppDriver.back resumes it). */
	protected Activity follow() throws Exception {
		new Instrumentation().callActivityOnPause(app.current);
		return app.follow();
	}

	/** The intent for another app (camera, gallery) that the screen started for a result. */
	protected Intent outside() {
		shadowOf(app.current).getNextStartedActivity();
		return shadowOf(app.current).getNextStartedActivityForResult().intent;
	}

	protected String field(int id) {
		return ((EditText) app.view(id)).getText().toString();
	}

	/** Alice's latest status on the server. */
	protected static String latest() throws Exception {
		return get(ALICE, "/2/statuses/user_timeline.json?uid=1001&count=1");
	}
}
