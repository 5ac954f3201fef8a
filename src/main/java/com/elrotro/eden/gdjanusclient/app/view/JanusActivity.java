package com.elrotro.eden.gdjanusclient.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.api.impl.JanusEngine;
import com.elrotro.eden.gdjanusclient.app.adapter.VideoListAdapter;
import com.elrotro.eden.gdjanusclient.app.fragment.EvidenceNew2Fragment;
import com.elrotro.eden.gdjanusclient.app.fragment.EvidenceShow2Fragment;
import com.elrotro.eden.gdjanusclient.app.fragment.EvidenceShowFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.FaceIdentifyFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.FileSignResultFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.SignAgreementFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.SignConfirmFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.SignResultFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.SpeechFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.TrialInfoFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.TrialRecordFragment;
import com.elrotro.eden.gdjanusclient.app.model.ActionResult;
import com.elrotro.eden.gdjanusclient.app.model.AlinRecordBean;
import com.elrotro.eden.gdjanusclient.app.model.CaseBean;
import com.elrotro.eden.gdjanusclient.app.model.EvidenceAndFolderVO;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderQueryVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderVO;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.MultiLangConfigBean;
import com.elrotro.eden.gdjanusclient.app.model.PersonVideo;
import com.elrotro.eden.gdjanusclient.app.model.QrCodeVO;
import com.elrotro.eden.gdjanusclient.app.model.SignUserVO;
import com.elrotro.eden.gdjanusclient.app.model.VideoMode;
import com.elrotro.eden.gdjanusclient.app.model.WaterMarkConfigModel;
import com.elrotro.eden.gdjanusclient.app.model.WaterMarkModel;
import com.elrotro.eden.gdjanusclient.app.presenter.FaceIdentifyPresenter;
import com.elrotro.eden.gdjanusclient.app.presenter.JanusPresenter;
import com.elrotro.eden.gdjanusclient.app.presenter.LogHelper;
import com.elrotro.eden.gdjanusclient.app.presenter.VideoModePresenter;
import com.elrotro.eden.gdjanusclient.app.utils.IPermissionTarget;
import com.elrotro.eden.gdjanusclient.app.utils.ISubscriber;
import com.elrotro.eden.gdjanusclient.app.utils.NetworkChecker;
import com.elrotro.eden.gdjanusclient.app.utils.NetworkDetect;
import com.elrotro.eden.gdjanusclient.app.utils.PermissionsDispatcher;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.StringResourceHelper;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.utils.WaterMark;
import com.elrotro.eden.gdjanusclient.app.webrtc.AppRTCAudioManager;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadFile;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/**
 * 实际的会议页面
 */
public class JanusActivity extends AppCompatActivity implements IJanusView, IFaceIdentifyView, IPermissionTarget {

    private static final String TAG = JanusActivity.class.getName();
    /**
     * Upper bound for a picked evidence file: 50 × 1024 × 1024 = 52,428,800 bytes.
     * checkEvidenceFileSizeAndNotify rejects anything larger and lets a file of unknown size
     * (length 0 or below) through.
     */
    private static final long MAX_EVIDENCE_FILE_SIZE_BYTES = 50L * 1024 * 1024;
    /**
     * What code of the InnerHandler message posted 40 s after the face-identify screen opens;
     * processIdentifyOver removes it, so the timeout only fires if identification has not ended by
     * then.
     */
    private static final int MESSAGE_FACE_IDENTIFY_TIMEOUT = 1;
    /**
     * Key in this activity's own preferences (getPreferences) for the discipline video position in
     * milliseconds, written by onPause, read by showDisciplineVideo(String) and onResume, and
     * reset to 0 by hideDisciplineVideo.
     */
    public static final String DISCIPLINE_VIDEO_POSITION = "discipline_video_position";
    /**
     * Preference flag set to true when a URL discipline video is shown and to false when it is
     * hidden.
     */
    public static final String SHOW_DISCIPLINE_VIDEO = "showDisciplineVideo";
    /**
     * Shared preference file and key behind isFirstRun: the key defaults to true and
     * checkPermission writes false after showing the first-run permission dialog, so that dialog
     * appears once per install.
     */
    private static final String PREFS_NAME = "MyPrefs";
    private static final String IS_FIRST_RUN = "isFirstRun";
    /**
     * Time a single thumbnail page load may take; when it passes, the current task finishes with
     * an empty thumbnail id and the queue moves on.
     */
    private static final long THUMBNAIL_TIMEOUT_MS = 8000L;
    /**
     * Matched with find() against a file name, so only a name ending in one of these extensions
     * counts, in any letter case: "Scan.PDF" matches, "scan.pdf.txt" does not.
     */
    private static final Pattern THUMBNAIL_FILE_NAME_PATTERN = Pattern.compile(
        "\\.(png|jpg|jpeg|bmp|gif|webp|pdf|mp4|mov|m4v|webm|ogg|docx)$",
        Pattern.CASE_INSENSITIVE
    );
    private ToggleButton buttonTrialInfo;
    private ToggleButton buttonEvidence;
    private ToggleButton buttonSpeech;
    private ToggleButton buttonRecord;
    private VideoView mVideoView;
    private Dialog mDisciplineDialog;
    private SurfaceViewRenderer mVideoTextureViewRenderer;
    private SurfaceViewRenderer mainRenderer;
    public View poorNetworkAlert;
    //对应摄像头切换按钮
    private View switchCamera;
    private UploadReceiver uploadReceiver;
    private EvidenceShow2Fragment evidenceShowFragment;
    private TrialInfoFragment trialInfoFragment;
    private TrialRecordFragment trialRecordFragment;
    private EvidenceNew2Fragment evidenceNewFragment;
    private FileSignResultFragment fileSignResultFragment;
    private VideoListAdapter videoListAdapter;
    private SpeechFragment speechFragment;
    private FaceIdentifyFragment faceIdentifyFragment;
    private SignAgreementFragment signAgreementFragment;
    private SignConfirmFragment signConfirmFragment;
    private SignResultFragment signResultFragment;
    /**
     * Placeholder that is never added, so switchFragment's hide(mCurFragment) has a non-null
     * target before any panel has been shown.
     */
    private Fragment mCurFragment = new Fragment();
    /**
     * One flag per panel, in the order trial info, evidence, speech, record; each becomes true the
     * first time its panel is shown and is read by the show methods to decide the toggle state.
     */
    private boolean[] mFragmentAdd = new boolean[4];
    public boolean isMuted;
    private boolean isVoiceChanged;
    private PersonVideo currentPersonVideo;
    private EglBase eglBase;
    private JanusPresenter janusPresenter;
    private VideoTrack mainVideoTrack;
    private LoginModel loginModel;
    /**
     * Index in uploadList of the folder the file picker was last opened for; set by
     * performFileSearch(int) and used by onActivityResult and as the fallback of folderIndexOf.
     */
    private int fileIndex;
    /**
     * Plain Handler used for the 100 ms delayed updates in muteMine and noPlay; unlike mHandler it
     * is not cleared in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Inclusive range of list positions that checkSubscribeVideos keeps subscribed, taken from the
     * layout manager on each scroll and widened by one item in the scroll direction.
     */
    private int firstVisible;
    private int lastVisible;
    /**
     * Time of the last back press that reached the exit branch of onBackPressed; a second press
     * within 1000 ms of it leaves the app.
     */
    private long firstTime = 0;
    /**
     * Folders being prepared on the new-evidence screen, handed to EvidenceNew2Fragment at
     * creation; picked files and upload results are added to the folder entries here, and
     * onDestroy clears and nulls it.
     */
    private ArrayList<FolderQueryVO> uploadList = new ArrayList<>();
    /**
     * Passed on to the evidence panel by fillEvidences; set only through setShowEvidenceNew, which
     * ignores null.
     */
    private boolean isShowEvidenceNew;
    /**
     * Read once, when initFragments creates TrialRecordFragment, so a later change through
     * setNeedSignRealPerson does not reach an already created record panel.
     */
    private boolean needSignRealPerson;
    private VideoTrack localVideoTrack;
    private String userId;
    private View statusLabel;
    private TextView textStatus;
    private TextView textNameAndTime;
    private View waitingView;
    private ImageView mainBlackModalImg;
    private View mainBlackModal;
    private TextView waitingTime;
    private TextView waitingTitle;
    private AudioManager sysAudioManager;

    /**
     * True once startAudio has run; onStart then skips its first-permission flow, which would
     * otherwise start audio and initialize the video room again.
     */
    public boolean startAudioed;
    private TextView viewShowWarning;

    private LinearLayout signTableInfoBar;
    private Button viewShowWarningClick;
    private View viewVoice;
    private TextView viewVoiceText;
    private boolean currentSolated;
    /**
     * Guards read by onStart so firstAllowPermission runs at most once from there; showLimit can
     * also set them from "part" and "all".
     */
    public boolean isTwoLimit;
    public boolean isThreeLimit;
    private String isCheckSuccess;
    private boolean isFirstRun;
    private AppRTCAudioManager audioManager;
    private PersonVideo currentScrollStopVideo;
    NetworkDetect networkDetect;
    /**
     * This screen's subscriptions to the shared presenters, removed in onDestroy so that a screen
     * that is gone, as after turning the phone, no longer acts on them.
     */
    private ISubscriber<Boolean> modeChangeSubscriber;
    private ISubscriber<VideoMode> videoModeSubscriber;
    private ISubscriber poorNetWorkSubscriber;
    private ISubscriber rejoinSubscriber;

    /**
     * Default false, which makes checkSubscribeVideos return at once until
     * setAllowFlowOptimization turns it on.
     */
    private boolean isAllowFlowOptimization;
    private View isolateModalLayout;
    /**
     * Security id of the sign object whose result screen was last opened;
     * doGetUserSignInfoBySignObject sends it to the presenter.
     */
    private String signObjectSecurityId;
    /**
     * Holds the activity only weakly, so messages still queued do not keep a finished activity
     * alive; used for the face-identify timeout, thumbnail timeouts and the delayed UI posts, and
     * emptied in onDestroy.
     */
    private final InnerHandler mHandler = new InnerHandler(this);
    private View viewChange;
    private Dialog mFaceIdentifyDialog;
    private AlertDialog.Builder networkErrorDialog;
    public View videoSetting;
    public View viewSet;
    private TextView viewChangeText;
    /**
     * Set by sendMessageBeforeQuit on each onStop; cancelled by cancelSendMessage, by its own task
     * after running, and in onDestroy.
     */
    private Timer timer;
    private View roleMainFaceBg;
    /**
     * Set through isUploaded; performEvidenceConfirmUpload(ArrayList) refuses to submit while it
     * is false.
     */
    public boolean isUpload;
    /**
     * First-in first-out queue of thumbnail jobs; processNextThumbnailTask takes one job at a time
     * and only when none is generating.
     */
    private final ArrayDeque<ThumbnailTask> thumbnailTaskQueue = new ArrayDeque<>();
    /**
     * Upload ids whose thumbnail job is queued or running; an id is added in enqueueThumbnailTask
     * and removed in finishCurrentThumbnailTask, and a non-empty set blocks the confirm upload.
     */
    private final Set<String> pendingThumbnailUploadIds = new HashSet<>();
    /**
     * Created on the first thumbnail job and reused for every later one, so the JavaScript bridge
     * is added only once; destroyed in onDestroy.
     */
    private WebView thumbnailWebView;
    private Runnable thumbnailTimeoutRunnable;
    private ThumbnailTask currentThumbnailTask;
    private boolean thumbnailGenerating = false;
    /**
     * Raised by one each time a thumbnail job starts, with activeThumbnailTaskVersion copied from
     * it; the timeout runnable acts only while a job is generating and the two values match.
     */
    private int thumbnailTaskVersion = 0;
    private int activeThumbnailTaskVersion = 0;

    public EglBase getEglBase() {
        return eglBase;
    }

    public VideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    public void setLocalVideoTrack(VideoTrack localVideoTrack) {
        this.localVideoTrack = localVideoTrack;
    }

    /**
     * Starts audio routing once permission is granted; unlike firstAllowPermission it does not
     * initialize the video room.
     */
    @Override
    public void allowPermission() {
        startAudio();
    }

    /**
     * Starts audio and then initializes the video room with false; onStart calls it only when its
     * limit flags are still unset.
     */
    @Override
    public void firstAllowPermission() {
        startAudio();
        janusPresenter.initVideoRoom(false);
    }

    public boolean isShangGZCustomize() {
        return janusPresenter != null && janusPresenter.isShangGZCustomize();
    }

    private boolean isUseTrialHost() {
        return janusPresenter != null && janusPresenter.isUseTrialHost();
    }

