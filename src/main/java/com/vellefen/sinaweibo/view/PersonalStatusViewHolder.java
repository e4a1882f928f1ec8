/*
 * Plain holder of public view references for one personal status item: container backgrounds,
 * avatar and its mask, comment and position icons, name, time, source and count texts, and the
 * retweeted section with its GIF markers. It has no logic, so code that creates it must fill every
 * field, and any field left unset stays null.
 */
package com.vellefen.sinaweibo.view;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PersonalStatusViewHolder {
	public RelativeLayout indexItemContentBackground;
	public RelativeLayout indexRetweetedContentBackground;
	
	public ImageView indexItemAvatar;
	public ImageView indexItemAvatarMask;
	public ImageView indexItemHasComment;			//是否有评论
	public ImageView indexItemHasPosition;
	public TextView indexItemVerified;
	public TextView indexScreenName;
	public TextView indexItemCreatedTime;
	public TextView IndexItemCreateFrom;			//来自xxxxx
	public TextView countTextView;
	
	public TextView indexItemContent;
	public ImageView retweetedIitemImage;
	public TextView retweetedScreenNameAndContent;
	public ImageView indexItemImage;
	public TextView reweetedCommentAndRetweetedNum;

	public ImageView indexItemRetweetedIsGif;
	public ImageView indexItemIsGif;
	

}
