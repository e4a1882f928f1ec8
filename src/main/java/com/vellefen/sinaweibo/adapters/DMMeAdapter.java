/*
 * Binds each direct message of the signed-in user to a list row, showing the other party's name,
 * avatar and verified mark, the send time and the message text with emotion icons and links. Row
 * views are recycled through a ViewHolder stored as the view tag, so per-row styling is applied
 * once at inflation and data fields are rebound on every call. Click handlers recover the row
 * position from view ids set during binding: the row and content views get LAYOUT_INDEX plus
 * position, the avatar gets the bare position. Row and span clicks open a detail screen with the
 * message and the user at the same index of the second list, so both lists must stay
 * index-aligned.
 */
package com.vellefen.sinaweibo.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.activity.OthersMaterialActivity;
import com.vellefen.sinaweibo.activity.WeiboDirectMessageDetial;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.List;

/**
 * 本类用于显示我与好友的私信列表
 */
public class DMMeAdapter extends BaseAdapter {
	/**
	 * 设置条目id时 需要的偏移量
	 */
	private final int LAYOUT_INDEX = 10000000;
	/**
	 * 与微博好友私信的容器 显示的内容
	 */
	private List<DirectMessage> listDirectMessages;
	/**
	 * Read by showUserDMDetails with the same index as listDirectMessages, so it must hold at
	 * least as many entries, in matching order.
	 */
	private List<User> listDirectMessageUser;
	private Theme theme;
	private ImageLoader imageLoader;
	/**
	 * 微博好友私信适配器所依附的Fragment
	 */
	private BaseFragment mFragment;
	/**
	 * 微博好友私信适配器所依附的Activity
	 */
	private MainFragmentActivity mFActivity;

	/**
	 * 设置微博用户UserId
	 */
	private String userId;

	/**
	 * The fragment must already be attached to a MainFragmentActivity, since its activity is cast
	 * and used for inflation, strings and starting screens.
	 */
	public DMMeAdapter(BaseFragment fragment, Theme theme,
					   List<DirectMessage> listDirectMessages,
					   List<User> listDirectMessageUser, ImageLoader imageLoader) {
		mFragment = fragment;
		mFActivity = (MainFragmentActivity) fragment.getActivity();
		// Kept as a String because getView compares it with String.valueOf of each message's
		// sender and recipient ids.
		userId = String.valueOf(Utils.getUserId(mFActivity));
		this.theme = theme;
		this.imageLoader = imageLoader;
		this.listDirectMessages = listDirectMessages;
		this.listDirectMessageUser = listDirectMessageUser;
	}

	/**
	 * Only swaps the reference; nothing here refreshes the list view.
	 */
	public void setListDirectMessages(List<DirectMessage> listDirectMessages) {
		this.listDirectMessages = listDirectMessages;
	}

