/*
 * Adds a RecordSubsection integer that is filled only from the reply. It is not exposed or set in
 * the constructors, so it is 0 when the reply omits it.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class GetRecordInfo extends ResolutionAndRateQueryEntity {
    private int  RecordSubsection;

    public GetRecordInfo(String url, Context context) {
        super(url, context);
    }
    public GetRecordInfo(String url) {
        super(url);
    }

    public int getRecordSubsection() {
        return RecordSubsection;
    }

    public void setRecordSubsection(int recordSubsection) {
        RecordSubsection = recordSubsection;
    }
}
