/*
 * Renders a list of comments as rows showing the commenter's avatar, name, verified badge, time,
 * the comment text, and a quoted line with the comment or status it replies to. Each row's views
 * are styled once when first inflated and kept in a holder for reuse; later calls only fill in
 * per-position data. The row position is stored in view ids (avatar and reply button get the
 * position, the row gets the position plus a fixed offset), and the click listeners read it back
 * to find the comment in the shared list. Tapping a row or a link span opens a menu for profile,
 * status detail and reply, plus delete when the status belongs to the signed-in user; delete runs
 * an async task that removes the comment and refreshes the list.
 */
package com.vellefen.sinaweibo.adapters;

import android.app.AlertDialog;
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
import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.activity.OthersMaterialActivity;
import com.vellefen.sinaweibo.activity.WeiboDetailActivity;
import com.vellefen.sinaweibo.activity.WeiboNewBlogActivity;
import com.vellefen.sinaweibo.asynctask.DeleteCommentAsyncTask;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Comment;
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
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.HashMap;
import java.util.List;

public class CommentMeAdapter extends BaseAdapter
{
    /**
     * Host activity used to inflate rows, build dialogs, start activities and convert dp sizes;
     * the fragment constructor obtains it by casting fragment.getActivity().
     */
    private MainFragmentActivity mFActivity;
    /**
     * Set only by the fragment constructor and stays null when the activity constructor is used.
     */
    private BaseFragment mFragment;
    private ImageLoader imageLoader;
    private Theme theme;
    /**
     * Backing list shared by getView, the dialogs, the click listeners and deleteComment; every
     * stored view id resolves to an index into it. A null list is treated as empty by getCount.
     */
    private List<Comment> listComments;
    /**
     * Supplies the count of new comments that decides which rows get the "new" time colour.
     */
    private MessagesModule messagesModule;

    /**
     * Only swaps the reference; the list on screen changes after notifyDataSetChanged is called on
     * this adapter.
     */
    public void setListComments(List<Comment> listComments)
    {
        this.listComments = listComments;
    }

    public CommentMeAdapter(MainFragmentActivity activity, List<Comment> listComments, Theme theme,
                            ImageLoader imageLoader)
    {
        super();
        this.mFActivity = activity;
        this.listComments = listComments;
        this.theme = theme;
        this.imageLoader = imageLoader;
        this.messagesModule = MessagesModule.getInstance(activity);
    }

    /**
     * The fragment must already be attached to a MainFragmentActivity here, because the activity
     * is read and cast immediately and the messages module is built from it.
     */
    public CommentMeAdapter(BaseFragment fragment, List<Comment> listComments, Theme theme,
                            ImageLoader imageLoader)
    {
        super();
        mFragment = fragment;
        mFActivity = (MainFragmentActivity) fragment.getActivity();
        this.listComments = listComments;
        this.theme = theme;
        this.imageLoader = imageLoader;
        this.messagesModule = MessagesModule.getInstance(mFActivity);
    }

