/*
 * Generic SQLite data access for one entity class: each public method builds SQL through the
 * Select, Insert, Update or Delete builders (or takes raw SQL), runs it on the database named
 * after the stored account, and maps result cursors back to objects through EntityBuilder. Every
 * operation goes through getDataBase(), which fetches the cached connection from DatabaseHelper
 * and creates the entity's table on first use, seeding it from getInitTableData(). Inserts and
 * updates run inside a transaction on that connection; deletes and raw execute calls do not. Write
 * failures are mostly logged and swallowed, except update with a where map and delete, which
 * rethrow.
 */
package com.peltara.wx.common.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.db.builder.EntityBuilder;
import com.peltara.wx.common.db.sql.Delete;
import com.peltara.wx.common.db.sql.Insert;
import com.peltara.wx.common.db.sql.Operate;
import com.peltara.wx.common.db.sql.Select;
import com.peltara.wx.common.db.sql.Update;
import com.peltara.wx.common.db.table.TableInfo;
import com.peltara.wx.common.db.table.TableUtils;
import com.peltara.wx.config.Config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据库基类
 */
@SuppressLint("NewApi")
public class BasehibernateDao<T> {
    /**
     * Log tag taken from the runtime class, so subclasses log under their own simple name.
     */
    private String TAG = this.getClass().getSimpleName();

    protected DatabaseHelper mDatabaseHelper;

    /**
     * Entity class that drives the table name, column mapping and table creation.
     */
    Class<?> clazz;

    Type type;

    /**
     * Prefix for the unconditional and conditional delete statements built by truncate and
     * truncateSpec.
     */
    private static String EMPTY_SQL = "DELETE FROM ";

    /**
     * Application context captured at construction and used for every database lookup.
     */
    Context context = MobileApplication.getInstance();

    public BasehibernateDao(Class<T> clazz) {
        this.clazz = clazz;
    }

    private SQLiteDatabase getDataBase() {
        // The name is read again on every call, so a change of stored account takes effect on the
        // next operation.
        String dbName = getCurrentDBName();
        return getDataBase(dbName);
    }

    private SQLiteDatabase getDataBase(String DBName) {
        // DatabaseHelper returns the handle it caches per name while that handle stays open, so
        // the repeated getDataBase() calls inside one method reach the same connection, which is
        // what lets beginTransaction and endTransaction pair up across separate calls.
        SQLiteDatabase db = DatabaseHelper.getSQLiteDatabase(context, DBName);
        TableInfo table = new TableInfo(clazz);
        // The table check runs on every call; only a missing table is created and then seeded.
        if (!TableUtils.tabbleIsExist(db, table.getTableName())) {
            TableUtils.createTable(db, true, clazz);
            // initTableData calls queryList and insert, which call getDataBase() again; the table
            // exists by then, so they do not re-enter this branch.
            initTableData(db);
        }
        return db;
    }

    public String getCurrentDBName() {
        // File name is the stored account value plus ".db"; String.valueOf turns a null account
        // into "null.db".
        return (new StringBuilder(String.valueOf(ImClientConfig.getString(
                MobileApplication.getInstance(), Config.cacheData.account)))
                .append(".db").toString());
    }

    /**
     * 添加
     *
     * @param entity
     */
    public long insert(T entity) {
        // Stays -1 when the insert fails; otherwise holds the row id returned by executeInsert.
        long id = -1;

        Insert insert = new Insert(entity);
        String sql = insert.toStatementString();
        SQLiteStatement result = null;
        try {
            getDataBase().beginTransaction();
            result = getDataBase().compileStatement(sql);
            id = result.executeInsert();
            // Without this mark, endTransaction in the finally block rolls the insert back.
            getDataBase().setTransactionSuccessful();
        } catch (SQLException e) {
            // The SQLException is swallowed; callers detect failure only through the -1 return.
            id = -1;
        } finally {
            getDataBase().endTransaction();
            if (result != null) {
                result.close();
            }
        }
        return id;
    }

    /**
     * 表为空时插入初始化数据
     */
    private void initTableData(SQLiteDatabase db) {
        List<T> initDatas = this.getInitTableData();
        // Seeds the table only when the subclass supplies rows and the table holds none; the
        // default empty list skips seeding.
        if (initDatas != null && initDatas.size() != 0) {
            List<T> currentDatas = this.queryList();
            if (currentDatas == null || currentDatas.size() == 0) {
                for (T data : initDatas) {
                    this.insert(data);
                }
            }
        }
    }

    /**
     * 建表时的初始化数据，默认为空
     */
    public List<T> getInitTableData() {
        // Subclasses override this to supply rows inserted when the table is first created; the
        // base returns a new empty list.
        return new ArrayList<T>();
    }

