/*
 * Shows a user's friends, followers and favorites as three tabs over one content container. It
 * swaps in one fragment per tab and slides an arrow image under the selected tab. onCreate wires
 * the views, then initData reads the starting tab and user from the Intent and builds or restores
 * that tab's fragment. After that the tabs are colored and sized from the theme and font setting.
 * mTabIndex is the shared state read by the click listener, the styling and the arrow sizing,
 * while memorryTab records where the arrow was last moved so onAnimation can slide from there.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;

public class PersonalPagesActivity extends BaseFragmentActivity {
	private ImageView mCornerTop;
	private RelativeLayout mPagesTitleLayout;
	private View mContentLayout;
	private ImageView mPagesBack;
	private TextView mPagesUsername;
	private TextView mFollowersPage;
	private TextView mFriendsPage;
	private TextView mFavoritesPage;
	private ImageView mPpageArrow;

	/**
	 * Kept for AsyncClass, which needs the activity for its internet check.
	 */
	private Activity mActivity = this;
	private FragmentManager mfFragmentManager;
	/**
	 * Each stays null until its tab is first shown, then is reused on later clicks, so each tab
	 * keeps a single instance.
	 */
	private PersonalFavoriteFragment favoriteFragment;
	private PersonalFollowersFragment followersFragment;
	private PersonalFriendsFragment friendsFragment;
	/**
	 * The user whose pages are shown, taken from the "user" extra or else from DataCache.
	 */
	private User mUser;
	private User mAccount;

	private final int MY_FRIENDS = 0;
	private final int MY_FOLLOWERS = 1;
	private final int MY_FAVORITES = 2;
	private final int TAB_NUMBER = 3;
	// 该界面用到界面的序号0：关注 1：粉丝 2：收藏
	private int mTabIndex = MY_FRIENDS;
	/**
	 * Tab the arrow was last moved to. It starts at friends, where the arrow sits at offset 0.
	 */
	private int memorryTab = 0;
	/**
	 * Duration of the arrow slide on a tab click.
	 */
	private final int MILL_SECOND = 200;

	Theme theme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments restored with the saved state read the theme in their onCreate, which runs in
		// super.onCreate.
		theme = new Theme(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.personal_pages);

		// Paired with the removal in onDestroy, so the list holds this activity only while it
		// exists.
		DataCache.getInstance().listAllActivity.add(this);
		initView();
		initListener();
		// initData must run before initThemeResBacground, because it sets the tab that the styling
		// reads. initView must run first, because getIntentData already touches the favorites tab.
		initData();
		initThemeResBacground();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The short delay lets the tab views be laid out first, since getWidth returns 0 before
		// layout.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mTabIndex == MY_FRIENDS) {
					// The friends tab is at offset 0, so only the arrow width needs to match.
					android.view.ViewGroup.LayoutParams params = mPpageArrow.getLayoutParams();
					params.width = mFriendsPage.getWidth();
					mPpageArrow.setLayoutParams(params);
				} else {
					// A duration of 0 moves the arrow at once. onAnimation does nothing if
					// memorryTab already equals mTabIndex, as on a later resume.
					onAnimation(mTabIndex, 0);
				}
			}
		}, 10);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DataCache.getInstance().listAllActivity.remove(this);
		super.onDestroy();
	}

	@Override
	public void initView() {
		mCornerTop = (ImageView) findViewById(R.id.maaterialtab_corner_top);
		mContentLayout = findViewById(R.id.page_content);
		mPagesTitleLayout = (RelativeLayout) findViewById(R.id.pages_title);
		mPagesBack = (ImageView) findViewById(R.id.pages_back);
		mPagesUsername = (TextView) findViewById(R.id.pages_username);
		mFollowersPage = (TextView) findViewById(R.id.followers_page);
		mFriendsPage = (TextView) findViewById(R.id.friends_page);
		mFavoritesPage = (TextView) findViewById(R.id.favorites_page);
		mPpageArrow = (ImageView) findViewById(R.id.page_arrow);
	}

	@Override
	public void initListener() {
		super.initListener();
		mPagesBack.setOnClickListener(mViewOnclickListener);
		mFriendsPage.setOnClickListener(mViewOnclickListener);
		mFollowersPage.setOnClickListener(mViewOnclickListener);
		mFavoritesPage.setOnClickListener(mViewOnclickListener);
	}

	@Override
	public void initThemeResBacground() {
		// Padding is reset after each background because setting a drawable background can apply
		// that drawable's own padding.
		mCornerTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mCornerTop.setPadding(0, 0, 0, 0);
		mContentLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.bg_detail));
		mPagesTitleLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_detailbar));
		mPagesTitleLayout.setPadding(0, 0, 0, 0);
		mPagesBack.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_back_selector));
		mPpageArrow.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_tab));
		mPagesUsername.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Name_color));
		mFollowersPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_60_color));
		mFriendsPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_60_color));
		mFavoritesPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_60_color));
		// Only the selected tab gets the full link color; the others keep the 60 variant set just
		// above.
		switch (mTabIndex) {
		case MY_FRIENDS:
			mFriendsPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
			break;
		case MY_FOLLOWERS:
			mFollowersPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
			break;
		case MY_FAVORITES:
			mFavoritesPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
			break;
		}
		// setTextSize takes scaled pixels here. A setting that matches no case keeps the sizes
		// from the layout.
		switch (Utils.getFontSize(this)) {
		case FontConfig.FONT_SMALL:
			mPagesUsername.setTextSize(14);
			mFollowersPage.setTextSize(14);
			mFriendsPage.setTextSize(14);
			mFavoritesPage.setTextSize(14);
			break;
		case FontConfig.FONT_NORMAL:
			mPagesUsername.setTextSize(16);
			mFollowersPage.setTextSize(16);
			mFriendsPage.setTextSize(16);
			mFavoritesPage.setTextSize(16);
			break;
		case FontConfig.FONT_LAGER:
			mPagesUsername.setTextSize(18);
			mFollowersPage.setTextSize(18);
			mFriendsPage.setTextSize(18);
			mFavoritesPage.setTextSize(18);
			break;
		case FontConfig.FONT_LARGEST:
			mPagesUsername.setTextSize(20);
			mFollowersPage.setTextSize(20);
			mFriendsPage.setTextSize(20);
			mFavoritesPage.setTextSize(20);
			break;
		}
	}

	@Override
	public void initData() {
		getIntentData();
		mfFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mfFragmentManager.beginTransaction();
		// A fragment restored with the saved state is kept, and its tab becomes the current one.
		Fragment shownFragment = mfFragmentManager.findFragmentById(R.id.page_content);
		if (shownFragment instanceof PersonalFriendsFragment) {
			friendsFragment = (PersonalFriendsFragment) shownFragment;
			mTabIndex = MY_FRIENDS;
		} else if (shownFragment instanceof PersonalFollowersFragment) {
			followersFragment = (PersonalFollowersFragment) shownFragment;
			mTabIndex = MY_FOLLOWERS;
		} else if (shownFragment instanceof PersonalFavoriteFragment) {
			favoriteFragment = (PersonalFavoriteFragment) shownFragment;
			mTabIndex = MY_FAVORITES;
		}
		// Otherwise only the starting tab's fragment is built now. The others are created when
		// their tab is first clicked.
		switch (shownFragment != null ? -1 : mTabIndex) {
		case MY_FRIENDS:
			newFriendsFragment();
			fragmentTransaction.add(R.id.page_content, friendsFragment).commit();
			break;
		case MY_FOLLOWERS:
			newFollowersFragment();
			fragmentTransaction.add(R.id.page_content, followersFragment).commit();
			break;
		case MY_FAVORITES:
			// Favorites is built without arguments, unlike the other two tabs, which get the user
			// id as "uid".
			favoriteFragment = new PersonalFavoriteFragment();
			fragmentTransaction.add(R.id.page_content, favoriteFragment).commit();
			break;
		}
		// 初始化数据
		mPagesUsername.setText(mUser.getScreenName());
		// Each label is a string resource, a colon and a count; a friends count of 120 gives the
		// label followed by ":120". This also overwrites the favorites text set in getIntentData,
		// including the empty text used for another user.
		mFriendsPage.setText(getString(R.string.friends) + ":" + mUser.getFriends_count());
		mFollowersPage.setText(getString(R.string.followers) + ":" + mUser.getFollowers_count());
		mFavoritesPage.setText(getString(R.string.favorites) + ":" + mUser.getFavourites_count());

		// The background task sets the unread mention-comment count to 0 only when a connection is
		// available. Its result is ignored.
		AsyncClass async = new AsyncClass();
		async.execute();
	}

	private View.OnClickListener mViewOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A transaction is begun on every click but committed only when the tab actually
			// changes.
			FragmentTransaction fragmentTransaction = mfFragmentManager.beginTransaction();
			switch (v.getId()) {
			case R.id.pages_back:
				finish();
				System.gc();
				break;
			case R.id.favorites_page:
				// Clicking the tab that is already selected does nothing.
				if (mTabIndex != MY_FAVORITES) {
					// mTabIndex must be set before onAnimation, because setpageArrowWidth reads it
					// to size the arrow for the new tab.
					mTabIndex = MY_FAVORITES;
					onAnimation(mTabIndex, MILL_SECOND);
					if (favoriteFragment == null) {
						favoriteFragment = new PersonalFavoriteFragment();
					}
					// replace takes the current fragment out of the container, but the field keeps
					// it, so it can be shown again later without rebuilding.
					fragmentTransaction.replace(R.id.page_content, favoriteFragment);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.commit();
					mFollowersPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_60_color));
					mFriendsPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_60_color));
					mFavoritesPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
				}
				break;
			case R.id.followers_page:
				if (mTabIndex != MY_FOLLOWERS) {
					mTabIndex = MY_FOLLOWERS;
					onAnimation(mTabIndex, MILL_SECOND);
					if (followersFragment == null) {
						newFollowersFragment();
					}
					fragmentTransaction.replace(R.id.page_content, followersFragment);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.commit();
					mFollowersPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
					mFriendsPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_60_color));
					mFavoritesPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_60_color));
				}
				break;
			case R.id.friends_page:
				if (mTabIndex != MY_FRIENDS) {
					mTabIndex = MY_FRIENDS;
					onAnimation(mTabIndex, MILL_SECOND);
					if (friendsFragment == null) {
						newFriendsFragment();
					}
					fragmentTransaction.replace(R.id.page_content, friendsFragment);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.commit();
					mFollowersPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_60_color));
					mFriendsPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
					mFavoritesPage.setTextColor(theme.getColorFromIdentifier(R.color.Link_60_color));
				}
				break;
			}
		}
	};

	/**
	 * Reads mUser, so getIntentData must have run first.
	 */
	private void newFollowersFragment() {
		followersFragment = new PersonalFollowersFragment();
		Bundle followersExtra = new Bundle();
		followersExtra.putLong("uid", mUser.getId());
		followersFragment.setArguments(followersExtra);
	}

	private void newFriendsFragment() {
		friendsFragment = new PersonalFriendsFragment();
		Bundle friendsExtra = new Bundle();
		friendsExtra.putLong("uid", mUser.getId());
		friendsFragment.setArguments(friendsExtra);
	}

	private class AsyncClass extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			if (Utils.hasInternet(mActivity)) {
				WeiboApplication.mUnreadCount.setMentionCmt(0);
			}
			return null;
		}
	}

	private void getIntentData() {
		if (getIntent() != null) {
			Intent intent = getIntent();
			// Defaults to 0, the friends tab. An out-of-range value leaves no fragment added and
			// no tab highlighted.
			mTabIndex = intent.getIntExtra("material_page", 0);
			// A missing extra counts as the current user, so favorites stays visible.
			boolean isCurrentUser = intent.getBooleanExtra("is_current_user", true);
			if (isCurrentUser) {
				mFavoritesPage.setVisibility(View.VISIBLE);
				mFavoritesPage.setClickable(true);
				mFavoritesPage.setText(R.string.favorites);
			} else {
				// Hiding alone keeps the tab's space; setting the width to 0 also collapses it.
				mFavoritesPage.setVisibility(View.INVISIBLE);
				mFavoritesPage.setClickable(false);
				mFavoritesPage.setText("");
				ViewGroup.LayoutParams params = mFavoritesPage.getLayoutParams();
				params.width = 0;
				mFavoritesPage.setLayoutParams(params);
			}
			User user = (User) intent.getSerializableExtra("user");
			// A missing or null "user" extra falls back to the user cached in DataCache.
			if (user != null) {
				mUser = user;
			} else {
				mUser = DataCache.getInstance().user;
			}
		}
	}

	private void onAnimation(int position, int millSecond) {
		float aimPosition = 0;
		float currentPisition = 0;
		float toY = 0;
		float fromY = 0;
		// Nothing moves if the arrow is already at the target. memorryTab is updated before the
		// animation starts, so the next slide begins from the new tab.
		if (memorryTab != position) {
			currentPisition = calculatePosition(memorryTab);
			aimPosition = calculatePosition(position);
			toY = 0;
			fromY = 0;
			memorryTab = position;
			beginAnimation(currentPisition, aimPosition, toY, fromY, millSecond);
		}
	}

	/**
	 * Offsets are measured from the friends tab's left edge, which is why friends always gives 0.
	 * For example, friends at left 0 and followers at left 240 gives 240 for followers.
	 */
	private float calculatePosition(int tab) {
		float xPiels = 0;
		switch (tab) {
		case MY_FRIENDS:
			xPiels = mFriendsPage.getLeft() - mFriendsPage.getLeft();
			break;
		case MY_FOLLOWERS:
			xPiels = mFollowersPage.getLeft() - mFriendsPage.getLeft();
			break;
		case MY_FAVORITES:
			xPiels = mFavoritesPage.getLeft() - mFriendsPage.getLeft();
			break;
		}
		return xPiels;
	}

	/**
	 * TranslateAnimation moves only the drawing, not the view's layout position. The arrow's
	 * layout spot stays at the friends offset, so every slide uses offsets relative to friends.
	 * Fill-after keeps the arrow drawn at the target, for example from 0 to 240 over 200 ms for
	 * followers.
	 */
	private void beginAnimation(float currentPosition, float aimPosition, float fromY, float toY, int millSecond) {
		TranslateAnimation transAnim = new TranslateAnimation(currentPosition, aimPosition, fromY, toY);
		transAnim.setDuration(millSecond);
		mPpageArrow.startAnimation(transAnim);
		transAnim.setFillAfter(true);
		setpageArrowWidth();
	}

	/**
	 * Widens or narrows the arrow to span the selected tab, since the tab labels can differ in
	 * width.
	 */
	private void setpageArrowWidth() {
		ViewGroup.LayoutParams params = mPpageArrow.getLayoutParams();
		switch (mTabIndex) {
		case MY_FRIENDS:
			params.width = mFriendsPage.getWidth();
			break;
		case MY_FOLLOWERS:
			params.width = mFollowersPage.getWidth();
			break;
		case MY_FAVORITES:
			params.width = mFavoritesPage.getWidth();
			break;
		}
		mPpageArrow.setLayoutParams(params);
	}

	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		// getTheme runs on every setting change. Only a THEME update reapplies drawables and
		// colors; other update types change nothing here.
		theme.getTheme();
		switch (updateType) {
		case THEME:
			initThemeResBacground();
			break;
		default:
			break;
		}
	}
}
