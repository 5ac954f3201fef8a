/*
 * A result envelope with a success flag, message, code, type and LoginModel payload; toString
 * prints every field except type and shows null when there is no payload.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import androidx.annotation.NonNull;

public class CaptureModel {

    public Boolean success;
    public String message;
    public String code;
    public LoginModel data;
    public String type;

    @NonNull
    @Override
    public String toString() {
        return "CaptureModel{" +
                "success: " + success +
                ",message: " + message +
                ",code: " + code +
                ",data: " + (data != null ? data.toString() : "null") +
                "}";
    }

}
