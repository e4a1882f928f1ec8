package com.vellefen.sinaweibo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * 后台任务的基类。UI线程上的顺序：onPreStart、onPreRun（progressStringId不为0时显示进度框），
 * 后台执行run；成功调用onPostRun，失败（含需要网络但没有网络）调用onPostFail，最后总是onPostFinished。
 * 任务的结果是异常，成功时为null。
 */
public abstract class AsyncServiceCall<P, G, R> extends
		AsyncTask<P, G, Throwable> {

	protected Activity context;
	/**
	 * 为true时，没有网络则不执行run，直接以IOException失败；可在onPreStart中修改
	 */
	protected boolean isNeedNet = true;
	/**
	 * 进度框的文字资源，0为不显示
	 */
	protected int progressStringId = 0;

	private ProgressDialog progressDialog;
	private R result;

	public AsyncServiceCall(Activity context) {
		this.context = context;
	}

	protected abstract R run(P... params) throws Exception;

	protected void onPreStart() {
	}

	protected void onPreRun() {
		if (progressStringId != 0 && context != null && progressDialog == null) {
			progressDialog = ProgressDialog.show(context, null,
					context.getString(progressStringId), true, false);
		}
	}

	protected void onPostRun(R result) {
	}

	protected void onPostFail(Throwable t) {
		if (context != null) {
			UIUtil.showMessage(context, t);
		}
	}

	protected void onPostFinished() {
	}

	@Override
	protected final void onPreExecute() {
		onPreStart();
		onPreRun();
	}

	@Override
	protected final Throwable doInBackground(P... params) {
		if (isNeedNet && !Utils.hasInternet(context)) {
			return new IOException("no internet");
		}
		try {
			result = run(params);
			return null;
		} catch (Throwable t) {
			t.printStackTrace();
			return t;
		}
	}

	@Override
	protected final void onPostExecute(Throwable t) {
		dismissDialog();
		if (t == null) {
			onPostRun(result);
		} else {
			onPostFail(t);
		}
		onPostFinished();
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
		onPostFinished();
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所属界面已经不在
			}
			progressDialog = null;
		}
	}
}
