/*
 * Shows the details of one app, chosen by the "Id" intent extra, and drives its download button.
 * getData fetches the detail and stores it in bean. initData fills the views and copies the fields
 * that download code needs into itemBean. doDownLoad, changStatus and the PROCESS broadcast
 * listener all read and change that itemBean. Download records from DownLoadDB, install state from
 * ApkUtil and CommonReceiver broadcasts decide the button label. The NET_CHANGE, PROCESS, INSTALL
 * and UNINSTALL listeners are removed in onDestroy, and like/dislike taps post an impression and
 * raise the shown count.
 */
package com.brameria.oldmanstore.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.activity.BaseActivity;
import com.brameria.oldmanstore.framework.bean.SubBaseResponse;
import com.brameria.oldmanstore.framework.cacheimage.NetWorkImageView;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.adapter.ImgAdapter;
import com.brameria.oldmanstore.main.bean.AppDetailBean;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadDB;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.ApkUtil;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.util.StringUtil;
import com.brameria.oldmanstore.widget.HorizontialListView;
import com.brameria.oldmanstore.widget.mine.CommonTopBar;

import java.io.File;

public class AppDetailActivity extends BaseActivity {

	public static final String TAG = "oldmanstore.AppDetailActivity";
	/**
	 * Stays empty until dealLogicBeforeInitView reads the extra; getData sends no request while it
	 * is null or empty, and doImpress sends it as the target of the impression.
	 */
	private String Id = "";
	private HorizontialListView detail_gallery;

	private Button detail_download_btn;

	/**
	 * Null until the first detail response arrives, and doDownLoad treats null as "no data yet".
	 * Its Status, FileLength and DownLoadedSize are later overwritten from DownLoadDB and from
	 * PROCESS broadcasts.
	 */
	private ItemBean itemBean;

	private ProgressBar down_progress;

	/**
	 * The last detail response; doImpress reads Good and Bad from it to show the count plus one.
	 */
	private AppDetailBean bean;

	// 内容布局
	private ScrollView body_layout;

	private LinearLayout ll_zan, ll_cai;// 顶踩布局
	private LinearLayout llybuttom;

	private TextView at_tv_num_zan, at_tv_num_cai;

	private Animation animation;

	private NetWorkImageView icon_iv;
	private TextView tv_name, tv_download_num, tv_app_provide, tv_desc;

