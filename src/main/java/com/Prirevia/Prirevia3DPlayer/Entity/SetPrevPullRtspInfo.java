/*
 * Adds an @Expose int State to whatever ResolutionAndRateBaseEntity provides. State stays 0 until
 * setState is called, and the constructors only forward the path and the Context.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetPrevPullRtspInfo extends ResolutionAndRateBaseEntity {
    public SetPrevPullRtspInfo(String path,Context context)
    {
        super(path,context);
    }
    public SetPrevPullRtspInfo(String path)
    {
        super(path);
    }
    @Expose
    private int State;

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }
}
