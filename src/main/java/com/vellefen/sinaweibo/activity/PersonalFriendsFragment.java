/*
 * Shows a user's friends in a themed grid that supports pull-to-refresh and load-more, as a page
 * hosted by PersonalPagesActivity. onViewCreated finds the views and calls fillData, which works
 * out the uid and starts a first FILL load when the list is empty. Each LoadUserDataAsync fetches
 * a page from UserModule in the background, replaces mFriendsList and mCursor, and then calls
 * refresh() to end the grid's loading state and redraw through FriendsGridAdapter. mLoadType is
 * shared state that each request sets just before it creates its task. Tapping a cell opens
 * OthersMaterialActivity for that user.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.interfaces.IBaseActivity;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The IBaseActivity hooks initView, initListener, initThemeResBacground and initData are called by
 * the fragment itself from onActivityCreated, except initView, which is empty.
 */
public class PersonalFriendsFragment extends Fragment implements IBaseActivity {

    private LayoutInflater mInflater;
    /**
     * Set to FILL, REFRESH or LOAD_MORE just before each task is built, because the task copies it
     * when it is constructed; refresh() later reads it to decide which grid indicator to close.
     */
    private Constant.LoadType mLoadType;
    private CustomGridView mFriendsGrid;
    private ImageView mCornerBottom;
    private List<User> mFriendsList = new ArrayList<User>();
    private View mRootLayout;
    private ProgressBar mProgressBar;
    private TextView mLoadMoreState;
    private BaseAdapter mFriendsAdapter;
    /**
     * The next_cursor from the last non-empty response. A value of 0 means no further page is
     * known, so load-more does nothing but close its footer.
     */
    private long mCursor = 0;
    private Theme theme;
    /**
     * Worked out again on every fillData call, so it follows the current arguments.
     */
    private long uid;
    private ImageLoader mImageLoader;
    private FragmentActivity mFragActivity;

    public PersonalFriendsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragActivity = this.getActivity();
        mInflater = mFragActivity.getLayoutInflater();
        // The cast requires the host activity to be a PersonalPagesActivity; any other host throws
        // a ClassCastException here.
        theme = ((PersonalPagesActivity)mFragActivity).theme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no container there is no view, so onViewCreated and everything it sets up is
        // skipped.
        return container == null ? null : inflater.inflate(R.layout.material_gridview_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCornerBottom = (ImageView) view.findViewById(R.id.maaterialtab_corner_bottom);
        mRootLayout = view.findViewById(R.id.root_layout);
        // The progress bar and the load-more label are looked up in the activity's layout, not in
        // this fragment's view.
        mProgressBar = (ProgressBar) mFragActivity.findViewById(R.id.load_more_bar);
        mLoadMoreState = (TextView) mFragActivity.findViewById(R.id.load_more_state);
        mFriendsGrid = (CustomGridView) view.findViewById(R.id.custom_grid_view);
        // Called before the adapter is attached at the adapter lines below; it only starts the
        // grid's refresh indicator and launches the task, whose result is applied later on the
        // main thread.
        fillData();
        LinearLayout mFriendsViewHeader = (LinearLayout) view.findViewById(R.id.gridview_header_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                17.0F);
        // The view that CustomGridView wraps is added into the header layout with weight 17 and
        // full width.
        mFriendsViewHeader.addView(mFriendsGrid.getView(), params);
        mFriendsAdapter = new FriendsGridAdapter();
        mFriendsGrid.setAdapter(mFriendsAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mFriendsGrid and the other views already exist when
        // listeners and theme drawables are applied.
        initListener();
        initThemeResBacground();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a successful load the list is non-empty, so this only re-reads the uid. While it
        // is still empty, for example on first show before the first load returns, or after a load
        // that came back empty, it starts another FILL load.
        fillData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops view and activity references. mFriendsList and mCursor are kept, and a task that
        // finishes later is guarded by isAdded() and by refresh()'s null check on the grid.
        mFragActivity = null;
        mInflater = null;
        theme = null;
        mCornerBottom = null;
        mRootLayout = null;
        mProgressBar = null;
        mLoadMoreState = null;
        mFriendsGrid = null;
        mFriendsAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private CustomGridView.OnRefreshListener mGridViewRefreshListener = new CustomGridView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A refresh always fetches the first page again, and its result replaces the whole
            // list.
            mLoadType = Constant.LoadType.REFRESH;
            new LoadUserDataAsync().execute();
        }
    };

