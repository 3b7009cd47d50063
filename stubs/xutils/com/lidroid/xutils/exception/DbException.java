// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: DbException, the error of a failed database call.
package com.lidroid.xutils.exception;

/**
 * A failed database call: an SQL error or an entity DbUtils cannot map.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException() {
	}

	public DbException(String message) {
		super(message);
	}

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
