/*
 * Shows a paged grid of channels under a rotating banner. Page 0 of the ViewPager is a WebView
 * that loads the advertisement path, and each later page is a GridView of up to pageSize channels.
 * onActivityCreated starts a ChannelAsyncTask with id 3. Its result reaches refresh, which copies
 * the lists from the shared ChannelsModule, builds the pages and, when online, starts a second
 * task with id 1 that replaces only the data that came back non-empty. A Timer started in onStart
 * messages the handler every 8 seconds to cycle the banner, and the shared counter i also picks
 * the link opened when the banner is tapped.
 */
package com.vellefen.sinaweibo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.activity.WeiboChannelDetailActivity;
import com.vellefen.sinaweibo.activity.WeiboChannelTopicActivity;
import com.vellefen.sinaweibo.activity.WeiboChannelWebViewActivity;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.asynctask.ChannelAsyncTask;
import com.vellefen.sinaweibo.domain.Channel;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.module.ChannelsModule;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelPageFragment extends BaseFragment {

	/**
	 * Pager pages in order: index 0 is the WebView, and indexes 1 to pageCount-1 are GridViews;
	 * MyPagerAdapter reads this list directly.
	 */
	private List<View> mListView;// 中间部分
	public ViewPager mChannelViewPager;
	private ImageView mChannelBanner, mChannelCorner;
	private View channelLayout;
	private ProgressBar mProgressBar;
	private MainFragmentActivity mainActivity;
	private NetType netType;
	private AsyncTask<Void, Void, Throwable> mGetChannelsTask;
	private ChannelsModule channelsModule;
	private WebView webView;
	private MyPagerAdapter pagerAdapter;
	private List<Channel> mListChannel;
	/**
	 * Total pager pages including the WebView page, so it is never below 1 once computePageCount
	 * has run.
	 */
	private int pageCount;
	/**
	 * Channels per grid page; starts at 12 and computePageCount may raise it to 16 for some screen
	 * sizes.
	 */
	private int pageSize = 12;
	private String advertisementPath = "";
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	/**
	 * Banner tick counter, raised by the handler on each timer message; the banner shown and the
	 * link opened on tap are both i modulo the banner count.
	 */
	private int i = 0;
	private ImageView mBannerShadow;
	private PageIndicatorView mPageIndicatorView;
	/**
	 * Cleared in onDestroyView so that a task finishing after the views are gone makes refresh
	 * return without touching null views.
	 */
	private boolean selfIsAlive = true;
	private List<String> largeBannerList, urlBannerList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Channel name to bundled icon resource, filled once by fillDrawableMap; getView prefers these
	 * icons over a downloaded avatar.
	 */
	private Map<String, Integer> drawableMap = new HashMap<String, Integer>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainFragmentActivity; onCreate reads its inflater,
		// theme, netType and mApp.
		mainActivity = (MainFragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = mainActivity.getLayoutInflater();
		theme = mainActivity.theme;
		netType = mainActivity.netType;
		mApp = mainActivity.mApp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weibo_channel, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mChannelCorner = (ImageView) view
				.findViewById(R.id.channel_banner_corner);
		channelLayout = view.findViewById(R.id.channel_layout);
		mChannelBanner = (ImageView) view.findViewById(R.id.channel_banner);

		mProgressBar = (ProgressBar) view.findViewById(R.id.channel_progress);

		mChannelViewPager = (ViewPager) view
				.findViewById(R.id.channel_viewpager);
		mBannerShadow = (ImageView) view
				.findViewById(R.id.channel_banner_shadow);
		mPageIndicatorView = (PageIndicatorView) view
				.findViewById(R.id.channel_page_indicator);
		selfIsAlive = true;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initListener needs the views found in onViewCreated, and initData must
		// come last because its task result calls refresh, which uses the adapter set in
		// initListener.
		initView();
		initListener();
		initThemeResBacground();
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
		mainActivity.setRequestedOrientation(128);

		// Scheduling is posted rather than run inline; onStop cancels and nulls the Timer, so each
		// start builds a fresh one.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scheduleTimeTask();
			}
		});

		FlurryAgent.setUserId(WeiboApplication.DEVICE_ID);
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(mainActivity, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// The timer must stop here or it keeps posting banner messages while the fragment is not
		// visible.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		FlurryAgent.onEndSession(mainActivity);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Views are nulled so they can be released; mListView still holds the page views and is
		// cleared in onDestroy.
		pagerAdapter = null;
		mChannelViewPager.removeAllViews();
		mChannelViewPager = null;
		mChannelBanner = null;
		mChannelCorner = null;
		channelLayout = null;
		mProgressBar = null;
		mBannerShadow = null;
		if (webView != null) {
			webView.destroy();
		}
		webView = null;
		// From here refresh ignores any late task result.
		selfIsAlive = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// A task still running after the fragment is destroyed is cancelled so that its result is
		// not delivered.
		if (mGetChannelsTask != null && !mGetChannelsTask.isCancelled()) {
			mGetChannelsTask.cancel(true);
			mGetChannelsTask = null;
		}

		mListView.clear();
		mListView = null;
		mListChannel = null;
		largeBannerList = null;
		urlBannerList = null;
		channelsModule = null;

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void initView() {
		super.initView();

		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		super.initListener();
		pagerAdapter = new MyPagerAdapter();
		mChannelViewPager.setAdapter(pagerAdapter);
		mChannelViewPager.setOnPageChangeListener(mPageChangeListener);
		mChannelBanner.setOnClickListener(bannerClickListener);
	}

	@Override
	public void initThemeResBacground() {
		super.initThemeResBacground();

		if (theme == null) {
			theme = new Theme(mainActivity);
		}

		channelLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.bg_panel));

		mChannelBanner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.more_bg_repeat));
		mChannelBanner.setPadding(0, 0, 0, 0);

		mChannelCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mChannelCorner.setPadding(0, 0, 0, 0);

		mBannerShadow.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.channel_shadow));
		mBannerShadow.setPadding(0, 0, 0, 0);

		mChannelViewPager.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.channel_bg));
		mChannelViewPager.setPadding(0, 0, 0, 0);

	}

	@Override
	public void initData() {
		super.initData();
		// 存放子View
		mListView = new ArrayList<View>();
		channelsModule = new ChannelsModule(mainActivity);
		// First load, with task id 3 and isNeedNet set false in onPreStart; the id is passed back
		// to refresh, which uses it to choose the branch.
		mGetChannelsTask = new ChannelAsyncTask(this, 3, channelsModule) {

			@Override
			protected void onPreStart() {
				isNeedNet = false;
			};

			@Override
			protected void onPostRun(Integer result) {

				refresh(result);
			};

		}.execute();

	}

	@Override
	public void refresh(Object... params) {
		if (!selfIsAlive) {
			return;
		}
		// The spinner is hidden once a result arrives while the view exists.
		mProgressBar.setVisibility(View.GONE);
		// Filled lazily on the first result, before any grid adapter reads it.
		if (drawableMap.isEmpty()) {
			fillDrawableMap();
		}

		int taskId = (Integer) params[0];
		// Id 3 builds the pages from scratch, including the WebView; the id 1 branch below calls
		// webView.loadUrl and so relies on this branch having run first.
		if (taskId == 3) {
			mListChannel = channelsModule.channelsList;
			advertisementPath = channelsModule.advertisementPath;
			largeBannerList = channelsModule.largeBannerList;
			urlBannerList = channelsModule.urlBannerList;
			computePageCount();
			loadChildView();
			// Opens on page 1, the first grid, rather than on the WebView page; with an empty
			// channel list pageCount is 1 and setCurPoint ignores the index.
			setCurPoint(1);
			mChannelViewPager.setCurrentItem(1);
			if (Utils.hasInternet(mainActivity)) {
				// The second load has id 1 and comes back into the id 1 branch below.
				mGetChannelsTask = new ChannelAsyncTask(this,
						1, channelsModule) {

					@Override
					protected void onPostRun(Integer result) {
						refresh(result);
					};
				}.execute();

			} else {
				pagerAdapter.notifyDataSetChanged();
				mApp.showToast(R.string.no_internet, 100, true);
			}

		} else if (taskId == 1) {
			// Each field is replaced only when the new result is non-empty, so a failed or empty
			// load keeps what the first load showed.
			if (!channelsModule.channelsList.isEmpty()) {
				mListChannel = channelsModule.channelsList;
				computePageCount();
				// Page views must match the new pageCount before notifyDataSetChanged, because
				// getCount returns mListView.size().
				resizeGridViews();
				pagerAdapter.notifyDataSetChanged();
			}
			if (!channelsModule.largeBannerList.isEmpty()) {
				largeBannerList = channelsModule.largeBannerList;

			}
			if (!channelsModule.urlBannerList.isEmpty()) {
				urlBannerList = channelsModule.urlBannerList;
			}
			if (!TextUtils.isEmpty(channelsModule.advertisementPath)) {
				advertisementPath = channelsModule.advertisementPath;
				webView.loadUrl(advertisementPath);
			}
		}
	}

	/**
	 * Pairs the two arrays by index, so both must keep the same order and length: 33 entries each,
	 * for example index 0 maps "宠物" to R.drawable.chongwu.
	 */
	private void fillDrawableMap() {
		int[] drawables = new int[] { R.drawable.chongwu, R.drawable.chuangyi,
				R.drawable.dianying, R.drawable.gaoxiao, R.drawable.gif,
				R.drawable.gongyi, R.drawable.jiaju, R.drawable.jiejiu,
				R.drawable.jiepai, R.drawable.keji, R.drawable.meiju,
				R.drawable.nvxing, R.drawable.pic, R.drawable.qiche,
				R.drawable.remenpinglun, R.drawable.remenzhuanfa,
				R.drawable.renwen, R.drawable.shangye, R.drawable.sheying,
				R.drawable.shishang, R.drawable.singzuo, R.drawable.travel,
				R.drawable.video, R.drawable.xinwen, R.drawable.yindong,
				R.drawable.youxi, R.drawable.yulu, R.drawable.zhai,
				R.drawable.ziran, R.drawable.weiqun, R.drawable.dongman,
				R.drawable.yule, R.drawable.meinv };
		String[] channelNames = new String[] { "宠物", "创意", "电影", "搞笑", "GIF动画",
				"公益", "家居", "解救", "街拍", "科技", "美剧", "女性", "英语", "汽车", "热门评论",
				"热门转发", "人文", "商业", "摄影", "时尚", "星座", "旅行", "视频", "新闻", "体育",
				"游戏", "语录", "宅腐", "自然", "微群", "动漫", "娱乐", "美女" };
		for (int i = 0; i < channelNames.length; i++) {
			drawableMap.put(channelNames[i], drawables[i]);
		}
	}

	/**
	 * TimerTask.run executes on the Timer's own thread, so it only sends a message and leaves the
	 * ImageView work to the handler.
	 */
	private void scheduleTimeTask() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}

		};

		// First tick after 2 seconds, then one every 8 seconds.
		mTimer.schedule(mTimerTask, 2000, 8000);
	}

	/**
	 * Each message advances i and shows banner i % size; with 3 banners the ticks show indexes 1,
	 * 2, 0, 1 and so on. The switch handles remainders 0 to 7.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			i++;
			if (largeBannerList != null && !largeBannerList.isEmpty()) {
				switch (i % largeBannerList.size()) {
				case 0:
					loadBannerImage(largeBannerList.get(0));
					break;
				case 1:
					loadBannerImage(largeBannerList.get(1));
					break;
				case 2:
					loadBannerImage(largeBannerList.get(2));
					break;
				case 3:
					loadBannerImage(largeBannerList.get(3));
					break;
				case 4:
					loadBannerImage(largeBannerList.get(4));
					break;
				case 5:
					loadBannerImage(largeBannerList.get(5));
					break;
				case 6:
					loadBannerImage(largeBannerList.get(6));
					break;
				case 7:
					loadBannerImage(largeBannerList.get(7));
					break;
				}
			}

			super.handleMessage(msg);
		}

		private void loadBannerImage(String url) {
			// The banner is requested at 720 by 240 with the current theme.
			imageLoader.displayImage(url, mChannelBanner,
					ImageLoader.TYPE_CHANNEL_BANNER, theme, 720, 240);
		}
	};

	private void loadChildView() {
		// Created once per id 3 result and stored at index 0 of mListView; destroyItem removes it
		// from the pager without destroying it, so the same instance is reused.
		webView = new WebView(mainActivity);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.loadUrl(advertisementPath);
		mListView.add(webView);

		// Starts at 1 because index 0 is the WebView; for example pageCount 4 adds three empty
		// grids, which get adapters only when the pager instantiates them.
		for (int i = 1; i < pageCount; i++) {
			GridView view = new GridView(mainActivity);
			mListView.add(view);
		}
	}

	private void setGridViewPramas(GridView view, int pageNumber) {
		// pageNumber is the pager position, so grid page p shows channels from (p-1)*pageSize to
		// p*pageSize-1.
		view.setAdapter(new MyGridViewAdapter(mainActivity, mListChannel,
				pageNumber));
		view.setNumColumns(4);
		view.setVerticalScrollBarEnabled(false);
		// Default spacing, which changeSpace may override for some screen sizes.
		view.setVerticalSpacing(-1);
		view.setGravity(Gravity.CENTER);
		view.setHorizontalSpacing(-1);
		view.setPadding(0, Utils.dip2px(mainActivity, 16), 0, 0);
		changeSpace(view);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(params);
	}

	private int changeSpace(GridView view) {
		int spacing = 0;
		// Index 0 is used as the width and index 1 as the height; only 1280-tall screens and
		// 960-tall 540-wide screens get 16dp vertical spacing.
		int w = (int) Utils.getScreenWidth(mainActivity)[0];
		int h = (int) Utils.getScreenWidth(mainActivity)[1];
		switch (h) {
		case 1280:
			view.setVerticalSpacing(Utils.dip2px(mainActivity, 16));
			break;
		case 960:
			if (w == 640) {
				view.setVerticalSpacing(-1);
			} else if (w == 540) {
				view.setVerticalSpacing(Utils.dip2px(mainActivity, 16));
			} else {
				view.setVerticalSpacing(-1);
			}
			break;
		}
		return spacing;
	}

	// 计算总页数
	private void computePageCount() {
		// Heights other than 1280 and 960 keep the current pageSize, which starts at 12.
		int w = (int) Utils.getScreenWidth(mainActivity)[0];
		int h = (int) Utils.getScreenWidth(mainActivity)[1];
		switch (h) {
		case 1280:
			pageSize = 16;
			break;
		case 960:
			if (w >= 540) {
				pageSize = 16;
			} else {
				pageSize = 12;
			}
			break;
		default:
			break;
		}

		// Ceiling division plus one extra page for the WebView: 33 channels at 16 per page gives
		// (33+15)/16 = 3 grids plus 1, so pageCount is 4; an empty list gives 1.
		pageCount = (mListChannel.size() + pageSize - 1) / pageSize + 1;

		mPageIndicatorView.setTotalPage(pageCount);
	}

	/**
	 * Trims from the end or appends new grids until the size equals pageCount; the WebView at
	 * index 0 always survives because pageCount is at least 1.
	 */
	private void resizeGridViews() {
		while (mListView.size() > pageCount) {
			mListView.remove(mListView.size() - 1);
		}
		while (mListView.size() < pageCount) {
			mListView.add(new GridView(mainActivity));
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListView == null ? 0 : mListView.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, so
			// grids are rebuilt with fresh adapters.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The same stored view object is returned as the page key, which isViewFromObject
			// compares by identity.
			View view = mListView.get(position);
			if (position > 0) {// view 是GridView的方式
				// A new adapter is built each time a grid page comes into the pager, so it reads
				// the current mListChannel and pageSize.
				setGridViewPramas((GridView) view, position);
			}
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The branch mirrors mListView's layout: positions above 0 are grids and have their
			// adapter detached, while position 0 is the WebView.
			if (position > 0) {
				GridView gView = (GridView) object;
				gView.removeAllViewsInLayout();
				gView.setAdapter(null);
				((ViewPager) container).removeView(gView);

			} else {
				((ViewPager) container).removeView((WebView) object);
			}
		}
	}

	// 设置当前页面点
	private void setCurPoint(int index) {
		// Out-of-range indexes are ignored, for example 1 when there is only the WebView page.
		if (index < 0 || index >= pageCount) {
			return;
		}
		mPageIndicatorView.setCurrentPage(index);

	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			setCurPoint(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	

	private class MyGridViewAdapter extends BaseAdapter {

		private Context mContext;
		private List<Channel> mList;
		private int pageNum;

		/**
		 * Copies only this page's slice: for page 2 at 16 per page, beginIndex is 16 and endIndex
		 * 32, capped at list.size(); a page past the end gives an empty grid.
		 */
		public MyGridViewAdapter(Context context, List<Channel> list,
				int pageNumber) {
			mContext = context;
			pageNum = pageNumber;
			mList = new ArrayList<Channel>();
			int beginIndex = (pageNumber - 1) * pageSize;
			int endIndex = beginIndex + pageSize;
			if (list != null && !list.isEmpty()) {
				for (int i = beginIndex; i < list.size() && i < endIndex; i++) {
					mList.add(list.get(i));
				}
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.mContext).inflate(
						R.layout.weibo_channel_item, null);
				convertView.setLayoutParams(new GridView.LayoutParams(Utils
						.dip2px(mContext, 72), Utils.dip2px(mContext, 84)));
				holder = new ItemHolder();
				holder.itemImage = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.itemText = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.itemBox = (ImageView) convertView
						.findViewById(R.id.item_box);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Every attribute is reset on each call because convertView may be recycled from
			// another item.
			holder.itemBox.setVisibility(View.GONE);
			holder.itemBox.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.channel_box));
			holder.itemBox.setPadding(0, 0, 0, 0);
			holder.itemText.setTextColor(theme
					.getColorFromIdentifier(R.color.Channel_Text_color));
			holder.itemText
					.setShadowLayer(
							1.0f,
							0.0f,
							0.0f,
							theme.getColorFromIdentifier(R.color.Channel_Text_color_shadow));

			// The view id holds the item's index in the whole channel list, for example page 2,
			// position 3, 16 per page gives 19; channelOnClick converts it back.
			convertView.setId((pageNum - 1) * pageSize + position);
			convertView.setOnClickListener(channelOnClick);

			Channel channelItem = mList.get(position);
			Integer avatarPosition = drawableMap.get(channelItem.getName());
			holder.itemText.setText(channelItem.getName());

			// Icon order: bundled drawable by channel name, then the avatar URL, then a drawable
			// chosen by type, then the default icon.
			if (avatarPosition == null) {
				String tempUrl = channelItem.getAvatar();
				holder.itemImage.setTag(tempUrl);
				if (!TextUtils.isEmpty(tempUrl)) {
					imageLoader.displayImage(tempUrl, holder.itemImage,
							ImageLoader.TYPE_CHANNEL_ICON, theme);
				} else {
					if (channelItem.getType().equals("topic")) {
						holder.itemImage
								.setImageResource(R.drawable.remenhuati);
					} else if (channelItem.getType().equals("comment")) {
						holder.itemImage
								.setImageResource(R.drawable.remenpinglun);
					} else if (channelItem.getType().equals("repost")) {
						holder.itemImage
								.setImageResource(R.drawable.remenzhuanfa);
					} else {
						holder.itemImage
								.setImageResource(R.drawable.default_channel);
					}
				}
			} else {
				holder.itemImage.setImageResource(avatarPosition);
			}

			return convertView;
		}

		private class ItemHolder {
			ImageView itemImage;
			TextView itemText;
			ImageView itemBox;
		}

		private View.OnClickListener channelOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = v.getId();

				// v.getId() is the global index set in getView; the item is read from this grid's own list.
				Channel item = mList.get(position - (pageNum - 1) * pageSize);
				// For "topic" and "web" channels the description field is passed on as the topic
				// name or as the URL; any other type opens the detail screen with uids, filter,
				// name and type.
				if (item.getType().equals("topic")) {
					HashMap<String, String> agentmap = new HashMap<String, String>();
					agentmap.put("topic_name", item.getDescription());

					FlurryAgent.logEvent("topic", agentmap);

					Intent intent = new Intent();
					intent.setClass(mainActivity,
							WeiboChannelTopicActivity.class);
					intent.putExtra("topic_name", item.getDescription());
					intent.putExtra("task_type", 1);
					startActivity(intent);

				} else if (item.getType().equals("web")) {
					Intent intent = new Intent();
					intent.setClass(mainActivity,
							WeiboChannelWebViewActivity.class);
					intent.putExtra("title", item.getName());
					intent.putExtra("url", item.getDescription());
					startActivity(intent);
				} else {

					HashMap<String, String> agentmap = new HashMap<String, String>();
					agentmap.put("channel_name", item.getName());

					FlurryAgent.logEvent("channel", agentmap);

					Map<String, String> params = new HashMap<String, String>();
					params.put("channel", item.getName());
					Bundle param = new Bundle();
					param.putString("uids", item.getUids());
					param.putString("feature", item.getFilter());
					param.putString("name", item.getName());
					param.putString("type", item.getType());
					Intent intent = new Intent();
					intent.setClass(mainActivity,
							WeiboChannelDetailActivity.class);
					intent.putExtras(param);
					startActivity(intent);
				}
			}
		};
	}

	private View.OnClickListener bannerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (largeBannerList == null || largeBannerList.isEmpty()) {
				return;
			}
			// Uses the same i % size as the banner now shown, and reads urlBannerList at that
			// index; with 3 banners and i = 5 it opens URL 2.
			int position = i % largeBannerList.size();
			if (urlBannerList != null && !urlBannerList.isEmpty()) {
				String url = urlBannerList.get(position);
				Intent intent = new Intent();
				// The link is opened with a generic VIEW intent rather than inside the app.
				intent.setAction("android.intent.action.VIEW");
				HashMap<String, String> agentmap = new HashMap<String, String>();
				agentmap.put("channel_banner_name", url);

				FlurryAgent.logEvent("channel_banner", agentmap);

				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}

		}
	};
}
