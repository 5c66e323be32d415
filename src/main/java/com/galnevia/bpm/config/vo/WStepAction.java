/*
 * One step action, with condition SYS_NULL and sequence key 0001 as defaults, plus queries that
 * list the conditions and functions available to a step type.
 */
package com.galnevia.bpm.config.vo;

public class WStepAction {
	public String condcode = "SYS_NULL";
	public String sequencekey = "0001";
	public String funccode = "";
	public String funcpara = "";
	
	public static String getCondMapSQL(int steptype) {
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select condcode, condname from cfg_wfs_cond");
		sbSQL.append(" where steptype=").append(steptype);
		sbSQL.append(" and oprmode<>2 order by sequencekey");
		
		return sbSQL.toString();
	}
	
	/**
	 * Rows with entity id -1 match every step type and, for any step type above -1, sort first.
	 */
	public static String getFuncMapSQL(int steptype) {
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select funccode, funcname from cfg_wfs_func");
		sbSQL.append(" where entityid in (-1,").append(steptype).append(")");
		sbSQL.append(" order by entityid, functype, funccode");
		
		return sbSQL.toString();
	}
}
