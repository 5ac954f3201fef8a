/*
 * Carries the case details a view shows: case number, hearing time, cause of action, courtroom
 * name and court name. All are plain strings with getters and setters and no checks.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class CaseInfoViewConfig {


    //案号
    private String caseCode;
    // 审判时间
    private String scheduleTime;
    //案由
    private String causeAction;
    //审判庭名称
    private String roomName;
    //法院名称
    private String courtName;

    public String getCaseCode() {
        return caseCode;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    /**
     * The hearing time is kept as text, so any date format or parsing is left to callers.
     */
    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getCauseAction() {
        return causeAction;
    }

    public void setCauseAction(String causeAction) {
        this.causeAction = causeAction;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }
}
