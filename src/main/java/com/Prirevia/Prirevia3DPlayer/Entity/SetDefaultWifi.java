/*
 * Request entity that carries an SSID and a password as public @Expose strings. Writing the fields
 * directly or calling the setters has the same effect, and the constructors only forward the path
 * and the optional Context.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetDefaultWifi extends BaseEntity {
    @Expose
    public String SSID;
    @Expose
    public String PassWord;

    public SetDefaultWifi(String path,Context context)
    {
        super(path,context);
    }
    public SetDefaultWifi(String path)
    {
        super(path);
    }
    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }
}
