package com.vellefen.sinaweibo.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;

import org.junit.Rule;

/** What the tests of the More page share: the driver and the page's rows. */
public abstract class MoreJobs {

	@Rule
	public final AppDriver app = new AppDriver();

	/** Shows the More page and taps row `index` of its list `list` (R.id.box, admin or app_action). */
	void moreRow(int list, int index) {
		app.click(R.id.tab_more_layout);
		((ViewGroup) app.view(list)).getChildAt(index).performClick();
		app.idle();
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
}
