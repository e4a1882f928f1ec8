/*
 * Reads image ids and file paths from the cursor returned by BitmapUtil.queryImages, then groups
 * them by folder. getImagePathInSDCard builds a flat list of ImageEntity from the cursor.
 * getSDCardImagePath takes that list and returns one ImageEntities per distinct parent directory,
 * titled with the directory's last path segment. The Context passed in must be an Activity.
 */
package com.vellefen.sinaweibo.pintu.logic;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.vellefen.sinaweibo.pintu.domain.ImageEntities;
import com.vellefen.sinaweibo.pintu.domain.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/*
 * 
 * 需要：从手机中提取图片 
 */
public class CameraManager
{
	private Context	context;

	public CameraManager(Context context)
	{
		this.context = context;
	}

	public List<ImageEntity> getImagePathInSDCard()
	{

		List<ImageEntity> lisEntitiest = new ArrayList<ImageEntity>();

		// The cast throws ClassCastException if the stored context is not an Activity.
		Cursor cursor = BitmapUtil.queryImages((Activity) context);

		int image_count = cursor.getCount();

		/**
		 * 获取sd卡中图片id列
		 */
		int image_column_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);

		// 获取图片在SD卡中路径列
		int image_path_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

		for (int i = 0; i < image_count; i++)
		{
			ImageEntity imageEntity = new ImageEntity();

			cursor.moveToPosition(i);// 游标移动到指定位置

			int id = cursor.getInt(image_column_index);// sd卡中图片id

			String p = cursor.getString(image_path_index);// sd卡中图片路径列

			imageEntity.setId(id);
			imageEntity.setPath(p);

			lisEntitiest.add(imageEntity);

		}

		// 4.0以下关闭游标
		if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			cursor.close();
		}
		return lisEntitiest;
	}

	public List<ImageEntities> getSDCardImagePath(List<ImageEntity> lisEntitiest)
	{

		List<ImageEntities> list = new ArrayList<ImageEntities>();

		for (ImageEntity ie : lisEntitiest)
		{
			// TextUtils.isEmpty already covers both null and empty paths, so the length check
			// below never skips anything further.
			if (TextUtils.isEmpty(ie.getPath()))
			{
				continue;
			}
			else if (ie.getPath().length() <= 0)
			{
				continue;
			}

			// For example, "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
			String fieDirectory = this.getImageDirectory(ie.getPath());

			// 如果目录路径中含有"."，则跳过
			if (fieDirectory.contains("."))
			{
				continue;
			}

			if (list.size() == 0)
			{
				ImageEntities imageEntities = new ImageEntities();
				imageEntities.getListImageEntity().add(ie);
				imageEntities.setImagePathDirectory(fieDirectory);
				imageEntities.setTitle(getImagetitle(fieDirectory));
				list.add(imageEntities);

			}

			else
			{

				// The loop does not break, so flag stays true only when no group has this
				// directory, and a new group is created.
				boolean flag = true;

				for (ImageEntities ies : list)
				{
					if (ies.getImagePathDirectory().equals(fieDirectory))
					{
						ies.getListImageEntity().add(ie);
						flag = false;
					}

				}

				if (flag)
				{
					ImageEntities imageEntities = new ImageEntities();
					imageEntities.getListImageEntity().add(ie);
					imageEntities.setImagePathDirectory(fieDirectory);
					imageEntities.setTitle(getImagetitle(fieDirectory));
					list.add(imageEntities);
				}

			}

		}
		return list;

	}

	/**
	 * The path must contain "/", otherwise substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getImageDirectory(String fileName)
	{
		return fileName.substring(0, fileName.lastIndexOf("/"));
	}

	/**
	 * Returns the text after the last "/", e.g. "/sdcard/DCIM" gives "DCIM"; a string with no "/"
	 * is returned whole.
	 */
	public String getImagetitle(String fileName)
	{
		return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
	}

}
