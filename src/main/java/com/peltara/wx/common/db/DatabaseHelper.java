/*
 * Opens SQLite databases by name, with the app's version code as the schema version, so a higher
 * version code triggers onUpgrade. There are two access paths: getInstance keeps one static helper
 * and connection and swaps them when a different name is requested, while getSQLiteDatabase caches
 * one open connection per name in dbList and reopens any that was closed. A newly created database
 * triggers a copy of the bundled imwxcommon.db asset into the database directory, and version
 * increases go to DBUpgradeManager with this database's name.
 */
package com.peltara.wx.common.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.util.AppTools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SQLITE数据库的帮助类
 */
@SuppressLint("NewApi")
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Connection owned by the getInstance path; closeDB closes and clears it.
     */
    protected static SQLiteDatabase db;
    private static DatabaseHelper databaseHelper;

    /**
     * Open connections keyed by database name; entries stay after closing and are replaced on the
     * next lookup.
     */
    private static Map<String, SQLiteDatabase> dbList = new HashMap<String, SQLiteDatabase>();

    Context context;

    public DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, AppTools.getVersionCode(context));
        this.context = context;
    }

    public static DatabaseHelper getInstance(Context context, String databaseName) {
        // On the first call the helper is created and its connection cached under the name. A
        // later call with a different name closes the current pair through closeDB and rebuilds
        // it, and the same name returns the existing helper unchanged.
        if (databaseHelper == null) {
            Log.d("初始化数据库：" + databaseName);
            // 如数据库助手对象未初始化则初始化一个
            databaseHelper = new DatabaseHelper(context, databaseName);
            // 初始化DB对象
            db = databaseHelper.getWritableDatabase();

            dbList.put(databaseName, db);
        } else {
            if (!databaseName.equals(databaseHelper.getDatabaseName())) {
                // 切换数据库
                Log.d("切换数据库：" + databaseName);
                databaseHelper.closeDB();
                databaseHelper = new DatabaseHelper(context, databaseName);
                db = databaseHelper.getWritableDatabase();
            }
        }
        return databaseHelper;
    }

    public static SQLiteDatabase getSQLiteDatabase(Context context, String databaseName) {
        SQLiteDatabase db = null;
        // The bare name ".db" yields null, and no database is opened.
        if (".db".equals(databaseName)) {
            return db;
        } else {
            db = dbList.get(databaseName);
            // A missing or closed entry, such as one closed by closeAllDB, is replaced by a fresh
            // connection from a new helper.
            if (db == null || !db.isOpen()) {
                Log.d("初始化数据库：" + databaseName);
                // 如数据库助手对象未初始化则初始化一个
                DatabaseHelper databaseHelper = new DatabaseHelper(context, databaseName);
                // 初始化DB对象
                db = databaseHelper.getWritableDatabase();
                dbList.put(databaseName, db);
            }
        }
        return db;
    }

    /**
     * 数据库复制操作
     */
    public void copyDataBase(String dbName) {// 获得输入流来读取数据库文件
        InputStream myInput = null;
        // 创建输出流，准备存储读取的文件
        OutputStream myOutput = null;
        try {
            // Copies the named asset to MobileApplication.getDBPath() + dbName in 1024-byte
            // chunks, replacing any existing file; read returns -1 at end of stream, which ends
            // the loop.
            myInput = context.getAssets().open(dbName);
            // 获取要复制的数据库路径
            String outFileName = MobileApplication.getDBPath() + dbName;
            myOutput = new FileOutputStream(outFileName);
            // 复制文件
            byte[] buffer = new byte[1024];
            int len;
            while ((len = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, len);
            }
            // 刷新缓冲区
            myOutput.flush();
        } catch (Exception e) {
            // Any failure is logged and not rethrown, so callers such as onCreate carry on without
            // the copy.
            Log.d("数据库复制失败！");
            e.printStackTrace();
        } finally {
            try {
                if (myOutput != null) {
                    // 关闭目标数据库文件
                    myOutput.close();
                }
            } catch (IOException e) {
                Log.d("目标数据库文件关闭失败！");
                e.printStackTrace();
            }
            try {
                if (myInput != null) {
                    // 关闭源数据库文件
                    myInput.close();
                }
            } catch (IOException e) {
                Log.d("源数据库文件关闭失败！");
                e.printStackTrace();
            }
        }
    }

    public static void closeAllDB() {
        // Closes every cached connection but keeps the map entries; getSQLiteDatabase sees them as
        // closed and reopens them.
        Iterator<String> it = dbList.keySet().iterator();
        while (it.hasNext()) {
            dbList.get(it.next()).close();
        }
    }

    /**
     * 数据库资源关闭管理
     */
    public void closeDB() {
        // Acts only on the static connection from getInstance. An open transaction is ended first,
        // which rolls it back unless it was marked successful, and clearing both statics makes the
        // next getInstance build a new helper.
        if (db != null) {
            if (db.inTransaction()) {
                db.endTransaction(); // 事务结束
            }
            db.close();
            databaseHelper.close();
            db = null;
            databaseHelper = null;
        }
    }

    // 创建数据库时自动执行，复制通用数据库
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs for every newly created database file, so account databases also trigger the
        // imwxcommon.db copy.
        Log.d("正在初始化通用数据库...imwxcommon.db");
        copyDataBase("imwxcommon.db");
        Log.d("初始化通用数据库完成...");
    }

    // 自动执行，升级数据库
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 传入数据库名，确保升级的是对应的数据库
        DBUpgradeManager.getInstance().onUpgrade(db, this.getDatabaseName(), oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

}
