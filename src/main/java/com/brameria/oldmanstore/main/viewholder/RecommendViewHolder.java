/*
 * Shows a carousel of featured apps above a paged list of apps from one category, and keeps the
 * list's download progress and install state current. initViews starts both network loads and
 * registers the broadcast listeners. Each load's callback stops the list's refresh and load-more
 * indicators, then hands the parsed result to doDealWithResult. Pages are counted by pageNo:
 * refresh and network change reset it to 1, load-more increments it, and fillData uses it to
 * choose between replacing and appending. The infos list is shared by fillData, the adapter and
 * the progress listener, which edits its items in place.
 */
package com.brameria.oldmanstore.main.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.contant.Constants;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.UIManager.UIManager;
import com.brameria.oldmanstore.main.activity.AppDetailActivity;
import com.brameria.oldmanstore.main.adapter.AppListAdapter;
import com.brameria.oldmanstore.main.bean.AppBean;
import com.brameria.oldmanstore.main.bean.ImgBean;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.widget.mine.MyViewPager;
import com.brameria.oldmanstore.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendViewHolder extends BaseViewHolder implements XListView.IXListViewListener {
	private MyViewPager m_viewpager;
	XListView xlistView;

	/**
	 * Built in a field initializer, which runs after the base constructor, so mAct here is
	 * whatever that constructor left in it.
	 */
	AppListAdapter mAdapter = new AppListAdapter(mAct);
	/**
	 * Page to request next; it goes back to 1 only on refresh or a network-change broadcast.
	 */
	private int pageNo = 1;

	protected ItemBean info;

	public RecommendViewHolder(Activity context) {
		super(context);
	}

	@Override
	public void findViews() {
		m_viewpager = (MyViewPager) findViewById(R.id.m_viewpager);
		xlistView = (XListView) findViewById(R.id.xlistView);

		xlistView.setXListViewListener(this);

	}

	/**
	 * Rows currently shown. fillData either replaces this reference with a fresh first page or
	 * appends to it, and the progress listener mutates its items.
	 */
	List<ItemBean> infos = new ArrayList<ItemBean>();

	@Override
	protected void initViews() {
		xlistView.setPullLoadEnable(false);
		xlistView.setAdapter(mAdapter);
		getImgData();
		getListData();
		registReceiver();
		m_viewpager.setOnClickItemListener(new MyViewPager.OnClickItemListener() {

			@Override
			public void onClickItem(int index) {
				Bundle bundle = new Bundle();
				// index is a position among the pager's images, which were built from listImg in
				// the same order, so it selects the matching app Id.
				bundle.putString("Id", listImg.get(index).Id);
				UIManager.turnToAct(mAct, AppDetailActivity.class, bundle);
			}
		});

	}

	private void registReceiver() {
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
			@Override
			public void doAfterReceived(Intent intent) {
				if (mAdapter != null) {
					LogUtil.log("rankviewholder===收到广播");
					Bundle bundle = intent.getBundleExtra("bundle");
					if (bundle != null) {
						String url = bundle.getString("Url");
						int DownLoadedSize = bundle.getInt("DownLoadedSize");
						int FileLength = bundle.getInt("FileLength");
						int Status = bundle.getInt("Status");
						// Copies the broadcast progress onto the row whose Url matches. Only the
						// first match is updated, and a URL not in the list is ignored.
						for (int i = 0; i < infos.size(); i++) {
							ItemBean item = infos.get(i);
							if (item.Url.equals(url)) {
								item.DownLoadedSize = DownLoadedSize;
								item.FileLength = FileLength;
								item.Status = Status;
								infos.set(i, item);
								mAdapter.notifyDataSetChanged();
								LogUtil.log("rankviewholder===收到广播,更改一条下载数据的进度");
								break;
							}
						}
					}
				}
			}
		}, CommonReceiver.PROCESS);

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

		// Code 203 reloads both the carousel and the list, restarting from the first page.
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {

			@Override
			public void doAfterReceived(Intent intent) {
				getImgData();
				pageNo = 1;
				getListData();
			}
		}, CommonReceiver.NET_CHANGE);
	}

	@Override
	protected void setListener() {
	}

	private List<ImgBean> listImg;
	private List<String> img_list = new ArrayList<String>();

	private void getImgData() {
		// Asks for images as wide as the screen and a quarter as tall, with integer division; a
		// 1080x1920 screen gives "1080*480".
		String size = mAct.getScreenWidth() + "*" + mAct.getScreenHeight() * 1 / 4;
		Request request = RequestMaker.getInstance().getImage("APPMarketCarousel", 10, size);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ImgBean>() {

			@Override
			public void onComplete(final ImgBean result, String resultString) {

				xlistView.stopRefresh();
				xlistView.stopLoadMore();
				doDealWithResult(new IOnDealResult() {

					@Override
					public void doResult() {
						LogUtil.log(result.listImg.toString());
						// An empty carousel result leaves the pager and listImg on their previous
						// images.
						if (result != null && !result.listImg.isEmpty()) {
							listImg = result.listImg;
							// 第一次得到轮播图时开始自动切换
							if (img_list.isEmpty()) {
								m_viewpager.startChangeImg();
							}
							// The pager gets only the cover strings, rebuilt from scratch each
							// time so they line up index for index with listImg.
							img_list.clear();
							for (ImgBean ib : result.listImg) {
								img_list.add(ib.Cover);
							}
							m_viewpager.setData(img_list);
						}
					}
				}, result, false);
			}

		});

	}

	private void getListData() {
		// The category key and page size are fixed; only pageNo changes between requests.
		Request request = RequestMaker.getInstance().getAPPByCategory("jiankang", Constants.PAGESIZE, pageNo);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<AppBean>() {

			@Override
			public void onComplete(final AppBean result, String resultString) {
				xlistView.stopRefresh();
				xlistView.stopLoadMore();
				// The list, the view and the page number are passed along with the result so
				// doDealWithResult can judge the page; fillData runs from its callback.
				doDealWithResult(new IOnDealResult() {

					@Override
					public void doResult() {
						fillData(result.infos);
					}
				}, result, result == null ? null : result.infos, xlistView, pageNo);
			}

		});

	}

	private void fillData(List<ItemBean> info) {
		// Page 1 takes the server's list as the new infos and drops the old rows. Later pages are
		// appended, so two pages of 10 give 20 rows.
		if (pageNo > 1) {
			infos.addAll(info);
		} else {
			infos = info;
		}
		// The adapter is handed infos every time, because a first page replaces the reference.
		initListData(infos);
	}

	private void initListData(List<ItemBean> info) {
		// mAdapter is created at construction, so this branch runs only if something has set it to
		// null.
		if (mAdapter == null) {
			mAdapter = new AppListAdapter(mAct);
			mAdapter.setItemList(info);
			xlistView.setAdapter(mAdapter);
		} else {
			mAdapter.setItemList(info);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// Refresh always returns to the first page, so fillData replaces rows rather than
		// appending them.
		pageNo = 1;
		getListData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, so the pageNo that fillData checks matches the page that
		// was fetched.
		pageNo++;
		getListData();
	}

}
