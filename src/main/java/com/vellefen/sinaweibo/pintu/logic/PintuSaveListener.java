/*
 * Observer adapter: each update converts its argument with String.valueOf, where null becomes
 * "null", and hands it to plazeImage as an image path.
 */
package com.vellefen.sinaweibo.pintu.logic;

import java.util.Observable;
import java.util.Observer;

public abstract class PintuSaveListener implements Observer
{

	/**
	 * 当被监听者被改变是执行的方法
	 */
	public void update(Observable o, Object arg)
	{
		String imagePath = String.valueOf(arg);
		plazeImage(imagePath);
	}

	/**
	 * 保存图片成功
	 * @param imagePath
	 */
	public abstract void plazeImage(String imagePath);

}
