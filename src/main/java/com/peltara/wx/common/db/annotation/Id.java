/*
 * Marks a field or method as a primary key, with an optional name and an autoGenerate flag that
 * defaults to false.
 */
package com.peltara.wx.common.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.FIELD})
public @interface Id {
	public abstract String name() default "";
	public abstract boolean autoGenerate() default false;
}
