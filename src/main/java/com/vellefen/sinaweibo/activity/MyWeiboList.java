/*
 * Shows the signed-in user's own posts in a pull-to-refresh list with a "load more" footer. The
 * status data lives in the MaterialModule singleton, and after every load mStatusList is pointed
 * at that module's status list instead of being copied. A first fill, a pull-to-refresh or a
 * footer click each sets mLoadType and calls refreshOrLoadMoreData, which starts a
 * LoadMaterialData task. The task snapshots that load type, does the local or network work off the
 * main thread, then writes the type back and calls refresh(), which closes the matching progress
 * indicator and tells the adapter to redraw. The adapter binds each Status into a recycled row,
 * and row, link and image clicks open the detail or image screens using the row position.
 */
package com.vellefen.sinaweibo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.module.MaterialModule;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.PersonalStatusViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * List screen built on BaseActivity, whose init hooks (initView, initListener,
 * initThemeResBacground, initData) and refresh callback are filled in here.
 */
public class MyWeiboList extends BaseActivity{

	/**
	 * Shared between the UI callbacks and the finished task; it must be set before
	 * refreshOrLoadMoreData is called because each new task copies it when constructed.
	 */
	private Constant.LoadType	mLoadType;
	private RelativeLayout mTitleLayout;
	private TextView  mBack;
	private TextView mTitleText;
	private BaseActivity mContext = this;
	private CustomListView mMyWeiboListView;
	private ProgressBar mProgressBar;
	private TextView mLoadStateText;
	private MaterialModule				mMaterialModule;
	private BaseAdapter					mAdatper;
	/**
	 * Starts as an empty list so getCount returns 0 before any load; afterwards it refers to the
	 * module's own status list.
	 */
	private List<Status> mStatusList = new ArrayList<Status>();
	private ProgressDialog				mProgressDialog;
	private ImageView mCornerTop;
	private ImageView mCornerBottom;
	private View weiboListLayout;
	
	/**
	 * Configures the base activity with this screen's layout resource and turns its title flag off
	 * before onCreate runs.
	 */
	public MyWeiboList(){
		setLayoutResID(R.layout.my_weibo_list);
		setTitleFlag(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// Every later init method dereferences these fields, so all of them have to be resolved
		// here first.
		weiboListLayout = findViewById(R.id.my_weibo_list);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout_of_myweibo);
		mBack = (TextView) findViewById(R.id.back_of_myweibo);
		mTitleText = (TextView) findViewById(R.id.title_of_myweibo);
		mMyWeiboListView = (CustomListView) findViewById(R.id.my_weibo_listview);
		mProgressBar = (ProgressBar) findViewById(R.id.state_bar_of_myweibo);
		mLoadStateText = (TextView) findViewById(R.id.state_of_myweibo);
		mCornerTop = (ImageView) findViewById(R.id.weibo_list_corner_top);
		mCornerBottom = (ImageView) findViewById(R.id.weibo_list_corner_bottom);
	}

