/*
 * Holds 28 independent string values, each reachable through a plain getter and setter, and lets
 * Android pass an instance between components as a Parcelable. Only seven of the fields cross a
 * Parcel. writeToParcel writes them in one fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Every other field of an instance rebuilt
 * from a Parcel keeps its default null. toString prints all 28 fields, so it shows more than a
 * Parcel round trip keeps.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiLangConfigBean implements Parcelable {

    /**
     * Android looks this field up by its exact name as a public static member when unparceling, so
     * renaming it or narrowing its access stops the class from being read back from a Parcel or
     * Bundle. createFromParcel hands the Parcel to the protected constructor, and newArray only
     * allocates, giving an array whose slots are all null.
     */
    public static final Creator<MultiLangConfigBean> CREATOR = new Creator<MultiLangConfigBean>() {
        @Override
        public MultiLangConfigBean createFromParcel(Parcel in) {
            return new MultiLangConfigBean(in);
        }

        @Override
        public MultiLangConfigBean[] newArray(int size) {
            return new MultiLangConfigBean[size];
        }
    };
    /**
     * panelMaterialBeforeTrial is not among the parceled fields, so on an instance rebuilt from a
     * Parcel this getter returns null whatever was set before writing.
     */
    public String getPanelMaterialBeforeTrial() {
        return panelMaterialBeforeTrial;
    }
    public void setPanelMaterialBeforeTrial(String panelMaterialBeforeTrial) {
        this.panelMaterialBeforeTrial = panelMaterialBeforeTrial;
    }
    public String getPanelMaterialTrialing() {
        return panelMaterialTrialing;
    }
    public void setPanelMaterialTrialing(String panelMaterialTrialing) {
        this.panelMaterialTrialing = panelMaterialTrialing;
    }

    /**
     * Leaves every field null, and callers fill only the values they need through the setters.
     */
    public MultiLangConfigBean() {
    }

    /**
     * Reads exactly seven strings in the order writeToParcel wrote them. Parcel values carry no
     * names, so swapping two lines would put each value into the wrong field rather than fail. A
     * string written as null comes back as null.
     */
    protected MultiLangConfigBean(Parcel in) {
        panelCourt = in.readString();
        panelPlace = in.readString();
        buttonPause = in.readString();
        panelMaterialCourt = in.readString();
        buttonStart = in.readString();
        buttonStop = in.readString();
        panelCaseSchedule = in.readString();

    }

    public String getPanelMaterialCourt() {
        return panelMaterialCourt;
    }

    public void setPanelMaterialCourt(String panelMaterialCourt) {
        this.panelMaterialCourt = panelMaterialCourt;
    }

    public String getButtonPause() {
        return buttonPause;
    }

    public void setButtonPause(String buttonPause) {
        this.buttonPause = buttonPause;
    }

    public String getButtonStart() {
        return buttonStart;
    }

    public void setButtonStart(String buttonStart) {
        this.buttonStart = buttonStart;
    }

    public String getButtonStop() {
        return buttonStop;
    }

    public void setButtonStop(String buttonStop) {
        this.buttonStop = buttonStop;
    }
    public String getPanelCourt() {
        return panelCourt;
    }

    public void setPanelCourt(String panelCourt) {
        this.panelCourt = panelCourt;
    }

    public String getPanelPlace() {
        return panelPlace;
    }

    public void setPanelPlace(String panelPlace) {
        this.panelPlace = panelPlace;
    }


    public String getPanelCaseSchedule() {
        return panelCaseSchedule;
    }

    public void setPanelCaseSchedule(String panelCaseSchedule) {
        this.panelCaseSchedule = panelCaseSchedule;
    }

    /**
     * Concatenates all 28 fields with their values in quotes. An unset field appears as null
     * inside the quotes, since string concatenation turns a null reference into the text null.
     */
    @Override
    public String toString() {
        return "MultiLangConfigBean{" +
                "panelCourt='" + panelCourt + '\'' +
                ", panelPlace='" + panelPlace + '\'' +
                ", buttonPause='" + buttonPause + '\'' +
                ", panelMaterialBeforeTrial='" + panelMaterialBeforeTrial + '\'' +
                ", menuCaseInfo='" + menuCaseInfo + '\'' +
                ", menuUserInfo='" + menuUserInfo + '\'' +
                ", menuRecord='" + menuRecord + '\'' +
                ", menuDisipline='" + menuDisipline + '\'' +
                ", otherBrowserTitle='" + otherBrowserTitle + '\'' +
                ", otherTrialCodeName='" + otherTrialCodeName + '\'' +
                ", panelMaterialPannelName='" + panelMaterialPannelName + '\'' +
                ", panelMaterialMy='" + panelMaterialMy + '\'' +
                ", panelMaterialAll='" + panelMaterialAll + '\'' +
                ", panelMaterialLitigant='" + panelMaterialLitigant + '\'' +
                ", panelCaseInfo='" + panelCaseInfo + '\'' +
                ", panelCaseCause='" + panelCaseCause + '\'' +
                ", pannelTrialTeamMember='" + pannelTrialTeamMember + '\'' +
                ", pannelLitigation='" + pannelLitigation + '\'' +
                ", panelSignDisplayName='" + panelSignDisplayName + '\'' +
                ", panelRecordTemplateCourt='" + panelRecordTemplateCourt + '\'' +
                ", buttonEnterTrial='" + buttonEnterTrial + '\'' +
                ", buttonBeforeTrialTest='" + buttonBeforeTrialTest + '\'' +
                ", panelTrialParty='" + panelTrialParty + '\'' +
                ", panelMaterialTrialing='" + panelMaterialTrialing + '\'' +
                ", panelMaterialCourt='" + panelMaterialCourt + '\'' +
                ", buttonStart='" + buttonStart + '\'' +
                ", buttonStop='" + buttonStop + '\'' +
                ", panelCaseSchedule='" + panelCaseSchedule + '\'' +
                '}';
    }


    /**
     * Each field starts null and is assigned only through its setter or, for the seven parceled
     * ones, the Parcel constructor. None is checked, trimmed or defaulted.
     */
    private  String panelMaterialBeforeTrial;
    private String panelCourt;
    private String panelPlace;
    private String buttonPause;
    private String menuCaseInfo;
    private String menuUserInfo;
    private String menuRecord;
    private String menuDisipline;
    private String otherBrowserTitle;
    private String otherTrialCodeName;
    private String panelMaterialPannelName;
    private String panelMaterialMy;
    private String panelMaterialAll;
    private String panelMaterialLitigant;
    private String panelCaseInfo;
    private String panelCaseCause;
    private String pannelTrialTeamMember;
    private String pannelLitigation;
    private String panelSignDisplayName;
    private String panelRecordTemplateCourt;
    private String buttonEnterTrial;
    private String buttonBeforeTrialTest;
    private String panelTrialParty;
    /**
     * panelMaterialCourt, buttonStart, buttonStop and panelCaseSchedule, together with panelCourt,
     * panelPlace and buttonPause above, are the seven values that travel through a Parcel.
     */
    private String panelMaterialCourt;
    private String buttonStart;
    private String buttonStop;
    private String panelCaseSchedule;

    /**
     * panelMaterialTrialing is not written by writeToParcel, so a copy rebuilt from a Parcel holds
     * null here, like every field outside the parceled seven.
     */
    private String panelMaterialTrialing;




    /**
     * The accessors from here on read and write fields that the Parcel path never touches, so
     * values set through them are gone once the instance is rebuilt from a Parcel.
     */
    public String getMenuCaseInfo() {
        return menuCaseInfo;
    }

    public void setMenuCaseInfo(String menuCaseInfo) {
        this.menuCaseInfo = menuCaseInfo;
    }

    public String getMenuUserInfo() {
        return menuUserInfo;
    }

    public void setMenuUserInfo(String menuUserInfo) {
        this.menuUserInfo = menuUserInfo;
    }

    public String getMenuRecord() {
        return menuRecord;
    }

    public void setMenuRecord(String menuRecord) {
        this.menuRecord = menuRecord;
    }

    public String getMenuDisipline() {
        return menuDisipline;
    }

    public void setMenuDisipline(String menuDisipline) {
        this.menuDisipline = menuDisipline;
    }

    public String getOtherBrowserTitle() {
        return otherBrowserTitle;
    }

    public void setOtherBrowserTitle(String otherBrowserTitle) {
        this.otherBrowserTitle = otherBrowserTitle;
    }

    public String getOtherTrialCodeName() {
        return otherTrialCodeName;
    }

    public void setOtherTrialCodeName(String otherTrialCodeName) {
        this.otherTrialCodeName = otherTrialCodeName;
    }

    public String getPanelMaterialPannelName() {
        return panelMaterialPannelName;
    }

    public void setPanelMaterialPannelName(String panelMaterialPannelName) {
        this.panelMaterialPannelName = panelMaterialPannelName;
    }

    public String getPanelMaterialMy() {
        return panelMaterialMy;
    }

    public void setPanelMaterialMy(String panelMaterialMy) {
        this.panelMaterialMy = panelMaterialMy;
    }

    public String getPanelMaterialAll() {
        return panelMaterialAll;
    }

    public void setPanelMaterialAll(String panelMaterialAll) {
        this.panelMaterialAll = panelMaterialAll;
    }

    public String getPanelMaterialLitigant() {
        return panelMaterialLitigant;
    }

    public void setPanelMaterialLitigant(String panelMaterialLitigant) {
        this.panelMaterialLitigant = panelMaterialLitigant;
    }

    public String getPanelCaseInfo() {
        return panelCaseInfo;
    }

    public void setPanelCaseInfo(String panelCaseInfo) {
        this.panelCaseInfo = panelCaseInfo;
    }

    public String getPanelCaseCause() {
        return panelCaseCause;
    }

    public void setPanelCaseCause(String panelCaseCause) {
        this.panelCaseCause = panelCaseCause;
    }

    public String getPannelTrialTeamMember() {
        return pannelTrialTeamMember;
    }

    public void setPannelTrialTeamMember(String pannelTrialTeamMember) {
        this.pannelTrialTeamMember = pannelTrialTeamMember;
    }

    public String getPannelLitigation() {
        return pannelLitigation;
    }

    public void setPannelLitigation(String pannelLitigation) {
        this.pannelLitigation = pannelLitigation;
    }

    public String getPanelSignDisplayName() {
        return panelSignDisplayName;
    }

    public void setPanelSignDisplayName(String panelSignDisplayName) {
        this.panelSignDisplayName = panelSignDisplayName;
    }

    public String getPanelRecordTemplateCourt() {
        return panelRecordTemplateCourt;
    }

    public void setPanelRecordTemplateCourt(String panelRecordTemplateCourt) {
        this.panelRecordTemplateCourt = panelRecordTemplateCourt;
    }

    public String getButtonEnterTrial() {
        return buttonEnterTrial;
    }

    public void setButtonEnterTrial(String buttonEnterTrial) {
        this.buttonEnterTrial = buttonEnterTrial;
    }

    public String getButtonBeforeTrialTest() {
        return buttonBeforeTrialTest;
    }

    public void setButtonBeforeTrialTest(String buttonBeforeTrialTest) {
        this.buttonBeforeTrialTest = buttonBeforeTrialTest;
    }

    public String getPanelTrialParty() {
        return panelTrialParty;
    }

    public void setPanelTrialParty(String panelTrialParty) {
        this.panelTrialParty = panelTrialParty;
    }


    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        // Zero sets no content flag, which matches what is written: only strings and no file
        // descriptor.
        return 0;
    }

    /**
     * Writes seven strings, without field names, in the order the Parcel constructor reads them.
     * Adding a field to the parcel means adding a write here and a read there at the same
     * position; otherwise every later value shifts by one. flags is not used, because plain
     * strings need no special write handling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(panelCourt);
        dest.writeString(panelPlace);
        dest.writeString(buttonPause);
        dest.writeString(panelMaterialCourt);
        dest.writeString(buttonStart);
        dest.writeString(buttonStop);
        dest.writeString(panelCaseSchedule);

    }
}
