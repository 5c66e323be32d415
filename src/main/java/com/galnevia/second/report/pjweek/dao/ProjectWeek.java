/*
 * Static helpers that read a project's latest report week and the remarks tied to it; each call
 * opens its own DBManager connection, runs one SQL string and closes the connection in finally.
 * getWeek finds the cdm_rpt_weeks row behind the project's newest cdm_rpt_project entry, and the
 * one-argument getRemark uses that row's bb and ee dates to bound its weekly summary query. On an
 * exception the methods log the message and return an empty Hashtable or empty string instead of
 * throwing.
 */
package com.galnevia.second.report.pjweek.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.Hashtable;

public class ProjectWeek {

	// 日志专用
	public static ILogger logger = LoggerManager.getInstance().create(
			ProjectWeek.class.getName());

	/**
	 * 报备时项目信息
	 * 
	 * @param projectId
	 * @return
	 */
	public static Hashtable getWeek(String projectId) {
		DBManager dbm = new DBManager();
		Hashtable _ht = new Hashtable();
		try {
			// Parsing to long before building the SQL means a non-numeric id fails here, goes to
			// the catch, and the method returns the empty table.
			long pid = Long.parseLong(projectId.trim());
			dbm.newConnection();
			StringBuilder builder = new StringBuilder();
			// The inner subquery takes the iid of the project's row with the greatest ddate; sdate
			// joins both formatted dates as "yyyy-MM-dd-yyyy-MM-dd", while bb and ee keep them
			// separate for callers.
			builder.append("select a.*")
					.append(",to_char(a.dbegin,'yyyy-MM-dd')||'-'||to_char(a.dend,'yyyy-MM-dd') sdate")
					.append(", to_char(a.dbegin, 'yyyy-MM-dd') bb")
					.append(",to_char(a.dend, 'yyyy-MM-dd') ee")
					.append(" from cdm_rpt_weeks a where iid=(select iid from cdm_rpt_project where projectid=")
					.append(pid).append(" and ")
					.append(" ddate=(select max(ddate) from cdm_rpt_project where projectid=")
					.append(pid).append("))");
			// The one-argument getRemark reads the lower-case keys bb and ee from this result, so
			// the column aliases here must stay as they are.
			return dbm.executeQueryHashtableLowerCase(builder.toString());
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage());
			System.gc();
		} finally {
			// Runs even after the return inside try, so the connection is released on both success
			// and failure.
			dbm.closeConnection();
		}
		// Reached only after an exception, giving callers an empty table rather than null.
		return _ht;
	}

	/**
	 * 项目周总结备注
	 * 
	 * @param projectId
	 * @return
	 */
	public static Hashtable getRemark(String projectId) {
		DBManager dbm = new DBManager();
		Hashtable _ht = new Hashtable();
		// The summary query depends on this week; if getWeek is empty, through no report or a
		// failure, the query is skipped and null is returned.
		Hashtable _week = getWeek(projectId);
		String bb = "";
		String ee = "";
		if (null != _week && !_week.isEmpty()) {
			bb = _week.get("bb").toString();// 开始时间
			ee = _week.get("ee").toString();// 结束时间
			try {
				long pid = Long.parseLong(projectId.trim());
				dbm.newConnection();
				StringBuilder builder = new StringBuilder();

				// Base set b is this project's pj_baseinfo row after the status filters,
				// left-joined to the latest weekly report per project and to pj_weeksumarize rows
				// overlapping the week: startdate <= ee and enddate >= bb. A summary from day 3 to
				// 9 matches a week from day 5 to 11, since 3 <= 11 and 9 >= 5. nvl turns a missing
				// rptid or indicatorvalue into 0.
				builder.append("select * from (")
						.append("select b.projectid, nvl(aa.rptid, 0) rptid, b.projectname, aa.startdate, aa.enddate, nvl(aa.indicatorvalue, 0) indicatorvalue, aa.remark, b.prioritytypeid ")
						.append("from ")
						.append("(select projectid, projectname, prioritytypeid from pj_baseinfo where delflag = 0 and projectstatusid <> 657 and projectid =")
						.append(pid)
						.append(" and type = 1 and currentstatus in (select statid from workprocess_stat where objectid = 1 and flag != 2)) b ")
						.append("left join ")
						.append("(select ws.*, pw.indicatorvalue, pw.remark from (select src.rptid, srp.projectid, pb.projectname, src.startdate, src.enddate from std_rpt_pjinfo srp, std_rpt_cover  src, pj_baseinfo    pb where srp.rptid = src.rptid and src.rpttype = '周报' and srp.projectid = pb.projectid and pb.delflag = 0 and srp.rptid in (select max(dd.rptid) from std_rpt_pjinfo dd where dd.rptid in (select rptid from std_rpt_cover where rpttype = '周报') group by projectid)) ")
						.append("ws left join pj_weeksumarize pw on ws.projectid = pw.projectid and pw.startdate <= to_date('")
						.append(ee)
						.append("','yyyy-MM-dd') ")
						.append("and pw.enddate >= to_date('").append(bb).append("','yyyy-MM-dd')) ")
						.append("aa on b.projectid = aa.projectid) order by prioritytypeid, projectname, projectid, startdate desc");
				return dbm.executeQueryHashtable(builder.toString());
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage());
				System.gc();
				// Failure returns the empty table, while a missing week returns null further down,
				// so callers can tell the two cases apart.
				return _ht;
			} finally {
				dbm.closeConnection();
			}
		}
		return null;
	}

	/**
	 * 项目周报说明
	 * 
	 * @param projectId
	 * @param iid
	 * @return
	 */
	public static String getRemark(String projectId, String iid) {
		DBManager dbm = new DBManager();
		String remark = "";
		try {
			long pid = Long.parseLong(projectId.trim());
			long weekId = Long.parseLong(iid.trim());
			dbm.newConnection();
			// Reads the single weekdesc for one project and one week iid; both ids are parsed to
			// long first, so bad input falls to the catch and yields the empty string.
			return dbm
					.executeQueryString("select a.weekdesc from cdm_rpt_project a where a.projectid="
							+ pid + " and a.iid=" + weekId);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage());
			System.gc();
		} finally {
			dbm.closeConnection();
		}
		return remark;
	}

}
