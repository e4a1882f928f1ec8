/*
 * Shows the followed topics in a pull-to-refresh list. initData, the refresh pull and the
 * load-more button each set mLoadType and start a LoadTrends task, whose result comes back through
 * refresh on the UI thread. refresh switches on the load type to end the matching progress
 * indicator, replaces mTrendList and mPage on success, and then notifies the adapter, which reads
 * mTrendList afresh on every call. A tap on a row opens the topic timeline for that row's hotword.
 */
package com.vellefen.sinaweibo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.domain.FocusedTrend;
import com.vellefen.sinaweibo.domain.Trends;
import com.vellefen.sinaweibo.module.TopicsModule;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics the user follows, 25 a page. A tap opens the topic's timeline. It shares its layout
 * with MyWeiboList.
 */
public class MyTrendList extends BaseActivity {

	/**
	 * Must be set before a LoadTrends is constructed, because the task copies it then.
	 * onPostExecute writes the task's copy back here before calling refresh.
	 */
	private Constant.LoadType mLoadType;
	private RelativeLayout mTitleLayout;
	private TextView mBack;
	private TextView mTitleText;
	private CustomListView mTrendListView;
	private ProgressBar mProgressBar;
	private TextView mLoadStateText;
	private ImageView mCornerTop;
	private ImageView mCornerBottom;
	private View mListLayout;
	/**
	 * Created only in initData when the network is up. refresh dismisses it only for FILL, and
	 * FILL is only set next to its creation.
	 */
	private ProgressDialog mProgressDialog;
	private BaseAdapter mAdapter;
	/**
	 * Replaced, not mutated, by refresh. The adapter and the click listener always read this
	 * field, so a new list shows after notifyDataSetChanged.
	 */
	private List<FocusedTrend> mTrendList = new ArrayList<FocusedTrend>();
	/** The last page loaded; load-more asks for the next one. */
	private int mPage = 1;

	public MyTrendList() {
		setLayoutResID(R.layout.my_weibo_list);
		setTitleFlag(false);
	}

