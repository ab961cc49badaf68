/*
 * Builds an INSERT for one entity from its mapped column fields, writing each value as a literal.
 * Columns and values are appended in the same field order, so they line up position by position.
 */
package com.peltara.wx.common.db.sql;

import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.table.TableUtils;

import java.lang.reflect.Field;

/**
 * 插入语句：INSERT INTO 表 (列...) VALUES (值...)。
 * 普通 INSERT：主键已存在时执行失败，BasehibernateDao.insert 返回 -1（ConfigDBManager 据此改为更新）。
 * 自增主键（autoGenerate）不写入。
 */
public class Insert extends Operate {

	private Object entity;

	public Insert(Object entity) {
		super(entity.getClass());
		this.entity = entity;
	}

	@Override
	public String toStatementString() {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Field f : TableUtils.getColumnFields(clazz)) {
			Id id = f.getAnnotation(Id.class);
			if (id != null && id.autoGenerate()) {
				continue;
			}
			// The separator goes into both lists together, before every entry after the first.
			if (columns.length() > 0) {
				columns.append(", ");
				values.append(", ");
			}
			columns.append(quoteName(TableUtils.getColumnName(f)));
			values.append(toSqlValue(getFieldValue(f, entity)));
		}
		return "INSERT INTO " + quoteName(getTableName()) + " (" + columns + ") VALUES (" + values + ")";
	}

}
