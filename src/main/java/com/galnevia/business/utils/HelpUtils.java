/*
 * Static holders for help entries, a help tree string starting as "[]", and page lists.
 */
package com.galnevia.business.utils;

import java.util.ArrayList;

public class HelpUtils {
	public static ArrayList helplst = new ArrayList();
	public static String helptreeStr = "[]";

	public static ArrayList pagelist = new ArrayList();//保存标准版左菜单栏列表
	public HelpUtils() {
	}
}
