package com.dev.intelligentfurnituremanager.wheelview;

/**
 * Wheel clicked listener interface.
 * Also, we can change value by clicking on items.
 * The listener will be invoked every time whe wheel item is clicked.
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
