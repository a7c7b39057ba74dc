package com.galvetia.portal.util;

import android.text.TextUtils;

import com.galvetia.portal.BizMOBPortal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Object 추가를 위한 유틸 Helper 클래스
 */

public class JsonUtil {

	private static final String TAG = JsonUtil.class.getSimpleName();
	
	/** 
	 * Json Header 에 추가될 leader 항목을 추가한다.<br>
	 *  (로그인 SessionID, TRCODE, MessageVersion)<br><br>
	 *  <b>Header Format</b><br>
	 * 	<pre>
	 * 		header : 
	 * 				{
	 * 					login_session_id,
	 * 					trcode,
	 * 					message_version: "1.0.1",
	 * 					result: true,
	 * 					error_code: "",
	 * 					error_text: "",
	 * 					info_text: ""
	 * 				}
	 *  </pre>
	 * @param jsonBase - Json Message Header 에 Leader 가 추가될 JsonObject 값
	 * @param session - 로그인 SessionId 값
	 * @param trcode - trcode 값
	 * @return - jsonBase 에 header 가 leader로 포함된 JsonObject  
	 */
	public static JSONObject addRequestHeader(JSONObject jsonBase, String trcode, String session) {
		
		// Arguments go trcode first, then session.
		// A null base yields a new object, so callers must use the returned value.
		if (jsonBase == null) {
			jsonBase = new JSONObject();
		}
		
		try {
			
			JSONObject header;
			
			// An existing header is reused. Its other keys are kept, and the fields below are
			// overwritten.
			if(jsonBase.has("header")) {
				header = jsonBase.getJSONObject("header");
			} else {
				header = new JSONObject();
				jsonBase.put("header", header);
			}
			
			header.put("login_session_id", session);
			header.put("trcode", trcode);
			header.put("message_version","1.0.1");
			// Resets the result and error fields, so a reused header carries no earlier error.
			header.put("result", true);
			header.put("error_code", "");
			header.put("error_text", "");
			header.put("info_text", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonBase;		
	}
	

	/**
	 * Json Message 형식의 Body (Contents) 에 String 형태의 데이터를 추가한다.
	 * @param jsonMessage - 새로운 데이터가 추가될 JsonObject 값
	 * @param key - 새로운 데이터로 등록될 이름 
	 * @param value - 새로운 데이터 값
	 * @return jsonMessage - body(contents) 에 key:value 형태로 데이터가 추가된 JsonObject 값
	 */
	public static JSONObject addRequestBody(JSONObject jsonMessage, String key, String value) {
		
		if (jsonMessage == null) {
			jsonMessage = new JSONObject();
		}
		
		JSONObject body;
		
		try {
			
			// If "body" exists but is not an object, the JSONException is caught and nothing is
			// added.
			if(jsonMessage.has("body")) {
				body = jsonMessage.getJSONObject("body");
			} else {
				body = new JSONObject();
				jsonMessage.put("body", body);
			}

			// A null value is stored as "". A null or empty key is skipped without error.
			if(value == null) 				value = "";
			if(!TextUtils.isEmpty(key) ) 	body.put(key, value);
			
		} catch (JSONException e) {
			if(BizMOBPortal.isDebug) {
				e.printStackTrace();
			}
		}
		
		return jsonMessage;
	}
	
	
	/**
	 * Json Message 형식의 Body (Contents) 에 boolean 형태의 데이터를 추가한다.
	 * @param jsonMessage - 새로운 데이터가 추가될 JsonObject 값
	 * @param key - 새로운 데이터로 등록될 이름 
	 * @param value - 새로운 데이터 값
	 * @return jsonMessage - body 에 key:value 형태로 데이터가 추가된 JsonObject 값
	 */
	public static JSONObject addRequestBody(JSONObject jsonMessage, String key, boolean value) {
		
		if (jsonMessage == null) {
			jsonMessage = new JSONObject();
		}
		
		JSONObject body;
		
		try {

			if(jsonMessage.has("body")) {
				body = jsonMessage.getJSONObject("body");					
			} else {
				body = new JSONObject();
				jsonMessage.put("body", body);
			}

			// Unlike the String overload, the key is not checked for emptiness here.
			body.put(key, value);
			
		} catch (JSONException e) {
			if(BizMOBPortal.isDebug) {
				e.printStackTrace();
			}
		}
		
		return jsonMessage;
	}
	
}
