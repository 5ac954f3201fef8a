/*
 * Bean with a name, a status and image bytes.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class UserSignResultVO {

    private String name;
    private String status;
    private byte[] imgByteData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored array itself, so changes to it also change this bean.
     */
    public byte[] getImgByteData() {
        return imgByteData;
    }

    public void setImgByteData(byte[] imgByteData) {
        this.imgByteData = imgByteData;
    }
}
