/*
 * Checks that SmsActivity reads a message count and numbered phoneNum/message extras from its
 * intent and sends each pair through SmsManager. It toasts how many went out, toasts send errors,
 * and finishes once every send result has been reported.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.tordabex.Util.MapApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsActivityTest {

	/** Each message goes out through SmsManager and the count sent is toasted; send errors are toasted and the screen closes once every result is in. */
	@Test
	public void sendsEachMessageAndToastsSendErrors() throws Exception {
		Context app = MapApplication.getAppContext();
		// The count is a string and the pairs are numbered from 0, so a count of 2 reads
		// phoneNum0/message0 and phoneNum1/message1.
		Intent intent = new Intent(app, SmsActivity.class).putExtra("sendTotalCnt", "2")
				.putExtra("phoneNum0", "01011112222").putExtra("message0", "공사 안내 1")
				.putExtra("phoneNum1", "01033334444").putExtra("message1", "공사 안내 2");
		SmsActivity sms = Robolectric.buildActivity(SmsActivity.class, intent).setup().get();
		// The shadow keeps only the last send, so it holds the second pair.
		ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("01033334444", last.getDestinationAddress());
		assertEquals("공사 안내 2", last.getText());
		assertEquals("2건의 SMS를 전송하였습니다.", ShadowToast.getTextOfLatestToast());

		// Sending the last message's sent intent twice reports two results, one OK and one
		// no-service error; after the second, both are in and the screen finishes.
		last.getSentIntent().send(app, Activity.RESULT_OK, null);
		last.getSentIntent().send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		AppTestSupport.idle();
		assertEquals("서비스 지역이 아닙니다", ShadowToast.getTextOfLatestToast());
		assertTrue(sms.isFinishing());

		// a count past the numbers given: only the messages sent are counted
		Robolectric.buildActivity(SmsActivity.class, intent.putExtra("sendTotalCnt", "3")).setup();
		assertEquals("2건의 SMS를 전송하였습니다.", ShadowToast.getTextOfLatestToast());
	}

	/** Without sendTotalCnt nothing is sent. */
	@Test
	public void withoutCountToastsNothingToSend() {
		// Cleared first, so the null check at the end cannot see a send from anywhere else.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
		assertEquals("SMS를 전송할 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(sms.isFinishing());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
