/*
 * Starts a workflow instance for one business object when the action name is
 * "/flow/startWorkFlowAction". It reads the user, flow, object type and object id from the request
 * data. CustomFlowStepFunction supplies the start form URL and the first step id, and that step's
 * description is read from cfg_wfstep. The starting user is recorded as that step's approver, and
 * VPWFExcutor.startAction then creates the instance. Any other action name, or any exception on
 * the way, returns a failure response carrying a message.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.workflow.system.CustomFlowStepFunction;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StartWorkFlowService extends AbstractService {

	@SuppressWarnings("unchecked")
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest requestCommand = (CommandRequest) command;
		CommandResponse commandResp = new CommandResponse();
		String actionName = requestCommand.getActionName();
		HashMap data = requestCommand.getData();
		if (actionName == null || actionName.equals("")) {
			commandResp.setRetMsg("此命令不存在");
			commandResp.setFailFlag(true);

			return commandResp;
		}
		try{
			if (actionName.equals("/flow/startWorkFlowAction")) {
				String userid = (String) data.get("userID");
				// The parse and re-format turns an input such as "007" into "7". Non-numeric input
				// throws NumberFormatException, which the outer catch turns into a failure
				// response.
				String flowid = String.valueOf(Integer.parseInt((String) data.get("flowid")));
				String objectid = (String) data.get("objectID");
				String objecttype = (String) data.get("objecttype");
				CustomFlowStepFunction CFSF = new CustomFlowStepFunction();
				List<HashMap> arryList = new ArrayList<HashMap>();
				String customformurl = CFSF.returnCustomStartFormURL(flowid, dbm);
				int nextstep = CFSF.returnCustomStartStepID(flowid, dbm);
				String sql = "select description from cfg_wfstep where flowid=" + flowid + " and stepid=" + nextstep;
				String description = dbm.executeQueryString(sql);
				String flowinsid = "";
				String fstepid = "";
				// arryList is created empty just above and nothing adds to it, so this block runs
				// on every call.
				if (arryList.size() == 0) {
					VPWFExcutor excutor = new VPWFExcutor(userid, dbm);
					VPWorkFlowAct act = new VPWorkFlowAct(userid,dbm);
					//生成下一步审批人，并且没有进行审批
					HashMap spuid=new HashMap();
					// Maps the first step id, as text, to the starting user, so the starter
					// becomes that step's approver.
					spuid.put(String.valueOf(nextstep), userid);
					ArrayList array=null;
					array=act.setStartNextStepUser(Integer.parseInt(objecttype),Integer.parseInt(objectid),Integer.parseInt(flowid),spuid);
					// The approver statements are executed as one batch before startAction runs.
					// An empty list skips the batch.
					if(array.size()>0){
						dbm.executeBatch(array);
					}
					String inslist=excutor.startAction(Integer.parseInt(objecttype),Integer.parseInt(objectid),Integer.parseInt(flowid));
					// startAction returns "instanceId,stepId". For example, "1203,5" gives
					// flowinsid "1203" and fstepid "5". A result without a comma throws at index
					// 1, and the outer catch reports it.
					flowinsid=inslist.split(",")[0];
					fstepid=inslist.split(",")[1];
				}
				HashMap map = new HashMap();
				// A step with no description is sent as an empty string rather than null.
				description = description == null ? "" : description;
				map.put("description", description);
				map.put("customformurl", customformurl);
				map.put("stepuserlist", arryList);
				map.put("nextstep", String.valueOf(nextstep));
				map.put("flowInsID", flowinsid);
				map.put("fstepid", fstepid);

				commandResp.setData(map);
				return commandResp;
			}

			else {
				commandResp.setRetMsg("此命令不存在");
				commandResp.setFailFlag(true);
				return commandResp;
			}
		}
		catch(Exception e){
			commandResp.setRetMsg(e.getMessage());
			commandResp.setFailFlag(true);
			return commandResp;
		}
	}

}
