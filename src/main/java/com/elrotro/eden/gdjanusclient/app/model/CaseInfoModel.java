/*
 * Builds and carries the case summary shown for a trial: court, schedule and room lines plus the
 * list of participants. createModel reads a TrialBean's case and users, takes labels from a
 * MultiLangConfigBean when it has them and falls back to string resources, and filters the users
 * into TrialUser entries. Static role-code tables let callers sort a role code into court,
 * accuser, accused or third-party groups. The model is Parcelable, but only some of its fields
 * cross a parcel.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrotro.eden.gdjanusclient.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CaseInfoModel implements Parcelable {
    private String caseCode;
    private String caseTitle;
    private String address;
    private String court;
    private String scheudle;
    private String roomName;

    /**
     * Holds the raw court name without a label, while address holds the labelled line.
     */
    private String courtName;

    private String roomNameValue;

    private String courtNameValue;

    public List<TrialUser> getTrialUserList() {
        return trialUserList;
    }

    public void setTrialUserList(List<TrialUser> trialUserList) {
        this.trialUserList = trialUserList;
    }

    private List<TrialUser> trialUserList;


    public String getCaseCode() {
        return caseCode;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    public String getCaseTitle() {
        return caseTitle;
    }

    public void setCaseTitle(String caseTitle) {
        this.caseTitle = caseTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCourt() {
        return court;
    }

    public void setCourt(String court) {
        this.court = court;
    }

    public String getScheudle() {
        return scheudle;
    }

    public void setScheudle(String scheudle) {
        this.scheudle = scheudle;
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

    public String getRoomNameValue() {
        return roomNameValue;
    }

    public void setRoomNameValue(String roomNameValue) {
        this.roomNameValue = roomNameValue;
    }

    public String getCourtNameValue() {
        return courtNameValue;
    }

    public void setCourtNameValue(String courtNameValue) {
        this.courtNameValue = courtNameValue;
    }

    /**
     * Each table getter builds a new array on every call, so no caller can alter the lists seen by
     * later checks.
     */
    private static String[] getCourtCodes() {
        return new String[]{"admin", "trial_court",
                "clerk", "mediator", "mauna_arbitrator", "mauna_secretary", "etna_mediator"};
    }

    private static String[] getAccuseCodes() {
        return new String[]{"accuser", "accuser_agent", "etna_accuser", "accuser_phase_2", "accuser_agent_phase_2",
                "etna_accuser_sec_agent", "etna_accuser_agent", "mauna_applicant", "mauna_applicant_agent", "mauna_applicant_sec_agent"};
    }

    private static String[] getAccusedCodes() {
        return new String[]{"accused", "accused_agent", "etna_accused", "accused_phase_2", "accused_agent_phase_2", "etna_accused_sec_agent", "etna_accused_agent", "mauna_respondent", "mauna_respondent_agent", "mauna_respondent_sec_agent"};
    }

    //第三方： 共计12个角色，
    private static String[] getThirdPartyCodes() {
        return new String[]{"etna_third_party", "etna_third_party_agent", "etna_third_party_sec_agent",
                "third_party", "third_party_agent",
                "cooperation", "observer", "operator", "talkee",
                "pretrial_test", "ad_hoc", "audience"};
    }

    /**
     * The match is exact and case-sensitive, and a null code never matches because equals(null) is
     * false; the shown tables share no codes, so a code falls into at most one group.
     */
    private static boolean isInRoleCode(String code, String[] codes) {

        for (String s : codes) {
            if (s.equals(code)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInCourt(String code) {
        return isInRoleCode(code, getCourtCodes());
    }

    public static boolean isInAccuse(String code) {
        return isInRoleCode(code, getAccuseCodes());
    }

    public static boolean isInAccused(String code) {
        return isInRoleCode(code, getAccusedCodes());
    }

    public static boolean isInThirdParty(String code) {
        return isInRoleCode(code, getThirdPartyCodes());
    }

    /**
     * Returns an empty model, with a null participant list, when the trial has no case. The court
     * and schedule lines are set only when a court name is present, and the room line only when a
     * room name is present.
     */
    public static CaseInfoModel createModel(TrialBean data, Context context, MultiLangConfigBean multiLangConfigBean) {
        CaseInfoModel trialInfoModel = new CaseInfoModel();
        CaseBean caseBean = data.getCaseInfo();
        if (caseBean == null) return trialInfoModel;
        trialInfoModel.setCaseCode(caseBean.getCaseCode());
        trialInfoModel.setCaseTitle(caseBean.getCaseTitle());
        if (caseBean.getCourtName() != null) {
            // The court label comes from the config when present, else from the resource; for
            // example, label Court and court name X give the address Court: X, while
            // courtNameValue keeps X.
            String courtLabel = multiLangConfigBean != null && multiLangConfigBean.getPanelCourt() != null ? multiLangConfigBean.getPanelCourt() : context.getString(R.string.trial_info_address);
            // The schedule label is the config's start-button text plus a fixed suffix, else the
            // resource; with no schedule time, the line is the label followed by a colon and a
            // space only.
            String scheudle = multiLangConfigBean != null && multiLangConfigBean.getButtonStart() != null ? multiLangConfigBean.getButtonStart() + "时间" : context.getString(R.string.trial_info_schedule);
            // A Chinese-locale pattern with a 12-hour clock and an AM/PM marker; it ends with a
            // space, which carries into the line.
            String scheudleFormat = caseBean.getScheduleTime() != null ? new SimpleDateFormat("yyyy年MM月dd日 aa hh:mm ", Locale.CHINA).format(caseBean.getScheduleTime()) : "";
            scheudle += ": " +scheudleFormat;
            String courtNameValue = caseBean.getCourtName();
            String courtLine = courtLabel + ": " + courtNameValue;
            trialInfoModel.setScheudle(scheudle);
            trialInfoModel.setCourtNameValue(courtNameValue);
            trialInfoModel.setAddress(courtLine);
        }
        if (caseBean.getRoomName() != null) {
            String roomLabel = multiLangConfigBean != null && multiLangConfigBean.getPanelPlace() != null ? multiLangConfigBean.getPanelPlace() : context.getString(R.string.trial_info_court);
            String roomLine = roomLabel + ": " + caseBean.getRoomName();
            trialInfoModel.setRoomName(roomLine);
        }
        trialInfoModel.trialUserList = new ArrayList<>();
        for (UserBean userBean : data.getUserbeans()) {
            // Users with neither a display role nor a display name are skipped before any other
            // check.
            if (TextUtils.isEmpty(userBean.getDisplayRole()) && TextUtils.isEmpty(userBean.getDisplayName()))
                continue;
            // Only real_user accounts whose role is not observer are listed, even though observer
            // is also in the third-party table.
            boolean allowInclude = !userBean.getRole().getCode().equals("observer") && userBean.getUserType().equals("real_user");
            if (allowInclude) {
                TrialUser trialUser = new TrialUser();
                trialUser.setRoleCode(userBean.getRole().getCode());
                trialUser.setDisplayRole(userBean.getDisplayRole());
                trialUser.setDisplayName(userBean.getDisplayName());
                // Copies the role's controller flag alongside the role code and display texts.
                trialUser.setController(userBean.getRole().isController());
                trialInfoModel.trialUserList.add(trialUser);
            }
        }
        return trialInfoModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only caseCode, caseTitle, address, scheudle and the participant list, in that order.
     * The Parcel constructor must read them in the same order, and the other fields are null after
     * a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.caseCode);
        dest.writeString(this.caseTitle);
        dest.writeString(this.address);
        dest.writeString(this.scheudle);
        dest.writeTypedList(this.trialUserList);
    }

    public CaseInfoModel() {
    }

    /**
     * Reads the fields back in write order; a null list written by writeTypedList comes back as
     * null.
     */
    protected CaseInfoModel(Parcel in) {
        this.caseCode = in.readString();
        this.caseTitle = in.readString();
        this.address = in.readString();
        this.scheudle = in.readString();
        this.trialUserList = in.createTypedArrayList(TrialUser.CREATOR);
    }

    /**
     * Parcelable requires this creator; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<CaseInfoModel> CREATOR = new Parcelable.Creator<CaseInfoModel>() {
        @Override
        public CaseInfoModel createFromParcel(Parcel source) {
            return new CaseInfoModel(source);
        }

        @Override
        public CaseInfoModel[] newArray(int size) {
            return new CaseInfoModel[size];
        }
    };

}
