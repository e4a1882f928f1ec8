/*
 * Runs the message-center page inside a parent MainActivity. A ViewPager holds three swipeable
 * lists: @-mentions (index 0), comments (index 1) and direct messages (index 2). Every dispatch
 * switches on mPageNum. fillData, getRefreshData and getMoreDataView each start an async task, and
 * the task's onPostRun calls a matching *Complete method. That method copies MessagesModule's data
 * into this activity's lists and adapters, then rereads the saved unread counts through
 * refreshTitleText. Two Utils flags choose a sub-mode within pages 0 and 1, popup radio buttons
 * change the filter values sent as request parameters, and clickable blocks repeated tab-bar
 * refreshes.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.adapters.AtMeAdapter;
import com.vellefen.sinaweibo.adapters.CommentAdapter;
import com.vellefen.sinaweibo.adapters.DirectMessageAdapter;
import com.vellefen.sinaweibo.asynctask.InfoAtMeCommentAsyncTask;
import com.vellefen.sinaweibo.asynctask.InfoAtMeStatusAsyncTask;
import com.vellefen.sinaweibo.asynctask.InfoCommentAsyncTask;
import com.vellefen.sinaweibo.asynctask.InfoDirectMessageAsyncTask;
import com.vellefen.sinaweibo.asynctask.InfoSendCommentByMeAsyncTask;
import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.domain.Comments;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.theme.SettingChangeListener.UpdateType;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 微信息页面
 * 
 */
