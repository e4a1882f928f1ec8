/*
 * Builds a free-form collage screen. On resume it turns the bitmaps held in the shared
 * VellefenPintuDataCache into BitmapEntity items in its ve list, each with two values computed
 * from the screen size, and invalidates myView to draw them. Ten thumbnail taps swap myView's
 * background, and one more view shows or hides the thumbnail strip. The shared picActivity1 flag
 * decides whether a resume rebuilds the entities: initData sets it to -2, and other screens reset
 * it. Saving captures myView's drawing cache, shrinks it to a memory-based width cap and hands it
 * to ImageSaveModel; refreshView then closes the dialog and notifies PintuSubject observers.
 */
package com.vellefen.sinaweibo.pintu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.pintu.domain.BitmapEntity;
import com.vellefen.sinaweibo.pintu.logic.ImageSaveModel;
import com.vellefen.sinaweibo.pintu.logic.PinTuActivity;
import com.vellefen.sinaweibo.pintu.logic.PintuSubject;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuUtils;
import com.vellefen.sinaweibo.pintu.view.MyView;
import com.vellefen.sinaweibo.utils.UIUtil;

import java.util.Date;

/**
 * Free-layout collage screen: places up to nine bitmaps from VellefenPintuDataCache.listBitmaps on
 * myView and lets the user pick one of ten backgrounds.
 */
public class FreeJigsawActivity extends PinTuActivity implements View.OnClickListener{
	/**
	 * The ten background thumbnails; onClick maps them in order to the drawables p_00 through
	 * p_09.
	 */
	private ImageView bgImageView1, bgImageView2, bgImageView3, bgImageView4, bgImageView5,bgImageView6,bgImageView7,bgImageView8,bgImageView9,bgImageView10;
	/**
	 * Tapping this view toggles horizontalScrollView between VISIBLE and GONE.
	 */
	private ImageView imageViewHideFlag;
	private HorizontalScrollView horizontalScrollView;
	
