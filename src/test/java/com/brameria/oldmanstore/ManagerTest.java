/*
 * Tests the Manager tab's Update and Installed sub-tabs against apps installed in the shadow
 * package manager. The update test queues the app's AsyncTasks until the tab is shown. It then
 * checks that a second update broadcast adds no duplicate rows, that a reused row view drops
 * another row's progress, and that update-all runs. The installed test checks the recommend
 * buttons, the open and uninstall intents, and the list's response to package added and removed
 * broadcasts.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.brameria.oldmanstore.main.activity.MainActivity;
import com.brameria.oldmanstore.receiver.CommonReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** 管理 → 更新，管理 → 已安装 */
public class ManagerTest extends AppTestBase {

	/**
	 * The main tab is chosen first, then the sub-tab inside it.
	 */
	private static ListView managerTab(MainActivity act, int tab, int listId) {
		((RadioGroup) act.findViewById(R.id.rg_tabs)).check(R.id.rb4);
		((RadioGroup) act.findViewById(R.id.rg_manager)).check(tab);
		return (ListView) act.findViewById(listId);
	}

	@Test
	public void updateTabListsNewerAppsAndUpdatesThem() throws Exception {
		install("com.laoren.xueya", "血压记录", 3);
		install("com.laoren.tianqi", "天气预报", 9);
		install("com.laoren.xinwen", "大字新闻", 15);
		// 先留住所有请求，打开更新页之后才让可更新列表到达
		final List<Runnable> held = new ArrayList<Runnable>();
		// Runnables are queued instead of run, so no request finishes before the Update tab is
		// shown.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MainActivity act = startMain();
		ListView updates = managerTab(act, R.id.rb2, R.id.update_listview);
		assertEquals(0, rows(updates));
		// The default executor is restored, then the queued tasks run in their original order.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : held) {
			AsyncTask.SERIAL_EXECUTOR.execute(task);
		}
		// Two of the three installed apps are listed. 大字新闻 at version 15 is not among them.
		waitUntil(() -> rows(updates) == 2);
		// 再次收到可更新列表（应用再次启动时）不重复列出
		CommonReceiver.getInstance().sendBroadCast(act, CommonReceiver.GET_UPDATES);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(updates));
		assertEquals("血压记录", text(row(updates, 0), R.id.tv_app_name));
		assertEquals("天气预报", text(row(updates, 1), R.id.tv_app_name));
		assertEquals("更新", text(row(updates, 0), R.id.btn_download));

		String first = item(updates, 0).Url;
		String second = item(updates, 1).Url;
		row(updates, 0).findViewById(R.id.rl_download).performClick();
		confirm();
		waitUntil(() -> record(first) != null && record(first).Status == 2 && record(first).DownLoadedSize > 0);
		// 下载中那一行的视图复用给另一行时，不带着它的进度
		View downloading = row(updates, 0);
		assertTrue(((ProgressBar) downloading.findViewById(R.id.down_progress)).getProgress() > 0);
		// Reusing row 0's view for row 1 must reset the bar to 0.
		assertEquals(0, ((ProgressBar) row(updates, 1, downloading).findViewById(R.id.down_progress)).getProgress());
		act.findViewById(R.id.btn_allupdate).performClick();
		// The second record appears only once update-all has started its download.
		waitUntil(() -> record(second) != null);
		waitUntil(() -> record(first).Status == 3 && record(second).Status == 3);
	}

	@Test
	public void installedTabOpensUninstallsAndFollowsBroadcasts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		install("com.laoren.xueya", "血压记录", 3);
		install("com.laoren.shipu", "养生食谱", 12);
		ComponentName main = new ComponentName("com.laoren.xueya", "com.laoren.xueya.Main");
		// A launcher activity is registered so the app has something to start when 血压记录 is opened.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		MainActivity act = startMain();
		ListView recommend = (ListView) act.findViewById(R.id.xlistView);
		waitUntil(() -> sent(CommonReceiver.GET_UPDATES) > 0 && rows(recommend) == 10);
		// 其他列表按安装状态显示：装了旧版本的显示更新，装了同一版本的显示打开
		assertEquals("更新", text(row(recommend, 0), R.id.btn_recommend_download));
		assertEquals("打开", text(row(recommend, 5), R.id.btn_recommend_download));

		ListView installed = managerTab(act, R.id.rb3, R.id.install_listview);
		// This count is taken before any package broadcast.
		int count = rows(installed);
		View xueya = row(installed, indexOf(installed, "血压记录"));
		assertEquals("v3", text(xueya, R.id.tv_download_number));
		xueya.findViewById(R.id.btn_open).performClick();
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		xueya.findViewById(R.id.btn_uninstall).performClick();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(Uri.parse("package:com.laoren.xueya"), delete.getData());

		install("com.laoren.xiqu", "戏曲大全", 6);
		// The shadow install alone is not enough. The broadcast makes the list add one row.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.laoren.xiqu")));
		waitUntil(() -> rows(installed) == count + 1);
		assertTrue(indexOf(installed, "戏曲大全") >= 0);
		shadowOf(app.getPackageManager()).deletePackage("com.laoren.xueya");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.laoren.xueya")));
		waitUntil(() -> rows(installed) == count);
		assertEquals(-1, indexOf(installed, "血压记录"));
		// After removal, the recommend row falls back to "下载".
		assertEquals("下载", text(row(recommend, 0), R.id.btn_recommend_download));
	}

	/**
	 * A linear scan by Name that returns -1 if the name is absent.
	 */
	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < rows(list); i++) {
			if (name.equals(item(list, i).Name)) {
				return i;
			}
		}
		return -1;
	}
}
