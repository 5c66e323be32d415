/*
 * Public-field record of one activity: numeric id, display name and paraid.
 */
package com.galnevia.report.standard.vo;

public class StdActInfo {
	public int actid;
	public String actname;
	public long paraid;		// paraid为0表示没有子活动
}
