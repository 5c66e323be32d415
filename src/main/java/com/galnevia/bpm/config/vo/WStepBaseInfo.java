/*
 * Builds the SQL text that creates, updates, deletes and reads a workflow step's row in
 * cfg_wfs_info, splicing the public field values straight into the statement strings. Creating a
 * step also gathers insert statements for the step's companion records (access, actions, user,
 * limit and form) into one ordered list. Each companion statement comes from a fresh object keyed
 * by the same flowid and stepid. toInfo loads the fields back from a result row keyed by
 * upper-case column names.
 */
package com.galnevia.bpm.config.vo;

import com.galnevia.business.utils.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 工作流步骤基本信息
 */
public class WStepBaseInfo {
	/**
	 * Flow id, step id and step type stay -1 until a constructor or toInfo sets them, and they are
	 * written into the SQL unquoted.
	 */
	public int flowid = -1;
	public int stepid = -1;
	public String stepcode = "";
	public String stepname = "";
	public int steptype = -1;
	public String description = "";

	public WStepBaseInfo() {
	}

	public WStepBaseInfo(int flowid) {
		this.flowid = flowid;
	}

	public WStepBaseInfo(int flowid, int stepid) {
		this.flowid = flowid;
		this.stepid = stepid;
	}

	/**
	 * Returns the step row insert first, with delflag 0 and with today's date and userid as the
	 * modify date and person. The default insert statements of the five companion objects follow
	 * in a fixed order: access, actions, user, limit, form.
	 */
	public List<String> toInsSQL(int userid) {
		Date nowDate = getNow();
		List<String> list = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfs_info(flowid,stepid,stepcode,stepname,steptype,description,delflag,modifydate,modifyperson)");
		sql.append(" values(");
		sql.append(flowid).append(",").append(stepid);
		// Text fields pass through sqlText and sit inside single quotes, while int fields are
		// appended bare.
		sql.append(",'").append(sqlText(stepcode)).append("'");
		sql.append(",'").append(sqlText(stepname)).append("'");
		sql.append(",").append(steptype);
		sql.append(",'").append(sqlText(description)).append("'");
		sql.append(",0");
		// Whatever DateUtil.convertDate returns is appended without quotes, so it becomes part of
		// the SQL as it stands.
		sql.append(",").append(DateUtil.convertDate(nowDate)).append(",")
				.append(userid);
		sql.append(")");
		list.add(sql.toString());
		list.addAll(new WStepAccess(flowid,stepid).toInsSQL(userid));
		list.addAll(new WStepActions(flowid,stepid).toInsSQL(userid));
		list.addAll(new WStepUser(flowid,stepid).toInsSQL(userid));
		list.addAll(new WStepLimit(flowid,stepid).toInsSQL(userid));
		WStepForm stepForm = new WStepForm(flowid,stepid);
		// A fresh WStepForm starts with formflag 0, so this branch sets formurl to the step type
		// as text; for example, steptype 6 gives formurl '6'.
		if(stepForm.formflag==0)
			stepForm.formurl=String.valueOf(steptype);
		list.addAll(stepForm.toInsSQL(userid));
		return list;
	}
	
	/**
	 * Builds the same step row insert as toInsSQL, but only the access and actions statements
	 * follow it; no user, limit or form rows are produced.
	 */
	public List<String> toInsSepecialSQL(int userid) {
		Date nowDate = getNow();
		List<String> list = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfs_info(flowid,stepid,stepcode,stepname,steptype,description,delflag,modifydate,modifyperson)");
		sql.append(" values(");
		sql.append(flowid).append(",").append(stepid);
		sql.append(",'").append(sqlText(stepcode)).append("'");
		sql.append(",'").append(sqlText(stepname)).append("'");
		sql.append(",").append(steptype);
		sql.append(",'").append(sqlText(description)).append("'");
		sql.append(",0");
		sql.append(",").append(DateUtil.convertDate(nowDate)).append(",")
				.append(userid);
		sql.append(")");
		list.add(sql.toString());
		list.addAll(new WStepAccess(flowid,stepid).toInsSQL(userid));
		list.addAll(new WStepActions(flowid,stepid).toInsSQL(userid));
		return list;
	}

	/**
	 * Rewrites only the cfg_wfs_info row that matches flowid and stepid, leaving delflag and the
	 * companion tables untouched; the list always holds exactly one statement.
	 */
	public List<String> toUptSQL(int userid) {
		Date nowDate = getNow();
		List<String> list = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("update cfg_wfs_info set ");
		sql.append("stepcode='").append(sqlText(stepcode)).append("'");
		sql.append(",stepname='").append(sqlText(stepname)).append("'");
		sql.append(",steptype=").append(steptype);
		sql.append(",description='").append(sqlText(description)).append("'");
		sql.append(",modifydate=").append(DateUtil.convertDate(nowDate))
				.append(",modifyperson=").append(userid);
		sql.append(" where flowid=").append(flowid).append(" and stepid=")
				.append(stepid);
		list.add(sql.toString());
		return list;
	}

	/**
	 * Removes only the cfg_wfs_info row; the companion tables have their own delete builders.
	 */
	public static String toDelSQL(int flowid, int stepid) {
		return "delete from cfg_wfs_info where flowid=" + flowid
				+ " and stepid=" + stepid;
	}

	public static String toGetSQL(int flowid, int stepid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.*");
		sql.append(" from cfg_wfs_info a ");
		sql.append(" where a.flowid=").append(flowid);
		sql.append(" and a.stepid=").append(stepid);
		return sql.toString();
	}

	public static String toGetAllSQL(int flowid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.*");
		sql.append(" from cfg_wfs_info a ");
		sql.append(" where a.flowid=").append(flowid);
		// Only steps whose type is 4, 6 or 8 are returned, ordered by stepcode and then by
		// stepname.
		sql.append(" and a.steptype in (4,6,8)");
		sql.append(" order by stepcode, stepname");
		return sql.toString();
	}

	/**
	 * If a key lookup returns null, calling toString on it throws NullPointerException, and a
	 * non-numeric STEPTYPE makes parseInt throw NumberFormatException.
	 */
	public void toInfo(Hashtable ht, int flowid, int stepid) {
		this.flowid = flowid;
		this.stepid = stepid;
		this.stepcode = ht.get("STEPCODE").toString();
		this.stepname = ht.get("STEPNAME").toString();
		this.steptype = Integer.parseInt(ht.get("STEPTYPE").toString());
		this.description = ht.get("DESCRIPTION").toString();
	}

	/**
	 * Unlike the three-argument form, this one reads the step id from the row's STEPID column.
	 */
	public void toInfo(Hashtable ht, int flowid) {
		this.flowid = flowid;
		this.stepid = Integer.parseInt(ht.get("STEPID").toString());
		this.stepcode = ht.get("STEPCODE").toString();
		this.stepname = ht.get("STEPNAME").toString();
		this.steptype = Integer.parseInt(ht.get("STEPTYPE").toString());
		this.description = ht.get("DESCRIPTION").toString();
	}

	/**
	 * Doubles each single quote so the text fits inside a quoted SQL literal, for example O'Neil
	 * becomes O''Neil. A null value comes back as null, which StringBuffer appends as the text
	 * null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Gets today's date from DateUtil; on ParseException it prints the trace and returns null,
	 * which the callers then pass to DateUtil.convertDate.
	 */
	private Date getNow() {
		Date now = null;
		try {
			now = DateUtil.getToday().getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return now;
	}
}
