/*
 * buildQueryList maps each result column to a field once. Then, for each remaining row, it creates
 * an entity with the class's no-argument constructor and fills the mapped, non-NULL columns
 * through setValue. Reading starts at the cursor's current position, so a fresh cursor yields all
 * of its rows.
 */
package com.peltara.wx.common.db.builder;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.github.snowdream.android.util.Log;
import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.table.TableUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 把查询结果的每一行构建成实体对象。
 * 结果列对应到 @Id / @Column 名字与之相同（不区分大小写）的字段，没有时对应到同名字段，其余列忽略；
 * 值按字段类型转换，数组、集合等字段的列内容是 JSON 文本。值为 NULL 的列保留字段原值。
 * 游标由调用者关闭。
 */
public class EntityBuilder<T> {
	private static String tag = "EntityBuilder";

	private Class<?> clazz;
	private Cursor cursor;

	public EntityBuilder(Class<?> clazz, Cursor cursor) {
		this.clazz = clazz;
		this.cursor = cursor;
	}

	/**
	 * 构建全部行，没有数据时返回空列表
	 */
	@SuppressWarnings("unchecked")
	public List<T> buildQueryList() {
		List<T> list = new ArrayList<T>();
		String[] columnNames = cursor.getColumnNames();
		// Lookup happens once per column, not per row; fields[i] matches column i, and null marks
		// an ignored column.
		Field[] fields = new Field[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			fields[i] = findField(columnNames[i]);
		}
		while (cursor.moveToNext()) {
			T entity;
			try {
				entity = (T) clazz.newInstance();
			} catch (Exception e) {
				// A class that cannot be instantiated stops the whole build.
				throw new RuntimeException("无法创建实体：" + clazz.getName(), e);
			}
			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null && !cursor.isNull(i)) {
					setValue(entity, fields[i], i);
				}
			}
			list.add(entity);
		}
		return list;
	}

	/**
	 * 先按注解的列名，再按字段名查找，都不区分大小写
	 */
	private Field findField(String columnName) {
		List<Field> fields = getFields();
		for (Field f : fields) {
			// An annotated field whose column name matches wins over a plain field that merely has
			// the column's name.
			if ((f.isAnnotationPresent(Id.class) || f.isAnnotationPresent(Column.class))
					&& TableUtils.getColumnName(f).equalsIgnoreCase(columnName)) {
				return f;
			}
		}
		for (Field f : fields) {
			if (f.getName().equalsIgnoreCase(columnName)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * 类（含父类）中可写入的字段
	 */
	private List<Field> getFields() {
		List<Field> fields = new ArrayList<Field>();
		// Subclass fields come first, so on a name clash the subclass field is the one found.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int modifiers = f.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !f.isSynthetic()) {
					// Lets private fields be written.
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private void setValue(Object entity, Field field, int index) {
		Class<?> type = field.getType();
		try {
			if (type == String.class) {
				field.set(entity, cursor.getString(index));
			} else if (type == int.class || type == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else if (type == double.class || type == Double.class) {
				field.set(entity, cursor.getDouble(index));
			} else if (type == float.class || type == Float.class) {
				field.set(entity, cursor.getFloat(index));
			} else if (type == short.class || type == Short.class) {
				field.set(entity, cursor.getShort(index));
			} else if (type == boolean.class || type == Boolean.class) {
				String text = cursor.getString(index);
				// Only "1" or "true" in any case gives true; anything else, such as "0" or "yes",
				// gives false.
				field.set(entity, "1".equals(text) || "true".equalsIgnoreCase(text));
			} else {
				// double[]、List 等：列中是 JSON 文本
				field.set(entity, JSON.parseObject(cursor.getString(index), field.getGenericType()));
			}
		} catch (Exception e) {
			// A failed field is logged and left as it was, and the row is still added to the list.
			Log.e(tag, "字段赋值失败：" + clazz.getSimpleName() + "." + field.getName(), e);
		}
	}

}
