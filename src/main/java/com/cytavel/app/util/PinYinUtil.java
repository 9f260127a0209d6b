/*
 * Maps the first non-blank character of a string to an uppercase initial: Latin letters directly,
 * and Chinese characters by finding their two-byte GB2312 code among ascending start codes.
 * Anything else gives "#".
 */
package com.cytavel.app.util;

import java.io.UnsupportedEncodingException;

/**
 * 拼音首字母。汉字按 GB2312 一级汉字（按拼音排序的 3755 个常用字）的区位码范围判断，
 * 其余汉字和符号归为“#”。
 */
public class PinYinUtil {
	/** 各首字母在 GB2312 中的起始编码，最后一项为一级汉字的结束编码 */
	private static final int[] GB_CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA };
	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * @param s 例如联系人姓名
	 * @return 第一个字的拼音首字母（大写），英文字母原样大写，无法判断时为“#”
	 */
	public static String getFirstPy(String s) {
		if (s == null || s.trim().length() == 0) {
			return "#";
		}
		char c = s.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			// Characters that do not encode to exactly two GB2312 bytes fall through to "#".
			if (bytes.length == 2) {
				// Masking with 0xff undoes sign extension of Java's signed bytes before the two
				// bytes are joined into one code.
				int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
				for (int i = 0; i < LETTERS.length; i++) {
					// GB_CODES has one more entry than LETTERS, so i + 1 stays in range; each
					// letter covers the half-open range from its code up to the next one, and I, U
					// and V are never returned.
					if (code >= GB_CODES[i] && code < GB_CODES[i + 1]) {
						return String.valueOf(LETTERS[i]);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "#";
	}
}
