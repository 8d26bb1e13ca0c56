/*
 * Shows Noops names in list_body rows whose background alternates between two light blues by row
 * position. Rows without a name are cleared. getItem returns null and getItemId returns 0, so
 * callers index their own list. A null list gives no rows, and getView then returns convertView as
 * it is.
 */
package com.dev.intelligentfurnituremanager.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.bean.Noops;

import java.util.ArrayList;

public class NoopListViewAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Noops> list;

	public NoopListViewAdapter(Activity activity, ArrayList<Noops> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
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
		View rowView = convertView;

		// With a null list nothing is bound, and convertView is returned unchanged.
		if (list != null) {
			Noops apls = null;
			if (position >= 0 && position < list.size()) {
				apls = list.get(position);
			}

			ViewCache viewCache;
			// A ViewCache is made only for newly inflated rows; recycled rows carry theirs in the
			// tag.
			if (rowView == null) {
				viewCache = new ViewCache();
				rowView = activity.getLayoutInflater().inflate(
						R.layout.list_body, null);
				viewCache.name = (TextView) rowView.findViewById(R.id.eaname);
				
				rowView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) rowView.getTag();
			}

			// A row without a name is cleared, so a recycled row shows no earlier item's name.
			if (apls.name != null && !"".equals(apls.name)) {
				viewCache.name.setText(apls.name);
			} else {
				viewCache.name.setText("");
			}
			// Parity picks the color, so positions 0 and 2 get rgb(183, 219, 254) and positions 1
			// and 3 get rgb(182, 202, 254).
			if(position%2==0){
				rowView.setBackgroundColor(Color.rgb(183, 219, 254));
			}else{
				rowView.setBackgroundColor(Color.rgb(182, 202, 254));
			}
		}

		return rowView;
	}

	private final class ViewCache {
		public TextView name;
	}
}
