/*
 * Covers the visible map with fixed 800-pixel static-map images laid on a square grid. render
 * drops out-of-bound tiles, then requestMap builds one image URL per grid cell from the cell
 * centre. It starts a download only for URLs not already held as tiles. Each NaverTask downloads
 * on an AsyncTask background thread and hands the bytes to mListener, which decodes a Bitmap,
 * stores it on the layer and redraws the map.
 */
package com.tordabex.Naver;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.dornetix.Activity.Global;
import com.tordabex.Util.LOG;
import com.tordabex.Util.StreamUtil;
import com.tordabex.map.base.GeoRect;
import com.tordabex.map.view.MapLayer;
import com.tordabex.map.view.TileLayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NaverLayer extends TileLayer {
	static final String LogTag = "com.tordabex.Naver.NaverLayer";
	public static final String client_id = "YOUR_CLIENT_ID";
	public static final String client_secret = "YOUR_CLIENT_SECRET";
	public static final String crs = "NHN:2048";
	public static final String api_uri = "http://127.0.0.1";

	/** The static-map address: the default of gss.xml's //config/naver/url (Global.getNaverUrl). */
	public static final String staticMapUrl = "https://openapi.naver.com/v1/map/staticmap.bin";

	public static final String MAP_TYPE_DEFAULT = "default";
	public static final String MAP_TYPE_SATELLITE = "satellite";
	public static final String MAP_TYPE_ANNO_SATELLITE = "anno_satellite";
	
	/**
	 * Appended to Global.getNaverUrl(); the %d slots take centre x, centre y, level, width and
	 * height, and the two %s slots take the base layer and the overlay.
	 */
	public static final String urlFormatV11 = 
			"?clientId="+client_id+"&url="+api_uri+"&crs="+crs
			+"&center=%d,%d&level=%d&w=%d&h=%d"+"&baselayer=%s&overlayers=%s";

	public static class NaverTask extends TileLayer.TileInfo {
		public interface NaverTileListener{
			public void success(NaverTask task, byte[] body);
			public void fail();
		}
		HttpURLConnection http;
		NaverTileListener  listener;
		ProgressDialog mProgressDialog;
		/**
		 * onPreExecute shows mProgressDialog and onPostExecute or onCancelled dismisses it, so
		 * execute() needs a task built with a progress dialog. An AsyncTask runs only once, so each
		 * NaverTask downloads once.
		 */
		public AsyncTask<NaverTask, Void, Void> mTask = new AsyncTask<NaverTask, Void, Void>() {
			@Override
	        protected void onPreExecute() {
				mProgressDialog.show();
			}
			@Override
			protected Void doInBackground(NaverTask... tasks) {
				// Cancellation is checked only between tasks, so a download already under way runs
				// on until its stream ends or fails.
				for(NaverTask task : tasks){
					if(isCancelled()) break;
					download(task);
				}
				return null;
			}
			@Override
	        protected void onPostExecute(Void v) {
				mProgressDialog.dismiss();
			}
			@Override
			protected void onCancelled() {
				mProgressDialog.dismiss();
			}
		};
		public NaverTask(NaverTileListener listener, TileLayer layer, String name, GeoRect rect, ProgressDialog progress) {
			super(layer, name, rect);
			this.listener = listener;
			mProgressDialog = progress;
		}
		public NaverTask(NaverTileListener listener, TileLayer layer, String name, GeoRect rect) {
			super(layer, name, rect);
			this.listener = listener;
		}
        public void execute() {
			mTask.execute(this);
		}
        /**
         * Disconnects the open connection and cancels the AsyncTask, which may interrupt its
         * thread.
         */
        public void cancel(){
        	if(http != null) http.disconnect();
        	if(mTask != null) mTask.cancel(true);
        }
        @Override
        public void recycle() {
        	cancel();
        	super.recycle();
        }
        /**
         * The connection is kept in http so that cancel can disconnect it from another thread. Any
         * exception reports fail; success passes this task, which is the single argument that
         * execute supplies.
         */
        private void download(NaverTask task){
        	InputStream is = null;
			ByteArrayOutputStream baos = null;
			try {
				URL url = new URL(task.name);
				http = (HttpURLConnection) url.openConnection();
				is = http.getInputStream();
				baos = new ByteArrayOutputStream( );
				StreamUtil.copy(is, baos);
				byte[] body = baos.toByteArray();
				listener.success(this, body);
			} catch(Exception e){
				LOG.e(LogTag, "다운로드 에러\r\n"+e.getMessage());
				listener.fail();
			} finally{
				StreamUtil.closeStream(is);
				StreamUtil.closeStream(baos);
			}
        }
	}
	public NaverLayer(MapLayer.MapView_Mixin mixin, String name) {
		super(mixin, name);
	}
	public NaverLayer(MapLayer.MapView_Mixin mixin, String name, boolean isVisible, ProgressDialog progress) {
		super(mixin, name, isVisible, progress);
	}
	public NaverLayer(MapLayer.MapView_Mixin mixin, String name, boolean isVisible) {
		super(mixin, name, isVisible);
	}
	
	@Override
	public void render() {
		Log.e("SONG", "NaverLayer : render()");
		if(!visible()) return;
		super.removeOutbound();
		requestMap();
	}
	private void requestMap(){
		if(!visible()) return;
		long zoom = mMixin.getMapProjection().getFromMeters();
		GeoRect rect =  mMixin.getMapProjection().getMeterBound();
		// An invalid bound requests nothing.
		if(!rect.isValid()) return;
		// world size of one 800 pixel image
		float imageMeterSize = mMixin.getMapProjection().s2w(800);
		
		// Grid cell size: for example, s2w(800) = 16000 with zoom 4 gives interval 4000.
		long interval = Math.round(imageMeterSize / zoom);
		// snap the bound origin to the tile grid
		rect.x1 = (long)(rect.x1 / interval) * interval;
		rect.y1 = (long)(rect.y1 / interval) * interval;
		// For example, current level 5 gives 10, and the request sends level 12.
		int originLevel = (15 - mMixin.getCurrentLevel());
		int sendCount = 0;
		int allCount = 0;
		// Cells run from the snapped origin until they pass the far edge. With x from 8000 and x2
		// = 20000, the cells start at 8000, 12000 and 16000, giving three columns, the last
		// reaching past the bound.
		for(float y1 = rect.y1; y1 < rect.y2; y1 += interval){
			for(float x1 = rect.x1; x1 < rect.x2; x1 += interval) {
				GeoRect gr = new GeoRect(x1, y1, x1+interval, y1+interval);
				// The centre is cut to long to fit %d.
				String url = String.format(Global.getNaverUrl() + urlFormatV11, (long)gr.getCenter().x, (long)gr.getCenter().y, originLevel+2,
						800,
						800,
						MAP_TYPE_SATELLITE,
						MAP_TYPE_ANNO_SATELLITE);
				// Tiles are keyed by their URL, so later renders request only cells that are new;
				// the cell is scaled by zoom before it becomes the tile's bound.
				if(super.getTile(url) == null){
					gr.mul(zoom);
					NaverTask task = new NaverTask(mListener, this, url, gr, mProgressDialog);
					addTile(task);
					task.execute();
					sendCount++;
				}
				allCount++;
			}
		}
		LOG.i(LogTag, String.format("요청 %d/%d", sendCount, allCount));
	}
	/**
	 * Called from download, so these run on the AsyncTask's background thread. A decode or store
	 * error is logged, and the tile keeps no bitmap.
	 */
	NaverTask.NaverTileListener mListener = new NaverTask.NaverTileListener() {
		public void success(NaverTask task, byte[] body) {
			try{
				Bitmap bmp = BitmapFactory.decodeByteArray(body, 0, body.length);
				task.layer.setBitmap(task, bmp);
				task.layer.removeTileBound(task);
				mMixin.redraw();
			} catch(Exception e){
				LOG.e(LogTag, e.getMessage());
			}
		}
		public void fail() {
		}
	
	};
}
