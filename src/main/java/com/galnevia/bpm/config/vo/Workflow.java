/*
 * Produces the SQL that clones one workflow's configuration under a new flow id, as a list of
 * INSERT ... SELECT statements. Each statement reads the matching rows of the source flow and
 * writes them back with the destination id. copy first stores today's date in the shared now
 * field, and then each private builder renders one table's statement using that value, so all
 * copied rows get the same modify date and person. Row keys such as stepid and lineid are carried
 * over, so the copied steps and lines keep their ids under the new flow.
 */
package com.galnevia.bpm.config.vo;

import com.galnevia.business.utils.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一个流程的所有要素
 */
public class Workflow {
	/**
	 * Set at the start of copy and read by every builder that stamps a modify date.
	 */
	private Date now;
	/**
	 * Returns eleven statements, with the map_flow and map_flowstep mapping copies placed around
	 * the flow, condition, step, step-detail and line copies. For example, source 12 and
	 * destination 30 make the first statement select 30,flowcode,maptype from map_flow where
	 * maptype=0 and flowid=12, so only maptype 0 mapping rows are copied.
	 */
	public List<String> copy(int userid,int entityid, int srcFlowID, int destFlowID)
			throws Exception {
		List<String> list = new ArrayList<String>();
		now = getNow();
		list.add("insert into map_flow(flowid,flowcode,maptype) select " + destFlowID + ",flowcode,maptype from map_flow where maptype=0 and flowid=" + srcFlowID);
		list.add(cpFlow(userid,srcFlowID,destFlowID));
		list.add(cpFlowCond(userid,srcFlowID,destFlowID));
		list.add(cpFlowStep(userid,srcFlowID,destFlowID));
		list.add(cpFlowStepAccess(userid,srcFlowID,destFlowID));
		list.add(cpFlowStepAction(userid,srcFlowID,destFlowID));
		list.add(cpFlowStepUser(userid,srcFlowID,destFlowID));
		list.add(cpFlowStepLimit(userid,srcFlowID,destFlowID));
		list.add(cpFlowStepForm(userid,srcFlowID,destFlowID));
		list.add(cpFlowLine(userid,srcFlowID,destFlowID));
		list.add("insert into map_flowstep(flowid,stepid,stepcode) select " + destFlowID + ",stepid,stepcode from map_flowstep where flowid=" + srcFlowID);
		return list;
	}

	/**
	 * Copies each line of the source flow with its lineid, name and condition, and stamps it with
	 * today's date and userid.
	 */
	private String cpFlowLine(int userid,int srcFlowID, int destFlowID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfline_info(flowid,lineid,linename,linecond,modifydate,modifyperson)");
		sql.append(" select ");
		sql.append(destFlowID);
		sql.append(",lineid");
		sql.append(",linename");
		sql.append(",linecond");
		sql.append(",").append(DateUtil.convertDate(now)).append(",").append(userid);
		sql.append(" from cfg_wfline_info");
		sql.append(" where flowid=").append(srcFlowID);
		return sql.toString();
	}
	/**
	 * The new cfg_wf_info row keeps the source's entityid, code, name and description, but flowver
	 * is set to the empty string, status to 2 and delflag to 0, whatever the source held.
	 */
	private String cpFlow(int userid,int srcFlowID, int destFlowID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wf_info(entityid,flowid,flowcode,flowname,flowver,description,status,delflag,modifydate,modifyperson)");
		sql.append(" select");
		sql.append(" entityid,").append(destFlowID);
		sql.append(",flowcode");
		sql.append(",flowname");
		sql.append(",''");
		sql.append(",description");
		sql.append(",2,0");
		sql.append(",").append(DateUtil.convertDate(now)).append(",").append(userid);
		sql.append(" from cfg_wf_info");
		sql.append(" where flowid=").append(srcFlowID);
		return sql.toString();
	}
	
	/**
	 * Copies the source flow's start-condition rows column for column under the destination id.
	 */
	private String cpFlowCond(int userid, int srcFlowID, int destFlowID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wf_cond(flowid,repeat,testflag,departmentid,objtype,objstat,modifydate,modifyperson)");
		sql.append(" select ");
		sql.append(destFlowID);
		sql.append(",repeat");
		sql.append(",testflag");
		sql.append(",departmentid");
		sql.append(",objtype");
		sql.append(",objstat");
		sql.append(",").append(DateUtil.convertDate(now)).append(",").append(userid);
		sql.append(" from cfg_wf_cond");
		sql.append(" where flowid=").append(srcFlowID);
		return sql.toString();
	}
	
