/*
 * Horizontally scrolling row whose items all come from a ListAdapter at once.
 */
package com.brameria.oldmanstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滑动的条目列表，条目由适配器给出
 */
public class HorizontialListView extends HorizontalScrollView {

	private LinearLayout container;

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		// HorizontalScrollView takes a single child, so the items go into this LinearLayout, which
		// is horizontal by default.
		addView(container);
	}

	/** 按适配器依次放入全部条目 */
	public void setAdapter(ListAdapter adapter) {
		// Old items are cleared first, so a second call replaces instead of appending; every item
		// is built at once with no view recycling.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}
}
