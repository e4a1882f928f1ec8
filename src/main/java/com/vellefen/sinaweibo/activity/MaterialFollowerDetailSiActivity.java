/*
 * Shows the followers of one user (the "uid" extra, or else the cached logged-in user) in a
 * pull-to-refresh grid that also loads more pages. fillData, the refresh listener and the
 * load-more listener each set mLoadType and start a LoadUserDataAsync task. The task fetches
 * through UserModule in the background. On the main thread it replaces mFollowersList and mCursor
 * when the result is non-empty, then calls refresh(), which ends the grid's refresh or load-more
 * state for that type and redraws the adapter. The load-more progress bar and state text live in
 * the parent activity's layout, not this one.
 */
package com.vellefen.sinaweibo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

public class MaterialFollowerDetailSiActivity extends BaseActivity {

	private Context mContext = this;
	private LayoutInflater mInflater;
	private CustomGridView mFollowersGrid;
	private BaseAdapter mFollowersAdapter;
	private List<User> mFollowersList = new ArrayList<User>();
	private ImageView mCornerBottom;
	private RelativeLayout mRootLayout;
	private ProgressBar mProgressBar;
	private TextView mLoadMoreState;
	private ImageLoader mImageLoader;
	private Constant.LoadType mLoadType;
	private long uid;
	/**
	 * Next-page cursor from the last non-empty result; while it is 0, including before any fetch,
	 * load-more sends no request.
	 */
	private long mCursor = 0L;

	/**
	 * Layout and title choice are stored at construction, before any lifecycle callback can read
	 * them.
	 */
	public MaterialFollowerDetailSiActivity() {
		super();
		setLayoutResID(R.layout.material_gridview_page);
		setTitleFlag(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// An empty list, which includes a fetch that returned no users, starts a new FILL fetch on
		// each resume.
		if (mFollowersList.size() == 0) {
			fillData();
		}
	}

	@Override
	public void initView() {
		mInflater = getLayoutInflater();

		mCornerBottom = (ImageView) findViewById(R.id.maaterialtab_corner_bottom);
		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		// Looked up in the parent's window, so the parent layout must contain these ids.
		mProgressBar = (ProgressBar) getParent().findViewById(R.id.load_more_bar);
		mLoadMoreState = (TextView) getParent().findViewById(R.id.load_more_state);
		mFollowersGrid = (CustomGridView) findViewById(R.id.custom_grid_view);
		// The adapter is assigned later in this same call; onPostExecute runs on the main thread
		// only after that, so refresh() finds it set.
		fillData();
		
		LinearLayout followersHeader = (LinearLayout) findViewById(R.id.gridview_header_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 
	     		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
		// The grid supplies its own view, which is added to the header layout with weight 17.
		followersHeader.addView(mFollowersGrid.getView(), params);
		
		mFollowersAdapter = new FollowersGridAdatper();
		mFollowersGrid.setAdapter(mFollowersAdapter);
	}

	@Override
	public void initListener() {
		mFollowersGrid.setOnRefreshListener(mGridViewRefreshListener);
		mFollowersGrid.setOnLoadMoreListener(mGridViewLoadMoreListener);
		mFollowersGrid.setOnItemClickListener(mItemClickListener);
	}

	@Override
	public void initThemeResBacground() {
		mCornerBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mCornerBottom.setPadding(0, 0, 0, 0);
		mRootLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mRootLayout.setPadding(0, 0, 0, 0);
	}

	@Override
	public void initData() {
		mImageLoader = ImageLoader.getInstance();
	}

	private void fillData() {
		if (getIntent() != null) {
			uid = getIntent().getLongExtra("uid", DataCache.getInstance().user.getId());
		} else {
			uid = DataCache.getInstance().user.getId();
		}
		// mLoadType is copied by each task when it is created: doInBackground picks the request
		// from that copy, and the task restores it before refresh() picks the completion step from
		// it. It must be set before each execute.
		mLoadType = Constant.LoadType.FILL;
		mFollowersGrid.startRefresh();
		// 开始异步加载数据
		new LoadUserDataAsync().execute();
	}

	@Override
	public void refresh(Object... param) {
		// FILL also sends a broadcast with the action below; LOAD_MORE hides the parent's
		// indicators that onLoadMore showed.
		switch (mLoadType) {
			case FILL:
				//异步加载数据完成后刷新
				mFollowersGrid.onRefreshComplete();
				Intent intent = new Intent("com.vellefen.action.clear.material_follwerosnum");
				sendBroadcast(intent);
				break;
			case REFRESH:
				mFollowersGrid.onRefreshComplete();
				break;
			case LOAD_MORE:
				mProgressBar.setVisibility(View.GONE);
				mLoadMoreState.setVisibility(View.GONE);
				mFollowersGrid.onLoadMoreComplete();
				break;
			default:
				break;
		}
		
		// The adapter reads mFollowersList on every call, so a list replaced by the task is picked
		// up here.
		mFollowersAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		theme.getTheme();
		// THEME and ALL reapply backgrounds and set the adapter again so cells are rebuilt with
		// the new theme drawables; other types only reload the theme.
		switch (updateType) {
			case THEME:
			case ALL:
				initThemeResBacground();
				mFollowersGrid.setAdapter(mFollowersAdapter);
			default:
				break;
		}
	}
	
	private class ViewHolder {
		RelativeLayout layout;
		ImageView imageItem;
		TextView fansScreenName;
		TextView vertify;
		TextView numFans;
	}

	private class FollowersGridAdatper extends BaseAdapter {

		/**
		 * Added to the position to form each cell's view id; for example, position 3 gets
		 * LAYOUT_INDEX + 3.
		 */
		private final int LAYOUT_INDEX = 10000000;

		@Override
		public int getCount() {
			return mFollowersList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFollowersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated and its child views are cached in a ViewHolder tag; recycled
			// cells reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.material_gridview_item, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.image_item);
				holder.fansScreenName = (TextView) convertView.findViewById(R.id.screen_name);
				holder.vertify = (TextView) convertView.findViewById(R.id.vertify);
				holder.numFans = (TextView) convertView.findViewById(R.id.nums);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setId(LAYOUT_INDEX + position);
			// Set on every bind so that recycled cells follow the current theme.
			holder.layout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_button3_1));
			holder.layout.setPadding(0, 0, 0, 0);
			
			User user = mFollowersList.get(position);
			if (user != null) {
				String imageUrl = user.getProfile_image_url();
				// The shared memory cache is tried first; on a miss, ImageLoader fills the view
				// itself.
				Bitmap bitmap = DataCache.getInstance().imageCache.get(imageUrl);
				if(bitmap != null){
					holder.imageItem.setImageBitmap(bitmap);
				}else{
					mImageLoader.displayImage(imageUrl, holder.imageItem, ImageLoader.TYPE_AVATAR, theme);
				}
				
				if (user.isVerified()) {
					holder.vertify.setVisibility(View.VISIBLE);
					holder.vertify.setText(getResources().getString(R.string.verified));
					// Types 1 to 7 keep the verified label in blue; 220 swaps the label and colour
					// for the daren ones; any other type is yellow.
					if (user.getVerified_type() >= 1 && user.getVerified_type() <= 7) {
						holder.vertify.setTextColor(getResources().getColor(R.color.blue_v));
					} else if (user.getVerified_type() == 220) {
						holder.vertify.setText(getResources().getString(R.string.daren));
						holder.vertify.setTextColor(getResources().getColor(R.color.daren));
					} else {
						holder.vertify.setTextColor(getResources().getColor(R.color.yellow_v));
					}
				} else {
					holder.vertify.setVisibility(View.GONE);
				}

				holder.fansScreenName.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
				if (user.getScreenName() != null) {
					String screenName = user.getScreenName();
					holder.fansScreenName.setText(screenName);
				} else {
					holder.fansScreenName.setText(" ");
				}
				
				holder.numFans.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
				int numFans = user.getFollowers_count(); //粉丝数
				String nFans = mContext.getString(R.string.followers);
				// The count is joined to the followers string, for example 42 followed by that
				// text.
				holder.numFans.setText(numFans + nFans);
			}

			return convertView;

		}
	}

