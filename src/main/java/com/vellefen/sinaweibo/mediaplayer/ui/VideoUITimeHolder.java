/*
 * A plain holder for the views and sizes shared by the player screen and MediaPlayerCommend.
 * MediaPlayerCommend reads the video view, seek bar, play button, time labels and control bars
 * from it, and writes the reported video width and height back into it.
 */
package com.vellefen.sinaweibo.mediaplayer.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellefen.sinaweibo.mediaplayer.manager.CustomeVideoView;

public  class VideoUITimeHolder {
	public  CustomeVideoView videoView;
	public  SeekBar seekBar;
	public  ImageView playOrPauseImge ;
	public  TextView currentTimeTextView;
	public  TextView leftTimeTextView;
	public  ImageView videoStateImge;
	public  ImageView playingCloseImage;
	public  TextView replyVideoText;
	public  TextView closeVideoText;
	public  ImageView closeVideoImge;
	public  TextView weiboText;
	public  TextView repostText;
	public  ImageView fillText;
	public  ProgressBar progressBar;
	public  LinearLayout controlLinearLayout1, controlLinearLayout2;
	public  View videoViewLayout;
	public  View parentContentLayout;
	/**
	 * Set by onVideoSizeChanged to the width and height the media player reports for the video.
	 */
	public  int videoWidth, videoHeight;
	public  FrameLayout.LayoutParams videoInitLayoutParams;
	public  ImageView videoShadow;
	public int width,height;
}
