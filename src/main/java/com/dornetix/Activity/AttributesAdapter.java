/*
 * Shows GssFeature items as name/value rows. The name is looked up in a JSON field table loaded
 * from assets for the VMDS table set by setVmdsTable, and the raw key is shown when the lookup
 * returns null. Until setVmdsTable is called, lookups receive a null table name.
 */
package com.dornetix.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.GSS.parser.GssFeature;
import com.tordabex.Util.AssetUtil;

import java.util.List;

public class AttributesAdapter extends ArrayAdapter<GssFeature.GssFeatureItem> {
	private final Context mContext;
	private List<GssFeature.GssFeatureItem> mValues;
	private VmdsFields fieldsInfo;
	private String vmdsTableName;
	
	public AttributesAdapter(Context context, List<GssFeature.GssFeatureItem> list) {
        super(context, R.layout.layout_attr_item, list);
        this.mContext = context;
        this.mValues = list;
        initVmdsFieldsInfo();
    }
	
	/**
	 * The whole asset file is read and parsed on each call; the constructor calls it once.
	 */
	public void initVmdsFieldsInfo() {
		String jsonStr = AssetUtil.loadTextFile(mContext, Const.VMDS_FIELDS_INFO_FILE);
		fieldsInfo = new VmdsFields(jsonStr);
	}
	
	@Override
	public int getCount() {
		// Counts mValues rather than ArrayAdapter's own list, so after setData the row count
		// follows the new list.
		return mValues.size();
	}
	
	/**
	 * Does not call notifyDataSetChanged; callers must do so for the list view to redraw.
	 */
	public void setData(List<GssFeature.GssFeatureItem> list) {
		mValues = list;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.layout_attr_item, parent, false);
        TextView nameView = (TextView) rowView.findViewById(R.id.attr_name);
        TextView valueView = (TextView) rowView.findViewById(R.id.attr_value);
        String name = fieldsInfo.findFieldValue(vmdsTableName, mValues.get(position).key);
        if(name != null)
        	nameView.setText(name);
        else
        	nameView.setText(mValues.get(position).key);
        valueView.setText(mValues.get(position).value);
 
        return rowView;
    }

	public void setVmdsTable(String tableName) {
		this.vmdsTableName = tableName;
	}

}
