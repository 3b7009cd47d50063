/*
 * Shows a ranked app list in which each row has a rank badge, a download count, an icon and a
 * download button whose label reflects stored download state and install state. On each bind the
 * holder merges the status and sizes saved in DownLoadDB into the list's ItemBean, then picks the
 * label and progress from them. A click on the download area pauses, ignores or starts a download
 * through DownLoadManager based on that same Status. A click elsewhere on the row opens
 * AppDetailActivity with the item's Id.
 */
package com.brameria.oldmanstore.main.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.adapter.MyBaseAdapter;
import com.brameria.oldmanstore.framework.cacheimage.NetWorkImageView;
import com.brameria.oldmanstore.main.UIManager.UIManager;
import com.brameria.oldmanstore.main.activity.AppDetailActivity;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadDB;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.util.ApkUtil;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.util.StringUtil;

import java.io.File;

public class RankListAdapter extends MyBaseAdapter<ItemBean> {

	public RankListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.rank_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ItemBean appBean = new ItemBean();
		// fillData binds the list entry at this position, and the click handlers it installs
		// mutate that entry.
		holder.fillData(appBean, position);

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

	public class ViewHolder {
		public NetWorkImageView iv_app_logo;
		public ImageView iv_rank_top_left;
		public TextView tv_app_name, tv_rank_download_number, bt_download, iv_rank_top_left_number;
		public ProgressBar down_progress;
		public RelativeLayout rl_recommend_download;

