/*
 * Message configuration record for a flow, plus a helper that removes a flow's stored messages.
 */
package com.galnevia.bpm.config.vo;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

public class WFconfig {
	public String flowcode="";
	public int mestype;
	public String mescontent="";
	public int sendtype=0;//发送方式
	
	public int delflag=0;
	
	/**
	 * Looks up the flow code in cfg_wf_info by flowid, then hard-deletes the cfg_wf_mes rows with
	 * that code, type 1 and delflag 0; rows of other types stay.
	 */
	public void deleteflowconfig(int flowid,DBManager dbm) throws SQLException,Exception {
		String flowcode=dbm.executeQueryString("select flowcode from cfg_wf_info where flowid="+flowid);
		dbm.delete("delete from cfg_wf_mes where flowcode='"+escapeSql(flowcode)+"' and type=1 and delflag=0 ");
	}
	
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
