/*
 * Lets the user pick a place, either a point near the device's last known coordinates or a result
 * of a typed search, and returns the choice to the caller through setResult before finishing.
 * Setup is split across initView, initListener, initThemeResBacground and initData, and initData
 * reads mHasLocation, latitude and longitude, which requestLocationUpdates sets during
 * initListener, so it relies on initListener having run first. Requests go through
 * LoadLocationAsyncTask with a parameter map whose "type" selects nearby, next page or search.
 * refresh takes a result code, points the shared locationList at LocationModule's nearby or search
 * list and notifies LocationAdapter, which always reads that field. canGetmore gates the list's
 * "more" footer.
 */
package com.vellefen.sinaweibo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.asynctask.LoadLocationAsyncTask;
import com.vellefen.sinaweibo.module.LocationModule;
import com.vellefen.sinaweibo.utils.FontConfig;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.HashMap;
import java.util.List;

public class LocationActivity extends BaseActivity{
	
		/**
		 * Holds this activity so anonymous listeners can pass it where this would mean the
		 * listener itself.
		 */
		private BaseActivity activity = this;
		/**
		 * Cleared when a page or search request starts. refresh sets it from
		 * mLocationModule.mHasMore, or to true after a first search. While it is false, the footer
		 * only shows the no-more-data message.
		 */
		private boolean canGetmore = true;
		private TextView mOpenLocationBtn;
		private TextView mCloseLocationBtn;
		/**
		 * 根布局颜色变化
		 */
		private RelativeLayout mRootBackground;
		/**
		 * 顶部颜色
		 */
		private RelativeLayout mLocationTitleBackground;
		/**
		 * 地址标题
		 */
		private TextView mLocationTitle;
		/**
		 * 地址列表控件
		 */
		private CustomListView mLocationListView;
		
		
		/**
		 * Only the latest task is kept: each request overwrites it, and onDestroy cancels just
		 * this one.
		 */
		private LoadLocationAsyncTask mLocationAsyncTask;
		/** 地址列表头部控件的输入框 */
		private EditText mHeadEdit;
		
		private ImageView mHeadDeleteBtn;
		
		/** 搜索参数配置*/
		private HashMap<String, String> mHashMap;
		
		private LocationAdapter adapter;
		
		/** 存放地址集合的数据*/
		private List<com.vellefen.sinaweibo.domain.Location> locationList;
		
		/** 地址管理器*/
		private LocationManager mLocationManager;
		
		/** 地址是否成功获取*/
		private boolean mHasLocation;
		
		/**
		 * Created in initData. It holds the nearby list mLocations, the search list
		 * mSearchLocations and the mHasMore flag that refresh and the text watcher read.
		 */
		private LocationModule mLocationModule;
		
		/**
		 * These stay 0 unless getLastKnownLocation returned a fix, because the location listener
		 * ignores updates; with no fix the open button returns 0, 0.
		 */
		private double latitude = 0;
		private double longitude = 0;

		/**
		 * The layout and a false title flag are handed to BaseActivity through its setters.
		 */
		public LocationActivity() {
			super();
			setLayoutResID(R.layout.newblog_location);
			setTitleFlag(false);
		}
		@Override
		public void initView() {
			mRootBackground = (RelativeLayout) findViewById(R.id.location_root_background);
			mLocationTitleBackground = (RelativeLayout) findViewById(R.id.newblog_location_title_layout);
			mLocationListView = (CustomListView) findViewById(R.id.location_listview);
			mOpenLocationBtn = (TextView) findViewById(R.id.location_open);
			mCloseLocationBtn = (TextView) findViewById(R.id.location_close);
			mLocationTitle = (TextView) findViewById(R.id.location_title);
			// addHead creates mHeadEdit and mHeadDeleteBtn, so it must come before initListener
			// and initThemeResBacground, which use both.
			addHead();
			mHashMap = new HashMap<String, String>();
			adapter = new LocationAdapter(activity);
		}
		
		@Override
		protected void onDestroy() {
			// Removes every registration of mLocationListener, including those made for more than
			// one provider by requestLocationUpdates.
			mLocationManager.removeUpdates(mLocationListener);
			if(mLocationAsyncTask != null && mLocationAsyncTask.isCancelled() == false){
				mLocationAsyncTask.cancel(true);
			}
			super.onDestroy();
		}

