/*
 * Reads the parts of one project's periodic report from report tables and hands them back as JSON,
 * beans or raw row maps. Every query method builds an SQL string with projectId and the report id
 * iid written into it. It runs the string through the DBManager's executeQueryVector3LowerCase and
 * reads each row as a Hashtable keyed by lower-case column alias. weeklyList pages through a
 * project's report periods, and the other methods fetch one report's header, tasks, phases,
 * problems, risks and hours. The list methods return null, not an empty list, when no rows match.
 */
package com.galnevia.second.report.pjweek.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.second.report.pjweek.bean.CurrHour;
import com.galnevia.second.report.pjweek.bean.CurrPhase;
import com.galnevia.second.report.pjweek.bean.CurrProblem;
import com.galnevia.second.report.pjweek.bean.CurrRisk;
import com.galnevia.second.report.pjweek.bean.CurrWeekTask;
import com.galnevia.second.report.pjweek.bean.NextWeekTask;
import com.galnevia.second.report.pjweek.bean.ProjectBaseInfo;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WeeklyReportDao {

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Connection holder used by every method here; only the one-argument constructor sets it.
	 */
	private DBManager dbm;

	public void openConnection() throws SQLException {
		dbm.newConnection();
	}

	public WeeklyReportDao(DBManager dbm) {
		this.dbm = dbm;
	}

	public WeeklyReportDao() {
	}

	public void closeConnection() {
		dbm.closeConnection();
	}

	/**
	 * Returns one page of a project's report periods, newest first, as a JSON string; startRow and
	 * endRow are 1-based inclusive positions in that ordering.
	 */
	public String weeklyList(int projectId, int startRow, int endRow, int stype)
			throws SQLException, Exception {
		JSONObject reObj = new JSONObject();
		JSONArray arr = new JSONArray();
		StringBuilder builder = new StringBuilder();
		// stype 3 joins the periods to per_monthly_rpt_info instead of cdm_rpt_project; the two
		// branches differ only in that table name.
		if (3 == stype) {// 月度管理报告
			builder.append("select wk.iid, p.projectid,");
			builder.append(" to_char(wk.dbegin,'yyyy.mm.dd') dbegin,");
			builder.append("  to_char(wk.dend,'yyyy.mm.dd') dend");
			builder.append(" from per_monthly_rpt_info p, cdm_rpt_weeks wk");
			builder.append(" where p.iid = wk.iid and p.projectid = ");
			builder.append(projectId);
			// stype is written inside quotes, so wk.stype is compared as text, e.g. '3'.
			builder.append(" and wk.stype = '");
			builder.append(stype);
			builder.append("' order by dbegin desc");
		} else {
			builder.append("select wk.iid, p.projectid,");
			builder.append(" to_char(wk.dbegin,'yyyy.mm.dd') dbegin,");
			builder.append("  to_char(wk.dend,'yyyy.mm.dd') dend");
			builder.append(" from cdm_rpt_project p, cdm_rpt_weeks wk");
			builder.append(" where p.iid = wk.iid and p.projectid = ");
			builder.append(projectId);
			builder.append(" and wk.stype = '");
			builder.append(stype);
			builder.append("' order by dbegin desc");
		}

		// Oracle rownum paging: the middle select numbers the sorted rows and stops at endRow, and
		// the outer select keeps rn >= startRow, because rownum cannot be filtered from below
		// where it is assigned. E.g. startRow 11 and endRow 20 give rows 11 through 20 in order.
		String sql = "select rn, iid, projectid, dbegin, dend from ("
				+ "select rownum rn, iid, projectid, dbegin, dend from ("
				+ builder.toString() + ") t where rownum <= " + endRow
				+ ") where rn >= " + startRow + " order by rn";

		Vector v = dbm.executeQueryVector3LowerCase(sql);
		if (v != null && !v.isEmpty()) {
			for (int i = 0; i < v.size(); i++) {
				Hashtable ht = (Hashtable) v.get(i);
				JSONObject obj = new JSONObject();
				String begin = (String) ht.get("dbegin");
				String end = (String) ht.get("dend");
				// index is the rn row number from the paging query, so it keeps counting across
				// pages instead of restarting at 1.
				obj.put("index", ht.get("rn"));
				obj.put("iid", ht.get("iid"));
				obj.put("projectId", ht.get("projectid"));
				obj.put("begin", begin);
				obj.put("end", end);
				// Joins the two dotted dates with a hyphen, giving the form yyyy.mm.dd-yyyy.mm.dd.
				obj.put("beginAndEnd", begin + '-' + end);
				arr.add(obj);
			}
		}
		// The count uses the same join and filters without paging, so totalProperty is the full
		// number of periods for this project and stype. That lets the caller work out the page
		// count.
		String countSql = "select count(p.iid) from "
				+ (3 == stype ? "per_monthly_rpt_info" : "cdm_rpt_project") + " p,"
				+ " cdm_rpt_weeks wk " + "where p.iid = wk.iid "
				+ "and p.projectid = " + projectId + " and wk.stype = '"
				+ stype + "'";
		int rowCount = dbm.executeQueryInt(countSql);
		reObj.put("successProperty", "true");
		reObj.put("totalProperty", "" + rowCount);
		reObj.put("root", arr);

		return reObj.toString();
	}

	/**
	 * Loads the header fields of one report; returns null when no cdm_rpt_project row matches both
	 * iid and projectId, and otherwise reads only the first row.
	 */
	public ProjectBaseInfo getProjectInfoById(int projectId, int iid)
			throws SQLException, Exception {
		ProjectBaseInfo pbi = null;

		String sql = "select"
				+ " p.projectid, p.projectcode, p.projectname, p.departmentname,"
				+ " p.sstage, p.sstate, p.slamp1, p.slamp2, p.slamp3, p.slamp4,"
				+ " to_char(p.dplanbegin,'yyyy-mm-dd') dplanbegin, to_char(p.dplanend, 'yyyy-mm-dd') dplanend,"
				+ " to_char(p.ddate,'yyyy-MM-dd hh24:mi:ss') ddate,"
				+ " to_char(p.dfstbegin, 'yyyy-mm-dd') dfstbegin, to_char(p.dfstend,'yyyy-mm-dd') dfstend,"
				+ " p.pmname, p.fplanpercent, p.factpercent, p.weekdesc"
				+ " from cdm_rpt_project p" + " where p.iid = " + iid
				+ " and p.projectid = " + projectId;

		Vector v = dbm.executeQueryVector3LowerCase(sql);
		if (v != null && !v.isEmpty()) {
			Hashtable ht = (Hashtable) v.get(0);
			pbi = new ProjectBaseInfo();

			pbi.setProjectCode((String) ht.get("projectcode"));
			pbi.setProjectName((String) ht.get("projectname"));
			pbi.setDeptName((String) ht.get("departmentname"));
			pbi.setCurphase((String) ht.get("sstage"));
			pbi.setStatus((String) ht.get("sstate"));
			pbi.setZhiShiDeng1((String) ht.get("slamp1"));
			pbi.setZhiShiDeng2((String) ht.get("slamp2"));
			pbi.setZhiShiDeng3((String) ht.get("slamp3"));
			pbi.setZhiShiDeng4((String) ht.get("slamp4"));
			pbi.setPlanStartTime((String) ht.get("dplanbegin"));
			pbi.setPlanEndTime((String) ht.get("dplanend"));
			// The same ddate column, formatted with time of day, fills both the report time here
			// and ddate below.
			pbi.setReportTime((String) ht.get("ddate"));
			pbi.setYuCeStartTime((String) ht.get("dfstbegin"));
			pbi.setYuCeEndTime((String) ht.get("dfstend"));
			pbi.setProjectMgr((String) ht.get("pmname"));
			pbi.setPlanComppletePer((String) ht.get("fplanpercent"));
			pbi.setFactCompletePer((String) ht.get("factpercent"));
			pbi.setProjectDesc((String) ht.get("weekdesc"));
			pbi.setDdate((String) ht.get("ddate"));

		}
		return pbi;
	}

	/**
	 * 本周完成任务
	 * 
	 * @param projectId
	 * @param iid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public List<CurrWeekTask> queryCurrWeekTasks(int projectId, int iid)
			throws SQLException, Exception {
		// Stays null unless the query returns rows.
		List<CurrWeekTask> cwts = null;
		// The left outer join keeps report tasks that have no matching tk_baseinfo row.
		String sql = "select t.taskid,taskname taskname, t.slamp,"
				+ " to_char(t.dplanbegin,'yyyy-mm-dd') dplanbegin, to_char(t.dplanend,'yyyy-mm-dd') dplanend,"
				+ " t.fpercent, to_char(t.dactbegin,'yyyy-mm-dd') dactbegin, to_char(t.dactend,'yyyy-mm-dd') dactend,"
				+ " t.sperson,t.msg " + " from cdm_rpt_curtask t left outer join tk_baseinfo tb on t.taskid=tb.taskid" + "  where t.iid = " + iid
				+ " and t.projectid = " + projectId;
		Vector v = dbm.executeQueryVector3LowerCase(sql);

		if (v != null && !v.isEmpty()) {
			cwts = new ArrayList<CurrWeekTask>();
			for (int j = 0; j < v.size(); j++) {
				Hashtable ht = (Hashtable) v.get(j);
				CurrWeekTask cwt = new CurrWeekTask();

				// The task code is filled from the taskname column.
				cwt.setTaskCode((String) ht.get("taskname"));
				cwt.setZhiShiDeng((String) ht.get("slamp"));
				cwt.setResource((String) ht.get("sperson"));
				cwt.setPlanStartTime((String) ht.get("dplanbegin"));
				cwt.setPlanEndTime((String) ht.get("dplanend"));
				cwt.setFactStartTime((String) ht.get("dactbegin"));
				cwt.setFactEndTime((String) ht.get("dactend"));
				cwt.setFactCompletePer((String) ht.get("fpercent"));
				// Each check cuts the message before one fixed marker phrase, and later checks
				// only search what is left. The net effect keeps the text before the earliest of
				// the four markers. E.g. "abc" followed by any marker and more text becomes "abc".
				String msg = (String) ht.get("msg");
				if (msg.indexOf("更改完成情况") != -1)
					msg = msg.substring(0, msg.indexOf("更改完成情况"));
				if (msg.indexOf("更改任务完成") != -1)
					msg = msg.substring(0, msg.indexOf("更改任务完成"));
				if (msg.indexOf("更改预计完成日期") != -1)
					msg = msg.substring(0, msg.indexOf("更改预计完成日期"));
				if (msg.indexOf("评价工作状况") != -1)
					msg = msg.substring(0, msg.indexOf("评价工作状况"));
				cwt.setMsg(msg);
				cwts.add(cwt);
			}
		}
		return cwts;
	}

	/**
	 * 下周计划任务
	 * 
	 * @param projectId
	 * @param iid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public List<NextWeekTask> queryNextWeekTasks(int projectId, int iid)
			throws SQLException, Exception {
		// Stays null unless the query returns rows.
		List<NextWeekTask> nwts = null;
		// Same shape as the current-week query but on cdm_rpt_nexttask and without the msg column.
		String sql = "select t.taskid, taskname taskname,t.slamp,"
				+ " to_char(t.dplanbegin,'yyyy-mm-dd') dplanbegin, to_char(t.dplanend,'yyyy-mm-dd') dplanend,"
				+ " t.fpercent, to_char(t.dactbegin,'yyyy-mm-dd') dactbegin, to_char(t.dactend,'yyyy-mm-dd') dactend,"
				+ " t.sperson " + " from cdm_rpt_nexttask t left outer join tk_baseinfo tb on t.taskid=tb.taskid" + "  where t.iid = " + iid + " and t.projectid = " + projectId;
		Vector v = dbm.executeQueryVector3LowerCase(sql);
		if (v != null && !v.isEmpty()) {
			nwts = new ArrayList<NextWeekTask>();
			for (int i = 0; i < v.size(); i++) {
				Hashtable ht = (Hashtable) v.get(i);
				NextWeekTask nwt = new NextWeekTask();
				nwt.setTaskCode((String) ht.get("taskname"));
				nwt.setZhiShiDeng((String) ht.get("slamp"));
				nwt.setResource((String) ht.get("sperson"));
				nwt.setPlanStartTime((String) ht.get("dplanbegin"));
				nwt.setPlanEndTime((String) ht.get("dplanend"));
				nwt.setFactStartTime((String) ht.get("dactbegin"));
				nwt.setFactEndTime((String) ht.get("dactend"));
				// fpercent goes into the planned completion percentage here, whereas the
				// current-week tasks store it as actual completion.
				nwt.setPlanCompletePer((String) ht.get("fpercent"));
				nwts.add(nwt);
			}
		}
		return nwts;
	}

	/**
	 * 项目阶段
	 * 
	 * @param projectId
	 * @param iid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public List<CurrPhase> queryPhases(int projectId, int iid)
			throws SQLException, Exception {
		List<CurrPhase> cphases = null;
		// Rows are ordered by planned begin date, so the list runs in planned phase order.
		String sql = "select schdindicator,schdindicatorval,ph.phasename, ph.phasetype,"
				+ " to_char(ph.dplanbegin,'yyyy-mm-dd') dplanbegin, to_char(ph.dplanend,'yyyy-mm-dd') dplanend,"
				+ " to_char(ph.daclbegin,'yyyy-mm-dd') daclbegin, to_char(ph.daclend,'yyyy-mm-dd') daclend,"
				+ " ph.state,ph.remark2 from cdm_rpt_curphase ph where ph.projectid = "
				+ projectId + " and ph.iid = " + iid + " order by ph.dplanbegin";
		Vector v = dbm.executeQueryVector3LowerCase(sql);
		if (v != null && !v.isEmpty()) {
			cphases = new ArrayList<CurrPhase>();
			for (int i = 0; i < v.size(); i++) {
				Hashtable ht = (Hashtable) v.get(i);
				CurrPhase cp = new CurrPhase();

				cp.setDaclBegin((String) ht.get("daclbegin"));
				cp.setDaclEnd((String) ht.get("daclend"));
				cp.setDplanBegin((String) ht.get("dplanbegin"));
				cp.setDplanEnd((String) ht.get("dplanend"));
				cp.setPhaseName((String) ht.get("phasename"));
				cp.setPhaseType((String) ht.get("phasetype"));
				cp.setState((String) ht.get("state"));
				// The slamp fields are filled from the schdindicator columns.
				cp.setSlamp((String) ht.get("schdindicator"));
				cp.setSlampValue((String) ht.get("schdindicatorval"));
				cp.setRemark2((String) ht.get("remark2"));
				cphases.add(cp);
			}
		}
		return cphases;
	}

	/**
	 * Lists one report's problems. The left join to workitem_91 on the problem id supplies code
	 * and name, which stay null for problems without a work item.
	 */
	public List<CurrProblem> queryProblems(int projectId, int iid)
			throws SQLException, Exception {
		List<CurrProblem> cps = null;
		// problemid is selected but not copied into the bean.
		String sql = "select cp.problemid,w.code,w.name,cp.sperson,cp.yzcd,to_char(cp.ddate,'yyyy-MM-dd') ddate,"
				+ "\u3000 to_char(cp.reqfinishdate,'yyyy-MM-dd') reqfinishdate, "
				+ "cp.stype,cp.measures,cp.state,cp.remark " +

				" from cdm_rpt_curproblem cp" +
				" left join workitem_91 w on w.id = cp.problemid" +

				"   where cp.projectid = " + projectId + " and cp.iid = " + iid;
		Vector v = dbm.executeQueryVector3LowerCase(sql);
		if (v != null && !v.isEmpty()) {
			cps = new ArrayList<CurrProblem>();
			for (int i = 0; i < v.size(); i++) {
				Hashtable ht = (Hashtable) v.get(i);
				CurrProblem cp = new CurrProblem();
				cp.setCode((String) ht.get("code"));
				cp.setName((String) ht.get("name"));
				cp.setYzcd((String) ht.get("yzcd"));
				cp.setReqfinishdate((String) ht.get("reqfinishdate"));
				cp.setRemark((String) ht.get("remark"));
				cp.setDate((String) ht.get("ddate"));
				cp.setMeasures((String) ht.get("measures"));
				cp.setPerson((String) ht.get("sperson"));
				cp.setState((String) ht.get("state"));
				cp.setType((String) ht.get("stype"));
				cps.add(cp);
			}
		}
		return cps;
	}

	/**
	 * Lists one report's risks the same way as problems, joining workitem_92 on the risk id; there
	 * is no ddate column here.
	 */
	public List<CurrRisk> queryRisks(int projectId, int iid)
			throws SQLException, Exception {
		List<CurrRisk> crs = null;
		String sql = "select cr.riskid,w.code,w.name,cr.sperson,cr.yzcd,to_char(cr.reqfinishdate,'yyyy-MM-dd') reqfinishdate, "
				+
				" cr.stype,cr.measures,cr.state,cr.remark " +

				" from cdm_rpt_currisk cr" +
				" left join workitem_92 w on w.id = cr.riskid" +

				"  where cr.projectid = " + projectId + " and cr.iid = " + iid;
		Vector v = dbm.executeQueryVector3LowerCase(sql);
		if (v != null && !v.isEmpty()) {
			crs = new ArrayList<CurrRisk>();
			for (int i = 0; i < v.size(); i++) {
				Hashtable ht = (Hashtable) v.get(i);
				CurrRisk cr = new CurrRisk();
				cr.setCode((String) ht.get("code"));
				cr.setName((String) ht.get("name"));
				cr.setPerson((String) ht.get("sperson"));
				cr.setYzcd((String) ht.get("yzcd"));
				cr.setReqfinishdate((String) ht.get("reqfinishdate"));
				cr.setType((String) ht.get("stype"));
				cr.setMeasures((String) ht.get("measures"));
				cr.setState((String) ht.get("state"));
				cr.setRemark((String) ht.get("remark"));
				crs.add(cr);
			}
		}
		return crs;
	}

	/**
	 * Returns one row per resource-type name and fplan value, with factl, ftime, fovertime and
	 * fdeviation summed. Only name, fplan, factl and fdeviation are copied into each bean.
	 */
	public List<CurrHour> queryHours(int projectId, int iid)
			throws SQLException, Exception {
		List<CurrHour> chs = null;
		StringBuilder builder = new StringBuilder();
		builder.append("select r.name,");
		builder.append("fplan, sum(h.factl) factl, sum(h.ftime) ftime,");
		builder.append(" sum(h.fovertime) fovertime, sum(h.fdeviation) fdeviation");
		builder.append(" from cdm_rpt_hours h left outer join cfg_resourcetype r "
				+ " on h.resourceid = r.resourcetypeid "
				+ " where h.projectid = ");
		builder.append(projectId);
		builder.append(" and h.iid = ");
		builder.append(iid);
		// The filter drops hour rows where both fplan and factl are 0 or less before grouping.
		// Because fplan is a group key and not summed, the same resource type with two plan values
		// gives two rows. E.g. plan 8 with factl rows of 3 and 5 gives one row with fact 8.
		builder.append(" and (fplan>0 or factl>0) group by r.name,fplan ");

		Vector v = dbm.executeQueryVector3LowerCase(builder.toString());
		if (v != null && !v.isEmpty()) {
			chs = new ArrayList<CurrHour>();
			for (int i = 0; i < v.size(); i++) {
				Hashtable ht = (Hashtable) v.get(i);
				CurrHour ch = new CurrHour();
				ch.setDeviation((String) ht.get("fdeviation"));
				ch.setFact((String) ht.get("factl"));
				ch.setPlan((String) ht.get("fplan"));
				ch.setResourceType((String) ht.get("name"));
				chs.add(ch);
			}
		}
		return chs;
	}

	/**
	 * Totals all hour rows of the report, without the fplan/factl filter, and returns the raw row
	 * map keyed factl, fplan and fdeviation. With no GROUP BY the database returns one row even
	 * when nothing matches, with null sums.
	 */
	public Hashtable statistHours(int projectId, int iid) throws SQLException,
			Exception {
		Hashtable ht = null;
		String sql = "select sum(h.factl) factl, sum(h.fplan) fplan,"
				+ " sum(h.fdeviation) fdeviation"
				+ " from cdm_rpt_hours h where h.projectid = " + projectId
				+ " and h.iid = " + iid;
		Vector v = dbm.executeQueryVector3LowerCase(sql);
		if (v != null && !v.isEmpty()) {
			ht = (Hashtable) v.get(0);
		}
		return ht;
	}

	/**
	 * Sums ftime per task-type name for one report and returns the raw rows, each keyed paraname
	 * and hour.
	 */
	public Vector chartData(int projectId, int iid) throws SQLException,
			Exception {
		Vector v = null;
		// nvl puts hours whose activeid has no matching dictionary entry under one fixed fallback
		// label instead of a null name.
		String sql = "select nvl(d.paraname,'未指定') paraname, sum(h.ftime) hour from cdm_rpt_hours h "
				+ " left outer join "
				+ " (select * from cfg_dictionarypara b where b.paratypename='TK_TASKTYPE') d "
				+ " on h.activeid = d.paravalue where 1=1 and h.iid = "
				+ iid
				+ " and h.projectid = "
				+ projectId
				+ " group by d.paraname";
		v = dbm.executeQueryVector3LowerCase(sql);
		return v;
	}
}
