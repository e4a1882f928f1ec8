package com.vellefen.sinaweibo.manager;

import android.content.Context;

import com.vellefen.sinaweibo.utils.Constant;

import java.io.File;

/**
 * 清除缓存和计算缓存大小
 */
public class DataClearUtils {

	public DataClearUtils() {
	}

	/**
	 * 清空图片缓存目录和程序的缓存目录
	 */
	public void clearAllAppCache(Context context) {
		ImageLoader.getInstance().clearMomeryCache();
		deleteChildren(new File(Constant.IMAGECACHE_PATH));
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
	}

	/**
	 * 目录的大小，单位MB（取整）；目录不存在时为0
	 */
	public int getDirSizeInMegabytes(File dir) {
		return (int) (getDirSize(dir) / (1024 * 1024));
	}

	private long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	private void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteChildren(file);
				}
				file.delete();
			}
		}
	}
}
