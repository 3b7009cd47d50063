/*
 * Package-private settings for the network image cache: the log switch and tag, the cache
 * directory, threads per image, the file suffix, the second-level cache capacity and the connect
 * timeout.
 */
package com.brameria.oldmanstore.framework.cacheimage;

/**
 * 常量
 * 
 */
class Constants {
	/** 调整log开关 **/
	public static final boolean DEBUG = true;
	/** 日志 tag名称 **/
	public static final String TAG = "NetWorkImageView";
	/** 图片的缓存的路径 **/
	public static final String IMAGE_CACHE_DIR = "kerun/pic";
	/** 默认加载一张图片的线程数 **/
	public static final int MAX_THREADS = 2;
	public static final String WHOLESALE_CONV = ".png";
	public static final int LEVEL_TWO_CACHE_CAPACITY = 10;
	public static final int CONNECT_TIMEOUT = 60;
}
