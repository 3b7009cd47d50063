// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: HttpException, the error of a failed request.
package com.lidroid.xutils.exception;

/**
 * A failed HTTP request: an IO error or an unexpected status.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException() {
	}

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
