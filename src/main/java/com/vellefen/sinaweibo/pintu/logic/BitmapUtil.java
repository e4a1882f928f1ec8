/*
 * Reads pictures from the device media store in three ways: a cursor over every image's id and
 * path, one picture decoded by id with power-of-two downsampling, and small folder covers decoded
 * from a file path. Covers are kept in a static map for the life of the process.
 */
package com.vellefen.sinaweibo.pintu.logic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.StreamTool;

import java.io.InputStream;
import java.util.HashMap;

/*
 * 从媒体库读取图片
 */
public class BitmapUtil {
	/**
	 * 拼图用图片的最长边
	 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 目录封面的缓存，key为图片路径
	 */
	private static HashMap<String, Bitmap> covers = new HashMap<String, Bitmap>();

	/**
	 * SD卡中所有图片的id和路径
	 */
	public static Cursor queryImages(Activity activity) {
		// Only the id and path columns are fetched, and managedQuery ties the cursor to the
		// activity's lifecycle.
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		return activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DEFAULT_SORT_ORDER);
	}

	/**
	 * 按媒体库id读取图片，最长边缩小到MAX_SIDE左右，失败时返回null
	 */
	public static Bitmap queryImageById(Context context, int id) {
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		ContentResolver cr = context.getContentResolver();
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sampleSize = 1;
			// Doubles the sample size until the longer side fits. For 3000x2000 the checks see
			// 3000, 1500 and 750, so sampleSize ends at 4 and the decoded picture is about
			// 750x500.
			while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			// The bounds-only pass consumed the first stream, so a fresh stream is opened for the
			// real decode.
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			in = cr.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			StreamTool.closeQuietly(in);
		}
	}

	/**
	 * 目录封面的小图
	 */
	public static Bitmap getBitmap(ContentResolver cr, String path) {
		Bitmap bitmap = covers.get(path);
		if (bitmap == null) {
			// Cached covers are never evicted. A failed decode is not cached and is tried again on
			// the next call.
			bitmap = Utils.decodeSampledBitmapFromFile(path, 100, 100);
			if (bitmap != null) {
				covers.put(path, bitmap);
			}
		}
		return bitmap;
	}
}
