/*
 * Adds no fields to ResolutionAndRateQueryEntity; its class name alone gives it a separate
 * endpoint path.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class GetPrevPullRtspInfo extends ResolutionAndRateQueryEntity {
    public GetPrevPullRtspInfo(String url, Context context) {
        super(url, context);
    }

    public GetPrevPullRtspInfo(String url) {
        super(url);
    }
}
