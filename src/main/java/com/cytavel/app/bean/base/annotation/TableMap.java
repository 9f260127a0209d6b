/*
 * Runtime-visible field annotation that maps a field to a table name and a column name; both names
 * default to empty, and isTableField defaults to true.
 */
package com.cytavel.app.bean.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface TableMap {
    String tableName() default "";

    String tableField() default "";

    boolean isTableField() default true;
}
