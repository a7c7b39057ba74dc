/*
 * Backs a list of GssFeature rows, each showing up to six label/value pairs and a checkbox. The
 * "field" child nodes of the search item's XML node decide what appears: a field's "alias"
 * attribute becomes the label, and its "name" attribute selects the feature item whose value is
 * shown. Check state is a boolean array parallel to the data list and sized once in the
 * constructor, so the list must keep its size while the adapter is in use.
 */
package com.dornetix.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.GSS.parser.GssFeature;
import com.tordabex.GSS.parser.GssFeatureList;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.XMLHelper;

import org.w3c.dom.NodeList;

public class OutageWebListAdapter extends BaseAdapter {

	/**
	 * Number of label/value slots per row, matching the six TextView pairs looked up in getView.
	 */
	final int fieldCount = 6;
	private Context mContext;
	private GssFeatureList mDataList;
	/**
	 * One flag per row, indexed by position; all false until setAllChecked or setChecked changes
	 * them.
	 */
	private boolean[] isCheckedConfirm;
	private Global.GssSearchItemInfo mSi;
	
	public OutageWebListAdapter(Context c, GssFeatureList list, Global.GssSearchItemInfo si) {
		mContext = c;
		mDataList = list;
		mSi = si;
		isCheckedConfirm = new boolean[mDataList.size()];
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		if (mDataList == null)
			return null;
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setChecked(int position) {
		// Repeated taps on the same row alternate between checked and unchecked.
		isCheckedConfirm[position] = !isCheckedConfirm[position];
	}

	/**
	 * Walks the flags in position order, so the result keeps the display order of the checked
	 * features.
	 */
	public GssFeatureList getCheckedList() {
		int len = isCheckedConfirm.length;
		
		GssFeatureList list = new GssFeatureList();
		for (int i = 0; i < len; i++) {
			GssFeature feature = this.mDataList.get(i);
			if (isCheckedConfirm[i]) {
				list.add(feature);
			}
		};
		return list;
	}
	
	public void setAllChecked(boolean value) {
		int len = isCheckedConfirm.length;
		
		for (int i = 0; i < len; i++) {
			isCheckedConfirm[i] = value;
		};
	}	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemView = (LinearLayout) convertView;
		ItemHolder holder;
		if (itemView == null) {
			holder = new ItemHolder();

			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			itemView = (LinearLayout) li.inflate(R.layout.search_result4, null);

			holder.key[0] = (TextView) itemView.findViewById(R.id.item_key);
			holder.value[0] = (TextView) itemView.findViewById(R.id.item_value);
			holder.key[1] = (TextView) itemView.findViewById(R.id.item_key1);
			holder.value[1] = (TextView) itemView.findViewById(R.id.item_value1);
			holder.key[2] = (TextView) itemView.findViewById(R.id.item_key2);
			holder.value[2] = (TextView) itemView.findViewById(R.id.item_value2);
			holder.key[3] = (TextView) itemView.findViewById(R.id.item_key3);
			holder.value[3] = (TextView) itemView.findViewById(R.id.item_value3);
			holder.key[4] = (TextView) itemView.findViewById(R.id.item_key4);
			holder.value[4] = (TextView) itemView.findViewById(R.id.item_value4);
			holder.key[5] = (TextView) itemView.findViewById(R.id.item_key5);
			holder.value[5] = (TextView) itemView.findViewById(R.id.item_value5);
			holder.chkOutageList = (CheckBox) itemView.findViewById(R.id.chkOutageList);
			itemView.setTag(holder);
		} else {
			holder = (ItemHolder) itemView.getTag();
		}

		// The checkbox only mirrors isCheckedConfirm; making it neither clickable nor focusable
		// lets taps reach the list's item click listener instead.
		holder.chkOutageList.setClickable(false);
		holder.chkOutageList.setFocusable(false);
		
		GssFeature item = mDataList.get(position);
		buildItemView(holder, item);
		holder.chkOutageList.setChecked(isCheckedConfirm[position]);

		return itemView;
	}
	
	private void buildItemView(ItemHolder holder, GssFeature item) {
		try {
			// The field list is re-read for every row; its order decides which slot each field
			// fills.
			NodeList fields = XMLHelper.selectNodes(this.mSi.node, "field");
			
			for(int i=0; i<fieldCount; i++) {
				// Slots beyond the configured fields get blank text; for example, with four
				// fields, slots 4 and 5 are cleared, which also wipes stale text from a recycled
				// row.
				String key = (fields.getLength()-1) < i 
						? ""
						: XMLHelper.getAttrValue(fields.item(i), "alias");
				GssFeature.GssFeatureItem found = (fields.getLength()-1) < i 
						? null
						: item.findItem(XMLHelper.getAttrValue(fields.item(i), "name")); 
				// A field the feature does not contain shows an empty value rather than failing.
				String value = found == null ? "" : found.value;
						
				// The null checks let a layout omit some of the six views.
				if(holder.key[i] != null)	holder.key[i].setText(key);
				if(holder.value[i] != null)	holder.value[i].setText(value);
			}
		}
		catch(Exception e) {
			MapApplication.toast(e);
			System.out.println("====> OutageWeb Adapter Exception : " + e.getMessage());
		}
 	}

	/**
	 * Caches a row's views and is stored as the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ItemHolder {
		public TextView key[] = new TextView[fieldCount];
		public TextView value[] = new TextView[fieldCount];

		public CheckBox chkOutageList = null;
	}	
}
