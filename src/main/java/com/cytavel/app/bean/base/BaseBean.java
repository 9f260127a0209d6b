/*
 * Base for the beans: it carries the database key and the sort value, and writes both to a Parcel.
 * get and set find a field by name, starting at the runtime class and walking up the superclasses,
 * then open it with setAccessible so private subclass fields can be read and written.
 */
package com.cytavel.app.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

/**
 * 实体基类
 * autoPk 为数据库自增主键（0 表示还没有存入数据库），sort 为列表分组排序值（null 表示未分组）。
 * 子类的字段是 private 的，get/set 通过反射按字段名读写。
 */
public abstract class BaseBean implements Parcelable {

	/**
	 * 数据库自增主键
	 */
	public int autoPk;

	/**
	 * 排序值
	 */
	public Integer sort;

	public int getAutoPk() {
		return autoPk;
	}

	public void setAutoPk(int autoPk) {
		this.autoPk = autoPk;
	}

	/**
	 * 是否为新建（还未保存到数据库）
	 */
	public boolean isNew() {
		return autoPk == 0;
	}

	/**
	 * 通过字段名获取字段值
	 * @param field 字段名
	 * @return 字段值，没有该字段时返回null
	 */
	public Object get(String field) {
		// Example: get("name") on a Type finds Type's private name field; an unknown name gives
		// null.
		Field f = findField(field);
		if (f == null) {
			return null;
		}
		try {
			f.setAccessible(true);
			return f.get(this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过字段名设置字段值，字符串按字段类型转换
	 * @param field 字段名
	 * @param value 字段值
	 */
	public void set(String field, String value) {
		Field f = findField(field);
		if (f == null) {
			return;
		}
		try {
			f.setAccessible(true);
			Class<?> type = f.getType();
			// Only String, int/Integer and float/Float fields are converted; fields of any other
			// type are left unchanged. Example: set("autoPk", "12") stores 12, while "abc" raises
			// NumberFormatException, which is caught so the field keeps its old value.
			if (type == String.class) {
				f.set(this, value);
			} else if (type == int.class || type == Integer.class) {
				f.set(this, Integer.valueOf(value));
			} else if (type == float.class || type == Float.class) {
				f.set(this, Float.valueOf(value));
			}
		} catch (IllegalAccessException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从当前类向上查找字段
	 */
	private Field findField(String name) {
		// The first class that declares the name wins, so a subclass field hides a same-named
		// superclass field; the loop ends after Object.
		for (Class<?> clazz = getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				return clazz.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// 到父类中查找
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Subclasses that override this must read these two values back in the same order in their
		// Parcel constructor.
		dest.writeInt(autoPk);
		dest.writeValue(sort);
	}
}
