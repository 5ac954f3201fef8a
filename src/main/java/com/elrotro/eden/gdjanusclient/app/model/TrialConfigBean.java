/*
 * Groups one trial's device setup: a single camera entry, a list of microphone entries and a list
 * of user ids, all held by reference with no checks.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.List;

public class TrialConfigBean {

    private UserCameraBean cameraConfig;

    private List<UserMicroBean> microConfigs;

    private List<String> secretUserIds;

    public UserCameraBean getCameraConfig() {
        return cameraConfig;
    }

    public void setCameraConfig(UserCameraBean cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    /**
     * The accessor pair is named microConfig while the field is microConfigs, so JavaBeans-style
     * property lookup sees microConfig; toString uses the singular label too.
     */
    public List<UserMicroBean> getMicroConfig() {
        return microConfigs;
    }

    public void setMicroConfig(List<UserMicroBean> microConfigs) {
        this.microConfigs = microConfigs;
    }

    public List<String> getSecretUserIds() {
        return secretUserIds;
    }

    public void setSecretUserIds(List<String> secretUserIds) {
        this.secretUserIds = secretUserIds;
    }

    @Override
    public String toString() {
        return "TrialConfigBean{" +
                "cameraConfig=" + cameraConfig +
                ", microConfig=" + microConfigs +
                ", secretUserIds=" + secretUserIds +
                '}';
    }
}
