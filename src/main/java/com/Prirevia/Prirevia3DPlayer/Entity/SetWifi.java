/*
 * Request entity with the same two public @Expose strings as SetDefaultWifi, SSID and PassWord.
 * The setters only assign, so null or empty values pass through unchecked.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetWifi extends BaseEntity {
    @Expose
    public String SSID;
    @Expose
    public String PassWord;

    public SetWifi(String path,Context context)
    {
        super(path,context);
    }
    public SetWifi(String path)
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