	@Override
	public void initView() {
		mListLayout = findViewById(R.id.my_weibo_list);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout_of_myweibo);
		mBack = (TextView) findViewById(R.id.back_of_myweibo);
		mTitleText = (TextView) findViewById(R.id.title_of_myweibo);
		mTrendListView = (CustomListView) findViewById(R.id.my_weibo_listview);
		mProgressBar = (ProgressBar) findViewById(R.id.state_bar_of_myweibo);
		mLoadStateText = (TextView) findViewById(R.id.state_of_myweibo);
		mCornerTop = (ImageView) findViewById(R.id.weibo_list_corner_top);
		mCornerBottom = (ImageView) findViewById(R.id.weibo_list_corner_bottom);
	}

	@Override
	public void initListener() {
		mAdapter = new TrendListAdapter();
		mTrendListView.setAdapter(mAdapter);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTrendListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (Utils.hasInternet(MyTrendList.this)) {
					mLoadType = Constant.LoadType.REFRESH;
					new LoadTrends().execute();
				} else {
					// Without internet no task runs, so nothing would call refresh to close the
					// pull header; it is closed here at once.
					mTrendListView.onRefreshComplete();
					mApp.showToast(R.string.no_internet, 100, true);
				}
			}
		});
		mTrendListView.setOnClickmMoreViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.hasInternet(MyTrendList.this)) {
					mTrendListView.moreDataLoadStart();
					mLoadType = Constant.LoadType.LOAD_MORE;
					new LoadTrends().execute();
					mProgressBar.setVisibility(View.VISIBLE);
					mLoadStateText.setVisibility(View.VISIBLE);
				} else {
					mTrendListView.moreDataloadComplete();
					// The failure shows in the footer text instead of a toast, after
					// moreDataloadComplete ends the footer's loading state.
					mTrendListView.mMoreText.setText(R.string.no_internet);
				}
			}
		});
		mTrendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh header comes before the rows.
				int index = position - mTrendListView.getHeaderViewsCount();
				// Skips taps on the header or on a footer row. For example, with 3 topics and one
				// header, position 0 gives index -1 and position 4 gives index 3, and both are
				// ignored.
				if (index >= 0 && index < mTrendList.size()) {
					Intent intent = new Intent(MyTrendList.this, WeiboTopicActivity.class);
					intent.putExtra("topic_name", mTrendList.get(index).getHotword());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initThemeResBacground() {
		mListLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_head_background));
		mTitleLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		// Each padding reset follows its setBackgroundDrawable, because setting a drawable
		// background applies the drawable's own padding to the view.
		mTitleLayout.setPadding(0, 0, 0, 0);
		mBack.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		mBack.setPadding(Utils.dip2px(this, 20), 0, Utils.dip2px(this, 14), 0);
		mBack.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
		mTitleText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
		mTitleText.setShadowLayer(1.0f, 0f, 0f,
				theme.getColorFromIdentifier(R.color.Mask_Title_shadow));
		mCornerTop.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mCornerTop.setPadding(0, 0, 0, 0);
		mCornerBottom.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mCornerBottom.setPadding(0, 0, 0, 0);
	}

	@Override
	public void initData() {
		mTitleText.setText(R.string.my_trend);
		if (Utils.hasInternet(this)) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.more_loading));
			mProgressDialog.show();
			mLoadType = Constant.LoadType.FILL;
			new LoadTrends().execute();
		} else {
			// Offline no task starts and the list stays empty until a later pull to refresh.
			mApp.showToast(R.string.no_internet, 100, true);
		}
	}

	/**
	 * @param param param[0] is the Trends loaded, or null when the request failed or (load more)
	 *            the page was empty
	 */
	@Override
	public void refresh(Object... param) {
		// param[0] may be null, and casting null to Trends does not throw.
		Trends trends = (Trends) param[0];
		switch (mLoadType) {
		case FILL:
			// On failure the dialog still closes and the current list is kept.
			mProgressDialog.dismiss();
			if (trends != null) {
				mPage = 1;
				mTrendList = trends.getFocusedTrendList();
			}
			break;
		case REFRESH:
			mTrendListView.onRefreshComplete();
			if (trends != null) {
				mPage = 1;
				mTrendList = trends.getFocusedTrendList();
			}
			break;
		case LOAD_MORE:
			mProgressBar.setVisibility(View.GONE);
			mLoadStateText.setVisibility(View.GONE);
			mTrendListView.moreDataloadComplete();
			if (trends != null) {
				// mPage advances only on success, e.g. from 1 to 2 once page 2 arrives. After a
				// null result it stays, so the next tap asks for the same page again.
				mPage++;
				mTrendList = trends.getFocusedTrendList();
			} else {
				mTrendListView.mMoreText.setText(R.string.no_more_data);
			}
			break;
		default:
			break;
		}
		// Runs in every case, failures included, so the list redraws with whatever mTrendList now
		// holds.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A new instance is needed for every load, because an AsyncTask can be executed only once.
	 */
	private class LoadTrends extends AsyncTask<Void, Void, Trends> {

		// The list is extended on a copy, so the adapter's list does not change off the UI thread.
		private final List<FocusedTrend> oldList = new ArrayList<FocusedTrend>(mTrendList);
		/**
		 * Captured at construction, so a later load that changes mLoadType cannot alter which
		 * request this task makes or which branch refresh takes for it.
		 */
		private final Constant.LoadType loadType = mLoadType;

		@Override
		protected Trends doInBackground(Void... params) {
			TopicsModule topicsModule = TopicsModule.getInstance(MyTrendList.this);
			if (loadType == Constant.LoadType.LOAD_MORE) {
				// Asks for the page after the last one loaded, e.g. 2 when mPage is 1, and passes
				// the copy of the rows shown so far with the request.
				return topicsModule.getMoreFocusedTrends(mPage + 1, oldList);
			}
			// FILL and REFRESH both ask for the list afresh, and refresh resets mPage to 1 for
			// them.
			return topicsModule.fillFocusedTrendsFromNet();
		}

		@Override
		protected void onPostExecute(Trends result) {
			// Restores this task's type, because another load may have changed mLoadType while
			// this one ran.
			mLoadType = loadType;
			refresh(result);
		}
	}

	private class TrendListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTrendList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTrendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			// The TextView is kept as the tag, so recycled rows skip findViewById. Its theme color
			// is set only once, when the row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyTrendList.this).inflate(
						R.layout.focused_trend_item, null);
				text = (TextView) convertView.findViewById(R.id.focused_trend_text);
				text.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			text.setText(mTrendList.get(position).getHotword());
			return convertView;
		}
	}
}