    /**
     * Asks the presenter for sign objects of the record type; before the presenter exists the call
     * does nothing.
     */
    public void queryRecordSignObject() {
        if (janusPresenter == null) return;

        janusPresenter.queryNeedSignObject(SystemConst.SIGN_OBJECT_TYPE_RECORD, false, false);
    }

    /**
     * Only the exact strings "part" and "all" set a flag; any other value is ignored, and neither
     * flag is cleared here.
     */
    @Override
    public void showLimit(String limitName) {
        if (limitName.equals("part")) {
            isTwoLimit = true;
        }
        if (limitName.equals("all")) {
            isThreeLimit = true;
        }
    }

    @Override
    public void showCheckWarning(boolean show) {
        // INVISIBLE rather than GONE keeps the warning's space in the layout, so nearby views do
        // not move when it toggles.
        if (show) {
            viewShowWarning.setVisibility(View.VISIBLE);
            viewShowWarningClick.setVisibility(View.VISIBLE);
        } else {
            viewShowWarning.setVisibility(View.INVISIBLE);
            viewShowWarningClick.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setAllowFlowOptimization(Boolean allowFlowOptimization) {
        // A null value keeps the previous setting.
        if (allowFlowOptimization != null) {
            isAllowFlowOptimization = allowFlowOptimization;
        }
    }

    @Override
    public void deniedPermission() {
        finish();
    }

    /**
     * Reads the login model from the launching intent and returns false when the intent or the
     * model is missing, so onCreate can finish the screen. The server host is set before the
     * presenter is built, and the EglBase made here is the one shared by the main renderer and the
     * video list adapter.
     */
    private boolean initJanusPresenterFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        loginModel = intent.getParcelableExtra(SystemConst.LOGIN_MODEL);
        if (loginModel == null) {
            return false;
        }

        String urlDomain = intent.getStringExtra("urlDomain");
        ServerCenter.setYasurHost(urlDomain);

        userId = loginModel.getUserId();
        eglBase = EglBase.create();
        janusPresenter = new JanusPresenter(loginModel, this, eglBase, loginModel.getTestUrl());
        return true;
    }

    public boolean isPresenterReady() {
        return janusPresenter != null;
    }

    /**
     * On a missing login model super.onCreate is still called before finish, as the activity
     * lifecycle requires. Otherwise the order matters: the presenter requests go out first, then
     * the views the presenter calls back into are found and initialized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!initJanusPresenterFromIntent()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;
        // 步1：显示法庭界面
        //横屏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_landscape_call);
        }
        // 竖屏
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_call);
        }

        // Keeps the display awake for as long as this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setMainViewTopMarin();

        // Reset here so onStart runs its first-permission flow until startAudio sets it again.
        startAudioed = false;
        sysAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // 步2. 查询人员列表
        janusPresenter.getPersonInfo();
        // 步2. 查询案件信息
        janusPresenter.initTrialInfo();
        // 步3. 查询语言配置
        janusPresenter.getMultiLangConfig();
        // 启动网络日志上传
        NetworkChecker.getInstance().startLogUpload(loginModel);

        // The main renderer must be initialized with the shared EglBase context before
        // showMainVideo attaches any track to it.
        mainBlackModal = findViewById(R.id.item_role_main_modal);
        mainBlackModalImg = findViewById(R.id.item_role_main_modal_img);
        mainRenderer = findViewById(R.id.main_surfaceview);
        mainRenderer.init(eglBase.getEglBaseContext(), null);
        mainRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        mainRenderer.setEnableHardwareScaler(false);

        // 视频列表初始化
        initRecyleView();

        initWaitingView();

        initOpenStatusView();

        viewShowWarning = findViewById(R.id.view_show_warning);

        // Check if this is the first run
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // True on the first launch only; it decides whether checkPermission shows the explanation
        // dialog or just updates the warning and mute state.
        isFirstRun = prefs.getBoolean(IS_FIRST_RUN, true);

        // 证据文件上传回调
        registerUploadMessageReceiver();

        isolateModalLayout = findViewById(R.id.isolate_modal_layout);

        // Tapping the bar hides it and opens the sign-table web view; showSignTableInfoBar makes
        // it visible again and refreshes the sign objects.
        signTableInfoBar = findViewById(R.id.sign_info_bar);
        webViewSignTable = new WebViewSignTable(this, signTableInfoBar, this.loginModel);
        signTableInfoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signTableInfoBar.setVisibility(View.GONE);
                webViewSignTable.showWebView();
            }
        });

        viewShowWarningClick = findViewById(R.id.view_show_warning_click);
        viewShowWarningClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionPageManagement.goToSetting((Activity) getContext());
            }
        });

        // 初始化麦克风
        viewVoice = findViewById(R.id.view_voice_disable);
        // A tap without audio permission opens the app settings page; with permission it flips
        // isMuted and sends the new state three ways to the presenter: voice enable, local mute
        // and the mute of this user's id.
        viewVoiceText = findViewById(R.id.view_voice_disable_text);
        viewVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionsDispatcher.allowBooleanCheckAudio(JanusActivity.this)) {
                    PermissionPageManagement.goToSetting((Activity) getContext());
                    return;
                }
                // Executed AFTER the permission has been granted or had already been granted
                isMuted = !isMuted;
                janusPresenter.enableVoic(isMuted);
                janusPresenter.muteMine(isMuted);
                janusPresenter.mute(loginModel.getUserId(), isMuted);
            }
        });

        // 初始化声音设置
        viewChange = findViewById(R.id.view_voice_change);
        // Each tap toggles between earpiece and speaker; voiceChangeBg switches the speakerphone
        // and updates the icon and text.
        viewChangeText = findViewById(R.id.view_voice_change_text);
        viewChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVoiceChanged = !isVoiceChanged;
                voiceChangeBg(isVoiceChanged);
            }
        });

        viewSet = findViewById(R.id.view_set);
        viewSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                Intent intent = new Intent(JanusActivity.this, ViewSetActivity.class);
                intent.putExtras(data);
                JanusActivity.this.startActivity(intent);
            }
        });
        // On the first enabled event the video-mode button is revealed and the video-mode
        // subscription is made; videoSetting being non-null afterwards stops a later event from
        // subscribing a second time.
        VideoModePresenter.getInstance().enableModeChange.subscribe(modeChangeSubscriber = enable -> {
            if (enable && videoSetting == null) {
                videoSetting = findViewById(R.id.video_setting);
                videoSetting.setVisibility(View.VISIBLE);
                VideoModePresenter.getInstance().videoMode.subscribe(videoModeSubscriber = videoMode -> {
                    videoSetting.setBackground(getResources().getDrawable(videoMode == VideoMode.normal ? R.drawable.video_normal : R.drawable.video_mix));
                });
                videoSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoModePresenter.getInstance().switchVideoMode();
                    }
                });
            }
        });

        // Brought to front so the main renderer's surface does not cover the button; a failed
        // camera switch is logged and otherwise ignored.
        switchCamera = findViewById(R.id.view_swtich_camera);
        switchCamera.bringToFront();
        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    janusPresenter.switchCamera();
                } catch (Exception e) {
                    Log.i(TAG, "camera: camera error" );
                }
            }
        });

        // On first run this shows the permission explanation dialog; on later runs it updates the
        // camera warning and the mute button.
        checkPermission(isFirstRun, false);
        // A disconnect shows the exit dialog; showNetErrorDialog moves its own work onto the UI
        // thread.
        NetworkChecker.getInstance().addSubscriber(isDisconnected -> {
            if (isDisconnected) {
                showNetErrorDialog();
            }
        });
        // The toast is posted with runOnUiThread so it is shown on the UI thread whatever thread
        // the notice comes from.
        NetworkChecker.getInstance().poorNetWork.subscribe(poorNetWorkSubscriber = alert -> {
            runOnUiThread(() -> showError("您的网络可能存在问题，请切换网络重试"));
        });

        // A rejoin reconnects the shared Janus engine first and only then re-initializes the court
        // messages through the presenter.
        VideoModePresenter.getInstance().onRejoin.subscribe(rejoinSubscriber = rejoin -> {
           JanusEngine.getInstance().reconnectJanus();
           janusPresenter.initCourtMessage(false);
        });
    }

    /**
     * Takes a token update from the current intent: when the token there differs, it is copied
     * into the login model that was passed to the presenter in onCreate, so later requests use it.
     * The permission checks below then start audio and the video room once.
     */
    @Override
    public void onStart() {
        // query intent
        Intent intent = getIntent();
        // getIntent returns the intent last set on the activity, so the token comparison sees any
        // replacement intent.
        if (intent != null) {
            LoginModel loginModel = intent.getParcelableExtra(SystemConst.LOGIN_MODEL);
            LogHelper.getInstance().logUpdate(loginModel.getToken(), "info", "CHANGE_TOKEN", "token check on start");
            Log.e(TAG, "onStart: token check");
            if (loginModel == null) {
                // no token, then ignore it.
            } else if (!loginModel.getToken().equals(this.loginModel.getToken())) {
                this.loginModel.setToken(loginModel.getToken());
                Log.e(TAG, "updateToken");
                LogHelper.getInstance().logUpdate(loginModel.getToken(), "info", "CHANGE_TOKEN", "updateToken");
            }
        }

        // After audio has started, the first-permission flow must not run again.
        if (startAudioed) {
            if (PermissionsDispatcher.allowBooleanCheck(this)) {
                PermissionsDispatcher.allowBooleanCheckFile(this);
            }
            super.onStart();
        } else {
            // Camera and file both granted and no flag set: both flags become true and
            // firstAllowPermission runs once. Example: first start with all permissions gives one
            // call, and startAudio then sets startAudioed, so later starts take the branch above.
            if (PermissionsDispatcher.allowBooleanCheck(this) && PermissionsDispatcher.allowBooleanCheckFile(this)) {
                showCheckWarning(false);
                if (!isTwoLimit && !isThreeLimit) {
                    isTwoLimit = true;
                    isThreeLimit = true;
                    firstAllowPermission();
                }
            }

            // Camera granted but not file access: isTwoLimit is set and firstAllowPermission runs
            // unless the full-permission case has already set isThreeLimit.
            if (PermissionsDispatcher.allowBooleanCheck(this) && !PermissionsDispatcher.allowBooleanCheckFile(this)) {
                isTwoLimit = true;
                if (!isThreeLimit) {
                    firstAllowPermission();
                }
            }

            // With microphone permission the mute button shows the open state.
            if (PermissionsDispatcher.allowBooleanCheckAudio(this)) {
                muteMine(false);
            }

            super.onStart();
        }
    }

    /**
     * Called back by the presenter once case data is ready; it must run before any show or fill
     * method that touches these fragments, since they stay null until then. initButton reads the
     * multi-language config the presenter holds at this point.
     */
    @Override
    public void initFragments() {
        // 法庭信息属于案件信息的一部分，所以也是展示的案件信息模块
        trialInfoFragment = TrialInfoFragment.newInstance(janusPresenter.createCaseInfo());
        // 庭审证据的查看
        evidenceShowFragment = EvidenceShow2Fragment.newInstance(this.loginModel, janusPresenter.getFileMainTab(), janusPresenter.getFileSubTab(), janusPresenter.getMultiLangConfigBean());
        // 庭审证据的提交
        evidenceNewFragment = EvidenceNew2Fragment.newInstance(uploadList);
        // 语音转文字
        speechFragment = SpeechFragment.newInstance();
        // 法庭笔录
        trialRecordFragment = TrialRecordFragment.newInstance(needSignRealPerson);
        faceIdentifyFragment = FaceIdentifyFragment.newInstance(loginModel);
        signAgreementFragment = SignAgreementFragment.newInstance();
        signConfirmFragment = SignConfirmFragment.newInstance();
        signResultFragment = SignResultFragment.newInstance();
        fileSignResultFragment = FileSignResultFragment.newInstance();
        // 初始化底栏
        initButton();
        initDisciplineDialog();
    }

    /**
     * The receiver only sees broadcasts with the upload action and is unregistered in onDestroy.
     */
    private void registerUploadMessageReceiver() {
        //注册广播，用于接收消息
        uploadReceiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SystemConst.ACTION_INTENT_RECEIVER_UPLOAD);
        registerReceiver(uploadReceiver, filter);
    }

    /**
     * The face-identify screen is removed first; when the check was started for signing, a sign QR
     * code is then requested with no previous value.
     */
    @Override
    public void processIdentifySuccess(boolean forSign) {
        showToast("实人认证成功");
        processIdentifyOver();
        if (forSign) {
            doGetSignQrCode(null);
        }
    }

    @Override
    public void processIdentifyFail(String msg) {
        showToast(msg);
    }

