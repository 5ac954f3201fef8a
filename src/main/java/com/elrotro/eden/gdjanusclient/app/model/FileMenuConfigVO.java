/*
 * Carries a menu name with main and sub tab lists, and can be passed between Android components as
 * a Parcelable. writeToParcel writes the menu string and then each list, and the Parcel
 * constructor reads them back in that same order through FileTabVO.CREATOR. The two must therefore
 * change together.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FileMenuConfigVO implements Parcelable {
    private String menu;
    private ArrayList<FileTabVO> mainTab;
    private ArrayList<FileTabVO> subTab;

    public FileMenuConfigVO() {
    }

    protected FileMenuConfigVO(Parcel in) {
        menu = in.readString();
        // A list written as null comes back as null rather than empty, because writeTypedList
        // records the list as missing and createTypedArrayList returns null for it.
        mainTab = in.createTypedArrayList(FileTabVO.CREATOR);
        subTab = in.createTypedArrayList(FileTabVO.CREATOR);
    }

    public static final Creator<FileMenuConfigVO> CREATOR = new Creator<FileMenuConfigVO>() {
        @Override
        public FileMenuConfigVO createFromParcel(Parcel in) {
            return new FileMenuConfigVO(in);
        }

        @Override
        public FileMenuConfigVO[] newArray(int size) {
            return new FileMenuConfigVO[size];
        }
    };

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public ArrayList<FileTabVO> getMainTab() {
        return mainTab;
    }

    public void setMainTab(ArrayList<FileTabVO> mainTab) {
        this.mainTab = mainTab;
    }

    public ArrayList<FileTabVO> getSubTab() {
        return subTab;
    }

    public void setSubTab(ArrayList<FileTabVO> subTab) {
        this.subTab = subTab;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menu);
        dest.writeTypedList(mainTab);
        dest.writeTypedList(subTab);
    }
}
