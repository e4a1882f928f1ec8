/*
 * Plays an audio or video link, passed in the "stream_type" and "url" arguments, in an embedded
 * player. The link is first resolved to a playable address and then handed to MediaPlayer. Audio
 * addresses come from a widget JSON fetched on a DataCache executor and searched for an .mp3
 * address. Video addresses come from a hidden WebView whose injected script reports the video
 * element's src through a JS prompt. Resolved addresses are cached in DataCache.videoMap under the
 * original link and reach the main thread through Handler hand, which also drives the
 * once-per-second seek bar refresh and the browser fallback. MEDIAPLAYER_TYPE holds the current
 * state, and initPlayerUI lays out the views for each stream and state pair. Clicks, taps and
 * flings move between those states.
 */
package com.vellefen.sinaweibo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayerFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public static final String TAG = "MediaPlayerFragment";

	/**
	 * Value of the "stream_type" argument for an .mp3 address resolved through LoadMusicURL.
	 */
	public static final int STREAM_AUDIO = 4;

	/**
	 * Value of the "stream_type" argument for a page whose video element address is extracted by
	 * LoadVideoResource.
	 */
	public static final int STREAM_VIDEO = 5;

	/**
	 * Marks which injected script found the address; also used as a Handler message code.
	 * LoadMusicURL sends what 1 too, so audio results share this case.
	 */
	public static final int TYPE_JS1 = 1;

	public static final int TYPE_JS2 = 2;

	/**
	 * Stays -1 until the arguments are read; initPlayerUI also overwrites it on every call.
	 */
	public int STREAM_TYPE = -1;

	/**
	 * Current state, one of the MEDIAPLAYER_* values; -1 until the first initPlayerUI call.
	 */
	public int MEDIAPLAYER_TYPE = -1;

	/**
	 * PREPARE means the address is being resolved. START is set on the first start after prepare.
	 * PLAYING means the large layout is shown. PAUSE is the small thumbnail box, STOP follows
	 * completion, CLOSE follows dismissal, and FILLSCREEN is landscape full screen.
	 */
	public static final int MEDIAPLAYER_PREPARE = 1;

	public static final int MEDIAPLAYER_START = 2;

	public static final int MEDIAPLAYER_PLAYING = 3;

	public static final int MEDIAPLAYER_PAUSE = 4;

	public static final int MEDIAPLAYER_STOP = 5;

	public static final int MEDIAPLAYER_CLOSE = 6;

	public static final int MEDIAPLAYER_FILLSCREEN = 7;

	private SurfaceView mPreview;
	/**
	 * Display target passed to setDisplay; setFixedSize on it sizes the video in each layout.
	 */
	public SurfaceHolder holder;

	/**
	 * Container whose layout params, padding and background switch between the boxed and full
	 * layouts; its touches feed the gesture detector.
	 */
	private FrameLayout mediaplayerLayout;
	private View mediaPlayerView;

	private ImageView videoShdowImge;

	private ImageView closeVideoImg;

	private ImageView videoShowPlayClose;

	private ImageView playVideoImg;

	private ProgressBar videoProgressBar;

	// 可操作
	private LinearLayout controlLayout1;

	/**
	 * Toggles between pause and resume in onClick, swapping its icon to match.
	 */
	private ImageView videoPauseOrPlay;

	private TextView currentTimeText;

	private TextView leftTimeText;

	private SeekBar seekBar;

	private ImageView fillScreenVideo;

	// 播放完成之后出现的 包含选择的 layout
	private LinearLayout controlLayout2;

	private TextView replyVideoText;

	private TextView closeVideoText;

	protected GestureDetector mGestureDetector;

	protected GestureDetector.OnGestureListener mGestureListener;

	private MediaPlayer mMediaPlayer;

	private Timer mTimer;

	/**
	 * Zero until onVideoSizeChanged runs; read by the PLAYING layout and fullPlayScreen to keep
	 * the aspect ratio.
	 */
	private int mVideoWidth;

	private int mVideoHeight;

	/**
	 * Both flags are reset by doCleanUp before every new player.
	 */
	private boolean mIsVideoSizeKnown = false;

	/**
	 * Set in onPrepared; the timer tick reads position and duration only once this is true.
	 */
	private boolean mIsVideoReadyToBePlayed = false;

	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	/**
	 * Consulted first by mErrorListener.
	 */
	private MediaPlayer.OnErrorListener mOnErrorListener;

	/**
	 * The link from the arguments: the input for resolution, the key in videoMap and the target of
	 * the browser fallback.
	 */
	private String original_url;

	/**
	 * Playable address, taken from the cache or delivered by hand after resolution.
	 */
	private String path;

	// 获取视频地址
	public final String JS1 = "javascript:(function(){prompt(\"getVideoUrl\",document.getElementsByTagName(\"video\")[0].src);})();void(0)";
	// 从 source 标签获取视频地址
	public final String JS2 = "javascript:(function(){prompt(\"getVideoUrl\",document.getElementsByTagName(\"video\")[0].getElementsByTagName(\"source\")[0].src);})();void(0)";

	/**
	 * Captured from the inflated layout before any state replaces it; PREPARE and PAUSE restore it
	 * after PLAYING swapped in new params.
	 */
	private FrameLayout.LayoutParams initParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Not attached here; the fragment machinery adds the returned view to the container.
		return inflater.inflate(R.layout.mediaplayer_2, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mPreview = (SurfaceView) view.findViewById(R.id.surface);

		holder = mPreview.getHolder();

		// Routes surfaceCreated and surfaceDestroyed to this fragment, which starts and removes
		// video playback from them.
		holder.addCallback(this);

		// Older platform versions need this for a surface fed by MediaPlayer; newer versions set
		// it automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mediaplayerLayout = (FrameLayout) view.findViewById(R.id.mediaplayer_layout);

		mediaPlayerView = view.findViewById(R.id.mediaplayer_view);

		videoShdowImge = (ImageView) view.findViewById(R.id.video_shadow);

		closeVideoImg = (ImageView) view.findViewById(R.id.close_video_imge);

		videoShowPlayClose = (ImageView) view.findViewById(R.id.video_show_play_close);

		playVideoImg = (ImageView) view.findViewById(R.id.play_video_image);

		videoProgressBar = (ProgressBar) view.findViewById(R.id.video_progressbar);

		controlLayout1 = (LinearLayout) view.findViewById(R.id.control_layout1);

		videoPauseOrPlay = (ImageView) view.findViewById(R.id.video_pauseorplay);

		currentTimeText = (TextView) view.findViewById(R.id.current_time);

		seekBar = (SeekBar) view.findViewById(R.id.seekbar);

		leftTimeText = (TextView) view.findViewById(R.id.left_time);

		fillScreenVideo = (ImageView) view.findViewById(R.id.fill_screen_video);

		controlLayout2 = (LinearLayout) view.findViewById(R.id.control_layout2);

		replyVideoText = (TextView) view.findViewById(R.id.reply_video);

		closeVideoText = (TextView) view.findViewById(R.id.close_video);

		mGestureListener = new GestureListener();

		// Null handler and ignoreMultitouch true; the detector reports single taps and flings to
		// GestureListener.
		mGestureDetector = new GestureDetector(getActivity(), mGestureListener, null, true);

		initParams = (FrameLayout.LayoutParams) mediaplayerLayout.getLayoutParams();

		// Without arguments no source is resolved and the views keep their inflated state.
		Bundle bundle = getArguments();

		if (bundle != null) {

			STREAM_TYPE = bundle.getInt("stream_type");

			original_url = bundle.getString("url");

			// 初始化播放器界面
			initPlayerUI(STREAM_TYPE, MEDIAPLAYER_PREPARE);

			path = DataCache.getInstance().videoMap.get(original_url);

			// Empty or absent in the cache means the link has not been resolved yet.
			if (TextUtils.isEmpty(path)) {
				// 初始化URL
				preparePlayerSource();

			} else {

				// A cached audio address starts at once; a cached video address waits for
				// surfaceCreated, because the player needs the holder as its display.
				if (STREAM_TYPE == MediaPlayerFragment.STREAM_AUDIO) {

					preparedMediaPlayerBack();
				}

			}
		}

		initListener();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated(SurfaceHolder holder),path :" + path);

		// Covers a cached video address and a surface recreated after onPause released the player,
		// since path is still set; addresses resolved later start from hand instead.
		if (STREAM_TYPE == MediaPlayerFragment.STREAM_VIDEO && !TextUtils.isEmpty(path)) {
			preparedMediaPlayerBack();
		}
	}

	/** Register a callback to be invoked when the end of a media source has been reached during playback. */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	/** Register a callback to be invoked when an error occurs during playback or setup. */
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	/**
	 * Logs the error, then lets a registered listener see it. Both branches return true, so
	 * MediaPlayer treats the error as handled and does not call onCompletion.
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			Log.d(TAG, "Error: " + framework_err + "," + impl_err);

			if (mOnErrorListener != null && mOnErrorListener.onError(mMediaPlayer, framework_err, impl_err)) {
				return true;
			}

			return true;
		}
	};

	/**
	 * Stream types other than audio or video start no resolution, so the spinner stays.
	 */
	private void preparePlayerSource() {

		switch (STREAM_TYPE) {

		// MP3 流
			case STREAM_AUDIO:

				LoadMusicURL loadMusicURL = new LoadMusicURL();

				loadMusicURL.onPrepare(original_url);

				break;
			case STREAM_VIDEO:

				LoadVideoResource loadVideoResource = new LoadVideoResource();

				// Video resolution always starts with the script reading the video element's src;
				// LoadVideoResource moves to JS2 after a timeout.
				loadVideoResource.getVideoUrl(original_url, JS1, TYPE_JS1);

				break;
			default:
				break;
		}
	}

	private void initListener() {

		closeVideoImg.setOnClickListener(this);

		videoShowPlayClose.setOnClickListener(this);

		playVideoImg.setOnClickListener(this);

		videoPauseOrPlay.setOnClickListener(this);

		fillScreenVideo.setOnClickListener(this);

		replyVideoText.setOnClickListener(this);

		closeVideoText.setOnClickListener(this);

		// Returning true consumes every event, so the detector sees the full down-to-up sequence
		// it needs to recognise taps and flings.
		mediaplayerLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * Keeps at most one player. Flags are reset and the old player is released before a new one is
	 * built from path and prepared asynchronously. onPrepared then starts playback.
	 */
	private void preparedMediaPlayerBack() {

		doCleanUp();
		releaseMediaPlayer();

		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);

			mMediaPlayer.setDisplay(holder);

			mMediaPlayer.prepareAsync();

			mMediaPlayer.setOnCompletionListener(this);

			mMediaPlayer.setOnPreparedListener(this);

			mMediaPlayer.setOnErrorListener(mErrorListener);

			// Only video gets size callbacks, seek bar handling and the progress timer.
			if (STREAM_TYPE == STREAM_VIDEO) {
				mMediaPlayer.setOnVideoSizeChangedListener(this);

				seekBar.setOnSeekBarChangeListener(this);

				initSeekBarAndTime();
			}

			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		} catch (IOException e) {
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException e) {
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Seek target in milliseconds, derived from the bar position.
	 */
	private int progress;

	/**
	 * The bar runs 0 to 100 as a percentage of duration.
	 */
	private void initSeekBarAndTime() {
		seekBar.setMax(100);

		// 如果任务未完成则停止该任务
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		// The task runs on the Timer thread, so it only posts message 0 to hand; views are updated
		// on the main thread. Ticks are skipped while the user holds the bar, so refreshes don't
		// fight the drag.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {

				if (!seekBar.isPressed()) {
					Message message = hand.obtainMessage();
					message.what = 0;
					hand.sendMessage(message);
				}

			}
		};
		mTimer = new Timer();
		// Starts at once and repeats every 1000 ms; the first tick usually arrives before the
		// player is prepared.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	TimerTask mTimerTask;
	/**
	 * Message codes: -1 opens the link in a browser, 0 refreshes the seek bar and times, and 1 or
	 * 2 carry a resolved address from either resolver.
	 */
	Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -1:
					openSourceForBroswer();
					break;
				case 0:
					// Position and duration are read only once the player is prepared; the first
					// tick comes while it is still preparing.
					if (mMediaPlayer != null && mIsVideoReadyToBePlayed) {

						int currentPosition = mMediaPlayer.getCurrentPosition();
						int total = mMediaPlayer.getDuration();

						if (total > 0) {
							// The product is computed in int before widening. Example: position
							// 30000 of 120000 gives 100 * 30000 / 120000 = 25.
							long pos = seekBar.getMax() * currentPosition / total;
							seekBar.setProgress((int) pos);
						}

						// Utils.formatIntoHHMMSS takes whole seconds, hence the division by 1000.
						currentTimeText.setText(Utils.formatIntoHHMMSS(currentPosition / 1000));

						int restTime = total - currentPosition;

						// One second or less left is shown as zero; for example, 119500 of 120000
						// leaves 500 ms and shows "-" plus zero.
						if (restTime <= 1000) {
							leftTimeText.setText("-" + Utils.formatIntoHHMMSS(0));
						} else {
							leftTimeText.setText("-" + Utils.formatIntoHHMMSS(restTime / 1000));
						}
					}
					break;
				case TYPE_JS1:
				case TYPE_JS2:

					// A result that arrives after the fragment left its activity is dropped
					// without caching.
					if (getActivity() == null) {
						break;
					}

					path = (String) msg.obj;

					// Caching before preparing lets a later instance for the same link skip
					// resolution.
					DataCache.getInstance().videoMap.put(original_url, path);

					preparedMediaPlayerBack();

					break;
			}
		}

	};

	/**
	 * Clears size and readiness so values from a previous player cannot gate the UI or timer of
	 * the next one.
	 */
	private void doCleanUp() {

		mVideoWidth = 0;
		mVideoHeight = 0;

		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void releaseMediaPlayer() {

		// Nulling the field makes later null checks skip the released player.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();

		// Only video is released here, so audio keeps playing while paused; video is prepared
		// again from surfaceCreated.
		if (STREAM_TYPE == STREAM_VIDEO) {

			releaseMediaPlayer();
			doCleanUp();
		}

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();

		releaseMediaPlayer();
		doCleanUp();

		// Stops the progress ticks so no message 0 reaches a destroyed fragment.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		// Undoes the portrait lock and full screen that PREPARE, PLAYING and FILLSCREEN may have
		// set.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		((MainFragmentActivity) getActivity()).setFullscreen(false);

	}

	private void startMediaPlayback() {
		Log.v(TAG, "startVideoPlayback");

		// Keeps PLAYING when a replay already set it. Otherwise marks START, which
		// onVideoSizeChanged reads as the first start.
		if (MEDIAPLAYER_TYPE != MEDIAPLAYER_PLAYING) {
			MEDIAPLAYER_TYPE = MEDIAPLAYER_START;
		}

		mMediaPlayer.start();
	}

	private void pauseMediaPlayback() {

		// Sets only the state; callers switch the layout separately.
		MEDIAPLAYER_TYPE = MEDIAPLAYER_PAUSE;

		mMediaPlayer.pause();
	}

	public void stopMediaPlayback() {

		// Sets STOP even when no player exists.
		MEDIAPLAYER_TYPE = MEDIAPLAYER_STOP;

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			releaseMediaPlayer();
		}

	}

	private void reStartMediaPlayback() {
		// PLAYING is set before preparing, so startMediaPlayback keeps it and onVideoSizeChanged
		// does not turn the replay back into a paused thumbnail.
		MEDIAPLAYER_TYPE = MEDIAPLAYER_PLAYING;
		preparedMediaPlayerBack();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed called");

		if (STREAM_TYPE == STREAM_VIDEO) {

			// The fragment is removed only when the surface goes away during large or full-screen
			// playback; in the thumbnail and other states the loss is ignored.
			if (MEDIAPLAYER_TYPE == MEDIAPLAYER_PLAYING || MEDIAPLAYER_TYPE == MEDIAPLAYER_FILLSCREEN) {

				((MainFragmentActivity) getActivity()).removeMediaplayerFragment();

				((MainFragmentActivity) getActivity()).isOnResumeMediaPlayer = true;
			}
		}

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");

		// A zero dimension falls back to 400 high at 4:3, giving a width of (int)(400 * 1.3333334)
		// = 533.
		if (width == 0 || height == 0) {

			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			mVideoHeight = 400;
			mVideoWidth = (int) (mVideoHeight * 1.3333334f);

		} else {
			mVideoWidth = width;
			mVideoHeight = height;
		}

		mIsVideoSizeKnown = true;

		// Only true when the size arrives after onPrepared set START. The video then shows the
		// START layout and is paused into the PAUSE state with a play button until the user acts.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown && MEDIAPLAYER_TYPE == MEDIAPLAYER_START) {

			initPlayerUI(STREAM_TYPE, MEDIAPLAYER_START);

			pauseMediaPlayback();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared called");

		// Set before starting so the next timer tick may read position and duration.
		mIsVideoReadyToBePlayed = true;

		startMediaPlayback();

		// Audio swaps the spinner for the pause button; video layout changes come from
		// onVideoSizeChanged.
		if (STREAM_TYPE == STREAM_AUDIO) {
			initPlayerUI(STREAM_TYPE, MEDIAPLAYER_START);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion called");
		// STOP makes single taps and flings do nothing until replay or close.
		MEDIAPLAYER_TYPE = MEDIAPLAYER_STOP;

		// 播放完成之后更新 UI
		switch (STREAM_TYPE) {
			case STREAM_AUDIO:

				initPlayerUI(STREAM_TYPE, MEDIAPLAYER_STOP);
				break;
			case STREAM_VIDEO:

				// Video shows only the replay and close layout over the last frame.
				controlLayout2.setVisibility(View.VISIBLE);

				break;
		}
	}

	/**
	 * Writes both STREAM_TYPE and MEDIAPLAYER_TYPE before laying out, so calling it is how the
	 * state changes. Unknown stream types hide every view.
	 */
	public void initPlayerUI(int stream_type, int mediaplayer_type) {

		this.STREAM_TYPE = stream_type;

		MEDIAPLAYER_TYPE = mediaplayer_type;

		switch (STREAM_TYPE) {

			case MediaPlayerFragment.STREAM_AUDIO:

				// MP3 流播放器状态更新

				switch (MEDIAPLAYER_TYPE) {

					case MEDIAPLAYER_PREPARE:

						mediaplayerLayout.setLayoutParams(initParams);

						mediaplayerLayout.setVisibility(View.VISIBLE);

						mediaPlayerView.setVisibility(View.VISIBLE);

						videoShdowImge.setVisibility(View.GONE);

						closeVideoImg.setVisibility(View.VISIBLE);

						videoShowPlayClose.setVisibility(View.GONE);

						playVideoImg.setVisibility(View.GONE);

						videoProgressBar.setVisibility(View.VISIBLE);

						controlLayout1.setVisibility(View.GONE);

						controlLayout2.setVisibility(View.GONE);

						break;

					case MEDIAPLAYER_START:
					case MEDIAPLAYER_PLAYING:

						playVideoImg.setVisibility(View.VISIBLE);

						playVideoImg.setBackgroundResource(R.drawable.pause_btn);

						videoProgressBar.setVisibility(View.GONE);

						break;
					case MEDIAPLAYER_STOP:

						playVideoImg.setVisibility(View.VISIBLE);

						playVideoImg.setBackgroundResource(R.drawable.play_btn);

						videoProgressBar.setVisibility(View.GONE);

						break;

				}

				break;
			case MediaPlayerFragment.STREAM_VIDEO:

				// 播放的视频流

				switch (MEDIAPLAYER_TYPE) {
					case MEDIAPLAYER_PREPARE:

						// Locks portrait while resolving so the boxed layout is not rotated.
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

						mediaplayerLayout.setLayoutParams(initParams);

						mediaplayerLayout.setVisibility(View.VISIBLE);

						mediaplayerLayout.setPadding(16, 16, 16, 16);

						mediaPlayerView.setVisibility(View.VISIBLE);

						videoShdowImge.setVisibility(View.GONE);

						closeVideoImg.setVisibility(View.VISIBLE);

						videoShowPlayClose.setVisibility(View.GONE);

						playVideoImg.setVisibility(View.GONE);

						videoProgressBar.setVisibility(View.VISIBLE);

						controlLayout1.setVisibility(View.GONE);

						controlLayout2.setVisibility(View.GONE);

						break;

					case MEDIAPLAYER_START:

						mediaplayerLayout.setVisibility(View.VISIBLE);

						mediaPlayerView.setVisibility(View.VISIBLE);

						videoShdowImge.setVisibility(View.GONE);

						closeVideoImg.setVisibility(View.VISIBLE);

						videoShowPlayClose.setVisibility(View.GONE);

						playVideoImg.setVisibility(View.VISIBLE);

						videoProgressBar.setVisibility(View.GONE);

						controlLayout1.setVisibility(View.GONE);

						controlLayout2.setVisibility(View.GONE);

						break;
					case MEDIAPLAYER_PLAYING:

						// Large layout: a black, top-aligned, 400 px tall container with a 12 px
						// bottom margin, where the shadow image sits.
						mediaplayerLayout.setBackgroundColor(getResources().getColor(R.color.black));

						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

						((MainFragmentActivity) getActivity()).setFullscreen(false);

						closeVideoImg.setVisibility(View.GONE);

						videoShowPlayClose.setVisibility(View.GONE);

						playVideoImg.setVisibility(View.GONE);

						videoProgressBar.setVisibility(View.GONE);

						controlLayout1.setVisibility(View.GONE);

						controlLayout2.setVisibility(View.GONE);

						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400, Gravity.TOP);

						params.setMargins(0, 0, 0, 12);

						mediaplayerLayout.setPadding(0, 0, 0, 0);

						mediaplayerLayout.setLayoutParams(params);

						// Caps height at 380 and scales width to keep the aspect. For example,
						// 640x480 gives height 380 and width 640 * 380 / 480 = 506. The height
						// check skips sizing while the size is unknown.
						int height = mVideoHeight;

						if (mVideoHeight > 380) {
							height = 380;
						}
						if (height > 0) {
							int width = mVideoWidth * height / mVideoHeight;
							holder.setFixedSize(width, height);
						}

						mediaplayerLayout.setVisibility(View.VISIBLE);

						mediaPlayerView.setVisibility(View.VISIBLE);

						videoShdowImge.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 12));
						videoShdowImge.setVisibility(View.VISIBLE);

						break;
					case MEDIAPLAYER_PAUSE:

						mediaplayerLayout.setLayoutParams(initParams);

						mediaplayerLayout.setPadding(16, 16, 16, 16);

						// Thumbnail mode shows the video at a fixed 120x90 inside the pop-up box
						// background.
						holder.setFixedSize(120, 90);

						mediaplayerLayout.setBackgroundResource(R.drawable.pop_media_box);

						mediaplayerLayout.setVisibility(View.VISIBLE);

						mediaPlayerView.setVisibility(View.VISIBLE);

						videoShdowImge.setVisibility(View.GONE);

						closeVideoImg.setVisibility(View.VISIBLE);

						videoShowPlayClose.setVisibility(View.GONE);

						playVideoImg.setVisibility(View.VISIBLE);

						videoProgressBar.setVisibility(View.GONE);

						controlLayout1.setVisibility(View.GONE);

						controlLayout2.setVisibility(View.GONE);

						break;
					case MEDIAPLAYER_STOP:

						mediaplayerLayout.setVisibility(View.VISIBLE);

						mediaPlayerView.setVisibility(View.VISIBLE);

						closeVideoImg.setVisibility(View.GONE);

						videoShowPlayClose.setVisibility(View.GONE);

						playVideoImg.setVisibility(View.VISIBLE);

						videoProgressBar.setVisibility(View.GONE);

						controlLayout1.setVisibility(View.GONE);

						controlLayout2.setVisibility(View.VISIBLE);

						break;
					case MEDIAPLAYER_CLOSE:

						mediaplayerLayout.setVisibility(View.GONE);

						closeVideoImg.setVisibility(View.GONE);

						controlLayout1.setVisibility(View.GONE);

						controlLayout2.setVisibility(View.GONE);

						break;
					// Only switches orientation and full screen here; surface sizing is done by
					// fullPlayScreen.
					case MEDIAPLAYER_FILLSCREEN:
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						((MainFragmentActivity) getActivity()).setFullscreen(true);
						break;
				}

				break;

			default:

				// 关闭所有的视图

				mediaplayerLayout.setVisibility(View.GONE);

				closeVideoImg.setVisibility(View.GONE);

				controlLayout1.setVisibility(View.GONE);

				controlLayout2.setVisibility(View.GONE);

				break;
		}

	}

	/**
	 * Fits the video to the activity's mWidth and mHeight. Aspect below 1.5 fits height, otherwise
	 * width, each capped by the other side. Example: 640x480 on 1280x720 gives 960x720; 1280x544
	 * gives 1280x544. Expects a non-zero video size from onVideoSizeChanged.
	 */
	public void fullPlayScreen() {

		int mWidth = ((MainFragmentActivity) getActivity()).mWidth;

		int mHeight = ((MainFragmentActivity) getActivity()).mHeight;

		Log.d("huang", "mwidth :" + mWidth + ",mheight :" + mHeight);

		mediaplayerLayout.setBackgroundColor(getResources().getColor(R.color.black));

		int width = 0;
		int height = 0;

		if (mVideoWidth / (float) mVideoHeight < 1.5) {
			height = mHeight;
			width = mVideoWidth * height / mVideoHeight;
			if (width > mWidth) {
				width = mWidth;
			}
		} else {
			width = mWidth;
			height = mVideoHeight * width / mVideoWidth;
			if (height > mHeight) {
				height = mHeight;
			}
		}

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		params2.setMargins(0, 0, 0, 0);

		mediaplayerLayout.setPadding(0, 0, 0, 0);

		mediaplayerLayout.setLayoutParams(params2);

		Log.d("huang", "width :" + width + ",height :" + height);

		holder.setFixedSize(width, height);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play_video_image:

				// From the thumbnail, the play image resumes in the large layout; in any other
				// state it offers the choice dialog.
				if (MEDIAPLAYER_TYPE == MediaPlayerFragment.MEDIAPLAYER_PAUSE) {
					startMediaPlayback();

					initPlayerUI(STREAM_TYPE, MediaPlayerFragment.MEDIAPLAYER_PLAYING);

					return;
				}

				openResourceForChoice();

				break;

			// 播放按钮

			case R.id.video_pauseorplay:

				// Any state other than PAUSE pauses, including START and FILLSCREEN.
				switch (MEDIAPLAYER_TYPE) {
					case MEDIAPLAYER_PAUSE:

						startMediaPlayback();

						videoPauseOrPlay.setBackgroundResource(android.R.drawable.ic_media_pause);

						break;

					default:

						pauseMediaPlayback();

						videoPauseOrPlay.setBackgroundResource(android.R.drawable.ic_media_play);

						break;
				}

				break;

			// 横屏显示
			case R.id.fill_screen_video:

				// Toggles between full screen and the large portrait layout.
				if (MEDIAPLAYER_TYPE == MEDIAPLAYER_FILLSCREEN) {
					initPlayerUI(STREAM_TYPE, MEDIAPLAYER_PLAYING);
				} else {
					initPlayerUI(STREAM_TYPE, MEDIAPLAYER_FILLSCREEN);
				}

				break;

			case R.id.reply_video:

				controlLayout1.setVisibility(View.GONE);

				controlLayout2.setVisibility(View.GONE);

				videoShowPlayClose.setVisibility(View.GONE);

				// Replays from the start with the same path, through a fresh player.
				reStartMediaPlayback();
				break;

			case R.id.close_video_imge:
			case R.id.video_show_play_close:
			case R.id.close_video:

				// All three close controls hide the player and ask the activity to remove this
				// fragment.
				initPlayerUI(STREAM_TYPE, MEDIAPLAYER_CLOSE);

				((MainFragmentActivity) getActivity()).removeMediaplayerFragment();
				break;

			default:
				break;
		}

	}

	private void openSourceForBroswer() {

		// Skipped when detached, because both the removal and startActivity need the activity.
		if (getActivity() != null) {

			((MainFragmentActivity) getActivity()).removeMediaplayerFragment();

			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_VIEW);

			Uri content_url = Uri.parse(original_url);

			intent.setData(content_url);

			getActivity().startActivity(intent);
		}
	}

	private void openResourceForChoice() {

		// Only the first item acts, opening the link in a browser; any other item only dismisses
		// the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setItems(R.array.play_video_choice, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

					case 0:

						openSourceForBroswer();

						break;
				}

			}
		}).create();

		alertDialog.show();

	}

	/**
	 * Resolves a video address with a headless WebView. After the page loads, the injected script
	 * calls prompt with PROMPT_NAME and the src. onJsPrompt intercepts it and sendToAndroid posts
	 * the address to hand. A 10 s timeout retries with JS2, then falls back to the browser.
	 */
	private class LoadVideoResource implements Runnable {

		// 用 iPad 的 UA
		private final static String IPHONE_USEAGENT = "Mozilla/5.0 (iPad; CPU OS 5_1 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3";

		/**
		 * Must equal the first argument passed to prompt in JS1 and JS2; other prompts keep
		 * default handling.
		 */
		private final static String PROMPT_NAME = "getVideoUrl";

		private WebView webView;

		private int type;

		/**
		 * @param url
		 *            短地址
		 * @param js
		 *            需要执行的JS代码
		 * @param type
		 *            TYPE_JS1或者TYPE_JS2
		 */
		public void getVideoUrl(String url, final String js, final int type) {
			Log.d("VELLEFEN", "url :" + url);
			// Drops any earlier WebView and pending timeout before a new load. type -1 keeps a
			// timeout from acting before a script has run.
			destroyWebView();
			this.webView = new WebView(getActivity());
			this.type = -1;

			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.getSettings().setUserAgentString(IPHONE_USEAGENT);
			// Images are not needed; only the video element's address is read.
			this.webView.getSettings().setBlockNetworkImage(true);
			this.webView.setWebViewClient(new WebViewClient() {

				public void onPageFinished(WebView view, String url) {
					Log.d("VELLEFEN", "onPageFinished()");
					// Runs the script chosen by the caller, tagged with the type passed to
					// getVideoUrl.
					executeJS(type, js);
				}
			});

			final IJavascriptHandler jsHandler = new IJavascriptHandler();
			this.webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
					if (PROMPT_NAME.equals(message)) {
						// Confirming answers the prompt without showing a dialog, and returning
						// true marks it handled.
						result.confirm();
						final String t = defaultValue;
						// Posting defers sendToAndroid until after this callback returns, so the
						// WebView is destroyed outside its own callback.
						hand.post(new Runnable() {

							@Override
							public void run() {
								jsHandler.sendToAndroid(t);
							}
						});
						return true;
					}
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}
			});

			this.webView.loadUrl(url);
		}

		/**
		 * JS执行延迟10秒，如果未执行，则执行下一步
		 * 
		 * @param type
		 * @param js
		 */
		public void executeJS(int type, String js) {
			// Type is recorded before the script runs, so sendToAndroid tags the message with the
			// script that found the address.
			this.type = type;
			webView.loadUrl(js);
			hand.postDelayed(this, 10000);
		}

		public void destroyWebView() {
			// Removes the pending timeout first, so run cannot fire after the WebView is gone.
			hand.removeCallbacks(this);
			if (this.webView != null) {
				this.webView.destroy();
				this.webView = null;
			}
		}

		@Override
		public void run() {
			// A TYPE_JS1 attempt that timed out retries with the source-tag script. A TYPE_JS2
			// attempt that timed out gives up and falls back to the browser. Type -1, set before
			// the page has finished loading, does nothing.
			if (this.type == TYPE_JS1) {
				// A TYPE_JS1 timeout retries with the source-tag script; a TYPE_JS2 timeout gives
				// up and falls back to the browser. Type -1, set before the page has finished
				// loading, does nothing.
				Log.d("VELLEFEN", "type ==TYPE_JS2");
				executeJS(TYPE_JS2, JS2);
			} else if (this.type == TYPE_JS2) {
				Log.d("VELLEFEN", "no video");
				destroyWebView();
				hand.sendEmptyMessage(-1);
			}
		}

		final class IJavascriptHandler {

			public void sendToAndroid(String t) {
				Log.d("VELLEFEN", "t :" + t);

				// Destroying cancels the timeout, so a successful result ends the retries.
				destroyWebView();
				Message message = new Message();
				// An empty or missing src is treated as no video and falls back to the browser
				// with code -1.
				if (!TextUtils.isEmpty(t)) {
					message.what = LoadVideoResource.this.type;
					message.obj = t;
				} else {
					message.what = -1;
				}
				hand.sendMessage(message);
			}
		}
	}

	/**
	 * 加载音乐的URL地址
	 */
	private class LoadMusicURL {

		private final String MUSIC_PART1 = "https://api.weibo.com/widget/show.json?short_url=";

		private final String MUSIC_PART2 = "&template_name=html5&source=YOUR_APP_KEY";

		/**
		 * Uses the last path segment of the link as the short id. A link ending in /abc gives
		 * "abc" between MUSIC_PART1 and MUSIC_PART2; a link with no slash is used whole, since
		 * lastIndexOf returns -1.
		 */
		public void onPrepare(String url) {

			Log.d("huang", "before videoUrl :" + url);

			String music_url = url.substring(url.lastIndexOf("/") + 1, url.length());

			StringBuilder sb = new StringBuilder(MUSIC_PART1);

			sb.append(music_url).append(MUSIC_PART2);

			Log.d("huang", "ater videoUrl :" + music_url + ",sb :" + sb.toString());

			getMusicUrl(sb.toString());

		}

		private void getMusicUrl(final String url) {
			// Runs off the main thread on the DataCache executor; results go back only through
			// hand messages.
			DataCache.getInstance().execs.execute(new Runnable() {

				@Override
				public void run() {
					InputStream is = Utility.openUrl(getActivity(), url, "GET");
					String data = null;

					try {
						data = Utils.readStreamToString(is);
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (!TextUtils.isEmpty(data)) {

						Pattern pattern = Pattern.compile("http://[^\\s\"'<>]*?(\\.mp3)");
						Matcher matcher = pattern.matcher(data);
						if (matcher.find()) {
							String music_url = matcher.group();
							if (!TextUtils.isEmpty(music_url)) {
								Log.d("huang", "music_url :" + music_url);

								Message message = hand.obtainMessage();
								// Code 1 equals TYPE_JS1, so hand caches and plays it exactly like
								// a video result.
								message.what = 1;
								message.obj = music_url;
								hand.sendMessage(message);
							} else {
								// A failed read, an empty body or no match all fall back to the
								// browser with code -1.
								hand.sendEmptyMessage(-1);
							}
						} else {
							hand.sendEmptyMessage(-1);
						}

					} else {
						hand.sendEmptyMessage(-1);
					}
				}
			});
		}

	}

	/**
	 * seek改变进度
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Converts the bar to milliseconds. For example, 40 of 100 on a 200000 ms track gives
		// 80000. onStopTrackingTouch recomputes it before seeking.
		this.progress = mMediaPlayer.getDuration() * progress / seekBar.getMax();

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		progress = seekBar.getProgress() * mMediaPlayer.getDuration() / seekBar.getMax();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks once the drag ends; the timer refreshes the bar again because it is no longer
		// pressed.
		progress = seekBar.getProgress() * mMediaPlayer.getDuration() / seekBar.getMax();
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(progress);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops and releases the player when the view is torn down; the later release in onDestroy
		// then finds no player.
		stopMediaPlayback();
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A fling during large playback pauses into the thumbnail; a fling while preparing offers
		 * the choice dialog. The default return value is passed through.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			if (MEDIAPLAYER_TYPE == MediaPlayerFragment.MEDIAPLAYER_PLAYING) {

				pauseMediaPlayback();

				initPlayerUI(STREAM_TYPE, MediaPlayerFragment.MEDIAPLAYER_PAUSE);

			} else if (MEDIAPLAYER_TYPE == MediaPlayerFragment.MEDIAPLAYER_PREPARE) {

				openResourceForChoice();
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// A tap while preparing offers the choice dialog. During playback it toggles the
			// controls and the close button, and in the thumbnail it resumes in the large layout.
			// Other states ignore taps.
			switch (MEDIAPLAYER_TYPE) {

			// 如果准备播放的时候单击就出现选择视图
			// 多媒体准备播放
				case MediaPlayerFragment.MEDIAPLAYER_PREPARE: {

					openResourceForChoice();
				}
					break;

				// 多媒体开始播放

				case MediaPlayerFragment.MEDIAPLAYER_START:
				case MediaPlayerFragment.MEDIAPLAYER_PLAYING:
				case MediaPlayerFragment.MEDIAPLAYER_FILLSCREEN: {

					// Only GONE and VISIBLE are handled; an INVISIBLE control bar is left as it
					// is.
					switch (controlLayout1.getVisibility()) {
						case View.GONE:

							controlLayout1.setVisibility(View.VISIBLE);

							videoShowPlayClose.setVisibility(View.VISIBLE);

							break;
						case View.VISIBLE:

							controlLayout1.setVisibility(View.GONE);

							videoShowPlayClose.setVisibility(View.GONE);
							break;
					}
				}
					break;

				// 暂停状态点击恢复播放

				case MediaPlayerFragment.MEDIAPLAYER_PAUSE: {

					startMediaPlayback();

					initPlayerUI(STREAM_TYPE, MediaPlayerFragment.MEDIAPLAYER_PLAYING);
				}
					break;
				default:
					break;
			}

			return super.onSingleTapConfirmed(e);
		}
	}

}
