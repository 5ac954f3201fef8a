/*
 * Loads a login web page and, once permissions are granted, logs in with a trial code passed by
 * intent. onCreate creates the presenter, loads the URL from the intent or ServerCenter.LOGIN_URL
 * with JavaScript on, and registers a layout listener that hides a view. It then asks
 * PermissionsDispatcher to check permissions. Both grant callbacks lead to allowPermission, which
 * stores the trial code and starts loginPresenter.login; the presenter reads the code back through
 * getTrialCode. The presenter is released in onDestroy.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.presenter.LoginPresenter;
import com.elrotro.eden.gdjanusclient.app.utils.IPermissionTarget;
import com.elrotro.eden.gdjanusclient.app.utils.PermissionsDispatcher;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;

import java.util.ArrayList;

public class LoginH5Activity extends AppCompatActivity implements ILoginView, IPermissionTarget {

    private static final String SCHEME_URL = "gdtrial://login";
    private static final String KEY_LOGIN_URL = "login_url";
    private static final String KEY_TRIAL_CODE = "trial_code";
    private static final String KEY_LOGIN_SOURCE = "source";

    private LoginPresenter loginPresenter;
    /**
     * Null until a grant callback finds a trial code extra; it must be set before login() so the
     * presenter can read it.
     */
    private String mTrialCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPresenter = new LoginPresenter(this);
        setContentView(R.layout.activity_login_h5);
        Intent intent = getIntent();
        String url = intent.getStringExtra(KEY_LOGIN_URL);
        String source = intent.getStringExtra(KEY_LOGIN_SOURCE);
        // With no login URL in the intent, the server's default login page is used.
        if (url == null) {
            url = ServerCenter.LOGIN_URL;
        }
        WebView loginWebView = findViewById(R.id.login_web_view);
        loginWebView.getSettings().setJavaScriptEnabled(true);
        loginWebView.loadUrl(url);

        // Hides the first view showing the text "QQ" after every layout pass.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list is rebuilt on every layout pass, and only the first match is hidden.
                ArrayList<View> list = new ArrayList<>();
                getWindow().getDecorView().findViewsWithText(list,"QQ", View.FIND_VIEWS_WITH_TEXT);
                if (list.size() > 0) list.get(0).setVisibility(View.GONE);
            }
        });
        // This runs after the presenter and web view are set up, because a grant leads to
        // loginPresenter.login().
        PermissionsDispatcher.allowPermissionWithCheck(this);
    }

    @Override
    public void allowPermission() {
        String trialCode = getIntent().getStringExtra(KEY_TRIAL_CODE);
        // Without a trial code extra no login is started and the web page is all that is shown.
        if (trialCode != null) {
            mTrialCode = trialCode;
            loginPresenter.login();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which then calls the allow or denied callback.
        PermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void deniedPermission() {
        Toast.makeText(this,R.string.elrotro_permission_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void firstAllowPermission() {
        // A first-time grant takes the same path as an existing grant.
        allowPermission();
    }

    @Override
    public Activity getTargetActivity() {
        return this;
    }

    @Override
    public void startLogin() {

    }

    @Override
    public void endLogin() {

    }

    @Override
    public String getTrialCode() {
        return mTrialCode;
    }

    @Override
    public String getTestIp() {
        // Always null here, so the presenter gets no test address from this view.
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showError(String errorMessage) {
        // Long toast centered on screen.
        Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity is torn down.
        loginPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showUpgradeApp(String appUrl, boolean mustUpdate) {

    }

    @Override
    public void showLimit(String errorMessage) {

    }

    @Override
    public void showCheckWarning(boolean fullCheck) {

    }

    @Override
    public void showCheckWarningFile(boolean fullCheck) {

    }
}
