/*
 * Drives an inline video player between preparing, ready, playing, paused, stopped and full-screen
 * states by showing, hiding and resizing the views in a VideoUITimeHolder and by asking the
 * hosting Activity for a screen orientation. onPrepare opens a session and builds a
 * MediaPlayerCommend for the URL. Taps and flings on the hidden layout go through a
 * GestureDetector to GestureListener, which changes state with pushWindow and then starts or
 * pauses playback. The static video_state holds the last state for all instances, and the Handler
 * h also sets it for messages 1 and 2; closeVideo ends the session.
 */
package com.vellefen.sinaweibo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.mediaplayer.ui.MediaPlayerCommend;
import com.vellefen.sinaweibo.mediaplayer.ui.VideoUITimeHolder;

public class VideoUIPushLayout {
	/**
	 * Last state set by pushWindow or by h; -1 until the first state is set. Because it is static,
	 * every instance reads and writes the same value.
	 */
	public static int video_state = -1;
	public static final int VIDEO_PREPARE = 1;
	public static final int VIDEO_START = 2;
	public static final int VIDEO_PLAYING = 3;
	public static final int VIDEO_PAUSE = 4;
	public static final int VIDEO_STOP = 5;
	public static final int VIDEO_FILL_SCREEN = 6;

	/**
	 * hiddenLayout is the player container that each state shows, hides, resizes and pads;
	 * rootLayout is only invalidated after the video size changes.
	 */
	private FrameLayout hiddenLayout, rootLayout;

	/**
	 * True until onPrepare and again after closeVideo; while true, the tap, fling and button
	 * handlers guarded by it do nothing.
	 */
	private boolean isClose = true;
	String videoUrl;
	private Context mContext;

	protected GestureDetector mGestureDetector;
	protected GestureDetector.OnGestureListener mGestureListener;
	/**
	 * Replaced on each onPrepare and set to null by destroyVideo, so code that uses it outside the
	 * isClose guards checks for null first.
	 */
	MediaPlayerCommend playerCommend;

	VideoUITimeHolder holder;

	/**
	 * The context is later cast to Activity, so it must be one. The GestureDetector gets a null
	 * Handler, so it uses the Looper of the thread running this constructor.
	 */
	public VideoUIPushLayout(Context context, FrameLayout rootLayout2,
			FrameLayout hiddenLayout2, VideoUITimeHolder holder) {
		this.hiddenLayout = hiddenLayout2;
		this.rootLayout = rootLayout2;
		this.mContext = context;
		this.mGestureListener = new GestureListener();
		mGestureDetector = new GestureDetector(mContext, mGestureListener,
				null, true);
		this.holder = holder;
		initListener();
	}

	/**
	 * Stops any earlier player first, then clears the stored video size and time labels so
	 * showPlayUI and fullScreenShow skip resizing until the new video's size is set.
	 */
	private void initParams(String url) {
		destroyVideo();
		videoUrl = url;
		holder.videoWidth = 0;
		holder.videoHeight = 0;
		holder.currentTimeTextView.setText("");
		holder.leftTimeTextView.setText("");
		playerCommend = new MediaPlayerCommend((Activity) mContext, holder, 1);
		playerCommend.prepareVideoPlayer(url);
	}

