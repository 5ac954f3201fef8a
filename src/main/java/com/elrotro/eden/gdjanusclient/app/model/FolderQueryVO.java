/*
 * Describes a folder with its submitter, source, description and file lists, and carries it
 * between Android components as a Parcelable. writeToParcel writes nine values in a fixed order,
 * and the Parcel constructor reads the same nine in the same order; the file list goes through
 * FileVO.CREATOR. Values that are not written, such as newFileList, committerStatus and fileIndex,
 * come back from a parcel as null or 0.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FolderQueryVO implements Parcelable {
    /**
     * Package-private fields, so other classes in this package may read or set them without the
     * accessors.
     */
    String securityId;
    String folderName;
    String submitTime;
    List<FileVO> fileList;
    /**
     * Kept apart from fileList; nothing here merges the two lists.
     */
    List<FileVO> newFileList;
    String ownerName;
    String ownerSecurityId;
    String fileSource;
    String fileDesc;
    String uploadId;
    String committerStatus;

    /**
     * A primitive int, so it starts at 0 and cannot hold null.
     */
    int fileIndex;

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public String getCommitterStatus() {
        return committerStatus;
    }

    public void setCommitterStatus(String committerStatus) {
        this.committerStatus = committerStatus;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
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

    /**
     * Returns the stored list itself, so changes made through it show up in this folder.
     */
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

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public List<FileVO> getNewFileList() {
        return newFileList;
    }

    public void setNewFileList(List<FileVO> newFileList) {
        this.newFileList = newFileList;
    }

    public FolderQueryVO() {
    }

    /**
     * Prints fileList through each FileVO's own toString; newFileList and fileIndex are left out
     * of the text.
     */
    @Override
    public String toString() {
        return "FolderQueryVO{" +
                "securityId='" + securityId + '\'' +
                ", folderName='" + folderName + '\'' +
                ", submitTime='" + submitTime + '\'' +
                ", fileList=" + fileList +
                ", ownerName='" + ownerName + '\'' +
                ", ownerSecurityId='" + ownerSecurityId + '\'' +
                ", fileSource='" + fileSource + '\'' +
                ", fileDesc='" + fileDesc + '\'' +
                ", uploadId='" + uploadId + '\'' +
                ", committerStatus='" + committerStatus + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(securityId);
        dest.writeString(folderName);
        // A null fileList is recorded as missing and is read back as null, not as an empty list.
        dest.writeTypedList(fileList);
        dest.writeString(ownerName);
        dest.writeString(ownerSecurityId);
        dest.writeString(fileSource);
        dest.writeString(fileDesc);
        dest.writeString(uploadId);
        // submitTime is written last although it is declared third, and the constructor reads it
        // last as well. The two orders must match field for field.
        dest.writeString(submitTime);
    }


    protected FolderQueryVO(Parcel in) {
        securityId = in.readString();
        folderName = in.readString();
        fileList = in.createTypedArrayList(FileVO.CREATOR);
        ownerName = in.readString();
        ownerSecurityId = in.readString();
        fileSource = in.readString();
        fileDesc = in.readString();
        uploadId = in.readString();
        submitTime = in.readString();
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a parcel written by writeToParcel.
     */
    public static final Creator<FolderQueryVO> CREATOR = new Creator<FolderQueryVO>() {
        @Override
        public FolderQueryVO createFromParcel(Parcel in) {
            return new FolderQueryVO(in);
        }

        @Override
        public FolderQueryVO[] newArray(int size) {
            return new FolderQueryVO[size];
        }
    };
}
