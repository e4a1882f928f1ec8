/*
 * Fragment that shows the home timeline in a pull-to-refresh list, with a popup for choosing a
 * content filter (feature 0–4) and a source: all statuses, the mutual-follow list or one group.
 * Setup runs onAttach, which stores the host, then onCreate, which copies shared objects from it,
 * then onViewCreated, which finds views, then onActivityCreated, which calls initView,
 * initListener, initThemeResBacground and initData in that order because each uses fields set by
 * the one before. Loads run through IndexStatusAsyncTask, or IndexBilateralAsyncTask when
 * isBilateral is set; most of them push feature and list_id into the shared StatusesModule in
 * onPreStart. Their completion callbacks copy the module's status list into mIndexList and redraw
 * WeiboIndexAdapter. The mLoading flag keeps refresh and load-more requests from overlapping, and
 * the completion and failure callbacks reset it.
 */
package com.vellefen.sinaweibo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.guohead.sdk.GHView;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.MainFragmentActivity;
import com.vellefen.sinaweibo.activity.OthersMaterialActivity;
import com.vellefen.sinaweibo.activity.WeiboDetailActivity;
import com.vellefen.sinaweibo.activity.WeiboNewBlogActivity;
import com.vellefen.sinaweibo.activity.WeiboShowImageViewActivity;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.asynctask.IndexBilateralAsyncTask;
import com.vellefen.sinaweibo.asynctask.IndexStatusAsyncTask;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.Group;
import com.vellefen.sinaweibo.domain.Groups;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.EmotionUtil;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.SettingUtils;
import com.vellefen.sinaweibo.utils.TextViewClickableSpan;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;
import com.vellefen.sinaweibo.view.StatusItemViewHolder;
import com.vellefen.sinaweibo.view.VellefenToast;

import java.util.HashMap;
import java.util.List;

public class IndexPageFragment extends BaseFragment {
	/**
	 * Host activity, cast in onAttach; onCreate and most other methods take context, theme,
	 * network type and the app object from it.
	 */
	private MainFragmentActivity mainActivity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Offset added to a row's adapter position to form that row view's id, and subtracted again on
     * click; position 3 gets id 10000003.
     */
    private final int itemIdDelta = 10000000;
    private DataCache dataCache;
	/**
	 * Five translate animations that slide groupMask to the 2, 42, 82, 122 and 162 dip slots; each
	 * starts at the fromX value of 2 dip it had when initLeftWindow built them.
	 */
	private TranslateAnimation zeroAnimation;
	private TranslateAnimation firstAnimation;
	private TranslateAnimation secondAnimation;
	private TranslateAnimation thirdAnimation;
	private TranslateAnimation fourthAnimation;
	
	private WeiboIndexAdapter indexAdapter;
	private GroupAdapter groupAdapter;
	/**
	 * Set to true before a network load starts and back to false in the completion and failure
	 * callbacks; refresh and load-more requests are ignored while it is true.
	 */
	private boolean mLoading = false;
    /**
     * Public flag; within this class it is only written by fillDataComplete, which sets it back to
     * true.
     */
    public boolean clickable = true;
	/**
	 * Content filter chosen in the popup and saved with SettingUtils. It is the index into
	 * radioBtn and picks the mask slot in setGroupBackground. A value of 2 switches thumbnails to
	 * netType.getTimelinePictureUrl and to larger sizes.
	 */
	private int feature = 0;
	/**
	 * Group id handed to StatusesModule. A value of 0 together with feature 0 is the unfiltered
	 * timeline (see isAllStatus), and a group row sets it to that group's id. The mutual-follow
	 * choice stores 1 in fillData and -1 in GroupAdapter.
	 */
	private long list_id = 0;
	/**
	 * Handle of the current timeline task; resetIndexStatusTask cancels it and clears the field
	 * before a new task is stored.
	 */
	private AsyncTask<HashMap<String, String>, Void, Throwable> indexStatusTask;
	
	private AsyncTask<HashMap<String, String>, Void, Throwable> indexBilateralTask;
	
	private AsyncTask<Void, Void, Throwable> infoNewsTask;
	
	/**
	 * Request code for WeiboDetailActivity; a RESULT_OK result with this code means the status at
	 * the returned POSITION was deleted.
	 */
	private final int DETAIL_DETELE_RESULT = 1005;
    /**
     * Pixel x of the slot groupMask currently sits in; each reset*Status method updates it.
     */
    int fromX = 0;

	/**
	 * True while the mutual-follow list is shown. Refresh, load-more and filter changes then go
	 * through IndexBilateralAsyncTask instead of IndexStatusAsyncTask.
	 */
	public boolean isBilateral = false;
	/**
	 * Filter buttons ordered by feature value (all, write, picture, video, music), so
	 * radioBtn[feature] is the button to highlight.
	 */
	private RadioButton [] radioBtn;
	
	private StatusesModule mStatusesModule;
	private User mUser;
	/**
	 * Rows backing WeiboIndexAdapter. After each load it is taken from
	 * StatusesModule.statuses.getStatusList(), and it is null when nothing is loaded or the
	 * fragment was detached.
	 */
	private List<com.vellefen.sinaweibo.domain.Status> mIndexList;
	/**
	 * Groups listed in the popup, taken from DataCache or, when that has none, from UserModule's
	 * local data; GroupAdapter puts two fixed rows before them.
	 */
	private List<Group> mGroupList;
    /**
     * Number of new statuses reported by the last fill or refresh; rows whose position is below it
     * show their time in the new-status color.
     */
    private int mRefreshNum = 0;
    
    private TextView mIndexAccountName;
    private View mTitleLayout;
    private ImageView mIndexTitleCorner;
    private View mIndexTieleLeft;
    private ImageView mIndexPlusBtn;
    private View mIndexLayout;
    private CustomListView mIndexListView;
    
    /**
     * left popupwindow view
     */
    private ImageView mIndexGroupChoseBtn;
    /**
     * Popup content, inflated once in initView and reused each time showGroup creates leftPopup
     * again.
     */
    private View leftWindow;
    /**
     * Created on demand in showGroup and set to null when dismissed, so its height is worked out
     * again from the current group count each time it opens.
     */
    private PopupWindow leftPopup;
    private RadioButton leftAllBtn;
    private RadioButton leftWriteBtn;
    private RadioButton leftPictureBtn;
    private RadioButton leftMusicBtn;
    private RadioButton leftVideoBtn;
    private ImageView groupMask;
    private ListView leftGroupList;
    /**
     * Ad header row. It is added to the list only when is_ad_show is true, and it then moves every
     * status row down one position.
     */
    private View ghViewLayout;
    private GHView ghView;
    private ImageView ghControlView;
    /**
     * Set by updateAD from preferences. While true, the ad header is in the list, ads load after
     * each fillDataComplete and the long-press offset is 2. Closing the ad clears it.
     */
    private boolean is_ad_show;
    private NetType netType;
    /**
     * Label of the chosen source, saved with SettingUtils. GroupAdapter compares it, ignoring
     * case, with each row's label to highlight the current choice, so it must not be null when
     * rows are drawn.
     */
    private String selectedGroupName;
    
    /**
     * Public no-argument constructor, which the framework needs in order to re-create the
     * fragment.
     */
    public IndexPageFragment(){
    	
    }
    
