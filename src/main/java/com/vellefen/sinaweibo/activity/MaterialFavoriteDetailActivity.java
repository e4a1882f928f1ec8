/*
 * Shows the signed-in user's favorited statuses in a pull-to-refresh list with a "more" footer,
 * and lets each row open its status, its author, its pictures or a long-press menu. The base class
 * drives setup through initView, initListener, initThemeResBacground and initData, and initView
 * has to run first because the others use the list view and adapter it creates. Every load sets
 * mLoadType and starts a LoadUserDataAsync, which fetches through the FavoritesModule singleton on
 * a worker thread. On the UI thread it then merges the result into mFavoriteList and calls
 * refresh(), which closes the matching loading indicator and redraws. Rows read mFavoriteList by
 * position, and row clicks find their status again through view ids offset by ITEM_ID_DELTA.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Favorites;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.StatusItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏详情
 *
 */
public class MaterialFavoriteDetailActivity extends BaseActivity {

    /**
     * The activity itself serves as the context for the module singleton, dialogs, intents and
     * pixel conversions; the field is set during construction, so it holds the same instance for
     * the activity's whole life.
     */
    Context mContext = MaterialFavoriteDetailActivity.this;
    private ImageView mCornerBottom;

    /**
     * The long-click handler treats list position 0 as the refresh header, so adapter index p is
     * shown at list position p + 1.
     */
    private CustomListView mFavListView;
    /**
     * Backing data for the adapter and every click handler, which index it directly; it is changed
     * only in onPostExecute on the UI thread, and each change is followed by notifyDataSetChanged
     * through refresh().
     */
    private List<Status> mFavoriteList = new ArrayList<Status>();
    private BaseAdapter mFavoritesAdapter;
    private LayoutInflater mInflater;

    private ImageLoader mImageLoader;

    /**
     * Kind of load in flight: FILL for the first load, REFRESH after a pull, LOAD_MORE after a
     * footer click; refresh() reads it to decide which indicator to close.
     */
    private Constant.LoadType mLoadType;
    /**
     * Added to each row's view id so the row click listener can recover the position: the row at
     * index 3 gets id 10000003, and subtracting the delta gives 3 again.
     */
    private final int ITEM_ID_DELTA = 10000000;
    /**
     * Request code used only when a status is opened from a text span through showWeiboDetail.
     */
    private final int DETAIL_DETELE_RESULT = 32001;
    /**
     * Copy of the long-pressed status's favorited flag, taken when the menu opens and read when
     * the unfavorite item is chosen.
     */
    private boolean isFavorited;


