/*
 * Holds one shared picture for the app: the path picked by the camera or the gallery, the decoded
 * bitmap, its size, its crop rectangle and a flag telling whether a picture is loaded. A caller
 * first gets an Intent from cametaTakePicture or getPictureFromLocation and launches it. When it
 * returns, the caller loads the image through getBitmapByFilePath or getSourceBitmapByUri, which
 * decode picturePath into originalBitmap, downsampled if asked. The only instance is a static
 * singleton, so every screen that uses it shares these fields, and reset recycles both bitmaps and
 * clears the fields between uses.
 */
package com.vellefen.sinaweibo.module;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.utils.Constant;

import java.io.File;
import java.util.ArrayList;

public class ImageHandleModule {

	/*
	 * 当从相机或照片返回时对图片路径进行处理
	 * 如果拍摄的照片，将路径记录到该类中
	 * 如果是从相册返回的图片，进行一些处理,
	 * 主要是调用getRealPathFromUri()
	 */

	private final String IMAGE_TYPE = "image/*";

	/**
	 * Path that getBitmapByFilePath decodes; it is set by cametaTakePicture before the camera
	 * runs, by getSourceBitmapByUri from the media query, or by the two-argument
	 * getBitmapByFilePath.
	 */
	public String picturePath = "";

	public String sendFilePath = "";

	public File mFileToSend;

	public int mWidth, mHeight, mStartX, mStartY;

	private final int MAX_SIZE = 4000000;

	/**
	 * Set to the full bitmap bounds after each successful decode and to an empty rect by reset.
	 */
	public Rect mRect;

	public Bitmap originalBitmap = null;

	public Bitmap compressPictureBitmap = null;

	public boolean hasPicture = false;

	public boolean mIsBitmapCuted;

	private static final ImageHandleModule instance = new ImageHandleModule();

	private ImageHandleModule() {
		mRect = new Rect();
	}

	public static ImageHandleModule getInstantce() {
		return instance;
	}

