/*
 * Shows the list of skins stored in the local theme table and lets the user download, install,
 * switch to or uninstall each one. initData chooses between loading the list locally or from the
 * network. refresh then reloads mThemeList from the database and redraws the adapter. Each row's
 * button goes through btnDownloadClickListener, which branches on the skin's status. The entity
 * being acted on is kept in mThemeEntity, which is shared by the click handlers, onActivityResult
 * and useTheme, and cleared when they finish; downloads run as tasks tracked by list position in
 * downloadMap, while install and uninstall go through system activities whose results return in
 * onActivityResult.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.ThemeEntity;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.control.CommenManageControl;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.theme.SettingNotifier;
import com.vellefen.sinaweibo.theme.ThemeDownloadAsyncClass;
import com.vellefen.sinaweibo.theme.ThemeSelector;
import com.vellefen.sinaweibo.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeiboThemeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the system uninstall screen; onActivityResult uses it to tell an uninstall
	 * result apart from an install result (REQUEST_THEME).
	 */
	private final int UNINSTALL_PACKAGE = 10051;

	/**
	 * Holds a row's views so recycled rows skip the lookups. The same holder is also stored as the
	 * download button's tag, so the click listener and the download task can reach the row.
	 */
	public class ViewHolder {
		public ImageView ivThumb;
		public TextView tvThemeName;
		public TextView tvThemeName1;
		public TextView tvThemeSize;
		public TextView tvThemeSize1;
		public Button btnDownload;
		public ProgressBar pbDownloadProgress;
		public TextView tvDownloadProgressInfo;
	}

	private ListView lvTheme;
	private WeiboThemeListAdapter themeListAdapter;
	private static final int REQUEST_THEME = 10;

	private TextView btnBack;
	private TextView refresh;
	private TextView titleText;
	private boolean isRefresh;

	private ThemeSelector mThemeSelector;
	private List<ThemeEntity> mThemeList;
	private ProgressBar progressBar;
	/**
	 * Skin id of the row last drawn with status 3, recorded by getView and read by useTheme when
	 * switching skins.
	 */
	private int preSkinId;

	private ImageView mTopCorner;
	private ImageView mBottomCorner;
	private View titleLayout;
	private View themeLayout;
	/**
	 * Entity the user last tapped or long-pressed. It must stay set until onActivityResult or
	 * useTheme reads it, and those clear it again.
	 */
	private ThemeEntity mThemeEntity = null;
	
	/**
	 * downloadOrCanceldl allows at most four entries here, and the map itself is handed to each
	 * download task.
	 */
	private HashMap<Integer, ThemeDownloadAsyncClass> downloadMap = new HashMap<Integer, ThemeDownloadAsyncClass>();// running downloads by list position
	public static final int NOTING_DOWNLOADING = -2;
	/**
	 * Static download marker shared across instances; NOTING_DOWNLOADING (-2) is the value it
	 * holds when no download is marked.
	 */
	public static int idOfDownLoading = NOTING_DOWNLOADING;

	/**
	 * Handles a row button tap: the button id is the list position and its tag is the row's
	 * holder, both set in getView.
	 */
	private View.OnClickListener btnDownloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			int id = v.getId();
			mThemeEntity = mThemeList.get(id);
			// Position 0 takes the else branch, where it is only reported as in use or switched
			// to, never downloaded or installed. Other rows with no pending update act on skin
			// status: 0 downloads, 1 installs the downloaded package, 2 switches, 3 reports the
			// skin already in use.
			if (id > 0) {
				if (mThemeEntity != null) {
					if (mThemeEntity.getNeedUpdate() == 0) {
						switch (mThemeEntity.getSkinStatus()) {
						case 0:
							downloadOrCanceldl(id, holder);
							break;
						case 1:
							installSkinPackage(mThemeEntity.getName());
							break;
						case 2:
							showDialog();
							// The thread only posts useTheme back to the UI thread, so the
							// progress dialog is shown first and is dismissed by that posted work.
							new Thread(changeThemeThread).start();
							break;
						case 3:
							String content = getString(R.string.theme) + mThemeEntity.getKeyName() + getString(R.string.theme_used);
							mApp.showToast(content, Toast.LENGTH_SHORT, true);
							break;
						}
					} else {
						// A pending update always leads to download or cancel, whatever the
						// status.
						downloadOrCanceldl(v.getId(), holder);
					}
				}
			} else {
				if (mThemeEntity.getSkinStatus() == 3) {
					String content = getString(R.string.theme) + mThemeEntity.getKeyName() + getString(R.string.theme_used);
					mApp.showToast(content, Toast.LENGTH_SHORT, true);
				} else {
					showDialog();
					new Thread(changeThemeThread).start();
				}
			}
		}
	};

	public WeiboThemeActivity() {
		setLayoutResID(R.layout.weibo_theme_list);
	}

	@Override
	public void initView() {
		mThemeSelector = new ThemeSelector(this);
		themeLayout = findViewById(R.id.theme_layout);
		titleText = (TextView) findViewById(R.id.theme_title_text);
		btnBack = (TextView) findViewById(R.id.btnBack);
		refresh = (TextView) findViewById(R.id.refresh);
		mThemeList = new ArrayList<ThemeEntity>();
		lvTheme = (ListView) findViewById(R.id.theme_list);
		themeListAdapter = new WeiboThemeListAdapter((Context) this);
		lvTheme.setAdapter(themeListAdapter);
		progressBar = (ProgressBar) findViewById(R.id.theme_title_bar);
		mTopCorner = (ImageView) findViewById(R.id.theme_top_corner);
		mBottomCorner = (ImageView) findViewById(R.id.theme_bottom_corner);
		titleLayout = findViewById(R.id.title);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Makes sure the built-in skin has a row: if no t_theme entry with key "1" exists, one is
		// inserted.
		boolean ojbExist = SQLiteProviderCommon.providerFactory(getApplicationContext()).isObjectExist("t_theme", "1");
		if (!ojbExist) {
			addDefaultTheme();
		}
	}

	/**
	 * Inserts the built-in skin as skin id 1, index 0 and status 3, which the rest of this class
	 * treats as in use, with empty download and image URLs.
	 */
	private void addDefaultTheme() {
		ThemeEntity themeEntity = new ThemeEntity();
		themeEntity.setName(getString(R.string.default_theme_file_name));
		themeEntity.setKeyName(getString(R.string.default_theme_name));
		themeEntity.setSize(getString(R.string.default_theme_file_size));
		themeEntity.setPackage_name(getString(R.string.default_package_name));
		themeEntity.setIndexOrderBy(0);
		themeEntity.setSkinStatus(3);
		themeEntity.setDownload("");
		themeEntity.setImage_url("");
		themeEntity.setSkin_id(1);
		SQLiteProviderCommon.providerFactory(getApplicationContext()).addThemeEntity(themeEntity);
	}

	@Override
	public void initListener() {
		btnBack.setOnClickListener(this);
		refresh.setOnClickListener(this);
		lvTheme.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Presses on positions outside mThemeList are ignored, and returning true consumes
				// the long press either way.
				if (position >= 0 && position < mThemeList.size()) {
					themeAction(position);
				}
				return true;
			}
		});
	}

	@Override
	public void initThemeResBacground() {
		// Each background is followed by setPadding because setting a drawable background can
		// replace the view's padding with the drawable's own. The title buttons then get their
		// horizontal padding back in dp.
		titleLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		titleLayout.setPadding(0, 0, 0, 0);
		mTopCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mTopCorner.setPadding(0, 0, 0, 0);
		mBottomCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mBottomCorner.setPadding(0, 0, 0, 0);
		btnBack.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		refresh.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_selector));
		btnBack.setPadding(Utils.dip2px(this, 20), 0, Utils.dip2px(this, 14), 0);
		refresh.setPadding(Utils.dip2px(this, 14), 0, Utils.dip2px(this, 14), 0);
		btnBack.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
		refresh.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
		ColorStateList csl = theme.getStateList(R.color.Mask_Title_color);
		titleText.setTextColor(csl);
	}

	@Override
	public void initData() {
		SharedPreferences preferences = getSharedPreferences("app_version_info", Context.MODE_PRIVATE);
		// A manual refresh, or the skin_update preference set to 1, forces a network fetch;
		// otherwise the list is read locally. Example: opening with skin_update 0 and isRefresh
		// false calls getLocalThemeData.
		if (!isRefresh && preferences.getInt("skin_update", 0) != 1) {
			getLocalThemeData();
		} else {
			if (Utils.hasInternet(this)) {
				progressBar.setVisibility(View.VISIBLE);
				getThemeListFromInternet();
				// The flag is reset and isRefresh is cleared only on the online path, so isRefresh
				// stays true after an offline attempt.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("skin_update", 0);
				editor.commit();
				setResult(RESULT_OK);
				isRefresh = false;
			} else {
				// refresh(15) hides the progress bar and shows the no-internet toast.
				refresh(15);
			}
		}
	}

	/**
	 * Offers uninstall only when ThemeSelector reports the skin's package as installed.
	 * mThemeEntity stays set so the UNINSTALL_PACKAGE result can update this entry.
	 */
	private void themeAction(int position) {
		mThemeEntity = mThemeList.get(position);
		if (mThemeEntity != null && mThemeSelector.getInstallStatus(mThemeEntity.getPackage_name())) {
			Dialog themeDialog = new AlertDialog.Builder(WeiboThemeActivity.this).setTitle(mThemeEntity.getKeyName())
					.setItems(R.array.uninstall_theme, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								unInstallThemePackage(mThemeEntity.getPackage_name());
								break;
							default:
								break;
							}
						}
					}).create();
			themeDialog.setCanceledOnTouchOutside(true);
			themeDialog.show();
		} else {
			mApp.showToast(R.string.theme_uninstall, 300, true);
		}
	}

	private void unInstallThemePackage(String packageName) {
		// Null or empty package names are ignored; otherwise the system uninstall screen opens and
		// its outcome is checked in onActivityResult.
		if (!TextUtils.isEmpty(packageName)) {
			Uri packageURI = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			startActivityForResult(uninstallIntent, UNINSTALL_PACKAGE);
		}
	}

	private void getLocalThemeData() {
		CommenManageControl.getInstance().themeControl(this, 1017);
	}

	private void getThemeListFromInternet() {
		// Sends the stored version pair with the skin info URL. When the preferences lack either
		// version, the value comes from the string resources.
		SharedPreferences preferences = getSharedPreferences("app_version_info", Context.MODE_PRIVATE);
		String weicoversion = preferences.getString("weicoversion", getString(R.string.weicoversion));
		String subversion = preferences.getString("subversion", getString(R.string.subversion));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", "http://skins.example/v1/skininfo");
		map.put("weicoversion", weicoversion);
		map.put("subversion", subversion);
		CommenManageControl.getInstance().themeControl(this, 1004, map);
	}

	@Override
	public void refresh(Object... params) {
		// params[0] must be an Integer type code. The progress bar is hidden for every type,
		// including ones the switch does not handle.
		int type = (Integer) params[0];
		progressBar.setVisibility(View.GONE);
		switch (type) {
		case 15:
			mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
			break;
		case 1017:
		case 1004:
			setResult(RESULT_OK);
			SharedPreferences.Editor editor = getSharedPreferences("app_version_info", Context.MODE_PRIVATE).edit();
			editor.putInt("vellefen_update", 0);
			editor.putInt("skin_update", 0);
			editor.commit();
			// Both load paths end by reading the theme table again. A null result keeps the
			// previous list, so the adapter never indexes a null list.
			List<ThemeEntity> themeList = SQLiteProviderCommon.providerFactory(this).getThemeList();
			if (themeList != null) {
				mThemeList = themeList;
			}
			themeListAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Adapter over the activity's mThemeList field, read on every call, so a list replaced in
	 * refresh shows up on notifyDataSetChanged.
	 */
	private class WeiboThemeListAdapter extends BaseAdapter {
		private Context mContext;
		private ImageLoader imageLoader;
		int skin_id;

		public WeiboThemeListAdapter(Context context) {
			this.mContext = context;
			imageLoader = ImageLoader.getInstance();
			skin_id = Utils.getThemeId(context);
		}

		@Override
		public int getCount() {
			return mThemeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entity; the code here indexes mThemeList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(this.mContext).inflate(R.layout.weibo_theme_item, null);
				holder = new ViewHolder();
				holder.ivThumb = (ImageView) convertView.findViewById(R.id.thumb);
				holder.tvThemeName = (TextView) convertView.findViewById(R.id.themeName);
				holder.tvThemeName1 = (TextView) convertView.findViewById(R.id.themeName1);
				holder.tvThemeSize = (TextView) convertView.findViewById(R.id.themeSize);
				holder.tvThemeSize1 = (TextView) convertView.findViewById(R.id.themeSize1);
				holder.btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
				holder.pbDownloadProgress = (ProgressBar) convertView.findViewById(R.id.downloadProgress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setLongClickable(true);

			// the button id carries the list position for the click listener
			holder.btnDownload.setId(position);
			holder.btnDownload.setOnClickListener(btnDownloadClickListener);

			ThemeEntity themeTemp = mThemeList.get(position);
			// Sets the button look by status: 3 shows selected or update, 0 shows download, 1 and
			// 2 show select or update. Other statuses keep whatever a recycled row showed before.
			// Drawing the in-use row also updates preSkinId.
			if (themeTemp.getSkinStatus() == 3) {
				preSkinId = themeTemp.getSkin_id();
				if (themeTemp.getNeedUpdate() == 0) {
					holder.btnDownload.setBackgroundResource(R.drawable.download_button2);
					holder.btnDownload.setPadding(0, 0, Utils.dip2px(mContext, 4), 0);
					holder.btnDownload.setText(R.string.download_selected);
				} else {
					holder.btnDownload.setBackgroundResource(R.drawable.download_button4_selector);
					holder.btnDownload.setPadding(0, 0, Utils.dip2px(mContext, 6), 0);
					holder.btnDownload.setText(R.string.update);
				}
			} else if (themeTemp.getSkinStatus() == 0) {
				holder.btnDownload.setBackgroundResource(R.drawable.download_button4_selector);
				holder.btnDownload.setPadding(0, 0, Utils.dip2px(mContext, 6), 0);
				holder.btnDownload.setText(R.string.download_toDownload);
			} else if (themeTemp.getSkinStatus() == 1 || themeTemp.getSkinStatus() == 2) {
				if (themeTemp.getNeedUpdate() == 0) {
					holder.btnDownload.setBackgroundResource(R.drawable.download_button3_selector);
					holder.btnDownload.setPadding(0, 0, Utils.dip2px(mContext, 12), 0);
					holder.btnDownload.setText(R.string.download_toSelect);
				} else {
					holder.btnDownload.setBackgroundResource(R.drawable.download_button4_selector);
					holder.btnDownload.setPadding(0, 0, Utils.dip2px(mContext, 12), 0);
					holder.btnDownload.setText(R.string.update);
				}
			}

			holder.tvThemeName1.setText(themeTemp.getKeyName());
			holder.tvThemeSize1.setText(themeTemp.getSize());
			// The click listener reads this holder back from the button's tag.
			holder.btnDownload.setTag(holder);
			// The thumbnail is tagged with its position, and the loader fills it using the thumb
			// type and the current theme.
			holder.ivThumb.setTag(position);
			imageLoader.displayImage(themeTemp.getImage_url(), holder.ivThumb, ImageLoader.TYPE_THUMB, theme);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.refresh:
			// Setting isRefresh sends initData down the network branch.
			isRefresh = true;
			initData();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_THEME:
			// The result code is ignored; success means the package now reports as installed.
			// Status 2 is set only on the in-memory entity.
			if (mThemeEntity != null && mThemeSelector.getInstallStatus(mThemeEntity.getPackage_name())) {
				mThemeEntity.setSkinStatus(2);
				mThemeSelector.setSelectedTheme(mThemeEntity.getName(), mThemeEntity.getKeyName());
				int skin_id = mThemeEntity.getSkin_id();
				Utils.setThemeId(getApplicationContext(), skin_id);
				// The activity finishes with RESULT_FIRST_USER only when the skin is found in the
				// database; otherwise it stays open. mThemeEntity is cleared in both cases.
				DataCache.getInstance().themeEntity = SQLiteProviderCommon.providerFactory(getApplicationContext())
						.findThemeById(String.valueOf(skin_id));
				if (DataCache.getInstance().themeEntity != null) {
					SettingNotifier notifier = SettingNotifier.getInstance();
					notifier.setChanged();
					notifier.notifyObservers(SettingChangeListener.UpdateType.THEME);
					themeListAdapter.notifyDataSetChanged();
					String content = getString(R.string.theme) + mThemeEntity.getName();
					mApp.showToast(content, Toast.LENGTH_SHORT, true);
					setResult(RESULT_FIRST_USER);
					finish();
				}
				mThemeEntity = null;
			}
			break;
		case UNINSTALL_PACKAGE:
			// An uninstall counts only if the package is gone. Then the same-named downloaded file
			// under vellefen/theme_download on external storage is deleted, and the row returns to
			// status 0 so it can be downloaded again.
			if (mThemeEntity != null && !mThemeSelector.getInstallStatus(mThemeEntity.getPackage_name())) {
				File file = new File(Environment.getExternalStorageDirectory() + "/vellefen/theme_download", mThemeEntity.getName());
				if (file.exists()) {
					file.delete();
				}
				mThemeEntity.setSkinStatus(0);
				themeListAdapter.notifyDataSetChanged();
				mThemeEntity = null;
			}
			break;
		}
	}

	// starts a download (at most four at once) or cancels the one already running for this position
	private void downloadOrCanceldl(int id, ViewHolder holder) {
		// There are three outcomes. A free slot and a new position start a task keyed by that
		// position; an already-running position cancels its task; otherwise the limit toast shows.
		// Example: with positions 2, 3, 5 and 7 running, tapping 4 shows max_downloads, while
		// tapping 5 cancels that task.
		if (downloadMap.size() < 4 && !downloadMap.containsKey(id)) {
			if (Utils.hasInternet(this)) {
				ThemeDownloadAsyncClass asyncDownloadTheme = new ThemeDownloadAsyncClass(this, mThemeEntity, holder, id,downloadMap);
				asyncDownloadTheme.execute();
				downloadMap.put(id, asyncDownloadTheme);
			} else {
				mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
			}
		} else if (downloadMap.size() > 0 && downloadMap.containsKey(id)) {
			ThemeDownloadAsyncClass asyncDownloadTheme = downloadMap.get(id);
			// If the stored task is null or already cancelled, its entry stays in the map, but the
			// abort toast still shows.
			if (asyncDownloadTheme != null && !asyncDownloadTheme.isCancelled()) {
				asyncDownloadTheme.cancel(true);
				downloadMap.remove(id);
			}
			String content = getString(R.string.theme) + mThemeEntity.getKeyName() + getString(R.string.download_abort);
			mApp.showToast(content, Toast.LENGTH_SHORT, true);
		} else {
			mApp.showToast(R.string.max_downloads, Toast.LENGTH_SHORT, true);
		}
	}

	/**
	 * run only posts work to the UI thread, because useTheme updates the adapter, shows a toast
	 * and finishes the activity. Each switch wraps this object in a new Thread.
	 */
	private Thread changeThemeThread = new Thread() {
		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mThemeEntity != null) {
						useTheme();
					}
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
				}
			});

		}
	};

	/**
	 * Saves the choice through ThemeSelector and the theme id preference, writes skin_status rows,
	 * reloads the chosen entity into DataCache and notifies observers of a THEME change. Status
	 * rows are written only for skin id 1: the previous skin gets 2 when preSkinId is 1, and the
	 * new skin gets 3 when its id is 1.
	 */
	private void useTheme() {
		int skin_id = mThemeEntity.getSkin_id();
		mThemeSelector.setSelectedTheme(mThemeEntity.getName(), mThemeEntity.getKeyName());
		Utils.setThemeId(getApplicationContext(), skin_id);
		if (preSkinId == 1) {
			ContentValues cv = new ContentValues();
			cv.put("skin_status", 2);
			SQLiteProviderCommon.providerFactory(getApplicationContext()).updateThemeEntity(preSkinId, cv);
		}
		if (skin_id == 1) {
			ContentValues cv = new ContentValues();
			cv.put("skin_status", 3);
			SQLiteProviderCommon.providerFactory(getApplicationContext()).updateThemeEntity(skin_id, cv);
		}
		DataCache.getInstance().themeEntity = SQLiteProviderCommon.providerFactory(getApplicationContext()).findThemeById(String.valueOf(skin_id));
		// The activity finishes with RESULT_FIRST_USER only when the database lookup finds the
		// entity.
		if (DataCache.getInstance().themeEntity != null) {
			SettingNotifier notifier = SettingNotifier.getInstance();
			notifier.setChanged();
			notifier.notifyObservers(SettingChangeListener.UpdateType.THEME);
			themeListAdapter.notifyDataSetChanged();
			String content = getString(R.string.theme) + mThemeEntity.getKeyName();
			mApp.showToast(content, Toast.LENGTH_SHORT, true);
			setResult(RESULT_FIRST_USER);
			finish();
		}
		mThemeEntity = null;
	}

	// 安装皮肤包
	private void installSkinPackage(String skinName) {
		// Expects the file downloaded earlier under vellefen/theme_download on external storage.
		// The installer's return arrives in onActivityResult as REQUEST_THEME.
		File file = new File(Environment.getExternalStorageDirectory() + "/vellefen/theme_download", skinName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivityForResult(intent, REQUEST_THEME);
	}

	private ProgressDialog progressDialog;

	/**
	 * Reuses a single dialog. The code posted by changeThemeThread cancels it and sets it to null,
	 * so the next call creates a fresh one.
	 */
	public void showDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, "主题切换中");
		}
		progressDialog.show();
	}

}
