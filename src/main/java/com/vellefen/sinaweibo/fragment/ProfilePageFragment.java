/*
 * Shows the signed-in user's profile screen: a header with avatar, name, gender, location and
 * friend, follower and favorite counts, above a pull-to-refresh list of that user's statuses. The
 * statuses live in MaterialModule's shared cache. loadMoreOrRefreshData starts a ProfileAsyncTask
 * for a fill, refresh or load-more request, and refresh then copies the module's list into
 * mStatusList and redraws the adapter. mLoadType and mLoading are the state shared by these steps:
 * a caller sets the type before starting a load, and mLoading marks a load in flight.
 * Long-pressing a row offers delete, favorite and two compose actions, and results from the detail
 * and personal pages come back through onActivityResult.
 */
package com.vellefen.sinaweibo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.GroupSettingsActivity;
import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.activity.MyTrendList;
import com.vellefen.sinaweibo.activity.MyWeiboList;
import com.vellefen.sinaweibo.activity.PersonalPagesActivity;
import com.vellefen.sinaweibo.activity.WeiboDetailActivity;
import com.vellefen.sinaweibo.activity.WeiboMaterialDetail;
import com.vellefen.sinaweibo.activity.WeiboNewBlogActivity;
import com.vellefen.sinaweibo.activity.WeiboShowImageViewActivity;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.asynctask.ProfileAsyncTask;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.MaterialModule;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.service.VellefenRemoteService;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.PersonalStatusViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment hosted only by MainFragmentActivity, because onAttach casts the activity to that type.
 * It borrows the activity's inflater, theme, network type and application object in onCreate, so
 * those must be ready before this fragment is created.
 */
@SuppressWarnings("deprecation")
public class ProfilePageFragment extends BaseFragment {
	// M层
	private MaterialModule mMaterialModule;
	/**
	 * Logged-in user taken from DataCache in initData. refreshUserInfo copies new fields into this
	 * same object instead of replacing it, so every holder of this reference sees the update.
	 */
	private User mUser;
	private String mUid;
	/**
	 * True while a ProfileAsyncTask started here is expected to be running. clickTabToRefresh and
	 * the load-more footer skip starting a load when it is set, and refresh clears it for each
	 * load type.
	 */
	public boolean mLoading;
	/**
	 * Chooses both which ProfileAsyncTask loadMoreOrRefreshData starts and which branch refresh
	 * runs, so it must stay unchanged from the start of a load until its result is applied.
	 */
	private Constant.LoadType mLoadType;

	// V 层
	private NetType netType;

	private RelativeLayout mFriendsLayout;
	private RelativeLayout mFollowerLayout;
	private RelativeLayout mFavoritesLayout;
	private TextView mMoreLayout;

	private TextView mFriendsNum;
	private TextView mFollowersNum;
	private TextView mFavoritesNum;
	private TextView mTotal;

	private ImageView mMaterialAvatar;
	private ImageView mMaterialAvatarMask;
	private ImageView mProfileIndicator;
	private TextView myName;
	private TextView myGender;
	private TextView myLocation;
	private TextView mFriendsText;
	private TextView mFollowersText;
	private TextView mFavoritesText;
	private TextView mMoreText;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Adapter over mStatusList, created in initListener. It reads the field on every call, so
	 * replacing mStatusList followed by notifyDataSetChanged is enough to show a new list.
	 */
	private BaseAdapter mAdapter;

	private CustomListView mListView;

	private MainFragmentActivity mainActivity;
	/**
	 * Starts empty so the adapter reports zero rows until initData or refresh points it at the
	 * module's list. After that it is usually the same list object that MaterialModule holds.
	 */
	private List<Status> mStatusList = new ArrayList<Status>();

	private View materialLayout;
	private ImageView mTitleCorner;
	private View mHeadLayout;
	private View mTitleTopLayout;

	/**
	 * Indices of the items in R.array.material_more, read by getMoreOptions; they must follow the
	 * order of that array.
	 */
	private final int MY_WEIBO = 0;
	private final int MY_TRENDS = 1;
	private final int MY_MATERIAL = 2;
	private final int GROUP_SETTINGS = 3;

	
	/**
	 * Tab indices passed to PersonalPagesActivity as the "material_page" extra by
	 * startMaterialDetailPages.
	 */
	private final int MY_FRIENDS = 0;
	private final int MY_FOLLOWERS = 1;
	private final int MY_FAVORITES = 2;
	
	
	/**
	 * Request code for WeiboMaterialDetail; a RESULT_OK reply triggers a full refresh of this
	 * page.
	 */
	private final int MATERIAL_DETAIL = 10003;

	private ProfileAsyncTask mProfileAsyncTask;

	/**
	 * Whether the load-more footer may fetch another page. refresh sets it from
	 * MaterialModule.getLoadMoreNum() after each load-more, and a pull-to-refresh sets it back to
	 * true.
	 */
	private boolean loadMore = true;
	/**
	 * Held in fields so onDestroy can cancel a favorite or delete request still running when the
	 * fragment goes away.
	 */
	public AsyncTask<Void, Void, Boolean> addStoreAsyncTask;
	public AsyncTask<Void, Void, Boolean> deleteAsyncTask;

	/**
	 * Request code for PersonalPagesActivity; a RESULT_OK reply clears the new-follower badge and
	 * its notification.
	 */
	private final int OPEN_PERSONAL_PAGES = 10004;

