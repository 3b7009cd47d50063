/*
 * Reacts to connectivity changes by pausing or resuming downloads and updating the shared
 * net-active flag. With no active network it clears the flag and cancels all downloads. When a
 * network appears while the flag is false, it sends NET_CHANGE through CommonReceiver. Mobile
 * networks cancel downloads, and downloads restart only when Wi-Fi follows a disconnected or
 * mobile state recorded in type.
 */
package com.brameria.oldmanstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.util.LogUtil;

/**
 * 网络监听广播
 * 
 */
public class NetReceiver extends BroadcastReceiver {

	/**
	 * Last state seen by this instance: -1 at start, then NOT_CONNECT or a ConnectivityManager
	 * type.
	 */
	private int type = -1;
	private static final int NOT_CONNECT = -2;

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			SoftApplication.softApplication.isNetActive = false;
			type = NOT_CONNECT;
			if (type == NOT_CONNECT) {
				Toast.makeText(context, "您现在处于非wifi状态下,下载任务将暂停", Toast.LENGTH_SHORT).show();
				DownLoadManager.cancleAll(context);
			}
			LogUtil.log("no network connection");
		} else {// 有网
			if (!SoftApplication.softApplication.isNetActive) {
				CommonReceiver.getInstance().sendBroadCast(context, CommonReceiver.NET_CHANGE);
				LogUtil.log("network connection");
			}

			SoftApplication.softApplication.isNetActive = true;
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 当前使用2G/3G/4G网络
				type = ConnectivityManager.TYPE_MOBILE;
				LogUtil.log("network change to 2,3g");
				DownLoadManager.cancleAll(context);
			} else if ((type == NOT_CONNECT || type == ConnectivityManager.TYPE_MOBILE) && info.getType() == ConnectivityManager.TYPE_WIFI) {// 如果网络由无网或者2g/3g/4g变为wifi,启动下载
				type = ConnectivityManager.TYPE_WIFI;
				Toast.makeText(context, "您现在处于wifi环境,任务正常下载", Toast.LENGTH_SHORT).show();
				DownLoadManager.startAll(context);
			}

		}
	}
}
