/*
 * Lists the installed apps from SoftApplication.clientAppList and keeps that list in step with
 * INSTALL and UNINSTALL broadcasts received through CommonReceiver. findViews captures the shared
 * list. initViews, which uses the listView that findViews found, attaches the adapter and
 * registers both listeners. Each broadcast carries a package name in a nested "bundle" extra under
 * "pkg".
 */
package com.brameria.oldmanstore.main.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.main.adapter.InstalledAdapter;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.ApkUtil;
import com.brameria.oldmanstore.util.LogUtil;

import java.util.List;

/**
 * 已安装
 */
public class InstalledHolder extends BaseViewHolder {
	public static final String TAG = "oldmanstore.updateViewHolder";
	private ListView listView;
	private InstalledAdapter mAdapter;
	private List<ItemBean> downList;

	public InstalledHolder(Activity context) {
		super(context);
	}

	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.install_listview);
		// This is the shared list object itself, so adds and removes here also change
		// SoftApplication's list.
		downList = SoftApplication.softApplication.clientAppList;
	}

	@Override
	protected void initViews() {
		mAdapter = new InstalledAdapter(mAct);
		mAdapter.setItemList(downList);
		listView.setAdapter(mAdapter);
		registReceiver();
	}
	
	private void registReceiver(){//注册广播
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
					
					@Override
					public void doAfterReceived(Intent intent) {
						LogUtil.log("安装成功");
						String pkg = null;
						ItemBean itemBean = null;
						Bundle bundle = intent.getExtras(); 
						if(bundle != null){
							bundle = bundle.getBundle("bundle");
							if(bundle != null){
								pkg = bundle.getString("pkg");
								// The list entry is built from the package name through ApkUtil.
								itemBean = ApkUtil.getBeanByPKG(mAct, pkg);
								if(downList != null){
									downList.add(itemBean);
									mAdapter.notifyDataSetChanged();
								}else{
									// If no list was captured in findViews, the app is added
									// straight to the shared list and nothing is redrawn.
									SoftApplication.softApplication.clientAppList.add(itemBean);
								}
								
								
							}
						}
						
					}
				},CommonReceiver.INSTALL);
		
		CommonReceiver.getInstance().setIReceiverListener(new CommonReceiver.IReceiverListener() {
					
					@Override
					public void doAfterReceived(Intent intent) {
						LogUtil.log("卸载成功");
						String pkg = null;
						Bundle bundle = intent.getExtras(); 
						if(bundle != null){
							bundle = bundle.getBundle("bundle");
							if(bundle != null){
								pkg = bundle.getString("pkg");
							}
						}
						// Nothing happens unless both the list and a package name are present.
						if(downList != null &&  pkg != null){
							for (ItemBean ib : downList) {
								if(pkg.equals(ib.Identification)){
									downList.remove(ib);
									mAdapter.notifyDataSetChanged();
									// The loop stops at the first entry with that package, so it
									// never keeps iterating over the list it has just changed.
									break;
								}
							}
						}
						
					}
				},CommonReceiver.UNINSTALL);
	}

}
