/*
 * Holds one folder of files together with its owner, source and evidence details, as a mutable
 * bean with no checks. Every getter returns the stored object itself, so changing a list read from
 * getFileList also changes this folder's list. Unset reference fields stay null, and the two flags
 * start out false.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.List;

public class EvidenceAndFolderVO {
    private String folderName;
    private List<FileVO> fileList;
    private String ownerName;
    private String ownerSecurityId;
    private String fileSource;
    private boolean evidence = false;
    /**
     * The bean property is autoGen: the accessors are isAutoGen and setAutoGen, although the field
     * itself keeps the is prefix.
     */
    private boolean isAutoGen;
    /**
     * This is a boxed Integer, so it may be null when no position was set, and unboxing it into an
     * int would then throw.
     */
    private Integer entityPosition;
    private String entityRoleStr;
    private String evidenceUrl;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List<FileVO> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileVO> fileList) {
        this.fileList = fileList;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerSecurityId() {
        return ownerSecurityId;
    }

    public void setOwnerSecurityId(String ownerSecurityId) {
        this.ownerSecurityId = ownerSecurityId;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public boolean isEvidence() {
        return evidence;
    }

    public void setEvidence(boolean evidence) {
        this.evidence = evidence;
    }

    public boolean isAutoGen() {
        return isAutoGen;
    }

    public void setAutoGen(boolean autoGen) {
        isAutoGen = autoGen;
    }

    public Integer getEntityPosition() {
        return entityPosition;
    }

    public void setEntityPosition(Integer entityPosition) {
        this.entityPosition = entityPosition;
    }

    public String getEntityRoleStr() {
        return entityRoleStr;
    }

    public void setEntityRoleStr(String entityRoleStr) {
        this.entityRoleStr = entityRoleStr;
    }

    public String getEvidenceUrl() {
        return evidenceUrl;
    }

    public void setEvidenceUrl(String evidenceUrl) {
        this.evidenceUrl = evidenceUrl;
    }
}
