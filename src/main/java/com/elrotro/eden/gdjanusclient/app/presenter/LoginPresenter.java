/*
 * Drives the login screen's network flow, from a trial code typed by the user to the call screen.
 * login() checks the optional test host and the trial code, then asks the pre-service for a token,
 * falling back to getTokenByTrialCodeV1 or to CaptureActivity when the server requires it. A token
 * goes through getNewDomain, which may move ServerCenter to a grey host, then through
 * initYasurService and getPersonInfo before JanusActivity starts. Hosts are held in ServerCenter,
 * so each rebuild of a service reads the latest base URI. A captcha success re-enters at
 * continueLogin until onDestroy removes that subscriber.
 */
package com.elrotro.eden.gdjanusclient.app.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.ActionResult;
import com.elrotro.eden.gdjanusclient.app.model.AppGetDomainVO;
import com.elrotro.eden.gdjanusclient.app.model.AppVersionVO;
import com.elrotro.eden.gdjanusclient.app.model.GetTokenModel;
import com.elrotro.eden.gdjanusclient.app.model.HttpErrorCodeModel;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.TrialHostCodeInfo;
import com.elrotro.eden.gdjanusclient.app.service.YasurPreService;
import com.elrotro.eden.gdjanusclient.app.service.YasurService;
import com.elrotro.eden.gdjanusclient.app.utils.ISubscriber;
import com.elrotro.eden.gdjanusclient.app.utils.Regrex;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.CaptureActivity;
import com.elrotro.eden.gdjanusclient.app.view.ILoginView;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class LoginPresenter {
    private YasurPreService yasurPreService;
    private ILoginView loginView;
    private YasurService yasurService;
    private Context context;
    /**
     * Filled by doCheckVersion only after a successful version response, and read back through
     * getRemoteAppVersion; null until then.
     */
    private String remoteAppVersion;
    /**
     * Kept so onDestroy can remove exactly the subscriber registered in the constructor.
     */
    private ISubscriber<LoginModel> captureSubscriber;
    private static final Pattern TRIAL_TOKEN_UNICODE_DASHES =
            Pattern.compile("[\\u2010-\\u2015\\u2212\\uFE58\\uFE63\\uFF0D]");

    public LoginPresenter(ILoginView iLoginView) {
        loginView = iLoginView;
        context = iLoginView.getContext();
        // The pre-service exists from construction, so doCheckVersion can run before any login,
        // using the base URI current at that moment.
        initYasurPreService(ServerCenter.getBaseUri());

        // When the captcha flow succeeds, it delivers a LoginModel, and login resumes from the
        // domain lookup through continueLogin, until onDestroy.
        CapturePresenter.getInstance().onSuccess.subscribe(captureSubscriber = data -> continueLogin(data));
    }

    /**
     * Stops following the captcha flow, so a login screen that is gone does not resume the login.
     */
    public void onDestroy() {
        CapturePresenter.getInstance().onSuccess.removeSubscriber(captureSubscriber);
    }

    private OkHttpClient getOkHttpClient() {

        // The trial code is read from the view when the client is built, so a later edit in the
        // field is not seen by this interceptor.
        return new OkHttpClient.Builder().addInterceptor(new ApiInterceptor(loginView.getTrialCode())).build();

    }

    /**
     * Rebuilt whenever the host may have changed, because a Retrofit instance keeps the base URL
     * it was built with.
     */
    private void initYasurPreService(String url) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();

        yasurPreService = retrofit.create(YasurPreService.class);
    }

    /**
     * Builds the main service on the URI that getNewDomain settled on, then checks the token on it
     * right away; getPersonInfo needs this field set first.
     */
    private void initYasurService(String url, LoginModel model) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();

        this.yasurService = retrofit.create(YasurService.class);

        getPersonInfo(model);
    }

    /**
     * This asks the pre-service whether the token should be routed to a grey host, then builds the
     * main service on the resulting base URI. Without an answer, the main service is built on the
     * current host.
     */
    public void getNewDomain(LoginModel newData) {
        // The token from the login model is the only input to the grey lookup.
        Call<ActionResult> call = yasurPreService.getDomainUrl(newData.getToken());
        call.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult result = response.body();

                // A null body gives no grey host: login goes on at the current host.
                if (null == result) {
                    initYasurService(ServerCenter.getBaseUri(), newData);
                    return;
                }

                if (result.isSuccess()) {
                    AppGetDomainVO appGetDomainVO;
                    // fastjson can leave the data as a generic JSONObject or give it already
                    // typed, so both shapes are handled; the same pattern recurs in every callback
                    // here.
                    if (result.getData() instanceof JSONObject) {
                        appGetDomainVO = JSON.toJavaObject((JSONObject) result.getData(), AppGetDomainVO.class);
                    } else {
                        appGetDomainVO = (AppGetDomainVO) result.getData();
                    }
//                    如果需要灰度，切换到灰度地址
                    if (appGetDomainVO != null && appGetDomainVO.isNeedGrey()) {
                        // Changes the shared host, so the getBaseUri call right below and every
                        // later service build use the grey URL.
                        ServerCenter.setYasurHost(appGetDomainVO.getGreyUrl());
                    }

//                     灰度请求完成 再去加载正式数据

                    initYasurService(ServerCenter.getBaseUri(), newData);
                } else {

                    // An unsuccessful answer stops the login here, without building the main
                    // service.
                    loginView.endLogin();
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {

                // The host stays as it is, and login goes on there.
                ServerCenter.setYasurHost(ServerCenter.getYasurHost());
                initYasurService(ServerCenter.getBaseUri(), newData);

            }
        });

    }

    /**
     * Resolves which host a trial code belongs to, from a fixed host, and then runs login() there.
     * A null body ends quietly without starting a login.
     */
    public void checkJumpWxMin() {
        ServerCenter.setYasurHost("https://host.example");
        initYasurPreService(ServerCenter.getBaseUri());
        String trialCode = loginView.getTrialCode();
        // Sends the trial code as typed, before login() normalizes its dashes.
        Call<ActionResult> call = yasurPreService.getHostInfoByTrialCode(trialCode);
        call.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult result = response.body();
                if (null == result) {
                    return;
                }

                if (result.isSuccess()) {
                    TrialHostCodeInfo trialHostCodeInfo;
                    if (result.getData() instanceof JSONObject) {
                        trialHostCodeInfo = JSON.toJavaObject((JSONObject) result.getData(), TrialHostCodeInfo.class);
                    } else {
                        trialHostCodeInfo = (TrialHostCodeInfo) result.getData();
                    }

                    // A code that belongs here logs in at the fixed host. Otherwise, unless the
                    // type equals the third-party literal, the host switches to hostAddr before
                    // login; for that third-party type no login starts and the spinner is never
                    // shown.
                    if (trialHostCodeInfo.getBelongsToGdv()) { // 属于 gdv 即正常处理
                        Log.i("TAG", "login65666: 444444");
                        login();
                    } else if (trialHostCodeInfo.getBelongsToGdv() || !"wechat".equals(trialHostCodeInfo.getType())) {
// 如果type为wechat为三方，否则切换到返回的地址登录

                        ServerCenter.setYasurHost(trialHostCodeInfo.getHostAddr());
                        login();
                    }
                } else {
                    // An unsuccessful lookup still goes on to log in at the fixed host set above.
                    login();
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                Log.e("Error",t.getMessage());
                loginView.showError(context.getString(R.string.login_error));
            }
        });
    }

    /**
     * Entry point of the token request. Every early exit calls endLogin to undo the startLogin
     * above.
     */
    public void login(){

        loginView.startLogin();

        // A non-empty test IP overrides the host through ServerCenter.testHost and must be a bare
        // IP or a full URL; anything else stops the login.
        if (!TextUtils.isEmpty(loginView.getTestIp())) {
            Pattern ip = Pattern.compile(Regrex.ip);
            Pattern url = Pattern.compile(Regrex.url);

            String host = loginView.getTestIp();

            if (ip.matcher(host).matches()) {
                ServerCenter.testHost = "http://" + host + ":7001";

                initYasurPreService(ServerCenter.getBaseUri());
            } else if (url.matcher(host).matches()) {

                // A URL is taken as typed, with its own scheme and port.
                ServerCenter.testHost = host;
                initYasurPreService(ServerCenter.getBaseUri());
            } else  {
                loginView.showError("请输入正确的Ip或者Url");
                loginView.endLogin();
                return;
            }
        } else {
                if (!TextUtils.isEmpty(ServerCenter.testHost)) {
                    // Clearing an earlier test host here lets getBaseUri return to the normal
                    // host.
                    ServerCenter.testHost = null;
                }
                initYasurPreService(ServerCenter.getBaseUri());
            }

        // Runs after the host setup, so an empty code still leaves the pre-service rebuilt.
        String trialCode = normalizeTrialToken(loginView.getTrialCode());

        if(TextUtils.isEmpty(trialCode)) {
            loginView.showError("请输入登录码");
            loginView.endLogin();
            return;
        }

        String appVersion = getLocalVersion();
        // Brand "Foo" and model "X1" give the device code "Foo-X1".
        String deviceCode = Build.BRAND + "-" + Build.MODEL;
        String androidVersion = isHarmonyOs() ? getHarmonyVersion() : Build.VERSION.RELEASE;
        // Hand-built JSON: with version "13" it reads {"osVersion":"13", "brand":"Foo",
        // "model":"X1"}. On isHarmonyOs devices the version comes from getHarmonyVersion and may
        // be empty.
        String deviceInfo = "{\"osVersion\":\"" + androidVersion + "\", \"brand\":\"" + Build.BRAND + "\", \"model\":\"" +
                Build.MODEL + "\"}";
        String extendInfo = "android";


        GetTokenModel tokenModel = new GetTokenModel(trialCode, appVersion, deviceCode, deviceInfo, extendInfo);


        // new Call<ActionResult> instance and implement
        Call<ActionResult> call = yasurPreService.getTokenByTrialCodeV2(tokenModel);

        call.enqueue(new Callback<ActionResult>() { // defining the ASync Task

            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult result = response.body();

                // A null body, for example from an HTTP error status, retries through the V1
                // endpoint with the same model; V1 calls startLogin again.
                if (null == result) {
                    loginView.endLogin();
                    getTokenByTrialCodeV1(tokenModel);
                    return;
                }

                if (result.isSuccess()) {
                    LoginModel newData;
                    // The test IP is copied onto the model in both branches, so JanusActivity
                    // later receives it with the model.
                    if (result.getData() instanceof JSONObject) {
                        newData = JSON.toJavaObject((JSONObject) result.getData(), LoginModel.class);
                        newData.setTestIp(loginView.getTestIp());
                    } else {
                        newData = (LoginModel) result.getData();
                        newData.setTestIp(loginView.getTestIp());
                    }

                    getNewDomain(newData);

                } else {
                    // "-1" means an expired code; the captcha code opens CaptureActivity, whose
                    // success comes back through continueLogin.
                    if ("-1".equals(result.getCode())) {
                        loginView.showError("登录码已经过期");
                    } else if (HttpErrorCodeModel.NEED_CAPTCHA.equals(result.getCode())) {
                        jumpToCaptureActivity(trialCode);
                    } else {
                        loginView.showError(result.getMessage());
                    }
                    loginView.endLogin();
                }

            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                loginView.showError("网络异常");
                loginView.endLogin();
            }
        });
    }

    /**
     * Older token endpoint: it takes the fields as separate parameters, and the device code built
     * in login() is not sent.
     */
    public void getTokenByTrialCodeV1(GetTokenModel model) {
        loginView.startLogin();
        String trialCode = model.trialCode;
        String appVersion = model.appVersion;

        String deviceInfo = model.deviceInfo;
        String extendInfo = model.extendInfo;

        // new Call<ActionResult> instance and implement
        Call<ActionResult> call = yasurPreService.getTokenByTrialCode(trialCode, appVersion, deviceInfo, extendInfo);


        call.enqueue(new Callback<ActionResult>() { // defining the ASync Task

            @Override
            public void onResponse(Call<ActionResult> call,
                                   Response<ActionResult> response) {
                ActionResult result = response.body();

                // Unlike V2, a null body here ends the attempt with a toast and no further
                // fallback.
                if (null == result) {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    loginView.endLogin();
                    return;
                }
                if (result.isSuccess()) {
                    LoginModel newData;

                    if (result.getData() instanceof JSONObject) {
                        newData = JSON.toJavaObject((JSONObject) result.getData(), LoginModel.class);
                        newData.setTestIp(loginView.getTestIp());
                    } else {
                        newData = (LoginModel) result.getData();
                        newData.setTestIp(loginView.getTestIp());
                    }


                    getNewDomain(newData);

                    // The spinner ends 3000 ms later whatever the state of the domain lookup; the
                    // failure paths and jumpToCallActivity also call endLogin.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginView.endLogin();
                        }
                    }, 3000);

                } else {
                    if ("-1".equals(result.getCode())) {
                        loginView.showError("登录码已经过期");
                    } else {
                        loginView.showError(result.getMessage());
                    }
                    loginView.endLogin();
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                loginView.showError("网络异常");
                loginView.endLogin();
            }
        });

    }

    /**
     * Resumes after a captcha, skipping the token request, since the captcha flow delivers the
     * LoginModel itself.
     */
    public void continueLogin(LoginModel loginModel) {

        loginView.startLogin();
        // Matches what the token callbacks do, so models from either path carry the current test
        // IP.
        loginModel.setTestIp(loginView.getTestIp());
        getNewDomain(loginModel);
        // Posted on the looper of the calling thread; the spinner ends after 3000 ms even if the
        // lookup is still pending.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginView.endLogin();
            }
        }, 3000);
    }


    /**
     * 是否是华为鸿蒙系统
     *
     * @return
     */
    public static boolean isHarmonyOs() {
        // Any Throwable, such as the class or method being absent or a null brand, makes the check
        // false.
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is invoked with the class as receiver, which works only if it is a static
            // method.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }
    /**
     * 获取鸿蒙的版本
     *
     * @return
     */
    public static String getHarmonyVersion() {
        return getProp("hw_sc.build.platform.version", "");
    }
    /**
     * Reads an Android system property through the hidden SystemProperties.get(String), found by
     * reflection.
     */
    private static String getProp(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method   method = clz.getDeclaredMethod("get", String.class);
            value = (String) method.invoke(clz, property);
            // An unset property comes back empty and is swapped for the default, so callers get ""
            // from getHarmonyVersion rather than null.
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Final check before the call screen. It needs yasurService built by initYasurService, which
     * is its only caller in this class.
     */
    public void getPersonInfo(LoginModel loginModel) {

        Call<ActionResult> call = yasurService.checkToken(loginModel.getToken());

        call.enqueue(new Callback<ActionResult>() {
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult result = response.body();

                if (null == result) {
                    loginView.showError("请重试");
                    loginView.endLogin();
                    return;
                }

                if (result.isSuccess()) {

                    // A valid token leads to the call screen; an invalid one shows the server's
                    // message and stops.
                    jumpToCallActivity(loginModel);
                } else {

                    loginView.showError(result.getMessage());
                    loginView.endLogin();
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                loginView.endLogin();
            }
        });
    }

    /**
     * Hands the login model on as a Parcelable under SystemConst.LOGIN_MODEL.
     */
    private void jumpToCallActivity(LoginModel loginModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SystemConst.LOGIN_MODEL, loginModel);

        Intent intent = new Intent(context, JanusActivity.class);
        // Read at this point, the base URI includes any grey host set in getNewDomain.
        intent.putExtra("urlDomain", ServerCenter.getBaseUri());
        intent.putExtras(bundle);
        // Ends the spinner before leaving, so the login screen is idle if the user comes back.
        loginView.endLogin();
        context.startActivity(intent);
    }

    /**
     * The trial code goes along so the captcha screen can retry the token request for it.
     */
    private void jumpToCaptureActivity(String trialCode) {

        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("trialCode",trialCode);
        context.startActivity(intent);
    }

    /**
     * Uses whichever pre-service was built last. A null body or an unsuccessful answer shows
     * nothing.
     */
    public void doCheckVersion() {

        Call<ActionResult> actionResultCall = yasurPreService.checkAppVersion("android");
        actionResultCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult result = response.body();

                if (null == result) {
                    return;
                }


                if (result.isSuccess()) {
                    AppVersionVO newData;
                    if (result.getData() instanceof JSONObject) {
                        newData = JSON.toJavaObject((JSONObject) result.getData(), AppVersionVO.class);
                    } else {
                        newData = (AppVersionVO) result.getData();
                    }
                    String localVersion = getLocalVersion();
                    remoteAppVersion = newData.getVersion();
                    // With remote "1.10.0" and local "1.9.3", compareAppVersion returns 1, so the
                    // upgrade prompt shows.
                    if (compareAppVersion(remoteAppVersion, localVersion) > 0) {
                        String remoteUrl = newData.getDownloadUrl();
                        Integer forced = newData.getForced();

                        // A forced value of 1 makes the upgrade mandatory for the view; any other
                        // value leaves it optional.
                        loginView.showUpgradeApp(remoteUrl, forced == 1);
                    }
                }

            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                Log.i("TAG", "版本检查更新失败: " + t);
                loginView.showError("版本检查更新失败");
            }
        });

    }


    /**
     * Returns null when the package is not found, which compareAppVersion then treats as "not
     * newer" by returning -1.
     */
    public String getLocalVersion() {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

// versionName 即为当前应用的版本名称
        return versionName;
    }

    public String getRemoteAppVersion() {
        return remoteAppVersion;
    }

    /**
     * @param remote
     * @param local
     * @return 大于0表示 local < remote
     */
    public int compareAppVersion(String remote, String local) {
        // Compares dot-separated parts in order; the first part that differs decides, otherwise
        // the number of parts does.
        if (remote != null && local != null) {
            String[] remoteArray = remote.split("\\.");
            String[] localArray = local.split("\\.");

            int minCount = Math.min(remoteArray.length, localArray.length);
            int difference = 0;

            for (int i = 0; i < minCount; ++i) {
                // A longer part counts as larger before any text comparison, so "10" beats "9"
                // with a difference of 1.
                difference = remoteArray[i].length() - localArray[i].length();
                if (difference != 0) {
                    break;
                }

                // Parts of equal length compare as text, which orders digits correctly, so "12"
                // against "19" gives -7.
                difference = remoteArray[i].compareTo(localArray[i]);
                if (difference != 0) {
                    break;
                }
            }

            if (difference == 0) {
                // Equal common parts fall back to the part count, so remote "1.2" against local
                // "1.2.1" gives -1.
                difference = remoteArray.length - localArray.length;
            }

            return difference;
        } else {
            // A missing version on either side is reported as not newer.
            return -1;
        }
    }

    /**
     * Turns null into "" so login() shows its empty-code error instead of sending null.
     */
    private static String normalizeTrialToken(String raw) {
        if (raw == null) {
            return "";
        }
        // Trims first, then replaces each dash-like character one for one with an ASCII hyphen.
        return TRIAL_TOKEN_UNICODE_DASHES.matcher(raw.trim()).replaceAll("-");
    }

}
