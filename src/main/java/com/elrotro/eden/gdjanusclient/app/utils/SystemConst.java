/*
 * Shared constants: intent extra keys, activity request codes, evidence and signing type values,
 * the log tag, a list of organisation-type words and an upload broadcast action.
 * DEFAULT_VIDEO_MODE names a mode that VideoModeHelper maps to 2048.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

/**
 * Request codes sit beside string keys here; REQUEST_CODE_SIGN and the private
 * REQUEST_CODE_SELECT_FILES both equal 100, and REQUEST_CODE_SEARCH is 101.
 */
public final class SystemConst {

    /**
     * 会议模式
     */
    public static final String LOGIN_MODEL = "LOGIN_MODEL";

    /**
     * 证据展示url
     */
    public static final String EVIDENCE_IMAGE_URL = "EVIDENCE_IMAGE_URL";

    /**
     * Intent extra keys in the same family as EVIDENCE_IMAGE_URL, one per document kind.
     */
    public static final String EVIDENCE_OFFICE_URL = "EVIDENCE_OFFICE_URL";
    public static final String EVIDENCE_PDF_URL = "EVIDENCE_PDF_URL";

    /**
     * 选择文件请求码
     */
    private static final int REQUEST_CODE_SELECT_FILES = 100;

    /**
     * 默认视频清晰度
     */
    public static final String DEFAULT_VIDEO_MODE = "HD";

    /**
     * 证据展示名称
     */
    public static final String EVIDENCE_NAME = "EVIDENCE_NAME";

    public static final int EVIDENCE_TYPE_IMAGE = 10;

    public static final int EVIDENCE_TYPE_OFFICE = 20;

    public static final String SIGN_TARGET_URL = "SIGN_TARGET_URL";

    /**
     * 参与人查询
     */
    public static final int REQUEST_CODE_SEARCH = 101;

    /**
     * Values naming the kind of object being signed; they are compared as exact strings.
     */
    public static final String SIGN_OBJECT_TYPE_FILE = "file";

    public static final String SIGN_OBJECT_TYPE_SIGN_TABLE = "courtSignFrom";

    public static final String SIGN_OBJECT_TYPE_RECORD = "records";

    /**
     * 关闭证据展示界面
     */
    public static final String EVIDENCE_TYPE_CLOSE = "EVIDENCE_TYPE_CLOSE";

    /**
     * 日志输出TAG
     */
    public static final String LOG_TAG = "TRIALMOBILE";


    /**
     * 敏感词汇
     */
    public static final String[] SENSITIVE_WORD = new String[]{
            "企业",
            "集团",
            "公司",
            "合作社",
            "股份"
    };

    /**
     * 签名请求
     */
    public static final int REQUEST_CODE_SIGN = 100;


    /**
     * 上传通知广播
     */
    public static final String ACTION_INTENT_RECEIVER_UPLOAD = "com.elrotro.eden.uploadservice.broadcast.status";
}
