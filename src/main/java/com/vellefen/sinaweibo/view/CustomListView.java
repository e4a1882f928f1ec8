package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.RefreshVoice;
import com.vellefen.sinaweibo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pull-to-refresh list with a "more" footer. The header (R.layout.listview_header_view) is the
 * list's first header row, hidden by a negative top padding equal to its measured height; pulling
 * it down past the threshold and releasing calls OnRefreshListener. Pulling stays disabled until
 * setonRefreshListener is called. The footer (R.layout.listview_footer_view) only reports clicks:
 * the click listener decides whether to call moreDataLoadStart().
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	/** Visible exactly while the header is open. */
	public TextView lastUpdatedTextView;
	public LinearLayout headView;

	/** Footer root, its label and its progress bar. */
	public View mMoreView;
	public TextView mMoreText;
	private ProgressBar mMoreProgressBar;

	private int firstItemIndex;
	private int visibleItemCount;
	private int totalItemCount;

	/**
	 * Finger travel is divided by this before it moves the header, so the header follows at half
	 * speed.
	 */
	private static final int RATIO = 2;
	private LayoutInflater mInflater;

	private int headContentHeight;

	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private int startY;
	private int state;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private boolean isBack;
	private boolean isRecored;
	private OnRefreshListener refreshListener;
	private LoadImageCallback loadImageCallback;
	private RefreshVoice refreshVoice;
	private Theme theme;
	private boolean isRefreshable;
	private Context mContext;

	public CustomListView(Context context) {
		super(context);
		this.mContext = context;
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isRefreshable) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only while the first row (the header) is visible.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
			if (state != REFRESHING) {
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (Utils.hasInternet(mContext)) {
						onRefresh();
					} else {
						onRefreshComplete();
						Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
					}
				}
			}
			isRecored = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();

			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				if (state == RELEASE_To_REFRESH) {
					setSelection(0);
					if (((tempY - startY) / RATIO < headContentHeight)
							&& (tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_To_REFRESH) {
					setSelection(0);
					if ((tempY - startY) / RATIO >= headContentHeight) {
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if (state == DONE) {
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_To_REFRESH) {
					headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
				}
				if (state == RELEASE_To_REFRESH) {
					headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Brings the header widgets in line with state. lastUpdatedTextView is visible exactly while
	 * the header is open.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);

			tipsTextview.setText(R.string.loosen_can_refresh);
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(R.string.down_to_refresh);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.load_on_refresh);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// A negative padding equal to the measured height hides the header completely.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow);
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.down_to_refresh);
			lastUpdatedTextView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Collapses the header and stamps the time of this update.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getResources().getString(R.string.recent_update)
				+ GetStringFromLong(new Date().getTime()));
		changeHeaderViewByState();
	}

	/**
	 * Shows the refreshing header without calling the listener. Only onRefreshComplete returns it
	 * to DONE.
	 */
	public void startRefresh() {
		state = REFRESHING;
		changeHeaderViewByState();
	}

	/**
	 * Footer busy: progress shown, "loading" label.
	 */
	public void moreDataLoadStart() {
		mMoreProgressBar.setVisibility(View.VISIBLE);
		mMoreText.setText(R.string.more_loading);
	}

	/**
	 * Footer idle again. The label goes back to "more" only if it still shows the loading text,
	 * so a text a caller set (no more data, no internet) stays.
	 */
	public void moreDataloadComplete() {
		mMoreProgressBar.setVisibility(View.GONE);
		if (getResources().getString(R.string.more_loading).equals(mMoreText.getText().toString())) {
			mMoreText.setText(R.string.more_toload);
		}
	}

	public void playRefreshsound() {
		if (Utils.getSound(mContext)) {
			refreshVoice.playSound();
		}
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
		// The fast-scroll preference is read again on every scroll callback.
		if (Utils.getFastScroll(mContext)) {
			setFocusable(true);
			setFastScrollEnabled(true);
		} else {
			setFocusable(false);
			setFastScrollEnabled(false);
		}
	}

	/**
	 * Once the list comes to rest the visible range is handed to the image callback, so its
	 * pictures can be fetched; while it moves the callback is told not to load.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (loadImageCallback == null) {
			return;
		}
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			loadImageCallback.loadImageCallback(firstItemIndex, visibleItemCount, totalItemCount);
		} else {
			loadImageCallback.notLoadImageCallback();
		}
	}

	private void init(Context context) {
		theme = new Theme(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		headView = (LinearLayout) mInflater.inflate(R.layout.listview_header_view, null);

		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		tipsTextview.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_PullRefresh_emboss));
		lastUpdatedTextView.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_PullRefresh_color));

		// The header has not been laid out yet, so it is measured by hand to learn the height used
		// to hide it.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		arrowImageView.setVisibility(View.GONE);
		lastUpdatedTextView.setVisibility(View.GONE);
		headView.invalidate();

		refreshVoice = new RefreshVoice(context);

		addHeaderView(headView, null, false);

		mMoreView = mInflater.inflate(R.layout.listview_footer_view, null);
		mMoreText = (TextView) mMoreView.findViewById(R.id.more_text);
		mMoreProgressBar = (ProgressBar) mMoreView.findViewById(R.id.more_progressbar);
		mMoreProgressBar.setVisibility(View.GONE);
		mMoreText.setText(R.string.more_toload);
		addFooterView(mMoreView, null, false);

		setOnScrollListener(this);

		animation = arrowRotation(0, -180, 250);
		reverseAnimation = arrowRotation(-180, 0, 200);

		state = DONE;
		// Pulling stays disabled until a listener is set.
		isRefreshable = false;
	}

	/**
	 * The arrow's turn about its own centre, at an even pace, held where it ends. Also used by
	 * CustomGridView.
	 */
	static RotateAnimation arrowRotation(float fromDegrees, float toDegrees, long durationMillis) {
		RotateAnimation rotation = new RotateAnimation(fromDegrees, toDegrees,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setDuration(durationMillis);
		rotation.setFillAfter(true);
		return rotation;
	}

	/**
	 * Measures a view that has no parent, so a wrap-content header reports its natural height.
	 * Also used by CustomGridView.
	 */
	static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	/**
	 * A click on the footer goes to this listener; the view itself starts no loading.
	 */
	public void setOnClickmMoreViewListener(View.OnClickListener listener) {
		mMoreView.setOnClickListener(listener);
	}

	public void setLoadImageCallback(LoadImageCallback loadImageCallback) {
		this.loadImageCallback = loadImageCallback;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Gets the raw onScroll values (position 0 is the header row) when the list comes to rest.
	 */
	public interface LoadImageCallback {
		public void loadImageCallback(int firstVisibleItem, int visibleItemCount, int totalItemCount);
		public void notLoadImageCallback();
	}

	/**
	 * Stamps the last-updated text with the current time before attaching the adapter.
	 */
	public void setAdapter(BaseAdapter adapter) {
		lastUpdatedTextView.setText(getResources().getString(R.string.recent_update)
				+ GetStringFromLong(new Date().getTime()));
		super.setAdapter(adapter);
	}

	private String GetStringFromLong(long current) {
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm");
		return formatter.format(new Date(current));
	}
}
