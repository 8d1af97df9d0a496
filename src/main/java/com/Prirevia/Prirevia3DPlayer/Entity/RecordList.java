/*
 * Query entity whose Key becomes "RecordList". Its Data field holds the returned VideoFile list
 * and has no setter, so it stays null unless it is filled by reflection, as Gson does.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import java.util.List;

public class RecordList extends QueryEntity {
    public RecordList(String path,Context context)
    {
        super(path,context);
    }
    public RecordList(String path)
    {
        super(path);
    }

    private List<VideoFile> Data;

    public List<VideoFile> getData() {
        return Data;
    }

}
