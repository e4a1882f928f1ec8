/*
 * Shows one channel's statuses in a pull-to-refresh list and lets the user comment on, repost,
 * favorite and open each status. initData sends the first request through CommenManageControl with
 * flag "0". Pull-down sends flag "1" and the load-more footer sends flag "2". The results come
 * back through refresh, which takes the list from channelsModule and redraws the adapter. The
 * refreshing and moreing flags keep only one request running at a time, and mTempView,
 * resultPosition and resultIsFav carry a favorite change made in the detail screen back to the row
 * that opened it.
 */
package com.vellefen.sinaweibo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.guohead.sdk.GHView;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.control.CommenManageControl;
import com.vellefen.sinaweibo.module.ChannelItemModule;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道详情
 */
public class WeiboChannelDetailActivity extends BaseActivity {
	private View channelDetailLayout;
	private View channelDetailTitle;
	private TextView mChannelDetailBackBtn;
	private TextView mChannelDetailTitle;
	private CustomListView mChannelDetailListView;
	private ImageView mChannelDetailBottomCorner;
	private GHView advertisement;
	private ChannelDetailAdapter detailAdapter;
	private ChannelItemModule channelsModule;
	private Map<String, String> mDetailMap;
	private List<Status> mList;
	/**
	 * Starts true, like moreing, so pull-down and load-more stay blocked until refresh gets the
	 * first-load callback (flag 0) and clears both. Without internet, initData sends nothing, so
	 * both stay true.
	 */
	private boolean refreshing = true;
	/**
	 * True while a load-more request is running. getMoreData and refreshData do nothing while this
	 * or refreshing is set.
	 */
	private boolean moreing = true;
	/**
	 * Sent as the "feature" request parameter for weibo channels. initView maps the intent's text
	 * value to "0", "1" or "2".
	 */
	private String feature = "1";
	private String uids = "";
	private String channelName = "";
	private String type = "";
	/**
	 * The row view tapped to open the detail screen. onResume repaints its favorite icon once the
	 * screen comes back, then clears it.
	 */
	private View mTempView = null; // 局部刷新
	/**
	 * Request code for the detail screen. onActivityResult reads POSITION and ISFAV only for this
	 * code.
	 */
	private static final int FAV_CHANEG_RESULE = 10001;
	/**
	 * Added to a row's position to form its view id, so a click can recover the position. For
	 * example, position 3 becomes id 10000003.
	 */
	private static final int ITEM_ID_DELTA = 10000000;
	/**
	 * Filled from the detail screen's result. onActivityResult runs before onResume when the
	 * screen returns, so both values are set before onResume uses them.
	 */
	private int resultPosition = 0;
	private boolean resultIsFav = false;

