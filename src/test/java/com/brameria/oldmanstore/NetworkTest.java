/*
 * Tests how the app reacts to connectivity broadcasts. On wifi, two downloads start without a
 * dialog. Mobile data pauses both, and losing the network shows a toast. While offline, the server
 * gains a hit for jk03 and loses its carousel. Back on wifi, one refresh reloads the recommend
 * page from page one and the old carousel stays. Both downloads then finish with bytes equal to
 * the served files.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brameria.oldmanstore.main.activity.MainActivity;
import com.brameria.oldmanstore.receiver.CommonReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** 网络变化：断网或移动网络暂停下载，回到wifi继续，重新联网刷新推荐页 */
public class NetworkTest extends AppTestBase {

	/**
	 * A negative type means no active network. Any other type installs a connected network of that
	 * type. The broadcast is what makes the app notice.
	 */
	private static void network(int type) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void networkChangesPauseAndRestartDownloads() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity act = startMain();
		ListView list = recommendList(act);
		// Loading a second page, 12 rows, shows later that the refresh goes back to 10.
		loadMore(list);
		waitUntil(() -> rows(list) == 12);
		String first = item(list, 0).Url;
		String second = item(list, 1).Url;
		// wifi下不用确认，直接下载
		clickDownload(list, 0);
		clickDownload(list, 1);
		waitUntil(() -> record(first) != null && record(first).Status == 2 && record(second) != null && record(second).Status == 2);
		network(ConnectivityManager.TYPE_MOBILE);
		waitUntil(() -> record(first).Status == 1 && record(second).Status == 1);
		network(-1);
		waitUntil(() -> "您现在处于非wifi状态下,下载任务将暂停".equals(ShadowToast.getTextOfLatestToast()));

		// 断网期间血糖日记多了一次下载，重新联网后推荐页刷新出来
		HttpURLConnection conn = (HttpURLConnection) new URL(server.address() + "app/hit").openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write("Id=jk03&key=APPInfo".getBytes("UTF-8"));
		out.close();
		assertEquals(200, conn.getResponseCode());
		// 这时服务器也没有轮播图了，轮播图留着原来的，点了照样打开
		carousel().clear();
		network(ConnectivityManager.TYPE_WIFI);
		// 已加载了两页，刷新从第一页重来，不重复加行
		waitUntil(() -> sent(CommonReceiver.NET_CHANGE) == 1 && "5411次下载".equals(text(row(list, 2), R.id.tv_download_number)));
		assertEquals(10, rows(list));
		((ViewGroup) act.findViewById(R.id.subViewPager)).getChildAt(0).performClick();
		assertEquals("jk02", shadowOf(act).getNextStartedActivity().getStringExtra("Id"));
		// 回到wifi，暂停的下载各自继续并完成
		waitUntil(() -> record(first).Status == 3 && record(second).Status == 3);
		assertSameFile("jk01.apk", "血压记录.apk");
		assertSameFile("jk02.apk", "用药提醒.apk");
	}

	/**
	 * The served file is compared byte for byte with the file downloaded under that name.
	 */
	private static void assertSameFile(String served, String downloaded) throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files", served)),
				Files.readAllBytes(Paths.get(Environment.getExternalStorageDirectory().getPath(), "download", downloaded)));
	}
}
