/*
 * Shows three message pages in a ViewPager: statuses or comments that mention the user (page 0),
 * comments received or sent (page 1) and direct messages (page 2). Each load runs as an AsyncTask
 * from the asynctask package, which stores its result in the shared MessagesModule singleton; the
 * task's onPostRun then calls a *Complete method that reads the module's fields and binds them to
 * the page's adapter. Unread counts from WeiboApplication.mUnreadCount, copied into fields by
 * refreshTitleText, pick the starting page, decide whether a page is refetched and label the title
 * tabs. Two preference flags choose the mode within a page: Utils.getAtMeComment on page 0 and
 * Utils.getUserSendCommentsForMe on page 1. Each stored task field is cancelled before a task of
 * the same kind starts, and all of them are cancelled in onDestroy.
 */
package com.vellefen.sinaweibo.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.activity.WeiboSearchFriends;
import com.vellefen.sinaweibo.adapters.CommentMeAdapter;
import com.vellefen.sinaweibo.adapters.DMMeAdapter;
import com.vellefen.sinaweibo.adapters.MentionMeAdapter;
import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.asynctask.InfoAtMeCommentAsyncTask;
import com.vellefen.sinaweibo.asynctask.InfoAtMeStatusAsyncTask;
import com.vellefen.sinaweibo.asynctask.InfoCommentAsyncTask;
import com.vellefen.sinaweibo.asynctask.InfoDirectMessageAsyncTask;
import com.vellefen.sinaweibo.asynctask.InfoSendCommentByMeAsyncTask;
import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.domain.Comments;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.service.VellefenRemoteService;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Setup follows the fragment lifecycle: onAttach stores the host activity, onCreate copies shared
 * objects from it, onViewCreated finds and inflates the views, and onActivityCreated styles them,
 * wires the listeners and loads the first page, in that order.
 */
public class InfoPageFragment extends BaseFragment{

	private ImageView selectPeopleButton ,filterGroupButton;
	private RadioButton atMeAllPeopleRadioButton, mettionCommentsRadioButton, allCommentsRadioButton,
	atMe_allStatusRadioButton, atMeMettionPeopleRadioButton, notMettionCommentsRadioButton,
	atMe_OriginalityStatusRadioButton, radioFemalewRadionButton, sendCommentsRadioButton;
	private TextView atMeText, commentText, directMessageText, atme_infonumText, atMeSp, commentSp;
	
	private RadioGroup atMeRadioGroup1, atMeRadionGroup2, commentsRadioGroup1;

	/**
	 * Each of these lists is taken by reference from MessagesModule inside a *Complete method, so
	 * the adapters and the module point at the same list objects.
	 */
	private List<com.vellefen.sinaweibo.domain.Status> listAtMeStatus;
	private List<Comment> listAtMeComment, listComments;
	private List<DirectMessage> listDirectMessages;
	private List<User> listDirectMessageUser;
	private MentionMeAdapter atMeAdapter;
	/**
	 * atMeCommentAdapter is built lazily the first time page 0 shows comments; atMeListView swaps
	 * between it and atMeAdapter depending on the page-0 mode.
	 */
	private CommentMeAdapter commentAdapter, atMeCommentAdapter;
	private DMMeAdapter directMessageAdapter;
	private ViewPager mPager;
	
	private MainFragmentActivity mainActivity;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private CustomListView atMeListView, commentsListView, directMessageListView;
	/**
	 * Current page index: 0 = mentions, 1 = comments, 2 = direct messages. It also indexes
	 * customListViews, so the two must stay in the same order.
	 */
	private int mPageNum = 0;
	/**
	 * Holds the three page lists in page order; the pager adapter shares this list object rather
	 * than holding a copy.
	 */
	private final List<CustomListView> customListViews = new ArrayList<CustomListView>();
	public boolean clickable = true;
	private LayoutInflater mInflater;
	
	private View atMeSelectView;
	private View commentSelectView;
	private View titleView;
	private View infoLayout;
	
	private PopupWindow atMePopup, commentPopup;
	private LinearLayout info_center_layout;
	/**
	 * When true, fillData refetches a page that already has data. fillData sets it back to false
	 * at the end, so it applies to one call only.
	 */
	private boolean fromOnNewIntent = false;
	/**
	 * Unread counts copied from the latest UnreadCount in refreshTitleText; atMeNum is the sum of
	 * the two mention counts.
	 */
	private int atMeCommentNum = 0, atMeStatusNum = 0, commentNum = 0, dmNum = 0, atMeNum = 0;
	/**
	 * Filter values written into the request maps by the reset*Params methods; the radio-button
	 * handler sets them.
	 */
	private int atMe_filter_by_author = 0;
	private int atMe_filter_by_type = 0;
	
	private int comment_filter_by_author = 0;
	
    /**
     * Handles of the running load tasks, kept so that the reset*Task methods can cancel a task
     * before starting another for the same list.
     */
    private AsyncTask<HashMap<String, String>, Void, Throwable> infoAtMeCommentTask;
    private AsyncTask<HashMap<String, String>, Void, Throwable> infoCommentTask;
    private AsyncTask<Void, Void, Throwable> infoCommentSendByMeTask;
    private AsyncTask<HashMap<String, String>, Void, Throwable> infoAtMeStatusTask;

    private AsyncTask<Void,Void,Throwable> infoDMTask;
    
	/**
	 * Shared store of fetched messages and paging counters; it is assigned in initData and read by
	 * every completion method.
	 */
	private MessagesModule mMessagesModule;
    private NetType netType;
    
    
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with a ClassCastException unless the host is a MainFragmentActivity;
		// later steps read theme, netType and mApp from it.
		mainActivity = (MainFragmentActivity)getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on onAttach having set mainActivity; theme and mApp are fields inherited from
		// BaseFragment.
		mInflater = mainActivity.getLayoutInflater();
		theme = mainActivity.theme;
		netType = mainActivity.netType;
		mApp = mainActivity.mApp;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.weiboinfo, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		infoLayout = view.findViewById(R.id.info_layout);
		titleView = view.findViewById(R.id.weibo_infor_head);
        info_center_layout = (LinearLayout)titleView.findViewById(R.id.info_center_layout);
		filterGroupButton = (ImageView)titleView.findViewById(R.id.filter_group);
		selectPeopleButton = (ImageView)titleView.findViewById(R.id.select_people);
		atMeText = (TextView)titleView.findViewById(R.id.weiboinfo_atMe);
		commentText = (TextView)titleView.findViewById(R.id.weiboinfo_comment);
		directMessageText = (TextView)titleView.findViewById(R.id.weiboinfo_directmessage);
		mPager = (ViewPager)view.findViewById(R.id.weiboinfo_vPager);
		atme_infonumText = (TextView)view.findViewById(R.id.atme_infonum);
		
		atMeText.setText(getResources().getString(R.string.at_me));  
		commentText.setText(getResources().getString(R.string.title_comment));
		directMessageText.setText(getResources().getString(R.string.directmessage));
		
