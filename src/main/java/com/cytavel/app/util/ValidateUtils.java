/*
 * Checks that a yyyy-MM-dd string has two-digit month and day and names a real calendar date.
 */
package com.cytavel.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 数据格式校验
 */
public class ValidateUtils {

	/**
	 * @param date yyyy-MM-dd
	 * @return 格式正确且日期真实存在时为 true
	 */
	public static boolean validateDate(String date) {
		if (date == null || !date.matches("^\\d{4}-\\d{2}-\\d{2}$")) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects rollovers such as 2015-02-30, which the regular expression alone
		// would accept.
		sdf.setLenient(false);
		try {
			sdf.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
