/*
 * Checks the home-screen widget against the friends timeline once the login has loaded it.
 * Creating a widget makes the provider start WidgetService, whose recorded intent the test runs by
 * hand through a ServiceController. It then reads the widget's rendered views, taps the shown
 * status and launches the activity that tap records, and waits for the service to move on to the
 * next status.
 */
package com.vellefen.sinaweibo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.service.WidgetService;
import com.vellefen.sinaweibo.widget.VellefenWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget shows the friends timeline one status at a time; a tap opens the status. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobTest.ShadowWidgetManager.class)
public class WidgetJobTest extends MoreJobs {

	/** Robolectric's widget manager lacks the update by provider that the service uses: it updates the provider's widgets. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Every widget of the provider, here the single one created, receives the same views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	public void widget() throws Exception {
		app.loginAlice();
		// Waiting for this status on the main screen means the timeline is loaded before the
		// widget is made.
		app.waitFor(() -> app.texts().contains("读书笔记 http://t.cn/zW3bLk #读书#"));
		Application context = RuntimeEnvironment.getApplication();
		// Clearing first makes the next recorded service the one the widget starts.
		shadowOf(context).clearStartedServices();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int id = shadowOf(manager).createWidget(VellefenWidget.class, R.layout.widget_layout);
		Intent start = shadowOf(context).getNextStartedService();
		assertEquals(WidgetService.class.getName(), start.getComponent().getClassName());
		assertTrue(VellefenWidget.isRunning);
		// The service is started by hand with flags 0 and start id 1, since Robolectric only
		// recorded the intent.
		ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class, start).create().startCommand(0, 1);
		View widget = shadowOf(manager).getViewFor(id);
		TextView name = widget.findViewById(R.id.index_screen_name), text = widget.findViewById(R.id.index_weibo_content);
		// The text stays empty until the service fills it, so the test waits rather than asserting
		// at once.
		app.waitFor(() -> text.getText().length() > 0);
		assertEquals("alice @carol 那本书看完了吗？ #读书#", name.getText() + " " + text.getText());

		// A tap opens the status shown.
		widget.findViewById(R.id.timeline_item_container).performClick();
		// The tap only records the activity intent; launching it makes it the current screen.
		app.launch(shadowOf(context).getNextStartedActivity());
		assertTrue(app.texts().contains("@carol 那本书看完了吗？ #读书#"));
		// The status detail opened from the widget hides its more icon.
		assertEquals(View.GONE, app.view(R.id.detail_more_icon).getVisibility());

		// Ten seconds on, the widget shows the next status.
		app.waitFor(() -> !text.getText().toString().startsWith("@carol"));
		// The second status follows, with carol as the author this time.
		assertEquals("carol 读书笔记 http://t.cn/zW3bLk #读书#", name.getText() + " " + text.getText());
		// destroy ends the service's lifecycle before the test returns.
		service.destroy();
	}
}
