/*
 * Derives table metadata from entity classes by reflection and runs the DDL that keeps SQLite
 * tables in step with them. getColumnFields is the base of everything: the name, type, key, create
 * and upgrade methods all walk its list, so its field order fixes the column order in CREATE TABLE
 * and in the statements the sql package builds. upgradeTables reads the live schema and only ever
 * adds missing columns, comparing names case-insensitively as SQLite does.
 */
package com.peltara.wx.common.db.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.OneToMany;
import com.peltara.wx.common.db.annotation.Table;
import com.peltara.wx.common.db.util.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表结构工具：由实体类的注解得到表名、主键和列，建表、升级表。
 * 列规则：带 @Id / @Column 的字段是列（注解未给名字时用字段名），@OneToMany 字段和其余字段不是列；
 * 一个注解字段都没有的类，则全部非 static、非 transient 字段以字段名作列。父类的字段也算在内。
 */
public final class TableUtils {
	private static String tag = "TableUtils";

	private TableUtils() {
	}

	/**
	 * @Table 的表名，未给出时用类的简单名
	 */
	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		if (table != null && StringUtils.isNotEmpty(table.name())) {
			return table.name();
		}
		return clazz.getSimpleName();
	}

	/**
	 * 实体类（含父类）中作为列的字段，按声明顺序，父类在前
	 */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> all = new ArrayList<Field>();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Each class is inserted at index 0 while climbing, so the list runs from the topmost
		// superclass below Object down to clazz itself.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// skipped along with statics.
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					all.add(f);
				}
			}
		}
		List<Field> annotated = new ArrayList<Field>();
		for (Field f : all) {
			if (f.isAnnotationPresent(Id.class) || f.isAnnotationPresent(Column.class)) {
				annotated.add(f);
			}
		}
		// A single @Id or @Column anywhere in the hierarchy switches the class to annotated mode,
		// after which unannotated fields are ignored.
		if (!annotated.isEmpty()) {
			return setAccessible(annotated);
		}
		// 无注解的类：全部普通字段
		List<Field> plain = new ArrayList<Field>();
		for (Field f : all) {
			// Only in plain mode are transient and @OneToMany fields excluded.
			if (!Modifier.isTransient(f.getModifiers()) && !f.isAnnotationPresent(OneToMany.class)) {
				plain.add(f);
			}
		}
		return setAccessible(plain);
	}

	/**
	 * Returns the same list after marking each field accessible, so Operate.getFieldValue can read
	 * private fields.
	 */
	private static List<Field> setAccessible(List<Field> fields) {
		for (Field f : fields) {
			f.setAccessible(true);
		}
		return fields;
	}

	/**
	 * 字段对应的列名：@Id / @Column 的 name，未给出时用字段名
	 */
	public static String getColumnName(Field field) {
		Id id = field.getAnnotation(Id.class);
		if (id != null) {
			// For @Id an empty name falls back to the field name; @Column with an empty name falls
			// through to the same default below.
			return StringUtils.isNotEmpty(id.name()) ? id.name() : field.getName();
		}
		Column column = field.getAnnotation(Column.class);
		if (column != null && StringUtils.isNotEmpty(column.name())) {
			return column.name();
		}
		return field.getName();
	}

	/**
	 * 主键字段，没有 @Id 时为 null
	 */
	public static Field getIdField(Class<?> clazz) {
		// Returns the first @Id field in column order, so when there are several, the one in the
		// topmost superclass wins.
		for (Field f : getColumnFields(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * 由字段类型得到列类型：整数和布尔为 INTEGER，小数为 REAL，其余（字符串、数组、集合等 JSON 文本）为 TEXT
	 */
	public static String getColumnType(Class<?> type) {
		// char, Character and any other type map to TEXT, matching Operate.toSqlValue, which
		// quotes characters as strings.
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}

	/**
	 * 按位置返回表信息：0 表名，1 主键列名（无 @Id 时为 null），2 字段名→列名，3 列名→列类型
	 */
	public static List<Object> extratToTableInfo(Class<?> clazz) {
		String primaryKey = null;
		// LinkedHashMaps keep getColumnFields order for consumers; columns is keyed by Java field
		// name, columnsType by column name.
		Map<String, String> columns = new LinkedHashMap<String, String>();
		Map<String, String> columnsType = new LinkedHashMap<String, String>();
		for (Field f : getColumnFields(clazz)) {
			String columnName = getColumnName(f);
			if (f.isAnnotationPresent(Id.class)) {
				primaryKey = columnName;
			}
			columns.put(f.getName(), columnName);
			columnsType.put(columnName, getColumnType(f.getType()));
		}
		List<Object> tableInfo = new ArrayList<Object>();
		tableInfo.add(getTableName(clazz));
		tableInfo.add(primaryKey);
		tableInfo.add(columns);
		tableInfo.add(columnsType);
		return tableInfo;
	}

	/**
	 * 表是否存在（表名不区分大小写）；db 为 null 或查询出错时为 false
	 */
	public static boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
		if (db == null || tableName == null) {
			return false;
		}
		boolean result = false;
		Cursor cursor = null;
		try {
			// The name is bound as a parameter rather than concatenated, and COLLATE NOCASE makes
			// "user" match a table created as "User".
			cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE",
					new String[] { tableName });
			if (cursor.moveToNext()) {
				result = cursor.getInt(0) > 0;
			}
		} catch (Exception e) {
			Log.e(tag, "查询表是否存在失败：" + tableName, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 建表，主键为真正的 PRIMARY KEY 约束（autoGenerate 时为自增整数主键）
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists, Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ");
		if (ifNotExists) {
			sql.append("IF NOT EXISTS ");
		}
		sql.append(quoteName(getTableName(clazz))).append(" (");
		List<Field> fields = getColumnFields(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quoteName(getColumnName(f))).append(" ");
			Id id = f.getAnnotation(Id.class);
			// SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY column, so the field's
			// Java type is ignored here.
			if (id != null && id.autoGenerate()) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(getColumnType(f.getType()));
				// For example, a String @Id named uid yields "uid" TEXT PRIMARY KEY.
				if (id != null) {
					sql.append(" PRIMARY KEY");
				}
			}
		}
		sql.append(")");
		Log.d(tag, "create table sql:" + sql);
		db.execSQL(sql.toString());
	}

	/**
	 * 升级表结构：表不存在则建表，否则为实体中新增的每一列执行 ALTER TABLE ADD COLUMN，原有数据保留
	 */
	public static void upgradeTables(SQLiteDatabase db, Class<?> clazz) {
		String tableName = getTableName(clazz);
		// A missing table is created whole, and no ALTER is attempted.
		if (!tabbleIsExist(db, tableName)) {
			createTable(db, true, clazz);
			return;
		}
		Set<String> existing = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + quoteName(tableName) + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				// Lower-casing both sides matches SQLite's case-insensitive column names, so
				// changing only the case of a field name adds no column.
				existing.add(cursor.getString(nameIndex).toLowerCase());
			}
		} finally {
			cursor.close();
		}
		for (Field f : getColumnFields(clazz)) {
			String columnName = getColumnName(f);
			if (!existing.contains(columnName.toLowerCase())) {
				// ADD COLUMN gets only a type, never PRIMARY KEY, so an @Id field added later
				// becomes an ordinary column in an existing table.
				String sql = "ALTER TABLE " + quoteName(tableName) + " ADD COLUMN " + quoteName(columnName) + " "
						+ getColumnType(f.getType());
				Log.d(tag, "upgrade table sql:" + sql);
				db.execSQL(sql);
				// Recording the new name stops a second field mapped to the same column from
				// adding it twice.
				existing.add(columnName.toLowerCase());
			}
		}
	}

	/**
	 * 表名、列名加双引号（其中的双引号成对），列名是 key、type 等关键字时也可用
	 */
	public static String quoteName(String name) {
		// For example, my"tab becomes "my""tab".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

}
