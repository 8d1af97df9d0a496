/*
 * Adds an @Expose RecordSubsection string and an @Expose int State to ResolutionAndRateBaseEntity.
 * RecordSubsection is kept as plain text and is not parsed or checked here; it stays null, and
 * State stays 0, until set.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetRecordInfo extends ResolutionAndRateBaseEntity {
    public SetRecordInfo(String path,Context context)
    {
        super(path,context);
    }
    public SetRecordInfo(String path)
    {
        super(path);
    }
    @Expose
    private String RecordSubsection;
    @Expose
    private int State;

    public String getRecordSubsection() {
        return RecordSubsection;
    }

    public void setRecordSubsection(String recordSubsection) {
        RecordSubsection = recordSubsection;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }
}
