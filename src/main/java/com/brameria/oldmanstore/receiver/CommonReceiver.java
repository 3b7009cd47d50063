/*
 * Dispatches in-app broadcasts of one action to listeners grouped by an integer type. A single
 * shared receiver, registered through registerMyReceiver, holds a map from type to an ordered
 * listener list. Senders tag each intent with the type and a per-process random token. onReceive
 * drops intents whose token differs, then calls every non-null listener for that type in insertion
 * order. Listeners must be added with setIReceiverListener, and unRegisterMyReceiver discards all
 * of them.
 */
package com.brameria.oldmanstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通用广播接收器，可以接收所有类型的广播,注册接收器
 */
public class CommonReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.brameria.download.receiver";// 项目包名+广播名称

	public static final String TASKID = "taskid";// 任务标识ID

	public static final int PROCESS = 10010;// 已经下载
	public static final int GET_UPDATES = 202;// 更新
	public static final int NET_CHANGE = 203;// 网络变化
	public static final int INSTALL = 204;// 安装
	public static final int UNINSTALL = 205;// 卸载
	public static final int HIT = 206;// 点击快捷方式

	public static final String BUNDLE = "bundle";
	private static final String WHICH = "which";// 广播类型
	private static final String TOKEN = "token";// 本进程发送标识
	/**
	 * Random for each process start, so only intents built by the send methods in this same
	 * process pass the check in onReceive.
	 */
	private static final long SEND_TOKEN = new SecureRandom().nextLong();

	private static CommonReceiver mReceiver;

	IReceiverListener listener;

	/**
	 * Maps a type to its listener list; lists keep insertion order and may hold the same listener
	 * twice, which then runs twice.
	 */
	private HashMap<Integer, ArrayList<IReceiverListener>> r_map = new HashMap<Integer, ArrayList<IReceiverListener>>();// 回调列表

	private CommonReceiver() {
		super();
	}

	public static CommonReceiver getInstance() {
		if (null == mReceiver) {
			mReceiver = new CommonReceiver();
		}
		return mReceiver;
	}

	/**
	 * 注册广播接收器
	 * 
	 * @param context
	 */
	public void registerMyReceiver(Context context) {
		// Registers the shared instance rather than this, so every caller registers the same
		// receiver.
		if (null == mReceiver) {
			mReceiver = new CommonReceiver();
		}
		IntentFilter filter = new IntentFilter(ACTION);
		context.registerReceiver(mReceiver, filter);
	}

	/**
	 * 解注册广播接收器并清空监听
	 * 
	 * @param context
	 */
	public void unRegisterMyReceiver(Context context) {
		if (null != mReceiver) {
			context.unregisterReceiver(mReceiver);
			// After this clear, listeners added earlier must be set again following the next
			// registration.
			r_map.clear();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Intents without extras, or with a token from elsewhere, are ignored.
		if (bundle == null || bundle.getLong(TOKEN, 0L) != SEND_TOKEN)
			return;
		int w = bundle.getInt(WHICH);
		if (!r_map.containsKey(w) || r_map.get(w) == null)
			return;
		ArrayList<IReceiverListener> alReceiver = r_map.get(w);
		if (alReceiver == null || alReceiver.size() <= 0)
			return;
		for (IReceiverListener listener : alReceiver) {
			if (listener != null) {
				listener.doAfterReceived(intent);
			}
		}

	}

	/**
	 * 发送无bundle广播
	 * 
	 * @param context
	 * @param w 广播类型
	 */
	public void sendBroadCast(final Context context, final int w) {
		Intent intent = new Intent(ACTION);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(TOKEN, SEND_TOKEN);
		intent.putExtra(WHICH, w);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送带有bundle的广播
	 * 
	 * @param context
	 * @param w 广播类型
	 * @param mBundle
	 */
	public void sendBroadCastReceiver(final Context context,final int w, Bundle mBundle) {

		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(TOKEN, SEND_TOKEN);
		intent.putExtra(WHICH, w);
		// Listeners read the payload from the received intent under the BUNDLE key.
		intent.putExtra(BUNDLE, mBundle);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
	}

	/**
	 * 移除监听即监听列表的最后一个
	 */
	public void removeListener(int w) {
		ArrayList<IReceiverListener> arrayList = r_map.get(w);
		if (arrayList != null && arrayList.size()>0) {
			// Removes only the most recently added listener for type w, so adds and removes must
			// pair in stack order; e.g. adding A then B and removing once leaves A.
			arrayList.remove(arrayList.size()-1);
		}
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setIReceiverListener(IReceiverListener listener, int w) {
		this.listener = listener;
		if (r_map.containsKey(w)) {// 已经存在,直接添加listener，不存在，则添加map
			r_map.get(w).add(listener);
		} else {
			ArrayList<IReceiverListener> al = new ArrayList<CommonReceiver.IReceiverListener>();
			al.add(listener);
			r_map.put(w, al);
		}
	}

	public interface IReceiverListener {
		public void doAfterReceived(Intent intent);
	}

}
