/*
 * Shows member name and answer pairs from MySpaceData in item_listview_space rows, recycling them
 * through a ViewHolder kept in the tag. The data sits in a public static field that each
 * constructor call overwrites, so every instance and any code reading MySpaceInfo.spaceData shares
 * the last list passed in. Entries whose name starts with "U" are shown with the first character
 * removed from both the name and the answer.
 */
package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.bean.MySpaceData;

import java.util.ArrayList;

/**
 * 情景空间-回答数据列表
 * 
 */
public class MySpaceInfo extends BaseAdapter {
	private Context context;
	/**
	 * Static and public, so it is shared by every instance and any class can replace or read it.
	 */
	public static ArrayList<MySpaceData> spaceData = new ArrayList<MySpaceData>();
	public LayoutInflater mInflater;

	public MySpaceInfo(Context context, ArrayList<MySpaceData> spaceData) {
		this.context = context;
		// Overwrites the shared static list, so earlier instances now show this list too.
		MySpaceInfo.spaceData = spaceData;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return spaceData.size();
	}

	@Override
	public Object getItem(int position) {
		return spaceData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Text views are looked up once per inflated row and reused from the tag afterwards.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_space, null);
			vh.tvMemName = (TextView) convertView
					.findViewById(R.id.tv_memName);
			vh.tvMemAnswer = (TextView) convertView
					.findViewById(R.id.tv_memAnswer);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		//以"U"开头的数据去掉首字符后显示
		if(spaceData.get(position).getMemName().startsWith("U")){
			vh.tvMemName.setText(spaceData.get(position).getMemName().substring(1));
			vh.tvMemAnswer.setText(spaceData.get(position).getMemAnswer().substring(1));
		}else{
			vh.tvMemName.setText(spaceData.get(position).getMemName());
			vh.tvMemAnswer.setText(spaceData.get(position).getMemAnswer());
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView tvMemName;
		TextView tvMemAnswer;
	}
}
