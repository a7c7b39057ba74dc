/*
 * Downloads one file over HttpURLConnection into a local path on an AsyncTask worker thread,
 * reporting progress and outcome as JSONObjects. execute expects a request whose "param" holds url
 * and target_path, as built by BizMOBPortal's makeDownloadObject, followed by a CompleteListener
 * or null. Progress reaches the listener as {percent} objects. The final object goes to the
 * listener and is also returned: either result true with file_path, or result false with
 * error_code and error_text.
 */
package com.galvetia.portal.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.galvetia.portal.BizMOBPortal;
import com.galvetia.portal.util.CompleteListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownloadTask extends AsyncTask<Object, Void, Object> {

    /**
     * Keys of the JSON objects passed to the listener.
     */
    final String ERROR_TEXT = "error_text";
    final String ERROR_CODE = "error_code";
    final String PERCENT = "percent";

    private JSONObject request = null;
    private CompleteListener completeListener = null;
    /**
     * Set only by the one-argument constructor. doInBackground never reads it.
     */
    private Activity activity = null;

    public AppDownloadTask() {

    }

    public AppDownloadTask(Activity activity) {

        this.activity = activity;
    }

    /**
     * Runs on the worker thread, so every listener call made from here is off the UI thread.
     */
    @Override
    protected Object doInBackground(Object... params) {
        JSONObject completeParam = new JSONObject();
        String targetPath = null;
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bfos = null;

        // A missing second argument or a wrong argument type throws here and ends as error CE0001
        // below.
        try {
            // Object(JSONOBJECT) 호출로 처리하기 위해 param을 Object로 처리
            this.request = (JSONObject) params[0];

            // 진행상황 및 완료 결과를 받을 리스너
            this.completeListener = (CompleteListener) params[1];

            JSONObject param;
            // 생성할 파일의 경로를 추출한다.
            param = this.request.getJSONObject("param");

            // 파일이 위치할 경로 추출
            targetPath = param.getString("target_path");
            // 파일이 위치할 디렉토리가 없을 경우 디렉토리를 생성
            makeDir(targetPath);

            // 다운로드할 URL 추출
            String strURL = param.getString("url");
            // URL을 기반으로 다운로드 작업 시작
            URL url = new URL(strURL);
            conn = (HttpURLConnection) url.openConnection();
            // Sets a ten-second connect limit and a thirty-second read limit. An expiry surfaces
            // as SocketTimeoutException and maps to NE0002.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);

            conn.connect();

            // 응답 코드 및 file_size 헤더를 조회한다. (결과는 사용하지 않음)
            conn.getResponseCode();
            conn.getHeaderField("file_size");

            // 파일 생성
            File file = new File(targetPath);
            // 파일을 기록할 stream을 생성
            fos = new FileOutputStream(file);

            // http 서버로 다운로드하기 위해 stream 생성
            bis = new BufferedInputStream(conn.getInputStream(), 8192);

            // FileOutputStream을 사용해 stream에 바이트 단위로 출력한다.
            bfos = new BufferedOutputStream(fos, 8192);
            // 다운로드한 데이터를 파일에 기록해 나간다.
            float bytesIn = 0;

            // 파일 읽기가 끝날 때 까지 루프를 돌리며 읽은 데이터를 파일에 쓴다.
            byte[] buffer = new byte[8192];
            int len = 0;

            // 응답 측의 contentLength를 가져오고, 진행상황을 초기화 한다.
            float contentLength = conn.getContentLength();
            // One object is reused for every progress report. put overwrites "percent" each time,
            // so a listener that keeps the reference sees later values.
            JSONObject result = new JSONObject();
            int currentPercent = 0;

            while ((len = bis.read(buffer)) != -1) {
                bytesIn += len;
                bfos.write(buffer, 0, len); // 파일에 데이터를 기록한다.
                // Float division keeps the fraction before scaling. After 8192 of 200000 bytes
                // this gives 4.096, cast to 4. A report fires only when this whole percent rises
                // above the last one sent.
                int percent = (int) ((bytesIn / contentLength) * 100);

                // 수행률이 높아졌을경우 진행상황을 콜백함수에서 응용할 수 있도록 null이 아니면 콜백한다.
                if (percent > currentPercent) {
                    try {
                        if (this.completeListener != null) {
                            this.completeListener.resultCallback(result.put(PERCENT, percent));
                        }
                        // currentPercent advances only after the callback returns normally, so a
                        // listener that throws is called again on the next chunk.
                        currentPercent = percent;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            completeParam.put("result", true);
            completeParam.put("file_path", targetPath);

        } catch (Exception e) {
            if (BizMOBPortal.isDebug) {
                e.printStackTrace();
            }

            // Deleting the partly written file means a failed download leaves no truncated file at
            // target_path.
            try {
                // 작업중인 파일이 있을 경우, 에러발생 시 파일 정보 삭제
                File file = targetPath == null ? null : new File(targetPath);
                // 파일이 이미 존재하면..
                if (file != null && file.exists()) {
                    file.delete();
                }

                completeParam.put("result", false);

                if (e instanceof HttpResponseException) {
                    HttpResponseException responseException = (HttpResponseException) e;
                    // The status code is appended to "HE0", so a 404 becomes "HE0404".
                    completeParam.put(ERROR_CODE, "HE0" + responseException.getStatusCode());
                    completeParam.put(ERROR_TEXT, responseException.getMessage());

                }

                // ConnectTimeoutException
                else if (e instanceof ConnectTimeoutException) {
                    // ConnectTimeoutException and SocketTimeoutException are IOException
                    // subclasses. They must be tested before the IOException branch, or they would
                    // be reported as NE0003.
                    completeParam.put(ERROR_CODE, "NE0001");
                    completeParam.put(ERROR_TEXT, e.getMessage());
                }

                // SocketTimeoutException
                else if (e instanceof SocketTimeoutException) {
                    completeParam.put(ERROR_CODE, "NE0002");
                    completeParam.put(ERROR_TEXT, e.getMessage());
                }

                // IOException
                else if (e instanceof IOException) {
                    completeParam.put(ERROR_CODE, "NE0003");
                    completeParam.put(ERROR_TEXT, e.getMessage());
                }
                // NullPointerException
                else if (e instanceof NullPointerException) {
                    completeParam.put(ERROR_CODE, "CE0001");
                    completeParam.put(ERROR_TEXT, "NullPointerException");
                } else {
                    completeParam.put(ERROR_CODE, "CE0001");
                    completeParam.put(ERROR_TEXT, e.getMessage());
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } finally {

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The buffered stream is flushed before fos is closed, so its last buffered bytes
            // reach the file.
            if (bfos != null) {
                try {
                    bfos.flush();
                    bfos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }

        }

        // The final object goes to the listener only after the streams are closed. It is also
        // returned, so updateDownload's get() sees the same object.
        if (this.completeListener != null) {
            this.completeListener.resultCallback(completeParam);
        }

        return completeParam;
    }

    // 파일 경로를 기반으로 디렉토리가 없을 경우 디렉토리를 생성한다.
    private String makeDir(String target_path) {
        // 디렉토리를 추출한 후 디렉토리 생성
        String path = "";
        // Takes everything before the last slash, so "/sdcard/dl/app.apk" gives "/sdcard/dl". With
        // no slash, or only a leading one, the path stays empty.
        int lastSlash = target_path.lastIndexOf('/');

        if (lastSlash > 0) {
            path = target_path.substring(0, lastSlash);
        }

        File dir = new File(path);
        if (!(dir.exists())) {
            // mkdirs also creates missing parents. Its result is not checked, so a failure shows
            // up later when FileOutputStream opens the file.
            dir.mkdirs();
        }

        return path;
    }

}
