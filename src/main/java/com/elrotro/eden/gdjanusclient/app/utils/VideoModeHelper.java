/*
 * Maps a video quality name to a bitrate value, matching names case-insensitively.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

public class VideoModeHelper {
    public static int modeToBitrate(String videoMode){
        int bitrate;
        // A null mode throws here; an unknown name such as "sd" falls to the default, the same
        // 2048 as "HD".
        switch (videoMode.toUpperCase()){
            case "HD4K":
                // 15 * 1024 = 15360, the largest value.
                bitrate=15*1024;
                break;
            case "HD":
                //高清
                bitrate=2 * 1024;
                break;
            case "HDS":
                bitrate=5 * 1024;
                break;
            case "HDP":
                bitrate=4*1024;
                break;
            case "FL":
                //流畅
                bitrate=300;
                break;
            case "OR":
                //模糊
                bitrate=500;
                break;
            case "MI":
                //不足
                bitrate=150;
                break;
            default:
                bitrate=2 * 1024;
                break;
        }

        return bitrate;
    }
}
