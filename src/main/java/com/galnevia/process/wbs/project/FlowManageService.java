/*
 * Serves workflow commands for a project, one of its phases or a contract. It reads the action
 * name and the object IDs from the request map, runs the branch whose action name matches, and
 * calls a FlowManageDAO built on the inherited dbm. Each branch puts the DAO results into a new
 * HashMap on the response and returns, so one action is served per call. Many branches pick a
 * project-level or a phase/contract DAO method by the same rule on the IDs. Exceptions raised
 * inside the branches become a failed response that carries the exception message.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.bean.XMLBean;
import com.galnevia.process.wbs.project.dao.FlowManageDAO;
import com.galnevia.process.wbs.project.vo.ApprovalInfoVO;
import com.galnevia.process.wbs.project.vo.MilestoneTrendGraphVO;
import com.galnevia.process.wbs.project.vo.ProcessInfoTableVO;
import com.galnevia.process.wbs.project.vo.ProjectProcessTableVO;
import com.galnevia.process.wbs.project.vo.ProjectProcessVO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class FlowManageService extends AbstractService{
	
	/**
	 * Class-wide logger named after this class; here it only records an empty or missing action
	 * name.
	 */
	private static ILogger log = LoggerManager.getInstance().create(FlowManageService.class.getName());
	
	public FlowManageService()
	{}
	
	/**
	 * The command must be a CommandRequest, or the cast throws a ClassCastException before any
	 * response exists. Every path returns a non-null response; failures are marked with the fail
	 * flag and a return message rather than thrown, except for the parsing steps that run before
	 * the try block.
	 */
	public CommandResponse service(Command command) throws CommandException
	{	CommandRequest myCommand = (CommandRequest)command;

		CommandResponse response = new CommandResponse();

		String actionName = myCommand.getActionName();

		// A null name is tested first, so the equals call never runs on null; the log line then
		// reads "null" followed by the text.
		if (actionName==null || actionName.equals("" ))
		{
			log.debug(actionName + "命令不存在");
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}

		// Runs outside the try block, so a user ID that is not a number escapes as a
		// NumberFormatException instead of a failed response.
		int userid = Integer.parseInt(myCommand.getUserInfo().getUserID());

		// The request map carries every parameter; each branch casts its own keys, and a missing
		// key or a value of another boxed type throws inside the try block.
		HashMap hmRequest = myCommand.getData();  

		// Absent IDs default to 0, which the branches treat as "not given". A present ID must be a
		// Long; an Integer here throws a ClassCastException that is not caught, since this runs
		// before the try block.
		long projectid   = 0 ;
		if (hmRequest.get("projectid")!=null)	
			projectid = ((Long)hmRequest.get("projectid")).longValue();
		
		long phaseid   = 0 ;
		if (hmRequest.get("phaseid")!=null) 
			phaseid = ((Long)hmRequest.get("phaseid")).longValue();

		long contractid   = 0 ;
		if (hmRequest.get("contractid")!=null) 
			contractid = ((Long)hmRequest.get("contractid")).longValue();
		
		// At least one of the three IDs must be non-zero, or no action runs at all, whatever its
		// name.
		if(projectid == 0 && phaseid == 0 && contractid == 0){
			response.setRetMsg("没有指定关联流程的对象id");
			response.setFailFlag(true);
			return response;
		}		

		try
		{	int empowerLevel = 2;
			// One DAO per call, sharing the database manager inherited from AbstractService.
			FlowManageDAO flowManageDAO = new FlowManageDAO(dbm); 

			if (actionName.equals("cancelprojectstatus"))
			{
				flowManageDAO.cancelProjectStat(userid, projectid);
				response.setData(new HashMap());
				return response;
			}

			if (actionName.equals("getprojectstatus"))
			{
				HashMap hm = new HashMap();
				hm.put("pjstatus", flowManageDAO.getProjectStatus(projectid));
				response.setData(hm);
				return response;
			}

			// Both "status" and "relateFlow" must be Integers. A result of -1 also adds a message
			// saying a forecast status already exists.
			if (actionName.equals("setprojectstatus"))
			{
				int relateFlow = flowManageDAO.chgProjectStat(userid,projectid,((Integer)hmRequest.get("status")).intValue(),((Integer)hmRequest.get("relateFlow")).intValue()) ;
				HashMap hm = new HashMap();
				hm.put("relateFlow",new Integer(relateFlow));
				if (relateFlow==-1)
				{
					hm.put("message","已存在预测状态");
				}
				response.setData(hm);
				return response;
			}

			if (actionName.equals("selprocess"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}

				// "proctype" must be an Integer; the list is filtered by project, phase and
				// contract together.
				ProjectProcessVO pp = flowManageDAO.getProjectProcessList(projectid,((Integer)hmRequest.get("proctype")).intValue() 
				,phaseid,contractid);
		
				HashMap hm = new HashMap();
				hm.put("proclist",pp);
				response.setData(hm);
				return response;

			}

			if (actionName.equals("execprocess"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}

				// A result of 0 reports that the flow has already started; any other value tells
				// the client to open the flow launch screen.
				int relateFlow = flowManageDAO.execProjectProcess(userid,projectid,((Integer)hmRequest.get("processid")).intValue(),phaseid, contractid) ;
				HashMap hm = new HashMap();
				hm.put("relateFlow",new Integer(relateFlow));
				if (relateFlow==0)
				{
					hm.put("message","流程已启动");
				}
				else
				{
					hm.put("message","进入流程发起界面");
				}
				response.setData(hm);
				return response;
			}
			
			//审批/评审流程开始
			if (actionName.equals("getapprovalprocinfo"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}
				// The template list and the process-info map are both looked up with the same
				// processid and projectid.
				int processid = ((Integer)hmRequest.get("processid")).intValue();
				ArrayList al = flowManageDAO.getApprovalProcessList(projectid,processid);	
				
				HashMap retMap = flowManageDAO.getProcessInfo(dbm, processid, projectid);
				
				HashMap hm = new HashMap();
				hm.put("approvallist",al);
				hm.put("retMap", retMap);
				response.setData(hm);
				return response;
			}
			if (actionName.equals("execapprovalproc"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}
				int processid = ((Integer)hmRequest.get("processid")).intValue();
				int flowtype = ((Integer)hmRequest.get("flowtype")).intValue();
				// The remark may be null; a missing user list is replaced by an empty one so the
				// DAO always gets a list.
				String remark = ((String)hmRequest.get("remark"));
				ArrayList userlist = (ArrayList)hmRequest.get("userlist");
				if (userlist == null)
					userlist= new ArrayList();					
				int relateFlow = 0;
				// Only flowtype 5 (approval) and 1 (judgement) call the DAO; any other value
				// leaves relateFlow at 0. Within each type, a project ID with no phase ID goes to
				// the project method. Any other mix goes to the phase method with the contract ID:
				// projectid 7 with phaseid 3, or projectid 0 with contractid 5.
				if (flowtype == 5)
				{
					if(projectid != 0 && phaseid == 0){
						relateFlow = flowManageDAO.startNewApprovalProcess(userid,projectid,processid,remark,userlist,hmRequest) ;
					}else{
						relateFlow = flowManageDAO.startNewPhaseApprovalProcess(userid,projectid,phaseid,remark,userlist,processid,hmRequest, contractid) ;
					}
				}
				if (flowtype == 1)
				{
					if(projectid != 0 && phaseid == 0){
						relateFlow = flowManageDAO.startNewJudgeProcess(userid,projectid,processid,remark,userlist,hmRequest) ;
					}else{
						relateFlow = flowManageDAO.startPhaseJudgeProcess(userid,projectid,processid,remark,userlist,phaseid,hmRequest, contractid) ;
					}
					
				}			
				HashMap hm = new HashMap();
				hm.put("relateFlow",new Integer(relateFlow));
				// 0 means started, 1 means started and visible on the project workflow page, and
				// any other value means a run is still in progress and may not be started again.
				if (relateFlow==0)
				{
					hm.put("message","审批/评审流程已启动");
				}
				else if (relateFlow==1){
					hm.put("message","审批/评审流程已启动。可在项目管理的工作流页面中查询");
				}else{
					hm.put("message","审批/评审流程正在进行中，不允许再次启动");		
				}
				response.setData(hm);
				return response;
			}
			//审批/评审流程结束

			if (actionName.equals("getworkflowbyproc"))
			{
				int type = ((Integer)hmRequest.get("type")).intValue();
				
				// "pjprocessid" must be a Long while "stepnum" and "type" must be Integers; no ID
				// rule applies here.
				ProjectProcessTableVO al = flowManageDAO.getWorkFlowByProc(userid,((Long)hmRequest.get("pjprocessid")).longValue(),((Integer)hmRequest.get("stepnum")).intValue(),type);
			
				HashMap  hm = new HashMap();
				hm.put("process",al);
				
				response.setData(hm);
				return response;
			}

			if (actionName.equals("getworkflowlist"))
			{
				if (empowerLevel<1)
				{
					response.setFailFlag(true);
					HashMap hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}

				ArrayList al = new ArrayList();
				// Same rule as the launch branch: projectid 7 with phaseid 0 uses the two-argument
				// overload, while phaseid 3 or contract-only requests use the four-argument one.
				if(projectid != 0 && phaseid == 0){
					al = flowManageDAO.getWorkFlow(userid,projectid);
				}else{
					al = flowManageDAO.getWorkFlow(userid, projectid, phaseid, contractid);
				}
				HashMap  hm = new HashMap();
				hm.put("processList",al);
				
				response.setData(hm);
				return response;
			}

			if (actionName.equals("getworkflowinfo"))
			{
				if (empowerLevel<1)
				{
					response.setFailFlag(true);
					HashMap hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}
				
				long pjprocessid = ((Long)hmRequest.get("pjprocessid")).longValue();
				
				// Two different overloads: this one returns the table of steps for the process
				// instance, while the call with dbm returns a map of process details.
				ProcessInfoTableVO al = flowManageDAO.getProcessInfo(pjprocessid);
				
				HashMap retMap = flowManageDAO.getProcessInfo(dbm, pjprocessid, projectid);
				
                HashMap  hm = new HashMap();
				hm.put("processInfoList",al);
				hm.put("retMap", retMap);
				response.setData(hm);
				return response;
			}

			if (actionName.equals("approvalworkflow"))
			{
				long pjprocessid = ((Long)hmRequest.get("pjprocessid")).longValue();
				int stepnum      = ((Integer)hmRequest.get("stepnum")).intValue();
				int stat         = ((Integer)hmRequest.get("stat")).intValue();
				String remark    = ((String)hmRequest.get("remark"));
				// "nextapprovaluserid" is required and must be an Integer even when the step needs
				// no next approver.
				int nextapprovaluserid = ((Integer)hmRequest.get("nextapprovaluserid")).intValue();

				boolean finish = false;
				if(projectid != 0 && phaseid == 0){
					finish = flowManageDAO.approvalProcess(userid,projectid,pjprocessid,stepnum,stat,remark,nextapprovaluserid) ;
				}else{
					finish = flowManageDAO.approvalPhaseProcess(userid,projectid,pjprocessid,stepnum,stat,remark,nextapprovaluserid ,contractid) ;
				}
				HashMap hm = new HashMap();
				// The DAO's boolean is returned as-is under "finish".
				hm.put("finish",new Boolean(finish));
				response.setData(hm);
				return response;
			}
			
			if (actionName.equals("getnextapprovaluserid"))
			{
				long pjprocessid = ((Long)hmRequest.get("pjprocessid")).longValue();
				int stepnum      = ((Integer)hmRequest.get("stepnum")).intValue();

				int nextapprovaluserid = 0;
				ApprovalInfoVO vo = null;
				if(projectid != 0 && phaseid == 0){
					// The DAO result is dereferenced without a null check, so it must always
					// return an object; the resulting NullPointerException would end up as a
					// failed response through the catch.
					vo = flowManageDAO.getNextApprovalUser(projectid,pjprocessid,stepnum) ;
				}else{
					vo = flowManageDAO.getPhaseNextApprovalUser(projectid,pjprocessid,stepnum , contractid) ;
				}
				
				HashMap hm = new HashMap();
				// "hasnext" is derived from the user ID: 12 gives true, 0 gives false.
				hm.put("hasnext",new Boolean(vo.approvaluserid > 0));
				hm.put("userid",new Integer(vo.approvaluserid));
				hm.put("username",vo.approvalusername);
				hm.put("fixperson",new Boolean(vo.fixperson));
				response.setData(hm);
				return response;
			}
			
			if (actionName.equals("forceapprovalworkflow"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap  hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}

				long pjprocessid = ((Long)hmRequest.get("pjprocessid")).longValue();
				int stat         = ((Integer)hmRequest.get("stat")).intValue();
                String remark    = ((String)hmRequest.get("remark"));

				boolean finish = false;
				// Forces the approval to the given status without a step number; the same ID rule
				// picks the project or phase variant.
				if(projectid != 0 && phaseid == 0){
					finish = flowManageDAO.forceapprovalProcess(userid,projectid,pjprocessid,stat,remark) ;
				}else{
					finish = flowManageDAO.forceapprovalPhaseProcess(userid,projectid,pjprocessid,stat,remark , contractid) ;
				}				
				HashMap hm = new HashMap();
				hm.put("finish",new Boolean(finish));
				response.setData(hm);
				return response;
			}
			
			if (actionName.equals("forceapprovalphaseworkflow"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap  hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}

				long pjprocessid = ((Long)hmRequest.get("pjprocessid")).longValue();
				int stat         = ((Integer)hmRequest.get("stat")).intValue();
                String remark    = ((String)hmRequest.get("remark"));
				// Unlike the previous branch, the phase variant is always used here, whatever
				// projectid and phaseid are.
				boolean finish = flowManageDAO.forceapprovalPhaseProcess(userid,projectid,pjprocessid,stat,remark , contractid) ;
				HashMap hm = new HashMap();
				hm.put("finish",new Boolean(finish));
				response.setData(hm);
				return response;
			}

			if (actionName.equals("resetapprovalworkflow"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap  hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}

				long pjprocessid = ((Long)hmRequest.get("pjprocessid")).longValue();
                String remark    = ((String)hmRequest.get("remark"));

				boolean reset = false;
				if(projectid != 0 && phaseid == 0){
					reset = flowManageDAO.resetapprovalProcess(userid,projectid,pjprocessid,remark) ;
				}else{
					// The phase variant also receives phaseid and contractid so it can locate the
					// process under the phase.
					reset = flowManageDAO.resetPhaseApprovalProcess(userid,projectid,pjprocessid,remark ,phaseid, contractid) ;
				}
				
				HashMap hm = new HashMap();
				hm.put("reset",new Boolean(reset));
				response.setData(hm);
				return response;
			}

			if (actionName.equals("delapprovalworkflow"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap  hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}

				long pjprocessid = ((Long)hmRequest.get("pjprocessid")).longValue();

				boolean del = false;
				if(projectid != 0 && phaseid == 0){
					del = flowManageDAO.delapprovalProcess(userid,projectid,pjprocessid) ;
				}else{
					del = flowManageDAO.delPhaseApprovalProcess(userid, projectid, pjprocessid, phaseid, contractid) ;
				}
				
				HashMap hm = new HashMap();
				hm.put("del",new Boolean(del));
				
				// A false result means the DAO refused the delete; the reply still succeeds but
				// carries a "not allowed" message.
				if(del)
				{
					hm.put("message","流程已删除");
				}else{
					hm.put("message","流程不允许删除");
				}
				
				response.setData(hm);
				return response;
			}
			
			
			if (actionName.equals("getprojectapprovalprocinfo"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}
				long pjprocessid = ((Long)hmRequest.get("pjprocessid")).longValue();
				ArrayList al = new ArrayList();
				if(projectid != 0 && phaseid == 0){
					al = flowManageDAO.getProjectApprovalProcessList(projectid,pjprocessid);
				}else{
					al = flowManageDAO.getPhaseApprovalProcessList(projectid,pjprocessid, phaseid , contractid);
				}				
				// As in the template branch, details are fetched with the instance ID and
				// projectid whichever list variant was used.
				HashMap retMap = flowManageDAO.getProcessInfo(dbm, pjprocessid, projectid);
				
				HashMap hm = new HashMap();
				hm.put("approvallist",al);
				hm.put("retMap", retMap);
				response.setData(hm);
				return response;
			}

			//审批/评审流程发起开始
			if (actionName.equals("restartapprovalproc"))
			{
				if (empowerLevel<2)
				{
					response.setFailFlag(true);
					HashMap hm = new HashMap();
					hm.put("failure","无此权限");
					response.setData(hm);
					response.setRetMsg("无此权限");
					return response;
				}
				long pjprocessid = ((Long)hmRequest.get("pjprocessid")).longValue();
				int flowtype = ((Integer)hmRequest.get("flowtype")).intValue();
				String remark = ((String)hmRequest.get("remark"));
				ArrayList userlist = (ArrayList)hmRequest.get("userlist");
				if (userlist == null)
					userlist= new ArrayList();					
				int relateFlow = 0;
				// Same flowtype dispatch as the launch branch, but keyed by the existing instance
				// ID.
				if (flowtype == 5)
				{
					if(projectid != 0 && phaseid == 0){
						relateFlow = flowManageDAO.restartApprovalProcess(userid,projectid,pjprocessid,remark,userlist,hmRequest) ;
					}else{
						relateFlow = flowManageDAO.restartPhaseApprovalProcess(userid,projectid,pjprocessid,remark,userlist, phaseid, hmRequest, contractid) ;
					}
				}
				if (flowtype == 1)
				{
					if(projectid != 0 && phaseid == 0){
						relateFlow = flowManageDAO.restartJudgeProcess(userid,projectid,pjprocessid,remark,userlist,hmRequest) ;
					}else{
						relateFlow = flowManageDAO.restartPhaseJudgeProcess(userid,projectid,pjprocessid,remark,userlist, phaseid, hmRequest, contractid) ;
					}
					
				}			
				HashMap hm = new HashMap();
				hm.put("relateFlow",new Integer(relateFlow));
				// Unlike the launch branch there is no "already running" case: any non-zero result
				// reports a start visible on the project workflow page.
				if (relateFlow==0)
				{
					hm.put("message","审批/评审流程已启动");
				}
				else 
				{
					hm.put("message","审批/评审流程已启动。可在项目管理的工作流页面中查询");
				}
				response.setData(hm);
				return response;
			}
			//审批/评审流程发起结束
			
			//里程碑达成趋势图 开始
			if (actionName.equals("getmilestonetrendgraph"))
			{
				String milestonesselect = (String)hmRequest.get("milestonesselect"); 
				// Loads the names of the project's undeleted rows with phaseorstep 3 in
				// sequencekey order; these names become "nameList" in the reply.
				Vector v = dbm.executeQueryVector3("select phasename from pj_phase where projectid='"+projectid+"' and phaseorstep='3' and delflag=0 order by sequencekey asc");
                ArrayList arrayList = new ArrayList();
                for(Enumeration enu = v.elements();enu.hasMoreElements();)
                {
                	Hashtable ht = (Hashtable)enu.nextElement();
                	// Rows are read back by the upper-case column name, so the key is upper-cased
                	// before the lookup.
                	arrayList.add((String)ht.get("phasename".toUpperCase()));
                }
                
				MilestoneTrendGraphVO vo = flowManageDAO.getMilestoneTrend(projectid, milestonesselect);
				XMLBean xmlBean = new XMLBean();
				xmlBean.getMilestonetRendGraphNameXML(vo.getGraphIDList(), arrayList); 
				
				HashMap hm = new HashMap();
				// The trend is returned twice: as XML text and as its graph ID list, next to the
				// names read above.
				hm.put("milestonetrendgraph", vo.toXMLString());
				hm.put("graphIDList", vo.getGraphIDList());
				hm.put("nameList", arrayList);
				response.setData(hm);
				return response;
			}
			//里程碑达成趋势图 结束

			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
            return response;
		}
		catch(Exception e)
		{	response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
        }

		// Reached only after the catch, since every path in the try block returns.
		return response;
	}
	
}
