/*
 * Parses a JSON array of tablespace objects into nested lookup lists and answers lookups by
 * "sw:view.table" key plus a field name. Each array element that has "sw_view" becomes a
 * VmdsTableSpace. Each of its "collections" entries that has "name" becomes a VmdsTable, whose
 * "sw_field" object fills a string map. findFieldValue splits the key, finds the tablespace and
 * then the table by case-insensitive name, and reads the field from the map. JSON errors are
 * printed, and whatever was built before the error is kept.
 */
package com.dornetix.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VmdsFields {
	
	/**
	 * Rebuilt by every parse call; lookups search it in insertion order.
	 */
	ArrayList<VmdsTableSpace> listVts = new ArrayList<VmdsTableSpace>();
	
	public VmdsFields(String jsonStr) {
		parse(jsonStr);
	}
	
	public void parse(String jsonStr) {
		
		// Clearing first makes a second parse replace the old content instead of adding to it.
		listVts.clear();
		
		// A malformed string, or an element that is not an object, throws and skips the remaining
		// elements.
		try {
			JSONArray tablespaceList = new JSONArray(jsonStr);
			
			for(int i=0; i<tablespaceList.length(); i++) {
				JSONObject tablespace = tablespaceList.getJSONObject(i);
				
				// tablespace 노드 하나 추가.
				if(tablespace.has("sw_view") == true) {
					addTablespace(tablespace);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void addTablespace(JSONObject tablespace) {
		
		VmdsTableSpace vts = new VmdsTableSpace();
		
		try {
			vts.sw_view = tablespace.getString("sw_view");
			
			if(tablespace.has("collections") == true) {
				JSONArray tableList = tablespace.getJSONArray("collections");
				vts.addVmdsTables(tableList);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Added even if reading collections threw, so a tablespace may hold only the tables read
		// before the error.
		listVts.add(vts);
		
	}
	
	/**
	 * The first case-insensitive match wins, so "VIEW" finds "view"; returns null when nothing
	 * matches.
	 */
	public VmdsTableSpace getTablespace(String sw_view) {
		
		for(int i=0; i<listVts.size(); i++) {
			VmdsTableSpace vt = listVts.get(i);
			
			if( vt.sw_view.equalsIgnoreCase(sw_view) ) {
				return vt;
			}
		}
		
		return null;
	}
	
	public String findFieldValue(String key, String field) {
		
		// Removes every "sw:" occurrence, not only a leading one.
		key = key.replace("sw:", "");
		
		// The regex splits on a literal dot, for example "sw:abc.def" becomes ["abc", "def"]; a
		// key with no dot has no second element, so indexing it throws
		// ArrayIndexOutOfBoundsException, and parts after the second are ignored.
		String  splitKey[] = key.split("\\.");
		
		String sw_view = splitKey[0];
		String table   = splitKey[1];
		
		VmdsTableSpace tablespace = getTablespace(sw_view);
		if(tablespace == null) {
			return null;
		}
		
		VmdsTableSpace.VmdsTable vt = tablespace.getTable(table);
		if(vt == null) {
			return null;
		}
		
		// Also returns null when the table exists but has no such field.
		return vt.findField(field);
		
	}
	
	public class VmdsTableSpace {

		public String sw_view;
		public ArrayList<VmdsTable> listVt; 
		
		public VmdsTableSpace() {
			listVt = new ArrayList<VmdsTable>();
		}
		
		/**
		 * Entries without "name" are skipped; a non-object entry throws and ends the loop for the
		 * rest.
		 */
		public void addVmdsTables(JSONArray arrVmdsTables) {
			
			try {
			
				for(int i=0; i<arrVmdsTables.length(); i++) {
					
					JSONObject vmdsTable = arrVmdsTables.getJSONObject(i);
					
					if(vmdsTable.has("name") == true) {
						addVmdsTableFields(vmdsTable);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * The table is added only after all of its fields are read, so a missing "sw_field" drops
		 * the whole table; "desc" is optional and otherwise stays null.
		 */
		private void addVmdsTableFields(JSONObject nodeTable) {
			
			VmdsTable vt = new VmdsTable();
			
			try {
				
				vt.name = nodeTable.getString("name");
				if(nodeTable.has("desc") == true) {
					vt.desc = nodeTable.getString("desc");
				}
				
				JSONObject nodeSwField = nodeTable.getJSONObject("sw_field");
				// Every key of the sw_field object is copied into the table's map.
				Iterator<String> iter = nodeSwField.keys();
				while(iter.hasNext()) {
					
					String key = iter.next();
					
					vt.addField(key, nodeSwField.getString(key));
				}
				
				listVt.add(vt);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public VmdsTable getTable(String vmdsTable) {
			
			for(int i=0; i<listVt.size(); i++) {
				VmdsTable vt = listVt.get(i);
				
				if( vt.name.equalsIgnoreCase(vmdsTable) ) {
					return vt;
				}
			}
			
			return null;
		}
		
		public class VmdsTable {
			public String name;
			public String desc;
			public HashMap<String, String> fields;
			
			public VmdsTable() {
				fields = new HashMap<String, String>();
			}
			
			public void addField(String key, String value) {
				// Null keys or values are ignored rather than stored.
				if(key == null || value == null) {
					return;
				}
				
				fields.put(key, value);
			}
			
			public String findField(String key) {
				// Stripping "sw:" here too makes "sw:x" and "x" find the same entry; unlike view
				// and table names, field keys are case-sensitive.
				key = key.replace("sw:", "");
				return fields.get(key);
			}
		}
	}
}
