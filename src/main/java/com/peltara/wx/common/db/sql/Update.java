/*
 * Builds an UPDATE from an entity. Every non-null, non-@Id column becomes a SET assignment. The
 * row is chosen by the where map when one was given, otherwise by the entity's own @Id value.
 */
package com.peltara.wx.common.db.sql;

import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.table.TableUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 修改语句：UPDATE 表 SET 列=值,... WHERE 主键=实体主键值（或 where 条件）。
 * 除主键外实体中不为 null 的列写入当前的值；为 null 的列保持原值（ContactsManager 把服务端
 * 取回的资料写到本地好友上，资料中没有的关系、分组、备注要保留）。
 */
public class Update extends Operate {

	private Object entity;
	private Map<String, String> where;

	/**
	 * 按实体的主键修改
	 */
	public Update(Object entity) {
		super(entity.getClass());
		this.entity = entity;
	}

	/**
	 * 按 where 条件修改，条件之间为 AND
	 */
	public Update(Object entity, Map<String, String> where) {
		super(entity.getClass());
		this.entity = entity;
		this.where = where;
	}

	@Override
	public String toStatementString() {
		StringBuilder sql = new StringBuilder("UPDATE ").append(quoteName(getTableName())).append(" SET ");
		Field idField = null;
		boolean first = true;
		for (Field f : TableUtils.getColumnFields(clazz)) {
			// The key column is never assigned; it is remembered for the WHERE clause and for the
			// fallback below.
			if (f.isAnnotationPresent(Id.class)) {
				idField = f;
				continue;
			}
			if (getFieldValue(f, entity) == null) {
				continue;
			}
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quoteName(TableUtils.getColumnName(f))).append(" = ").append(toSqlValue(getFieldValue(f, entity)));
		}
		// When every other column is null the SET list would be empty, so the key column is
		// assigned to itself to keep the statement well formed.
		if (first && idField != null) {
			String idColumn = quoteName(TableUtils.getColumnName(idField));
			sql.append(idColumn).append(" = ").append(idColumn);
		}
		// A non-null where map takes precedence over the key; an empty map yields no WHERE clause,
		// so every row is updated.
		if (where != null) {
			sql.append(buildWhere(where, "="));
		} else if (idField != null) {
			sql.append(" WHERE ").append(quoteName(TableUtils.getColumnName(idField))).append(" = ")
					.append(toSqlValue(getFieldValue(idField, entity)));
		}
		return sql.toString();
	}

}
