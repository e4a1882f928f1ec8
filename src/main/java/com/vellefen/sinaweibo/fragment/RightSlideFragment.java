/*
 * Side panel of shortcuts for starting a new post, shown on the right of the main screen. onAttach
 * takes the host MainFragmentActivity and its theme, onViewCreated looks up the five icon/label
 * pairs and registers this fragment as their click listener, and onResume re-applies themed
 * drawables and colors. initView must run before initListener and initTheme, because both
 * dereference the view fields it fills. Each click closes the host's right layout and then starts
 * a compose or image activity with integer "task_type" codes in the intent.
 */
package com.vellefen.sinaweibo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.DisposeNewBlogImageActivity;
import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.activity.WeiboNewBlogActivity;
import com.vellefen.sinaweibo.theme.Theme;

public class RightSlideFragment extends Fragment implements OnClickListener {

    /**
     * Set in onAttach; the cast there means this fragment can only be attached to a
     * MainFragmentActivity.
     */
    private MainFragmentActivity fActivity;// 代表关联的父activity

    /**
     * Copied from the host at attach time; if that is null, initTheme builds its own Theme from
     * the host.
     */
    private Theme theme;

    // 主页界面右侧View
    private RelativeLayout mScreenIndexRightLayout;

    /**
     * Each icon has a matching label below; the two share a case in onClick, so tapping either
     * starts the same action.
     */
    private ImageView newblogIcon, cameraIcon, filterIcon, puzzleIcon,
            locationIcon;

