/*
 * Takes a snapshot of the active network at construction and answers from it, so later changes
 * need a new instance.
 */
package com.brameria.oldmanstore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils{
	
	private Context mContext;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo ;
	
	public NetWorkUtils(Context context) {
		this.mContext = context;
		connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}
	
	/**
	 * 返回是否已联网
	 */
	public boolean isConnected(){
		// A null snapshot means no active network and counts as disconnected.
		if(networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
	/**
	 * 返回：
	 * 0：断网
	 * 1：wifi
	 * 2：其他
	 */
	public int getNetType(){
		// Returns 0 before getType, so a null snapshot is never dereferenced; Wi-Fi gives 1, and
		// any other connected type, e.g. mobile, gives 2.
		if(!isConnected()){
			return 0;
		}
		int netType = networkInfo.getType();
		if(netType == ConnectivityManager.TYPE_WIFI){
			return 1;
		}else{
			return 2;//暂时默认为其他 
		}
	}
}
