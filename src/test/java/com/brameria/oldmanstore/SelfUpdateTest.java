/*
 * Checks the market app's own update prompt: started as is, the main screen shows an alert whose
 * message contains 1.1; with the installed version code set to 2, no alert appears.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 应用市场自身的更新 */
public class SelfUpdateTest extends AppTestBase {

	@Test
	public void newerMarketVersionOffersUpdate() throws Exception {
		startMain();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Sets the version code of the app's own package to 2 through Robolectric's package
		// manager shadow, before the main screen starts and asks for updates.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 2;
		// 请求按顺序执行，推荐列表到了时检查更新的结果也已处理
		recommendList(startMain());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
