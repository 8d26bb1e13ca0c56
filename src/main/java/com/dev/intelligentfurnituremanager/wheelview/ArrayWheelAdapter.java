/*
 * Adapts an ArrayList of any element type to the text wheel base class, turning the element at
 * each index into that row's label.
 */
package com.dev.intelligentfurnituremanager.wheelview;

import android.content.Context;

import java.util.ArrayList;

/**
 * The simplest adapter for string items.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private ArrayList<T> items;

    /**
     * Constructor
     *
     * @param context the current context
     */
    public ArrayWheelAdapter(Context context, ArrayList<T> items) {
        super(context);

        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0..size-1 give null instead of throwing; CharSequence elements are
        // returned unchanged and others go through toString.
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

}
