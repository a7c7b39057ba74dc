/*
 * Downloads a URL to a file path on its own thread, then reports the outcome to a Handler. On
 * success it sends DOWNLOAD_SUCCESS with the file path; on any exception it sends DOWNLOAD_FAIL
 * with the exception message. The progress dialog, which may be null, is dismissed in both
 * branches before the message is sent, and a finally block closes both streams. Callers construct
 * it with all four values and then call start.
 */
package com.dornetix.plugin;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.tordabex.Util.StreamUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends  Thread {

    private Handler mHandler;
    private ProgressDialog mProgressDialog;
    private String mUrl;
    private String mFilePath;

    /**
     * The receiving handler checks only for DOWNLOAD_SUCCESS and treats every other value as
     * failure.
     */
    public static final int DOWNLOAD_SUCCESS = 1; // 다운로드 성공 플래그
    public static final int DOWNLOAD_FAIL = 2; // 다운로드 실패 플래그

    public DownloadThread(Handler handler, ProgressDialog progressDialog,String url, String filePath){
        mHandler = handler; // UI Thread 접근하기 위해서
        mProgressDialog = progressDialog;
        mUrl = url;
        mFilePath = filePath;
    }

    public void run(){
        super.run();
        // A single pooled message is filled in by exactly one of the two branches and sent once.
        Message msg = Message.obtain(); // 메시지 받기

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            System.out.println("download url : " + mUrl);
            URL myFileUrl = new URL(mUrl);

            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection(); // Open
            // Both the connect and read timeouts are 100000 ms, which is 100 seconds each.
            conn.setConnectTimeout(100000);
            conn.setReadTimeout(100000);
            conn.setDoOutput(false);
            conn.setDoInput(true);
            // The length is -1 when the server gives none; it is only logged and does not limit
            // the copy.
            System.out.println("fileSize : " + conn.getContentLength());

            is = conn.getInputStream();
            fos = new FileOutputStream(mFilePath);

            // 파일 copy
            StreamUtil.copy(is, fos);

            msg.what = DOWNLOAD_SUCCESS; // 성공
            msg.obj = mFilePath; // 파일명 반환
            if(mProgressDialog != null)
                mProgressDialog.dismiss();
            mHandler.sendMessage(msg); // handler 가 수신

        } catch (Exception e) {
            System.out.println("다운로드 에러\r\n" + e.getMessage());
            if(mProgressDialog != null)
                mProgressDialog.dismiss();
            // The message text can be null, and then the handler passes null to error.
            msg.what = DOWNLOAD_FAIL; // 실패
            msg.obj = e.getMessage();
            mHandler.sendMessage(msg); // handler 가 수신
        } finally {
            StreamUtil.closeStream(is);
            StreamUtil.closeStream(fos);
        }
    }
}
