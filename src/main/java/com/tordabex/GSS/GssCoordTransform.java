/*
 * Background task that builds the coordinate transform URL from the given points, downloads the
 * whole reply into memory and parses it with SimpleCoordParser. The listener is called from
 * doInBackground, so success and fail run on the worker thread, not the UI thread. The listener
 * may be null. SimpleGssCoordTransformListener is a no-op base for overriding only one callback.
 */
package com.tordabex.GSS;

import android.os.AsyncTask;

import com.tordabex.GSS.parser.SimpleCoordParser;
import com.tordabex.Util.LOG;
import com.tordabex.Util.StreamUtil;
import com.tordabex.map.base.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// GPS 좌표 -> GSS 좌표
@Deprecated
public class GssCoordTransform extends AsyncTask<GeoPoint, Void, Void> {


	public static interface GssCoordTransformListener {
		void success(GeoPoint[] points);

		void fail();

		public class SimpleGssCoordTransformListener implements GssCoordTransformListener {
			@Override
			public void success(GeoPoint[] points) {
			}

			@Override
			public void fail() {
			}
		}
	};

	GssCoordTransformListener		listener;
	public static final String	LogTag	= GssCoordTransform.class.getName();

	public GssCoordTransform(GssCoordTransformListener listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(GeoPoint... points) {
		InputStream input = null;
		ByteArrayOutputStream baos = null;
		HttpURLConnection connection = null;
		try {

			String reqUrl = GssConfig.getCoordTransformUrl(points);
			LOG.d(LogTag, reqUrl);
			URL url = new URL(reqUrl);

			connection = (HttpURLConnection) url.openConnection();
			// Caching is enabled on the connection, so repeated identical transform requests may
			// be answered from the HTTP cache.
			connection.setDefaultUseCaches(true);
			connection.setUseCaches(true);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("content-type", "application/octet-stream");

			connection.connect();
			input = connection.getInputStream();
			baos = new ByteArrayOutputStream();
			StreamUtil.copy(input, baos);
			SimpleCoordParser simpleParser = new SimpleCoordParser();
			GeoPoint[] res = simpleParser.parseCoord(baos.toByteArray());
			if ( listener != null ) listener.success(res);
		} catch (Exception e) {
			LOG.e(LogTag, e.getMessage());
			if ( listener != null ) listener.fail();
		} finally {
			StreamUtil.closeStream(input);
			StreamUtil.closeStream(baos);
		}
		return null;
	}
}
