package com.vellefen.sinaweibo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.WeiboServer;

/**
 * Drives the app under Robolectric as a person would: starts the replacement server, follows the activities that the
 * app starts, waits for its background work and reads what the screen shows.
 */
public class AppDriver {

	public Activity current;

	public AppDriver() {
		System.setProperty("vellefen.server", WeiboServer.start(Integer.getInteger("port", 0)));
	}

	public void stop() {
		WeiboServer.stop();
	}

	/** Launches the manifest's launcher and follows it to the screen that it opens. */
	public <T extends Activity> T start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(current).peekNextStartedActivity() != null || current.isFinishing();
			}
		});
		return follow();
	}

	/** From the start, logs in on the login screen with the "remember me" box as given; returns the main screen. */
	public <T extends Activity> T login(String account, String password, boolean remember) throws Exception {
		start();
		((EditText) view(R.id.loginAccountInput)).setText(account);
		((EditText) view(R.id.loginPasswordInput)).setText(password);
		((CheckBox) view(R.id.auto_login)).setChecked(!remember);
		click(R.id.auto_login);
		click(R.id.login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(current).peekNextStartedActivity() != null;
			}
		});
		return follow();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		current = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return (T) current;
	}

	/** Opens the activity that the current one started last, if any; returns the one on screen. */
	public <T extends Activity> T follow() throws Exception {
		Intent next = shadowOf(current).getNextStartedActivity();
		shadowOf(current).clearNextStartedActivities();
		if (next == null) {
			return (T) current;
		}
		return launch(next);
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 45000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the screen shows " + texts());
			}
			Thread.sleep(20);
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public <T extends View> T view(int id) {
		return (T) current.findViewById(id);
	}

	public void click(int id) {
		view(id).performClick();
		idle();
	}

	/** The texts of the visible views of the current window. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(current.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public void screenshot(String file) throws Exception {
		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
