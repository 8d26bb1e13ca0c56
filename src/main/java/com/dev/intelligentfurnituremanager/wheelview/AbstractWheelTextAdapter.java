/*
 * Supplies wheel items as text views made on demand. getItem builds or reuses an item view and
 * fills its text from the subclass's getItemText. On first creation it also sets the text size and
 * records the TextView in textViews. Data-set observers are kept in a DataSetObservable.
 */
package com.dev.intelligentfurnituremanager.wheelview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 文字滚轮适配器: 每项由 itemResource 布局生成 (0 时为一个 TextView), 文字放入 itemTextResource 所指的 TextView
 * 新建的项中, 下标为 currentItem 的字号为 maxsize, 其余为 minsize
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemTextResource;
	private int currentItem;
	private int maxsize;
	private int minsize;
	// 已生成的各项的 TextView
	private ArrayList<View> textViews = new ArrayList<View>();
	/**
	 * registerObserver throws IllegalStateException for an observer already registered and
	 * IllegalArgumentException for null.
	 */
	private DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		// With no layout ids, each item is a bare TextView, item 0 is current and both sizes are
		// 18, so every item looks the same.
		this(context, 0, 0, 0, 18, 18);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem, int maxsize, int minsize) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
		inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResource) {
		// Affects only views built or reused after the call.
		this.itemTextResource = itemTextResource;
	}

	/**
	 * 第 index 项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * 返回已生成的各项的 TextView
	 */
	public ArrayList<View> getTextViews() {
		// The list itself is returned, so a caller's changes alter the adapter's list.
		return textViews;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indexes outside 0..getItemsCount()-1 get null instead of a view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		boolean created = convertView == null;
		if (created) {
			convertView = itemResource == 0 ? new TextView(context) : inflater.inflate(itemResource, parent, false);
		}
		// When itemTextResource is set, that id has to name a TextView inside the item layout, or
		// the cast fails.
		TextView textView = (TextView) (itemTextResource == 0 ? convertView : convertView.findViewById(itemTextResource));
		textView.setText(getItemText(index));
		// Reused views keep the size set at creation and are not added again, so textViews has one
		// entry per created view; with currentItem 2, maxsize 24 and minsize 14, a new view for
		// index 2 gets 24 and others 14.
		if (created) {
			textView.setTextSize(index == currentItem ? maxsize : minsize);
			textViews.add(textView);
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Empty slots are blank views with no text.
		return convertView != null ? convertView : new View(context);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
