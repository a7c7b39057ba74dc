/*
 * Lists the features of one table for a tab hosted by OutageActivity. On start it keeps only the
 * entries of the shared OutageActivity.OutageResult.list whose table name matches the "table"
 * extra. Each row shows up to six label/value pairs defined by the "field" nodes of that table's
 * Global search configuration. A row click stores the position, and getSelectedFeature returns
 * that row's feature through the adapter.
 */
package com.dornetix.Activity;

import android.app.ListActivity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.GSS.parser.GssFeature;
import com.tordabex.GSS.parser.GssFeatureList;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.XMLHelper;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OutageListActivity extends ListActivity {
	/**
	 * Configuration entry for this table; its node's "field" children define the row columns.
	 */
	Global.GssSearchItemInfo searchItemInfo;
	/**
	 * Stays -1 until a row is clicked, so getSelectedFeature returns null until then.
	 */
	int mSelectedPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.currentActivity = this;
		initialize();
	}

	private void initialize() {
		try {
			Drawable d = getResources().getDrawable(R.drawable.list_selector);
			getListView().setSelector(d);
			
			String targetTable = getIntent().getStringExtra("table");
			
			searchItemInfo = Global.getSearchItemInfo(targetTable);
			
			GssFeatureList featureList = new GssFeatureList();
			if(OutageActivity.OutageResult.list != null) {
				for(GssFeature feature : OutageActivity.OutageResult.list) {
					String featureTable = feature.getTableNameOnly();
					// The match ignores case, so a feature table "GD_VALVE" is kept for the extra
					// "gd_valve".
					if(! targetTable.equalsIgnoreCase(featureTable))
						continue;
					
					featureList.add(feature);
				}
			}
			OutageListAdapter adapter = new OutageListAdapter(featureList);
			getListView().setAdapter(adapter);
		}catch(Exception e) {
			MapApplication.toast(e);
		}
	}

	private class OutageListAdapter  extends BaseAdapter {
		public GssFeatureList mData;
		/**
		 * Matches the six key/value TextView pairs bound in getView.
		 */
		final int fieldCount = 6;
		
	    public OutageListAdapter (GssFeatureList data) {
	        mData = data;
	    }
	    
	    @Override
	    public int getCount() {
	        return mData.size();
	    } 

	    @Override
	    public Object getItem(int position) {
	        return mData == null ? null : mData.get(position);
	    } 

	    @Override
	    public long getItemId(int position) {
	        return position;
	    } 

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        final ItemHolder holder;
	        // The row layout is inflated once and its views are cached in the tag; recycled rows
	        // reuse them.
	        if (convertView == null) {
	            holder = new ItemHolder();
	            convertView = getLayoutInflater().inflate(R.layout.search_result3, null);

	            holder.key[0] = (TextView)convertView.findViewById(R.id.item_key);
	            holder.value[0] = (TextView)convertView.findViewById(R.id.item_value);
	            holder.key[1] = (TextView)convertView.findViewById(R.id.item_key1);
	            holder.value[1] = (TextView)convertView.findViewById(R.id.item_value1);
	            holder.key[2] = (TextView)convertView.findViewById(R.id.item_key2);
	            holder.value[2] = (TextView)convertView.findViewById(R.id.item_value2);
	            holder.key[3] = (TextView)convertView.findViewById(R.id.item_key3);
	            holder.value[3] = (TextView)convertView.findViewById(R.id.item_value3);
	            holder.key[4] = (TextView)convertView.findViewById(R.id.item_key4);
	            holder.value[4] = (TextView)convertView.findViewById(R.id.item_value4);
	            holder.key[5] = (TextView)convertView.findViewById(R.id.item_key5);
	            holder.value[5] = (TextView)convertView.findViewById(R.id.item_value5);
	            convertView.setTag(holder);
	        } else {
	            holder = (ItemHolder)convertView.getTag();
	        } 

	        buildItemView(holder, mData.get(position));
	        return convertView;
	    } 

		private void buildItemView(ItemHolder holder, GssFeature feature) {
	    	try {
		    	// For the i-th field node, "name" selects the feature item and "alias" becomes the
		    	// row label.
		    	NodeList nodeList = XMLHelper.selectNodes(searchItemInfo.node, "field"); 
		    	
		    	String key, value;
		    	for(int i = 0; i < fieldCount; i++) {
		    		value = key = "";
		    		// Slots beyond the node count are set to empty text. For example, with four
		    		// nodes, slots 4 and 5 are cleared so a recycled row keeps no stale text.
		    		if(i < nodeList.getLength()) {
		    			Node node = nodeList.item(i);
		    			
		    			String name = XMLHelper.getAttrValue(node, "name");
		    			key = XMLHelper.getAttrValue(node, "alias");
		    			
		    			
	    				GssFeature.GssFeatureItem item = feature.findItem(name);
		    			// A field the feature lacks shows an empty value.
		    			if(item != null)
		    				value = item.value;
		    		}
		    		
		    		// The null checks skip any slot whose view is not in the inflated layout.
		    		if(holder.key[i] != null)
		    			holder.key[i].setText(key);
		    		if(holder.value[i] != null)
		    			holder.value[i].setText(value);
		    	}
	    	} catch (Exception e) 	{
	    		MapApplication.toast(e);
			}
		}
		
	    private class ItemHolder {
	    	public TextView[] key = new TextView[fieldCount]; 
	    	public TextView[] value = new TextView[fieldCount]; 
			
	    }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// OutageActivity reads this position back through getSelectedFeature.
		mSelectedPosition = position;
		v.setSelected(true);
		
		super.onListItemClick(l, v, position, id);
	}
	
	
	public GssFeature getSelectedFeature() { 
		if(mSelectedPosition == -1)
			return null;

		// getItemAtPosition goes through the adapter, so it returns the feature from this tab's
		// filtered list; OutageActivity then finds its index in the shared list.
		return (GssFeature)getListView().getItemAtPosition(mSelectedPosition) ;
	}
}
