/*
 * Hosts three collage screens as child activities inside one container layout, using the
 * LocalActivityManager of ActivityGroup. Tapping one of three image buttons replaces the
 * container's content with that child's window and sets the matching title; the template screen is
 * shown at creation. The add-image and save-or-share handlers first check for an SD card, then use
 * the cache's flagActivity to choose a child and call it through PinTuActivity. getActivityByName
 * finds that child in the cache's allActivity list.
 */
package com.vellefen.sinaweibo.pintu;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.pintu.logic.PinTuActivity;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuUtils;

@SuppressWarnings("deprecation")
public class PicTabMainActivity extends ActivityGroup {
    private LinearLayout container = null;
    public TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vellefen_pintu_view_main);
        
       
        init();
        initListener();
    }
    
    private void initListener(){
    	//设置入口1_点击时
        ImageView btnModule1=(ImageView) findViewById(R.id.template_img);
        btnModule1.setOnClickListener(new OnClickListener() {
          
          public void onClick(View v) {
        	// The previous child's decor view is removed so only one screen is shown in the
        	// container.
        	container.removeAllViews();
            //调用子Activity
            container.addView(getLocalActivityManager()
                    .startActivity("Module1",
                            new Intent(PicTabMainActivity.this,
                                    TemplateJigsawPuzzleActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                    )
                    .getDecorView());
            
            titleTextView.setText("模板拼图");
          } 
        });
        
        //设置入口2_点击时
        ImageView btnModule2=(ImageView) findViewById(R.id.long_img);
        btnModule2.setOnClickListener(new OnClickListener() {
          
          public void onClick(View v) {
            container.removeAllViews();
            container.addView(getLocalActivityManager()
                    .startActivity("Module2",
                            new Intent(PicTabMainActivity.this, PhotoMosaicActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .getDecorView());
            titleTextView.setText("长图拼接");
          } 
        });
        
        //设置入口3_点击时
        ImageView btnModule3=(ImageView) findViewById(R.id.free_img);
        btnModule3.setOnClickListener(new OnClickListener() {
          
          public void onClick(View v) {
            container.removeAllViews();
            container.addView(getLocalActivityManager()
                    .startActivity("Module3",
                            new Intent(PicTabMainActivity.this, FreeJigsawActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .getDecorView());
            titleTextView.setText("自由拼图");
          } 
        });
    }
    
    private void init(){
    	titleTextView = (TextView) findViewById(R.id.pintu_title);
    	//获取内容主体Layout
        container =(LinearLayout) findViewById(R.id.containerBody);
        // The container may hold views from the layout, so it is emptied before the first child is
        // attached.
        container.removeAllViews();
        //调用子Activity
        container.addView(getLocalActivityManager()
                   .startActivity("Module1",
                       new Intent(PicTabMainActivity.this, TemplateJigsawPuzzleActivity.class)
                           .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                   .getDecorView());
        titleTextView.setText("模板拼图");
    }
    
    /**
	 * 添加照片
	 * @param view
	 */
	public void addImage(View view){
		if (VellefenPintuUtils.checkSDCard()) {
			// flagActivity 0 selects the template screen, 1 the free screen and 2 the mosaic
			// screen. This order differs from the button order, and any other value does nothing.
			switch (VellefenPintuDataCache.getInstance().flagActivity) {
			case 0:
				getActivityByName("TemplateJigsawPuzzleActivity").addImage();
				break;
			case 1:
				getActivityByName("FreeJigsawActivity").addImage();
				break;
			case 2:
				getActivityByName("PhotoMosaicActivity").addImage();
				break;
			}
		}else {
			showToast();
		}
	}
    
    /**
	 * 保存或分享
	 * @param view
	 */
	public void saveOrShare(View view){
		if (VellefenPintuUtils.checkSDCard()) {
			switch (VellefenPintuDataCache.getInstance().flagActivity) {
			case 0:
				// Each screen gets its own tag string ("main0", "main1", "main2") matching its
				// flag value.
				getActivityByName("TemplateJigsawPuzzleActivity").savePic("main0");
				break;
			case 1:
				getActivityByName("FreeJigsawActivity").savePic("main1");
				break;
			case 2:
				getActivityByName("PhotoMosaicActivity").savePic("main2");
				break;
			}
		}else {
			showToast();
		}
	}
	
	private void showToast(){
		Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
	}
	
	/**获取子Activty对象*/
    public static PinTuActivity getActivityByName(String activityName) {
        PinTuActivity activity = null;
        for (PinTuActivity act : VellefenPintuDataCache.getInstance().allActivity ) {
			if (act.getClass().getName().indexOf(activityName) >= 0) {
				activity = act;
				break;
			}
		}
        return activity;
    }
}
