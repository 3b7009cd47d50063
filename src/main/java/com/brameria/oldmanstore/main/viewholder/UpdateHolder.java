/*
 * Shows the apps that have updates, taken from the application-wide updateInfos list, with a
 * button that starts a download for each of them. findViews copies that list into downList, and
 * setListener binds downList to the update adapter and registers broadcast listeners. Those
 * listeners either redraw the rows or reload downList from updateInfos. Because downList is a
 * separate copy, changes to updateInfos appear only after the reload broadcast.
 */
package com.brameria.oldmanstore.main.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.main.adapter.AppUpdateAdapter;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UpdateHolder extends BaseViewHolder {
	public static final String TAG = "oldmanstore.updateViewHolder";

	private ListView listView;
	private AppUpdateAdapter mAdapter;
	private Button btn_allupdate;
	private List<ItemBean> downList;

	public UpdateHolder(Activity context) {
		super(context);
	}

	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.update_listview);
		btn_allupdate = (Button) findViewById(R.id.btn_allupdate);

		// A list of its own, so clearing it on reload leaves the application's updateInfos
		// untouched.
		downList = new ArrayList<ItemBean>();
		if (SoftApplication.softApplication.updateInfos != null) {
			downList.addAll(SoftApplication.softApplication.updateInfos);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListener() {
		mAdapter = new AppUpdateAdapter(mAct, downList);
		listView.setAdapter(mAdapter);
		registReceiver();
		btn_allupdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button walks the application's updateInfos rather than downList, and does
				// nothing when that list is null or empty.
				if (SoftApplication.softApplication.updateInfos != null && SoftApplication.softApplication.updateInfos.size() > 0) {
					for (ItemBean ib : SoftApplication.softApplication.updateInfos) {
						// Each update goes through the same download entry point, with null as the
						// third argument.
						DownLoadManager.downLoadClick(mAct, ib, null);
					}
				} else {
					return;
				}
			}
		});
	}

	private void registReceiver() {
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
			@Override
			public void doAfterReceived(Intent intent) {
				LogUtil.log("rankviewholder===收到广播");
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle != null) {
					String url = bundle.getString("Url");
					for (int i = 0; i < downList.size(); i++) {
						ItemBean item = downList.get(i);
						// Progress for an app in this list only triggers a redraw. The first match
						// ends the search, and unknown URLs are ignored.
						if (item.Url.equals(url)) {
							mAdapter.notifyDataSetChanged();
							break;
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

		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {

			@Override
			public void doAfterReceived(Intent intent) {
				// Code 202 replaces the rows with the current updateInfos.
				downList.clear();
				// A null updateInfos leaves the list empty rather than keeping the previous rows.
				if (SoftApplication.softApplication.updateInfos != null) {
					downList.addAll(SoftApplication.softApplication.updateInfos);
				}
				mAdapter.notifyDataSetChanged();
			}
		}, CommonReceiver.GET_UPDATES);
	}
}