    /**
     * 根据where条件查询
     */
    public List<T> queryList(Map<String, String> where) {
        // Where values are rendered into the SQL text by Select and run with no bind arguments;
        // EntityBuilder reads the cursor into entities before it is closed.
        Select select = new Select(clazz, where);
        String sql = select.toStatementString();
        Log.d(TAG, "query sql:" + sql);
        Cursor cursor = getDataBase().rawQuery(sql, null);
        EntityBuilder<T> builder = new EntityBuilder<T>(clazz, cursor);
        List<T> resultList = builder.buildQueryList();
        cursor.close();
        return resultList;
    }

    /**
     * 根据where条件查询(新方法)
     */
    public List<T> querySpecList(Map<String, String> where) {
        Select select = new Select(clazz, where);
        // Same flow as queryList(Map) except that Select.toSpecStatementString renders the where
        // map.
        String sql = select.toSpecStatementString();
        Log.d(TAG, "query sql:" + sql);
        Cursor cursor = getDataBase().rawQuery(sql, null);
        EntityBuilder<T> builder = new EntityBuilder<T>(clazz, cursor);
        List<T> resultList = builder.buildQueryList();
        cursor.close();
        return resultList;
    }

    /**
     * 执行sql语句查询
     */
    public List<T> queryList(String sql, String[] selectionArgs) {
        Log.d(TAG, "query sql:" + sql);
        // Caller-supplied SQL with ? placeholders bound from selectionArgs; rows are mapped to
        // this DAO's entity class.
        Cursor cursor = getDataBase().rawQuery(sql, selectionArgs);
        EntityBuilder<T> builder = new EntityBuilder<T>(clazz, cursor);
        List<T> resultList = builder.buildQueryList();
        cursor.close();
        return resultList;
    }

    /**
     * 执行sql语句查询
     */
    public List<?> queryList(String sql, String[] selectionArgs, Class<?> objclass) {
        Log.d(TAG, "query sql:" + sql);
        Cursor cursor = getDataBase().rawQuery(sql, selectionArgs);
        // Rows are mapped to objclass instead of the DAO's entity class, so a query can return a
        // type other than T.
        EntityBuilder<Object> builder = new EntityBuilder<Object>(objclass, cursor);
        List<?> resultList = builder.buildQueryList();
        cursor.close();
        return resultList;
    }

    /**
     * 根据where条件查询，并以order排序
     */
    public List<T> queryList(Map<String, String> where, String order, String pg) {
        // order and pg are passed through to Select together with the where map.
        Select select = new Select(clazz, where, order, pg);
        String sql = select.toStatementString();
        Log.d(TAG, "query sql:" + sql);
        Cursor cursor = getDataBase().rawQuery(sql, null);
        EntityBuilder<T> builder = new EntityBuilder<T>(clazz, cursor);
        List<T> resultList = builder.buildQueryList();
        cursor.close();
        return resultList;
    }

    /**
     * 取出表中所有数据
     */
    public List<T> queryList() {
        // Same cursor-to-entity flow as the other queries, with a Select that is given no
        // conditions.
        Select select = new Select(clazz);
        String sql = select.toStatementString();
        Log.d(TAG, "query sql:" + sql);
        Cursor cursor = getDataBase().rawQuery(sql, null);
        EntityBuilder<T> builder = new EntityBuilder<T>(clazz, cursor);
        List<T> resultList = builder.buildQueryList();
        cursor.close();
        return resultList;
    }

    /**
     * 获取表中一条数据
     *
     * @param id
     */
    public T get(Object id) {
        // Select built for a single id; only the first mapped row is returned, or null when
        // nothing matches or the builder yields null.
        Select select = new Select(clazz, id, null);
        String sql = select.toStatementString();
        Log.d(TAG, "query sql:" + sql);
        Cursor cursor = getDataBase().rawQuery(sql, null);
        EntityBuilder<T> builder = new EntityBuilder<T>(clazz, cursor);
        List<T> resultList = builder.buildQueryList();
        cursor.close();
        return resultList == null || resultList.isEmpty() ? null : resultList
                .get(0);
    }

