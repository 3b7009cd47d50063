/*
 * Stores and queries download records in one SQLite table, matched by url. Every method takes a
 * handle from the static DBOpenHelper, so DownLoadDao(Context) must run at least once before an
 * instance made with the no-argument constructor is used. For each url, isHasInfors checks that no
 * row exists, saveInfos inserts one, updataInfos and updataState advance its progress and state,
 * and the two list queries split rows by whether downLoadedSize has reached fileLength.
 */
package com.brameria.oldmanstore.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.oldmanstore.contant.Constants;
import com.brameria.oldmanstore.main.bean.ItemBean;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDao {
	private SQLiteDatabase database;
	/**
	 * Static, so every instance uses the helper set by the most recent Context constructor.
	 */
	private static DBOpenHelper dbOpenHelper;
	/**
	 * Overwritten on each read; every returned row is still a newly built ItemBean.
	 */
	private ItemBean itemBean;

    public DownLoadDao(Context context) {
        dbOpenHelper = DBOpenHelper.newInstance(context);// Dao发生创建时初始化数据库
    }

    /**
     * Leaves dbOpenHelper as an earlier Context constructor set it.
     */
    public DownLoadDao() {
		super();
	}
    /**
     * 在数据库中创建一个表
     */
    public static void createFileInfo(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls harmless. url is not declared unique, so the
        // url-based queries can match several rows.
        String sql = "CREATE TABLE IF NOT EXISTS " + Constants.TAB_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "fileName TEXT, fileLength INTEGER,downLoadedSize INTEGER,url TEXT,icon TEXT,state INTEGER,identification TEXT)";
        db.execSQL(sql);
    }
    /**
     * 判断数据库中是否还没有该下载路径的记录
     * 
     * @param urlstr
     * @return
     */
	public boolean isHasInfors(String urlstr) {
		// Returns true when no row has this url, meaning a first download: a count of 0 gives true
		// and any count of 1 or more gives false.
		database = dbOpenHelper.getReadableDatabase();
		String sql = "select count(*)  from "+Constants.TAB_NAME+" where url=?";
		Cursor cursor = database.rawQuery(sql, new String[] { urlstr });
		cursor.moveToFirst();
		int count = cursor.getInt(0);// 获取第一列的值,第一列的索引从0开始
		cursor.close();
		return count == 0;
	}

	/**
	 * 保存下载信息
	 * 
	 * @param info
	 */
	public void saveInfos(ItemBean info) {
		database = dbOpenHelper.getReadableDatabase();
        String sql = "insert into " + Constants.TAB_NAME + "(fileName,fileLength,downLoadedSize,url,icon,state,identification) values (?,?,?,?,?,?,?)";
        // The bind values must stay in the same order as the column list in the insert statement.
        Object[] bindArgs = {info.Name, info.FileLength, info.DownLoadedSize, info.Url, info.Icon,
                info.Status, info.Identification};
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 获取数据库中的下载信息
	 * 
	 * @param url
	 * @return
	 */
	public ItemBean getDownFile(String url) {
		// Precondition: at least one row with this url exists (DownloadServer calls this only
		// after isHasInfors returns false). If several rows match, the first one returned by the
		// cursor is used.
		database = dbOpenHelper.getReadableDatabase();
        String sql = "select fileName,fileLength,downLoadedSize,url,icon,state,identification from " + Constants.TAB_NAME + " where url=?";
		Cursor cursor = database.rawQuery(sql, new String[] { url });
		cursor.moveToNext();
		itemBean = new ItemBean();
		itemBean.Name = cursor.getString(0);
		itemBean.FileLength = cursor.getInt(1);
		itemBean.DownLoadedSize = cursor.getInt(2);
		itemBean.Url = cursor.getString(3);
		itemBean.Icon = cursor.getString(4);
		itemBean.Status = cursor.getInt(5);
        itemBean.Identification = cursor.getString(6);
        cursor.close();
		return itemBean;
	}

	/**
	 * 更新数据库中的下载信息
	 * 
	 * @param downLoadedSize
	 * @param urlstr
	 */
	public void updataInfos(int downLoadedSize, String urlstr) {
		// Stores the byte count written so far, which the next run uses as its resume offset.
		database = dbOpenHelper.getReadableDatabase();
        String sql = "update " + Constants.TAB_NAME + " set downLoadedSize=? where url=?";
		Object[] bindArgs = { downLoadedSize, urlstr };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 更新下载状态信息
	 * 
	 * @param state
	 * @param urlStr
	 */
	public void updataState(int state, String urlStr) {
		database = dbOpenHelper.getReadableDatabase();
        String sql = "update " + Constants.TAB_NAME + " set state=? where url=?";
		Object[] bindArgs = { state, urlStr };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 更新所有的下载状态信息
	 * 
	 * @param state
	 */
	public void updataState(int state) {
		database = dbOpenHelper.getReadableDatabase();
        // No where clause: every row gets this state.
        String sql = "update " + Constants.TAB_NAME + " set state=?";
		Object[] bindArgs = { state };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 获取所有正在下载的应用
	 * 
	 * @return
	 */
	public List<ItemBean> getDownLoadingInfo() {
		database = dbOpenHelper.getReadableDatabase();
		List<ItemBean> list = new ArrayList<ItemBean>();
        // Selects unfinished rows. For example, fileLength 1000 with downLoadedSize 400 is listed
        // here.
        String sql = "select fileName,fileLength,downLoadedSize,url,icon,state,identification from " + Constants.TAB_NAME + " f where f.fileLength > f.downLoadedSize";
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			itemBean = new ItemBean();
			itemBean.Name = cursor.getString(0);
			itemBean.FileLength = cursor.getInt(1);
			itemBean.DownLoadedSize = cursor.getInt(2);
			itemBean.Url = cursor.getString(3);
			itemBean.Icon = cursor.getString(4);
			itemBean.Status = cursor.getInt(5);
            itemBean.Identification = cursor.getString(6);
			list.add(itemBean);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取所有下载完成的应用
	 * 
	 * @return
	 */
	public List<ItemBean> getDownLoadOverInfo() {
		database = dbOpenHelper.getReadableDatabase();
		List<ItemBean> list = new ArrayList<ItemBean>();
        // state is not selected, so identification shifts to index 5 and Status keeps the ItemBean
        // default.
        String sql = "select fileName,fileLength,downLoadedSize,url,icon,identification  from " + Constants.TAB_NAME + " f where f.fileLength = f.downLoadedSize";
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			itemBean = new ItemBean();
			itemBean.Name = cursor.getString(0);
			itemBean.FileLength = cursor.getInt(1);
			itemBean.DownLoadedSize = cursor.getInt(2);
			itemBean.Url = cursor.getString(3);
			itemBean.Icon = cursor.getString(4);
            itemBean.Identification = cursor.getString(5);
            list.add(itemBean);
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除下载记录
	 * 
	 * @param urlStr
	 */
	public void deleteDownLoadInfo(String urlStr) {
		database = dbOpenHelper.getReadableDatabase();
        // Closes the handle right after the delete; later methods obtain a new one through
        // getReadableDatabase.
        database.delete(Constants.TAB_NAME, "url=?", new String[]{urlStr});
        database.close();
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Closes the shared static helper, which affects every DownLoadDao instance.
		dbOpenHelper.close();
	}
}
