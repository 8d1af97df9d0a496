/*
 * Adds an @Expose RtmpUrl string and an @Expose int State to ResolutionAndRateBaseEntity. RtmpUrl
 * stays null and State stays 0 until they are set, and the constructors only forward the path and
 * the optional Context.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetPushRtmpInfo extends ResolutionAndRateBaseEntity {
    public SetPushRtmpInfo(String path,Context context)
    {
        super(path,context);
    }
    public SetPushRtmpInfo(String path)
    {
        super(path);
    }
    @Expose
    private String RtmpUrl;
    @Expose
    private int State;

    public String getRtmpUrl() {
        return RtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        RtmpUrl = rtmpUrl;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }
}
