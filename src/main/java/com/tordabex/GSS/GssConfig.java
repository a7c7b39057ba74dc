/*
 * Holds the GSS server settings in a lazily created singleton: base URL, map centre, CRS, session
 * id, layer names and view scales sorted in ascending order. One of the initialize methods must
 * run first, because every static URL builder reads mUrl from the instance. The builders append
 * "service=..." straight after mUrl with no separator, so the stored URL must already end where
 * parameters can follow. parseOptions fills the session id, layers and scales from the server's
 * getOptions reply.
 */
package com.tordabex.GSS;

import com.tordabex.Util.GisUtil;
import com.tordabex.Util.LOG;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.MathUtil;
import com.tordabex.Util.XMLHelper;
import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.tool.TrailTool;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GssConfig {
	private static GssConfig instance;

	public static GssConfig getInstance() {
		if (instance == null) {
			instance = new GssConfig();
		}
		return instance;
	}

	public static final float MM_PER_PX = 0.26f;

	private String mUrl;
	private GeoPoint mCenter;
	public String mCRS = "";

	private String sessionID = "";
	private List<String> layers = new ArrayList<String>();
	public List<Integer> scales = new ArrayList<Integer>();
	public boolean mExcavationCheck = false;
    public boolean mPipe_thicknessCheck = false;

	/**
	 * Clears the session first, then reads the server URL and centre from the config XML. Scales
	 * come from every //scales/element and are sorted ascending.
	 */
	public void initialize(Document xmlDoc) throws Exception {
		clearSession();
		mUrl = XMLHelper.selectSingleNode(xmlDoc, "//config/gss/server/url").getTextContent();
		mCenter = GeoPoint.parse(XMLHelper.selectSingleNode(xmlDoc, "//config/gss/center").getTextContent());

		NodeList nodes;
		nodes = XMLHelper.selectNodes(xmlDoc, "//scales/element");
		scales.clear();
		for (int i = 0; i < nodes.getLength(); ++i) {
			Node node = nodes.item(i);
			scales.add(MathUtil.atoi(node.getTextContent()));
		}
		Collections.sort(scales);
	}

    /**
     * The caller's list becomes the scales list itself, so a later clearSession or parseOptions
     * empties or fills that same caller list.
     */
    public void initialize( String url, GeoPoint center, List<Integer> centerScales, String logLevel ) throws Exception {
        clearSession();
        mUrl = url;
        mCenter = center;
        scales = centerScales;
        mExcavationCheck = false;
        mPipe_thicknessCheck = false;
        LOG.setLogLevel(logLevel);
    }
	public void setCenter(GeoPoint newCenter) {
		mCenter = new GeoPoint(newCenter);
	}

	/**
	 * Returns a new point built from x and y, so callers cannot move the stored centre through it.
	 */
	public GeoPoint getCenter() {
		return new GeoPoint(mCenter.x, mCenter.y);
	}

	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Returns the live list; clearSession and parseOptions change it in place.
	 */
	public List<String> getLayer() {
		return layers;
	}

	public List<Integer> getScales() {
		return scales;
	}

	/**
	 * Both lists are emptied in place rather than replaced, so references already handed out see
	 * them become empty.
	 */
	public void clearSession() {
		sessionID = "";
		layers.clear();
		scales.clear();
	}

	/**
	 * Asks for view_scales, layers and ace_names; parseOptions reads only the first two.
	 */
	public static String getOptionsUrl() {
		return getInstance().mUrl + "service=map&method=getOptions&return_options=view_scales,layers,ace_names";
	}

	/**
	 * Layers and the centre are inserted as given, with no URL encoding; the centre uses
	 * GeoPoint.toString.
	 */
	public static String getMapUrl(int width, int height, int viewScale, String transparentLayers, GeoPoint center) {


		StringBuffer sbuf = new StringBuffer();

		sbuf.append(getInstance().mUrl);
		sbuf.append("service=map&");
		sbuf.append("image_format=png&");
		sbuf.append("pixel_width=" + width + "&");
		sbuf.append("pixel_height=" + height + "&");
		sbuf.append("allow_cache=true&");
		sbuf.append("view_scale=" + viewScale + "&");
		sbuf.append("layers=" + transparentLayers + "&");
		sbuf.append("centre=" + center.toString());
		return sbuf.toString();
	}

	/**
	 * Gss 좌표변환 url (GPS좌표->GSS 좌표)
	 */
	public static String getCoordTransformUrl(GeoPoint[] points) {
		StringBuilder sb = new StringBuilder();

		sb.append(getInstance().mUrl);
		sb.append("service=coordinate_system");
		sb.append("&method=transform");
		sb.append("&from_crs=" + "world_longlat_wgs84_degree");
		sb.append("&to_crs=" + "UTM-K_mm");
		sb.append("&points=");

		for (int i = 0; i < points.length; ++i) {
			if (i != 0)
				sb.append(",");
			sb.append(points[i].x).append(",").append(points[i].y);
		}

		return sb.toString();
	}

	public static String getPanUrl(int width, int height, String transparentLayers, float x, float y) {
		StringBuilder sb = new StringBuilder();
		sb.append(getInstance().mUrl);
		sb.append("service=map&");
		sb.append("method=pan&");
		// Float division turns the pixel drag into a fraction of the view: x = 50 with width = 500
		// gives delta_x=0.1.
		sb.append("delta_x=" + x / width + "&");
		sb.append("delta_y=" + y / height + "&");
		sb.append("pixel_width=" + width + "&");
		sb.append("pixel_height=" + height + "&");
		sb.append("allow_cache=true&");
		sb.append("layers=" + transparentLayers);

		return sb.toString();
	}

	/**
	 * An empty trail throws. A single point is sent as screen pixels with a 10-pixel hit radius,
	 * and two or more points are sent as a geographic area.
	 */
	public static String getFacilityInfoUrl(TrailTool trailTool) throws Exception {

		ArrayList<GeoPoint> points = trailTool.getPoints();
		if (points.size() == 0) {
			throw new Exception("시설물 정보 요청 좌표 정보 오류");
		}
		StringBuilder sb = new StringBuilder();
		sb.append(getInstance().mUrl).append("service=select").append("&result_type=all");
		if (points.size() == 1) {
			sb.append("&method=pointSelect").append("&pixel_point=").append(GisUtil.toCommaString(trailTool.getScreenPoints()))
					.append("&pixel_hit_radius=").append(10);
		} else {
			sb.append("&method=areaSelect").append("&area=").append(GisUtil.toCommaStringFromGeoPoints(points));
		}
		return sb.toString();
	};

	public static String getFacilityInfoUrlWithOverlay(TrailTool trailTool) throws Exception {

		ArrayList<GeoPoint> points = trailTool.getPoints();
		StringBuilder sb = new StringBuilder();
		// With fewer than four points, including none, this falls back to a pixel point select;
		// four or more use kneSelectArea with the stored CRS.
		if ( points.size() < 4) {
			sb.append(getInstance().mUrl).append("service=select").append("&result_type=all");
			sb.append("&method=pointSelect").append("&pixel_point=").append(GisUtil.toCommaString(trailTool.getScreenPoints()))
					.append("&pixel_hit_radius=").append(10);
		} else {
			sb.append(getInstance().mUrl).append("service=rwo_update").append("&itype=all");
			// instance is non-null here because getInstance ran on the line above.
			sb.append("&method=kneSelectArea").append("&crs=").append(instance.mCRS).append("&area=")
					.append(GisUtil.toCommaStringFromGeoPoints(points));
		}
		return sb.toString();
	}

	/**
	 * Selects the given objects on the named map, colours them ff0000 and asks the map to zoom to
	 * them.
	 */
	public static String selectObjects(String mapName, String objects) {

		StringBuilder sb = new StringBuilder();
		sb.append(getInstance().mUrl);
		sb.append("service=select").append("&method=selectObjects").append("&result_type=all").append("&map_update=zoom");
		sb.append("&map_name=").append(mapName);
		sb.append("&objects=").append(objects);
		sb.append("&colour=").append("ff0000");
		return sb.toString();
	};

	/**
	 * startPoint is inserted unencoded as the area, with the pipe diameter and compensation as
	 * given.
	 */
	public static String getPurgeUrl(String startPoint, double purgeDiameter, double compensate) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(getInstance().mUrl).append("service=rwo_update");
		sb.append("&method=purgeAnalysis").append("&crs=").append(instance.mCRS).append("&area=").append(startPoint)
				.append("&purge_diameter=").append(purgeDiameter).append("&compensate=").append(compensate);

		return sb.toString();
	}

	// 요청결과처리
	public void parseOptions(GssTask.GssOptionsTask optionTask) throws Exception {
		clearSession();

		Document xmlDoc = XMLHelper.openDocumentWithXml(optionTask.getBuffer());

		Node root = xmlDoc.getDocumentElement();
		NodeList child;
		String rootName = root.getNodeName();
		if (rootName.equals("return")) {
			sessionID = XMLHelper.getAttrValue(XMLHelper.selectSingleNode(root, "//service_response"), "session_id");

			child = XMLHelper.selectNodes(root, "//element[@key='layers']/array/element");
			for (int i = 0; i < child.getLength(); ++i) {
				Node node = child.item(i);
				layers.add(node.getTextContent());
			}

			child = XMLHelper.selectNodes(root, "//element[@key='view_scales']/hash/element");
			for (int i = 0; i < child.getLength(); ++i) {
				Node m = child.item(i);
				scales.add(MathUtil.atoi(m.getTextContent()));
			}
			Collections.sort(scales);

			MapApplication.toast("GSS 정보 수신 : 성공");
		} else if (rootName.equals("root")) {
			Node m = XMLHelper.selectSingleNode(root, "error/message");
			throw new Exception(m.getTextContent());
		} else {
			throw new Exception("옵션 헤더를 알 수 없음");
		}
	};

	public static String getQueryUrl(String tableName, String condition, int start, int limit) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(getInstance().mUrl).append("service=query").append("&method=query").append("&query_type=browser").append("&result_type=all");
		sb.append("&dataset_name=").append(tableName);
		sb.append("&feature_start=").append(start);
		sb.append("&feature_count=").append(limit);
		// Only the query condition is encoded, as EUC-KR; the table name goes in as given. start
		// and limit page the results.
		sb.append("&query=").append(URLEncoder.encode(condition, "EUC-KR"));

		return sb.toString();
	}

	public static String getOutageUrl(String startPoint, int outageType) throws Exception {

		StringBuilder sb = new StringBuilder();
		// startPoint and the analysis type are sent unencoded to the valve isolation trace.
		sb.append(getInstance().mUrl).append("service=valve_isolation_analysis").append("&method=runTrace");
		sb.append("&analysis_type=").append(outageType);
		sb.append("&start_objects=").append(startPoint);

		return sb.toString();

	}
};
