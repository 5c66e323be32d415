/*
 * Filters and pages an in-memory list of WorkflowVO for a workflow history search. parseRequest
 * loads the paging values and filter strings from request parameters. setDirtyList then runs
 * search followed by setPageInfo, leaving the current page in flowList and the match total in
 * count. Text filters go through the inherited checkField. Date filters are day-granular ranges
 * checked against the second-precision start and end timestamps of each workflow. sort orders
 * workflows by end date, ascending.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.business.utils.DateUtil2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.RequestUtils;

public class EntityHisWFSearchVO extends WFStartedByMeSearchVO {
	private String flowName = null;
	private String userName = null;
	private String stopUserName = null;
	private String startDate1 = null;
	private String startDate2 = null;
	private String endDate1 = null;
	private String endDate2 = null;
	private int filterId = -1;
	private int start = 0;
	/**
	 * parseRequest replaces this default with 20 when the request has no "limit" parameter.
	 */
	private int limit = 10;
	private int count = 0;
	private List<WorkflowVO> flowList = new ArrayList<WorkflowVO>();

	/**
	 * dp parses the day-only filter bounds, and sp parses the workflow timestamps.
	 */
	private static String dp = "yyyy-MM-dd";
	private static String sp = "yyyy-MM-dd HH:mm:ss";

	@Override
	public void parseRequest(HttpServletRequest request) {
		setStart(RequestUtils.getIntParameter(request, "start", 0));
		setLimit(RequestUtils.getIntParameter(request, "limit", 20));

		// Each text filter falls back to its current value when the parameter is absent, so a
		// value set earlier survives.
		setFlowName(RequestUtils.getStringParameter(request, "flowName",
				getFlowName()));
		setUserName(RequestUtils.getStringParameter(request, "userName",
				getUserName()));
		setStopUserName(RequestUtils.getStringParameter(request,
				"stopUserName", getStopUserName()));
		setStartDate1(RequestUtils.getStringParameter(request, "startDate1",
				getStartDate1()));
		setStartDate2(RequestUtils.getStringParameter(request, "startDate2",
				getStartDate2()));
		setEndDate1(RequestUtils.getStringParameter(request, "endDate1",
				getEndDate1()));
		setEndDate2(RequestUtils.getStringParameter(request, "endDate2",
				getEndDate2()));
	}

	@Override
	public List<WorkflowVO> setDirtyList(List<WorkflowVO> dirtylist) {
		List<WorkflowVO> retList = null;
		// The value returned is only the current page, while count holds the full number of
		// matches.
		retList = search(dirtylist);
		setPageInfo(retList);
		return retList;
	}

	@Override
	public List<WorkflowVO> sort(List<WorkflowVO> lst) {
		Collections.sort(lst, new Comparator<WorkflowVO>() {
			private Date d1;
			private Date d2;

			@Override
			public int compare(WorkflowVO o1, WorkflowVO o2) {
				d1 = DateUtil2.parseDateSecondFormat(o1.getEndDate());
				d2 = DateUtil2.parseDateSecondFormat(o2.getEndDate());
				// Workflows without a parseable end date sort before all dated ones.
				if (d1 == null && d2 == null) {
					return 0;
				} else if (d1 == null) {
					return -1;
				} else if (d2 == null) {
					return 1;
				} else {
					return Long.compare(d1.getTime(), d2.getTime());
				}
			}
		});

		return lst;
	}

	@Override
	public List<WorkflowVO> search(List<WorkflowVO> wfs) {
		List<WorkflowVO> retWfs = new ArrayList<WorkflowVO>();
		Calendar st1 = null;
		Calendar st2 = null;
		Calendar et1 = null;
		Calendar et2 = null;
		Calendar startDate = null;
		Calendar endDate = null;
		for (WorkflowVO wfVO : wfs) {
			// A workflow is dropped as soon as any one filter fails.
			if (!checkField(wfVO.flowname, getFlowName())
					|| !checkField(wfVO.user, getUserName())
					|| !checkField(wfVO.stopusername, getStopUserName()))
				continue;

			st1 = parseDate(dp, getStartDate1());
			st2 = parseDate(dp, getStartDate2());
			// The upper day bound moves to the next midnight and excludes values at or after it. A
			// startDate2 of the 5th therefore keeps workflows started at any time on the 5th,
			// while startDate1 keeps starts at or after its midnight.
			if (st2 != null)
				st2.add(Calendar.DATE, 1);

			startDate = parseDate(sp, wfVO.getStartDate());
			// When either bound is set, a workflow whose start date is missing or unparseable is
			// excluded.
			if ((st1 != null
					&& (startDate == null || st1.getTimeInMillis() > startDate
							.getTimeInMillis()))
					|| (st2 != null && (startDate == null || st2
							.getTimeInMillis() <= startDate.getTimeInMillis())))
				continue;

			et1 = parseDate(dp, getEndDate1());
			et2 = parseDate(dp, getEndDate2());
			if (et2 != null)
				et2.add(Calendar.DATE, 1);

			endDate = parseDate(sp, wfVO.getEndDate());
			// The end-date range follows the same rules as the start-date range above.
			if ((et1 != null && (endDate == null || et1.getTimeInMillis() > endDate
					.getTimeInMillis()))
					|| (et2 != null && (endDate == null || et2
							.getTimeInMillis() <= endDate.getTimeInMillis())))
				continue;

			retWfs.add(wfVO);
		}

		return retWfs;
	}

	private Calendar parseDate(String pattern, String datestr) {
		// Returns null whenever DateUtil2 yields no date, and callers treat that as an absent
		// bound or a missing timestamp.
		Date date = DateUtil2.parseDateFormat(datestr, pattern);
		if (date == null)
			return null;

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	@Override
	public void setPageInfo(List<WorkflowVO> retList) {
		List<WorkflowVO> finalList = new ArrayList<WorkflowVO>();
		// For example, with 25 matches, start 20 and limit 10, items 20 to 24 are kept. With start
		// 30, the first 10 are kept and start is reset to 0.
		setCount(retList.size());
		if (getStart() < getCount()) {
			finalList.addAll(retList.subList(getStart(),
					Math.min(getStart() + getLimit(), getCount())));
		} else {
			finalList.addAll(retList.subList(0,
					Math.min(getLimit(), getCount())));
			setStart(0);
		}
		setFlowList(finalList);
	}

	@Override
	public String getFlowName() {
		return flowName;
	}

	@Override
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStopUserName() {
		return stopUserName;
	}

	public void setStopUserName(String stopUserName) {
		this.stopUserName = stopUserName;
	}

	@Override
	public String getStartDate1() {
		return startDate1;
	}

	@Override
	public void setStartDate1(String startDate1) {
		this.startDate1 = startDate1;
	}

	@Override
	public String getStartDate2() {
		return startDate2;
	}

	@Override
	public void setStartDate2(String startDate2) {
		this.startDate2 = startDate2;
	}

	@Override
	public String getEndDate1() {
		return endDate1;
	}

	@Override
	public void setEndDate1(String endDate1) {
		this.endDate1 = endDate1;
	}

	@Override
	public String getEndDate2() {
		return endDate2;
	}

	@Override
	public void setEndDate2(String endDate2) {
		this.endDate2 = endDate2;
	}

	@Override
	public Integer getFilterId() {
		return filterId;
	}

	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public List<WorkflowVO> getFlowList() {
		return flowList;
	}

	@Override
	public void setFlowList(List<WorkflowVO> flowList) {
		this.flowList = flowList;
	}

}
