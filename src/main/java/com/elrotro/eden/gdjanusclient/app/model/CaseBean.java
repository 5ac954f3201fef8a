/*
 * Holds one case as received for a trial: its codes, room, court, titles, schedule, type strings
 * and link lists, with plain getters and setters and no logic. In this document, bizType equal to
 * baru_union sets union=1 in the trial record link and roomId is appended to that link.
 * CaseInfoModel uses courtName and roomName to decide which lines it builds and formats
 * scheduleTime.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class CaseBean {

    /**
     * Both lists hold one map per entry and are null until set.
     */
    private List<Map<String, Object>> urlCodelist;

    private List<Map<String, String>> urlList;

    private String caseCode;

    private String caseId;

    /**
     * Boxed, so it may be null; the record link appends it as text.
     */
    private Long roomId;

    private String roomName;

    /**
     * The primitive flags default to false; the boxed isAllowePreMeeting may also be null, and
     * getAllowePreMeeting returns it as is.
     */
    private boolean isTest;

    private Boolean isAllowePreMeeting;

    private String caseNumber;

    private String courtName;

    private String logo;

    private boolean isPro;

    /**
     * TrialRecordFragment compares this with baru_union to choose union=1 or union=0 in the record
     * link.
     */
    private String bizType;

    private String caseTitle;

    /**
     * CaseInfoModel formats this into the schedule line when it is set; null leaves that line
     * without a time.
     */
    private Date scheduleTime;

    private String trialType;
    private String causeAction;

    private String mixType;

    private String courtWorkSpaceUrl;

    private String twoPartiesUrl;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }


    public String getCaseTitle() {
        return caseTitle;
    }

    public void setCaseTitle(String caseTitle) {
        this.caseTitle = caseTitle;
    }

    public Boolean getAllowePreMeeting() {
        return isAllowePreMeeting;
    }

    public void setAllowePreMeeting(Boolean allowePreMeeting) {
        isAllowePreMeeting = allowePreMeeting;
    }

    public List<Map<String, Object>> getUrlCodelist() {
        return urlCodelist;
    }

    public void setUrlCodelist(List<Map<String, Object>> urlCodelist) {
        this.urlCodelist = urlCodelist;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<Map<String, String>> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<Map<String, String>> urlList) {
        this.urlList = urlList;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }


    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public String getMixType() {
        return mixType;
    }

    public void setMixType(String mixType) {
        this.mixType = mixType;
    }

    public String getCauseAction() {
        return causeAction;
    }

    public void setCauseAction(String causeAction) {
        this.causeAction = causeAction;
    }

    public Date getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(Date scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getTrialType() {
        return trialType;
    }

    public void setTrialType(String trialType) {
        this.trialType = trialType;
    }

    /**
     * Both URL strings are stored as given; nothing here checks or builds them.
     */
    public String getCourtWorkSpaceUrl() {
        return courtWorkSpaceUrl;
    }

    public void setCourtWorkSpaceUrl(String courtWorkSpaceUrl) {
        this.courtWorkSpaceUrl = courtWorkSpaceUrl;
    }

    public String getTwoPartiesUrl() {
        return twoPartiesUrl;
    }

    public void setTwoPartiesUrl(String twoPartiesUrl) {
        this.twoPartiesUrl = twoPartiesUrl;
    }
}
