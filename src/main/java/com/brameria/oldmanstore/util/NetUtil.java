/*
 * Static shortcuts that build a NetWorkUtils for the given Context to ask whether a connection
 * exists or whether it is Wi-Fi.
 */
package com.brameria.oldmanstore.util;

import android.content.Context;

public class NetUtil {

	/** 是否已联网 */
	public static boolean isNetDeviceAvailable(Context ct) {
		return new NetWorkUtils(ct).isConnected();
	}

	/** 是否处于wifi网络 */
	public static boolean isWifi(Context ct) {
		return new NetWorkUtils(ct).getNetType() == 1;
	}
}
