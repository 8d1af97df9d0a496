/*
 * Request that binds or unbinds this device, whose body adds BindKind, set to 1 by setBind and to
 * 0 by setUnBind. The setter is private, so callers can only choose between these two values, and
 * 0 is also the default.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class BindDevice extends BaseEntity {
    @Expose
    private int BindKind;

    public BindDevice(String url) {
        super(url);
    }

    public BindDevice(String url, Context context) {
        super(url, context);
    }

    public int getBindKind() {
        return BindKind;
    }

    private void setBindKind(int bindKind) {
        BindKind = bindKind;
    }

    public void setBind() {
        setBindKind(1);
    }

    public void setUnBind() {
        setBindKind(0);
    }
}
