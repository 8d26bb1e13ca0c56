/*
 * Backs an expandable list with three fixed groups, video, music and text, each fed by its own
 * list of ReceiveData. Group index 0, 1 and 2 selects videoList, mp3List and poemsList in every
 * child method, so the group arrays and these branches must keep that order. Each child row shows
 * a thumbnail from the server's /temp/ folder, the item title and its push count.
 */
package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.bean.ReceiveData;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private List<ReceiveData> videoList;
		private List<ReceiveData> mp3List;
		private List<ReceiveData> poemsList;
		private Context context;
		/**
		 * idStr, titleStr, type and count are overwritten by every getChildView call, so they hold
		 * only the values of the child bound most recently.
		 */
		private String idStr;
		private String titleStr;
		private String type;
		/**
		 * Options for the Universal Image Loader calls: the loading drawable shows while loading,
		 * for an empty URI and on failure, and images are cached in memory and on disc.
		 */
		private DisplayImageOptions options;
		/**
		 * Its length, 3, is what getGroupCount reports; group_title_array must be the same size,
		 * since getGroupView indexes both with the same position.
		 */
		int[] group_logo_array = { R.drawable.iv_video_img,
				R.drawable.iv_music_img, R.drawable.iv_character_img };
		private String[] group_title_array = {"视频", "音乐", "文字"};
		private Integer count;
		private static final String TAG = "ExpandableListAdapter";

		public ExpandableListAdapter(Context context,
				List<ReceiveData> videoList, List<ReceiveData> mp3List,
				List<ReceiveData> poemsList) {
			super();
			this.videoList = videoList;
			this.mp3List = mp3List;
			this.poemsList = poemsList;
			this.context = context;
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.iv_loading_img)
					.showImageForEmptyUri(R.drawable.iv_loading_img).showImageOnFail(R.drawable.iv_loading_img).cacheInMemory(true)
					.cacheOnDisc(true).build();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group index outside 0 to 2 returns this empty String instead of an id.
			Object obj = new String();
			if (groupPosition == 0) {
				// Returns the item's id string, not the ReceiveData object.
				obj = videoList.get(childPosition).getId();
			} else if (groupPosition == 1) {
				obj = mp3List.get(childPosition).getId();
			} else if (groupPosition == 2) {
				obj = poemsList.get(childPosition).getId();
			}
			return obj;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are positions within a group, so the same id appears in each group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new child row is inflated on every call; convertView is not reused.
			LinearLayout childView =    (LinearLayout) LinearLayout.inflate(
					context, R.layout.child_item_list, null);
			RoundImageView ivChildLogo = (RoundImageView) childView
					.findViewById(R.id.iv_child_logo);
			TextView tvDescribe = (TextView) childView
					.findViewById(R.id.tv_child_content);
			TextView tvSend=(TextView) childView.findViewById(R.id.tv_child_send);
			if (groupPosition == 0) {
				// Example: a video at child 2 with a push count of 5 shows its title, the label
				// 已推送(5) and a thumbnail from getUrl(2) + /temp/ + its picName.
				count = Integer.valueOf(videoList
						.get(childPosition).getPushCount());
				titleStr = videoList.get(childPosition)
						.getTitle();
				idStr = videoList.get(childPosition).getId();
				type = videoList.get(childPosition).getType();
				ImageLoader.getInstance().displayImage(
						URLCreater.getUrl(2) + "/temp/"
								+ videoList.get(
										childPosition).getPicName(), ivChildLogo, options);
				tvDescribe.setText(titleStr);
				tvSend.setText("已推送(" + count +")");
			} else if (groupPosition == 1) {
				count = Integer.valueOf(mp3List.get(childPosition)
						.getPushCount());
				titleStr = mp3List.get(childPosition)
						.getTitle();
				idStr = mp3List.get(childPosition).getId();
				type = mp3List.get(childPosition).getType();
				// Music thumbnails are loaded by Picasso without the shared options, so that group
				// has no loading placeholder or disc-cache setting from here.
				Picasso.with(context)
						.load(URLCreater.getUrl(2) + "/temp/"
										+ mp3List
												.get(childPosition)
												.getPicName())
						.into(ivChildLogo);
				tvDescribe.setText(titleStr);
				tvSend.setText("已推送(" + count +")");
			} else if (groupPosition == 2) {
				count = Integer.valueOf(poemsList.get(childPosition)
						.getPushCount());
				titleStr = poemsList.get(childPosition)
						.getTitle();
				idStr = poemsList.get(childPosition).getId();
				type = poemsList.get(childPosition).getType();
				// Text items take their thumbnail from getFileName rather than getPicName.
				ImageLoader.getInstance().displayImage(
						URLCreater.getUrl(2) + "/temp/"
								+ poemsList.get(
										childPosition).getFileName(), ivChildLogo, options);
				tvDescribe.setText(titleStr);
				tvSend.setText("已推送(" + count +")");
			}
			childView.setBackgroundResource(R.drawable.bg_expand_bg);
			return childView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group index outside 0 to 2 reports zero children.
			int count = 0;
			if (groupPosition == 0) {
				count = videoList.size();
			} else if (groupPosition == 1) {
				count = mp3List.size();
			} else if (groupPosition == 2) {
				count = poemsList.size();
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// A group is represented by its title string.
			return group_title_array[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return group_logo_array.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			RelativeLayout groupView = (RelativeLayout) RelativeLayout.inflate(
					context, R.layout.group_item_list, null);
			ImageView ivGroupLogo = (ImageView) groupView
					.findViewById(R.id.group_logo);
			TextView tvGroupTitle = (TextView) groupView
					.findViewById(R.id.group_title);
			ImageView ivSpread = (ImageView) groupView
					.findViewById(R.id.group_state);
			ivGroupLogo.setBackgroundResource(group_logo_array[groupPosition]);
			tvGroupTitle.setText(group_title_array[groupPosition]);
			// The arrow drawable follows isExpanded, which the list passes in on each redraw.
			if (isExpanded) {
				ivSpread.setBackgroundResource(R.drawable.group_up);
			} else {
				ivSpread.setBackgroundResource(R.drawable.group_down);
			}
			return groupView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
