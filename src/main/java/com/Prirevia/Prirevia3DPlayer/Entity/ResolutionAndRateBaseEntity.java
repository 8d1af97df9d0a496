/*
 * Adds width, height and bit rate to the request fields of BaseEntity, all as Strings. Both
 * constructors pass straight to the parent, and the setters fill the values in before the entity
 * is serialised.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * Shared part of the Set*Info requests: resolution and bit rate, sent as text.
 */
public class ResolutionAndRateBaseEntity extends BaseEntity {
    @Expose
    private String Width;
    @Expose
    private String Height;
    @Expose
    private String Rate;

    public ResolutionAndRateBaseEntity(String path, Context context) {
        super(path, context);
    }

    public ResolutionAndRateBaseEntity(String path) {
        super(path);
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String width) {
        Width = width;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }
}
