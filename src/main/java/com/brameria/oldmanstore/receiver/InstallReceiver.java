/*
 * Forwards a package-install broadcast to CommonReceiver as an INSTALL event, with the package
 * name under key "pkg" in the bundle.
 */
package com.brameria.oldmanstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brameria.oldmanstore.util.LogUtil;

/**
 * 安装接收器
 * 
 */
public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.log("安装----------");
		Bundle bundle = new Bundle();
		// Keeps the data string from index 8 onward as the package name; a shorter string throws.
		bundle.putString("pkg", intent.getDataString().substring(8));
		CommonReceiver.getInstance().sendBroadCastReceiver(context, CommonReceiver.INSTALL, bundle);
	}
}