	public void setListDirectMessageUser(List<User> listDirectMessageUser) {
		this.listDirectMessageUser = listDirectMessageUser;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return listDirectMessages != null ? listDirectMessages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the message.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row gets theme colors, backgrounds, font sizes and listeners;
		// recycled rows reuse those settings.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mFActivity);
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.weibo_infor_secret_letter_item, null);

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
			holder.indexWeiboContent.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));
			holder.indexItemContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item_selector));
			holder.indexItemContentBackground.setPadding(0, 0, 0, Utils.dip2px(mFActivity, 8));
			holder.indexAvatarMask.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
			
			// Setting 0 to 3 maps to 14, 16, 18 or 20 sp, e.g. 2 gives 18; any other value keeps
			// the layout's size. Read only at inflation, so recycled rows keep the size they were
			// created with.
			int fontSize = Utils.getFontSize(mFActivity);
			switch (fontSize) {
			case 0:
				holder.indexScreenName.setTextSize(14);
				holder.indexWeiboContent.setTextSize(14);
				break;
			case 1:
				holder.indexScreenName.setTextSize(16);
				holder.indexWeiboContent.setTextSize(16);
				break;
			case 2:
				holder.indexScreenName.setTextSize(18);
				holder.indexWeiboContent.setTextSize(18);
				break;
			case 3:
				holder.indexScreenName.setTextSize(20);
				holder.indexWeiboContent.setTextSize(20);
				break;
			default:
				break;
			}

			// Both listeners find their row from view ids that are assigned later in this method
			// on every bind.
			convertView.setOnClickListener(directMessageItemClickEvent);
			holder.indexAvatarImage.setOnClickListener(avaterOnClick);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled row keeps the color from its previous position;
		// only the first row gets the new-time color.
		if (position == 0) {
			holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
		}else{
			holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
		}
		DirectMessage directMessage = listDirectMessages.get(position);
		String sender_id = null;
		String recipient_id = null;
		User user = null;
		// For a null message nothing below runs, so the row keeps whatever a recycled view last
		// showed.
		if (directMessage != null) {
			sender_id = String.valueOf(directMessage.getSender_id());
			recipient_id = String.valueOf(directMessage.getRecipient_id());
			holder.indexScreenName.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Name_color));
			// If the user sent the message the recipient is shown with the send-to prefix, if the
			// user received it the sender with the come-from prefix; when neither id matches, user
			// stays null and name, avatar and verified mark are left unchanged.
			if (sender_id.equals(userId)) {
				user = directMessage.getRecipient();
				if (user != null) {
					holder.indexScreenName.setText(mFActivity
							.getString(R.string.send_to)
							+ " "
							+ user.getName());
				}
			} else if (recipient_id.equals(userId)) {
				user = directMessage.getSender();
				if (user != null) {
					holder.indexScreenName.setText(mFActivity
							.getString(R.string.come_from)
							+ " "
							+ user.getName());
				}
			}

			if (user != null) {
				String avatarUrl = user.getProfile_image_url();

				imageLoader.displayImage(avatarUrl, holder.indexAvatarImage, ImageLoader.TYPE_AVATAR, theme);

				if (user.isVerified()) {
					holder.indexVerifiedTextView.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the mark's space, so the layout does not
					// shift between verified and unverified users.
					holder.indexVerifiedTextView.setVisibility(View.INVISIBLE);
				}
			}

			String c_at = ListItemRender.dateString(mFActivity, directMessage.getCreated_at());
			holder.indexCreatedAt.setText(c_at);

			Spanned weiboContent = htmlFormatContent(directMessage.getText());
			holder.indexWeiboContent.setText(weiboContent);
			holder.indexWeiboContent.setTag(position);
			holder.indexWeiboContent.setMovementMethod(LinkMovementMethod
					.getInstance());

			// 点击事件通过id取得条目位置
			convertView.setId(LAYOUT_INDEX + position);
			holder.indexWeiboContent.setId(LAYOUT_INDEX + position);
			// The avatar id is the bare position, unlike the offset ids above; for position 3 the
			// row id is 10000003 and the avatar id is 3.
			holder.indexAvatarImage.setId(position);
		}
		return convertView;
	}

	/**
	 * 处理私信内容中表情图标和链接的显示
	 */
	private Spanned htmlFormatContent(String text) {
		// Theme-aware text rendering runs first, then emotion markup is turned into HTML, and
		// finally the HTML becomes a Spanned whose clickable spans report to mSpanClickListener.
		text = Utils.renderText(theme,text);
		String rwt = EmotionUtil.getEmotionalHTML(text);
		return UtilsForActivity.htmlFormat(mFActivity, rwt, mSpanClickListener);
	}

	/**
	 * Clicks on spans inside the content text open the same detail screen as a row click for the
	 * reported position.
	 */
	private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {
		@Override
		public void onSpanClick(int position) {
			showUserDMDetails(position);
		}
	};

	private View.OnClickListener avaterOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = v.getId();
			Intent intent = new Intent();
			// Compares against the cached current user's numeric id, not the String field used in
			// getView.
			long userId = DataCache.getInstance().user.getId();
			long sender_id = listDirectMessages.get(position).getSender_id();
			long recipient_id = listDirectMessages.get(position).getRecipient_id();
			User user = null;
			if (sender_id == userId) {
				user = listDirectMessages.get(position).getRecipient();
			}else if (recipient_id == userId) {
				user = listDirectMessages.get(position).getSender();
			}
			if (user != null) {
				// The chosen user is the other party, so this branch opens the user's own profile
				// only when the user is both sender and recipient; otherwise the other party is
				// passed as the "user" extra.
				if (user.getId() == userId) {
					mFActivity.clickMyAvatar();
				} else {
					intent.setClass(mFActivity, OthersMaterialActivity.class);
					intent.putExtra("user", user);
					mFActivity.startActivity(intent);
				}
			}

		}
	};

	private View.OnClickListener directMessageItemClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Removes the offset added in getView, e.g. an id of 10000005 gives position 5.
			int position = v.getId() - LAYOUT_INDEX;
			showUserDMDetails(position);
		}
	};

	// 显示用户私信的详细信息
	private void showUserDMDetails(int position) {
		// Sends the message under "direct_message" and the user at the same index of
		// listDirectMessageUser under "user", both as Serializable extras.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(mFActivity, WeiboDirectMessageDetial.class);
		bundle.putSerializable("direct_message",
				listDirectMessages.get(position));
		bundle.putSerializable("user", listDirectMessageUser.get(position));
		intent.putExtras(bundle);
		mFActivity.startActivity(intent);
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private class ViewHolder {
		RelativeLayout indexItemContentBackground;
		ImageView indexAvatarMask;
		ImageView indexAvatarImage;
		TextView indexScreenName;
		TextView indexVerifiedTextView;
		TextView indexCreatedAt;
		TextView indexWeiboContent;
	}

}
