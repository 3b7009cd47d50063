/*
 * Tests the browsing screens against MarketServer data. They cover the recommend page with its
 * carousel and paging, carousel wrap-around with two covers, ranking order and pull refresh,
 * categories kept across launches, and search. Every test starts from MainActivity. Because data
 * arrives from background requests, the tests wait on list contents rather than fixed delays.
 * Activities that the app only asks to start are built by hand from the captured intent.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.main.activity.AppDetailActivity;
import com.brameria.oldmanstore.main.activity.CategoryActivity;
import com.brameria.oldmanstore.main.activity.MainActivity;
import com.brameria.oldmanstore.main.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 推荐、排行、分类、搜索 */
public class BrowseTest extends AppTestBase {

	@Test
	public void recommendShowsCoversAndPagesTheHealthList() throws Exception {
		MainActivity act = startMain();
		ListView list = (ListView) act.findViewById(R.id.xlistView);
		ViewPager pager = (ViewPager) act.findViewById(R.id.subViewPager);
		// Both the first page of rows and the carousel pages must be present before any check.
		waitUntil(() -> rows(list) == 10 && pager.getChildCount() > 0);
		assertEquals("血压记录", text(row(list, 0), R.id.tv_app_name));
		assertEquals("8620次下载", text(row(list, 0), R.id.tv_download_number));
		// 轮播图自动切换
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(1, pager.getCurrentItem());
		// 点第一张轮播图打开它的应用
		pager.getChildAt(0).performClick();
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("jk02", detail.getStringExtra("Id"));
		// 底部加载第二页，之后没有更多
		loadMore(list);
		waitUntil(() -> rows(list) == 12);
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
		loadMore(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, rows(list));
		// 点一行打开应用详情
		row(list, 11).performClick();
		assertEquals("jk12", shadowOf(act).getNextStartedActivity().getStringExtra("Id"));
	}

	@Test
	public void twoCoversStillFillEveryPage() throws Exception {
		// Removing indices 2 and 3 leaves two covers.
		carousel().subList(2, 4).clear();
		MainActivity act = startMain();
		ViewPager pager = (ViewPager) act.findViewById(R.id.subViewPager);
		waitUntil(() -> pager.getChildCount() > 0);
		// 翻到第二页，前后两页都有图，第三页又是第一张
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(page(pager, 0));
		// Page 2 wraps back to the first cover, so it opens jk02.
		page(pager, 2).performClick();
		assertEquals("jk02", shadowOf(act).getNextStartedActivity().getStringExtra("Id"));
	}

	/** 轮播图第index页位置上的视图 */
	private static View page(ViewPager pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are found by left edge. With index 2, the child at two pager widths is
			// returned, or null if there is none.
			if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void rankOrdersByDownloadsWithMedals() throws Exception {
		MainActivity act = startMain();
		((RadioGroup) act.findViewById(R.id.rg_tabs)).check(R.id.rb2);
		ListView list = (ListView) act.findViewById(R.id.rank_listview);
		waitUntil(() -> rows(list) == 10);
		String[] top = { "大字新闻", "用药提醒", "广场舞", "血压记录" };
		for (int i = 0; i < top.length; i++) {
			assertEquals(top[i], text(row(list, i), R.id.tv_rank_app_name));
		}
		// 过万的下载量以万为单位
		assertEquals("1.2万次下载", text(row(list, 0), R.id.tv_rank_download_number));
		// Rows 0 to 2 hide the number view, and row 3 shows "4".
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.iv_rank_top_left_number).getVisibility());
		TextView fourth = (TextView) row(list, 3).findViewById(R.id.iv_rank_top_left_number);
		assertEquals(View.VISIBLE, fourth.getVisibility());
		assertEquals("4", fourth.getText().toString());
		// 下拉刷新要前20个，目录里一共18个
		pullDown(list, 400);
		waitUntil(() -> rows(list) == 18);
	}

	@Test
	public void categoriesAreSavedAndOpenTheirApps() throws Exception {
		MainActivity act = startMain();
		((RadioGroup) act.findViewById(R.id.rg_tabs)).check(R.id.rb3);
		ListView cats = (ListView) act.findViewById(R.id.lv_cat);
		waitUntil(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 4);
		// 复用第一行的视图显示第二行时，背景也是第二行的
		View second = row(cats, 1, row(cats, 0));
		assertEquals("健康", text(second, R.id.tv));
		assertEquals(R.drawable.cat02, shadowOf(second.getBackground()).getCreatedFromResId());
		shadowOf(cats).performItemClick(1);
		Intent intent = shadowOf(act).getNextStartedActivity();
		// Robolectric does not launch the intent, so the activity is built from it.
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		assertEquals("健康", text(category, R.id.txt_header_title));
		ListView apps = (ListView) category.findViewById(R.id.lv_app_list);
		waitUntil(() -> rows(apps) == 10);
		assertEquals("血压记录", text(row(apps, 0), R.id.tv_app_name));

		// 再次进入：服务器说分类没变，就用保存的分类，不再联网
		MainActivity again = startMain();
		// Wait until the application flag reports that categories are unchanged.
		waitUntil(() -> !SoftApplication.softApplication.CategoryUpdated);
		// With the server down, a list of 4 can only come from saved data. A new server is then
		// assigned, so stopServer has one to stop.
		server.stop();
		((RadioGroup) again.findViewById(R.id.rg_tabs)).check(R.id.rb3);
		assertEquals(4, ((ListView) again.findViewById(R.id.lv_cat)).getAdapter().getCount());
		server = market.MarketServer.start();
	}

	@Test
	public void searchBoxFindsAppsByName() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.rl_center_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SearchActivity act = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = (ListView) act.findViewById(R.id.xlistView);
		((EditText) act.findViewById(R.id.et_search)).setText("血");
		act.findViewById(R.id.tv_search).performClick();
		// "血" matches exactly two apps, in the order checked.
		waitUntil(() -> rows(list) == 2);
		assertEquals("血压记录", text(row(list, 0), R.id.tv_app_name));
		assertEquals("血糖日记", text(row(list, 1), R.id.tv_app_name));
		((EditText) act.findViewById(R.id.et_search)).setText("火箭");
		act.findViewById(R.id.tv_search).performClick();
		waitUntil(() -> "暂时没有相关信息！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
