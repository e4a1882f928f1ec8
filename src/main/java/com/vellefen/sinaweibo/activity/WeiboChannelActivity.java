/*
 * Shows a paged channel screen. Page 0 is a web view that loads the advertisement path. Each later
 * page is a four-column grid holding one slice of the channel list, and a row of dots marks the
 * current page. initData starts a ChannelManageControl and prepares a timer task. Results come
 * back through refresh, which copies lists from channelsModule, sizes the pages, builds the dots
 * and pages, and starts the timer that rotates the banner image. The tick counter i is shared by
 * the banner handler and the banner click, so a click opens the URL at the index of the banner
 * being shown.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.domain.Channel;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.control.ChannelManageControl;
import com.vellefen.sinaweibo.module.ChannelsModule;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be hosted as a tab inside MainActivity, because initView and the tab click listener cast
 * getParent() to that class.
 */
public class WeiboChannelActivity extends BaseTabActivity {

	private ViewPager mChannelViewPager;
	/**
	 * One dot per pager page: index 0 is the web view page and indexes 1 to pageCount are the grid
	 * pages.
	 */
	private ImageView mChannelPoint[];
 
	/**
	 * Index of the dot currently disabled to mark the selected page; setCurPoint keeps it in step
	 * with the pager.
	 */
	private int mCurSel;
	private GridView view;
	private List<Channel> mListChannel;
	private List<View> mListView;
	private WebView webView;
	private int pageCount;
	private Activity mParentActivity;
	/**
	 * Channels per grid page. It starts at 12, and changePageSize may raise it to 16 before pages
	 * are built; the grid adapters and click ids read it again later.
	 */
	private int pageSize = 12;
	private Timer mTimer = new Timer();
	private ImageView mChannelCorner;
	private ImageView mChannelBanner;
	private ImageView mBannerShadow;
	private List<String> largeBannerList;
	private List<String> urlBannerList;
	private ProgressBar mProgressBar;
	private String advertisementPath = "";
	private View channelLayout;
	private TimerTask mTimerTask;
	private MyPagerAdapter adapter;
	private View mTabChildView;
	public ChannelsModule channelsModule;
	/**
	 * Banner tick counter. The handler raises it on every timer tick and takes it modulo the
	 * banner count; the banner click reuses the same value.
	 */
	private int i = 0;
	/**
	 * Cleared in onDestroy so that a late refresh callback does no view work after the activity is
	 * gone.
	 */
	private boolean selfIsAlive = true;

	/**
	 * Maps a channel name to a bundled icon; getView prefers this icon over the channel's avatar.
	 */
	private Map<String, Integer> drawableMap = new HashMap<String, Integer>();

	public WeiboChannelActivity() {
		setLayoutResID(R.layout.weibo_channel);
		setTitleFlag(false);
	}


