/*
 * Shows a captcha web page in a WebView and passes its result back through CapturePresenter.
 * onCreate gives this process's WebView data its own directory suffix, builds the page URL from
 * the server base and an optional trial code, turns on JavaScript and DOM storage, and loads the
 * page. The page reports back by calling postMessage on the JavaScript object named "android". A
 * result that succeeded and carries data goes to the presenter's onSuccess stream, and the
 * activity then finishes. A progress dialog covers each page load and is dismissed when the page
 * finishes or the activity is destroyed.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.CaptureModel;
import com.elrotro.eden.gdjanusclient.app.presenter.CapturePresenter;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;

public class CaptureActivity extends AppCompatActivity {

    WebView webView;
    WebSettings webSettings;
    Dialog dialog;
    /**
     * Path appended to the server base URI; it is static, so the value is shared by every
     * instance.
     */
    public static String capturePathName = "/view/captcha";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDataDirectorySuffix only works before the first WebView in the process is created, so
        // it must come before setContentView inflates one. If it fails, the error is logged and
        // creation goes on with the default directory.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix("Capture");
            }
        } catch (Throwable throwable) {
            Log.e("com.elrotro.eden", "setDataDirectorySuffix: ", throwable);
        }
        setContentView(R.layout.activity_capture);
        webView = findViewById(R.id.capture_activity_webView);
        initWebSettings(webView);
        String trialCode = getIntent().getStringExtra("trialCode");
        String url = getCaptchaUrl(ServerCenter.getBaseUri(), trialCode);
        initWebView(webView,url);
    }

    private String getCaptchaUrl(String baseUri,String trialCode) {
        // For a base B and trial code 123 this gives B/view/captcha?trialCode=123&from=android;
        // with a null code it is just B/view/captcha with no query.
        return baseUri + capturePathName + (trialCode != null ? ("?trialCode=" + trialCode + "&from=android") : "");
    }

    private void initWebSettings(WebView webView) {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    private void initWebView(WebView webView, String uri) {
        // Remote debugging of web content is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The page reaches JavascriptObject as window.android, so the name "android" must match
        // what the page script calls.
        webView.addJavascriptInterface(new JavascriptObject(), "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("CaptureActivity Error", "onReceivedError: " + error.toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.e("CaptureActivity Error", "onReceivedError: " + errorResponse.toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                cancelLoading();
            }
        });

        webView.loadUrl(uri);
    }

    /**
     * A page started again before it finished, as on a redirect, replaces the earlier dialog.
     */
    private void showLoading() {
        cancelLoading();
        dialog = ProgressDialog.show(this, "加载中", null);
    }

    private void cancelLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closing while a page loads takes its dialog along.
        cancelLoading();
        super.onDestroy();
    }

    /**
     * Its methods are called by the page's script through the WebView, not by Java code.
     */
    private class JavascriptObject {

        @JavascriptInterface
        public void postMessage(String data) {
            // The JSON from the page is mapped onto CaptureModel by fastjson.
            CaptureModel captureModel = JSON.parseObject(data, CaptureModel.class);

            Log.e("com.elrotro.eden", "capture " + captureModel.toString());
            // Only a result marked successful with non-null data is forwarded; anything else is
            // dropped.
            if (captureModel.success && captureModel.data != null) {
                CapturePresenter.getInstance().onSuccess.next(captureModel.data);
            }
            // The activity closes after every message, whether or not a result was forwarded.
            finish();
        }
    }

}
