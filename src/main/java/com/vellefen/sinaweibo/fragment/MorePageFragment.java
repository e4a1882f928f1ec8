/*
 * Builds the "more" tab of the main screen: three groups of rows (drafts, send queue and theme;
 * account, about and feedback; and app actions such as leaving the account or the app), plus a
 * title bar with setting and search buttons. onActivityCreated wires the listeners, applies theme
 * drawables and creates one MoreAdapter per group. Each adapter's getView binds a row by group
 * mode and position, and keeps the draft and queue count views in fields so
 * showDraftAndSendingQueue can refresh them on each start. Flags in the app_version_info
 * preferences drive an app-update dialog and a badge on the theme row. Leaving an account removes
 * it from the database, stops services and then opens either the account manager or the login
 * screen.
 */
package com.vellefen.sinaweibo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.AboutVellefenActivity;
import com.vellefen.sinaweibo.activity.LoginActivity;
import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.activity.WeiboAccountManageActivity;
import com.vellefen.sinaweibo.activity.WeiboDraftActivity;
import com.vellefen.sinaweibo.activity.WeiboNewBlogActivity;
import com.vellefen.sinaweibo.activity.WeiboSearchActivity;
import com.vellefen.sinaweibo.activity.WeiboSendQueueActivity;
import com.vellefen.sinaweibo.activity.WeiboSetingActivity;
import com.vellefen.sinaweibo.activity.WeiboThemeActivity;
import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.Themeuse;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.net.Configuration;
import com.vellefen.sinaweibo.service.VellefenRemoteService;
import com.vellefen.sinaweibo.service.WidgetService;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.theme.ThemeSelector;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomLinearLayout;
import com.vellefen.sinaweibo.widget.VellefenWidget;

import java.util.HashMap;
import java.util.List;

public class MorePageFragment extends BaseFragment {

	private Button searchButton;

	private ImageButton settingButton;

	/**
	 * One adapter per row group. Each is built once in initData and reattached by
	 * setCustomListAdapter whenever the rows must be rebuilt.
	 */
	private MoreAdapter draftListAdapter = null;
	private MoreAdapter adminListAdapter = null;
	private MoreAdapter appActionListAdapter = null;

	/**
	 * Containers for the three row groups. Each one gets its own click listener, and that listener
	 * reads the clicked view's id as the row index within the group.
	 */
	private CustomLinearLayout moreBoxChoice;
	private CustomLinearLayout moreAdminChoice;
	private CustomLinearLayout appActionChoice;

	// List items
	private String[] sDraftItems;
	private String[] sAdminItems;
	private String[] appActionItems;

	private View moreLayout, titleView;
	/**
	 * Count labels of the draft and queue rows, captured by getView when those rows are bound.
	 * They stay null until the adapters have bound them, which is why showDraftAndSendingQueue
	 * checks them first.
	 */
	private TextView draftUpdateView, queueUpdateView;

	/**
	 * Tell MoreAdapter.getView which group it is binding, because the same position means a
	 * different row in each group.
	 */
	private final int MODE_DRAFT = 0;
	private final int MODE_ADMIN = 1;
	private final int MODE_APPACTION = 2;

	/**
	 * Row indexes in the first group. They must match the order of draft_item_choices, because
	 * getView and draftListener both switch on these values.
	 */
	private final int DRAFTBOX_SETUP_ID = 0;
	private final int SENDING_ID = 1;
	private final int THEME_CHOICE_ID = 2;

	/**
	 * Row indexes in the second group, in the order of admin_item_choices. They overlap the first
	 * group's values, and only the listener that receives the click tells them apart.
	 */
	private final int ACCOUNT_ADMIN = 0;
	private final int ABOUT_ID = 1;
	private final int FEEDBACK_ID = 2;

	private ThemeSelector mThemeSelector;

	/**
	 * Copy of the skin_update preference flag. The theme row reads it in getView to decide whether
	 * to show its notice badge.
	 */
	private boolean needUpdate = false;

