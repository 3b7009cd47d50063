/*
 * Reads and writes download records in the filedown table through raw SQL, mapping rows to and
 * from ItemBean and matching them by the Url column. getInstance(Context) must run before the
 * instance methods are used, because it creates the DBOpenHelper kept in a static field that those
 * methods read. Objects made with the public no-argument constructor share that same field. Each
 * method fetches the database from the helper, keeps it in the database field, runs its statement
 * and closes any cursor it opened. Hited is stored as text and turned back into a boolean with
 * Boolean.valueOf.
 */
package com.brameria.oldmanstore.main.downloadmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载信息表 filedown 的读写操作
 */
public class DownLoadDB {

	/**
	 * Static, so every DownLoadDB object shares it; it stays null until getInstance(Context) runs.
	 */
	private static DBOpenHelper dbOpenHelper;
	static DownLoadDB dbDao = null;// 单例模式的唯一对象
	/**
	 * Holds the most recently fetched database handle; each method replaces it before use.
	 */
	private SQLiteDatabase database;

	// 单例模式 不需要每次都重新创建新的对象
	private DownLoadDB(Context ctt) {
		dbOpenHelper = DBOpenHelper.newInstance(ctt);
	}

	public static DownLoadDB getInstance(Context ctt) {
		// Only the first call's context is used; later calls return the existing object and ignore
		// ctt.
		if (dbDao == null) {
			synchronized (DownLoadDB.class) {
				dbDao = new DownLoadDB(ctt);
			}
		}
		return dbDao;
	}

	public DownLoadDB() {
	}

