/*
 * Binds a list of direct messages to list rows and handles taps on them. Each row shows the other
 * party in the conversation: the recipient if the signed-in user sent the message, or the sender
 * if the user received it. Alongside the name the row shows an avatar, a verified marker, the time
 * and the message text with emotions rendered. Rows are inflated and styled once, then reused
 * through a ViewHolder stored in the view tag. On each bind, the row's view ids are set from the
 * position, and the shared click listeners read those ids back to find the message. Tapping the
 * row or a text span opens the message detail screen. Tapping the avatar opens the other party's
 * profile.
 */
package com.vellefen.sinaweibo.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.OthersMaterialActivity;
import com.vellefen.sinaweibo.activity.WeiboDirectMessageDetial;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan.TextViewSpanClickListener;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.List;

public class DirectMessageAdapter extends BaseAdapter {

	private Context context;
	private Theme theme;
	/**
	 * The message list and the user list are read by the same index, so the user at position n
	 * goes with the message at position n.
	 */
	private List<DirectMessage> listDirectMessages;
	private List<User> listDirectMessageUser;
	private ImageLoader imageLoader;
	/**
	 * Id of the signed-in user, taken as a string when the adapter is built and compared with the
	 * string form of each message's sender and recipient ids in getView.
	 */
	private String userId;
	/**
	 * Offset added to the position to form the row and content view ids, so they differ from
	 * avatar ids, which are the raw position; for example, position 3 gives row id 10000003.
	 */
	private final int LAYOUT_INDEX = 10000000;
	
	/**
	 * Passed to htmlFormat for every message text; the index it receives is used as a list
	 * position to open the detail screen.
	 */
	private TextViewSpanClickListener mSpanClickListener = new TextViewSpanClickListener(){
		@Override
		public void onSpanClick(int index) {
			showUserDMDetails(index);
		}
	};
	
