package com.galvetia.portal.util;

import org.json.JSONObject;

/**
 * 비동기 Task 처리 완료 리스너 인터페이스 
 */

public interface CompleteListener {

	/**
	 * Called from TrCodeCommunicateTask's background thread, including error results.
	 */
	public void resultCallback(JSONObject jsonObject);
		
}
