/*
 * Runtime annotation on a field that carries a table column name and an api field name, both empty
 * strings unless set.
 */
package com.cytavel.app.bean.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 加在该注解的字段都会被 设置为 默认值 通过这个 值 来判断是否更新某一列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldValue {
    public String tableFieldName() default "";

    public String apiFieldName() default "";
}
