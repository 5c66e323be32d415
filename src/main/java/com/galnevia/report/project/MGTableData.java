/*
 * Loads project progress data from the database through a supplied DBManager. getTableData stores
 * the manager and then runs three queries in order. The first puts the warning indicator settings
 * into the int fields. The second adds one MGProjectInfo per project in pjlist to pjinfolist. The
 * third fills pjmslist with each project's milestone phases, keyed by project id. All helpers read
 * the shared dbm field, so none of them works before getTableData sets it.
 */
package com.galnevia.report.project;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MGTableData {

	private ILogger log = LoggerManager.getInstance().create(
			MGTableData.class.getName());

	/**
	 * Filled by getPJInfo with MGProjectInfo rows in project name order; it is never cleared, so a
	 * second getTableData call appends the same projects again.
	 */
	protected ArrayList pjinfolist = new ArrayList();
	/**
	 * Maps a project id as text, for example "42", to its list of MGMilestoneInfo ordered by base
	 * end date.
	 */
	protected HashMap pjmslist = new HashMap();
	// 进度预警指标
	protected int pfindicatormode = 1;
	protected int pjindicatormode = 1;
	/**
	 * These defaults stay in place when the indicator query returns no row.
	 */
	protected int minvalue = 0;
	protected int maxvalue = 5;
	protected int year = 2008;
	/**
	 * Project ids placed into the IN condition of getPJInfo; set this before calling getTableData.
	 */
	protected String pjlist = "";

	private DBManager dbm;

	private void getIndicatorMode() throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("select cfg_system.pfindicatormode, cfg_system.pjindicatormode, ");
		sb.append(" cfg_indicator.minvalue, cfg_indicator.maxvalue ");
		sb.append(" from cfg_system, cfg_indicator");
		sb.append(" where cfg_indicator.type = 1");
		sb.append(" and cfg_indicator.indicatortype = 0");
		sb.append(" and cfg_indicator.name = '结束日期偏差阈值法'");
		sb.append(" and cfg_indicator.delflag = 0");

		ResultSet rs = null;

		try {

			rs = dbm.read(sb.toString());

			// If several rows match, the values from the last row read are kept.
			while (rs.next()) {

				pfindicatormode = rs.getInt(1);
				pjindicatormode = rs.getInt(2);
				minvalue = rs.getInt(3);
				maxvalue = rs.getInt(4);

			}

		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Logs the error rather than rethrowing, so a close failure inside a finally block does not
	 * replace the query's own exception.
	 */
	private void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				log.fatal(e.getMessage());
			}
		}
	}

	/**
	 * Returns a correlated subquery on alias a, so it only works inside a query where a is
	 * pj_baseinfo; it selects user names of the project's members whose role has principal 1.
	 */
	private StringBuffer getUserNameByRole(String strRole) {

		StringBuffer sb = new StringBuffer();
		sb.append("(select u.username ");
		sb.append("from org_userinfo u, org_role r, pj_projectaccess p ");
		sb.append("where p.projectid = a.projectid ");
		sb.append("and p.roleid = r.roleid and r.principal = '");
		sb.append(1).append("' and r.delflag = 0 ");
		sb.append(" and u.userid = p.userid)");

		return sb;
	}

	private void getPJInfo() throws Exception {
		StringBuffer sb = new StringBuffer();

		sb
				.append("select a.projectid, a.projectname, a.projectcode, a.type, ");
		// Columns 5 and 6 are the earliest base start and latest base end over the project's
		// phases, later stored as the plan dates.
		sb
				.append(" (select min(basestartdate) from pj_phase where projectid = a.projectid), ");
		sb
				.append("(select max(baseenddate) from pj_phase where projectid = a.projectid), ");
		sb.append(" c.departmentname,   ");
		sb.append(getUserNameByRole("项目经理"));
		sb.append(" , f.ScheduleIndicator, f.ScheduleVariance ");
		sb.append(" from pj_baseinfo a, dpt_department c, ");
		sb.append(" pj_indicatorinfo f");
		sb.append(" where c.departmentid = a.departmentid ");
		sb.append(" and a.delflag = 0");

		// 计划开始日期、计划结束日期非空
		sb.append(" and a.planstartdate is not null and a.planenddate is not null");

		SQLUtils sql = new SQLUtils();
		sb
				.append(" and ")
				.append(sql.convertInStatement("a.projectid", pjlist));

		// The inner join on pj_indicatorinfo leaves out any project that has no indicator row.
		sb.append(" and f.projectid = a.projectid");

		sb.append(" order by a.projectname");

		ResultSet rs = null;

		try {

			rs = dbm.read(sb.toString());

			while (rs.next()) {
				MGProjectInfo pi = new MGProjectInfo();
				pi.projectid = rs.getString(1);
				pi.projectname = rs.getString(2);
				pi.projectcode = rs.getString(3);
				pi.type = rs.getInt(4);

				pi.planstartdate = rs.getDate(5);
				pi.planenddate = rs.getDate(6);

				pi.deptname = rs.getString(7);
				// A missing manager name becomes a single space.
				pi.username = rs.getString(8) == null ? " " : rs.getString(8);

				pi.indicator = rs.getInt(9);
				pi.variance = rs.getDouble(10);

				pjinfolist.add(pi);
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		} finally {
			closeResultSet(rs);
		}
	}

	private void getMilestone() throws Exception {

		StringBuffer sb = new StringBuffer();

		sb
				.append("select projectid, phasename, actualstartdate, planenddate, baseenddate, delflag ");
		sb.append(" from pj_phase a ");
		sb.append(" where baseenddate is not null");
		sb.append(" and phaseorstep = 3");
		// Keeps only phases that appear in the project's highest version in pj_phase_his.
		sb.append(" and phaseid in(");
		sb.append(" select phaseid from pj_phase_his b ");
		sb.append("where projectid=a.projectid and projectver=(");
		sb
				.append(" select max(projectver) from pj_phase_his where projectid = b.projectid))");

		sb.append(" order by projectid, baseenddate");

		ResultSet rs = null;

		try {

			long projectid = -1, tempid = -1;
			ArrayList mslist = null;

			rs = dbm.read(sb.toString());

			while (rs.next()) {
				tempid = rs.getLong(1);
				// Rows arrive sorted by project id, so a changed id closes the previous group;
				// with ids 7, 7, 9 the two-item list is stored under "7" when 9 appears, and "9"
				// is stored after the loop.
				if (tempid != projectid) {
					// Skips the store on the first row, while projectid is still -1; a project id
					// of zero or less is never stored.
					if (projectid > 0) {
						pjmslist.put(String.valueOf(projectid), mslist);
					}

					mslist = new ArrayList();
				}

				MGMilestoneInfo mi = new MGMilestoneInfo();
				mi.name = rs.getString(2);
				mi.actualdate = rs.getDate(3);
				mi.plandate = rs.getDate(4);
				mi.basedate = rs.getDate(5);
				mi.delflag = rs.getInt(6);
				mslist.add(mi);

				projectid = tempid;

			}

			if (projectid > 0) {
				pjmslist.put(String.valueOf(projectid), mslist);
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Each helper rethrows, so a failure stops the later steps; the exception is only printed
	 * here, and whatever was already loaded stays in the fields.
	 */
	public void getTableData(DBManager dbm) {

		this.dbm = dbm;

		try {

			getIndicatorMode();

			getPJInfo();

			getMilestone();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected class MGProjectInfo {
		protected String projectid;
		protected String projectname;
		protected String projectcode;
		protected int type;
		protected Date planstartdate;
		protected Date planenddate;
		protected String deptname;
		protected String username;
		protected int indicator;
		protected double variance;
	}

	protected class MGMilestoneInfo {

		protected String name;
		protected Date plandate;
		protected Date actualdate;
		protected Date basedate;
		protected int delflag;
	}

}
