package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

/**
 * Shared part of the Get*Info queries. Not exposed, so only the replies fill them.
 */
public class ResolutionAndRateQueryEntity extends QueryEntity {
    private String Width;
    private String Height;
    private String Rate;

    public ResolutionAndRateQueryEntity(String url, Context context) {
        super(url, context);
    }

    public ResolutionAndRateQueryEntity(String url) {
        super(url);
    }

    public String getWidth() {
        return Width;
    }

    public String getHeight() {
        return Height;
    }

    public String getRate() {
        return Rate;
    }
}
