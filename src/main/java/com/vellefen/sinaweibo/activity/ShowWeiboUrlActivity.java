/*
 * An in-app browser screen that shows the link from the launching intent's data URI in a WebView,
 * with a themed title bar and a bottom navigation bar. onCreate finds the views, configures the
 * WebView and starts the first load, while onStart applies theme drawables and colours and
 * attaches one shared click listener that dispatches on view id. The WebView and chrome client
 * callbacks keep the progress bar, page title and back/forward buttons in step with each load. A
 * title-bar toggle alternates between the data URI and a "short_url" extra. A share popup can open
 * the short URL in another browser, send the data URI as text, or copy it to the clipboard.
 */
package com.vellefen.sinaweibo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.manager.NetType;
import com.vellefen.sinaweibo.theme.Theme;
import com.vellefen.sinaweibo.utils.Utils;

public class ShowWeiboUrlActivity extends ImplTransitionActivity {

    private View mTitleBg;
    private View mNavigatorBg;
    private WebView mWebView;
    private TextView mExit;
    private TextView mTitleText;
    private TextView mSwitchPage;
    private ImageView mPrevPage;
    private ImageView mNextPage;
    private ImageView mReloadPage;
    private ImageView mSharePage;
    private ProgressBar mProgressBar;
    /**
     * Taken from the intent's data. It is the first page loaded, and it is the value the send and
     * copy actions use.
     */
    private Uri mUrl;
    /**
     * Read from the "short_url" extra. It is loaded by the toggle and is the address handed to the
     * external browser.
     */
    private String mShort_Url; 
    private App mApp;
    /**
     * A new popup is built on every share tap, so this holds only the latest one, which
     * cancelPopupWindow dismisses.
     */
    private PopupWindow mSharePopup;
    /**
     * Starts false while the data URI is showing. switchPage flips it after each load, so true
     * means the short URL page is the one shown.
     */
    private boolean mIsprimitivePage;

