/*
 * Builds the SQL that inserts, updates, deletes and reads a step's user-assignment settings in
 * cfg_wfs_user, keyed by flowid and stepid and filled from its public fields. toInfo fills the
 * fields back from a result row keyed by upper-case column names. WStepBaseInfo.toInsSQL inserts
 * one of these rows with default values for every new step.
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
public class WStepUser {
	public int flowid = -1;
	public int stepid = -1;
	/**
	 * startuserflag and usermode default to 2, the other ints to 0 and the strings to empty, and a
	 * new step's user row gets exactly these values.
	 */
	public int initusertype = 0;
	public String inituserid = "";
	public int inituserflag = 0;
	public int lastuserflag = 0;
	public int startuserflag = 2;
	public int usermode = 2;
	public int mustinput = 0;
	public String usermodepara = "";

	public WStepUser() {
	}

	public WStepUser(int flowid, int stepid) {
		this.flowid = flowid;
		this.stepid = stepid;
	}

	public List<String> toInsSQL(int userid) {
		Date nowDate = getNow();
		List<String> list = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		// The values must follow this column order, in which mustinput comes between usermode and
		// usermodepara; Workflow's copy statement lists mustinput last instead.
		sql.append("insert into cfg_wfs_user(flowid,stepid,initusertype,inituserid,inituserflag,lastuserflag,startuserflag,usermode,mustinput,usermodepara,modifydate,modifyperson)");
		sql.append(" values(");
		sql.append(flowid).append(",").append(stepid);
		sql.append(",").append(initusertype);
		// inituserid and usermodepara are the only quoted and escaped values; every other value is
		// a bare int.
		sql.append(",'").append(sqlText(inituserid)).append("'");
		sql.append(",").append(inituserflag);
		sql.append(",").append(lastuserflag);
		sql.append(",").append(startuserflag);
		sql.append(",").append(usermode);
		sql.append(",").append(mustinput);
		sql.append(",'").append(sqlText(usermodepara)).append("'");
		sql.append(",").append(DateUtil.convertDate(nowDate)).append(",")
				.append(userid);
		sql.append(")");
		list.add(sql.toString());
		return list;
	}

	/**
	 * Rewrites all eight user columns of the single row that matches flowid and stepid, and stamps
	 * it with today's date and userid.
	 */
	public List<String> toUptSQL(int userid) {
		Date nowDate = getNow();
		List<String> list = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("update cfg_wfs_user set ");
		sql.append("initusertype=").append(initusertype);
		sql.append(",inituserid='").append(sqlText(inituserid)).append("'");
		sql.append(",inituserflag=").append(inituserflag);
		sql.append(",lastuserflag=").append(lastuserflag);
		sql.append(",startuserflag=").append(startuserflag);
		sql.append(",usermode=").append(usermode);
		sql.append(",mustinput=").append(mustinput);
		sql.append(",usermodepara='").append(sqlText(usermodepara)).append("'");
		sql.append(",modifydate=").append(DateUtil.convertDate(nowDate))
				.append(",modifyperson=").append(userid);
		sql.append(" where flowid=").append(flowid).append(" and stepid=")
				.append(stepid);
		list.add(sql.toString());
		return list;
	}

	public static String toDelSQL(int flowid, int stepid) {
		return "delete from cfg_wfs_user where flowid=" + flowid
				+ " and stepid=" + stepid;
	}

	public static String toGetSQL(int flowid, int stepid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.*");
		sql.append(" from cfg_wfs_user a ");
		sql.append(" where a.flowid=").append(flowid);
		sql.append(" and a.stepid=").append(stepid);
		return sql.toString();
	}

	/**
	 * A missing key throws NullPointerException, and any non-numeric value among the six int
	 * columns throws NumberFormatException.
	 */
	public void toInfo(Hashtable ht, int flowid, int stepid) {
		this.flowid = flowid;
		this.stepid = stepid;
		this.initusertype = Integer.parseInt(ht.get("INITUSERTYPE").toString());
		this.inituserid = ht.get("INITUSERID").toString();
		this.inituserflag = Integer.parseInt(ht.get("INITUSERFLAG").toString());
		this.lastuserflag = Integer.parseInt(ht.get("LASTUSERFLAG").toString());
		this.startuserflag = Integer.parseInt(ht.get("STARTUSERFLAG")
				.toString());
		this.usermode = Integer.parseInt(ht.get("USERMODE").toString());
		this.mustinput = Integer.parseInt(ht.get("MUSTINPUT").toString());
		this.usermodepara = ht.get("USERMODEPARA").toString();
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
