/*
 * Runs single-query lookups against configuration, project and timesheet tables through a shared
 * DBManager. Each method appends its arguments directly into the SQL text and returns the raw
 * result, so the arguments must already be valid SQL values. dbm has to be set through the
 * constructor or setDbm before any lookup is called.
 */
package com.galnevia.report.finance;

import com.galnevia.business.utils.DBManager;

import java.util.Vector;

public class ProjectCostcondition {
	private DBManager dbm = null;

	public ProjectCostcondition(DBManager dbm) {
		this.dbm = dbm;
	}

	public void setDbm(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Returns each rate for the resource type together with its starting and ending fiscal year
	 * and period number.
	 */
	Vector resrate(String resourcetypeidString) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer("select hourrate ,startyear,startnumber,endyear,endnumber  from res_rate where resourcetypeid=");
		sqlBuffer = sqlBuffer.append(resourcetypeidString);
		return dbm.executeQueryVector3(sqlBuffer.toString());
	}

	// 工时单所属用户的资源类型
	String userrestype(String timesheetid) throws Exception {
		// The nested subquery goes from the timesheet to its user and then to that user's resource
		// type, and the closing parenthesis is appended after the id.
		StringBuffer sqlBuffer = new StringBuffer(
				"select resourcetypeid from org_userinfo where userid=(select userid from wk_timesheet where timesheetid=");
		sqlBuffer = sqlBuffer.append(timesheetid).append(")");
		return dbm.executeQueryString(sqlBuffer.toString());
	}

	/**
	 * Together with endresratetime, this turns a fiscal year and period number, such as the bounds
	 * stored in res_rate, into the period's start or end date, skipping rows with a nonzero
	 * delflag.
	 */
	String startresratetime(String startyear, String startnumber)
			throws Exception {
		StringBuffer sqlBuffer = new StringBuffer(
				"select startdate from cfg_fiscalyearpara where fiscalyear=");
		sqlBuffer = sqlBuffer.append(startyear);
		sqlBuffer = sqlBuffer.append(" and fiscalnumber=");
		sqlBuffer = sqlBuffer.append(startnumber);
		sqlBuffer = sqlBuffer.append(" and delflag=0");
		return dbm.executeQueryString(sqlBuffer.toString());
	}

	String endresratetime(String endyear, String endnumber) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer(
				"select enddate from cfg_fiscalyearpara where fiscalyear=");
		sqlBuffer = sqlBuffer.append(endyear);
		sqlBuffer = sqlBuffer.append(" and fiscalnumber=");
		sqlBuffer = sqlBuffer.append(endnumber);
		sqlBuffer = sqlBuffer.append(" and delflag=0");
		return dbm.executeQueryString(sqlBuffer.toString());
	}

	double baserate() throws Exception {
		StringBuffer sqlBuffer = new StringBuffer("select resfeerate from cfg_system");
		return dbm.executeQueryDouble(sqlBuffer.toString());
	}

	/**
	 * The period count comes back as a string, so callers must parse it before using it as a
	 * number.
	 */
	String getFiscalyearconfig() throws Exception {
		StringBuffer sqlBuffer = new StringBuffer("select periodyear from cfg_system");
		return dbm.executeQueryString(sqlBuffer.toString());
	}

	/**
	 * Each row holds the name, the id and the parent id of a cost type, and a parent id of "0"
	 * marks a top-level type.
	 */
	Vector getCostType() throws Exception {
		StringBuffer sqlBuffer = new StringBuffer(
				"select name ,financetypeid,parentfinancetypeid from cfg_financeaccountpara");
		return dbm.executeQueryVector3(sqlBuffer.toString());
	}

	// 成本大类的子集
	Vector getLeaf(String currentid) throws Exception {
		// Only the direct children are returned, so grandchildren need a further call with a child
		// id.
		StringBuffer sqlBuffer = new StringBuffer(
				"select financetypeid from cfg_financeaccountpara where parentfinancetypeid=");
		sqlBuffer = sqlBuffer.append(currentid);
		return dbm.executeQueryVector(sqlBuffer.toString());
	}

	String getstartyear(String projectid) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer(
				"select startyear from pj_baseinfo where projectid =");
		sqlBuffer = sqlBuffer.append(projectid);
		return dbm.executeQueryString(sqlBuffer.toString());
	}

	/**
	 * Returns only the undeleted top-level phases (phaseorstep 0) of the project, ordered by
	 * phaseid.
	 */
	Vector getPeriod(String projectid) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer(
				"select phaseid ,phasename from pj_phase where projectid=");
		sqlBuffer = sqlBuffer.append(projectid);
		sqlBuffer = sqlBuffer.append(" and phaseorstep=0");
		sqlBuffer = sqlBuffer.append(" and delflag=0");
		sqlBuffer = sqlBuffer.append(" order by phaseid");
		return dbm.executeQueryVector3(sqlBuffer.toString());
	}

	Vector getresourcetype() throws Exception {
		StringBuffer sqlBuffer = new StringBuffer(
				"select name ,resourcetypeid from cfg_resourcetype");
		return dbm.executeQueryVector3(sqlBuffer.toString());
	}

	double getworktime() throws Exception {
		StringBuffer sqlBuffer = new StringBuffer("select hoursofday from cfg_system");
		return dbm.executeQueryDouble(sqlBuffer.toString());
	}
}
