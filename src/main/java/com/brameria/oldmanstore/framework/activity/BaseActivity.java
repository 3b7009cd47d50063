/*
 * Base page that fetches the SoftApplication before the four template steps run, so subclasses can
 * use softApplication in any of them. Clicks on views that use the activity as their listener are
 * forwarded to onClickEvent. getNetWorkDate checks connectivity before delegating to
 * SoftApplication.requestNetWork. The two doDealWithResult overloads turn a null response, a
 * failed state or a short page into toasts, progress-dialog dismissal and XListView pull-load
 * changes before calling back.
 */
package com.brameria.oldmanstore.framework.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.framework.bean.BaseResponse;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.util.DensityUtil;
import com.brameria.oldmanstore.util.NetUtil;
import com.brameria.oldmanstore.widget.mine.CommonTopBar;
import com.brameria.oldmanstore.widget.xlistview.XListView;

import java.util.List;

/**
 * 页面基类：依次调用 setContentLayout、dealLogicBeforeInitView、initView、dealLogicAfterInitView，
 * 点击事件转给 onClickEvent
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	public CommonTopBar title_bar;
	protected SoftApplication softApplication;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		softApplication = (SoftApplication) getApplication();
		setContentLayout();
		dealLogicBeforeInitView();
		initView();
		dealLogicAfterInitView();
	}

	public abstract void setContentLayout();

	public abstract void dealLogicBeforeInitView();

	public abstract void initView();

	public abstract void dealLogicAfterInitView();

	public abstract void onClickEvent(View view);

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	/**
	 * Callers that show a progress dialog before this call must dismiss it themselves on the
	 * offline path, because no callback arrives there.
	 */
	public void getNetWorkDate(Request request, HttpRequestAsyncTask.OnCompleteListener<?> listener) {
		// 没有网络时只提示，不回调
		if (NetUtil.isNetDeviceAvailable(this)) {
			softApplication.requestNetWork(request, listener);
		} else {
			showToast(R.string.network_is_not_available);
		}
	}

	public interface IOnDealResult {
		public void doResult();
	}

	// checkState为true时还要求result.state为true才算成功
	public void doDealWithResult(IOnDealResult onDeal, BaseResponse result, boolean checkState) {
		// The progress dialog is dismissed only on the two failure branches, so on success onDeal
		// must dismiss it itself.
		if (result == null) {
			dismissProgressDialog();
			showToast(R.string.server_error);
		} else if (checkState && !result.state) {
			dismissProgressDialog();
			showToast(result.message);
		} else if (onDeal != null) {
			onDeal.doResult();
		}
	}

	// 不足10条的页视为最后一页
	public void doDealWithResult(IOnDealResult onDeal, BaseResponse result, List<?> list, XListView xListView, int pageNum) {
		// Unlike the other overload, this one never touches the progress dialog and never checks
		// result.state.
		if (result == null) {
			showToast(R.string.server_error);
			xListView.setPullLoadEnable(false);
		} else if (list == null) {
			if (pageNum > 1) {
				showToast("数据加载完毕");
				xListView.setPullLoadEnable(false);
			} else {
				showToast("暂时没有相关信息！");
			}
		} else {
			// Example: page 3 with 7 items shows the finished toast and disables pull-load; page 1
			// with 7 items disables pull-load silently; any page with 10 or more items keeps it
			// enabled.
			if (list.size() < 10 && pageNum > 1) {
				showToast("数据加载完毕");
			}
			xListView.setPullLoadEnable(list.size() >= 10);
			if (onDeal != null) {
				onDeal.doResult();
			}
		}
	}

	public void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each activity keeps one dialog, created lazily on the first show and reused afterwards.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog was ever created or it is already hidden, so it may be called on
	 * any path.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public int getScreenWidth() {
		return DensityUtil.getScreenWidth(this);
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
