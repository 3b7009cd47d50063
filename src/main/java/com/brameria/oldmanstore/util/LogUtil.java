/*
 * Wraps android.util.Log behind a constant switch, mapping a level constant to the matching Log
 * call and sending one-argument messages to a default tag at INFO.
 */
package com.brameria.oldmanstore.util;

import android.util.Log;

public class LogUtil {

	/**
	 * Constant gate; setting it false silences every call.
	 */
	private static final boolean isLog = true;
	private static final String DEFAULT_TAG = "callback";

	public static void log(String tag, int level, String msg, Throwable tr) {
		if (isLog) {
			// Levels other than the five matched Log constants, e.g. Log.ASSERT, are dropped
			// without output.
			switch (level) {
			case Log.VERBOSE:
				if (tr == null)
					Log.v(tag, msg);
				else
					Log.v(tag, msg, tr);
				break;
			case Log.DEBUG:
				if (tr == null)
					Log.d(tag, msg);
				else
					Log.d(tag, msg, tr);
				break;
			case Log.INFO:
				if (tr == null)
					Log.i(tag, msg);
				else
					Log.i(tag, msg, tr);
				break;
			case Log.WARN:
				if (tr == null)
					Log.w(tag, msg);
				else
					Log.w(tag, msg, tr);
				break;
			case Log.ERROR:
				if (tr == null)
					Log.e(tag, msg, tr);
				else
					Log.e(tag, msg, tr);
				break;
			default:
				break;
			}
		}
	}

	public static void log(String tag, int level, String msg) {
		log(tag, level, msg, null);
	}
	
	public static void log(String msg) {
		// Short form used by the receivers, always tag "callback" at INFO.
		log(DEFAULT_TAG, Log.INFO, msg, null);
	}
}
