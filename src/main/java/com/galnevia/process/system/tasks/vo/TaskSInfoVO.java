/*
 * Task-schedule record exposed through public fields only, with string fields defaulting to empty.
 */
package com.galnevia.process.system.tasks.vo;

public class TaskSInfoVO {
	public int tsid;
	public int projectid;
	public int departmentid;
	public int owner;
	public int createperson;
	public String tscode="";
	public String Remark="";
	public String tsname="";
	public String modifydate="";//最后修改日期
	public String createdate="";//创建日期
}
