package com.vellefen.sinaweibo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.fragment.ChannelPageFragment;
import com.vellefen.sinaweibo.fragment.IndexPageFragment;
import com.vellefen.sinaweibo.fragment.InfoPageFragment;
import com.vellefen.sinaweibo.fragment.MediaPlayerFragment;
import com.vellefen.sinaweibo.fragment.MorePageFragment;
import com.vellefen.sinaweibo.fragment.ProfilePageFragment;
import com.vellefen.sinaweibo.fragment.RightSlideFragment;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.module.MaterialModule;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.net.HttpAccessUtil;
import com.vellefen.sinaweibo.net.Oauth2AccessToken;
import com.vellefen.sinaweibo.net.Oauth2AccessTokenHeader;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.service.LogoIntentService;
import com.vellefen.sinaweibo.service.VellefenRemoteService;
import com.vellefen.sinaweibo.slidingmenu.lib.SlidingMenu;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The main screen: five pages (home, messages, discover, me, more) switched by the tab bar, the
 * new-post panel sliding in from the right, and the inline media player over everything.
 */
public class MainFragmentActivity extends BaseFragmentActivity {

	private static final int PAGE_INDEX = 0;
	private static final int PAGE_INFO = 1;
	private static final int PAGE_CHANNEL = 2;
	private static final int PAGE_PROFILE = 3;
	private static final int PAGE_MORE = 4;
	private static final String[] PAGE_TAGS = { "index", "info", "channel", "profile", "more" };
	private static final String RIGHT_TAG = "right";

	private static final String ACTION_UNREAD = "com.vellefen.action.VELLEFEN_SERVICE";
	private static final String ACTION_PLAYER_VIDEO = "com.vellefen.sinaweibo.player_video";
	private static final String ACTION_PLAYER_MUSIC = "com.vellefen.sinaweibo.player_music";
	/** Held only by apps signed as this one, so no other app can send the actions above here. */
	private static final String PERMISSION_BROADCAST = "com.vellefen.sinaweibo.permission.BROADCAST";

	/** Read by the pages when they attach, so they are set before any page is added. */
	public Theme theme;
	public NetType netType;
	public App mApp;
	/** Screen size in pixels, for the full-screen player. Updated on rotation. */
	public int mWidth, mHeight;
	/**
	 * Set by the player when its surface went away while playing (the screen left the
	 * foreground); onResume then opens the player again.
	 */
	public boolean isOnResumeMediaPlayer = false;

	private SlidingMenu mSlidingMenu;
	private View[] mTabs;
	private TextView mIndexNum, mMsgNum, mFollowerNum;
	private View mUpdateMsg;
	private View mMediaContainer;

