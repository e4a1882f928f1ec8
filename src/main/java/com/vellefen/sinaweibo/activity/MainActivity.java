package com.vellefen.sinaweibo.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.vellefen.sinaweibo.R;

/**
 * The older main screen: a tab host over the five BaseTabActivity screens. The tab screens set
 * their own click listeners on the tab buttons, and switch tabs through mTabHost.
 */
public class MainActivity extends TabActivity {

	public TabHost mTabHost;
	public View mTabIndexLayout, mTabMsgLayout, mTabChannelLayout, mTabMaterialLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);
		mTabHost = getTabHost();
		// Tab order as the screens expect it: 0 home, 1 messages, 2 discover, 3 me, 4 more.
		Class<?>[] screens = { WeiboIndexActivity.class, WeiboInfoActivity.class, WeiboChannelActivity.class,
				WeiboMaterialActivity.class, WeiboMoreActivity.class };
		for (int i = 0; i < screens.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i))
					.setContent(new Intent(this, screens[i])));
		}
		mTabIndexLayout = findViewById(R.id.tab_index_layout);
		mTabMsgLayout = findViewById(R.id.tab_msg_layout);
		mTabChannelLayout = findViewById(R.id.tab_channel_layout);
		mTabMaterialLayout = findViewById(R.id.tab_material_layout);
		// Each tab button switches to its tab. A tab screen, once created, replaces the listener
		// with its own (switch or refresh); the more screen keeps this one.
		View[] tabs = { mTabIndexLayout, mTabMsgLayout, mTabChannelLayout, mTabMaterialLayout,
				findViewById(R.id.tab_more_layout) };
		for (int i = 0; i < tabs.length; i++) {
			final int tab = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTabHost.setCurrentTab(tab);
				}
			});
		}
	}

	/**
	 * Starts the screen from the tab host. A flag of -1 starts it without the slide-in.
	 */
	public void startActivity(Intent intent, int flag) {
		super.startActivity(intent);
		if (flag != -1)
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