		// The three pages inflate the same layout, so they differ only in the adapter and
		// listeners set on them later.
		atMeListView = (CustomListView)mInflater.inflate(R.layout.weibo_infor_pager,null);
		commentsListView = (CustomListView)mInflater.inflate(R.layout.weibo_infor_pager,null);
		directMessageListView = (CustomListView)mInflater.inflate(R.layout.weibo_infor_pager,null);
	
		// Added in page order so that customListViews.get(mPageNum) returns the list for the
		// current page.
		customListViews.add(atMeListView);
		customListViews.add(commentsListView);
		customListViews.add(directMessageListView);
		
		// On the first pass these adapter fields are still null; initListener builds the adapters
		// and sets them again.
		atMeListView.setAdapter(atMeAdapter);
		commentsListView.setAdapter(commentAdapter);
		directMessageListView.setAdapter(directMessageAdapter);
		
		// The filter popup contents are inflated once here and reused each time leftLayoutOnClick
		// builds a new PopupWindow.
		atMeSelectView = mInflater.inflate(R.layout.weibo_infor_pager_atme_slider,null);
		atMeSp = (TextView)atMeSelectView.findViewById(R.id.sp);
		atMeRadioGroup1 = (RadioGroup)atMeSelectView.findViewById(R.id.radioAtMe1);
		atMeRadionGroup2 = (RadioGroup)atMeSelectView.findViewById(R.id.radioAtMe2);
		atMeAllPeopleRadioButton = (RadioButton)atMeSelectView.findViewById(R.id.atMe_allPeople);
		atMeMettionPeopleRadioButton = (RadioButton)atMeSelectView.findViewById(R.id.atMe_mettionPeople);
		atMe_allStatusRadioButton = (RadioButton)atMeSelectView.findViewById(R.id.atMe_allStatus);
		atMe_OriginalityStatusRadioButton = (RadioButton)atMeSelectView.findViewById(R.id.atMe_OriginalityStatus);
		radioFemalewRadionButton = (RadioButton)atMeSelectView.findViewById(R.id.radioFemalew);
		
