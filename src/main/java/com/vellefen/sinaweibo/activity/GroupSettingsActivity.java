/*
 * Shows the friend groups for the user held in DataCache as a list and lets the user add or delete
 * groups, with each server call run in a background task. initData fills the list from the groups
 * already cached and, when online, starts a refresh. LoadGroupData performs the create, delete or
 * refresh request and stores the fetched Groups in mGroups. Its onPostExecute then shows a result
 * toast and calls refresh, which writes mGroups back to the cache and redraws GroupAdapter. The
 * list's header row opens the new-group dialog, and each row's delete button opens a confirm
 * dialog; both dialogs swap their button labels on platforms below API level 14.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Group;
import com.vellefen.sinaweibo.domain.Groups;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupSettingsActivity extends BaseActivity {
    private UserModule mUserModule;
    private ListView mListView;
    /**
     * Backing list for GroupAdapter. initData and refresh replace it rather than change it, so it
     * starts empty and stays empty until groups are taken from the cache or fetched.
     */
    private List<Group> mGroupList = new ArrayList<Group>();
    private TextView mTitleText;
    private TextView mDoneButton;
    private TextView mBackButton;
    private BaseAdapter mGroupAdapter;
    private ProgressBar mRefreshProgressBar;
    /**
     * Last Groups object taken from the cache or fetched. LoadGroupData writes it on its worker
     * thread, and refresh reads it on the UI thread after the task finishes.
     */
    private Groups mGroups;
    /**
     * Header row holding the add-group icon and text. As the list's header it takes position 0, so
     * group rows start at position 1 in the ListView's click callbacks.
     */
    private LinearLayout mAddGroupLayout;
    /**
     * Request code matched in onActivityResult. A result is used only if it carries this code,
     * RESULT_OK and a non-empty group_name extra.
     */
    final int REQUEST_NEW_GROUP = 1;
    /**
     * The activity itself, kept for the inner listeners, dialogs and adapter that need a Context.
     */
    private GroupSettingsActivity mContext;
    private ImageView mCornerTop, mCornerBottom;
    private View mGrouSettingLayout, mTitleBarLayout;

    /**
     * Stores the activity in mContext and passes the title flag and the group_settings layout id
     * to the base class during construction, before any lifecycle callback runs.
     */
    public GroupSettingsActivity() {
        mContext = this;
        setTitleFlag(false);
        setLayoutResID(R.layout.group_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A name returned by another screen is sent as a private group through an ADD task, just
        // as the dialog does, but without checking connectivity first.
        if (requestCode == REQUEST_NEW_GROUP && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra("group_name");
            if (!TextUtils.isEmpty(name)) {
                HashMap<String, String> paraMap = new HashMap<String, String>();
                paraMap.put("name", name);
                paraMap.put("mode", "private");
                new LoadGroupData(Constant.LoadType.ADD).execute(paraMap);
            }
        }
    }

    @Override
    public void initData() {

        mUserModule = UserModule.getInstance(this);
        // Cached groups are shown right away when present. A null or empty cache leaves the list
        // empty until the refresh below completes.
        mGroups = DataCache.getInstance().groups;
        if (mGroups != null && mGroups.isGroupsNotEmpty()) {
            mGroupList = mGroups.getGroups();
        }
        // The 0 argument is ignored because the REFRESH branch of doInBackground reads no params.
        // With no connection nothing is fetched and the cached rows remain.
        if (Utils.hasInternet(this))
            new LoadGroupData(Constant.LoadType.REFRESH).execute(0);
    }


    @Override
    public void initView() {

        mGrouSettingLayout = findViewById(R.id.grou_setting_layout);
        mListView = (ListView) findViewById(R.id.group_list);
        mBackButton = (TextView) findViewById(R.id.back_button);
        mDoneButton = (TextView) findViewById(R.id.done_button);
        mTitleText = (TextView) findViewById(R.id.group_title);
        mRefreshProgressBar = (ProgressBar) findViewById(R.id.refresh_bar);
        mTitleBarLayout = findViewById(R.id.title_bar_layout);

        mAddGroupLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_group, null);
        ImageView addIcom = (ImageView) mAddGroupLayout.findViewById(R.id.add_icon);
        addIcom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_icon_plus));

        // Adding the header makes it row 0 of the ListView. Older platform versions require
        // headers to be added before setAdapter, which is called in initListener.
        mListView.addHeaderView(mAddGroupLayout);

        mCornerTop = (ImageView) findViewById(R.id.group_setting_corner_top);
        mCornerBottom = (ImageView) findViewById(R.id.group_setting_corner_bottom);

    }

    @Override
    public void initListener() {
        // The adapter reads mGroupList on every call, so reassigning that field and then calling
        // notifyDataSetChanged is enough to show new data.
        mGroupAdapter = new GroupAdapter();
        mListView.setAdapter(mGroupAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mBackButton.setOnClickListener(mViewOnClickListener);
        mDoneButton.setOnClickListener(mViewOnClickListener);
    }

    @Override
    public void initThemeResBacground() {
        mTitleBarLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
        // Padding is reset to zero after the background is applied because a drawable with its own
        // padding changes the view's padding.
        mTitleBarLayout.setPadding(0, 0, 0, 0);

        mGrouSettingLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));

        mBackButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
        // Buttons get explicit horizontal padding in dp converted to pixels, here 20 dp left and
        // 14 dp right. This replaces whatever padding the selector drawable supplied.
        mBackButton.setPadding(Utils.dip2px(this, 20), 0, Utils.dip2px(this, 14), 0);
        mBackButton.setTextColor(theme.getColorFromIdentifier(
                R.color.Mask_Title_color));

        mDoneButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_selector));
        mDoneButton.setPadding(Utils.dip2px(this, 14), 0, Utils.dip2px(this, 14), 0);
        mDoneButton.setTextColor(theme.getColorFromIdentifier(
                R.color.Mask_Title_color));

        mTitleText.setTextColor(theme.getColorFromIdentifier(
                R.color.Mask_Title_color));
        // A shadow with radius 1 and no offset, giving a thin outline around the title text.
        mTitleText.setShadowLayer(1, 0, 0,
                theme.getColorFromIdentifier(R.color.Mask_Title_shadow));

        TextView addTextView = (TextView) mAddGroupLayout.findViewById(R.id.add_text);
        addTextView.setTextColor(theme.getColorFromIdentifier(
                R.color.timeline_content));

        mCornerTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
        mCornerTop.setPadding(0, 0, 0, 0);

        mCornerBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
        mCornerBottom.setPadding(0, 0, 0, 0);
    }

    /**
     * Called from LoadGroupData.onPostExecute after every load type; its params are ignored.
     */
    @Override
    public void refresh(Object... params) {
        // If the fetched groups are null, the cache and the displayed list stay as they were. A
        // failed request leaves the old rows showing.
        if (mGroups != null) {
            DataCache.getInstance().groups = mGroups;
            mGroupList = mGroups.getGroups();
            mGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a dialog with a text field for the new group name. Only the button slot that carries
     * the OK label submits the name; for example, on API 10 the labels are swapped, so the
     * negative button reads OK and its listener sends the request. Every button press and a cancel
     * also toggle the soft keyboard.
     */
    private void addNewGroup() {
        final View editRemark = LayoutInflater.from(this).inflate(R.layout.add_remark, null);
        String dialogOk = getString(R.string.alert_dialog_ok);
        String dialogCancel = getString(R.string.alert_dialog_cancel);
        // Below API level 14 the platform lays out dialog buttons in the opposite order, so the
        // labels are exchanged to keep OK and Cancel in the same place on screen.
        if (UtilsForActivity.sdkLevelLessThan14()) {
            dialogOk = getString(R.string.alert_dialog_cancel);
            dialogCancel = getString(R.string.alert_dialog_ok);
        }
        AlertDialog eidtDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.new_group_name)
                .setView(editRemark)
                .setIcon(android.R.drawable.ic_input_add)
                .setNegativeButton(dialogCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UtilsForActivity.toggleSoftInput(mContext);
                        // This slot acts as OK only below API 14, where it carries the OK label;
                        // otherwise it just hides the keyboard.
                        if (UtilsForActivity.sdkLevelLessThan14()) {
                            EditText groupNameEdit = (EditText) editRemark.findViewById(R.id.remark_editview);
                            String newGroupName = groupNameEdit.getEditableText().toString();
                            // An empty name shows the content_isnotnull toast and starts no
                            // request. Without a network the no_internet toast is shown instead.
                            if (!TextUtils.isEmpty(newGroupName)) {

                                if (Utils.hasInternet(mContext)) {
                                    HashMap<String, String> paraMap = new HashMap<String, String>();
                                    paraMap.put("name", newGroupName);
                                    paraMap.put("mode", "private");
                                    new LoadGroupData(Constant.LoadType.ADD).execute(paraMap);
                                } else
                                    mApp.showToast(R.string.no_internet, 100, true);
                            } else
                                mApp.showToast(R.string.content_isnotnull, 100, true);
                        }
                    }
                })

                .setPositiveButton(dialogOk, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UtilsForActivity.toggleSoftInput(mContext);
                        // Mirror of the negative listener: this slot submits only from API 14
                        // upward, where it carries the OK label.
                        if (!UtilsForActivity.sdkLevelLessThan14()) {
                            EditText groupNameEdit = (EditText) editRemark.findViewById(R.id.remark_editview);
                            String newGroupName = groupNameEdit.getEditableText().toString();
                            if (!TextUtils.isEmpty(newGroupName)) {

                                if (Utils.hasInternet(mContext)) {
                                    HashMap<String, String> paraMap = new HashMap<String, String>();
                                    paraMap.put("name", newGroupName);
                                    paraMap.put("mode", "private");
                                    new LoadGroupData(Constant.LoadType.ADD).execute(paraMap);
                                } else
                                    mApp.showToast(R.string.no_internet, 100, true);
                            } else
                                mApp.showToast(R.string.content_isnotnull, 100, true);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UtilsForActivity.toggleSoftInput(mContext);
                    }
                }).create();

        // SOFT_INPUT_ADJUST_RESIZE lets the dialog window resize when the keyboard opens, so the
        // input field stays visible.
        eidtDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        eidtDialog.setCanceledOnTouchOutside(true);
        eidtDialog.show();
    }


    /**
     * Runs one group request off the UI thread, using the task's own mLoadType to decide which.
     */
    private class LoadGroupData extends AsyncTask<Object, Void, Void> {
        private final Constant.LoadType mLoadType;
        /**
         * deleteResult and isAddGroupOk are set in doInBackground and read in onPostExecute;
         * AsyncTask makes those writes visible on the UI thread. Both stay false for load types
         * that do not set them.
         */
        private boolean deleteResult;
        private boolean isAddGroupOk;

        public LoadGroupData(Constant.LoadType loadType) {
            // The type is stored in the task itself. Both doInBackground and onPostExecute read it
            // from there when they run.
            mLoadType = loadType;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The bar is hidden whatever the outcome, including after failed requests.
            mRefreshProgressBar.setVisibility(View.GONE);
            // Only DELETE and ADD show a toast; REFRESH finishes silently.
            switch (mLoadType) {
                case DELETE:
                    if (deleteResult)
                        mApp.showToast(R.string.delete_sucess, 500, true);
                    else
                        mApp.showToast(R.string.delete_fail, 500, true);
                    break;
                case ADD:
                    if (isAddGroupOk)
                        mApp.showToast(R.string.add_ok, 500, true);
                    else
                        mApp.showToast(R.string.new_group_failed, 500, true);
                    break;
                default:
                    break;
            }
            // refresh runs after every type, so a failed delete or add reapplies the unchanged
            // mGroups and the rows stay as they were.
            refresh(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the bar is visible for the whole
            // request.
            mRefreshProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Object... params) {
            // Every fetch asks for mode all using the cached user's id, so DataCache must already
            // hold a user when any branch reaches a refresh.
            HashMap<String, String> paraMap = new HashMap<String, String>();
            switch (mLoadType) {
                case DELETE:
                    // params[0] must be the Long group id passed by a row's delete button. Groups
                    // are re-fetched only when the delete succeeds, so on failure mGroups keeps
                    // its previous value.
                    deleteResult = mUserModule.deleteFriendGroup((Long) params[0]);
                    if (deleteResult) {
                        paraMap.put("uid", String.valueOf(DataCache.getInstance().user.getId()));
                        paraMap.put("mode", "all");
                        mGroups = mUserModule.refreshGroupsData(paraMap);
                    }
                    break;
                case ADD:
                    // params[0] must be the name and mode map built by the dialog or by
                    // onActivityResult. A null group counts as failure: isAddGroupOk stays false
                    // and no re-fetch is made.
                    Group group = mUserModule.createFriendGroup((HashMap<String, String>) params[0]);
                    if (group != null) {
                        isAddGroupOk = true;
                        paraMap.put("uid", String.valueOf(DataCache.getInstance().user.getId()));
                        paraMap.put("mode", "all");
                        mGroups = mUserModule.refreshGroupsData(paraMap);
                    }
                    break;
                case REFRESH:
                    paraMap.put("uid", String.valueOf(DataCache.getInstance().user.getId()));
                    paraMap.put("mode", "all");
                    // The result replaces mGroups even when it is null, in which case refresh
                    // skips the update.
                    mGroups = mUserModule.refreshGroupsData(paraMap);
                    break;

                default:
                    break;
            }
            return null;
        }

    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the add-group header. Taps on group rows do nothing here, since
            // deletion goes through each row's own button.
            if (position == 0) {
                addNewGroup();
            }
        }
    };

    private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //返回和完成我都做同样处理
                case R.id.back_button:
                case R.id.done_button:
                    // The activity is finished first; System.gc only asks the runtime to collect
                    // and does not wait for it.
                    finish();
                    System.gc();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Positions here are adapter positions starting at 0 for the first group; the ListView header
     * is not counted. getItemId returns that position rather than the group's id.
     */
    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mGroupList.size();
        }

        @Override
        public Object getItem(int position) {

            return mGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated and themed only when no recycled view is offered. Recycled rows
            // reuse the ViewHolder stored in their tag, so colours and button padding are applied
            // just once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.group_list_item, null);
                viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
                viewHolder.deleteGroup = (Button) convertView.findViewById(R.id.group_delete_icon);


                viewHolder.groupName.setTextColor(theme.getColorFromIdentifier(R.color.timeline_content));

                viewHolder.deleteGroup.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_m_selector));
                viewHolder.deleteGroup.setPadding(Utils.dip2px(mContext, 12), 0,Utils.dip2px(mContext, 12), 0);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.groupName.setText(mGroupList.get(position).getName());
            // The row's view id is set to its adapter position.
            convertView.setId(position);
            // A new listener is attached on every bind so that it captures this call's position.
            // This matters when a recycled row is reused for another group.
            viewHolder.deleteGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String delete = getString(R.string.delete);
                    String dialogCancel = getString(R.string.cancel);
                    // The same label swap as in addNewGroup, so Delete and Cancel keep their
                    // on-screen places below API 14.
                    if (UtilsForActivity.sdkLevelLessThan14()) {
                        delete = getString(R.string.cancel);
                        dialogCancel = getString(R.string.delete);
                    }
                    new AlertDialog.Builder(mContext).setTitle(R.string.delete_group_confirm).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(dialogCancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The group id is read from mGroupList at the moment of the tap, using
                            // the captured position. The request runs only when online; otherwise
                            // a short toast appears.
                            if (UtilsForActivity.sdkLevelLessThan14()) {
                                if (Utils.hasInternet(mContext))
                                    new LoadGroupData(Constant.LoadType.DELETE).execute(Long.valueOf(mGroupList.get(position).getId()));
                                else
                                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setPositiveButton(delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!UtilsForActivity.sdkLevelLessThan14()) {
                                if (Utils.hasInternet(mContext))
                                    new LoadGroupData(Constant.LoadType.DELETE).execute(Long.valueOf(mGroupList.get(position).getId()));
                                else
                                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).create().show();
                }
            });
            return convertView;
        }

        /**
         * Holds the name text and delete button of one row so that getView does not repeat
         * findViewById on recycled rows.
         */
        private class ViewHolder {
            TextView groupName;
            Button deleteGroup;

        }

    }
}
