/*
 * Tests AppDetailActivity opened by an intent with an "Id" extra. For jk01 it shows the server's
 * data, and like and dislike taps raise the counts both on screen and on the server. An unknown Id
 * gives the server_error toast. A screenshot opens ImageGalleryActivity on the tapped index, and
 * the gallery closes only on a tap that doesn't move.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brameria.oldmanstore.main.activity.AppDetailActivity;
import com.brameria.oldmanstore.main.activity.ImageGalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 应用详情、赞踩、截图 */
public class DetailTest extends AppTestBase {

	private AppDetailActivity open(String id) {
		// The activity reads the app to show from the "Id" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("Id", id);
		return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
	}

	@Test
	public void detailShowsTheAppAndVotesCount() throws Exception {
		AppDetailActivity act = open("jk01");
		waitUntil(() -> "血压记录".equals(text(act, R.id.tv_name)));
		assertEquals("8620次下载", text(act, R.id.tv_download_num));
		assertEquals("每天量完血压记一笔，一周变化一眼看清。", text(act, R.id.tv_app_provide));
		assertTrue(text(act, R.id.tv_desc).startsWith("大字体输入高压"));
		assertEquals("214", text(act, R.id.at_tv_num_zan));
		assertEquals("9", text(act, R.id.at_tvnum_cai));

		act.findViewById(R.id.ll_zan).performClick();
		waitUntil(() -> "215".equals(text(act, R.id.at_tv_num_zan)));
		// Reading the server confirms the vote was sent, not just drawn. The count goes from 214
		// to 215.
		assertEquals(215, serverApp("jk01").getIntValue("Good"));
		act.findViewById(R.id.ll_cai).performClick();
		waitUntil(() -> "10".equals(text(act, R.id.at_tvnum_cai)));
		assertEquals(10, serverApp("jk01").getIntValue("Bad"));
	}

	@Test
	public void unknownAppShowsServerError() throws Exception {
		AppDetailActivity act = open("nope");
		// The expected text comes from the resource, so the test follows any change to it.
		String error = act.getString(R.string.server_error);
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void screenshotOpensGalleryAndTapCloses() throws Exception {
		AppDetailActivity act = open("jk01");
		// The gallery's first child holds one view per screenshot. jk01 has two.
		ViewGroup strip = (ViewGroup) ((ViewGroup) act.findViewById(R.id.detail_gallery)).getChildAt(0);
		waitUntil(() -> strip.getChildCount() == 2);
		strip.getChildAt(1).findViewById(R.id.item_icon_iv).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		// Tapping index 1 puts 1 in the "select" extra, and the gallery opens on that page.
		assertEquals(1, intent.getIntExtra("select", -1));
		ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.subViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// 按下后移动了不关闭，原地点一下才关闭
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 90, 50, 0));
		assertFalse(gallery.isFinishing());
		// Down and up at the same point count as a tap, which finishes it.
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 50, 50, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 50, 0));
		assertTrue(gallery.isFinishing());
	}
}
