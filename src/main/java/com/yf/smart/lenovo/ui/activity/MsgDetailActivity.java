/*
 * Shows a web page in a WebView under a fixed title bar. The page address comes from the launching
 * Intent's "URL" extra. onCreate reads that extra in onDone before setupViews loads it. A loading
 * dialog is shown as the load starts and is dismissed when the page reports full progress. The
 * left title button closes the screen.
 */
package com.yf.smart.lenovo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.DialogHelper;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

    private String tag = "MsgDetailActivity";
    @ViewInject(R.id.at_btn_left)
    Button leftButton;
    @ViewInject(R.id.at_btn_right)
    Button rightButton;
    @ViewInject(R.id.md_wv)
    WebView webView;
    @ViewInject(R.id.at_tv_title)
    TextView titleView;

    private DialogHelper.LoadingDialog pageLoadingDialog;
    /**
     * Keeps the empty default only when the Intent has no extras at all; when extras exist, it
     * takes whatever getString returns for "URL".
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msg_detail);
        // The @ViewInject fields stay unset until this call, so any use of the buttons, title or
        // WebView must come after it.
        ViewUtils.inject(this);
        pageLoadingDialog = new DialogHelper.LoadingDialog(this);
        // onDone has to run before setupViews, because setupViews passes url straight to loadUrl.
        onDone();
        setupViews();
    }

    private void onDone() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("URL");
        }
    }

    private void setupViews() {
        // The dialog stays up until the WebChromeClient below sees progress reach 100.
        pageLoadingDialog.showMessage(R.string.downloading);
        // This screen has no right-hand action, so that title-bar button is removed from the
        // layout.
        rightButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(this);
        titleView.setText(getString(R.string.msg_noti));
        titleView.setTextColor(getResources().getColor(R.color.device_title));
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // hide the loading dialog once the page has fully loaded
                if (newProgress == 100) {
                    pageLoadingDialog.dismiss();
                }

            }

        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the left title button is registered with this listener, and it just closes the
            // activity.
            case R.id.at_btn_left:
                finish();
                break;

        }

    }
}
