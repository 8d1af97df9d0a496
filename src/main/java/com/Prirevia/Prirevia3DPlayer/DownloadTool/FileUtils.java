package com.Prirevia.Prirevia3DPlayer.DownloadTool;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * Path of the named file in the public Download folder, which is created if missing.
     */
    public String getFilePath(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getPath();
    }
}
