/*
 * Holder for four fixed category tiles. initViews loads the saved category, fetching and saving it
 * from the server when none exists. Each tile click opens CategoryActivity with that category's
 * tag, display name and key. The fetch goes through the host activity's getNetWorkDate, so without
 * a network it only shows a toast. setListener needs findViews to have run first, or the image
 * view fields are still null.
 */
package com.brameria.oldmanstore.main.viewholder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.contant.Constants;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.UIManager.UIManager;
import com.brameria.oldmanstore.main.activity.CategoryActivity;
import com.brameria.oldmanstore.main.adapter.CategoryAdapter;
import com.brameria.oldmanstore.main.bean.CategoryBean;

public class StaticCategoryViewHolder extends BaseViewHolder {

	private   CategoryBean cBean;

	private ImageView iv1, iv2, iv3, iv4;
	private ImageView iv[] = { iv1, iv2, iv3, iv4 };
	private int tag = -1;
	private String cateName = "";
	private String key = "";
	CategoryAdapter mAdapter = new CategoryAdapter(mAct);

	public StaticCategoryViewHolder(Activity context) {
		super(context);
	}

	@Override
	public void findViews() {
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
	}

	@Override
	protected void initViews() {
		// A null cached category triggers a network fetch instead.
		cBean = SoftApplication.softApplication.getCategory();
		if (cBean == null) {
			getCatFromNet();
		} else {
			initData();
		}
	}

	private void initData() {
		
	}

	@Override
	protected void setListener() {
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv1:
			// The tag, name and key set here are passed unchanged to CategoryActivity.
			tag = Constants.LIFE;
			cateName = "生活";
			key = "shenghuo";
			break;
		case R.id.iv2:
			tag = Constants.HEALTH;
			cateName = "健康";
			key = "jiankang";

			break;
		case R.id.iv3:
			tag = Constants.FUNS;
			cateName = "娱乐";
			key = "yule";

			break;
		case R.id.iv4:
			tag = Constants.OTHERS;
			cateName = "其他";
			key = "qita";

			break;
		// An unmatched id still navigates, using the values from the previous click, which start
		// as -1 and empty strings.
		default:
			break;
		}
		Bundle bundle = new Bundle();
		// CategoryActivity must read the tag under this same key.
		bundle.putInt("oldmanstore.CategoryActivity", tag);
		bundle.putString("cateName", cateName);
		bundle.putString("key", key);
		UIManager.turnToAct(mAct, CategoryActivity.class, bundle);
	}

	public void getCatFromNet() {
		Request request = RequestMaker.getInstance().getCategoryRequest();
		mAct.getNetWorkDate(request,
				new HttpRequestAsyncTask.OnCompleteListener<CategoryBean>() {

					@Override
					public void onComplete(CategoryBean cBean, String json) {
						// A null result from a network or parse failure leaves cBean null and
						// saves nothing.
						if (cBean != null) {
							// The raw JSON is saved instead of the parsed bean, so getCategory and
							// RequestMaker.getUpdate both read the same stored text.
							SoftApplication.softApplication.saveCategory(json);
							// The field is qualified because the parameter cBean shadows it. The
							// value is read back from the saved cache.
							StaticCategoryViewHolder.this.cBean = SoftApplication.softApplication
									.getCategory();
							initData();
						}
					}
				});
	}

}
