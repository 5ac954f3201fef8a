/*
 * Lazily creates, with no locking, one shared holder whose onSuccess Observable of LoginModel is
 * reached through getInstance.
 */
package com.elrotro.eden.gdjanusclient.app.presenter;

import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.utils.Observable;

public class CapturePresenter {
    private static CapturePresenter _instance = null;

    public static CapturePresenter getInstance() {
        if (_instance == null) {
            _instance = new CapturePresenter();
        }
        return _instance;
    }

    public Observable<LoginModel> onSuccess = new Observable<>();
    
}
