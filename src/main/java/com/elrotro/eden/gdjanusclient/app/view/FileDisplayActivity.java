/*
 * Shows a file from a URL in a WebView under a back bar. onCreate sets the title from the intent,
 * sets the page to fit the screen with pinch zoom, and loads the URL. onDestroy releases the
 * WebView.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.presenter.BaseActivity;

/**
 * Shows the file at the extra fileUrl, titled fileName.
 */
public class FileDisplayActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        findViewById(R.id.back_icon).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.file_display_title)).setText(getIntent().getStringExtra("fileName"));
        webView = findViewById(R.id.file_display_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode opens the page zoomed out to the screen width. Pinch
        // zoom stays available while the on-screen zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // With a WebViewClient set, links followed from the page load inside this WebView rather
        // than being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("fileUrl"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
