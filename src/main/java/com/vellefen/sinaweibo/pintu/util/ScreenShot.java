/*
 * Writes a bitmap as a JPEG at quality 90 under Constant.IMAGE_PATH, creating missing folders
 * first. It returns compress's result, and the stream is flushed and closed even when compress
 * throws.
 */
package com.vellefen.sinaweibo.pintu.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.vellefen.sinaweibo.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * 保存拼好的图片
 */
public class ScreenShot {

	/**
	 * 把图片保存为 Constant.IMAGE_PATH + bitName + ".jpg"
	 */
	public static boolean saveMyBitmap(Bitmap mBitmap, String bitName, Context context) throws IOException {
		File f = new File(Constant.IMAGE_PATH + bitName + ".jpg");
		File dir = f.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fOut = new FileOutputStream(f);
		try {
			return mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
		} finally {
			fOut.flush();
			fOut.close();
		}
	}
}
