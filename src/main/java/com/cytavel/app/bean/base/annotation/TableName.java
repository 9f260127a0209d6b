/*
 * Runtime annotation on a field that gives a table name, "remind" unless set.
 */
package com.cytavel.app.bean.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableName {
    public String value() default "remind";
}
