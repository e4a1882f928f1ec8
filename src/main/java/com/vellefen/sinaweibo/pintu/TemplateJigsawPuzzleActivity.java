/*
 * Lets the user pick a collage template for the bitmaps held in the shared VellefenPintuDataCache
 * singleton and save the result. On each resume it reloads those bitmaps into one reusable
 * TemplateJigsawPuzzleLinearLayout when the cache's picActivity0 flag is not -1. It then shows the
 * thumbnail strip that matches the bitmap count: six slots, seven slots, or the nine-picture
 * panel. A thumbnail click sets a numeric type on the collage layout and puts it back in the host
 * container. Saving captures the layout's drawing cache, scales it by device memory and hands it
 * to ImageSaveModel, and refreshView later dismisses the progress dialog and notifies PintuSubject
 * observers.
 */
package com.vellefen.sinaweibo.pintu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.pintu.layout.TemplateJigsawPuzzleLinearLayout;
import com.vellefen.sinaweibo.pintu.logic.ImageSaveModel;
import com.vellefen.sinaweibo.pintu.logic.PinTuActivity;
import com.vellefen.sinaweibo.pintu.logic.PintuSubject;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuUtils;
import com.vellefen.sinaweibo.utils.UIUtil;

import java.util.Date;

public class TemplateJigsawPuzzleActivity extends PinTuActivity implements
		OnClickListener {
	/**
	 * imageView1 to imageView6 form the six-slot strip inside linearLayout, used for counts 2, 3,
	 * 5, 6, 7 and 8.
	 */
	private ImageView imageView1;

	private ImageView imageView2;

	private ImageView imageView3;

	private ImageView imageView4;

	private ImageView imageView5;

	private ImageView imageView6;

	/**
	 * imageView41 to imageView47 form the seven-slot strip inside linearLayout4, shown only when
	 * there are exactly four bitmaps.
	 */
	private ImageView imageView41;

	private ImageView imageView42;

	private ImageView imageView43;

	private ImageView imageView44;

	private ImageView imageView45;

	private ImageView imageView46;

	private ImageView imageView47;

	private RelativeLayout relativeLayout9;

	private LinearLayout linearLayout;

	private LinearLayout linearLayout4;

	/**
	 * A single collage view is created once and moved in and out of relativeLayout, so every
	 * redraw reuses the same instance and its drawing cache.
	 */
	private TemplateJigsawPuzzleLinearLayout customeLinearLayout;

	private RelativeLayout relativeLayout;

	/**
	 * Created lazily on the first save and reused by later saves.
	 */
	private ProgressDialog progressDialog;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vellefen_pintu_template_jigsaw_puzzle);
		// init must run before initListener, because the listeners are attached to the views that
		// init looks up.
		init();
		initListener();
	}

	/**
	 * to init UI
	 */
	private void initUI() {

		// With a null list or fewer than two bitmaps nothing is changed, so the strips keep
		// whatever visibility they already had.
		if (VellefenPintuDataCache.getInstance().listBitmaps != null
				&& VellefenPintuDataCache.getInstance().listBitmaps.size() >= 2) {
			int size = VellefenPintuDataCache.getInstance().listBitmaps.size();
			switch (size) {
			// Each count picks its own thumbnail drawables, for example 3 bitmaps gives
			// main0_pic3_type1 to type6 in the six-slot strip.
			case 2:
				initImageViewVisibility();
				imageView1.setImageResource(R.drawable.main0_pic2_type1);
				imageView2.setImageResource(R.drawable.main0_pic2_type2);
				imageView3.setImageResource(R.drawable.main0_pic2_type3);
				imageView4.setImageResource(R.drawable.main0_pic2_type4);
				imageView5.setImageResource(R.drawable.main0_pic2_type5);
				imageView6.setImageResource(R.drawable.main0_pic2_type6);
				break;
			case 3:
				initImageViewVisibility();
				imageView1.setImageResource(R.drawable.main0_pic3_type1);
				imageView2.setImageResource(R.drawable.main0_pic3_type2);
				imageView3.setImageResource(R.drawable.main0_pic3_type3);
				imageView4.setImageResource(R.drawable.main0_pic3_type4);
				imageView5.setImageResource(R.drawable.main0_pic3_type5);
				imageView6.setImageResource(R.drawable.main0_pic3_type6);
				break;
			case 4:
				initImageViewVisibility4();
				imageView41.setImageResource(R.drawable.main0_pic4_type1);
				imageView42.setImageResource(R.drawable.main0_pic4_type2);
				imageView43.setImageResource(R.drawable.main0_pic4_type3);
				imageView44.setImageResource(R.drawable.main0_pic4_type4);
				imageView45.setImageResource(R.drawable.main0_pic4_type5);
				imageView46.setImageResource(R.drawable.main0_pic4_type6);
				imageView47.setImageResource(R.drawable.main0_pic4_type7);
				break;
			case 5:
				initImageViewVisibility();
				imageView1.setImageResource(R.drawable.main0_pic5_type1);
				imageView2.setImageResource(R.drawable.main0_pic5_type2);
				imageView3.setImageResource(R.drawable.main0_pic5_type3);
				imageView4.setImageResource(R.drawable.main0_pic5_type4);
				imageView5.setImageResource(R.drawable.main0_pic5_type5);
				imageView6.setImageResource(R.drawable.main0_pic5_type6);
				break;
			case 6:
				initImageViewVisibility();
				imageView1.setImageResource(R.drawable.main0_pic6_type1);
				imageView2.setImageResource(R.drawable.main0_pic6_type2);
				imageView3.setImageResource(R.drawable.main0_pic6_type3);
				imageView4.setImageResource(R.drawable.main0_pic6_type4);
				imageView5.setImageResource(R.drawable.main0_pic6_type5);
				imageView6.setImageResource(R.drawable.main0_pic6_type6);
				break;
			case 7:
				initImageViewVisibility();
				imageView1.setImageResource(R.drawable.main0_pic7_type1);
				imageView2.setImageResource(R.drawable.main0_pic7_type2);
				imageView3.setImageResource(R.drawable.main0_pic7_type3);
				imageView4.setImageResource(R.drawable.main0_pic7_type4);
				imageView5.setImageResource(R.drawable.main0_pic7_type5);
				imageView6.setImageResource(R.drawable.main0_pic7_type6);
				break;
			// Eight bitmaps keep the six-slot strip but show thumbnails only in slots 3 and 4,
			// which map to types 3 and 4 in onClick.
			case 8:
				initImageViewVisibility8();
				imageView3.setImageResource(R.drawable.main0_pic8_type1);
				imageView4.setImageResource(R.drawable.main0_pic8_type2);
				break;
			case 9:
				// No thumbnail drawables are set for nine bitmaps; only the nine-picture panel is
				// made visible.
				initImageViewVisibility9();
				break;

			// Counts above nine leave the current strip visibility unchanged.
			default:
				break;
			}
		}
	}

	/**
	 * when pics is 9
	 */
	private void initImageViewVisibility9() {
		linearLayout.setVisibility(View.GONE);
		linearLayout4.setVisibility(View.GONE);
		relativeLayout9.setVisibility(View.VISIBLE);
	}

	/**
	 * when pics is 8
	 */
	private void initImageViewVisibility8() {
		linearLayout.setVisibility(View.VISIBLE);
		linearLayout4.setVisibility(View.GONE);
		relativeLayout9.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the hidden slots' space, so slots 3 and 4 stay in their
		// positions.
		imageView1.setVisibility(View.INVISIBLE);
		imageView2.setVisibility(View.INVISIBLE);
		imageView5.setVisibility(View.INVISIBLE);
		imageView6.setVisibility(View.INVISIBLE);
	}

	/**
	 * when pics is 4
	 */
	private void initImageViewVisibility4() {
		linearLayout4.setVisibility(View.VISIBLE);
		relativeLayout9.setVisibility(View.GONE);
		linearLayout.setVisibility(View.GONE);
		// All seven slots are forced visible on every call, so no earlier visibility state carries
		// over.
		imageView41.setVisibility(View.VISIBLE);
		imageView42.setVisibility(View.VISIBLE);
		imageView43.setVisibility(View.VISIBLE);
		imageView44.setVisibility(View.VISIBLE);
		imageView45.setVisibility(View.VISIBLE);
		imageView46.setVisibility(View.VISIBLE);
		imageView47.setVisibility(View.VISIBLE);
	}

	/**
	 * when resume
	 */
	protected void onResume() {

		super.onResume();
		// A value other than -1 means the bitmap list has to be pushed into the collage; initData
		// sets it back to -1, so later resumes skip the reload until startPicActivity sets it to 0
		// again.
		if (VellefenPintuDataCache.getInstance().picActivity0 != -1) {
			initData();
		}

		// The strip is rebuilt on every resume because the bitmap count may have changed while
		// another activity was on top.
		initUI();
		VellefenPintuDataCache.getInstance().flagActivity = 0;
	}

	/**
	 * when 2 or 3 or 5 or 6 or 7 pics
	 */
	private void initImageViewVisibility() {

		linearLayout.setVisibility(View.VISIBLE);
		linearLayout4.setVisibility(View.GONE);
		relativeLayout9.setVisibility(View.GONE);
		// The six slots are reset to VISIBLE here because the eight-picture case hides slots 1, 2,
		// 5 and 6, and those would otherwise stay hidden.
		imageView1.setVisibility(View.VISIBLE);
		imageView2.setVisibility(View.VISIBLE);
		imageView3.setVisibility(View.VISIBLE);
		imageView4.setVisibility(View.VISIBLE);
		imageView5.setVisibility(View.VISIBLE);
		imageView6.setVisibility(View.VISIBLE);
	}

	/**
	 * to init listener
	 */
	private void initListener() {

		// All thirteen thumbnails share this activity as listener; onClick tells them apart by
		// identity.
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		imageView5.setOnClickListener(this);
		imageView6.setOnClickListener(this);

		imageView41.setOnClickListener(this);
		imageView42.setOnClickListener(this);
		imageView43.setOnClickListener(this);
		imageView44.setOnClickListener(this);
		imageView45.setOnClickListener(this);
		imageView46.setOnClickListener(this);
		imageView47.setOnClickListener(this);

	}

	private void initData() {
		customeLinearLayout
				.setListBitmap(VellefenPintuDataCache.getInstance().listBitmaps);
		// A fresh bitmap list always starts at type 1, the same as tapping the first thumbnail.
		customeLinearLayout.setType(1);
		// The container is emptied first because Android throws IllegalStateException when a view
		// that already has a parent is added again.
		relativeLayout.removeAllViews();
		relativeLayout.removeAllViewsInLayout();
		relativeLayout.addView(customeLinearLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		VellefenPintuDataCache.getInstance().picActivity0 = -1;
		customeLinearLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.border));
		customeLinearLayout.invalidate();
	}

	/**
	 * to init views
	 */
	private void init() {

		// The collage view is built in code with the application context and attached to
		// relativeLayout only when a template is applied.
		customeLinearLayout = new TemplateJigsawPuzzleLinearLayout(
				getApplicationContext());

		relativeLayout = (RelativeLayout) findViewById(R.id.bg_rellative);
		relativeLayout9 = (RelativeLayout) findViewById(R.id.nine_pic_contrcol);
		linearLayout = (LinearLayout) findViewById(R.id.pic_contrcol);
		linearLayout4 = (LinearLayout) findViewById(R.id.pic_four_contrcol);
		imageView1 = (ImageView) findViewById(R.id.m0_pic1);
		imageView2 = (ImageView) findViewById(R.id.m0_pic2);
		imageView3 = (ImageView) findViewById(R.id.m0_pic3);
		imageView4 = (ImageView) findViewById(R.id.m0_pic4);
		imageView5 = (ImageView) findViewById(R.id.m0_pic5);
		imageView6 = (ImageView) findViewById(R.id.m0_pic6);

		imageView41 = (ImageView) findViewById(R.id.m0_pic41);
		imageView42 = (ImageView) findViewById(R.id.m0_pic42);
		imageView43 = (ImageView) findViewById(R.id.m0_pic43);
		imageView44 = (ImageView) findViewById(R.id.m0_pic44);
		imageView45 = (ImageView) findViewById(R.id.m0_pic45);
		imageView46 = (ImageView) findViewById(R.id.m0_pic46);
		imageView47 = (ImageView) findViewById(R.id.m0_pic47);
		// The drawing cache is enabled here so that savePic can read the collage as a bitmap.
		customeLinearLayout.setDrawingCacheEnabled(true);
	}

	@Override
	public void onClick(View v) {
		relativeLayout.removeAllViews();
		relativeLayout.removeAllViewsInLayout();
		// Thumbnails map to types by slot position in both strips, so imageView2 and imageView42
		// both give type 2; only imageView47 gives type 7. A view matching none leaves the type
		// unchanged but still re-adds the layout.
		if (v == imageView1 || v == imageView41) {
			customeLinearLayout.setType(1);
		} else if (v == imageView2 || v == imageView42) {
			customeLinearLayout.setType(2);
		} else if (v == imageView3 || v == imageView43) {
			customeLinearLayout.setType(3);
		} else if (v == imageView4 || v == imageView44) {
			customeLinearLayout.setType(4);
		} else if (v == imageView5 || v == imageView45) {
			customeLinearLayout.setType(5);
		} else if (v == imageView6 || v == imageView46) {
			customeLinearLayout.setType(6);
		} else if (v == imageView47) {
			customeLinearLayout.setType(7);
		}
		// Add the new Views
		relativeLayout.addView(customeLinearLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		customeLinearLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.border));
		customeLinearLayout.invalidate();

	}

	/**
	 * Always applies type 1, whatever the current type is, and re-adds the collage the same way
	 * onClick does.
	 */
	public void show9Pic(View view) {
		relativeLayout.removeAllViews();
		relativeLayout.removeAllViewsInLayout();
		customeLinearLayout.setType(1);
		relativeLayout.addView(customeLinearLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		customeLinearLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.border));
		customeLinearLayout.invalidate();
	}

	public void savePic() {
		// The dialog is shown first and is dismissed only in refreshView.
		showDialog();
		String image_name = VellefenPintuUtils.dateToString(new Date());
		// The old cache is destroyed first, so the getDrawingCache call below has to build a new
		// bitmap.
		customeLinearLayout.destroyDrawingCache();
		VellefenPintuDataCache.getInstance().clear();
		System.gc();
		Bitmap temp = customeLinearLayout.getDrawingCache();

		int mWidth = temp.getWidth();
		int totalMemory = VellefenPintuUtils.getTotalMemory(this);
		// limit the saved width by the device's total memory
		int width;
		// Example: totalMemory 512 is above 450, so a 720-pixel capture is reduced to 640; with
		// totalMemory 300 a 480-pixel capture is reduced to 320, and a 300-pixel capture is kept
		// at 300.
		if (totalMemory > 450) {
			if (mWidth > 640) {
				width = 640;
			} else {
				width = mWidth;
			}
		} else {
			if (mWidth > 320) {
				width = 320;
			} else {
				width = mWidth;
			}
		}

		// scaleImg receives only the target width; the height it gives the new bitmap is decided
		// inside that utility.
		Bitmap newBitmap = VellefenPintuUtils.scaleImg(temp, width);
		// The capture is recycled once scaleImg has returned, and only newBitmap is passed on to
		// be saved.
		temp.recycle();
		ImageSaveModel imageSaveModel = new ImageSaveModel();
		imageSaveModel.saveImage(this, newBitmap, image_name);
	}

	/**
	 * The dialog is created once and its message set once; later calls only show it again.
	 */
	private void showDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在保存中...");
		}
		progressDialog.show();
	}

	public void startPicActivity() {
		VellefenPintuDataCache.getInstance().flagActivity = 0;
		// Setting picActivity0 to 0 makes the next onResume run initData with whatever list
		// MainPicList leaves in the cache.
		VellefenPintuDataCache.getInstance().picActivity0 = 0;
		Intent intent = new Intent(TemplateJigsawPuzzleActivity.this,
				MainPicList.class);
		startActivity(intent);
	}

	@Override
	public void addImage() {
		// Adding images simply opens the picture list through startPicActivity.
		startPicActivity();

	}

	@Override
	public void savePic(Object... bitmaps) {
		// The capture runs only when external storage reports MEDIA_MOUNTED; otherwise a message
		// is shown and no dialog appears.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			savePic();
		} else {
			UIUtil.showMessage(this, R.string.unknown_SDCard);
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshView(Object object) {

		if (progressDialog != null) {
			// The dialog may still be null if refreshView runs before any save, hence the check.
			progressDialog.cancel();
		}
		// setChanged comes before notifyObservers so that the received object is passed on to
		// PintuSubject's observers.
		PintuSubject.getInstance().setChanged();
		PintuSubject.getInstance().notifyObservers(object);
		VellefenPintuUtils.getExitPintu();
	}
}
