package com.vellefen.sinaweibo.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.vellefen.sinaweibo.R;

/**
 * The older main screen, which nothing starts: only what the older tab screens (BaseTabActivity)
 * compile against, the tab host and the tab buttons they take from their parent.
 */
public class MainActivity extends TabActivity {

	public TabHost mTabHost;
	public View mTabIndexLayout, mTabMsgLayout, mTabChannelLayout, mTabMaterialLayout;

	/**
	 * Starts the screen from the tab host. A flag of -1 starts it without the slide-in.
	 */
	public void startActivity(Intent intent, int flag) {
		super.startActivity(intent);
		if (flag != -1)
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
