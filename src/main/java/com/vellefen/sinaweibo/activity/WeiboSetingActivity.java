/*
 * Shows the settings screen as three grouped option lists (timeline index, general and network,
 * reminders), each drawn by one ListAdapter chosen by a mode constant, and saves every change
 * through Utils, DataProvider and DataCache. Rows with a value open single- or multi-choice
 * dialogs through the activity's managed dialog ids. Rows with a checkbox are saved straight from
 * the adapter's click handler, keyed by checkbox id. Notification flags live in the static
 * remindAll array, which getUserMsgsFlags loads, the multi-choice dialog edits and getConfirm
 * persists. A CleanCache background task measures or clears the image cache and writes the size
 * into the clean button's label.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.dataprovider.DataProvider;
import com.vellefen.sinaweibo.manager.DataClearUtils;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.theme.SettingNotifier;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomLinearLayout;

import java.io.File;

/**
 * 设置界面：1、索引设置 2、通用设置 3、推送提醒
 */

public class WeiboSetingActivity extends BaseActivity implements OnClickListener {
	/**两个控件*/
	private RelativeLayout settingsLayout,settingsTitle;
	/**
	 * Top and bottom rounded-corner masks, restyled from the current theme in setViewBackground.
	 */
	private ImageView mTopCorner,mBottomCorner;
	/**
	 * Each container receives its own ListAdapter in initData. The listeners below switch on row
	 * ids 0 and 1, and the dialogs fetch rows with findViewById(0) and findViewById(1), so they
	 * rely on these containers giving each row its position as its id.
	 */
	private CustomLinearLayout setIndex, setChecknet, setRemind;
	/**3个TEXT控件*/
	private TextView cleanTextView,titleText,goBackTextView;
	/***  索引选项 */
	private static final int MODE_INDEX = 0;
	/***  网络选项 */
	private static final int MODE_CHECKNET = 1;
	/***  推送提醒 */
	private static final int MODE_REMIND = 2;
	/**推送提醒选项数组*/
	private String[] data;
	/**推送提醒全部选项*/
	private static boolean[] remindAll=new boolean[4];
	/**
	 * Copy of remindAll taken whenever the reminder dialog opens, so cancelDialog can put back the
	 * state from before the user's edits.
	 */
	private boolean[] temporaryRemindAll=new boolean[4];

	private final int INCREMENT = 10000;
	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog; they must
	 * stay distinct from one another.
	 */
	private final int FONT_SETTING = 100;
	private final int TIMELINE_NUM = 101;
	private final int IMAGE_QUALITY = 102;
	private final int NOTIFICATION_SETTING = 103;

	/**
	 * Gives BaseActivity the layout resource at construction time, before any of the view lookups
	 * in initView.
	 */
	public WeiboSetingActivity() {
		setLayoutResID(R.layout.weibo_setting);
	}

	@Override
	public void initView() {
                
		// All view fields are looked up here; initListener, setViewBackground and initData
		// dereference them, so this must run first.
		settingsLayout = (RelativeLayout) findViewById(R.id.settings_layout);
		settingsTitle = (RelativeLayout) findViewById(R.id.settings_title_layout);
		mTopCorner=(ImageView)findViewById(R.id.setting_top_corner);
		mBottomCorner=(ImageView)findViewById(R.id.setting_bottom_corner);

		titleText=(TextView)findViewById(R.id.settings_title);
		goBackTextView = (TextView) findViewById(R.id.goBack);

		setIndex = (CustomLinearLayout) findViewById(R.id.set_index);
		setChecknet = (CustomLinearLayout) findViewById(R.id.set_checknet);
		setRemind = (CustomLinearLayout) findViewById(R.id.set_remind);

		// Labels for the reminder multi-choice dialog, paired by index with remindAll.
		data = getResources().getStringArray(R.array.notify_settings);
		cleanTextView=(TextView)findViewById(R.id.clean_cache);
	}

	@Override
	public void initListener() {
		goBackTextView.setOnClickListener(this);
		cleanTextView.setOnClickListener(this);
		// The three containers take their row click listeners through their own
		// setOnclickLinstener method, not the standard View listener.
		setIndex.setOnclickLinstener(setIndexListener);
		setChecknet.setOnclickLinstener(setChecknetListener);
		setRemind.setOnclickLinstener(setRemindListener);
	}

