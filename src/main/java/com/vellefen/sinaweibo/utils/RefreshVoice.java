package com.vellefen.sinaweibo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.vellefen.sinaweibo.R;

public class RefreshVoice {
	private SoundPool soundPool;
	private Integer spoolLoad;
	public RefreshVoice(Context ctx){
		// One stream at a time, so overlapping refreshes don't stack sounds.
		soundPool =new SoundPool(1, AudioManager.STREAM_SYSTEM, 10);
		// Loading is asynchronous; a play issued before loading finishes produces no sound.
		spoolLoad=soundPool.load(ctx, R.raw.vellefen_loaded,0);
	}
	public void playSound(){
		/**
	     *
	     * @param spoolLoad
	     *            要播放的声音在SoundPool中的id
	     * @param leftVolume
	     *            左声道的音量(float)
	     * @param rightVolume
	     *            右声道的音量(float)
	     * @param priority
	     *            优先级,通常为0
	     * @param loop
	     *            是否循环(0-不循环 -1循环)
	     * @param rate
	     *            播放速度(从0.5到2.0之间)1.0代表正常回放
	     * @return 正在播放的流的id

		 */ 
		soundPool.play(spoolLoad, 2, 1, 0, 0, (float) 1.4); 
	}
}
