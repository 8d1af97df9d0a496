/*
 * Posts to its own class-named endpoint and adds State, which lacks @Expose and so is only filled
 * from the reply.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class GetPullRtmpInfo extends ResolutionAndRateQueryEntity {
    private int State;

    public GetPullRtmpInfo(String url, Context context) {
        super(url, context);
    }

    public GetPullRtmpInfo(String url) {
        super(url);
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }
}
