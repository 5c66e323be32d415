/*
 * Holds the ordered actions of one workflow step and builds SQL for the cfg_wfs_action table,
 * keyed by flowid and stepid. Each update variant is a delete followed by the inserts from
 * toInsSQL. Rows from toGetSQL are read back one at a time through toInfo.
 */
package com.galnevia.bpm.config.vo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WStepActions {
	/**
	 * Both keys stay -1 unless set by the two-argument constructor or toInfo, and statements are
	 * built with whatever value is held.
	 */
	public int flowid = -1;
	public int stepid = -1;
	public List<WStepAction> actions = new ArrayList<WStepAction>();
	
	public WStepActions() {}
	
	public WStepActions(int _flowid, int _stepid) {
		this.flowid = _flowid;
		this.stepid = _stepid;
	}
	
	/**
	 * Builds one insert per action, so an empty actions list gives an empty result.
	 */
	public List<String> toInsSQL(int modifyPerson) {
		List<String> sqls = new ArrayList<String>();
		
		for (int i=0; i<this.actions.size(); i++) {
			WStepAction act = this.actions.get(i);
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("insert into cfg_wfs_action(flowid,stepid,condcode,sequencekey,funccode,funcpara)");
			sbSQL.append(" values(");
			sbSQL.append(this.flowid).append(",").append(this.stepid);
			sbSQL.append(",'").append(escapeSql(act.condcode)).append("'");
			sbSQL.append(",'").append(escapeSql(act.sequencekey)).append("'");
			sbSQL.append(",'").append(escapeSql(act.funccode)).append("'");
			sbSQL.append(",'").append(escapeSql(act.funcpara)).append("'");
			sbSQL.append(")");
			sqls.add(sbSQL.toString());
		}
		
		
		return sqls;
	}
	
	/**
	 * The delete must come first, or the reinserted rows would sit beside the old ones.
	 */
	public List<String> toUptSQL(int modifyPerson) {
		List<String> sqls = new ArrayList<String>();
		sqls.add(toDelSQL(this.flowid, this.stepid));
		sqls.addAll(toInsSQL(modifyPerson));
		
		return sqls;
	}
	
	/**
	 * Deletes only the rows whose sequencekey equals seq, but still inserts every action in the
	 * list.
	 */
	public List<String> toUptSQL(int modifyPerson, String seq) {
		List<String> sqls = new ArrayList<String>();
		sqls.add(toDelSQL(this.flowid, this.stepid, seq));
		sqls.addAll(toInsSQL(modifyPerson));
		
		return sqls;
	}
	
	public static String toDelSQL(int flowid, int stepid) {
		return "delete from cfg_wfs_action where flowid=" + flowid + " and stepid=" + stepid;
	}
	
	public static String toDelSQL(int flowid, int stepid, String seq) {
		return "delete from cfg_wfs_action where flowid=" + flowid + " and stepid=" + stepid
			+ " and sequencekey='" + escapeSql(seq) + "'";
	}
	
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public static String toGetSQL(int flowid, int stepid) {
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select a.*");
		sbSQL.append(" from cfg_wfs_action a ");
		sbSQL.append(" where a.flowid=").append(flowid);
		sbSQL.append(" and a.stepid=").append(stepid);
		
		sbSQL.append(" order by sequencekey");
		
		return sbSQL.toString();
	}
	
	/**
	 * Takes one result row: it sets the keys and appends one action, so n rows give n actions; a
	 * missing column key throws NullPointerException at toString.
	 */
	public void toInfo(Hashtable ht, int flowid, int stepid) {
		this.flowid = flowid;
		this.stepid = stepid;
		WStepAction act = new WStepAction();
		act.condcode = ht.get("CONDCODE").toString();
		act.sequencekey = ht.get("SEQUENCEKEY").toString();
		act.funccode = ht.get("FUNCCODE").toString();
		act.funcpara = ht.get("FUNCPARA").toString();
		this.actions.add(act);
	}
}