	/**
	 * The layout and the title flag are set here, before the base class builds the screen.
	 */
	public WeiboChannelDetailActivity() {
		setLayoutResID(R.layout.weibo_channel_detail);
		setTitleFlag(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs only after a row was tapped. It copies the returned favorite state into the list's
		// Status and swaps the icon in place, without redrawing the whole list.
		if (mTempView != null) {
			mList.get(resultPosition).setFavorited(resultIsFav);
			ImageView favIcon = (ImageView) mTempView
					.findViewById(R.id.channel_detail_item_favorite_icon);
			if (resultIsFav) {
				favIcon.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_button_fav_1));
			} else {
				favIcon.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_button_fav));
			}
			mTempView = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The module's statuses are dropped before the list is cleared and set to null. getCount
		// then reports 0 for a null list.
		channelsModule.mStatuses = null;
		advertisement.destroy();
		mList.clear();
		mList = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is read only for the detail request with RESULT_CANCELED. Without extras, the
		// previous position and favorite values stay as they were.
		if (requestCode == FAV_CHANEG_RESULE && resultCode == RESULT_CANCELED) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				resultPosition = bundle.getInt("POSITION");
				resultIsFav = bundle.getBoolean("ISFAV");
			}
		}

	}

	@Override
	public void initView() {
		mChannelDetailBottomCorner = (ImageView) findViewById(R.id.channel_detail_bottom_corner);
		channelDetailLayout = findViewById(R.id.channel_detail_layout);
		channelDetailTitle = findViewById(R.id.channel_detail_title);
		mChannelDetailListView = (CustomListView) findViewById(R.id.channel_detail_listview);
		mChannelDetailBackBtn = (TextView) findViewById(R.id.channel_detail_title_back);
		mChannelDetailTitle = (TextView) findViewById(R.id.channel_detail_title_title);

		// Built here, before the listener and data setup, because the adapter and the request map
		// use them.
		mList = new ArrayList<Status>();
		mDetailMap = new HashMap<String, String>();
		channelsModule = new ChannelItemModule(this);
		// Without extras, uids, name and type keep their empty defaults, so initData sends no
		// request for an empty type.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			uids = bundle.getString("uids");
			channelName = bundle.getString("name");
			// An empty feature maps to "0", "original" to "1" and "image" to "2". Any other value
			// falls back to "1".
			if (bundle.getString("feature").equals("")) {
				feature = "0";
			} else if (bundle.getString("feature").equals("original")) {
				feature = "1";
			} else if (bundle.getString("feature").equals("image")) {
				feature = "2";
			} else {
				feature = "1";
			}
			type = bundle.getString("type");
		}
		// The adapter reads mList on every call, so a new list assigned in refresh shows up after
		// notifyDataSetChanged.
		detailAdapter = new ChannelDetailAdapter(this);
		mChannelDetailTitle.setText(channelName);
		mChannelDetailListView.setAdapter(detailAdapter);
	}

	@Override
	public void initListener() {
		mChannelDetailListView
				.setonRefreshListener(new DropDownRefreshListener());
		mChannelDetailListView
				.setOnClickmMoreViewListener(new GetMoreDataListener());
		mChannelDetailBackBtn.setOnClickListener(backListener);
	}

	@Override
	public void initThemeResBacground() {
		// A background drawable can bring its own padding, so the padding is set again after each
		// themed background is applied.
		channelDetailLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		channelDetailLayout.setPadding(0, 0, 0, 0);
		channelDetailTitle.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		channelDetailTitle.setPadding(0, 0, 0, 0);
		mChannelDetailBackBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		// The back button keeps 20dp of padding on the left and 14dp on the right, converted to
		// pixels for this screen.
		mChannelDetailBackBtn.setPadding(Utils.dip2px(this, 20), 0,
				Utils.dip2px(this, 14), 0);

		mChannelDetailTitle.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));
		mChannelDetailBackBtn.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Button_color));

		mChannelDetailBottomCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mChannelDetailBottomCorner.setPadding(0, 0, 0, 0);
	}

	@Override
	public void initData() {
		if (Utils.hasInternet(this)) {
			// Weibo channels send the uids and feature as well as the flag and type. Repost and
			// comment channels send only the flag and type.
			if (type.equals("weibo")) {
				mDetailMap.clear();
				mDetailMap.put("flag", "0");
				mDetailMap.put("type", type);
				mDetailMap.put("uids", uids);
				mDetailMap.put("feature", feature);
				CommenManageControl.getInstance().channelDetailControl(this,
						channelsModule, mDetailMap);
			}
			if (type.equals("repost") || type.equals("comment")) {
				mDetailMap.clear();
				mDetailMap.put("flag", "0");
				mDetailMap.put("type", type);
				CommenManageControl.getInstance().channelDetailControl(this,
						channelsModule, mDetailMap);
			}
			// Shows the refresh header while the first request runs. refresh later closes it
			// through onRefreshComplete.
			mChannelDetailListView.startRefresh();
		} else {
			mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
		}

		// 广告
		advertisement = ((GHView) findViewById(R.id.mGHView_1));
		// 广告
		advertisement.setAdUnitId("YOUR_AD_UNIT_ID");
	}

	/**
	 * Attaches a logging listener for each ad event: will-load, loaded, clicked, failed and
	 * closed. Each log line starts with the given name, so several ad views can be told apart.
	 */
	void setListener(final String name, GHView ghView) {
		ghView.setOnAdWillLoadListener(new GHView.OnAdWillLoadListener() {
			@Override
			public void OnAdWillLoad(GHView adView) {
				Log.i("", name + " : OnAdWillLoad()" + "展示前");
			}
		});

		ghView.setOnAdLoadedListener(new GHView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded(GHView adView) {
				Log.i("", name + " : OnAdLoaded()" + "成功");
			}
		});

		ghView.setOnAdClickedListener(new GHView.OnAdClickedListener() {
			@Override
			public void OnAdClicked(GHView adView) {
				Log.i("", name + " : OnAdClicked()" + "被点击");
			}
		});

		ghView.setOnAdFailedListener(new GHView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(GHView adView) {
				Log.i("", name + " : OnAdFailed()" + "失败");
			}
		});

		ghView.setOnAdClosedListener(new GHView.OnAdClosedListener() {
			@Override
			public void OnAdClosed(GHView adView) {
				Log.i("", name + " : OnAdClosed()");
			}
		});
	}

	@Override
	public void refresh(Object... params) {
		// params[0] is the request flag as a String, for example "2", which Integer.valueOf parses
		// to 2.
		int flag = Integer.valueOf((String) params[0]);
		switch (flag) {
		case 0:
			// First load: both guards are cleared and the ad starts loading. Until this point,
			// pull-down and load-more are ignored.
			refreshing = false;
			moreing = false;
			if (channelsModule.mStatuses != null) {
				mList = channelsModule.mStatuses.getStatusList();
			}
			detailAdapter.notifyDataSetChanged();
			advertisement.startLoadAd();
			break;
		// Pull-down result. refreshing is cleared even when no statuses came back, so a later pull
		// can run again.
		case 1:
			refreshing = false;
			if (channelsModule.mStatuses != null) {
				mList = channelsModule.mStatuses.getStatusList();
				restore(1);
			}
			break;
		// Load-more result. When the module has no statuses, only the footer is closed and the
		// current list stays as it is.
		case 2:
			moreing = false;
			if (channelsModule.mStatuses != null) {
				refreshing = false;
				mList = channelsModule.mStatuses.getStatusList();
				restore(2);
			} else {
				mChannelDetailListView.moreDataloadComplete();
			}
			break;
		default:
			break;
		}
		// Runs for every flag, so the refresh header closes even after a load-more or a failed
		// request.
		mChannelDetailListView.onRefreshComplete();
	}

	/**
	 * 监听下拉刷新
	 * */
	class DropDownRefreshListener implements CustomListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			refreshData();
		}
	}

	/**
	 * 刷新action
	 * */
	private void refreshData() {
		// 频道详情下拉更新
		if (!refreshing && !moreing) {
			// The guard is set before the request is sent, so repeated pulls send only one request
			// until refresh clears it.
			refreshing = true;
			if (type.equals("weibo")) {
				mDetailMap.clear();
				mDetailMap.put("flag", "1");
				mDetailMap.put("type", type);
				mDetailMap.put("uids", uids);
				mDetailMap.put("feature", feature);
				CommenManageControl.getInstance().channelDetailControl(this,
						channelsModule, mDetailMap);
			}
			if (type.equals("repost") || type.equals("comment")) {
				mDetailMap.clear();
				mDetailMap.put("flag", "1");
				mDetailMap.put("type", type);
				CommenManageControl.getInstance().channelDetailControl(this,
						channelsModule, mDetailMap);
			}
		}
	}

	/**
	 * 获取更多
	 * */
	private void getMoreData() {
		// 频道详情点击更多
		if (!refreshing && !moreing) {
			// Set before the footer starts, so a second tap on "more" does nothing until refresh
			// or the repost/comment branch below clears it.
			moreing = true;
			mChannelDetailListView.moreDataLoadStart();
			if (type.equals("weibo")) {
				mDetailMap.clear();
				mDetailMap.put("flag", "2");
				mDetailMap.put("type", type);
				mDetailMap.put("uids", uids);
				mDetailMap.put("feature", feature);
				CommenManageControl.getInstance().channelDetailControl(this,
						channelsModule, mDetailMap);
			}
			// Repost and comment channels have no further pages, so the load-more footer is closed
			// right away with a toast.
			if (type.equals("repost") || type.equals("comment")) {
				mApp.showToast(R.string.no_more_data, 100, true);
				mChannelDetailListView.moreDataloadComplete();
				moreing = false;
			}
		}
	}

	/**
	 * 监听更多数据
	 * */
	class GetMoreDataListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getMoreData();
		}
	}

	/**
	 * 1 redraws the list and closes the pull-down header. 2 redraws it and closes the load-more
	 * footer. Any other value does nothing.
	 */
	private void restore(int value) {

		switch (value) {
		case 1:
			detailAdapter.notifyDataSetChanged();
			mChannelDetailListView.onRefreshComplete();

			break;
		case 2:
			detailAdapter.notifyDataSetChanged();
			mChannelDetailListView.moreDataloadComplete();

			break;

		default:
			break;
		}
	}

	/**
	 * listview item
	 * */
	private class ChannelDetailAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * One holder field is shared by all getView calls. It is reassigned on each call, either
		 * to a new holder or to the recycled view's tag.
		 */
		private ViewHolder holder = null;
		private ImageLoader imageLoader;
		/**
		 * Opens the status detail for a tapped text span. The span reports the position stored in
		 * the text view's tag.
		 */
		private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {
			@Override
			public void onSpanClick(int position) {
				showWeiboDetail(position);

			}
		};

		public ChannelDetailAdapter(Context context) {
			super();
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			// A null list, as after onDestroy, counts as empty instead of failing.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Status. Callers read mList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// New rows get their views looked up, themed and sized once. Recycled rows reuse the
			// holder kept in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.weibo_channel_detail_list_item, null);
				// init
				holder.userAvatar = (ImageView) convertView
						.findViewById(R.id.channel_detail_item_avatar);
				holder.userAvatarMask = (ImageView) convertView
						.findViewById(R.id.channel_detail_item_avatar_mask);
				holder.screenName = (TextView) convertView
						.findViewById(R.id.channel_detail_item_screenname);
				holder.vMark = (TextView) convertView
						.findViewById(R.id.channel_detail_item_v);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.channel_detail_item_createtime);
				holder.commentIcon = (ImageView) convertView
						.findViewById(R.id.channel_detail_item_comment_icon);
				holder.reweiboIcon = (ImageView) convertView
						.findViewById(R.id.channel_detail_item_reweibo_icon);
				holder.favoriteIcon = (ImageView) convertView
						.findViewById(R.id.channel_detail_item_favorite_icon);
				holder.contentTxt = (TextView) convertView
						.findViewById(R.id.channel_detail_item_txt);
				holder.contentImage = (ImageView) convertView
						.findViewById(R.id.channel_detail_item_image);
				holder.contentImageLabel = (ImageView) convertView
						.findViewById(R.id.channel_detail_item_image_mask);

				holder.screenName.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Name_color));

				holder.contentTxt
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Timeline_Content_color));

				// retweetedStatus
				holder.retweetedLayout = (RelativeLayout) convertView
						.findViewById(R.id.channel_detail_retweeted_content);
				holder.retweetedContent = (TextView) convertView
						.findViewById(R.id.channel_detail_retweeted_txt);
				holder.retweetedImageLayout = (RelativeLayout) convertView
						.findViewById(R.id.channel_detail_retweeted_image_layout);
				holder.retweetedImage = (ImageView) convertView
						.findViewById(R.id.channel_detail_retweeted_image);
				holder.retweetedImageLabel = (ImageView) convertView
						.findViewById(R.id.channel_detail_retweeted_image_mask);

				// Theme Res
				holder.userAvatarMask.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				holder.commentIcon.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_button_comment));
				holder.reweiboIcon.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_button_forward));
				holder.contentImageLabel.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.gif_mark));
				holder.retweetedLayout.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_rt_border_selector));
				holder.retweetedLayout
						.setPadding(Utils.dip2px(mContext, 8), Utils.dip2px(
								mContext, 8), Utils.dip2px(mContext, 8), Utils
								.dip2px(mContext, 8));
				holder.retweetedImageLabel.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.gif_mark));
				holder.retweetedContent.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Retweet_color));
				convertView.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_list_item_selector));
				convertView.setPadding(0, 0, 0, 0);
				// Font
				switch (Utils.getFontSize(mContext)) {
				// TextView.setTextSize takes sp: 14, 16, 18 or 20 for the four font settings.
				// Sizes are set only when a row is first built, so recycled rows keep the size
				// chosen at that time.
				case FontConfig.FONT_SMALL:
					holder.screenName.setTextSize(14);
					holder.vMark.setTextSize(14);
					holder.contentTxt.setTextSize(14);
					holder.retweetedContent.setTextSize(14);
					break;
				case FontConfig.FONT_NORMAL:
					holder.screenName.setTextSize(16);
					holder.vMark.setTextSize(16);
					holder.contentTxt.setTextSize(16);
					holder.retweetedContent.setTextSize(16);
					break;
				case FontConfig.FONT_LAGER:
					holder.screenName.setTextSize(18);
					holder.vMark.setTextSize(18);
					holder.contentTxt.setTextSize(18);
					holder.retweetedContent.setTextSize(18);
					break;
				case FontConfig.FONT_LARGEST:
					holder.screenName.setTextSize(20);
					holder.vMark.setTextSize(20);
					holder.contentTxt.setTextSize(20);
					holder.retweetedContent.setTextSize(20);
					break;
				}

				// The holder is kept on the view, so later calls for a recycled row skip the view
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// reset
			holder.contentImage.setVisibility(View.GONE);

			// Only the first row's time uses the "new" color. Every other row, recycled ones
			// included, is reset to the normal color.
			if (position == 0) {
				holder.createTime.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
			} else {
				holder.createTime.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));
			}

			// Sets the id that itemClickListener turns back into the row position.
			convertView
					.setId(com.vellefen.sinaweibo.activity.WeiboChannelDetailActivity.ITEM_ID_DELTA
							+ position);
			final Status status = mList.get(position);
			User user = status.getUser();
			String avatarPath = user.getProfile_image_url();

			holder.userAvatar.setTag(avatarPath);
			imageLoader.displayImage(user.getProfile_image_url(),
					holder.userAvatar, ImageLoader.TYPE_AVATAR, theme);
			holder.screenName.setText(user.getScreenName());
			// Verified types 1 to 7 get the blue color and type 220 gets the daren text and color.
			// Any other verified type gets the yellow color.
			if (user.isVerified()) {
				holder.vMark.setVisibility(ImageView.VISIBLE);
				holder.vMark.setText(getResources().getString(R.string.verified));
				if (user.getVerified_type() >= 1
						&& user.getVerified_type() <= 7) {
					holder.vMark.setTextColor(getResources().getColor(R.color.blue_v));
				}  else if (user.getVerified_type() == 220) {
					holder.vMark.setText(getResources().getString(R.string.daren));
					holder.vMark.setTextColor(getResources().getColor(R.color.daren));
				}else {
					holder.vMark.setTextColor(getResources().getColor(R.color.yellow_v));
				}
			} else {
				holder.vMark.setVisibility(ImageView.GONE);
			}

			holder.createTime.setText(ListItemRender.dateString(mContext,
					status.getCreatedAt()));
			// The icon is always set from the Status, so a recycled row never keeps the last row's
			// favorite state.
			if (status.isFavorited()) {
				holder.favoriteIcon
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.detail_button_fav_1));
			} else {
				holder.favoriteIcon.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_button_fav));
			}

			// The text goes through Utils.renderText, then emotion HTML, then htmlFormat with the
			// span listener, which makes it clickable.
			Spanned spanned = htmlFormatContent(status.getText());
			holder.contentTxt.setText(spanned);
			// The position is kept on the text view for the span click. The link movement method
			// is set so those spans react to touch.
			holder.contentTxt.setTag(Integer.valueOf(position));
			holder.contentTxt.setMovementMethod(LinkMovementMethod.getInstance());

			// Pictures show only when the timeline picture setting is on. Otherwise the image and
			// its gif label are hidden.
			if (DataCache.getInstance().timeline_picshow) {
				// Deal with pic
				String middlePictureUrl = status.getBmiddle_pic();
				// Screens at least 640 pixels wide get the channel URL from getXHChannelUrl.
				// Narrower screens use getChannelUrl.
				if (Utils.getScreenWidth(mContext)[0] >= 640) {
					middlePictureUrl = netType
							.getXHChannelUrl(middlePictureUrl);
				} else {
					middlePictureUrl = netType.getChannelUrl(middlePictureUrl);
				}
				holder.contentImage.setTag(middlePictureUrl);
				// An empty converted URL hides the image. Otherwise the gif label shows only when
				// the URL ends with ".gif".
				if (middlePictureUrl.length() > 0) {
					if (middlePictureUrl.endsWith(".gif")) {
						holder.contentImageLabel.setVisibility(View.VISIBLE);
					} else {
						holder.contentImageLabel.setVisibility(View.GONE);
					}
					holder.contentImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(middlePictureUrl,
							holder.contentImage, ImageLoader.TYPE_MIDDLE_PICTURE, theme);
				} else {
					holder.contentImage.setVisibility(View.GONE);
					holder.contentImageLabel.setVisibility(View.GONE);
				}
			} else {
				holder.contentImage.setVisibility(View.GONE);
				holder.contentImageLabel.setVisibility(View.GONE);
			}
			// --- deal with picURL end ---
			holder.contentImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The middle-picture URL is built again at click time by the same width rule.
					// The viewer gets it as the small picture, with the original picture as
					// picURL.
					String middlePic = status.getBmiddle_pic();
					if (Utils.getScreenWidth(mContext)[0] >= 640) {
						middlePic = netType.getXHChannelUrl(middlePic);
					} else {
						middlePic = netType.getChannelUrl(middlePic);
					}
					String picURL = status.getOriginal_pic();
					String smallPicURL = middlePic;
					Intent intent = new Intent();
					intent.setClass(mContext, WeiboShowImageViewActivity.class);
					intent.putExtra("task_type", "channel");
					intent.putExtra("picURL", picURL);
					intent.putExtra("smallPicURL", smallPicURL);
					startShowImageActivity(intent);

				}
			});

			// deal with RetweetedStatus
			final Status retweetedStatus = status.getRetweeted_status();
			// The repost box shows only when the status has a retweeted status. Its text and
			// picture follow the same steps as the main content.
			if (retweetedStatus != null) {
				holder.retweetedLayout.setVisibility(View.VISIBLE);

				Spanned reSpanned = htmlFormatContent(retweetedStatus
						.getText());
				holder.retweetedContent.setText(reSpanned);
				holder.retweetedContent.setTag(Integer.valueOf(position));
				holder.retweetedContent
						.setMovementMethod(LinkMovementMethod.getInstance());

				// deal with picURL
				String repostsImgUrl = retweetedStatus.getBmiddle_pic();
				if (Utils.getScreenWidth(mContext)[0] >= 640) {
					repostsImgUrl = netType.getXHChannelUrl(repostsImgUrl);
				} else {
					repostsImgUrl = netType.getChannelUrl(repostsImgUrl);
				}
				// The gif label here shows for any URL ending in "gif", with or without the dot.
				if (repostsImgUrl.length() > 0) {

					holder.retweetedImageLayout.setVisibility(View.VISIBLE);
					holder.retweetedImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(repostsImgUrl,
							holder.retweetedImage, ImageLoader.TYPE_MIDDLE_PICTURE, theme);
					holder.retweetedImage.setTag(repostsImgUrl);
					if (repostsImgUrl.endsWith("gif")) {
						holder.retweetedImageLabel.setVisibility(View.VISIBLE);
					} else {
						holder.retweetedImageLabel.setVisibility(View.GONE);
					}
				} else {
					holder.retweetedImageLayout.setVisibility(View.GONE);
					holder.retweetedImageLabel.setVisibility(View.GONE);
					holder.retweetedImage.setVisibility(View.GONE);
				}

			} else {
				holder.retweetedLayout.setVisibility(View.GONE);
			}

			// --- deal with picURL end ---

			holder.retweetedImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Builds the same pair of URLs as the main image's click, this time from the
					// retweeted status.
					String middlePic = retweetedStatus.getBmiddle_pic();
					if (Utils.getScreenWidth(mContext)[0] >= 640) {
						middlePic = netType.getXHChannelUrl(middlePic);
					} else {
						middlePic = netType.getChannelUrl(middlePic);
					}
					String picURL = retweetedStatus.getOriginal_pic();
					String smallPicURL = middlePic;
					Intent intent = new Intent();
					intent.setClass(mContext, WeiboShowImageViewActivity.class);
					intent.putExtra("task_type", "channel");
					intent.putExtra("picURL", picURL);
					intent.putExtra("smallPicURL", smallPicURL);
					startShowImageActivity(intent);
				}
			});

			// The position is stored in the tag of each action icon, so one shared listener serves
			// every row.
			holder.commentIcon.setTag(Integer.valueOf(position));
			holder.reweiboIcon.setTag(Integer.valueOf(position));
			holder.favoriteIcon.setTag(Integer.valueOf(position));
			holder.commentIcon.setOnClickListener(commentListener);
			holder.reweiboIcon.setOnClickListener(repostListener);
			holder.favoriteIcon.setOnClickListener(favListener);
			// The whole row opens the detail screen. The position comes from the view id set
			// above.
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}

		/**
		 * Emotions are turned into HTML first, then into a Spanned whose link spans call
		 * mSpanClickListener.
		 */
		private Spanned htmlFormatContent(String content) {
			String emotionalHTML = EmotionUtil.getEmotionalHTML(Utils
					.renderText(theme, content));
			return UtilsForActivity.htmlFormat(mContext, emotionalHTML,
					mSpanClickListener);
		}

		/**
		 * Opens the detail screen with startActivity. Unlike a row click, no favorite change comes
		 * back from it.
		 */
		private void showWeiboDetail(int position) {
			Status status = mList.get(position);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), WeiboDetailActivity.class);
			intent.putExtra("STATUS", status);
			startActivity(intent);
		}

		private class ViewHolder {

			private ImageView userAvatar;
			private ImageView userAvatarMask;
			private TextView screenName;
			private TextView vMark;
			private TextView createTime;
			private ImageView commentIcon;
			private ImageView reweiboIcon;
			private ImageView favoriteIcon;
			private TextView contentTxt;
			private ImageView contentImage;
			private ImageView contentImageLabel;
			// re-weibo
			private RelativeLayout retweetedLayout;
			private TextView retweetedContent;
			private RelativeLayout retweetedImageLayout;
			private ImageView retweetedImage;
			private ImageView retweetedImageLabel;
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Opens the composer with task_type 1 and the tapped status.
	 */
	private View.OnClickListener commentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Status status = mList.get(position);
			Intent commentIntent = new Intent();
			commentIntent.setClass(
					com.vellefen.sinaweibo.activity.WeiboChannelDetailActivity.this,
					WeiboNewBlogActivity.class);
			commentIntent.putExtra("task_type", 1);
			commentIntent.putExtra("STATUS", status);
			startActivity(commentIntent);
		}
	};

	private View.OnClickListener repostListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Status status = mList.get(position);
			Intent repostIntent = new Intent();
			repostIntent.setClass(
					com.vellefen.sinaweibo.activity.WeiboChannelDetailActivity.this,
					WeiboNewBlogActivity.class);
			// Same composer as commentListener, with task_type 2 for a repost.
			repostIntent.putExtra("task_type", 2);
			repostIntent.putExtra("STATUS", status);
			startActivity(repostIntent);
		}
	};

	/**
	 * 收藏
	 */
	private View.OnClickListener favListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position comes from the tag set in getView. The Status is read from mList at
			// click time.
			final int position = (Integer) v.getTag();
			final Status status = mList.get(position);
			final FavoritesModule favoritesModule = FavoritesModule
					.getInstance(WeiboChannelDetailActivity.this);
			// v is the favorite icon itself, and findViewById returns the view itself when its id
			// matches, so favIcon is v.
			final ImageView favIcon = (ImageView) v
					.findViewById(R.id.channel_detail_item_favorite_icon);
			final ProgressDialog progressDialog = new ProgressDialog(
					WeiboChannelDetailActivity.this);
			// The dialog can be dismissed with back, but the request still runs and onPostExecute
			// still updates the icon.
			progressDialog.setCancelable(true);
			progressDialog.show();
			// The current favorite state picks the request: delete when favorited, create
			// otherwise.
			if (status.isFavorited()) {
				// cancel favorite
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog.setMessage(getString(R.string.waitdelete));
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						return favoritesModule.deleteFavoriteById(status
								.getId());
					}

					// The Status, the icon and the list are changed only when the server call
					// returned true. On failure only a toast shows.
					protected void onPostExecute(Boolean cancelOk) {
						progressDialog.cancel();
						if (cancelOk) {
							status.setFavorited(false);
							mApp.showToast(
									getString(R.string.delete_favorite), 200,
									true);
							favIcon.setBackgroundDrawable(theme
									.getDrawableFromIdentifier(R.drawable.detail_button_fav));
							detailAdapter.notifyDataSetChanged();
						} else {
							mApp.showToast(getString(R.string.delete_fail),
									200, true);
						}
					};
				}.execute();
			} else {
				// create favorite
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

					// A success or error code 20704 sets the Status to favorited, swaps the icon
					// and redraws the list.
					protected void onPostExecute(Boolean cancelOk) {
						progressDialog.cancel();
						// error code 20704 is treated as already favorited
						if (cancelOk || WeiboApplication.errorCode == 20704) {
							status.setFavorited(true);
							mApp.showToast(getString(R.string.fav_succeed),
									200, true);
							favIcon.setBackgroundDrawable(theme
									.getDrawableFromIdentifier(R.drawable.detail_button_fav_1));
							detailAdapter.notifyDataSetChanged();
						} else {
							mApp.showToast(getString(R.string.fav_failed), 200,
									true);
						}
					};
				}.execute();
			}
		}
	};

	/**
	 * 显示全文和评论列表被点击
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Kept so onResume can repaint this row's favorite icon with the state the detail
			// screen returns.
			mTempView = v;
			// Reverses the id set in getView: 10000003 minus ITEM_ID_DELTA gives position 3.
			int position = v.getId()
					- com.vellefen.sinaweibo.activity.WeiboChannelDetailActivity.ITEM_ID_DELTA;
			Status status = mList.get(position);
			Intent intent = new Intent();
			intent.setClass(com.vellefen.sinaweibo.activity.WeiboChannelDetailActivity.this, WeiboDetailActivity.class);
			intent.putExtra("POSITION", position);
			intent.putExtra("STATUS", status);
			// Started for a result, so the favorite state and position come back through
			// onActivityResult.
			startActivityForResult(intent, FAV_CHANEG_RESULE);
		}
	};

}