		@Override
		public void initListener() {
			// Also assigns mLocationManager and the coordinates. The result is true only if an
			// enabled provider already had a last known fix.
			mHasLocation = requestLocationUpdates();
			mLocationListView.setOnClickmMoreViewListener(new GetMoreListener());
			mHeadEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Emptying the box switches back to the nearby list when one is cached. If
					// mLocations is null, the search results stay on screen.
					if (TextUtils.isEmpty(s) && mLocationModule.mLocations != null) {
						locationList = mLocationModule.mLocations.getLocationList();
						if (locationList != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			mHeadEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// A fresh map is built so a task already running keeps its own parameters.
					// canGetmore stays false until refresh code 3 sets it true. Returning false
					// leaves the editor's default handling in place.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						String searchName = mHeadEdit.getText().toString();
						mHashMap = new HashMap<String, String>();
						mHashMap.put("type", "3");
						mHashMap.put("q", searchName);
						mLocationAsyncTask = new LoadLocationAsyncTask(activity, mLocationListView, 3, mLocationModule);
						mLocationAsyncTask.execute(mHashMap);
						canGetmore = false;
					}
					return false;
				}
			});
			mOpenLocationBtn.setOnClickListener(locationButtonClickListener);
			mCloseLocationBtn.setOnClickListener(locationButtonClickListener);
			mHeadDeleteBtn.setOnClickListener(deleteButtonClickListener);
		}

		@Override
		public void initThemeResBacground() {
			// Each setBackgroundDrawable may replace the view's padding with the drawable's, so
			// the padding is set again right after every background.
			mHeadDeleteBtn.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_toolbar_clear));
			mHeadDeleteBtn.setPadding(0, 0, 0, 0);
			mHeadEdit.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.search_condition));
			mHeadEdit.setPadding(Utils.dip2px(this, 32), 0, 0, 0);
			mLocationTitleBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
			mLocationTitleBackground.setPadding(0, 0, 0, 0);
			mOpenLocationBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button));
			mOpenLocationBtn.setPadding(Utils.dip2px(this, 14), 0, Utils.dip2px(this, 14), 0);
			mOpenLocationBtn.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
			mCloseLocationBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button));
			mCloseLocationBtn.setPadding(Utils.dip2px(this, 14), 0, Utils.dip2px(this, 14), 0);
			mCloseLocationBtn.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
			mRootBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
			mLocationTitle.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
		}

		@Override
		public void initData() {
			
			mOpenLocationBtn.setText(R.string.open_location);
			mCloseLocationBtn.setText(R.string.close_location);
			mLocationTitle.setText(R.string.choice_address);
			mLocationModule = new LocationModule(this);
			// A cached nearby list is shown at once without a request. Otherwise, a fix sends a
			// type 0 request with the coordinates, and no fix shows only a toast, leaving the list
			// empty.
			if (mLocationModule.mLocations != null && mLocationModule.mLocations.isNotEmpty()) {
				locationList = mLocationModule.mLocations.getLocationList();
			} else if (mHasLocation)  {
				mHashMap.clear();
				mHashMap.put("type", "0");
				mHashMap.put("lat", String.valueOf(latitude));
				mHashMap.put("long", String.valueOf(longitude));
				mLocationAsyncTask = new LoadLocationAsyncTask(activity, mLocationListView, 3, mLocationModule);
				mLocationAsyncTask.execute(mHashMap);
			} else {
				mApp.showToast(R.string.gps_position_failed, Toast.LENGTH_SHORT, true);
			}
			// The adapter is attached on every branch; getCount returns 0 while locationList is
			// null, so the list stays empty until refresh fills it.
			mLocationListView.setAdapter(adapter);
		}

		@Override
		public void refresh(Object... params) {
			// params[0] must be an Integer. Codes 0 and 2 read the nearby list, 3 and 5 read the
			// search list, 4 only reports no network, and other codes are ignored.
			int type = (Integer) params[0];
			switch (type) {
			case 0:
				canGetmore = mLocationModule.mHasMore;
				if (mLocationModule.mLocations != null) {
					locationList = mLocationModule.mLocations.getLocationList();
				} 
				adapter.notifyDataSetChanged();
				break;
			case 2:
				canGetmore = mLocationModule.mHasMore;
				if (mLocationModule.mLocations != null) {
					locationList = mLocationModule.mLocations.getLocationList();
				} 
				adapter.notifyDataSetChanged();
				break;
			case 3:
				if (mLocationModule.mSearchLocations != null) {
					locationList = mLocationModule.mSearchLocations.getLocationList();
				}
				adapter.notifyDataSetChanged();
				// After a first search this ignores mHasMore, so the next "more" click always
				// sends a type 5 request; code 5 then takes canGetmore from mHasMore.
				canGetmore = true;
				break;
			case 4:
				mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT,true);
				break;
			case 5:
				canGetmore = mLocationModule.mHasMore;
				if (mLocationModule.mSearchLocations != null) {
					locationList = mLocationModule.mSearchLocations.getLocationList();
				} 
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
		/**
		 * 添加地址列表头部控件
		 */
		private void addHead() {
			// The header takes the list's first row; adapter positions count only the location
			// items after it.
			View view = LayoutInflater.from(this).inflate(R.layout.newblog_location_head, null);
			mHeadEdit = (EditText) view.findViewById(R.id.location_head_edittext);
			mHeadDeleteBtn = (ImageView) view.findViewById(R.id.location_head_delete);
			mLocationListView.addHeaderView(view);
		}


	    /**
	     * 获取当前的位置信息，依次尝试 GPS、网络和被动定位
	     */
	    private boolean requestLocationUpdates() {
	    	boolean hasLocation = false;
	    	// Providers are tried in order, and each is tried only if it is enabled. An enabled
	    	// provider with no cached fix still keeps its update registration before the next one
	    	// is tried, so several providers can end up registered.
	    	mLocationManager = (LocationManager) getSystemService(activity.LOCATION_SERVICE);
	    	if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
	    			&& requestLocatioin(LocationManager.GPS_PROVIDER)) {
	    		hasLocation = true;
	        }else if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
	        		&& requestLocatioin(LocationManager.NETWORK_PROVIDER)){
	        	hasLocation = true;
	        }else if(mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
	        		&& requestLocatioin(LocationManager.PASSIVE_PROVIDER)){
	        	hasLocation = true;
	        }else{
	        	hasLocation = false;
	        }
	    	return hasLocation;
	    }
	    
	    /**
	     * 根据不同的服务来搜索地址
	     */
	    private boolean requestLocatioin(String type){
	    	boolean hasLocation = true;
	        // Registers for updates every 60000 ms or 100 m, but the return value depends only on
	        // the cached fix read next.
	        mLocationManager.requestLocationUpdates(type, 60000, 100, mLocationListener);
	        Location location = mLocationManager.getLastKnownLocation(type);
	        if(location != null){
	            latitude = location.getLatitude();
	            longitude = location.getLongitude();
	        }else{
                hasLocation = false;
	        }
	        return hasLocation;
	    }
	    
	    /** 位置更新监听（不做处理）*/
	    private LocationListener mLocationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			
			// Updates are dropped here, so latitude and longitude only ever come from
			// getLastKnownLocation.
			@Override
			public void onLocationChanged(Location location) {
				
			}
		};
		
		/** 删除按钮的点击监听*/
		private View.OnClickListener deleteButtonClickListener = new View.OnClickListener() {
			
			// Setting empty text fires afterTextChanged, which brings back the nearby list.
			@Override
			public void onClick(View v) {
				//清空搜索输入框的文本
				mHeadEdit.setText("");
			}
		};
		
		/**
		 * 按钮的点击事件
		 */
		private View.OnClickListener locationButtonClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilsForActivity.hideSoftKeyboardNotAlways(activity);
				switch (v.getId()) {
				case R.id.location_open:
					// Sets the shared WeiboApplication.OpenLocation flag and returns an empty
					// title with the device coordinates, not a chosen place.
					WeiboApplication.OpenLocation = true;
					Intent intent = new Intent();
					intent.putExtra("title", "");
					intent.putExtra("latitude", Double.valueOf(latitude));
					intent.putExtra("longitude", Double.valueOf(longitude));
					LocationActivity.this.setResult(RESULT_OK, intent);
					LocationActivity.this.finish();
					break;

				case R.id.location_close:
					// Clears the shared flag and cancels with no result data.
					WeiboApplication.OpenLocation = false;
					LocationActivity.this.setResult(RESULT_CANCELED,null);
					LocationActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};

		/**
		 * 自定义的列表适配器用来更新数据
		 *
		 */
		private class LocationAdapter extends BaseAdapter{
			
			 private Context mContext;
		     private LayoutInflater mInflater;
			 
		     /**
		      * The adapter holds no list of its own. Reassigning locationList and calling
		      * notifyDataSetChanged swaps what it shows.
		      */
		     public LocationAdapter(Context context) {
					mContext = context;
					mInflater = LayoutInflater.from(mContext);
			 }

			@Override
			public int getCount() {
				return locationList != null ? locationList.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the location at that position.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				// Theme colours and font size are applied only when a row is created; recycled
				// rows keep what they were given. For example, FONT_NORMAL gives a title of 16 and
				// an address of 14, and a size matching no case keeps the layout's defaults.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.newblog_location_item, null);
					viewHolder.title = (TextView) convertView.findViewById(R.id.location_item_name);
					viewHolder.address = (TextView) convertView.findViewById(R.id.location_item_address);
					ColorStateList csl = theme.getStateList(R.color.timeline_content);
					viewHolder.title.setTextColor(csl);
					csl = theme.getStateList(R.color.timeline_name);
					viewHolder.address.setTextColor(csl);
					switch (Utils.getFontSize(mContext)) {
						case FontConfig.FONT_SMALL:
							viewHolder.title.setTextSize(14);
							viewHolder.address.setTextSize(12);
							break;
						case FontConfig.FONT_NORMAL:
							viewHolder.title.setTextSize(16);
							viewHolder.address.setTextSize(14);
							break;
						case FontConfig.FONT_LAGER:
							viewHolder.title.setTextSize(18);
							viewHolder.address.setTextSize(16);
							break;
						case FontConfig.FONT_LARGEST:
							viewHolder.title.setTextSize(20);
							viewHolder.address.setTextSize(18);
							break;
					}
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.title.setText(locationList.get(position).getTitle());
				viewHolder.address.setText(locationList.get(position).getAddress());
				// The row's id carries its position so the shared click handler can find the item.
				// clickPosition indexes whatever locationList holds at click time.
				convertView.setId(position);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UtilsForActivity.hideSoftKeyboardNotAlways(LocationActivity.this);
						int clickPosition = v.getId();
						com.vellefen.sinaweibo.domain.Location item = locationList.get(clickPosition);
						WeiboApplication.OpenLocation = true;
						Intent intent = new Intent();
				        intent.putExtra("title", item.getTitle());
				        intent.putExtra("latitude", item.getLatitude());
				        intent.putExtra("longitude", item.getLongitude());
				        LocationActivity.this.setResult(RESULT_OK, intent);
				        LocationActivity.this.finish();
					}
				});
				return convertView;
			}
			
			class ViewHolder{
				TextView title;
				TextView address;
			}
		}
		
		/**
		 * The empty or filled search box picks between paging nearby places (type 2 with
		 * coordinates) and paging the search (type 5 with the query). Both requests use task code
		 * 2.
		 */
		private class GetMoreListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				// canGetmore is cleared before the request, so repeated clicks send nothing until
				// refresh sets it again. When it is false, a click only shows the no-more-data
				// message in a toast and in the footer.
				if (canGetmore && mHeadEdit.getText().length() <= 0) {
					canGetmore = false;
					mHashMap = new HashMap<String, String>();
					mHashMap.put("type", "2");
					mHashMap.put("lat", String.valueOf(latitude));
					mHashMap.put("long", String.valueOf(longitude));
					mLocationAsyncTask = new LoadLocationAsyncTask(activity, mLocationListView, 2, mLocationModule);
					mLocationAsyncTask.execute(mHashMap);
				} else if(canGetmore && mHeadEdit.getText().length() > 0){
					canGetmore = false;
					String searchName = mHeadEdit.getText().toString();
					mHashMap = new HashMap<String, String>();
					mHashMap.put("type", "5");
					mHashMap.put("q", searchName);
					mLocationAsyncTask = new LoadLocationAsyncTask(activity, mLocationListView, 2, mLocationModule);
					mLocationAsyncTask.execute(mHashMap);
				}else {
					mApp.showToast(R.string.no_more_data, 300, true);
					mLocationListView.mMoreText.setText(R.string.no_more_data);
				}
			}
			
		}
}
