/*
 * Small helpers: JSONArray getters that return null, string tests and cleanup, exception message
 * extraction, and launching a viewer app for a local file.
 */
package com.tordabex.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONArray;

public class Utility {

	public final static String EMPTY_String = "";
	 
	/**
	 * These getters return null instead of throwing when the index is out of range or the value
	 * cannot be converted.
	 */
	public static Integer getInt( JSONArray x, int idx)
	{
	    try{
	        return x.getInt(idx);
	    }catch( Exception e){
	        return null;
	    }
	}
	public static Long getLong( JSONArray x, int idx)
	{
	    try{
	        return x.getLong(idx);
	    }catch( Exception e){
	        return null;
	    }
	}
	public static String getString( JSONArray x, int idx)
	{
	    try{
	        // Checked first because org.json turns a JSON null into the text "null" for getString.
	        return x.isNull(idx) ? null : x.getString(idx);
	    }catch( Exception e){
	        return null;
	    }
	}
	
	public static Boolean getBoolean( JSONArray x, int idx ) {
	    try{
	        return x.getBoolean(idx);
	    }catch( Exception e){
	        return null;
	    }		
	}
	
	public static JSONArray getJSONArray( JSONArray x, int idx) {
	    try{
	        return x.getJSONArray(idx);
	    }catch( Exception e){
	        return null;
	    }		
	}

    public static String removeSmallWorldNamespace(String value) {
        // Keeps the text after the last colon, e.g. "ns:road" gives "road". Without a colon the
        // value is unchanged.
        int pos = value.lastIndexOf(':');
        if (pos != -1) {
            value = value.substring(pos + 1);
        }
        return value;
    }
    
    public static String getExtension(String path) {
    	// Returns the text after the last dot, e.g. "a/b.tar.gz" gives "gz". With no dot,
    	// lastIndexOf is -1 and the whole path comes back.
    	return path.substring(path.lastIndexOf(".") + 1, path.length()); 
    }
    
	public static boolean isStringEmpty(Object str)
	{
		if (str == null) return true;

		// Whitespace-only text counts as empty.
		return (str.toString().trim().length() == 0);

	}
	
	public static boolean isStringNotEmpty(Object str)
	{
		return !isStringEmpty(str);
	}
	
	public static String safestr(Object src)
	{
		if (src == null) return EMPTY_String;
		
		return src.toString();
	}
	
	/**
	 * Prefers the cause's message and falls back to e.toString() when that message is null. A null
	 * exception gives an empty string.
	 */
	public static String getMessage( Exception e )
	{
		String msg;
		if( e !=null){
			Throwable cause = e.getCause();
			if( cause == null ){
				msg = e.getMessage();
			} else {
				msg = cause.getMessage();
			}
			if(msg == null)
				msg = e.toString();
		}else
			msg=null;
		return safestr(msg);
	}

	public static boolean viewFile(Context context, String fileName) {
		Intent viewIntent = new Intent("android.intent.action.VIEW");
		MimeTypeMap map = MimeTypeMap.getSingleton();
		File file = new File(fileName);
		String fileExt = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		// The MIME type comes from the extension and is null when the extension is unknown.
		String mimeTypeFromExtension = map.getMimeTypeFromExtension(fileExt);

		Uri fileUri;
		if (Build.VERSION.SDK_INT >= 23) {
			fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
		}else {
			fileUri = Uri.fromFile(file);
		}
		viewIntent.setDataAndType(fileUri, mimeTypeFromExtension);
		viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			context.startActivity(viewIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Not found. Cannot open file.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// Returns true even when no app could open the file; that case only shows a toast.
		return true;
	}

}
