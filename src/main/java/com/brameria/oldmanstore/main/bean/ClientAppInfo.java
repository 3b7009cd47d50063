/*
 * Holds facts about one installed application, including its icon drawable, uid and version data;
 * toString prints every field for logging.
 */
package com.brameria.oldmanstore.main.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ClientAppInfo implements Serializable {

	public String name;
	public Drawable icon;
	public String packname;
	public boolean inRom;// true 手机读取，false sd卡读取
	public boolean userApp;// true 用户程序, false 系统程序
	public int uid;
	public int versionCode;
	public String versionName;

	@Override
	public String toString() {
		// The icon appears as the Drawable's own toString text, not as image data.
		return "ClientAppInfo [name=" + name + ", icon=" + icon + ", packname=" + packname + ", inRom=" + inRom
				+ ", userApp=" + userApp + ", uid=" + uid + ", versionCode=" + versionCode + ", versionName="
				+ versionName + "]";
	}

}
