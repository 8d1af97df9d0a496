/*
 * Requests a list that arrives in FilesList. serialize = false keeps the list out of the body, and
 * with no setter it is filled only by parsing; setURLex sets the complete endpoint instead of the
 * class-named one.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

import java.util.List;

public class GetVideoFiles extends BaseEntity {
    @Expose(serialize = false)
    private List<VideoFile> FilesList;

    public GetVideoFiles(String url, Context context) {
        super(url, context);
    }

    public GetVideoFiles(String url) {
        super(url);
    }

    public void setURLex(String url){
        setUrl(url);
    }
    public List<VideoFile> getFilesList() {
        return FilesList;
    }
}
