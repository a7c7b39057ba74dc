package com.cysanix.Tmap;

/**
 * One POI of a search reply; each field holds the text of the same-named reply element.
 */
public class TMapPOIItem {
	public String id;
	public String name;
	public String telNo;
	public String frontLat;
	public String frontLon;
	public String noorLat;
	public String noorLon;
	public String upperAddrName;
	public String middleAddrName;
	public String lowerAddrName;
	public String detailAddrName;
	public String firstNo;
	public String secondNo;
	public String upperBizName;
	public String middleBizName;
	public String lowerBizName;
	public String rpFlag;
	public String parkFlag;
	public String detailInfoFlag;
	public String desc;
	public String distance;
	public String roadName;
	public String buildingNo1;
	public String buildingNo2;
	public String merchanFlag;
	public String radius;
}
