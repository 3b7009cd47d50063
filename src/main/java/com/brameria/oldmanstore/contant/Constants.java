/*
 * Holds app-wide constants: lookup keys, the four board IDs, paging defaults, request-kind codes,
 * database and table names, the HTTP success code and the config file name. DownLoadDao builds all
 * of its SQL on TAB_NAME.
 */
package com.brameria.oldmanstore.contant;

/**
 * 常量类
 */
public class Constants
{
	public static final String KEY_IMG = "APPMarketCarousel";
	public static final String KEY = "APPMarket";
	public static final String KEY_INFO = "APPInfo";
	public static final int LIFE = 1991;// 版块--生活
	public static final int HEALTH = 1992;// 版块--健康
	public static final int FUNS = 1993;// 版块--娱乐
	public static final int OTHERS = 1994;// 版块--其他

	public static final int DEFAULT_PAGE = 1;// 默认页数
	public static final int DEFAULT_NUM = 10;// 默认每页条数
	public static final int DEFAULT_REQUEST = 0;// 默认请求
	public static final int MORE_REQUEST = 1;// 加载时请求
	public static final int REFRESH_REQUEST = 2;// 刷新请求
	public static final String DBNAME = "download";
	/**
	 * Table name used by DownLoadDao both when creating the table and in every query, so renaming
	 * it points existing installs at a new, empty table.
	 */
	public static final String TAB_NAME= "filedown";
	
	public static final int PAGESIZE = 10;
	
	
	/** 请求是否成功的错误码 */
	public static final int ERROR_CODE_OK = 200;
	
	/** App配置文件名 */
	public static final String APP_CONFIG_FILE_NAME = "AppConfig.json";
}
