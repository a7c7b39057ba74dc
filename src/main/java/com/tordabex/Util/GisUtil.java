package com.tordabex.Util;

import android.graphics.PointF;

import com.tordabex.map.base.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GisUtil {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    /** "x1,y1,x2,y2,..." of screen points. */
    public static String toCommaString(List<PointF> points) {
        StringBuilder sb = new StringBuilder();
        for (PointF pt : points) {
            if (sb.length() > 0) sb.append(',');
            sb.append(pt.x).append(',').append(pt.y);
        }
        return sb.toString();
    }

    /** "x1,y1,x2,y2,..." of map points. */
    public static String toCommaStringFromGeoPoints(List<GeoPoint> points) {
        StringBuilder sb = new StringBuilder();
        for (GeoPoint pt : points) {
            if (sb.length() > 0) sb.append(',');
            sb.append(pt.x).append(',').append(pt.y);
        }
        return sb.toString();
    }

    /** The points in order, each as GeoPoint.toString gives it ("x,y"), joined by '|': "x1,y1|x2,y2|...". */
    public static String toOredString(List<GeoPoint> points) {
        StringBuilder sb = new StringBuilder();
        for (GeoPoint pt : points) {
            if (sb.length() > 0) sb.append('|');
            sb.append(pt.toString());
        }
        return sb.toString();
    }

    /** [x,y] */
    public static JSONArray toJSon(GeoPoint pt) throws JSONException {
        JSONArray arr = new JSONArray();
        arr.put(pt.x);
        arr.put(pt.y);
        return arr;
    }

    /** [[x1,y1],[x2,y2],...] */
    public static JSONArray toJSon(List<GeoPoint> points) throws JSONException {
        JSONArray arr = new JSONArray();
        for (GeoPoint pt : points) {
            arr.put(toJSon(pt));
        }
        return arr;
    }

    /**
     * Reads back the points of toOredString ("x1,y1|x2,y2"), of a point's "x,y" and of toJSon's
     * arrays: the numbers in order, paired as x,y. Other text or an odd count of numbers throws.
     */
    public static ArrayList<GeoPoint> fromJSon(String text) {
        ArrayList<Float> nums = new ArrayList<>();
        Matcher m = NUMBER.matcher(text);
        while (m.find()) {
            nums.add(Float.parseFloat(m.group()));
        }
        if (nums.size() % 2 != 0 || !m.replaceAll("").matches("[\\s,|\\[\\]]*")) {
            throw new IllegalArgumentException("좌표정보가 올바르지 않습니다");
        }
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < nums.size(); i += 2) {
            points.add(new GeoPoint(nums.get(i), nums.get(i + 1)));
        }
        return points;
    }
}
