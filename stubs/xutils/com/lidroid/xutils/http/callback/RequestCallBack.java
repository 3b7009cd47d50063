// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: RequestCallBack, the callbacks of a request.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Callbacks of a request, all called on the main thread: onStart, then onLoading calls, then one
 * of onSuccess, onFailure or onCancelled.
 */
public abstract class RequestCallBack<T> {

	private Object userTag;

	public void onStart() {
	}

	/** total is the whole length (-1 if unknown), current the bytes done so far. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public void onCancelled() {
	}

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}
}
