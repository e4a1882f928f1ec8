/*
 * Lets the user pick a user to message: it first shows users cached in MessagesModule, loads a
 * paged friend list and switches to a second list of search results while text is typed. Each
 * request runs in a DMUserSearchAsyncTask, and results come back through refresh(params), keyed by
 * the task codes 1006, 1007 and 1008. Both lists share one adapter that reads the listUser1 field,
 * so replacing that field and notifying the adapter redraws whichever list is visible. Picking a
 * user either returns the name and uid to the caller (task_type 1013 or 1014) or opens
 * WeiboNewBlogActivity, and an OK result from that activity finishes this one with OK.
 */
package com.vellefen.sinaweibo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.asynctask.DMUserSearchAsyncTask;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.HashMap;
import java.util.List;

public class WeiboSearchFriends extends BaseActivity implements View.OnClickListener {
	/**
	 * The single adapter set on both customListView1 and customListView2.
	 */
	private UserAdapter userAdapter1;
	/**
	 * Search-result list with a header row for the typed name and a footer that opens
	 * SearchUserActivity.
	 */
	private ListView customListView2;
	/**
	 * Friend list; its mMoreView triggers paging through MoreOnClickListener.
	 */
	private CustomListView customListView1;
	private TextView goBackTextView;
	private ImageView deleteSearchContent;
	private EditText searchContentText;
	private TextView searchHead;
	private TextView searchFoot;
	private ProgressBar searchHeadProgressBar;
	/**
	 * Rows for whichever list is showing; null means no rows, because getCount returns 0 for null.
	 */
	private List<User> listUser1;
	private BaseActivity activity = this;
	/**
	 * Cursor sent with the next 1007 request, taken from Users.getNext_cursor(); 0 makes the more
	 * button show a no-more-data toast instead of loading.
	 */
	private long loadMore = 1;
	private DMUserSearchAsyncTask mDMUserSearchAsyncTask;
	private HashMap<String, String> paramsMap;
	/**
	 * The caller's task_type extra; 1013 and 1014 make a selection return as an activity result
	 * instead of opening a new post.
	 */
	private int type = -1;
	private int listViewType = 0;
	/**
	 * Direct message content that arrives with task_type 1014 and is passed back unchanged with
	 * the chosen user.
	 */
	private String repostDmContent = "";

	private View rootLayout;
	private RelativeLayout mTitleBackground;
	private TextView mTopCorner;
	private ImageView mBottomCorner;
	/**
	 * Becomes true only after the search text is emptied; until then the more button does nothing.
	 */
	private boolean isSearchFriends = false;
	/**
	 * Cancels only the task held in mDMUserSearchAsyncTask, and passes true so a running task may
	 * be interrupted. Earlier tasks are no longer referenced, because each new request replaces
	 * this field.
	 */
	@Override
	protected void onDestroy() {

		if (mDMUserSearchAsyncTask != null
				&& !mDMUserSearchAsyncTask.isCancelled()) {
			mDMUserSearchAsyncTask.cancel(true);
		}
		super.onDestroy();
	}

	public WeiboSearchFriends() {
		super();
		setLayoutResID(R.layout.weibo_search_friends);
	}

	@Override
	public void initView() {
		// ADJUST_RESIZE shrinks the window above the soft keyboard so list rows stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		rootLayout = findViewById(R.id.dm_search_user_layout);
		mTitleBackground = (RelativeLayout) findViewById(R.id.weibo_search_title);
		mTopCorner = (TextView) findViewById(R.id.search_title);
		mBottomCorner = (ImageView) findViewById(R.id.search_corner_bottom);

		goBackTextView = (TextView) findViewById(R.id.search_goback);
		deleteSearchContent = (ImageView) findViewById(R.id.delete_text);
		searchContentText = (EditText) findViewById(R.id.editSearch);
		customListView1 = (CustomListView) findViewById(R.id.search_user_list1);

		customListView2 = (ListView) findViewById(R.id.search_user_list2);
		searchListAddFootAndHead();
		// Hides the load-more view until the text watcher's empty branch shows it again.
		customListView1.mMoreView.setVisibility(View.GONE);

	}

