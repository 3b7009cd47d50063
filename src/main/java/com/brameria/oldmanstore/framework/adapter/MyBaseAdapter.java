/*
 * Base list adapter that keeps a replaceable item list and the Context for subclasses, and uses
 * each item's position as its id.
 */
package com.brameria.oldmanstore.framework.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，列表为null时按空列表处理
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context ct;
	private List<T> itemList;

	public MyBaseAdapter(Context ct) {
		this.ct = ct;
	}

	public Context getContext() {
		return ct;
	}

	public List<T> getItemList() {
		return itemList;
	}

	/**
	 * Stores the reference as given; the adapter does not call notifyDataSetChanged, so callers
	 * must call it to refresh the view.
	 */
	public void setItemList(List<T> itemList) {
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
