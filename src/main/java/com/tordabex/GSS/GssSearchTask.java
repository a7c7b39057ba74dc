/*
 * Runs one facility query as an AsyncTask. The constructor builds the query URL and wraps it in a
 * GssFacilityInfoTask. onPreExecute creates a new DefaultHttpClient on the UI thread before the
 * background step runs. doInBackground sends a GET, copies the body into the task's buffer and
 * calls success, or calls fail if anything throws. The client's connection manager is shut down in
 * the finally block after the request.
 */
package com.tordabex.GSS;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.tordabex.Util.StreamUtil;
import com.tordabex.Util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class GssSearchTask extends AsyncTask<Void, Void, Void> {

	HttpClient client;
	GssTask.GssFacilityInfoTask mTask;
	
	public GssSearchTask( String layerName, String condition, int start, int limit, Handler handler, Object sender, Object tag ) {
		
		// If building the URL throws, mTask gets no URL, so the background step reports the failure
		// through it.
		try {
			String url = GssConfig.getQueryUrl( layerName, condition, start, limit);
			
			Log.e("DEV", "GssSearchTask : url = " + url);
			
			mTask = new GssTask.GssFacilityInfoTask( url, handler, sender, tag );
		}
		catch( Exception e ) {
			e.printStackTrace();
			Log.e("DEV", "GssSearchTask() : Exception = " + e.getMessage() );
			mTask = new GssTask.GssFacilityInfoTask( null, handler, sender, tag );
		}
		
	}
	
	@Override
	protected void onPreExecute () {
		super.onPreExecute();
		Log.e("DEV", "GssSearchTask : onPreExecute()" );
		
		// Shuts down any client left from an earlier call before replacing it.
		if( client != null )
			client.getConnectionManager().shutdown();
		
		client = new DefaultHttpClient();
		client.getConnectionManager().closeExpiredConnections();
		// The socket timeout is 3 * 60 * 1000 = 180000 ms, three minutes of silence before a read
		// fails.
		HttpConnectionParams.setSoTimeout( client.getParams(), 3 * 60 * 1000 );
	}
	
    @Override
    protected Void doInBackground(Void... p) {

    	Log.e("DEV", "GssSearchTask : doInBackground()" );
    	
    	InputStream is = null;
    	ByteArrayOutputStream os = null;
    	
    	try {
    		HttpGet httpGet = new HttpGet( mTask.getURL() );
			HttpResponse response = client.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			is = httpEntity.getContent();

	   		os = new ByteArrayOutputStream();
			StreamUtil.copy(is, os);
			mTask.setBuffer(os.toByteArray());
    	}
    	catch( Exception e ) {
    		Log.e( getClass().getSimpleName(), Utility.getMessage(e) );
    		Log.e("DEV", "http요청을 완료함" );
        	StreamUtil.closeStream(is);
        	StreamUtil.closeStream(os);
    		mTask.fail();
    		
    		return null;
    	}
    	catch( Error e ) {
    		Log.e("DEV", "http요청을 완료함" );
        	StreamUtil.closeStream(is);
        	StreamUtil.closeStream(os);
    		mTask.fail();
    		throw e;
    	}
    	finally {
    		client.getConnectionManager().shutdown();
    	}
    	
		// Runs only on success, after the finally block has shut the client down; the body is
		// already copied into the task buffer.
		Log.e("DEV", "http요청을 완료함" );
    	StreamUtil.closeStream(is);
    	StreamUtil.closeStream(os);
		mTask.success();
		return null;
	}
}
