/*
 * Binds a list of comments to themed list rows and sends taps on those rows to profile, status
 * detail, reply and delete actions. getView inflates a row once, styles it from the Theme and the
 * font-size setting, and caches its views in a holder. Each later bind fills that holder from the
 * comment at that position. Rows and their buttons carry the position in their view ids, and the
 * click listeners read it back to find the comment in the shared list. Deleting runs in the
 * background and removes the comment from that same list only when the server reports success.
 */
package com.vellefen.sinaweibo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.vellefen.sinaweibo.activity.OthersMaterialActivity;
import com.vellefen.sinaweibo.activity.WeiboDetailActivity;
import com.vellefen.sinaweibo.activity.WeiboNewBlogActivity;
import com.vellefen.sinaweibo.asynctask.DeleteCommentAsyncTask;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Comment;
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

import java.util.HashMap;
import java.util.List;

/**
 * Backs a list view with the comments in listComments, which the click listeners also read, so the
 * list must stay in step with what is on screen.
 */
public class CommentAdapter extends BaseAdapter {
    // Offset added to the row position to form the row view's id
    private final int LAYOUT_INDEX = 10000000;

    private Context context;

    private List<Comment> listComments;

    private ImageLoader imageLoader;

    private MessagesModule messagesModule;

    private Theme theme;

