package com.elrotro.eden.gdjanusclient.api;

public interface IJanusCommand {


    public void faceIdentify();

    public void mute(String userId, boolean mute);

    public void muteAll(boolean muteAll);

    public void evidenceMarkShow(String userId, String name, String nodeId);

    public void leving(String userId);

    public void isolation(String userId, boolean isolation);

    public void quit();

    public void noPlay(String userId, boolean nopaly);

    public void submitRecordSign(String signNum);

    public void submitRecordSign(boolean show);

    public void submitFileSign();

    public void openCourt(boolean isOpen);

    public void editRecordNumChange(int editStatus);

    public void submitJoins();

    public void refreshRecord();

    public void refreshFolderList();

    public void playDisciplineVideo(boolean isPlay,int time);

    public void showErrorMessage(String title, String msg);

    public void showSignTableInfoBar();
}
