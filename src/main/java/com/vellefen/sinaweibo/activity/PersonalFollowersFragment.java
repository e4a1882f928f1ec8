/*
 * Shows a user's followers as a grid of avatar tiles inside the personal pages screen and fetches
 * them page by page from the user module. Lifecycle hooks build the grid and start a first fill.
 * Pull-to-refresh and load-more set mLoadType and start a LoadUserDataAsync. That task fetches off
 * the UI thread, then on the UI thread swaps mFollowersList and mCursor and calls refresh() to end
 * the matching spinner and redraw the adapter. mFollowersList and mCursor are read by the adapter
 * and written only from the task's onPostExecute, and tapping a tile opens that follower's
 * profile.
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
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

public class PersonalFollowersFragment extends Fragment implements IBaseActivity{
	private RelativeLayout mRootLayout;
	private ImageView mCornerBottom;
    private FragmentActivity mFragActivity; 
	private ProgressBar mProgressBar;  
	private TextView mLoadMoreState; 
	private Theme theme;
	private LayoutInflater mInflater;	
	private CustomGridView mFollowersGrid;
	private BaseAdapter mFollowersAdapter; 	
	/**
	 * Starts empty; fillData treats an empty list as "nothing loaded yet" and starts a FILL.
	 */
	private List<User> mFollowersList = new ArrayList<User>();
	/**
	 * The kind of load now in flight; refresh() reads it to decide which loading indicator to end.
	 */
	private Constant.LoadType mLoadType;
	private ImageLoader mImageLoader;
	/**
	 * Paging cursor from the last non-empty result; load-more runs only while it is above zero.
	 */
	private long mCursor =0;
	private long uid;		
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragActivity = this.getActivity();		
		mInflater = mFragActivity.getLayoutInflater(); 
		// The host must be a PersonalPagesActivity, since the theme is read from its field; any
		// other activity fails the cast.
		theme = ((PersonalPagesActivity)mFragActivity).theme;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// With no container no view is made, so onViewCreated and the lookups below do not run.
		if(container == null){
			return null;
		}
        return inflater.inflate(R.layout.material_gridview_page, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCornerBottom= (ImageView)view.findViewById(R.id.maaterialtab_corner_bottom);
		mRootLayout = (RelativeLayout)view.findViewById(R.id.root_layout);
		// The progress bar and state text are looked up in the host activity's layout, not in this
		// fragment's view.
		mProgressBar= (ProgressBar)mFragActivity.findViewById(R.id.load_more_bar);
		mLoadMoreState=(TextView)mFragActivity.findViewById(R.id.load_more_state);
		mFollowersGrid = (CustomGridView) view.findViewById(R.id.custom_grid_view);
		// Starts the first load before the adapter is set; the task's result is delivered later on
		// the UI thread, so the adapter exists by the time refresh() uses it.
		fillData();
	 	LinearLayout mFriendsViewHeader = (LinearLayout) view.findViewById(R.id.gridview_header_layout); 
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
		// The grid's own view is placed into the header layout with weight 17.
		mFriendsViewHeader.addView(mFollowersGrid.getView(),params);		
		mFollowersAdapter = new FollowersGridAdatper();
		mFollowersGrid.setAdapter(mFollowersAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after onViewCreated, which sets mFollowersGrid, mCornerBottom and mRootLayout;
		// initData supplies the image loader that getView needs once rows arrive.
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
		// Coming back to the fragment reloads only while the list is still empty, so rows already
		// shown are kept.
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
	public void onDestroyView() {	
		// Views are dropped here; refresh() checks mFollowersGrid for null so a late task result
		// does not touch them.
		mCornerBottom=null;
		mRootLayout=null;		
		mProgressBar=null;
		mLoadMoreState=null;
		mFollowersGrid = null;
		mFollowersAdapter = null;		
		super.onDestroyView();
	}


	@Override
	public void onDestroy() {
		mFragActivity=null;
		mInflater = null;
		theme=null;
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void initView() {
		
	}
	@Override
	public void initListener() {
		mFollowersGrid.setOnRefreshListener(mGridViewRefreshListener); 
		mFollowersGrid.setOnLoadMoreListener(mGridViewLoadMoreListener); 
		mFollowersGrid.setOnItemClickListener(mItemClickListener);		
	}

	@Override
	public void initThemeResBacground() {	
		mCornerBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
	    mCornerBottom.setPadding(0,0,0,0);
	    mRootLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
	    mRootLayout.setPadding(0,0,0,0);
	} 
	
	@Override
	public void initData() {
		mImageLoader = ImageLoader.getInstance();
	}

	
	private void fillData(){
		// With an intent present, the uid comes from the fragment arguments under "uid"; the
		// logged-in user's id from DataCache is the default when absent.
		if(mFragActivity.getIntent()!=null){
			uid = this.getArguments().getLong("uid", DataCache.getInstance().user.getId());
		}else{
			uid = DataCache.getInstance().user.getId();
		}

	    if(mFollowersList.isEmpty()){
			mLoadType = Constant.LoadType.FILL;
			mFollowersGrid.startRefresh();
			new LoadUserDataAsync().execute();	
		} 
	}
	
	public void refresh(Object... params) {
		if (mFollowersGrid == null)
			return; // another tab shows; its view comes back with the rows
		// FILL and REFRESH both end the pull-to-refresh state; only LOAD_MORE hides the footer bar
		// and text shown by onLoadMore.
		switch (mLoadType){
			case FILL:
				mFollowersGrid.onRefreshComplete();
				break;
			case REFRESH:
				mFollowersGrid.onRefreshComplete();
				break;
			case LOAD_MORE:
				mProgressBar.setVisibility(View.GONE); 
				mLoadMoreState.setVisibility(View.GONE);
				mFollowersGrid.onLoadMoreComplete();
				break;
		}
		mFollowersAdapter.notifyDataSetChanged();
	}		
	
	private CustomGridView.OnRefreshListener mGridViewRefreshListener = new CustomGridView.OnRefreshListener(){
      @Override
      public void onRefresh(){
		    // The task copies mLoadType when it is constructed, so the type must be set before the
		    // new task is created.
		    mLoadType = Constant.LoadType.REFRESH;  
		    new LoadUserDataAsync().execute();
      }
	};
		
	private CustomGridView.OnLoadMoreListener mGridViewLoadMoreListener = new CustomGridView.OnLoadMoreListener(){
		@Override
		public void onLoadMore(){      
			// A cursor of zero, either before any load or after a result that returns zero, means
			// no further page; the grid's load-more state is simply closed.
			if(mCursor > 0){
					mLoadMoreState.setVisibility(View.VISIBLE); 
					mProgressBar.setVisibility(View.VISIBLE); 
					mLoadType = Constant.LoadType.LOAD_MORE;
					new LoadUserDataAsync().execute();	
			}else{ 		
				mFollowersGrid.onLoadMoreComplete();
			}
		} 
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
			Intent intent = new Intent();	
			intent.setClass(mFragActivity, OthersMaterialActivity.class);
			// Each User must be Serializable to travel in the intent.
			intent.putExtra("user",mFollowersList.get(position));
			mFragActivity.startActivity(intent);
		}
	};	
	
	/**
	 * Loads one page of followers off the UI thread, according to the mLoadType it was made with,
	 * and hands the result back through refresh().
	 */
	private class LoadUserDataAsync extends AsyncTask<Void, Void,Void>{
		private boolean clearFlwOk;
		private Users mUsers;
		/**
		 * Captured at construction on the UI thread, so a later listener changing mLoadType does
		 * not alter which fetch this task performs.
		 */
		private final Constant.LoadType mTaskLoadType = mLoadType;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Users users = null; 
			UserModule mUserModel = UserModule.getInstance(mFragActivity); 
			switch(mTaskLoadType){
				case FILL:                       
					users=mUserModel.getFollowersById(uid);
					if (uid == Utils.getUserId(mFragActivity)) {
						// Only when viewing one's own followers is the unread follower count
						// reset; success is remembered for onPostExecute.
						clearFlwOk = StatusesModule.getInstance(mFragActivity).resetUnreadCount("follower");;
					}
					break;
				case REFRESH:
					users = mUserModel.getFollowersById(uid);
					break;
				case LOAD_MORE:
					// A new copy of the current list is handed over, so the background call does
					// not share the list the adapter reads on the UI thread.
					users = mUserModel.loadMoreFollowersById(uid, mCursor,new ArrayList<User>(mFollowersList));
					break;
				default:
					break;
			}
			// The result is kept here; mFollowersList is replaced on the UI thread in onPostExecute.
			mUsers = users;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (clearFlwOk && mFragActivity != null) {
				// Reported to the caller once the unread count has been cleared.
				mFragActivity.setResult(Activity.RESULT_OK);
			}
			initUserList(mUsers);
			// mLoadType is set back to this task's type so refresh() ends the indicator this task
			// started, even if another load changed it meanwhile.
			mLoadType = mTaskLoadType;
			refresh();
		}

		/**
		 * 获取粉丝列表
		 */
		private void initUserList(Users users) {
			// A null or empty result leaves the old list and cursor in place; refresh() still runs
			// afterwards and stops the spinner.
			if(users!=null && users.getUserList().size() > 0){
			    mFollowersList = users.getUserList();
			    mCursor = users.getNext_cursor();
			}
			
		}
		
	}

	private class FollowersGridAdatper extends BaseAdapter{
		/**
		 * Each row view gets this base plus its position as id, for example position 3 gives
		 * 10000003.
		 */
		private final int LAYOUT_INDEX = 10000000; 
	    @Override
	    public int getCount(){ 
	    	return mFollowersList.size();
	    }
		@Override
		public Object getItem(int position){ 
			return mFollowersList.get(position);
		}
		@Override
		public long getItemId(int position){ 
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
		    ViewHolder holder = null;
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.material_gridview_item, null);
				holder = new ViewHolder(); 
				holder.imageItem = ((ImageView) convertView.findViewById(R.id.image_item));
				holder.fansScreenName = ((TextView) convertView.findViewById(R.id.screen_name));
				holder.vertify = ((TextView) convertView.findViewById(R.id.vertify)); 
				holder.numFans = ((TextView) convertView.findViewById(R.id.nums)); 
				holder.layout = ((RelativeLayout) convertView.findViewById(R.id.layout)); 
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setId(LAYOUT_INDEX+position);  
			holder.layout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.profile_button3_1));
			holder.layout.setPadding(0, 0, 0, 0);    
			User user = mFollowersList.get(position); 
			if(user != null){ 
				String imageUrl = user.getProfile_image_url();
				// The shared image cache is checked first; only on a miss is the loader asked to
				// fetch and show the avatar.
				Bitmap bitmap = DataCache.getInstance().imageCache.get(imageUrl);	
				if(bitmap != null){				
			  		holder.imageItem.setImageBitmap(bitmap);
				}else{ 	
					mImageLoader.displayImage(imageUrl, holder.imageItem, ImageLoader.TYPE_AVATAR,theme);
				}

				if(user.isVerified()){
					 holder.vertify.setVisibility(View.VISIBLE);
					 holder.vertify.setText(getResources().getString(R.string.verified));
					 // Verified types 1 to 7 get the blue colour, for example type 3; type 220
					 // swaps the label to the daren string and colour; any other verified type is
					 // yellow.
					 if (user.getVerified_type() >=1 && user.getVerified_type() <= 7) {
						 holder.vertify.setTextColor(getResources().getColor(R.color.blue_v));
				     } else if (user.getVerified_type() == 220) {
				    	 holder.vertify.setText(getResources().getString(R.string.daren));
				    	 holder.vertify.setTextColor(getResources().getColor(R.color.daren));
				     } else {
				    	 holder.vertify.setTextColor(getResources().getColor(R.color.yellow_v));
				     }
				}else{
					 holder.vertify.setVisibility(View.GONE);
				}
				
				holder.fansScreenName.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Text_color));
				if(user.getScreenName() != null){				
					String screenName = user.getScreenName();			
					holder.fansScreenName.setText(screenName);		
				}else{					
			  		// A single space keeps the name line filled when the user has no screen name.
			  		holder.fansScreenName.setText(" ");	
				} 
				holder.numFans.setTextColor(theme.getColorFromIdentifier(R.color.Profile_4Button_Num_color));
				int nFans = user.getFollowers_count();				
				String txtFollowers =getString(R.string.followers);		
				// The count is followed directly by the followers string, for example 42 and then
				// that text with no separator.
				holder.numFans.setText(nFans+txtFollowers);
			}
	    return convertView;
	    }
	}	

	
	private class ViewHolder{
		ImageView imageItem;
		TextView fansScreenName;	
		TextView numFans;	 
		TextView vertify;
		RelativeLayout layout;
	}

}
