/*
 * Holds app-wide settings and GSS panel metadata as static state, loaded from a gss.xml document.
 * initialize reads cached server URLs and keys from the default SharedPreferences and settles the
 * debug flag from preferences or the XML. parse then fills every value still equal to "-1" from
 * the XML, picking REAL or TEST entries by that flag, and rebuilds the facility, search and
 * required-field tables. appTypeChange resets four of the cached values to "-1" so parse reloads
 * them for the new mode, then stores them back in preferences. refresh clears the guard so
 * initialize runs again.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.preference.PreferenceManager;

import com.tordabex.GSS.GssConfig;
import com.tordabex.Naver.NaverLayer;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.MathUtil;
import com.tordabex.Util.StreamUtil;
import com.tordabex.Util.XMLHelper;
import com.tordabex.map.base.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.tordabex.Util.XMLHelper.getAttrValue;
import static com.tordabex.Util.XMLHelper.getAttrValue_bool;
import static com.tordabex.Util.XMLHelper.openDocument;
import static com.tordabex.Util.XMLHelper.selectNodes;
import static com.tordabex.Util.XMLHelper.selectSingleNode;

public class Global {

	public static boolean isFirstStart = true;
	public static boolean isCheckApp = false;

	public static Activity currentActivity;
	public static String mQr_fn_name = "";

	public static ValueCallback<Uri> uploadMessage;
	public static ValueCallback<Uri[]> uploadMessageArr;

	public static String getWebUrl() {
		return mWebUrl;
	}
	public static String getSiInfoUrl() { return mSiInfoUrl; }
	public static String getScadaUrl() { return mScadaUrl; }
	/**
	 * parse rebuilds the login and menu URLs as the web URL plus a path from the XML, so a value
	 * set here is replaced the next time parse runs.
	 */
	public static String getLoginUrl() { return mLoginUrl; }
	public static void setLoginUrl(String url) { mLoginUrl = url; }
	public static String getMenuUrl() { return mMenuUrl; }
	public static void setMenuUrl(String url) { mMenuUrl = url; }

	/**
	 * Stored in preferences under AUTH_SERVER_URL, and read from the auth section of the XML.
	 */
	public static String getVersionUrl() {
		return versionUrl;
	}
	public static void setVersionUrl(String url) {
		versionUrl = url;
	}

	public static boolean getDebug() {
		return debug;
	}
	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}
	public static String getAppKey() {
		return appKey;
	}
	public static void setAppKey(String key) {
		appKey = key;
	}
	/**
	 * Unlike the cached URLs, parse reads this from the XML every time, so it is never taken from
	 * preferences.
	 */
	public static String getPhoneNumber() {
		return phoneNumber;
	}
	public static void setPhoneNumber(String number) { phoneNumber = number; }
	public static String getGssUrl() {
		return gssUrl;
	}
	public static void setGssUrl(String url) {
		gssUrl = url;
	}
	/**
	 * Falls back to NaverLayer.staticMapUrl when the XML has no naver url node.
	 */
	public static String getNaverUrl() { return naverUrl; }
	public static String getTmapAppKey() { return tmapAppKey; }
	public static void setTmapAppKey(String key) { tmapAppKey = key; }
	public static String getTmapBizAppKey() { return tmapBizAppKey; }
	public static void setTmapBizAppKey(String key) { tmapBizAppKey = key; }
	/*
	gss 패널
	 */

	public static class GssFacilityInfo {
		/**
		 * Splits gubun on commas and drops empty pieces, so "A,,B" gives [A, B] and an empty
		 * attribute gives an empty list.
		 */
		public GssFacilityInfo(Node element) {
			this.alias = getAttrValue(element, "alias");
			this.tableName = getAttrValue(element, "table");
			this.keyName = getAttrValue(element, "key");
			this.scada = getAttrValue(element, "scada");

			this.hint = getAttrValue(element, "hint");

			String[] items = getAttrValue(element, "gubun").split(",");
			for( String item : items ) {
				if( item.length() == 0 ) { continue; }
				this.gubun.add(item);
			}
		}

		/**
		 * Maps a label to its code by prefix, e.g. parseCode("type", "지역…") returns "20". For
		 * kne_user_gb and type, an unmatched label throws. For kne_gear_type, an unmatched label
		 * falls through and is returned unchanged. Any other dataset returns the code as given.
		 */
		public String parseCode(String dataset, String code) throws Exception {
			if( "kne_user_gb".equals(dataset) ) {
				if( code.startsWith("사용자") ) { return "10"; }
				if( code.startsWith("공급자") ) { return "20"; }
				throw new Exception(dataset + " 값을 알 수 없음 - " + code);
			}

			if( "kne_gear_type".equals(dataset) ) {
				if( code.startsWith("전동식") ) { return "10"; }
				if( code.startsWith("수동식") ) { return "20"; }
				if( code.startsWith("해당무") ) { return "998"; }
				if( code.equals("") ) { return "998"; }
			}

			if( "type".equals(dataset) ) {
				if( code.startsWith("지구") ) { return "10"; }
				if( code.startsWith("지역") ) { return "20"; }
				if( code.startsWith("전용") ) { return "30"; }
				if( code.startsWith("구역") ) { return "40"; }
				throw new Exception(dataset + " 값을 알 수 없음 - " + code);
			}

			return code;
		}

		public String alias;
		public String tableName;
		public String keyName;
		public String scada;
		public List<String> gubun = new ArrayList<String>();
		public String hint;
	}

	public static class GssSearchItemInfo {
		/**
		 * fieldAlias comes from the child field element whose name equals this.field. The last
		 * match wins, and it stays null when none matches. A failure in the lookup is only
		 * toasted, so the object is still built.
		 */
		public GssSearchItemInfo(Node element) {
			this.node = element;
			this.dataSet = getAttrValue(element, "dataset");
			this.alias = getAttrValue(element, "alias");
			this.tableName = getAttrValue(element, "table");
			this.field = getAttrValue(element, "field");
			this.webField = getAttrValue(element, "webField");
			this.like = getAttrValue_bool(element, "like");
			this.hidden = getAttrValue_bool(element, "hidden");
			this.select = getAttrValue_bool(element, "select");

			try {
				NodeList fields = selectNodes(element, "field");
				for( int i = 0; i < fields.getLength(); ++i ) {
					Node node1 = fields.item(i);
					String name = getAttrValue(node1, "name");
					if( this.field.equals(name) ) {
						this.fieldAlias = getAttrValue(node1, "alias");
					}
				}
			}
			catch( Exception e ) {
				MapApplication.toast(e.getMessage());
			}
		}
		public Node node;
		public boolean like;
		public String dataSet;
		public String alias;
		public String tableName;
		public String field;
		public String webField;
		public String fieldAlias;
		public boolean hidden;
		public boolean select;

		/**
		 * An empty webField means the plain field name is used, so field "A" with webField ""
		 * returns "A".
		 */
		public String getWebField() {
			if( this.webField.length() == 0 ) { return this.field; }
			return this.webField;
		}
	}

	/**
	 * Keyed by table name, so a later facility item with the same table replaces the earlier one.
	 */
	public static HashMap<String, GssFacilityInfo> facilityInfo = new HashMap<String, Global.GssFacilityInfo>();
	/**
	 * Keeps every search item in XML order, hidden ones included; getSearchItemInfo(int) indexes
	 * into this list.
	 */
	public static ArrayList<GssSearchItemInfo> searchInfo = new ArrayList<GssSearchItemInfo>();
	/* key: tableName, value: GssSearchItemInfo */
	public static HashMap<String, GssSearchItemInfo> searchInfoMap = new HashMap<String, GssSearchItemInfo>();
	/**
	 * Holds the table name of each search item whose select flag is set, as both key and value.
	 */
	public static HashMap<String, String> selectMap = new HashMap<String, String>();
	private static String mMenuUrl;
	private static String mLoginUrl;
	private static String mWebUrl;
	private static String mSiInfoUrl;
	private static String mScadaUrl;
	private static String gssUrl;
	private static String versionUrl;
	private static String appKey;
	private static String phoneNumber;
	private static String tmapAppKey;
	private static String tmapBizAppKey;
	private static String naverUrl;
	private static boolean debug;
	/**
	 * Set only after initialize finishes, so later calls return at once until refresh clears it.
	 */
	private static boolean initialized;


	/**
	 * Resetting these four to the "-1" marker makes parse reload them from the XML under the tag
	 * for the new mode. The tmap and naver fields are not reset and must already hold values from
	 * initialize. The initialized flag is left unchanged.
	 */
	public static void appTypeChange(boolean isDebug) {

		setDebug(isDebug);
		mWebUrl = DEFAULT_SETTING_VALUE;
		versionUrl = DEFAULT_SETTING_VALUE;
		gssUrl = DEFAULT_SETTING_VALUE;
		appKey = DEFAULT_SETTING_VALUE;

		Document doc = getDocument();
		parse(doc);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MapApplication.getAppContext());
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString("WEB_SERVER_URL", mWebUrl);
		ed.putString("GSS_SERVER_URL", gssUrl);
		ed.putString("AUTH_SERVER_URL", versionUrl);
		ed.putString("APP_KEY", appKey);
		ed.putString("APP_TYPE", String.valueOf(isDebug));
		// commit writes synchronously, so the new values are stored before this method returns.
		ed.commit();
	}

	//xml 재조회
	public static void initialize() {
		// Any exception is toasted and leaves initialized false, so the next call tries again.
		try {
			if( initialized ) { return; }

			// 캐시 읽기
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MapApplication.getAppContext());
			// A missing key yields "-1", the same marker parse checks, so that setting is then
			// filled from the XML.
			mWebUrl = preferences.getString("WEB_SERVER_URL","-1");
			versionUrl = preferences.getString("AUTH_SERVER_URL","-1");
			gssUrl = preferences.getString("GSS_SERVER_URL","-1");
			appKey = preferences.getString("APP_KEY","-1");
			tmapAppKey = preferences.getString("TMAP_APP_KEY","-1");
			tmapBizAppKey = preferences.getString("TMAP_BIZ_APP_KEY","-1");
			naverUrl = preferences.getString("NAVER_MAP_URL","-1");

			String isDebug = preferences.getString("APP_TYPE", DEFAULT_SETTING_VALUE);

			Document doc = getDocument();

			//앱 내부 value가 -1이면 xml에서 읽음
			//아니면 appType => debug로 적용
			if( isDebug.equals(DEFAULT_SETTING_VALUE) ) {
				// With no stored APP_TYPE, the XML debug text decides. Boolean.valueOf yields true
				// only for "true" in any case, so any other text means release mode.
				Node debugNode = selectSingleNode(doc, "//config/debug");
				String debugStr = debugNode.getTextContent();
				setDebug(Boolean.valueOf(debugStr));
			} else {
				setDebug(Boolean.valueOf(isDebug));
			}

		    // Must run after setDebug, because parse picks the REAL or TEST entries from the debug
		    // flag.
		    parse(doc);
			// parse catches its own exceptions, so this flag is set even when parse stopped
			// partway.
			initialized = true;

		} catch( Exception e ) {
			MapApplication.toast(e.getMessage());
		}
	}

	/**
	 * Cached preference values are loaded again, so the XML only fills those still at "-1".
	 */
	public static void refresh() {
		initialized = false;
		initialize();
	}

	/**
	 * Returns null when opening or parsing fails, after toasting the error. The stream is closed
	 * in the finally block either way.
	 */
	private static Document getDocument() {

		Document doc = null;
		InputStream is = null;
		try {
			// 외부 저장소의 gss.xml이 있으면 우선 사용, 없으면 assets의 기본 설정
			String path = String.format("%s/gss.xml", MapApplication.AppDirectory.getDirectory(MapApplication.AppDirectory.SdRootApp));
			File file = new File(path);
			// A gss.xml in the app's SD root directory takes precedence over the copy bundled in
			// assets.
			if( file.exists() ) {
				is = new FileInputStream(file);
			}
			else {
				is = MapApplication.getAppContext().getAssets().open("config/gss.xml");
			}
			doc = openDocument(is);
		}
		catch( Exception e ) {
			MapApplication.toast(e.getMessage());
		}
		finally {
			StreamUtil.closeStream(is);
		}

		return doc;
	}

	/**
	 * Every step shares one try block, so the first missing required node stops all later steps
	 * and is only toasted.
	 */
	private static void parse(Document doc) {

		try {
			String tag = "REAL";
			if( Global.getDebug() ) { tag = "TEST"; }

			Node node;
			String logLevel;

			// Read before anything else; if the logLevel node is absent, nothing below it in parse
			// runs.
			logLevel = XMLHelper.selectSingleNode(doc, "//config/logLevel").getTextContent();


			// The tmap keys are optional: when their node is absent, the "-1" marker is kept.
			if(tmapAppKey.equals(DEFAULT_SETTING_VALUE)) {
				node = XMLHelper.selectSingleNode(doc, "//config/tmap_app_key");
				tmapAppKey = node != null ? node.getTextContent() : tmapAppKey;
			}
			if(tmapBizAppKey.equals(DEFAULT_SETTING_VALUE)) {
				node = XMLHelper.selectSingleNode(doc, "//config/tmap_biz_app_key");
				tmapBizAppKey = node != null ? node.getTextContent() : tmapBizAppKey;
			}

			if(naverUrl.equals(DEFAULT_SETTING_VALUE)) {
				node = XMLHelper.selectSingleNode(doc, "//config/naver/url");
				naverUrl = node != null ? node.getTextContent() : NaverLayer.staticMapUrl;
			}

			//<!-- REAL, TEST -->
			if(mWebUrl.equals(DEFAULT_SETTING_VALUE)) {
				// Chooses the url element whose type attribute matches the tag, REAL in release
				// mode and TEST in debug.
				node = XMLHelper.selectSingleNode(doc, "//config/web/server/url[@type='" + tag + "']");
				mWebUrl = node.getTextContent();
			}
			node = XMLHelper.selectSingleNode(doc, "//config/web/server/login");
			// Plain concatenation, so a base without a trailing slash and a path starting with one
			// give the joined URL; no separator is added.
			mLoginUrl = mWebUrl + node.getTextContent();

			node = XMLHelper.selectSingleNode(doc, "//config/web/server/menu");
			mMenuUrl = mWebUrl + node.getTextContent();

			node = XMLHelper.selectSingleNode(doc, "//config/web/server/siInfo");
			mSiInfoUrl = mWebUrl + node.getTextContent();

			node = XMLHelper.selectSingleNode(doc, "//config/web/server/scada");
			mScadaUrl = mWebUrl + node.getTextContent();

			if(versionUrl.equals(DEFAULT_SETTING_VALUE)) {
				node = XMLHelper.selectSingleNode(doc, "//config/auth/url[@type='" + tag + "']");
				versionUrl = node.getTextContent();
			}
			if(appKey.equals(DEFAULT_SETTING_VALUE)) {
				node = XMLHelper.selectSingleNode(doc, "//config/auth/appKey");
				appKey = node.getTextContent();
			}

			node = XMLHelper.selectSingleNode(doc, "//config/auth/phoneNumber");
			phoneNumber = node.getTextContent();

			//gss
			if(gssUrl.equals(DEFAULT_SETTING_VALUE)) {
				node = XMLHelper.selectSingleNode(doc, "//config/gss/server/url[@type='" + tag + "']");
				gssUrl = node.getTextContent();
			}

			node = XMLHelper.selectSingleNode(doc, "//config/gss/center");
			// The map center text is handed to GeoPoint.parse and passed on to GssConfig.
			GeoPoint center = GeoPoint.parse(node.getTextContent());

			NodeList nodes = XMLHelper.selectNodes(doc, "//scales/element");
			List<Integer> scales = new ArrayList<>();
			for( int i = 0; i < nodes.getLength(); i++ ) {
				node = nodes.item(i);
				// Each scale is parsed with MathUtil.atoi and the list is sorted ascending, e.g.
				// 5000, 1000, 2500 becomes 1000, 2500, 5000.
				scales.add(MathUtil.atoi(node.getTextContent()));
			}
			Collections.sort(scales);

			// Runs after gssUrl is resolved, so GssConfig gets the cached or mode-specific server
			// URL.
			GssConfig.getInstance().initialize(gssUrl, center, scales, logLevel);

			// gss facility 정보
			nodes = XMLHelper.selectNodes(doc, "//facility/item");
			// Cleared before refilling so that a repeated parse does not keep entries from an
			// earlier document.
			facilityInfo.clear();
			for( int i = 0; i < nodes.getLength(); i++ ) {
				node = nodes.item(i);
				GssFacilityInfo info = new GssFacilityInfo(node);
				facilityInfo.put(info.tableName, info);
			}

			// gss 검색정보
			nodes = XMLHelper.selectNodes(doc, "//search/item");
			searchInfo.clear();
			searchInfoMap.clear();
			selectMap.clear();
			for( int i = 0; i < nodes.getLength(); i++ ) {
				node = nodes.item(i);
				GssSearchItemInfo info = new GssSearchItemInfo(node);
				searchInfo.add(info);
				// The list keeps duplicates, but the map keeps only the last item for each table.
				searchInfoMap.put(info.tableName, info);
				if( info.select ) {
					selectMap.put(info.tableName, info.tableName);
				}
			}

			// Builds table name to a map of its required field names, each name stored as both key
			// and value.
			nodes = XMLHelper.selectNodes(doc, "//reqFacilityField/table");
			reqFacilityFieldMap.clear();
			for( int i = 0; i < nodes.getLength(); i++ ) {
				Node tableNode = nodes.item(i);
				String tableName = getAttrValue(tableNode, "name");
				HashMap<String, Object> fields = new HashMap<String, Object>();
				reqFacilityFieldMap.put(tableName, fields);

				NodeList fieldNodes = XMLHelper.selectNodes(tableNode, "field");
				for( int j = 0; j < fieldNodes.getLength(); j++ ) {
					Node fieldNode = fieldNodes.item(j);
					String fieldName = getAttrValue(fieldNode, "name");
					fields.put(fieldName, fieldName);
				}
			}
		}
		catch( Exception e ) {
			MapApplication.toast(e.getMessage());
		}
	}

	/**
	 * 숨김이 아닌 검색항목 별칭들
	 */
	public static String[] getSearchAliases() {
		// Hidden items are skipped, so a position in this array need not match the same index in
		// searchInfo.
		ArrayList<String> list = new ArrayList<String>();
		for( GssSearchItemInfo itemInfo : searchInfo ) {
			if( itemInfo.hidden ) { continue; }
			list.add(itemInfo.alias);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 정보조회 항목
	 */
	public static GssSearchItemInfo getSearchItemInfo(int index) {
		// The index counts hidden items too; an index out of range throws
		// IndexOutOfBoundsException.
		return searchInfo.get(index);
	}

	/**
	 * 정보조회 항목
	 */
	public static GssSearchItemInfo getSearchItemInfo(String tableName) {
		// A linear scan that returns the first item for the table, whereas searchInfoMap holds the
		// last, and null when none matches.
		for( GssSearchItemInfo si : searchInfo ) {
			if( si.tableName.equals(tableName) ) { return si; }
		}
		return null;
	}

	/**
	 * 시설물 정보
	 */
	public static GssFacilityInfo getFacilityInfo(String tableName) {
		// Returns null for a table that the XML did not list.
		if( !facilityInfo.containsKey(tableName) ) { return null; }
		return facilityInfo.get(tableName);
	}

	public static boolean hasSearchTable(String tableName) {
		return searchInfoMap.containsKey(tableName);
	}

	/**
	 * Doubles the sample size while both halved dimensions, divided by it, stay at or above the
	 * request. For example, 4000x3000 with a request of 1000x1000 gives halves of 2000 and 1500.
	 * Size 1 passes and becomes 2, but 1500/2 = 750 < 1000 stops, so the result is 2. An image
	 * already within bounds gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;
		if( height > reqHeight || width > reqWidth ) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while( (halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth ) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * 테이블별 필수 시설물 필드 (key: 테이블명)
	 */
	public static HashMap<String, HashMap<String, Object>> reqFacilityFieldMap = new HashMap<String, HashMap<String, Object>>();

	/**
	 * Sentinel for "not set", shared by the preference defaults and the checks in parse.
	 */
	private static final String DEFAULT_SETTING_VALUE = "-1";
}
