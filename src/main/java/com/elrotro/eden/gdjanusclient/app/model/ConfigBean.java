/*
 * Holds a flat set of display and feature switches plus assorted text settings, mostly behind
 * plain accessors. Only the watermark members and customizeConfig do work on read.
 * getWaterMarkConfig turns the stored text into a WaterMarkModel, getWaterMarkApply parses a JSON
 * string array of platforms with fastjson, and isUseWaterMark combines the stored flag with
 * whether that array names android. Other values, such as the scene strings, the layout JSON and
 * the case-info settings, are kept as raw strings for callers to interpret. Boolean wrapper fields
 * stay null until set, while the primitive flags start as false.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ConfigBean {


    /**
     * This is only half of the watermark decision, because isUseWaterMark also needs
     * waterMarkApply to name android. Setting it true with an apply list of ["ios"] still leaves
     * the watermark off.
     */
    private boolean useWaterMark;
    //是否显示双方当事人按钮
    private Boolean showTwoPartiesButton;

    private String logo;
    //是否是app调用的1v1
    private Boolean isAppEntry;
    //是否显示签名
    private Boolean isProtocol;
    //是否显示接线手机号二维码
    private Boolean isRecordCode;
    // 是否显示可视对讲按钮
    private Boolean isAllowVideoPhone;
    // 是否显示添加用户按钮
    private Boolean isAllowAddUser;
    //是否需签名比对
    private Boolean needSignRealPerson;
    // 是否显示刷人脸登陆
    private Boolean isFaceLogin;
    //是否显示通话测试按钮
    private Boolean isVideoTest;
    //是否需要人证验证
    private Boolean isAlloweCheckIdentity;
    //是否需要短信验证码
    private Boolean isAllowSmsVerify;
    //是否是直播
    private boolean live;
    //是否是信上云直播
    private boolean xsyLive;
    // 是否显示语音指挥按钮
    private Boolean isAllowVoiceCommand;
    // 是否显示文书助手
    private Boolean isAllowAlin;
    //视频服务类型
    private String videoServerType;
    //开启审判场景
    private String openSceneStr;
    //暂停审判场景
    private String stopSceneStr;
    //结束审判场景
    private String endSceneStr;
    //讯问笔录反馈逻辑
    private boolean isNeedFeedBack;
    //是否显示笔录助手
    private Boolean isAllowClerkShow;
    //紧急指定通话
    private String callingNumber;
    // 文件标题
    private String documentTitle;
    //录像自定义
    private String videoLayoutJson;
    // 庭审纪律视频
    private String trailDisciplineVideoUrl;
    // 庭审纪律视频(多个)配置
    private List<ConfigVideoUrl> trailDisciplineVideoUrlList;
    // 是否显示法庭信息配置: true或者false
    private Boolean showCaseInfo;
    // 自定义配置
    private String customizeConfig;
    // 自定义UI
    private String actorName;
    private String hostName;
    // 案件信息标签
    private String caseInfoLabelStr;

    //案件信息显示配置
    private String caseInfoViewConfig;
    //法庭名称
    private String trialcodeName;
    // 登陆后取证导航页 图片icon  视频icon 其他电子证据icon
    private String caseFileMenuConfig;

    //庭审纪律
    private String disciplineType;//文件类型
    private String disciplineLabelStr;
    //个人信息
    private String personnelInformationlLabelStr;
    //记录类型
    private String recordLabelStr;
    // 是否显示会议类型
    private Boolean isAllowShowMeetingType;

    // 自定义角色名称
    private HashMap rolesNameMap;

    private Boolean showFileFolder;

    private String videoMode;

    // 是否支持指纹签名
    private Boolean allowFingerSign;

    private String layoutType;

    //试机音频
    private String trialTestAudio;

    //水印配置，JSON对象或直接为水印内容
    private String waterMarkConfig;
    //waterMarkApply 哪些平台可以使用水印，android ios
    private String waterMarkApply;

    //是否允许上传文件流程优化
    private boolean allowFlowOptimization;

    /**
     * Primitive field, so it reads false until it is set.
     */
    public boolean isAllowFlowOptimization() {
        return allowFlowOptimization;
    }

    public void setAllowFlowOptimization(boolean allowFlowOptimization) {
        this.allowFlowOptimization = allowFlowOptimization;
    }

    /**
     * Always returns a model. A null or empty value, or braces around text that is not JSON, give
     * a default WaterMarkModel, and text wrapped in braces is parsed as JSON. Any other text
     * becomes the watermark content, e.g. "内部资料" yields a model whose content is "内部资料".
     */
    public WaterMarkModel getWaterMarkConfig() {
        // equals("") catches only the exact empty string. Whitespace such as "  " reaches the else
        // branch and becomes the watermark content, unlike getWaterMarkApply, which trims.
        if (waterMarkConfig == null || waterMarkConfig.equals(""))
            return new WaterMarkModel();
        // Only the first and last characters are tested, so " {...}" with a leading space is taken
        // as literal content rather than JSON.
        if (waterMarkConfig.startsWith("{") && waterMarkConfig.endsWith("}")) {
            try {
                // Each call parses afresh and returns a new model, so edits made to the returned
                // object are not kept in this bean.
                return JSON.parseObject(waterMarkConfig,WaterMarkModel.class);
            }catch (RuntimeException | Error e){
                return new WaterMarkModel();
            }
        }else {
            WaterMarkModel waterMarkModel = new WaterMarkModel();
            waterMarkModel.setContent(waterMarkConfig);
            return waterMarkModel;
        }
    }

    /**
     * The setter takes text while the getter returns a WaterMarkModel, so this pair is not a
     * symmetric bean property and reading it back never yields the stored string.
     */
    public void setWaterMarkConfig(String waterMarkConfig) {
        this.waterMarkConfig = waterMarkConfig;
    }

    /**
     * Returns the wrapper as stored, so it is null until set, and unboxing it straight into a
     * boolean throws NullPointerException. The same holds for every Boolean getter below.
     */
    public Boolean getNeedSignRealPerson() {
        return needSignRealPerson;
    }

    public void setNeedSignRealPerson(Boolean needSignRealPerson) {
        this.needSignRealPerson = needSignRealPerson;
    }

    /**
     * The accessors drop the is prefix, so by JavaBeans naming the property is faceLogin while the
     * field is isFaceLogin. The other is-prefixed wrapper fields with get/set pairs follow the
     * same pattern, except isAllowShowMeetingType.
     */
    public Boolean getFaceLogin() {
        return isFaceLogin;
    }

    public void setFaceLogin(Boolean faceLogin) {
        isFaceLogin = faceLogin;
    }

    public Boolean getVideoTest() {
        return isVideoTest;
    }

    public void setVideoTest(Boolean videoTest) {
        isVideoTest = videoTest;
    }

    public Boolean getAppEntry() {
        return isAppEntry;
    }

    public void setAppEntry(Boolean appEntry) {
        isAppEntry = appEntry;
    }

    public Boolean getProtocol() {
        return isProtocol;
    }

    public void setProtocol(Boolean protocol) {
        isProtocol = protocol;
    }

    public Boolean getRecordCode() {
        return isRecordCode;
    }

    public void setRecordCode(Boolean recordCode) {
        isRecordCode = recordCode;
    }

    public Boolean getAllowVideoPhone() {
        return isAllowVideoPhone;
    }

    public void setAllowVideoPhone(Boolean allowVideoPhone) {
        isAllowVideoPhone = allowVideoPhone;
    }


    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The open, pause and end scene strings are held verbatim, and nothing in this class checks
     * their content.
     */
    public String getOpenSceneStr() {
        return openSceneStr;
    }

    public void setOpenSceneStr(String openSceneStr) {
        this.openSceneStr = openSceneStr;
    }

    public String getStopSceneStr() {
        return stopSceneStr;
    }

    public void setStopSceneStr(String stopSceneStr) {
        this.stopSceneStr = stopSceneStr;
    }

    public String getEndSceneStr() {
        return endSceneStr;
    }

    public void setEndSceneStr(String endSceneStr) {
        this.endSceneStr = endSceneStr;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(String videoMode) {
        this.videoMode = videoMode;
    }


    /**
     * For the primitive isNeedFeedBack the getter is isNeedFeedBack and the setter is
     * setNeedFeedBack, so the bean property is needFeedBack.
     */
    public boolean isNeedFeedBack() {
        return isNeedFeedBack;
    }

    /**
     * True only when the flag is set and the apply list holds the exact string "android". With no
     * apply list, or a blank one, the default is ["android"], so then the flag alone decides.
     * "Android" in another case does not match.
     */
    public boolean isUseWaterMark() {
        // fastjson throws when waterMarkApply is not valid JSON array text, and nothing here
        // catches it, so a malformed apply list makes this method throw rather than return false.
        String[] platforms = getWaterMarkApply();
        boolean isHave = false;
        // The loop does not stop on a match, and a later entry never clears isHave, so position in
        // the array does not matter. For example, ["ios","android"] with the flag set gives true.
        for (String platform : platforms) {
            if (platform.equals("android")){
                isHave = true;
            }
        }
        return useWaterMark && isHave;
    }

    public void setUseWaterMark(boolean useWaterMark) {
        this.useWaterMark = useWaterMark;
    }

    public void setNeedFeedBack(boolean needFeedBack) {
        isNeedFeedBack = needFeedBack;
    }

    public String getVideoServerType() {
        return videoServerType;
    }

    public void setVideoServerType(String videoServerType) {
        this.videoServerType = videoServerType;
    }

    public Boolean getAllowSmsVerify() {
        return isAllowSmsVerify;
    }

    public void setAllowSmsVerify(Boolean allowSmsVerify) {
        isAllowSmsVerify = allowSmsVerify;
    }

    public Boolean getAlloweCheckIdentity() {
        return isAlloweCheckIdentity;
    }

    public void setAlloweCheckIdentity(Boolean alloweCheckIdentity) {
        isAlloweCheckIdentity = alloweCheckIdentity;
    }

    public Boolean getAllowAlin() {
        return isAllowAlin;
    }

    public void setAllowAlin(Boolean allowAlin) {
        isAllowAlin = allowAlin;
    }

    public void setAllowClerkShow(Boolean isAllowClerkShow) {
        this.isAllowClerkShow = isAllowClerkShow;
    }

    public Boolean getAllowClerkShow() {
        return this.isAllowClerkShow;
    }

    public Boolean getAllowVoiceCommand() {
        return isAllowVoiceCommand;
    }

    public void setAllowVoiceCommand(Boolean allowVoiceCommand) {
        isAllowVoiceCommand = allowVoiceCommand;
    }

    /**
     * waterMarkApply must be JSON array text, e.g. ["android","ios"]. When it is null or blank,
     * android alone is assumed.
     */
    public String[] getWaterMarkApply() {
        // trim makes whitespace count as blank, so "  " also gives ["android"].
        if (Objects.isNull(waterMarkApply) || waterMarkApply.trim().isEmpty()) {
            return new String[] { "android" };
        } else {
            // For example, ["ios"] yields {"ios"}, so isUseWaterMark is then false whatever the
            // flag says.
            return JSON.parseObject(waterMarkApply, String[].class);
        }
    }

    public void setWaterMarkApply(String waterMarkApply) {
        this.waterMarkApply = waterMarkApply;
    }

    public String getCallingNumber() {
        return callingNumber;
    }

    public void setCallingNumber(String callingNumber) {
        this.callingNumber = callingNumber;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public String getTrailDisciplineVideoUrl() {
        return trailDisciplineVideoUrl;
    }

    public void setTrailDisciplineVideoUrl(String trailDisciplineVideoUrl) {
        this.trailDisciplineVideoUrl = trailDisciplineVideoUrl;
    }

    /**
     * Kept apart from trailDisciplineVideoUrl, and nothing here keeps the single URL and the list
     * in step. The list is returned by reference and is null until set.
     */
    public List<ConfigVideoUrl> getTrailDisciplineVideoUrlList() {
        return trailDisciplineVideoUrlList;
    }

    public void setTrailDisciplineVideoUrlList(List<ConfigVideoUrl> trailDisciplineVideoUrlList) {
        this.trailDisciplineVideoUrlList = trailDisciplineVideoUrlList;
    }

    public Boolean getShowCaseInfo() {
        return showCaseInfo;
    }

    public void setShowCaseInfo(Boolean showCaseInfo) {
        this.showCaseInfo = showCaseInfo;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public String getCustomizeConfig() {
        // Never returns null, because an unset value reads as "", so callers can use string
        // methods without a null check.
        return Objects.toString(customizeConfig, "");
    }

    public void setCustomizeConfig(String customizeConfig) {
        this.customizeConfig = customizeConfig;
    }

    public Boolean getAllowAddUser() {
        return isAllowAddUser;
    }

    public void setAllowAddUser(Boolean allowAddUser) {
        isAllowAddUser = allowAddUser;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isXsyLive() {
        return xsyLive;
    }

    public void setXsyLive(boolean xsyLive) {
        this.xsyLive = xsyLive;
    }

    public String getDisciplineLabelStr() {
        return disciplineLabelStr;
    }

    public void setDisciplineLabelStr(String disciplineLabelStr) {
        this.disciplineLabelStr = disciplineLabelStr;
    }

    public String getPersonnelInformationlLabelStr() {
        return personnelInformationlLabelStr;
    }

    public void setPersonnelInformationlLabelStr(String personnelInformationlLabelStr) {
        this.personnelInformationlLabelStr = personnelInformationlLabelStr;
    }

    public String getRecordLabelStr() {
        return recordLabelStr;
    }

    public void setRecordLabelStr(String recordLabelStr) {
        this.recordLabelStr = recordLabelStr;
    }

    /**
     * Unlike the other is-prefixed wrappers, these accessors keep Is in their names, so the bean
     * property is isAllowShowMeetingType.
     */
    public Boolean getIsAllowShowMeetingType() {
        return isAllowShowMeetingType;
    }

    public void setIsAllowShowMeetingType(Boolean isAllowShowMeetingType) {
        this.isAllowShowMeetingType = isAllowShowMeetingType;
    }

    /**
     * A raw HashMap, so key and value types are unchecked and readers must cast entries
     * themselves. The same map object is stored and returned, not a copy.
     */
    public HashMap getRolesNameMap() {
        return rolesNameMap;
    }

    public void setRolesNameMap(HashMap rolesNameMap) {
        this.rolesNameMap = rolesNameMap;
    }

    /**
     * Although it holds layout JSON, this class returns it as text and never parses it.
     */
    public String getVideoLayoutJson() {
        return videoLayoutJson;
    }

    public void setVideoLayoutJson(String videoLayoutJson) {
        this.videoLayoutJson = videoLayoutJson;
    }

    public Boolean getAllowFingerSign() {
        return allowFingerSign;
    }

    public void setAllowFingerSign(Boolean allowFingerSign) {
        this.allowFingerSign = allowFingerSign;
    }

    public String getDisciplineType() {

        return disciplineType;
    }

    public void setDisciplineType(String disciplineType) {
        this.disciplineType = disciplineType;
    }

    public Boolean getShowFileFolder() {
        return showFileFolder;
    }

    public void setShowFileFolder(Boolean showFileFolder) {
        this.showFileFolder = showFileFolder;
    }

    public String getTrialTestAudio() {
        return trialTestAudio;
    }

    public void setTrialTestAudio(String trialTestAudio) {
        this.trialTestAudio = trialTestAudio;
    }

    public Boolean getShowTwoPartiesButton() {
        return showTwoPartiesButton;
    }

    public void setShowTwoPartiesButton(Boolean showTwoPartiesButton) {
        this.showTwoPartiesButton = showTwoPartiesButton;
    }

    public String getCaseInfoLabelStr() {
        return caseInfoLabelStr;
    }

    public void setCaseInfoLabelStr(String caseInfoLabelStr) {
        this.caseInfoLabelStr = caseInfoLabelStr;
    }

    /**
     * The case-info display settings are held as raw text and returned unparsed, as are
     * caseInfoLabelStr and caseFileMenuConfig.
     */
    public String getCaseInfoViewConfig() {
        return caseInfoViewConfig;
    }

    public void setCaseInfoViewConfig(String caseInfoViewConfig) {
        this.caseInfoViewConfig = caseInfoViewConfig;
    }

    public String getTrialcodeName() { return this.trialcodeName;  }

    public void setTrialcodeName(String trialcodeName) { this.trialcodeName = trialcodeName; }

    public String getCaseFileMenuConfig() {
        return caseFileMenuConfig;
    }

    public void setCaseFileMenuConfig(String caseFileMenuConfig) {
        this.caseFileMenuConfig = caseFileMenuConfig;
    }
}
