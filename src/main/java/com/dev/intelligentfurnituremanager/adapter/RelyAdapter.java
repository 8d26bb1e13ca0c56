/*
 * Adapter for reply rows built from item_for_reply, which holds a question view and a reply view.
 * getCount returns 0, so a list using it shows no rows and getView is not asked for any. The
 * constructor is private, so only code inside this class can create an instance. It stores only
 * the inflater.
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
 * 回答页面—内容列表预留的数据类
 * 
 */
public class RelyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> replyList;

	private RelyAdapter(Context context, ArrayList<String> replyList) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A count of zero keeps every AdapterView from requesting rows.
		return 0;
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
		// A HoldView is built once per inflated row and kept in the tag, but no text is set, so
		// rows show the layout's own contents.
		HoldView hv;
		if (convertView == null) {
			hv = new HoldView();
			convertView = inflater.inflate(R.layout.item_for_reply, null);
			hv.tvQues = (TextView) convertView.findViewById(R.id.tv_ques);
			hv.tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
			convertView.setTag(hv);
		} else {
			hv = (HoldView) convertView.getTag();
		}
		return convertView;
	}

	class HoldView {
		TextView tvQues;
		TextView tvReply;
	}

}
