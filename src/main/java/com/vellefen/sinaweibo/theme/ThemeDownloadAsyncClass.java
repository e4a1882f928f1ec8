/*
 * Downloads one theme's skin file in the background and keeps a list row's download button and
 * progress bar in step with it. The constructor turns the theme's size text into a progress
 * maximum, and onPreExecute switches the row to its abort state. doInBackground then runs
 * downloadSkins, which checks free space and calls downFile to stream the file into a ".temp" file
 * on external storage. The temporary file is renamed to the theme name on success. onPostExecute
 * or onCancelled then restores the button, records the result and removes the task from the shared
 * download map.
 */
package com.vellefen.sinaweibo.theme;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.WeiboThemeActivity;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.ThemeEntity;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.StreamTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs the download on the AsyncTask worker thread and drives the bound ViewHolder from the
 * UI-thread callbacks.
 */
public class ThemeDownloadAsyncClass extends AsyncTask<Void, Integer, Void> {

	private Context mContext;
	private WeiboThemeActivity.ViewHolder mViewHolder;
	private ThemeEntity mTheme;
	/**
	 * Progress-bar maximum taken from the theme's size text, so publishProgress values run from 0
	 * to this number.
	 */
	private int maxProgress;
	private String errorLog="";
	private int mTaskId;
	private HashMap<Integer, ThemeDownloadAsyncClass> mDownloadMap;
	/**
	 * Set by doInBackground and read in onPostExecute to choose between the success and failure
	 * paths.
	 */
	private boolean isSuccessed;
	/**
	 * Set by onCancelled and polled by the copy loop in downFile, alongside
	 * AsyncTask.isCancelled().
	 */
	private boolean isCancelled = false;
	/**
	 * Starts at 0, so the first space check in downloadSkins only needs more than 1 byte free;
	 * downFile later replaces it with the HTTP content length.
	 */
	private long fileRealsize = 0;
	private final int SET_CONNECTION_TIMEOUT = 20*1000;
	private static final int SET_SOCKET_TIMEOUT = 120*1000;

	public ThemeDownloadAsyncClass(Context context,
			ThemeEntity theme, WeiboThemeActivity.ViewHolder viewHolder, int taskId, HashMap<Integer, ThemeDownloadAsyncClass> downloadMap) {
		mContext = context;
		mViewHolder = viewHolder;
		mTheme = theme;
		errorLog = "";
		String tempStr = theme.getSize();
		// A "K" suffix keeps the integer as is, so "512K" gives 512, while "1.5M" gives
		// round(1.5*1000) = 1500. Any other form falls back to 1000, and a number that fails to
		// parse throws from the constructor.
		if (tempStr.endsWith("K")) {
			int n = tempStr.indexOf("K");
			String str = theme.getSize().substring(0, n);
			maxProgress = Integer.parseInt(str);
		} else if (tempStr.endsWith("M")) {
			int n = tempStr.indexOf("M");
			String str = theme.getSize().substring(0, n);
			maxProgress = Math.round((Float.parseFloat(str) * 1000));
		} else {
			maxProgress = 1000;
		}
		mTaskId = taskId;
		mDownloadMap = downloadMap;
	}

