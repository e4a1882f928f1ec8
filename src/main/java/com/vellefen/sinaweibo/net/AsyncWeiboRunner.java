/*
 * Runs one Weibo API call on a new background thread so the caller does not wait. The thread asks
 * the wrapped HttpAccessUtil for the response, passing that object's own access token, then hands
 * the string to onComplete or the WeiboException to onError. Both callbacks run on the worker
 * thread, and request never calls onIOException.
 */
package com.vellefen.sinaweibo.net;

import android.content.Context;

import java.io.IOException;

/**
 * Runs a Weibo API request and reports the result to a {@link RequestListener}.
 */
public class AsyncWeiboRunner {

    private HttpAccessUtil mWeibo;

    public AsyncWeiboRunner(HttpAccessUtil weibo) {
        mWeibo = weibo;
    }

    public void request(final Context context, final String url,
            final WeiboParameters params, final String httpMethod,
            final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String resp = mWeibo.request(context, url, params,
                            httpMethod, mWeibo.getAccessToken());
                    listener.onComplete(resp);
                } catch (WeiboException e) {
                    listener.onError(e);
                }
            }
        }.start();
    }

    public interface RequestListener {

        public void onComplete(String response);

        public void onIOException(IOException e);

        public void onError(WeiboException e);
    }
}
