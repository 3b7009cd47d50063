/*
 * Collects the user-installed apps as ItemBeans and turns them into the JSON list that the
 * server's update check takes, copying name, package, version name and version code into AppInfo
 * objects. The no-argument overload runs both steps in sequence.
 */
package com.brameria.oldmanstore.main.UIManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.brameria.oldmanstore.download.AppInfo;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.util.ApkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端已安装应用的信息
 */
public class MyPackageInfo {

	/** 已安装的用户应用（不含系统应用） */
	public static List<ItemBean> getAppInfos(Context ct) {
		List<ItemBean> list = new ArrayList<ItemBean>();
		for (PackageInfo info : ct.getPackageManager().getInstalledPackages(0)) {
			// The FLAG_SYSTEM test drops preinstalled system apps, and packages without
			// applicationInfo are skipped as well.
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(ApkUtil.getBeanByPKG(ct, info.packageName));
			}
		}
		return list;
	}

	/** 应用列表转成服务器可更新列表接口所要的json */
	public static String formAppList2JsonString(Context ct, List<ItemBean> list) {
		List<AppInfo> infos = new ArrayList<AppInfo>();
		for (ItemBean bean : list) {
			AppInfo info = new AppInfo();
			info.appName = bean.Name;
			info.appPackName = bean.Identification;
			info.appVerName = bean.Version;
			info.appVerCode = bean.VersionCode;
			infos.add(info);
		}
		return JSON.toJSONString(infos);
	}

	public static String formAppList2JsonString(Context ct) {
		return formAppList2JsonString(ct, getAppInfos(ct));
	}
}
