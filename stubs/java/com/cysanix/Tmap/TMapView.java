/*
 * Stand-in for the TMap SDK map view. The map renderer is not rebuilt: this plain view keeps the
 * keys (into MapUtils), the centre its callers set and the location point they ask for, and draws
 * one colour with the centre as text. With no GPS here, the location point is the centre.
 */
package com.cysanix.Tmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TMapView extends View {

	TMapPoint mCenter = new TMapPoint(0, 0);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TMapView(Context context) {
		super(context);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(32);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSKPMapApiKey(String apiKey) {
		MapUtils.mApiKey = apiKey;
	}

	public void setSKPMapBizappId(String bizAppId) {
		MapUtils.mBizAppId = bizAppId;
	}

	public void setCenterPoint(double longitude, double latitude) {
		mCenter = new TMapPoint(latitude, longitude);
		postInvalidate();
	}

	public TMapPoint getLocationPoint() {
		return mCenter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE4, 0xEA, 0xDC));
		canvas.drawText(mCenter.getLatitude() + ", " + mCenter.getLongitude(), getWidth() / 2f, getHeight() / 2f, mPaint);
	}
}
