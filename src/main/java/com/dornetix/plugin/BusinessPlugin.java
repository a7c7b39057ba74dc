/*
 * Connects page actions from a Cordova web view to native screens, a file picker, file reads and
 * file downloads. execute stores the caller's callback in mCallbackContext and picks a handler by
 * action name. Results come back later through onActivityResult, DownLoadHandler, a worker thread
 * or DownloadFileTask, and all but DownloadFileTask reply through that shared field. A new execute
 * call therefore changes where a pending reply goes. Both download actions build the target path
 * under the download directory and check it with isInDir before any network work starts.
 */
package com.dornetix.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.preference.PreferenceManager;

import com.ipaulpro.afilechooser.utils.FileChooserUtils;
import com.dornetix.Activity.Const;
import com.dornetix.Activity.Global;
import com.google.zxing.integration.android.IntentIntegrator;
import com.tordabex.Util.DirUtil;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.StreamUtil;
import com.tordabex.Util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class BusinessPlugin extends CordovaPlugin {

    final static String LogTag = BusinessPlugin.class.getName();

    /**
     * Extra key that carries the page's argument to the launched activities.
     */
    public final static String contentName = "param";
    /**
     * Extra key that onActivityResult reads from the returned bundle for every request code except
     * the picker's.
     */
    public final static String contentResult = "result";

    public BusinessPlugin() {
        LOG.d(LogTag, "New Instance ------------->");
    }

    /**
     * Replaced on every execute call, so the handler, the view thread and onActivityResult answer
     * whichever call came last.
     */
    CallbackContext mCallbackContext;

    /**
     * Returns true for every action, so the bridge never reports an unknown action, and an
     * unmatched name gets no reply at all.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        if (action.equals("agreement")) {
            actionAgreement(data.get(0).toString());
        } else if (action.equals("sign")) {
            // Width and height are read as ints from positions 0 and 1 and passed on as extras to
            // the signature screen.
            actionSign(
                    Utility.getInt(data, 0),
                    Utility.getInt(data, 1));
        } else if (action.equals("download")) {
            downloadFile(data.get(0).toString());
        } else if (action.equals("download2")) {
            downloadFile2(data.get(0).toString(),
                    data.get(1).toString());
        } else if (action.equals("open")) {
            openFile(data.get(0).toString());
        } else if (action.equals("attach")) {
            selectAttachFile();
        } else if (action.equals("view")) {
            selectFileView(data.get(0).toString());
        } else if (action.equals("authID")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity());
            // "-1" is returned when no AUTH_ID has been stored yet.
            String authID = prefs.getString("AUTH_ID", "-1");
            mCallbackContext.success(authID);
        } else if (action.equals("guide")) {
            actionGuide(data.get(0).toString());
        } else if (action.equals("qr")) {
            // WebActivity.onActivityResult hands the scanned text to the page function named here.
            Global.mQr_fn_name = data.get(0).toString();
            new IntentIntegrator(cordova.getActivity()).initiateScan();
        }
        return true;
    }

    /**
     * Request code that onActivityResult uses to tell a picker result apart from results of
     * activities started with code 0.
     */
    public static final int selectAttachFile = 999;
    public static final int selectFileView = 998;
    /**
     * Shared by attach and view; attach's dialog is closed in onActivityResult, view's by its
     * worker thread.
     */
    ProgressDialog progressDialog;

    private void selectAttachFile() {
        progressDialog = ProgressDialog.show(cordova.getActivity(), "알림", "파일 로딩중입니다. 잠시만 기다려 주십시요");
        Intent target = FileChooserUtils.createGetContentIntent();
        cordova.startActivityForResult(this, target,  selectAttachFile);
    }

    private void selectFileView(final String fileName) {
        progressDialog = ProgressDialog.show(cordova.getActivity(), "알림", "파일 로딩중입니다. 잠시만 기다려 주십시요");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the named file as base64 off the main thread, replies with it, and only
                // then closes the dialog.
                String base64 = FileChooserUtils.getContentsBase64(cordova.getActivity(),  fileName);
                mCallbackContext.success(base64);
                progressDialog.dismiss();
            }
        }).start();
    }

    private void openFile(String filepath) {
        try {
            File aFile = new File(filepath);
            // A missing file is raised as an exception so it takes the same toast-and-error path
            // as a failure inside viewFile.
            if (!aFile.exists()) {
                throw new Exception(filepath + "파일없음");
            }
            Utility.viewFile(cordova.getActivity(), filepath);
            mCallbackContext.success();
        } catch (Exception e) {
            MapApplication.toast(e.getMessage());
            mCallbackContext.error(e.getMessage());
        }
    }

    private void downloadFile(String downloadUrl) {
        ProgressDialog progress = ProgressDialog.show(cordova.getActivity(), "알림", "다운로드 중입니다. 잠시만 기다려 주십시요");
        String dir = DirUtil.createDirOnSdCard(Const.DOWNLOAD_DIR);
        int idx = downloadUrl.lastIndexOf('/');
        String fileName = downloadUrl.substring(idx+1);
        String path = String.format("%s/%s", dir , fileName);
        // A name such as "../x" resolves outside dir and is refused here, before any request is
        // sent.
        if (!isInDir(dir, path)) {
            progress.dismiss();
            mCallbackContext.error(fileName + " 잘못된 파일명");
            return;
        }
        System.out.println("download url : " + downloadUrl);
        DownloadFileTask downloadFileTask = new DownloadFileTask(progress, mCallbackContext);
        // The thread pool executor lets this run in parallel with other AsyncTasks. The two
        // arguments become filenames[0] (URL) and filenames[1] (target path).
        downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl, path);
    }

    /**
     * Unlike downloadFile, the stored name comes from the caller rather than the URL, and the
     * result comes back through DownLoadHandler.
     */
    private void downloadFile2(String downloadUrl, String fileName) {
        ProgressDialog progress = ProgressDialog.show(cordova.getActivity(), "알림", "다운로드 중입니다. 잠시만 기다려 주십시요");
        String dir = DirUtil.createDirOnSdCard(Const.DOWNLOAD_DIR);
        String path = String.format("%s/%s", dir , fileName);
        if (!isInDir(dir, path)) {
            progress.dismiss();
            mCallbackContext.error(fileName + " 잘못된 파일명");
            return;
        }
        System.out.println("download fileName : " + fileName);
        DownloadThread thread = new DownloadThread(DownLoadHandler, progress, downloadUrl, path);
        thread.start();
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. Appending the separator
     * means a base of "/d/down" does not accept "/d/downloads/x", and a path equal to dir itself
     * also fails. An IOException counts as outside.
     */
    private static boolean isInDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    // 스레드에서 전송한 메시지를 받아서 처리
    Handler DownLoadHandler = new Handler(new Handler.Callback() {
        // The handler is bound to the looper of the thread that constructs the plugin, so replies
        // are sent from that thread rather than the download thread.
        @Override
        public boolean handleMessage(Message msg) {
            // Holds the saved file path on success and the exception message on failure, which may
            // be null.
            String result = (String) msg.obj;

            if(msg.what == DownloadThread.DOWNLOAD_SUCCESS) {
                System.out.println("download success");
                mCallbackContext.success(result); // 호출측에 반환
            }else {
                System.out.println("download fail");
                mCallbackContext.error(result); // 호출측에 반환
            }
            return true;
        }
    });

    /**
     * Starts the signature screen by class name with request code 0; if the lookup fails, the
     * error is only logged.
     */
    private void actionSign(int width, int height) {
        Context applicationContext = cordova.getActivity().getApplicationContext();
        try {
            Class cls = Class.forName("com.dornetix.sign.SignActivity");
            Intent intent = new Intent(applicationContext, cls);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            cordova.startActivityForResult(this, intent, 0);
        } catch(Exception e) {
            LOG.e(LogTag, "actionSign", e);
        }
        // NO_RESULT with keepCallback leaves the page callback open so onActivityResult can reply
        // later. It is sent whether or not the activity started.
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        mCallbackContext.sendPluginResult(r);
    }

    /**
     * Same pattern as actionSign, except the page's string is passed under contentName.
     */
    private void actionAgreement(String param) {
        Context applicationContext = cordova.getActivity().getApplicationContext();
        try {
            Class cls = Class.forName("com.dornetix.Activity.AgreementActivity");
            Intent intent = new Intent(applicationContext, cls);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(contentName, param);
            cordova.startActivityForResult(this, intent, 0);
        } catch(Exception e) {
            LOG.e(LogTag, "actionAgreement", e);
        }
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        mCallbackContext.sendPluginResult(r);
    }

    /**
     * Same pattern as actionAgreement, for the guide screen.
     */
    private void actionGuide(String param) {
        Context applicationContext = cordova.getActivity().getApplicationContext();
        try {
            Class cls = Class.forName("com.dornetix.Activity.GuideActivity");
            Intent intent = new Intent(applicationContext, cls);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(contentName, param);
            cordova.startActivityForResult(this, intent, 0);
        } catch(Exception e) {
            LOG.e(LogTag, "actionGuide", e);
        }
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        mCallbackContext.sendPluginResult(r);
    }


    /**
     * Keeps its own copy of the callback, so it answers the call that started it even after
     * execute replaces the shared field.
     */
    public class DownloadFileTask extends AsyncTask<String, Integer, String>
    {
        ProgressDialog progress;
        CallbackContext mCallbackContext;

        public DownloadFileTask(ProgressDialog progress, CallbackContext callbackContext) {
            this.progress = progress;
            this.mCallbackContext = callbackContext;
        }

        @Override
        protected String doInBackground( String... filenames ) {
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                URL myFileUrl = new URL(filenames[0]);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                is = conn.getInputStream();
                fos = new FileOutputStream(filenames[1]);
                StreamUtil.copy(is, fos);
                return filenames[1];
            } catch (Exception e) {
                LOG.e(LogTag, "다운로드 에러\r\n" + e.getMessage());
                System.out.println("다운로드 에러\r\n" + e.getMessage());
                mCallbackContext.error(e.getMessage());
                return filenames[1];
            } finally {
                // Both streams are closed whether the copy finished or threw.
                StreamUtil.closeStream(is);
                StreamUtil.closeStream(fos);
            }
        }

        @Override
        protected void onPostExecute(String filepath) {
            super.onPostExecute( filepath );
            if (progress != null)
                progress.dismiss();
            mCallbackContext.success(filepath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if(selectAttachFile == requestCode) {
                progressDialog.dismiss();
            }
            if (resultCode != Activity.RESULT_OK) {
                throw new Exception("작업이 취소되었습니다");
            }
            String result = null;
            if(selectAttachFile == requestCode) {
                result = FileChooserUtils.getContents(cordova.getActivity(), data);
            } else {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    throw new Exception("데이터가 없음");
                }
                result = bundle.getString(contentResult);
            }
            mCallbackContext.success(result);
        }
        catch(Exception e)
        {
            LOG.e(LogTag, e.getMessage());
            mCallbackContext.error(e.getMessage());
        }
    }
}
