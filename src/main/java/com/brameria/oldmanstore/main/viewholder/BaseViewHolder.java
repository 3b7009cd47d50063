/*
 * Base for screen sections hosted inside MainActivity: createView inflates a layout into a
 * container, then calls findViews, initViews and setListener in that order. Subclasses share the
 * activity, the inflater and the root view, and call getNetWorkDate to send requests through the
 * application object only when a network is available. The two doDealWithResult methods turn a
 * parsed BaseResponse into either a callback or an error toast, and the paged form also switches
 * an XListView's load-more on or off. onViewShow and onViewHidden report page start and end to
 * Umeng analytics.
 */
package com.brameria.oldmanstore.main.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.framework.bean.BaseResponse;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.main.activity.MainActivity;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.util.NetUtil;
import com.brameria.oldmanstore.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseViewHolder implements View.OnClickListener {
	/**
	 * Cast from the constructor's Activity, so a holder built with any other Activity type fails
	 * with ClassCastException.
	 */
	public MainActivity mAct;
	/**
	 * Each holder inflates with its own activity's inflater.
	 */
	protected LayoutInflater mInflater;
	protected View mRoot;
    /**
     * Taken from the activity's application context; used both for the network check and to issue
     * requests.
     */
    private SoftApplication softApplication;
	public BaseViewHolder(Activity context) {
		mAct = (MainActivity) context;
        softApplication = (SoftApplication) mAct.getApplicationContext();
	}

	public void createView(int layoutId, ViewGroup viewContainer) {

		// Created lazily on the first createView and reused if the holder inflates again.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mAct);
		}

		// With attachToRoot true, inflate returns the container itself, so mRoot and findViewById
		// search the whole container, not just the new layout.
		mRoot = mInflater.inflate(layoutId, viewContainer, true);
		// Views are looked up before initViews and setListener run, so those steps can use the
		// fields that findViews assigned.
		findViews();
		initViews();
		setListener();
	}

	public void onDestoryView() {

	}

	protected void setListener() {
	};

	protected void findViews() {
	};

	protected abstract void initViews();

	public View findViewById(int id) {
		return mRoot.findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}

	public void onViewHidden() {
		// Keyed by the concrete class name so that it pairs with the onPageStart call in
		// onViewShow.
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(mAct);
	}

	public void onViewShow() {
		LogUtil.log("统计名字=================" + this.getClass().getName());
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(mAct);
	}

	public View getRootView() {
		return mRoot;
	}

	public void onDestory() {

	}

	public void getNetWorkDate(Request request, HttpRequestAsyncTask.OnCompleteListener listener) {
		// Without a network the request is never sent and the listener is never called; only a
		// toast is shown.
		if (NetUtil.isNetDeviceAvailable(softApplication)) {
            softApplication.requestNetWork(request, listener);
		} else {
			showToast(R.string.network_is_not_available);
		}
	}

	public interface IOnDealResult {
		public void doResult();
	}

	// checkState: when true, result.state must also be set for the result to count as a success
	public void doDealWithResult(IOnDealResult onDeal, BaseResponse result, boolean checkState) {
		// A null result always dismisses the progress dialog and shows the server-error toast; on
		// success the dialog is not dismissed here.
		if (checkState) {
			if (result != null) {
				if (result.state) {
					if (onDeal != null)
						onDeal.doResult();
				} else {
					// A response whose state is false shows its own message text before the dialog
					// is dismissed.
					showToast(result.message);
					mAct.dismissProgressDialog();
					return;
				}
			} else {
				mAct.dismissProgressDialog();
				showToast(R.string.server_error);
				return;
			}
		} else {
			// Without the state check, any non-null result counts as success.
			if (result != null) {
				if (onDeal != null)
					onDeal.doResult();
			} else {
				mAct.dismissProgressDialog();
				showToast(R.string.server_error);
				return;
			}
		}
	}

	public void showToast(String info) {
		Toast.makeText(mAct, info, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(String info) {
		Toast.makeText(mAct, info, Toast.LENGTH_LONG).show();
	}

	public void showToast(int resIwd) {
		Toast.makeText(mAct, resIwd, Toast.LENGTH_SHORT).show();
	}

	// A page with fewer than 10 items is treated as the last one
	public void doDealWithResult(IOnDealResult onDeal, BaseResponse result, List<?> list, XListView xListView, int pageNum) {
		// Example: pageNum 2 with 7 items shows the end toast, disables load-more and still runs
		// onDeal; with 10 or more items load-more is turned back on.
		if (result != null) {
			// A null list never reaches onDeal; page 1 gets the no-data toast, while later pages
			// get the end toast and have load-more turned off.
			if (list == null) {
				if (pageNum > 1) {
					showToast("数据加载完毕");
					xListView.setPullLoadEnable(false);
				} else {
					showToast("暂时没有相关信息！");
				}
			} else {
				if (list.size() < 10) {
					// On the first page a short list disables load-more without any toast.
					if (pageNum == 1) {
						xListView.setPullLoadEnable(false);
					} else {
						showToast("数据加载完毕");
						xListView.setPullLoadEnable(false);
					}
				} else {
					xListView.setPullLoadEnable(true);
				}
				if (onDeal != null)
					onDeal.doResult();
			}
		} else {
			// A null result leaves load-more off and skips onDeal.
			showToast(R.string.server_error);
			xListView.setPullLoadEnable(false);
			return;
		}
	}

	public void search(String key) {

	}
	
}