		private void clickDownLoadBtn(final ItemBean itemBean) {
			rl_recommend_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pausing writes the pause state to the database and to the bean before
					// cancelling, so the next bind shows the paused label. A waiting task only
					// logs; any other status starts a download.
					if (itemBean.Status == DownLoadManager.TASK_STATE_DOWNLOADING) {
						bt_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
						bt_download.setText("暂停");
						DownLoadDB.getInstance(ct).updataState(DownLoadManager.TASK_STATE_PAUSE, itemBean.Url);
						itemBean.Status = DownLoadManager.TASK_STATE_PAUSE;
						DownLoadManager.cancle(itemBean, ct);
					} else if (itemBean.Status == DownLoadManager.TASK_STATE_WAITING) {
						LogUtil.log("等待下载中..........");
					} else {
						DownLoadManager.downLoadClick(ct, itemBean, new DownLoadManager.DownLoadCallBack() {
							@Override
							public void callBack(boolean hited) {
								if (hited) {
									// Hit itself is not incremented; the label shows one more than
									// the stored count, formatted the same way as in fillData.
									int hit = itemBean.Hit + 1;
									if (hit > 10000) {
										tv_rank_download_number.setText((hit / 1000) / 10f + "万次下载");
									} else {
										tv_rank_download_number.setText(hit + "次下载");
									}
								}
							}
						});
					}

				}
			});

		}

		public ViewHolder(View convertView) {
			iv_app_logo = (NetWorkImageView) convertView.findViewById(R.id.iv_rank_app_logo);
			iv_rank_top_left = (ImageView) convertView.findViewById(R.id.iv_rank_top_left);
			iv_rank_top_left_number = (TextView) convertView.findViewById(R.id.iv_rank_top_left_number);
			tv_app_name = (TextView) convertView.findViewById(R.id.tv_rank_app_name);
			tv_rank_download_number = (TextView) convertView.findViewById(R.id.tv_rank_download_number);
			bt_download = (TextView) convertView.findViewById(R.id.btn_recommend_download);
			down_progress = (ProgressBar) convertView.findViewById(R.id.down_progress);
			rl_recommend_download = (RelativeLayout) convertView.findViewById(R.id.rl_recommend_download);
		}

		public void fillData(ItemBean appBean, int position) {
			ItemBean itemBean = getItemList().get(position);
			if (itemBean != null) {
				// Counts above 10000 are shown in tenths of ten-thousands: Hit 12345 gives
				// 12345/1000 = 12 by integer division, then 12/10f = 1.2, so "1.2万次下载". Exactly
				// 10000 stays "10000次下载".
				if (itemBean.Hit > 10000) {
					tv_rank_download_number.setText((itemBean.Hit / 1000) / 10f + "万次下载");
				} else {
					tv_rank_download_number.setText(itemBean.Hit + "次下载");
				}
				initView(itemBean, position);
				clickDownLoadBtn(itemBean);
			}
		}

		private void initView(final ItemBean itemBean, int position) {
			// The first three positions get medal images with the number hidden but still taking
			// up space. Later positions show a generic badge with the 1-based rank; e.g. position
			// 3 shows 4.
			if (position == 0) {
				iv_rank_top_left.setImageResource(R.drawable.top_1);
				iv_rank_top_left_number.setVisibility(View.INVISIBLE);
			} else if (position == 1) {
				iv_rank_top_left.setImageResource(R.drawable.top_2);
				iv_rank_top_left_number.setVisibility(View.INVISIBLE);
			} else if (position == 2) {
				iv_rank_top_left.setImageResource(R.drawable.top_3);
				iv_rank_top_left_number.setVisibility(View.INVISIBLE);
			} else {
				iv_rank_top_left.setImageResource(R.drawable.other);
				iv_rank_top_left_number.setVisibility(View.VISIBLE);
				iv_rank_top_left_number.setText(String.valueOf(position + 1));
			}
			// Saved state overrides the bean's Status, FileLength and DownLoadedSize; with no
			// saved record, the bean keeps its own values.
			ItemBean ib = DownLoadDB.getInstance(ct).getItemBean(itemBean);
			if (ib != null) {
				itemBean.Status = ib.Status;
				itemBean.FileLength = ib.FileLength;
				itemBean.DownLoadedSize = ib.DownLoadedSize;
			}
			bt_download.setText("下载");
			int checkInstallApps = ApkUtil.checkInstallApps(ct, itemBean.Identification, itemBean.VersionCode);
			itemBean.InstallState = checkInstallApps;
			String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/"
					+ itemBean.Name + ".apk";
			File file = new File(apkPath);
			// Resetting the background first clears any transparent color left over from the row
			// this view showed before.
			bt_download.setBackgroundResource(R.drawable.selector_btn_download);
			if (itemBean.Status == DownLoadManager.TASK_STATE_PAUSE) {
				bt_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
				bt_download.setText("暂停");
			} else if (itemBean.Status == DownLoadManager.TASK_STATE_DOWNLOADING) {
				// A downloading task with no known file length still shows the plain download
				// label.
				if (itemBean.FileLength == 0) {
					bt_download.setText("下载");
				} else {
					bt_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
					bt_download.setText("下载中");
				}
			} else if (itemBean.Status == DownLoadManager.TASK_STATE_WAITING) {
				bt_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
				bt_download.setText("等待...");
			} else {
				bt_download.setText("下载");
			}

			// Max and progress are set on every bind, so a recycled row never keeps another item's
			// progress.
			down_progress.setMax(itemBean.FileLength);
			down_progress.setProgress(itemBean.DownLoadedSize);

			// Install state is checked after the download status and overrides its label. An
			// ApkUtil result of 1 shows update and 2 shows open; otherwise a completed download
			// shows install only if the apk file exists at the download path.
			if (checkInstallApps == 1) {
				bt_download.setBackgroundResource(R.drawable.selector_btn_download);
				bt_download.setText("更新");
			} else if (checkInstallApps == 2) {
				bt_download.setBackgroundResource(R.drawable.selector_btn_download);
				bt_download.setText("打开");
			} else if (itemBean.Status == DownLoadManager.TASK_STATE_COMPLETE && file.exists()) {
				bt_download.setBackgroundResource(R.drawable.selector_btn_download);
				bt_download.setText("安装");
			}

			tv_app_name.setText(itemBean.Name);
			iv_app_logo.loadBitmap(StringUtil.isNullOrEmpty(itemBean.Icon) ? "" : itemBean.Icon, R.drawable.default_appicon, true);
			// 没有图标地址时使用已安装应用的图标
			if (StringUtil.isNullOrEmpty(itemBean.Icon)) {
				PackageManager pm = ct.getPackageManager();
				try {
					iv_app_logo.setImageDrawable(pm.getApplicationInfo(itemBean.Identification, PackageManager.GET_ACTIVITIES).loadIcon(pm));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private OnDownLoadClickListener mOnDownLoadClickListener;

	public interface OnDownLoadClickListener {
		public void onDownLoadClick(int position);
	}

	/**
	 * Keeps one listener, replacing any earlier one.
	 */
	public void registerOnDownLoadClickListener(OnDownLoadClickListener onDownLoadClickListener) {
		this.mOnDownLoadClickListener = onDownLoadClickListener;
	}
}
