package com.dev.intelligentfurnituremanager.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count.
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item.
	 * @param index the item index
	 * @param cachedView the old view for reusing if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the item view
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Gets an empty item view, or uses the one recycled from the wheel.
	 * @param cachedView the old view for reusing if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Registers an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the observer
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the observer
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
