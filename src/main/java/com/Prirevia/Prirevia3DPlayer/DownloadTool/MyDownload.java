/*
 * Streams the body of an HTTP GET to a file in the public Download folder on a new background
 * thread. It reports progress after each read, then reports either the path on success or an
 * exception. One volatile flag, shared by all downloads started from the same instance, cancels
 * them: the copy loop checks it before each read, and onError and onFinish are skipped once it is
 * set. Nothing clears the flag, so any later downLoad on a stopped instance ends without calling
 * back.
 */
package com.Prirevia.Prirevia3DPlayer.DownloadTool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL on its own thread into FileUtils.getFilePath(fileName), replacing any file
 * there. Callbacks run on that thread. After stop() no further callback is made.
 */
public class MyDownload {
    /**
     * It is volatile so that a stop() from another thread is seen by the download thread's loop
     * without a lock.
     */
    private volatile boolean mStop = false;

    public interface OnDownloadCallback {
        void onError(Exception e);

        void onFinish(String path);

        void onUpdate(long progress, long fileSize);
    }

    public void downLoad(final String url, final String fileName, final OnDownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                String path = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200, for example 206 or 404, becomes an IOException
                    // that reaches onError.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // -1 when the server sends no Content-Length.
                    long fileSize = conn.getContentLength();
                    path = new FileUtils().getFilePath(fileName);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(path);
                    byte[] buffer = new byte[32 * 1024];
                    long progress = 0;
                    int len;
                    try {
                        while (!mStop && (len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            progress += len;
                            // When the length is unknown, onUpdate receives fileSize as -1, so a
                            // percentage can only be computed when fileSize is positive.
                            callback.onUpdate(progress, fileSize);
                        }
                    } finally {
                        // The streams are closed even when a read, a write or onUpdate throws,
                        // before that exception reaches the outer catch.
                        out.close();
                        in.close();
                    }
                    // This check runs only when the server gave a length and the loop reached end
                    // of stream. For example, 3000 of 5000 bytes produces "下载不完整: 3000/5000"
                    // through onError.
                    if (!mStop && fileSize >= 0 && progress != fileSize) {
                        throw new IOException("下载不完整: " + progress + "/" + fileSize);
                    }
                } catch (Exception e) {
                    if (!mStop) {
                        callback.onError(e);
                    }
                    // Returning here skips onFinish, so each run reports at most one of onError
                    // and onFinish.
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Outside the try, so a failure inside onFinish is not reported as a download
                // error.
                if (!mStop) {
                    callback.onFinish(path);
                }
            }
        }).start();
    }

    public void stop() {
        mStop = true;
    }
}
