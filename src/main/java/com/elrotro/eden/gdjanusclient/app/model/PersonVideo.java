/*
 * Keeps one participant's display state: identity, role code, presence and several on/off flags,
 * plus an optional WebRTC VideoTrack and the VideoSink attached to it. isLocalUser and isMe both
 * report whether the entry is the local user by comparing currUserId with id. Color comes two
 * ways. getColor() returns the value stored by setColor, while getColor(Context) derives a
 * resource color from the controller flag and role code without touching that stored field.
 * releaseSink detaches the sink from the track, and releaseAndClearTrack does that and then drops
 * the track.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.content.Context;

import com.elrotro.eden.gdjanusclient.R;

import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

public class PersonVideo {
    public boolean isMainVideo() {
        return isMainVideo;
    }

    public void setMainVideo(boolean mainVideo) {
        isMainVideo = mainVideo;
    }

    /**
     * These package-private flags default to false and are read and written through their
     * accessors. Nothing in this class ties them to each other or to the video track.
     */
    boolean isMainVideo=false;
    public boolean isNewIsolation() {
        return isNewIsolation;
    }

    boolean isNewIsolation=false;
    public void setNewIsolation(boolean newIsolation) {
        isNewIsolation = newIsolation;
    }

    private  String id;
    private String displayRole;
    private  String displayName;
    private  String roleCode;
    private  String entryType;
    boolean present;
    boolean isIsolation = false;
    boolean isNoplay = false;

    boolean isMute = false;
    boolean isController = false;

    int color;

    private VideoSink videoSink;
    private VideoTrack videoTrack;

    String currUserId; //本地用户id

    private String operate;
    private String status;

    @Override
    public String toString() {
        return "PersonVideo{" +
                "id='" + id + '\'' +
                ", displayRole='" + displayRole + '\'' +
                ", displayName='" + displayName + '\'' +
                ", roleCode='" + roleCode + '\'' +
                ", entryType='" + entryType + '\'' +
                ", present=" + present +
                ", isIsolation=" + isIsolation +
                ", isNoplay=" + isNoplay +
                ", isMute=" + isMute +
                ", isController=" + isController +
                ", color=" + color +
                ", videoSink=" + videoSink +
                ", videoTrack=" + videoTrack +
                ", currUserId='" + currUserId + '\'' +
                ", operate='" + operate + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayRole() {
        return displayRole;
    }

    public void setDisplayRole(String displayRole) {
        this.displayRole = displayRole;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getEntryType() {
        return entryType;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public boolean isIsolation() {
        return isIsolation;
    }

    public void setIsolation(boolean isolation) {
        isIsolation = isolation;
    }


    public String getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(String currUserId) {
        this.currUserId = currUserId;
    }

    /**
     * Returns false when currUserId is unset. Otherwise equals compares the ids, so a null id with
     * a set currUserId also gives false. The result is the same as isMe.
     */
    public boolean isLocalUser() {
        if (currUserId == null) {
            return false;
        }
        return currUserId.equals(id);
    }

    public boolean isController() {
        return isController;
    }

    public void setController(boolean controller) {
        isController = controller;
    }

    /**
     * The controller flag wins over the role, so a controller gets the control color whatever its
     * roleCode. Otherwise CaseInfoModel.isInAccuse(roleCode) chooses the accuse color when it
     * returns true and the accused color when false. The result is not saved into color.
     */
    public int getColor(Context context) {
        if (isController) {
            return context.getResources().getColor(R.color.mini_win_label_control);
        }
        return CaseInfoModel.isInAccuse(roleCode) ? context.getResources().getColor(R.color.mini_win_label_accuse) : context.getResources().getColor(R.color.mini_win_label_accused);

    }

    public boolean isNoplay() {
        return isNoplay;
    }

    public void setNoplay(boolean noplay) {
        isNoplay = noplay;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public VideoSink getVideoSink() {
        return videoSink;
    }

    public void setVideoSink(VideoSink videoSink) {
        this.videoSink = videoSink;
    }

    /**
     * 视频释放sink
     */
    public void releaseSink() {
        // Both references must be set, since removeSink needs a track to call on and a sink to
        // remove. Neither reference is cleared here, so the sink stays stored.
        if (videoSink != null && videoTrack != null) {
            videoTrack.removeSink(videoSink);
        }
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    /**
     * Order matters: the sink is removed while the track reference still exists, because once
     * videoTrack is null releaseSink has nothing to detach from. videoSink itself is kept.
     */
    public void releaseAndClearTrack() {
        releaseSink();
        videoTrack = null;
    }

    /**
     * Only swaps the reference. A sink added to the previous track stays on it unless releaseSink
     * ran first.
     */
    public void setVideoTrack(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public boolean isMe() {

        if (currUserId == null) {
            return false;
        }
        return currUserId.equals(id);
    }
}
