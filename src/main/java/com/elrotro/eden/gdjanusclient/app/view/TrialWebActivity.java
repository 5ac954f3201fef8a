/*
 * Sets up one WebView and picks its content from the intent. A non-empty sign URL takes priority
 * and gets the JavaScript bridge. Otherwise the image URL is loaded, falling back to the office
 * URL; with neither, the view stays blank. The sign page's outcome goes back to the caller through
 * setResult, and onDestroy releases the WebView.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.CaptureModel;
import com.elrotro.eden.gdjanusclient.app.presenter.BaseActivity;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;

/**
 * A web page of the trial: an evidence file (EVIDENCE_IMAGE_URL or EVIDENCE_OFFICE_URL, titled
 * EVIDENCE_NAME), or the sign page at SIGN_TARGET_URL. The sign page reports through the "android"
 * bridge; a message with success true ends the screen with RESULT_OK and signResult=success, any
 * other with signResult=fail.
 */
public class TrialWebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_web);
        findViewById(R.id.back_icon).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.trial_web_title);
        webView = findViewById(R.id.trial_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets loaded pages use localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        String signUrl = intent.getStringExtra(SystemConst.SIGN_TARGET_URL);
        if (!TextUtils.isEmpty(signUrl)) {
            title.setText(R.string.sign_page_title);
            // The bridge is added only for the sign page, so evidence pages have no
            // window.android. Because it is added before loadUrl, the first page loaded can
            // already call it.
            webView.addJavascriptInterface(new SignBridge(), "android");
            webView.loadUrl(signUrl);
            // Returning here keeps the evidence branch from overwriting the title and loading a
            // second URL.
            return;
        }
        title.setText(intent.getStringExtra(SystemConst.EVIDENCE_NAME));
        String url = intent.getStringExtra(SystemConst.EVIDENCE_IMAGE_URL);
        // The office URL is read only when the image extra is absent (null); an empty image URL is
        // still loaded as it is.
        if (url == null) {
            url = intent.getStringExtra(SystemConst.EVIDENCE_OFFICE_URL);
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    private class SignBridge {
        /**
         * Runs on the WebView's JavaScript thread.
         */
        @JavascriptInterface
        public void postMessage(String data) {
            CaptureModel message = JSON.parseObject(data, CaptureModel.class);
            // A null parse result, or a success field that is false or missing, all count as
            // failure. For example, {"success":true} gives success and {} gives fail.
            boolean signed = message != null && Boolean.TRUE.equals(message.success);
            // The Activity calls are posted to the UI thread because the bridge method is invoked
            // off it.
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().putExtra("signResult", signed ? "success" : "fail"));
                finish();
            });
        }
    }
}
