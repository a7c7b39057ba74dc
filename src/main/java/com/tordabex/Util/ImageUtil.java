/*
 * Scales bitmaps by a factor and writes them to files with Bitmap.compress.
 */
package com.tordabex.Util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageUtil {
    public static Bitmap resizeImage(Bitmap bm, float scaleSize) {
        Log.e("SONG", "ImageUtil : resizeImage()");
        int oriWidth = bm.getWidth();
        int oriHeight = bm.getHeight();

        // Sizes are truncated, so 1001x500 at 0.5 gives 500x250.
        int newWidth = (int) (oriWidth * scaleSize);
        int newHeight = (int) (oriHeight * scaleSize);

        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    public static boolean saveImage(String filePath, Bitmap bm, Bitmap.CompressFormat fmt) {
        Log.e("SONG", "ImageUtil : saveImage()");
        File file = new File(filePath);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            // Overwrites the file at quality 80, a setting that lossless PNG ignores, and returns
            // compress's result. A file that cannot be opened, for example because its parent
            // directory is missing, yields false.
            return bm.compress(fmt, 80, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeStream(out);
        }
        return false;
    }

}
