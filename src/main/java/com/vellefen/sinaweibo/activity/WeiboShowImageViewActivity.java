/*
 * Shows one picture full-screen, starting with a low-resolution bitmap that is already cached and
 * then swapping in a larger image downloaded in the background. Downloads go into
 * Constant.IMAGECACHE_PATH, and each file is named by the decimal hashCode of its URL; a .gif is
 * played in GifView instead. The action text switches between "show original" and "save", driven
 * by isShowOrgnail: clicking it either downloads the original through
 * DownloadOriginalImageAsyncTask, or copies the cached file to Constant.IMAGE_PATH and asks the
 * media scanner to index it. bigPath, imagePath, downloadFail, isShowOrgnail and isScaleImage are
 * written by the background tasks and read by the UI callbacks. onCreate must call getData before
 * init, because init reads the URLs and builds the task that onCreate runs at its end.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.manager.FileCache;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.UIUtil;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.GifView;
import com.vellefen.sinaweibo.view.StreamTool;
import com.vellefen.sinaweibo.view.imageviewscroll.view.ImageViewTouch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WeiboShowImageViewActivity extends Activity implements View.OnClickListener {

	private TextView actionText = null;
	private String type;
	private Bitmap smallBitmap = null;// 低分辨率图片
	private Bitmap bigBitmap = null;
	private Bitmap originalBitmap = null; // 原始图
	private String smallPicURL = null;// 低分辨图图片的路径
	private String picURL = null;// 高分辨图图片的路径
	private String originalPath; // 原始图的访问路径
	/**
	 * Local path returned by the most recent download task; it is an empty string when that
	 * download failed.
	 */
	private String imagePath = null;
	/**
	 * hashCode of the URL most recently downloaded; its decimal string is the cache file name that
	 * gets deleted on cancel and that copyFile copies from.
	 */
	private int bigPath;
	private ImageViewTouch touchImageView = null;
	private GifView gifView;
	private FileCache fileCache;
	private ImageLoader imageLoader;
	private boolean isGif = false; // 判断是否是Gif图
	private static final int SHOW_ORIGINAL_RESULT = 10001;
	/**
	 * Set by both tasks; their onPostExecute methods only update the UI while this is false.
	 */
	private boolean downloadFail = false;
	private DownloadImageAsyncTask downloadImageAsyncTask;
	private ProgressBar mProgressBar;
	/**
	 * Holds -1000 until a Content-Length header is read, then serves as the expected byte count
	 * for both the cache check and the download check.
	 */
	private long fileLength = -1000;
	/**
	 * True makes the action text offer the original image; false makes it offer save.
	 */
	private boolean isShowOrgnail = true; // 判断是显示保存还是查看原图
	/**
	 * Set when the large image had to be downsampled even though its URL-size check said it was
	 * already full size.
	 */
	private boolean isScaleImage = false; // 判断是不是缩放的大图
	/**
	 * Screen width and height in pixels, filled in init and used as decode bounds for the large
	 * image.
	 */
	private int reqWidth;
	private int reqHeight;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the original-picture screen returns RESULT_OK, this viewer closes as well.
		if (requestCode == SHOW_ORIGINAL_RESULT && resultCode == RESULT_OK) {
			finish();
			System.gc();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The download is cancelled before the bitmaps are recycled, so onPostExecute cannot later
        // set a recycled bitmap.
        if (downloadImageAsyncTask != null && !downloadImageAsyncTask.isCancelled())
            downloadImageAsyncTask.cancel(true);
        recyleAllBitmap();
        destroyGifView();
	}

	/**
	 * Each bitmap field is nulled after recycling, so a second call does nothing.
	 */
	private void recyleAllBitmap() {
		recycleSmallBitmap();
		if (bigBitmap != null && !bigBitmap.isRecycled()) {
			bigBitmap.recycle();
			bigBitmap = null;
		}
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
	}

	/**
	 * Keeps originalBitmap, because that is the bitmap shown after the original has loaded;
	 * onDestroy recycles it.
	 */
	private void recyleSmallAndBigBitmap() {
		recycleSmallBitmap();
		if (bigBitmap != null && !bigBitmap.isRecycled()) {
			bigBitmap.recycle();
			bigBitmap = null;
		}
	}

	/**
	 * Plays the shrink animation on every normal close.
	 */
	@Override
	public void finish() {
		super.finish();
		// 整个界面消失
		this.overridePendingTransition(0, R.anim.image_shrink);
	}

	/**
	 * Closes without the shrink animation; the flag is not read. It is used when handing off to
	 * ShowOriginalPictureActivity.
	 */
	public void finish(int flag) {
		super.finish();
	}

	private void destroyGifView() {
		if (gifView != null)
            gifView.destroy();
	}

	private void recycleSmallBitmap() {
		if (smallBitmap != null && !smallBitmap.isRecycled()) {
			smallBitmap.recycle();
			smallBitmap = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		setContentView(R.layout.weibo_show_image);
		touchImageView = (ImageViewTouch) findViewById(R.id.show_touchimage);
		gifView = (GifView) findViewById(R.id.show_gifview);
		actionText = (TextView) findViewById(R.id.newblog_show_image_cancel);
		actionText.setPadding(Utils.dip2px(this, 12), 0,
				Utils.dip2px(this, 12), 0);
        ImageLoader.getInstance().clearMomeryCache();
		getData();
		init();

		// With no network the task is never executed, so only the small bitmap is shown and the
		// progress bar is hidden.
		if (Utils.hasInternet(this)) { // 加载大图
			downloadImageAsyncTask.execute(picURL);
		} else {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	private void getData() {
		imageLoader = ImageLoader.getInstance();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("task_type");
			originalPath = bundle.getString("picURL");// 原始图
			// When extras exist, the "picURL" extra must be present, since endsWith is called on
			// it.
			isGif = originalPath.endsWith(".gif"); // 判断是否是gif图
            // The first value from Utils.getScreenWidth, compared with 640, picks the XH URL
            // variants below.
            boolean isXhdpi = Utils.getScreenWidth(this)[0]>=640.0F;
			// The "task_type" extra must be non-null. A type matching no branch leaves smallPicURL
			// null.
			if (type.equals("index")) { // 首页
				smallPicURL = bundle.getString("smallPicURL");
			} else if (type.equals("detail")) { // 微博详细信息
				if(isXhdpi)
					smallPicURL = NetType.getInstance(this).getXHDetailUrl(
							bundle.getString("smallPicURL"));
				else
					smallPicURL = NetType.getInstance(this).getDetailUrl(
							bundle.getString("smallPicURL"));
			} else if (type.equals("channel")) { // 频道微博详细信息
				if(isXhdpi)
					smallPicURL = NetType.getInstance(this).getXHChannelUrl(
							bundle.getString("smallPicURL"));
				else
					smallPicURL = NetType.getInstance(this).getChannelUrl(
							bundle.getString("smallPicURL"));
			} else if (type.equals("topic")) { // 话题
				smallPicURL = bundle.getString("smallPicURL");
			}
			// This local, not the field, is passed to adaptationImageUrl to pick the URL of the
			// larger image.
			Bitmap smallBitmap = imageLoader.getShowImageBitmap(smallPicURL);

			picURL = Utils
					.adaptationImageUrl(this, smallBitmap, bundle.getString("picURL")); // 获取要显示的图片URL址
		}

		// With no extras isGif stays false, so the gif view is destroyed.
		if (isGif) {
			gifView.setVisibility(View.VISIBLE);
		} else
			destroyGifView();
	}

	private void init() {
		try {
			// Gives bigPath an initial value from picURL; if picURL is null, the exception is
			// caught and bigPath stays 0.
			bigPath = picURL.hashCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the gif finishes, a running download is cancelled and its partial cache file
		// deleted before closing.
		gifCallback = new GifView.GifViewCallback() {
			@Override
			public void finished() {

				if (downloadImageAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadImageAsyncTask.cancel(true);
					Utils.deleteFileThroughUrl(String.valueOf(bigPath));
					finish();
				} else {
					finish();
				}
				System.gc();
			}
		};
		actionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the image was not downsampled, picURL is switched to the original URL, so a
				// later save looks up the original's cache file. Otherwise the same large URL is
				// decoded again with larger bounds.
				if (isShowOrgnail) {
					if (!isScaleImage) {
						picURL = originalPath;
						new DownloadOriginalImageAsyncTask()
								.execute(originalPath);
					} else {
						new DownloadOriginalImageAsyncTask().execute(picURL);
					}
				} else {
					saveImageMethod(picURL);
				}
			}
		});
		fileCache = new FileCache(this);
		// The small image is read from FileCache's file for smallPicURL and decoded to fit the
		// screen.
		String path = fileCache.getFile(smallPicURL).getAbsolutePath();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		reqHeight = dm.heightPixels;
		reqWidth = dm.widthPixels;
		smallBitmap = Utils.decodeSampledBitmapFromFile(path, reqWidth,
				reqHeight);

		gifView.setCallback(gifCallback);
		gifView.setGifImageType(GifView.GifImageType.COVER);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		touchImageView.setImageBitmap(smallBitmap);
		// Nulling the field after handing the bitmap to the view stops the later
		// recycleSmallBitmap calls from recycling the bitmap on screen.
		smallBitmap = null;
		// Created here even when offline, because the gif callback and onKeyDown query its status.
		downloadImageAsyncTask = new DownloadImageAsyncTask(picURL, isGif);
	}

	private GifView.GifViewCallback gifCallback;

	// 显示信息
	private void showDialog() {
		// Item 0 saves and item 1 opens the original; the cancel button and the cancel listener
		// only dismiss.
		new AlertDialog.Builder(this).setTitle(R.string.show_picture)
				.setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
				.setItems(R.array.show_imageaction,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: // 保存
                                        saveImageMethod(picURL);
                                        break;
                                    case 1: // 查看原图
                                        showOrignalImageMethod();
                                        break;
                                }
                            }
                        })
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {

                    }
                }).create().show();
	}

	/**
	 * Only builds the cache File for the given name; callers check exists() or length().
	 */
	private File isImageInSDCard(String hashCode) {
		File myFile = new File(Constant.IMAGECACHE_PATH, hashCode);

		return myFile;
	}

	// 重写返回键和Home键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or Home during a download cancels it, deletes the partial file and closes; super
		// still handles the key afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& downloadImageAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadImageAsyncTask.cancel(true);
			Utils.deleteFileThroughUrl(String.valueOf(bigPath));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showOrignalImageMethod() {
		Intent showOriginalIntent = new Intent();
		showOriginalIntent.setClass(this, ShowOriginalPictureActivity.class);
		showOriginalIntent.putExtra("smallUrl", picURL);
		if (!isScaleImage)
			showOriginalIntent.putExtra("originalUrl", originalPath);
		else {
			// After downsampling, the local path of the downloaded file is passed in place of the
			// original URL.
			showOriginalIntent.putExtra("originalUrl", imagePath);
		}
		startActivity(showOriginalIntent);

		// Closes without the shrink animation, since the next screen takes over.
		finish(0);
	}

	// SD卡存图处理
	private void saveImageMethod(String imagepath) {

		// Nothing is saved unless a cache file named by this URL's hashCode exists.
		int hashCode = imagepath.hashCode();
		if (isImageInSDCard(String.valueOf(hashCode)).exists()) {
			// 是否存在本地
			copyFile(imagepath);

		}
	}

	public void copyFile(String fileAddress) {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.unknown_SDCard, Toast.LENGTH_SHORT)
					.show();

		} else {
			String SDFile = Constant.IMAGECACHE_PATH;
			String saveSDFile = Constant.IMAGE_PATH;
			File exdir = new File(saveSDFile);
			if (!exdir.exists())
				exdir.mkdir();
			String[] fileNames = fileAddress.split("/");
			String fileName = fileNames[fileNames.length - 1];

			boolean isSave = isImageSaveSDCard(fileName);
			// If a file with that name is already saved, the scan is repeated and the toast shown,
			// but nothing is copied.
			if (isSave) {
				reciverMediaPlayer(Constant.IMAGE_PATH + fileName);
				Toast.makeText(this, R.string.alerady_save_img,
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// The source is the cache file named by bigPath, the hash of the last URL
				// downloaded.
				File fromFile = new File(SDFile, String.valueOf(bigPath));
				File toFile = new File(saveSDFile, fileName);
				InputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					inputStream = new FileInputStream(fromFile);
					outputStream = new FileOutputStream(toFile);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, length);
					}
					inputStream.close();
					outputStream.close();
				} finally {
					StreamTool.closeQuietly(inputStream);
					StreamTool.closeQuietly(outputStream);
				}
				reciverMediaPlayer(Constant.IMAGE_PATH + fileName);
				
				Toast.makeText(this, R.string.alerady_save_img,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * ACTION_MEDIA_SCANNER_SCAN_FILE asks the system to index the file so galleries can list it.
	 */
	private void reciverMediaPlayer(String imageName) {

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(imageName));
		intent.setData(uri);
		sendBroadcast(intent);
	}

	/**
	 * Despite the parameter name, this checks for a file name inside Constant.IMAGE_PATH.
	 */
	public boolean isImageSaveSDCard(String hashCode) {
		String SDFile = Constant.IMAGE_PATH;

		File myFile = new File(SDFile, hashCode);

		return myFile.exists();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showimage_save: // 保存
			this.saveImageMethod(picURL);
			break;
		case R.id.showimage_orignal: // 查看原图
			this.showOrignalImageMethod();
			break;
		}
	}

	/***
	 * 下载图片，并先在手机上建文件，然后再下载进文件中
	 * */
	private class DownloadImageAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private String imageUrl = "";
		boolean isGif = false;

		public DownloadImageAsyncTask(String url, boolean isgif) {
			imageUrl = url;
			isGif = isgif;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			imagePath = downLoadImage(imageUrl); // 访问图片的路径
			if (isGif) { // Gif图显示
				try {
					if (!downloadFail) {
						InputStream inputStream = new BufferedInputStream(
								new FileInputStream(imagePath));

						gifView.setGifImage(StreamTool
								.readInputStream(inputStream));
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
                    // On a read or decode error it shows a message and cancels; per AsyncTask, a
                    // cancelled task runs onCancelled instead of onPostExecute.
                    UIUtil.showMessage(getApplicationContext(),"\u8d44\u6e90\u592a\u5927\uff0c\u65e0\u6cd5\u9884\u52a0\u8f7d");
					System.gc();
					cancel(true);
				}

				return true;
			} else {
				if (!downloadFail)
					bigBitmap = decodeSampledBitmapFromFile(imagePath, reqWidth,
							reqHeight);
			}
			return false;
		}

		/**
		 * The first decode reads only the bounds; the second decodes pixels with the computed
		 * inSampleSize.
		 */
		public Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth,
				int reqHeight) {

			// 首先解码图像边界
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, options);

			// 计算最佳inSampleSize值
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// 解码位图与inSampleSize值
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(filename, options);
		}

		/**
		 * Also sets isShowOrgnail, by comparing the decoded size with the size marker in the URL.
		 * For example, a "wap690" image of 500x400 falls below 690, so save is offered. A URL with
		 * no marker leaves the flag as it was.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {

			// 原始图像的高度和宽度
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			if (imageUrl.contains("wap690")) { // 判断图片是不是放大大图
				if (width >= 690
						|| height >= 690) {
					isShowOrgnail = true;
				} else {
					isShowOrgnail = false;
				}
			} else if (imageUrl.contains("wap320")) {
				if (width >= 320
						|| height >= 480) {
					isShowOrgnail = true;
				} else {
					isShowOrgnail = false;
				}
			} else if (imageUrl.contains("bmiddle")) {

				if (width >= 440) {
					isShowOrgnail = true;
				} else {
					isShowOrgnail = false;
				}

			} else if (imageUrl.contains("mw600")) {
				if (width >= 600) {
					isShowOrgnail = true;
				} else {
					isShowOrgnail = false;
				}
			}

			// Example with a 720x1280 screen and a 1440x2560 image: width is not greater than
			// height, so round(1440/720)=2. Then 3686400/4=921600 is within the cap
			// 720*1280*2=1843200, so 2 is kept.
			if (height > reqHeight || width > reqWidth) {

				// 按较短的一边计算inSampleSize值
				if (width > height) {
					inSampleSize = Math.round((float) height
							/ (float) reqHeight);
				} else {
					inSampleSize = Math.round((float) width / (float) reqWidth);
				}

				final float totalPixels = width * height;

				// 解码后的像素数最多为所需像素数的两倍
				final float totalReqPixelsCap = reqWidth * reqHeight * 2;

				// Raises the sample size until the decoded pixel count fits within twice the
				// screen's.
				while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
					inSampleSize++;
				}
			}
			// A downsampled image whose URL check chose save is switched to offer the original,
			// and isScaleImage records why.
			if (inSampleSize > 1) {
				if (!isShowOrgnail) {
					isShowOrgnail = true;
					isScaleImage = true;
				}
			}
			return inSampleSize;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the progress bar stays visible and the action text is unchanged.
			if (!downloadFail) {
				mProgressBar.setVisibility(ProgressBar.INVISIBLE);
				// A gif offers only saving, and the touch view is hidden so GifView shows through.
				if (isGif) {
					isShowOrgnail = false;
					actionText.setText(R.string.save);
					touchImageView.setVisibility(View.GONE);
				} else {

					if (!isShowOrgnail)
						actionText.setText(R.string.save);
					else {
						actionText.setText(R.string.show_original);
					}
					// A failed decode leaves bigBitmap null, and the small image stays on screen.
					if (bigBitmap != null) {
						touchImageView.setVisibility(View.VISIBLE);
						touchImageView.setImageBitmap(bigBitmap);
						recycleSmallBitmap();
					}
				}
			}

		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressBar.setProgress(values[0]);
		}

		/**
		 * A first GET through HttpClient is used only to read Content-Length. A cache file of
		 * exactly that length is reused; otherwise it is deleted and the URL streamed again.
		 */
		public String downLoadImage(String imageUrl) {
			int hashCode = 0;
			try {
				hashCode = imageUrl.hashCode();
				// bigPath follows the URL being downloaded, so cancel and copy act on this file.
				bigPath = hashCode;
			} catch (Exception e1) {

				e1.printStackTrace();
			}

			String tempSDFile = Constant.IMAGECACHE_PATH;
			File exdir = new File(tempSDFile);
			URL url = null;
			if (!exdir.exists())
				exdir.mkdir();

			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(imageUrl);
			try {
				HttpResponse res = client.execute(httpGet);

				Header lengthHeader = res.getLastHeader("Content-Length");
				if (lengthHeader != null)
					fileLength = Long.valueOf(lengthHeader.getValue());
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			boolean isDash = false;
			// File.length() returns 0 for a missing file, so a missing file matches only a zero
			// Content-Length.
			if (isImageInSDCard(String.valueOf(hashCode)).length() == fileLength)
				isDash = true;
			else {
				Utils.deleteFileThroughUrl(String.valueOf(bigPath));
			}
			// 判断文件是否是在SD卡中
			if (isImageInSDCard(String.valueOf(hashCode)).exists() && isDash) {
				downloadFail = false;
				publishProgress(100);
				return tempSDFile + String.valueOf(hashCode);
			}

			try {
				url = new URL(imageUrl);
			} catch (Exception err) {
				Log.e("url error", imageUrl);
			}

			HttpURLConnection conn = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				File file = new File(tempSDFile, String.valueOf(hashCode));
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				inputStream = new BufferedInputStream(url
						.openStream());

				outputStream = new FileOutputStream(file);

				byte[] data = new byte[1024];
				int count = 0;
				long total = 0;
				while ((count = inputStream.read(data)) != -1) {
					total += count;
					// Percentage of the expected length, e.g. 51200 of 102400 bytes gives 50.
					publishProgress((int) total * 100 / (int) fileLength);
					outputStream.write(data, 0, count);
				}
				conn.disconnect();

				outputStream.flush();
				outputStream.close();
				inputStream.close();

				// A byte count different from Content-Length, for example a stream that ended
				// early, deletes the file and reports failure.
				if (total != fileLength) {
					Utils.deleteFileThroughUrl(String.valueOf(bigPath));
					downloadFail = true;
					return "";
				} else {
					downloadFail = false;
					return tempSDFile + String.valueOf(hashCode);
				}
			} catch (Exception e) {
				downloadFail = true;
				e.printStackTrace();
			} finally {
				StreamTool.closeQuietly(outputStream);
				StreamTool.closeQuietly(inputStream);
				if (conn != null)
					conn.disconnect();
			}
			return "";
		}
	}

	/**
	 * Downloads the URL passed to execute and decodes it within fixed 740x1980 bounds, not screen
	 * bounds.
	 */
	private class DownloadOriginalImageAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			// An empty URL returns false without touching downloadFail, and onPostExecute checks
			// only downloadFail.
			if (TextUtils.isEmpty(params[0])) {
				result = false;
			} else {
				imagePath = getImagePath(params[0]); // 访问图片的路径
				if (!downloadFail) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					originalBitmap = Utils.decodeSampledBitmapFromFile(
							imagePath, 740, 1980);
				}
				result = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			mProgressBar.setVisibility(ProgressBar.INVISIBLE);

			// On success the original is shown, the action switches to save, and the small and
			// large bitmaps are recycled.
			if (!downloadFail) {
				actionText.setText(R.string.save);
				isShowOrgnail = false;
				touchImageView.setImageBitmap(originalBitmap);
				recyleSmallAndBigBitmap();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressBar.setProgress(values[0]);
		}

		/**
		 * Unlike downLoadImage, an existing cache file is reused without checking its length.
		 */
		public String getImagePath(String hashCodePath) {
			String imageUrl = hashCodePath;
			int hashCode = imageUrl.hashCode();
			bigPath = hashCode;
			String tempSDFile = Constant.IMAGECACHE_PATH;
			File exdir = new File(tempSDFile);
			URL url = null;
			if (!exdir.exists())
				exdir.mkdir();
			// 判断文件是否是在SD卡中
			if (isImageInSDCard(String.valueOf(hashCode)).exists()) {
				publishProgress(100);
				return tempSDFile + "/" + String.valueOf(hashCode);
			}
			try {
				url = new URL(imageUrl);
			} catch (Exception err) {
				Log.e("url error", imageUrl);
			}

			HttpURLConnection conn = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				File file = new File(tempSDFile, String.valueOf(hashCode));
				conn = (HttpURLConnection) url
						.openConnection();
				System.setProperty("sun.net.client.defaultConnectTimeout",
						"3000");
				System.setProperty("sun.net.client.defaultReadTimeout", "10000");
				// The connection allows 3 s to connect and 10 s between reads.
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(10000);
				conn.connect();
				// getContentLength returns -1 when the length is unknown, which is treated as a
				// failure without reading the body.
				int len = conn.getContentLength();
				if (len > -1) {
					inputStream = new BufferedInputStream(conn
							.getInputStream());

					outputStream = new FileOutputStream(file);

					byte[] data = new byte[1024];
					int count = 0;
					long total = 0;
					while ((count = inputStream.read(data)) != -1) {
						total += count;
						publishProgress((int) total * 100 / len);

						outputStream.write(data, 0, count);
					}

					conn.disconnect();

					outputStream.flush();
					outputStream.close();
					inputStream.close();

					// Fewer bytes than the advertised length deletes the cache file and reports
					// failure.
					if (total < len) {
						Utils.deleteFileThroughUrl(String.valueOf(hashCode));
						downloadFail = true;
						return "";
					} else {
						downloadFail = false;
						return tempSDFile + "/" + String.valueOf(hashCode);
					}
				} else {
					downloadFail = true;
					return "";
				}
			} catch (Exception e) {
				downloadFail = true;
				e.printStackTrace();
				return "";
			} finally {
				StreamTool.closeQuietly(outputStream);
				StreamTool.closeQuietly(inputStream);
				if (conn != null)
					conn.disconnect();
			}
		}
	}
}
