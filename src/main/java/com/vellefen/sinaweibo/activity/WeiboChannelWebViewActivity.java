/*
 * Shows one web page in a WebView under a themed title bar, taking the page from the intent extras
 * "url" and "title". initView reads the extras and sets up the WebView, and initThemeResBacground
 * styles the views through Theme. initData then shows the title and loads the page, so it relies
 * on initView having read them first. The back button finishes the activity.
 */
package com.vellefen.sinaweibo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Utils;

public class WeiboChannelWebViewActivity extends BaseActivity {

	{
		setLayoutResID(R.layout.weibo_channel_webview);
		setTitleFlag(false);
	}

	private TextView mBackBtn, mTitle;
	private WebView mWebView;
	private String url, title;
	private ImageView mCornerBottom;
	private RelativeLayout mTitleBackground;
	private Theme theme;

	@Override
	public void initView() {
		mCornerBottom = (ImageView) findViewById(R.id.channel_webview_corner_bottom);
		mTitleBackground = (RelativeLayout) findViewById(R.id.channel_webview_title);
		mBackBtn = (TextView) findViewById(R.id.channel_webview_back);
		mTitle = (TextView) findViewById(R.id.channel_webview_title_title);
		mWebView = (WebView) findViewById(R.id.channel_webview_webview);

		Bundle bundle = getIntent().getExtras();
		// Without extras both url and title stay null and are passed on unchanged in initData.
		if (bundle != null) {
			url = bundle.getString("url");
			title = bundle.getString("title");
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps every followed link
				// inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initThemeResBacground() {
		theme = new Theme(this);
		// 返回按钮
		mBackBtn.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		// 返回按钮左右留空
		mBackBtn.setPadding(Utils.dip2px(this, 20.0F), 0, Utils.dip2px(this, 14.0F), 0);
		// 返回按钮颜色
		mBackBtn.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
		// 底层图案
		mCornerBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		// 底层图案内边距
		mCornerBottom.setPadding(0, 0, 0, 0);
		// The title bar gets the themed mask drawable with zero padding, matching the bottom
		// corner above.
		mTitleBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		mTitleBackground.setPadding(0, 0, 0, 0);
		// 标题颜色
		mTitle.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
	}

	@Override
	public void initData() {
		mTitle.setText(title);
		mWebView.loadUrl(url);
	}

	@Override
	public void refresh(Object... params) {
	}
}
