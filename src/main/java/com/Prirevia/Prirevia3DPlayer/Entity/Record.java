/*
 * Request entity that carries one @Expose int, Operation; both constructors only forward the path
 * and the optional Context to BaseEntity.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class Record extends BaseEntity {
    public Record(String path,Context context)
    {
        super(path,context);
    }
    public Record(String path)
    {
        super(path);
    }
    @Expose
    private int Operation;

    public int getOperation() {
        return Operation;
    }

    public void setOperation(int operation) {
        Operation = operation;
    }
}