	@Override
	public void initThemeResBacground() {
		setViewBackground();
		// Called only for its side effect of loading the stored notification flags into remindAll;
		// the returned array is discarded.
		getUserMsgsFlags(this);
	}

	/**
	 * 设置View值样式
	 */
	private void setViewBackground(){
		// Every drawable comes from the theme object, so the screen follows the active theme
		// rather than fixed resources.
		mTopCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		cleanTextView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_title_selector));
		mBottomCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		
		// Setting a background drawable can also apply that drawable's padding to the view, so
		// padding is reset to zero after each background is assigned.
		mTopCorner.setPadding(0,0,0, 0);
		mBottomCorner.setPadding(0,0,0, 0);
		cleanTextView.setPadding(0,0,0, 0);

		settingsLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
		settingsLayout.setPadding(0, 0, 0, 0) ;

		settingsTitle.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		settingsTitle.setPadding(0, 0, 0, 0) ;

		goBackTextView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		
		// The back button's text is given left and right padding of 20 and 14 dp, converted to
		// pixels through Utils.dip2px.
		goBackTextView.setPadding(Utils.dip2px(this, 20), 0,
				Utils.dip2px(this, 14), 0);

		titleText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));	
		// A colour state list rather than a single colour, so the back button's text can change
		// colour between its pressed and normal states.
		ColorStateList csl=theme.getStateList(R.color.Mask_Button_color);
		goBackTextView.setTextColor(csl);

	}

	
	
	@Override
	public void initData() {
		// The mode argument picks which branch of getView styles each row; position then picks the
		// specific option.
		setIndex.setAdapter(new ListAdapter(this, getResources().getStringArray(R.array.setting_index), MODE_INDEX));
		setChecknet.setAdapter(new ListAdapter(this, getResources().getStringArray(R.array.setting_checknet), MODE_CHECKNET));
		setRemind.setAdapter(new ListAdapter(this, getResources().getStringArray(R.array.setting_remind), MODE_REMIND));

		// A title id of 0 means no progress dialog, and passing the cache path as the parameter
		// makes the task measure the cache without deleting anything.
		CleanCache cleanCache=new CleanCache(this, 0);
		cleanCache.execute(new String[]{Constant.IMAGECACHE_PATH});
	}

	@Override
	public void refresh(Object... params) {
		
	}

	/**
	 * Setting 单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;
		case R.id.clean_cache:
			// The "clean_cache" marker makes doInBackground clear the app cache first and then
			// measure what is left; the progress dialog shows while that runs.
			CleanCache cleanCache=new CleanCache(this, R.string.cache_cleaning);
			cleanCache.execute(new String[]{"clean_cache"});
			break;
		}
	}

	/**
	 * 推送提醒classify Dialog
	 * @return Dialog
	 */
	public Dialog remindCatgory() {
		//保存临时选择结果 如果用户选择“确定”就不变，否则，值恢复为原来的状态
		for(int i=0 ;i<remindAll.length; i++){
			// Snapshot for cancelDialog; onPrepareDialog takes it again each time the cached
			// dialog is shown.
			temporaryRemindAll[i]=remindAll[i];
		}
		String ok =getString(R.string.alert_dialog_ok);
		String cancel=getString(R.string.alert_dialog_cancel);
		//根据手机版本对  确定、取消按钮 进行反转设置
		if(UtilsForActivity.sdkLevelLessThan14()){ 
			ok = getString(R.string.alert_dialog_cancel);
			cancel = getString(R.string.alert_dialog_ok);
		}
		return new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.notify_setting))
				.setMultiChoiceItems(data, remindAll,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Edits go straight into the shared array while the dialog is
								// open; nothing is persisted until getConfirm runs.
								remindAll[which]=isChecked;
							}
						})
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								if(UtilsForActivity.sdkLevelLessThan14()){ 
									getConfirm();
								}else{
									cancelDialog();
								}
							}
						})
				.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								if(UtilsForActivity.sdkLevelLessThan14()){ 
									cancelDialog();
								}else{
									getConfirm();
								}
							}
						}).create();
	}

	/**
	 * 用户点击"确定"
	 * getConfirm
	 */
	public void getConfirm(){
		// Loops over remindAll's four entries, so DataCache.userMsgsFlags and
		// Constant.NOTIFICATION_SETTING must each have at least four. Each flag is mirrored in
		// memory and also stored under its matching preference key.
		boolean[] itemsCatgory=remindAll;
		int i=0;
		for (boolean b : itemsCatgory) {
			DataCache.getInstance().userMsgsFlags[i]=b;
			DataProvider.setEditor(getApplicationContext(),Constant.NOTIFICATION_SETTING[i], b);
			i++;
		}
	}
	/**
	 * 用户当点击"取消"
	 * cancelDialog
	 */
	public void cancelDialog(){
		// Restores the values from before the dialog opened, undoing checkbox changes made while
		// it was shown.
		for(int i = 0 ; i < temporaryRemindAll.length ; i++){
			remindAll[i]=temporaryRemindAll[i];
		}
	}

	/** 通知推送消息提醒
	 * 
	 * @param context
	 * @return
	 */
	public static boolean[] getUserMsgsFlags(Context context) {
		// The loop is bounded by NOTIFICATION_SETTING.length and also writes remindAll[i], so it
		// relies on that array having no more entries than remindAll. A flag with no stored value
		// defaults to true.
		boolean[] flags = new boolean[5];
		for (int i = 0; i < Constant.NOTIFICATION_SETTING.length; i++) {
			// 取出所有预存储的标志
			flags[i] = DataProvider.getSharedPreferences(context,
					Constant.NOTIFICATION_SETTING[i], true);
			remindAll[i]=flags[i];
		}

		return flags;

	}

	/**
	 * 系统设置项单击事件监听
	 */
	View.OnClickListener setIndexListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only row 0 opens a dialog; the other index rows are checkbox rows handled by
			// ListAdapter.onClick.
			switch (v.getId()) {
			case 0: // 索引
				showDialog(TIMELINE_NUM);
				break;
			}
		}
	};
	View.OnClickListener setChecknetListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row 0 opens the font dialog and row 1 the image-quality dialog; rows 2 to 5 are
			// checkboxes.
			switch (v.getId()) {
			case 0: // 字体设置
				showDialog(FONT_SETTING);
				break;

			case 1: // 图片质量
				showDialog(IMAGE_QUALITY);
				break;
			}
		}
	};
	View.OnClickListener setRemindListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case 0 :
				showDialog(NOTIFICATION_SETTING);
			break;
			}
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this once per id and caches the result; an id with no case here
		// yields null.
		Dialog dialog = null;
		switch (id) {
		case FONT_SETTING:
			dialog = showFontSizeDialog();
			break;
		case TIMELINE_NUM:
			dialog = showTimelineNum();
			break;
		case IMAGE_QUALITY:
			dialog = showImageQuality();
			break;
		case NOTIFICATION_SETTING:
			dialog = remindCatgory();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Because the reminder dialog is cached, each showing reapplies remindAll to its list and
		// takes a fresh snapshot, so an earlier cancel or confirm is reflected.
		if (id == NOTIFICATION_SETTING) {
			ListView list = ((AlertDialog) dialog).getListView();
			for (int i = 0; i < remindAll.length; i++) {
				temporaryRemindAll[i] = remindAll[i];
				list.setItemChecked(i, remindAll[i]);
			}
		}
	}

    /**
     * Shared between showFontSizeDialog and its click callback; it holds the level the user last
     * picked.
     */
    int fontSize;
	/**
	 * 字体大小Dialog
	 */
	private Dialog showFontSizeDialog() {
		// The stored level doubles as the index of the preselected radio item.
		fontSize = Utils.getFontSize(this);
		return new AlertDialog.Builder(this)
				.setTitle(R.string.settingFont)
				.setSingleChoiceItems(R.array.fontSize, fontSize, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// Maps each item index to the same level, e.g. picking the third item sets
						// fontSize to 2; any other index leaves the previous value.
						switch (whichButton) {
						case 0:
							fontSize = 0; // 小字体
							break;
						case 1:
							fontSize = 1; // 中等字体
							break;
						case 2:
							fontSize = 2; // 较大字体
							break;
						case 3:
							fontSize = 3; // 超大字体
							break;
						}
						// Row 0 of the general group is the font row; its holder's right text is
						// updated in place without rebuilding the list.
						View v = setChecknet.findViewById(0);
						ViewHolder holder = (ViewHolder) v.getTag();
						Utils.setFontSize(WeiboSetingActivity.this, fontSize);
						// The label is rebuilt from the level read back after saving, and any
						// level above 2 shows the largest-font text.
						int level = Utils.getFontSize(WeiboSetingActivity.this);

						if (level == 0) {
							holder.rightText.setText(R.string.fontSmall);
						} else if (level == 1) {
							holder.rightText.setText(R.string.fontNormal);
						} else if (level == 2) {
							holder.rightText.setText(R.string.fontMBig);
						} else {
							holder.rightText.setText(R.string.fontBBig);
						}
						// Marks a change and notifies registered setting listeners with the THEME
						// update type.
						SettingNotifier.getInstance().setChanged();
						SettingNotifier.getInstance().notifyObservers(SettingChangeListener.UpdateType.THEME);
						// dismissDialog keeps the dialog cached, so the next showing reuses this
						// instance.
						dismissDialog(FONT_SETTING);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { // 取消按钮

					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
	}

	/**
	 * 图片质量
	 */
	private Dialog showImageQuality() {
		// The stored quality level is used directly as the preselected item index.
		int level = Utils.getImageQuality(this);
		return new AlertDialog.Builder(this).setTitle(R.string.settingTextImage).setSingleChoiceItems(R.array.image_quality, level,
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Indices 0 to 2 are saved as the same level; any other index saves
						// nothing.
						switch (which) {	
						case 0:
							Utils.setImageQuality(WeiboSetingActivity.this, 0);
							break;	
						case 1:
							Utils.setImageQuality(WeiboSetingActivity.this, 1);
							break;
						case 2:
							Utils.setImageQuality(WeiboSetingActivity.this, 2);
							break;
						}
						// Row 1 of the general group is the image-quality row; its text comes from
						// setImageText, which rereads the saved level.
						View v = setChecknet.findViewById(1);
						ViewHolder holder = (ViewHolder) v.getTag();
						String typeName = setImageText();
						holder.rightText.setText(typeName);
						dismissDialog(IMAGE_QUALITY);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { // 取消按钮
					
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
	}

	/** 微博索引设置 */
	private Dialog showTimelineNum() {
		// Maps 25 to item 0 and 50 to item 1; any other stored count leaves item 0 preselected.
		int num = Utils.getTimelineNum(this);
		int current = 0;
		if (num == 25) {
			current = 0;
		} else if (num == 50) {
			current = 1;
		}
		return new AlertDialog.Builder(this).setTitle(R.string.timeline_num).setSingleChoiceItems(R.array.timlineNum, current,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case 0:
							Utils.setTimelineNum(WeiboSetingActivity.this, 25);
							break;
						case 1:
							Utils.setTimelineNum(WeiboSetingActivity.this, 50);
							break;
						}
						// Row 0 of the index group shows the count reread from storage after
						// saving, e.g. "50".
						View v = setIndex.findViewById(0);
						ViewHolder holder = (ViewHolder) v.getTag();
						holder.rightText.setText(String.valueOf(Utils
								.getTimelineNum(WeiboSetingActivity.this)));
						dismissDialog(TIMELINE_NUM);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { // 取消按钮
					
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
	}

	/**
	 * 根据当前图片质量等级返回显示文字
	 * @return
	 */
	private String setImageText() {
		// Stays empty when the stored level is outside 0 to 2.
		String value = "";
		int level = Utils.getImageQuality(this);
		switch (level) {
		case 0:
			value = getString(R.string.high_quality);
			break;	
		case 1:
			value = getString(R.string.middle_quality);
			break;	
		case 2:
			value = getString(R.string.low_quality);
			break;	
		}
		return value;
	}

	/**
	 * 列表适配 ListAdapter
	 */
	class ListAdapter extends BaseAdapter implements OnClickListener {

		private LayoutInflater mInflater;
		private String[] mItemList;
		/**
		 * One of MODE_INDEX, MODE_CHECKNET or MODE_REMIND; it selects the per-position branch in
		 * getView.
		 */
		private int mode;

		/**
		 * 
		 * @param context context
		 * @param itemList 项目列表
		 * @param mode 模式
		 */
		public ListAdapter(Context context, String[] itemList, int mode) {
			mInflater = LayoutInflater.from(context);
			mItemList = itemList;
			this.mode = mode;
		}

		@Override
		public int getCount() {

			// One row per label in the resource array the adapter was built with.
			return mItemList.length;
		}

		@Override
		public Object getItem(int position) {
			return mItemList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so inflation and lookups
			// happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_setting_checkbox, null);
				holder.rightLayout1 = (LinearLayout) convertView.findViewById(R.id.right1);
				holder.rightLayout2 = (LinearLayout) convertView.findViewById(R.id.right2);

				holder.leftText = (TextView) convertView.findViewById(R.id.text);
				holder.leftText.setGravity(Gravity.CENTER);
				holder.rightCheck = (CheckBox) convertView.findViewById(R.id.choice);
				// The adapter itself handles checkbox clicks and tells rows apart by the checkbox
				// id set in getView.
				holder.rightCheck.setOnClickListener(this);

				holder.rightImg = (ImageView) convertView.findViewById(R.id.icon);
				holder.rightImg.setVisibility(View.VISIBLE);
				holder.rightImg.setBackgroundResource(R.drawable.more_item_next);

				holder.rightText = (TextView) convertView.findViewById(R.id.right_text);
				holder.rightText.setVisibility(View.VISIBLE);

				// Both right-hand areas start hidden; the switch below shows exactly one: checkbox
				// area or text-and-arrow area.
				holder.rightLayout1.setVisibility(View.GONE);
				holder.rightLayout2.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.leftText.setText(mItemList[position]);
			
			// Colours are reapplied on every call, recycled rows included, so rows follow the
			// current theme.
			holder.leftText.setTextColor(theme.getColorFromIdentifier(R.color.More_Item_Text_color)) ;
			holder.rightText.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Text_color)) ;
			
			switch (mode) {
			case MODE_INDEX:
				switch (position) {
				case 0:
					holder.rightLayout1.setVisibility(View.GONE);
					holder.rightLayout2.setVisibility(View.VISIBLE);
					holder.rightText.setText(String.valueOf(Utils.getTimelineNum(WeiboSetingActivity.this)));
					break;
				case 1: // 时间线图片
					holder.rightLayout1.setVisibility(View.VISIBLE);
					holder.rightLayout2.setVisibility(View.GONE);
					// These checkbox ids are the keys onClick switches on; each must be unique
					// across all three groups and match its case there.
					holder.rightCheck.setId(11);
					holder.rightCheck.setChecked(Utils.getTimelineImageShow(WeiboSetingActivity.this));
					break;
				case 2: // 详情图片
					holder.rightLayout1.setVisibility(View.VISIBLE);
					holder.rightLayout2.setVisibility(View.GONE);
					holder.rightCheck.setId(12);
					holder.rightCheck.setChecked(Utils.getDetailImageShow(WeiboSetingActivity.this));
					break;
				case 3: // 显示用户名
					holder.rightLayout1.setVisibility(View.VISIBLE);
					holder.rightLayout2.setVisibility(View.GONE);
					holder.rightCheck.setId(22);
					holder.rightCheck.setChecked(Utils.getTimelineUserNameShow(WeiboSetingActivity.this));
					break;
				case 4:// 内置浏览器
					holder.rightLayout1.setVisibility(View.VISIBLE) ;
					holder.rightLayout2.setVisibility(View.GONE) ;
					holder.rightCheck.setId(202);
					holder.rightCheck.setChecked(Utils.getBrowserShow(WeiboSetingActivity.this));
					break ;
				}
				break;

			case MODE_CHECKNET:
				switch (position) {
				case 0: // 字体设置
					holder.rightLayout1.setVisibility(View.GONE);
					holder.rightLayout2.setVisibility(View.VISIBLE);
					// Same level-to-label mapping as the font dialog callback, so the row and the
					// dialog agree.
					int level = Utils.getFontSize(WeiboSetingActivity.this);
					if (level == 0) {
						holder.rightText.setText(R.string.fontSmall);
					} else if (level == 1) {
						holder.rightText.setText(R.string.fontNormal);
					} else if (level == 2) {
						holder.rightText.setText(R.string.fontMBig);
					} else {
						holder.rightText.setText(R.string.fontBBig);
					}
					break;
				case 1: // 图片质量
					holder.rightLayout1.setVisibility(View.GONE);
					holder.rightLayout2.setVisibility(View.VISIBLE);
					String typeName = setImageText();
					holder.rightText.setText(typeName);
					break;
				case 2: // 非WIFI网络下 禁用表情和头像
					holder.rightLayout1.setVisibility(View.VISIBLE);
					holder.rightLayout2.setVisibility(View.GONE);
					holder.rightCheck.setId(13);
					holder.rightCheck.setChecked(Utils.getMobileNetCheck(WeiboSetingActivity.this));
					break;
				case 3: // 设置快速滑动隐藏图片
					holder.rightLayout1.setVisibility(View.VISIBLE);
					holder.rightLayout2.setVisibility(View.GONE);
					holder.rightCheck.setId(14);
					holder.rightCheck.setChecked(Utils.getFastScroll(WeiboSetingActivity.this));
					break;
				case 4:// 手势功能
					holder.rightLayout1.setVisibility(View.VISIBLE) ;
					holder.rightLayout2.setVisibility(View.GONE) ;
					holder.rightCheck.setId(87);
					holder.rightCheck.setChecked(Utils.getGestureFunction(WeiboSetingActivity.this));
					break ;
				case 5://点击返回键退出应用程序
					holder.rightLayout1.setVisibility(View.VISIBLE) ;
					holder.rightLayout2.setVisibility(View.GONE) ;
					holder.rightCheck.setId(19);
					holder.rightCheck.setChecked(Utils.isBackKeyToExit(WeiboSetingActivity.this));
					break;
				}
				break;

			case MODE_REMIND:
				switch (position) {
				// Row 0 of the reminder group shows the text-and-arrow area but sets no text; it
				// opens the multi-choice dialog.
				case 0:
					holder.rightLayout1.setVisibility(View.GONE);
					holder.rightLayout2.setVisibility(View.VISIBLE);
					break;
				case 1: // 声音
					holder.rightLayout1.setVisibility(View.VISIBLE);
					holder.rightLayout2.setVisibility(View.GONE);
					holder.rightCheck.setId(15);
					holder.rightCheck.setChecked(Utils.getSound(WeiboSetingActivity.this));
					break;
				case 2: // 启动软件时自动提醒
					holder.rightLayout1.setVisibility(View.VISIBLE);
					holder.rightLayout2.setVisibility(View.GONE);
					holder.rightCheck.setId(16);
					holder.rightCheck.setChecked(Utils.getAutoRemind(WeiboSetingActivity.this));
					break;

				case 3: // 应用内声音
					holder.rightLayout1.setVisibility(View.VISIBLE);
					holder.rightLayout2.setVisibility(View.GONE);
					holder.rightCheck.setId(17);
					holder.rightCheck.setChecked(Utils.getNotifiactionSound(WeiboSetingActivity.this));
					break;
				case 4: // 应用内震动
					holder.rightLayout1.setVisibility(View.VISIBLE);
					holder.rightLayout2.setVisibility(View.GONE);
					holder.rightCheck.setId(18);
					holder.rightCheck.setChecked(Utils.getNotifiactionVibration(WeiboSetingActivity.this));

					break;
				}
				break;
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Every view routed here is one of the row checkboxes, so the cast holds; the clicked
			// checkbox already shows its new checked state.
			if (v != null) {
				CheckBox cb = (CheckBox) v;
				switch (v.getId()) {
				case 11:
					Utils.setTimelineImageShow(WeiboSetingActivity.this,
							cb.isChecked());
					// After saving, the value is read back from storage into DataCache so the
					// in-memory copy matches what was persisted.
					DataCache.getInstance().timeline_picshow = Utils
							.getTimelineImageShow(WeiboSetingActivity.this);
					break;
				case 12:
					Utils.setDetailImageShow(WeiboSetingActivity.this,
							cb.isChecked());
					DataCache.getInstance().detail_picshow = Utils
							.getDetailImageShow(WeiboSetingActivity.this);
					break;

				case 13:
					Utils.setMobileNetCheck(WeiboSetingActivity.this,
							cb.isChecked());
					DataCache.getInstance().isNetCheckout = Utils
							.getMobileNetCheck(WeiboSetingActivity.this);
					break;
				// The remaining options are only persisted; no DataCache field is updated for
				// them.
				case 14:
					Utils.setFastScroll(WeiboSetingActivity.this,
							cb.isChecked());
					break;
				case 15:
					Utils.setSound(WeiboSetingActivity.this, cb.isChecked());
					break;
				case 16:
					Utils.setAutoRemind(WeiboSetingActivity.this, cb.isChecked());
					break;
				case 17:
					Utils.setNotifiactionSound(WeiboSetingActivity.this, cb.isChecked());
					break;
				case 18:
					Utils.setNotifiactionVibration(WeiboSetingActivity.this,cb.isChecked());
					break;
				case 19:
					Utils.setBackKeyToExit(WeiboSetingActivity.this,cb.isChecked());
					break;
				case 22:
					Utils.setUserNameShow(WeiboSetingActivity.this, cb.isChecked());
					break;
				case 87:
					Utils.setGestureFunction(WeiboSetingActivity.this, cb.isChecked());
					break ;
				case 202:
					Utils.setBrowserShow(WeiboSetingActivity.this, cb.isChecked());
					break ;
				}
			}
		}
	}

	/**
	 * Per-row view references kept in the row's tag; getView and the dialog callbacks read
	 * rightText and rightCheck from it.
	 */
	class ViewHolder {
		LinearLayout layout;
		LinearLayout rightLayout1;
		LinearLayout rightLayout2;
		TextView leftText;
		CheckBox rightCheck;
		TextView rightText;
		ImageView leftImg;
		ImageView rightImg;
	}
    /**
     * 清除缓存
     *  CleanCache
     */
	class CleanCache extends AsyncTask<String, String, String>{

		/**
		 * Set only when a nonzero title id is given, so the measuring-only run from initData shows
		 * no dialog.
		 */
		private ProgressDialog progressDialog;
		/**
		 * Whole megabytes reported by DataClearUtils; written in doInBackground and read in
		 * onPostExecute, which AsyncTask runs after the background work completes.
		 */
		private int cacheFileSize;
		
		public CleanCache(Context context, int progressBarTitleId){
			// A title id of 0 skips the progress dialog entirely.
			if (progressBarTitleId != 0) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(context, null,
							getResources().getString(progressBarTitleId));
				}
				progressDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			DataClearUtils dataClearUtils=new DataClearUtils();

			//清空缓存
			if (params[0].equals("clean_cache")) {
				dataClearUtils.clearAllAppCache(WeiboSetingActivity.this);
				cacheFileSize = dataClearUtils.getDirSizeInMegabytes(new File(Constant.IMAGECACHE_PATH));
			}
			//计算缓存大小
			if (params[0].equals(Constant.IMAGECACHE_PATH)) {
				cacheFileSize = dataClearUtils.getDirSizeInMegabytes(new File(params[0]));
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the progress dialog only if one was shown for this run.
			if (progressDialog != null)
				progressDialog.cancel();
			StringBuilder cacheSize =new StringBuilder(getResources().getString(R.string.deleteDataInText));
			// Appends the size to the base label, e.g. 12 gives the label text followed by "
			// (12M)".
			cacheSize.append("   (").append(cacheFileSize).append("M").append(")");
			cleanTextView.setText(cacheSize.toString());
		}
	}
}
