/*
 * Renders RecentSearchListData entries as rows showing a dotted date and a name, reusing row views
 * through a ViewHolder kept in each view's tag.
 */
package com.dornetix.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;

import java.util.ArrayList;

public class RecentSearchListAdapter extends BaseAdapter {
	private ArrayList<RecentSearchListData> list;
	private LayoutInflater inflate;
	
	/**
	 * Shared across calls and overwritten by each getView; it only ever holds the holder of the
	 * row being bound.
	 */
	private ViewHolder viewHolder;

	public RecentSearchListAdapter(ArrayList<RecentSearchListData> list, Context context) {
		this.list = list;

		inflate = LayoutInflater.from(context);
	
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflate.inflate(R.layout.recent_search_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_recent_search_list_date = (TextView) v.findViewById(R.id.tv_recent_search_list_date);
			viewHolder.tv_recent_search_list_name = (TextView) v.findViewById(R.id.tv_recent_search_list_name);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		// The date string must have at least eight characters: characters 0–3, 4–5 and 6–7 are
		// joined with dots, so 12345678 shows as 1234.56.78. A shorter string throws
		// StringIndexOutOfBoundsException.
		String year = list.get(position).getDate().substring(0, 4);
		String month = list.get(position).getDate().substring(4, 6);
		String day = list.get(position).getDate().substring(6, 8);
		
		viewHolder.tv_recent_search_list_date.setText(year +"."+ month +"."+ day);
		viewHolder.tv_recent_search_list_name.setText(list.get(position).getName());

		return v;
	}

	class ViewHolder {
		public TextView tv_recent_search_list_date;
		public TextView tv_recent_search_list_name;
	}
}
