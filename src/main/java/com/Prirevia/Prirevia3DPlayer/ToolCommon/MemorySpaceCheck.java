/*
 * Reads free and total space for a filesystem path through StatFs, multiplying block counts by
 * block size to get bytes, and returns the result as a decimal string or a double. The SD-card and
 * system helpers fix the path to external storage or /data. hasEnoughMemory parses those strings
 * back into longs and compares them with a file's length. getFormatSize turns a byte count into a
 * one-decimal readable string.
 */
package com.Prirevia.Prirevia3DPlayer.ToolCommon;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;

public class MemorySpaceCheck {

    public static String getAvailableSize(String path) {
        StatFs fileStats=new StatFs(path);
        // restat refreshes the figures for the path, so the product below reflects current free
        // space; for example, 1000 available blocks of 4096 bytes gives "4096000".
        fileStats.restat(path);
        return String.valueOf(fileStats.getAvailableBlocksLong()*fileStats.getBlockSizeLong());
    }

    public static double getAvailableSizes(String path) {
        StatFs fileStats=new StatFs(path);
        fileStats.restat(path);
        return Double.valueOf(fileStats.getAvailableBlocksLong()*fileStats.getBlockSizeLong());
    }

    public static String getTotalSize(String path) {
        StatFs fileStats=new StatFs(path);
        fileStats.restat(path);
        return String.valueOf(fileStats.getBlockCountLong()*fileStats.getBlockSizeLong());
    }

    public static String getSDAvailableSize() {
        // Returns "0" when external storage is not mounted.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getAvailableSize(Environment.getExternalStorageDirectory().toString());
        }
        return "0";
    }

    public static String getSystemAvailableSize() {
        return getAvailableSize("/data");
    }

    /**
     * Chooses the volume by path prefix and compares its free space with the length of the file at
     * that path. File.length is 0 for a missing file. The comparison is strict, so equal sizes
     * give false, and an unmounted card yields "0" and so false.
     */
    public static boolean hasEnoughMemory(String path) {
        boolean hasMemory;
        File f = new File(path);
        long fileSize = f.length();
        if(path.startsWith("/sdcard") || path.startsWith("/mnt/sdcard")) {
            hasMemory = Long.parseLong(getSDAvailableSize()) > fileSize;
        }
        else
        {
            hasMemory = Long.parseLong(getSystemAvailableSize()) > fileSize;
        }
        return hasMemory;
    }

    public static String getSDTotalSize() {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getTotalSize(Environment.getExternalStorageDirectory().toString());
        }
        return "0";
    }

    public static String getSysTotalSize() {
        return getTotalSize("/data");
    }

    public static String getFormatSize(String strSize) {
        return getFormatSize(Double.valueOf(strSize));
    }

    /**
     * Divides by 1024 at each step and stops at the first unit whose value is below 1024, rounding
     * half-up to one decimal. For example, 1536 gives "1.5KB", 5000000 is 4.768 MB and gives
     * "4.8MB", and under 1024 bytes the raw double is printed, as in "512.0Byte".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if(kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if(megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if(gigaByte < 1) {
            BigDecimal result2  = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if(teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }


}
