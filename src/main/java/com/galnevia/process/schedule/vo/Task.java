/*
 * One step of a Plan: it names an implementation class to run and has a sequence number for its
 * place in the plan's order. It also keeps a state, system type, editability, a deletion flag,
 * last-modify info and a back-reference to its Plan. A new task starts FREE, external, editable
 * and not deleted, at sequence 0.
 */
package com.galnevia.process.schedule.vo;

import com.galnevia.process.schedule.beans.TaskState;
import com.galnevia.process.workitem.vo.SimpleNameAble;

import java.util.Date;

/**
 * 调度计划任务
 * 
 * 
 */
public class Task {

	/*系统预设为系统类*/
	public final static int SYSTYPE_SYSTEM = 1;
	
	/*外部数据为外部访问类*/
	public final static int SYSTYPE_EXTERNAL = 2;
	
	private Integer id = null;

	private String name = null;// 任务名称

	private String description = "";// 描述信息

	private String className = null;

	private TaskState state = TaskState.FREE;

	/*系统类型*/
	private int systype = SYSTYPE_EXTERNAL;
	
	/** 是否可编辑 */
	private boolean editable = true;

	/** 修改记录时间 */
	private Date modifyDate = null;

	/** 修改用户 */
	private SimpleNameAble modifyUser = null;

	/** 所属调度计划 */
	private Plan plan = null;

	/*删除标志位*/
	private int delflag = 0;

	/** 执行顺序 */
	private int sequence = 0;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSystype() {
		return systype;
	}

	public void setSystype(int systype) {
		this.systype = systype;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public SimpleNameAble getModifyUser() {
		return modifyUser;
	}

	public void setModifyUser(SimpleNameAble modifyUser) {
		this.modifyUser = modifyUser;
	}

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		// The class is loaded before the name is stored, which also runs its static initializer. A
		// class that cannot be found, or a null name, ends in IllegalArgumentException and the old
		// className stays. Errors such as ExceptionInInitializerError are not caught and pass
		// through.
		try {
			// Only the existence of the class is checked here, not its type.
			Class.forName(className);
		} catch (Exception ex) {
			throw new IllegalArgumentException("非法的ScheduleTask实现类："
					+ className + " ");
		}
		this.className = className;
	}

	public TaskState getState() {
		return state;
	}

	public void setState(TaskState state) {
		this.state = state;
	}

	public int getDelflag() {
		return delflag;
	}

	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}

	public int getSequence() {
		return sequence;
	}

	/**
	 * Stored as given; nothing here checks for duplicate or negative values.
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

}
