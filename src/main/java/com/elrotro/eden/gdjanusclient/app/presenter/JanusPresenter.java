/*
 * Runs the client side of a court-hearing video room. It loads hearing data from the backend over
 * Retrofit, turns each response into a bean and passes it to the IJanusView, and applies commands
 * from the Janus engine to the shared personVideos list on the UI thread. Start-up runs
 * initTrialInfo, then initCourtMessage (directly, or from initTrialConfigInfo in trial-host mode),
 * and that callback calls initVideoRoom, which builds the engine config, event handler and command
 * callbacks and joins the room. Stream placement depends on personVideos, _insertedVideoCounts and
 * the display order built from the roster, while mCourtMessageBean supplies the mute, no-play and
 * isolation flags. The signing calls (confirmSign, doGetSignResult, queryFinishSign) share
 * signObjectSecurityId, mRequestToken and isConfirmRecordRequest, and onDestory stops the engine,
 * the speech helper, the status timer and the mode subscription.
 */
package com.elrotro.eden.gdjanusclient.app.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.api.IJanusCommand;
import com.elrotro.eden.gdjanusclient.api.IJanusConfig;
import com.elrotro.eden.gdjanusclient.api.IJanusEngine;
import com.elrotro.eden.gdjanusclient.api.IJanusEngineEventHanlder;
import com.elrotro.eden.gdjanusclient.api.IVideoConfig;
import com.elrotro.eden.gdjanusclient.api.impl.JanusEngine;
import com.elrotro.eden.gdjanusclient.app.model.ActionResult;
import com.elrotro.eden.gdjanusclient.app.model.AlinBean;
import com.elrotro.eden.gdjanusclient.app.model.AlinRecordBean;
import com.elrotro.eden.gdjanusclient.app.model.CaseInfoModel;
import com.elrotro.eden.gdjanusclient.app.model.ConfigAndUser;
import com.elrotro.eden.gdjanusclient.app.model.ConfigBean;
import com.elrotro.eden.gdjanusclient.app.model.ConfigVideoUrl;
import com.elrotro.eden.gdjanusclient.app.model.CourtMessageBean;
import com.elrotro.eden.gdjanusclient.app.model.CourtMessageVO;
import com.elrotro.eden.gdjanusclient.app.model.DeviceTypeModel;
import com.elrotro.eden.gdjanusclient.app.model.EvidenceAndFolderVO;
import com.elrotro.eden.gdjanusclient.app.model.FileMenuConfigVO;
import com.elrotro.eden.gdjanusclient.app.model.FileTabVO;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;
import com.elrotro.eden.gdjanusclient.app.model.FingerStampResultDTO;
import com.elrotro.eden.gdjanusclient.app.model.FolderInfoVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderQueryVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderVO;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.MultiLangConfigBean;
import com.elrotro.eden.gdjanusclient.app.model.PersonVideo;
import com.elrotro.eden.gdjanusclient.app.model.QrCodeVO;
import com.elrotro.eden.gdjanusclient.app.model.QrcodeDTO;
import com.elrotro.eden.gdjanusclient.app.model.QueryRoomSignVO;
import com.elrotro.eden.gdjanusclient.app.model.RoleBean;
import com.elrotro.eden.gdjanusclient.app.model.RoomConfig;
import com.elrotro.eden.gdjanusclient.app.model.RoomSignedInfoVO;
import com.elrotro.eden.gdjanusclient.app.model.SignFinishVO;
import com.elrotro.eden.gdjanusclient.app.model.SignUserResultVO;
import com.elrotro.eden.gdjanusclient.app.model.SignUserVO;
import com.elrotro.eden.gdjanusclient.app.model.TrialBean;
import com.elrotro.eden.gdjanusclient.app.model.TrialConfigBean;
import com.elrotro.eden.gdjanusclient.app.model.UserBean;
import com.elrotro.eden.gdjanusclient.app.model.VideoMode;
import com.elrotro.eden.gdjanusclient.app.model.WaterMarkModel;
import com.elrotro.eden.gdjanusclient.app.service.YasurService;
import com.elrotro.eden.gdjanusclient.app.utils.AlinRecordHelper;
import com.elrotro.eden.gdjanusclient.app.utils.ISubscriber;
import com.elrotro.eden.gdjanusclient.app.utils.PermissionUtils;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.StringResourceHelper;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.FileDisplayActivity;
import com.elrotro.eden.gdjanusclient.app.view.IJanusView;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.TrialWebActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.webrtc.EglBase;
import org.webrtc.VideoTrack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * Retrofit on Android delivers callbacks on the main thread by default, and engine commands are
 * passed through runOnUIThread, so most changes to personVideos and the other fields happen on the
 * UI thread; the sign-image downloads are the exception and call the view from the executor
 * threads.
 */
public class JanusPresenter {

    private static final String TAG = JanusPresenter.class.getName();
    private JanusActivity mActivity;
    /**
     * Receives every result and error from this presenter. Its context is later cast to Activity
     * and to JanusActivity, so the view has to be backed by that activity.
     */
    private IJanusView janusView;

    public MultiLangConfigBean getMultiLangConfigBean() {
        return multiLangConfigBean;
    }

    public void setMultiLangConfigBean(MultiLangConfigBean multiLangConfigBean) {
        this.multiLangConfigBean = multiLangConfigBean;
    }

    /**
     * Stays null until getMultiLangConfig succeeds. Readers fall back to the court config text or
     * to string resources while it is null.
     */
    private MultiLangConfigBean multiLangConfigBean;
    private EglBase eglBase;

    private IJanusEngine janusEngine;

    private YasurService yasurService;


    /**
     * Set by the initTrialInfo callback. Most methods here dereference it, so they have to run
     * after that response has been parsed.
     */
    private TrialBean trialBean;
    private TrialConfigBean trialConfigBean;
    /**
     * Filled by initTrialConfigInfo in trial-host mode only. It is matched against stream ids by
     * getTrialConfigBean and read by initTrialPerson. trialConfigBean above just keeps the last
     * item that was parsed.
     */
    private List<TrialConfigBean> trialConfigBeans;
    /**
     * A one-shot value: submitRecordSign(String) writes it, and consumePendingRecordType reads it
     * and clears it back to "".
     */
    private String pendingRecordType = "";


    /**
     * The ordered list behind the video grid. Positions in it are passed to the view's notify
     * methods, so inserts and removals have to keep the view in step.
     */
    private List<PersonVideo> personVideos;
    private AlinRecordHelper mAlinRecordHelper;
    private LoginModel loginModel;

    /**
     * Replaced with a new Timer on each startUpdateStatusBySec call, because a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    private Timer mOpenCourtTimer;
    /**
     * Null until initCourtMessage succeeds. Every read here checks for null first, and while it is
     * null users count as not muted, not isolated and playing.
     */
    public CourtMessageBean mCourtMessageBean;


    /**
     * The request token from the genQrCode response in confirmSign. doGetSignResult polls with it,
     * and queryFinishSign sends it as the QR code token.
     */
    private String mRequestToken;
    /**
     * For record signing it comes from the first item returned by queryNeedSignObject. For
     * evidence signing it is taken from the QrCodeVO passed to confirmSign or doGetSignQrCode.
     */
    private String signObjectSecurityId;
    /**
     * True when the current signing is a record confirmation and false for evidence. It chooses
     * the message type in sentRecordOkMessage, and whether doGetSignResult retries and saves the
     * record state.
     */
    private boolean isConfirmRecordRequest;

    private boolean isRecordConfirmed;
    /**
     * Maps each random upload id from doFileUpload to its FileVO, so upload events that carry only
     * the id can be matched to a file.
     */
    private Map<String, FileVO> uploadFileMap;
    private boolean isFirstInit;

    /**
     * The seal image id taken from the sign result. queryFinishSign sends it to the room once the
     * server has finished the signing.
     */
    private String sealResourceId;
    private Context context;
    /**
     * Display name of the controller user found by initCourtPerson. doFaceIdentify passes it to
     * the face identification dialog.
     */
    private String mControllerName;

    /**
     * Holds the same LoginModel as loginModel, since the constructor assigns both. mJanusEngine
     * and janusEngine both come from JanusEngine.getInstance().
     */
    private LoginModel mLoginModel;
    private JanusEngine mJanusEngine = JanusEngine.getInstance();
    /**
     * Key of the request name inside each engine message this class sends.
     */
    private static final String REQUEST = "request";
    /**
     * Set by initFileMenuConfig. It stays null if the menu config is missing or cannot be parsed.
     */
    private ArrayList<FileTabVO> fileMainTab;
    private ArrayList<FileTabVO> fileSubTab;
    private FileDisplayActivity fileActivity;
    private UserBean personInfo;
    /**
     * Pre-filled identity data for signing, built in getPersonInfo. It is null until that call has
     * succeeded.
     */
    private QrCodeVO initQrCodeVO;

    /**
     * Read from the court schedule in initVideoRoom, and only in trial-host mode. While it is
     * null, isGdGateway, isGDTrialHost and isTrialHostExt all return false.
     */
    private String deviceType;

    private boolean isMuted;

    private String fileFormat;
    /**
     * Three worker threads that read downloaded signature image bytes, so the body is not read on
     * the callback thread.
     */
    private ExecutorService executorService;
    /**
     * Kept so that onDestory can remove this exact subscriber from the video-mode stream.
     */
    private ISubscriber<VideoMode> videoModeSubscriber;


    /**
     * Counts entries pinned at the front of personVideos whose ids are not in the roster display
     * order, such as the mixing placeholder or a host camera stream. _getVideoPosition adds it as
     * an offset.
     */
    private int _insertedVideoCounts = 0;
    /**
     * Built lazily by getUsersDisplayOrder. It maps each roster userId to the index of its first
     * appearance.
     */
    private HashMap<String, Integer> _usersDisplayOrder = null;

    public JanusPresenter(LoginModel loginModel, IJanusView janusView, EglBase eglBase, String testIp) {
        this.mLoginModel = loginModel;
        // ServerCenter.testHost is static, so it is set back to null when no test IP is given
        // rather than keeping a value from an earlier presenter.
        if (!TextUtils.isEmpty(testIp)) {
            ServerCenter.testHost = testIp;
        } else {
            ServerCenter.testHost = null;
        }
        // The OkHttp client gets the login token through ApiInterceptor, so every YasurService
        // call built from this Retrofit instance carries it.
        OkHttpClient client = getOkHttpClient(loginModel);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerCenter.getBaseUri())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();
        // Kept as the Context for dialogs, intents and runOnUIThread. The last of these casts it
        // to Activity.
        context = janusView.getContext();
        personVideos = new ArrayList<>();
        yasurService = retrofit.create(YasurService.class);
        this.loginModel = loginModel;

