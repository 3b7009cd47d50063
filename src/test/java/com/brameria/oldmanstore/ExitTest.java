/*
 * Tests exiting MainActivity with two back presses. With no downloads, the second press finishes
 * at once. With a running download it shows the isDowning dialog, and confirming finishes the
 * activity with the download at Status 1.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;

import com.brameria.oldmanstore.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 按两次返回退出 */
public class ExitTest extends AppTestBase {

	private static void back(MainActivity act) {
		// Only the key-down event is sent.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceClosesAtOnceWithoutDownloads() {
		MainActivity act = startMain();
		back(act);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		back(act);
		assertTrue(act.isFinishing());
	}

	@Test
	public void runningDownloadAsksBeforeClosing() throws Exception {
		MainActivity act = startMain();
		ListView list = recommendList(act);
		// The first press comes before the download. download() confirms its own off-wifi dialog,
		// so the latest dialog after the second press is the exit prompt.
		back(act);
		String url = download(list, 0);
		back(act);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.isDowning), shadowOf(dialog).getMessage().toString());
		assertFalse(act.isFinishing());
		confirm();
		waitUntil(() -> act.isFinishing());
		assertEquals(1, record(url).Status);
	}
}
