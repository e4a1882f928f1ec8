/*
 * Drives playback in a VideoView with a SeekBar and time labels held in a VideoUITimeHolder,
 * either for a video page (VIDEO_URL) or for a music source. For video, prepareVideoPlayer looks
 * up the real stream address in DataCache's videoMap, keyed by page url. If none is cached, it
 * asks VideoUrl to extract one; the result arrives on hand, is cached, and startPlay sets it as
 * the path. videoType tracks the playback phase: onPrepared starts playback, and
 * onVideoSizeChanged pauses once the size is first known and broadcasts that preparation has
 * finished. A Timer posts message 0 every second to move the seek bar; StopPlayerVideo cancels
 * that timer and releases the WebView.
 */
package com.vellefen.sinaweibo.mediaplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.mediaplayer.manager.VideoUrl;
import com.vellefen.sinaweibo.utils.UIUtil;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerCommend implements MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener,MediaPlayer.OnVideoSizeChangedListener {

	private int progress;
	public VideoView videoView;
	private SeekBar seekBar;
	private Timer mTimer;
	
	public int currentPosition;
	private String url;
	private VideoUrl videoUrl;
	private boolean isVideoStop = false;
	public int videoType = -1;
	public int urlType = 0;
	public static final int PREPARE = 1, PLAYING = 2, PAUSE = 3, STOP = 4 ,START_FINISH = 5,RESTART_PLAY = 7;
	public static final int VIDEO_URL = 1, MUSIC_URL = 2;
	private Activity activity;
	public boolean isKnowVideoSize = false;
	private VideoUITimeHolder timeHolder;
	public static final String TAG = "MediaPlayerCommend";
	
	public static final int TYPE_JS1 = 1;
	public static final int TYPE_JS2 = 2;
	public static final String JS1 = "javascript:(function(){prompt(\"getVideoUrl\",document.getElementsByTagName(\"video\")[0].src);})();void(0)";
	public static final String JS2 = "javascript:(function(){prompt(\"getVideoUrl\",document.getElementsByTagName(\"source\")[0].src);})();void(0)";
	/**
	 * Runs on the Timer thread, so it only reads player state and leaves UI updates to hand.
	 * Exceptions from the player are caught and ignored.
	 */
	TimerTask mTimerTask = new TimerTask() { 
		@Override
		public void run() {
			if (videoView != null) {
				try {
				if( videoView.isPlaying() && !seekBar.isPressed()){
					Message message=hand.obtainMessage();
					message.what = 0;
					hand.sendMessage(message);
					}
				} catch (Exception e) {
				}
			}
		}
	};
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are handled only in VIDEO_URL mode; in music mode nothing here runs.
			if (urlType == VIDEO_URL) {
				switch (msg.what) {
				case 0:// 更新视频进度条
					int position = videoView.getCurrentPosition();
					int duration = videoView.getDuration();
					currentPosition =  position;
					if (duration > 0) {
						// Maps the position to a bar value. For example, with max 100, position
						// 30000 ms and duration 120000 ms, the bar is set to 25.
						long pos = seekBar.getMax() * position / duration;
						seekBar.setProgress((int) pos);
						initVideoTime();
					}
					break;
				case TYPE_JS1:
				case TYPE_JS2:
					// An empty address, including the one VideoUrl sends after the second script
					// times out, opens the page in an external viewer and broadcasts that there is
					// no source. A non-empty address is cached under the page url and played.
					String video_url=(String) msg.obj;
					if(!TextUtils.isEmpty(video_url)){
						DataCache.getInstance().videoMap.put(url, video_url);
						startPlay();
					}else{
						videoUrl.destroyWebView();
						UIUtil.showMessage(activity, R.string.no_video);
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						activity.startActivity(intent);
						
						sendNoVideoSourceBroadcast();
					}
					// In either case extraction has finished, so the pending timeout callback is
					// removed and videoUrl is cleared.
					hand.removeCallbacks(videoUrl);
					videoUrl = null;
					break;
				}
			}
		}
	};

	public MediaPlayerCommend(Activity context,VideoUITimeHolder timeHolder,int url_type) {
		urlType = url_type;
		this.activity = context;
		this.seekBar = timeHolder.seekBar;
		this.videoView = timeHolder.videoView;
		this.timeHolder = timeHolder;
		// Only video mode creates the VideoUrl, sets the bar max to 100 and starts the one-second
		// Timer; music mode has none of these.
		if(urlType == VIDEO_URL){
			videoUrl = new VideoUrl(context, hand);
			seekBar.setMax(100);
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 0, 1000); //启动timer
			}
		initListener();
	}
	
	private void initListener(){
		videoView.setOnPreparedListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		videoView.setOnCompletionListener(this);
	}
	

	public void prepareVideoPlayer(String url) {
		this.url = url;
		currentPosition = 0;
		if(urlType == VIDEO_URL){
			isKnowVideoSize = false;
			// A cached address for this page skips extraction and plays at once.
			if(TextUtils.isEmpty(DataCache.getInstance().videoMap.get(url))){
				videoUrl.getVideoUrl(url,MediaPlayerCommend.JS1, MediaPlayerCommend.TYPE_JS1);
			}else{
				startPlay();
			}
		}else{
			startPlay();
		}
	}
	
	private void sendNoVideoSourceBroadcast(){
		Intent  mIntent = new Intent("com.vellefen.sinaweibo.broadcast_player_no_urlsource");
		activity.sendBroadcast(mIntent);
	}
	
	private void startBroadcastPlayVideo(){
		Intent  mIntent = new Intent("com.vellefen.sinaweibo.player_prepared_finish");
		activity.sendBroadcast(mIntent);
	}
	private void startBroadcastPlayMusic(){
		Intent  mIntent = new Intent("com.vellefen.sinaweibo.player_prepared_music_finish");
		activity.sendBroadcast(mIntent);
	}
	private void sendBroadcastExitPlay(){
		Intent  mIntent = new Intent("com.vellefen.sinaweibo.broadcast_exit_player");
		activity.sendBroadcast(mIntent);
	}
	

	/**
	 * videoMap must already hold an entry for url. An address containing ".flv" opens the page
	 * externally instead of playing. Setting START_FINISH before setVideoPath makes onPrepared
	 * start playback and fill in the times.
	 */
	public void startPlay(){
		if(DataCache.getInstance().videoMap.get(url).contains(".flv")){
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			activity.startActivity(intent);
			sendNoVideoSourceBroadcast();
		}else{
			if(videoView!=null){
				isVideoStop = false;
				videoType = START_FINISH;
				videoView.stopPlayback();
				timeHolder.controlLinearLayout2.setVisibility(View.GONE);
				videoView.setVideoPath(DataCache.getInstance().videoMap.get(url));
			}
		}
	}
	
	/**
	 * Replays the cached address. Setting isKnowVideoSize to true keeps onVideoSizeChanged from
	 * pausing again, and RESTART_PLAY makes onPrepared simply start playback.
	 */
	public void reStartPlay(){
		if(videoView!=null){
			isKnowVideoSize = true;
			isVideoStop = false;
			videoType = RESTART_PLAY;
			videoView.stopPlayback();
			timeHolder.controlLinearLayout2.setVisibility(View.GONE);
			videoView.setVideoPath(DataCache.getInstance().videoMap.get(url));
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(videoView != null&&!isVideoStop){
			// Converts bar progress to milliseconds; for example, 25 of 100 on a 120000 ms video
			// gives 30000. After completion, isVideoStop forces the value to 0.
			this.progress = videoView.getDuration() * progress / seekBar.getMax();
		}else if(isVideoStop){
			this.progress = 0;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		progress = seekBar.getProgress() * videoView.getDuration() / seekBar.getMax();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the millisecond position computed from where the thumb was released.
		progress = seekBar.getProgress() * videoView.getDuration() / seekBar.getMax();
		if (videoView!= null) {
			videoView.seekTo(progress);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try{
			// The size listener is attached here because size reports come after preparation. If
			// anything in this block throws, a message is shown and the app exits.
			mp.setOnVideoSizeChangedListener(this);
			if(urlType == VIDEO_URL){
				if (videoType == START_FINISH) {
					startPlayerVideo();
					initVideoTime();
				} else if(videoType == RESTART_PLAY){
					startPlayerVideo();
				} else if (videoType == PLAYING) {
					videoType = PAUSE;
					initVideoTime();
					startBroadcastPlayVideo();	
					startPlayerVideo();
					isKnowVideoSize = false;
				} 
			}
		}catch (Exception e) {
			UIUtil.showMessage(activity, "the video format can't play");
			Utils.exitAppNoPoP();
		}
	}
	
	private void initVideoTime(){
		timeHolder.currentTimeTextView.setText(Utils.formatIntoHHMMSS(videoView.getCurrentPosition()/1000));
		int leftTime = videoView.getDuration()-videoView.getCurrentPosition();
		// At 1000 ms or less remaining the label shows zero; for example, exactly 1000 ms left
		// would otherwise show one second.
		if (leftTime <= 1000) {// 到达末尾还差1秒时提前显示时分秒
			timeHolder.leftTimeTextView.setText("-"+Utils.formatIntoHHMMSS(0));
		} else {
			timeHolder.leftTimeTextView.setText("-"+Utils.formatIntoHHMMSS(leftTime/1000));
		}
	}

	public void startPlayerVideo(){
		// The PLAYING check makes repeated calls do nothing while already playing.
		if(videoType!=PLAYING){
			timeHolder.playOrPauseImge.setBackgroundResource(android.R.drawable.ic_media_pause);
			videoView.start();
			videoType = PLAYING;
		}
	}
	
	public void StopPlayerVideo(){
		// In video mode this also cancels the progress timer and its task, removes the extraction
		// timeout and destroys the WebView. Any exception ends the teardown early without being
		// reported.
		try {
			videoView.stopPlayback();
			videoType = STOP;
			if(urlType == VIDEO_URL){
				mTimerTask.cancel();
				hand.removeCallbacks(videoUrl);
				hand.removeCallbacks(mTimerTask);
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				if(videoUrl!=null){
					videoUrl.destroyWebView();
					videoUrl = null;
				}
			}
		} catch (Exception e) {
		}
	}

	public void onPauseVideo(){
		videoView.pause();
		timeHolder.playOrPauseImge.setBackgroundResource(android.R.drawable.ic_media_play);
		videoType = PAUSE;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try{
			// isVideoStop makes the seek bar map to position 0 until playback restarts. In video
			// mode, the player is stopped and the second control bar is shown.
			isVideoStop = true;
			videoType = STOP;
			if(urlType == VIDEO_URL){
				videoView.stopPlayback();
				timeHolder.controlLinearLayout2.setVisibility(View.VISIBLE);
			}else{
				timeHolder.videoStateImge.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.play_btn));
			}
		} catch (Exception e) {
			sendBroadcastExitPlay();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// The first size report after a fresh start pauses playback, broadcasts that the player is
		// ready and fills in the times. Later reports only record the video width and height.
		if(urlType == VIDEO_URL){
			if(!isKnowVideoSize){
				onPauseVideo();
				startBroadcastPlayVideo();	
				initVideoTime();
			}
			isKnowVideoSize = true;
			timeHolder.videoWidth = width;
			timeHolder.videoHeight = height;
		}
	}
}