	private void fillDrawableMap() {
		int[] inDic = { R.drawable.chongwu, R.drawable.chuangyi,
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
		String[] zhChannelName = { "宠物", "创意", "电影", "搞笑", "GIF动画", "公益", "家居",
				"解救", "街拍", "科技", "美剧", "女性", "英语", "汽车", "热门评论", "热门转发",
				"人文", "商业", "摄影", "时尚", "星座", "旅行", "视频", "新闻", "体育", "游戏",
				"语录", "宅腐", "自然", "微群", "动漫", "娱乐", "美女" };
		// The names and drawables are paired by position, so the two arrays must keep the same
		// order. The loop runs over the name array, so inDic must be at least as long.
		for (int i = 0; i < zhChannelName.length; i++) {
			drawableMap.put(zhChannelName[i], inDic[i]);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here and retried in onNewIntent in case getParent() was not yet available.
		mParentActivity = getParent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mParentActivity == null) {
			mParentActivity = getParent();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setUserId(WeiboApplication.DEVICE_ID);
		FlurryAgent.setReportLocation(false);
		// 初始化配置
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}


	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(128);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onDestroy() {
		selfIsAlive = false;
		// Stops further banner ticks, so the handler is not fed after the activity is destroyed.
		mTimer.cancel();
		mListView = null;
		mListChannel = null;
		largeBannerList = null;
		urlBannerList = null;
		super.onDestroy();
	}

	/*
	 * 设置主题背景
	 */
	@Override
	public void initThemeResBacground() {
		// Padding is reset after each background because setting a drawable background can apply
		// that drawable's own padding to the view.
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
		fillDrawableMap();
		new ChannelManageControl(this, 0).executeMethod();
		mProgressBar.setVisibility(View.VISIBLE);

		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// The timer runs on its own thread, so the tick is posted to the handler and the
				// banner view is touched only on the handler's thread.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: with 3 banners, the fourth tick makes i 4 and 4 % 3 = 1, so banner 1 is
			// shown. Only remainders 0 to 7 have a case, so a remainder of 8 or more shows nothing
			// new.
			i++;
			if (null != largeBannerList && !largeBannerList.isEmpty()) {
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
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}

		private void loadBannerImage(String url) {
			// Asks the image loader to draw the banner at 720 by 240 with the current theme.
			imageLoader.displayImage(url, mChannelBanner,
					ImageLoader.TYPE_CHANNEL_BANNER, theme, 720, 240);
		}
	};
	
	@Override
	public void refresh(Object... params) {
		mProgressBar.setVisibility(View.GONE);
        if(selfIsAlive){
        	String flag = (String) params[0];
    		if (flag.equals("1")) {
    			mListChannel = channelsModule.channelsList;
    			this.advertisementPath = channelsModule.advertisementPath;
    			largeBannerList = channelsModule.largeBannerList;
    			urlBannerList = channelsModule.urlBannerList;

    			// The first tick comes after 2000 ms and later ticks every 8000 ms.
    			mTimer.schedule(mTimerTask, 2000, 8000);
    			// Must run before loadData, because the page count is derived from pageSize.
    			changePageSize();
    			loadData();
    			initBottomPoiont();
    			loadChildView();
    			adapter.notifyDataSetChanged();
    			// Opens on the first grid page rather than on the web view page, and marks dot 1
    			// to match.
    			setCurPoint(1);
    			mChannelViewPager.setCurrentItem(1);

    			if (Utils.hasInternet(this)) {
    				// Once the first data is shown, a second control is started with 1 when the
    				// network is reachable; its result is expected back here with flag "-1".
    				new ChannelManageControl(this, 1).executeMethod();
    			} else {
    				mApp.showToast(R.string.no_internet, 1000, true);
    			}
    		} else if (flag.equals("-1")) {
    			if (null != channelsModule.channelsList && !channelsModule.channelsList.isEmpty()) {
    				mListChannel = channelsModule.channelsList;
    				// The grids hold copied slices, so the pages and their dots are built again.
    				loadData();
    				initBottomPoiont();
    				// Old pages are dropped before loadChildView appends a new web view and new
    				// grids, otherwise the pager would hold both sets.
    				mListView.clear();
    				loadChildView();
    				adapter.notifyDataSetChanged();
    				setCurPoint(mChannelViewPager.getCurrentItem());
    			}

    			// Each list or path replaces the current one only when the new value is non-empty,
    			// so an empty result keeps what is on screen.
    			if (null != channelsModule.largeBannerList && !channelsModule.largeBannerList.isEmpty()) {
    				largeBannerList = channelsModule.largeBannerList;
    			}
    			if (null != channelsModule.urlBannerList && !channelsModule.urlBannerList.isEmpty()) {
    				urlBannerList = channelsModule.urlBannerList;
    			}

    			if (!TextUtils.isEmpty(channelsModule.advertisementPath)) {
    				this.advertisementPath = channelsModule.advertisementPath;
    				// Reloads the web view page with the newer path.
    				webView.loadUrl(advertisementPath);
    			}
    		}
        }	
	}

	@Override
	public void initView() {
		mListView = new ArrayList<View>();
		mChannelCorner = (ImageView) this.findViewById(R.id.channel_banner_corner);
		channelLayout = this.findViewById(R.id.channel_layout);
		mChannelBanner = (ImageView) this.findViewById(R.id.channel_banner);

		mProgressBar = (ProgressBar) this.findViewById(R.id.channel_progress);

		mChannelViewPager = (ViewPager) this.findViewById(R.id.channel_viewpager);

		// The adapter reads mListView, which is empty here, so the pager shows no pages until
		// refresh fills the list.
		adapter = new MyPagerAdapter();
		mChannelViewPager.setAdapter(adapter);
		mChannelViewPager.setOnPageChangeListener(pageChangeListener);
		mTabChildView = ((MainActivity) getParent()).mTabChannelLayout;

		channelsModule = new ChannelsModule(this);

		mBannerShadow = (ImageView) this.findViewById(R.id.channel_banner_shadow);
	}

	@Override
	public void initListener() {
		mChannelBanner.setOnClickListener(bannerClickListener);
		mTabChildView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity parentActivity = (MainActivity) getParent();
				int curTabPose = parentActivity.mTabHost.getCurrentTab();
				// Tapping the channel tab from another tab only switches to this tab (index 2);
				// tapping it while already here jumps back to the first grid page.
				if (curTabPose != 2) {
					parentActivity.mTabHost.setCurrentTab(2);
				} else {
					mChannelViewPager.setCurrentItem(1);
				}
			}
		});
	}

	private View.OnClickListener bannerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != largeBannerList && !largeBannerList.isEmpty()) {
				// Uses the same modulo as the handler, so the URL index follows the banner being
				// shown when both lists line up. The URL is logged as an event and then opened
				// with a VIEW intent.
				int openId = i % largeBannerList.size();
				if (null != urlBannerList && !urlBannerList.isEmpty()) {
					String url = urlBannerList.get(openId);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");

					Map<String, String> agentMap = new HashMap<String, String>();
					agentMap.put("channel_banner_name", url);

					FlurryAgent.logEvent("channel_banner", agentMap);

					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		}
	};


	private void loadData() { // 计算页数
		// Ceiling division. Example: 33 channels with pageSize 16 give 33 / 16 = 2 with remainder
		// 1, so 3 pages. With pageSize 12 it is 2 with remainder 9, which is also 3 pages.
		pageCount = mListChannel.size() / pageSize;
		if (mListChannel.size() % pageSize != 0) {
			pageCount++;
		}
	}

	// 初始化底部页码指示点
	private void initBottomPoiont() {
		// One extra dot for the web view page. The layout must already hold at least pageCount + 1
		// ImageView children, because each dot is taken from an existing child and not created.
		mChannelPoint = new ImageView[pageCount + 1];
		LinearLayout tmpLayout = (LinearLayout) findViewById(R.id.channel_bottom);
		for (int i = 0; i < mChannelPoint.length; i++) {
			mChannelPoint[i] = (ImageView) tmpLayout.getChildAt(i);
			mChannelPoint[i].setEnabled(true);
			mChannelPoint[i].setTag(i);
			mChannelPoint[i].setVisibility(View.VISIBLE);
		}
		mCurSel = 0;
		// Dot 0 is disabled first; refresh then moves the marker with setCurPoint.
		mChannelPoint[mCurSel].setEnabled(false);
	}

	private void loadChildView() {
			webView = new WebView(this);
			// The advertisement page is fetched without cache and with JavaScript on each time the
			// pages are rebuilt.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.loadUrl(advertisementPath);
			mListView.add(webView);
			for (int i = 0; i < pageCount; i++) {
				view = new GridView(this);
				// Each adapter copies its own slice of the list when it is built, so later changes
				// to the list need new grids.
				view.setAdapter(new MyGridViewAdapter(this, mListChannel, i));
				view.setNumColumns(4);
				view.setVerticalScrollBarEnabled(false);
				// The -1 spacing set here is only the default; changeSpace may override it for
				// certain screen sizes.
				view.setVerticalSpacing(-1);
				view.setGravity(Gravity.CENTER);
				view.setHorizontalSpacing(-1);
				view.setPadding(0, Utils.dip2px(this, 16), 0, 0);
				changeSpace(view);
				RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				p1.addRule(RelativeLayout.CENTER_IN_PARENT);
				view.setLayoutParams(p1);
				mListView.add(view);
			}
	}

	private int changeSpace(GridView view) {
		// Treats the first value from Utils.getScreenWidth as width and the second as height. Only
		// a height of 1280, or 960 with a width of 540, gets 16 dp row spacing; every other size
		// keeps the spacing already set. The return value is always 0 and is not used.
		int width = (int) Utils.getScreenWidth(this)[0];
		int height = (int) Utils.getScreenWidth(this)[1];
		switch (height) {
		case 1280:
			view.setVerticalSpacing(Utils.dip2px(this, 16));
			break;
		case 960:
			if (width == 640) {
				view.setVerticalSpacing(-1);
			} else if (width == 540) {
				view.setVerticalSpacing(Utils.dip2px(this, 16));
			} else {
				view.setVerticalSpacing(-1);
			}
			break;
		default:
			break;
		}
		return 0;
	}

	private int changePageSize() {
		int width = (int) Utils.getScreenWidth(this)[0];
		int height = (int) Utils.getScreenWidth(this)[1];
		// Only a height of 1280, or 960 with a width of at least 540, raises the page to 16
		// channels. Any other height leaves pageSize unchanged.
		switch (height) {
		case 1280:
			pageSize = 16;
			break;
		case 960:
			if (width >= 540) {
				pageSize = 16;
			} else {
				pageSize = 12;
			}
			break;
		default:
			break;
		}
		return 0;
	}

	private void setCurPoint(int index) {
		// Valid indexes run from 0 to pageCount inclusive, matching the dot array size, so
		// out-of-range pager positions are ignored.
		if (index < 0 || index > pageCount) {
			return;
		}
		if (mCurSel != index) {
			mChannelPoint[mCurSel].setEnabled(true);
			mChannelPoint[index].setEnabled(false);
			mCurSel = index;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			setCurPoint(index);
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

		public MyGridViewAdapter(Context mContext, List<Channel> mList,
				int pageNum) {
			this.mContext = mContext;
			this.pageNum = pageNum;
			this.mList = new ArrayList<Channel>();
			// Copies the slice [pageNum * pageSize, pageNum * pageSize + pageSize), clipped to the
			// list end. Example: page 2 with pageSize 16 over 33 channels copies only index 32. A
			// null or empty list gives an empty page.
			int startPos = pageNum * pageSize;
			int endPos = startPos + pageSize;
			if (null != mList && !mList.isEmpty()) {
				while (startPos < mList.size() && startPos < endPos) {
					this.mList.add(mList.get(startPos++));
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
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.weibo_channel_item, null);
				// Each cell is forced to 72 by 84 dp, whatever the inflated layout says.
				convertView.setLayoutParams(new AbsListView.LayoutParams(Utils
						.dip2px(mContext, 72), Utils.dip2px(mContext, 84)));
				holder = new ItemHolder();
				holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
				holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
				holder.itemBox = (ImageView) convertView.findViewById(R.id.item_box);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Theme colours and the hidden box are reapplied on every bind, so a recycled view
			// picks up the current theme.
			holder.itemBox.setVisibility(View.GONE);
			holder.itemBox.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.channel_box));
			holder.itemBox.setPadding(0, 0, 0, 0);

			holder.itemText.setTextColor(theme.getColorFromIdentifier(R.color.Channel_Text_color));
			holder.itemText.setShadowLayer(1, 0, 0,
					theme.getColorFromIdentifier(R.color.Channel_Text_color_shadow));

			// 以频道在总列表中的下标作为 id，点击时据此取出频道
			convertView.setId(pageNum * pageSize + position);
			convertView.setOnClickListener(channelOnClick);

			Channel channel = mList.get(position);
			Integer drawableNum = drawableMap.get(channel.getName());

			holder.itemText.setText(channel.getName());

			// Without a bundled icon, a non-empty avatar path is loaded remotely. Otherwise the
			// channel type picks a built-in icon, and unknown types get the default one. The path
			// is kept as a tag on the image view.
			if (drawableNum == null) {
				String path = channel.getAvatar();
				holder.itemImage.setTag(path);
				if (!TextUtils.isEmpty(path)) {
					imageLoader.displayImage(path, holder.itemImage,
							ImageLoader.TYPE_CHANNEL_ICON, theme);
				} else if (channel.getType().equals("topic")) {
					holder.itemImage.setImageResource(R.drawable.remenhuati);
				} else if (channel.getType().equals("comment")) {
					holder.itemImage.setImageResource(R.drawable.remenpinglun);
				} else if (channel.getType().equals("repost")) {
					holder.itemImage.setImageResource(R.drawable.remenzhuanfa);
				} else {
					holder.itemImage.setImageResource(R.drawable.default_channel);
				}
			} else {
				holder.itemImage.setImageResource(drawableNum);
			}

			return convertView;

		}

		private View.OnClickListener channelOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View tmpView) {

				int id = tmpView.getId();
				// The view id is the channel's index in the full list, set in getView. Taking away
				// this page's start gives its place in the slice this cell shows.
				Channel channel = mList.get(id - pageNum * pageSize);
				// The type decides the screen. A topic passes its description as the topic name
				// with task_type 1, web passes its description as the URL, and every other type
				// opens the detail screen with uids, filter, name and type.
				if (channel.getType().equals("topic")) {
					HashMap<String, String> agentmap;
					agentmap = new HashMap<String, String>();
					agentmap.put("topic_name", channel.getDescription());
					FlurryAgent.logEvent("topic", agentmap);

					Intent intent = new Intent();
					intent.setClass(WeiboChannelActivity.this,
							WeiboChannelTopicActivity.class);
					intent.putExtra("topic_name", channel.getDescription());
					intent.putExtra("task_type", 1);
					WeiboChannelActivity.this.startActivity(intent);
				} else if (channel.getType().equals("web")) {
					Intent intent = new Intent();
					intent.setClass(WeiboChannelActivity.this,
							WeiboChannelWebViewActivity.class);
					intent.putExtra("title", channel.getName());
					intent.putExtra("url", channel.getDescription());
					WeiboChannelActivity.this.startActivity(intent);
				} else {
					HashMap<String, String> agentmap;
					agentmap = new HashMap<String, String>();
					agentmap.put("channel_name", channel.getName());
					FlurryAgent.logEvent("channel", agentmap);

					Map<String, String> map = new HashMap<String, String>();
					map.put("channel", channel.getName());
					Bundle bundle = new Bundle();
					bundle.putString("uids", channel.getUids());
					// The channel filter is passed under the key "feature".
					bundle.putString("feature", channel.getFilter());
					bundle.putString("name", channel.getName());
					bundle.putString("type", channel.getType());
					Intent intent = new Intent();
					intent.setClass(WeiboChannelActivity.this,
							WeiboChannelDetailActivity.class);
					intent.putExtras(bundle);
					WeiboChannelActivity.this.startActivity(intent);
				}
			}
		};

		private class ItemHolder {
			ImageView itemImage;
			ImageView itemBox;
			TextView itemText;
		}
	}

	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateTypeValue) {
		// THEME and ALL both reapply the backgrounds; other update types only reach the getTheme
		// call above.
		theme.getTheme();
		switch (updateTypeValue) {
		case THEME:
			initThemeResBacground();
			break;
		case ALL:
			initThemeResBacground();
			break;
		default:
			break;
		}

	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
			((View) arg2).destroyDrawingCache();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so
			// rebuilt pages in mListView replace the old ones.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			// Page 0 is the web view and pages 1 to pageCount are the grids, in the order
			// loadChildView appended them.
			return mListView.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListView.get(arg1), 0);
			return mListView.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

}
