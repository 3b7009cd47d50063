/*
 * Starts an activity of the given class from the given Context, adding the bundle's extras only
 * when a bundle is supplied.
 */
package com.brameria.oldmanstore.main.UIManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class UIManager {

	public static void turnToAct(Context ct, Class<?> cls) {
		turnToAct(ct, cls, null);
	}

	public static void turnToAct(Context ct, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(ct, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		ct.startActivity(intent);
	}
}
