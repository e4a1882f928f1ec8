/*
 * Displays a list of statuses held by the shared StatusesModule singleton, with a slide-down panel
 * that picks a content filter (feature 0 to 4) and a source (all, mutual attention, or a named
 * group). Every load cancels any running task and starts an IndexStatusAsyncTask or
 * IndexBilateralAsyncTask, whose onPreStart copies feature and list_id into the module through
 * setModuleParams. When a task ends, one of the three *Complete methods copies the module's status
 * list into mIndexList and notifies WeiboIndexAdapter. The flags refreshing, getMoreing and
 * clickable keep a pull-refresh, a load-more and a tab-tap refresh from overlapping. initView must
 * run before initData and initListener, because both use the views, the adapters and the account
 * it sets up.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.guohead.sdk.GHView;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.asynctask.IndexBilateralAsyncTask;
import com.vellefen.sinaweibo.asynctask.IndexStatusAsyncTask;
import com.vellefen.sinaweibo.asynctask.NewsInfoAsyncTask;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.Group;
import com.vellefen.sinaweibo.domain.Groups;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.utils.SettingUtils;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan.TextViewSpanClickListener;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.CustomListView.LoadImageCallback;
import com.vellefen.sinaweibo.view.StatusItemViewHolder;
import com.vellefen.sinaweibo.view.VellefenToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener only for the close corner of the ad header; the onClick near the end
 * of the class handles that corner and nothing else.
 */