	private int mCurrentPage = -1;
	/** Set once the More page has seen the update flags, so onResume does not show them again. */
	private boolean mAppUpdateCleared = false;
	private int mMediaStreamType;
	private String mMediaUrl;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_UNREAD.equals(action)) {
				UnreadCount unreadCount = (UnreadCount) intent.getSerializableExtra("unread_count");
				if (unreadCount != null) {
					// The count carries the service's pid, which the More page kills on logout.
					WeiboApplication.mUnreadCount = unreadCount;
					showUnreadCount(unreadCount);
				}
			} else if (ACTION_PLAYER_VIDEO.equals(action)) {
				showMediaPlayer(MediaPlayerFragment.STREAM_VIDEO, intent.getStringExtra("video_url"));
			} else if (ACTION_PLAYER_MUSIC.equals(action)) {
				showMediaPlayer(MediaPlayerFragment.STREAM_AUDIO, intent.getStringExtra("music_url"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored from a saved state: the pages are built anew below, and
		// restored ones would stand beside them.
		super.onCreate(null);
		theme = new Theme(this);
		netType = NetType.getInstance(this);
		mApp = new App(this);
		// The account screens change the user without signing in again: the pages ask with the
		// token of the user they show.
		User user = DataCache.getInstance().user;
		if (user != null) {
			HttpAccessUtil.getInstance().setAccessToken(new Oauth2AccessToken(user.getAccessToken(), null, null));
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slidingmenumain);
		DataCache.getInstance().listAllActivity.add(this);
		initView();
		initListener();
		initThemeResBacground();
		initData();
	}

	@Override
	public void initView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		// The pages with their tab bar slide aside to uncover the new-post panel on the right.
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingmenumain);
		mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.main_pages, null));
		mSlidingMenu.setSecondaryMenu(getLayoutInflater().inflate(R.layout.menu_frame_two, null));
		mSlidingMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset));
		mSlidingMenu.setShadowWidth(getResources().getDimensionPixelSize(R.dimen.shadow_width));
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.sidebar_right_shadow);
		mTabs = new View[] { findViewById(R.id.tab_index_layout), findViewById(R.id.tab_msg_layout),
				findViewById(R.id.tab_channel_layout), findViewById(R.id.tab_material_layout),
				findViewById(R.id.tab_more_layout) };
		mIndexNum = (TextView) findViewById(R.id.new_index_num);
		mMsgNum = (TextView) findViewById(R.id.new_msg_num);
		mFollowerNum = (TextView) findViewById(R.id.new_follower_num);
		mUpdateMsg = findViewById(R.id.update_msg);
		mMediaContainer = findViewById(R.id.mediaplay_container);
		mMediaContainer.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		for (int i = 0; i < mTabs.length; i++) {
			final int page = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the page already showing refreshes it.
					if (page == mCurrentPage) {
						refreshCurrentPage();
					} else {
						showPage(page);
					}
				}
			});
		}
		IntentFilter filter = new IntentFilter(ACTION_UNREAD);
		filter.addAction(ACTION_PLAYER_VIDEO);
		filter.addAction(ACTION_PLAYER_MUSIC);
		registerReceiver(mReceiver, filter, PERMISSION_BROADCAST, null);
	}

	@Override
	public void initThemeResBacground() {
		TextView[] badges = { mIndexNum, mMsgNum, mFollowerNum };
		for (TextView badge : badges) {
			badge.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.number_notify));
			badge.setPadding(0, 0, 0, 0);
			badge.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Notice_color));
		}
	}

	@Override
	public void initData() {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.menu_frame_two, new RightSlideFragment(), RIGHT_TAG).commit();
		showPage(PAGE_INDEX);
		showUnreadCount(WeiboApplication.mUnreadCount);
		// The unread poller runs in its own process while auto remind is on.
		if (Utils.getAutoRemind(this)) {
			startService(new Intent(this, VellefenRemoteService.class));
		}
		// The help pages open once, on the first start.
		if (Utils.getIsFirstUseApp(this)) {
			Utils.setIsFirstUseApp(this, false);
			startActivity(new Intent(this, VellefenHelpActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (DataCache.getInstance().exitFlag) {
			finish();
			return;
		}
		if (mApp.isPaused())
			mApp.onResume();
		showAppUpdate();
		if (isOnResumeMediaPlayer) {
			isOnResumeMediaPlayer = false;
			if (mMediaUrl != null)
				showMediaPlayer(mMediaStreamType, mMediaUrl);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mApp.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		mApp.shutdown();
		DataCache.getInstance().listAllActivity.remove(this);
		MessagesModule.getInstance(this).clearData();
		MaterialModule.getInstance(this).cleanMaterialData();
		super.onDestroy();
	}

	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		theme.getTheme();
		if (updateType == SettingChangeListener.UpdateType.THEME) {
			initThemeResBacground();
			// The other pages have no views now; they take the new theme when they are attached.
			Fragment page = getPage(mCurrentPage);
			if (page instanceof BaseFragment && page.getView() != null)
				((BaseFragment) page).initThemeResBacground();
		}
	}

	private Fragment getPage(int page) {
		if (page < 0)
			return null;
		return getSupportFragmentManager().findFragmentByTag(PAGE_TAGS[page]);
	}

	/**
	 * Only the page showing is attached. The others keep their state but lose their views, and
	 * build them again when they come back.
	 */
	private void showPage(int page) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
		Fragment current = getPage(mCurrentPage);
		if (current != null)
			ft.detach(current);
		Fragment next = getPage(page);
		if (next == null) {
			ft.add(R.id.main_content, newPage(page), PAGE_TAGS[page]);
		} else {
			ft.attach(next);
		}
		ft.commit();
		// Run now, so a quick second tap finds the page by its tag.
		fm.executePendingTransactions();
		mCurrentPage = page;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == page);
		}
	}

	private Fragment newPage(int page) {
		switch (page) {
		case PAGE_INFO:
			return new InfoPageFragment();
		case PAGE_CHANNEL:
			return new ChannelPageFragment();
		case PAGE_PROFILE:
			return new ProfilePageFragment();
		case PAGE_MORE:
			return new MorePageFragment();
		default:
			return new IndexPageFragment();
		}
	}

	private void refreshCurrentPage() {
		if (mCurrentPage != PAGE_INDEX && mCurrentPage != PAGE_INFO && mCurrentPage != PAGE_PROFILE)
			return;
		if (!Utils.hasInternet(this)) {
			mApp.showToast(R.string.no_internet, 100, true);
			return;
		}
		Fragment page = getPage(mCurrentPage);
		switch (mCurrentPage) {
		case PAGE_INDEX:
			IndexPageFragment index = (IndexPageFragment) page;
			if (index.isBilateral) {
				index.refreshBilateral();
			} else {
				index.getDataRefreshView();
			}
			break;
		case PAGE_INFO:
			InfoPageFragment info = (InfoPageFragment) page;
			// clickable is released by the page when its load completes.
			if (info.clickable) {
				info.clickable = false;
				info.setPotitionToTop();
				info.refreshData();
			}
			break;
		case PAGE_PROFILE:
			((ProfilePageFragment) page).clickTabToRefresh();
			break;
		}
	}

	private void showUnreadCount(UnreadCount unreadCount) {
		setBadge(mIndexNum, unreadCount.getStatus());
		setBadge(mMsgNum, unreadCount.getMessage());
		setBadge(mFollowerNum, unreadCount.getFollower());
		// The page showing takes the new counts into its own titles.
		Fragment page = getPage(mCurrentPage);
		if (page != null && page.getView() != null) {
			if (mCurrentPage == PAGE_INFO) {
				((InfoPageFragment) page).refreshTitleText(unreadCount);
			} else if (mCurrentPage == PAGE_PROFILE) {
				((ProfilePageFragment) page).setNewFlwerVisibility(unreadCount.getFollower());
			}
		}
	}

	private void setBadge(TextView badge, int num) {
		if (num > 0) {
			badge.setText(String.valueOf(num >= 999 ? 999 : num));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	/**
	 * The More tab is marked while the daily settings report a new app or new skins.
	 */
	private void showAppUpdate() {
		SharedPreferences sp = getSharedPreferences("app_version_info", Context.MODE_PRIVATE);
		boolean update = sp.getInt("vellefen_update", 0) == 1 || sp.getInt("skin_update", 0) == 1;
		mUpdateMsg.setVisibility(update && !mAppUpdateCleared ? View.VISIBLE : View.GONE);
	}

	/**
	 * Hides the tab badge of the page that has just shown its news. The counts themselves stay,
	 * because the pages read them for their own titles.
	 */
	public void clearMsg(Constant.MsgTaskType type) {
		switch (type) {
		case CLEAR_STATUS:
			mIndexNum.setVisibility(View.GONE);
			break;
		case CLEAR_INFO:
			mMsgNum.setVisibility(View.GONE);
			break;
		case CLEAR_FOLLOWER:
			mFollowerNum.setVisibility(View.GONE);
			break;
		case CLEAR_APP_UPDATE:
			mAppUpdateCleared = true;
			mUpdateMsg.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The user's own avatar leads to the me page.
	 */
	public void clickMyAvatar() {
		closeRightLayout();
		if (mCurrentPage != PAGE_PROFILE)
			showPage(PAGE_PROFILE);
	}

	public void openRightLayout() {
		mSlidingMenu.showSecondaryMenu();
	}

	public void closeRightLayout() {
		mSlidingMenu.showContent();
	}

	private void showMediaPlayer(int streamType, String url) {
		mMediaStreamType = streamType;
		mMediaUrl = url;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment old = fm.findFragmentByTag(MediaPlayerFragment.TAG);
		if (old != null)
			ft.remove(old);
		MediaPlayerFragment player = new MediaPlayerFragment();
		Bundle args = new Bundle();
		args.putInt("stream_type", streamType);
		args.putString("url", url);
		player.setArguments(args);
		ft.add(R.id.mediaplay_container, player, MediaPlayerFragment.TAG);
		// It may run from onResume before the saved state is cleared.
		ft.commitAllowingStateLoss();
		mMediaContainer.setVisibility(View.VISIBLE);
	}

	public void removeMediaplayerFragment() {
		Fragment player = getSupportFragmentManager().findFragmentByTag(MediaPlayerFragment.TAG);
		if (player != null) {
			// The player also calls this when its surface goes away in the background.
			getSupportFragmentManager().beginTransaction().remove(player).commitAllowingStateLoss();
		}
		mMediaContainer.setVisibility(View.GONE);
	}

	public void setFullscreen(boolean fullscreen) {
		if (fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private MediaPlayerFragment getMediaPlayer() {
		return (MediaPlayerFragment) getSupportFragmentManager().findFragmentByTag(MediaPlayerFragment.TAG);
	}

	/**
	 * The manifest keeps this activity through rotations. The player turns the screen for full
	 * screen, and is sized here once the new size is known.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		MediaPlayerFragment player = getMediaPlayer();
		if (player != null && player.MEDIAPLAYER_TYPE == MediaPlayerFragment.MEDIAPLAYER_FILLSCREEN) {
			player.fullPlayScreen();
		}
	}

	@Override
	public void onBackPressed() {
		MediaPlayerFragment player = getMediaPlayer();
		if (player != null && player.MEDIAPLAYER_TYPE == MediaPlayerFragment.MEDIAPLAYER_FILLSCREEN) {
			// Back leaves full screen first, as the full-screen button does.
			player.initPlayerUI(player.STREAM_TYPE, MediaPlayerFragment.MEDIAPLAYER_PLAYING);
		} else if (mSlidingMenu.isMenuShowing()) {
			closeRightLayout();
		} else if (Utils.isBackKeyToExit(this)) {
			// The link map is persisted before the app exits.
			WeiboSerializationManeger.writeShortLongLinks(this, WeiboApplication.mShortLongLinkMap);
			super.onBackPressed();
			Utils.exitAppNoPoP();
		} else {
			// Back moves the task to the home screen instead of finishing it.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);

			// yyyy-MM-dd is fixed width, so string order is date order: the settings request runs
			// at most once a day, and only when online.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (Utils.hasInternet(this) && today.compareTo(Utils.getBeforeDate(this)) > 0) {
				Intent setting = new Intent(this, LogoIntentService.class);
				setting.setAction("logo_appseting");
				startService(setting);
				Utils.setBeforeDate(this, today);
			}
			Intent clearCache = new Intent(this, LogoIntentService.class);
			clearCache.setAction("logo_clear_cache");
			startService(clearCache);
		}
	}
}
