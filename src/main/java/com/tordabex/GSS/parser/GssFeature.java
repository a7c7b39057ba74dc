/*
 * Holds one feature taken from a parsed service reply: an ordered list of key/value attributes, a
 * table name, an rwo string and a geometry whose kind is given by mGeoType. SelectParser fills
 * these public fields directly, and the accessors then derive short names, look up attributes and
 * build JSON or string forms of the location. A point keeps its coordinate in mGeoLocation, while
 * chains and areas keep their vertices in mGeoInfo, so every reader switches on mGeoType to pick
 * the right field. The Parcelable part writes and reads the fields in one fixed order so a feature
 * can be passed between Android components.
 */
package com.tordabex.GSS.parser;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordabex.Util.GisUtil;
import com.tordabex.Util.KeyValuePair;
import com.tordabex.Util.Utility;
import com.tordabex.map.base.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GssFeature implements Parcelable {

    /**
     * Attribute entry that adds nothing to KeyValuePair; as filled by SelectParser, the key is the
     * element's full name, possibly namespace-prefixed, and the value is its text.
     */
    public static class GssFeatureItem extends KeyValuePair<String, String> {

    }

    /**
     * Holds the gml:id attribute when parsed by SelectParser; it is null until set, and getRwo and
     * getRwoKeyOnly turn null into an empty string.
     */
    public String mRwo = null;
    /**
     * Element name of the feature node; getTableNameOnly keeps only the text after its last dot.
     */
    public String mTable;
    public String mManage_id;
    public List<GssFeatureItem> mFeatures;


    /**
     * Vertices of a chain or area; it stays empty for points, whose coordinate lives in
     * mGeoLocation.
     */
    public List<GeoPoint> mGeoInfo;

    /**
     * Single coordinate for GEO_POINT features; it may be null.
     */
    public GeoPoint mGeoLocation;

    /**
     * Geometry kinds stored in mGeoType; GEO_NONE means no geometry was parsed, and
     * isEmptyGeometry tests exactly that.
     */
    public static final int GEO_NONE = 0;

    public static final int GEO_POINT = 1;
    public static final int GEO_CHAIN = 2;
    public static final int GEO_AREA = 3;

    public int mGeoType = GEO_NONE;

    public GssFeature() {
        mFeatures = new ArrayList<>();
        mGeoInfo = new ArrayList<>();
    }

    /**
     * 특정 피처를 복제 함 (속성 항목은 공유됨)
     */
    public GssFeature(GssFeature src) {
        super();

        // Fresh lists mean adding or removing entries on the copy leaves the source lists
        // untouched. The GeoPoint objects in mGeoInfo are still the same instances, while
        // mGeoLocation gets a new GeoPoint.
        mFeatures = new ArrayList<>();
        mGeoInfo = new ArrayList<>();

        mFeatures.addAll(src.mFeatures);
        mGeoInfo.addAll(src.mGeoInfo);
        mGeoType = src.mGeoType;
        if (src.mGeoLocation != null)
            mGeoLocation = new GeoPoint(src.mGeoLocation.x, src.mGeoLocation.y);

        mTable = src.mTable;
        mRwo = src.mRwo;
    }

    public boolean isEmptyGeometry() {
        return mGeoType == GEO_NONE;
    }

    /**
     * Linear search that returns the first item whose key equals the argument, either as stored or
     * after Utility.removeSmallWorldNamespace. selected is reset to null after each miss, so the
     * loop ends with null when nothing matched.
     */
    public GssFeatureItem findItem(String key) {
        GssFeatureItem selected = null;

        for(int i=0; i < mFeatures.size(); i++) {
            selected = mFeatures.get(i);
            if (selected.key.equals(key)) {
                break;
            }
            if (Utility.removeSmallWorldNamespace(selected.key).equals(key)) {
                break;
            }

            selected = null;
        }

        return selected;
    }

    // region Parcel
    public static final Creator<GssFeature> CREATOR = new Creator<GssFeature>() {

        @Override
        public GssFeature createFromParcel(Parcel source) {
            return new GssFeature(source);
        }

        @Override
        public GssFeature[] newArray(int size) {
            return new GssFeature[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: rwo, table, attribute count and
     * key/value pairs, geometry type, vertex count and x/y pairs, then a flag, with the location
     * read only when the flag is positive. A change to one side must be mirrored in the other, or
     * later fields are read from the wrong positions.
     */
    public GssFeature(Parcel in) {
        mFeatures = new ArrayList<>();
        mGeoInfo = new ArrayList<>();

        mRwo = in.readString();
        mTable = in.readString();

        GssFeatureItem kvp;
        int counter = in.readInt();
        for (int i = 0; i < counter; i++) {
            kvp = new GssFeatureItem();
            kvp.key = in.readString();
            kvp.value = in.readString();
            mFeatures.add(kvp);
        }

        mGeoType = in.readInt();
        counter = in.readInt();
        GeoPoint point;
        for (int i = 0; i < counter; i++) {
            point = new GeoPoint();
            point.x = in.readFloat();
            point.y = in.readFloat();
            mGeoInfo.add(point);
        }

        int hasLocation = in.readInt();
        if (hasLocation > 0) {
            mGeoLocation = new GeoPoint();
            mGeoLocation.x = in.readFloat();
            mGeoLocation.y = in.readFloat();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Example of the layout: one attribute, a point location and no vertices write rwo, table,
        // 1, key, value, 1, 0, 1, x, y.
        dest.writeString(mRwo);
        dest.writeString(mTable);

        dest.writeInt(mFeatures.size());
        GssFeatureItem kvp;
        for (int i = 0; i < mFeatures.size(); i++) {
            kvp = mFeatures.get(i);
            dest.writeString(kvp.key);
            dest.writeString(kvp.value);
        }

        dest.writeInt(mGeoType);
        dest.writeInt(mGeoInfo.size());

        GeoPoint pt;
        for (int i = 0; i < mGeoInfo.size(); i++) {
            pt = mGeoInfo.get(i);
            dest.writeFloat(pt.x);
            dest.writeFloat(pt.y);
        }

        // Flag 1 or 0 marks whether coordinates follow, because a null location has no coordinates
        // to write.
        if (mGeoLocation != null) {
            dest.writeInt(1);
            dest.writeFloat(mGeoLocation.x);
            dest.writeFloat(mGeoLocation.y);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * 확장된 table 명칭에서 네임스페이스를 제거하고 테이블 명만 가져오기.
     */
    public String getTableNameOnly() {
        // Returns the text after the last dot, so "a.b.c" gives "c". A name with no dot, a name
        // ending in a dot, or null gives "".
        if (mTable == null) return "";
        int nIndex = mTable.lastIndexOf(".");
        if (nIndex < 0) return "";
        if (nIndex+1 >= mTable.length()) return "";

        return mTable.substring(nIndex+1);
    }

    public String getRwo() {
        return mRwo == null ? "" : mRwo;
    }
    /**
     * rwo 명칭에서 마지막 "Z" 이후의 키 값만 가져오기.
     */
    public String getRwoKeyOnly() {
        // For example, "abcZ123" gives "123". Null, no Z, or a Z as the last character gives "".
        // Only the last uppercase Z counts.
        if (mRwo == null) return "";
        int nIndex = mRwo.lastIndexOf("Z");
        if (nIndex < 0) return "";
        if (nIndex+1 >= mRwo.length()) return "";

        return mRwo.substring(nIndex+1);
    }

    public String getManageId() {
        // Matches only this literal prefixed key, unlike findItem, and returns the first match's
        // value, or "" when none is found.
        for (int i = 0; i < mFeatures.size(); i++) {
            GssFeatureItem item = mFeatures.get(i);
            if (item.key.equals("sw:kgf_manage_id")) {
                return item.value;
            }
        }
        return "";
    }

    public String getFacName() {
        // Same literal-key lookup as getManageId; the result is "" when the key is absent.
        for (int i = 0; i < mFeatures.size(); i++) {
            GssFeatureItem item = mFeatures.get(i);
            if (item.key.equals("sw:kgf_fac_name")) {
                return item.value;
            }
        }
        return "";
    }

    /**
     * Point features return mGeoLocation, which may itself be null. Chains and areas return their
     * first vertex, or null when the vertex list is empty, and GEO_NONE returns null.
     */
    public GeoPoint getNaviTargetLocation() {
        GeoPoint targetLocation;
        switch (mGeoType) {
            case GEO_NONE:
                targetLocation = null;
                break;
            case GEO_POINT:
                targetLocation = mGeoLocation;
                break;
            default:
                if (mGeoInfo.size() == 0) {
                    targetLocation = null;
                } else {
                    targetLocation = mGeoInfo.get(0);
                }
                break;
        }
        return targetLocation;
    }

    /**
     * Builds {table, values:[{field, value}], geoType, rwo, gssXY} from the stripped table name,
     * namespace-stripped field names, the part of rwo after its last Z, and toOredLocation for the
     * coordinates.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("table", getTableNameOnly());
        JSONArray arr = new JSONArray();
        for (GssFeatureItem kvp : mFeatures) {
            JSONObject each = new JSONObject();
            each.put("field", Utility.removeSmallWorldNamespace(kvp.key));
            each.put("value", kvp.value);
            arr.put(each);
        }
        obj.put("values", arr);
        obj.put("geoType", mGeoType);
        obj.put("rwo", getRwoKeyOnly());
        obj.put("gssXY", toOredLocation());
        return obj;
    }

    /**
     * GEO_POINT relies on mGeoLocation being set, as SelectParser does whenever it picks that
     * type. Chain and area pass the whole vertex list to GisUtil.
     */
    public JSONArray toJSONArrayForLocation() throws JSONException {
        switch (mGeoType) {
            case GEO_NONE:
                return new JSONArray();
            case GEO_POINT:
                return GisUtil.toJSon(mGeoLocation);
            default:
                return GisUtil.toJSon(mGeoInfo);
        }
    }

    /**
     * Uses the same type dispatch as toJSONArrayForLocation but returns a string; GEO_NONE yields
     * "" and a point uses GeoPoint.toString.
     */
    public String toOredLocation() throws JSONException {
        switch (mGeoType) {
            case GEO_NONE:
                return "";
            case GEO_POINT:
                return mGeoLocation.toString();
            default:
                return GisUtil.toOredString(mGeoInfo);
        }
    }
    /**
     * 맵에 포함되지 않은 필드를 제거
     */
    public void removeFieldForMap(Map<String, Object> viewDispGroup) {
        // Compares namespace-stripped keys with the map's keys and drops items with no match; a
        // null map leaves every item in place.
        if (viewDispGroup == null) return;

        // Matches are collected first and removed after the loop, because removing from mFeatures
        // while iterating it would throw ConcurrentModificationException.
        ArrayList<GssFeatureItem> remove = new ArrayList<>();
        for(GssFeatureItem item : mFeatures) {
            if (!viewDispGroup.containsKey(Utility.removeSmallWorldNamespace(item.key))) {
                remove.add(item);
            }
        }
        mFeatures.removeAll(remove);
    }

    /**
     * 테이블별 ZEQUINM 값을 반환
     * @return 필요한 항목이 없는 경우에 대한 예외처리가 없음!
     */
    public String getZEQUINM() throws Exception {
        // Picks a format by the stripped table name. Most formats join a press value, the first
        // two characters of a district value (trimmed), a fixed tag and a code. For
        // kne_locatewirebox, press "A", district "01x" and code "7" give "A01-LB-7". Each field
        // used must exist, since findItem returns null otherwise, and district values need at
        // least two characters for substring.
        String tableName = getTableNameOnly();
        String format = "%s";

        if (tableName.equals("kne_locatewirebox")) {
            format = "%s%s-LB-%s";
            return String.format(format,
                    this.findItem("kne_press").value,
                    this.findItem("kne_c_dist").value.substring(0,2).trim(),
                    this.findItem("kne_lb_code").value);
        } else if (tableName.equals("gd_main")) {
            format = "%s";
            return String.format(format,
                    this.findItem("kne_c_bunho").value);
        } else if (tableName.equals("kne_special1")) {
            format = "%s%s-S1-%s";
            return String.format(format,
                    this.findItem("kne_press").value,
                    this.findItem("kne_s_dist").value.substring(0,2).trim(),
                    this.findItem("kne_c_code").value);
        } else if (tableName.equals("kne_special2")) {
            format = "%s%s-S2-%s";
            return String.format(format,
                    this.findItem("kne_press").value,
                    this.findItem("kne_s_dist").value.substring(0,2).trim(),
                    this.findItem("kne_c_code").value);
        } else if (tableName.equals("kne_special3")) {
            format = "%s%s-S3-%s";
            return String.format(format,
                    this.findItem("kne_press").value,
                    this.findItem("kne_s_dist").value.substring(0,2).trim(),
                    this.findItem("kne_c_code").value);
        } else if (tableName.equals("cp_test_station")) {
            format = "%s%s-TB-%s";
            return String.format(format,
                    this.findItem("kne_press").value,
                    this.findItem("kne_c_dist").value.substring(0,2).trim(),
                    this.findItem("number").value);
        } else if (tableName.equals("gd_valve")) {
            format = "%s%s-VB-%s";
            return String.format(format,
                    this.findItem("pressure").value,
                    this.findItem("kne_c_dist").value.substring(0,2).trim(),
                    this.findItem("valve_id").value);
        } else if (tableName.equals("kne_gwb")) {
            format = "%s%s-WB-%s";
            return String.format(format,
                    this.findItem("kne_press").value,
                    this.findItem("kne_c_dist").value.substring(0,2).trim(),
                    this.findItem("kne_wb_code").value);
        } else if (tableName.equals("kne_gantir")) {
            format = "%s";
            return String.format(format,
                    this.findItem("kne_mname").value);
        } else if (tableName.equals("cp_rectifier")) {
            format = "%s";
            return String.format(format,
                    this.findItem("kne_mname").value);
        } else if (tableName.equals("gd_regulating_station")) {
            format = "%s";
            return String.format(format,
                    this.findItem("name").value);
        } else if (tableName.equals("kne_pcr_data")) {
            format = "%s";
            return String.format(format,
                    this.findItem("kne_mname").value);
        } else if (tableName.equals("gd_meter")) {
            format = "%s";
            return String.format(format,
                    this.findItem("kne_hname").value);
        } else if (tableName.equals("kne_regulator")) {
            format = "%s";
            return String.format(format,
                    this.findItem("name").value);
        } else {
            // Tables outside the handled list get an exception rather than a default value.
            throw new Exception("ZEQUINM을 지원하지 않습니다");
        }
    }
}
