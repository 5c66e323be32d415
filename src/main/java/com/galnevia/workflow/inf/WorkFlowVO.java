/*
 * Holds one workflow instance for display: its definition, id, status, creator, start and end
 * dates kept as strings, and a list of steps. setStep appends to that list, and getPrincipal and
 * getStep join the steps' fields into comma-separated text in insertion order.
 */
package com.galnevia.workflow.inf;

import com.galnevia.business.utils.DateUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WorkFlowVO {

	public WorkFlowDefVO wfDefVO = new WorkFlowDefVO();
	/**
	 * 工作流实例号
	 */
	public int flowInsID;
	public String flowname;
	public int status;
	public int userid;
	public String user; //创建者工号
	/**
	 * Dates start as empty strings, so an unset date reads back as "" rather than null.
	 */
	private String startDate = "";
	private String endDate = "";
	private List stepList = new ArrayList();

	public WorkFlowVO() {
	}

	/**
	 * 设置起始时间
	 * 
	 * @param startDate
	 *            String
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * Formats the Date through DateUtil2.getDateDayFormat, so both overloads store a string.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = DateUtil2.getDateDayFormat(startDate);
	}

	/**
	 * 设置终止时间
	 * 
	 * @param endDate
	 *            String
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = DateUtil2.getDateDayFormat(endDate);
	}

	/**
	 * 获得终止时间
	 * 
	 * @return String
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * 获得起始时间
	 * 
	 * @return String
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * 设置流程步骤
	 * 
	 * @param step
	 *            WorkStepVO
	 */
	public void setStep(WorkStepVO step) {
		// Appends rather than replaces, so adding the same step twice lists it twice.
		stepList.add(step);
	}

	/**
	 * 获得流程处理人
	 * 
	 * @return String
	 */
	public String getPrincipal() {
		// Joins each step's principal, e.g. steps holding "101" and "102,103" give "101,102,103";
		// with no steps the result is "".
		WorkStepVO vo;
		StringBuffer princiapl = new StringBuffer();
		for (Iterator iter = stepList.iterator(); iter.hasNext();) {
			vo = (WorkStepVO) iter.next();

			// A comma is added only once the buffer has text, so a leading empty principal adds
			// nothing, while an empty one later leaves a trailing comma.
			if (princiapl.length() > 0) {
				princiapl.append(",");
			}
			princiapl.append(vo.getPrincipal());
		}
		return princiapl.toString();
	}

	/**
	 * 获得当前步骤名
	 * 
	 * @return String
	 */
	public String getStep() {
		// Same join as getPrincipal over stepName, e.g. steps "A" and "B" give "A,B".
		WorkStepVO vo;
		StringBuffer step = new StringBuffer();
		for (Iterator iter = stepList.iterator(); iter.hasNext();) {
			vo = (WorkStepVO) iter.next();

			if (step.length() > 0) {
				step.append(",");
			}
			step.append(vo.stepName);
		}
		return step.toString();
	}
}