    private Theme theme;
    @SuppressWarnings("unused")
    private NetType netType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_layout);
        initView();
        initWebView();
        Intent intent = this.getIntent();
        // Loading happens only when the intent carries at least one extra. Otherwise nothing is
        // loaded and mUrl stays null.
        if(intent != null && intent.getExtras() != null)
        {
            mUrl = intent.getData();
            mShort_Url = intent.getStringExtra("short_url");
            loadurl(mWebView,mUrl.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initThemeResBacground();
        initListener();
    }
    
    @Override
    protected void onDestroy() {
        mWebView.setVisibility(View.GONE);
        clearWebView();
        super.onDestroy();
    }
    
    private void clearWebView()
    {
        mWebView.clearFormData();
        // Passing true also removes the on-disk cache, not just the in-memory one.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.freeMemory();
        mWebView.destroy();
    }
    
    private void initView(){
        //webview
        mWebView = (WebView) this.findViewById(R.id.webview_content);
        //titlebar view
        mTitleBg = this.findViewById(R.id.webview_title_bg);
        //navigatorbar view
        mNavigatorBg = this.findViewById(R.id.webview_navigator);
        //titlebar widget
        mExit = (TextView) this.findViewById(R.id.webview_title_exit);
        mProgressBar = (ProgressBar) this.findViewById(R.id.webview_load_progress);
        mTitleText = (TextView) this.findViewById(R.id.webview_title_text);
        mSwitchPage = (TextView) this.findViewById(R.id.webview_title_switch);
        //navigatorbar widget
        mPrevPage = (ImageView) this.findViewById(R.id.webview_prev);
        mNextPage = (ImageView) this.findViewById(R.id.webview_next);
        mReloadPage = (ImageView) this.findViewById(R.id.webview_reload);
        mSharePage = (ImageView) this.findViewById(R.id.webview_share);
        // Both arrows stay disabled until the first onPageFinished reads the real history state.
        mPrevPage.setEnabled(false);
        mNextPage.setEnabled(false);
    }
    
    /**
     * Also creates the Theme and App helpers. Theme must exist before onStart's
     * initThemeResBacground uses it, which holds because onCreate always runs first.
     */
    public void initWebView(){
        theme = new Theme(this);
        mApp = new App(this);
        netType = NetType.getInstance(this);
        mWebView.getSettings().setSupportZoom(true);    
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setPluginsEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);    
        mWebView.getSettings().setLoadsImagesAutomatically(true); 
        mWebView.getSettings().setAllowFileAccess(false);    
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Replaces the WebView's default user agent with a fixed mobile browser string, so sites
        // see that browser for every request.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; zh-cn; MB525 Build/3.4.2-117) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // The limit is given in bytes, so the app cache is capped at about ten kilobytes.
        mWebView.getSettings().setAppCacheMaxSize(10000);

        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default WebViewClient result lets this WebView load clicked links itself,
                // instead of handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                
                // Back and forward state is recomputed after every finished load, including loads
                // started by the toggle, reload or the arrows.
                if(view.canGoBack()) {
                    mPrevPage.setEnabled(true);
                }else{
                    mPrevPage.setEnabled(false);
                }
                
                if(view.canGoForward()) {
                    mNextPage.setEnabled(true);
                }else{
                    mNextPage.setEnabled(false);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at each page start and hidden again only by onProgressChanged,
                // when it reports exactly 100.
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() { 
            @Override  
            public void onProgressChanged(WebView view, int progress) { 
                mProgressBar.setProgress(progress);
                if(progress == 100){
                    mProgressBar.setVisibility(View.GONE);
                }
            } 

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the "loading" text that loadurl sets, so the title bar names the page
                // once the title arrives.
                mTitleText.setText(title);
            }
            
        }); 
    }
    
    private void initThemeResBacground()
    {
        mTitleBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
        mTitleBg.setPadding(0, 0, 0, 0);
        mExit.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
        mExit.setPadding(Utils.dip2px(ShowWeiboUrlActivity.this,20),0, Utils.dip2px(ShowWeiboUrlActivity.this,14),0);
        mSwitchPage.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_selector));
        mSwitchPage.setPadding(Utils.dip2px(ShowWeiboUrlActivity.this,14), 0, Utils.dip2px(ShowWeiboUrlActivity.this,14), 0);
        mNavigatorBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_navbar));
        mNavigatorBg.setPadding(0, 0, 0, 0);
        mExit.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
        mTitleText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
        mSwitchPage.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
    }
    
    private void initListener()
    {
        mExit.setOnClickListener(mOnClickListener);
        mSwitchPage.setOnClickListener(mOnClickListener);
        mPrevPage.setOnClickListener(mOnClickListener);
        mNextPage.setOnClickListener(mOnClickListener);
        mReloadPage.setOnClickListener(mOnClickListener);
        mSharePage.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener serves the title, navigation and popup buttons. Popup ids reach it only after
     * showPopupWindow attaches it to the freshly inflated buttons.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.webview_title_exit:
                    finish();
                    break;
                case R.id.webview_title_switch:
                    switchPage();
                    break;
                case R.id.webview_prev:
                    webViewBackward();
                    break;
                case R.id.webview_next:
                    webViewForward();
                    break;
                case R.id.webview_reload:
                    reloadPage();
                    break;
                case R.id.webview_share:
                    showPopupWindow();
                    break;
                case R.id.view_url_in_browser:
                    openUrlInBrowser();
                    break;
                case R.id.send_url_via_email:
                    sendUrlViaEmail();
                    break;
                case R.id.copy_url_to_clipboard:
                    copyUrlToClipboard();
                    break;
                default:
                    break;
                    
            }
        }
    };
    
    /**
     * Shows the loading title at once, then defers loadUrl. The background step does nothing, so
     * onPostExecute calls loadUrl on the UI thread after one trip through the AsyncTask executor
     * rather than inline.
     */
    public void loadurl(final WebView view,final String url){

        mTitleText.setText(R.string.loading);  
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                view.loadUrl(url);
            }
        }.execute();    
    }
    
    private void reloadPage()
    {
        mWebView.reload();
    }
    
    /**
     * Clears form data, cache and history before each toggle load, so the back arrow does not step
     * across the switch. For example, from the first page (flag false) this loads mShort_Url, sets
     * the mobile_page label and sets the flag to true; the next tap reloads mUrl.
     */
    private void switchPage()
    {
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.freeMemory();
        if(mIsprimitivePage){
            loadurl(mWebView, mUrl.toString());
            mSwitchPage.setText(R.string.primitive_page);
            mIsprimitivePage = false;
        }else{
            loadurl(mWebView, mShort_Url);
            mSwitchPage.setText(R.string.mobile_page);
            mIsprimitivePage = true;
        }
    }
    
    private void webViewBackward(){
        // The guard makes a tap a no-op when there is no history, even if the button state is out
        // of date.
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }
    
    private void webViewForward(){
        // The forward move is guarded the same way as going back.
        if(mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }
    
    /**
     * The popup is inflated again each time. Focusable plus outside-touchable, with a background
     * drawable set, lets a tap outside close it.
     */
    private void showPopupWindow()
    {
        View popoupView = getLayoutInflater().inflate(R.layout.webview_share_url,null);
        Button browserUrl = (Button)popoupView.findViewById(R.id.view_url_in_browser);
        Button copyUrl = (Button)popoupView.findViewById(R.id.copy_url_to_clipboard);
        Button sendUrl = (Button)popoupView.findViewById(R.id.send_url_via_email);
        browserUrl.setOnClickListener(mOnClickListener);
        copyUrl.setOnClickListener(mOnClickListener);
        sendUrl.setOnClickListener(mOnClickListener);
        browserUrl.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg_selector));
        copyUrl.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg_selector));
        sendUrl.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.sidebar_left_item_bg_selector));
        browserUrl.setPadding(0,0,0,0);
        copyUrl.setPadding(0,0,0,0);
        sendUrl.setPadding(0,0,0,0);
        mSharePopup = new PopupWindow(popoupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mSharePopup.setFocusable(true);
        mSharePopup.setOutsideTouchable(true);
        mSharePopup.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.group_bar_bg));
        // The y offset of -212dp, converted to pixels by dip2px, lifts the popup up from the share
        // button's bottom edge so it opens above the navigation bar.
        mSharePopup.showAsDropDown(mSharePage,0, Utils.dip2px(ShowWeiboUrlActivity.this, -212));
    }
    
    private void cancelPopupWindow()
    {
        // The null check covers a share action that runs before any popup has been built.
        if(mSharePopup != null && mSharePopup.isShowing()){
            mSharePopup.dismiss();
        }
    }
    
    private void sendUrlViaEmail(){
        Intent sendUrl = new Intent(Intent.ACTION_SEND);
        sendUrl.setType("text/plain");
        // Sends the data URI, unlike openUrlInBrowser, which uses the short URL.
        sendUrl.putExtra(Intent.EXTRA_TEXT, mUrl.toString());
        startActivity(Intent.createChooser(sendUrl, getString(R.string.choose_app)));
        cancelPopupWindow();
    }
    
    private void copyUrlToClipboard(){
        // Uses the older text-only clipboard API that the android.text import provides.
        ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(mUrl.toString());
        Toast.makeText(this, "Copy url address to clipboard", Toast.LENGTH_SHORT).show();
        cancelPopupWindow();
    }
    
    /**
     * Hands mShort_Url to any activity that can view it, then closes the popup and this screen, so
     * Back from that browser does not return here.
     */
    private void openUrlInBrowser(){
        Intent openUrl = new Intent(Intent.ACTION_VIEW);
        openUrl.setData(Uri.parse(mShort_Url));
        openUrl.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(openUrl);
        cancelPopupWindow();
        finish();
    }
}
