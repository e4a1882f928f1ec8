/*
 * Shows the signed-in user's profile tab: a themed header with avatar, name, gender, location and
 * friend, follower and favorite counts, above a list of the user's own statuses. Each load sets
 * mLoadType and then calls refreshOrLoadMoreData, which hands that type and a parameter map to
 * MaterialManageControl. refresh() handles a finished load according to the type stored in
 * mLoadType: it ends the list's loading indicator, copies MaterialModule's status list into
 * mStatusList, and notifies the adapter. The flags isRefresh, clickable and loadMoreNum are shared
 * between the pull-to-refresh, load-more and tab-click paths to decide whether a new request may
 * start. A broadcast receiver shows or clears a new-followers badge, long-pressing a row offers
 * delete, favorite and two WeiboNewBlogActivity actions, and the inner adapter draws each status
 * with its retweet, thumbnails and counts.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.manager.control.MaterialManageControl;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.MaterialModule;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.theme.SettingChangeListener.UpdateType;
import com.vellefen.sinaweibo.utils.Constant.LoadType;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan.TextViewSpanClickListener;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.CustomListView.OnRefreshListener;
import com.vellefen.sinaweibo.view.PersonalStatusViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter always reads mStatusList, and after each load the field is replaced with
 * MaterialModule's current list rather than edited in place, so the module's list is the source of
 * the rows.
 */
public class WeiboMaterialActivity extends BaseTabActivity {

	/**
	 * Kept as a field so anonymous listeners and inner classes can reach the activity, where a
	 * bare this would mean the listener itself.
	 */
	private Context mContext = this;
	private ImageView mMaterialAvatar, mMaterialAvatarMask, mProfileIndicator,
			mTitleCorner;
	private TextView mMoreLayout, myName, myGender, myLocation, mFriendsNum,
			mFollowersNum, mFavoritesNum, mTotal, mFriendsText, mFollowersText,
			mFavoritesText, mMoreText, mNewflwsNum;
	private RelativeLayout mFriendsLayout, mFollowerLayout, mFavoritesLayout;
	private View mTitleTopLayout, materialLayout,mTabChildView;
	private View mHeadLayout;
	private CustomListView mListView;
	private User mUser;
	private BaseAdapter mAdapter;
	private MaterialModule mMaterialModule;
	private MaterialFollowersServiceReceiver receiver;
	private Activity mParentActivity;
	private List<Status> mStatusList = new ArrayList<Status>();
	private Handler mHandler = new Handler();
	/**
	 * Indexes of the items in R.array.material_more, matched by the switch in getMoreOptions.
	 */
	private final int MY_WEIBO = 0, MY_TRENDS = 1, MY_MATERIAL = 2,
			GROUP_SETTINGS = 3;
	/**
	 * The first three are sent as the "material_page" extra to PersonalPagesActivity;
	 * MATERIAL_DETAIL is the request code for WeiboMaterialDetail that onActivityResult checks.
	 */
	private final int MY_FRIENDS = 0, MY_FOLLOWERS = 1, MY_FAVORITES = 2,MATERIAL_DETAIL = 10003;
	/**
	 * Must be set before refreshOrLoadMoreData is called, because refresh() picks its branch from
	 * this field once the load finishes.
	 */
	private LoadType mLoadType;
	/**
	 * -1 means no load-more result has arrived yet; after a LOAD_MORE it holds
	 * MaterialModule.getLoadMoreNum(). A value of 0 or less makes the more-footer show
	 * no_more_data instead of loading, e.g. -1 loads, 0 shows the message.
	 */
	private int loadMoreNum = -1;
	/**
	 * True while a FILL or REFRESH request is outstanding; the more-footer click does nothing
	 * while it is set.
	 */
	private boolean isRefresh = false;
	/**
	 * Guards clickTabToRefresh against repeated requests. It is cleared when that refresh starts
	 * and set again only in refresh()'s REFRESH and REFRESH_USERINFO branches, which LOAD_MORE
	 * also reaches by falling through.
	 */
	private boolean clickable = true;

