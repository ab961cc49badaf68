/*
 * Builds a DELETE for a single row, keyed on the table's primary key column, with the key value
 * written into the statement as a literal by the base class.
 */
package com.peltara.wx.common.db.sql;

import com.peltara.wx.common.db.table.TableUtils;

/**
 * 删除语句：DELETE FROM 表 WHERE 主键 = id。
 * 传入的是该实体类的对象时取它的主键值，否则把传入值当作主键值。
 */
public class Delete extends Operate {

	private Object id;

	public Delete(Class<?> clazz, Object idOrEntity) {
		super(clazz);
		// A null argument, or one of any other type, is used unchanged as the key value.
		if (idOrEntity != null && clazz.isInstance(idOrEntity)) {
			this.id = getFieldValue(TableUtils.getIdField(clazz), idOrEntity);
		} else {
			this.id = idOrEntity;
		}
	}

	@Override
	public String toStatementString() {
		return "DELETE FROM " + quoteName(getTableName()) + " WHERE " + quoteName(getPrimaryKey()) + " = "
				+ toSqlValue(id);
	}

}
