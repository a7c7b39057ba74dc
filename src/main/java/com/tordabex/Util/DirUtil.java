/*
 * Creates and deletes directories on external storage. The create methods put the external storage
 * root in front of relative paths. The delete methods launch an external rm -r process, and for
 * image files they also remove the matching media store entry.
 */
package com.tordabex.Util;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DirUtil {
    public static final String imgExt = "jpg,jpeg,gif,png,bmp";

    /**
     * Returns the path when something already exists there or when mkdirs succeeds. Returns null
     * for a null, blank or uncreatable path.
     */
    public static String createDir(String path) {
        if (Utility.isStringEmpty(path)) return null;
        File file = new File(path);
        if (file.exists()) return path;
        if (file.mkdirs()) {
            return path;
        }
        return null;
    }

    public static String createDirOnSdCard(String path) {
        if (Utility.isStringEmpty(path)) {
            return null;
        }
        String sdRoot = getSdRootPath();
        // Prefixes the root whenever the root text appears nowhere in the path, e.g. "maps/cache"
        // becomes "<root>/maps/cache".
        if (!path.contains(sdRoot)) {
            path = String.format("%s/%s", sdRoot, path);
        }
        return createDir(path);
    }

    public static boolean createDirWithFileFullPath(String path) {
        if (path == null || path.length() <= 0) return false;
        String sdRoot = getSdRootPath();
        // Unlike createDirOnSdCard, this leaves a path unchanged only when it starts with the
        // root.
        if (!path.startsWith(sdRoot)) {
            path = String.format("%s/%s", sdRoot, path);
        }
        File file = new File(path);
        if (file.exists()) return true;
        return file.mkdirs();
    }

    public static String getSdRootPath() {
        Log.e("external", "09");
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    public static boolean deleteDirectory(String path) {
        Log.e("SONG", "delete path = " + path);
        File file = new File(path);
        // Returns true when nothing exists at the path or when the process starts. exec does not
        // wait, so the removal may still be running when this returns and its outcome is not
        // checked.
        if (file.exists()) {
            String deleteCmd = "rm -r " + path;
            Runtime runtime = Runtime.getRuntime();
            try {
                Log.e("SONG", "deleteCmd = " + deleteCmd);
                // pass the path as a single argument so spaces in it are not split
                runtime.exec(new String[]{"rm", "-r", path});
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean deleteFiles(Context context, String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] childNames = file.list();
                // null when the directory cannot be listed
                if (childNames != null) for (String tmpFile : childNames) {
                    deleteFiles(context, path + File.separatorChar + tmpFile);
                }
            }

            try {
                String ext = Utility.getExtension(path);
                // imgExt.contains matches by substring on the comma list, so "png" qualifies. The
                // media store row whose file path equals this path is deleted before the file
                // itself.
                if (file.isFile() && imgExt.contains(ext)) {
                    String where = MediaStore.Images.Media.DATA + " = ?";
                    String[] selectionArgs = new String[]{path};
                    Log.e("external", "10");
                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                }
                Runtime.getRuntime().exec(new String[]{"rm", "-r", path});
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
