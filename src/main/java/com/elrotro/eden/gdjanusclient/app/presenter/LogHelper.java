/*
 * Sends log events to the server's Android log endpoint through a lazily created singleton that
 * holds one Retrofit service. Each logUpdate call builds a ConfigLog from the token, the level and
 * the fixed source android. Its log field is a JSON string of type, value and userId. The request
 * is enqueued asynchronously. Delivery failures are dropped silently, and a success only writes a
 * local info line.
 */
package com.elrotro.eden.gdjanusclient.app.presenter;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.app.model.ActionResult;
import com.elrotro.eden.gdjanusclient.app.model.ConfigLog;
import com.elrotro.eden.gdjanusclient.app.service.YasurService;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * 日志记录工具类,单例模式
 */

public class LogHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static LogHelper logHelper;

    private YasurService yasurService;

    private LogHelper() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerCenter.getBaseUri())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        yasurService = retrofit.create(YasurService.class);
    }

    public static LogHelper getInstance() {
        // The unlocked check skips synchronization once the instance exists. The locked re-check
        // stops two threads that both saw null from each creating one.
        if (logHelper == null) {
            synchronized (LogHelper.class) {
                if (logHelper == null) {
                    logHelper = new LogHelper();
                }
            }
        }
        return logHelper;
    }


    /**
     * userId is a varargs array put straight into the JSON, so it appears as a list, which is
     * empty when no id is passed.
     */
    public void logUpdate(String token, String eventLevel,String eventType, String logMessage,String... userId) {
        ConfigLog configLog = new ConfigLog();
        configLog.setTk(token);
        configLog.setSrc("android");
        configLog.setLevel(eventLevel);
        JSONObject logObject = new JSONObject();
        logObject.put("type", eventType);
        logObject.put("value", logMessage );
        logObject.put("userId",userId);
        configLog.setLog(logObject.toString());
        yasurService.updateAndroidLog(configLog).enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult action = response.body();
                if (action == null) {
                    return;
                }
                if (action.isSuccess()) {
                    Log.i("TAG", "日志添加成功: " + eventType + logMessage+action.getData());
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
            }
        });
    }



}
