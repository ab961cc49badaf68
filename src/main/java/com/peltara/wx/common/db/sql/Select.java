/*
 * Builds SELECT * statements either by primary key or by an AND-joined map of conditions, then
 * appends ORDER BY and the paging clause as given. The same builder produces the negated form by
 * swapping the comparison operator.
 */
package com.peltara.wx.common.db.sql;

import com.peltara.wx.common.db.util.StringUtils;

import java.util.Map;

/**
 * 查询语句：SELECT * FROM 表 [WHERE ...] [ORDER BY order] [pg]
 */
public class Select extends Operate {

	private Map<String, String> where;
	private String order;
	/** 完整的分页子句，如 "LIMIT 40,20"，原样追加 */
	private String pg;
	private Object id;
	/**
	 * Set only by the primary-key constructor; when true, build ignores the where map entirely.
	 */
	private boolean byId;

	/**
	 * 查询全表
	 */
	public Select(Class<?> clazz) {
		super(clazz);
	}

	/**
	 * 按条件查询，条件之间为 AND；where 为 null 时不加条件
	 */
	public Select(Class<?> clazz, Map<String, String> where) {
		super(clazz);
		this.where = where;
	}

	/**
	 * 按条件查询并排序、分页，参数都可为 null
	 */
	public Select(Class<?> clazz, Map<String, String> where, String order, String pg) {
		super(clazz);
		this.where = where;
		this.order = order;
		this.pg = pg;
	}

	/**
	 * 按主键查询
	 */
	public Select(Class<?> clazz, Object id, String order) {
		super(clazz);
		this.id = id;
		this.byId = true;
		this.order = order;
	}

	@Override
	public String toStatementString() {
		return build("=");
	}

	/**
	 * 条件取反（!=），与 BasehibernateDao.truncateSpec 对应
	 */
	public String toSpecStatementString() {
		return build("!=");
	}

	/**
	 * Both toStatementString and toSpecStatementString route here, and op applies to the key
	 * comparison or to every map condition, e.g. op "!=" with {a=1} on table T gives SELECT * FROM
	 * "T" WHERE "a" != '1'.
	 */
	private String build(String op) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quoteName(getTableName()));
		if (byId) {
			sql.append(" WHERE ").append(quoteName(getPrimaryKey())).append(" ").append(op).append(" ")
					.append(toSqlValue(id));
		} else {
			sql.append(buildWhere(where, op));
		}
		if (StringUtils.isNotEmpty(order)) {
			sql.append(" ORDER BY ").append(order);
		}
		if (StringUtils.isNotEmpty(pg)) {
			sql.append(" ").append(pg);
		}
		return sql.toString();
	}

}
