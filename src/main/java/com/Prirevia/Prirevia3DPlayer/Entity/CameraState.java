/*
 * Query whose reply supplies BeautySkinWhitening and Filter. Neither has @Expose, so both are read
 * from replies but never sent in requests, and Filter stays 0 when the reply omits it.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class CameraState extends QueryEntity {
    public String BeautySkinWhitening;
    public int Filter;

    public CameraState(String url, Context context) {
        super(url, context);
    }

    public CameraState(String url) {
        super(url);
    }

    public String getBeautySkinWhitening() {
        return BeautySkinWhitening;
    }

    public void setBeautySkinWhitening(String beautySkinWhitening) {
        BeautySkinWhitening = beautySkinWhitening;
    }

    public int getFilter() {
        return Filter;
    }

    public void setFilter(int filter) {
        Filter = filter;
    }
}
