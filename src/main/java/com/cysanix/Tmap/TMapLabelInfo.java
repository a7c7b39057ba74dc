package com.cysanix.Tmap;

/**
 * Reverse label reply: id, poiLat, poiLon and name of the poiInfo element.
 */
public class TMapLabelInfo {
	public String id;
	public String labelLat;
	public String labelLon;
	public String labelName;
}
