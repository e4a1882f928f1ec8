/*
 * Shows a list of statuses, some of which carry a retweeted status, as reusable rows in a list
 * view. It also sends taps on a row, an avatar, a picture or a text link to the detail, profile,
 * image or compose screens. getView inflates each row once and keeps its child views in a
 * ViewHolder stored as the row's tag. Theme drawables, colors and font sizes are applied only at
 * inflation; the row's data is filled in again on every call. Click handlers get the list position
 * back from ids and tags set in getView, and look it up in listStatus at click time.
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
import com.vellefen.sinaweibo.activity.BaseTabActivity;
import com.vellefen.sinaweibo.activity.OthersMaterialActivity;
import com.vellefen.sinaweibo.activity.WeiboDetailActivity;
import com.vellefen.sinaweibo.activity.WeiboNewBlogActivity;
import com.vellefen.sinaweibo.activity.WeiboShowImageViewActivity;
import com.vellefen.sinaweibo.asynctask.StoreStatusAsyncTask;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.UIUtil;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.List;

public class AtMeAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read strings, start activities and send broadcasts; its
     * BaseTabActivity type is needed for startShowImageActivity.
     */
    private BaseTabActivity context;

    private Theme theme;

    private List<Status> listStatus;

    /**
     * Offset added to a position to form the row view's id, so row ids stay apart from avatar ids,
     * which are the bare position. Example: position 3 gives row id 10000003, and the click
     * handlers subtract the offset to get 3 back.
     */
    private static final int LAYOUT_INDEX = 10000000;

    /**
     * Source of the count of new mention statuses; the first that many rows get the "new" time
     * color.
     */
    private MessagesModule messagesModule;

    private ImageLoader imageLoader;

    /**
     * Passes the id reported by a clicked span in the formatted text straight to showWeiboDetail,
     * which uses it as an index into listStatus.
     */
    private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {

        @Override
        public void onSpanClick(int id) {
            showWeiboDetail(id);
        }

    };

    /**
     * The adapter keeps the caller's list reference itself, so later changes to that list show up
     * in getCount and in the click lookups.
     */
    public AtMeAdapter(BaseTabActivity context, Theme theme,
                       List<Status> listStatus, ImageLoader imageLoader) {
        this.context = context;
        this.theme = theme;
        this.listStatus = listStatus;
        this.imageLoader = imageLoader;

        this.messagesModule = MessagesModule.getInstance(context);
    }

    /**
     * Swaps the backing list that getCount, getView and every click handler index into; nothing
     * here refreshes the list view.
     */
    public void setListStatus(List<Status> listStatus) {
        this.listStatus = listStatus;
    }

    @Override
    public int getCount() {

        // listStatus must be non-null here, or this call throws a NullPointerException.
        return listStatus.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position rather than the Status, so code that needs the status must index
        // listStatus itself.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Holds the child views of one inflated row so that a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        RelativeLayout indexItemContentBackground;//整个条目的背景
        ImageView indexAvatarImage;// 头像
        ImageView indexAvatarMask;//遮罩
        TextView indexScreenName;// 昵称
        TextView indexVerifiedTextView;// 认证
        ImageView indexWetherWeiboPosition;// 是否有位置
        ImageView indexWetherWeiboComment;// 是否有评论
        TextView indexCreatedAt;// 创建时间
        TextView indexWeiboContent;//正文
        TextView statusCreateFrom;
        ImageView indexWeiboImageView;// 显示图片

        RelativeLayout indexRetweetedContentBackground;// 转发微博背景
        TextView retweetedIndexScreenNameAndContent;// 转发微博昵称和内容
        ImageView retweetedIndexWeiboImageView;// 转发微博显示图片
        TextView countTextView;//转发数//评论数
        TextView reweetedStatusCommentAndRetweetedNum;//评论数和转发数
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only newly inflated rows get the theme and font setup below; recycled rows keep what
        // they were built with, so a theme or font change reaches only rows inflated after it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.weibo_index_item, null);
            holder = new ViewHolder();

            //整个条目的布局
            holder.indexItemContentBackground = (RelativeLayout) convertView.findViewById(R.id.index_item_background);
            //头像
            holder.indexAvatarImage = (ImageView) convertView.findViewById(R.id.index_item_avatar);
            //头像的遮罩
            holder.indexAvatarMask = (ImageView) convertView.findViewById(R.id.index_item_avatar_mask);
            //微博的昵称
            holder.indexScreenName = (TextView) convertView.findViewById(R.id.index_item_screen_name);
            //V认证标志
            holder.indexVerifiedTextView = (TextView) convertView.findViewById(R.id.index_item_verified);
            //带地理位置标志
            holder.indexWetherWeiboPosition = (ImageView) convertView.findViewById(R.id.index_wether_weibo_position);
            //带评论的标志
            holder.indexWetherWeiboComment = (ImageView) convertView.findViewById(R.id.index_item_wether_weibo_comment);
            holder.indexCreatedAt = (TextView) convertView.findViewById(R.id.index_created_time);
            //微博文本
            holder.indexWeiboContent = (TextView) convertView.findViewById(R.id.index_item_weibo_content);
            //微博的配图
            holder.indexWeiboImageView = (ImageView) convertView.findViewById(R.id.index_item_weibo_content_image);


            /*******************转发部分的控件*******************/
            //转发微博的背景布局
            holder.indexRetweetedContentBackground = (RelativeLayout) convertView.findViewById(R.id.index_retweeted_content_background);
            //转发微博的名字上加内容
            holder.retweetedIndexScreenNameAndContent = (TextView) convertView.findViewById(R.id.retweeted_index_screen_name_and_content);
            //转发微博的图片
            holder.retweetedIndexWeiboImageView = (ImageView) convertView.findViewById(R.id.retweeted_index_weibo_content_image);


            //评论和转发数的内容布局
            holder.countTextView = (TextView) convertView.findViewById(R.id.comment_and_retweeted_num);
            //微博的来源
            holder.statusCreateFrom = (TextView) convertView.findViewById(R.id.my_weibo_index_created_at);
            /*******************转发控件的显示数量*****************/
            //转发数//评论数
            holder.reweetedStatusCommentAndRetweetedNum = (TextView) convertView.findViewById(R.id.retweeted_comment_and_retweeted_num);

            /*******************设置主题*************************/
            //头像遮罩
            holder.indexAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
            //附带评论图片
            holder.indexWetherWeiboComment.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
            //有地理位置的判断
            holder.indexWetherWeiboPosition.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
            //转发部分背景
            holder.indexRetweetedContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_selector));
            //整个布局背景
            holder.indexItemContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item_selector));
            //转发微博的评论数和转发数
            holder.reweetedStatusCommentAndRetweetedNum.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
            //文本的颜色
            holder.indexWeiboContent.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));
            //评论数，转发数的颜色
            holder.countTextView.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
            //转发微博的昵称和内容
            holder.retweetedIndexScreenNameAndContent.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Retweet_color));
            //微博主人的昵称
            holder.indexScreenName.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Name_color));
            //微博时间
            holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
            //微博来源
            holder.statusCreateFrom.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Bottom_Info_color));
            //去掉整个布局的padding
            holder.indexItemContentBackground.setPadding(0, 0, 0, 0);
            //转发微博的padding
            holder.indexRetweetedContentBackground.setPadding(0, 0, 0, Utils.dip2px(context, 8));
            // The name, verified label and content share one size, and retweeted text is one
            // smaller: small 14/13, normal 16/15, larger 18/17, largest 20/19 (sp). Any other
            // setting leaves the sizes from the layout.
            switch (Utils.getFontSize(context)) {
                case FontConfig.FONT_SMALL:

                    holder.indexScreenName.setTextSize(14);
                    holder.indexVerifiedTextView.setTextSize(14);
                    holder.indexWeiboContent.setTextSize(14);
                    holder.retweetedIndexScreenNameAndContent.setTextSize(13);
                    break;
                case FontConfig.FONT_NORMAL:

                    holder.indexScreenName.setTextSize(16);
                    holder.indexVerifiedTextView.setTextSize(16);
                    holder.indexWeiboContent.setTextSize(16);
                    holder.retweetedIndexScreenNameAndContent.setTextSize(15);
                    break;
                case FontConfig.FONT_LAGER:

                    holder.indexScreenName.setTextSize(18);
                    holder.indexVerifiedTextView.setTextSize(18);
                    holder.indexWeiboContent.setTextSize(18);
                    holder.retweetedIndexScreenNameAndContent.setTextSize(17);
                    break;
                case FontConfig.FONT_LARGEST:

                    holder.indexScreenName.setTextSize(20);
                    holder.indexVerifiedTextView.setTextSize(20);
                    holder.indexWeiboContent.setTextSize(20);
                    holder.retweetedIndexScreenNameAndContent.setTextSize(19);
                    break;
                default:
                    break;
            }
            // Stores the holder so the else branch can get it back when this view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows whose position is below the new-mention count get the "new" time color. Example:
        // with a count of 3, positions 0 to 2 are new and 3 onward are normal; with a count of 0,
        // all rows are normal. The color is set on every call because a recycled row may carry the
        // other one.
        if (messagesModule.getCountOfMentionStatuses() > 0) {
            if (messagesModule.getCountOfMentionStatuses() > position) {
                // 颜色
                holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
            } else {
                // 颜色
                holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
            }
        } else {
            // 颜色
            holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
        }
        // Encodes the position into the row id so that referenceMeItemClickEvent and
        // atMeOnLongClickListener can decode it without holding a reference to the Status.
        convertView.setId(LAYOUT_INDEX + position);
        // The avatar id is the bare position, which avaterOnClick reads directly as the list
        // index.
        holder.indexAvatarImage.setId(position);
        convertView.setOnClickListener(referenceMeItemClickEvent);
        convertView.setOnLongClickListener(atMeOnLongClickListener);
        holder.indexAvatarImage.setOnClickListener(avaterOnClick);
        // 默认隐藏配图
        holder.indexWeiboImageView.setVisibility(View.GONE);
        // Both pictures start hidden on each bind, so a recycled row never shows the previous
        // status's image unless the current status has one.
        holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);

        String imageUrl;
        final Status status = listStatus.get(position);
        // For a null entry, all of the data binding below is skipped; only the ids, listeners and
        // hidden pictures set above are applied.
        if (status != null) {
            User user = status.getUser();
            if (user != null) {
                imageUrl = user.getProfile_image_url();
                // 昵称
                holder.indexScreenName.setText(user.getScreenName());

                // INVISIBLE, unlike GONE, keeps the label's space in the layout, so the row's
                // layout stays the same whether or not the user is verified.
                if (user.isVerified()) {
                    holder.indexVerifiedTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.indexVerifiedTextView.setVisibility(View.INVISIBLE);
                }
                // The avatar is loaded by the shared imageLoader from the profile image URL.
                imageLoader.displayImage(imageUrl, holder.indexAvatarImage, ImageLoader.TYPE_AVATAR, theme);
            }

            // 微博配图
            if (!TextUtils.isEmpty(status.getThumbnail_pic())) {
                holder.indexWeiboImageView.setVisibility(View.VISIBLE);
                holder.indexWeiboImageView.setTag(status.getThumbnail_pic());
                String url = status.getThumbnail_pic();
                imageLoader.displayImage(url, holder.indexWeiboImageView, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
            } else {
                holder.indexWeiboImageView.setVisibility(View.GONE);
            }

            // The comment icon appears only when the status has at least one comment.
            if (status.getComments_count() > 0) {
                holder.indexWetherWeiboComment.setVisibility(View.VISIBLE);
            } else {
                holder.indexWetherWeiboComment.setVisibility(View.GONE);
            }
            holder.countTextView.setVisibility(View.VISIBLE);
            // The count line is shown when either count is nonzero and reads
            // "<transmit>(reposts)|<comment>(comments)". Example: 2 reposts and 5 comments give
            // "…(2)|…(5)". With both at zero, the line and the comment icon are hidden.
            if (status.getComments_count() != 0 || status.getReposts_count() != 0) {
                holder.countTextView.setText(context.getString(R.string.transmit) + "(" + status.getReposts_count() + ")" + "|"
                        + context.getString(R.string.comment) + "(" + status.getComments_count() + ")");
            } else {
                holder.countTextView.setVisibility(View.GONE);
                holder.indexWetherWeiboComment.setVisibility(View.GONE);
                holder.countTextView.setVisibility(View.GONE);

            }
            //隐藏地理位置的图标
            holder.indexWetherWeiboPosition.setVisibility(View.GONE);
            // 设置创建时间
            holder.indexCreatedAt.setText(ListItemRender.dateString(context, status.getCreatedAt()));
            // The text passes through theme rendering, emotion HTML and span formatting, which
            // makes its links clickable and routes them to mSpanClickListener.
            Spanned content = htmlFormatContent(status.getText());

            holder.indexWeiboContent.setText(content);
            // The position tag is what atMeOnLongClickListener reads when the long-pressed view is
            // a TextView.
            holder.indexWeiboContent.setTag(position);
            // Without a LinkMovementMethod, the clickable spans in the formatted text would not
            // react to taps.
            holder.indexWeiboContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.indexWeiboContent.setOnLongClickListener(atMeOnLongClickListener);

            holder.statusCreateFrom.setText(context.getResources().getString(R.string.status_create_from)
                    + Utils.getCreatedAuthor(status.getSource()));

            // A new listener is set on each bind and captures this bind's status, replacing the
            // one left by the row's previous status.
            holder.indexWeiboImageView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String picURL = status.getOriginal_pic();
                            String smallPicURL = status.getThumbnail_pic();
                            showWeiboImage(picURL, smallPicURL);
                        }
                    });

            // The retweeted block is shown only when a retweeted status exists; otherwise it is
            // hidden so a recycled row does not keep an old retweet.
            if (status.getRetweeted_status() != null) {// 此微博是转发
                holder.indexRetweetedContentBackground.setVisibility(View.VISIBLE);
                final Status retweetStatus = status.getRetweeted_status();
                // The retweet text is built as "@name:text" when the retweeted user is known, for
                // example name "abc" and text "hi" give "@abc:hi"; otherwise it is the bare text.
                StringBuilder sb = new StringBuilder();
                String retweetUsername = null;
                if (retweetStatus.getUser() != null) {
                    User retweetUser = retweetStatus.getUser();
                    retweetUsername = retweetUser.getScreen_name();
                    sb.append("@").append(retweetUsername).append(":").append(retweetStatus.getText());
                } else {
                    sb.append(retweetStatus.getText());
                }

                Spanned retweetContent = htmlFormatContent(sb.toString());

                holder.retweetedIndexScreenNameAndContent.setText(retweetContent);
                // Tagged with the same position as the main text, so a long-press here acts on the
                // outer status in listStatus, not on the retweeted one.
                holder.retweetedIndexScreenNameAndContent.setTag(position);
                holder.retweetedIndexScreenNameAndContent.setMovementMethod(LinkMovementMethod.getInstance());
                holder.retweetedIndexScreenNameAndContent.setOnLongClickListener(atMeOnLongClickListener);

                // The retweeted picture and its click listener are set only when the retweeted
                // status has a thumbnail URL; otherwise the picture stays hidden.
                if (!TextUtils.isEmpty(retweetStatus.getThumbnail_pic())) {
                    holder.retweetedIndexWeiboImageView.setVisibility(View.VISIBLE);
                    String url = retweetStatus.getThumbnail_pic();
                    imageLoader.displayImage(url, holder.retweetedIndexWeiboImageView, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
                    holder.retweetedIndexWeiboImageView
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String picURL = retweetStatus.getOriginal_pic();
                                    String smallPicURL = retweetStatus.getThumbnail_pic();
                                    showWeiboImage(picURL, smallPicURL);
                                }
                            });
                } else {
                    holder.retweetedIndexWeiboImageView
                            .setVisibility(View.GONE);
                }

                // Uses the same "(reposts)|(comments)" format as the main count line. When both
                // counts are zero, the text is cleared instead of the view being hidden.
                if (retweetStatus.getComments_count() > 0
                        || retweetStatus.getReposts_count() > 0) {
                    holder.reweetedStatusCommentAndRetweetedNum.setText(context.getString(R.string.transmit) + "(" +
                            retweetStatus.getReposts_count() + ")" + "|" + context.getString(R.string.comment) + "(" + retweetStatus.getComments_count() + ")");
                    holder.retweetedIndexScreenNameAndContent
                            .setVisibility(View.VISIBLE);
                } else {
                    holder.reweetedStatusCommentAndRetweetedNum.setText("");
                }
            } else {
                holder.indexRetweetedContentBackground.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Opens the image viewer with both the full and the small picture URLs and a task_type of
     * "detail", through the activity's startShowImageActivity rather than startActivity.
     */
    private void showWeiboImage(String picURL, String smallPicURL) {
        Intent intent = new Intent();
        intent.setClass(context, WeiboShowImageViewActivity.class);
        intent.putExtra("task_type", "detail");
        intent.putExtra("picURL", picURL);
        intent.putExtra("smallPicURL", smallPicURL);
        context.startShowImageActivity(intent);
    }

    private View.OnLongClickListener atMeOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Content TextViews carry the position as their tag; any other view is taken to be a
            // row, whose id holds LAYOUT_INDEX plus the position.
            final int position = (v instanceof TextView) ? (Integer) v
                    .getTag() : (v.getId() - LAYOUT_INDEX);
            // The dialog lists the entries of R.array.status_long_click. Its index picks the
            // action: 0 favorites the status, and 1 and 2 open the compose screen with task_type 2
            // and 1 respectively.
            new AlertDialog.Builder(context)
                    .setItems(R.array.status_long_click,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    switch (whichButton) {
                                        case 0: {


                                            // Runs StoreStatusAsyncTask with the status id looked
                                            // up when the option is chosen, then shows a success
                                            // or failure message depending on the Boolean result.
                                            new StoreStatusAsyncTask(context) {
                                                @Override
                                                protected void onPostRun(Boolean result) {
                                                    if (result) {
                                                        UIUtil.showMessage(context,
                                                                R.string.fav_succeed);
                                                    } else {
                                                        UIUtil.showMessage(context,
                                                                R.string.fav_failed);
                                                    }
                                                }
                                            }.execute(listStatus.get(position).getId());
                                        }
                                        break;
                                        case 1: {
                                            Intent intent = new Intent();
                                            intent.setClass(context,
                                                    WeiboNewBlogActivity.class);
                                            intent.putExtra("task_type",
                                                    2);
                                            // The whole Status is passed under "STATUS", read from
                                            // listStatus at the position captured when the dialog
                                            // opened.
                                            intent.putExtra("STATUS", listStatus
                                                    .get(position));
                                            context.startActivity(intent);
                                        }
                                        break;
                                        case 2: {
                                            Intent intent = new Intent();
                                            intent.setClass(context,
                                                    WeiboNewBlogActivity.class);
                                            intent.putExtra("task_type",
                                                    1);
                                            intent.putExtra("STATUS", listStatus
                                                    .get(position));
                                            context.startActivity(intent);
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {


                                }
                            }).create().show();

            // Returning true marks the long-press as consumed, so the view's click listener does
            // not also fire for it.
            return true;
        }

    };

    private View.OnClickListener referenceMeItemClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reverses the row id encoding from getView; for example, id 10000003 gives position
            // 3.
            int position = v.getId() - LAYOUT_INDEX;
            showWeiboDetail(position);
        }
    };

    /**
     * Opens the detail screen with the Status at this position passed as the "STATUS" extra; the
     * position must be inside listStatus.
     */
    private void showWeiboDetail(int position) {
        Status status = listStatus.get(position);

        Intent intent = new Intent();
        intent.setClass(context, WeiboDetailActivity.class);
        intent.putExtra("STATUS", status);
        context.startActivity(intent);
    }

    private View.OnClickListener avaterOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The avatar id set in getView is the bare list position.
            int position = v.getId();
            Intent intent = new Intent();
            // The logged-in user's id comes from DataCache, whose user must already be set when an
            // avatar is tapped.
            long uid = DataCache.getInstance().user.getId();

            User user = listStatus.get(position).getUser();
            // A status without a user does nothing on an avatar tap.
            if (user == null) {
                return;
            }
            // Tapping one's own avatar sends the INFO_AVATER_ONCLICK broadcast instead of opening
            // a profile; any other user's avatar opens OthersMaterialActivity with that User.
            if (user.getId() == uid) {
                Intent intent2 = new Intent(
                        "com.vellefen.action.INFO_AVATER_ONCLICK");
                context.sendBroadcast(intent2);
                return;
            }
            intent.setClass(context, OthersMaterialActivity.class);
            intent.putExtra("user", user);
            context.startActivity(intent);
        }
    };

    /**
     * Used for both the main and the retweeted text: renders the text with the theme, turns
     * emotion codes into HTML, then converts the HTML into a Spanned whose clickable spans report
     * to mSpanClickListener.
     */
    private Spanned htmlFormatContent(String content) {
        String emotionalHTML = EmotionUtil.getEmotionalHTML(Utils.renderText(theme, content));
        return UtilsForActivity.htmlFormat(context, emotionalHTML, mSpanClickListener);
    }
}
