/*
 * Tests the download cycle on the first recommended app, jk01. A download off wifi asks for
 * confirmation. Status is 2 while downloading and 1 once paused. A resumed download continues from
 * the bytes on disk and reaches Status 3. The test then checks the install intent and the server's
 * hit count. A second test stops the server mid-download and expects a toast and Status 1.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import com.brameria.oldmanstore.main.activity.MainActivity;
import com.brameria.oldmanstore.receiver.CommonReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** 下载、暂停、续传和安装 */
public class DownloadTest extends AppTestBase {

	@Test
	public void offWifiDownloadConfirmsPausesResumesAndInstalls() throws Exception {
		// The expected target file, named after the app, sits under the external download
		// directory.
		File apk = new File(Environment.getExternalStorageDirectory(), "download/血压记录.apk");
		MainActivity act = startMain();
		ListView list = recommendList(act);
		String url = item(list, 0).Url;
		clickDownload(list, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您现在处于非Wifi状态下,确认继续下载吗?", shadowOf(confirm).getMessage().toString());
		confirm();
		// Requiring DownLoadedSize > 0 ensures some bytes are on disk before the pause.
		waitUntil(() -> record(url) != null && record(url).Status == 2 && record(url).DownLoadedSize > 0);
		assertEquals("下载中", text(row(list, 0), R.id.btn_recommend_download));

		// 下载中点一下暂停
		clickDownload(list, 0);
		// Status changes as soon as the tap is handled. The button text follows later.
		assertEquals(1, record(url).Status);
		waitUntil(() -> "暂停".equals(text(row(list, 0), R.id.btn_recommend_download)));
		// The pause gives the download thread time to stop writing before the file length is read.
		Thread.sleep(100);
		long paused = apk.length();
		// The path is relative to the working directory and is the file the stub server sends.
		byte[] served = Files.readAllBytes(Paths.get("stubs/server/files/jk01.apk"));
		assertTrue(paused > 0 && paused < served.length);

		// 再点一下从已下载的字节续传，完成后请系统安装
		int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		clickDownload(list, 0);
		waitUntil(() -> record(url).Status == 3);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		// The first progress after resuming must exceed the paused size, which shows the download
		// did not restart from zero.
		assertTrue(firstProgressAfter(before) > paused);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// 服务器记下一次下载，这一行多一次
		waitUntil(() -> "8621次下载".equals(text(row(list, 0), R.id.tv_download_number)));
		assertEquals(8621, serverApp("jk01").getIntValue("Hit"));
		assertTrue(record(url).Hited);
		assertEquals("安装", text(row(list, 0), R.id.btn_recommend_download));
	}

	@Test
	public void failedDownloadStaysPaused() throws Exception {
		MainActivity act = startMain();
		ListView list = recommendList(act);
		// Using download() leaves the item at Status 2 before the server goes away.
		String url = download(list, 0);
		// 下载到一半服务器没了
		server.stop();
		waitUntil(() -> "下载失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, record(url).Status);
		// A new server is assigned, so stopServer stops this one.
		server = market.MarketServer.start();
	}

	/** 第from个广播之后第一个下载中进度广播里的已下载大小 */
	private static int firstProgressAfter(int from) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (Intent intent : sent.subList(from, sent.size())) {
			Bundle bundle = intent.getBundleExtra(CommonReceiver.BUNDLE);
			if (bundle != null && bundle.getInt("Status") == 2) {
				return bundle.getInt("DownLoadedSize");
			}
		}
		return -1;
	}
}
