/*
 * Searches the network for users matching the name passed in the Intent, lists them, and hands the
 * picked user on. initData reads the extras, starts a WeiboAndUserSearchAsyncTask with searchType
 * 1008 and attaches the adapter. Results come back through refresh, which swaps searchResultList
 * and redraws the list. The list's more view starts a second search with searchType 1009, allowed
 * only after a result has arrived. A tapped row either returns its screen name as the activity
 * result or, when the "flag" extra is true, opens WeiboNewBlogActivity with it; both paths then
 * finish the activity.
 */
package com.vellefen.sinaweibo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.asynctask.WeiboAndUserSearchAsyncTask;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.module.SearchFriendModule;
import com.vellefen.sinaweibo.module.SearchModule;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.HashMap;
import java.util.List;

public class SearchUserActivity extends BaseActivity {
	
	private MentionSearchAdapter adapter;
	/**
	 * Set only by refresh; it stays null until the first result, which getCount reports as zero
	 * rows.
	 */
	private List<User> searchResultList;
	/**
	 * One map reused by every search: it is cleared and refilled before each task is built and
	 * executed.
	 */
	private HashMap<String, String> mHashMap;
	private SearchModule mSearchModule;
	private String name ="";
	private boolean isFromDM = false;
	/**
	 * Starts true so the more view does nothing until refresh delivers the first result;
	 * getMoreData is reached only after MoreOnClickListener sets it true again.
	 */
	private boolean inForMore = true;
	private View mRootLayout;
	private CustomListView listView;
	private SearchFriendModule module;
	private TextView mBackButton;
	private TextView mTitleView;
	private RelativeLayout mTitleCorner;
	private ImageView mTitleBg;
	private WeiboAndUserSearchAsyncTask mWeiboAndUserSearchAsyncTask;

