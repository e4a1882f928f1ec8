/*
 * Callback pair signalling that an animation or a video view finished.
 */
package com.vellefen.sinaweibo.interfaces;

public interface AnimationFinishListener {

    void animationFinish();

    void videoViewFinish();

}
