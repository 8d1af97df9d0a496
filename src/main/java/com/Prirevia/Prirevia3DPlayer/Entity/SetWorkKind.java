/*
 * Request entity that carries one @Expose int, WorkKind, which has the same name as
 * OperationState's field but is marked for Gson here. The constructors only forward the path and
 * the optional Context.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetWorkKind extends BaseEntity {
    public SetWorkKind(String path,Context context)
    {
        super(path,context);
    }
    public SetWorkKind(String path)
    {
        super(path);
    }
    @Expose
    private int WorkKind;

    public int getWorkKind() {
        return WorkKind;
    }

    public void setWorkKind(int workKind) {
        WorkKind = workKind;
    }
}
