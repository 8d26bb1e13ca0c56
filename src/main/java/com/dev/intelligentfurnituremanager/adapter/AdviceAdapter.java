/*
 * Lists feedback messages, one row per adviceList entry, each paired with the current user's
 * nickname from LoveLinkUApplication and a fixed support-agent label. Row count and items come
 * only from adviceList; replyList is checked just to decide whether a placeholder reply appears.
 */
package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;

import java.util.ArrayList;

public class AdviceAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<String> adviceList;
	private ArrayList<String> replyList;

	public AdviceAdapter(Context context, ArrayList<String> adviceList, ArrayList<String> replyList) {
		this.mContext=context;
		this.adviceList = adviceList;
		this.replyList=replyList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return adviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return adviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so each bind pays
		// a full inflate.
		View view=inflater.inflate(R.layout.item_for_advice_and_reply, null);
		TextView tvUser = (TextView) view.findViewById(R.id.tv_user);
		TextView tvAdvice = (TextView) view.findViewById(R.id.tv_advice);
		TextView tvLove = (TextView) view.findViewById(R.id.tv_love);
		TextView tvReply = (TextView) view.findViewById(R.id.tv_reply);
		tvUser.setText(LoveLinkUApplication.getInstance().getUserNick());
		tvAdvice.setText(adviceList.get(position));
		tvLove.setText("爱链优客服");
		// The reply line is written only when replyList is null, and then every row gets the same
		// busy-support placeholder; a non-null replyList leaves tvReply as inflated.
		if(replyList==null){
			tvReply.setText("亲，客服忙，稍后回复");
		}
		return view;
	}

}
