/*
 * Lists the apps of one category, paged by pageNo with Constants.PAGESIZE per page. The "cateName"
 * extra becomes the title and the "key" extra selects the category to request. getDataList fetches
 * a page, and fillData either replaces the shared infos list or adds to it before handing it to
 * appListAdapter. PROCESS broadcasts redraw the list when their Url matches a listed item, and
 * onDestroy removes that listener.
 */
package com.brameria.oldmanstore.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.contant.Constants;
import com.brameria.oldmanstore.framework.activity.BaseActivity;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.adapter.AppListAdapter;
import com.brameria.oldmanstore.main.bean.AppBean;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.util.StringUtil;
import com.brameria.oldmanstore.widget.mine.CommonTopBar;
import com.brameria.oldmanstore.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity {
	public static final String TAG = "oldmanstore.CategoryActivity";
	public XListView lv_app_list;
	/**
	 * Page 1 replaces the list in fillData, and any higher page adds to it.
	 */
	private int pageNo = 1;
	private String cateName = "";
	/**
	 * When this is null or empty, getDataList sends no request.
	 */
	private String key = "";
	public AppListAdapter appListAdapter;

	@Override
	protected void onDestroy() {
		CommonReceiver.getInstance().removeListener(CommonReceiver.PROCESS);
		super.onDestroy();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_app_category_list);
	}

	@Override
	public void dealLogicBeforeInitView() {
		cateName = getIntent().getStringExtra("cateName");
		key = getIntent().getStringExtra("key");

		title_bar = (CommonTopBar) findViewById(R.id.title_bar);
		title_bar.setTitle(cateName);
		title_bar.setIsBack(true);
	}

	@Override
	public void initView() {
		lv_app_list = (XListView) findViewById(R.id.lv_app_list);
		// A temporary adapter so the list has one before data arrives; initListData replaces it
		// with appListAdapter on the first result.
		lv_app_list.setAdapter(new AppListAdapter(this));

		// Pull-to-refresh is on but loading more is off, so onLoadMore is defined but not offered
		// by the list here.
		lv_app_list.setPullLoadEnable(false);
		lv_app_list.setPullRefreshEnable(true);
		initListView();
		registReceiver();
	}

	private void initListView() {
		lv_app_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getDataList();
			}

			@Override
			public void onLoadMore() {
				// The page number is raised before the fetch so the request asks for the next page
				// and fillData adds to the list.
				pageNo++;
				getDataList();
			}
		});
		infos.clear();
		pageNo = 1;
	}

	private void getDataList() {
		if (!StringUtil.isNullOrEmpty(key)) {
			Request request = RequestMaker.getInstance().getAPPByCategory(key,
					Constants.PAGESIZE, pageNo);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<AppBean>() {
				@Override
				public void onComplete(final AppBean result,
						String resultString) {
					// The spinner and both list indicators are stopped before the result is
					// checked, so they also stop when the request fails.
					title_bar.dismissHeadProgressBar();
					lv_app_list.stopRefresh();
					lv_app_list.stopLoadMore();
					doDealWithResult(new IOnDealResult() {
						@Override
						public void doResult() {
							fillData(result.infos);
						}
					}, result, result == null ? null : result.infos,
							lv_app_list, pageNo);
				}
			});
		}
	}

	private void registReceiver() {
		CommonReceiver.getInstance().setIReceiverListener(
				new CommonReceiver.IReceiverListener() {

					@Override
					public void doAfterReceived(Intent intent) {
						// Until the first page has created appListAdapter, progress broadcasts are
						// ignored.
						if (appListAdapter != null) {
							LogUtil.log("rankviewholder===收到广播");
							Bundle bundleExtra = intent
									.getBundleExtra("bundle");
							if (bundleExtra != null) {
								String url = bundleExtra.getString("Url");
								// The first item whose Url matches triggers one full redraw; the
								// loop then stops.
								for (int i = 0; i < infos.size(); i++) {
									ItemBean item = infos.get(i);
									if (item.Url.equals(url)) {
										appListAdapter.notifyDataSetChanged();
										LogUtil.log("rankviewholder===收到广播,更改一条下载数据的进度");
										break;
									}
								}
							}
						}
					}
				}, CommonReceiver.PROCESS);
	}

	private List<ItemBean> infos = new ArrayList<ItemBean>();

	private void initListData(List<ItemBean> info) {
		if (appListAdapter == null) {
			appListAdapter = new AppListAdapter(this);
			appListAdapter.setItemList(info);
			lv_app_list.setAdapter(appListAdapter);
		} else {
			appListAdapter.setItemList(info);
			appListAdapter.notifyDataSetChanged();
		}
	}

	private void fillData(List<ItemBean> info) {
		// Page 1 takes the response list itself as infos, and later pages add to that same list.
		if (pageNo > 1) {
			infos.addAll(info);
		} else {
			infos = info;
		}

		initListData(infos);
	}

	@Override
	public void dealLogicAfterInitView() {
		// The header spinner shows during the first load and is dismissed in getDataList's
		// callback.
		title_bar.showHeadProgressBar();
		getDataList();
	}

	@Override
	public void onClickEvent(View view) {
	}
}
