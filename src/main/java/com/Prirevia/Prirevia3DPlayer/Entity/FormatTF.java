/*
 * Request whose body holds FormatKind beside BindDeviceId. Both constructors set it to 1, so it is
 * sent as 1 unless changed before doCodeKey.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class FormatTF extends BaseEntity {
    @Expose
    public int FormatKind;

    public FormatTF(String url, Context context) {
        super(url, context);
        setFormatKind(1);
    }

    public FormatTF(String url) {
        super(url);
        setFormatKind(1);
    }

    public int getFormatKind() {
        return FormatKind;
    }

    public void setFormatKind(int formatKind) {
        FormatKind = formatKind;
    }
}
