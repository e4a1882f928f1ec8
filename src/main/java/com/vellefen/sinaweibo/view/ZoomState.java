package com.vellefen.sinaweibo.view;

/**
 * How ImageCutView fitted the bitmap: not yet, to the view's height (HorizontalZoom) or to its
 * width (VerticalZoom).
 */
enum ZoomState {
	NoneZoom, HorizontalZoom, VerticalZoom
}
