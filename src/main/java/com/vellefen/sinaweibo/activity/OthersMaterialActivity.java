/*
 * Shows another Weibo user's profile: a header with avatar, name, remark, verification badge,
 * gender, city, follow state and friend and follower counts, above a list of that user's statuses.
 * The target user comes from the launching intent, either as a User object or as a screen name.
 * The LoadMaterialData task fetches statuses and fresh user data off the UI thread, and its
 * onPostExecute hands control to refresh(), which fills the header and updates the list. The first
 * load uses FILL, pull-down uses REFRESH and the footer uses LOAD_MORE. mLoadType, mUser,
 * mUserFromMention and mOthersStatusList are shared between the background task, the adapter and
 * the many dialog callbacks for follow, remark, blacklist and favorite actions.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Group;
import com.vellefen.sinaweibo.domain.Groups;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.OthersMaterialModule;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The BaseActivity hooks below (initView, initListener, initData, initThemeResBacground, refresh)
 * do the setup, so onCreate and onResume add nothing of their own.
 */
public class OthersMaterialActivity extends BaseActivity {

	/**
	 * Held as a field so that anonymous listeners and AsyncTasks can refer to the activity without
	 * writing OthersMaterialActivity.this.
	 */
	private BaseActivity mContext = OthersMaterialActivity.this;
	/** 新浪用户的Module **/
	private OthersMaterialModule mMaterialModule;
	/**
	 * Shared ImageLoader instance, used for the header avatar and for the thumbnails in list rows.
	 */
	private ImageLoader mImageLoader;
	/** 他人资料页面的MainLayout **/
	private CustomListView mListView;
	/** 页面的头部布局 **/
	private View mHeadLayout;
	/**
	 * Corner overlays on the header; initThemeResBacground gives them themed drawables.
	 */
	private ImageView mBottomCorner;
	private ImageView mTopCorner;
	/** 他人头像 **/
	private ImageView mMaterialAvatar;
	/** 他人头像的阴影 **/
	private ImageView mMaterialAvatarMask;
	/** 背景透明的"返回"按钮 **/
	private ImageView mGoBack;

	/** 关注或取消关注按钮 **/
	private Button mMentionButton;

	/** "关注你" 或 "你关注的 " 标签 **/
	private TextView mWhetherFollowYou;
	/** 他人的"用户名" **/
	private TextView mOtherScreenName;

	/**
	 * Shows the friend remark in parentheses next to the screen name; setUserRemak fills it only
	 * when a remark exists.
	 */
	private TextView mOtherScreenNameRemark;
	/** 他人的"性别" **/
	private TextView mOtherGender;
	/** 他人用户名下面区域的布局 **/
	private RelativeLayout mOtherPersonalInfo;
	/** 他人的"所在地" **/
	private TextView mOtherCity;
	/** 他人的"加V" **/
	private TextView mOtherVerify;
	/** 好友 ，粉丝数， 基本资料 ，更多按钮的父节点 **/
	private View mMoreMaterial;

	/** 他人资料中4个tab标签的文本 **/
	private TextView mFriendsText, mFollowersText, mDetailLableText,
			mMaterialLableText, mMore, mTotal;

	/**
	 * Follower count in the header row; fillUserInfo shows values above 10000 in units of ten
	 * thousand.
	 */
	private TextView mFollowersNum;
	/**
	 * Friend count, formatted the same way as the follower count; initView starts it at "0".
	 */
	private TextView mFriendsNum;
	/**
	 * Clickable tabs inside mMoreMaterial: friends and followers open PersonalPagesActivity, and
	 * the detail tab opens WeiboMaterialDetail.
	 */
	private LinearLayout mFriendsLayout, mFollowerLayout, mPersonalDetail;
	/** 进度条对话框 */
	private ProgressDialog mProgressDialog;
	/** 控制是否开始刷新过或者加载更多数据的变量 **/
	private Constant.LoadType mLoadType;
	/** listview的适配器 */
	private BaseAdapter mAdatper;
	/** 即将停靠的User */
	private User mUser = null;
	/** 链接传来的用户名 */
	private String mUserName = null;
	/** 他人是否是当前用户标记 **/
	private boolean isCurrentUser;
	/** 用户网络Module类 **/
	private UserModule mUserModule;
	/** 当前用户是否是关注此动态的用户 */
	private boolean isFollowing;
	/** 按关注为后台创建开启线程类 */
	private LoadMaterialData mLoadMaterialData;
	/** 从@过来的User **/
	private User mUserFromMention = null;
	/** 他人资料用于显示微博信息的list列表 **/
	private List<Status> mOthersStatusList = new ArrayList<Status>();
	/**博文长按时的回复**/
	private final int AT_HIM_HER=0,DM_HIM_HER=1;
	/**"更多"按钮里的选项**/
	private final int EDIT_REMARK=2,ADD_TO_BLACKLIST=3;
	/**页面四个TAB的区分**/
	private final int MY_FRIENDS=0,MY_FOLLOWERS=1,MY_FAVORITES=2;

	/** 间隔status的index **/
	private int loadOtherMoreNum = -1;
	/** 判断是否开启下拉刷新线程 **/
	private boolean isRefresh = false;

