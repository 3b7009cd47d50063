/*
 * Checks start-up of the main screen: installed packages are read and sent for an update check,
 * each of the four tab buttons puts its own page into the single container, and a destroyed
 * screen's background thread ends while a reopened screen gets views of its own.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.main.activity.MainActivity;
import com.brameria.oldmanstore.receiver.CommonReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** 启动与四个标签页 */
public class StartTest extends AppTestBase {

	@Test
	public void startReadsInstalledAppsAndAsksForUpdates() throws Exception {
		install("com.laoren.xueya", "血压记录", 3);
		install("com.laoren.tianqi", "天气预报", 10);
		startMain();
		// Waits until sent counts at least one CommonReceiver.GET_UPDATES; only after that are the
		// installed list and the update lists checked.
		waitUntil(() -> sent(CommonReceiver.GET_UPDATES) > 0);
		SoftApplication app = SoftApplication.softApplication;
		assertTrue(app.formAppList2JsonString.contains("com.laoren.xueya"));
		// 只有装了旧版本的血压记录可以更新，天气预报已是最新
		assertEquals(1, app.updateInfos.size());
		assertEquals("com.laoren.xueya", app.updateInfos.get(0).Identification);
		assertTrue(app.notUpdateInfos.toString().contains("com.laoren.tianqi"));
		assertFalse(app.notUpdateInfos.toString().contains("com.laoren.xueya"));
	}

	@Test
	public void eachTabShowsItsPage() {
		MainActivity act = startMain();
		FrameLayout container = act.fl_container;
		RadioGroup tabs = (RadioGroup) act.findViewById(R.id.rg_tabs);
		assertNotNull(container.findViewById(R.id.m_viewpager));
		tabs.check(R.id.rb2);
		assertNotNull(container.findViewById(R.id.rank_listview));
		tabs.check(R.id.rb3);
		assertNotNull(container.findViewById(R.id.lv_cat));
		tabs.check(R.id.rb4);
		assertNotNull(container.findViewById(R.id.rg_manager));
		tabs.check(R.id.rb1);
		assertNotNull(container.findViewById(R.id.m_viewpager));
		// Switching tabs must replace the page rather than add one beside it, leaving exactly one
		// child after five switches.
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void reopenedScreenEndsTheOldThreadAndUsesItsOwnViews() throws Exception {
		// Records the threads alive before the screen starts, so that updateThread picks out only
		// a thread started afterwards.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> sent(CommonReceiver.GET_UPDATES) > 0);
		Thread update = updateThread(before);
		first.destroy();
		// join waits at most 5 seconds. A thread still running after destroy then fails the
		// assertion instead of hanging the test.
		update.join(5000);
		assertFalse(update.isAlive());
		// 重新打开的主页面的列表属于新页面，不是已销毁的那个
		MainActivity second = startMain();
		assertSame(second, second.findViewById(R.id.xlistView).getContext());
	}

	/** 新起的线程里正在跑MainActivity代码的那一个 */
	private static Thread updateThread(Set<Thread> before) {
		// Returns the first thread missing from before that has a frame of a class whose name
		// begins with MainActivity's, which includes its inner and anonymous classes. It gives
		// null when none matches, and then the join above throws NullPointerException.
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : entry.getValue()) {
				if (!before.contains(entry.getKey()) && frame.getClassName().startsWith(MainActivity.class.getName())) {
					return entry.getKey();
				}
			}
		}
		return null;
	}
}
