/*
 * Lists installed apps as ItemBean rows showing name, version text and an icon read from the
 * package manager, with uninstall and open buttons on each row. getView inflates or reuses a row,
 * and the holder's fillData binds the item at that position, first its views and then its button
 * listeners.
 */
package com.brameria.oldmanstore.main.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.adapter.MyBaseAdapter;
import com.brameria.oldmanstore.framework.cacheimage.NetWorkImageView;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.util.ApkUtil;

public class InstalledAdapter extends MyBaseAdapter<ItemBean> {

	public InstalledAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		APPListViewholder holder = null;
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.installed_list_item, null);
			holder = new APPListViewholder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (APPListViewholder) convertView.getTag();
		}

		holder.fillData(position);


		return convertView;
	}

	public class APPListViewholder {
		public NetWorkImageView iv_app_logo;
		public TextView tv_app_name, tv_download_number, bt_download,btn_uninstall,btn_open;
		public ProgressBar down_progress;

		/**
		 * Binds the uninstall and open buttons, which both pass the item's Identification to
		 * ApkUtil. The listeners are replaced on each bind, so a recycled row acts on its current
		 * item.
		 */
		private void clickDownLoadBtn(final ItemBean itemBean) {
			btn_uninstall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ApkUtil.unInstallApk(ct, itemBean.Identification);
					
				}
			});
			btn_open.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApkUtil.openApp(ct, itemBean.Identification);
				}
			});
		}

		public APPListViewholder(View convertView) {
			iv_app_logo = (NetWorkImageView) convertView.findViewById(R.id.iv_app_logo);
			tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
			tv_download_number = (TextView) convertView.findViewById(R.id.tv_download_number);
			bt_download = (TextView) convertView.findViewById(R.id.btn_recommend_download);
			down_progress = (ProgressBar) convertView.findViewById(R.id.down_progress);
			btn_uninstall = (TextView) convertView.findViewById(R.id.btn_uninstall);
			btn_open = (TextView) convertView.findViewById(R.id.btn_open);
		}

		public void fillData(int position) {

			ItemBean itemBean = getItemList().get(position);
			// A null entry binds nothing, leaving the row's previous content and listeners in
			// place.
			if (itemBean != null) {
				initView(itemBean);
				clickDownLoadBtn(itemBean);
			}
		}

		private void initView(final ItemBean itemBean) {
			tv_app_name.setText(itemBean.Name);
			tv_download_number.setText(itemBean.Version);
			PackageManager pm = ct.getPackageManager();
			try {
				// Identification is used as the package name, and the icon comes from that
				// installed package's application info. If the package is not found, the trace is
				// printed and the image keeps whatever drawable it already had.
				iv_app_logo.setImageDrawable(pm.getApplicationInfo(itemBean.Identification, PackageManager.GET_ACTIVITIES).loadIcon(pm));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

	}
}
