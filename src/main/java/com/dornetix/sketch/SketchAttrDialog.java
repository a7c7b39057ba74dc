package com.dornetix.sketch;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.dornetix.KNEMobileTest.R;

public class SketchAttrDialog extends Dialog{	
	public SketchAttrDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the dim settings change; the dialog's other window attributes stay.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 뒷쪽 배경을 어둡게 한다.
        // The dim amount ranges from 0 (no dimming) to 1 (black), so 0.8 darkens the background
        // strongly.
        layoutParams.dimAmount=(float) 0.8;// 어둡기 조절.
        getWindow().setAttributes(layoutParams);
		setContentView(R.layout.layout_sketch_attr);
		setTitle("설정");
	}
}
