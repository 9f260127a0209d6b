package com.cytavel.app.bean.base.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 和数据库无关系字段 不然数据库创建表的时候避免会创建该字段 也不会往数据库内插入或者更新该字段
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NotDbFiled {

}
