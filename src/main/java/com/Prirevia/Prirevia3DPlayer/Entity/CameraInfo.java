/*
 * Holds a device's box id, IP, hardware address and name as parsed from a reply, and builds the
 * device's HTTP and RTSP addresses from IP. None of these fields has @Expose, so a request carries
 * only BindDeviceId.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class CameraInfo extends BaseEntity {
    private String VRBoxID;
    private String IP;
    private String HWAddr;
    public String Name;

    /**
     * transient keeps this flag out of Gson parsing, so a new parse always resets it to 0.
     */
    public transient int IsChecked;

    public CameraInfo(String url, Context context) {
        super(url, context);
    }

    public CameraInfo(String url) {
        super(url);
    }

    public String getName() {
        return Name;
    }

    /**
     * Falls back to a prefixed VRBoxID when Name is null or empty; for example, id 12 gives
     * "FirstsightVR_12".
     */
    public String getNameText() {
        String tmp;
        if (getName() != null && !getName().isEmpty()) {
            tmp = String.format("%s", getName());
        } else {
            tmp = String.format("FirstsightVR_%s", getVRBoxID());
        }
        return tmp;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getVRBoxID() {
        return VRBoxID;
    }

    public void setVRBoxID(String VRBoxID) {
        this.VRBoxID = VRBoxID;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getHWAddr() {
        return HWAddr;
    }

    public void setHWAddr(String HWAddr) {
        this.HWAddr = HWAddr;
    }

    public int getIsChecked() {
        return IsChecked;
    }

    public void setIsChecked(int isChecked) {
        IsChecked = isChecked;
    }

    public String GetHttpURL() {
        String url = String.format("http://%s:8080/", this.IP);
        return url;
    }

    public String GetPreRtspURl() {
        String url = String.format("rtsp://%s:8554/prev/rtsp", this.IP);
        return url;
    }
}
