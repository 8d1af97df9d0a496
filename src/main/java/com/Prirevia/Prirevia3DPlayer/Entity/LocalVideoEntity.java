/*
 * Describes a local video and derives two display values lazily: the duration text through
 * TimeHelper and a preview image URI. Each is computed on its first read while unset and then
 * cached, so later changes to Duration or VideoPath do not update it.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.os.Environment;

import com.Prirevia.Prirevia3DPlayer.ToolCommon.EncrypSHA;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.TimeHelper;

public class LocalVideoEntity {
    private String VideoPath;
    private int Duration;
    private String DurationTxt;
    private String PreImagePath;

    public String getVideoPath() {
        return VideoPath;
    }

    public void setVideoPath(String videoPath) {
        this.VideoPath = videoPath;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public String getDurationTxt() {
        if(DurationTxt==null || DurationTxt.isEmpty()){
            DurationTxt= TimeHelper.secToTime(getDuration());
        }
        return DurationTxt;
    }

    public String getPreImagePath() {
        if(PreImagePath==null || PreImagePath.isEmpty()){
            PreImagePath= String.format("file://%s/PrireviaCache/%s.png", Environment.getExternalStorageDirectory().getPath(), EncrypSHA.getSha(getVideoPath()));
        }
        return PreImagePath;
    }
}
