/*
 * Serves one request per call for changes that go through the special workflow, choosing the
 * branch from the request's action name. The branches load a change for the edit form, save a
 * change and move it through its workflow, fetch the current workflow position and access rights,
 * or delete a change. All branches share one ChangeDAO built on the inherited dbm connection and
 * report back through a single CommandResponse. Any exception raised inside a branch is logged and
 * turned into a failed response instead of being rethrown.
 */
package com.galnevia.process.wbs.change;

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
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.change.vo.ChangeVO;
import com.galnevia.web.action.workflow.system.CustomFlowStepFunction;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.system.StartFlowStepService;
import com.galnevia.workflow.system.taskform.appendflow.AppendWorkFlowFunction;
import com.galnevia.workflow.util.StepUserList;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 变更服务层
 * 走特殊流程
 */
public class ChangeTsService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
            ChangeService.class.getName());
	/**
	 * An action name that matches no branch yields an empty response with no message and no fail
	 * flag set.
	 */
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;

		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap param = request.getData();
		request.getUserInfo();
		try {
			ChangeDAO dao = new ChangeDAO(dbm);
			if (actionName.equals("getTsChangeVo")) {
				String id = (String) param.get("changeID");//变更id
				String userName = (String) param.get("userName");//用户名
				String projectID=(String) param.get("projectID");//项目id
				// userID must be numeric text; a missing or non-numeric value throws here and ends
				// in the failed response built by the catch block.
				int userID=Integer.parseInt((String)param.get("userID"));//用户id
				long idnum=Long.parseLong(id);
				HashMap retVal = new HashMap();
				// insertFlag "1" marks an existing change and "0" a new one; the same value is
				// returned to the caller as newadd.
				String insertFlag="1";
				// A change id of "0" means a new record, so a fresh id is drawn from the changeid
				// sequence, while the VO below is still looked up with the original id text.
				if(id.equals("0"))
				{
					idnum=new UIDGenerator().getNewID(dbm,"changeid");
					insertFlag="0";
				}
				 HashMap domainHM=dao.getStatList("11",1,0);//查询特殊流程的状态
				 ChangeVO vo=dao.getChangeVO(id,"0");
				 
				 String changecodeFlag=dao.changeCodeFlag(dbm);//变更编号是否可输
					if(insertFlag.equals("0")&&changecodeFlag.equals("false"))//不可输
					{
						String number="";
						DateUtil dateUtil=new DateUtil();//日期
						String nowDate=DateUtil.getTimeNow(new Date());//当前日期
						// The date part is the first ten characters of the time text with the
						// hyphens removed.
						String dateStr=nowDate.substring(0,10).replaceAll("-","");//当前日期文本
						// The number is the date text followed by the id padded to four digits: id
						// 7 gives dateStr+"0007" and id 42 gives dateStr+"0042", while ids of 1000
						// or more keep only their last four digits, so 12345 gives dateStr+"2345".
						if (idnum<10)
						{
							number=dateStr+"000"+idnum;						
						}else if(idnum<100&&idnum>=10)
						{
							number=dateStr+"00"+idnum;
						}else if(idnum<1000&&idnum>=100)
						{
							number=dateStr+"0"+idnum;
						}else{
							number=dateStr+String.valueOf(idnum).substring(String.valueOf(idnum).length()-4,String.valueOf(idnum).length());
						}
						vo.setChangeNumber(number);						
					}
					// A projectID of "0" is replaced by the project stored on the loaded change.
					if(projectID.equals("0")&&vo!=null)
					{
						projectID=String.valueOf(vo.getProjectID());
					}
					// Parsing and re-rendering turns the id into plain decimal text, such as "007"
					// into "7", before it is concatenated into the two queries below; non-numeric
					// text throws here.
					projectID=String.valueOf(Long.parseLong(projectID));//项目id
					String projectName=dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+projectID);//项目名称
					String projectType=dbm.executeQueryString("select type from pj_baseinfo where projectid="+projectID);//项目类型
					ArrayList filelist = dao.getChangefile(projectID,id);	//项目文件			   		    
				     DemandAccess demandAccess = new  DemandAccess();
				     DemandAccessCtl demandAccessControl = new DemandAccessCtl();
					 demandAccess = DemandAccessCtl.getChangeInfo(dbm,userID,vo.getChangeID());
					 vo.setDemandAccess(demandAccess);
				     retVal.put("vo", vo);//变更vo
				     retVal.put("changeID",String.valueOf(idnum));//id
				     retVal.put("projectName",projectName);//项目名称
				     retVal.put("projectType",projectType);//项目类型
				     retVal.put("changecodeFlag", changecodeFlag);//变更编号是否可输
				     // A new change asks for the characteristics of object 0. An existing change
				     // uses its own id, with the shorter call when domainHM holds key "3" with a
				     // value other than "1", and the call with the extra null and "0" arguments
				     // otherwise.
				     if(insertFlag.equals("0")){
				     	retVal.put("traitList", ObjectCharac.getObjCharac("CHANGE",0,dbm));//特征
				     }else{
				    	 if(domainHM.get("3")!=null&&!domainHM.get("3").equals("1"))//自定义工作流状态不为1去特征不可修改
				    	 {
				     	retVal.put("traitList", ObjectCharac.getObjCharac("CHANGE",Integer.parseInt(String.valueOf(idnum)),dbm));//特征
				    	 }else{
				       retVal.put("traitList", ObjectCharac.getObjCharac("CHANGE",Integer.parseInt(String.valueOf(idnum)),dbm,null,"0"));//特征	 
				    	 }
				     }
				     retVal.put("filelist", filelist);//文档
				     retVal.put("newadd", insertFlag);//是否是新加
				     WorkFlowDAO workFlowDAO = new WorkFlowDAO();
				     ArrayList statlist = workFlowDAO.getStatuslist(dbm,"11");//状态
				     ArrayList typelist = workFlowDAO.getTypelist(dbm,"11");//类型
				     retVal.put("statlist", statlist);	//状态
				     retVal.put("typelist", typelist);	//类型
				     retVal.put("domainHM", domainHM);//自定义工作流状态
				     String convertflag=String.valueOf(dbm.executeQueryInt("select convertflag from cfg_system"));//rtl转换标志
				     retVal.put("convertflag", convertflag);//rtl转换标志				     
				     StepUserList stepusers = new StepUserList();	//流程的步骤和用户
				     AppendWorkFlowFunction workflow = new AppendWorkFlowFunction();	
				     int flowid=0;//流程id
				     // stepid is only parsed further down, when a flow is known.
				     String stepid=(String) param.get("stepid");
				     if(param.get("flowid")!=null)
				     {
				    	 flowid=Integer.parseInt((String) param.get("flowid"));//流程id
				     }
				     // For a new change with no flowid in the request, the default flow for type
				     // 11 is looked up, and its built-in step list is returned as defsteplist.
				     if(insertFlag.equals("0"))//新加
				     {
				    	 if(flowid==0)//流程id
					     {
				    	     flowid=workflow.returnFlowID(dbm,"11");//流程id
					     }
					     retVal.put("defsteplist",new CustomFlowStepFunction().getTasksStepUserList(dbm,String.valueOf(flowid), String.valueOf(userID),11,0));//内置流程的steplist
				     }				     
				     // Next steps are fetched only when a flow is known, and stepid must then be
				     // numeric text; otherwise steplist stays an empty StepUserList.
				     if(flowid!=0)
				     {
				     VPWorkFlowAct vpWorkFlowAct = new VPWorkFlowAct(String.valueOf(userID),dbm);
				     stepusers = vpWorkFlowAct.getNextSteps(3, 11, 0 ,flowid,Integer.parseInt(stepid));
				     }
				     retVal.put("steplist", stepusers);	//任务分配			 
				     retVal.put("flowid", String.valueOf(flowid));//flowid
				     retVal.put("componentid", String.valueOf(new StartFlowStepService().returnComponentid(dbm)));//componentid
				    response.setData(retVal);
				    response.setRetMsg("成功查询");
				}else if(actionName.equals("insertTsChange")){
				ChangeVO vo = (ChangeVO) param.get("vo");
				// rights must hold at least three parts separated by underscores, because the
				// third part is read after the insert.
				String[] rights=((String) param.get("quanxian")).split("_");//权限  1 变更单访问控制 2 变更特征流程访问控制 3变更特征流程中的变更单				
			    ArrayList fileInfoList =(ArrayList) param.get("fileInfoList");
			    String[] fileInfoIds=(String[]) param.get("fileinfoid");
			    AuditManager logSnap = new AuditManager(dbm);
			    // The query returns the change id itself when the row exists, so a positive result
			    // means an update, and the current state is snapshotted before it is overwritten.
			    int changecount=dbm.executeQueryInt("select changeid from pj_change where changeid="+vo.getChangeID());
			    if(changecount>0)
			    {				   	
			           logSnap.snap(1, vo.getChangeID());
			    }
			    String flowid=(String) param.get("flowid");//流程id
			    String[] stepid=(String[]) param.get("stepid");//流程步骤id
			    String[] processUserID=(String[]) param.get("processUserID");//流程用户
			    String userID=(String) param.get("userID");//用户
			    String zx=(String) param.get("zx");//步骤是否转向
			    String fsstepid=(String) param.get("fsstepid");//流程步骤转向
			    DictionaryPara dicpara = (DictionaryPara) ParameterManager
                .getInstance().getPara("DictionaryPara");
			    // Starts from "false" and takes the value of each matching autocode entry, so the
			    // last matching entry wins.
			    String changecodeFlag="false";						    
			    // 是否动态获取流水编号
			    List tmp1 = dicpara.getValue("autocode");
			    for (int i = 0; i < tmp1.size(); i++) {
				ParaInfo elm = (ParaInfo) tmp1.get(i);
				if (elm.name.equals("新需求/变更编号是否可输"))
				    changecodeFlag = elm.value;
			    }
			    // When the number cannot be entered, the saved number is the bare change id, which
			    // replaces whatever number the VO carried.
			    if(changecodeFlag.equals("false"))//不可输
			    {
			    	vo.setChangeNumber(String.valueOf(vo.getChangeID()));
			    }
			    dao.insertChange(vo,fileInfoList,fileInfoIds,rights,"0");				    
			    // Characteristics are stored only when the third right is "2".
			    if(rights[2].equals("2")){					   	
				   	ArrayList traits = (ArrayList)param.get("characList");
				    ObjectCharac.addCharac("CHANGE",vo.getChangeID(),traits,dbm);				    	
			    }
			    // The audit entry is written after the insert and uses the modify date and modify
			    // person carried by the VO.
			    logSnap.audit(1,Long.parseLong(vo.getChangeID()+""),DateUtil.convertStringToDate(vo.getModifyDate()),vo.getModifyPerson());			    
			    VPWFExcutor vpexe = new VPWFExcutor(userID,dbm);
			    // A non-empty zx other than "0" redirects the flow to the first submitted step.
			    if((zx!=null)&&!zx.equals("")&&(!zx.equals("0")))//流程步骤转向
			    {
			    	vpexe.selNextStep(Integer.parseInt(flowid),Integer.parseInt(stepid[0]));//转向步骤 
			    }			   
			    VPWorkFlowAct vpWorkFlowAct = new VPWorkFlowAct(userID,dbm);
			    ArrayList clist=new ArrayList();
			    String start="10001";//flowstart
			    if(stepid!=null)
			    {
			    	// processUserID is read at the same index as stepid, so it must be at least as
			    	// long; the flow start step 10001 gets no user row.
			    	for(int i=0;i<stepid.length;i++)
				    {
			    		if(!stepid[i].equals(start))
			    		{
			    			int wfinstid = vo.getChangeID();
			    			clist.add(vpWorkFlowAct.setNextStepUser(0,11,wfinstid,Integer.parseInt(flowid),Integer.parseInt(stepid[i]),Integer.parseInt(processUserID[i])));				    		
			    		}
				    }
			    }			    
			    // fsstepid must be present. "0" means no redirect: the rows from the stepuser map
			    // join the list, the whole batch runs, and only then is the task flow started. Any
			    // other value writes just the per-step user rows before the flow is executed
			    // towards step fsstepid.
			    if(fsstepid.equals("0"))//未转向走
			    {
				    HashMap stepuser=(HashMap) param.get("stepuser");
				    ArrayList slist = vpWorkFlowAct.setNextStepUser(11,vo.getChangeID(),Integer.parseInt(flowid), stepuser);				    			    
				    clist.addAll(slist);
				    dbm.executeBatch(clist);
				    AppendWorkFlowFunction function = new AppendWorkFlowFunction();
					function.startTaskFlow(dbm,userID, 11, 
	                       vo.getChangeID(),Integer.parseInt(flowid),"3");				
			    }else{		    	
			    	dbm.executeBatch(clist);//设置转向流程的任务 
			    	vpexe.execAction(Integer.parseInt(flowid), Integer.parseInt(fsstepid));//执行流程转向
			    }
				response.setRetMsg("成功保存");	
			}else if(actionName.equals("getChangeTsMenu")){
				String changeID=(String) param.get("changeID");//变更id
				String userID=(String) param.get("userID");
				String fromType=(String) param.get("fromType");
				 Workflowinfo workflowinfo =new Workflowinfo();
				 // flowid and stepid stay "0" when the lookup returns null or lacks either key.
				 HashMap flowMap=workflowinfo.getTsFlowID(dbm,changeID,"11",userID);//获得零时工作流				
				 String flowid="0";//流程id
				 String stepid="0";//流程步骤id				
				 if((flowMap!=null)&&(flowMap.get("flowid")!=null))
				 {
					 flowid=flowMap.get("flowid").toString();
				 }
				 if((flowMap!=null)&&(flowMap.get("stepid")!=null))
				 {
					 stepid=flowMap.get("stepid").toString();
				 }				  
				 HashMap retVal = new HashMap();
				     DemandAccess demandAccess = new  DemandAccess();
				     DemandAccessCtl demandAccessControl = new DemandAccessCtl();
				     // fromType must be present; "mywork", in any letter case, selects the access
				     // check with the extra true argument.
				     if(fromType.equalsIgnoreCase("mywork")){
						 demandAccess = DemandAccessCtl.getChangeInfo(dbm,Integer.parseInt(userID),Integer.parseInt(changeID),true);
				     }
				     else{
						 demandAccess = DemandAccessCtl.getChangeInfo(dbm,Integer.parseInt(userID),Integer.parseInt(changeID));
				     }
				     retVal.put("demandAccess", demandAccess);
				 retVal.put("flowid", flowid);//流程id
				 retVal.put("stepid", stepid);//流程步骤id
				 response.setData(retVal);
				 response.setRetMsg("成功查询");
			}else if(actionName.equals("delChange")){
				String id = (String) param.get("changeID");
				String userID = (String) param.get("userID");
				// Deletion is handed to the DAO together with the requesting user's id as text.
				dao.delTsChange(id,userID);
				response.setRetMsg("成功删除");					
			}
		}catch (Exception e) {			
			log.error("ChangeService"
                    + " [message]" + e.getMessage() + " [String]"+e.toString());
			response.setRetMsg(e.getMessage());
            response.setFailFlag(true);

		}
		return response;
	}
}
