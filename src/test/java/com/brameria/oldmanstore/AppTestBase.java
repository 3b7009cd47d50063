/*
 * Base for Robolectric tests of the app. Before each test it nulls three static fields by
 * reflection, empties DownLoadManager's two static maps and starts a fresh MarketServer. After
 * each test it stops whatever server the field holds. The helpers drive the UI and read its state.
 * waitUntil runs the main looper one task at a time until a condition holds. rows, row and item go
 * through the wrapped adapter, so header and footer positions are never counted. download, record
 * and confirm link list clicks to the download database.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.main.activity.MainActivity;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.downloadmanager.DBOpenHelper;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadDB;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.receiver.CommonReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import market.MarketServer;

/**
 * 每个测试启动新的市场服务器替身，并清掉上一个测试留在单例里的对象
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Tests that stop this server and start another must assign the new one here, so stopServer
	 * stops it.
	 */
	protected MarketServer server;

	@Before
	public void setUpApp() throws Exception {
		// Nulling these static fields means nothing a previous test stored in them carries over.
		clearStatic(DownLoadDB.class, "dbDao");
		clearStatic(DBOpenHelper.class, "dbHelper");
		clearStatic(CommonReceiver.class, "mReceiver");
		DownLoadManager.hMap.clear();
		DownLoadManager.hLoadingBean.clear();
		server = MarketServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * field.set(null, …) works only on a static field. A renamed field throws
	 * NoSuchFieldException, which fails setup.
	 */
	private static void clearStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	protected MainActivity startMain() {
		// setup() takes the activity through creation to a resumed, visible state.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 推荐页的列表，等到第一页10条到达 */
	protected static ListView recommendList(MainActivity act) throws Exception {
		ListView list = (ListView) act.findViewById(R.id.xlistView);
		waitUntil(() -> rows(list) == 10);
		return list;
	}

	/** 在最近弹出的对话框里点确定 */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 一个一个处理主线程到时的消息，直到条件成立，最多10秒 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Ten seconds, in nanoseconds.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				// fail throws AssertionError, which ends the loop and the test.
				fail("条件没有成立");
			}
			// If no task is due, a short sleep lets background threads post their results.
			// Otherwise exactly one task runs, so the condition is checked again after every task.
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
			}
		}
	}

	/** 装一个应用，如同手机上已安装 */
	protected static void install(String pkg, String label, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		// Version code 3 gives "v3", which the installed list shows.
		info.versionName = "v" + versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** 已发出的某类CommonReceiver广播的个数 */
	protected static int sent(int which) {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only intents with CommonReceiver.ACTION count. A missing "which" extra reads as 0.
			if (CommonReceiver.ACTION.equals(intent.getAction()) && intent.getIntExtra("which", 0) == which) {
				count++;
			}
		}
		return count;
	}

	/** 列表的数据条数，不算头部和底部 */
	protected static int rows(ListView list) {
		return adapter(list).getCount();
	}

	/** 列表第position条数据的行视图，由列表自己的适配器生成 */
	protected static View row(ListView list, int position) {
		return row(list, position, null);
	}

	/** 同上，复用另一行的视图，如同列表滚动时 */
	protected static View row(ListView list, int position, View reuse) {
		// getView is called directly rather than taken from the on-screen list. reuse is passed as
		// convertView.
		return adapter(list).getView(position, reuse, list);
	}

	protected static ItemBean item(ListView list, int position) {
		return (ItemBean) adapter(list).getItem(position);
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The wrapper is removed so positions index data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** 点某一行的下载区 */
	protected static void clickDownload(ListView list, int position) {
		row(list, position).findViewById(R.id.rl_recommend_download).performClick();
	}

	/** 点一行的下载，在非wifi的对话框里确定，等到下载中，返回它的地址 */
	protected static String download(ListView list, int position) throws Exception {
		String url = item(list, position).Url;
		clickDownload(list, position);
		confirm();
		// Status 2 is the state the download tests treat as downloading.
		waitUntil(() -> record(url) != null && record(url).Status == 2);
		return url;
	}

	/** 下载记录，没有时为null */
	protected static ItemBean record(String url) {
		ItemBean bean = new ItemBean();
		bean.Url = url;
		// The lookup bean carries only the Url.
		return DownLoadDB.getInstance(RuntimeEnvironment.getApplication()).getItemBean(bean);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** 点列表底部的“查看更多” */
	protected static void loadMore(ListView list) {
		// In the wrapping adapter the footer is the last position. Its first child is the TextView
		// that holds the click listener.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
	}

	/** 服务器上某个应用现在的详情 */
	protected JSONObject serverApp(String id) throws Exception {
		// This reads the server's own data rather than the app's, so tests can check that a vote
		// or hit was recorded.
		InputStream in = new URL(server.address() + "app/detail?Id=" + id).openStream();
		String json = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return JSON.parseObject(json);
	}

	/** 服务器替身目录里的轮播图，测试可以改 */
	protected JSONArray carousel() throws Exception {
		// Reflection reaches the server's private catalogue field.
		Field field = MarketServer.class.getDeclaredField("catalogue");
		field.setAccessible(true);
		return ((JSONObject) field.get(server)).getJSONArray("Carousel");
	}

	/** 在列表上向下拉distance像素后松开 */
	protected static void pullDown(ListView list, float distance) {
		// Ten equal moves are sent, then a release. On an XListView with distance 400, each 40 px
		// step adds 22 px of header, 220 px in all.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, 10 + distance * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}
}
