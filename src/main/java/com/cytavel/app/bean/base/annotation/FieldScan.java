/*
 * Runtime annotation on a class, inherited by subclasses, that gives a table name and an api name
 * for a type whose fields are scanned.
 */
package com.cytavel.app.bean.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类的字段都将被扫描值
 * 通过{@link FieldValue} 来设置默认值、api字段名，表字段名
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FieldScan {
    /**
     * Falls back to "remind" when not set.
     */
    public String tableName() default "remind";
    /**
     * Has no default, so every use must set it.
     */
    public String api();
}