    @Override
    public int getCount()
    {
        // A null list reports zero rows, so the ListView never calls getView with it.
        return listComments != null ? listComments.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed position rather than the Comment; code that needs the comment has to
        // index listComments itself.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Caches the row's child views in the inflated view's tag so recycled rows skip findViewById.
     */
    private class CommentViewHolder
    {
        RelativeLayout itemLayout;
        ImageView avatarImage;
        ImageView commentImage;
        ImageView avatarImageMask;
        TextView screenNameText;
        TextView verifiedText;
        TextView dateText;
        TextView contentText;
        TextView commentText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        CommentViewHolder holder;
        // Everything in this branch depends only on the theme and font setting, not on the
        // position, so it runs once per inflated row; recycled rows keep these settings.
        if (convertView == null)
        {
            LayoutInflater mInflater = LayoutInflater.from(mFActivity);
            holder = new CommentViewHolder();
            convertView = mInflater.inflate(R.layout.weibo_infor_comment_list_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.timeline_item_bg);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.index_item_avatar);
            holder.avatarImageMask = (ImageView) convertView.findViewById(R.id.index_item_avatar_mask);
            holder.commentImage = (ImageView) convertView.findViewById(R.id.index_item_comment);
            holder.screenNameText = (TextView) convertView.findViewById(R.id.index_item_screen_name);
            holder.verifiedText = (TextView) convertView.findViewById(R.id.index_item_verified);
            holder.dateText = (TextView) convertView.findViewById(R.id.index_item_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.index_item_content);
            holder.commentText = (TextView) convertView.findViewById(R.id.index_item_reweeted_content);
            holder.contentText.setTextColor(theme
                    .getColorFromIdentifier(R.color.Timeline_Content_color));
            holder.screenNameText.setTextColor(theme
                    .getColorFromIdentifier(R.color.Timeline_Name_color));
            holder.dateText.setTextColor(theme
                    .getColorFromIdentifier(R.color.Timeline_TimeNew_color));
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
            // The quoted text gets a wider left inset (12 dp) than its other sides (8 dp each),
            // converted to pixels for the current screen.
            holder.commentText.setPadding(Utils.dip2px(mFActivity, 12), Utils.dip2px(mFActivity, 8),
                    Utils.dip2px(mFActivity, 8), Utils.dip2px(mFActivity, 8));
            // One listener instance serves all rows; it tells rows apart only through the view id
            // assigned below on every bind.
            holder.avatarImage.setOnClickListener(avaterOnClick);
            holder.commentImage.setOnClickListener(commentOnClick);
            holder.itemLayout.setBackgroundDrawable(theme
                    .getDrawableFromIdentifier(R.drawable.timeline_home_item_selector));
            holder.itemLayout.setPadding(0, 0, 0, Utils.dip2px(mFActivity, 8));
            // Name, badge and content share one size and the quoted text is one point smaller,
            // e.g. FONT_NORMAL gives 16 and 15. An unrecognised value leaves the layout's own
            // sizes, and because this runs only at inflation a changed setting reaches only rows
            // inflated afterwards.
            switch (Utils.getFontSize(mFActivity))
            {
                case FontConfig.FONT_SMALL:
                    holder.screenNameText.setTextSize(14);
                    holder.verifiedText.setTextSize(14);
                    holder.contentText.setTextSize(14);
                    holder.commentText.setTextSize(13);
                    break;
                case FontConfig.FONT_NORMAL:
                    holder.screenNameText.setTextSize(16);
                    holder.verifiedText.setTextSize(16);
                    holder.contentText.setTextSize(16);
                    holder.commentText.setTextSize(15);
                    break;
                case FontConfig.FONT_LAGER:
                    holder.screenNameText.setTextSize(18);
                    holder.verifiedText.setTextSize(18);
                    holder.contentText.setTextSize(18);
                    holder.commentText.setTextSize(17);
                    break;
                case FontConfig.FONT_LARGEST:
                    holder.screenNameText.setTextSize(20);
                    holder.verifiedText.setTextSize(20);
                    holder.contentText.setTextSize(20);
                    holder.commentText.setTextSize(19);
                    break;
                default:
                    break;
            }
            convertView.setTag(holder);
        }
        else
        {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // The first N positions count as new, where N is the module's count; for N = 3, positions
        // 0, 1 and 2 use the new colour and position 3 onward the normal one. With N = 0 no row
        // qualifies.
        if (messagesModule.getCountOfAtMeComments() > 0 && messagesModule.getCountOfAtMeComments() > position)
        {
            // Both branches set the colour because a recycled row still carries whichever colour
            // its previous position had.
            holder.dateText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
        }
        else
        {
            holder.dateText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
        }

        // The avatar and reply listeners read these ids back as the index into listComments, so
        // they must be reset on every bind.
        holder.avatarImage.setId(position);
        holder.commentImage.setId(position);
        // The row id is offset so commentItemClickEvent can subtract it back; position 5 becomes
        // 10000005 and maps back to 5.
        convertView.setId(LAYOUT_INDEX + position);
        convertView.setOnClickListener(commentItemClickEvent);
        Comment comment = listComments.get(position);
        // When the comment is null, the row keeps whatever text and images its recycled view
        // showed before.
        if (comment != null)
        {
            User user = comment.getUser();
            if (user != null)
            {
                String url = user.getProfile_image_url();
                // The in-memory cache is checked first by URL; only on a miss is the ImageLoader
                // asked to fill the avatar.
                Bitmap bitmap = DataCache.getInstance().imageCache.get(url);
                if (bitmap == null)
                {
                    imageLoader.displayImage(url, holder.avatarImage, ImageLoader.TYPE_AVATAR, theme);
                }
                else
                {
                    holder.avatarImage.setImageBitmap(bitmap);
                }

                holder.screenNameText.setText(user.getScreenName());
                // INVISIBLE keeps the badge's space in the layout, so the row's layout is the same
                // whether or not the user is verified.
                if (user.isVerified())
                {
                    holder.verifiedText.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.verifiedText.setVisibility(View.INVISIBLE);
                }
            }
            holder.dateText.setText(ListItemRender.dateString(mFActivity, comment.getCreatedAt()));

            // The row position is stored in the tag of each text view next to its formatted,
            // link-bearing text.
            Spanned content = htmlFormatContent(comment.getText());
            holder.contentText.setText(content);
            holder.contentText.setTag(position);
            // Without a LinkMovementMethod the clickable spans in the text would not receive
            // touches.
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            Status status = comment.getStatus();
            Comment replyComment = comment.getReply_comment();
            // A replied-to comment takes precedence over the status; either yields "@name:text",
            // and with neither the quoted line is rendered from an empty string.
            String replyText = "";
            if (replyComment != null)
            {
                replyText = "@" + replyComment.getUser().getScreen_name() + ":" +
                        replyComment.getText().toString();
            }
            else if (status != null)
            {
                replyText =
                        "@" + status.getUser().getScreen_name() + ":" + status.getText().toString();
            }
            Spanned replyContent = htmlFormatContent(replyText);
            holder.commentText.setText(replyContent);
            holder.commentText.setTag(position);
            holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return convertView;
    }

    /**
     * Order matters: the raw text is first rendered with theme colours, then emotion codes are
     * turned into HTML, and finally the HTML is parsed into a Spanned whose link clicks go to
     * mSpanClickListener.
     */
    private Spanned htmlFormatContent(String content)
    {
        String emotionalHTML = EmotionUtil.getEmotionalHTML(Utils.renderText(theme, content));
        return UtilsForActivity.htmlFormat(mFActivity, emotionalHTML, mSpanClickListener);
    }

    /**
     * Chooses between two menus: the four-entry menu, which includes delete, appears only when the
     * comment's status has a user whose id equals the signed-in user's id; otherwise a three-entry
     * menu is shown. Item indices follow the order of the string array used for each menu.
     */
    private void clickCommentItem(final int position)
    {
        final Comment comment = listComments.get(position);
        // 判断微博发起人是否是当前用户
        if (comment.getStatus() != null && comment.getStatus().getUser() != null &&
                comment.getStatus().getUser().getId() == Utils.getUserId(mFActivity))
        {
            new AlertDialog.Builder(mFActivity)
                    .setItems(R.array.comment_item_click, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            switch (whichButton)
                            {
                                // Index 0 opens the commenter's profile, re-reading the comment
                                // from the list at click time rather than using the captured one.
                                case 0:
                                    // 跳到用户详细页面
                                    User user = listComments.get(position).getUser();
                                    Intent userIntent = new Intent();
                                    userIntent.setClass(mFActivity, OthersMaterialActivity.class);
                                    userIntent.putExtra("user", user);
                                    mFActivity.startActivity(userIntent);
                                    break;
                                case 1:
                                    // 详细
                                    Intent detailIntent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The detail screen receives the commented status and this
                                    // row's position under the keys "STATUS" and "POSITION".
                                    bundle.putSerializable("STATUS", comment.getStatus());
                                    bundle.putInt("POSITION", position);
                                    detailIntent.setClass(mFActivity, WeiboDetailActivity.class);
                                    detailIntent.putExtras(bundle);
                                    mFActivity.startActivity(detailIntent);
                                    break;
                                case 2:
                                    // 回复评论
                                    Intent commentIntent = new Intent();
                                    commentIntent.setClass(mFActivity, WeiboNewBlogActivity.class);
                                    // Uses the same extras as commentOnClick: task_type 3 and the
                                    // comment under "COMMENT".
                                    commentIntent.putExtra("task_type", 3);
                                    commentIntent.putExtra("COMMENT", comment);
                                    mFActivity.startActivity(commentIntent);
                                    break;

                                case 3:
                                    // 删除
                                    deleteComment(position);
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // 不用做什么
                }
            }).create().show();
        }
        else
        {
            // Same handling as the owner menu for indices 0 to 2, with no delete entry.
            new AlertDialog.Builder(mFActivity)
                    .setItems(R.array.comment_item_click_notcurrent_user, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            switch (whichButton)
                            {
                                case 0:
                                    // 跳到用户详细页面
                                    User user = listComments.get(position).getUser();
                                    Intent userIntent = new Intent();
                                    userIntent.setClass(mFActivity, OthersMaterialActivity.class);
                                    userIntent.putExtra("user", user);
                                    mFActivity.startActivity(userIntent);
                                    break;
                                case 1:
                                    // 详细
                                    Intent detailIntent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("STATUS", comment.getStatus());
                                    bundle.putInt("POSITION", position);
                                    detailIntent.setClass(mFActivity, WeiboDetailActivity.class);
                                    detailIntent.putExtras(bundle);
                                    mFActivity.startActivity(detailIntent);
                                    break;
                                case 2:
                                    // 回复评论
                                    Intent commentIntent = new Intent();
                                    commentIntent.setClass(mFActivity, WeiboNewBlogActivity.class);
                                    commentIntent.putExtra("task_type", 3);
                                    commentIntent.putExtra("COMMENT", comment);
                                    mFActivity.startActivity(commentIntent);
                                    break;

                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // 不用做什么
                }
            }).create().show();
        }
    }