	private void initListener() {
		// Returning true consumes every touch, so the detector receives the whole gesture from
		// down to up; otherwise only the down event would arrive and no tap or fling would be
		// recognised.
		hiddenLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});

		holder.videoStateImge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClose) {
					pushWindow(VideoUIPushLayout.VIDEO_PLAYING);
					onStart();

				}
			}
		});
		holder.playOrPauseImge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClose) {
					// Only the player's videoType chooses the action: 2 pauses, 3 starts, and any
					// other value does nothing.
					if (playerCommend.videoType == 2) {
						onPause();
					} else if (playerCommend.videoType == 3) {
						onStart();
					}
				}
			}
		});
		holder.replyVideoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClose) {
					holder.controlLinearLayout1.setVisibility(View.GONE);
					holder.controlLinearLayout2.setVisibility(View.GONE);
					playerCommend.reStartPlay();
				}
			}
		});
		// From full screen this only requests portrait and leaves video_state unchanged; from
		// playing it pushes the full-screen state; any other state is ignored.
		holder.fillText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (video_state) {
				case VideoUIPushLayout.VIDEO_FILL_SCREEN:
					((Activity) mContext)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case VideoUIPushLayout.VIDEO_PLAYING:
					pushWindow(VideoUIPushLayout.VIDEO_FILL_SCREEN);
					break;
				}
			}
		});

	}

	public void pushWindow(int state) {

		// The state is recorded before any view changes. A value matching no case still updates
		// video_state but changes no views.
		video_state = state;
		FrameLayout.LayoutParams normalParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		switch (state) {
		// Frees the orientation, restores the container's initial layout with 16 px padding, hides
		// the controls and shows progressBar while the video loads.
		case VideoUIPushLayout.VIDEO_PREPARE:

			((Activity) mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			hiddenLayout.setVisibility(View.VISIBLE);
			holder.closeVideoImge.setVisibility(View.VISIBLE);
			hiddenLayout.setLayoutParams(holder.videoInitLayoutParams);
			hiddenLayout.setPadding(16, 16, 16, 16);
			holder.playingCloseImage.setVisibility(View.GONE);
			normalParams.setMargins(0, 0, 0, 0);
			holder.videoViewLayout.setLayoutParams(normalParams);
			holder.videoView.setForceSize(false);
			holder.fillText
					.setBackgroundResource(R.drawable.video_fullscreen);
			holder.videoShadow.setVisibility(View.GONE);
			holder.videoStateImge.setVisibility(View.GONE);
			holder.controlLinearLayout1.setVisibility(View.GONE);
			holder.controlLinearLayout2.setVisibility(View.GONE);
			holder.videoStateImge.setBackgroundResource(R.drawable.play_btn);
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		// Like prepare, but keeps the container's current layout params, shows the play image and
		// hides the progress bar.
		case VideoUIPushLayout.VIDEO_START:
			((Activity) mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			holder.videoView.setForceSize(false);
			normalParams.setMargins(0, 0, 0, 0);
			holder.videoViewLayout.setLayoutParams(normalParams);
			holder.playingCloseImage.setVisibility(View.GONE);
			holder.videoStateImge.setVisibility(View.VISIBLE);
			holder.videoStateImge.setBackgroundResource(R.drawable.play_btn);
			hiddenLayout.setPadding(16, 16, 16, 16);
			holder.videoShadow.setVisibility(View.GONE);
			holder.controlLinearLayout1.setVisibility(View.GONE);
			holder.controlLinearLayout2.setVisibility(View.GONE);
			holder.closeVideoImge.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			break;
		// Locks portrait, then playingState sets visibility and showPlayUI sizes the container and
		// the video.
		case VideoUIPushLayout.VIDEO_PLAYING:
			((Activity) mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			playingState(normalParams);
			showPlayUI();
			break;
		case VideoUIPushLayout.VIDEO_PAUSE:
			normalParams.setMargins(0, 0, 0, 0);
			holder.videoViewLayout.setLayoutParams(normalParams);
			holder.videoView.setForceSize(false);
			holder.playingCloseImage.setVisibility(View.GONE);
			holder.videoShadow.setVisibility(View.GONE);
			holder.controlLinearLayout1.setVisibility(View.GONE);
			holder.controlLinearLayout2.setVisibility(View.GONE);
			holder.videoStateImge.setVisibility(View.VISIBLE);
			holder.closeVideoImge.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.videoStateImge.setBackgroundResource(R.drawable.play_btn);
			hiddenLayout.setLayoutParams(holder.videoInitLayoutParams);
			hiddenLayout.setPadding(16, 16, 16, 16);
			break;
		case VideoUIPushLayout.VIDEO_STOP:
			holder.playingCloseImage.setVisibility(View.GONE);
			((Activity) mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			holder.progressBar.setVisibility(View.GONE);
			hiddenLayout.setVisibility(View.GONE);
			holder.closeVideoImge.setVisibility(View.GONE);
			holder.videoShadow.setVisibility(View.GONE);
			holder.fillText
					.setBackgroundResource(R.drawable.video_fullscreen);
			normalParams.setMargins(0, 0, 0, 0);
			holder.videoViewLayout.setLayoutParams(normalParams);
			break;
		// Requests landscape and switches the button icon to restore; the video itself is resized
		// by fullScreenShow when h gets message 2.
		case VideoUIPushLayout.VIDEO_FILL_SCREEN:
			holder.playingCloseImage.setVisibility(View.GONE);
			((Activity) mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			normalParams.setMargins(0, 0, 0, 0);
			holder.videoViewLayout.setLayoutParams(normalParams);
			holder.closeVideoImge.setVisibility(View.GONE);
			holder.videoShadow.setVisibility(View.GONE);
			holder.fillText
					.setBackgroundResource(R.drawable.video_restore);
			holder.controlLinearLayout1.setVisibility(View.GONE);
			holder.controlLinearLayout2.setVisibility(View.GONE);
			break;
		}
	}

	private void playingState(FrameLayout.LayoutParams normalParams) {
		holder.playingCloseImage.setVisibility(View.GONE);
		hiddenLayout.setPadding(0, 0, 0, 0);
		// The 18 px bottom margin leaves room for videoShadow, which is given a height of 18 px
		// just below.
		normalParams.setMargins(0, 0, 0, 18);
		holder.videoViewLayout.setLayoutParams(normalParams);
		holder.fillText
				.setBackgroundResource(R.drawable.video_fullscreen);
		FrameLayout.LayoutParams shodowLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 18);
		holder.videoShadow.setLayoutParams(shodowLp);
		holder.videoShadow.setPadding(0, 0, 0, 0);
		hiddenLayout.setVisibility(View.VISIBLE);
		holder.videoShadow.setVisibility(View.VISIBLE);
		holder.videoStateImge.setVisibility(View.GONE);
		holder.controlLinearLayout1.setVisibility(View.GONE);
		holder.controlLinearLayout2.setVisibility(View.GONE);
		holder.closeVideoImge.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
	}

	private void showPlayUI() {
		// Fixes the container at 400 px tall at the top, caps the video height at 380 and scales
		// the width by the aspect ratio. For 640x480: height 380, width 380*640/480 = 506 after
		// integer division. A video up to 380 tall keeps its own size.
		FrameLayout.LayoutParams fl_normal = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 400, Gravity.TOP);
		fl_normal.setMargins(0, 0, 0, 0);
		hiddenLayout.setLayoutParams(fl_normal);
		hiddenLayout.setPadding(0, 0, 0, 0);
		int height = holder.videoHeight;
		if (holder.videoHeight > 380)
			height = 380;
		// Only true when videoHeight is positive, so the division below never divides by zero;
		// until the size is known the video is left as it is.
		if (height > 0) {
			int width;
			width = (height * holder.videoWidth) / holder.videoHeight;

			FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			holder.videoView.setLayoutParams(videoParams);
			holder.videoView.setDimensions(width, height);
			holder.videoView.getHolder().setFixedSize(width, height);
			rootLayout.invalidate();
		}
	}

	/**
	 * Fits the video inside holder.width x holder.height with its aspect ratio kept. Below a 1.5
	 * ratio it starts from full height and shrinks if too wide; otherwise from full width and
	 * shrinks if too tall. For 1280x720 on 1920x1080: width 1920, height 1920*720/1280 = 1080,
	 * which fits.
	 */
	private void fullScreenShow() {
		FrameLayout.LayoutParams fl_normal = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		fl_normal.setMargins(0, 0, 0, 0);
		hiddenLayout.setLayoutParams(fl_normal);
		int width = 0;
		int height = 0;
		// The container already fills its parent, but with no known video size the view is not
		// resized, which also keeps the divisions below from dividing by zero.
		if (holder.videoWidth == 0 || holder.videoHeight == 0)
			return;
		Log.d("VideoDebug", "holder.videoWidth/holder.videoHeight"
				+ (float) holder.videoWidth / holder.videoHeight
				+ ",holder.width :" + holder.width + ",holder.height :"
				+ holder.height);
		// For 640x480 (ratio 1.33) on 1920x1080: height 1080, width 1080*640/480 = 1440, which is
		// within 1920, so no shrinking.
		if ((float) holder.videoWidth / (float) holder.videoHeight < 1.5) {
			height = holder.height;
			width = (height * holder.videoWidth) / holder.videoHeight;
			if (width > holder.width) {
				width = holder.width;
				height = (width * holder.videoHeight) / holder.videoWidth;
			}
		} else {
			width = holder.width;
			height = (width * holder.videoHeight) / holder.videoWidth;
			if (height > holder.height) {
				height = holder.height;
				width = (height * holder.videoWidth) / holder.videoHeight;
			}
		}
		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		holder.videoView.setLayoutParams(videoParams);
		Log.d("VideoDebug", "222 width :" + width + ",height :" + height
				+ ",400 px2dp :" + Utils.px2dip(mContext, 400.0F));
		holder.videoView.setDimensions(width, height);
		holder.videoView.getHolder().setFixedSize(width, height);
		rootLayout.invalidate();
	}

	/*****
	 * 播放控制通用方法
	 *****/

	public void onPrepare(String url) {
		// The session is opened before the player is built, so taps during preparing already reach
		// the prepare-state dialog.
		isClose = false;
		initParams(url);
		pushWindow(VideoUIPushLayout.VIDEO_PREPARE);
	}

	public void onStart() {
		// Does nothing when no player exists, such as before onPrepare or after closeVideo.
		if (playerCommend != null) {
			playerCommend.startPlayerVideo();
		}
	}

	public void onPause() {
		if (playerCommend != null) {
			playerCommend.onPauseVideo();
		}
	}

	/**
	 * Maps taps and flings on the hidden layout to state changes, based on video_state.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Confirmed taps arrive only after the double-tap timeout, so a double tap does not
			// also trigger this.
			if (!isClose) {
				if (video_state == VIDEO_START || video_state == VIDEO_PAUSE) {
					// 3 is VIDEO_PLAYING: the layout changes first, then playback starts.
					pushWindow(3);
					onStart();
				} else if (video_state == VIDEO_PLAYING
						|| video_state == VIDEO_FILL_SCREEN) {
					// toggle the playback controls
					switch (holder.controlLinearLayout1.getVisibility()) {
					// Only the first control bar and the close image toggle; a visibility of
					// INVISIBLE matches neither case and changes nothing.
					case View.VISIBLE:
						holder.playingCloseImage.setVisibility(View.GONE);
						holder.controlLinearLayout1.setVisibility(View.GONE);
						break;
					case View.GONE:
						holder.playingCloseImage.setVisibility(View.VISIBLE);
						holder.controlLinearLayout1.setVisibility(View.VISIBLE);
						break;
					}
				} else if (video_state == VIDEO_PREPARE) {
					// While preparing, a tap offers the choices in play_video_choice; only item 0
					// acts, opening videoUrl with ACTION_VIEW in another app and then sending the
					// broadcast below.
					new AlertDialog.Builder(mContext)
							.setItems(R.array.play_video_choice,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);
												Uri content_url = Uri
														.parse(videoUrl);
												intent.setData(content_url);
												mContext.startActivity(intent);
												sendNoVideoSourceBroadcast();
												break;
											default:
												break;
											}
										}

									}).create().show();
				}
			}
			// The result is not used, since the touch listener returns true whatever the detector
			// reports.
			return super.onSingleTapConfirmed(e);
		}

		/**
		 * Sends an implicit broadcast with this fixed action and no extras.
		 */
		private void sendNoVideoSourceBroadcast() {
			Intent intent = new Intent(
					"com.vellefen.sinaweibo.broadcast_player_no_urlsource");
			mContext.sendBroadcast(intent);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (!isClose) {
				// A fling of any direction or speed toggles between playing and paused; flings in
				// other states are ignored.
				if (video_state == VIDEO_PLAYING) {
					pushWindow(VideoUIPushLayout.VIDEO_PAUSE);
					onPause();
				} else if (video_state == VIDEO_PAUSE) {
					pushWindow(VideoUIPushLayout.VIDEO_PLAYING);
					onStart();
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	public void closeVideo() {
		// Closed is set before the stop layout and player release, so handlers ignore input from
		// here on.
		isClose = true;
		pushWindow(VideoUIPushLayout.VIDEO_STOP);
		destroyVideo();
	}

	private void destroyVideo() {
		if (playerCommend != null) {
			// Clearing the reference after stopping means each player is stopped at most once and
			// onStart and onPause become no-ops.
			playerCommend.StopPlayerVideo();
			playerCommend = null;
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the Looper of the thread that builds this
	 * object.
	 */
	public Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Message 2 marks full screen and sizes the video to the screen; message 1 restores
			// the playing layout without the portrait request that pushWindow makes; other values
			// are ignored.
			if (msg.what == 2) {
				video_state = VIDEO_FILL_SCREEN;
				fullScreenShow();
			}
			else if (msg.what == 1) {
				video_state = VIDEO_PLAYING;
				FrameLayout.LayoutParams normalParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				playingState(normalParams);
				showPlayUI();
			}

		}
	};

}
