/*
 * Shows a grid of friends for the user id passed in the intent, falling back to the cached current
 * user's id, and loads each page off the main thread. initView and onResume (while the list is
 * empty) start a fill, and the grid's pull-to-refresh and load-more listeners start the same task
 * with another load type. The task fetches a Users page in the background, then on the main thread
 * swaps in the list and cursor and calls refresh to end the grid's spinner and redraw the adapter.
 * The activity, task and adapter share mFriendsList, mCursor, uid and mLoadType, and tapping a
 * cell opens OthersMaterialActivity for that user.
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.vellefen.sinaweibo.theme.SettingChangeListener.UpdateType;
import com.vellefen.sinaweibo.utils.Constant.LoadType;
import com.vellefen.sinaweibo.view.CustomGridView;
import com.vellefen.sinaweibo.view.CustomGridView.OnLoadMoreListener;
import com.vellefen.sinaweibo.view.CustomGridView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MaterialFriendDetailActivity
 * @Description: 好友列表
 * 
 */
public class MaterialFriendDetailActivity extends BaseActivity {
	private Context mContext = this;
	private LinearLayout mFriendsViewHeader;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private View mRootLayout;
	private ProgressBar mProgressBar;
	private TextView mLoadMoreState;

	private ImageView mCornerBottom;
	private CustomGridView mFriendsGrid;
	private List<User> mFriendsList = new ArrayList<User>();
	private LoadType mLoadType;
	private BaseAdapter mFriendsAdapter;

	/**
	 * Next-page cursor from the last non-empty page; it stays 0 until such a page arrives, and
	 * load-more runs only while it is above zero.
	 */
	private long mCursor = 0;
	private long uid;

	/**
	 * Layout and title flag are set here, before any lifecycle method runs.
	 */
	public MaterialFriendDetailActivity() {
		setLayoutResID(R.layout.material_gridview_page);
		setTitleFlag(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only while nothing has been shown, so returning to a filled grid keeps its
		// pages.
		if (mFriendsList.size() == 0)
			fillData();
	}

	@Override
	public void initView() {
		mInflater = getLayoutInflater();
		mCornerBottom = (ImageView) findViewById(R.id.maaterialtab_corner_bottom);
		mRootLayout = findViewById(R.id.root_layout);

		// The progress bar and state text belong to the parent activity's layout, not this one, so
		// getParent() must be non-null here.
		mProgressBar = (ProgressBar) getParent().findViewById(
				R.id.load_more_bar);
		mLoadMoreState = (TextView) getParent()
				.findViewById(R.id.load_more_state);

		mFriendsGrid = (CustomGridView) findViewById(R.id.custom_grid_view);
		// The load starts before the adapter is set below; that is fine because onPostExecute runs
		// on the main thread after initView has returned, by which time mFriendsAdapter exists.
		fillData();

		mFriendsViewHeader = (LinearLayout) findViewById(R.id.gridview_header_layout);
		// A weight of 17 is given to the grid's view inside the header layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 17);
		mFriendsViewHeader.addView(mFriendsGrid.getView(), params);

		mFriendsAdapter = new FriendsGridAdapter();
		mFriendsGrid.setAdapter(mFriendsAdapter);

	}

	@Override
	public void initListener() {
		mFriendsGrid.setOnRefreshListener(mGridViewRefreshListener);
		mFriendsGrid.setOnLoadMoreListener(mGridViewLoadMoreListener);
		mFriendsGrid.setOnItemClickListener(mItemClickListener);
	}

	@Override
	public void initThemeResBacground() {

		mRootLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mRootLayout.setPadding(0, 0, 0, 0);

		mCornerBottom.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mCornerBottom.setPadding(0, 0, 0, 0);

		mFriendsGrid.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mFriendsGrid.setPadding(0, 0, 0, 0);

	}

	@Override
	public void initData() {
		mImageLoader = ImageLoader.getInstance();
	}

	private void fillData() {
		if (getIntent() != null) {
			// 判断是自己还是他人
			uid = getIntent().getLongExtra("uid",
					DataCache.getInstance().user.getId());
		} else {
			uid = DataCache.getInstance().user.getId();
		}
		// mLoadType is copied by the task when it is created, and put back before refresh() reads
		// it, so it must be set before the task is made.
		mLoadType = LoadType.FILL;
		mFriendsGrid.startRefresh();
		new LoadUserDataAsync().execute();
	}

	private class LoadUserDataAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Captured when the task is built, so a listener changing mLoadType while this task runs
		 * does not change which fetch it does.
		 */
		private final LoadType mTaskLoadType = mLoadType;
		private Users mUsers;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			UserModule userModule = UserModule.getInstance(mContext);

			Users users;
			switch (mTaskLoadType) {
			case FILL:
			case REFRESH:
				// Fill and refresh both fetch the first page again, with no cursor.
				users = userModule.getFriendsById(uid);
				mUsers = users;
				break;
			case LOAD_MORE:
				users = userModule.loadMoreFriendsById(uid, mCursor,
						new ArrayList<User>(mFriendsList));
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
			// Runs on the main thread, so the list and cursor are only swapped where the adapter
			// reads them.
			initUserList(mUsers);
			// Puts the task's own type back so refresh() ends the matching spinner, even if
			// another listener changed mLoadType meanwhile.
			mLoadType = mTaskLoadType;
			refresh();

		}

		private void initUserList(Users users) {
			// A null or empty page keeps the old list and cursor; refresh() still runs afterwards,
			// so the spinner stops either way.
			if (users != null && users.getUserList().size() > 0) {
				mFriendsList = users.getUserList();
				mCursor = users.getNext_cursor();
			}
		}

	}

