/*
 * Reads the parts of one standard weekly report by its id and writes edited report fields back.
 * Each getter takes "rptID" from the parameter map, turns it into a plain number with toNumber,
 * builds the SQL and returns the DBManager result: a Hashtable for single-row sections and a
 * Vector for lists. updateReport turns each map key into one update statement and runs them all as
 * a single batch. The class holds no state, and the private helpers at the bottom shape every
 * value that goes into the SQL.
 */
package com.galnevia.process.cmmi.stdReport.dao;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PjWeekReportDao {
	/**
	 * 工程名称、代码、状态、经理
	 * @throws Exception
	 */
	public Hashtable getPjinfo(DBManager dbManager,HashMap hmParameter) throws Exception{
		String rptid = (String)hmParameter.get("rptID");
		// The managerName subquery takes a user whose role has principal = 1 and is not deleted on
		// this project; rownum=1 keeps it to one name when several match.
		String strSql = "SELECT projectName,projectCode,pm,Department,rptCode,to_char(createDate,'yyyy-MM-dd') createDate,std_rpt_cover.taskother,std_rpt_cover.rptID" +
		" ,(select u.userName from pj_projectAccess pa,org_userInfo u where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)  and pa.projectID=std_rpt_pjInfo.projectID and u.userID = pa.userID and rownum=1) as managerName" +
		" from std_rpt_pjInfo,std_rpt_cover" +
		" WHERE std_rpt_cover.rptID ="+toNumber(rptid)+" and std_rpt_pjInfo.rptID = std_rpt_cover.rptID";
		return dbManager.executeQueryHashtableLowerCase(strSql);
	}

	
	/**
	 * 本周综述
	 * @throws Exception
	 */
	public Hashtable getWeekSum(DBManager dbManager,HashMap hmParameter) throws Exception{
		String rptid = (String)hmParameter.get("rptID");
		String	strSql = "select a.remark,a.indicatorvalue from pj_weekSumarize a, std_rpt_cover b";
		// The weekly summary is matched by comparing its projectid with the cover's projecttype
		// and requiring the same start date.
		strSql += " where b.rptid="+toNumber(rptid)+" and a.projectid=b.projecttype and a.startdate=b.startdate";
		return dbManager.executeQueryHashtableLowerCase(strSql);
	}
	/**
	 * 里程碑
	 * @throws Exception
	 */
	public Vector getMilestone(DBManager dbManager,HashMap hmParameter) throws Exception{
		String rptid = (String)hmParameter.get("rptID");
		String	strSql = "select rptID,id, name,thisMonth,to_char(planDate,'yyyy-MM-dd') planDate,to_char(actualDate,'yyyy-MM-dd') actualDate,warp,statName,statColor,analysis,meature,remark ";
		strSql += " from std_rpt_milestone ";
		strSql += " where rptID = "+toNumber(rptid);
		strSql +=" order by planDate";
		return dbManager.executeQueryVector3LowerCase(strSql);
	}
	/**
	 * 交付物
	 * @throws Exception
	 */
	public Vector getDelivery(DBManager dbManager,HashMap hmParameter) throws Exception{
		String rptid = (String)hmParameter.get("rptID");
		String	strSql = "select rptID,id, name,thisMonth,to_char(planDate,'yyyy-MM-dd') planDate,to_char(actualDate,'yyyy-MM-dd') actualDate,warp,statName,statColor,analysis,meature,remark ";
		strSql += " from std_rpt_delivery ";
		strSql += " where rptID = "+toNumber(rptid);
		strSql +=" order by planDate";
		return dbManager.executeQueryVector3LowerCase(strSql);
	}
	/**
	 * 问题风险活动
	 * @throws Exception
	 */
	public Vector getQuestion(DBManager dbManager,HashMap hmParameter) throws Exception{
		String rptid = (String)hmParameter.get("rptID");
		String	strSql = "select * from STD_RPT_WORKITEM ";
		strSql += " where rptID = "+toNumber(rptid);
		// Rows are grouped by work type, then sorted by name inside each group.
		strSql +=" order by WORKTYPE,name";
		return dbManager.executeQueryVector3LowerCase(strSql);
	}

	/**
	 * 更新表
	 * Keys other than rptid/rptcode have the form "table-id_column".
	 */
	public void updateReport(DBManager dbManager,HashMap hmParameter){
		Iterator it=hmParameter.keySet().iterator();
		List sql=new ArrayList();
		try {
			while(it.hasNext()){
				String key=(String)it.next();
				// rptid is only the where value for the rptcode update, so it makes no statement
				// of its own.
				if ("rptid".equals(key)) {
					continue;
				} else if ("rptcode".equals(key)){
					sql.add("update std_rpt_cover set rptcode="+quote(hmParameter.get("rptcode"))+" where rptid="+toNumber(hmParameter.get("rptid")));
				}else{
					// For example, "milestone-12_remark" gives table "milestone", id
					// ["12","remark"], so the statement is update std_rpt_milestone set
					// remark='...' where id=12. A key with no "-" or "_" throws
					// ArrayIndexOutOfBoundsException.
					String[] table=key.split("-");
					String[] id=table[1].split("_");
					sql.add("update std_rpt_"+identifier(table[0])+" set "+identifier(id[1])+"="+quote(hmParameter.get(key))+" where id="+toNumber(id[0]));
				}
				
			}
			// Nothing is sent until every key has been parsed, so a bad key stops the whole
			// update.
			dbManager.executeBatch(sql);
		} catch (SQLException e) {
			// Failures are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String toNumber(Object value) {
		// " 42 " becomes "42". A null or non-numeric value throws NumberFormatException.
		return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
	}

	private static String quote(Object value) {
		// O'Neil becomes 'O''Neil'. A null becomes the text 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private static String identifier(String name) {
		// Only letters, digits and underscore pass, so a table or column name can't carry extra
		// SQL.
		if (name == null || !name.matches("\\w+")) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		return name;
	}
}
