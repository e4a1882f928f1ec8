/*
 * Lists images found on the device for the collage screens to pick from. onCreate resets the
 * shared selection state, registers a PintuSubject observer, shows a progress dialog and submits
 * this activity to DataCache's executor. run loads the image groups off the main thread through
 * CameraManager and posts message 11. The handler for that message builds the PicListAdapter and
 * closes the dialog.
 */
package com.vellefen.sinaweibo.pintu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.pintu.adapter.PicListAdapter;
import com.vellefen.sinaweibo.pintu.domain.ImageEntities;
import com.vellefen.sinaweibo.pintu.domain.ImageEntity;
import com.vellefen.sinaweibo.pintu.logic.CameraManager;
import com.vellefen.sinaweibo.pintu.logic.PinTuActivity;
import com.vellefen.sinaweibo.pintu.logic.PintuSaveListener;
import com.vellefen.sinaweibo.pintu.logic.PintuSubject;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuUtils;

import java.util.ArrayList;
import java.util.List;

public class MainPicList extends PinTuActivity implements Runnable {
	public List<ImageEntities> listImageEntities = null;
	private ProgressDialog dialog;
	private PicListAdapter listAdapter;
	private ListView listView;
	/**
	 * Created on the main thread during construction, so messages sent from run are handled on the
	 * thread that may touch listView.
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 11 is the only code run sends.
			if (msg.what == 11) {
				initUI();
			}
		};
	};
	private RelativeLayout titleLayout;
	private TextView goBackText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vellefen_pintu_main_pic);
		init();
		initData();
	}

	private void initData() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setTitle("数据加载");
			dialog.setMessage("数据加载中，请稍候！");
		}
		dialog.show();
		DataCache.getInstance().execs.execute(this);
	}
	/**
	 * Puts the chosen path in the result under "picturePath" with RESULT_OK; it does not finish
	 * the activity.
	 */
	private PintuSaveListener listener = new PintuSaveListener() {
		@Override
		public void plazeImage(String path) {
			Intent intent = new Intent();
			intent.putExtra("picturePath",path);
			setResult(Activity.RESULT_OK,intent);
			
		}
	};
	private void init() {
		listImageEntities = new ArrayList<ImageEntities>();
		listView = (ListView) findViewById(R.id.music_list);
		// Resets the shared selection flags. Writing 0 to picActivity1 makes FreeJigsawActivity
		// rebuild its pieces on its next resume.
		VellefenPintuDataCache.getInstance().pressHashMapFlag.clear();
		VellefenPintuDataCache.getInstance().picActivity1=0;
		titleLayout = (RelativeLayout)findViewById(R.id.pintu_title_mask_detailbar);
		titleLayout.setPadding(0, 0, 0, 0);
		goBackText = (TextView)findViewById(R.id.pintu_main_goback);
		goBackText.setPadding(0, 0, 0, 0);
		goBackText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Removing all observers first leaves this listener as the only receiver of PintuSubject
		// notifications.
		PintuSubject.getInstance().deleteObservers();
		PintuSubject.getInstance().addObserver(listener);
	}

	@Override
	public void addImage() {
		
	}

	/**
	 * Reached on the main thread through hand. The dialog is set to null so that a later initData
	 * creates a new one.
	 */
	private void initUI() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		listAdapter = new PicListAdapter(this, listImageEntities);
		listView.setAdapter(listAdapter);
	}

	/**
	 * Runs on an executor thread. listImageEntities is replaced here and read in initUI only after
	 * message 11 arrives.
	 */
	@Override
	public void run() {
		final CameraManager cameraManager = new CameraManager(this);
		List<ImageEntity> tempList = cameraManager.getImagePathInSDCard();
		listImageEntities = cameraManager.getSDCardImagePath(tempList);
		hand.sendEmptyMessage(11);
	}

	@Override
	public void savePic(Object... bitmaps) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refreshView(Object object) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VellefenPintuUtils.getExitPintu();
		if (listView!=null) {
			listView.setAdapter(null);
		}
		if (listImageEntities!=null&&listImageEntities.size()>0) {
			listImageEntities.clear();listImageEntities=null;
		}
	}
}
