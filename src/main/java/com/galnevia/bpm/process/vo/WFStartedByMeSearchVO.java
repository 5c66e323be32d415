/*
 * Holds the criteria and paging state of a workflow list search and turns a full list into one
 * sorted page. parseRequest fills the criteria from request parameters. setDirtyList then runs
 * search when the filter id is negative and filter otherwise, then sort, then setPageInfo, which
 * records the count and page total and stores the current page in flowList. Here filter and sort
 * return their input unchanged; subclasses such as WFMyTurnStepSearchVO override them.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.system.report.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.RequestUtils;

/**
 * 我发起的检索
 */
public class WFStartedByMeSearchVO 
{
	public WFStartedByMeSearchVO()
	{
		
	}

	private String flowName = null;

	private String objName = null;

	private String stepName = null;

	private String startDate1 = null;

	private String startDate2 = null;

	private String endDate1 = null;

	private String endDate2 = null;

	private Integer filterId = 1;

	private int pageNum = 1;

	private int pageSize = 10;

	private int count = 0;

	private int pageTotal = 0;

	private List<WorkflowVO> flowList = new ArrayList<WorkflowVO>();
	
	/**
	 * Each parameter falls back to the current value, so a missing parameter leaves its field as
	 * it was; page number and size go through setters that raise values below 1 to 1.
	 */
	public void parseRequest(HttpServletRequest request)
	{
		this.setPageNum(RequestUtils.getIntParameter(request, "pageNum", this.getPageNum()));
		this.setPageSize(RequestUtils.getIntParameter(request, "pageSize", this.getPageSize()));
		this.setFilterId(RequestUtils.getIntParameter(request, "filterId", this.getFilterId()));
		this.setFlowName(RequestUtils.getStringParameter(request, "flowName", this.getFlowName()));
		this.setObjName(RequestUtils.getStringParameter(request, "objName", this.getObjName()));
		this.setStepName(RequestUtils.getStringParameter(request, "stepName", this.getStepName()));
		this.setStartDate1(RequestUtils.getStringParameter(request, "startDate1", this.getStartDate1()));
		this.setStartDate2(RequestUtils.getStringParameter(request, "startDate2", this.getStartDate2()));
		this.setEndDate1(RequestUtils.getStringParameter(request, "endDate1", this.getEndDate1()));
		this.setEndDate2(RequestUtils.getStringParameter(request, "endDate2", this.getEndDate2()));
	}
	
	/**
	 * Returns the whole filtered and sorted list, while flowList keeps only the requested page;
	 * getCount and getPageTotal reflect the list only after this call.
	 */
	public List<WorkflowVO> setDirtyList(List<WorkflowVO> dirtyList) 
	{
		List<WorkflowVO> cleanList = null;
		if (this.getFilterId() < 0) 
		{
			cleanList = this.search(dirtyList);
		}
		else
		{
			cleanList = this.filter(dirtyList);
		}
		cleanList = this.sort(cleanList);
		this.setPageInfo(cleanList);
		return cleanList;
	}

	public List<WorkflowVO> sort(List<WorkflowVO> flowList) 
	{
		return flowList;
	}

	public List<WorkflowVO> filter(List<WorkflowVO> flowList) 
	{
		return flowList;
	}

