/*
 * Holds one download request: its URL, an optional Handler, sender and tag, and the downloaded
 * bytes once setBuffer is called. started, success and fail each send the handler a Message whose
 * what is the status and whose obj is this task. No handler means nothing is sent.
 */
package com.tordabex.HttpManager;

import android.os.Handler;
import android.os.Message;

import com.tordabex.Util.LOG;

public class HttpTask {
	String mUrl;
	Handler mHandler;
	Object mSender;
	Object mTag;
	byte[] mBuffer;
	/**
	 * Each status is ANDed with this mask, so statuses 1, 2 and 4 can be chosen one by one; a mask
	 * of 4 sends only completions, since 4 & 1 is 0.
	 */
	protected int mReportMask = 0xff;
	public HttpTask(String url, Handler handler, Object sender, Object tag) {
		mUrl = url;
		mHandler = handler;
		mSender = sender;
		mTag = tag;
	}
	public HttpTask(String url){
		this(url, null, null, null);
	}
	public HttpTask(String url, Handler handler){
		this(url, handler, null, null);
	}
	public HttpTask(String url, Handler handler, Object sender){
		this(url, handler, sender, null);
	}
	public String getURL(){
		return mUrl;
	}
	public Handler getHandler(){
		return mHandler;
	}
	public Object getSender(){
		return mSender;
	}
	public Object getTag(){
		return mTag;
	}
	public byte[] getBuffer(){
		return mBuffer;
	}
	public void setBuffer(byte[] buffer){
		mBuffer = buffer;
	}
	static public final int STATE_FAILED = 1;
	static public final int STATE_STARTED = 2;
	static public final int STATE_COMPLETED = 4;
	public void started(){
		reportStatus(STATE_STARTED);
	}
	public void success(){
		reportStatus(STATE_COMPLETED);
	}
	public void fail(){
		reportStatus(STATE_FAILED);
	}
	private void reportStatus(int status){
		if(mHandler == null) return;
		if((mReportMask & status) == 0) return;
		Message msg =mHandler.obtainMessage(status, this);
		msg.sendToTarget();
	}
	public void logBuffer(){
		// Decodes with the platform default charset.
		String strResult = new String(getBuffer());
		LOG.i(getClass().getName(), strResult);
	}
	@Override
	public String toString() {
		return mUrl.toString();
	}
}
