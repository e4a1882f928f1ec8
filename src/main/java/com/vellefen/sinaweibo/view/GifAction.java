/*
 * Callback for reporting a parse status flag and a frame index.
 */
package com.vellefen.sinaweibo.view;

public interface GifAction {
	public void parseOk(boolean parseStatus, int frameIndex);
}
