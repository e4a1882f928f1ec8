/*
 * Rotates the friends timeline through the home-screen widget. onStartCommand takes an optional
 * user from the intent and queues the update runnable on a single-thread executor. That runnable
 * resolves the account and its access token, loads the cached timeline or falls back to a 25-item
 * network fetch, and then loops, rendering one status per pass through updateStatusView. A timer
 * task on its own thread shares mStatuses and counter with that loop: a successful fetch replaces
 * the list and restarts the rotation at 0. onDestroy ends the loop by interrupting it and cancels
 * the timer.
 */
package com.vellefen.sinaweibo.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.WeiboDetailActivity;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.net.HttpAccessUtil;
import com.vellefen.sinaweibo.net.Oauth2AccessToken;
import com.vellefen.sinaweibo.net.Oauth2AccessTokenHeader;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.widget.VellefenWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the friends timeline in VellefenWidget one status at a time, advancing every 10 seconds on
 * one background thread. A timer refreshes the list from the network every 15 minutes.
 */
public class WidgetService extends Service{

	private StatusesModule statusesModule;
	private ExecutorService mExecutorService;
	private List<Status> mStatusList;
	private User mAccount;
	/**
	 * Index into mStatusList of the next status to render; both the loop and the timer task reset
	 * it to 0.
	 */
	private int counter = 0;
	private Statuses mStatuses;
	/**
	 * Created with the instance so onCreate can schedule it; onDestroy cancels it and sets it to
	 * null.
	 */
	private Timer mTimer = new Timer();
	
	/**
	 * Extra key set to true on the intent that opens the detail activity from the widget.
	 */
	private final String WIDGET_ON_CLICK = "widget_on_click";

