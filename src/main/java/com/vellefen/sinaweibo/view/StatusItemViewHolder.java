/*
 * Plain holder of public view references for one status item: the item and retweeted backgrounds,
 * avatar and mask, image, comment and location icons, name, remark, verified, time, source and
 * counts texts, and the item and retweeted images with their masks and GIF markers. It has no
 * constructor logic or methods, so code that creates it must set every field itself, and any field
 * left unset stays null.
 */
package com.vellefen.sinaweibo.view;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StatusItemViewHolder {
	public RelativeLayout indexItemContentBackground;
	public RelativeLayout indexRetweetedContentBackground;
	
	public ImageView indexItemAvatar;
	public ImageView indexItemAvatarMask;
	public ImageView indexItemWhetherImageIcon;
	public ImageView indexItemIsCommentIcon;
	public ImageView indexItemIsLocationIcon;

	public TextView indexItemName;
	public TextView indexItemRemark;
	public TextView indexItemVerified;
	public TextView indexItemCreatedTime;
	public TextView indexItemCreateFrom;
	public TextView indexItemCommentAndRetweetedNum;
	
	public TextView indexItemContent;
	public ImageView indexItemImage;
	public TextView indexItemImageMask;
	public ImageView indexItemIsGif;
	
	public TextView indexRetweetedNameAndContent;
	public ImageView indexRetweetedImage;
	public TextView indexRetweetedImageMask;
	public ImageView indexRetweetedIsGif;
	public TextView indexRetweetedCommentAndReweiboNum;

}
