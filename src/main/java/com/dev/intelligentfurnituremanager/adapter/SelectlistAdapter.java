/*
 * Shows device names, read from maps under the key "devName", in one of two row layouts chosen by
 * the layoutType given at construction. getItem returns null and getItemId returns 0, so callers
 * work with their own list. A null or empty list gives zero rows.
 */
package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;

import java.util.List;
import java.util.Map;

/**
 * (slidingAddMode)
 * 
 */
public class SelectlistAdapter extends BaseAdapter {
	/**
	 * Both fields are reassigned by each getView call, so they hold the views of the most recently
	 * built row only.
	 */
	private ImageView ivClick;
	private TextView devName;
	/**
	 * Each row reads the "devName" entry of the map at its position.
	 */
	private List<Map<String, String>> list;
	private View view;
	private int layoutType;
	private LayoutInflater layoutInflater;
	private Context context;
	private Map<String, String> map;

	public SelectlistAdapter(Context context, List<Map<String, String>> list,
			int layoutType) {
		this.context = context;
		this.list = list;
		this.layoutType = layoutType;
		layoutInflater = LayoutInflater.from(context);

	}

	public int getCount() {
		// A null or empty list reports zero rows.
		return (list != null && (list.size() > 0) ? list.size() : 0);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// layoutType picks the row layout: 1 uses layout_listview and 2 uses layout_listview1. A
		// fresh row is inflated on every call, so recycled views are not reused. Any other
		// layoutType uses the view passed in.
		if (layoutType == 1) {
			convertView = layoutInflater.inflate(R.layout.layout_listview,
					null);
		} else if (layoutType == 2) {
			convertView = layoutInflater.inflate(R.layout.layout_listview1,
					null);
		}
		ivClick = (ImageView) convertView.findViewById(R.id.imbtn_select);
		devName = (TextView) convertView.findViewById(R.id.tv_dev_name);
		// The name comes from the map at this position, looked up by the "devName" key.
		devName.setText(list.get(position).get("devName"));
		return convertView;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

}