	/**
	 * Handles replies from the three screens this fragment opens for a result. Request code 107 is
	 * the one showWeiboDetail uses, so its "POSITION" extra is the adapter index that was sent
	 * there.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 107:// weibodetail删除单条微博后finish
			if (resultCode == Activity.RESULT_OK && data != null) {
				int position = data.getIntExtra("POSITION", -1);
				// The range check guards against a missing extra (default -1) and against a list
				// that shrank while the detail screen was open.
				if (position > -1 && position < mStatusList.size()) {
					MaterialModule.getInstance(mainActivity)
							.deleteStatusFromLocation(position);
					// The module removed the item from its own list, so mStatusList is read back
					// from the module before redrawing to keep the adapter on the module's current
					// list.
					mStatusList = mMaterialModule.mStatuses.getStatusList();
					mAdapter.notifyDataSetChanged();
				}
			}

			break;
		case MATERIAL_DETAIL:
			if (resultCode == Activity.RESULT_OK) {
				clickTabToRefresh();
			}
			break;
		case OPEN_PERSONAL_PAGES:
			if (resultCode == Activity.RESULT_OK) {
				// Sets the shared unread follower count to zero, then hides the badge, because
				// setNewFlwerVisibility(0) takes its GONE branch, and cancels the follower
				// notification.
				UnreadCount unreadCountShared = WeiboApplication.mUnreadCount;
				int num = 0;
				unreadCountShared.setFollower(num);
				setNewFlwerVisibility(num);

				((NotificationManager) mainActivity
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(VellefenRemoteService.NOTIFY_FOLLOWER);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the host activity before onCreate runs, since onCreate and every later step read
	 * mainActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainFragmentActivity) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = mainActivity.getLayoutInflater();
		theme = mainActivity.theme;
		netType = mainActivity.netType;
		mApp = mainActivity.mApp;

	}

	/**
	 * Only inflates the layout; views are looked up in onViewCreated and wired in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weibomaterial, container, false);
	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		materialLayout = view.findViewById(R.id.material_layout);
		mHeadLayout = view.findViewById(R.id.weiboinfo_head_layout);
		mTitleTopLayout = view.findViewById(R.id.material_title_top);
		mListView = (CustomListView) view.findViewById(R.id.weiboinfo_listview);

		mMaterialAvatar = (ImageView) view.findViewById(R.id.material_avatar);
		mMaterialAvatarMask = (ImageView) view
				.findViewById(R.id.material_avatar_mask);
		mProfileIndicator = (ImageView) view
				.findViewById(R.id.profile_indicator);
		mTitleCorner = (ImageView) view.findViewById(R.id.material_title_corner);

		mFriendsLayout = (RelativeLayout) view.findViewById(R.id.friends_layout);
		mFollowerLayout = (RelativeLayout) view.findViewById(R.id.followers_layout);
		mFavoritesLayout = (RelativeLayout) view.findViewById(R.id.favorites_layout);
		mMoreLayout = (TextView) view.findViewById(R.id.more_layout);

		mFriendsNum = (TextView) view.findViewById(R.id.friends_num);
		mFollowersNum = (TextView) view.findViewById(R.id.followers_num);
		mFavoritesNum = (TextView) view.findViewById(R.id.favorites_num);
		mTotal = (TextView) view.findViewById(R.id.personal_total);

		mFriendsText = (TextView) view.findViewById(R.id.friends_text);
		mFollowersText = (TextView) view.findViewById(R.id.followers_text);
		mFavoritesText = (TextView) view.findViewById(R.id.favorites_text);
		// mMoreText and mMoreLayout are the same more_layout view; one reference gets the click
		// listener and background, the other gets the text color.
		mMoreText = (TextView) view.findViewById(R.id.more_layout);

		myName = (TextView) view.findViewById(R.id.material_detail_text);
		myGender = (TextView) view.findViewById(R.id.my_gender);
		myLocation = (TextView) view.findViewById(R.id.my_location);

	}

	/**
	 * The order matters: initListener creates and attaches mAdapter, and initData may call
	 * mAdapter.notifyDataSetChanged, so initData has to run after initListener.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initListener();
		initThemeResBacground();
		initData();

	}

	@Override
	public void onStart() {
		super.onStart();
		mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Stops a favorite or delete request whose onPostExecute would otherwise touch this fragment
	 * after it is destroyed; the profile load task is not cancelled here.
	 */
	@Override
	public void onDestroy() {
		if (addStoreAsyncTask != null && !addStoreAsyncTask.isCancelled()) {
			addStoreAsyncTask.cancel(true);
			addStoreAsyncTask = null;
		}
		if (deleteAsyncTask != null && !deleteAsyncTask.isCancelled()) {
			deleteAsyncTask.cancel(true);
			deleteAsyncTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void initListener() {
		super.initListener();

		// The adapter is built here and not in initData, so it exists before the first load result
		// arrives.
		mAdapter = new MaterialListAdaper();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {

				// List position 0 is not a status row, so positions are shifted down by one: a
				// long press on list position 3 opens the menu for mStatusList.get(2). Returning
				// true consumes the long press so no click follows it.
				if (position > 0 && position <= mStatusList.size()) {
					longClickAction(position - 1);
				}
				return true;
			}

		});

		mFriendsLayout.setOnClickListener(mViewOnClickListener);
		mFollowerLayout.setOnClickListener(mViewOnClickListener);
		mFavoritesLayout.setOnClickListener(mViewOnClickListener);
		mMoreLayout.setOnClickListener(mViewOnClickListener);
		mTitleTopLayout.setOnClickListener(mViewOnClickListener);

		mListView
				.setonRefreshListener(new CustomListView.OnRefreshListener() {

					public void onRefresh() {
						// A pull-to-refresh always starts a REFRESH load when online, without
						// checking mLoading. Offline, it ends the pull animation at once and shows
						// the no-internet text in the footer.
						if (Utils.hasInternet(mainActivity)) {
							mLoadType = Constant.LoadType.REFRESH;
							mLoading = true;
							loadMoreOrRefreshData();
						} else {
							mApp.showToast(R.string.no_internet,
									R.integer.toast_time1, true);
							mListView.onRefreshComplete();
							mListView.mMoreText.setText(getResources()
									.getString(R.string.no_internet));
						}

					}

				});

		// Footer tap for the next page. It needs network, loadMore still true and no load in
		// flight; otherwise it stops the footer spinner and shows either "no more data" or "no
		// internet".
		mListView
				.setOnClickmMoreViewListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (Utils.hasInternet(mainActivity)) {
							if (loadMore) {
								if (!mLoading) {
									mLoading = true;
									mLoadType = Constant.LoadType.LOAD_MORE;
									loadMoreOrRefreshData();
								}
							} else {
								mListView.moreDataloadComplete();
								mListView.mMoreText.setText(getResources()
										.getString(R.string.no_more_data));
							}
						} else {
							mListView.moreDataloadComplete();
							mListView.mMoreText.setText(getResources()
									.getString(R.string.no_internet));
						}
					}

				});
	}

	/**
	 * One listener shared by the header buttons and the title bar, dispatching on the clicked
	 * view's id. The friends, followers and favorites pages need network, so offline taps only
	 * show a toast.
	 */
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_layout:
				getMoreOptions();
				break;
			// Tapping the title bar opens the same material detail screen as the third entry of
			// the more menu, with the same request code.
			case R.id.material_title_top:
				startActivityForResult(new Intent(mainActivity,
						WeiboMaterialDetail.class), MATERIAL_DETAIL);
				break;
			case R.id.friends_layout:
				if (Utils.hasInternet(mainActivity)) {
					startMaterialDetailPages(MY_FRIENDS);
				}else {
					mApp.showToast(R.string.no_internet,
							R.integer.toast_time1, true);
				}
				break;

			case R.id.followers_layout:
				if (Utils.hasInternet(mainActivity)) {
					startMaterialDetailPages(MY_FOLLOWERS);
				}else {
					mApp.showToast(R.string.no_internet,
							R.integer.toast_time1, true);
				}
				break;
			case R.id.favorites_layout:
				if (Utils.hasInternet(mainActivity)) {
					startMaterialDetailPages(MY_FAVORITES);
				}else {
					mApp.showToast(R.string.no_internet,
							R.integer.toast_time1, true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Applies the current theme to the header and list. Views with a drawable background get their
	 * padding reset to zero, because setting a background drawable can replace the padding with
	 * the drawable's own.
	 */
	public void initThemeResBacground() {
		super.initThemeResBacground();
		// Falls back to a fresh Theme when the activity did not provide one, so later
		// getDrawableFromIdentifier calls have a theme to read from.
		if (theme == null) {
			theme = new Theme(mainActivity);
		}
		mListView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
		materialLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.material_listview_head_foot_bg_repeat));

		mMaterialAvatar.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
		mMaterialAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_avatar_mask));
		mProfileIndicator.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_edit_information));

		mTitleTopLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_detailbar));
		mTitleTopLayout.setPadding(0, 0, 0, 0);
		mHeadLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_profilebar));
		mHeadLayout.setPadding(0, 0, 0, 0);

		mFriendsLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_button));
		mFriendsLayout.setPadding(0, 0, 0, 0);
		mFollowerLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_button));
		mFollowerLayout.setPadding(0, 0, 0, 0);
		mFavoritesLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_button));
		mFavoritesLayout.setPadding(0, 0, 0, 0);
		mMoreLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_button));
		mMoreLayout.setPadding(0, 0, 0, 0);
		mTitleCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mTitleCorner.setPadding(0, 0, 0, 0);

		mFriendsNum.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
		mFollowersNum.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
		mFavoritesNum.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
		mFriendsText.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mFollowersText.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mFavoritesText.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mMoreText.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Text_color));

		myName.setTextColor(theme.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		myGender.setTextColor(theme.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		myLocation.setTextColor(theme.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		mTotal.setTextColor(theme.getColorFromIdentifier(R.color.Profile_BG_Text_color));

	}

	/**
	 * Reads the shared module and the cached user, clears the activity's follower message, and
	 * then either shows statuses already held by the module or starts a FILL load. mUser must be
	 * non-null here, because its id becomes mUid.
	 */
	@Override
	public void initData() {
		super.initData();

		mMaterialModule = MaterialModule.getInstance(mainActivity);
		mUser = DataCache.getInstance().user;
		// 登陆账户信息
		mainActivity.clearMsg(Constant.MsgTaskType.CLEAR_FOLLOWER);
		mUid = String.valueOf(mUser.getId());
		mLoadType = Constant.LoadType.FILL;

		showUserInfo();
		// When the module already holds statuses, no task is started and mLoadType stays FILL, so
		// a later refresh call would take the FILL branch until another load type is set.
		if (mMaterialModule.mStatuses != null
				&& mMaterialModule.mStatuses.isStatusListNotEmpty()) {
			mStatusList = mMaterialModule.mStatuses.getStatusList();
			mAdapter.notifyDataSetChanged();
		} else {
			mLoading = true;
			loadMoreOrRefreshData();
		}
	}

	/**
	 * Fills the header from mUser. Called once from initData and again whenever refreshUserInfo
	 * receives a newer user object.
	 */
	private void showUserInfo() {
		imageLoader.displayImage(mUser.getProfile_image_url(), mMaterialAvatar,
				ImageLoader.TYPE_AVATAR, theme);
		myName.setText(mUser.getScreen_name());
		// Only "f", matched case-insensitively, shows female; any other value, including null,
		// shows male.
		myGender.setText("f".equalsIgnoreCase(mUser.getGender()) ? getString(R.string.female)
				: getString(R.string.male));
		myLocation.setText(mUser.getLocation());
		mFriendsNum.setText(String.valueOf(mUser.getFriends_count()));
		mFollowersNum.setText(String.valueOf(mUser.getFollowers_count()));
		mFavoritesNum.setText(String.valueOf(mUser.getFavourites_count()));

		// Formats the status count into R.string.total_num. refresh later overwrites this text
		// with the module's total_number after a fill or refresh.
		String totalNum = String.format(getString(R.string.total_num),
				mUser.getStatuses_count());
		mTotal.setText(totalNum);
	}

	/**
	 * Applies a finished load to the screen, using mLoadType to decide what to update; it expects
	 * to run after a load started through loadMoreOrRefreshData, which branches on the same field.
	 * FILL also shows the unread follower badge, REFRESH also updates the header from params, and
	 * LOAD_MORE only updates the list and the loadMore flag.
	 */
	public void refresh(Object... params) {
		switch (mLoadType) {
		case FILL:
			mLoading = false;
			UnreadCount unreadCountShared = WeiboApplication.mUnreadCount;
			// The badge is only touched when there are unread followers; a zero count leaves it as
			// it is.
			int num = unreadCountShared.getFollower();
			if (num > 0) {
				setNewFlwerVisibility(num);
			}
			if (mMaterialModule.mStatuses != null) {
				mStatusList = mMaterialModule.mStatuses.getStatusList();

				String totalNum = String.format(
						getString(R.string.total_num),
						mMaterialModule.mStatuses.getTotal_number());
				mTotal.setText(totalNum);

				mAdapter.notifyDataSetChanged();
			}
			break;
		case REFRESH:
			mLoading = false;
			// params must hold at least one element, because refreshUserInfo reads params[0].
			refreshUserInfo(params);
			if (mMaterialModule.mStatuses != null) {
				mStatusList = mMaterialModule.mStatuses.getStatusList();

				String totalNum = String.format(
						getString(R.string.total_num),
						mMaterialModule.mStatuses.getTotal_number());
				mTotal.setText(totalNum);

				mAdapter.notifyDataSetChanged();
			}
			break;
		case LOAD_MORE:
			mLoading = false;
			if (mMaterialModule.mStatuses != null) {
				mStatusList = mMaterialModule.mStatuses.getStatusList();
				// A load-more that adds no statuses turns off further load-more requests until the
				// next pull-to-refresh sets the flag back.
				loadMore = mMaterialModule.getLoadMoreNum() > 0;
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The new values are copied into the existing mUser object, which is then stored back in
	 * DataCache and redrawn. A null first element changes nothing; an empty params array throws.
	 */
	private void refreshUserInfo(Object... params) {
		if (params[0] != null) {
			mUser.setUser((User) params[0]);
			DataCache.getInstance().user = mUser;
			showUserInfo();
		}
	}

	/**
	 * Shows the long-press menu for the status at this adapter index. Menu indices follow
	 * R.array.my_status_long_click: 0 deletes after a confirmation, 1 adds a favorite, and 2 and 3
	 * open WeiboNewBlogActivity with task_type 2 or 1.
	 */
	private void longClickAction(final int position) {
		final Status status = mStatusList.get(position);
		if (status != null) {
			// The id of the status itself, not of its author; both the favorite and delete
			// requests are sent with it.
			final long uid = status.getId();

			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					mainActivity);
			builder.setItems(R.array.my_status_long_click,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: {
								String dialogOk = getString(R.string.alert_dialog_ok);
								String dialogCancel = getString(R.string.alert_dialog_cancel);
								// On SDK levels below 14 the two button labels are swapped, and
								// each button's handler checks the same SDK test. So the delete
								// always runs from the button labeled OK, whichever side it
								// appears on, and the Cancel button never deletes.
								if (UtilsForActivity.sdkLevelLessThan14()) {
									dialogOk = getString(R.string.alert_dialog_cancel);
									dialogCancel = getString(R.string.alert_dialog_ok);
								}
								new AlertDialog.Builder(mainActivity)
										.setIcon(
												android.R.drawable.ic_dialog_alert) // 图标
										.setTitle(R.string.confirm_delete) // 标题
										.setNegativeButton(
												dialogCancel,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialogInterface,
															int buttonWhich) {
														if (UtilsForActivity
																.sdkLevelLessThan14()) {
															deleteStatusAsyncTask(
																	position,
																	uid);
														}
													}

												})
										.setPositiveButton(
												dialogOk,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														if (!UtilsForActivity
																.sdkLevelLessThan14()) {
															deleteStatusAsyncTask(
																	position,
																	uid);
														}
													}

												}).create().show();
								break;
							}
							case 1: {
								if (Utils.hasInternet(mainActivity)) {
									final FavoritesModule favoritesModule = FavoritesModule
											.getInstance(mainActivity);
									final ProgressDialog progressDialog = new ProgressDialog(
											mainActivity);
									// Adds the status to favorites off the main thread while a
									// cancelable progress dialog is shown; the dialog is closed in
									// onPostExecute before the result toast.
									addStoreAsyncTask = new AsyncTask<Void, Void, Boolean>() {

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog.setCancelable(true); // 设置是否可以通过点击Back键取消
											progressDialog
													.setMessage(getString(R.string.waitadd));
											progressDialog.show();
										}

										@Override
										protected Boolean doInBackground(
												Void... params) {
											return favoritesModule
													.createFavoriteById(uid);
										}

										@Override
										protected void onPostExecute(
												Boolean createOk) {
											progressDialog.cancel();
											// A failed call is still treated as success when
											// WeiboApplication.errorCode equals 20704, and in that
											// case the status is marked favorited as well.
											if (createOk || WeiboApplication.errorCode == 20704) {
												status.setFavorited(true);
												mApp.showToast(
														getString(R.string.fav_succeed),
														100,
														true);

											} else {
												mApp.showToast(
														getString(R.string.fav_failed),
														100,
														true);
											}
										}
									};
									addStoreAsyncTask.execute();
								} else {
									mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT,
											true);
								}
								break;
							}
							case 2: {
								Intent intent = new Intent(mainActivity,
										WeiboNewBlogActivity.class);
								intent.putExtra("STATUS", status);
								intent.putExtra("task_type", 2);
								startActivity(intent);

								break;
							}
							case 3: {
								Intent intent = new Intent(mainActivity,
										WeiboNewBlogActivity.class);
								intent.putExtra("STATUS", status);
								intent.putExtra("task_type", 1);
								startActivity(intent);
								break;
							}
							}
						}

						// Deletes the status on the server, then removes it locally by the
						// captured adapter index only if the server call returned true. The list
						// is redrawn in both cases.
						private void deleteStatusAsyncTask(final int position,
								final long uid) {
							deleteAsyncTask = new AsyncTask<Void, Void, Boolean>() {

								@Override
								protected Boolean doInBackground(Void... params) {
									return StatusesModule.getInstance(
											mainActivity).deleteStatus(uid);
								}

								@Override
								protected void onPostExecute(Boolean deleteOK) {
									if (deleteOK) {
										mApp.showToast(
												R.string.delete_sucess, Toast.LENGTH_SHORT, true);
										MaterialModule.getInstance(
												mainActivity)
												.deleteStatusFromLocation(
														position);
									} else {
										mApp.showToast(R.string.delete_fail, Toast.LENGTH_SHORT,
												true);
									}
									mAdapter.notifyDataSetChanged();
								}
							};
							deleteAsyncTask.execute();
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
		}
	}

	/**
	 * Opens PersonalPagesActivity on the given tab for the logged-in user; the result comes back
	 * under OPEN_PERSONAL_PAGES.
	 */
	private void startMaterialDetailPages(int tab) {
		Intent intent = new Intent(mainActivity, PersonalPagesActivity.class);
		intent.putExtra("material_page", tab);
		intent.putExtra("is_current_user", true);
		startActivityForResult(intent, OPEN_PERSONAL_PAGES);

	}

	/**
	 * Builds the more-options dialog. Three choices are plain startActivity calls, while the
	 * material page is started for a result so that a change made there refreshes this fragment.
	 */
	private void getMoreOptions() {
		AlertDialog moreOptionsDialog = new AlertDialog.Builder(mainActivity)
				.setTitle(R.string.more)
				.setItems(R.array.material_more,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case MY_WEIBO:

									startActivity(new Intent(mainActivity,
											MyWeiboList.class));

									break;
								case MY_TRENDS:

									startActivity(new Intent(mainActivity,
											MyTrendList.class));
									break;
								case MY_MATERIAL:
									startActivityForResult(new Intent(
											mainActivity,
											WeiboMaterialDetail.class),
											MATERIAL_DETAIL);
									break;
								case GROUP_SETTINGS:

									startActivity(new Intent(mainActivity,
											GroupSettingsActivity.class));
									break;
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();

		moreOptionsDialog.show();

	}

	/**
	 * Builds the request parameters and starts the ProfileAsyncTask that matches mLoadType,
	 * passing this fragment and the list view to it. Task type 1 is used for REFRESH and 2 for
	 * LOAD_MORE; any other load type starts nothing.
	 */
	private void loadMoreOrRefreshData() {
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("uid", mUid);
		// Every request asks for 25 statuses per page.
		paraMap.put("count", String.valueOf(25));

		switch (mLoadType) {
		case FILL:
			// 3: timeline from local cache, no network needed
			mProfileAsyncTask = new ProfileAsyncTask(this, mListView,
					3, mLoadType) {
				protected void onPreStart() {
					super.onPreStart();
					this.isNeedNet = false;
				}
			};
			mProfileAsyncTask.execute(paraMap);

			break;
		case REFRESH:
			// A refresh starts over from the newest statuses, so load-more is enabled again even
			// if an earlier load-more had run out.
			loadMore = true;

			mProfileAsyncTask = new ProfileAsyncTask(this, mListView,
					1, mLoadType);
			mProfileAsyncTask.execute(paraMap);

			break;

		case LOAD_MORE:
			mProfileAsyncTask = new ProfileAsyncTask(this, mListView,
					2, mLoadType);
			mProfileAsyncTask.execute(paraMap);

			break;
		default:
			break;
		}
	}

	/**
	 * Public trigger for a full refresh, also used after the material detail screen returns OK. It
	 * does nothing while a load is in flight, and scrolls back to the top before loading so the
	 * refreshed head of the list is visible.
	 */
	public void clickTabToRefresh() {
		if (!mLoading) {

			if (mListView.getFirstVisiblePosition() != 0) {
				mListView.setSelection(0);
			}

			mLoadType = Constant.LoadType.REFRESH;

			mLoading = true;
			loadMoreOrRefreshData();
		}
	}

	/**
	 * Adapter that renders each status in mStatusList and opens its detail on a row tap or a span
	 * tap. The row id is the adapter position.
	 */
	private class MaterialListAdaper extends BaseAdapter {
		
		public long getItemId(int position) {
			return position;
		}

		private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {

			public void onSpanClick(int position) {
				showWeiboDetail(position);

			}

		};

		/**
		 * Opens the detail screen with the status and its index. Request code 107 lets
		 * onActivityResult remove that same index when the detail screen reports a deletion.
		 */
		private void showWeiboDetail(int position) {
			Status status = mStatusList.get(position);
			Intent intent = new Intent(mainActivity, WeiboDetailActivity.class);
			intent.putExtra("STATUS", status);
			intent.putExtra("POSITION", position);
			startActivityForResult(intent, 107);
		}

		public Object getItem(int position) {

			return mStatusList.get(position);
		}

		public int getCount() {
			return mStatusList.size();
		}

		/**
		 * Binds one status row. Theme colors, fixed visibilities and font sizes are applied only
		 * when a row is first inflated; everything that depends on the status is set on every
		 * call, because rows are recycled.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PersonalStatusViewHolder holder;

			// On first inflation every child view is looked up once and kept in a
			// PersonalStatusViewHolder stored as the row's tag, so recycled rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mainActivity).inflate(
						R.layout.weibo_index_item, null);
				holder = new PersonalStatusViewHolder();

				holder.indexItemContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_item_background);
				holder.indexItemAvatar = (ImageView) convertView
						.findViewById(R.id.index_item_avatar);
				holder.indexItemAvatarMask = (ImageView) convertView
						.findViewById(R.id.index_item_avatar_mask);
				holder.indexScreenName = (TextView) convertView
						.findViewById(R.id.index_item_screen_name);
				holder.indexItemVerified = (TextView) convertView
						.findViewById(R.id.index_item_verified);
				holder.indexItemHasPosition = (ImageView) convertView
						.findViewById(R.id.index_wether_weibo_position);
				holder.indexItemHasComment = (ImageView) convertView
						.findViewById(R.id.index_item_wether_weibo_comment);
				holder.indexItemCreatedTime = (TextView) convertView
						.findViewById(R.id.index_created_time);
				holder.indexItemContent = (TextView) convertView
						.findViewById(R.id.index_item_weibo_content);
				holder.indexItemImage = (ImageView) convertView
						.findViewById(R.id.index_item_weibo_content_image);
				holder.indexItemIsGif = (ImageView) convertView
						.findViewById(R.id.index_item_gif_label);

				holder.indexRetweetedContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_retweeted_content_background);
				holder.retweetedScreenNameAndContent = (TextView) convertView
						.findViewById(R.id.retweeted_index_screen_name_and_content);
				holder.retweetedIitemImage = (ImageView) convertView
						.findViewById(R.id.retweeted_index_weibo_content_image);
				holder.indexItemRetweetedIsGif = (ImageView) convertView
						.findViewById(R.id.retweeted_index_gif_label);


				holder.countTextView = (TextView) convertView
						.findViewById(R.id.comment_and_retweeted_num);

				holder.IndexItemCreateFrom = (TextView) convertView
						.findViewById(R.id.my_weibo_index_created_at);

				holder.reweetedCommentAndRetweetedNum = (TextView) convertView
						.findViewById(R.id.retweeted_comment_and_retweeted_num);

				// Every row belongs to the logged-in user, so the author's name and avatar are
				// hidden for all of them.
				holder.indexScreenName.setVisibility(View.INVISIBLE);
				ColorStateList csl = theme
						.getStateList(R.color.timeline_reweet);

				holder.retweetedScreenNameAndContent.setTextColor(csl);
				csl = theme.getStateList(R.color.timeline_content);
				holder.indexItemContent.setTextColor(csl);
				holder.IndexItemCreateFrom
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
				holder.indexItemContentBackground.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_list_item_selector));
				holder.indexItemContentBackground.setPadding(0, 0, 0, 0);
				holder.indexItemAvatar.setVisibility(View.GONE);
				holder.indexItemAvatarMask.setVisibility(View.GONE);
				holder.indexItemHasComment
						.setImageDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
				holder.indexItemHasPosition
						.setImageDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
				holder.indexItemIsGif.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_gif));
				holder.indexRetweetedContentBackground
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_rt_border));
				holder.indexItemRetweetedIsGif.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_gif));
				holder.indexRetweetedContentBackground.setPadding(0, 0, 0,
						Utils.dip2px(mainActivity, 8.0F));
				holder.countTextView.setTextColor(theme
						.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
				holder.reweetedCommentAndRetweetedNum
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));

				// Text sizes are in scaled pixels and follow the font setting, with the main text
				// one step above the verified label and the retweet text, for example 17 against
				// 16 for FONT_NORMAL. An unknown setting keeps the layout's own sizes.
				switch (Utils.getFontSize(mainActivity)) {
				case FontConfig.FONT_SMALL:
					holder.indexItemVerified.setTextSize(14);
					holder.indexItemContent.setTextSize(15);
					holder.retweetedScreenNameAndContent.setTextSize(14);

					break;
				case FontConfig.FONT_NORMAL:
					holder.indexItemVerified.setTextSize(16);
					holder.indexItemContent.setTextSize(17);
					holder.retweetedScreenNameAndContent.setTextSize(16);
					break;
				case FontConfig.FONT_LAGER:
					holder.indexItemVerified.setTextSize(18);
					holder.indexItemContent.setTextSize(19);
					holder.retweetedScreenNameAndContent.setTextSize(18);
					break;
				case FontConfig.FONT_LARGEST:
					holder.indexItemVerified.setTextSize(20);
					holder.indexItemContent.setTextSize(21);
					holder.retweetedScreenNameAndContent.setTextSize(20);
					break;
				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (PersonalStatusViewHolder) convertView.getTag();
			}

			// The first getCountOfRefresh() rows are marked as new through the time color. With a
			// count of 3, rows 0, 1 and 2 get Timeline_TimeNew_color and row 3 and later get the
			// normal color.
			if (mMaterialModule.getCountOfRefresh() > 0 && mMaterialModule.getCountOfRefresh() > position) {

				holder.indexItemCreatedTime
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
			} else {
				holder.indexItemCreatedTime
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Timeline_Time_color));
			}

			// The position is stored as the row's view id so that the single shared
			// mOnClickListener can tell which row was tapped; it is overwritten on every bind, so
			// recycled rows report their current position.
			convertView.setId(position);
			convertView.setOnClickListener(mOnClickListener);
			convertView.setLongClickable(true);

			// Both images are hidden first so that a recycled row never keeps a picture from the
			// status it showed before.
			holder.indexItemImage.setVisibility(View.GONE);
			holder.retweetedIitemImage.setVisibility(View.GONE);

			final Status status = mStatusList.get(position);

			if (status != null) {

				// The count line and comment icon show when reposts plus comments exceed zero.
				// With 2 reposts and 5 comments the text is the transmit label, "(2)|", the
				// comment label and "(5)".
				int count = status.getReposts_count()
						+ status.getComments_count();

				boolean whetherWeiboPictureFlag = !TextUtils.isEmpty(status
						.getThumbnail_pic()) ? true : false;

				if (whetherWeiboPictureFlag) {
					holder.indexItemImage.setVisibility(View.VISIBLE);
					String imageUrl = status.getThumbnail_pic();
					imageLoader.displayImage(imageUrl, holder.indexItemImage,
							ImageLoader.TYPE_TIMELINE_PICTURE, theme);
				} else {
					holder.indexItemImage.setVisibility(View.GONE);
				}

				if (status.getThumbnail_pic().endsWith(".gif")) {
					holder.indexItemIsGif.setVisibility(View.VISIBLE);
				} else {
					holder.indexItemIsGif.setVisibility(View.GONE);
				}

				// -1000.0 marks a status without location
				if (status.getLatitude() != -1000.0
						&& status.getLongitude() != -1000.0) {
					holder.indexItemHasPosition.setVisibility(View.VISIBLE);
				} else {
					holder.indexItemHasPosition.setVisibility(View.GONE);
				}

				holder.indexItemImage
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								String picURL = status.getOriginal_pic();
								String smallPicURL = status.getThumbnail_pic();

								Intent intent = new Intent();
								intent.setClass(mainActivity,
										WeiboShowImageViewActivity.class);
								intent.putExtra("task_type", "index");
								intent.putExtra("picURL", picURL);
								intent.putExtra("smallPicURL", smallPicURL);
								startShowImageActivity(intent);

							}
						});

				if (count > 0) {
					holder.countTextView
							.setText(mainActivity
									.getString(R.string.transmit)
									+ "("
									+ status.getReposts_count()
									+ ")"
									+ "|"
									+ mainActivity
											.getString(R.string.comment)
									+ "("
									+ status.getComments_count() + ")");

					holder.countTextView.setVisibility(View.VISIBLE);
					holder.indexItemHasComment.setVisibility(View.VISIBLE);
				} else {
					holder.countTextView.setVisibility(View.GONE);
					holder.indexItemHasComment.setVisibility(View.GONE);
				}

				holder.indexItemCreatedTime.setText(ListItemRender.dateString(
						mainActivity, status.getCreatedAt()));

				// The position is stored in the text view's tag, and LinkMovementMethod makes the
				// spans built by htmlFormatContent respond to taps.
				Spanned content = htmlFormatContent(status.getText());

				holder.indexItemContent.setTag(Integer.valueOf(position));
				holder.indexItemContent.setText(content);
				holder.indexItemContent
						.setMovementMethod(LinkMovementMethod.getInstance());

				// The source line is the status_create_from prefix followed by
				// Utils.getCreatedAuthor applied to the status source.
				holder.IndexItemCreateFrom
						.setText(getResources().getString(
								R.string.status_create_from)
								+ Utils.getCreatedAuthor(status.getSource()));

				// The retweet box shows only when the status has a retweeted status. A retweet
				// without a user hides its text, image and counts.
				if (status.getRetweeted_status() != null) {
					holder.indexRetweetedContentBackground
							.setVisibility(View.VISIBLE);

					final Status retweetStatus = status.getRetweeted_status();
					User retweetUser = retweetStatus.getUser();

					if (retweetUser != null) {
						String content2 = "@" + retweetUser.getScreenName()
								+ ":" + retweetStatus.getText();
						Spanned retweetedContent = htmlFormatContent(content2);

						// The retweet text view only has its visibility and content set when the
						// formatted text is not empty.
						if (!TextUtils.isEmpty(retweetedContent)) {
							holder.retweetedScreenNameAndContent
									.setVisibility(View.VISIBLE);
							holder.retweetedScreenNameAndContent
									.setTag(Integer.valueOf(position));
							holder.retweetedScreenNameAndContent
									.setText(retweetedContent);
							holder.retweetedScreenNameAndContent
									.setMovementMethod(LinkMovementMethod
											.getInstance());
						}

						// The retweet thumbnail uses the same logic as the main picture: shown and
						// loaded when its URL is non-empty, hidden otherwise, and a tap opens the
						// original-size image.
						boolean whetherWeiboRetweetedPictureFlag = !TextUtils
								.isEmpty(retweetStatus.getThumbnail_pic()) ? true
								: false;
						if (whetherWeiboRetweetedPictureFlag) {
							holder.retweetedIitemImage
									.setVisibility(View.VISIBLE);
							String retweetedImageUrl = retweetStatus
									.getThumbnail_pic();
							imageLoader.displayImage(retweetedImageUrl,
									holder.retweetedIitemImage,
									ImageLoader.TYPE_TIMELINE_PICTURE, theme);
						} else {
							holder.retweetedIitemImage.setVisibility(View.GONE);
						}

						holder.retweetedIitemImage
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										String picURL = retweetStatus
												.getOriginal_pic();
										String smallPicURL = retweetStatus
												.getThumbnail_pic();

										Intent intent = new Intent();
										intent.setClass(
												mainActivity,
												WeiboShowImageViewActivity.class);
										intent.putExtra("task_type", "index");
										intent.putExtra("picURL", picURL);
										intent.putExtra("smallPicURL",
												smallPicURL);
										startShowImageActivity(intent);

									}
								});

						if (retweetStatus.getThumbnail_pic().endsWith(".gif")) {
							holder.indexItemRetweetedIsGif
									.setVisibility(View.VISIBLE);
						} else {
							holder.indexItemRetweetedIsGif
									.setVisibility(View.GONE);

						}

						// Unlike the main row, the retweet's count line does not set the comment
						// icon; it only shows the line when either count is above zero.
						if (retweetStatus.getComments_count() > 0
								|| retweetStatus.getReposts_count() > 0) {
							holder.reweetedCommentAndRetweetedNum
									.setText(mainActivity
											.getString(R.string.transmit)
											+ "("
											+ retweetStatus.getReposts_count()
											+ ")"
											+ "|"
											+ mainActivity
													.getString(R.string.comment)
											+ "("
											+ retweetStatus
													.getComments_count() + ")");
							holder.reweetedCommentAndRetweetedNum
									.setVisibility(View.VISIBLE);

						} else {
							holder.reweetedCommentAndRetweetedNum
									.setVisibility(View.GONE);
						}

					} else {
						holder.retweetedScreenNameAndContent.setVisibility(View.GONE);
						holder.retweetedIitemImage.setVisibility(View.GONE);
						holder.reweetedCommentAndRetweetedNum
								.setVisibility(View.GONE);
					}
				} else {
					holder.indexRetweetedContentBackground
							.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Turns raw status text into styled text in three passes: theme rendering, emotion markup
		 * as HTML, then HTML parsing with mSpanClickListener attached, so tapping a span opens the
		 * detail for a position.
		 */
		private Spanned htmlFormatContent(String content) {
			content = Utils.renderText(theme, content);
			content = EmotionUtil.getEmotionalHTML(content);
			Spanned htmlFormatContent = UtilsForActivity.htmlFormat(
					mainActivity, content, mSpanClickListener);
			return htmlFormatContent;
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The range check uses the row id set in getView and ignores ids left over from
				// before the list shrank.
				if (v.getId() >= 0 && v.getId() < mStatusList.size()) {
					int position = v.getId();
					showWeiboDetail(position);
				}
			}
		};
	}

	/**
	 * Shows or hides the new-follower badge in the header. It looks the view up through getView()
	 * on every call, so it only works while the fragment's view exists.
	 */
	public void setNewFlwerVisibility(int num) {
		TextView mNewflwsNum = (TextView) getView().findViewById(
				R.id.material_followers_num);
		if (num > 0) {
			mNewflwsNum.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.number_notify));
			mNewflwsNum.setPadding(0, 0, 0, 0);
			mNewflwsNum.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Notice_color));
			newFollerwos(num, mNewflwsNum);
		} else {
			mNewflwsNum.setVisibility(View.GONE);
		}
	}

	private void newFollerwos(int num, TextView mNewflwsNum) {
		mNewflwsNum.setVisibility(View.VISIBLE);
		// Counts above 998 are shown as 999: 1500 new followers display "999", while 42 display
		// "42".
		mNewflwsNum
				.setText(String.valueOf(num >= 999 ? 999 : num));
	}
}
