/*
 * Shows the category list in a ListView. The data comes from the application's cached category or,
 * when the application flags it as updated, is fetched over the network and its raw JSON cached
 * first. initData hands the adapter the child categories, the container height and two
 * index-paired drawable arrays. Tapping a row opens CategoryActivity with the clicked category's
 * name and Id in a Bundle.
 */
package com.brameria.oldmanstore.main.viewholder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.UIManager.UIManager;
import com.brameria.oldmanstore.main.activity.CategoryActivity;
import com.brameria.oldmanstore.main.adapter.CategoryAdapter;
import com.brameria.oldmanstore.main.bean.CategoryBean;

public class CategoryViewHolder extends BaseViewHolder {

	/**
	 * Holds the category tree; only its Children are listed.
	 */
	private   CategoryBean cBean;

	ListView lv_cat;
	private ImageView iv1, iv2, iv3, iv4;
	private ImageView iv[] = { iv1, iv2, iv3, iv4 };
	private int tag = -1;
	private String cateName = "";
	private String key = "";
	/**
	 * Field initializers run after the super constructor, so mAct is already set when the adapter
	 * is built.
	 */
	CategoryAdapter mAdapter = new CategoryAdapter(mAct);

	public CategoryViewHolder(Activity context) {
		super(context);
	}

	@Override
	public void findViews() {
		lv_cat = (ListView) findViewById(R.id.lv_cat);
	}

	@Override
	protected void initViews() {
		// Both branches end in initData; on the network path it runs only once a non-null response
		// arrives.
		if (SoftApplication.softApplication.CategoryUpdated) {
			getCatFromNet();
		} else {
			cBean = SoftApplication.softApplication.getCategory();
			initData();
		}
	}

	private void initData() {
		mAdapter.setItemList(cBean.Children);
		// The container's height is read at the moment initData runs and passed to the adapter.
		mAdapter.setHeight(mAct.fl_container.getHeight());
		mAdapter.setBgArray(bgArray, iconArray);
		lv_cat.setAdapter(mAdapter);
	}
    /**
     * Ten backgrounds paired by index with iconArray; both are instance fields, so they are filled
     * before createView triggers initData.
     */
    int [] bgArray={R.drawable.cat01,R.drawable.cat02,R.drawable.cat03,R.drawable.cat04,R.drawable.cat05,R.drawable.cat06,R.drawable.cat07,R.drawable.cat08,R.drawable.cat09,R.drawable.cat10};
    /**
     * Only the first four entries differ; the remaining six reuse icon01.
     */
    int [] iconArray={R.drawable.icon01,R.drawable.icon02,R.drawable.icon03,R.drawable.icon04,R.drawable.icon01,R.drawable.icon01,R.drawable.icon01,R.drawable.icon01,R.drawable.icon01,R.drawable.icon01};
	@Override
	protected void setListener() {
		lv_cat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryBean clickBean = (CategoryBean) parent.getAdapter()
						.getItem(position);
				Bundle bundle = new Bundle();
				// tag is private and never reassigned in this class, so this key always carries
				// -1.
				bundle.putInt("oldmanstore.CategoryActivity", tag);
				bundle.putString("cateName", clickBean.Name);
				// The clicked category's Id travels under the bundle key "key".
				bundle.putString("key", clickBean.Id);
				UIManager.turnToAct(mAct, CategoryActivity.class, bundle);
			}
				
		});

	}

	@Override
	public void onClick(final View v) {
		
	}

	public void getCatFromNet() {
		Request request = RequestMaker.getInstance().getCategoryRequest();
		// Goes through the activity's getNetWorkDate rather than this holder's own.
		mAct.getNetWorkDate(request,
				new HttpRequestAsyncTask.OnCompleteListener<CategoryBean>() {

					@Override
					public void onComplete(CategoryBean cBean, String json) {
						// A null response leaves the list without an adapter and does nothing
						// else.
						if (cBean != null) {
							// The raw JSON is saved and then read back through getCategory, so
							// cBean is the bean that getCategory returns rather than the
							// callback's parameter.
							SoftApplication.softApplication.saveCategory(json);
							CategoryViewHolder.this.cBean = SoftApplication.softApplication
									.getCategory();
							initData();
						}
					}
				});
	}

}
