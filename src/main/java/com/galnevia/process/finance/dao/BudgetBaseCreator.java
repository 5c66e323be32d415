/*
 * Rebuilds the PJ_BUDGET rows of one project from its BUDGETDETAILS rows. GenerateBudgetData first
 * deletes the project's existing budget rows on its own. It then lists the detail IDs and reads
 * each detail's seven columns as strings. Each detail becomes one INSERT statement, and all the
 * inserts run together in a single batch at the end.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BudgetBaseCreator {

	/**
	 * Each inserted row gets a fresh benefitid from UIDGenerator and the caller's userid. The
	 * modify date is taken once at the start, so every row gets the same one. Text columns are
	 * quoted after escapeSql, while MONEY goes in unquoted. A project with no details ends with
	 * its budget rows deleted and an empty batch run.
	 */
	public void GenerateBudgetData(DBManager dbm,long projectid,int userid)throws Exception {
		Date currentdate=new Date();
		UIDGenerator uid=new UIDGenerator();
		List<String> sqlBatch=new ArrayList<String>();
		dbm.delete("DELETE FROM PJ_BUDGET WHERE PROJECTID = "+projectid);
		Vector vectorID=getbudgetdetailsamount(dbm,projectid);
		for(int i=0;i<vectorID.size();i++)
		{
			Vector vector=getbudgetdetails(dbm,projectid,vectorID.get(i));
			String time=(String)vector.get(5);
			//money, costtype, costsubject, resourcestype, stageid, occurdate, count
			sqlBatch.add("INSERT INTO PJ_BUDGET(BENEFITID,PROJECTID," +
					"MODIFYDATE,MODIFYPERSON,FINANCETYPEID,PLANBUDGET," +
					"COSTTYPE,COSTSUBJECT,RESOURCESTYPE,STAGEID,OCCURDATE,COUNT)" +
					" VALUES(" +						
					uid.getNewID(dbm, "benefitid")+","+
					projectid+","+
					DateUtil.convertDate(currentdate)+","+
					userid+","+
					"10001"+","+
					vector.get(0)+","+
					"'"+escapeSql(vector.get(1))+"'"+","+
					"'"+escapeSql(vector.get(2))+"'"+","+
					"'"+escapeSql(vector.get(3))+"'"+","+
					"'"+escapeSql(vector.get(4))+"'"+","+
					DateUtil.convertDate(time)+","+
					"'"+escapeSql(vector.get(6))+"'"+")");	
		}
		dbm.executeBatch(sqlBatch);
	}
	
	private Vector getbudgetdetailsamount(DBManager dbm,long projectid) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID FROM BUDGETDETAILS ");
		sb.append("WHERE PROJECTID = ");
		sb.append(projectid);
		return dbm.executeQueryVector(sb.toString());
	}
	
	/**
	 * Returns the seven columns in a fixed order that GenerateBudgetData reads by index, so the
	 * order here and the indexes there must change together.
	 */
	private Vector getbudgetdetails(DBManager dbm,long projectid ,Object budgetid) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT MONEY,COSTTYPE,COSTSUBJECT,RESOURCESTYPE,STAGEID,OCCURDATE,COUNT FROM BUDGETDETAILS ");
		sb.append("WHERE PROJECTID = ");
		sb.append(projectid);
		sb.append(" AND ID =");
		sb.append(budgetid);
		Hashtable hash=dbm.executeQueryHashtable(sb.toString());
		Vector vector=new Vector();
		vector.add(hash.get("MONEY").toString());
		vector.add(hash.get("COSTTYPE").toString());
		vector.add(hash.get("COSTSUBJECT").toString());
		vector.add(hash.get("RESOURCESTYPE").toString());
		vector.add(hash.get("STAGEID").toString());
		vector.add(hash.get("OCCURDATE").toString());
		vector.add(hash.get("COUNT").toString());
		return vector;
	}
	
	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal; for example,
	 * O'Brien becomes O''Brien.
	 */
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	
}