		commentSelectView = mInflater.inflate(R.layout.weibo_infor_pager_comments_slider,null);
		commentsRadioGroup1 = (RadioGroup)commentSelectView.findViewById(R.id.radioComments1);
		commentSp = (TextView)commentSelectView.findViewById(R.id.sp);
		allCommentsRadioButton = (RadioButton)commentSelectView.findViewById(R.id.allComments);
		mettionCommentsRadioButton = (RadioButton)commentSelectView.findViewById(R.id.mettionComments);
		notMettionCommentsRadioButton = (RadioButton)commentSelectView.findViewById(R.id.notMettionComments);
		sendCommentsRadioButton = (RadioButton)commentSelectView.findViewById(R.id.sendComments);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Styling and listeners need the views from onViewCreated, and initData must run last
		// because fillData uses the adapters built in initListener.
		initView();
		initThemeResBacground();
		initListener();
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Releases any orientation lock, so the display is free to rotate while this fragment is
		// shown.
		mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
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
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this the next onViewCreated would append three more lists, and the pager count
		// and the index by mPageNum would be wrong.
		customListViews.clear();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void initThemeResBacground() {
	    // Falls back to building a Theme from the activity when the host provided none.
	    if (theme == null) {
            theme = new Theme(mainActivity);
	    }
	    titleView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
	    titleView.setPadding(0, 0, 0, 0);
	    
		atMeSelectView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_bar_bg));
		atMeSp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_sp));
		atMeSp.setPadding(0, 0, 0, 0);
		atMeAllPeopleRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		atMeMettionPeopleRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		atMe_allStatusRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		atMe_OriginalityStatusRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		radioFemalewRadionButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		atme_infonumText.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.number_notify));
		atme_infonumText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Notice_color));
		atMeAllPeopleRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
		radioFemalewRadionButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		atMeMettionPeopleRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		atMe_allStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
		atMe_OriginalityStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		
		commentSelectView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_bar_bg));
		commentSp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_sp));
		commentSp.setPadding(0, 0, 0, 0);
		allCommentsRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		mettionCommentsRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		notMettionCommentsRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		sendCommentsRadioButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
		allCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
		mettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		notMettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		sendCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
		
		infoLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.index_listview_bg_repeat));
		
		filterGroupButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_m_selector));
		filterGroupButton.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.button_icon_group));
		filterGroupButton.setPadding(0, 0, 0, 0);
		
		selectPeopleButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_m_selector));
		selectPeopleButton.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.button_icon_plus));
		int padding = Utils.dip2px(mainActivity, 8);
		selectPeopleButton.setPadding(padding, padding, padding, padding);
		info_center_layout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_title_selector));
		info_center_layout.setPadding(0, 0, 0, 0);
		
        // On API 17 and above the radio buttons get no padding; on older versions they get a 40 dp
        // left inset.
        if (UtilsForActivity.isSDKLevelGTOrET17()) {
            atMeAllPeopleRadioButton.setPadding(0, 0, 0, 0);
            atMeMettionPeopleRadioButton.setPadding(0, 0, 0, 0);
            atMe_allStatusRadioButton.setPadding(0, 0, 0, 0);
            atMe_OriginalityStatusRadioButton.setPadding(0, 0, 0, 0);
            radioFemalewRadionButton.setPadding(0, 0, 0, 0);
            
            allCommentsRadioButton.setPadding(0, 0, 0, 0);
            mettionCommentsRadioButton.setPadding(0, 0, 0, 0);
            notMettionCommentsRadioButton.setPadding(0, 0, 0, 0);
            sendCommentsRadioButton.setPadding(0, 0, 0, 0);
        } else {
            atMeAllPeopleRadioButton.setPadding(Utils.dip2px(mainActivity, 40), 0, 0, 0);
            atMeMettionPeopleRadioButton.setPadding(Utils.dip2px(mainActivity, 40), 0, 0, 0);
            atMe_allStatusRadioButton.setPadding(Utils.dip2px(mainActivity, 40), 0, 0, 0);
            atMe_OriginalityStatusRadioButton.setPadding(Utils.dip2px(mainActivity, 40), 0, 0, 0);
            radioFemalewRadionButton.setPadding(Utils.dip2px(mainActivity, 40), 0, 0, 0);
            
            allCommentsRadioButton.setPadding(Utils.dip2px(mainActivity, 40), 0, 0, 0);
            mettionCommentsRadioButton.setPadding(Utils.dip2px(mainActivity, 40), 0, 0, 0);
            notMettionCommentsRadioButton.setPadding(Utils.dip2px(mainActivity, 40), 0, 0, 0);
            sendCommentsRadioButton.setPadding(Utils.dip2px(mainActivity, 40), 0, 0, 0);
        }
		// Colours the tabs for the current mPageNum, which is still 0 here on first creation.
		refreshTitleTextViewShadowColor();
	}

	@Override
	public void initListener() {
		super.initListener();
		atMeText.setOnClickListener(mOnClickListener);
		commentText.setOnClickListener(mOnClickListener);
		directMessageText.setOnClickListener(mOnClickListener);
		filterGroupButton.setOnClickListener(mOnClickListener);
		selectPeopleButton.setOnClickListener(mOnClickListener);
		atMeRadioGroup1.setOnCheckedChangeListener(mOnCheckedChangeListener);
		atMeRadionGroup2.setOnCheckedChangeListener(mOnCheckedChangeListener);
		commentsRadioGroup1.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// The adapter gets the live customListViews list, so clearing it in onDestroyView empties
		// the pager as well.
		mPager.setAdapter(new MyPagerAdapter(customListViews));
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		
		// The lists passed in may still be null; the *Complete methods hand the real lists to the
		// adapters later through the setList* calls.
		atMeAdapter = new MentionMeAdapter(this, theme, listAtMeStatus, imageLoader);
		commentAdapter = new CommentMeAdapter(this, listComments, theme, imageLoader);
		directMessageAdapter = new DMMeAdapter(this,theme, listDirectMessages, listDirectMessageUser, imageLoader);
		
		atMeListView.setAdapter(atMeAdapter);
		commentsListView.setAdapter(commentAdapter);
		directMessageListView.setAdapter(directMessageAdapter);
		// Every page gets the same pull-to-refresh and load-more handlers; both act on whichever
		// page mPageNum points at when they fire.
		for (CustomListView infoListView : customListViews) {
		    infoListView.setonRefreshListener(new DropDownRefreshListener());
		    infoListView.setOnClickmMoreViewListener(new MoreOnClickListener());
		}
	}

	@Override
	public void initData() {
		super.initData();
		// Must be set before fillData, which reads the module's cached lists.
		mMessagesModule = MessagesModule.getInstance(mainActivity);
		// Both page modes are reset on each setup, so page 0 starts with statuses and page 1 with
		// received comments unless initmPageNum changes them.
		initSeetingData();
		// An explicit tab from the arguments wins over the unread-count choice. When
		// setCurrentItem changes the page, the page-change listener also calls fillData.
		if(getIntentData()){
			mPager.setCurrentItem(mPageNum);
		}else{
			initmPageNum();
		}
		// Updates the count fields and tab labels before fillData reads the counts.
		refreshTitleText();
		
		fillData();
	}
	
	/**
	 * Reads "infor_tab_index" from the arguments; a missing key yields -1 and leaves mPageNum
	 * unchanged, so 0, 1 and 2 are the only values that select a tab.
	 */
	private boolean getIntentData(){
		Bundle bundle = getArguments();
		if(bundle != null){
			int pageNum = bundle.getInt("infor_tab_index", -1);
			if(pageNum > -1){
				mPageNum = pageNum;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Loads the current page. An empty page is filled from the cache or the network, a page with
	 * unread items is fetched again, and a page that already has data is refetched only when
	 * fromOnNewIntent is set.
	 */
	private void fillData(){
		switch (mPageNum) {
        case 0:
            if (Utils.getAtMeComment(mainActivity)) {
                // Example: listAtMeComment is null and atMeCommentNum is 0, so carryDataToCA is
                // true and fillAtMeComment runs; with a filled list and 0 unread, nothing loads
                // unless fromOnNewIntent is set.
                boolean carryDataToCA = listAtMeComment == null || listAtMeComment.size() == 0;
                if (carryDataToCA || atMeCommentNum > 0) {
                    fillAtMeComment();
                } else if (!carryDataToCA && fromOnNewIntent) {
                    refreshAtMeComment();
                }
            } else {
                boolean carryDataToSA = listAtMeStatus == null || listAtMeStatus.size() == 0;
                if (carryDataToSA || atMeStatusNum > 0) {
                    if (atMeStatusNum > 0) {
                        fillAtMeStatus();
                    } else if(mMessagesModule.atMeStatuses == null){
                        // This task is not stored in infoAtMeStatusTask, so resetAtMeTask and
                        // onDestroy do not cancel it.
                        new InfoAtMeStatusAsyncTask(this, atMeListView, 0) {
                            @Override
                            protected void onPostRun(Void result) {
                                super.onPostRun(result);
                                // When the initial load leaves the module empty, a full fill with
                                // the current filter is tried as a fallback.
                                boolean taskFailed = mMessagesModule.atMeStatuses == null || mMessagesModule.atMeStatuses.statusList.size() == 0;
                                if (taskFailed) {
                                    fillAtMeStatus();
                                } else {
                                    fillAtMeStatusComplete();
                                }
                            }
                        }.execute();
                    } else{
                        fillAtMeStatusComplete();
                    }
                } else if (!carryDataToSA && fromOnNewIntent) {
                    refreshAtMeStatus();
                }
            }
            break;

        case 1:
            // Same pattern as page 0: fetch when the page is empty or has unread comments, and use
            // the cached commentList when one exists.
            boolean carryDataToCA = listComments == null || listComments.size() == 0;
            if (carryDataToCA || commentNum > 0) {
                if(commentNum > 0){
                    fillComment();
                }else if(mMessagesModule.commentList == null){
                    new InfoCommentAsyncTask(this, commentsListView, 0) {
                        @Override
                        protected void onPostRun(Void result) {
                            super.onPostRun(result);
                            // Checks the local comment store rather than the module field to
                            // decide between a network fill and binding what is there.
                            Comments localComments = mMessagesModule.fillCommentDataFromLocal();
                            boolean isNull = localComments == null || localComments.getCommentList().size()==0;
                            if(isNull){
                                fillComment();
                            }else{
                                fillCommentComplete();
                            }
                        }

                    }.execute();
                } else {
                    fillCommentComplete();
                }
            } else if (!carryDataToCA && fromOnNewIntent) {
                getRefreshedData();
            }
            break;
        case 2:
            // For direct messages, unread messages (dmNum > 0) cause a full refresh only while the
            // list is empty; a filled list is reloaded only by fromOnNewIntent.
            final boolean isRefreshData = listDirectMessages == null || listDirectMessages.size()== 0;
            if (isRefreshData) {
                if (dmNum > 0) {
                    refreshDirectMessage();
                } else if (mMessagesModule.receivedirectMessageList == null) {
                    new InfoDirectMessageAsyncTask(getActivity(), directMessageListView, 0) {
                        @Override
                        protected void onPostRun(Void result) {
                            // An empty users list after the initial load counts as a failed load
                            // and triggers a refresh; otherwise the cached messages are bound.
                            boolean cancelRefresh = mMessagesModule.users == null || mMessagesModule.users.userList.size() == 0;
                            if(cancelRefresh) {
                                refreshDirectMessage();
                            }else{
                                fillOrRefreshDMComplete();
                            }
                        }
                    }.execute();
                } else {
                    fillOrRefreshDMComplete();
                }
            } else if (fromOnNewIntent && listDirectMessages != null && listDirectMessages.size() > 0) {
                getRefreshedData();
            }
            break;

		}
		// Cleared after every fillData call so one new-intent refetch does not repeat on later
		// page switches.
		fromOnNewIntent = false;
	}
	
	/**
	 * 填充评论
	 */
	private void fillComment(){
	    // Cancels any running comment task first, since fill, refresh and load-more all write into
	    // commentsListView.
	    resetInfoCommentTask();
		// This file passes 3 for fills, 1 for refreshes and 2 for load-more; the task classes
		// decide what each number does.
		infoCommentTask = new InfoCommentAsyncTask(this, commentsListView, 3) {
		    
		    @Override
		    protected void onPreStart() {
		        // The shared commentParamsMap is rebuilt in onPreStart, from the current
		        // comment_filter_by_author, instead of before execute.
		        resetCommentParams();
		    }
			@Override
			protected void onPostRun(Void result) {
				fillCommentComplete();
			}
		}.execute(commentParamsMap);
	}
	
	
	/**
	 * Pull-to-refresh for page 0 in comment mode; on completion it also clears the mention
	 * notification through the type-1 branch.
	 */
	private void refreshAtMeComment(){
        resetAtMeTask();
        infoAtMeCommentTask = new InfoAtMeCommentAsyncTask(this, atMeListView, 1) {
            
            @Override
            protected void onPreStart() {
                resetAtMeCommentParams();
            }
            @Override
            protected void onPostRun(Void result) {
                clickable = true;
                refreshOrLoadMoreAtMeCommentComplete(1);
            }
        }.execute(atMeParamsMap);
	}
	
	/**
	 * Request maps shared by every task that uses them. They are passed to execute by reference
	 * and rebuilt by the reset*Params methods each time a task starts.
	 */
	final HashMap<String, String> atMeParamsMap = new HashMap<String, String>();
	final HashMap<String, String> commentParamsMap = new HashMap<String, String>();
	
	/**
	 * Comment mentions are filtered by author only; resetAtMeStatusParams adds the type filter as
	 * well.
	 */
	private void resetAtMeCommentParams(){
        atMeParamsMap.clear();
        atMeParamsMap.put("filter_by_author", String.valueOf(atMe_filter_by_author));
	}
	private void refreshAtMeStatus(){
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
	 * 填充AtMe中的评论
	 */
	private void fillAtMeComment(){
	    // Full fill of page 0 with mentioning comments, used after a filter change or when unread
	    // comment mentions exist.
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
	 * 填充AtMe中的微博
	 */
	private void fillAtMeStatus(){
	    // Full fill of page 0 with mentioning statuses, sent with the author and type filters.
	    resetAtMeTask();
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
	/**
	 * 加载更多私信完成
	 */
	private void loadMoreDMComplete(){
		// Does nothing if the module has no messages or the fragment is no longer attached to its
		// activity.
		if(mMessagesModule.receivedirectMessageList == null || !isAdded()){
			return;
		}
		listDirectMessages = mMessagesModule.receivedirectMessageList;
		// Load-more keeps the bound adapter and only notifies it, unlike fillOrRefreshDMComplete,
		// which sets the adapter again.
		directMessageAdapter.setListDirectMessages(listDirectMessages);
		if(mMessagesModule.users.getUserList() != null){
			listDirectMessageUser = mMessagesModule.users.getUserList();
			directMessageAdapter.setListDirectMessageUser(listDirectMessageUser);
		}
		directMessageAdapter.notifyDataSetChanged();
		
	}
	/**
	 * 填充或者刷新私信完成
	 */
	private void fillOrRefreshDMComplete(){
		// Shared completion for the initial load and for refresh of direct messages.
		if(mMessagesModule.receivedirectMessageList == null  || !isAdded()){
			return;
		}
		listDirectMessages = mMessagesModule.receivedirectMessageList;
		directMessageAdapter.setListDirectMessages(listDirectMessages);
		if(mMessagesModule.users != null){
			listDirectMessageUser = mMessagesModule.users.getUserList();
			directMessageAdapter.setListDirectMessageUser(listDirectMessageUser);
			directMessageListView.setAdapter(directMessageAdapter);
		}
		// Clears the direct-message status-bar notification, then re-reads the unread counts so
		// the tab label drops its number.
		NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(VellefenRemoteService.NOTIFY_DM);
		refreshTitleText();
	}
	
	/**
	 * 填充评论 刷新完成
	 */
	private void fillCommentComplete(){
		// Resets clickable before the early return so a failed load does not leave it false.
		clickable = true;
		if(mMessagesModule.commentList == null || mMessagesModule.commentList.commentList == null || !isAdded()){
			return;
		}
		// Binds the module's comment list by reference; setting the adapter again redraws the list
		// from scratch.
		listComments = mMessagesModule.commentList.commentList;
		commentAdapter.setListComments(listComments);
		commentsListView.setAdapter(commentAdapter);
		refreshTitleText();
	}
	/**
	 * 加载我发评论更多 刷新完成
	 */
	private void loadSendCommentByMeComplete(int type){
		// Completion for the sent-by-me comment mode; listComments must be non-null here, since it
		// is cleared without a check.
		clickable = true;
		if(mMessagesModule.commentList == null  || !isAdded()){
			return;
		}
		listComments.clear();
		listComments.addAll(mMessagesModule.commentList.commentList);
		commentAdapter.setListComments(listComments);
		// Type 3 (a fill) sets the adapter again; other types only notify the adapter already
		// bound.
		if(type == 3){
			commentsListView.setAdapter(commentAdapter);
		}else{
			commentAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 评论加载更多完成
	 */
	private void loadMoreCommentComplete(){
		// Load-more completion shared by received and sent comments; the adapter is notified
		// rather than set again.
		if(mMessagesModule.commentList == null  || !isAdded()){
			return;
		}
		listComments = mMessagesModule.commentList.commentList;
		commentAdapter.setListComments(listComments);
		commentAdapter.notifyDataSetChanged();
	}
	/**
	 * 评论刷新完成
	 */
	private void refreshCommentComplete(){
		// Refresh completion for received comments; the notification and the unread label are
		// cleared only when the module reports new comments.
		clickable = true;
		if(mMessagesModule.commentList != null && isAdded()){
			listComments = mMessagesModule.commentList.commentList;
			commentAdapter.setListComments(listComments);
			commentAdapter.notifyDataSetChanged();
			// Example: countOfComments 2 cancels NOTIFY_COMMENT, updates the titles and resets the
			// module counter to 0, so the next refresh without new items skips this block.
			int count = mMessagesModule.countOfComments;
			if(count > 0){
			    NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		        notificationManager.cancel(VellefenRemoteService.NOTIFY_COMMENT);
		        refreshTitleText();
		        mMessagesModule.countOfComments = 0;
			}
		}
		// The comment tab is reset to its plain label even when the refresh returned nothing.
		commentText.setText(getResources().getString(R.string.title_comment));
	}
	/**
	 * 加载更多 Atme Comment 完成
	 */
	private void refreshOrLoadMoreAtMeCommentComplete(int type){
		// type 1 is a refresh and type 2 is load-more; both bind the module's list through
		// atMeListView.setAdapter.
		clickable = true;
		if(mMessagesModule.atMeComments == null  || !isAdded()){
			return;
		}
		listAtMeComment = mMessagesModule.atMeComments.commentList;
		if(atMeCommentAdapter==null){
			atMeCommentAdapter = new CommentMeAdapter(mainActivity, listAtMeComment, theme, imageLoader);
		}
		atMeCommentAdapter.setListComments(listAtMeComment);
		atMeListView.setAdapter(atMeCommentAdapter);
		// Only a refresh clears the mention notification and re-reads the unread counts.
		if(type == 1){
	        NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	        notificationManager.cancel(VellefenRemoteService.NOTIFY_AT_ME);
	        refreshTitleText();
	        mMessagesModule.countOfComments = 0;
		}
	}
	/**
	 * 评论填充完成
	 */
	private void fillAtMeCommentComplete(){
		// The adapter is created only while the fragment is attached, because the constructor uses
		// the activity and the theme.
		clickable = true;
		if(atMeCommentAdapter==null && isAdded()){
			atMeCommentAdapter = new CommentMeAdapter(mainActivity, listAtMeComment, theme, imageLoader);
		}
		if(mMessagesModule.atMeComments != null){
			listAtMeComment = mMessagesModule.atMeComments.commentList;
			atMeCommentAdapter.setListComments(listAtMeComment);
			refreshTitleText();
		}
		// The page-0 tab switches to "@" plus the comment label to show that the page is in
		// comment mode.
		atMeText.setText("@" + getString(R.string.comment));
		atMeListView.setAdapter(atMeCommentAdapter);
	}
	/**
	 * 填充AtMe 微博完成
	 */
	private void fillAtMeStatusComplete(){
		// Binds mentioning statuses from the module and updates the tab counts; it stops early if
		// nothing was fetched or the fragment is detached.
		clickable = true;
		if(mMessagesModule.atMeStatuses == null || !isAdded()){
			return;
		}
		listAtMeStatus = mMessagesModule.atMeStatuses.statusList;
		atMeAdapter.setListStatus(listAtMeStatus);
		atMeListView.setAdapter(atMeAdapter);
		refreshTitleText();
	}
		/**
	 * 获取更多数据
	 */
	private void getMoreDataView() {
		// Load-more dispatcher for the current page. Each branch checks the module's "more"
		// counter and either starts a type-2 task or shows the no-more-data footer.
		switch (mPageNum) {
		case 0:
			if(Utils.getAtMeComment(mainActivity)){
                // 1、未触碰
                // 2、刷新后有更多
                int count = mMessagesModule.moreAtMeCountOfComment;
                // Example: a counter of 0 means the last fetch found nothing more, so
                // noMoreDataLoad runs; -1 or 5 start a load.
                if (count > 0 || count == -1) {
                    loadMoreAtMeComment();
                } else {
                    noMoreDataLoad();
                }
			}else{
				int count = mMessagesModule.moreAtMeCountOfStatuses;
				if (count == -1 || count > 0) {
                    loadMoreAtMeStatus();
                }else{
					noMoreDataLoad();
				}
			}
			break;
		case 1:
			int count = mMessagesModule.moreCountOfComments;
			if( count == -1 || count > 0){
                // The sent-by-me mode pages through InfoSendCommentByMeAsyncTask; the received
                // mode uses InfoCommentAsyncTask with the filter map.
                if(Utils.getUserSendCommentsForMe(mainActivity)){
                    loadMoreCommentSendByMe();
                }else{
                    loadMoreComment();
                }
			}else{
				noMoreDataLoad();
			}
			break;
		case 2:
			// A next_cursor of 0, or no user list at all, means the server has no further
			// direct-message pages, which ends paging before the counter is read.
			if(mMessagesModule.users == null || mMessagesModule.users.getNext_cursor() == 0){
				noMoreDataLoad();
				return ;
			}
			count = mMessagesModule.moreOfDirectMessageCount;
			if(count == -1 || count > 0){
				loadMoreDM();
			}else{
				noMoreDataLoad();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 设置焦点到顶部
	 */
	public void setPotitionToTop(){
		// Scrolls only the current page to its first item, and does nothing if it is already
		// there.
		switch (mPageNum) {
		case 0:
			if(atMeListView.getFirstVisiblePosition() != 0){
				atMeListView.setSelection(0);
			}
			break;
		case 1:
			if(commentsListView.getFirstVisiblePosition() != 0){
				commentsListView.setSelection(0);
			}
			break;
		case 2:
			if(directMessageListView.getFirstVisiblePosition() != 0){
				directMessageListView.setSelection(0);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 加载AtMe中的更多的评论
	 */
	private void loadMoreAtMeComment(){
        resetAtMeTask();
        
		// Load-more tasks take the activity as context, while fill tasks take the fragment.
		infoAtMeCommentTask = new InfoAtMeCommentAsyncTask(mainActivity, atMeListView, 2) {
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
	 * 更新消息条数
	 */
	public void refreshTitleText() {
        // Asks the activity to clear its info message marker, then applies the application-wide
        // unread counts.
        mainActivity.clearMsg(Constant.MsgTaskType.CLEAR_INFO);
		UnreadCount unreadCount = WeiboApplication.mUnreadCount;
		refreshTitleText(unreadCount);
	}
	/**
	 * 更新消息条数
	 */
	public void refreshTitleText(UnreadCount unreadCount) {
		// unreadCount must not be null, since its getters are called without a check.
		atMeStatusNum = unreadCount.getMentionStatus();
		commentNum = unreadCount.getCmt();
		dmNum = unreadCount.getDm();
		atMeCommentNum	= unreadCount.getMentionCmt();
		// Example: 2 comment mentions and 3 status mentions give atMeNum 5, which shows as a "5"
		// badge only while page 0 is current.
		atMeNum = atMeCommentNum + atMeStatusNum;
		String atTitle;
		if(Utils.getAtMeComment(mainActivity)){
			atTitle = "@" + getString(R.string.comment);
		}else{
			atTitle = getResources().getString(R.string.at_me);
		}
		atme_infonumText.setVisibility(View.GONE);
		if(atMeNum > 0){
			if(mPageNum == 0){
				// Padding is 6 by 10 density-independent units; at a PIXEL_DENSITY of 2 that is 12
				// px top and bottom and 20 px left and right.
				int padingTopAndBottom = (int)(6 * App.PIXEL_DENSITY);
				int padingLeftAndRight = (int)(10 * App.PIXEL_DENSITY);
				atme_infonumText.setPadding(padingLeftAndRight, padingTopAndBottom, padingLeftAndRight, padingTopAndBottom);
				atme_infonumText.setVisibility(View.VISIBLE);
				atme_infonumText.setText(String.valueOf(atMeNum));
			}
		}else{
			// The page-0 label is reset only when there are no mentions; with mentions it keeps
			// its current text and the badge shows the count.
			atMeText.setText(atTitle);
		}
		
		// Example: 4 unread comments make the tab read the comment title followed by "(4)".
		if(commentNum > 0){
			StringBuilder sb = new StringBuilder("(");
			sb.append(commentNum).append(")");
			commentText.setText(getResources().getString(R.string.title_comment) + sb.toString());
		}else{
			commentText.setText(getResources().getString(R.string.title_comment));
		}
		
		if(dmNum > 0){
			StringBuilder sb = new StringBuilder("(");
			sb.append(dmNum).append(")");
			directMessageText.setText(getResources().getString(R.string.directmessage)+ sb.toString());
		}else{
			directMessageText.setText(getResources().getString(R.string.directmessage));
		}
		// The filter popup entries also show counts: the my-comment entry gets the comment-mention
		// count and the all-status entry gets the status-mention count.
		if(atMeCommentNum > 0){
			StringBuilder sb = new StringBuilder(getResources().getString(R.string.my_comment_with_space));
			sb.append(atMeCommentNum);
			radioFemalewRadionButton.setText(sb.toString());
		}else{
			radioFemalewRadionButton.setText(getResources().getString(R.string.my_comment));
		}
		if(atMeStatusNum > 0){
			StringBuilder sb = new StringBuilder(getResources().getString(R.string.all_status_with_spaces));
			sb.append(atMeStatusNum);
			atMe_allStatusRadioButton.setText(sb.toString());
		}else{
			atMe_allStatusRadioButton.setText(getResources().getString(R.string.all_weibo));
		}
		
	}
	/**
	 * 刷新或加载更多@me 微博完成
	 */
	private void refreshOrLoadMoreAtMeStatusComplete(int type){
		// Uses notifyDataSetChanged instead of setAdapter, so the list redraws without being bound
		// again.
		clickable = true;
		if(mMessagesModule.atMeStatuses == null  || !isAdded()){
			return;
		}
		listAtMeStatus = mMessagesModule.atMeStatuses.statusList;
		atMeAdapter.setListStatus(listAtMeStatus);
		atMeAdapter.notifyDataSetChanged();
		// The notification is cleared only on a refresh (type 1) that the module reports as
		// bringing new mentions; load-more skips this.
		if(type == 1 && mMessagesModule.countOfMentionStatuses>0){
            NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(VellefenRemoteService.NOTIFY_AT_ME);
            refreshTitleText();
            
            mMessagesModule.countOfMentionStatuses = 0;
            // Restores the plain mention label after the refresh is applied.
            atMeText.setText(getResources().getString(R.string.at_me));
		}
	}
	private void loadMoreAtMeStatus(){
        resetAtMeTask();
        infoAtMeStatusTask = new InfoAtMeStatusAsyncTask(mainActivity, atMeListView, 2) {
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
	 * Both filters go into the map as decimal strings, for example author 1 and type 0 become "1"
	 * and "0".
	 */
	private void resetAtMeStatusParams(){
        atMeParamsMap.clear();
        atMeParamsMap.put("filter_by_author", String.valueOf(atMe_filter_by_author));
        atMeParamsMap.put("filter_by_type", String.valueOf(atMe_filter_by_type));
	}
	/**
	 * Both at-me tasks write into atMeListView, so starting either kind cancels both. cancel(true)
	 * also interrupts a task that is running.
	 */
	private void resetAtMeTask(){
	    if(infoAtMeStatusTask != null && !infoAtMeStatusTask.isCancelled()){
	        infoAtMeStatusTask.cancel(true);
	        infoAtMeStatusTask = null;
	    }
	    if(infoAtMeCommentTask != null && !infoAtMeCommentTask.isCancelled()){
	        infoAtMeCommentTask.cancel(true);
	        infoAtMeCommentTask = null;
	    }
	}
	

	/**
	 * 加载更多私信
	 */
	private void loadMoreDM(){
	    // Only one direct-message task is kept at a time; the previous one is cancelled first.
	    resetDMTask();
		infoDMTask = new InfoDirectMessageAsyncTask(mainActivity, directMessageListView, 2) {
			@Override
			protected void onPostRun(Void result) {
				loadMoreDMComplete();
			}
		}.execute();
	}
	
	/**
	 * 加载更多我发出去的评论
	 */
	private void loadMoreCommentSendByMe(){
	    resetInfoCommentTask();
	    // Sent-by-me load-more takes no filter map and finishes through the shared comment
	    // load-more completion.
	    infoCommentSendByMeTask = new InfoSendCommentByMeAsyncTask(mainActivity, commentsListView, 2) {
			@Override
			protected void onPostRun(Void result) {
				loadMoreCommentComplete();
			}
		}.execute();
	}
	
	private void resetDMTask(){
	    if(infoDMTask != null && !infoDMTask.isCancelled()){
	        infoDMTask.cancel(true);
	        infoDMTask = null;
	    }
	}
	
	/**
	 * 加载更多评论
	 */
	private void loadMoreComment(){
	    resetInfoCommentTask();
	    infoCommentTask = new InfoCommentAsyncTask(mainActivity, commentsListView, 2) {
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
	 * Received-comment and sent-comment tasks share commentsListView, so both are cancelled before
	 * either starts.
	 */
	private void resetInfoCommentTask(){
	    if(infoCommentTask != null && !infoCommentTask.isCancelled()){
	        infoCommentTask.cancel(true);
	        infoCommentTask = null;
	    }
	    if(infoCommentSendByMeTask != null && !infoCommentSendByMeTask.isCancelled()){
	        infoCommentSendByMeTask.cancel(true);
	        infoCommentSendByMeTask = null;
	    }
	}
	
	/**
	 * Rebuilt on each start so the request always carries the latest comment_filter_by_author.
	 */
	private void resetCommentParams(){
	    commentParamsMap.clear();
	    commentParamsMap.put("filter_by_author", String.valueOf(comment_filter_by_author));
	    
	}
	
	/**
	 * Pages are the prebuilt list views themselves; each view is added to the pager on demand and
	 * serves as its own key object.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<CustomListView> mListViews;

		public MyPagerAdapter(List<CustomListView> mListViews) {
			this.mListViews = mListViews;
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

		/**
		 * Inserts the view at child index 0 and returns the same view, which isViewFromObject then
		 * matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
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

	}
	
	/**
	 * 没有更多数据
	 */
	private void noMoreDataLoad(){
		// Shows a toast and turns the current page's footer into a "no more data" marker, ending
		// that page's loading state.
		mApp.showToast(R.string.no_more_data, Toast.LENGTH_SHORT, true);
		customListViews.get(mPageNum).mMoreView.setVisibility(View.VISIBLE);
		customListViews.get(mPageNum).mMoreText.setText(getResources().getString(R.string.no_more_data));
		customListViews.get(mPageNum).moreDataloadComplete();
	}
	
	/**
	 * 下拉刷新
	 */
	private class DropDownRefreshListener implements CustomListView.OnRefreshListener{
	    @Override
		public void onRefresh() {
	    	// Pull-to-refresh on any page first re-chooses the page from the unread counts and
	    	// then refreshes it.
	    	refreshData();
		}
	}
	/**
	 * 点击加载更多
	 */
	private class MoreOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Without a connection it stops the footer's loading state and shows a no-internet
			// message instead of starting a task.
			if(Utils.hasInternet(mainActivity)){
				getMoreDataView();
			}else{
				customListViews.get(mPageNum).moreDataloadComplete();
				customListViews.get(mPageNum).mMoreText.setText(getResources().getString(R.string.no_internet));
			}
		}
		
	}
	/**
	 * 刷新
	 */
	public void refreshData(){
		// initmPageNum may switch pages before getRefreshedData runs, so the refresh targets the
		// page with unread items.
		initmPageNum();
		getRefreshedData();
	}
	/**
	 * 初始化
	 */
	private void initmPageNum(){
		// Priority order: status mentions, comment mentions, received comments, direct messages.
		// Example: 0 status mentions and 1 comment mention select page 0 in comment mode; if every
		// count is 0, mPageNum keeps its current value.
		if(atMeStatusNum > 0){
		    Utils.setAtMeComment(mainActivity, false);
			mPageNum = 0;
		}else if(atMeCommentNum > 0){
			Utils.setAtMeComment(mainActivity, true);
			mPageNum = 0;
		}else if(commentNum >0){
		    Utils.setUserSendCommentsForMe(mainActivity, false);
			mPageNum = 1;
		}else if(dmNum > 0){
		    Utils.setUserSendCommentsForMe(mainActivity, false);
			mPageNum = 2;
		}
		// Called even when mPageNum did not change, so the pager always reflects it.
		mPager.setCurrentItem(mPageNum);
	}
	/**
	 * 获取刷新的数据
	 */
	private void getRefreshedData(){
		// Starts the type-1 refresh that matches the current page and mode.
		switch(mPageNum){
		case 0:
			if(Utils.getAtMeComment(mainActivity)){
			    refreshAtMeComment();
			}else{
			    refreshAtMeStatus();
			}
			break;
		case 1:
			if(Utils.getUserSendCommentsForMe(mainActivity)){
				refreshCommentSendByMe();
			}else{
				refreshComment();
			}
			break;
		case 2:
			refreshDirectMessage();
			break;
		}
	}
	/**
	 * The type-1 direct-message load completes through the same method as the first fill.
	 */
	private void refreshDirectMessage(){
	    resetDMTask();
		infoDMTask = new InfoDirectMessageAsyncTask(mainActivity, directMessageListView, 1) {
			@Override
			protected void onPostRun(Void result) {
				fillOrRefreshDMComplete();
			}
		}.execute();
	}
	private void refreshCommentSendByMe(){
	    resetInfoCommentTask();
	    // Completes with type 1, so loadSendCommentByMeComplete notifies the bound adapter instead
	    // of setting it again.
	    infoCommentSendByMeTask = new InfoSendCommentByMeAsyncTask(mainActivity, commentsListView, 1) {
	    	@Override
	    	protected void onPostRun(Void result) {
	    		loadSendCommentByMeComplete(1);
	    	}
	    }.execute();
	}
	private void refreshComment(){
        
        resetInfoCommentTask();
	    infoCommentTask = new InfoCommentAsyncTask(mainActivity, commentsListView, 1) {
	        @Override
	        protected void onPreStart() {
	            resetCommentParams();
	            
	        }
	    	@Override
	    	protected void onPostRun(Void result) {
	    		refreshCommentComplete();
	    	}
	    }.execute(commentParamsMap);
	}
	/**
	 * 初始化 设置 
	 */
	private void initSeetingData(){
		// Puts both pages in their default modes: statuses on page 0 and received comments on page
		// 1.
		Utils.setAtMeComment(mainActivity, false);
		Utils.setUserSendCommentsForMe(mainActivity, false);
	}
	
	/**
	 * 切换不同的页面的时候标题也跟着变化
	 */
	private void refreshTitleTextViewShadowColor(){
		// Highlights the current tab and dims the other two. The filter button shows on pages 0
		// and 1 and the add-person button on page 2.
		switch(mPageNum){
		case 0:
			atMeText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
			commentText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_70_color));
			directMessageText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_70_color));
			filterGroupButton.setVisibility(View.VISIBLE);
			selectPeopleButton.setVisibility(View.INVISIBLE);
			break;
		case 1:
			commentText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
			atMeText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_70_color));
			directMessageText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_70_color));
			filterGroupButton.setVisibility(View.VISIBLE);
			selectPeopleButton.setVisibility(View.INVISIBLE);
			break;	
		case 2:
			directMessageText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
			atMeText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_70_color));
			commentText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_70_color));
			filterGroupButton.setVisibility(View.INVISIBLE);
			selectPeopleButton.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * ViewPager 滑动监听的事件
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			// Any list whose last-updated text is visible is told its refresh is complete, so no
			// refresh header stays open after a page switch.
			if(customListViews.get(0).lastUpdatedTextView.getVisibility()==View.VISIBLE){
				customListViews.get(0).onRefreshComplete();
			}
			if(customListViews.get(1).lastUpdatedTextView.getVisibility()==View.VISIBLE){
				customListViews.get(1).onRefreshComplete();
			}
			if(customListViews.get(2).lastUpdatedTextView.getVisibility()==View.VISIBLE){
				customListViews.get(2).onRefreshComplete();
			}
			// Updates mPageNum before fillData, which loads according to it.
			mPageNum = arg0;
			refreshTitleTextViewShadowColor();
			fillData();
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * 显示当前页面的过滤器弹窗
	 */
	private void leftLayoutOnClick(){
		// Page 2 has no filter popup; the filter button is hidden there by
		// refreshTitleTextViewShadowColor.
		switch(mPageNum){
		case 0:
			if(atMePopup == null){
				// The popup is created lazily at 200 by 234 dp and reused until dismissed.
				atMePopup = new PopupWindow(atMeSelectView,Utils.dip2px(mainActivity, 200),Utils.dip2px(mainActivity, 234));
				// A background drawable together with outside-touchable and focusable lets a tap
				// outside the popup close it.
				atMePopup.setBackgroundDrawable(new BitmapDrawable());
				atMePopup.setOutsideTouchable(true);
				atMePopup.setFocusable(true);
			}
			atMePopup.showAsDropDown(filterGroupButton, 0, 0);
			// On dismissal the field is set to null, so the next click builds a new popup around
			// the same content view.
			atMePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(atMePopup!=null){
						atMePopup.dismiss();
						atMePopup = null;
					}
				}
			});
			break;
		case 1:
			if(commentPopup == null){
				// The comment popup is 200 dp wide and as tall as its content.
				commentPopup = new PopupWindow(commentSelectView,Utils.dip2px(mainActivity, 200),ViewGroup.LayoutParams.WRAP_CONTENT);
				commentPopup.setBackgroundDrawable(new BitmapDrawable());
				commentPopup.setOutsideTouchable(true);
				commentPopup.setFocusable(true);
			}
			commentPopup.showAsDropDown(filterGroupButton, 0, 0);
			commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(commentPopup!=null){
						commentPopup.dismiss();
						commentPopup = null;
					}
				}
			});
			
			break ;
		
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A tab tap selects its page; if that page has been loaded before, it is refreshed and
			// scrolled to the top.
			switch (v.getId()) {
			case R.id.weiboinfo_atMe:
				mPageNum = 0;
				mPager.setCurrentItem(mPageNum);
				if(listAtMeStatus != null ){
					getRefreshedData();
					setPotitionToTop();
				}								
				break;
			case R.id.weiboinfo_comment:
				mPageNum = 1;
				mPager.setCurrentItem(mPageNum);
				if(listComments != null){
					getRefreshedData();
					setPotitionToTop();
				}				
				break; 
			case R.id.weiboinfo_directmessage:
				mPageNum = 2;
				mPager.setCurrentItem(mPageNum);
				if(listDirectMessages != null){
					getRefreshedData();
					setPotitionToTop();
				}
				break;
			case R.id.filter_group :
				leftLayoutOnClick();
				break;
			case R.id.select_people:
				Intent intent = new Intent(mainActivity, WeiboSearchFriends.class);
				// Opens the friend search with task_type 11 and request code 1; onActivityResult
				// refreshes the current page when it returns RESULT_OK.
				intent.putExtra("task_type", 11);
                startActivityForResult(intent, 1);
                break;
			}
			
			// Runs after every click so the tab colours and button visibility follow mPageNum.
			refreshTitleTextViewShadowColor();
		}
	};
	
	/**
	 * 选择过滤器的事件监听
	 */
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Every choice closes its popup, stores the filter value or page mode, updates the
			// highlighted entry and starts a type-3 fill of the affected page.
			switch (checkedId) {
			//=========AtMe===all people
			case R.id.atMe_allPeople:
				// Assumes the popup is showing, which holds when the radio buttons inside it are
				// tapped.
				atMePopup.dismiss();
				atMePopup = null;
				// Resets the status load-more counter to -1 so paging is allowed again after the
				// filter change.
				mMessagesModule.moreAtMeCountOfStatuses = -1;
				atMeAllPeopleRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
				atMeMettionPeopleRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				// Author filter choices keep the current page-0 mode and fill either comments or
				// statuses.
				atMe_filter_by_author = 0;
				if(Utils.getAtMeComment(mainActivity)){
                    fillAtMeComment();
				}else{
				    fillAtMeStatus();
				}
				break;
			case R.id.atMe_mettionPeople:
				//=======AtMe===Mettion people
				atMePopup.dismiss();
				atMePopup = null;
				mMessagesModule.moreAtMeCountOfStatuses = -1;
				atMeAllPeopleRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				atMeMettionPeopleRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
				atMe_filter_by_author = 1;
				if(Utils.getAtMeComment(mainActivity)){
                    fillAtMeComment();
                }else{
                    fillAtMeStatus();
                }
				
				break;
			case R.id.atMe_allStatus:
				//==========AtMe===all status
				atMePopup.dismiss();
				atMePopup = null;
				mMessagesModule.moreAtMeCountOfStatuses = -1;
				atMe_allStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
				atMe_OriginalityStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				radioFemalewRadionButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				atMeText.setText(getResources().getString(R.string.at_me));
				// Choosing a status type also leaves comment mode, so the fill below loads
				// statuses.
				atMe_filter_by_type = 0;
				Utils.setAtMeComment(mainActivity, false);
				fillAtMeStatus();
				
				break;
			case R.id.atMe_OriginalityStatus:
				//==========AtMe===Originality status
				atMePopup.dismiss();
				atMePopup = null;
				mMessagesModule.moreAtMeCountOfStatuses = -1;
				atMe_allStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				atMe_OriginalityStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
				radioFemalewRadionButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				atMeText.setText(getResources().getString(R.string.at_me));
				atMe_filter_by_type = 1;
				Utils.setAtMeComment(mainActivity, false);
				fillAtMeStatus();
				
				break;
			case R.id.radioFemalew:
				//==========AtMe===My comment
				atMePopup.dismiss();
				atMePopup = null;
				mMessagesModule.moreAtMeCountOfStatuses = -1;
				atMe_allStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				atMe_OriginalityStatusRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				radioFemalewRadionButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
				atMeText.setText("@" + getString(R.string.comment));
				// The my-comment entry switches page 0 to comment mode; fillAtMeComment then uses
				// the current author filter.
				Utils.setAtMeComment(mainActivity, true);
                fillAtMeComment();
				
				break;
			case R.id.allComments:
				//==============评论列表==allcomments =============
				commentPopup.dismiss();
				commentPopup = null;
				allCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
				mettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				notMettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				sendCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				Utils.setUserSendCommentsForMe(mainActivity, false);
				// The received-comment filters store 0, 1 or 2 in comment_filter_by_author and
				// leave sent-by-me mode.
				comment_filter_by_author = 0;
                fillComment();
				break;
			case R.id.mettionComments:
				//==============评论列表==mettionComments =============
				commentPopup.dismiss();
				commentPopup = null;
				allCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				mettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
				notMettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				sendCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				Utils.setUserSendCommentsForMe(mainActivity, false);
				comment_filter_by_author = 1;
                fillComment();
				
				break;
			case R.id.notMettionComments:
				//==============评论列表==notMettionComments =============
				commentPopup.dismiss();
				commentPopup = null;
				allCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				mettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				notMettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
				sendCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				Utils.setUserSendCommentsForMe(mainActivity, false);
				comment_filter_by_author = 2;
                fillComment();
				
				break;
			case R.id.sendComments:
				//==============评论列表==sendComments =============
				commentPopup.dismiss();
				commentPopup = null;
				allCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				mettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				notMettionCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
				sendCommentsRadioButton.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
				// Sent-by-me mode uses a different task that takes no filter map.
				Utils.setUserSendCommentsForMe(mainActivity, true);
				fillCommentSendByMe();
				
				break;
			}
		}

	};

	/**
	 * 初始化评论的数据从我发的评论中
	 */
	private void fillCommentSendByMe(){
	    resetInfoCommentTask();
	    // A fill of sent comments completes through fillCommentComplete, which binds the module's
	    // commentList.
	    infoCommentSendByMeTask = new InfoSendCommentByMeAsyncTask(this, commentsListView, 3) {
			@Override
			protected void onPostRun(Void result) {
				fillCommentComplete();
			}
		}.execute();
	}
	
	@Override
	public void onDestroy() {
	    // Cancels every stored task before the fragment goes, so their callbacks do not touch it
	    // afterwards.
	    resetAtMeTask();
	    resetInfoCommentTask();
	    resetDMTask();
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the friend search refreshes the current page.
		if(resultCode == Activity.RESULT_OK){
			getRefreshedData();
		}
	}
	
}
