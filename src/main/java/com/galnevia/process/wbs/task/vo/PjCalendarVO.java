/*
 * Holds one calendar's fields for a project as public, directly assigned values, plus an untyped
 * items list.
 */
package com.galnevia.process.wbs.task.vo;

import java.util.List;

public class PjCalendarVO
{
	public int	calendarid;
	public String	calendarname;
	public long	projectid;
	public int userid;
	public String remark;
	public int delflag;
	public String modifydate;
	public int modifyperson;
	public List items;
}
