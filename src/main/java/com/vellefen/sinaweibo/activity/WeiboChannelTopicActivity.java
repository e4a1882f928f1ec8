/*
 * Shows the statuses for one topic name in a pull-to-refresh list, with the topic name and an ad
 * switch read from the launching intent. initView builds the views, row list and adapter,
 * initListener wires pull-to-refresh, load-more and back, and initData sends the first request
 * with flag "0" through CommenManageControl.topicsControl. refresh takes that flag back, reads the
 * result from the shared TopicsModule and redraws the list. The refreshing and getMoreing fields
 * start true, so the pull and load-more listeners send nothing until the first load clears them.
 * Row clicks open a detail screen whose favourite result is carried back by onActivityResult and
 * onResume, and the star toggles the favourite on a background task.
 */
package com.vellefen.sinaweibo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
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
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.control.CommenManageControl;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.TopicsModule;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiboChannelTopicActivity extends BaseActivity
{
	/** top part UI */
	private RelativeLayout mTopicRoot;

	private ImageView mTopicTopCorner;

	private ImageView mTopicBottomCorner;

	private View topicTitleLayout;

	private CustomListView mListView;

	private TopicAdapter adapter;

	private ImageView mNewBlogBtn;

	private TextView mBackBtn;

	private TextView mTitle;

	/**
	 * Rows the adapter draws. Each refresh case replaces it with the module's status list, and
	 * onDestroy clears it and sets it to null. getCount treats null as zero rows.
	 */
	private List<com.vellefen.sinaweibo.domain.Status> mListData;

	/**
	 * Request code for the detail screen started by a row click; onActivityResult reads only
	 * results with this code.
	 */
	private static final int FAV_CHANEG_RESULE = 10001;

	private TopicsModule topicsModule;
	
	/**广告控制器。*/
	private GHView advertisement;
	
	/** Internet params */
	private Map<String, String> map;

	/**
	 * Sent as the q parameter of every request. It stays empty when the intent has no extras;
	 * otherwise it is whatever the extras hold under topic_name.
	 */
	private String topicName = "";

	/**
	 * Kind of the last request sent: "0" first load, "1" pull refresh, "2" load more, matching the
	 * cases in refresh.
	 */
	private String flag = "0";

	/** OnClickListener params */
	private View mTempView = null;

	/**
	 * List index reported by the detail screen; onResume writes resultIsFav into mListData at this
	 * index.
	 */
	private int resultePosition = 0;

	private boolean resultIsFav = false;

	/**
	 * Busy flag for a pull refresh. It starts true, so no refresh can be sent before refresh case
	 * 0 clears it.
	 */
	private boolean refreshing = true;

	/**
	 * Busy flag for load more. It also starts true until case 0 of refresh runs.
	 */
	private boolean getMoreing = true;

	/**
	 * 区分广告。值为1时加载广告。
	 */
	private int type = -1;
	/** Theme */
	private Theme theme;

	/**
	 * Clears the row list and request map and drops both after the base class has run its own
	 * teardown; getCount then reports zero rows.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		if (mListData != null)
		{
			mListData.clear();
			mListData = null;
		}
		if (map != null)
		{
			map.clear();
			map = null;
		}
	}

	/**
	 * Stores the layout id and title flag on BaseActivity before any lifecycle method runs.
	 */
	public WeiboChannelTopicActivity()
	{
		setLayoutResID(R.layout.weibo_topic);
		setTitleFlag(false);
	}

	/**
	 * Acts only when a row was clicked, which sets mTempView. It writes the stored favourite state
	 * into that status and swaps the star on the clicked row view, then clears mTempView so a
	 * later resume changes nothing. Example: row 3 clicked, detail returns POSITION 3 and ISFAV
	 * true, so mListData[3] is marked favourited and the star becomes detail_button_fav_1.
	 */
	protected void onResume()
	{
		super.onResume();
		if (mTempView != null)
		{
			mListData.get(this.resultePosition).setFavorited(
					this.resultIsFav);
			ImageView indexItemFavIcon = (ImageView) mTempView
					.findViewById(R.id.channel_detail_item_favorite_icon);
			if (resultIsFav)
			{
				indexItemFavIcon.setImageDrawable(this.theme
						.getDrawableFromIdentifier(R.drawable.detail_button_fav_1));
			}
			else
			{
				indexItemFavIcon.setImageDrawable(this.theme
						.getDrawableFromIdentifier(R.drawable.detail_button_fav));
			}
			mTempView = null;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is the code a screen reports when it closes without setting one. Only
		// results that carry extras are taken. The values are only stored here; onResume
		// applies them to the row, since onActivityResult runs before onResume.
		if (requestCode == FAV_CHANEG_RESULE && resultCode == RESULT_CANCELED && data != null)
		{
			Bundle bundle = data.getExtras();
			resultePosition = bundle.getInt("POSITION");
			resultIsFav = bundle.getBoolean("ISFAV");
		}
	}

	/**
	 * Must run before the other init methods, because it creates the theme, map, mListData and
	 * adapter they use. With no extras, type stays -1, so no ad is set up, and the title keeps its
	 * layout text.
	 */
	public void initView()
	{
		mTopicRoot = (RelativeLayout) findViewById(R.id.topic_root);
		mTopicTopCorner = (ImageView) findViewById(R.id.topic_top_corner);
		mTopicBottomCorner = (ImageView) findViewById(R.id.topic_bottom_corner);
		topicTitleLayout = findViewById(R.id.topic_title);
		mListView = (CustomListView) findViewById(R.id.topic_list);
		mBackBtn = (TextView) findViewById(R.id.topic_title_back_btn);
		mNewBlogBtn = (ImageView) findViewById(R.id.topic_title_newblog_btn);
		mTitle = (TextView) findViewById(R.id.topic_title_title);
		advertisement = (GHView) findViewById(R.id.topic_advertisement);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// Bundle.getInt gives 0 when task_type is absent, which also leaves the ad off.
			type = bundle.getInt("task_type");
			topicName = bundle.getString("topic_name");
			mTitle.setText(topicName);
		}

	
		theme = new Theme(this);
		map = new HashMap<String, String>();
		mListData = new ArrayList<com.vellefen.sinaweibo.domain.Status>();
		// Shared module that refresh reads the fetched topic list from.
		topicsModule = TopicsModule.getInstance(this);

		adapter = new TopicAdapter(this);
		mListView.setAdapter(adapter);

	}

	public void initListener()
	{
		// Pull-down starts a flag "1" request, and the more view starts a flag "2" request.
		mListView.setonRefreshListener(new DropDownRefreshListener());
		mListView.setOnClickmMoreViewListener(new GetMoreListener());
		mBackBtn.setOnClickListener(backListener);
	}

	/**
	 * Applies themed drawables and colours. Each setBackgroundDrawable is followed by setPadding
	 * because a background drawable can carry its own padding, which would otherwise shift the
	 * view's content.
	 */
	public void initThemeResBacground()
	{
		mTopicRoot.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mTopicRoot.setPadding(0, 0, 0, 0);

		topicTitleLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		topicTitleLayout.setPadding(0, 0, 0, 0);

		mBackBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		mBackBtn.setPadding(Utils.dip2px(this, 20), 0,
				Utils.dip2px(this, 14), 0);
		

		mNewBlogBtn.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_m_selector));
		mNewBlogBtn.setPadding(0, 0, 0, 0);
		mNewBlogBtn.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.newbar_icon_1));
		
		

		mBackBtn.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Button_color));
		mTitle.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));

		mTopicTopCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mTopicTopCorner.setPadding(0, 0, 0, 0);
		mTopicBottomCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mTopicBottomCorner.setPadding(0, 0, 0, 0);

	}

	/**
	 * Sends the first-load request and shows the refreshing header; refresh case 0 later clears
	 * both busy flags. Without a connection it only shows a toast, so both flags stay true and
	 * neither pull-to-refresh nor load more will send anything.
	 */
	public void initData()
	{
		if (Utils.hasInternet(this))
		{
			flag = "0";
			map.put("q", topicName);
			map.put("flag", flag);
			CommenManageControl.getInstance().topicsControl(this, map);
			mListView.startRefresh();
			// Only the ad unit is set here; the ad starts loading in refresh case 0, after the
			// first results arrive.
			if(type==1)
				advertisement.setAdUnitId("YOUR_AD_UNIT_ID");
		}
		else
		{
			mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
		}

	}

	/**
	 * params[0] is the flag string sent with the request: "0" is the first load, "1" a pull refresh,
	 * "2" load more. The adapter reads mListData on every call, so reassigning it and notifying
	 * redraws the list.
	 */
	public void refresh(Object... params)
	{
		// A non-numeric flag throws NumberFormatException; a number outside 0 to 2 matches no case
		// and leaves the list and busy flags untouched.
		int resultFlag = Integer.valueOf((String) params[0]);
		switch (resultFlag)
		{
			case 0:
				// With no list in the module the rows stay as they were, but the header still
				// closes and the flags are still cleared.
				if (topicsModule.getmTopicsList() != null)
				{
					mListData = topicsModule.getmTopicsList().getStatusList();
					adapter.notifyDataSetChanged();
				}
				mListView.onRefreshComplete();
				refreshing = false;
				// Both flags are cleared here because both started true.
				getMoreing = false;
				if(type==1)
					advertisement.startLoadAd();
				
				break;
			// A pull refresh clears only its own flag.
			case 1:
				if (topicsModule.getmTopicsList() != null)
				{
					mListData = topicsModule.getmTopicsList().getStatusList();
					adapter.notifyDataSetChanged();
				}
				mListView.onRefreshComplete();
				refreshing = false;
				break;
			// A load more clears only getMoreing and closes the more view.
			case 2:
				if (topicsModule.getmTopicsList() != null)
				{
					mListData = topicsModule.getmTopicsList().getStatusList();
					adapter.notifyDataSetChanged();
				}
				mListView.moreDataloadComplete();
				getMoreing = false;
				break;
		}
	}

	class GetMoreListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			getMoreData();
		}

		private void getMoreData()
		{
			// Needs both flags clear. getMoreing is set before sending, so further taps are
			// ignored until refresh case 2 clears it. Without a connection nothing happens and no
			// message is shown.
			if (refreshing == false && getMoreing == false)
			{
				if (Utils.hasInternet(WeiboChannelTopicActivity.this))
				{
					getMoreing = true;
					// The one map is reused for every request, so it is emptied before q and flag
					// are put in again.
					map.clear();
					flag = "2";
					map.put("q", topicName);
					map.put("flag", flag);
					CommenManageControl.getInstance().topicsControl(
							WeiboChannelTopicActivity.this, map);
					mListView.moreDataLoadStart();
				}
			}
		}
	}

	class DropDownRefreshListener implements CustomListView.OnRefreshListener
	{
		public void onRefresh()
		{
			refreshList();
		}

		private void refreshList()
		{
			if (refreshing == false && getMoreing == false)
			{
				if (Utils.hasInternet(WeiboChannelTopicActivity.this))
				{
					// refreshing is known to be false here, so this sets it to true until refresh
					// case 1 clears it.
					refreshing = !refreshing;
					map.clear();
					flag = "1";
					map.put("q", topicName);
					map.put("flag", flag);
					CommenManageControl.getInstance().topicsControl(
							WeiboChannelTopicActivity.this, map);
					mListView.startRefresh();
				}
			}
		}
	}

	/**
	 * Draws mListData rows with a view holder: views are looked up and themed once per inflated
	 * row, and later binds only set data and listeners.
	 */
	private class TopicAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		/**
		 * Shared across getView calls; each call sets it before reading it.
		 */
		private ViewHolder holder = null;

		private ImageLoader imageLoader;

		private Context mContext;

		public TopicAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = ImageLoader.getInstance();
		}

		public int getCount()
		{
			return mListData != null ? mListData.size() : 0;
		}

		public Object getItem(int position)
		{
			// Returns the position itself, not the status at that position.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Themed drawables, colours and text size are applied only when a row is inflated; a
			// recycled row keeps what it got then.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.weibo_channel_detail_list_item, null);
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
				holder.retweetedLayout = convertView
						.findViewById(R.id.channel_detail_retweeted_content);
				holder.retweetedContentTxt = (TextView) convertView
						.findViewById(R.id.channel_detail_retweeted_txt);
				holder.retweetedImage = (ImageView) convertView
						.findViewById(R.id.channel_detail_retweeted_image);
				holder.retweetedImageLabel = (ImageView) convertView
						.findViewById(R.id.channel_detail_retweeted_image_mask);

				holder.retweetedContentTxt.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Retweet_color));
				holder.retweetedLayout
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_rt_border_selector));
				holder.retweetedLayout.setPadding(
						Utils.dip2px(mContext, 12), Utils.dip2px(mContext, 8),
						Utils.dip2px(mContext, 8), Utils.dip2px(mContext, 8));
				holder.userAvatarMask.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				holder.commentIcon.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_button_comment));
				holder.reweiboIcon.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_button_forward));
				// A font setting matching none of the four constants leaves the layout's text
				// size.
				switch (Utils.getFontSize(mContext))
				{
					case FontConfig.FONT_SMALL:
						holder.screenName.setTextSize(14);
						holder.vMark.setTextSize(14);
						holder.contentTxt.setTextSize(14);
						holder.retweetedContentTxt.setTextSize(14);
						break;
					case FontConfig.FONT_NORMAL:
						holder.screenName.setTextSize(16);
						holder.vMark.setTextSize(16);
						holder.contentTxt.setTextSize(16);
						holder.retweetedContentTxt.setTextSize(16);
						break;
					case FontConfig.FONT_LAGER:
						holder.screenName.setTextSize(18);
						holder.vMark.setTextSize(18);
						holder.contentTxt.setTextSize(18);
						holder.retweetedContentTxt.setTextSize(18);
						break;
					case FontConfig.FONT_LARGEST:
						holder.screenName.setTextSize(20);
						holder.vMark.setTextSize(20);
						holder.contentTxt.setTextSize(20);
						holder.retweetedContentTxt.setTextSize(20);
						break;
				}
				convertView
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_list_item));
				convertView.setPadding(0, 0, 0, 0);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final com.vellefen.sinaweibo.domain.Status status = mListData
					.get(position);
			User user = status.getUser();

			// Load and set avatar image
			String avatarPath = user.getProfile_image_url();
			// The view's tag holds the avatar URL it is currently given.
			holder.userAvatar.setTag(avatarPath);
			imageLoader.displayImage(user.getProfile_image_url(),
					holder.userAvatar, ImageLoader.TYPE_AVATAR, theme);
			if (status.isFavorited())
			{
				holder.favoriteIcon.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_button_fav_1));
			}
			else
			{
				holder.favoriteIcon.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_button_fav));
			}
			// The star's tag holds the row position that favListener reads to find the status.
			holder.favoriteIcon.setTag(Integer.valueOf(position));
			holder.favoriteIcon.setOnClickListener(favListener);
			holder.screenName.setText(user.getScreenName());

			if (user.isVerified())
			{
				holder.vMark.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.vMark.setVisibility(View.GONE);
			}

			Spanned conetnt = htmlFormatContent(status.getText());
			if (conetnt != null)
			{
				holder.contentTxt.setText(conetnt);
			}

			holder.createTime.setText(ListItemRender.dateString(mContext,
					status.getCreatedAt()));

			// 显示微博配图
			if (DataCache.getInstance().timeline_picshow)
			{
				String middlePictureUrl = status.getBmiddle_pic();
				if(Utils.getScreenWidth(mContext)[0]>=640f)
					middlePictureUrl = netType.getXHChannelUrl(middlePictureUrl);
				else
					middlePictureUrl = netType.getChannelUrl(middlePictureUrl);

				holder.contentImage.setTag(middlePictureUrl);
				// An empty URL hides the picture and its label; a URL ending in .gif also shows
				// the label over the picture.
				if (middlePictureUrl.length() > 0)
				{
					if (middlePictureUrl.endsWith(".gif"))
					{
						holder.contentImageLabel.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.contentImageLabel.setVisibility(View.GONE);
					}
					holder.contentImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(middlePictureUrl,
							holder.contentImage, ImageLoader.TYPE_MIDDLE_PICTURE, theme);
				}
				else
				{
					holder.contentImageLabel.setVisibility(View.GONE);
					holder.contentImage.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.contentImage.setVisibility(View.GONE);
			}

			// Set on every bind, whether or not the picture shows. It passes the original URL and
			// the width-dependent middle URL to WeiboShowImageViewActivity.
			holder.contentImage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String picURL = status.getOriginal_pic();
					String smallPicURL ="";
					if(Utils.getScreenWidth(mContext)[0]>=640f)
						smallPicURL = netType.getXHChannelUrl(status.getBmiddle_pic());
					else
						smallPicURL = netType.getChannelUrl(status.getBmiddle_pic());
					Intent intent = new Intent();
					intent.setClass(WeiboChannelTopicActivity.this,
							WeiboShowImageViewActivity.class);
					intent.putExtra("task_type", "channel");
					intent.putExtra("picURL", picURL);
					intent.putExtra("smallPicURL", smallPicURL);
					startShowImageActivity(intent);
				}
			});

			final com.vellefen.sinaweibo.domain.Status retweetedStatus = status
					.getRetweeted_status();

			if (retweetedStatus != null)
			{
				holder.retweetedLayout.setVisibility(View.VISIBLE);

				Spanned retweetedContent = htmlFormatContent(retweetedStatus
						.getText());
				holder.retweetedContentTxt.setText(retweetedContent);

				// The URL is worked out even when pictures are off; it is used only inside the
				// timeline_picshow branch.
				String retweetedPictureUrl = retweetedStatus.getBmiddle_pic();
				if(Utils.getScreenWidth(mContext)[0]>=640f)
					retweetedPictureUrl = netType.getXHChannelUrl(retweetedPictureUrl);
				else
					retweetedPictureUrl = netType.getChannelUrl(retweetedPictureUrl);

				if (DataCache.getInstance().timeline_picshow)
				{
					if (retweetedPictureUrl.length() > 0)
					{
						if (retweetedPictureUrl.endsWith(".gif"))
						{
							holder.retweetedImageLabel
									.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.retweetedImageLabel.setVisibility(View.GONE);
						}
						holder.retweetedImage.setVisibility(View.VISIBLE);
						holder.retweetedImage.setTag(retweetedPictureUrl);
						imageLoader.displayImage(retweetedPictureUrl,
								holder.retweetedImage, ImageLoader.TYPE_MIDDLE_PICTURE,
								theme);
					}
					else
					{
						holder.retweetedImage.setVisibility(View.GONE);
						holder.retweetedImageLabel.setVisibility(View.GONE);
					}
				}
				else
				{
					holder.retweetedImageLabel.setVisibility(View.GONE);
					holder.retweetedImage.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.retweetedLayout.setVisibility(View.GONE);
			}

			// Set even when there is no retweet; the image then sits inside retweetedLayout, which
			// is hidden.
			holder.retweetedImage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String picURL = retweetedStatus.getOriginal_pic();
					String smallPicURL = "";
					if(Utils.getScreenWidth(mContext)[0]>=640f)
						smallPicURL = netType.getXHChannelUrl(retweetedStatus.getBmiddle_pic());
					else
						smallPicURL = netType.getChannelUrl(retweetedStatus.getBmiddle_pic());
					Intent intent = new Intent();
					intent.setClass(WeiboChannelTopicActivity.this,
							WeiboShowImageViewActivity.class);
					intent.putExtra("task_type", "channel");
					intent.putExtra("picURL", picURL);
					intent.putExtra("smallPicURL", smallPicURL);
					startShowImageActivity(intent);
				}
			});

			convertView.setId(position);
			// mTempView remembers the clicked row so onResume can update its star.
			// WeiboDetailActivity gets the position and status and is started with
			// FAV_CHANEG_RESULE.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mTempView = v;

					Intent intent = new Intent();
					intent.setClass(WeiboChannelTopicActivity.this,
							WeiboDetailActivity.class);
					intent.putExtra("POSITION", position);
					intent.putExtra("STATUS", status);
					WeiboChannelTopicActivity.this.startActivityForResult(
							intent, FAV_CHANEG_RESULE);
				}
			});
			return convertView;
		}

		/**
		 * Passes the text through Utils.renderText with the theme, then
		 * EmotionUtil.getEmotionalHTML, then UtilsForActivity.htmlImgFormat, which gives the
		 * Spanned.
		 */
		private Spanned htmlFormatContent(String content)
		{
			String emotionalHTML = EmotionUtil.getEmotionalHTML(Utils
					.renderText(theme, content));
			return UtilsForActivity.htmlImgFormat(mContext, emotionalHTML);
		}

		/**
		 * Views of one inflated row, stored as that row's tag.
		 */
		private class ViewHolder
		{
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

			private View retweetedLayout;

			private TextView retweetedContentTxt;

			private ImageView retweetedImage;

			private ImageView retweetedImageLabel;
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};

	/**
	 * Toggles the tapped row's favourite. A cancelable progress dialog shows while a background
	 * task calls FavoritesModule by status id. The outcome is applied in onPostExecute on the UI
	 * thread.
	 */
	private View.OnClickListener favListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			final int position = ((Integer) v.getTag()).intValue();
			final com.vellefen.sinaweibo.domain.Status status = mListData
					.get(position);
			final FavoritesModule favoritesModule = FavoritesModule
					.getInstance(WeiboChannelTopicActivity.this);
			// v is the star itself, and View.findViewById returns the view when its own id
			// matches, so favIcon is v.
			final ImageView favIcon = (ImageView) v
					.findViewById(R.id.channel_detail_item_favorite_icon);

			final ProgressDialog progressDialog = new ProgressDialog(
					WeiboChannelTopicActivity.this);
			// Cancelling the dialog does not stop the task; onPostExecute still runs and applies
			// the result.
			progressDialog.setCancelable(true);
			progressDialog.show();

			// The current state picks the call: a favourited status is deleted, any other is
			// created.
			if (mListData.get(position).isFavorited())
			{
				new AsyncTask<Void, Void, Boolean>()
				{
					@Override
					protected void onPreExecute()
					{
						super.onPreExecute();
						progressDialog.setMessage(getString(R.string.waitdelete));
					}

					@Override
					protected Boolean doInBackground(Void... params)
					{
						return favoritesModule.deleteFavoriteById(status
								.getId());
					}

					@Override
					protected void onPostExecute(Boolean deleteOk)
					{
						progressDialog.cancel();
						// A failed delete shows delete_fail unless WeiboApplication.errorCode is
						// 20705. With that code, or on success, the status is marked not
						// favourited. Example: deleteOk false with errorCode 20705 resets the star
						// and shows delete_favorite.
						if (!deleteOk
								&& WeiboApplication.errorCode != 20705)
						{
							mApp.showToast(
									getString(R.string.delete_fail),
									200, true);
						}
						else
						{
							status.setFavorited(false);
							mApp.showToast(
									getString(R.string.delete_favorite),
									200, true);
							favIcon.setImageDrawable(theme
									.getDrawableFromIdentifier(R.drawable.detail_button_fav));
							// Rebinding makes the star follow the status's new state.
							adapter.notifyDataSetChanged();
						}
					}
				}.execute();
			}
			else
			{
				new AsyncTask<Void, Void, Boolean>()
				{
					@Override
					protected void onPreExecute()
					{
						super.onPreExecute();
						progressDialog.setMessage(getString(R.string.waitadd));
					}

					@Override
					protected Boolean doInBackground(Void... params)
					{
						return favoritesModule.createFavoriteById(status
								.getId());
					}

					@Override
					protected void onPostExecute(Boolean createOk)
					{
						progressDialog.cancel();
						// A failed create shows fav_failed unless WeiboApplication.errorCode is
						// 20704. With that code, or on success, the status is marked favourited
						// and the filled star is shown.
						if (!createOk
								&& WeiboApplication.errorCode != 20704)
						{
							mApp.showToast(
									getString(R.string.fav_failed),
									200, true);
						}
						else
						{
							status.setFavorited(true);
							mApp.showToast(
									getString(R.string.fav_succeed),
									200, true);
							favIcon.setImageDrawable(theme
									.getDrawableFromIdentifier(R.drawable.detail_button_fav_1));
							adapter.notifyDataSetChanged();
						}
					}
				}.execute();
			}
		}
	};
}
