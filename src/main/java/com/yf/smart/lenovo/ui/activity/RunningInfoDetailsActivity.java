/*
 * Shows a running record's detail web page in a WebView, with a back button and a share button.
 * onCreate reads the URL and distance extras. onDone then styles the share button and configures
 * the WebView. Only when a network is available does it load the URL and install the progress,
 * error and JavaScript bridge hooks; with no network it shows a toast and finishes. A main-frame
 * load failure swaps in a bundled error page, whose script can call JsInterface to reload the same
 * URL or open system settings. The share action sends the distance and the URL as plain text.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.AppHelper;

public class RunningInfoDetailsActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.at_btn_left)
    Button btnLeft;
    @ViewInject(R.id.at_btn_right)
    Button btnRight;
    private View rootView;
    @ViewInject(R.id.rd_webview)
    WebView webView;
    @ViewInject(R.id.load_progress)
    ProgressBar progressBar;
    /**
     * Created in readIntentExtras, which must run before onDone uses it for the share button
     * padding.
     */
    private AppHelper densityUtil;

    private final String TAG = "RunningInfoDetailsActivity";

    private String url = "";
    private String distance = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = View.inflate(this, R.layout.activity_running_detail, null);
        setContentView(rootView);
        ViewUtils.inject(this);
        // readIntentExtras must run before onDone because it creates densityUtil and fills url,
        // and onDone reads both; swapping the calls would hit a null densityUtil.
        readIntentExtras();
        onDone();
        // onProgressChanged reports values from 0 to 100, matching this max.
        progressBar.setMax(100);

    }

    /**
     * Wires up the buttons and the WebView; called once from onCreate, after the extras are read.
     */
    private void onDone() {
        btnLeft.setOnClickListener(this);

        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(getString(R.string.share));
        btnRight.setTextColor(getResources().getColor(R.color.running_details_share_text_color));
        btnRight.setOnClickListener(this);
        btnRight.setBackgroundResource(R.drawable.btn_bg_wechat_share);
        // Horizontal padding of dpToPx(5f) on each side, vertical padding 0.
        btnRight.setPadding(densityUtil.dpToPx(RunningInfoDetailsActivity.this, 5f), 0, densityUtil.dpToPx(RunningInfoDetailsActivity.this, 5f), 0);

        WebSettings settings = webView.getSettings();
        // JavaScript is needed both by the page and by the jsinterface bridge added below.
        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。

        // With no network the activity finishes right after the toast, and no client or bridge is
        // installed.
        if (!isNetworkAvailable()) {
            showToast(R.string.net_unuse);
            finish();
        } else {
            LogUtils.log(TAG+" 跑步详情界面中的url = "+url);
            // The cache is cleared just before loading, so this first load comes from the network
            // even though the cache mode prefers cached copies.
            webView.clearCache(true);
            // An empty or null URL loads nothing and leaves the WebView blank, but the clients
            // below are still set.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }

            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    LogUtils.debug(TAG ,"onProgressChanged "+newProgress);
                    progressBar.setProgress(newProgress);
                    // At 100 the bar is hidden; errorReload makes it visible again for the next
                    // load.
                    if(newProgress == 100){
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    LogUtils.debug(TAG ,"onReceivedError errorCode "+errorCode+"; description "+description+"; failingUrl "+failingUrl);
                    view.loadUrl("file:///android_asset/html/" + getString(R.string.error_html));
                }

                // Newer callback, without a super call. Only main-frame failures swap in the error
                // page, so a failed image or script leaves the current page in place.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                                            WebResourceError error) {
                    LogUtils.debug(TAG ,"onReceivedError error "+error);
                    if (request.isForMainFrame()) {
                        view.loadUrl("file:///android_asset/html/" + getString(R.string.error_html));
                    }
                }

                // HTTP errors such as 404 are only logged, so the server's own error page stays on
                // screen.
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    LogUtils.debug(TAG ,"onReceivedHttpError "+errorResponse);
                }

                // The super call keeps the platform default, which cancels the load on a
                // certificate error; the error is then only logged.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    LogUtils.debug(TAG ,"onReceivedSslError "+error);
                }
            });

            // Exposed to page scripts as window.jsinterface; only methods marked
            // @JavascriptInterface can be called from the page.
            webView.addJavascriptInterface(new JsInterface(), "jsinterface");
        }
    }



    private void readIntentExtras() {
        densityUtil = new AppHelper();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString without a default gives null when the key is absent, while distance falls
            // back to "". With no extras at all, both keep their initial "".
            url = extras.getString("URL");
            distance = extras.getString("DISTANCE", "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.at_btn_left:
                finish();
                break;
            case R.id.at_btn_right:
                shareTrack();
                break;
        }
    }

    /**
     * Bridge methods are called on a WebView background thread, not the main thread, so each one
     * posts its view work through runOnUiThread.
     */
    class JsInterface {

        @JavascriptInterface
        public void errorReload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    // Reloads the url read from the intent, not the address of the error page now
                    // shown.
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void checkNetwork() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the general system settings screen so the user can turn on a network.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.debug(TAG ,"onDestroy");
        // Stops any load in progress before destroy releases the WebView; the view must not be
        // used after this.
        webView.stopLoading();
        webView.destroy();
    }

    private void shareTrack() {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.trajectory));
        // The text is head + distance + end, then a newline and the URL. With distance "5.2" it
        // reads head string, 5.2, end string, then the link on its own line. An empty distance
        // leaves head and end joined.
        share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_running_track_msg_head) + distance + getString(R.string.share_running_track_msg_end) + "\n" + url);
        // Wrapping the intent in a chooser shows the app picker every time, titled with the share
        // string.
        share_intent = Intent.createChooser(share_intent, getString(R.string.share));
        startActivity(share_intent);
    }
}