    @Override
    public void processIdentifyOver() {
        // The timeout message is removed before the fragment, so the timeout can no longer remove
        // it again or report a failure.
        if (faceIdentifyFragment.isAttach()) {
            mHandler.removeMessages(MESSAGE_FACE_IDENTIFY_TIMEOUT);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(faceIdentifyFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    /**
     * The adapter and the click handler both hold the list returned by the presenter here. The
     * layout manager ignores index errors during layout, and at most one off-screen item view is
     * cached.
     */
    private void initRecyleView() {
        videoListAdapter = new VideoListAdapter(eglBase, janusPresenter.getPersonVideos(), this);
        final RecyclerView recyclerView = findViewById(R.id.main_recyclerview); //gets the recyclerview from the main layout
        final LinearLayoutManager llm = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemViewCacheSize(1);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setAdapter(videoListAdapter); //sets the adapter of the videoListAdapter on the recycler view

        final List<PersonVideo> persionVideos =  janusPresenter.getPersonVideos();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example for dy greater than 0: with 10 videos and positions 2 to 4 visible, 10 >
                // 5 so lastVisible becomes 5 and one more video is kept subscribed.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    firstVisible = layoutManager.findFirstVisibleItemPosition(); // gets the first visible item in the recyclerview
                    lastVisible = layoutManager.findLastVisibleItemPosition(); // gets the last visible item in the recyclerview
                    List<PersonVideo> videos = janusPresenter.getPersonVideos();
                    if (dy > 0 && videos.size() > lastVisible + 1) {
                        lastVisible += 1;
                    } else if (dy < 0 && firstVisible >= 1) {
                        firstVisible -= 1;
                    } else if (dy < 0 && firstVisible == 0) {
                        lastVisible += 1;
                    }
                    checkSubscribeVideos();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;
                }
            }
        });

