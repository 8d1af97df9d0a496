/*
 * Request that sends one exposed FileName in its body. Until it is set, FileName is null, and Gson
 * by default leaves null fields out of the JSON.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class DeleteVideoFile extends BaseEntity {
    @Expose
    private String FileName;

    public DeleteVideoFile(String url, Context context) {
        super(url, context);
    }

    public DeleteVideoFile(String url) {
        super(url);
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }
}