    public CommentAdapter(Context context, List<Comment> listComments, Theme theme, ImageLoader imageLoader) {
        this.context = context;
        this.listComments = listComments;
        this.theme = theme;
        this.imageLoader = imageLoader;
        // MessagesModule is fetched once here; getView asks it for the unread mention count on
        // every bind.
        this.messagesModule = MessagesModule.getInstance(context);
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the view to redraw
     * with the new list.
     */
    public void setListComments(List<Comment> listComments) {
        this.listComments = listComments;
    }

    /**
     * The list given to the constructor or setter must not be null, since its size is read
     * directly.
     */
    public int getCount() {
        return listComments.size();
    }

    /**
     * Returns the position itself, not the Comment; code that needs the comment reads listComments
     * by position instead.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives clicks on the formatted spans in both text views and treats them like a tap on the
     * row, passing the span's index to clickCommentItem.
     */
    private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {
        @Override
        public void onSpanClick(int index) {
            clickCommentItem(index);

        }
    };


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Uses the holder pattern: the first branch inflates and styles a fresh row and stores its
        // views in the tag, and the second reuses them, so only per-comment data is set after this
        // block.
        CommentViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            holder = new CommentViewHolder();
            convertView = mInflater.inflate(
                    R.layout.weibo_infor_comment_list_item, null);

            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.timeline_item_bg);
            // 头像
            holder.avatarImage = (ImageView) convertView
                    .findViewById(R.id.index_item_avatar);
            holder.avatarImageMask = (ImageView) convertView
                    .findViewById(R.id.index_item_avatar_mask);
            holder.commentImage = (ImageView) convertView
                    .findViewById(R.id.index_item_comment);
            // 名称
            holder.screenNameText = (TextView) convertView
                    .findViewById(R.id.index_item_screen_name);
            // 加V
            holder.verifiedText = (TextView) convertView
                    .findViewById(R.id.index_item_verified);
            // 时间
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.index_item_time);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.index_item_content);

            holder.commentText = (TextView) convertView
                    .findViewById(R.id.index_item_reweeted_content);

            // 文字颜色
            holder.contentText.setTextColor(theme
                    .getColorFromIdentifier(R.color.Timeline_Content_color));
            holder.screenNameText.setTextColor(theme
                    .getColorFromIdentifier(R.color.Timeline_Name_color));
            holder.dateText.setTextColor(theme
                    .getColorFromIdentifier(R.color.Timeline_TimeNew_color));


            // drawable
            holder.commentText.setTextColor(theme
                    .getColorFromIdentifier(R.color.Timeline_Retweet_color));

            holder.avatarImage.setBackgroundDrawable(theme
                    .getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
            holder.avatarImageMask.setBackgroundDrawable(theme
                    .getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
            holder.commentText.setTextColor(theme
                    .getColorFromIdentifier(R.color.Timeline_Retweet_color));
            holder.commentText.setBackgroundDrawable(theme
                    .getDrawableFromIdentifier(R.drawable.timeline_rt_border_selector));
            holder.commentImage.setBackgroundDrawable(theme
                    .getDrawableFromIdentifier(R.drawable.detail_button_comment_reply));

            // Padding is set after the background, so it replaces any padding the border drawable
            // applies: 12dp on the left and 8dp on the other sides.
            holder.commentText.setPadding(Utils.dip2px(context, 12), Utils.dip2px(context, 8),
                    Utils.dip2px(context, 8), Utils.dip2px(context, 8));

            holder.avatarImage.setOnClickListener(avaterOnClick);
            holder.commentImage.setOnClickListener(commentOnClick);

            // The row background is set before its padding for the same reason, so the 8dp bottom
            // gap survives the drawable.
            holder.itemLayout
                    .setBackgroundDrawable(theme
                            .getDrawableFromIdentifier(R.drawable.timeline_home_item_selector));

            // 设置底部空白
            holder.itemLayout.setPadding(0, 0, 0, Utils.dip2px(context, 8));


            // Sizes are in sp, and the quoted text is always 1sp smaller than the name and
            // content. Because this runs only on inflation, a recycled row keeps the sizes it was
            // built with. An unknown setting falls to default and keeps the layout's own sizes.
            switch (Utils.getFontSize(context)) {
                case FontConfig.FONT_SMALL:
                    holder.screenNameText.setTextSize(14.0f);
                    holder.verifiedText.setTextSize(14.0f);
                    holder.contentText.setTextSize(14.0f);
                    holder.commentText.setTextSize(13.0f);
                    break;
                case FontConfig.FONT_NORMAL:
                    holder.screenNameText.setTextSize(16.0f);
                    holder.verifiedText.setTextSize(16.0f);
                    holder.contentText.setTextSize(16.0f);
                    holder.commentText.setTextSize(15.0f);
                    break;
                case FontConfig.FONT_LAGER:
                    holder.screenNameText.setTextSize(18.0f);
                    holder.verifiedText.setTextSize(18.0f);
                    holder.contentText.setTextSize(18.0f);
                    holder.commentText.setTextSize(17.0f);
                    break;
                case FontConfig.FONT_LARGEST:
                    holder.screenNameText.setTextSize(20.0f);
                    holder.verifiedText.setTextSize(20.0f);
                    holder.contentText.setTextSize(20.0f);
                    holder.commentText.setTextSize(19.0f);
                    break;
                default:
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // The first N rows, where N is the unread mention count, get the new-time colour. For
        // example, with a count of 3, positions 0, 1 and 2 are highlighted and position 3 onward
        // uses the normal time colour. It is set on every bind because recycled rows carry the
        // last colour.
        if (messagesModule.getCountOfAtMeComments() > 0 && messagesModule.getCountOfAtMeComments() > position) {
            holder.dateText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
        } else {
            holder.dateText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
        }


        // The position is stored as the view id so that avaterOnClick and commentOnClick can read
        // it back; the row uses an offset id so it keeps a separate range from its buttons.
        holder.avatarImage.setId(position);
        holder.commentImage.setId(position);
        convertView.setId(LAYOUT_INDEX + position);
        convertView.setOnClickListener(commentItemClickEvent);
        Comment comment = listComments.get(position);
        // A null comment leaves the recycled row showing whatever it held before.
        if (comment != null) {
            User user = comment.getUser();
            if (user != null) {
                String coverUrl = user.getProfile_image_url();
                // The shared image cache is checked first; on a miss the ImageLoader loads the
                // avatar for this view by URL.
                Bitmap userImage = DataCache.getInstance().imageCache
                        .get(coverUrl);
                if (userImage == null) {
                    imageLoader.displayImage(coverUrl, holder.avatarImage, ImageLoader.TYPE_AVATAR,
                            theme);
                } else {
                    holder.avatarImage.setImageBitmap(userImage);
                }

                holder.screenNameText.setText(user.getScreenName());
                if (user.isVerified()) {
                    holder.verifiedText.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the badge's space, so the layout does not shift between
                    // verified and unverified users.
                    holder.verifiedText.setVisibility(View.INVISIBLE);
                }
            }

            holder.dateText.setText(ListItemRender.dateString(context,
                    comment.getCreatedAt()));

            // The comment text is rendered, given emotion markup and turned into clickable spans
            // by htmlFormatContent.
            Spanned content = htmlFormatContent(comment.getText());

            holder.contentText.setText(content);
            holder.contentText.setTag(position);

            // LinkMovementMethod is what lets the clickable spans receive touches.
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());


            com.vellefen.sinaweibo.domain.Status status = comment.getStatus();
            Comment reply_comment = comment.getReply_comment();
            String comment_text = "";
            // A reply comment takes priority over the status. Either way, the text is prefixed
            // with "@" and the screen name of the cached current user. If neither exists, the
            // quoted area gets the empty string.
            if (reply_comment != null) {
                comment_text = "@" + DataCache.getInstance().user.getScreen_name() + ":" + reply_comment.getText().toString();
            } else if (status != null) {
                comment_text = "@" + DataCache.getInstance().user.getScreen_name() + ":" + status.getText().toString();
            }

            content = htmlFormatContent(comment_text);
            holder.commentText.setText(content);
            holder.commentText.setTag(position);

            holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return convertView;
    }

    /**
     * Runs three steps in a fixed order: theme-based text rendering, then emotion markup, then
     * HTML-to-Spanned conversion that wires links to mSpanClickListener. Each step consumes the
     * previous step's string.
     */
    private Spanned htmlFormatContent(String content) {
        content = Utils.renderText(theme, content);

        content = EmotionUtil.getEmotionalHTML(content);

        return UtilsForActivity.htmlFormat(context, content, mSpanClickListener);
    }

    /**
     * Opens the profile of the comment's author. When the author is the cached current user, it
     * sends the INFO_AVATER_ONCLICK broadcast instead of starting an activity, so a receiver
     * elsewhere decides what to do.
     */
    private View.OnClickListener avaterOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = view.getId();

            Intent intent = new Intent();

            long cuid = DataCache.getInstance().user.getId();

            // A comment without a user does nothing on an avatar tap.
            User user = listComments.get(position).getUser();
            if (user == null) {
                return;
            }
            if (user.getId() == cuid) {
                Intent broadCast = new Intent("com.vellefen.action.INFO_AVATER_ONCLICK");
                context.sendBroadcast(broadCast);
            } else {
                intent.setClass(context, OthersMaterialActivity.class);
                intent.putExtra("user", user);
                context.startActivity(intent);
            }

        }
    };

    /**
     * Opens the composer in reply mode: task_type 3 together with the Comment extra, looked up by
     * the position stored in the button's id.
     */
    private View.OnClickListener commentOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = v.getId();

            Intent commentIntent = new Intent();
            commentIntent.setClass(context, WeiboNewBlogActivity.class);
            commentIntent.putExtra("task_type", 3);
            commentIntent.putExtra("COMMENT", listComments.get(position));
            context.startActivity(commentIntent);
        }
    };

    private View.OnClickListener commentItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Subtracts the offset that getView added to the row id; for example, the id 10000005
            // gives position 5.
            int position = v.getId() - LAYOUT_INDEX;
            clickCommentItem(position);
        }
    };

    /**
     * Picks one of three menus by ownership of the commented status. If the status or its author
     * is missing, it uses the menu without delete. If the status author's id equals
     * Utils.getUserId, it uses the menu with delete. Otherwise, it uses the menu without delete.
     * In every menu, index 0 opens the comment author's profile, 1 opens the status detail and 2
     * opens a reply; only the owner menu handles index 3, which deletes.
     */
    private void clickCommentItem(final int position) {
        final Comment comment = listComments.get(position);
        //判空
        if (comment.getStatus() == null || comment.getStatus().getUser() == null) {
            // Item order in the comment_item_click_notcurrent_user array must match the case
            // numbers below.
            new AlertDialog.Builder(context).setItems(R.array.comment_item_click_notcurrent_user,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                case 0: {
                                    //查看用户资料
                                    User user = listComments.get(position).getUser();
                                    Intent intent = new Intent();
                                    intent.setClass(context, OthersMaterialActivity.class);
                                    intent.putExtra("user", user);
                                    context.startActivity(intent);
                                    break;
                                }
                                case 1: {
                                    //查看微博内容
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The detail screen gets the status under "STATUS" and this
                                    // row's position under "POSITION".
                                    bundle.putSerializable("STATUS", comment.getStatus());
                                    bundle.putInt("POSITION", position);
                                    intent.setClass(context, WeiboDetailActivity.class);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    break;
                                }
                                case 2:
                                    Intent commentIntent = new Intent();
                                    commentIntent.setClass(context, WeiboNewBlogActivity.class);
                                    commentIntent.putExtra("task_type", 3);
                                    commentIntent.putExtra("COMMENT", comment);
                                    context.startActivity(commentIntent);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        // The cancel button has an empty handler; the dialog closes on its own.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else if (comment.getStatus().getUser().getId() == Utils.getUserId(context)) {
            // The comment_item_click array must list delete as its fourth item to reach case 3.
            new AlertDialog.Builder(context).setItems(R.array.comment_item_click,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                case 0: {
                                    //查看用户资料
                                    User user = listComments.get(position).getUser();
                                    Intent intent = new Intent();
                                    intent.setClass(context, OthersMaterialActivity.class);
                                    intent.putExtra("user", user);
                                    context.startActivity(intent);
                                    break;
                                }
                                case 1: {
                                    //查看微博内容
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("STATUS", comment.getStatus());
                                    bundle.putInt("POSITION", position);
                                    intent.setClass(context, WeiboDetailActivity.class);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    break;
                                }
                                case 2:
                                    Intent commentIntent = new Intent();
                                    commentIntent.setClass(context, WeiboNewBlogActivity.class);
                                    commentIntent.putExtra("task_type", 3);
                                    commentIntent.putExtra("COMMENT", comment);
                                    context.startActivity(commentIntent);
                                    break;
                                case 3:
                                    // Deletion is offered only when the signed-in user owns the
                                    // status being commented on.
                                    deleteComment(position);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else {
            // Same menu and handling as the first branch, used when the status author is someone
            // else.
            new AlertDialog.Builder(context).setItems(R.array.comment_item_click_notcurrent_user,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                case 0: {
                                    //查看用户资料
                                    User user = listComments.get(position).getUser();
                                    Intent intent = new Intent();
                                    intent.setClass(context, OthersMaterialActivity.class);
                                    intent.putExtra("user", user);
                                    context.startActivity(intent);
                                    break;
                                }
                                case 1: {
                                    //查看微博内容
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("STATUS", comment.getStatus());
                                    bundle.putInt("POSITION", position);
                                    intent.setClass(context, WeiboDetailActivity.class);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    break;
                                }
                                case 2:
                                    Intent commentIntent = new Intent();
                                    commentIntent.setClass(context, WeiboNewBlogActivity.class);
                                    commentIntent.putExtra("task_type", 3);
                                    commentIntent.putExtra("COMMENT", comment);
                                    context.startActivity(commentIntent);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        }

    }


    /**
     * Holds the row's views between binds so findViewById runs only on inflation; getView stores
     * it in the row's tag.
     */
    private class CommentViewHolder {
        RelativeLayout itemLayout;
        ImageView avatarImage;
        ImageView avatarImageMask;

        ImageView commentImage;

        TextView screenNameText;
        TextView verifiedText;
        TextView dateText;
        TextView contentText;
        TextView commentText;

    }

    /**
     * Deletes the comment by id through DeleteCommentAsyncTask, which needs context to be an
     * Activity. Only after the server reports success is that comment removed from the list and the list
     * refreshed, so row ids are reassigned on the next bind. On failure the list is unchanged.
     */
    void deleteComment(final int position) {
        // The delete request sends a single "cid" parameter holding the comment's id as a string.
        HashMap<String, String> args = new HashMap<String, String>();
        // The Comment object is captured here so the success callback removes that object, not
        // whatever sits at this position once the request finishes.
        final Comment comment = listComments.get(position);
        args.put("cid", String.valueOf(comment.getId()));
        // context is cast to Activity here, so an adapter built with a non-Activity context fails
        // on delete.
        new DeleteCommentAsyncTask((Activity) context) {
            protected void onPostRun(Boolean isSuccess) {
                if (isSuccess) {
                    UIUtil.showMessage(context, R.string.delete_sucess);
                    // Removing the item shortens the list, so later rows move up one position;
                    // notifyDataSetChanged rebinds them and gives them their new ids.
                    listComments.remove(comment);
                    CommentAdapter.this.notifyDataSetChanged();
                } else {
                    UIUtil.showMessage(context, R.string.delete_fail);
                }
            }
        }.execute(args);
    }
}