        // updates the main video on the app. Whenever we select a video in the list, that video appears as the main video
        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(getContext(), recyclerView, new RecyclerViewClickListener.OnItemClickListener() {
            // A different PersonVideo becomes the main video only when another object is tapped;
            // tapping the current one only rewrites the main flags. The flags go to the tapped
            // index alone, so e.g. tapping position 2 of 5 leaves just that entry marked main.
            @Override
            public void onItemClick(View view, int position) {
                PersonVideo personVideo = janusPresenter.getPersonVideo(position);
                if (personVideo != null) {
                    if ( currentPersonVideo != personVideo) {
                        currentPersonVideo = personVideo;
                        showMainVideo(personVideo);
                    }
                }

                //设置主视频界面选定的标识
                for (int i = 0; i < persionVideos.size(); i++) {
                    if (i == position) {
                        persionVideos.get(i).setMainVideo(true);
                    } else {
                        persionVideos.get(i).setMainVideo(false);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Keeps the remote videos in the visible range subscribed and unsubscribes the rest, to save
     * bandwidth; it does nothing unless flow optimization is on. Operate and status are the
     * markers: "stop" means unsubscribed here, "download" means receiving, and status "n" means a
     * download that must be resubscribed.
     */
    @Override
    public void checkSubscribeVideos() {

        if (!getAllowFlowOptimization()) {
            return;
        }
        List<PersonVideo> videos =  janusPresenter.getPersonVideos();
        List<String> subscribed = new ArrayList<>();
        // Inside the visible range a "stop" video is resubscribed and marked "download", and a
        // "download" video with status "n" is resubscribed; both end with status "y". Each visible
        // id is collected so the second loop leaves it alone.
        for (int i = firstVisible; i <= lastVisible; i++) {
            PersonVideo personVideo = janusPresenter.getPersonVideo(i);
            if (personVideo != null) {
                if ("stop".equals(personVideo.getOperate())) {
                    janusPresenter.sendToSubscribe(personVideo.getId(), "subscribe");
                    personVideo.setOperate("download");
                    LogHelper.getInstance().logUpdate(loginModel.getToken(), "info", "resume_video",
                            personVideo.getDisplayName());
                    personVideo.setStatus("y");
                }else if ("download".equals(personVideo.getOperate()) && "n".equals(personVideo.getStatus())){
                    janusPresenter.sendToSubscribe(personVideo.getId(), "subscribe");
                    LogHelper.getInstance().logUpdate(loginModel.getToken(), "info", "resume_video",
                            personVideo.getId());
                    personVideo.setStatus("y");
                }
            }
            if (personVideo != null && personVideo.getId() !=null){
                subscribed.add(personVideo.getId());
            }
        }

        // Outside the range, controller and main videos stay subscribed, and ids starting with
        // "screen" or "seat" are always skipped. Example: with 6 videos and 1 to 3 visible, an
        // ordinary video at position 5 in "download" is unsubscribed and marked "stop".
        for (int i = 0; i < videos.size(); i++) {
            if (!subscribed.contains(videos.get(i).getId()) && !videos.get(i).isController()
                    && !videos.get(i).isMainVideo()) {
                if (videos.get(i).getId().startsWith("screen")) {
                    continue;
                }
                if (videos.get(i).getId().startsWith("seat")) {
                    continue;
                }

                if (videos.get(i) != null && ("download".equals(videos.get(i).getOperate()))){
                    Log.i(TAG, "checkSubscribeVideos222: "+videos.get(i).getDisplayName()+"停止");
                    LogHelper.getInstance().logUpdate(loginModel.getToken(), "info", "pause_video",
                            videos.get(i).getDisplayName());
                    janusPresenter.sendToSubscribe(videos.get(i).getId(), "unSubscribe");
                    videos.get(i).setOperate("stop");
                    videos.get(i).setStatus("y");
                }
            }
        }
    }

    public boolean getAllowFlowOptimization() {
        return isAllowFlowOptimization;
    }

    /**
     * The speech button asks the presenter for content rather than switching panels itself; the
     * presenter answers through showSpeechContent.
     */
    private void initButton() {
        buttonTrialInfo = findViewById(R.id.button_trial_info);
        buttonTrialInfo.setOnClickListener(view -> showTrialInfo());
        buttonEvidence = findViewById(R.id.button_evidence);
        buttonEvidence.setOnClickListener(view -> showEvidence());
        buttonSpeech = findViewById(R.id.button_voice);
        buttonSpeech.setOnClickListener(vies -> janusPresenter.showVoiceContent());
        buttonRecord = findViewById(R.id.button_record);
        buttonRecord.setOnClickListener(vies -> showTrialRecord());

        // The case-info label comes from the multi-language config when one is set; in
        // video-conference mode fixed tab strings then replace it and also set the off-state
        // texts.
        MultiLangConfigBean multiLangConfigBean = janusPresenter.getMultiLangConfigBean();
        if (multiLangConfigBean != null && multiLangConfigBean.getMenuCaseInfo() != null) {
            buttonTrialInfo.setText(multiLangConfigBean.getMenuCaseInfo());
        }

        if (StringResourceHelper.isVideoConference()) {
            buttonTrialInfo.setText(StringResourceHelper.getString("tab_info"));
            buttonEvidence.setText(StringResourceHelper.getString("tab_evidence"));
            buttonRecord.setText(StringResourceHelper.getString("tab_record"));
            buttonTrialInfo.setTextOff(StringResourceHelper.getString("tab_info"));
            buttonEvidence.setTextOff(StringResourceHelper.getString("tab_evidence"));
            buttonRecord.setTextOff(StringResourceHelper.getString("tab_record"));
        }
    }

    private void initWaitingView() {
        waitingView = findViewById(R.id.main_view_waiting);
        waitingTitle = findViewById(R.id.text_main_waiting_title);
        waitingTime = findViewById(R.id.text_main_waiting_time);
    }

    private void initOpenStatusView() {
        statusLabel = findViewById(R.id.view_status_label);
        textStatus = findViewById(R.id.text_status_trialing);
        textNameAndTime = findViewById(R.id.text_status_name);
    }

    /**
     * Shown only when the camera check fails. The positive button starts the runtime request; the
     * negative one shows the settings warning and puts the mute button in the off state.
     */
    private void initPermissionWithCheck() {
        if (!PermissionsDispatcher.allowBooleanCheck(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("权限说明")
                    .setMessage("为满足庭审/调解/执行/公正等视频通话功能，需获得您的麦克风、摄像头和文件权限，如权限设置后无效，请退出重进")
                    .setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionsDispatcher.allowPermissionWithCheck(JanusActivity.this);
                        }
                    })
                    .setNegativeButton("不申请", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showCheckWarning(true);
                            muteMine(true);
                        }
                    })
                    .create()
                    .show();
        }
    }

    private void showOpenStatus(boolean show) {
        if (show) {
            statusLabel.setVisibility(View.VISIBLE);
            textStatus.setVisibility(View.VISIBLE);
            textNameAndTime.setVisibility(View.VISIBLE);
        } else {
            statusLabel.setVisibility(View.INVISIBLE);
            textStatus.setVisibility(View.INVISIBLE);
            textNameAndTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True routes call audio to the loudspeaker, false to the earpiece; nothing happens before
     * onCreate fetched the audio service.
     */
    public void openSpeak(boolean speakerOn) {
        if (sysAudioManager != null) {
            sysAudioManager.setSpeakerphoneOn(speakerOn);
        }
    }

    @Override
    public void notifyDataChange() {
        videoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataRangeRemove(int positionStart, int itemCount) {
        videoListAdapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    /**
     * The previous track is detached first, so the renderer is never fed by two tracks. A new
     * track is attached only when its person is present and neither isolated nor set to no-play;
     * otherwise the renderer is cleared. A null track also resets mainVideoTrack so the next call
     * skips the detach.
     */
    @Override
    public void showMainVideo(PersonVideo personVideo) {
        if (mainVideoTrack != null) {
            mainVideoTrack.removeSink(mainRenderer);
        }
        if (personVideo.getVideoTrack() == null) {
            mainRenderer.clearImage();
            mainVideoTrack = null;
            return;
        }

        mainVideoTrack = personVideo.getVideoTrack();
        if (mainRenderer != null) {
            if (mainVideoTrack != null) {
                if (!personVideo.isIsolation() && !personVideo.isNoplay() && personVideo.isPresent()) {
                    mainVideoTrack.addSink(mainRenderer);
                } else {
                    mainRenderer.clearImage();
                }
            } else {
                mainRenderer.clearImage();
            }
        }
    }


    @Override
    public void showWaterMark(String name, String role, String courtName, WaterMarkModel model) {
        // A null model is replaced by a default one so the configuration below can still be read.
        if (model == null) {
            model = new WaterMarkModel();
        }
        // 按配置的字体大小、颜色、样式和模板内容显示水印
        WaterMarkConfigModel config = model.getConfig();
        WaterMark.getInstance().setTextSize(config.getFontSize()).setTextColor(config.getHexColor()).setFontStyle(config.getFontStyle()).setText(model.getContentWithTemplate(new WaterMarkModel.WaterMarkTemplate(role, name, courtName), 15)).showShadow(config.showShadow()).show(this);
    }

    /**
     * The formatted waiting text is replaced by a fixed one in video-conference mode.
     */
    @Override
    public void showMainWaitingInfo(String name) {
        String text = String.format(getString(R.string.main_waiting_trial), name);
        waitingTitle.setText(text);
        if (StringResourceHelper.isVideoConference()) {
            waitingTitle.setText("等待开始");
        }
    }

    @Override
    public void showMainWaitingTime(String text) {
        waitingView.setVisibility(View.VISIBLE);
        // An empty time text, or video-conference mode, hides the time line while the waiting view
        // stays visible.
        if (TextUtils.isEmpty(text) || StringResourceHelper.isVideoConference()) {
            waitingTime.setVisibility(View.GONE);
        } else {
            waitingTime.setVisibility(View.VISIBLE);
            waitingTime.setText(text);
        }
    }

    /**
     * Once the session is running the waiting view goes away for good and the status label shows
     * the given status and time.
     */
    @Override
    public void updateTrialing(String status, String time) {
        waitingView.setVisibility(View.GONE);
        showOpenStatus(true);
        textStatus.setText(status);
        textNameAndTime.setText(time);
    }

    //隔离模式
    @Override
    public void setIsolateModalShow(boolean isShow) {
        if (isShow) {
            isolateModalLayout.setVisibility(View.VISIBLE);
        } else {
            isolateModalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 before initFragments has created the evidence panel.
     */
    @Override
    public int getCurEvidenceTable() {
        if (evidenceShowFragment != null) {
            return evidenceShowFragment.getCurrentIndex();
        }
        return 0;
    }

    /**
     * Toggles a panel in frame_content. A fragment not yet added, with no fragment under its
     * class-name tag, is added and the current one hidden. An added fragment that is hidden is
     * shown in place of the current one; one that is showing is hidden. mCurFragment becomes the
     * given fragment in every case, including when it was just hidden.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // fragment还没有添加
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName()) == null) {
            // commitAllowingStateLoss lets the first add go through even after the activity state
            // was saved.
            transaction.hide(mCurFragment).add(R.id.frame_content, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        }
        // fragment已经添加，切换显示或隐藏
        else {
            if (fragment.isHidden()) {
                transaction.hide(mCurFragment).show(fragment).commit();
            } else {
                transaction.hide(fragment).commit();
            }
        }
        mCurFragment = fragment;
    }

    /**
     * Because commit runs later, isHidden still gives the state before this toggle. Trace: a
     * visible panel is being hidden, so isHidden is false and the flag set, and the button is
     * unchecked; a hidden or never-shown panel takes the other branch and is checked.
     */
    private void showTrialInfo() {
        // 切换当前的fragment
        switchFragment(trialInfoFragment);

        // 控制底部toggle按钮和顶部颜色
        if (mFragmentAdd[0] && !trialInfoFragment.isHidden()) {
            showToggleButton(buttonTrialInfo, false);
            setStatusBarLightMode(this, false);
        } else {
            mFragmentAdd[0] = true;
            showToggleButton(buttonTrialInfo, true);
            setStatusBarLightMode(this, true);
        }
    }

    public void doDownLoadSignFile(int position, String signFileId) {
        janusPresenter.doDownLoadSignFile(position, signFileId);
    }

    public void doDownLoadSignFile(String signFileId) {
        janusPresenter.doDownLoadSignFile(signFileId);
    }

    /**
     * The presenter is null only when onCreate finished early for lack of a login model.
     */
    public void queryEvidence() {
        // 如果还没连接上则先不处理这个消息
        if (janusPresenter == null) {
            return;
        }
        janusPresenter.queryEvidence();
    }

    public void queryTrialFile(int tabSelected) {
        // 如果还没连接上则先不处理这个消息
        if (janusPresenter == null) {
            return;
        }
        janusPresenter.queryTrialFile(tabSelected);
    }

    public void queryTrialRecord() {
        // 如果还没连接上则先不处理这个消息
        if (janusPresenter == null) {
            return;
        }
        janusPresenter.queryTrialRecord();
    }

    /**
     * Evidence lists are passed on only when the current panel is of the matching fragment type;
     * otherwise the list is dropped.
     */
    @Override
    public void fillEvidences(List<EvidenceAndFolderVO> myFileList) {
        if (mCurFragment instanceof EvidenceShowFragment) {
            ((EvidenceShowFragment) mCurFragment).fillEvidences(myFileList, userId, isShowEvidenceNew);
        }
    }

    @Override
    public void fillEvidences(List<FolderQueryVO> evidences, Integer mainTabIndex, List<String> uidList) {
        if (mCurFragment instanceof EvidenceShow2Fragment) {
            ((EvidenceShow2Fragment) mCurFragment).fillEvidences(evidences, uidList, isShowEvidenceNew);
        }
    }

    /**
     * Only an attached confirm screen receives the card types.
     */
    @Override
    public void fillSignCardType(QrCodeVO qrCode, LinkedHashMap<String, String> cardTypes) {
        if (signConfirmFragment != null && signConfirmFragment.isAttach()) {
            signConfirmFragment.setSignCardType(qrCode, cardTypes);
        }
    }

    /**
     * When the confirm screen is already attached, the call does nothing and the folder it shows
     * is not replaced.
     */
    public void showFileSignConfirm(FolderQueryVO vo) {
        if (signConfirmFragment != null && !signConfirmFragment.isAttach()) {
            signConfirmFragment.setFolderQueryVO(vo);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_view, signConfirmFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void fillSignUserData(List<SignUserVO> signUserVOList) {
        if (signResultFragment != null && signResultFragment.isAttach()) {
            signResultFragment.setSignUserListData(signUserVOList, loginModel.getUserId());
        }
    }

    /**
     * The image is handed to the fragment through mHandler, so the fragment gets it on the UI
     * thread.
     */
    @Override
    public void fillUserSignImg(byte[] bytes) {
        if (fileSignResultFragment != null && fileSignResultFragment.isAttach()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fileSignResultFragment.setFileSignImg(bytes);
                }
            });
        }
    }

    /**
     * Closes the sign confirm screen, then reloads the file list with 2 as the selected tab.
     */
    @Override
    public void showNeedSignEvidence() {
        quitSignConfirm();
        queryTrialFile(2);
    }

    /**
     * The security id is saved even when the result screen is already attached, so
     * doGetUserSignInfoBySignObject always uses the latest one.
     */
    public void showFileSignResult(String securityId) {
        signObjectSecurityId = securityId;
        if (fileSignResultFragment != null && !fileSignResultFragment.isAttach()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_view, fileSignResultFragment);
            fragmentTransaction.commit();
        }
    }

    public void quitFileSignResult() {
        if (fileSignResultFragment != null && fileSignResultFragment.isAttach()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fileSignResultFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void fillFileSignResultData(SignUserVO vo) {
        if (fileSignResultFragment != null && fileSignResultFragment.isAttach()) {
            fileSignResultFragment.setFileSignInfo(vo);
        }
    }

    @Override
    public void fillUserSignImg(int num, byte[] bytes) {
        if (signResultFragment != null && signResultFragment.isAttach()) {
            signResultFragment.setUserSignImg(num, bytes);
        }
    }

    /**
     * Without file access the permission is requested and nothing is shown. Otherwise the evidence
     * panel is opened when not attached or hidden, and its list is switched to the sign files 200
     * ms later, after the show transaction committed here has had time to run.
     */
    @Override
    public void showMySignFileList(int count) {
        if (!PermissionsDispatcher.allowBooleanCheckFile(this)) {
            PermissionsDispatcher.allowPermissionWithCheckFile(JanusActivity.this);
        } else {
            if (evidenceShowFragment != null && (!evidenceShowFragment.isAttach() || evidenceShowFragment.isHidden())) {
                showEvidence();
            }
            if (evidenceShowFragment != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        evidenceShowFragment.showMySignFile(count);
                    }
                }, 200);
            }

        }
    }

    /**
     * The permission request runs on every call; the panel switches only if file access is already
     * granted at this point.
     */
    public void showEvidence() {
        PermissionsDispatcher.allowPermissionWithCheckFile(JanusActivity.this);
        if (PermissionsDispatcher.allowBooleanCheckFile(this)) {
            // 切换当前的fragment
            switchFragment(evidenceShowFragment);

            // 控制底部toggle按钮和顶部颜色
            if (mFragmentAdd[1] && !evidenceShowFragment.isHidden()) {
                showToggleButton(buttonEvidence, false);
                setStatusBarLightMode(this, false);
            } else {
                mFragmentAdd[1] = true;
                showToggleButton(buttonEvidence, true);
                setStatusBarLightMode(this, true);
            }
        }
    }

    /**
     * Observers may not add evidence; the new-evidence screen replaces main_view only for other
     * roles and only when it is not attached yet.
     */
    public void showEvidenceNew() {
        if (evidenceNewFragment != null && !evidenceNewFragment.isAttach()) {
            if (janusPresenter.isObserver()) {
                showToast("旁观者不能新增材料");
                return;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_view, evidenceNewFragment);
            fragmentTransaction.commit();
        }else {
            showToast("旁观者不能新增材料");
        }
    }

    /**
     * The picked items and the presenter's upload map are cleared before the screen is removed, so
     * a reopened screen starts empty.
     */
    @Override
    public void quitEvidenceNew() {
        if (evidenceNewFragment != null && evidenceNewFragment.isAttach()) {
            clearEvidence();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(evidenceNewFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Each show method replaces main_view only when its fragment is not attached, and each quit
     * method removes it only when attached, so repeated calls neither stack screens nor fail.
     */
    public void showSignAgreement() {
        if (signAgreementFragment != null && !signAgreementFragment.isAttach()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_view, signAgreementFragment);
            fragmentTransaction.commit();
        }
    }

    public void quitSignAgreement() {
        if (signAgreementFragment != null && signAgreementFragment.isAttach()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(signAgreementFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void showSignConfirm() {
        if (signConfirmFragment != null && !signConfirmFragment.isAttach()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_view, signConfirmFragment);
            fragmentTransaction.commit();
        }
    }

    public void quitSignConfirm() {
        if (signConfirmFragment != null && signConfirmFragment.isAttach()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(signConfirmFragment);
            fragmentTransaction.commit();
        }
    }

    public void showSignResult() {
        if (signResultFragment != null && !signResultFragment.isAttach()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_view, signResultFragment);
            fragmentTransaction.commit();
        }
    }

    public void quitSignResult() {
        if (signResultFragment != null && signResultFragment.isAttach()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(signResultFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Same toggle logic as showTrialInfo, on flag index 2 and the speech button.
     */
    @Override
    public void showSpeechContent(List<AlinRecordBean> list) {
        // 切换当前的fragment
        switchFragment(speechFragment);

        // 控制底部toggle按钮和顶部颜色
        if (mFragmentAdd[2] && !speechFragment.isHidden()) {
            showToggleButton(buttonSpeech, false);
            setStatusBarLightMode(this, false);
        } else {
            mFragmentAdd[2] = true;
            showToggleButton(buttonSpeech, true);
            setStatusBarLightMode(this, true);
        }
    }

    /**
     * Updates reach the speech panel only while it is attached.
     */
    @Override
    public void speechContentChanged(List<AlinRecordBean> list) {
        // 如果还没连接上则先不处理这个消息
        if (speechFragment != null && speechFragment.isAttach()) {
            speechFragment.speechContentChanged(list);
        }
    }

    /**
     * The record is shown in a later UI step; the pending record type is consumed at that time, so
     * one pending type is used by a single display.
     */
    @Override
    public void setTrialRecord(String type, CaseBean caseBean) {
        if (trialRecordFragment != null && trialRecordFragment.isAttach()) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String pendingType = janusPresenter.consumePendingRecordType();
                    trialRecordFragment.showRecord(loginModel, caseBean, pendingType);
                }
            });

        }
    }

    /**
     * Same toggle logic as showTrialInfo, on flag index 3 and the record button.
     */
    private void showTrialRecord() {
        // 切换当前的fragment
        switchFragment(trialRecordFragment);

        // 控制底部toggle按钮和顶部颜色
        if (mFragmentAdd[3] && !trialRecordFragment.isHidden()) {
            showToggleButton(buttonRecord, false);
            setStatusBarLightMode(this, false);
        } else {
            mFragmentAdd[3] = true;
            showToggleButton(buttonRecord, true);
            setStatusBarLightMode(this, true);
        }
    }

    // 隐藏笔录界面
    @Override
    public void hideTrialRecord() {
        // The transaction is committed only when the record panel is added and visible; otherwise
        // it is left uncommitted.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (trialRecordFragment.isAdded() && !trialRecordFragment.isHidden()) {
            fragmentTransaction.hide(trialRecordFragment).commit();
        }
    }

    /**
     * The record panel is shown and made current first. On confirm the toast appears at once, and
     * 500 ms later the panel shows state 1 and the sign confirm screen is closed; otherwise the
     * panel shows state 0 right away.
     */
    @Override
    public void saveTrialRecorded(boolean confirm) {
        getSupportFragmentManager().beginTransaction().show(trialRecordFragment).commit();
        mCurFragment = trialRecordFragment;
        if (confirm) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    trialRecordFragment.showConfirmed(1);
                    quitSignConfirm();
                }
            }, 500);
            showToast("确认笔录成功");
        } else {
            trialRecordFragment.showConfirmed(0);
        }
    }

    @Override
    public void setShowEvidenceNew(Boolean show) {
        if (show != null) {
            isShowEvidenceNew = show;
        }
    }

    @Override
    public void setNeedSignRealPerson(Boolean needSignRealPerson) {
        if (needSignRealPerson != null) {
            this.needSignRealPerson = needSignRealPerson;
        }
    }

    /**
     * The 300 ms delay lets the toast start before the activity finishes and the process exits.
     */
    @Override
    public void quitCourt() {
        //同一账号在另一设备登陆，延时退出
        showToast("您的庭审码在其他设备登陆");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                System.exit(0);
            }
        }, 300);
    }

    @Override
    public void showToast(String msg) {
        // A toast is skipped once the activity is finishing.
        if (!isFinishing()) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the updated video has the same id as the current main video it is marked main and
     * redrawn in the main renderer; the list item is refreshed in either case.
     */
    @Override
    public void notifyVideoUpdate(int pos) {
        PersonVideo video = janusPresenter.getPersonVideo(pos);
        if (this.currentPersonVideo != null && this.currentPersonVideo.getId() != null && this.currentPersonVideo.getId().equals(video.getId())) {
            video.setMainVideo(true);
            showMainVideo(video);
        }

        videoListAdapter.notifyItemChanged(pos);
    }

    @Override
    public void showDisciplineVideo(boolean showVideo, String url) {
        if (showVideo) {
            showDisciplineVideo(url);
        } else {
            hideDisciplineVideo();
        }
    }

    @Override
    public void showDisciplineVideo(boolean showVideo, VideoTrack videoTrack) {
        if (showVideo) {
            showDisciplineVideo( videoTrack);
        } else {
            hideDisciplineVideo();
        }
    }

    /**
     * Unmuting updates the button at once; the muted look is applied 100 ms later and only if
     * currentSolated is false at that time.
     */
    @Override
    public void muteMine(boolean mineMuted) {
        isMuted = mineMuted;
        if (mineMuted) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!currentSolated) {
                        viewVoice.setBackgroundResource(R.drawable.voice_disabled);
                        viewVoiceText.setText("麦克风已关");
                    }
                }
            }, 100);
        } else {
            viewVoice.setBackgroundResource(R.drawable.voice_new);
            viewVoiceText.setText("麦克风已开");
        }
    }

    /**
     * Only true acts: 100 ms later the presenter gets enableMineVideo(true). False changes nothing
     * here.
     */
    @Override
    public void noPlay(boolean noPlay) {
        if (noPlay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    janusPresenter.enableMineVideo(noPlay);
                }
            }, 100);
        }
    }

    /**
     * True selects the earpiece and turns the speakerphone off; false turns it on. The view may be
     * null, but the toast and the routing change happen in both cases.
     */
    public void voiceChangeBg(boolean earpiece) {
        isVoiceChanged = earpiece;
        if (earpiece) {
            if (viewChange != null) {
                viewChange.setBackgroundResource(R.drawable.voice_micro);
                viewChangeText.setText("已切换听筒");
            }
            showToast("已切换听筒模式");
            openSpeak(false);
        } else {
            if (viewChange != null) {
                viewChange.setBackgroundResource(R.drawable.voice_speaker);
                viewChangeText.setText("已切换外放");
            }
            showToast("已切换外放模式");
            openSpeak(true);
        }
    }

    /**
     * Audience members cannot toggle the microphone.
     */
    @Override
    public void setMuteClickAble(boolean isAudience) {
        viewVoice.setClickable(!isAudience);
    }


    /**
     * Does nothing when the dialog is already showing or the identify screen is attached. With an
     * invitor name the dialog shows an invitation and the check is not for signing; with null it
     * asks for identification before signing the record. Confirming dismisses the dialog, clears
     * the main video, opens the identify screen and starts the 40 s timeout.
     */
    @Override
    public void showFaceIdentifyDialog(String invitor) {
        if (mFaceIdentifyDialog != null && mFaceIdentifyDialog.isShowing()) {
            return;
        }
        boolean forSign = true;
        if (faceIdentifyFragment.isAttach()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_face_identify, null);
        TextView txtInvite = view.findViewById(R.id.txt_invite);
        if (invitor != null) {
            txtInvite.setText(String.format(getString(R.string.invite_face_identify), invitor));
            forSign = false;
        } else {
            txtInvite.setText("笔录签名前需要完成实人认证");
        }
        TextView btnConfirm = view.findViewById(R.id.btn_identify_confirm);
        mFaceIdentifyDialog = new Dialog(this, R.style.Translucent_NoTitle);
        mFaceIdentifyDialog.show();
        mFaceIdentifyDialog.setContentView(view);
        mFaceIdentifyDialog.setCanceledOnTouchOutside(false);
        mFaceIdentifyDialog.setCancelable(false);
        // 对话框宽度铺满、高度自适应
        Window dialogWindow = mFaceIdentifyDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        boolean finalForSign = forSign;
        btnConfirm.setOnClickListener(v -> {
            mFaceIdentifyDialog.dismiss();
            // 为了隐藏黑屏
            mainRenderer.clearImage();

            // 点击同意则跳转人脸识别页面
            if (!faceIdentifyFragment.isAttach()) {
                faceIdentifyFragment.setForSign(finalForSign);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_view, faceIdentifyFragment);
                fragmentTransaction.commit();
                mHandler.sendEmptyMessageDelayed(MESSAGE_FACE_IDENTIFY_TIMEOUT, 40 * 1000);
            }
        });
    }

    /**
     * 显示笔录确认状态
     * @param isRecordConfirmed 笔录是否已确认
     * @param isFromJanus 是否需要打开笔录界面并重新查询笔录
     */
    @Override
    public void showTrialRecordConfirm(boolean isRecordConfirmed, boolean isFromJanus) {
        // The record panel is opened only for a notice from the session and only when it is not
        // already on screen.
        if (trialRecordFragment != null && (!trialRecordFragment.isAttach() || trialRecordFragment.isHidden()) && isFromJanus) {
            showTrialRecord();
        }
        if (trialRecordFragment != null) {
            // The posted step runs after the show transaction above, so the new query and the
            // state 1 or 0 reach a panel that is already displayed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFromJanus) {
                        queryTrialRecord();
                    }
                    if (isRecordConfirmed) {
                        trialRecordFragment.showConfirmed(1);
                    } else {
                        trialRecordFragment.showConfirmed(0);
                    }
                }
            });
        }
    }

    /**
     * With the record panel on screen the pending record type is consumed and submitted for
     * signing; otherwise the panel is only opened and the pending type stays for setTrialRecord to
     * use.
     */
    @Override
    public void showTrialRecordWeb() {
        if (trialRecordFragment == null) {
            return;
        }
        if (trialRecordFragment.isAttach() && !trialRecordFragment.isHidden()) {
            String recordType = janusPresenter.consumePendingRecordType();
            trialRecordFragment.submitRecordSign(recordType);
            return;
        }

        showTrialRecord();
    }

    @Override
    public void hideTrialRecordConfirm() {
        if (trialRecordFragment != null) {
            trialRecordFragment.showConfirmed(-1);
        }
    }

    /**
     * Starts the audio device manager and maps its chosen device onto the speaker button:
     * speakerphone selects speaker mode, while earpiece, wired headset and Bluetooth all select
     * earpiece mode, which turns the speakerphone off. Other device values change nothing.
     */
    private void startAudio() {
        startAudioed = true;
        audioManager = AppRTCAudioManager.create(getApplicationContext());
        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);
                switch (selectedAudioDevice) {
                    case SPEAKER_PHONE:
                        voiceChangeBg(false);
                        break;
                    case EARPIECE:
                        voiceChangeBg(true);
                        break;
                    case WIRED_HEADSET:
                        voiceChangeBg(true);
                        break;
                    case BLUETOOTH:
                        voiceChangeBg(true);
                        break;
                }
            }
        });
    }

    private void onAudioManagerDevicesChanged(final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
    }

    /**
     * Releases in order: the silent-notice timer, the upload list, all thumbnail state with its
     * timeout callback before the WebView is destroyed, the upload receiver, the presenter and
     * audio manager. Clearing mHandler drops the face-identify timeout and all delayed posts, and
     * the shared-presenter subscriptions are removed last before network monitoring stops.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        if (uploadList != null) {
            uploadList.clear();
            uploadList = null;
        }
        thumbnailTaskQueue.clear();
        pendingThumbnailUploadIds.clear();
        currentThumbnailTask = null;
        thumbnailGenerating = false;
        if (thumbnailTimeoutRunnable != null) {
            mHandler.removeCallbacks(thumbnailTimeoutRunnable);
            thumbnailTimeoutRunnable = null;
        }
        if (thumbnailWebView != null) {
            thumbnailWebView.destroy();
            thumbnailWebView = null;
        }
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        if (janusPresenter != null) janusPresenter.onDestory();
        if (audioManager != null) {
            audioManager.stop();
        }
        mHandler.removeCallbacksAndMessages(null);
        VideoModePresenter.getInstance().enableModeChange.removeSubscriber(modeChangeSubscriber);
        VideoModePresenter.getInstance().videoMode.removeSubscriber(videoModeSubscriber);
        VideoModePresenter.getInstance().onRejoin.removeSubscriber(rejoinSubscriber);
        NetworkChecker.getInstance().poorNetWork.removeSubscriber(poorNetWorkSubscriber);
        if (networkDetect != null) networkDetect.stopShowNetSpeed();
        // 停止网络监测和日志上传
        NetworkChecker.getInstance().destroy();
        super.onDestroy();
    }

    public void doGetSignQrCode(QrCodeVO vo) {
        janusPresenter.doGetSignQrCode(vo);
    }

    public void doConfirmSign(QrCodeVO vo) {
        janusPresenter.confirmSign(vo);
    }

    public void doGetSignCardType() {
        janusPresenter.doGetSignCardType();
    }

    public void doQuerySignInfoByRoom() {
        janusPresenter.doQuerySignInfoByRoom();
    }

    /**
     * Uses the security id saved by the last showFileSignResult call.
     */
    public void doGetUserSignInfoBySignObject() {
        janusPresenter.doGetUserSignInfoBySignObject(signObjectSecurityId);
    }

    /**
     * evidenceNewFragment must exist, so this may only run after initFragments.
     */
    @Override
    public void clearEvidence() {
        evidenceNewFragment.clearEvidenceItem();
        janusPresenter.clearUploadFileMap();
    }

    /**
     * Submits one folder per entry after three checks: the first file of every folder has a
     * security id, isUpload is true, and no thumbnail job is pending. Each folder sends parallel
     * lists in new-file order, skipping files without a security id; example: A with thumbnail t1,
     * B without one, C not uploaded gives ids [A, B] and thumbnails [t1, ""].
     */
    public void performEvidenceConfirmUpload(ArrayList<FolderQueryVO> list) {
        for (FolderQueryVO fqVo : list) {
            FileVO fileVO = fqVo.getFileList().get(0);
            if (TextUtils.isEmpty(fileVO.getSecurityId())) {
                showToast("请稍等，证据文件正在上传");
                return;
            }
        }
        if (!isUpload) {
            showToast("请稍等，多证据文件正在上传");
            return;
        }
        if (hasPendingThumbnailTasks(list)) {
            showToast("请稍等，缩略图生成中");
            return;
        }
        // 发单个证据
        CountDownLatch countDownLatch = new CountDownLatch(list.size());
        // Each count-down happens on this thread right after its presenter call, so the count is
        // already zero when await is reached.
        for (FolderQueryVO vo : list) {
            List<String> secIds = new ArrayList<>();
            List<String> thumbSecurityIdList = new ArrayList<>();
            for (FileVO fileVO : vo.getNewFileList()) {
                if (fileVO.getSecurityId() == null) {
                    continue;
                }
                secIds.add(fileVO.getSecurityId());
                if (!TextUtils.isEmpty(fileVO.getThumbnailFileSecurityId())) {
                    thumbSecurityIdList.add(fileVO.getThumbnailFileSecurityId());
                } else {
                    thumbSecurityIdList.add("");
                }
            }
            FolderVO folderVO = new FolderVO();
            folderVO.setFolderName(resolveDefaultFolderName(vo));
            folderVO.setFileDesc(vo.getFileDesc());
            folderVO.setFileSecurityIds(secIds);
            folderVO.setThumbnailFileSecurityIds(thumbSecurityIdList);
            ArrayList<FolderVO> folderList = new ArrayList<>();
            folderList.add(folderVO);
            janusPresenter.doEvidenceConfirmUpload2(folderList);
            countDownLatch.countDown();
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // After submitting, the other side is told to refresh, the new-evidence screen is closed
        // and cleared, and the file list on tab 1 is queried again 500 ms later.
        showToast("您已提交成功");
        // 通知对端刷新证据
        janusPresenter.sentRefreshFolderList();
        // 退出新增界面
        quitEvidenceNew();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryTrialFile(1);
            }
        }, 500);
    }

    /**
     * The first non-empty file name among the folder's new files wins, then the folder's own name,
     * then "". Example: new files ["", "a.pdf"] and folder name "F" give "a.pdf".
     */
    private String resolveDefaultFolderName(FolderQueryVO folderQueryVO) {
        if (folderQueryVO == null) {
            return "";
        }
        List<FileVO> newFileList = folderQueryVO.getNewFileList();
        if (newFileList != null) {
            for (FileVO fileVO : newFileList) {
                if (fileVO != null && !TextUtils.isEmpty(fileVO.getFileName())) {
                    return fileVO.getFileName();
                }
            }
        }
        if (!TextUtils.isEmpty(folderQueryVO.getFolderName())) {
            return folderQueryVO.getFolderName();
        }
        return "";
    }

    /**
     * Only trial-host sessions wait for thumbnails. Any job running, queued or still holding its
     * upload id in the pending set makes the submit wait.
     */
    private boolean hasPendingThumbnailTasks(ArrayList<FolderQueryVO> folderList) {
        if (!isUseTrialHost()) {
            return false;
        }
        if (thumbnailGenerating || !thumbnailTaskQueue.isEmpty() || !pendingThumbnailUploadIds.isEmpty()) {
            return true;
        }
        if (folderList == null || folderList.isEmpty()) {
            return false;
        }
        for (FolderQueryVO folderQueryVO : folderList) {
            if (folderQueryVO == null || folderQueryVO.getNewFileList() == null) {
                continue;
            }
            for (FileVO fileVO : folderQueryVO.getNewFileList()) {
                if (fileVO == null || TextUtils.isEmpty(fileVO.getSecurityId())) {
                    continue;
                }
                if (shouldEnqueueThumbnailTask(fileVO.getFileName())) {
                    String uploadId = fileVO.getUploadId();
                    if (!TextUtils.isEmpty(uploadId) && pendingThumbnailUploadIds.contains(uploadId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends one folder built from the presenter's upload map: only map values equal to an entry of
     * the given list are kept, and all of those must already have a security id. The ids follow
     * the map's iteration order, not the list's.
     */
    public void performEvidenceConfirmUpload(String title, String folderCode, ArrayList<FileVO> fileVOArrayList) {
        if (fileVOArrayList.isEmpty()) {
            showToast("您还未选择任何证据文件");
            return;
        }

        Map<String, FileVO> uploadFileMap = janusPresenter.getUploadFileMap();
        Collection<FileVO> fileVOS = uploadFileMap.values();
        fileVOS.retainAll(fileVOArrayList);
        for (FileVO fileVO : fileVOS) {
            if (TextUtils.isEmpty(fileVO.getSecurityId())) {
                showToast("请稍等，证据文件正在上传");
                return;
            }
        }
        List<String> secIds = new ArrayList<>();
        for (FileVO fileVO : fileVOS) {
            secIds.add(fileVO.getSecurityId());
        }

        FolderVO folderVO = new FolderVO();
        folderVO.setFolderName(title);
        folderVO.setFileSource(folderCode);
        folderVO.setFileSecurityIds(secIds);
        List<FolderVO> folderList = new ArrayList<>();
        folderList.add(folderVO);
        janusPresenter.doEvidenceConfirmUpload(folderList);
    }

    /**
     * Checking one bottom button unchecks the other three; unchecking leaves the others as they
     * are.
     */
    private void showToggleButton(ToggleButton toggleButton, boolean checked) {
        toggleButton.setChecked(checked);
        if (checked) {
            if (toggleButton == buttonTrialInfo) {
                buttonRecord.setChecked(false);
                buttonSpeech.setChecked(false);
                buttonEvidence.setChecked(false);
            } else if (toggleButton == buttonSpeech) {
                buttonTrialInfo.setChecked(false);
                buttonRecord.setChecked(false);
                buttonEvidence.setChecked(false);
            } else if (toggleButton == buttonRecord) {
                buttonTrialInfo.setChecked(false);
                buttonSpeech.setChecked(false);
                buttonEvidence.setChecked(false);
            } else if (toggleButton == buttonEvidence) {
                buttonRecord.setChecked(false);
                buttonSpeech.setChecked(false);
                buttonTrialInfo.setChecked(false);
            }
        }
    }


    public void isUploaded(boolean isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * Back closes the topmost layer first: the sign-table web view, then the new-evidence and sign
     * screens, then a visible panel, whose button is unchecked. A visible face-identify screen
     * swallows the key. With nothing open, two presses within 1000 ms exit: presses at 0 ms and
     * 800 ms exit, at 0 ms and 1200 ms the second press only shows the hint again.
     */
    @Override
    public void onBackPressed() {
        if (webViewSignTable != null && webViewSignTable.getVisibility() == View.VISIBLE) {
            webViewSignTable.hideWebView();
        }
        else if (evidenceNewFragment != null && evidenceNewFragment.isVisible()) {
            quitEvidenceNew();
        }
        else if (signAgreementFragment != null && signAgreementFragment.isVisible()) {
            quitSignAgreement();
        }
        else if (signConfirmFragment != null && signConfirmFragment.isVisible()) {
            quitSignConfirm();
        }
        else if (signResultFragment != null && signResultFragment.isVisible()) {
            quitSignResult();
        }
        else if (fileSignResultFragment != null && fileSignResultFragment.isVisible()) {
            quitFileSignResult();
        }
        else if (trialInfoFragment != null && trialInfoFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(trialInfoFragment);
            fragmentTransaction.commit();
            buttonTrialInfo.setChecked(false);
        }
        else if (evidenceShowFragment != null && evidenceShowFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(evidenceShowFragment);
            fragmentTransaction.commit();
            buttonEvidence.setChecked(false);
        }
        else if (speechFragment != null && speechFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(speechFragment);
            fragmentTransaction.commit();
            buttonSpeech.setChecked(false);
        }
        else if (trialRecordFragment != null && trialRecordFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(trialRecordFragment);
            fragmentTransaction.commit();
            buttonRecord.setChecked(false);
        }
        else if (faceIdentifyFragment != null && faceIdentifyFragment.isVisible()) {
            return;
        }
        else {
            // 点击返回退出应用
            long secondTime = System.currentTimeMillis();
            // Only the branches that closed something reach the status-bar reset below; the exit
            // branch returns first.
            if (secondTime - firstTime < 1000) {
                super.onBackPressed();
                finish();
                System.exit(0);
            } else {
                showToast("再按一次返回键退出");
                firstTime = System.currentTimeMillis();
            }
            return;
        }
        // 恢复状态栏深色字体
        setStatusBarLightMode(this, false);
    }

    /**
     * The dialog's renderer gets its own EglBase context rather than the shared one. Its size
     * follows the display width; the completion listener hides the dialog when a URL video ends.
     */
    private void initDisciplineDialog() {
        mDisciplineDialog = new Dialog(this, R.style.Translucent_NoTitle);
        mDisciplineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDisciplineDialog.setContentView(R.layout.dialog_layout);
        mDisciplineDialog.setCanceledOnTouchOutside(false);
        mDisciplineDialog.setCancelable(false);
        mVideoView = mDisciplineDialog.findViewById(R.id.video_view);
        mVideoView.setZOrderOnTop(true);
        mVideoTextureViewRenderer = mDisciplineDialog.findViewById(R.id.video_texture_view_renderer);
        mVideoTextureViewRenderer.init(EglBase.create().getEglBaseContext(), null);
        mVideoTextureViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        mVideoTextureViewRenderer.setEnableHardwareScaler(false);
        Window dialogWindow = mDisciplineDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: a 1080 px wide display gives a 1060 px wide dialog, and 1060 × 0.56 = 593.6,
        // cut to 593 px high.
        lp.width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 20;   //宽度

        lp.height = (int) (lp.width * 0.56);  //高度
        dialogWindow.setAttributes(lp);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hideDisciplineVideo();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
    }

    /**
     * A null URL is ignored. The saved position lets a video that was paused or interrupted
     * continue where it stopped.
     */
    private void showDisciplineVideo(String url) {
        if (url == null) {
            return;
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        preferences.edit().putBoolean(SHOW_DISCIPLINE_VIDEO, true).apply();
        int position = preferences.getInt(DISCIPLINE_VIDEO_POSITION, 0);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoTextureViewRenderer.setVisibility(View.INVISIBLE);
        // The path is set only while the player is at position 0, so calling again for a video
        // already in progress keeps its source and only seeks.
        if (mVideoView.getCurrentPosition() == 0){
            mVideoView.setVideoPath(url);
        }
        mVideoView.seekTo(position);
        mVideoView.start();
        if (!mDisciplineDialog.isShowing()) {
            mDisciplineDialog.show();
        }
    }

    //全员静默VideoTrack
    private VideoTrack _playingDisciplineTrack;

    /**
     * Ignored for a null track or while the dialog is already showing; the track is remembered so
     * hideDisciplineVideo can detach it.
     */
    public void showDisciplineVideo(VideoTrack track) {
        if (track != null && !mDisciplineDialog.isShowing()) {
            mVideoTextureViewRenderer.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.INVISIBLE);
            track.addSink(mVideoTextureViewRenderer);
            _playingDisciplineTrack = track;
            mDisciplineDialog.show();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getTargetActivity() {
        return this;
    }

    @Override
    public void showCheckWarningFile(boolean necessary) {

    }

    @Override
    public void showTrialEnd(String message, String bgImgUrl) {
    }

    @Override
    public void hideDisciplineVideo() {
        // The track is detached before the dialog is dismissed, so the renderer stops receiving
        // frames.
        if (_playingDisciplineTrack != null) {
            _playingDisciplineTrack.removeSink(mVideoTextureViewRenderer);
            _playingDisciplineTrack = null;
        }
        if (mDisciplineDialog.isShowing()) {
            mDisciplineDialog.dismiss();
        }
        // The saved position belongs to this showing; the next video starts from the beginning.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        preferences.edit().putBoolean(SHOW_DISCIPLINE_VIDEO, false).putInt(DISCIPLINE_VIDEO_POSITION, 0).apply();
    }

    /**
     * Stops packet-loss stats in the background and schedules a "silent" notice 30 s later.
     * onResume cancels it if the user returns first; onDestroy drops it without a notice.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 退到后台时停止丢包统计
        NetworkChecker.getInstance().calcPacketLost.next(false);
        // Each stop starts a new 30 s timer; onResume cancels it through cancelSendMessage.
        sendMessageBeforeQuit();
    }

    /**
     * On API 23 and later this sets dark status-bar icons for true and resets the flags for false,
     * returning true; on older versions it changes nothing and returns false.
     * setSystemUiVisibility replaces all UI flags at once.
     */
    public boolean setStatusBarLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (light) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * Both picker methods start with this value plus one, which onActivityResult checks for.
     */
    private static final int SEARCH_ACTIVITY_CODE = 100;

    // 获取本地文件路径
    public void performFileSearch(int position) {
        // Remembers which folder the picked files belong to and allows several files in one pick.
        // When the document picker cannot start, the image gallery picker is used with the same
        // request code.
        fileIndex = position;

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            startActivityForResult(intent, SEARCH_ACTIVITY_CODE + 1);
        } catch (Exception e) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SEARCH_ACTIVITY_CODE + 1);
        }
    }

    /**
     * Single-file pick that leaves fileIndex as it was, so the result goes to the folder picked
     * for last.
     */
    public void performFileSearch() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            startActivityForResult(intent, SEARCH_ACTIVITY_CODE + 1);
        } catch (Exception e) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SEARCH_ACTIVITY_CODE + 1);
        }
    }

    /**
     * Reads the media DATA column of the first row; with no cursor the URI's own path is returned.
     */
    private String getFilePathFromUri(Uri uri) {
        String filePath;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
            cursor.close();
        } else {
            filePath = uri.getPath();
        }
        return filePath;
    }


    /**
     * Picker results are added to the folder at fileIndex: a multi-file pick arrives as ClipData,
     * a single pick as the data URI. Each file passes the size check and the duplicate-name check
     * before its upload starts. The sign request reports success through the "signResult" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SEARCH_ACTIVITY_CODE + 1: {
                    if (resultData == null) {
                        break;
                    }
                    ClipData clipData = resultData.getClipData();
                    if (clipData != null) {
                        // A file that cannot be opened is logged and skipped, so the other files
                        // of the pick still upload.
                        FolderQueryVO folderQueryVO = uploadList.get(fileIndex);
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            String contentUrl = clipData.getItemAt(i).getUri().toString();
                            try {
                                UploadFile uploadFile = new UploadFile(contentUrl);
                                String fileName = uploadFile.getName(this);
                                if (!checkEvidenceFileSizeAndNotify(uploadFile, fileName)) {
                                    continue;
                                }
                                if (isDuplicateEvidenceFileName(fileName)) {
                                    showError("选择了重复文件");
                                } else {
                                    startEvidenceFileUpload(contentUrl, fileName, folderQueryVO, fileIndex);
                                }
                            } catch (FileNotFoundException e) {
                                Log.w(TAG, "file not found: " + contentUrl, e);
                            }
                        }
                        break;
                    }
                    Uri uri = resultData.getData();
                    if (uri == null) {
                        break;
                    }
                    String contentUrl = uri.toString();
                    UploadFile uploadFile = null;
                    try {
                        uploadFile = new UploadFile(contentUrl);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (uploadFile == null) {
                        showError("获取文件失败");
                        break;
                    }
                    String fileName = uploadFile.getName(this);
                    if (!checkEvidenceFileSizeAndNotify(uploadFile, fileName)) {
                        break;
                    }
                    if (isDuplicateEvidenceFileName(fileName)) {
                        showError("选择了重复文件");
                    } else {
                        startEvidenceFileUpload(contentUrl, fileName, uploadList.get(fileIndex), fileIndex);
                    }
                    break;
                }
                case SystemConst.REQUEST_CODE_SIGN: {
                    if (resultData == null) {
                        break;
                    }
                    Bundle bundle = resultData.getExtras();
                    String result = bundle.getString("signResult");

                    // 结果是成功或者失败，失败的话提示
                    if (TextUtils.equals(result, "success")) {
                        janusPresenter.doGetSignResult();
                    } else {
                        showToast("请完成手绘签名");
                    }
                    break;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the sign screen prompts for the handwritten signature; results other than
            // OK and CANCELED go to the default handling.
            if (requestCode == SystemConst.REQUEST_CODE_SIGN) {
                showToast("请完成手绘签名");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    /**
     * Example: a 60 MB file (62,914,560 bytes) is over 52,428,800 and gets the too-large toast; a
     * length of 0 or less means the size could not be read and the file is allowed.
     */
    private boolean checkEvidenceFileSizeAndNotify(UploadFile uploadFile, String fileName) {
        long fileSize = uploadFile.length(this);
        if (fileSize <= 0) {
            Log.w(TAG, "checkEvidenceFileSize: unable to read size, name=" + fileName);
            return true;
        }
        if (fileSize > MAX_EVIDENCE_FILE_SIZE_BYTES) {
            String displayName = TextUtils.isEmpty(fileName) ? "文件" : fileName;
            showToast(getString(R.string.evidence_file_too_large, displayName));
            return false;
        }
        return true;
    }

    private void startEvidenceFileUpload(String contentUrl, String fileName, FolderQueryVO folderQueryVO, int folderIndex) {
        // The random id links the new FileVO, the fragment row, the presenter's upload call and
        // later the receiver callbacks, which look the folder up with folderIndexOf.
        String uploadId = UUID.randomUUID().toString();
        // 创建一个上传任务，用于接收
        FileVO fileVO = new FileVO();
        fileVO.setUploadId(uploadId);
        fileVO.setFileName(fileName);
        fileVO.setFilePath(contentUrl);
        // A folder without a new-file list gets one, so the add below cannot hit null.
        if (folderQueryVO.getNewFileList() == null) {
            folderQueryVO.setNewFileList(new ArrayList<>());
        }
        folderQueryVO.getNewFileList().add(fileVO);
        // 同步维护顶层 fileList（用于证据展示）
        List<FileVO> fileList = folderQueryVO.getFileList();
        // The folder's first file takes this name and upload id only while its name is empty, so
        // only the first pick into an empty folder fills it.
        if (fileList != null && !fileList.isEmpty()) {
            FileVO primaryFile = fileList.get(0);
            if (TextUtils.isEmpty(primaryFile.getFileName())) {
                primaryFile.setFileName(fileName);
                primaryFile.setUploadId(uploadId);
            }
        }
        // The row is added only while the new-evidence screen is attached; the upload itself
        // starts in either case.
        if (evidenceNewFragment != null && evidenceNewFragment.isAttach()) {
            evidenceNewFragment.showEvidenceUpload(folderIndex, fileName, uploadId);
        }
        janusPresenter.doFileUpload2(contentUrl, folderQueryVO, uploadId);
    }

    /**
     * Compares the exact name with every folder's new files and with each folder's first file. An
     * empty name or a missing list never counts as a duplicate; "a.pdf" already in folder 0 blocks
     * "a.pdf" for folder 2 too.
     */
    private boolean isDuplicateEvidenceFileName(String fileName) {
        if (TextUtils.isEmpty(fileName) || uploadList == null) {
            return false;
        }
        for (FolderQueryVO folderQueryVO : uploadList) {
            if (folderQueryVO == null) {
                continue;
            }
            if (folderQueryVO.getNewFileList() != null) {
                for (FileVO newFile : folderQueryVO.getNewFileList()) {
                    if (newFile != null && TextUtils.equals(fileName, newFile.getFileName())) {
                        return true;
                    }
                }
            }
            if (folderQueryVO.getFileList() != null && !folderQueryVO.getFileList().isEmpty()) {
                FileVO primaryFile = folderQueryVO.getFileList().get(0);
                if (TextUtils.equals(fileName, primaryFile.getFileName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setButtonStatus(boolean isReady) {
        Button button = findViewById(R.id.button_upload_confirm);
        button.setEnabled(isReady);
        if (isReady) {
            button.setTextColor(Color.WHITE);
        } else {
            // A disabled confirm button shows translucent white text.
            button.setTextColor(Color.parseColor("#4DFFFFFF"));
        }
    }

    /**
     * Keeps an index error thrown while laying out children from crashing the list; the error and
     * the current video list are logged instead. Predictive item animations are turned off.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "onLayoutChildren", e);
                Log.e(TAG, "videos: " + janusPresenter.getPersonVideos().toString());
            }
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * Saves the discipline video position so onResume and a repeated showDisciplineVideo(String)
     * continue from it until the video is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            preferences.edit().putInt(DISCIPLINE_VIDEO_POSITION, mVideoView.getCurrentPosition()).apply();
        }
        // Any open soft keyboard is hidden when the screen pauses.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "createCameraCapturer: 566454545");
        // isResume true updates only the camera warning and leaves the mute state alone.
        checkPermission(false, true);
        // Cancels the silent notice from onStop and tells the presenter the app is in focus again,
        // before stats and camera resume.
        cancelSendMessage();
        NetworkChecker.getInstance().calcPacketLost.next(true);
        // 回到前台时重新启动camera
        janusPresenter.reCaptureCamera();
        // A discipline video still showing continues from the position onPause saved.
        if (mDisciplineDialog != null && mDisciplineDialog.isShowing()) {
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            int position = preferences.getInt(DISCIPLINE_VIDEO_POSITION, 0);
            mVideoView.seekTo(position);
            mVideoView.start();
        }
        super.onResume();
    }

    /**
     * Holds the activity through a WeakReference and drops messages once it is gone.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<JanusActivity> mActivity;

        public InnerHandler(JanusActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JanusActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_FACE_IDENTIFY_TIMEOUT:
                    // If the identify screen is still attached when the timeout fires, it is
                    // removed with commitAllowingStateLoss, since this may run after the state is
                    // saved, and a failed result is reported.
                    if (activity.faceIdentifyFragment.isAttach()) {
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(activity.faceIdentifyFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                        activity.showToast("实人认证失败");

                        // 认证超时，上报失败结果
                        FaceIdentifyPresenter presenter = activity.faceIdentifyFragment.getPresenter();
                        if (presenter != null) presenter.doIdentifyResult("fail");
                    }
                    break;
            }
        }
    }

    /**
     * Logs message 100 as sent and 200 as received; both expect a non-null obj.
     */
    private class NetworkHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Log.v("network", "发送: " + msg.obj.toString());
            } else if (msg.what == 200) {
                Log.v("network", "收到：" + msg.obj.toString());
            }
        }
    }

    /**
     * The folder whose new files hold this upload, as startEvidenceFileUpload put it there, or
     * fileIndex when none does. A pick for another folder moves fileIndex, not the upload.
     */
    private int folderIndexOf(String uploadId) {
        // Example: with three folders and the id in the new files of folder 2 the result is 2; an
        // id found nowhere returns fileIndex.
        for (int i = 0; uploadList != null && i < uploadList.size(); i++) {
            if (uploadList.get(i).getNewFileList() != null) {
                for (FileVO newFile : uploadList.get(i).getNewFileList()) {
                    if (newFile != null && TextUtils.equals(uploadId, newFile.getUploadId())) {
                        return i;
                    }
                }
            }
        }
        return fileIndex;
    }

    /**
     * Progress, errors and completion are all reported against the folder that holds the upload.
     */
    private class UploadReceiver extends UploadServiceBroadcastReceiver {

        /**
         * Progress goes to the row of the folder that holds the upload id, only while the
         * new-evidence screen is attached.
         */
        @Override
        public void onProgress(Context context, UploadInfo uploadInfo) {
            super.onProgress(context, uploadInfo);
            if (evidenceNewFragment != null && evidenceNewFragment.isAttach()) {
                evidenceNewFragment.refreshProgress(folderIndexOf(uploadInfo.getUploadId()), uploadInfo.getProgressPercent(), uploadInfo.getUploadId());
            }
        }

        /**
         * The toast text joins the server response, upload info and exception; the folder's row is
         * then marked complete.
         */
        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            showError("证据文件上传失败，请重新上传" + serverResponse + uploadInfo + exception);
            if (evidenceNewFragment != null && evidenceNewFragment.isAttach()) {
                evidenceNewFragment.refreshCompleteStatus(folderIndexOf(uploadInfo.getUploadId()));
            }
        }

        /**
         * Upload results are applied to the folder that holds the upload id startEvidenceFileUpload
         * generated, whichever folder was picked for last; the file inside that folder is found by
         * the same id.
         */
        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            int folderIndex = folderIndexOf(uploadInfo.getUploadId());
            // The response body is parsed as an ActionResult; an unparsable or empty body gives
            // null and asks for a new submit without refreshing the row.
            String responseStr = serverResponse.getBodyAsString();

            TypeReference<ActionResult> typeReference = new TypeReference<ActionResult>() {
            };
            ActionResult actionResult = JSON.parseObject(responseStr, typeReference);
            if (actionResult == null) {
                showError("请重新提交");
                return;
            }
            if (actionResult.isSuccess()) {
                // With no folder holding the upload, folderIndex is fileIndex, which may point past
                // uploadList if the list changed after the picker opened. In that case the result
                // is dropped and the complete status is not refreshed.
                if (folderIndex < 0 || folderIndex >= uploadList.size()) {
                    return;
                }
                FolderQueryVO folderQueryVO = uploadList.get(folderIndex);
                if (folderQueryVO != null) {
                    FileVO fileVO;
                    // The data may arrive as a parsed JSON object or already as a FileVO; both end
                    // up as a FileVO.
                    if (actionResult.getData() instanceof JSONObject) {
                        fileVO = JSON.toJavaObject((JSONObject) actionResult.getData(), FileVO.class);
                    } else {
                        fileVO = (FileVO) actionResult.getData();
                    }

                    // A result without a security id counts as unsupported and returns before the
                    // row is refreshed.
                    if (TextUtils.isEmpty(fileVO.getSecurityId())) {
                        showError("不支持该文件，上传失败");
                        return;
                    }
                    String uploadId = uploadInfo.getUploadId();
                    if (folderQueryVO.getNewFileList() == null) {
                        folderQueryVO.setNewFileList(new ArrayList<>());
                    }
                    // The file is found by upload id within the folder; if none matches, a new
                    // entry with that id is added so the result is not lost.
                    FileVO targetFileVO = null;
                    for (FileVO newFileVO : folderQueryVO.getNewFileList()) {
                        if (newFileVO != null && TextUtils.equals(uploadId, newFileVO.getUploadId())) {
                            targetFileVO = newFileVO;
                            break;
                        }
                    }
                    if (targetFileVO == null) {
                        targetFileVO = new FileVO();
                        targetFileVO.setUploadId(uploadId);
                        folderQueryVO.getNewFileList().add(targetFileVO);
                    }
                    targetFileVO.setSecurityId(fileVO.getSecurityId());
                    targetFileVO.setUrl(fileVO.getUrl());
                    targetFileVO.setFileName(fileVO.getFileName());
                    // The thumbnail id is reset to "" so a folder is never sent with a stale
                    // thumbnail; the thumbnail job fills it in later.
                    targetFileVO.setThumbnailFileSecurityId("");
                    // Any file in the folder's display list carrying the same upload id gets the
                    // same security id and URL.
                    if (folderQueryVO.getFileList() != null) {
                        for (int i = 0; i < folderQueryVO.getFileList().size(); i++) {
                            FileVO cachedFileVO = folderQueryVO.getFileList().get(i);
                            if (TextUtils.equals(uploadId, cachedFileVO.getUploadId())) {
                                cachedFileVO.setSecurityId(fileVO.getSecurityId());
                                cachedFileVO.setUrl(fileVO.getUrl());
                                cachedFileVO.setThumbnailFileSecurityId("");
                            }
                        }
                    }
                    // Only trial-host sessions with a matching extension queue a thumbnail job,
                    // and it writes into the same FileVO entry the submit reads.
                    if (shouldEnqueueThumbnailTask(fileVO.getFileName())) {
                        enqueueThumbnailTask(targetFileVO, fileVO.getUrl(), fileVO.getFileName());
                    }
                    if (evidenceNewFragment != null && evidenceNewFragment.isAttach()) {
                        evidenceNewFragment.syncUploadedFileName(folderIndex, uploadId, fileVO.getFileName());
                    }
                }
                // Any successful upload enables the confirm button.
                setButtonStatus(true);
            } else {
                showError(actionResult.getMessage());
            }
            if (evidenceNewFragment != null && evidenceNewFragment.isAttach()) {
                evidenceNewFragment.refreshCompleteStatus(folderIndex);
            }
        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {
            super.onCancelled(context, uploadInfo);
        }
    }

    public Map<String, FileVO> getUploadFileMap() {
        return janusPresenter.getUploadFileMap();
    }

    /**
     * Makes a relative URL absolute on the server base and adds the token once. Examples: base
     * "B/" with "/x" gives "B/x", base "B" with "x" gives "B/x"; then "?tk=" is appended, or
     * "&tk=" when the URL already holds "?". A URL already holding "tk=" keeps its own. Empty
     * input returns "".
     */
    private String buildCompleteFileUrl(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return "";
        }
        String completeUrl = fileUrl;
        if (!completeUrl.startsWith("http://") && !completeUrl.startsWith("https://")) {
            String baseUri = ServerCenter.getBaseUri();
            if (baseUri.endsWith("/") && completeUrl.startsWith("/")) {
                completeUrl = baseUri + completeUrl.substring(1);
            } else if (!baseUri.endsWith("/") && !completeUrl.startsWith("/")) {
                completeUrl = baseUri + "/" + completeUrl;
            } else {
                completeUrl = baseUri + completeUrl;
            }
        }
        if (!completeUrl.contains("tk=")) {
            completeUrl += completeUrl.contains("?") ? "&" : "?";
            completeUrl += "tk=" + loginModel.getToken();
        }
        return completeUrl;
    }

    /**
     * False for sessions not using the trial host and for an empty name; otherwise the extension
     * pattern decides.
     */
    private boolean shouldEnqueueThumbnailTask(String fileName) {
        if (!isUseTrialHost()) {
            return false;
        }
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return THUMBNAIL_FILE_NAME_PATTERN.matcher(fileName).find();
    }

    /**
     * A null file is ignored, and an empty full URL leaves the thumbnail empty with no job.
     * Otherwise the upload id becomes pending, the job is queued and processing starts if nothing
     * is running.
     */
    private void enqueueThumbnailTask(FileVO fileVO, String fileUrl, String fileName) {
        if (fileVO == null) {
            return;
        }
        String fullFileUrl = buildCompleteFileUrl(fileUrl);
        if (TextUtils.isEmpty(fullFileUrl)) {
            fileVO.setThumbnailFileSecurityId("");
            return;
        }
        if (!TextUtils.isEmpty(fileVO.getUploadId())) {
            pendingThumbnailUploadIds.add(fileVO.getUploadId());
        }
        thumbnailTaskQueue.add(new ThumbnailTask(fileVO, fullFileUrl, fileName));
        processNextThumbnailTask();
    }

    /**
     * Runs one job at a time. The WebView is built on first use with JavaScript and DOM storage on
     * and the bridge registered as "FileThumbnail". A job ends only through the bridge's result or
     * the 8 s timeout, both of which call finishCurrentThumbnailTask and start the next job.
     */
    private void processNextThumbnailTask() {
        if (thumbnailGenerating) {
            return;
        }
        ThumbnailTask task = thumbnailTaskQueue.poll();
        if (task == null) {
            return;
        }
        currentThumbnailTask = task;
        if (thumbnailWebView == null) {
            thumbnailWebView = new WebView(this);
            WebSettings settings = thumbnailWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            thumbnailWebView.addJavascriptInterface(new ThumbnailBridge(), "FileThumbnail");
            thumbnailWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // no-op
                }
            });
        }
        // The generating flag is set before the page load, so a nested enqueue only queues its job
        // until this one finishes.
        thumbnailGenerating = true;
        thumbnailTaskVersion += 1;
        activeThumbnailTaskVersion = thumbnailTaskVersion;
        if (thumbnailTimeoutRunnable != null) {
            mHandler.removeCallbacks(thumbnailTimeoutRunnable);
        }
        // The runnable replaces any earlier timeout and closes the job with an empty thumbnail id.
        thumbnailTimeoutRunnable = () -> {
            if (!thumbnailGenerating || activeThumbnailTaskVersion != thumbnailTaskVersion) {
                return;
            }
            finishCurrentThumbnailTask("");
        };
        mHandler.postDelayed(thumbnailTimeoutRunnable, THUMBNAIL_TIMEOUT_MS);

        // Every query value is URI-encoded, so a source URL with its own "?" and "&" arrives
        // intact as the single src parameter.
        StringBuilder urlBuilder = new StringBuilder(ServerCenter.getBaseUri() + "/view/h5/thumbnail");
        urlBuilder.append("?from=android");
        urlBuilder.append("&tk=").append(Uri.encode(loginModel.getToken()));
        urlBuilder.append("&src=").append(Uri.encode(task.fileUrl));
        if (!TextUtils.isEmpty(task.fileName)) {
            urlBuilder.append("&fileName=").append(Uri.encode(task.fileName));
        }
        thumbnailWebView.loadUrl(urlBuilder.toString());
    }

    /**
     * Cancels the timeout, drops the upload id from the pending set, stores the thumbnail id in
     * the job's FileVO ("" on failure) and starts the next job. The generating flag must be
     * cleared before processNextThumbnailTask, which returns at once while it is set.
     */
    private void finishCurrentThumbnailTask(String thumbSecurityId) {
        if (thumbnailTimeoutRunnable != null) {
            mHandler.removeCallbacks(thumbnailTimeoutRunnable);
            thumbnailTimeoutRunnable = null;
        }
        if (currentThumbnailTask != null && currentThumbnailTask.fileVO != null) {
            String uploadId = currentThumbnailTask.fileVO.getUploadId();
            if (!TextUtils.isEmpty(uploadId)) {
                pendingThumbnailUploadIds.remove(uploadId);
            }
            currentThumbnailTask.fileVO.setThumbnailFileSecurityId(
                    TextUtils.isEmpty(thumbSecurityId) ? "" : thumbSecurityId);
        }
        currentThumbnailTask = null;
        thumbnailGenerating = false;
        processNextThumbnailTask();
    }

    /**
     * Takes the id only from a JSON object whose "success" is true and whose "content" holds
     * "thumbnail". Any other reply, including text that fails to parse, gives "", and the current
     * job is finished either way.
     */
    private void handleThumbnailResult(String thumbInfo) {
        String thumbSecurityId = "";
        try {
            JSONObject thumbJson = JSON.parseObject(thumbInfo);
            if (thumbJson != null && thumbJson.getBooleanValue("success")) {
                JSONObject content = thumbJson.getJSONObject("content");
                if (content != null) {
                    thumbSecurityId = content.getString("thumbnail");
                }
            }
        } catch (Exception ignored) {
            // ignore parse error
        }
        Log.i(TAG, "handleThumbnailResult: thumbSecurityId" + thumbSecurityId);
        finishCurrentThumbnailTask(thumbSecurityId);
    }

    /**
     * Keeps the FileVO itself, so the result is written to the same entry the folder's new-file
     * list holds.
     */
    private static class ThumbnailTask {
        final FileVO fileVO;
        final String fileUrl;
        final String fileName;

        ThumbnailTask(FileVO fileVO, String fileUrl, String fileName) {
            this.fileVO = fileVO;
            this.fileUrl = fileUrl;
            this.fileName = fileName;
        }
    }

    /**
     * Methods of a JavaScript interface are called on a WebView background thread, so the result
     * is moved onto the UI thread, where all thumbnail state is used.
     */
    private class ThumbnailBridge {
        @JavascriptInterface
        public void onThumbnailResult(String thumbInfo) {
            runOnUiThread(() -> handleThumbnailResult(thumbInfo));
        }
    }

    /**
     * The superclass runs first; PermissionsDispatcher then handles the request code and grant
     * results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to PermissionsDispatcher
        PermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Matches Build.MODEL exactly against three fixed model strings; any other device gets no
     * extra margin.
     */
    private boolean needSetMargin() {
        return ("SM-G9500".equals(Build.MODEL) || "SM-G9550".equals(Build.MODEL) || "SM-G950U".equals(Build.MODEL));
    }

    /**
     * The main renderer's layout params must be ConstraintLayout params for the cast, and the
     * margin comes from a dimension resource.
     */
    private void setMainViewTopMarin() {

        if (needSetMargin()) {
            // 获取主视频层
            View mainView = findViewById(R.id.main_surfaceview);
            // 获取其布局参数
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mainView.getLayoutParams();
            params.topMargin = (int) getResources().getDimension(R.dimen.main_view_margin_top);
            // 启用以上变更
            mainView.setLayoutParams(params);
        }
    }



    /**
     * courtOpen=true hides the overlay. false shows it at half opacity with the image, and a
     * null or empty URL uses a default image.
     */
    @Override
    public void showBlackModal(boolean courtOpen, String imgUrl) {
        if (courtOpen) {
            mainBlackModal.setVisibility(View.GONE);
            mainBlackModalImg.setVisibility(View.GONE);
        } else {
            mainBlackModal.setAlpha(0.5f);
            mainBlackModal.setVisibility(View.VISIBLE);
            mainBlackModalImg.setVisibility(View.VISIBLE);
            // The image stream is fetched on the calling thread. Any exception is printed and
            // leaves the overlay image as it was.
            try {
                if (imgUrl == null || imgUrl.equals("")) {
                    imgUrl = "https://img.alicdn.com/imgextra/i4/O1CN019ObdTQ1wsIvZYKqlP_!!6000000006363-2-tps-502-502.png";
                }
                InputStream imageStream = NetworkDetect.getImageStream(imgUrl);
                Bitmap image = BitmapFactory.decodeStream(imageStream);
                if (imageStream != null) imageStream.close();
                mainBlackModalImg.setImageBitmap(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getPreTestIp() {
        return janusPresenter.getTestIp();
    }

    /**
     * After 30 000 ms the timer thread sends the silent notice, then cancels and nulls the timer.
     * onResume cancels it first when the user returns earlier.
     */
    private void sendMessageBeforeQuit(){
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                janusPresenter.sendSilentApp();
                timer.cancel();
                timer.purge();
                timer = null;
            }
        };
        timer.schedule(task,30000);
    }

    /**
     * Cancels a pending silent notice, if any, and always sends the focus notice.
     */
    private void cancelSendMessage(){
        if (timer!=null){
            timer.cancel();
            timer.purge();
        }
        janusPresenter.sendFocusApp();
    }

    /**
     * Created in onCreate; onBackPressed hides its web view before anything else.
     */
    private WebViewSignTable webViewSignTable;

    /**
     * A new dialog builder is made on the UI thread for each call; its exit button ends the
     * process.
     */
    public void showNetErrorDialog() {
        JanusActivity context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                networkErrorDialog = new AlertDialog.Builder(context);
                networkErrorDialog.setTitle("网络异常");
                networkErrorDialog.setMessage("请退出重试");
                networkErrorDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                        overridePendingTransition(0, 0);
                    }
                });
                networkErrorDialog.show();
            }
        });

    }
    @Override
    public void showSignTableInfoBar() {
        // Runs on the UI thread; showing the bar also refreshes the list of objects to sign.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signTableInfoBar != null) {
                    signTableInfoBar.setVisibility(View.VISIBLE);
                    webViewSignTable.queryNeedSignObject();
                }
            }
        });
    }

    /**
     * On the first run only the explanation dialog is shown and the first-run flag is stored as
     * false. Later calls set the camera warning from the camera check; the mute state follows the
     * microphone check only when not called from onResume.
     */
    public void checkPermission(boolean isFirstRun, boolean isResume) {
        // 首次打开时申请权限
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (isFirstRun) {
            initPermissionWithCheck();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(IS_FIRST_RUN, false);
            editor.apply();
        }
        // 如果摄像头没有授权，显示授权按钮
        else {
            boolean isCameraGranted = PermissionsDispatcher.allowBooleanCheck(JanusActivity.this);
            if (!isCameraGranted) {
                showCheckWarning(true);
            }
            else {
                showCheckWarning(false);
            }

            if (!isResume) {
                boolean isAudioGranted = PermissionsDispatcher.allowBooleanCheckAudio(JanusActivity.this);
                if (!isAudioGranted) {
                    muteMine(true);
                }
                else {
                    muteMine(false);
                }
            }
            Log.i(TAG, "permission: RECORD_AUDIO" + PermissionsDispatcher.allowBooleanCheckAudio(JanusActivity.this));
            Log.i(TAG, "permission: CAMERA" + PermissionsDispatcher.allowBooleanCheck(JanusActivity.this));
        }
    }

    /**
     * The record panel must exist, so this may only be called after initFragments.
     */
    @Override
    public void editRecordNumChange(int num) {
        trialRecordFragment.editRecordNumChange(num);
    }

    /**
     * Same exit dialog as showNetErrorDialog, with the given title and text.
     */
    @Override
    public void showErrorMessage(String errorTitle, String errorContent) {
        JanusActivity context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                networkErrorDialog = new AlertDialog.Builder(context);
                networkErrorDialog.setTitle(errorTitle);
                networkErrorDialog.setMessage(errorContent);
                networkErrorDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                        overridePendingTransition(0, 0);
                    }
                });
                networkErrorDialog.show();
            }
        });
    }
}
