/*
 * Shows the app ranking in an XListView. initViews attaches the adapter, shows the title-bar
 * progress bar and requests the first batch. getData asks the server for Count items, and the
 * result replaces the whole adapter list rather than being appended. Pull-to-refresh resets Count
 * to 20, and each load-more adds 20, so a larger list is fetched each time. pageNo only decides
 * which message appears when the results run out. Receiver listeners for PROCESS, INSTALL and
 * UNINSTALL redraw the list so that download and install states stay current.
 */
package com.brameria.oldmanstore.main.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.adapter.RankListAdapter;
import com.brameria.oldmanstore.main.bean.AppBean;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class RankViewHolder extends BaseViewHolder implements XListView.IXListViewListener {
	XListView xlistView;
	/**
	 * 1 means the first request or a refresh; anything higher means at least one load-more.
	 */
	private int pageNo = 1;
	public RankListAdapter mAdapter = new RankListAdapter(mAct);;
	private List<ItemBean> infos = new ArrayList<ItemBean>();
	/**
	 * This is the size requested from the server: 10 at start, 20 after a refresh, and 20 more
	 * after each load-more.
	 */
	private int Count = 10;
	protected ItemBean downFile;

	public RankViewHolder(Activity context) {
		super(context);
	}

	@Override
	public void findViews() {
		xlistView = (XListView) findViewById(R.id.rank_listview);
	}

	@Override
	protected void initViews() {
		
		xlistView.setAdapter(mAdapter);
		xlistView.setPullRefreshEnable(true);
		xlistView.setPullLoadEnable(false);
		xlistView.setXListViewListener(this);
		mAct.title_bar.showHeadProgressBar();
		getData();
	}

	@Override
	protected void setListener() {
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
					
					@Override
					public void doAfterReceived(Intent intent) {
						LogUtil.log("rankviewholder===收到广播");
						Bundle bundle = intent.getBundleExtra("bundle");
						if(bundle != null){
							
							// A redraw happens only when the broadcast Url matches a listed entry;
							// the loop returns at the first match.
							String url = bundle.getString("Url");
							for (int i = 0; i < infos.size(); i++) {
								ItemBean item = infos.get(i);
								if(item.Url.equals(url)){
									LogUtil.log("rankviewholder===收到广播,更改一条下载数据的进度");
									mAdapter.notifyDataSetChanged();
									return;
								}
							}
						}
					}
				},
				CommonReceiver.PROCESS);
		
		// INSTALL and UNINSTALL only redraw, so the adapter can refresh the install state of each
		// row.
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
					
					@Override
					public void doAfterReceived(Intent intent) {
						mAdapter.notifyDataSetChanged();
					}
				},
				CommonReceiver.INSTALL);
		
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
					
					@Override
					public void doAfterReceived(Intent intent) {
						mAdapter.notifyDataSetChanged();
					}
				},
				CommonReceiver.UNINSTALL);
	}



	@Override
	public void onRefresh() {
		pageNo = 1;
		Count = 20;
		getData();
	}

	@Override
	public void onLoadMore() {
		pageNo++;
		// Example: after a refresh Count is 20, and one load-more makes it 40 with pageNo 2.
		Count += 20;
		getData();
	}

	private void getData() {
		Request request = RequestMaker.getInstance().getAPPRank(Count + "");
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<AppBean>() {

					@Override
					public void onComplete(AppBean result, String resultString) {
						// Every response first stops the title-bar progress and both list
						// animations, whatever it contains.
						mAct.title_bar.dismissHeadProgressBar();
						xlistView.stopRefresh();
						xlistView.stopLoadMore();

						if (result != null) {
							if (result.infos == null) {
								if (pageNo > 1) {
									showToast("数据加载完毕");
									xlistView.setPullLoadEnable(false);
								} else {
									showToast("暂时没有相关信息！");
								}
							} else {
								// Fewer items than requested means the server has no more.
								// Example: Count 40 and 35 items with pageNo 2 shows "数据加载完毕" and
								// turns load-more off, while 40 items turns it on.
								if (result.infos.size() < Count) {
									if (pageNo == 1) {
										xlistView.setPullLoadEnable(false);
									} else {
										showToast("数据加载完毕");
										xlistView.setPullLoadEnable(false);
									}
								} else {
									xlistView.setPullLoadEnable(true);
								}
								fillData(result.infos);
							}
						} else {
							// A null result shows the server error message and turns load-more
							// off.
							showToast(R.string.server_error);
							xlistView.setPullLoadEnable(false);
						}
					}

				});
	}

	private void fillData(List<ItemBean> info) {
		// The new result replaces the list wholesale, because each request already covers every
		// item from the top.
		infos = info;
		initListData(infos);
	}

	private void initListData(List<ItemBean> info) {
		// If no adapter exists, one is created and attached; otherwise the existing adapter takes
		// the new list and redraws.
		if (mAdapter == null) {
			mAdapter = new RankListAdapter(mAct);
			mAdapter.setItemList(infos);
			xlistView.setAdapter(mAdapter);
		} else {
			mAdapter.setItemList(info);
			mAdapter.notifyDataSetChanged();
		}
	}

}
