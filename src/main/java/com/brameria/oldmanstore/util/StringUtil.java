/*
 * A single null-or-empty check; a string of only spaces counts as non-empty.
 */
package com.brameria.oldmanstore.util;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
