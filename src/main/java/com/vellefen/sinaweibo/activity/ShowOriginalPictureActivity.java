/*
 * Shows a picture full screen: first a screen-sized decode of the cached small image, then the
 * original image once it has been downloaded into the image cache folder. getData reads "smallUrl"
 * and "originalUrl", shows the preview and, when the network is up, starts DownloadImageAsyncTask.
 * Its getImagePath writes the download to a file named by originalUrl.hashCode() and sets
 * downloadFail, which decides whether the full image replaces the preview. The save button copies
 * that cached file into the public image folder and asks the media scanner to index it. Back, home
 * and onDestroy cancel an unfinished download, set RESULT_OK and finish; onDestroy also recycles
 * both bitmaps.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.manager.FileCache;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.imageviewscroll.view.ImageViewTouch;
import com.vellefen.sinaweibo.view.StreamTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 查看大图界面
 * 
 */
public class ShowOriginalPictureActivity extends Activity {

	private ImageViewTouch touchImageView;
	private View actionImageView;
	private ProgressBar mProgressBar;
	private DownloadImageAsyncTask asyncTask;
	private String smallUrl = "";
	/**
	 * Replaced from the extras in getData; its hashCode() as a decimal string is the cache file
	 * name everywhere in this class.
	 */
	private String originalUrl = "";
	/**
	 * Decoded on the background thread, shown in onPostExecute and recycled in onDestroy.
	 */
	private Bitmap bitmap = null;
	/**
	 * Written by getImagePath on the worker thread and read afterwards in doInBackground and
	 * onPostExecute.
	 */
	private boolean downloadFail = false;
	Bitmap smallBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.weibo_show_image);
		initView();
		getData();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any status other than FINISHED, pending or running, counts as unfinished: the task is
		// cancelled and the hashed cache name is handed to Utils.deleteFileThroughUrl, while a
		// finished download's file is kept for later views.
		if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			asyncTask.cancel(true);
			Utils.deleteFileThroughUrl(String.valueOf(originalUrl.hashCode()));
			setResult(RESULT_OK);
			this.finish();
		} else{
			setResult(RESULT_OK);
			this.finish();
		}
		recyleSmallBitmap();
		if ( bitmap != null &&  !bitmap.isRecycled() ) { 
			bitmap.recycle();
			bitmap = null;
		}
	}


	@Override
	public void finish() {
		// Every finish, including the ones from onKeyDown and onDestroy, plays the image_shrink
		// exit animation instead of the default.
		super.finish();
		overridePendingTransition(0, R.anim.image_shrink);
	}


	/**
	 * 销毁小图片缓存
	 */
	private void recyleSmallBitmap() {
		if (smallBitmap!= null &&  !smallBitmap.isRecycled() ) { 
			smallBitmap.recycle();
			smallBitmap = null;
		}
	}

	

	/**
	 * 保存图片到SD卡
	 */
	private void saveImageMethod() {
		// Saving needs the original already cached under its hash name; until the download
		// completes, a tap does nothing.
		if (isImageInSDCard(String.valueOf(originalUrl.hashCode())).exists()) {
			copyFile(originalUrl);
		}
	}

	/**
	 * 进行SD卡内图片的复制
	 * 
	 * @param fileAddress
	 *            文件的URL
	 */
	public void copyFile(String fileAddress) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String SDFile = Constant.IMAGECACHE_PATH;
			String saveSDFile = Constant.IMAGE_PATH;
			File exdir = new File(saveSDFile);
			if (!exdir.exists()) {
				// mkdir creates only the last directory, so the parent of IMAGE_PATH must already
				// exist.
				exdir.mkdir();
			}
			// The saved name is the last URL path segment, e.g. a URL ending in /large/abc.jpg
			// gives abc.jpg, while the bytes come from the cache file named by
			// originalUrl.hashCode().
			String[] fileNames = fileAddress.split("/");
			String fileName = fileNames[fileNames.length - 1];
			// An existing file of that name is not overwritten; it is only rescanned and the user
			// is told it already exists.
			if (isImageSaveSDCard(fileName)) {
				reciverMediaPlayer(Constant.IMAGE_PATH+fileName);
				Toast.makeText(ShowOriginalPictureActivity.this, "已存在于Weico/image", Toast.LENGTH_SHORT).show();
			} else{
				File toFile = new File(saveSDFile,fileName);
				InputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					File fromFile = new File(SDFile,String.valueOf(originalUrl.hashCode()));
					inputStream = new FileInputStream(fromFile);
					outputStream = new FileOutputStream(toFile);
					byte[] buffer = new byte[1024];
					int length;
					// On any exception the streams are closed, the partial copy is removed and a
					// message is shown.
					while((length = inputStream.read(buffer)) > 0){
						outputStream.write(buffer,0,length);
					}
					inputStream.close();
					outputStream.close();
					// The scan is requested after both streams are closed, so the complete file is
					// indexed.
					reciverMediaPlayer(Constant.IMAGE_PATH+fileName);
					Toast.makeText(ShowOriginalPictureActivity.this, "保存在Weico/image", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					StreamTool.closeQuietly(inputStream);
					StreamTool.closeQuietly(outputStream);
					toFile.delete();
					Toast.makeText(ShowOriginalPictureActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			Toast.makeText(ShowOriginalPictureActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * 通知图片库进行更新
	 * @param imageName
	 */
	private void reciverMediaPlayer(String imageName){
		// 把新增加的图片文件，通知图库更新
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the system media scanner to index
		// that single file so galleries list it.
		Uri uri = Uri.fromFile(new File(imageName));
		intent.setData(uri);
		sendBroadcast(intent);
	}

	/**
	 * 查看SD卡中是否有该存在该图片
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isImageSaveSDCard(String fileName) {
		String SDFile = Constant.IMAGE_PATH;
		File myFile = new File(SDFile, fileName);
		return myFile.exists();
	}

	/**
	 * 获取从其他Activity或Service中传递的参数
	 */
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			smallUrl = bundle.getString("smallUrl");
			originalUrl = bundle.getString("originalUrl");
		}
		/**
		 * 首先加载预览图片
		 */
		FileCache fileCache = new FileCache(this);
		// FileCache maps smallUrl to its cache file; the decode is sampled down toward the
		// display's pixel size to keep the preview small.
		String smallPath = fileCache.getFile(smallUrl).getAbsolutePath();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int reqHeight = displayMetrics.heightPixels;
		int reqWidth = displayMetrics.widthPixels;
		smallBitmap  = Utils.decodeSampledBitmapFromFile(smallPath, reqWidth, reqHeight);
		touchImageView.setImageBitmap(smallBitmap);
		/**
		 * 加载大图
		 */
		if (Utils.hasInternet(this)) {
			asyncTask = new DownloadImageAsyncTask();
			asyncTask.execute(originalUrl);
			mProgressBar.setVisibility(View.VISIBLE);
		}else{
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		touchImageView = (ImageViewTouch) findViewById(R.id.show_touchimage);
		actionImageView = findViewById(R.id.newblog_show_image_cancel);
		actionImageView.setBackgroundResource(R.drawable.save);
		actionImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveImageMethod();
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	/*
	 * 点击手机返回键或HOME键对异步任务进行终止
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			// Here only a RUNNING task is cancelled; either way RESULT_OK is set and the activity
			// finishes before the default key handling runs.
			if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				asyncTask.cancel(true);
				Utils.deleteFileThroughUrl(String.valueOf(originalUrl.hashCode()));
				setResult(RESULT_OK);
				this.finish();
			}else{
				setResult(RESULT_OK);
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 从SD卡中查看是否原图片是否有缓存。
	 */
	private File isImageInSDCard(String fileName) {
		File myFile = new File(Constant.IMAGECACHE_PATH,
				fileName);
		return myFile;
	}

	/**
	 * 异步任务下载图片
	 */
	private class DownloadImageAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// getImagePath returns "" on failure and sets downloadFail, which skips the decode;
			// the Boolean result is always true, so onPostExecute relies on downloadFail instead.
			String imagePath = getImagePath(params[0]);
			if (!downloadFail) {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				bitmap = BitmapFactory.decodeFile(imagePath);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.INVISIBLE);
			// The preview bitmap is recycled only after the view has been switched to the full
			// image, so it is never drawn once recycled.
			if (!downloadFail) {
				touchImageView.setImageBitmap(bitmap);
				recyleSmallBitmap();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is a percentage from getImagePath: 100 for a cache hit, otherwise bytes
			// read so far relative to Content-Length.
			mProgressBar.setProgress(values[0]);
		}

		/*
		 * 从URL中提取图片，并缓存到SDCard中
		 * 
		 * @param url 提取资源的URL
		 */
		public String getImagePath(String url) {
			int hashCode = 0;
			try {
				// The file name is the decimal hash string and may be negative, e.g. "-123456".
				hashCode = url.hashCode();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			String tempSDFile = Constant.IMAGECACHE_PATH;
			File exdir = new File(tempSDFile);
			URL imageUrl = null;
			if (!exdir.exists()) {
				exdir.mkdir();
			}
			// A cached original is reused without any network access and reported as 100 percent
			// at once.
			if (isImageInSDCard(String.valueOf(hashCode)).exists()) {
				publishProgress(100);
				return tempSDFile + String.valueOf(hashCode);
			} else {
				try {
					imageUrl = new URL(url);
				} catch (Exception e3) {
					Log.e("url error", url);
				}
				InputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					File file = new File(tempSDFile, String.valueOf(hashCode));
					// Timeouts are set both as JVM-wide system properties and on this connection:
					// 3 s to connect, 10 s per read.
					System.setProperty("sun.net.client.defaultConnectTimeout",
							"3000");
					System.setProperty("sun.net.client.defaultReadTimeout",
							"10000");
					HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(10000);
					conn.connect();
					// getContentLength returns -1 when the server sends no length; that case
					// counts as a failure and no file is written.
					int fileSize = conn.getContentLength();
					if (fileSize > -1) {
						inputStream = new BufferedInputStream(
								conn.getInputStream());
						outputStream = new FileOutputStream(file);
						byte[] data = new byte[1024];
						long downloadSize = 0;
						int count = 0;
						while ((count = inputStream.read(data)) != -1) {
							downloadSize += count;
							// Progress is bytes read times 100 over the total, e.g. 512 of 2048
							// bytes gives 51200 / 2048 = 25.
							publishProgress((int) downloadSize * 100 / fileSize);
							outputStream.write(data, 0, count);
						}
						outputStream.flush();
						outputStream.close();
						inputStream.close();
						// A stream that ends before Content-Length bytes arrive counts as a
						// failure; the partial file's hash name goes to
						// Utils.deleteFileThroughUrl.
						if (downloadSize < fileSize){
							Utils.deleteFileThroughUrl(String.valueOf(hashCode));
							downloadFail = true;
							return "";
						}else{
							downloadFail = false;
							return tempSDFile + String.valueOf(hashCode);
						}
					} else {
						downloadFail = true;
						return "";
					}
				} catch (Exception ex) {
					// Reached on any I/O error, and also when the URL failed to parse, since
					// imageUrl then stays null and openConnection throws.
					StreamTool.closeQuietly(inputStream);
					StreamTool.closeQuietly(outputStream);
					downloadFail = true;
					ex.printStackTrace();
					return "";
				}
			}
		}
	}
}
