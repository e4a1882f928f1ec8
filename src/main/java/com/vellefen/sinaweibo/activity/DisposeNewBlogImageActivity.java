package com.vellefen.sinaweibo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.module.ImageHandleModule;
import com.vellefen.sinaweibo.pintu.MainPicList;
import com.vellefen.sinaweibo.view.ImageCutView;

/**
 * Gets the picture for a new post, or shows or edits the one attached. The picture always lives in
 * the ImageHandleModule singleton, which the composer reads.
 * <ul>
 * <li>Without "flag": "task_type" 5 takes a photo, 6 picks one from the gallery, 7 makes a
 * collage. With "pic_from_other" 1 the composer started this for a result and gets RESULT_OK;
 * with 2 (the main screen) this opens the composer with the picture (type 12).</li>
 * <li>"flag" 0 shows the attached picture. 1 lets the user turn it and crop it; the composer gets
 * RESULT_OK when it was changed.</li>
 * </ul>
 */
public class DisposeNewBlogImageActivity extends BaseActivity {

	private static final int CAMERA_INTO = 5;
	private static final int PICTURE_INTO = 6;
	private static final int PUZZLE_INTO = 7;
	private static final int FROM_MAIN = 2;
	/** The composer's type for a post that comes with a picture. */
	private static final int PICTURE_HANDED_IN = 12;

	private static final int FLAG_SHOW = 0;
	private static final int FLAG_CUT = 1;

	private ImageHandleModule mImageHandleModule;
	private ImageView mImageView;
	private View mRotateButton;
	private View mCropButton;
	private ImageCutView mImageCutView;

	private int mFlag;
	private int mPicFromOther;
	/** The path held before a new picture was asked for; put back when none comes. */
	private String mOldPicturePath;
	/** Set when the screen is rebuilt (e.g. rotated while the camera is open). */
	private boolean mRestored;
	/** Set once the picture was turned, so leaving keeps it. */
	private boolean mRotated;

