/*
 * Lists group members, one row per groupList name, each with an avatar loaded through Universal
 * Image Loader from the server's /temp/ folder. groupList and groupUrl are parallel: entry i of
 * groupUrl is the image file for name i, so groupUrl must be at least as long as groupList.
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
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<String> groupList;
	private ArrayList<String> groupUrl;
	private String urlTop;
	private DisplayImageOptions options;

	public GroupMemberAdapter(Context context, ArrayList<String> groupList, ArrayList<String> groupUrl) {
		this.mContext=context;
		this.groupList = groupList;
		this.groupUrl = groupUrl;
		inflater = LayoutInflater.from(mContext);
		// Shows the loading drawable while fetching, for an empty URI and on failure, and caches
		// images in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.iv_loading_img)
				.showImageForEmptyUri(R.drawable.iv_loading_img).showImageOnFail(R.drawable.iv_loading_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the same row layout as DevAdapter and also reads iv_user from it; a new row is
		// inflated on each call.
		View view = inflater.inflate(R.layout.mac_list_item, null);
		TextView tvDev = (TextView) view.findViewById(R.id.tv_dev);
		ImageView ivUser=(ImageView)view.findViewById(R.id.iv_user);
		// urlTop is a field but only holds the file name of the row being bound.
		urlTop = groupUrl.get(position);
		tvDev.setText(groupList.get(position));
		ImageLoader.getInstance().displayImage(
				URLCreater.getUrl(2) + "/temp/"
						+ urlTop, ivUser, options);
		return view;
	}

}
