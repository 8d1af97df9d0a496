/*
 * Base class for query requests. Each constructor sets the fixed code key "QueryCameraInfo", sets
 * Key to the runtime class's simple name, and only then passes the path to initURL.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class QueryEntity extends BaseEntity {
    @Expose
    private String Key;
    public QueryEntity(String path,Context context)
    {
        super(path,context);
        SetCodeKey("QueryCameraInfo");
        // getClass() returns the subclass, so a RecordList gets the Key "RecordList" rather than
        // "QueryEntity".
        setKey(this.getClass().getSimpleName());
        super.initURL(path);
    }
    public QueryEntity(String path)
    {
        super(path);
        SetCodeKey("QueryCameraInfo");
        setKey(this.getClass().getSimpleName());
        super.initURL(path);
    }
    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }
}
