/*
 * Converts between screen pixels and map coordinates for a map view, and between geographic and
 * projected coordinates through a proj4 Projection. setCenter builds the visible world rectangle
 * mBound from the mixin's scale and screen size. Every s2w and w2s conversion scales linearly
 * against that rectangle and the cached screenSize. screenSize is assigned only in setCenter, so
 * setCenter or updateBound must run before any conversion or getFullExtentScale.
 */
package com.tordabex.map.projection;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tordabex.GSS.GssConfig;
import com.tordabex.Util.LOG;
import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.base.GeoRect;
import com.tordabex.map.projection.geom.Point2D;
import com.tordabex.map.projection.proj4.Projection;
import com.tordabex.map.view.MapLayer;

public class MapProjection {

	/**
	 * Null until setProjection is called; getMeterBound, getFromMeters and both transforms
	 * dereference it.
	 */
	Projection mProjection;
	GeoRect mBound;
	MapLayer.MapView_Mixin mMixin;
	/**
	 * Pixel size cached by the last setCenter; conversions use it rather than the mixin's live
	 * size.
	 */
	PointF screenSize;
	
	DisplayMetrics mDisplayMetrics;
	
	public MapProjection(Context context,MapLayer.MapView_Mixin mixin) {
		
		// The context must be an Activity, or this cast throws.
		WindowManager wm = ((Activity)context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		mBound = new GeoRect();
		mMixin = mixin;
		mDisplayMetrics = metrics;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void setProjection(Projection projection) {
		mProjection = projection;
	}

	public GeoPoint getCenter()
	{
		return mBound.getCenter();
	}
	
	public GeoRect getBound()
	{
		// Returns a copy, so callers cannot move the visible area.
		return mBound.clone();
	}
	
	public GeoRect getMeterBound()
	{
		GeoRect newRect=mBound.clone(); 
		// The factor is cast to long, so any fraction of it is dropped.
		newRect.divAdjusted((long)(mProjection.getFromMetres()));
		return newRect;
	}

	public long getFromMeters()
	{
		return (long)mProjection.getFromMetres();
	}
	
	public void updateBound()
	{
		// Recomputes the rectangle for the current scale and screen size while keeping its center.
		setCenter(getCenter());
	}
	
	public void setCenter(GeoPoint center)
	{
		float width,height;
		float scale = mMixin.getScale(); 
		
		screenSize = mMixin.getScreenSize();
		// If MM_PER_PX times scale is 2 on a 1000 by 500 pixel screen, the bound is 2000 by 1000
		// units around the center.
		width = GssConfig.MM_PER_PX * scale * screenSize.x ;
		height = GssConfig.MM_PER_PX * scale * screenSize.y ;
		
		mBound = new GeoRect(center,width,height);
	}	

	public float getFullExtentScale(GeoRect weight_bound)
	{
		GeoRect weight_bound_copy = weight_bound.clone();
		
		final float w = weight_bound_copy.getWidth();
		final float h = weight_bound_copy.getHeight();
		
		if(w<=0 || h<=0) return 0f;
		
		final float w_scale = screenSize.x / w;
		final float h_scale = screenSize.y / h;

		// Pads the dimension that fits loosely so the rectangle matches the screen aspect. For a
		// 1000 by 500 screen and a 200 by 200 rectangle, h_scale is 2.5 and real_w is 400, so x1
		// and x2 each move out by 100.
		float delt = 0f;
		
		if(w_scale < h_scale)
		{
			float real_h = screenSize.y / w_scale;
			delt = (real_h - h) / 2f;  
			weight_bound_copy.y1 -= delt;
			weight_bound_copy.y2 += delt;
		}
		else
		{
			float real_w = screenSize.x / h_scale;
			delt = (real_w - w) / 2f;  
			weight_bound_copy.x1 -= delt;
			weight_bound_copy.x2 += delt;
		} 
		
		// Converts world units to meters and then to centimeters, while screen pixels become
		// centimeters through the display density; the ratio is a scale denominator. Because the
		// aspect now matches, scalex and scaley agree, so only scalex is returned.
		weight_bound_copy.divide(getFromMeters());
		weight_bound_copy.mul(100); //meters => centimeters
		
		PointF screenSize_c = mMixin.getScreenSize();
		screenSize_c.x = screenSize_c.x * 2.54f / mDisplayMetrics.densityDpi;
		screenSize_c.y = screenSize_c.y * 2.54f / mDisplayMetrics.densityDpi;
		
		final float scalex = weight_bound_copy.getWidth()/screenSize_c.x;
		final float scaley = weight_bound_copy.getHeight()/screenSize_c.y;
		
		LOG.i("MapProjection", String.format("scalex = %f, scaley = %f", scalex,scaley));
		
		return scalex;
	}
	
	public float getScaleMeter(float scale, int meter)
	{
		// densityDpi cancels out, leaving scale / 100 * 2.54 / 96 * meter.
		return scale / 100f  * 2.54f / mDisplayMetrics.densityDpi * (mDisplayMetrics.densityDpi/96f) * meter; 
	}
	
	public GeoPoint s2w(PointF pt)
	{
		return s2w(pt.x,pt.y);
	}
	
	public GeoRect s2w(float x1, float y1,float x2, float y2)
	{
		RectF rt = new RectF(x1,y1,x2,y2);
		return s2w(rt);
	}
	
	public GeoRect s2w(RectF pt)
	{
		// The screen's bottom-left and top-right become the world rectangle's lower and upper
		// corners.
		GeoPoint lb = s2w(pt.left,pt.bottom);
		GeoPoint rt = s2w(pt.right,pt.top);
		
		return new GeoRect(lb.x,lb.y,rt.x,rt.y);
	}
	
	public GeoPoint s2w(float x, float y)
	{
		GeoPoint pt = new GeoPoint();
		// Screen y grows downward, so y is measured from the top edge y2. At 2 units per pixel, x
		// = 10 gives x1 + 20.
		pt.x = mBound.x1 + x * ( mBound.getWidth() / screenSize.x);
		pt.y = mBound.y2 - y * ( mBound.getHeight() / screenSize.y);
		
		return pt;
	}

	public float s2w(float s_len) {
		
		// Converts a pixel length to a world length through the width of a rectangle anchored at
		// the origin.
		return s2w(0,0,s_len,s_len).getWidth();
	}

	public float w2s(float w_len) {
		
		RectF rect = w2s(0,0,w_len,w_len);
		return Math.abs(rect.right - rect.left);
	}
	
	public PointF w2s(GeoPoint point)
	{
		return w2s(point.x,point.y);
	}
	
	public RectF w2s(GeoRect rect)
	{
		// (x1, y2) is the world top-left, so it lands at the screen top-left and supplies the
		// RectF left and top.
		PointF leftbottom = w2s(rect.x1,rect.y2);
		PointF righttop = w2s(rect.x2,rect.y1);
		
		return new RectF(leftbottom.x,leftbottom.y,righttop.x,righttop.y);
	}
	
	public RectF w2s(float x1,float y1,float x2,float y2)
	{
		return w2s(new GeoRect(x1,y1,x2,y2));
	}
	
	public PointF w2s(float x,float y)
	{
		PointF pt = new PointF();  
		pt.x = (x - mBound.x1) / ( mBound.getWidth() / screenSize.x);
		pt.y = (mBound.y2 - y) / ( mBound.getHeight() / screenSize.y);
		
		return pt;
	}

	public GeoPoint transform(float x,float y)
	{
        Point2D.Double dst = new Point2D.Double();
        
        // Forward projection; the double result is narrowed to float.
        mProjection.transform(x,y,dst);
        
        return new GeoPoint((float)dst.x,(float)dst.y);
	}
	
	public GeoPoint inverseTransform(float x,float y)
	{
        Point2D.Double src = new Point2D.Double(x,y);
        Point2D.Double dst = new Point2D.Double(); 
        
        mProjection.inverseTransform(src,dst);
        
        return new GeoPoint((float)dst.x,(float)dst.y);
	}
	
}
