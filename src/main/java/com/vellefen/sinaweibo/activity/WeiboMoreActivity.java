/*
 * Builds the "more" tab as three row groups (drafts, admin, app actions), each drawn by one
 * ListAdapter whose mode picks the icons and badges. The click listeners read a row's id as its
 * position and open the draft, send-queue, theme, account, about and feedback screens, or exit.
 * initView must run before initData, initListener and initThemeResBacground, because it creates
 * the views and adapters they use. getView stores the draft and queue count views so onResume can
 * refresh them. needUpdate and themeUpdateView drive the skin badge, and isSendBlog, set on a
 * theme change, lets the next onResume offer a post recommending the new skin through
 * BlogSendClass.
 */
package com.vellefen.sinaweibo.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.Themeuse;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.net.Configuration;
import com.vellefen.sinaweibo.service.VellefenService;
import com.vellefen.sinaweibo.service.WidgetService;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.theme.ThemeSelector;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomLinearLayout;
import com.vellefen.sinaweibo.widget.VellefenWidget;

import java.util.HashMap;
import java.util.List;

/**
 * Tab activity for the "more" page; the BaseTabActivity hooks below fill and theme it, and the
 * shared preferences file "app_version_info" drives both the update prompt and the skin badge.
 */
public class WeiboMoreActivity extends BaseTabActivity {

	/**
	 * Row containers for the three groups; their click listeners compare the clicked view's id
	 * with the same constants the adapter uses as row positions.
	 */
	private CustomLinearLayout moreBoxChoice;
	private CustomLinearLayout moreAdminChoice;
	private CustomLinearLayout appActionChoice;
	/**
	 * Row labels loaded from string arrays in initView; each adapter shows exactly as many rows as
	 * its array has entries.
	 */
	private String[] sDraftItems;
	private String[] sAdminItems;
	private String[] appActionItems;

	/**
	 * Count views captured by getView for the draft and queue rows; they stay null until those
	 * rows are drawn, so onResume checks for null before using them.
	 */
	private TextView draftUpdateView;
	private TextView queueUpdateView;
	private Activity mParentActivity;
	private ListAdapter draftListAdapter = null;
	private ListAdapter adminListAdapter = null;
	private ListAdapter appActionListAdapter = null;

	/**
	 * Passed to each ListAdapter to pick which set of position cases getView applies.
	 */
	private final int MODE_DRAFT = 0;
	private final int MODE_ADMIN = 1;
	private final int MODE_APPACTION = 2;

	/**
	 * Row positions and click ids at once; the draft group and the admin group both use 0 to 2,
	 * and only the listener that receives the click tells them apart.
	 */
	private final int DRAFTBOX_SETUP_ID = 0; // 草稿箱
	private final int SENDING_ID = 1; // 发送队列
	private final int THEME_CHOICE_ID = 2; // 主题
	private final int ACCOUNT_ADMIN = 0; // 账号管理
	private final int ABOUT_ID = 1; // 关于
	private final int FEEDBACK_ID = 2; // 意见反馈

	/**
	 * True when the skin_update preference is 1; read in setCustomListAdapter before rows are
	 * drawn and cleared when the theme screen returns RESULT_OK.
	 */
	private boolean needUpdate = false;

    private ThemeSelector mThemeSelector;
	/**
	 * Request code for the theme screen, matched in onActivityResult.
	 */
	private final int THEME_REFRESH = 10006;
	/**
	 * Set by a theme setting change and consumed once by the next onResume.
	 */
	private boolean isSendBlog = false;
	
	private View moreLayout;
	/**
	 * Badge view on the theme row, held only while the badge is shown so onActivityResult can hide
	 * it.
	 */
	private View themeUpdateView;
	private Button searchButton;
	private ImageButton settingButton;
	private View titleView;