	/**
	 * Inflates the search list's footer and header. The footer passes the typed text to
	 * SearchUserActivity with flag=true. The header reads "To:" plus the typed text, so the raw
	 * text can be picked as a recipient with uid "-1".
	 */
	private void searchListAddFootAndHead() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.newblog_mention_search_foot,
				null);
		ColorStateList csl = theme.getStateList(R.color.timeline_content);
		searchFoot = (TextView) view
				.findViewById(R.id.newblog_mention_search_text);
		searchFoot.setTextColor(csl);
		searchFoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = searchContentText.getText().toString();
				Intent intent = new Intent();
				intent.setClass(WeiboSearchFriends.this,
						SearchUserActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("flag", true);
				startActivity(intent);
			}
		});

		customListView2.addFooterView(view);

		view = inflater.inflate(R.layout.newblog_mention_search_head, null);
		searchHeadProgressBar = (ProgressBar) view
				.findViewById(R.id.newblog_mention_progressbar);
		searchHeadProgressBar.setVisibility(View.GONE);
		searchHead = (TextView) view
				.findViewById(R.id.newblog_mention_search_head);
		searchHead.setTextColor(csl);
		searchHead.setText("@");

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For 1014 the typed name goes back to the caller together with the DM content.
				// Otherwise the keyboard is hidden and a new post with task_type 11 is started,
				// with request code 1.
				if (type == 1014) {
					Intent intent = new Intent();
					intent.putExtra("screen_name", searchContentText.getText().toString());
					intent.putExtra("uid", String.valueOf(-1));
					intent.putExtra("DMCONTENT", repostDmContent);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					UtilsForActivity.hideSoftKeyboardNotAlways(WeiboSearchFriends.this);
					Intent intent = new Intent(WeiboSearchFriends.this,
							WeiboNewBlogActivity.class);
					intent.putExtra("task_type",
							11);
					intent.putExtra("uid", String.valueOf(-1)); // 这里传递的是uid,不是name.
					intent.putExtra("screen_name", searchContentText.getText().toString());
					startActivityForResult(intent, 1);
				}
			}
		});

		customListView2.addHeaderView(view);
	}

	@Override
	public void initListener() {
		goBackTextView.setOnClickListener(this);
		deleteSearchContent.setOnClickListener(this);
		searchContentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only hides the keyboard on Search or Enter. Returning false leaves the editor's
				// default action handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					UtilsForActivity.hideSoftKeyboardNotAlways(WeiboSearchFriends.this);
				}
				return false;
			}
		});
		customListView1.setOnClickmMoreViewListener(new MoreOnClickListener());
		searchContentText.addTextChangedListener(searchTextWatcher);

	}

	/**
	 * Runs on every text change. Non-empty text starts a 1008 search with each keystroke. Empty
	 * text switches back to the friend list and reloads its first page.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			String searchString = searchContentText.getText().toString();

			if (!TextUtils.isEmpty(searchString)) {
				deleteSearchContent.setVisibility(View.VISIBLE);
			} else {
				deleteSearchContent.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(searchString)) {
				// Clears the old rows before the search starts, so stale results are not shown
				// while the task runs.
				listUser1 = null;
				userAdapter1.notifyDataSetChanged();
				listViewType = 1;
				searchHeadProgressBar.setVisibility(View.VISIBLE);
				customListView2.setVisibility(View.VISIBLE);
				customListView1.setVisibility(View.GONE);
				searchHead.setText(getString(R.string.dm_to) + ":"
						+ searchContentText.getText().toString());
				// paramsMap is shared by every request, so it is cleared first; without this a
				// "cursor" key left by a 1007 request would go out with the search.
				paramsMap.clear();
				paramsMap.put("task_type", String
						.valueOf(1008));
				paramsMap.put("search_content", searchString);
				// The search task gets a null list view, unlike the friend-list tasks, which get
				// customListView1 to report refresh progress.
				mDMUserSearchAsyncTask = new DMUserSearchAsyncTask(activity,
						null, 3, listUser1);
				mDMUserSearchAsyncTask.execute(paramsMap);
			} else {
				// Empty text: this turns on isSearchFriends and the more view, then fetches the
				// first friend page through fetchUserData.
				UtilsForActivity.hideSoftKeyboardNotAlways(WeiboSearchFriends.this);
				listUser1 = null;
				userAdapter1.notifyDataSetChanged();
				listViewType = 0;
                isSearchFriends = true;
				customListView1.setVisibility(View.VISIBLE);
				customListView1.mMoreView.setVisibility(View.VISIBLE);
				customListView2.setVisibility(View.GONE);
				searchHeadProgressBar.setVisibility(View.GONE);
				fetchUserData();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Applies theme drawables and colors to the title bar and back button. Padding is set again
	 * after each setBackgroundDrawable because a background drawable can bring its own padding,
	 * which would replace the view's padding.
	 */
	@Override
	public void initThemeResBacground() {
		rootLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.bg_list));
		ColorStateList csl = theme.getStateList(R.color.Mask_Title_color);
		mTopCorner.setTextColor(csl);
		mTopCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mTopCorner.setPadding(0, 0, 0, 0);

		mTitleBackground.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		mTitleBackground.setPadding(0, 0, 0, 0);

		mBottomCorner.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mBottomCorner.setPadding(0, 0, 0, 0);

		goBackTextView
				.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		// 20 dp on the left and 14 dp on the right, converted to pixels for the current screen
		// density.
		goBackTextView.setPadding(Utils.dip2px(this, 20), 0,Utils.dip2px(this, 14),
				0);

		goBackTextView.setTextColor(theme
				.getColorFromIdentifier(R.color.Mask_Button_color));
	}

	/**
	 * Bundle.getInt returns 0 when task_type is missing, so the selection then opens a new post.
	 * The adapter is created here, and the text watcher depends on it and on paramsMap.
	 */
	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("task_type");
			if (type == 1014) {
				repostDmContent = bundle.getString("DMCONTENT");
			}
		}
		paramsMap = new HashMap<String, String>();
		userAdapter1 = new UserAdapter(this);
		customListView1.setAdapter(userAdapter1);
		customListView2.setAdapter(userAdapter1);

		displayHistoryUsers();

	}

	/**
	 * Shows the users cached in the MessagesModule singleton. If it holds none, the list stays
	 * empty until a task fills it.
	 */
	private void displayHistoryUsers() {
		MessagesModule messageModule = MessagesModule.getInstance(this);
		Users users = messageModule.users;
		if (users != null) {
			listUser1 = users.getUserList();
			userAdapter1.notifyDataSetChanged();
		}
	}

	/**
	 * First friend page: code 1006, mode 3, reported to customListView1 as a pull refresh.
	 */
	private void fetchUserData() {
		paramsMap.clear();
		paramsMap.put("task_type", String
				.valueOf(1006));
		mDMUserSearchAsyncTask = new DMUserSearchAsyncTask(activity,
				customListView1, 3, listUser1);
		mDMUserSearchAsyncTask.execute(paramsMap);
	}

	/**
	 * Next friend page: code 1007 with the stored cursor. For example, if the last response had
	 * next_cursor 40, the request sends cursor "40".
	 */
	private void getMoreData() {
		paramsMap.clear();
		paramsMap.put("task_type",
				String.valueOf(1007));
		paramsMap.put("cursor", String.valueOf(loadMore));
		mDMUserSearchAsyncTask = new DMUserSearchAsyncTask(activity,
				customListView1, 2, listUser1);
		mDMUserSearchAsyncTask.execute(paramsMap);

	}

	@Override
	public void refresh(Object... params) {
		// Expects params[0] to be an Integer result code and params[1] a Users object or null; any
		// other shape fails the casts.
		int type = (Integer) params[0];
		Users users = (Users) params[1];
		// This local type hides the activity field of the same name. 1006 and 1007 end the list's
		// refresh or more-loading state and store the next cursor, while 1008 only hides the
		// header spinner. Any other code is ignored.
		switch (type) {
		case 1006:
			customListView1.onRefreshComplete();
			if (users != null) {
				loadMore = users.getNext_cursor();
				listUser1 = users.getUserList();
				userAdapter1.notifyDataSetChanged();
			}
			break;
		case 1007:
			customListView1.moreDataloadComplete();
			if (users != null) {
				loadMore = users.getNext_cursor();
				listUser1 = users.getUserList();
				userAdapter1.notifyDataSetChanged();
			}
			break;
		case 1008:
			searchHeadProgressBar.setVisibility(View.GONE);
			if (users != null) {
				listUser1 = users.getUserList();
				userAdapter1.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Clearing the text fires the watcher's empty branch, which reloads the friend list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_text:
			searchContentText.setText("");
			break;

		case R.id.search_goback:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the activity's listUser1 directly instead of keeping its own list; the two-argument
	 * constructor ignores its list argument.
	 */
	private class UserAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ImageLoader imageLoader;

		public UserAdapter(Context context, List<User> listUser) {
			this(context);
		}

		public UserAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return listUser1 == null ? 0 : listUser1.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself and not the User; the click handler looks users up in
			// listUser1 instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Theme colors and the avatar mask are applied only when a row is first inflated;
			// recycled rows reuse them through the ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.newblog_mention_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.newblog_search_item_text);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.newblog_search_item_avatar);
				holder.avatarMask = (ImageView) convertView
						.findViewById(R.id.newblog_search_item_avatar_mask);
				ColorStateList colors = theme
						.getStateList(R.color.timeline_name);
				holder.name.setTextColor(colors);
				holder.avatarMask
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			User user = listUser1.get(position);
			if (user != null) {
				holder.name.setText(user.getScreen_name());
				String avatarUrl = user.getProfile_image_url();
				if (!TextUtils.isEmpty(avatarUrl)) {
					holder.avatar.setTag(avatarUrl);
						imageLoader.displayImage(avatarUrl, holder.avatar,
								ImageLoader.TYPE_AVATAR, theme);
				} else {
					// Rows without an avatar URL get the default image, so a recycled row never
					// keeps the previous user's avatar.
					holder.avatar
                            .setImageDrawable(getResources().getDrawable(R.drawable.avatar_default));
				}
				// The listener is attached only for non-null users; a row recycled for a null user
				// keeps its earlier listener.
				convertView.setOnClickListener(itemClick);
			}
			// the row's id carries its position for the click listener
			convertView.setId(position);
			return convertView;
		}

		private class ViewHolder {
			ImageView avatar;
			ImageView avatarMask;
			TextView name;
		}

		/**
		 * Because the row id is the adapter position, the search list's header does not shift the
		 * index: the first user row has id 0 and maps to listUser1.get(0). 1013 returns the name
		 * and uid. 1014 also returns the DM content. Any other type opens a new post with request
		 * code 1.
		 */
		private View.OnClickListener itemClick = new View.OnClickListener() {
			public void onClick(View v) {
				int position = v.getId();
				User user = listUser1.get(position);

				if (type == 1013) {
					UtilsForActivity.hideSoftKeyboardNotAlways(WeiboSearchFriends.this);
					Intent intent = new Intent();
					intent.putExtra("screen_name", user.getScreen_name());
					intent.putExtra("uid", user.getId());
					setResult(RESULT_OK, intent);
					finish();
				} else if (type == 1014) {
					Intent intent = new Intent();
					intent.putExtra("screen_name", user.getScreen_name());
					intent.putExtra("uid", user.getId());
					intent.putExtra("DMCONTENT", repostDmContent);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(WeiboSearchFriends.this,
							WeiboNewBlogActivity.class);
					intent.putExtra("task_type",
							11);
					intent.putExtra("uid", user.getId());
					intent.putExtra("screen_name", user.getScreen_name());
					startActivityForResult(intent, 1);
				}
			}
		};
	}

	/**
	 * Loads more only after the text has been emptied once. A cursor of 0 shows a toast instead.
	 */
	private class MoreOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View parent) {
            if (isSearchFriends == true){
                if (loadMore != 0) {
                    getMoreData();
                } else {
                    mApp.showToast(R.string.no_more_data, Toast.LENGTH_SHORT, true);
                }
            }
		}
	}

/**
 * Any OK result finishes this activity with OK, whatever the request code; the returned data is
 * not passed on.
 */
@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case RESULT_OK:
			this.setResult(RESULT_OK);
			this.finish();
			break;
		}

	}

}
