/*
 * Forwards a package-removal broadcast to CommonReceiver as an UNINSTALL event, putting the
 * package name under "pkg" and logging both the raw and trimmed data string.
 */
package com.brameria.oldmanstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brameria.oldmanstore.util.LogUtil;

/**
 * 卸载接收器
 * 
 */
public class UnInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.log("卸载----------");
		Bundle bundle = new Bundle();
		// Same trimming as the install path: characters from index 8 onward are kept.
		bundle.putString("pkg", intent.getDataString().substring(8));
		LogUtil.log(intent.getDataString()+":::"+intent.getDataString().substring(8));
		CommonReceiver.getInstance().sendBroadCastReceiver(context, CommonReceiver.UNINSTALL, bundle);
	}

}
