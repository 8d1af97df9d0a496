/*
 * Query whose reply carries Electricity. The field has no @Expose, so it is never sent, but toObj
 * fills it from the reply, and doCodeKey leaves replies that contain it out of the log.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class CameraElectricity extends QueryEntity {
    private String Electricity;

    public CameraElectricity(String url, Context context) {
        super(url, context);
    }

    public CameraElectricity(String url) {
        super(url);
    }

    public String getElectricity() {
        return Electricity;
    }

    public void setElectricity(String electricity) {
        Electricity = electricity;
    }
}
