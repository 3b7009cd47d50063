/*
 * Hides the soft keyboard by passing the given view's window token to InputMethodManager.
 */
package com.brameria.oldmanstore.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil {

	/** 关闭软键盘 */
	public static void closeSoftKeyboard(Context ct, View view) {
		InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