	public DisposeNewBlogImageActivity() {
		setLayoutResID(R.layout.newblog_rotate_image);
		setTitleFlag(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mRestored = savedInstanceState != null;
		if (mRestored)
			mOldPicturePath = savedInstanceState.getString("old_picture_path");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("old_picture_path", mOldPicturePath);
	}

	@Override
	public void initView() {
		mImageView = (ImageView) findViewById(R.id.handle_image_view);
		mRotateButton = findViewById(R.id.rotate_image);
		mCropButton = findViewById(R.id.crop_image);
	}

	@Override
	public void initListener() {
		mRotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateLeft();
			}
		});
		mCropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCutView();
			}
		});
	}

	@Override
	public void initThemeResBacground() {
	}

	@Override
	public void initData() {
		mImageHandleModule = ImageHandleModule.getInstantce();
		Intent intent = getIntent();
		mFlag = intent.getIntExtra("flag", -1);
		if (mFlag == FLAG_CUT) {
			mImageView.setImageBitmap(mImageHandleModule.originalBitmap);
			return;
		}
		mRotateButton.setVisibility(View.GONE);
		mCropButton.setVisibility(View.GONE);
		if (mFlag == FLAG_SHOW) {
			mImageView.setImageBitmap(mImageHandleModule.originalBitmap);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return;
		}
		mPicFromOther = intent.getIntExtra("pic_from_other", 0);
		if (!mRestored)
			mOldPicturePath = mImageHandleModule.picturePath;
		// A rebuilt screen has already asked; the answer comes to onActivityResult.
		if (mRestored)
			return;
		switch (intent.getIntExtra("task_type", 0)) {
		case CAMERA_INTO:
			// Also sets picturePath to the file the camera writes.
			startActivityForResult(mImageHandleModule.cametaTakePicture(), CAMERA_INTO);
			break;
		case PICTURE_INTO:
			startActivityForResult(mImageHandleModule.getPictureFromLocation(), PICTURE_INTO);
			break;
		case PUZZLE_INTO:
			startActivityForResult(new Intent(this, MainPicList.class), PUZZLE_INTO);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean loaded = false;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_INTO:
				loaded = mImageHandleModule.getBitmapByFilePath(true);
				break;
			case PICTURE_INTO:
				loaded = data != null && data.getData() != null
						&& mImageHandleModule.getSourceBitmapByUri(data.getData(), true, this);
				break;
			case PUZZLE_INTO:
				// The collage screens hand back the path of the saved JPEG.
				loaded = data != null
						&& mImageHandleModule.getBitmapByFilePath(data.getStringExtra("picturePath"), true);
				break;
			}
		}
		if (loaded) {
			if (mPicFromOther == FROM_MAIN) {
				Intent intent = new Intent(this, WeiboNewBlogActivity.class);
				intent.putExtra("task_type", PICTURE_HANDED_IN);
				intent.putExtra("picturePath", mImageHandleModule.picturePath);
				intent.putExtra("pic_from_other", true);
				startActivity(intent);
			} else {
				setResult(RESULT_OK);
			}
		} else {
			// The composer reloads its picture from this path when nothing came.
			mImageHandleModule.picturePath = mOldPicturePath;
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Crop mode: the crop screen with the selection box over the picture.
	 */
	private void showCutView() {
		setContentView(R.layout.newblog_crop_image);
		ViewGroup layout = (ViewGroup) findViewById(R.id.newblog_show_image_layout);
		mImageCutView = new ImageCutView(this);
		layout.addView(mImageCutView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		findViewById(R.id.newblog_show_image_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishEdit();
			}
		});
		findViewById(R.id.newblog_show_image_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropAndReturn();
			}
		});
		// The cut view fits the picture to its own size, so it starts once it is laid out.
		mImageCutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mImageCutView.getWidth() > 0 && mImageCutView.getHeight() > 0) {
					mImageCutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mImageCutView.startImageView(mImageHandleModule.originalBitmap, 0, 0, 0, 0, false);
				}
			}
		});
	}

	/**
	 * Leaves the editing; a turned picture counts as changed.
	 */
	private void finishEdit() {
		setResult(mRotated ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (mFlag == FLAG_CUT) {
			finishEdit();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Turns the picture 90 degrees to the left.
	 */
	private void rotateLeft() {
		Bitmap source = mImageHandleModule.originalBitmap;
		if (source == null)
			return;
		Matrix matrix = new Matrix();
		matrix.postRotate(-90);
		try {
			Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			// Shown before the old one is freed.
			mImageView.setImageBitmap(rotated);
			setPicture(rotated);
			mRotated = true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cuts the selection out of the picture and returns it to the composer. The selection is in
	 * view pixels; the drawn size over the picture size gives the scale back to picture pixels.
	 */
	private void cropAndReturn() {
		Bitmap source = mImageHandleModule.originalBitmap;
		if (source == null || mImageCutView == null || mImageCutView.drawW <= 0)
			return;
		float rate = mImageCutView.drawW / source.getWidth();
		int x = clamp((Math.min(mImageCutView.startX, mImageCutView.endX) - mImageCutView.drawX) / rate,
				source.getWidth());
		int y = clamp((Math.min(mImageCutView.startY, mImageCutView.endY) - mImageCutView.drawY) / rate,
				source.getHeight());
		int width = Math.min(clamp(Math.abs(mImageCutView.endX - mImageCutView.startX) / rate,
				source.getWidth()), source.getWidth() - x);
		int height = Math.min(clamp(Math.abs(mImageCutView.endY - mImageCutView.startY) / rate,
				source.getHeight()), source.getHeight() - y);
		if (width < 1 || height < 1)
			return;
		try {
			Bitmap cut = Bitmap.createBitmap(source, x, y, width, height);
			setPicture(cut);
			mImageHandleModule.mStartX = x;
			mImageHandleModule.mStartY = y;
			mImageHandleModule.mIsBitmapCuted = true;
			setResult(RESULT_OK);
			finish();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private static int clamp(float value, int max) {
		return (int) Math.max(0, Math.min(value, max));
	}

	/**
	 * Makes the bitmap the module's picture and frees the one it replaces.
	 */
	private void setPicture(Bitmap bitmap) {
		Bitmap old = mImageHandleModule.originalBitmap;
		mImageHandleModule.originalBitmap = bitmap;
		mImageHandleModule.mWidth = bitmap.getWidth();
		mImageHandleModule.mHeight = bitmap.getHeight();
		mImageHandleModule.mRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if (old != bitmap)
			ImageHandleModule.destroyBitmap(old);
	}
}