	/**
	 * Passes the layout resource to the base activity in the constructor, so it is in place before
	 * onCreate runs.
	 */
	public WeiboMoreActivity() {
		setLayoutResID(R.layout.more);
		setTitleFlag(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parent of this activity inside the tab host; onNewIntent reads it again if it is still
		// null.
		mParentActivity = getParent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mParentActivity == null) {
			mParentActivity = getParent();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a pending update prompt or theme-clean broadcast is handled each
		// time the tab becomes visible.
		isNeededToUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the system choose the orientation again while this tab is in front.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Counts are read again on each resume so the badges follow database changes made while
		// the draft or queue screens were in front.
		String uid = String.valueOf(Utils.getUserId(this));
		if (draftUpdateView != null) {
			int draftCount = SQLiteProviderCommon.providerFactory(this).getCountOfDraft(uid);

			// For example, 3 stored drafts show "3"; 0 makes the view INVISIBLE, which keeps its
			// space in the row instead of collapsing it.
			if (draftCount > 0) {
				draftUpdateView.setVisibility(View.VISIBLE);
				draftUpdateView.setText(String.valueOf(draftCount));
			} else {
				draftUpdateView.setVisibility(View.INVISIBLE);
			}
		}

		if (queueUpdateView != null) {
			int queueCount = SQLiteProviderCommon.providerFactory(this).getCountOfWeiboQueue(uid);

			if (queueCount > 0) {
				queueUpdateView.setVisibility(View.VISIBLE);
				queueUpdateView.setText(String.valueOf(queueCount));
			} else {
				queueUpdateView.setVisibility(View.INVISIBLE);
			}
		}
		
		// The flag is cleared first, so one theme change gives at most one prompt; the prompt
		// appears only when this skin id has no theme-use record, and the record is added at once,
		// so each skin is recommended only once.
		if(isSendBlog && DataCache.getInstance().themeEntity != null){
			isSendBlog = false;
			int skinId = DataCache.getInstance().themeEntity.getSkin_id();
			Themeuse tu = SQLiteProviderCommon.providerFactory(this).findThemeUseById(String.valueOf(skinId));
			if (tu == null) {
				Themeuse themeuse = new Themeuse();
				themeuse.setTheme_id(DataCache.getInstance().themeEntity.getSkin_id());
				themeuse.setTheme_name(DataCache.getInstance().themeEntity.getName());
				SQLiteProviderCommon.providerFactory(this).addThemeUseEntity(themeuse);
				showDialog(DataCache.getInstance().themeEntity.getName());
			}	
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Hides the theme badge after the theme screen reports success and drops the reference;
		// with needUpdate false, later redraws of the theme row keep the notice hidden.
		if (requestCode == THEME_REFRESH && resultCode == RESULT_OK) {
			needUpdate = false;
			if (themeUpdateView != null) {
				themeUpdateView.setVisibility(View.GONE);
				themeUpdateView = null;
			}
		}
	}

	/**
	 * 微博主题使用推荐
	 */
	private void showDialog(final String name) {
		// Below SDK level 14 the two labels are swapped, so the positive button shows the cancel
		// text; each listener checks the same level, so only the button labelled ok sends the
		// post.
		String dialogOk = getString(R.string.alert_dialog_ok);
		String dialogCancel = getString(R.string.alert_dialog_cancel);
		if(UtilsForActivity.sdkLevelLessThan14()){
			dialogOk=getString(R.string.alert_dialog_cancel);
			dialogCancel=getString(R.string.alert_dialog_ok);
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.theme_recommend)
				.setMessage(R.string.recommend_to_friend)
				.setPositiveButton(dialogOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if(!UtilsForActivity.sdkLevelLessThan14()){
								// Without a connection nothing is sent and no message is shown.
								if(Utils.hasInternet(WeiboMoreActivity.this)){
								BlogSendClass blogSendClass = new BlogSendClass();
								blogSendClass.execute();
								}
								}
								
							}
						})
				.setNegativeButton(dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if(UtilsForActivity.sdkLevelLessThan14()){
								if(Utils.hasInternet(WeiboMoreActivity.this)){
								BlogSendClass blogSendClass = new BlogSendClass();
								blogSendClass.execute();
								}
								}
							}
						}).create().show();
	}
	
	/**
	 * Handles the app-action group: row 0 asks to leave the current account, row 1 is handed to
	 * Utils.exitPop.
	 */
	private OnClickListener appActionOnClick = new OnClickListener() {
		public void onClick(View v) {
			int position = v.getId();
			switch (position) {
			case 0:
				exitCurrentAccount();
				break;
			case 1:
				Utils.exitPop(WeiboMoreActivity.this);
				break;
			}
		}
	};

	// ==========================UI初始化===============================
	@Override
	public void initView() {
		// Looks up every view and builds the three adapters; initData, initListener and
		// initThemeResBacground all depend on these fields being set here.
		mThemeSelector = new ThemeSelector(this);
		moreBoxChoice = (CustomLinearLayout) findViewById(R.id.box);
		moreAdminChoice = (CustomLinearLayout) findViewById(R.id.admin);
		appActionChoice = (CustomLinearLayout) findViewById(R.id.app_action);
		sDraftItems = getResources().getStringArray(R.array.draft_item_choices);
		sAdminItems = getResources().getStringArray(R.array.admin_item_choices);
		appActionItems = getResources().getStringArray(R.array.admin_appaction_choices);

		draftListAdapter = new ListAdapter(this, sDraftItems, MODE_DRAFT);
		adminListAdapter = new ListAdapter(this, sAdminItems, MODE_ADMIN);
		appActionListAdapter = new ListAdapter(this, appActionItems, MODE_APPACTION);
		
		moreLayout = findViewById(R.id.more_layout);
		titleView = findViewById(R.id.weibo_more_title);
		settingButton = (ImageButton) titleView.findViewById(R.id.more_setting_btn);
		searchButton = (Button) titleView.findViewById(R.id.more_search_btn);
	}

	@Override
	public void initData() {
		// Clears rows left from an earlier call before listeners and adapters are attached again.
		moreBoxChoice.removeAllViews();
		moreAdminChoice.removeAllViews();
		appActionChoice.removeAllViews();
		moreBoxChoice.setOnclickLinstener(draftListener);
		moreAdminChoice.setOnclickLinstener(adminListener);
		appActionChoice.setOnclickLinstener(appActionOnClick);
		// Reads the skin flag and attaches the adapters.
		setCustomListAdapter();
	}
	
	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		super.doActivitySettingChange(updateType);
		// Only a full or theme change redraws the rows; other setting changes are left to the base
		// class.
		if (updateType == SettingChangeListener.UpdateType.ALL || updateType == SettingChangeListener.UpdateType.THEME) {
			initThemeResBacground();
			
			moreBoxChoice.removeAllViews();
			moreAdminChoice.removeAllViews();
			appActionChoice.removeAllViews();
			
			moreBoxChoice.setAdapter(draftListAdapter);
			moreAdminChoice.setAdapter(adminListAdapter);
			appActionChoice.setAdapter(appActionListAdapter);
			
			// Arms the one-time skin recommendation checked in onResume.
			isSendBlog = true;
		}
	}

	@Override
	public void initThemeResBacground() {
		// Each setBackgroundDrawable call is followed by zero padding so a themed background
		// cannot bring its own padding into the layout.
		titleView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		titleView.setPadding(0, 0, 0, 0);
		moreLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.more_bg_repeat));
		moreLayout.setPadding(0, 0, 0, 0);
		settingButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_m_selector));
		settingButton.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.button_icon_setting));
		
		// The themed text color set at the end of this method replaces this gainsboro color.
		searchButton.setTextColor(getResources().getColor(R.color.gainsboro));
		searchButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.more_searchbar));
		// Leaves 40 dip clear at the left of the search text, converted to pixels for the screen
		// density.
		searchButton.setPadding(Utils.dip2px(this, 40.0F), 0, 0, 0);
		searchButton.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));

	}

	/**
	 * Nothing on this page needs refreshing through this call.
	 */
	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void initListener() {
		// Both title buttons share one listener, which switches on their resource ids rather than
		// on row positions.
		settingButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
	}

	/**
	 * Handles the draft group; the theme screen is started for a result so onActivityResult can
	 * clear the update badge.
	 */
	private OnClickListener draftListener = new OnClickListener() {
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {
				case DRAFTBOX_SETUP_ID:
					Intent intent = new Intent(WeiboMoreActivity.this, WeiboDraftActivity.class);
					startActivity(intent);
					break;
				case SENDING_ID:
					Intent intent2 = new Intent(WeiboMoreActivity.this, WeiboSendQueueActivity.class);
					startActivity(intent2);
					break;
				case THEME_CHOICE_ID:
					Intent intent3 = new Intent(WeiboMoreActivity.this, WeiboThemeActivity.class);
					startActivityForResult(intent3, THEME_REFRESH);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Handles the admin group by row position: account management, about, and the new-post screen
	 * opened with a task_type extra.
	 */
	private OnClickListener adminListener = new OnClickListener() {
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {
				case ACCOUNT_ADMIN:
					Intent accountIntent = new Intent(WeiboMoreActivity.this, WeiboAccountManageActivity.class);
					startActivity(accountIntent);
					break;
				case ABOUT_ID:
					Intent intent2 = new Intent(WeiboMoreActivity.this, AboutVellefenActivity.class);
					startActivity(intent2);
					break;
				case FEEDBACK_ID:
					Intent intent = new Intent(WeiboMoreActivity.this, WeiboNewBlogActivity.class);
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
	 * Title bar handler; here the ids are layout resource ids, not row positions.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			//设置
			case R.id.more_setting_btn:
				Intent intent = new Intent(WeiboMoreActivity.this,
						WeiboSetingActivity.class);
				startActivity(intent);
				break;
				//搜索
			case R.id.more_search_btn:
				Intent intent1 = new Intent(WeiboMoreActivity.this,
						WeiboSearchActivity.class);
				startActivity(intent1);
				break;
			}
		}
	};

	/**
	 * Asks for confirmation, then deletes the current user's row, finishes this screen, exits the
	 * app without a prompt and stops the services. If other accounts remain, the first one becomes
	 * the current user and the account screen opens; otherwise the login screen opens. Buttons
	 * follow the same swapped-label rule as showDialog.
	 */
	private void exitCurrentAccount() {
		String dialogOk = getString(R.string.alert_dialog_ok);
		String dialogCancel = getString(R.string.alert_dialog_cancel);
		if(UtilsForActivity.sdkLevelLessThan14()){
			dialogOk=getString(R.string.alert_dialog_cancel);
			dialogCancel=getString(R.string.alert_dialog_ok);
		}
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
		exitDialog
				.setTitle(
						getResources().getString(R.string.is_sure_exit_current_account))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton(
						dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if(UtilsForActivity.sdkLevelLessThan14()){
								String userId = String
										.valueOf(DataCache.getInstance().user
												.getId());
								SQLiteProviderCommon.providerFactory(
										WeiboMoreActivity.this)
										.removeUserById(userId);
								WeiboMoreActivity.this.finish();
								Utils.exitAppNoPoP();
								
								stopServices();

								// Read after the removal above, so the account just deleted cannot
								// be picked.
								List<User> accounts = SQLiteProviderCommon.providerFactory(WeiboMoreActivity.this).getUserList();
								if (accounts != null && accounts.size() > 0) {
									// Flags that the current account was left, then makes the
									// first remaining account current in both the cache and the
									// stored user id.
									Utils.setIsExitCurrentAccount(
											getApplicationContext(),
											true);
									DataCache.getInstance().user = accounts.get(0);
									Utils.setUserId(WeiboMoreActivity.this,
											DataCache.getInstance().user.getId());
									Intent intent = new Intent(
											WeiboMoreActivity.this,
											WeiboAccountManageActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											WeiboMoreActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
								
							}
								else{
									// The button labelled cancel only closes the dialog.
									dialog.dismiss();
								}
							}
						})
				.setPositiveButton(
						dialogOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if(!UtilsForActivity.sdkLevelLessThan14()){
								String userId = String
										.valueOf(DataCache.getInstance().user.getId());
								SQLiteProviderCommon.providerFactory(
										WeiboMoreActivity.this)
										.removeUserById(userId);
								WeiboMoreActivity.this.finish();
								Utils.exitAppNoPoP();
								
								stopServices();
								
								List<User> accounts = SQLiteProviderCommon.providerFactory(WeiboMoreActivity.this).getUserList();
								if (accounts != null && accounts.size() > 0) {
									Utils.setIsExitCurrentAccount(
											getApplicationContext(),
											true);
									DataCache.getInstance().user = accounts.get(0);
									Utils.setUserId(WeiboMoreActivity.this,
											DataCache.getInstance().user.getId());
									Intent intent = new Intent(
											WeiboMoreActivity.this,
											WeiboAccountManageActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											WeiboMoreActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
							}
							else{
								dialog.dismiss();
							}
							}
						}).create().show();
	}
	
	/**
	 * Posts the work to a Handler on the calling thread, so it runs after the click handler has
	 * returned.
	 */
	private void stopServices(){
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Intent service = new Intent(WeiboMoreActivity.this,
						VellefenService.class);
				stopService(service);
				// The widget service is stopped only while the widget reports itself running.
				if (VellefenWidget.isRunning) {
					Intent widgetService = new Intent(WeiboMoreActivity.this,
							WidgetService.class);
					stopService(widgetService);
				}
				resetNofactionShareNum();
			}

			// Reads the saved unread counts; a processId of 0 means no process was recorded, so
			// nothing changes. Otherwise the counts are cleared and written back before that
			// process is killed, so the stored counts are reset first.
			private void resetNofactionShareNum() {
				UnreadCount mUnreadCountShared = WeiboSerializationManeger.restoreUnreadCount(WeiboMoreActivity.this);
				int pID = mUnreadCountShared.processId;
				if (pID != 0) {
					mUnreadCountShared.clean();
					WeiboSerializationManeger.writeUnreadCount(WeiboMoreActivity.this, mUnreadCountShared);
					android.os.Process.killProcess(pID);
				}
			}
		});
	}

	/**
	 * Called for the draft and queue rows but has no body, so it changes nothing.
	 */
	private void showDraftBoxOrSendingBox(ViewHolder holder) {
	}

	/**
	 * Returns true only when skin_update is 1; a missing key reads as 0 and gives false.
	 */
	private boolean updateSkin() {
		SharedPreferences mSharedPreferences = getSharedPreferences("app_version_info",
				MODE_PRIVATE);
		int skinUpdate = mSharedPreferences.getInt("skin_update", 0);
		return skinUpdate == 1 ? true : false;
	}

	private void setCustomListAdapter() {
		// Must be read before the adapters are attached, because getView checks needUpdate when it
		// draws the theme row.
		needUpdate = updateSkin();
		moreBoxChoice.setAdapter(draftListAdapter);
		moreAdminChoice.setAdapter(adminListAdapter);
		appActionChoice.setAdapter(appActionListAdapter);
	}

	/**
	 * One adapter class for all three groups; mode selects the position cases in getView, and each
	 * position matches the constants the click listeners switch on.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String[] itemList;
		private Context context;
		private int mode;

		public ListAdapter(Context context, String[] itemList, int mode) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.itemList = itemList;
			this.mode = mode;
		}

		public int getCount() {
			return itemList.length;
		}

		public Object getItem(int position) {
			return itemList[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or reuses a row, then fills its text, icons and badges according to mode and
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Colors and font size are applied only when a row is first inflated; a recycled row
			// keeps the values from its creation.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_text_image, null);

				holder.leftText = (TextView) convertView.findViewById(R.id.left_text);
				holder.rightImg = (ImageView) convertView.findViewById(R.id.icon);
				holder.rightText = (TextView) convertView.findViewById(R.id.right_text);
				holder.rightNotice = (TextView) convertView.findViewById(R.id.right_notice);
				holder.centerText = (TextView) convertView.findViewById(R.id.itemcenter_text);
				holder.leftImg = (ImageView) convertView.findViewById(R.id.leftImg);
				holder.leftText.setTextColor(theme.getColorFromIdentifier(R.color.More_Item_Text_color));
				holder.rightText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));
				holder.centerText.setTextColor(theme.getColorFromIdentifier(R.color.More_Item_Text_color));

				// Maps the font setting to 14, 16, 18 or 20 sp; any other value keeps the layout's
				// default size.
				switch (Utils.getFontSize(context)) {
				case FontConfig.FONT_SMALL:
					holder.leftText.setTextSize(14.0F);
					holder.rightText.setTextSize(14.0F);
					holder.centerText.setTextSize(14.0F);
					break;
				case FontConfig.FONT_NORMAL:
					holder.leftText.setTextSize(16.0F);
					holder.rightText.setTextSize(16.0F);
					holder.centerText.setTextSize(16.0F);
					break;
				case FontConfig.FONT_LAGER:
					holder.leftText.setTextSize(18.0F);
					holder.rightText.setTextSize(18.0F);
					holder.centerText.setTextSize(18.0F);
					break;
				case FontConfig.FONT_LARGEST:
					holder.leftText.setTextSize(20.0F);
					holder.rightText.setTextSize(20.0F);
					holder.centerText.setTextSize(20.0F);
					break;
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.leftText.setText(itemList[position]);
			// The notice is hidden by default; only the theme row shows it again.
			holder.rightNotice.setVisibility(View.GONE);
			switch (mode) {
			case MODE_DRAFT:
				switch (position) {
				case DRAFTBOX_SETUP_ID:
					holder.leftImg.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.more_icon_draft));
					holder.rightImg.setVisibility(View.VISIBLE);
					showDraftBoxOrSendingBox(holder);
					// Counts drafts for the cached current user, so DataCache.getInstance().user
					// must be set before this row is drawn.
					String uid1 = String.valueOf(DataCache.getInstance().user.getId());
					int draftCount = SQLiteProviderCommon.providerFactory(WeiboMoreActivity.this).getCountOfDraft(
									uid1);

					if (draftCount > 0) {
						holder.rightText.setVisibility(View.VISIBLE);
						holder.rightText.setText(String.valueOf(draftCount));
					} else {
						holder.rightText.setVisibility(View.INVISIBLE);
					}
					// Keeps this row's count view so onResume can update it without redrawing the
					// list.
					draftUpdateView = holder.rightText;
					break;
				case SENDING_ID:
					holder.leftImg.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.more_icon_queue));
					holder.rightImg.setVisibility(View.VISIBLE);
					showDraftBoxOrSendingBox(holder);
					String uid2 = String.valueOf(DataCache.getInstance().user.getId());
					int queueCount = SQLiteProviderCommon.providerFactory(WeiboMoreActivity.this).getCountOfWeiboQueue(
							uid2);

					if (queueCount > 0) {
						// Only a nonzero queue count gets wrap_content layout params together with
						// its text.
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						holder.rightText.setVisibility(View.VISIBLE);
						holder.rightText.setText(String.valueOf(queueCount));
						holder.rightText.setLayoutParams(param);
					} else {
						holder.rightText.setVisibility(View.INVISIBLE);
					}
					queueUpdateView = holder.rightText;
					break;
				case THEME_CHOICE_ID:
					holder.leftImg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.more_icon_theme));
					holder.rightImg.setVisibility(View.VISIBLE);
					holder.rightText.setVisibility(View.VISIBLE);
					holder.rightText.setText(mThemeSelector.getUsingThemeDisplayName());
					
					holder.rightNotice.setId(10000);
					// For example, at App.PIXEL_DENSITY 1.5 the padding is 9 px vertical and 15 px
					// horizontal; at 1.33 the int cast truncates 7.98 and 13.3 to 7 and 13.
					if (needUpdate) {
						themeUpdateView = holder.rightNotice;
						holder.rightNotice.setVisibility(View.VISIBLE);
						int vertical = (int) (6 * App.PIXEL_DENSITY);
						int horizon = (int) (10 * App.PIXEL_DENSITY);
						holder.rightNotice.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.number_notify));
						holder.rightNotice.setPadding(horizon, vertical, horizon, vertical);
						holder.rightNotice.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Notice_color));
					} else {
						holder.rightNotice.setVisibility(View.GONE);
					}
					break;
				}
				break;

			case MODE_ADMIN:
				switch (position) {
				case ACCOUNT_ADMIN:
					holder.leftImg.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.more_icon_account));
					holder.rightText.setVisibility(View.VISIBLE);
					holder.rightImg.setVisibility(View.VISIBLE);
					// Shows the cached user's screen name next to the account row.
					holder.rightText.setText(DataCache.getInstance().user.getScreen_name());
					break;
				case ABOUT_ID:
					holder.leftImg.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.more_icon_about));
					break;
				case FEEDBACK_ID:
					holder.leftImg.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.more_icon_feedback));
					break;
				}
				break;
			// App-action rows hide the left label and show the text centered, with no icons.
			case MODE_APPACTION:
				holder.leftText.setVisibility(View.GONE);
				holder.centerText.setVisibility(View.VISIBLE);
				holder.centerText.setText(itemList[position]);
			}
			return convertView;
		}

	}

	/**
	 * Child views of one row, attached to it with setTag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView leftText;
		TextView rightText;
		ImageView leftImg;
		ImageView rightImg;
		TextView rightNotice;
		TextView centerText;
		LinearLayout layout;
	}

	/**
	 * Posts a recommendation of the current skin: a text built from two string resources around
	 * the theme's key name, plus the theme's preview image. The result is "ok" on success and null
	 * on failure.
	 */
	public class BlogSendClass extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A toast appears only on success; a failed upload shows nothing.
			if (result != null) {
				Toast.makeText(WeiboMoreActivity.this, R.string.send_ok, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			StringBuilder sb = new StringBuilder(getResources().getString(R.string.skin_reminded_start));
			// Needs DataCache.getInstance().themeEntity to be non-null; onResume starts this flow
			// only after checking that.
			sb.append(DataCache.getInstance().themeEntity.getKeyName());
			sb.append(getResources().getString(R.string.skin_reminded_end));
			HashMap<String, String> status = new HashMap<String, String>();
			status.put("status", sb.toString());
			Drawable drawable = theme.getDrawableFromIdentifier(R.drawable.preview);
			// The preview drawable must be a BitmapDrawable, otherwise this cast throws
			// ClassCastException.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bitmap = bd.getBitmap();

			// Upload and publish run in the background thread, and their boolean result becomes
			// the task result.
			if (!StatusesModule.getInstance(WeiboMoreActivity.this).uploadPicAndPublicStatus(status, bitmap))
				return null;
			return "ok";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

	}

	/**
	 * Reads two flags from "app_version_info"; either one equal to 1 sends the CLEAN_THEME
	 * broadcast, and vellefen_update alone also opens the update dialog.
	 */
	private void isNeededToUpdate() {
		SharedPreferences mSharedPreferences = getSharedPreferences("app_version_info",
				MODE_PRIVATE);
		int isUpdate = mSharedPreferences.getInt("vellefen_update", 0);
		int isSkinUpdate = mSharedPreferences.getInt("skin_update", 0);
		if (isUpdate == 1 || isSkinUpdate == 1) {
			Intent intent = new Intent("com.vellefen.action.CLEAN_THEME");
			sendBroadcast(intent);
		}
		// The vellefen_update flag is reset to 0 before the dialog is built, so the prompt appears at
		// most once per flag. The skin_update flag is not reset here, so the broadcast above
		// repeats on every onStart while it stays 1.
		if (isUpdate == 1) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("vellefen_update", 0);
			editor.commit();
			String dialogOk = getString(R.string.alert_dialog_ok);
			String dialogCancel = getString(R.string.alert_dialog_cancel);
			if(UtilsForActivity.sdkLevelLessThan14()){
				dialogOk=getString(R.string.alert_dialog_cancel);
				dialogCancel=getString(R.string.alert_dialog_ok);
			}
			// The message is the stored "content" text, or the update_app string when none is
			// stored.
			new AlertDialog.Builder(this)
					.setTitle(R.string.update)
					.setMessage(
							mSharedPreferences.getString("content",
									getString(R.string.update_app)))
					.setNegativeButton(dialogCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if(UtilsForActivity.sdkLevelLessThan14()){
									dialog.cancel();

									// The button labelled ok opens the configured home page in a
									// viewer and exits the app; the other button only closes the
									// dialog.
									Uri uri = Uri.parse(Configuration.VELLEFEN_HOME);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);

									Utils.exitAppNoPoP();
								}
									
								}
							})
					.setPositiveButton(
							dialogOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if(!UtilsForActivity.sdkLevelLessThan14()){
									dialog.cancel();

									Uri uri = Uri.parse(Configuration.VELLEFEN_HOME);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);

									Utils.exitAppNoPoP();
									}
								}
							}).create().show();
		}
	}
}
