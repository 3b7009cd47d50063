/*
 * Wraps PackageManager queries and system intents for apps: comparing an installed version with a
 * target, handing an APK or an uninstall to the system, launching an app, and reading an installed
 * app into an ItemBean. Each intent started here adds FLAG_ACTIVITY_NEW_TASK, so callers may pass
 * a non-Activity Context.
 */
package com.brameria.oldmanstore.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brameria.oldmanstore.main.bean.ItemBean;

import java.io.File;

/**
 * 应用安装、打开、卸载和安装状态
 */
public class ApkUtil {

	/**
	 * 返回：0 未安装，1 已安装旧版本，2 已安装同一版本，3 已安装更新的版本
	 */
	public static int checkInstallApps(Context ct, String pkg, int versionCode) {
		// A null or empty package name counts as not installed without asking PackageManager.
		if (StringUtil.isNullOrEmpty(pkg)) {
			return 0;
		}
		try {
			// Example: against a target of 7, installed 5 gives 1, installed 7 gives 2, and
			// installed 9 gives 3.
			int installed = ct.getPackageManager().getPackageInfo(pkg, 0).versionCode;
			if (installed < versionCode) {
				return 1;
			}
			return installed == versionCode ? 2 : 3;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 请系统安装apk文件 */
	public static void installApk(Context ct, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ct.startActivity(intent);
	}

	/** 没有静默安装的权限，交给系统安装 */
	public static void autoInstallApk(Context ct, String apkPath) {
		installApk(ct, apkPath);
	}

	public static void openApp(Context ct, String pkg) {
		Intent intent = ct.getPackageManager().getLaunchIntentForPackage(pkg);
		// With no launch intent (the app is not installed or has no launchable activity), nothing
		// happens.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ct.startActivity(intent);
		}
	}

	/** 请系统卸载应用 */
	public static void unInstallApk(Context ct, String pkg) {
		// The package: URI tells the system which app to remove.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ct.startActivity(intent);
	}

	/** 已安装应用的名称、包名和版本，未安装时为null */
	public static ItemBean getBeanByPKG(Context ct, String pkg) {
		PackageManager pm = ct.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(pkg, 0);
			ItemBean bean = new ItemBean();
			bean.Name = info.applicationInfo.loadLabel(pm).toString();
			bean.Identification = info.packageName;
			bean.Version = info.versionName;
			bean.VersionCode = info.versionCode;
			return bean;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
