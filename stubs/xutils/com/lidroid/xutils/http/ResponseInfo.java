// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: ResponseInfo, the result handed to onSuccess.
package com.lidroid.xutils.http;

/**
 * The result of a finished request; for a download, the target file.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
