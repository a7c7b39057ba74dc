/*
 * Reads bundled assets. It copies an APK asset into the app's Temp directory and hands it to the
 * package installer, decodes image assets into bitmaps, and decodes text assets into strings.
 * Installing throws when the copy fails, while the two loaders log the error and return null.
 */
package com.tordabex.Util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class AssetUtil {
    final static String LogTag = AssetUtil.class.getName();

    /**
     * Any failure while opening or copying the asset reaches the caller and no install screen is
     * started. Both streams are closed first.
     */
    public static void apkInstall(Context context, String fileName) throws Exception {
        InputStream i_stream = null;
        FileOutputStream o_stream = null;
        String filePath;
        try {
            AssetManager as = context.getAssets();
            i_stream = as.open(fileName);

            // The asset name becomes the file name inside Temp, so an existing file of that name
            // is overwritten.
            filePath = String.format("%s/%s", MapApplication.AppDirectory.getDirectory(MapApplication.AppDirectory.Temp), fileName);
            o_stream = new FileOutputStream(filePath);
            StreamUtil.copy(i_stream, o_stream);
        } finally {
            StreamUtil.closeStream(i_stream);
            StreamUtil.closeStream(o_stream);
        }

        Uri apkURI = null;
        // On API 23 and later the file is exposed through a FileProvider, which needs a provider
        // registered under the package name plus ".provider". Older versions pass a plain file
        // URI.
        if (Build.VERSION.SDK_INT >= 23) {
            apkURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath));
        }else {
            apkURI = Uri.fromFile(new File(filePath));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
    /**
     * Returns null when the asset cannot be opened, and also when BitmapFactory cannot decode it.
     */
    public static Bitmap loadBitmap(String fileName, Context context) {
        Bitmap ret = null;
        InputStream is = null;
        try {
            AssetManager as = context.getAssets();
            is = as.open(fileName);
            ret = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            LOG.e(LogTag, e.getMessage());
        } finally {
            StreamUtil.closeStream(is);
        }
        return ret;
    }

    public static String loadTextFile(Context context, String fileName) {
        return loadTextFile(context, fileName, Charset.defaultCharset());
    }

    public static String loadTextFile(Context context, String fileName, Charset charset) {
        String ret = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled with one read, then decoded with the
            // given charset. The two-argument overload uses the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            ret = new String(buffer, 0, size, charset);
        } catch (Exception e) {
            LOG.e(LogTag, e.getMessage());
        } finally {
            StreamUtil.closeStream(is);
        }
        return ret;
    }
}