        this.janusView = janusView;
        this.eglBase = eglBase;
        janusEngine = JanusEngine.getInstance();
        // The helper may report changes off the main thread, so the update is posted through
        // runOnUIThread. It reads the helper's current list rather than the argument it was given.
        AlinRecordHelper.IDataChange iDataChange = new AlinRecordHelper.IDataChange() {
            @Override
            public void dataChange(List<AlinRecordBean> alinRecords) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        janusView.speechContentChanged(mAlinRecordHelper.getmAlinRecords());
                    }
                });
            }
        };
        mAlinRecordHelper = new AlinRecordHelper(yasurService, loginModel.getToken(), iDataChange);
        // Starts the speech-record helper for this presenter's lifetime. onDestory stops it.
        mAlinRecordHelper.start();
        mOpenCourtTimer = new Timer();
        uploadFileMap = new HashMap<>();
        executorService = Executors.newFixedThreadPool(3);
        // On each video-mode switch every current video is marked absent and its sink released,
        // the list and the inserted count are reset, and the view is told the rows are gone. The
        // default placeholders for the new mode are then added back.
        VideoModePresenter.getInstance().videoMode.subscribe(videoModeSubscriber = mode -> {
            //模式切换先销毁所有视频 再检查回复视频
            for (PersonVideo personVideo : personVideos) {
                personVideo.setPresent(false);
                personVideo.releaseSink();
            }
            // The last index is captured before the list is cleared. With four videos, for
            // example, the view gets notifyDataRangeRemove(0, 3); an empty list gives (0, -1).
            int index = personVideos.size() - 1;
            personVideos.clear();
            _resetInsertedVideo();
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    janusView.notifyDataRangeRemove(0, index);
                }
            });

            VideoModePresenter.getInstance().handleRejoin();
            //填充默认的人
            if (mode == VideoMode.normal) {
                if ((trialBean.getIsUseTrialHost() != null && trialBean.getIsUseTrialHost().equals("y"))) {
                    initTrialPerson();
                } else {
                    initCourtPerson(trialBean.getUserbeans());
                }
            } else {
                initMixing();
            }
            // Once the list is rebuilt, the view shows the mode name and checks its video
            // subscriptions again, so streams that are still live get reattached.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    janusView.showToast(mode.toString());
                    janusView.checkSubscribeVideos();
                }
            });

        });
    }

    /**
     * GD网关设备
     *
     * @return
     */
    private Boolean isGdGateway() {
        // True only when the schedule's device type equals DeviceTypeModel.gdGateway.
        return deviceType != null && deviceType.equals(DeviceTypeModel.gdGateway);
    }

    /**
     * 是否为主持人机
     *
     * @return
     */
    private Boolean isTrialHost() {
        // A host device is either a GD or cloud trial host, or the gdTrialHostExt type.
        return isGDTrialHost() || isTrialHostExt();
    }


    /**
     * 是否为GD主持人机
     *
     * @return
     */
    private Boolean isGDTrialHost() {
        if (deviceType == null) {
            return false;
        }
        return deviceType.equals(DeviceTypeModel.cloudTrialHost) ||
                deviceType.equals(DeviceTypeModel.gdTrialHost);
    }


    /**
     * 他行类型设备
     *
     * @return
     */
    private Boolean isTrialHostExt() {
        if (deviceType == null) {
            return false;
        }
        return deviceType.equals(DeviceTypeModel.gdTrialHostExt);
    }

    /**
     * The client uses a 15 s connect timeout, 30 s read and write timeouts and no HTTP cache. The
     * token is captured once, at construction.
     */
    private OkHttpClient getOkHttpClient(LoginModel loginModel) {
        return
                new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .cache(null)
                        .addInterceptor(new ApiInterceptor(loginModel.getToken()))
                        .build();
    }

    /**
     * 获取直播间和用户信息
     */
    public void initTrialInfo() {
        // First step of start-up. It loads the trial. With a trial host, it fetches the host
        // configuration, whose callback calls initCourtMessage(true); otherwise
        // initCourtMessage(true) is called directly. That call ends in initVideoRoom(true) whether
        // or not the court message loads. Until getMultiLangConfig has answered, the court
        // config's texts stand in for the language config's.
        Call<ActionResult> trialInfoCall = yasurService.getTrialInfo(loginModel.getToken());

        // The trial must parse before anything downstream runs, because every later step reads
        // trialBean.
        trialInfoCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                // Retrofit gives a null body for unsuccessful HTTP responses or an empty payload,
                // so the user is only asked to retry.
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    try {
                        // data is converted through its string form, so both a fastjson JSONObject
                        // and any other toString-able value can be parsed into TrialBean.
                        trialBean = JSON.parseObject(body.getData().toString(), TrialBean.class);
                    } catch (Exception e) {
                        Log.i(TAG, ": getTrialInfo" + e);
                    }
                    // The room security id is stored before the host-config request is started,
                    // because initTrialConfigInfo sends it.
                    loginModel.setRoomSecurityId(trialBean.getRoomSecruityId());

                    if (trialBean.getIsUseTrialHost() != null && trialBean.getIsUseTrialHost().equals("y")) {
                        initTrialConfigInfo();
                    } else {
                        initCourtMessage(true);
                    }
                    //视频会议、在线调解场景
                    if (TextUtils.equals(trialBean.getCaseInfo().getBizType(), "video_conference") ||
                            TextUtils.equals(trialBean.getCaseInfo().getBizType(), "online_mediate")) {
                        StringResourceHelper.initVideoConferenceProperties(context);
                    }
                    ConfigBean configBean = trialBean.getCourtConfig();
                    //初始化证据面板
                    if (StringResourceHelper.isVideoConference()) {
                        initFileMenuConfig(StringResourceHelper.getString("caseFileMenuConfig"));
                    } else {
                        initFileMenuConfig(configBean.getCaseFileMenuConfig());
                    }

                    // The waiting label prefers the multi-language buttonStart text, but
                    // multiLangConfigBean is often still null at this point, so openSceneStr from
                    // the court config is used.
                    janusView.showMainWaitingInfo((multiLangConfigBean != null && multiLangConfigBean.getButtonStart() != null ? multiLangConfigBean.getButtonStart() : configBean.getOpenSceneStr()));
                    janusView.setNeedSignRealPerson(configBean.getNeedSignRealPerson());
                    janusView.initFragments();
                    //                  配置文件区效果
                    janusView.setShowEvidenceNew(configBean.getShowFileFolder());
                    janusView.setAllowFlowOptimization(configBean.isAllowFlowOptimization());
//                    配置水印
                    for (UserBean user : trialBean.getUserbeans()) {
                        if (loginModel.getUserId().equals(user.getUserId())) {
                            String userName = user.getDisplayName();
                            String userRole = user.getDisplayRole();
                            String courtName = trialBean.getCaseInfo().getCourtName();
                            String roleCode = user.getRole().getCode();
                            WaterMarkModel waterMarkModel = configBean.getWaterMarkConfig();
                            if (configBean.isUseWaterMark()) {
                                janusView.showWaterMark(userName, userRole, courtName, waterMarkModel);
                            }
                            break;
                        }
                    }
                } else {
                    janusView.showError(body.getMessage());

                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用getTrialInfo出错");
            }
        });
    }

    /**
     * The language is fixed to "zh". The callbacks of initTrialInfo and initCourtMessage use the
     * bean's labels once it has loaded.
     */
    public void getMultiLangConfig() {
        Call<ActionResult> multiLangConfigCall = yasurService.getMultiLangConfig(loginModel.getToken(), "zh");
        multiLangConfigCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    // fastjson may leave data as a generic JSONObject or may already have built
                    // the bean, so both shapes are accepted. The same pattern recurs in the other
                    // callbacks below.
                    if (body.getData() instanceof JSONObject) {
                        multiLangConfigBean = JSON.toJavaObject((JSONObject) body.getData(), MultiLangConfigBean.class);
                    } else {
                        multiLangConfigBean = (MultiLangConfigBean) body.getData();
                    }


                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用getMultiLangConfig出错");
            }
        });
    }

    /**
     * 获取当前登录人员信息
     */
    public void getPersonInfo() {
        // checkToken returns the logged-in user's own record, which is used here to pre-fill the
        // signing identity.
        Call<ActionResult> checkToken = yasurService.checkToken(loginModel.getToken());
        checkToken.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    if (body.getData() instanceof JSONObject) {
                        personInfo = JSON.toJavaObject((JSONObject) body.getData(), UserBean.class);
                    } else {
                        personInfo = (UserBean) body.getData();
                    }

                    // The QR code VO carries the user's name and card type, and the ID card number
                    // as well unless the user entered as a legal person ("legalperson").
                    initQrCodeVO = new QrCodeVO();
                    initQrCodeVO.setName(personInfo.getDisplayName());
                    //判断是否为diy的法定代表人
                    if (personInfo.getEntryType() == null || !personInfo.getEntryType().equals("legalperson")) {
                        initQrCodeVO.setIdCardNum(personInfo.getIdCard());
                    }
                    initQrCodeVO.setCardType(personInfo.getCardType());
                } else {
                    janusView.showError(body.getMessage());

                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用checktoken出错");
            }
        });
    }

    /**
     * 设置主持人机配置信息
     */
    public void initTrialConfigInfo() {
        // Posts the token and the room security id, so initTrialInfo must have stored that id
        // first.
        ConfigAndUser configAndUser = new ConfigAndUser();
        configAndUser.setTk(loginModel.getToken());
        configAndUser.setSecurityRoomId(loginModel.getRoomSecurityId());
        Call<ActionResult> call = yasurService.getConfigAndUserId(configAndUser);
        call.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    // The court-message request is only enqueued here. Its response is handled
                    // after this callback returns, and by then trialConfigBeans has been filled
                    // for initTrialPerson in initVideoRoom.
                    initCourtMessage(true);
                    trialConfigBeans = new ArrayList<>();
                    // Only a JSONArray payload is read, item by item through its string form. Any
                    // other shape leaves the list empty.
                    if (body.getData() instanceof JSONArray) {
                        JSONArray json = (JSONArray) body.getData();
                        for (Object item : json) {
                            trialConfigBean = JSON.parseObject(item.toString(), TrialConfigBean.class);
                            trialConfigBeans.add(trialConfigBean);

                        }
                    }
                } else {
                    // An unsuccessful result shows a modal dialog whose button does nothing else.
                    // initCourtMessage is not called, so the start-up chain ends here.
                    new AlertDialog.Builder(context).setTitle("提示:")
                            .setMessage(body.getMessage())
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError(t.getMessage());
            }
        });
    }


    /**
     * 初始化证据面板
     */
    private void initFileMenuConfig(String caseFileMenuConfig) {
        try {
            FileMenuConfigVO configVO = JSON.parseObject(caseFileMenuConfig, FileMenuConfigVO.class);
            /**
             * 获取主TAB和次TAB
             */
            if (configVO != null) {
                fileMainTab = configVO.getMainTab();
                fileSubTab = configVO.getSubTab();
            }
        } catch (Exception e) {
            Log.i(TAG, "initFileMenuConfig: " + e);
        }
    }

    public ArrayList<FileTabVO> getFileMainTab() {
        return fileMainTab;
    }

    public ArrayList<FileTabVO> getFileSubTab() {
        return fileSubTab;
    }


    /**
     * The trial-host check and the config below read trialBean, so this is reached from the
     * initCourtMessage callbacks after trialBean has loaded.
     */
    public void initVideoRoom(boolean firstInit) {
        // Only the first call seeds the controller placeholder and reads the device type. A later
        // call with firstInit false rebuilds the engine config on top of the existing list.
        if (firstInit) {
            if (trialBean.getIsUseTrialHost() != null && trialBean.getIsUseTrialHost().equals("y")) {
                initTrialPerson();
                //判断是否为主持人机末端设备
                deviceType = trialBean.getCourtScheduleBean().getTrialDeviceType();
                if (isTrialHost()) {
                    VideoModePresenter.getInstance().setEnableModeChange(true);
                }

            } else {
                initCourtPerson(trialBean.getUserbeans());
            }
        }

        if (trialBean == null) {
            return;
        }
        // Only the host part of the Janus URL reaches the engine, through getJanusService; scheme,
        // port and path are dropped.
        URL url = null;
        try {
            url = new URL(trialBean.getJanusConfig().getUrl());
        } catch (MalformedURLException e) {
            Log.e(SystemConst.LOG_TAG, "initVideoRoom url error: " + trialBean.getJanusConfig().getUrl());
        }
        // An effectively final copy, so the anonymous config class can capture the URL.
        URL finalUrl = url;
        // Each getter reads trialBean and loginModel when the engine calls it, so the engine sees
        // the state at that moment, not at construction.
        IJanusConfig config = new IJanusConfig() {
            @Override
            public String getJanusService() {
                return finalUrl.getHost();
            }

            @Override
            public List<String> getIceServerUri() {
                return trialBean.getJanusConfig().getStunServer();
            }

            @Override
            public String getRoomId() {
                return loginModel.getRoomId();
            }

            @Override
            public String getUserId() {
                return loginModel.getUserId();
            }

            @Override
            public String getToken() {
                return loginModel.getToken();
            }

            @Override
            public String getAlinIp() {
                return trialBean.getAlinConfig().getUrl();
            }

            @Override
            public String getAlinPort() {
                return trialBean.getAlinConfig().getPort();
            }

            @Override
            public EglBase getEglBase() {
                return eglBase;
            }

            @Override
            public boolean isV2Janus() {
                // Exactly "V2" selects the V2 protocol; any other value, null included, does not.
                return "V2".equals(trialBean.getJanusConfig().getJanusVersion());
            }

            @Override
            public String getDisplayRole() {
                return getUserBeanById(loginModel.getUserId()).getDisplayRole();
            }

            @Override
            public String getDisplayRoleName() {
                return getUserBeanById(loginModel.getUserId()).getDisplayName();
            }

            @Override
            public String getDisplayRoleScene() {
                UserBean userBeanById = getUserBeanById(loginModel.getUserId());
                // Outside the shangGZ customization the scene string is empty.
                if (!isShangGZCustomize()) {
                    return "";
                }
                //定制配置下,把角色等信息放到SN上去
                String role = userBeanById.getDisplayRole();
                String roleEn = userBeanById.getDisplayRoleEn();
                String name = userBeanById.getDisplayName();
                // Missing parts get fixed placeholders. For example, role "R", an empty English
                // role and name "N" give "SGZ_R_role_N".
                if (role == null || role.isEmpty()) {
                    role = "角色";
                }
                if (roleEn == null || roleEn.isEmpty()) {
                    roleEn = "role";
                }
                if (name == null || name.isEmpty()) {
                    name = "姓名";
                }
                return "SGZ_" + role + "_" + roleEn + "_" + name;
            }

            @Override
            public boolean isUseTrialHost() {
                return JanusPresenter.this.isUseTrialHost();
            }

            @Override
            public boolean isGdGateWay() {
                // True only in trial-host mode with a device type of gdGateway, third_party_device
                // or third_party_trial_host.
                if (trialBean.getCourtScheduleBean() != null && trialBean.getCourtScheduleBean().getTrialDeviceType() != null) {
                    if (trialBean.getIsUseTrialHost().equals("y") && (
                            trialBean.getCourtScheduleBean().getTrialDeviceType().equals(DeviceTypeModel.gdGateway) ||
                                    trialBean.getCourtScheduleBean().getTrialDeviceType().equals("third_party_device") ||
                                    trialBean.getCourtScheduleBean().getTrialDeviceType().equals("third_party_trial_host"))) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getVideoMode(IVideoConfig videoConfig) {
                // The room config is fetched asynchronously and the method returns null right
                // away. The engine receives the mode later through videoConfig.setVideoMode: the
                // room's dpi if present, otherwise DEFAULT_VIDEO_MODE. A network failure is only
                // logged.
                Call<ActionResult> roomConfigCall = yasurService.getRoomConfig(loginModel.getToken());
                roomConfigCall.enqueue(new Callback<ActionResult>() {
                    @Override
                    public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                        ActionResult body = response.body();
                        if (body != null && body.isSuccess()) {
                            RoomConfig roomConfig;
                            if (body.getData() instanceof JSONObject) {
                                roomConfig = JSON.toJavaObject((JSONObject) body.getData(), RoomConfig.class);
                            } else {
                                roomConfig = (RoomConfig) body.getData();
                            }
                            if (roomConfig != null && roomConfig.getDpi() != null) {
                                videoConfig.setVideoMode(roomConfig.getDpi());
                            } else {
                                videoConfig.setVideoMode(SystemConst.DEFAULT_VIDEO_MODE);
                            }
                        } else {
                            videoConfig.setVideoMode(SystemConst.DEFAULT_VIDEO_MODE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ActionResult> call, Throwable t) {
                        Log.e(TAG, "call get room config error: " + t.getMessage());
                    }
                });
                return null;
            }

            /**
             * 判断是否有禁言
             * @return
             */
            @Override
            public boolean getIsMute() {
                return isMute();
            }

            @Override
            public String getYasurPin() {
                return trialBean.getJanusConfig().getYasurPin();
            }

            /**
             * 判断是否隔离
             *
             * @return
             */
            @Override
            public boolean needIsolateMe() {

                // Also shows the isolation modal as a side effect when the local user is isolated.
                // Not isolated while the court message has not loaded.
                boolean res = mCourtMessageBean != null && mCourtMessageBean.isIsolate(loginModel.getUserId(), loginModel);
                if (res) {
                    janusView.setIsolateModalShow(true);
                }

                return res;

            }

            /**
             * 判断是否为旁听角色
             *
             * @return
             */
            @Override
            public boolean isObserver() {
                // An observer is identified only by role code "observer" on the local user's
                // roster entry.
                UserBean userBeanById = getUserBeanById(loginModel.getUserId());
                return userBeanById.getRole().getCode().equals("observer");
            }

            /**
             * 判断法庭软件有没有开启
             * @return
             */
            @Override
            public boolean isOpenCourt() {
                // False until the court message has loaded.
                return mCourtMessageBean != null && mCourtMessageBean.getOpenCourt();
            }

            @Override
            public boolean useVad() {
                // Voice activity detection needs an Alin config with useVad set; with no config it
                // is off.
                AlinBean alinConfig = trialBean.getAlinConfig();
                if (alinConfig == null) {
                    return false;
                }
                return alinConfig.isUseVad();
            }

            @Override
            public boolean isShangGZCustomize() {
                return JanusPresenter.this.isShangGZCustomize();
            }

            @Override
            public boolean canShowSignTableInfoBar() {
                // The bar shows only for a user who is not a controller and has record-confirm
                // permission, pushes audio or video, and whose role code is not collegial_panel. A
                // user with record-confirm and audio-up but no video-up still qualifies.
                UserBean mineUserBean = getUserBeanById(loginModel.getUserId());
                if (mineUserBean == null) {
                    return false;
                }

                RoleBean mineRoleBean = mineUserBean.getRole();
                if (mineRoleBean == null) {
                    return false;
                }
                //具备笔录确认权限，没有音频视频推流的不需要显示提示条
                return !mineRoleBean.isController() && mineRoleBean.isRecordConfirm() && (mineRoleBean.isAudioUp() || mineRoleBean.isVideoUp()) && !TextUtils.equals(mineRoleBean.getCode(), "collegial_panel");
            }

            @Override
            public boolean isTrialHost() {
                return JanusPresenter.this.isTrialHost();
            }

            @Override
            public boolean isTrialHostExt() {
                return JanusPresenter.this.isTrialHostExt();
            }
        };
        IJanusEngineEventHanlder janusEngineEventHanlder = new IJanusEngineEventHanlder() {
            @Override
            public void onInitSuccessful() {
                // Joining starts once the engine reports it is initialized. The permission branch
                // at the end also calls joinRoom directly after initializeEngine.
                janusEngine.joinRoom();
            }

            @Override
            public void onJoinSuccess(String userId, VideoTrack videoTrack) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local stream is handed to the activity so it can control the camera
                        // track later. This casts context to JanusActivity.
                        if (TextUtils.equals(userId, loginModel.getUserId())) {
                            // 当前视频流为本地视频流 记录下来方便后面控制使用
                            ((JanusActivity) context).setLocalVideoTrack(videoTrack);
                        }
                        // Discipline video streams are played in the special player only on host
                        // devices; elsewhere they are added like any other user.
                        if (userId.startsWith("gdv_discipline") && isTrialHost()) {
                            showDisciplineVideo(true, videoTrack);
                        } else {
                            addNewUser(userId, videoTrack);
                        }
                    }
                });
            }

            @Override
            public void onError(String userId, String error) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors for screen-share streams are dropped without showing anything.
                        if (userId != null && userId.startsWith(SCREEN_SHARE_PREFIX)) {
                            return;
                        }
                        UserBean userBeanById = getUserBeanById(userId);
                        // When the user is in the roster, the message is prefixed with their
                        // display name.
                        if (userBeanById != null && userBeanById.getDisplayName() != null) {
                            String dpText = userBeanById.getDisplayName();
                            dpText += error;
                            janusView.showError(dpText);
                        } else {
                            janusView.showError(error);
                        }
                    }
                });
            }

            @Override
            public void onNetWorkConnectError(String code) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network error every track is released before rejoining, so the
                        // rejoin starts without any old video attached.
                        for (PersonVideo personVideo : personVideos) {
                            personVideo.releaseAndClearTrack();
                        }
                        Log.i(SystemConst.LOG_TAG, "收到重连消息");
                        janusEngine.rejoinJanus();
                    }
                });
            }
        };
        // Every command except showErrorMessage and showSignTableInfoBar goes through
        // runOnUIThread, which runs inline when the engine is already on the main thread.
        IJanusCommand iJanusCommand = new IJanusCommand() {
            @Override
            public void refreshRecord() {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        queryTrialRecord();
                    }
                });
            }

            @Override
            public void quit() {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        quitCourt();
                    }
                });
            }

            @Override
            public void evidenceMarkShow(String docname, String docurl, String optname) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        JanusPresenter.this.evidenceMarkShow(docname, docurl, optname);
                    }
                });
            }

            @Override
            public void submitJoins() {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        messageJoinfs();
                    }
                });
            }

            @Override
            public void openCourt(boolean openCourt) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        JanusPresenter.this.openCourt(openCourt);
                    }
                });
            }

            @Override
            public void isolation(String whom, boolean isolation) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        JanusPresenter.this.isolation(whom, isolation);
                        // The isolation list is a JSON object keyed by user id. When it is absent
                        // it is created with this user. Otherwise an entry is written only if the
                        // key already exists or an "observer" key is present; with {"a":true}, a
                        // command for "b" leaves it unchanged.
                        JSONObject jsonObject = JSONObject.parseObject(mCourtMessageBean.getIsolationList());
                        if (jsonObject == null) {
                            jsonObject = new JSONObject();
                            jsonObject.put(whom, isolation);
                            mCourtMessageBean.setIsolationList(jsonObject.toJSONString());
                        } else {
                            if (jsonObject.containsKey(whom) || jsonObject.containsKey("observer")) {
                                jsonObject.put(whom, isolation);
                                mCourtMessageBean.setIsolationList(jsonObject.toJSONString());
                            }
                        }

                    }
                });

            }

            @Override
            public void playDisciplineVideo(boolean show, int videoIndex) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        showDisciplineVideo(show, videoIndex);
                    }
                });

            }

            @Override
            public void noPlay(String whom, boolean noPlay) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        JanusPresenter.this.noPlay(whom, noPlay);
                        // Same rule as the isolation list: the no-play list is created when absent
                        // and otherwise updated only for an existing key or when an "observer" key
                        // is present.
                        JSONObject jsonObject = JSONObject.parseObject(mCourtMessageBean.getNoplayList());
                        if (jsonObject == null) {
                            jsonObject = new JSONObject();
                            jsonObject.put(whom, noPlay);
                            mCourtMessageBean.setNoplayList(jsonObject.toJSONString());
                        } else {
                            //如果字段包含此无视频人 或者是旁听，同步最新数据到消息中
                            if (jsonObject.containsKey(whom) || jsonObject.containsKey("observer")) {
                                jsonObject.put(whom, noPlay);
                                mCourtMessageBean.setNoplayList(jsonObject.toJSONString());
                            }
                        }
                    }
                });
            }

            @Override
            public void mute(String userId, boolean mute) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        JanusPresenter.this.mute(userId, mute);
                    }
                });
            }

            @Override
            public void leving(String userId) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        userleaving(userId);
                    }
                });
            }

            @Override
            public void muteAll(boolean mute) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        muteAllUser(mute);
                    }
                });

            }

            @Override
            public void faceIdentify() {
                runOnUIThread(() -> doFaceIdentify());
            }

            @Override
            public void submitRecordSign(boolean quiet) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        queryNeedSignObject(SystemConst.SIGN_OBJECT_TYPE_RECORD, true, quiet);
                    }
                });

            }

            @Override
            public void submitRecordSign(String type) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null type is stored as "". The record web view then reads it once
                        // through consumePendingRecordType.
                        pendingRecordType = type == null ? "" : type;
                        janusView.showTrialRecordWeb();
                    }
                });
            }

            @Override
            public void submitFileSign() {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        queryNeedSignObject(SystemConst.SIGN_OBJECT_TYPE_FILE, true, false);
                    }
                });
            }

            @Override
            public void refreshFolderList() {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The folder list is refreshed for the evidence tab the view currently has
                        // selected.
                        queryTrialFile(janusView.getCurEvidenceTable());
                    }
                });
            }

            @Override
            public void editRecordNumChange(int number) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        JanusPresenter.this.editRecordNumChange(number);
                    }
                });
            }

            @Override
            public void showErrorMessage(String title, String message) {
                // Unlike the other commands this calls the view directly, on the engine's calling
                // thread.
                janusView.showErrorMessage(title, message);
            }

            @Override
            public void showSignTableInfoBar() {
                janusView.showSignTableInfoBar();
            }
        };

        // The engine is initialized and joined only when both camera and audio permission are
        // already granted; otherwise this method adds nothing past the placeholders.
        if (PermissionUtils.hasSelfPermissions(janusView.getContext(), PERMISSION_ALLOWPERMISSION)) {
            janusEngine.initializeEngine(janusView.getContext(), janusEngineEventHanlder, config, iJanusCommand);
            janusEngine.joinRoom();
        }


    }

    /**
     * False while the court message or the login model is missing.
     */
    public boolean isMute() {
        if (mCourtMessageBean != null && loginModel != null) {
            return mCourtMessageBean.isMute(loginModel.getUserId());
        }
        return false;
    }

    public boolean isNoPlay() {
        if (mCourtMessageBean != null && loginModel != null) {
            return mCourtMessageBean.isNoPlay(loginModel.getUserId());
        }
        return false;
    }

    /**
     * 判断是否为旁听角色
     *
     * @return
     */
    public boolean isObserver() {
        UserBean userBeanById = getUserBeanById(loginModel.getUserId());
        // Throws if the login user is not in the roster, because getUserBeanById then returns
        // null.
        return userBeanById.getRole().getCode().equals("observer");
    }

    /**
     * 是否启用定制配置
     */
    public boolean isShangGZCustomize() {
        if (trialBean != null && trialBean.getCourtConfig() != null) {
            // The customization is on only when the court config's customizeConfig is exactly
            // "shangGZ".
            return TextUtils.equals("shangGZ", trialBean.getCourtConfig().getCustomizeConfig());
        }
        return false;
    }

    /**
     * 是否是主持人机
     *
     * @return
     */
    public boolean isUseTrialHost() {
        if (trialBean != null && trialBean.getIsUseTrialHost() != null) {
            return trialBean.getIsUseTrialHost().equals("y");
        }
        return false;
    }

    /**
     * A read-once value: a pending "x" is returned once, and the next call returns "".
     */
    public String consumePendingRecordType() {
        String type = pendingRecordType;
        pendingRecordType = "";
        return type;
    }


    private static final String[] PERMISSION_ALLOWPERMISSION = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * A screen-share stream id is this prefix plus the sharing user's id, so "screen-u1" belongs
     * to user "u1".
     */
    private static final String SCREEN_SHARE_PREFIX = "screen-";

    //退出庭审
    private void quitCourt() {
        janusView.quitCourt();
    }

    //人脸核验
    private void doFaceIdentify() {
        janusView.showFaceIdentifyDialog(mControllerName);
    }


    /**
     * Resolves a stream id to a UserBean. In trial-host mode the id is matched to a camera
     * config's streamId and a minimal bean is built; otherwise the roster is searched. Ids that
     * are still unresolved are handled as screen share, mixing, ignored mixing audio, or looked up
     * on the server.
     */
    private void addNewUser(String userId, VideoTrack videoTrack) {
        UserBean userBean = null;
        if (trialBean.getIsUseTrialHost() != null && trialBean.getIsUseTrialHost().equals("y")) {
            if (userId != null) {
                TrialConfigBean trialConfigBean = getTrialConfigBean(userId);
                if (trialConfigBean != null && trialConfigBean.getCameraConfig() != null) {
                    userBean = new UserBean();
                    if (trialConfigBean.getCameraConfig() != null) {
                        userBean.setUserId(trialConfigBean.getCameraConfig().getStreamId());
                        userBean.setDisplayName(trialConfigBean.getCameraConfig().getDisplayName());
                    }
                }
            }
        } else {
            userBean = getUserBeanById(userId);
        }
        if (userBean == null) {
            //如果是共享成员的镜头 而且屏幕共享画面的对应流视频存在 切换为该流显示
            if (userId != null && userId.startsWith(SCREEN_SHARE_PREFIX)) {
                addScreenShareUser(userId, videoTrack);
            } else if (userId != null && userId.equals("mixing")) {
                addMixingStream(userId, videoTrack);
            } else if (userId != null && userId.equals("mixing_audio")) {
                //混音流不单独显示
            } else {
                //其他容错工作待开发
                queryAndAddUserBean(userId, videoTrack);
            }
        } else {
            // Logs the seat check with the resolved role and name before the video is placed.
            LogHelper.getInstance().logUpdate(loginModel.getToken(), "info", "userSeatCheck", userBean.getDisplayRole() + userBean.getDisplayName(), userId);
            addNewUser(videoTrack, userBean);
        }

    }

    /**
     * 合成画面存在 称为demo 默认主视频
     */
    private void initMixing() {
        // The mixed-picture placeholder has no track. "mixing" is not a roster id, so it raises
        // _insertedVideoCounts by one.
        PersonVideo mixingVideo = new PersonVideo();
        mixingVideo.setDisplayName("合成画面");
        mixingVideo.setId("mixing");
        personVideos.add(mixingVideo);
        _memoInsertedVideo("mixing");
    }

    /**
     * 增加混合画面用户显示
     *
     * @param userId
     * @param videoTrack
     */
    private void addMixingStream(String userId, VideoTrack videoTrack) {
        // The mixed stream gets a synthetic bean with id "mixing", so the placement rules put it
        // first and mute it.
        UserBean userBean = new UserBean();
        userBean.setUserId(userId);
        userBean.setDisplayRole("合成画面");
        addNewUser(videoTrack, userBean);

    }

    private void addScreenShareUser(String userId, VideoTrack videoTrack) {
        // Strips the prefix to find the sharing seat: "screen-u1" gives "u1". If that user is not
        // in the roster an error is shown and nothing is added.
        String seatId = userId.substring(SCREEN_SHARE_PREFIX.length());
        UserBean seatUser = getUserBeanById(seatId);
        if (seatUser == null) {
            janusView.showError("共享屏幕，未找到对应用户的信息");
            return;
        }
        UserBean userBean = new UserBean();
        userBean.setUserId(userId);
        // The share takes the owner's name with a screen suffix, and copies the owner's role, so
        // role-based checks in addNewUser apply to it.
        userBean.setDisplayName(seatUser.getDisplayName() + "的屏幕");
        userBean.setDisplayRole(seatUser.getDisplayRole());
        userBean.setRole(seatUser.getRole());
        addNewUser(videoTrack, userBean);
    }


    /**
     * 查看用户到底在不在这个直播间里
     *
     * @param userId
     */
    private void queryAndAddUserBean(final String userId, final VideoTrack videoTrack) {
        // Covers streams from users missing in the local roster. On success the user is appended
        // to trialBean's roster so later lookups find it; an unsuccessful result or a failure is
        // only logged.
        yasurService.queryUser(userId, loginModel.getToken()).enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    UserBean userBean;
                    if (body.getData() instanceof JSONObject) {
                        userBean = JSON.toJavaObject((JSONObject) body.getData(), UserBean.class);
                    } else {
                        userBean = (UserBean) body.getData();
                    }
                    trialBean.getUserbeans().add(userBean);
                    LogHelper.getInstance().logUpdate(loginModel.getToken(), "log", "userCheckTrialHost", userBean.getDisplayRole() + userBean.getDisplayName(), userId);
                    addNewUser(videoTrack, userBean);
                } else {
                    Log.e(SystemConst.LOG_TAG, "没有找到用户：" + userId);
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                Log.e(SystemConst.LOG_TAG, "查询用户异常：" + userId);
            }
        });

    }


    /**
     * 添加新用户，如果当前在线列表中有则更新，否则插入当前在线列表
     *
     * @param videoTrack
     * @param userBean
     */
    private void addNewUser(VideoTrack videoTrack, UserBean userBean) {
        // Updates an existing entry with the same id, otherwise creates and places a new one. Both
        // paths read flags from mCourtMessageBean.
        LogHelper.getInstance().logUpdate(loginModel.getToken(), "log", "userCheck", userBean.getDisplayName() + "人员进入", userBean.getUserId());
        String userId = userBean.getUserId();
        String displayName = "";

        //除了自己都提示人员进入
        if (userBean != null && !loginModel.getUserId().equals(userId)) {
            if (userBean.getDisplayRole() != null) {
                displayName += userBean.getDisplayRole() + ":";
            }
            if (userBean.getDisplayName() != null) {
                displayName += userBean.getDisplayName();
            }
            janusView.showToast(displayName + "  " + "进入");
        }
        //先判断列表中有无，有则更新
        for (PersonVideo personVideo : personVideos) {
            if (personVideo.getId().equals(userId)) {
                //还原上一个人的状态，主要是设备切换要加载
                if (mCourtMessageBean != null) {
                    personVideo.setPresent(true);
                    personVideo.setVideoTrack(videoTrack);
                    personVideo.setNoplay(mCourtMessageBean.isNoPlay(userId));
                    personVideo.setMute(mCourtMessageBean.isMute(userId));
                    personVideo.setIsolation(mCourtMessageBean.isIsolate(userId, loginModel));
                    janusView.notifyDataChange();
                    _showMainVideo(personVideo);
                }
                return;
            }
        }

        // New entries are added only after the court message has loaded. Observers are never
        // shown, and clerks only when the court allows it or the stream is a screen share.
        if (userBean != null && mCourtMessageBean != null) {
            //如果进入的是旁听人员 则不将这个人加入列表
            if (!userBean.isObserver()) {
                //书记员除非庭室设置成允许显示或为共享屏幕，否则不显示
                if (userBean.isClerk()) {
                    if (!trialBean.getCourtConfig().getAllowClerkShow() && !userId.startsWith(SCREEN_SHARE_PREFIX)) {
                        return;
                    }
                }
                //显示视频
                PersonVideo currentVideo = createPersonVideo(userBean, videoTrack);
                currentVideo.setNoplay(mCourtMessageBean.isNoPlay(userId));
                currentVideo.setMute(mCourtMessageBean.isMute(userId));
                currentVideo.setIsolation(mCourtMessageBean.isIsolate(userId, loginModel));
                // Placement order: a gateway video-matrix seat goes first, a screen share second
                // when the list is non-empty, "mixing" first and muted, other seat streams after
                // the pinned entries, and everyone else by roster order through _getVideoPosition.
                if (isGdGateway() && userBean.getUserId().startsWith("seat_video_matrix")) {
                    //如果是GD网关的设备视频切换器 放在第一位
                    personVideos.add(0, currentVideo);
                    _showMainVideo(currentVideo);
                } else if (userBean.getUserId().startsWith("screen") && personVideos.size() > 0) {
                    //如果是共享屏幕 放在第二位
                    personVideos.add(1, currentVideo);
                    _showMainVideo(currentVideo);

                } else if (userBean.getUserId().equals("mixing")) {
                    personVideos.add(0, currentVideo);
                    currentVideo.setMute(true);
                    _showMainVideo(currentVideo);
                } else if (userBean.getUserId().startsWith("seat_")) {
                    //座位的话按最后顺位
                    personVideos.add(_insertedVideoCounts, currentVideo);
                    _showMainVideo(currentVideo);
                } else {
                    //计算插入位置
                    int futureVideoIndex = _getVideoPosition(userId);
                    Log.e(TAG, "video position " + futureVideoIndex);
                    personVideos.add(futureVideoIndex, currentVideo);
                }

                // Called after the insert, so the offset _getVideoPosition uses for the next
                // arrival includes this entry if its id is not in the roster.
                _memoInsertedVideo(userBean.getUserId());
                janusView.notifyDataChange();
            }
        }
    }

    /**
     * Only ids absent from the roster display order count as pinned entries.
     */
    private void _memoInsertedVideo(String userId) {
        HashMap<String, Integer> displayOrder = getUsersDisplayOrder();
        if (displayOrder.get(userId) == null) {
            _insertedVideoCounts++;
        }
    }

    /**
     * The mirror of _memoInsertedVideo. It never drops the count below zero.
     */
    private void _memoVideoLeave(String userId) {
        HashMap<String, Integer> displayOrder = getUsersDisplayOrder();
        if (displayOrder.get(userId) == null && _insertedVideoCounts > 0) {
            _insertedVideoCounts--;
        }
    }

    private void _resetInsertedVideo() {
        _insertedVideoCounts = 0;
    }

    /**
     * 人员显示顺序，首次调用时根据人员记录生成
     *
     * @return
     */
    private HashMap<String, Integer> getUsersDisplayOrder() {
        // Built once, from the roster as it is on the first call. Users appended to the roster
        // later are not in it.
        if (_usersDisplayOrder == null) {
            _usersDisplayOrder = new HashMap<>();
        } else {
            return _usersDisplayOrder;
        }
        //根据人员记录位置确定插入的位置
        int index = 0;
        for (UserBean userBean : trialBean.getUserbeans()) {
            if (userBean.isObserver()) {
                if (userBean.getUserId().equals("mixing") && userBean.getUserId().startsWith("screen") && userBean.getUserId().startsWith("seat_")) {
                    continue;
                }
            }
            //考虑多布点问题 存在一个人可能在多个位置 默认认为第一个为主
            if (_usersDisplayOrder.get(userBean.getUserId()) == null) {
                _usersDisplayOrder.put(userBean.getUserId(), index);
            }
            index++;
        }
        return _usersDisplayOrder;
    }

    /**
     * Counts how many present roster videos come at or before this user's roster index, stopping
     * at the first later one and skipping ids outside the roster, then adds the pinned offset.
     * With order a:0, b:1, c:2, list [mixing, a, c] and an offset of 1, b gets 1 + 1 = 2, which
     * gives [mixing, a, b, c]. An id not in the roster returns just the offset.
     */
    private int _getVideoPosition(String userId) {
        HashMap<String, Integer> usersOrder = getUsersDisplayOrder();
        int insertedIndex = 0;
        Integer currentIndex = usersOrder.get(userId);
        if (currentIndex != null) {
            for (PersonVideo pv : personVideos) {
                try {
                    Integer videoIndex = usersOrder.get(pv.getId());
                    if (videoIndex == null) {
                        continue;
                    }
                    Log.e(TAG, "compare video position currentIndex " + currentIndex + " videoIndex " + insertedIndex);
                    if (videoIndex <= currentIndex) {
                        insertedIndex++;
                    } else {
                        break;
                    }
                } catch (Error e) {
                    Log.e(TAG, "_getVideoPosition: ", e);
                }
            }
        }
        Log.e(TAG, "userId: " + userId + "video position index " + insertedIndex + " _insertedVideoCounts " + _insertedVideoCounts);
        return insertedIndex + _insertedVideoCounts;
    }

    /**
     * A null video is ignored, which happens when no entry has a track. Otherwise the view
     * switches first, then the entry is flagged as main.
     */
    private void _showMainVideo(PersonVideo video) {
        if (video == null) {
            return;
        }
        janusView.showMainVideo(video);
        video.setMainVideo(true);
    }

    /**
     * 创建显示用视频对象
     *
     * @param userBean
     * @param videoTrack
     * @return
     */

    private PersonVideo createPersonVideo(UserBean userBean, VideoTrack videoTrack) {
        // A new entry starts present, with operate "download" and status "n". The view is asked to
        // recheck its subscriptions so it can attach the stream.
        PersonVideo pv = new PersonVideo();
        pv.setPresent(true);
        pv.setDisplayRole(userBean.getDisplayRole());
        pv.setDisplayName(userBean.getDisplayName());
        pv.setEntryType(userBean.getEntryType());
        pv.setId(userBean.getUserId());
        pv.setOperate("download");
        pv.setStatus("n");
        janusView.checkSubscribeVideos();
        if (userBean.getRole() != null) {
            pv.setRoleCode(userBean.getRole().getCode());
        }
        pv.setVideoTrack(videoTrack);
        pv.setCurrUserId(loginModel.getUserId());
        return pv;
    }


    //获取直播间中人员信息
    private void initTrialPerson() {
        // Adds a single controller placeholder for the first camera config whose seat type is
        // seat_trial_court. Its stream id is the entry id, and it counts as pinned when that id is
        // not in the roster. trialConfigBeans must be non-null, as initTrialConfigInfo leaves it.
        TrialConfigBean controlConfigBean = getControlConfigBean(trialConfigBeans);
        for (TrialConfigBean trialConfigBean : trialConfigBeans) {
            if (trialConfigBean != null && trialConfigBean.getCameraConfig() != null &&
                    trialConfigBean.getCameraConfig().getSeatType() != null) {
                if (trialConfigBean.getCameraConfig().getSeatType().equals("seat_trial_court")) {
                    if (controlConfigBean != null) {
                        PersonVideo controllerVideo = new PersonVideo();
                        controllerVideo.setController(true);
                        controllerVideo.setDisplayName(controlConfigBean.getCameraConfig().getDisplayName());
                        controllerVideo.setId(controlConfigBean.getCameraConfig().getStreamId());
                        personVideos.add(controllerVideo);
                        _memoInsertedVideo(controlConfigBean.getCameraConfig().getStreamId());
                    }
                    break;
                }
            }
        }
    }

    private void initCourtPerson(List<UserBean> userBeans) {
        // Adds a placeholder for the first real controller user, marked absent until that user's
        // stream arrives. It also stores the controller name for face identification.
        UserBean controlUserBean = getControlUserBean(userBeans);
        if (controlUserBean != null) {
            PersonVideo controllerVideo = new PersonVideo();
            controllerVideo.setId(controlUserBean.getUserId());
            controllerVideo.setPresent(false);
            controllerVideo.setController(true);
            controllerVideo.setDisplayName(controlUserBean.getDisplayName());
            controllerVideo.setDisplayRole(controlUserBean.getDisplayRole());
            controllerVideo.setEntryType(controlUserBean.getEntryType());
            controllerVideo.setId(controlUserBean.getUserId());
            controllerVideo.setCurrUserId(loginModel.getUserId());
            controllerVideo.setRoleCode(controlUserBean.getRole().getCode());
            personVideos.add(controllerVideo);
            mControllerName = controlUserBean.getDisplayName();
        }
    }

    private void userleaving(String userId) {

        // On a host device a leaving discipline stream only closes the discipline player.
        if (userId.startsWith("gdv_discipline") && isTrialHost()) {
            janusView.hideDisciplineVideo();
        } else {
            for (int i = 0; i < personVideos.size(); i++) {
                PersonVideo personVideo = personVideos.get(i);
                if (userId.equals(personVideo.getId())) {
                    String displayName = "";
                    //除了领座员以外全部移除
                    if (!personVideo.isController()) {
                        personVideos.remove(i);
                        personVideo.releaseSink();
                        _memoVideoLeave(userId);
                    }

                    // The main view moves to the first entry that still has a track, or stays
                    // unchanged if none has one.
                    _showMainVideo(_getFirstPersonVideoWithVideoTrack());
                    personVideo.setPresent(false);
                    janusView.notifyDataChange();
                    if (personVideo.getDisplayRole() != null) {
                        displayName += personVideo.getDisplayRole() + ":";
                    }
                    displayName += personVideo.getDisplayName() + " " + "退出庭审";
                    LogHelper.getInstance().logUpdate(loginModel.getToken(), "log", "userCheck", personVideo.getDisplayName() + "人员退出", userId);
                    janusView.showToast(displayName);
                    janusView.checkSubscribeVideos();

                    return;
                }
            }

        }

    }

    /**
     * 找到第一个分配了视频流的人
     *
     * @return
     */
    private PersonVideo _getFirstPersonVideoWithVideoTrack() {
        // Returns the first entry in list order with a non-null track, or null.
        for (int i = 0; i < personVideos.size(); i++) {
            PersonVideo pVideo = personVideos.get(i);
            if (pVideo.getVideoTrack() != null) {
                return pVideo;
            }
        }
        return null;
    }

    /**
     * 禁音所有人
     *
     * @param mute
     */
    private void muteAllUser(boolean mute) {
        // Every entry is flagged and its row refreshed one index at a time. The court message's
        // muteAll is updated when loaded, and the local microphone follows the same state.
        for (int i = 0; i < personVideos.size(); i++) {
            PersonVideo personVideo = personVideos.get(i);
            personVideo.setMute(mute);
            janusView.notifyVideoUpdate(i);

        }
        if (mCourtMessageBean != null) {
            mCourtMessageBean.setMuteAll(mute);
        }
        muteMine(mute);
    }


    /**
     * 禁言某人
     *
     * @param userId
     * @param mute
     */
    public void mute(String userId, boolean mute) {

        // Acts on the first entry with this id and shows a toast. For the local user it also
        // toggles the engine's audio. An id that is not in the list changes nothing, even the
        // local user's own.
        for (int i = 0; i < personVideos.size(); i++) {
            PersonVideo personVideo = personVideos.get(i);
            if (userId.equals(personVideo.getId())) {
                personVideo.setMute(mute);
                janusView.notifyVideoUpdate(i);
                StringBuilder text = new StringBuilder();
                if (loginModel.getUserId().equals(userId)) {
                    text.append("您的");
                } else {
                    text.append(personVideo.getDisplayName()).append("的");
                }
                text.append("音频").append(mute ? "被禁止" : "已恢复");
                janusView.showToast(text.toString());
                if (loginModel.getUserId().equals(userId)) {
                    muteMine(mute);
                    janusView.muteMine(mute);
                }
                break;
            }
        }
    }

    /**
     * true turns the engine's audio track off and false turns it on; the view's mute button
     * follows.
     */
    public void muteMine(boolean mute) {
        if (mute) {
            janusEngine.enableAudio(false);
        } else {
            janusEngine.enableAudio(true);
        }
        janusView.muteMine(mute);
    }

    /**
     * 隔离
     *
     * @param userId
     * @param isolate
     */
    private void isolation(String userId, boolean isolate) {
        // Isolating the local user hides the trial record and shows the isolation modal. Either
        // way the mute control's clickability is set to the isolation state.
        for (int i = 0; i < personVideos.size(); i++) {
            PersonVideo personVideo = personVideos.get(i);
            if (userId.equals(personVideo.getId())) {
                personVideo.setIsolation(isolate);
                janusView.notifyVideoUpdate(i);
                if (isolate) {
                    StringBuilder text = new StringBuilder();
                    if (loginModel.getUserId().equals(userId)) {
                        text.append("您已");
                        janusView.hideTrialRecord();
                        janusView.setIsolateModalShow(true);
                    } else {
                        text.append(personVideo.getDisplayName()).append("已");
                    }
                    janusView.setMuteClickAble(true);
                    text.append("被隔离，暂时无法接收语音通讯请耐心等待隔离解除");
                    janusView.showToast(text.toString());

                } else {
                    if (loginModel.getUserId().equals(userId)) {
                        janusView.setIsolateModalShow(false);
                    }
                    janusView.setMuteClickAble(false);
                }
                break;
            }
        }
    }

    /**
     * 关闭自己的video
     *
     * @param mute
     */
    public void enableMineVideo(boolean mute) {
        // The flag is inverted: true disables the local video and false enables it.
        janusEngine.enableVideo(!mute);
    }


    /**
     * 关闭视频推流接口
     *
     * @param userId
     * @param noPlay
     */
    public void noPlay(String userId, boolean noPlay) {

        // Updates the first entry with this id. For the local user the camera is also switched
        // through enableMineVideo, so noPlay true stops the local video.
        for (int i = 0; i < personVideos.size(); i++) {
            PersonVideo personVideo = personVideos.get(i);
            if (userId.equals(personVideo.getId())) {
                boolean isSelf = loginModel.getUserId().equals(userId);
                personVideo.setNoplay(noPlay);
                janusView.notifyVideoUpdate(i);
                if (isSelf) {
                    enableMineVideo(noPlay);
                }
                StringBuilder text = new StringBuilder();
                if (isSelf) {
                    text.append("您的");
                } else {
                    text.append(personVideo.getDisplayName()).append("的");

                }
                text.append("视频").append(noPlay ? "被禁止" : "已恢复");
                janusView.showToast(text.toString());
                break;
            }
        }
    }


    /**
     * Needs the court message. Opening shows the black modal with the court logo and starts the
     * one-second status timer; closing only hides the modal and leaves the timer running.
     */
    private void openCourt(boolean openCourt) {
        if (mCourtMessageBean != null) {
            mCourtMessageBean.setOpenCourt(openCourt);
            mCourtMessageBean.updateCourtOperation(openCourt);
            if (openCourt) {
                janusView.showBlackModal(true, trialBean.getCourtConfig().getLogo());
                startUpdateStatusBySec();
            } else {
                janusView.showBlackModal(false, trialBean.getCourtConfig().getLogo());
            }
        }
    }

    //移动直播转码服务 将主持人加入直播源
    private void messageJoinfs() {
        // Sent only when live streaming is enabled. The room id must parse as a long, and any
        // exception is only logged.
        if (trialBean.getCourtConfig().isLive() || trialBean.getCourtConfig().isXsyLive()) {
            try {
                org.json.JSONObject jo = new org.json.JSONObject();
                org.json.JSONObject jo_msg = new org.json.JSONObject();
                jo_msg.put(REQUEST, "joinfs");
                jo_msg.put("room", Long.parseLong(mLoginModel.getRoomId()));
                jo_msg.put("join", true);
                jo_msg.put("participant", mLoginModel.getUserId());
                jo.put(JanusEngine.MESSAGE, jo_msg);
                mJanusEngine.sendMessage(jo);
            } catch (Exception e) {
                Log.e(SystemConst.LOG_TAG, "发送直播信令失败");
            }
        }
    }

    /**
     * 增加切换无纸化显示文件
     *
     * @param docname
     * @param docurl
     * @param optname
     */
    private void evidenceMarkShow(String docname, String docurl, String optname) {

        //先关闭其他所有activity
        ActivityCollector.finishAll();
        String filesurl = docurl;
        if (!docname.equals("")) {
            fileFormat = parseFormat(docname);
            // Everything from the first "&tk" on is replaced with the current token:
            // "u?a=1&tk=old&b=2" becomes "u?a=1&tk=" plus the token, dropping "&b=2" as well.
            filesurl = filesurl.split("&tk")[0] + "&tk=" + loginModel.getToken();
            // png, jpg, jpeg, bmp and webp open in the web preview as images. Other files open in
            // FileDisplayActivity 200 ms later, through a Handler on the calling thread's looper.
            if (TextUtils.equals(fileFormat, "png") || TextUtils.equals(fileFormat, "jpg") || TextUtils.equals(fileFormat, "jpeg") || TextUtils.equals(fileFormat, "bmp") || TextUtils.equals(fileFormat, "webp")) {
                //图片文件单独处理
                startFileTrialWebActivity(filesurl, docname, SystemConst.EVIDENCE_TYPE_IMAGE, optname);
            } else {
                String finalFilesurl = filesurl;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFileDisplayActivity(finalFilesurl, docname, optname);
                    }
                }, 200);
            }

        }
    }

    /**
     * 解析文件格式，取文件名的扩展名
     */
    private String parseFormat(String filesname) {
        // Takes the text after the last dot, trimmed and lower-cased: "Report.PDF " gives "pdf". A
        // name without a dot is returned whole, since lastIndexOf gives -1 and the substring
        // starts at 0.
        String extension = filesname.substring(filesname.lastIndexOf(".") + 1);
        return extension.trim().toLowerCase();
    }

    //打开网页预览，type 10为图片，20为Office文件
    private void startFileTrialWebActivity(String url, String docname, int type, String optname) {
        Bundle bundle = new Bundle();
        // The file type chooses the bundle key the web activity reads the URL from. Any other type
        // passes only the name.
        switch (type) {
            case SystemConst.EVIDENCE_TYPE_OFFICE:
                bundle.putString(SystemConst.EVIDENCE_OFFICE_URL, url);
                break;
            case SystemConst.EVIDENCE_TYPE_IMAGE:
                bundle.putString(SystemConst.EVIDENCE_IMAGE_URL, url);
                break;
            default:
                break;
        }
        bundle.putString(SystemConst.EVIDENCE_NAME, docname);
        Intent intent = new Intent(context, TrialWebActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivity(intent);

    }

    //打开文件预览页
    private void startFileDisplayActivity(String url, String docname, String optname) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra("fileUrl", url);
        intent.putExtra("fileName", docname);
        ((Activity) context).startActivity(intent);
    }

    //播放庭审纪律视频，根据通知内容显示
    private void showDisciplineVideo(boolean show, int videoIndex) {
        // The config holds a JSON array of video entries. A negative index passes the whole raw
        // string to the view, as does a string that fails to parse; otherwise the entry's mediaUrl
        // at that index is shown.
        String disciplineVideoInfoList = trialBean.getCourtConfig().getTrailDisciplineVideoUrl();
        if (videoIndex < 0) {
            janusView.showDisciplineVideo(show, disciplineVideoInfoList);
        } else {
            JSONArray jsonArray;
            try {
                jsonArray = JSONArray.parseArray(disciplineVideoInfoList);
            } catch (Exception e) {
                janusView.showDisciplineVideo(show, disciplineVideoInfoList);
                return;
            }
            JSONObject videoInfoJson = null;
            if (jsonArray != null) {
                videoInfoJson = jsonArray.getJSONObject(videoIndex);
            }
            if (videoInfoJson != null) {
                ConfigVideoUrl disciplineVideoInfo = videoInfoJson.toJavaObject(ConfigVideoUrl.class);
                janusView.showDisciplineVideo(show, disciplineVideoInfo.getMediaUrl());
            }
        }
    }

    /**
     * The live discipline stream from the engine is shown in the same player used for the
     * configured URLs.
     */
    private void showDisciplineVideo(boolean show, VideoTrack mediaTrack) {
        janusView.showDisciplineVideo(show, mediaTrack);
    }

    /**
     * 获取视频源
     *
     * @return
     */
    public List<PersonVideo> getPersonVideos() {
        return personVideos;
    }

    public PersonVideo getPersonVideo(int index) {
        // Out-of-range indexes, negative ones included, give null instead of throwing.
        if (index < personVideos.size() && index >= 0) {
            return personVideos.get(index);
        } else {
            return null;
        }
    }

    /**
     * 调出语音记录
     */
    public void showVoiceContent() {
        janusView.showSpeechContent(mAlinRecordHelper.getmAlinRecords());
    }


    /**
     * 证据文件夹查询，作为侧滑抽屉使用，只显示文件夹
     */

    public void queryEvidence() {
        // Loads the evidence folders for the side drawer. The payload is a JSONArray re-parsed
        // into EvidenceAndFolderVO, or a list fastjson has already built.
        Call<ActionResult> queryFolder = yasurService.queryEvidenceFolder(loginModel.getToken());
        queryFolder.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    List<EvidenceAndFolderVO> evidenceAndFolderVOS;
                    if (body.getData() instanceof JSONArray) {
                        JSONArray arrays = (JSONArray) body.getData();
                        String jsonString = arrays.toJSONString();
                        evidenceAndFolderVOS = JSONObject.parseArray(jsonString, EvidenceAndFolderVO.class);
                    } else {
                        evidenceAndFolderVOS = (List<EvidenceAndFolderVO>) body.getData();
                    }
                    janusView.fillEvidences(evidenceAndFolderVOS);
                } else {
                    janusView.showError(body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用queryEvidenceFolder出错");
            }
        });
    }

    /**
     * 根据当前选中的证据标签查询对应类型的文件
     *
     * @param tabSelected 选中的标签
     */
    public void queryTrialFile(Integer tabSelected) {
        // After the files load, the roster is filtered to users whose role code
        // CaseInfoModel.isInCourt accepts. The view gets those ids along with the files and the
        // tab.
        Call<ActionResult> queryFolder = yasurService.queryTrialFile(loginModel.getToken(), tabSelected);
        queryFolder.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    List<FolderQueryVO> folderQueryVOS;
                    if (body.getData() instanceof JSONArray) {
                        JSONArray arrays = (JSONArray) body.getData();
                        String jsonString = arrays.toJSONString();
                        folderQueryVOS = JSONObject.parseArray(jsonString, FolderQueryVO.class);
                    } else {
                        folderQueryVOS = (List<FolderQueryVO>) body.getData();
                    }
                    List<UserBean> userbeans = trialBean.getUserbeans();
                    ArrayList<String> inCourtUserIds = new ArrayList<>();
                    for (UserBean bean : userbeans) {
                        if (CaseInfoModel.isInCourt(bean.getRole().getCode())) {
                            inCourtUserIds.add(bean.getUserId());
                        }
                    }
                    janusView.fillEvidences(folderQueryVOS, tabSelected, inCourtUserIds);
                } else {
                    janusView.showError(body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                Log.i(TAG, "onFailure: " + t);

                janusView.showError("调用queryTrialFile出错");
            }
        });
    }


    /**
     * 获取庭审记录
     */
    public void queryTrialRecord() {
        // No request is made; the view gets an empty record plus the case info, or a retry error
        // if the trial has not loaded.
        if (trialBean == null || trialBean.getCaseInfo() == null) {
            janusView.showError("请重试");
        } else {
            janusView.setTrialRecord("", trialBean.getCaseInfo());
        }
    }

    /**
     * 获取需要签名的笔录，或者证据文件，入参queryType  records或者file
     *
     * @param queryType
     * @param isFromJanus 区分调用来源，如果笔录设置了可以质证，需要判断是否是从Janus调用的处理方案不同
     */
    public void queryNeedSignObject(String queryType, boolean isFromJanus, boolean quiet) {
        // For the record type, only the first item counts, and its sign object id is stored for
        // confirmSign. For the file type, the items with needSign "y" and isSigned "n" are
        // counted, so two such items give 2. quiet only changes how an unsuccessful result is
        // handled.
        Call<ActionResult> queryCall = yasurService.getNeedSignObject(loginModel.getToken(), queryType);
        queryCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    List<SignUserResultVO> signUserList;
                    if (body.getData() instanceof JSONArray) {
                        JSONArray array = (JSONArray) body.getData();
                        String jsonString = array.toJSONString();
                        signUserList = JSONObject.parseArray(jsonString, SignUserResultVO.class);
                    } else {
                        signUserList = (List<SignUserResultVO>) body.getData();
                    }
                    if (TextUtils.equals(queryType, SystemConst.SIGN_OBJECT_TYPE_RECORD)) {
//                        笔录签名，应当只配置一个签名对象，后端提供，签名可以从第一条取
                        if (!signUserList.isEmpty()) {
                            SignUserResultVO vo = signUserList.get(0);
                            signObjectSecurityId = vo.getSignObjectSecurityId();
                            LogHelper.getInstance().logUpdate(loginModel.getToken(), "info", "signObjectCheck0", signObjectSecurityId);
                            isRecordConfirmed = TextUtils.equals(vo.getIsSigned(), "y");
                            janusView.showTrialRecordConfirm(isRecordConfirmed, isFromJanus);

                        } else {
                            janusView.hideTrialRecordConfirm();
                        }
                    } else if (TextUtils.equals(queryType, SystemConst.SIGN_OBJECT_TYPE_FILE)) {
                        int noSignedNum = 0;
                        //筛选看有多少自己未签名的
                        for (SignUserResultVO vo : signUserList) {
                            //needSign =y 且 isSigned = n的
                            if (TextUtils.equals(vo.getNeedSign(), "y") && TextUtils.equals(vo.getIsSigned(), "n")) {
                                noSignedNum++;
                            }
                        }
                        janusView.showMySignFileList(noSignedNum);
                    }
                } else {
                    if (quiet) {
                        janusView.hideTrialRecordConfirm();
                    } else {
                        janusView.showError(body.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用queryNeedSignObject出错");
            }
        });
    }

    /**
     * Stops the engine, the speech record helper and the status timer, and leaves the video mode,
     * so a presenter that is gone no longer acts on a mode switch.
     */
    public void onDestory() {
        janusEngine.destory();
        mAlinRecordHelper.stop();
        stopUpdateStatus();
        VideoModePresenter.getInstance().videoMode.removeSubscriber(videoModeSubscriber);
    }

    /**
     * Retry counter for doGetSignResult during a record confirmation; it is reset to 0 on success
     * and when the retries give up.
     */
    private int retryDoGetSignResultNum = 0;

    /**
     * Polls for the signing result by mRequestToken. On success the view is updated, the room is
     * told, and queryFinishSign moves the flow on.
     */
    public void doGetSignResult() {
        Call<ActionResult> queryCall = yasurService.getSignResult(loginModel.getToken(), mRequestToken);
        queryCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess() && body.getData() != null) {
                    if (isConfirmRecordRequest) {
                        janusView.saveTrialRecorded(true);
                    } else {
                        janusView.showNeedSignEvidence();
                    }
                    FingerStampResultDTO signResult;
                    if (body.getData() instanceof JSONObject) {
                        signResult = JSON.toJavaObject((JSONObject) body.getData(), FingerStampResultDTO.class);
                    } else {
                        signResult = (FingerStampResultDTO) body.getData();
                    }
                    // The seal resource id is stored before queryFinishSign runs, because its
                    // success callback sends it.
                    sealResourceId = signResult.getSealResourceId();
                    //janusEngine消息通知对方
                    sentRecordOkMessage(loginModel.getUserId());
                    //调用接口，推进子流程
                    queryFinishSign();
                    retryDoGetSignResultNum = 0;
                } else {
                    // Only record confirmations retry, and without any delay. Requests 2 to 4
                    // follow failures at counter 0, 1 and 2; the fourth failure sees 3 and gives
                    // up, resetting the counter and marking the record unsaved. Evidence failures
                    // change nothing.
                    if (isConfirmRecordRequest) {
                        if (retryDoGetSignResultNum > 2) {
                            retryDoGetSignResultNum = 0;
                            janusView.showError("确认笔录失败，请重新确认并签名");
                            janusView.saveTrialRecorded(false);
                        } else {
                            retryDoGetSignResultNum++;
                            doGetSignResult();
                        }

                    }

                }

            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用getSignResult出错");
            }
        });
    }

    /**
     * Completes the signing with the "finger" sign type, the stored sign object id and the QR
     * request token. On success the seal image id is sent to the room.
     */
    public void queryFinishSign() {
        SignFinishVO signFinishVO = new SignFinishVO();
        signFinishVO.setTk(loginModel.getToken());
        signFinishVO.setSignObjectSecurityId(signObjectSecurityId);
        signFinishVO.setQrCodeToken(mRequestToken);
        signFinishVO.setUserSignType("finger");
        Call<ActionResult> queryCall = yasurService.finishSign(signFinishVO);
        queryCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    //需要janusEngine发送消息告诉对方展示手写图片
                    sentSealResourceMessage(sealResourceId);
                } else {
                    janusView.showError(body.getMessage());
                }

            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用finishSign出错");
            }
        });
    }


    /**
     * 发送pad上看到的签字
     *
     * @param sealResourceId
     */
    private void sentSealResourceMessage(String sealResourceId) {
        // The inner msg is a JSON string inside the message object, and the room id must parse as
        // a long. Failures are only logged.
        org.json.JSONObject jo = new org.json.JSONObject();
        org.json.JSONObject jo_msg = new org.json.JSONObject();
        try {
            jo_msg.put(REQUEST, "msg");
            jo_msg.put("room", Long.parseLong(loginModel.getRoomId()));
            String msg = "{" + "\"type\":\"confirm\"" + "," + "\"userId\":\"" + loginModel.getUserId()
                    + "\"" + "," + "\"sealResourceId\":\"" + sealResourceId + "\"" + "}";
            jo_msg.put("msg", msg);
            jo.put(JanusEngine.MESSAGE, jo_msg);
            janusEngine.sendMessage(jo);
        } catch (Exception e) {
            Log.e(SystemConst.LOG_TAG, "sentSealResourceMessage:发送手写签图片消息失败");
        }
    }


    public CaseInfoModel createCaseInfo() {

        // Builds the case view model from the loaded trial. multiLangConfigBean may still be null
        // here.
        return CaseInfoModel.createModel(trialBean, context, multiLangConfigBean);
    }

    /**
     * isFromInitTrialInfo marks the start-up path. It continues to initVideoRoom after a parsed
     * response or a network failure, but a null body returns early and stops the chain.
     */
    public void initCourtMessage(boolean isFromInitTrialInfo) {
        Call<ActionResult<String>> courtMessage = yasurService.getCourtMessage(loginModel.getToken());

        courtMessage.enqueue(new Callback<ActionResult<String>>() {

            @Override
            public void onResponse(Call<ActionResult<String>> call, Response<ActionResult<String>> response) {
                ActionResult<String> body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    //将返回的json字符串转换成 CourtMessageBean
                    mCourtMessageBean = JSON.parseObject(body.getData(), CourtMessageBean.class);
                    if (mCourtMessageBean == null) {
                        mCourtMessageBean = new CourtMessageBean();
                    }
                    //如果被禁言了 界面相应操作
                    boolean mute = isMute();
                    janusView.muteMine(mute);
                    mute(loginModel.getUserId(), mute);
                    janusView.noPlay(isNoPlay());
                    // The mute control is changed here only when the user is isolated, and then it
                    // is set to true.
                    if (mCourtMessageBean.isIsolate(loginModel.getUserId(), loginModel)) {
                        janusView.setMuteClickAble(mCourtMessageBean.isIsolate(loginModel.getUserId(), loginModel));
                    }
                    if (mCourtMessageBean.getOpenCourt()) {
                        janusView.showBlackModal(true, trialBean.getCourtConfig().getLogo());

                    } else {
                        janusView.showBlackModal(false, trialBean.getCourtConfig().getLogo());
                    }
                    // With the court open, a one-second status timer starts. Otherwise the
                    // scheduled time is shown, formatted as year.month.day, an AM/PM marker and
                    // 12-hour time.
                    if (mCourtMessageBean.isCourtOpen()) {
                        startUpdateStatusBySec();
                    } else {
                        String schedule = multiLangConfigBean != null && multiLangConfigBean.getPanelCaseSchedule() != null ? multiLangConfigBean.getPanelCaseSchedule() : context.getString(R.string.trial_info_schedule);
                        String scheduleTime = trialBean.getCaseInfo().getScheduleTime() != null ? new SimpleDateFormat("yyyy.MM.dd aa hh:mm", Locale.CHINA).format(trialBean.getCaseInfo().getScheduleTime()) : "";
                        janusView.showMainWaitingTime(schedule + ": " + scheduleTime);
                    }
                }
                if (isFromInitTrialInfo) {
                    initVideoRoom(isFromInitTrialInfo);
                }
            }

            @Override
            public void onFailure(Call<ActionResult<String>> call, Throwable t) {
                janusView.showError("调用getCourtMessage出错");
                if (isFromInitTrialInfo) {
                    initVideoRoom(isFromInitTrialInfo);
                }
            }
        });
    }

    /**
     * Any earlier timer is cancelled and a new one fires at once and then every 1000 ms. Each tick
     * hops to the UI thread and refreshes the status while the court message exists.
     */
    private void startUpdateStatusBySec() {
        if (mOpenCourtTimer != null) {
            stopUpdateStatus();
        }
        mOpenCourtTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCourtMessageBean != null) {
                            updateStatusInfo();
                        }
                    }
                });
            }
        };
        mOpenCourtTimer.schedule(timerTask, 0, 1000);
    }

    private void stopUpdateStatus() {
        // A cancelled Timer cannot be reused, which is why startUpdateStatusBySec creates a new
        // one.
        mOpenCourtTimer.cancel();
    }

    private void runOnUIThread(Runnable runnable) {
        // Runs inline on the main thread, otherwise posts through the activity. context must be an
        // Activity for that post.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    private void updateStatusInfo() {
        // The status text and the "role: name openTime" line are both computed from the current
        // court message on each tick.
        String trialing = mCourtMessageBean.getCourtStatusStr(context);
        String openTime = getCourtOpenString(mCourtMessageBean);
        janusView.updateTrialing(trialing, openTime);
    }

    private String getCourtOpenString(CourtMessageBean courtMessageBean) {
        // With no controller user, the open-time line is empty even when the court is open.
        List<UserBean> users = trialBean.getUserbeans();
        UserBean controlUserBean = getControlUserBean(users);
        if (controlUserBean == null) {
            return "";
        }
        String text = controlUserBean.getDisplayRole() + ": " + controlUserBean.getDisplayName();

        text += " " + courtMessageBean.getOpenTimeStr();
        return text;
    }

    private TrialConfigBean getControlConfigBean(List<TrialConfigBean> trialConfigBeans) {
        TrialConfigBean controlConfigBean = null;
        // Returns the first camera config whose seat type is seat_trial_court, or null.
        for (TrialConfigBean trialConfigBean : trialConfigBeans) {
            if (trialConfigBean.getCameraConfig() != null && trialConfigBean.getCameraConfig().getSeatType() != null && trialConfigBean.getCameraConfig().getSeatType().equals("seat_trial_court")) {
                controlConfigBean = trialConfigBean;
                break;
            }
        }
        return controlConfigBean;
    }

    /**
     * 找到专门的领座员 或者控制台用户
     *
     * @param list
     * @return
     */
    private UserBean getControlUserBean(List<UserBean> list) {
        // The first roster entry whose role is trial_court or a controller and whose user type is
        // real_user. Roster order decides when there are several.
        for (UserBean bean : list) {
            if ((bean.getRole().getCode().equals("trial_court") || bean.getRole().isController()) && bean.getUserType().equals("real_user")) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Returns null when no host configs are loaded or no camera streamId matches.
     */
    private TrialConfigBean getTrialConfigBean(String userId) {
        if (trialConfigBeans != null) {
            for (TrialConfigBean trialConfigBean : trialConfigBeans) {
                if (trialConfigBean.getCameraConfig() != null) {
                    if (userId.equals(trialConfigBean.getCameraConfig().getStreamId())) {
                        return trialConfigBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据用户id 获取用户信息
     *
     * @param id
     * @return
     */
    private UserBean getUserBeanById(String id) {
        // Linear search of the roster, returning null when nothing matches. id must not be null,
        // because equals is called on it.
        for (UserBean userBean : trialBean.getUserbeans()) {
            if (id.equals(userBean.getUserId())) {
                return userBean;
            }
        }
        return null;
    }

    private void sentRecordOkMessage(String userId) {
        org.json.JSONObject jo = new org.json.JSONObject();
        org.json.JSONObject jo_msg = new org.json.JSONObject();
        try {
            jo_msg.put(REQUEST, "msg");
            jo_msg.put("room", Long.parseLong(loginModel.getRoomId()));
            String msg;
            // The room is told whether a record or a file confirmation succeeded, using the flag
            // set by confirmSign or doGetSignQrCode.
            if (isConfirmRecordRequest) {
                msg = "{" + "\"type\":\"confirmRecordSign\"" + "," + "\"userId\":\"" + userId + "\"" + "}";
            } else {
                msg = "{" + "\"type\":\"confirmFileSign\"" + "," + "\"userId\":\"" + userId + "\"" + "}";
            }

            jo_msg.put("msg", msg);
            jo.put(JanusEngine.MESSAGE, jo_msg);
            janusEngine.sendMessage(jo);
        } catch (Exception e) {
            Log.e(SystemConst.LOG_TAG, "sentRecordOkMessage: 发送笔录确认消息失败");
        }
    }


    /**
     * Opens the signing page for a result with REQUEST_CODE_SIGN. The activity receives the
     * outcome in its result callback.
     */
    public void startTrialWebActivity(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(SystemConst.SIGN_TARGET_URL, url);
        Intent intent = new Intent(context, TrialWebActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, SystemConst.REQUEST_CODE_SIGN);
    }


    /**
     * 庭审二维码中转
     *
     * @param qrCodeVO
     */
    public void confirmSign(QrCodeVO qrCodeVO) {
        // A null argument becomes a new VO. An empty sign object id means a record confirmation
        // using the id from queryNeedSignObject; a given id means evidence, and it replaces the
        // stored one.
        if (qrCodeVO == null) {
            qrCodeVO = new QrCodeVO();
        }
        qrCodeVO.setTk(loginModel.getToken());
        if (TextUtils.isEmpty(qrCodeVO.getSecuritySignObjectId())) {
            qrCodeVO.setSecuritySignObjectId(signObjectSecurityId);
            isConfirmRecordRequest = true;
        } else {
            //这种情况是证据签名进来的
            signObjectSecurityId = qrCodeVO.getSecuritySignObjectId();
            isConfirmRecordRequest = false;
        }
        LogHelper.getInstance().logUpdate(loginModel.getToken(), "info", "signObjectCheck", signObjectSecurityId);
        Call<ActionResult> queryCall = yasurService.genQrCode(qrCodeVO);
        queryCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    //跳转到签名页面让用户签字
                    QrcodeDTO qr;
                    if (body.getData() instanceof JSONObject) {
                        qr = JSON.toJavaObject((JSONObject) body.getData(), QrcodeDTO.class);
                    } else {
                        qr = (QrcodeDTO) body.getData();
                    }
                    String targetUrl = qr.getTargetUrl();
                    LogHelper.getInstance().logUpdate(loginModel.getToken(), "info", "signTargetUrl", targetUrl);
                    // The request token is stored before the signing page opens, so
                    // doGetSignResult and queryFinishSign can use it afterwards.
                    mRequestToken = qr.getRequestToken();
                    startTrialWebActivity(targetUrl);
                } else {
                    janusView.showError(body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用getSignQrCode出错");
            }
        });
    }


    /**
     * Sets the same state as confirmSign. Any non-null response, successful or not, shows the sign
     * confirmation, and the QR result is not read.
     */
    public void doGetSignQrCode(QrCodeVO qrCodeVO) {
        if (qrCodeVO == null) {
            qrCodeVO = new QrCodeVO();
        }
        qrCodeVO.setTk(loginModel.getToken());
        if (TextUtils.isEmpty(qrCodeVO.getSecuritySignObjectId())) {
            qrCodeVO.setSecuritySignObjectId(signObjectSecurityId);
            isConfirmRecordRequest = true;
        } else {
            //这种情况是证据签名进来的
            signObjectSecurityId = qrCodeVO.getSecuritySignObjectId();
            isConfirmRecordRequest = false;
        }
        Call<ActionResult> queryCall = yasurService.genQrCode(qrCodeVO);
        queryCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                janusView.showSignConfirm();
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用getSignQrCode出错");
            }
        });
    }

    /**
     * signCardType填充
     */
    public void doGetSignCardType() {
        // The card types keep the server's order through a LinkedHashMap, and "macao_permit" is
        // removed. initQrCodeVO is null if getPersonInfo has not succeeded yet.
        Call<ActionResult> queryCall = yasurService.getSignCardType();
        queryCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    LinkedHashMap<String, String> cardTypesMap;
                    if (body.getData() instanceof JSONObject) {
                        cardTypesMap = JSONObject.parseObject(body.getData().toString(), new TypeReference<LinkedHashMap<String, String>>() {
                        });
                    } else {
                        cardTypesMap = (LinkedHashMap<String, String>) body.getData();
                    }
                    if (cardTypesMap != null) {
                        //              删除港澳通行证
                        cardTypesMap.remove("macao_permit");
                    }
                    Log.i(TAG, "setSignCardType: " + initQrCodeVO);
                    janusView.fillSignCardType(initQrCodeVO, cardTypesMap);
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用getSignCardType出错");
            }
        });
    }


    /**
     * 获取直播间签名信息
     */
    public void doQuerySignInfoByRoom() {
        // Asks for the record signing status of this room by its security id.
        QueryRoomSignVO queryRoomSignVO = new QueryRoomSignVO();
        queryRoomSignVO.setTk(loginModel.getToken());
        queryRoomSignVO.setSignType(SystemConst.SIGN_OBJECT_TYPE_RECORD);
        queryRoomSignVO.setSecurityRoomId(loginModel.getRoomSecurityId());
        Call<ActionResult> queryCall = yasurService.userQuerySignInfo(queryRoomSignVO);
        queryCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    RoomSignedInfoVO infoVO;
                    if (body.getData() instanceof JSONObject) {
                        infoVO = JSON.toJavaObject((JSONObject) body.getData(), RoomSignedInfoVO.class);
                    } else {
                        infoVO = (RoomSignedInfoVO) body.getData();
                    }
                    List<SignUserVO> signUserVOList = infoVO.getSignUserVOS();
                    //补充签名人员的角色信息
                    for (SignUserVO signUserVO : signUserVOList) {
                        // Each signer's userSecurityId is looked up among roster user ids to fill
                        // in the role. Signers not in the roster keep theirs as it was.
                        UserBean userBean = getUserBeanById(signUserVO.getUserSecurityId());
                        if (userBean != null) {
                            signUserVO.setDisplayRole(userBean.getDisplayRole());
                        }
                    }
                    janusView.fillSignUserData(signUserVOList);
                } else {
                    janusView.showError(body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用querySignInfoByRoom出错");
            }
        });
    }

    /**
     * 证据确认签名，获取各个用户的签名状态
     */
    public void doGetUserSignInfoBySignObject(String securityFolderId) {
        // Loads one user's signing result for an evidence folder and passes it to the view.
        Call<ActionResult> queryCall = yasurService.getUserSignInfoBySignObject(loginModel.getToken(), securityFolderId);
        queryCall.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    SignUserVO userVO;
                    if (body.getData() instanceof JSONObject) {
                        userVO = JSON.toJavaObject((JSONObject) body.getData(), SignUserVO.class);
                    } else {
                        userVO = (SignUserVO) body.getData();
                    }
                    janusView.fillFileSignResultData(userVO);

                } else {
                    janusView.showError(body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                janusView.showError("调用doGetUserSignInfoBySignObject出错");
            }
        });
    }

    /**
     * 下载用户签名图片
     */
    public void doDownLoadSignFile(int position, String signFileId) {
        // The image bytes are read on an executor thread, and the view is called from that thread
        // with the row position. Read errors are only printed.
        Call<ResponseBody> call = yasurService.downloadSignFile(loginModel.getToken(), signFileId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                janusView.fillUserSignImg(position, response.body().bytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    janusView.showError("签章图片打开失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                janusView.showError("调用downloadSignFile出错");
            }
        });
    }


    /**
     * 下载用户签名图片
     */
    public void doDownLoadSignFile(String signFileId) {
        // Same download without a position; the view again gets the bytes on an executor thread.
        Call<ResponseBody> call = yasurService.downloadSignFile(loginModel.getToken(), signFileId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                janusView.fillUserSignImg(response.body().bytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    janusView.showError("签章图片打开失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                janusView.showError("调用downloadSignFile出错");
            }
        });
    }

    /**
     * 证据文件夹保存
     */
    public void doEvidenceConfirmUpload(List<FolderVO> folderVOList) {
        // A successful save toasts, reloads the folders, closes the new-evidence view and tells
        // the other clients to refresh.
        FolderInfoVO folderInfoVO = new FolderInfoVO();
        folderInfoVO.setToken(loginModel.getToken());
        folderInfoVO.setFolderVOList(folderVOList);
        Call<ActionResult<String>> queryCall = yasurService.saveFolder(folderInfoVO);
        queryCall.enqueue(new Callback<ActionResult<String>>() {
            @Override
            public void onResponse(Call<ActionResult<String>> call, Response<ActionResult<String>> response) {
                ActionResult<String> body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (body.isSuccess()) {
                    janusView.showToast("您已提交成功");
                    queryEvidence();
                    janusView.quitEvidenceNew();
                    sentRefreshFolderList();
                } else {
                    janusView.showError(body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ActionResult<String>> call, Throwable t) {
                janusView.showError("调用saveFolder出错");
            }
        });
    }

    /**
     * 证据文件夹确认保存
     */
    public void doEvidenceConfirmUpload2(List<FolderVO> folderVOList) {
        // Saves the same way but only reports errors; there is no reload or broadcast on success.
        FolderInfoVO folderInfoVO = new FolderInfoVO();
        folderInfoVO.setToken(loginModel.getToken());
        folderInfoVO.setFolderVOList(folderVOList);
        Call<ActionResult<String>> queryCall = yasurService.saveFolder(folderInfoVO);
        queryCall.enqueue(new Callback<ActionResult<String>>() {
            @Override
            public void onResponse(Call<ActionResult<String>> call, Response<ActionResult<String>> response) {
                ActionResult<String> body = response.body();
                if (body == null) {
                    janusView.showError("请重试");
                    return;
                }
                if (!body.isSuccess()) {
                    janusView.showError(body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ActionResult<String>> call, Throwable t) {
                janusView.showError("调用saveFolder出错");
            }
        });
    }

    /**
     * 发送janusEngine消息 ，让各端刷新文件夹列表
     */
    public void sentRefreshFolderList() {
        // Asks every client in the room to reload its folder list. The message has only a type.
        org.json.JSONObject jo = new org.json.JSONObject();
        org.json.JSONObject jo_msg = new org.json.JSONObject();
        try {
            jo_msg.put(REQUEST, "msg");
            jo_msg.put("room", Long.parseLong(loginModel.getRoomId()));
            String msg = "{" + "\"type\":\"refreshFolderList\"" + "}";
            jo_msg.put("msg", msg);
            jo.put(JanusEngine.MESSAGE, jo_msg);
            janusEngine.sendMessage(jo);
        } catch (Exception e) {
            Log.e(SystemConst.LOG_TAG, "sentSealResourceMessage:发送手写签图片消息失败");
        }
    }

    /**
     * 上传证据文件，以随机生成的uploadId记录对应的文件
     */
    public void doFileUpload(String filePath, FileVO fileVO) {
        // Each upload gets a random id mapped to its FileVO, so upload events, which carry that
        // id, can be matched through getUploadFileMap. The entry is added before startUpload, and
        // taken out again when building or starting the request fails, which the user is told.
        String uploadId = UUID.randomUUID().toString();
        try {
            MultipartUploadRequest request = new MultipartUploadRequest(context, uploadId, ServerCenter.getUploadFileUrl())
                    //设置编码
                    .setUtf8Charset()
                    //配置显示参数
                    .setNotificationConfig(getNotificationConfig())
                    //失败重传次数
                    .setMaxRetries(3)
                    .addParameter("tk", loginModel.getToken())
                    //获取文件名和参数
                    .addFileToUpload(filePath, "file")
                    //设置为固定流模式，设置需要大概文件大小，速度更快
                    .setUsesFixedLengthStreamingMode(true);
            uploadFileMap.put(uploadId, fileVO);
            request.startUpload();
        } catch (Exception e) {
            e.printStackTrace();
            uploadFileMap.remove(uploadId);
            janusView.showError("证据文件上传失败，请重新上传");
        }
    }

    public Map<String, FileVO> getUploadFileMap() {
        return uploadFileMap;
    }

    /**
     * A caller-supplied upload id is kept and a random one is made only when it is empty. The id
     * is stored on the query VO instead of uploadFileMap.
     */
    public void doFileUpload2(String filePath, FolderQueryVO queryVO, String uploadId) {
        if (TextUtils.isEmpty(uploadId)) {
            uploadId = UUID.randomUUID().toString();
        }
        try {
            MultipartUploadRequest request = new MultipartUploadRequest(context, uploadId, ServerCenter.getUploadFileUrl())
                    //设置编码
                    .setUtf8Charset()
                    //配置显示参数
                    .setNotificationConfig(getNotificationConfig())
                    //失败重传次数
                    .setMaxRetries(3)
                    .addParameter("tk", loginModel.getToken())
                    //获取文件名和参数
                    .addFileToUpload(filePath, "file")
                    //设置为固定流模式，设置需要大概文件大小，速度更快
                    .setUsesFixedLengthStreamingMode(true);
            queryVO.setUploadId(uploadId);
            request.startUpload();
        } catch (Exception e) {
            e.printStackTrace();
            janusView.showError("证据文件上传失败，请重新上传");
        }
    }

    /**
     * 清空文件操作关系集合
     */
    public void clearUploadFileMap() {
        // Drops every id-to-file mapping, so later events for those uploads cannot be matched.
        if (uploadFileMap != null) {
            uploadFileMap.clear();
        }
    }

    /**
     * 自定义文件上传通知栏
     *
     * @return
     */
    private UploadNotificationConfig getNotificationConfig() {
        // Tapping the upload notification in any state opens JanusActivity (request code 1,
        // FLAG_UPDATE_CURRENT), and the notification is cleared on that action.
        UploadNotificationConfig config = new UploadNotificationConfig();
        PendingIntent clickIntent = PendingIntent.getActivity(context, 1, new Intent(context, JanusActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        config.setTitleForAllStatuses(context.getString(R.string.multipart_upload))
                .setRingToneEnabled(true)
                .setClickIntentForAllStatuses(clickIntent)
                .setClearOnActionForAllStatuses(true);
        return config;
    }


    public void switchCamera() {
        try {
            // Camera switch errors are caught and only shown as a message.
            janusEngine.swtichCamera();
        } catch (Exception e) {
            janusView.showError("切换摄像头失败");
        }

    }


    /**
     * 单独看用户
     *
     * @param userId
     * @param currentUserId
     */
    public void sendToSubscribe(String userId, String currentUserId) {
        // Passes the request to watch one user straight to the engine.
        janusEngine.toSubscribe(userId, currentUserId);
    }

    public String getTestIp() {
        return loginModel.getTestIp();
    }

    /**
     * 禁言
     *
     * @param mute
     */
    public void enableVoic(boolean mute) {
        // Sends a mute message for the local user, such as
        // {"type":"mute","userId":"u1","isMute":true}. Unmuting also sends muteAll false with
        // modifySingle true. The state is then saved to the court message.
        try {
            org.json.JSONObject jo = new org.json.JSONObject();
            org.json.JSONObject jo_msg = new org.json.JSONObject();
            jo_msg.put("room", Long.parseLong(mLoginModel.getRoomId()));
            String msg = "{" + "\"type\":\"mute\"" + "," + "\"userId\":\"" + mLoginModel.getUserId() + "\"" + "," + "\"isMute\":" + mute + "}";
            jo_msg.put("msg", msg);
            jo_msg.put(REQUEST, "msg");
            jo.put(JanusEngine.MESSAGE, jo_msg);
            mJanusEngine.sendMessage(jo);
            if (!mute) {
                enableAllVoic(mute);
            }
            sendVoiceCourtMessage(mute);
        } catch (Exception e) {
            Log.e(SystemConst.LOG_TAG, "发送禁言消息失败");
        }
    }

    /**
     * 禁言
     *
     * @param mute
     */
    public void enableAllVoic(boolean mute) {
        try {
            org.json.JSONObject jo = new org.json.JSONObject();
            org.json.JSONObject jo_msg = new org.json.JSONObject();
            jo_msg.put("room", Long.parseLong(mLoginModel.getRoomId()));
            String msg = "{" + "\"type\":\"muteAll\"" + "," + "\"content\":false" + "," + "\"modifySingle\":true" + "}";
            jo_msg.put("msg", msg);
            jo_msg.put(REQUEST, "msg");
            jo.put(JanusEngine.MESSAGE, jo_msg);
            mJanusEngine.sendMessage(jo);
        } catch (Exception e) {
            Log.e(SystemConst.LOG_TAG, "发送禁言消息失败");
        }
    }

    /**
     * 将自己的禁言状态保存到庭审消息中
     */
    public void sendVoiceCourtMessage(Boolean mute) {
        // Saves only the local user's entry, for example
        // {"muteList":{"u1":false},"muteAll":false}; muteAll is added only on unmute. The response
        // is ignored.
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        org.json.JSONObject muteList = new org.json.JSONObject();
        try {
            muteList.put(mLoginModel.getUserId(), mute);
            jsonObject.put("muteList", muteList);
            if (!mute)
                jsonObject.put("muteAll", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CourtMessageVO courtMessageVO = new CourtMessageVO();
        courtMessageVO.setCourtHearingMessage(jsonObject.toString());
        courtMessageVO.setTk(mLoginModel.getToken());
        Log.d(TAG, "sendVoiceCourtMessage: " + jsonObject.toString());
        Call<ActionResult> call = yasurService.saveCourtMessage(courtMessageVO);
        call.enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {

            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {

            }
        });
    }

    /**
     * Tells the room the app lost focus (focus false). sendFocusApp sends the same message with
     * focus true.
     */
    public void sendSilentApp() {
        try {
            org.json.JSONObject jo = new org.json.JSONObject();
            org.json.JSONObject jo_msg = new org.json.JSONObject();
            jo_msg.put("room", Long.parseLong(mLoginModel.getRoomId()));
            String msg = "{" + "\"type\":\"silentApp\"" + "," + "\"userId\":\"" + mLoginModel.getUserId() + "\"" + "," + "\"focus\": false" + " }";
            jo_msg.put("msg", msg);
            jo_msg.put(REQUEST, "msg");
            jo.put(JanusEngine.MESSAGE, jo_msg);
            mJanusEngine.sendMessage(jo);
        } catch (Exception e) {
            Log.e(SystemConst.LOG_TAG, "发送退出后台消息失败" + e.getMessage());
        }
    }

    public void sendFocusApp() {
        try {
            org.json.JSONObject jo = new org.json.JSONObject();
            org.json.JSONObject jo_msg = new org.json.JSONObject();
            jo_msg.put("room", Long.parseLong(mLoginModel.getRoomId()));
            String msg = "{" + "\"type\":\"silentApp\"" + "," + "\"userId\":\"" + mLoginModel.getUserId() + "\"" + "," + "\"focus\": true" + " }";
            jo_msg.put("msg", msg);
            jo_msg.put(REQUEST, "msg");
            jo.put(JanusEngine.MESSAGE, jo_msg);
            mJanusEngine.sendMessage(jo);
        } catch (Exception e) {
            Log.e(SystemConst.LOG_TAG, "发送从后台恢复消息失败" + e.getMessage());
        }
    }

    /**
     * janusEngine发消息，在开启前台服务后，重新获取视频权限
     */
    public void reCaptureCamera() {
        // Asks the engine to take the camera again once the foreground service is running.
        mJanusEngine.reCaptureCamera();
    }

    /**
     * 用户拓展属性变更后通知端
     */
    public void editRecordNumChange(int number) {
        // Passes the new count straight to the view.
        janusView.editRecordNumChange(number);
    }
}
