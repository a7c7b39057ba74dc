/*
 * Shows a TMapView created in code inside the layout's contentView and saves a PNG of the map when
 * btnOverlay is clicked. setContentView is overridden so that later content calls replace the
 * children of contentView instead of the whole window. The first layout is therefore set through
 * super, since contentView exists only after that inflation. configureMapView gives the map its
 * keys from Global.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornetix.KNEMobileTest.R;
import com.cysanix.Tmap.TMapGpsManager;
import com.cysanix.Tmap.TMapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TMapActivity extends Activity implements TMapGpsManager.onLocationChangedCallback {

	private Context mCtx;
	private TMapView mMapView = null;
	private RelativeLayout contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Global.currentActivity = this;
	    
	    // Must go through super: the overridden setContentView uses contentView, which is still
	    // null until this layout is inflated.
	    super.setContentView(R.layout.activity_tmap);
	    mCtx = this;
	    
	    contentView = (RelativeLayout) findViewById(R.id.contentView);

	    mMapView = new TMapView(this);
	    // addView first clears contentView, so the map becomes its only child and fills it.
	    addView(mMapView);
	    configureMapView();
	    findViewById(R.id.btnOverlay).setOnClickListener(btnClickListener);
	}

	private void configureMapView() {
		// Keys are applied after the view is attached, using values read from Global.
		mMapView.setSKPMapApiKey(Global.getTmapAppKey());
	    mMapView.setSKPMapBizappId(Global.getTmapBizAppKey());
	}

	@Override
	public void onLocationChange(Location location) {
	}
	
	View.OnClickListener btnClickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        if (v.getId() == R.id.btnOverlay) {
	            screenshot(mMapView);
	        }
	    }
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Inflates the layout with no parent, so its own root layout params are dropped and the
	 * MATCH_PARENT params passed to addView apply instead.
	 */
	@Override
	public void setContentView(int layoutResID) {
		contentView.removeAllViews();
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        contentView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view) {
    	contentView.removeAllViews();
    	contentView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

	/**
	 * Same replacement as setContentView(View): clears contentView and adds the view so it fills
	 * the container.
	 */
	public void addView(View view) {
		contentView.removeAllViews();
		contentView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Captures the view through its drawing cache and writes it as screenshot.png in the root of
	 * external storage, replacing any earlier file of that name.
	 */
	public void screenshot(View view) {

	    Log.e("external", "01");
	    // The cache must be enabled before getDrawingCache returns the rendered bitmap.
	    view.setDrawingCacheEnabled(true);

	    //Bitmap로 변환
	    Bitmap screenBitmap = view.getDrawingCache();
	    try {

	        //저장
	        File file = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
	        // createNewFile returns false when the file exists; FileOutputStream truncates it
	        // either way.
	        file.createNewFile();
	        OutputStream outStream = new FileOutputStream(file);
	        // PNG is lossless, so the quality argument of 100 has no effect.
	        screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	        outStream.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    // Runs after a successful write or a caught IOException alike, turning the cache back off.
	    view.setDrawingCacheEnabled(false);
	}
}
