/*
 * Maps the access rules of one workflow step to SQL for cfg_wfstep_access, one row per domain.
 * domainid and flag are parallel lists: index i of each forms row i, and every row shares flowid,
 * stepid, accesstype and accessid. toInfo rebuilds the lists from query rows in the same paired
 * way.
 */
package com.galnevia.bpm.config.vo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WStepAccess {
	public int flowid = -1;
	public int stepid = -1;
	public int accesstype = 0;
	public int accessid = -1;
	public List<Integer> domainid = new ArrayList<Integer>();
	public List<Integer> flag = new ArrayList<Integer>();
	
	public static String ACCESS_TABLE_NAME = "cfg_wfstep_access";
	
	public WStepAccess() {}
	
	public WStepAccess(int _flowid, int _stepid) {
		this.flowid = _flowid;
		this.stepid = _stepid;
	}
	
	/**
	 * flag needs at least as many entries as domainid, or get throws IndexOutOfBoundsException; an
	 * empty domainid list yields no statements.
	 */
	public List<String> toInsSQL(int modifyPerson) {
		List<String> sqls = new ArrayList<String>();
		for (int i=0; i< this.domainid.size(); i++) {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("insert into ").append(ACCESS_TABLE_NAME).append("(flowid,stepid,accesstype,accessid,domainid,flag)");
			sbSQL.append(" values(");
			sbSQL.append(this.flowid).append(",").append(this.stepid);
			sbSQL.append(",").append(this.accesstype);
			sbSQL.append(",").append(this.accessid);
			sbSQL.append(",").append(this.domainid.get(i));
			sbSQL.append(",").append(this.flag.get(i));
			sbSQL.append(")");
			sqls.add(sbSQL.toString());
		}
		
		
		
		return sqls;
	}
	
	/**
	 * Deletes every row for the step before reinserting, so with an empty domainid list the step
	 * is left with no access rows.
	 */
	public List<String> toUptSQL(int modifyPerson) {
		List<String> sqls = new ArrayList<String>();
		sqls.add(toDelSQL(this.flowid, this.stepid));
		sqls.addAll(toInsSQL(modifyPerson));
		
		return sqls;
	}
	
	public static String toDelSQL(int flowid, int stepid) {
		return "delete from " + ACCESS_TABLE_NAME + " where flowid=" + flowid + " and stepid=" + stepid;
	}
	
	public static String toGetSQL(int flowid, int stepid) {
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select a.*");
		sbSQL.append(" from ").append(ACCESS_TABLE_NAME).append(" a ");
		sbSQL.append(" where a.flowid=").append(flowid);
		sbSQL.append(" and a.stepid=").append(stepid);
		
		return sbSQL.toString();
	}
	
	/**
	 * Call once per toGetSQL row: accesstype and accessid take the latest row's values, while
	 * domainid and flag each gain one entry, keeping the lists aligned.
	 */
	public void toInfo(Hashtable ht, int flowid, int stepid) {
		
		this.flowid = flowid;
		this.stepid = stepid;
		this.accesstype = Integer.parseInt(ht.get("ACCESSTYPE").toString());
		this.accessid = Integer.parseInt(ht.get("ACCESSID").toString());
		this.domainid.add(Integer.parseInt(ht.get("DOMAINID").toString()));
		this.flag.add(Integer.parseInt(ht.get("FLAG").toString()));
	}
	
}
