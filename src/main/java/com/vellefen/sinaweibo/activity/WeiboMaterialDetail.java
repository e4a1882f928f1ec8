/*
 * Shows one Weibo user's profile and, for the logged-in user, lets them edit the nickname, gender,
 * blog address and description and replace the avatar. initData picks the mode: a User passed in
 * the intent extra "user" gives a read-only view of someone else, otherwise the user held in
 * DataCache is shown with an Edit button. The done button first enables the edit fields, then runs
 * UpdateProfileAsync, whose result reaches refresh through mUpdateOK; refresh copies the edits
 * into DataCache and finishes. Avatar changes go camera then crop, or gallery with crop, into
 * setPicToView, which uploads the bitmap on a background thread. showAvatarImage is shared by the
 * enlarged-avatar dialog, the upload task and onDestroy, which recycle or clear it.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The profile screen has two modes, viewing another user and editing the logged-in user, chosen
 * once in initData and kept in isCurrentUser.
 */
public class WeiboMaterialDetail extends BaseActivity {
	/**
	 * The activity itself, kept as a field so anonymous listeners and async tasks can build
	 * dialogs and reach UserModule with it.
	 */
	private Activity mContext = this;
	/**
	 * Written in the upload task's doInBackground and read in its onPostExecute on the UI thread.
	 */
	private boolean uploadSuccess;
	/**
	 * Holds either the enlarged avatar shown to visitors or the cropped bitmap being uploaded;
	 * whoever finishes with it recycles it or sets it to null.
	 */
	private Bitmap showAvatarImage = null;
	/**
	 * Stays false until initData finds no user in the intent; it picks the title bar drawable and
	 * what a tap on the avatar does.
	 */
	private boolean isCurrentUser;
	/**
	 * False while the done button acts as Edit, true once editing is enabled and the next tap
	 * should send the update.
	 */
	private boolean mIsDoneButton;
	/**
	 * Set from the update task's result just before refresh reads it to choose between success and
	 * the error toast.
	 */
	private boolean mUpdateOK;

	private ImageView mMaterialAvatar;
	private ImageView mCornerTop;
	private ImageView mCornerBottom;
	private TextView mScreenName;
	private TextView mIsVerified;
	private TextView mAlias;
	private TextView mCityName;
	private TextView mGenderText;
	private TextView mNickname;
	private TextView mVerifyInfoLabel;
	private TextView mGender;
	private TextView mBlogAddr;
	private TextView mIntroduce;
	private TextView mVerifiedReason;
	private TextView mBlogAddrText;

	private EditText mNicknameInfo;
	private EditText mBlogAddrEdit;
	private EditText mIntroduceEdit;
	private TextView mTitleText;
	private ImageView mMaterialAvatarMask;
	private ImageView mMaterialAvatarEdit;

	private TextView mBackButton;
	private TextView mDoneButton;
	private LinearLayout mIntroduceLayout;
	private RelativeLayout mRootLayout;
	private RelativeLayout mTitleBarLayout;
	private RelativeLayout mNicknameLayout;
	private Spinner mGenderSpinner;
	private RelativeLayout mGenderlayout;
	private RelativeLayout mBlogAddrLayout;
	private RelativeLayout mVerifyInfoLayout;
	private ImageLoader imageLoader;
	private User mUser;

	/**
	 * The file the camera writes into; the TAKE_PHOTO result reads it back to start the crop.
	 */
	private File mTempFile;

	/**
	 * The three request codes must stay distinct, because onActivityResult tells the camera,
	 * gallery and crop results apart by them.
	 */
	private final int TAKE_PHOTO_REQUEST = 10004;
	private final int GET_PHOTO_REQUEST = 10005;
	private final int CUT_PHOTO_REQUEST = 10006;

