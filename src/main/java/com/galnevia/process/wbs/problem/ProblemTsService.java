/*
 * Routes a command request by its action name to one of four problem operations: loading a problem
 * for display, saving a problem and starting its workflow, deleting problems, and adding a
 * processing record. Each branch reads its inputs from the request's data map, works through
 * ProblemDAO, the workflow helpers and the inherited dbm handle, and then fills the response's
 * data map and message. Any exception inside the dispatch is caught and logged, and it becomes a
 * failed response carrying the exception message. An unknown action name also produces a failed
 * response. Problems are identified to the workflow, status, file and access helpers by the type
 * code "91".
 */
package com.galnevia.process.wbs.problem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.system.AuditManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.dao.ObjFileDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.problem.dao.ProblemDAO;
import com.galnevia.process.wbs.problem.vo.ProblemProcessVO;
import com.galnevia.process.wbs.problem.vo.ProblemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.dao.VPWorkflowDAO;
import com.galnevia.workflow.system.StartFlowStepService;
import com.galnevia.workflow.system.taskform.appendflow.AppendWorkFlowFunction;
import com.galnevia.workflow.util.StepUserList;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Apart from the shared logger, the class holds no state: every call works on locals, and dbm is
 * not declared here, so it comes from the superclass.
 */
public class ProblemTsService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(ProblemTsService.class.getName());
	
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		UserInfo userInfo = request.getUserInfo();
		
		String actionName = request.getActionName();
		HashMap paramHM = request.getData();
		// The current user's ID is parsed as a number here, before the try block, so a non-numeric
		// ID escapes as a NumberFormatException instead of becoming a failed response.
		int stepID=Integer.parseInt(request.getUserInfo().getUserID());
		try {
			ProblemDAO problemDAO = new ProblemDAO();
			UserFilter userFilter = new UserFilter();
			if (actionName.equals("getProblemInfo")) {
				// 查询问题信息
				int problemID = Integer.parseInt(paramHM.get("problemID").toString());
				String projectID = paramHM.get("projectID").toString();
				String processOrder = "0";
				String fromType = (String) paramHM.get("fromType");
				//读取问题信息
				ProblemVO problemInfo = problemDAO.getProblemInfo(dbm, problemID, processOrder);
				//更新读阅表中的记录
				problemDAO.updateReadState(dbm, problemID, request.getUserInfo().getUserID());
				//得到问题编号
				String addNewId = "0";
				//新建时生成新编号，查看时取问题所属的项目
				if (problemID == 0) {
					// A problemID of 0 means a new problem. A fresh ID is drawn from the
					// "problemID" sequence, narrowed to int and returned as addnewid so that the
					// save call can send it back.
					UIDGenerator uid = new UIDGenerator();
					addNewId = String.valueOf((int)uid.getNewID(dbm, "problemID"));
				} else {
					// For an existing problem, the project stored on the problem replaces whatever
					// projectID the request carried.
					projectID = String.valueOf(problemInfo.getProjectid());
				}
				HashMap responseData = new HashMap();
				// For a new problem projectID comes straight from the request and may be empty;
				// the type is then 0.
				int projectType = (projectID != null && !projectID.equals("")) ? dbm.executeQueryInt("select type from pj_baseinfo where projectid=" + Integer.parseInt(projectID)) : 0;
				//该问题所关联的项目信息
				if (projectID != null && (!projectID.equals(""))) {
					problemInfo.setProjectid(Integer.parseInt(projectID));
					problemInfo.setProjectName(dbm.executeQueryString("select projectname from pj_baseinfo where projectid=" + Integer.parseInt(projectID)));	
				}
				responseData.put("problemInfo", problemInfo);
				responseData.put("type", String.valueOf(projectType));
				// This default traitList stays for a new problem; for an existing one it is
				// overwritten in the else branch below.
				responseData.put("traitList", ObjectCharac.getObjCharac("QUETION", problemID, dbm));//属性
				WorkFlowDAO workFlowDAO = new WorkFlowDAO();
				ArrayList statuslist = workFlowDAO.getStatuslist(dbm, "91");
				ArrayList typelist = workFlowDAO.getTypelist(dbm, "91");
				responseData.put("statlist", statuslist);
				responseData.put("typelist", typelist);
				responseData.put("addnewid", addNewId);
				
				// try to get user's access to problem info, set ability to the disable of some controls
				HashMap domainAccessHM = null;
				ChangeDAO changeDAO = new ChangeDAO(dbm);
				if (problemID == 0) {	
					// A new problem has no flow history, so its field access map comes straight
					// from the status list for status 1.
					domainAccessHM = changeDAO.getStatList("91", 1, 0);
					//设置默认的创建人
					problemInfo.setOwner(Integer.parseInt(userInfo.getUserID()));
					problemInfo.setOwnerName(dbm.executeQueryString("select username from org_userinfo where userid=" + userInfo.getUserID()));
				} else {                    
					HashMap statArray = changeDAO.getStatList("91",problemInfo.getStatus(), 1);// 读取所有的状态数据
					VPWorkflowDAO vpworkDAO = new VPWorkflowDAO(dbm);
					domainAccessHM = vpworkDAO.getObjectFlowStatList("91", String.valueOf(problemID), statArray);// 获取已经执行的记录					
					// Entry "3" of the access map picks the getObjCharac overload. Any value other
					// than "1" uses the plain form; a missing entry or "1" uses the form with the
					// extra null and "0" arguments.
					if (domainAccessHM.get("3") != null && !domainAccessHM.get("3").equals("1")) {
						responseData.put("traitList", ObjectCharac.getObjCharac("QUETION", Integer.parseInt(String.valueOf(problemID)), dbm));//属性
					} else {
						responseData.put("traitList", ObjectCharac.getObjCharac("QUETION", Integer.parseInt(String.valueOf(problemID)), dbm, null, "0"));//属性
					}
				}
				responseData.put("domainHM", domainAccessHM);
				// deal with file upload issue
				List fileInfoList = ObjFileDAO.getObjfilenew(dbm, Integer.toString(problemID), "91");
				responseData.put("fileInfoList", fileInfoList);
				//control access by op.
				if(fromType.equalsIgnoreCase("mywork")){
					responseData.put("demandAccess", DemandAccessCtl.getProblemInfo(dbm, Integer.parseInt(userInfo.getUserID()), problemInfo.getProblemID(), true));	
				}else{
					responseData.put("demandAccess", DemandAccessCtl.getProblemInfo(dbm, Integer.parseInt(userInfo.getUserID()), problemInfo.getProblemID()));
				}
				
				//获取可用的工作流
				StepUserList stepslist = new StepUserList();
				AppendWorkFlowFunction workflow = new AppendWorkFlowFunction();
				// flowid must be present and numeric. When it is 0 the next-step lookup is skipped
				// and steplist stays an empty StepUserList.
				int flowid = Integer.parseInt((String) paramHM.get("flowid"));
				if (flowid != 0) {
					stepslist = new VPWorkFlowAct(String.valueOf(stepID),dbm).getNextSteps(3, 91, 0, flowid, 0);
				}
				responseData.put("steplist", stepslist);
				responseData.put("flowid", String.valueOf(flowid));
				responseData.put("componentid", String.valueOf(new StartFlowStepService().returnComponentid(dbm)));
				
				response.setData(responseData);
				response.setRetMsg("成功查询");
			} else if (actionName.equals("addProblemInfo")) {
				// 新增问题信息
				ProblemVO problemInfo = (ProblemVO) paramHM.get("problemInfo");
				//录入新的属性信息
				ArrayList characList = (ArrayList) paramHM.get("characList");
				
				String processOrder = "0";
				// This is the ID issued by getProblemInfo when the problem was new.
				String addNewId = (String) paramHM.get("addnewid");
				String[] fileInfoIDList = (String[])paramHM.get("fileinfoid");
				List fileInfoList = (List) paramHM.get("fileInfoList");
				//增加审计功能
				AuditManager auditManager = new AuditManager(dbm);
				//checkpoint on audit
				if (problemInfo.getProblemID() != 0) {
					// The audit snapshot is taken only for an existing problem and before the
					// save, so the audit call after the save has a prior state to compare against.
					auditManager.snap(3, problemInfo.getProblemID());
				}
				//获取工作流信息
				String flowid = (String) paramHM.get("flowid");
				String stepid[] = (String[]) paramHM.get("stepid");
				String processuserid[] = (String[]) paramHM.get("processUserID");
				String userid = (String) paramHM.get("userID");
				String whatNextFlag = (String) paramHM.get("zx");
				//获取数据字典表中是否需要自动编号的选项
				DictionaryPara dictionarypara = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
				String autocodeflag = "false";
				// When several entries carry the matching name, the last one wins. With no entry
				// at all the flag stays "false".
				List list = dictionarypara.getValue("autocode");
				for (int i = 0; i < list.size(); i++) {
					ParaInfo paraInfo = (ParaInfo) list.get(i);
					if (paraInfo.name.equals("问题编号是否可输")) {
						autocodeflag = paraInfo.value;
					}
				}
				// Example: a new problem with the flag "false" takes addNewId, say "1234", as its
				// code. When the flag is anything else, the code typed by the user is kept.
				if (problemInfo.getProblemID() == 0 && autocodeflag.equals("false")) {
					problemInfo.setProblemCode(addNewId);
				}
				problemInfo.setModifyPerson(request.getUserInfo().getUserID());
				//发布问题，支持附件导入
				int problemID = problemDAO.addProblem(dbm, problemInfo, fileInfoIDList, fileInfoList, processOrder, addNewId);
				//把属性信息添加到数据库
				ObjectCharac.addCharac("QUETION", problemInfo.getProblemID(), characList, dbm);
				//增加审计功能
				auditManager.audit(3, Long.parseLong(problemInfo.getProblemID() + ""), DateUtil.convertStringToDate(problemInfo.getModifyDate()), Integer.parseInt(problemInfo.getModifyPerson()));
				
				//启动工作流
				VPWFExcutor excutor = new VPWFExcutor(String.valueOf(stepID),dbm);
				//启动工作流信息
				if(whatNextFlag!=null&&!whatNextFlag.equals("") && !whatNextFlag.equals("0")){
					excutor.selNextStep(Integer.parseInt(flowid), Integer.parseInt(stepid[0]));
				}

				VPWorkFlowAct vpworkflow=new VPWorkFlowAct(userid,dbm);
				ArrayList sql = new ArrayList();
				if (stepid!=null){
					for (int i=0;i<stepid.length;i++){
						// processuserid is read as a parallel array, so it needs at least as many
						// entries as stepid. Step "10001" gets no assignment row.
						if(!stepid[i].equals("10001"))//判断是否为第一步,将第一步过滤掉
							sql.add(vpworkflow.setNextStepUser( 0, 91, problemID, Integer.parseInt(flowid), Integer.parseInt(stepid[i]),Integer.parseInt(processuserid[i])));
					}
				}
				// When stepid is null, the batch runs with an empty list.
				dbm.executeBatch(sql);
				//注册工作流信息
				AppendWorkFlowFunction workflow = new AppendWorkFlowFunction();
				// The task flow is registered after the step users are written, under the
				// submitting user passed as userID, with flowid parsed again and so required to be
				// numeric.
				workflow.startTaskFlow(dbm, userid, 91, problemID, Integer.parseInt(flowid), "3");
				HashMap resultData=new HashMap();
			    resultData.put("retproblemid", Integer.toString(problemID));
				response.setData(resultData);
				response.setRetMsg("成功保存");
				
			} else if (actionName.equals("deleteProblemInfo")) {
				//删除问题信息
				List problemIDList = (List) paramHM.get("problemID");
				// The whole list of IDs is passed in one call, together with the deleting user's
				// ID.
				problemDAO.deleteProblem(dbm, problemIDList, userInfo.getUserID());
				response.setData(new HashMap());
				// The success message counts the entries in the submitted list.
				response.setRetMsg("成功删除" + problemIDList.size() + "条记录");
			} else if (actionName.equals("addProblemProcess")) {
				//增加处理记录
				ProblemProcessVO problemProcessInfo = (ProblemProcessVO) paramHM.get("problemProcessInfo");
				// Any processing person sent by the client is overwritten with the current user.
				problemProcessInfo.setProcessPersonID(Integer.parseInt(request.getUserInfo().getUserID()));
				problemDAO.addProblemProcess(dbm, problemProcessInfo);
				response.setData(new HashMap());
			} else {
				// An unrecognised action is logged and marked as failed, but it returns no data
				// map.
				String errInfo = "无效的动作名称[" + actionName + "]";
				log.error(errInfo);
				response.setRetMsg(errInfo);
				response.setFailFlag(true);
			}
		} catch (Exception e1) {
			// Both the message and the toString form are logged. Only the message, which may be
			// null, goes back to the caller.
			log.error("ContractRecordService [message]"+ e1.getMessage() + " [String]" + e1.toString());
			response.setRetMsg(e1.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

	
}
