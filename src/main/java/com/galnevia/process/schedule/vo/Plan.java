/*
 * A named schedule that holds an ordered list of Task objects and a TriggerCfg that decides when
 * it runs. It also keeps publish state, system type, editability, a deletion flag and last-modify
 * info. A new Plan starts unpublished, external, editable and not deleted, with an empty task
 * list.
 */
package com.galnevia.process.schedule.vo;

import com.galnevia.process.schedule.beans.PlanState;
import com.galnevia.process.workitem.vo.SimpleNameAble;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 调度计划
 * 
 * 
 */
public class Plan {

	/*系统预设为系统类*/
	public final static int SYSTYPE_SYSTEM = 1;
	
	/*外部数据为外部访问类*/
	public final static int SYSTYPE_EXTERNAL = 2;
	
	private Integer id = null;

	private String name = null;// 计划名称

	private String description = "";// 描述信息

	/** 发布状态 */
	private PlanState state = PlanState.UNPUBLISH;

	/*系统类型*/
	private int systype = SYSTYPE_EXTERNAL;
	
	/** 是否可编辑 */
	private boolean editable = true;

	/** 修改记录时间 */
	private Date modifyDate = null;

	/** 修改用户 */
	private SimpleNameAble modifyUser = null;

	/** 删除标志位 */
	private int delflag = 0;

	/** 触发器配置信息 */
	private TriggerCfg triggerCfg = null;

	/** 计划任务 */
	private List<Task> tasks = new ArrayList<Task>();

	/**
	 * Returns the field itself, not a copy, so changes made through it affect the plan directly.
	 */
	public List<Task> getTasks() {
		return tasks;
	}

	/**
	 * This only appends to the list and does not set the task's own plan field, so Task.setPlan
	 * must be called separately to link both sides. If setTasks was given null, this call throws
	 * NullPointerException.
	 */
	public void addTask(Task task) {
		getTasks().add(task);
	}

	public Plan() {
	}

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

	public TriggerCfg getTriggerCfg() {
		return triggerCfg;
	}

	public void setTriggerCfg(TriggerCfg triggerCfg) {
		this.triggerCfg = triggerCfg;
	}

	public PlanState getState() {
		return state;
	}

	public void setState(PlanState state) {
		this.state = state;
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

	public int getDelflag() {
		return delflag;
	}

	public void setDelflag(int delflag) {
		this.delflag = delflag;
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

	/**
	 * Stores the given list as it is, and later addTask calls append to that same list.
	 */
	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

}
