/*
 * Starts work for a URL, then refreshes with variable-length results.
 */
package com.vellefen.sinaweibo.interfaces;

public interface IImageLoadingManageControl {

    void doWork(String url);

    void imageRefresh(Object... params);

}
