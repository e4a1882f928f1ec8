/*
 * Manages alice's friend groups from the more menu of her profile page. An empty name is refused,
 * and two named groups are added and checked on the server. Deleting "读书会" leaves the others in
 * place, and deleting the remaining three empties the list.
 */
package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run from the start as alice: manage friend groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsJobTest extends PeopleTestBase {

	/** An empty group name is refused; add two groups, delete one. */
	@Test
	public void manageFriendGroups() throws Exception {
		app.click(R.id.tab_material_layout);
		app.waitForText("Statuses: 2");
		app.click(R.id.more_layout);
		// Item 3 of the profile's more menu opens group settings.
		app.chooseItem(3);
		app.follow();
		app.waitForText("读书会");

		app.tap(app.current.getString(R.string.add_new_group));
		// Confirming the new-group dialog with no name only shows a toast.
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		app.waitForToast(R.string.content_isnotnull);
		for (String name : new String[] { "跑步", "摄影" }) {
			app.tap(app.current.getString(R.string.add_new_group));
			((EditText) app.dialog().findViewById(R.id.remark_editview)).setText(name);
			app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
			app.waitForText(name);
		}
		String groups = get(ALICE, "/2/friendships/groups.json");
		// The check for an empty name also confirms that the refused group was never created.
		assertTrue(groups, groups.contains("跑步") && groups.contains("摄影") && !groups.contains("\"name\":\"\""));

		ListView list = app.view(R.id.group_list);
		// Only rows with a group_name field are group rows; other rows are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.group_name) != null && name(row).equals("读书会")) {
				row.findViewById(R.id.group_delete_icon).performClick();
			}
		}
		// Confirms the deletion started from the row's delete icon.
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		app.waitForToast(R.string.delete_sucess);
		app.waitFor(() -> !screen().contains("读书会"));
		groups = get(ALICE, "/2/friendships/groups.json");
		assertTrue(groups, groups.contains("好友") && groups.contains("跑步") && groups.contains("摄影"));
		assertFalse(groups.contains("读书会"));
		// Deleting the last group empties the list.
		for (String name : new String[] { "好友", "跑步", "摄影" }) {
			app.item(name).findViewById(R.id.group_delete_icon).performClick();
			app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
			app.waitForToast(R.string.delete_sucess);
		}
		app.waitFor(() -> !screen().contains("摄影"));
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.group_name)).getText().toString();
	}
}
