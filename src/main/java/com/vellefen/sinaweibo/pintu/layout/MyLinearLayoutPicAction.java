/*
 * Holds a picture count for a LinearLayout; each call to setPic_num removes every child view and
 * then calls bindLinearLayout, so children are bound again starting from an empty layout.
 */
package com.vellefen.sinaweibo.pintu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayoutPicAction extends LinearLayout

{

	/**
	 * 图片数量
	 */
	private int pic_num;

	public MyLinearLayoutPicAction(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		/**
		 * 初始化
		 */
		init();
	}

	public MyLinearLayoutPicAction(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{

	}

	public int getPic_num()
	{
		return pic_num;
	}

	public void setPic_num(int pic_num)
	{
		this.pic_num = pic_num;
		/**
		 * 移除该布局中的所有控件
		 */
		this.removeAllViews();
		this.removeAllViewsInLayout();
		/**
		 * 绑定控件
		 */
		bindLinearLayout();
	}

	private void bindLinearLayout()
	{

	}

}
