/*
 * Builds one stored project report step by step: each public step reads project data through the
 * DAO, derives report rows and writes them under a shared report id. getBaseInfo assigns that id
 * and removes any older report of the same type and start date, so it must run before the other
 * steps. Callers set the public pjinfo and dateinfo fields beforehand; dateinfo decides which
 * dates fall inside the current or next reporting period. Each step issues its writes between
 * beginBatch and endBatch, and on any exception it logs and returns false instead of throwing.
 */
package com.galnevia.report.standard;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.report.standard.dao.StdReportDAO;
import com.galnevia.report.standard.vo.StdCalendarInfo;
import com.galnevia.report.standard.vo.StdCostInfo;
import com.galnevia.report.standard.vo.StdDateInfo;
import com.galnevia.report.standard.vo.StdMSPDayInfo;
import com.galnevia.report.standard.vo.StdPhaseInfo;
import com.galnevia.report.standard.vo.StdProjectInfo;
import com.galnevia.report.standard.vo.StdResInfo;
import com.galnevia.report.standard.vo.StdRiskInfo;
import com.galnevia.report.standard.vo.StdTaskInfo;
import com.galnevia.report.standard.vo.StdTimesheetDayInfo;
import com.galnevia.report.standard.vo.StdWorkCalendarInfo;
import com.galnevia.report.standard.vo.StdWorkItemInfo;
import com.galnevia.report.standard.vo.work.StdRptCostVO;
import com.galnevia.report.standard.vo.work.StdRptEVVO;
import com.galnevia.report.standard.vo.work.StdRptEVWeekVO;
import com.galnevia.report.standard.vo.work.StdRptPJResVO;
import com.galnevia.report.standard.vo.work.StdRptTaskVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StdReport {

	private static ILogger log = LoggerManager.getInstance().create(StdReport.class.getName());

	/**
	 * Source of every read and write; the no-argument constructor makes its own DAO, the other
	 * uses the one the caller supplies.
	 */
	private StdReportDAO dao;

	/**
	 * Never assigned in this class; the caller must set it before any step reads projectid or
	 * completepercent.
	 */
	public StdProjectInfo pjinfo;

	/**
	 * Supplies the period start and end dates and the tests (inFiscal, includeFiscal,
	 * beforeEndDate, inWeek) that place a date relative to the period.
	 */
	public StdDateInfo dateinfo;

	/**
	 * Assigned only in getBaseInfo from dao.getRptID; every set call in the later steps writes
	 * under this id.
	 */
	private long rptid;

	/**
	 * Id of the previous report of type 周报 for this project before the period start, looked up in
	 * getBaseInfo.
	 */
	private long prerptid;

	/**
	 * Greater than zero when a report of the same type and start date already exists; its rows are
	 * removed before the new cover is written.
	 */
	private long overwriterptid;

	public ArrayList actlist;

	public ArrayList subjectlist;

	/**
	 * Calendar ranges set by the caller; worktype 1 marks days as non-working and 2 as working
	 * when the period's working days are counted.
	 */
	public ArrayList calendarlist;

	private ArrayList phaselist;

	private ArrayList milestonelist;

	private ArrayList deliverlist;

	/**
	 * Planned daily work entries (taskdate, basework) for the project, loaded in getWorkInfo.
	 */
	private ArrayList msplist;

	/**
	 * Timesheet day entries for the project, loaded in getWorkInfo.
	 */
	private ArrayList mspactuallist;

	private ArrayList tasklist;

	/**
	 * Total planned work returned by vo.add(tasklist) in sumEV; sumEVWeek multiplies it by each
	 * historical percent complete.
	 */
	private double totalwork = 0;

	private ArrayList costlist;

	private ArrayList reqchglist;

	public StdReport() {
		dao = new StdReportDAO();
	}

	public StdReport(StdReportDAO dao) {
		this.dao = dao;
	}

	/**
	 * IDX0
	 * 设置封面信息
	 */
	public boolean getBaseInfo(String rpttype, long prjid, String rptname) {
		try {
			overwriterptid = dao.getOverwriteRptID(prjid, rpttype, dateinfo.getStartDate()); //同一时段，同类情况覆盖
			prerptid = dao.getPreRptID(prjid, "周报", dateinfo.getStartDate()); //取上期报告标识
			rptid = dao.getRptID();
			// The delete of the old report and the insert of the new cover are issued inside the
			// same batch.
			dao.beginBatch();
			if (overwriterptid > 0) { //如果存在相同类型，时段的报告
				// The new rptid is passed along with the old id and the project.
				dao.delRptInfo(overwriterptid, prjid, rptid); //删除该期信息
			}
			dao.setCoverInfo(rptid, prjid, rpttype, rptname, dateinfo.getStartDate(), dateinfo.getEndDate());
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			return false;
		}
	}

	/**
	 * IDX1
	 * 获取项目信息
	 */
	public boolean getProjectInfo() {
		try {
			//准备更新到报告表
			dao.beginBatch();
			dao.setProjectInfo(rptid, pjinfo, dateinfo);
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			return false;
		}
	}

	/**
	 * IDX2
	 * 获取项目的部门信息
	 */
	public boolean getDeptInfo(ArrayList deptlist) {
		try {
			dao.beginBatch();
			dao.setDeptInfo(rptid, deptlist);
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			return false;
		}
	}

	/**
	 * Folds phaselist into one range holding the earliest start and latest end; the first phase
	 * seeds both dates. Example: phases 3/1–4/30 and 2/15–3/31 give 2/15–4/30. An empty list
	 * returns both dates as null.
	 */
	private StdPhaseInfo sumSchd() {
		StdPhaseInfo info = new StdPhaseInfo();
		StdPhaseInfo eachphase;
		for (Iterator iter = phaselist.iterator(); iter.hasNext();) {
			eachphase = (StdPhaseInfo) iter.next();
			if (info.startdate == null) {
				info.startdate = eachphase.startdate;
				info.enddate = eachphase.enddate;
			}
			else {
				if (eachphase.startdate.before(info.startdate)) {
					info.startdate = eachphase.startdate;
				}
				if (eachphase.enddate.after(info.enddate)) {
					info.enddate = eachphase.enddate;
				}
			}
		}
		return info;
	}

	private void sumMilestone(ArrayList list, double minvalue, double maxvalue) {
		StdPhaseInfo eachphase;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			eachphase = (StdPhaseInfo) iter.next();
			// inFiscal's result is shifted up by one before it is stored.
			eachphase.thismonth = dateinfo.inFiscal(eachphase.startdate) + 1; //本月是季度几个里程碑
			eachphase.setStatName(dateinfo.getCreateDate(), minvalue, maxvalue);
		}
	}

	/**
	 * IDX3
	 * 获取项目计划进度信息
	 */
	public boolean getSchdInfo() {
		try {
			// Type 0 feeds the overall schedule range, type 3 the milestones and type 2 the
			// deliverables.
			phaselist = dao.getPhaseInfo(pjinfo.projectid, 0); //项目阶段同日历时段
			milestonelist = dao.getPhaseInfo(pjinfo.projectid, 3);
			deliverlist = dao.getPhaseInfo(pjinfo.projectid, 2);
			// Both bounds are passed unchanged to every setStatName call below.
			double minvalue = dao.getMMDay("minvalue", 13); //获取最小micro day
			double maxvalue = dao.getMMDay("maxvalue", 13); //获取最大micro day
			//phaselist中汇总计划开始，计划结束日期
			StdPhaseInfo sumphaseinfo = sumSchd();
			sumMilestone(milestonelist, minvalue, maxvalue); //分析本月是季度几个里程碑，设置表格颜色
			sumMilestone(deliverlist, minvalue, maxvalue);
			//准备更新到报告表
			dao.beginBatch();
			dao.setSchdInfo(rptid, pjinfo.projectid, dateinfo.getCurYear(), sumphaseinfo.startdate, sumphaseinfo.enddate);
			dao.setMilestoneInfo(rptid, pjinfo.projectid, milestonelist);
			dao.setDeliveryInfo(rptid, pjinfo.projectid, deliverlist);
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			return false;
		}
	}

	/**
	 * Keeps the tasks whose planned range includeFiscal accepts and, for each kept task, feeds
	 * addMonthWork every planned entry dated up to the period end. The entries are not filtered by
	 * task here; each kept task receives the whole msplist up to that date. A null tasklist is
	 * replaced by an empty list.
	 */
	private ArrayList sumTask() {
		ArrayList list = new ArrayList();
		StdRptTaskVO vo;
		StdMSPDayInfo info;
		if (tasklist == null) {
			tasklist = new ArrayList();
		}
		for (Iterator iter = tasklist.iterator(); iter.hasNext();) {
			StdTaskInfo task_vo = (StdTaskInfo) iter.next();
			if (dateinfo.includeFiscal(task_vo.planstartdate, task_vo.planenddate)) {
				vo = new StdRptTaskVO(task_vo);
				for (int i = 0; i < msplist.size(); i++) {
					info = (StdMSPDayInfo) msplist.get(i);
					if (dateinfo.beforeEndDate(info.taskdate)) {
						vo.addMonthWork(info);
					}
				}
				list.add(vo);
			}
		}
		return list;
	}

	/**
	 * Same as sumTask but for the next period. It does not guard against a null tasklist;
	 * getWorkInfo calls sumTask first, which replaces null with an empty list.
	 */
	private ArrayList sumNextTask() {
		ArrayList list = new ArrayList();
		StdRptTaskVO vo;
		StdMSPDayInfo info;
		for (Iterator iter = tasklist.iterator(); iter.hasNext();) {
			StdTaskInfo task_vo = (StdTaskInfo) iter.next();
			if (dateinfo.includeNextFiscal(task_vo.planstartdate, task_vo.planenddate)) {
				vo = new StdRptTaskVO(task_vo);
				for (int i = 0; i < msplist.size(); i++) {
					info = (StdMSPDayInfo) msplist.get(i);
					if (dateinfo.beforeNextEndDate(info.taskdate)) {
						vo.addMonthWork(info);
					}
				}
				list.add(vo);
			}
		}
		return list;
	}

	/**
	 * Planned entries up to the period end go into the totals, and timesheet entries up to the
	 * period end go into the cumulative actuals. Entries with inFiscal equal to 0 also go into
	 * this month's figures, so one entry can be counted in both. prelast is stored as lastev.
	 */
	private StdRptEVVO sumEV(double prelast, boolean isworkincover) {
		StdRptEVVO vo=new StdRptEVVO();
		StdMSPDayInfo info;
		totalwork = vo.add(tasklist);
		for (Iterator iter = msplist.iterator(); iter.hasNext();) {
			info = (StdMSPDayInfo) iter.next();
			if (dateinfo.beforeEndDate(info.taskdate)) {
				vo.add(info);
			}
		}
		StdTimesheetDayInfo info2;
		for (Iterator iter = mspactuallist.iterator(); iter.hasNext();) {
			info2 = (StdTimesheetDayInfo) iter.next();
			if (dateinfo.beforeEndDate(info2.timesheetdate)) {
				vo.add(info2, isworkincover);
			}
			if (dateinfo.inFiscal(info2.timesheetdate) == 0) {
				vo.addThisMonth(info2, isworkincover);
			}
		}
		vo.lastev = prelast;
		return vo;
	}

	/**
	 * Compares only year, month and day in the local time zone and ignores the time of day, so
	 * 10:00 and 18:00 on the same day give false.
	 */
	private boolean before(Date d1, Date d2){
		int y1,y2,m1,m2,d11,d22;
		y1=d1.getYear();
		m1=d1.getMonth();
		d11=d1.getDate();
		y2=d2.getYear();
		m2=d2.getMonth();
		d22=d2.getDate();
		if(y1<y2)return true;
		if(y1==y2){
			if(m1<m2)return true;
			if(m1==m2){
				if(d11<d22)return true;
			}
		}
		return false;
	}

	/**
	 * Copies the historical points dated before the period end day with pv reset to 0 and ev =
	 * totalwork × pc / 100 (400 × 25 / 100 = 100). It then appends a period-end point carrying
	 * sumevvo's totals. After that, each planned entry adds its basework either to an earlier
	 * point or to a future weekly point.
	 */
	private ArrayList sumEVWeek(ArrayList evlist, StdRptEVVO sumevvo) {
		ArrayList list = new ArrayList();
		StdRptEVWeekVO vo;
		StdRptEVWeekVO lastvo = null;
		StdMSPDayInfo info;
		StdRptEVWeekVO _vo;
		for (int i = 0; i < evlist.size(); i++) {
			_vo = (StdRptEVWeekVO) evlist.get(i);
			if (before(_vo.graphdate,dateinfo.getEndDate())) {
				vo = new StdRptEVWeekVO();
				vo.pc = _vo.pc;
				vo.pv = 0;
				vo.ac = _vo.ac;
				vo.ev = totalwork * vo.pc / 100;
				vo.graphdate = _vo.graphdate;
				list.add(vo);
			}
		}
		vo = new StdRptEVWeekVO();
		vo.pc = sumevvo.getPC();
		vo.pv = sumevvo.getPV();
		vo.ac = sumevvo.getAC();
		vo.ev = sumevvo.getEV(vo.pc);
		vo.graphdate = dateinfo.getEndDate();
		list.add(vo);
		// evsize marks where the future weekly points start; the period-end point sits at evsize -
		// 1.
		int evsize = list.size(); //原始数据
		int curindex = -1;
		int curindex_pv;
		for (Iterator iter = msplist.iterator(); iter.hasNext();) {
			info = (StdMSPDayInfo) iter.next();
			curindex_pv = dateinfo.inWeek(info.taskdate);
			if (curindex_pv == 0) { //本周
				continue;
			}
			else if (curindex_pv < 0) { //历史周，必须在开始表格前的
				for (int cury = 0; cury < evsize - 1; cury++) {
					_vo = (StdRptEVWeekVO) list.get(cury);
					if (_vo.graphdate.compareTo(StdDateInfo.getWeekEndDate(info.taskdate)) == 0) { //同一周
						_vo.pv += info.basework;
						break;
					}
				}
				continue; //跳过，以后的点，不设置
			}
			else {
				// Converts a day offset into a week index: offsets 1–7 give 0 and 8–14 give 1 (7 →
				// 1 − 1 = 0, 8 → 1 + 0 = 1).
				curindex_pv = curindex_pv / 7 + (curindex_pv % 7 == 0 ? -1 : 0); //同一周
			}
			// A new point opens only when the week index differs from the previous entry's, so the
			// weeks come out in order only if msplist is in date order.
			if (curindex_pv != curindex) { //新的一周
				vo = new StdRptEVWeekVO();
				vo.ac = -1;
				vo.ev = -1;
				vo.pc = sumevvo.getPC();
				vo.graphdate = StdDateInfo.getWeekEndDate(info.taskdate);
				// Seeding pv from the previous future point, or from the period total for the
				// first one, makes the future pv values cumulative.
				vo.pv = lastvo == null ? sumevvo.getPV() : lastvo.pv;
				list.add(vo);
				curindex = curindex_pv;
			}
			else {
				// The index evsize + curindex is capped at the last point in the list.
				vo = (StdRptEVWeekVO) list.get(evsize + curindex > list.size() - 1 ? list.size() - 1 : evsize + curindex);
			}
			vo.pv += info.basework;
			lastvo = vo;
		}
		return list;
	}

	/**
	 * Takes ev and this month's ev at the project's completepercent and this month's actual work
	 * from sum_ev. It adds this month's project timesheets through add and each resource's own
	 * timesheets through addRes. It then counts the period's working days and passes them to
	 * setDays.
	 */
	private StdRptPJResVO sumPJRes(StdRptEVVO sum_ev, ArrayList resid, boolean isworkincover) {
		StdRptPJResVO vo = new StdRptPJResVO();
		StdTimesheetDayInfo info;
		vo.ev = sum_ev.getEV(pjinfo.completepercent);
		vo.monthev = sum_ev.getThismonthEV(pjinfo.completepercent);
		vo.actualwork = sum_ev.getThismonthActual();
		for (Iterator iter = mspactuallist.iterator(); iter.hasNext();) {
			info = (StdTimesheetDayInfo) iter.next();
			if (dateinfo.inFiscal(info.timesheetdate) == 0) {
				vo.add(info, isworkincover);
			}
		}
		// Each resource id must be a Long; each id costs one DAO query.
		for (int i = 0; i < resid.size(); i++) {
			long rid = ((Long) resid.get(i)).longValue();
			ArrayList list = dao.getResTimesheetInfo(rid);
			for (int j = 0; j < list.size(); j++) {
				info = (StdTimesheetDayInfo) list.get(j);
				if (dateinfo.inFiscal(info.timesheetdate) == 0) {
					vo.addRes(info, isworkincover);
				}
			}
		}
		//计算工作日
		StdWorkCalendarInfo wcalinfo = new StdWorkCalendarInfo(dateinfo.getStartDate(), dateinfo.getEndDate());
		StdCalendarInfo caldayinfo;
		for (Iterator iter = calendarlist.iterator(); iter.hasNext();) {
			caldayinfo = (StdCalendarInfo) iter.next();
			// Calendar types other than 1 and 2 are ignored.
			if (caldayinfo.worktype == 1) {
				wcalinfo.setNotWorkDay(caldayinfo.startdate, caldayinfo.enddate);
			}
			else if (caldayinfo.worktype == 2) {
				wcalinfo.setWorkDay(caldayinfo.startdate, caldayinfo.enddate);
			}
		}
		// The resource count is resid.size(), so a duplicated id counts twice.
		vo.setDays(wcalinfo.getWorkDays(), resid.size());
		return vo;
	}

	/**
	 * Sums hours per activity and user for this month's entries only, using worktime plus
	 * overtime: 8 + 2 gives 10.
	 */
	private StdResInfo sumResInfo(ArrayList actres) {
		StdResInfo vo = new StdResInfo(actlist);
		StdTimesheetDayInfo info;
		for (Iterator iter = actres.iterator(); iter.hasNext();) {
			info = (StdTimesheetDayInfo) iter.next();
			if (dateinfo.inFiscal(info.timesheetdate) == 0) {
				vo.add(info.activity, info.userid, info.worktime + info.overtime);
			}
		}
		return vo;
	}

	/**
	 * IDX4
	 * 获取项目工作信息
	 */
	public boolean getWorkInfo() {
		try {
			msplist = dao.getMSPInfo(pjinfo.projectid);
			tasklist = dao.getTaskInfo(pjinfo.projectid);
			mspactuallist = dao.getMSPTimesheetInfo(pjinfo.projectid);
			// sumTask must run before sumNextTask because it replaces a null tasklist.
			ArrayList thistask = sumTask();
			ArrayList nexttask = sumNextTask();
			//准备更新到报告表
			dao.beginBatch();
			// The empty suffix stores this period's tasks and "next" stores the next period's.
			dao.setWorkMonthInfo(rptid, pjinfo.projectid, thistask, "");
			dao.setWorkMonthInfo(rptid, pjinfo.projectid, nexttask, "next");
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			return false;
		}
	}

	/**
	 * For each resource, rows from getResTimesheetInfo go through addRes and rows from
	 * getResTimesheetInfo2 go through add. Both are limited to entries with inFiscal equal to 0,
	 * and working days are counted the same way as in sumPJRes.
	 */
	private StdRptPJResVO sumDeptRes(ArrayList resid, boolean isworkincover) {
		StdRptPJResVO vo = new StdRptPJResVO();
		StdTimesheetDayInfo info;
		for (int i = 0; i < resid.size(); i++) {
			long rid = ((Long) resid.get(i)).longValue();
			ArrayList list = dao.getResTimesheetInfo(rid);
			for (int j = 0; j < list.size(); j++) {
				info = (StdTimesheetDayInfo) list.get(j);
				if (dateinfo.inFiscal(info.timesheetdate) == 0) {
					vo.addRes(info, isworkincover);
				}
			}
			list = dao.getResTimesheetInfo2(rid);
			for (int j = 0; j < list.size(); j++) {
				info = (StdTimesheetDayInfo) list.get(j);
				if (dateinfo.inFiscal(info.timesheetdate) == 0) {
					vo.add(info, isworkincover);
				}
			}
		}
		//计算工作日
		StdWorkCalendarInfo wcalinfo = new StdWorkCalendarInfo(dateinfo.getStartDate(), dateinfo.getEndDate());
		StdCalendarInfo caldayinfo;
		for (Iterator iter = calendarlist.iterator(); iter.hasNext();) {
			caldayinfo = (StdCalendarInfo) iter.next();
			if (caldayinfo.worktype == 1) {
				wcalinfo.setNotWorkDay(caldayinfo.startdate, caldayinfo.enddate);
			}
			else if (caldayinfo.worktype == 2) {
				wcalinfo.setWorkDay(caldayinfo.startdate, caldayinfo.enddate);
			}
		}
		vo.setDays(wcalinfo.getWorkDays(), resid.size());
		return vo;
	}

	/**
	 * IDX5
	 * 获取部门工作信息
	 */
	public boolean getDeptWorkInfo(long deptid) {
		try {
			// Read once and passed to every add and addRes call below.
			boolean isworkincover=dao.isworkIncOver();
			ArrayList thisresid = dao.getDeptResInfo(deptid);
			StdRptPJResVO pjresvo = sumDeptRes(thisresid, isworkincover);
			//准备更新到报告表
			dao.beginBatch();
			dao.setDeptResWorkInfo(rptid, deptid, pjresvo);
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			return false;
		}
	}

	/**
	 * Groups cost rows by financetype into one VO per type. Every row goes through add; a row
	 * whose inFiscal against the period start is 0 also counts toward the month and the running
	 * sum, and a negative result counts toward the sum only. Example: two rows of one type, one
	 * current and one earlier, give a single VO whose sum holds both and whose month holds only
	 * the current row.
	 */
	private ArrayList sumCost() {
		ArrayList list = new ArrayList();
		HashMap map = new HashMap();
		StdRptCostVO vo = null;
		StdCostInfo info;
		Object obj = null;
		for (Iterator iter = costlist.iterator(); iter.hasNext();) {
			info = (StdCostInfo) iter.next();
			obj = map.get(info.financetype);
			if (obj == null) {
				vo = new StdRptCostVO();
				vo.financetype = info.financetype;
				map.put(info.financetype, vo);
			}
			else {
				vo = (StdRptCostVO) obj;
			}
			vo.add(info);
			int ffd = info.inFiscal(dateinfo.getStartDate());
			if (ffd == 0) {
				vo.addMonth(info);
				vo.addSum(info);
			}
			else if (ffd < 0) {
				vo.addSum(info);
			}
		}
		// Output order follows the HashMap, not the order of costlist.
		list.addAll(map.values());
		return list;
	}

	/**
	 * IDX6
	 * 获取经费投入信息
	 */
	public boolean getCostInfo() {
		try {
			costlist = dao.getCostInfo(pjinfo.projectid);
			ArrayList sumlist = sumCost();
			dao.beginBatch();
			dao.setCostInfo(rptid, pjinfo.projectid, sumlist);
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			return false;
		}
	}

	/**
	 * IDX7
	 * 获取变更请求实例
	 */
	public boolean getReqchgInfo() {
		try {
			reqchglist = dao.getReqchgInfo(pjinfo.projectid);
			dao.beginBatch();
			dao.setReqchgInfo(rptid, pjinfo.projectid, reqchglist);
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			return false;
		}
	}

	/**
	 * IDX8
	 * 获取风险管理信息
	 */
	public boolean getRiskInfo() {
		try {
			// These two thresholds are applied to every risk through setHuge before the rows are
			// written.
			double limitobviousprobavlue = 9.0;
			double limitobvioushazardvalue = 17.0;
			ArrayList rslist = dao.getRiskInfo(pjinfo.projectid);
			StdRiskInfo info;
			for (Iterator iter = rslist.iterator(); iter.hasNext();) {
				info = (StdRiskInfo) iter.next();
				info.setHuge(limitobviousprobavlue, limitobvioushazardvalue);
			}
			//准备更新到报告表
			dao.beginBatch();
			dao.setRiskInfo(rptid, pjinfo.projectid, rslist);
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// This step and the two below log failures at error level, where earlier steps log
			// them as fatal.
			log.error(e.getMessage());
			return false;
		}
	}

	/**
	 * IDX9
	 * 获取问题管理信息
	 */
	public boolean getQuestionInfo() {
		try {
			ArrayList qslist = dao.getQuestionInfo(pjinfo.projectid);
			//准备更新到报告表
			dao.beginBatch();
			dao.setQuestionInfo(rptid, pjinfo.projectid, qslist);
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			return false;
		}
	}

	/**
	 * IDX10
	 * 获取其他信息（与绩效无关）
	 * 可以被重置
	 */
	public boolean getOtherInfo() {
		try {
			//恢复被覆盖报告中保存的编号、备注
			dao.beginBatch();
			dao.addOthers(rptid, pjinfo, dateinfo);
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			return false;
		}
	}

	/**
	 * IDX11
	 * 获取工作绩效审计信息
	 */
	public boolean getWorkItemInfo() {
		try {
			//准备更新到报告表
			dao.beginBatch();
			// The batch is already open while the configured work item list is read.
			WorkitemConfiguration w=new WorkitemConfiguration();
			List workitemList=w.getWorkitemList();
			for(int i=0;i<workitemList.size();i++) {
				String obj=workitemList.get(i).toString();
				// Each entry's string form is parsed as an int; a non-numeric entry throws
				// NumberFormatException, which exits through the catch before endBatch.
				if(EntityUtils.isWorkitem4vp(Integer.parseInt(obj))) {
					ArrayList wilist = dao.getWorkItemInfo(pjinfo.projectid,Integer.parseInt(obj));
					for(StdWorkItemInfo info : (ArrayList<StdWorkItemInfo>) wilist) {
						// One write per work item, all inside the single batch opened above.
						dao.setWorkItemInfo(rptid, pjinfo.projectid, info);
					}
				}
			}
			dao.endBatch();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			return false;
		}
	}
}
