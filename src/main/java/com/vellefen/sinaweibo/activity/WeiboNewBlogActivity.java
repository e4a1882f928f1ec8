/*
 * Composes and sends a status, repost, comment, comment reply, direct message or feedback from one
 * screen, with the field weiboType selecting the mode. initData reads the launching intent, and
 * chooseType then shapes the views for that mode. The OK button checks the length and the network,
 * then starts SendingAsyncTask, whose worker thread calls sendMessage to pick the matching network
 * call. A failed send is stored through saveWeiboQueue, and leaving with unsent text can store a
 * draft. Typed text is copied to shared preferences on every change and restored in plain new-post
 * mode, while the picture state lives in the ImageHandleModule instance.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.domain.Draft;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.WeiboQueue;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.module.ImageHandleModule;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.net.HttpAccessUtil;
import com.vellefen.sinaweibo.net.Oauth2AccessToken;
import com.vellefen.sinaweibo.net.Oauth2AccessTokenHeader;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.NewBlogRelativelayout;
import com.vellefen.sinaweibo.view.VellefenToast;
import com.vellefen.sinaweibo.view.StreamTool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen state sits in fields shared by the lifecycle callbacks, the click listeners and the
 * background send task, and weiboType decides which of those fields matter at a given moment.
 */
public class WeiboNewBlogActivity extends BaseActivity {
	/**
	 * Mode values stored in weiboType; CAMERA_INTO, PICTURE_INTO and PUZZLE_INTO are also sent to
	 * the image screen as task_type. Values 11 to 14 appear below as bare numbers: 11 sends a
	 * direct message, 12 switches to new-post mode with the current picture, 13 is text received
	 * through ACTION_SEND, and 14 resends a queued entry.
	 */
	private static final int NEW_BLOG = 0;
	private static final int REPOST = 2;
	private static final int COMMENT = 1;
	private static final int REPLY_COMMENT = 3;
	private static final int MENTION = 4;
	private static final int CAMERA_INTO = 5;
	private static final int PICTURE_INTO = 6;
	private static final int PUZZLE_INTO = 7;
	private static final int LOCATION_INTO = 8;
	private static final int FEEDBACK = 9;
	private static final int DRAFT = 10;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int LOCATION_RESULT = 1004;
	private static final int HANDLE_IMAGE = 1005;
	private static final int MENTION_RESULT = 1006;
	private static final int TOPIC_RESULT = 1007;
	private static final int DM_RESULT = 1008;
	private static final int REPOST_DM_RESULT = 1009;
	/**
	 * Dialog ids for onCreateDialog, one per picture source; each dialog asks before an existing
	 * picture is replaced.
	 */
	private static final int TAKE_PICTURE_DIALOG = 0;
	private static final int GET_PICTURE_DIALOG = 1;
	private static final int PUZZLE_PICTURE_DIALOG = 2;
	/**
	 * Remaining-length budget in the units produced by countAvaiableLength: 140 for posts,
	 * comments and reposts, and 300 once a direct-message recipient is picked. Because it is
	 * static, every instance of this screen shares one value.
	 */
	private static int MAX_LENGTH = 140;
	private static int imageQuality = 0;
	private BaseActivity activity = this;// 当前Activity
	private PopupWindow mPopupWindow;
	private ImageView mNewBlogOkBtn;// 发微博
	private ImageView mNewBlogBackBtn;
	private RelativeLayout mNewBlogTitleBackground;// 标题
	private RelativeLayout mNewBlogTitleLayout;// 标题栏
	private TextView mNewBlogTitle;
	private ImageView mNewBlogTitleArrow;// 标题右侧箭头
	private ProgressDialog progressDialog;
	// new blog
	private LinearLayout mNewBlogNewsBar;// 发微博工具栏
	private RelativeLayout mNewBlogNewsCountBar; // 发微博文字统计栏
	private ImageView mNewBlogNewsCameraBtn;// 照相按钮
	private ImageView mNewBlogNewsTopicBtn;// 话题按钮
	private ImageView mNewBlogNewsAtBtn;// 提到按钮
	private ImageView mNewBlogNewsExpressionBtn;// 发微博表情
	private ImageView mNewBlogNewsAddressBtn;// 地址
	private TextView mNewBlogNewsCount;// 字数统计
	private TextView mNewBlogBarDivider1, mNewBlogBarDivider2,
			mNewBlogBarDivider3, mNewBlogBarDivider4, mNewBlogBarDivider5;
	private ImageView mNewBlogNewsbarLocation;
	// new blog
	// 原文
	private ScrollView mNewBlogOriginalZone;// 原文显示
	private TextView mNewBlogOriginalText;// 原创微博
	private ImageView mNewBlogOriginalImage;// 原创微博图片
	private TextView mNewBlogReweiRetweeted;// 转发微博
	private ImageView mNewBlogReweiboImage;// 转发微博图片
	// 原文
	// comment_Bar
	private View mNewBlogReweiboBar;// 转发、评论工具栏
	private TextView mNewBlogReweiboNumber;// 转发字数统计
	private TextView mNewBlogReweiboDivider1, mNewBlogReweiboDivider2;
	private ImageView mNewBlogReweiboAtBtn;// 转发AT
	private ImageView mNewBlogReweiboExpressionBtn;// 转发表情
	private LinearLayout mNewBlogReweiboLeftBtn;
	private CheckBox mNewBlogReweiboLeftCheckBox;
	private TextView mNewBlogReweiboLeftCheckBoxText;
	private LinearLayout mNewBlogReweiboRightBtn;
	private CheckBox mNewBlogReweiboRightCheckBox;
	private RelativeLayout mNewblogCheckboxLayout;
	private TextView mNewBlogReweiboRightCheckBoxText;
	private TextView mNewblogOriginalSp;
	// comment_bar
	// more
	private View cameraTakePicture;
	private View cameraGetPicture;
	private View cameraPuzzle;
	private ImageView showImage;
	private Dialog showImageDialog;
	// more
	// Expression
	private LinearLayout expressionLayout;
	private ImageButton expressionKeyboard;
	private ImageButton expressionExpression;
	private ImageButton expressionFontExpression;
	private ImageButton expressionBack;
	private GridView expressionGrid;
	private ExpressionAdapter expressionAdapter;
	// Expression

	// popup_window
	private View mPopupView, mRepostPopView;
	private TextView mPopupNewBlog, mPopupDM, mRepostPopupWeibo,
			mRepostPopupDM, mRepostPopupSMS, mRepostPopupEmail;
	// popup_window

	private String mSubject;
	private String mContentText;
	private String mPicPath;

	private EditText mNewBlogDetail;

	private NewBlogRelativelayout relativelayout;

	private NewBlogRelativelayout.OnResizeListener onResizeListener;

	/**
	 * Soft keyboard height as measured by the resize listener. The camera, emotion and
	 * original-text panels are given this height so that they fill the space the keyboard leaves
	 * when it closes.
	 */
	private int keyboardHeight = 0;

	private LinearLayout cameraLayout;

	private String repostDmContent = "";

	private boolean isTxtExpression = false;
	private List<String> lstOfTxtEmotions;
	private List<Integer> expressionResid;
	private List<String> expressionNameList;

	private User mUser;
	private StatusesModule statusesModule;
	private MessagesModule messagesModule;

	/**
	 * Stays -1 until the intent sets a mode; a value that chooseType does not match gets no
	 * mode-specific setup.
	 */
	private int weiboType = -1;

	private SharedPreferences saveInput;
	private SharedPreferences.Editor editor;

	/**
	 * True when the screen was opened straight into location search from elsewhere. Cancelling
	 * that search then closes this screen instead of leaving an empty editor.
	 */
	private boolean jumpToNext;

	/**
	 * Checkbox choices copied by judgmentCheckBox on the UI thread just before sending, then read
	 * by the send methods on the worker thread.
	 */
	private boolean sendCommentToAuthor = false;
	private boolean sendCommentToResource = false;
	private boolean sendRepost = false;

	private String atUsername;
	/**
	 * Direct-message recipient id. A value of 0 or less makes sendDM address the recipient by
	 * atUsername instead.
	 */
	private long uid = 0;

	/**
	 * -1000 marks a missing coordinate. Every real longitude or latitude is greater than it, so
	 * the checks below test for > -1000.
	 */
	private double longitude = -1000;
	private double latitude = -1000;

	private Status status = null;
	private Comment comment = null;
	private WeiboQueue queue;
	private Draft mDraft;

	private ImageLoader imageLoader;
	private ImageHandleModule imageHandleModule;

