/*
 * Plain LinearLayout subclass that adds no behaviour; its two constructors let it be built in code
 * or inflated from layout XML.
 */
package com.dornetix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NumberPicker extends LinearLayout {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
