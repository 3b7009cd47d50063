/*
 * Shows the management list, which joins the downloads in progress from DownLoadDB with the shared
 * update and no-update lists held by SoftApplication, through one AppManagerListAdapter. initViews
 * builds downList. setListener wraps that same list in the adapter, so it relies on initViews
 * having run first. Two CommonReceiver listeners keep the list current: PROCESS updates or inserts
 * a single download, and GET_UPDATES rebuilds the whole list. A long press asks for confirmation,
 * then removes the entry's apk file, its database record and its download task. onDestory removes
 * both listeners.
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
import android.widget.Button;
import android.widget.ListView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.UIManager.MyPackageInfo;
import com.brameria.oldmanstore.main.adapter.AppManagerListAdapter;
import com.brameria.oldmanstore.main.bean.AppBean;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadDB;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理页面
 */
public class CopyOfManagerViewHolder extends BaseViewHolder {
	public static final String TAG = "oldmanstore.ManagerViewHolder";
	private ListView listView;
	private Button btn_allupdate;
	private AppManagerListAdapter mAdapter;
	/**
	 * Update entries; set from SoftApplication when the update-all button is clicked, or from the
	 * server result in getData.
	 */
	private List<ItemBean> updateInfos;
	/**
	 * Installed client apps that have no matching update by Name; getData fills it and appends it
	 * after the updates.
	 */
	private List<ItemBean> notUpdateInfos = new ArrayList<ItemBean>();
	private List<ItemBean> downList;
	/**
	 * Last ItemBean received through a PROCESS broadcast.
	 */
	private ItemBean downFile;
	/**
	 * List index of the entry that was long-pressed; deleteTask and deleteTaskAndFile read it
	 * after the user confirms.
	 */
	private int positionId;

	public CopyOfManagerViewHolder(Activity context) {
		super(context);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.manager_listview);
		btn_allupdate  = (Button) findViewById(R.id.btn_allupdate);
		downList = new ArrayList<ItemBean>();
		// Downloads come first in the list; the shared update and no-update entries are appended
		// only when both shared lists are non-null.
		downList = DownLoadDB.getInstance(mAct).getDownLoadingInfo();
		if(SoftApplication.softApplication.updateInfos != null && SoftApplication.softApplication.notUpdateInfos != null){
			downList.addAll(SoftApplication.softApplication.updateInfos);
			downList.addAll(SoftApplication.softApplication.notUpdateInfos);
		}
	}

	@Override
	protected void setListener() {
		// The adapter holds this same list object, so later adds, removes and clears only need
		// notifyDataSetChanged.
		mAdapter = new AppManagerListAdapter(mAct, downList);
		listView.setAdapter(mAdapter);
		registReceiver();
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {// 长按弹出删除下载对话框

				// Saved here because the dialog answer arrives later, in a separate callback.
				positionId = position;
				new AlertDialog.Builder(mAct).setTitle("提示").setMessage("删除应用")
						.setCancelable(false)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								deleteTaskAndFile();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
		btn_allupdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared update list is taken at the click, so the button works without getData.
				updateInfos = SoftApplication.softApplication.updateInfos;
				if(updateInfos != null && !updateInfos.isEmpty()){
					for (ItemBean ib : updateInfos) {
						DownLoadManager.downLoadClick(mAct, ib, null);
					}
				}
			}
		});
	}

	private void registReceiver(){//注册广播
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
					
					@Override
					public void doAfterReceived(Intent intent) {
						LogUtil.log("rankviewholder===收到广播");
						Bundle bundle = intent.getBundleExtra("bundle");
						if(bundle != null){
							downFile = (ItemBean) bundle.getSerializable("itembean");
							// When isFirst reports a new download, it is put at the top of the
							// list; otherwise every entry with the same Url takes its progress
							// from the broadcast.
							if (DownLoadManager.isFirst(downFile.Url, mAct)) {
								downList.add(0,downFile);
							}else{
								for (int i = 0; i < downList.size(); i++) {
									ItemBean item = downList.get(i);
									if(item.Url.equals(downFile.Url)){
										// Only the progress, length and status fields are copied,
										// so the entry keeps its other fields.
										item.DownLoadedSize = downFile.DownLoadedSize;
										item.FileLength = downFile.FileLength;
										item.Status = downFile.Status;
										downList.set(i, item);
									}
									// The check runs for every item in the loop, not only the
									// matching one.
									if(item.FileLength == downFile.DownLoadedSize){
										mAdapter.notifyDataSetChanged();
									}
									LogUtil.log("rankviewholder===收到广播,更改一条下载数据的进度");
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				},
				CommonReceiver.PROCESS);
		
		// Code 202 fills downList again the way initViews does, so no entry is listed twice.
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
					
					@Override
					public void doAfterReceived(Intent intent) {
						downList.clear();
						downList.addAll(DownLoadDB.getInstance(mAct).getDownLoadingInfo());
						if(SoftApplication.softApplication.updateInfos != null && SoftApplication.softApplication.notUpdateInfos != null){
							downList.addAll(SoftApplication.softApplication.updateInfos);
							downList.addAll(SoftApplication.softApplication.notUpdateInfos);
						}
						mAdapter.notifyDataSetChanged();
					}
				},
				CommonReceiver.GET_UPDATES);
	}
	
	public void deleteTaskAndFile() {

		// The apk path is the external storage directory plus "/download/" plus the entry Name
		// plus ".apk".
		File file = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/download/" + downList.get(positionId).Name + ".apk");
		if (file != null) {
			file.delete();
		}
		deleteTask();
	}

	public void deleteTask() {
		// The Url is read before the remove, because after the remove positionId points at the
		// next entry.
		String url = downList.get(positionId).Url;
		DownLoadDB.getInstance(mAct).deleteDownLoadInfo(url);
		DownLoadManager.delete(url, mAct);
		downList.remove(positionId);

		mAdapter.notifyDataSetChanged();
	}

	private void getData() {
		String appArray = SoftApplication.softApplication.formAppList2JsonString;
		// The cached JSON of installed apps is used when present; otherwise it is built from the
		// device package list.
		if (appArray == null) {
			 appArray = MyPackageInfo
					.formAppList2JsonString(mAct);
		}
		Request request = RequestMaker.getInstance().getUpdateApp(appArray);
		getNetWorkDate(request,
				new HttpRequestAsyncTask.OnCompleteListener<AppBean>() {

					@Override
					public void onComplete(final AppBean result,
							String resultString) {
						doDealWithResult(new IOnDealResult() {

							@Override
							public void doResult() {
								updateInfos = result.infos;
								if(updateInfos != null){
									// Example: clientAppList holds A and B, and the updates hold
									// B. Only A is added to notUpdateInfos, so downList then gets
									// B followed by A.
									for (ItemBean ib : SoftApplication.softApplication.clientAppList) {
										boolean hasUpdate = false;
										for (ItemBean uIb : updateInfos) {
											if(ib.Name.equals(uIb.Name)){
												hasUpdate = true;
											}
										}
										if (!hasUpdate) {
											notUpdateInfos.add(ib);
										}
									}
									downList.addAll(updateInfos);
									downList.addAll(notUpdateInfos);
								}
								mAdapter.notifyDataSetChanged();
							}
						}, result, false);

					}

				});
	}

	

	@Override
	public void onDestory() {
		// With both listeners removed, CommonReceiver no longer calls into this holder or its
		// adapter after destroy.
		CommonReceiver.getInstance().removeListener(CommonReceiver.PROCESS);
		CommonReceiver.getInstance().removeListener(CommonReceiver.GET_UPDATES);
		super.onDestory();
	}


}