	@Override
	public void refresh(Object... params) {
		// Fill and refresh end the pull-to-refresh header, while load-more also hides the parent's
		// progress bar and state text that onLoadMore showed.
		switch (mLoadType) {
		case FILL:
		case REFRESH:
			mFriendsGrid.onRefreshComplete();
			break;
		case LOAD_MORE:
			mProgressBar.setVisibility(View.GONE);
			mLoadMoreState.setVisibility(View.GONE);
			mFriendsGrid.onLoadMoreComplete();
			break;
		default:
			break;
		}
		mFriendsAdapter.notifyDataSetChanged();
	}

	private OnRefreshListener mGridViewRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			mLoadType = LoadType.REFRESH;
			new LoadUserDataAsync().execute();
		}
	};

	private OnLoadMoreListener mGridViewLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// With a cursor of 0 there is no further page, so the grid's load-more state is ended
			// at once without a request.
			if (mCursor > 0) {
				mLoadMoreState.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mLoadType = LoadType.LOAD_MORE;
				new LoadUserDataAsync().execute();
			} else {
				mFriendsGrid.onLoadMoreComplete();
			}

		}
	};

	private OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(mContext, OthersMaterialActivity.class);
			// User must implement Serializable.
			intent.putExtra("user", mFriendsList.get(position));
			startActivity(intent);

		}
	};

	private class FriendsGridAdapter extends BaseAdapter {
		/**
		 * Offset added to each cell's id, so position 3 gets id 10000003.
		 */
		private final int LAYOUT_INDEX = 10000000;

		private class ViewHolder {
			ImageView imageItem;
			TextView fansScreenName;
			TextView vertify;
			TextView numFans;
			RelativeLayout layout;
		}

		@Override
		public int getCount() {
			return mFriendsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFriendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are inflated once and their child views cached in the tag; recycled rows reuse
			// that holder.
			if (null == convertView) {
				convertView = mInflater.inflate(
						R.layout.material_gridview_item, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView
						.findViewById(R.id.image_item);
				holder.fansScreenName = (TextView) convertView
						.findViewById(R.id.screen_name);
				holder.vertify = (TextView) convertView
						.findViewById(R.id.vertify);
				holder.numFans = (TextView) convertView.findViewById(R.id.nums);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset on every bind, because a recycled view keeps the id of the position it last
			// showed.
			convertView.setId(LAYOUT_INDEX + position);

			holder.layout
					.setBackgroundDrawable(theme
							.getDrawableFromIdentifier(R.drawable.profile_button3_1));
			holder.layout.setPadding(0, 0, 0, 0);

			User user = mFriendsList.get(position);
			if (user != null) {
				String imageUrl = user.getProfile_image_url();
				// A bitmap already in the shared image cache is shown at once; otherwise the
				// loader fetches it with the avatar type and current theme.
				Bitmap bitmap = DataCache.getInstance().imageCache.get(imageUrl);
				if (null != bitmap) {
					holder.imageItem.setImageBitmap(bitmap);
				} else {
					mImageLoader.displayImage(imageUrl,
							holder.imageItem, ImageLoader.TYPE_AVATAR, theme);
				}

				if (user.isVerified()) {
					holder.vertify.setVisibility(View.VISIBLE);
					holder.vertify.setText(getResources().getString(
							R.string.verified));
					// Verified types 1 to 7 get the blue colour, 220 swaps the text to the daren
					// string and colour, and any other verified type is yellow.
					if (user.getVerified_type() >= 1
							&& user.getVerified_type() <= 7) {
						holder.vertify.setTextColor(getResources().getColor(
								R.color.blue_v));
					} else {
						if (user.getVerified_type() == 220) {
							holder.vertify.setText(getResources().getString(
									R.string.daren));
							holder.vertify.setTextColor(getResources()
									.getColor(R.color.daren));
						} else {
							holder.vertify.setTextColor(getResources()
									.getColor(R.color.yellow_v));
						}
					}
				} else {
					holder.vertify.setVisibility(View.GONE);
				}
				holder.fansScreenName.setTextColor(theme
						.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
				if (user.getScreenName() != null) {

					holder.fansScreenName.setText(user.getScreenName());
				} else {
					// A single space is shown for a missing name.
					holder.fansScreenName.setText(" ");
				}

				holder.numFans
						.setTextColor(theme
								.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
				int numFans = user.getFollowers_count();
				String nFans = getString(R.string.followers);
				// Counts above 10000 are shown in units of 10000 using integer division, so 25300
				// becomes 2 with the wan string before the followers label; exactly 10000 stays as
				// is.
				if (numFans > 10000) {
					numFans = numFans / 10000;
					nFans = getString(R.string.wan) + getString(R.string.followers);
				}
				holder.numFans.setText(numFans + nFans);
			}

			return convertView;
		}
	}

	@Override
	protected void doActivitySettingChange(UpdateType updateType) {
		// Re-reads the theme before any drawables are fetched from it.
		theme.getTheme();
		switch (updateType) {
		case THEME:
		case ALL:
			this.initThemeResBacground();
			// Setting the same adapter again makes the grid rebuild its cells, so getView
			// reapplies the new theme's drawables and colours.
			mFriendsGrid.setAdapter(mFriendsAdapter);
			break;
		default:
			break;
		}
	}

}
