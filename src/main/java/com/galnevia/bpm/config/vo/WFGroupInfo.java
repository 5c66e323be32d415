/*
 * Holds one workflow group with its member list and builds SQL text for the obj_wfgroup header
 * table and the obj_wfgroupuser member table. The write methods return ordered statement lists for
 * the caller to run in sequence. Reading runs the other way: toGetSQL builds a joined query, and
 * each of its rows is passed to toInfo to rebuild info and users. Text values go through
 * escapeSql, while ids and the modifier are appended as bare numbers.
 */
package com.galnevia.bpm.config.vo;

import com.galnevia.business.utils.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class WFGroupInfo {
	public WFGroupBaseInfo info = new WFGroupBaseInfo();
	public List<WFGroupUser> users = new ArrayList<WFGroupUser>();
	
	public static String GRP_TABLE_NAME = "obj_wfgroup";
	public static String GRPUSER_TABLE_NAME = "obj_wfgroupuser";
	
	/**
	 * Returns the header insert first, with delflag 0 and today's date, then one member insert per
	 * entry in users; an empty users list yields only the header statement.
	 */
	public List<String> toInsSQL(int modifyPerson) {
		Date curDate = getNow();
		List<String> sqls = new ArrayList<String>();
		
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("insert into ").append(GRP_TABLE_NAME).append("(groupid,groupname,remark,delflag,modifydate,modifyperson)");
		sbSQL.append(" values(");
		sbSQL.append(info.groupid);
		sbSQL.append(",'").append(escapeSql(info.groupname)).append("'");
		sbSQL.append(",'").append(escapeSql(info.remark)).append("'");
		sbSQL.append(",0");
		sbSQL.append(",").append(DateUtil.convertDate(curDate)).append(",").append(modifyPerson);
		sbSQL.append(")");
		sqls.add(sbSQL.toString());
		
		for (int i=0; i<users.size(); i++) {
			WFGroupUser gu = users.get(i);
			sbSQL = new StringBuffer();
			sbSQL.append("insert into ").append(GRPUSER_TABLE_NAME).append("(groupid,userid,sequencekey)");
			sbSQL.append(" values(");
			sbSQL.append(info.groupid);
			sbSQL.append(",").append(gu.userid);
			sbSQL.append(",'").append(escapeSql(gu.sequencekey)).append("'");
			sbSQL.append(")");
			sqls.add(sbSQL.toString());
		}
		
		return sqls;
	}
	
	public List<String> toUptSQL(int modifyPerson) {
		Date curDate = getNow();
		List<String> sqls = new ArrayList<String>();
		
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("update ").append(GRP_TABLE_NAME).append(" set ");
		sbSQL.append("groupname='").append(escapeSql(info.groupname)).append("'");
		sbSQL.append(",remark='").append(escapeSql(info.remark)).append("'");
		sbSQL.append(",modifydate=").append(DateUtil.convertDate(curDate)).append(",modifyperson=").append(modifyPerson);
		sbSQL.append(" where groupid=").append(info.groupid);
		sqls.add(sbSQL.toString());
		
		// Members are replaced wholesale: the group's existing member rows are deleted before the
		// current list is inserted, so running the inserts first would leave old rows next to new
		// ones.
		sqls.add("delete from " + GRPUSER_TABLE_NAME + " where groupid=" + info.groupid);
		for (int i=0; i<users.size(); i++) {
			WFGroupUser gu = users.get(i);
			sbSQL = new StringBuffer();
			sbSQL.append("insert into ").append(GRPUSER_TABLE_NAME).append("(groupid,userid,sequencekey)");
			sbSQL.append(" values(");
			sbSQL.append(info.groupid);
			sbSQL.append(",").append(gu.userid);
			sbSQL.append(",'").append(escapeSql(gu.sequencekey)).append("'");
			sbSQL.append(")");
			sqls.add(sbSQL.toString());
		}
		
		return sqls;
	}
	
	/**
	 * Soft delete: only the header's delflag becomes 1 and member rows stay, but toGetSQL then
	 * finds nothing because it requires delflag=0.
	 */
	public static String toDelSQL(int groupid) {
		return "update " + GRP_TABLE_NAME + " set delflag = 1 where groupid=" + groupid;
	}
	
	/**
	 * Inner join, so a group with no members, or with members lacking an org_userinfo row, returns
	 * no rows; each row repeats the group fields with one member.
	 */
	public static String toGetSQL(int groupid) {
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select a.groupid,a.groupname,a.remark,b.userid,b.sequencekey");
		sbSQL.append(",u.username");
		sbSQL.append(" from ").append(GRP_TABLE_NAME).append(" a, ").append(GRPUSER_TABLE_NAME).append(" b ");
		sbSQL.append(",org_userinfo u ");
		sbSQL.append(" where a.delflag=0 and a.groupid=").append(groupid);
		sbSQL.append(" and b.groupid=a.groupid");
		sbSQL.append(" and u.userid=b.userid");
		
		sbSQL.append(" order by b.sequencekey,u.username");
		
		return sbSQL.toString();
	}
	
	/**
	 * Handles one result row: it rewrites info with the same group fields and appends one member,
	 * so n rows give n users; a missing key throws NullPointerException at toString.
	 */
	public void toInfo(Hashtable ht, int groupid) {
		
		info.groupid = groupid;
		info.groupname = ht.get("GROUPNAME").toString();
		info.remark = ht.get("REMARK").toString();

		WFGroupUser gpu = new WFGroupUser();
		gpu.userid = Integer.parseInt(ht.get("USERID").toString());
		gpu.sequencekey = ht.get("SEQUENCEKEY").toString();
		gpu.username = ht.get("USERNAME").toString();
		users.add(gpu);
	}
	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil; a null passes through and StringBuffer
	 * appends it as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * If DateUtil.getToday throws ParseException, the stack trace is printed and null is returned.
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
