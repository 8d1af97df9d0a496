/*
 * Adds two @Expose ints, State and Flip, to ResolutionAndRateBaseEntity, and both are 0 until
 * their setters run. The constructors only forward the path and the optional Context to the
 * parent.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetPullRtspInfo extends ResolutionAndRateBaseEntity {
    public SetPullRtspInfo(String path,Context context)
    {
        super(path,context);
    }
    public SetPullRtspInfo(String path)
    {
        super(path);
    }
    @Expose
    private int State;
    @Expose
    private int Flip;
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
