package com.Prirevia.Prirevia3DPlayer.ToolCommon;

import java.util.Locale;

public class TimeHelper {
    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on; 0 or less gives "00:00".
     */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00";
        }
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    /**
     * Bytes as text, e.g. 512 gives "512 B" and 1572864 gives "1.5 MB".
     */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.US, "%.1f MB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.US, "%.1f KB", (float) size / kb);
        }
        return String.format(Locale.US, "%d B", size);
    }

    /**
     * Bytes as megabytes, rounded to two decimals.
     */
    public static double convertFileSizeMB(long size) {
        return Math.round(size / 1024.0 / 1024.0 * 100) / 100.0;
    }
}
