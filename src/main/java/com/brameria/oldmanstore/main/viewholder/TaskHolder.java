/*
 * Lists the downloads recorded in the download database and lets the user delete one by long
 * press, which removes its APK file, its database record and its download-manager entry. findViews
 * loads the rows, and setListener binds them to the adapter and registers broadcast listeners.
 * Those listeners either redraw the list or insert a newly started download at the top. Deletion
 * works on the row at positionId, which the confirm handler sets just before calling
 * deleteTaskAndFile.
 */
package com.brameria.oldmanstore.main.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.main.adapter.AppListAdapter;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadDB;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskHolder extends BaseViewHolder {
	public static final String TAG = "oldmanstore.taskViewHolder";

	private ListView listView;
	private AppListAdapter mAdapter;
	private List<ItemBean> updateInfos;
	private List<ItemBean> downList;
	private List<ItemBean> notUpdateInfos = new ArrayList<ItemBean>();

	public TaskHolder(Activity context) {
		super(context);
	}

	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.task_listview);
		downList = new ArrayList<ItemBean>();
		// 从数据库获得下载过或正在下载的项目
		downList = DownLoadDB.getInstance(mAct).getDownLoadingInfo();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListener() {
		mAdapter = new AppListAdapter(mAct);
		mAdapter.setItemList(downList);
		mAdapter.clickAble = false;
		listView.setAdapter(mAdapter);
		registReceiver();
		// 长按删除下载任务
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog callback runs later, when a new download may have been inserted above,
				// so the pressed row is kept here and its index found again for deleteTaskAndFile
				// and deleteTask to read.
				final ItemBean pressed = downList.get(position);
				new AlertDialog.Builder(mAct).setTitle("提示").setMessage("删除任务").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						positionId = downList.indexOf(pressed);
						deleteTaskAndFile();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
				return false;
			}
		});

	}

	private void registReceiver() {
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
			@Override
			public void doAfterReceived(Intent intent) {
				LogUtil.log("taskholder===收到广播");
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle != null) {
					String url = bundle.getString("Url");
					// isFirst marks the first broadcast for a download; a missing key counts as
					// false.
					boolean isFirst = bundle.getBoolean("isFirst", false);
					if (!isFirst) {
						for (int i = 0; i < downList.size(); i++) {
							ItemBean item = downList.get(i);
							// A progress update for a URL already listed only triggers a redraw;
							// the row itself is not edited here.
							if (item.Url.equals(url)) {
								mAdapter.notifyDataSetChanged();
								LogUtil.log("taskholder===收到广播,更改一条");
								break;
							}
						}
					} else {
						LogUtil.log("收到广播,添加一条");
						// A new download's full row is loaded from the database by its Url and
						// placed first, which shifts every existing row down by one.
						ItemBean ib = new ItemBean();
						ib.Url = url;
						ItemBean addBean = DownLoadDB.getInstance(mAct).getItemBean(ib);
						downList.add(0, addBean);
						mAdapter.notifyDataSetChanged();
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
	}

	public void deleteTaskAndFile() {
		// Only a file at external storage /download/<Name>.apk is removed, so a download saved
		// under any other name stays on disk.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + downList.get(positionId).Name + ".apk");
		if (file != null) {
			file.delete();
		}
		deleteTask();
	}

	public void deleteTask() {
		// The Url is read before the row is removed, because the database delete and the
		// download-manager delete are both keyed by it.
		String url = downList.get(positionId).Url;
		DownLoadDB.getInstance(mAct).deleteDownLoadInfo(url);
		DownLoadManager.delete(url, mAct);
		// positionId must still point at the pressed row; remove(int) shifts every later row up by
		// one.
		downList.remove(positionId);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Index of the row chosen for deletion. The confirm handler writes it, and both delete methods
	 * read it.
	 */
	private int positionId;
}