	/**
	 * Layout and title flag are set in the constructor so they are in place before any lifecycle
	 * callback runs.
	 */
	public WeiboNewBlogActivity() {
		setLayoutResID(R.layout.newblog);
		setTitleFlag(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initView() {
		// Unsent text survives the activity in this private preference file under key
		// newblog_save_input_content. The text watcher writes it, newblogInto reads it back, and
		// every path that sends, saves or discards clears it.
		saveInput = getSharedPreferences("newblog_save_input",
				MODE_PRIVATE);
		editor = saveInput.edit();

		// Resize mode makes the root layout shrink when the keyboard opens. That shrink is what
		// OnResize measures to get keyboardHeight.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		relativelayout = (NewBlogRelativelayout) findViewById(R.id.newblog_layout);
		mNewBlogTitleLayout = (RelativeLayout) findViewById(R.id.newblog_title);
		mNewBlogBackBtn = (ImageView) findViewById(R.id.newblod_goback);
		mNewBlogOkBtn = (ImageView) findViewById(R.id.newblog_ok);
		mNewBlogTitleBackground = (RelativeLayout) findViewById(R.id.newblog_title_background);
		mNewBlogDetail = (EditText) findViewById(R.id.newblog_edittext);

		mNewBlogTitleArrow = (ImageView) findViewById(R.id.newblog_title_arrow);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both popups are built here but shown only from titleClickListener, which picks one
		// according to the mode.
		mPopupView = inflater.inflate(R.layout.newblog_dm_popup, null);
		mPopupNewBlog = (TextView) mPopupView
				.findViewById(R.id.newblog_popup_newblog);
		mPopupDM = (TextView) mPopupView.findViewById(R.id.newblog_popup_dm);
		mRepostPopView = inflater.inflate(R.layout.newblog_repost_popup, null);
		mRepostPopupWeibo = (TextView) mRepostPopView
				.findViewById(R.id.newblog_repost_popup_repost);
		mRepostPopupDM = (TextView) mRepostPopView
				.findViewById(R.id.newblog_repost_popup_dm);
		mRepostPopupSMS = (TextView) mRepostPopView
				.findViewById(R.id.newblog_repost_popup_sms);
		mRepostPopupEmail = (TextView) mRepostPopView
				.findViewById(R.id.newblog_repost_popup_email);

		mNewBlogNewsBar = (LinearLayout) findViewById(R.id.newblog_newblogbar);
		mNewBlogNewsCountBar = (RelativeLayout) findViewById(R.id.newblog_news_countbar);
		mNewBlogNewsCameraBtn = (ImageView) findViewById(R.id.newblog_news_camera);
		mNewBlogNewsTopicBtn = (ImageView) findViewById(R.id.newblog_news_topic);
		mNewBlogNewsAtBtn = (ImageView) findViewById(R.id.newblog_news_at);
		mNewBlogNewsExpressionBtn = (ImageView) findViewById(R.id.newblog_news_expression);
		mNewBlogNewsAddressBtn = (ImageView) findViewById(R.id.newblog_news_address);
		mNewBlogNewsCount = (TextView) findViewById(R.id.newblog_newsbar_count);
		mNewBlogNewsbarLocation = (ImageView) findViewById(R.id.newblog_newsbar_location);

		mNewBlogBarDivider1 = (TextView) findViewById(R.id.blog_bar_divider_1);
		mNewBlogBarDivider2 = (TextView) findViewById(R.id.blog_bar_divider_2);
		mNewBlogBarDivider3 = (TextView) findViewById(R.id.blog_bar_divider_3);
		mNewBlogBarDivider4 = (TextView) findViewById(R.id.blog_bar_divider_4);
		mNewBlogBarDivider5 = (TextView) findViewById(R.id.blog_bar_divider_5);

		cameraLayout = (LinearLayout) findViewById(R.id.newblog_camera_layout);
		cameraTakePicture = findViewById(R.id.newblog_camera_take);
		cameraGetPicture = findViewById(R.id.newblog_camera_get);
		cameraPuzzle = findViewById(R.id.newblog_jigsaw);
		showImage = (ImageView) findViewById(R.id.newblog_news_show_image);

		expressionLayout = (LinearLayout) findViewById(R.id.newblog_expression_layout);
		expressionKeyboard = (ImageButton) findViewById(R.id.newblog_expression_keyboard);
		expressionExpression = (ImageButton) findViewById(R.id.newblog_expression_expression);
		expressionFontExpression = (ImageButton) findViewById(R.id.newblog_expression_fontexpression);
		expressionBack = (ImageButton) findViewById(R.id.newblog_expression_back);
		expressionGrid = (GridView) findViewById(R.id.newblog_expression_grid);

		mNewBlogReweiboBar = findViewById(R.id.newblog_reweibobar);
		mNewBlogReweiboAtBtn = (ImageView) findViewById(R.id.newblog_reweibo_at);
		mNewBlogReweiboExpressionBtn = (ImageView) findViewById(R.id.newblog_reweibo_expression);
		mNewBlogReweiboLeftBtn = (LinearLayout) findViewById(R.id.newblog_reweibo_left_layout);
		mNewBlogReweiboLeftCheckBox = (CheckBox) findViewById(R.id.newblog_bottom_checkbox1);
		mNewBlogReweiboLeftCheckBoxText = (TextView) findViewById(R.id.newblog_bottom_chenckbox1_text);
		mNewBlogReweiboDivider1 = (TextView) findViewById(R.id.newblog_reweibo_commentnum_sp);
		mNewBlogReweiboDivider2 = (TextView) findViewById(R.id.newblog_reweibo_expression_sp);
		mNewblogCheckboxLayout = (RelativeLayout) findViewById(R.id.newblog_reweibo_commentbar);

		mNewBlogOriginalZone = (ScrollView) findViewById(R.id.newblog_original_layout);
		mNewBlogOriginalText = (TextView) findViewById(R.id.newblog_original);
		mNewBlogOriginalImage = (ImageView) findViewById(R.id.newblog_original_image);
		mNewBlogReweiRetweeted = (TextView) findViewById(R.id.newblog_reweibo);
		mNewBlogReweiboImage = (ImageView) findViewById(R.id.newblog_reweibo_image);

		mNewBlogReweiboRightBtn = (LinearLayout) findViewById(R.id.newblog_reweibo_right_layout);
		mNewBlogReweiboRightCheckBox = (CheckBox) findViewById(R.id.newblog_bottom_checkbox2);
		mNewBlogReweiboRightCheckBoxText = (TextView) findViewById(R.id.newblog_bottom_chenckbox2_text);
		mNewBlogReweiboNumber = (TextView) findViewById(R.id.newblog_reweibo_commentnum);
		mNewBlogTitle = (TextView) findViewById(R.id.newblog_title_title);
		mNewblogOriginalSp = (TextView) findViewById(R.id.newblog_sp);
		// This progress dialog is used only by modes other than new post and direct message; those
		// two report through a notification instead.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.sending));
	}

	@Override
	public void initListener() {
		mNewBlogBackBtn.setOnClickListener(newblogTitleListener);
		mNewBlogOkBtn.setOnClickListener(newblogTitleListener);
		mNewBlogTitleBackground.setOnClickListener(titleClickListener);
		mNewBlogNewsCameraBtn.setOnClickListener(newblogNewsListener);
		mNewBlogNewsTopicBtn.setOnClickListener(newblogNewsListener);
		mNewBlogNewsAtBtn.setOnClickListener(newblogNewsListener);
		mNewBlogNewsExpressionBtn.setOnClickListener(newblogNewsListener);
		mNewBlogNewsAddressBtn.setOnClickListener(newblogNewsListener);

		cameraTakePicture.setOnClickListener(cameraZoneClickListener);
		cameraGetPicture.setOnClickListener(cameraZoneClickListener);
		cameraPuzzle.setOnClickListener(cameraZoneClickListener);

		expressionKeyboard.setOnClickListener(expressionBarClickListener);
		expressionExpression.setOnClickListener(expressionBarClickListener);
		expressionFontExpression
				.setOnClickListener(expressionBarClickListener);
		expressionBack.setOnClickListener(expressionBarClickListener);

		mNewBlogReweiboAtBtn.setOnClickListener(newblogReweiboListener);
		mNewBlogReweiboExpressionBtn.setOnClickListener(newblogReweiboListener);

		mNewBlogReweiboLeftBtn.setOnClickListener(newblogReweiboListener);
		mNewBlogReweiboRightBtn.setOnClickListener(newblogReweiboListener);
		mNewBlogReweiboLeftCheckBox.setOnClickListener(newblogReweiboListener);
		mNewBlogReweiboRightCheckBox
				.setOnClickListener(newblogReweiboListener);

		mNewBlogDetail.setOnClickListener(edittextClickListener);

		mPopupNewBlog.setOnClickListener(newblogOrDMClickListener);
		mPopupDM.setOnClickListener(newblogOrDMClickListener);

		mRepostPopupWeibo.setOnClickListener(repostPopupClickListener);
		mRepostPopupDM.setOnClickListener(repostPopupClickListener);
		mRepostPopupSMS.setOnClickListener(repostPopupClickListener);
		mRepostPopupEmail.setOnClickListener(repostPopupClickListener);

		onResizeListener = new NewBlogRelativelayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A resize with a known old height stores the height change until a value over 200
				// has been recorded; after that the value stays fixed. Example: the layout
				// shrinking from 1200 to 700 stores 500, and later resizes leave it alone. A
				// change of 150 is stored but is overwritten by the next resize.
				if (oldh > 0) {
					keyboardHeight = keyboardHeight > 200 ? keyboardHeight
							: Math.abs(oldh - h);
				}
			}

		};
		relativelayout.setResizeListener(onResizeListener);
		mNewBlogDetail.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the units left. A negative value turns both counters to the
				// warning colour; for example, 284 raw units against a limit of 140 shows -2. Both
				// counters are updated because only one bar is visible in any mode.
				int length = countAvaiableLength(mNewBlogDetail.getText()
						.toString());
				if (length < 0) {
					mNewBlogReweiboNumber
							.setTextColor(theme
									.getColorFromIdentifier(R.color.Compose_140Num_Warning_color));
					mNewBlogNewsCount
							.setTextColor(theme
									.getColorFromIdentifier(R.color.Compose_140Num_Warning_color));
				} else {
					mNewBlogReweiboNumber
							.setTextColor(theme
									.getColorFromIdentifier(R.color.Compose_140Num_color));
					mNewBlogNewsCount.setTextColor(theme
							.getColorFromIdentifier(R.color.Compose_140Num_color));
				}
				mNewBlogReweiboNumber.setText(String.valueOf(length));
				mNewBlogNewsCount.setText(String.valueOf(length));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change commits the whole text, so the latest text is already stored if the
				// activity is destroyed before sending.
				String input = mNewBlogDetail.getText().toString();
				editor.putString("newblog_save_input_content", input);
				editor.commit();
			}

		});

	}

	@Override
	public void initThemeResBacground() {
		// Padding is reset after each themed background because setting a nine-patch background
		// applies that drawable's own padding to the view.
		relativelayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.newblog_bg));
		relativelayout.setPadding(0, 0, 0, 0);
		mNewBlogTitleLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mNewBlogTitleLayout.setPadding(0, 0, 0, 0);
		mPopupView
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.group));
		// The popup content is inset by 2 dp on every side, converted to pixels for this screen's
		// density.
		mPopupView.setPadding(Utils.dip2px(getApplicationContext(), 2),
				Utils.dip2px(getApplicationContext(), 2),
				Utils.dip2px(getApplicationContext(), 2),
				Utils.dip2px(getApplicationContext(), 2));
		// The first popup entry starts highlighted as the current choice, while the direct-message
		// entry has no background.
		mPopupNewBlog.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.group_select));
		mPopupNewBlog.setPadding(0, 0, 0, 0);
		mPopupNewBlog.setText(R.string.newBlog);
		mPopupNewBlog.setTextColor(getResources().getColor(R.color.white));
		mPopupDM.setBackgroundDrawable(null);
		mPopupDM.setPadding(0, 0, 0, 0);
		mPopupDM.setText(R.string.newDM);
		mPopupDM.setTextColor(getResources().getColor(R.color.white));

		mRepostPopView.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group));
		mRepostPopView.setPadding(Utils.dip2px(getApplicationContext(), 2),
				Utils.dip2px(getApplicationContext(), 2),
				Utils.dip2px(getApplicationContext(), 2),
				Utils.dip2px(getApplicationContext(), 2));
		mRepostPopupWeibo.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.group_select));
		mRepostPopupWeibo.setPadding(0, 0, 0, 0);
		mNewBlogNewsbarLocation.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
		mNewBlogBackBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_m_selector));
		mNewBlogBackBtn
				.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.button_icon_close));
		mNewBlogBackBtn.setPadding(0, 0, 0, 0);
		mNewBlogOkBtn
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.button_m_selector));
		mNewBlogOkBtn.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_icon_ok));
		mNewBlogOkBtn.setPadding(0, 0, 0, 0);
		mNewBlogTitleBackground.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_title));
		mNewBlogTitleBackground.setPadding(0, 0, 0, 0);
		mNewBlogNewsCameraBtn.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_1));
		mNewBlogNewsTopicBtn.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_4));
		mNewBlogNewsAtBtn.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_3));
		mNewBlogNewsExpressionBtn
				.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.compose_toolbar_6));
		mNewBlogNewsAddressBtn.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_5));
		mNewBlogBarDivider1.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		mNewBlogBarDivider2.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		mNewBlogBarDivider3.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		mNewBlogBarDivider4.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		mNewBlogBarDivider5.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		mNewBlogReweiboExpressionBtn
				.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.compose_toolbar_6));
		mNewBlogReweiboAtBtn.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_3));
		mNewBlogReweiboDivider1.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		mNewBlogReweiboDivider2.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		/* 默认选择表情 */
		expressionExpression
				.setBackgroundResource(R.drawable.emotion_key_tab_2_1);

		mNewBlogTitle.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));
		mNewBlogDetail
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Content_color));
		mNewblogCheckboxLayout
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.compose_option_bg));
		mNewblogCheckboxLayout.setPadding(0, 0, 0, 0);

		mNewBlogOriginalText
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Compose_Original_color));
		mNewBlogReweiRetweeted
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Compose_Original_color));
		mNewBlogReweiboRightCheckBoxText
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Compose_Option_color));
		mNewBlogReweiboLeftCheckBoxText
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Compose_Option_color));

		cameraLayout
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.compose_option_bg));
		cameraLayout.setPadding(0, 0, 0, 0);

		mNewBlogOriginalZone
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.compose_option_bg));
		// A 4 dp top inset keeps the quoted original text clear of the panel's top edge.
		mNewBlogOriginalZone.setPadding(0, Utils.dip2px(this, 4), 0, 0);

	}

	@Override
	public void initData() {
		// The modules are fetched before handleIntent runs, because the draft and queue modes use
		// imageHandleModule while they set themselves up.
		statusesModule = StatusesModule.getInstance(this);
		messagesModule = MessagesModule.getInstance(this);
		imageHandleModule = ImageHandleModule.getInstantce();
		imageLoader = ImageLoader.getInstance();

		// Uses the cached user when one is present. Otherwise initUserInfo either loads the user
		// from the database or sends the user to log in.
		if (DataCache.getInstance().user != null) {
			mUser = DataCache.getInstance().user;
		} else {
			initUserInfo();
		}

		if (getIntent() != null) {
			handleIntent(getIntent());
		}

		// Emotions are loaded after the mode setup; their adapter is created only when the emotion
		// panel is opened.
		loadExpression();
	}

	/**
	 * An intent whose action is not ACTION_SEND carries this app's own extras. An ACTION_SEND of
	 * text/plain becomes mode 13 and carries only subject and text. An ACTION_SEND of any other
	 * type leaves weiboType at -1, so chooseType sets up only the image click handler.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		String mimeYype = intent.getType();
		boolean isTextPlain = false;
		if (!TextUtils.isEmpty(mimeYype))
			isTextPlain = mimeYype.equalsIgnoreCase("text/plain");
		// Extras come from getIntent(), which is the same intent here because initData passes
		// getIntent() in.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (TextUtils.isEmpty(action)
					|| !(Intent.ACTION_SEND.equals(action))) {
				// Bundle getters return false, 0 or null for absent keys, so a missing uid leaves
				// direct messages addressed by screen name.
				jumpToNext = bundle.getBoolean("pic_from_other");
				weiboType = bundle.getInt("task_type");
				mSubject = bundle.getString(Intent.EXTRA_SUBJECT);
				mContentText = bundle.getString(Intent.EXTRA_TEXT);
				mPicPath = bundle.getString("picturePath");
				atUsername = bundle.getString("screen_name");
				uid = bundle.getLong("uid");
			} else if (isTextPlain) {
				weiboType = 13;
				mSubject = bundle.getString(Intent.EXTRA_SUBJECT);
				mContentText = bundle.getString(Intent.EXTRA_TEXT);
			}
			chooseType(bundle);
		}
	}

	private void initUserInfo() {
		// A user id of 0 means no stored login: the login screen is started and mUser stays null.
		// Otherwise the user row is loaded, cached in DataCache, and its access token is installed
		// for later HTTP calls. If no row is found, nothing is set.
		long userId = Utils.getUserId(this);
		if (userId == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			mUser = SQLiteProviderCommon.providerFactory(this).findUserById(
					String.valueOf(userId));
			if (mUser != null) {
				DataCache.getInstance().user = mUser;
				HttpAccessUtil.getInstance().setAccessToken(
						new Oauth2AccessToken(mUser.getAccessToken(), null,
								null));
				Utility.setAuthorization(new Oauth2AccessTokenHeader());
			}
		}
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	protected void onPause() {
		// Captures the current text so that mContentText matches the editor when the screen
		// returns.
		mContentText = mNewBlogDetail.getText().toString();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		mNewBlogDetail.getContext();

		Bundle bundle;
		String title;
		int index;
		Editable edit;
		int selectStart;

		switch (requestCode) {
		case LOCATION_RESULT:/* 生活 地点返回 */
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				// Picking a place always restores the post limit of 140.
				MAX_LENGTH = 140;
				bundle = data.getExtras();
				title = bundle.getString("title");
				index = mNewBlogDetail.getSelectionStart();
				edit = mNewBlogDetail.getText();
				if (title.length() > 0) {
					if (index != edit.toString().length()) {
						edit.insert(index,
								getString(R.string.iam_at) + ":#" + title + "#");
					} else {
						edit.append(getString(R.string.iam_at) + ":#" + title
								+ "#");
					}
				}
				// Returned coordinates are kept only while location is switched on for the whole
				// application. Otherwise the location icon is hidden and the earlier coordinates
				// stay unchanged.
				if (WeiboApplication.OpenLocation) {
					longitude = bundle.getDouble("longitude");
					latitude = bundle.getDouble("latitude");
					mNewBlogNewsbarLocation.setVisibility(View.VISIBLE);
				} else {
					mNewBlogNewsbarLocation.setVisibility(View.GONE);
				}
			} else if (resultCode == RESULT_CANCELED && jumpToNext) {
				finish();
			} else {
				if (WeiboApplication.OpenLocation) {
					mNewBlogNewsbarLocation.setVisibility(View.VISIBLE);
				} else {
					mNewBlogNewsbarLocation.setVisibility(View.GONE);
				}
			}
			break;

		case HANDLE_IMAGE:/* 图像设置返回 */
			// The image screen leaves its result in imageHandleModule. The picture size is
			// recorded from the bitmap, the text and thumbnail are refreshed, and the crop origin
			// is reset to 0,0.
			if (resultCode == RESULT_OK) {
				if (imageHandleModule != null
						&& imageHandleModule.originalBitmap != null) {
					imageHandleModule.mWidth = imageHandleModule.originalBitmap
							.getWidth();
					imageHandleModule.mHeight = imageHandleModule.originalBitmap
							.getHeight();

					seEditContentAndShowImage();
				}
				setStartXYZero();
			} else {
				// On any other result the picture is reloaded from its stored path, so the
				// thumbnail still matches the file.
				if (imageHandleModule != null
						&& !TextUtils.isEmpty(imageHandleModule.picturePath)) {
					imageHandleModule.getBitmapByFilePath(true);
					setShowImageView();
				}
			}
			break;
		/* 获取点击的用户名，显示在新微博中 。 提到 */
		case MENTION_RESULT:
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				MAX_LENGTH = 140;
				String mentionName;
				bundle = data.getExtras();
				mentionName = bundle.getString("mentionName");
				edit = mNewBlogDetail.getText();
				selectStart = mNewBlogDetail.getSelectionStart();
				// Inserts inside the text only when the cursor sits strictly before the end; a
				// cursor at the end, or -1 with no selection, appends instead. The trailing space
				// ends the mention.
				if (selectStart >= 0 && selectStart < edit.length()) {
					edit.insert(selectStart, "@" + mentionName + " ");
				} else {
					edit.append("@" + mentionName + " ");
				}
			}
			break;

		case DM_RESULT:
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				bundle = data.getExtras();
				if (bundle != null) {
					mNewBlogTitle.setText(bundle.getString("screen_name"));
					uid = bundle.getLong("uid");
				}
				// Picking a direct-message recipient switches to mode 11 with a limit of 300 and
				// the compact bar. The title can no longer be tapped to switch modes.
				weiboType = 11;
				mNewBlogTitleBackground.setEnabled(false);
				MAX_LENGTH = 300;
				mNewBlogReweiboNumber.setText("300");
				mNewBlogNewsCountBar.setVisibility(View.GONE);
				mNewBlogNewsBar.setVisibility(View.GONE);
				mNewBlogReweiboBar.setVisibility(View.VISIBLE);
				mNewBlogReweiboAtBtn.setVisibility(View.GONE);
				mNewBlogTitleArrow.setVisibility(View.GONE);
			}
			break;
		case REPOST_DM_RESULT:
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				bundle = data.getExtras();
				if (bundle != null) {
					mNewBlogTitle.setText(bundle.getString("screen_name"));
					uid = bundle.getLong("uid");
					// The recipient screen returns the prepared message text, and that text
					// replaces the editor content.
					repostDmContent = bundle.getString("DMCONTENT");
				}
				weiboType = 11;
				mNewBlogDetail.setText(repostDmContent);
				mNewBlogTitleBackground.setEnabled(false);
				mNewblogCheckboxLayout.setVisibility(View.GONE);
				mNewBlogTitleArrow.setVisibility(View.GONE);
				mNewBlogReweiboBar.setVisibility(View.VISIBLE);
				mNewBlogNewsCountBar.setVisibility(View.GONE);
				mNewBlogReweiboAtBtn.setVisibility(View.GONE);
				mNewBlogReweiboLeftBtn.setVisibility(View.GONE);
				mNewBlogReweiboRightBtn.setVisibility(View.GONE);
				MAX_LENGTH = 300;
				// The counter is computed from the returned text under the new limit of 300.
				int length = countAvaiableLength(repostDmContent);
				mNewBlogReweiboNumber.setText(String.valueOf(length));
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog aDialog = null;
		String dialogOk = getString(R.string.alert_dialog_ok);
		String dialogCancel = getString(R.string.alert_dialog_cancel);
		// On SDK levels below 14 the two labels are swapped. Each handler acts only on the level
		// where its button carries the OK label, so OK always replaces the picture and Cancel does
		// nothing, whichever side it sits on.
		if (UtilsForActivity.sdkLevelLessThan14()) {
			dialogOk = getString(R.string.alert_dialog_cancel);
			dialogCancel = getString(R.string.alert_dialog_ok);
		}
		switch (id) {
		case TAKE_PICTURE_DIALOG:
			aDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tips)
					.setMessage(R.string.replace_pic_or_no)
					.setNegativeButton(dialogCancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (UtilsForActivity
											.sdkLevelLessThan14()) {
										// Replacing a picture resets the module and hides the
										// thumbnail before the new capture flow opens.
										imageHandleModule.reset();
										showImage.setVisibility(View.GONE);
										startTakePhotoActivity();
									}
								}
							})
					.setPositiveButton(dialogOk,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!UtilsForActivity
											.sdkLevelLessThan14()) {
										imageHandleModule.reset();
										showImage.setVisibility(View.GONE);
										startTakePhotoActivity();
									}
								}
							}).create();
			break;
		case GET_PICTURE_DIALOG:
			aDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tips)
					.setMessage(R.string.replace_pic_or_no)
					.setNegativeButton(dialogCancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (UtilsForActivity
											.sdkLevelLessThan14()) {
										imageHandleModule.reset();
										showImage.setVisibility(View.GONE);
										startGetPicActivity();
									}
								}
							})
					.setPositiveButton(dialogOk,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!UtilsForActivity
											.sdkLevelLessThan14()) {
										imageHandleModule.reset();
										showImage.setVisibility(View.GONE);
										startGetPicActivity();
									}
								}
							}).create();
			break;
		case PUZZLE_PICTURE_DIALOG:
			aDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tips)
					.setMessage(R.string.replace_pic_or_no)
					.setNegativeButton(dialogCancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (UtilsForActivity
											.sdkLevelLessThan14()) {
										imageHandleModule.reset();
										showImage.setVisibility(View.GONE);
										startPintuActivity();
									}
								}
							})
					.setPositiveButton(dialogOk,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!UtilsForActivity
											.sdkLevelLessThan14()) {
										imageHandleModule.reset();
										showImage.setVisibility(View.GONE);
										startPintuActivity();
									}
								}
							}).create();
			break;
		}
		return aDialog;
	}

	/**
	 * 是否保存草稿
	 */
	private void whetherSaveDraft() {
		// Only plain new-post mode offers to save a draft; every other mode only asks whether to
		// discard. The same SDK label swap as in onCreateDialog keeps the save action on the
		// button labelled Save.
		if (weiboType == NEW_BLOG) {
			String dialogOk = getString(R.string.save);
			String dialogCancel = getString(R.string.alert_dialog_cancel);
			if (UtilsForActivity.sdkLevelLessThan14()) {
				dialogOk = getString(R.string.alert_dialog_cancel);
				dialogCancel = getString(R.string.save);
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.save_or_not)
					.setPositiveButton(dialogOk,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!UtilsForActivity
											.sdkLevelLessThan14()) {
										// The preference copy of the text is cleared first. A save
										// that throws is reported with a failure toast, and the
										// screen closes either way.
										editor.putString(
												"newblog_save_input_content",
												"");
										editor.commit();
										try {
											saveDraft();
											mApp.showToast(
													getResources()
															.getString(
																	R.string.draft_save_succeed),
													Toast.LENGTH_SHORT, true);
										} catch (Exception e) {
											mApp.showToast(
													getResources()
															.getString(
																	R.string.draft_save_failed),
													Toast.LENGTH_SHORT, true);
										}
										UtilsForActivity
												.hideSoftKeyboardNotAlways(WeiboNewBlogActivity.this);
										imageHandleModule.reset();
										finish();
									}
								}
							})
					.setNegativeButton(dialogCancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (UtilsForActivity
											.sdkLevelLessThan14()) {
										editor.putString(
												"newblog_save_input_content",
												"");
										editor.commit();
										try {
											saveDraft();
											mApp.showToast(
													getResources()
															.getString(
																	R.string.draft_save_succeed),
													Toast.LENGTH_SHORT, true);
										} catch (Exception e) {
											mApp.showToast(
													getResources()
															.getString(
																	R.string.draft_save_failed),
													Toast.LENGTH_SHORT, true);
										}
										UtilsForActivity
												.hideSoftKeyboardNotAlways(WeiboNewBlogActivity.this);
										imageHandleModule.reset();
										finish();
									}
								}
							})
					.setNeutralButton(R.string.unSave,
							new DialogInterface.OnClickListener() {
								// Leaving without saving clears the stored text and the picture
								// state on any SDK level.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									editor.putString(
											"newblog_save_input_content", "");
									editor.commit();
									UtilsForActivity
											.hideSoftKeyboardNotAlways(WeiboNewBlogActivity.this);
									imageHandleModule.reset();
									finish();
								}
							}).create().show();
		} else {
			String dialogOk = getString(R.string.alert_dialog_ok);
			String dialogCancel = getString(R.string.alert_dialog_cancel);
			if (UtilsForActivity.sdkLevelLessThan14()) {
				dialogOk = getString(R.string.alert_dialog_cancel);
				dialogCancel = getString(R.string.alert_dialog_ok);
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.discard_edits)
					.setPositiveButton(dialogOk,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!UtilsForActivity
											.sdkLevelLessThan14()) {
										editor.putString(
												"newblog_save_input_content",
												"");
										editor.commit();
										UtilsForActivity
												.hideSoftKeyboardNotAlways(WeiboNewBlogActivity.this);
										if (imageHandleModule != null) {
											imageHandleModule.reset();
										}
										finish();
									}
								}
							})
					.setNegativeButton(dialogCancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (UtilsForActivity
											.sdkLevelLessThan14()) {
										editor.putString(
												"newblog_save_input_content",
												"");
										editor.commit();
										UtilsForActivity
												.hideSoftKeyboardNotAlways(WeiboNewBlogActivity.this);
										imageHandleModule.reset();
										finish();
									}
								}
							}).create().show();
		}
	}

	/**
	 * 保存草稿
	 */
	private void saveDraft() {
		// Stores the text, the crop rectangle, the owner and the location. A missing coordinate
		// (-1000) is stored as null. DataCache must hold the user. Without a picture, the path is
		// null and the cut flag is 0; with a picture, only the path is set here.
		Draft draft = new Draft();
		draft.setContent(mNewBlogDetail.getText().toString());
		draft.setHeight(imageHandleModule.mHeight);
		draft.setWidth(imageHandleModule.mWidth);
		draft.setStartX(imageHandleModule.mStartX);
		draft.setStartY(imageHandleModule.mStartY);
		draft.setUid(DataCache.getInstance().user.getId());
		draft.setLatitude(latitude > -1000 ? String.valueOf(latitude) : null);
		draft.setLongitude(longitude > -1000 ? String.valueOf(longitude) : null);

		if (imageHandleModule.hasPicture) {
			draft.setImage_path(imageHandleModule.picturePath);
		} else {
			draft.setImage_path(null);
			draft.setImageAlreadyCut(0);
		}
		SQLiteProviderCommon.providerFactory(this).addDraft(draft);
	}

	/**
	 * 地址，地点
	 */
	private void startLocationSearch() {
		Intent intent = new Intent(this, LocationActivity.class);
		startActivityForResult(intent, LOCATION_RESULT);
	}

	/**
	 * Flag 0 opens the image screen to view the picture and flag 1 opens it to crop; only the crop
	 * call waits for a result.
	 */
	private Intent startShowOrCutPic(int flag) {
		Intent intent = new Intent(this, DisposeNewBlogImageActivity.class);
		intent.putExtra("flag", flag);
		return intent;
	}

	/**
	 * 相机事件
	 */
	private void cameraClickEvent() {
		// The panel takes the measured keyboard height and the keyboard is hidden, so the panel
		// appears where the keyboard was. Before any resize has been measured, that height is 0.
		ViewGroup.LayoutParams params = cameraLayout.getLayoutParams();
		params.height = keyboardHeight;
		UtilsForActivity.hideSoftKeyboardNotAlways(this);
		cameraLayout.setVisibility(View.VISIBLE);
		expressionLayout.setVisibility(View.GONE);
	}

	/**
	 * 表情
	 */
	private void expressionClickEvent() {
		ViewGroup.LayoutParams params = expressionLayout.getLayoutParams();
		params.height = keyboardHeight;
		UtilsForActivity.hideSoftKeyboardNotAlways(this);
		expressionLayout.setVisibility(View.VISIBLE);
		cameraLayout.setVisibility(View.GONE);
		mNewBlogOriginalZone.setVisibility(View.GONE);
		// A new adapter is built each time the panel opens, and the emoji view is selected with
		// six columns. Switching tabs later only refreshes this adapter.
		expressionAdapter = new ExpressionAdapter(this);
		isTxtExpression = false;
		expressionGrid.setNumColumns(6);
		expressionGrid.setVerticalSpacing(0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not dp.
		lp.setMargins(20, 2, 0, 0);
		expressionGrid.setLayoutParams(lp);
		expressionGrid.setAdapter(expressionAdapter);

	}

	/**
	 * 原文显示
	 */
	private void showOriginalText() {
		// Same keyboard-height sizing as the other panels; the emotion panel is hidden so that
		// only one panel occupies the space.
		ViewGroup.LayoutParams params = mNewBlogOriginalZone.getLayoutParams();
		params.height = keyboardHeight;
		UtilsForActivity.hideSoftKeyboardNotAlways(this);
		mNewBlogOriginalZone.setVisibility(View.VISIBLE);
		expressionLayout.setVisibility(View.GONE);
	}

	/**
	 * 选择类型
	 * 
	 * @param bundle
	 */
	private void chooseType(Bundle bundle) {

		// The thumbnail click handler is set for every mode, even when no picture is shown.
		showImage.setOnClickListener(showImageClickListener);

		// NEW_BLOG and 13 share one setup; MENTION uses it too, with an @name prefill.
		// LOCATION_INTO sets up a new post and then opens location search at once.
		switch (weiboType) {
		case NEW_BLOG:
		case 13:
			newblogInto();
			break;
		case COMMENT:
			status = (Status) bundle.get("STATUS");
			commentInto();
			break;
		case REPOST:
			status = (Status) bundle.get("STATUS");
			repostInto();
			break;
		case REPLY_COMMENT:
			comment = (Comment) bundle.get("COMMENT");
			replycommentInto();
			break;
		case MENTION:
			newblogInto();
			break;
		case LOCATION_INTO:
			locationInto();
			startLocationSearch();
			break;
		case FEEDBACK:
			feedbackToVellefen();
			break;
		case DRAFT:
			mDraft = (Draft) bundle.getSerializable("draft");
			draftInto();
			break;
		case 11:
			newDMblogInto();
			break;
		// Mode 12 becomes NEW_BLOG through changePicBlogTitle, so the send path treats it as a
		// plain post with a picture.
		case 12:
			setAndChangeNewBlogTitle();
			seEditContentAndShowImage();
			break;
		case 14:
			queue = (WeiboQueue) bundle.getSerializable("weibo_queue");
			weiboQueueInto();
			break;
		}
	}

	private void newblogInto() {// 发微博
		mNewBlogTitle.setText(getString(R.string.newBlog));
		mNewBlogNewsCountBar.setVisibility(View.VISIBLE);
		mNewBlogNewsBar.setVisibility(View.VISIBLE);
		// Prefills run in order: intent text first, then @name for MENTION, then any text saved in
		// preferences, and each one replaces the one before.
		if (!TextUtils.isEmpty(mContentText)) {
			mNewBlogDetail.setText(mContentText);
			mNewBlogDetail.setSelection(mNewBlogDetail.length());
		}
		if (MENTION == weiboType && !TextUtils.isEmpty(atUsername)) {
			mNewBlogDetail.setText("@" + atUsername);
			mNewBlogDetail.setSelection(mNewBlogDetail.length());
		}
		if (WeiboApplication.OpenLocation) {// 地址
			mNewBlogNewsbarLocation.setVisibility(View.VISIBLE);
			// With location on but no coordinate yet, the last known fix is used. With no fix at
			// all, location is switched off for the whole application.
			if (latitude == -1000 || longitude == -1000) {
				Location location = UtilsForActivity
						.getLastKnownLocation(WeiboNewBlogActivity.this);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				} else {
					WeiboApplication.OpenLocation = false;
					mNewBlogNewsbarLocation.setVisibility(View.GONE);
				}
			}
		} else {
			mNewBlogNewsbarLocation.setVisibility(View.GONE);
		}
		// Saved text from an earlier session overrides whatever the intent supplied.
		String afterInput = saveInput.getString("newblog_save_input_content",
				"");
		if (afterInput.length() > 0) {
			mNewBlogDetail.setText(afterInput);
			mNewBlogDetail.setSelection(afterInput.length());
		}
		MAX_LENGTH = 140;
		int length = countAvaiableLength(afterInput);
		mNewBlogNewsCount.setText(String.valueOf(length));
	}

	private void repostInto() {// 转发
		// 前台操作
		mNewBlogTitle.setText(getString(R.string.otherBlog));
		mNewBlogReweiboLeftCheckBoxText.setText(getString(R.string.comment_simultaneous));
		mNewBlogReweiboRightCheckBoxText.setText(getString(R.string.comment_with_original));
		mNewblogCheckboxLayout.setVisibility(View.VISIBLE);
		mNewBlogReweiboBar.setVisibility(View.VISIBLE);
		mNewBlogReweiboLeftBtn.setVisibility(View.VISIBLE);
		mNewBlogNewsCountBar.setVisibility(View.GONE);
		mNewBlogTitleArrow.setVisibility(View.VISIBLE);
		// A repost of a repost previews both the reposter's text and the retweeted original, with
		// the original's thumbnail. A first-level repost previews only the status and its own
		// thumbnail. The right checkbox, which comments on the original, is shown only in the
		// first case.
		if (status.getRetweeted_status() != null) {
			String originalText = getString(R.string.transmit) + ": @"
					+ status.getUser().getScreenName() + ": "
					+ status.getText();
			String retweetedText;
			if (status.getRetweeted_status().getUser() != null) {
				retweetedText = getString(R.string.weiboContent)
						+ "@"
						+ status.getRetweeted_status().getUser()
								.getScreenName() + ": "
						+ status.getRetweeted_status().getText();
			} else {
				retweetedText = status.getRetweeted_status().getText();
			}
			mNewBlogOriginalText.setText(originalText);
			mNewBlogReweiRetweeted.setText(retweetedText);
			mNewBlogReweiRetweeted.setVisibility(View.VISIBLE);
			mNewBlogReweiboRightBtn.setVisibility(View.VISIBLE);
			if (status.getRetweeted_status().getThumbnail_pic().length() > 0) {
				imageLoader.displayImage(status.getRetweeted_status()
						.getThumbnail_pic(), mNewBlogReweiboImage, ImageLoader.TYPE_AVATAR, theme);
				mNewBlogReweiboImage.setVisibility(View.VISIBLE);
			} else {
				mNewBlogReweiboImage.setVisibility(View.GONE);
			}
		} else {
			mNewblogOriginalSp.setVisibility(View.GONE);
			String originalText = getString(R.string.weiboContent) + "@"
					+ status.getUser().getScreenName() + ": "
					+ status.getText();
			mNewBlogOriginalText.setText(originalText);
			if (status.getThumbnail_pic().length() > 0) {
				imageLoader.displayImage(status.getThumbnail_pic(),
						mNewBlogReweiboImage, ImageLoader.TYPE_THUMB, theme);
				mNewBlogReweiboImage.setVisibility(View.VISIBLE);
			} else {
				mNewBlogReweiboImage.setVisibility(View.GONE);
			}
		}
		if (status.getRetweeted_status() != null) {
			// Reposting a repost prefills "//@reposter:text" with the cursor at 0, so new words go
			// in front of the carried chain. A first-level repost starts empty.
			String tempString = "//@" + status.getUser().getScreenName() + ":"
					+ status.getText();
			mNewBlogDetail.requestFocus();
			mNewBlogDetail.setText(tempString);
			mNewBlogDetail.setSelection(0);
		} else {
			mNewBlogDetail.setText("");
		}
		MAX_LENGTH = 140;
		int length = countAvaiableLength(mNewBlogDetail.getText().toString());
		mNewBlogReweiboNumber.setText(String.valueOf(length));
	}

	private int countAvaiableLength(String textContent) {
		// Utils.length gives a raw count. This halves it, rounding up, and subtracts the result
		// from MAX_LENGTH. Example: a raw 5 uses 3 units, leaving 137 of 140; a raw 0 leaves the
		// full 140, which the send button reads as empty text.
		int length = Utils.length(textContent);
		return MAX_LENGTH - (length % 2 > 0 ? (length / 2 + 1) : (length / 2));
	}

	private void commentInto() {// 评论
		// The left checkbox text changes to the reply-at-the-same-time wording. In this mode its
		// state becomes sendRepost.
		mNewBlogReweiboLeftCheckBoxText.setText(getString(R.string.sametime_reply));
		mNewBlogTitle.setText(getString(R.string.comment_blog));
		if (status.getRetweeted_status() != null) {
			String originalText = getString(R.string.transmit) + ":@"
					+ status.getUser().getScreenName() + ": "
					+ status.getText();
			String retweetedText;
			if (status.getRetweeted_status().getUser() != null) {
				retweetedText = getString(R.string.weiboContent)
						+ "@"
						+ status.getRetweeted_status().getUser()
								.getScreenName() + ": "
						+ status.getRetweeted_status().getText();
			} else {
				retweetedText = status.getRetweeted_status().getText();
			}
			mNewBlogOriginalText.setText(originalText);
			mNewBlogReweiRetweeted.setText(retweetedText);
			mNewBlogReweiRetweeted.setVisibility(View.VISIBLE);
			if (status.getRetweeted_status().getThumbnail_pic().length() > 0) {
				imageLoader.displayImage(status.getRetweeted_status()
						.getThumbnail_pic(), mNewBlogReweiboImage, ImageLoader.TYPE_AVATAR, theme);
				mNewBlogReweiboImage.setVisibility(View.VISIBLE);
			} else {
				mNewBlogReweiboImage.setVisibility(View.GONE);
			}
		} else {
			mNewblogOriginalSp.setVisibility(View.GONE);
			String originalText = getString(R.string.weiboContent) + "@"
					+ status.getUser().getScreenName() + ": "
					+ status.getText();
			mNewBlogOriginalText.setText(originalText);
			if (status.getThumbnail_pic().length() > 0) {
				imageLoader.displayImage(status.getThumbnail_pic(),
						mNewBlogReweiboImage, ImageLoader.TYPE_THUMB, theme);
				mNewBlogReweiboImage.setVisibility(View.VISIBLE);
			} else {
				mNewBlogReweiboImage.setVisibility(View.GONE);
			}
		}
		mNewblogCheckboxLayout.setVisibility(View.VISIBLE);
		mNewBlogReweiboBar.setVisibility(View.VISIBLE);
		mNewBlogReweiboLeftBtn.setVisibility(View.VISIBLE);
		mNewBlogNewsCountBar.setVisibility(View.GONE);
		// Comments cannot switch to another mode, so the title tap is disabled and its arrow is
		// hidden.
		mNewBlogTitleBackground.setEnabled(false);
		mNewBlogTitleArrow.setVisibility(View.GONE);
	}

	private void replycommentInto() {// 回复评论
		// The editor is prefilled with the reply prefix and @commenter, with the cursor placed
		// after it. The preview shows the comment together with the status, or that status's
		// retweeted original, that the comment belongs to.
		String replyComment = getString(R.string.replyretweet) + "@"
				+ comment.getUser().getScreenName() + ":";
		mNewBlogDetail.requestFocus();
		mNewBlogDetail.setText(replyComment);
		mNewBlogDetail.setSelection(replyComment.length());
		mNewBlogTitle.setText(getString(R.string.replyWeibo));
		Status repostStatus = comment.getStatus();
		if (repostStatus.getRetweeted_status() != null) {
			String originalText = "@"
					+ comment.getUser().getScreen_name()
					+ ":"
					+ comment.getText();
			String retweetedText;
			if (repostStatus.getRetweeted_status().getUser() != null) {
				retweetedText = getString(R.string.weiboContent)
						+ "@"
						+ repostStatus.getRetweeted_status().getUser()
								.getScreenName() + ": "
						+ repostStatus.getRetweeted_status().getText();
			} else {
				retweetedText = repostStatus.getRetweeted_status().getText();
			}
			mNewBlogOriginalText.setText(originalText);
			mNewBlogReweiRetweeted.setText(retweetedText);
			mNewBlogReweiRetweeted.setVisibility(View.VISIBLE);
			if (repostStatus.getRetweeted_status().getThumbnail_pic().length() > 0) {
				imageLoader.displayImage(repostStatus.getRetweeted_status()
						.getThumbnail_pic(), mNewBlogReweiboImage, ImageLoader.TYPE_AVATAR, theme);
				mNewBlogReweiboImage.setVisibility(View.VISIBLE);
			} else {
				mNewBlogReweiboImage.setVisibility(View.GONE);
			}
		} else {
			String originalText = "@"
					+ comment.getUser().getScreen_name()
					+ ":"
					+ comment.getText();
			String retweetedText;
			if (repostStatus.getUser() != null) {
				retweetedText = getString(R.string.weiboContent) + "@"
						+ repostStatus.getUser().getScreenName() + ": "
						+ repostStatus.getText();
			} else {
				retweetedText = repostStatus.getText();
			}
			mNewBlogOriginalText.setText(originalText);
			mNewBlogReweiRetweeted.setText(retweetedText);
			mNewBlogReweiRetweeted.setVisibility(View.VISIBLE);
			if (repostStatus.getThumbnail_pic().length() > 0) {
				imageLoader.displayImage(repostStatus.getThumbnail_pic(),
						mNewBlogReweiboImage, ImageLoader.TYPE_THUMB, theme);
				mNewBlogReweiboImage.setVisibility(View.VISIBLE);
			} else {
				mNewBlogReweiboImage.setVisibility(View.GONE);
			}
		}
		// Replies use the post limit of 140, counted with the prefill already included.
		MAX_LENGTH = 140;
		int length = countAvaiableLength(mNewBlogDetail.getText().toString());
		mNewBlogReweiboNumber.setText(String.valueOf(length));
		mNewblogCheckboxLayout.setVisibility(View.VISIBLE);
		mNewBlogReweiboBar.setVisibility(View.VISIBLE);
		mNewBlogReweiboLeftBtn.setVisibility(View.VISIBLE);
		mNewBlogReweiboLeftCheckBoxText.setText(getResources().getString(
				R.string.sametime_reply));
		mNewBlogNewsCountBar.setVisibility(View.GONE);
		mNewBlogTitleBackground.setEnabled(false);
		mNewBlogTitleArrow.setVisibility(View.GONE);
	}

	private void weiboQueueInto() {
		mNewBlogTitle.setText(getString(R.string.newBlog));
		mNewBlogNewsBar.setVisibility(View.VISIBLE);
		// Nothing on this path sets coordinates, so they keep their initial -1000 and the location
		// icon stays hidden.
		if (longitude > -1000 && latitude > -1000) {
			WeiboApplication.OpenLocation = true;
			mNewBlogNewsbarLocation.setVisibility(View.VISIBLE);
		} else {
			mNewBlogNewsbarLocation.setVisibility(View.GONE);
		}
		mContentText = queue.getContent();
		mNewBlogDetail.requestFocus();
		mNewBlogDetail.setText(mContentText);
		mNewBlogDetail.setSelection(mContentText.length());
		imageHandleModule.picturePath = queue.getImagePath();
		// The picture is shown only when the path is non-empty and the bitmap loads from it.
		if (!TextUtils.isEmpty(imageHandleModule.picturePath)
				&& imageHandleModule.getBitmapByFilePath(true)) {
			seEditContentAndShowImage();
		}
		mNewBlogTitleBackground.setEnabled(false);
		mNewBlogTitleArrow.setVisibility(View.GONE);
	}

	private void draftInto() {
		mNewBlogTitle.setText(getString(R.string.newBlog));
		mNewBlogNewsBar.setVisibility(View.VISIBLE);
		// Stored coordinates are parsed back from strings. Both must be present for location to be
		// switched on again.
		if (!TextUtils.isEmpty(mDraft.getLongitude())) {
			longitude = Double.parseDouble(mDraft.getLongitude());
		}
		if (!TextUtils.isEmpty(mDraft.getLatitude())) {
			latitude = Double.parseDouble(mDraft.getLatitude());
		}
		if (longitude > -1000 && latitude > -1000) {
			WeiboApplication.OpenLocation = true;
			mNewBlogNewsbarLocation.setVisibility(View.VISIBLE);
		} else {
			mNewBlogNewsbarLocation.setVisibility(View.GONE);
		}
		String content = mDraft.getContent();
		mContentText = content;
		mNewBlogDetail.requestFocus();
		mNewBlogDetail.setText(content);
		mNewBlogDetail.setSelection(content.length());
		// The module is reset before the draft's path is set, so crop values from an earlier
		// picture do not carry over.
		imageHandleModule.reset();
		imageHandleModule.picturePath = mDraft.getImage_path();
		if (!TextUtils.isEmpty(imageHandleModule.picturePath)
				&& imageHandleModule.getBitmapByFilePath(true)) {
			seEditContentAndShowImage();
		}
		mNewBlogTitleBackground.setEnabled(false);
		mNewBlogTitleArrow.setVisibility(View.GONE);
	}

	private void feedbackToVellefen() {// 反馈微主页
		mNewBlogTitle.setText(R.string.more_feedback);
		// Feedback uses the compact bar without the @ button and cannot switch modes.
		mNewBlogReweiboBar.setVisibility(View.VISIBLE);
		mNewBlogNewsCountBar.setVisibility(View.GONE);
		mNewBlogReweiboAtBtn.setVisibility(View.GONE);
		mNewBlogTitleBackground.setEnabled(false);
		mNewBlogTitleArrow.setVisibility(View.GONE);
	}

	private void newDMblogInto() { // 发私信
		// The recipient comes from the intent's screen_name; sendDM uses uid when it is positive
		// and atUsername otherwise.
		mNewBlogTitle.setText(atUsername);
		mNewBlogReweiboBar.setVisibility(View.VISIBLE);
		mNewBlogNewsCountBar.setVisibility(View.GONE);
		mNewBlogReweiboAtBtn.setVisibility(View.GONE);
		mNewBlogTitleArrow.setVisibility(View.GONE);
		mNewBlogReweiboNumber.setText("300");
	}

	private void setAndChangeNewBlogTitle() {
		setNewBlogTitleText();
		changePicBlogTitle();
	}

	private void setOriginalEditContent() {
		// An empty text is replaced by the default share-picture string, and the cursor is moved
		// to the end.
		if (!TextUtils.isEmpty(mContentText)) {
			mNewBlogDetail.setText(mContentText);
		} else {
			mNewBlogDetail.setText(R.string.sharePic);
		}
		mNewBlogDetail.setSelection(mNewBlogDetail.length());
	}

	private void setNewBlogTitleText() {
		mNewBlogTitle.setText(getString(R.string.newBlog));
		mNewBlogNewsCount.setVisibility(View.VISIBLE);
		mNewBlogNewsBar.setVisibility(View.VISIBLE);
	}

	private void changePicBlogTitle() {
		// Forces plain new-post mode and stops the title from opening the mode popup.
		weiboType = NEW_BLOG;
		mNewBlogTitleBackground.setClickable(false);
		mNewBlogTitleArrow.setVisibility(View.GONE);
	}

	private void seEditContentAndShowImage() {
		setOriginalEditContent();
		// The thumbnail is refreshed only when a full bitmap is loaded; the text is set either
		// way.
		if (imageHandleModule.originalBitmap != null) {
			setShowImageView();
		}
	}

	private void setShowImageView() {
		// The thumbnail is a 60x60 scaled copy stored back on the module. A null or recycled
		// result hides the view.
		imageHandleModule.compressPictureBitmap = imageHandleModule
				.resizeBitmap(imageHandleModule.originalBitmap, 60, 60);
		if (imageHandleModule.compressPictureBitmap != null
				&& !imageHandleModule.compressPictureBitmap.isRecycled()) {
			showImage.setVisibility(View.VISIBLE);
			showImage.setImageBitmap(imageHandleModule.compressPictureBitmap);
		} else {
			showImage.setVisibility(View.GONE);
		}
	}

	private void locationInto() {
		setNewBlogTitleText();
		mNewBlogNewsbarLocation.setVisibility(View.VISIBLE);
		Editable editable = mNewBlogDetail.getText();
		Selection.setSelection(editable, editable.length());
		// Sending from here then goes through the plain new-post path.
		weiboType = NEW_BLOG;
	}

	private View.OnClickListener showImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A bottom-styled dialog offering delete, view, crop and cancel.
			showImageDialog = new Dialog(WeiboNewBlogActivity.this,
					R.style.Dialog_Theme_Bottom);
			showImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			showImageDialog.setContentView(R.layout.newblog_showimage_dialog);
			Button delete = (Button) showImageDialog.findViewById(R.id.delete);
			Button show = (Button) showImageDialog.findViewById(R.id.show);
			Button cutbtn = (Button) showImageDialog.findViewById(R.id.cut);
			Button cancel = (Button) showImageDialog.findViewById(R.id.cancel);
			delete.setOnClickListener(showImageDialogClickListener);
			show.setOnClickListener(showImageDialogClickListener);
			cutbtn.setOnClickListener(showImageDialogClickListener);
			cancel.setOnClickListener(showImageDialogClickListener);

			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			Window dialogWindow = showImageDialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.x = 0;
			p.y = 1000;
			// The window is sized to full screen width and 60% of the screen height; for example,
			// a 1280-pixel-tall display gives 768. y is pushed down to place it at the bottom.
			p.height = (int) (d.getHeight() * 0.6);
			p.width = d.getWidth();
			showImageDialog.show();
		}
	};

	private View.OnClickListener showImageDialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete:
				// Both bitmaps are released before the reset clears the module's references to
				// them.
				ImageHandleModule
						.destroyBitmap(imageHandleModule.originalBitmap);
				ImageHandleModule
						.destroyBitmap(imageHandleModule.compressPictureBitmap);
				imageHandleModule.reset();
				showImage.setVisibility(View.GONE);
				break;
			case R.id.show:
				startActivity(startShowOrCutPic(0));
				break;
			case R.id.cut:
				// Only cropping waits for a result, which comes back as HANDLE_IMAGE.
				startActivityForResult(startShowOrCutPic(1), HANDLE_IMAGE);
				break;
			}
			// Every button closes the dialog after its action.
			showImageDialog.dismiss();
		}
	};

	/**
	 * 发送微博
	 */
	private class SendingAsyncTask extends
			AsyncTask<HashMap<String, String>, Boolean, Boolean> {

		/**
		 * Notification manager used both for the ongoing sending notice and for the failure notice
		 * that replaces it.
		 */
		private NotificationManager nf;

		public SendingAsyncTask() {
			super();
			nf = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// New posts and direct messages report through an ongoing notification, because the OK
			// handler finishes the activity right after starting the task. Other modes keep the
			// screen open and show the progress dialog.
			if (weiboType == NEW_BLOG || weiboType == 11) {
				Intent i = new Intent();
				PendingIntent pi = PendingIntent.getActivity(
						WeiboNewBlogActivity.this, 10, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new Notification();
				notification.tickerText = "Vellefen " + getString(R.string.sending);
				notification.contentIntent = pi;
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				RemoteViews rv = new RemoteViews(getPackageName(),
						R.layout.content_view);
				notification.contentView = rv;
				notification.icon = R.drawable.icon;
				// Id 1000001 is reused by the failure notification, which replaces this one;
				// success cancels it.
				nf.notify(1000001, notification);
			} else {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(WeiboNewBlogActivity.this);
					progressDialog.setMessage(getString(R.string.sending));
				}
				progressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(HashMap<String, String>... params) {
			// The params are ignored. Everything the send needs is read from fields that were set
			// before execute.
			return sendMessage(weiboType);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Success broadcasts a completion intent. Draft and queue sends return the entry id so
			// the caller can remove that entry.
			if (result) {
				sendBroadcast(new Intent("com.vellefen.action.weibo_send_complete"));
				switch (Integer.valueOf(weiboType)) {
				case COMMENT:
					setResult(RESULT_OK);
					VellefenToast.makeText(WeiboNewBlogActivity.this,
							getResources().getString(R.string.send_reply_success),
							Toast.LENGTH_SHORT, theme).show();
					break;
				case REPOST:
					setResult(RESULT_OK);
					VellefenToast.makeText(WeiboNewBlogActivity.this,
							getResources().getString(R.string.repost_successful),
							Toast.LENGTH_SHORT, theme).show();
					break;
				case REPLY_COMMENT:
					setResult(RESULT_OK);
					VellefenToast.makeText(WeiboNewBlogActivity.this,
							getResources().getString(R.string.send_reply_success),
							Toast.LENGTH_SHORT, theme).show();
					break;
				case DRAFT:
				case 14:
					Intent intent = new Intent();
					intent.putExtra("id", weiboType == DRAFT ? mDraft.getId() : queue.getId());
					setResult(RESULT_OK, intent);
					VellefenToast.makeText(WeiboNewBlogActivity.this,
							getResources().getString(R.string.send_ok),
							Toast.LENGTH_SHORT, theme).show();
					break;
				default:
					setResult(RESULT_OK);
					VellefenToast.makeText(WeiboNewBlogActivity.this,
							getResources().getString(R.string.send_ok),
							Toast.LENGTH_SHORT, theme).show();
					break;
				}
				// Posts and direct messages clear the ongoing notification. Other modes close the
				// screen now, having stayed open during the send.
				if (weiboType == NEW_BLOG || weiboType == 11) {
					nf.cancel(1000001);
				} else {
					finish();
				}
			} else {
				// Failure stores the content in the send queue for a retry, then picks a toast
				// from WeiboApplication.errorCode. Codes without a match use the generic
				// send-failure text.
				saveWeiboQueue();
				if (WeiboApplication.errorCode == 20019) {
					mApp.showToast(R.string.send_repeat, 1000, true);
				} else if (WeiboApplication.errorCode == 20101) {
					mApp.showToast(
							getString(R.string.weibo_no_exists), 1000, true);
				} else if (WeiboApplication.errorCode == 20016) {
					mApp.showToast(
							getString(R.string.dm_send_forbidden), 1000, true);
				} else if (WeiboApplication.errorCode == 20006) {
					mApp.showToast(
							getString(R.string.image_size_beyound_max), 1000,
							true);
				} else if (WeiboApplication.errorCode == 20016) {
					mApp.showToast(getString(R.string.out_of_limit),
							1000, true);
				} else if (WeiboApplication.errorCode == 20021) {
					mApp.showToast(
							getString(R.string.send_wei_bo_fail), 1000, true);
				} else if (WeiboApplication.errorCode == 20207) {
					mApp.showToast(
							getString(R.string.only_trusted_reviews), 1000,
							true);
				} else if (WeiboApplication.errorCode == 20206) {
					mApp.showToast(
							getString(R.string.only_allows_attention_reviews), 1000,
							true);
				} else if (WeiboApplication.errorCode == 20326) {
					mApp.showToast(
							getString(R.string.not_follow_you), 1000,
							true);
				} else {
					mApp.showToast(
							getString(R.string.send_wei_bo_fail), 1000, true);
				}
				if (weiboType == NEW_BLOG || weiboType == 11) {
					// The failure notification opens the send queue screen and disappears when
					// tapped.
					Intent i = new Intent(activity, WeiboSendQueueActivity.class);
					PendingIntent pi = PendingIntent
							.getActivity(activity, 10, i,
									PendingIntent.FLAG_UPDATE_CURRENT);
					Notification notification = new Notification();
					notification.tickerText = "Vellefen "
							+ getString(R.string.send_wei_bo_fail);
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.icon = R.drawable.icon;
					notification.setLatestEventInfo(activity, "Vellefen",
							getString(R.string.send_wei_bo_fail), pi);
					nf.notify(1000001, notification);
				}
			}
			// After either outcome the stored text is cleared and the picture state is reset and
			// dropped from this activity.
			editor.putString("newblog_save_input_content", "");
			editor.commit();
			if (imageHandleModule != null) {
				imageHandleModule.reset();
				imageHandleModule = null;
			}
		}

	}

	private void judgmentCheckBox() {
		// Copies checkbox states into the send flags before the task starts. COMMENT falls through
		// into REPLY_COMMENT, which assigns the same value again. Other modes leave the flags as
		// they are.
		switch (Integer.valueOf(weiboType)) {
		case NEW_BLOG:

			break;
		case COMMENT:
			sendRepost = mNewBlogReweiboLeftCheckBox.isChecked();
		case REPLY_COMMENT:
			sendRepost = mNewBlogReweiboLeftCheckBox.isChecked();
			break;
		case REPOST:
			sendCommentToAuthor = mNewBlogReweiboLeftCheckBox.isChecked();
			sendCommentToResource = mNewBlogReweiboRightCheckBox.isChecked();
			break;
		}
	}

	private boolean sendMessage(int type) {
		// Runs on the worker thread. Every post-like mode goes through sendNewblog: new post,
		// camera, picture, puzzle, location, mention, shared text, draft and queue. A mode that is
		// not listed returns false.
		boolean result = false;
		switch (type) {
		case NEW_BLOG:
			result = sendNewblog();
			break;
		case REPOST:
			result = sendRepost();
			break;
		case COMMENT:
			result = sendComment();
			break;
		case REPLY_COMMENT:
			result = sendReplyComment();
			break;
		case CAMERA_INTO:
			result = sendNewblog();
			break;
		case PICTURE_INTO:
			result = sendNewblog();
			break;
		case PUZZLE_INTO:
			result = sendNewblog();
			break;
		case LOCATION_INTO:
			result = sendNewblog();
			break;
		case FEEDBACK:
			result = sendFeedbackToVellefen();
			break;
		case MENTION:
			result = sendNewblog();
			break;
		case 13:
			result = sendNewblog();
			break;
		case 11:
			result = sendDM();
			break;
		case DRAFT:
		case 14:
			result = sendNewblog();
			break;
		}
		return result;
	}

	private boolean sendFeedbackToVellefen() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The description joins the user's screen name, the feedback label, the text, and a suffix
		// with the device model and OS release. The version fields come from string resources.
		String systemInfo = " | (" + getString(R.string.model) + ":"
				+ Build.MODEL + " | " + getString(R.string.release)
				+ ":Android " + Build.VERSION.RELEASE + ")";
		map.put("client_user_id",
				String.valueOf(DataCache.getInstance().user.getId()));
		map.put("weicoversion", getString(R.string.weicoversion));
		map.put("subversion", getString(R.string.subversion));
		StringBuilder sb = new StringBuilder();
		sb.append("Vellefen.android @")
				.append(DataCache.getInstance().user.getScreen_name())
				.append(" ").append(getString(R.string.more_feedback))
				.append(":").append(mContentText).append(systemInfo);
		map.put("desc", sb.toString());
		return statusesModule.sendFeedbackToVellefen(map);
	}

	private boolean sendNewblog() {
		boolean sent = false;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", mContentText);
		// Coordinates are sent only while location is on for the whole application.
		if (WeiboApplication.OpenLocation) {
			map.put("long", String.valueOf(longitude));
			map.put("lat", String.valueOf(latitude));
		}
		// The picture path is used only when the module both has a picture and still holds its
		// bitmap. Otherwise a text-only status is published.
		if (imageHandleModule.hasPicture
				&& imageHandleModule.originalBitmap != null) {
			try {
				float rate = calculateMatrixRate();
				if (rate < 1) {
					// The scaled size comes from the recorded crop size, not from the bitmap.
					// Example: 3200x2400 with a limit of 1600 gives a rate of 0.5 and a 1600x1200
					// upload.
					int dstWidth = (int) (imageHandleModule.mWidth * rate);
					int dstHeight = (int) (imageHandleModule.mHeight * rate);
					imageHandleModule.originalBitmap = Bitmap
							.createScaledBitmap(
									imageHandleModule.originalBitmap, dstWidth,
									dstHeight, false);
				}
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
				return sent;
			} catch (Exception e) {
				e.printStackTrace();
				return sent;
			}
			sent = statusesModule.uploadPicAndPublicStatus(map,
					imageHandleModule.originalBitmap);
		} else {
			sent = statusesModule.publishStatus(map);
		}
		return sent;
	}

	/**
	 * 按图片质量上限计算缩放比例
	 */
	private float calculateMatrixRate() {
		// The scale is the limit divided by the longer side whenever either side exceeds the
		// limit. Example: a limit of 1080 over a 2160x1440 picture gives 0.5. A zero, negative or
		// NaN rate falls back to 1.
		int imageQuality = getImageQuality();
		float rate = 1;
		if (imageHandleModule.mWidth > imageQuality
				|| imageHandleModule.mHeight > imageQuality) {
			if (imageHandleModule.mWidth > imageHandleModule.mHeight) {
				rate = (float) imageQuality / imageHandleModule.mWidth;
			} else {
				rate = (float) imageQuality / imageHandleModule.mHeight;
			}
		}
		if (!(rate > 0)) {
			rate = 1;
		}
		return rate;
	}

	private boolean sendRepost() {
		HashMap<String, String> repostMap = new HashMap<String, String>();
		String is_comment;
		boolean repostSucceed;
		// An empty repost gets the default repost text, which is why the send button accepts empty
		// text in this mode.
		if (mContentText.length() == 0) {
			mContentText = getResources().getString(R.string.otherBlog);
		}
		// is_comment values: with a retweeted original, both boxes give 3, the author box only
		// gives 1, the original box only gives 2, and neither gives 0. Without one, only the author
		// box is shown: 3 or 0.
		if (status.getRetweeted_status() != null) {
			if (sendCommentToAuthor && sendCommentToResource) {
				repostMap.clear();
				repostMap.put("id", String.valueOf(status.getId()));
				repostMap.put("status", mContentText);
				is_comment = "3";
				repostMap.put("is_comment", is_comment);
				repostSucceed = statusesModule.repostStatus(repostMap);
			} else if (sendCommentToAuthor) {
				repostMap.clear();
				repostMap.put("id", String.valueOf(status.getId()));
				repostMap.put("status", mContentText);
				is_comment = "1";
				repostMap.put("is_comment", is_comment);
				repostSucceed = statusesModule.repostStatus(repostMap);
			} else if (sendCommentToResource) {
				repostMap.clear();
				repostMap.put("id", String.valueOf(status.getId()));
				repostMap.put("status", mContentText);
				is_comment = "2";
				repostMap.put("is_comment", is_comment);
				repostSucceed = statusesModule.repostStatus(repostMap);
			} else {
				repostMap.clear();
				repostMap.put("id", String.valueOf(status.getId()));
				repostMap.put("status", mContentText);
				is_comment = "0";
				repostMap.put("is_comment", is_comment);
				repostSucceed = statusesModule.repostStatus(repostMap);
			}
		} else {
			if (sendCommentToAuthor) {
				repostMap.clear();
				repostMap.put("id", String.valueOf(status.getId()));
				repostMap.put("status", mContentText);
				is_comment = "3";
				repostMap.put("is_comment", is_comment);
				repostSucceed = statusesModule.repostStatus(repostMap);
			} else {
				repostMap.clear();
				repostMap.put("id", String.valueOf(status.getId()));
				repostMap.put("status", mContentText);
				is_comment = "0";
				repostMap.put("is_comment", is_comment);
				repostSucceed = statusesModule.repostStatus(repostMap);
			}
		}
		return repostSucceed;
	}

	private boolean sendComment() {
		boolean success = false;
		HashMap<String, String> repostMap = new HashMap<String, String>();
		HashMap<String, String> map = new HashMap<String, String>();
		// comment_ori 0 is sent with every comment. A WeiboException leaves the result false.
		map.put("comment", mContentText);
		map.put("id", String.valueOf(status.getId()));
		map.put("comment_ori", "0");
		try {
			success = messagesModule.createComment(map) == null ? false : true;
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		// The optional repost is a separate call with is_comment 0. Its failure shows only a toast
		// and does not change the returned result, which reflects the comment alone.
		if (sendRepost) {
			repostMap.put("id", String.valueOf(status.getId()));
			repostMap.put("status", mContentText);
			repostMap.put("is_comment", "0");
			if (!statusesModule.repostStatus(repostMap))
				mApp.showToast(getString(R.string.repost_failed), 100, true);
		}

		return success;
	}

	private boolean sendReplyComment() {
		boolean success = false;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cid", String.valueOf(comment.getId()));
		map.put("id", String.valueOf(comment.getStatus().getId()));
		// without_mention 1 is sent with every reply. A WeiboException leaves the result false.
		map.put("without_mention", "1");
		map.put("comment", mContentText);
		try {
			success = messagesModule.replyComment(map) == null ? false : true;
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		if (sendRepost) {
			// For the repost, the typed text is split on ':' and only the third piece, if there is
			// one, is kept; then "//@commenter:comment" is appended. Example: "a:b:c" becomes
			// "c//@name:text". mContentText is overwritten here.
			String[] strings = mContentText.split(":");
			mContentText = "";
			if (strings.length > 2)
				mContentText += strings[2];
			mContentText += "//@" + comment.getUser().getScreen_name() + ":"
					+ comment.getText();
			HashMap<String, String> repostMap = new HashMap<String, String>();
			repostMap.put("id", String.valueOf(comment.getStatus().getId()));
			repostMap.put("status", mContentText);
			repostMap.put("is_comment", "0");
			if (!statusesModule.repostStatus(repostMap))
				mApp.showToast(getString(R.string.repost_failed), 100, true);
		}
		return success;
	}

	private boolean sendDM() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses uid when it is positive and the screen name otherwise; success means the module
		// returned a message.
		if (uid > 0) {
			map.put("uid", String.valueOf(uid));
		} else {
			map.put("screen_name", atUsername);
		}
		map.put("text", mContentText);
		return messagesModule.sendNewDirectMessage(map) != null ? true : false;
	}

	/**
	 * 跳转，进入拍照页面
	 */
	private void startTakePhotoActivity() {
		// task_type and pic_from_other 1 tell the image screen which source to open. Its result
		// returns as HANDLE_IMAGE, as it does for the other two sources.
		Intent intent = new Intent(this, DisposeNewBlogImageActivity.class);
		intent.putExtra("task_type", CAMERA_INTO);
		intent.putExtra("pic_from_other", 1);

		startActivityForResult(intent, HANDLE_IMAGE);
	}

	/**
	 * 跳转，进入选择图片页面
	 */
	private void startGetPicActivity() {
		Intent intent = new Intent(this, DisposeNewBlogImageActivity.class);
		intent.putExtra("task_type", PICTURE_INTO);
		intent.putExtra("pic_from_other", 1);

		startActivityForResult(intent, HANDLE_IMAGE);
	}

	/**
	 * 跳转，进入拼图页面
	 */
	private void startPintuActivity() {
		Intent intent = new Intent(this, DisposeNewBlogImageActivity.class);
		intent.putExtra("task_type", PUZZLE_INTO);
		intent.putExtra("pic_from_other", 1);

		startActivityForResult(intent, HANDLE_IMAGE);
	}

	private void saveWeiboQueue() {
		// This local queue shadows the field; this.queue below is the entry being resent in mode
		// 14.
		WeiboQueue queue = new WeiboQueue();
		queue.setUid(Utils.getUserId(this));
		// Queue types, as the send queue reads them: 1014 is a new post with a picture, 3 a new
		// post with text only, 1015 a comment, 105 a repost and 1016 a comment reply. Modes not
		// listed are not queued. An edited queue entry that fails again keeps its row.
		switch (weiboType) {
		case NEW_BLOG:
		case 14:
			if (weiboType == 14)
				queue.setId(this.queue.getId());
			if (imageHandleModule.hasPicture) {
				queue.setType(1014);
				queue.setContent(mContentText);
				queue.setImagePath(imageHandleModule.picturePath);
			} else {
				queue.setType(3);
				queue.setContent(mContentText);
			}
			SQLiteProviderCommon.providerFactory(this).addWeiboQueue(queue);
			break;
		case COMMENT:
			queue.setType(1015);
			queue.setComment(mContentText);
			queue.setComment_id(status.getId());
			queue.setComment_ori(0);
			SQLiteProviderCommon.providerFactory(this).addWeiboQueue(queue);
			break;
		case REPOST:
			queue.setType(105);
			queue.setContent(mContentText);
			queue.setReweetstatus_id(status.getId());
			SQLiteProviderCommon.providerFactory(this).addWeiboQueue(queue);
			break;
		case REPLY_COMMENT:
			queue.setType(1016);
			queue.setComment_id(comment.getId());
			queue.setOregrationstatus_id(comment.getStatus().getId());
			queue.setComment(mContentText);
			queue.setWithout_mention(1);
			SQLiteProviderCommon.providerFactory(this).addWeiboQueue(queue);
			break;
		}
	}

	/**
	 * Expression
	 */
	private synchronized void loadExpression() {
		// Builds three lists. The text emotions come from the asset file, one per line. The emoji
		// names and their drawable ids run in parallel, with each id looked up as "[name]" in
		// EmotionUtil's map. A read failure is ignored, leaving the text list with whatever lines
		// were read before it.
		expressionResid = new ArrayList<Integer>();
		expressionNameList = new ArrayList<String>();
		lstOfTxtEmotions = new ArrayList<String>();
		Resources resources = getResources();
		AssetManager assets = resources.getAssets();
		String tempString;
		BufferedReader reader = null;
		try {
			InputStream in = assets.open("txt_emotions.txt");
			InputStreamReader inReader = new InputStreamReader(in);
			reader = new BufferedReader(inReader);
			while ((tempString = reader.readLine()) != null) {
				lstOfTxtEmotions.add(tempString);
			}
		} catch (Exception e) {
		} finally {
			StreamTool.closeQuietly(reader);
		}
		String[] expressionName = resources
				.getStringArray(R.array.expression_name);
		int tempid;
		for (int i = 0; i < expressionName.length; i++) {
			expressionNameList.add(expressionName[i]);
			tempid = EmotionUtil.emotionToDrawableMap.get("["
					+ expressionName[i] + "]");
			expressionResid.add(tempid);
		}
	}

	private class ExpressionAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private Context mContext;

		public ExpressionAdapter(Context context) {
			super();
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The count follows the current tab, so notifyDataSetChanged after a tab switch is
			// enough to redraw the grid.
			return isTxtExpression ? lstOfTxtEmotions.size()
					: expressionResid.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int tempPosition = position;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.expression_item, null);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.expression_picture);
				holder.txt = (TextView) convertView
						.findViewById(R.id.expression_txt);
				convertView.setTag(holder);
				// The click listener is attached once, when a view is created; recycled views keep
				// it.
				convertView.setOnClickListener(expressionClickListener);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Position 3 gets a different text background from all other positions.
			if (tempPosition == 3) {
				holder.txt.setBackgroundResource(R.drawable.emotion_bg2);
			} else {
				holder.txt.setBackgroundResource(R.drawable.emotion_bg);
			}
			if (isTxtExpression) {
				holder.txt.setText(lstOfTxtEmotions.get(position));
				holder.picture.setVisibility(View.GONE);
				holder.txt.setVisibility(View.VISIBLE);
			} else {
				// Emoji cells draw the drawable at its intrinsic size, and the text cell is
				// hidden.
				Drawable drawable = getResources().getDrawable(
						expressionResid.get(position));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				holder.picture.setImageDrawable(drawable);
				holder.picture.setVisibility(View.VISIBLE);
				holder.txt.setVisibility(View.GONE);
			}
			// The view id is set to the position on every bind. That is how
			// expressionClickListener finds the chosen item after views are recycled.
			convertView.setId(tempPosition);
			return convertView;
		}

		class ViewHolder {
			ImageView picture;
			TextView txt;
		}

	}

	private View.OnClickListener newblogTitleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.newblod_goback:
				// Closes directly when there is no text and no picture. Otherwise it asks whether
				// to save a draft or discard the edits.
				if (mNewBlogDetail.getText().length() <= 0
						&& !imageHandleModule.hasPicture) {
					UtilsForActivity.hideSoftKeyboardNotAlways(WeiboNewBlogActivity.this);
					finish();
				} else {
					whetherSaveDraft();
				}
				break;
			case R.id.newblog_ok:
				SendingAsyncTask asyncClass = new SendingAsyncTask();
				// Checkbox states are copied before the task is started, because the worker reads
				// only the fields.
				judgmentCheckBox();
				if (asyncClass.getStatus() == AsyncTask.Status.RUNNING) {
					asyncClass.cancel(true);
				}
				mContentText = mNewBlogDetail.getText().toString();
				int length = countAvaiableLength(mContentText);
				// A negative count means the text is over the limit. A count equal to MAX_LENGTH
				// means nothing counted was typed; that is rejected except in REPOST mode, where
				// sendRepost supplies a default text.
				if (length < 0) {
					mApp.showToast(getString(R.string.beyound_140),
							Toast.LENGTH_SHORT, true);
					break;
				}
				if (length == MAX_LENGTH && weiboType != REPOST) {
					mApp.showToast(getString(R.string.content_isnotnull),
							Toast.LENGTH_SHORT, true);
					break;
				}
				if (Utils.hasInternet(WeiboNewBlogActivity.this)) {
					asyncClass.execute(new HashMap[0]);
					UtilsForActivity.hideSoftKeyboardNotAlways(WeiboNewBlogActivity.this);
					// For posts and direct messages the screen finishes right away, and the
					// notification reports the outcome.
					if (weiboType == NEW_BLOG || weiboType == 11) {
						mApp.showToast(getString(R.string.sending),
								Toast.LENGTH_SHORT, true);
						finish();
					}
				} else {
					mApp.showToast(getString(R.string.no_internet), 100, true);
				}
				break;
			}

		}
	};
	private View.OnClickListener newblogOrDMClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.newblog_popup_newblog:
				mPopupWindow.dismiss();
				break;
			case R.id.newblog_popup_dm:
				mPopupWindow.dismiss();
				Intent dmIntent = new Intent();
				dmIntent.setClass(WeiboNewBlogActivity.this,
						WeiboSearchFriends.class);
				dmIntent.putExtra("task_type", 1013);
				startActivityForResult(dmIntent, DM_RESULT);
				break;
			}
		}
	};

	private View.OnClickListener repostPopupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content;
			long id, user_id;
			String dmContent;
			Intent intent;
			switch (v.getId()) {
			case R.id.newblog_repost_popup_repost:
				mPopupWindow.dismiss();
				break;
			case R.id.newblog_repost_popup_dm:
				mPopupWindow.dismiss();
				content = status.getText();
				id = status.getId();
				user_id = status.getUser().getId();
				dmContent = getResources().getString(
						R.string.repost_dm_point_start)
						+ content
						+ getResources().getString(
								R.string.repost_dm_point_end);
				dmContent += " http://api.t.sina.com.cn/" + user_id
						+ "/statuses/" + id;
				intent = new Intent(WeiboNewBlogActivity.this,
						WeiboSearchFriends.class);
				intent.putExtra("task_type", 1014);
				intent.putExtra("DMCONTENT", dmContent);
				startActivityForResult(intent, REPOST_DM_RESULT);
				break;
			case R.id.newblog_repost_popup_sms:
				mPopupWindow.dismiss();
				Uri smsToUri = Uri.parse("smsto:");
				intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				if (status.getRetweeted_status() != null)
					intent.putExtra("sms_body", status.getRetweeted_status()
							.getText());
				else
					intent.putExtra("sms_body", status.getText());
				WeiboNewBlogActivity.this.startActivity(intent);
				break;
			case R.id.newblog_repost_popup_email:
				mPopupWindow.dismiss();
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				if (status.getRetweeted_status() != null)
					intent.putExtra(android.content.Intent.EXTRA_TEXT, status
							.getRetweeted_status().getText());
				else
					intent.putExtra(android.content.Intent.EXTRA_TEXT,
							status.getText());
				WeiboNewBlogActivity.this.startActivity(Intent.createChooser(
						intent, ""));
				break;
			}
		}
	};

	private View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int screenWidth = (int) Utils.getScreenWidth(WeiboNewBlogActivity.this)[0];

			// The popup is built once, on the first tap, using the mode at that moment. Only
			// NEW_BLOG and REPOST have a popup, and only those two modes show it.
			if (mPopupWindow == null) {
				if (weiboType == NEW_BLOG) {
					mPopupWindow = new PopupWindow(mPopupView,
							Utils.dip2px(WeiboNewBlogActivity.this, 160),
							Utils.dip2px(WeiboNewBlogActivity.this, 110));
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setFocusable(true);
				}
				if (weiboType == REPOST) {
					mPopupWindow = new PopupWindow(mRepostPopView,
							Utils.dip2px(WeiboNewBlogActivity.this, 160),
							Utils.dip2px(WeiboNewBlogActivity.this, 210));
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setFocusable(true);
				}

			}
			if (weiboType == NEW_BLOG || weiboType == REPOST)
				mPopupWindow
						.showAsDropDown(mNewBlogBackBtn, screenWidth / 2
								- Utils.dip2px(WeiboNewBlogActivity.this, 80),
								0);
		}
	};

	private View.OnClickListener newblogNewsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {

			case R.id.newblog_news_camera:
				cameraClickEvent();
				break;

			case R.id.newblog_news_topic:
				Editable edit = mNewBlogDetail.getText();
				// Appends "##" and places the cursor between the two marks; for example, 5
				// characters become 7, with the cursor at 6.
				edit.append("##");
				Selection.setSelection(edit, edit.length() - 1);
				break;

			case R.id.newblog_news_at:
				intent = new Intent(WeiboNewBlogActivity.this,
						WeiboNewBlogSearchActivity.class);
				WeiboNewBlogActivity.this.startActivityForResult(intent,
						MENTION_RESULT);
				break;

			case R.id.newblog_news_expression:
				expressionClickEvent();
				break;

			case R.id.newblog_news_address:
				// Cleared so that cancelling the location search started from here keeps the
				// editor open.
				jumpToNext = false;
				startLocationSearch();
				break;

			}

		}
	};

	private View.OnClickListener cameraZoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.newblog_camera_take:
				// With a picture already attached, each source first asks through its own dialog
				// before replacing it.
				if (!imageHandleModule.hasPicture) {
					startTakePhotoActivity();
				} else {
					showDialog(TAKE_PICTURE_DIALOG);
				}
				break;
			case R.id.newblog_camera_get:
				if (!imageHandleModule.hasPicture) {
					startGetPicActivity();
				} else {
					showDialog(GET_PICTURE_DIALOG);
				}
				break;
			case R.id.newblog_jigsaw:
				if (!imageHandleModule.hasPicture) {
					startPintuActivity();
				} else {
					showDialog(PUZZLE_PICTURE_DIALOG);
				}
				break;
			}
		}
	};

	private View.OnClickListener expressionBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.newblog_expression_keyboard:
				// Hiding the panel and showing the keyboard lets the keyboard take back the space.
				expressionLayout.setVisibility(View.GONE);
				UtilsForActivity.showSoftKeyboard(WeiboNewBlogActivity.this,
						mNewBlogDetail);
				break;
			case R.id.newblog_expression_expression:
				// The emoji tab uses six columns with a 20-pixel left margin; the text tab below
				// uses four columns with no margins.
				isTxtExpression = false;
				expressionExpression
						.setBackgroundResource(R.drawable.emotion_key_tab_2_1);
				expressionFontExpression
						.setBackgroundResource(R.drawable.emotion_key_tab_1);
				expressionGrid.setNumColumns(6);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(20, 2, 0, 0);
				expressionGrid.setLayoutParams(lp);
				expressionAdapter.notifyDataSetChanged();
				break;
			case R.id.newblog_expression_fontexpression:
				isTxtExpression = true;
				expressionExpression
						.setBackgroundResource(R.drawable.emotion_key_tab_2);
				expressionFontExpression
						.setBackgroundResource(R.drawable.emotion_key_tab_1_1);
				expressionGrid.setNumColumns(4);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, 0);
				expressionGrid.setLayoutParams(layoutParams);
				expressionGrid.setVerticalSpacing(0);
				expressionAdapter.notifyDataSetChanged();
				break;
			case R.id.newblog_expression_back:
				deleteExpression();
				break;
			}
		}
	};
	private View.OnClickListener edittextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the editor brings the keyboard back and hides all three panels.
			UtilsForActivity.showSoftKeyboard(WeiboNewBlogActivity.this,
					mNewBlogDetail);
			cameraLayout.setVisibility(View.GONE);
			expressionLayout.setVisibility(View.GONE);
			mNewBlogOriginalZone.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener newblogReweiboListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.newblog_reweibo_expression:
				expressionClickEvent();
				break;
			case R.id.newblog_reweibo_at:
				intent = new Intent(WeiboNewBlogActivity.this,
						WeiboNewBlogSearchActivity.class);
				WeiboNewBlogActivity.this.startActivityForResult(intent,
						MENTION_RESULT);
				break;
			case R.id.newblog_reweibo_left_layout:
				showOriginalText();
				break;
			// Tapping a checkbox toggles it and also opens the original-text panel. The checked
			// state is read only at send time.
			case R.id.newblog_bottom_checkbox1:
				showOriginalText();
				break;
			case R.id.newblog_reweibo_right_layout:
				showOriginalText();
				break;
			case R.id.newblog_bottom_checkbox2:
				showOriginalText();
				break;
			}
		}
	};

	private View.OnClickListener expressionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id holds the grid position that getView set.
			int position = v.getId();
			Editable edit;
			int index = mNewBlogDetail.getSelectionStart();
			String expressionName;
			if (isTxtExpression) {
				expressionName = lstOfTxtEmotions.get(position);
				edit = mNewBlogDetail.getText();
				// Inserts at the cursor unless the cursor is at the end, where it appends.
				if (index != edit.toString().length()) {
					edit.insert(index, expressionName);
				} else {
					edit.append(expressionName);
				}
			} else {
				expressionName = expressionNameList.get(position);
				edit = mNewBlogDetail.getText();
				expressionName = "[" + expressionName + "]";
				// The "[name]" text stays in the editor and is what gets sent. The ImageSpan only
				// draws the picture over those characters.
				SpannableString expression = new SpannableString(expressionName);
				Drawable drawable = getResources().getDrawable(
						EmotionUtil.getResidFromSEmontion(expressionName));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BOTTOM);
				expression.setSpan(span, 0, expressionName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (index != edit.toString().length()) {
					edit.insert(index, expression);
				} else {
					edit.append(expression);
				}
			}
		}
	};

	private void deleteExpression() {
		// Works on the text before the cursor. If it ends with ']' and the last '['..']' range
		// carries an ImageSpan that starts and ends exactly there, the whole token is removed.
		// Otherwise one character is deleted. Example: "hi[smile]" with the cursor at the end
		// removes positions 2 to 9. Nothing happens when the cursor is at 0.
		Editable edit = mNewBlogDetail.getText();
		int index = mNewBlogDetail.getSelectionStart();
		String text = edit.toString().substring(0, index);
		int lengthOfContent = text.length();
		int start;
		int end;
		boolean flag = false;
		if (text != null && lengthOfContent > 0) {
			if (text.charAt(lengthOfContent - 1) == ']') {
				start = text.lastIndexOf('[');
				end = text.lastIndexOf(']') + 1;
				if (end > start) {
					ImageSpan[] spans = edit.getSpans(start, end,
							ImageSpan.class);
					if (spans != null && spans.length > 0
							&& edit.getSpanStart(spans[spans.length - 1]) == start
							&& edit.getSpanEnd(spans[spans.length - 1]) == end) {
						edit.delete(start, end);
						edit.removeSpan(spans[spans.length - 1]);
						flag = true;
					}
				}
			}
		}
		if (!flag) {
			if (text != null && text.length() > 0) {
				mNewBlogDetail.getText().delete(lengthOfContent - 1,
						lengthOfContent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of Back with text or a picture opens the draft or discard dialog. The
		// event is still passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& (mNewBlogDetail.getText().length() > 0 || imageHandleModule.hasPicture)) {
			whetherSaveDraft();
		}
		return super.onKeyDown(keyCode, event);
	}

	private int getImageQuality(){
		// On Wi-Fi the limit is always 1600. Otherwise the stored setting 0, 1 or 2 maps to 1600,
		// 1080 or 640, and any other value keeps 1600.
		int imageQuality = 1600;
		if (!Utils.isWiFiNetworkUsed(this)) {
			int quality = Utils.getImageQuality(this);
			switch (quality) {
			case 0:
				imageQuality = 1600;
				break;
			case 1:
				imageQuality = 1080;
				break;
			case 2:
				imageQuality = 640;
				break;
			}
		}
		return imageQuality;
	}
	
	private void setStartXYZero() {
		// A freshly returned image starts its crop at 0,0, which is what saveDraft records.
		imageHandleModule.mStartX = 0;
		imageHandleModule.mStartY = 0;
	}

}
