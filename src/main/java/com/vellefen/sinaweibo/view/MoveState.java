/*
 * Which part of the crop selection a drag moves: one corner or all of it.
 */
package com.vellefen.sinaweibo.view;

enum MoveState {
	LeftTop, RightTop, LeftBottom, RightBottom, Center
}
