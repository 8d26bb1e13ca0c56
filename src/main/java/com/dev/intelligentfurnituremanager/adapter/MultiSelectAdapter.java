package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加设备对话框的多选列表适配器
 * 每行的 tag 是 ViewHolder, 勾选状态按位置记在 isSelected 中
 */
public class MultiSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> list;
	private HashMap<Integer, Boolean> isSelected;

	public MultiSelectAdapter(Context context, ArrayList<String> list, HashMap<Integer, Boolean> isSelected) {
		this.list = list;
		this.isSelected = isSelected;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_multi_select, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_multi_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_multi_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position));
		// 先去掉监听再按 isSelected 显示, 之后的勾选变化写回 isSelected
		holder.cb.setOnCheckedChangeListener(null);
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isSelected.put(position, isChecked);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
		public CheckBox cb;
	}
}
