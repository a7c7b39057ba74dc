/*
 * Wraps a remote map data service. Request URLs are built from the static dataUrl, XML comes back
 * through HttpConnect, and element text is copied into result objects such as TMapPOIItem,
 * TMapAddressInfo, TMapPolyLine and BizCategory. setBaseUrl has to run first, because every
 * request URL starts from baseUrl or from dataUrl, which setBaseUrl derives. Many operations come
 * in pairs: a blocking method that throws, or returns null or an empty list, and a variant that
 * starts a new Thread per call and hands the result to a listener interface declared at the end of
 * the class, on that background thread. The key checks store their outcome in static MapUtils
 * flags. The time-prediction route request builds a JSON body through the private toJSON helpers.
 */
package com.cysanix.Tmap;

import com.cysanix.Tmap.util.HttpConnect;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TMapData {

	/**
	 * Prefix for most request URLs, set only by setBaseUrl to baseUrl plus "/tmap/". It is static,
	 * so every TMapData instance and every request thread shares it. Until setBaseUrl runs it is
	 * null, and string concatenation then turns it into the text "null" at the head of each URL.
	 */
	private static String dataUrl;
	/**
	 * Root address given to setBaseUrl. Apart from deriving dataUrl, only the mIsMapPickat branch
	 * of checkApiKey reads it directly, appending "/tlp/js" instead of going through dataUrl.
	 */
	private static String baseUrl;
	
	/**
	 * Sets both shared prefixes in one step. Example: a base of B yields dataUrl B/tmap/, so
	 * findAllPOI then requests B/tmap/pois?version=1&... . It must be called before any request
	 * method. A later call changes the URLs built afterwards, including those of threads that were
	 * started but have not yet reached their URL-building step.
	 */
	public static void setBaseUrl(String mBaseUrl)
	{
		baseUrl = mBaseUrl;
		dataUrl = baseUrl+"/tmap/";
	}
	/**
	 * Starts one background thread that sends a GET with the API key in an appKey header. The
	 * listener gets "OK" on status 200, otherwise the server's error message or a fixed fallback
	 * text, or an exception message. The endpoint depends on MapUtils flags that are read when the
	 * thread runs, not at call time. type and MapUtils.mVersion are used only on the mIsMapOp
	 * branch, appended unencoded.
	 */
	public static void checkApiKey(final String type, final CheckKeyResultListenerCallback checkKeyResultListener)
	{
		// Each call creates its own anonymous Thread subclass, so concurrent calls run in parallel
		// and may call back in any order.
		Thread tm = new Thread(){

			public void run() {
				HttpClient httpClient = HttpConnect.getDefaultHttpClient();
				InputStream inputStream = null;
				try
				{
					StringBuilder strUrl = new StringBuilder();
					// mIsMapOp is tested first, so when both flags are set the /tmap/js endpoint
					// is used and mIsMapPickat has no effect.
					if( MapUtils.mIsMapOp ){

						strUrl.append(dataUrl).append("js?version=1&format=xml");
						strUrl.append("&type=").append(type);
						strUrl.append("&mobileVersion=").append(MapUtils.mVersion);
					}else if( MapUtils.mIsMapPickat ){

						strUrl.append(baseUrl).append("/tlp/js?type=MOBILE");
						strUrl.append("&bizAppId=").append(MapUtils.mApiKey);
					}else{

						// With neither flag set, the thread ends here without calling the
						// listener. The finally block below still shuts the client down.
						return;
					}
					HttpGet request = new HttpGet(strUrl.toString());
					// The key goes in a header on both branches. The mIsMapPickat branch also
					// carries it as bizAppId in the query string.
					request.setHeader("appKey", MapUtils.mApiKey);
					HttpResponse response = httpClient.execute(request);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						// The shared MapUtils.isVerifyApiKey flag is set before the listener runs,
						// so code inside onCheckKeyResult already sees it true. Nothing in this
						// method sets it back to false when a later check fails.
						MapUtils.isVerifyApiKey = true;
						checkKeyResultListener.onCheckKeyResult("OK");
					}
					else
					{
						String errorMsg = null;

						// On a non-200 status the body is parsed as XML. If parsing fails, control
						// goes to the SAXException catch below, and the listener gets that
						// exception's message instead of a server message.
						inputStream = response.getEntity().getContent() ;
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						try {
							// With this feature on, the parser rejects any document containing a
							// DOCTYPE declaration, so entity definitions in a response are not
							// processed. A parser that lacks the feature throws
							// ParserConfigurationException, which is ignored so parsing goes on
							// with the parser's defaults.
							dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException pce) {
							// parser does not support the feature; keep its defaults
						}
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse( inputStream );
						if (doc != null)
						{
							// getElementsByTagName searches the whole tree, so error elements at
							// any depth are found, in document order.
							NodeList list = doc.getElementsByTagName("error");    
							// Each error element overwrites errorMsg, so when there are several
							// errors only the last one's message reaches the listener. When there
							// are none, errorMsg stays null and the fixed fallback text is used
							// instead.
							for (int index = 0; index < list.getLength(); index++)
							{
								Element error = (Element) list.item(index);     
								String code = null;

								code = HttpConnect.getContentFromNode(error,"message"); 
								errorMsg = code;
							}

							if (errorMsg == null) errorMsg = "ApiKey 인증에 실패 했습니다.";

							checkKeyResultListener.onCheckKeyResult(errorMsg);
						}
						// Reached only after parsing has finished. When an exception is thrown
						// earlier, control goes straight to the catches.
						inputStream.close();
					}
				}catch (ParserConfigurationException e) {
					// Each catch forwards getMessage(), which Throwable allows to be null, so a
					// listener must accept a null string from this method.
					checkKeyResultListener.onCheckKeyResult(e.getMessage());
				} catch (SAXException e)	{
					checkKeyResultListener.onCheckKeyResult(e.getMessage());
				} catch (ClientProtocolException e) {
					checkKeyResultListener.onCheckKeyResult(e.getMessage());
				} catch (IOException e) {					
					checkKeyResultListener.onCheckKeyResult(e.getMessage());
				}finally {
					// Runs on every exit path, including the early return when neither MapUtils
					// flag is set, so the client obtained at the start of run is shut down once
					// per call.
					httpClient.getConnectionManager().shutdown();   //종료 꼭 해주어야 한다.
				}
			}        	
		};
		// start returns at once. The result arrives later on the new thread, and the caller gets
		// no handle to join or cancel it.
		tm.start();
	}

	/**
	 * Asks the bizInfo endpoint whether bizAppId is valid and reports the answer from a background
	 * thread. The URL is built on the calling thread, so dataUrl is captured at call time here,
	 * unlike in checkApiKey. bizAppId is appended without URL encoding, so it must already be
	 * valid inside a query string.
	 */
	public static void checkBizAppId(String bizAppId, final CheckKeyResultListenerCallback checkKeyResultListener){
		final String strUrl = dataUrl+"bizInfo?version=1&format=xml&bizAppId="+bizAppId;
		new Thread(){
			public void run() {
				try{
					// HttpConnect.getHttps supplies the connection. The listener is called only
					// when the status is 200 or when one of the caught exceptions occurs, so any
					// other status produces no callback at all.
					HttpsURLConnection urlCon = HttpConnect.getHttps(strUrl);
					// 정상적으로 응답 확인
					if( urlCon.getResponseCode() == HttpStatus.SC_OK )
					{
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						try {
							dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException pce) {
							// parser does not support the feature; keep its defaults
						}
						DocumentBuilder db = dbf.newDocumentBuilder();
						InputStream is = urlCon.getInputStream();
						// No charset is passed, so the reader decodes with the platform default
						// charset.
						InputStreamReader isr = new InputStreamReader(is);
						Document doc = db.parse( new InputSource(isr) );

						// Only the first bizValidation element is read, and only its first child's
						// value, which for a text-only element is the element text, for example
						// OK.
						Node nResult = doc.getElementsByTagName("bizValidation").item(0);
						String data = nResult.getFirstChild().getNodeValue();
						// Only an exact, case-sensitive match with OK sets
						// MapUtils.isVerifyBizappId before the callback. Any other value, such as
						// ok or FAIL, is replaced by the fixed failure text, so on this path the
						// listener receives either OK or that text.
						if( data.equals("OK") ){
							MapUtils.isVerifyBizappId = true;
						}
						else{
							data = "BizAppId 인증에 실패 했습니다.";
						}
						
						checkKeyResultListener.onCheckKeyResult(data);

						// Both the stream and the reader wrapping it are closed through
						// MapUtils.closeStream only after the listener returns, so a slow listener
						// keeps the connection open for that long.
						if(is != null){
							MapUtils.closeStream(is);
						}
						MapUtils.closeStream(isr);
					}				
				}catch (ParserConfigurationException e) {
					checkKeyResultListener.onCheckKeyResult(e.getMessage());
				} catch (SAXException e)	{
					checkKeyResultListener.onCheckKeyResult(e.getMessage());
				} catch (ClientProtocolException e) {
					checkKeyResultListener.onCheckKeyResult(e.getMessage());
				} catch (IOException e) {
					checkKeyResultListener.onCheckKeyResult(e.getMessage());
				} 
			}
		}.start();
	}

	/**
	 * Sends one GET to the same js endpoint that checkApiKey uses under mIsMapOp, on a background
	 * thread, and discards the outcome. It has no listener, and IO errors are ignored. When
	 * MapUtils.mIsMapOp is false, no request is made and the client is simply shut down.
	 */
	public static void checkInitMap(final String type)
	{
		Thread tm = new Thread()
		{
			public void run() {
				HttpClient httpClient = HttpConnect.getDefaultHttpClient();
				try
				{
					StringBuilder strUrl = new StringBuilder();
					if( MapUtils.mIsMapOp ){

						strUrl.append(dataUrl).append("js?version=1&format=xml");
						strUrl.append("&type=").append(type);
						strUrl.append("&mobileVersion=").append(MapUtils.mVersion);	
					}else{
						
						return;
					}
					HttpGet request = new HttpGet(strUrl.toString());
					request.setHeader("appKey", MapUtils.mApiKey);
					// execute performs the request. The status code is read and then dropped, so
					// callers of this method cannot learn whether the server accepted the key.
					httpClient.execute(request).getStatusLine().getStatusCode();
				}
				catch (IOException e) {					
				}finally {
					httpClient.getConnectionManager().shutdown();   //종료 꼭 해주어야 한다.
				}
			}        	
		};
		tm.start();
	}

	/**
	 * Reports one success or failure event to the invokeStatistics endpoint and returns whether
	 * the server answered OK. It runs on the caller's thread and blocks for the whole round trip.
	 * Example: appKey K, invokeCate C and success false produce
	 * ...&bizAppId=K&invokeCate=C&invokeResult=fa. appKey and invokeCate are appended unencoded.
	 */
	public static boolean invokeStatistics(String appKey, String invokeCate, boolean success){

		String result = "su";
		// success selects the two-letter code sent as invokeResult: su for true, fa for false. One
		// of the two branches always replaces the initial su.
		if( success == true ){
			result = "su";
		}else{
			result = "fa";			
		}

		final String strUrl = dataUrl+"invokeStatistics?version=1&format=xml&bizAppId="+appKey+"&invokeCate="+invokeCate+"&invokeResult="+result;
		boolean ret = false;
		InputStream is = null;
		try{
			HttpsURLConnection urlCon = HttpConnect.getHttps(strUrl);
			// 정상적으로 응답 확인
			if( urlCon.getResponseCode() == HttpStatus.SC_OK )
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException pce) {
					// parser does not support the feature; keep its defaults
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				is = urlCon.getInputStream();
				// The reader uses the platform default charset, as in checkBizAppId.
				InputStreamReader isr = new InputStreamReader(is);
				Document doc = db.parse( new InputSource(isr) );

				// The text of the first result element decides the return value, and exactly OK
				// gives true. If the element or its text is missing, the exception that follows is
				// caught below and the method returns false.
				Node nResult = doc.getElementsByTagName("result").item(0);
				String data = nResult.getFirstChild().getNodeValue();
				if( data.equals("OK") ){
					ret = true;
				}
				else{
					ret = false;
				}
				if(is != null){
					MapUtils.closeStream(is);
				}
				MapUtils.closeStream(isr);
			}				
		}catch (Exception e) {
			ret = false;
			MapUtils.closeStream(is);
		}
		return ret;
	}

	/**
	 * Static and asynchronous. It reads MapUtils.mBizAppId when the thread runs, not when the call
	 * is made. On any exception, including a missing response, the listener gets the TMapLabelInfo
	 * as filled so far.
	 */
	public static void findReverseLabel(final TMapPoint coordinate, final int mapLevel, final findReverseLabelCallBack reverseLabelCallBack){
		Thread tm = new Thread(){
			public void run() {

				TMapLabelInfo labelInfo = new TMapLabelInfo();
				StringBuilder strUrl = new StringBuilder();
				Document rootElement;
				try {
					// bizAppId is concatenated unencoded. Latitude, longitude and level are
					// appended with StringBuilder's default number formatting, so a latitude of
					// 37.5 is sent as 37.5.
					strUrl.append(dataUrl).append("geo/reverseLabel?version=1&format=xml&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&bizAppId="+MapUtils.mBizAppId);
					strUrl.append("&centerLat=").append(coordinate.getLatitude());
					strUrl.append("&centerLon=").append(coordinate.getLongitude());
					strUrl.append("&reqLevel=").append(mapLevel);
					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());
					NodeList list=rootElement.getElementsByTagName("poiInfo");
					// Every poiInfo writes into the same labelInfo, so with several labels only
					// the last one's id, coordinates and name are reported. With none, the
					// listener gets a TMapLabelInfo whose fields keep their initial values.
					for (int index = 0; index < list.getLength(); index++){
						Element poiInfo = (Element) list.item(index);
						labelInfo.id = HttpConnect.getContentFromNode(poiInfo, "id");
						labelInfo.labelLat = HttpConnect.getContentFromNode(poiInfo, "poiLat");
						labelInfo.labelLon = HttpConnect.getContentFromNode(poiInfo, "poiLon");
						labelInfo.labelName = HttpConnect.getContentFromNode(poiInfo, "name");

					}
					// The listener runs on this worker thread, so any state it shares with other
					// threads needs its own synchronization or hand-off.
					reverseLabelCallBack.onReverseLabelCallBack(labelInfo);
				} catch (Exception e) {
					reverseLabelCallBack.onReverseLabelCallBack(labelInfo);
				}
			}
		};
		tm.start();
	}

	/**
	 * Blocking reverse geocode that returns the fullAddress text of the last addressInfo element,
	 * with the address type fixed to A02. It returns null when HttpConnect gives back no document
	 * or when the document has no addressInfo. Although this is an instance method, it reads only
	 * the static dataUrl, so every TMapData instance behaves the same.
	 */
	public String convertGpsToAddress(double latitude, double longitude) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		// Double.toString keeps ordinary values such as 37.5665 as they are, and URL encoding
		// leaves digits, dot, minus and E unchanged. Very small values are written in exponent
		// form, for example 1.0E-4 for 0.0001.
		String strEncodeY = URLEncoder.encode(Double.toString(latitude), "UTF-8");
		String strEncodeX = URLEncoder.encode(Double.toString(longitude), "UTF-8");

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("geo/reversegeocoding?version=1&coordType=WGS84GEO&addressType=A02&format=xml");
		strUrl.append("&lat=").append(strEncodeY);
		strUrl.append("&lon=").append(strEncodeX);
		String retVal = null;		
		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("addressInfo"); 

			// The loop keeps overwriting retVal, so only the last addressInfo counts.
			for (int index = 0; index < list.getLength(); index++) {
				Element info = (Element) list.item(index);     
				retVal = HttpConnect.getContentFromNode(info, "fullAddress");
			}	
		}

		return retVal;
	}

	/**
	 * Same request and result rule as the blocking overload, run on a new thread, with the
	 * address, possibly null, passed to onConvertToGPSToAddress. Any exception, including one
	 * thrown by the listener, is swallowed. In those failure cases the listener is never called,
	 * so a caller waiting for it needs its own timeout.
	 */
	public void convertGpsToAddress(final double latitude, final double longitude, final ConvertGPSToAddressListenerCallback convertGPSToAddressListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try
				{
					String strEncodeY = URLEncoder.encode(Double.toString(latitude),"UTF-8");
					String strEncodeX = URLEncoder.encode(Double.toString(longitude), "UTF-8");

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("geo/reversegeocoding?version=1&coordType=WGS84GEO&addressType=A02&format=xml");
					strUrl.append("&lat=").append(strEncodeY);
					strUrl.append("&lon=").append(strEncodeX);
					String retVal = null;		
					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("addressInfo"); 

						for (int index = 0; index < list.getLength(); index++) {
							Element info = (Element) list.item(index);     
							retVal = HttpConnect.getContentFromNode(info, "fullAddress");
						}	
					}
					convertGPSToAddressListener.onConvertToGPSToAddress(retVal);
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Blocking reverse geocode that returns a TMapAddressInfo filled from the addressInfo element,
	 * with the caller's addressType URL-encoded into the query. A missing document gives null. A
	 * document without addressInfo gives an object whose fields keep their initial values, so
	 * callers have to handle both cases.
	 */
	public TMapAddressInfo reverseGeocoding(double latitude, double longitude, String addressType) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		TMapAddressInfo retInfo = new TMapAddressInfo();
		String strEncodeY = URLEncoder.encode(Double.toString(latitude),"UTF-8");
		String strEncodeX = URLEncoder.encode(Double.toString(longitude), "UTF-8");
		String strAddressType = URLEncoder.encode(addressType, "UTF-8");
		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("geo/reversegeocoding?version=1&coordType=WGS84GEO&format=xml");
		strUrl.append("&lat=").append(strEncodeY);
		strUrl.append("&lon=").append(strEncodeX);
		strUrl.append("&addressType=").append(strAddressType);

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	
		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("addressInfo");    
			// Thirteen child elements are copied as text. Each one is overwritten per element, so
			// when there is more than one addressInfo the result holds only the last one's values.
			for (int index = 0; index < list.getLength(); index++){
				Element addressInfo = (Element) list.item(index);     				
				retInfo.strFullAddress = HttpConnect.getContentFromNode(addressInfo, "fullAddress");
				retInfo.strAddressType = HttpConnect.getContentFromNode(addressInfo, "addressType");
				retInfo.strCity_do = HttpConnect.getContentFromNode(addressInfo, "city_do");
				retInfo.strGu_gun = HttpConnect.getContentFromNode(addressInfo, "gu_gun");
				retInfo.strLegalDong = HttpConnect.getContentFromNode(addressInfo, "legalDong");
				retInfo.strLegalDongCode = HttpConnect.getContentFromNode(addressInfo, "legalDongCode");
				retInfo.strRi = HttpConnect.getContentFromNode(addressInfo, "ri");
				retInfo.strRoadName = HttpConnect.getContentFromNode(addressInfo, "roadName");
				retInfo.strBuildingIndex = HttpConnect.getContentFromNode(addressInfo, "buildingIndex");
				retInfo.strBuildingName = HttpConnect.getContentFromNode(addressInfo, "buildingName");
				retInfo.strMappingDistance = HttpConnect.getContentFromNode(addressInfo, "mappingDistance");
				retInfo.strRoadCode = HttpConnect.getContentFromNode(addressInfo, "roadCode");
				retInfo.strBunji = HttpConnect.getContentFromNode(addressInfo, "bunji");	
			}		    
		}
		else{
			retInfo = null;
		}

		return retInfo;
	}

	/**
	 * Background version of the blocking overload; it passes the result to onReverseGeocoding,
	 * including null for a missing document. addressType must not be null: URLEncoder.encode
	 * throws a NullPointerException for it, and this thread rethrows that exception instead of
	 * reporting it.
	 */
	public void reverseGeocoding(final double latitude, final double longitude, final String addressType, final reverseGeocodingListenerCallback reverseGeocodingListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					TMapAddressInfo retInfo = new TMapAddressInfo();
					String strEncodeY = URLEncoder.encode(Double.toString(latitude),"UTF-8");
					String strEncodeX = URLEncoder.encode(Double.toString(longitude), "UTF-8");
					String strAddressType = URLEncoder.encode(addressType, "UTF-8");
					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("geo/reversegeocoding?version=1&coordType=WGS84GEO&format=xml");
					strUrl.append("&lat=").append(strEncodeY);
					strUrl.append("&lon=").append(strEncodeX);
					strUrl.append("&addressType=").append(strAddressType);

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	
					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("addressInfo");       				
						for (int index = 0; index < list.getLength(); index++){
							Element addressInfo = (Element) list.item(index);     				
							retInfo.strFullAddress = HttpConnect.getContentFromNode(addressInfo, "fullAddress");
							retInfo.strAddressType = HttpConnect.getContentFromNode(addressInfo, "addressType");
							retInfo.strCity_do = HttpConnect.getContentFromNode(addressInfo, "city_do");
							retInfo.strGu_gun = HttpConnect.getContentFromNode(addressInfo, "gu_gun");
							retInfo.strLegalDong = HttpConnect.getContentFromNode(addressInfo, "legalDong");
							retInfo.strLegalDongCode = HttpConnect.getContentFromNode(addressInfo, "legalDongCode");
							retInfo.strRi = HttpConnect.getContentFromNode(addressInfo, "ri");
							retInfo.strRoadName = HttpConnect.getContentFromNode(addressInfo, "roadName");
							retInfo.strBuildingIndex = HttpConnect.getContentFromNode(addressInfo, "buildingIndex");
							retInfo.strBuildingName = HttpConnect.getContentFromNode(addressInfo, "buildingName");
							retInfo.strMappingDistance = HttpConnect.getContentFromNode(addressInfo, "mappingDistance");
							retInfo.strRoadCode = HttpConnect.getContentFromNode(addressInfo, "roadCode");
							retInfo.strBunji = HttpConnect.getContentFromNode(addressInfo, "bunji");	
						}		    
					}
					else{
						retInfo = null;
					}
					reverseGeocodingListener.onReverseGeocoding(retInfo);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Blocking keyword search over all POI types. It returns one TMapPOIItem per poi element, in
	 * document order. It returns null when the document is missing or has no poi elements. No
	 * count parameter is sent with this overload.
	 */
	public ArrayList<TMapPOIItem> findAllPOI(String keyword) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
		// keyword must be non-null. UTF-8 URL encoding turns spaces into + and non-ASCII
		// characters into percent escapes of their bytes, so text in any script can be searched.
		String strKeyword = URLEncoder.encode(keyword, "UTF-8");

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

		strUrl.append("&searchKeyword=").append(strKeyword);

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("poi");   

			// This overload maps an empty result to null, while the overload that takes
			// searchCount returns an empty list. Callers that switch between the two must change
			// their empty check as well.
			if(list.getLength()<1){
				poiItem = null;
			}
			else{
				for (int index = 0; index < list.getLength(); index++){
					// A fresh item is created per element. Twenty-one fields are copied by element
					// name as the text returned by getContentFromNode, so numeric values such as
					// frontLat or distance must be parsed by the caller.
					TMapPOIItem item =  new TMapPOIItem();
					Element poi = (Element) list.item(index);     

					item.id = HttpConnect.getContentFromNode(poi, "id");
					item.name = HttpConnect.getContentFromNode(poi, "name");
					item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
					item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
					item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

					item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
					item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
					item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
					item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
					item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

					item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
					item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
					item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
					item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
					item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

					item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
					item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
					item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
					item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
					item.desc = HttpConnect.getContentFromNode(poi, "desc");

					item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

					poiItem.add(item);
				}	
			}		
		}
		else{
			poiItem = null;
		}

		return poiItem;
	}

	/**
	 * Same search with an explicit count, clamped before it is sent. Examples: 0 or -5 become 20,
	 * 250 becomes 200, and 75 stays 75. Unlike the one-argument overload, it returns an empty list
	 * both when no poi is found and when no document comes back.
	 */
	public ArrayList<TMapPOIItem> findAllPOI(String keyword, int searchCount) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
		String strKeyword = URLEncoder.encode(keyword, "UTF-8");

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

		strUrl.append("&searchKeyword=").append(strKeyword);

		if(searchCount<=0){
			searchCount = 20;
		}
		else if(searchCount>200){
			searchCount = 200;
		}
		strUrl.append("&count=").append(searchCount);			
		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("poi");      

			for (int index = 0; index < list.getLength(); index++){
				TMapPOIItem item =  new TMapPOIItem();
				Element poi = (Element) list.item(index);     

				item.id = HttpConnect.getContentFromNode(poi, "id");
				item.name = HttpConnect.getContentFromNode(poi, "name");
				item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
				item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
				item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

				item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
				item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
				item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
				item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
				item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

				item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
				item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
				item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
				item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
				item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

				item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
				item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
				item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
				item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
				item.desc = HttpConnect.getContentFromNode(poi, "desc");

				item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

				poiItem.add(item);
			}			
		}

		return poiItem;
	}

	/**
	 * Background form of the one-argument search. The listener always gets a list, empty rather
	 * than null when the document is missing or has no poi, which differs from the blocking
	 * overload's null.
	 */
	public void findAllPOI( final String keyword, final FindAllPOIListenerCallback findAllPOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
					String strKeyword = URLEncoder.encode(keyword, "UTF-8");

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

					strUrl.append("&searchKeyword=").append(strKeyword);

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("poi");      

						for (int index = 0; index < list.getLength(); index++){
							TMapPOIItem item =  new TMapPOIItem();
							Element poi = (Element) list.item(index);     

							item.id = HttpConnect.getContentFromNode(poi, "id");
							item.name = HttpConnect.getContentFromNode(poi, "name");
							item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
							item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
							item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

							item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
							item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
							item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
							item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
							item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

							item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
							item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
							item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
							item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
							item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

							item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
							item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
							item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
							item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
							item.desc = HttpConnect.getContentFromNode(poi, "desc");

							item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

							poiItem.add(item);
						}			
					}
					findAllPOIListener.onFindAllPOI(poiItem);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Background form that clamps the count inline while appending it: searchCount 0 sends
	 * count=20, 500 sends 200, and 30 sends 30. Like its one-argument sibling, it always passes a
	 * list, possibly empty, to onFindAllPOI. Runtime exceptions are rethrown, and checked ones are
	 * dropped without a callback.
	 */
	public void findAllPOI( final String keyword, final int searchCount, final FindAllPOIListenerCallback findAllPOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
					String strKeyword = URLEncoder.encode(keyword, "UTF-8");

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

					strUrl.append("&searchKeyword=").append(strKeyword);

					if(searchCount<=0){
						strUrl.append("&count=").append(20);
					}
					else if(searchCount>200){
						strUrl.append("&count=").append(200);
					}
					else{
						strUrl.append("&count=").append(searchCount);
					}

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("poi");      

						for (int index = 0; index < list.getLength(); index++){
							TMapPOIItem item =  new TMapPOIItem();
							Element poi = (Element) list.item(index);     

							item.id = HttpConnect.getContentFromNode(poi, "id");
							item.name = HttpConnect.getContentFromNode(poi, "name");
							item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
							item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
							item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

							item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
							item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
							item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
							item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
							item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

							item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
							item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
							item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
							item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
							item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

							item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
							item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
							item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
							item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
							item.desc = HttpConnect.getContentFromNode(poi, "desc");

							item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

							poiItem.add(item);
						}			
					}
					findAllPOIListener.onFindAllPOI(poiItem);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Sends the address as searchKeyword to the same pois endpoint with searchType=all, so the
	 * request is identical to findAllPOI's for the same text. The result rules match findAllPOI's
	 * one-argument overload: null for a missing document or for zero poi, otherwise the list.
	 */
	public ArrayList<TMapPOIItem> findAddressPOI(String address) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
		String strKeyword = URLEncoder.encode(address, "UTF-8");

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

		strUrl.append("&searchKeyword=").append(strKeyword);

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("poi");   

			if(list.getLength()<1){
				poiItem = null;
			}
			else{		

				for (int index = 0; index < list.getLength(); index++){
					TMapPOIItem item =  new TMapPOIItem();
					Element poi = (Element) list.item(index);     

					item.id = HttpConnect.getContentFromNode(poi, "id");
					item.name = HttpConnect.getContentFromNode(poi, "name");
					item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
					item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
					item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

					item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
					item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
					item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
					item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
					item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

					item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
					item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
					item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
					item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
					item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

					item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
					item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
					item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
					item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
					item.desc = HttpConnect.getContentFromNode(poi, "desc");

					item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

					poiItem.add(item);
				}		
			}
		}
		else{
			poiItem = null;
		}

		return poiItem;
	}

	/**
	 * Address search with the count clamped to 1..200, where a value of zero or less becomes 20.
	 * Unlike findAllPOI's counted overload, this one returns null both for a missing document and
	 * for an empty result.
	 */
	public ArrayList<TMapPOIItem> findAddressPOI(String address, int searchCount) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
		String strKeyword = URLEncoder.encode(address, "UTF-8");

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

		strUrl.append("&searchKeyword=").append(strKeyword);

		if(searchCount<=0){
			searchCount = 20;
		}
		else if(searchCount>200){
			searchCount = 200;
		}
		strUrl.append("&count=").append(searchCount);

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("poi");      

			if(list.getLength()<1){
				poiItem = null;
			}
			else{
				for (int index = 0; index < list.getLength(); index++){
					TMapPOIItem item =  new TMapPOIItem();
					Element poi = (Element) list.item(index);     

					item.id = HttpConnect.getContentFromNode(poi, "id");
					item.name = HttpConnect.getContentFromNode(poi, "name");
					item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
					item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
					item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

					item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
					item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
					item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
					item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
					item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

					item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
					item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
					item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
					item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
					item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

					item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
					item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
					item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
					item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
					item.desc = HttpConnect.getContentFromNode(poi, "desc");

					item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

					poiItem.add(item);
				}			
			}
		}
		else{
			poiItem = null;
		}

		return poiItem;
	}

	/**
	 * Background address search. It passes null when no document came back and an empty list when
	 * the document has no poi, so the listener must check for both.
	 */
	public void findAddressPOI( final String keyword, final FindAddressPOIListenerCallback findAddressPOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
					String strKeyword = URLEncoder.encode(keyword, "UTF-8");

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

					strUrl.append("&searchKeyword=").append(strKeyword);

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("poi");  

						for (int index = 0; index < list.getLength(); index++){
							TMapPOIItem item =  new TMapPOIItem();
							Element poi = (Element) list.item(index);     

							item.id = HttpConnect.getContentFromNode(poi, "id");
							item.name = HttpConnect.getContentFromNode(poi, "name");
							item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
							item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
							item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

							item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
							item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
							item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
							item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
							item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

							item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
							item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
							item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
							item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
							item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

							item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
							item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
							item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
							item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
							item.desc = HttpConnect.getContentFromNode(poi, "desc");

							item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

							poiItem.add(item);
						}			
					}
					else{
						poiItem = null;
					}
					findAddressPOIListener.onFindAddressPOI(poiItem);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}
	/**
	 * Background address search with inline count clamping: 0 sends 20, 201 sends 200, and 15
	 * sends 15. It reports null and the empty list under the same conditions as the two-argument
	 * background overload.
	 */
	public void findAddressPOI( final String keyword, final int searchCount, final FindAddressPOIListenerCallback findAddressPOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
					String strKeyword = URLEncoder.encode(keyword, "UTF-8");

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

					strUrl.append("&searchKeyword=").append(strKeyword);

					if(searchCount<=0){
						strUrl.append("&count=").append(20);
					}
					else if(searchCount>200){
						strUrl.append("&count=").append(200);
					}
					else{
						strUrl.append("&count=").append(searchCount);
					}

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("poi");      

						for (int index = 0; index < list.getLength(); index++){
							TMapPOIItem item =  new TMapPOIItem();
							Element poi = (Element) list.item(index);     

							item.id = HttpConnect.getContentFromNode(poi, "id");
							item.name = HttpConnect.getContentFromNode(poi, "name");
							item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
							item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
							item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

							item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
							item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
							item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
							item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
							item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

							item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
							item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
							item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
							item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
							item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

							item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
							item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
							item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
							item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
							item.desc = HttpConnect.getContentFromNode(poi, "desc");

							item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

							poiItem.add(item);	
						}			
					}
					else{
						poiItem = null;
					}

					findAddressPOIListener.onFindAddressPOI(poiItem);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}


	/**
	 * Title search, again sent as searchKeyword with searchType=all. It returns null only when
	 * HttpConnect yields no document. A document without poi gives an empty list, which is the
	 * opposite of findAllPOI's one-argument rule.
	 */
	public ArrayList<TMapPOIItem> findTitlePOI(String title) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
		String strKeyword = URLEncoder.encode(title, "UTF-8");

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

		strUrl.append("&searchKeyword=").append(strKeyword);

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("poi");   

			for (int index = 0; index < list.getLength(); index++){
				TMapPOIItem item =  new TMapPOIItem();
				Element poi = (Element) list.item(index);     

				item.id = HttpConnect.getContentFromNode(poi, "id");
				item.name = HttpConnect.getContentFromNode(poi, "name");
				item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
				item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
				item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

				item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
				item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
				item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
				item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
				item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

				item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
				item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
				item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
				item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
				item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

				item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
				item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
				item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
				item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
				item.desc = HttpConnect.getContentFromNode(poi, "desc");

				item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

				poiItem.add(item);
			}			
		}
		else{
			poiItem = null;
		}

		return poiItem;
	}

	/**
	 * Counted title search. It raises a count of zero or less to 20 and caps values above 200 at
	 * 200. It returns null for a missing document and an empty list when there are no matches.
	 */
	public ArrayList<TMapPOIItem> findTitlePOI(String title, int searchCount) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
		String strKeyword = URLEncoder.encode(title, "UTF-8");

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

		strUrl.append("&searchKeyword=").append(strKeyword);

		if(searchCount<=0){
			searchCount = 20;
		}
		else if(searchCount>200){
			searchCount = 200;
		}
		strUrl.append("&count=").append(searchCount);

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("poi");      

			for (int index = 0; index < list.getLength(); index++){
				TMapPOIItem item =  new TMapPOIItem();
				Element poi = (Element) list.item(index);     

				item.id = HttpConnect.getContentFromNode(poi, "id");
				item.name = HttpConnect.getContentFromNode(poi, "name");
				item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
				item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
				item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

				item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
				item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
				item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
				item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
				item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

				item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
				item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
				item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
				item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
				item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

				item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
				item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
				item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
				item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
				item.desc = HttpConnect.getContentFromNode(poi, "desc");

				item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

				poiItem.add(item);
			}			
		}
		else{
			poiItem = null;
		}

		return poiItem;
	}

	/**
	 * Background title search. It always passes a list, which is empty when the document is
	 * missing or has no poi.
	 */
	public void findTitlePOI( final String keyword, final FindTitlePOIListenerCallback findTitlePOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
					String strKeyword = URLEncoder.encode(keyword, "UTF-8");

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

					strUrl.append("&searchKeyword=").append(strKeyword);

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("poi");      

						for (int index = 0; index < list.getLength(); index++){
							TMapPOIItem item =  new TMapPOIItem();
							Element poi = (Element) list.item(index);     

							item.id = HttpConnect.getContentFromNode(poi, "id");
							item.name = HttpConnect.getContentFromNode(poi, "name");
							item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
							item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
							item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

							item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
							item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
							item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
							item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
							item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

							item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
							item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
							item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
							item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
							item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

							item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
							item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
							item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
							item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
							item.desc = HttpConnect.getContentFromNode(poi, "desc");

							item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

							poiItem.add(item);
						}			
					}
					findTitlePOIListener.onFindTitlePOI(poiItem);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Background counted title search. It passes null when the document is missing and an empty
	 * list when there are no poi.
	 */
	public void findTitlePOI( final String keyword, final int searchCount, final FindTitlePOIListenerCallback findTitlePOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
					String strKeyword = URLEncoder.encode(keyword, "UTF-8");

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml");

					strUrl.append("&searchKeyword=").append(strKeyword);

					if(searchCount<=0){
						strUrl.append("&count=").append(20);
					}
					else if(searchCount>200){
						strUrl.append("&count=").append(200);
					}
					else{
						strUrl.append("&count=").append(searchCount);
					}

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("poi");      

						for (int index = 0; index < list.getLength(); index++){
							TMapPOIItem item =  new TMapPOIItem();
							Element poi = (Element) list.item(index);     

							item.id = HttpConnect.getContentFromNode(poi, "id");
							item.name = HttpConnect.getContentFromNode(poi, "name");
							item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
							item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
							item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

							item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
							item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
							item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
							item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
							item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

							item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
							item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
							item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
							item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
							item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

							item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
							item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
							item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
							item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
							item.desc = HttpConnect.getContentFromNode(poi, "desc");

							item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

							poiItem.add(item);
						}			
					}
					else{
						poiItem = null;
					}
					findTitlePOIListener.onFindTitlePOI(poiItem);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Searches around a point by category text, using the pois/search/around endpoint with
	 * searchType=name. No radius or count parameter is sent. It returns an empty list when the
	 * document is missing or has no poi, never null.
	 */
	public ArrayList<TMapPOIItem> findAroundNamePOI(TMapPoint coordinate, String categories) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&searchType=name&format=xml");

		// categories is URL-encoded, so a list such as a,b reaches the server as a%2Cb.
		String strKeyword = URLEncoder.encode(categories, "UTF-8");
		strUrl.append("&categories=").append(strKeyword);
		// Coordinates are appended as raw double text without encoding, which leaves plain decimal
		// values unchanged.
		strUrl.append("&centerLat=").append(coordinate.getLatitude());
		strUrl.append("&centerLon=").append(coordinate.getLongitude());

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("poi");      

			for (int index = 0; index < list.getLength(); index++){

				TMapPOIItem item =  new TMapPOIItem();
				Element poi = (Element) list.item(index);     

				item.id = HttpConnect.getContentFromNode(poi, "id");
				item.name = HttpConnect.getContentFromNode(poi, "name");
				item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
				item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
				item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

				item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
				item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
				item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
				item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
				item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

				item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
				item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
				item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
				item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
				item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

				item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
				item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
				item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
				item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
				item.desc = HttpConnect.getContentFromNode(poi, "desc");

				item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

				poiItem.add(item);
			}			
		}

		return poiItem;
	}

	/**
	 * Radius is clamped to 1..33, and count to 1..200 with 20 as the default. Examples: radius 40
	 * becomes 33, and searchCount -1 becomes 20. An empty poi list gives null, while a missing
	 * document gives an empty list, the reverse of several other search methods.
	 */
	public ArrayList<TMapPOIItem> findAroundNamePOI(TMapPoint coordinate, String categories, int radius, int searchCount) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&searchType=name&format=xml");

		String strKeyword = URLEncoder.encode(categories, "UTF-8");
		strUrl.append("&categories=").append(strKeyword);
		strUrl.append("&centerLat=").append(coordinate.getLatitude());
		strUrl.append("&centerLon=").append(coordinate.getLongitude());

		// The test is radius<1, so 0 is raised to 1. The background overloads test radius<0 and
		// send 0 unchanged.
		if(radius<1){
			radius=1;
		}
		else if(radius>33){
			radius=33;
		}
		strUrl.append("&radius=").append(radius);

		if(searchCount<=0){
			searchCount = 20;
		}
		else if(searchCount>200){
			searchCount = 200;
		}
		strUrl.append("&count=").append(searchCount);

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	
		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("poi");  

			if(list.getLength()==0){
				poiItem = null;
			}
			else{
				for (int index = 0; index < list.getLength(); index++){

					TMapPOIItem item =  new TMapPOIItem();
					Element poi = (Element) list.item(index);     

					item.id = HttpConnect.getContentFromNode(poi, "id");
					item.name = HttpConnect.getContentFromNode(poi, "name");
					item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
					item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
					item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

					item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
					item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
					item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
					item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
					item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

					item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
					item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
					item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
					item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
					item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

					item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
					item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
					item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
					item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
					item.desc = HttpConnect.getContentFromNode(poi, "desc");

					item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

					poiItem.add(item);
				}
			}			
		}

		return poiItem;
	}


	/**
	 * Background search around a point by category. Its query omits searchType=name, unlike the
	 * blocking overloads. It reports null both for a missing document and for zero poi.
	 */
	public void findAroundNamePOI( final TMapPoint coordinate, final String categories, final FindAroundNamePOIListenerCallback findAroundNamePOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");

					String strKeyword = URLEncoder.encode(categories, "UTF-8");
					strUrl.append("&categories=").append(strKeyword);
					strUrl.append("&centerLat=").append(coordinate.getLatitude());
					strUrl.append("&centerLon=").append(coordinate.getLongitude());			

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	
					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("poi");     
						// Zero poi and a missing document both become null, so the listener cannot
						// tell the two apart.
						if(list.getLength()<1){
							poiItem = null;
						}
						else{
							for (int index = 0; index < list.getLength(); index++){

								TMapPOIItem item =  new TMapPOIItem();
								Element poi = (Element) list.item(index);     

								item.id = HttpConnect.getContentFromNode(poi, "id");
								item.name = HttpConnect.getContentFromNode(poi, "name");
								item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
								item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
								item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

								item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
								item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
								item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
								item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
								item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

								item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
								item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
								item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
								item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
								item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

								item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
								item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
								item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
								item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
								item.desc = HttpConnect.getContentFromNode(poi, "desc");

								item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

								poiItem.add(item);
							}			
						}		
					}
					else{
						poiItem = null;
					}
					findAroundNamePOIListener.onFindAroundNamePOI(poiItem);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}
	/**
	 * Background search around a point with radius and count. Radius values below zero become 1,
	 * values above 33 become 33, and 0 through 33 pass as given, so radius 0 is sent as 0. Count
	 * follows the usual default of 20 and cap of 200. Null is reported for a missing document or
	 * for no poi.
	 */
	public void findAroundNamePOI( final TMapPoint coordinate, final String categories, final int radius, final int searchCount, final FindAroundNamePOIListenerCallback findAroundNamePOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{
					ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");

					String strKeyword = URLEncoder.encode(categories, "UTF-8");
					strUrl.append("&categories=").append(strKeyword);
					strUrl.append("&centerLat=").append(coordinate.getLatitude());
					strUrl.append("&centerLon=").append(coordinate.getLongitude()); 

					if(radius<0){
						strUrl.append("&radius=").append(1);
					}
					else if(radius>33){
						strUrl.append("&radius=").append(33);
					}
					else{
						strUrl.append("&radius=").append(radius);
					}

					if(searchCount<=0){
						strUrl.append("&count=").append(20);
					}
					else if(searchCount>200){
						strUrl.append("&count=").append(200);
					}
					else{
						strUrl.append("&count=").append(searchCount);
					}

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	
					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("poi");   

						if(list.getLength()<1){
							poiItem = null;
						}
						else{

							for (int index = 0; index < list.getLength(); index++){

								TMapPOIItem item =  new TMapPOIItem();
								Element poi = (Element) list.item(index);     

								item.id = HttpConnect.getContentFromNode(poi, "id");
								item.name = HttpConnect.getContentFromNode(poi, "name");
								item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
								item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
								item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

								item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
								item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
								item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
								item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
								item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

								item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
								item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
								item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
								item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
								item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

								item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
								item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
								item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
								item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
								item.desc = HttpConnect.getContentFromNode(poi, "desc");

								item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

								poiItem.add(item);
							}			
						}		
					}
					else{
						poiItem = null;
					}
					findAroundNamePOIListener.onFindAroundNamePOI(poiItem);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}
	
	/**
	 * The most detailed search around a point. It adds codeType and sends searchType as the
	 * multiPoint parameter, both appended without encoding. Parsing differs from the other POI
	 * methods: it copies roadName, buildingNo1, buildingNo2, merchanFlag and radius, and leaves
	 * out the three business names, detailInfoFlag, desc and distance.
	 */
	public void findAroundNamePOI( final TMapPoint coordinate, final String codeType, final String searchType, final String categories, final int radius, final int searchCount, final FindAroundNamePOIListenerCallback findAroundNamePOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{
					ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");

					strUrl.append("&codeType=").append(codeType);
					// On the wire the parameter is named multiPoint, although the argument is
					// called searchType. Renaming either side changes what the server receives.
					strUrl.append("&multiPoint=").append(searchType);
					String strKeyword = URLEncoder.encode(categories, "UTF-8");
					strUrl.append("&categories=").append(strKeyword);
					strUrl.append("&centerLat=").append(coordinate.getLatitude());
					strUrl.append("&centerLon=").append(coordinate.getLongitude()); 

					if(radius<0){
						strUrl.append("&radius=").append(1);
					}
					else if(radius>33){
						strUrl.append("&radius=").append(33);
					}
					else{
						strUrl.append("&radius=").append(radius);
					}

					if(searchCount<=0){
						strUrl.append("&count=").append(20);
					}
					else if(searchCount>200){
						strUrl.append("&count=").append(200);
					}
					else{
						strUrl.append("&count=").append(searchCount);
					}

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	
					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("poi");   

						if(list.getLength()<1){
							poiItem = null;
						}
						else{

							for (int index = 0; index < list.getLength(); index++){

								TMapPOIItem item =  new TMapPOIItem();
								Element poi = (Element) list.item(index);     

								item.id = HttpConnect.getContentFromNode(poi, "id");
								item.name = HttpConnect.getContentFromNode(poi, "name");
								item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
								item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
								item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

								item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
								item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
								item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
								item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
								item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

								item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
								item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
								item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
								item.roadName  = HttpConnect.getContentFromNode(poi, "roadName");
								item.buildingNo1 = HttpConnect.getContentFromNode(poi, "buildingNo1");

								item.buildingNo2 = HttpConnect.getContentFromNode(poi, "buildingNo2");
								item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
								item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
								item.merchanFlag = HttpConnect.getContentFromNode(poi, "merchanFlag");
								item.radius = HttpConnect.getContentFromNode(poi, "radius");

								poiItem.add(item);
							}			
						}		
					}
					else{
						poiItem = null;
					}
					findAroundNamePOIListener.onFindAroundNamePOI(poiItem);
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Fetches the business categories from poi/categories and returns one BizCategory per
	 * bizCategory element, holding the upper and middle codes and names. A missing document yields
	 * an empty list, never null.
	 */
	public ArrayList<BizCategory> getBizCategory() throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<BizCategory> category = new ArrayList<BizCategory>();

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("poi/categories?version=1&format=xml");

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("bizCategory");  

			for (int index = 0; index < list.getLength(); index++){

				BizCategory item = new BizCategory();
				Element poi = (Element) list.item(index);     

				item.upperBizCode = HttpConnect.getContentFromNode(poi, "upperBizCode");
				item.upperBizName = HttpConnect.getContentFromNode(poi, "upperBizName");
				item.middleBizCode = HttpConnect.getContentFromNode(poi, "middleBizCode");
				item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

				category.add(item);
			}			
		}		

		return category;
	}

	/**
	 * Background form of the plain category fetch. The listener receives the same list as the
	 * blocking form. Any exception is swallowed, and no callback is made.
	 */
	public void getBizCategory( final BizCategoryListenerCallback bizCategoryListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{
					ArrayList<BizCategory> category = new ArrayList<BizCategory>();

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("poi/categories?version=1&format=xml");

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("bizCategory");  

						for (int index = 0; index < list.getLength(); index++){

							BizCategory item = new BizCategory();
							Element poi = (Element) list.item(index);     

							item.upperBizCode = HttpConnect.getContentFromNode(poi, "upperBizCode");
							item.upperBizName = HttpConnect.getContentFromNode(poi, "upperBizName");
							item.middleBizCode = HttpConnect.getContentFromNode(poi, "middleBizCode");
							item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

							category.add(item);
						}			
					}
					bizCategoryListener.onGetBizCategory(category);
				}catch( Exception e )
				{
				}
			}
		};
		tm.start();
	}

	/**
	 * Category fetch filtered by categoryID, which is sent unencoded as codeType. This overload
	 * also copies the lower-level code and name, which the other two leave at their initial
	 * values.
	 */
	public void getBizCategory( final String categoryID, final BizCategoryListenerCallback bizCategoryListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try
				{
					ArrayList<BizCategory> category = new ArrayList<BizCategory>();

					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("poi/categories?version=1&format=xml");
					strUrl.append("&codeType=").append(categoryID);

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

					if (rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("bizCategory");  

						for (int index = 0; index < list.getLength(); index++){

							BizCategory item = new BizCategory();
							Element poi = (Element) list.item(index);     

							item.upperBizCode = HttpConnect.getContentFromNode(poi, "upperBizCode");
							item.upperBizName = HttpConnect.getContentFromNode(poi, "upperBizName");
							item.middleBizCode = HttpConnect.getContentFromNode(poi, "middleBizCode");
							item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");
							item.lowerBizCode = HttpConnect.getContentFromNode(poi, "lowerBizCode");
							item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");

							category.add(item);
						}			
					}	
					bizCategoryListener.onGetBizCategory(category);	
				}catch( Exception e )
				{

				}
			}
		};
		tm.start();
	}

	/**
	 * Blocking route request between two points that returns the path as a TMapPolyLine.
	 * Parameters, including format=xml, go in a POST body through getDownloadFromPostUrl. The
	 * coordinates of every LineString are appended in turn, so the polyline joins all segments. A
	 * missing document gives an empty polyline rather than null.
	 */
	public TMapPolyLine findPathData(TMapPoint startCoordinate, TMapPoint endCoordinate) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		TMapPolyLine polyLine = new TMapPolyLine();
		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("routes?version=1");

		StringBuilder strParam = new StringBuilder();
		strParam.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");
		// The request uses Y for latitude and X for longitude, so startY carries getLatitude and
		// startX carries getLongitude.
		strParam.append("&startY=").append(startCoordinate.getLatitude());
		strParam.append("&startX=").append(startCoordinate.getLongitude());
		strParam.append("&endY=").append(endCoordinate.getLatitude());
		strParam.append("&endX=").append(endCoordinate.getLongitude());

		rootElement = HttpConnect.getDownloadFromPostUrl(strUrl.toString(), strParam.toString(), false);       


		if(rootElement != null) {
			// LineString elements are found at any depth, in document order, so segments enter the
			// polyline in the order the response lists them.
			NodeList list = rootElement.getElementsByTagName("LineString");
			for(int index=0; index<list.getLength(); index++) {
				Element place = (Element) list.item(index);     
				String coord =  HttpConnect.getContentFromNode(place, "coordinates"); 

				if( coord != null )
				{
					// coordinates holds space-separated x,y pairs. Example: "127.0,37.5
					// 127.1,37.6" splits into two tokens, and the first becomes new
					// TMapPoint(37.5, 127.0). The second number of each pair goes first,
					// consistent with X carrying longitude in the request.
					String[] tValue = coord.split(" ");
					for(int n=0; n<tValue.length; ++n) {
						// The per-point try drops only the bad pair. A token without a comma, or
						// with non-numeric text such as the empty token that two adjacent spaces
						// produce, throws and is skipped, and the rest of the line is kept.
						try {
							String[] tXY = tValue[n].split(",");
							polyLine.addLinePoint(new TMapPoint(Double.parseDouble(tXY[1]), Double.parseDouble(tXY[0])));
						}catch( Exception e){}
					}
				}
			}
		}         
		return polyLine;
	}

	/**
	 * Background route request with the same parsing. Here format=xml travels in the URL instead
	 * of the body. The listener gets the polyline, which is empty when no document came back.
	 * Runtime exceptions are rethrown, and checked ones are dropped without a callback.
	 */
	public void findPathData(final TMapPoint startCoordinate, final TMapPoint endCoordinate, final FindPathDataListenerCallback findPathDataListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					TMapPolyLine polyLine = new TMapPolyLine();
					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl).append("routes?version=1&format=xml");

					StringBuilder strParam = new StringBuilder();
					strParam.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
					strParam.append("&startY=").append(startCoordinate.getLatitude());
					strParam.append("&startX=").append(startCoordinate.getLongitude());
					strParam.append("&endY=").append(endCoordinate.getLatitude());
					strParam.append("&endX=").append(endCoordinate.getLongitude());

					rootElement = HttpConnect.getDownloadFromPostUrl(strUrl.toString(), strParam.toString(), false);       


					if(rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("LineString");
						for(int index=0; index<list.getLength(); index++) {
							Element place = (Element) list.item(index);     
							String coord =  HttpConnect.getContentFromNode(place, "coordinates"); 

							if( coord != null )
							{
								String[] tValue = coord.split(" ");
								for(int n=0; n<tValue.length; ++n) {
									try {
										String[] tXY = tValue[n].split(",");
										polyLine.addLinePoint(new TMapPoint(Double.parseDouble(tXY[1]), Double.parseDouble(tXY[0])));
									}catch( Exception e){}
								}
							}
						}
					} 
					findPathDataListener.onFindPathData(polyLine);        
				}catch(RuntimeException re){
					throw re;
				}
				catch( Exception e )
				{ 
				}
			}
		};
		tm.start();
	}


	/**
	 * Route request whose endpoint depends on pathtype: routes for CAR_PATH, routes/pedestrian for
	 * PEDESTRIAN_PATH and routes/bicycle for BICYCLE_PATH. A null pathtype matches none of these
	 * and leaves the URL as dataUrl alone. Fixed start and end names are added to the body.
	 */
	public TMapPolyLine findPathDataWithType(TMapPathType pathtype, TMapPoint startCoordinate, TMapPoint endCoordinate) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		TMapPolyLine polyLine = new TMapPolyLine();
		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl);

		// The enum constants are compared by identity, which is exact for enums. A constant added
		// to TMapPathType without a branch here would leave the URL without an endpoint.
		if( TMapPathType.CAR_PATH == pathtype )
		{
			strUrl.append("routes?version=1");
		}else if( TMapPathType.PEDESTRIAN_PATH == pathtype ){
			strUrl.append("routes/pedestrian?version=1");

		}else if( TMapPathType.BICYCLE_PATH == pathtype ){
			strUrl.append("routes/bicycle?version=1");
		}
		StringBuilder strParam = new StringBuilder();
		strParam.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");
		strParam.append("&startY=").append(startCoordinate.getLatitude());
		strParam.append("&startX=").append(startCoordinate.getLongitude());
		strParam.append("&endY=").append(endCoordinate.getLatitude());
		strParam.append("&endX=").append(endCoordinate.getLongitude());
		// The literals are encoded on every call, so their non-ASCII characters reach the form
		// body as percent escapes of their UTF-8 bytes.
		strParam.append("&startName=").append(URLEncoder.encode("출발지","UTF-8"));
		strParam.append("&endName=").append(URLEncoder.encode("도착지","UTF-8"));

		rootElement = HttpConnect.getDownloadFromPostUrl(strUrl.toString(), strParam.toString(), false);       
		if(rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("LineString");
			for(int index=0; index<list.getLength(); index++) {
				Element place = (Element) list.item(index);     
				String coord =  HttpConnect.getContentFromNode(place, "coordinates"); 

				if( coord != null )
				{
					String[] tValue = coord.split(" ");
					for(int n=0; n<tValue.length; ++n) {
						try {
							String[] tXY = tValue[n].split(",");
							polyLine.addLinePoint(new TMapPoint(Double.parseDouble(tXY[1]), Double.parseDouble(tXY[0])));
						}catch( Exception e){}
					}
				}
			}
		}         
		return polyLine;
	}


	/**
	 * Background form with the same URL, body and parsing. The polyline reaches onFindPathData on
	 * the worker thread.
	 */
	public void findPathDataWithType(final TMapPathType pathtype, final TMapPoint startCoordinate, final TMapPoint endCoordinate, final FindPathDataListenerCallback findPathDataListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{

					TMapPolyLine polyLine = new TMapPolyLine();
					StringBuilder strUrl = new StringBuilder();
					Document rootElement;
					strUrl.append(dataUrl);
					if( TMapPathType.CAR_PATH == pathtype )
					{
						strUrl.append("routes?version=1");
					}else if( TMapPathType.PEDESTRIAN_PATH == pathtype ){
						strUrl.append("routes/pedestrian?version=1");

					}else if( TMapPathType.BICYCLE_PATH == pathtype ){
						strUrl.append("routes/bicycle?version=1");
					}

					StringBuilder strParam = new StringBuilder();
					strParam.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");
					strParam.append("&startY=").append(startCoordinate.getLatitude());
					strParam.append("&startX=").append(startCoordinate.getLongitude());
					strParam.append("&endY=").append(endCoordinate.getLatitude());
					strParam.append("&endX=").append(endCoordinate.getLongitude());
					strParam.append("&startName=").append(URLEncoder.encode("출발지","UTF-8"));
					strParam.append("&endName=").append(URLEncoder.encode("도착지","UTF-8"));

					rootElement = HttpConnect.getDownloadFromPostUrl(strUrl.toString(), strParam.toString(), false);       
					if(rootElement != null) {
						NodeList list = rootElement.getElementsByTagName("LineString");
						for(int index=0; index<list.getLength(); index++) {
							Element place = (Element) list.item(index);     
							String coord =  HttpConnect.getContentFromNode(place, "coordinates"); 

							if( coord != null )
							{
								String[] tValue = coord.split(" ");
								for(int n=0; n<tValue.length; ++n) {
									try {
										String[] tXY = tValue[n].split(",");
										polyLine.addLinePoint(new TMapPoint(Double.parseDouble(tXY[1]), Double.parseDouble(tXY[0])));
									}catch( Exception e){}
								}
							}
						}
					}         
					findPathDataListener.onFindPathData(polyLine);        
				}catch(RuntimeException re){
					throw re;
				}
				catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Returns the raw route Document for a car route and leaves all parsing to the caller. The
	 * body matches the one sent by findPathData's blocking overload, without start or end names.
	 */
	public Document findPathDataAll(TMapPoint startCoordinate, TMapPoint endCoordinate) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		StringBuilder strUrl = new StringBuilder();
		strUrl.append(dataUrl).append("routes?version=1");

		StringBuilder strParam = new StringBuilder();
		strParam.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");
		strParam.append("&startY=").append(startCoordinate.getLatitude());
		strParam.append("&startX=").append(startCoordinate.getLongitude());
		strParam.append("&endY=").append(endCoordinate.getLatitude());
		strParam.append("&endX=").append(endCoordinate.getLongitude());

		// The Document is returned exactly as HttpConnect produced it, so the caller reads
		// LineString, coordinates and any other elements itself.
		return HttpConnect.getDownloadFromPostUrl(strUrl.toString(), strParam.toString(), false);
	}

	/**
	 * Background form that passes the Document to onFindPathDataAll as HttpConnect returned it.
	 * Every exception, runtime ones included, is swallowed without a callback.
	 */
	public void findPathDataAll(final TMapPoint startCoordinate, final TMapPoint endCoordinate, final FindPathDataAllListenerCallback findPathDataAllListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{
					StringBuilder strUrl = new StringBuilder();
					strUrl.append(dataUrl).append("routes?version=1");

					StringBuilder strParam = new StringBuilder();
					strParam.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");
					strParam.append("&startY=").append(startCoordinate.getLatitude());
					strParam.append("&startX=").append(startCoordinate.getLongitude());
					strParam.append("&endY=").append(endCoordinate.getLatitude());
					strParam.append("&endX=").append(endCoordinate.getLongitude());

					Document rootElement  = HttpConnect.getDownloadFromPostUrl(strUrl.toString(), strParam.toString(), false);       
					findPathDataAllListener.onFindPathDataAll(rootElement);    
				}catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Raw Document for a route of the given type. It uses the same endpoint choice and the same
	 * named body as findPathDataWithType.
	 */
	public Document findPathDataAllType(TMapPathType pathtype,TMapPoint startCoordinate, TMapPoint endCoordinate) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		StringBuilder strUrl = new StringBuilder();
		StringBuilder strParam = new StringBuilder();
		strUrl.append(dataUrl);

		if( TMapPathType.CAR_PATH == pathtype )
		{
			strUrl.append("routes?version=1");
		}else if( TMapPathType.PEDESTRIAN_PATH == pathtype ){
			strUrl.append("routes/pedestrian?version=1");

		}else if( TMapPathType.BICYCLE_PATH == pathtype ){
			strUrl.append("routes/bicycle?version=1");
		}

		strParam.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");
		strParam.append("&startY=").append(startCoordinate.getLatitude());
		strParam.append("&startX=").append(startCoordinate.getLongitude());
		strParam.append("&endY=").append(endCoordinate.getLatitude());
		strParam.append("&endX=").append(endCoordinate.getLongitude());
		strParam.append("&startName=").append(URLEncoder.encode("출발지","UTF-8"));
		strParam.append("&endName=").append(URLEncoder.encode("도착지","UTF-8"));

		return HttpConnect.getDownloadFromPostUrl(strUrl.toString(), strParam.toString(), false);
	}

	/**
	 * Background form of findPathDataAllType. An exception of any kind ends the thread with no
	 * callback.
	 */
	public void findPathDataAllType(final TMapPathType pathtype, final TMapPoint startCoordinate, final TMapPoint endCoordinate, final FindPathDataAllListenerCallback findPathDataAllListener)
	{
		Thread tm = new Thread(){
			public void run() {
				try{
					StringBuilder strUrl = new StringBuilder();
					StringBuilder strParam = new StringBuilder();
					strUrl.append(dataUrl);
					if( TMapPathType.CAR_PATH == pathtype )
					{
						strUrl.append("routes?version=1");
					}else if( TMapPathType.PEDESTRIAN_PATH == pathtype ){
						strUrl.append("routes/pedestrian?version=1");

					}else if( TMapPathType.BICYCLE_PATH == pathtype ){
						strUrl.append("routes/bicycle?version=1");
					}

					strParam.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");
					strParam.append("&startY=").append(startCoordinate.getLatitude());
					strParam.append("&startX=").append(startCoordinate.getLongitude());
					strParam.append("&endY=").append(endCoordinate.getLatitude());
					strParam.append("&endX=").append(endCoordinate.getLongitude());
					strParam.append("&startName=").append(URLEncoder.encode("출발지","UTF-8"));
					strParam.append("&endName=").append(URLEncoder.encode("도착지","UTF-8"));
					Document rootElement  = HttpConnect.getDownloadFromPostUrl(strUrl.toString(), strParam.toString(), false);       
					findPathDataAllListener.onFindPathDataAll(rootElement);    
				}catch(Exception e){
				}
			}
		};
		tm.start();
	}

	/**
	 * Keyword search within a radius of a point, marked by searchtypCd=R. A radius below zero
	 * becomes 1 and one above 33 becomes 33. A count of zero or less becomes 20 and one above 200
	 * becomes 200. Results are the standard 21-field items, and a missing document or no matches
	 * give an empty list.
	 */
	public ArrayList<TMapPOIItem> findAroundKeywordPOI(TMapPoint coordinate, String keyword, int radius, int searchCount) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException
	{
		ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();

		StringBuilder strUrl = new StringBuilder();
		Document rootElement;
		strUrl.append(dataUrl).append("pois?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");
		strUrl.append("&centerLat=").append(coordinate.getLatitude());
		strUrl.append("&centerLon=").append(coordinate.getLongitude());
		strUrl.append("&searchtypCd=R");

		if(radius<0){
			strUrl.append("&radius=").append(1);
		}
		else if(radius>33){
			strUrl.append("&radius=").append(33);
		}
		else{
			strUrl.append("&radius=").append(radius);
		}

		if(searchCount<=0){
			strUrl.append("&count=").append(20);
		}
		else if(searchCount>200){
			strUrl.append("&count=").append(200);
		}
		else{
			strUrl.append("&count=").append(searchCount);
		}

		String strKeyword = URLEncoder.encode(keyword, "UTF-8");
		strUrl.append("&searchKeyword=").append(strKeyword);

		rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	

		if (rootElement != null) {
			NodeList list = rootElement.getElementsByTagName("poi");      

			for (int index = 0; index < list.getLength(); index++){

				TMapPOIItem item =  new TMapPOIItem();
				Element poi = (Element) list.item(index);     

				item.id = HttpConnect.getContentFromNode(poi, "id");
				item.name = HttpConnect.getContentFromNode(poi, "name");
				item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
				item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
				item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

				item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
				item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
				item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
				item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
				item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

				item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
				item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
				item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
				item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
				item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

				item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
				item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
				item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
				item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
				item.desc = HttpConnect.getContentFromNode(poi, "desc");

				item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

				poiItem.add(item);
			}			
		}

		return poiItem;
	}

	/**
	 * Background keyword search within a radius. Only UnsupportedEncodingException is caught; in
	 * that case rootElement becomes null and the listener still receives an empty list. Any
	 * unchecked exception ends the thread without a callback.
	 */
	public void findAroundKeywordPOI( final TMapPoint coordinate, final String keyword, final int radius, final int searchCount, final FindAroundKeywordPOIListenerCallback findAroundKeywordPOIListener)
	{
		Thread tm = new Thread(){
			public void run() {
				ArrayList<TMapPOIItem> poiItem = new ArrayList<TMapPOIItem>();
				Document rootElement;
				try{
					// radius and searchCount are clamped as in the blocking variant
					StringBuilder strUrl = new StringBuilder();
					strUrl.append(dataUrl).append("pois?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml");

					String strKeyword = URLEncoder.encode(keyword, "UTF-8");
					strUrl.append("&searchKeyword=").append(strKeyword);
					strUrl.append("&centerLat=").append(coordinate.getLatitude());
					strUrl.append("&centerLon=").append(coordinate.getLongitude());
					strUrl.append("&searchtypCd=R");
					// Examples: radius -4 sends 1, 20 sends min(20, 33) = 20, and 50 sends 33;
					// radius 0 is sent as 0 because only negative values are raised. For the
					// count, searchCount 0 sends 20 and 300 sends min(300, 200) = 200.
					strUrl.append("&radius=").append(radius<0 ? 1 : Math.min(radius, 33));
					strUrl.append("&count=").append(searchCount<=0 ? 20 : Math.min(searchCount, 200));

					rootElement = HttpConnect.getDownloadFromUrl(strUrl.toString());	
				}catch(UnsupportedEncodingException e){
					// The trace goes to standard error and the search continues with no document,
					// so the listener learns of the failure only as an empty list.
					e.printStackTrace();
					rootElement = null;
				}

				if (rootElement != null) {
					NodeList list = rootElement.getElementsByTagName("poi");      

					for (int index = 0; index < list.getLength(); index++){

						TMapPOIItem item =  new TMapPOIItem();
						Element poi = (Element) list.item(index);     

						item.id = HttpConnect.getContentFromNode(poi, "id");
						item.name = HttpConnect.getContentFromNode(poi, "name");
						item.telNo = HttpConnect.getContentFromNode(poi, "telNo");
						item.frontLat = HttpConnect.getContentFromNode(poi, "frontLat");
						item.frontLon = HttpConnect.getContentFromNode(poi, "frontLon");

						item.noorLat = HttpConnect.getContentFromNode(poi, "noorLat");
						item.noorLon = HttpConnect.getContentFromNode(poi, "noorLon");
						item.upperAddrName = HttpConnect.getContentFromNode(poi, "upperAddrName");
						item.middleAddrName = HttpConnect.getContentFromNode(poi, "middleAddrName");
						item.lowerAddrName  = HttpConnect.getContentFromNode(poi, "lowerAddrName");

						item.detailAddrName  = HttpConnect.getContentFromNode(poi, "detailAddrName");
						item.firstNo  = HttpConnect.getContentFromNode(poi, "firstNo");
						item.secondNo  = HttpConnect.getContentFromNode(poi, "secondNo");
						item.upperBizName  = HttpConnect.getContentFromNode(poi, "upperBizName");
						item.middleBizName = HttpConnect.getContentFromNode(poi, "middleBizName");

						item.lowerBizName = HttpConnect.getContentFromNode(poi, "lowerBizName");
						item.rpFlag = HttpConnect.getContentFromNode(poi, "rpFlag");
						item.parkFlag = HttpConnect.getContentFromNode(poi, "parkFlag");
						item.detailInfoFlag = HttpConnect.getContentFromNode(poi, "detailInfoFlag");
						item.desc = HttpConnect.getContentFromNode(poi, "desc");

						item.distance = HttpConnect.getContentFromNode(poi, "distance"); 			

						poiItem.add(item);
					}			
				}
				// Called outside the try, so it runs after both the normal path and the encoding
				// failure.
				findAroundKeywordPOIListener.onFindAroundKeywordPOI(poiItem);
			}
		};
		tm.start();
	}

	/**
	 * Builds a JSON body describing departure, destination, prediction type, prediction time and
	 * optional waypoints. It POSTs the body to routes/prediction with the final flag set to true
	 * and returns the response Document. Unlike the other route calls, its options are in the URL
	 * and the body is JSON. A JSONException makes it return null, and it declares no checked
	 * exceptions.
	 */
	public Document findTimeMachineCarPath( HashMap<String, String> parameters, Date predictionTime, ArrayList<TMapPoint> waypoints )
	{
		StringBuilder strUrl = new StringBuilder();
		strUrl.append(dataUrl).append("routes/prediction?version=1");
		// callback=application/xml is passed as a literal, unencoded query value, so the slash is
		// sent as it is.
		strUrl.append("&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml&callback=application/xml");

		try{

			String startName = null, startLat = null, startLon = null;
			String endName = null, endLat = null, endLon = null;
			String predictionType = null;

			// Keys are matched by substring in a fixed order, and the first matching test wins. A
			// key rStlat fills startLat, while a key containing both rStName and type fills only
			// startName. Keys that match nothing are ignored. Fields with no matching key stay
			// null and are written as JSON null. HashMap iteration order is unspecified, so when
			// two keys match the same test, which value survives is not fixed.
			Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();            
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				if( entry.getKey().contains("rStName"))
					startName = entry.getValue();
				else if( entry.getKey().contains("rStlat"))
					startLat = entry.getValue();
				else if( entry.getKey().contains("rStlon"))
					startLon = entry.getValue();
				else if( entry.getKey().contains("rGoName"))
					endName = entry.getValue();
				else if( entry.getKey().contains("rGolat"))
					endLat = entry.getValue();
				else if( entry.getKey().contains("rGolon"))
					endLon = entry.getValue();
				else if( entry.getKey().contains("type"))
					predictionType = entry.getValue();
			}  
			// The outer map is a plain HashMap, so the order of departure, destination,
			// predictionType, predictionTime and wayPoints in the JSON is unspecified. The inner
			// LinkedHashMaps keep name, lat and lon in insertion order.
			HashMap map = new HashMap();

			LinkedHashMap departure = new LinkedHashMap();
			departure.put("name", startName);
			departure.put("lat", startLat);
			departure.put("lon", startLon);

			LinkedHashMap destination = new LinkedHashMap();
			destination.put("name", endName);
			destination.put("lat", endLat);
			destination.put("lon", endLon);

			map.put("departure",departure );
			map.put("destination", destination);

			map.put("predictionType", predictionType);

			// The pattern formats in the JVM default time zone and appends that zone's offset in
			// the Z form, such as +0900, without a colon.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			map.put("predictionTime", sdf.format( predictionTime ) );

			// Waypoints go in as a JSONObject holding a wayPoint array of lon and lat entries. A
			// null or empty list leaves out the wayPoints key entirely. These coordinates are
			// written as JSON numbers, while the departure and destination values are the strings
			// taken from the parameter map.
			if( waypoints != null && waypoints.size() >0 ){
				JSONObject obj_waypoints = new JSONObject();
				JSONArray array = new JSONArray();
				for( int i = 0; i < waypoints.size(); i++ ){
					JSONObject o = new JSONObject();
					o.put("lon", waypoints.get(i).getLongitude() );
					o.put("lat", waypoints.get(i).getLatitude() );
					array.put(o);
				}
				obj_waypoints.put("wayPoint", array);
				map.put("wayPoints", obj_waypoints);
			}

			// The finished body has one top-level key, routesInfo, whose value is the map
			// serialized by toJSON; for example, departure becomes {"name":..,"lat":..,"lon":..}.
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			stringer.key("routesInfo");
			// toJSON opens and closes its own object, so it supplies exactly one value for the
			// routesInfo key.
			toJSON(map,stringer);
			stringer.endObject();

			// The JSON text is sent as the body, with the flag set to true, where the other route
			// calls pass false.
			return HttpConnect.getDownloadFromPostUrl( strUrl.toString(), stringer.toString( ), true );

		}catch(JSONException e){}
		return null;
	}


	/**
	 * Background form that builds the same body. On a JSONException the thread returns without
	 * calling the listener. Otherwise onFindTimeMachineCarPath receives whatever HttpConnect
	 * returned.
	 */
	public void findTimeMachineCarPath( final HashMap<String, String> parameters, final Date predictionTime, final ArrayList<TMapPoint> waypoints, final FindTimeMachineCarPathListenerCallback findTimeMachineCarPathListener)
	{
		Thread tm = new Thread(){
			public void run() {
				StringBuilder strUrl = new StringBuilder();
				strUrl.append(dataUrl).append("routes/prediction?version=1");
				strUrl.append("&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml&callback=application/xml");

				Document downloadFromPostUrl = null;

				try{

					String startName = null, startLat = null, startLon = null;
					String endName = null, endLat = null, endLon = null;
					String predictionType = null;

					Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();            
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();
						if( entry.getKey().contains("rStName"))
							startName = entry.getValue();
						else if( entry.getKey().contains("rStlat"))
							startLat = entry.getValue();
						else if( entry.getKey().contains("rStlon"))
							startLon = entry.getValue();
						else if( entry.getKey().contains("rGoName"))
							endName = entry.getValue();
						else if( entry.getKey().contains("rGolat"))
							endLat = entry.getValue();
						else if( entry.getKey().contains("rGolon"))
							endLon = entry.getValue();
						else if( entry.getKey().contains("type"))
							predictionType = entry.getValue();
					}  
					HashMap map = new HashMap();

					LinkedHashMap departure = new LinkedHashMap();
					departure.put("name", startName);
					departure.put("lat", startLat);
					departure.put("lon", startLon);

					LinkedHashMap destination = new LinkedHashMap();
					destination.put("name", endName);
					destination.put("lat", endLat);
					destination.put("lon", endLon);

					map.put("departure",departure );
					map.put("destination", destination);

					map.put("predictionType", predictionType);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
					map.put("predictionTime", sdf.format( predictionTime ) );

					if( waypoints != null && waypoints.size() >0 ){
						JSONObject obj_waypoints = new JSONObject();
						JSONArray array = new JSONArray();
						for( int i = 0; i < waypoints.size(); i++ ){
							JSONObject o = new JSONObject();
							o.put("lon", waypoints.get(i).getLongitude() );
							o.put("lat", waypoints.get(i).getLatitude() );
							array.put(o);
						}
						obj_waypoints.put("wayPoint", array);
						map.put("wayPoints", obj_waypoints);
					}

					JSONStringer stringer = new JSONStringer();
					stringer.object();
					stringer.key("routesInfo");
					toJSON(map,stringer);
					stringer.endObject();

					downloadFromPostUrl = HttpConnect.getDownloadFromPostUrl( strUrl.toString(), stringer.toString( ), true );

				}catch(JSONException e){
					return;
				}

				// Reached only when no JSONException occurred while building or sending the body.
				findTimeMachineCarPathListener.onFindTimeMachineCarPath(downloadFromPostUrl);
			}
		};
		tm.start();
	}

	/**
	 * Writes a map as a JSON object. Each key goes through String.valueOf, so a null key becomes
	 * the key "null". Each value goes through toJSONValue, which recurses into nested maps,
	 * collections and arrays. Entries follow the map's own iteration order.
	 */
	private void toJSON( Map<?, ?> map, JSONStringer stringer ) throws JSONException{

		stringer.object();    	
		Set<?> set = map.entrySet();
		Iterator<?> i = set.iterator();
		while( i.hasNext() ){
			Map.Entry<?, ?> me = (Map.Entry<?, ?>)i.next();
			stringer.key( String.valueOf( me.getKey() ) );
			toJSONValue( me.getValue(), stringer );
		}
		stringer.endObject();
	}

	/**
	 * Dispatches on the runtime type. Null becomes JSON null. A Collection or an Object array
	 * becomes a JSON array through the overloads below. A Map becomes a nested object. A primitive
	 * array is written element by element. Anything else, including JSONObject values such as
	 * wayPoints and plain strings, goes to stringer.value. The Collection test comes before the
	 * Map test, so an object implementing both is written as an array.
	 */
	private void toJSONValue( Object obj, JSONStringer stringer ) throws JSONException{

		if( obj == null ) 
		{
			// JSONStringer writes the literal null here, so a missing start or end field still
			// appears as a key with a null value.
			stringer.value(null);
		}
		else if( obj instanceof Collection<?> )
		{
			toJSON((Collection<?>) obj, stringer);
		}
		else if( obj instanceof Map<?,?> )
		{
			toJSON((Map<?,?>) obj, stringer);
		}
		else if( obj.getClass().isArray() )
		{
			// A primitive array cannot be cast to Object[], so each primitive type needs its own
			// loop. Overload resolution widens byte, short and int values to long, and float
			// values to double, when they are passed to value.
			if(obj.getClass().getComponentType().isPrimitive() )
			{
				stringer.array();

				if( obj instanceof byte[] )
				{
					byte[] o = (byte[]) obj;
					for( int j = 0, len = o.length; j < len; ++j )
						stringer.value( o[j] );
				}
				else if( obj instanceof short[] )
				{
					short[] o = (short[]) obj;
					for( int j = 0, len = o.length; j < len; ++j )
						stringer.value( o[j] );
				}
				else if( obj instanceof int[] )
				{
					int[] o = (int[]) obj;
					for( int j = 0, len = o.length; j < len; ++j )
						stringer.value( o[j] );
				}
				else if( obj instanceof float[] )
				{
					float[] o = (float[]) obj;
					for( int j = 0, len = o.length; j < len; ++j )
						stringer.value( o[j] );
				}
				else if( obj instanceof double[] )
				{
					double[] o = (double[]) obj;
					for( int j = 0, len = o.length; j < len; ++j )
						stringer.value( o[j] );
				}
				else if( obj instanceof char[] )
				{
					char[] o = (char[]) obj;
					for( int j = 0, len = o.length; j < len; ++j )
						stringer.value( o[j] ); 
				}
				else if( obj instanceof boolean[] )
				{
					boolean[] o = (boolean[]) obj;
					for( int j = 0, len = o.length; j < len; ++j )
						stringer.value( o[j] );
				}
				stringer.endArray();
			}
			else
			{
				// Arrays of objects, including nested arrays such as int[][] whose component type
				// is itself an array class, recurse through the Object[] overload.
				toJSON((Object[]) obj, stringer);
			}
		}
		else 
			stringer.value(obj);
	}

	/**
	 * Writes each element through toJSONValue inside one JSON array, so an empty array becomes [].
	 */
	private void toJSON( Object[] array, JSONStringer stringer ) throws JSONException{

		stringer.array();
		for( Object value : array )
			toJSONValue( value, stringer );
		stringer.endArray();
	}

	/**
	 * Same as the array overload but for any Collection, in its iteration order: a list keeps its
	 * order, while a HashSet's order is unspecified.
	 */
	private void toJSON( Collection<?> collection, JSONStringer stringer ) throws JSONException{

		stringer.array();
		for( Object value : collection ){
			toJSONValue( value, stringer );
		}
		stringer.endArray();
	}

	//	복합 경로 검색 결과 수신
	public interface FindPathDataAllListenerCallback {
		/**
		 * Receives the unparsed route Document from the background findPathDataAll and
		 * findPathDataAllType, on their worker threads.
		 */
		public void onFindPathDataAll(Document doc);
	}

	//	경로 검색 결과 수신
	public interface FindPathDataListenerCallback {
		/**
		 * Receives the polyline from findPathData and findPathDataWithType. An empty polyline
		 * means no LineString coordinates could be parsed.
		 */
		public void onFindPathData(TMapPolyLine polyLine);
	}

	//	경도/위도 → 주소 변환
	public interface ConvertGPSToAddressListenerCallback {
		/**
		 * Receives the last fullAddress text, or null when no address element was found.
		 */
		public void onConvertToGPSToAddress(String address);
	}

	//	경도/위도 → 주소 변환
	public interface reverseGeocodingListenerCallback {
		/**
		 * Receives null when no document came back. When no addressInfo element was present, it
		 * receives an object whose fields still hold their initial values.
		 */
		public void onReverseGeocoding(TMapAddressInfo addressInfo);
	}

	//	명칭으로 검색
	public interface FindAllPOIListenerCallback {
		/**
		 * Both background findAllPOI overloads pass a list here, never null.
		 */
		public void onFindAllPOI(ArrayList<TMapPOIItem> poiItem);
	}

	//	주소로 검색
	public interface FindAddressPOIListenerCallback {
		/**
		 * Receives null or an empty list depending on which case occurred, as described at the
		 * background findAddressPOI overloads.
		 */
		public void onFindAddressPOI(ArrayList<TMapPOIItem> poiItem);
	}

	/**
	 * Listener for the background findTitlePOI overloads. The one-argument form always passes a
	 * list, and the counted form passes null when no document arrived.
	 */
	public interface FindTitlePOIListenerCallback {
		public void onFindTitlePOI(ArrayList<TMapPOIItem> poiItem);
	}

	//	주변 시설물 검색
	public interface FindAroundNamePOIListenerCallback {
		/**
		 * All three background findAroundNamePOI overloads can pass null here as well as a filled
		 * list.
		 */
		public void onFindAroundNamePOI(ArrayList<TMapPOIItem> poiItem);
	}

	//	업종분류 조회
	public interface BizCategoryListenerCallback {
		/**
		 * Receives the category list, which is never null because both background overloads start
		 * from an empty list.
		 */
		public void onGetBizCategory(ArrayList<BizCategory> bizCategory);
	}

	/**
	 * Shared by checkApiKey and checkBizAppId. The string is OK on success; otherwise it is a
	 * failure text or an exception message, and it is null when that message is null.
	 */
	public interface CheckKeyResultListenerCallback{
		public void onCheckKeyResult(String string);
	}

	/**
	 * Called by findReverseLabel with its label object in both the success and the failure case,
	 * so an unchanged object is the only sign that nothing was found or that the request failed.
	 */
	public interface findReverseLabelCallBack{		 
		public void onReverseLabelCallBack(TMapLabelInfo labelInfo);
	}
	//	시간대별 자동차 경로 안내
	public interface FindTimeMachineCarPathListenerCallback{
		/**
		 * Receives the Document from the background findTimeMachineCarPath. It is not called when
		 * building the JSON body fails.
		 */
		public void onFindTimeMachineCarPath(Document doc);
	}
	//	키워드를 이용한 주변 시설물 검색
	public interface FindAroundKeywordPOIListenerCallback {
		/**
		 * The background keyword search always calls this with a non-null list.
		 */
		public void onFindAroundKeywordPOI(ArrayList<TMapPOIItem> poiItem);
	}

	/**
	 * Selects the route endpoint in findPathDataWithType and findPathDataAllType. Each of the
	 * three constants maps to its own path segment.
	 */
	public enum TMapPathType {
		CAR_PATH, PEDESTRIAN_PATH, BICYCLE_PATH
	}
}
