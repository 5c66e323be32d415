/*
 * Reads a workflow definition and its conditions in one action, and saves them first when asked.
 * When newc is present, service sets delflag to 0 for the flow, updates an existing flow and
 * replaces its condition rows, or, with newc "1" and no flowid, creates a new flow with its start
 * and finish steps. It then always reads the flow row, its condition type ids split by condition
 * type, and the object's type and status lists. These are returned with n, which is "1" only after
 * an update or create. The helpers at the bottom escape values for the SQL text built throughout.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.workflow.util.VPObjectUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Description:获取工作流信息
 *
 * */
public class WorkFlowInfoService extends AbstractService {
	/**
	 * Description:获取工作流信息
	 *
	 *  workFlowInfoAction command
	 * command中包括
	 * (String)userID,(String)flowid,(String)objecttype,(String)flowname,
	 * (String)flowcode,(String)description,(String)formoption,(String)formurl,
	 * (String)repeat,(String)departmentid,(String)delflag,(String[])objtype,
	 * (String[])objstat,(String[])controls,(String)newc
	 * FlowInfo ts ts1 ts2 n
	 * typelist statlist simpobj
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String action =  request.getActionName();
		HashMap data = request.getData();
		if (action == null || action.equals("")) {
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		try {
		    if (action.equals("/flow/workFlowInfoAction")) {
				HashMap reuslt=new HashMap();
				String userID = (String) data.get("userID");
				String flowid = (String) data.get("flowid");
				String objecttype = (String) data.get("objecttype");
				String flowname = (String) data.get("flowname");
				String flowcode = (String) data.get("flowcode");
				String description = (String) data.get("description");
				String formoption = (String) data.get("formoption");
				String formurl = (String) data.get("formurl");
				String repeat = (String) data.get("repeat");
				String departmentid = (String) data.get("departmentid");
				String del = (String) data.get("delflag");
				String[] objtype = (String[]) data.get("objtype");
				String[] objstat = (String[]) data.get("objstat");
				String[] controls = (String[]) data.get("controls");
				String newc = (String) data.get("newc");
				// n stays "0" for read-only calls and for the delflag path; the update and create
				// paths set it to "1".
				String n = "0";
				// A missing department, including the literal text "null", is stored as 0.
				if (departmentid == null || departmentid.equals("") || departmentid.equals("null")) {
					departmentid = "0";
				}
			   
				// Without newc nothing is written, and the call only reads the flow identified by
				// flowid.
				if (newc !=null){
					if(del != null){
						String sql = "update cfg_workflow set delflag=0 where flowid=" + sqlNumber(flowid);
						dbm.update(sql);
					} else if(flowid != null && !flowid.equals("null") && !flowid.equals("")){
						// The update matches only rows with delflag 0 and stamps modifydate with
						// sysdate and modifyperson with userID.
						String sql = "update cfg_workflow set flowname='" + sqlText(flowname) + "',"
								+ "flowcode='" + sqlText(flowcode) + "',description='" + sqlText(description) + "',"
								+ "formoption='" + sqlText(formoption) + "',formurl='" + sqlText(formurl) + "',"
								+ "repeat='" + sqlText(repeat) + "',departmentid='" + sqlText(departmentid) + "',"
								+ "modifydate=sysdate,modifyperson='"+sqlText(userID)+"' "
								+ "where flowid='" + sqlText(flowid) + "' and delflag=0";
						dbm.update(sql);
						// Conditions are replaced, not merged: every row for the flow is deleted,
						// then one row is inserted per selected value, with condtype 1 for
						// objstat, 0 for objtype and 2 for controls.
						dbm.delete("delete from cfg_workflow_cond where flowid=" + sqlNumber(flowid));
						if (objstat != null) {
							for (int i = 0; i < objstat.length; i++) {
								dbm.insert("insert into cfg_workflow_cond (flowid,condtype,typeid) values ('" + sqlText(flowid) + "','1','"
										+ sqlText(objstat[i]) + "')");
							}

						}
						if (objtype != null) {
							for (int i = 0; i <objtype.length; i++) {
								dbm.insert(
									  "insert into cfg_workflow_cond (flowid,condtype,typeid) values ('" + sqlText(flowid) + "','0','"
										+ sqlText(objtype[i]) + "')");
							}
						}
						if (controls != null) {
							for (int i = 0; i < controls.length; i++) {
								dbm.insert("insert into cfg_workflow_cond (flowid,condtype,typeid) values ('" + sqlText(flowid) + "','2','"
										+ sqlText(controls[i]) + "')");
							}
						}
						n = "1";
					} else if (newc != null && newc.equals("1")){

						UIDGenerator idObj = new UIDGenerator();
						// The new id comes from UIDGenerator under the key flowid and replaces the
						// request's flowid, so the reads below return the flow just created.
						flowid = String.valueOf(idObj.getNewID(dbm, "flowid"));
						if (flowid == null)
							flowid = "1";
						String sql = "insert into cfg_workflow (objecttype,flowid,flowcode,flowname,description,departmentid,formoption,formurl,repeat,delflag,modifydate,modifyperson) values ('"+sqlText(objecttype)+"','"+sqlText(flowid)+"','"+sqlText(flowcode)+"',"+
									  "'"+sqlText(flowname)+"','"+sqlText(description)+"','"+sqlText(departmentid)+"','"+sqlText(formoption)+"',"+
									  "'"+sqlText(formurl)+"','"+sqlText(repeat)+"',0,sysdate,'"+sqlText(userID)+"')";
						dbm.insert(sql);
						if (objstat != null) {
								for (int i = 0; i < objstat.length; i++) {
								dbm.insert("insert into cfg_workflow_cond (flowid,condtype,typeid) values ('" + sqlText(flowid) + "','1','"
											  + sqlText(objstat[i]) + "')");
								}
						}
						if (objtype != null) {
								for (int i = 0; i < objtype.length; i++) {
								dbm.insert(
									  "insert into cfg_workflow_cond (flowid,condtype,typeid) values ('" + sqlText(flowid) + "','0','"
										  + sqlText(objtype[i]) + "')");
								}
						}
						if (controls != null) {
								for (int i = 0; i < controls.length; i++) {
								dbm.insert("insert into cfg_workflow_cond (flowid,condtype,typeid) values ('" + sqlText(flowid) + "','2','"
										  + sqlText(controls[i]) + "')");
								}
						}
						n = "1";

						// flowid and objecttype are returned so the caller learns the generated
						// id.
						reuslt.put("flowid",flowid);
						reuslt.put("objecttype",objecttype);
						// Every new flow gets a Start step with stepid 1 and steptype 1, and a
						// Finish step with stepid 10001 and steptype 2.
						sql = "insert into cfg_wfstep (flowid,stepid,stepcode,stepname,steptype,description,modifydate,modifyperson) values ('"+sqlText(flowid)+"','1','Start','开始','1','',sysdate,'"+sqlText(userID)+"')";
						String sql1 = "insert into cfg_wfstep (flowid,stepid,stepcode,stepname,steptype,description,modifydate,modifyperson) values ('"+sqlText(flowid)+"','10001','Finish','结束','2','',sysdate,'"+sqlText(userID)+"')";
						dbm.insert(sql);
						dbm.insert(sql1);
						// The finish step gets a user row with initusertype 0 and lastuserflag 1.
						sql1 = "insert into cfg_wfstep_user(flowid, stepid,initusertype,inituserid,inituserflag,lastuserflag,modifydate,modifyperson) values('"+sqlText(flowid)+"','10001','0','0','0','1',sysdate,'"+sqlText(userID)+"')";
						dbm.insert(sql1);
					}
 				}
			    
			    Vector FlowInfo = dbm.executeQueryVector3("select a.*, (select departmentname from dpt_department where delflag=0and departmentid=a.departmentid) departmentName from cfg_workflow a where a.delflag=0 and a.flowid="+sqlNumber(flowid)+" order by a.flowname");
			    // Condition ids come back in three lists by condtype, mirroring how they were
			    // inserted: ts holds 0, ts1 holds 1 and ts2 holds 2.
			    Vector ts = dbm.executeQueryVector3("select typeid from cfg_workflow_cond where flowid=" + sqlNumber(flowid) + " and condtype =0");
				Vector ts1 = dbm.executeQueryVector3("select typeid from cfg_workflow_cond where flowid=" + sqlNumber(flowid) + " and condtype =1");
				Vector ts2 = dbm.executeQueryVector3("select typeid from cfg_workflow_cond where flowid=" + sqlNumber(flowid) + " and condtype =2");

				reuslt.put("FlowInfo",FlowInfo);
				reuslt.put("ts",ts);
				reuslt.put("ts1",ts1);
				reuslt.put("ts2",ts2);
				reuslt.put("n",n);

				VPObjectUtil vpobjUtil = new VPObjectUtil();
				// parseInt throws on a null or non-numeric objecttype, which ends in a failed
				// response even when the writes above have already run.
				List typelist = vpobjUtil.getObjectTypeList(dbm, Integer.parseInt(objecttype));
				List statlist = vpobjUtil.getObjectStatList(dbm, Integer.parseInt(objecttype));

				reuslt.put("typelist",typelist);
				reuslt.put("statlist",statlist);
				reuslt.put("simpobj",(new TasksDAO()).getSimpleObject(dbm));

				response.setData(reuslt);

			} else {
		    	response.setRetMsg("此命令不存在");
		    	response.setFailFlag(true);
				return response;
		    }
		} catch (Exception e) {
		    response.setRetMsg(e.getMessage());
		    response.setFailFlag(true);
		}
		return response;
	}

	/**
	 * sqlText doubles single quotes and turns null into the text null; sqlNumber passes signed
	 * integers through bare and quotes everything else.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	private static String sqlNumber(String value) {
		if (value == null) {
			return "null";
		}
		return value.matches("-?\\d+") ? value : "'" + sqlText(value) + "'";
	}
}
