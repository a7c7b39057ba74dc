package com.galvetia.portal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class Util {
	
	/**
	 * 단말이 Tablet 인지 Phone 인지 판단하는 메소드
	 * @param ctx
	 * @return Tablet 이면 true
	 */
	@SuppressLint("NewApi")
	public static boolean isTablet(Context ctx) {
		
		// Below API 11 the device always counts as a phone.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) return false;
		
		boolean isXLargeScreenSize = ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean isLargeScreenSize = ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		   
		//장치밀도 구하기
		DisplayMetrics m = ctx.getResources().getDisplayMetrics();
		boolean isNmDensity = m.densityDpi == DisplayMetrics.DENSITY_MEDIUM;     //160dpi
		boolean isTvDensity = m.densityDpi == DisplayMetrics.DENSITY_TV;          //213dpi
		boolean isHdDensity = m.densityDpi == DisplayMetrics.DENSITY_HIGH;       //240dpi
		boolean isXdDensity = m.densityDpi == DisplayMetrics.DENSITY_XHIGH;      //320dpi
		   
		// Uses the longer side, so orientation does not matter; 800x1280 gives 1280.
		int screenLengthPixels = m.widthPixels > m.heightPixels? m.widthPixels : m.heightPixels;
		     
		//긴 쪽 해상도가 1280픽셀 이상이고 Large 이상 화면이며 지정된 density 이면 tablet
		if( screenLengthPixels >= 1280 && (isXLargeScreenSize||isLargeScreenSize) && (isNmDensity||isTvDensity||isHdDensity||isXdDensity)) {
			return true;
		} 
		return false;
	}
}
