/*
 * Handles workflow step-action configuration commands, routing each request by its action name to
 * handlers that list, inspect, add or update, delete and reorder the actions attached to one step
 * of a flow. Each call to service builds a fresh WorkflowManager and WFStepActionManagerDAO over
 * the inherited dbm and hands both to the chosen handler. Every handler wraps any exception in a
 * CommandException, and service turns that into a failed response carrying the message rather than
 * rethrowing it. Results travel back as a data map on the CommandResponse, either a JSON-like
 * action list, a step info map, a step ID or a success flag.
 */
package com.galnevia.bpm.config;

import com.galnevia.bpm.config.dao.WFStepActionManagerDAO;
import com.galnevia.bpm.config.vo.WStepAction;
import com.galnevia.bpm.config.vo.WStepActions;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.workflow.util.VPObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WFStepActionManagerService extends AbstractService{
	/**
	 * One logger shared by all instances, used here only to record command failures caught in
	 * service.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			WFStepActionManagerService.class.getName());

	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse rsp = new CommandResponse();
		String cmdName = req.getActionName();
		// Both helpers are created per call and share the service's dbm, so no state is kept
		// between requests.
		WorkflowManager wfm = new WorkflowManager(dbm);
		WFStepActionManagerDAO wsam = new WFStepActionManagerDAO(dbm);
		try {
			if ("getWFStepActionList".equals(cmdName)) {
				return getWFStepActionList(cmd,wfm,wsam);

			}else if ("getWFStepActionInfo".equals(cmdName)) {
				return getWFStepActionInfo(cmd,wfm,wsam);

			}else if ("addWFStepAction".equals(cmdName)) {
				
				return addWFStepAction(cmd,wfm,wsam);
			}else if ("delWFStepAction".equals(cmdName)) {
				
				return delWFStepAction(cmd,wfm,wsam);
			}else if ("upOrDownWFStepAction".equals(cmdName)) {
				
				return upOrDownWFStepAction(cmd,wfm,wsam);
			}
			else {
				// An unknown action name lands in the catch below, so the caller gets a response
				// with the fail flag set instead of an exception.
				throw new CommandException(cmdName + "命令不存在");

			}
		} catch (CommandException e) {
			log.error("[message]:" + e.getMessage());
			// Failures are reported through the response flag and message, and the same rsp is
			// returned below.
			rsp.setFailFlag(true);
			rsp.setRetMsg(e.getMessage());
		}
		return rsp;

	}

	private CommandResponse getWFStepActionList(Command cmd,WorkflowManager wfm,WFStepActionManagerDAO wsam)throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		HashMap data = new HashMap();
		CommandResponse rsp = new CommandResponse();
		rsp.setData(data);
		try {
			// {{{ 检查用户是否以合法登录

			int userId = Integer.parseInt(req.getUserInfo().getUserID());
			// }}}
			HashMap Data = req.getData();
			StringBuffer strData = new StringBuffer("");
			// The list handler reads camel-case keys flowID, stepID and entityID; a missing key
			// causes a NullPointerException that ends up as a CommandException.
			int flowID =Integer.parseInt( Data.get("flowID").toString());
			int stepID = Integer.parseInt(Data.get("stepID").toString());
			int entityID =  Integer.parseInt(Data.get("entityID").toString());
			List<WStepAction> StepActionsList = wfm.getWFStepAction(flowID,stepID).actions;
			
			// The entity's status list is fetched once and reused by getFuncPara for every action
			// in the loop.
			List objectStatList = new VPObjectUtil().getObjectStatList(dbm, entityID);
			
			for(WStepAction action:StepActionsList){
				String funcpara = wsam.getFuncPara(action,objectStatList);
				// Each action becomes a single-quoted object literal followed by a comma, with
				// every value passed through escapeJs so quotes inside codes or names cannot end
				// the literal early.
				strData.append("{'condcode':'");
				strData.append(WebUITools.escapeJs(action.condcode));
				strData.append("','funccode':'");
				strData.append(WebUITools.escapeJs(action.funccode));
				strData.append("','sequencekey':'");
				strData.append(WebUITools.escapeJs(action.sequencekey));
				strData.append("','funcpara':'");
				strData.append(WebUITools.escapeJs(funcpara));
				strData.append("','condname':'");
				strData.append(WebUITools.escapeJs(wsam.getCondCodeName(action.condcode)));
				strData.append("','funcname':'");
				strData.append(WebUITools.escapeJs(wsam.getFuncCodeName(action.funccode)));
				strData.append("'},");
				
			}
			HashMap dataMap = new HashMap();
			// Drops the trailing comma, so two actions give "{...},{...}" inside root; with no
			// actions root stays empty and totalProperty is 0.
			if(strData.length()>0){
				// The keys are unquoted and the strings single-quoted, so the client must parse
				// this as a JavaScript literal, not strict JSON.
				dataMap.put("actionsJson","{totalProperty:"+StepActionsList.size()+",successProperty:true,root:["+ strData.substring(0, strData.length()-1)+"]}");	
			}else{
				dataMap.put("actionsJson","{totalProperty:"+StepActionsList.size()+",successProperty:true,root:[]}");
			}
			rsp.setData(dataMap);
			
			return rsp;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	private CommandResponse getWFStepActionInfo(Command cmd,WorkflowManager wfm,WFStepActionManagerDAO wsam)throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		HashMap data = new HashMap();
		CommandResponse rsp = new CommandResponse();
		rsp.setData(data);
		try {
			// {{{ 检查用户是否以合法登录

			int userId = Integer.parseInt(req.getUserInfo().getUserID());
			// }}}
			HashMap Data = req.getData();
			
			// Replaces the empty map set above with whatever the DAO builds from the request data.
			rsp.setData(wsam.getStepInfo(Data,wfm));
			
			return rsp;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}
	
private CommandResponse addWFStepAction(Command cmd,WorkflowManager wfm,WFStepActionManagerDAO wsam)throws CommandException {
		
		CommandRequest req = (CommandRequest) cmd;
		HashMap data = new HashMap();
		CommandResponse rsp = new CommandResponse();
		rsp.setData(data);
		try {
			// {{{ 检查用户是否以合法登录

			int userId = Integer.parseInt(req.getUserInfo().getUserID());
			// }}}
			HashMap Data = req.getData();
			StringBuffer strData = new StringBuffer("");
			int oldstepID = 0;
			// This handler uses lower-case keys flowid and stepid, takes the function code from
			// "cho" and the shape ID from "shapeid".
			int flowid=Integer.parseInt(Data.get("flowid").toString());
			int stepid=Integer.parseInt(Data.get("stepid").toString());
			String condcode=Data.get("condcode").toString();
			String funccode=Data.get("cho").toString();
			String[] baseobject=(String[])Data.get("baseobject");
			String[] statuschange=(String[])Data.get("statuschange");
			String sequencekey=(String) Data.get("sequencekey");
			String stepid2=(String) Data.get("shapeid");
			
			String funcpara = "";
			// funcpara comma-joins baseobject for SYS_BASE or statuschange for the four status
			// functions, so {"A","B"} becomes "A,B"; any other code leaves it empty.
			if(funccode!=null){
				if (funccode.equals("SYS_BASE")) {// 基准
					for(int i=0;i<baseobject.length;i++){
						if (funcpara.equals("")) {
							funcpara = baseobject[i];
						} else {
							funcpara = funcpara + "," + baseobject[i];
						}	
					}
				} else if (funccode.equals("SYS_STAT")||funccode.equals("ChangeCurrentPhaseStatFunction")||funccode.equals("PhaseNextStatFunction")||funccode.equals("ChangeStatInclChildrenFunction")) {// 状态设置
					for(int i=0;i<statuschange.length;i++){
						if (funcpara.equals("")) {
							funcpara = statuschange[i];
						} else {
							funcpara = funcpara + "," + statuschange[i];
						}	
					}
				}
			}
			
			// A blank, null or literal "null" sequencekey means a new action; any other value
			// updates the action at that key.
			if(sequencekey==null || sequencekey.equals("") || sequencekey.equals("null")){
				String maxSeq = dbm.executeQueryString("select max(sequencekey) from cfg_wfs_action where flowid="+flowid+" and stepid="+stepid);
				String addSeq ="1";
				if(maxSeq!=null){
					// The new action goes after the last one, so a current maximum of "3" gives
					// key "4"; a step with no actions yields null and starts at "1".
					addSeq = String.valueOf((Integer.parseInt(maxSeq)+1));
				}
				List<WStepAction> StepActionsList = new ArrayList<WStepAction>();
				WStepActions was = new WStepActions(flowid,stepid);
				WStepAction wsa = new WStepAction();
				
				wsa.condcode=condcode;
				wsa.sequencekey=addSeq;
				wsa.funccode=funccode;
				wsa.funcpara=funcpara;
				StepActionsList.add(wsa);
				was.actions=StepActionsList;
				// The step ID returned by the add call is what goes back to the client as stepID.
				oldstepID =  wfm.addWFStepAction(was,userId,stepid2);
			}else{
					
					List<WStepAction> StepActionsList = new ArrayList<WStepAction>();
					WStepActions was = new WStepActions(flowid,stepid);
					WStepAction wsa = new WStepAction();
		
					wsa.condcode=condcode;
					wsa.sequencekey=sequencekey;
					wsa.funccode=funccode;
					wsa.funcpara=funcpara;
					StepActionsList.add(wsa);
					was.actions=StepActionsList;
					
					wfm.uptWFStepAction(was,userId,sequencekey);
					// For an update the response simply echoes the request's step ID.
					oldstepID = stepid;
			}
			HashMap dataMap = new HashMap();
			dataMap.put("stepID",oldstepID);
			rsp.setData(dataMap);
			
			return rsp;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}
	private CommandResponse delWFStepAction(Command cmd,WorkflowManager wfm,WFStepActionManagerDAO wsam)throws CommandException {
		
		CommandRequest req = (CommandRequest) cmd;
		HashMap data = new HashMap();
		CommandResponse rsp = new CommandResponse();
		rsp.setData(data);
		try {
			// {{{ 检查用户是否以合法登录
			HashMap Data = req.getData();

			int userId = Integer.parseInt(req.getUserInfo().getUserID());
			// }}}
			int flowid=Integer.parseInt(Data.get("flowID").toString());
			int stepid=Integer.parseInt(Data.get("stepID").toString());
			String sequencekey=(String) Data.get("sequencekey");
			HashMap dataMap = new HashMap();
			try{
				wfm.delWFStepAction(flowid, stepid, sequencekey);
			}catch(Exception e){
				dataMap.put("success", "false");
			}
			// putIfAbsent fills "true" only when the catch above did not already store "false".
			dataMap.putIfAbsent("success", "true");
			rsp.setData(dataMap);
			
			return rsp;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}
	
	private CommandResponse upOrDownWFStepAction(Command cmd,WorkflowManager wfm,WFStepActionManagerDAO wsam)throws CommandException {
		
		CommandRequest req = (CommandRequest) cmd;
		HashMap data = new HashMap();
		CommandResponse rsp = new CommandResponse();
		rsp.setData(data);
		try {
			// {{{ 检查用户是否以合法登录
			HashMap dataMap=req.getData();
			HashMap returnMap = new HashMap();
			// }}}
			int userId = Integer.parseInt(req.getUserInfo().getUserID());
			int flowid=Integer.parseInt(dataMap.get("flowID").toString());
			int stepid=Integer.parseInt(dataMap.get("stepID").toString());
			int sequencekey=Integer.parseInt(dataMap.get("sequencekey").toString());
			String opt = (String) dataMap.get("opt");
			int change = 0;
			// Only "up" moves towards lower keys; any other opt value moves down. Key 3 up gives
			// 2, while key 1 up gives 0, meaning no move.
			if("up".equals(opt)){
				change = sequencekey-1;
				if(change<=0){
					change = 0;
				}
			}else{
				// Moving down must stay within the step's current maximum: key 4 with maximum 4
				// gives 5, which is reset to 0.
				int maxSeq = dbm.executeQueryInt("select max(sequencekey) from cfg_wfs_action where flowid="+flowid+" and stepid="+stepid);
				change = sequencekey+1;
				
				if(change>maxSeq){
					change = 0;
				}
			}
			// When change is 0 nothing is written, yet the response below still reports success
			// "true".
			if(change>0){
				// swap the sequence keys of the two neighbouring actions
				WStepActions wfa = wfm.getWFStepAction(flowid, stepid);
				// Swaps the two neighbours in memory: moving key 3 up turns the action at 2 into 3
				// and the one at 3 into 2.
				for(WStepAction a:wfa.actions){
					if(Integer.parseInt(a.sequencekey)==change){
						a.sequencekey=String.valueOf(sequencekey);
					}else if(Integer.parseInt(a.sequencekey)==sequencekey){
						a.sequencekey=String.valueOf(change);
					}
				}
				try{
					// The whole reordered list is saved in one call; a failure is again reported
					// only as success "false".
					wfm.uptWFStepAction(wfa,userId);
				}catch(Exception e){
					returnMap.put("success", "false");
				}
			}
			returnMap.putIfAbsent("success", "true");
			rsp.setData(returnMap);
	
			return rsp;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}
}
