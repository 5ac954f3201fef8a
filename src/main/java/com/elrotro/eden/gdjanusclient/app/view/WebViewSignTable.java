/*
 * Shows a sign-in table page in a WebView and lets the user leave it by a back button or a message
 * from the page. queryNeedSignObject asks the service for pending sign objects and passes the
 * first one's security id to queryShareQrCode, which stores the page address in signUrl with
 * "&from=android" appended. showWebView configures the WebView, loads whatever signUrl holds at
 * that moment and makes the view and the top status bar visible, so it needs to run after a
 * successful queryShareQrCode callback. hideWebView reverses this: it hides the page, shows the
 * info bar, removes the back button and hides the status bar.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.ActionResult;
import com.elrotro.eden.gdjanusclient.app.model.CaptureModel;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.QrCodeVO;
import com.elrotro.eden.gdjanusclient.app.model.SignUserResultVO;
import com.elrotro.eden.gdjanusclient.app.service.YasurService;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * 展示签到表
 */
public class WebViewSignTable {

    /**
     * Retrofit client built once in the constructor against the Yasur host; both query methods
     * share it.
     */
    private YasurService yasurService;
    /**
     * Set only by queryShareQrCode's success path and read by showWebView; it stays null until
     * that callback has run.
     */
    private String signUrl;
    private Activity activity;
    /**
     * Looked up by id in the constructor, so it is null when the activity's layout has no such
     * view; the public methods that touch it first check for null.
     */
    private WebView webViewSignTable;
    /**
     * Row made visible again when the table is hidden; may be null.
     */
    private LinearLayout signTableInfoBar;
    private LoginModel loginModel;
    /**
     * Non-null exactly while the overlay button is attached to the WebView's parent, which lets
     * addBackButton skip adding it twice.
     */
    private ImageView backButton;
    /**
     * 构造函数
     */
    public WebViewSignTable(Activity activity, LinearLayout signTableInfoBar, LoginModel loginModel) {
        this.activity = activity;
        this.signTableInfoBar = signTableInfoBar;
        this.loginModel = loginModel;
        // Must run after the activity's content view is set, or the lookup returns null and the
        // show and hide calls do nothing.
        webViewSignTable = activity.findViewById(R.id.webview_sign);

        yasurService = new Retrofit.Builder()
                .baseUrl(ServerCenter.getYasurHost())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build()
                .create(YasurService.class);
    }

