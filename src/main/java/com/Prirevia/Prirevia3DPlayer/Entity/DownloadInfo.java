/*
 * Holds the state of one download: the source URL, the total size, the bytes received so far, and
 * the time, hash and image URL strings. It is not a request entity and performs no work of its
 * own; the three string fields are public as well as having accessors, so they can be changed
 * either way.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

public class DownloadInfo {
    private String FileUrl;
    private long FileSize;
    private long NowFileSize;
    public String FileTime;
    public String HashCode;
    public  String ImageUrl;

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String fileName) {
        FileUrl = fileName;
    }

    public long getFileSize() {
        return FileSize;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public long getNowFileSize() {
        return NowFileSize;
    }

    public void setNowFileSize(long nowFileSize) {
        NowFileSize = nowFileSize;
    }

    public String getFileTime() {
        return FileTime;
    }

    public void setFileTime(String fileTime) {
        FileTime = fileTime;
    }

    public String getHashCode() {
        return HashCode;
    }

    public void setHashCode(String hashCode) {
        HashCode = hashCode;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
