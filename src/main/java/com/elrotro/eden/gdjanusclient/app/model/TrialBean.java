/*
 * Carries the state of one trial room as a mutable holder: room id, secure room id, type and
 * status, tenant, case data, participant list, several nested configuration objects, a storage
 * key, a temporary message and a free-form string map. Objects and collections are held by
 * reference, so a caller that mutates the list or map returned by a getter also changes this bean.
 * Only toString does any work beyond plain field access.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrialBean{

    /**
     * Kept as a String rather than a boolean, so callers compare it as text, and it may be null.
     */
    private String isUseTrialHost;
    private Long roomId;
    private CaseBean caseInfo;
    private List<UserBean> userbeans;
    private String tmpMsg;
    private String ossKey;
    private Long tenantId;
    private String trialStatus;
    private String roomType;

    private String roomSecruityId;

    private ConfigBean courtConfig;
    private JanusBean janusConfig;
    private AlinBean alinConfig;
    private CourtScheduleBean courtScheduleBean;
    /**
     * Starts as an empty HashMap, so getMap returns a usable map on a fresh instance; setMap can
     * still replace it with null or with another map, which is stored as that same reference.
     */
    private Map<String, String> map = new HashMap<>();

    public Map<String, String> getMap() {
        return map;
    }

    public String getIsUseTrialHost() {
        return isUseTrialHost;
    }

    public void setIsUseTrialHost(String isUseTrialHost) {
        this.isUseTrialHost = isUseTrialHost;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public CaseBean getCaseInfo() {
        return caseInfo;
    }

    public void setCaseInfo(CaseBean caseInfo) {
        this.caseInfo = caseInfo;
    }

    public List<UserBean> getUserbeans() {
        return userbeans;
    }

    /**
     * Stores the given list itself, not a copy; a null list stays null and getUserbeans returns it
     * unchanged.
     */
    public void setUserbeans(List<UserBean> userbeans) {
        this.userbeans = userbeans;
    }

    public String getTmpMsg() {
        return tmpMsg;
    }

    public void setTmpMsg(String tmpMsg) {
        this.tmpMsg = tmpMsg;
    }

    public String getOssKey() {
        return ossKey;
    }

    public void setOssKey(String ossKey) {
        this.ossKey = ossKey;
    }

    public Long getTenantId() { return tenantId; }

    public void setTenantId(Long tenantId) { this.tenantId = tenantId; }

    public String getTrialStatus() {
        return trialStatus;
    }

    public void setTrialStatus(String trialStatus) {
        this.trialStatus = trialStatus;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomSecruityId() {
        return roomSecruityId;
    }

    public void setRoomSecruityId(String roomSecruityId) {
        this.roomSecruityId = roomSecruityId;
    }

    public ConfigBean getCourtConfig() {
        return courtConfig;
    }

    public void setCourtConfig(ConfigBean courtConfig) {
        this.courtConfig = courtConfig;
    }

    public JanusBean getJanusConfig() {
        return janusConfig;
    }

    public void setJanusConfig(JanusBean janusConfig) {
        this.janusConfig = janusConfig;
    }

    public AlinBean getAlinConfig() {
        return alinConfig;
    }

    public void setAlinConfig(AlinBean alinConfig) {
        this.alinConfig = alinConfig;
    }

    public CourtScheduleBean getCourtScheduleBean() {
        return courtScheduleBean;
    }

    public void setCourtScheduleBean(CourtScheduleBean courtScheduleBean) {
        this.courtScheduleBean = courtScheduleBean;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public String toString() {
        // Builds a debug string from every field except the string map, using string conversion on
        // each nested bean; null fields print as "null". The schedule bean comes last in the
        // output.
        return "TrialBean{" +
                "roomId=" + roomId +
                ", caseInfo=" + caseInfo +
                ", userbeans=" + userbeans +
                ", tmpMsg='" + tmpMsg + '\'' +
                ", ossKey='" + ossKey + '\'' +
                ", tenantId=" + tenantId +
                ", trialStatus='" + trialStatus + '\'' +
                ", roomType='" + roomType + '\'' +
                ", isUseTrialHost='" + isUseTrialHost + '\'' +
                ", roomSecruityId='" + roomSecruityId + '\'' +
                ", janusConfig=" + janusConfig +
                ", alinConfig=" + alinConfig +
                ", courtConfig=" + courtConfig +
                ", getCourtConfig=" + courtScheduleBean +
                '}';
    }
}
