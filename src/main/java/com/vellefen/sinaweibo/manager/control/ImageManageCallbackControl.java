/*
 * Implements the image loading callback interface with empty methods, so both calls do nothing.
 */
package com.vellefen.sinaweibo.manager.control;

import com.vellefen.sinaweibo.interfaces.IImageLoadingManageControl;

public class ImageManageCallbackControl implements IImageLoadingManageControl {

	@Override
	public void doWork(String url) {
		
	}

	@Override
	public void imageRefresh(Object... objects) {
		
	}

}