    /**
     * 删除评论
     */
    void deleteComment(final int position)
    {
        // The request parameters carry the comment id under the key "cid".
        HashMap<String, String> map = new HashMap<String, String>();
        // The comment object is captured here so that the later removal targets this comment even
        // if positions shift while the request is running.
        final Comment toDelete = listComments.get(position);
        map.put("cid", String.valueOf(toDelete.getId()));
        new DeleteCommentAsyncTask(mFActivity)
        {
            @Override
            protected void onPostRun(Boolean result)
            {
                // The callback updates the list and shows the success message only for a true
                // result; on false the list is left unchanged and only the failure message
                // appears.
                if (result)
                {
                    UIUtil.showMessage(context, R.string.delete_sucess);
                    // Removes the comment captured when deletion was requested, then redraws.
                    CommentMeAdapter.this.listComments.remove(toDelete);
                    CommentMeAdapter.this.notifyDataSetChanged();
                }
                else
                {
                    UIUtil.showMessage(context, R.string.delete_fail);
                }
            }
        }.execute(map);
    }

    /**
     * Offset added to row ids in getView and subtracted in commentItemClickEvent.
     */
    private final int LAYOUT_INDEX = 10000000;
    /**
     * Clicks on links inside the content or quoted text open the same menu as tapping the row
     * itself, for the position the span reports.
     */
    private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener()
    {
        @Override
        public void onSpanClick(int position)
        {
            clickCommentItem(position);
        }
    };
    /**
     * Compares the commenter with the cached signed-in user, so DataCache's user must be loaded
     * before any avatar is tapped.
     */
    private View.OnClickListener avaterOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int position = v.getId();
            Intent intent = new Intent();
            long uid = DataCache.getInstance().user.getId();
            User commentUser = listComments.get(position).getUser();
            // A comment with no user ignores the tap instead of opening an empty profile.
            if (commentUser == null)
            {
                return;
            }
            // Tapping one's own avatar goes to the activity's own-profile handling instead of the
            // profile screen used for other users.
            if (commentUser.getId() == uid)
            {
                mFActivity.clickMyAvatar();
            }
            else
            {
                intent.setClass(mFActivity, OthersMaterialActivity.class);
                intent.putExtra("user", commentUser);
                mFActivity.startActivity(intent);
            }
        }
    };
    /**
     * The reply button opens the composer directly for the comment at the position stored in the
     * button's id, skipping the menu.
     */
    private View.OnClickListener commentOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int position = v.getId();
            Intent commentIntent = new Intent();
            commentIntent.setClass(mFActivity, WeiboNewBlogActivity.class);
            commentIntent.putExtra("task_type", 3);
            commentIntent.putExtra("COMMENT", listComments.get(position));
            mFActivity.startActivity(commentIntent);
        }
    };

    /**
     * Recovers the position from the row id set in getView and opens the menu for it.
     */
    private View.OnClickListener commentItemClickEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int position = v.getId() - LAYOUT_INDEX;
            clickCommentItem(position);
        }
    };
}
