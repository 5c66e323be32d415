/*
 * Record of one action or event during a plan run: its type, start and end time, operator, result
 * and remark, the plan instance it belongs to, and the task instances it produced. Type and Result
 * are nested enums, and each value carries a display description.
 */
package com.galnevia.process.schedule.vo;

import com.galnevia.process.workitem.vo.NameAble;

import java.util.Date;
import java.util.List;

/**
 * 用以记录计划执行时的每一次重要操作或事件
 * 
 * 
 */
public class PlanEvent {

	/**
	 * Prefix constant for identifiers of plan events in JSON form.
	 */
	public static final String JSON_ID_PRIFIX = "planEvent_";

	private int id = 0;

	private com.galnevia.process.schedule.vo.PlanInstance planIns = null;

	private com.galnevia.process.schedule.vo.PlanEvent.Type type = null;

	private java.util.Date startTime = null;

	private java.util.Date endTime = null;

	private NameAble operator = null;// 操作者

	private com.galnevia.process.schedule.vo.PlanEvent.Result result = null;// 执行结果

	private String remark = "";// 备注

	/**
	 * taskInsList starts null, not empty, so callers must check for null before iterating.
	 */
	private List<TaskInstance> taskInsList = null;// 任务实例

	public PlanEvent() {

	}

	/**
	 * 返回当前事件是否为任务执行事件
	 */
	public boolean isTaskEvent() {
		// Switching on a null type throws NullPointerException, so type must be set before this
		// method is called.
		switch (type) {
		// Only FIRE (scheduled firing) and EXECUTE (manual run) count as task events. PUBLISH,
		// UNPUBLISH, REPUBLISH, COMPLATE and STOP return false.
		case FIRE:
			return true;
		case EXECUTE:
			return true;
		default:
			return false;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PlanInstance getPlanIns() {
		return planIns;
	}

	public void setPlanIns(PlanInstance planIns) {
		this.planIns = planIns;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public NameAble getOperator() {
		return operator;
	}

	public void setOperator(NameAble operator) {
		this.operator = operator;
	}

	public List<TaskInstance> getTaskInsList() {
		return taskInsList;
	}

	public void setTaskInsList(List<TaskInstance> taskInsList) {
		this.taskInsList = taskInsList;
	}

	/*事件类型枚举类*/
	public static enum Type {
		/**
		 * Each value's description is the text returned by getDescription. A new value that runs
		 * tasks also needs a case in isTaskEvent.
		 */
		PUBLISH("发布"), UNPUBLISH("取消发布"), REPUBLISH("初始化"), COMPLATE("完成"), STOP(
				"自动停止"), EXECUTE("手动执行"), FIRE("定时触发");
		private String description = null;

		Type(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}

	/*事件执行结果枚举类*/
	public static enum Result {
		/**
		 * Result values carry only display text, and isTaskEvent does not look at them.
		 */
		EXECUTING("正在执行"), SUCCESS("正常"), FAIL("失败"), EXECUTED("异常，已手动执行"), ERROR(
				"异常");
		private String description = null;

		Result(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}
}
