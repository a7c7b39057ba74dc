/*
 * Keeps the running Application in a static field at startup so static helpers can show toasts and
 * alerts and resolve app directories without a Context argument. onCreate must run before any
 * helper, since each reads mInstance. AppDirectory picks a root folder once in initialize: under
 * public Downloads when external storage is mounted, otherwise the app's data directory. It
 * creates the requested folder on each lookup, and debugSaveFile writes raw bytes into the Debug
 * folder under that root.
 */
package com.tordabex.Util;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class MapApplication extends Application {
    static final String LogTag=MapApplication.class.getName();
    private static MapApplication mInstance;
    /**
     * Used as the Toast duration by toast(String).
     */
    public static int DefaultDuration = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        AppDirectory.initialize();
    }

    public static Context getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance;
    }

    public static int getDefaultDuration() {
        return DefaultDuration;
    }

    public static void setDefaultDuration(int defaultDuration) {
        // Clamped so the stored value is never below Toast.LENGTH_SHORT (0).
        DefaultDuration = Math.max(Toast.LENGTH_SHORT, defaultDuration);
    }

    public static void toast(String msg) {
        toast(msg, DefaultDuration);
    }

    /**
     * Shows the cause's message when there is a cause, otherwise the exception's own message.
     */
    public static void toast(Exception e) {
        Throwable cause = e.getCause();
        toast(cause == null ? e.getMessage() : cause.getMessage());
    }

    public static void toast(String msg, int duration) {
        Toast.makeText(getAppContext(), msg, duration).show();
    }

    public static void alert(String msg) {
        // Passes the application context rather than an activity.
        alert(getAppContext(), msg);
    }

    public static void alert(Context context, String msg) {
        AlertUtil.showWithTitle(context, "알림", msg);
    }

    public static void alert(Exception e) {
        alert(Utility.getMessage(e));
    }

    public static void alert(Context context, Exception e) {
        alert(context, Utility.getMessage(e));
    }

    public static String getProcessName() {
        String processName = mInstance.getApplicationInfo().processName;
        // Keeps the text after the last dot, e.g. "com.example.maps" gives "maps" and
        // "com.example.maps:svc" gives "maps:svc".
        String[] parts = processName.split("\\.");
        processName = parts[parts.length - 1];
        return processName;
    }

    public static class AppDirectory {
        public static final int Application = 0;
        public static final int SdRoot = 1;
        public static final int SdRootApp = 2;
        public static final int Data = 3;
        public static final int Temp = 4;
        public static final int Debug = 5;

        static String rootDirectory;

        /**
         * Must run before Data, Temp or Debug are requested, because those paths are built from
         * rootDirectory.
         */
        public static void initialize() {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                rootDirectory = getDirectory(SdRootApp);
            } else {
                rootDirectory = getDirectory(Application);
            }
        }

        public static String getDirectory(int appDirectory) {
            Log.e("SONG", "directoryId = " + appDirectory);
            String directory = null;
            switch (appDirectory) {
                case Application:
                    directory = mInstance.getApplicationInfo().dataDir;
                    break;
                case SdRoot:
                    directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    break;
                case SdRootApp:
                    // Resolves SdRoot first, so the Downloads folder is created too, then appends
                    // the process name.
                    directory = String.format("%s/%s", getDirectory(SdRoot), getProcessName());
                    break;
                case Data:
                    directory = String.format("%s/Data", rootDirectory);
                    break;
                case Temp:
                    directory = String.format("%s/Temp", rootDirectory);
                    break;
                case Debug:
                    directory = String.format("%s/Debug", rootDirectory);
                    break;
            }
            // An unknown id leaves directory null, which is returned without creating anything.
            if (directory != null) {
                File file = new File(directory);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdirs();
                }
            }
            return directory;
        }
    }

    public static void debugSaveFile(String fileName, byte[] data) {
        FileOutputStream os = null;
        try {
            // Overwrites any file of the same name. Failures are only logged.
            String fileFullName = String.format("%s/%s", MapApplication.AppDirectory.getDirectory(MapApplication.AppDirectory.Debug), fileName);
            File f = new File(fileFullName);
            os = new FileOutputStream(f);
            os.write(data);
        } catch (Exception e) {
            LOG.e(LogTag, e.getMessage());
        } finally {
            StreamUtil.closeStream(os);
        }
    }
}
