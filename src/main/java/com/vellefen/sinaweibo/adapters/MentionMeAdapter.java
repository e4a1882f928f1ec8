/*
 * Turns a list of statuses that mention the user into themed timeline rows, each with the author,
 * the text, an optional picture, an optional reposted status and counts. getView inflates
 * weibo_index_item only for a new row, styling it from the theme and the font-size setting at that
 * point. It then fills the row from listStatus.get(position) on every call. Each row stores its
 * position in view ids and tags (row id LAYOUT_INDEX + position, avatar id position, text tags
 * position), so one shared set of listeners can find the status at click time. Those listeners
 * open the detail, image, profile, favorite, repost or comment screens.
 */
package com.vellefen.sinaweibo.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.vellefen.sinaweibo.activity.WeiboDetailActivity;
import com.vellefen.sinaweibo.activity.WeiboNewBlogActivity;
import com.vellefen.sinaweibo.activity.WeiboShowImageViewActivity;
import com.vellefen.sinaweibo.asynctask.StoreStatusAsyncTask;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.UIUtil;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.List;

public class MentionMeAdapter extends BaseAdapter{

    private BaseFragment mFragment;
    /**
     * Cast from the fragment's activity, so the host must be a MainFragmentActivity. It is used to
     * inflate views, read strings, start screens, and call startShowImageActivity and
     * clickMyAvatar.
     */
    private MainFragmentActivity mFActivity;
    /**
     * Gives the number of new mentions, which decides how many leading rows get the "new"
     * timestamp colour.
     */
    private MessagesModule messagesModule;
    /**
     * Read both by getView and by every listener when it fires, so after setListStatus any
     * existing row's listener acts on the new list at its stored position.
     */
    private   List<Status> listStatus;
    private  ImageLoader imageLoader;
    private  Theme theme;
    /**
     * Offset added to a row's position to form its view id, keeping row ids apart from avatar ids,
     * which use the bare position. For example, position 3 gives row id 10000003, and the click
     * handler subtracts the offset to get 3 back.
     */
    private final int LAYOUT_INDEX = 10000000;

    /**
     * The fragment must already be attached, because getActivity is read here once and never
     * refreshed.
     */
    public MentionMeAdapter(BaseFragment fragment, Theme theme, List<Status> listStatus, ImageLoader imageLoader) {
        this.mFragment = fragment;
        this.mFActivity = (MainFragmentActivity) fragment.getActivity();
        this.theme = theme;
        this.listStatus = listStatus;
        this.imageLoader = imageLoader;
        this.messagesModule = MessagesModule.getInstance(mFActivity);
    }

    /**
     * Replaces the backing list but does not call notifyDataSetChanged, so the list redraws only
     * when that is called separately.
     */
    public void setListStatus(List<Status> listStatus ){
        this.listStatus = listStatus ;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row while no list is
        // set.
        return  listStatus != null ? listStatus.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Status, so code that needs the status must index
        // listStatus itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mFActivity).inflate(
                R.layout.weibo_index_item, null);
            holder = new ViewHolder();
            holder.indexItemContentBackground = (RelativeLayout) convertView
                .findViewById(R.id.index_item_background);
            holder.indexAvatarImage = (ImageView) convertView
                .findViewById(R.id.index_item_avatar);
            holder.indexAvatarMask = (ImageView) convertView
                .findViewById(R.id.index_item_avatar_mask);
            holder.indexScreenName = (TextView) convertView
                .findViewById(R.id.index_item_screen_name);
           holder.indexVerifiedTextView = (TextView)convertView.findViewById(R.id.index_item_verified);
            holder.indexWetherWeiboPosition = (ImageView) convertView
                .findViewById(R.id.index_wether_weibo_position);
            holder.indexWetherWeiboComment = (ImageView) convertView
                .findViewById(R.id.index_item_wether_weibo_comment);
            holder.indexCreatedAt = (TextView) convertView
                .findViewById(R.id.index_created_time);
            holder.indexWeiboContent = (TextView) convertView
                .findViewById(R.id.index_item_weibo_content);
            holder.indexWeiboImageView = (ImageView) convertView.findViewById(R.id.index_item_weibo_content_image);
            holder.indexRetweetedContentBackground = (RelativeLayout)convertView
                .findViewById(R.id.index_retweeted_content_background);
            holder.retweetedIndexScreenNameAndContent = (TextView) convertView
                .findViewById(R.id.retweeted_index_screen_name_and_content);
            holder.retweetedIndexWeiboImageView = (ImageView) convertView.findViewById(R.id.retweeted_index_weibo_content_image);
            holder.countTextView = (TextView) convertView.findViewById(R.id.comment_and_retweeted_num);
            //status create from
            holder.statusCreateFrom = (TextView) convertView.findViewById(R.id.my_weibo_index_created_at);
            holder.reweetedStatusCommentAndRetweetedNum = (TextView) convertView.findViewById(R.id.retweeted_comment_and_retweeted_num);

