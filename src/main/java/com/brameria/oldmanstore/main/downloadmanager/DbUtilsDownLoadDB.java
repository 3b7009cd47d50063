/*
 * Keeps download records as ItemBean rows in the xUtils DbUtils database named download, with
 * queries matching rows by their Url. It offers lookups, status updates and deletes on those rows.
 * Every database call catches DbException, prints it and falls back to false, 0, null or no
 * change.
 */
package com.brameria.oldmanstore.main.downloadmanager;

import android.content.Context;

import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbUtilsDownLoadDB {

	static DownLoadDB dbDao = null;
	private Context ct = SoftApplication.softApplication.getApplicationContext();
	private DbUtils dbUtils;

	/**
	 * Opens or creates the database and makes sure an ItemBean table exists before any query; a
	 * failure here is only printed.
	 */
	private DbUtilsDownLoadDB() {
		dbUtils = DbUtils.create(ct, "download");
		try {
			dbUtils.createTableIfNotExist(ItemBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a DownLoadDB through its public no-argument constructor on the first call and
	 * returns that same object afterwards.
	 */
	public static DownLoadDB getInstance() {
		if (dbDao == null) {
			synchronized (DownLoadDB.class) {
				dbDao = new DownLoadDB();
			}
		}
		return dbDao;
	}

	public DbUtils getDBUtils() {
		return dbUtils;
	}

	public boolean isHasInfors(String urlstr) {
		try {
			// findFirst returns null when no row has this Url, which leads to false.
			ItemBean findFirst = dbUtils.findFirst(Selector.from(ItemBean.class).where("Url", "==", urlstr));
			if (findFirst != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void updataState(int status, String url) {

		// The blank ItemBean carries only the new Status, and the column list limits the update to
		// Status, so the other fields of matching rows stay as they are.
		ItemBean ib = new ItemBean();
		ib.Status = status;
		try {
			dbUtils.update(ib, WhereBuilder.b("Url", "==", url), new String[] { "Status" });
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public int getStatus(ItemBean itemBean) {
		try {
			ItemBean findFirst = dbUtils.findFirst(Selector.from(ItemBean.class).where("Url", "==", itemBean.Url));
			if (findFirst != null) {
				return findFirst.Status;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 0 also comes back when no row has this Url or the query fails, so a missing record looks
		// the same as a stored status of 0.
		return 0;
	}

	public List<ItemBean> getDownLoadingInfo() {
		List<ItemBean> findAll = null;
		try {
			findAll = dbUtils.findAll(ItemBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	public int getDownLoadingSize() {
		int count = 0;
		try {
			// Counts the rows by loading all matching ones and taking the size of the list.
			List<ItemBean> findAll = dbUtils.findAll(Selector.from(ItemBean.class).where("Status", "==", DownLoadManager.TASK_STATE_DOWNLOADING));
			if (findAll != null) {
				count = findAll.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	public void deleteDownLoadInfo(String url) {
		try {
			// Removes every row whose Url matches, not only the first.
			dbUtils.delete(ItemBean.class, WhereBuilder.b("Url", "==", url));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public ItemBean getItemBean(ItemBean itemBean) {
		ItemBean findFirst = null;
		try {
			findFirst = dbUtils.findFirst(Selector.from(ItemBean.class).where("Url", "==", itemBean.Url));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findFirst;
	}

	public void updataState(int status) {
		try {
			// Loads every row whose Status differs from TASK_STATE_COMPLETE, sets the new status
			// on each in memory, then writes back only the Status column; for example, of three
			// rows where one is complete, two are rewritten.
			List<ItemBean> list = dbUtils.findAll(Selector.from(ItemBean.class).where("Status", "!=", DownLoadManager.TASK_STATE_COMPLETE));
			for (ItemBean itemBean : list) {
				itemBean.Status = status;
			}
			dbUtils.updateAll(list, new String[] { "Status" });
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
