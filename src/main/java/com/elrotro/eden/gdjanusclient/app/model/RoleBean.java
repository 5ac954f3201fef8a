/*
 * Describes one role as a code and name plus thirteen boolean flags, each with a getter and setter
 * and no logic linking them. Every flag starts false and both strings start null, so any flag
 * never set reads as false. toString lists all fifteen fields.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class RoleBean {
    /**
     * code and name are free strings with no format check here, and both stay null until set.
     */
    private  String code;
    private  String name;
    /**
     * Field names keep the is prefix while the accessors follow bean style without it; for
     * example, field isVideoUp goes with isVideoUp() and setVideoUp(). A mapper that reads fields
     * uses the prefixed names as keys, and one that reads accessors uses the unprefixed ones.
     * Renaming either side changes which key fills the value.
     */
    private  boolean isVideoUp; //角色是否视频上行
    private  boolean isAudioUp; //角色是否音频上行
    private  boolean isTotalAlin; //角色全员语音指令
    private  boolean isController; //角色发送语音指令时为控制者
    private  boolean isMutex; //角色互斥
    private  boolean isRecordSubmit; //角色录入
    private  boolean isRecordConfirm; //角色核对
    private  boolean isDesktopSharing; //角色桌面共享
    private  boolean isViewEvidence; //角色卷宗可见
    private  boolean isSpeechControl; //角色发言控制
    private  boolean isAddressControl; //是否隔离
    private  boolean isTrailDisciplineVideo; //接收审判纪律视频
    private  boolean isCollegiateMember; //是否为合议庭成员

    public boolean isTrailDisciplineVideo() {
        return isTrailDisciplineVideo;
    }

    public void setTrailDisciplineVideo(boolean trailDisciplineVideo) {
        isTrailDisciplineVideo = trailDisciplineVideo;
    }

    public boolean isAddressControl() {
        return isAddressControl;
    }

    public void setAddressControl(boolean addressControl) {
        isAddressControl = addressControl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVideoUp() {
        return isVideoUp;
    }

    public void setVideoUp(boolean videoUp) {
        isVideoUp = videoUp;
    }

    public boolean isAudioUp() {
        return isAudioUp;
    }

    public void setAudioUp(boolean audioUp) {
        isAudioUp = audioUp;
    }

    public boolean isTotalAlin() {
        return isTotalAlin;
    }

    public void setTotalAlin(boolean totalAlin) {
        isTotalAlin = totalAlin;
    }

    public boolean isController() {
        return isController;
    }

    public void setController(boolean controller) {
        isController = controller;
    }

    public boolean isMutex() {
        return isMutex;
    }

    public void setMutex(boolean mutex) {
        isMutex = mutex;
    }

    public boolean isRecordSubmit() {
        return isRecordSubmit;
    }

    public void setRecordSubmit(boolean recordSubmit) {
        isRecordSubmit = recordSubmit;
    }

    public boolean isRecordConfirm() {
        return isRecordConfirm;
    }

    public void setRecordConfirm(boolean recordConfirm) {
        isRecordConfirm = recordConfirm;
    }

    public boolean isDesktopSharing() {
        return isDesktopSharing;
    }

    public void setDesktopSharing(boolean desktopSharing) {
        isDesktopSharing = desktopSharing;
    }

    public boolean isViewEvidence() {
        return isViewEvidence;
    }

    public void setViewEvidence(boolean viewEvidence) {
        isViewEvidence = viewEvidence;
    }

    public boolean isSpeechControl() {
        return isSpeechControl;
    }

    public void setSpeechControl(boolean speechControl) {
        isSpeechControl = speechControl;
    }

    public boolean isCollegiateMember() {
        return isCollegiateMember;
    }

    public void setCollegiateMember(boolean collegiateMember) {
        isCollegiateMember = collegiateMember;
    }

    /**
     * Prints all fifteen fields, with both strings in quotes; a null code or name shows as null
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "RoleBean{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", isVideoUp=" + isVideoUp +
                ", isAudioUp=" + isAudioUp +
                ", isTotalAlin=" + isTotalAlin +
                ", isController=" + isController +
                ", isMutex=" + isMutex +
                ", isRecordSubmit=" + isRecordSubmit +
                ", isRecordConfirm=" + isRecordConfirm +
                ", isDesktopSharing=" + isDesktopSharing +
                ", isViewEvidence=" + isViewEvidence +
                ", isSpeechControl=" + isSpeechControl +
                ", isAddressControl=" + isAddressControl +
                ", isTrailDisciplineVideo=" + isTrailDisciplineVideo +
                ", isCollegiateMember=" + isCollegiateMember +
                '}';
    }
}
