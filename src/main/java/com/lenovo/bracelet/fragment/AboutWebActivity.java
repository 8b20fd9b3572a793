/*
 * Single-screen web viewer: the top-left button closes the activity, and the page history lives in
 * the WebView itself.
 */
package com.lenovo.bracelet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.bracelet.R;

/**
 * Shows the page of extra "url" (the instructions of the About page); links open in the same
 * view, and Back goes back through its pages first.
 */
public class AboutWebActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient makes the WebView load followed links itself instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history one page at a time; only from its first page
        // does it close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
