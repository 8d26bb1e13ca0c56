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
 * 爱的生活页面的设备列表适配器: 每个设备名一行
 */
public class DefindModelAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> devList;

	public DefindModelAdapter(Context context, ArrayList<String> devList) {
		this.devList = devList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return devList.size();
	}

	@Override
	public Object getItem(int position) {
		return devList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_defind_model, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_defind_dev_name);
		tvName.setText(devList.get(position));
		return convertView;
	}

}