	// 创建表
	public static void createFileInfo(SQLiteDatabase db) {
		// The id column is never read by the other methods. Rows are found by Url, which has no
		// unique constraint, so saving the same Url twice leaves two rows.
		String sql = "CREATE TABLE IF NOT EXISTS filedown (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "Name TEXT,Identification TEXT,Version TEXT,VersionCode INTEGER,FileSize INTEGER,Icon TEXT,DownLoadedSize INTEGER,FileLength INTEGER,Url TEXT,Hited TEXT,Hit INTEGER, Status INTEGER )";
		db.execSQL(sql);
		LogUtil.log("创建表----------------------------------------------------");
	}

	/**
	 * 
	 * 注释：使用urlstr判断表中是否已经存在这条信息，不存在时返回true
	 * 
	 */
	public boolean isHasInfors(String urlstr) {
		database = dbOpenHelper.getReadableDatabase();
		String sql = "select count(*)  from filedown where url=?";
		// count(*) always yields exactly one row, so moveToFirst followed by getInt(0) works even
		// when nothing matches; no matching row gives a count of 0 and a result of true.
		Cursor cursor = database.rawQuery(sql, new String[] { urlstr });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}

	// 表中保存数据
	public void saveInfos(ItemBean info) {
		database = dbOpenHelper.getReadableDatabase();
		// Only these nine columns are written, so Version, VersionCode and FileSize stay NULL;
		// Hited is bound as the text form of the boolean.
		String sql = "insert into filedown(Name,FileLength,DownLoadedSize,Url,Icon,Status,Identification,Hit,Hited) values (?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs = { info.Name, info.FileLength, info.DownLoadedSize, info.Url, info.Icon, info.Status,
				info.Identification, info.Hit,String.valueOf(info.Hited) };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 
	 * 注释：使用url 获取数据库中表里的对应一条数据
	 * 
	 */
	public ItemBean getDownFile(String url) {
		database = dbOpenHelper.getReadableDatabase();
		String sql = "select Name,FileLength,DownLoadedSize,Url,Icon,Status,Identification,Hit,Hited from filedown where url=?";
		Cursor cursor = database.rawQuery(sql, new String[] { url });

		// Precondition: a row with this Url exists, since the result of moveToNext is not checked;
		// with several matches, the first one is read.
		cursor.moveToNext();
		ItemBean item = new ItemBean();
		item.Name = cursor.getString(0);
		item.FileLength = cursor.getInt(1);
		item.DownLoadedSize = cursor.getInt(2);
		item.Url = cursor.getString(3);
		item.Icon = cursor.getString(4);
		item.Status = cursor.getInt(5);
		item.Identification = cursor.getString(6);
		item.Hit = cursor.getInt(7);
		// Boolean.valueOf gives true only for the text true, ignoring case; a NULL column gives
		// false.
		item.Hited = Boolean.valueOf(cursor.getString(8));
		cursor.close();
		return item;

	}

	/**
	 * 
	 * 注释：在更新数据库filedown表中的Status，FileLength，DownLoadedSize三个字段的数据
	 * 
	 */
	public void updataInfos(ItemBean ib) {
		database = dbOpenHelper.getReadableDatabase();
		// Every row with this Url gets the three values, while Name, Icon and the like columns
		// stay unchanged.
		String sql = "update filedown set Status=?,FileLength=?,DownLoadedSize=? where Url=?";
		Object[] bindArgs = { ib.Status, ib.FileLength, ib.DownLoadedSize, ib.Url };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 
	 * 注释：在更新数据库filedown表中的Status字段数据
	 * 
	 */
	public void updataState(int downState, String url) {
		database = dbOpenHelper.getReadableDatabase();
		String sql = "update filedown set Status=? where Url=?";
		Object[] bindArgs = { downState, url };
		database.execSQL(sql, bindArgs);
	}

	// 将所有Status不为3的记录更新为指定状态
	public void updataState(int status) {
		database = dbOpenHelper.getReadableDatabase();
		// Rows whose Status is NULL are not changed either, because NULL <> 3 is not true in SQL.
		String sql = "update filedown set Status=? where Status <>?";
		Object[] bindArgs = { status, 3 };
		database.execSQL(sql, bindArgs);
	}

	public int getStatus(ItemBean itemBean) {
		database = dbOpenHelper.getReadableDatabase();
		String sql = "select Status from filedown f where f.Url= ?";
		Cursor cursor = database.rawQuery(sql, new String[] { itemBean.Url });
		cursor.moveToFirst();
		// A missing row yields 0, the same as a stored status of 0.
		int status = 0;
		if (cursor.getCount() != 0) {
			status = cursor.getInt(0);
		}
		cursor.close();
		return status;
	}

	/**
	 * 
	 * 注释：获取表中所有的下载信息
	 * 
	 */
	public List<ItemBean> getDownLoadingInfo() {
		database = dbOpenHelper.getReadableDatabase();
		List<ItemBean> list = new ArrayList<ItemBean>();
		String sql = "select * from filedown  ";
		Cursor cursor = database.rawQuery(sql, null);
		// Columns are looked up by name here, so the column order of SELECT * does not matter;
		// Version, VersionCode and FileSize are not copied into the beans.
		while (cursor.moveToNext()) {
			ItemBean itemBean = new ItemBean();
			itemBean.Name = cursor.getString(cursor.getColumnIndex("Name"));
			itemBean.FileLength = cursor.getInt(cursor.getColumnIndex("FileLength"));
			itemBean.DownLoadedSize = cursor.getInt(cursor.getColumnIndex("DownLoadedSize"));
			itemBean.Url = cursor.getString(cursor.getColumnIndex("Url"));
			itemBean.Icon = cursor.getString(cursor.getColumnIndex("Icon"));
			itemBean.Status = cursor.getInt(cursor.getColumnIndex("Status"));
			itemBean.Hit = cursor.getInt(cursor.getColumnIndex("Hit"));
			itemBean.Hited = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("Hited")));
			itemBean.Identification = cursor.getString(cursor.getColumnIndex("Identification"));
			list.add(itemBean);
		}
		cursor.close();
		return list;
	}

	public ItemBean getItemBean(ItemBean itemBean) {
		database = dbOpenHelper.getReadableDatabase();
		String sql = "select * from filedown where Url=? ";
		Cursor cursor = database.rawQuery(sql, new String[] { itemBean.Url });
		cursor.moveToFirst();
		ItemBean item = null;
		// Returns null when no row has the Url; with several matches, the first row is read.
		if (cursor.getCount() != 0) {
			item = new ItemBean();
			item.Name = cursor.getString(cursor.getColumnIndex("Name"));
			item.FileLength = cursor.getInt(cursor.getColumnIndex("FileLength"));
			item.DownLoadedSize = cursor.getInt(cursor.getColumnIndex("DownLoadedSize"));
			item.Url = cursor.getString(cursor.getColumnIndex("Url"));
			item.Icon = cursor.getString(cursor.getColumnIndex("Icon"));
			item.Status = cursor.getInt(cursor.getColumnIndex("Status"));
			item.Hit = cursor.getInt(cursor.getColumnIndex("Hit"));
			item.Hited = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("Hited")));
			item.Identification = cursor.getString(cursor.getColumnIndex("Identification"));
		}
		cursor.close();
		return item;
	}

	/**
	 * 
	 * 注释：获取正在下载的app的个数
	 * 
	 */
	public int getDownLoadingSize() {
		database = dbOpenHelper.getReadableDatabase();
		String sql = "select count(*) from filedown where Status =?";
		// The value is bound as the string "2"; SQLite applies the column's INTEGER affinity to
		// it, so it matches rows that store the integer 2.
		Cursor cursor = database.rawQuery(sql, new String[] { "2" });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	// 已完成下载的信息
	public List<ItemBean> getDownLoadOverInfo() {
		database = dbOpenHelper.getReadableDatabase();
		List<ItemBean> list = new ArrayList<ItemBean>();
		// SQLite column names ignore case, so fileLength names FileLength. A row counts when both
		// sizes are equal: for example FileLength 5000 with DownLoadedSize 5000 is listed and 4999
		// is not, rows where both are 0 also match, and rows holding NULL do not.
		String sql = "select Name,fileLength,downLoadedSize,url,icon,identification,Hit,Hited  from filedown f where f.fileLength = f.downLoadedSize";
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ItemBean itemBean = new ItemBean();
			// The first six values are read by position and Hit and Hited by name; Status is not
			// selected, so it stays at the ItemBean default of 0.
			itemBean.Name = cursor.getString(0);
			itemBean.FileLength = cursor.getInt(1);
			itemBean.DownLoadedSize = cursor.getInt(2);
			itemBean.Url = cursor.getString(3);
			itemBean.Icon = cursor.getString(4);
			itemBean.Identification = cursor.getString(5);
			itemBean.Hit = cursor.getInt(cursor.getColumnIndex("Hit"));
			itemBean.Hited = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("Hited")));
			list.add(itemBean);
		}
		cursor.close();
		return list;
	}

	/**
	 * 
	 * 注释：删除数据表中的数据
	 * 
	 */
	public void deleteDownLoadInfo(String url) {
		database = dbOpenHelper.getReadableDatabase();
		// Removes every row with this Url, then closes the handle; the next getReadableDatabase
		// call on the helper opens a new one.
		database.delete("filedown", "Url=?", new String[] { url });
		database.close();
	}

	// 关闭数据库
	public void closeDB() {
		// Closes the helper's open database; later query methods get a fresh handle through
		// getReadableDatabase.
		dbOpenHelper.close();
	}

	public void updataHit(boolean hited, int hit, String url) {
		database = dbOpenHelper.getReadableDatabase();
		// Only the two like columns change, for every row with this Url.
		String sql = "update filedown set Hited=?,Hit=? where Url=?";
		// hited is stored as the text true or false, which Boolean.valueOf reads back.
		Object[] bindArgs = { String.valueOf(hited), hit, url };
		database.execSQL(sql, bindArgs);
	}

}
