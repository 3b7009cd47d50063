/*
 * Binds ItemBean app entries to rows showing icon, name and a download progress bar, with two
 * click targets per row. A click on the row opens AppDetailActivity with the item's Id. A click on
 * the download area toggles the bean's Status between 0 and 1, writing the same state to
 * DownLoadDao and to the application-wide downStates map keyed by the item's Url. Going from 0
 * starts the download through DownloadUtil; from any other status a DownloadServer service is
 * started with the apk name, target folder and url.
 */
package com.brameria.oldmanstore.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.download.DownLoadDao;
import com.brameria.oldmanstore.download.DownloadServer;
import com.brameria.oldmanstore.download.DownloadUtil;
import com.brameria.oldmanstore.framework.adapter.MyBaseAdapter;
import com.brameria.oldmanstore.framework.cacheimage.NetWorkImageView;
import com.brameria.oldmanstore.main.UIManager.UIManager;
import com.brameria.oldmanstore.main.activity.AppDetailActivity;
import com.brameria.oldmanstore.main.bean.ItemBean;

public class CopyOfAppListAdapter extends MyBaseAdapter<ItemBean> {

	public CopyOfAppListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		APPListViewholder holder = null;
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.recommend_list_item, null);
			holder = new APPListViewholder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (APPListViewholder) convertView.getTag();
		}

		ItemBean itemBean = getItemList().get(position);
		holder.fillData(itemBean, position);

		// The listener is replaced on each bind and looks up the item by position when clicked, so
		// a recycled view opens the entry now at that position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("Id", getItemList().get(position).Id);
				UIManager.turnToAct(getContext(), AppDetailActivity.class, bundle);
			}
		});
		return convertView;
	}

	public class APPListViewholder {
		public NetWorkImageView iv_app_logo;
		public TextView tv_app_name, tv_download_number, bt_download;
		public ProgressBar down_progress;
		public RelativeLayout rl_recommend_download;

		public APPListViewholder(View convertView) {
			iv_app_logo = (NetWorkImageView) convertView.findViewById(R.id.iv_app_logo);
			tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
			tv_download_number = (TextView) convertView.findViewById(R.id.tv_download_number);
			bt_download = (TextView) convertView.findViewById(R.id.btn_recommend_download);
			down_progress = (ProgressBar) convertView.findViewById(R.id.down_progress);
			rl_recommend_download = (RelativeLayout) convertView.findViewById(R.id.rl_recommend_download);
		}

		public void fillData(final ItemBean bean, int position) {

			// A null bean leaves the row as it was, including the download listener from whatever
			// item the view last showed.
			if (bean == null) {
				return;
			}
			// The listener captures this bean, so the Status it changes is the object held in the
			// item list, and the next bind sees it.
			rl_recommend_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bt_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
					Intent i=new Intent(ct, DownloadServer.class);
					DownLoadDao downDao = new DownLoadDao();
					if (bean.Status == 0) {
						downDao.updataState(1, bean.Url);
						SoftApplication.softApplication.downStates.put(bean.Url, 1);
						bean.Status = 1;
						bt_download.setText("下载");
						DownloadUtil.downloadClick(ct, bean.Id, bean.Name, bean.Url, bean.Identification, bean.Icon, 11);
					} else {
						bt_download.setText("暂停");
						downDao.updataState(0, bean.Url);
						bean.Status = 0;
						SoftApplication.softApplication.downStates.put(bean.Url, 0);
						// The service gets the file name as Name plus ".apk" and the download
						// folder under external storage; e.g. an item named Foo maps to Foo.apk in
						// /download/.
						i.putExtra("apkName", bean.Name + ".apk");
						i.putExtra("apkPath",Environment
								.getExternalStorageDirectory().getAbsolutePath() + "/download/");
						i.putExtra("url", bean.Url);
						i.putExtra("isdowning", 1);
						ct.startService(i);
					}
					

					
				}
			});

			tv_app_name.setText(bean.Name);
			iv_app_logo.loadBitmap(bean.Icon == null ? "" : bean.Icon, R.drawable.default_appicon, true);

			// The progress bar shows the recorded bytes and is emptied when none are recorded. Its
			// max and progress come from FileLength and DownLoadedSize, so both use the same unit.
			if (bean.DownLoadedSize != 0) {
				down_progress.setMax(bean.FileLength);
				down_progress.setProgress(bean.DownLoadedSize);
			} else {
				down_progress.setProgress(0);
			}
		}

	}

	private OnDownLoadClickListener mOnDownLoadClickListener;

	/**
	 * Callback taking a row position; registerOnDownLoadClickListener keeps one instance,
	 * replacing any earlier one.
	 */
	public interface OnDownLoadClickListener {
		public void onDownLoadClick(int position);
	}

	public void registerOnDownLoadClickListener(OnDownLoadClickListener onDownLoadClickListener) {
		this.mOnDownLoadClickListener = onDownLoadClickListener;
	}
}
