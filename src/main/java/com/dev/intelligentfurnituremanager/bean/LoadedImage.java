/*
 * Wraps a single Bitmap so it can be passed around as one loaded-image value.
 */
package com.dev.intelligentfurnituremanager.bean;

import android.graphics.Bitmap;

public class LoadedImage {
	Bitmap mBitmap;

	public LoadedImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
