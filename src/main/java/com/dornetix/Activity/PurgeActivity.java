/*
 * Collects a purge diameter and a compensation factor, validates them, and sends a purge analysis
 * request for the "area" intent extra through GssSessionTask. A progress dialog stays up until
 * mHandler, on the main looper, gets a message: what 2 leaves it open, 1 reports failure, and any
 * other value carries a GssPurgeTask whose parsed list fills up to nine title/content view pairs.
 * Accepted inputs are kept in static fields, so they prefill the form the next time this screen
 * opens in the same process.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.GSS.GssSessionTask;
import com.tordabex.GSS.GssTask;
import com.tordabex.Util.AlertUtil;
import com.tordabex.Util.KeyValuePair;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.MathUtil;
import com.tordabex.Util.Utility;

import org.apache.cordova.api.LOG;

public class PurgeActivity extends Activity {
	private static final String LogTag = PurgeActivity.class.getName();
	/**
	 * These are static so the last accepted values outlive this activity instance; initialize
	 * writes them into the fields.
	 */
	private static double defaultCompensate = 0.5;
	private static double defaultPurgeDiameter = 30;

	private EditText mPurgeDiameter, mCompensate;
	private Context mContext;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purge);
		mContext = this;
		Global.currentActivity = this;
		this.initControls();
		this.initialize();
	}

	private void initControls() {
		// Both buttons share one listener, which dispatches on the view id.
		int[] ids = { R.id.btnExecute, R.id.btnAuthClose };
		for (int i = 0; i < ids.length; i++) {
			View btn = findViewById(ids[i]);
			btn.setOnClickListener(onButtonCommand);
		}
	}

	View.OnClickListener onButtonCommand = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnAuthClose:
					PurgeActivity.this.finish();
					break;
				case R.id.btnExecute:
					executePurge();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				MapApplication.toast(e.getMessage());
			}
		}
	};

	void initialize() {
		mPurgeDiameter = (EditText) findViewById(R.id.purge_diameter);
		mCompensate = (EditText) findViewById(R.id.compensate);
		mPurgeDiameter.setText(defaultPurgeDiameter + "");
		mCompensate.setText(defaultCompensate + "");
		mProgress = new ProgressDialog(this);
	}

	void progress() {
		mProgress.setCancelable(false);
		mProgress.setTitle("분석");
		mProgress.setMessage("분석 중입니다. 잠시만 기다려 주십시오.");
		mProgress.show();
	}

	public void executePurge() {
		try {
			String s = null;
			double purgeDiameter;
			
			purgeDiameter =  MathUtil.atof(mPurgeDiameter.getText().toString().trim());
			
			double compensate = MathUtil.atof(mCompensate.getText().toString().trim());

			boolean ok = false;
			// A value at or below zero is rejected, and the diameter is checked first, so when
			// both are invalid only the diameter message appears.
			if (purgeDiameter <= 0)
				s = "퍼지봉 지름을 올바르게 입력 해 주십시요";
			else if (compensate <= 0)
				s = "보정계수를 올바르게 입력 해 주십시요";
			else
				ok = true;

			if (!ok) {
				AlertUtil.showWithTitle(this, "확인", s);
				return;
			}

			// OK 저장
			defaultPurgeDiameter = purgeDiameter;
			defaultCompensate = compensate;

			executePurgeHelper(purgeDiameter, compensate);
		} catch (Exception e) {
			MapApplication.toast(e.getMessage());
			// Hides the dialog in case the failure happened after executePurgeHelper had shown it.
			mProgress.hide();
		}
	}

	private void executePurgeHelper(double diameter, double compensate) throws Exception {
		String area = this.getIntent().getExtras().getString("area");
		// A missing or empty area aborts before the dialog is shown; the exception message reaches
		// the toast in executePurge.
		if (Utility.isStringEmpty(area))
			throw new Exception("영역이 지정되지 않았습니다");
		progress();
		Log.e("DEVTAG", "PurgeActivity : getInstance()");
		
		// The result comes back later through mHandler rather than as a return value.
		GssSessionTask.getInstance().requestPurgeInfo(area, diameter, compensate, mHandler, this);
	}

	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message message) {
			try {
				// Code 2 leaves the dialog up; every other code ends the request and dismisses it.
				if (message.what == 2) {
					// 진행 중
				} else {
					mProgress.dismiss();

					if (message.what == 1) {
						AlertUtil.showWithTitle(mContext, "알림", "분석하는데 실패");
					} else {
						GssTask.GssPurgeTask task = (GssTask.GssPurgeTask) message.obj;
						// A parser error takes precedence over the result flag, and its message
						// and stack trace are shown together.
						if (task.parser.error != null) {
							AlertUtil.showWithTitle(mContext, "알림", task.parser.error.message + "\r\n" + task.parser.error.stackTrace);
						} else if (task.parser.result == false || task.parser.list == null) {
							AlertUtil.showWithTitle(mContext, "알림", "분석 하는데 실패했습니다");
						} else {
							handlePurgeResult(task);
						}
					}
				}
			} catch (Exception e) {
				LOG.e(LogTag, e.toString());
				MapApplication.toast(e.toString());
			}
		}
	};

	private void handlePurgeResult(GssTask.GssPurgeTask task) throws Exception {
		Resources resource = this.getResources();
		String packageName = this.getPackageName();

		// Fills slots 1 to 9 by looking up the views named title<i> and content<i> at run time,
		// and clears slots past the list's size; for example, a 3-entry list fills slots 1–3 and
		// blanks 4–9. Entries after the ninth are not shown.
		for (int i = 1; i < 10; i++) {
			KeyValuePair kv = null;
			if (i <= task.parser.list.size())
				kv = task.parser.list.get(i - 1);

			int titleId = resource.getIdentifier("title" + i, "id", packageName);
			int contentId = resource.getIdentifier("content" + i, "id", packageName);

			TextView tvTitle = (TextView) this.findViewById(titleId);
			EditText tvContent = (EditText) this.findViewById(contentId);

			tvTitle.setText(kv == null ? "" : kv.key.toString());
			tvContent.setText(kv == null ? "" : kv.value.toString());
		}
	}
}