public class WeiboInfoActivity extends BaseTabActivity implements
		OnClickListener, OnPageChangeListener, OnCheckedChangeListener {

	// 自定义控件
	private TextView atMeText, commentText, directMessageText;// @我、评论、私信文本按钮
	/**
	 * Pages are addressed by index: 0 is @-mentions, 1 is comments, 2 is direct messages. This is
	 * the same order the lists are added to customListViews.
	 */
	private ViewPager mPager;// viewpager，用于动画
	/**
	 * All three lists are inflated from the same pager layout and differ only in the adapter each
	 * one is given.
	 */
	private CustomListView atMeListView, commentsListView, directMessageListView;// 三个listView，分别是@我、
																					// 评论、私信
	private AtMeAdapter atMeAdapter;// 自定义适配器
	/**
	 * atMeCommentAdapter is created lazily and shares atMeListView with atMeAdapter. Switching
	 * between @-statuses and @-comments replaces the list's adapter rather than its data.
	 */
	private CommentAdapter commentAdapter, atMeCommentAdapter;// 自定义适配器
	private DirectMessageAdapter directMessageAdapter;
	private LinearLayout info_center_layout;// 顶部自定义titleLayout
	/**
	 * The left button opens the filter popup and is visible on pages 0 and 1. The right button
	 * starts the friend search and is visible only on page 2.
	 */
	private ImageView filterGroupButton, selectPeopleButton;// 顶部 左 ，右按钮
	// 弹出窗口
	private View commentSelectView, atMeSelectView;// 弹出窗口的view
	/**
	 * All three groups report to the same onCheckedChanged, which tells the choices apart by the
	 * checked button id, not by the group.
	 */
	private RadioGroup commentsRadioGroup1, atMeRadioGroup1, atMeRadionGroup2;// 弹出窗口的RadioGroup
	private RadioButton allCommentsRadioButton, mettionCommentsRadioButton,
			notMettionCommentsRadioButton, sendCommentsRadioButton;// 弹出窗口的"我收到的评论"、"@我的评论"、"给他人的评论"、"我发出的评论"且其可选的状态
	private TextView atMeSp, commentSp;// 弹出窗口的分隔视图
	private RadioButton atMeAllPeopleRadioButton, atMeMettionPeopleRadioButton,
			atMe_allStatusRadioButton, atMe_OriginalityStatusRadioButton,
			radioFemalewRadionButton;// 弹出窗口的：全部-@我的、@我的微博、全部新微博、原创微博、我的评论、及其可选状态
	/**
	 * Each popup is built on its first opening in leftLayoutOnClick and reused after that.
	 */
	private PopupWindow commentPopup, atMePopup;// 弹出窗口
	// 当前Activity用的参数
	private Activity mParentActivity;// MainActivity
	/**
	 * mTabChildView is the parent's message-tab view. Its click handler either switches to this
	 * tab or refreshes the current page.
	 */
	private View titleView, mTabChildView, infoLayout;// 顶部布局视图（其父布局为WeiboInfoActivity界面布局）、导航栏布局视图、整个布局
	/**
	 * Current page index, 0 to 2. It is set by tab clicks, page swipes, intents and initmPageNum,
	 * and any other value makes every switch fall through to a no-op.
	 */
	private int mPageNum = 0;// pagerview当前位置
	/**
	 * Some completion methods replace this reference with MessagesModule's own status list instead
	 * of copying into it, so afterwards both point at one list.
	 */
	private List<Status> listAtMeStatus = new ArrayList<Status>();// @我的微博的数据
	private List<Comment> listAtMeComment = new ArrayList<Comment>();// @我的评论的数据
	/**
	 * Like listAtMeStatus, this is sometimes replaced by the module's comment list reference. The
	 * adapter is handed each new reference through setListComments.
	 */
	private List<Comment> listComments = new ArrayList<Comment>();// 评论列表的数据
	/**
	 * Never reassigned, only cleared and refilled, so the DM adapter keeps its original list
	 * object.
	 */
	private List<DirectMessage> listDirectMessages = new ArrayList<DirectMessage>();// 私信的直接消息列表数据
	private List<User> listDirectMessageUser = new ArrayList<User>();// 私信的用户数据
	/**
	 * Holds the last users page for direct messages. A non-zero next_cursor is what lets load-more
	 * fetch another DM page.
	 */
	private Users mUsers;// 私信的Users信息
	private LayoutInflater mInflater;
	private final List<CustomListView> customListViews = new ArrayList<CustomListView>();//三个listView列表，
	/**
	 * Cleared when a tab-bar tap starts a refresh. It is set back by the completion methods and by
	 * restore(1) or restore(4), and while it is false further taps on the tab view do nothing.
	 */
	private boolean clickable = true;// 点击事件的阻止标志，避免多次点击
	// 当前页，广播接收者
	private boolean fromOnNewIntent = false;// 表示是否来自onNewIntent
	private AtMeReceiver mReceiver;// 广播接收者
	// 共用参数
	private int atMeCommentNum = 0;//@我的评论数量
	private int atMeStatusNum = 0;//@我的微博数量
	private int commentNum = 0;//评论数量
	private int dmNum = 0;//私信数量
	/**
	 * For example, 3 @-comments and 2 @-statuses give 5, shown as "(5)" after the @ tab label.
	 */
	private int mentionNum = 0;//atMeCommentNum + atMeStatusNum
	/**
	 * The three filter values are sent as strings under "filter_by_author" or "filter_by_type".
	 * The popup radio buttons set them: author 0 or 1 for @-mentions, 0 to 2 for comments, and
	 * type 0 or 1.
	 */
	private int atMe_filter_by_author = 0;//@我的微博查看的作者 默认为0，0 表示所有人
	private int atMe_filter_by_type = 0;//@我的微博 查看的微博的类别，默认为0，0 表示全部微博
	private int comment_filter_by_author = 0;//评论查看的作者 默认为0，0 表示所有人
	
	/**
	 * At most one task per group is kept. The reset methods cancel the previous task before a new
	 * one is started, so an old result cannot overwrite a newer request.
	 */
	private AsyncTask<HashMap<String, String>, Void, Throwable> infoAtMeCommentTask;
	private AsyncTask<HashMap<String, String>, Void, Throwable> infoAtMeStatusTask;
	private AsyncTask<HashMap<String, String>, Void, Throwable> infoCommentTask;
	private AsyncTask<Void, Void, Throwable> infoDMTask;
	private AsyncTask<Void, Void, Throwable> infoCommentSendByMeTask;
	/**
	 * Both maps are reused for every request, and each task's onPreStart clears and refills the
	 * map before the request is sent.
	 */
	final HashMap<String, String> atMeParamsMap = new HashMap<String, String>();
	final HashMap<String, String> commentParamsMap = new HashMap<String, String>();
	
	/**
	 * 构造函数，主要完成：隐藏标题、设置布局、设置屏幕方向
	 */
	public WeiboInfoActivity() {
		// These settings are stored in the constructor, so they are already in place when the
		// first lifecycle method runs.
		super.setTitleFlag(false);
		super.setLayoutResID(R.layout.weiboinfo);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParent returns the activity that embeds this one as a tab. It is null when this
		// activity runs on its own.
		mParentActivity = getParent();// 获取父Activity（MainActivity）
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent can arrive while the field is still unset, so the parent is looked up again
		// here.
		if (mParentActivity == null) {
			mParentActivity = getParent();
		}
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// -1 means no tab was requested. The extra is removed afterwards so that the same
			// intent does not jump to that tab a second time.
			int pageNum = bundle.getInt("infor_tab_index", -1);
			if (pageNum != -1) {
				mPageNum = pageNum;
				intent.removeExtra("infor_tab_index");
				// A page change here runs onPageSelected, whose fillData resets fromOnNewIntent.
				// The flag is therefore set only after this call, so that the explicit fillData
				// below sees it as true.
				mPager.setCurrentItem(mPageNum);
				fromOnNewIntent = true;
				fillData();
			}
		}
	}

	/**
	 * 返回Extras里面是否有"infor_tab_index"，有？返回true。返回false
	 * 
	 * @return
	 */
	private boolean getIntentData() {
		// Returns whether a tab index came with the launch intent. It also consumes the extra and
		// leaves the index in mPageNum.
		boolean isHasIntent = false;
		// getExtras can return null when the launch intent carries no extras, and then no tab
		// index is taken.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			int pageNum = bundle.getInt("infor_tab_index", -1);
			if (pageNum != -1) {
				mPageNum = pageNum;
				isHasIntent = true;
				intent.removeExtra("infor_tab_index");
			}
		}
		return isHasIntent;
	}

	@Override
	public void initView() {
		// 模板上的View
		infoLayout = findViewById(R.id.info_layout);
		// The header view holds the three tab labels and the two side buttons, so they are found
		// through it.
		titleView = findViewById(R.id.weibo_infor_head);
		// 自定义控件
		info_center_layout = (LinearLayout) titleView
				.findViewById(R.id.info_center_layout);
		filterGroupButton = (ImageView) titleView
				.findViewById(R.id.filter_group);// 顶部左边按钮
		selectPeopleButton = (ImageView) titleView
				.findViewById(R.id.select_people);// 顶部右边按钮
		atMeText = (TextView) titleView.findViewById(R.id.weiboinfo_atMe);// 顶部
																			// "@我的"
		commentText = (TextView) titleView.findViewById(R.id.weiboinfo_comment);// 顶部
																				// "评论"
		directMessageText = (TextView) titleView
				.findViewById(R.id.weiboinfo_directmessage);// 顶部 "私信"
		mPager = (ViewPager) findViewById(R.id.weiboinfo_vPager);// 滑动切换页面
		// 初始化标题
		atMeText.setText(getResources().getString(R.string.at_me));
		commentText.setText(getResources().getString(R.string.title_comment));
		directMessageText.setText(getResources().getString(
				R.string.directmessage));
		// 获得LayoutInflater
		mInflater = getLayoutInflater();
		// 初始化viewpage 里面放的三个ListView
		atMeListView = (CustomListView) mInflater.inflate(
				R.layout.weibo_infor_pager, null);
		commentsListView = (CustomListView) mInflater.inflate(
				R.layout.weibo_infor_pager, null);
		directMessageListView = (CustomListView) mInflater.inflate(
				R.layout.weibo_infor_pager, null);
		// The insertion order fixes the index that mPageNum uses to reach each list.
		// MyPagerAdapter shows the pages in this same order.
		customListViews.add(atMeListView);
		customListViews.add(commentsListView);
		customListViews.add(directMessageListView);
		//创建三个ListView的适配器并：设置数据源data+填充视图view；为三个ListView添加适配器
		atMeAdapter = new AtMeAdapter(this, theme, listAtMeStatus, imageLoader);
		commentAdapter = new CommentAdapter(this, listComments, theme,
				imageLoader);
		directMessageAdapter = new DirectMessageAdapter(this, theme,
				listDirectMessages, listDirectMessageUser, imageLoader);
		atMeListView.setAdapter(atMeAdapter);
		commentsListView.setAdapter(commentAdapter);
		directMessageListView.setAdapter(directMessageAdapter);
		
		// 导航栏信息中心 布局
		mTabChildView = ((MainActivity) getParent()).mTabMsgLayout;
		// 创建atMe所选的布局（顶部“@我的”选择后出现的弹出窗口VIEW）
		atMeSelectView = mInflater.inflate(
				R.layout.weibo_infor_pager_atme_slider, null);
		// 初始化atMeSelectView，创建弹出窗口的view和其可选的状态（两个RadioGroup、五个RadioButton+一个Textview）
		atMeSp = (TextView) atMeSelectView.findViewById(R.id.sp);
		atMeRadioGroup1 = (RadioGroup) atMeSelectView
				.findViewById(R.id.radioAtMe1);
		atMeRadionGroup2 = (RadioGroup) atMeSelectView
				.findViewById(R.id.radioAtMe2);
		atMeAllPeopleRadioButton = (RadioButton) atMeSelectView
				.findViewById(R.id.atMe_allPeople);
		atMeMettionPeopleRadioButton = (RadioButton) atMeSelectView
				.findViewById(R.id.atMe_mettionPeople);
		atMe_allStatusRadioButton = (RadioButton) atMeSelectView
				.findViewById(R.id.atMe_allStatus);
		atMe_OriginalityStatusRadioButton = (RadioButton) atMeSelectView
				.findViewById(R.id.atMe_OriginalityStatus);
		radioFemalewRadionButton = (RadioButton) atMeSelectView
				.findViewById(R.id.radioFemalew);
		//创建评论所选的布局（顶部“评论”选择后出现的弹出窗口VIEW）
		commentSelectView = mInflater.inflate(
				R.layout.weibo_infor_pager_comments_slider, null);
		//初始化commentSelectView，创建弹出窗口的view和其可选的状态（四个RadioButton+一个RadioGroup）
		commentsRadioGroup1 = (RadioGroup) commentSelectView
				.findViewById(R.id.radioComments1);
		commentSp = (TextView) commentSelectView.findViewById(R.id.sp);
		allCommentsRadioButton = (RadioButton) commentSelectView
				.findViewById(R.id.allComments);
		mettionCommentsRadioButton = (RadioButton) commentSelectView
				.findViewById(R.id.mettionComments);
		notMettionCommentsRadioButton = (RadioButton) commentSelectView
				.findViewById(R.id.notMettionComments);
		sendCommentsRadioButton = (RadioButton) commentSelectView
				.findViewById(R.id.sendComments);
//		--------------------------注册广播接收者，并重置设置参数
		registerReceivers();
		// The Utils flags are reset first. refreshTitleText then loads the unread counts, and
		// initmPageNum below reads those counts and may switch the @-comment flag back on.
		initSeetingData();
//		------------------------用保存的未读数更新顶部title栏（“@我的”“评论”“私信”后显示(count)）
		refreshTitleText();
//		-----------------------三个View添加到适配器里-----------------------------------------------
		mPager.setAdapter(new MyPagerAdapter(customListViews));
		// The listener is attached before the initial setCurrentItem, so a move away from page 0
		// there also reaches onPageSelected.
		mPager.setOnPageChangeListener(this);
//		-----------------------Intent有消息传入，设置mPageNum，进入相应的标签
		if (!getIntentData()) {
			// With no explicit tab index, the starting page is chosen from the unread counts.
			initmPageNum();
		} else {
			mPager.setCurrentItem(mPageNum);
		}
	}

	/**
	 * 初始化mPageNum，用于让mPager设置CurrentItem
	 */
	private void initmPageNum() {
		// Priority is @-statuses, then @-comments, then comments, then DMs. For example, counts of
		// 0, 3, 5 and 1 choose page 0 in @-comment mode. If all four counts are zero, mPageNum
		// keeps its previous value.
		if (atMeStatusNum > 0) {
			Utils.setAtMeComment(this, false);
			mPageNum = 0;// @我的
		} else if (atMeCommentNum > 0) {
			Utils.setAtMeComment(this, true);
			mPageNum = 0;// @我的
		} else if (commentNum > 0) {
			Utils.setUserSendCommentsForMe(this, false);
			mPageNum = 1;// 评论
		} else if (dmNum > 0) {
			Utils.setUserSendCommentsForMe(this, false);
			mPageNum = 2;// 私信
		}
		// The pager is moved even when mPageNum did not change, which has no effect when the page
		// is already current.
		mPager.setCurrentItem(mPageNum);
	}

	/**
	 * 注册广播接收者：收到新消息广播时刷新顶部标签上的未读数（refreshTitleText（））
	 */
	private void registerReceivers() {
		// The same receiver instance is reused, and onDestroy unregisters it.
		if (mReceiver == null) {
			mReceiver = new AtMeReceiver();
		}
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action only makes the tab labels reread the saved unread counts.
		// No list data is fetched.
		filter.addAction("com.vellefen.action.action_weiboinfo_notifaction_id");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 重置settingsUtils
	 */
	private void initSeetingData() {
		// 重置settingsUtils参数
		Utils.setAtMeComment(this, false);		
		Utils.setUserSendCommentsForMe(this, false);
	}

	@Override
	public void initListener() {
		atMeText.setOnClickListener(this);
		commentText.setOnClickListener(this);
		directMessageText.setOnClickListener(this);
		filterGroupButton.setOnClickListener(this);
		selectPeopleButton.setOnClickListener(this);
		// Tab index 1 is treated as this page's tab. A tap from another tab switches to it, and a
		// tap while it is already shown works as a refresh button.
		mTabChildView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mParentAc = (MainActivity) getParent();
				int nCureentTabIndex = mParentAc.mTabHost.getCurrentTab();
				if (nCureentTabIndex != 1) {
					mParentAc.mTabHost.setCurrentTab(1);
				} else {
					if (Utils.hasInternet(WeiboInfoActivity.this)) {
						// The refresh starts only while clickable is true, and the completion
						// methods set it back.
						if (clickable) {
							clickable = false;
							setPotitionToTop();
							getRefreshDataView();
						}
					} else {
						mApp.showToast(R.string.no_internet, 100, true);
					}
				}
			}
		});
		atMeRadioGroup1.setOnCheckedChangeListener(this);
		atMeRadionGroup2.setOnCheckedChangeListener(this);
		commentsRadioGroup1.setOnCheckedChangeListener(this);
		// Each list gets its own listeners, but both listener types act through mPageNum. They
		// therefore always work on the page shown now, whichever list fired.
		for (CustomListView infoListView : customListViews) {
			infoListView.setonRefreshListener(new DropDownRefreshListener());// 下拉刷新
			infoListView.setOnClickmMoreViewListener(new MoreOnClickListener());// 加载更多
		}
	}

	/**
	 * 到网络上刷新最新数据前，把列表位置滚动到最顶端
	 */
	private void setPotitionToTop() {
		// Only a list that is scrolled away from its first row is moved. Any other index does
		// nothing.
		switch (mPageNum) {
		case 0:
			if (atMeListView.getFirstVisiblePosition() != 0) {
				atMeListView.setSelection(0);
			}
			break;
		case 1:
			if (commentsListView.getFirstVisiblePosition() != 0) {
				commentsListView.setSelection(0);
			}
			break;
		case 2:
			if (directMessageListView.getFirstVisiblePosition() != 0) {
				directMessageListView.setSelection(0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 刷新view数据
	 */
	private void getRefreshDataView() {
		// initmPageNum runs first and may jump to another page and flip the Utils flags. For
		// example, a refresh from the DM page with 2 unread comments reloads page 1.
		initmPageNum();
		getRefreshData();
	}

	/**
	 * 到网络请求后台更新数据
	 */
	private void getRefreshData() {
		// Pages 0 and 1 each have two sources, and the Utils flags choose between them: @-comments
		// or @-statuses, comments sent by me or received comments.
		switch (mPageNum) {
		case 0:
			if (Utils.getAtMeComment(this)) {
				refreshAtMeComment();//刷新AtMeComment
			} else {
				refreshAtMeStatus();//刷新AtMeStatus
			}
			break;
		case 1:
			if (Utils.getUserSendCommentsForMe(this)) {
				refreshCommentSendByMe();//刷新SendByMe评论
			} else {
				refreshComment();//刷新Comment （从网络）
			}
			break;
		case 2:
			refreshDirectMessage();//刷新dm （从网络）
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重置DM任务：存在且未取消，那么取消并置空
	 */
	private void resetDMTask() {
		// A task that has already finished is cancelled without effect. A task that was already
		// cancelled stays referenced until the next start replaces it.
		if (infoDMTask != null && !infoDMTask.isCancelled()) {
			infoDMTask.cancel(true);
			infoDMTask = null;
		}
	}

	/**
	 * 请求网络更新dm并填充directMessageListView到适配器
	 */
	private void refreshDirectMessage() {
		resetDMTask();
		// The mode argument follows the same convention in every method here: 1 for refresh, 2 for
		// load more, 3 for a first fill.
		infoDMTask = new InfoDirectMessageAsyncTask(this, directMessageListView, 1) {
			@Override
			protected void onPostRun(Void result) {
				fillOrRefreshDMComplete();
			}
		}.execute();
	}

	/**
	 * 从网络更新commentSendByMe，并填充commentsListView到适配器
	 */
	private void refreshCommentSendByMe() {
		// Both comment tasks draw on commentsListView and MessagesModule's commentList, so both
		// are cancelled before either kind starts.
		resetInfoCommentTask();
		infoCommentSendByMeTask = new InfoSendCommentByMeAsyncTask(this, commentsListView, 1) {
			@Override
			protected void onPostRun(Void result) {
				loadSendCommentByMeComplete(1);
			}
		}.execute();
	}

	/**
	 * 从网络刷新comment
	 */
	private void refreshComment() {
		resetInfoCommentTask();
		infoCommentTask = new InfoCommentAsyncTask(this, commentsListView, 1) {
			@Override
			protected void onPreStart() {
				// The parameters are rebuilt just before the request runs. A filter changed after
				// the task was created therefore still applies.
				resetCommentParams();
			}
			@Override
			protected void onPostRun(Void result) {
				refreshCommentComplete();
			}
		}.execute(commentParamsMap);
	}

	/**
	 * Cancels and clears both comment tasks. One that was already cancelled is left in place.
	 */
	private void resetInfoCommentTask() {
		if (infoCommentTask != null && !infoCommentTask.isCancelled()) {
			infoCommentTask.cancel(true);
			infoCommentTask = null;
		}
		if (infoCommentSendByMeTask != null && !infoCommentSendByMeTask.isCancelled()) {
			infoCommentSendByMeTask.cancel(true);
			infoCommentSendByMeTask = null;
		}
	}

	/**
	 * Received comments take only the author filter: 0 for all, 1 for mentioned people, 2 for
	 * comments given to others.
	 */
	private void resetCommentParams() {
		commentParamsMap.clear();
		commentParamsMap.put("filter_by_author", String.valueOf(comment_filter_by_author));
	}
	
	/**
	 * 根据状态结束当前列表的刷新或加载更多
	 * @param state 1：刷新，2：加载更多，4：刷新
	 */
	public void restore(int state) {
		// States 1 and 4 both end the pull-to-refresh and re-enable the tab-bar refresh. State 2
		// only ends the load-more footer. The list is chosen by the current mPageNum, so if the
		// page changed meanwhile, the list shown now is the one completed.
		switch (state) {
		case 1:
			clickable = true;
			customListViews.get(mPageNum).onRefreshComplete();
			break;
		case 2:
			customListViews.get(mPageNum).moreDataloadComplete();
			break;
		case 4:
			clickable = true;
			customListViews.get(mPageNum).onRefreshComplete();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新文本颜色和左右按钮的显示
	 */
	private void refreshTitleTextViewShadowColor() {
		// The current tab gets the full title color and the others the 70 color. Pages 0 and 1
		// show the filter button, and page 2 shows the add-person button instead.
		switch (mPageNum) {
		case 0:
			atMeText.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Title_color));
			commentText.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Title_70_color));
			directMessageText.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Title_70_color));
			filterGroupButton.setVisibility(View.VISIBLE);
			selectPeopleButton.setVisibility(View.INVISIBLE);
			break;
		case 1:
			commentText.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Title_color));
			atMeText.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Title_70_color));
			directMessageText.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Title_70_color));
			filterGroupButton.setVisibility(View.VISIBLE);
			selectPeopleButton.setVisibility(View.INVISIBLE);
			break;
		case 2:
			directMessageText.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Title_color));
			atMeText.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Title_70_color));
			commentText.setTextColor(theme
					.getColorFromIdentifier(R.color.Mask_Title_70_color));
			filterGroupButton.setVisibility(View.INVISIBLE);
			selectPeopleButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载更多Data
	 */
	private void getMoreDataView() {
		// A count of -1 means unknown, set when a filter changes, and a count above 0 means more
		// items remain. Either case starts a load. A count of 0 shows the no-more-data message.
		// For DMs, a missing users page or a next_cursor of 0 stops loading.
		switch (mPageNum) {
		case 0:
			if (Utils.getAtMeComment(WeiboInfoActivity.this)) {
				if (MessagesModule.getInstance(this).moreAtMeCountOfComment > 0 || MessagesModule
						.getInstance(this).moreAtMeCountOfComment == -1) {
					loadMoreAtMeComment();
				} else {
					noMoreDataLoad();
				}
			} else {
				if ((MessagesModule.getInstance(this).moreAtMeCountOfStatuses == -1)
						|| (MessagesModule.getInstance(this).moreAtMeCountOfStatuses > 0)) {
					loadMoreAtMeStatus();
				} else {
					noMoreDataLoad();
				}
			}
			break;
		// On page 1 the remaining-count check comes before the sub-mode is chosen, so both comment
		// kinds are gated by moreCountOfComments.
		case 1:
			if ((MessagesModule.getInstance(this).moreCountOfComments == -1)
					|| (MessagesModule.getInstance(this).moreCountOfComments > 0)) {
				if (Utils.getUserSendCommentsForMe(WeiboInfoActivity.this)) {
					loadMoreCommentSendByMe();
				} else {
					loadMoreComment();
				}
			} else {
				noMoreDataLoad();
			}
			break;
		case 2:
			if ((mUsers != null) && (mUsers.getNext_cursor() != 0)) {
				loadMoreDM();
			} else {
				noMoreDataLoad();
			}
			break;
		default:
			break;
		}
	}

	// 加载更多私信列表

	private void loadMoreDM() {
		// Starting the DM load-more cancels any DM refresh or fill still running.
		resetDMTask();
		infoDMTask = new InfoDirectMessageAsyncTask(this, directMessageListView, 2) {
			@Override
			protected void onPostRun(Void result) {
				loadMoreDMComplete();
			}
		}.execute();
	}

	/**
	 * 加载更多我的评论
	 */
	private void loadMoreCommentSendByMe() {
		resetInfoCommentTask();
		infoCommentSendByMeTask = new InfoSendCommentByMeAsyncTask(this, commentsListView, 2) {
			@Override
			protected void onPostRun(Void result) {
				loadMoreCommentComplete();
			}
		}.execute();
	}

	/**
	 * 加载更多评论
	 */
	private void loadMoreComment() {
		resetInfoCommentTask();
		infoCommentTask = new InfoCommentAsyncTask(this, commentsListView, 2) {
			@Override
			protected void onPreStart() {
				resetCommentParams();
			}

			@Override
			protected void onPostRun(Void result) {
				loadMoreCommentComplete();
			}
		}.execute(commentParamsMap);
	}

	/**
	 * The footer text is replaced and the load-more state ended, so the list leaves its loading
	 * state even though no task ran.
	 */
	private void noMoreDataLoad() {
		mApp.showToast(R.string.no_more_data, Toast.LENGTH_SHORT, true);
		customListViews.get(mPageNum).mMoreText
				.setText(getResources().getString(R.string.no_more_data));
		customListViews.get(mPageNum).moreDataloadComplete();
	}

	/**
	 * 加载更多@我的评论
	 */
	private void loadMoreAtMeComment() {
		// The @-comment and @-status tasks are mutually exclusive. Starting either one cancels
		// both first.
		resetAtMeTask();
		infoAtMeCommentTask = new InfoAtMeCommentAsyncTask(this, atMeListView, 2) {
			@Override
			protected void onPreStart() {
				resetAtMeCommentParams();
			}

			@Override
			protected void onPostRun(Void result) {
				refreshOrLoadMoreAtMeCommentComplete(2);
			}
		}.execute(atMeParamsMap);
	}

	/**
	 * 加载更多@我的微博
	 */
	private void loadMoreAtMeStatus() {
		resetAtMeTask();
		infoAtMeStatusTask = new InfoAtMeStatusAsyncTask(this, atMeListView, 2) {
			@Override
			protected void onPreStart() {
				resetAtMeStatusParams();
			}

			@Override
			protected void onPostRun(Void result) {
				refreshOrLoadMoreAtMeStatusComplete(2);
			}
		}.execute(atMeParamsMap);
	}

	/**
	 * Both @ tasks share atMeListView and atMeParamsMap, so a new @ request of either kind cancels
	 * both.
	 */
	private void resetAtMeTask() {
		if (infoAtMeStatusTask != null && !infoAtMeStatusTask.isCancelled()) {
			infoAtMeStatusTask.cancel(true);
			infoAtMeStatusTask = null;
		}
		if (infoAtMeCommentTask != null && !infoAtMeCommentTask.isCancelled()) {
			infoAtMeCommentTask.cancel(true);
			infoAtMeCommentTask = null;
		}
	}

	@Override
	public void initData() {
		// The first fill goes through the same page-dependent path as swipes and intents.
		fillData();
	}

	/**
	 * 根据当前页填充数据：有未读数时从网络获取，否则使用已有或本地数据
	 */
	private void fillData() {
		// For each page, fillData chooses between a network fetch, the data MessagesModule already
		// holds, local storage, or doing nothing. A list that already has rows and no unread items
		// is left alone, unless this call follows onNewIntent, which forces a refresh.
		switch (mPageNum) {
		case 0:
			//Utils.getAtMeComment == true
			if (Utils.getAtMeComment(WeiboInfoActivity.this)) {
				// fillingData is true when the list has no rows yet. Unlike the status branch, the
				// comment branch then always fetches from the network and never checks the module
				// or local storage.
				boolean fillingData = (listAtMeComment == null)||(listAtMeComment
						.size() == 0) ? true : false;
				if (!fillingData && atMeCommentNum <= 0) {
					if (!fillingData && fromOnNewIntent) {
						refreshAtMeComment();
					}
				} else {
					fillAtMeComment();
				}
			} else {
				boolean fillingData = (listAtMeStatus == null) ||(listAtMeStatus.size() == 0) ? true:false;
				// Example: 5 statuses shown and 0 unread does nothing on a plain swipe, and
				// refreshes only after onNewIntent. With 0 rows and 2 unread, it fetches from the
				// network.
				if (!fillingData && atMeStatusNum <= 0) {
					if (!fillingData && fromOnNewIntent) {
						refreshAtMeStatus();
					}
				} else {
					if (atMeStatusNum > 0) {
						fillAtMeStatus();
					} else {
						// Without unread items, data the module already holds is used first, then
						// local storage. The network is used only when both are empty.
						if (MessagesModule.getInstance(this).atMeStatuses == null) {
							MessagesModule.getInstance(this).fillAtMeStatusDataFromLocal();
							Statuses atMeLocalStatuses = MessagesModule.getInstance(this).atMeStatuses;
							if (atMeLocalStatuses == null) {
								fillAtMeStatus();
							} else {
								fillAtMeStatusComplete();
							}
						} else {
							fillAtMeStatusComplete();
						}
					}
				}
			}
			break;
		case 1:
			// Same decision as the @-status branch: unread comments or an empty cache lead to a
			// network fill, otherwise module or local data is shown.
			boolean fillingData = (listComments == null) ||(listComments.size() == 0) ? true: false;
			if (!fillingData && commentNum <= 0) {
				if (!fillingData && fromOnNewIntent) {
					getRefreshData();
				}
			} else {
				if (commentNum > 0) {
					fillComment();
				} else {
					if (MessagesModule.getInstance(this).commentList == null) {
						Comments localComments = MessagesModule
								.getInstance(this)
								.fillCommentDataFromLocal();
						if (localComments == null) {
							fillComment();
						} else {
							fillCommentComplete();
						}
					} else {
						fillCommentComplete();
					}
				}
			}
			break;
		case 2:
			// This list is never null, so the check comes down to whether any DM rows are shown
			// yet.
			boolean fillingDirectMessage = (listDirectMessages != null && listDirectMessages
					.size() == 0) ? true
					: false;
			if (fillingDirectMessage) {
				if (dmNum > 0) {
					refreshDirectMessage();
				} else {
					// With no unread DMs, the module's users are used, then local storage. A
					// network refresh runs only if both yield nothing.
					if (MessagesModule.getInstance(this).users == null) {
						MessagesModule.getInstance(this)
								.fillDirecMessageDataFromLocal();
						if (MessagesModule.getInstance(this).users == null) {
							refreshDirectMessage();
						} else {
							fillOrRefreshDMComplete();
						}
					} else {
						fillOrRefreshDMComplete();
					}
				}
			} else if (fromOnNewIntent && (listDirectMessages != null && listDirectMessages.size() > 0)) {
				// DMs already shown are refreshed only after onNewIntent. A plain swipe back keeps
				// them as they are.
				getRefreshData();
			}
			break;
		default:
			break;
		}
		// Cleared on every path, so only the first fill after onNewIntent forces a refresh.
		fromOnNewIntent = false;
	}

	
	/**
	 * 创建评论的Info AsyncTask，填充数据到评论完成
	 */
	private void fillComment() {
		resetInfoCommentTask();
		// Mode 3 is a first fill. Its completion calls setAdapter again, which redraws the list
		// from its top.
		infoCommentTask = new InfoCommentAsyncTask(this, commentsListView, 3) {
			@Override
			protected void onPreStart() {
				resetCommentParams();
			}
			@Override
			protected void onPostRun(Void result) {
				fillCommentComplete();
			}
		}.execute(commentParamsMap);
	}

	/**
	 * 创建@我的评论的Info AsyncTask刷新数据
	 */
	private void refreshAtMeComment() {
		resetAtMeTask();
		infoAtMeCommentTask = new InfoAtMeCommentAsyncTask(this, atMeListView, 1) {
			@Override
			protected void onPreStart() {
				resetAtMeCommentParams();
			}
			@Override
			protected void onPostRun(Void result) {
				// The refresh paths re-enable the tab-bar refresh here before the completion
				// method runs.
				clickable = true;
				refreshOrLoadMoreAtMeCommentComplete(1);
			}
		}.execute(atMeParamsMap);
	}

	/**
	 * @-comments take only the author filter, while the @-status parameters also include the type
	 * filter.
	 */
	private void resetAtMeCommentParams() {
		atMeParamsMap.clear();
		atMeParamsMap.put("filter_by_author", String.valueOf(atMe_filter_by_author));
	}

	/**
	 * 创建@我的微博的Info AsyncTask刷新数据
	 */
	private void refreshAtMeStatus() {
		resetAtMeTask();
		infoAtMeStatusTask = new InfoAtMeStatusAsyncTask(this, atMeListView, 1) {
			@Override
			protected void onPreStart() {
				resetAtMeStatusParams();
			}
			
			@Override
			protected void onPostRun(Void result) {
				clickable = true;
				refreshOrLoadMoreAtMeStatusComplete(1);
			}
		}.execute(atMeParamsMap);
	}

	/**
	 * 创建@我的评论的Info AsyncTask填充数据
	 */
	private void fillAtMeComment() {
		resetAtMeTask();
		infoAtMeCommentTask = new InfoAtMeCommentAsyncTask(this, atMeListView, 3) {
			@Override
			protected void onPreStart() {
				resetAtMeCommentParams();
			}

			@Override
			protected void onPostRun(Void result) {
				fillAtMeCommentComplete();
			}
		}.execute(atMeParamsMap);
	}

	/**
	 * 创建@我的微博的Info AsyncTask填充数据
	 */
	private void fillAtMeStatus() {
		resetAtMeTask();
		// Used after a filter change as well as on first show, so the list is rebuilt with the new
		// parameters.
		infoAtMeStatusTask = new InfoAtMeStatusAsyncTask(this, atMeListView, 3) {
			@Override
			protected void onPreStart() {
				resetAtMeStatusParams();
			}
			
			@Override
			protected void onPostRun(Void result) {
				fillAtMeStatusComplete();
			}
		}.execute(atMeParamsMap);
	}

	@Override
	public void initThemeResBacground() {
		//设置各个view的背景
		//weibo_infor_head
		titleView.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		// Setting a drawable background can replace the view's padding with the drawable's own
		// padding, so padding is set again after every background change.
		titleView.setPadding(0, 0, 0, 0);
		//atme_siler
		atMeSelectView.setBackgroundDrawable(theme	//atme弹出框
				.getDrawableFromIdentifier(R.drawable.group_bar_bg));
		atMeSp.setBackgroundDrawable(theme		//atme弹出框
				.getDrawableFromIdentifier(R.drawable.sidebar_left_sp));
		atMeSp.setPadding(0, 0, 0, 0);
		//atMeAllPeopleRadioButton
		atMeAllPeopleRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		// The popup items are indented by 40dp, converted to pixels for this screen.
		atMeAllPeopleRadioButton.setPadding(Utils.dip2px(this, 40), 0, 0, 0);
		//atMeMettionPeopleRadioButton
		atMeMettionPeopleRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		atMeMettionPeopleRadioButton.setPadding(Utils.dip2px(this, 40), 0, 0, 0);
		//atMe_allStatusRadioButton
		atMe_allStatusRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		atMe_allStatusRadioButton.setPadding(Utils.dip2px(this, 40), 0, 0, 0);
		//atMe_OriginalityStatusRadioButton
		atMe_OriginalityStatusRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		atMe_OriginalityStatusRadioButton.setPadding(Utils.dip2px(this, 40), 0, 0, 0);
		//radioFemalewRadionButton
		radioFemalewRadionButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		radioFemalewRadionButton.setPadding(Utils.dip2px(this, 40), 0, 0, 0);
		//设置按钮文字颜色
		atMeAllPeopleRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
		radioFemalewRadionButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		atMeMettionPeopleRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		atMe_allStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
		atMe_OriginalityStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		//commentSelectView（comment_popup）
		commentSelectView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_bar_bg));
		commentSp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_sp));
		commentSp.setPadding(0, 0, 0, 0);
		//四个itemButton
		allCommentsRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		allCommentsRadioButton.setPadding(Utils.dip2px(this, 40), 0, 0, 0);
		mettionCommentsRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		mettionCommentsRadioButton.setPadding(Utils.dip2px(this, 40), 0, 0, 0);
		notMettionCommentsRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		notMettionCommentsRadioButton.setPadding(Utils.dip2px(this, 40), 0, 0, 0);
		sendCommentsRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		sendCommentsRadioButton.setPadding(Utils.dip2px(this, 40), 0, 0, 0);
		allCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
		mettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		notMettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		sendCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		//weiboinfo_layout背景
		infoLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.index_listview_bg_repeat));
		// info_head_icon_bg
		filterGroupButton.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_m_selector));
		filterGroupButton.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_icon_group));
		filterGroupButton.setPadding(0, 0, 0, 0);		
		// split_title_people_bg
		selectPeopleButton.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_m_selector));
		selectPeopleButton.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_icon_plus));
		// The add-person icon gets 8dp of padding on every side. The filter icon instead gets zero
		// padding.
		int padding8 = Utils.dip2px(this, 8);
		selectPeopleButton.setPadding(padding8, padding8, padding8, padding8);
		// info_center_bg
		info_center_layout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.button_title_selector));
		info_center_layout.setPadding(0, 0, 0, 0);
		// The tab colors and button visibility depend on mPageNum, so they are applied again after
		// every theme change.
		refreshTitleTextViewShadowColor();
	}

	/**
	 * Left empty, so requests made through the base class's refresh hook do nothing on this page.
	 */
	@Override
	public void refresh(Object... param) {
	}

	// 加载更多私信列表完成

	private void loadMoreDMComplete() {
		// The shown rows are replaced by the module's whole received-DM list, not appended to it.
		// The adapter is only notified, so the scroll position is kept.
		List<DirectMessage> directMessageList = MessagesModule.getInstance(
				this).receivedirectMessageList;
		if (directMessageList != null) {
			listDirectMessages.clear();
			listDirectMessages.addAll(directMessageList);
			directMessageAdapter.setListDirectMessages(listDirectMessages);
			if (MessagesModule.getInstance(this).users != null) {
				mUsers = MessagesModule.getInstance(this).users;
				listDirectMessageUser.clear();
				listDirectMessageUser.addAll(mUsers.getUserList());
				directMessageAdapter
						.setListDirectMessageUser(listDirectMessageUser);
			}
			directMessageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置directMessageAdapter的数据源，并设置适配器。同时更新顶部“私信”标签上的状态值。
	 */
	private void fillOrRefreshDMComplete() {
		// The list is reattached only when users are present, which resets its scroll position.
		// Without users, the DM rows are copied but the adapter is not notified here.
		List<DirectMessage> directMessageList = MessagesModule.getInstance(
				this).receivedirectMessageList;
		if (directMessageList != null) {
			listDirectMessages.clear();
			listDirectMessages.addAll(directMessageList);
			directMessageAdapter.setListDirectMessages(listDirectMessages);
			if (MessagesModule.getInstance(this).users != null) {
				mUsers = MessagesModule.getInstance(this).users;
				listDirectMessageUser.clear();
				listDirectMessageUser.addAll(mUsers.getUserList());
				directMessageAdapter
						.setListDirectMessageUser(listDirectMessageUser);
				directMessageListView.setAdapter(directMessageAdapter);
			}
			refreshTitleText();
		}
	}

	/**
	 * 填充评论完成
	 */
	private void fillCommentComplete() {
		// Used by both first-fill paths, for received comments and for comments sent by me.
		// Nothing changes when the module holds no comment list.
		clickable = true;
		Comments commentList = MessagesModule.getInstance(this).commentList;
		if (commentList != null) {
			if (MessagesModule.getInstance(this).commentList.commentList != null) {
				listComments = MessagesModule.getInstance(this).commentList.commentList;
				commentAdapter.setListComments(listComments);
				commentsListView.setAdapter(commentAdapter);
				refreshTitleText();
			}
		}
	}

	/**
	 * 加载发送评论完成
	 */
	private void loadSendCommentByMeComplete(int type) {
		// This is called here with type 1 only, so it notifies the adapter and keeps the scroll
		// position instead of reattaching it.
		clickable = true;
		Comments commentList = MessagesModule.getInstance(this).commentList;
		if (commentList != null) {
			listComments.clear();
			listComments.addAll(commentList.commentList);
			commentAdapter.setListComments(listComments);
			if (type == 3) {
				commentsListView.setAdapter(commentAdapter);
			} else {
				commentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 加载更多评论完成
	 */
	private void loadMoreCommentComplete() {
		// Load-more relies on the module holding the full comment list, which replaces the shown
		// one. There is no setAdapter call, so the scroll position is kept.
		Comments commentList = MessagesModule.getInstance(this).commentList;
		if (commentList != null) {
			List<Comment> commentDataList = MessagesModule.getInstance(this).commentList.commentList;
			listComments = commentDataList;
			commentAdapter.setListComments(listComments);
			commentAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * 刷新评论完成：更新评论的List集合和适配器，清空MessageModule里面的countOfComments，并刷新标题(状态)
	 */
	private void refreshCommentComplete() {
		// The module's countOfComments only decides whether the labels are recomputed, and it is
		// cleared afterwards. The comment tab label is then reset to plain text in every case, so
		// any "(n)" suffix just added is removed.
		clickable = true;
		Comments commentList = MessagesModule.getInstance(this).commentList;
		if (commentList != null) {
			List<Comment> commentDataList = MessagesModule.getInstance(this).commentList.commentList;
			listComments = commentDataList;
			commentAdapter.setListComments(listComments);
			commentAdapter.notifyDataSetChanged();
			int countOfComments = MessagesModule.getInstance(this).countOfComments;
			if (countOfComments > 0) {
				refreshTitleText();
				MessagesModule.getInstance(this).countOfComments = 0;
			}
		}
		commentText.setText(getResources().getString(R.string.title_comment));
	}

	/**
	 * 更新"@我的评论“数据源并通知适配器数据集合改变
	 * @param type
	 */
	private void refreshOrLoadMoreAtMeCommentComplete(int type) {
		// atMeCommentAdapter is created here too when no fill has run yet, as a refresh can switch
		// the @ tab to comments first.
		clickable = true;
		List<Comment> commentListData;
		Comments atMeComments = MessagesModule.getInstance(this).atMeComments;
		if (atMeComments != null) {
			commentListData = atMeComments.commentList;
			listAtMeComment.clear();
			listAtMeComment.addAll(commentListData);
			if (atMeCommentAdapter == null) {
				atMeCommentAdapter = new CommentAdapter(this, listAtMeComment,
						theme, imageLoader);
				atMeListView.setAdapter(atMeCommentAdapter);
			}
			atMeCommentAdapter.setListComments(listAtMeComment);
			atMeCommentAdapter.notifyDataSetChanged();
			// Only a refresh, type 1, consumes the module's countOfComments. The @-comment page
			// uses the same counter as the comments page.
			if (type == 1) {
				if (MessagesModule.getInstance(this).countOfComments > 0) {
					refreshTitleText();
					MessagesModule.getInstance(this).countOfComments = 0;
				}
			}
		}
	}

	/**
	 * 更新@我的微博数据源，并设置到适配器。最后通知适配器数据集改变更新当前status_list页面
	 * @param type
	 */
	private void refreshOrLoadMoreAtMeStatusComplete(int type) {
		clickable = true;
		List<Status> atMeStatusListData;
		Statuses atMeStatuses = MessagesModule.getInstance(this).atMeStatuses;
		if (atMeStatuses != null) {
			atMeStatusListData = atMeStatuses.statusList;
			// The field now aliases the module's status list. notifyDataSetChanged keeps the
			// scroll position, unlike the fill path.
			listAtMeStatus = atMeStatusListData;
			atMeAdapter.setListStatus(listAtMeStatus);
			atMeAdapter.notifyDataSetChanged();
			if (type == 1) {
				// The plain @ label is set after refreshTitleText, so it replaces any mention
				// count that call had just added.
				if (MessagesModule.getInstance(this).countOfMentionStatuses > 0) {
					refreshTitleText();
					MessagesModule.getInstance(this).countOfMentionStatuses = 0;
					atMeText.setText(getResources().getString(R.string.at_me));
				}
			}
		}
	}

	/**
	 * 填充@我的评论完成
	 */
	private void fillAtMeCommentComplete() {
		// The adapter is created even if the module has no data, so the list can still switch to
		// it. The "@评论" label is set after refreshTitleText and replaces its count.
		clickable = true;
		List<Comment> commentListData;
		if (atMeCommentAdapter == null) {
			atMeCommentAdapter = new CommentAdapter(this, listAtMeComment,
					theme, imageLoader);
		}
		if (MessagesModule.getInstance(this).atMeComments != null) {
			commentListData = MessagesModule.getInstance(this).atMeComments.commentList;
			listAtMeComment.clear();
			listAtMeComment.addAll(commentListData);
			atMeCommentAdapter.setListComments(listAtMeComment);
			refreshTitleText();
		}
		atMeText.setText("@评论");
		atMeListView.setAdapter(atMeCommentAdapter);
	}

	/**
	 * 清空atMeStatusList当前的数据(listAtMeStatus)。
	 * 然后把Module里面的atMeStatuses list集合放入到atMeStatusList集合里面，然后设置到适配器。
	 * 最后设置atMeListView的适配器并更新顶部标签文本
	 */
	private void fillAtMeStatusComplete() {
		// Unlike the refresh path, the rows are copied into the existing list object. The list is
		// reattached, which scrolls it to the top.
		clickable = true;
		List<Status> atMeStatusListData;
		Statuses atMeStatuses = MessagesModule.getInstance(this).atMeStatuses;
		if (atMeStatuses != null) {
			atMeStatusListData = atMeStatuses.statusList;
			listAtMeStatus.clear();
			listAtMeStatus.addAll(atMeStatusListData);
			atMeAdapter.setListStatus(listAtMeStatus);
			atMeListView.setAdapter(atMeAdapter);
			refreshTitleText();
		}
	}

	/**
	 * 设置点击事件（切换页面），刷新新的Title状态到View
	 */
	@Override
	public void onClick(View v) {
		// Tapping a tab label both switches to that page and refreshes it. Any click also recolors
		// the tabs at the end.
		switch (v.getId()) {
		case R.id.filter_group:
			// 一个弹出窗口用于 过滤分组
			leftLayoutOnClick();
			break;
		case R.id.weiboinfo_atMe:	//如果按了“@我的”
			mPageNum = 0;
			// When the page actually changes, onPageSelected runs fillData first. getRefreshData
			// may then start a task of the same group, whose reset cancels the fill just started.
			mPager.setCurrentItem(mPageNum);
			if (listAtMeStatus != null) {
				getRefreshData();
				setPotitionToTop();
			}
			break;
		case R.id.weiboinfo_comment:	//如果按了“评论”
			mPageNum = 1;
			mPager.setCurrentItem(mPageNum);
			if (listComments != null) {
				getRefreshData();
				setPotitionToTop();
			}
			break;
		case R.id.weiboinfo_directmessage:	//如果按了“私信”
			mPageNum = 2;
			mPager.setCurrentItem(mPageNum);
			if (listDirectMessages != null) {
				getRefreshData();
				setPotitionToTop();
			}
			break;
		case R.id.select_people:	//如果选择直接消息里面的“选择用户”图标
			Intent intent = new Intent(getApplicationContext(),
					WeiboSearchFriends.class);
			// task_type 11 is passed to the friend search. onActivityResult refreshes the current
			// page on RESULT_OK, whatever the request code.
			intent.putExtra("task_type", 11);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		refreshTitleTextViewShadowColor();
	}

	/**
	 * 两个弹出气泡窗口，第一使用atMeSelectView并设置到atMePopup；第二使用commentSelectView。依托于filterGroupButton
	 */
	private void leftLayoutOnClick() {
		// No popup exists for page 2. The filter button is hidden there anyway.
		switch (mPageNum) {
		case 0:
			if (atMePopup == null) {
				// The @ popup has a fixed size of 200 by 234 dp. The comment popup below wraps its
				// content height.
				atMePopup = new PopupWindow(atMeSelectView,
						Utils.dip2px(WeiboInfoActivity.this, 200), Utils
								.dip2px(WeiboInfoActivity.this, 234));
				// An empty background is set so that, with outside touch enabled, a tap outside
				// the popup or the back key closes it.
				atMePopup.setBackgroundDrawable(new BitmapDrawable());
				atMePopup.setOutsideTouchable(true);
				atMePopup.setFocusable(true);
			}
			atMePopup.showAsDropDown(filterGroupButton, 0, 0);
			break;
		case 1:
			if (commentPopup == null) {
				commentPopup = new PopupWindow(commentSelectView,
						Utils.dip2px(WeiboInfoActivity.this, 200),
						LayoutParams.WRAP_CONTENT);
				commentPopup.setBackgroundDrawable(new BitmapDrawable());
				commentPopup.setOutsideTouchable(true);
				commentPopup.setFocusable(true);
			}
			commentPopup.showAsDropDown(filterGroupButton, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * 页面切换：结束三个列表正在显示的刷新状态，高亮当前标签并填充数据
	 */
	@Override
	public void onPageSelected(int position) {
		// A visible last-updated line is taken as a pull-to-refresh still in progress, and it is
		// ended on every page. A task that is still running is not cancelled.
		if (customListViews.get(0).lastUpdatedTextView.getVisibility() == View.VISIBLE) {
			customListViews.get(0).onRefreshComplete();
		}
		if (customListViews.get(1).lastUpdatedTextView.getVisibility() == View.VISIBLE) {
			customListViews.get(1).onRefreshComplete();
		}
		if (customListViews.get(2).lastUpdatedTextView.getVisibility() == View.VISIBLE) {
			customListViews.get(2).onRefreshComplete();
		}
		// mPageNum must be updated before the recoloring and fillData, because both read it.
		mPageNum = position;
		refreshTitleTextViewShadowColor();
		fillData();
	}

	// ===============================PopupWindow popup的点击事件
	/**
	 * 弹出气泡窗口的按钮选择监听事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch highlights the chosen button, stores the filter and reloads with a fill
		// task. The @ branches set moreAtMeCountOfStatuses to -1 so load-more is allowed again
		// under the new filter.
		switch (checkedId) {
		case R.id.atMe_allPeople:	//“所有人”
			atMeAllPeopleRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			atMeMettionPeopleRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			// The author filter keeps the current @ sub-mode and reloads whichever of comments or
			// statuses is active.
			MessagesModule.getInstance(this).moreAtMeCountOfStatuses = -1;
			atMe_filter_by_author = 0;
			if (Utils.getAtMeComment(this)) {
				fillAtMeComment();
			} else {
				fillAtMeStatus();
			}
			break;
		case R.id.atMe_mettionPeople://"@我的微博"
			MessagesModule.getInstance(this).moreAtMeCountOfStatuses = -1;
			atMeAllPeopleRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			atMeMettionPeopleRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			atMe_filter_by_author = 1;
			if (Utils.getAtMeComment(this)) {
				fillAtMeComment();
			} else {
				fillAtMeStatus();
			}
			break;
		case R.id.atMe_allStatus://“全部微博”
			MessagesModule.getInstance(this).moreAtMeCountOfStatuses = -1;
			atMe_allStatusRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			atMe_OriginalityStatusRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			radioFemalewRadionButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			atMeText.setText("@我");
			atMe_filter_by_type = 0;
			// Choosing a status type also leaves @-comment mode, and the flag is stored through
			// Utils so later refreshes stay on statuses.
			Utils.setAtMeComment(this, false);
			fillAtMeStatus();
			break;
		case R.id.atMe_OriginalityStatus://"原创微博"
			MessagesModule.getInstance(this).moreAtMeCountOfStatuses = -1;
			atMe_allStatusRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			atMe_OriginalityStatusRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			radioFemalewRadionButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			atMeText.setText("@我");
			atMe_filter_by_type = 1;
			Utils.setAtMeComment(this, false);
			fillAtMeStatus();
			break;
		case R.id.radioFemalew://“我的评论”
			MessagesModule.getInstance(this).moreAtMeCountOfStatuses = -1;
			atMe_allStatusRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			atMe_OriginalityStatusRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			radioFemalewRadionButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			atMeText.setText("@评论");
			// The @-comment mode is stored here, so getRefreshData and getMoreDataView then use
			// the comment task and the comment count.
			Utils.setAtMeComment(this, true);
			fillAtMeComment();
			break;
		case R.id.allComments:		//“我收到的评论”
			allCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			mettionCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			notMettionCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			sendCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			// The three received-comment choices clear the sent-by-me flag and differ only in the
			// author filter: 0, 1 or 2.
			Utils.setUserSendCommentsForMe(this, false);
			comment_filter_by_author = 0;
			fillComment();
			break;
		case R.id.mettionComments:		//"@我的评论"
			allCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			mettionCommentsRadioButton
					.setTextColor(theme
							.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			notMettionCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			sendCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			Utils.setUserSendCommentsForMe(this, false);
			comment_filter_by_author = 1;
			fillComment();
			break;
		case R.id.notMettionComments://"给他人的评论"
			allCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			mettionCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			notMettionCommentsRadioButton
					.setTextColor(theme
							.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			sendCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			Utils.setUserSendCommentsForMe(this, false);
			comment_filter_by_author = 2;
			fillComment();
			break;
		case R.id.sendComments://"我发出的评论"
			allCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			mettionCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			notMettionCommentsRadioButton.setTextColor(theme
					.getColorFromIdentifier(R.color.Group_Text_color));
			sendCommentsRadioButton
					.setTextColor(theme
							.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			// Comments sent by me use their own task with no filter parameters. The flag makes
			// later refreshes on page 1 use the same source.
			Utils.setUserSendCommentsForMe(this, true);
			fillCommentSendByMe();
			break;
		default:
			break;
		}
	}

	/**
	 * 填充我发出的评论
	 */
	private void fillCommentSendByMe() {
		// Its completion shares fillCommentComplete with received comments, since both read the
		// module's commentList.
		resetInfoCommentTask();
		infoCommentSendByMeTask = new InfoSendCommentByMeAsyncTask(this, commentsListView, 3) {
			@Override
			protected void onPostRun(Void result) {
				fillCommentComplete();
			}
		}.execute();
	}

	/**
	 * 注销AtMeReceiver，取消并置空各个task，清空五个数据集和三个列表的适配器，Module重置
	 */
	@Override
	protected void onDestroy() {
		// The receiver is unregistered and all tasks cancelled before the lists are cleared, the
		// adapters detached and MessagesModule's data dropped.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		resetAtMeTask();
		resetInfoCommentTask();
		resetDMTask();
		listAtMeStatus.clear();
		listAtMeComment.clear();
		listComments.clear();
		listDirectMessages.clear();
		listDirectMessageUser.clear();
		atMeListView.setAdapter(null);
		commentsListView.setAdapter(null);
		directMessageListView.setAdapter(null);
		// MessagesModule is a shared instance, so its data is cleared here rather than left for
		// the next time this page opens.
		MessagesModule.getInstance(this).clearData();
		super.onDestroy();
	}

	/**
	 * 设置当前activity的皮肤，三个listview在没有滑动之前都得手动设置
	 */
	@Override
	protected void doActivitySettingChange(UpdateType updateType) {
		super.doActivitySettingChange(updateType);
		// Resetting each list's adapter makes the lists rebuild every row with the new theme,
		// including pages that have not been shown yet.
		if (updateType == UpdateType.ALL || updateType == UpdateType.THEME) {
			theme.getTheme();
			initThemeResBacground();
			atMeListView.setAdapter(atMeAdapter);
			commentsListView.setAdapter(commentAdapter);
			directMessageListView.setAdapter(directMessageAdapter);
		}
	}

	/**
	 * 用读取出来的Unread更新相应标签栏显示
	 */
	private void refreshTitleText() {
		// 读取保存的未读数
		UnreadCount unreadCount = WeiboSerializationManeger
				.restoreUnreadCount(this);
		// Example: mentionStatus 2, cmt 4, dm 0 and mentionCmt 3 give the labels @(5) and comments
		// (4), a plain DM label, and counts of 3 and 2 on the two popup buttons.
		atMeStatusNum = unreadCount.getMentionStatus();//@我的微博
		commentNum = unreadCount.getCmt();//评论
		dmNum = unreadCount.getDm();//私信
		atMeCommentNum = unreadCount.getMentionCmt();//@我的评论
		// The @ tab shows the sum of both mention kinds, and the popup buttons show each part
		// separately.
		mentionNum = atMeCommentNum + atMeStatusNum;

		if (mentionNum > 0) {
			StringBuilder countBuilder = new StringBuilder();
			countBuilder.append("(").append(mentionNum).append(")");
			atMeText.setText(getResources().getString(R.string.at_me)
					+ countBuilder.toString());
		} else {
			atMeText.setText(getResources().getString(R.string.at_me));
		}
		if (commentNum > 0) {
			StringBuilder countBuilder = new StringBuilder();
			countBuilder.append("(").append(commentNum).append(")");
			commentText.setText(getResources().getString(
					R.string.title_comment)
					+ countBuilder.toString());
		} else {
			commentText.setText(getResources().getString(R.string.title_comment));
		}
		if (dmNum > 0) {
			StringBuilder countBuilder = new StringBuilder();
			countBuilder.append("(").append(dmNum).append(")");
			directMessageText.setText(getResources().getString(
					R.string.directmessage)
					+ countBuilder.toString());
		} else {
			directMessageText.setText(getResources().getString(
					R.string.directmessage));
		}
		// The count is added after four spaces on the popup button, and the plain label is
		// restored when the count is 0.
		if (atMeCommentNum > 0) {
			String commentCmt = "我的评论";
			int mettionCont = atMeCommentNum;
			radioFemalewRadionButton.setText(commentCmt + "    " + mettionCont);
		} else {
			String commentCmt = "我的评论";
			radioFemalewRadionButton.setText(commentCmt);
		}
		if (atMeStatusNum > 0) {
			String statusMet = "全部微博";
			int mentionCount = atMeStatusNum;
			atMe_allStatusRadioButton.setText(statusMet + "    " + mentionCount);
		} else {
			String statusMet = "全部微博";
			atMe_allStatusRadioButton.setText(statusMet);
		}
	}

	/**
	 * 返回结果为RESULT_OK时，刷新当前页数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return triggers the refresh, and it uses whatever page is current then.
		if (resultCode == Activity.RESULT_OK) {
			getRefreshData();
		}
	}



	/**
	 * @-status requests carry both filters. For example, author 1 with type 1 sends "1" and "1".
	 */
	private void resetAtMeStatusParams() {
		atMeParamsMap.clear();
		atMeParamsMap.put("filter_by_author",
				String.valueOf(atMe_filter_by_author));
		atMeParamsMap.put("filter_by_type", String.valueOf(atMe_filter_by_type));
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can update the labels
	 * directly.
	 */
	private class AtMeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshTitleText();
		}
	}

	/**
	 * 下拉刷新回调
	 * 
	 */
	private class DropDownRefreshListener implements
			CustomListView.OnRefreshListener {
		/**
		 * A pull-to-refresh goes through initmPageNum too, so it may move to the page with unread
		 * items before fetching.
		 */
		public void onRefresh() {
			getRefreshDataView();
		}
	}

	/**
	 * 加载更多逻辑。用户点击加载更多时进入按钮点击处理，根据网络环境做出反应
	 * @ClassName: MoreOnClickListener
	 * 
	 */
	class MoreOnClickListener implements OnClickListener {
		/**
		 * Without a connection, the footer shows the no-internet text and its loading state ends,
		 * so it can be tapped again.
		 */
		@Override
		public void onClick(View v) {
			// 加载更多
			if (Utils.hasInternet(WeiboInfoActivity.this)) {
				getMoreDataView();
			} else {
				customListViews.get(mPageNum).moreDataloadComplete();
				customListViews
						.get(mPageNum).mMoreText
						.setText(getResources()
								.getString(R.string.no_internet));
			}
		}
	}

	/**
	 * ViewPager的适配器
	 * customListViews：包含3个CustomListview的列表
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The pager has a fixed set of pages: the same three list views, never created again, are
		 * added to and removed from the container.
		 */
		public List<CustomListView> mListViews;
		/**
		 * 构造函数
		 * @param listViews
		 */
		public MyPagerAdapter(List<CustomListView> listViews) {
			mListViews = listViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager page state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
