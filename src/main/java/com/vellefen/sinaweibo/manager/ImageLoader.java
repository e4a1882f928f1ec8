package com.vellefen.sinaweibo.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.view.StreamTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载：内存缓存（DataCache.imageCache，以地址为键）、磁盘缓存（FileCache）和网络，
 * 在DataCache的线程池中加载，加载完成后在UI线程设置到ImageView。
 * 行被复用时只设置ImageView最后一次请求的图片。
 */
public class ImageLoader {

	/** 头像 */
	public static final int TYPE_AVATAR = 1000;
	/** 时间线中的图片 */
	public static final int TYPE_TIMELINE_PICTURE = 1001;
	/** 详细页、频道中的中图 */
	public static final int TYPE_MIDDLE_PICTURE = 1002;
	/** 小图：转发缩略图、地图、皮肤预览 */
	public static final int TYPE_THUMB = 1003;
	/** 频道横幅 */
	public static final int TYPE_CHANNEL_BANNER = 1004;
	/** 频道图标 */
	public static final int TYPE_CHANNEL_ICON = 1005;

	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 30000;

	private static final ImageLoader INSTANCE = new ImageLoader();

	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private FileCache fileCache;
	private int defaultSize = 480;

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		fileCache = new FileCache(mContext);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		defaultSize = Math.max(dm.widthPixels, 1);
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, 0, null, 0, 0);
	}

	public void displayImage(String url, ImageView imageView, int imageType,
			Theme theme) {
		displayImage(url, imageView, imageType, theme, 0, 0);
	}

	/**
	 * @param width
	 *            解码的目标宽度（像素），0为默认
	 * @param height
	 *            解码的目标高度（像素），0为默认
	 */
	public void displayImage(final String url, final ImageView imageView,
			int imageType, Theme theme, int width, int height) {
		if (url == null || url.length() == 0) {
			imageViews.remove(imageView);
			setPlaceholder(imageView, imageType, theme);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = getMemoryBitmap(url);
		if (bitmap != null) {
			showBitmap(imageView, bitmap);
			return;
		}
		setPlaceholder(imageView, imageType, theme);
		final int reqWidth = width > 0 ? width : defaultSize;
		final int reqHeight = height > 0 ? height : defaultSize;
		DataCache.getInstance().execs.execute(new Runnable() {
			@Override
			public void run() {
				if (!url.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap loaded = loadBitmap(url, reqWidth, reqHeight);
				if (loaded == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						putMemoryBitmap(url, loaded);
						if (url.equals(imageViews.get(imageView))) {
							showBitmap(imageView, loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * 本地图片（相册）缩小后显示
	 */
	public void DisplayImageFromLocalImageStore(final String filePath,
			final ImageView imageView, int placeholderResId) {
		imageViews.put(imageView, filePath);
		Bitmap bitmap = getMemoryBitmap(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholderResId);
		final int reqWidth = Math.max(imageView.getLayoutParams() != null ? imageView
				.getLayoutParams().width : 0, 100);
		final int reqHeight = Math.max(imageView.getLayoutParams() != null ? imageView
				.getLayoutParams().height : 0, 100);
		DataCache.getInstance().execs.execute(new Runnable() {
			@Override
			public void run() {
				if (!filePath.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap loaded = decodeFile(new File(filePath), reqWidth,
						reqHeight);
				if (loaded == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						putMemoryBitmap(filePath, loaded);
						if (filePath.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * 同步取图：内存、磁盘、网络，不能在UI线程调用；失败返回null
	 */
	public Bitmap getBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = getMemoryBitmap(url);
		if (bitmap != null) {
			return bitmap;
		}
		bitmap = loadBitmap(url, defaultSize, defaultSize);
		if (bitmap != null) {
			putMemoryBitmap(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * 已显示过的图片（只查内存缓存），没有返回null
	 */
	public Bitmap getShowImageBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		return getMemoryBitmap(url);
	}

	/**
	 * 预先把图片下载到磁盘缓存
	 */
	public void preDownloadImageMethod(final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		DataCache.getInstance().execs.execute(new Runnable() {
			@Override
			public void run() {
				File file = getFileCache().getFile(url);
				if (!file.exists()) {
					try {
						saveFile(file, download(url));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 清空内存缓存（不回收图片，界面上可能仍在使用）
	 */
	public void clearMomeryCache() {
		HashMap<String, Bitmap> cache = DataCache.getInstance().imageCache;
		synchronized (cache) {
			cache.clear();
		}
	}

	private Bitmap getMemoryBitmap(String key) {
		HashMap<String, Bitmap> cache = DataCache.getInstance().imageCache;
		synchronized (cache) {
			Bitmap bitmap = cache.get(key);
			if (bitmap != null && bitmap.isRecycled()) {
				cache.remove(key);
				return null;
			}
			return bitmap;
		}
	}

	private void putMemoryBitmap(String key, Bitmap bitmap) {
		HashMap<String, Bitmap> cache = DataCache.getInstance().imageCache;
		synchronized (cache) {
			cache.put(key, bitmap);
		}
	}

	/**
	 * 先查磁盘缓存，没有则下载并存入磁盘缓存，再按目标尺寸解码
	 */
	private Bitmap loadBitmap(String url, int reqWidth, int reqHeight) {
		File file = getFileCache().getFile(url);
		if (file.exists()) {
			Bitmap bitmap = decodeFile(file, reqWidth, reqHeight);
			if (bitmap != null) {
				return bitmap;
			}
		}
		try {
			byte[] data = download(url);
			if (!saveFile(file, data)) {
				return decodeBytes(data, reqWidth, reqHeight);
			}
			return decodeFile(file, reqWidth, reqHeight);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 所有图片请求都经过网络层的地址替换
	 */
	private byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				Utility.replaceHost(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream is = conn.getInputStream();
			try {
				return StreamTool.readInputStream(is);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private boolean saveFile(File file, byte[] data) {
		File tmp = new File(file.getAbsolutePath() + "."
				+ Thread.currentThread().getId() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			tmp.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	private Bitmap decodeBytes(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 2的幂，缩小后宽高都不小于目标尺寸
	 */
	private int sampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth
				&& options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	private FileCache getFileCache() {
		if (fileCache == null) {
			fileCache = new FileCache(mContext);
		}
		return fileCache;
	}

	private void showBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		// 时间线图片加载完成前不能点击
		imageView.setEnabled(true);
	}

	private void setPlaceholder(ImageView imageView, int imageType, Theme theme) {
		int resId;
		switch (imageType) {
		case TYPE_AVATAR:
			resId = R.drawable.avatar_default;
			break;
		case TYPE_TIMELINE_PICTURE:
		case TYPE_MIDDLE_PICTURE:
			resId = R.drawable.timeline_pic;
			break;
		case TYPE_THUMB:
			resId = R.drawable.thumb_default;
			break;
		case TYPE_CHANNEL_BANNER:
			resId = R.drawable.channel_banner_default;
			break;
		case TYPE_CHANNEL_ICON:
			resId = R.drawable.channel_default;
			break;
		default:
			// 没有指定种类时保留ImageView当前的图片
			return;
		}
		if (theme != null) {
			imageView.setImageDrawable(theme.getDrawableFromIdentifier(resId));
		} else {
			imageView.setImageResource(resId);
		}
	}
}
