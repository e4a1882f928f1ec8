package com.vellefen.sinaweibo.fragment;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.latestStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.vellefen.sinaweibo.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * From the More page: the theme list from the skin host, download, install, apply and uninstall a skin, the
 * built-in theme, the recommendation post. The system installer is Robolectric's package manager, so the test plays
 * it: it registers (or removes) the skin's package when the app hands over the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // themes before useTappedTwice: what the app keeps in statics would change its recommendation
public class ThemeJobTest extends MoreJobs {

	private static final String OCEAN = "com.vellefen.skin.ocean";

	@Test
	public void themes() throws Exception {
		app.sdCard(true);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Activity main = app.loginAlice();
		moreRow(R.id.box, 2);
		Activity themes = app.follow();
		app.waitFor(() -> app.texts().contains("In use"));
		assertEquals("[Back, Themes, Refresh, Name:, Default, Size:, 0 KB, In use]", app.texts().toString());
		button(0).performClick();
		assertEquals("Theme Default is now in use", app.toast());

		// The skin host's list, then the first skin's download.
		app.click(R.id.refresh);
		app.waitFor(() -> app.texts().contains("rose"));
		button(1).performClick();
		app.waitForToast("Theme ocean.apk downloaded");
		assertEquals("[Back, Themes, Refresh, Name:, Default, Size:, 0 KB, In use, Name:, ocean, Size:, 310K, Use, "
				+ "Name:, rose, Size:, 290K, Download]", app.texts().toString());
		assertEquals(310 * 1024, new File(Environment.getExternalStorageDirectory(), "vellefen/theme_download/ocean.apk").length());

		// "Use" hands the file to the installer; once the package is there the skin is applied.
		button(1).performClick();
		Intent install = shadowOf(themes).getNextStartedActivityForResult().intent;
		assertEquals("application/vnd.android.package-archive", install.getType());
		PackageInfo skin = oceanSkin();
		shadowOf(themes.getPackageManager()).installPackage(skin);
		shadowOf(themes).receiveResult(install, Activity.RESULT_OK, null);
		assertTrue(themes.isFinishing());
		app.returnTo(main);
		assertTrue(app.texts().toString().contains("Themes, ocean, Accounts"));

		// Back on the More page, it offers to recommend the theme: the post carries the preview picture.
		app.click(R.id.tab_index_layout);
		app.click(R.id.tab_more_layout);
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		app.waitForToast("Sent");
		JSONObject post = latestStatus(ALICE);
		assertEquals("I am using the ocean theme in Vellefen.", post.getString("text"));
		assertTrue(post.has("original_pic"));

		// Uninstall the skin (long press), then go back to the built-in theme.
		moreRow(R.id.box, 2);
		themes = app.follow();
		ListView list = app.view(R.id.theme_list);
		app.waitFor(() -> app.texts().contains("rose"));
		assertEquals("[Back, Themes, Refresh, Name:, Default, Size:, 0 KB, Use, Name:, ocean, Size:, 310K, In use, "
				+ "Name:, rose, Size:, 290K, Download]", app.texts().toString());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		app.chooseItem(0);
		Intent uninstall = shadowOf(themes).getNextStartedActivityForResult().intent;
		assertEquals("package:" + OCEAN, uninstall.getDataString());
		shadowOf(themes.getPackageManager()).deletePackage(OCEAN);
		shadowOf(themes).receiveResult(uninstall, Activity.RESULT_OK, null);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "vellefen/theme_download/ocean.apk").exists());
		button(0).performClick();
		app.idle();
		assertTrue(themes.isFinishing());
		app.returnTo(main);
		assertTrue(app.texts().toString().contains("Themes, Default, Accounts"));
		// The built-in theme is recommended too, with the same preview picture (native graphics: a recycled one fails).
		app.click(R.id.tab_index_layout);
		app.click(R.id.tab_more_layout);
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		app.waitForToast("Sent");
		assertEquals("I am using the Default theme in Vellefen.", latestStatus(ALICE).getString("text"));
	}

	/** Two quick taps on "Use" apply the theme once; the second tap does not crash the screen. */
	@Test
	public void useTappedTwice() throws Exception {
		app.sdCard(true);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Activity main = app.loginAlice();
		moreRow(R.id.box, 2);
		Activity themes = app.follow();
		app.click(R.id.refresh);
		app.waitFor(() -> app.texts().contains("rose"));
		button(1).performClick();
		app.waitForToast("Theme ocean.apk downloaded");
		button(1).performClick();
		Intent install = shadowOf(themes).getNextStartedActivityForResult().intent;
		PackageInfo skin = oceanSkin();
		shadowOf(themes.getPackageManager()).installPackage(skin);
		shadowOf(themes).receiveResult(install, Activity.RESULT_OK, null);
		app.returnTo(main);

		moreRow(R.id.box, 2);
		themes = app.follow();
		app.waitFor(() -> app.texts().contains("rose"));
		button(0).performClick();
		button(0).performClick();
		app.idle();
		assertTrue(themes.isFinishing());
		assertEquals("Theme Default", app.toast());
	}

	/** A skin installed while no download folder is there (none downloaded, or it was cleared) is offered for use. */
	@Test
	public void installedSkinWithoutDownloadFolder() throws Exception {
		app.sdCard(true);
		Activity main = app.loginAlice();
		PackageInfo skin = oceanSkin();
		shadowOf(main.getPackageManager()).installPackage(skin);
		moreRow(R.id.box, 2);
		app.follow();
		app.waitFor(() -> app.texts().contains("In use"));
		app.click(R.id.refresh);
		app.waitFor(() -> app.texts().contains("rose"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "vellefen/theme_download").exists());
		assertEquals("[Back, Themes, Refresh, Name:, Default, Size:, 0 KB, In use, Name:, ocean, Size:, 310K, Use, "
				+ "Name:, rose, Size:, 290K, Download]", app.texts().toString());
	}

	/** The ocean skin's package, as the installer registers it. */
	private static PackageInfo oceanSkin() {
		PackageInfo skin = new PackageInfo();
		skin.packageName = OCEAN;
		skin.applicationInfo = new ApplicationInfo();
		skin.applicationInfo.packageName = OCEAN;
		return skin;
	}

	/** The button of the theme row (its id is the row position). */
	private View button(int row) {
		ListView list = app.view(R.id.theme_list);
		return inside(list.getChildAt(row), row);
	}
}
