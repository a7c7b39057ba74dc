/*
 * Shows the outage features from OutageActivity.OutageResult.list whose table name matches the
 * "table" intent extra, as a checkable list. onCreate builds the adapter through init and then
 * checks every row. Each tap flips one row's check, and getSelectedFeatureList returns the
 * features still checked.
 */
package com.dornetix.Activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tordabex.GSS.parser.GssFeature;
import com.tordabex.GSS.parser.GssFeatureList;

public class OutageWebListActivity extends ListActivity {
	private OutageWebListAdapter outageWebListAdapter;
	private int mSelectedPosition = -1;
	private Global.GssSearchItemInfo si;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.currentActivity = this;
		
		init();

		// Every row starts checked, so without any taps getSelectedFeatureList returns all
		// matching features.
		this.outageWebListAdapter.setAllChecked(true);
		this.outageWebListAdapter.notifyDataSetChanged();
	}
	
	private void init() {
		try {
			String table = getIntent().getStringExtra("table");
			si = Global.getSearchItemInfo(table);
			
			GssFeatureList outageList = new GssFeatureList();
			
			if(OutageActivity.OutageResult.list != null) {
				for(GssFeature feature : OutageActivity.OutageResult.list) {
					// Keeps only features of the requested table, compared without regard to case;
					// other tables are skipped.
					if(table.equalsIgnoreCase(feature.getTableNameOnly()) == false) continue;
					
					outageList.add(feature);
				}
			}
		
			outageWebListAdapter = new OutageWebListAdapter(this, outageList, si);
			getListView().setAdapter(outageWebListAdapter);
			getListView().setOnItemClickListener(mItemClickListener);
		}
		catch(Exception e) {
			System.out.println("====> OutageWebListActivity"+e.getMessage());
		}
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Toggles the tapped row's flag and redraws, so its checkbox shows the new state.
			outageWebListAdapter.setChecked(position);
			outageWebListAdapter.notifyDataSetChanged();
		}
	};

	public GssFeatureList getSelectedFeatureList() {
		return this.outageWebListAdapter.getCheckedList();
	}
}
