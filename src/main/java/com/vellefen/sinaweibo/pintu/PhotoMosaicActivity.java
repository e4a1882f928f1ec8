/*
 * Stacks the bitmaps in VellefenPintuDataCache.listBitmaps into one vertical strip. On each resume
 * it hides all nine image views, then shows one per bitmap, up to nine. Saving draws every bitmap
 * 440 wide onto a 470-wide canvas over a stretched p0 background, with 15-pixel margins and
 * 10-pixel gaps. It then clears the shared cache, scales the result to a memory-based width cap
 * and passes it to ImageSaveModel. refreshView closes the dialog and notifies PintuSubject
 * observers.
 */
package com.vellefen.sinaweibo.pintu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.pintu.logic.ImageSaveModel;
import com.vellefen.sinaweibo.pintu.logic.PinTuActivity;
import com.vellefen.sinaweibo.pintu.logic.PintuSubject;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuUtils;
import com.vellefen.sinaweibo.pintu.view.MyImageView;
import com.vellefen.sinaweibo.utils.UIUtil;

import java.util.Date;

public class PhotoMosaicActivity extends PinTuActivity {
	private MyImageView myImageView1, myImageView2, myImageView3,
			myImageView4, myImageView5,myImageView6,myImageView7,myImageView8,myImageView9;
	private ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vellefen_pintu_photo_mosaic);
		initUI();
	}
	private void initUI() {
			myImageView1 = (MyImageView) findViewById(R.id.pic1);
			myImageView2 = (MyImageView) findViewById(R.id.pic2);
			myImageView3 = (MyImageView) findViewById(R.id.pic3);
			myImageView4 = (MyImageView) findViewById(R.id.pic4);
			myImageView5 = (MyImageView) findViewById(R.id.pic5);
			myImageView6 = (MyImageView)findViewById(R.id.pic6);
			myImageView7 = (MyImageView)findViewById(R.id.pic7);
			myImageView8 = (MyImageView)findViewById(R.id.pic8);
			myImageView9 = (MyImageView)findViewById(R.id.pic9);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// All views are hidden first, so a shorter list after returning from MainPicList leaves no
		// stale pictures visible.
		initImageState();
		if (VellefenPintuDataCache.getInstance().listBitmaps!=null&&
				VellefenPintuDataCache.getInstance().listBitmaps.size()>0) {
			initData();
		}
		// Marks this screen as flag 2 in the shared cache, the same value addOrDelete sets.
		VellefenPintuDataCache.getInstance().flagActivity = 2;
	}

	private void initData() {
		for (int i = 0; i < VellefenPintuDataCache.getInstance().listBitmaps
				.size(); i++) {
			Bitmap tempBitmap = VellefenPintuDataCache.getInstance().listBitmaps
					.get(i);
			// Only the displayed copy goes through scaleImg with 400; doSave reads the originals
			// from the cache.
			tempBitmap = VellefenPintuUtils.scaleImg(tempBitmap, 400);
			// Indexes 9 and above match no case and are not shown.
			switch (i) {
			case 0:
				myImageView1.setVisibility(View.VISIBLE);
				myImageView1.setImageBitmap(tempBitmap);
				break;
			case 1:
				myImageView2.setVisibility(View.VISIBLE);
				myImageView2.setImageBitmap(tempBitmap);
				break;
			case 2:
				myImageView3.setVisibility(View.VISIBLE);
				myImageView3.setImageBitmap(tempBitmap);
				break;
			case 3:
				myImageView4.setVisibility(View.VISIBLE);
				myImageView4.setImageBitmap(tempBitmap);
				break;
			case 4:
				myImageView5.setVisibility(View.VISIBLE);
				myImageView5.setImageBitmap(tempBitmap);
				break;
			case 5:
				myImageView6.setVisibility(View.VISIBLE);
				myImageView6.setImageBitmap(tempBitmap);
				break;
			case 6:
				myImageView7.setVisibility(View.VISIBLE);
				myImageView7.setImageBitmap(tempBitmap);
				break;
			case 7: 
				myImageView8.setVisibility(View.VISIBLE);
				myImageView8.setImageBitmap(tempBitmap);
				break;
			case 8:
				myImageView9.setVisibility(View.VISIBLE);
				myImageView9.setImageBitmap(tempBitmap);
				break;
			}
		}
	}

	private void initImageState() {
		myImageView1.setVisibility(View.GONE);
		myImageView2.setVisibility(View.GONE);
		myImageView3.setVisibility(View.GONE);
		myImageView4.setVisibility(View.GONE);
		myImageView5.setVisibility(View.GONE);
		myImageView6.setVisibility(View.GONE);
		myImageView7.setVisibility(View.GONE);
		myImageView8.setVisibility(View.GONE);
		myImageView9.setVisibility(View.GONE);
	}
	public void saveImage() {
		showDialog();
		doSave();
	}

	public void addOrDelete() {
		VellefenPintuDataCache.getInstance().flagActivity = 2;
		Intent intent = new Intent(PhotoMosaicActivity.this, MainPicList.class);
		startActivity(intent);
	}
	private void showDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在保存中...");
		}
		progressDialog.show();
	}
	private void doSave() {
		String image_name = VellefenPintuUtils.dateToString(new Date());
		// First pass: each bitmap is scaled to 440 wide and its scaled height is added; += on an
		// int truncates each fraction. For 880x660 and 440x220 the factors 0.5 and 1 give 330 and
		// 220, for a sum of 550.
		int sumHight = 0;
		int size = VellefenPintuDataCache.getInstance().listBitmaps.size();
		int totalMemory = VellefenPintuUtils.getTotalMemory(this);
		for (int i = 0; i < size; i++) {
			float teW = 440f/VellefenPintuDataCache.getInstance().listBitmaps.get(i).getWidth();
			float newHight = teW*VellefenPintuDataCache.getInstance().listBitmaps.get(i).getHeight();
			sumHight+=newHight;
		}
		Bitmap bitmap;
		// Width 470 is 440 plus two 15-pixel margins. Height is the sum, plus a 10-pixel gap
		// between each pair, plus 15 at the top and 15 at the bottom: 550+10+30=590 in the
		// example. An empty list gives a height of 20. Above 450 total memory the canvas uses
		// ARGB_8888, otherwise ARGB_4444.
		if (totalMemory>450) {
			bitmap = Bitmap.createBitmap(470, sumHight + (size - 1) * 10 + 30, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(470, sumHight + (size - 1) * 10 + 30, Bitmap.Config.ARGB_4444);
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		Matrix matrix1 = new Matrix();
		 matrix1.postTranslate(0,0);
		Bitmap bm=VellefenPintuUtils.readBitMap(this, R.drawable.p0);
		// setScale replaces the earlier translation and stretches p0 over the whole canvas.
		matrix1.setScale((float)bitmap.getWidth()/bm.getWidth(), (float)bitmap.getHeight()/bm.getHeight());
		canvas.drawBitmap(bm, matrix1, paint);
		int newSumHight = 0;
		paint.setColor(Color.WHITE);
		for (int i = 0; i < VellefenPintuDataCache.getInstance().listBitmaps.size(); i++) {
			Matrix matrix = new Matrix();
			float teW = 440f/VellefenPintuDataCache.getInstance().listBitmaps.get(i).getWidth();
			float newHight = teW*VellefenPintuDataCache.getInstance().listBitmaps.get(i).getHeight();
			matrix.setScale(teW, teW);
			// The first bitmap sits at 15,15, and each later one starts 10 below the end of the
			// previous one. In the example the first is drawn at y 15 and ends at 345, and the
			// second starts at 355 and ends at 575, leaving the 15-pixel bottom margin to 590.
			if (i != 0) {
				newSumHight += 10;
				matrix.postTranslate(15,newSumHight);
			} else {
				newSumHight += 15;
				matrix.postTranslate(15, 15);
			}
			newSumHight+=newHight;
			canvas.drawBitmap(VellefenPintuDataCache.getInstance().listBitmaps
					.get(i), matrix, paint);
		}
		// Cleared only after both passes, because both read listBitmaps.
		VellefenPintuDataCache.getInstance().clear();
		final ImageSaveModel saveModel = new ImageSaveModel();
		Bitmap tempBitmap = bitmap;
		int newWidth;
		// Caps the saved width: above 450 total memory, 520 for more than three bitmaps and 720
		// otherwise; at 450 or less, 320. With the 470-wide canvas built above, the higher-memory
		// branch keeps 470 and the lower one gives 320.
		if (totalMemory>450) {
			if (size>3) {
				if (tempBitmap.getWidth()>520) {
					newWidth=520;
				}else {
					newWidth=tempBitmap.getWidth();
				}
			}else {
				if (tempBitmap.getWidth()>720) {
					newWidth=720;
				}else {
					newWidth=tempBitmap.getWidth();
				}
			}
		} else {
			if (tempBitmap.getWidth()>320) {
				newWidth=320;
			}else {
				newWidth=tempBitmap.getWidth();
			}
		}
		Bitmap bitmap2 = VellefenPintuUtils.scaleImg(tempBitmap,newWidth);
		tempBitmap.recycle();
		saveModel.saveImage(this, bitmap2, image_name);
	}
	@Override
	public void addImage() {
		addOrDelete();
	}
	@Override
	public void savePic(Object... bitmaps) {
		String SdCardState = Environment.getExternalStorageState();
		// Any storage state other than "mounted" shows the unknown_SDCard message instead of
		// saving.
		if (SdCardState.equals("mounted")) {
			saveImage();
		}else {
			UIUtil.showMessage(this, R.string.unknown_SDCard);
		}
	}
	@Override
	public void refresh() {
	}
	
	@Override
	public void refreshView(Object object) {
		// progressDialog exists only after saveImage has run showDialog.
		if (progressDialog!=null) {
			progressDialog.cancel();
		}
		PintuSubject.getInstance().setChanged();
		PintuSubject.getInstance().notifyObservers(object);
		VellefenPintuUtils.getExitPintu();
	}
}
