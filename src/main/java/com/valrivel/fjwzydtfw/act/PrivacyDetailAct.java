/*
 * Shows one web page in a WebView, with its URL taken from the launching intent's IntentKeyUrl
 * extra. onCreate finds the view, starts loading and then applies the WebView settings together
 * with a client that keeps every link inside the view. Back walks the WebView history before
 * closing the activity.
 */
package com.valrivel.fjwzydtfw.act;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;

public class PrivacyDetailAct extends Activity {

    private WebView webview;
    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy_detail);

        // Null when the extra is absent, in which case initData loads nothing.
        loadUrl = getIntent().getStringExtra(EnumIntentKey.IntentKeyUrl.name);

        initView();
        // Loading starts before setListener enables JavaScript and storage and installs the
        // link-handling client.
        initData();
        setListener();

        initReseiver();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initReseiver() {
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages opened inside the WebView and closes the activity only
        // when there is no history left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }


    public void initView() {
        // 实例化WebView对象
        webview = findViewById(R.id.wv_privacy_detail);
        // Replaced in setListener by a client that overrides link handling.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
    }

    public void initData() {
        Log.i("loadurl=", String.valueOf(loadUrl));
        if (loadUrl != null) {
            webview.loadUrl(loadUrl);
        }
    }

    public void setListener() {
        webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);

        // getDir creates these private app directories on demand; they back the WebView database
        // and the app cache.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webview.getSettings().setDatabasePath(dir);
        webview.getSettings().setAppCacheEnabled(true);
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                .getPath();
        webview.getSettings().setAppCachePath(appCacheDir);
        // 设置Web视图
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the system from opening links itself, so every link loads
                // inside this view, and a null URL is consumed without loading anything.
                if (url != null) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
