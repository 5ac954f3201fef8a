/*
 * Holds one tab's title and an optional selected value, and parcels them so that a null selected
 * value survives the round trip.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileTabVO implements Parcelable {
    private String tab_title;
    private Integer tab_selected;

    public FileTabVO() {
    }

    protected FileTabVO(Parcel in) {
        tab_title = in.readString();
        // A zero flag byte means the value was null; any other byte is followed by the int itself.
        if (in.readByte() == 0) {
            tab_selected = null;
        } else {
            tab_selected = in.readInt();
        }
    }

    public static final Creator<FileTabVO> CREATOR = new Creator<FileTabVO>() {
        @Override
        public FileTabVO createFromParcel(Parcel in) {
            return new FileTabVO(in);
        }

        @Override
        public FileTabVO[] newArray(int size) {
            return new FileTabVO[size];
        }
    };

    public String getTab_title() {
        return tab_title;
    }

    public void setTab_title(String tab_title) {
        this.tab_title = tab_title;
    }

    public Integer getTab_selected() {
        return tab_selected;
    }

    public void setTab_selected(Integer tab_selected) {
        this.tab_selected = tab_selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tab_title);
        // A null Integer cannot go through writeInt, so a flag byte goes first: 0 for null, or 1
        // followed by the value, so 3 is written as 1 then 3.
        if (tab_selected == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(tab_selected);
        }
    }
}