    private CustomGridView.OnLoadMoreListener mGridViewLoadMoreListener = new CustomGridView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Only a positive cursor leads to a request. Otherwise the grid is told at once that
            // load-more is done, so it does not stay in its loading state.
            if (mCursor > 0) {
                mLoadMoreState.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mLoadType = Constant.LoadType.LOAD_MORE;
                new LoadUserDataAsync().execute();
            } else {
                mFriendsGrid.onLoadMoreComplete();
            }
        }

    };

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        mFriendsGrid.setOnRefreshListener(mGridViewRefreshListener);
        mFriendsGrid.setOnLoadMoreListener(mGridViewLoadMoreListener);
        mFriendsGrid.setOnItemClickListener(mItemClickListener);
    }

    @Override
    public void initThemeResBacground() {
        mRootLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
        mRootLayout.setPadding(0, 0, 0, 0);
        mCornerBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
        mCornerBottom.setPadding(0, 0, 0, 0);
        mFriendsGrid.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
        mFriendsGrid.setPadding(0, 0, 0, 0);
    }

    @Override
    public void initData() {
        mImageLoader = ImageLoader.getInstance();
    }

    private void fillData() {

        if (mFragActivity.getIntent() != null) {
            // The "uid" argument wins when present; otherwise the id of the user held in DataCache
            // is used.
            uid = getArguments().getLong("uid", DataCache.getInstance().user.getId());
        } else {
            uid = DataCache.getInstance().user.getId();
        }
        // Loading starts only when nothing has been loaded yet, so coming back to the page keeps
        // the rows already shown.
        if (mFriendsList.isEmpty()) {
            mLoadType = Constant.LoadType.FILL;
            mFriendsGrid.startRefresh();
            new LoadUserDataAsync().execute();
        }
    }

    private class LoadUserDataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Field initialisers run on the thread that creates the task, so this captures the request
         * type of that moment.
         */
        private final Constant.LoadType mTaskLoadType = mLoadType;
        private Users mUsers;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread, so the UserModule calls may block on the network.
            UserModule userModule = UserModule.getInstance(mFragActivity);
            Users users = null;
            // The load type is captured when the task is created and handed back to refresh()
            // on completion, so a later request does not change it.
            switch (mTaskLoadType) {
                case FILL:
                case REFRESH:
                    users = userModule.getFriendsById(uid);
                    mUsers = users;
                    break;
                case LOAD_MORE:
                    // A copy of the current list is passed in, and the returned list replaces
                    // mFriendsList as a whole.
                    users = userModule.loadMoreFriendsById(uid, mCursor, new ArrayList<User>(mFriendsList));
                    mUsers = users;
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The result is stored even if the fragment has been detached, so the rows are there
            // when its view is built again.
            initUserList(mUsers);
            if (PersonalFriendsFragment.this.isAdded()) {
                // Restores this task's own type before refreshing, because another request may
                // have changed mLoadType in the meantime.
                mLoadType = mTaskLoadType;
                refresh();
            }
        }

        private void initUserList(Users users) {
            // A null or empty response leaves both the list and the cursor as they were. For
            // example, a refresh that returns no users keeps the old rows on screen.
            if (users != null && users.getUserList().size() > 0) {
                mFriendsList = users.getUserList();
                mCursor = users.getNext_cursor();
            }
        }

    }

    /**
     * Closes the grid indicator that matches mLoadType (pull-to-refresh for FILL and REFRESH, the
     * footer for LOAD_MORE) and then redraws the cells from mFriendsList.
     */
    public void refresh(Object... param) {
        if (mFriendsGrid == null)
            return; // another tab shows; its view comes back with the rows
        switch (mLoadType) {
            case FILL:
            case REFRESH:
                mFriendsGrid.onRefreshComplete();
                break;
            case LOAD_MORE:
                mProgressBar.setVisibility(View.GONE);
                mLoadMoreState.setVisibility(View.GONE);
                mFriendsGrid.onLoadMoreComplete();
                break;
            default:
                break;
        }
        mFriendsAdapter.notifyDataSetChanged();
    }

    private class FriendsGridAdapter extends BaseAdapter {

        /**
         * Offset added to the position to give each cell view an id, so position 3 gets the id
         * 10000003.
         */
        final int LAYOUT_INDEX = 10000000;

        @Override
        public int getCount() {
            return mFriendsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFriendsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated and its child views are cached in a ViewHolder tag only when
            // there is no recycled view. Otherwise the recycled holder is reused, and every field
            // below is set again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.material_gridview_item, null);
                holder = new ViewHolder();
                holder.imageItem = (ImageView) convertView.findViewById(R.id.image_item);
                holder.fansScreenName = (TextView) convertView.findViewById(R.id.screen_name);
                holder.vertify = (TextView) convertView.findViewById(R.id.vertify);
                holder.numFans = (TextView) convertView.findViewById(R.id.nums);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setId(LAYOUT_INDEX + position); //设置视图index

            holder.layout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_button3_1));
            holder.layout.setPadding(0, 0, 0, 0);

            // If the entry is null, the recycled view keeps whatever the previous user left in it.
            User user = mFriendsList.get(position);
            if (user != null) {
                String imageUrl = user.getProfile_image_url();
                // An avatar already in the in-memory cache under its URL is set directly.
                // Otherwise ImageLoader loads it as an avatar, with the current theme.
                Bitmap bitmap = DataCache.getInstance().imageCache.get(imageUrl);
                if (bitmap != null) {
                    holder.imageItem.setImageBitmap(bitmap);
                } else {
                    mImageLoader.displayImage(imageUrl, holder.imageItem,
                            ImageLoader.TYPE_AVATAR, theme);
                }
                // 认证信息的显示
                if (user.isVerified()) {
                    holder.vertify.setVisibility(View.VISIBLE);
                    holder.vertify.setText(getResources().getString(
                            R.string.verified));
                    // Verified types 1 through 7 get the blue colour, and type 220 gets the daren
                    // label and colour. Any other verified type keeps the verified label in
                    // yellow.
                    if (user.getVerified_type() >= 1
                            && user.getVerified_type() <= 7) {
                        holder.vertify.setTextColor(getResources().getColor(
                                R.color.blue_v));
                    } else if (user.getVerified_type() == 220) {
                        holder.vertify.setText(getResources().getString(
                                R.string.daren));
                        holder.vertify.setTextColor(getResources().getColor(
                                R.color.daren));
                    } else {
                        holder.vertify.setTextColor(getResources().getColor(
                                R.color.yellow_v));
                    }
                } else {
                    holder.vertify.setVisibility(View.GONE);
                }
                holder.fansScreenName.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
                if (user.getScreenName() != null) {
                    holder.fansScreenName.setText(user.getScreenName());
                } else {
                    // Writing a space clears any name left over from a recycled cell.
                    holder.fansScreenName.setText(" ");
                }
                holder.numFans.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
                int numFans = user.getFollowers_count();
                String nFans = getString(R.string.followers);
                // Counts above 10000 are shown in units of wan using integer division. For
                // example, 25000 followers becomes 2 with the wan prefix, while exactly 10000 is
                // shown unchanged.
                if (numFans > 10000) {
                    numFans = numFans / 10000;
                    nFans = getString(R.string.wan) + getString(R.string.followers);
                }
                holder.numFans.setText(numFans + nFans);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imageItem;
            TextView fansScreenName;
            TextView vertify;
            TextView numFans;
            RelativeLayout layout;
        }
    }

    /**
     * Opens the tapped friend's profile page, passing the User object itself as the extra rather
     * than its id.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(mFragActivity, OthersMaterialActivity.class);
            // The position indexes mFriendsList directly. User must be Serializable for the
            // "user" extra.
            intent.putExtra("user", mFriendsList.get(position));
            mFragActivity.startActivity(intent);
        }
    };


}
