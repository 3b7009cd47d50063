/*
 * Reports the result of an update check: whether the app itself or the category data has changed,
 * the newest app version and AppUpdatePath. toString prints these four fields.
 */
package com.brameria.oldmanstore.main.bean;

import com.brameria.oldmanstore.framework.bean.BaseResponse;

public class UpdateBean extends BaseResponse {

	private static final long serialVersionUID = 231519210039871526L;
	/**
	 * 应用有更新
	 */
	public boolean AppUpdated;
	/**
	 * 最新应用版本号
	 */
	public String AppVersion;
	/**
	 * 应用分类是否有更新
	 */
	public boolean CategoryUpdated;
	/**
	 * 应用更新内容
	 */
	public String AppUpdatePath;

	@Override
	public String toString() {
		return "UpdateBean [AppUpdated=" + AppUpdated + ", AppVersion=" + AppVersion + ", CategoryUpdated="
				+ CategoryUpdated + ", AppUpdatePath=" + AppUpdatePath + "]";
	}

}
