/*
 * Runs a pull-to-refresh gesture on the grid. onTouchEvent moves through four states (DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING) and slides the header by changing its top
 * padding, and changeHeaderViewByState keeps the arrow, progress bar and texts matching the state.
 * A release past the threshold calls OnRefreshListener, and the header stays open until the caller
 * calls onRefreshComplete. Separately, onScrollStateChanged asks OnLoadMoreListener for more once,
 * and onLoadMoreComplete re-arms that request. Measuring and arrow animations come from
 * CustomListView's static helpers.
 */
package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pull-to-refresh grid that also asks for more when scrolled to its last row. A GridView has no
 * header rows, so the refresh header (R.layout.gridview_head) is handed out by getView() and the
 * caller places it above the grid. It is hidden by a negative top padding equal to its height and
 * pulled open by dragging the grid down while it shows its first row.
 */
public class CustomGridView extends GridView implements AbsListView.OnScrollListener {

	/**
	 * Finger travel is halved before it moves the header: with a 120 px header, a 240 px drag
	 * gives an offset of 120 and reaches RELEASE_To_REFRESH.
	 */
	private static final int RATIO = 2;

	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in init and used twice: as the negative padding that hides the header and as
	 * the drag offset needed to arm a refresh.
	 */
	private int headContentHeight;

	private int startY;
	private int state;
	/**
	 * Set when the drag passes the threshold, so dropping back to PULL_To_REFRESH plays the
	 * reverse arrow turn once.
	 */
	private boolean isBack;
	/**
	 * Guards startY so it is recorded only once per gesture.
	 */
	private boolean isRecored;
	/** Set while a load-more is running, so the end of the grid asks only once. */
	private boolean isLoadingMore;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private Context mContext;

	public CustomGridView(Context context) {
		super(context);
		init(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		Theme theme = new Theme(context);
		headView = LayoutInflater.from(context).inflate(R.layout.gridview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		tipsTextview.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_PullRefresh_emboss));
		lastUpdatedTextView.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_PullRefresh_color));

		// The header has no parent and has not been laid out yet, so it is measured by hand to get
		// its natural height.
		CustomListView.measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);

		animation = CustomListView.arrowRotation(0, -180, 250);
		reverseAnimation = CustomListView.arrowRotation(-180, 0, 200);

		// Starting in DONE collapses the header before any touch.
		state = DONE;
		changeHeaderViewByState();
		setOnScrollListener(this);
	}

	/**
	 * The refresh header, for the caller to place above the grid.
	 */
	public View getView() {
		return headView;
	}

	/** True while the grid shows its first row at the very top. */
	private boolean isAtTop() {
		// With no children the grid counts as being at its top, so a pull can start on an empty
		// grid.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener, pulling is disabled and touches go straight to the grid.
		if (refreshListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isAtTop() && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so a cancelled gesture that is past the threshold still
			// starts a refresh.
			if (state != REFRESHING) {
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					// With no connection the listener is not called: the header collapses at once
					// and a toast is shown.
					if (Utils.hasInternet(mContext)) {
						refreshListener.onRefresh();
					} else {
						onRefreshComplete();
						Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Reset here so the next gesture records a fresh startY.
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// Tracking can also begin during a move, when a drag that started lower reaches the
			// top row.
			if (!isRecored && isAtTop()) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// Integer division, so a 5 px drag gives an offset of 2.
				int offset = (tempY - startY) / RATIO;
				// The RELEASE, PULL and DONE checks run in sequence, so a state set by one block
				// is checked again by the next within the same event.
				if (state == RELEASE_To_REFRESH) {
					if (offset < headContentHeight && tempY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_To_REFRESH) {
					if (offset >= headContentHeight) {
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				// An upward drag from DONE stays in DONE, so the grid scrolls normally.
				if (state == DONE && tempY - startY > 0) {
					state = PULL_To_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
					// The top padding is the offset minus the height. With a 120 px header and a
					// 100 px drag, the offset is 50 and the padding is -70, so 50 px of header
					// show.
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText(R.string.loosen_can_refresh);
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(R.string.down_to_refresh);
			break;
		case REFRESHING:
			// Zero padding holds the header fully open until onRefreshComplete.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.load_on_refresh);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// Resets the arrow image for the next pull.
			arrowImageView.setImageResource(R.drawable.arrow);
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.down_to_refresh);
			lastUpdatedTextView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Shows the refreshing header without calling the listener.
	 */
	public void startRefresh() {
		state = REFRESHING;
		changeHeaderViewByState();
	}

	public void onRefreshComplete() {
		state = DONE;
		// The time is shown as a two-digit year, month, day, hours and minutes.
		lastUpdatedTextView.setText(getResources().getString(R.string.recent_update)
				+ new SimpleDateFormat("yy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	/**
	 * Re-arms load-more, so the next arrival at the last row asks again.
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * When the grid comes to rest on its last row, load-more is asked once.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only at rest with the last item visible and a non-empty grid. isLoadingMore blocks
		// repeat requests until onLoadMoreComplete.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && loadMoreListener != null
				&& !isLoadingMore && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoadingMore = true;
			loadMoreListener.onLoadMore();
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