	/**
	 * Shared by every avatar view; the view id is the position assigned in getView, and it is used
	 * to look up the message.
	 */
	private OnClickListener avaterOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = v.getId();
			Intent intent = new Intent();
			long uid = DataCache.getInstance().user.getId();
			long sendId = listDirectMessages.get(position).getSender_id();
			long getId = listDirectMessages.get(position).getRecipient_id();
			User user = null;
			// Picks the other party: the recipient when the signed-in user sent the message, the
			// sender when the user received it; if neither id matches, user stays null and the tap
			// does nothing.
			if (sendId == uid) {
				user = listDirectMessages.get(position).getRecipient();
			} else if (getId == uid) {
				user = listDirectMessages.get(position).getSender();
			}
			if (user != null) {
				// When the other party is the signed-in user, the action is broadcast instead of
				// opening a profile screen.
				if(user.getId() == uid) {
					Intent intent2 = new Intent("com.vellefen.action.INFO_AVATER_ONCLICK");
					context.sendBroadcast(intent2);
				}else{
					intent.setClass(context, OthersMaterialActivity.class);
					intent.putExtra("user", user);
					context.startActivity(intent);
				}
			}
			
		}
	};
	private OnClickListener directMessageItemClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Removes the offset to recover the position; for example, id 10000005 gives position
			// 5.
			int position = v.getId() - LAYOUT_INDEX;
			showUserDMDetails(position);
		}
	};
	
	public void setListDirectMessages(List<DirectMessage> listDirectMessages) {
		this.listDirectMessages = listDirectMessages;
	}

	public void setListDirectMessageUser(List<User> listDirectMessageUser) {
		this.listDirectMessageUser = listDirectMessageUser;
	}

	public DirectMessageAdapter(Context context, Theme theme,List<DirectMessage> listDirectMessages, 
			List<User> listDirectMessageUser, ImageLoader imageLoader) {
		this.context = context;
		// Reads the cached signed-in user, so DataCache must hold a user before the adapter is
		// constructed.
		this.userId = String.valueOf(DataCache.getInstance().user.getId());
		this.theme = theme;
		this.imageLoader = imageLoader;
		this.listDirectMessages = listDirectMessages;
		this.listDirectMessageUser = listDirectMessageUser;
	}

	@Override
	public int getCount() {
		return listDirectMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation, theme colors, background, padding and font sizes are applied only when a row
		// is new; recycled rows keep these settings.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.weibo_infor_secret_letter_item, null);
			holder.indexItemContentBackground = (RelativeLayout) convertView
					.findViewById(R.id.info_secret_item_bg);
			holder.indexAvatarMask = (ImageView) convertView
					.findViewById(R.id.infor_secretletter_avatar_mask);
			holder.indexAvatarImage = (ImageView) convertView
					.findViewById(R.id.infor_secretletter_avatar_image);
			holder.indexScreenName = (TextView) convertView
					.findViewById(R.id.infor_secretletter_screen_name);
			holder.indexVerifiedTextView = (TextView) convertView
					.findViewById(R.id.infor_secretletter_verified_image);
			holder.indexCreatedAt = (TextView) convertView
					.findViewById(R.id.infor_secretletter_created_at);
			holder.indexWeiboContent = (TextView) convertView
					.findViewById(R.id.infor_secretletter_content);
			holder.indexWeiboContent.setTextColor(theme
					.getColorFromIdentifier(R.color.Timeline_Content_color));
			holder.indexItemContentBackground
					.setBackgroundDrawable(theme
							.getDrawableFromIdentifier(R.drawable.timeline_home_item_selector));
			holder.indexItemContentBackground.setPadding(0, 0, 0,
					Utils.dip2px(context, 8.0F));
			holder.indexAvatarMask.setImageDrawable(theme
					.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
			// The stored font setting maps to 14, 16, 18 or 20 for both the name and the content;
			// any other value leaves the layout's sizes.
			switch (Utils.getFontSize(context)) {
			case FontConfig.FONT_SMALL:
				holder.indexScreenName.setTextSize(14);
				holder.indexWeiboContent.setTextSize(14);
				break;

			case FontConfig.FONT_NORMAL:
				holder.indexScreenName.setTextSize(16);
				holder.indexWeiboContent.setTextSize(16);
				break;

			case FontConfig.FONT_LAGER:
				holder.indexScreenName.setTextSize(18);
				holder.indexWeiboContent.setTextSize(18);
				break;

			case FontConfig.FONT_LARGEST:
				holder.indexScreenName.setTextSize(20);
				holder.indexWeiboContent.setTextSize(20);
				break;

			default:
				break;
			}
			
			// The listeners are attached once per row view; because they find the message from
			// view ids, the ids must be reset on every bind.
			convertView.setOnClickListener(directMessageItemClickEvent);
			holder.indexAvatarImage.setOnClickListener(avaterOnClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first row gets the new-time color; the else branch resets the color because a
		// recycled row may still carry it.
		if (position == 0) {
			holder.indexCreatedAt.setTextColor(theme
					.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
		} else {
			holder.indexCreatedAt.setTextColor(theme
					.getColorFromIdentifier(R.color.Timeline_Time_color));
		}

		DirectMessage directMessage = listDirectMessages.get(position);
		if (directMessage != null) {
			String sendId = String
					.valueOf(directMessage.getSender_id());
			String getId = String.valueOf(directMessage
					.getRecipient_id());

			User user = null;
			holder.indexScreenName.setTextColor(theme
					.getColorFromIdentifier(R.color.Timeline_Name_color));
			// Ids are compared as strings, using the userId string captured in the constructor.
			if (sendId.equals(userId)) {
				user = directMessage.getRecipient();
				if (user != null) {
					holder.indexScreenName.setText(context
							.getString(R.string.send_to)
							+ " "
							+ user.getName());
				}
			} else if (getId.equals(userId)) {
				user = directMessage.getSender();
				if (user != null) {
					holder.indexScreenName.setText(context
							.getString(R.string.come_from)
							+ " "
							+ user.getName());
				}
			}

			if (user != null) {
				String imageUrl = user.getProfile_image_url();
				imageLoader.displayImage(imageUrl, holder.indexAvatarImage,
						ImageLoader.TYPE_AVATAR, theme);
				if (user.isVerified()) {
					holder.indexVerifiedTextView.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the marker's space in the layout, so the row's layout does
					// not shift between verified and unverified users.
					holder.indexVerifiedTextView.setVisibility(View.INVISIBLE);
				}
			}
			holder.indexCreatedAt.setText(ListItemRender.dateString(context,
					directMessage.getCreated_at()));
			Spanned content = htmlFormatContent(directMessage.getText());
			holder.indexWeiboContent.setText(content);
			holder.indexWeiboContent.setTag(position);
			// The movement method is needed so that the clickable spans built by htmlFormat
			// respond to taps.
			holder.indexWeiboContent.setMovementMethod(LinkMovementMethod
					.getInstance());
			// Ids are reassigned on every bind because a recycled view can move to a different
			// position.
			convertView.setId(LAYOUT_INDEX + position);
			holder.indexWeiboContent.setId(LAYOUT_INDEX + position);
			holder.indexAvatarImage.setId(position);
		}
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout indexItemContentBackground;
		ImageView indexAvatarImage;
		ImageView indexAvatarMask;
		TextView indexScreenName;
		TextView indexVerifiedTextView;
		TextView indexCreatedAt;
		TextView indexWeiboContent;
	}

	/**
	 * The text is first rendered with the theme, then emotion codes are turned into HTML, and
	 * finally it is converted to a Spanned whose span taps go to mSpanClickListener.
	 */
	private Spanned htmlFormatContent(String content) {
		String html = EmotionUtil.getEmotionalHTML(Utils.renderText(theme,
				content));
		return UtilsForActivity.htmlFormat(context, html, mSpanClickListener);
	}
	/**
	 * Sends the message and the user taken from the same index of the two lists, so both lists
	 * must have an entry at that position.
	 */
	private void showUserDMDetails(int position){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(context, WeiboDirectMessageDetial.class);
		bundle.putSerializable("direct_message", listDirectMessages.get(position));
		bundle.putSerializable("user", listDirectMessageUser.get(position));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
