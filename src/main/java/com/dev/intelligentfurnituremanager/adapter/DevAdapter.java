/*
 * Shows a list of device strings, each macList entry as the text of one row inflated from
 * mac_list_item. Item ids are positions.
 */
package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;

import java.util.ArrayList;

public class DevAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<String> macList;

	public DevAdapter(Context context, ArrayList<String> macList) {
		this.mContext=context;
		this.macList = macList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return macList.size();
	}

	@Override
	public Object getItem(int position) {
		return macList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView.
		View view=inflater.inflate(R.layout.mac_list_item, null);
		TextView tvDev = (TextView) view.findViewById(R.id.tv_dev);
		tvDev.setText(macList.get(position));
		return view;
	}

}
