/*
 * Describes one file with its name, ids, links, signing details and local path, and carries it
 * between Android components as a Parcelable. Equality and hashing use only fileName, so two
 * instances with the same name but different ids count as the same file in sets, maps and list
 * lookups. The parcel holds nine strings in a fixed order, and the Parcel constructor reads them
 * back in exactly that order.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class FileVO implements Parcelable {
    /**
     * Fields have package access, so classes in this package can read and set them directly
     * without the accessors.
     */
    String fileName;
    String securityId;
    String url;
    String uploadId;

    String thumbnailFileSecurityId;

    String priviewUrl;

    /**
     * Held as a String, not a boolean, so any value that is supplied is kept as it is, including
     * null.
     */
    String isSigned;//是否签核文件

    String signObjectSecurityId;//签核对象ID

    String filePath;

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getThumbnailFileSecurityId() {
        return thumbnailFileSecurityId;
    }

    public void setThumbnailFileSecurityId(String thumbnailFileSecurityId) {
        this.thumbnailFileSecurityId = thumbnailFileSecurityId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIsSigned() {
        return isSigned;
    }

    public void setIsSigned(String isSigned) {
        this.isSigned = isSigned;
    }

    public String getSignObjectSecurityId() {
        return signObjectSecurityId;
    }

    public void setSignObjectSecurityId(String signObjectSecurityId) {
        this.signObjectSecurityId = signObjectSecurityId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPriviewUrl() {
        return priviewUrl;
    }

    public void setPriviewUrl(String priviewUrl) {
        this.priviewUrl = priviewUrl;
    }

    @Override
    public String toString() {
        return "FileVO{" +
                "fileName='" + fileName + '\'' +
                ", securityId='" + securityId + '\'' +
                ", url='" + url + '\'' +
                ", uploadId='" + uploadId + '\'' +
                ", thumbnailFileSecurityId='" + thumbnailFileSecurityId + '\'' +
                ", priviewUrl='" + priviewUrl + '\'' +
                ", isSigned='" + isSigned + '\'' +
                ", signObjectSecurityId='" + signObjectSecurityId + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This uses getClass rather than instanceof, so a subclass instance is never equal to a
        // plain FileVO.
        if (o == null || getClass() != o.getClass()) return false;
        FileVO fileVO = (FileVO) o;
        // Only the name is compared, so two files whose names are both null are also equal.
        return Objects.equals(fileName, fileVO.fileName);
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: hashing the same single field keeps equal objects in the
        // same hash bucket.
        return Objects.hash(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(securityId);
        dest.writeString(url);
        // filePath is written fourth here, not in declaration order, and the constructor reads it
        // fourth too. Shifting either side alone would put each later string into the wrong field.
        dest.writeString(filePath);
        dest.writeString(priviewUrl);
        dest.writeString(isSigned);
        dest.writeString(uploadId);
        dest.writeString(thumbnailFileSecurityId);
        dest.writeString(signObjectSecurityId);
    }

    public FileVO() {
    }

    protected FileVO(Parcel in) {
        fileName = in.readString();
        securityId = in.readString();
        url = in.readString();
        filePath = in.readString();
        priviewUrl = in.readString();
        isSigned = in.readString();
        uploadId = in.readString();
        thumbnailFileSecurityId = in.readString();
        signObjectSecurityId = in.readString();
    }

    public static final Creator<FileVO> CREATOR = new Creator<FileVO>() {
        @Override
        public FileVO createFromParcel(Parcel in) {
            return new FileVO(in);
        }

        @Override
        public FileVO[] newArray(int size) {
            return new FileVO[size];
        }
    };
}
