/*
 * ViewPager subclass with only the two standard constructors, so layouts can refer to it by this
 * name; its behavior is all inherited.
 */
package com.brameria.oldmanstore.widget.mine;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图使用的ViewPager
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
