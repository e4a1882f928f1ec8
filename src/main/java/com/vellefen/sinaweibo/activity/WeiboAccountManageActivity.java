/*
 * Lists the accounts stored in the local database and lets the user switch to one, delete one, or
 * add one through LoginActivity. initData loads the list into the shared accounts field with the
 * current DataCache user first, then binds AccountAdapter, which draws each row from that field
 * and from isEditFlag. The edit button flips isEditFlag and rebinds the adapter. In edit mode each
 * row's icon carries its position as its view id, and the deleteAccount dialog uses that id to
 * index accounts. Outside edit mode a row click makes that account current and opens
 * MainFragmentActivity; the back button and back key share one exit path.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.service.VellefenRemoteService;
import com.vellefen.sinaweibo.service.WidgetService;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.widget.VellefenWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：微博账号管理界面
 */
public class WeiboAccountManageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 微博账号管理标题栏布局文件上的关于（返回）按钮、编辑 按钮
	 */
	private TextView goBackText, editText;

	/**
	 * 微博账号管理主界面列表
	 */
	private ListView listView;

	/**
	 * 微博账号管理主界面列表的适配器
	 */
	private AccountAdapter accountAdapter;

	/**
	 * 微博账号管理主界面中的 添加账号按钮
	 */
	private Button addAccount;

	/**
	 * 微博账号管理主界面是否处于编辑状态
	 */
	private boolean isEditFlag = false;

	private ImageView mTopCorner;// 顶部小圆角图标
	private ImageView mBottomCorner;// 底部小圆角图标
	private TextView mTitleTitle;// 设置微博账号界面标题

	/**
	 * 微博账号管理的背景
	 */
	private View bgView;

	/**
	 * 微博账号管理界面的标题栏
	 */
	private View titleLayout;

	/**
	 * 微博账号数据列表
	 */
	private List<User> accounts;
	{
		// An instance initializer runs inside every constructor, so the layout id is already set
		// when the activity's lifecycle begins.
		setLayoutResID(R.layout.weibo_account_manage);
	}

	@Override
	public void initView() {
		goBackText = (TextView) findViewById(R.id.back);
		editText = (TextView) findViewById(R.id.edit);
		accountAdapter = new AccountAdapter(this);
		listView = (ListView) findViewById(R.id.my_account_list);
		addAccount = (Button) findViewById(R.id.add_account);
		mTopCorner = (ImageView) findViewById(R.id.account_top_corner);
		mBottomCorner = (ImageView) findViewById(R.id.account_bottom_corner);
		mTitleTitle = (TextView) findViewById(R.id.title_title);
		bgView = findViewById(R.id.weibo_account_bg);
		titleLayout = findViewById(R.id.title_layout);
	}

	@Override
	public void initListener() {
		goBackText.setOnClickListener(this);
		editText.setOnClickListener(this);
		addAccount.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickEvent);
	}

	
	
	@Override
	public void initThemeResBacground() {
		// Uses the views found in initView, so initView must have run first; each themed view gets
		// a fixed resource and zero padding.
		bgView.setBackgroundColor(getResources().getColor(R.color.white));
		bgView.setPadding(0, 0, 0, 0);
		
		titleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.mask_titlebar));
		titleLayout.setPadding(0, 0, 0, 0);
		
		goBackText.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_button_back_selector));
		editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_button_selector));
		goBackText.setTextColor(getResources().getColor(R.color.Mask_Button_color));
		editText.setTextColor(getResources().getColor(R.color.Mask_Button_color));
		goBackText.setPadding(0, 0, 0, 0);
		editText.setPadding(0, 0, 0, 0);
		
		mTopCorner.setBackgroundResource(R.drawable.mask_corner_top);
		mBottomCorner.setBackgroundResource(R.drawable.mask_corner_bottom);
		mTopCorner.setPadding(0, 0, 0, 0);
		mBottomCorner.setPadding(0, 0, 0, 0);
		
		mTitleTitle.setTextColor(getResources().getColor(R.color.Mask_Button_color));
		
		addAccount.setBackgroundResource(R.drawable.accout_list_1_hover);
		addAccount.setTextColor(Color.BLACK);
	}

	@Override
	public void initData() {
		accounts = SQLiteProviderCommon.providerFactory(this).getUserList();
		List<User> listAccount = new ArrayList<User>();
		// A null or empty result returns before setAdapter, leaving the ListView with no adapter
		// and no rows.
		if (accounts == null || accounts.size() <= 0) {
			return;
		}
		/**
		 * 把当前用户放在第一个
		 */
		for (User ac : accounts) {
			// The current DataCache user must be non-null here. Example: stored [A, B(current), C]
			// gives [A], then B inserted at index 0 for [B, A], then C appended for [B, A, C].
			if (ac.getId() == DataCache.getInstance().user.getId()) {
				listAccount.add(0, ac);
			} else {
				listAccount.add(ac);
			}
		}
		// The list is rewritten in place rather than replaced, and the adapter reads this field,
		// so rows follow the new order.
		accounts.clear();
		accounts.addAll(listAccount);
		listView.setAdapter(accountAdapter);
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// A stored flag decides whether back returns to the main screen through
			// exitCurrentAccount or just closes this screen; onKeyDown applies the same rule.
			if (Utils.getIsExitCurrentAccount(getApplicationContext())) {
				exitCurrentAccount();
			} else {
				finish();
			}
			break;
		case R.id.edit:
			editOrfinish();
			break;
		case R.id.add_account:
			addAccount();
			break;
		}
	}

	private void editOrfinish() {
		// 编辑或完成按钮状态切换
		if (isEditFlag) {
			isEditFlag = false;
			editText.setText(R.string.edit);
			addAccount.setVisibility(View.VISIBLE);
		} else {
			isEditFlag = true;
			editText.setText(R.string.done);
			addAccount.setVisibility(View.GONE);
		}
		// Setting the adapter again makes the ListView rebuild every row, so getView redraws each
		// one with the new isEditFlag.
		listView.setAdapter(accountAdapter);
	}

	/**
	 * 添加账号按钮的点击事件处理
	 */
	private void addAccount() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 1.初始化删除账号的选择取消对话框 2.根据系统版本，调整确定取消按钮的显示位置
	 * 3.创建一个对话框，在对话框里有删除账号和取消删除两个选项，
	 * 选中删除账号的时候，先删除所选账号的数据库信息，如果当前选中账号是默认账号，则退出并进入添加账号界面
	 * 如果所选中账号不是默认账号，则从列表中移除该账号，更新ListView显示即可。
	 */
	View.OnClickListener deleteAccount = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// 默认提示框返回按钮显示的语句
			String dialogOk = getString(R.string.alert_dialog_ok);
			String dialogCancel = getString(R.string.alert_dialog_cancel);
			// 根据版本与否，设置删除界面的确认取消语句
			if (UtilsForActivity.sdkLevelLessThan14()) {
				// Below SDK 14 the two labels are swapped, and each button handler below acts only
				// on its own SDK branch. The deletion therefore always runs from the button
				// showing the OK text, and the other button just closes the dialog.
				dialogOk = getString(R.string.alert_dialog_cancel);
				dialogCancel = getString(R.string.alert_dialog_ok);
			}

			// 实例化一个对话框，并填充显示字符串和事件处理
			new AlertDialog.Builder(WeiboAccountManageActivity.this)
					.setMessage(R.string.are_you_sure_to_delete_account)
					.setNegativeButton(dialogCancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (UtilsForActivity.sdkLevelLessThan14()) {
								// v's id was set to the row position in getView, so it indexes
								// accounts directly; the database row is removed before the
								// in-memory list.
								String userId = String.valueOf(accounts.get(v.getId()).getId());
								SQLiteProviderCommon.providerFactory(WeiboAccountManageActivity.this).removeUserById(userId);

								// Deleting the current account finishes this screen, calls
								// Utils.exitAppNoPoP and opens LoginActivity so another account
								// can be added. Any other account is removed by index and the
								// adapter refreshed.
								if (accounts.get(v.getId()).getId() == DataCache.getInstance().user.getId()) {
									finish();
									Utils.exitAppNoPoP();
									addAccount();
								} else {
									accounts.remove(v.getId());
									accountAdapter.notifyDataSetChanged();
								}
							}
						}
					}).setPositiveButton(dialogOk, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (!UtilsForActivity.sdkLevelLessThan14()) {
								// Same steps as the handler above, reached on SDK 14 and later.
								String userId = String.valueOf(accounts.get(v.getId()).getId());
								SQLiteProviderCommon.providerFactory(WeiboAccountManageActivity.this).removeUserById(userId);

								if (accounts.get(v.getId()).getId() == DataCache.getInstance().user.getId()) {
									finish();
									Utils.exitAppNoPoP();
									addAccount();
								} else {
									accounts.remove(v.getId());
									accountAdapter.notifyDataSetChanged();
								}
							}
						}
					}).create().show();

		}
	};
	/**
	 * 微博账号管理界面列表的项目点击事件监听器 如果当前设置管理界面不处于删除账号的状态，则默认点击选项框能够切换用户，并进入首页
	 */
	private AdapterView.OnItemClickListener itemClickEvent = new AdapterView.OnItemClickListener() {
		/**
		 * 1、停止后台服务和桌面控件服务 2、若处于删除账号状态，不进行切换账号的操作
		 * 3、否则把该账号设置为当前账号，并返回首页
		 */
		@Override
		public void onItemClick(final AdapterView<?> parent, View convertView, int position, long id) {
			/**
			 * 后台服务
			 */
			Intent intent = new Intent(WeiboAccountManageActivity.this, VellefenRemoteService.class);
			// The services are stopped before the isEditFlag check, so this runs on every row
			// click, in edit mode as well.
			stopService(intent);

			/**
			 * 桌面控件
			 */
			if (VellefenWidget.isRunning) {

				Intent intent1 = new Intent(WeiboAccountManageActivity.this, WidgetService.class);
				stopService(intent1);
			}
			User user = accounts.get(position);
			if (!isEditFlag) {// 不处于编辑的时候进入微博列表界面，否则可以删除账号
				if (user != null) {
					// Switching order: exitAppNoPoP runs first, then the chosen user becomes the
					// DataCache user, its id is saved and the update flag set, and only then is
					// MainFragmentActivity started and this screen finished.
					Utils.exitAppNoPoP();
					DataCache.getInstance().user = user;
					Utils.setUserId(WeiboAccountManageActivity.this, DataCache.getInstance().user.getId());
					Utils.setUpdateAccount(WeiboAccountManageActivity.this, true);

					Intent mainIntent = new Intent();
					mainIntent.setClass(WeiboAccountManageActivity.this, MainFragmentActivity.class);
					startActivity(mainIntent);
					finish();
				}
			}
		}
	};

	/**
	 * 微博账户管理界面列表的适配器. 对应的数据源是微博账号集合 this.accounts
	 * 每一个项目显示微博账户头像，用户名，和删除或选择框
	 */
	class AccountAdapter extends BaseAdapter {

		/**
		 * LayoutInflater 对象，用于完成布局xml文件的解析
		 */
		private LayoutInflater mInflater;

		/**
		 * 图片加载类
		 */
		private ImageLoader imageLoader;

		public AccountAdapter(Context mContext) {
			// 直接调用LayoutInflater类中的from方法获取LayoutInflater对象
			mInflater = LayoutInflater.from(mContext);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			// A null accounts field counts as zero rows.
			return (accounts != null) ? accounts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the User; the click handlers here read accounts by
			// position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;// ViewHolder 对象，用于缓存布局项目中的所有子视图

			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// tag, otherwise the cached holder is reused, so each bind overwrites what the
			// previous row left on those views.
			if (convertView == null) {
				holder = new ViewHolder();
				// 获得布局填充对象
				convertView = mInflater.inflate(R.layout.weibo_account_manage_list_item, null);
				// 获取整体布局
				holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.content_bg);
				// 获取用户头像
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				// 获取用户名称

				holder.screenName = (TextView) convertView.findViewById(R.id.screen_name);

				// 获取默认选择标志或删除标志
				holder.isDefaultAccoutOrDelete = (ImageView) convertView.findViewById(R.id.is_default_or_del);
				holder.deleteText = (TextView) convertView.findViewById(R.id.delete_text);
				holder.screenName.setTextColor(getResources().getColor(R.color.black));
				convertView.setTag(holder);// 设置holder对象为项目布局的标记
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			User account = accounts.get(position);
			holder.screenName.setText(account.getScreen_name());

			imageLoader.displayImage(account.getProfile_image_url(), holder.avatar);// 加载头像

			// 根据列表中子项的个数设置
			if (accounts.size() == 1) {
				holder.backgroundLayout.setBackgroundResource(R.drawable.accout_list_1_hover);// 只有一行的背景图标
			} else {
				if (position == 0) {
					holder.backgroundLayout.setBackgroundResource(R.drawable.account_list_top_hover);// 显示添加账号列表中顶部表项的背景图标
				}
				if (position == accounts.size() - 1) {
					holder.backgroundLayout.setBackgroundResource(R.drawable.account_list_botton_hover);// 显示添加账号列表中底部表项的背景图标
				} else if (position > 0 && position < accounts.size() - 1) {
					holder.backgroundLayout.setBackgroundResource(R.drawable.account_list_mid_hover);// 显示添加账号列表中中间表项的背景图标
				}
			}
			if (!isEditFlag) {
				holder.isDefaultAccoutOrDelete.setVisibility(View.VISIBLE);
				holder.deleteText.setVisibility(View.INVISIBLE);
				// Outside edit mode the icon marks only the current account; setImageResource(0)
				// clears it on the others.
				if (account.getId() == DataCache.getInstance().user.getId()) {
					holder.isDefaultAccoutOrDelete.setImageResource(R.drawable.selected);
				} else {
					holder.isDefaultAccoutOrDelete.setImageResource(0);
					holder.screenName.setTextColor(Color.BLACK);
				}
			} else {
				holder.isDefaultAccoutOrDelete.setOnClickListener(deleteAccount);
				holder.isDefaultAccoutOrDelete.setVisibility(View.VISIBLE);
				holder.deleteText.setVisibility(View.VISIBLE);
				// The icon's view id is overwritten with the row position so deleteAccount can
				// find the account; the holder keeps the reference, so later binds still reach the
				// view.
				holder.isDefaultAccoutOrDelete.setId(position);
				holder.isDefaultAccoutOrDelete.setImageResource(R.drawable.delete_confirm_hover);// 编辑状态下显示删除图像
			}
			return convertView;
		}

	}// end of AccountAdapter

	/**
	 * 简单的缓存布局对象的容器类
	 */
	class ViewHolder {
		/**
		 * 每行Item布局整体对象
		 */
		LinearLayout backgroundLayout;
		/**
		 * 存储每个项目显示的用户头像小图标对象
		 */
		ImageView avatar;
		/**
		 * 存储每个项目显示的用户名文本标签对象
		 */
		TextView screenName;
		/**
		 * 存储每个项目的 设置默认账号的标志图标 或者是 删除账号的标志图标 对象
		 */
		ImageView isDefaultAccoutOrDelete;

		TextView deleteText;
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 makes a held back key act only once; super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (Utils.getIsExitCurrentAccount(getApplicationContext())) {
				exitCurrentAccount();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitCurrentAccount() {
		// Clearing the flag first means the next back press here just finishes; the update flag is
		// set as in an account switch.
		Utils.setIsExitCurrentAccount(getApplicationContext(), false);
		Utils.setUpdateAccount(this, true);

		Intent mainIntent = new Intent();
		mainIntent.setClass(this, MainFragmentActivity.class);
		startActivity(mainIntent);
		finish();// 主界面启动之后才finish
	}

}
