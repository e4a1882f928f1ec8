/*
 * Base activity whose instances register in VellefenPintuDataCache.allActivity in onCreate and
 * unregister in onDestroy. Subclasses supply saving, image adding and refreshing; ImageSaveModel
 * calls refreshView with the saved file's path.
 */
package com.vellefen.sinaweibo.pintu.logic;

import android.app.Activity;
import android.os.Bundle;

import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;

public abstract class PinTuActivity extends Activity
{
	/**
	 * 保存图片
	 */
	public abstract void savePic(Object... bitmaps);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VellefenPintuDataCache.getInstance().allActivity.add(this);
	}

	@Override
	protected void onDestroy()
	{
		VellefenPintuDataCache.getInstance().allActivity.remove(this);
		super.onDestroy();
	}

	/*
	 * 
	 * 重新设置新的图像
	 */
	public abstract void refreshView(Object path);

	public abstract void addImage();

	/**
	 * 刷新视图
	 */
	public abstract void refresh();

}
