package com.cysanix.Tmap;

/**
 * Reverse geocoding reply; each field holds the text of the reply element named without "str".
 */
public class TMapAddressInfo {
	public String strFullAddress;
	public String strAddressType;
	public String strCity_do;
	public String strGu_gun;
	public String strLegalDong;
	public String strLegalDongCode;
	public String strRi;
	public String strRoadName;
	public String strBuildingIndex;
	public String strBuildingName;
	public String strMappingDistance;
	public String strRoadCode;
	public String strBunji;
}
