/*
 * Process-wide singleton holding working state: source bitmaps and their paths, the BitmapEntity
 * list that MyView draws and touches, open PinTuActivity instances, picture views and press flags.
 * Callers read and change the public fields directly. clear() empties the collections and recycles
 * the two held bitmaps.
 */
package com.vellefen.sinaweibo.pintu.util;

import android.graphics.Bitmap;
import android.view.View;

import com.vellefen.sinaweibo.pintu.domain.BitmapEntity;
import com.vellefen.sinaweibo.pintu.logic.PinTuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/*
 * 数据的存储类
 */
public class VellefenPintuDataCache
{
	/**
	 * (最佳贴图分辨率前提下)存储Bitmap 然后进行处理
	 */
	public List<Bitmap>	listBitmaps		= new ArrayList<Bitmap>();
	/**
	 * 这个是为了防止重复添加
	 */
	public List<String>	listImagePath	= new ArrayList<String>();

	/**
	 * 实例化对象
	 */
	private static final VellefenPintuDataCache DATE_CACHE = new VellefenPintuDataCache();

	public int        flagActivity =0;
	/**
	 * 组图来自那个界面 0 A看 1 B看 2 C看
	 */
	public int        picActivity0 =0;
	public int        picActivity1 = 0;
	public int        picActivity2 = 0;

	/**
	 * 保存的比特图
	 */
	public Bitmap		image_bitmap;
	
	/*
	 * 
	 * 	从sd卡中拿取图片转化为临时的bitmap
	 */
	public Bitmap	tempimage_bitmap;
	/**
	 * 处理中的图片的list集合
	 */
	public List<BitmapEntity>				ve				= new ArrayList<BitmapEntity>();

	/**
	 * PinTuActivity adds each instance in onCreate and removes it in onDestroy.
	 */
	public ArrayList<PinTuActivity>	allActivity		= new ArrayList<PinTuActivity>();

	/*
	 * 
	 * 图片集合
	 */
	public LinkedList<View>	listPicView		= new LinkedList<View>();

	/**
	 * 保存图片key为图片的id，val为图片是否被按下
	 */
	public HashMap<Integer, Boolean>		pressHashMapFlag	= new HashMap<Integer, Boolean>();

	/**
	 * Private, so DATE_CACHE is the only instance.
	 */
	private VellefenPintuDataCache()
	{

	}

	public static VellefenPintuDataCache getInstance()
	{
		return DATE_CACHE;
	}



	public void clear()
	{
		/**
		 * 单例模式无法清空内存，内存的内容不会更改除非变为不可到达或者被系统当作可以终止后才会被GC
		 */
		listBitmaps.clear();
		pressHashMapFlag.clear();
		ve.clear();
		listPicView.clear();
		listImagePath.clear();
		
		// The field still refers to the recycled bitmap afterwards, and a recycled Bitmap cannot
		// be drawn, so it must be given a new bitmap before use; bitmaps in listBitmaps are only
		// removed from the list, not recycled.
		if (image_bitmap != null)
		{
			image_bitmap.recycle();
		}
		
		if (tempimage_bitmap != null)
		{
			tempimage_bitmap.recycle();
		}
		
	}

}
