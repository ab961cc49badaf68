/*
 * Builds a table description for a class by calling TableUtils.extratToTableInfo once in the
 * constructor, then serves the table name, primary key and two column maps through getters.
 */
package com.peltara.wx.common.db.table;

import java.util.List;
import java.util.Map;

public class TableInfo {
	private String tableName;
	private String primaryKey;
	private Map<String, String> columns;
	private Map<String, String> columnsType;

	@SuppressWarnings("unchecked")
	public TableInfo(Class clazz) {
		// The casts below depend on the list order: table name, primary key, column map, then the
		// second map. A shorter list or another order fails with a cast or index exception.
		List<Object> tableInfo = TableUtils.extratToTableInfo(clazz);
		tableName = (String) tableInfo.get(0);
		primaryKey = (String) tableInfo.get(1);
		columns = (Map<String, String>) tableInfo.get(2);
		columnsType = (Map<String, String>) tableInfo.get(3);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map<String, String> getColumns() {
		return columns;
	}

	public Map<String, String> getColumnsType() {
		return columnsType;
	}

	public String getPrimaryColoum() {
		return primaryKey;
	}

}
