/*
 * Holds a folder's id, name, description and source together with two lists of file ids and
 * thumbnail ids, as a mutable bean with no checks and no Parcelable support. Nothing here keeps
 * the two id lists the same length or in matching order. The list getters return the stored lists
 * themselves, so changing a returned list changes this folder.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.List;

public class FolderVO {

    String securityId;
    String folderName;
    List<String> fileSecurityIds;
    List<String> thumbnailFileSecurityIds;
    String fileDesc;
    String fileSource;

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List<String> getFileSecurityIds() {
        return fileSecurityIds;
    }

    public void setFileSecurityIds(List<String> fileSecurityIds) {
        this.fileSecurityIds = fileSecurityIds;
    }

    public List<String> getThumbnailFileSecurityIds() {
        return thumbnailFileSecurityIds;
    }

    public void setThumbnailFileSecurityIds(List<String> thumbnailFileSecurityIds) {
        this.thumbnailFileSecurityIds = thumbnailFileSecurityIds;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }
}
