/*
 * Describes one recorded video, with its name, path, preview video and image paths, length, two
 * size values and start time; it is the element type of RecordList's Data. It does not extend
 * BaseEntity, and every field has a plain getter and setter with no validation.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

public class VideoFile {
    private String VideoName;
    private String VideoPath;
    /**
     * FileSize is a long and VideoSize is a float; both are stored exactly as given, and neither
     * is converted into the other.
     */
    private long FileSize;
    private String VideoPrevPath;
    private String VideoPrevImagePath;
    private int VideoLength;
    private float VideoSize;
    private  String VideoStartTime;
    /**
     * These five transient fields are skipped by Java serialization and by Gson's default
     * settings, so a parsed VideoFile starts them at 0, false or null.
     */
    private transient int ProgressNum;
    private transient boolean CheckedState;
    private transient int UploadState;
    private transient String HashCode;
    private transient String DoCode;

    public String getVideoPath() {
        return VideoPath;
    }

    public void setVideoPath(String videoPath) {
        VideoPath = videoPath;
    }

    public String getVideoName() {
        return VideoName;
    }

    public void setVideoName(String videoName) {
        VideoName = videoName;
    }

    public String getVideoPrevPath() {
        return VideoPrevPath;
    }

    public void setVideoPrevPath(String videoPrevPath) {
        VideoPrevPath = videoPrevPath;
    }

    public int getVideoLength() {
        return VideoLength;
    }

    public void setVideoLength(int videoLength) {
        VideoLength = videoLength;
    }

    public float getVideoSize() {
        return VideoSize;
    }

    public void setVideoSize(float videoSize) {
        VideoSize = videoSize;
    }

    public String getVideoPrevImagePath() {
        return VideoPrevImagePath;
    }

    public void setVideoPrevImagePath(String videoPrevImagePath) {
        VideoPrevImagePath = videoPrevImagePath;
    }

    public String getVideoStartTime() {
        return VideoStartTime;
    }

    public void setVideoStartTime(String videoStartTime) {
        VideoStartTime = videoStartTime;
    }

    public int getProgressNum() {
        return ProgressNum;
    }

    public void setProgressNum(int progressNum) {
        ProgressNum = progressNum;
    }

    public boolean isCheckedState() {
        return CheckedState;
    }

    public void setCheckedState(boolean checkedState) {
        CheckedState = checkedState;
    }

    public int getUploadState() {
        return UploadState;
    }

    public void setUploadState(int uploadState) {
        UploadState = uploadState;
    }

    public long getFileSize() {
        return FileSize;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    /**
     * Returns the stored string and has nothing to do with Object.hashCode, which this class does
     * not override.
     */
    public String getHashCode() {
        return HashCode;
    }

    public void setHashCode(String hashCode) {
        HashCode = hashCode;
    }

    public String getDoCode() {
        return DoCode;
    }

    public void setDoCode(String doCode) {
        DoCode = doCode;
    }
}
