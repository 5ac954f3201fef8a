package com.elrotro.eden.gdjanusclient.app.model;

/**
 * Envelope of every back-end reply: success, a code held as text (e.g. "-1" or "0036003"), a
 * message and the data.
 */
public class ActionResult<T> {

    private boolean success;
    private String code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
