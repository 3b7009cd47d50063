/*
 * Serializable holder for one app's name, package, signature MD5 and version, with an int code for
 * comparing versions.
 */
package com.brameria.oldmanstore.download;

import java.io.Serializable;

/**
 * 应用对象model
 */
public class AppInfo implements Serializable
{
	private static final long serialVersionUID = -3594646064114179336L;
	public String appName;// 应用名称
	public String appPackName;// 应用包名
	public String appSignMD5;// 应用签名的MD5值
	public String appVerName;// 应用版本号
	public int appVerCode;// 应用版本号(用于比对)
}