    /**
     * 修改
     *
     * @param entity
     * @param where
     */
    public void update(T entity, Map<String, String> where) {
        // An SQLException is logged and rethrown, so the caller can tell that the update was not
        // applied.
        Update update = new Update(entity, where);
        String sql = update.toStatementString();
        Log.d(TAG, "update sql:" + sql);

        SQLiteStatement statement = null;
        try {
            getDataBase().beginTransaction();
            statement = getDataBase().compileStatement(sql);
            statement.execute();
            // Reached only when execute succeeds; otherwise endTransaction rolls back before the
            // exception propagates.
            getDataBase().setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + " sql:" + sql);
            throw e;
        } finally {
            getDataBase().endTransaction();
            if (statement != null) {
                statement.close();
            }
        }

    }

    /**
     * 执行sql
     *
     * @param sql
     * @param where
     */
    public void execute(String sql, String[] where) {
        // Runs directly on the connection with no transaction; where supplies bind arguments for ?
        // placeholders, and an SQLException is logged and swallowed.
        Log.d(TAG, "update sql:" + sql);

        try {
            getDataBase().execSQL(sql, where);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + " sql:" + sql);
        }

    }

    /**
     * 执行统计sql，返回第一列的值
     *
     * @param sql
     * @param where
     */
    public int count(String sql, String[] where) {
        Log.d(TAG, "query sql:" + sql);
        int count = 0;

        // Result is the first column of the first row as an int, or 0 when the query returns no
        // rows.
        Cursor c = getDataBase().rawQuery(sql, where);
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();

        return count;
    }

    /**
     * 修改
     *
     * @param entity
     */
    public void update(T entity) {
        // Update builds its statement from the entity alone.
        Update update = new Update(entity);
        String sql = update.toStatementString();
        Log.d(TAG, "update sql:" + sql);

        SQLiteStatement statement = null;
        try {
            getDataBase().beginTransaction();
            statement = getDataBase().compileStatement(sql);
            statement.execute();
            //全部执行完成
            getDataBase().setTransactionSuccessful();
        } catch (SQLException e) {
            // Unlike the overload with a where map, the exception is only logged, so the caller
            // cannot tell that the update was rolled back.
            Log.e(TAG, e.getMessage() + " sql:" + sql);
        } finally {
            getDataBase().endTransaction();
            if (statement != null) {
                statement.close();
            }
        }

    }

    /**
     * 清空数据表
     */
    public void truncate() {
        // Removes every row with no transaction; the table itself stays in place.
        String sql = EMPTY_SQL + TableUtils.getTableName(clazz);
        Log.d(TAG, "truncate sql:" + sql);
        SQLiteStatement statement = null;
        try {
            statement = getDataBase().compileStatement(sql);
            statement.execute();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + " sql:" + sql);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * 清除数据
     *
     * @param Obj
     */
    public void delete(Object Obj) {
        // Delete builds its statement from the entity class and Obj; unlike truncate, a failure is
        // logged and rethrown.
        Delete delete = new Delete(clazz, Obj);
        String sql = delete.toStatementString();
        Log.d(TAG, "delete sql:" + sql);
        SQLiteStatement statement = null;
        try {
            statement = getDataBase().compileStatement(sql);
            statement.execute();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + " sql:" + sql);
            throw e;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

    }

    /**
     * 清空数据表根据where条件
     *
     * @param where
     */
    public void truncate(Map<String, String> where) {
        StringBuffer sql = new StringBuffer(EMPTY_SQL
                + TableUtils.getTableName(clazz));
        // Logged before the conditions are appended, so this line shows only the DELETE FROM part;
        // the error log below shows the full statement.
        Log.d(TAG, "truncate sql:" + sql);

        // A null map deletes every row. Each entry becomes column = value joined by AND; for
        // {uid=12, name=O'Neil} this yields DELETE FROM t WHERE uid = 12 AND name = 'O''Neil' if
        // Operate.isNumeric accepts 12, with entries in the map's iteration order.
        if (where != null) {
            sql.append(" WHERE ");
            Iterator<Map.Entry<String, String>> iter = where.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> e = iter.next();
                sql.append(e.getKey()
                        + " = "
                        + (Operate.isNumeric(e.getValue().toString()) ? e
                        .getValue() : "'" + e.getValue().replace("'", "''") + "'"));
                if (iter.hasNext()) {
                    sql.append(" AND ");
                }
            }
        }

        SQLiteStatement statement = null;
        try {
            statement = getDataBase().compileStatement(sql.toString());
            statement.execute();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + " sql:" + sql);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

    }

    /**
     * 清空数据表根据where条件(新方法)
     *
     * @param where
     */
    public void truncateSpec(Map<String, String> where) {
        StringBuffer sql = new StringBuffer(EMPTY_SQL
                + TableUtils.getTableName(clazz));
        Log.d(TAG, "truncate sql:" + sql);

        // As in truncate(Map), a null map deletes every row.
        if (where != null) {
            sql.append(" WHERE ");
            Iterator<Map.Entry<String, String>> iter = where.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> e = iter.next();
                // Uses != instead of =, so a row is deleted only when it differs from every listed
                // value; for {type=2} the statement is DELETE FROM t WHERE type != 2, which keeps
                // rows whose type is 2. Under SQL rules a row with NULL in a listed column does
                // not match != and is kept.
                sql.append(e.getKey()
                        + " != "
                        + (Operate.isNumeric(e.getValue().toString()) ? e
                        .getValue() : "'" + e.getValue().replace("'", "''") + "'"));
                if (iter.hasNext()) {
                    sql.append(" AND ");
                }
            }
        }

        SQLiteStatement statement = null;
        try {
            statement = getDataBase().compileStatement(sql.toString());
            statement.execute();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + " sql:" + sql);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

    }

}
