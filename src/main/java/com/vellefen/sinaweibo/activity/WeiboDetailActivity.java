/*
 * Shows one status in full: a header with the author, text, pictures, location maps and any
 * retweeted status, above a list that switches between the status's comments and its reposts.
 * initData reads the Status from the launching intent, creates the DetailModule and starts the
 * first comment load, then fills the header views that initView looked up and addHead inflated.
 * The comment and repost tasks fill the module, and their completion methods copy its lists into
 * mCommentList or mRepostList; the shared isComment flag decides which list DetailAdapter renders,
 * and loadingMore stops paging while a load runs. A bottom input bar composes a comment with
 * picture or text emoticons and sends it. Compose, reply and profile screens report back through
 * onActivityResult, and the back paths return position and favorite state to the caller.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.asynctask.DeleteCommentAsyncTask;
import com.vellefen.sinaweibo.asynctask.DetialCommentAsyncTask;
import com.vellefen.sinaweibo.asynctask.DetialRepostAsyncTask;
import com.vellefen.sinaweibo.asynctask.SendCommentAsyncTask;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.module.DetailModule;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.NewBlogRelativelayout;
import com.vellefen.sinaweibo.view.StreamTool;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeiboDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Context used by the adapters and the format helpers; it is simply this activity.
	 */
	private Context mContext = this;
	/**
	 * Offset added to a list row's position to form its view id, so click and long-click handlers
	 * can recover the row index by subtraction; row 3 gets id 10000003, and 10000003 - 10000000 =
	 * 3.
	 */
	private final int ITEM_ID_DELTA = 10000000;
	/**
	 * Request parameters shared by every comment and repost task and by sendComment; each task's
	 * onPreRun clears it and writes only the status id, and sendComment adds the comment text.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Header picture download; it is reassigned on each jugeWetherNetwork call, so it refers to
	 * the latest one started.
	 */
	private LoadImageAsyncTask asyncTask ;
	private DetailAdapter detailAdapter;
	/**
	 * True while the list shows comments, false while it shows reposts; DetailAdapter, the
	 * long-click menu and getMoreData all branch on it.
	 */
	private boolean isComment = true;
	/* 详微博开始定义部分 */
	private final String WIDGET_ON_CLICK = "widget_on_click";
	private RelativeLayout mDetailTitleLayout;
	private ImageView mDetailTitleMask;
	private ImageView mDetailCorner;
	private ImageView mDetailBackBtn;
	private ImageView mDetailAvatarImage;
	private ImageView mDetailAvatarMask;
	private ImageView mDetailReweiboIcon;
	private ImageView mDetailCommentIcon;
	private ImageView mDetailFavoriteIcon;
	private ImageView mDetailMoreIcon;
	private TextView mDetailScreenName;
	private TextView mDetailScreenNameRemark;
	private TextView mDetailV;
	private CustomListView mDetailListView;
	private NewBlogRelativelayout mRootLayout;
	private TextView mDetailListHeadContent, mDetailListHeadCreatedTime,
			mDetailListHeadFrom, mDetailListHeadReweiboNum,
			mDetailListHeadCommentNum, mDetailListHeadCommentLeft;
	private ProgressBar mDetailListHeadRetweetedProgressbar;
	private RelativeLayout mDetailListHeadRetweetedContainer;
	private TextView mDetailListHeadRetweetedContent;
	private ImageView mDetailListHeadRetweetedImage;
	private ImageView mDetailListHeadRetweetedImageHover;
	private TextView mDetailListHeadRetweetedReweiboNum;
	private TextView mDetailListHeadRetweetedCommentLeft;
	private TextView mDetailListHeadRetweetedCommentNum;
	private ImageView mDetailListHeadRetweetedLocation;
	private ImageView mDetailListHeadRetweetedLocationMask;
	private ImageView mDetailListHeadImage;
	private ImageView mDetailListHeadImageHover;
	private ImageView mDetailListHeadLocation;
	private ImageView mDetailListHeadLocationMask;
	private ProgressBar mDetailListHeadProgressbar;
	private ProgressBar mTransformPro;
	private List<Comment> mCommentList;
	private List<Status> mRepostList;
	/**
	 * Comment count shown in the comment tab: set from the status in initData, replaced by the
	 * module's count after a load, and reduced by one on each local delete.
	 */
	private int commentNum = 0;
	/**
	 * Last decoded header picture; the main and retweeted downloads share this field, so a later
	 * decode replaces the reference. onDestroy recycles whatever it holds.
	 */
	private Bitmap imageBitmap;
	/**
	 * Progress bar of the header picture being loaded; initData points it first at the main bar
	 * and then at the retweeted bar, and LoadImageAsyncTask updates whichever one is assigned when
	 * its callbacks run.
	 */
	private ProgressBar progressBar;
	/**
	 * Starts true so getMoreData ignores taps on the more footer until the first list load
	 * completes and clears it.
	 */
	private boolean loadingMore = true;
	/**
	 * 详微博结束定义部分
	 */
	private Status status;
	private com.vellefen.sinaweibo.domain.Status retweetedStatus;
	private User user;
	private int position; // 表示详情 在列表的具体点
	private DetailModule module;

	/**
	 * Read from the WIDGET_ON_CLICK extra in initData.
	 */
	private boolean widgetOnClick;

	/**
	 * Favorite state handed back to the caller in the result intent on back; favoriteMethod sets
	 * it after each successful toggle.
	 */
	private boolean isFav = false;
	private ImageLoader imageLoader;
	/**
	 * Status id as text; each task's onPreRun sets it, and sendComment reads it, so it holds a
	 * value only once a list task has started.
	 */
	private String status_id;
	/**
	 * Stays true until the first comment load completes; transformClickListener then shows the
	 * module's list again instead of fetching it anew.
	 */
	private boolean firstComment = true;
	private boolean firstRepost = true;

	// 评论与转发
	private final int COMMENT_RESULT = 10001;
	/**
	 * Request codes that tell onActivityResult which child screen returned; the at-mention picker
	 * uses the literal 11.
	 */
	private final int REPOST_RESULT = 10002;
	private final int REPLY_COMMENT = 10003;
	private final int PROFILE_REQUEST = 10004;
	/**
	 * Set in initView and cleared in onDestroy; the post-send reload in sendComment runs only
	 * while it is true.
	 */
	private boolean isAlive = false;
	/**
	 * 表情
	 */
	private View commentLayout;
	private ImageView sendDirectMessage;
	private ImageView atExpressionImage, expressionImage;
	private EditText messageSendEditText;
	private TextView inputNumber;
	private View expressionLayout;
	private ImageButton expressionKeyboard, expressionExpression,
			expressionFontExpression, expressionBack;
	private ExpressionAdapter expressionAdapter;
	private GridView expressionGrid;
	/**
	 * Measured soft keyboard height in pixels; it stays -1 until the resize listener sees a real
	 * change, and expressionClickEvent sizes the emoticon panel from it.
	 */
	private int keyboardHeight = -1;

	/**
	 * Frees the two lists, the module's data, the decoded header bitmap and the emoticon tables.
	 * Clearing isAlive stops a comment send that finishes later from starting a reload.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAlive = false;
		mCommentList.clear();
		mCommentList = null;
		mRepostList.clear();
		mRepostList = null;
		if (module != null) {
			module.clearData();
			module = null;
		}
		if (imageBitmap != null && !imageBitmap.isRecycled()) {
			imageBitmap.recycle();
			imageBitmap = null;
		}
		expressionNameList.clear();
		expressionResid.clear();
		lstOfTxtEmotions.clear();
	}

	/**
	 * Cancels both list loads; the header image download is left running. A field is set to null
	 * only when its task had not already been cancelled.
	 */
	private void resetAsyncTask() {
		if (repostAsyncTask != null && !repostAsyncTask.isCancelled()) {
			repostAsyncTask.cancel(true);
			repostAsyncTask = null;
		}
		if (commentAsyncTask != null && !commentAsyncTask.isCancelled()) {
			commentAsyncTask.cancel(true);
			commentAsyncTask = null;
		}
	}

	/**
	 * Hands the layout resource and title flag to BaseActivity before any lifecycle method runs.
	 */
	public WeiboDetailActivity() {
		setLayoutResID(R.layout.weibo_detail);
		setTitleFlag(false);
	}

	/**
	 * 初始化评论布局
	 * */
	private void initCommentLayout() {
		// Each background is followed by zero padding because a background drawable's own padding
		// replaces the view's padding.
		commentLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_comment_input_bar_default));
		commentLayout.setPadding(0, 0, 0, 0);

		sendDirectMessage.setVisibility(View.GONE);
		atExpressionImage.setVisibility(View.GONE);
		expressionImage.setVisibility(View.GONE);
	}

	/**
	 * 重置评论布局
	 * */
	private void resetCommentLayout() {
		commentLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_comment_input_bar));
		commentLayout.setPadding(0, 0, 0, 0);
		messageSendEditText.setFocusable(true);
		messageSendEditText.setFocusableInTouchMode(true);
		sendDirectMessage.setVisibility(View.VISIBLE);
		atExpressionImage.setVisibility(View.VISIBLE);
		expressionImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Routes child screen results: 11 is the at-mention picker, the compose and reply codes reload
	 * a list, and PROFILE_REQUEST copies the follow state back. Only RESULT_OK results change
	 * anything.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A fresh map, separate from the shared field, so a reload started here has its own
		// parameters.
		HashMap<String, String> map = new HashMap<String, String>();
		switch (requestCode) {
		// 返回@ 添加@后的内容
		case 11:
			if (resultCode == RESULT_OK) {
				// Appends "@" plus the picked name and a space, then puts the cursor at the end;
				// with text "hi " and name "bob" the field becomes "hi @bob " and the cursor lands
				// at 8.
				String name = data.getStringExtra("mentionName");
				name = messageSendEditText.getText().toString() + "@" + name
						+ " ";
				messageSendEditText.setText(name);
				messageSendEditText.setSelection(name.length());
			}
			break;
		case COMMENT_RESULT:
			if (resultCode == RESULT_OK) {
				// Both tabs stay disabled until the completion method of the new load re-enables
				// one of them.
				mDetailListHeadReweiboNum.setEnabled(false);
				mDetailListHeadCommentNum.setEnabled(false);
				isComment = true;
				fillComment(map);
			}
			break;
		case REPOST_RESULT:
			if (resultCode == RESULT_OK) {
				mDetailListHeadReweiboNum.setEnabled(false);
				mDetailListHeadCommentNum.setEnabled(false);
				isComment = false;
				fillRepost(map);
			}
			break;
		case REPLY_COMMENT:
			if (resultCode == RESULT_OK) {
				mDetailListHeadReweiboNum.setEnabled(false);
				mDetailListHeadCommentNum.setEnabled(false);
				isComment = true;
				fillComment(map);
			}
			break;
		case PROFILE_REQUEST:
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				boolean following = data.getBooleanExtra("is_following", false);
				// cmtOrReposttUser is the list author whose avatar was tapped last, so the follow
				// flag lands on that user object.
				cmtOrReposttUser.setFollowing(following);
			}
			break;
		}
	}

	private AsyncTask<HashMap<String, String>, Void, Throwable> repostAsyncTask;

	/**
	 * Starts the first page of reposts through DetialRepostAsyncTask, passing 3 where the
	 * load-more path passes 2, and cancels any running list task first so only one list load runs
	 * at a time.
	 */
	private void fillRepost(final HashMap<String, String> map) {
		resetAsyncTask();
		repostAsyncTask = new DetialRepostAsyncTask(this, mDetailListView, 3,
				module) {
			@Override
			protected void onPreRun() {
				// Clearing first keeps keys that sendComment left in the shared map, such as the
				// comment text, out of this request.
				map.clear();
				status_id = String.valueOf(status.getId());

				map.put("id", status_id);
			}

			@Override
			protected void onPostRun(Void result) {
				fillRepostComplete();

			}
		}.execute(map);

	}

	private AsyncTask<HashMap<String, String>, Void, Throwable> commentAsyncTask;

	/**
	 * Starts the first page of comments the same way fillRepost does for reposts; the task fills
	 * the module and onPostRun hands over to fillCommentComplete.
	 */
	private void fillComment(final HashMap<String, String> map) {
		resetAsyncTask();
		commentAsyncTask = new DetialCommentAsyncTask(this, mDetailListView, 3,
				module) {
			@Override
			protected void onPreRun() {
				map.clear();
				status_id = String.valueOf(status.getId());
				map.put("id", status_id);
			}

			@Override
			protected void onPostRun(Void result) {
				fillCommentComplete();
			}
		}.execute(map);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	 /**
	  * Cancels the list loads and the header download before finishing, and a widget launch
	  * finishes without the transition animation.
	  */
	 @Override
	 public void finish() {
	 resetAsyncTask();
	 if (asyncTask != null && !asyncTask.isCancelled()) {
	 asyncTask.cancel(true);
	 asyncTask = null;
	 }
	 if (widgetOnClick)
	 super.finishNoAni();
	 else
	 super.finish();
	 }

	/**
	 * Runs after a first-page comment load or when the comment tab reuses cached data: it hides
	 * the switch spinner, re-enables only the repost tab and colors the comment tab as active. The
	 * comment tab stays disabled while comments are shown, so tapping it again does nothing.
	 */
	private void fillCommentComplete() {
		mTransformPro.setVisibility(View.GONE);
		// 评论、转评按钮 可用
		mDetailListHeadReweiboNum.setEnabled(true);
		mDetailListHeadReweiboNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Link_color_Alpha));
		mDetailListHeadCommentNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Link_color));
		
		// When the module holds no list, the header and list are left as they were, and
		// firstComment stays true so the next tab switch fetches again.
		if (module.getCommentList() != null) {
			mCommentList = module.getCommentList();
			// Counts are replaced only when at least one is non-zero; if both are 0, the counts
			// set from the status in initData remain.
			if (module.getStatusCommentNum() != 0
					|| module.getStatusRepostNum() != 0) {
				mDetailListHeadReweiboNum.setText(getString(R.string.transmit)
						+ ":" + module.getStatusRepostNum());
				mDetailListHeadCommentNum.setText(getString(R.string.comment)
						+ ":" + module.getStatusCommentNum());
			}
			commentNum = module.getStatusCommentNum();
			detailAdapter.notifyDataSetChanged();
			mDetailListView.moreDataloadComplete();
			// Clearing loadingMore lets the more footer request the next page.
			loadingMore = false;
			// 转评状态复原 只显示评论
			mDetailListHeadCommentNum.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_tab));
			// The 2 dp bottom padding is set after the background, because the tab drawable would
			// otherwise supply its own padding.
			mDetailListHeadCommentNum.setPadding(0, 0, 0, Utils.dip2px(this, 2));
			mDetailListHeadReweiboNum.setBackgroundDrawable(null);
			firstComment = false;
		}
	}

	/**
	 * Repost counterpart of fillCommentComplete: it hides the spinner, colors the repost tab as
	 * active and, if the module holds a list, adopts it and re-enables the comment tab. The repost
	 * tab stays disabled while reposts are shown.
	 */
	private void fillRepostComplete() {
		mTransformPro.setVisibility(View.GONE);
		// 评论、转评按钮 可用
		mDetailListView.setEnabled(true);
		mDetailListHeadReweiboNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Link_color));
		mDetailListHeadCommentNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Link_color_Alpha));
		if (module.getRepostList() != null) {
			mRepostList = module.getRepostList();
			loadingMore = false;
			detailAdapter.notifyDataSetChanged();
			mDetailListView.moreDataloadComplete();
			// 转评状态复原 只显示转发
			mDetailListHeadCommentNum.setEnabled(true);
			mDetailListHeadReweiboNum.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_tab));
			mDetailListHeadReweiboNum.setPadding(0, 0, 0, Utils.dip2px(this, 2));
			mDetailListHeadCommentNum.setBackgroundDrawable(null);
			firstRepost = false;
		}
	}

	/**
	 * Creates the two list holders and looks up every view. addHead runs before setAdapter because
	 * on older platform versions a ListView accepts header views only before an adapter is set.
	 */
	@Override
	public void initView() {
		isAlive = true;
		mCommentList = new ArrayList<Comment>();
		mRepostList = new ArrayList<Status>();
		mDetailTitleLayout = (RelativeLayout) findViewById(R.id.detail_title);
		mDetailTitleMask = (ImageView) findViewById(R.id.detail_title_mask);
		mDetailCorner = (ImageView) findViewById(R.id.detail_corner);
		mDetailBackBtn = (ImageView) findViewById(R.id.detail_back_btn);
		mDetailAvatarImage = (ImageView) findViewById(R.id.detail_avatar_image);
		mDetailAvatarMask = (ImageView) findViewById(R.id.detail_avatar_mask);
		mDetailCommentIcon = (ImageView) findViewById(R.id.detail_comment_icon);
		mDetailReweiboIcon = (ImageView) findViewById(R.id.detail_reweibo_icon);
		mDetailFavoriteIcon = (ImageView) findViewById(R.id.detail_favorite_icon);
		mDetailMoreIcon = (ImageView) findViewById(R.id.detail_more_icon);
		mDetailScreenName = (TextView) findViewById(R.id.detail_screenname);
		mDetailScreenNameRemark = (TextView) findViewById(R.id.detail_screenname_remark);
		mDetailV = (TextView) findViewById(R.id.detail_v);
		mDetailListView = (CustomListView) findViewById(R.id.detail_list);
		addHead();
		detailAdapter = new DetailAdapter(this);
		mDetailListView.setAdapter(detailAdapter);
		mRootLayout = (NewBlogRelativelayout) findViewById(R.id.detail_root_layout);
		// Records the keyboard height from root layout resizes; once a difference above 200 px is
		// stored it is kept. If oldh is 1100 and h is 700, 400 is stored and later resizes are
		// ignored; a first difference of 50 would be replaced by the next one.
		onResizeListener = new NewBlogRelativelayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				Log.d("VELLEFEN", ",h :" + h + ",oldh :" + oldh
						+ ",keyboardHeight :" + keyboardHeight);
				// A first layout reports oldh as 0, and that case is skipped so the full height is
				// not taken for the keyboard.
				if (oldh > 0) {
					keyboardHeight = keyboardHeight > 200 ? keyboardHeight : Math
							.abs(oldh - h);
				}
			}
		};
		mRootLayout.setResizeListener(onResizeListener);
		mTransformPro = (ProgressBar) findViewById(R.id.detail_transform_pro);

		// 表情相关初始化
		expressionImage = (ImageView) findViewById(R.id.directmessage_expression);
		atExpressionImage = (ImageView) findViewById(R.id.at_directmessage_expression);
		messageSendEditText = (EditText) findViewById(R.id.send_directmessage_text);
		sendDirectMessage = (ImageView) findViewById(R.id.frameLayout1);
		// 处理原生系统背景、item。替换为主题背景、item
		sendDirectMessage.setPadding(0, 0, 0, 0);
		inputNumber = (TextView) findViewById(R.id.input_number);
		expressionLayout = findViewById(R.id.directmessage_expression_layout_ref);
		expressionGrid = (GridView) expressionLayout
				.findViewById(R.id.newblog_expression_grid);
		expressionKeyboard = (ImageButton) findViewById(R.id.newblog_expression_keyboard);
		expressionExpression = (ImageButton) findViewById(R.id.newblog_expression_expression);
		expressionFontExpression = (ImageButton) findViewById(R.id.newblog_expression_fontexpression);
		expressionBack = (ImageButton) findViewById(R.id.newblog_expression_back);
		expressionAdapter = new ExpressionAdapter(this);
		// initCommentLayout needs commentLayout, so it runs only after this lookup.
		commentLayout = findViewById(R.id.directmessage_layout);
		initCommentLayout();
	}

	/**
	 * Wires the header, tabs, list footer and input bar to their handlers. It needs the views that
	 * initView and addHead look up.
	 */
	@Override
	public void initListener() {
		mDetailListView.setOnClickmMoreViewListener(new MoreOnClickListener());
		mDetailAvatarImage.setOnClickListener(avatarListener);
		mDetailBackBtn.setOnClickListener(iconClickListener);
		mDetailFavoriteIcon.setOnClickListener(iconClickListener);
		mDetailReweiboIcon.setOnClickListener(iconClickListener);
		mDetailCommentIcon.setOnClickListener(iconClickListener);
		mDetailMoreIcon.setOnClickListener(iconClickListener);
		mDetailListHeadImage.setOnClickListener(pictureClickListener);
		mDetailListHeadRetweetedImage
				.setOnClickListener(retweetedPictureClickListener);
		mDetailListHeadRetweetedReweiboNum
				.setOnClickListener(repostANDcommentClickListener);
		mDetailListHeadRetweetedCommentNum
				.setOnClickListener(repostANDcommentClickListener);
		mDetailListHeadReweiboNum.setOnClickListener(CommentOrReweiboClickListener);
		mDetailListHeadCommentNum.setOnClickListener(CommentOrReweiboClickListener);
		mDetailListHeadContent.setOnLongClickListener(contentCopyLongClickListener);
		mDetailListHeadRetweetedContent.setOnLongClickListener(contentCopyLongClickListener);
		// 表情 逻辑处理
		messageSendEditText.addTextChangedListener(watcher);
		messageSendEditText.setOnClickListener(this);
		expressionImage.setOnClickListener(this);
		expressionKeyboard.setOnClickListener(this);
		expressionExpression.setOnClickListener(this);
		expressionFontExpression.setOnClickListener(this);
		expressionBack.setOnClickListener(this);
		sendDirectMessage.setOnClickListener(this);
		atExpressionImage.setOnClickListener(this);
		// Returns false so the edit text still handles the touch itself (focus and cursor) after
		// the bar expands.
		messageSendEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetCommentLayout();
				v.setFocusableInTouchMode(true);
				return false;
			}
		});
		// The keyboard's send action posts the comment; returning false leaves the default editor
		// action handling in place.
		messageSendEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND)
					sendComment();
				return false;
			}
		});
	}

	/**
	 * Applies theme drawables, colors and the chosen font size to the header and input bar. It
	 * reads status to choose the favorite or delete icon, so status must already be set.
	 */
	@Override
	public void initThemeResBacground() {
		mRootLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mRootLayout.setPadding(0, 0, 0, 0);

		mDetailTitleLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_detailbar));
		mDetailTitleLayout.setPadding(0, 0, 0, 0);

		mDetailAvatarImage.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.avatar_default));
		mDetailAvatarImage.setPadding(0, 0, 0, 0);

		mDetailTitleMask.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mDetailTitleMask.setPadding(0, 0, 0, 0);

		mDetailCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mDetailCorner.setPadding(0, 0, 0, 0);

		mDetailAvatarMask.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_avatar_mask));

		mDetailReweiboIcon.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_forward));

		mDetailCommentIcon.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_comment));

		mDetailMoreIcon.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_more));

		mDetailBackBtn.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_back_selector));

		mDetailListHeadLocationMask.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_detail_map));

		mDetailListHeadRetweetedLocationMask.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_detail_map));
		mDetailListHeadRetweetedContainer.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.timeline_rt_border));
		mDetailListHeadRetweetedContainer.setPadding(0, Utils.dip2px(this, 10),
				0, Utils.dip2px(this, 8));
		// On the user's own status the favorite icon turns into a delete button and the more icon
		// is hidden, except that a widget launch only hides the more icon. On other users'
		// statuses the icon shows whether the status is favorited.
		if (status.getUser() != null) {
			if (status.getUser().getId() == Utils.getUserId(this)) {
				if (widgetOnClick) {
					mDetailMoreIcon.setVisibility(View.GONE);
				} else {
					mDetailFavoriteIcon.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.detail_button_delete));
					mDetailMoreIcon.setVisibility(View.GONE);
				}
			} else {
				if (status.isFavorited()) {
					mDetailFavoriteIcon.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.detail_button_fav_1));
				} else {
					mDetailFavoriteIcon.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.detail_button_fav));
				}
			}
		}
		ColorStateList csl = theme.getStateList(R.color.Detail_Name_color);
		mDetailScreenName.setTextColor(csl);
		mDetailScreenNameRemark.setTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Name_70_color));
		mDetailListHeadCreatedTime.setTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
		mDetailListHeadFrom.setTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
		mDetailListHeadContent.setTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Content_color));

		mDetailListHeadRetweetedContent.setTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Content_color));
		mDetailListHeadRetweetedCommentLeft.setTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
		mDetailListHeadRetweetedReweiboNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Link_color));
		mDetailListHeadRetweetedCommentNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Link_color));
		mDetailListHeadReweiboNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Link_color_Alpha));
		mDetailListHeadCommentNum.setTextColor(theme
				.getColorFromIdentifier(R.color.Link_color));
		mDetailListHeadCommentLeft.setTextColor(theme
				.getColorFromIdentifier(R.color.Link_color));
		// 发布微博字符提示
		inputNumber.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));
		// Sizes follow one pattern per font setting: content is 1 sp above the name, and retweeted
		// counters are 1 sp below the main tabs. FONT_NORMAL, for example, gives name 16, content
		// 17, time 12 and retweeted counters 15.
		switch (Utils.getFontSize(this)) {
		case FontConfig.FONT_SMALL:
			mDetailScreenName.setTextSize(14f);
			mDetailV.setTextSize(14f);
			mDetailListHeadContent.setTextSize(15f);
			mDetailListHeadCreatedTime.setTextSize(10f);
			mDetailListHeadFrom.setTextSize(12f);
			mDetailListHeadReweiboNum.setTextSize(14f);
			mDetailListHeadCommentNum.setTextSize(14f);
			mDetailListHeadCommentLeft.setTextSize(14f);
			mDetailListHeadRetweetedContent.setTextSize(14f);
			mDetailListHeadRetweetedReweiboNum.setTextSize(13f);
			mDetailListHeadRetweetedCommentLeft.setTextSize(13f);
			mDetailListHeadRetweetedCommentNum.setTextSize(13f);
			break;
		case FontConfig.FONT_NORMAL:
			mDetailScreenName.setTextSize(16f);
			mDetailV.setTextSize(16f);
			mDetailListHeadContent.setTextSize(17f);
			mDetailListHeadCreatedTime.setTextSize(12f);
			mDetailListHeadFrom.setTextSize(12f);
			mDetailListHeadReweiboNum.setTextSize(16f);
			mDetailListHeadCommentNum.setTextSize(16f);
			mDetailListHeadCommentLeft.setTextSize(16f);
			mDetailListHeadRetweetedContent.setTextSize(16f);
			mDetailListHeadRetweetedReweiboNum.setTextSize(15f);
			mDetailListHeadRetweetedCommentLeft.setTextSize(15f);
			mDetailListHeadRetweetedCommentNum.setTextSize(15f);
			break;
		case FontConfig.FONT_LAGER:
			mDetailScreenName.setTextSize(18f);
			mDetailV.setTextSize(18f);
			mDetailListHeadContent.setTextSize(19f);
			mDetailListHeadCreatedTime.setTextSize(14f);
			mDetailListHeadFrom.setTextSize(14f);
			mDetailListHeadReweiboNum.setTextSize(18f);
			mDetailListHeadCommentNum.setTextSize(18f);
			mDetailListHeadCommentLeft.setTextSize(18f);
			mDetailListHeadRetweetedContent.setTextSize(18f);
			mDetailListHeadRetweetedReweiboNum.setTextSize(17f);
			mDetailListHeadRetweetedCommentLeft.setTextSize(17f);
			mDetailListHeadRetweetedCommentNum.setTextSize(17f);
			break;
		case FontConfig.FONT_LARGEST:
			mDetailScreenName.setTextSize(20f);
			mDetailV.setTextSize(20f);
			mDetailListHeadContent.setTextSize(21f);
			mDetailListHeadCreatedTime.setTextSize(16f);
			mDetailListHeadFrom.setTextSize(16f);
			mDetailListHeadReweiboNum.setTextSize(20f);
			mDetailListHeadCommentNum.setTextSize(20f);
			mDetailListHeadCommentLeft.setTextSize(20f);
			mDetailListHeadRetweetedContent.setTextSize(20f);
			mDetailListHeadRetweetedReweiboNum.setTextSize(19f);
			mDetailListHeadRetweetedCommentLeft.setTextSize(19f);
			mDetailListHeadRetweetedCommentNum.setTextSize(19f);
			break;
		default:
			break;
		}
		// 重置相关主题资源
		atExpressionImage
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.compose_toolbar_3));
		expressionImage
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.compose_toolbar_6));
		expressionLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.newblog_bg));
		messageSendEditText.setHintTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_70_color));
		messageSendEditText.setTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Content_color));

		sendDirectMessage.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_m_selector));
		// 处理原生系统背景、item。替换为主题背景、item
		sendDirectMessage.setPadding(0, 0, 0, 0);

		sendDirectMessage.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_icon_ok));

		// 表情面板自适应 键盘高度
		setSendViewHeight();
	}

	/**
	 * Reads the status from the extras, starts the first comment load and fills every header view.
	 * A bundle without STATUS leaves status null, and the calls on status further down need it.
	 */
	@Override
	public void initData() {
		/* 详图相关初始化 */
		imageLoader = ImageLoader.getInstance();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			status = (Status) bundle.get("STATUS");
			widgetOnClick = bundle.getBoolean(WIDGET_ON_CLICK);
			if (status != null) {
				// Position and the retweeted and author objects are read only when a status came
				// with the intent.
				position = bundle.getInt("POSITION");
				retweetedStatus = status.getRetweeted_status();
				user = status.getUser();
			}
		}
		// The module is built before fillComment because the comment task is handed this module.
		module = new DetailModule(this, theme);
		/* 初始化评论 */
		fillComment(map);

		if (user != null) {
			String avatarURL = user.getProfile_image_url();
			// An empty avatar URL shows the default avatar; otherwise the view is tagged with the
			// URL and handed to the loader.
			if (avatarURL.length() <= 0) {
				mDetailAvatarImage.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.avatar_default));
			} else {
				mDetailAvatarImage.setTag(avatarURL);
				imageLoader.displayImage(avatarURL, mDetailAvatarImage, ImageLoader.TYPE_AVATAR,
						theme);
			}
			mDetailScreenName.setText(user.getScreenName());
			setScreenNameRemark();

			if (user.isVerified()) {
				mDetailV.setVisibility(View.VISIBLE);
				mDetailV.setText(getResources().getString(R.string.verified));
				// Verified users get the verified label, colored blue for types 1 to 7; type 220
				// switches the label text and color; any other type is yellow.
				if (user.getVerified_type() >= 1
						&& user.getVerified_type() <= 7) {
					mDetailV.setTextColor(getResources().getColor(
							R.color.blue_v));
				} else if (user.getVerified_type() == 220) {
					mDetailV.setText(getResources().getString(R.string.daren));
					mDetailV.setTextColor(getResources().getColor(
							R.color.daren));
				} else {
					mDetailV.setTextColor(getResources().getColor(
							R.color.yellow_v));
				}
			} else {
				mDetailV.setVisibility(View.GONE);
			}
		}
		String weiboContent = status.getText();
		Spanned spannedText = htmlFormatContent(weiboContent);
		mDetailListHeadContent.setText(spannedText);
		mDetailListHeadContent
				.setMovementMethod(LinkMovementMethod.getInstance());

		progressBar = mDetailListHeadProgressbar;
		// Picture handling: with a network the middle-sized picture goes through
		// LoadImageAsyncTask; without one the thumbnail goes straight to the image loader and the
		// progress bar is hidden.
		if (status.getBmiddle_pic().length() > 0) {
			mDetailListHeadImage.setVisibility(View.VISIBLE);
			if (Utils.hasInternet(this)) {
				jugeWetherNetwork(this, status.getBmiddle_pic(), false);
			} else {
				progressBar.setVisibility(View.GONE);
				imageLoader.displayImage(status.getThumbnail_pic(),
						mDetailListHeadImage);
			}
		} else {
			mDetailListHeadImage.setVisibility(View.GONE);
			mDetailListHeadImageHover.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
		// Positional template for a static map image: 1 and 2 are the center, 3 and 4 the size, 5
		// and 6 the marker, and 7 and 8 receive "%7C" as strings so the encoded separator passes
		// through format unchanged. With lat 39.9, lon 116.4 and 640x264 this yields
		// center=39.900000,116.400000, size=640x264 and
		// markers=color:red%7Clabel:L%7C39.900000,116.400000.
		String staticMapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=%1$f,%2$f"
				+ "&zoom=16&size=%3$dx%4$d&markers=color:red%7$slabel:L%8$s"
				+ "%5$f,%6$f&format=jpg&sensor=false&language=zh-cn";
		// 根据屏幕尺寸动态设置图片大小
		int width = Utils.dip2px(mContext, 320);
		int height = Utils.dip2px(mContext, 132);
		double latitude = status.getLatitude();
		double longitude = status.getLongitude();
		String mapUrl = "";
		// A coordinate equal to -1000 counts as absent, and then the map and its mask are hidden.
		if (latitude != -1000 && longitude != -1000) {
			mapUrl = String.format(staticMapUrl, latitude, longitude, width,
					height, latitude, longitude, "%7C", "%7C");
			mDetailListHeadLocation.setVisibility(View.VISIBLE);
			mDetailListHeadLocationMask.setVisibility(View.VISIBLE);
			mDetailListHeadLocation
					.setOnClickListener(contentLocationClickListener);
			imageLoader.displayImage(mapUrl, mDetailListHeadLocation, ImageLoader.TYPE_THUMB,
					theme, width, height);
		} else {
			mDetailListHeadLocation.setVisibility(View.GONE);
			mDetailListHeadLocationMask.setVisibility(View.GONE);
		}

		// The retweeted block shows "@name: text" when its author is known, and only the text
		// otherwise.
		if (retweetedStatus != null) {
			mDetailListHeadRetweetedContainer.setVisibility(View.VISIBLE);
			String weiboRetweetedContent = "";
			if (retweetedStatus.getUser() != null) {
				weiboRetweetedContent = "@" + retweetedStatus.getUser().getScreenName()
						+ ": " + retweetedStatus.getText();
			} else {
				weiboRetweetedContent = retweetedStatus.getText();
			}
			Spanned retext = htmlFormatContent(weiboRetweetedContent);
			mDetailListHeadRetweetedContent.setText(retext);
			mDetailListHeadRetweetedContent
					.setMovementMethod(LinkMovementMethod.getInstance());
			// The progress bar switches to the retweeted one, and jugeWetherNetwork replaces
			// asyncTask, so finish and the back key cancel only this later download.
			progressBar = mDetailListHeadRetweetedProgressbar;
			if (retweetedStatus.getBmiddle_pic().length() > 0) {
				jugeWetherNetwork(this, retweetedStatus.getBmiddle_pic(), true);
			} else {
				mDetailListHeadRetweetedImage.setVisibility(View.GONE);
				mDetailListHeadRetweetedImageHover.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

			double rtLatitude = retweetedStatus.getLatitude();
			double rtLongitude = retweetedStatus.getLongitude();
			mapUrl = "";
			if (rtLatitude != -1000 && rtLongitude != -1000) {
				mapUrl = String.format(staticMapUrl, rtLatitude, rtLongitude,
						width, height, rtLatitude, rtLongitude, "%7C", "%7C");
				mDetailListHeadRetweetedLocation.setVisibility(View.VISIBLE);
				mDetailListHeadRetweetedLocationMask
						.setVisibility(View.VISIBLE);
				mDetailListHeadRetweetedLocation
						.setOnClickListener(retweetedContentLocationClickListener);
				imageLoader.displayImage(mapUrl,
						mDetailListHeadRetweetedLocation, ImageLoader.TYPE_THUMB, theme, width,
						height);
			} else {
				mDetailListHeadRetweetedLocation.setVisibility(View.GONE);
				mDetailListHeadRetweetedLocationMask.setVisibility(View.GONE);
			}

			// The retweeted counters are shown only when reposts plus comments is above 0; 0 and 0
			// hide all three views.
			int retweetedCount = retweetedStatus.getReposts_count()
					+ retweetedStatus.getComments_count();
			if (retweetedCount > 0) {
				mDetailListHeadRetweetedReweiboNum.setVisibility(View.VISIBLE);
				mDetailListHeadRetweetedCommentLeft.setVisibility(View.VISIBLE);
				mDetailListHeadRetweetedCommentNum.setVisibility(View.VISIBLE);
				mDetailListHeadRetweetedReweiboNum.setText(getString(R.string.transmit)
						+ "(" + retweetedStatus.getReposts_count()
						+ ")");
				mDetailListHeadRetweetedCommentNum.setText(getString(R.string.comment)
						+ "(" + retweetedStatus.getComments_count()
						+ ")");
			} else {
				mDetailListHeadRetweetedReweiboNum.setVisibility(View.GONE);
				mDetailListHeadRetweetedCommentLeft.setVisibility(View.GONE);
				mDetailListHeadRetweetedCommentNum.setVisibility(View.GONE);
			}
		} else {
			mDetailListHeadRetweetedContainer.setVisibility(View.GONE);
		}
		mDetailListHeadCreatedTime.setText(ListItemRender.dateString(this,
				status.getCreatedAt()));
		mDetailListHeadFrom.setTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
		mDetailListHeadFrom.setText(getString(R.string.come_from) + "\t"
				+ Utils.getCreatedAuthor(status.getSource()));
		mDetailListHeadReweiboNum.setVisibility(View.VISIBLE);
		mDetailListHeadCommentNum.setVisibility(View.VISIBLE);
		mDetailListHeadCommentLeft.setVisibility(View.VISIBLE);
		mDetailListHeadReweiboNum.setText(getString(R.string.transmit) + ":"
				+ status.getReposts_count());
		// Sets commentNum from the status; a later load or delete changes it.
		commentNum = status.getComments_count();
		mDetailListHeadCommentNum.setText(getString(R.string.comment) + ":"
				+ commentNum);
		// 初始化表情
		loadExpression();
	}

	private List<String> expressionNameList = new ArrayList<String>();
	private List<Integer> expressionResid = new ArrayList<Integer>();
	private List<String> lstOfTxtEmotions = new ArrayList<String>();

	/**
	 * Builds the emoticon tables: each name from the string array is kept together with the
	 * resource id found for "[name]", and each line of the txt_emotions.txt asset becomes one text
	 * emoticon. An IOException is logged and keeps the lines already read, and the reader is
	 * always closed.
	 */
	private void loadExpression() {
		Resources resources = getResources();
		String[] expressionName = resources
				.getStringArray(R.array.expression_name);
		for (int i = 0; i < expressionName.length; i++) {
			expressionNameList.add(expressionName[i]);
			int tempid = EmotionUtil.getResidFromEmontion("["
					+ expressionName[i] + "]");
			expressionResid.add(tempid);
		}
		AssetManager assets = resources.getAssets();
		BufferedReader reader = null;
		try {
			InputStream input = assets.open("txt_emotions.txt");
			InputStreamReader inReader = new InputStreamReader(input);
			reader = new BufferedReader(inReader);
			while (true) {
				String tempString = reader.readLine();
				if (tempString == null)
					break;
				lstOfTxtEmotions.add(tempString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamTool.closeQuietly(reader);
		}

	}

	private void setSendViewHeight() {
	}

	/**
	 * Renders status text for display: the theme renders the text, emoticons become HTML, and
	 * htmlFormat turns the result into a Spanned.
	 */
	private Spanned htmlFormatContent(String content) {
		String emotionalHTML = EmotionUtil
				.getEmotionalHTML(Utils.renderText(theme, content));
		return UtilsForActivity.htmlFormat(mContext, emotionalHTML);
	}

	/**
	 * Same pipeline as above, with a listener for clickable spans; the repost rows use it to open
	 * the status behind a clicked span.
	 */
	private Spanned htmlFormatContent(String content,
			TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener) {

		String emotionalHTML = EmotionUtil
				.getEmotionalHTML(Utils.renderText(theme, content));
		return UtilsForActivity.htmlFormat(mContext, emotionalHTML,
				mSpanClickListener);
	}

	@Override
	public void refresh(Object... params) {

	}

	/**
	 * On back, a running header download is cancelled and its cache file, named by getUrl's hash,
	 * is deleted, so a partial file is not left in the cache. The result carries position and
	 * favorite state, and the key event still goes on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (asyncTask != null
					&& asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				asyncTask.cancel(true);
				Utils.deleteFileThroughUrl(asyncTask
						.getUrl());
				/* 为确保安全，删除前面自己维护的缓存数据 */
			}
			Intent intent = new Intent();
			intent.putExtra("POSITION", position);
			intent.putExtra("ISFAV", isFav);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Offers actions on the author: a user who follows back or allows messages from anyone gets
	 * four items, with index 1 opening compose with task_type 11 and the uid; anyone else gets
	 * three, without that entry.
	 */
	private void titleMoreEvent() {

		{
			if (user.isFollow_me() || user.isAllow_all_act_msg()) {
				new AlertDialog.Builder(this)
						.setTitle(status.getUser().getScreenName())
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setItems(R.array.detail_more_event,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0: {
											Intent intent = new Intent(
													WeiboDetailActivity.this,
													WeiboNewBlogActivity.class);
											intent.putExtra(
													"task_type",
													4);
											intent.putExtra("screen_name",
													user.getScreen_name());
											startActivity(intent);
										}
											break;
										case 1: {

											Intent DMintent = new Intent(
													WeiboDetailActivity.this,
													WeiboNewBlogActivity.class);
											DMintent.putExtra(
													"task_type",
													11);
											DMintent.putExtra("uid", user.getId());
											DMintent.putExtra("screen_name",
													user.getScreen_name());
											startActivity(DMintent);
										}

											break;
										case 2: {

											Uri smsToUri = Uri
													.parse("smsto:");
											Intent smsIntent = new Intent(
													Intent.ACTION_SENDTO,
													smsToUri);
											// The SMS and mail shares send the retweeted text when
											// there is one, and the status's own text otherwise.
											if (status.getRetweeted_status() != null) {
												smsIntent
														.putExtra(
																"sms_body",
																status.getRetweeted_status()
																		.getText());
											} else {
												smsIntent.putExtra("sms_body",
														status.getText());
											}
											startActivity(smsIntent);
										}
											break;
										case 3: {
											Intent emailIntent = new Intent(
													Intent.ACTION_SEND);
											emailIntent.setType("text/plain");
											if (status.getRetweeted_status() != null) {
												emailIntent
														.putExtra(
																android.content.Intent.EXTRA_TEXT,
																status.getRetweeted_status()
																		.getText());
											} else {
												emailIntent
														.putExtra(
																android.content.Intent.EXTRA_TEXT,
																status.getText());
											}

											// Mail text goes through a chooser with an empty
											// title, so the user picks the sending app.
											startActivity(Intent.createChooser(
													emailIntent, ""));// 带有选择项
										}
											break;
										default:
											break;
										}
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
								
									}
								}).create().show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(status.getUser().getScreenName())
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setItems(R.array.detail_more_event_not,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0: {
											Intent intent = new Intent(
													WeiboDetailActivity.this,
													WeiboNewBlogActivity.class);
											intent.putExtra(
													"task_type",
													4);
											intent.putExtra("screen_name",
													user.getScreen_name());
											startActivity(intent);
										}
											break;

										case 1: {

											Uri smsToUri = Uri
													.parse("smsto:");
											Intent smsIntent = new Intent(
													Intent.ACTION_SENDTO,
													smsToUri);
											if (status.getRetweeted_status() != null) {
												smsIntent
														.putExtra(
																"sms_body",
																status.getRetweeted_status()
																		.getText());
											} else {
												smsIntent.putExtra("sms_body",
														status.getText());
											}
											startActivity(smsIntent);
										}
											break;
										case 2: {
											Intent emailIntent = new Intent(
													Intent.ACTION_SEND);
											emailIntent.setType("text/plain");
											if (status.getRetweeted_status() != null) {
												emailIntent
														.putExtra(
																android.content.Intent.EXTRA_TEXT,
																status.getRetweeted_status()
																		.getText());
											} else {
												emailIntent
														.putExtra(
																android.content.Intent.EXTRA_TEXT,
																status.getText());
											}

											startActivity(Intent.createChooser(
													emailIntent, ""));// 带有选择项
										}
											break;
										default:
											break;
										}
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
									}
								}).create().show();
			}
		}

	}

	/**
	 * Deletes the status off the main thread behind a progress dialog. On success it hides the
	 * icon, returns RESULT_OK with the position and finishes; on failure it shows a toast and
	 * stays.
	 */
	private void deleteStatusMethod(final long id) {
		if (Utils.hasInternet(this)) {
			new AsyncTask<Void, Void, Boolean>() {
				private final ProgressDialog progressDialog = new ProgressDialog(
						WeiboDetailActivity.this);

				@Override
				protected void onPreExecute() {
					progressDialog.setMessage(getString(R.string.waitdelete));
					super.onPreExecute();
					progressDialog.show();
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					StatusesModule favoritesModule = StatusesModule
							.getInstance(WeiboDetailActivity.this);
					return favoritesModule.deleteStatus(id);
				}

				/**
				 * 删除成功后返回列表界面
				 */
				@Override
				protected void onPostExecute(Boolean delOK) {
					if (delOK) {
						mDetailFavoriteIcon.setVisibility(View.GONE);
						mApp.showToast(R.string.delete_sucess, 300,
								true);
						Intent intent = new Intent();
						intent.putExtra("POSITION", position);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						mApp.showToast(R.string.delete_fail, 300,
								true);
					}
					progressDialog.cancel();
				}

			}.execute();
		} else {// 设备无联网
			mApp.showToast(R.string.no_internet, 100, true);
		}
	}

	/**
	 * Toggles the favorite according to status.isFavorited. The dialog is shown before the network
	 * check, which is why the offline branch cancels it.
	 */
	private void favoriteMethod() {
		final FavoritesModule favoritesModule = FavoritesModule
				.getInstance(WeiboDetailActivity.this);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.show();

		if (Utils.hasInternet(this)) {// 设备联网 并检测此微博是否已经收藏
			// Removing a favorite clears isFav, the icon and the status flag only when the call
			// reports success.
			if (status.isFavorited()) {
				new AsyncTask<Void, Void, Boolean>() {
					// 取消收藏
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog
								.setMessage(getString(R.string.waitdelete));
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						return favoritesModule.deleteFavoriteById(status
								.getId());
					}

					@Override
					protected void onPostExecute(Boolean cancelOk) {
						progressDialog.cancel();
						if (cancelOk) {
							isFav = false;
							mDetailFavoriteIcon.setImageDrawable(theme
									.getDrawableFromIdentifier(R.drawable.detail_button_fav));
							status.setFavorited(false);
							mApp.showToast(getString(R.string.delete_favorite), 200,
									true);// 取消收藏成功！
						} else {
							mApp.showToast(getString(R.string.delete_fail), 200, true);// 取消收藏失败：出错
						}
					}
				}.execute();
			} else {
				new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressDialog.setMessage(getString(R.string.waitadd));
						}

						@Override
						protected Boolean doInBackground(Void... params) {
							return favoritesModule.createFavoriteById(status
									.getId());
						}

						@Override
						protected void onPostExecute(Boolean createOk) {
							progressDialog.cancel();
							// 20704：已收藏过，同样视为收藏成功
							if (createOk
									|| WeiboApplication.errorCode == 20704) {
								isFav = true;
								mDetailFavoriteIcon.setImageDrawable(theme
										.getDrawableFromIdentifier(R.drawable.detail_button_fav_1));
								status.setFavorited(true);
								mApp.showToast(getString(R.string.fav_succeed), 200,
										true);
							} else {
								mApp.showToast(getString(R.string.fav_failed), 200,
										true);
							}
						}
					}.execute();
			}
		} else {// 设备没联网
			progressDialog.cancel();
			mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
		}
	}

	/**
	 * Inflates the list header and binds its views. The two map views are widened to the screen
	 * width less 24 dp, or less 40 dp for the retweeted ones; on a 720 px screen at density 2 that
	 * gives 672 and 640 px.
	 */
	private void addHead() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.weibo_detail_list_header, null);
		mDetailListHeadContent = (TextView) headView
				.findViewById(R.id.detail_head_content);
		mDetailListHeadImage = (ImageView) headView
				.findViewById(R.id.detail_head_image);
		mDetailListHeadLocation = (ImageView) headView
				.findViewById(R.id.detail_head_location);
		mDetailListHeadLocationMask = (ImageView) headView
				.findViewById(R.id.detail_head_location_mask);
		mDetailListHeadProgressbar = (ProgressBar) headView
				.findViewById(R.id.detail_head_image_progressbar);

		mDetailListHeadRetweetedContainer = (RelativeLayout) headView
				.findViewById(R.id.detail_head_retweeted_layout_container);
		mDetailListHeadRetweetedContent = (TextView) headView
				.findViewById(R.id.detail_head_retweeted_content);
		mDetailListHeadRetweetedReweiboNum = (TextView) headView
				.findViewById(R.id.detail_head_retweeted_reweibo);
		mDetailListHeadRetweetedCommentLeft = (TextView) headView
				.findViewById(R.id.detail_head_retweeted_comment_left);
		mDetailListHeadRetweetedCommentNum = (TextView) headView
				.findViewById(R.id.detail_head_retweeted_comment);
		mDetailListHeadRetweetedImage = (ImageView) headView
				.findViewById(R.id.detail_head_retweeted_image);
		mDetailListHeadRetweetedLocation = (ImageView) headView
				.findViewById(R.id.detail_head_retweeted_location);
		mDetailListHeadRetweetedLocationMask = (ImageView) headView
				.findViewById(R.id.detail_head_retweeted_location_mask);
		mDetailListHeadRetweetedProgressbar = (ProgressBar) headView
				.findViewById(R.id.detail_head_retweeted_image_progressbar);

		mDetailListHeadCreatedTime = (TextView) headView
				.findViewById(R.id.detail_head_createtime);
		mDetailListHeadFrom = (TextView) headView
				.findViewById(R.id.detail_head_from);
		mDetailListHeadReweiboNum = (TextView) headView
				.findViewById(R.id.detail_head_reweibo_num);
		mDetailListHeadCommentNum = (TextView) headView
				.findViewById(R.id.detail_head_comment_num);
		mDetailListHeadCommentLeft = (TextView) headView
				.findViewById(R.id.detail_head_comment_left);
		mDetailListHeadImageHover = (ImageView) headView
				.findViewById(R.id.detail_hover);
		mDetailListHeadRetweetedImageHover = (ImageView) headView
				.findViewById(R.id.detail_retweeted_hover);
		ViewGroup.LayoutParams layoutparams = mDetailListHeadLocationMask
				.getLayoutParams();
		int screenWidth = (int) Utils.getScreenWidth(this)[0];
		layoutparams.width = screenWidth - Utils.dip2px(this, 24);
		ViewGroup.LayoutParams layoutparamsRt = mDetailListHeadRetweetedLocationMask
				.getLayoutParams();
		layoutparamsRt.width = screenWidth - Utils.dip2px(this, 40);
		// Each map image shares one LayoutParams object with its mask, so both get the same width.
		mDetailListHeadLocation.setLayoutParams(layoutparams);
		mDetailListHeadLocationMask.setLayoutParams(layoutparams);
		mDetailListHeadRetweetedLocation.setLayoutParams(layoutparamsRt);
		mDetailListHeadRetweetedLocationMask.setLayoutParams(layoutparamsRt);
		// Has to run before the adapter is set; see initView.
		mDetailListView.addHeaderView(headView);
	}

	/**
	 * Starts a header picture download only when a network is present; otherwise nothing runs and
	 * the progress bar keeps its current state.
	 */
	private void jugeWetherNetwork(Context context, String url, boolean flag) {
		if (Utils.hasInternet(context))// 设备联网
		{
			asyncTask = new LoadImageAsyncTask(context,
					url, flag);
			asyncTask.execute();
		}
	}

	/**
	 * 搜索缓存目录中是否有指定文件
	 * */
	private boolean isImageInSDCard(String fileName) {
		String SDFile = Constant.IMAGECACHE_PATH;
		File myFile = new File(SDFile, fileName);
		return myFile.exists();
	}

	/**
	 * Fetches one header picture into the external cache and shows it. The constructor picks the
	 * wider URL variant when the screen is at least 640 px wide, doInBackground resolves a cached
	 * or freshly downloaded file, and onPostExecute decodes it into the main or retweeted image.
	 */
	private class LoadImageAsyncTask extends AsyncTask<Void, Integer, Void> {
		private String filePathInSD;
		boolean isXhdpi = false;
		private String imageUrl;
		private boolean isRetweeted;

		public LoadImageAsyncTask(Context context, String url, boolean flag) {
			boolean isXhdpi = Utils.getScreenWidth(context)[0] >= 640 ? true : false;
			if (isXhdpi)
				imageUrl = NetType.getInstance(context).getXHDetailUrl(url);
			else
				imageUrl = NetType.getInstance(context).getDetailUrl(url);
			isRetweeted = flag;
		}
		
		/**
		 * Returns the URL's hash as text, which is the same name getImagePath gives the cache
		 * file, so the back key can delete that file.
		 */
		public String getUrl(){
			return String.valueOf(imageUrl.hashCode());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDetailListHeadRetweetedImage.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Without mounted external storage or a URL, filePathInSD stays null.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& !TextUtils.isEmpty(imageUrl)) {
				filePathInSD = getImagePath(imageUrl);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When decoding fails BitmapFactory returns null, and the view is given no bitmap;
			// exceptions are logged.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { // SD是否存在
				if (isRetweeted) {
					try {
						imageBitmap = BitmapFactory.decodeFile(filePathInSD);
						mDetailListHeadRetweetedImage.setVisibility(View.VISIBLE);
						mDetailListHeadRetweetedImage.setImageBitmap(imageBitmap);
						// A GIF source gets the hover overlay on top of the still frame.
						if (retweetedStatus.getBmiddle_pic().endsWith(".gif")) 
							mDetailListHeadRetweetedImageHover
									.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						imageBitmap = BitmapFactory.decodeFile(filePathInSD);
						mDetailListHeadImage.setVisibility(View.VISIBLE);
						mDetailListHeadImage.setImageBitmap(imageBitmap);
						if (status.getBmiddle_pic().endsWith(".gif")) 
							mDetailListHeadImageHover
									.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The bar is hidden on every path, including storage that is not mounted.
			progressBar.setVisibility(View.GONE);// 最重要的是给其隐藏掉
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { // SD是否存在
				progressBar.setProgress(values[0]);
			} else {
				// If storage has gone away the bar is made invisible instead of updated.
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Returns the cache file path for url, downloading it first when absent. The file name is
		 * url.hashCode() as decimal text, so a hash of -12345 names the file "-12345". A cached
		 * hit reports 100 percent at once.
		 */
		public String getImagePath(String url) {
			String tempFilePathInSD = null;
			try {
				tempFilePathInSD = String.valueOf(url.hashCode());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String tempSDFile = Constant.IMAGECACHE_PATH;

			File exdir = new File(tempSDFile);
			URL downloadUrl = null;
			if (!exdir.exists())
				exdir.mkdir();
			if (isImageInSDCard(tempFilePathInSD)) {
				publishProgress(100);
				return tempSDFile + tempFilePathInSD;
			} else {
				// 如果不存在 开始下载图片
				try {
					downloadUrl = new URL(url);
				} catch (Exception ex) {
					Log.e("url error", url);
				}
				InputStream is = null;
				OutputStream os = null;
				File ef = new File(tempSDFile, tempFilePathInSD);
				try {
					URLConnection uc = downloadUrl.openConnection();
					uc.connect();
					int fileSize = uc.getContentLength();

					is = new BufferedInputStream(downloadUrl.openStream());
					os = new FileOutputStream(ef);
					byte[] buff = new byte[1024];
					int nread = 0;
					long readlong = 0;
					while ((nread = is.read(buff)) != -1) {
						readlong += nread; // 把读过的字节累加起来
						// Reports percent done: with 51200 of 102400 bytes read, 5120000 / 102400
						// gives 50.
						publishProgress((int) (readlong * 100) / fileSize);
						os.write(buff, 0, nread);
					}
					os.flush();
					os.close();
					is.close();
					// A known length that differs from the bytes read counts as a failure; with
					// 102400 expected and 90000 read the catch block deletes the partial file.
					if (fileSize >= 0 && readlong != fileSize)
						throw new IOException("Incomplete image download");
				} catch (Exception e) {
					e.printStackTrace();
					ef.delete();
					return "";
				} finally {
					StreamTool.closeQuietly(os);
					StreamTool.closeQuietly(is);
				}

				return tempSDFile + tempFilePathInSD;

			}
		}
	}

	/**
	 * Long press on the status or retweeted text offers copying it; toString drops the spans, so
	 * plain text reaches the clipboard. Returning false leaves the event unconsumed.
	 */
	View.OnLongClickListener contentCopyLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(final View v) {
			new AlertDialog.Builder(WeiboDetailActivity.this)
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setItems(R.array.copy_status, new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					switch (whichButton) {
					case 0:
						TextView contentTextView = (TextView) v;
						ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cm.setText(contentTextView.getText().toString());
						break;
					default:
						break;
					}
				}
			})
			.create().show();
			return false;
		}
	};

	/**
	 * Opens a map page for the status's coordinates with a VIEW intent, leaving the choice of app
	 * to the system.
	 */
	private View.OnClickListener contentLocationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			double latitude = status.getLatitude();
			double longitude = status.getLongitude();
			String url = "http://maps.google.com.hk/maps?q="
					+ String.valueOf(latitude) + ","
					+ String.valueOf(longitude);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
	};
	private View.OnClickListener retweetedContentLocationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			double latitude = retweetedStatus.getLatitude();
			double longitude = retweetedStatus.getLongitude();
			String url = "http://maps.google.com.hk/maps?q="
					+ String.valueOf(latitude) + ","
					+ String.valueOf(longitude);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
	};

	/**
	 * Both retweeted counters open a new detail screen for the retweeted status with position 0,
	 * so each leads to the same screen.
	 */
	private View.OnClickListener repostANDcommentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_head_retweeted_reweibo:
				if (status.getRetweeted_status() != null) {
					Intent repostIntent = new Intent();
					repostIntent.setClass(WeiboDetailActivity.this,
							WeiboDetailActivity.class);
					repostIntent.putExtra("STATUS", status
							.getRetweeted_status());
					repostIntent.putExtra("POSITION", 0);
					startActivity(repostIntent);
				}
				break;
			case R.id.detail_head_retweeted_comment:
				if (status.getRetweeted_status() != null) { // 显示源微博评论
					Intent commentIntent = new Intent();
					commentIntent.setClass(WeiboDetailActivity.this,
							WeiboDetailActivity.class);
					commentIntent.putExtra("STATUS", status
							.getRetweeted_status());
					commentIntent.putExtra("POSITION", 0);
					startActivity(commentIntent);
				}
				break;
			}
		}
	};
	/** 头像点击事件 **/
	private View.OnClickListener avatarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WeiboDetailActivity.this,
					OthersMaterialActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}
	};

	/**
	 * Handles the title bar: back returns like the back key, comment and repost open compose for a
	 * result with task_type 1 and 2, the favorite icon deletes the user's own status or toggles a
	 * favorite, and more opens the action menu.
	 */
	View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_back_btn:
				Intent intent = new Intent();
				intent.putExtra("POSITION", position);
				intent.putExtra("ISFAV", isFav);
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
			case R.id.detail_comment_icon: {
				Intent commentIntent = new Intent();
				commentIntent.setClass(WeiboDetailActivity.this,
						WeiboNewBlogActivity.class);
				commentIntent.putExtra("task_type", 1);
				commentIntent.putExtra("STATUS", status);
				startActivityForResult(commentIntent, COMMENT_RESULT);
			}
				break;
			case R.id.detail_reweibo_icon: {
				Intent repostIntent = new Intent();
				repostIntent.setClass(WeiboDetailActivity.this,
						WeiboNewBlogActivity.class);
				repostIntent.putExtra("task_type", 2);
				repostIntent.putExtra("STATUS", status);
				startActivityForResult(repostIntent, REPOST_RESULT);
			}
				break;
			case R.id.detail_favorite_icon: {
				if (status.getUser().getId() == Utils
						.getUserId(WeiboDetailActivity.this.mContext)) {
					// Before API 14 the two labels are swapped; each button listener checks the
					// level, so only the button that reads OK deletes.
					String dialogOk = getString(R.string.alert_dialog_ok);
					String dialogCancel = getString(R.string.alert_dialog_cancel);
					if (UtilsForActivity.sdkLevelLessThan14()) {// 低版本系统按钮位置相反
						dialogOk = getString(R.string.alert_dialog_cancel);
						dialogCancel = getString(R.string.alert_dialog_ok);
					}
					new AlertDialog.Builder(WeiboDetailActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(
									getResources().getString(
											R.string.confirm_delete))
							.setNegativeButton(dialogCancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Below API 14 this button carries
											// the OK label and confirms
											if (UtilsForActivity
													.sdkLevelLessThan14()) {
												if (Utils
														.hasInternet(WeiboDetailActivity.this)) {
													deleteStatusMethod(status
															.getId());
												} else {
													mApp.showToast(
															R.string.no_internet,
															100,
															true);
												}
											}
										}
									})
							.setPositiveButton(dialogOk,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// From API 14 on this button
											// confirms
											if (!UtilsForActivity
													.sdkLevelLessThan14()) {
												if (Utils
														.hasInternet(WeiboDetailActivity.this)) {
													deleteStatusMethod(status
															.getId());
												} else {
													mApp.showToast(
															R.string.no_internet,
															100,
															true);
												}
											}
										}
									}).create().show();
				} else {
					favoriteMethod();
				}
			}
				break;
			case R.id.detail_more_icon:
				titleMoreEvent();
				break;
			}
		}
	};

	/**
	 * Reads the img source as a decimal resource id and sizes the drawable to its intrinsic
	 * bounds.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * Renders either mCommentList or mRepostList, whichever isComment selects; items are
	 * identified by position only.
	 */
	class DetailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DetailAdapter(Context context) {
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			int i = 0;
			if (isComment) {
				if (mCommentList.size() > 0) {
					i = mCommentList.size();
				}
			} else {
				if (mRepostList.size() > 0) {
					i = mRepostList.size();
				}
			}
			return i;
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
			DetailItemViewHolder holder;
			// Inflation, theming, font sizes and avatar visibility happen only when a row is
			// created; a recycled row keeps them and is only rebound.
			if (convertView == null) {
				holder = new DetailItemViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_detail_list_item,
						null);
				holder.mDetailItemContainer = (RelativeLayout) convertView
						.findViewById(R.id.detail_item_container);
				holder.mDetailItemAvatar = (ImageView) convertView
						.findViewById(R.id.detail_item_avatar);
				holder.mDetailItemAvatarMask = (ImageView) convertView
						.findViewById(R.id.detail_item_avatar_mask);
				holder.mDetailItemScreenName = (TextView) convertView
						.findViewById(R.id.detail_item_screenname);
				holder.mDetailItemContent = (TextView) convertView
						.findViewById(R.id.detail_item_content);
				holder.mDetailItemCreateTime = (TextView) convertView
						.findViewById(R.id.detail_item_createtime);
				holder.mDetailItemV = (TextView) convertView
						.findViewById(R.id.detail_item_v);
				holder.mDetailItemCommentIcon = (ImageView) convertView
						.findViewById(R.id.detail_item_comment_icon);
				holder.mDetailItemCommentIcon
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.detail_button_comment_reply));
				holder.mDetailItemAvatarMask.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.avatar_list_mask));
				ColorStateList csl = theme
						.getStateList(R.color.timeline_name);
				holder.mDetailItemScreenName.setTextColor(csl);
				csl = theme.getStateList(R.color.timeline_content);
				holder.mDetailItemContent.setTextColor(csl);
				holder.mDetailItemCreateTime
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Detail_Reply_Time_color));
				switch (Utils.getFontSize(mContext)) {
				case FontConfig.FONT_SMALL:
					holder.mDetailItemScreenName.setTextSize(12f);
					holder.mDetailItemContent.setTextSize(13f);
					holder.mDetailItemCreateTime.setTextSize(9f);
					holder.mDetailItemV.setTextSize(12f);
					break;
				case FontConfig.FONT_NORMAL:
					holder.mDetailItemScreenName.setTextSize(14f);
					holder.mDetailItemContent.setTextSize(15f);
					holder.mDetailItemCreateTime.setTextSize(11f);
					holder.mDetailItemV.setTextSize(14f);
					break;
				case FontConfig.FONT_LAGER:
					holder.mDetailItemScreenName.setTextSize(16f);
					holder.mDetailItemContent.setTextSize(17f);
					holder.mDetailItemCreateTime.setTextSize(13f);
					holder.mDetailItemV.setTextSize(16f);
					break;
				case FontConfig.FONT_LARGEST:
					holder.mDetailItemScreenName.setTextSize(18f);
					holder.mDetailItemContent.setTextSize(19f);
					holder.mDetailItemCreateTime.setTextSize(15f);
					holder.mDetailItemV.setTextSize(18f);
					break;
				default:
					break;
				}
				if (!DataCache.getInstance().detail_picshow) {
					holder.mDetailItemAvatar.setVisibility(View.GONE);
					holder.mDetailItemAvatarMask.setVisibility(View.GONE);
				} else {
					holder.mDetailItemAvatar.setVisibility(View.VISIBLE);
					holder.mDetailItemAvatarMask.setVisibility(View.VISIBLE);
				}
				// itemcontainer
				holder.mDetailItemContainer.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_comment_selector));
				holder.mDetailItemContainer.setPadding(
						Utils.dip2px(mContext, 4), Utils.dip2px(mContext, 1),
						Utils.dip2px(mContext, 4), Utils.dip2px(mContext, 1));
				convertView.setTag(holder);
			} else {
				holder = (DetailItemViewHolder) convertView.getTag();
			}
			// The id is refreshed on every bind, so a recycled row always encodes its current
			// position.
			convertView.setId(ITEM_ID_DELTA + position);
			if (isComment) { // 渲染评论列表
				final Comment comment = mCommentList.get(position);
				final User commentUser = comment.getUser();
				// An empty avatar URL shows the default avatar; when avatars are on, the default
				// shows until the loader replaces it, and when they are off the hidden view is
				// left as it is.
				if (commentUser.getProfile_image_url().length() <= 0) {
					holder.mDetailItemAvatar.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.avatar_default));
				} else if (DataCache.getInstance().detail_picshow) {
					holder.mDetailItemAvatar.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.avatar_default));
					holder.mDetailItemAvatar.setTag(commentUser
							.getProfile_image_url());
					imageLoader.displayImage(commentUser
							.getProfile_image_url(),
							holder.mDetailItemAvatar, ImageLoader.TYPE_AVATAR, theme);
				}
				holder.mDetailItemAvatar
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mContext,
										OthersMaterialActivity.class);
								intent.putExtra("user", commentUser);
								startActivityForResult(intent, PROFILE_REQUEST);
								// Remembers the tapped author, so onActivityResult can set the
								// follow flag on that object when the profile returns.
								cmtOrReposttUser = commentUser;
							}
						});
				holder.mDetailItemScreenName.setText(commentUser
						.getScreenName());
				// The content view gets the same id as the row, because the long-click listener on
				// it reads the position from its own id.
				holder.mDetailItemContent.setId(ITEM_ID_DELTA + position);
				String commentContent = comment.getText().toString();
				// Only non-empty text is rendered into the content view.
				if (!TextUtils.isEmpty(commentContent)) {
					Spanned text = htmlFormatContent(commentContent);
					holder.mDetailItemContent.setText(text);
					holder.mDetailItemContent
							.setMovementMethod(LinkMovementMethod.getInstance());
				}
				holder.mDetailItemCreateTime.setText(ListItemRender.dateString(
						mContext, comment.getCreatedAt()));
				if (commentUser.isVerified()) {
					holder.mDetailItemV.setVisibility(View.VISIBLE);
				} else {
					holder.mDetailItemV.setVisibility(View.GONE);
				}
				holder.mDetailItemCommentIcon.setVisibility(View.VISIBLE);
				holder.mDetailItemCommentIcon
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(WeiboDetailActivity.this,
										WeiboNewBlogActivity.class);
								intent.putExtra(
										"task_type",
										3);
								intent.putExtra("COMMENT", comment);
								startActivityForResult(intent, REPLY_COMMENT);
							}
						});
				holder.mDetailItemContent
						.setOnLongClickListener(listItemOnLongClickListener);
				convertView.setOnLongClickListener(listItemOnLongClickListener);
			} else {
				// Repost rows hide the reply icon and open the repost's own detail screen when
				// clicked, using the position encoded in the row id.
				final Status repost = mRepostList.get(position);
				final User repostUser = repost.getUser();
				if (repostUser.getProfile_image_url().length() <= 0) {
					holder.mDetailItemAvatar.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				} else {
					holder.mDetailItemAvatar.setTag(repostUser.getProfile_image_url());
					imageLoader.displayImage(
							repostUser.getProfile_image_url(),
							holder.mDetailItemAvatar, ImageLoader.TYPE_THUMB, theme);
				}

				holder.mDetailItemAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext,
								OthersMaterialActivity.class);
						intent.putExtra("user", repostUser);
						startActivityForResult(intent, PROFILE_REQUEST);
						cmtOrReposttUser = repostUser;
					}
				});
				Spanned text = htmlFormatContent(repost.getText(),
						new TextViewClickableSpan.TextViewSpanClickListener() {
							@Override
							public void onSpanClick(int position) {
								showWeiboDetail(position);
							}
						});
				holder.mDetailItemScreenName.setText(repostUser
						.getScreen_name());
				holder.mDetailItemContent.setTag(position);
				holder.mDetailItemContent.setText(text);
				holder.mDetailItemContent.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.mDetailItemCreateTime.setText(ListItemRender.dateString(
						mContext, repost.getCreatedAt()));
				if (repostUser.isVerified()) {
					holder.mDetailItemV.setVisibility(View.VISIBLE);
				} else {
					holder.mDetailItemV.setVisibility(View.GONE);
				}
				holder.mDetailItemCommentIcon.setVisibility(View.GONE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A view without an encoded id gives a negative difference and is ignored.
						if (v.getId() - ITEM_ID_DELTA >= 0) {
							int position = v.getId() - ITEM_ID_DELTA;
							showWeiboDetail(position);
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Long press on a comment opens a menu; the position comes from the view id. When the
		 * status owner or the comment author is the logged-in user, the menu offers delete, reply
		 * and copy; otherwise only reply and copy. Repost rows consume the press and do nothing.
		 */
		private View.OnLongClickListener listItemOnLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final int cmPosition = v.getId() - ITEM_ID_DELTA;
				if (isComment) {
					final Comment comment = mCommentList.get(cmPosition);
					final long commentID = comment.getId();
					final User commentUser = comment.getUser();
					if (user.getId() == DataCache.getInstance().user.getId()
							|| commentUser.getId() == DataCache.getInstance().user
									.getId()) {
						new AlertDialog.Builder(WeiboDetailActivity.this)
								.setTitle(status.getUser().getScreenName())
								.setNegativeButton(R.string.alert_dialog_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setItems(
										R.array.alert_my_weibo_detaitext_comment_item_event_from_account,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													// Deletes by comment id under the "cid" key; on
													// success the comment is removed from the local list
													// and the header count goes down by one, with no
													// reload.
													HashMap<String, String> map = new HashMap<String, String>();
													map.put("cid", String
															.valueOf(commentID));
													new DeleteCommentAsyncTask(
															WeiboDetailActivity.this) {
														@Override
														protected void onPostRun(
																Boolean delOK) {
															if (delOK) {
																mApp.showToast(
																		R.string.delete_sucess,
																		100,
																		true);
																// 本地删除评论
																mCommentList
																		.remove(comment);
																commentNum--;
																mDetailListHeadCommentNum.setText(getString(R.string.comment)
																		+ ":"
																		+ commentNum);
																detailAdapter
																		.notifyDataSetChanged();
															} else {
																// 删除失败：因状态不存在或已被删除、父微博已删、无权限
																mApp.showToast(
																		R.string.delete_fail,
																		100,
																		true);
															}
														}
													}.execute(map);
													break;
												case 1:
													Intent intent = new Intent();
													intent.setClass(
															WeiboDetailActivity.this,
															WeiboNewBlogActivity.class);
													intent.putExtra(
															"task_type",
															3);
													intent.putExtra("COMMENT",
															comment);
													startActivityForResult(
															intent,
															REPLY_COMMENT);
													break;
												case 2:
													ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
													clip.setText(comment
															.getText()
															.toString());
													break;
												}
											}
										})
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
											}
										}).create().show();
					} else {
						new AlertDialog.Builder(WeiboDetailActivity.this)
								.setTitle(status.getUser().getScreenName())
								.setNegativeButton(R.string.alert_dialog_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setItems(
										R.array.alert_my_weibo_detaitext_comment_item_event,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													Intent intent = new Intent();
													intent.setClass(
															WeiboDetailActivity.this,
															WeiboNewBlogActivity.class);
													intent.putExtra(
															"task_type",
															3);
													intent.putExtra("COMMENT",
															comment);
													// In this menu a reply starts without a request
													// code, so no reload follows it.
													startActivity(intent);
													break;
												case 1:
													ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
													clip.setText(comment
															.getText()
															.toString());
													break;
												}
											}
										})
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
											}
										}).create().show();
					}
				}
				return true;
			}
		};

		/**
		 * Opens a new detail screen for the repost at position, passing that index as POSITION.
		 */
		private void showWeiboDetail(int position) {
			Intent intent = new Intent(mContext,
					WeiboDetailActivity.class);
			intent.putExtra("STATUS", mRepostList.get(position));
			intent.putExtra("POSITION", position);
			startActivity(intent);
		}

		class DetailItemViewHolder {
			RelativeLayout mDetailItemContainer;
			ImageView mDetailItemAvatar;
			ImageView mDetailItemAvatarMask;
			TextView mDetailItemScreenName;
			TextView mDetailItemContent;
			TextView mDetailItemCreateTime;
			TextView mDetailItemV;
			ImageView mDetailItemCommentIcon;
		}
	}

	private User cmtOrReposttUser;

	class MoreOnClickListener implements View.OnClickListener {
		public MoreOnClickListener() {
		}

		@Override
		public void onClick(View arg0) {
			getMoreData();
		}
	}

	/**
	 * Fetches the next page only when no load is running. It loads when the module's count is
	 * above the status's count and the module already holds items, or when the module size is -1.
	 * With module count 50, status count 40 and size 20 it loads; otherwise the footer says there
	 * is no more.
	 */
	private void getMoreData() {
		if (!loadingMore) {
			if (isComment) {
				if ((module.getStatusCommentNum() > status.getComments_count() && module
						.getCommentSize() > 0)
						|| (module.getCommentSize() == -1)) {
					// Set before the task starts, so a second tap during the load returns at once.
					loadingMore = true; // 避免连点
					loadMoreComment(map);
				} else {
					mDetailListView.mMoreText.setText(getResources().getString(
							R.string.no_more_data));
				}
			} else {
				if ((module.getStatusRepostNum() > status.getReposts_count() && module
						.getRepostSize() > 0)
						|| (module.getRepostSize() == -1)) {
					loadingMore = true; // 避免连点
					loadMoreRepost(map);

				} else {
					mDetailListView.mMoreText.setText(getResources().getString(
							R.string.no_more_data));
				}
			}
		}
	}

	/**
	 * Appends the next repost page with mode 2; once the module holds a list, it is adopted,
	 * redrawn and loadingMore is cleared.
	 */
	private void loadMoreRepost(final HashMap<String, String> map) {
		resetAsyncTask();
		repostAsyncTask = new DetialRepostAsyncTask(this, mDetailListView, 2,
				module) {
			@Override
			protected void onPreRun() {
				map.clear();
				status_id = String.valueOf(status.getId());
				map.put("id", status_id);

			}

			@Override
			protected void onPostRun(Void result) {
				if (module.getRepostList() != null) {
					mRepostList = module.getRepostList();
					detailAdapter.notifyDataSetChanged();
					loadingMore = false;
				}
			}
		}.execute(map);
	}

	/**
	 * Appends the next comment page the same way, and also tells the list that its more load
	 * finished.
	 */
	private void loadMoreComment(final HashMap<String, String> map) {
		resetAsyncTask();
		commentAsyncTask = new DetialCommentAsyncTask(this, mDetailListView, 2,
				module) {
			@Override
			protected void onPreRun() {
				map.clear();
				status_id = String.valueOf(status.getId());
				map.put("id", status_id);
			}

			@Override
			protected void onPostRun(Void result) {
				if (module.getCommentList() != null) {
					mCommentList = module.getCommentList();
					detailAdapter.notifyDataSetChanged();
					mDetailListView.moreDataloadComplete();
					loadingMore = false;
				}
			}
		}.execute(map);
	}

	/**
	 * Shows the remark in parentheses after the screen name, indented 16 dp when the user is
	 * verified; with no remark the view is hidden.
	 */
	private void setScreenNameRemark() {
		if (!TextUtils.isEmpty(user.getRemark())) {
			mDetailScreenNameRemark.setText("(" + user.getRemark() + ")");
			mDetailScreenNameRemark.setVisibility(View.VISIBLE);
			if (user.isVerified()) {
				mDetailScreenNameRemark.setPadding(Utils.dip2px(this, 16), 0,
						0, 0);
			} else {
				mDetailScreenNameRemark.setPadding(0, 0, 0, 0);
			}
		} else
			mDetailScreenNameRemark.setVisibility(View.GONE);
	}

	/**
	 * Switches the list between reposts and comments. Both tabs are disabled and a spinner shown
	 * until the completion method runs; setting the adapter again rebinds the list from the new
	 * source. The first switch to a tab fetches, later ones reuse the module's list unless it is
	 * empty.
	 */
	private void transformClickListener(View v) {
		switch (v.getId()) {
		case R.id.detail_head_reweibo_num:
			mDetailListHeadReweiboNum.setEnabled(false);// 留神异步线程，按钮状态恢复问题
			mDetailListHeadCommentNum.setEnabled(false);
			mTransformPro.setVisibility(View.VISIBLE);
			isComment = false;
			mDetailListView.setAdapter(detailAdapter);
			if (firstRepost) {
				fillRepost(map);
			} else {
				// 控制当前数据显示
				mDetailListView.setSelectionFromTop(2,
						Utils.px2dip(this, 80f));
				if (module.getRepostList().isEmpty())// 数据为空时重新申请数据
					fillRepost(map);	
				else
					fillRepostComplete();// 最新数据已填充状态
			}
			break;
		case R.id.detail_head_comment_num:
			// 评论、转评按钮 不可用
			mDetailListHeadReweiboNum.setEnabled(false);
			mDetailListHeadCommentNum.setEnabled(false);
			isComment = true;
			mDetailListView.setAdapter(detailAdapter);
			// 解决初始进入WeiboDetailActivity开始loading标示无效问题
			mTransformPro.setVisibility(View.VISIBLE);
			if (firstComment) {
				fillComment(map);
			} else {
				mDetailListView.setSelectionFromTop(2,
						Utils.px2dip(this, 80f));
				if (module.getCommentList().isEmpty())
					fillComment(map);
				else
					fillCommentComplete();
			}
			break;
		}
	}

	/* 表情解析 */
	public SpannableStringBuilder renderWeiboEmotions(SpannableStringBuilder sb,
			String content) {
		for (int i = 0; i < sb.length(); i++) {
			char c_one = sb.charAt(i);
			if (c_one == '[') {
				for (int j = i + 1; j < sb.length(); j++) {
					char c_two = sb.charAt(j);
					if (c_two == ']') {
						CharSequence s = sb.subSequence(i, j + 1);
						String strTemp = s.toString();
						if (EmotionUtil.sEmotionToDrawableMap
								.containsKey(strTemp)) {
							Drawable drawable = WeiboDetailActivity.this
									.getResources()
									.getDrawable(
											EmotionUtil
													.getResidFromSEmontion(strTemp));
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							ImageSpan span = new ImageSpan(drawable,
									ImageSpan.ALIGN_BOTTOM);
							sb.setSpan(span, i, j + 1,
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
						i = j;
						break;
					}
				}
			}
		}
		return sb;
	}

	/**
	 * 点击表情要触发的事件
	 **/
	private void expressionClickEvent() {
		if (getCurrentFocus() != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expressionLayout
					.getLayoutParams();
			params.height = keyboardHeight;
			UtilsForActivity.hideSoftKeyboardNotAlways(this);
			expressionGrid.setNumColumns(6);
			expressionGrid.setVerticalSpacing(0);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					expressionLayout.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(20, 2, 0, 0);
					expressionGrid.setLayoutParams(lp);
					expressionGrid.setAdapter(expressionAdapter);
				}
			}, 100);
		}
	}

	/** 删除表情的相应方法 */
	private void deleteExpression() {
		Editable edit = messageSendEditText.getText();
		int index = messageSendEditText.getSelectionStart();
		String textBefore = edit.toString().substring(0, index);
		int lengthOfContent = textBefore.length();
		boolean flag = false;
		if (textBefore != null && lengthOfContent > 0
				&& textBefore.charAt(lengthOfContent - 1) == ']') {
			int start = textBefore.lastIndexOf('[');
			int end = textBefore.lastIndexOf(']') + 1;
			if (end > start) {
				ImageSpan[] spans = edit.getSpans(start, end, ImageSpan.class);
				if (spans != null && spans.length > 0
						&& edit.getSpanStart(spans[spans.length - 1]) == start
						&& edit.getSpanEnd(spans[spans.length - 1]) == end) {
					edit.delete(start, end);
					edit.removeSpan(spans[spans.length - 1]);
					flag = true;
				}
			}
		}
		if (!flag && textBefore != null && textBefore.length() > 0) {
			messageSendEditText.getText().delete(lengthOfContent - 1,
					lengthOfContent);
		}
	}

	/** 根据布局尺寸变化记录键盘高度 */
	private NewBlogRelativelayout.OnResizeListener onResizeListener;

	/**
	 * Dispatches the input bar buttons. The edit text is made focusable first, because
	 * initCommentLayout leaves it in its collapsed state.
	 */
	@Override
	public void onClick(View v) {
		messageSendEditText.setFocusable(true);
		messageSendEditText.setFocusableInTouchMode(true);
		switch (v.getId()) {
		// 返回文本输入窗口的键盘框
		case R.id.newblog_expression_keyboard:
			expressionLayout.setVisibility(View.GONE);
			UtilsForActivity.showSoftKeyboard(this, messageSendEditText);
			break;
		// 选择表情的窗口
		case R.id.newblog_expression_expression:
			expressionGrid.setNumColumns(4);
			expressionGrid.setVerticalSpacing(0);
			expressionExpression.setBackgroundResource(R.drawable.emotion_key_tab_2_1);
			expressionFontExpression.setBackgroundResource(R.drawable.emotion_key_tab_1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(60, 0, 0, 0);
			expressionGrid.setLayoutParams(layoutParams);
			// The mode switches to picture emoticons before the adapter is set, so getCount and
			// getView read the new mode.
			mEmotionTyep = EmotionType.pic;
			expressionGrid.setAdapter(expressionAdapter);
			break;
		case R.id.newblog_expression_fontexpression:
			mEmotionTyep = EmotionType.txt;
			expressionGrid.setNumColumns(4);
			expressionGrid.setVerticalSpacing(0);
			expressionExpression.setBackgroundResource(R.drawable.emotion_key_tab_2);
			expressionFontExpression.setBackgroundResource(R.drawable.emotion_key_tab_1_1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			expressionGrid.setLayoutParams(lp);
			expressionGrid.setAdapter(expressionAdapter);
			break;
		case R.id.newblog_expression_back:
			deleteExpression();
			break;
		case R.id.send_directmessage_text:
			expressionLayout.setVisibility(View.GONE);
			break;
		case R.id.at_directmessage_expression: 
			Intent intent = new Intent(this, WeiboNewBlogSearchActivity.class);
			intent.putExtra("flag", true);
			startActivityForResult(intent, 11);
			break;
		case R.id.directmessage_expression: 
			expressionClickEvent();
			break;
		case R.id.frameLayout1: 
			sendComment();
			break;
		}
	}	

	/**
	 * Feeds the emoticon grid from the picture table or the text list, according to mEmotionTyep.
	 * Each cell's view id is set to its position, which expressionClickListener reads back.
	 */
	private class ExpressionAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ExpressionAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mEmotionTyep == EmotionType.pic ? expressionNameList.size()
					: lstOfTxtEmotions.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.expression_item, null);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.expression_picture);
				holder.txt = (TextView) convertView
						.findViewById(R.id.expression_txt);
				convertView.setTag(holder);
				// The click listener is attached only when the cell is created; the id set below
				// carries the current position on reuse.
				convertView.setOnClickListener(expressionClickListener);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Cell 3 gets emotion_bg2 as its background, and every other cell gets emotion_bg.
			if (position == 3)
				holder.txt.setBackgroundResource(R.drawable.emotion_bg2);
			else
				holder.txt.setBackgroundResource(R.drawable.emotion_bg);
			if (mEmotionTyep == EmotionType.pic) {
				Drawable drawable = getResources().getDrawable(
						expressionResid.get(position));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				holder.picture.setImageDrawable(drawable);
				holder.picture.setVisibility(View.VISIBLE);
				holder.txt.setVisibility(View.GONE);
			} else {
				holder.txt.setVisibility(View.VISIBLE);
				holder.picture.setVisibility(View.GONE);
				holder.txt.setText(lstOfTxtEmotions.get(position));
			}
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			public ImageView picture;
			public TextView txt;
		}
	}

	/* 表情进行处理的部分 */
	private View.OnClickListener expressionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = v.getId();
			int index = messageSendEditText.getSelectionStart();
			if (mEmotionTyep == EmotionType.pic) {
				String expressionName = expressionNameList.get(position);
				Editable editable = messageSendEditText.getText();
				expressionName = "[" + expressionName + "]";
				SpannableString expression = new SpannableString(expressionName);
				Drawable showDrawable = getResources().getDrawable(
						EmotionUtil.getResidFromSEmontion(expressionName));
				showDrawable.setBounds(0, 0,
						showDrawable.getIntrinsicWidth(),
						showDrawable.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(showDrawable,
						ImageSpan.ALIGN_BOTTOM);
				expression.setSpan(span, 0, expressionName.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (index != editable.toString().length())
					editable.insert(index, expression);
				else
					editable.append(expression);
			} else {
				String emotionsStr = lstOfTxtEmotions.get(position);
				Editable editable = messageSendEditText.getText();
				if (index != editable.toString().length()) {
					editable.insert(index, emotionsStr);
				} else {
					editable.append(emotionsStr);
				}
			}
		}
	};

	/** 评论输入框的剩余字数提示 */
	private TextWatcher watcher = new TextWatcher() {
		private String text = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			text = s.toString();
			if (!TextUtils.isEmpty(text)) {
				if (messageSendEditText.getLineCount() > 1) {// 输入超出一行,更改布局到多行模式
					setSendViewHeight();
					inputNumber.setVisibility(View.VISIBLE);
					inputNumber.setText(String.valueOf(CHAR_NUM - text.length()));
				} else {// 输入未超出一行，重置到默认单行模式
					inputNumber.setVisibility(View.GONE);
				}
			} else {// 当输入文字为空时
				inputNumber.setVisibility(View.GONE);
			}
		}
	};
	private View.OnClickListener CommentOrReweiboClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			transformClickListener(v);
		}
	};
	/**
	 * Opens the picture viewer with the original and middle-size URLs of the status, tagged with
	 * task_type "detail".
	 */
	private View.OnClickListener pictureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WeiboDetailActivity.this,
					WeiboShowImageViewActivity.class);
			/* 标示 */
			intent.putExtra("task_type", "detail");
			intent.putExtra("picURL", status.getOriginal_pic());
			intent.putExtra("smallPicURL", status.getBmiddle_pic());
			startShowImageActivity(intent);
		}
	};// 点击大图事件
	private View.OnClickListener retweetedPictureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WeiboDetailActivity.this,
					WeiboShowImageViewActivity.class);
			/* 标示 */
			intent.putExtra("task_type", "detail");
			intent.putExtra("picURL", retweetedStatus.getOriginal_pic());
			intent.putExtra("smallPicURL", retweetedStatus.getBmiddle_pic());
			startShowImageActivity(intent);
		}
	};// 点击大图事件

	/**
	 * Character budget used by the input counter.
	 */
	private static final int CHAR_NUM = 140;

	/**
	 * Emoticon mode shared by the grid adapter and the click handler; it starts on picture
	 * emoticons.
	 */
	private EmotionType mEmotionTyep = EmotionType.pic;

	/**
	 * Posts the input as a comment on this status and rejects empty text with a toast. Comment
	 * text and id go into the shared map, and the id is status_id, which an earlier list task has
	 * set. On success the input is cleared, and comments reload while the activity is alive and
	 * fewer than 10 are loaded.
	 */
	private void sendComment() {
		String comment_content = messageSendEditText.getText().toString();
		if (!TextUtils.isEmpty(comment_content)) {
			// 隐藏键盘
			UtilsForActivity.hideSoftKeyboardNotAlways(this);
			map.put("comment", comment_content);
			map.put("id", status_id);
			new SendCommentAsyncTask(this, 1015) {
				@Override
				protected void onPostRun(Comment result) {
					// 判断评论是否发送成功
					if (result != null) {
						messageSendEditText.setText(null);
						mApp.showToast(R.string.send_ok, Toast.LENGTH_SHORT,
								true);
						if (isAlive && mCommentList.size() < 10) {
							// 重新加载数据
							HashMap<String, String> map = new HashMap<String, String>();
							isComment = true;
							fillComment(map);
						}
					} else {
						mApp.showToast(R.string.send_wei_bo_fail,
								Toast.LENGTH_SHORT, true);
					}
				}
			}.execute(map);
		} else {
			mApp.showToast(R.string.content_isnotnull, Toast.LENGTH_SHORT, true);
		}
	}

}
