package com.vellefen.sinaweibo.pintu.logic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.pintu.util.ScreenShot;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.UIUtil;

import java.io.File;
import java.io.IOException;

/*
 * 	保存图片
 */
public class ImageSaveModel
{

	private Bitmap bitmap;

	private String imagePath;

	private String image_name;

	private PinTuActivity pintuActivity;

	/**
	 * Each task copies these fields when it is created, so a later call does not replace them. The
	 * reported path is IMAGE_PATH + name + ".jpg".
	 */
	public void saveImage(PinTuActivity pintuActivity, Bitmap bitmap, String image_name)
	{
		this.bitmap = bitmap;
		this.image_name = image_name;
		this.pintuActivity = pintuActivity;
		this.imagePath = Constant.IMAGE_PATH + image_name + ".jpg";

		AsyncClass asyncClass = new AsyncClass();
		asyncClass.execute();
	}

	class AsyncClass extends AsyncTask<String, String, Boolean>
	{
		private Bitmap bitmap = ImageSaveModel.this.bitmap;
		private final String imagePath = ImageSaveModel.this.imagePath;
		private final String image_name = ImageSaveModel.this.image_name;
		private final PinTuActivity pintuActivity = ImageSaveModel.this.pintuActivity;

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			// Refreshes and notifies the scanner only on success, else shows an error; the bitmap is
			// recycled after that either way.
			if (result != null && result)
			{
				pintuActivity.refreshView(imagePath);

				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(imagePath));
				intent.setData(uri);
				pintuActivity.sendBroadcast(intent);
			}
			else
			{
				UIUtil.showMessage(pintuActivity, R.string.unknown_failure);
			}
			
			if (bitmap != null)
			{
				bitmap.recycle();
				bitmap = null;
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0)
		{

			Boolean isSaveSucess;
			
			try
			{
				// An IOException counts as a failed save instead of escaping the task.
				isSaveSucess = ScreenShot.saveMyBitmap(bitmap, image_name, pintuActivity);
			}
			catch (IOException e)
			{
				isSaveSucess = false;
				e.printStackTrace();
			}

			return isSaveSucess;
		}

	}

}