	/**
	 * A flow is kept only if every check passes, in order: flow name, object name, start date
	 * range, end date range and step names. Each date bound applies only when it parses to a
	 * non-null Date, and a set bound drops flows whose own date is missing.
	 */
	public List<WorkflowVO> search(List<WorkflowVO> flowList) 
	{
		List<WorkflowVO> newflowlist = new ArrayList<WorkflowVO>();
		for (WorkflowVO wf : flowList) 
		{
			boolean remove = false;
			if (!this.checkField(wf.flowname, this.getFlowName()))
				remove = true;
			else if (!this.checkField(wf.object.objectname, this.getObjName()))
				remove = true;
			if (!remove) 
			{
				Date startFrom = DateUtil2.parseDateDayFormat(this.getStartDate1());
				Date startTo = DateUtil2.parseDateDayFormat(this.getStartDate2());
				// The upper day bound is moved one day later and compared with a strict less-than,
				// so flows starting at any time on that day are kept.
				if (startTo != null)
					startTo.setDate(startTo.getDate() + 1);
				Date startDate = DateUtil2.parseDateSecondFormat(wf.getStartDate());
				if (startFrom != null && (startDate == null || startFrom.getTime() > startDate.getTime()))
					remove = true;
				else if (startTo != null && (startDate == null || startTo.getTime() <= startDate.getTime()))
					remove = true;
			} 
			if (!remove) 
			{
				Date endFrom = DateUtil2.parseDateDayFormat(this.getEndDate1());
				Date endTo = DateUtil2.parseDateDayFormat(this.getEndDate2());
				if (endTo != null)
					endTo.setDate(endTo.getDate() + 1);
				Date endDate = DateUtil2.parseDateSecondFormat(wf.getEndDate());
				if (endFrom != null && (endDate == null || endFrom.getTime() > endDate.getTime()))
					remove = true;
				else if (endTo != null && (endDate == null || endTo.getTime() <= endDate.getTime()))
					remove = true;
			}
			if (!remove) 
			{
				if (!checkField(wf.getStepNames(), this.getStepName()))
					remove = true;
			}
			if (!remove)
				newflowlist.add(wf);
		}
		return newflowlist;
	}

	/**
	 * Substring match: a blank criterion accepts anything; otherwise the source must be non-blank
	 * and contain it, so criterion "ab" accepts "xaby" and rejects "xa" or null.
	 */
	protected boolean checkField(String srcValue, String desValue) 
	{
		if (!CommonUtils.StringUtil.isBlank(desValue) && (CommonUtils.StringUtil.isBlank(srcValue) || !srcValue.contains(desValue))) 
		{
			return false;
		}
		return true;
	}

	// 分页处理
	public void setPageInfo(List<WorkflowVO> cleanList) 
	{
		List<WorkflowVO> newflowlist = new ArrayList<WorkflowVO>();
		this.setCount(cleanList.size());
		// Zero-based start index of the page: page 3 with size 10 gives 20, so a list of 25 yields
		// items 20 to 24.
		int from = (this.getPageNum() - 1) * this.getPageSize();
		if (from < this.getCount()) 
		{
			// Copies the subList view into a new list, so the stored page does not depend on the
			// caller's list.
			newflowlist.addAll(cleanList.subList(from, Math.min(from + this.getPageSize(), this.getCount())));
		} 
		else 
		{
			// 页码超出范围时回到第一页
			newflowlist.addAll(cleanList.subList(0, Math.min(this.getPageSize(), this.getCount())));
			// An empty list also ends up here, since from 0 is not less than count 0, which gives
			// an empty page with pageNum 1.
			this.setPageNum(1);
		}
		// Rounds up: 25 items at size 10 give 3 pages, and 0 items give 0.
		this.setPageTotal(new Double(Math.ceil(new Float(this.getCount()).floatValue()/new Float(this.getPageSize()).floatValue())).intValue());
		this.setFlowList(newflowlist);
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getStartDate1() {
		return startDate1;
	}

	public void setStartDate1(String startDate1) {
		this.startDate1 = startDate1;
	}

	public String getStartDate2() {
		return startDate2;
	}

	public void setStartDate2(String startDate2) {
		this.startDate2 = startDate2;
	}

	public String getEndDate1() {
		return endDate1;
	}

	public void setEndDate1(String endDate1) {
		this.endDate1 = endDate1;
	}

	public String getEndDate2() {
		return endDate2;
	}

	public void setEndDate2(String endDate2) {
		this.endDate2 = endDate2;
	}

	public Integer getFilterId() {
		return filterId;
	}

	public void setFilterId(Integer filterId) {
		this.filterId = filterId;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = Math.max(pageNum, 1);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = Math.max(pageSize,1);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	public List<WorkflowVO> getFlowList() {
		return flowList;
	}

	public void setFlowList(List<WorkflowVO> flowList) {
		this.flowList = flowList;
	}

}