	public SearchUserActivity() {
		super();
		setTitleFlag(false);
		setLayoutResID(R.layout.newblog_mention_search_from_net);
	}
	@Override
	protected void onDestroy() {
		// Only the latest task is held; cancel(true) also allows a running background step to be
		// interrupted.
		if (mWeiboAndUserSearchAsyncTask != null && !mWeiboAndUserSearchAsyncTask.isCancelled()) {
			mWeiboAndUserSearchAsyncTask.cancel(true);
			mWeiboAndUserSearchAsyncTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void initView() {
		mRootLayout = findViewById(R.id.user_search_layout);
		listView = (CustomListView) findViewById(R.id.mention_search_from_net);
		mBackButton = (TextView) findViewById(R.id.mention_search_from_net_back);
		mTitleView = (TextView)findViewById(R.id.mention_search_from_net_title);
		mTitleCorner = (RelativeLayout)findViewById(R.id.mention_search_from_net_title_layout);
		mTitleBg = (ImageView)findViewById(R.id.mention_search_from_net_title_bg);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without an intent, name keeps its empty default; with one, a missing "name" extra
			// gives null, which is put into the search map as is.
			isFromDM = intent.getBooleanExtra("flag", false);
			name = intent.getStringExtra("name");
		}
	}

	@Override
	public void initListener() {
		listView.setOnClickmMoreViewListener(new MoreOnClickListener());
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchUserActivity.this.finish();
			}
		});
	}
	
	/**
	 * Same request as initData but with searchType 1009 and mode 2 in place of 1008 and 3; the
	 * field is overwritten with the new task.
	 */
	private void getMoreData() {
		mHashMap.clear();
		mHashMap.put("content", name);
		mHashMap.put("searchType", String.valueOf(1009));
		mWeiboAndUserSearchAsyncTask = new WeiboAndUserSearchAsyncTask(this, listView, 2,mSearchModule);
		mWeiboAndUserSearchAsyncTask.execute(mHashMap);
	}

	@Override
	public void initThemeResBacground() {
		mRootLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.bg_list));

		mTitleBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		mTitleBg.setPadding(0, 0, 0, 0);
		mTitleCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mTitleCorner.setPadding(0,0,0,0); 
		mBackButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		mBackButton.setPadding(Utils.dip2px(this, 20), 0, 
				Utils.dip2px(this, 14), 0);
		mBackButton.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
	}
	

	/**
	 * getIntentData must run after mHashMap is created and before the map is filled, because the
	 * "content" value comes from the intent.
	 */
	@Override
	public void initData() {
		
		module = new SearchFriendModule(this);
		
		mSearchModule = new SearchModule(this);
		mHashMap = new HashMap<String, String>();
		getIntentData();
		mHashMap.clear();
		mHashMap.put("content", name);
		mHashMap.put("searchType", String.valueOf(1008));
		mWeiboAndUserSearchAsyncTask = new WeiboAndUserSearchAsyncTask(this, listView, 3,mSearchModule);
		mWeiboAndUserSearchAsyncTask.execute(mHashMap);
		adapter = new MentionSearchAdapter(this);
		// The adapter may be attached after the search starts, since getCount returns 0 while
		// searchResultList is null.
		listView.setAdapter(adapter);
		mTitleView.setText(getResources().getString(R.string.from_net));
		ColorStateList csl = theme.getStateList(R.color.timeline_content);
		mTitleView.setTextColor(csl);
	}

	/**
	 * params[0] is the search type as an Integer and params[1] a Users object; both known types
	 * replace the list rather than append to it. Every call clears inForMore, even for an unknown
	 * type or null users, so the more view works again.
	 */
	@Override
	public void refresh(Object... params) {
		int type = (Integer) params[0];
		inForMore = false;
		switch (type) {
		case 1008:
			Users users = (Users)params[1];
			if (users != null) {
				searchResultList = users.getUserList();
				adapter.notifyDataSetChanged();
			}
			break;
		case 1009:
			users = (Users)params[1];
			if (users != null) {
				searchResultList = users.getUserList();
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reads searchResultList from the activity on each call, so refresh only needs to swap the
	 * list and call notifyDataSetChanged.
	 */
	private class MentionSearchAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;

		public MentionSearchAdapter(Context context) {

			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return searchResultList == null ? 0 : searchResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then reused; the theme colour and avatar mask are set
			// only at inflation since they are the same for every row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.newblog_mention_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.newblog_search_item_text);
				holder.avatar = (ImageView) convertView.findViewById(R.id.newblog_search_item_avatar);
				holder.avatarMask = (ImageView) convertView.findViewById(R.id.newblog_search_item_avatar_mask);
				ColorStateList colors = theme.getStateList(R.color.timeline_name);
				holder.name.setTextColor(colors);
				holder.avatarMask.setBackgroundDrawable(theme.
						getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
				convertView.setTag(holder);
				
			} else {
				
				holder = (ViewHolder) convertView.getTag();
			}
			User user = searchResultList.get(position);
			if (user != null) {
				holder.name.setText(user.getScreen_name());
				// An empty image URL shows the theme's default avatar; otherwise ImageLoader fills
				// the avatar view.
				if (user.getProfile_image_url().length() > 0) {
					imageLoader.displayImage(user.getProfile_image_url(), holder.avatar, 
						ImageLoader.TYPE_AVATAR,theme);
				} else {
					holder.avatar.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				}
				// One listener serves all rows; it finds the tapped user through the view id set
				// below.
				convertView.setOnClickListener(itemClickListener);
			}
			// The position doubles as the view id, e.g. row 3 gets id 3 and a tap on it reads
			// searchResultList.get(3).
			convertView.setId(position);
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			ImageView avatar;
			ImageView avatarMask;
		}
		
		private View.OnClickListener itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = searchResultList.get(v.getId());
				String clickName = user.getScreen_name();
				// Unless the "flag" extra was true, the user is marked as recent and returned as
				// "type"="search" with "name"; otherwise a new-blog screen is opened with
				// task_type 11 and the screen name.
				if (!isFromDM) {
					module.changeRecentFlag(user);
					Intent intent = new Intent();
					intent.putExtra("type", "search");
					intent.putExtra("name", clickName);
					setResult(RESULT_OK, intent);
				}else{
					Intent intent = new Intent(mContext,WeiboNewBlogActivity.class);
					intent.putExtra("task_type", 11);
					intent.putExtra("screen_name", clickName);
					startActivity(intent);
				}
				SearchUserActivity.this.finish();
			}
		};
	}
	
	/**
	 * Click handler for the list's more view; taps while inForMore is true are ignored.
	 */
	class MoreOnClickListener implements View.OnClickListener {
		
		public MoreOnClickListener() {
			
		}
		@Override
		public void onClick(View v) {
			if (!inForMore) {
				inForMore = true;
				getMoreData();
			}
			
		}
		
	}
}
