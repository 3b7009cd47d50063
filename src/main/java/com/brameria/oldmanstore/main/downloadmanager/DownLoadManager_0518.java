/*
 * Drives APK downloads for store items through xUtils. downLoadClick chooses between opening an
 * installed app, installing a finished file, or calling down(). The callbacks in down() write each
 * state to DownLoadDB, broadcast it through CommonReceiver.PROCESS and pass the bean to the
 * caller's DownLoadCallBack. pause, cancle and delete store a status before stopping a handler,
 * and onCancelled reads it back to pick its broadcast. cancleAll and startAll act on every handler
 * in hMap without touching the database.
 */
package com.brameria.oldmanstore.main.downloadmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.ApkUtil;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.util.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理类
 * 
 */
public class DownLoadManager_0518 {
	/**
	 * Status codes stored in DownLoadDB and sent under the broadcast Status key; a transfer goes
	 * through WAITING and DOWNLOADING, then to COMPLETE or PAUSE.
	 */
	public static final int TASK_STATE_NO_BEGIN = 0;// 未开始状态
	public static final int TASK_STATE_PAUSE = 1;// 停止状态
	public static final int TASK_STATE_DOWNLOADING = 2;// 下载中状态
	public static final int TASK_STATE_COMPLETE = 3;// 下载完成状态
	public static final int TASK_STATE_WAITING = 4;// 等待状态
	public static final int TASK_STATE_FAIL= 5;// 失败
	protected static final int TASK_STATE_FIRST = 6;//初始状态

	/**
	 * Written by delete(); onCancelled treats it like NO_BEGIN.
	 */
	private static int TASK_STATE_DELETE = 7;

	/**
	 * Handlers keyed by URL, stored after each download starts and used by pause, cancle, delete,
	 * cancleAll and startAll; nothing here removes entries.
	 */
	public static final HashMap<String, HttpHandler<File>> hMap = new HashMap<String, HttpHandler<File>>();