    private TextView newblogLabel, cameraLabel, filterLabel, puzzleLabel,
            locationLabel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to any other Activity type throws ClassCastException here.
        this.fActivity = (MainFragmentActivity) activity;
        this.theme = fActivity.theme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weibo_slider_right, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        initListener();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so drawables and colors are looked up from the theme again each
        // time the fragment returns, not only on first display.
        initTheme();
        super.onResume();
    }

    /**
     * Only the plain-post action uses this slide-in transition; the other actions call
     * startActivity and get the default animation.
     */
    private void startActivityAni(Intent intent) {
        super.startActivity(intent);
        fActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Public, but it touches every view field, so it must not be called before onViewCreated has
     * run initView, or it throws NullPointerException.
     */
    public void initTheme() {

        if (null == theme) {
            theme = new Theme(fActivity);
        }

        initResource();
        initTextStyle();
    }

    /**
     * Resolves each resource id through the theme rather than the default resources, for the five
     * icons and the panel background.
     */
    private void initResource() {
        newblogIcon.setImageDrawable(theme
                .getDrawableFromIdentifier(R.drawable.newbar_icon_1));
        cameraIcon.setImageDrawable(theme
                .getDrawableFromIdentifier(R.drawable.newbar_icon_2));
        filterIcon.setImageDrawable(theme
                .getDrawableFromIdentifier(R.drawable.newbar_icon_3));
        puzzleIcon.setImageDrawable(theme
                .getDrawableFromIdentifier(R.drawable.newbar_icon_4));
        locationIcon.setImageDrawable(theme
                .getDrawableFromIdentifier(R.drawable.newbar_icon_5));
        mScreenIndexRightLayout
                .setBackgroundDrawable(theme
                        .getDrawableFromIdentifier(R.drawable.slider_right_background_repeat));
    }

    /**
     * All five labels get the same themed color.
     */
    private void initTextStyle() {
        newblogLabel.setTextColor(theme
                .getColorFromIdentifier(R.color.New_Rightbar_color));
        cameraLabel.setTextColor(theme
                .getColorFromIdentifier(R.color.New_Rightbar_color));
        filterLabel.setTextColor(theme
                .getColorFromIdentifier(R.color.New_Rightbar_color));
        puzzleLabel.setTextColor(theme
                .getColorFromIdentifier(R.color.New_Rightbar_color));
        locationLabel.setTextColor(theme
                .getColorFromIdentifier(R.color.New_Rightbar_color));

    }

    /**
     * Both the icon and its label are registered because onClick accepts either id.
     */
    private void initListener() {
        this.newblogIcon.setOnClickListener(this);

        this.cameraIcon.setOnClickListener(this);
        this.filterIcon.setOnClickListener(this);
        this.puzzleIcon.setOnClickListener(this);
        this.locationIcon.setOnClickListener(this);

        this.newblogLabel.setOnClickListener(this);
        this.cameraLabel.setOnClickListener(this);
        this.filterLabel.setOnClickListener(this);
        this.puzzleLabel.setOnClickListener(this);
        this.locationLabel.setOnClickListener(this);
    }

    /**
     * Every id must exist in the weibo_slider_right layout; a missing one leaves its field null
     * and initListener then fails.
     */
    private void initView(View view) {


        this.mScreenIndexRightLayout = (RelativeLayout) view
                .findViewById(R.id.index_slider_right);

        this.newblogIcon = (ImageView) view
                .findViewById(R.id.index_right_newblog);

        this.cameraIcon = (ImageView) view.findViewById(R.id.index_right_camera);
        this.filterIcon = (ImageView) view.findViewById(R.id.index_right_filter);
        this.puzzleIcon = (ImageView) view.findViewById(R.id.index_right_puzzle);
        this.locationIcon = (ImageView) view
                .findViewById(R.id.index_right_location);

        this.newblogLabel = (TextView) view
                .findViewById(R.id.index_right_newblog_t);

        this.cameraLabel = (TextView) view.findViewById(R.id.index_right_camera_t);
        this.filterLabel = (TextView) view.findViewById(R.id.index_right_filter_t);
        this.puzzleLabel = (TextView) view.findViewById(R.id.index_right_puzzle_t);
        this.locationLabel = (TextView) view
                .findViewById(R.id.index_right_location_t);

    }

    @Override
    public void onClick(View v) {
        // The panel is closed before the new activity starts; clicks from any id not listed fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.index_right_newblog:
            case R.id.index_right_newblog_t:
                fActivity.closeRightLayout();
                openToEditNewWeibo();
                break;
            case R.id.index_right_camera:
            case R.id.index_right_camera_t:
                fActivity.closeRightLayout();
                takePicAndNewWeibo();
                break;
            case R.id.index_right_filter:
            case R.id.index_right_filter_t:
                fActivity.closeRightLayout();
                getGallaryPicAndNewWeibo();
                break;
            case R.id.index_right_puzzle:
            case R.id.index_right_puzzle_t:
                fActivity.closeRightLayout();
                startPintuAndNewWeibo();
                break;
            case R.id.index_right_location:
            case R.id.index_right_location_t:
                fActivity.closeRightLayout();
                startLocationAndNewWeibo();
                break;
        }
    }

    /**
     * task_type 0 with the right_in/left_out transition; the codes are read by the target
     * activity, this class only sets them.
     */
    private void openToEditNewWeibo() {
        Intent intent = new Intent(fActivity, WeiboNewBlogActivity.class);
        intent.putExtra("task_type", 0);
        startActivityAni(intent);
    }

    /**
     * Same target as the gallery and puzzle actions; only task_type differs (5, 6, 7), with
     * pic_from_other set to the int 2.
     */
    private void takePicAndNewWeibo() {
        Intent intent = new Intent(fActivity, DisposeNewBlogImageActivity.class);
        intent.putExtra("task_type", 5);
        intent.putExtra("pic_from_other", 2);
        startActivity(intent);
    }

    /**
     * task_type 6 to the image activity.
     */
    private void getGallaryPicAndNewWeibo() {

        Intent intent = new Intent(fActivity, DisposeNewBlogImageActivity.class);
        intent.putExtra("task_type", 6);
        intent.putExtra("pic_from_other", 2);
        startActivity(intent);
    }

    /**
     * task_type 7 to the image activity.
     */
    private void startPintuAndNewWeibo() {
        Intent intent = new Intent(fActivity, DisposeNewBlogImageActivity.class);
        intent.putExtra("task_type", 7);
        intent.putExtra("pic_from_other", 2);
        startActivity(intent);
    }

    /**
     * Here pic_from_other is put as a boolean while the image actions put an int, so a reader of
     * this extra must use the getter matching the action that sent it.
     */
    private void startLocationAndNewWeibo() {
        Intent intent = new Intent(fActivity, WeiboNewBlogActivity.class);
        intent.putExtra("task_type", 8);
        intent.putExtra("pic_from_other", true);
        startActivity(intent);
    }

}
