/*
 * Runs a search screen where the user types a keyword and chooses between searching posts and
 * searching users. Each query goes to WeiboAndUserSearchAsyncTask as a parameter map holding the
 * text and a numeric search code. Results come back through refresh, which keys on the same codes
 * to replace listStatus or listUser and notify the matching adapter. searchType, paramMap and
 * those two lists are therefore shared by the search methods, the listeners and the adapters.
 * While the box is empty, a history list read from the local database is shown; each new keyword
 * is saved there on a background thread. The views found in initView are used by the other init
 * methods, and every adapter's getView reads theme, which initThemeResBacground creates.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.asynctask.WeiboAndUserSearchAsyncTask;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.SearchWeiboHistory;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.module.SearchModule;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan.TextViewSpanClickListener;
import com.vellefen.sinaweibo.utils.UIUtil;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.CustomListView.OnRefreshListener;
import com.vellefen.sinaweibo.view.StatusItemViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索微博
 */
public class WeiboSearchActivity extends BaseActivity implements OnClickListener{

	/**
	 * Singleton loader assigned in initData and used by both result adapters for avatars and
	 * thumbnails.
	 */
	public ImageLoader imageLoader;
	/**
	 * Outer-activity reference handed to SearchModule and to every WeiboAndUserSearchAsyncTask
	 * this screen starts.
	 */
	private BaseActivity activity = WeiboSearchActivity.this;
	/**
	 * Holds only the most recently started task; each search, refresh, load-more or favourite
	 * request overwrites it, and onDestroy cancels whichever one it still holds.
	 */
	private WeiboAndUserSearchAsyncTask mWeiboAndUserSearchAsyncTask;
	/**
	 * Only 1008 and 1010 are ever stored here; 1009 and 1011 are derived from it in
	 * getMoreDataView and sent only through paramMap, so the IME search key, pull refresh and
	 * load-more all follow this field.
	 */
	private int searchType = 1010 ; //1010是搜索微博， 1008是搜索用户, 1009是加载更多用户，1011是加载更多微博
	/**
	 * Load-more counter: -1 after any full result or error, then copied from SearchModule after
	 * each load-more. When it becomes 0, MoreOnClickListener stops issuing requests until a new
	 * search or refresh sets it back to -1.
	 */
	private int loadMoreNum = -1;
	/**
	 * Offset added to a post row's view id so the row and its avatar can carry different ids.
	 * Position 3 gives the row id 10000003 and the avatar id 3; the click handlers subtract the
	 * offset to get 3 back.
	 */
	private final int LAYOUT_INDEX = 10000000;
	
	private View weiboSearchLayout;
	private View weiboSearchTitle;//标题栏布局
	private TextView goBackButton;   //返回按钮
	private Button searchWeiboButton;//搜索微博按钮
	private Button searchUserButton; //搜索用户按钮
	private EditText contentText;    //搜索框	
	private CustomListView customListView;//自定义列表(用户搜索和微博搜索)；
	private ListView listView;  //最近微博搜索记录
	private List<Status> listStatus;    //微博列表
	private List<User> listUser;    //用户列表
	private List<SearchWeiboHistory> searchWeiboHistories; //搜索历史
	private RecentSearchAdapter recentSearchAdapter; //最近搜索记录的ADAPTER
	private ImageView deletText; //删除小按钮
	private TextView titleTextx; //标题"微博搜索"
	private RelativeLayout searchView; 
	private ImageView mCornerTop  ; //搜索框上的圆角图标
	private SearchModule mSearchModule;
	private TextView historyTitle; //搜索历史标题
	/**
	 * True from the moment a pull refresh starts until refresh receives code 40, 1008 or 1010.
	 * While it is true, load-more clicks are ignored.
	 */
	private boolean isRefresh = false; 
	private SearchWeiboAdapter searchWeiboAdapter;
	private SearchUserAdapter searchUserAdapter;
	/**
	 * Last keyword written to history. The comparison ignores case, so searching "Java" and then
	 * "java" records only one entry.
	 */
	private String preKeywords = "";
	private Theme theme;

	/**
	 * One map reused for every request: each caller clears it and then puts "content" and
	 * "searchType" before passing it to execute.
	 */
	private HashMap<String , String> paramMap = new HashMap<String , String>();
	/**
	 * Registers the screen's layout resource with BaseActivity through setLayoutResID.
	 */
	public WeiboSearchActivity() {
		setLayoutResID(R.layout.weibo_search);
	}

	public void initView() {
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the lists below the
		// search box stay visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		weiboSearchLayout = findViewById(R.id.weibo_search);
		weiboSearchTitle = findViewById(R.id.search_title_layout);
		goBackButton = (TextView) findViewById(R.id.search_goback);
		searchWeiboButton = (Button) findViewById(R.id.searchblog);
		searchUserButton = (Button) findViewById(R.id.searchUser);
		contentText = (EditText) findViewById(R.id.editSearch);
		customListView=(CustomListView) findViewById(R.id.search_user_list);
		listView = (ListView) findViewById(R.id.search_history_list);
		deletText = (ImageView) findViewById(R.id.delete_text);
		titleTextx = (TextView) findViewById(R.id.search_title_text);
		// The title starts in post-search mode, matching the initial searchType of 1010.
		titleTextx.setText(getResources().getString(R.string.searchBlog));
		searchView = (RelativeLayout) findViewById(R.id.weibosearch_bg);
		searchView.setPadding(0, 0, 0, 0);
		mCornerTop = (ImageView) findViewById(R.id.weibo_search_top_corner);
		historyTitle = (TextView) findViewById(R.id.search_title);
	}

