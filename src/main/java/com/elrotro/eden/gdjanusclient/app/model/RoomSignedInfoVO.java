/*
 * Groups a tk string, one SignObjectVO and a list of SignUserVO entries, with plain getters and
 * setters. The list is stored and returned as the same reference, not copied, and stays null until
 * set.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.List;

public class RoomSignedInfoVO {

    private String tk;
    private SignObjectVO signObject;
    private List<SignUserVO> signUserVOS;

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public SignObjectVO getSignObject() {
        return signObject;
    }

    public void setSignObject(SignObjectVO signObject) {
        this.signObject = signObject;
    }

    public List<SignUserVO> getSignUserVOS() {
        return signUserVOS;
    }

    public void setSignUserVOS(List<SignUserVO> signUserVOS) {
        this.signUserVOS = signUserVOS;
    }
}
