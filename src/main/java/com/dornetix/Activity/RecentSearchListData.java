/*
 * Holds the date string and name of one recent search entry, as read by RecentSearchListAdapter.
 */
package com.dornetix.Activity;

public class RecentSearchListData {
	
	private String mDate = null;
	private String mName = null;
	
    public RecentSearchListData(String date, String name) {
    	
    	mDate = date;
    	mName= name;
    }
    
    public String getDate() {
    	return mDate;
    }
    
    public String getName() {
    	return mName;
    }
    
}