    @Override
    public void onAttach(Activity activity) {
     Log.i("Fragment", "FragmentA onAttach");
    	super.onAttach(activity);
    	// The cast requires the host to be a MainFragmentActivity; any other host fails here with
    	// ClassCastException.
    	mainActivity = (MainFragmentActivity)activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mInflater, theme and mApp are inherited fields. theme can still be null here, and
		// initThemeResBacground creates one in that case.
		mInflater = mainActivity.getLayoutInflater();
		theme = mainActivity.theme;
		netType = mainActivity.netType;
		mApp = mainActivity.mApp;
		// Hands the choice of screen orientation back to the system while this fragment is shown.
		mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		mStatusesModule = StatusesModule.getInstance(mainActivity);
		// Created before any view exists so that initData can attach it, and so that
		// onActivityResult can notify it.
		indexAdapter = new WeiboIndexAdapter();
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the view to the
		// container itself.
		return inflater.inflate(R.layout.weibo_index, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // Only looks the views up; listeners and theming are applied in onActivityCreated once the
        // host activity's data is available.
        mTitleLayout = view.findViewById(R.id.index_title_layout);
        mIndexTitleCorner = (ImageView)view.findViewById(R.id.index_title_corner);
        mIndexLayout = view.findViewById(R.id.index_layout);
        mIndexListView = (CustomListView)view.findViewById(R.id.index_listview);
        mIndexTieleLeft = view.findViewById(R.id.index_title_left);
        mIndexGroupChoseBtn = (ImageView) view.findViewById(R.id.index_groupchose);
        mIndexPlusBtn = (ImageView)view.findViewById(R.id.index_plus);
        mIndexAccountName = (TextView)view.findViewById(R.id.index_account_name);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		// The order matters. initView builds leftWindow, the radio buttons and the ad header;
		// initListener wires them; initThemeResBacground styles the popup buttons; initData
		// attaches the adapter and loads, and fillData reads radioBtn at the end.
		initView();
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
    public void onDestroyView() {
    	super.onDestroyView();
        // Drops the references into the destroyed view hierarchy; onViewCreated finds them again
        // if the view is recreated.
        mTitleLayout = null;
        mIndexTitleCorner = null;
        mIndexLayout = null;
        mIndexListView = null;
        mIndexTieleLeft = null;
        mIndexGroupChoseBtn = null;
        mIndexPlusBtn = null;
        mIndexAccountName = null;
    }

    @Override
    public void onDestroy() {
    	// Cancels running loads before teardown so that their result callbacks do not run against
    	// a destroyed fragment.
    	resetInfoNewsTask();
		resetIndexBilateralTask();
		resetIndexStatusTask();
		mUser = null;
        // The ad view holds its own resources and is destroyed explicitly; nulling it stops a
        // second destroy.
        if(ghView!=null){
        	ghView.destroy();
        	ghView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
    	super.onDetach();
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
        case DETAIL_DETELE_RESULT:
        	if(resultCode == Activity.RESULT_OK){
            	// The detail screen returns the adapter position of the status it deleted. The
            	// status is removed from StatusesModule by that index, and mIndexList is read
            	// again so the adapter count matches the module.
            	int deletePosition = data.getExtras().getInt("POSITION");
            	StatusesModule.getInstance(mainActivity).deleteStatusFromLocation(deletePosition);
    			mIndexList = mStatusesModule.statuses.getStatusList();
    			indexAdapter.notifyDataSetChanged();
            }
        	break;
        }
    }
    
	@Override
	public void initView() {
    	// The signed-in user is read from the database only when DataCache has none yet; mUser and
    	// the avatar-click check both rely on it.
    	dataCache = DataCache.getInstance();
		if (dataCache.user == null) {
			long userId = Utils.getUserId(mainActivity);
			dataCache.user = SQLiteProviderCommon.providerFactory(mainActivity).findUserById(String.valueOf(userId));
		}
		mUser = dataCache.user;
		// Must run before the header check below, because it sets is_ad_show.
		updateAD();
		LayoutInflater mInflater = LayoutInflater.from(mainActivity);
		leftWindow = mInflater.inflate(R.layout.weibo_slider_left, null);
		ghViewLayout = mInflater.inflate(R.layout.index_header_gh, null);
		ghView = (GHView)ghViewLayout.findViewById(R.id.index_mGHView_1);
		ghControlView = (ImageView)ghViewLayout.findViewById(R.id.topic_bottom_corner);
		ghView.setAdUnitId("YOUR_AD_UNIT_ID");
		if(is_ad_show){
			// With the header added, the first status moves from list position 1 to 2; the
			// long-press handler adds the same offset back.
			mIndexListView.addHeaderView(ghViewLayout);
		}
		initLeftWindow();
	}

	@Override
	public void initListener() {
        mIndexListView.setonRefreshListener(new DropDownRefreshListener());
        mIndexListView.setOnClickmMoreViewListener(new MoreOnClickListener());
		mIndexListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// List positions include header rows: without the ad the first status is at
				// position 1, with it at position 2. Positions outside the status list are
				// ignored, but the long press is still consumed by returning true.
				int offset = is_ad_show ? 2 : 1;
				if (position >= offset && position - offset < mIndexList.size()) {
					longClickAction(position - offset);
				}
				return true;
			}
		});
        mIndexTieleLeft.setOnClickListener(lefeLayoutListener);
        mIndexPlusBtn.setOnClickListener(rightLayoutListener);
        // A long press on the plus button opens the new-post editor, while a tap opens the right
        // layout.
        mIndexPlusBtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				openToEditNewWeibo();
				return true;
			}
		});
        initLeftWindowListener();
        // Scroll callback from CustomListView. On a Wi-Fi connection it queues full-size images of
        // the visible rows for pre-download. It does nothing when the first visible item is the
        // header or when the last visible item is the last one in the list.
        loadImageCallback = new CustomListView.LoadImageCallback() {
			
			@Override
			public void notLoadImageCallback() {
				
			}
			
			@Override
			public void loadImageCallback(int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				if (Utils.hasInternet(mainActivity) && 
						Utils.isWiFiNetworkUsed(mainActivity) && 
						(firstVisibleItem > 0) && !((firstVisibleItem + visibleItemCount) == totalItemCount)) {
					// i is a list position and i - 1 turns it into an mIndexList index by skipping
					// the single header; because firstVisibleItem is above 0, i - 1 never goes
					// negative.
					for (int i = firstVisibleItem; (i < mIndexList.size()) && (i < (firstVisibleItem + visibleItemCount)); i++) {
						com.vellefen.sinaweibo.domain.Status tmpStatus = mIndexList.get(i - 1);
						String retImage = "";
                        String showImageUrl;
                        // Uses the same thumbnail URL rule as the adapter, so the bitmap lookup
                        // below finds the same cached image.
                        if (feature == 2) {
                            showImageUrl = netType.getTimelinePictureUrl(tmpStatus.getThumbnail_pic());
                        }else{
                            showImageUrl = tmpStatus.getThumbnail_pic();
                        }

                        // For a retweet, the retweeted status's original picture is prefetched
                        // instead of the outer status's; an empty string means there is no
                        // picture.
                        if (tmpStatus.getRetweeted_status() != null) {
                            if (tmpStatus.getRetweeted_status().getOriginal_pic().length() > 0) {
                                retImage = tmpStatus.getRetweeted_status().getOriginal_pic();
                            }
                        } else {
                            if (tmpStatus.getOriginal_pic().length() > 0) {
                                retImage = tmpStatus.getOriginal_pic();
                            }
                        }

                        // The cached thumbnail bitmap and the original URL go through
                        // Utils.adaptationImageUrl before being queued, so the URL actually
                        // fetched comes from that helper.
                        Bitmap showImageBitmap = imageLoader.getShowImageBitmap(showImageUrl);
                        retImage = Utils.adaptationImageUrl(mainActivity, showImageBitmap, retImage);
                        imageLoader.preDownloadImageMethod(retImage);
					}
				}
			}
		};
		mIndexListView.setLoadImageCallback(loadImageCallback);
		// Tapping the ad's corner hides, destroys and removes the header and clears is_ad_show,
		// which brings the long-press offset back to 1.
		ghControlView.setOnClickListener(new OnClickListener() {
		@Override
			public void onClick(View v) {
				if(is_ad_show){
					if(v.getId() == R.id.topic_bottom_corner){
						ghViewLayout.setVisibility(View.GONE);
						ghView.destroy();
						mIndexListView.removeHeaderView(ghViewLayout);
						mIndexListView.invalidate();
						is_ad_show = false;
					}
				}
			}
		});
	}
	@Override
	public void initThemeResBacground() {
        // theme comes from the host and may be null; a fresh Theme keeps the drawable lookups
        // below working.
        if (theme == null) {
            theme = new Theme(mainActivity);
        }

        // Setting a background drawable can apply that drawable's padding to the view, so the
        // padding is reset to zero afterwards.
        mTitleLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_timeline_ref_top));
        mTitleLayout.setPadding(0,0,0,0);

        mIndexTitleCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
        mIndexTitleCorner.setPadding(0,0,0,0);

        mIndexLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.index_listview_bg_repeat));

        mIndexTieleLeft.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_title_selector));
        mIndexTieleLeft.setPadding(0,0,0,0);

        mIndexPlusBtn.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.button_icon_plus));
        mIndexPlusBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_m_selector));
        // 8 dip of padding, converted to pixels, around the plus icon.
        int padding = Utils.dip2px(mainActivity, 8);
        mIndexPlusBtn.setPadding(padding, padding, padding, padding);

        mIndexAccountName.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
        mIndexAccountName.setShadowLayer(1, 0, 0, theme.getColorFromIdentifier(R.color.Mask_Title_shadow));
        
        // Popup background and the five filter buttons. They exist here because initView already
        // inflated leftWindow and ran initLeftWindow.
        leftWindow.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_bar_bg));
        leftAllBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_all_on));
        leftWriteBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_write_on));
        leftPictureBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_pic_on));
        leftMusicBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_music_on));
        leftVideoBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_video_on));
        		
        
	}

	@Override
	public void initData() {
		// The adapter is attached before fillData so that its notifyDataSetChanged calls reach the
		// list.
		mIndexListView.setAdapter(indexAdapter);
		fillData();
	}

    private void fillData() {
		//如果是切换了账号
		if (Utils.getIsUpdateAccount(mainActivity)) {
			// Account-switch path. The flag is cleared first so the reset happens once, and the
			// saved group is set back to 0 (all). Data comes from the network when it is
			// reachable, otherwise from local storage.
			Utils.setUpdateAccount(mainActivity, false);
			SettingUtils.setGroupIdSettingIndex(mainActivity, 0L);
            setGroupBackground();
            titleNameSettingNormal();
			if (Utils.hasInternet(getActivity())) {
				fillIndexDataFromNet();
			}else{
				fillIndexDataFromLocal();
			}
		}else {
			//如果没有切换账号
			feature = SettingUtils.getIsFeatureIndex(mainActivity);
            setGroupBackground();
			// Mutual-follow mode sets list_id to 1 here, so isAllStatus() returns false for it.
			if (SettingUtils.getIsAttentionIndex(mainActivity)) {
				isBilateral = true;
				mIndexAccountName.setText(getResources().getString(R.string.mutual_attention));
				list_id = 1L;
			}else{
				list_id = SettingUtils.getGroupIdSettingIndex(mainActivity);
				// A positive saved id means a specific group, titled with the selectedGroupName
				// that initLeftWindow read from settings.
				if (Long.valueOf(list_id)>0L) {
					mIndexAccountName.setText(selectedGroupName);
				}else{
					titleNameSettingNormal();
				}
			}
			//已经获取到了首页数据
			if (mIndexList!=null&&!mIndexList.isEmpty()) {
				// The fragment instance keeps mIndexList across view recreation, so a non-empty
				// list is only redrawn rather than reloaded.
				indexAdapter.notifyDataSetChanged();
				//没有获取到首页数据
			}else{
				fillIndexDataFromLocal();
			}
		}
		// Runs on both paths so the popup buttons match the current feature.
		setRadioBtnAlpha();
	}

    private void initLeftWindow(){
    	leftAllBtn = (RadioButton)leftWindow.findViewById(R.id.index_left_radiobutton_all);
    	leftWriteBtn = (RadioButton)leftWindow.findViewById(R.id.index_left_radiobutton_write);
    	leftPictureBtn = (RadioButton)leftWindow.findViewById(R.id.index_left_radiobutton_picture);
    	leftMusicBtn = (RadioButton)leftWindow.findViewById(R.id.index_left_radiobutton_music);
    	leftVideoBtn = (RadioButton)leftWindow.findViewById(R.id.index_left_radiobutton_video);
    	leftGroupList = (ListView)leftWindow.findViewById(R.id.index_left_listview);
    	radioBtn = new RadioButton[]{leftAllBtn,leftWriteBtn,leftPictureBtn,leftVideoBtn,leftMusicBtn};
    	fromX = Utils.dip2px(mainActivity,2);
    	groupMask = (ImageView)leftWindow.findViewById(R.id.index_left_mask);
    	// Slots are 40 dip apart starting at 2 dip. resetMusicStatus uses the 122 dip animation
    	// and resetVideoStatus the 162 dip one, although the feature values are 3 for video and 4
    	// for music.
    	zeroAnimation = new TranslateAnimation(fromX, Utils.dip2px(mainActivity,2), 0f, 0f);
    	firstAnimation = new TranslateAnimation(fromX, Utils.dip2px(mainActivity,42), 0f, 0f);
    	secondAnimation = new TranslateAnimation(fromX, Utils.dip2px(mainActivity,82), 0f, 0f);
    	thirdAnimation = new TranslateAnimation(fromX, Utils.dip2px(mainActivity,122), 0f, 0f);
    	fourthAnimation = new TranslateAnimation(fromX, Utils.dip2px(mainActivity,162), 0f, 0f);
    	// The mask's layout position itself never changes, which is why every animation can start
    	// from the same 2 dip origin.
    	zeroAnimation.setFillAfter(true);//图片停在动画结束位置
    	firstAnimation.setFillAfter(true);
    	secondAnimation.setFillAfter(true);
    	thirdAnimation.setFillAfter(true);
    	fourthAnimation.setFillAfter(true);
    	// Must run before the group list draws, because GroupAdapter.getView calls
    	// equalsIgnoreCase on selectedGroupName.
    	getDefaultSeletedGroupName();
        // The constructor loads mGroupList, so the list has rows before showGroup first runs.
        groupAdapter = new GroupAdapter(mainActivity);
    	leftGroupList.setAdapter(groupAdapter);
    }

    private void getDefaultSeletedGroupName(){
    	selectedGroupName = SettingUtils.getGroupNameSettingIndex(mainActivity);
    	// With nothing saved, the "all" label is used, which highlights row 0 of the group list.
    	if (TextUtils.isEmpty(selectedGroupName)) {
    		selectedGroupName = getString(R.string.all_group);
		}
    }
    
    private void initLeftWindowListener(){
    	leftAllBtn.setOnClickListener(leftWindowListener);
    	leftWriteBtn.setOnClickListener(leftWindowListener);
    	leftPictureBtn.setOnClickListener(leftWindowListener);
    	leftMusicBtn.setOnClickListener(leftWindowListener);
    	leftVideoBtn.setOnClickListener(leftWindowListener);
    }

    /**
     * True only for the unfiltered timeline, feature 0 with list_id 0; mutual-follow (list_id 1 or
     * -1) and any group id give false.
     */
    public boolean isAllStatus(){
    	return (feature == 0 && list_id == 0L);
    }
    
    private void resetAllStatus(){
    	// Each reset*Status method slides groupMask to its slot, records that slot in fromX and
    	// shows the matching icon on the title's group button.
    	groupMask.startAnimation(zeroAnimation);
    	fromX = Utils.dip2px(mainActivity, 2);
    	mIndexGroupChoseBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_all_on_title));	
    }
    
    private void resetOrignalStatus(){
    	groupMask.startAnimation(firstAnimation);
    	fromX = Utils.dip2px(mainActivity, 42	);
    	mIndexGroupChoseBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_write_on_title));	
    }
    
    private void resetMusicStatus(){
    	groupMask.startAnimation(thirdAnimation);
    	fromX = Utils.dip2px(mainActivity, 122);
    	mIndexGroupChoseBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_music_on_title));	
    }

    private void resetVideoStatus(){
    	groupMask.startAnimation(fourthAnimation);
    	fromX = Utils.dip2px(mainActivity, 162);
    	mIndexGroupChoseBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_video_on_title));	
    }
    
    private void resetPictureStatus(){
    	groupMask.startAnimation(secondAnimation);
    	fromX = Utils.dip2px(mainActivity, 82);
    	mIndexGroupChoseBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_btn_pic_on_title));	
    }
    
    private void updateAD(){
    	// Any positive ad_have value in the app_version_info preferences turns the ad on; a
    	// missing key reads as 0, which leaves it off.
    	int ad_needupdate = 0;
		SharedPreferences txtAd = mainActivity.getSharedPreferences("app_version_info", Context.MODE_PRIVATE);
		ad_needupdate = txtAd.getInt("ad_have", 0);
		if(ad_needupdate>0){
			is_ad_show = true;
		}else{
			is_ad_show = false;
		}
    }
    
    private void setRadioBtnAlpha(){
		// The button at index feature gets full alpha (255) and the others 100 of 255. A feature
		// outside 0–4 leaves all five dimmed.
		for (int i = 0; i < radioBtn.length; i++) {
			if (i == feature) {
				radioBtn[i].getBackground().setAlpha(255);
			}else {
				radioBtn[i].getBackground().setAlpha(100);
			}
		}
    }
    
    private void setGroupBackground(){
        // Values outside 0–4 fall back to the "all" slot.
        switch (feature) {
            case 0:
                resetAllStatus();
                break;
            case 1:
                resetOrignalStatus();
                break;
            case 2:
                resetPictureStatus();
                break;
            case 3:
                resetVideoStatus();
                break;
            case 4:
                resetMusicStatus();
                break;
            default:
                resetAllStatus();
        }
    }
    
	private void titleNameSettingNormal(){
		// The title shows the user's screen name when that setting is on, and the "all" label
		// otherwise.
		if (Utils.getTimelineUserNameShow(mainActivity)) {
			mIndexAccountName.setText(mUser.getScreen_name());
		}else{
			mIndexAccountName.setText(getResources().getString(R.string.all_group));
		}
	}
	
	//从本地获取微博消息
	private void fillIndexDataFromLocal(){
		// The int argument is the task mode. This class passes 0 here, 3 for a full load, 1 with
		// refresh completion and 2 with load-more completion. No onPreStart override here, so
		// StatusesModule keeps whatever filter it already has. The tasks take no parameters, so an
		// empty HashMap array fills execute's varargs.
		indexStatusTask = new IndexStatusAsyncTask(mainActivity, mIndexListView,0){

			@Override
			protected void onPostRun(Statuses result) {
				super.onPostRun(result);
				fillDataComplete();
				return;
			}
		}.execute(new HashMap[0]);
	}

	//从网络获取微博消息
	private void fillIndexDataFromNet(){
		// Cancels both kinds of task first, so a slower earlier load cannot overwrite this result.
		resetIndexBilateralTask();
		resetIndexStatusTask();
		indexStatusTask = new IndexStatusAsyncTask(mainActivity,mIndexListView,3){

			@Override
			protected void onPreStart() {
				// Filter and group are pushed into StatusesModule just before the request, so the
				// values in effect when the task starts are the ones used.
				setModuleParams();
			}

			@Override
			protected void onPostRun(Statuses result) {
				super.onPostRun(result);
				fillDataComplete();
			}

			@Override
			protected void onPostFail(Throwable result) {
				// Only clears the busy flag; the list keeps its previous rows.
				super.onPostFail(result);
				mLoading = false;
			}
		}.execute(new HashMap[0]);
	}
	
	private void setModuleParams() {
		// StatusesModule is a shared instance, so these values stay set for any later request that
		// reads them.
		StatusesModule.getInstance(mainActivity).mFeature = feature;
		StatusesModule.getInstance(mainActivity).mSelectedGroupId = list_id;
	}
	
	/**
	 * Reached only through getDataRefreshView, which has already checked and set mLoading.
	 */
	private void refreshIndexData() {
		resetIndexBilateralTask();
		resetIndexStatusTask();
		indexStatusTask = new IndexStatusAsyncTask(mainActivity, mIndexListView, 1) {
			@Override
			protected void onPreStart() {
				setModuleParams();
			}

			@Override
			protected void onPostRun(Statuses result) {
				super.onPostRun(result);
				refreshDataComplete();
			}

			@Override
			protected void onPostFail(Throwable result) {
				super.onPostFail(result);
				mLoading = false;
			}
		}.execute(new HashMap[0]);
	}
	
	/**
	 * Reached only through getMoreData, which has already checked and set mLoading.
	 */
	private void moreIndexData() {
		resetIndexBilateralTask();
		resetIndexStatusTask();
		indexStatusTask = new IndexStatusAsyncTask(mainActivity, mIndexListView, 2) {
			@Override
			protected void onPreStart() {
				setModuleParams();
			}

			@Override
			protected void onPostRun(Statuses result) {
				// Completion re-reads the list without the new-count toast, sound and ad reload
				// that fillDataComplete performs.
				moreDataComplete();
			}

			@Override
			protected void onPostFail(Throwable result) {
				super.onPostFail(result);
				mLoading = false;
			}
		}.execute(new HashMap[0]);
	}
	
	/**
	 * Shared end of full, local, mutual-follow and refresh loads. Example: with
	 * mCountOfRefreshData at 5, a toast shows 5 followed by the refresh_num text, the refresh
	 * sound plays, the status notice is cleared and rows 0–4 get the new-time color.
	 */
	private void fillDataComplete(){
		// If the fragment is detached or the module holds nothing, mIndexList becomes null and the
		// adapter shows zero rows; loading is unlocked either way.
		if (mStatusesModule.statuses != null && isAdded()) {
			mIndexList = mStatusesModule.statuses.getStatusList();
			if (mStatusesModule.statuses != null && mStatusesModule.statuses.getStatusList().size() > 0) {
				mRefreshNum = StatusesModule.getInstance(mainActivity).mCountOfRefreshData;
                if (mRefreshNum > 0) {
                    VellefenToast.makeText(mainActivity, mRefreshNum + getResources().getString(R.string.refresh_num), 0,theme).show();
                    mIndexListView.playRefreshsound();
                    mainActivity.clearMsg(Constant.MsgTaskType.CLEAR_STATUS);
                }
			}
		} else {
			mIndexList = null;
		}
		indexAdapter.notifyDataSetChanged();
        clickable = true;
        mLoading = false;
		// The ad only starts loading after data arrives, and only while the header is shown.
		if(is_ad_show){
			ghView.startLoadAd();
		}
	}

    private void refreshDataComplete(){
        // Clears the status notice even when the refresh brought 0 new statuses.
        fillDataComplete();
        mainActivity.clearMsg(Constant.MsgTaskType.CLEAR_STATUS);
    }

	private void moreDataComplete(){
		// Nothing is copied once the fragment is detached, but mLoading is still reset so later
		// requests can run.
		if (mStatusesModule.statuses != null && isAdded()) {
			mIndexList = mStatusesModule.statuses.getStatusList();
			indexAdapter.notifyDataSetChanged();
		}
		mLoading = false;
	}

	/**
	 * longClickAction method: handle when user long click.
	 * @param position listviews's position
	 */
	private void longClickAction(int position) {
		// position is already an mIndexList index, because the caller removed the header offset.
		final com.vellefen.sinaweibo.domain.Status status = mIndexList.get(position);
		String[] menusDialogs;
		// A favorited status gets the menu whose first entry removes the favorite; otherwise the
		// first entry adds one.
		if ((status != null) && status.isFavorited()) {
			menusDialogs = getResources().getStringArray(R.array.status_long_click_unfav);
		}else {
			menusDialogs = getResources().getStringArray(R.array.status_long_click);
		}
		final Long statusID = status.getId();
		// The dialog is titled with the author's screen name; menu item 0 toggles the favorite, 1
		// opens the repost editor and 2 opens the comment editor.
		new AlertDialog.Builder(mainActivity).setTitle(status.getUser().getScreenName()).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setItems(menusDialogs, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Needs a connection; without one only the no-internet toast appears.
					case 0:
						if (Utils.hasInternet(mainActivity)) {
							final FavoritesModule favoritesModule = FavoritesModule.getInstance(mainActivity);
							//已经收藏，点击后取消收藏
							if (status.isFavorited()) {
								// Removal runs on a background thread behind a cancelable progress
								// dialog. On success only the in-memory favorited flag changes, so
								// the next long press shows the add menu.
								new AsyncTask<Void, Void, Boolean>(){
									private ProgressDialog progressDialog = new ProgressDialog(mainActivity);

									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										progressDialog.setCancelable(true);
										progressDialog.setMessage(mainActivity.getString(R.string.waitdelete));
										progressDialog.show();
									}

									@Override
									protected Boolean doInBackground(Void... params) {
										return favoritesModule.deleteFavoriteById(statusID);
									}

									@Override
									protected void onPostExecute(Boolean cancelOk) {
										progressDialog.cancel();
										if (cancelOk) {
											status.setFavorited(false);
											mApp.showToast(mainActivity.getString(R.string.delete_favorite), 100, true);
										} else {
											mApp.showToast(mainActivity.getString(R.string.delete_fail), 100, true);
										}
									}
								}.execute();
							//没有收藏，点击后添加到收藏
							}else {
								new AsyncTask<Void, Void, Boolean>(){
									private ProgressDialog progressDialog = new ProgressDialog(mainActivity);

									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										progressDialog.setCancelable(true);
										progressDialog.setMessage(mainActivity.getString(R.string.waitadd));
										progressDialog.show();
									}

									@Override
									protected Boolean doInBackground(Void... params) {
										return favoritesModule.createFavoriteById(statusID);
									}

									@Override
									protected void onPostExecute(Boolean createOk) {
										progressDialog.cancel();
										// Besides a true result, a WeiboApplication.errorCode of
										// 20704 is also handled as a successful favorite, and
										// 20101 shows weibo_no_exists. Any other failure shows
										// fav_failed.
										if (createOk || (WeiboApplication.errorCode == 20704)) {
											status.setFavorited(true);
											mApp.showToast(mainActivity.getString(R.string.fav_succeed), 300, true);
										} else if (WeiboApplication.errorCode == 20101) {
											mApp.showToast(mainActivity.getString(R.string.weibo_no_exists), 300, true);
										} else {
											mApp.showToast(mainActivity.getString(R.string.fav_failed), 300, true);
										}
									}
								}.execute();
							}
						} else {
							mApp.showToast(R.string.no_internet, 200, true);
						}
						break;
					case 1:
						Intent repostIntent = new Intent();
						repostIntent.setClass(mainActivity, WeiboNewBlogActivity.class);
						// task_type selects the editor mode in WeiboNewBlogActivity: this class
						// sends 0 from the plus button, 1 with the comment item and 2 with the
						// repost item.
						repostIntent.putExtra("task_type", 2);
						repostIntent.putExtra("STATUS", status);
						startActivity(repostIntent);
						break;
					case 2:
						Intent commentIntent = new Intent();
						commentIntent.setClass(mainActivity, WeiboNewBlogActivity.class);
						commentIntent.putExtra("task_type", 1);
						commentIntent.putExtra("STATUS", status);
						startActivity(commentIntent);
						break;
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}).create().show();
		}

    /**
     * Public refresh for the mutual-follow list. It is ignored while any load holds mLoading, and
     * it cancels both task kinds before starting.
     */
    public void refreshBilateral() {
		if(!mLoading){
			this.mLoading = true;
			resetIndexStatusTask();
			resetIndexBilateralTask();
			indexBilateralTask = new IndexBilateralAsyncTask(mainActivity, mIndexListView, 1){

				@Override
				protected void onPreStart() {
					setModuleParams();
				}

				@Override
				protected void onPostRun(Statuses result) {
					super.onPostRun(result);
					refreshDataComplete();
				}

				@Override
				protected void onPostFail(Throwable result) {
					super.onPostFail(result);
					mLoading = false;
				}
				
			}.execute(new HashMap[0]);	
		}
	}

    
    /**
     * Public refresh for the normal timeline; like refreshBilateral, it does nothing while
     * mLoading is set.
     */
    public void getDataRefreshView() {
    	if (!mLoading) {
    		mLoading = true;
			refreshIndexData();
		}
	}

    /**
     * Load-more for the mutual-follow list, guarded by mLoading and completing through
     * moreDataComplete.
     */
    private void moreBilateral() {
    	if (!mLoading) {
    		mLoading = true;
    		resetIndexStatusTask();
    		resetIndexBilateralTask();
			indexBilateralTask = new IndexBilateralAsyncTask(mainActivity, mIndexListView, 2){

				@Override
				protected void onPreStart() {
					setModuleParams();
				}

				@Override
				protected void onPostRun(Statuses result) {
					moreDataComplete();
				}

				@Override
				protected void onPostFail(Throwable result) {
					super.onPostFail(result);
					mLoading = false;
				}
				
			}.execute(new HashMap[0]);
		}
	}
    
    private void getMoreData(){
    	if (!mLoading) {
    		mLoading = true;
			moreIndexData();
		}
    }
    
    /**
     * Group data is read again from DataCache on each opening, so a group list loaded since the
     * last opening shows up.
     */
    private void showGroup() {
    	if (DataCache.getInstance().groups != null) {
			mGroupList = DataCache.getInstance().groups.getGroups();
		}
    	if (leftPopup == null) {
    		// Height in dip is 40 per row for the groups plus the two fixed rows, plus 54, capped
    		// at 156. Example: no groups gives 2*40+54 = 134 dip; one group gives 174, which is
    		// cut to 156.
    		int height = ((mGroupList != null ? mGroupList.size() : 0)+2)*40+54;
    		if (height>156) {
    			leftPopup = new PopupWindow(leftWindow,Utils.dip2px(mainActivity, 220),Utils.dip2px(mainActivity,156));
			}else{
				leftPopup = new PopupWindow(leftWindow,Utils.dip2px(mainActivity, 220),Utils.dip2px(mainActivity,height));
			}
    		// An empty BitmapDrawable background together with outside-touchable lets a tap
    		// outside the popup dismiss it; focusable lets the popup take key events such as back.
    		leftPopup.setBackgroundDrawable(new BitmapDrawable());
    		leftPopup.setOutsideTouchable(true);
    		leftPopup.setFocusable(true);
        }    
    	leftPopup.showAsDropDown(mIndexTieleLeft,Utils.dip2px(mainActivity,0),0);
    	// On dismiss the popup is dropped, so the next showGroup builds a new one sized for the
    	// current group count.
    	leftPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(leftPopup!=null){
					leftPopup.dismiss();
					leftPopup = null;
				}
			}
		});
    	// Redraws the rows so that the highlight follows selectedGroupName.
    	groupAdapter.notifyDataSetChanged();
    }
    

    private void openToEditNewWeibo() {
		Intent intent = new Intent(mainActivity, WeiboNewBlogActivity.class);
		intent.putExtra("task_type", 0);
		startActivity(intent);
	}
    
    /**
     * Full network reload after a filter or source change. Without a connection it only shows a
     * toast and writes the message into the list footer.
     */
    private void loadData(){
		if(Utils.hasInternet(mainActivity)){
			this.mLoading = true;
			fillIndexDataFromNet();
		}else{
			mApp.showToast(R.string.no_internet, 200, true);
			mIndexListView.mMoreText.setText(R.string.no_internet);
		}
	}
	
	/**
	 * Mutual-follow counterpart of loadData. It uses mode 3 and ends in fillDataComplete, so the
	 * new-count toast and the ad reload apply too.
	 */
	private void loadBilateral() {
		if(Utils.hasInternet(mainActivity)){
			this.mLoading = true;
			resetIndexStatusTask();
			resetIndexBilateralTask();
			indexBilateralTask = new IndexBilateralAsyncTask(mainActivity, mIndexListView, 3){

				@Override
				protected void onPreStart() {
					setModuleParams();
				}

				@Override
				protected void onPostRun(Statuses result) {
					super.onPostRun(result);
					fillDataComplete();
				}

				@Override
				protected void onPostFail(Throwable result) {
					super.onPostFail(result);
					mLoading = false;
				}
			}.execute(new HashMap[0]);
		}else{
			mApp.showToast(R.string.no_internet, 200, true);
			mIndexListView.mMoreText.setText(R.string.no_internet);
		}
	}

    /**
     * cancel(true) may interrupt the running worker, and the field is cleared so a later reset
     * does nothing. A task that was already cancelled keeps its reference.
     */
    private void resetInfoNewsTask() {
		if (infoNewsTask != null && !infoNewsTask.isCancelled()) {
			infoNewsTask.cancel(true);
			infoNewsTask = null;
		}
	}
	
	private void resetIndexBilateralTask(){
		if (indexBilateralTask != null && !indexBilateralTask.isCancelled()) {
			indexBilateralTask.cancel(true);
			indexBilateralTask = null;
		}
	}
	
	private void resetIndexStatusTask() {
		if (indexStatusTask != null && !indexStatusTask.isCancelled()) {
			indexStatusTask.cancel(true);
			indexStatusTask = null;
		}
	}

    /**
     * Handle when user click more data button.
     */
    private class MoreOnClickListener implements OnClickListener{
		/**
		 * Footer "more" tap. With a connection it loads more from the current source; without one
		 * it ends the footer's load state and shows the no-internet text.
		 */
		@Override
		public void onClick(View v) {
			if (Utils.hasInternet(mainActivity)) {
				if (isBilateral) {
					moreBilateral();
				}else {
					getMoreData();
				}
			} else {
				mApp.showToast(R.string.no_internet, 200, true);
				mIndexListView.moreDataloadComplete();
				mIndexListView.mMoreText.setText(R.string.no_internet);
			}
		}
	}
    
    /**
     * Handle when user drop down to refresh data.
     */
    private class DropDownRefreshListener implements CustomListView.OnRefreshListener{
		/**
		 * Pull-down refresh. It picks the mutual-follow or normal refresh; both are ignored while
		 * another load holds mLoading.
		 */
		@Override
		public void onRefresh() {
			if (Utils.hasInternet(mainActivity)) {
				if (isBilateral) {
					refreshBilateral();
				}else{
					getDataRefreshView();
				}
			}else {
				mApp.showToast(R.string.no_internet, 200, true);
				mIndexListView.mMoreText.setText(R.string.no_internet);
			}
		}
    }
    
    private CustomListView.LoadImageCallback loadImageCallback;
    /**
     * Adapter over mIndexList. Theme colors, drawables and the font size are applied only when a
     * row view is first inflated, and recycled rows keep them. After that, getView binds one
     * status: avatar, name and remark, verification label, time, text, source, thumbnail, counts,
     * location icon and the retweet block.
     */
    private class WeiboIndexAdapter extends BaseAdapter {
    	/**
    	 * Reassigned at the start of each getView call, so it only refers to the row currently
    	 * being bound.
    	 */
    	private StatusItemViewHolder itemHolder = null;
    	private String pictureUrl = null;
    	private String retweetedPictureUrl = null;
    	/**
    	 * Span clicks in the status or retweet text pass a position to showWeiboDetail; getView
    	 * tags both TextViews with the row's position.
    	 */
    	private TextViewClickableSpan.TextViewSpanClickListener mSpanClickListener = new TextViewClickableSpan.TextViewSpanClickListener() {
			@Override
			public void onSpanClick(int position) {
				showWeiboDetail(position);
			}
		};

		@Override
		public int getCount() {
			// One row per status; a null list gives an empty timeline.
			return (mIndexList != null) ? (mIndexList.size()) : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the status; the click handlers read mIndexList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mainActivity);
				itemHolder = new StatusItemViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_index_item, null);
				itemHolder.indexItemContentBackground = (RelativeLayout)convertView.findViewById(R.id.index_item_background);
				itemHolder.indexItemAvatar = (ImageView) convertView.findViewById(R.id.index_item_avatar);
				itemHolder.indexItemAvatarMask = (ImageView) convertView.findViewById(R.id.index_item_avatar_mask);
				itemHolder.indexItemName = (TextView) convertView.findViewById(R.id.index_item_screen_name);
				itemHolder.indexItemRemark = (TextView)convertView.findViewById(R.id.index_item_remark);
				itemHolder.indexItemVerified = (TextView)convertView.findViewById(R.id.index_item_verified);
				itemHolder.indexItemIsCommentIcon = (ImageView) convertView.findViewById(R.id.index_item_wether_weibo_comment);
				itemHolder.indexItemIsLocationIcon = (ImageView) convertView.findViewById(R.id.index_wether_weibo_position);
				itemHolder.indexItemWhetherImageIcon = (ImageView) convertView.findViewById(R.id.index_item_whether_image);
				itemHolder.indexItemCreatedTime = (TextView) convertView.findViewById(R.id.index_created_time);
				itemHolder.indexItemContent = (TextView) convertView.findViewById(R.id.index_item_weibo_content);
				itemHolder.indexItemImage = (ImageView) convertView.findViewById(R.id.index_item_weibo_content_image);
				itemHolder.indexItemImageMask = (TextView) convertView.findViewById(R.id.index_item_weibo_content_image_mask);
				itemHolder.indexItemIsGif = (ImageView) convertView.findViewById(R.id.index_item_gif_label);
				itemHolder.indexItemCreateFrom = (TextView) convertView.findViewById(R.id.my_weibo_index_created_at);
				itemHolder.indexItemCommentAndRetweetedNum = (TextView) convertView.findViewById(R.id.comment_and_retweeted_num);
				
				itemHolder.indexRetweetedContentBackground = (RelativeLayout)convertView.findViewById(R.id.index_retweeted_content_background);
				itemHolder.indexRetweetedNameAndContent = (TextView)convertView.findViewById(R.id.retweeted_index_screen_name_and_content);
				itemHolder.indexRetweetedCommentAndReweiboNum = (TextView)convertView.findViewById(R.id.retweeted_comment_and_retweeted_num);
				itemHolder.indexRetweetedImage = (ImageView)convertView.findViewById(R.id.retweeted_index_weibo_content_image);
				itemHolder.indexRetweetedImageMask = (TextView)convertView.findViewById(R.id.retweeted_index_weibo_content_image_mask);
				itemHolder.indexRetweetedIsGif = (ImageView) convertView.findViewById(R.id.retweeted_index_gif_label);
				
				// The holder is stored on the view so that recycled rows skip all of the lookups
				// and styling below.
				convertView.setTag(itemHolder);
				
				/**
				 * set Background for differenct themes
				 */
				itemHolder.indexRetweetedContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_selector));
				itemHolder.indexRetweetedContentBackground.setPadding(0, 0, 0, Utils.dip2px(mainActivity, 8));
				itemHolder.indexItemAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));
				itemHolder.indexItemContentBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_home_item_selector));
				itemHolder.indexItemContentBackground.setPadding(0, 0, 0, 0);
				
				itemHolder.indexItemIsCommentIcon.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
				itemHolder.indexItemIsLocationIcon.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
				itemHolder.indexItemWhetherImageIcon.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));
				itemHolder.indexItemIsGif.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_gif));
				itemHolder.indexRetweetedIsGif.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_gif));
				
				ColorStateList csl = theme.getStateList(R.color.timeline_name);
				itemHolder.indexItemName.setTextColor(csl);
				itemHolder.indexItemRemark.setTextColor(theme.getColorFromIdentifier(R.color.Detail_Name_70_color));
				csl = theme.getStateList(R.color.timeline_content);
				itemHolder.indexItemContent.setTextColor(csl);
				csl = theme.getStateList(R.color.timeline_reweet);
				itemHolder.indexRetweetedNameAndContent.setTextColor(csl);
				
				
				itemHolder.indexItemCreateFrom.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
				itemHolder.indexItemCommentAndRetweetedNum.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
				itemHolder.indexRetweetedCommentAndReweiboNum.setTextColor(theme.getColorFromIdentifier(R.color.Link_color));
				
				// Content text is one sp larger than the name, remark, verified label and retweet
				// text at each setting; FONT_NORMAL, for example, gives 16 and 17. Any other
				// setting keeps the layout's sizes.
				switch (Utils.getFontSize(mainActivity)) {
				case FontConfig.FONT_SMALL:
					itemHolder.indexItemName.setTextSize(14);
					itemHolder.indexItemRemark.setTextSize(14);
					itemHolder.indexItemVerified.setTextSize(14);
					itemHolder.indexItemContent.setTextSize(15);
					itemHolder.indexRetweetedNameAndContent.setTextSize(14);
					break;
				case FontConfig.FONT_NORMAL:
					itemHolder.indexItemName.setTextSize(16);
					itemHolder.indexItemRemark.setTextSize(16);
					itemHolder.indexItemVerified.setTextSize(16);
					itemHolder.indexItemContent.setTextSize(17);
					itemHolder.indexRetweetedNameAndContent.setTextSize(16);
					break;
				case FontConfig.FONT_LAGER:
					itemHolder.indexItemName.setTextSize(18);
					itemHolder.indexItemRemark.setTextSize(18);
					itemHolder.indexItemVerified.setTextSize(18);
					itemHolder.indexItemContent.setTextSize(19);
					itemHolder.indexRetweetedNameAndContent.setTextSize(18);
					break;
				case FontConfig.FONT_LARGEST:
					itemHolder.indexItemName.setTextSize(20);
					itemHolder.indexItemRemark.setTextSize(20);
					itemHolder.indexItemVerified.setTextSize(20);
					itemHolder.indexItemContent.setTextSize(21);
					itemHolder.indexRetweetedNameAndContent.setTextSize(20);
					break;
				default:
					break;
				}
				
				// Images and GIF badges start hidden; the binding below shows them per status.
				itemHolder.indexItemImage.setVisibility(View.GONE);
				itemHolder.indexItemIsGif.setVisibility(View.GONE);
				itemHolder.indexRetweetedImage.setVisibility(View.GONE);
				itemHolder.indexRetweetedIsGif.setVisibility(View.GONE);
				itemHolder.indexItemAvatar.setVisibility(View.VISIBLE);
			} else {
				itemHolder = (StatusItemViewHolder) convertView.getTag();
			}
			
			// Encodes the position in the view id for indexItemShortClickListener, and it is
			// updated on each bind, so recycled views report their current position.
			convertView.setId(itemIdDelta + position);
			convertView.setLongClickable(true);

			final com.vellefen.sinaweibo.domain.Status status = mIndexList.get(position);
			if (status != null) {
				//新刷新出的微博用另一种颜色显示时间
                if(position < mRefreshNum){
        			// Rows are compared by adapter position: with mRefreshNum at 3, positions 0, 1
        			// and 2 get Timeline_TimeNew_color.
        			itemHolder.indexItemCreatedTime.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_TimeNew_color));
                }else{
        			itemHolder.indexItemCreatedTime.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
                }

                final User user = status.getUser();
				// Only the repost count decides whether the comment icon is shown.
				int count = status.getReposts_count();
				String avatarURL = user.getProfile_image_url();
				// An empty avatar URL shows the default drawable. Otherwise the URL is stored as
				// the view's tag and loaded at 40×40 dip.
				if (avatarURL.length() <= 0){
					itemHolder.indexItemAvatar.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				}else{
					itemHolder.indexItemAvatar.setTag(avatarURL);
					imageLoader.displayImage(avatarURL, itemHolder.indexItemAvatar, ImageLoader.TYPE_AVATAR, theme,Utils.dip2px(mainActivity, 40),Utils.dip2px(mainActivity, 40));
				}
				itemHolder.indexItemAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping your own avatar goes to the host's own-profile action; any other
						// author opens OthersMaterialActivity with the User attached.
						if(user.getId()==dataCache.user.getId()){
							mainActivity.clickMyAvatar();
						}else{
							Intent intent = new Intent();
							intent.setClass(mainActivity,OthersMaterialActivity.class);
							intent.putExtra("user", user);
							startActivity(intent);
						}
					}
				});
				
				// A remark is shown in parentheses after the screen name, and the remark view is
				// hidden when the remark is empty.
				if(!TextUtils.isEmpty(user.getRemark())){
					itemHolder.indexItemName.setText(user.getScreenName());
					itemHolder.indexItemRemark.setText("(" + user.getRemark() + ")");
					itemHolder.indexItemRemark.setVisibility(View.VISIBLE);
				}else{
					itemHolder.indexItemName.setText(user.getScreenName());
					itemHolder.indexItemRemark.setVisibility(View.GONE);
				}
				
				itemHolder.indexItemVerified.setVisibility(View.VISIBLE);
				// Verified users get the verified label, blue when verified_type is 1–7 and yellow
				// otherwise. An unverified user with verified_type 220 gets the daren label, and
				// anyone else gets no label.
				if (user.isVerified()) {
					itemHolder.indexItemVerified.setText(getResources().getString(R.string.verified));
					if ((user.getVerified_type() >= 1) && (user.getVerified_type() <= 7)) {
						itemHolder.indexItemVerified.setTextColor(getResources().getColor(R.color.blue_v));
					}else {
						itemHolder.indexItemVerified.setTextColor(getResources().getColor(R.color.yellow_v));
					}
				} else if (user.getVerified_type() == 220) {
					itemHolder.indexItemVerified.setText(getResources().getString(R.string.daren));
					itemHolder.indexItemVerified.setTextColor(getResources().getColor(R.color.daren));
				}else {
					itemHolder.indexItemVerified.setVisibility(View.GONE);
				}
				
				itemHolder.indexItemCreatedTime.setText(ListItemRender.dateString(mainActivity, status.getCreatedAt()));
				String content = status.getText();
				
				// Text goes through htmlFormatContent and LinkMovementMethod so its links and
				// spans can be tapped; the tag carries the row position for mSpanClickListener.
				if (!TextUtils.isEmpty(content)) {
					Spanned spanned = htmlFormatContent(content);
					itemHolder.indexItemContent.setTag(position);
					itemHolder.indexItemContent.setText(spanned);
					itemHolder.indexItemContent.setMovementMethod(LinkMovementMethod.getInstance());
				}
				// The source string goes through Utils.getCreatedAuthor and follows the come_from
				// label and a tab.
				itemHolder.indexItemCreateFrom.setText(getString(R.string.come_from) + "\t"+ Utils.getCreatedAuthor(status.getSource()));
                
				// Picture mode (feature 2) rewrites the thumbnail URL through netType and draws it
				// at 240×180 dip instead of 120×60.
				pictureUrl = (feature == 2) ? 
														netType.getTimelinePictureUrl(status.getThumbnail_pic()) :
														status.getThumbnail_pic();

                // With timeline images on, the thumbnail is shown and the small picture icon is
                // hidden. With them off, only the icon appears, and only when a thumbnail URL
                // exists. The GIF badge is decided by a ".gif" suffix on the URL.
                if (Utils.getTimelineImageShow(mainActivity)) {
 					itemHolder.indexItemWhetherImageIcon.setVisibility(View.GONE);
                    if (pictureUrl.length() > 0){
						itemHolder.indexItemImage.setTag(pictureUrl);
						itemHolder.indexItemImage.setEnabled(false);
						itemHolder.indexItemImage.setVisibility(View.VISIBLE);
						itemHolder.indexItemImageMask.setVisibility(View.VISIBLE);
						int scaledWidth = 0,scaledHeight = 0;
						if(feature == 2){
							scaledWidth = Utils.dip2px(mainActivity, 240);
							scaledHeight = Utils.dip2px(mainActivity, 180);
						}else{
							scaledWidth = Utils.dip2px(mainActivity, 120);
							scaledHeight = Utils.dip2px(mainActivity, 60);
						}
						// The cast requires the image's parent to be a RelativeLayout, because the
						// row layout is built that way.
						LayoutParams params = (LayoutParams) itemHolder.indexItemImage.getLayoutParams();
						params.width = scaledWidth;
						params.height = scaledHeight;
						itemHolder.indexItemImage.setLayoutParams(params);
						imageLoader.displayImage(pictureUrl, itemHolder.indexItemImage, ImageLoader.TYPE_TIMELINE_PICTURE ,theme,scaledWidth,scaledHeight);
					} else {
						itemHolder.indexItemImageMask.setVisibility(View.GONE);
						itemHolder.indexItemImage.setVisibility(View.GONE);
					}
                    if(pictureUrl.endsWith(".gif")){
    					itemHolder.indexItemIsGif.setVisibility(View.VISIBLE);
                    }else{
    					itemHolder.indexItemIsGif.setVisibility(View.GONE);
                    }
				} else {
					itemHolder.indexItemImageMask.setVisibility(View.GONE);
					itemHolder.indexItemImage.setVisibility(View.GONE);
                    itemHolder.indexItemIsGif.setVisibility(View.GONE);
					if (pictureUrl.length() > 0) {
						itemHolder.indexItemWhetherImageIcon.setVisibility(View.VISIBLE);
					} else {
						itemHolder.indexItemWhetherImageIcon.setVisibility(View.GONE);
					}
				}
				
				if (count > 0) {
					itemHolder.indexItemIsCommentIcon.setVisibility(View.VISIBLE);
				} else {
					itemHolder.indexItemCommentAndRetweetedNum.setVisibility(View.GONE);
					itemHolder.indexItemIsCommentIcon.setVisibility(View.GONE);
				}
				
				itemHolder.indexItemCommentAndRetweetedNum.setVisibility(View.VISIBLE);
				// Reads transmit(reposts)|comment(comments) using the localized labels, e.g.
				// transmit(3)|comment(0).
				itemHolder.indexItemCommentAndRetweetedNum.setText(mainActivity.getString(R.string.transmit) + "(" + String.valueOf(status.getReposts_count()) + ")|"
						+ mainActivity.getString(R.string.comment) + "(" + String.valueOf(status.getComments_count()) + ")");
			
				// A latitude or longitude of -1000.0 hides the location icon; any other pair of
				// values shows it.
				if ((status.getLatitude() != -1000.0) && (status.getLongitude() != -1000.0)) {
					itemHolder.indexItemIsLocationIcon.setVisibility(View.VISIBLE);
				} else {
					itemHolder.indexItemIsLocationIcon.setVisibility(View.GONE);
				}
				
				// The retweet block shows "@name:text" when the retweeted user is known, and only
				// the text otherwise. Its image rules mirror the main ones. With images off, the
				// picture icon is set again from the retweet's picture, replacing the choice made
				// for the outer status.
				final com.vellefen.sinaweibo.domain.Status retweetedStatus = status.getRetweeted_status();
				if (retweetedStatus != null) {
					itemHolder.indexRetweetedContentBackground.setVisibility(View.VISIBLE);
					StringBuilder sb = new StringBuilder();
					if(retweetedStatus.getUser()!=null){
						sb.append("@").append(retweetedStatus.getUser().getScreen_name()).append(":").append(retweetedStatus.getText());
					}else{
						sb.append(retweetedStatus.getText());
					}
					String retweetContent = sb.toString();
					Spanned spanned = htmlFormatContent(retweetContent);
					itemHolder.indexRetweetedNameAndContent.setTag(position);
					itemHolder.indexRetweetedNameAndContent.setText(spanned);
					itemHolder.indexRetweetedNameAndContent.setMovementMethod(LinkMovementMethod.getInstance());

					// The counts line appears when comments plus reposts is above zero; 2 comments
					// and 0 reposts gives 2, so it is shown.
					int retweetedCount = retweetedStatus.getComments_count() + retweetedStatus.getReposts_count();
					if (retweetedCount > 0) {
						itemHolder.indexRetweetedCommentAndReweiboNum.setVisibility(View.VISIBLE);
						itemHolder.indexRetweetedCommentAndReweiboNum.setText(mainActivity.getString(R.string.transmit) + "(" + String.valueOf(retweetedStatus.getReposts_count()) + ")|"
								+ mainActivity.getString(R.string.comment) + "(" + String.valueOf(retweetedStatus.getComments_count()) + ")");
					} else {
						itemHolder.indexRetweetedCommentAndReweiboNum.setVisibility(View.GONE);
					}
					
					retweetedPictureUrl = (feature == 2) ? netType.getTimelinePictureUrl(retweetedStatus.getThumbnail_pic()) : retweetedStatus.getThumbnail_pic();

					if (Utils.getTimelineImageShow(mainActivity)) {
						itemHolder.indexItemWhetherImageIcon.setVisibility(View.GONE);
						if (retweetedPictureUrl.length() > 0) {
							itemHolder.indexRetweetedImage.setTag(retweetedPictureUrl);
							itemHolder.indexRetweetedImage.setVisibility(View.VISIBLE);
							itemHolder.indexRetweetedImageMask.setVisibility(View.VISIBLE);
							int scaledWidth = 0,scaledHeight = 0;
							if(feature == 2){
								scaledWidth = Utils.dip2px(mainActivity, 240);
								scaledHeight = Utils.dip2px(mainActivity, 180);
							}else{
								scaledWidth = Utils.dip2px(mainActivity, 120);
								scaledHeight = Utils.dip2px(mainActivity, 60);
							}
							LayoutParams params = (LayoutParams) itemHolder.indexRetweetedImage.getLayoutParams();
							params.width = scaledWidth;
							params.height = scaledHeight;
							itemHolder.indexRetweetedImage.setLayoutParams(params);
							imageLoader.displayImage(retweetedPictureUrl, itemHolder.indexRetweetedImage, ImageLoader.TYPE_TIMELINE_PICTURE,theme,scaledWidth,scaledHeight);
						} else {
							itemHolder.indexRetweetedImage.setVisibility(View.GONE);
							itemHolder.indexRetweetedImageMask.setVisibility(View.GONE);
						}
						
						if (retweetedPictureUrl.endsWith(".gif")) {
							itemHolder.indexRetweetedIsGif.setVisibility(View.VISIBLE);
						} else {
							itemHolder.indexRetweetedIsGif.setVisibility(View.GONE);
						}
					} else {
						itemHolder.indexRetweetedImageMask.setVisibility(View.GONE);
						itemHolder.indexRetweetedImage.setVisibility(View.GONE);
						if (retweetedPictureUrl.length() > 0) {
							itemHolder.indexItemWhetherImageIcon.setVisibility(View.VISIBLE);
						} else {
							itemHolder.indexItemWhetherImageIcon.setVisibility(View.GONE);
						}
					}
				} else {
					itemHolder.indexRetweetedContentBackground.setVisibility(View.GONE);
				}
				// The thumbnail and its mask both open the viewer with the original picture URL
				// and the same thumbnail URL the row displays.
				itemHolder.indexItemImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String picURL = status.getOriginal_pic();
						String smallPicURL = (feature == 2) ? netType.getTimelinePictureUrl(status.getThumbnail_pic()) : status.getThumbnail_pic();
						showWeiboImage(picURL, smallPicURL);
					}
				});
				itemHolder.indexItemImageMask.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String picURL = status.getOriginal_pic();
						String smallPicURL = (feature == 2) ? netType.getTimelinePictureUrl(status.getThumbnail_pic()) : status.getThumbnail_pic();
						showWeiboImage(picURL, smallPicURL);
					}
				});

				// The retweeted image and its mask open the viewer with the retweeted status's own
				// URLs.
				itemHolder.indexRetweetedImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String picURL = retweetedStatus.getOriginal_pic();
						String smallPicURL = (feature == 2) ? netType.getTimelinePictureUrl(retweetedStatus.getThumbnail_pic()) : retweetedStatus.getThumbnail_pic();
						showWeiboImage(picURL, smallPicURL);
					}
				});
				itemHolder.indexRetweetedImageMask.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String picURL = retweetedStatus.getOriginal_pic();
						String smallPicURL = (feature == 2) ? netType.getTimelinePictureUrl(retweetedStatus.getThumbnail_pic()) : retweetedStatus.getThumbnail_pic();
						showWeiboImage(picURL, smallPicURL);
					}
				});

                
				// One shared listener serves every row, because the position is recovered from the
				// view id.
				convertView.setOnClickListener(indexItemShortClickListener);
			}
			return convertView;
		}

        /**
         * Handle when user click weibo item; the item position is taken from the view id.
         */
		private OnClickListener indexItemShortClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: a view id of 10000004 gives position 4, which opens only while it is
				// below the current list size.
				int position = v.getId() - itemIdDelta;
				if ((position >= 0) && (position < mIndexList.size())) {
					showWeiboDetail(position);
				}
			}
		};
		
		/**
		 * Launched through startShowImageActivity from the base class, with task_type "index" and
		 * both URLs as extras.
		 */
		private void showWeiboImage(String picURL, String smallPicURL) {
			Intent intent = new Intent();
			intent.setClass(mainActivity, WeiboShowImageViewActivity.class);
			intent.putExtra("task_type", "index");
			intent.putExtra("picURL", picURL);
			intent.putExtra("smallPicURL", smallPicURL);
			startShowImageActivity(intent);
		}
		
		/**
         * Format status text with emotions and links.
         * @param content html content to format
         */
		private Spanned htmlFormatContent(String content) {
			// Three stages: Utils.renderText with the theme, then EmotionUtil's emotion HTML, then
			// UtilsForActivity.htmlFormat, which builds the Spanned and attaches
			// mSpanClickListener.
			StringBuilder sb = new StringBuilder(Utils.renderText(theme, content));
			String emotionalHTML = EmotionUtil.getEmotionalHTML(sb.toString());
			return UtilsForActivity.htmlFormat(mainActivity, emotionalHTML, mSpanClickListener);
		}
		
		/**
		 * Started for a result, so that a deletion in the detail screen returns through
		 * onActivityResult with this same POSITION.
		 */
		private void showWeiboDetail(final int position) {
			com.vellefen.sinaweibo.domain.Status status = mIndexList.get(position);
			Intent intent = new Intent();
			intent.setClass(mainActivity, WeiboDetailActivity.class);
			intent.putExtra("STATUS", status);
			intent.putExtra("POSITION", position);
			startActivityForResult(intent, DETAIL_DETELE_RESULT);
		}
	}

    /**
     * Each filter button stores and saves feature, gives itself alpha 255 and the others 100, and
     * moves the mask. The popup then closes and the list reloads through the mutual-follow or
     * normal path. leftPopup is non-null here because these buttons live inside the popup that
     * showGroup opened.
     */
    private View.OnClickListener leftWindowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.index_left_radiobutton_all:
					feature = 0;
					SettingUtils.setIsFeatureIndex(mainActivity, feature);
					leftAllBtn.getBackground().setAlpha(255);
					leftWriteBtn.getBackground().setAlpha(100);
					leftPictureBtn.getBackground().setAlpha(100);
					leftMusicBtn.getBackground().setAlpha(100);
					leftVideoBtn.getBackground().setAlpha(100);
					resetAllStatus();
					break;
				case R.id.index_left_radiobutton_write:
					feature = 1;
					SettingUtils.setIsFeatureIndex(mainActivity, feature);
					leftAllBtn.getBackground().setAlpha(100);
					leftWriteBtn.getBackground().setAlpha(255);
					leftPictureBtn.getBackground().setAlpha(100);
					leftMusicBtn.getBackground().setAlpha(100);
					leftVideoBtn.getBackground().setAlpha(100);
					resetOrignalStatus();
					break;
				case R.id.index_left_radiobutton_picture:
					feature = 2;
					SettingUtils.setIsFeatureIndex(mainActivity, feature);
					leftAllBtn.getBackground().setAlpha(100);
					leftWriteBtn.getBackground().setAlpha(100);
					leftPictureBtn.getBackground().setAlpha(255);
					leftMusicBtn.getBackground().setAlpha(100);
					leftVideoBtn.getBackground().setAlpha(100);
					resetPictureStatus();
					break;
				case R.id.index_left_radiobutton_music:
					feature = 4;
					SettingUtils.setIsFeatureIndex(mainActivity, feature);
					leftAllBtn.getBackground().setAlpha(100);
					leftWriteBtn.getBackground().setAlpha(100);
					leftPictureBtn.getBackground().setAlpha(100);
					leftMusicBtn.getBackground().setAlpha(255);
					leftVideoBtn.getBackground().setAlpha(100);
					resetMusicStatus();
					break;
				case R.id.index_left_radiobutton_video:
					feature = 3;
					SettingUtils.setIsFeatureIndex(mainActivity, feature);
					leftAllBtn.getBackground().setAlpha(100);
					leftWriteBtn.getBackground().setAlpha(100);
					leftPictureBtn.getBackground().setAlpha(100);
					leftMusicBtn.getBackground().setAlpha(100);
					leftVideoBtn.getBackground().setAlpha(255);
					resetVideoStatus();
					break;
				default:
					break;
			}
			leftPopup.dismiss();
			if (isBilateral) {
				loadBilateral();
			}else {
				loadData();
			}
		}
	};

    /**
     * Tapping the left part of the title opens the group and filter popup.
     */
    private View.OnClickListener lefeLayoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showGroup();
		}
	};
    
    /**
     * Tapping the plus button hands over to the host's right layout.
     */
    private View.OnClickListener rightLayoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mainActivity.openRightLayout();
		}
	};
	
	/**
	 * Popup list: row 0 is "all", row 1 is mutual follow, and rows from 2 on map to
	 * mGroupList[position - 2]. Each row's click sets isBilateral and list_id, closes the popup,
	 * reloads, and saves the row's label as selectedGroupName.
	 */
	private class GroupAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public GroupAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// Prefers groups already cached in DataCache and falls back to UserModule's local
			// group data.
			if (DataCache.getInstance().groups != null) {
				mGroupList = DataCache.getInstance().groups.getGroups();
			}else {
				Groups groups = UserModule.getInstance(mainActivity).fillLocalGroupsData();
				if (groups != null) {
					mGroupList = groups.getGroups();
				}
			}
		}

		@Override
		public int getCount() {
			// With no group list at all, even the two fixed rows are hidden; with 3 groups there
			// are 5 rows.
			return (mGroupList != null) ? (mGroupList.size() + 2) : 0;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_slider_left_item, null);
				holder.groupName = (TextView) convertView.findViewById(R.id.left_group_item_text);
				// Default look on inflation; the highlight check below sets background, padding
				// and color again on every bind.
				convertView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
				convertView.setPadding(Utils.dip2px(mContext, 4), 0, 0, 0);
				holder.groupName.setTextColor(theme.getColorFromIdentifier(R.color.Group_Side_bar_color));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// True when this row's label equals selectedGroupName, ignoring case.
			boolean flag = false;

			if (position == 0) {
				holder.groupName.setText(R.string.all_group);
				flag = selectedGroupName.equalsIgnoreCase(mContext.getString(R.string.all_group));
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isBilateral = false;
						list_id = 0L;
						leftPopup.dismiss();
						loadData();
						selectedGroupName = mContext.getString(R.string.all_group);
						SettingUtils.setGroupNameSettingIndex(mContext,selectedGroupName);
						if (Utils.getTimelineUserNameShow(mContext)) {
							mIndexAccountName.setText(dataCache.user.getScreen_name());
						} else {
							mIndexAccountName.setText(R.string.all_group);
						}
					}
				});
			} else if (position == 1) {
				// Mutual follow stores list_id -1 here and loads through loadBilateral; the title
				// shows the mutual_attention label.
				holder.groupName.setText(R.string.mutual_attention);
				flag = selectedGroupName.equalsIgnoreCase(mContext.getString(R.string.mutual_attention));
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isBilateral = true;
						list_id = -1L;
						leftPopup.dismiss();
						loadBilateral();
						selectedGroupName = mContext.getString(R.string.mutual_attention);
						SettingUtils.setGroupNameSettingIndex(mContext,selectedGroupName);
						mIndexAccountName.setText(R.string.mutual_attention);
					}
				});
			}else{
				// Group rows store the group's id as list_id, and the group's name becomes both
				// the title and the saved selection.
				final Group group = mGroupList.get(position - 2);
				flag = selectedGroupName.equalsIgnoreCase(group.getName());
				holder.groupName.setText(group.getName());
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isBilateral = false;
						list_id = group.getId();
						leftPopup.dismiss();
						loadData();
						selectedGroupName = group.getName();
						mIndexAccountName.setText(group.getName());
						SettingUtils.setGroupNameSettingIndex(mainActivity,group.getName());
					}
				});
			}

			// The selected row gets the highlighted background and text color, and the others get
			// the normal ones; padding is set again after each background change.
			if (flag) {
				convertView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_selected_bg));
				convertView.setPadding(Utils.dip2px(mContext, 4), 0, 0, 0);
				holder.groupName.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color_highlight));
			} else {
				convertView.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg));
				convertView.setPadding(Utils.dip2px(mContext, 4), 0, 0, 0);
				holder.groupName.setTextColor(theme.getColorFromIdentifier(R.color.Group_Text_color));
			}

			return convertView;
		}

		/**
		 * Per-row cache of the label view, stored as the row view's tag.
		 */
		class ViewHolder {
			TextView groupName;

		}
	}
}