	@Override
	protected void onDestroy() {
		// Drops the listeners that registReceiver and dealLogicAfterInitView add under these ids,
		// so broadcasts stop reaching this activity once it is gone.
		CommonReceiver.getInstance().removeListener(CommonReceiver.PROCESS);
		CommonReceiver.getInstance().removeListener(CommonReceiver.INSTALL);
		CommonReceiver.getInstance().removeListener(CommonReceiver.UNINSTALL);
		CommonReceiver.getInstance().removeListener(CommonReceiver.NET_CHANGE);
		super.onDestroy();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_app_detail);
	}

	@Override
	public void dealLogicBeforeInitView() {
		title_bar = (CommonTopBar) findViewById(R.id.title_bar);

		title_bar.setTitle("软件详情");
		title_bar.setIsBack(true);

		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		// scale the gallery height to the screen width, based on 480px
		height = (int) (height * ((float) width / 480));

		// A missing extra gives null here, which getData treats the same as an empty id.
		Id = getIntent().getStringExtra("Id");
		// Played on the like or dislike count each time doImpress succeeds.
		animation = AnimationUtils.loadAnimation(this, R.anim.impress);
	}

	/**
	 * Starts at 345 when the object is built, then dealLogicBeforeInitView scales it by screen
	 * width over 480, so a 720px-wide screen gives 345 * 1.5 = 517. initData applies it to the
	 * gallery and passes it to ImgAdapter.
	 */
	private int height = 345;

	@Override
	public void initView() {
		detail_gallery = (HorizontialListView) findViewById(R.id.detail_gallery);
		detail_download_btn = (Button) findViewById(R.id.btn_detail_download);
		down_progress = (ProgressBar) findViewById(R.id.down_progress);
		body_layout = (ScrollView) findViewById(R.id.body_layout);

		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		ll_cai = (LinearLayout) findViewById(R.id.ll_cai);
		llybuttom = (LinearLayout) findViewById(R.id.llybuttom);

		at_tv_num_zan = (TextView) findViewById(R.id.at_tv_num_zan);
		at_tv_num_cai = (TextView) findViewById(R.id.at_tvnum_cai);
		// These three views share the activity as their click listener, and their ids are the
		// cases switched in onClickEvent.
		detail_download_btn.setOnClickListener(this);
		ll_zan.setOnClickListener(this);
		ll_cai.setOnClickListener(this);

		icon_iv = (NetWorkImageView) findViewById(R.id.icon_iv);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_download_num = (TextView) findViewById(R.id.tv_download_num);
		tv_app_provide = (TextView) findViewById(R.id.tv_app_provide);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
	}

	@Override
	public void dealLogicAfterInitView() {
		// The detail is loaded once now and again on each NET_CHANGE broadcast, so the page
		// reloads after connectivity changes.
		getData();
		CommonReceiver.getInstance().setIReceiverListener(
				new CommonReceiver.IReceiverListener() {

					@Override
					public void doAfterReceived(Intent intent) {
						getData();
					}
				}, CommonReceiver.NET_CHANGE);
	}

	private void getData() {
		if (!StringUtil.isNullOrEmpty(Id)) {
			title_bar.showHeadProgressBar();
			Request request = RequestMaker.getInstance().getAPPDetailById(Id);
			getNetWorkDate(request,
					new HttpRequestAsyncTask.OnCompleteListener<AppDetailBean>() {
						@Override
						public void onComplete(final AppDetailBean result,
								String resultString) {
							// The header spinner is dismissed before the result is checked, so it
							// also stops on a failed or empty response.
							title_bar.dismissHeadProgressBar();
							doDealWithResult(new IOnDealResult() {

								@Override
								public void doResult() {
									// The body and bottom bar become visible only here, once a
									// result has passed doDealWithResult.
									llybuttom.setVisibility(View.VISIBLE);
									body_layout.setVisibility(View.VISIBLE);
									// bean must be set before initData, because turnToItemBean
									// copies from bean, not from its argument.
									bean = result;
									initData(result);
								}
							}, result, false);
						}
					});
		}
	}

	private void turnToItemBean() {
		// A fresh ItemBean is built on each load, so download fields start at their defaults until
		// changStatus copies the stored record back in.
		itemBean = new ItemBean();
		itemBean.Identification = bean.Identification;
		itemBean.Id = bean.Id;
		itemBean.Name = bean.Name;
		itemBean.Version = bean.Version;
		itemBean.Icon = bean.Icon;
		itemBean.Url = bean.Url;

		itemBean.Hit = bean.Hit;
		itemBean.Status = bean.Status;
	}

	private void initData(AppDetailBean result) {
		turnToItemBean();
		tv_name.setText(result.Name);
		int hit = itemBean.Hit;
		// Above 10000 the count is shown in units of ten thousand with one decimal: 12345 / 1000 =
		// 12 by integer division, then 12 / 10f = 1.2, giving "1.2万次下载". Exactly 10000 falls to
		// the plain branch.
		if (hit > 10000) {
			tv_download_num.setText(hit / 1000 / 10f + "万次下载");
		} else {
			tv_download_num.setText(hit + "次下载");
		}
		tv_app_provide.setText(result.Description);
		tv_desc.setText(result.Content);
		at_tv_num_zan.setText(result.Good + "");
		at_tv_num_cai.setText(result.Bad + "");
		icon_iv.loadBitmap(result.Icon, R.drawable.default_appicon);

		// The gallery's LayoutParams are cast to LinearLayout.LayoutParams, so the gallery's
		// parent in the layout must be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detail_gallery
				.getLayoutParams();
		params.height = height;
		detail_gallery.setLayoutParams(params);
		detail_gallery.setAdapter(new ImgAdapter(AppDetailActivity.this, height,
				result));

		// changStatus sets the button from the stored download and install state, then
		// registReceiver starts listening for updates. Both run on every successful load.
		changStatus();
		registReceiver();
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_detail_download:
			doDownLoad();
			break;
		case R.id.ll_zan:
			doImpress(true);
			break;
		case R.id.ll_cai:
			doImpress(false);
			break;
		}
	}

	private void doDownLoad() {
		// A null itemBean means the detail has not loaded yet, so a network message is shown
		// instead.
		if (itemBean == null) {
			showToast(R.string.network_is_not_available);
		} else if (itemBean.Status == DownLoadManager.TASK_STATE_DOWNLOADING) {
			detail_download_btn.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			detail_download_btn.setText("暂停");
			DownLoadDB.getInstance(this).updataState(DownLoadManager.TASK_STATE_PAUSE,
					itemBean.Url);
			itemBean.Status = DownLoadManager.TASK_STATE_PAUSE;
			DownLoadManager.cancle(itemBean, this);
		} else if (itemBean.Status != DownLoadManager.TASK_STATE_WAITING) {
			DownLoadManager.downLoadClick(this, itemBean,
					new DownLoadManager.DownLoadCallBack() {
						@Override
						public void callBack(boolean hited) {
							if (hited) {
								// The count is shown as Hit plus one, but itemBean.Hit itself is
								// left unchanged.
								int hit = itemBean.Hit + 1;
								if (hit > 10000) {
									tv_download_num.setText(hit / 1000 / 10f
											+ "万次下载");
								} else {
									tv_download_num.setText(hit + "次下载");
								}
							}
						}
					});
		}
	}

	protected ItemBean downFile;

	/**
	 * Merges the stored download record into itemBean and picks the button label from Status. The
	 * install state and the apk file can then override that label, and the progress bar is synced
	 * from FileLength and DownLoadedSize.
	 */
	private void changStatus() {
		if (itemBean != null) {
			ItemBean ib = DownLoadDB.getInstance(AppDetailActivity.this)
					.getItemBean(itemBean);
			if (ib != null) {
				itemBean.Status = ib.Status;
				itemBean.FileLength = ib.FileLength;
				itemBean.DownLoadedSize = ib.DownLoadedSize;
			}
			detail_download_btn.setText("下载");
			// The result is kept on itemBean and read again below to pick the "更新" or "打开" label.
			int installState = ApkUtil.checkInstallApps(this,
					itemBean.Identification, 11);
			itemBean.InstallState = installState;
			// An "安装" label needs a completed status and also an apk at external storage
			// /download/<Name>.apk.
			File apkFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/download/"
					+ itemBean.Name
					+ ".apk");
			// The default background is restored first, because the paused, downloading and
			// waiting branches replace it with a transparent color.
			detail_download_btn
					.setBackgroundResource(R.drawable.selector_btn_download);
			if (itemBean.Status == DownLoadManager.TASK_STATE_PAUSE) {
				detail_download_btn.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				detail_download_btn.setText("暂停");
			} else if (itemBean.Status == DownLoadManager.TASK_STATE_DOWNLOADING) {
				// A download with no file length recorded yet still shows "下载" with the default
				// background.
				if (itemBean.FileLength == 0) {
					detail_download_btn.setText("下载");
				} else {
					detail_download_btn.setBackgroundColor(getResources()
							.getColor(R.color.transparent));
					detail_download_btn.setText("下载中");
				}
			} else if (itemBean.Status == DownLoadManager.TASK_STATE_WAITING) {
				detail_download_btn.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				detail_download_btn.setText("等待...");
			} else {
				detail_download_btn.setText("下载");
			}
			// The max is the file length and the progress is the bytes done, so 0 of 0 leaves the
			// bar empty.
			down_progress.setMax(itemBean.FileLength);
			down_progress.setProgress(itemBean.DownLoadedSize);
			// The install checks run last and override the label chosen from Status: "更新" comes
			// first, then "安装", then "打开".
			if (installState == 1) {
				detail_download_btn.setText("更新");
			} else if (itemBean.Status == DownLoadManager.TASK_STATE_COMPLETE
					&& apkFile.exists()) {
				detail_download_btn.setText("安装");
			} else if (installState == 2) {
				detail_download_btn.setText("打开");
			}
		}
	}

	private void registReceiver() {
		CommonReceiver.getInstance().setIReceiverListener(
				new CommonReceiver.IReceiverListener() {

					@Override
					public void doAfterReceived(Intent intent) {
						LogUtil.log("rankviewholder===收到广播");
						Bundle bundleExtra = intent
								.getBundleExtra("bundle");
						if (bundleExtra != null && itemBean != null) {
							String url = bundleExtra.getString("Url");
							int downloadedsize = bundleExtra
									.getInt("DownLoadedSize");
							int filelength = bundleExtra.getInt("FileLength");
							int status = bundleExtra.getInt("Status");
							// Only a broadcast for this app's Url changes itemBean, but any
							// broadcast that carries a bundle still refreshes the button.
							if (itemBean.Url.equals(url)) {
								itemBean.DownLoadedSize = downloadedsize;
								itemBean.FileLength = filelength;
								itemBean.Status = status;
							}
							changStatus();
						}
					}
				}, CommonReceiver.PROCESS);

		CommonReceiver.getInstance().setIReceiverListener(
				new CommonReceiver.IReceiverListener() {

					@Override
					public void doAfterReceived(Intent intent) {
						// Install and uninstall broadcasts rerun changStatus, so the button
						// switches between download, open and update labels.
						changStatus();
					}
				}, CommonReceiver.INSTALL);

		CommonReceiver.getInstance().setIReceiverListener(
				new CommonReceiver.IReceiverListener() {
					@Override
					public void doAfterReceived(Intent intent) {
						changStatus();
					}
				}, CommonReceiver.UNINSTALL);

	}

	/**
	 * Posts a like (true) or a dislike (false) for Id as the string "true" or "false". A progress
	 * dialog is shown until the response arrives.
	 */
	public void doImpress(final boolean good) {
		showProgressDialog();
		Request request = RequestMaker.getInstance().commentImpress(Id,
				String.valueOf(good));
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
			@Override
			public void onComplete(final SubBaseResponse result,
					String resultString) {
				dismissProgressDialog();
				doDealWithResult(new IOnDealResult() {
					@Override
					public void doResult() {
						if (good) {
							// The count changes only when the server reports success in state, and
							// it shows bean's count plus one, so repeated taps keep showing the
							// same number.
							if (result.state) {
								at_tv_num_zan.startAnimation(animation);
								at_tv_num_zan.setText((bean.Good + 1) + "");
							}
						} else {
							if (result.state) {
								at_tv_num_cai.startAnimation(animation);
								at_tv_num_cai.setText((bean.Bad + 1) + "");
							}
						}
					}
				}, result, true);
			}
		});
	}
}
