/*
 * Contract a login presenter uses: progress hooks, trial code and test address inputs, a context,
 * error display and an upgrade prompt.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.content.Context;

public interface ILoginView {
    void startLogin();
    void endLogin();
    String getTrialCode();
    String getTestIp();
    Context getContext();
    void showError(String errorMessage);
    void showUpgradeApp(String appUrl, boolean mustUpdate);
}
