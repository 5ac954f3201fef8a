/*
 * Contract that a presenter drives on the main video session screen. It fills and refreshes
 * evidence, sign-user and speech-record lists, shows or hides dialogs, overlays and watermarks,
 * controls muting, and shows the main or a second video. Several operations are overloaded so the
 * caller can pick the data source.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.content.Context;

import com.elrotro.eden.gdjanusclient.app.model.AlinRecordBean;
import com.elrotro.eden.gdjanusclient.app.model.CaseBean;
import com.elrotro.eden.gdjanusclient.app.model.EvidenceAndFolderVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderQueryVO;
import com.elrotro.eden.gdjanusclient.app.model.PersonVideo;
import com.elrotro.eden.gdjanusclient.app.model.QrCodeVO;
import com.elrotro.eden.gdjanusclient.app.model.SignUserVO;
import com.elrotro.eden.gdjanusclient.app.model.WaterMarkModel;

import java.util.LinkedHashMap;
import java.util.List;

import org.webrtc.VideoTrack;

public interface IJanusView {
    void clearEvidence();
    void showTrialEnd(String message, String bgImgUrl);

    void showSignTableInfoBar();

    void hideTrialRecord();

    void showSpeechContent(List<AlinRecordBean> list);

    void showSignConfirm();

    void hideTrialRecordConfirm();

    void checkSubscribeVideos();

    void fillSignUserData(List<SignUserVO> signUsers);

    /**
     * This overload targets the item at a given list position; the one below takes only the image.
     */
    void fillUserSignImg(int postion, byte[] qianImg);

    void fillUserSignImg(byte[] qianImg);

    void fillFileSignResultData(SignUserVO user);

    void setTrialRecord(String type, CaseBean caseBean);

    void showError(String error);

    /**
     * These setters take a boxed Boolean, so a null value can reach the implementation.
     */
    void setAllowFlowOptimization(Boolean allowFlowOptimization);

    void setShowEvidenceNew(Boolean show);

    void setNeedSignRealPerson(Boolean needSignRealPerson);

    void updateTrialing(String status, String time);

    void muteMine(boolean mineMuted);

    void setMuteClickAble(boolean muteClickAble);

    void speechContentChanged(List<AlinRecordBean> alinRecordBeans);

    void showNeedSignEvidence();

    /**
     * This overload takes a flat list; the next also takes a tab index and a list of ids.
     */
    void fillEvidences(List<EvidenceAndFolderVO> myFileList);

    void fillEvidences(List<FolderQueryVO> evidences, Integer curTabIndex, List<String> uidList);

    void showToast(String msg);

    /**
     * Returns the index of the evidence tab currently selected.
     */
    int getCurEvidenceTable();

    void showMySignFileList(int count);

    void noPlay(boolean noPlay);

    void hideDisciplineVideo();

    void quitEvidenceNew();

    void showErrorMessage(String errorTitle, String errorContent);

    void editRecordNumChange(int recordNum);

    void setIsolateModalShow(boolean isolateModalShowing);

    void notifyDataChange();

    /**
     * Removal is given as a start position and a count of items, not an end position.
     */
    void notifyDataRangeRemove(int fromPostion, int size);

    void notifyVideoUpdate(int updatePosition);

    void initFragments();

    void saveTrialRecorded(boolean trialRecorded);

    void showTrialRecordConfirm(boolean isRecordConfirmed, boolean isFromJanus);

    void showTrialRecordWeb();

    void fillSignCardType(QrCodeVO qrCode, LinkedHashMap<String, String> cardTypes);

    void quitCourt();

    void showWaterMark(String name, String role, String courtName, WaterMarkModel waterMarkModel);

    void showBlackModal(boolean courtOpen, String imgUrl);

    Context getContext();

    void showMainVideo(PersonVideo item);

    /**
     * The video can come from a URL here or from a WebRTC VideoTrack in the overload below.
     */
    void showDisciplineVideo(boolean showVideo, String url);

    void showDisciplineVideo(boolean showVideo, VideoTrack videoTrack);

    void showMainWaitingInfo(String name);

    void showMainWaitingTime(String text);

    void showFaceIdentifyDialog(String invitor);
}
