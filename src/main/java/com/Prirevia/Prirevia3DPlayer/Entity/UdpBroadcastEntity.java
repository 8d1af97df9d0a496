/*
 * Describes a device found by UDP broadcast, with its IP, port, box id and bind flag, plus
 * transient fields for a checked mark and creation time. The age clock starts when the object is
 * built, InitCreatTime restarts it, and getAgeSeconds measures from it.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;
import android.os.SystemClock;

public class UdpBroadcastEntity extends BaseEntity {
    private String Port;

    private String IP;
    private String VRBoxID;
    private boolean IsBind;
    public transient int IsChecked;
    /**
     * Milliseconds from SystemClock.elapsedRealtime, which keeps counting through deep sleep and
     * is not affected by changes to the wall clock.
     */
    private transient long createTime;
    private transient String HttpUrl;
    public UdpBroadcastEntity(String path,Context context) {
        super(path,context);
        createTime=SystemClock.elapsedRealtime();
    }

    public UdpBroadcastEntity(String path) {
        super(path);
        createTime=SystemClock.elapsedRealtime();
    }
    public void InitCreatTime(){
        createTime=SystemClock.elapsedRealtime();
    }
    public String getHttpUrl() {
        return String.format("http://%s:%s",getIP(),getPort());
    }

    public void setHttpUrl(String httpUrl) {
        HttpUrl = httpUrl;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getVRBoxID() {
        return VRBoxID;
    }

    public void setVRBoxID(String VRBoxID) {
        this.VRBoxID = VRBoxID;
    }
    /**
     * Integer division truncates the result: created at 10000 ms and read at 12999 ms gives
     * 2999/1000 = 2.
     */
    public long getAgeSeconds(){
        return (SystemClock.elapsedRealtime()-createTime)/1000;
    }

    public  boolean getIsBind(){
        return IsBind;
    }
    public int getIsChecked() {
        return IsChecked;
    }

    public void setIsChecked(int isChecked) {
        IsChecked = isChecked;
    }

    public void setIsBind(boolean bind) {
        IsBind = bind;
    }
}
