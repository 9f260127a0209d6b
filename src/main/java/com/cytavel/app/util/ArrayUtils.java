package com.cytavel.app.util;

import org.json.JSONArray;

import java.util.Collection;

/**
 * 集合、数组判空
 */
public class ArrayUtils {

	/**
	 * @return null 或没有元素时为 true
	 */
	public static boolean isEmpty(Collection<?> c) {
		// Null-safe, so callers need no separate null check.
		return c == null || c.isEmpty();
	}

	/**
	 * @return null 或长度为 0 时为 true
	 */
	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	/**
	 * @return null 或长度为 0 时为 true
	 */
	public static boolean isEmpty(JSONArray a) {
		return a == null || a.length() == 0;
	}
}
