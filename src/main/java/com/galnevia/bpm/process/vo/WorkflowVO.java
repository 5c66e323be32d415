/*
 * Holds one workflow instance: public identity and status fields, start and end dates kept as
 * strings, and an ordered step list filled through setStep. getPrincipal and getStepNames read
 * that list to build comma-separated summaries, so steps must be added before those calls reflect
 * them.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.business.utils.DateUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @ClassName: WorkflowVO 
 * @Description: 工作流业务类，包含工作流定义及执行状态
 */
public class WorkflowVO {

	/**
	 * 流程定义VER
	 */
	public String flowver;
	/**
	 * 目标信息
	 */
	public ObjectVO object;

	/**
	 * 处理步骤
	 */
	private List<StepVO> stepList = new ArrayList<StepVO>();

	/**
	 * 正在执行的步骤
	 */
	public StepVO curStep;

	/**
	 * 流程实例ID
	 */
	public int flowInsID;

	/**
	 * 流程ID
	 */
	public int flowid;

	/**
	 * 流程名字
	 */
	public String flowname;

	/**
	 * 状态
	 */
	public int status;
	
	/**
	 * 流程创建者ID
	 */
	public int userid;
	
	/**
	 * 流程创建者姓名
	 */
	public String user;
	
	

	/**
	 * @Fields startDate : 流程开始时间
	 */
	private String startDate = "";
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * The Date overload stores DateUtil2's day-format text, so getStartDate returns a string
	 * either way.
	 */
	public void setStartDate(Date date) {
		this.startDate = DateUtil2.getDateDayFormat(date);
	}
	
	/**
	 * @Fields endDate : 流程结束时间
	 */
	private String endDate = "";
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setEndDate(Date date) {
		this.endDate = DateUtil2.getDateDayFormat(date);
	}

	public String getEndDate() {
		return endDate;
	}
	
	/**
	 * 强制关闭流程的用户姓名
	 */
	public String stopusername = "";

	/**
	 * 获取开始时间
	 *
	 * @return String
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * 添加处理步骤
	 * @param step
	 */
	public void setStep(StepVO step) {
		// Appends rather than replaces, so repeated calls accumulate steps in call order,
		// duplicates included.
		this.stepList.add(step);
	}
	
	/**
	 * 获取处理人
	 */
	public String getPrincipal(){
		StringBuffer principal = new StringBuffer();
		for (StepVO step : stepList) {
			// A comma is added only once the buffer holds text; an empty step list yields "".
			if(principal.length() > 0){
				principal.append(",");
			}			
			principal.append(step.getPrincipal());	
		}
		return principal.toString();		
	}

	/**
	 * 处理步骤
	 *
	 * @return List
	 */
	public List<StepVO> getStep() {
		// Returns the live list, so changes made by callers alter this workflow's steps.
		return stepList;
	}

	/**
	 * 获取所有处理步骤名字
	 */
	public String getStepNames() {
		StringBuffer stepNames = new StringBuffer();
		Iterator<StepVO> it = stepList.iterator();
		Set<Object> stepIdSet = new HashSet<Object>();
		while (it.hasNext()) {
			StepVO step = it.next();
			// Only the first step with a given stepid contributes its name: ids 1,2,1 named A,B,C
			// give "A,B".
			if (stepIdSet.contains(step.stepid))
				continue;
			if(stepNames.length() > 0){
				stepNames.append(",");
			}	
			stepNames.append(step.stepname);
			stepIdSet.add(step.stepid);
		}
		return stepNames.toString();
	}
}
