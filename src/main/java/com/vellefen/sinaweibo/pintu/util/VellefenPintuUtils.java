/*
 * Static helpers for the collage screens: a storage check, a timestamp file name, the memory size,
 * two bitmap scalers and a low-memory resource decoder. getExitPintu finishes every activity
 * listed in VellefenPintuDataCache and then clears that cache.
 */
package com.vellefen.sinaweibo.pintu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.vellefen.sinaweibo.pintu.logic.PinTuActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * 拼图工具方法
 */
public class VellefenPintuUtils {

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 日期转为文件名，如20130105143059
	 */
	public static String dateToString(Date date) {
		// Names resolve to one second, so two calls in the same second give the same string.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	/**
	 * 手机总内存（MB），读取/proc/meminfo的MemTotal，读不到时为0
	 */
	public static int getTotalMemory(Context context) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
			// The first line of /proc/meminfo is MemTotal in kB, so dividing its second field by
			// 1024 gives MB; 1030048 kB gives 1005. A missing file, an empty file or a bad number
			// gives 0.
			String line = reader.readLine();
			// MemTotal:        1030048 kB
			String[] parts = line.split("\\s+");
			return (int) (Long.parseLong(parts[1]) / 1024);
		} catch (Exception e) {
			return 0;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按宽度等比缩放，总是返回一张新图（调用者随后会回收原图）
	 */
	public static Bitmap scaleImg(Bitmap bm, int newWidth) {
		float scale = (float) newWidth / bm.getWidth();
		// Height keeps the same ratio and is at least 1; 800x600 scaled to width 400 gives scale
		// 0.5 and height 300. The config falls back to ARGB_8888 when the source reports none.
		int newHeight = Math.max(1, Math.round(bm.getHeight() * scale));
		Bitmap.Config config = bm.getConfig() != null ? bm.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap newbm = Bitmap.createBitmap(newWidth, newHeight, config);
		Canvas canvas = new Canvas(newbm);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		canvas.drawBitmap(bm, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return newbm;
	}

	/**
	 * 等比缩放到指定宽高之内
	 */
	public static Bitmap scaleImg(Bitmap bm, float newWidth, float newHeight) {
		// The smaller ratio keeps the whole picture inside the box. 800x600 into 400x400 takes
		// min(0.5, 0.667) = 0.5 and gives 400x300.
		float scale = Math.min(newWidth / bm.getWidth(), newHeight / bm.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * 以省内存的方式读取本地资源图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 退出拼图：关闭所有拼图界面，清空选中的图片
	 */
	public static void getExitPintu() {
		VellefenPintuDataCache cache = VellefenPintuDataCache.getInstance();
		// 每个界面在onDestroy中把自己移出列表，所以遍历一份拷贝
		for (PinTuActivity activity : new ArrayList<PinTuActivity>(cache.allActivity)) {
			activity.finish();
		}
		cache.clear();
	}
}
