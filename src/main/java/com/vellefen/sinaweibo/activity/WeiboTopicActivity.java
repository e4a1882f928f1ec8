/*
 * Shows the statuses for one topic, whose name arrives in the "topic_name" extra, as a themed list
 * with pull-to-refresh and a load-more control. Each request goes through
 * CommenManageControl.topicsControl with a map holding the topic as "q" and a "flag" of "0"
 * (initial load), "1" (refresh) or "2" (more). The result comes back through refresh(), which
 * copies TopicsModule's status list into mListData and tells TopicAdapter to redraw. The
 * refreshing and getMoreing booleans let only one request run at a time. A tap on a row opens its
 * detail, and a long press offers favorite, repost and comment actions; either one highlights the
 * row through mTempView until something restores it.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.StatusItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initData sets the title on mTitleTitle and binds the adapter to mListView, so it depends on
 * initView having already looked those views up.
 */
public class WeiboTopicActivity extends BaseActivity {

	/**
	 * Taken from TopicsModule.getInstance in initData and read on every refresh() callback.
	 * onDestroy clears it and drops the reference.
	 */
	private TopicsModule topicsModule;

	private RelativeLayout mRootLayout;
	private GHView advertisement;
	private ImageView mTopCorner;
	private ImageView mBottomCorner;
	private RelativeLayout mTitleLayout;
	private TextView mBackBtn;
	private TextView mTitleTitle;
	private CustomListView mListView;
	
	/**
	 * Backing data for TopicAdapter. Each result replaces it wholesale. Rows and the click
	 * listeners index it by list position, which the listeners recover from the row view's id.
	 */
	private List<com.vellefen.sinaweibo.domain.Status> mListData;
	private TopicAdapter adapter;
	
	/**
	 * Used as the "q" value of every request and shown as the title. If the intent has no extras,
	 * it keeps its initial value.
	 */
	private String topicName = "";
	/**
	 * Holds the request kind last sent. Its values "0", "1" and "2" match the cases handled in
	 * refresh().
	 */
	private String flag = "0";
	/**
	 * Both flags start true, so the pull-down and more listeners return early until refresh() case
	 * 0 clears them after the first load.
	 */
	private boolean refreshing = true;
	private boolean getMoreing = true;
	/**
	 * A single request map reused for every call. It is cleared before each request so that no key
	 * from an earlier one survives.
	 */
	private Map<String, String> map;
	/**
	 * The row view currently drawn with the selected background. onPause, the long-press dialog's
	 * cancel paths and the favorite choice put the normal background back.
	 */
	private View mTempView = null;
	
	/**
	 * The layout and title flag go to BaseActivity in the constructor, which runs before any
	 * lifecycle callback can use them.
	 */
	public WeiboTopicActivity() {
		super.setLayoutResID(R.layout.weibo_topic);
		super.setTitleFlag(false);
	}

	@Override
	public void initView() {
		mRootLayout = (RelativeLayout) findViewById(R.id.topic_root);
				
		advertisement = (GHView) findViewById(R.id.topic_advertisement);
		// The ad view is hidden here, and nothing else in this class shows it again.
		advertisement.setVisibility(View.GONE);
		
		mTopCorner = (ImageView) findViewById(R.id.topic_top_corner);
		
		mBottomCorner = (ImageView) findViewById(R.id.topic_bottom_corner);	
		
		mTitleLayout = (RelativeLayout) findViewById(R.id.topic_title);
		
		mBackBtn = (TextView) findViewById(R.id.topic_title_back_btn);
		
		mTitleTitle = (TextView) findViewById(R.id.topic_title_title);
		
		mListView = (CustomListView) findViewById(R.id.topic_list);
		
	}

	@Override
	public void initListener() {
		// Pull-down goes to dropDownRefreshListener and the more control to getMoreListener. Both
		// are guarded by the two busy flags.
		mListView.setonRefreshListener(dropDownRefreshListener);
		mListView.setOnClickmMoreViewListener(getMoreListener);
		mBackBtn.setOnClickListener(backListener);
	}