	/**
	 * Request code for the theme screen. onActivityResult only acts on results that carry this
	 * code.
	 */
	private final int THEME_REFRESH = 10006;
	/**
	 * Badge view of the theme row, set only while the badge is shown. Keeping it lets a RESULT_OK
	 * from the theme screen hide the badge without rebinding the rows.
	 */
	private View themeUpdateView;

	public MorePageFragment() {
		super();
	}

	private MainFragmentActivity mainActivity;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the theme screen hides the update notice for good. RESULT_FIRST_USER
		// means the theme changed, so backgrounds and all rows are rebuilt with the new theme.
		if (requestCode == THEME_REFRESH) {
			if (resultCode == Activity.RESULT_OK) {
				needUpdate = false;
				if (themeUpdateView != null) {
					themeUpdateView.setVisibility(View.GONE);
					themeUpdateView = null;
				}

			} else if (resultCode == Activity.RESULT_FIRST_USER) {
				initThemeResBacground();
				setCustomListAdapter();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a MainFragmentActivity. Any other
		// host throws ClassCastException here.
		mainActivity = (MainFragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the inherited inflater, theme and app fields from the host activity. This works
		// because onAttach always runs before onCreate, so mainActivity is already set.
		mInflater = mainActivity.getLayoutInflater();
		theme = mainActivity.theme;
		mApp = mainActivity.mApp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.more, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		moreBoxChoice = (CustomLinearLayout) view.findViewById(R.id.box);
		moreAdminChoice = (CustomLinearLayout) view.findViewById(R.id.admin);
		appActionChoice = (CustomLinearLayout) view.findViewById(R.id.app_action);
		moreLayout = view.findViewById(R.id.more_layout);
		titleView = view.findViewById(R.id.more_title);
		settingButton = (ImageButton) titleView
				.findViewById(R.id.more_setting_btn);
		searchButton = (Button) titleView.findViewById(R.id.more_search_btn);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters. The views looked up in onViewCreated must exist before listeners are
		// attached, and initThemeResBacground ensures theme is non-null before initData binds rows
		// whose getView reads theme colours and drawables.
		initView();
		initListener();
		initThemeResBacground();
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clears any fixed orientation so this tab follows the device rotation.
		mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Posting defers the badge refresh, the update check and the theme recommendation until
		// the current main-thread message finishes. Any dialogs they show therefore open after the
		// fragment has started.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				showDraftAndSendingQueue();
				isNeededToUpdate();//判断是否需要更新
				recommendTheme();//推荐主题
			}
		});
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
		// Drops the references to the destroyed view hierarchy. onViewCreated finds these views
		// again if the fragment's view is recreated.
		moreBoxChoice = null;
		moreAdminChoice = null;
		appActionChoice = null;
		moreLayout = null;
		titleView = null;
		settingButton = null;
		searchButton = null;
	}

	@Override
	public void onDestroy() {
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
		settingButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		moreBoxChoice.setOnclickLinstener(draftListener);
		moreAdminChoice.setOnclickLinstener(adminListener);
		appActionChoice.setOnclickLinstener(appActionOnClick);

	}

	@Override
	public void initThemeResBacground() {
		super.initThemeResBacground();
		// Falls back to a Theme built from the activity when the host supplied none. Later calls
		// and the adapters' getView depend on theme being set.
		if (null == theme) {
			theme = new Theme(mainActivity);
		}
		titleView.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		// Padding is reset to zero after each background change, so the rows use none of the
		// padding that the drawables might carry.
		titleView.setPadding(0, 0, 0, 0);

		moreLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.more_bg_repeat));
		moreLayout.setPadding(0, 0, 0, 0);

		settingButton.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_m_selector));
		settingButton.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_icon_setting));

		// This colour is overwritten by the theme colour set at the end of this method. Only the
		// theme colour takes effect.
		searchButton.setTextColor(getResources().getColor(R.color.gainsboro));
		searchButton.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.more_searchbar));
		// Leaves 40dp of empty space on the left of the search bar text, for example 80 px at a
		// density of 2.0.
		searchButton.setPadding(Utils.dip2px(mainActivity, 40.0F), 0, 0, 0);
		searchButton
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Content_color));
	}

	@Override
	public void initData() {
		super.initData();
		mThemeSelector = new ThemeSelector(mainActivity);
		// These three string arrays supply both the row labels and the row order. The position
		// constants above assume this order.
		sDraftItems = getResources().getStringArray(R.array.draft_item_choices);
		sAdminItems = getResources().getStringArray(R.array.admin_item_choices);
		appActionItems = getResources().getStringArray(R.array.admin_appaction_choices);

		draftListAdapter = new MoreAdapter(mainActivity, sDraftItems,
				MODE_DRAFT);
		adminListAdapter = new MoreAdapter(mainActivity, sAdminItems,
				MODE_ADMIN);
		appActionListAdapter = new MoreAdapter(mainActivity, appActionItems,
				MODE_APPACTION);
		setCustomListAdapter();
	}

	private View.OnClickListener appActionOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view id is treated as the row index within the app-action group: 0 leaves the
			// current account, 1 exits the app through Utils.exitPop, and any other value does
			// nothing.
			final int position = v.getId();
			switch (position) {
				case 0:
					exitCurrentAccount();
					break;
				case 1:
					Utils.exitPop(mainActivity);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * exit the current account
	 */
	private void exitCurrentAccount() {

		// Before SDK 14 the two labels are swapped, and only the negative button acts there; from
		// SDK 14 only the positive button acts. In both cases the button labelled ok performs the
		// exit, and the other button just dismisses the dialog.
		String dialogOk = getString(R.string.alert_dialog_ok);
		String dialogCancel = getString(R.string.alert_dialog_cancel);
		if (UtilsForActivity.sdkLevelLessThan14()) {
			dialogOk = getString(R.string.alert_dialog_cancel);
			dialogCancel = getString(R.string.alert_dialog_ok);
		}
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(mainActivity);
		exitDialog
				.setTitle(
						getResources().getString(
								R.string.is_sure_exit_current_account))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton(dialogCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								if (UtilsForActivity.sdkLevelLessThan14()) {

									// Before SDK 14 this button is the one labelled ok. It removes
									// the stored user under the current id, closes the main
									// activity and stops the services before choosing the next
									// screen.
									String userId = String.valueOf(Utils
											.getUserId(mainActivity));
									// remove the user
									SQLiteProviderCommon.providerFactory(
											mainActivity).removeUserById(userId);

									mainActivity.finish();

									Utils.exitAppNoPoP();

									stopServices();

									// The account list is read after the removal call. If any
									// account remains, the first one becomes the current user in
									// DataCache and in the saved user id, and the account manager
									// opens. Otherwise the login screen opens.
									List<User> accounts = SQLiteProviderCommon
											.providerFactory(mainActivity)
											.getUserList();
									if (accounts != null && accounts.size() > 0) {
										// has other
										// account or not.
										Utils.setIsExitCurrentAccount(
												mainActivity, true);
										DataCache.getInstance().user = accounts
												.get(0);
										Utils.setUserId(
												mainActivity,
												DataCache.getInstance().user
														.getId());
										Intent intent = new Intent(
												mainActivity,
												WeiboAccountManageActivity.class);
										startActivity(intent);
										return;
									}

									Intent intent = new Intent(mainActivity,
											LoginActivity.class);
									startActivity(intent);

								} else {
									dialog.dismiss();
								}
							}
						})
				.setPositiveButton(dialogOk,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// From SDK 14 the positive button carries the ok label. It runs
								// the same exit sequence as the negative button does before SDK
								// 14.
								if (!UtilsForActivity.sdkLevelLessThan14()) {

									String userId = String.valueOf(Utils
											.getUserId(mainActivity));
									// remove the user
									SQLiteProviderCommon.providerFactory(
											mainActivity).removeUserById(userId);

									mainActivity.finish();

									Utils.exitAppNoPoP();

									stopServices();

									List<User> accounts = SQLiteProviderCommon
											.providerFactory(mainActivity)
											.getUserList();
									if (accounts != null && accounts.size() > 0) {
										// has other
										// account or not.
										Utils.setIsExitCurrentAccount(
												mainActivity, true);
										DataCache.getInstance().user = accounts
												.get(0);
										Utils.setUserId(
												mainActivity,
												DataCache.getInstance().user
														.getId());
										Intent intent = new Intent(
												mainActivity,
												WeiboAccountManageActivity.class);
										startActivity(intent);
										return;
									}

									Intent intent = new Intent(mainActivity,
											LoginActivity.class);
									startActivity(intent);

								} else {
									dialog.dismiss();
								}
							}
						}).create().show();

	}

	/**
	 * call this to stop every services
	 */
	private void stopServices() {
		// The service shutdown runs in a posted message, after the dialog click handler has
		// returned.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(mainActivity,
						VellefenRemoteService.class);
				mainActivity.stopService(intent);

				// The widget service is stopped only when VellefenWidget reports it is not
				// running, so an active widget keeps its service.
				if (!VellefenWidget.isRunning) {
					Intent intent1 = new Intent(mainActivity,
							WidgetService.class);
					mainActivity.stopService(intent1);
				}
				resetNofactionShareNum();
			}

			/**
			 * when exit current account, reset the un read count
			 */
			private void resetNofactionShareNum() {
				// A processId of 0 skips the reset entirely. Otherwise the counts are cleaned and
				// saved, and only then is the recorded process killed, so the zeroed counts reach
				// the preferences before that process ends.
				UnreadCount c = WeiboApplication.mUnreadCount;
				int pid = c.processId;
				if (pid != 0) {
					c.clean();
					saveUnreadCountToShared(c);
					android.os.Process.killProcess(pid);
				}
			}

		});
	}

	/**
	 * Writes six unread counters into the unread_count preferences, keyed by the first six entries
	 * of MESSAGE_ITEMS in the order status, mention status, comment, direct message, follower and
	 * mention comment. A null argument writes nothing, and commit saves synchronously.
	 */
	private void saveUnreadCountToShared(UnreadCount unreadCount) {
		if (unreadCount != null) {
			SharedPreferences mSharedPreferences = mainActivity
					.getSharedPreferences("unread_count", Context.MODE_PRIVATE);
			SharedPreferences.Editor localEditor = mSharedPreferences.edit();
			localEditor.putInt(
					Constant.WeiboInforConst.MESSAGE_ITEMS[0],
					unreadCount.getStatus());
			localEditor.putInt(
					Constant.WeiboInforConst.MESSAGE_ITEMS[1],
					unreadCount.getMentionStatus());
			localEditor.putInt(
					Constant.WeiboInforConst.MESSAGE_ITEMS[2],
					unreadCount.getCmt());
			localEditor.putInt(
					Constant.WeiboInforConst.MESSAGE_ITEMS[3],
					unreadCount.getDm());
			localEditor.putInt(
					Constant.WeiboInforConst.MESSAGE_ITEMS[4],
					unreadCount.getFollower());
			localEditor.putInt(
					Constant.WeiboInforConst.MESSAGE_ITEMS[5],
					unreadCount.getMentionCmt());
			localEditor.commit();
		}
	}

	private boolean updateSkin() {
		SharedPreferences sp = mainActivity.getSharedPreferences(
				"app_version_info", Context.MODE_PRIVATE);
		// A missing key reads as 0, so the result is true only when skin_update has been stored as
		// exactly 1.
		return sp.getInt("skin_update", 0) == 1;
	}

	private void setCustomListAdapter() {
		// needUpdate must be refreshed before the adapters are set, because binding the theme row
		// reads it to show or hide the badge.
		needUpdate = updateSkin();
		// Existing rows are removed before each adapter is set again. A call made after a theme
		// change therefore starts from empty containers and rebinds every row with the current
		// theme.
		moreBoxChoice.removeAllViews();
		moreAdminChoice.removeAllViews();
		appActionChoice.removeAllViews();
		moreBoxChoice.setAdapter(draftListAdapter);
		moreAdminChoice.setAdapter(adminListAdapter);
		appActionChoice.setAdapter(appActionListAdapter);
	}

	private void showDraftAndSendingQueue() {
		// Recounts drafts and queued posts for the saved user id on every start. A count of 0
		// makes the label INVISIBLE rather than GONE, so the row keeps its layout.
		String uid = String.valueOf(Utils.getUserId(mainActivity));
		if (draftUpdateView != null) {
			int count = SQLiteProviderCommon.providerFactory(mainActivity)
					.getCountOfDraft(uid);

			if (count > 0) {
				draftUpdateView.setVisibility(View.VISIBLE);
				draftUpdateView.setText(String.valueOf(count));
			} else {
				draftUpdateView.setVisibility(View.INVISIBLE);
			}
		}

		if (queueUpdateView != null) {
			int count = SQLiteProviderCommon.providerFactory(mainActivity)
					.getCountOfWeiboQueue(uid);
			if (count > 0) {
				queueUpdateView.setVisibility(View.VISIBLE);
				queueUpdateView.setText(String.valueOf(count));
			} else {
				queueUpdateView.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * skinUpdate holds the vellefen_update flag. The pending message is cleared when either flag is
	 * 1, but the dialog appears only for vellefen_update.
	 */
	private void isNeededToUpdate() {
		SharedPreferences sp = mainActivity.getSharedPreferences(
				"app_version_info", Context.MODE_PRIVATE);
		// The version flag is reset to 0 before the dialog is built. The dialog therefore appears
		// once each time the flag is set to 1.
		int skinUpdate = sp.getInt("vellefen_update", 0);
		if (skinUpdate == 1 || sp.getInt("skin_update", 0) == 1) {
			mainActivity.clearMsg(Constant.MsgTaskType.CLEAR_APP_UPDATE);
		}
		if (skinUpdate == 1) {
			SharedPreferences.Editor local = sp.edit();
			local.putInt("vellefen_update", 0);
			local.commit();

			String dialogOk = getString(R.string.alert_dialog_ok);
			String dialogCancel = getString(R.string.alert_dialog_cancel);
			if (UtilsForActivity.sdkLevelLessThan14()) {
				dialogOk = getString(R.string.alert_dialog_cancel);
				dialogCancel = getString(R.string.alert_dialog_ok);
			}
			// The message falls back to the update_app string when no "content" text is stored.
			// The ok-labelled button opens VELLEFEN_HOME in a viewer and exits the app; the other
			// button only closes the dialog.
			new AlertDialog.Builder(mainActivity)
					.setTitle(R.string.update)
					.setMessage(
							sp.getString("content",
									getString(R.string.update_app)))
					.setNegativeButton(dialogCancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

									if (UtilsForActivity.sdkLevelLessThan14()) {
										dialog.cancel();
										Uri uri = Uri
												.parse(Configuration.VELLEFEN_HOME);
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
										Utils.exitAppNoPoP();
									}
								}
							})
					.setPositiveButton(dialogOk,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									if (!UtilsForActivity.sdkLevelLessThan14()) {
										dialog.cancel();
										Uri uri = Uri
												.parse(Configuration.VELLEFEN_HOME);
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
										Utils.exitAppNoPoP();
									}
								}
							}).create().show();
		}
	}

	private void recommendTheme() {
		// Only runs when a theme entity is cached. The Themeuse table records skins that have
		// already been recommended, so each skin id is offered at most once.
		if (DataCache.getInstance().themeEntity != null) {
			int id = DataCache.getInstance().themeEntity.getSkin_id();
			Themeuse themeUse = SQLiteProviderCommon.providerFactory(
					mainActivity).findThemeUseById(String.valueOf(id));
			if (themeUse == null) {
				Themeuse theme = new Themeuse();
				theme.setTheme_id(DataCache.getInstance().themeEntity
						.getSkin_id());
				theme.setTheme_name(DataCache.getInstance().themeEntity
						.getName());
				// The record is added before the dialog is shown. Dismissing the dialog without
				// accepting still stops the same skin from being offered again.
				SQLiteProviderCommon.providerFactory(mainActivity)
						.addThemeUseEntity(theme);
				showDialog(DataCache.getInstance().themeEntity.getName());
			}
		}
	}

	private void showDialog(String name) {
		String dialogOk = getString(R.string.alert_dialog_ok);
		String dialogCancel = getString(R.string.alert_dialog_cancel);
		// The same label swap as in exitCurrentAccount applies, so only the ok-labelled button
		// posts the recommendation. With no connection, accepting does nothing.
		if (UtilsForActivity.sdkLevelLessThan14()) {
			dialogOk = getString(R.string.alert_dialog_cancel);
			dialogCancel = getString(R.string.alert_dialog_ok);
		}
		new AlertDialog.Builder(mainActivity)
				.setTitle(R.string.theme_recommend)
				.setMessage(R.string.recommend_to_friend)
				.setPositiveButton(dialogOk,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								if (!UtilsForActivity.sdkLevelLessThan14()) {
									if (Utils.hasInternet(mainActivity)) {
										BlogSendClass sendClass = new BlogSendClass();
										sendClass.execute();
									}
								}
							}
						})
				.setNegativeButton(dialogCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								if (UtilsForActivity.sdkLevelLessThan14()) {
									if (Utils.hasInternet(mainActivity)) {
										BlogSendClass sendClass = new BlogSendClass();
										sendClass.execute();
									}
								}

							}
						}).create().show();
	}

	/**
	 * Opens the screen for the clicked row in the first group. Only the theme screen is started
	 * for a result, so its outcome can refresh this tab.
	 */
	private View.OnClickListener draftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				Intent intent = null;
				switch (v.getId()) {
					case DRAFTBOX_SETUP_ID:
						// draft box
						intent = new Intent(mainActivity,
								WeiboDraftActivity.class);
						startActivity(intent);
						break;
					case SENDING_ID:
						// sending queue
						intent = new Intent(mainActivity,
								WeiboSendQueueActivity.class);
						startActivity(intent);
						break;
					case THEME_CHOICE_ID:
						// theme
						intent = new Intent(mainActivity,
								WeiboThemeActivity.class);
						startActivityForResult(intent, THEME_REFRESH);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * account admin, about us and feedback
	 */
	private View.OnClickListener adminListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				Intent intent = null;
				switch (v.getId()) {
					case ACCOUNT_ADMIN:
						// Account Admin
						Intent accountIntent = new Intent(mainActivity,
								WeiboAccountManageActivity.class);
						startActivity(accountIntent);
						break;
					case ABOUT_ID:
						// about us
						intent = new Intent(mainActivity,
								AboutVellefenActivity.class);
						startActivity(intent);
						break;
					case FEEDBACK_ID:
						// feedback
						intent = new Intent(mainActivity,
								WeiboNewBlogActivity.class);
						// Feedback reuses the post-composing screen, with a task_type extra passed
						// to it.
						intent.putExtra("task_type", 9);
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Handles the two title-bar buttons by their layout ids, unlike the row listeners, which
	 * switch on row indexes.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.more_setting_btn:
					intent = new Intent(mainActivity, WeiboSetingActivity.class);
					startActivity(intent);
					break;
				case R.id.more_search_btn:
					intent = new Intent(mainActivity, WeiboSearchActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Binds one row group from a string array. getCount is the array length, getItemId is the
	 * position itself, and mode decides what each position shows beyond its label.
	 */
	private class MoreAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] itemList;
		private Context context;
		private int mode;

		public MoreAdapter(Context context, String[] items, int mode) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.itemList = items;
			this.mode = mode;
		}

		@Override
		public int getCount() {
			return itemList.length;
		}

		@Override
		public Object getItem(int position) {
			return itemList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Colours and text sizes are applied only when a row view is first inflated. A
			// recycled view keeps the styling it received then.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_text_image, null);
				holder.leftText = (TextView) convertView
						.findViewById(R.id.left_text);
				holder.rightImg = (ImageView) convertView.findViewById(R.id.icon);
				holder.rightText = (TextView) convertView
						.findViewById(R.id.right_text);
				holder.rightNotice = (TextView) convertView
						.findViewById(R.id.right_notice);
				holder.centerText = (TextView) convertView
						.findViewById(R.id.itemcenter_text);
				holder.leftImg = (ImageView) convertView.findViewById(R.id.leftImg);

				holder.leftText.setTextColor(theme
						.getColorFromIdentifier(R.color.More_Item_Text_color));
				holder.rightText
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Timeline_Content_color));
				holder.centerText.setTextColor(theme
						.getColorFromIdentifier(R.color.More_Item_Text_color));

				// text size follows the font size setting
				switch (Utils.getFontSize(context)) {
					case FontConfig.FONT_SMALL:
						holder.leftText.setTextSize(14);
						holder.rightText.setTextSize(14);
						holder.centerText.setTextSize(14);
						break;
					case FontConfig.FONT_NORMAL:
						holder.leftText.setTextSize(16);
						holder.rightText.setTextSize(16);
						holder.centerText.setTextSize(16);
						break;
					case FontConfig.FONT_LAGER:
						holder.leftText.setTextSize(18);
						holder.rightText.setTextSize(18);
						holder.centerText.setTextSize(18);
						break;
					case FontConfig.FONT_LARGEST:
						holder.leftText.setTextSize(20);
						holder.rightText.setTextSize(20);
						holder.centerText.setTextSize(20);
						break;
					default:
						break;
				}
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// bind the data to views
			holder.leftText.setText(itemList[position]);

			// The notice is hidden on every bind. Only the theme row can make it visible again, so
			// it never stays on another row.
			holder.rightNotice.setVisibility(View.GONE);
			switch (mode) {
				case MODE_DRAFT:
					switch (position) {
						case DRAFTBOX_SETUP_ID:
							holder.leftImg
									.setImageDrawable(theme
											.getDrawableFromIdentifier(R.drawable.more_icon_draft));
							holder.rightImg.setVisibility(View.VISIBLE);

							// Reads the user id from DataCache, so DataCache.getInstance().user
							// must be set before the draft row is bound. The row's count view is
							// then stored in draftUpdateView for later refreshes.
							String uid = String.valueOf(DataCache.getInstance().user.getId());
							int count = SQLiteProviderCommon.providerFactory(
									mainActivity).getCountOfDraft(uid);

							if (count > 0) {
								holder.rightText.setVisibility(View.VISIBLE);
								holder.rightText.setText(String.valueOf(count));
							} else {
								holder.rightText.setVisibility(View.INVISIBLE);
							}
							draftUpdateView = holder.rightText;
							break;
						case SENDING_ID:
							holder.leftImg
									.setImageDrawable(theme
											.getDrawableFromIdentifier(R.drawable.more_icon_queue));
							holder.rightImg.setVisibility(View.VISIBLE);

							// get the queue count
							String _uid = String.valueOf(DataCache.getInstance().user.getId());
							int queueCount = SQLiteProviderCommon.providerFactory(
									mainActivity).getCountOfWeiboQueue(_uid);

							// Gives the count label wrap-content layout params only when it shows
							// a number.
							if (queueCount > 0) {
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								holder.rightText.setVisibility(View.VISIBLE);
								holder.rightText.setText(String
										.valueOf(queueCount));
								holder.rightText.setLayoutParams(lp);
							} else {
								holder.rightText.setVisibility(View.INVISIBLE);
							}
							queueUpdateView = holder.rightText;
							break;
						case THEME_CHOICE_ID:
							// The theme icon is set as the image view's background, while the
							// other rows set the image drawable itself.
							holder.leftImg
									.setBackgroundDrawable(theme
											.getDrawableFromIdentifier(R.drawable.more_icon_theme));
							holder.rightImg.setVisibility(View.VISIBLE);
							holder.rightText.setVisibility(View.VISIBLE);
							holder.rightText.setText(mThemeSelector
									.getUsingThemeDisplayName());
							holder.rightNotice.setId(10000);
							if (needUpdate) {
								themeUpdateView = holder.rightNotice;
								holder.rightNotice.setVisibility(View.VISIBLE);
								// Badge padding is 10 units horizontally and 6 vertically, scaled
								// by App.PIXEL_DENSITY and truncated to whole pixels. At a density
								// of 1.5 that gives 15 px and 9 px.
								int offset_vertication = (int) (6.0f * App.PIXEL_DENSITY);
								int offset_horizontal = (int) (10.0f * App.PIXEL_DENSITY);
								holder.rightNotice
										.setBackgroundDrawable(theme
												.getDrawableFromIdentifier(R.drawable.number_notify));
								holder.rightNotice.setPadding(offset_horizontal,
										offset_vertication, offset_horizontal,
										offset_vertication);
								holder.rightNotice.setTextColor(theme
										.getColorFromIdentifier(R.color.Mask_Notice_color));
							} else {
								holder.rightNotice.setVisibility(View.GONE);
							}
							break;
						default:
							break;
					}
					break;
				case MODE_ADMIN:
					switch (position) {
						case ACCOUNT_ADMIN:
							holder.leftImg
									.setImageDrawable(theme
											.getDrawableFromIdentifier(R.drawable.more_icon_account));
							holder.rightText.setVisibility(View.VISIBLE);
							holder.rightImg.setVisibility(View.VISIBLE);
							// Shows the current user's screen name. This needs
							// DataCache.getInstance().user to be non-null when the row is bound.
							holder.rightText
									.setText(DataCache.getInstance().user
											.getScreen_name());
							break;
						case ABOUT_ID:
							holder.leftImg
									.setImageDrawable(theme
											.getDrawableFromIdentifier(R.drawable.more_icon_about));
							break;
						case FEEDBACK_ID:
							holder.leftImg
									.setImageDrawable(theme
											.getDrawableFromIdentifier(R.drawable.more_icon_feedback));
							break;
						default:
							break;
					}
					break;

				case MODE_APPACTION:
					// Action rows hide the left label and show the same text centred instead.
					holder.leftText.setVisibility(View.GONE);
					holder.centerText.setVisibility(View.VISIBLE);
					holder.centerText.setText(itemList[position]);
					break;
			}
			return convertView;
		}
	}

	private class ViewHolder {
		LinearLayout layout; // the layout
		TextView leftText; // the left text view
		ImageView rightImg; // the right image view
		TextView rightText; // the right text view
		TextView centerText; // the middle text view
		ImageView leftImg; // the left image view
		/**
		 * Notice badge, used only by the theme row while a skin update is pending.
		 */
		TextView rightNotice;
	}

	/**
	 * Posts the theme recommendation as a status with a picture, off the main thread.
	 * doInBackground returns "ok" on success and null when the upload fails, and only success
	 * shows a toast.
	 */
	private class BlogSendClass extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			StringBuilder sb = new StringBuilder(getResources().getString(
					R.string.skin_reminded_start));
			// The status text is the skin_reminded_start string, then the cached theme's key name,
			// then the skin_reminded_end string. This requires themeEntity to still be cached when
			// the task runs.
			sb.append(DataCache.getInstance().themeEntity.getKeyName());
			sb.append(getResources().getString(R.string.skin_reminded_end));

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("status", sb.toString());
			Drawable drawable = theme
					.getDrawableFromIdentifier(R.drawable.preview);
			// The preview drawable must be a BitmapDrawable, otherwise this cast throws
			// ClassCastException and no status is posted.
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			if (!StatusesModule.getInstance(mainActivity).uploadPicAndPublicStatus(
					params, b))
				return null;
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Toast.makeText(mainActivity, R.string.send_ok, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
