/*
 * Callbacks a face identification flow reports to its view.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.content.Context;

public interface IFaceIdentifyView {
    void processIdentifySuccess(boolean forSign);
    void processIdentifyFail(String errorMsg);
    void processIdentifyOver();
    Context getContext();
}
