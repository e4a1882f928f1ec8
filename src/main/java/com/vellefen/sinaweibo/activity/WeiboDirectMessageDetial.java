/*
 * Shows a direct-message conversation with one other user, who is passed in the launching intent's
 * extras under "user", and lets the user reply with text and emotions. Every server request goes
 * through CommenManageControl.getWeiboDerectMessage using the shared paramsMap, whose "type" entry
 * selects the operation: 3 for the initial load, 2 for pull-to-refresh, 100 and 101 for long-press
 * item actions, and 1013 for sending. Results come back through refresh(Object...), which replaces
 * listDMessages and notifies WeiboDirectMessageAdapter. That adapter draws the cached logged-in
 * user's messages on the right and everyone else's on the left with an avatar. An expression
 * panel, sized to the measured soft-keyboard height, inserts picture emotions as "[name]" tokens
 * with image spans, or inserts text emotions read from an asset file.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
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
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.domain.DirectMessages;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.control.CommenManageControl;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.MyURLSpan;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.DirectMessageDetailFrameLayout;
import com.vellefen.sinaweibo.view.DirectMessageDetailListView;
import com.vellefen.sinaweibo.view.StreamTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The layout resource is set in the constructor and views are looked up in initView. initListener,
 * initThemeResBacground and initData all dereference fields assigned there, so they can only run
 * after initView.
 */