    /**
     * The layout id and title flag are stored in the constructor, so they are already in place
     * when the base class's onCreate runs.
     */
    public MaterialFavoriteDetailActivity() {
        super();
        setLayoutResID(R.layout.favorite_status_layout);
        setTitleFlag(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // The inflater must exist before the adapter draws its first row, since getView inflates
        // every new row with it.
        mInflater = this.getLayoutInflater();
        mFavListView = (CustomListView) findViewById(R.id.my_favorites_list);
        // The adapter is attached while the list is still empty, so getCount returns 0 until the
        // first load completes.
        mFavoritesAdapter = new MyFavoritesAdapter();
        mFavListView.setAdapter(mFavoritesAdapter);
        mCornerBottom = (ImageView) findViewById(R.id.fav_corner_bottom);
    }

    @Override
    public void initListener() {
        // Pulling the header and tapping the footer each start a separate kind of load through the
        // two listeners declared below.
        mFavListView.setonRefreshListener(mListViewRefreshListener);
        mFavListView.setOnClickmMoreViewListener(mLoadMoreListener);
        mFavListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

           public boolean onItemLongClick(AdapterView<?> adapterView,
                                             View view, int position, long id) {
               // Positions outside 1..size, that is the header or a footer past the last item, get
               // no menu. With 5 favorites, position 5 opens the menu for index 4, while position
               // 6 does nothing.
               if (position > 0
                       && position <= MaterialFavoriteDetailActivity.this.mFavoriteList
                       .size()) {
                   MaterialFavoriteDetailActivity.this.longClickAction(position - 1);
               }
               // The event is reported as handled even when no menu is shown.
               return true;
           }
       });


    }

    @Override
    public void initThemeResBacground() {
        // Applies the current theme to the header, the list background and the bottom corner mask;
        // it is called again from doActivitySettingChange when the theme changes.
        mFavListView.headView.setBackgroundColor(theme.getColorFromIdentifier(R.color.Timeline_PullRefresh_emboss));
        mFavListView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
        // Setting a background drawable can replace a view's padding with the drawable's own
        // padding, so the padding is set back to zero right after each one.
        mFavListView.setPadding(0, 0, 0, 0);
        mCornerBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
        mCornerBottom.setPadding(0, 0, 0, 0);
    }

    @Override
    public void initData() {
        // The image loader has to be set here before any row is drawn, because getView hands
        // avatar and picture loads to it.
        mImageLoader = ImageLoader.getInstance();
        mLoadType = Constant.LoadType.FILL;
        // The first load shows the footer's loading state; refresh() later closes it with
        // moreDataloadComplete because mLoadType is FILL.
        mFavListView.moreDataLoadStart();
        new LoadUserDataAsync().execute();
    }

    @Override
    public void refresh(Object... params) {
        // The params are ignored. REFRESH closes the pull header, while FILL and LOAD_MORE both
        // close the footer indicator, since those two loads are the ones that started it.
        switch (mLoadType) {
            case FILL:
                mFavListView.moreDataloadComplete();
                break;
            case REFRESH:
                mFavListView.onRefreshComplete();
                break;
            case LOAD_MORE:
                mFavListView.moreDataloadComplete();
                break;
            default:
                break;
        }
        // Redraws the rows from mFavoriteList, which onPostExecute has just cleared or extended.
        mFavoritesAdapter.notifyDataSetChanged();
    }

    private CustomListView.OnRefreshListener mListViewRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Only the load type is changed before starting the task, because the pull header
            // shows its own progress and needs no start call, unlike the footer.
            MaterialFavoriteDetailActivity.this.mLoadType = Constant.LoadType.REFRESH;
            new LoadUserDataAsync().execute();
        }
    };

    OnClickListener mLoadMoreListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The footer is marked busy before the task starts, and the rows fetched are appended
            // to the list rather than replacing it.
            mLoadType = Constant.LoadType.LOAD_MORE;
            mFavListView.moreDataLoadStart();
            new LoadUserDataAsync().execute();
        }
    };

    /**
     * 异步加载收藏数据，按loadType区分填充、刷新和加载更多
     *
     */

    private class LoadUserDataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Rows fetched by this run only; keeping them per task means overlapping tasks never touch
         * the shown list from a worker thread.
         */
        private List<com.vellefen.sinaweibo.domain.Status> mLoadedList = new ArrayList<com.vellefen.sinaweibo.domain.Status>();
        /**
         * True when the module returned a Favorites object; when false, onPostExecute keeps the
         * current list instead of clearing it.
         */
        private boolean mFetched;
        /**
         * The field initializer runs when the task is constructed on the caller's thread, so it
         * captures mLoadType as the caller has just set it, and a later load changing the field
         * cannot switch this task's branch.
         */
        private final Constant.LoadType mTaskLoadType = mLoadType;

        public LoadUserDataAsync() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, so it fills only mLoadedList and mFetched and touches
            // neither views nor mFavoriteList.
            FavoritesModule fm = FavoritesModule
                    .getInstance(MaterialFavoriteDetailActivity.this.mContext);
            // The task keeps the mLoadType set by the caller before it was made, and puts it back
            // before refresh() reads the field to decide which loading indicator to close.
            switch (mTaskLoadType) {
                case FILL:
                case REFRESH:
                    // FILL and REFRESH both ask the module with isLoadMore false, and only
                    // LOAD_MORE passes true.
                    fillOrRefreshFavoritesData(fm, false);
                    break;
                case LOAD_MORE:
                    fillOrRefreshFavoritesData(fm, true);
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Traced: with 20 rows shown, LOAD_MORE bringing 20 gives 40; REFRESH bringing 20
            // clears and leaves 20; REFRESH with a null Favorites keeps the 20 already shown.
            if (mTaskLoadType != Constant.LoadType.LOAD_MORE && mFetched) {
                MaterialFavoriteDetailActivity.this.mFavoriteList.clear();
            }
            MaterialFavoriteDetailActivity.this.mFavoriteList.addAll(mLoadedList);
            mLoadType = mTaskLoadType;
            MaterialFavoriteDetailActivity.this.refresh();
        }

        /**
         * 填充或刷新收藏数据
         *
         * @param fm
         * @param isLoadMore
         */
        private void fillOrRefreshFavoritesData(FavoritesModule fm,
                                                boolean isLoadMore) {
            // The fetch blocks on this worker thread, and its result is read back from the
            // singleton's public mFavorites field, so the read below depends on this call
            // finishing first.
            fm.fillFavoritesData(isLoadMore);
            Favorites myFavorites = fm.mFavorites;
            // Set before the emptiness check, so an empty but non-null Favorites still counts as
            // fetched and clears the list on FILL or REFRESH.
            mFetched = myFavorites != null;
            if (myFavorites == null || myFavorites.getFavoriteList().size() <= 0) {
                // no data
            } else {
                for (int i = 0; i < myFavorites.getFavoriteList().size(); i++) {
                    // Each call collects the statuses the module currently holds. The shown list
                    // is replaced for FILL or REFRESH and appended to for LOAD_MORE on the UI
                    // thread. A null Favorites keeps the shown list; an empty one adds nothing.
                    mLoadedList
                            .add(myFavorites.getFavoriteList().get(i).getStatus());
                }
            }
        }
    }

    /**
     * 跳转到微博详情界面
     *
     * @param position 收藏列表中的位置
     */
    private void showWeiboDetail(int position) {
        // The position arrives as the tag from a span click and is used directly as an index into
        // mFavoriteList.
        Status status = MaterialFavoriteDetailActivity.this.mFavoriteList
                .get(position);
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), WeiboDetailActivity.class);
        intent.putExtra("STATUS", status);
        // Opened with a request code, whereas row clicks open the same detail screen with a plain
        // startActivity.
        startActivityForResult(intent, DETAIL_DETELE_RESULT);
    }

    private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {
        @Override
        public void onSpanClick(int tag) {
            // The content views are tagged with their adapter position in getView, and the tag
            // received here goes straight to showWeiboDetail as an index.
            showWeiboDetail(tag);
        }
    };

    /**
     * 微博列表的我的收藏
     *
     */
    private class MyFavoritesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the live list, so the count changes as soon as onPostExecute edits it, and
            // notifyDataSetChanged must follow.
            return MaterialFavoriteDetailActivity.this.mFavoriteList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows and handlers read statuses from mFavoriteList by
            // index instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StatusItemViewHolder itemHolder;
            // A new row is inflated, its subviews are cached in a holder stored as the view's tag,
            // and theme styles and font sizes are applied only at this point; recycled rows reuse
            // the holder with the styles they already have, and doActivitySettingChange
            // re-attaches the adapter after a theme change.
            if (convertView == null) {
                itemHolder = new StatusItemViewHolder();
                convertView = mInflater.inflate(R.layout.weibo_index_item, null);
                itemHolder.indexItemContentBackground = (RelativeLayout) convertView
                        .findViewById(R.id.index_item_background);
                itemHolder.indexItemAvatar = (ImageView) convertView
                        .findViewById(R.id.index_item_avatar);
                itemHolder.indexItemAvatarMask = (ImageView) convertView
                        .findViewById(R.id.index_item_avatar_mask);
                itemHolder.indexItemName = (TextView) convertView
                        .findViewById(R.id.index_item_screen_name);
                itemHolder.indexItemVerified = (TextView) convertView
                        .findViewById(R.id.index_item_verified);
                itemHolder.indexItemIsCommentIcon = (ImageView) convertView
                        .findViewById(R.id.index_item_wether_weibo_comment);
                itemHolder.indexItemCreatedTime = (TextView) convertView
                        .findViewById(R.id.index_created_time);
                itemHolder.indexItemContent = (TextView) convertView
                        .findViewById(R.id.index_item_weibo_content);
                itemHolder.indexItemImage = (ImageView) convertView
                        .findViewById(R.id.index_item_weibo_content_image);
                itemHolder.indexItemIsGif = (ImageView) convertView
                        .findViewById(R.id.index_item_gif_label);
                itemHolder.indexItemCreateFrom = (TextView) convertView
                        .findViewById(R.id.my_weibo_index_created_at);
                itemHolder.indexItemCommentAndRetweetedNum = (TextView) convertView
                        .findViewById(R.id.comment_and_retweeted_num);
                itemHolder.indexRetweetedContentBackground = (RelativeLayout) convertView
                        .findViewById(R.id.index_retweeted_content_background);
                itemHolder.indexRetweetedNameAndContent = (TextView) convertView
                        .findViewById(R.id.retweeted_index_screen_name_and_content);
                itemHolder.indexRetweetedCommentAndReweiboNum = (TextView) convertView
                        .findViewById(R.id.retweeted_comment_and_retweeted_num);
                itemHolder.indexRetweetedImage = (ImageView) convertView
                        .findViewById(R.id.retweeted_index_weibo_content_image);
                itemHolder.indexRetweetedIsGif = (ImageView) convertView
                        .findViewById(R.id.retweeted_index_gif_label);
                //渲染样式
                itemHolder.indexItemContentBackground
                        .setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_list_item_selector));
                itemHolder.indexItemContentBackground.setPadding(
                        Utils.dip2px(mContext, 0), 0,
                        Utils.dip2px(mContext, 0), 0);
                itemHolder.indexItemAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
                itemHolder.indexItemIsCommentIcon
                        .setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
                ColorStateList csl = theme.getStateList(R.color.timeline_name);
                itemHolder.indexItemName.setTextColor(csl);
                csl = theme.getStateList(R.color.timeline_content);
                itemHolder.indexItemContent.setTextColor(csl);
                csl = theme.getStateList(R.color.timeline_reweet);
                itemHolder.indexRetweetedNameAndContent.setTextColor(csl);
                itemHolder.indexItemCommentAndRetweetedNum.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
                itemHolder.indexItemCreatedTime.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
                // Sets text sizes in sp from the saved font setting, and the retweet text is
                // always one step below the main content, for example 17 against 16 at normal
                // size. A value matching none of the four cases leaves the sizes from the layout.
                switch (Utils.getFontSize(mContext)) {
                    case FontConfig.FONT_SMALL:
                        itemHolder.indexItemName.setTextSize(14);
                        itemHolder.indexItemVerified.setTextSize(14);
                        itemHolder.indexItemContent.setTextSize(14);
                        itemHolder.indexRetweetedNameAndContent.setTextSize(13);
                        break;
                    case FontConfig.FONT_NORMAL:
                        itemHolder.indexItemName.setTextSize(16);
                        itemHolder.indexItemVerified.setTextSize(16);
                        itemHolder.indexItemContent.setTextSize(17);
                        itemHolder.indexRetweetedNameAndContent.setTextSize(16);
                        break;
                    case FontConfig.FONT_LAGER:
                        itemHolder.indexItemName.setTextSize(18);
                        itemHolder.indexItemVerified.setTextSize(18);
                        itemHolder.indexItemContent.setTextSize(18);
                        itemHolder.indexRetweetedNameAndContent.setTextSize(17);
                        break;
                    case FontConfig.FONT_LARGEST:
                        itemHolder.indexItemName.setTextSize(20);
                        itemHolder.indexItemVerified.setTextSize(20);
                        itemHolder.indexItemContent.setTextSize(20);
                        itemHolder.indexRetweetedNameAndContent.setTextSize(19);
                        break;
                }
                itemHolder.indexRetweetedContentBackground
                        .setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border));
                // Only the bottom padding of the retweet box is set, 8dp converted to pixels, so
                // its last line does not touch the border.
                itemHolder.indexRetweetedContentBackground.setPadding(0, 0, 0,
                        Utils.dip2px(mContext, 8));
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (StatusItemViewHolder) convertView.getTag();
            }
            // The id is set on every bind, not only on inflate, because a recycled view may now
            // show a different position.
            convertView.setId(position + ITEM_ID_DELTA);
            final Status status = MaterialFavoriteDetailActivity.this.mFavoriteList
                    .get(position);
            // A null status or author returns the row with only its id updated, and the rest of
            // its content stays as it was bound before.
            if (status == null || status.getUser() == null) {
                return convertView;
            }
            final User user = status.getUser();
            int count = 0;
            if (null != user) {
                // Reposts plus comments; a sum above zero shows the counts line further down.
                count = status.getReposts_count() + status.getComments_count();
                // 初始化
                itemHolder.indexItemImage.setVisibility(View.GONE);
                itemHolder.indexItemIsGif.setVisibility(View.GONE);
                itemHolder.indexRetweetedImage.setVisibility(View.GONE);
                itemHolder.indexRetweetedIsGif.setVisibility(View.GONE);

                String imageUrl = user.getProfile_image_url();
                // An in-memory cache hit is drawn at once; otherwise the loader fetches the avatar
                // with the avatar type and the current theme.
                Bitmap bitmap = DataCache.getInstance().imageCache.get(imageUrl);
                if (bitmap != null) {
                    itemHolder.indexItemAvatar.setImageBitmap(bitmap);
                } else {
                    mImageLoader.displayImage(imageUrl,
                            itemHolder.indexItemAvatar, ImageLoader.TYPE_AVATAR, theme);
                }
                itemHolder.indexItemName.setText(user.getScreenName());
                if (status.getUser().isVerified()) {
                    itemHolder.indexItemVerified.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.indexItemVerified.setVisibility(View.GONE);
                }
            }
            // 点击头像查看资料
            itemHolder.indexItemAvatar
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Compares the author's id with the signed-in user's id: for the
                            // user's own status the parent activity switches to tab index 3, and
                            // for anyone else the profile screen opens with the User passed as an
                            // extra.
                            if (user.getId() == Utils
                                    .getUserId(mContext)) {
                                // 自己，则跳到自己的资料界面
                                MainActivity mainActivity = (MainActivity) MaterialFavoriteDetailActivity.this
                                        .getParent();
                                mainActivity.mTabHost.setCurrentTab(3);
                            } else {
                                // 他人
                                Intent intent = new Intent();
                                intent.setClass(mContext, OthersMaterialActivity.class);
                                intent.putExtra("user", user);
                                startActivity(intent);
                            }
                        }
                    });
            // item时间项，设置一些参数项
            itemHolder.indexItemCreatedTime.setText(ListItemRender.dateString(mContext, status.getCreatedAt()));
            // The text passes through theme rendering, emotion HTML and span formatting in
            // htmlFormatContent, so mentions and links inside it become clickable spans.
            Spanned spannedText = htmlFormatContent(status.getText());
            itemHolder.indexItemContent.setText(spannedText);
            itemHolder.indexItemContent.setTag(position);
            // Spans receive taps only when the TextView has a link movement method, so it is set
            // on every bind together with the position tag.
            itemHolder.indexItemContent.setMovementMethod(LinkMovementMethod.getInstance());
            itemHolder.indexItemCreateFrom.setText(getString(R.string.come_from) + "\t"
                    + Utils.getCreatedAuthor(status.getSource()));
            // 申请获取微博图片
            String imageUrl = status.getThumbnail_pic();
            // A non-empty thumbnail URL shows the picture and starts loading it, and a ".gif"
            // suffix shows the badge: "a.gif" makes both visible, while "" hides both.
            if (imageUrl.length() > 0) {
                itemHolder.indexItemImage.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(imageUrl, itemHolder.indexItemImage, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
            } else {
                itemHolder.indexItemImage.setVisibility(View.GONE);
            }
            if (imageUrl.endsWith(".gif")) {
                itemHolder.indexItemIsGif.setVisibility(View.VISIBLE);
            } else {
                itemHolder.indexItemIsGif.setVisibility(View.GONE);
            }

            if (count > 0) {
                itemHolder.indexItemCommentAndRetweetedNum.setVisibility(View.VISIBLE);
                // Produces text such as the repost label followed by "(3)|", then the comment
                // label followed by "(5)", with the labels taken from string resources.
                itemHolder.indexItemCommentAndRetweetedNum.setText(mContext.getString(R.string.transmit)
                        + "(" + String.valueOf(status.getReposts_count()) + ")"
                        + "|" + mContext.getString(R.string.comment) + "(" + String.valueOf(status.getComments_count())
                        + ")");
            } else {
                itemHolder.indexItemCommentAndRetweetedNum.setVisibility(View.GONE);
            }

            // 处理转发的情况
            final Status retweetedStatus = status.getRetweeted_status();
            // The retweet box is hidden when there is no retweet or the retweet has no author,
            // since its first line needs the author's screen name.
            if (null == retweetedStatus
                    || null == retweetedStatus.getUser()) {
                itemHolder.indexRetweetedContentBackground.setVisibility(View.GONE);
            } else {
                itemHolder.indexRetweetedContentBackground.setVisibility(View.VISIBLE);
                // Builds "@name: text", colors it through the theme, then formats it like the main
                // content.
                String reweetedString = "@" + retweetedStatus.getUser().getScreenName() + ": " + retweetedStatus.getText();
                String renderReweetedString = Utils.renderTextColor(theme, reweetedString);
                Spanned retweetText = htmlFormatContent(renderReweetedString);
                itemHolder.indexRetweetedNameAndContent.setText(retweetText);
                // The retweet text is tagged with the outer row's position, so span clicks in it
                // open the favorited status, not the retweet.
                itemHolder.indexRetweetedNameAndContent.setTag(position);
                itemHolder.indexRetweetedNameAndContent.setMovementMethod(LinkMovementMethod.getInstance());
                // Comments plus reposts of the retweet; zero hides its counts line.
                int retweetedCount = retweetedStatus.getComments_count() + retweetedStatus.getReposts_count();
                if (retweetedCount > 0) {
                    itemHolder.indexRetweetedCommentAndReweiboNum.setVisibility(View.VISIBLE);
                    itemHolder.indexRetweetedCommentAndReweiboNum.setText(mContext.getString(R.string.transmit)
                            + "(" + String.valueOf(retweetedStatus.getReposts_count())
                            + ")" + "|" + mContext.getString(R.string.comment) + "("
                            + String.valueOf(retweetedStatus.getComments_count()) + ")");
                } else {
                    itemHolder.indexRetweetedCommentAndReweiboNum.setVisibility(View.GONE);
                }
                // 转发微博图片
                imageUrl = retweetedStatus.getThumbnail_pic();
                if (imageUrl.length() > 0) {
                    itemHolder.indexRetweetedImage.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage(imageUrl, itemHolder.indexRetweetedImage, ImageLoader.TYPE_TIMELINE_PICTURE, theme);
                } else {
                    itemHolder.indexRetweetedImage.setVisibility(View.GONE);
                }
                // The gif badge follows the same suffix rule as the main picture, applied to the
                // retweet's thumbnail URL.
                if (imageUrl.endsWith(".gif")) {
                    itemHolder.indexRetweetedIsGif.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.indexRetweetedIsGif.setVisibility(View.GONE);
                }
            }
            // 设置微博图片点击事件
            itemHolder.indexItemImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 把图片的地址传到显示大图界面
                    String picURL = status.getOriginal_pic();
                    String smallPicURL = status.getThumbnail_pic();
                    Intent intent = new Intent();
                    intent.setClass(mContext,
                            WeiboShowImageViewActivity.class);
                    intent.putExtra("task_type", "index");
                    intent.putExtra("picURL", picURL);
                    intent.putExtra("smallPicURL", smallPicURL);
                    startActivity(intent);
                }
            });
            // 设置微博图片点击事件
            itemHolder.indexRetweetedImage
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 把图片的地址传到显示大图界面
                            String picURL = retweetedStatus.getOriginal_pic();
                            String smallPicURL = retweetedStatus
                                    .getThumbnail_pic();
                            Intent intent = new Intent();
                            intent.setClass(mContext,
                                    WeiboShowImageViewActivity.class);
                            intent.putExtra("task_type", "index");
                            intent.putExtra("picURL", picURL);
                            intent.putExtra("smallPicURL", smallPicURL);
                            startActivity(intent);
                        }
                    });
            // Row clicks go through the shared listener, which finds the status from the view id
            // set above instead of from a captured position.
            convertView.setLongClickable(true);
            convertView.setOnClickListener(mViewOnClickListener);
            return convertView;
        }

        /**
         * Three stages run in order: theme-aware text rendering, conversion of emotion codes to
         * HTML, then parsing into a Spanned whose clickable spans report to mSpanClickListener.
         */
        private Spanned htmlFormatContent(String content) {
            String emotionalHTML = EmotionUtil.getEmotionalHTML(Utils.renderText(theme,
                    content));
            Spanned spanned = UtilsForActivity.htmlFormat(
                    mContext, emotionalHTML, mSpanClickListener);
            return spanned;
        }
    }

    private View.OnClickListener mViewOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Subtracting the delta from the view id gives the adapter index, for example id
            // 10000007 gives index 7.
            Status status = MaterialFavoriteDetailActivity.this.mFavoriteList
                    .get(v.getId() - ITEM_ID_DELTA);
            Intent intent = new Intent();
            intent.setClass(mContext, WeiboDetailActivity.class);
            intent.putExtra("STATUS", status);
            startActivity(intent);
        }
    };

    /**
     * The position is an adapter index, already shifted past the header by the long-click handler.
     * A null status returns false without a dialog; otherwise the menu shows the author's screen
     * name as its title and items from the array resource, and true is returned.
     */
    public boolean longClickAction(final int position ) {
        final Status status = MaterialFavoriteDetailActivity.this.mFavoriteList.get(position);
        if (null == status) {
            return false;
        }
        // The flag is copied when the menu opens, so the unfavorite choice acts on the state as it
        // was at that moment.
        isFavorited=status.isFavorited();
        final Long id = status.getId();
        new AlertDialog.Builder(mContext).setTitle(status.getUser().getScreenName())
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setItems(R.array.status_long_click_unfav,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Menu indices are fixed by the array resource order: 0
                                // unfavorites, 1 reposts, 2 comments.
                                switch (which) {
                                    case 0:// 取消收藏
                                        // Without a connection the choice is dropped and no
                                        // message is shown.
                                        if (!Utils.hasInternet(mContext)){
                                            return ;
                                        }
                                        final FavoritesModule favoriteModule = FavoritesModule.getInstance(mContext);
                                        // The delete runs only when the status was favorited as
                                        // the menu opened; otherwise choosing this item does
                                        // nothing.
                                        if (isFavorited) {
                                            new AsyncTask<Void, Void, Boolean>() {
                                                // The progress dialog is created together with the
                                                // task, shown before the work starts and cancelled
                                                // when it finishes; because it is cancelable, the
                                                // user can close it while the delete keeps running.
                                                final ProgressDialog progressDialog = new ProgressDialog(mContext);

                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                    progressDialog.setCancelable(true);
                                                    progressDialog.show();
                                                    progressDialog.setMessage(getString(R.string.waitdelete));
                                                }

                                                @Override
                                                protected Boolean doInBackground(Void... params) {
                                                    // Runs on a worker thread, and the outcome comes
                                                    // back as the task's Boolean result.
                                                    return favoriteModule.deleteFavoriteById(status.getId());
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean cancelOk) {
                                                    progressDialog.cancel();
                                                    if (cancelOk) {
                                                        // Success clears only the status's favorited flag;
                                                        // the row stays in mFavoriteList until the next fill
                                                        // or refresh replaces the list.
                                                        status.setFavorited(false);
                                                        mApp.showToast(
                                                                getString(R.string.delete_favorite),
                                                                200, true);
                                                    } else {
                                                        mApp.showToast(
                                                                getString(R.string.delete_fail),
                                                                200, true);
                                                    }
                                                }
                                            }.execute();
                                        }
                                        break;
                                    case 1:// 转发
                                        Intent repostIntent = new Intent(
                                                mContext,
                                                WeiboNewBlogActivity.class);
                                        // The same compose screen serves both actions: task_type 2
                                        // for a repost here and 1 for a comment below, each with
                                        // the Status passed as an extra.
                                        repostIntent.putExtra("task_type", 2);
                                        repostIntent.putExtra("STATUS", status);
                                        startActivity(repostIntent);
                                        break;
                                    case 2:// 评论
                                        Intent commentIntent = new Intent(
                                                mContext,
                                                WeiboNewBlogActivity.class);
                                        commentIntent.putExtra("task_type", 1);
                                        commentIntent.putExtra("STATUS", status);
                                        startActivity(commentIntent);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create().show();
        return true;
    }

    @Override
    protected void doActivitySettingChange(
            SettingChangeListener.UpdateType updateType) {
        // Reloads the theme before anything is restyled; for THEME or ALL, the backgrounds are
        // applied again and the adapter is re-attached, so that rows are inflated again with the
        // new styles. Other update types change nothing here.
        theme.getTheme();
        switch (updateType) {
            case THEME:
            case ALL:
                initThemeResBacground();
                mFavListView.setAdapter(mFavoritesAdapter);
                break;
        }
    }

}