	private MyView myView;
	private ProgressDialog progressDialog;
	/**
	 * Screen size, read in getDisplay_2; initData derives every entity value from these two, so
	 * they must be set before the first onResume.
	 */
	int width;
	int hight;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vellefen_pintu_free_jigsaw);
		initUI();
		initLisitener();
		// Called at the end of onCreate; since onResume always follows onCreate, width and hight
		// are filled in before initData reads them.
		getDisplay_2();
	}
	private void getDisplay_2() {
		final Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		hight = display.getHeight();
	}
	private void initUI() {
		bgImageView1 = (ImageView) findViewById(R.id.f_p_0);
		bgImageView2 = (ImageView) findViewById(R.id.f_p_1);
		bgImageView3 = (ImageView) findViewById(R.id.f_p_2);
		bgImageView4 = (ImageView) findViewById(R.id.f_p_3);
		bgImageView5 = (ImageView) findViewById(R.id.f_p_4);
		bgImageView6 = (ImageView)findViewById(R.id.f_p_5);
		bgImageView7 = (ImageView)findViewById(R.id.f_p_6);
		bgImageView8 = (ImageView)findViewById(R.id.f_p_7);
		bgImageView9 = (ImageView)findViewById(R.id.f_p_8);
		bgImageView10 = (ImageView)findViewById(R.id.f_p_9);
		myView = (MyView) findViewById(R.id.free_pic_pluzze_view);
		// Needed so saveFreePic can read myView's pixels through getDrawingCache.
		myView.setDrawingCacheEnabled(true);
		// Marks this screen in the shared cache as flag 1, the same value addPic writes before
		// opening the picture list.
		VellefenPintuDataCache.getInstance().flagActivity =1;
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.hsv);
		imageViewHideFlag =(ImageView)findViewById(R.id.s1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// initData writes -2 after a build, so a plain resume keeps the current layout. Any other
		// value, such as the 0 MainPicList writes when it starts or the 1 addPic writes, makes the
		// next resume rebuild from listBitmaps.
		if(VellefenPintuDataCache.getInstance().picActivity1!=-2)
		initData();
	}
	private void initLisitener() {
		bgImageView1.setOnClickListener(this);
		bgImageView2.setOnClickListener(this);
		bgImageView3.setOnClickListener(this);
		bgImageView4.setOnClickListener(this);
		bgImageView5.setOnClickListener(this);
		bgImageView6.setOnClickListener(this);
		bgImageView7.setOnClickListener(this);
		bgImageView8.setOnClickListener(this);
		bgImageView9.setOnClickListener(this);
		bgImageView10.setOnClickListener(this);
		imageViewHideFlag.setOnClickListener(this);
	}
	/**
	 * Clears ve first so that repeated builds do not add duplicate entries.
	 */
	private void initData() {
		VellefenPintuDataCache.getInstance().ve.clear();
		for (int i = 0; i < VellefenPintuDataCache.getInstance().listBitmaps.size(); i++) {
			Bitmap tempBitmap = VellefenPintuDataCache.getInstance().listBitmaps
					.get(i);
			// i/3 picks the row and i picks the column within it. Columns use width/5, width/4+130
			// and width/3+210; rows use hight/5, hight/3 and hight/2, and the columns add 0, 30 or
			// 60 to the row value. On a 480x800 screen, i=4 gives 250 and about 296.7. Indexes
			// from 9 up fall through every case and are not added.
			switch (i/3) {
			case 0:
				switch (i) {
				case 0:
							VellefenPintuDataCache
							.getInstance()
							.ve
							.add(new BitmapEntity(
									tempBitmap,
									width / 5f, hight/5f,i));
					break;
				case 1:
					VellefenPintuDataCache
							.getInstance()
							.ve
							.add(new BitmapEntity(
									tempBitmap,
									width / 4f + 130, hight/5f + 30,i));
					break;
				case 2:
					VellefenPintuDataCache
							.getInstance()
							.ve
							.add(new BitmapEntity(
									tempBitmap,
									width / 3f + 210, hight/5f + 60,i));
					break;
				}
				break;
			case 1 :
				switch (i) {
				case 3:
					VellefenPintuDataCache
					.getInstance()
					.ve
					.add(new BitmapEntity(
							tempBitmap,
							width / 5f, hight/3f,i));
					break;
				case 4:
					VellefenPintuDataCache
							.getInstance()
							.ve
							.add(new BitmapEntity(
									tempBitmap,
									width / 4f + 130, hight/3f + 30,i));
					break;
				case 5:
					VellefenPintuDataCache
							.getInstance()
							.ve
							.add(new BitmapEntity(
									tempBitmap,
									width / 3f + 210, hight/3f + 60,i));
					break;
				}
				break;
			case 2: 
				switch (i) {
				case 6:
					VellefenPintuDataCache
					.getInstance()
					.ve
					.add(new BitmapEntity(
							tempBitmap,
							width / 5f, hight/2f,i));
					break;
				case 7:
					VellefenPintuDataCache
							.getInstance()
							.ve
							.add(new BitmapEntity(
									tempBitmap,
									width / 4f + 130, hight/2f + 30,i));
					break;
				case 8:
					VellefenPintuDataCache
							.getInstance()
							.ve
							.add(new BitmapEntity(
									tempBitmap,
									width / 3f + 210, hight/2f + 60,i));
					break;
					}
					break;
				}
			}
		// Marks the layout as built, so later resumes skip initData until another screen changes
		// the flag.
		VellefenPintuDataCache.getInstance().picActivity1=-2;
		refresh();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the back key cannot leave this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 屏蔽back键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == imageViewHideFlag) {
			// Only VISIBLE and GONE are toggled; an INVISIBLE strip stays as it is.
			switch (horizontalScrollView.getVisibility()) {
			case View.VISIBLE:
				horizontalScrollView.setVisibility(View.GONE);
				break;
			case View.GONE:
				horizontalScrollView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}else{
			// Clears the old background before the chosen resource is applied.
			myView.setBackgroundDrawable(null);
			if (v == bgImageView1) {
				myView.setBackgroundResource(R.drawable.p_00);
			} else if (v == bgImageView2) {
				myView.setBackgroundResource(R.drawable.p_01);
			} else if (v == bgImageView3) {
				myView.setBackgroundResource(R.drawable.p_02);
			} else if (v == bgImageView4) {
				myView.setBackgroundResource(R.drawable.p_03);
			} else if (v == bgImageView5) {
				myView.setBackgroundResource(R.drawable.p_04);
			} else if (v == bgImageView6) {
				myView.setBackgroundResource(R.drawable.p_05);
			} else if (v == bgImageView7) {
				myView.setBackgroundResource(R.drawable.p_06);
			} else if (v == bgImageView8) {
				myView.setBackgroundResource(R.drawable.p_07);
			} else if (v == bgImageView9) {
				myView.setBackgroundResource(R.drawable.p_08);
			} else if (v == bgImageView10) {
				myView.setBackgroundResource(R.drawable.p_09);
			} 
		}
		refresh();
	}

	public void addPic() {
		VellefenPintuDataCache.getInstance().flagActivity = 1;
		// Any value other than -2 makes onResume rebuild the entities when the user returns from
		// MainPicList.
		VellefenPintuDataCache.getInstance().picActivity1=1;
		Intent intent = new Intent(FreeJigsawActivity.this, MainPicList.class);
		startActivity(intent);
	}

	public void saveFreePic() {
		showDialog();
		final String image_name = VellefenPintuUtils.dateToString(new Date());
		// Destroying the cache first forces getDrawingCache to render myView again, so the capture
		// shows the current pieces and background.
		myView.destroyDrawingCache();
		Bitmap bitmap = myView.getDrawingCache();
		// The shared cache is cleared only after the capture has been taken.
		VellefenPintuDataCache.getInstance().clear();
		final ImageSaveModel saveModel = new ImageSaveModel();
		int newWidth;
		// Caps the saved width: 640 when total memory is above 450, otherwise 320. A 720-wide
		// capture becomes 640 or 320. A 480-wide capture keeps 480 in the first case and drops to
		// 320 in the second.
		if (VellefenPintuUtils.getTotalMemory(this)>450) {
			if (bitmap.getWidth()>640) {
				newWidth = 640;
			}else {
				newWidth = bitmap.getWidth();
			}
		} else {
			if (bitmap.getWidth()>320) {
				newWidth=320;
			}else {
				newWidth = bitmap.getWidth();
			}
		}
		final Bitmap bitmap2 = VellefenPintuUtils.scaleImg(bitmap, newWidth);
		bitmap.recycle();
		saveModel.saveImage(this, bitmap2, image_name);
	}

	private void showDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在保存中...");
		}
		progressDialog.show();
	}

	@Override
	public void addImage() {
		addPic();
	}

	@Override
	public void savePic(Object... bitmaps) {
		String SdCardState = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state shows the
		// unknown_SDCard message instead of saving.
		if (SdCardState.equals("mounted")){
			saveFreePic();
		}else {
			UIUtil.showMessage(this, R.string.unknown_SDCard);
		}
	}

	@Override
	public void refresh() {
		myView.invalidate();
	}

	@Override
	public void refreshView(Object object) {
		// progressDialog is only created by showDialog, so it is null if no save has started.
		if (progressDialog!=null) {
			progressDialog.cancel();
		}
		// Marks the subject as changed, then passes object to its observers, such as the listener
		// MainPicList registers.
		PintuSubject.getInstance().setChanged();
		PintuSubject.getInstance().notifyObservers(object);
		VellefenPintuUtils.getExitPintu();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap held by myView's drawing cache.
		myView.destroyDrawingCache();
	}
}