	/**
	 * Decodes picturePath into originalBitmap and records its size and full-image rect; a null
	 * decode, an OutOfMemoryError or any exception leaves hasPicture false and returns false.
	 */
	public boolean getBitmapByFilePath(boolean isCompress) {
		try {
			destroyBitmap(originalBitmap);

			BitmapFactory.Options opts = null;
			if (isCompress) {
				opts = new BitmapFactory.Options();
				// With inJustDecodeBounds the first decode only fills outWidth and outHeight and
				// allocates no pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath, opts);
				// If PIXEL_DENSITY were 2.0 the limit would be 4,000,000 pixels; a 4000x3000 photo
				// has 12,000,000, giving lowerBound ceil(sqrt(3)) = 2, so inSampleSize is 2 and
				// the decode comes out about 2000x1500.
				int maxNumOfPixels = (int) (MAX_SIZE * App.PIXEL_DENSITY / 2.0F);
				opts.inSampleSize = computeSampleSize(opts, -1, maxNumOfPixels);
				// Cleared so that the second decode actually allocates pixels.
				opts.inJustDecodeBounds = false;
			}
			// When isCompress is false, opts is null and the image decodes at full size.
			originalBitmap = BitmapFactory.decodeFile(picturePath, opts);
			if (originalBitmap != null) {
				mStartX = mStartY = 0;
				mWidth = originalBitmap.getWidth();
				mHeight = originalBitmap.getHeight();
				mRect.set(0, 0, mWidth, mHeight);
				hasPicture = true;
				return true;
			} else {
				hasPicture = false;
				return false;
			}
		} catch (OutOfMemoryError err) {
			destroyBitmap(originalBitmap);
			hasPicture = false;
			err.printStackTrace();
			return false;
		} catch (Exception e) {
			destroyBitmap(originalBitmap);
			hasPicture = false;
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only a non-empty path is stored; an empty or null path returns false and leaves picturePath
	 * and the current bitmap untouched.
	 */
	public boolean getBitmapByFilePath(String picPath, boolean isCompress) {
		if (!TextUtils.isEmpty(picPath)) {
			picturePath = picPath;
			return getBitmapByFilePath(isCompress);
		}
		return false;

	}

	/**
	 * 根据uri取得图片路径并读取图片
	 */
	public boolean getSourceBitmapByUri(Uri uri, boolean isCompress, Activity context) {
		// If the query finds no path, picturePath becomes null, the decode fails and false is
		// returned.
		picturePath = getRealPathFromUri(uri, context);
		return getBitmapByFilePath(isCompress);
	}

	/**
	 * 从uri中获取到图片的绝对路径
	 */
	public String getRealPathFromUri(Uri contentUri, Activity context) {
		// The cursor is left to the Activity to manage and is not closed here; only the first row
		// is read.
		Cursor cursor = context.managedQuery(contentUri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// Returns null when the provider has no DATA column.
			return column_index >= 0 ? cursor.getString(column_index) : null;
		} else {
			return null;
		}
	}

	/**
	 * Returns the same bitmap when it already fits, otherwise a new scaled copy, or null on
	 * OutOfMemoryError or exception; the source bitmap is never recycled here.
	 */
	public Bitmap resizeBitmap(Bitmap changeBm, int maxWidth, int maxHeight) {

		int srcWidth = changeBm.getWidth();
		int srcHeight = changeBm.getHeight();

		Matrix matrix = new Matrix();
		if (srcWidth > maxWidth || srcHeight > maxHeight) {// 判断原图片尺寸是否超过最大尺寸，而判定是否需要缩放
			try {
				double ratio;
				// One ratio scales both sides. It comes from the width when the width needs the
				// stronger shrink; otherwise it comes from the height. 2000x1000 with maxWidth 800
				// gives 0.4, so the result is 800x400.
				if ((double) maxWidth / srcWidth < (double) maxHeight / srcHeight) {
					ratio = (double) maxWidth / srcWidth;
				} else {
					ratio = (double) maxHeight / srcHeight;
				}

				matrix.postScale((float) ratio, (float) ratio);

				Bitmap resizeBmp = null;
				try {
					resizeBmp = Bitmap
							.createBitmap(changeBm, 0, 0, srcWidth, srcHeight,
									matrix, true);
				} catch (OutOfMemoryError e) {
					resizeBmp = null;
				}
				return resizeBmp;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return changeBm;
	}

	/**
	 * picturePath is fixed before the camera runs, to a .jpg named from the current time under
	 * Constant.IMAGE_PATH, so the caller decodes picturePath once the camera activity returns.
	 */
	public Intent cametaTakePicture() {
		long nowTime = System.currentTimeMillis();
		String fileName = creatFileName(nowTime) + ".jpg";
		String path = Constant.IMAGE_PATH;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		picturePath = path + fileName;
		Uri pictureUriTemp;
		Intent intent;
		File fileTemp = new File(path, fileName);
		// For listed devices the output Uri points at the directory instead of the file, and no
		// quality extra is added.
		if (hasImageCaptureBug()) {
			pictureUriTemp = Uri.fromFile(dir);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUriTemp);
		} else {
			pictureUriTemp = Uri.fromFile(fileTemp);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUriTemp);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		}
		return intent;
	}

	/**
	 * Matches the device's BRAND/PRODUCT/DEVICE string against a fixed list.
	 */
	private boolean hasImageCaptureBug() {
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");
		return devices.contains(Build.BRAND + "/" +
				android.os.Build.PRODUCT + "/" +
				android.os.Build.DEVICE);
	}

	/**
	 * Gallery picker for any image type; the Uri it returns goes to getSourceBitmapByUri.
	 */
	public Intent getPictureFromLocation() {
		Intent intent;
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(IMAGE_TYPE);
		return intent;
	}

	/**
	 * The name has second resolution, so two pictures taken in the same second get the same file
	 * name.
	 */
	private String creatFileName(long dateTaken) {
		CharSequence path = DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken);
		return path.toString();
	}

	/**
	 * Rounds the raw factor up to a power of two when it is at most 8, else up to a multiple of 8:
	 * 3 becomes 4, and 9 becomes (9+7)/8*8 = 16.
	 */
	private int computeSampleSize(BitmapFactory.Options options,
								  int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that brings w*h/size² under maxNumOfPixels; here
	 * minSideLength is always -1, so upperBound is 128 and the result is lowerBound.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
										 int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math
				.min(Math.floor(w / minSideLength),
						Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Null and already-recycled bitmaps are skipped, so calling this twice on one bitmap is
	 * harmless.
	 */
	public static void destroyBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public void reset() {
		destroyBitmap(compressPictureBitmap);
		destroyBitmap(originalBitmap);
		originalBitmap = null;
		compressPictureBitmap = null;
		mFileToSend = null;
		hasPicture = false;
		mHeight = mWidth = mStartX = mStartY = 0;
		sendFilePath = picturePath = "";
		mRect.set(0, 0, 0, 0);
	}
}
