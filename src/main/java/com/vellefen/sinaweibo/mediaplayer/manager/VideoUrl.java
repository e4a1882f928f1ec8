/*
 * Finds a playable video address by loading a page in a hidden WebView and running a script that
 * reports the address back through a JavaScript prompt. getVideoUrl loads the page, and
 * onPageFinished calls executeJS, which injects the script and schedules this Runnable to run
 * after ten seconds as a timeout. A prompt with the message "getVideoUrl" is confirmed at once,
 * and its default value, the address, is posted to the handler. The handler cancels the timeout,
 * destroys the WebView and sends a Message whose what is the script type and whose obj is the
 * address. If the timeout fires after the first script, run tries the second script; if it fires
 * after the second, run sends an empty address.
 */
package com.vellefen.sinaweibo.mediaplayer.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellefen.sinaweibo.mediaplayer.ui.MediaPlayerCommend;

public class VideoUrl implements Runnable {
	private int type;
	private WebView webView;
	private Context context;
	private Handler hand;
	private static final String IPHONE_USEAGENT = "Mozilla/5.0 (iPad; CPU OS 5_1 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3";
	private static final String VIDEO_URL_PROMPT = "getVideoUrl";
	
	public VideoUrl(Context context,Handler hand){
		this.context = context;
		this.hand = hand;
	}
	
	
	public void getVideoUrl(String url, final String js, final int type){
		Log.d("VELLEFEN", "url :"+url);
		destroyWebView();
		webView = new WebView(context);
		this.type = -1;
    	webView.getSettings().setJavaScriptEnabled(true);
    	// Uses a mobile Safari user agent, and blocks images because only the video element's
    	// source is needed.
    	webView.getSettings().setUserAgentString(IPHONE_USEAGENT);
    	webView.getSettings().setBlockNetworkImage(true);
    	webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("VELLEFEN", "onPageFinished()");
				executeJS(type,js);
			}
    	});
    	final IJavascriptHandler jsHandler = new IJavascriptHandler();
    	webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsPrompt(final WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				if (VIDEO_URL_PROMPT.equals(message)) {
					result.confirm();
					final String src = defaultValue;
					hand.post(new Runnable() {
						@Override
						public void run() {
							// Comparing view with the current webView drops a result from a
							// WebView that has since been replaced or destroyed.
							if (view == webView) {
								jsHandler.sendToAndroid(src);
							}
						}
					});
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
    	});
    	webView.loadUrl(url);
	}
	
	public void executeJS(int type, String js){
		this.type = type;
		webView.loadUrl(js);
		hand.postDelayed(this, 10*1000);
	}
	
	public void destroyWebView(){
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
	
	final class IJavascriptHandler {
		public IJavascriptHandler() {  
        }  
    
        public void sendToAndroid(String t) {
        	Log.d("VELLEFEN", "t :"+t);
        	hand.removeCallbacks(VideoUrl.this);
        	destroyWebView();
        	Message msg = new Message();
			msg.what = type;
			msg.obj = t;
        	hand.sendMessage(msg);
        }
    }


	@Override
	public void run() {
		if (type == MediaPlayerCommend.TYPE_JS1) {
			Log.d("VELLEFEN","type == MediaPlayerCommend.TYPE_JS2");
			executeJS(MediaPlayerCommend.TYPE_JS2, MediaPlayerCommend.JS2);
		} else if (type == MediaPlayerCommend.TYPE_JS2) {
			Log.d("VELLEFEN", "no video");
			destroyWebView();
			Message msg = new Message();
			msg.what = type;
			msg.obj = "";
			hand.sendMessage(msg);
		}
	}
}