public class WeiboDirectMessageDetial extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Pull-to-refresh list whose indicator is started with startRefresh and ended in restore()
	 * once a result arrives in refresh.
	 */
	private DirectMessageDetailListView customListView;
	/**
	 * Read directly by the adapter on every call, so refresh only has to reassign this field and
	 * call notifyDataSetChanged; results are never merged.
	 */
	private List<DirectMessage> listDMessages = new ArrayList<DirectMessage>();
	/**
	 * Shared by every request method, each of which clears it first, so it only ever holds the
	 * parameters of the most recent request.
	 */
	private HashMap<String, String> paramsMap = new HashMap<String, String>();
	private TextView goBackText;
	private TextView userNameText;
	private TextView inputNumber;
	private DirectMessages directMessages;
	private WeiboDirectMessageAdapter weiboDirectMessageAdapter;
	/**
	 * Assigned only in initData and only when the intent has extras; every request that sends
	 * "uid" reads its id.
	 */
	private User otherUser;
	private View mRoot;
	/**
	 * The counter shows this minus the current length, so 310 typed characters display -10.
	 */
	private final int CHAR_NUM = 300;
	private ImageView expressionImage;
	private ImageView sendDirectMessage;
	private EditText messageSendEditText;
	private ProgressBar progressBar;
	/**
	 * Parallel to expressionResid: loadExpression appends to both in the same loop, so index i in
	 * each refers to the same picture emotion.
	 */
	private List<String> expressionNameList = new ArrayList<String>();
	private List<Integer> expressionResid = new ArrayList<Integer>();
	/**
	 * One entry per line of the txt_emotions.txt asset.
	 */
	private List<String> lstOfTxtEmotions = new ArrayList<String>();
	/**
	 * Selects which list ExpressionAdapter and expressionClickListener read, pictures or text
	 * emotions.
	 */
	private EmotionType mEmotionTyep = EmotionType.pic;
	// 表情
	private ImageButton expressionKeyboard, expressionExpression,
			expressionFontExpression, expressionBack;
	private GridView expressionGrid;
	private ExpressionAdapter expressionAdapter;
	private View commentLayout;
	private View expressionLayout;
	private View dMTitleLayout;
	private DirectMessageDetailFrameLayout contentLayout;
	/**
	 * Stays -1 until OnResize measures a keyboard; expressionClickEvent uses it as the panel
	 * height.
	 */
	private int keyboardHeight = -1;

	/**
	 * Binds one row per message. Its item id and its view ids are the list position, which
	 * itemLongClickEvent later uses to index listDMessages.
	 */
	class WeiboDirectMessageAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public WeiboDirectMessageAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return listDMessages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the message; callers read listDMessages themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflation and one-time styling happen only for new rows. Recycled rows skip this
			// branch and take their holder from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.weibo_directmessage_detail_item, null);
				holder = new ViewHolder();
				holder.timeLineItemLeftImageLayout = (RelativeLayout) convertView
						.findViewById(R.id.left_messagelayout);
				holder.timeLineItemRightImageLayout = (RelativeLayout) convertView
						.findViewById(R.id.right_messagelayout);
				holder.leftContentBackGround = (LinearLayout) convertView
						.findViewById(R.id.left_contentbackground);
				holder.rightContentBackGround = (LinearLayout) convertView
						.findViewById(R.id.right_contentbackground);
				holder.leftAvatarImage = (ImageView) convertView
						.findViewById(R.id.left_avatar_iamge);
				holder.leftAvatarImageMask = (ImageView) convertView
						.findViewById(R.id.left_avatar_iamge_mask);

				holder.leftContent = (TextView) convertView
						.findViewById(R.id.left_message_content);
				holder.rightContent = (TextView) convertView
						.findViewById(R.id.right_message_content);
				holder.leftCrateAt = (TextView) convertView
						.findViewById(R.id.left_create_time);
				holder.rightCrateAt = (TextView) convertView
						.findViewById(R.id.right_create_time);
				holder.leftContent.setTextColor(theme
						.getColorFromIdentifier(R.color.Detail_Content_color));
				holder.rightContent.setTextColor(theme
						.getColorFromIdentifier(R.color.Detail_Content_color));
				holder.leftCrateAt.setTextColor(theme
						.getColorFromIdentifier(R.color.Detail_Content_color));
				holder.rightCrateAt.setTextColor(theme
						.getColorFromIdentifier(R.color.Detail_Content_color));
				holder.timeLineItemLeftImageLayout.setPadding(0, 0, 0, 0);
				holder.timeLineItemRightImageLayout.setPadding(0, 0, 0, 0);
				// These 20-pixel paddings are superseded by the values set after the backgrounds
				// below.
				holder.leftContentBackGround.setPadding(20, 20, 20, 20);
				holder.rightContentBackGround.setPadding(20, 20, 20, 20);
				holder.leftAvatarImageMask.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(
								R.drawable.timeline_avatar_home_mask));
				// Maps the font setting to 14, 16, 18 or 20 sp for both bubbles. Any other value
				// leaves the size from the layout.
				switch (Utils.getFontSize(mContext)) {
				case FontConfig.FONT_SMALL: {
					holder.leftContent.setTextSize(14);
					holder.rightContent.setTextSize(14);
				}
					break;
				case FontConfig.FONT_NORMAL: {
					holder.leftContent.setTextSize(16);
					holder.rightContent.setTextSize(16);
				}
					break;
				case FontConfig.FONT_LAGER: {
					holder.leftContent.setTextSize(18);
					holder.rightContent.setTextSize(18);
				}
					break;
				case FontConfig.FONT_LARGEST: {
					holder.leftContent.setTextSize(20);
					holder.rightContent.setTextSize(20);
				}
					break;
				}
				holder.leftContentBackGround
						.setBackgroundDrawable(
								theme.getDrawableFromIdentifier(
										R.drawable.timeline_dm_item_selector));
				// Padding is applied after setting the background because a background drawable
				// can replace a view's padding with its own.
				holder.leftContentBackGround.setPadding(24, 24, 24, 28);
				holder.rightContentBackGround
						.setBackgroundDrawable(
								theme.getDrawableFromIdentifier(
										R.drawable.timeline_dm2_item_selector));
				holder.rightContentBackGround.setPadding(24, 24, 24, 28);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Ids are reset on every bind, including recycled rows, so the long-click handler's
			// v.getId() always names the row's current position.
			convertView.setId(position);
			holder.leftContent.setId(position);
			holder.rightContent.setId(position);
			holder.timeLineItemLeftImageLayout.setId(position);
			holder.timeLineItemRightImageLayout.setId(position);
			convertView.setOnLongClickListener(itemLongClickEvent);
			holder.leftContent.setOnLongClickListener(itemLongClickEvent);
			holder.rightContent.setOnLongClickListener(itemLongClickEvent);
			holder.timeLineItemLeftImageLayout
					.setOnLongClickListener(itemLongClickEvent);
			holder.timeLineItemRightImageLayout
					.setOnLongClickListener(itemLongClickEvent);
			DirectMessage directMessage = listDMessages.get(position);

			if (directMessage != null) {
				User sender = directMessage.getSender();
				// Both sides are hidden first so a recycled row never keeps the side shown for its
				// previous message. A message with a null sender leaves the row blank.
				holder.timeLineItemLeftImageLayout.setVisibility(View.GONE);
				holder.timeLineItemRightImageLayout.setVisibility(View.GONE);
				// The raw text passes through Utils.renderText, then EmotionUtil.getEmotionalHTML,
				// then htmlFormat, which turns the HTML into spans and images.
				String str = directMessage.getText().toString();
				str = EmotionUtil
						.getEmotionalHTML(Utils.renderText(theme, str));
				if (sender != null) {
					Spanned spannedStr = htmlFormat(str);
					// The comparison is against the id of the user held in DataCache, so that user
					// must be set before rows bind.
					if (sender.getId() == DataCache.getInstance().user.getId()) {
						holder.timeLineItemRightImageLayout
								.setVisibility(View.VISIBLE);
						holder.rightContent.setText(spannedStr);
						holder.rightContent
								.setMovementMethod(LinkMovementMethod
										.getInstance());
						holder.rightCrateAt.setText(ListItemRender
								.dateString(WeiboDirectMessageDetial.this,
										directMessage.getCreated_at()));
						holder.timeLineItemRightImageLayout.setId(position);
					} else {
						holder.timeLineItemLeftImageLayout
								.setVisibility(View.VISIBLE);
						holder.timeLineItemLeftImageLayout.setId(position);
						// Uses the bitmap from the shared image cache when present. Otherwise it
						// tags the view with the URL and hands it to ImageLoader.
						Bitmap bitmap = DataCache.getInstance().imageCache
								.get(sender.getProfile_image_url());
						if (bitmap == null) {
							holder.leftAvatarImage.setTag(sender
									.getProfile_image_url());
							ImageLoader
									.getInstance()
									.displayImage(
											sender.getProfile_image_url(),
											holder.leftAvatarImage);
						} else {
							holder.leftAvatarImage.setImageBitmap(bitmap);
						}
						holder.leftContent.setText(spannedStr);
						holder.leftContent.setMovementMethod(LinkMovementMethod
								.getInstance());
						holder.leftCrateAt.setText(ListItemRender.dateString(
								WeiboDirectMessageDetial.this,
								directMessage.getCreated_at()));
					}
				}
			}

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout timeLineItemLeftImageLayout;
			RelativeLayout timeLineItemRightImageLayout;
			LinearLayout leftContentBackGround;
			LinearLayout rightContentBackGround;
			ImageView leftAvatarImage;
			ImageView leftAvatarImageMask;
			TextView leftContent;
			TextView rightContent;
			TextView leftCrateAt;
			TextView rightCrateAt;
		}

		/**
		 * Each img source in the emotion HTML is read as an integer drawable resource id. A
		 * non-numeric source makes Integer.parseInt throw NumberFormatException.
		 */
		private Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				// Bounds must be set or the span would draw the image with zero size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};

		/**
		 * Rewrites the spans only when Html.fromHtml returns a SpannableStringBuilder, since that
		 * is the only case the casts below allow. Each link becomes a MyURLSpan. For "http" links,
		 * which also covers "https", an ImageSpan chosen by UtilsForActivity.getUrlType is laid
		 * over the same range, so an icon replaces the link text. A second pass then rebuilds
		 * every ImageSpan, including those just added, with ALIGN_BASELINE.
		 */
		private Spanned htmlFormat(String content) {
			Spanned spanned = Html.fromHtml(content, imageGetter, null);
			if (spanned instanceof SpannableStringBuilder) {
				URLSpan[] urls = spanned.getSpans(0, spanned.length(),
						URLSpan.class);
				for (URLSpan url : urls) {
					if (url.getURL().startsWith("http")) {
						// 设置URLSpan
						int start = spanned.getSpanStart(url);
						int end = spanned.getSpanEnd(url);
						MyURLSpan myURLSpan = new MyURLSpan(mContext, url.getURL());
						Constant.UrlType type = UtilsForActivity
								.getUrlType(url.getURL());
						ImageSpan imageSpan = UtilsForActivity
								.getNewImageSpan(mContext, type);
						((SpannableStringBuilder) spanned).setSpan(myURLSpan,
								start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						((SpannableStringBuilder) spanned).setSpan(imageSpan,
								start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						MyURLSpan myURLSpan = new MyURLSpan(mContext, url.getURL());
						((Spannable) spanned).setSpan(myURLSpan,
								spanned.getSpanStart(url),
								spanned.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}

					((SpannableStringBuilder) spanned).removeSpan(url);
				}
				// Collected after the link loop, so the type icons added above are realigned as
				// well.
				ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(),
						ImageSpan.class);
				for (ImageSpan imageSpan : imageSpans) {
					int start = spanned.getSpanStart(imageSpan);
					int end = spanned.getSpanEnd(imageSpan);
					// 重置默认ImageSpan
					ImageSpan newImageSpan = new ImageSpan(
							imageSpan.getDrawable(), ImageSpan.ALIGN_BASELINE);
					((SpannableStringBuilder) spanned).setSpan(newImageSpan,
							start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					// 删除原来默认的ImageSpan
					((SpannableStringBuilder) spanned).removeSpan(imageSpan);
				}
			}
			return spanned;
		}
	}

	/**
	 * The layout id is recorded here, before any view lookup in initView.
	 */
	public WeiboDirectMessageDetial() {
		setLayoutResID(R.layout.weibo_directmessage_detail);
	}

	@Override
	public void initView() {
		goBackText = (TextView) findViewById(R.id.weibo_directmessage_detail_goback);
		userNameText = (TextView) findViewById(R.id.weibo_directmessage_detail_username);
		inputNumber = (TextView) findViewById(R.id.input_number);
		customListView = (DirectMessageDetailListView) findViewById(R.id.weibo_directmessage_detail_listview);
		messageSendEditText = (EditText) findViewById(R.id.send_directmessage_text);
		expressionImage = (ImageView) findViewById(R.id.directmessage_expression);
		sendDirectMessage = (ImageView) findViewById(R.id.frameLayout1);
		// Theme is created before the adapter is attached because getView styles rows with it.
		theme = new Theme(this);
		weiboDirectMessageAdapter = new WeiboDirectMessageAdapter(this);
		customListView.setAdapter(weiboDirectMessageAdapter);
		mRoot = findViewById(R.id.dm_detail_root);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		expressionLayout = findViewById(R.id.directmessage_expression_layout_ref);
		expressionKeyboard = (ImageButton) findViewById(R.id.newblog_expression_keyboard);
		expressionExpression = (ImageButton) findViewById(R.id.newblog_expression_expression);
		expressionFontExpression = (ImageButton) findViewById(R.id.newblog_expression_fontexpression);
		expressionBack = (ImageButton) findViewById(R.id.newblog_expression_back);
		expressionGrid = (GridView) expressionLayout
				.findViewById(R.id.newblog_expression_grid);
		contentLayout = (DirectMessageDetailFrameLayout) findViewById(R.id.directmessage_content);
		dMTitleLayout = findViewById(R.id.weibo_directmessage_titlelayout);
		goBackText.setPadding(0, 0, 0, 0);
		sendDirectMessage.setPadding(0, 0, 0, 0);
		expressionAdapter = new ExpressionAdapter(this);
		commentLayout = findViewById(R.id.directmessage_layout);
		messageSendEditText.setHint(getResources().getString(R.string.newDM));
		initExpressionLayout();
	}

	/**
	 * The emotion and send buttons stay hidden until the input box is first touched.
	 */
	void initExpressionLayout() {
		expressionImage.setVisibility(View.GONE);
		sendDirectMessage.setVisibility(View.GONE);
	}

	/**
	 * Called on every touch of the input box, which brings the emotion and send buttons back.
	 */
	void resetExpressionLayout() {
		messageSendEditText.setFocusable(true);
		messageSendEditText.setFocusableInTouchMode(true);
		expressionImage.setVisibility(View.VISIBLE);
		sendDirectMessage.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		goBackText.setOnClickListener(this);
		customListView
				.setonRefreshListener(new DropDownRefreshListener());
		expressionImage.setOnClickListener(this);
		sendDirectMessage.setOnClickListener(this);
		messageSendEditText.addTextChangedListener(watcher);
		expressionKeyboard.setOnClickListener(this);
		expressionExpression.setOnClickListener(this);
		expressionFontExpression.setOnClickListener(this);
		expressionBack.setOnClickListener(this);
		messageSendEditText.setOnClickListener(this);
		messageSendEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetExpressionLayout();
				v.setFocusableInTouchMode(true);

				// Returning false lets the EditText handle the touch normally, for focus and
				// cursor placement.
				return false;
			}
		});
		messageSendEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME send action triggers sending. Returning false lets the
						// editor carry on with its default handling.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							sendMessage();// 发送消息
						}
						return false;
					}
				});
		// Records the height change caused by the keyboard. While keyboardHeight is 200 or less,
		// each resize overwrites it with |oldh - h|. Once it exceeds 200 it is kept. For example,
		// a resize from 1200 to 1190 stores 10, a later one from 1190 to 790 stores 400, and 400
		// then sticks. A resize with oldh of 0, the first layout pass, is ignored.
		onResizeListener = new DirectMessageDetailFrameLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (oldh > 0) {
					keyboardHeight = keyboardHeight > 200 ? keyboardHeight : Math
							.abs((oldh - h));
				}
			}
		};
		contentLayout.setOnResizeListener(onResizeListener);
	}

	/**
	 * Requests type 2 for the other user; the result ends the refresh in refresh case 2.
	 */
	private void getMoreDataView() {
		customListView.startRefresh();
		paramsMap.clear();
		paramsMap.put("type", String.valueOf(2));
		paramsMap.put("uid", String.valueOf(otherUser.getId()));
		CommenManageControl.getInstance().getWeiboDerectMessage(
				WeiboDirectMessageDetial.this, paramsMap);
	}

	public void restore() {
		customListView.onRefreshComplete();
	}

	/**
	 * A non-zero moreSize means another page is requested. Otherwise moreSize is set to -1, a
	 * toast is shown and the indicator is closed, so the next pull, seeing -1, requests again.
	 */
	private class DropDownRefreshListener implements
			DirectMessageDetailListView.OnRefreshListener {
		public void onRefresh() {
			if (MessagesModule.getInstance(WeiboDirectMessageDetial.this).moreSize != 0) {
				getMoreDataView();
			} else {
				MessagesModule.getInstance(WeiboDirectMessageDetial.this).moreSize = -1;
				mApp.showToast(R.string.no_more_data, Toast.LENGTH_SHORT, true);
				restore();
			}

		}
	}

	@Override
	public void initThemeResBacground() {
		dMTitleLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		dMTitleLayout.setPadding(0, 0, 0, 0);
		goBackText.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		// Back-button padding of 20 dp on the left and 14 dp on the right, converted to pixels.
		goBackText.setPadding(Utils.dip2px(this, 20), 0,
				Utils.dip2px(this, 14), 0);
		sendDirectMessage.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_m_selector));
		sendDirectMessage.setPadding(0, 0, 0, 0);
		sendDirectMessage.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_icon_ok));
		expressionImage.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.compose_toolbar_6));
		userNameText.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));
		goBackText.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));
		messageSendEditText.setHintTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
		messageSendEditText.setTextColor(theme
				.getColorFromIdentifier(R.color.Detail_Content_color));
		mRoot.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		commentLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_comment_input_bar));
		commentLayout.setPadding(0, 0, 0, 0);
		expressionLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.newblog_bg));
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			customListView.startRefresh();
			otherUser = (User) bundle.get("user");
			getFillData();
		}
		loadExpression();
	}

	/**
	 * Type 3 request. It is also reused after a successful send to reload the conversation.
	 */
	private void getFillData() {
		paramsMap.clear();
		paramsMap.put("type", String.valueOf(3));
		userNameText.setText(otherUser.getName());// 设置标题
		paramsMap.put("uid", String.valueOf(otherUser.getId()));
		CommenManageControl.getInstance().getWeiboDerectMessage(
				WeiboDirectMessageDetial.this, paramsMap);
	}

	/**
	 * params[0] is an Integer request type and params[1] its payload. Types 1, 2 and 3 end the
	 * pull-to-refresh, 100 and 101 hide the progress bar, and 1013 is a send result. A returned
	 * list replaces listDMessages rather than being appended.
	 */
	@Override
	public void refresh(Object... params) {
		int type = (Integer) params[0];
		switch (type) {
		case 1:
		{
			restore();
			directMessages = (DirectMessages) params[1];
			if (directMessages != null
					&& directMessages.getDirectMessageList() != null) {
				listDMessages = directMessages.getDirectMessageList();
				weiboDirectMessageAdapter.notifyDataSetChanged();
			}
		}
			break;
		case 2:
		{
			restore();
			directMessages = (DirectMessages) params[1];
			if (directMessages != null
					&& directMessages.getDirectMessageList() != null) {
				listDMessages = directMessages.getDirectMessageList();
				weiboDirectMessageAdapter.notifyDataSetChanged();
			}
		}
			break;
		case 3:
		{
			restore();
			directMessages = (DirectMessages) params[1];
			if (directMessages != null
					&& directMessages.getDirectMessageList() != null) {
				listDMessages = directMessages.getDirectMessageList();
				weiboDirectMessageAdapter.notifyDataSetChanged();
			}

			// Runs even when the result was null, so the list moves toward its end after every
			// initial load or reload.
			customListView.setSelection(listDMessages.size());
		}
			break;
		// Types 100 and 101 come from long-press actions; the progress bar shown for action 0 is
		// hidden here.
		case 100:
		{
			progressBar.setVisibility(View.GONE);
			directMessages = (DirectMessages) params[1];
			if (directMessages != null
					&& directMessages.getDirectMessageList() != null) {
				listDMessages = directMessages.getDirectMessageList();
				weiboDirectMessageAdapter.notifyDataSetChanged();
			}
		}
			break;
		case 101:
		{
			progressBar.setVisibility(View.GONE);
			directMessages = (DirectMessages) params[1];
			if (directMessages != null
					&& directMessages.getDirectMessageList() != null) {
				listDMessages = directMessages.getDirectMessageList();
				weiboDirectMessageAdapter.notifyDataSetChanged();
			}
		}
			break;
		case 1013: {
			DirectMessage directMessage = (DirectMessage) params[1];
			// A non-null result counts as sent: the input is cleared and the conversation reloaded
			// with type 3.
			if (directMessage != null) {
				mApp.showToast(R.string.send_directmessage_success, Toast.LENGTH_SHORT, true);
				messageSendEditText.setText("");
				getFillData();
			} else {
				mApp.showToast(R.string.send_directmessage_fail, Toast.LENGTH_SHORT, true);
			}
		}
			break;
		}
	}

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
			// The counter stays hidden while the text is empty or fits on one line. For example,
			// 120 characters wrapping to two lines show 180.
			text = s.toString();
			if (TextUtils.isEmpty(text)
					|| messageSendEditText.getLineCount() <= 1) {
				inputNumber.setVisibility(View.GONE);
			} else {
				inputNumber.setVisibility(View.VISIBLE);
				inputNumber.setText(String.valueOf(CHAR_NUM - text.length()));
			}
		}
	};

	/**
	 * Shows the actions from R.array.directmessage_action. v.getId() is the row position set in
	 * getView, so it indexes listDMessages directly.
	 */
	View.OnLongClickListener itemLongClickEvent = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(final View v) {
			new AlertDialog.Builder(WeiboDirectMessageDetial.this)
					.setItems(R.array.directmessage_action,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									switch (whichButton) {
									case 0: {
										// Action 0 sends type 100 with the message id and its
										// position, and shows the progress bar until refresh
										// receives the result.
										progressBar.setVisibility(View.VISIBLE);
										DirectMessage dm = listDMessages
												.get(v.getId());
										paramsMap.clear();
										paramsMap
												.put("type",
														String.valueOf(100));
										paramsMap.put("id",
												String.valueOf(dm.getId()));
										paramsMap
												.put("position", String.valueOf(v.getId()));
										CommenManageControl
												.getInstance()
												.getWeiboDerectMessage(
														WeiboDirectMessageDetial.this,
														paramsMap);
										break;
									}
									// Action 1 sends type 101 with only the other user's id, not a
									// single message.
									case 1: {
										paramsMap.clear();
										paramsMap
												.put("type",
														String.valueOf(101));
										paramsMap.put("uid",
												String.valueOf(otherUser.getId()));
										CommenManageControl
												.getInstance()
												.getWeiboDerectMessage(
														WeiboDirectMessageDetial.this,
														paramsMap);
										break;
									}
									// 复制
									case 2: {
										// Action 2 copies the message's raw text, before emotion
										// or link rendering, to the clipboard.
										ClipboardManager clip = (ClipboardManager) getSystemService(
												Context.CLIPBOARD_SERVICE);
										clip.setText(listDMessages.get(
												v.getId()).getText());
									}
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newblog_expression_keyboard:
			// The keyboard button swaps the panel out for the soft keyboard.
			expressionLayout.setVisibility(View.GONE);
			UtilsForActivity.showSoftKeyboard(WeiboDirectMessageDetial.this,
					messageSendEditText);
			break;
		case R.id.newblog_expression_expression: {
			// The picture tab uses 4 columns with a 60-pixel left margin. The text tab below uses
			// no margin. setAdapter is called again so the grid re-reads the count for the new
			// type.
			expressionGrid.setNumColumns(4);// 显示4列
			expressionGrid.setVerticalSpacing(0);
			expressionExpression
					.setBackgroundResource(R.drawable.emotion_key_tab_2_1);
			expressionFontExpression
					.setBackgroundResource(R.drawable.emotion_key_tab_1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(60, 0, 0, 0);
			expressionGrid.setLayoutParams(layoutParams);
			mEmotionTyep = EmotionType.pic;
			expressionGrid.setAdapter(expressionAdapter);
			break;
		}
		case R.id.newblog_expression_fontexpression:
			mEmotionTyep = EmotionType.txt;
			expressionGrid.setNumColumns(4);// 显示4列
			expressionGrid.setVerticalSpacing(0);
			expressionExpression
					.setBackgroundResource(R.drawable.emotion_key_tab_2);
			expressionFontExpression
					.setBackgroundResource(R.drawable.emotion_key_tab_1_1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			expressionGrid.setLayoutParams(lp);
			expressionGrid.setAdapter(expressionAdapter);
			break;
		case R.id.newblog_expression_back:
			deleteExpression();
			break;
		// Tapping the input box closes the panel so only the keyboard remains.
		case R.id.send_directmessage_text:
			expressionLayout.setVisibility(View.GONE);
			break;
		case R.id.directmessage_expression:// 表情
			expressionClickEvent();
			// Resetting the adapter makes the grid re-query it with the current mEmotionTyep,
			// which is the picture set until the text tab is chosen.
			expressionGrid.setAdapter(expressionAdapter);
			break;
		case R.id.frameLayout1: {
			sendMessage();// 发消息
			break;
		}
		case R.id.weibo_directmessage_detail_goback:
			finish();
			break;
		}

	}

	/**
	 * Empty input shows a toast; anything else is sent as type 1013, and the outcome arrives in
	 * refresh case 1013.
	 */
	private void sendMessage() {
		String content = messageSendEditText.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			sendDirectMessage(content);
		} else {
			mApp.showToast(R.string.content_isnotnull, Toast.LENGTH_SHORT, true);
		}
	}

	/**
	 * Acts only when some view has focus. The panel height is set to keyboardHeight before the
	 * keyboard is hidden, so the panel takes the keyboard's place. If no resize has been measured
	 * yet, the height is -1, which LayoutParams treats as MATCH_PARENT.
	 */
	private void expressionClickEvent() {
		if (getCurrentFocus() != null) {
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) expressionLayout
					.getLayoutParams();
			params.height = keyboardHeight;
			UtilsForActivity.hideSoftKeyboardNotAlways(this);
			expressionLayout.setVisibility(View.VISIBLE);
			// The panel opens with 6 columns and a 20-pixel left margin; choosing a tab later
			// switches to 4.
			expressionGrid.setNumColumns(6);
			expressionGrid.setVerticalSpacing(0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(20, 2, 0, 0);
			expressionGrid.setLayoutParams(lp);
		}
	}

	/**
	 * 删除表情
	 */
	private void deleteExpression() {
		Editable edit = messageSendEditText.getText();
		int index = messageSendEditText.getSelectionStart();
		String str = edit.toString().substring(0, index);
		boolean flag = false;
		int lengthOfContent = str.length();
		if (null == str) {
			return;
		}
		if (lengthOfContent <= 0) {
			return;
		}

		// A trailing ']' may close a "[name]" token. It is removed as a unit only when the last
		// ImageSpan found spans exactly from the last '[' to that ']'. For "hi[smile]" with the
		// cursor at 9, start is 2 and end is 9, so 7 characters go. A typed "[x]" with no span
		// loses only the ']'.
		if (str.charAt(str.length() - 1) == ']') {
			int start = str.lastIndexOf('[');
			int end = str.lastIndexOf(']') + 1;
			if (end > start) {
				ImageSpan span[] = edit.getSpans(start, end, ImageSpan.class);

				if (span != null && span.length > 0
						&& edit.getSpanStart(span[span.length - 1]) == start
						&& edit.getSpanEnd(span[span.length - 1]) == end) {
					edit.delete(start, end);
					edit.removeSpan(span[span.length - 1]);
					flag = true;
				}
			}
		}

		if (!flag
				&& (str != null && str.length() > 0)) {
			// lengthOfContent equals the cursor index, so this removes the single character just
			// before the cursor.
			messageSendEditText.getText().delete(lengthOfContent - 1,
					lengthOfContent);
		}
	}

	/**
	 * 发送私信
	 * 
	 * @param content
	 */
	private void sendDirectMessage(String content) {
		paramsMap.clear();
		paramsMap.put("type", String.valueOf(1013));
		paramsMap.put("text", content);
		long send_id = otherUser.getId();
		paramsMap.put("uid", String.valueOf(send_id));
		CommenManageControl.getInstance().getWeiboDerectMessage(this, paramsMap);

	}

	/**
	 * Serves whichever emotion list mEmotionTyep selects. Switching type is not followed by
	 * notifyDataSetChanged; callers call setAdapter again instead.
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
				// The click listener is attached once at inflation; it relies on the id refreshed
				// on every bind below.
				convertView.setOnClickListener(expressionClickListener);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Position 3 gets the emotion_bg2 background and every other cell emotion_bg. Both
			// branches run on each bind, so recycled cells never keep the wrong one.
			if (position == 3)
				holder.txt.setBackgroundResource(R.drawable.emotion_bg2);
			else
				holder.txt.setBackgroundResource(R.drawable.emotion_bg);
			if (mEmotionTyep == EmotionType.pic) {
				// Looks up expressionResid at the same index as expressionNameList, relying on
				// loadExpression filling the two lists in step.
				Drawable drawable = getResources().getDrawable(
						expressionResid.get(position));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight()); // 设置边界
				holder.picture.setImageDrawable(drawable);
				holder.picture.setVisibility(View.VISIBLE);
				holder.txt.setVisibility(View.GONE);
			} else {
				holder.txt.setVisibility(View.VISIBLE);
				holder.picture.setVisibility(View.GONE);
				holder.txt.setText(lstOfTxtEmotions.get(position));
			}
			// The cell id is the list position, which expressionClickListener reads back to choose
			// the emotion.
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			ImageView picture;
			TextView txt;
		}
	}

	/**
	 * Inserts the chosen emotion at the cursor, or appends it when the cursor is at the end. A
	 * picture emotion is inserted as the text "[name]" with one ImageSpan covering the whole
	 * token, which is the shape deleteExpression looks for. A text emotion is inserted as plain
	 * text.
	 */
	View.OnClickListener expressionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = v.getId();
			int index = messageSendEditText.getSelectionStart();
			if (mEmotionTyep == EmotionType.pic) {
				String expressionName = expressionNameList.get(position);
				Editable editable = messageSendEditText.getText();
				expressionName = "[" + expressionName + "]";
				SpannableString expression = new SpannableString(expressionName);
				Drawable drawable = getResources().getDrawable(
						EmotionUtil.getResidFromSEmontion(expressionName));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight()); // 设置边界
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM); // 底部对齐
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed next to the emotion out of its image
				// span.
				expression.setSpan(span, 0, expressionName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (index != editable.toString().length()) {
					editable.insert(index, expression);
				} else {
					editable.append(expression);
				}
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

	/**
	 * Appends to the emotion lists without clearing them, so calling it more than once would
	 * duplicate every entry. Names come from R.array.expression_name, and each drawable id is
	 * looked up under "[name]" in EmotionUtil.emotionToDrawableMap.
	 */
	private void loadExpression() {
		Resources resources = getResources();
		String[] expressionName = resources
				.getStringArray(R.array.expression_name);
		for (int i = 0; i < expressionName.length; i++) {
			expressionNameList.add(expressionName[i]);
			int tempid = EmotionUtil.emotionToDrawableMap.get("["
					+ expressionName[i] + "]");
			expressionResid.add(tempid);
		}
		AssetManager assets = resources.getAssets();
		BufferedReader reader = null;
		try {
			InputStream in = assets.open("txt_emotions.txt");
			InputStreamReader inReader = new InputStreamReader(in);
			reader = new BufferedReader(inReader);
			String tempString = null;
			// Each line of the asset becomes one text emotion. On IOException, the lines read so
			// far are kept and the stack trace is printed.
			while ((tempString = reader.readLine()) != null) {
				lstOfTxtEmotions.add(tempString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedReader also closes the wrapped asset stream, and it runs whether
			// or not reading failed.
			StreamTool.closeQuietly(reader);
		}

	}

	/**
	 * Assigned in initListener and registered on contentLayout to measure the keyboard height.
	 */
	private DirectMessageDetailFrameLayout.OnResizeListener onResizeListener;
}
