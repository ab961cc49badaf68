package com.peltara.wx.common.db.sql;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.common.db.table.TableInfo;
import com.peltara.wx.common.db.table.TableUtils;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * SQL 语句构建基类。
 * BasehibernateDao 以 compileStatement / rawQuery(sql, null) 执行这里构建的语句，不传绑定参数，
 * 所以值只能写进语句：字符串加单引号并把其中的单引号成对，数字、布尔写字面量，null 写 NULL，
 * 数组、集合等对象写成 JSON 文本。表名、列名加双引号。
 */
public abstract class Operate {

	/**
	 * 可以不加引号写入的数字：可选负号，整数部分无多余前导零，可选的小数部分不以 0 结尾，总位数不超过 15。
	 * 这样的数字被 SQLite 读成数值后再转回文本与原文相同，与 TEXT 列比较也不会变样（"0123"、"+86..."、
	 * "1.50" 和 20 位的 id 都按字符串处理）。
	 */
	private static final Pattern NUMERIC = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]*[1-9])?");

	protected Class<?> clazz;

	protected TableInfo tableInfo;

	protected Operate(Class<?> clazz) {
		this.clazz = clazz;
		this.tableInfo = new TableInfo(clazz);
	}

	public abstract String toStatementString();

	public static boolean isNumeric(String str) {
		if (str == null || !NUMERIC.matcher(str).matches() || "-0".equals(str)) {
			return false;
		}
		int digits = 0;
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {
				digits++;
			}
		}
		return digits <= 15;
	}

	/**
	 * 值写成 SQL 字面量
	 */
	protected static String toSqlValue(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "1" : "0";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof String) {
			return quote((String) value);
		}
		if (value instanceof Character) {
			return quote(value.toString());
		}
		// double[]、List 等存为 JSON 文本
		return quote(JSON.toJSONString(value));
	}

	/**
	 * 字符串字面量，单引号成对
	 */
	protected static String quote(String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	protected static String quoteName(String name) {
		return TableUtils.quoteName(name);
	}

	protected String getTableName() {
		return tableInfo.getTableName();
	}

	/**
	 * 主键列名，没有 @Id 时为 null
	 */
	protected String getPrimaryKey() {
		return tableInfo.getPrimaryColoum();
	}

	/**
	 * 由条件 Map 构建 " WHERE k1 op v1 AND k2 op v2"，Map 为 null 或为空时返回空串。
	 * 条件值都是字符串，按字符串写入（与数值列比较时 SQLite 会按数值比较）。
	 */
	protected static String buildWhere(Map<String, String> where, String op) {
		if (where == null || where.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(" WHERE ");
		Iterator<Map.Entry<String, String>> iter = where.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> e = iter.next();
			sb.append(quoteName(e.getKey())).append(" ").append(op).append(" ").append(toSqlValue(e.getValue()));
			if (iter.hasNext()) {
				sb.append(" AND ");
			}
		}
		return sb.toString();
	}

	/**
	 * 读取实体字段的值
	 */
	protected static Object getFieldValue(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
