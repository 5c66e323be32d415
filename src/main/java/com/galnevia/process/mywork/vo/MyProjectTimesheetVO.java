/*
 * Collects one project's fields and its MyTaskTimesheetVO rows in the order they were added.
 * getTaskArray and iterator expose the same live list, not a copy.
 */
package com.galnevia.process.mywork.vo;

import java.util.ArrayList;
import java.util.Iterator;

public class MyProjectTimesheetVO {
	/**
	 * 项目id
	 */
	public long projectid;

	public int effortmode;
	/**
	 * 项目名称
	 */
	public String projectname;
	/**
	 * 项目类型
	 */
	public int projecttype;

	public String parentprojectname = "";

	public String principal = "";

	public String projectcode = "";

	public String pjname = "";

	/**
	 * 我承担的任务列表
	 */
	private ArrayList tasklist;

	public MyProjectTimesheetVO() {
		tasklist = new ArrayList();
	}

	public void addTask(MyTaskTimesheetVO vo) {
		tasklist.add(vo);
	}

	/**
	 * Appends every element; MyTimesheetVO uses this to merge another timesheet's tasks for the
	 * same project.
	 */
	public void addTask(ArrayList list) {
		tasklist.addAll(list);
	}

	public Iterator iterator() {
		return tasklist.iterator();
	}

	public ArrayList getTaskArray() {
		return tasklist;
	}
}
