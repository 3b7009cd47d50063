/*
 * Decides what the download button shows and does for one APK. It checks three things in order.
 * First, whether the package is installed (ApkUtil.checkInstallApps returns 2 or 3). Second,
 * whether an APK file already sits at <external storage>/download/<apk_name>.apk. Third, the state
 * recorded in downloadMap under the app's id. getDownloadText turns these into a label, and
 * downloadClick uses the same order to open the app, install the file, or start DownloadServer,
 * asking first when the network is not WiFi.
 */
package com.brameria.oldmanstore.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.util.ApkUtil;
import com.brameria.oldmanstore.util.NetWorkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadUtil {
	
	/** 下载未开始 **/
	public static final int TASK_STATE_NO_BEGIN = 0;
	/** 下载暂停 **/
	public static final int TASK_STATE_PAUSE = 1;
	/** 正在下载 **/
	public static final int TASK_STATE_DOWNLOADING = 2;
	/** 下载完成 **/
	public static final int TASK_STATE_COMPLETE = 3;
	/** 等待下载 **/
	public static final int TASK_STATE_WAITING = 4;
	/** 下载失败 **/
	public static final int TASK_STATE_FAIL = 5;

	/**
	 * Shared static map from an apk id, as a string, to one of the TASK_STATE_* values; this class
	 * only reads it. getDownloadText takes an int id, so it converts the id with String.valueOf to
	 * match these keys.
	 */
	public static final Map<String, Integer> downloadMap = new HashMap<String, Integer>();

	/**
	 * 获取纯应用的下载文字
	 * 
	 * @param context
	 *            上下文
	 * @param apk_id
	 *            应用id
	 * @param package_name
	 *            包名
	 * @param versionCode
	 *            版本号
	 * @param apk_name
	 *            应用名称
	 * @return
	 */
	public static String getDownloadText(Context context, int apk_id,
			String package_name, final int versionCode, final String apk_name) {
		String tv_download_text = "下载";
		int checkInstallApps = ApkUtil.checkInstallApps(context, package_name,
				versionCode);
		// An installed app wins over an APK file on disk, so the label becomes 打开 even if the file
		// also exists.
		if (checkInstallApps == 2 || checkInstallApps == 3) {
			tv_download_text = "打开";
		} else {
			final String apkPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/download/" + apk_name + ".apk";
			File file = new File(apkPath);
			if (file.exists()) {
				tv_download_text = "安装";
			} else {
				// An id with no entry gives -1, which matches no case and falls to default,
				// leaving the label as 下载.
				int downloadState = downloadMap.get(String.valueOf(apk_id)) == null ? -1
						: downloadMap.get(String.valueOf(apk_id));
				// Only DOWNLOADING and WAITING change the label, to 下载中; every other state, e.g.
				// PAUSE (1), keeps 下载.
				switch (downloadState) {
				case DownloadUtil.TASK_STATE_COMPLETE:
					tv_download_text = "下载";
					break;
				case DownloadUtil.TASK_STATE_DOWNLOADING:
					tv_download_text = "下载中";
					break;
				case DownloadUtil.TASK_STATE_FAIL:
					tv_download_text = "下载";
					break;
				case DownloadUtil.TASK_STATE_NO_BEGIN:
					tv_download_text = "下载";
					break;
				case DownloadUtil.TASK_STATE_PAUSE:
					tv_download_text = "下载";
					break;
				case DownloadUtil.TASK_STATE_WAITING:
					tv_download_text = "下载中";
					break;
				default:
					break;
				}
			}
		}
		return tv_download_text;
	}

	/**
	 * 纯应用中的下载点击事件
	 * 
	 * @param context
	 *            上下文
	 * @param apk_id
	 *            应用id
	 * @param apk_name
	 *            应用名称
	 * @param url
	 *            下载url
	 * @param package_name
	 *            包名
	 * @param icon
	 *            图标
	 * @param versionCode
	 *            版本号
	 */
	public static void downloadClick(final Context context, String apk_id,
			final String apk_name, String url, final String package_name,
			String icon, final int versionCode) {
		Integer downloadState = downloadMap.get(apk_id);
		int checkInstallApps = ApkUtil.checkInstallApps(context, package_name,
				versionCode);
		final String apkPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/download/" + apk_name + ".apk";
		File file = new File(apkPath);
		// With no file on disk, the state is forced to FAIL. A stale COMPLETE entry then cannot
		// send a missing path to the installer.
		if (!file.exists()) {
			downloadState = DownloadUtil.TASK_STATE_FAIL;
		}
		if (checkInstallApps == 2 || checkInstallApps == 3) {

			ApkUtil.openApp(context, package_name);

		} else if (null != downloadState
				&& downloadState == DownloadUtil.TASK_STATE_COMPLETE || file.exists()) {

			// The condition groups as (state is COMPLETE) || file.exists(). Because a missing file
			// has already turned the state into FAIL, installing happens only when the file
			// exists.
			ApkUtil.installApk(context, apkPath);

		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 如果SD卡存在
			final Intent i = new Intent(context, DownloadServer.class);
			// Marks this url as not yet begun in the application-wide downStates, before the
			// service is started.
			SoftApplication.softApplication.downStates.put(url,
					DownloadUtil.TASK_STATE_NO_BEGIN);
			new DownLoadDao(context);

			// DownloadServer gets the file name with .apk added and the directory separately, so
			// it rebuilds the same path that was checked above.
			i.putExtra("apkName", apk_name + ".apk");
			i.putExtra("packageName", package_name);
			i.putExtra("apkPath", Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/download/");

			i.putExtra("url", url);
			i.putExtra("icon", icon);
			NetWorkUtils util = new NetWorkUtils(context);
			// 判断网络类型是否为非WIFI（类型 1 为 WIFI）
			if (util.getNetType() != 1) {
				// On mobile data, the service starts only when the user taps 是; 否 just closes the
				// dialog, and nothing is downloaded.
				new AlertDialog.Builder(context)
						.setTitle("下载提示")
						.setMessage("您在目前的网络环境下继续下载将可能会消耗手机流量，请确认是否继续下载？")
						.setCancelable(false)
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
										
										// i is final so this listener can capture it and start the
										// service after the dialog closes.
										context.startService(i);
									}

								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}

								}).show();

			} else {// wifi网络
					context.startService(i);
			}
		} else {
			Toast.makeText(context, "sd卡不存在",
					Toast.LENGTH_SHORT).show();
		}
	}

}
