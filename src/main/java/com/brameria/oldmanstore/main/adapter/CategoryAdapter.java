/*
 * Binds a list of CategoryBean items to rows that each show the category name with an icon on a
 * background, both drawables picked from int arrays by row position. setHeight and setBgArray must
 * be called before the first getView: the height sizes each newly inflated row, and the arrays
 * supply the resource ids, with positions past an array's length falling back to its first entry.
 */
package com.brameria.oldmanstore.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.adapter.MyBaseAdapter;
import com.brameria.oldmanstore.main.bean.CategoryBean;
import com.brameria.oldmanstore.util.DensityUtil;

public class CategoryAdapter extends MyBaseAdapter<CategoryBean> {
	public CategoryAdapter(Context context) {
		super(context);
	}

	private int[] bgArray,iconArray;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Viewholder holder = null;
		if (view == null) {
			view = View.inflate(ct, R.layout.cat_list_item, null);
			holder = new Viewholder(view);
			// Row height is set only when a view is inflated, so a later setHeight does not resize
			// recycled rows. Four rows share the height less a 50 dp offset; e.g. height 1000 with
			// dip2px giving 100 yields (1000-100)/4 = 225 pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (height-DensityUtil.dip2px(ct, 50))/4);
			view.setLayoutParams(params);
			view.setTag(holder);
		} else {
			holder = (Viewholder) view.getTag();
		}
		// Backgrounds are picked by row position on every bind, and positions past the end of
		// the array reuse the first entry.
		if (bgArray != null && position < bgArray.length) {
			view.setBackgroundResource(bgArray[position]);
		} else {
			view.setBackgroundResource(bgArray[0]);
		}
		holder.fillData(position);

		return view;
	}

	public class Viewholder {
		public TextView tv;

		public Viewholder(View view) {
			tv = (TextView) view.findViewById(R.id.tv);
		}

		public void fillData(int position) {
			CategoryBean bean = getItemList().get(position);
			tv.setText(bean.Name);
			
			
			if(iconArray !=null&&position<iconArray.length){
				tv.setCompoundDrawablesWithIntrinsicBounds(iconArray[position], 0, 0, 0);
			}else{
				tv.setCompoundDrawablesWithIntrinsicBounds(iconArray[0], 0, 0, 0);
			}
			tv.setCompoundDrawablePadding(ct.getResources().getDimensionPixelOffset(R.dimen.dp10));
		}
	}

	private int height;
	public void setHeight(int height) {
		this.height = height;
	}
	public void setBgArray(int[] bgArray,int[] iconArray) {
		this.bgArray = bgArray;
		this.iconArray=iconArray;
	}
	

}
