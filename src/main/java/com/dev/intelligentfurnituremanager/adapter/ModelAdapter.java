/*
 * Lists scene-mode names from a list of strings. Each item_for_model row shows the name next to a
 * fixed "开启" label. Rows are recycled through a Holder kept in the view's tag; getItem returns the
 * name and getItemId returns the position.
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

/**
 * 情景模式列表适配器
 *
 */
public class ModelAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * getCount calls size() on this list directly, so it must not be null. The list is kept by
	 * reference, not copied.
	 */
	private ArrayList<String> devNameList;
	
	public ModelAdapter(Context mContext, ArrayList<String> list) {
		this.mContext = mContext;
		this.devNameList = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return devNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return devNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hv;
		// Views are looked up only when a row is first inflated; reused rows take them from the
		// Holder in the tag.
		if(convertView == null){
			hv = new Holder();
			convertView = inflater.inflate(R.layout.item_for_model, null);
			hv.tvModelName = (TextView) convertView.findViewById(R.id.tv_model_name);
			hv.tvModelOpen = (TextView) convertView.findViewById(R.id.tv_model_open);
			convertView.setTag(hv);
		}else{
			hv=(Holder) convertView.getTag();
		}
		
		hv.tvModelName.setText(devNameList.get(position));
		// Every row shows the same label, whatever its name.
		hv.tvModelOpen.setText("开启");
		return convertView;
	}
	
	/**
	 * Caches the row's two text views so getView does not search for them again.
	 */
	public class Holder{
		public TextView tvModelName,tvModelOpen;
	}
}
