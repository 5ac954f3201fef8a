/*
 * Checks that a real person is in front of the camera. Each preview frame from FaceViewRenderer is
 * sent as a base64 PNG data URI, with the login token, to isRealPerson, and the verdict is passed
 * to the view. A pass, a card-type error or running out of retries ends the check through
 * doIdentifyResult. That method broadcasts the outcome to the room over JanusEngine and also saves
 * it on the server as a court message. The retry counter is a presenter field, so it counts across
 * every frame this instance handles.
 */
package com.elrotro.eden.gdjanusclient.app.presenter;

import android.graphics.Bitmap;
import android.util.Log;

import com.elrotro.eden.gdjanusclient.api.impl.JanusEngine;
import com.elrotro.eden.gdjanusclient.app.face.FaceViewRenderer;
import com.elrotro.eden.gdjanusclient.app.face.Util;
import com.elrotro.eden.gdjanusclient.app.model.ActionResult;
import com.elrotro.eden.gdjanusclient.app.model.CommonErrorScenario;
import com.elrotro.eden.gdjanusclient.app.model.CourtMessageVO;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.RealPersonVO;
import com.elrotro.eden.gdjanusclient.app.service.YasurService;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.IFaceIdentifyView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class FaceIdentifyPresenter implements FaceViewRenderer.OnFaceCaptureListener {

    private IFaceIdentifyView mFaceIdentifyView;
    private YasurService mYasurService;
    private JanusEngine mJanusEngine;
    private LoginModel mLoginModel;
    /**
     * Prefix that turns raw base64 into the data URI sent as faceData.
     */
    private static final String PNG_BASE64_PREFIX = "data:image/png;base64,";
    /**
     * Counts rejected frames that were not card-type errors; it is compared with 5 before each
     * increment.
     */
    private int mRetryNum = 0;
    /**
     * Forwarded unchanged to processIdentifySuccess when a frame passes.
     */
    private boolean isForSign;

    public FaceIdentifyPresenter(IFaceIdentifyView mView, LoginModel mLoginModel,boolean isForSign) {
        this.mFaceIdentifyView = mView;
        this.mLoginModel = mLoginModel;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerCenter.getBaseUri())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        this.mYasurService = retrofit.create(YasurService.class);
        this.mJanusEngine = JanusEngine.getInstance();

        this.isForSign = isForSign;
    }

    @Override
    public void onPreviewFrame(Bitmap bitmap) {
        RealPersonVO realPersonVO = new RealPersonVO();
        realPersonVO.setTk(mLoginModel.getToken());
        realPersonVO.setFaceData(PNG_BASE64_PREFIX + Util.bitmapToBase64(bitmap));

        mYasurService.isRealPerson(realPersonVO).enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult action = response.body();
                // Retrofit leaves the body null for non-2xx replies, so such replies end the
                // callback with no view update.
                if (action == null) {
                    return;
                }
                if (action.isSuccess()) {
                    mFaceIdentifyView.processIdentifySuccess(isForSign);
                    doIdentifyResult("success");
                } else {
                    // A card-type error ends the session at once, without using the remaining
                    // retries.
                    if (CommonErrorScenario.AUTH_CARDTYPE_ERROR.errorCode().equals(action.getCode())) {
                        doIdentifyResult("fail");
                        mFaceIdentifyView.processIdentifyFail("实人认证失败");
                        mFaceIdentifyView.processIdentifyOver();
                        return;
                    }
                    // The first five rejections are reported and retried, raising mRetryNum from 0
                    // to 5. The sixth rejection finds 5 and ends the session as failed.
                    if (mRetryNum == 5) {
                        doIdentifyResult("fail");
                        mFaceIdentifyView.processIdentifyFail("实人认证失败");
                        mFaceIdentifyView.processIdentifyOver();
                        return;
                    }

                    mFaceIdentifyView.processIdentifyFail(response.body().getMessage());
                    mRetryNum++;
                }

            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                // A network failure only reports an error. It neither counts toward the retry
                // limit nor ends the session.
                mFaceIdentifyView.processIdentifyFail("网络请求出错");
            }
        });
    }

    /**
     * Publishes the final result twice. It goes first live to the room over Janus, then is saved
     * as checkIdentityList mapping the user id to the result, e.g.
     * {"checkIdentityList":{"7":"fail"}}. The outcome of the save call is ignored.
     */
    public void doIdentifyResult(final String result) {
        sendIdentifyJanusMessage(result);

        JSONObject identifyListObj = new JSONObject();
        JSONObject identifyObj = new JSONObject();

        try {
            identifyObj.put(mLoginModel.getUserId(), result);
            identifyListObj.put("checkIdentityList", identifyObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CourtMessageVO courtMessageVO = new CourtMessageVO();
        courtMessageVO.setCourtHearingMessage(identifyListObj.toString());
        courtMessageVO.setTk(mLoginModel.getToken());

        this.mYasurService.saveCourtMessage(courtMessageVO).enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
            }
        });
    }

    private void sendIdentifyJanusMessage(String result) {
        JSONObject body = new JSONObject();
        JSONObject message = new JSONObject();
        try {
            message.put(JanusEngine.REQUEST, "msg");
            // The room id is held as a string but sent as a number. A non-numeric id throws here,
            // and the message is dropped with only a log line.
            message.put("room", Long.parseLong(mLoginModel.getRoomId()));
            // The inner payload is JSON text built by hand and carried as a string field, e.g.
            // {"type":"identityResult","result":"success","userId":"7"}.
            StringBuilder msg = new StringBuilder()
                    .append("{\"type\":\"identityResult\",")
                    .append("\"result\":\"").append(result).append("\",")
                    .append("\"userId\":\"").append(mLoginModel.getUserId()).append("\"}");
            message.put("msg", msg.toString());
            body.put(JanusEngine.MESSAGE, message);
            Log.d("test", "sendIdentifyJanusMessage: "+msg.toString());

            this.mJanusEngine.sendMessage(body);
        } catch (Exception e) {
            Log.e(SystemConst.LOG_TAG, "发送实人认证消息失败");
        }
    }

}
