/*
 * Keeps a login session's user, room, token and test address, and carries them between Android
 * components as a Parcelable. writeToParcel writes five strings in a fixed order, and the Parcel
 * constructor reads them back in the same order. getTestUrl turns the stored test address into a
 * base URL when it matches the address pattern.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.elrotro.eden.gdjanusclient.app.utils.Regrex;

import java.util.regex.Pattern;

public class LoginModel implements Parcelable {
    private String userId;
    private String roomId;
    private String token;
    private String roomSecurityId;
    private String testIp;

    public String getRoomSecurityId() {
        return roomSecurityId;
    }

    public void setRoomSecurityId(String roomSecurityId) {
        this.roomSecurityId = roomSecurityId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTestIp() {
        return testIp;
    }

    public String getTestUrl() {
        Pattern r = Pattern.compile(Regrex.ip);
        // The emptiness check comes first because a null testIp would make matcher throw.
        if (!TextUtils.isEmpty(testIp) && r.matcher(testIp).matches()) {
            return "http://" + testIp + ":7001";
        }
        return testIp;
    }

    public void setTestIp(String testIp) {
        this.testIp = testIp;
    }

    public LoginModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(roomId);
        dest.writeString(token);
        dest.writeString(roomSecurityId);
        // Written last and read last in the Parcel constructor; a new field must be added at the
        // same place on both sides.
        dest.writeString(testIp);
    }

    protected LoginModel(Parcel in) {
        userId = in.readString();
        roomId = in.readString();
        token = in.readString();
        roomSecurityId = in.readString();
        testIp = in.readString();
    }

    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel in) {
            Log.i("TAG", "createFromParcel: "+in);
            return new LoginModel(in);
        }

        @Override

        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };

    @Override
    public String toString() {
        return "LoginModel{" +
                "userId='" + userId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", token='" + token + '\'' +
                ", roomSecurityId='" + roomSecurityId + '\'' +
                ", testIp='" + testIp + '\'' +
                '}';
    }
}
