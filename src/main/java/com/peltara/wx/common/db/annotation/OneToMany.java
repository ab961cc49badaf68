/*
 * Describes a one-to-many link on a field or method through a target entity class, which defaults
 * to void.class, and a mappedBy string.
 */
package com.peltara.wx.common.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 一对多主外键关联模型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.FIELD})
public @interface OneToMany {

	public abstract Class targetEntity() default void.class;
	public abstract String mappedBy() default "";

}
