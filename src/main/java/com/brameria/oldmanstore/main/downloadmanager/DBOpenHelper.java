/*
 * Keeps one shared helper in a static field and hands it out through newInstance. newInstance
 * stores the given context in a static field first, because the no-argument constructor reads the
 * database name, version and context from static fields.
 */
package com.brameria.oldmanstore.main.downloadmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brameria.oldmanstore.util.LogUtil;

/**
 * 下载信息数据库 filedown.db 的打开帮助类，创建表 filedown
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	// 数据库名
	private static String DBNAME = "filedown.db";

	/**
	 * Schema version; raising it makes SQLiteOpenHelper call onUpgrade on an existing database.
	 */
	private static int VERS = 2;
	private static Context context;

	// 此类的唯一对象
	private static DBOpenHelper dbHelper = null;

	// 构造方法
	public DBOpenHelper() {
		super(context, DBNAME, null, VERS);
		LogUtil.log("创建db---------");
	}

	/**
	 * Lets a caller pick the file name and version directly; objects made this way are separate
	 * from the shared instance.
	 */
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	// 获取单例
	public static DBOpenHelper newInstance(Context ctt) {
		// The context is replaced on every call, but only the first call's context reaches the
		// constructor, because later calls reuse dbHelper.
		context = ctt;
		if (dbHelper == null) {
			dbHelper = new DBOpenHelper();
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据库文件存在信息表
		DownLoadDB.createFileInfo(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading only re-runs the create statement, which uses IF NOT EXISTS, so an existing
		// filedown table keeps its columns and rows.
		onCreate(db);
	}

}
