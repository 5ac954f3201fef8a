/*
 * Carries a participant across Android components through Parcel. The parcel constructor reads the
 * fields in exactly the order that writeToParcel writes them, and CREATOR is the entry point
 * Android uses to rebuild one.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A participant as the trial info tab lists it. Parcelled in the order roleCode, displayRole,
 * displayName, controller.
 */
public class TrialUser implements Parcelable {
    private String roleCode;
    private String displayRole;
    private String displayName;
    private boolean controller;

    public TrialUser() {
    }

    /**
     * The reads must stay in the same order and with the same types as writeToParcel, or the
     * fields come back shifted.
     */
    protected TrialUser(Parcel in) {
        roleCode = in.readString();
        displayRole = in.readString();
        displayName = in.readString();
        // The boolean travels as one byte, and any non-zero value reads back as true.
        controller = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays.
     */
    public static final Creator<TrialUser> CREATOR = new Creator<TrialUser>() {
        @Override
        public TrialUser createFromParcel(Parcel in) {
            return new TrialUser(in);
        }

        @Override
        public TrialUser[] newArray(int size) {
            return new TrialUser[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roleCode);
        dest.writeString(displayRole);
        dest.writeString(displayName);
        dest.writeByte((byte) (controller ? 1 : 0));
    }

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getDisplayRole() {
        return displayRole;
    }

    public void setDisplayRole(String displayRole) {
        this.displayRole = displayRole;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setController(boolean controller) {
        this.controller = controller;
    }
}
