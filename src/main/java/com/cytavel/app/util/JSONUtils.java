/*
 * Helpers around org.json objects: filling a bean by reflection, copying every key of a JSON
 * object into the app's Config store, testing an array for emptiness, and setting one key. toBean
 * and toConfig both read values as strings and fall back to an empty string when a key is missing
 * or unreadable.
 */
package com.cytavel.app.util;

import android.content.Context;

import com.cytavel.app.app.Config;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	/**
	 * 将json转换成bean对象
	 * 
	 * @param beanClass
	 *            bean的class
	 * @param jsonObject
	 *            json对象
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws InvocationTargetException
	 */
	public static <T> T toBean(Class<T> beanClass, JSONObject jsonObject)
			throws IllegalAccessException, InstantiationException, InvocationTargetException {
		// 获取bean中所有字段
		Field[] fields = beanClass.getDeclaredFields();
		// 创建bean对象
		T bean = beanClass.newInstance();

		// Each declared field, private ones included, is matched to a public setter named set plus
		// the capitalised field name taking one String; fields without one are skipped.
		for (Field f : fields) {
			// 获取字段名称
			String fieldName = f.getName();
			String valStr = "";
			// 解析json中字段对应值
			try {
				// A key missing from the JSON leaves valStr empty, and the finally block still
				// calls the setter with "".
				valStr = jsonObject.getString(fieldName);
				if (valStr == null) {
					valStr = "";
				}
			} catch (JSONException e) {
			} finally {
				// 字段首字母大写
				String firstLetter = fieldName.substring(0, 1).toUpperCase();
				String setMethodName = "set" + firstLetter + fieldName.substring(1);
				try {
					Method setMethodRef = beanClass.getMethod(setMethodName, String.class);
					setMethodRef.invoke(bean, valStr);
				} catch (NoSuchMethodException e) {
				}
			}
		}
		return bean;
	}

	public static void toConfig(JSONObject jsonObject, Context context, String fileName) {
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String key = it.next();
			String value = "";
			try {
				value = jsonObject.getString(key);
				// A value whose text is "null" is stored as an empty string.
				if (value.equals("null")) {
					value = "";
				}
			} catch (JSONException e) {
			}

			// Every key is saved under fileName, empty when its value could not be read.
			Config.saveConfig(context, fileName, key, value);
		}
	}

	public static boolean isEmpty(JSONArray jsonArray) {
		// Null and a zero-length array count alike as empty.
		if (jsonArray == null || jsonArray.length() == 0) {
			return true;
		}
		return false;
	}

	public static JSONObject replaceJSONValue(JSONObject jsonObject, String key, String val) {
		try {
			// put stores the value in this object and returns it; the catch path runs only if put
			// throws.
			jsonObject = jsonObject.put(key, val);
		} catch (JSONException e) {
			e.printStackTrace();
			// The fallback swaps the old value's text in the whole JSON string and reparses it,
			// returning null if the result no longer parses.
			String source = jsonObject.optString(key);
			if (!source.equals(val)) {
				String jsonObjectStr = jsonObject.toString();
				jsonObjectStr = jsonObjectStr.replace(source, val);
				try {
					jsonObject = new JSONObject(jsonObjectStr);
				} catch (JSONException e1) {
					e1.printStackTrace();
					jsonObject = null;
				}
			}
		}
		return jsonObject;
	}
}
