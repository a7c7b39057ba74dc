/*
 * Sends one transaction request off the UI thread and turns the reply, or any failure, into a JSON
 * object with a header and body. doInBackground reads url, trcode and message from the input's
 * "param" object. It posts the message JSON as the UTF-8 form field "message" to url/trcode.json
 * and parses a 200 reply as the result. Other statuses and exceptions become a failure header with
 * an error code. It then dismisses the shared BizMOBPortal progress dialog on the UI thread,
 * passes the result to the listener, and returns it.
 */
package com.galvetia.portal.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.galvetia.portal.BizMOBPortal;
import com.galvetia.portal.util.CompleteListener;
import com.galvetia.portal.util.HttpClientUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 트랜젝션 처리를 위한 AsyncTask 클래스
 */

public class TrCodeCommunicateTask extends AsyncTask {

	private final String TAG = toString();
	
	/**
	 * Called from doInBackground, so it runs on the worker thread, before onPostExecute.
	 */
	CompleteListener completeListener = null;
	
	/**
	 * Used only to reach the UI thread for dismissing the progress dialog; when null, the dialog
	 * is left showing.
	 */
	private Activity activity = null;
	
	public TrCodeCommunicateTask() {
		
	}
	
	public TrCodeCommunicateTask(Activity activity) {
		//ProgressDialog 처리를 위해 필요
		this.activity = activity;
	}
	
	public TrCodeCommunicateTask(Activity activity, CompleteListener completeListener) {
		//ProgressDialog 처리를 위해 필요
		this.activity = activity;
		
		//처리 완료 Listener
		this.completeListener = completeListener;
	}
	
	@Override
	protected JSONObject doInBackground(Object[] params) {

		// params[0] must be the request JSONObject. Without a "param" key nothing is sent and an
		// empty object is returned.
		JSONObject jsonInput = (JSONObject) params[0];
		JSONObject jsonOutput = new JSONObject();
		
		try {
			if (jsonInput.has("param")) {		
				JSONObject param = jsonInput.getJSONObject("param");
				String requestURL = param.getString("url");
				// Appends a slash unless the URL already ends with one. "server/api" has length 10
				// but its last slash ends at 7, so it becomes "server/api/", and trcode X gives
				// "server/api/X.json".
				if (requestURL.length() != requestURL.lastIndexOf("/")+1) {
					requestURL += "/";
				}
				requestURL += param.getString("trcode") + ".json"; 
				// The resolved URL is written back into the caller's input object.
				jsonInput.put("requestURL", requestURL);
				
				String requestData = param.getJSONObject("message").toString();
		
				HttpPost postRequest = new HttpPost(requestURL);
				
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>(); 

				NameValuePair nvp = new BasicNameValuePair("message", requestData);
				
				postParameters.add(nvp);
			 
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
				
				postRequest.setEntity(formEntity);
				
				HttpResponse httpResponse = HttpClientUtil.getHttpClient().execute(postRequest);
			    
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					
					// A 200 body that is not JSON throws JSONException, which is reported below as
					// CE0001.
					jsonOutput = new JSONObject(response);
					
				} else {
					// HTTP 응답 오류 (예: HTTP 404, 500 등)
					
					JSONObject header = new JSONObject();
					jsonOutput.put("header", header);
					jsonOutput.put("body", new JSONObject());
					
					header.put("result", false);
					// Status codes are prefixed with HE0, so 404 becomes HE0404.
					header.put("error_code", "HE0" + httpResponse.getStatusLine().getStatusCode());   // HttpErrorCode
					header.put("error_text", "HTTP Response Error");
				}
			}
		} catch(Exception e) {
			if(BizMOBPortal.isDebug) {
				e.printStackTrace();
			}
			
			JSONObject header = new JSONObject();
			
			try {
				jsonOutput.put("header", header);
				jsonOutput.put("body", new JSONObject());
				
				header.put("result", false);
								
				// Branch order matters: HttpResponseException, both connect exceptions and
				// SocketTimeoutException are all IOExceptions. They must be tested before the
				// general IOException branch, or they would all report NE0003.
				if (e instanceof HttpResponseException) {
					header.put("error_code", "HE0" + ((HttpResponseException) e).getStatusCode());   // HttpErrorCode
					header.put("error_text", e.getMessage());
				}
				else if (e instanceof ConnectTimeoutException) {
					header.put("error_code", "NE0001");   // ServerConnectionError
					header.put("error_text", e.getMessage());
				}
				else if (e instanceof HttpHostConnectException) {
					header.put("error_code", "NE0001");   // ServerConnectionError
					header.put("error_text", e.getMessage());
				}
				
				else if(e instanceof SocketTimeoutException) {
					header.put("error_code", "NE0002");   // SocketTimeOutError
					header.put("error_text", "SocketTimeoutException");
				}
				else if(e instanceof IOException) {
					header.put("error_code", "NE0003");   // NetworkResponseError
					header.put("error_text", e.getMessage());
				}
				else if(e instanceof NullPointerException) {
					header.put("error_code", "CE0001");
					header.put("error_text", "NullPointerException");
				}
				else {
					// Everything else, including a missing url, trcode or message key, reports
					// CE0001 with the exception message.
					header.put("error_code", "CE0001");
					header.put("error_text", e.getMessage());
				}
				
			} catch(JSONException je) {
				if(BizMOBPortal.isDebug) {
					je.printStackTrace();
				}
			}
			
		} finally {
			
			//ProgressDialog 가 있고 Dismiss 상태가 아닐 경우 Dismiss 처리
			if(BizMOBPortal.getProgressDialog() != null && BizMOBPortal.getProgressDialog().isShowing()) {
				// The dismiss is posted through runOnUiThread because doInBackground runs off the
				// UI thread.
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							BizMOBPortal.getProgressDialog().dismiss();
						}
					});
				}
			}
		}

		//처리가 완료되었으므로 CompleteListener 를 호출한다
		if (completeListener != null) {
			// Runs after the dismiss has been posted, not necessarily after it has happened, and
			// still on the background thread.
			completeListener.resultCallback(jsonOutput);
		}
		
		return jsonOutput;
	}
}