	@Override
	public void initListener() {
		// The adapter reads mStatusList on each call, so it shows nothing until a load finishes
		// and refresh() notifies it.
		mAdatper = new MyWeiboListAdaper();
		mMyWeiboListView.setAdapter(mAdatper);
		mBack.setOnClickListener(mViewOnClickListener);
		//刷新数据
		mMyWeiboListView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mLoadType = Constant.LoadType.REFRESH;
				refreshOrLoadMoreData();
			}
		});
		mMyWeiboListView.setOnClickmMoreViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks connectivity first so that no task is started offline; the footer is
				// reset instead and shows the no-internet message.
				if(Utils.hasInternet(mContext)){
					// Loads more only while fewer statuses are shown than the server's total: with
					// 25 shown and a total of 40 a LOAD_MORE task starts, while with 40 of 40 the
					// footer reports no more data. It also requires the module to have statuses
					// already.
					if(mMaterialModule.mStatuses != null && mStatusList.size() < mMaterialModule.mStatuses.getTotal_number()){
						// The footer's loading state and the progress bar and state text shown
						// here are all cleared again in the LOAD_MORE branch of refresh().
						mMyWeiboListView.moreDataLoadStart();
						mLoadType = Constant.LoadType.LOAD_MORE;
						refreshOrLoadMoreData();
						mProgressBar.setVisibility(View.VISIBLE);
						mLoadStateText.setVisibility(View.VISIBLE);
					}
					else{
						mMyWeiboListView.moreDataloadComplete();
						mMyWeiboListView.mMoreText.setText(R.string.no_more_data);
					}

				}else{
					mMyWeiboListView.moreDataloadComplete();
					mMyWeiboListView.mMoreText.setText(R.string.no_internet);
				}
			}
		});
	}
	
	
	@Override
	public void initThemeResBacground() {
		// Backgrounds and colors come from the theme object by resource identifier rather than
		// straight from resources, so the screen follows the current theme.
		weiboListLayout
		.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mTitleLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		// Setting a background drawable can copy that drawable's own padding onto the view, so
		// padding is reset to zero after each such call.
		mTitleLayout.setPadding(0, 0, 0, 0);
		mBack.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		// Gives the back button 20dp of left padding and 14dp of right padding, converted to
		// pixels for the screen density.
		mBack.setPadding(Utils.dip2px(mContext, 20), 0,
				Utils.dip2px(this, 14), 0);
		mBack.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Button_color));
		mTitleText.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Title_color));
		mTitleText.setShadowLayer(1.0f, 0f, 0f,
				theme.getColorFromIdentifier(R.color.Mask_Title_shadow));
		
		mCornerTop.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mCornerTop.setPadding(0, 0, 0, 0);
		
		mCornerBottom.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mCornerBottom.setPadding(0, 0, 0, 0);
	}

	
	@Override
	public void initData() {
		// The module is a shared instance, so statuses loaded by an earlier visit to this screen
		// are still there.
		mMaterialModule = MaterialModule.getInstance(this);
		mTitleText.setText(R.string.my_weibo);
		
		// The dialog is created only once and is reused by the FILL branch of refresh(), which
		// dismisses it.
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.more_loading));
		}
		// Reuses cached statuses with no dialog and no network call when the module already holds
		// at least one; otherwise it shows the dialog and starts a FILL load.
		if(mMaterialModule.mStatuses != null && mMaterialModule.mStatuses.getStatusList().size() > 0){
			mStatusList = mMaterialModule.mStatuses.getStatusList();
		}else{
			mProgressDialog.show();
			mLoadType = Constant.LoadType.FILL;
			refreshOrLoadMoreData();
		}
	}
	
	@Override
	public void refresh(Object... params) {
		// Dispatches on mLoadType, which the finishing task sets to the type it was started
		// with before calling here.
		switch (mLoadType) {
		// A first fill is closed by dismissing the dialog that initData showed.
		case FILL:
			mProgressDialog.dismiss();
			// If the load left the module without statuses, the current list is kept, but the
			// adapter is still notified.
			if(mMaterialModule.mStatuses != null){
				mStatusList = mMaterialModule.mStatuses.getStatusList();
			}
			mAdatper.notifyDataSetChanged();
			break;
			
		case REFRESH:
			// Ends the pull-to-refresh header animation started by the list view.
			mMyWeiboListView.onRefreshComplete();
			if(mMaterialModule.mStatuses != null){
				mStatusList = mMaterialModule.mStatuses.getStatusList();
			}
			mAdatper.notifyDataSetChanged();
			break;
		case LOAD_MORE:
			// Hides the progress bar and state text that the footer click made visible, then
			// resets the footer itself.
			mProgressBar.setVisibility(View.GONE);
			mLoadStateText.setVisibility(View.GONE);
			mMyWeiboListView.moreDataloadComplete();
			
			if(mMaterialModule.mStatuses != null){
				mStatusList = mMaterialModule.mStatuses.getStatusList();
			}
			mAdatper.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the back button uses this listener; any other view id is ignored.
			switch (v.getId()) {
			case R.id.back_of_myweibo:
				finish();
				// Asks the JVM for a garbage collection as the screen closes.
				System.gc();
				break;

			default:
				break;
			}

		}
	};
	
	
	//opens the weibo detail page when a link span in the list is clicked
	private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {
		
		@Override
		public void onSpanClick(int position) {
			showWeiboDetail(position);
			
		}
	};
	
	private void showWeiboDetail(int position){
		// The position has to be within mStatusList; an out-of-range index makes List.get throw
		// IndexOutOfBoundsException.
		Status status = mStatusList.get(position);
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WeiboDetailActivity.class);
		// The whole Status object is sent to the detail screen as an extra under the key STATUS.
		intent.putExtra("STATUS", status);
		startActivity(intent);
	}

	/**
	 * Each call starts a new task, and the task takes its load type from mLoadType at that moment.
	 */
	private void refreshOrLoadMoreData(){
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("uid", String.valueOf(DataCache.getInstance().user.getId()));
		paraMap.put("count", String.valueOf(25));
		new LoadMaterialData().execute();
	}

	/**
	 * Background loader whose result type is User; only the REFRESH and REFRESH_USERINFO branches
	 * fill it in, and the other branches return null.
	 */
	private class LoadMaterialData extends AsyncTask<Object, Void, User>{

		/**
		 * The field initializer runs when the task is constructed on the main thread, so later
		 * gestures that change mLoadType do not change what this task does or how its result is
		 * handled.
		 */
		private final Constant.LoadType mTaskLoadType = mLoadType;

		@Override
		protected User doInBackground(Object... params) {
			UserModule userModule = UserModule.getInstance(mContext);
			MaterialModule materialModule = MaterialModule.getInstance(mContext);
			HashMap<String, String> paraMap = new HashMap<String, String>();
			// Requests use the cached current user's id and a page size of 25.
			paraMap.put("uid", String.valueOf(DataCache.getInstance().user.getId()));
			paraMap.put("count", String.valueOf(25));
			User user = null;
			// Uses the load type captured when this task was created. FILL, REFRESH and
			// LOAD_MORE only update MaterialModule; the list is re-read from it later in
			// refresh().
			switch (mTaskLoadType) {
			case FILL:

				// FILL tries local data first and reaches the network only when the local fill
				// returns null and a connection exists, so offline with no local data the module
				// is left unchanged.
				if(materialModule.fillDataFromLocal() == null && Utils.hasInternet(mContext)){
					materialModule.fillDataFromNet(paraMap);
				}
				break;
			case REFRESH:

				// REFRESH reloads the statuses and then fetches the user's profile; a
				// WeiboException or JSONException is printed and the result simply stays null.
				materialModule.refreshData(paraMap);
				long uid = Long.parseLong(paraMap.get("uid"));
				try {
					user =  userModule.getUserInfoById(uid);
				} catch (WeiboException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LOAD_MORE:
				materialModule.loadMore(paraMap);
				break;
			case REFRESH_USERINFO:
				// Reads the id straight from DataCache instead of from the parameter map, giving
				// the same user id.
				long uid1 = DataCache.getInstance().user.getId();
				try {
					user =  userModule.getUserInfoById(uid1);
				} catch (WeiboException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			return user;
		}

		@Override
		protected void onPostExecute(User result) {

			// Runs on the main thread; putting the captured type back before refresh() makes
			// refresh() close the indicator that belongs to this task, even if another action
			// changed mLoadType meanwhile.
			mLoadType = mTaskLoadType;
			refresh(result);
		}
	}
	

	
	/**
	 * Adapter over mStatusList that shows each status without an avatar, with its optional image,
	 * counts, time, source and an optional reposted status.
	 */
	private class MyWeiboListAdaper extends BaseAdapter{

		private ImageLoader mImageLoader;
		
		public MyWeiboListAdaper(){
			// Uses the shared ImageLoader instance for thumbnails in every row.
			mImageLoader = ImageLoader.getInstance();
		}
		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they are stable only while the list is unchanged.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mStatusList.get(position);
		}

		@Override
		public int getCount() {
			return mStatusList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PersonalStatusViewHolder holder = null;
			// Inflation, holder lookup, font sizes and theme colors happen only for a new row; a
			// recycled row keeps those settings and gets only its data rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.weibo_index_item, null);
				holder = new PersonalStatusViewHolder();
				holder.indexItemContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_item_background);
				holder.indexItemAvatar = (ImageView) convertView
						.findViewById(R.id.index_item_avatar);
				holder.indexItemAvatarMask = (ImageView) convertView
						.findViewById(R.id.index_item_avatar_mask);
				holder.indexScreenName = (TextView) convertView
						.findViewById(R.id.index_item_screen_name);
				holder.indexItemVerified = (TextView) convertView
						.findViewById(R.id.index_item_verified);
				holder.indexItemHasPosition = (ImageView) convertView
						.findViewById(R.id.index_wether_weibo_position);
				holder.indexItemCreatedTime = (TextView) convertView
						.findViewById(R.id.index_created_time);
				holder.indexItemContent = (TextView) convertView
						.findViewById(R.id.index_item_weibo_content);
				holder.indexItemImage = (ImageView) convertView
						.findViewById(R.id.index_item_weibo_content_image);
				holder.indexRetweetedContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_retweeted_content_background);
				holder.retweetedScreenNameAndContent = (TextView) convertView
						.findViewById(R.id.retweeted_index_screen_name_and_content);
				holder.retweetedIitemImage = (ImageView) convertView
						.findViewById(R.id.retweeted_index_weibo_content_image);
				
				holder.countTextView = (TextView) convertView.findViewById(R.id.comment_and_retweeted_num);
				holder.IndexItemCreateFrom = (TextView)convertView.findViewById(R.id.my_weibo_index_created_at);
				holder.reweetedCommentAndRetweetedNum = (TextView)convertView.findViewById(R.id.retweeted_comment_and_retweeted_num);
				
				// Content and verified text share one size and the reposted text is one step
				// smaller, for example 16 and 15 under FONT_NORMAL; an unknown setting leaves the
				// layout's sizes alone.
				switch (Utils.getFontSize(mContext)) {
				case FontConfig.FONT_SMALL:
					holder.indexItemVerified.setTextSize(14);
					holder.indexItemContent.setTextSize(14);
					holder.retweetedScreenNameAndContent.setTextSize(13);
					break;
				case FontConfig.FONT_NORMAL:
					holder.indexItemVerified.setTextSize(16);
					holder.indexItemContent.setTextSize(16);
					holder.retweetedScreenNameAndContent.setTextSize(15);
					break;
				case FontConfig.FONT_LAGER:
					holder.indexItemVerified.setTextSize(18);
					holder.indexItemContent.setTextSize(18);
					holder.retweetedScreenNameAndContent.setTextSize(17);
					break;
				case FontConfig.FONT_LARGEST:
					holder.indexItemVerified.setTextSize(20);
					holder.indexItemContent.setTextSize(20);
					holder.retweetedScreenNameAndContent.setTextSize(19);
					break;
				default:
					break;
				}
				ColorStateList csl = theme
						.getStateList(R.color.timeline_name);
				csl = theme.getStateList(R.color.timeline_content);
				holder.indexItemContent.setTextColor(csl);
				csl = theme.getStateList(R.color.timeline_reweet);
				holder.retweetedScreenNameAndContent.setTextColor(csl);
				
				holder.indexItemCreatedTime.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
				holder.retweetedScreenNameAndContent
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Retweet_color));
				// 设置微博内容背景
				holder.indexItemContentBackground
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_list_item_selector));
				holder.indexItemContentBackground.setPadding(0, 0, 0, 0);

				// 隐藏头像
				holder.indexItemAvatar.setVisibility(View.GONE);
				holder.indexItemAvatarMask
				.setVisibility(View.GONE);
				
				// 设置地理位置
				holder.indexItemHasPosition
				.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
				holder.indexItemContent
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Content_color));
				// 设置转发微博的零件背景
				holder.indexRetweetedContentBackground
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_rt_border));
				holder.indexRetweetedContentBackground.setPadding(
						0, 0, 0, Utils.dip2px(mContext, 8));
				
				// 设置和状态有关的颜色文字颜色
				holder.countTextView
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));
				holder.reweetedCommentAndRetweetedNum
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));
				holder.IndexItemCreateFrom
				.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));
				convertView.setTag(holder);
			} else {
				holder = (PersonalStatusViewHolder) convertView.getTag();
			}
			// The row's view id holds its current position so the click listener can read it back;
			// since rows are recycled, the id is rewritten on every bind.
			convertView.setId(position);
			// 点击列表项跳转到微博详细页面
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the position from the view id rather than the captured parameter, so
					// it matches the row's latest binding.
					int position = v.getId();
					showWeiboDetail(position);
				}
			});
			
			// 图片默认设置为隐藏
			holder.indexItemImage.setVisibility(View.GONE);
			// Both images are hidden first so that a recycled row never keeps the previous
			// status's picture.
			holder.retweetedIitemImage.setVisibility(View.GONE);

			final Status	status = mStatusList.get(position);
			// A null entry leaves the row showing whatever a recycled view held before, apart from
			// the two hidden images.
			if (status != null) {
				boolean whetherWeiboPictureFlag = false;
				// Only a non-empty thumbnail URL counts as having a picture; the original URL is
				// read only when the image is clicked.
				if (!TextUtils.isEmpty(status.getThumbnail_pic())) {
					whetherWeiboPictureFlag = true;
				}
				String imageUrl;
				
				//判断微博是否包含图片，并显示图片
				if (whetherWeiboPictureFlag) {
					holder.indexItemImage.setVisibility(View.VISIBLE);
					imageUrl = status.getThumbnail_pic();
					mImageLoader.displayImage(imageUrl, holder.indexItemImage);
					
					//to show original image
					holder.indexItemImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String picURL = status.getOriginal_pic();
							String smallPicURL = status.getThumbnail_pic();
							showWeiboImage(picURL, smallPicURL);
						}
					});
				} else {
					holder.indexItemImage.setVisibility(View.GONE);
				}

				
				//微博评论数和转发数
				if(status.getComments_count() == 0 && status.getReposts_count() == 0){
					holder.countTextView.setVisibility(View.GONE);
				}else{
					holder.countTextView.setVisibility(View.VISIBLE);
					holder.countTextView.setText(mContext.getString(R.string.transmit)+"("+status.getReposts_count()+")|"+mContext.getString(R.string.comment)+"("+status.getComments_count()+")");
				}

				//隐藏地理位置图标
				holder.indexItemHasPosition.setVisibility(View.GONE);
				
				//微博发送时间
				holder.indexItemCreatedTime.setText(ListItemRender.dateString(mContext, status.getCreatedAt()));
				
				//微博的文本内容
				Spanned textSpanned = htmlFormatContent(status.getText());
				// The text is rendered through htmlFormatContent, and LinkMovementMethod makes its
				// clickable spans respond to touches.
				holder.indexItemContent.setText(textSpanned);
				holder.indexItemContent.setTag(position);
				holder.indexItemContent.setMovementMethod(LinkMovementMethod.getInstance());
				
				//微博发送客户端类型
				holder.IndexItemCreateFrom.setText(getResources().getString(R.string.status_create_from)+ Utils.getCreatedAuthor(status.getSource()));
				
				//判断微博是不是转发微博
				if (status
						.getRetweeted_status()!=null) {
					holder.indexRetweetedContentBackground.setVisibility(View.VISIBLE);
				
					final Status retweetStatus = status.getRetweeted_status();
					User retweetUser = retweetStatus.getUser();
					//获取转发微博的作者名
					if(retweetUser != null){
						// With a known author the reposted text reads "@" plus screen name, a
						// colon, then the reposted text, and it is formatted the same way as the
						// main content.
						String screenNameAndContent = "@"
								+ retweetUser.getScreenName() + ":"
								+ retweetStatus.getText();
						
						Spanned retweetTextSpanned = htmlFormatContent(screenNameAndContent);
						holder.retweetedScreenNameAndContent.setText(retweetTextSpanned);
						//为转发微博点击将要进入转发微博详细页面做准备
						holder.retweetedScreenNameAndContent.setTag(position);
						holder.retweetedScreenNameAndContent.setMovementMethod(LinkMovementMethod.getInstance());
					
						// Counts of zero or less hide this line, so it is shown only when the
						// reposted status has at least one repost or comment.
						if(retweetStatus.getComments_count() <= 0 && retweetStatus.getReposts_count() <= 0){
							holder.reweetedCommentAndRetweetedNum.setVisibility(View.GONE);
						}else{
							holder.reweetedCommentAndRetweetedNum.setText(mContext.getString(R.string.transmit)+"("+retweetStatus.getReposts_count()+")|"+mContext.getString(R.string.comment)+"("+retweetStatus.getComments_count()+")");
							holder.reweetedCommentAndRetweetedNum.setVisibility(View.VISIBLE);
						}
						//判断是否有图片并显示图片
						boolean whetherWeiboRetweetedPictureFlag = false;
						if (!TextUtils.isEmpty(retweetStatus.getThumbnail_pic())) {
							whetherWeiboRetweetedPictureFlag = true;
						}
						if (whetherWeiboRetweetedPictureFlag) {
							holder.retweetedIitemImage.setVisibility(View.VISIBLE);
							imageUrl = retweetStatus.getThumbnail_pic();
							mImageLoader.displayImage(imageUrl, holder.retweetedIitemImage);
							
							// The click opens the reposted status's own original picture, not the
							// outer status's picture.
							holder.retweetedIitemImage
							.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String picURL = retweetStatus.getOriginal_pic();
									String smallPicURL = retweetStatus.getThumbnail_pic();
									showWeiboImage(picURL, smallPicURL);
								}
							});
						} else {
							holder.retweetedIitemImage.setVisibility(View.GONE);
						}
					}else{
						// With no author, only the reposted text is shown, and its counts and
						// image are hidden so a recycled row shows none of them.
						Spanned textSpanned1 = htmlFormatContent(retweetStatus.getText());
						holder.retweetedScreenNameAndContent.setText(textSpanned1);
						holder.retweetedScreenNameAndContent.setTag(position);
						holder.retweetedScreenNameAndContent.setMovementMethod(LinkMovementMethod.getInstance());	
						holder.reweetedCommentAndRetweetedNum.setVisibility(View.GONE);
						holder.retweetedIitemImage.setVisibility(View.GONE);
					}	
				} else {
					// Hiding the whole reposted block also hides its text, counts and image for
					// statuses that repost nothing.
					holder.indexRetweetedContentBackground
					.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		//使用Intent跳转到显示显示大图页面
		private void showWeiboImage(String picURL, String smallPicURL){
			// Sends both picture URLs plus the task type "index" to the image viewer, and the base
			// activity's startShowImageActivity launches it.
			Intent intent = new Intent();
			intent.setClass(
					getApplicationContext(),
					WeiboShowImageViewActivity.class);
			intent.putExtra("task_type",
					"index");
			intent.putExtra("picURL",
					picURL);
			intent.putExtra("smallPicURL",
					smallPicURL);
			startShowImageActivity(intent);
		}
		
		//获取Span对象
		private Spanned htmlFormatContent(String content){
			// The theme text rendering runs first, then emoticons are turned into HTML, and
			// finally UtilsForActivity builds the Spanned with mSpanClickListener attached to its
			// clickable spans.
			String emotionalHTML = EmotionUtil.getEmotionalHTML(Utils.renderText(theme, content));
			return UtilsForActivity.htmlFormat(mContext, emotionalHTML, mSpanClickListener);
		}
	}
}
