/*
 * Decides report access from plan components: a user reaches a report when any role they hold has
 * an access level above zero on a component linked to that report in rpt_rptaccess. accessCheck
 * answers for one report, the two list methods return the ids of every report the user reaches,
 * and getComponents returns a report's linked component ids. Each method builds its SQL text from
 * the int arguments and runs it through the passed DBManager, which supplies the rows.
 */
package com.galnevia.process.system.report.bean.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.bean.RptAccessChecker;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * <p><b>报表管理权限检查器</b></p>
 * 
 * <p>
 * 根据计划组件进行报表访问和管理权限设置的管理器
 * </p>
 * 
 * 
 */
public class ComponentRptChecker implements RptAccessChecker{

	public boolean accessCheck(DBManager dbmgr, int rptID, int userID,int RPT_TYPE,int projectID)throws Exception{

		
		// nvl(max(...), 0) yields 0 when no role and component pair matches, so no match gives
		// false.
		String sql="select nvl(max(accesslevel), 0) as accessLevel"+
		" from org_roleaccess"+
		" where roleid in (select roleid from org_userroleinfo where userid="+userID+")"+
		" and componentid in (select componentid from rpt_rptaccess where rptid = "+rptID+")";
		int l=dbmgr.executeQueryInt(sql);
		if(l>0)return true;
		return false;
	
	}
	
	
	public int[] getAllPreArrive(DBManager dbmgr, int userID,int RPT_TYPE,int projectID)throws Exception{
		String sql="select a.rptid from rpt_rptaccess a "+
		" join org_roleaccess b on a.componentid=b.componentid"+
		" join (select roleId from org_userroleinfo where userid="+userID+") c on c.roleid = b.roleid"+
		" where b.accesslevel>0";
				
		
		// Each row comes back as a Hashtable read under the key "RPTID" as a String.
		Vector v=dbmgr.executeQueryVector3(sql);
		if(v==null || v.size()==0)
		{
			return new int[0];
		}
		else {
			int[] iarr = new int[v.size()];
			//copy value from vector
			Hashtable ht = null;
			for(int i =0;i<v.size();i++){
				ht = (Hashtable)v.get(i);
				// A report reached through several components or roles matches once per pair, so
				// an id can repeat in the array.
				iarr[i] = Integer.parseInt((String)ht.get("RPTID"));
			} 
			return iarr;			
		}//end of if
		
	}
	 
	public int[] getAllArrive(DBManager dbmgr, int userID,int RPT_TYPE2,int projectID)throws Exception{
		String sql="select a.rptid from rpt_rptaccess a "+
		" join org_roleaccess b on a.componentid=b.componentid"+
		" join (select roleId from org_userroleinfo where userid="+userID+") c on c.roleid = b.roleid"+
		" where b.accesslevel>0";
				
		
		// Runs the same query as getAllPreArrive, so both return the same ids.
		Vector v=dbmgr.executeQueryVector3(sql);
		if(v==null || v.size()==0)
		{
			return new int[0];
		}
		else {
			int[] iarr = new int[v.size()];
			//copy value from vector
			Hashtable ht = null;
			for(int i =0;i<v.size();i++){
				ht = (Hashtable)v.get(i);
				iarr[i] = Integer.parseInt((String)ht.get("RPTID"));
			} 
			return iarr;			
		}//end of if
		
	}
	public int[] getComponents(DBManager dbmgr, int rptID)throws Exception{
		String sql="select a.componentid from rpt_rptaccess a where a.rptid="+rptID;
		Vector v=dbmgr.executeQueryVector3(sql);
		int[] iarr = new int[v.size()];
		Hashtable ht = null;
		for(int i =0;i<v.size();i++){
			ht = (Hashtable)v.get(i);
			// MapUtils.getInteger converts the column value to an Integer, which is then unboxed
			// into the array.
			iarr[i] = MapUtils.getInteger(ht,"COMPONENTID");
		}
		return iarr;
	}
	

}
