/*
 * Searches, filters and orders a to-do list of workflows by step. search keeps flows whose name
 * and object match, and narrows each flow's step list to the steps matching step name and start
 * date. filter keeps flows whose highest step light equals the chosen id, and sort puts higher
 * light first, then the most recent step start. It redefines filterId with its own accessors, so
 * the inherited parseRequest and setDirtyList read and write this field, defaulting to 5, instead
 * of the base one.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.business.utils.DateUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 我的待办检索
 */
public class WFMyTurnStepSearchVO extends WFStartedByMeSearchVO {

	private Integer filterId = 5;

	public Integer getFilterId() {
		return filterId;
	}

	public void setFilterId(Integer filterId) {
		this.filterId = filterId;
	}

	/**
	 * The value 5 returns the input list itself; any other id builds a new list, and a flow with
	 * no steps (maxLight -1) never matches a non-negative id.
	 */
	@Override
	public List<WorkflowVO> filter(List<WorkflowVO> flowList) {
		// 不需要过滤
		if (this.getFilterId() == 5)
			return flowList;
		// 状态色过滤
		List<WorkflowVO> newflowlist = new ArrayList<WorkflowVO>();
		for (WorkflowVO wf : flowList) {
			// 流程状态色与选中状态色不同过滤掉
			boolean remove = false;
			if (this.getFilterId() != maxLight(wf.getStep()))
				remove = true;
			if (!remove)
				newflowlist.add(wf);
		}
		return newflowlist;
	}

	/**
	 * Returns -1 for an empty list and stops scanning once the running maximum reaches 2, so
	 * lights after that point are not read.
	 */
	private int maxLight(List<StepVO> list) {
		int rst = -1;
		for (StepVO step : list) {
			if (rst < step.getLight())
				rst = step.getLight();
			if (rst >= 2)
				break;
		}
		return rst;
	}

	public List<WorkflowVO> search(List<WorkflowVO> flowList) {
		List<WorkflowVO> newflowlist = new ArrayList<WorkflowVO>();
		for (WorkflowVO wf : flowList) {
			if (!checkField(wf.flowname, this.getFlowName()))
				continue;
			if (!checkField(wf.object.objectname, this.getObjName()))
				continue;
			List<StepVO> wlist = this.searchStep(wf.getStep());
			if (wlist.size() == 0)
				continue;
			// Replaces the flow's own step list in place; wlist is a separate list, so clearing
			// first does not empty it.
			wf.getStep().clear();
			wf.getStep().addAll(wlist);
			newflowlist.add(wf);
		}
		return newflowlist;
	}

	public List<StepVO> searchStep(List<StepVO> stepList) {
		List<StepVO> newflowlist = new ArrayList<StepVO>();
		if (stepList == null || stepList.size() == 0)
			return newflowlist;
		Iterator<StepVO> it = stepList.iterator();
		Date startFrom = DateUtil2.parseDateDayFormat(this.getStartDate1());
		Date startTo = DateUtil2.parseDateDayFormat(this.getStartDate2());
		// Moves the upper bound to midnight of the next day, so steps at any time on the end day
		// pass the strict less-than test below.
		if (startTo != null)
			startTo.setDate(startTo.getDate() + 1);
		while (it.hasNext()) {
			StepVO step = it.next();
			if (!checkField(step.stepname, this.getStepName()))
				continue;
			Date stepDate = DateUtil2.parseDateSecondFormat(step.startdate);
			// 开始时间过滤
			if (startFrom != null && (stepDate == null || startFrom.getTime() > stepDate.getTime()))
				continue;
			if (startTo != null && (stepDate == null || startTo.getTime() <= stepDate.getTime()))
				continue;
			newflowlist.add(step);
		}
		return newflowlist;
	}

	public class WorkflowComparator implements Comparator<WorkflowVO> {
		@Override
		public int compare(WorkflowVO o1, WorkflowVO o2) {
			int rst = maxLight(o2.getStep()) - maxLight(o1.getStep());
			if (rst == 0) {
				rst = getLatest(o2.getStep()).compareTo(getLatest(o1.getStep()));
			}
			return rst;
		}
	}

	@Override
	public List<WorkflowVO> sort(List<WorkflowVO> flowList) {
		Collections.sort(flowList, new WorkflowComparator());
		return flowList;
	}

	public String getLatest(List<StepVO> list) {
		String rst = "0";
		for (StepVO step : list) {
			if (rst.compareTo(step.startdate) < 0)
				rst = step.startdate;
		}
		return rst;
	}

}
