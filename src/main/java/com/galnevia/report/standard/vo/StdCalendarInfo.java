/*
 * Public-field record of one calendar entry's date span and type code.
 */
package com.galnevia.report.standard.vo;

import java.util.Date;

/**
 * 标准日历视图的数据对象。在公历视图中为填写某天的工作量准备数据。
 */
public class StdCalendarInfo {
	public Date startdate;			// 某日
	public Date enddate;			// 某日
	public int worktype;			// 日程类型,决定颜色
}
