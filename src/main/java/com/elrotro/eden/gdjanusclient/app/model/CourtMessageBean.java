/*
 * Holds live courtroom state: a three-state open flag, several per-participant JSON lists and a
 * log of start/stop operations. The is* lookups parse their list on each call and answer false
 * when the list is absent, lacks the id or fails to parse. The open flag maps null to waiting,
 * true to trialing and false to sleeping, for both the status code and its localized label.
 * updateCourtOperation appends timestamped start or stop entries, getOpenTime sums them into an
 * elapsed duration, and getDatePoor formats that duration as HH:mm:ss.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.content.Context;

import com.elrotro.eden.gdjanusclient.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourtMessageBean {
    public static final String STATUS_WAITING = "WAITING";//待开庭
    public static final String STATUS_TRIALING = "TRIALING";//开庭中
    public static final String STATUS_SLEEPING = "SLEEPING";//休庭中

    public static final String OPENTIME_START = "start";
    public static final String OPENTIME_STOP = "stop";

    /**
     * Has three states: null means not yet opened, true means in session and false means
     * adjourned. getOpenCourt collapses null into false, so use getCourtStatus to tell waiting
     * apart from sleeping.
     */
    Boolean isOpenCourt;

    Boolean muteAll;

    Boolean finalConfirm;

    String  muteList;

    String  noplayList;

    String confirmList;

    String isolationList;

    /**
     * Order matters, because getOpenTime pairs each entry with the one before it. Entries must
     * therefore be appended in time order, as updateCourtOperation does.
     */
    List<CourtOperationBean> openTime;

  //以下状态通过对应的JSON列表按id判断

    public boolean isConfirmed(String id){
        try {
            if (confirmList != null) {
                // Expects an object of objects, e.g. {"u1":{"confirm":true}}. A missing confirm
                // key or bad JSON lands in the catch and yields false.
                JSONObject confirmObj = new JSONObject(confirmList);
                if (!confirmObj.has(id))
                    return false;
                JSONObject onceConfirm = confirmObj.getJSONObject(id);
                return onceConfirm.getBoolean("confirm");
            }
        }catch (Exception e){

        }
        return false;

    }

    public boolean isMute(String id){
        try {
            // muteAll overrides the per-id list: when it is true, every id reads as muted, even
            // one the list marks false.
            if (muteAll != null && muteAll) {
                return true;
            }
            if (muteList == null)
                return false;
            // Maps each id to a boolean, e.g. {"u1":true}.
            JSONObject muteObj = new JSONObject(muteList);
            if (!muteObj.has(id))
                return false;
            return muteObj.getBoolean(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return false;
    }

    public boolean isNoPlay(String id){
        if (id == null)
            return false;
        try {
            if (noplayList == null)
                return false;
        JSONObject noplayObj = new JSONObject(noplayList);
        if (!noplayObj.has(id))
            return false;
        return noplayObj.getBoolean(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return false;
    }

    public boolean isIsolate(String id, LoginModel mLoginModel) {
        try {
            if (isolationList == null)
                return false;
            JSONObject isolationObj = new JSONObject(isolationList);
            if (isolationObj.has(id)) {
                return isolationObj.getBoolean(id);
            }
        }catch (Exception e){

        }
        return false;
    }

    public String getCourtStatusStr(Context context){
        if (isOpenCourt == null){
            return context.getString(R.string.main_waiting);
        }
        if (isOpenCourt){
            return context.getString(R.string.main_trialing);
        }else{
            return context.getString(R.string.main_trial_sleep);
        }
    }

    public String getCourtStatus(){
        if (isOpenCourt == null){
            return STATUS_WAITING;
        }
        if (isOpenCourt){
            return STATUS_TRIALING;
        }else{
            return STATUS_SLEEPING;
        }
    }

    public boolean isCourtOpen(){
        // Both trialing and sleeping count as open, so this stays true after an adjournment. Only
        // the unset flag gives false.
        return !STATUS_WAITING.equals(getCourtStatus());
    }

    public Date getOpenTime(){
        long timeMill = 0;
        CourtOperationBean lastTime = null;
        if(openTime != null && openTime.size() > 0){
            for(int i=0;i<openTime.size();i++) {
                CourtOperationBean cob = openTime.get(i);
                // Each stop adds the time since the entry just before it. A stop in first place
                // adds nothing, because lastTime is still null.
                if(lastTime != null && OPENTIME_STOP.equals(cob.getType())){
                    timeMill = timeMill + (cob.getTime().getTime() - lastTime.getTime().getTime());
                }
                lastTime = cob;
            }
        }

        // A trailing start means the session is still running, so the time up to now is added, and
        // the result grows between calls.
        if(lastTime != null && OPENTIME_START.equals(lastTime.getType())){
            timeMill = timeMill + ((new Date()).getTime() - lastTime.getTime().getTime());
        }
        // The Date wraps a duration, not a moment. For example, start at 10:00, stop at 10:30,
        // start at 11:00 and now 11:15 gives 30 + 15 = 45 minutes, i.e. new Date(2700000).
        return new Date(timeMill);
    }

    public String getOpenTimeStr(){
        Date t = getOpenTime();
        if(t == null){
            return "";
        }
        return getDatePoor(t);
    }

    public String getNoplayList() {
        return noplayList;
    }

    public void setNoplayList(String noplayList) {
        this.noplayList = noplayList;
    }

    public String getMuteList() {
        return muteList;
    }

    public void setMuteList(String muteList) {
        this.muteList = muteList;
    }

    public Boolean getOpenCourt() {
        if(isOpenCourt == null){
            return false;
        }
        return isOpenCourt;
    }

    public void setOpenCourt(Boolean openCourt) {
        isOpenCourt = openCourt;
    }

    public void updateCourtOperation(boolean isOpen){
        // The log is created lazily, so openTime stays null until the first operation or a call to
        // setOpenTime.
        if(openTime == null){
            openTime = new ArrayList<CourtOperationBean>();
        }
        CourtOperationBean op = new CourtOperationBean();
        op.setTime(new Date());
        if(isOpen){
            op.setType(OPENTIME_START);
        }else{
            op.setType(OPENTIME_STOP);
        }
        openTime.add(op);
    }

    public static String getDatePoor(Date date)   {
        long mill = date.getTime();
        // Reads the Date's millis as a duration. Days are computed, but only the part within one
        // day is printed, so 90061000 ms (1 d 1 h 1 m 1 s) prints "01:01:01" and 2700000 prints
        // "00:45:00".
        long day = mill/(24*60*60*1000);
        long hour = (mill%(24*60*60*1000))/(60*60*1000);
        long min = ((mill%(24*60*60*1000))%(60*60*1000))/(60*1000);
        long sec = (((mill%(24*60*60*1000))%(60*60*1000))%(60*1000))/(1000);
        StringBuffer text = new StringBuffer();
        if(hour < 10) text.append("0");
        text.append(hour).append(":");
        if(min<10)    text.append("0");
        text.append(min).append(":");
        if(sec<10)    text.append("0");
        text.append(sec);
        return text.toString();
    }

    public void setOpenTime(List<CourtOperationBean> openTime) {
        this.openTime = openTime;
    }

    public Boolean getFinalConfirm() {
        return finalConfirm;
    }

    public void setFinalConfirm(Boolean finalConfirm) {
        this.finalConfirm = finalConfirm;
    }

    public Boolean getMuteAll() {
        return muteAll==null?false:muteAll;
    }

    public void setMuteAll(Boolean muteAll) {
        this.muteAll = muteAll;
    }

    public String getConfirmList() {
        return confirmList;
    }

    public void setConfirmList(String confirmList) {
        this.confirmList = confirmList;
    }

    public String getIsolationList() {
        return isolationList;
    }

    public void setIsolationList(String isolationList) {
        this.isolationList = isolationList;
    }
}
