/*
 * Declares Retrofit endpoints for the calls made before a trial session is joined. These calls
 * turn a trial code into host info or a tk, exchange a posted model for a token, fetch the domain
 * for a tk, and check whether the app version can be upgraded. Every method returns an unexecuted
 * Call wrapping ActionResult, which the caller must enqueue or execute.
 */
package com.elrotro.eden.gdjanusclient.app.service;

import com.elrotro.eden.gdjanusclient.app.model.ActionResult;
import com.elrotro.eden.gdjanusclient.app.model.GetTokenModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getTokenByTrialCode here declares the same path, fixed source=android parameter and query names
 * as YasurService.getTokenByTrialCode.
 */
public interface YasurPreService {


    /**
     * 获取域名信息
     *
     * @param tk
     * @return
     */
    @GET("/api/greypublish/getDomainUrl")
    Call<ActionResult> getDomainUrl(@Query("tk") String tk);

    /**
     * 检查App是否可以升级
     *
     * @param device
     * @return
     */
    @GET("/api/trial/checkAppVersion")
    Call<ActionResult> checkAppVersion(@Query("device") String device);


    /**
     * 获取tk和域名信息
     *
     * @param trialCode
     * @return
     */
    @GET("/api/core/getHostInfoByTrialCode")
    Call<ActionResult> getHostInfoByTrialCode(@Query("trialCode") String trialCode);

    /**
     * 获取tk等信息
     * @param model
     * @return
     */
    @POST("/api/core/mobileTrial/exchangeToken")
    Call<ActionResult> getTokenByTrialCodeV2(@Body GetTokenModel model);

    /**
     * 获取tk
     * @param trialCode
     * @param appVersion
     * @param deviceInfo
     * @param extendInfo
     * @return
     */
    @GET("/api/mobileTrial/getTrialCodeRecord.json?source=android")
    Call<ActionResult> getTokenByTrialCode(@Query("trialCode") String trialCode,
                                           @Query("appVersion")String appVersion,
                                           @Query("deviceInfo") String deviceInfo,
                                           @Query("extendInfo") String extendInfo
                                           );

}