	/**
	 * Unlike cpFlow, this copies delflag from each source step instead of resetting it.
	 */
	private String cpFlowStep(int userid, int srcFlowID, int destFlowID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfs_info(flowid,stepid,stepcode,stepname,steptype,description,delflag,modifydate,modifyperson)");
		sql.append(" select ");
		sql.append(destFlowID);
		sql.append(",stepid");
		sql.append(",stepcode");
		sql.append(",stepname");
		sql.append(",steptype");
		sql.append(",description");
		sql.append(",delflag");
		sql.append(",").append(DateUtil.convertDate(now)).append(",").append(userid);
		sql.append(" from cfg_wfs_info");
		sql.append(" where flowid=").append(srcFlowID);
		return sql.toString();
	}
	/**
	 * The table name comes from WStepAccess.ACCESS_TABLE_NAME, and only the listed columns are
	 * copied, with no modify date or person.
	 */
	private String cpFlowStepAccess(int userid, int srcFlowID, int destFlowID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into "+WStepAccess.ACCESS_TABLE_NAME+"(flowid,stepid,accesstype,accessid,domainid,flag)");
		sql.append(" select ");
		sql.append(destFlowID);
		sql.append(",stepid");
		sql.append(",accesstype");
		sql.append(",accessid");
		sql.append(",domainid");
		sql.append(",flag");
		sql.append(" from "+WStepAccess.ACCESS_TABLE_NAME);
		sql.append(" where flowid=").append(srcFlowID);
		return sql.toString();
	}
	
	/**
	 * Copies the action rows with only these six columns and adds no modify date or person.
	 */
	private String cpFlowStepAction(int userid, int srcFlowID, int destFlowID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfs_action(flowid,stepid,condcode,sequencekey,funccode,funcpara)");
		sql.append(" select ");
		sql.append(destFlowID);
		sql.append(",stepid");
		sql.append(",condcode");
		sql.append(",sequencekey");
		sql.append(",funccode");
		sql.append(",funcpara");
		sql.append(" from cfg_wfs_action");
		sql.append(" where flowid=").append(srcFlowID);
		return sql.toString();
	}
	
	private String cpFlowStepUser(int userid, int srcFlowID, int destFlowID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfs_user(flowid,stepid,initusertype,inituserid,inituserflag,lastuserflag,startuserflag,usermode,usermodepara,modifydate,modifyperson,mustinput)");
		sql.append(" select ");
		sql.append(destFlowID);
		sql.append(",stepid");
		sql.append(",initusertype");
		sql.append(",inituserid");
		sql.append(",inituserflag");
		sql.append(",lastuserflag");
		sql.append(",startuserflag");
		sql.append(",usermode");
		sql.append(",usermodepara");
		sql.append(",").append(DateUtil.convertDate(now)).append(",").append(userid);
		// mustinput comes last in both the column list and the select, after the modify date and
		// person, so the two orders line up.
		sql.append(",mustinput from cfg_wfs_user");
		sql.append(" where flowid=").append(srcFlowID);
		return sql.toString();
	}
	
	private String cpFlowStepLimit(int userid, int srcFlowID, int destFlowID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfs_limit(flowid,stepid,limitflag,limittype,limitnum,infoflag,infomode,modifydate,modifyperson)");
		sql.append(" select ");
		sql.append(destFlowID);
		sql.append(",stepid");
		sql.append(",limitflag");
		sql.append(",limittype");
		sql.append(",limitnum");
		sql.append(",infoflag");
		sql.append(",infomode");
		sql.append(",").append(DateUtil.convertDate(now)).append(",").append(userid);
		sql.append(" from cfg_wfs_limit");
		sql.append(" where flowid=").append(srcFlowID);
		return sql.toString();
	}
	
	/**
	 * formurl is copied as stored, so a form url that WStepBaseInfo set to the step type keeps
	 * that value in the new flow.
	 */
	private String cpFlowStepForm(int userid, int srcFlowID, int destFlowID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into cfg_wfs_form(flowid,stepid,formflag,formid,formurl,modifydate,modifyperson)");
		sql.append(" select ");
		sql.append(destFlowID);
		sql.append(",stepid");
		sql.append(",formflag");
		sql.append(",formid");
		sql.append(",formurl");
		sql.append(",").append(DateUtil.convertDate(now)).append(",").append(userid);
		sql.append(" from cfg_wfs_form");
		sql.append(" where flowid=").append(srcFlowID);
		return sql.toString();
	}
	/**
	 * Returns null after printing the trace if DateUtil raises ParseException.
	 */
	private Date getNow(){
		Date now = null;
		try {
			now = DateUtil.getToday().getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return now;
	}
}
