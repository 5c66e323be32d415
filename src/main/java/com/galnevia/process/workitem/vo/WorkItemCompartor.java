/*
 * Orders numeric strings by integer value, so "9" sorts before "10".
 */
package com.galnevia.process.workitem.vo;

import java.util.Comparator;

/**
 * 按数字大小比较两个数字字符串
 */
public class WorkItemCompartor implements Comparator {

	public int compare(Object s, Object s1) {
		int k = 0, j = 0;
		String s2 = (String) s, s3 = (String) s1;
		k = Integer.parseInt(s2);
		j = Integer.parseInt(s3);
		return k - j;

	}

}
