/*
 * Declares the Retrofit endpoints a client uses once it holds a trial token. They cover trial
 * state, signing and QR codes, real-name checks, trial files and folders, recognized sentences,
 * configuration, logs and court messages. Most calls identify the session by the tk query
 * parameter, while the POST methods carry a model in the request body. Each method returns an
 * unexecuted Call. Most wrap a generic ActionResult, a few are typed to ActionResult<String> or
 * DataResult, and the file download returns the raw ResponseBody.
 */
package com.elrotro.eden.gdjanusclient.app.service;

import com.elrotro.eden.gdjanusclient.app.model.ActionResult;
import com.elrotro.eden.gdjanusclient.app.model.AlinRecordBean;
import com.elrotro.eden.gdjanusclient.app.model.ConfigAndUser;
import com.elrotro.eden.gdjanusclient.app.model.ConfigLog;
import com.elrotro.eden.gdjanusclient.app.model.CourtMessageVO;
import com.elrotro.eden.gdjanusclient.app.model.DataResult;
import com.elrotro.eden.gdjanusclient.app.model.FolderInfoVO;
import com.elrotro.eden.gdjanusclient.app.model.NameIdCardVO;
import com.elrotro.eden.gdjanusclient.app.model.QrCodeVO;
import com.elrotro.eden.gdjanusclient.app.model.QueryRoomSignVO;
import com.elrotro.eden.gdjanusclient.app.model.RealPersonVO;
import com.elrotro.eden.gdjanusclient.app.model.SignFinishVO;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface YasurService {

    /**
     * 根据tk获取庭审初始状态
     *
     * @param tk
     * @return
     */
    @GET("/api/trial/getInitialState.json?")
    Call<ActionResult> getTrialInfo(@Query("tk") String tk);

    /**
     * 获取tk等信息
     *
     * @param trialCode
     * @param appVersion
     * @param deviceInfo
     * @param extendInfo
     * @return
     */
    @GET("/api/mobileTrial/getTrialCodeRecord.json?source=android")
    Call<ActionResult> getTokenByTrialCode(@Query("trialCode") String trialCode,
                                           @Query("appVersion") String appVersion,
                                           @Query("deviceInfo") String deviceInfo,
                                           @Query("extendInfo") String extendInfo
    );

    /**
     * Returns the sign QR code for the trial identified by tk, in the same ActionResult wrapper as
     * the other GET calls.
     */
    @GET("/api/trial/getSignQrCode")
    Call<ActionResult> getSignQrCode(@Query("tk") String tk);

    @GET("/api/sign/getCardType")
    Call<ActionResult> getSignCardType();  // 获取证件种类

    @POST("/api/sign/genQrCode")
    Call<ActionResult> genQrCode(@Body QrCodeVO data);

    /**
     * The signing-object type is sent under the query name SignObjecttype exactly as spelled here,
     * so changing its capitalization changes the parameter the server receives.
     */
    @GET("/api/sign/getNeedSignObject")
    Call<ActionResult> getNeedSignObject(@Query("tk") String tk, @Query("SignObjecttype") String signObjectType);

    /**
     * Looks up a user's signing info for one signing object, sent as signObjectSecurityId together
     * with the session tk.
     */
    @GET("/api/sign/getUserSignInfoBySignObject")
    Call<ActionResult> getUserSignInfoBySignObject(@Query("tk") String tk, @Query("signObjectSecurityId") String signObjectSecurityId);

    @POST("/api/sign/finishSign")
    Call<ActionResult> finishSign(@Body SignFinishVO data);

    /**
     * The signing token is sent under the query name sign_token, unlike the camel-case names used
     * by the other calls.
     */
    @GET("/api/trial/getSignResult")
    Call<ActionResult> getSignResult(@Query("tk") String tk, @Query("sign_token") String token);


    @GET("/api/trial/downloadSignFile")
    @Streaming
    Call<ResponseBody> downloadSignFile(@Query("tk") String tk, @Query("resourceId") String resourceId);

    /**
     * Posts the same QrCodeVO body type as genQrCode, but to a query endpoint.
     */
    @POST("/api/sign/queryShareQrCode")
    Call<ActionResult> queryShareQrCode(@Body QrCodeVO data);

    /**
     * tabSelected is a boxed Integer, so passing null leaves the parameter out of the URL.
     */
    @GET("/api/fileOperate/queryTrialFile")
    Call<ActionResult> queryTrialFile(@Query("tk") String tk, @Query("tabSelected") Integer tabSelected);

    @GET("/api/fileOperate/queryEvidenceAndFolderVo")
    Call<ActionResult> queryEvidenceFolder(@Query("tk") String tk);

    @POST("/api/beforeTrail/isRealPerson")
    Call<ActionResult> isRealPerson(@Body RealPersonVO data);

    /**
     * 查询用户实名认证信息
     *
     * @param securityId 当前用户的id
     * @param tk         用户参加的庭审的tk
     */
    @GET("/api/trial/queryUser")
    Call<ActionResult> queryUser(@Query("securityId") String securityId, @Query("tk") String tk);

    /**
     * 确认实名授权
     *
     * @param data
     * @return
     */
    @POST("/api/trial/confirmSignInfo")
    Call<ActionResult> confirmSignInfo(@Body NameIdCardVO data);


    /**
     * 获取最近识别的话语
     *
     * @param tk
     * @return
     */
    @GET("/api/trial/getRecentSentence.json?")
    Call<ActionResult> getRecentSentence(@Query("tk") String tk);

    /**
     * Unlike the other calls, the reply is parsed straight into a DataResult of AlinRecordBean, so
     * the caller gets typed records. AlinRecordHelper passes the id of its last record here, or an
     * empty string before any record exists.
     */
    @GET("/api/trial/getSentencesAfterSentenceId.json?")
    Call<DataResult<AlinRecordBean>>  getSentencesAfterSentenceId(@Query("tk") String tk, @Query("sentenceId") String sentenceId);


    /**
     * 获取多语言配置
     *
     * @param tk
     * @param locale
     * @return
     */
    @GET("/api/trial/getMultiLangConfig")
    Call<ActionResult> getMultiLangConfig(@Query("tk") String tk, @Query("locale") String locale);

    /**
     * 检查tk是否过期
     *
     * @param tk
     * @return
     */
    @GET("/api/trial/checkToken")
    Call<ActionResult> checkToken(@Query("tk") String tk);

    /**
     * 获取笔录信息
     *
     * @param tk
     * @return
     */
    @GET("/api/trial/getTrialRecord")
    Call<ActionResult<String>> getTrialRecord(@Query("tk") String tk);

    /**
     * 获取法庭信息
     *
     * @param tk
     * @return
     */
    @GET("/api/trial/getCourtMessage")
    Call<ActionResult<String>> getCourtMessage(@Query("tk") String tk);

    /**
     * 检查app 是否需要强制更新
     *
     * @param device
     * @return
     */
    @GET("/api/trial/checkAppVersion")
    Call<ActionResult> checkAppVersion(@Query("device") String device);

    /**
     * 更新安卓日志
     *
     * @param data
     * @return
     */
    @POST("/api/trial/logrecord")
    Call<ActionResult> updateAndroidLog(@Body ConfigLog data);

    /**
     * 保存法庭信息
     *
     * @param data
     * @return
     */
    @POST("/api/trial/saveCourtMessage.json")
    Call<ActionResult> saveCourtMessage(@Body CourtMessageVO data);

    /*
    * 新建文件夹
    * FolderInfoVO 文件夹内容
    * 返回文件夹
    * */
    @POST("/api/fileOperate/saveFolder")
    Call<ActionResult<String>> saveFolder(@Body FolderInfoVO data);

    /**
     * 获得新版的配置和用户id
     *
     * @param data
     * @return
     */
    @POST("/api/chappie/extDeviceConfig/getConfigsAndUserIds")
    Call<ActionResult> getConfigAndUserId(@Body ConfigAndUser data);

    /**
     * 查询当前用户签字情况
     *
     * @param data
     * @return
     */
    @POST("/api/sign/userQuerySignInfo")
    Call<ActionResult> userQuerySignInfo(@Body QueryRoomSignVO data);

    /**
     * 获取法庭的配置信息
     *
     * @param tk
     * @return
     */
    @GET("/api/trial/getRoomConfig")
    Call<ActionResult> getRoomConfig(@Query("tk") String tk);
}
