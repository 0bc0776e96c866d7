/*
 * Opens the Intent's "adview_url" in a full-screen WebView with JavaScript on.
 */
package com.kyview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 落地页：在WebView中打开Intent的"adview_url"
 */
public class AdViewLandingPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // A missing extra passes null.
        webView.loadUrl(getIntent().getStringExtra("adview_url"));
    }
}
