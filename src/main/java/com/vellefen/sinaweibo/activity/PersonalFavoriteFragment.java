/*
 * Lists favorited statuses in a pull-to-refresh list, fetching them in pages from the shared
 * FavoritesModule on a background task, and lets a long press unfavorite, repost or comment on
 * one. Each load sets mLoadType and starts LoadUserDataAsync, which fetches a page off the UI
 * thread, merges it into mFavoriteList on the UI thread, and then calls refresh to stop the
 * matching progress indicator and redraw. MyFavoritesAdapter renders mFavoriteList and gives each
 * row a view id of ITEM_ID_DELTA plus its index, so click handlers can map a view back to its
 * status. initListener, initThemeResBacground and initData need the list view from onViewCreated,
 * so they start from onActivityCreated.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Favorites;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.StatusItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PersonalFavoriteFragment extends BaseFragment {
	/**
	 * Host activity, cast in onCreate; the host must also be a PersonalPagesActivity, because the
	 * theme is read from it there.
	 */
	private BaseFragmentActivity mFragActivity;
	private ImageView mCornerBottom;
	private CustomListView mFavListView;
	private BaseAdapter mFavoritesAdapter;

	/**
	 * Backing data of the adapter: adapter row i is element i here. A first page replaces its
	 * contents and later pages append to it, always on the UI thread.
	 */
	private List<Status> mFavoriteList = new ArrayList<Status>();

	/**
	 * Favorite flag of the status last long-pressed. It is captured when the dialog opens and read
	 * when the dialog's first item is chosen.
	 */
	private boolean isFavorited;
	/**
	 * Offset added to a row's position to form its view id, which mViewOnClickListener subtracts
	 * again. Example: row 3 gets id 10000003, and a click on it reads mFavoriteList index 3.
	 */
	private final int ITEM_ID_DELTA = 10000000;
	private ImageLoader mImageLoader;
	/**
	 * Request code for a detail screen opened from a text link. It is passed to the host
	 * activity's startActivityForResult, so the result is delivered to that activity.
	 */
	private final int DETAIL_DETELE_RESULT = 32001;
	/**
	 * Kind of the latest load. It is set before each task starts, and refresh reads it to pick
	 * which indicator to stop.
	 */
	private Constant.LoadType mLoadType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Throws ClassCastException unless the host is a PersonalPagesActivity. The inflater is
		// kept because getView inflates new rows with it.
		mFragActivity = (BaseFragmentActivity)getActivity();
		theme = ((PersonalPagesActivity)mFragActivity).theme;
		mApp = new App(mFragActivity);

		mInflater = mFragActivity.getLayoutInflater();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container the fragment is not placed in a layout, so no view is made.
		// attachToRoot is false because the fragment manager attaches the view itself.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.favorite_status_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mFavListView = (CustomListView) view
				.findViewById(R.id.my_favorites_list);
		mCornerBottom = (ImageView) view.findViewById(R.id.fav_corner_bottom);
		// The adapter reads mFavoriteList directly, so after any change to that list a
		// notifyDataSetChanged call is all it needs.
		mFavoritesAdapter = new MyFavoritesAdapter();
		mFavListView.setAdapter(mFavoritesAdapter);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listeners and theme need mFavListView, which is set in onViewCreated. initData comes
		// last because it sets mImageLoader, which getView uses, and then starts the first load.
		initListener();
		initThemeResBacground();
		initData();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// fillData loads only while the list is empty, so coming back to a fragment that already
		// holds rows sends no new request.
		fillData();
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
		// Views are dropped while the fragment object lives on. refresh checks mFavListView for
		// null, so a load that finishes in this window only updates the list.
		mFavListView = null;
		mFavoritesAdapter = null;
		mCornerBottom = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Activity-scoped objects are released here; nothing after this point may use them.
		mFragActivity = null;
		theme = null;
		mApp = null;
		mInflater = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void initView() {
	}

	@Override
	public void initListener() {
		mFavListView.setonRefreshListener(mListViewRefreshListener);
		mFavListView.setOnClickmMoreViewListener(mLoadMoreListener);
		mFavListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Position 0 is the list's header view, so the first status sits at position 1 and
				// maps to index 0. Positions outside the statuses are consumed without a dialog.
				// Returning true keeps the long press from also counting as a click.
				if (position <= 0 || position > mFavoriteList.size()) {
					return true;
				}
				longClickAction(position - 1);
				return true;
			}
		});
	}

	@Override
	public void initThemeResBacground() {
		// Runs once after the view exists; its colors and drawables come from the theme taken from
		// the host activity.
		mFavListView.headView.setBackgroundColor(theme
				.getColorFromIdentifier(R.color.Timeline_PullRefresh_emboss));
		mFavListView.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mFavListView.setPadding(0, 0, 0, 0);
		mCornerBottom.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mCornerBottom.setPadding(0, 0, 0, 0);
	}

	@Override
	public void initData() {
		// Must be set before the first row renders, because getView calls it for avatars and
		// pictures.
		mImageLoader = ImageLoader.getInstance();
		fillData();
	}

	private void fillData() {
		// A non-empty list means data is already held, so nothing is loaded. FILL uses the
		// footer's more indicator rather than the pull header, and refresh stops it.
		if (mFavoriteList.isEmpty()) {
			mLoadType = Constant.LoadType.FILL;
			mFavListView.moreDataLoadStart();
			new LoadUserDataAsync().execute();
		}
	}

	// loadData
	private class LoadUserDataAsync extends AsyncTask<Void, Void, Void> {
		private final Constant.LoadType mTaskLoadType = mLoadType;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			FavoritesModule fm = FavoritesModule.getInstance(mFragActivity);

			// mLoadType is set by the caller before the task is made, which keeps its own copy.
			// FILL and REFRESH both ask for the first page; only LOAD_MORE asks for the next one.
			switch(mTaskLoadType) {
			case FILL:
			case REFRESH:
				fm.fillFavoritesData(false);
				break;
			case LOAD_MORE:
				fm.fillFavoritesData(true);
				break;
			default:
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Restores the task's own type, so refresh stops the indicator of the load that just
			// finished even if a later load has overwritten mLoadType in the meantime.
			mLoadType = mTaskLoadType;
			// fm.mFavorites holds the page the module stored during doInBackground; it is read
			// here on the UI thread.
			fillOrRefreshFavoritesData(FavoritesModule.getInstance(mFragActivity),
					mLoadType == Constant.LoadType.LOAD_MORE);
			PersonalFavoriteFragment.this.refresh();
		}

		/**
		 * Every returned favorite's status is appended in order; a first page (fill or refresh),
		 * also an empty one, takes the place of the rows held. A null result changes nothing.
		 * Runs on the UI thread, with the page that doInBackground fetched.
		 */
		private void fillOrRefreshFavoritesData(FavoritesModule fm, boolean isLoadMore){
			Favorites myFavorites = fm.mFavorites;
			if (myFavorites != null && !isLoadMore)
				mFavoriteList.clear();
			if (myFavorites == null
					|| myFavorites.getFavoriteList().size() <= 0) {
			} else {
				int i = 0;
				int j = myFavorites.getFavoriteList().size();
				for (; i < j; i++)
					mFavoriteList.add(myFavorites.getFavoriteList().get(i)
							.getStatus());

			}
		}
	}

	private CustomListView.OnRefreshListener mListViewRefreshListener = new CustomListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The pull header is already showing during a pull, so moreDataLoadStart is not
			// called; refresh ends it with onRefreshComplete.
			mLoadType = Constant.LoadType.REFRESH;
			new LoadUserDataAsync().execute();
		}
	};

	View.OnClickListener mLoadMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts the footer indicator; the task then asks the module for the next page, and
			// that page is appended.
			mLoadType = Constant.LoadType.LOAD_MORE;
			mFavListView.moreDataLoadStart();
			new LoadUserDataAsync().execute();
		}
	};

	@Override
	public void refresh(Object... param) {
		if (mFavListView == null)
			return; // another tab shows; its view comes back with the rows
		// judge the type of refresh
		switch(mLoadType) {
		case FILL:
			mFavListView.moreDataloadComplete();
			break;
		case REFRESH:
			mFavListView.onRefreshComplete();
			break;
		case LOAD_MORE:
			mFavListView.moreDataloadComplete();
			break;
		default:
			break;
		}
		// Runs on the UI thread right after onPostExecute has changed mFavoriteList.
		mFavoritesAdapter.notifyDataSetChanged();

	}

	private class MyFavoritesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the list directly, which is why the list is changed only on the UI
			// thread and is followed by notifyDataSetChanged.
			return mFavoriteList.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the status; code that needs the status reads
			// mFavoriteList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final StatusItemViewHolder itemHolder;
			// For a new row, subviews are looked up once and kept in a holder stored as the view's
			// tag. Theme colors, drawables and font sizes are applied only here, so a recycled row
			// keeps the settings it got when it was made.
			if (convertView == null) {
				itemHolder = new StatusItemViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_index_item, null);
				itemHolder.indexItemContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_item_background);
				itemHolder.indexItemAvatar = (ImageView) convertView
						.findViewById(R.id.index_item_avatar);
				itemHolder.indexItemAvatarMask = (ImageView) convertView
						.findViewById(R.id.index_item_avatar_mask);
				itemHolder.indexItemName = (TextView) convertView
						.findViewById(R.id.index_item_screen_name);
				itemHolder.indexItemVerified = (TextView) convertView
						.findViewById(R.id.index_item_verified);
				itemHolder.indexItemIsCommentIcon = (ImageView) convertView
						.findViewById(R.id.index_item_wether_weibo_comment);
				itemHolder.indexItemCreatedTime = (TextView) convertView
						.findViewById(R.id.index_created_time);
				itemHolder.indexItemContent = (TextView) convertView
						.findViewById(R.id.index_item_weibo_content);
				itemHolder.indexItemImage = (ImageView) convertView
						.findViewById(R.id.index_item_weibo_content_image);
				itemHolder.indexItemIsGif = (ImageView) convertView
						.findViewById(R.id.index_item_gif_label);
				itemHolder.indexItemCreateFrom = (TextView) convertView
						.findViewById(R.id.my_weibo_index_created_at);
				itemHolder.indexItemCommentAndRetweetedNum = (TextView) convertView
						.findViewById(R.id.comment_and_retweeted_num);
				itemHolder.indexRetweetedContentBackground = (RelativeLayout) convertView
						.findViewById(R.id.index_retweeted_content_background);
				itemHolder.indexRetweetedNameAndContent = (TextView) convertView
						.findViewById(R.id.retweeted_index_screen_name_and_content);
				itemHolder.indexRetweetedCommentAndReweiboNum = (TextView) convertView
						.findViewById(R.id.retweeted_comment_and_retweeted_num);
				itemHolder.indexRetweetedImage = (ImageView) convertView
						.findViewById(R.id.retweeted_index_weibo_content_image);
				itemHolder.indexRetweetedIsGif = (ImageView) convertView
						.findViewById(R.id.retweeted_index_gif_label);

				itemHolder.indexItemContentBackground
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_list_item_selector));
				itemHolder.indexItemContentBackground.setPadding(
						Utils.dip2px(mFragActivity, 0), 0,
						Utils.dip2px(mFragActivity, 0), 0);
				itemHolder.indexItemAvatarMask.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
				itemHolder.indexItemIsCommentIcon
						.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));

				ColorStateList csl = theme.getStateList(R.color.timeline_name);
				itemHolder.indexItemName.setTextColor(csl);

				csl = theme.getStateList(R.color.timeline_content);
				itemHolder.indexItemContent.setTextColor(csl);

				csl = theme.getStateList(R.color.timeline_reweet);
				itemHolder.indexRetweetedNameAndContent.setTextColor(csl);

				itemHolder.indexItemCommentAndRetweetedNum.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_Time_color));
				itemHolder.indexItemCreatedTime.setTextColor(theme
						.getColorFromIdentifier(R.color.Timeline_TimeNew_color));

				// set the font size adaptively
				switch (Utils.getFontSize(mFragActivity)) {
				case FontConfig.FONT_SMALL:
					itemHolder.indexItemName.setTextSize(14);
					itemHolder.indexItemVerified.setTextSize(14);
					itemHolder.indexItemContent.setTextSize(14);
					itemHolder.indexRetweetedNameAndContent.setTextSize(13);
					break;
				case FontConfig.FONT_NORMAL:
					itemHolder.indexItemName.setTextSize(16);
					itemHolder.indexItemVerified.setTextSize(16);
					itemHolder.indexItemContent.setTextSize(17);
					itemHolder.indexRetweetedNameAndContent.setTextSize(16);
					break;
				case FontConfig.FONT_LAGER:
					itemHolder.indexItemName.setTextSize(18);
					itemHolder.indexItemVerified.setTextSize(18);
					itemHolder.indexItemContent.setTextSize(18);
					itemHolder.indexRetweetedNameAndContent.setTextSize(17);
					break;
				case FontConfig.FONT_LARGEST:
					itemHolder.indexItemName.setTextSize(20);
					itemHolder.indexItemVerified.setTextSize(20);
					itemHolder.indexItemContent.setTextSize(20);
					itemHolder.indexRetweetedNameAndContent.setTextSize(19);
					break;
				default:

				}

				itemHolder.indexRetweetedContentBackground.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_rt_border));
				itemHolder.indexRetweetedContentBackground.setPadding(0, 0, 0,
						Utils.dip2px(mFragActivity, 8));

				convertView.setTag(itemHolder);
			} else {
				itemHolder = (StatusItemViewHolder) convertView.getTag();
			}

			// Set on every bind, new or recycled, because a recycled view may now stand for a
			// different position.
			convertView.setId(ITEM_ID_DELTA + position);

			final Status status = mFavoriteList.get(position);
			// Rows whose status or author is missing are not bound here.
			if (status != null && status.getUser() != null) {
                int count = 0;
				final User user = status.getUser();
				if (user != null) {
					// This sum decides whether the counts label is shown. 2 reposts and 0 comments
					// give 2, so the label shows both numbers; 0 and 0 hide it.
					count = status.getReposts_count() + status.getComments_count();
					// Pictures and gif labels are hidden first, so a recycled row shows no earlier
					// picture unless this status sets one.
					itemHolder.indexItemImage.setVisibility(View.GONE);
					itemHolder.indexItemIsGif.setVisibility(View.GONE);
					itemHolder.indexRetweetedImage.setVisibility(View.GONE);
					itemHolder.indexRetweetedIsGif.setVisibility(View.GONE);

					String imageUrl = user.getProfile_image_url();
					// A cached bitmap is shown at once; otherwise ImageLoader fetches the avatar
					// into the view.
					Bitmap bitmap = DataCache.getInstance().imageCache.get(imageUrl);
					if(bitmap != null)
						itemHolder.indexItemAvatar.setImageBitmap(bitmap);
					else
						mImageLoader.displayImage(imageUrl,
								itemHolder.indexItemAvatar, ImageLoader.TYPE_AVATAR,
								theme);
					itemHolder.indexItemName.setText(user.getScreenName());
					if (status.getUser().isVerified()) {
						itemHolder.indexItemVerified
								.setVisibility(View.VISIBLE);
					} else {
						itemHolder.indexItemVerified.setVisibility(View.GONE);
					}
				}
				itemHolder.indexItemAvatar
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mFragActivity,
                                        OthersMaterialActivity.class);
								intent.putExtra("user", user);
								mFragActivity.startActivity(intent);
							}

						});

				itemHolder.indexItemCreatedTime.setText(ListItemRender
						.dateString(mFragActivity, status.getCreatedAt()));

				Spanned spannedText = htmlFormatContent(status.getText());
				itemHolder.indexItemContent.setText(spannedText);
				// The text view is tagged with the row index.
				itemHolder.indexItemContent.setTag(Integer.valueOf(position));
				itemHolder.indexItemContent
						.setMovementMethod(LinkMovementMethod.getInstance());

				itemHolder.indexItemCreateFrom.setText(getString(R.string.come_from)
						+ "\t"
						+ Utils.getCreatedAuthor(status.getSource()));
				String imageUrl = status.getThumbnail_pic();
				// The thumbnail URL is expected to be non-null, and an empty string means no
				// picture. The ".gif" suffix check is separate and only toggles the gif label.
				if(imageUrl.length() > 0) {
					itemHolder.indexItemImage.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(imageUrl, itemHolder.indexItemImage, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
				} else {
					itemHolder.indexItemImage.setVisibility(View.GONE);
				}
				if(imageUrl.endsWith(".gif")) {
					itemHolder.indexItemIsGif.setVisibility(View.VISIBLE);
				} else {
					itemHolder.indexItemIsGif.setVisibility(View.GONE);
				}

				if (count > 0) {
					itemHolder.indexItemCommentAndRetweetedNum
							.setVisibility(View.VISIBLE);
					itemHolder.indexItemCommentAndRetweetedNum
							.setText(mFragActivity.getString(R.string.transmit) + "("
									+ String.valueOf(status.getReposts_count())
									+ ")|" + mFragActivity.getString(R.string.comment)
									+ "(" + String.valueOf(status.getComments_count())
									+ ")");
				} else {
					itemHolder.indexItemCommentAndRetweetedNum
							.setVisibility(View.GONE);
				}

				final Status retweetedStatus = status.getRetweeted_status();

				if (retweetedStatus != null
						&& retweetedStatus.getUser() != null) {
					itemHolder.indexRetweetedContentBackground
							.setVisibility(View.VISIBLE);

					// Retweet text is built as "@name: text", colored, and then given the same
					// emotion and HTML formatting as the main text.
					String reweetedString = "@"
							+ retweetedStatus.getUser().getScreenName() + ": "
							+ retweetedStatus.getText();
					String renderReweetedString = Utils.renderTextColor(theme,
							reweetedString);
					Spanned retweetText = htmlFormatContent(renderReweetedString);
					itemHolder.indexRetweetedNameAndContent
							.setText(retweetText);
					itemHolder.indexRetweetedNameAndContent.setTag(Integer
							.valueOf(position));
					itemHolder.indexRetweetedNameAndContent
							.setMovementMethod(LinkMovementMethod.getInstance());
					int retweetedCount = retweetedStatus.getComments_count()
							+ retweetedStatus.getReposts_count();
					if (retweetedCount > 0) {
						itemHolder.indexRetweetedCommentAndReweiboNum
								.setVisibility(View.VISIBLE);
						itemHolder.indexRetweetedCommentAndReweiboNum
								.setText(mFragActivity.getString(R.string.transmit)
										+ "("
										+ String.valueOf(retweetedStatus
												.getReposts_count()) + ")|"
										+ mFragActivity.getString(R.string.comment) + "("
										+ String.valueOf(retweetedStatus
												.getComments_count()) + ")");
					} else {
						itemHolder.indexRetweetedCommentAndReweiboNum
								.setVisibility(View.GONE);
					}

					imageUrl = retweetedStatus.getThumbnail_pic();
					if(imageUrl.length() > 0) {
						itemHolder.indexRetweetedImage.setVisibility(View.VISIBLE);
						mImageLoader.displayImage(imageUrl, itemHolder.indexRetweetedImage, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
					} else {
						itemHolder.indexRetweetedImage.setVisibility(View.GONE);
					}
					if(imageUrl.endsWith(".gif")) {
						itemHolder.indexRetweetedIsGif.setVisibility(View.VISIBLE);
					} else {
						itemHolder.indexRetweetedIsGif.setVisibility(View.GONE);
					}
				} else {
					itemHolder.indexRetweetedContentBackground
							.setVisibility(View.GONE);
				}

				// Listeners are set again on each bind because they capture this row's status.
				itemHolder.indexItemImage
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String picURL = status.getOriginal_pic();
								String smallPicURL = status.getThumbnail_pic();
								Intent intent = new Intent();
								intent.setClass(mFragActivity,
                                        WeiboShowImageViewActivity.class);
								intent.putExtra("task_type", "index");
								intent.putExtra("picURL", picURL);
								intent.putExtra("smallPicURL", smallPicURL);
								mFragActivity.startShowImageActivity(intent);
							}

						});
				itemHolder.indexRetweetedImage
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String picURL = retweetedStatus
										.getOriginal_pic();
								String smallPicURL = retweetedStatus
										.getThumbnail_pic();
								Intent intent = new Intent();
								intent.setClass(mFragActivity,
                                        WeiboShowImageViewActivity.class);
								intent.putExtra("task_type", "index");
								intent.putExtra("picURL", picURL);
								intent.putExtra("smallPicURL", smallPicURL);
								mFragActivity.startShowImageActivity(intent);
							}

						});
				// A row click goes to mViewOnClickListener, which finds the status from the view
				// id set above.
				convertView.setLongClickable(true);
				convertView.setOnClickListener(mViewOnClickListener);
			}
			return convertView;
		}

		/**
		 * Theme rendering of the raw text comes first, then emotion markup is turned into HTML,
		 * and htmlFormat builds a Spanned whose clickable spans report to mSpanClickListener.
		 */
		private Spanned htmlFormatContent(String content) {
			String emotionalHTML = EmotionUtil.getEmotionalHTML(Utils
					.renderText(theme, content));
			return UtilsForActivity.htmlFormat(mFragActivity, emotionalHTML,
					mSpanClickListener);
		}
	}

	private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {

		@Override
		public void onSpanClick(int position) {
			showWeiboDetail(position);
		}
	};

	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view id minus the offset gives the row index; for example, id 10000002 reads
			// index 2.
			Status status = mFavoriteList.get(v.getId() - ITEM_ID_DELTA);
			Intent intent = new Intent();
			intent.setClass(mFragActivity, WeiboDetailActivity.class);
			intent.putExtra("STATUS", status);
			mFragActivity.startActivity(intent);
		}

	};
	
	/**
	 * Unlike a row click, this opens the detail screen through startActivityForResult with
	 * DETAIL_DETELE_RESULT.
	 */
	private void showWeiboDetail(int position) {
		Status status = mFavoriteList.get(position);
		Intent intent = new Intent();
		intent.setClass(mFragActivity, WeiboDetailActivity.class);
		intent.putExtra("STATUS", status);
		mFragActivity.startActivityForResult(intent, DETAIL_DETELE_RESULT);
	}

	public boolean longClickAction(int position) {
		// A null entry returns false with no dialog. Otherwise the dialog, titled with the
		// author's name, is shown and the method returns true.
		final Status status = mFavoriteList.get(position);
		if (status == null) {
			return false;
		}
		// Captured now, so the first item acts on the state at the time the dialog opened.
		isFavorited = status.isFavorited();
		Long.valueOf(status.getId());
		AlertDialog builder = new AlertDialog.Builder(mFragActivity)
				.setTitle(status.getUser().getScreenName())
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setItems(R.array.status_long_click_unfav, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into the status_long_click_unfav array. Item 0
						// unfavorites; item 1 opens WeiboNewBlogActivity with task_type 2 and item
						// 2 with task_type 1, both carrying the status.
						switch (which) {
						case 0:
							// Unfavoriting happens only with internet access and only while the
							// status is still favorited; otherwise nothing is shown.
							if (Utils.hasInternet(mFragActivity)) {
								final FavoritesModule favoritesModule = FavoritesModule
										.getInstance(mFragActivity);
								if (isFavorited) {
									new AsyncTask<Void,Void,Boolean>(){
										ProgressDialog progressDialog = new ProgressDialog(mFragActivity);
										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDialog.setCancelable(true);
											progressDialog.show();
											progressDialog.setMessage(getString(R.string.waitdelete));
										}

										@Override
										protected Boolean doInBackground(Void... params) {
											// The network call runs off the UI thread; its Boolean
											// reports success.
											return favoritesModule.deleteFavoriteById(status.getId());
										}
										@Override
										protected void onPostExecute(Boolean cancelOk) {
											progressDialog.cancel();
											// Nothing is shown once the screen has been left.
											if (!isAdded()) {
												return;
											}
											// On success only the status's flag is cleared; the
											// row stays in mFavoriteList until the next first-page
											// load.
											if (cancelOk) {
												status.setFavorited(false);
												mApp.showToast(getString(R.string.delete_favorite), 200,true);
											} else {
												mApp.showToast(getString(R.string.delete_fail), 200,true);
											}
										}

									}.execute();
								}
							}
                            break;
						case 1:
							Intent repostIntent = new Intent(mFragActivity,
									WeiboNewBlogActivity.class);
							repostIntent.putExtra("task_type", 2);
							repostIntent.putExtra("STATUS", status);
							mFragActivity.startActivity(repostIntent);
                            break;
						case 2:
							Intent commentIntent = new Intent(mFragActivity,
									WeiboNewBlogActivity.class);
							commentIntent.putExtra("task_type", 1);
							commentIntent.putExtra("STATUS", status);
							mFragActivity.startActivity(commentIntent);
                            break;
						default:

						}
					}
				}).create();
		builder.show();
		return true;
	}

}
