/*
 * Declares the callbacks through which the engine passes room commands to the app, such as mute,
 * isolation, leaving, signing, opening court, record refreshes and error display. JanusEngine
 * receives an implementation in initializeEngine and hands it to the publisher handler.
 */
package com.elrotro.eden.gdjanusclient.api;

public interface IJanusCommand {


    public void faceIdentify();

    public void mute(String userId, boolean mute);

    public void muteAll(boolean muteAll);

    public void evidenceMarkShow(String docname, String docurl, String optname);

    public void leving(String userId);

    public void isolation(String userId, boolean isolation);

    public void quit();

    public void noPlay(String userId, boolean nopaly);

    /**
     * The two submitRecordSign overloads are chosen by argument type: a record type string or a
     * quiet flag.
     */
    public void submitRecordSign(String recordType);

    public void submitRecordSign(boolean quiet);

    public void submitFileSign();

    public void openCourt(boolean isOpen);

    public void editRecordNumChange(int recordNum);

    public void submitJoins();

    public void refreshRecord();

    public void refreshFolderList();

    public void playDisciplineVideo(boolean isPlay,int videoIndex);

    public void showErrorMessage(String title, String msg);

    public void showSignTableInfoBar();
}
