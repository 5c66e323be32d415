/*
 * Builds the SQL that inserts, updates, deletes and reads a step's limit settings in
 * cfg_wfs_limit, keyed by flowid and stepid and filled from its public fields. toInfo reads the
 * fields back from a result row keyed by upper-case column names.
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
public class WStepLimit {
	public int flowid = -1;
	public int stepid = -1;
	/**
	 * The defaults are limitflag, limittype and infoflag 0, limitnum 1 and infomode empty, and
	 * WStepBaseInfo.toInsSQL inserts these values unchanged for every new step.
	 */
	public int limitflag = 0;
	public int limittype = 0;
	public int limitnum = 1;
	public int infoflag = 0;
	public String infomode = "";

	public WStepLimit() {
	}

	public WStepLimit(int flowid, int stepid) {
		this.flowid = flowid;
		this.stepid = stepid;
	}

	/**
	 * Returns a one-statement list; infomode is the only quoted and escaped value, and today's
	 * date and userid fill the modify columns.
	 */
	public List<String> toInsSQL(int userid) {
		Date nowDate = getNow();
		List<String> list = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfs_limit(flowid,stepid,limitflag,limittype,limitnum,infoflag,infomode,modifydate,modifyperson)");
		sql.append(" values(");
		sql.append(flowid).append(",").append(stepid);
		sql.append(",").append(limitflag);
		sql.append(",").append(limittype);
		sql.append(",").append(limitnum);
		sql.append(",").append(infoflag);
		sql.append(",'").append(sqlText(infomode)).append("'");
		sql.append(",").append(DateUtil.convertDate(nowDate)).append(",")
				.append(userid);
		sql.append(")");
		list.add(sql.toString());
		return list;
	}

	/**
	 * Rewrites all five limit columns of the single row that matches flowid and stepid, and stamps
	 * it with today's date and userid.
	 */
	public List<String> toUptSQL(int userid) {
		Date nowDate = getNow();
		List<String> list = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("update cfg_wfs_limit set ");
		sql.append("limitflag=").append(limitflag);
		sql.append(",limittype=").append(limittype);
		sql.append(",limitnum=").append(limitnum);
		sql.append(",infoflag=").append(infoflag);
		sql.append(",infomode='").append(sqlText(infomode)).append("'");
		sql.append(",modifydate=").append(DateUtil.convertDate(nowDate))
				.append(",modifyperson=").append(userid);
		sql.append(" where flowid=").append(flowid).append(" and stepid=")
				.append(stepid);
		list.add(sql.toString());
		return list;
	}

	public static String toDelSQL(int flowid, int stepid) {
		return "delete from cfg_wfs_limit where flowid=" + flowid
				+ " and stepid=" + stepid;
	}

	public static String toGetSQL(int flowid, int stepid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.*");
		sql.append(" from cfg_wfs_limit a ");
		sql.append(" where a.flowid=").append(flowid);
		sql.append(" and a.stepid=").append(stepid);
		return sql.toString();
	}

	/**
	 * A missing key throws NullPointerException, and any non-numeric value among the four int
	 * columns throws NumberFormatException.
	 */
	public void toInfo(Hashtable ht, int flowid, int stepid) {
		this.flowid = flowid;
		this.stepid = stepid;
		this.limitflag = Integer.parseInt(ht.get("LIMITFLAG").toString());
		this.limittype = Integer.parseInt(ht.get("LIMITTYPE").toString());
		this.limitnum = Integer.parseInt(ht.get("LIMITNUM").toString());
		this.infoflag = Integer.parseInt(ht.get("INFOFLAG").toString());
		this.infomode = ht.get("INFOMODE").toString();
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
