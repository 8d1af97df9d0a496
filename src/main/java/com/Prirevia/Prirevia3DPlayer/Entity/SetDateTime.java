/*
 * Request entity with a single @Expose DateTime string. It extends BaseEntity directly, so, unlike
 * the QueryEntity types, its constructors set no code key or Key.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetDateTime extends BaseEntity {
    @Expose
    private String DateTime;
    public SetDateTime(String path,Context context)
    {
        super(path,context);
    }
    public SetDateTime(String path)
    {
        super(path);
    }
    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }
}
