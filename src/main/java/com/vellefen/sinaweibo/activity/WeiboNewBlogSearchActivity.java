/*
 * Lets the user pick someone to @mention and returns the chosen name to the caller as the
 * "mentionName" result extra. There are three lists (recent mentions, followed users and search
 * hits), and all of them share one SearchMentionAdapter whose rows are whatever mList points to.
 * mListViewType (0, 1 or 2) records which list is active. Each load builds a parameter map with a
 * "type" key and runs a new NewBlogSearchAsyncTask against the shared SearchFriendModule, and
 * refresh copies the matching module list into mList. Typing non-blank text switches to search
 * mode, clearing it restores the last chosen tab, and onDestroy cancels every task started.
 */
package com.vellefen.sinaweibo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.asynctask.NewBlogSearchAsyncTask;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.module.SearchFriendModule;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeiboNewBlogSearchActivity extends BaseActivity {

	/**
	 * Request code for SearchUserActivity; onActivityResult acts only on this code.
	 */
	private final static int SEARCH_FROM_NET = 1001;
	
	/**
	 * Alias of this for use inside the anonymous listeners, where this would mean the listener.
	 */
	private BaseActivity activity = this;
	
	private ImageButton mSearchDelete;
	private TextView mBackBtn;
	private View view;
	private TextView searchHead;
	private ProgressBar searchHeadProgressBar;
	private TextView searchFoot;
	private ListView mSearchListView;
	private TextView mTitle;
	private RelativeLayout mRootBackground;
	private RelativeLayout mTitleBackground;
	private ListView mRecentListView;
	private CustomListView mFocusListView;
	private EditText mEditText;
	/**
	 * Reused request parameters. Each execute gets a fresh copy, so clearing this map for the next
	 * request leaves a running task's copy unchanged.
	 */
	private HashMap<String,String> mHashMap;
	private SearchFriendModule module;
	

	/**choose bar*/
	private Button mLeftBtn;
	private Button mRightBtn;
	private LinearLayout mChooseBar;
	
	/**
	 * 0 for recent mentions, 1 for followed users, 2 for search results; refresh branches on its
	 * value at the time refresh is called.
	 */
	private int mListViewType;
	/**
	 * Rows of whichever list is visible; null makes the adapter report zero rows.
	 */
	private List<User> mList;
	private NewBlogSearchAsyncTask mCurrentAsyncTask;
	/**
	 * Every task started, kept so onDestroy can cancel them; entries are never removed.
	 */
	private List<NewBlogSearchAsyncTask> mAsyncTasks = new ArrayList<NewBlogSearchAsyncTask>();
	
	/**
	 * Tab that restoreChooseBar returns to once the search text is cleared: true for recent, false
	 * for followed.
	 */
	private boolean isRecent = true;

	public WeiboNewBlogSearchActivity() {
		setLayoutResID(R.layout.newblog_mention);
		setTitleFlag(false);
	}

	@Override
	public void initView() {
		mEditText = (EditText) findViewById(R.id.newblog_search_edit);
		mTitle = (TextView) findViewById(R.id.newblog_search_titile);
		mRootBackground = (RelativeLayout) findViewById(R.id.mention_root_background);
		mTitleBackground = (RelativeLayout) findViewById(R.id.newblog_search_title_layout);
		mSearchDelete = (ImageButton) findViewById(R.id.newblog_search_delete);
		mBackBtn = (TextView) findViewById(R.id.newblog_search_back_btn);
		mLeftBtn = (Button) findViewById(R.id.newblog_search_choosebar_left);
		mRightBtn = (Button) findViewById(R.id.newblog_search_choosebar_right);
		mSearchListView = (ListView) findViewById(R.id.mention_search_listview);
		mRecentListView = (ListView) findViewById(R.id.mention_recent_listview);
		mFocusListView = (CustomListView) findViewById(R.id.mention_focus_listview);
		mChooseBar = (LinearLayout) findViewById(R.id.newblog_search_choosebar);
		mHashMap = new HashMap<String, String>();
		module = new SearchFriendModule(this);
		view = findViewById(R.id.newblog_search_searchbar);
		view.setPadding(0, 0, 0, 0);
		// Needs mSearchListView, found above, to attach the search header and footer; its local
		// view variable shadows the field of the same name.
		addFooterAndHeader();
	}

	@Override
	public void initListener() {
		mSearchDelete.setOnClickListener(switchMentionListener);
		mBackBtn.setOnClickListener(switchMentionListener);
		mLeftBtn.setOnClickListener(switchMentionListener);
		mRightBtn.setOnClickListener(switchMentionListener);
		mFocusListView.setOnClickmMoreViewListener(getMoreListener);
		mEditText.addTextChangedListener(searchTextWatcher);
		mEditText.setOnEditorActionListener(keyboardSearchListener);
	}

	@Override
	public void initThemeResBacground() {
		mBackBtn.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
		// The recent tab starts selected, so its button is disabled and the right button gets the
		// unselected drawable.
		mLeftBtn.setEnabled(false);
		mLeftBtn.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
		mLeftBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.search_left));
		mRightBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.search_right_01));
		mRightBtn.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
		mTitle.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
		mRootBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.bg_detail));
		mRootBackground.setPadding(0, 0, 0, 0);
		mTitleBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		mTitleBackground.setPadding(0, 0, 0, 0);
		mBackBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		mBackBtn.setPadding(Utils.dip2px(this, 20.0F), 0, Utils.dip2px(this, 14.0F),0);
	}

	@Override
	public void initData() {
		// One adapter backs all three lists, so switching lists only repoints mList and notifies.
		searchMentionAdapter = new SearchMentionAdapter(this);
		mRecentListView.setAdapter(searchMentionAdapter);
		mSearchListView.setAdapter(searchMentionAdapter);
		mFocusListView.setAdapter(searchMentionAdapter);
		mLeftBtn.setText(R.string.recent_mention);
		mRightBtn.setText(R.string.my_attention);
		mHashMap.clear();
		// Initial load of recent mentions with type 0; refresh case 0 then shows
		// module.mRecentUserList and enables the right button.
		mListViewType = 0;
		mHashMap.put("type", String.valueOf(mListViewType));
		mCurrentAsyncTask = new NewBlogSearchAsyncTask(this, null, 3, module);
		mAsyncTasks.add(mCurrentAsyncTask);
		mCurrentAsyncTask.execute(new HashMap<String, String>(mHashMap));
	}

	@Override
	protected void onDestroy() {
		mList = null;
		module.cleanAtUserData();
		// Cancels every task started. cancel(true) also allows interrupting its worker.
		for (NewBlogSearchAsyncTask task : mAsyncTasks) {
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SEARCH_FROM_NET:
			// 用户搜索页返回选中的用户名
			if (resultCode == RESULT_OK) {
				// Forwards the name chosen in SearchUserActivity as this screen's own result and
				// closes; unlike the header row, no tab is appended.
				String name = data.getExtras().getString("name");
				Intent intent = new Intent();
				intent.putExtra("mentionName", name);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	private OnEditorActionListener keyboardSearchListener  = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only hides the keyboard. Returning false leaves the action unconsumed, so default
			// handling still runs; searching itself is driven by the text watcher.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				UtilsForActivity.hideSoftKeyboardNotAlways(WeiboNewBlogSearchActivity.this);
			}
			return false;
		}
	};
	
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The delete button follows the raw length while searching uses the trimmed text. For
			// "  " the button shows, yet the trimmed string is empty, so the else branch restores
			// the choose bar.
			String searchString = mEditText.getText().toString().trim();
			if (s.length() > 0) {
				mSearchDelete.setVisibility(View.VISIBLE);
			} else {
				mSearchDelete.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(searchString)) {
				searchHeadProgressBar.setVisibility(View.VISIBLE);
				mSearchListView.setVisibility(View.VISIBLE);
				mRecentListView.setVisibility(View.GONE);
				mFocusListView.setVisibility(View.GONE);
				mChooseBar.setVisibility(View.GONE);
				searchHead.setText("@" + mEditText.getText().toString());
				
				// Empties the visible list until this search's result arrives. Each change starts
				// a new type-2 task with the untrimmed text as searchkey, and earlier tasks are
				// not cancelled here.
				mList = null;
				searchMentionAdapter.notifyDataSetChanged();
				mHashMap.clear();
				mListViewType = 2;
				mHashMap.put("type", String.valueOf(mListViewType));
				mHashMap.put("searchkey", mEditText.getText().toString());
				mCurrentAsyncTask = new NewBlogSearchAsyncTask(activity, null, 3, module);
				mAsyncTasks.add(mCurrentAsyncTask);
				mCurrentAsyncTask.execute(new HashMap<String, String>(mHashMap));
			} else {
				UtilsForActivity.hideSoftKeyboardNotAlways(WeiboNewBlogSearchActivity.this);
				mChooseBar.setVisibility(View.VISIBLE);
				restoreChooseBar();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private OnClickListener getMoreListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Loads more followed users with type 1 and flag 2, which refresh case 1 treats like
			// flag 3 except that it leaves the left button alone. When module.canGetMore is false,
			// nothing loads and the footer reads no more data.
			if (Utils.hasInternet(activity)) {
				if (module.canGetMore) {
					mHashMap.clear();
					mListViewType = 1;
					mHashMap.put("type", String.valueOf(mListViewType));
					mCurrentAsyncTask = new NewBlogSearchAsyncTask(activity,mFocusListView, 2, module);
					mAsyncTasks.add(mCurrentAsyncTask);
					mCurrentAsyncTask.execute(new HashMap<String, String>(mHashMap));
				} else {
					mFocusListView.mMoreText.setText(R.string.no_more_data);
				}
			} else {
				mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
			}
		}
	};
	
	/**
	 * Brings back the tab last chosen in the choose bar, repeating the list logic of
	 * switchMentionListener's left and right cases but leaving button states and drawables as they
	 * were.
	 */
	private void restoreChooseBar(){
		if(isRecent){
			mListViewType = 0;
			mRecentListView.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.GONE);
			mFocusListView.setVisibility(View.GONE);
			mList = module.mRecentUserList;
			searchMentionAdapter.notifyDataSetChanged();
		}
		else{
			mListViewType = 1;
			mFocusListView.setVisibility(View.VISIBLE);
			mRecentListView.setVisibility(View.GONE);
			mSearchListView.setVisibility(View.GONE);
			// A cached module.mUserList is shown directly; otherwise the list is emptied and, if
			// there is internet, a type-1 load with flag 3 starts.
			if (module.mUserList != null) {
				mList = module.mUserList;
				searchMentionAdapter.notifyDataSetChanged();
			}
			else {
				mList = null;
				searchMentionAdapter.notifyDataSetChanged();
				if (Utils.hasInternet(activity)) {
					mHashMap.clear();
					mHashMap.put("type", String.valueOf(mListViewType));
					mCurrentAsyncTask = new NewBlogSearchAsyncTask(activity, mFocusListView,
							3, module);
					mAsyncTasks.add(mCurrentAsyncTask);
					mCurrentAsyncTask.execute(new HashMap<String, String>(mHashMap));
				} else {
					mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
				}
			}
		}
	}
	
	private OnClickListener switchMentionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button hides the keyboard first. Delete clears the text, which runs the text
			// watcher's empty branch and so restores the choose bar.
			UtilsForActivity.hideSoftKeyboardNotAlways(WeiboNewBlogSearchActivity.this);
			switch (v.getId()) {
			case R.id.newblog_search_back_btn:
				finish();
				break;
			case R.id.newblog_search_delete:
				mEditText.setText("");
				break;
			case R.id.newblog_search_choosebar_left:
				isRecent = true;
				mListViewType = 0;
				mLeftBtn.setEnabled(false);
				mRightBtn.setEnabled(true);
				mLeftBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.search_left));
				mRightBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.search_right_01));
				mRecentListView.setVisibility(View.VISIBLE);
				mFocusListView.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
				mList = module.mRecentUserList;
				searchMentionAdapter.notifyDataSetChanged();
				break;
			case R.id.newblog_search_choosebar_right:
				isRecent = false;
				mListViewType = 1;
				mLeftBtn.setEnabled(true);
				mRightBtn.setEnabled(false);
				mLeftBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.search_left_01));
				mRightBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.search_right));
				mFocusListView.setVisibility(View.VISIBLE);
				mRecentListView.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
				// Followed users are loaded only when the module has none cached; a null list also
				// blanks the view until refresh fills it.
				if (module.mUserList == null) {
					mList = null;
					searchMentionAdapter.notifyDataSetChanged();
					if (Utils.hasInternet(activity)) {
						mHashMap.clear();
						mHashMap.put("type", String.valueOf(mListViewType));
						mCurrentAsyncTask = new NewBlogSearchAsyncTask(activity,mFocusListView,3, module);
						mAsyncTasks.add(mCurrentAsyncTask);
						mCurrentAsyncTask.execute(new HashMap<String, String>(mHashMap));
					} else {
						mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
					}
				} else {
					mList = module.mUserList;
					searchMentionAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	private void addFooterAndHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header and footer text share this theme colour list.
		ColorStateList csl = theme.getStateList(R.color.timeline_content);
		
		View view = inflater.inflate(R.layout.newblog_mention_search_foot,null);
		searchFoot = (TextView) view.findViewById(R.id.newblog_mention_search_text);
		searchFoot.setTextColor(csl);
		searchFoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the current text to SearchUserActivity, whose answer comes back through
				// onActivityResult under SEARCH_FROM_NET.
				String name = mEditText.getText().toString();
				Intent intent = new Intent();
				intent.setClass(WeiboNewBlogSearchActivity.this, SearchUserActivity.class);
				intent.putExtra("name", name);
				startActivityForResult(intent, SEARCH_FROM_NET);
			}
		});
		mSearchListView.addFooterView(view);

		view = inflater.inflate(R.layout.newblog_mention_search_head, null);
		searchHeadProgressBar = (ProgressBar)view.findViewById(R.id.newblog_mention_progressbar);
		searchHeadProgressBar.setVisibility(View.GONE);
		searchHead = (TextView) view.findViewById(R.id.newblog_mention_search_head);
		searchHead.setTextColor(csl);
		searchHead.setText("@");
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The header row returns the typed text itself, with a tab appended, rather than a
				// user picked from the list.
				intent.putExtra("mentionName", mEditText.getText().toString() + "\t");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mSearchListView.addHeaderView(view);
	}
	
	
	private SearchMentionAdapter searchMentionAdapter;
	
	@Override
	public void refresh(Object... params) {
		// params[0] must be an Integer or the cast throws; the values 2 and 3 checked below match
		// the numbers given to the tasks started in this class.
		int flag = (Integer) params[0];
		// Branches on the current mListViewType, so the case taken depends on the list shown when
		// refresh runs.
		switch (mListViewType) {
		case 0:
			/**获取最近@信息*/
			mRightBtn.setEnabled(true);
			mList = module.mRecentUserList;
			searchMentionAdapter.notifyDataSetChanged();
			break;
		case 1:
			/**获取关注网络信息*/
			if(flag == 3){
				mLeftBtn.setEnabled(true);
				// An empty or missing module list leaves mList as it was.
				if (module.mUserList != null&& module.mUserList.size() > 0) {
					mList = module.mUserList;
				}
			} else if (flag == 2) {
				if (module.mUserList != null&& module.mUserList.size() > 0) {
					mList = module.mUserList;
				}
			}
			searchMentionAdapter.notifyDataSetChanged();
			break;
		case 2:
			/**显示搜索到的用户*/
			searchHeadProgressBar.setVisibility(View.GONE);
			// Shows search hits and hides the progress bar; the adapter is attached to
			// mSearchListView again instead of only notified.
			mList =  module.mSearchedAtUser;
		    mSearchListView.setAdapter(searchMentionAdapter);
			break;

		default:
			break;
		}
	}

	
	/**
	 * @param clickPosition 第几个mentionitem项
	 * 将选中的用户标记为最近@，并返回其昵称
	 */
	private void returnAtUserScreenName(int clickPosition) {
		// Positions outside mList and null users are ignored. Otherwise the user is marked as
		// recently mentioned before the screen closes with its screen name.
		if(clickPosition >=0&& clickPosition<mList.size()){
			User user = mList.get(clickPosition);
			if(user!=null){
				module.changeRecentFlag(user);
				Intent intent = new Intent();
				intent.putExtra("mentionName", user.getScreenName());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * 显示可@的用户列表，并为每项添加点击监听
	 */
	private class SearchMentionAdapter extends BaseAdapter{
		
		private ImageLoader imageLoader;
		private Context mContext;
		private LayoutInflater mInflater;
		
		public SearchMentionAdapter(Context mContext) {
			this.mContext = mContext;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = ImageLoader.getInstance();
	    }
		
		@Override
		public int getCount() {
			return (mList != null) ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the User; rows read users from mList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and themes a row only when none is recycled; the holder keeps its child
			// views so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.newblog_mention_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.newblog_search_item_text);
				holder.avatar = (ImageView) convertView.findViewById(R.id.newblog_search_item_avatar);
				holder.avatarMask = (ImageView) convertView.findViewById(R.id.newblog_search_item_avatar_mask);
				ColorStateList colors = theme.getStateList(R.color.timeline_name);
				holder.name.setTextColor(colors);
				holder.avatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User user = mList.get(position);
			if (user != null) {
				holder.name.setText(user.getScreen_name());
				String avatarUrl = user.getProfile_image_url();
				// A row without an avatar URL gets the default drawable instead of a loaded image.
				if (!TextUtils.isEmpty(avatarUrl)) {
					holder.avatar.setTag(avatarUrl);
					imageLoader.displayImage(avatarUrl, holder.avatar, ImageLoader.TYPE_AVATAR, theme);
				} else {
					holder.avatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar_default));
				}
				// Rows whose user is null get no click listener set here.
				convertView.setOnClickListener(searchMentionListener);
			}
			// the view id carries the item position for the click listener
			convertView.setId(position);
			return convertView;
		}

		
		private class ViewHolder {
			ImageView avatar;
			ImageView avatarMask;
			TextView name;
		}

		
		private OnClickListener searchMentionListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getView set the row's id to its position, so this is the index into mList.
				int clickPosition =  v.getId();
				returnAtUserScreenName(clickPosition);
			}
		};
	}

	
}
