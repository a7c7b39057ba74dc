package com.cysanix.Tmap.util;

import com.cysanix.Tmap.MapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Http Connect를 돕는 클래스
 * 
 */

public class HttpConnect {

	/** 클래스명 */
	private final static String TAG = "HttpConnect";

	/** Resolves every external entity to empty content */
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
		// Every external entity or DTD a response references resolves to empty text, so parsing
		// never fetches it.
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * Downloads and parses an xml document
	 * 
	 * @param aUrl
	 *            url of the xml document
	 * @return document (null : failure)
	 */
	public static Document getDownloadFromUrl(String aUrl) {

		URL url = null;
		URLConnection connection = null;
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		InputStream in = null;
		InputStreamReader isr = null;
		Document doc = null;

		try {

			// mIsMapOp takes precedence over mIsMapPickat. The key is appended with "&", so aUrl
			// must already contain a query string.
			if (MapUtils.mIsMapOp == true) {
				StringBuilder sb = new StringBuilder();
				sb.append(aUrl);
				sb.append("&appKey=").append(MapUtils.mApiKey);
				aUrl = sb.toString();
			} else if (MapUtils.mIsMapPickat == true){
				StringBuilder sb = new StringBuilder();
				sb.append(aUrl);
				sb.append("&bizAppId=").append(MapUtils.mApiKey);
				aUrl = sb.toString();
			}
			
			url = new URL(aUrl);
			connection = url.openConnection();
			// 35 s timeouts, unlike the 5 s used by the other helpers here.
			connection.setConnectTimeout(35000);
			connection.setReadTimeout(35000);
			if(MapUtils.mIsMapOp == true){
				// In this mode the key travels both in the query and as a header.
				connection.setRequestProperty("appKey", MapUtils.mApiKey);
			}
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			db.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			in = connection.getInputStream();
			isr = new InputStreamReader(in);

			doc = db.parse(new InputSource(isr));

		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			MapUtils.closeStream(in);
			MapUtils.closeStream(isr);
			return null;
		}

		if (in != null) {
			MapUtils.closeStream(in);
		}
		MapUtils.closeStream(isr);

		return doc;
	}

	/**
	 * Posts a request and parses the xml document of the response
	 * 
	 * @param aUrl
	 *            url to post to
	 * @param param
	 *            request body
	 * @param isJson
	 *            whether the body is sent as json
	 * @return document (null : failure)
	 */

