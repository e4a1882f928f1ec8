/*
 * Pull-down-to-refresh ListView that hides a header row above its first item and reveals it as the
 * user drags down from the top of the list. onTouchEvent runs a small state machine (DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING) on the drag distance divided by RATIO.
 * changeHeaderViewByState then updates the header's arrow, progress bar and texts for each state.
 * Releasing past the header height switches to REFRESHING and calls the registered
 * OnRefreshListener, and the owner must later call onRefreshComplete to collapse the header. Touch
 * tracking stays off until setonRefreshListener is called, and firstItemIndex, fed by onScroll,
 * decides when a pull may start.
 */
package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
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

public class DirectMessageDetailListView extends ListView implements AbsListView.OnScrollListener{
	public ImageView arrowImageView;
	public ProgressBar progressBar;
	public TextView lastUpdatedTextView;
	public TextView tipsTextview;


	/**
	 * Index of the first visible item, copied in onScroll; a pull is only recorded while it is 0,
	 * meaning the list sits at its top.
	 */
	private int firstItemIndex;

	/**
	 * Divisor applied to finger travel, so the header moves at half the finger's speed: 120 px of
	 * drag reveals 60 px of header.
	 */
	private static final int RATIO = 2;
	private LayoutInflater mInflater;
	public LinearLayout headView;

	/**
	 * Natural header height measured in init; a top padding of minus this hides the header, and a
	 * halved drag reaching it is the release threshold.
	 */
	private int headContentHeight;

	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	private int startY;
	private int state;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	

	/**
	 * Set when a drag crosses into RELEASE_To_REFRESH, so that pulling back into PULL_To_REFRESH
	 * plays reverseAnimation once to flip the arrow back.
	 */
	private boolean isBack;
	private boolean isRecored;
	private OnRefreshListener refreshListener;
	private RefreshVoice refreshVoice;
	private Theme theme;
	private boolean isRefreshable;
	private Context mContext;
	
	public DirectMessageDetailListView(Context context) {
		super(context);
		this.mContext = context;
		init(context);
	}