	{
		// Instance initializer code runs at construction, so the title flag and layout id are set
		// before super.onCreate runs.
		setTitleFlag(false);
		setLayoutResID(R.layout.material_detial);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(
				theme.getDrawableFromIdentifier(R.drawable.bg_panel));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The field may already be null or recycled after the avatar dialog closed or an upload
		// finished; this guard keeps a bitmap from being recycled twice.
		if (this.showAvatarImage != null && !showAvatarImage.isRecycled()) {
			showAvatarImage.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored. A camera shot still needs cropping, while the gallery
		// intent already asked for a crop, so its result goes straight to setPicToView like the
		// crop result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_REQUEST:
				// 180 is the crop output size in pixels, the same value the gallery picker asks
				// for, so both paths give a 180 by 180 avatar.
				startPhotoZoom(Uri.fromFile(mTempFile), 180);
				break;
			case GET_PHOTO_REQUEST:
				setPicToView(data);
				break;
			case CUT_PHOTO_REQUEST:
				setPicToView(data);
				break;
			}
		}
	}

	@Override
	public void initView() {
		imageLoader = ImageLoader.getInstance();
		mRootLayout = (RelativeLayout) findViewById(R.id.layout);
		mTitleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
		mVerifyInfoLayout = (RelativeLayout) findViewById(R.id.verify_info_layout);
		mNicknameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
		mGenderlayout = (RelativeLayout) findViewById(R.id.gender_layout);
		mBlogAddrLayout = (RelativeLayout) findViewById(R.id.blog_addr_layout);
		mIntroduceLayout = (LinearLayout) findViewById(R.id.introduce_layout);

		mMaterialAvatar = (ImageView) findViewById(R.id.material_avatar);
		mMaterialAvatarMask = (ImageView) findViewById(R.id.material_avatar_mask);
		mMaterialAvatarEdit = (ImageView) findViewById(R.id.material_avatar_edit);
		mTitleText = (TextView) findViewById(R.id.material_title);
		mScreenName = (TextView) findViewById(R.id.screen_name);
		mIsVerified = (TextView) findViewById(R.id.is_verified);
		mAlias = (TextView) findViewById(R.id.alias_text);
		mCityName = (TextView) findViewById(R.id.city_name);
		mGenderText = (TextView) findViewById(R.id.gender);
		mNickname = (TextView) findViewById(R.id.nickname_view);
		mVerifyInfoLabel = (TextView) findViewById(R.id.verify_info_label);
		mGender = (TextView) findViewById(R.id.gender_view);
		mBlogAddr = (TextView) findViewById(R.id.blog_addr_view);
		mIntroduce = (TextView) findViewById(R.id.introduce_view);
		mNicknameInfo = (EditText) findViewById(R.id.nickname_edit);
		mVerifiedReason = (TextView) findViewById(R.id.verify_info);
		mBlogAddrText = (TextView) findViewById(R.id.blog_addr_text);
		mBlogAddrEdit = (EditText) findViewById(R.id.blog_addr_edit);
		mIntroduceEdit = (EditText) findViewById(R.id.introduce_edit);
		mGenderSpinner = (Spinner) findViewById(R.id.gender_option);
		mBackButton = (TextView) findViewById(R.id.back_button);
		mDoneButton = (TextView) findViewById(R.id.done_button);
		mCornerTop = (ImageView) findViewById(R.id.profile_top_corner);
		mCornerBottom = (ImageView) findViewById(R.id.profile_bottom_corner);
	}

	@Override
	public void initListener() {
		// One shared click listener serves all three clickable views and tells them apart by view
		// id.
		mBackButton.setOnClickListener(mOnClickListener);
		mDoneButton.setOnClickListener(mOnClickListener);
		mGenderSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
		mMaterialAvatarMask.setOnClickListener(mOnClickListener);
	}

	@Override
	public void initThemeResBacground() {
		// Setting a background drawable can replace a view's padding with the drawable's own, so
		// every background set here is followed by explicit padding.
		mRootLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mRootLayout.setPadding(0, 0, 0, 0);

		mCornerTop.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mCornerTop.setPadding(0, 0, 0, 0);
		mCornerBottom.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mCornerBottom.setPadding(0, 0, 0, 0);

		mTitleText.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));

		mScreenName.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));

		// The logged-in user and a visitor get different title bar drawables; this reads
		// isCurrentUser, which initData sets.
		if (isCurrentUser) {
			mTitleBarLayout.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		} else {
			mTitleBarLayout.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.mask_detailbar));
		}
		mTitleBarLayout.setPadding(0, 0, 0, 0);

		// Four density-independent pixels turned into screen pixels, used as even padding on every
		// settings row below.
		int padding = Utils.dip2px(this, 4);
		mNicknameLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.setup_bg_single));
		mNicknameLayout.setPadding(padding, padding, padding, padding);

		mVerifyInfoLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.setup_bg_single));
		mVerifyInfoLayout.setPadding(padding, padding, padding, padding);

		mNicknameInfo.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mVerifiedReason.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		mGenderlayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.setup_bg_single));
		mGenderlayout.setPadding(padding, padding, padding, padding);

		mBlogAddrLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.setup_bg_single));
		mBlogAddrLayout.setPadding(padding, padding, padding, padding);

		mBlogAddrText.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mBlogAddrEdit.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		mIntroduceLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.setup_bg_single));
		mIntroduceLayout.setPadding(padding, padding, padding, padding);

		mIntroduceEdit.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		mMaterialAvatarMask.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_avatar_mask));
		mBackButton.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		mBackButton.setPadding(Utils.dip2px(this, 20), 0, Utils.dip2px(this,
				14), 0);
		mBackButton.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));

		mDoneButton.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.titlebar_button_selector));
		mDoneButton.setPadding(Utils.dip2px(this, 14), 0, Utils.dip2px(this,
				14), 0);

		// This color replaces the Mask_Title_color set a few lines up, so both title buttons end
		// up with Mask_Button_color.
		mBackButton.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Button_color));
		mDoneButton.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Button_color));

		mBlogAddrText.setLinkTextColor(theme
				.getColorFromIdentifier(R.color.Link_color));
		mBlogAddrEdit.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mNicknameInfo.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mVerifyInfoLabel.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mVerifiedReason.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mIntroduceEdit.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mIsVerified.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mAlias.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mCityName.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mGenderText.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mNickname.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mGender.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mBlogAddr.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));
		mIntroduce.setTextColor(theme
				.getColorFromIdentifier(R.color.More_Item_Text_color));

	}

	@Override
	public void initData() {
		// Must run first: whether mUser is null after reading the intent decides which of the two
		// branches runs.
		getIntentData();
		mBackButton.setText(R.string.back);
		// A user in the intent means someone else's profile: no Edit button, a zoom icon on the
		// avatar, and gender shown as plain text with the spinner row hidden.
		if (mUser != null) {
			isCurrentUser = false;
			mDoneButton.setVisibility(View.INVISIBLE);
			setViewValue();
			mGenderText.setVisibility(View.VISIBLE);
			// Only "f", in any case, shows female; "m" and any other value show male.
			mGenderText.setText(mUser.getGender().equalsIgnoreCase("f") ? getString(R.string.female)
					: getString(R.string.male));
			mMaterialAvatarEdit
					.setImageResource(R.drawable.profile_avata_zoom);
			mGenderlayout.setVisibility(View.GONE);
		} else {
			mDoneButton.setText(R.string.edit);
			// With no user in the intent the logged-in user's cached record is shown; if DataCache
			// holds none, the views stay unfilled.
			mUser = DataCache.getInstance().user;// 当前登录用户的信息在DataCache中
			isCurrentUser = true;
			if (mUser != null) {
				setViewValue();
				mMaterialAvatarEdit
						.setImageResource(R.drawable.profile_avataedit);
				String[] gender = getResources().getStringArray(R.array.gender);
				findViewById(android.R.layout.simple_spinner_item);
				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, gender);
				spinnerAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mGenderSpinner.setAdapter(spinnerAdapter);
				// Position 0 means female here, in UpdateProfileAsync and in refresh, so the
				// gender array must keep female first; e.g. gender "F" selects 0.
				mGenderSpinner.setSelection(
						mUser.getGender().equalsIgnoreCase("f") ? 0 : 1, true);
			}
		}
	}

	@Override
	public void refresh(Object... params) {
		// On success the cache is updated, RESULT_OK is set and the screen closes; on failure only
		// error code 10025 gets a message and the screen stays open.
		if (mUpdateOK) {
			mApp.showToast(getString(R.string.update_profile_ok), Toast.LENGTH_SHORT, true);
			// The cached user gets the field values as they now stand, with the spinner position
			// turned back into "F" or "M" the same way the request was built.
			DataCache.getInstance().user.setScreen_name(mNicknameInfo.getText()
					.toString());
			DataCache.getInstance().user.setUrl(mBlogAddrEdit.getText()
					.toString());
			DataCache.getInstance().user
					.setGender((mGenderSpinner.getSelectedItemPosition() == 0) ? "F"
							: "M");
			DataCache.getInstance().user.setDescription(mIntroduceEdit
					.getText().toString());
			setResult(Activity.RESULT_OK);
			// Broadcasts this action so registered receivers can show the new screen name.
			sendBroadcast(new Intent("com.vellefen.action.UPDATE_SCREEN_NAME"));
			finish();
		} else {
			// 10025: invalid nickname
			if (WeiboApplication.errorCode == 10025) {
				// The message is the general failure text followed by the invalid-nickname text.
				String text = getString(R.string.update_profile_fail).toString()
						+ getString(R.string.invalid_nickname).toString();
				mApp.showToast(text, Toast.LENGTH_SHORT, true);
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.done_button:
				if (mIsDoneButton) {// 点击“完成”时触发
					// Cleared before the task starts, so another tap while the update runs takes
					// the Edit branch instead of sending a second update.
					mIsDoneButton = false;
					new UpdateProfileAsync(mContext).execute();
				} else {// 点击“编辑”时触发
					mIsDoneButton = true;
					mDoneButton.setText(R.string.done);

					// Nickname editing needs enabled, focusable and focusable-in-touch-mode all
					// set; the cursor then goes to the end, e.g. nickname "abc" puts it at 3.
					mNicknameInfo.setEnabled(true);
					mNicknameInfo.setSelected(true);
					mNicknameInfo.setFocusable(true);
					mNicknameInfo.setFocusableInTouchMode(true);
					mNicknameInfo.setSelection(mNicknameInfo.getText()
							.toString().length());
					// The soft keyboard opens only when the nickname field is selected or focused.
					if (mNicknameInfo.isSelected() || mNicknameInfo.isFocused()) {
						UtilsForActivity.showSoftKeyboard(mContext,
								mNicknameInfo);
					}
					mGenderSpinner.setClickable(true);

					// The blog address swaps its link text view for an editable field holding the
					// same url.
					mBlogAddrText.setVisibility(View.GONE);
					mBlogAddrEdit.setVisibility(View.VISIBLE);
					mBlogAddrEdit.setSelection(mBlogAddrEdit.getText()
							.toString().length());

					mIntroduceEdit.setEnabled(true);
					mIntroduceEdit.setSelection(mIntroduceEdit.getText()
							.toString().length());
				}
				break;
			case R.id.material_avatar_mask:
				// The owner's avatar opens a camera-or-gallery choice; anyone else's avatar opens
				// an enlarged copy in a dialog.
				if (isCurrentUser) {
					// 选择照片
					Dialog photoOption = new AlertDialog.Builder(mContext)
							.setTitle(R.string.select_photo)
							.setItems(R.array.update_avatar,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// which is the index of the tapped entry in the
											// update_avatar array: 0 starts the camera, 1 the
											// gallery.
											switch (which) {
											case 0:// 拍照
												startTakePhotoIntent();
												break;
											case 1:// 选择图片
												startSelectPhotoIntent();
												break;
											default:
												break;
											}
										}
									})
							.setNegativeButton(R.string.alert_dialog_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();
					photoOption.setCanceledOnTouchOutside(true);
					photoOption.show();
				} else {// 点击别人的头像查看大图
					if (mUser != null) {
						// The large avatar url is used; if it is empty no dialog is shown at all.
						final String profileUrl = mUser.getAvatar_large();
						final Dialog dialog = new Dialog(WeiboMaterialDetail.this, R.style.show_avatar_dialog);
						// A window feature must be requested before setContentView, so this order
						// is required.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.showavatar);
						final ImageView avatarImageView= (ImageView) dialog.findViewById(R.id.avatar);
						final ProgressBar avatarProgressBar = (ProgressBar) dialog
								.findViewById(R.id.avatar_progress_bar);
						// Tapping the enlarged image closes the dialog and frees its bitmap.
						avatarImageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
								// The enlarged bitmap is freed once its dialog closes, and the
								// field is cleared so onDestroy does not recycle it again.
								if( showAvatarImage != null && !showAvatarImage.isRecycled()){
									showAvatarImage.recycle();
									showAvatarImage = null;
								}
							}
						});
						// Scales both axes by 1.5, so e.g. a 180 by 180 download becomes 270 by
						// 270.
						final Matrix matrix = new Matrix();

						// resize the bit map
						matrix.postScale(1.5f, 1.5f);
						if(!TextUtils.isEmpty(profileUrl)){
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								}

								@Override
								protected Void doInBackground(Void... params) {
									// Runs on a background thread and writes into the shared field
									// that onPostExecute reads.
									showAvatarImage = imageLoader.getBitmap(profileUrl);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// The progress bar is hidden and the dialog shown even when
									// the download returned no bitmap, leaving an empty image.
									avatarProgressBar.setVisibility(View.GONE);
									if (showAvatarImage != null) {
										// createBitmap with the matrix gives a new scaled bitmap,
										// and the field now refers to it instead of the downloaded
										// one.
										showAvatarImage = Bitmap
												.createBitmap(showAvatarImage, 0, 0,
														showAvatarImage.getWidth(),
														showAvatarImage.getHeight(),
														matrix, false);
										avatarImageView.setImageBitmap(showAvatarImage);
									}
									dialog.show();
									dialog.setCanceledOnTouchOutside(true);
								}
							}.execute();
						}
					}
				}
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Restyles the selected spinner item's view, a TextView from simple_spinner_item, so
			// it matches the themed rows.
			TextView tv = (TextView) view;
			tv.setBackgroundColor(getResources()
					.getColor(R.color.transparent));
			tv.setTextColor(theme
					.getColorFromIdentifier(R.color.More_Item_Text_color));
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Sends the edited fields on a background thread while a progress dialog shows, then hands the
	 * result to refresh on the UI thread.
	 */
	private class UpdateProfileAsync extends AsyncTask<Void, Void, Boolean> {
		private Context mContext;
		private ProgressDialog mProgressDialog;

		public UpdateProfileAsync(Context context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog
					.setMessage(getString(R.string.profile_updating));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// The result is stored before refresh, which reads it to pick the success or error
			// path.
			mUpdateOK = result;
			refresh();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			UserModule um = UserModule.getInstance(mContext);
			// Only non-empty fields go into the request map, under the keys screen_name, gender,
			// url and description.
			HashMap<String, String> paraMap = new HashMap<String, String>();
			String value = mNicknameInfo.getText().toString();
			if (!TextUtils.isEmpty(value)) {
				paraMap.put("screen_name", value);
			}

			// Position 0 maps to "F" and any other position to "M", so gender is sent in every
			// request.
			if (mGenderSpinner.getSelectedItemPosition() == 0) {
				value = "F";
			} else {
				value = "M";
			}
			if (!TextUtils.isEmpty(value)) {
				paraMap.put("gender", value);
			}

			value = mBlogAddrEdit.getText().toString();
			if (!TextUtils.isEmpty(value)) {
				paraMap.put("url", value);
			}
			value = mIntroduceEdit.getText().toString();
			if (!TextUtils.isEmpty(value)) {
				paraMap.put("description", value);
			}
			// The boolean from updateBasicAccountInfo becomes the task result that onPostExecute
			// stores in mUpdateOK.
			return um.updateBasicAccountInfo(paraMap);

		}
	}

	private void getIntentData() {
		if (getIntent() != null) {
			// Absent extra leaves mUser null, which initData treats as the logged-in user's own
			// profile.
			mUser = (User) getIntent().getSerializableExtra("user");
		}
	}

	/**
	 * Fills every profile view from mUser, which must be non-null; both the read-only text views
	 * and the edit fields get the same values.
	 */
	private void setViewValue() {
		imageLoader.displayImage(mUser.getProfile_image_url(),
				mMaterialAvatar, ImageLoader.TYPE_AVATAR, theme); // 头像
		mScreenName.setText(mUser.getScreen_name());
		mNicknameInfo.setText(mUser.getScreen_name());
		if (mUser.isVerified()) {
			mIsVerified.setVisibility(View.VISIBLE);
			// Verified type 220 gets its own label and color, types 1 to 7 the blue_v color, any
			// other verified type yellow_v; e.g. type 3 gives blue_v.
			if (mUser.getVerified_type() == 220) {
				mIsVerified.setText(R.string.daren);
				mIsVerified.setTextColor(getResources().getColor(
						R.color.daren));
			} else if (mUser.getVerified_type() >= 1
					&& mUser.getVerified_type() <= 7) {
				mIsVerified.setTextColor(getResources().getColor(
						R.color.blue_v));
			} else {
				mIsVerified.setTextColor(getResources().getColor(
						R.color.yellow_v));
			}
		}
		// A remark is shown in parentheses, e.g. "x" becomes "(x)", indented 12 dp when the
		// verified badge sits before it.
		if (!TextUtils.isEmpty(mUser.getRemark())) {
			mAlias.setVisibility(View.VISIBLE);
			mAlias.setText("(" + mUser.getRemark() + ")");
			if (mUser.isVerified()) {
				mAlias.setPadding(Utils.dip2px(this, 12), 0, 0, 0);
			}
		}
		mCityName.setText(mUser.getLocation()); // 所在地
		// Type 220 shows a fixed string in place of the user's verified reason.
		if (mUser.getVerified_type() == 220) {
			mVerifiedReason.setText(getString(R.string.weibo_daren));
		} else {
			mVerifiedReason.setText(mUser.getVerified_reason());// 认证理由
		}

		mBlogAddrText.setText(mUser.getUrl());
		mBlogAddrEdit.setText(mUser.getUrl());
		mIntroduceEdit.setText(mUser.getDescription());
	}

	// *********************************************************************
	// *************************** 修改头像 *********************************
	// *********************************************************************

	/**
	 * 调用系统照相机并指定存储路径
	 */
	private void startTakePhotoIntent() {
		// Each camera shot gets a new timestamped file, which onActivityResult later reads from
		// mTempFile.
		mTempFile = new File(getPhotoFileName());
		startActivityForResult(getTakePickIntent(mTempFile), TAKE_PHOTO_REQUEST);
	}

	/**
	 * 从相册选择图片
	 */
	private void startSelectPhotoIntent() {
		// The gallery picker crops to 180 by 180 itself, so its result skips startPhotoZoom.
		startActivityForResult(getPhotoPickIntent(180), GET_PHOTO_REQUEST);
	}

	/**
	 * 调用系统照相机
	 */
	private Intent getTakePickIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes into this file, so the result handler reads the
		// file, not the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 从相册选择图片
	 */
	private Intent getPhotoPickIntent(int outputX) {
		// The crop extras ask for a square of outputX pixels per side, and return-data asks for
		// the bitmap in the result extras under "data", where setPicToView reads it.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("vnd.android.cursor.dir/image");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputX);
		intent.putExtra("return-data", true);
		return intent;
	}

	private void startPhotoZoom(Uri uri, int size) {
		// The camera file is cropped square to size pixels per side, and the crop result is
		// returned under request code CUT_PHOTO_REQUEST.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO_REQUEST);
	}

	/**
	 * 为本次照片自定义命名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// 'IMG' is a quoted literal, so names read IMG_ followed by year, month, day, hour, minute
		// and second joined by underscores; two shots in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy_MM_dd_HH_mm_ss");
		File tempFolder = new File(Constant.IMAGE_PATH);
		if (!tempFolder.exists()) {
			tempFolder.mkdirs();
		}
		// The folder path and file name are joined with no separator, so IMAGE_PATH must already
		// end with one.
		return Constant.IMAGE_PATH + dateFormat.format(date) + ".jpg";
	}

	private void setPicToView(Intent data) {
		// With no network a toast is shown and the picked image is neither shown nor uploaded.
		if (!Utils.hasInternet(this)) {
			mApp.showToast(R.string.no_internet, 200, true);
			return;
		} else {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The cropped bitmap comes back in the "data" extra because every picker and crop
				// intent asks for return-data.
				showAvatarImage = extras.getParcelable("data");
				if (showAvatarImage != null) {
					new AsyncTask<Void, Void, Void>() {
						private ProgressDialog progressDlg;

						@Override
						protected void onPreExecute() {
							progressDlg = new ProgressDialog(mContext);
							progressDlg.setMessage(mContext
									.getString(R.string.send_profile_now));
							// Cancelling only closes the dialog; nothing ties it to the task, so
							// the upload keeps running.
							progressDlg.setCancelable(true);
							progressDlg.show();
						}

						@Override
						protected Void doInBackground(Void... params) {
							UserModule userModule = UserModule
									.getInstance(mContext);
							// A null return from uploadUserAvatar counts as failure; mUser is
							// replaced with whatever comes back.
							mUser = userModule.uploadUserAvatar(showAvatarImage);
							uploadSuccess = mUser == null ? false : true;
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							progressDlg.cancel();
							// onDestroy may have recycled the bitmap while the upload ran; a recycled
							// bitmap is never handed to the avatar view.
							if (uploadSuccess
									&& !showAvatarImage.isRecycled()) {
								// Set before finish, so the caller refreshes the avatar.
								setResult(Activity.RESULT_OK);
								mMaterialAvatar
										.setImageBitmap(showAvatarImage);
								mApp.showToast(R.string.update_ok, Toast.LENGTH_SHORT, true);
							} else {
								// Failure leaves the old avatar on screen and the activity result
								// unchanged.
								mApp.showToast(R.string.update_fail, Toast.LENGTH_SHORT, true);
							}
							// The field is cleared, not recycled: on success the avatar view now
							// draws this bitmap, and clearing the field keeps onDestroy from
							// recycling a bitmap that is still on screen.
							if (showAvatarImage != null
									&& !showAvatarImage.isRecycled()) {
								showAvatarImage = null;
							}
						}
					}.execute();
				}
			}
		}
	}
}