	@Override
	public void onCreate() {
		super.onCreate();
		statusesModule = StatusesModule.getInstance(this);
		// With one thread, queued runs execute one after another, and the first run does not
		// return until it is interrupted.
		mExecutorService = Executors.newSingleThreadExecutor();
		FlurryAgent.setUserId(WeiboApplication.DEVICE_ID);
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("widget次数");
		// The first refresh runs after 5*60*1000 = 300000 ms, then every 15*60*1000 = 900000 ms,
		// on the Timer's own thread.
		mTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				try{
					if(Utils.hasInternet(WidgetService.this)){
						HashMap<String,String> paraMap = new HashMap<String,String>();
						paraMap.put("count", String.valueOf(25));
						Statuses statuses = statusesModule.getFriendsTimeline(paraMap);
						// A null or empty result keeps the current list, and the catch below keeps
						// an exception from ending the Timer's thread.
						if(statuses != null && statuses.isStatusListNotEmpty()){
							mStatuses = statuses;
							// Starts the new list from its first status.
							counter = 0;
						}
						
					}
				}catch(Exception e){}
				
			}
			
		}, 5*60*1000, 15*60*1000);
	}
	
    @Override
    public IBinder onBind(Intent arg0) {

        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The null checks are needed because START_STICKY restarts can deliver a null intent;
    	// without extras the previous account is kept, or checkAccountInfo loads one.
    	if(intent != null && intent.getExtras() != null){
        	mAccount = (User) intent.getSerializableExtra("user");
        }
        // Later start commands queue behind the running loop on the single thread.
        mExecutorService.execute(updateWidgetWeiboContent);
        return START_STICKY;
    }
    
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mExecutorService != null){
			// shutdownNow interrupts the worker, so the sleep in updateRemoteView throws
			// InterruptedException, which is rethrown and ends run.
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		statusesModule = null;
		mStatusList = null;
		mAccount = null;
		updateWidgetWeiboContent = null;
		mStatuses = null;
		FlurryAgent.onEndSession(this);
	}

    /**
     * 这个方法的作用：获取在widget中显示的用户信息
     */
    private void checkAccountInfo(){
    	// An account passed in the intent takes priority; otherwise the stored user id is looked
    	// up, and 0 means there is no user to look up.
    	if(mAccount == null){
        	// Ensures the tables exist before findUserById queries them.
        	SQLiteProviderCommon.providerFactory(this).createAllTable();
    	    long userId = Utils.getUserId(this);
    	    if(userId != 0){
    	    	mAccount = SQLiteProviderCommon.providerFactory(this).findUserById(String.valueOf(userId));
    	    }
    	}
    	if(mAccount != null){
    		// Sets this account's token on the shared HttpAccessUtil and sets the authorization
    		// header type before any timeline request in the loop.
    		HttpAccessUtil.getInstance().setAccessToken(new Oauth2AccessToken(mAccount.getAccessToken(),null,null));
    		Utility.setAuthorization(new Oauth2AccessTokenHeader());
    	}
    }
    
    /**
     * 用于更新widget的runnable
     */
    Runnable updateWidgetWeiboContent = new Runnable(){

		@Override
		public void run() {
	        AppWidgetManager appWM = AppWidgetManager.getInstance(WidgetService.this);  
	        ComponentName provider = new ComponentName(WidgetService.this, VellefenWidget.class); 
	        try {
	        	checkAccountInfo();
	        	// Without an account, run returns at once and the widget is not updated.
	        	if(mAccount != null){
	    			// Restores this account's cached timeline, which may be null.
	    			mStatuses = WeiboSerializationManeger.restoreFriendsStatus(mAccount.getId(),WidgetService.this);
	    			// This loop ends only through the interrupt from shutdownNow during the sleep;
	    			// other exceptions are printed and the loop goes on after a pause.
	    			while (true) {
	    				try {
	    					//如果微博没缓存下来且有网络，从服务中进行获取
	    					if (mStatuses == null && Utils.hasInternet(WidgetService.this)) {
	    						HashMap<String, String> paraMap = new HashMap<String, String>();
	    						paraMap.put("count", String.valueOf(25));
	    						mStatuses = statusesModule.getFriendsTimeline(paraMap);
	    					}
	    					if((mStatuses!=null)&&(mStatuses.isStatusListNotEmpty())){
	    						updateRemoteView(appWM, provider);
	    					}
	    				} catch (InterruptedException e) {
	    					// Rethrown so the outer catch ends run instead of the loop continuing.
	    					throw e;
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    					// Waits 10 s before retrying after a failed pass.
	    					Thread.sleep(10000);
	    				}
	        		}
	    		}
	        } catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void updateRemoteView(AppWidgetManager appWM,
				ComponentName provider) throws InterruptedException {
			// Re-read on every pass, so a list swapped in by the timer task is picked up.
			mStatusList = mStatuses.getStatusList();
			// Guards against a replacement list shorter than counter, e.g. counter 20 with a new
			// list of 10 starts again at 0.
			if(counter >= mStatusList.size()){
				counter = 0;
			}
			Log.i("hufeng", "counter = " + counter + ", text = " + mStatusList.get(counter).getText());
			RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
			updateStatusView(appWM, provider, remoteViews,mStatusList.get(counter));
			// With 25 statuses, showing index 24 wraps counter to 0 and reloads the cache; a null
			// result makes the next pass fetch from the network if one is available.
			if(counter >= mStatusList.size()-1){
				counter = 0;
				mStatuses = WeiboSerializationManeger.restoreFriendsStatus(mAccount.getId(),WidgetService.this);
			}else{
				counter++;
			}
			// Sets the rotation pace, and it is where the interrupt from shutdownNow normally
			// arrives.
			Thread.sleep(10000);
		}
    	
    };
    
    private void updateStatusView(AppWidgetManager appWM,
			ComponentName provider,RemoteViews remoteViews,Status status) {
		Intent newIntent = new Intent(this,WeiboDetailActivity.class);
		newIntent.putExtra("STATUS", status);
		newIntent.putExtra(WIDGET_ON_CLICK, true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap opens the status rendered most recently.
		PendingIntent pnewbolg6 = PendingIntent.getActivity(this, 0, newIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.timeline_item_container,
				pnewbolg6);
		remoteViews.setViewVisibility(R.id.index_screen_name,View.VISIBLE);
		remoteViews.setTextViewText(R.id.index_screen_name, status.getUser().getScreenName());
		remoteViews.setViewVisibility(R.id.index_weibo_content,View.VISIBLE);
		String nweet = status.getText();
		Theme theme = new Theme(this);
		// The text is colored for the current theme as HTML markup, then converted with
		// Html.fromHtml.
		remoteViews.setTextViewText(R.id.index_weibo_content,Html.fromHtml(Utils.renderTextColor(theme, nweet)));
		if(status.getRetweeted_status() != null){
			Status reStatus_ = status.getRetweeted_status();
			remoteViews.setViewVisibility(R.id.retweeted_status_border_t,View.VISIBLE);
			remoteViews.setViewVisibility(R.id.retweeted_status_border_m,View.VISIBLE);
			remoteViews.setViewVisibility(R.id.retweeted_status_border_b,View.VISIBLE);
			// The retweet is shown as "@name:text" in the same themed HTML form.
			nweet = "@"+reStatus_.getUser().getScreenName()+":"+reStatus_.getText();
			remoteViews.setTextViewText(R.id.retweeted_index_screen_name,Html.fromHtml(Utils.renderTextColor(theme, nweet)));
		} else {
			remoteViews.setViewVisibility(R.id.retweeted_status_border_t,View.GONE);
			remoteViews.setViewVisibility(R.id.retweeted_status_border_m,View.GONE);
			remoteViews.setViewVisibility(R.id.retweeted_status_border_b,View.GONE);
		}
		//check whether the user is Verified
		boolean isVerify = status.getUser().isVerified();
		if(isVerify == true){
			remoteViews.setViewVisibility(R.id.index_verified_image,View.VISIBLE); 
		}else{
			remoteViews.setViewVisibility(R.id.index_verified_image,View.GONE);
		}
		
		remoteViews.setViewVisibility(R.id.index_created_at,View.VISIBLE);
		remoteViews.setTextViewText(R.id.index_created_at,ListItemRender.dateString(this, status.getCreatedAt()));
		String imageUrl = status.getUser().getProfile_image_url();
		ImageLoader imageLoader = ImageLoader.getInstance();
		Bitmap bitmap = imageLoader.getBitmap(imageUrl);
		// The avatar and its mask are set only when ImageLoader returns a bitmap.
		if (null != bitmap) {
			remoteViews.setImageViewBitmap(R.id.index_avatar_image, bitmap);
			remoteViews.setImageViewResource(R.id.index_avatar_mask,R.drawable.button_avatar_mask);
		}
		if(status.getComments_count() > 0){
			remoteViews.setViewVisibility(R.id.index_whether_has_comment,View.VISIBLE);
		}else{
			remoteViews.setViewVisibility(R.id.index_whether_has_comment,View.GONE);
		}
		// Only a thumbnail equal to the empty string hides the picture marker.
		if(!"".equals(status.getThumbnail_pic())){
			remoteViews.setViewVisibility(R.id.index_whether_weibo_picture, View.VISIBLE);
		}else{
			remoteViews.setViewVisibility(R.id.index_whether_weibo_picture, View.GONE);
		}
		// Updating by provider pushes the same view to every VellefenWidget instance.
		appWM.updateAppWidget(provider, remoteViews);
	}

}