	public DirectMessageDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);
	}

	public DirectMessageDetailListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(!isRefreshable){
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start only at the top; a down arriving mid-list can still be recorded
			// later by the move branch.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
			if(state != REFRESHING && state != LOADING){
				if(state == DONE){
					
				}
				if(state == PULL_To_REFRESH){
					state = DONE;
					changeHeaderViewByState();
				}
				if(state == RELEASE_To_REFRESH){
					state = REFRESHING;
					changeHeaderViewByState();
					// With no connection the refresh ends at once, collapsing the header and
					// showing a toast instead of calling the listener.
					if(Utils.hasInternet(mContext)){
						onRefresh();
					}else{
						onRefreshComplete();
						Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
					}
				}
			}
			isRecored = false;
			isBack = false;

			break;

		case MotionEvent.ACTION_CANCEL:
			if(state == PULL_To_REFRESH || state == RELEASE_To_REFRESH){
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();

			// Taking the start point here covers drags that begin mid-list and scroll up to item
			// 0.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			// These ifs run in sequence, so one move can step DONE to PULL_To_REFRESH and apply
			// that state's padding in the same event.
			if(state != REFRESHING && isRecored && state != LOADING){
				if(state == RELEASE_To_REFRESH){
					// Keeps the header as the top row while the finger moves.
					setSelection(0);
					// Integer division: with headContentHeight 60, a 100 px drag gives 50, below
					// 60, so the state drops back to pulling; dragging above startY collapses
					// fully.
					if (((tempY - startY) / RATIO < headContentHeight)
								 && (tempY - startY) > 0) {
						state = PULL_To_REFRESH;				
						changeHeaderViewByState();
					}
					else if(tempY - startY <= 0){
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if(state == PULL_To_REFRESH){
					setSelection(0);
					// With headContentHeight 60, a 119 px drag gives 59 and keeps pulling, while
					// 120 px gives 60 and flips to release.
					if ((tempY - startY) / RATIO >= headContentHeight) {
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					}
					else if(tempY - startY <= 0){
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if(state == DONE){
					if(tempY - startY > 0){
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				if(state == PULL_To_REFRESH){
					// Padding grows from -headContentHeight: with 60 and an 80 px drag it is -60 +
					// 40 = -20, so 40 px of header show.
					headView.setPadding(0, -1 * headContentHeight + (tempY - startY)
							/ RATIO, 0, 0);

				}
				if(state == RELEASE_To_REFRESH){
					headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
				}
			}
			break;
		}
		// Always passed on to ListView, so normal scrolling and clicks keep working while the
		// header is tracked.
		return super.onTouchEvent(event);
	}
	
	private void changeHeaderViewByState(){
		Theme theme = new Theme(mContext);
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			tipsTextview.setTextColor(
					theme.getColorFromIdentifier(R.color.Timeline_Content_color)
			);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);

			tipsTextview.setText("松开加载更多");

			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);

			tipsTextview.setTextColor(
					theme.getColorFromIdentifier(R.color.Timeline_Content_color)
			);

			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			} 
			tipsTextview.setText("下拉加载更多");

			break;

		case REFRESHING:
			// A fixed 40 px padding while refreshing, whatever the pull distance.
			headView.setPadding(0, 40, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();

			tipsTextview.setTextColor(
					theme.getColorFromIdentifier(R.color.Timeline_Content_color)
			);
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("数据加载中");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
	
			arrowImageView.clearAnimation();
			tipsTextview.setTextColor(
					theme.getColorFromIdentifier(R.color.Timeline_Content_color)
				);
			arrowImageView.setImageResource(R.drawable.arrow);
			
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("加载完成");
			lastUpdatedTextView.setVisibility(View.GONE);
			break;
		}

	}
	
	/**
	 * Ends a refresh like the no-argument version, then shows a toast with count near the top,
	 * shifted down by offset pixels.
	 */
	public void onRefreshComplete(Context context, Integer count, Integer offset) {
		Date date = new Date();
		long time = date.getTime();

		state = DONE;
		lastUpdatedTextView.setText(getResources().getString(R.string.recent_update)
				+ GetStringFromLong(time));

		changeHeaderViewByState();
		String  str = String.valueOf(count);
		Toast mytoast = Toast.makeText(mContext, "更新了" + str + "条记录！", Toast.LENGTH_SHORT);
		mytoast.setGravity(Gravity.TOP, 0, offset);
		mytoast.show();
	}
	
	public void onRefreshComplete() {
		Date date = new Date();
		long time = date.getTime();

		state = DONE;
		lastUpdatedTextView.setText(getResources().getString(R.string.recent_update)
				+ GetStringFromLong(time));

		changeHeaderViewByState();
	}
	public void playRefreshsound(){
		if(Utils.getSound(mContext)){
			refreshVoice.playSound();
		}
	}

	private void onRefresh() {
		if(refreshListener != null){
			refreshListener.onRefresh();
		}
	}

	/**
	 * Besides tracking the first visible item, it reapplies the fast-scroll setting on every
	 * scroll callback, so a changed setting applies on the next scroll.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisibleItem;
		if(Utils.getFastScroll(mContext)){
			setFocusable(true);
			setFastScrollEnabled(true);
		}else{
			setFocusable(false);
			setFastScrollEnabled(false);
		}
	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	/**
	 * Runs from every constructor: builds the header from R.layout.head, hides it, adds it as a
	 * non-selectable header row and registers this view as its own scroll listener.
	 */
	public void init(Context context) {
		theme = new Theme(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		//实例化一个LayoutInflater
		
		setCacheColorHint(context.getResources().getColor(R.color.transparent));		//将背景色设为透明
		headView = (LinearLayout) mInflater.inflate(R.layout.head, null);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		
		tipsTextview.setTextColor(
				theme.getColorFromIdentifier(R.color.Timeline_PullRefresh_emboss)
		);
		lastUpdatedTextView.setTextColor(
				theme.getColorFromIdentifier(R.color.Timeline_PullRefresh_color)
		);

		// The header has no layout pass yet, so it is measured by hand to learn the height used to
		// hide it.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		arrowImageView.setVisibility(View.GONE);
		headView.invalidate();
		
		refreshVoice = new RefreshVoice(context);

		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		isRefreshable = false;
	}
	/**
	 * Measures a parentless view: a positive fixed layout height is used exactly, otherwise the
	 * height is unbounded so the view reports its natural content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public interface OnRefreshListener{
		public void onRefresh();
	}
	
	/**
	 * Overloads ListView.setAdapter for BaseAdapter arguments, so only calls typed as BaseAdapter
	 * stamp the last-updated text with the current time before delegating.
	 */
	public void setAdapter(BaseAdapter adapter) {
		Date date = new Date();
		long time = date.getTime();		
		lastUpdatedTextView.setText(getResources().getString(R.string.recent_update)
				+ GetStringFromLong(time));
		super.setAdapter(adapter);
	}

	public interface LoadImageCallback{
		public void loadImageCallback(int first, int last, int visible);
		public void notLoadImageCallback();
	}
	
	public String GetStringFromLong(long current){
		SimpleDateFormat formatter = new SimpleDateFormat ("yy-MM-dd aaHH:mm");		
	    Date curDate = new Date(current);
	    String time = formatter.format(curDate);
	    
	    return time;
	}
	
	/**
	 * Shows the refreshing header from code without calling the listener.
	 */
	public void startRefresh(){
		state = REFRESHING;
		changeHeaderViewByState();
	}
}
