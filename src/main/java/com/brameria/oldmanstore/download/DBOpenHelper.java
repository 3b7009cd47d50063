/*
 * Opens the download SQLite database through a single shared helper and creates its table on first
 * open. Callers must go through newInstance, because the no-argument constructor reads the Context
 * that newInstance stores in a static field.
 */
package com.brameria.oldmanstore.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brameria.oldmanstore.main.downloadmanager.DownLoadDB;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static String DBNAME = "filedown.db";// 数据库名称
    private static int VERS = 1;// 数据库版本号
    /**
     * Created once. Later calls to newInstance replace the static context but keep returning this
     * same helper.
     */
    private static DBOpenHelper dbHelper = null;// 建立一个数据库帮助类对象
    private static Context context;// 上下文对象

    /**
     * 使用默认数据库名称和版本的构造
     */
    public DBOpenHelper() {
        super(context, DBNAME, null, VERS);
    }

    /**
     * 公共的构造
     */
    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    /**
     * 返回一个单例来访问数据库
     */
    public static DBOpenHelper newInstance(Context content) {
        // The context has to be stored before the constructor runs, because the no-argument
        // constructor passes this static field to super.
        context = content;
        if (dbHelper == null) {
            dbHelper = new DBOpenHelper();
        }
        return dbHelper;
    }

    /**
     * 创建数据库时创建表格
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DownLoadDB.createFileInfo(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only reruns table creation on the existing database; no table is dropped.
        onCreate(db);
    }

}
