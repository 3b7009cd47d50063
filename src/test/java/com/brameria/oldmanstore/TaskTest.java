/*
 * Checks the download-task list under the manager tab: a finished download shows as a row with its
 * apk on external storage, a download begun while the delete dialog is open goes to the top, and
 * confirming deletes the long-pressed task's file and record.
 */
package com.brameria.oldmanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.brameria.oldmanstore.main.activity.MainActivity;

import org.junit.Test;

import java.io.File;

/** 管理 → 下载任务 */
public class TaskTest extends AppTestBase {

	@Test
	public void taskListShowsDownloadsAndDeletesOne() throws Exception {
		MainActivity act = startMain();
		ListView recommend = recommendList(act);
		String first = download(recommend, 0);
		waitUntil(() -> record(first).Status == 3);

		((RadioGroup) act.findViewById(R.id.rg_tabs)).check(R.id.rb4);
		ListView tasks = (ListView) act.findViewById(R.id.task_listview);
		assertEquals(1, rows(tasks));
		assertEquals("血压记录", text(row(tasks, 0), R.id.tv_app_name));
		File apk = new File(Environment.getExternalStorageDirectory(), "download/血压记录.apk");
		assertTrue(apk.exists());
		// Long-pressing row 0, with a null view, opens the delete dialog for that task before the
		// next download shifts the rows.
		tasks.getOnItemLongClickListener().onItemLongClick(tasks, null, 0, 0);
		// 删除对话框开着时新开始的下载排在最上面
		clickDownload(recommend, 1);
		waitUntil(() -> rows(tasks) == 2);
		assertEquals("用药提醒", text(row(tasks, 0), R.id.tv_app_name));

		// 删掉的是长按的任务：文件和记录都没了
		confirm();
		waitUntil(() -> !apk.exists());
		assertNull(record(first));
		assertEquals(1, rows(tasks));
		assertEquals("用药提醒", text(row(tasks, 0), R.id.tv_app_name));
	}
}