	public WeiboMaterialActivity() {
		// Both values are set on the base class before onCreate runs; the layout used is
		// R.layout.weibomaterial.
		this.setTitleFlag(false);
		this.setLayoutResID(R.layout.weibomaterial);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting tab activity, cached so later code need not look it up again.
		mParentActivity = getParent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Fetched again only if onCreate did not get it.
		if (null == mParentActivity)
			mParentActivity = getParent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 107 is the request code showWeiboDetail uses. The detail screen returns the row's
		// POSITION; the bounds check rejects the -1 default and any index past the current list.
		// The module removes that status, and mStatusList is re-read from the module before the
		// adapter is notified.
		if (requestCode == 107 && resultCode == RESULT_OK && data != null) {
			int position = data.getIntExtra("POSITION", -1);
			if (position > -1 && position < mStatusList.size()) {
				MaterialModule.getInstance(mContext).deleteStatusFromLocation(
						position);
				mStatusList = mMaterialModule.mStatuses.getStatusList();
		    	mAdapter.notifyDataSetChanged();
			}
		}
		// A successful return from WeiboMaterialDetail reloads the page; clickTabToRefresh does
		// nothing if a tab refresh is already running.
		if(requestCode==MATERIAL_DETAIL&&resultCode==RESULT_OK){
			clickTabToRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation is reset to unspecified on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Clears the flag that newFollerwos sets when it shows the badge, then broadcasts the
		// CLEAN_STATUS action.
		DataCache.getInstance().isShowFollerwosNumFlag = false;
		Intent intent = new Intent("com.vellefen.action.CLEAN_STATUS");
		sendBroadcast(intent);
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
		// Both are null-checked so teardown still works if initData or initView never ran; the
		// receiver unregistered here is the one registered in initView.
		if (null != mMaterialModule)
			mMaterialModule.cleanMaterialData();
		if (null != receiver)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void initThemeResBacground() {
		mListView.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mNewflwsNum
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.number_notify));
		materialLayout
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.material_listview_head_foot_bg_repeat));
		mMaterialAvatar.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.avatar_default));
		mMaterialAvatarMask.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_avatar_mask));
		mProfileIndicator.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.profile_edit_information));
		mTitleTopLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_detailbar));
		mTitleTopLayout.setPadding(0, 0, 0, 0);
		mHeadLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_profilebar));
		mHeadLayout.setPadding(0, 0, 0, 0);
		mFriendsLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.profile_button));
		mFriendsLayout.setPadding(0, 0, 0, 0);
		mFollowerLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.profile_button));
		mFollowerLayout.setPadding(0, 0, 0, 0);
		mFavoritesLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.profile_button));
		mFavoritesLayout.setPadding(0, 0, 0, 0);
		mMoreLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.profile_button));
		mMoreLayout.setPadding(0, 0, 0, 0);
		mTitleCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mTitleCorner.setPadding(0, 0, 0, 0);
		mNewflwsNum.setPadding(0, 0, 0, 0);
		mFriendsNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
		mFollowersNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
		mFavoritesNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
		mNewflwsNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Notice_color));
		mFriendsText.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mFollowersText.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mFavoritesText.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mMoreText.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		myName.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		myGender.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		myLocation.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		mTotal.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
	}

	@Override
	public void initData() {
		mMaterialModule = MaterialModule.getInstance(this);
		mUser = DataCache.getInstance().user;
		mUid = String.valueOf(mUser.getId());
		mLoadType = LoadType.FILL;
		isRefresh = true;
		mListView.moreDataLoadStart();
		refreshOrLoadMoreData();
	}
	/**
	 * The user id as a string, sent as the "uid" parameter on every status request.
	 */
	private String mUid;
	/**
	 * Fills the header from mUser. Gender shows female only for "f" in any case; any other value,
	 * including null, shows male. mTotal first gets the user's statuses_count, and refresh() later
	 * overwrites it with the status list's total_number when one is loaded.
	 */
	private void initUserData() {
			imageLoader.displayImage(mUser.getProfile_image_url(),mMaterialAvatar, ImageLoader.TYPE_AVATAR, theme);
			myName.setText(mUser.getScreen_name());
			myGender.setText("f".equalsIgnoreCase(mUser.getGender()) ? getString(R.string.female)
					: getString(R.string.male));
			myLocation.setText(mUser.getLocation());
			mFriendsNum.setText(String.valueOf(mUser.getFriends_count()));
			mFollowersNum.setText(String.valueOf(mUser.getFollowers_count()));
			mFavoritesNum.setText(String.valueOf(mUser.getFavourites_count()));
			String totalNum = String.format(getString(R.string.total_num),
					mUser.getStatuses_count());
			mTotal.setText(totalNum);
		
	}

	@Override
	public void refresh(Object... params) {
		// A FILL result ends the footer and clears isRefresh; REFRESH also closes the pull header
		// and re-enables tab refresh. LOAD_MORE falls through into REFRESH_USERINFO, so those
		// three branches all read params[0].
		switch (mLoadType) {
		case FILL:
			isRefresh = false;
			mListView.moreDataloadComplete();
			// If the stored unread count shows new followers, newFollerwos draws the badge and
			// requests fresh user info, and the header is not drawn from the cached user here;
			// with no new followers the cached mUser fills the header.
			UnreadCount unreadCountShared = WeiboSerializationManeger.restoreUnreadCount(this);
			int num = unreadCountShared.getFollower();
			if(num>0){
				newFollerwos(num);
			}else{
				initUserData();
			}
			// The status count from the loaded list replaces the user's statuses_count shown by
			// initUserData.
			if (mMaterialModule.mStatuses != null) {
				mStatusList = mMaterialModule.mStatuses.getStatusList();
				String totalNum = String.format(
						getString(R.string.total_num), mMaterialModule
								.mStatuses.getTotal_number());
				mTotal.setText(totalNum);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case REFRESH:
			clickable = true;
			isRefresh = false;
			mListView.onRefreshComplete();
			// params[0] carries the refreshed user; null leaves the header unchanged.
			refreshUserInfo(params);
			if (mMaterialModule.mStatuses != null) {
				mStatusList = mMaterialModule.mStatuses.getStatusList();
				String totalNum = String.format(
						getString(R.string.total_num), mMaterialModule
								.mStatuses.getTotal_number());
				mTotal.setText(totalNum);

				mAdapter.notifyDataSetChanged();

			}
			break;
		case LOAD_MORE:
			mListView.moreDataloadComplete();
			if (mMaterialModule.mStatuses != null) {
				mStatusList = mMaterialModule.mStatuses.getStatusList();
				// Saved so the next more-footer click can tell whether anything is left to load.
				loadMoreNum = mMaterialModule.getLoadMoreNum();

				mAdapter.notifyDataSetChanged();
			}
			// 加载更多后继续刷新用户信息
		case REFRESH_USERINFO:
			// Reached both directly and by falling through from LOAD_MORE, so both paths clear the
			// flags and update the user.
			clickable=true;
			isRefresh=false;
			refreshUserInfo(params);
			break;
		default:
			break;
		}

	}

	/**
	 * params[0] must exist, so callers of the REFRESH, LOAD_MORE and REFRESH_USERINFO branches must
	 * pass at least one argument. A null first argument leaves mUser and the header unchanged.
	 */
	private void refreshUserInfo(Object... params){
		if (params[0] != null) {
			mUser = (User) params[0];
		// Copies the new data into the cached user so DataCache and the header match.
		DataCache.getInstance().user.setUser(mUser);
		initUserData();
		}
	}
	@Override
	public void initView() {
		// Every view field is looked up here, and initThemeResBacground and initListener
		// dereference them, so this must run first.
		materialLayout = findViewById(R.id.material_layout);
		mHeadLayout = findViewById(R.id.weiboinfo_head_layout);
		mTitleTopLayout = findViewById(R.id.material_title_top);
		mListView = (CustomListView) findViewById(R.id.weiboinfo_listview);
		mMaterialAvatar = (ImageView) findViewById(R.id.material_avatar);
		mMaterialAvatarMask = (ImageView) findViewById(R.id.material_avatar_mask);
		mProfileIndicator = (ImageView) findViewById(R.id.profile_indicator);
		mTitleCorner = (ImageView) findViewById(R.id.material_title_corner);
		mFriendsLayout = (RelativeLayout) findViewById(R.id.friends_layout);
		mFollowerLayout = (RelativeLayout) findViewById(R.id.followers_layout);
		mFavoritesLayout = (RelativeLayout) findViewById(R.id.favorites_layout);
		mMoreLayout = (TextView) findViewById(R.id.more_layout);
		mFriendsNum = (TextView) findViewById(R.id.friends_num);
		mFollowersNum = (TextView) findViewById(R.id.followers_num);
		mFavoritesNum = (TextView) findViewById(R.id.favorites_num);
		mTotal = (TextView) findViewById(R.id.personal_total);
		mFriendsText = (TextView) findViewById(R.id.friends_text);
		mFollowersText = (TextView) findViewById(R.id.followers_text);
		mFavoritesText = (TextView) findViewById(R.id.favorites_text);
		// mMoreText and mMoreLayout both refer to the view with id more_layout.
		mMoreText = (TextView) findViewById(R.id.more_layout);
		myName = (TextView) findViewById(R.id.material_detail_text);
		myGender = (TextView) findViewById(R.id.my_gender);
		myLocation = (TextView) findViewById(R.id.my_location);
		// Casting the parent to MainActivity means this activity must be hosted by MainActivity;
		// the tab view found here gets a click listener in initListener.
		mTabChildView = ((MainActivity) getParent()).mTabMaterialLayout;
		mNewflwsNum=(TextView) findViewById(R.id.material_followers_num);
		// Registered here and unregistered in onDestroy.
		registerReceiver();
	}

	private void registerReceiver(){
		// A single receiver handles two actions: one sets the new-followers badge and the other
		// clears it.
		receiver= new MaterialFollowersServiceReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.vellefen.action.material_follwerosnum");
		intentFilter .addAction("com.vellefen.action.clear.material_follwerosnum");
		registerReceiver(receiver, intentFilter);
	}
	@Override
	public void initListener() {
		// The adapter is created here, so refresh() and onActivityResult rely on initListener
		// having run before they call notifyDataSetChanged.
		mAdapter = new MaterialListAdaper();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				// List positions are one higher than mStatusList indexes; position 0 and any
				// position past the statuses are ignored. For example, long-pressing position 3
				// acts on mStatusList item 2. Returning true consumes the event.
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
		mTabChildView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking tab 3's view while another tab is shown only switches to tab 3;
				// clicking it again while on tab 3 refreshes, provided there is a network
				// connection.
				MainActivity mainActivity = (MainActivity) getParent();
				int tab = mainActivity.mTabHost.getCurrentTab();
				if(tab!=3)
					mainActivity.mTabHost.setCurrentTab(3);
				else{
				if(Utils.hasInternet(mContext))
				clickTabToRefresh();
				else
					mApp.showToast(R.string.no_internet, 100, true);
				}
			}
		});
		/**
		 * 刷新
		 */
		mListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh sets REFRESH before the request, so refresh() closes the pull
				// header when the result is handled.
				mLoadType = LoadType.REFRESH;
				isRefresh = true;
				refreshOrLoadMoreData();
			}
		});

		/**
		 * 加载更多
		 */
		mListView.setOnClickmMoreViewListener(new OnClickListener() {
			public void onClick(View v) {
				// Once a load-more has returned zero or fewer new items, the footer shows
				// no_more_data instead of making a request. While a FILL or REFRESH is pending
				// (isRefresh), the click is ignored.
				if (loadMoreNum != -1 && loadMoreNum <= 0) {
					mListView.mMoreText.setText(getResources().getString(
							R.string.no_more_data));
				} else {
					if(!isRefresh){
						mListView.moreDataLoadStart();
						mLoadType = LoadType.LOAD_MORE;
						refreshOrLoadMoreData();
					}
				}
			}
		});
	}

	/**
	 * position is an index into mStatusList. uid holds the status id, not a user id. Menu items
	 * from R.array.my_status_long_click: 0 deletes, 1 adds to favorites, 2 and 3 open
	 * WeiboNewBlogActivity with task_type 2 and 1.
	 */
	private void longClickAction(final int position){
		final Status status = mStatusList.get(position);
		if(null == status){
			return;
		}
		final  long uid = status.getId();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext);
		builder.setItems(R.array.my_status_long_click,
				new DialogInterface.OnClickListener() {

				
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					
						switch (which) {
							case 0:// 删除此微博
							{						 
								String dialogOk = getString(R.string.alert_dialog_ok),dialogCancel = getString(R.string.alert_dialog_cancel);
								// Below SDK 14 the labels are swapped: the negative button reads
								// OK and the positive reads Cancel. The deletion runs from the
								// negative button on older SDKs and from the positive button
								// otherwise, so in both cases it follows the button labeled OK.
								if(UtilsForActivity.sdkLevelLessThan14())
								{
									dialogOk = getString(R.string.alert_dialog_cancel);
									dialogCancel = getString(R.string.alert_dialog_ok);
								}
				
								new AlertDialog.Builder(mContext)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.confirm_delete)
								.setNegativeButton(dialogCancel,
									new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										if(UtilsForActivity.sdkLevelLessThan14()){
											deleteStatusAsyncTask(position, uid);
										}						
									}
								})
								.setPositiveButton(dialogOk,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (!UtilsForActivity.sdkLevelLessThan14()) {
													deleteStatusAsyncTask(position, uid);
												}
											}
										}).create().show();
								break;
							}
							case 1: {// 收藏
								if (Utils.hasInternet(mContext)) {
									final FavoritesModule favoritesModule = FavoritesModule.getInstance(mContext);
									final ProgressDialog progressDialog = new ProgressDialog(mContext);
									// The favorite request runs off the UI thread, with a
									// cancelable progress dialog shown before it starts and
									// dismissed when it finishes.
									new AsyncTask<Void, Void, Boolean>() {
										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog.setCancelable(true);
											progressDialog.setMessage(getString(R.string.waitdelete));
											progressDialog.show();
										}
										@Override
										protected Boolean doInBackground(Void... params) {
											return favoritesModule.createFavoriteById(uid);
										}
										@Override
										protected void onPostExecute(Boolean isOK) {
											progressDialog.cancel();
											// A failure whose WeiboApplication.errorCode is 20704
											// is handled like a success, so the status is still
											// marked favorited.
											if(!isOK && WeiboApplication.errorCode !=20704){
												mApp.showToast(getString(R.string.delete_fail), 100,
												true);
												return;
											}
											status.setFavorited(true);
											mApp.showToast(getString(R.string.fav_succeed), 100,
													true);
										}
									}.execute();
								} else
									mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
								break;
							}

							case 2:
							{
								Intent intent = new Intent(
										mContext,
										WeiboNewBlogActivity.class);
								// The status itself is passed as an extra, so Status must be
								// storable in an Intent.
								intent.putExtra("STATUS", status);
								intent.putExtra("task_type", 2);
								startActivity(intent);
								break;
							} 

							case 3: 
							{
								Intent intent = new Intent(
										mContext,
										WeiboNewBlogActivity.class);
								intent.putExtra("STATUS", status);
								intent.putExtra("task_type", 1);
								startActivity(intent);
								break;
							}
						}
					}

					// The delete request runs in the background. Only on success is the status
					// removed from MaterialModule by position. The adapter is notified in both
					// cases.
					private void deleteStatusAsyncTask(
							final int position, final long uid) {
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(
									Void... arg0) {
								boolean deleteOK = StatusesModule
										.getInstance(mContext)
										.deleteStatus(
												uid);
								return deleteOK;
							}

							@Override
							protected void onPostExecute(Boolean deleteOK) {
								if (deleteOK) {
									mApp.showToast(R.string.delete_sucess,
											Toast.LENGTH_SHORT, true);
									MaterialModule.getInstance(mContext)
									.deleteStatusFromLocation(position);
								} else {
									mApp.showToast(R.string.delete_fail,
											Toast.LENGTH_SHORT, true);
								}
								mAdapter.notifyDataSetChanged();
							}
						}.execute();
					}
				}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	
	
	}
	

	/**
	 * 　我关注的,我的粉丝，我的收藏
	 */
	private OnClickListener mViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.material_title_top:
				startActivityForResult(new Intent(mContext,WeiboMaterialDetail.class), MATERIAL_DETAIL);
				break;
			case R.id.friends_layout:
				if (Utils.hasInternet(mContext)) {
					startMaterialDetailPages(MY_FRIENDS);
				} else {
					mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
				}
				break;
			case R.id.followers_layout:
				if (Utils.hasInternet(mContext)) {
					startMaterialDetailPages(MY_FOLLOWERS);
				} else {
					mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
				}
				break;
			case R.id.favorites_layout:
				startMaterialDetailPages(MY_FAVORITES);
				break;
			case R.id.more_layout:
				getMoreOptions();
				break;
			default:
				break;
			}
		}
	};

	private void startMaterialDetailPages(int tab) {
		// PersonalPagesActivity receives which page to show and a flag saying the user is the
		// signed-in one.
		Intent intent = new Intent(this, PersonalPagesActivity.class);
		intent.putExtra("material_page", tab);
		intent.putExtra("is_current_user", true);
		startActivity(intent);
	}

	private void getMoreOptions() {
		// The switch cases rely on the order of items in R.array.material_more matching MY_WEIBO
		// through GROUP_SETTINGS.
		AlertDialog moreOptionsDialog = new AlertDialog.Builder(this).setTitle(
				R.string.more).setItems(R.array.material_more,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case MY_WEIBO:
							startActivity(new Intent(mContext, MyWeiboList.class));
							break;
						case MY_TRENDS:
							startActivity(new Intent(mContext,
									MyTrendList.class));
							break;
						case MY_MATERIAL:
							startActivityForResult(new Intent(mContext,
									WeiboMaterialDetail.class), MATERIAL_DETAIL);
							break;
						case GROUP_SETTINGS:
							startActivity(new Intent(mContext,
									GroupSettingsActivity.class));
							break;
						}
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
		moreOptionsDialog.show();
	}

	private void refreshOrLoadMoreData() {
		// Each request asks for 25 statuses of mUid and uses whatever mLoadType holds now, so
		// callers set the type first. A new MaterialManageControl is created for every call.
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("uid", mUid);
		paraMap.put("count", String.valueOf(25));

		new MaterialManageControl(this).executeMethod(mLoadType,
				paraMap);
	}

	private void clickTabToRefresh() {
		// clickable lets only one tab-click refresh run at a time; refresh() sets it back to true.
		// The list scrolls to the top first so the pull header started by startRefresh is visible.
		if (clickable) {
			clickable = false;
			if (mListView.getFirstVisiblePosition() != 0)
				mListView.setSelection(0);
			mLoadType = LoadType.REFRESH;
			mListView.startRefresh();
			isRefresh = true;
			refreshOrLoadMoreData();
		}
	}

	@Override
	protected void doActivitySettingChange(UpdateType updateType) {
		super.doActivitySettingChange(updateType);

		// THEME and ALL both reapply the header theme and set the adapter again, which makes the
		// list drop its recycled rows; new rows then get the themed colors set in getView's
		// inflate branch.
		switch (updateType) {
		case THEME:
			initThemeResBacground();
			mListView.setAdapter(mAdapter);
			break;
		case ALL:
			initThemeResBacground();
			mListView.setAdapter(mAdapter);
			break;
		}
	}

	private void newFollerwos(int num) {
		mNewflwsNum.setVisibility(View.VISIBLE);
		// The badge is capped, e.g. 1500 new followers show as 999.
		if(num>=999)
			num=999;
		mNewflwsNum.setText(String.valueOf(num));
		// This flag is cleared again in onResume.
		DataCache.getInstance().isShowFollerwosNumFlag=true;
		HashMap<String, String> paraMap = new HashMap<String, String>();
		// The result comes back through refresh() in the REFRESH_USERINFO branch, or in the
		// REFRESH or LOAD_MORE branch when one of those is the current type. The parameter
		// map is sent empty.
		if (mLoadType != LoadType.REFRESH && mLoadType != LoadType.LOAD_MORE)
			mLoadType=LoadType.REFRESH_USERINFO;
		new MaterialManageControl(this).executeMethod(LoadType.REFRESH_USERINFO,
				paraMap);
	}
	
	private class MaterialFollowersServiceReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "followers_num" extra is read as 0.
			if ("com.vellefen.action.material_follwerosnum".equals(intent.getAction())) {
				int num= intent.getIntExtra("followers_num", 0);
				newFollerwos(num);
			}
			if("com.vellefen.action.clear.material_follwerosnum".equals(intent.getAction())){
				// Clearing sets the stored unread follower count to 0, so the next FILL in
				// refresh() takes the no-new-followers path, and hides the badge.
				UnreadCount unreadCountShared = WeiboSerializationManeger.restoreUnreadCount(context);
				unreadCountShared.setFollower(0);
				WeiboSerializationManeger.writeUnreadCount(context, unreadCountShared);
				mNewflwsNum.setVisibility(View.GONE);
				
			}
			
		}
		
	}
	/**
	 * 我的微博列表Adapter.
	 */
	private class MaterialListAdaper extends BaseAdapter {
		/**
		 * Row ids are simply the positions.
		 */
		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return mStatusList.get(position);
		}

		public int getCount() {
			// Reads mStatusList when called, so replacing the field and calling
			// notifyDataSetChanged is what makes new data appear.
			return mStatusList.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			PersonalStatusViewHolder holder;
			// Theme colors, drawables and font sizes are applied only when a row is inflated and
			// are kept with the recycled view; everything that changes per status is set below
			// this if/else.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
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
				holder.IndexItemCreateFrom=(TextView)convertView.findViewById(R.id.my_weibo_index_created_at);
				holder.reweetedCommentAndRetweetedNum=(TextView)convertView.findViewById(R.id.retweeted_comment_and_retweeted_num);
				// Rows show only the user's own statuses, so the screen name is hidden and the
				// avatar views are removed.
				holder.indexScreenName.setVisibility(View.INVISIBLE);
				ColorStateList csl = null;
				csl = theme.getStateList(R.color.timeline_reweet);
				holder.retweetedScreenNameAndContent.setTextColor(csl);
				csl = theme.getStateList(R.color.timeline_content);
				holder.indexItemContent.setTextColor(csl);
				holder.IndexItemCreateFrom.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
				holder.indexItemContentBackground
						.setBackgroundDrawable(theme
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
						Utils.dip2px(mContext, 8));
				holder.countTextView.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
				holder.reweetedCommentAndRetweetedNum.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
				// Font setting to text sizes: for example FONT_NORMAL gives content 17 and
				// verified and retweet text 16. Each larger setting adds 2 to both.
				switch (Utils.getFontSize(mContext)) {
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
				}
				convertView.setTag(holder);
			} else {
				holder = (PersonalStatusViewHolder) convertView.getTag();
			}
			// The first getCountOfRefresh() rows use the new-time color; for example with a count
			// of 3, positions 0, 1 and 2 are highlighted.
			if (mMaterialModule.getCountOfRefresh() > 0
					&& mMaterialModule.getCountOfRefresh() > position) {
				holder.indexItemCreatedTime.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
			} else {
				holder.indexItemCreatedTime.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));
			}
			// The view id stores the position so mOnClickListener can read it back.
			convertView.setId(position);
			convertView.setOnClickListener(mOnClickListener);
			convertView.setLongClickable(true);
			// Both images are hidden before binding so a recycled row does not keep the previous
			// status's pictures.
			holder.indexItemImage.setVisibility(View.GONE);
			holder.retweetedIitemImage.setVisibility(View.GONE);
			final Status status = mStatusList.get(position);
			if (status != null) {
				final int count = status.getReposts_count()
						+ status.getComments_count();
				/**
				 * 微博配图缩略图
				 */
				boolean whetherWeiboPictureFlag = false;
				if (!TextUtils.isEmpty(status.getThumbnail_pic())) {
					whetherWeiboPictureFlag = true;
				}
				if (whetherWeiboPictureFlag) {
					holder.indexItemImage.setVisibility(View.VISIBLE);
					String imageUrl = status
							.getThumbnail_pic();
					imageLoader
							.displayImage(imageUrl, holder.indexItemImage, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
				} else {
					holder.indexItemImage.setVisibility(View.GONE);
				}

				// The gif label follows the thumbnail URL's extension.
				if (status.getThumbnail_pic().endsWith(".gif")) {
					holder.indexItemIsGif.setVisibility(View.VISIBLE);
				} else {
					holder.indexItemIsGif.setVisibility(View.GONE);
				}
				// A coordinate of -1000 in either field hides the location icon.
				if (status.getLatitude() == -1000
						|| status.getLongitude() == -1000) {
					holder.indexItemHasPosition.setVisibility(View.GONE);
				} else {
					holder.indexItemHasPosition.setVisibility(View.VISIBLE);
				}

				holder.indexItemImage
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								/**
								 * 跳转到查看图片Activity
								 **/
								// 微博的原始图片
								String picURL = status
										.getOriginal_pic();
								String smallPicURL = status
										.getThumbnail_pic();
								Intent intent = new Intent();
								intent.setClass(
										mContext,
										WeiboShowImageViewActivity.class);
								intent.putExtra("task_type",
										"index");
								intent.putExtra("picURL", picURL);
								intent.putExtra("smallPicURL",
										smallPicURL);
								startShowImageActivity(intent);

							}
						});
				// The counts line reads, for example with 2 reposts and 5 comments,
				// transmit(2)|comment(5); it and the comment icon are hidden when both counts are
				// 0.
				if (count > 0) {
					holder.countTextView.setText(new StringBuilder(
							mContext.getString(R.string.transmit))
							.append("(")
							.append(status.getReposts_count())
							.append(")")
							.append("|")
							.append(mContext.getString(R.string.comment))
							.append("(")
							.append(status.getComments_count())
							.append(")")
							.toString());
					
					holder.countTextView.setVisibility(View.VISIBLE);
					holder.indexItemHasComment.setVisibility(View.VISIBLE);
				} else {
					holder.countTextView.setVisibility(View.GONE);
					holder.indexItemHasComment.setVisibility(View.GONE);
				}

				holder.indexItemCreatedTime.setText(ListItemRender
						.dateString(mContext, status.getCreatedAt()));
				// Text goes through htmlFormatContent so emotions and clickable spans are
				// rendered; LinkMovementMethod makes those spans respond to taps.
				Spanned content = htmlFormatContent(status.getText());
				holder.indexItemContent.setTag(position);
				holder.indexItemContent.setText(content);
				holder.indexItemContent
						.setMovementMethod(LinkMovementMethod.getInstance());
				// The source line is the status_create_from string followed by the name extracted
				// from the status's source field.
				holder.IndexItemCreateFrom.setText(getResources().getString(R.string.status_create_from)+Utils.getCreatedAuthor(status.getSource()));
				if (status.getRetweeted_status() != null) {
					holder.indexRetweetedContentBackground
							.setVisibility(View.VISIBLE);

					final com.vellefen.sinaweibo.domain.Status retweetStatus = status
							.getRetweeted_status();
					final User retweetUser = retweetStatus.getUser();
					// Retweet text, image and counts are set only when the retweeted status has a
					// user. Otherwise the text, image and counts are hidden.
					if (retweetUser != null) {
						// The retweet text is built as "@" + screen name + ":" + text before
						// formatting.
						String content_retweeted = "@"
								+ retweetUser.getScreenName()+":"
								+ retweetStatus.getText();
						Spanned contentSpanned_retweeted = htmlFormatContent(content_retweeted);
						if (contentSpanned_retweeted != null && !TextUtils.isEmpty(contentSpanned_retweeted)) {
							holder.retweetedScreenNameAndContent
									.setVisibility(View.VISIBLE);
							holder.retweetedScreenNameAndContent
									.setTag(position);
							holder.retweetedScreenNameAndContent
									.setText(contentSpanned_retweeted);
							holder.retweetedScreenNameAndContent.setMovementMethod(LinkMovementMethod.getInstance());
						} else {
							holder.retweetedScreenNameAndContent.setVisibility(View.GONE);
						}
						/**
						 * 转发微博配图缩略图
						 */
						boolean whetherWeiboRetweetedPictureFlag = false;
						if (!TextUtils.isEmpty(retweetStatus
								.getThumbnail_pic())) {
							whetherWeiboRetweetedPictureFlag = true;
						}
						if (whetherWeiboRetweetedPictureFlag) {
							holder.retweetedIitemImage
									.setVisibility(View.VISIBLE);
							String imageUrl = retweetStatus
									.getThumbnail_pic();
							imageLoader.displayImage(imageUrl,
									holder.retweetedIitemImage, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
						} else {
							holder.retweetedIitemImage.setVisibility(View.GONE);
						}

						holder.retweetedIitemImage
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										/**
										 * 跳转到查看图片Activity
										 **/
										// 微博的原始图片
										String picURL = retweetStatus
												.getOriginal_pic();
										String smallPicURL = retweetStatus
												.getThumbnail_pic();
										Intent intent = new Intent();
										intent.setClass(
												mContext,
												WeiboShowImageViewActivity.class);
										intent.putExtra(
												"task_type",
												"index");
										intent.putExtra("picURL", picURL);
										intent.putExtra("smallPicURL",
												smallPicURL);
										startShowImageActivity(intent);

									}
								});

						// The retweet's gif label uses the same extension test as the main
						// thumbnail.
						if (retweetStatus.getThumbnail_pic().endsWith(".gif")) {
							holder.indexItemRetweetedIsGif
									.setVisibility(View.VISIBLE);
						} else {
							holder.indexItemRetweetedIsGif
									.setVisibility(View.GONE);
						}

						// The retweet counts line uses the same transmit(n)|comment(n) format and
						// is hidden when both counts are 0.
						if (retweetStatus.getComments_count() > 0
								|| retweetStatus.getReposts_count() > 0) {
							holder.reweetedCommentAndRetweetedNum
									.setText(new StringBuilder(
											mContext.getString(R.string.transmit))
											.append("(")
											.append(retweetStatus
													.getReposts_count())
											.append(")")
											.append("|")
											.append(mContext
													.getString(R.string.comment))
											.append("(")
											.append(retweetStatus
													.getComments_count())
											.append(")").toString());
							holder.reweetedCommentAndRetweetedNum
									.setVisibility(View.VISIBLE);
						} else {
							holder.reweetedCommentAndRetweetedNum
									.setVisibility(View.GONE);
						}
					} else {
						holder.retweetedScreenNameAndContent.setVisibility(View.GONE);
						holder.retweetedIitemImage.setVisibility(View.GONE);
						holder.reweetedCommentAndRetweetedNum.setVisibility(View.GONE);
					}
				} else {
					holder.indexRetweetedContentBackground
							.setVisibility(View.GONE);
				}

			}
			return convertView;
		}
		/**
		 * Span clicks inside the status text open the detail page for the position the listener
		 * receives.
		 */
		private TextViewSpanClickListener mSpanClickListener = new TextViewSpanClickListener() {

			@Override
			public void onSpanClick(int position) {
				showWeiboDetail(position);

			}
		};

		/**
		 * 处理微博输出格式和输出内容.
		 * 
		 * @param content
		 * @return 返回已处理的微博内容.
		 */
		private Spanned htmlFormatContent(String content) {
			// Text is first rendered with the theme, then emotion codes become HTML, and finally
			// it is turned into a Spanned whose spans call mSpanClickListener.
			String emotionalHTML = EmotionUtil.getEmotionalHTML(Utils
					.renderText(theme, content));
			return UtilsForActivity.htmlFormat(mContext, emotionalHTML,
					mSpanClickListener);
		}


		private OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id set in getView is the position; the range check skips ids outside the
				// current list.
				if (v.getId() >= 0 && v.getId() < mStatusList.size()) {
					int position = v.getId();
					showWeiboDetail(position);

				}
			}
		};
		private void showWeiboDetail(int position){
			Status status = mStatusList.get(position);
			Intent intent = new Intent(mContext,
					WeiboDetailActivity.class);
			intent.putExtra("STATUS", status);
			intent.putExtra("POSITION", position);
			// Request code 107 and the POSITION extra are what onActivityResult uses to delete the
			// row when the detail screen returns OK.
			startActivityForResult(intent, 107);
		}


	}
}
