/*
 * Maps one workflow line, keyed by flow id and line id, to SQL for cfg_wfline_info and fills
 * itself back from a query row. Ids default to -1 until they are set through the constructor or
 * toInfo. Name and condition are quoted with doubled single quotes, and each write builder returns
 * a list holding one statement.
 */
package com.galnevia.bpm.config.vo;

import com.galnevia.business.utils.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class WLineInfo {
	public int flowid = -1;
	public int lineid = -1;
	public String linename = "";
	public String linecond = "";
	
	public WLineInfo() {}
	
	public WLineInfo(int _flowid, int _lineid) {
		this.flowid = _flowid;
		this.lineid = _lineid;
	}
	
	/**
	 * Stamps modifydate from getNow and modifyperson from the argument; the list always holds
	 * exactly one insert.
	 */
	public List<String> toInsSQL(int modifyPerson) {
		Date curDate = getNow();
		List<String> sqls = new ArrayList<String>();
		
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("insert into cfg_wfline_info(flowid,lineid,linename,linecond,modifydate,modifyperson)");
		sbSQL.append(" values(");
		sbSQL.append(flowid).append(",").append(lineid);
		sbSQL.append(",'").append(escapeSql(linename)).append("'");
		sbSQL.append(",'").append(escapeSql(linecond)).append("'");
		sbSQL.append(",").append(DateUtil.convertDate(curDate)).append(",").append(modifyPerson);
		sbSQL.append(")");
		sqls.add(sbSQL.toString());
		
		
		return sqls;
	}
	
	/**
	 * Changes only the name, the condition and the modify columns; flowid and lineid select the
	 * row and are never updated.
	 */
	public List<String> toUptSQL(int modifyPerson) {
		Date curDate = getNow();
		List<String> sqls = new ArrayList<String>();
		
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("update cfg_wfline_info set ");
		sbSQL.append("linename='").append(escapeSql(linename)).append("'");
		sbSQL.append(",linecond='").append(escapeSql(linecond)).append("'");
		sbSQL.append(",modifydate=").append(DateUtil.convertDate(curDate)).append(",modifyperson=").append(modifyPerson);
		sbSQL.append(" where flowid=").append(flowid).append(" and lineid=").append(lineid);
		sqls.add(sbSQL.toString());
		
		return sqls;
	}
	
	/**
	 * Hard delete by both keys; unlike the group builder, no delete flag is involved.
	 */
	public static String toDelSQL(int flowid, int lineid) {
		return "delete from cfg_wfline_info where flowid=" + flowid + " and lineid=" + lineid;
	}
	
	public static String toGetSQL(int flowid, int lineid) {
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select a.*");
		sbSQL.append(" from cfg_wfline_info a ");
		sbSQL.append(" where a.flowid=").append(flowid);
		sbSQL.append(" and a.lineid=").append(lineid);
		
		return sbSQL.toString();
	}
	
	/**
	 * Overwrites every field from a toGetSQL row read with upper-case keys; a missing key throws
	 * NullPointerException.
	 */
	public void toInfo(Hashtable ht, int flowid, int lineid) {
		
		this.flowid = flowid;
		this.lineid = lineid;
		this.linename = ht.get("LINENAME").toString();
		this.linecond = ht.get("LINECOND").toString();
	}
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Null if DateUtil.getToday throws ParseException; the stack trace is printed.
	 */
	private Date getNow(){
		Date curDate = null;
		try {
			curDate = DateUtil.getToday().getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return curDate;
	}
}
