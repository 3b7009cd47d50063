/*
 * Searches apps by the keyword typed in the top bar and shows the results in an XListView through
 * AppListAdapter, with refresh and load-more paging. A new search or a refresh starts again at
 * page 1, and each request asks for 100 items. Page 1 replaces the list, while later pages are
 * appended to it. Listeners on the shared CommonReceiver keep download progress and install state
 * on screen up to date, and onDestroy removes them.
 */
package com.brameria.oldmanstore.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.activity.BaseActivity;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.adapter.AppListAdapter;
import com.brameria.oldmanstore.main.bean.AppBean;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.CommonUtil;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.widget.mine.CommonTopBar;
import com.brameria.oldmanstore.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/** 搜索页面 */
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener {

	public static final String TAG = "oldmanstore.SearchActivity";
	XListView xlistView;
	AppListAdapter mAdapter = new AppListAdapter(this);
	/**
	 * The page counter is 1-based. After each response it is overwritten with the server's
	 * pageNum.
	 */
	private int pageNo = 1;
	private String keyword;
	
	//列表的数据集合
	List<ItemBean> infos = new ArrayList<ItemBean>();
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.search);
	}

	@Override
	public void dealLogicBeforeInitView() {
		title_bar = (CommonTopBar) findViewById(R.id.title_bar);
		xlistView = (XListView) findViewById(R.id.xlistView);
		title_bar.setTitle("软件详情");
		title_bar.setIsBack(true);
	}

	@Override
	public void initView() {
		xlistView.setXListViewListener(this);
		// Pull-to-refresh stays off until the first response, which switches it on in onComplete.
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(false);
		xlistView.setAdapter(mAdapter);
		title_bar.setSearchClickListener(new CommonTopBar.OnSearchClickListener() {
			
			@Override
			public void onSearchResult(String searchStr) {
				pageNo = 1;
				keyword = searchStr;
				//加载框
				title_bar.showProgressBar();
				search();
			}
		});
		
		//注册广播
		registReceiver();
	}

	/** 注册广播 */
	private void registReceiver() {
		//注册监听下载数据变化的广播
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
			
			@Override
			public void doAfterReceived(Intent intent) {
				if(mAdapter != null){
					LogUtil.log("rankviewholder===收到广播");
					Bundle bundle = intent.getBundleExtra("bundle");
					if(bundle!=null){
						String url = bundle.getString("Url");
						//已下载的大小
						int DownLoadedSize = bundle.getInt("DownLoadedSize");
						//文件总大小
						int FileLength = bundle.getInt("FileLength");
						//下载状态
						int Status = bundle.getInt("Status");
						
						for (int i = 0; i< infos.size();i++) {
							ItemBean item = infos.get(i);
							if(item.Url.equals(url)){
								item.DownLoadedSize = DownLoadedSize;
								item.FileLength = FileLength;
								item.Status = Status;
								
								infos.set(i, item);
								
								mAdapter.notifyDataSetChanged();
								LogUtil.log("rankviewholder===收到广播,更改一条下载数据的进度");
								// The loop returns after the first match, so only the first item
								// with that Url is updated.
								return;
							}
						}
					}
				}
			}
		}, CommonReceiver.PROCESS);
		
		//收到广播后刷新列表
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {

			@Override
			public void doAfterReceived(Intent intent) {
				mAdapter.notifyDataSetChanged();
			}
		}, CommonReceiver.INSTALL);
		
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
			
			@Override
			public void doAfterReceived(Intent intent) {
				mAdapter.notifyDataSetChanged();
			}
		}, CommonReceiver.UNINSTALL);
	}

	
	@Override
	public void dealLogicAfterInitView() {
	}

	/** 
	 * 刷新
	 * @return void
	 */
	@Override
	public void onRefresh() {
		// Refresh reloads from page 1 with the last keyword.
		pageNo = 1;
		search();
		
	}

	/** 
	 * 加载更多
	 * @return void
	 */
	@Override
	public void onLoadMore() {
		// The next page is requested, but the server's pageNum replaces this value when the
		// response arrives.
		pageNo++;
		search();
	}

	public void search() {
		CommonUtil.closeSoftKeyboard(this, title_bar);
		Request request = RequestMaker.getInstance().getSearchApp(keyword, pageNo, 100);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<AppBean>() {

			@Override
			public void onComplete(final AppBean result, String resultString) {
				// The list's refresh and load-more indicators and the progress bar are stopped
				// whether or not a result arrived.
				xlistView.setPullRefreshEnable(true);
				xlistView.stopLoadMore();
				xlistView.stopRefresh();
				//加载框
				title_bar.dismissProgressBar();
				// The result, its infos (or null when the result is null), the list and the page
				// are passed along; doResult holds the paging step.
				doDealWithResult(new IOnDealResult() {

					@Override
					public void doResult() {
						// 分页
						pageNo = result.pageNum;
						List<ItemBean> info = result.infos;
						if (pageNo == 1) {
							infos = info;
						} else {
							infos.addAll(info);
						}

						mAdapter.setItemList(infos);
						mAdapter.notifyDataSetChanged();
					}
				}, result, result == null ? null : result.infos, xlistView, pageNo);
			}
		});

	}


	@Override
	public void onClickEvent(View view) {

	}
	
	@Override
	protected void onDestroy() {
		// The three listeners are removed by key, so CommonReceiver no longer calls into this
		// activity after it is destroyed.
		CommonReceiver.getInstance().removeListener(CommonReceiver.PROCESS);
		CommonReceiver.getInstance().removeListener(CommonReceiver.INSTALL);
		CommonReceiver.getInstance().removeListener(CommonReceiver.UNINSTALL);
		super.onDestroy();
	}

}