	private CustomGridView.OnRefreshListener mGridViewRefreshListener = new CustomGridView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mLoadType = Constant.LoadType.REFRESH;
			new LoadUserDataAsync().execute();
		}
	};

	private CustomGridView.OnLoadMoreListener mGridViewLoadMoreListener = new CustomGridView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// With no cursor, the grid is told at once that loading finished, so its load-more
			// state ends without a request.
			if (mCursor > 0) {
				mLoadMoreState.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				
				mLoadType = Constant.LoadType.LOAD_MORE;
				new LoadUserDataAsync().execute();
			} else {
				mFollowersGrid.onLoadMoreComplete();
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent();
			intent.setClass(mContext, OthersMaterialActivity.class);
			intent.putExtra("user", mFollowersList.get(position));
			startActivity(intent);
		}
	};

	class LoadUserDataAsync extends AsyncTask<Void, Void, Void> {

		/**
		 * A field initializer runs when the task is constructed, so the value captured is the one
		 * set just before execute.
		 */
		private final Constant.LoadType mTaskLoadType = mLoadType;
		private Users mUsers;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			UserModule userModule = UserModule.getInstance(mContext);
			Users users = null;
			switch (mTaskLoadType) {
				case FILL:
				case REFRESH:
					users = userModule.getFollowersById(uid);
					mUsers = users;
					break;
				case LOAD_MORE:
					// A copy of the current list and the cursor are passed in, and the result
					// replaces mFollowersList as a whole.
					users = userModule.loadMoreFollowersById(uid, mCursor, new ArrayList<User>(mFollowersList));
					mUsers = users;
					break;
				default:
					break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			initUserList(mUsers);
			mLoadType = mTaskLoadType;
			refresh();
		}

		/**
		 * A null or empty result leaves both list and cursor unchanged, so the grid keeps its old
		 * items and a later load-more asks with the same cursor.
		 */
		private void initUserList(Users users) {
			if (users != null && users.getUserList().size() > 0) {
				mFollowersList = users.getUserList();
				mCursor = users.getNext_cursor();
			}
		}
	}

}
