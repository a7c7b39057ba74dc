// Stand-in for the app's aFileChooser helper com.ipaulpro.afilechooser.utils.FileChooserUtils:
// the picker intent, the picked content as JSON {"fileName", "contents" (Base64)}, and a file's
// bytes as Base64.
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileChooserUtils {
    static final String TAG = "FileChooserUtils";

    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** The picked content of a picker result as {"fileName": display name, "contents": Base64}. */
    public static String getContents(Context context, Intent data) throws IOException, JSONException {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            throw new IOException("선택된 파일이 없습니다");
        }
        String name = null;
        Cursor c = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && !c.isNull(0)) {
                    name = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException(uri + " 열 수 없음");
        }
        JSONObject json = new JSONObject();
        json.put("fileName", name);
        json.put("contents", base64(in));
        return json.toString();
    }

    /** The bytes of the file at fileName as Base64, or null when it cannot be read. */
    public static String getContentsBase64(Context context, String fileName) {
        try {
            return base64(new FileInputStream(fileName));
        } catch (IOException e) {
            Log.e(TAG, "getContentsBase64 " + fileName, e);
            return null;
        }
    }

    private static String base64(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }
}