public class WeiboIndexActivity extends BaseTabActivity implements
		OnClickListener {
	private WeiboApplication application = null;
	private FunctionHandler functionHandler = null;

	private View mTitleLayout;
	private ImageView mIndexTitleCorner;
	private View mIndexLayout;
	private CustomListView mIndexListView;

	private View mTieleLeft;

	private TextView mIndexAccountName;
	private ImageView mIndexGroupChoseBtn;
	private ImageView mPlusBtn;

	private UpdateUiReceiver mReceiver;
	private User account;
	private DataCache dataCache;

	/**
	 * Added to a row's position to form that row's view id, so the shared click listener can
	 * recover the position. Row 7 gets id 10000007, and 10000007 minus 10000000 gives back 7.
	 */
	private final int itemIdDelta = 10000000;
	private static final int DETAIL_DETELE_RESULT = 1005;
	private WeiboIndexAdapter indexAdapter;
	private List<Status> mIndexList;
	/**
	 * Both load flags start true, so pull-refresh and load-more are refused until the first
	 * completion method clears them.
	 */
	private boolean refreshing = true;
	private boolean getMoreing = true;
	/**
	 * Lock for the tab-tap refresh: cleared when that refresh starts and set again only in
	 * refreshDataComplete.
	 */
	private boolean clickable = true;// ------标签钮点击事件锁

	/**
	 * Filter code matching the panel buttons: 0 all, 1 the write button, 2 picture, 3 video, 4
	 * music. Code 2 also switches rows to the picture layout and larger thumbnails.
	 */
	private int feature = 0;// 全部微博
	/**
	 * Group id sent to the module. A value above 0 means a named group, the mutual-attention row
	 * sets 0, and the all-groups row sets -1.
	 */
	private long list_id = 0;
	/**
	 * Horizontal start offset in pixels for the panel's mask. It is set to 2 dip before the five
	 * slide animations are built and to the chosen slot after each selection.
	 */
	int fromX = 0;
	private PopupWindow leftPopup;
	private ListView leftGroupSpinner;
	private List<Group> gs = new ArrayList<Group>();
	private RadioButton leftAllBtn;
	private RadioButton leftWriteBtn;
	private RadioButton leftPictureBtn;
	private RadioButton leftMusicBtn;
	private RadioButton leftVideoBtn;
	/**
	 * Ordered all, write, picture, video, music so that the array index equals the feature code;
	 * setRadioBtnAlpha depends on that order.
	 */
	private RadioButton radioBtn[];
	private GroupAdapter groupAdapter;
	private View leftWindow;

	private boolean isBilateral = false;// 是否是互相关注列表
	/**
	 * Id of the top status taken just before a refresh. Rows whose id is larger are drawn with the
	 * "new" time colour.
	 */
	private long sinceID = 0;
	// 第一次进入显示大图模式
	private boolean firstBigPicture = true;

	/**
	 * Handles to the running tasks, kept so that the reset*Task methods can cancel them before a
	 * new load or in onDestroy.
	 */
	private AsyncTask<Void, Void, Throwable> infoNewsTask;
	private AsyncTask<HashMap<String, String>, Void, Throwable> indexStatusTask;
	private AsyncTask<HashMap<String, String>, Void, Throwable> indexBilateralTask;
	private ImageView groupMask;
	private String selectedGroupName;

	/**
	 * Called by CustomListView while scrolling, so that full pictures of the visible rows can be
	 * downloaded ahead of time.
	 */
	private CustomListView.LoadImageCallback loadImageCallback;

	/**
	 * One slide per panel slot, from fromX to 2, 42, 82, 122 or 162 dip.
	 */
	private TranslateAnimation zeroAnimation;
	private TranslateAnimation firstAnimation;
	private TranslateAnimation secondAnimation;
	private TranslateAnimation thirdAnimation;
	private TranslateAnimation fourthAnimation;

	private StatusesModule mStatusesModule;
	private View mTabChildView;

	private Activity mParentActivity;

	private View ghViewLayout;
	private ImageView ghControlView;
	private GHView ghView;
	/**
	 * True while the ad header is in the list. It adds one row to the header offset used by the
	 * long-click handler.
	 */
	private boolean is_ad_show;

	/**
	 * Layout id and title flag are handed to the base class when the object is built, which is
	 * before onCreate runs.
	 */
	public WeiboIndexActivity() {
		this.setLayoutResID(R.layout.weibo_index);
		this.setTitleFlag(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParentActivity = getParent();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// The flag is cleared before the help screen starts, so the help screen opens only on the
		// first launch.
		if (Utils.getIsFirstUseApp(this)) {
			Utils.setIsFirstUseApp(this, false);
			Intent intent = new Intent(this, VellefenHelpActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Gets the parent again in case it was not yet set when onCreate ran.
		if (mParentActivity == null) {
			mParentActivity = getParent();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// WeiboDetailActivity was started with the row position as POSITION. Because mIndexList is
		// a copy of the module's list in the same order, deleting at that position in the module
		// and copying the list again removes the same status from both.
		case DETAIL_DETELE_RESULT:
			if (resultCode == RESULT_OK) {
				// getExtras is read without a null check, so any OK result for this request code
				// must carry POSITION.
				int deletePosition = data.getExtras().getInt("POSITION");
				StatusesModule.getInstance(getApplicationContext())
						.deleteStatusFromLocation(deletePosition);
				mIndexList.clear();
				mIndexList.addAll(StatusesModule
						.getInstance(getApplicationContext()).statuses
						.getStatusList());
				indexAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void initThemeResBacground() {

		// Runs again from doActivitySettingChange whenever the theme changes, so every themed
		// drawable and colour of the title bar and panel is set here.
		mTitleLayout
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.mask_timeline_ref_top));
		// Padding is reset after each background change because a padded background drawable
		// replaces the view's own padding.
		mTitleLayout.setPadding(0, 0, 0, 0);

		mIndexTitleCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mIndexTitleCorner.setPadding(0, 0, 0, 0);

		mIndexLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.index_listview_bg_repeat));

		mTieleLeft.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_title_selector));
		mTieleLeft.setPadding(0, 0, 0, 0);

		mPlusBtn.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_icon_plus));

		mPlusBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_m_selector));
		// 8 dip of padding on every side keeps the plus icon inside its button background.
		int padding = Utils.dip2px(this, 8f);
		mPlusBtn.setPadding(padding, padding, padding, padding);

		mIndexAccountName.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));
		mIndexAccountName.setShadowLayer(1.f, 0.f, 0.f,
				theme.getColorFromIdentifier(R.color.Mask_Title_shadow));

		leftWindow.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_bar_bg));
		leftAllBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_all_on));
		leftWriteBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_write_on));
		leftPictureBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_pic_on));
		leftMusicBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_music_on));
		leftVideoBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_video_on));
		// The new drawables start fully opaque, so the feature highlight has to be applied to them
		// again.
		setRadioBtnAlpha();
	}

	@Override
	public void initData() {
		mStatusesModule = StatusesModule.getInstance(this);
		mIndexList = new ArrayList<Status>();
		indexAdapter = new WeiboIndexAdapter(this);
		mIndexListView.setAdapter(indexAdapter);
		// After an account switch the stored group setting is reset to 0. feature keeps its field
		// value, so setGroupBackground shows whatever filter that is (0 on a new instance), and
		// the list is reloaded from the network.
		if (Utils.getIsUpdateAccount(this)) {
			Utils.setUpdateAccount(this, false);
			SettingUtils.setGroupIdSettingIndex(this, 0);
			setGroupBackground();
			titleNameSettingNormal();
			fillIndexDataFromNet();
		} else {
			// Otherwise the last filter, source and group are restored from settings before any
			// data is shown.
			feature = SettingUtils.getIsFeatureIndex(this);
			setGroupBackground();
			if (SettingUtils.getIsAttentionIndex(this)) {
				isBilateral = true;
				mIndexAccountName.setText(getResources().getString(
						R.string.mutual_attention));
			} else {
				list_id = SettingUtils.getGroupIdSettingIndex(this);
				// A positive id is a named group, so its stored name is shown; selectedGroupName
				// was already read in initLeftWindow during initView.
				if (Long.valueOf(list_id) > 0) {

					mIndexAccountName.setText(selectedGroupName);
				} else {
					titleNameSettingNormal();
				}
			}
			// Data is taken from memory first, then from the local store, and only when both are
			// empty from the network.
			if (StatusesModule.getInstance(this).statuses == null) {
				Statuses statuses = StatusesModule.getInstance(this)
						.fillIndexDataFromLocal();
				if (statuses != null) {
					fillDataComplete();
				} else {
					fillIndexDataFromNet();
				}
			} else {
				fillDataComplete();
			}
		}
	}

	private void setRadioBtnAlpha() {
		// For example, with feature 2 the picture button gets alpha 255 and the other four get
		// alpha 100.
		for (int i = 0; i < radioBtn.length; i++) {
			if (i == feature) {
				radioBtn[i].getBackground().setAlpha(255);
			} else {
				radioBtn[i].getBackground().setAlpha(100);
			}
		}
	}

	private void setGroupBackground() {
		// Any code outside 0 to 4 falls back to the all view. The order of the cases follows the
		// feature codes, not the mask slots: music uses the third slide and video the fourth.
		switch (feature) {
		case 0:
			resetAllStatus();
			break;
		case 1:
			resetOrignalStatus();
			break;
		case 2:
			resetPictureStatus();
			break;
		case 3:
			resetVideoStatus();
			break;
		case 4:
			resetMusicStatus();
			break;
		default:
			resetAllStatus();
			break;
		}
	}

	private void titleNameSettingNormal() {
		// The title shows either the account's screen name or the all-groups label, depending on a
		// display setting.
		if (Utils.getTimelineUserNameShow(this)) {
			mIndexAccountName.setText(account.getScreen_name());
		} else {
			mIndexAccountName.setText(getResources().getString(
					R.string.all_group));
		}
	}

	/**
	 * Full reload in mode 3 that ends in fillDataComplete. It does not set the busy flags itself;
	 * loadData sets them before calling it.
	 */
	private void fillIndexDataFromNet() {
		resetIndexBilateralTask();
		resetIndexStatusTask();
		// The empty HashMap array is only there to fill the varargs parameter of execute.
		this.indexStatusTask = new IndexStatusAsyncTask(WeiboIndexActivity.this,
				mIndexListView, 3) {
			@Override
			protected void onPreStart() {
				setModuleParams();
			}

			@Override
			protected void onPostRun(Statuses statuses) {
				fillDataComplete();
			}
		}.execute(new HashMap[0]);
	}

	/**
	 * Called from each task's onPreStart, so the module uses the filter and group that are current
	 * when the task starts, not when it was created.
	 */
	private void setModuleParams() {
		StatusesModule.getInstance(WeiboIndexActivity.this).mFeature = feature;
		StatusesModule.getInstance(WeiboIndexActivity.this).mSelectedGroupId = list_id;
	}

	/**
	 * Mode 1 load that ends in refreshDataComplete. Callers set refreshing first.
	 */
	private void refreshIndexData() {
		resetIndexBilateralTask();
		resetIndexStatusTask();
		this.indexStatusTask = new IndexStatusAsyncTask(this, this.mIndexListView,
				1) {
			@Override
			protected void onPreStart() {
				setModuleParams();
			}

			@Override
			protected void onPostRun(Statuses statuses) {
				refreshDataComplete();
			}
		}.execute(new HashMap[0]);
	}

	/**
	 * Mode 2 load that ends in moreDataComplete, for the next older page.
	 */
	private void moreIndexData() {
		resetIndexBilateralTask();
		resetIndexStatusTask();
		this.indexStatusTask = new IndexStatusAsyncTask(this, this.mIndexListView,
				2) {
			@Override
			protected void onPreStart() {
				setModuleParams();
			}

			@Override
			protected void onPostRun(Statuses statuses) {
				moreDataComplete();
			}
		}.execute(new HashMap[0]);
	}

	/**
	 * Replaces the whole list and sets sinceID to the new top, so after a full load no row is
	 * drawn as new. The count toast and sound play only when the module reports refreshed items.
	 */
	private void fillDataComplete() {
		if (mStatusesModule.statuses != null) {
			mIndexList.clear();
			mIndexList.addAll(mStatusesModule.statuses.getStatusList());
			indexAdapter.notifyDataSetChanged();
			if (mIndexList != null && mIndexList.size() > 0) {
				sinceID = mIndexList.get(0).getId();
			}
			if (mStatusesModule.statuses != null
					&& mStatusesModule.statuses.getStatusList().size() > 0) {
				int refreshNum = StatusesModule
						.getInstance(WeiboIndexActivity.this).mCountOfRefreshData;
				if (refreshNum > 0) {
					VellefenToast.makeText(
							this,
							refreshNum
									+ getResources().getString(
											R.string.refresh_num),
							Toast.LENGTH_SHORT, theme).show();
					mIndexListView.playRefreshsound();
				}
			}
			// 图片模式第一次进入时显示
			if (feature == 2 && firstBigPicture) {
				firstBigPicture = false;
				VellefenToast.makeText(this,
						getResources().getString(R.string.picture_mode),
						Toast.LENGTH_SHORT, theme).show();
			}

			// Ad loading is started only after data has arrived, and only while the ad header is
			// still shown.
			if (is_ad_show)
				ghView.startLoadAd();
		}
		// Both flags are cleared even when the module has no data, so the user can try again.
		refreshing = false;
		getMoreing = false;
	}

	/**
	 * sinceID was taken before the refresh started and is left unchanged here. If the top id was
	 * 500 and the refresh brings 503 and 501, those two rows get the new colour.
	 */
	private void refreshDataComplete() {
		if (mStatusesModule.statuses != null) {
			mIndexList.clear();
			mIndexList.addAll(mStatusesModule.statuses.getStatusList());
			if (StatusesModule.getInstance(getApplicationContext()).mCountOfRefreshData > 0) {
				int refreshNum = StatusesModule
						.getInstance(getApplicationContext()).mCountOfRefreshData;
				if (refreshNum > 0) {
					VellefenToast.makeText(
							this,
							refreshNum
									+ getResources().getString(
											R.string.refresh_num),
							Toast.LENGTH_SHORT, theme).show();
				}
				mIndexListView.playRefreshsound();
			}

			indexAdapter.notifyDataSetChanged();
		}
		// The news info request runs only for filter 0 with list_id exactly 0, which includes
		// mutual attention but not the all-groups row's -1.
		if (feature == 0 && list_id == 0) {
			getNewsInfo();
		}
		// Releases the tab-tap lock set in the tab click handler.
		clickable = true;
		refreshing = false;
		getMoreing = false;
	}

	/**
	 * Load-more clears only getMoreing; refreshing belongs to the refresh path.
	 */
	private void moreDataComplete() {
		if (mStatusesModule.statuses != null) {
			mIndexList.clear();
			mIndexList.addAll(mStatusesModule.statuses.getStatusList());
			indexAdapter.notifyDataSetChanged();
		}
		getMoreing = false;
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void initView() {
		// The account comes from the in-memory cache, or from the database by the stored user id
		// when the cache is empty, and is stored back into the cache.
		dataCache = DataCache.getInstance();
		if (dataCache.user == null) {
			long userId = Utils.getUserId(this);
			dataCache.user = SQLiteProviderCommon.providerFactory(this)
					.findUserById(String.valueOf(userId));
		}
		account = dataCache.user;
		mTitleLayout = findViewById(R.id.index_title_layout);
		mIndexTitleCorner = (ImageView) findViewById(R.id.index_title_corner);
		mIndexLayout = findViewById(R.id.index_layout);
		mIndexListView = (CustomListView) findViewById(R.id.index_listview);

		mTieleLeft = findViewById(R.id.index_title_left);
		mIndexGroupChoseBtn = (ImageView) findViewById(R.id.index_groupchose);
		mPlusBtn = (ImageView) findViewById(R.id.index_plus);
		mIndexAccountName = (TextView) findViewById(R.id.index_account_name);
		// The cast requires this activity to be hosted by MainActivity, whose tab view is used as
		// a second refresh trigger.
		MainActivity mainParentActivity = (MainActivity) getParent();
		mTabChildView = mainParentActivity.mTabIndexLayout;
		// Must run before the header is added, because is_ad_show decides whether it is added at
		// all.
		updateAD();
		LayoutInflater mInflater = LayoutInflater.from(this);
		leftWindow = mInflater.inflate(R.layout.weibo_slider_left, null);
		ghViewLayout = mInflater.inflate(R.layout.index_header_gh, null);
		ghView = (GHView) ghViewLayout.findViewById(R.id.index_mGHView_1);
		ghControlView = (ImageView) ghViewLayout
				.findViewById(R.id.topic_bottom_corner);
		ghView.setAdUnitId("YOUR_GUOHEAD_AD_UNIT_ID");
		// With the ad header added, list positions move down by one more row; the long-click
		// offset and the loadImageCallback index both depend on this.
		if (is_ad_show)
			mIndexListView.addHeaderView(ghViewLayout);
		application = (WeiboApplication) this.getApplication();
		functionHandler = new FunctionHandler();
		// Publishes the handler on the application object so that code holding the application can
		// post codes 1 to 5 to it; onDestroy removes it again.
		application.functionHandler = functionHandler;
		initLeftWindow();

	}

	private void updateAD() {
		// Reads ad_have with a default of 1, so ads are shown unless a value of 0 or less was
		// stored.
		int ad_needupdate = getSharedPreferences("app_version_info",
				Context.MODE_PRIVATE).getInt("ad_have", 1);
		if (ad_needupdate > 0)
			is_ad_show = true;
		else
			is_ad_show = false;
	}

	private void initLeftWindow() {
		leftAllBtn = (RadioButton) leftWindow
				.findViewById(R.id.index_left_radiobutton_all);
		leftWriteBtn = (RadioButton) leftWindow
				.findViewById(R.id.index_left_radiobutton_write);
		leftPictureBtn = (RadioButton) leftWindow
				.findViewById(R.id.index_left_radiobutton_picture);
		leftMusicBtn = (RadioButton) leftWindow
				.findViewById(R.id.index_left_radiobutton_music);
		leftVideoBtn = (RadioButton) leftWindow
				.findViewById(R.id.index_left_radiobutton_video);
		leftGroupSpinner = (ListView) leftWindow
				.findViewById(R.id.index_left_listview);
		radioBtn = new RadioButton[] { leftAllBtn, leftWriteBtn,
				leftPictureBtn, leftVideoBtn, leftMusicBtn };

		// The slots are 40 dip apart (2, 42, 82, 122, 162), one per panel button, and fillAfter
		// keeps the mask at the end of the slide.
		fromX = Utils.dip2px(this, 2);

		groupMask = (ImageView) leftWindow.findViewById(R.id.index_left_mask);
		zeroAnimation = new TranslateAnimation(fromX,
				Utils.dip2px(this, 2), 0, 0);
		firstAnimation = new TranslateAnimation(fromX,
				Utils.dip2px(this, 42), 0, 0);
		secondAnimation = new TranslateAnimation(fromX,
				Utils.dip2px(this, 82), 0, 0);
		thirdAnimation = new TranslateAnimation(fromX,
				Utils.dip2px(this, 122), 0, 0);
		fourthAnimation = new TranslateAnimation(fromX,
				Utils.dip2px(this, 162), 0, 0);
		zeroAnimation.setFillAfter(true);
		firstAnimation.setFillAfter(true);
		secondAnimation.setFillAfter(true);
		thirdAnimation.setFillAfter(true);
		fourthAnimation.setFillAfter(true);

		getDefaultSeletedGroupName();

		groupAdapter = new GroupAdapter(this);
		leftGroupSpinner.setAdapter(groupAdapter);
	}

	private void getDefaultSeletedGroupName() {
		// With no stored name, the all-groups row is treated as selected.
		selectedGroupName = SettingUtils.getGroupNameSettingIndex(this);
		if (TextUtils.isEmpty(selectedGroupName)) {
			selectedGroupName = getString(R.string.all_group);
		}
	}

	@Override
	public void initListener() {
		// Pull-down refresh and the load-more footer each choose the mutual-attention task or the
		// status task according to isBilateral.
		mIndexListView
				.setonRefreshListener(new DropDownRefreshListener());
		mIndexListView.setOnClickmMoreViewListener(new MoreOnClickListener());
		mIndexListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView,
							View view, int index, long id) {
						// List positions include header rows: one always, plus the ad header when
						// shown. With the ad shown, position 5 maps to mIndexList index 3;
						// positions outside the list are ignored.
						int offset = is_ad_show ? 2 : 1;
						if (index >= offset && index - offset < mIndexList.size()) {
							longClickAction(index - offset);
						}
						return true;
					}
				});

		// Tapping the home tab while another tab is open only switches tabs. Tapping it while
		// already on tab 0 refreshes, when online and nothing is loading.
		mTabChildView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity mainParentActivity = (MainActivity) getParent();
				int tab = mainParentActivity.mTabHost.getCurrentTab();
				if (tab != 0) {
					mainParentActivity.mTabHost.setCurrentTab(0);
				} else {
					if (Utils.hasInternet(getApplicationContext())) {
						if (clickable && !refreshing && !getMoreing) {
							// Set before the refresh starts so that repeated taps are ignored
							// until refreshDataComplete releases the lock.
							clickable = false;
							if (isBilateral) {
								refreshBilateral();
							} else {
								getDataRefreshView();
							}
						}
					} else {
						mApp.showToast(R.string.no_internet, 100, true);
					}
				}

			}
		});

		// The title's left part opens the filter panel, a short press on plus sends a broadcast,
		// and a long press on plus opens the compose screen directly.
		mTieleLeft.setOnClickListener(lefeLayoutListener);
		mPlusBtn.setOnClickListener(rightLayoutListener);
		mPlusBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				openToEditNewWeibo();
				return true;
			}
		});

		initLeftWindowListener();

		// Only on Wi-Fi, and only when the first visible position is past 0 and the view is not at
		// the bottom, the full picture of each visible status is downloaded ahead of time.
		loadImageCallback = new LoadImageCallback() {
			@Override
			public void loadImageCallback(int firstVisibleItem,
					int visibleItemCount, int totalItems) {
				if (Utils.hasInternet(getApplicationContext())) {
					if (Utils.isWiFiNetworkUsed(getApplicationContext())) {
						if (firstVisibleItem > 0
								&& firstVisibleItem + visibleItemCount != totalItems) {
							int end = firstVisibleItem + visibleItemCount;
							Status status;
							// List positions are one ahead of mIndexList because of the first
							// header row. With firstVisibleItem 3 and visibleItemCount 4,
							// positions 3 to 6 map to statuses 2 to 5.
							for (int index = firstVisibleItem; index < mIndexList
									.size() && index < end; index++) {
								status = mIndexList.get(index - 1);
								String wholePictureURL = "";
								String smallPictureURL = "";
								String adaptationImageURL = "";
								// Picture mode looks up its thumbnail under the URL that NetType
								// derives, so that the cache lookup below finds the same bitmap
								// the row displays.
								if (feature == 2) {
									smallPictureURL = netType
											.getTimelinePictureUrl(status
													.getThumbnail_pic());
								} else {
									smallPictureURL = status
											.getThumbnail_pic();
								}

								Status retweetedStatus = status
										.getRetweeted_status();
								// For a repost, the picture to fetch is the original status's; the
								// repost's own original picture is used only when there is no
								// original status.
								if (retweetedStatus != null) {
									if (retweetedStatus.getOriginal_pic()
											.length() > 0) {
										wholePictureURL = retweetedStatus
												.getOriginal_pic();
									}
								} else {
									if (status.getOriginal_pic().length() > 0) {
										wholePictureURL = status
												.getOriginal_pic();
									}
								}
								// The cached thumbnail is passed to Utils.adaptationImageUrl,
								// which chooses the URL to download from it and the original
								// picture URL.
								Bitmap bitmap = imageLoader
										.getShowImageBitmap(smallPictureURL);
								adaptationImageURL = Utils
										.adaptationImageUrl(
												getApplicationContext(),
												bitmap, wholePictureURL);
								imageLoader
										.preDownloadImageMethod(adaptationImageURL);
							}
						}
					}
				}
			}

			@Override
			public void notLoadImageCallback() {
			}
		};
		ghControlView.setOnClickListener(this);
		mIndexListView.setLoadImageCallback(loadImageCallback);
	}

	private void longClickAction(final int index) {
		final Status s = mIndexList.get(index);
		String[] longItems = null;
		// The favourited state chooses between two item arrays, so entry 0 toggles between
		// removing and adding the favourite.
		if (s != null && s.isFavorited()) {
			longItems = getResources().getStringArray(
					R.array.status_long_click_unfav);
		} else {
			longItems = getResources()
					.getStringArray(R.array.status_long_click);
		}
		// The id and the status are captured for the dialog and task callbacks; s is read here
		// without a null check.
		final Long id = s.getId();
		new AlertDialog.Builder(WeiboIndexActivity.this)
				.setTitle(s.getUser().getScreenName())
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setItems(longItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Entry 0 toggles the favourite on a background task; entries 1 and 2 open
						// the compose screen with task_type 2 and 1 and pass the status.
						if (which == 0) {
							if (Utils.hasInternet(WeiboIndexActivity.this)) {
								final FavoritesModule favoritesModule = FavoritesModule
										.getInstance(WeiboIndexActivity.this);

								if (s.isFavorited()) {
									new AsyncTask<Void, Void, Boolean>() {
										private ProgressDialog progressDialog = new ProgressDialog(
												WeiboIndexActivity.this);

										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog.setCancelable(true);
											progressDialog
													.setMessage(getString(R.string.waitdelete));
											progressDialog.show();
										}

										@Override
										protected Boolean doInBackground(
												Void... params) {
											// The network call runs in doInBackground; the dialog
											// and toast calls stay in onPreExecute and
											// onPostExecute on the UI thread.
											boolean bool = favoritesModule
													.deleteFavoriteById(id);
											return bool;
										}

										@Override
										protected void onPostExecute(
												Boolean boolResult) {
											progressDialog.cancel();
											if (boolResult) {
												// The local flag changes only after the server call
												// succeeds, so the next long press shows the
												// matching menu.
												s.setFavorited(false);
												mApp.showToast(
														getString(R.string.delete_favorite),
														100, true);
											} else {
												mApp.showToast(
														getString(R.string.delete_fail),
														100, true);
											}
										}
									}.execute();
								} else {
									new AsyncTask<Void, Void, Boolean>() {
										private ProgressDialog progressDialog = new ProgressDialog(
												WeiboIndexActivity.this);

										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog.setCancelable(true);
											progressDialog
													.setMessage(getString(R.string.waitadd));
											progressDialog.show();
										}

										@Override
										protected Boolean doInBackground(
												Void... params) {
											boolean bool = favoritesModule
													.createFavoriteById(id);
											return bool;
										}

										@Override
										protected void onPostExecute(
												Boolean boolResult) {
											progressDialog.cancel();
											if (!boolResult) {
												// A failed create with error code 20704 is still
												// shown as success and marks the status favourited;
												// 20101 shows the status-missing message.
												if (WeiboApplication.errorCode == 20704) {
													s.setFavorited(true);
													mApp.showToast(
															getString(R.string.fav_succeed),
															300, true);
												} else if (WeiboApplication.errorCode == 20101) {
													mApp.showToast(
															getString(R.string.weibo_no_exists),
															300, true);
												} else {
													mApp.showToast(
															getString(R.string.fav_failed),
															300, true);
												}
											} else {
												s.setFavorited(true);
												mApp.showToast(
														getString(R.string.fav_succeed),
														300, true);
											}
										}
									}.execute();
								}
							} else {
								mApp.showToast(R.string.no_internet, 200, true);
							}
						} else if (which == 1) {
							Intent intent = new Intent();
							intent.setClass(WeiboIndexActivity.this,
									WeiboNewBlogActivity.class);
							intent.putExtra("task_type", 2);
							intent.putExtra("STATUS", s);
							startActivity(intent);
						} else if (which == 2) {
							Intent intent = new Intent();
							intent.setClass(WeiboIndexActivity.this,
									WeiboNewBlogActivity.class);
							intent.putExtra("task_type", 1);
							intent.putExtra("STATUS", s);
							startActivity(intent);
						}
					}
				}).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				}).create().show();
	}

	/**
	 * Pull-down handler; the refreshing and getMoreing checks inside the called methods make
	 * repeated pulls harmless.
	 */
	private class DropDownRefreshListener implements
			CustomListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			if (isBilateral) {
				refreshBilateral();
			} else {
				getDataRefreshView();
			}

		}
	}

	class MoreOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (isBilateral) {
				moreBilateral();
			} else {
				getMoreData();
			}
		}
	}

	/**
	 * Mode 1 refresh of the mutual-attention list. sinceID is read after execute, but the list is
	 * replaced only later in onPostRun on the UI thread, so it still holds the top id from before
	 * the refresh.
	 */
	private void refreshBilateral() {
		if (!refreshing && !getMoreing) {
			refreshing = true;
			resetIndexStatusTask();
			resetIndexBilateralTask();
			indexBilateralTask = new IndexBilateralAsyncTask(this, mIndexListView,
					1) {
				@Override
				protected void onPreStart() {
					setModuleParams();
				}

				@Override
				protected void onPostRun(Statuses statuses) {
					refreshDataComplete();
				}
			}.execute(new HashMap[0]);
			if (mIndexList != null && mIndexList.size() > 0) {
				sinceID = mIndexList.get(0).getId();
			}
		}
	}

	/**
	 * Same guard and sinceID capture as refreshBilateral, for the status list.
	 */
	private void getDataRefreshView() {
		if (!getMoreing && !refreshing) {
			refreshing = true;
			refreshIndexData();
			if (mIndexList != null && mIndexList.size() > 0) {
				sinceID = mIndexList.get(0).getId();
			}
		}
	}

	private void getNewsInfo() {
		// The handle is kept only so that onDestroy can cancel the task.
		infoNewsTask = new NewsInfoAsyncTask(this){
		}.execute();
	}

	/**
	 * Load-more for the mutual-attention list; it cancels both task kinds first so that only one
	 * result can reach mIndexList.
	 */
	private void moreBilateral() {
		if (!refreshing && !getMoreing) {
			getMoreing = true;
			resetIndexStatusTask();
			resetIndexBilateralTask();
			this.indexBilateralTask = new IndexBilateralAsyncTask(WeiboIndexActivity.this,
					mIndexListView, 2) {
				@Override
				protected void onPreStart() {
					setModuleParams();
				}

				@Override
				protected void onPostRun(Statuses statuses) {
					moreDataComplete();
				}
			}.execute(new HashMap[0]);
		}
	}

	private void getMoreData() {
		if (!refreshing && !getMoreing) {
			getMoreing = true;
			moreIndexData();
		}
	}

	private OnClickListener lefeLayoutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showGroup();
		}
	};

	private void initLeftWindowListener() {
		leftAllBtn.setOnClickListener(leftWindowListener);
		leftWriteBtn.setOnClickListener(leftWindowListener);
		leftPictureBtn.setOnClickListener(leftWindowListener);
		leftMusicBtn.setOnClickListener(leftWindowListener);
		leftVideoBtn.setOnClickListener(leftWindowListener);
	}

	/**
	 * Saves the new feature code, highlights its button, moves the mask, closes the panel and
	 * reloads the current source from scratch.
	 */
	private OnClickListener leftWindowListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.index_left_radiobutton_all:
				SettingUtils.setIsFeatureIndex(getApplicationContext(), 0);
				leftAllBtn.getBackground().setAlpha(255);
				leftWriteBtn.getBackground().setAlpha(100);
				leftPictureBtn.getBackground().setAlpha(100);
				leftMusicBtn.getBackground().setAlpha(100);
				leftVideoBtn.getBackground().setAlpha(100);
				resetAllStatus();
				break;
			case R.id.index_left_radiobutton_picture:
				SettingUtils.setIsFeatureIndex(getApplicationContext(), 2);
				leftAllBtn.getBackground().setAlpha(100);
				leftWriteBtn.getBackground().setAlpha(100);
				leftPictureBtn.getBackground().setAlpha(255);
				leftMusicBtn.getBackground().setAlpha(100);
				leftVideoBtn.getBackground().setAlpha(100);
				resetPictureStatus();
				break;
			case R.id.index_left_radiobutton_write:
				SettingUtils.setIsFeatureIndex(getApplicationContext(), 1);
				leftAllBtn.getBackground().setAlpha(100);
				leftWriteBtn.getBackground().setAlpha(255);
				leftPictureBtn.getBackground().setAlpha(100);
				leftMusicBtn.getBackground().setAlpha(100);
				leftVideoBtn.getBackground().setAlpha(100);
				resetOrignalStatus();
				break;
			case R.id.index_left_radiobutton_music:
				SettingUtils.setIsFeatureIndex(getApplicationContext(), 4);
				leftAllBtn.getBackground().setAlpha(100);
				leftWriteBtn.getBackground().setAlpha(100);
				leftPictureBtn.getBackground().setAlpha(100);
				leftMusicBtn.getBackground().setAlpha(255);
				leftVideoBtn.getBackground().setAlpha(100);
				resetMusicStatus();
				break;
			case R.id.index_left_radiobutton_video:
				SettingUtils.setIsFeatureIndex(getApplicationContext(), 3);
				leftAllBtn.getBackground().setAlpha(100);
				leftWriteBtn.getBackground().setAlpha(100);
				leftPictureBtn.getBackground().setAlpha(100);
				leftMusicBtn.getBackground().setAlpha(100);
				leftVideoBtn.getBackground().setAlpha(255);
				resetVideoStatus();
				break;
			}
			// The panel is dismissed before the reload; its dismiss listener also sets leftPopup
			// to null.
			leftPopup.dismiss();
			if (isBilateral) {
				loadBilateral();
			} else {
				loadData();
			}
		}
	};

	/**
	 * Each reset method plays the mask slide, records the slot offset, sets feature and swaps the
	 * title filter icon; the field values are kept in step with what is shown.
	 */
	private void resetAllStatus() {
		groupMask.startAnimation(zeroAnimation);
		fromX = Utils.dip2px(getApplicationContext(), 2);
		feature = 0;
		mIndexGroupChoseBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_all_on_title));
	}

	private void resetOrignalStatus() {
		groupMask.startAnimation(firstAnimation);
		fromX = Utils.dip2px(getApplicationContext(), 42);
		feature = 1;
		mIndexGroupChoseBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_write_on_title));
	}

	private void resetMusicStatus() {
		groupMask.startAnimation(thirdAnimation);
		fromX = Utils.dip2px(getApplicationContext(), 122);
		feature = 4;
		mIndexGroupChoseBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_music_on_title));
	}

	private void resetVideoStatus() {
		groupMask.startAnimation(fourthAnimation);
		fromX = Utils.dip2px(getApplicationContext(), 162);
		feature = 3;
		mIndexGroupChoseBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_video_on_title));
	}

	private void resetPictureStatus() {
		groupMask.startAnimation(secondAnimation);
		fromX = Utils.dip2px(getApplicationContext(), 82);
		feature = 2;
		mIndexGroupChoseBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_btn_pic_on_title));
		// Set again so that the picture-mode toast appears on the next full load in this mode.
		firstBigPicture = true;
	}

	/**
	 * Builds one row per entry of mIndexList, using the outer activity's theme, imageLoader and
	 * feature. Rows are recycled through StatusItemViewHolder tags.
	 */
	private class WeiboIndexAdapter extends BaseAdapter {

		/**
		 * A single holder field, overwritten on each getView call, so it is valid only during that
		 * call.
		 */
		private StatusItemViewHolder itemHolder = null;
		public Context mContext;
		private String pictureUrl = null;
		private String retweetedPictureUrl = null;

		private NetType netType;

		/**
		 * Clicking a link span opens the detail of the row whose position was stored as the text
		 * view's tag.
		 */
		private TextViewSpanClickListener mSpanClickListener = new TextViewSpanClickListener() {
			@Override
			public void onSpanClick(int indexPosition) {
				showWeiboDetail(indexPosition);
			}
		};

		public WeiboIndexAdapter(Context context) {
			this.mContext = context;
			netType = NetType.getInstance(mContext);
		}

		/**
		 * Reads mIndexList directly, so every change to that list must be followed by
		 * notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return mIndexList != null ? mIndexList.size() : 0;
		}

		/**
		 * Returns the position, not the Status; callers read mIndexList themselves.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				itemHolder = new StatusItemViewHolder();

				// --------------------如何区分图片模式--------------------------------------------
				if (feature == 2) {
					convertView = mInflater.inflate(
							R.layout.weibo_index_picture_item, null);
				} else {
					convertView = mInflater.inflate(R.layout.weibo_index_item,
							null);
				}
				itemHolder.indexItemContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_item_background);
				itemHolder.indexItemAvatar = (ImageView) convertView
						.findViewById(R.id.index_item_avatar);
				itemHolder.indexItemAvatarMask = (ImageView) convertView
						.findViewById(R.id.index_item_avatar_mask);
				itemHolder.indexItemName = (TextView) convertView
						.findViewById(R.id.index_item_screen_name);
				itemHolder.indexItemVerified = (TextView) convertView
						.findViewById(R.id.index_item_verified);
				itemHolder.indexItemIsCommentIcon = (ImageView) convertView.
						findViewById(R.id.index_item_wether_weibo_comment);
				itemHolder.indexItemIsLocationIcon = (ImageView) convertView
						.findViewById(R.id.index_wether_weibo_position);
				itemHolder.indexItemWhetherImageIcon = (ImageView) convertView
						.findViewById(R.id.index_item_whether_image);

				itemHolder.indexItemCreatedTime = (TextView) convertView
						.findViewById(R.id.index_created_time);

				itemHolder.indexItemContent = (TextView) convertView
						.findViewById(R.id.index_item_weibo_content);

				itemHolder.indexItemImage = (ImageView) convertView
						.findViewById(R.id.index_item_weibo_content_image);
				itemHolder.indexItemImageMask = (TextView) convertView
						.findViewById(R.id.index_item_weibo_content_image_mask);
				itemHolder.indexItemIsGif = (ImageView) convertView
						.findViewById(R.id.index_item_gif_label);
				itemHolder.indexItemCreateFrom = (TextView) convertView
						.findViewById(R.id.my_weibo_index_created_at);

				itemHolder.indexItemCommentAndRetweetedNum = (TextView) convertView
						.findViewById(R.id.comment_and_retweeted_num);

				itemHolder.indexRetweetedContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_retweeted_content_background);
				itemHolder.indexRetweetedNameAndContent = (TextView) convertView
						.findViewById(R.id.retweeted_index_screen_name_and_content);

				itemHolder.indexRetweetedCommentAndReweiboNum = (TextView) convertView
						.findViewById(R.id.retweeted_comment_and_retweeted_num);

				itemHolder.indexRetweetedImage = (ImageView) convertView
						.findViewById(R.id.retweeted_index_weibo_content_image);
				itemHolder.indexRetweetedImageMask = (TextView) convertView
						.findViewById(R.id.retweeted_index_weibo_content_image_mask);
				itemHolder.indexRetweetedIsGif = (ImageView) convertView
						.findViewById(R.id.retweeted_index_gif_label);

				convertView.setTag(itemHolder);

				// Theme drawables and colours are set only when a row is first inflated;
				// doActivitySettingChange sets the adapter again so that rows are rebuilt after a
				// theme change.
				itemHolder.indexRetweetedContentBackground
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_rt_border_selector));
				itemHolder.indexRetweetedContentBackground.setPadding(0, 0, 0,
						Utils.dip2px(mContext, 8f));

				itemHolder.indexItemAvatarMask.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));

				itemHolder.indexItemContentBackground
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_home_item_selector));
				itemHolder.indexItemContentBackground.setPadding(0, 0, 0, 0);

				itemHolder.indexItemIsCommentIcon.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));

				itemHolder.indexItemIsLocationIcon.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));

				itemHolder.indexItemWhetherImageIcon.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));

				itemHolder.indexItemIsGif.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_gif));

				itemHolder.indexRetweetedIsGif.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_gif));
				ColorStateList csl = null;
				csl = theme.getStateList(R.color.timeline_name);
				itemHolder.indexItemName.setTextColor(csl);
				csl = theme.getStateList(R.color.timeline_content);
				itemHolder.indexItemContent.setTextColor(csl);

				csl = theme.getStateList(R.color.timeline_reweet);
				itemHolder.indexRetweetedNameAndContent.setTextColor(csl);

				itemHolder.indexItemCreateFrom.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));

				itemHolder.indexItemCommentAndRetweetedNum.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));

				itemHolder.indexRetweetedCommentAndReweiboNum
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Link_color));

				// At each size step the status text is 1 sp larger than the name, the verified
				// label and the repost text, from 14/15 up to 20/21.
				switch (Utils.getFontSize(mContext)) {
				case FontConfig.FONT_SMALL:
					itemHolder.indexItemName.setTextSize(14f);
					itemHolder.indexItemVerified.setTextSize(14f);
					itemHolder.indexItemContent.setTextSize(15f);
					itemHolder.indexRetweetedNameAndContent.setTextSize(14f);
					break;
				case FontConfig.FONT_NORMAL:
					itemHolder.indexItemName.setTextSize(16f);
					itemHolder.indexItemVerified.setTextSize(16f);
					itemHolder.indexItemContent.setTextSize(17f);
					itemHolder.indexRetweetedNameAndContent.setTextSize(16f);
					break;
				case FontConfig.FONT_LAGER:
					itemHolder.indexItemName.setTextSize(18f);
					itemHolder.indexItemVerified.setTextSize(18f);
					itemHolder.indexItemContent.setTextSize(19f);
					itemHolder.indexRetweetedNameAndContent.setTextSize(18f);
					break;
				case FontConfig.FONT_LARGEST:
					itemHolder.indexItemName.setTextSize(20f);
					itemHolder.indexItemVerified.setTextSize(20f);
					itemHolder.indexItemContent.setTextSize(21f);
					itemHolder.indexRetweetedNameAndContent.setTextSize(20f);
					break;
				default:
					break;
				}

				// Images and gif labels start hidden; the binding code below shows them when there
				// is a picture.
				itemHolder.indexItemImage.setVisibility(View.GONE);
				itemHolder.indexItemIsGif.setVisibility(View.GONE);

				itemHolder.indexRetweetedImage.setVisibility(View.GONE);
				itemHolder.indexRetweetedIsGif.setVisibility(View.GONE);

				itemHolder.indexItemAvatar.setVisibility(View.VISIBLE);
			} else {
				itemHolder = (StatusItemViewHolder) convertView.getTag();
			}
			// Stores the position in the view id for indexItemShortClickListener, and is reset
			// each time the view is reused.
			convertView.setId(itemIdDelta + position);

			convertView.setLongClickable(true);
			final Status status = mIndexList.get(position);

			if (status != null) {
				// Newer than the pre-refresh top (a larger id) means the row arrived in the last
				// refresh.
				if (sinceID < status.getId()) {
					itemHolder.indexItemCreatedTime.setTextColor(theme
							.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
				} else {
					itemHolder.indexItemCreatedTime.setTextColor(theme
							.getColorFromIdentifier(R.color.Timeline_Time_color));
				}
				final User user = status.getUser();
				int count = status.getReposts_count();
				String smallAvatarURL = user.getProfile_image_url();
				// An empty profile image URL shows the default avatar; otherwise the URL is stored
				// as the tag before the 40 by 40 load starts.
				if (smallAvatarURL.length() > 0) {
					itemHolder.indexItemAvatar.setTag(smallAvatarURL);
					imageLoader.displayImage(smallAvatarURL,
							itemHolder.indexItemAvatar, ImageLoader.TYPE_AVATAR,
							theme, 40, 40);
				} else {
					itemHolder.indexItemAvatar.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.avatar_default));
				}
				itemHolder.indexItemAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the account's own avatar switches to tab 3 instead of opening
						// the other-user screen.
						if (user.getId() == dataCache.user.getId()) {
							MainActivity mainParentActivity = (MainActivity) getParent();
							mainParentActivity.mTabHost.setCurrentTab(3);
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext,
									OthersMaterialActivity.class);
							intent.putExtra("user", user);
							startActivity(intent);
						}
					}
				});

				// A remark is added in brackets after the screen name, for example "name(remark)".
				if (!TextUtils.isEmpty(user.getRemark())) {
					itemHolder.indexItemName.setText(user.getScreenName()
							+ "(" + user.getRemark() + ")");
				} else {
					itemHolder.indexItemName.setText(user.getScreenName());
				}
				itemHolder.indexItemVerified.setVisibility(View.VISIBLE);
				// Verified users get the verified label, in blue for types 1 to 7 and in yellow
				// otherwise. Unverified users with type 220 get the daren label. All others have
				// the label hidden.
				if (user.isVerified()) {
					itemHolder.indexItemVerified.setText(getResources()
							.getString(R.string.verified));
					if (user.getVerified_type() >= 1
							&& user.getVerified_type() <= 7) {
						itemHolder.indexItemVerified.setTextColor(getResources()
								.getColor(R.color.blue_v));
					} else {
						itemHolder.indexItemVerified
								.setTextColor(getResources().getColor(
										R.color.yellow_v));
					}
				} else {
					if (user.getVerified_type() == 220) {
						itemHolder.indexItemVerified.setText(getResources()
								.getString(R.string.daren));
						itemHolder.indexItemVerified.setTextColor(getResources()
								.getColor(R.color.daren));
					} else {
						itemHolder.indexItemVerified.setVisibility(View.GONE);
					}
				}

				itemHolder.indexItemCreatedTime.setText(ListItemRender
						.dateString(mContext, status.getCreatedAt()));
				String content = status.getText();
				// Non-empty text goes through htmlFormatContent; LinkMovementMethod makes its
				// spans clickable. Empty text clears the view so that a recycled row shows nothing
				// old.
				if (!TextUtils.isEmpty(content)) {
					Spanned contentHTML = htmlFormatContent(content);
					itemHolder.indexItemContent.setTag(position);
					itemHolder.indexItemContent.setText(contentHTML);
					itemHolder.indexItemContent
							.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					itemHolder.indexItemContent.setText("");
				}
				itemHolder.indexItemCreateFrom.setText(getString(R.string.come_from)
						+ "\t" + Utils.getCreatedAuthor(status.getSource()));

				// The picture is present when the thumbnail string is non-empty. Picture mode uses
				// the NetType URL and a 220 by 160 size, other modes use the raw thumbnail and 120
				// by 60.
				pictureUrl = (feature == 2) ? netType
						.getTimelinePictureUrl(status.getThumbnail_pic())
						: status.getThumbnail_pic();
				if (Utils.getTimelineImageShow(mContext)) {
					itemHolder.indexItemWhetherImageIcon
							.setVisibility(View.GONE);
					if (pictureUrl.length() > 0) {
						itemHolder.indexItemImage
								.setTag(pictureUrl);
						// The image itself is disabled, so taps on it do not reach its click
						// listener.
						itemHolder.indexItemImage.setEnabled(false);
						itemHolder.indexItemImage.setVisibility(View.VISIBLE);
						itemHolder.indexItemImageMask
								.setVisibility(View.VISIBLE);
						if (feature == 2) {
							imageLoader.displayImage(pictureUrl,
									itemHolder.indexItemImage,
									ImageLoader.TYPE_TIMELINE_PICTURE, theme, 220, 160);
						} else {
							imageLoader.displayImage(pictureUrl,
									itemHolder.indexItemImage,
									ImageLoader.TYPE_TIMELINE_PICTURE, theme, 120, 60);
						}
					} else {
						itemHolder.indexItemImageMask.setVisibility(View.GONE);

						itemHolder.indexItemImage.setVisibility(View.GONE);
					}
					// The gif label is chosen only by the ".gif" ending of the URL.
					if (pictureUrl.endsWith(".gif")) {
						itemHolder.indexItemIsGif.setVisibility(View.VISIBLE);
					} else {
						itemHolder.indexItemIsGif.setVisibility(View.GONE);
					}

				} else {
					// With timeline images turned off, no picture is loaded and only the small
					// picture icon shows that one exists.
					itemHolder.indexItemImageMask.setVisibility(View.GONE);
					itemHolder.indexItemImage.setVisibility(View.GONE);
					itemHolder.indexItemIsGif.setVisibility(View.GONE);
					if (pictureUrl.length() > 0) {
						itemHolder.indexItemWhetherImageIcon
								.setVisibility(View.VISIBLE);
					} else {
						itemHolder.indexItemWhetherImageIcon
								.setVisibility(View.GONE);
					}
				}

				// The icon is controlled by the repost count, not the comment count.
				if (count > 0) {
					itemHolder.indexItemIsCommentIcon.setVisibility(View.VISIBLE);

				} else {
					itemHolder.indexItemCommentAndRetweetedNum
							.setVisibility(View.GONE);
					itemHolder.indexItemIsCommentIcon.setVisibility(View.GONE);
				}
				itemHolder.indexItemCommentAndRetweetedNum
						.setVisibility(View.VISIBLE);

				// With 3 reposts and 5 comments this gives transmit(3)|comment(5) with the
				// localized words.
				itemHolder.indexItemCommentAndRetweetedNum.setText(mContext
						.getString(R.string.transmit)
						+ "("
						+ String.valueOf(status.getReposts_count())
						+ ")"
						+ "|"
						+ mContext.getString(R.string.comment)
						+ "("
						+ String.valueOf(status.getComments_count()) + ")");

				// -1000 in either coordinate hides the location icon.
				if (status.getLatitude() != -1000
						&& status.getLongitude() != -1000) {
					itemHolder.indexItemIsLocationIcon.setVisibility(View.VISIBLE);
				} else {
					itemHolder.indexItemIsLocationIcon.setVisibility(View.GONE);
				}

				final Status retweetedStatus = status.getRetweeted_status();
				if (retweetedStatus != null) {
					itemHolder.indexRetweetedContentBackground
							.setVisibility(View.VISIBLE);

					// A repost is shown as "@name:text", or as the text alone when the original
					// status has no user.
					StringBuilder sb = new StringBuilder();
					if (retweetedStatus.getUser() != null) {
						sb.append("@")
								.append(retweetedStatus.getUser()
										.getScreen_name()).append(":")
								.append(retweetedStatus.getText());
					} else {
						sb.append(retweetedStatus.getText());
					}

					content = sb.toString();
					Spanned tempContentHTML = htmlFormatContent(content);
					itemHolder.indexRetweetedNameAndContent.setTag(position);
					itemHolder.indexRetweetedNameAndContent
							.setText(tempContentHTML);
					itemHolder.indexRetweetedNameAndContent
							.setMovementMethod(LinkMovementMethod.getInstance());

					// The repost counts line is shown only when the original's comments plus
					// reposts is above 0, for example 0 + 2 shows it.
					int retweetedWeiboCommentAndReweiboNum = retweetedStatus
							.getComments_count()
							+ retweetedStatus.getReposts_count();
					if (retweetedWeiboCommentAndReweiboNum > 0) {
						itemHolder.indexRetweetedCommentAndReweiboNum
								.setVisibility(View.VISIBLE);
						itemHolder.indexRetweetedCommentAndReweiboNum
								.setText(mContext.getString(R.string.transmit)
										+ "("
										+ String.valueOf(retweetedStatus
												.getReposts_count())
										+ ")"
										+ "|"
										+ mContext
												.getString(R.string.comment)
										+ "("
										+ String.valueOf(retweetedStatus
												.getComments_count()) + ")");
					} else {
						itemHolder.indexRetweetedCommentAndReweiboNum
								.setVisibility(View.GONE);
					}

					retweetedPictureUrl = (feature == 2) ? netType
							.getTimelinePictureUrl(retweetedStatus
									.getThumbnail_pic()) : retweetedStatus
							.getThumbnail_pic();
					// This sets the same picture icon as the status's own branch above, so for
					// reposts the icon reflects the original status's picture.
					if (Utils.getTimelineImageShow(mContext)) {
						itemHolder.indexItemWhetherImageIcon
								.setVisibility(View.GONE);
						if (retweetedPictureUrl.length() > 0) {
							itemHolder.indexRetweetedImage
									.setTag(retweetedPictureUrl);
							itemHolder.indexRetweetedImage
									.setVisibility(View.VISIBLE);
							itemHolder.indexRetweetedImageMask
									.setVisibility(View.VISIBLE);
							if (feature == 2) {
								imageLoader.displayImage(
										retweetedPictureUrl,
										itemHolder.indexRetweetedImage,
										ImageLoader.TYPE_TIMELINE_PICTURE, theme, 220,
										160);
							} else {
								imageLoader.displayImage(
										retweetedPictureUrl,
										itemHolder.indexRetweetedImage,
										ImageLoader.TYPE_TIMELINE_PICTURE, theme, 120,
										60);
							}
						} else {
							itemHolder.indexRetweetedImage
									.setVisibility(View.GONE);
							itemHolder.indexRetweetedImageMask
									.setVisibility(View.GONE);
						}

						if (retweetedPictureUrl.endsWith(".gif")) {
							itemHolder.indexRetweetedIsGif
									.setVisibility(View.VISIBLE);
						} else {
							itemHolder.indexRetweetedIsGif
									.setVisibility(View.GONE);
						}
					} else {
						itemHolder.indexRetweetedImageMask
								.setVisibility(View.GONE);
						itemHolder.indexRetweetedImage.setVisibility(View.GONE);
						if (retweetedPictureUrl.length() > 0) {
							itemHolder.indexItemWhetherImageIcon
									.setVisibility(View.VISIBLE);
						} else {
							itemHolder.indexItemWhetherImageIcon
									.setVisibility(View.GONE);
						}
					}
				} else {
					itemHolder.indexRetweetedContentBackground
							.setVisibility(View.GONE);
				}
				// The URLs are computed on each click from the feature value at that moment, not
				// at the time the row was bound.
				itemHolder.indexItemImage
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String picURL = status.getOriginal_pic();
								String smallPicURL = (feature == 2) ? netType
										.getTimelinePictureUrl(status
												.getThumbnail_pic()) : status
										.getThumbnail_pic();
								showWeiboImage(picURL, smallPicURL);
							}
						});

				itemHolder.indexItemImageMask
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String picURL = status.getOriginal_pic();
								String smallPicURL = (feature == 2) ? netType
										.getTimelinePictureUrl(status
												.getThumbnail_pic()) : status
										.getThumbnail_pic();
								showWeiboImage(picURL, smallPicURL);
							}
						});

				itemHolder.indexRetweetedImage
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String picURL = retweetedStatus
										.getOriginal_pic();
								String smallPicURL = (feature == 2) ? netType
										.getTimelinePictureUrl(retweetedStatus
												.getThumbnail_pic())
										: retweetedStatus.getThumbnail_pic();
								showWeiboImage(picURL, smallPicURL);
							}
						});

				itemHolder.indexRetweetedImageMask
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String picURL = retweetedStatus
										.getOriginal_pic();
								String smallPicURL = (feature == 2) ? netType
										.getTimelinePictureUrl(retweetedStatus
												.getThumbnail_pic())
										: retweetedStatus.getThumbnail_pic();
								showWeiboImage(picURL, smallPicURL);
							}
						});
				// One shared listener for all rows; it recovers the position from the id set
				// above.
				convertView.setOnClickListener(indexItemShortClickListener);
			}
			return convertView;
		}

		private void showWeiboImage(String picURL, String smallPicURL) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					WeiboShowImageViewActivity.class);
			intent.putExtra("task_type", "index");
			intent.putExtra("picURL", picURL);
			intent.putExtra("smallPicURL", smallPicURL);
			// The image viewer gets both the original and the thumbnail URL, with task_type
			// "index".
			startShowImageActivity(intent);

		}

		/**
		 * Links and mentions are marked up first, then emotion codes are turned into HTML, then
		 * the result becomes a Spanned whose spans report clicks to mSpanClickListener.
		 */
		private Spanned htmlFormatContent(String content) {
			String url_replace = Utils.renderText(theme, content);
			String emotional_repace = EmotionUtil.getEmotionalHTML(url_replace);
			return UtilsForActivity.htmlFormat(mContext, emotional_repace,
					mSpanClickListener);
		}

		private OnClickListener indexItemShortClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id outside the list range, such as a view whose id was never set this way, is
				// ignored.
				int index = v.getId() - itemIdDelta;
				if (index >= 0 && index < mIndexList.size()) {
					showWeiboDetail(index);
				}
			}
		};

		/**
		 * Started for a result so that a deletion in the detail screen comes back through
		 * onActivityResult with the same position.
		 */
		private void showWeiboDetail(int index) {
			Status s = mIndexList.get(index);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), WeiboDetailActivity.class);
			intent.putExtra("STATUS", s);
			intent.putExtra("POSITION", index);
			startActivityForResult(intent, DETAIL_DETELE_RESULT);
		}
	}

	/**
	 * Maps message codes to compose actions: 1 plain, 2 camera, 3 gallery, 4 picture stitching, 5
	 * location; other codes are ignored.
	 */
	public final class FunctionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				openToEditNewWeibo();
				break;
			case 2:
				takePicAndNewWeibo();
				break;
			case 3:
				getGallaryPicAndNewWeibo();
				break;
			case 4:
				startPintuAndNewWeibo();
				break;
			case 5:
				startLocationAndNewWeibo();
				break;
			}
		}
	}

	private void openToEditNewWeibo() {
		Intent intent = new Intent(this, WeiboNewBlogActivity.class);
		intent.putExtra("task_type", 0);
		startActivity(intent);
	}

	private void takePicAndNewWeibo() {
		// The two image-based starts differ only in task_type, 5 for the camera and 6 for the
		// gallery; both pass pic_from_other as the int 2.
		Intent intent = new Intent(this, DisposeNewBlogImageActivity.class);
		intent.putExtra("task_type", 5);
		intent.putExtra("pic_from_other", 2);
		startActivity(intent);
	}

	private void getGallaryPicAndNewWeibo() {
		Intent intent = new Intent(this, DisposeNewBlogImageActivity.class);
		intent.putExtra("task_type", 6);
		intent.putExtra("pic_from_other", 2);
		startActivity(intent);
	}

	/** 启动图片拼接和新建微博 **/
	private void startPintuAndNewWeibo() {
		Intent intent = new Intent(this, DisposeNewBlogImageActivity.class);
		intent.putExtra("task_type", 7);
		intent.putExtra("pic_from_other", 2);
		startActivity(intent);
	}

	/** 启动地理位置和新建微博 **/
	private void startLocationAndNewWeibo() {
		Intent intent = new Intent(this, WeiboNewBlogActivity.class);
		intent.putExtra("task_type", 8);
		// Here pic_from_other is a boolean, unlike the int extra the image-based starts pass, so
		// the receiving screen must read it with a boolean getter.
		intent.putExtra("pic_from_other", true);
		startActivity(intent);
	}

	private void registerReceiver() {
		mReceiver = new UpdateUiReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.vellefen.action.UPDATE_SCREEN_NAME");
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Updates the title with the cached account's screen name when an update broadcast arrives and
	 * the name display setting is on.
	 */
	private class UpdateUiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && Utils.getTimelineUserNameShow(getApplicationContext())) {
				if (intent.getAction() != null
						&& "com.vellefen.action.UPDATE_SCREEN_NAME"
								.endsWith(intent.getAction())) {
					String name = DataCache.getInstance().user.getScreen_name();
					mIndexAccountName.setText(name);
				}

			}
		}
	}

	/**
	 * Marks both loads busy before the full reload so that pull-refresh and load-more wait until
	 * fillDataComplete.
	 */
	private void loadData() {
		refreshing = true;
		getMoreing = true;
		fillIndexDataFromNet();
	}

	/**
	 * Mutual-attention version of loadData: mode 3, ending in fillDataComplete, with both flags
	 * set first.
	 */
	private void loadBilateral() {
		refreshing = true;
		getMoreing = true;
		resetIndexStatusTask();
		resetIndexBilateralTask();
		this.indexBilateralTask = new IndexBilateralAsyncTask(WeiboIndexActivity.this,
				mIndexListView, 3) {
			@Override
			protected void onPreStart() {
				setModuleParams();
			}

			@Override
			protected void onPostRun(Statuses statuses) {
				fillDataComplete();
			}
		}.execute(new HashMap[0]);
	}

	/**
	 * Lists two fixed rows, all groups and mutual attention, followed by one row per entry of gs.
	 * Each row click sets the source, closes the panel, reloads and stores the name.
	 */
	private class GroupAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		class ViewHolder {
			TextView groupName;
		}

		public GroupAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// Groups come from the memory cache, or from local storage when the cache is empty. If
			// both are empty, gs keeps its previous list.
			if (DataCache.getInstance().groups != null) {
				gs = DataCache.getInstance().groups.getGroups();
			} else {
				Groups groups = UserModule.getInstance(WeiboIndexActivity.this)
						.fillLocalGroupsData();
				if (groups != null) {
					gs = groups.getGroups();
				}
			}

		}

		@Override
		public int getCount() {
			// Two fixed rows plus the groups, so three groups give 5 rows; a null gs gives no rows
			// at all.
			return gs != null ? gs.size() + 2 : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_slider_left_item,
						null);
				holder.groupName = (TextView) convertView
						.findViewById(R.id.left_group_item_text);
				convertView
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
				convertView.setPadding(Utils.dip2px(mContext, 4.0f), 0, 0, 0);

				holder.groupName.setTextColor(theme
						.getColorFromIdentifier(R.color.Group_Side_bar_color));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The selection is matched by name without case, so two groups with the same name
			// would both be highlighted.
			boolean isItemSelected = false;
			if (position == 0) {
				holder.groupName.setText(R.string.all_group);
				isItemSelected = selectedGroupName
						.equalsIgnoreCase(mContext
								.getString(R.string.all_group));
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						isBilateral = false;
						list_id = -1;
						leftPopup.dismiss();
						// loadData runs before the name is saved; the request uses list_id, which
						// is already set above.
						loadData();
						selectedGroupName = mContext
								.getString(R.string.all_group);
						SettingUtils.setGroupNameSettingIndex(mContext,
								selectedGroupName);
						if (Utils.getTimelineUserNameShow(mContext)) {
							mIndexAccountName.setText(dataCache.user
									.getScreen_name());
						} else {
							mIndexAccountName.setText(R.string.all_group);
						}
					}
				});
			} else if (position == 1) {
				holder.groupName.setText(R.string.mutual_attention);
				isItemSelected = selectedGroupName.equalsIgnoreCase(mContext
						.getString(R.string.mutual_attention));
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						isBilateral = true;
						list_id = 0;
						leftPopup.dismiss();
						loadBilateral();
						selectedGroupName = mContext
								.getString(R.string.mutual_attention);
						SettingUtils.setGroupNameSettingIndex(mContext,
								selectedGroupName);
						mIndexAccountName.setText(R.string.mutual_attention);
					}
				});
			} else {
				// Group rows start at position 2, so position 4 is gs index 2.
				final Group g = gs.get(position - 2);
				isItemSelected = selectedGroupName.equalsIgnoreCase(g
						.getName());
				holder.groupName.setText(g.getName());
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						isBilateral = false;
						list_id = g.getId();
						leftPopup.dismiss();
						loadData();
						selectedGroupName = g.getName();
						mIndexAccountName.setText(g.getName());
						SettingUtils.setGroupNameSettingIndex(
								getApplicationContext(), g.getName());
					}
				});
			}

			// The background is set again on each bind, with the padding reset after it, so
			// recycled rows do not keep an old highlight.
			if (isItemSelected) {
				convertView
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.sidebar_left_selected_bg));
				convertView.setPadding(Utils.dip2px(mContext, 4.0f), 0, 0, 0);
				holder.groupName.setTextColor(theme
						.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			} else {
				convertView
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
				convertView.setPadding(Utils.dip2px(mContext, 4.0f), 0, 0, 0);
				holder.groupName.setTextColor(theme
						.getColorFromIdentifier(R.color.Group_Text_color));
			}
			return convertView;
		}
	}

	private void showGroup() {
		// Takes the latest cached groups before sizing the panel, so the row count matches the
		// adapter.
		if (DataCache.getInstance().groups != null) {
			gs = DataCache.getInstance().groups.getGroups();
		}
		// The panel is built only when none exists. The dismiss listener sets leftPopup to null,
		// so each opening measures the current group count again.
		if (leftPopup == null) {
			int itemCount = gs.size() + 2;
			// Each row counts as 40 plus 54 extra. For example, three groups give 5 rows, so 5 *
			// 40 + 54 = 254 dip, which is capped at 156 dip.
			int popupHeight = (itemCount) * 40 + 54;
			if (popupHeight > 156) {
				leftPopup = new PopupWindow(leftWindow, Utils.dip2px(
						getApplicationContext(), 220),
						Utils.dip2px(getApplicationContext(), 156f));
			} else {
				leftPopup = new PopupWindow(leftWindow, Utils.dip2px(
						getApplicationContext(), 220),
						Utils.dip2px(getApplicationContext(), popupHeight));
			}
			// A background drawable is set so that touches outside the panel can dismiss it.
			leftPopup.setBackgroundDrawable(new BitmapDrawable());
			leftPopup.setOutsideTouchable(true);
			leftPopup.setFocusable(true);
		}

		leftPopup.showAsDropDown(mTieleLeft,
				Utils.dip2px(getApplicationContext(), 0), 0);
		leftPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (leftPopup != null) {
					leftPopup.dismiss();
					leftPopup = null;
				}
			}
		});

		// Redraws the rows so that the highlight follows selectedGroupName.
		groupAdapter.notifyDataSetChanged();
	}

	//============================右侧布局================================
	private OnClickListener rightLayoutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends the index_broadcast_right action so that its receivers can respond.
			Intent intent = new Intent("index_broadcast_right");
			sendBroadcast(intent);
		}
	};

	@Override
	protected void doActivitySettingChange(
			SettingChangeListener.UpdateType updateType) {
		super.doActivitySettingChange(updateType);

		switch (updateType) {
		case THEME:
			initThemeResBacground();
			setGroupBackground();
			// Setting the adapter again clears the list's recycled views, so every row is inflated
			// again with the new theme drawables.
			this.mIndexListView.setAdapter(indexAdapter);
			break;
		case ALL:
			initThemeResBacground();
			setGroupBackground();
			this.mIndexListView.setAdapter(indexAdapter);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Closing the ad removes its header, which changes the long-click offset from 2 to 1
		// through is_ad_show.
		if (is_ad_show && v.getId() == R.id.topic_bottom_corner) {
			ghViewLayout.setVisibility(View.GONE);
			ghView.destroy();
			mIndexListView.removeHeaderView(ghViewLayout);
			mIndexListView.invalidate();
			is_ad_show = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Running tasks are cancelled first so that their callbacks do not act on the cleared
		// fields below.
		resetInfoNewsTask();
		resetIndexBilateralTask();
		resetIndexStatusTask();
		// Clears the shared module's data, so the next instance reloads from local storage or the
		// network.
		StatusesModule.getInstance(this).clearData();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (functionHandler != null) {
			functionHandler.removeCallbacksAndMessages(null);
			// The application field is cleared only if it still points to this instance's handler,
			// so a newer instance's handler is left alone.
			if (application != null
					&& application.functionHandler == functionHandler) {
				application.functionHandler = null;
			}
		}
		if (mIndexList != null) {
			mIndexList.clear();
			mIndexList = null;
		}
		account = null;
		if (gs != null) {
			gs.clear();
			gs = null;
		}

		if (ghView != null) {
			ghView.destroy();
			ghView = null;
		}
	}

	private void resetInfoNewsTask() {
		// cancel(true) may interrupt a running doInBackground; the three reset methods follow the
		// same pattern for their own task.
		if (infoNewsTask != null) {
			if (!infoNewsTask.isCancelled()) {
				infoNewsTask.cancel(true);
				infoNewsTask = null;
			}
		}
	}

	private void resetIndexBilateralTask() {
		if (indexBilateralTask != null) {
			if (!indexBilateralTask.isCancelled()) {
				indexBilateralTask.cancel(true);
				indexBilateralTask = null;
			}
		}
	}

	private void resetIndexStatusTask() {
		if (indexStatusTask != null) {
			if (!indexStatusTask.isCancelled()) {
				indexStatusTask.cancel(true);
				indexStatusTask = null;
			}
		}
	}
}
