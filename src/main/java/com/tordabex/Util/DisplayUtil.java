/*
 * Converts sizes using the screen density. DPFromPixel and PixelFromDP scale against a fixed 1.5
 * reference density and undo each other, while dipsToPx rounds to the nearest pixel.
 */
package com.tordabex.Util;

import android.content.Context;

public class DisplayUtil
{
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	
	public static int DPFromPixel( Context context, int pixel )
	{
		float scale = context.getResources().getDisplayMetrics().density;
		
		// E.g. 30 px at density 3.0: 30 / 1.5 = 20, times 3 = 60.
		float f = pixel / DEFAULT_HDIP_DENSITY_SCALE;
		
		return (int)( f * scale );
	}
	
	public static int dipsToPx(int dips, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dips * density + 0.5f);
	}
	public static int PixelFromDP( Context context, int dp )
	{
		float scaledDensity = context.getResources().getDisplayMetrics().density;
		
		return (int)(dp / scaledDensity * DEFAULT_HDIP_DENSITY_SCALE);
	}
}
