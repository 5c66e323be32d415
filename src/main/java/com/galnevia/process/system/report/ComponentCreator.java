/*
 * Keeps report entries and their groups as rows of org_FunctionComponent with ComponentType 30: a
 * group is a top-level row (parentcomponentid 0) and a report is a child row whose
 * parentcomponentid is the group's componentid. Most public methods first resolve the group by
 * name through getGroupComponent, which writes the group's id and sequence key into instance
 * fields. Later queries and inserts read those fields, so the group must be resolved first. Hiding
 * and showing toggle delflag, deleting removes the row, and a group left with no visible reports
 * gets delflag 1. Sequence keys nest, a report's key being its group's key times 100 plus a
 * counter.
 */
package com.galnevia.process.system.report;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ComponentCreator{
	
	private DBManager dbm = null;
	private int userid = -1;
	private Date now = null;
	/**
	 * Id of the group found or created by the most recent getGroupComponent call; every later
	 * statement on this instance uses it until the next lookup replaces it.
	 */
	private int groupcomponentid = -1;
	/**
	 * Sequence key of that same group, kept as text and parsed when a child key is derived from
	 * it.
	 */
	private String groupsequencekey = "";
	
	public ComponentCreator(DBManager dbm,int userid){
		this.dbm = dbm;
		this.userid = userid;
		try{
			// The timestamp is taken once, so every row this instance inserts gets the same
			// ModifyDate; if DateUtil throws, the error is dropped and now stays null.
			now = DateUtil.getToday().getTime();
		}catch(Exception e){}
	}	
	
	/**
	 * 创建报表组件
	 * @param rptname
	 * @param rptgroup
	 * @return 组件ID
	 */
	public int crtReportComponent(String rptname,String rptgroup) throws Exception{
		int compid = -1;
		try{
			// Resolving the group first creates it, or clears its delflag if it was deleted, so
			// the private overload inserts under a live group id and key.
			getGroupComponent(rptgroup);
			compid = crtReportComponent(rptname);
		}catch(Exception e){
			throw e;
		}
		return compid;
	}
	
	/**
	 * 隐藏报表组件
	 * @param rptname
	 * @param rptgroup
	 */
	public boolean hideReportComponent(String rptname,String rptgroup) throws Exception{
		int delflag = 0;
		try{
			getGroupComponent(rptgroup);
			delflag = 1;
			// Marks matching report rows under the group hidden; the lookup above may just have
			// restored a deleted group, which the check below can hide again.
			dbm.update("update org_FunctionComponent set delflag="+delflag+" where ComponentType=30 and parentcomponentid="+groupcomponentid+" and ComponentName='"+sqlStr(rptname)+"'");
			// Counts the reports still visible in the group; at zero the group itself is hidden so
			// it does not show with no entries.
			int count = dbm.executeQueryInt("select count(componentid) from org_FunctionComponent where ComponentType=30 and delflag = 0 and parentcomponentid="+groupcomponentid);
			if(count<=0)//同步到组
				dbm.update("update org_FunctionComponent set delflag="+delflag+" where ComponentType=30 and componentid="+groupcomponentid);
		}catch(Exception e){
			throw e;
		}
		return true;
	}
	
	/**
	 * 显示名称为rptname的报表
	 * @param rptname
	 * @param rptgroup
	 */
	public int showReportComponent(String rptname,String rptgroup) throws Exception{
		int delflag = 0;
		int compid = -1;
		try{
			getGroupComponent(rptgroup);
			// A positive id means the report row exists and only needs delflag cleared; otherwise
			// a fresh row is inserted under the group and its new id returned.
			compid = dbm.executeQueryInt("select componentid from org_FunctionComponent where ComponentType=30 and parentcomponentid="+groupcomponentid+" and ComponentName='"+sqlStr(rptname)+"'");			
			if(compid>0){
				dbm.update("update org_FunctionComponent set delflag="+delflag+" where ComponentType=30 and parentcomponentid="+groupcomponentid+" and ComponentName='"+sqlStr(rptname)+"'");
			}else{
				compid = crtReportComponent(rptname);
			}
		}catch(Exception e){
			throw e;
		}
		return compid;
	}	
	
	/**
	 * 删除名称为rptname的报表组件
	 * @param rptname
	 * @param rptgroup
	 * @return boolean 是否成功
	 */
	public boolean delReportComponent(String rptname,String rptgroup) throws Exception{
		int delflag = 0;
		try{
			getGroupComponent(rptgroup);
			// Unlike hide, this removes the row, so showReportComponent would later create it
			// again with a new id and sequence key.
			dbm.delete("delete from org_FunctionComponent where ComponentType=30 and parentcomponentid="+groupcomponentid+" and ComponentName='"+sqlStr(rptname)+"'");
			int count = dbm.executeQueryInt("select count(componentid) from org_FunctionComponent where ComponentType=30 and delflag = 0 and parentcomponentid="+groupcomponentid);
			if(count<=0)//同步到组
				dbm.update("update org_FunctionComponent set delflag=1 where ComponentType=30 and componentid="+groupcomponentid);
		}catch(Exception e){
			throw e;
		}
		return true;
	}	
	
	/**
	 * 更新组名称
	 * @param oldGrpname
	 * @param newGrpname
	 */
	public boolean uptGroupName(String oldGrpname,String newGrpname) throws Exception{
		int delflag = 0;
		try{
			// Reset because the lookup below will not create a group; without it a stale id from
			// an earlier call could rename an unrelated group.
			groupcomponentid = -1;
			// With false, a missing group leaves the id at -1 and a deleted group is renamed
			// without being restored.
			getGroupComponent(oldGrpname,false);
			if(groupcomponentid<=0)
				return false;
			dbm.update("update org_FunctionComponent set ComponentName='"+sqlStr(newGrpname)+"' where ComponentType=30 and componentid="+groupcomponentid);
		}catch(Exception e){
			throw e;
		}
		return true;
	}

	/**
	 * 更新报表名称
	 * @param reportName
	 * @param componentid
	 */
	public boolean uptReportName(String reportName,int componentid) throws Exception{
		int delflag = 0;
		try{
			// Works by id alone, so no group lookup happens and the cached group fields are
			// neither read nor changed.
			dbm.update("update org_FunctionComponent set ComponentName='"+sqlStr(reportName)+"' where ComponentType=30 and componentid="+componentid);
		}catch(Exception e){
			throw e;
		}
		return true;
	}
	
	/**
	 * 变更报表分组
	 * @param reportName
	 * @param componentid
	 * @param oldGrpname
	 * @param newGrpname
	 */
	public boolean uptReportGroup(String reportName,int componentid,String oldGrpname,String newGrpname) throws Exception{
		int delflag = 0;
		try{
			//1.Old GroupName
			getGroupComponent(oldGrpname);
			// The limit is 1, not 0, because the report being moved is still counted under the old
			// group; if it is the only visible one, the old group is hidden.
			int count = dbm.executeQueryInt("select count(componentid) from org_FunctionComponent where ComponentType=30 and delflag = 0 and parentcomponentid="+groupcomponentid);
			if(count<=1)
				dbm.update("update org_FunctionComponent set delflag=1 where ComponentType=30 and componentid="+groupcomponentid);
				
			//2.New GroupName
			getGroupComponent(newGrpname);
			dbm.update("update org_FunctionComponent set ComponentName='"+sqlStr(reportName)+"' where ComponentType=30 and componentid="+componentid);
			uptReportComponentGroup(reportName,componentid);
		}catch(Exception e){
			throw e;
		}
		return true;
	}
	
	/**
	 * 获取分组ID
	 * @param groupname
	 * @throws Exception
	 */
	private boolean getGroupComponent(String groupname,boolean is_create) throws Exception{
		// Only the first matching top-level row is used if several groups share the name; column
		// names are read in upper case from each row map.
		List list = dbm.executeQueryVector3("select * from org_functioncomponent where ComponentType=30 and parentcomponentid=0 and componentname='"+sqlStr(groupname)+"'");
		Iterator it = list.iterator();
		if(it.hasNext()){
			Hashtable hash = (Hashtable)it.next();
			groupcomponentid = Integer.parseInt(hash.get("COMPONENTID").toString());
			groupsequencekey = hash.get("SEQUENCEKEY").toString();
			if(!hash.get("DELFLAG").toString().equals("0") && is_create){//已删除则恢复
				StringBuffer totalsql = new StringBuffer();
				totalsql.append("update org_functioncomponent set delflag=0 where componentid=").append(groupcomponentid);
				dbm.update(totalsql.toString());
			}
		}else{
			// When nothing matches and creation is off, the cached id and key keep whatever
			// earlier value they had.
			if(is_create){
				crtGroupComponent(groupname);
			}
		}
		return true;
	}
	
	/**
	 * 获取分组ID,不存在的话创建分组
	 * @param groupname
	 * @throws Exception
	 */
	private boolean getGroupComponent(String groupname) throws Exception{
		return getGroupComponent(groupname,true);
	}
	
	/**
	 * 创建分组
	 * @param groupname
	 */
	private void crtGroupComponent(String groupname) throws Exception{
		//1.获取最大componentid
		int compid = dbm.executeQueryInt("select max(componentid) from org_functioncomponent where ComponentType=30");
		// Ids come from one counter over all type-30 rows, groups and reports alike: with max
		// 300015 the new id is 300016, and with no rows (or a max of 0 or less) it is 300001.
		if(compid<=0){
			compid = 300001;
		}else
			compid++;
		//2.获取最大sequencekey	取顶层Component的最大值		
		int seqkey = dbm.executeQueryInt("select max(sequencekey) from org_functioncomponent where ComponentType=30 and parentcomponentid=0");
		// Top-level keys count up separately: with no groups the first key is 3001, and after 3004
		// the next is 3005.
		if(seqkey<=0){
			seqkey = 3001;
		}else
			seqkey++;
		//3.组装sql,插入	
		StringBuffer totalsql = new StringBuffer();
		totalsql.append("insert into org_FunctionComponent(ComponentID,ComponentName,Description,ComponentType,ModifyPerson,ModifyDate,parentcomponentid,islock,delflag,sequencekey) ");
		totalsql.append("Values(").append(compid);
		totalsql.append(",'").append(sqlStr(groupname)).append("'");
		totalsql.append(",''");//Description
		totalsql.append(",30");
		totalsql.append(",").append(userid);
		totalsql.append(",").append(DateUtil.convertDate(now));
		totalsql.append(",0");//parentcomponentid
		totalsql.append(",0");//islock
		totalsql.append(",0");//delflag
		totalsql.append(",'").append(seqkey).append("'");//sequencekey
		totalsql.append(")");
		
		// The cache is set before the insert, so if the insert throws, the fields already point at
		// a row that was never written.
		groupcomponentid = compid;
		groupsequencekey = String.valueOf(seqkey);
		dbm.insert(totalsql.toString());
	}
		
	/**
	 * 创建报表组件
	 * @param rptname
	 * @return 组件ID
	 */
	private int crtReportComponent(String rptname) throws Exception{
		//1.获取最大componentid
		int compid = dbm.executeQueryInt("select max(componentid) from org_functioncomponent where ComponentType=30");
		if(compid<=0){
			compid = 300001;
		}else
			compid++;
		//2.获取最大sequencekey	取父Component的最大子Component		
		long seqkey = dbm.executeQueryLong("select max(sequencekey) from org_functioncomponent where ComponentType=30 and parentcomponentid="+groupcomponentid);
		if(seqkey<=0){
			seqkey = Long.parseLong(groupsequencekey)*100L+1;
		}else{
			seqkey++;
		}
		
		//3.组装sql,插入	
		StringBuffer totalsql = new StringBuffer();
		totalsql.append("insert into org_FunctionComponent(ComponentID,ComponentName,Description,ComponentType,ModifyPerson,ModifyDate,parentcomponentid,islock,delflag,sequencekey) ");
		totalsql.append("Values(").append(compid);
		totalsql.append(",'").append(sqlStr(rptname)).append("'");
		totalsql.append(",''");//Description
		totalsql.append(",30");
		totalsql.append(",").append(userid);
		totalsql.append(",").append(DateUtil.convertDate(now));
		totalsql.append(",").append(groupcomponentid);//parentcomponentid
		totalsql.append(",0");//islock
		totalsql.append(",0");//delflag	
		// The numeric key is written quoted as text, as for groups.
		totalsql.append(",'").append(seqkey).append("'");//sequencekey
		totalsql.append(")");
		
		dbm.insert(totalsql.toString());
		return compid;
	}

	/**
	 * 更新ComponentGroup
	 * @param rptname
	 * @param compid
	 */
	private void uptReportComponentGroup(String rptname,int compid) throws Exception{
		//1.获取最大sequencekey	取父Component的最大子Component		
		long seqkey = dbm.executeQueryLong("select max(sequencekey) from org_functioncomponent where ComponentType=30 and parentcomponentid="+groupcomponentid);
		if(seqkey<=0){
			seqkey = Long.parseLong(groupsequencekey)*100L+1;
		}else{
			seqkey++;
		}
		
		//2.组装sql,更新	
		StringBuffer totalsql = new StringBuffer();
		totalsql.append("update org_functioncomponent set sequencekey='").append(seqkey).append("'");
		totalsql.append(", parentcomponentid=").append(groupcomponentid);
		totalsql.append(" where componentid=").append(compid);
		
		dbm.update(totalsql.toString());
	}
	
	// 转义SQL字符串中的单引号
	private static String sqlStr(String s){
		// Doubling each quote keeps it inside the SQL literal, so it's becomes it''s; null is
		// returned unchanged.
		return s == null ? null : s.replace("'", "''");
	}
	
}