	@Override
	public void initThemeResBacground() {
		// setBackgroundDrawable can copy a drawable's own padding onto the view. Each
		// setPadding(0, 0, 0, 0) after a themed background undoes that so the layout stays flush.
		mListView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.index_listview_bg_repeat));
		
		mRootLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mRootLayout.setPadding(0, 0, 0, 0);
		
		mTitleLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		mTitleLayout.setPadding(0, 0, 0, 0);
		
		mTopCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mTopCorner.setPadding(0, 0, 0, 0);
		
		mBottomCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mBottomCorner.setPadding(0, 0, 0, 0);
		
		mBackBtn.setText(theme.getStringFromIdentifier(R.string.back));
		mBackBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		// Asymmetric horizontal padding for the back button: 20dp on the left and 14dp on the
		// right, converted to pixels for this screen.
		mBackBtn.setPadding(Utils.dip2px(this, 20), 0, Utils.dip2px(this, 14), 0);
		mBackBtn.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
		
		mTitleTitle.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
	}

	@Override
	public void initData() {
	
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			topicName = bundle.getString("topic_name");
			mTitleTitle.setText(topicName);
		}
		
		topicsModule = TopicsModule.getInstance(this);
		
		mListData = new ArrayList<com.vellefen.sinaweibo.domain.Status>();
		adapter = new TopicAdapter(this);
		mListView.setAdapter(adapter);
		
		map = new HashMap<String, String>();
		// The first request is sent only when there is a connection. The list is put into its
		// more-loading state, which refresh() case 0 ends with moreDataloadComplete.
		if(Utils.hasInternet(this)){
			map.clear();
			flag = "0";
			map.put("q", topicName);
			map.put("flag", flag);
			CommenManageControl.getInstance().topicsControl(this, map);
			mListView.moreDataLoadStart();
		}else{
			mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			finish();
		}
	};
		
	/**
	 * The result callback for topic requests. It branches on the same codes that the flag field
	 * sends.
	 */
	@Override
	public void refresh(Object... params) {
		// params[0] must be a String holding an integer. Anything else throws ClassCastException or
		// NumberFormatException.
		int resultFlag = Integer.valueOf((String) params[0]);
		// Each case replaces mListData completely with the module's current status list instead of
		// appending. A null module list leaves the shown data unchanged, but the loading state
		// still ends.
		switch(resultFlag){
			case 0://加载微博
				if(topicsModule.getmTopicsList() != null){
					mListData.clear();
					mListData.addAll(topicsModule.getmTopicsList().getStatusList());
					adapter.notifyDataSetChanged();
				}
				// The initial load clears both busy flags, because they start out true.
				mListView.moreDataloadComplete();
				refreshing = false;
				getMoreing = false;
				break;
			case 1://刷新微博
				if(topicsModule.getmTopicsList() != null){
					mListData.clear();
					mListData.addAll(topicsModule.getmTopicsList().getStatusList());
					adapter.notifyDataSetChanged();
				}
				// A refresh only clears refreshing, so a load-more already in progress stays
				// guarded.
				mListView.onRefreshComplete();
				refreshing = false;
				break;
			case 2://获取更多
				if(topicsModule.getmTopicsList() != null){
					mListData.clear();
					mListData.addAll(topicsModule.getmTopicsList().getStatusList());
					adapter.notifyDataSetChanged();
				}
				// Load-more only clears getMoreing and ends the footer's loading state.
				mListView.moreDataloadComplete();
				getMoreing = false;
				break;
			default:
				break;
		}
	}
	
	/**
	 * Runs when the list is pulled down. It sends a flag "1" request unless a request is already
	 * running or there is no connection.
	 */
	private CustomListView.OnRefreshListener dropDownRefreshListener = new CustomListView.OnRefreshListener(){

		@Override
		public void onRefresh() {
			refreshList();
		}
		
		private void refreshList() {
			// While any request is in flight, a second one is refused, so a refresh never overlaps
			// a load-more.
			if (refreshing || getMoreing) {
				return;
			}
			if(Utils.hasInternet(WeiboTopicActivity.this)){
				// The guard above has just ensured refreshing is false, so this toggle always sets
				// it to true.
				refreshing = !refreshing;
				map.clear();
				flag = "1";
				map.put("q", topicName);
				map.put("flag", flag);
				CommenManageControl.getInstance().topicsControl(WeiboTopicActivity.this, map);
				mListView.startRefresh();
			}
		}
		
	};
	
	/**
	 * Handles taps on the list's more view with a flag "2" request, using the same busy guard as
	 * refresh.
	 */
	private View.OnClickListener getMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getMoreData();
		}
		
		private void getMoreData() {
			if (refreshing || getMoreing) {
				return;
			}
			if(Utils.hasInternet(WeiboTopicActivity.this)){
				getMoreing = true;
				map.clear();
				flag = "2";
				map.put("q", topicName);
				map.put("flag", flag);
				CommenManageControl.getInstance().topicsControl(WeiboTopicActivity.this, map);
				mListView.moreDataLoadStart();
			}
		}
	};
	
	/**
	 * Leaving the screen puts the normal background back on any highlighted row. This covers the
	 * repost and comment choices, which open another activity without restoring it themselves.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if(mTempView != null){
			mTempView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item));
			mTempView.setPadding(0, 0, 0, 0);
			mTempView = null;
		}
	}
	
	/**
	 * Releases the list and the shared module state when the activity is destroyed.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mListData.clear();
		mListData = null;
		topicsModule.clear();
		topicsModule = null;
	}
	
	/**
	 * Binds each Status in mListData to a weibo_index_item row through a StatusItemViewHolder
	 * stored as the view's tag. The itemHolder field is reused across calls and always refers to
	 * the row currently being bound.
	 */
	private class TopicAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		private StatusItemViewHolder itemHolder = null;
		
		public TopicAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {
			// Returns the list size. Because a list size is never negative, the conditional always
			// evaluates to mListData.size().
			return mListData.size() > 0 ? mListData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Status. Code that needs the data reads mListData
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Theme colors, drawables and font sizes are applied only when a row is first
			// inflated. A recycled row keeps the styling it got when it was created.
			if(convertView == null){
				itemHolder = new StatusItemViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_index_item, null);
				//背景
				itemHolder.indexItemContentBackground = (RelativeLayout) convertView.findViewById(R.id.index_item_background);
				//微博信息
				itemHolder.indexItemAvatar = (ImageView) convertView.findViewById(R.id.index_item_avatar);
				itemHolder.indexItemAvatarMask = (ImageView) convertView.findViewById(R.id.index_item_avatar_mask);
				itemHolder.indexItemName = (TextView) convertView.findViewById(R.id.index_item_screen_name);
				itemHolder.indexItemVerified = (TextView) convertView.findViewById(R.id.index_item_verified);
				itemHolder.indexItemIsCommentIcon = (ImageView) convertView.findViewById(R.id.index_item_wether_weibo_comment);
				itemHolder.indexItemIsLocationIcon = (ImageView) convertView.findViewById(R.id.index_wether_weibo_position);
				itemHolder.indexItemWhetherImageIcon = (ImageView) convertView.findViewById(R.id.index_item_whether_image);
				itemHolder.indexItemCreatedTime = (TextView) convertView.findViewById(R.id.index_created_time);
				itemHolder.indexItemContent = (TextView) convertView.findViewById(R.id.index_item_weibo_content);
				itemHolder.indexItemImage = (ImageView) convertView.findViewById(R.id.index_item_weibo_content_image);
				itemHolder.indexItemIsGif = (ImageView) convertView.findViewById(R.id.index_item_gif_label);
				itemHolder.indexItemCreateFrom = (TextView) convertView.findViewById(R.id.my_weibo_index_created_at);
				itemHolder.indexItemCommentAndRetweetedNum = (TextView) convertView.findViewById(R.id.comment_and_retweeted_num);
				//转发微博
				itemHolder.indexRetweetedContentBackground = (RelativeLayout) convertView.findViewById(R.id.index_retweeted_content_background);
				itemHolder.indexRetweetedNameAndContent = (TextView) convertView.findViewById(R.id.retweeted_index_screen_name_and_content);
				itemHolder.indexRetweetedCommentAndReweiboNum = (TextView) convertView.findViewById(R.id.retweeted_comment_and_retweeted_num);
				itemHolder.indexRetweetedImage = (ImageView) convertView.findViewById(R.id.retweeted_index_weibo_content_image);
				itemHolder.indexRetweetedIsGif = (ImageView) convertView.findViewById(R.id.retweeted_index_gif_label);
				convertView.setTag(itemHolder);
			
				itemHolder.indexRetweetedContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_selector));
				itemHolder.indexRetweetedContentBackground.setPadding(0, 0, 0, Utils.dip2px(mContext, 8));
				
				itemHolder.indexItemAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
				
				itemHolder.indexItemContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item));
				itemHolder.indexItemContentBackground.setPadding(0, 0, 0, 0);
				
				itemHolder.indexItemIsCommentIcon.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
				itemHolder.indexItemIsLocationIcon.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
				itemHolder.indexItemWhetherImageIcon.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));
	
				itemHolder.indexItemIsGif.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_gif));
				itemHolder.indexRetweetedIsGif.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_gif));

				ColorStateList csl = theme.getStateList(R.color.timeline_name);
				itemHolder.indexItemName.setTextColor(csl);
				
				csl = theme.getStateList(R.color.timeline_content);
				itemHolder.indexItemContent.setTextColor(csl);
				
				csl = theme.getStateList(R.color.timeline_reweet);
				itemHolder.indexRetweetedNameAndContent.setTextColor(csl);
				itemHolder.indexItemCreateFrom.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
				itemHolder.indexItemCommentAndRetweetedNum.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
				itemHolder.indexRetweetedCommentAndReweiboNum.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
					
				//根据字体大小设置字号
				switch (Utils.getFontSize(mContext)) {
					case FontConfig.FONT_SMALL:
						itemHolder.indexItemName.setTextSize(14);
						itemHolder.indexItemVerified.setTextSize(14);
						itemHolder.indexItemContent.setTextSize(14);
						itemHolder.indexRetweetedNameAndContent.setTextSize(13);
						break;
					case FontConfig.FONT_NORMAL:
						itemHolder.indexItemName.setTextSize(16);
						itemHolder.indexItemVerified.setTextSize(16);
						itemHolder.indexItemContent.setTextSize(16);
						itemHolder.indexRetweetedNameAndContent.setTextSize(15);	
						break;
					case FontConfig.FONT_LAGER:
						itemHolder.indexItemName.setTextSize(18);
						itemHolder.indexItemVerified.setTextSize(18);
						itemHolder.indexItemContent.setTextSize(18);
						itemHolder.indexRetweetedNameAndContent.setTextSize(17);	
						break;
					case FontConfig.FONT_LARGEST:
						itemHolder.indexItemName.setTextSize(20);
						itemHolder.indexItemVerified.setTextSize(20);
						itemHolder.indexItemContent.setTextSize(20);
						itemHolder.indexRetweetedNameAndContent.setTextSize(19);	
						break;	
				}	
				
				// New rows start with both image slots and both gif labels hidden. Binding below
				// turns them on only when a picture URL is present.
				itemHolder.indexItemImage.setVisibility(View.GONE);
				itemHolder.indexItemIsGif.setVisibility(View.GONE);
				itemHolder.indexRetweetedImage.setVisibility(View.GONE);
				itemHolder.indexRetweetedIsGif.setVisibility(View.GONE);
				itemHolder.indexItemAvatar.setVisibility(View.VISIBLE);
			}else{
				itemHolder = (StatusItemViewHolder) convertView.getTag();
			}
		
			// Only the first row's time uses the "new" color. Recycled rows are recolored on every
			// bind.
			if(position == 0){
				itemHolder.indexItemCreatedTime.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
			}else{
				itemHolder.indexItemCreatedTime.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
			}
			
			// The short- and long-click listeners are shared by all rows, and they read the row's
			// list position back from this id.
			convertView.setId(position);
			
			// A null entry skips binding, so the row keeps whatever a recycled view last showed.
			final com.vellefen.sinaweibo.domain.Status status = mListData.get(position);
			if(status != null){
				final User user = status.getUser();
				int count = status.getReposts_count();
				
				//头像
				String avatarURL = user.getProfile_image_url();
				// An empty avatar URL shows the default avatar. Otherwise the default is shown
				// first and the loader is asked to replace it from the URL.
				if(avatarURL.length() <= 0){
					itemHolder.indexItemAvatar.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				}else{
					itemHolder.indexItemAvatar.setTag(avatarURL);
					itemHolder.indexItemAvatar.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
					imageLoader.displayImage(avatarURL, itemHolder.indexItemAvatar, ImageLoader.TYPE_AVATAR, theme);
				}
				// A tap on the avatar opens the author's profile, passing the whole User as the
				// "user" extra.
				itemHolder.indexItemAvatar.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Intent intent = new Intent();
						intent.setClass(mContext, OthersMaterialActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
					}
				});
					// A non-empty remark is appended in parentheses; for example, screen name
					// "Ann" with remark "Friend" shows "Ann(Friend)".
					if(!TextUtils.isEmpty(user.getRemark())){
						itemHolder.indexItemName.setText(user.getScreenName() + "(" + user.getRemark() +")");						
					}else{
			        	itemHolder.indexItemName.setText(user.getScreenName());
			        }

			        // Verified types 1 through 7 get the blue color, and type 220 swaps the label
			        // text and color. Any other type gets the yellow color. The label text is
			        // reset first so that a recycled row never keeps the alternate text.
			        if(user.isVerified()){
			        	itemHolder.indexItemVerified.setVisibility(View.VISIBLE);
			        	itemHolder.indexItemVerified.setText(getResources().getString(R.string.verified));
			        	if(user.getVerified_type() >= 1 && user.getVerified_type() <= 7){
			        		itemHolder.indexItemVerified.setTextColor(getResources().getColor(R.color.blue_v));
			        	}else if(user.getVerified_type() == 220){
			        		itemHolder.indexItemVerified.setText(getResources().getString(R.string.daren));
			        		itemHolder.indexItemVerified.setTextColor(getResources().getColor(R.color.daren));
			        	}else{
			        		itemHolder.indexItemVerified.setTextColor(getResources().getColor(R.color.yellow_v));
			        	}
			        }else{
			        	itemHolder.indexItemVerified.setVisibility(View.GONE);
			        }
			        
			        // 微博时间
			        itemHolder.indexItemCreatedTime.setText(ListItemRender.dateString(mContext, status.getCreatedAt()));
			        // 微博内容 
			        Spanned contentSpanned = htmlFormatContent(status.getText());
			        itemHolder.indexItemContent.setText(contentSpanned);
			        
			        //来自哪
					itemHolder.indexItemCreateFrom.setText(getString(R.string.come_from) + "\t" + Utils.getCreatedAuthor(status.getSource()));

			        //判断是否有图片
					String pictureUrl = status.getThumbnail_pic();
			        
					// When inline pictures are enabled, the thumbnail is loaded into the row and
					// the small picture icon is hidden. When they are disabled, only the icon
					// signals that a picture exists.
					if (DataCache.getInstance().timeline_picshow) {
						itemHolder.indexItemWhetherImageIcon.setVisibility(View.GONE);
						if (pictureUrl.length() > 0) {
							itemHolder.indexItemImage.setTag(pictureUrl);
							itemHolder.indexItemImage.setVisibility(View.VISIBLE);
							imageLoader.displayImage(pictureUrl, itemHolder.indexItemImage, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
						}else{
							itemHolder.indexItemImage.setVisibility(View.GONE);
						}
						// The gif label depends only on the URL suffix. For example, "x.gif" shows
						// it, and an empty URL does not.
						if(pictureUrl.endsWith(".gif")){
							itemHolder.indexItemIsGif.setVisibility(View.VISIBLE);
						}else{
							itemHolder.indexItemIsGif.setVisibility(View.GONE);
						}
					}else {
						itemHolder.indexItemImage.setVisibility(View.GONE);
						if(pictureUrl.length() > 0){
							itemHolder.indexItemWhetherImageIcon.setVisibility(View.VISIBLE);
						}else{
							itemHolder.indexItemWhetherImageIcon.setVisibility(View.GONE);
						}
					}
			        
			       
					if(count > 0){
						itemHolder.indexItemIsCommentIcon.setVisibility(View.VISIBLE); 
					}else{
						itemHolder.indexItemCommentAndRetweetedNum.setVisibility(View.GONE);
						itemHolder.indexItemIsCommentIcon.setVisibility(View.GONE);
					}
					
					itemHolder.indexItemCommentAndRetweetedNum.setVisibility(View.VISIBLE);
					// Builds "<transmit>:N|<comment>:M" from the localized labels; for example, 3
					// reposts and 5 comments give "<transmit>:3|<comment>:5".
					itemHolder.indexItemCommentAndRetweetedNum.setText(mContext.getString(R.string.transmit) +":"+ String.valueOf(status.getReposts_count()) +"|"+ mContext.getString(R.string.comment) +":"+ String.valueOf(status.getComments_count()));
					
					//地理位置
					if(status.getLatitude() != -1000.0 && status.getLongitude() != -1000.0){
						itemHolder.indexItemIsLocationIcon.setVisibility(View.VISIBLE);
					}else{
						itemHolder.indexItemIsLocationIcon.setVisibility(View.GONE);
					}
					
					//被转发的微博
					final com.vellefen.sinaweibo.domain.Status retweetedStatus = status.getRetweeted_status();
					// A retweet fills the bordered inner block. Without one, the whole block is
					// hidden, along with its image and counts.
					if(retweetedStatus != null){
						itemHolder.indexRetweetedContentBackground.setVisibility(View.VISIBLE);
						Spanned retweetSpanned = htmlFormatContent(retweetedStatus.getText());
						if (retweetSpanned != null) {
							itemHolder.indexRetweetedNameAndContent.setText(retweetSpanned);
						}
						
						// The retweet's counts show when comments plus reposts is positive; for
						// example, 0 comments and 2 reposts give 2, so the line appears.
						int retweetedCount = retweetedStatus.getComments_count() + retweetedStatus.getReposts_count();
						if(retweetedCount > 0){
							itemHolder.indexRetweetedCommentAndReweiboNum.setVisibility(View.VISIBLE);
							itemHolder.indexRetweetedCommentAndReweiboNum.setText(mContext.getString(R.string.transmit) +":"+ String.valueOf(retweetedStatus.getReposts_count()) +"|"+ mContext.getString(R.string.comment) +":"+ String.valueOf(retweetedStatus.getComments_count()));
						}else{
							itemHolder.indexRetweetedCommentAndReweiboNum.setVisibility(View.GONE);
						}
						
						//微博图片标识
						String retweetedPictureUrl = retweetedStatus.getThumbnail_pic();
						// This writes the same small picture icon as the main status. Because it
						// runs later, the retweet's picture decides the icon's final state when a
						// retweet exists.
						if(DataCache.getInstance().timeline_picshow){
							itemHolder.indexItemWhetherImageIcon.setVisibility(View.GONE);
							if(retweetedPictureUrl.length() > 0){
								itemHolder.indexRetweetedImage.setTag(retweetedPictureUrl);
								itemHolder.indexRetweetedImage.setVisibility(View.VISIBLE);
								imageLoader.displayImage(retweetedPictureUrl, itemHolder.indexRetweetedImage, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
							}else{
								itemHolder.indexRetweetedImage.setVisibility(View.GONE);
							}
							if(retweetedPictureUrl.endsWith(".gif")){
								itemHolder.indexRetweetedIsGif.setVisibility(View.VISIBLE);
							}else{
								itemHolder.indexRetweetedIsGif.setVisibility(View.GONE);
							}
						}else {
							itemHolder.indexRetweetedImage.setVisibility(View.GONE);
							if(retweetedPictureUrl.length() > 0){
								itemHolder.indexItemWhetherImageIcon.setVisibility(View.VISIBLE);
							}else{
								itemHolder.indexItemWhetherImageIcon.setVisibility(View.GONE);
							}
						}
						
					}else{
						itemHolder.indexRetweetedContentBackground.setVisibility(View.GONE);
					}
					
					// Opens the image viewer with the status's original and thumbnail URLs, tagged
					// with task_type "index".
					itemHolder.indexItemImage.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {							
							//微博原始图，微博缩略图
							String picURL = status.getOriginal_pic();
							String smallPicURL = status.getThumbnail_pic();
							
							Intent intent = new Intent();
							intent.setClass(WeiboTopicActivity.this, WeiboShowImageViewActivity.class);
							intent.putExtra("task_type", "index");
							intent.putExtra("picURL", picURL);
							intent.putExtra("smallPicURL", smallPicURL);
							startShowImageActivity(intent);
						}
					});
					
					// This image sits inside the retweet block, which is visible only when
					// retweetedStatus was non-null at bind time.
					itemHolder.indexRetweetedImage.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {							
							//微博图片
							String picURL = retweetedStatus.getOriginal_pic();
							String smallPicURL = retweetedStatus.getThumbnail_pic();
							
							Intent intent = new Intent();
							intent.setClass(WeiboTopicActivity.this, WeiboShowImageViewActivity.class);
							intent.putExtra("task_type", "index");
							intent.putExtra("picURL", picURL);
							intent.putExtra("smallPicURL", smallPicURL);
							startShowImageActivity(intent);
						}
					});
					// Row clicks are wired on every bind because recycled views may now show a
					// different position.
					convertView.setOnLongClickListener(indexItemLongClickListener);
					convertView.setOnClickListener(indexItemShortClickListener);
			}
			
			return convertView;
		}
		
		/**
		 * The text is colored for the theme first, then emotion codes are turned into HTML, and
		 * finally the HTML and its images become a Spanned for the TextView.
		 */
		private Spanned htmlFormatContent(String content) {
			String emotionalHTML;
			emotionalHTML = EmotionUtil.getEmotionalHTML(Utils.renderTextColor(theme, content));
			return UtilsForActivity.htmlImgFormat(mContext, emotionalHTML);
		}
		
	}
	
	/**
	 * Highlights the tapped row and records it in mTempView, then opens the detail screen with the
	 * Status and its list position.
	 */
	private View.OnClickListener indexItemShortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = view.getId();
			com.vellefen.sinaweibo.domain.Status status = mListData.get(position);
			view.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item_selected));
			view.setPadding(0, 0, 0, 0);
			mTempView = view;

			Intent intent = new Intent();
			intent.setClass(WeiboTopicActivity.this, WeiboDetailActivity.class);
			intent.putExtra("STATUS", status);
			intent.putExtra("POSITION", position);
			WeiboTopicActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * Highlights the row and shows an action dialog titled with the author's screen name.
	 */
	private View.OnLongClickListener indexItemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			view.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item_selected));
			view.setPadding(0, 0, 0, 0);
			mTempView = view;
			int position = view.getId();
			final com.vellefen.sinaweibo.domain.Status status = mListData.get(position);
			String[] array;
			// The item labels come from one of two string arrays, chosen by whether the status is
			// already a favorite. The handlers below act on item index only.
			if (status != null && status.isFavorited()) {
				array = getResources().getStringArray(R.array.status_long_click_unfav);
			} else {
				array = getResources().getStringArray(R.array.status_long_click);
			}
			// The id is captured here so that the background favorite call does not read the row
			// again.
			final Long statusId = status.getId();
			AlertDialog dialog = new AlertDialog.Builder(WeiboTopicActivity.this)
			.setTitle(status.getUser().getScreenName())
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mTempView != null) {
						mTempView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item));
						mTempView.setPadding(0, 0, 0, 0);
					}
				}
			})
			.setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 toggles the favorite, 1 opens a repost composer with task_type 2,
					// and 2 opens a comment composer with task_type 1.
					switch (which) {
					case 0:
						if(Utils.hasInternet(WeiboTopicActivity.this)){
							final FavoritesModule favoritesModule = FavoritesModule.getInstance(WeiboTopicActivity.this);
							// A cancelable progress dialog stays up until onPostExecute cancels
							// it.
							final ProgressDialog progressDialog = new ProgressDialog(
									WeiboTopicActivity.this);
							progressDialog.setCancelable(true);
							progressDialog.show();
							// The favorite state at the moment of the choice decides whether this
							// is a delete or a create.
							if (status.isFavorited()) {
								new AsyncTask<Void, Void, Boolean>() {
									protected void onPreExecute() {
										super.onPreExecute();
										progressDialog
												.setMessage(getString(R.string.waitdelete));
									}

									@Override
									protected Boolean doInBackground(Void... params) {
										return favoritesModule
												.deleteFavoriteById(statusId);
									}

									@Override
									protected void onPostExecute(Boolean deleteOk) {
										progressDialog.cancel();
										// A failed call still counts as done when
										// WeiboApplication.errorCode equals 20705. The local
										// status is then marked unfavorited and the list redrawn.
										if (deleteOk
												|| WeiboApplication.errorCode == 20705) {
											status.setFavorited(false);
											mApp.showToast(
													getString(R.string.delete_favorite),
													200, true);
											adapter.notifyDataSetChanged();
										} else {
											mApp.showToast(
													getString(R.string.delete_fail),
													200, true);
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
									protected Boolean doInBackground(
											Void... params) {
										return favoritesModule.createFavoriteById(statusId);
									}

									@Override
									protected void onPostExecute(
											Boolean createOk) {
										progressDialog.cancel();
										// Likewise, a failed create counts as done when errorCode
										// equals 20704.
										if (createOk
												|| WeiboApplication.errorCode == 20704) {
											// The changed status is the same object held in
											// mListData, so the next long press offers the other
											// menu.
											status.setFavorited(true);
											mApp.showToast(getString(R.string.fav_succeed),
													200, true);
											adapter.notifyDataSetChanged();
										} else {
											mApp.showToast(getString(R.string.fav_failed), 200, true);
										}
									}
								}.execute();
							}
						} else {
							// With no connection, only a toast is shown and nothing is sent.
							mApp.showToast("没有网络", 100, true);
						}

						// The row's highlight is removed right away, without waiting for the
						// background task to finish.
						if (mTempView != null) {
							mTempView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item));
							mTempView.setPadding(0, 0, 0, 0);
						}
						break;
					// Repost and comment leave the row highlighted. onPause restores it once the
					// composer opens.
					case 1:
						Intent repostIntent = new Intent();
						repostIntent.setClass(WeiboTopicActivity.this, WeiboNewBlogActivity.class);
						repostIntent.putExtra("task_type", 2);
						repostIntent.putExtra("STATUS", status);
						WeiboTopicActivity.this.startActivity(repostIntent);
						break;
					case 2:
						Intent commentIntent = new Intent();
						commentIntent.setClass(WeiboTopicActivity.this, WeiboNewBlogActivity.class);
						commentIntent.putExtra("task_type", 1);
						commentIntent.putExtra("STATUS", status);
						WeiboTopicActivity.this.startActivity(commentIntent);
						break;
					}
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTempView != null) {
						mTempView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item));
						mTempView.setPadding(0, 0, 0, 0);
					}
				}
			}).create();
			dialog.show();
			// Returning true consumes the long press, so the row's short-click handler does not
			// also open the detail screen.
			return true;
		}
	};
}