	/**
	 * InstallState 2 opens the app, and COMPLETE with an existing file installs it. Otherwise an
	 * empty target file is created and down() runs, first asking for confirmation on mobile data
	 * until the user accepts once (noWifiDownLoad).
	 */
	@SuppressLint("NewApi")
	public static void downLoadClick(final Context ct, final ItemBean bean,final DownLoadCallBack callBack) {
		int installState = bean.InstallState;
		int state= bean.Status;
		// Held in a final local, so the dialog's confirm handler downloads to the path computed
		// for this click.
		final String apkPath = resolveApkPath(bean.Name);
		if (apkPath == null) {
			LogUtil.log("文件名无效: " + bean.Name);
			if (installState == 2) {
				ApkUtil.openApp(ct, bean.Identification);
			}
			return;
		}
		File file = new File(apkPath);
		if (installState == 2) {
			ApkUtil.openApp(ct, bean.Identification);
		} else if (state == TASK_STATE_COMPLETE && file.exists()) {
			ApkUtil.installApk(ct, apkPath);
		} else {
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (!SoftApplication.softApplication.noWifiDownLoad && !NetUtil.isWifi(ct)) {
				new AlertDialog.Builder(ct,R.style.dialog).setTitle("提示").setMessage("您现在处于非Wifi状态下,确认继续下载吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SoftApplication.softApplication.noWifiDownLoad = true;
								down(ct, bean,apkPath,callBack);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			} else {
				down(ct, bean,apkPath,callBack);
			}
		}

	}
	
	/**
	 * Returns <external storage>/download/<name>.apk only if its canonical form stays inside the
	 * canonical download folder; a name like ../x, or an IOException, gives null.
	 */
	private static String resolveApkPath(String name) {
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
		String path = dirPath + name + ".apk";
		try {
			String base = new File(dirPath).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base) ? path : null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * 下载接口
	 * @param ct   上下文
	 * @param bean 业务Bean
	 * @param apkPath 保存路径
	 */ 
	public static void down(final Context ct, final ItemBean bean,final String apkPath,final DownLoadCallBack callBack) {
		// Skips the request when the database already marks the bean DOWNLOADING; otherwise xUtils
		// downloads bean.Url to apkPath with its auto-resume and auto-rename flags set.
		HttpUtils hu = new HttpUtils();
		final ItemBean ib  = DownLoadDB.getInstance(ct).getItemBean(bean);
		if(ib != null && ib.Status == TASK_STATE_DOWNLOADING){
			LogUtil.log("已经在下载队列"); 
			return;
		}
		HttpHandler<File> httpHandler = hu.download(bean.Url, apkPath, true, true, new RequestCallBack<File>() {

			// Copies the sizes into the bean, inserts or updates its row, then notifies the
			// callback and broadcasts progress. If the stored row is PAUSE, the handler is
			// cancelled and the tick returns before either.
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				LogUtil.log("onloading-----");
				bean.Status = TASK_STATE_DOWNLOADING;
				bean.FileLength = (int) total;
				bean.DownLoadedSize = (int) current; 
				try {
					ItemBean hasbean = DownLoadDB.getInstance(ct).getItemBean(bean);
					if (hasbean == null) {
						DownLoadDB.getInstance(ct).saveInfos(bean);
						bean.isfirst = true;
					} else {
						if(hasbean.Status == TASK_STATE_PAUSE){
							HttpHandler<File> handler = hMap.get(bean.Url);
							if(handler != null){ 
								handler.cancel(); 	
							}
							return;
						}
						DownLoadDB.getInstance(ct).updataInfos(bean);
						bean.isfirst = false;
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}  
				if(callBack != null)
				callBack.callBack(bean);
				Bundle bundle  = new Bundle(); 
				bundle.putString("Url", bean.Url); 
				bundle.putInt("DownLoadedSize", bean.DownLoadedSize); 
				bundle.putInt("FileLength", bean.FileLength); 
				bundle.putInt("Status", bean.Status); 
				CommonReceiver.getInstance().sendBroadCastReceiver(ct, CommonReceiver.PROCESS,bundle); 
			}

			// Stores COMPLETE, notifies the callback, hands the file to ApkUtil.autoInstallApk and
			// broadcasts the final sizes.
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtil.log("onSuccess-----");
				bean.Status = TASK_STATE_COMPLETE;
				 try {
					DownLoadDB.getInstance(ct).updataState(bean.Status,bean.Url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				 if(callBack != null)
				callBack.callBack(bean);
				ApkUtil.autoInstallApk(ct, apkPath);
				Bundle bundle  = new Bundle(); 
				bundle.putString("Url", bean.Url); 
				bundle.putInt("DownLoadedSize", bean.DownLoadedSize); 
				bundle.putInt("FileLength", bean.FileLength); 
				bundle.putInt("Status", bean.Status);
				CommonReceiver.getInstance().sendBroadCastReceiver(ct, CommonReceiver.PROCESS,bundle); 
			}

			// Only the URL is broadcast, followed by a retry toast.
			@Override
			public void onFailure(HttpException error, String msg) {
				// 失败的下载记为暂停，可以重新开始
				bean.Status = TASK_STATE_PAUSE;
				DownLoadDB.getInstance(ct).updataState(bean.Status,bean.Url);
				Bundle bundle = new Bundle();
				bundle.putString("Url", bean.Url);
				CommonReceiver.getInstance().sendBroadCastReceiver(ct, CommonReceiver.PROCESS, bundle);
				Toast.makeText(ct, "下载失败,请重试", Toast.LENGTH_SHORT).show();
			}

			// Records WAITING, inserting a row on the first download or updating the existing one;
			// the broadcast's isFirst tells listeners which case happened.
			@Override
			public void onStart() {
				LogUtil.log("onStart-----");
				try {
					LogUtil.log("[onstart] save-----");
					bean.Status = TASK_STATE_WAITING; 
					ItemBean hasbean = DownLoadDB.getInstance(ct).getItemBean(bean);
					if (hasbean == null) {
						DownLoadDB.getInstance(ct).saveInfos(bean);
						bean.isfirst = true;
					} else {
						DownLoadDB.getInstance(ct).updataInfos(bean);
						bean.isfirst = false;
					} 
					Bundle bundle  = new Bundle(); 
					bundle.putString("Url", bean.Url); 
					bundle.putInt("DownLoadedSize", bean.DownLoadedSize); 
					bundle.putInt("FileLength", bean.FileLength); 
					bundle.putInt("Status", bean.Status); 
					bundle.putBoolean("isFirst", bean.isfirst); 
					CommonReceiver.getInstance().sendBroadCastReceiver(ct, CommonReceiver.PROCESS,bundle); 
					LogUtil.log("[onstart] save-----");
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onStart();
			}

			@Override
			public Object getUserTag() { 
				return super.getUserTag();
			}

			// Reads back the status stored by delete (DELETE) or by pause and cancle (PAUSE).
			// DELETE or NO_BEGIN resets the length, sends a URL-only broadcast and notifies the
			// callback; PAUSE broadcasts the current sizes; any other status broadcasts nothing.
			@Override
			public void onCancelled() {
				int status = DownLoadDB.getInstance(ct).getStatus(bean); 
				if (status == TASK_STATE_DELETE || status == TASK_STATE_NO_BEGIN ) {
					LogUtil.log("delete task");
					bean.Status = TASK_STATE_DELETE;
					bean.FileLength = 0;
					Bundle bundle = new Bundle();
					bundle.putString("Url", bean.Url);
					CommonReceiver.getInstance().sendBroadCastReceiver(ct, CommonReceiver.PROCESS, bundle); 
				 
					if(callBack != null)
					callBack.callBack(bean);
				}  else if (status == TASK_STATE_PAUSE) {
					//暂停操作已在暂停里面操作
					Bundle bundle = new Bundle();
					bean.Status = TASK_STATE_PAUSE;
					bundle.putString("Url", bean.Url);
					bundle.putInt("DownLoadedSize", bean.DownLoadedSize);
					bundle.putInt("FileLength", bean.FileLength);
					bundle.putInt("Status", bean.Status);
					CommonReceiver.getInstance().sendBroadCastReceiver(ct, CommonReceiver.PROCESS, bundle);
				}
				
				super.onCancelled();
			}

			@Override
			public void setUserTag(Object userTag) {
				super.setUserTag(userTag);
			}

		});
		hMap.put(bean.Url, httpHandler);
	}
	
	/**
	 * Receives the bean on each progress tick, on success, and on a cancel that reads DELETE or
	 * NO_BEGIN.
	 */
	public static interface DownLoadCallBack{
		public void callBack(ItemBean bean);
	}
	
	/**
	 * Pauses the handler and stores PAUSE, which later progress ticks and onCancelled read back.
	 */
	public static void pause(ItemBean bean,Context ct){
	    HttpHandler<File> handler = hMap.get(bean.Url);
          if(handler != null){ 
		   	handler.pause();  
           }
			 try {
				DownLoadDB.getInstance(ct).updataState(TASK_STATE_PAUSE,bean.Url);
			} catch (Exception e) {
				e.printStackTrace();
			} 
	  }
	
	/**
	 * PAUSE is written before the cancel so onCancelled reports a pause rather than a deletion.
	 */
	public static void cancle(ItemBean bean,Context ct){
		LogUtil.log("cancle");
			 try {
				DownLoadDB.getInstance(ct).updataState(TASK_STATE_PAUSE,bean.Url);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		HttpHandler<File> handler = hMap.get(bean.Url);
          if(handler != null){ 
		   	 handler.cancel(); 
            }
 
	  }
	
	/**
	 * Stores DELETE and cancels the handler, leaving the broadcast to onCancelled; without a
	 * handler the URL-only broadcast is sent here so the list still refreshes.
	 */
	public static void delete(String url,Context ct){
			 try {
				DownLoadDB.getInstance(ct).updataState(TASK_STATE_DELETE,url);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		HttpHandler<File> handler = hMap.get(url);
          if(handler != null){ 
		   	 handler.cancel(); 	
          }else{
        	 // 更新Listview
    		Bundle bundle = new Bundle();
    		bundle.putString("Url", url);
    		CommonReceiver.getInstance().sendBroadCastReceiver(ct, CommonReceiver.PROCESS, bundle);
          }
	  }
	
	/**
	 * Cancels every stored handler and leaves database statuses unchanged, so each onCancelled
	 * broadcasts according to whatever its row already holds.
	 */
	public static void cancleAll(){
		 for (Map.Entry<String, HttpHandler<File>> entry : hMap.entrySet()) {
		    		HttpHandler<File> handler = entry.getValue();
		    		if(handler != null){
		    			handler.cancel();
		    		} 
		 } 
	}
	
	/**
	 * True when DownLoadDB has no record for the URL.
	 */
	public static boolean isFirst(String urlstr,Context ct){
		return !DownLoadDB.getInstance(ct).isHasInfors(urlstr);
	}
	
	/**
	 * Calls resume on every handler in hMap, whatever state its transfer is in.
	 */
	public static void startAll(){
		 for (Map.Entry<String, HttpHandler<File>> entry : hMap.entrySet()) {
		    		HttpHandler<File> handler = entry.getValue();
		    		if(handler != null){
		    			handler.resume();
		    		} 
		 } 
	}

}
