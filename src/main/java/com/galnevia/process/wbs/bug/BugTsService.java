/*
 * Handles bug requests (object type 90) for a command dispatcher. service reads the action name,
 * the request data map and the user, then runs one branch per action and returns a CommandResponse
 * whose data map the caller reads. The branches do five jobs: list bugs with paging, saved filters
 * and permission flags; save a bug with audit, characteristic values and a workflow start; delete
 * a bug according to permission; load one bug for the edit form with statuses, files and first
 * workflow steps; and report access and the current flow and step for a menu. All database work
 * uses the inherited dbm, and any exception in a branch is logged and turned into a failed
 * response carrying its message.
 */
package com.galnevia.process.wbs.bug;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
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
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.share.dao.ObjFileDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.wbs.bug.dao.BugDAO;
import com.galnevia.process.wbs.bug.vo.BugVO;
import com.galnevia.process.wbs.change.Workflowinfo;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.dao.VPWorkflowDAO;
import com.galnevia.workflow.system.StartFlowStepService;
import com.galnevia.workflow.system.taskform.appendflow.AppendWorkFlowFunction;
import com.galnevia.workflow.util.StepUserList;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BugTsService extends AbstractService
{
	/**
	 * Static and shared by all instances; it only records exceptions caught in service.
	 */
	private static ILogger log = 
		LoggerManager.getInstance().create(BugTsService.class.getName());

	/**
	 * An unrecognized action matches no branch and returns the empty response, with no message and
	 * no fail flag set. getBugList, insertBug, delBug and getBugTsVo return inside their branch,
	 * while getBugTsMenu reaches the final return.
	 */
	public CommandResponse service(Command command) throws CommandException
  {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();

		String actionName = request.getActionName();
		HashMap data = request.getData();
		UserInfo userInfo = request.getUserInfo(); 

		try
		{
			// One DAO is created per call on dbm, and getBugList reads its page total from this
			// same instance after the list query.
			BugDAO bugDAO = new BugDAO(dbm);
			
			if(actionName.equals("getBugList"))
			{
				int userID = Integer.parseInt(userInfo.getUserID());
				// budgetType is parsed on every getBugList call, so a missing or non-numeric value
				// fails the request even when only a filter is being saved; it is sent back only
				// for searchBug views.
				int budgetType = Integer.parseInt((String)data.get("budgetType"));//bug与预算的关联

				String viewType = (String)data.get("viewType");
				HashMap top = new HashMap();
				List bugs = new ArrayList();
				// -1 hides the approval button; it is replaced by the access level of function
				// 80106 when the user holds that function.
				String jDisplayFlag = "-1";//不显示审批按钮
				String delFlag = "-1";
				String statusFlag = "-1";
				String typeFlag = "-1";
				//从权限获得是否显示新增、删除、審核、查看
				AccessChecker checker = AccessChecker.getInstance();
				checker.setDBM(dbm);
				
				// The three codes are requested under function 80106, and each is then read from
				// the result with toString, so the result map must hold all three.
				ArrayList accesslevels = new ArrayList();
				accesslevels.add("120201");
				accesslevels.add("120202");
				accesslevels.add("120203");
				
				HashMap userFuncMap = checker.getUserFuncList(userID);//获取所有功能列表
				HashMap list = checker.getAccessLevel(userID, accesslevels, "", "80106");
				String newDisplayFlag = list.get("120201").toString();//新增
				String delDisplayFlag = list.get("120202").toString();//删除
				String seeDisplayFlag = list.get("120203").toString();//查询
				//获取审批功能权限
				if(userFuncMap.get("80106")!=null)
				{
					FunctionListItem funItem = (FunctionListItem)userFuncMap.get("80106");
					int accessLevel = funItem.getAccessLevel();
					jDisplayFlag = Integer.toString(accessLevel);
				}
				UserFilter userFilter = new UserFilter();
				// Saving a filter takes priority over listing: when isFilter is 1, the filter is
				// stored, bugs stays empty, and no page total or user panel is returned. viewType
				// must not be null here because equals is called on it.
				if(data.get("isFilter")!=null&&data.get("isFilter").equals("1")&&!viewType.equals("searchByFilterid"))
				{
					String retuXML = userFilter.getFiltercondXML(data);

					int objType = 90;
					String filterid = (String)data.get("filterid");
					// A null, empty or 0 filter id creates a new filter; any other id updates that
					// filter.
					if(filterid == null || filterid.equals("")||filterid.equals("0"))
					{//新增过滤条件
						userFilter.addUserFilter(dbm,userID,objType,(String)data.get("filtername"),(String)data.get("filterdescription"),retuXML);
					}
					else//修改过滤条件
						userFilter.updateUserFilter(dbm,filterid,(String)data.get("filtername"),(String)data.get("filterdescription"),retuXML);					
				}
				else
				{
					int pageSize = Integer.parseInt((String)data.get("pageSize"));
					int currentPage = Integer.parseInt((String)data.get("currentPage"));
					// An explicit sort from the request wins; otherwise the sort saved in the
					// user's grid panel is used.
					String userPanels = (String)data.get("sort");
					UserSort userSort = new UserSort();
					Userpanel userpanel = userSort.getUserpanelByObjtype(dbm,"90",userID,userPanels,"grid");
					if(userPanels == null || userPanels.trim().equals(""))
					{
						userPanels = userpanel.getSort();
					}
					// searchBug views ignore saved filters and query with flag 8, ordered newest
					// created first.
					if(viewType.startsWith("searchBug"))
					{
						top.put("budgetType",String.valueOf(budgetType));
						bugs = bugDAO.getBugList(8,userID,data,currentPage,pageSize," crtdate desc");
					}
					else
					{
						String filterid = (String)data.get("searchByFilterid");
						// With no filter chosen, the filter the user last opened is reused; when
						// none exists, flag 0 with null conditions is used.
						if(filterid == null || filterid.equals("0"))
						{
							filterid = userFilter.getLastaccessedUserFilter(dbm,userID,90);
						}
						if(filterid != null)
						{
							int iFilterid = Integer.parseInt(filterid);
							Map map = userFilter.getFiltercondMapList(dbm,iFilterid);
							// Marks this filter as last accessed, so the next call without a
							// filter id picks it up.
							userFilter.lastaccessedUserFilter(dbm,userID,90,filterid);
							HashMap condHM = new HashMap();
							condHM.putAll(map);
							int myflag = 0;
							// Ids below 500 map to a query flag by subtracting 231, so filter 233
							// gives flag 2; ids of 500 or more use flag 6.
							if(iFilterid < 500)
								myflag = iFilterid - 231;
							else
								myflag = 6;

							bugs = bugDAO.getBugList(myflag,userID,condHM,currentPage,pageSize,userPanels);

						}
						else
						{
							bugs = bugDAO.getBugList(0,userID,null, currentPage,pageSize,userPanels);
						}
					}
					//规划所有页数
					int pageTotal = bugDAO.getPageTotal();

					top.put("userpanel",userpanel);
					// The page total comes from the same bugDAO after whichever getBugList ran
					// above, so that call must stay before it.
					top.put("pageTotal",String.valueOf(pageTotal));
				}

				// The user's filter list is sent in both branches, after any add or update above.
				top.put("userFilters", userFilter.getUserFiltersAll(dbm, userID, 90));
				
				top.put("bugList",bugs);
				WorkFlowDAO workflowDAO = new WorkFlowDAO();
				// 为了状态和类别传到页面
				ArrayList statuslist = workflowDAO.getStatuslist(dbm,"90");
				ArrayList typelist = workflowDAO.getTypelist(dbm, "90");
				
				top.put("statlist", statuslist);
				top.put("typelist", typelist);
				top.put("newDisplayFlag",newDisplayFlag);
				top.put("delDisplayFlag",delDisplayFlag);
				top.put("jDisplayFlag",jDisplayFlag);
				top.put("seeDisplayFlag",seeDisplayFlag);
				response.setData(top);
				// The count is the number of rows on this page, not the total; it is 0 after a
				// filter save.
				response.setRetMsg("成功查询" + bugs.size() + "条记录");
				return response;
			}else if(actionName.equals("insertBug"))
			{
				// The same action saves new bugs (bugid 0) and existing ones (bugid above 0); only
				// existing ones get an audit snapshot before the write and an audit record after
				// it.
				BugVO vo = (BugVO)data.get("vo");
				String variType = (String)data.get("variType");
				String addnewId= (String) data.get("addnewid");
				String fileInfoid[] = (String[]) data.get("fileinfoid");
				List fileInfoList = (List)data.get("fileInfoList");
				
				AuditManager auditManager = new AuditManager(dbm);
				if(vo.getBugid() >0)
				{
					auditManager.snap(90, vo.getBugid());
				}
				
				// status stays "false" unless an autocode entry with the matching name supplies a
				// value; if several entries match, the last one wins.
				DictionaryPara paras = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara"); 
				String status = "false";
				List paraslist = paras.getValue("autocode");
				for(int i=0;i<paraslist.size();i++){
					ParaInfo data1 = (ParaInfo)paraslist.get(i);
					if(data1.name.equals("缺陷编号是否可输")){
						status = data1.value;
						
					}
				}
				
				// For a new bug whose code may not be typed in, the code becomes the addnewid
				// value from the request; getBugTsVo sends a newly generated id under that key.
				if((vo.getBugid()==0)&&(status.equals("false"))){
					vo.setBugcode(addnewId);
				}
				
				// The returned id is used for the characteristics, workflow steps and response
				// that follow.
				int bugNo=bugDAO.insertBug(vo,fileInfoid,fileInfoList,variType,addnewId);
				
				ArrayList alcharac = (ArrayList)data.get("characList");//新增缺陷界面上被修改的特性数据
				ObjectCharac.addCharac("BUG",bugNo,alcharac,dbm);
				
				if(vo.getBugid()>0)
				{
					// The id is turned into text and parsed back as a long; the modify date string
					// must be in a form DateUtil can convert.
					auditManager.audit(90,Long.parseLong(vo.getBugid()+""),DateUtil.convertStringToDate(vo.getModifydate()),vo.getModifyperson());
				}
				//发起工作流
				String flowID = (String) data.get("flowid"); 
				String stepIDs[] = (String[]) data.get("stepid");
				String userPersons[] = (String[]) data.get("processUserID");
				String userID = userInfo.getUserID();
				String zx = (String) data.get("zx");

				VPWFExcutor vpwfe = new VPWFExcutor(userID,dbm);
				// When zx is set and not 0, the next step is chosen from the first step id, so
				// stepid must then hold at least one entry and flowid must be numeric.
				if(zx!=null && !zx.equals("") && !zx.equals("0"))
					vpwfe.selNextStep(Integer.parseInt(flowID),Integer.parseInt(stepIDs[0]));	
				VPWorkFlowAct vpwf = new VPWorkFlowAct(userID,dbm);
				//选择下一步节点
				ArrayList dbList = new ArrayList();
				if(stepIDs != null)
				{
					for( int i = 0;i < stepIDs.length;i++)
					{
						// Step 10001 is skipped, and every other step is paired by index with
						// processUserID, so that array must be at least as long. For stepid {3,
						// 10001}, only step 3 yields a statement.
						if(!stepIDs[i].equals("10001"))
						{
							String sqlDB = vpwf.setNextStepUser(0,90,bugNo, Integer.parseInt(flowID),Integer.parseInt(stepIDs[i]),Integer.parseInt(userPersons[i]));
							dbList.add(sqlDB);
						}
					}
				}
				// The collected statements run as one batch before startTaskFlow; the list is
				// empty when stepid is null.
				dbm.executeBatch(dbList);

				AppendWorkFlowFunction app = new AppendWorkFlowFunction();
				// flowid must be numeric here; it is parsed after the bug, its characteristics and
				// its audit have already been written.
				app.startTaskFlow(dbm,userID,90,bugNo,Integer.parseInt(flowID),"3");

				HashMap top = new HashMap();
				top.put("bugid",String.valueOf(bugNo));
				response.setData(top);
				response.setRetMsg("成功保存" );
				return response;
			}
			else if(actionName.equals("delBug"))
			{
				// Approval level 2 on function 80106 deletes with mode 2; otherwise delete
				// permission 2 on code 120202 deletes with mode 1; otherwise no delete call is
				// made and the same message is returned.
				String bugid=(String)data.get("bugid");
				String userID = userInfo.getUserID();
				String date=DateUtil.getTimeNow(new Date());
				int frank =1;
				String delflag = "-1";
				String delDisplayFlag = "-1";
				//从权限获取是否显示新增、删除、審核、查看
				AccessChecker checker = AccessChecker.getInstance();
				checker.setDBM(dbm);
				
				ArrayList accesslevels = new ArrayList();
				accesslevels.add("120201");
				accesslevels.add("120202");
				accesslevels.add("120203");
				
				HashMap userFuncMap = checker.getUserFuncList(Integer.parseInt(userID));//获取所有功能列表
				HashMap list = checker.getAccessLevel(Integer.parseInt(userID), accesslevels, "", "80106");
				delDisplayFlag = list.get("120202").toString();//删除
				//获取审批功能权限
				if(userFuncMap.get("80106")!=null)
				{
					FunctionListItem funItem = (FunctionListItem)userFuncMap.get("80106");
					int accessLevel = funItem.getAccessLevel();
					delflag = Integer.toString(accessLevel);
				}
				//删除审批
				if(delflag.equals("2"))
				{
					frank = 2;
					bugDAO.delBug(bugid,userID,date,frank);
				}
				//删除
				else if(delDisplayFlag.equals("2"))
				{
					bugDAO.delBug(bugid,userID,date,frank);
				}
				response.setRetMsg("成功删除" );
				return response;
			}
			else if(actionName.equals("getBugTsVo"))
			{
				// bugid 0 opens a new bug form; any other id loads that bug.
				String bugId = (String) data.get("bugid");
				// newFlag is fixed at 0, so for existing bugs the view branch below always runs
				// and domainHM is filled.
				String newFlag = "0" ;
				BugVO vo = bugDAO.getBugVO(bugId, userInfo.getUserID(),newFlag);
				HashMap top = new HashMap();
				top.put("vo",vo);
				WorkFlowDAO workflowDAO = new WorkFlowDAO();
				ArrayList statuslist = workflowDAO.getStatuslist(dbm,"90");
				ArrayList typelist = workflowDAO.getTypelist(dbm, "90");
				top.put("statlist",statuslist);
				top.put("typelist",typelist);
				String addnewId = "0";
				
				HashMap domainHM = null;
				ChangeDAO changeDAO = new ChangeDAO(dbm);
				if(bugId.equals("0"))
				{

					top.put("traitList",ObjectCharac.getObjCharac("BUG",0,dbm));
					// A new bug gets the status list for status 1, and a fresh id is reserved from
					// the bugid sequence and cast to int.
					domainHM = changeDAO.getStatList("90", 1, 0); //新增，预设定为启动
					
					UIDGenerator generator = new UIDGenerator();
					long bugIds=generator.getNewID(dbm,"bugid");
					addnewId = String.valueOf((int)bugIds);
				}
				else{
					// For every existing bug this traitList entry is overwritten below, so the
					// later put decides what is sent.
					top.put("traitList", ObjectCharac.getObjCharac("BUG", Integer.parseInt(String.valueOf(vo.getBugid())), dbm));
					if(newFlag.equals("0"))
					{
						domainHM = changeDAO.getStatList("90", vo.getStatus(),1); //查看(newFlag=0)
						VPWorkflowDAO vpDAO = new VPWorkflowDAO(dbm);
						domainHM = vpDAO.getObjectFlowStatList("90",bugId, domainHM);
					}

					// A status key 3 holding anything other than 1 gives the plain
					// characteristics; a missing key 3 or the value 1 uses the variant called with
					// null and 0.
					if(domainHM.get("3")!=null && !domainHM.get("3").equals("1")) //状态为非启动
						top.put("traitList", ObjectCharac.getObjCharac("BUG", Integer.parseInt(String.valueOf(vo.getBugid())), dbm));
					else
						top.put("traitList", ObjectCharac.getObjCharac("BUG", Integer.parseInt(String.valueOf(vo.getBugid())), dbm,null,"0"));
				}
				
				top.put("domainHM",domainHM);
				top.put("addnewid",addnewId);
				top.put("fileInfoList",ObjFileDAO.getObjfilenew(dbm,bugId,"90"));
				//需求边界与权限
				top.put("demandAccess",DemandAccessCtl.getBugInfo(dbm,Integer.parseInt(userInfo.getUserID()),vo.getBugid()));
				
				//首步骤信息
				StepUserList listStepUser = new StepUserList();
				AppendWorkFlowFunction appf = new AppendWorkFlowFunction();
				int step = 0;
				// flowid must be present and numeric; 0 sends an empty step list, and any other
				// flow sends the steps that follow step 3.
				int flowId = Integer.parseInt((String) data.get("flowid"));
				if(flowId!=0)
				{
					step = 3; 
					//获取流程定义信息
					VPWorkFlowAct vpact = new VPWorkFlowAct(userInfo.getUserID(),dbm);
					listStepUser = vpact.getNextSteps(step, 90,0, flowId,0);
				}
				top.put("steplist",listStepUser);
				top.put("flowid",String.valueOf(flowId));
				StartFlowStepService startflowservice = new StartFlowStepService();
				top.put("componentid",String.valueOf(startflowservice.returnComponentid(dbm)));
				response.setData(top);
				response.setRetMsg("成功查询");
				return response;
			}else if(actionName.equals("getBugTsMenu"))
			{
				String bugId = (String) data.get("bugid");
				String objtype=(String) data.get("objtype");
				HashMap top = new HashMap();
				String fromType = (String)data.get("fromType");
				// objtype 91 gets problem access and any other type gets bug access. fromType must
				// be present, and mywork in any letter case adds true to the call.
				if(objtype.equals("91")){//问题
					if(fromType.equalsIgnoreCase("mywork"))
						top.put("demandAccess",DemandAccessCtl.getProblemInfo(dbm, Integer.parseInt(userInfo.getUserID()), Integer.parseInt(bugId),true));
					else
						top.put("demandAccess",DemandAccessCtl.getProblemInfo(dbm, Integer.parseInt(userInfo.getUserID()), Integer.parseInt(bugId)));
				}else{
					if(fromType.equalsIgnoreCase("mywork"))
						top.put("demandAccess",DemandAccessCtl.getBugInfo(dbm, Integer.parseInt(userInfo.getUserID()), Integer.parseInt(bugId),true));
					else
						top.put("demandAccess",DemandAccessCtl.getBugInfo(dbm, Integer.parseInt(userInfo.getUserID()), Integer.parseInt(bugId)));
				}

				//判断用户是否有该工作流信息
				Workflowinfo workflowinfo = new Workflowinfo();
				HashMap flowAndStepHM =  workflowinfo.getTsFlowID(dbm,bugId,objtype,userInfo.getUserID());
				// flowid and stepid default to 0 when the user has no flow on this object or the
				// map lacks the key.
				String flowid = "0";
				String stepid = "0";
				if(flowAndStepHM!=null && flowAndStepHM.get("flowid")!=null)
					flowid = flowAndStepHM.get("flowid").toString();
				if(flowAndStepHM!=null && flowAndStepHM.get("stepid")!=null)
					stepid = flowAndStepHM.get("stepid").toString();
				top.put("flowid", flowid);
				top.put("stepid", stepid);
				response.setData(top);
				response.setRetMsg("成功查询");
			}
		}
		catch (Exception e) 
		{
			// The message and the exception text are logged, and the message alone goes back to
			// the caller with the fail flag set.
			log.error("BugTsService [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

	/**
	 * viewType 1 or 2 passes 2 as the second argument, and any other value passes 1; viewType must
	 * not be null.
	 */
	private List getAllBugs(BugDAO bugDAO,int flag,String viewType) throws Exception
	{
		List bugs;
		if(viewType.equals("1") || viewType.equals("2"))
			bugs = bugDAO.getBugList(flag,2);
		else
			bugs = bugDAO.getBugList(flag,1);
		return bugs;
	}
}