	public void initListener() {
		goBackButton.setOnClickListener(this);
		searchWeiboButton.setOnClickListener(this);
		searchWeiboButton.setClickable(false);//因为默认为搜索微博，所以设为不可点击
		searchUserButton.setOnClickListener(this);
		customListView.setonRefreshListener(new DropDownRefreshListener());
		customListView.setOnClickmMoreViewListener(new MoreOnClickListener());
		deletText.setOnClickListener(this);
		// Shows the clear icon whenever the box has text. When the box becomes empty, it switches
		// the screen back to the search history.
		contentText.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() > 0){
					deletText.setVisibility(View.VISIBLE);
				}else{
					deletText.setVisibility(View.GONE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s)){
					historyTitle.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					// The adapter is set again here because initListView detaches it from listView
					// when results are shown.
					listView.setAdapter(recentSearchAdapter);
					customListView.setVisibility(View.GONE);
				}
			}
		});
		// The keyboard's search action reruns whichever search mode is current: user search for
		// 1008, post search for 1010.
		contentText.setOnEditorActionListener(new OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					switch(searchType){
					case 1008:
						searchUser();
						break;
					case 1010:
						searchBlog();
					    break;
					}
				}
				  // Returning false lets the framework continue its default handling of the editor
				  // action.
				  return false;
			}
	    });
	}
	
	//皮肤设置
	public void initThemeResBacground() {
		// Created here and read later by every adapter's getView, so this must run before any list
		// row is drawn.
		theme = new Theme(this);
		ColorStateList csl = theme.getStateList(R.color.Mask_Title_color);
	    titleTextx.setTextColor(csl);
		historyTitle.setTextColor(theme.getColorFromIdentifier(R.color.timeline_name));
		weiboSearchLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.bg_detail));
		weiboSearchTitle.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		weiboSearchTitle.setPadding(0, 0, 0, 0);
		goBackButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		goBackButton.setPadding(Utils.dip2px(this, 20), 0, Utils.dip2px(this, 14), 0);
		goBackButton.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
		mCornerTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mCornerTop.setPadding(0, 0, 0, 0);
		contentText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));
		searchUserButton.setBackgroundResource(R.drawable.search_right_01);
	    searchWeiboButton.setBackgroundResource(R.drawable.search_left);
	    // The two toggle buttons use a fixed grey text colour and fixed drawables instead of theme
	    // lookups.
	    searchUserButton.setTextColor(Color.parseColor("#505050"));
		searchWeiboButton.setTextColor(Color.parseColor("#505050"));
	    customListView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
	    customListView.setPadding(0, 0, 0, 0);
	}

	
	public void initData() {
		// SearchModule is shared by all tasks started here; refresh later reads its load-more
		// counts.
		mSearchModule = new SearchModule(activity);
		imageLoader = ImageLoader.getInstance();
		// Loads the stored history for the signed-in user, passing the user id as a string.
		searchWeiboHistories = SQLiteProviderCommon.providerFactory(this).getSearchWeiboHistories(String.valueOf(Utils.getUserId(this)));
		recentSearchAdapter = new RecentSearchAdapter(this);
		listView.setAdapter(recentSearchAdapter);
		searchUserAdapter = new SearchUserAdapter(this);
		searchWeiboAdapter = new SearchWeiboAdapter(WeiboSearchActivity.this);
		// The post adapter is attached first, to match the default searchType of 1010.
		customListView.setAdapter(searchWeiboAdapter);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the module first, then cancels the last task if it has not already been
		// cancelled. cancel(true) also interrupts it if it is running.
		if(mSearchModule != null){
			mSearchModule.cleanSearchModule();
			mSearchModule = null;
		}
		if(mWeiboAndUserSearchAsyncTask != null && !mWeiboAndUserSearchAsyncTask.isCancelled()){
			mWeiboAndUserSearchAsyncTask.cancel(true);
			mWeiboAndUserSearchAsyncTask = null;
		}
		super.onDestroy();
	}

	/**
	 * 下拉刷新数据
	 */
	private void getRefreshDataView(){
		// Pull refresh: reruns the current search with the same code (1008 or 1010) and mode 3,
		// using the text now in the box rather than preKeywords.
		paramMap.clear();
		paramMap.put("content", contentText.getText().toString());
		switch(searchType){//判断是搜索用户还是搜索微博;
		case 1008://用户列表
			paramMap.put("searchType", String.valueOf(1008));
			mWeiboAndUserSearchAsyncTask = new WeiboAndUserSearchAsyncTask(activity, customListView, 3, mSearchModule);;
			mWeiboAndUserSearchAsyncTask.execute(paramMap);
			break;
		case 1010://微博列表
			paramMap.put("searchType", String.valueOf(1010));
			mWeiboAndUserSearchAsyncTask = new WeiboAndUserSearchAsyncTask(activity, customListView, 3, mSearchModule);;
			mWeiboAndUserSearchAsyncTask.execute(paramMap);
			break;
		}
	}
	
	/**
	 * 上拉刷新数据
	 */
	private void getMoreDataView(){
		// Load-more: maps the current mode to its paging code (1008 becomes 1009, 1010 becomes
		// 1011) and starts the task with mode 2.
		paramMap.clear();
		paramMap.put("content", contentText.getText().toString());
		switch (searchType) {
		case 1008://用户列表
			paramMap.put("searchType", String.valueOf(1009));
			mWeiboAndUserSearchAsyncTask = new WeiboAndUserSearchAsyncTask(activity, customListView, 2, mSearchModule);
			mWeiboAndUserSearchAsyncTask.execute(paramMap);
			break;
		case 1010://微博列表
			paramMap.put("searchType", String.valueOf(1011));
			mWeiboAndUserSearchAsyncTask = new WeiboAndUserSearchAsyncTask(activity, customListView, 2, mSearchModule);
			mWeiboAndUserSearchAsyncTask.execute(paramMap);
			break;
		}
	}
	
	/**
	 * Result callback. params[0] must be an Integer code and params[1] carries the payload for
	 * that code; codes other than those listed are ignored.
	 */
	public void refresh(Object... params) {
		int type = (Integer)params[0];
		boolean flag ;
        switch (type) {
        // Error path: clears both paging flags so the user can retry refresh or load-more, then
        // reports no connection.
        case 40://执行异常或服务器数据异常,包括网络无法访问 
            isRefresh = false;
            loadMoreNum = -1;
            mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
            break;
        case 104:  //收藏
        	loadMoreNum = -1;
        	// params[1] must be a non-null Boolean here, because the cast value is unboxed.
        	flag = Boolean.valueOf((Boolean)params[1]);
        	if(flag){//收藏成功
                mApp.showToast(R.string.fav_succeed, Toast.LENGTH_SHORT, true);
        	}else{
        		mApp.showToast(R.string.fav_failed, Toast.LENGTH_SHORT, true);
        	}
        	break;
        // Full user result: the pull-refresh spinner is closed before the list is replaced.
        case 1008: //更新用户列表
        	isRefresh = false;
        	loadMoreNum = -1;
        	customListView.onRefreshComplete();
        	Users users = (Users) params[1];
            // A null payload keeps the previous list on screen. Otherwise listUser points at the
            // list inside the returned Users, and the adapter reads that field on the next notify.
            if(users != null){
                listUser = users.getUserList();
                searchUserAdapter.notifyDataSetChanged();
            }
            break;
        case 1010: //更新微博列表
        	isRefresh = false;
        	loadMoreNum = -1;
            customListView.onRefreshComplete();
        	Statuses statuses = (Statuses) params[1];
            if(statuses != null){
                listStatus = statuses.getStatusList();
                searchWeiboAdapter.notifyDataSetChanged();
            }
            break;
        // Load-more for users replaces listUser wholesale with the returned list instead of
        // appending to it.
        case 1009: //加载更多的列表
        	// Copies the remaining-count value from SearchModule; 0 here disables further
        	// load-more clicks.
        	loadMoreNum = mSearchModule.loadMoreUsersNum;
        	Users moreUsers = (Users) params[1];
            if(moreUsers != null){
            	listUser = moreUsers.getUserList();
            	searchUserAdapter.notifyDataSetChanged();
            }
            // Load-more ends with moreDataloadComplete rather than onRefreshComplete, and this
            // runs even when the payload is null.
            customListView.moreDataloadComplete();
	    	break;
        case 1011: //加载更多的列表
        	// Same as 1009 but for posts, using SearchModule's status counter.
        	loadMoreNum = mSearchModule.loadMoreStatusNum;
        	Statuses moreStatuses = (Statuses) params[1];
        	if(moreStatuses != null){
            	listStatus = moreStatuses.getStatusList();
            	searchWeiboAdapter.notifyDataSetChanged();
        	}
            customListView.moreDataloadComplete();
	    	break;
        }
	}

	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.delete_text://删除搜索关键字
			// Clearing the text fires the TextWatcher, which brings the history list back.
			contentText.setText("");
			break;
		case  R.id.search_goback://返回
			// The keyboard is hidden before finishing so it does not stay open over the previous
			// screen.
			UtilsForActivity.hideSoftKeyboardNotAlways(this);
			this.finish();
			break;
		case R.id.searchblog://搜索微博
			searchBlog();
			break;
		case R.id.searchUser://搜索用户
			searchUser();
			break;
		}
	}

	/**
	 * User search: saves a new keyword, switches the toggle buttons and title to user mode, hides
	 * the keyboard, and only then checks the connection and text before sending a 1008 request
	 * with mode 3.
	 */
	private void searchUser() {
        String content = contentText.getText().toString();
        // Empty text, or a keyword equal to the last saved one ignoring case, is not written to
        // history.
        if (!"".equals(content) && !content.equalsIgnoreCase(preKeywords)) {
        	preKeywords = content;
			addHistoryData(content);//添加搜索记录
        }
		searchWeiboButton.setBackgroundResource(R.drawable.search_left_01);
	    searchUserButton.setBackgroundResource(R.drawable.search_right);
	    searchWeiboButton.setClickable(true);
	    searchUserButton.setClickable(false);
	    titleTextx.setText(getResources().getString(R.string.searchUser));
		UtilsForActivity.hideSoftKeyboardNotAlways(this);
		if (Utils.hasInternet(activity)) {
				if(!TextUtils.isEmpty(content)){
					// Old rows are cleared in place before the view switch; the setAdapter call
					// that follows makes the list redraw with the new adapter.
					dataClear();//清空以前数据
					initListView();//初始化视图
					// searchType changes only on this path, after both checks pass. With empty
					// text or no connection, the buttons and title switch mode but searchType
					// keeps its previous value.
					searchType = 1008;
					customListView.setAdapter(searchUserAdapter);
					paramMap.clear();
					paramMap.put("content", content);
					paramMap.put("searchType", String.valueOf(searchType));
					mWeiboAndUserSearchAsyncTask = new WeiboAndUserSearchAsyncTask(activity, customListView, 3, mSearchModule);
					mWeiboAndUserSearchAsyncTask.execute(paramMap);
			    }else{
			    	mApp.showToast(R.string.content_isnotnull, Toast.LENGTH_SHORT, true);
			     }
		} else {
			mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
		}
	}

	/**
	 * Post search: mirrors searchUser but sets post mode, attaches searchWeiboAdapter and sends
	 * code 1010.
	 */
	private void searchBlog() {
        String content = contentText.getText().toString();
        if (!"".equals(content) && !content.equalsIgnoreCase(preKeywords)) {
			preKeywords = content;
			addHistoryData(content);//添加搜索记录
        }
	    searchUserButton.setBackgroundResource(R.drawable.search_right_01);
	    searchWeiboButton.setBackgroundResource(R.drawable.search_left);
	    searchWeiboButton.setClickable(false);
	    searchUserButton.setClickable(true);
	    titleTextx.setText(getResources().getString(R.string.searchBlog));
		UtilsForActivity.hideSoftKeyboardNotAlways(this);
		if (Utils.hasInternet(activity)) {
				if(!TextUtils.isEmpty(content)){
					dataClear();
					initListView();
			        searchType = 1010;
			        customListView.setAdapter(searchWeiboAdapter);
			        paramMap.clear();
			        paramMap.put("content", content);
			        paramMap.put("searchType", String.valueOf(searchType));
			        mWeiboAndUserSearchAsyncTask = new WeiboAndUserSearchAsyncTask(activity, customListView, 3, mSearchModule);
			        mWeiboAndUserSearchAsyncTask.execute(paramMap);
				}else{
					mApp.showToast(R.string.content_isnotnull, Toast.LENGTH_SHORT, true);
				}
		}else{
			mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initListView(){
		// Hides the history list and its title and shows the results list; the history adapter is
		// detached until the box is emptied again.
		listView.setVisibility(View.GONE);
		customListView.setVisibility(View.VISIBLE);
		listView.setAdapter(null);
		historyTitle.setVisibility(View.GONE);
	}
	
	/**
	 * 添加搜索记录
     *
     * @param keywords
     */
	private void addHistoryData(final String keywords) {
			// Runs off the UI thread because it writes to the database. Afterwards the UI thread
			// replaces searchWeiboHistories with a fresh read and tells the history adapter.
			new Thread(new Runnable() {
				public void run() {
					SearchWeiboHistory swh = new SearchWeiboHistory();
		            // Each entry stores the current user id, the keyword and the current time in
		            // milliseconds.
		            swh.uid = Utils.getUserId(activity);
		            swh.keywords = keywords;
		            swh.lastModified = System.currentTimeMillis();
		            SQLiteProviderCommon.providerFactory(activity).addSearchHistoryEntity(swh);
		            // After the insert, the full history for that user is read again, so the
		            // in-memory list matches the database, including any ordering it applies.
		            final List<SearchWeiboHistory> histories = SQLiteProviderCommon.providerFactory(activity).getSearchWeiboHistories(String.valueOf(swh.uid));
		            runOnUiThread(new Runnable() {
		            	public void run() {
		            		// The list is swapped on the UI thread, so the adapter's getCount and
		            		// getView never see it change in the middle of a layout pass.
		            		searchWeiboHistories = histories;
		            		recentSearchAdapter.notifyDataSetChanged();
		            	}
		            });
				}
			}).start();
	}
	
	/**
	 * 清空用户和微博列表
	 */
	private void dataClear(){
		// Empties the current result lists in place. A null or already-empty list is left alone.
		if(listUser != null && !listUser.isEmpty()){
			listUser.clear();
		}
		if(listStatus != null && !listStatus.isEmpty()){
			listStatus.clear();
		}
	}
	
	/**
	 * 最近搜索记录的ADAPTER
	 *
	 */
	private class RecentSearchAdapter extends BaseAdapter{
		private Context context;
		
		public RecentSearchAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			// A null history list counts as empty.
			return searchWeiboHistories != null ? searchWeiboHistories.size() : 0;
		}

		/**
		 * Returns the position itself, not the history entry; the listeners look entries up in
		 * searchWeiboHistories by index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the inner TextView rather than the inflated root. That is why a recycled
		 * convertView can be cast straight to TextView.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView historyText ;
			
			if(convertView == null){
				View view = LayoutInflater.from(context).inflate(R.layout.search_history_item, null);
				historyText = (TextView) view.findViewById(R.id.search_history_text);
				historyText.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_list_item_selector));
			    int padding = Utils.dip2px(context, 8);
				historyText.setPadding(padding, padding, padding, padding);
				ColorStateList csl = theme.getStateList(R.color.Timeline_Content_color);
				historyText.setTextColor(csl);
			}else{
				historyText = (TextView) convertView;
			}
			
			// The view id is set to the row position, so both listeners find their entry with
			// v.getId().
			historyText.setId(position);
			historyText.setOnClickListener(historyOnClick);
			historyText.setOnLongClickListener(onLongClickListener);
			
			String mKeywords = searchWeiboHistories.get(position).keywords;
			historyText.setText(mKeywords);
			return historyText;
		}
		
		private OnClickListener historyOnClick = new OnClickListener() {
			public void onClick(View v) {
				// A tap copies the keyword into the box and moves the cursor to its end. It does
				// not start a search.
				String mKeywords = searchWeiboHistories.get(v.getId()).keywords;
				contentText.setText(mKeywords);
				contentText.setSelection(mKeywords.length());
			}
		};

		/**
		 * Long press opens a dialog built from search_history_action: item 0 deletes this entry,
		 * item 1 deletes the user's whole history.
		 */
		private OnLongClickListener onLongClickListener = new OnLongClickListener(){
			public boolean onLongClick(final View v) {
				new AlertDialog.Builder(WeiboSearchActivity.this)
				   .setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								} 
							} )
				   .setItems(R.array.search_history_action, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch(which){
							case 0://删除选定项
							    // Deletes by the entry's database id; the in-memory list and the
							    // view change only if the database reports success.
							    boolean flag = SQLiteProviderCommon.providerFactory(WeiboSearchActivity.this).removeWeiboHistoryById(String.valueOf(searchWeiboHistories.get(v.getId()).id));
								if(flag){
								    UIUtil.showMessage(getApplicationContext(), R.string.delete_sucess);
					         	    // v.getId() is an int, so this calls List.remove(int index)
					         	    // and removes the row at that position, not an object.
					         	    searchWeiboHistories.remove(v.getId());
					         	    recentSearchAdapter.notifyDataSetChanged();
								}else{
								    UIUtil.showMessage(getApplicationContext(), R.string.delete_fail);
							    }
								break;
							case 1://清空所有的历史记录
								// Deletes every entry stored under the current user id, then
								// empties the in-memory list on success.
								boolean cleared = SQLiteProviderCommon.providerFactory(WeiboSearchActivity.this).removeWeiboHistoryByUserId(String.valueOf(Utils.getUserId(WeiboSearchActivity.this)));
							    if(cleared){
							    	UIUtil.showMessage(getApplicationContext(), R.string.delete_sucess);
							    	searchWeiboHistories.clear();
							    	recentSearchAdapter.notifyDataSetChanged();
							    }else{
							    	UIUtil.showMessage(getApplicationContext(), R.string.delete_fail);
							    }
							  break;
							default:
								break;
							}
						}
				}).create().show();
				  // Returning true consumes the long press, so the row's click listener does not
				  // also fire.
				  return true;
				}
		};
	}
	
	/**
	 * 搜索用户列表
	 */
	private class UserViewHolder {
		/**
		 * Row views cached in the tag so findViewById runs only when a row is first inflated.
		 */
		public RelativeLayout itemBackGround;
		public ImageView avaterImage;
		public ImageView avaterImageMask;
		public TextView screenNameText ;
		public TextView fallowersNumText;
	}
	
	/**
	 * Adapter over the outer listUser field; refresh replaces that field and then notifies this
	 * adapter.
	 */
	private class SearchUserAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		
		public SearchUserAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			// A null listUser, before any result arrives, counts as an empty list.
			return listUser == null ? 0 : listUser.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			UserViewHolder viewHolder ;
			// Theme drawables and colours are applied only when a row is first inflated. Recycled
			// rows keep what was set then.
			if (convertView == null) {
				viewHolder = new UserViewHolder();
				convertView = inflater.inflate(R.layout.weibo_search_user_item, null);
				viewHolder.avaterImage = (ImageView) convertView.findViewById(R.id.weibo_search_imageicon);
				viewHolder.avaterImageMask = (ImageView) convertView.findViewById(R.id.weibo_search_image_mask);
				viewHolder.screenNameText = (TextView)  convertView.findViewById(R.id.weibo_search_username);
				viewHolder.fallowersNumText = (TextView) convertView.findViewById(R.id.weibo_search_user_fellowers_num);
				viewHolder.itemBackGround = (RelativeLayout) convertView.findViewById(R.id.search_friends_content);
				viewHolder.itemBackGround.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_list_item_selector));
				viewHolder.itemBackGround.setPadding(0, 0, 0, 0);
				viewHolder.avaterImageMask.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				ColorStateList csl = theme.getStateList(R.color.timeline_name);
				viewHolder.screenNameText.setTextColor(csl);
				viewHolder.fallowersNumText.setTextColor(csl);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (UserViewHolder) convertView.getTag();
			}
			User user = listUser.get(position);
			// The row id becomes its position so avaterClick can look up the user.
			convertView.setId(position);
			convertView.setOnClickListener(avaterClick);
			if (user != null) {
				String url = user.getProfile_image_url();
				// A cached bitmap is shown directly; otherwise the loader fetches the image by URL
				// into the avatar view.
				Bitmap bitmap = DataCache.getInstance().imageCache.get(url);
			    if (bitmap == null) {
				    imageLoader.displayImage(url, viewHolder.avaterImage, ImageLoader.TYPE_AVATAR, theme);
			     } else {
					viewHolder.avaterImage.setImageBitmap(bitmap);
				 }
				 
				 viewHolder.screenNameText.setText(user.getScreenName());
				 // Builds the follower line from the user's follower count, e.g. a count of 42 is
				 // placed between the two fixed text pieces.
				 viewHolder.fallowersNumText.setText("粉丝数" + user.getFollowers_count() + "人");
			}
			return convertView;
		}

		/**
		 * Opens the profile screen for the tapped row, passing the User object as the "user"
		 * extra.
		 */
		private OnClickListener avaterClick = new OnClickListener() {
		public void onClick(View v) {
			int position = v.getId();
			User user = listUser.get(position);
				Intent intent = new Intent();
				intent.setClass(WeiboSearchActivity.this, OthersMaterialActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		};
	}
	
	/**
	 * 搜索微博 
	 */
	private class SearchWeiboAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public SearchWeiboAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			// A null listStatus counts as empty.
			return listStatus == null ? 0 : listStatus.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one post row: the author, the counters, the text with clickable spans, the source,
		 * and an optional retweeted post with its own image and counters.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			StatusItemViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.weibo_index_item, null);

				holder = new StatusItemViewHolder();
				holder.indexItemContentBackground = (RelativeLayout) convertView.findViewById(R.id.index_item_background);
				holder.indexItemAvatar = (ImageView) convertView.findViewById(R.id.index_item_avatar);
				holder.indexItemAvatarMask = (ImageView) convertView.findViewById(R.id.index_item_avatar_mask);
				holder.indexItemName = (TextView) convertView.findViewById(R.id.index_item_screen_name);
				holder.indexItemVerified = (TextView) convertView.findViewById(R.id.index_item_verified);
				holder.indexItemIsLocationIcon = (ImageView) convertView.findViewById(R.id.index_wether_weibo_position );
				holder.indexItemIsCommentIcon = (ImageView) convertView.findViewById(R.id.index_item_wether_weibo_comment);
				holder.indexItemCreatedTime = (TextView) convertView.findViewById(R.id.index_created_time);
				holder.indexItemContent = (TextView) convertView.findViewById(R.id.index_item_weibo_content);
				holder.indexItemImage = (ImageView) convertView.findViewById(R.id.index_item_weibo_content_image);
				holder.indexRetweetedContentBackground = (RelativeLayout) convertView.findViewById(R.id.index_retweeted_content_background);
				holder.indexRetweetedNameAndContent = (TextView) convertView.findViewById(R.id.retweeted_index_screen_name_and_content);
				holder.indexRetweetedImage = (ImageView) convertView.findViewById(R.id.retweeted_index_weibo_content_image);
				holder.indexItemCommentAndRetweetedNum = (TextView) convertView.findViewById(R.id.comment_and_retweeted_num);
				holder.indexItemCreateFrom = (TextView) convertView.findViewById(R.id.my_weibo_index_created_at);
				holder.indexRetweetedCommentAndReweiboNum = (TextView) convertView.findViewById(R.id.retweeted_comment_and_retweeted_num);
				holder.indexItemAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				holder.indexItemIsCommentIcon.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
				holder.indexItemIsLocationIcon.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
				holder.indexItemContent.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));
				holder.indexItemCommentAndRetweetedNum.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
				holder.indexRetweetedNameAndContent.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Retweet_color));
				holder.indexItemName.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Name_color));
				holder.indexItemContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item_selector));
				holder.indexItemContentBackground.setPadding(0, 0, 0, 0);
				holder.indexRetweetedContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_selector));
				holder.indexRetweetedContentBackground.setPadding(0, 0, 0, Utils.dip2px(context, 8));
				ColorStateList csl = theme.getStateList(R.color.timeline_name);
				holder.indexItemName.setTextColor(csl);
				csl = theme.getStateList(R.color.timeline_content);
				holder.indexItemContent.setTextColor(csl);
				csl = theme.getStateList(R.color.timeline_reweet);
				holder.indexRetweetedNameAndContent.setTextColor(csl);
				holder.indexItemCreateFrom.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
				holder.indexItemCreatedTime.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
				// Sizes are in sp and set only at inflation. For example, FONT_NORMAL gives 16 for
				// name, verified mark and content, and 15 for retweeted text; any other value
				// keeps the layout's sizes.
				switch(Utils.getFontSize(context)){
				case FontConfig.FONT_SMALL:
					holder.indexItemName.setTextSize(14);
					holder.indexItemVerified.setTextSize(14);
					holder.indexItemContent.setTextSize(14);
					holder.indexRetweetedNameAndContent.setTextSize(13);
					break;
				case FontConfig.FONT_NORMAL:
					holder.indexItemName.setTextSize(16);
					holder.indexItemVerified.setTextSize(16);
					holder.indexItemContent.setTextSize(16);
					holder.indexRetweetedNameAndContent.setTextSize(15);
					break;
				case FontConfig.FONT_LAGER:
					holder.indexItemName.setTextSize(18);
					holder.indexItemVerified.setTextSize(18);
					holder.indexItemContent.setTextSize(18);
					holder.indexRetweetedNameAndContent.setTextSize(17);
					break;
				case FontConfig.FONT_LARGEST:
					holder.indexItemName.setTextSize(20);
					holder.indexItemVerified.setTextSize(20);
					holder.indexItemContent.setTextSize(20);
					holder.indexRetweetedNameAndContent.setTextSize(19);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (StatusItemViewHolder) convertView.getTag();
			}
			
			// The row carries LAYOUT_INDEX plus the position and the avatar carries the bare
			// position, so each click handler can recover the index from its own view.
			convertView.setId(LAYOUT_INDEX+position);
			holder.indexItemAvatar.setId(position);
			convertView.setOnClickListener(referenceMeItemClickEvent);
			convertView.setOnLongClickListener(atMeOnLongClickListener);
			holder.indexItemAvatar.setOnClickListener(referenceMeAvatarImageClickEvent);

			// Both images are hidden first because a recycled row may still show the previous
			// post's pictures.
			holder.indexItemImage.setVisibility(View.GONE);
			holder.indexRetweetedImage.setVisibility(View.GONE);
			Status status = listStatus.get(position);
			if (status != null) {
				String imageUrl;
				User user = status.getUser();
				if(user != null){
					imageUrl = user.getProfile_image_url();
					holder.indexItemName.setText(user.getScreenName());
					if(user.isVerified()){
						holder.indexItemVerified.setVisibility(View.VISIBLE);
					}else{
						holder.indexItemVerified.setVisibility(View.INVISIBLE);
					}
					Bitmap bitmap = DataCache.getInstance().imageCache.get(imageUrl);
					if(bitmap == null){
						imageLoader.displayImage(imageUrl, holder.indexItemAvatar, ImageLoader.TYPE_AVATAR, theme);
					}else{
						holder.indexItemAvatar.setImageBitmap(bitmap);
					}
				}
				
				boolean whetherWeiboPictureFlag = (!TextUtils.isEmpty(status.getThumbnail_pic())) ? true : false;
				if(whetherWeiboPictureFlag){
					holder.indexItemImage.setVisibility(View.VISIBLE);
					// The thumbnail URL is stored as the image view's tag before the loader is
					// asked to fill it.
					holder.indexItemImage.setTag(status.getThumbnail_pic());
					String url = status.getThumbnail_pic();
					imageLoader.displayImage(url, holder.indexItemImage , ImageLoader.TYPE_TIMELINE_PICTURE, theme);
				 }else{
					holder.indexItemImage.setVisibility(View.GONE);
				 }
				 
				// The comment icon shows only when the post has at least one comment.
				if (status.getComments_count() > 0) {
						holder.indexItemIsCommentIcon.setVisibility(View.VISIBLE);
				} else {
						holder.indexItemIsCommentIcon.setVisibility(View.GONE);
				}
				holder.indexItemCommentAndRetweetedNum.setVisibility(View.VISIBLE);
				// With zero reposts and zero comments the counter line and icon are hidden.
				// Otherwise it reads like transmit(3)|comment(5), with the localized words.
				if ((status.getComments_count() == 0) && (status.getReposts_count() == 0)) {
					    holder.indexItemCommentAndRetweetedNum.setVisibility(View.GONE);
					    holder.indexItemIsCommentIcon.setVisibility(View.GONE);
					    holder.indexItemCommentAndRetweetedNum.setVisibility(View.GONE);
				} else {
					holder.indexItemCommentAndRetweetedNum.setText(context.getString(R.string.transmit) + "("
									+ status.getReposts_count() + ")" + "|"
									+ context.getString(R.string.comment) + "("
									+ status.getComments_count() + ")");
				}
				 
				holder.indexItemIsLocationIcon.setVisibility(View.GONE);
				holder.indexItemCreatedTime.setText(ListItemRender.dateString(context, status.getCreatedAt()));
				Spanned indexContent = htmlFormatContent(status.getText());
				holder.indexItemContent.setText(indexContent);
				// The position is stored as the content view's tag because the long-press handler
				// reads TextView positions from tags, not ids.
				holder.indexItemContent.setTag(Integer.valueOf(position));
				// LinkMovementMethod makes the spans from htmlFormatContent respond to taps.
				holder.indexItemContent.setMovementMethod(LinkMovementMethod.getInstance());
				holder.indexItemContent.setOnLongClickListener(atMeOnLongClickListener);
				//获取微博的来源
				holder.indexItemCreateFrom.setText(getResources().getString(R.string.status_create_from) + Utils.getCreatedAuthor(status.getSource()));
				//判断微博是否是被转发的
				if (status.getRetweeted_status() != null) {
					    // 如果是别人转发的,显示被转发微博的信息
					    holder.indexRetweetedContentBackground.setVisibility(View.VISIBLE);
		                // The retweeted post is rendered with its author prefixed as "@name:", or
		                // as bare text when the retweet has no user.
		                Status retweetStatus = status.getRetweeted_status();
			            User retweetUser = retweetStatus.getUser();
			            String retweetText;
			            if(retweetUser != null){
			            	retweetText = "@" + retweetUser.getScreenName() + ":" + retweetStatus.getText();
			            }else{
			            	retweetText = retweetStatus.getText();
			            }
			            Spanned retweetContent = htmlFormatContent(retweetText);
			            holder.indexRetweetedNameAndContent.setText(retweetContent);
			            holder.indexRetweetedNameAndContent.setTag(Integer.valueOf(position));
			            holder.indexRetweetedNameAndContent.setMovementMethod(LinkMovementMethod.getInstance());
			            holder.indexRetweetedNameAndContent.setOnLongClickListener(atMeOnLongClickListener);
				
					    // The retweet thumbnail is shown only when its URL is non-empty.
					    boolean whetherWeiboRetweetedPictureFlag = (!TextUtils.isEmpty(retweetStatus.getThumbnail_pic())) ? true : false;
				        if(whetherWeiboRetweetedPictureFlag){
				        	holder.indexRetweetedImage.setVisibility(View.VISIBLE);
					        String url = retweetStatus.getThumbnail_pic();
					        imageLoader.displayImage(url, holder.indexRetweetedImage, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
				        }else{
				        	holder.indexRetweetedImage.setVisibility(View.GONE);
				        }
				        // The retweet counter text is set only when the retweet has comments or
				        // reposts, and cleared otherwise.
				        if (retweetStatus.getComments_count() > 0 || retweetStatus.getReposts_count() > 0) {
				        	holder.indexRetweetedCommentAndReweiboNum.setText(context.getString(R.string.transmit) + "("+ retweetStatus.getReposts_count() + ")" + "|"+ context.getString(R.string.comment) + "(" + retweetStatus.getComments_count() + ")");
				            holder.indexRetweetedNameAndContent.setVisibility(View.VISIBLE);
				        } else {
				        	holder.indexRetweetedCommentAndReweiboNum.setText("");
				        }
					
				} else {
					// Hides the whole retweet block for posts that are not retweets.
					holder.indexRetweetedContentBackground.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * 转换微博内容
		 *
		 * @param content
		 * @return Spanned
		 */
		private Spanned htmlFormatContent(String content) {
			// Runs the text through Utils.renderText with the theme, converts emotion codes to
			// HTML, then builds a Spanned whose span taps go to mSpanClickListener.
			String emotionalHTML =EmotionUtil.getEmotionalHTML(Utils.renderText(theme,content));
			return UtilsForActivity.htmlFormat(context, emotionalHTML,mSpanClickListener);
		}
		
		/**
		 * 微博内容点击事件,显示微博详情
		 */
		private TextViewSpanClickListener mSpanClickListener = new TextViewSpanClickListener() {

			// Receives the position from the tapped span and opens that post's detail screen.
			public void onSpanClick(int position) {
				showWeiboDetail(position);
			}
		};
		
		/**
		 * 显示微博详情
		 *
		 * @param position
		 */
		private void showWeiboDetail(int position) {
			// Passes the Status object under the "STATUS" key to the detail activity.
			Status status = listStatus.get(position);
			Intent intent = new Intent();
			intent.setClass(context, WeiboDetailActivity.class);
			intent.putExtra("STATUS", status);
			startActivity(intent);
		}

		/**
		 * Avatar tap: the view id is the position, and the post's author opens in the profile
		 * screen.
		 */
		private OnClickListener referenceMeAvatarImageClickEvent = new OnClickListener() {
			public void onClick(View v) {
					int position = v.getId();
					User user = listStatus.get(position).getUser();
					Intent intent = new Intent();
					intent.setClass(WeiboSearchActivity.this, OthersMaterialActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
		};
		
		/**
		 * 跳转到微博详情列表
		 */
			private OnClickListener referenceMeItemClickEvent = new OnClickListener() {
				public void onClick(View v) {
					// Row tap: for example, id 10000007 minus LAYOUT_INDEX gives position 7, and
					// that Status is sent in a Bundle to the detail screen.
					int position = v.getId() - LAYOUT_INDEX;
						Intent intent = new Intent();
					    Bundle bundle = new Bundle();
					    bundle.putSerializable("STATUS", listStatus.get(position));
				    	intent.setClass(WeiboSearchActivity.this, WeiboDetailActivity.class);
				    	intent.putExtras(bundle);
				    	startActivity(intent);
				}
			};
			
			/**
			 * 整行长点击的连接
			 */
			private OnLongClickListener atMeOnLongClickListener = new OnLongClickListener() {
				// Long press can come from a text view or from the row. Text views carry the
				// position in their tag, and any other view carries LAYOUT_INDEX plus the position
				// in its id.
				public boolean onLongClick(View v) {
					final int position;
					if(v instanceof TextView){
						position = ((Integer)v.getTag()).intValue();
					}else{
						position = v.getId()- LAYOUT_INDEX;
					}
		            new AlertDialog.Builder(WeiboSearchActivity.this)
						    .setItems(R.array.status_long_click, new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int whichButton) {
												switch (whichButton) {
												case 0: // 收藏
													// Favourite: sends code 104 with the post id as
													// "content". The task gets no list view and mode -1,
													// and refresh case 104 shows the outcome.
													customListView.setAdapter(searchWeiboAdapter);
													paramMap.clear();
													paramMap.put("content",String.valueOf(listStatus.get(position).getId()));
													paramMap.put("searchType", String.valueOf(104));
													mWeiboAndUserSearchAsyncTask = new WeiboAndUserSearchAsyncTask(activity, null, -1, mSearchModule);
													mWeiboAndUserSearchAsyncTask.execute(paramMap);
													break;
												case 1: // 转发
													Intent repostIntent = new Intent();
													repostIntent.setClass(WeiboSearchActivity.this, WeiboNewBlogActivity.class);
													// Repost and comment both open the compose screen
													// with the Status; task_type is 2 for repost and 1
													// for comment.
													repostIntent.putExtra("task_type", 2);
													repostIntent.putExtra("STATUS", listStatus.get(position));
													startActivity(repostIntent);
													break;
												case 2:// 评论
													Intent commentIntent = new Intent();
													commentIntent.setClass(WeiboSearchActivity.this,WeiboNewBlogActivity.class);
													commentIntent.putExtra("task_type", 1);
													commentIntent.putExtra("STATUS", listStatus.get(position));
													startActivity(commentIntent);
													break;
												}
											}
									}).setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											}).create().show();
					// Returning true consumes the long press, so the row or span click does not
					// also run.
					return true;
				}
			};
	}
	
	/**
	 * 加载更多监听器
	 *
	 */
	private class MoreOnClickListener implements OnClickListener {
		public MoreOnClickListener() {
		}
		public void onClick(View arg0) {
			// Load-more runs only with a connection, no pull refresh in progress, and a
			// loadMoreNum other than 0; -1 counts as allowed.
			if (Utils.hasInternet(getApplicationContext()) && !isRefresh && loadMoreNum !=0) {
				    getMoreDataView();
			}
		}
	}

	/**
	 * 下拉刷新监听器
	 *
	 */
	private class DropDownRefreshListener implements OnRefreshListener {
		public DropDownRefreshListener() {
		}
		/**
		 * Pull refresh does nothing when the box is empty or there is no connection. Otherwise it
		 * marks isRefresh so load-more waits until the results arrive.
		 */
		public void onRefresh() {
			String content = contentText.getText().toString();
			if(!TextUtils.isEmpty(content)){
				if (Utils.hasInternet(getApplicationContext())) {
						isRefresh = true;
						getRefreshDataView();
				}
			}
		}
	}
}
