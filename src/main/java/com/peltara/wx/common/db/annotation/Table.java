/*
 * Puts an optional table name on a class; runtime retention lets reflection read it when the
 * program runs.
 */
package com.peltara.wx.common.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解表名
 * @Table
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	public String name() default "";
}