	/**
	 * Points the task at a new context and ViewHolder so that later UI callbacks update those
	 * instead.
	 */
	public void resetConfig(Context context, final WeiboThemeActivity.ViewHolder viewHolder) {
		if (!mContext.equals(context)) {
			mContext = context;
		}
		mViewHolder = viewHolder;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The cancelled branch only restyles the button; the progress bar, database and download
		// map are left untouched.
		if (isCancelled) {
			mViewHolder.btnDownload
					.setBackgroundResource(R.drawable.download_button3_selector);
			mViewHolder.btnDownload.setPadding(0, 0,
					Utils.dip2px(mContext, 12), 0);
		} else {
			mViewHolder.pbDownloadProgress.setVisibility(View.GONE);
			if (isSuccessed) {
				// On success the theme is marked downloaded and up to date before it is saved, so
				// the stored row reflects the finished skin.
				mTheme.setSkinStatus(1);
				mTheme.setNeedUpdate(0);
				SQLiteProviderCommon sqLiteProviderCommon = SQLiteProviderCommon
						.providerFactory(mContext);
				sqLiteProviderCommon.addThemeEntity(mTheme);
				mViewHolder.btnDownload
						.setBackgroundResource(R.drawable.download_button3_selector);
				mViewHolder.btnDownload.setPadding(0, 0,
						Utils.dip2px(mContext, 12), 0);
				mViewHolder.btnDownload.setText(R.string.download_toSelect);
				String content =  mContext.getString(R.string.theme)
						+ mTheme.getName()
						+ mContext.getString(R.string.download_complete);
				Toast toast = Toast.makeText(mContext,
						content,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mDownloadMap.remove(mTaskId);
			} else {
				// On failure the partial ".temp" file is removed and errorLog, set by
				// downloadSkins or downFile, is shown to the user.
				deleteSkins();
				mViewHolder.btnDownload
						.setBackgroundResource(R.drawable.download_button4_selector);
				mViewHolder.btnDownload.setText(R.string.download_toDownload);
				mViewHolder.btnDownload.setPadding(0, 0,
						Utils.dip2px(mContext, 12), 0);
				Toast toast = Toast.makeText(mContext, errorLog, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mDownloadMap.remove(mTaskId);
			}
			// Resets the activity-wide static marker to -2, the same value onCancelled writes.
			WeiboThemeActivity.idOfDownLoading = -2;
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		mViewHolder.btnDownload
				.setBackgroundResource(R.drawable.download_button1);
		mViewHolder.btnDownload.setText(R.string.download_abort);
		mViewHolder.btnDownload.setPadding(0, 0, Utils.dip2px(mContext, 4), 0);
		mViewHolder.pbDownloadProgress.setVisibility(View.VISIBLE);
		// The progress bar uses the same maximum as the values computed in downFile, so it fills
		// exactly when count reaches fileRealsize.
		mViewHolder.pbDownloadProgress.setMax(maxProgress);
		mViewHolder.pbDownloadProgress.setProgress(0);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mViewHolder.pbDownloadProgress.setProgress(values[0]);
	}

	@Override
	protected Void doInBackground(Void... params) {
		isSuccessed = downloadSkins();
		return null;
	}

	@Override
	protected void onCancelled() {
		// Resets the theme's status to 0 and deletes only the ".temp" file, so a previously
		// completed file under the final name is kept.
		WeiboThemeActivity.idOfDownLoading = -2;
		mTheme.setSkinStatus(0);
		deleteSkins();
		mViewHolder.btnDownload
				.setBackgroundResource(R.drawable.download_button4_selector);
		mViewHolder.btnDownload.setText(R.string.download_toDownload);
		mViewHolder.btnDownload.setPadding(0, 0, Utils.dip2px(mContext, 4), 0);
		mViewHolder.pbDownloadProgress.setVisibility(View.GONE);
		isCancelled = true;
	}

	protected void deleteSkins() {
		File file = themeFile(mTheme.getName() + ".temp");
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Resolves a name inside external storage's vellefen/theme_download folder. It returns null
	 * when the canonical path falls outside that folder, as with a name such as "../x", or when
	 * canonicalisation throws.
	 */
	private File themeFile(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/vellefen/theme_download");
		File file = new File(dir, fileName);
		try {
			String base = dir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected boolean downloadSkins() {
		String result = mTheme.getDownload();
		// Checks that there is space before any network call; downFile checks again once the real
		// length is known.
		if (readSDCard() > fileRealsize+1) {
			return downFile(result);
		} else {
			errorLog = mContext.getString(R.string.sd_space_shortage);
			return false;
		}
	}

	/**
	 * Needs a positive Content-Length and more free space than that length. Each 1 KB chunk is
	 * written and turned into a progress value, and the copy stops early on cancellation. Only a
	 * result over 50*1024 bytes is renamed from ".temp" to the theme name, replacing any existing
	 * file. Every failure path leaves a message in errorLog and returns false.
	 */
	protected boolean downFile(String url) {
		HttpClient client = newHttpClient(mContext);
		HttpGet get = new HttpGet(url.trim());
		File file = null;
		FileOutputStream fileOutputStream=null;

		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			fileRealsize = entity.getContentLength();// 文件长度
			if (fileRealsize > 0) {
				if (readSDCard() <= fileRealsize + 1) {
					errorLog = mContext.getString(R.string.sd_space_shortage);
					return false;
				}
				InputStream is = entity.getContent();

				if (is != null) {
					if (Utils.IsCanUseSdCard()) {
						createThemeDirectory();
					}
					file = themeFile(mTheme.getName() + ".temp");
					if (file == null) {
						throw new IOException("Invalid theme file name");
					}
					fileOutputStream = new java.io.FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					int count = 0;
					int value;
					while ((ch = is.read(buf)) != -1) {
						// Checks both the local flag and AsyncTask's own flag before every write,
						// so an abort takes effect within one buffer.
						if (isCancelled || isCancelled()) {
							return false;
						}
						fileOutputStream.write(buf, 0, ch);
						count += ch;
						// Example: count 256000, maxProgress 1500 and length 1536000 give 250. The
						// long cast keeps count*maxProgress from overflowing int.
						value = (int) ((count * (long) maxProgress) / fileRealsize);
						publishProgress(value);
						if(fileRealsize > 0){
						}
					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				// Files of 50*1024 bytes or less are treated as failed downloads and left as
				// ".temp" for onPostExecute to delete.
				if (file.exists() && file.length() > 50 * 1024) {
					File newFile = themeFile(mTheme.getName());
					if (newFile == null) {
						throw new IOException("Invalid theme file name");
					}
					if (newFile.exists()) {
						newFile.delete();
					}
					file.renameTo(newFile);
					return true;
				}
			}
			errorLog = mContext.getString(R.string.theme) + mTheme.getName()
					+ mContext.getString(R.string.download_failed);
			return false;
		} catch (ClientProtocolException e) {
			errorLog = mContext.getString(R.string.theme) + mTheme.getName()
					+ mContext.getString(R.string.download_failed);
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			errorLog = mContext.getString(R.string.theme) + mTheme.getName()
					+ mContext.getString(R.string.download_failed);
			return false;
		} finally {
			// The stream and connection manager are always released, including on the early
			// returns for cancellation or low space.
			StreamTool.closeQuietly(fileOutputStream);
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Gives a 20 s connect timeout and a 120 s read timeout, so a stalled server ends in an
	 * IOException rather than a hang.
	 */
	private HttpClient newHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,
				SET_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SET_SOCKET_TIMEOUT);
		return new DefaultHttpClient(params);
	}

	private void createThemeDirectory() {
		// 如果路径不存在就生成文件夹
		File file = new File(Environment.getExternalStorageDirectory() + "/vellefen/theme_download");
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Returns free bytes on external storage as available blocks times block size, computed in
	 * long to avoid int overflow, or 0 when storage is not mounted.
	 */
	private long readSDCard() {
		String state = Environment.getExternalStorageState();
		long blockSize=0;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			blockSize = (long) sf.getAvailableBlocks() * sf.getBlockSize();
		} else {
			blockSize = 0;
		}
		return blockSize;
	}

}
