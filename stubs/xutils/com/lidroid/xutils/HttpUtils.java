// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: HttpUtils, here only its file download.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Starts HTTP requests; only file downloads are supported.
 */
public class HttpUtils {

	public HttpUtils() {
	}

	/**
	 * Downloads url into target on a background thread and returns its handler at once. With
	 * autoResume the bytes already in target are kept and only the rest is asked for. autoRename
	 * is ignored: the file keeps the name the caller gave.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return HttpHandler.startDownload(url, new File(target), autoResume, callBack);
	}
}
