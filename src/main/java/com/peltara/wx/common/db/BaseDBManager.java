/*
 * Abstract typed DAO base that inherits every table operation and adds a no-op close().
 */
package com.peltara.wx.common.db;

import android.annotation.SuppressLint;

/**
 * 数据库基类
 */
@SuppressLint("NewApi")
public abstract class BaseDBManager<T> extends BasehibernateDao<T> {

    public BaseDBManager(Class<T> clazz) {
        super(clazz);
    }

    public void close() {

    }

}
