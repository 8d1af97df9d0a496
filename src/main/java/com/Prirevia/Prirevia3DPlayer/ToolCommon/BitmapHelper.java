package com.Prirevia.Prirevia3DPlayer.ToolCommon;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapHelper {
    /**
     * A cover at most 480 pixels wide, keeping the aspect ratio; a narrower bitmap is returned as
     * it is.
     */
    public static Bitmap small(Bitmap bitmap) {
        int maxWidth = 480;
        if (bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    /**
     * Creates the parent folder if needed. Failures are only printed.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