	/**
	 * 消息107：刷新列表并保存微博列表
	 */
	private Handler mHandler = new Handler() {
		// Message 107 redraws the list and stores the current status list as a Statuses object; it
		// reads mUser, so it must only run once a user is known.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 107:
				mAdatper.notifyDataSetChanged();
				Statuses statuses = new Statuses();
				statuses.setStatusList(mOthersStatusList);
				// The stored total is one less than the user's statuses count, so a user with 120
				// statuses is written with total_number 119.
				statuses.setTotal_number(mUser.getStatuses_count() - 1);
				WeiboSerializationManeger.writeLoginUserStatus(mContext,
						statuses);
				break;
			}
		}
	};

	/**
	 * The title flag and layout are set in the constructor, which runs before onCreate, so
	 * BaseActivity already has them when it builds the screen.
	 */
	public OthersMaterialActivity() {
		setTitleFlag(false);
		setLayoutResID(R.layout.others_personal_material);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// mProgressDialog is created in initData, so this assumes initData has run before the
		// activity can pause.
		mProgressDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels a fetch that is still running so that its onPostExecute does not call refresh()
		// or finish() on a destroyed activity.
		if (mLoadMaterialData != null && !mLoadMaterialData.isCancelled()) {
			mLoadMaterialData.cancel(true);
		}
		mMaterialModule = null;
		super.onDestroy();
	}

	/**
	 * Applies theme drawables and colours to the header widgets; it uses views found in initView,
	 * so initView must come first.
	 */
	@Override
	public void initThemeResBacground() {

		mListView.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mMaterialAvatarMask.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_avatar_mask));
		mMaterialAvatar.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.avatar_default));
		mHeadLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_detailbar));
		// Setting a background drawable can copy the drawable's own padding onto the view, so each
		// themed view has its padding reset to zero straight after.
		mHeadLayout.setPadding(0, 0, 0, 0);
		mGoBack.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_back_selector));

		mTopCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mTopCorner.setPadding(0, 0, 0, 0);

		mBottomCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mBottomCorner.setPadding(0, 0, 0, 0);

		mFriendsLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.profile_button));
		mFriendsLayout.setPadding(0, 0, 0, 0);
		mFollowerLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.profile_button));
		mFollowerLayout.setPadding(0, 0, 0, 0);
		mPersonalDetail.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.profile_button));
		mPersonalDetail.setPadding(0, 0, 0, 0);
		mMore.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.profile_button));
		mMore.setPadding(0, 0, 0, 0);

		mFriendsNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
		mFollowersNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
		mFriendsText.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mFollowersText.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mDetailLableText.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mMaterialLableText.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mMore.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
		mTotal.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		mOtherScreenName.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		mOtherScreenNameRemark.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		mOtherGender.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		mOtherCity.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		mWhetherFollowYou.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_BG_Text_color));
		// The follow button starts in the unfollow colour; fillUserInfo switches it to the follow
		// colour when the viewer does not follow this user.
		mMentionButton.setTextColor(theme
				.getColorFromIdentifier(R.color.Profile_Unfollow_color));

	}

	/**
	 * Creates the modules and the shared progress dialog, then starts the first load. It reads
	 * mListView from initView and mUser from getIntentData, so both must have run first.
	 */
	@Override
	public void initData() {
		mMaterialModule = new OthersMaterialModule(this);
		mUserModule = UserModule.getInstance(this);
		mImageLoader = ImageLoader.getInstance();
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		// When the intent carried a full User, the header is drawn at once; when only a screen
		// name came in, it waits until refreshUserInfo has a fetched user.
		if (mUser != null) {
			fillUserInfo();
		}
		// The first load runs as FILL, which shows the footer's loading state and fetches both
		// statuses and fresh user info; without a connection only a toast is shown and the list
		// stays empty.
		if (Utils.hasInternet(this)) {
			isRefresh = true;
			mLoadType = Constant.LoadType.FILL;
			mListView.moreDataLoadStart();
			refreshOrLoadMoreData();
		} else {
			mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT , true);
		}

	}

	/**
	 * Finds the header widgets, inflates the tab row as a list header and finally reads the
	 * intent, so that mUser and isCurrentUser are set before initData uses them.
	 */
	@Override
	public void initView() {
		mHeadLayout = findViewById(R.id.other_header_layout);
		mListView = (CustomListView) findViewById(R.id.others_material_listview);
		mTopCorner = (ImageView) mHeadLayout
				.findViewById(R.id.other_corner_top);
		mBottomCorner = (ImageView) findViewById(R.id.other_corner_bottom);
		mMaterialAvatar = (ImageView) findViewById(R.id.other_material_avatar);
		mMaterialAvatarMask = (ImageView) findViewById(R.id.other_material_avatar_mask);

		mGoBack = (ImageView) findViewById(R.id.other_material_back);
		mOtherPersonalInfo = (RelativeLayout) findViewById(R.id.other_personal_information);
		mOtherScreenName = (TextView) findViewById(R.id.other_screen_name);
		mOtherVerify = (TextView) findViewById(R.id.other_vertify);
		mOtherScreenNameRemark = (TextView) findViewById(R.id.other_screen_name_remark);
		mOtherGender = (TextView) findViewById(R.id.other_gender);
		mOtherCity = (TextView) findViewById(R.id.other_city);
		mWhetherFollowYou = (TextView) findViewById(R.id.whether_follow_you);
		mMentionButton = (Button) findViewById(R.id.follow_unfollow);

		// Inflated with no parent because the view is added to the list with addHeaderView rather
		// than to a layout.
		mMoreMaterial = LayoutInflater.from(this).inflate(
				R.layout.others_more_material, null);
		mFriendsLayout = (LinearLayout) mMoreMaterial
				.findViewById(R.id.other_friends_layout);
		mFollowerLayout = (LinearLayout) mMoreMaterial
				.findViewById(R.id.other_followers_layout);
		mFriendsNum = (TextView) mMoreMaterial
				.findViewById(R.id.other_friends_num);
		mFollowersNum = (TextView) mMoreMaterial
				.findViewById(R.id.other_followers_num);
		mPersonalDetail = (LinearLayout) mMoreMaterial
				.findViewById(R.id.personal_detail_layout);
		mDetailLableText = (TextView) mMoreMaterial
				.findViewById(R.id.detail_lable);
		mMaterialLableText = (TextView) mMoreMaterial
				.findViewById(R.id.material_lable);
		mMore = (TextView) mMoreMaterial.findViewById(R.id.other_more);
		mFriendsText = (TextView) mMoreMaterial.findViewById(R.id.other_friends);
		mFollowersText = (TextView) mMoreMaterial
				.findViewById(R.id.other_followers);
		mTotal = (TextView) mMoreMaterial.findViewById(R.id.weibo_total);
		// This header row comes before the statuses in list positions, and the long-click handler
		// in initListener offsets positions to account for it.
		mListView.addHeaderView(mMoreMaterial);
		// The counts start at "0" until fillUserInfo writes the real numbers.
		mFriendsNum.setText("0");
		mFollowersNum.setText("0");
		// Must run after the views are found; it only sets fields, and the header is drawn later
		// in initData or refreshUserInfo.
		getIntentData();
	}

	@Override
	public void initListener() {
		// The adapter reads mOthersStatusList each time it is called, so when the list reference
		// is replaced a notifyDataSetChanged call is enough to show the new data.
		mAdatper = new OthersMaterialListAdaper();
		mListView.setAdapter(mAdatper);
		mMaterialAvatarMask.setOnClickListener(mViewOnClickListener);
		mOtherPersonalInfo.setOnClickListener(mViewOnClickListener);
		mFriendsLayout.setOnClickListener(mViewOnClickListener);
		mFollowerLayout.setOnClickListener(mViewOnClickListener);
		mPersonalDetail.setOnClickListener(mViewOnClickListener);
		mMore.setOnClickListener(mViewOnClickListener);
		mGoBack.setOnClickListener(mViewOnClickListener);
		mMentionButton.setOnClickListener(mViewOnClickListener);

		// Long press on a status row opens the favorite, forward and comment menu.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The first two list positions are rows ahead of the statuses, so position 2 maps
				// to status 0 and position 5 to status 3; rows outside the status range are
				// ignored but the press is still consumed.
				if (position > 1 && position - 2 < mOthersStatusList.size())
					longClickAction(position - 2);
				return true;
			}
		});

		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While a previous LoadMaterialData has not finished, the pull-down is closed at
				// once so that two tasks never write to the shared list and mLoadType together.
				if (mLoadMaterialData != null
						&& mLoadMaterialData.getStatus() != AsyncTask.Status.FINISHED) {
					mListView.onRefreshComplete();
					return;
				}
				// With no connection nothing is started in this listener.
				if (Utils.hasInternet(OthersMaterialActivity.this)) {
					isRefresh = true;
					mLoadType = Constant.LoadType.REFRESH;
					// 正常微博
					refreshOrLoadMoreData();
				}
			}
		});

		mListView.setOnClickmMoreViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// loadOtherMoreNum stays -1 until the first LOAD_MORE returns; after that, a value
				// of 0 or less means the module reported nothing more, so the footer shows
				// no_more_data instead of loading again.
				if (loadOtherMoreNum != -1 && loadOtherMoreNum <= 0) {
					mListView.moreDataloadComplete();
					mApp.showToast(R.string.no_more_data, 300 , true);
					mListView.mMoreText.setText(R.string.no_more_data);
					return;
				} else if (Utils.hasInternet(OthersMaterialActivity.this)) {
					mListView.moreDataLoadStart();
					mLoadType = Constant.LoadType.LOAD_MORE;
					// 正常微博
					refreshOrLoadMoreData();
				} else {
					mListView.moreDataloadComplete();
					mApp.showToast(R.string.no_internet, 200 , true);
					mListView.mMoreText.setText(R.string.no_internet);
				}
			}
		});

	}
	
	/**
	 * Called from LoadMaterialData.onPostExecute with no arguments; mLoadType tells which kind of
	 * load just finished and therefore which list indicator to close.
	 */
	@Override
	public void refresh(Object... params) {
		// Runs first so that a user fetched only by screen name is in mUser before the total and
		// the rows are drawn.
		refreshUserInfo();
		switch (mLoadType) {
		case FILL:
			// 填充和刷新完工之后将两个标志位置为false，如果为true，那么就是正在刷新中。
			isRefresh = false;
			mListView.moreDataloadComplete();
			// An empty result leaves the list and the total text as they were.
			if (mOthersStatusList.size() > 0) {
				setTotalViewText();
				mAdatper.notifyDataSetChanged();
			} 
			break;
		case REFRESH:
			isRefresh = false;
			mListView.onRefreshComplete();
			if (mOthersStatusList.size() > 0) {
				setTotalViewText();
				mAdatper.notifyDataSetChanged();
			}
			break;
		case LOAD_MORE:
			mListView.moreDataloadComplete();
			// Saves how many statuses the module got on this page; the footer click listener
			// checks it to decide whether another page may be requested.
			loadOtherMoreNum = mMaterialModule.getLoadMoreOtherNum();
			if (mOthersStatusList.size() > 0) {
				mAdatper.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * 设置微博总数的文字
	 */
	private void setTotalViewText() {
		// Uses the total reported with the fetched statuses, whereas fillUserInfo uses the user's
		// own statuses count for the same view.
		String totalNum = String.format(
				getString(R.string.total_num),
				mMaterialModule.getOthersStatuses()
						.getTotal_number());
		mTotal.setText(totalNum);
	}

	/**
	 * 界面中的btn以及listItem的点击事件监听器
	 */
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all header controls and tells them apart by view id; the avatar
			// mask, the info area and the detail tab all open the same detail page.
			switch (v.getId()) {
			case R.id.other_material_back:
				finish();
				break;
			case R.id.other_material_avatar_mask:
			case R.id.other_personal_information:
			case R.id.personal_detail_layout:
				showMaterialDetail();
				break;
			case R.id.follow_unfollow:
				if (Utils.hasInternet(mContext)) {
					followOrUnfollow();
				} else {
					mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT , true);
				}
				break;
			case R.id.other_friends_layout:
				startMaterialDetailPages(MY_FRIENDS);
				break;
			case R.id.other_followers_layout:
				startMaterialDetailPages(MY_FOLLOWERS);
				break;
			case R.id.other_more:
				getMoreOptions();
				break;
			}

		}

	};

	/**
	 * 长按时的操作，收藏、转发、评论
	 * 
	 * @param position
	 */
	private void longClickAction(final int position) {
		// Builds the long-press menu for one status, choosing the item array by the status's
		// favorited state, and runs the chosen action.
		final Status status = mOthersStatusList.get(position);
		boolean notFavorite = true;
		if (status != null) {
			long weiboID = status.getId();
			String[] array;
			if (status != null) {
				// The local is filled from isFavorited(), so a favorited status gets the
				// status_long_click_unfav array and any other status gets status_long_click.
				notFavorite = status.isFavorited();
			}

			if (notFavorite) {
				array = getResources().getStringArray(
						R.array.status_long_click_unfav);
			} else {
				array = getResources().getStringArray(R.array.status_long_click);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The menu index is compared by value with constants of this class, so index 0
					// toggles the favorite, 1 forwards and 2 comments, whatever the constant names
					// say.
					switch (which) {
					case AT_HIM_HER:// 收藏微博
						if (Utils.hasInternet(mContext)) {
							final FavoritesModule favoritesModule = FavoritesModule
									.getInstance(mContext);
							final ProgressDialog progressDialog = new ProgressDialog(
									mContext);
							progressDialog.setCancelable(true);
							progressDialog.show();
							// The favorite state is read again when the item is picked; a
							// favorited status is removed from favorites and any other is added,
							// and only a successful call changes the local flag.
							if (status.isFavorited()) {
								new AsyncTask<Void, Void, Boolean>() {
									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										progressDialog.setMessage(mContext
												.getString(R.string.waitdelete));
									}

									@Override
									protected Boolean doInBackground(
											Void... params) {
										return favoritesModule
												.deleteFavoriteById(status
														.getId());
									}

									@Override
									protected void onPostExecute(
											Boolean cancelOk) {
										progressDialog.cancel();
										if (cancelOk) {
											status.setFavorited(false);
											mApp.showToast(
													getString(R.string.delete_favorite), 200 , true);
										} else {
											mApp.showToast(
													getString(R.string.delete_fail), 200 , true);
										}
									}
								}.execute();
							} else {
								new AsyncTask<Void, Void, Boolean>() {
									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										progressDialog
												.setMessage(getString(R.string.waitadd));
									}

									@Override
									protected Boolean doInBackground(
											Void... params) {
										return favoritesModule
												.createFavoriteById(status
														.getId());
									}

									@Override
									protected void onPostExecute(
											Boolean createOk) {
										progressDialog.cancel();
										// 添加收藏成功才设置缓存里的status的favorited
										// 添加收藏成功：createOk=true
										// 错误码20704：已收藏过的微博
										if (!createOk
												&& WeiboApplication.errorCode != 20704) {
											mApp.showToast(
													getString(R.string.fav_failed), 200 , true);
										} else {
											status.setFavorited(true);
											mApp.showToast(
													getString(R.string.fav_succeed), 200 , true);
										}
									}
								}.execute();

							}
						} else {
							mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT , true);
						}

						break;
					case DM_HIM_HER:// 转发博文
						Intent intent = new Intent(mContext,
								WeiboNewBlogActivity.class);
						// WeiboNewBlogActivity receives the status with task_type 2 here and
						// task_type 1 for the comment case below.
						intent.putExtra("STATUS", status);
						intent.putExtra("task_type", 2);
						startActivity(intent);
						break;
					case EDIT_REMARK:// 评论博文
						Intent intent1 = new Intent(mContext,
								WeiboNewBlogActivity.class);
						intent1.putExtra("STATUS", status);
						intent1.putExtra("task_type", 1);
						startActivity(intent1);
						break;
					}

				}
			}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).create().show();

		}

	}

	/**
	 * 点击资料页，跳转到资料详细页面的点击事件
	 */
	private void showMaterialDetail() {
		// Until a user is known there is nothing to show, so a loading toast is shown instead.
		if (mUser != null) {
			Intent detailIntent = new Intent(mContext, WeiboMaterialDetail.class);
			detailIntent.putExtra("user", mUser);
			startActivity(detailIntent);
		} else {
			mApp.showToast(R.string.loading, 100 , true);
		}
	}

	/**
	 * 点击好友或者粉丝时，进入到好友页面
	 * 
	 * @param pageIndex
	 */
	private void startMaterialDetailPages(int pageIndex) {
		// Passes the page index, the user and whether the profile is the viewer's own to
		// PersonalPagesActivity; before the user is known only a loading toast appears.
		if (mUser != null) {
			Intent intent = new Intent(this, PersonalPagesActivity.class);
			intent.putExtra("material_page", pageIndex);
			intent.putExtra("is_current_user", isCurrentUser);
			intent.putExtra("user", mUser);
			startActivity(intent);
		} else {
			mApp.showToast(R.string.loading, 100 , true);
		}
	}

	/**
	 * 点击更多，出现dialog，可取消，加入黑名单、添加备注、@她
	 */
	private void getMoreOptions() {
		String[] items = getResources().getStringArray(
				R.array.others_material_more);
		AlertDialog moreOptionsDialog;
		// All four items are offered when the user is still unknown, follows the viewer or accepts
		// messages from all; otherwise item 1, which starts task_type 11 with the user's id, is
		// left out.
		if (mUser == null || mUser.isFollow_me() || mUser.isAllow_all_act_msg()) {
			moreOptionsDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.more)
					.setItems(items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										if (mUser != null) {
											Intent intent = new Intent(mContext,
													WeiboNewBlogActivity.class);
											intent.putExtra("task_type", 4);
											intent.putExtra("screen_name",
													mUser.getScreen_name());
											OthersMaterialActivity.this
													.startActivity(intent);
										}
										break;
									case 1:
										if (mUser != null) {
											Intent intent1 = new Intent(mContext,
													WeiboNewBlogActivity.class);
											intent1.putExtra("task_type", 11);
											intent1.putExtra("uid",
													mUser.getId());
											intent1.putExtra("screen_name",
													mUser.getScreen_name());
											startActivity(intent1);
										}
										break;
									case 2:
										editFriendRemark();
										break;
									case 3:
										addUserToBlacklist();
										break;
									}

								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									/* User clicked Cancel */
								}
							}).create();
		} else {
			// Without item 1 the indices shift: 0 still starts task_type 4 with the screen name, 1
			// now edits the remark and 2 adds to the blacklist.
			String[] itemsWithOutAT = new String[] { items[0], items[2],
					items[3] };
			moreOptionsDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.more)
					.setItems(itemsWithOutAT,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										if (mUser != null) {
											Intent intent = new Intent(mContext,
													WeiboNewBlogActivity.class);
											intent.putExtra("task_type", 4);
											intent.putExtra("screen_name",
													mUser.getScreen_name());
											startActivity(intent);
										}

										break;
									case 1:
										editFriendRemark();
										break;
									case 2:
										addUserToBlacklist();
										break;
									}

								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									/* User clicked Cancel */
								}
							}).create();
		}
		moreOptionsDialog.show();
	}

	/**
	 * 刷新或者加载更多数据
	 */
	private void refreshOrLoadMoreData() {

		// A new task is made for each load, since an AsyncTask can run only once; the field keeps
		// the latest task so that onRefresh and onDestroy can check it.
		mLoadMaterialData = new LoadMaterialData();
		mLoadMaterialData.execute();
	}

	/**
	 * 从前面的Activity获取intent信息
	 */
	private void getIntentData() {
		// Reads the target user from the launching intent, either as a User under "user" or as a
		// screen name under "screen_name", and marks whether that user is the viewer.
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				User user = (User) extras.get("user");
				mUserName = extras.getString("screen_name");
				// 首先判断user对象是否为null
				if (user != null) {
					mUser = user;
					// The profile counts as the viewer's own when the passed user's id matches the
					// stored id; fillUserInfo then hides the follow controls.
					if (user.getId() == Utils.getUserId(this)) {
						isCurrentUser = true;
					}
				}
				// A screen name equal to the cached logged-in user's name replaces any passed user
				// with the cached one and marks the profile as the viewer's own.
				if (!TextUtils.isEmpty(mUserName)
						&& DataCache.getInstance().user != null
						&& mUserName.equals(DataCache.getInstance().user
								.getScreen_name())) {
					isCurrentUser = true;
					mUser = DataCache.getInstance().user;
				}
			}
		}
	}

	/**
	 * 刷新位于页面上部的用户信息
	 */
	private void refreshUserInfo() {
		// Only fills mUser when it is still null, which is the case when the page was opened by
		// screen name; the user fetched during FILL is then adopted and drawn.
		if (mUser == null) {
			// 这种情况，只能是点击@，过来的，需要重新刷新User信息
			mUser = mUserFromMention;
			if (mUser != null) {
				fillUserInfo();
			}
		}
	}

	/**
	 * 填充页面上部的用户信息
	 */
	private void fillUserInfo() {
		// Writes every header field from mUser, so it needs a non-null mUser and is called again
		// when a fetched user arrives.
		mImageLoader.displayImage(mUser.getProfile_image_url(),
				mMaterialAvatar, ImageLoader.TYPE_AVATAR, theme);
		mOtherScreenName.setText(mUser.getScreenName());
		// 加V显示
		if (mUser.isVerified()) {
			mOtherVerify.setVisibility(View.VISIBLE);
			mOtherVerify.setText(getResources().getString(R.string.verified));
			// Verified users get the verified label, coloured blue_v for types 1 to 7; type 220
			// changes the text to the daren string with its own colour, and any other type uses
			// yellow_v.
			if (mUser.getVerified_type() >= 1 && mUser.getVerified_type() <= 7) {
				mOtherVerify.setTextColor(getResources().getColor(
						R.color.blue_v));
			} else if (mUser.getVerified_type() == 220) {
				mOtherVerify.setText(getResources().getString(R.string.daren));
				mOtherVerify.setTextColor(getResources()
						.getColor(R.color.daren));
			} else {
				mOtherVerify.setTextColor(getResources().getColor(
						R.color.yellow_v));
			}
		} else {
			mOtherVerify.setVisibility(View.GONE);
		}
		// 设置备注
		setUserRemak();
		// 设置性别
		mOtherGender
				.setText(mUser.getGender().equalsIgnoreCase("f") ? R.string.female
						: R.string.male);
		// 设置所在地
		mOtherCity.setText(mUser.getLocation());
		// 是否关注你
		if (!isCurrentUser) {
			// Follow-state text and the follow button appear only for other users; a gender of "f"
			// in any case picks the female wording, and any other value picks the male wording.
			mWhetherFollowYou.setVisibility(View.VISIBLE);
			mWhetherFollowYou
					.setText(mUser.isFollow_me() ? (mUser.getGender()
							.equalsIgnoreCase("f") ? R.string.female_follow_now
							: R.string.male_follow_now)
							: (mUser.getGender().equalsIgnoreCase("f") ? R.string.female_unfollow_now
									: R.string.male_unfollow_now));
			// isFollowing drives followOrUnfollow: when true the button shows unfollow and a press
			// asks for confirmation, otherwise a press follows straight away.
			isFollowing = mUser.isFollowing();
			if (isFollowing) {
				mMentionButton.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.titlebar_button));
				mMentionButton.setText(R.string.unfollow);
			} else {
				mMentionButton.setText(R.string.friends);
				mMentionButton
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.profile_follow_selector));
				mMentionButton.setTextColor(theme
						.getColorFromIdentifier(R.color.Profile_Follow_color));
			}
			mMentionButton.setVisibility(View.VISIBLE);
			// Padding is set after the background change, since the new drawable may have brought
			// its own padding with it.
			int padding = Utils.dip2px(this, 14);
			mMentionButton.setPadding(padding, 0, padding, 0);
		}
		// Counts above 10000 use integer division, so 25300 friends show as "2" followed by the
		// wan string, while exactly 10000 shows as "10000".
		if (mUser.getFriends_count() > 10000) {
			String text = mUser.getFriends_count() / 10000 + getString(R.string.wan);
			mFriendsNum.setText(text);
		} else {
			mFriendsNum.setText(String.valueOf(mUser.getFriends_count()));
		}
		if (mUser.getFollowers_count() > 10000) {
			String text = mUser.getFollowers_count() / 10000 + getString(R.string.wan);
			mFollowersNum.setText(text);
		} else {
			mFollowersNum.setText(String.valueOf(mUser.getFollowers_count()));
		}
		// The total comes from the user object here; after a FILL or REFRESH with statuses,
		// setTotalViewText overwrites it with the total from the fetched list.
		String totalNum = String.format(getString(R.string.total_num),
				mUser.getStatuses_count());
		mTotal.setText(totalNum);
	}
	
	/**
	 * 设置用户的备注
	 */
	private void setUserRemak(){
		// An empty remark leaves the remark view as it is; a set remark is shown in parentheses,
		// with 12dp of left padding when the verified label sits beside it.
		if (!TextUtils.isEmpty(mUser.getRemark())) {
			mOtherScreenNameRemark.setText("(" + mUser.getRemark() + ")");
			mOtherScreenNameRemark.setVisibility(View.VISIBLE);
			if (mUser.isVerified()) {
				mOtherScreenNameRemark.setPadding(Utils.dip2px(this, 12), 0, 0,
						0);
			} else {
				mOtherScreenNameRemark.setPadding(0, 0, 0, 0);
			}
		}
	}

	/**
	 * 按钮：关注/取消关注
	 */
	private void followOrUnfollow() {
		// Unfollow goes through a confirmation dialog, while follow starts the request immediately
		// and may then offer a group picker.
		final UserModule um = UserModule.getInstance(OthersMaterialActivity.this);
		if (isFollowing) {
			String dialogOk = getString(R.string.yes);
			String dialogCancel = getString(R.string.no);
			// On API levels below 14 the labels are swapped and the unfollow runs from the
			// negative button instead of the positive one, so the button labelled yes always does
			// the unfollow.
			if (UtilsForActivity.sdkLevelLessThan14()) {
				dialogOk = getString(R.string.no);
				dialogCancel = getString(R.string.yes);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					OthersMaterialActivity.this).setTitle(R.string.unfollow)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(dialogCancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (UtilsForActivity.sdkLevelLessThan14()) {
										new AsyncTask<Void, Void, Boolean>() {
											@Override
											protected Boolean doInBackground(
													Void... params) {
												return um.deleteFriendships(mUser
														.getId());
											}

											@Override
											protected void onPostExecute(
													Boolean cancelOk) {
												// Error 20522 counts as success as well, so the
												// button, the toast and the result intent switch to
												// the not-following state either way.
												if (cancelOk
														|| WeiboApplication.errorCode == 20522) {
													isFollowing = false;
													mMentionButton
															.setText(R.string.friends);
													mMentionButton.setBackgroundDrawable(theme
																	.getDrawableFromIdentifier(R.drawable.profile_follow_selector));
													int padding = Utils
															.dip2px(mContext,
																	14);
													mMentionButton.setPadding(
															padding, 0,
															padding, 0);
													mApp.showToast(R.string.unfollow_ok, Toast.LENGTH_SHORT , true);
													Intent i = new Intent();
													i.putExtra("is_following",
															isFollowing);
													setResult(Activity.RESULT_OK,
															i);
													mMentionButton
															.setTextColor(theme
																	.getColorFromIdentifier(R.color.Profile_Follow_color));
												}
											}
										}.execute();
									}
								}
							}).setPositiveButton(dialogOk, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// On levels below 14 this button carries the no label, so it does
							// nothing there.
							if (UtilsForActivity.sdkLevelLessThan14()) {
								return;
							}
							new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									return um.deleteFriendships(mUser.getId());
								}

								@Override
								protected void onPostExecute(Boolean cancelOk) {
									if (cancelOk
											|| WeiboApplication.errorCode == 20522) { // 已经不是你的粉丝/关注了.
										isFollowing = false;
										mMentionButton
												.setText(R.string.friends);
										mMentionButton.setBackgroundDrawable(theme
														.getDrawableFromIdentifier(R.drawable.profile_follow_selector));
										int padding = Utils.dip2px(mContext, 14);
										mMentionButton.setPadding(padding, 0,
												padding, 0);
										mApp.showToast(R.string.unfollow_ok, Toast.LENGTH_SHORT , true);
										Intent i = new Intent();
										i.putExtra("is_following", isFollowing);
										setResult(Activity.RESULT_OK, i);
										mMentionButton
												.setTextColor(theme
														.getColorFromIdentifier(R.color.Profile_Follow_color));
									}
								}
							}.execute();

						}
					});

			builder.create().show();
		} else {
			// Follows the user and, when that works, also loads the viewer's groups in the same
			// background call so the group picker can open straight away in onPostExecute.
			new AsyncTask<Void, Void, User>() {
				/** Groups of the current user, fetched in the background after a follow. */
				private Groups mGroups;

				@Override
				protected User doInBackground(Void... params) {
					User followed = um.createFriendshipsById(mUser.getId());
					if (followed != null) {
						HashMap<String, String> groupParams = new HashMap<String, String>();
						// Needs the logged-in user in DataCache; groups are requested for that
						// user's id with mode "all".
						groupParams.put("uid",
								String.valueOf(DataCache.getInstance().user.getId()));
						groupParams.put("mode", "all");
						mGroups = um.fillGroupsData(groupParams);
					}
					return followed;
				}

				@Override
				protected void onPostExecute(final User u) {

					// A non-null user means the follow succeeded; the result intent with
					// is_following is set whether or not any groups are shown.
					if (u != null) {
						followingOk();
						mMentionButton
								.setTextColor(theme
										.getColorFromIdentifier(R.color.Profile_Unfollow_color));
						// 往group上添加关注人,先取group
						final HashMap<String, String> paraMap = new HashMap<String, String>();
						Groups groups = mGroups;
						// The group picker opens only when the viewer has at least one group;
						// itemsChecked is a parallel array, so group i is picked when
						// itemsChecked[i] is true.
						if (groups != null && groups.getGroups().size() > 0) {

							final List<Group> groupList = groups.getGroups();
							final String[] groupName = new String[groupList
									.size()];
							for (int i = 0; i < groupList.size(); i++) {
								groupName[i] = groupList.get(i).getName();
							}
							final boolean[] itemsChecked = new boolean[groupList
									.size()];
							new AlertDialog.Builder(mContext)
									.setTitle(R.string.select_group)
									.setMultiChoiceItems(groupName, itemsChecked,
											new DialogInterface.OnMultiChoiceClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which,
														boolean isChecked) {
													if (which >= 0
															&& which < itemsChecked.length) {
														itemsChecked[which] = isChecked;
													}
												}
											})
									.setPositiveButton(
											R.string.alert_dialog_ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													mMentionButton
															.setText(R.string.unfollow);
													mMentionButton.setBackgroundDrawable(theme
																	.getDrawableFromIdentifier(R.drawable.titlebar_button));
													int padding = Utils
															.dip2px(mContext,
																	14);
													mMentionButton.setPadding(
															padding, 0,
															padding, 0);
													mMentionButton
															.setTextColor(theme
																	.getColorFromIdentifier(R.color.Profile_Unfollow_color));

													// paraMap is reused across calls: uid stays fixed
													// while list_id is overwritten for each checked
													// group in the loop below.
													paraMap.clear();
													paraMap.put("uid",
															String.valueOf(mUser
																	.getId()));
													// Created here on the UI thread, so the toast it
													// shows runs on the UI thread even though the group
													// calls are made on a plain worker thread.
													final Handler handler = new Handler() {
														@Override
														public void handleMessage(
																Message msg) {
															if (msg.what == 1) {
																mApp.showToast(
																				R.string.add_ok, Toast.LENGTH_SHORT , true);
															} else {
																mApp.showToast(
																				R.string.add_failed,
																				Toast.LENGTH_SHORT , true);
															}
														}
													};

													// add user into group
													new Thread(
															new Runnable() {
																// Overwritten by each addUserToGroup call, so it
																// ends up holding the result of the last checked
																// group only.
																boolean addOk = false;

																@Override
																public void run() {
																	for (int i = 0; i < itemsChecked.length; i++) {
																		if (itemsChecked[i]) {
																			paraMap.put(
																					"list_id",
																					groupList
																							.get(i)
																							.getIdstr());
																			addOk = um
																					.addUserToGroup(paraMap);
																		}
																	}
																	// If no group was checked no call is made, addOk
																	// stays false and no message is sent.
																	if (addOk)
																		handler.sendEmptyMessage(1);
																}
															}).start();
												}
											}).create().show();
						}

						Intent i = new Intent();
						i.putExtra("is_following", isFollowing);
						setResult(Activity.RESULT_OK, i);
					} else {
						// Error 20506 is handled as a successful follow; error 20512 only shows
						// the blacklist message, and other failures show nothing.
						if (WeiboApplication.errorCode == 20506) { // 已经关注过了.
							followingOk();
						} else if (WeiboApplication.errorCode == 20512) { // 黑名单用户，不能进行此操作。
							mApp.showToast(R.string.follow_blacklist_user, 200 , true);
						}
					}
				}
			}.execute();

		}
	}
	
	/**
	 * 关注成功后的设置
	 */
	private void followingOk(){
		// Also records the new state on mUser, so that the follow state stays current if the user
		// is passed on to other pages.
		isFollowing = true;
		mUser.setFollowing(isFollowing);
		mMentionButton.setText(R.string.unfollow);
		mMentionButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button));
		int padding = Utils.dip2px(mContext, 14);
		mMentionButton.setPadding(padding, 0, padding, 0);
		mApp.showToast(R.string.follow_ok, Toast.LENGTH_SHORT , true);
	}

	/**
	 * 添加好友的备注
	 */
	private void editFriendRemark() {
		// Opens an editor pre-filled with the current remark, with the cursor at the end, and
		// sends the change to the server; mUser.setRemark runs only after the server call returns
		// a user.
		View remarkView = LayoutInflater.from(this).inflate(
				R.layout.add_remark, null);
		final EditText remarkEdit = (EditText) remarkView
				.findViewById(R.id.remark_editview);
		remarkEdit.setText(mUser.getRemark());
		remarkEdit.setSelection(remarkEdit.length());
		String dialogOk = getString(R.string.alert_dialog_ok);
		String dialogCancel = getString(R.string.alert_dialog_cancel);
		// The same label swap as in followOrUnfollow: below level 14 the save runs from the
		// negative button, and the positive button only hides the keyboard.
		if (UtilsForActivity.sdkLevelLessThan14()) {
			dialogOk = getString(R.string.alert_dialog_cancel);
			dialogCancel = getString(R.string.alert_dialog_ok);
		}

		AlertDialog eidtDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.edit_remark)
				.setView(remarkView)
				.setNegativeButton(dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								UtilsForActivity.toggleSoftInput(mContext);
								if (UtilsForActivity.sdkLevelLessThan14()) {
									final String remark = remarkEdit
											.getEditableText().toString();
									// A non-empty remark is sent only when there is a connection
									// and mUser has a positive id; error 10025 gets the
									// remark_long message and other failures get update_fail.
									if (!TextUtils.isEmpty(remark)) {
										if (Utils.hasInternet(mContext)) {
											if (mUser != null
													&& mUser.getId() > 0) {
												new AsyncTask<Void, Void, Boolean>() {
													@Override
													protected void onPreExecute() {
														mProgressDialog.show();
													}

													@Override
													protected Boolean doInBackground(
															Void... params) {
														HashMap<String, String> paraMap = new HashMap<String, String>();
														paraMap.put("uid",
																String.valueOf(mUser
																		.getId()));
														paraMap.put("remark",
																remark);
														User user = mUserModule
																.updateFriendRemark(paraMap);
														return user != null;
													}

													@Override
													protected void onPostExecute(
															Boolean result) {
														mProgressDialog.dismiss();
														if (result) {
															mUser.setRemark(remark);
															setUserRemak();
															mApp.showToast(
																			R.string.update_ok, Toast.LENGTH_SHORT, true);
														} else {
															if (WeiboApplication.errorCode == 10025) {
																mApp.showToast(
																				R.string.remark_long,
																				Toast.LENGTH_SHORT, true);
															} else {
																mApp.showToast(
																				R.string.update_fail,
																				Toast.LENGTH_SHORT, true);
															}
														}
													}
												}.execute();
											}
										} else {
											mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
										}
									} else if (mUser.getRemark().equals(remark)) {
										// An empty entry sends nothing; the duplicate message
										// appears only when the stored remark is itself empty.
										mApp.showToast(R.string.remark_duplicate,
												Toast.LENGTH_SHORT, true);
									}
								}
							}
						})
				.setPositiveButton(dialogOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Both buttons and cancel toggle the soft keyboard, which the
								// dialog's adjust-resize mode had brought up for the text field.
								UtilsForActivity.toggleSoftInput(mContext);
								if (UtilsForActivity.sdkLevelLessThan14()) {
									return;
								}
								final String remark = remarkEdit
										.getEditableText().toString();
								// This is the same flow as the pre-14 negative button, run here
								// for level 14 and above.
								if (!TextUtils.isEmpty(remark)) { // not null
									if (Utils.hasInternet(mContext)) {
										if (mUser != null && mUser.getId() > 0) {
											new AsyncTask<Void, Void, Boolean>() {
												@Override
												protected void onPreExecute() {
													mProgressDialog.show();
												}

												@Override
												protected Boolean doInBackground(
														Void... params) {
													HashMap<String, String> paraMap = new HashMap<String, String>();
													paraMap.put(
															"uid",
															String.valueOf(mUser
																	.getId()));
													paraMap.put("remark", remark);
													User user = mUserModule
															.updateFriendRemark(paraMap);
													return user != null;
												}

												@Override
												protected void onPostExecute(
														Boolean result) {
													mProgressDialog.dismiss();
													if (result) {
														mUser.setRemark(remark);

														setUserRemak();
														mApp.showToast(R.string.update_ok,
																Toast.LENGTH_SHORT, true);
													} else {
														if (WeiboApplication.errorCode == 10025) {
															mApp.showToast(
																			R.string.remark_long,
																			Toast.LENGTH_SHORT, true);
														} else {
															mApp.showToast(
																			R.string.update_fail,
																			Toast.LENGTH_SHORT, true);
														}
													}
												}
											}.execute();
										}
									} else {
										mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
									}
								} else if (mUser.getRemark().equals(remark)) {
									mApp.showToast(R.string.remark_duplicate, Toast.LENGTH_SHORT,
											true);
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						UtilsForActivity.toggleSoftInput(mContext);
					}
				}).create();
		// Adjust-resize keeps the remark field above the keyboard, and touching outside closes the
		// dialog through the cancel listener.
		eidtDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		eidtDialog.setCanceledOnTouchOutside(true);
		eidtDialog.show();
	}

	/**
	 * 添加到黑名单
	 */
	private void addUserToBlacklist() {

		String dialogOk = getString(R.string.alert_dialog_ok);
		String dialogCancel = getString(R.string.alert_dialog_cancel);
		// The labels are swapped for levels below 14, and each button checks the level again, so
		// the blacklist request runs only from the button labelled OK.
		if (UtilsForActivity.sdkLevelLessThan14()) {
			dialogOk = getString(R.string.alert_dialog_cancel);
			dialogCancel = getString(R.string.alert_dialog_ok);
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_to_blacklist_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton(dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Shows the shared progress dialog during the request; success is
								// judged by addUserToBlacklist returning a user.
								if (UtilsForActivity.sdkLevelLessThan14()) {
									if (Utils.hasInternet(mContext)) {
										if (mUser != null && mUser.getId() > 0) {
											new AsyncTask<Void, Void, Boolean>() {
												@Override
												protected void onPreExecute() {
													mProgressDialog.show();
												}

												@Override
												protected Boolean doInBackground(
														Void... params) {
													User user = mUserModule
															.addUserToBlacklist(mUser
																	.getId());
													return user != null;
												}

												@Override
												protected void onPostExecute(
														Boolean result) {
													mProgressDialog.dismiss();
													if (result) {
														mApp.showToast(
																		R.string.add_ok, Toast.LENGTH_SHORT, true);
													} else {
														mApp.showToast(
																		R.string.add_failed, Toast.LENGTH_SHORT,
																		true);
													}
												}
											}.execute();
										}
									} else {
										mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
									}
								}
							}
						})
				.setPositiveButton(dialogOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// On level 14 and above this is the button that adds the user to
								// the blacklist; below that it does nothing.
								if (UtilsForActivity.sdkLevelLessThan14()) {
									return;
								}
								if (Utils.hasInternet(mContext)) {
									if (mUser != null && mUser.getId() > 0) {
										new AsyncTask<Void, Void, Boolean>() {
											@Override
											protected void onPreExecute() {
												mProgressDialog.show();
											}

											@Override
											protected Boolean doInBackground(
													Void... params) {
												User user = mUserModule
														.addUserToBlacklist(mUser
																.getId());
												return user != null;
											}

											@Override
											protected void onPostExecute(
													Boolean result) {
												mProgressDialog.dismiss();
												if (result) {
													mApp.showToast(R.string.add_ok, Toast.LENGTH_SHORT, true);
												} else {
													mApp.showToast(R.string.add_failed, Toast.LENGTH_SHORT, true);
												}
											}
										}.execute();
									}
								} else {
									mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
								}
							}
						}).create().show();

	}

	/**
	 * 自己开启子线程，加载用户数据
	 * 
	 */
	private class LoadMaterialData extends AsyncTask<Object, Void, Void> {
		/** Taken into the list on the UI thread, where the adapter reads it. */
		private Statuses mStatuses;

		/**
		 * Uses uid when mUser is known, otherwise screen_name; mLoadType, read when the task
		 * starts, selects the module call, and the result goes to mStatuses for onPostExecute.
		 */
		@Override
		protected Void doInBackground(Object... params) {
			Statuses statuses = null;
			HashMap<String, String> paraMap = new HashMap<String, String>();
			// When neither value is set the map stays empty and the module is called without a
			// user key.
			if (mUser != null) {
				paraMap.put("uid", String.valueOf(mUser.getId()));
			} else if (!TextUtils.isEmpty(mUserName)) {
				paraMap.put("screen_name", mUserName);
			}
			switch (mLoadType) {
			case FILL:
				// FILL fetches the first page and the latest user data in one task; a failed user
				// lookup only prints the exception and leaves mUserFromMention unchanged.
				statuses = mMaterialModule.fillOtherPersonData(paraMap);
				mStatuses = statuses;
				try {
					if (mUser != null) {
						// 获取该使用用户的最新资料。
						mUserFromMention = mUserModule.getUserInfoById(mUser
								.getId());
					} else {
						// 获取该使用用户的最新资料。
						mUserFromMention = mUserModule.getUserInfoByScreenName(mUserName);
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// REFRESH passes the current list to the module, and the returned Statuses replaces
			// the list in onPostExecute when it is not empty.
			case REFRESH:
				statuses = mMaterialModule.refreshOthersData(paraMap,
						mOthersStatusList);
				mStatuses = statuses;
				break;
			// LOAD_MORE leaves mStatuses null, so setStatusListValues keeps the current list
			// reference; new rows reach the list only through what loadMoreOthersData does with
			// mOthersStatusList.
			case LOAD_MORE:
				mMaterialModule.loadMoreOthersData(paraMap,
						mOthersStatusList);
				mStatuses = statuses;
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is swapped on the UI thread before refresh() calls notifyDataSetChanged, so
			// the adapter never sees the replacement happen during drawing.
			setStatusListValues(mStatuses);
			// With neither a passed user nor a fetched one, the screen has nothing to show, so it
			// reports the user as missing and closes.
			if (mUser == null && mUserFromMention == null) {
				mApp.showToast(com.vellefen.sinaweibo.R.string.User_does_not_exists,
						300 , true);
				finish();
			} else {
				refresh();
			}
		}

		/**
		 * 将加载得到的微博数据赋给mOthersStatusList，用来在listview上显示
		 */
		private void setStatusListValues(Statuses statuses) {
			// A null or empty result keeps the previous list, so a failed refresh does not wipe
			// rows that are already shown.
			if (statuses != null && statuses.getStatusList().size() > 0) {
				mOthersStatusList = statuses.getStatusList();
			}
		}
	}
	
	/**
	 * Binds mOthersStatusList to timeline rows; the count and item lookups read the field each
	 * time, so they follow whenever the list reference is replaced.
	 */
	private class OthersMaterialListAdaper extends BaseAdapter{
		
		/**
		 * Links in a status text report an index, which is taken as a position in
		 * mOthersStatusList and opens that status's detail page.
		 */
		private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {
			public void onSpanClick(int index) {
				showWeiboDetail(index);
			}
		};

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id; the header rows added to the list are not counted
			// here.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mOthersStatusList.get(position);
		}

		public int getCount() {
			return mOthersStatusList.size();
		}

		/**
		 * Builds a row once with its themed styling and font sizes, then refreshes the per-status
		 * fields each time the row is bound, so every field that can change is set on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows get their views cached in a ViewHolder and all setup that does not depend
			// on the status; recycled rows reuse the holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.weibo_index_item, null);
				holder = new ViewHolder();
				holder.indexItemContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_item_background);
				holder.indexAvatarImage = (ImageView) convertView
						.findViewById(R.id.index_item_avatar);
				holder.indexAvatarMask = (ImageView) convertView
						.findViewById(R.id.index_item_avatar_mask);
				holder.indexScreenName = (TextView) convertView
						.findViewById(R.id.index_item_screen_name);
				holder.indexVerifiedTextView = (TextView) convertView
						.findViewById(R.id.index_item_verified);
				holder.indexWetherWeiboPosition = (ImageView) convertView
						.findViewById(R.id.index_wether_weibo_position);
				holder.indexWetherWeiboComment = (ImageView) convertView
						.findViewById(R.id.index_item_wether_weibo_comment);
				holder.indexCreatedAt = (TextView) convertView
						.findViewById(R.id.index_created_time);
				holder.indexWeiboContent = (TextView) convertView
						.findViewById(R.id.index_item_weibo_content);
				holder.indexWeiboImageView = (ImageView) convertView
						.findViewById(R.id.index_item_weibo_content_image);
				holder.indexRetweetedContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_retweeted_content_background);
				holder.retweetedIndexScreenNameAndContent = (TextView) convertView
						.findViewById(R.id.retweeted_index_screen_name_and_content);
				holder.retweetedIndexWeiboImageView = (ImageView) convertView
						.findViewById(R.id.retweeted_index_weibo_content_image);
				holder.countTextView = (TextView) convertView
						.findViewById(R.id.comment_and_retweeted_num);
				holder.statusCreateFrom = (TextView) convertView
						.findViewById(R.id.my_weibo_index_created_at);
				holder.reweetedStatusCommentAndRetweetedNum = (TextView) convertView
						.findViewById(R.id.retweeted_comment_and_retweeted_num);
				// Maps the font setting to sp sizes, with the status text one size larger than the
				// name, for example 16 and 17 for FONT_NORMAL; any other value keeps the layout
				// sizes.
				switch (Utils.getFontSize(mContext)) {
				case FontConfig.FONT_SMALL:
					holder.indexScreenName.setTextSize(14.0f);
					holder.indexVerifiedTextView.setTextSize(14.0f);
					holder.indexWeiboContent.setTextSize(15.0f);
					holder.retweetedIndexScreenNameAndContent.setTextSize(14.0f);
					break;
				case FontConfig.FONT_NORMAL:
					holder.indexScreenName.setTextSize(16.0f);
					holder.indexVerifiedTextView.setTextSize(16.0f);
					holder.indexWeiboContent.setTextSize(17.0f);
					holder.retweetedIndexScreenNameAndContent.setTextSize(16.0f);
					break;
				case FontConfig.FONT_LAGER:
					holder.indexScreenName.setTextSize(18.0f);
					holder.indexVerifiedTextView.setTextSize(18.0f);
					holder.indexWeiboContent.setTextSize(19.0f);
					holder.retweetedIndexScreenNameAndContent.setTextSize(18.0f);
					break;
				case FontConfig.FONT_LARGEST:
					holder.indexScreenName.setTextSize(20.0f);
					holder.indexVerifiedTextView.setTextSize(20.0f);
					holder.indexWeiboContent.setTextSize(21.0f);
					holder.retweetedIndexScreenNameAndContent.setTextSize(20.0f);
					break;
				}

				holder.indexVerifiedTextView.setVisibility(View.INVISIBLE);
				holder.indexWetherWeiboComment.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
				holder.indexWetherWeiboPosition.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
				holder.indexRetweetedContentBackground
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_rt_border));
				holder.indexItemContentBackground
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_list_item_selector));
				ColorStateList csl = theme.getStateList(R.color.timeline_name);
				csl = theme.getStateList(R.color.timeline_content);
				holder.indexWeiboContent.setTextColor(csl);
				csl = theme.getStateList(R.color.timeline_reweet);
				holder.retweetedIndexScreenNameAndContent.setTextColor(csl);
				holder.countTextView.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));
				holder.statusCreateFrom.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));
				holder.reweetedStatusCommentAndRetweetedNum
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Link_color));
				// The avatar and its mask are hidden in every row, which uses the same layout as
				// the timeline.
				holder.indexAvatarImage.setVisibility(View.GONE);
				holder.indexAvatarMask.setVisibility(View.GONE);
				holder.indexAvatarImage.setVisibility(View.GONE);
				holder.indexAvatarMask.setVisibility(View.GONE);
				// Padding is set after the themed backgrounds so that the drawables' own padding
				// does not stay on the row, leaving 8dp below the retweet box.
				holder.indexRetweetedContentBackground
						.setPadding(
								0,
								0,
								0,
								Utils.dip2px(
										mContext,
										8));
				holder.indexItemContentBackground.setPadding(0, 0, 0, 0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first getCountOfRefreshOther rows get the "new" time colour, so a count of 3
			// marks positions 0, 1 and 2.
			if (mMaterialModule.getCountOfRefreshOther() > 0
					&& mMaterialModule.getCountOfRefreshOther() > position) {
				holder.indexCreatedAt
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
			} else {
				holder.indexCreatedAt
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Timeline_Time_color));
			}
			// The row id holds its position so that mItemOnClickListener can find the status from
			// the view alone.
			convertView.setId(position);
			convertView.setOnClickListener(mItemOnClickListener);
			convertView.setLongClickable(true);
			// Both images start hidden on every bind so a recycled row cannot show the picture of
			// an earlier status.
			holder.indexWeiboImageView.setVisibility(View.GONE);
			holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);
			final Status status = mOthersStatusList.get(position);
			if (status != null) {

				final boolean whetherWeiboPictureFlag;
				// A thumbnail URL is enough to show the picture; tapping it opens
				// WeiboShowImageViewActivity with both the original and thumbnail URLs.
				if (!TextUtils.isEmpty(status.getThumbnail_pic())) {
					whetherWeiboPictureFlag = true;
				} else {
					whetherWeiboPictureFlag = false;
				}
				if (whetherWeiboPictureFlag) {
					holder.indexWeiboImageView.setVisibility(View.VISIBLE);
					/**
					 * load images
					 */
					final String imageUrl = status.getThumbnail_pic();
					mImageLoader.displayImage(imageUrl,
							holder.indexWeiboImageView, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
					/**
					 * 设置微博图片的监听器，点击看大图
					 */
					holder.indexWeiboImageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String picURL = status
											.getOriginal_pic();
									String smallPicURL = status
											.getThumbnail_pic();
									Intent intent = new Intent();
									intent.setClass(mContext,
											WeiboShowImageViewActivity.class);
									intent.putExtra("task_type", "index");
									intent.putExtra("picURL", picURL);
									intent.putExtra("smallPicURL",
											smallPicURL);
									startShowImageActivity(intent);
								}
							});
				} else {
					holder.indexWeiboImageView.setVisibility(View.GONE);
				}
				// 评论的小图标是否显示
				if (status.getComments_count() > 0)
					holder.indexWetherWeiboComment
							.setVisibility(View.VISIBLE);
				else
					holder.indexWetherWeiboComment
							.setVisibility(View.GONE);

				holder.countTextView.setVisibility(View.VISIBLE);
				// The count line is hidden when a status has neither reposts nor comments;
				// otherwise it reads like "transmit(3)|comment(5)" with the localised words.
				if (status.getComments_count() == 0
						&& status.getReposts_count() == 0) {
					holder.countTextView.setVisibility(View.GONE);
					holder.indexWetherWeiboComment.setVisibility(View.GONE);
					holder.countTextView.setVisibility(View.GONE);
				} else {
					holder.countTextView
							.setText(mContext.getString(R.string.transmit)
									+ "(" + status.getReposts_count() + ")|"
									+ mContext.getString(R.string.comment)
									+ "(" + status.getComments_count() + ")");
				}

				// whether this status has geo information, currently unused
				holder.indexWetherWeiboPosition.setVisibility(View.GONE);
				holder.indexCreatedAt.setText(ListItemRender.dateString(
						mContext, status.getCreatedAt()));

				// The text is turned into a Spanned with clickable spans, and LinkMovementMethod
				// makes those spans react to touches.
				final Spanned spanned = htmlFormatContent(status.getText());
				holder.indexWeiboContent.setText(spanned);
				holder.indexWeiboContent.setTag(position);
				holder.indexWeiboContent.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.statusCreateFrom.setText(getResources().getString(
						R.string.status_create_from)
						+ Utils.getCreatedAuthor(status.getSource()));

				// A retweet gets its own box, with the original author as "@name:" before the text
				// when that author is known.
				if (status.getRetweeted_status() != null) {
					final Status retweetedStatus = status
							.getRetweeted_status();
					holder.indexRetweetedContentBackground
							.setVisibility(View.VISIBLE);
					holder.retweetedIndexScreenNameAndContent
							.setVisibility(View.VISIBLE);
					final User retweetedUser = retweetedStatus.getUser();
					String retweetedContent;
					if (retweetedUser != null) {
						retweetedContent = "@"
								+ retweetedStatus.getUser()
										.getScreen_name() + ":"
								+ retweetedStatus.getText();
					} else {
						retweetedContent = retweetedStatus.getText();
					}
					final Spanned rtSpanned = htmlFormatContent(retweetedContent);
					holder.retweetedIndexScreenNameAndContent
							.setText(rtSpanned);
					holder.retweetedIndexScreenNameAndContent
							.setTag(position);
					holder.retweetedIndexScreenNameAndContent
							.setMovementMethod(LinkMovementMethod
									.getInstance());
					// The retweet's image and counts appear only when the retweeted user is
					// present; otherwise both are hidden.
					if (retweetedUser != null) {
						final boolean whetherWeiboRetweetedPictureFlag;
						if (!TextUtils.isEmpty(retweetedStatus
								.getThumbnail_pic())) {
							whetherWeiboRetweetedPictureFlag = true;
						} else {
							whetherWeiboRetweetedPictureFlag = false;
						}
						if (whetherWeiboRetweetedPictureFlag) {
							holder.retweetedIndexWeiboImageView
									.setVisibility(View.VISIBLE);

							/**
							 * load retweeted images
							 */
							// 设置缩略图
							final String imageUrl = retweetedStatus
									.getThumbnail_pic();
							mImageLoader.displayImage(imageUrl,
									holder.retweetedIndexWeiboImageView,
									ImageLoader.TYPE_TIMELINE_PICTURE, theme);
							/**
							 * 设置微博图片的监听器，点击看大图
							 */
							holder.retweetedIndexWeiboImageView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String picURL = retweetedStatus
													.getOriginal_pic();
											String smallPicURL = retweetedStatus
													.getThumbnail_pic();
											Intent intent = new Intent();
											intent.setClass(
													mContext,
													WeiboShowImageViewActivity.class);
											intent.putExtra("task_type",
													"index");
											intent.putExtra("picURL",
													picURL);
											intent.putExtra("smallPicURL",
													smallPicURL);
											startShowImageActivity(intent);
										}
									});
						} else {
							holder.retweetedIndexWeiboImageView
									.setVisibility(View.GONE);
						}

						// The retweet counts show when there are reposts or comments, in the same
						// format as the main count line.
						if (retweetedStatus.getComments_count() > 0
								|| retweetedStatus.getReposts_count() > 0) {
							holder.reweetedStatusCommentAndRetweetedNum
									.setText(mContext
											.getString(R.string.transmit)
											+ "("
											+ retweetedStatus
													.getReposts_count()
											+ ")|"
											+ mContext
													.getString(R.string.comment)
											+ "("
											+ retweetedStatus
													.getComments_count()
											+ ")");
							holder.reweetedStatusCommentAndRetweetedNum
									.setVisibility(View.VISIBLE);
						} else {
							holder.reweetedStatusCommentAndRetweetedNum
									.setVisibility(View.GONE);
						}
					} else {
						holder.retweetedIndexWeiboImageView
								.setVisibility(View.GONE);
						holder.reweetedStatusCommentAndRetweetedNum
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
		 * Runs three steps in order, each on the previous output: theme text rendering, emotion
		 * HTML, and conversion to a Spanned whose clicks go to mSpanClickListener.
		 */
		private Spanned htmlFormatContent(String content) {
			content = Utils.renderText(theme, content);
			content = EmotionUtil.getEmotionalHTML(content);
			return UtilsForActivity.htmlFormat(mContext, content,
					mSpanClickListener);
		}

		/**
		 * 微博Statuses的Listitem的OnClickListener
		 */
		private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
			// Reads the position from the view id set in getView and checks it against the current
			// list size before opening WeiboDetailActivity with that status.
			public void onClick(View view) {
				if (view.getId() >= 0
						&& view.getId() < mOthersStatusList
								.size()) {
					int position = view.getId();
					Status status = mOthersStatusList.get(position);
					Intent intent = new Intent(mContext,
							WeiboDetailActivity.class);
					intent.putExtra("STATUS", status);
					startActivity(intent);
				}
			}
		};

		/**
		 * 查看微博的详情
		 * 
		 * @param position
		 */
		private void showWeiboDetail(int position) {
			// Looks up the position without a range check, so the index from the span listener
			// must be a valid list position.
			Status status = mOthersStatusList.get(position);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					WeiboDetailActivity.class);
			intent.putExtra("STATUS", status);
			startActivity(intent);
		}
	}
	
	/**
	 * ListView中item的控件缓存
	 * 
	 */
	private class ViewHolder {
		/** 微博分享图片 */
		ImageView indexWeiboImageView;
		/** 组件 head */
		TextView indexScreenName, indexVerifiedTextView,
				statusCreateFrom, countTextView,
				reweetedStatusCommentAndRetweetedNum,
				indexWeiboContent, indexCreatedAt;
		/**
		 * Row views cached by getView so that a recycled row skips findViewById; the avatar views
		 * are kept even though rows hide them.
		 */
		ImageView indexAvatarImage, indexAvatarMask, indexWetherWeiboPosition,
				indexWetherWeiboComment, retweetedIndexWeiboImageView;
		RelativeLayout indexRetweetedContentBackground,
				indexItemContentBackground;
		TextView retweetedIndexScreenNameAndContent;
	}

}
