package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;

import java.util.ArrayList;

/**
 * 空调列表适配器: 每个名称一行
 */
public class AirAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> dataList;

	public AirAdapter(Context context, ArrayList<String> dataList) {
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_air, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_air_name);
		tvName.setText(dataList.get(position));
		return convertView;
	}

}
