/*
 * Checks three rules the app's work relies on: how ApkUtil.checkInstallApps grades an installed
 * package against a version code, when XListView calls its refresh and load-more listener, and
 * that a network request to a stopped server still completes, with a null bean.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ArrayAdapter;

import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.bean.AppDetailBean;
import com.brameria.oldmanstore.util.ApkUtil;
import com.brameria.oldmanstore.widget.xlistview.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 各项工作依赖的规则 */
public class RulesTest extends AppTestBase {

	@Test
	public void installStateComparesVersionCodes() {
		Application app = RuntimeEnvironment.getApplication();
		install("com.laoren.xueya", "血压记录", 5);
		// Expected codes by case: 0 for a package that is not installed, 1 when the given version
		// code is above the installed 5, 2 when it equals it, and 3 when it is below.
		assertEquals(0, ApkUtil.checkInstallApps(app, "com.laoren.xuetang", 5));
		assertEquals(1, ApkUtil.checkInstallApps(app, "com.laoren.xueya", 6));
		assertEquals(2, ApkUtil.checkInstallApps(app, "com.laoren.xueya", 5));
		assertEquals(3, ApkUtil.checkInstallApps(app, "com.laoren.xueya", 4));
	}

	@Test
	public void listRefreshesOnlyPastTheHeaderAndLoadsOnlyWhenEnabled() {
		final List<String> calls = new ArrayList<String>();
		XListView list = new XListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[] { "a" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		// A 50-pixel pull and a load-more while pull-load is still disabled must reach no
		// listener. Only the 400-pixel pull that follows counts as a refresh.
		pullDown(list, 50);
		loadMore(list);
		assertTrue(calls.isEmpty());
		pullDown(list, 400);
		list.setPullLoadEnable(true);
		loadMore(list);
		// 加载中再点不重复加载
		loadMore(list);
		assertEquals("[refresh, more]", calls.toString());
	}

	@Test
	public void failedRequestGivesNull() throws Exception {
		// With the server stopped the request fails, yet the listener must still be called exactly
		// once, with a null result.
		server.stop();
		final List<Object> results = new ArrayList<Object>();
		SoftApplication.softApplication.requestNetWork(RequestMaker.getInstance().getAPPDetailById("jk01"),
				new HttpRequestAsyncTask.OnCompleteListener<AppDetailBean>() {
					@Override
					public void onComplete(AppDetailBean result, String resultString) {
						results.add(result);
					}
				});
		waitUntil(() -> results.size() == 1);
		assertNull(results.get(0));
		// Starts a new market server and stores it back in server, because this test stopped the
		// previous one.
		server = market.MarketServer.start();
	}
}
