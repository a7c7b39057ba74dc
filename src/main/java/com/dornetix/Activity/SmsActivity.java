/*
 * Sends a batch of SMS messages described by intent extras and closes once every send has reported
 * back. onCreate registers a receiver for the "SMS_SENT_ACTION" broadcast, reads sendTotalCnt and
 * the indexed phoneNum/message extras, and calls sendSMS for each pair while counting mSentCnt.
 * Each send attaches a pending broadcast with that action. The receiver shows a toast for three
 * error codes, counts mResultCnt, and finishes the activity when that count reaches mSentCnt. The
 * receiver is unregistered in onDestroy.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dornetix.KNEMobileTest.R;

public class SmsActivity extends Activity {

	private ProgressBar pb_sms;
	private TextView tv_sms;
	/**
	 * Number of sendSMS calls that returned without throwing; the receiver's finish condition
	 * compares against it.
	 */
	private int mSentCnt = 0;
	/**
	 * Number of sent-result broadcasts received so far.
	 */
	private int mResultCnt = 0;
	
	/**
	 * Plain holder for one phone number and message pair; both fields start as empty strings.
	 */
	public class SmsData {
		
		private String mPhone = "";
		private String mMessage = "";
		
		public SmsData(String phone, String message) {
			
			mPhone = phone;
			mMessage = message;
			
		}
		
		public String getPhone() {
			return mPhone;
		}
		
		public String getMessage() {
			return mMessage;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    try {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_sms);
	    
	    android.util.Log.e("SONG" , "SmsActivity");
	    Global.currentActivity = this;
	    
	    pb_sms = (ProgressBar) findViewById(R.id.pb_sms);
	    tv_sms = (TextView) findViewById(R.id.tv_sms);

	    // The receiver is registered before any send so that no result broadcast arrives unheard.
	    receiver();
	    
	    // sendTotalCnt 가 있어야 SMS를 발송할 수 있다.
	    if(getIntent().hasExtra("sendTotalCnt")) {
	    	int sendTotalCnt = 0;
	    	
	    	try {
	    		// The extra must be a string; if it is absent or not a number, parseInt throws,
	    		// the catch below handles it, mSentCnt stays 0 and the finally block closes the
	    		// screen.
	    		sendTotalCnt = Integer.parseInt( getIntent().getStringExtra("sendTotalCnt"));
		    	for(int i = 0; i < sendTotalCnt; i++) {
		    		// Extras are indexed from 0, for example sendTotalCnt "2" reads
		    		// phoneNum0/message0 and phoneNum1/message1.
		    		sendSMS( getIntent().getStringExtra("phoneNum"+i) , getIntent().getStringExtra("message"+i) );
		    		// The count is taken only after a send returns, so a throwing send ends the
		    		// loop without being counted.
		    		mSentCnt++;
		    	}
	    	} catch(Exception ex) {
	    		ex.printStackTrace();
	    	} finally {
	    		// The toast reports how many sends returned, even when the loop stopped early.
	    		Toast.makeText(SmsActivity.this, ""+mSentCnt+"건의 SMS를 전송하였습니다.", Toast.LENGTH_SHORT).show();
	    		// 보낸 SMS의 결과를 모두 받은 뒤에 닫는다.
	    		if(mSentCnt == 0)
	    			finish();
	    	}
	    } else  {
	    	Toast.makeText(SmsActivity.this, "SMS를 전송할 정보가 없습니다.", Toast.LENGTH_SHORT).show();
	    	finish();
	    }
	    
	    } finally {}
	    
	}
	
	//SMS를 보내는 메소드
    public void sendSMS(String pNumber, String pMessage) {
        // PendingIntent generation
    	
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT_ACTION"), 0 );
        
        // sms sending
        SmsManager.getDefault().sendTextMessage(pNumber, null, pMessage, pi, null);
    }
    
    /**
     * Created once and reused if receiver() runs again.
     */
    private BroadcastReceiver mReceiver;
    
    private void receiver() { 
        // BroadcastReceiver for SMS Sent
    	
    	if(mReceiver == null) {
    		mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the three listed error codes produce a toast; success and any other
                    // code fall through to counting.
                    switch (getResultCode()) { 
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(SmsActivity.this, "서비스 지역이 아닙니다", Toast.LENGTH_SHORT).show();
                            break; 
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(SmsActivity.this, "무선(Radio)가 꺼져있습니다", Toast.LENGTH_SHORT).show();
                            break; 
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(SmsActivity.this, "PDU Null", Toast.LENGTH_SHORT).show();
                            break; 
                    }
                    // Pre-increment: with 3 sends the activity finishes on the third result,
                    // whatever each result was.
                    if(++mResultCnt == mSentCnt)
                        finish();
                }
            };
    	}

        // Create IntentFilter to "SMS_SENT_ACTION"
        registerReceiver(mReceiver, new IntentFilter("SMS_SENT_ACTION")); 
    }
    
    @Override
	protected void onDestroy() {
    	
    	super.onDestroy();
    	
    	// Matches the registration made in receiver() from onCreate.
    	unregisterReceiver(mReceiver);
	}
}
