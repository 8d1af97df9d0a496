/*
 * RtmpUrl and State come only from the parsed reply, since neither is exposed. RtmpUrl stays null
 * and State stays 0 when the reply lacks them.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class GetPushRtmpInfo extends ResolutionAndRateQueryEntity {
    private String RtmpUrl;
    private int State;

    public GetPushRtmpInfo(String url, Context context) {
        super(url, context);
    }
    public GetPushRtmpInfo(String url) {
        super(url);
    }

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
