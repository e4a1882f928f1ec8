/*
 * Plays a music link in an overlay built from a VideoUITimeHolder's views. onPrepare looks up a
 * playable address in DataCache.videoMap under the given link; if none is cached, it asks a widget
 * endpoint on a background executor, and the first mp3 address in the reply is cached and reported
 * to the handler. The handler then builds a MediaPlayer through initParams, and onPrepared starts
 * playback. pushWindow keeps video_state and the overlay's views in step, and the click listeners
 * read video_state to toggle between play and pause. closeVideo sets isClose, which makes a late
 * fetch result be ignored, then hides the overlay and releases the player.
 */
package com.vellefen.sinaweibo.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.mediaplayer.ui.VideoUITimeHolder;
import com.vellefen.sinaweibo.net.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicUIPushLayout implements OnPreparedListener {

	/**
	 * onPrepare puts the link's last path segment between these two parts to build the lookup
	 * request.
	 */
	public static final String MUSIC_PART1 = "https://api.weibo.com/widget/show.json?short_url=";
	public static final String MUSIC_PART2 = "&template_name=html5&source=YOUR_APP_KEY";
	/**
	 * These codes are stored in video_state by pushWindow and read back by the click listeners.
	 */
	public static final int MUSIC_PREPARE = 1;// 准备
	public static final int MUSIC_START = 2;// 播放
	public static final int MUSIC_PLAYING = 3;// 播放中
	public static final int MUSIC_PAUSE = 4;// 暂停
	public static final int MUSIC_STOP = 5;// 停止
	private Context mContext;
	String videoUrl;
	private View hiddenLayout;

	VideoUITimeHolder holder;

	int video_state;

	public boolean isClose = true;
	private MediaPlayer mediaPlayer;

	public MusicUIPushLayout(Context context, View hiddenLayout,
			VideoUITimeHolder holder) {
		this.hiddenLayout = hiddenLayout;
		this.mContext = context;
		this.holder = holder;
		this.initListener();
	}

	public void initParams() {

		// Releases any earlier player first, so at most one player is held at a time.
		this.destroyVideo();
		holder.videoView.setForceSize(false);
		this.mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		try {
			Log.d("dev",
					"DataCache.getInstance().videoMap.get(this.videoUrl) :"
							+ DataCache.getInstance().videoMap.get(videoUrl));
			// The address comes from the cache filled by onPrepare or getMusicUrl. Any exception
			// here is only printed, so no onPrepared call follows for this player.
			mediaPlayer.setDataSource(DataCache.getInstance().videoMap
					.get(videoUrl));
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Returns at once; playback starts later in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPauseMusic() {
		this.onPause();
	}

	private void initListener() {
		holder.videoStateImge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks act only while the overlay is open and the state is PLAYING or PAUSE; in
				// PREPARE or START they do nothing.
				if (!isClose) {
					if (video_state == MUSIC_PLAYING) {
						onPause();
						pushWindow(MUSIC_PAUSE);
					} else if (video_state == MUSIC_PAUSE) {
						onStart();
						pushWindow(MUSIC_PLAYING);
					}
				}
			}
		});

		// A click on the surrounding layout toggles playback the same way as the state button.
		hiddenLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClose) {
					if (video_state == MUSIC_PLAYING) {
						onPause();
						pushWindow(MUSIC_PAUSE);
					} else if (video_state == MUSIC_PAUSE) {
						onStart();
						pushWindow(MUSIC_PLAYING);
					}
				}
			}
		});
	}

	public void pushWindow(int state) {
		// The state is recorded before the views change, so listeners see the new state even for
		// codes the switch ignores.
		this.video_state = state;
		switch (state) {
		case MUSIC_PREPARE:
			Log.d("VELLEFEN", "VIDEO_PREPARE");
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);

			hiddenLayout.setVisibility(View.VISIBLE);
			holder.closeVideoImge.setVisibility(View.VISIBLE);

			// The outer layout takes the holder's initial layout params with 16 px padding, and
			// the inner view layout fills it with no margins.
			hiddenLayout.setLayoutParams(holder.videoInitLayoutParams);
			hiddenLayout.setPadding(16, 16, 16, 16);
			params.setMargins(0, 0, 0, 0);
			holder.videoViewLayout.setLayoutParams(params);

			holder.videoShadow.setVisibility(View.GONE);
			holder.videoStateImge.setVisibility(View.GONE);
			holder.controlLinearLayout1.setVisibility(View.GONE);
			holder.controlLinearLayout2.setVisibility(View.GONE);
			holder.closeVideoImge.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			break;

		// Nothing in this class passes MUSIC_START; its own flow goes from PREPARE straight to
		// PLAYING.
		case MUSIC_START:
			Log.d("VELLEFEN", "VIDEO_START");
			holder.videoStateImge.setVisibility(View.VISIBLE);
			holder.videoStateImge.setBackgroundResource(R.drawable.pause_btn);
			holder.closeVideoImge.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			break;
		case MUSIC_PLAYING:
			Log.d("VELLEFEN", "VIDEO_PLAYING");
			hiddenLayout.setVisibility(View.VISIBLE);
			holder.videoStateImge.setBackgroundResource(R.drawable.pause_btn);
			holder.videoStateImge.setVisibility(View.VISIBLE);
			holder.controlLinearLayout1.setVisibility(View.GONE);
			holder.controlLinearLayout2.setVisibility(View.GONE);
			holder.closeVideoImge.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			break;
		case MUSIC_PAUSE:
			Log.d("VELLEFEN", "VIDEO_PAUSE");
			holder.videoStateImge.setBackgroundResource(R.drawable.play_btn);
			holder.controlLinearLayout1.setVisibility(View.GONE);
			holder.controlLinearLayout2.setVisibility(View.GONE);
			holder.videoStateImge.setVisibility(View.VISIBLE);
			holder.closeVideoImge.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			break;
		case MUSIC_STOP:
			holder.videoStateImge.setBackgroundResource(R.drawable.play_btn);
			holder.progressBar.setVisibility(View.GONE);
			holder.videoStateImge.setVisibility(View.GONE);
			hiddenLayout.setVisibility(View.GONE);
			holder.closeVideoImge.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	
	public void onPrepare(String url) {
		// isClose is cleared before any fetch starts, so the handler accepts that fetch's result.
		this.isClose=false;
		this.videoUrl = url;
		// A cached address skips the network lookup entirely.
		String music_url = DataCache.getInstance().videoMap.get(videoUrl);
		if (TextUtils.isEmpty(music_url)) {
			Log.d("dev", "before videoUrl :" + videoUrl);
			// For a link ending in /AbC1 this yields AbC1; if there is no slash, lastIndexOf
			// returns -1 and the whole link is used.
			music_url = videoUrl.substring(videoUrl.lastIndexOf("/") + 1,
					videoUrl.length());
			StringBuilder sb = new StringBuilder(MUSIC_PART1);
			sb.append(music_url).append(MUSIC_PART2);
			Log.d("dev","ater videoUrl :" + music_url+",sb :"+sb.toString());
			this.getMusicUrl(sb.toString());
		} else {
			this.initParams();
		}
		// The loading view is shown after the fetch or player setup has been started.
		pushWindow(MUSIC_PREPARE);
	}

	private void getMusicUrl(final String url) {
		// The link is captured now, so the result is cached under the link that started this fetch
		// even if videoUrl changes meanwhile.
		final String key = videoUrl;
		DataCache.getInstance().execs.execute(new Runnable() {

			@Override
			public void run() {
				InputStream is = Utility.openUrl(mContext, url, "GET");
				String data = null;
				try {
					// If reading fails, data stays null and the empty check below reports failure
					// with message 0.
					data = Utils.readStreamToString(is);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(data)) {
					Pattern pattern = Pattern.compile("http://[^\\s\"']*?\\.mp3");
					Matcher matcher = pattern.matcher(data);
					if (matcher.find()) {
						String music_url = matcher.group();
						if (!TextUtils.isEmpty(music_url)) {
							Log.d("dev","music_url :"+music_url);
							DataCache.getInstance().videoMap.put(key,music_url);
							// The message is handled on the handler's thread, so initParams runs
							// there rather than on the executor thread.
							hand.sendEmptyMessage(1);
						} else {
							hand.sendEmptyMessage(0);
						}
					}else {
						hand.sendEmptyMessage(0);
					}
				}else {
					hand.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * object, so construction needs a thread with a looper.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Failure is broadcast even if the overlay has been closed.
				sendNoResourceBroadcast();
				break;
			case 1:
				// A result that arrives after closeVideo is cached but does not start a player.
				if (!isClose) {
					initParams();
				}
			default:
				break;
			}
		}
	};
	
	private void sendNoResourceBroadcast(){
		Intent intent = new Intent("com.vellefen.sinaweibo.broadcast_player_music_no_urlsource");
		this.mContext.sendBroadcast(intent);
	}
	
	public void onStart() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.start();
		}
	}

	public void onPause() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.pause();
		}
	}

	public void closeVideo() {
		Log.d("VELLEFEN", "closeVideo()");
		this.isClose = true;
		// Views are hidden before the player is released.
		this.pushWindow(MUSIC_STOP);
		this.destroyVideo();
	}

	private void destroyVideo() {
		if (mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			// Clearing the field makes onStart and onPause do nothing until initParams builds a
			// new player.
			this.mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state switches to PLAYING before start, so the button shows the pause image and a
		// click pauses.
		pushWindow(MUSIC_PLAYING);
		this.onStart();
	}
}
