package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;

/**
 * 设置列表适配器
 * 行的顺序与 LoveLinkIsSet.onItemClick 中的位置一一对应
 */
public class SettingAdapter extends BaseAdapter {

	private static final String[] items = { "我的信息", "意见反馈", "关于爱融E", "爱的空间", "版本" };
	private LayoutInflater inflater;

	public SettingAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_setting, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_setting_name);
		tvName.setText(items[position]);
		return convertView;
	}

}
