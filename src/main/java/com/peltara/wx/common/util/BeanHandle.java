/*
 * Copies same-named properties from one object onto another by reflection. readProperties collects
 * a name-to-value map from the source, and coverBean2Bean hands each non-null value to
 * writeProperty, which converts it with fastjson's TypeUtils to the type of the target's setter or
 * field. Null values are skipped, so the target keeps what it had. Any property that cannot be
 * read, matched or converted is passed over without an error.
 */
package com.peltara.wx.common.util;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 对象属性复制
 */
public class BeanHandle {

	/**
	 * 把from中同名的属性复制到to中。from的属性来自Map的键、公有字段或getter，
	 * to的属性为setter或公有字段，类型不同时按目标类型转换，空值不复制。
	 */
	public static void coverBean2Bean(Object from, Object to) {
		if (from == null || to == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : readProperties(from).entrySet()) {
			if (entry.getValue() != null) {
				writeProperty(to, entry.getKey(), entry.getValue());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> readProperties(Object from) {
		Map<String, Object> properties = new HashMap<String, Object>();
		// A Map source is taken as is, with each key turned into its String form.
		if (from instanceof Map) {
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) from).entrySet()) {
				properties.put(String.valueOf(entry.getKey()), entry.getValue());
			}
			return properties;
		}
		// getFields covers public fields, inherited ones included; they are read before getters,
		// so a public field wins over a getter for the same property name.
		for (Field field : from.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				try {
					properties.put(field.getName(), field.get(from));
				} catch (IllegalAccessException e) {
				}
			}
		}
		for (Method method : from.getClass().getMethods()) {
			String name = method.getName();
			if (method.getParameterTypes().length == 0 && !Modifier.isStatic(method.getModifiers())
					&& name.startsWith("get") && name.length() > 3 && !"getClass".equals(name)) {
				// The property name is the getter name without "get" and with its first letter
				// lowered, e.g. getUserName gives userName and getURL gives uRL; boolean getters
				// named with "is" are not read.
				String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				if (!properties.containsKey(property)) {
					try {
						properties.put(property, method.invoke(from));
					} catch (Exception e) {
					}
				}
			}
		}
		return properties;
	}

	private static void writeProperty(Object to, String property, Object value) {
		// Builds the setter name from the property, e.g. userName gives setUserName.
		String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method method : to.getClass().getMethods()) {
			// Every matching one-argument setter is tried in turn; if conversion or the call
			// throws, the next overload is tried, and the first success ends the write.
			if (method.getName().equals(setter) && method.getParameterTypes().length == 1
					&& !Modifier.isStatic(method.getModifiers())) {
				try {
					method.invoke(to, TypeUtils.cast(value, method.getGenericParameterTypes()[0],
							ParserConfig.getGlobalInstance()));
					return;
				} catch (Exception e) {
				}
			}
		}
		// Without a usable setter, a public, non-static, non-final field of exactly this name is
		// set instead.
		try {
			Field field = to.getClass().getField(property);
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
				field.set(to, TypeUtils.cast(value, field.getGenericType(), ParserConfig.getGlobalInstance()));
			}
		} catch (Exception e) {
		}
	}
}
