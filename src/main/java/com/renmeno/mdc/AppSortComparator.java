package com.renmeno.mdc;

import android.support.v7.RecommendedItem;

import java.util.Comparator;

/**
 * Orders the enterprise store: mode 1 by name, mode 2 by category (apps without one last), then
 * by name. Names compare without case.
 */
final class AppSortComparator implements Comparator
{
	final RecommendedActivity activity;
	private final int sortMode;

	AppSortComparator(RecommendedActivity activity, int sortMode)
	{
		this.activity = activity;
		this.sortMode = sortMode;
	}

	public int compare(Object a, Object b)
	{
		RecommendedItem first = (RecommendedItem)a;
		RecommendedItem second = (RecommendedItem)b;
		if (sortMode == 2)
		{
			String firstCategory = first.getCategory();
			String secondCategory = second.getCategory();
			if (firstCategory == null && secondCategory != null)
				return 1;
			if (firstCategory != null && secondCategory == null)
				return -1;
			if (firstCategory != null && !firstCategory.equalsIgnoreCase(secondCategory))
				return firstCategory.compareToIgnoreCase(secondCategory);
		}
		return first.b().compareToIgnoreCase(second.b());
	}
}
