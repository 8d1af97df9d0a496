/*
 * Request whose body holds a single exposed Operation integer along with BindDeviceId; it is 0
 * until setOperation is called.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class Live extends BaseEntity {
    @Expose
    private  int Operation;

    public Live(String url, Context context) {
        super(url, context);
    }

    public Live(String url) {
        super(url);
    }

    public int getOperation() {
        return Operation;
    }

    public void setOperation(int operation) {
        Operation = operation;
    }
}