            // Theme drawables and colours are applied only when a row is inflated, so a recycled
            // row keeps the styling it was created with.
            holder.indexAvatarMask.setBackgroundDrawable(theme
                .getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
            holder.indexWetherWeiboComment.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
            holder.indexWetherWeiboPosition.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
            holder.indexRetweetedContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_selector));
            holder.indexItemContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item_selector));
            // 转发微博评论转发数的字体颜色
            holder.reweetedStatusCommentAndRetweetedNum.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
            holder.indexWeiboContent.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));
            holder.countTextView.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
            holder.retweetedIndexScreenNameAndContent.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Retweet_color));
            holder.indexScreenName.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Name_color));
            holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
            holder.statusCreateFrom.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));

            holder.indexItemContentBackground.setPadding(0, 0, 0, 0);
            // Only the repost box gets bottom padding, 8dp converted to pixels for the screen
            // density.
            holder.indexRetweetedContentBackground.setPadding(0, 0, 0, Utils.dip2px(mFActivity, 8f));
            // The font level sets the name, verified and content sizes to 14, 16, 18 or 20sp, with
            // the repost text 1sp smaller. For example, level 2 gives 18sp and 17sp. Any other
            // value leaves the layout's own sizes.
            int font = Utils.getFontSize(mFActivity);
            switch (font) {
                case 0:
                    holder.indexScreenName.setTextSize(14.0F);
                    holder.indexVerifiedTextView.setTextSize(14.0F);
                    holder.indexWeiboContent.setTextSize(14.0F);
                    holder.retweetedIndexScreenNameAndContent.setTextSize(13.0F);
                    break;
                case 1:
                    holder.indexScreenName.setTextSize(16.0F);
                    holder.indexVerifiedTextView.setTextSize(16.0F);
                    holder.indexWeiboContent.setTextSize(16.0F);
                    holder.retweetedIndexScreenNameAndContent.setTextSize(15.0F);
                    break;
                case 2:
                    holder.indexScreenName.setTextSize(18.0F);
                    holder.indexVerifiedTextView.setTextSize(18.0F);
                    holder.indexWeiboContent.setTextSize(18.0F);
                    holder.retweetedIndexScreenNameAndContent.setTextSize(17.0F);
                    break;
                case 3:
                    holder.indexScreenName.setTextSize(20.0F);
                    holder.indexVerifiedTextView.setTextSize(20.0F);
                    holder.indexWeiboContent.setTextSize(20.0F);
                    holder.retweetedIndexScreenNameAndContent.setTextSize(19.0F);
                    break;
            }
            // The holder is stored in the view's tag so the else branch can get the cached child
            // views without calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows below the new-mention count are shown as new. With a count of 3, positions 0 to 2
        // get the new-time colour and position 3 onward gets the normal one. Both branches set a
        // colour because a recycled row may still carry either.
        if(messagesModule.getCountOfMentionStatuses()>0&&messagesModule.getCountOfMentionStatuses()>position){
            holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
        }else{
            holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
        }
        // Ids are rewritten on every bind because a recycled view may now stand for a different
        // position. The row and avatar click handlers decode these ids.
        convertView.setId(LAYOUT_INDEX + position);
        holder.indexAvatarImage.setId(position);
        convertView.setOnClickListener(referenceMeItemClickEvent);
        convertView.setOnLongClickListener(atMeOnLongClickListener);
        holder.indexAvatarImage.setOnClickListener(avaterOnClick);
        // Both pictures are hidden first, and only a non-empty thumbnail URL below makes one
        // visible again.
        holder.indexWeiboImageView.setVisibility(View.GONE);
        holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);
        final Status  status = listStatus.get(position);
        if (status != null) {
            User user = status.getUser();
            // With no user, the name, verified badge and avatar are left unchanged.
            if (user != null) {
                String imageUrl = user.getProfile_image_url();
                holder.indexScreenName.setText(user.getScreenName());
                if(user.isVerified()){
                    holder.indexVerifiedTextView.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the badge's space, so the layout around it
                    // does not shift.
                    holder.indexVerifiedTextView.setVisibility(View.INVISIBLE);
                }

                imageLoader.displayImage(imageUrl,
                    holder.indexAvatarImage,
                    ImageLoader.TYPE_AVATAR, theme);
            }
            if (!TextUtils.isEmpty(status.getThumbnail_pic())) {
                holder.indexWeiboImageView.setVisibility(View.VISIBLE);
                // The thumbnail URL is also stored as the picture view's tag.
                holder.indexWeiboImageView.setTag(status.getThumbnail_pic());
                String url =  status.getThumbnail_pic();
                imageLoader.displayImage(url,
                    holder.indexWeiboImageView,
                    ImageLoader.TYPE_TIMELINE_PICTURE, theme);
            }else{
                holder.indexWeiboImageView.setVisibility(View.GONE);
            }
            if(status.getComments_count()>0){
                holder.indexWetherWeiboComment.setVisibility(View.VISIBLE);
            }else{
                holder.indexWetherWeiboComment.setVisibility(View.GONE);
            }

            holder.countTextView.setVisibility(View.VISIBLE);
            // The count line is hidden only when both counts are zero. Otherwise it reads, for
            // example, transmit(2)|comment(5) for 2 reposts and 5 comments, using the localized
            // labels.
            if(status.getComments_count() == 0 && status.getReposts_count() == 0 ){
                holder.countTextView.setVisibility(View.GONE);
                holder.indexWetherWeiboComment.setVisibility(View.GONE);
                holder.countTextView.setVisibility(View.GONE);
            }else{
                holder.countTextView.setText(mFActivity.getString(R.string.transmit)+"("+status.getReposts_count()+")|"+mFActivity.getString(R.string.comment)+"("+status.getComments_count()+")");
            }
            // The location icon is hidden on every row.
            holder.indexWetherWeiboPosition.setVisibility(View.GONE);
            holder.indexCreatedAt.setText(ListItemRender.dateString(mFActivity,status.getCreatedAt()));


            // The text goes through theme rendering, emotion HTML and span building, and its link
            // spans report clicks to mSpanClickListener.
            Spanned spanned = htmlFormatContent(status.getText());
            holder.indexWeiboContent.setText(spanned);
            // The long-click listener reads this Integer tag to find the status, because for a
            // TextView it uses the tag instead of the view id.
            holder.indexWeiboContent.setTag(position);//用作点击事件
            // LinkMovementMethod is what lets the clickable spans inside the text receive taps.
            holder.indexWeiboContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.indexWeiboContent.setOnLongClickListener(atMeOnLongClickListener);
            holder.statusCreateFrom.setText(mFActivity.getResources().getString(R.string.status_create_from)+Utils.getCreatedAuthor(status.getSource()));

            // A new listener is made on each bind so that it captures this row's final status and
            // opens its full-size picture with the thumbnail as a fallback.
            holder.indexWeiboImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String picURL =status.getOriginal_pic();
                    String smallPicURL = status.getThumbnail_pic();
                    showWeiboImage(picURL,smallPicURL);
                }
            });
            if(status.getRetweeted_status() != null){
                holder.indexRetweetedContentBackground.setVisibility(View.VISIBLE);
                final Status retweetStatus = status.getRetweeted_status();
                StringBuilder stringBuilder = new StringBuilder();
                // The reposted text is prefixed with "@screenname:" when the reposted user is
                // known, giving "@name:text". Without a user it is the bare text.
                if(retweetStatus.getUser() != null){
                    stringBuilder.append("@").append(retweetStatus.getUser().getScreen_name()).append(":").append(retweetStatus.getText());
                }else{
                    stringBuilder.append(retweetStatus.getText());
                }
                Spanned retweetSpann = htmlFormatContent(stringBuilder.toString());
                holder.retweetedIndexScreenNameAndContent.setText(retweetSpann);
                // Tagged with the outer row's position, so a long press here acts on the
                // mentioning status, not on the reposted one.
                holder.retweetedIndexScreenNameAndContent.setTag(position);
                holder.retweetedIndexScreenNameAndContent.setMovementMethod(LinkMovementMethod.getInstance());
                holder.retweetedIndexScreenNameAndContent.setOnLongClickListener(atMeOnLongClickListener);
                if(!TextUtils.isEmpty(retweetStatus.getThumbnail_pic())){
                    holder.retweetedIndexWeiboImageView.setVisibility(View.VISIBLE);
                    String url = retweetStatus.getThumbnail_pic();
                    imageLoader.displayImage(url,
                        holder.retweetedIndexWeiboImageView,
                        ImageLoader.TYPE_TIMELINE_PICTURE, theme);
                    // The click listener is set only when there is a thumbnail. Otherwise the view
                    // is GONE and cannot be tapped.
                    holder.retweetedIndexWeiboImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String picURL = retweetStatus.getOriginal_pic();
                            String smallPicURL = retweetStatus.getThumbnail_pic();
                            showWeiboImage(picURL,smallPicURL);
                        }
                    });
                }else{
                    holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);
                }

                // The repost's count line appears when either count is above zero, in the same
                // format as the main count line.
                if(!(retweetStatus.getComments_count()<=0&&retweetStatus.getReposts_count()<=0)){
                    holder.reweetedStatusCommentAndRetweetedNum.setText(mFActivity.getString(R.string.transmit)+"("+retweetStatus.getReposts_count()+")|"+mFActivity.getString(R.string.comment)+"("+retweetStatus.getComments_count()+")");
                    holder.reweetedStatusCommentAndRetweetedNum.setVisibility(View.VISIBLE);
                }else{
                    holder.reweetedStatusCommentAndRetweetedNum.setVisibility(View.GONE);
                }
            }else{
                holder.indexRetweetedContentBackground.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Opens the image viewer in "detail" mode with both URLs as extras, starting it through the
     * host activity's startShowImageActivity instead of startActivity.
     */
    private void showWeiboImage(String picURL,String smallPicURL){
        Intent intent = new Intent();
        intent.setClass(mFActivity, WeiboShowImageViewActivity.class);
        intent.putExtra("task_type", "detail");
        intent.putExtra("picURL", picURL);
        intent.putExtra("smallPicURL", smallPicURL);
        mFActivity.startShowImageActivity(intent);
    }

    /**
     * The order matters: Utils.renderText works on the raw text with the theme first, EmotionUtil
     * then turns emotion markers into HTML, and htmlFormat finally builds a Spanned whose
     * clickable spans call mSpanClickListener.
     */
    private Spanned htmlFormatContent(String content){
        String source = Utils.renderText(theme,content);
        source = EmotionUtil.getEmotionalHTML(source);
        return UtilsForActivity.htmlFormat(mFActivity,source, mSpanClickListener);
    }

    /**
     * Called by the clickable spans that htmlFormatContent builds, with a position, and opens that
     * status's detail screen.
     */
    private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {
        @Override
        public void onSpanClick(int position) {
            showWeiboDetail(position);
        }
    };

    /**
     * Caches one row's child views, is created once per inflated row and is kept in the row's tag.
     */
    private class ViewHolder {
        RelativeLayout indexItemContentBackground;
        RelativeLayout indexRetweetedContentBackground;
        ImageView indexAvatarImage;
        ImageView indexAvatarMask;
        ImageView indexWetherWeiboPosition;
        ImageView indexWetherWeiboComment;
        ImageView indexWeiboImageView;
        ImageView retweetedIndexWeiboImageView;
        TextView indexScreenName;
        TextView indexVerifiedTextView;
        TextView indexCreatedAt;
        TextView indexWeiboContent;
        TextView retweetedIndexScreenNameAndContent;
        TextView countTextView;
        TextView statusCreateFrom;
        TextView reweetedStatusCommentAndRetweetedNum;

    }

    /**
     * Reads the status from the current list when clicked and passes the whole Status object as
     * the "STATUS" extra.
     */
    private void showWeiboDetail(int position) {
        Status status = listStatus.get(position);
        Intent i = new Intent();
        i.setClass(mFActivity, WeiboDetailActivity.class);
        i.putExtra("STATUS", status);
        mFActivity.startActivity(i);
    }

    private View.OnClickListener referenceMeItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Recovers the position from the id set in getView. For example, row id 10000007 gives
            // position 7.
            int position = v.getId() - LAYOUT_INDEX;
            showWeiboDetail(position);
        }
    };
    private View.OnLongClickListener atMeOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = 0;
            // The content and repost TextViews carry their position as a tag, while the row itself
            // carries the offset id. The check picks the matching decoding.
            if(v instanceof TextView){
                position = (Integer)v.getTag();
            }else{
                position = v.getId()-LAYOUT_INDEX;
            }
            // Copied into a final variable so the dialog's inner listener can use the position
            // when an item is chosen.
            final int which = position;
            // The menu items come from the status_long_click array, and the switch expects them in
            // order favourite, repost, comment.
            new AlertDialog.Builder(mFActivity).setItems(R.array.status_long_click, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    switch (whichButton) {
                        case 0://收藏
                            // Favourites the status by its id in the background, then shows a
                            // success or failure message depending on the Boolean result.
                            new StoreStatusAsyncTask(mFActivity) {
                                @Override
                                protected void onPostRun(Boolean result) {
                                    if(result){
                                        UIUtil.showMessage(context, R.string.fav_succeed);
                                    }else{
                                        UIUtil.showMessage(context, R.string.fav_failed);
                                    }
                                }
                            }.execute(listStatus.get(which).getId());
                            break;
                        case 1://转发
                            Intent repostIntent = new Intent();
                            repostIntent.setClass(mFActivity,WeiboNewBlogActivity.class);
                            // WeiboNewBlogActivity receives task_type 2 for a repost and 1 for a
                            // comment, together with the target status.
                            repostIntent.putExtra("task_type", 2);
                            repostIntent.putExtra("STATUS",listStatus.get(which));
                            mFActivity.startActivity(repostIntent);
                            break;
                        case 2: //评论
                            Intent commentIntent = new Intent();
                            commentIntent.setClass(mFActivity,WeiboNewBlogActivity.class);
                            commentIntent.putExtra("task_type", 1);
                            commentIntent.putExtra("STATUS",listStatus.get(which));
                            mFActivity.startActivity(commentIntent);
                            break;
                        default:
                            break;
                    }
                }

            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                // The cancel button does nothing beyond the dialog closing itself.
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
            // Returning true marks the long press as handled, so no ordinary click follows it.
            return true;
        }
    };

    private View.OnClickListener avaterOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The avatar's id is the bare position set in getView, with no offset.
            int position = v.getId();
            Intent intent = new Intent();
            // Needs the logged-in user to be cached in DataCache, because its id decides which
            // profile screen opens.
            long uid = DataCache.getInstance().user.getId();
            User user = listStatus.get(position).getUser();
            // A status without a user opens nothing.
            if (user == null) {
                return;
            }
            // Tapping your own avatar hands over to the host activity. Any other user is opened in
            // OthersMaterialActivity with the User passed as the "user" extra.
            if (user.getId() == uid) {
                mFActivity.clickMyAvatar();
            } else {
                intent.setClass(mFActivity, OthersMaterialActivity.class);
                intent.putExtra("user", user);
                mFActivity.startActivity(intent);
            }
        }
    };
}
