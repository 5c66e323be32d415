/*
 * Builds the SQL that inserts, updates, deletes and reads a step's form settings in cfg_wfs_form,
 * keyed by flowid and stepid and filled from its public fields. toInfo loads those fields back
 * from a result row keyed by upper-case column names.
 */
package com.galnevia.bpm.config.vo;

import com.galnevia.business.utils.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 定义工作流步骤属性信息
 */
public class WStepForm {
	public int flowid = -1;
	public int stepid = -1;
	/**
	 * A new object starts with formflag 0, and WStepBaseInfo.toInsSQL checks for that value before
	 * it puts the step type into formurl.
	 */
	public int formflag = 0;
	public int formid = -1;
	public String formurl = "";

	public WStepForm() {
	}

	public WStepForm(int flowid, int stepid) {
		this.flowid = flowid;
		this.stepid = stepid;
	}

	/**
	 * Returns a one-statement list in which formurl is quoted and escaped, the ints are bare, and
	 * today's date and userid fill the modify columns.
	 */
	public List<String> toInsSQL(int userid) {
		Date nowDate = getNow();
		List<String> list = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfs_form(flowid,stepid,formflag,formid,formurl,modifydate,modifyperson)");
		sql.append(" values(");
		sql.append(flowid).append(",").append(stepid);
		sql.append(",").append(formflag);
		sql.append(",").append(formid);
		sql.append(",'").append(sqlText(formurl)).append("'");
		sql.append(",").append(DateUtil.convertDate(nowDate)).append(",")
				.append(userid);
		sql.append(")");
		list.add(sql.toString());
		return list;
	}

	/**
	 * Rewrites every form column of the single row that matches flowid and stepid, and stamps it
	 * with today's date and userid.
	 */
	public List<String> toUptSQL(int userid) {
		Date nowDate = getNow();
		List<String> list = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("update cfg_wfs_form set ");
		sql.append("formflag=").append(formflag);
		sql.append(",formid=").append(formid);
		sql.append(",formurl='").append(sqlText(formurl)).append("'");
		sql.append(",modifydate=").append(DateUtil.convertDate(nowDate))
				.append(",modifyperson=").append(userid);
		sql.append(" where flowid=").append(flowid).append(" and stepid=")
				.append(stepid);
		list.add(sql.toString());
		return list;
	}

	public static String toDelSQL(int flowid, int stepid) {
		return "delete from cfg_wfs_form where flowid=" + flowid
				+ " and stepid=" + stepid;
	}

	public static String toGetSQL(int flowid, int stepid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.*");
		sql.append(" from cfg_wfs_form a ");
		sql.append(" where a.flowid=").append(flowid);
		sql.append(" and a.stepid=").append(stepid);
		return sql.toString();
	}

	public void toInfo(Hashtable ht, int flowid, int stepid) {
		this.flowid = flowid;
		this.stepid = stepid;
		// A missing key throws NullPointerException, and a non-numeric FORMFLAG or FORMID throws
		// NumberFormatException.
		this.formflag = Integer.parseInt(ht.get("FORMFLAG").toString());
		this.formid = Integer.parseInt(ht.get("FORMID").toString());
		this.formurl = ht.get("FORMURL").toString();
	}

	/**
	 * Doubles single quotes so the text fits inside a quoted SQL literal; null passes through and
	 * is appended as the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns null after printing the trace if DateUtil raises ParseException.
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
