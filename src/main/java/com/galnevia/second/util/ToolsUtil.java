/*
 * Static helpers that turn any object into trimmed text, a presence check or an int, returning
 * defaults instead of throwing.
 */
package com.galnevia.second.util;

/**
 * 常用的取值工具
 */
public class ToolsUtil {

	/**
	 * 对象为null或空串时返回false
	 */
	public static boolean isNotNull(Object o) {
		// The text "null" also counts as absent, but only when untrimmed: "null" returns false
		// while " null" returns true.
		return o != null && !"".equals(o.toString().trim()) && !"null".equals(o.toString());
	}

	/**
	 * 转成字符串，null转成空串
	 */
	public static String toString(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	/**
	 * 转成整数，不能转换时返回0
	 */
	public static int parseInt(Object o) {
		if (!isNotNull(o)) {
			return 0;
		}
		try {
			return Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			// This catch also covers overflow, so "99999999999" yields 0.
			return 0;
		}
	}
}
