/*
 * Adds Flip and State, which are filled only from the reply. Neither is exposed, so neither is
 * sent, and both stay 0 when the reply omits them.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class GetPullRtspInfo extends ResolutionAndRateQueryEntity {
    private int Flip;
    private int State;

    public GetPullRtspInfo(String url, Context context) {
        super(url, context);
    }

    public GetPullRtspInfo(String url) {
        super(url);
    }

    public int getFlip() {
        return Flip;
    }

    public void setFlip(int flip) {
        Flip = flip;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }
}