	public static Document getDownloadFromPostUrl(String aUrl, String param, boolean isJson) {

		URL url = null;
		URLConnection connection = null;
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		InputStream in = null;
		InputStreamReader isr = null;
		Document doc = null;
		HttpURLConnection http = null;
		HttpsURLConnection https = null;

		try {

			if (MapUtils.mIsMapOp == true) {
				StringBuilder sb = new StringBuilder();
				sb.append(aUrl);
				sb.append("&appKey=").append(MapUtils.mApiKey);
				// Both keyed modes post over HTTPS; only the unkeyed branch uses postHttp.
				https = postHttps(sb.toString(), param, isJson);
				if (https == null)
					return null;

				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				db.setEntityResolver(EMPTY_ENTITY_RESOLVER);
				in = https.getInputStream();
				isr = new InputStreamReader(in);

				doc = db.parse(new InputSource(isr));
			} else  if (MapUtils.mIsMapPickat == true) {
				StringBuilder sb = new StringBuilder();
				sb.append(aUrl);
				sb.append("&bizAppId=").append(MapUtils.mApiKey);
				https = postHttps(sb.toString(), param, isJson);
				if (https == null)
					return null;

				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				db.setEntityResolver(EMPTY_ENTITY_RESOLVER);
				in = https.getInputStream();
				isr = new InputStreamReader(in);
				
				doc = db.parse(new InputSource(isr));
			} else {
				http = postHttp(aUrl, param, isJson);
				if (http == null)
					return null;

				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				db.setEntityResolver(EMPTY_ENTITY_RESOLVER);
				in = http.getInputStream();
				isr = new InputStreamReader(in);

				doc = db.parse(new InputSource(isr));
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			MapUtils.closeStream(in);
			MapUtils.closeStream(isr);
			return null;
		}

		if (in != null) {
			MapUtils.closeStream(in);
		}

		if (isr != null) {
			MapUtils.closeStream(isr);
		}

		return doc;
	}

	/**
	 * Opens an http connection
	 * 
	 * @param urlString
	 *            url to connect to
	 * @return HttpURLConnection (null : failure)
	 */

	public static HttpURLConnection getHttp(String urlString) {

		try {
			URL url = new URL(urlString);
			// A URL that does not open an HTTP connection fails the cast; the catch below turns
			// that into null.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			return conn;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens an https connection with the app key header
	 * 
	 * @param urlString
	 *            url to connect to
	 * @return HttpsURLConnection (null : failure)
	 */
	public static HttpsURLConnection getHttps(String urlString) {

		HttpsURLConnection trustedConn = null;

		initTlsContext();

		try {
			URL url = new URL(urlString);
			trustedConn = (HttpsURLConnection) url.openConnection();

			trustedConn.setConnectTimeout(5000);
			trustedConn.setReadTimeout(5000);
			// Only this helper and postHttps add the appKey header; getHttp sends none.
			trustedConn.setRequestProperty("appKey", MapUtils.mApiKey);

			return trustedConn;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Posts the query over https
	 * 
	 * @param urlString
	 *            url to post to
	 * @param query
	 *            request body
	 * @param isJson
	 *            whether the body is sent as json
	 * @return HttpsURLConnection (null : failure)
	 */
	public static HttpsURLConnection postHttps(String urlString, String query, boolean isJson) {

		HttpsURLConnection trustedConn = null;

		initTlsContext();

		try {
			URL url = new URL(urlString);
			trustedConn = (HttpsURLConnection) url.openConnection();

			trustedConn.setConnectTimeout(5000);
			trustedConn.setReadTimeout(5000);
			if(isJson)
				trustedConn.setRequestProperty("Content-Type", "application/json");
			trustedConn.setRequestProperty("appKey", MapUtils.mApiKey);
			trustedConn.setRequestProperty("Accept", "application/xml");

			try {
				trustedConn.setRequestMethod("POST");
			} catch (ProtocolException ppe) {
				// constructor will initialize to GET, so ignore
			}

			trustedConn.setDoInput(true);
			trustedConn.setDoOutput(true);

			// A failed body write still returns the connection, so the error surfaces when the
			// caller reads the response.
			try {
				OutputStream os = trustedConn.getOutputStream();
				// A null query throws NullPointerException. The inner catch covers only
				// IOException, so the outer catch returns null.
				os.write(query.getBytes("UTF-8"));
				os.flush();
				os.close();

				return trustedConn;
			} catch (IOException ie) {
				return trustedConn;
			}
		} catch (MalformedURLException me) {

		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Posts the query over http
	 * 
	 * @param urlString
	 *            url to post to
	 * @param query
	 *            request body
	 * @param isJson
	 *            whether the body is sent as json
	 * @return HttpURLConnection (null : failure)
	 */
	public static HttpURLConnection postHttp(String urlString, String query, boolean isJson) {

		HttpURLConnection conn = null;

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if(isJson)
				conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/xml");

			try {
				conn.setRequestMethod("POST");
			} catch (ProtocolException ppe) {
				// constructor will initialize to GET, so ignore
			}

			conn.setDoInput(true);
			conn.setDoOutput(true);

			try {
				OutputStream os = conn.getOutputStream();
				os.write(query.getBytes("UTF-8"));
				os.flush();
				os.close();

				return conn;
			} catch (IOException ie) {
				return conn;
			}
		} catch (MalformedURLException me) {

		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Creates a default http client
	 * 
	 * @return HttpClient
	 */
	public static HttpClient getDefaultHttpClient() {
		initTlsContext();

		return new DefaultHttpClient();
	}

	/**
	 * Initializes a TLS context with the default trust managers; the context is not installed anywhere
	 */
	private static void initTlsContext() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the text of the first element with the given tag name
	 * 
	 * @param e
	 *            Element
	 * @param str
	 *            tag name
	 * @return tag string (null : failure)
	 */
	public static String getContentFromNode(Element e, String str) {

		String result = null;

		NodeList nl = e.getElementsByTagName(str);
		// Only the first matching element's first child is read. If that child is an element, the
		// result is null. If the text spans several nodes, only the first part is returned.
		if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null) {
			result = nl.item(0).getFirstChild().getNodeValue();
		}

		return result;
	}
}
