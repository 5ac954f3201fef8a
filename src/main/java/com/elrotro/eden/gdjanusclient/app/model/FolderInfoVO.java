/*
 * Bean pairing a token string with a list of FolderVO; the list is stored and returned as given.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.List;

public class FolderInfoVO {

    private String token;
    private List<FolderVO> folderVOList;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<FolderVO> getFolderVOList() {
        return folderVOList;
    }

    public void setFolderVOList(List<FolderVO> folderVOList) {
        this.folderVOList = folderVOList;
    }
}
