package com.cysanix.Tmap;

/**
 * One business category of the categories reply; the lower code and name come only with a codeType.
 */
public class BizCategory {
	public String upperBizCode;
	public String upperBizName;
	public String middleBizCode;
	public String middleBizName;
	public String lowerBizCode;
	public String lowerBizName;
}
