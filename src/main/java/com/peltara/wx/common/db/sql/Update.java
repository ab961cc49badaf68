package com.peltara.wx.common.db.sql;

import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.table.TableUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 修改语句：UPDATE 表 SET 列=值,... WHERE 主键=实体主键值（或 where 条件）。
 * 除主键外的全部列都写入实体当前的值，即整行替换。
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
			if (f.isAnnotationPresent(Id.class)) {
				idField = f;
				continue;
			}
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quoteName(TableUtils.getColumnName(f))).append(" = ").append(toSqlValue(getFieldValue(f, entity)));
		}
		if (where != null) {
			sql.append(buildWhere(where, "="));
		} else if (idField != null) {
			sql.append(" WHERE ").append(quoteName(TableUtils.getColumnName(idField))).append(" = ")
					.append(toSqlValue(getFieldValue(idField, entity)));
		}
		return sql.toString();
	}

}
