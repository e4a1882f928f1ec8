package com.vellefen.sinaweibo.manager;

import android.content.Context;

import com.vellefen.sinaweibo.utils.Constant;

import java.io.File;

/**
 * 图片的磁盘缓存：Constant.IMAGECACHE_PATH下以url.hashCode()命名的文件；
 * 该目录不能使用时退回到程序的缓存目录。
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(Constant.IMAGECACHE_PATH);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
			cacheDir = context.getCacheDir();
		}
	}

	/**
	 * 图片地址对应的缓存文件（文件不一定存在）
	 */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