    /**
     * 看看有没有需要我们签到的表
     */
    public void queryNeedSignObject() {

        // The request is asynchronous, so the callbacks below run later and this method returns at
        // once.
        yasurService.getNeedSignObject(loginModel.getToken(), SystemConst.SIGN_OBJECT_TYPE_SIGN_TABLE).enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                // The body is null when the converter produced no object, for example on a non-2xx
                // HTTP status, so that case gets a retry prompt.
                ActionResult actionResult = response.body();

                if (actionResult == null) {
                    if (activity != null) {
                        Toast.makeText(activity, "请重试", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                if (actionResult.isSuccess()) {

                    List<SignUserResultVO> signUserResults;

                    // The fastjson converter can leave data as a JSONArray; it is serialized and
                    // parsed again into typed SignUserResultVO items.
                    if (actionResult.getData() instanceof JSONArray) {
                        signUserResults = JSONObject.parseArray(((JSONArray)actionResult.getData()).toJSONString(), SignUserResultVO.class);
                    } else {
                        // Otherwise data is used as the list itself.
                        signUserResults = (List<SignUserResultVO>) actionResult.getData();
                    }

                    // Only the first pending object is used; an empty or null list ends the flow
                    // quietly with no message.
                    if (signUserResults != null && !signUserResults.isEmpty()) {
                        String signObjectId = signUserResults.get(0).getSignObjectSecurityId();
                        queryShareQrCode(loginModel.getToken(), signObjectId);
                    }
                } else {
                    // The server's own message is shown for a failed result.
                    if (activity != null) {
                        Toast.makeText(activity, actionResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                // Covers network or conversion failures; without an activity there is nowhere to
                // show the toast.
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, "调用queryNeedSignObject出错", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 获取签到url
     */
    public void queryShareQrCode(String token, String securitySignObjectId) {
        // The request body carries the token and the object id chosen in queryNeedSignObject.
        QrCodeVO qrCodeVO = new QrCodeVO();
        qrCodeVO.setTk(token);
        qrCodeVO.setSecuritySignObjectId(securitySignObjectId);
        yasurService.queryShareQrCode(qrCodeVO).enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult actionResult = response.body();

                if (actionResult == null) {
                    if (activity != null) {
                        Toast.makeText(activity, "请重试", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // A success with null data falls through to the else branch and shows the server
                // message.
                if (actionResult.isSuccess() && actionResult.getData() != null) {
                    // 正常返回QR URL

                    // data可能是JSONObject，也可能直接是url字符串
                    try {
                        // When data is not a JSONObject the cast throws and the catch treats data
                        // as the address text itself; when the object lacks "signUrl", signUrl
                        // keeps its earlier value.
                        JSONObject responseData = (JSONObject)actionResult.getData();
                        String tempUrl = responseData.getString("signUrl");
                        if (tempUrl != null) {
                            signUrl = tempUrl + "&from=android";
                        }
                    } catch (Exception ex) {
                        signUrl = actionResult.getData().toString() + "&from=android";
                    }
                    Log.e("com.elrotro.eden", "signUrl: " + signUrl);
                } else {
                    if (activity != null) {
                        Toast.makeText(activity, actionResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, "调用queryShareQrCode出错", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 显示签到表
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showWebView() {
        // No WebView in the layout means there is nothing to configure or show.
        if (webViewSignTable == null) {
          return;
        }

        // 启用JavaScript
        webViewSignTable.getSettings().setJavaScriptEnabled(true);
        // DOM storage and wide viewport let the page keep local state and fit its layout to the
        // screen width.
        webViewSignTable.getSettings().setDomStorageEnabled(true);
        webViewSignTable.getSettings().setLoadWithOverviewMode(true);
        webViewSignTable.getSettings().setUseWideViewPort(true);

        webViewSignTable.getSettings().setSupportZoom(true);
        webViewSignTable.getSettings().setBuiltInZoomControls(true);
        webViewSignTable.getSettings().setDisplayZoomControls(false);
        // 设置JavaScript接口
        webViewSignTable.addJavascriptInterface(new JavascriptObject(), "android");

        // The client is set again on every call to showWebView, replacing the previous one.
        webViewSignTable.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page load, including navigations inside the page; the
                // backButton check inside keeps this to one button.
                addBackButton();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view keeps links inside this WebView instead of
                // handing them to another app.
                view.loadUrl(url);
                // 返回true表示已处理该请求，防止其在新窗口打开
                return true;
            }
        });

        // 设置键盘事件监听器，处理返回键事件
        webViewSignTable.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one back press moves the page history back
                // by one step.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // 当前WebView可以回退，则执行回退操作
                    if (webViewSignTable.canGoBack()) {
                        webViewSignTable.goBack();
                        return true; // 表示已经处理了返回键事件
                    }
                }
                // Returning false on the first page lets the activity handle the back key.
                return false;
            }
        });

        Log.e("com.elrotro.eden", "signUrl: loadUrl " + signUrl);
        // Loads the address stored by queryShareQrCode.
        webViewSignTable.loadUrl(signUrl); // 加载签到表URL

        // The status bar view is looked up on each call instead of cached.
        View statusBar = activity.findViewById(R.id.top_status_bar_view);
        if(statusBar != null) {
            statusBar.setVisibility(View.VISIBLE);
        }

        // The WebView becomes visible only after loading has begun.
        webViewSignTable.setVisibility(View.VISIBLE);
    }

    private void addBackButton() {
        // 获取WebView的父布局
        ViewGroup parentView = (ViewGroup) webViewSignTable.getParent();
        // A WebView that is not yet attached has no parent to place the button in.
        if (parentView == null) {
            return;
        }

        // 如果按钮已存在，直接返回
        if (backButton != null) {
            return;
        }

        // 创建返回按钮
        backButton = new ImageView(activity);
        // A generated id gives the new view an id that does not clash with others in the
        // hierarchy.
        backButton.setId(View.generateViewId());
        backButton.setImageResource(R.drawable.ic_arrow_left);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setScaleType(ImageView.ScaleType.FIT_START);

        // 设置布局参数
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                dpToPx(45), dpToPx(45));

        // The top margin equals the system status bar height so the 45dp button sits just below
        // it.
        params.setMargins(dpToPx(0), getStatusBarHeight(), 0, 0);
        params.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
        backButton.setLayoutParams(params);

        // The WebView's layout params type shows the parent's layout class; constraint params pin
        // the button to the parent's top-left, otherwise frame params with top-start gravity are
        // used.
        if (webViewSignTable.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(
                    dpToPx(45), dpToPx(45));
            constraintParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintParams.setMargins(dpToPx(0), getStatusBarHeight(),0,0); // 设置上边距
            backButton.setLayoutParams(constraintParams);

        } else {
            // 对于FrameLayout布局
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    dpToPx(45), dpToPx(45));
            frameParams.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
            frameParams.setMargins(dpToPx(0), getStatusBarHeight(), 0, 0);
            backButton.setLayoutParams(frameParams);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWebView();
            }
        });

        // The button is added last, so it draws above the WebView in the same parent.
        parentView.addView(backButton);

    }

    private int dpToPx(int dp) {
        // Converts density-independent pixels to pixels and truncates; 45dp at density 2.0 gives
        // 90px, at 1.5 gives 67px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                activity.getResources().getDisplayMetrics()
        );
    }

    private int getStatusBarHeight() {
        // Reads the platform dimension by name; a result of 0 means it does not exist and the
        // margin falls back to 0.
        int resourceId = activity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Reports GONE when there is no WebView, so callers can treat a missing view as hidden.
     */
    public int getVisibility() {
        if (webViewSignTable != null) {
            return webViewSignTable.getVisibility();
        } else {
            return View.GONE;
        }
    }

    /**
     * 隐藏签到表
     */
    public void hideWebView() {
        if (webViewSignTable == null) {
            return;
        }

        // Acting only when visible makes repeated calls from the button and the page harmless.
        if (webViewSignTable.getVisibility() == View.VISIBLE) {
            webViewSignTable.setVisibility(View.GONE);

            if (signTableInfoBar != null) {
                signTableInfoBar.setVisibility(View.VISIBLE);
            }
            // Removing the button resets backButton to null, so the next page load can add a fresh
            // one.
            removeBackButton();

            View statusBar = activity.findViewById(R.id.top_status_bar_view);
            if(statusBar != null) {
                statusBar.setVisibility(View.GONE);
            }
        }
    }

    private void removeBackButton() {
        if (backButton != null) {
            // The button is removed from the WebView's current parent, the same group it was added
            // to.
            ViewGroup parentView = (ViewGroup) webViewSignTable.getParent();
            if (parentView != null) {
                parentView.removeView(backButton);
            }
            // Cleared even when the parent is gone so that addBackButton can create a new button.
            backButton = null;
        }
    }

    /**
     * Exposed to page scripts as "android" by showWebView; only methods marked JavascriptInterface
     * are callable from the page.
     */
    private class JavascriptObject {

        @JavascriptInterface
        public void postMessage(String content) {
            // The page sends a JSON text whose "type" field selects the action.
            CaptureModel captureModel = JSON.parseObject(content, CaptureModel.class);

            // Only the "hideSignTable" type triggers an action; any other type is ignored.
            if (captureModel.type != null && captureModel.type.equals("hideSignTable")) {
                // JS接口运行在后台线程，视图操作需切回主线程
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWebView();
                    }
                });
                return;
            }
        }
    }
}
