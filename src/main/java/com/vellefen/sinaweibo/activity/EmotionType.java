package com.vellefen.sinaweibo.activity;

/**
 * The two tabs of the emoticon grid: picture emoticons and text emoticons.
 */
enum EmotionType {
	pic, txt
}
