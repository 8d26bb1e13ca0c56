package com.dev.intelligentfurnituremanager.util;

import java.util.Comparator;

/**
 * Sorts Integers in ascending order: compare(3, 5) gives -1, compare(5, 5) gives 0. A null
 * argument throws NullPointerException on unboxing.
 */
public class ListComparator implements Comparator<Integer> {

	@Override
	public int compare(Integer i1, Integer i2) {
		return i1>i2?1:(i1<i2?-1:0);
	}
}
