/*
 * Routes each command by its action name to a branch that reads or writes bug records through
 * BugDAO, with help from user filters, access levels, workflow status lists, characteristics,
 * transforms and audit snapshots. Every branch pulls its inputs from the request's data map and
 * the calling user, builds a HashMap and sets it on the response together with a message. All DAOs
 * and helpers share the inherited dbm connection. An exception inside any branch is logged and
 * becomes a failed response that carries its message. An action name that matches no branch
 * returns the new response unchanged.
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
import com.galnevia.process.demand.DemandDealer;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.share.dao.ObjFileDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.process.wbs.bug.dao.BugDAO;
import com.galnevia.process.wbs.bug.vo.BugVO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.dao.VPWorkflowDAO;
import com.galnevia.workflow.system.taskform.appendflow.AppendWorkFlowFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state apart from the static logger, so every call of service works only on
 * the command it receives.
 */
public class BugService extends AbstractService{
	
	/**
	 * One logger for the class, written to only from the catch block in service.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			BugService.class.getName());
	
	public CommandResponse service(Command command) throws CommandException {
		
		// The cast sits outside the try, so a command that is not a CommandRequest throws
		// ClassCastException to the caller instead of producing a failed response.
		CommandRequest req = (CommandRequest) command;
		CommandResponse res=new CommandResponse();
		
		String action = req.getActionName();
		HashMap data=req.getData();
		UserInfo user=req.getUserInfo();
		
		try {
			// A single DAO serves the whole call, and the list branch reads getPageTotal from this
			// same instance after querying.
			BugDAO bugdao=new BugDAO(dbm);
			
			if(action.equals("getBugList")){
				// Parsing the user id and the budget type can throw NumberFormatException, which
				// the catch turns into a failed response.
				int start_emp = Integer.parseInt(user.getUserID());
				int projectid=Integer.parseInt((String)data.get("budgetType"));
				String viewtype = (String) data.get("viewType");
				// Each display flag keeps "-1" unless an access lookup below replaces it; jdel
				// stays "-1" when the user has no entry under function "80106".
				String newdel = "-1";
				String deldel = "-1";
				String jdel = "-1";
				String seedel = "-1";
				HashMap retmap=new HashMap();
				List allList=new ArrayList();
				
				AccessChecker ac = AccessChecker.getInstance();
				ac.setDBM(dbm);
				
				//获取权限 
				ArrayList acFuncList = new ArrayList();
				acFuncList.add("120201");
				acFuncList.add("120202");
				acFuncList.add("120203");
				// The function list supplies jdel, while getAccessLevel supplies the three child
				// flags; a missing key makes toString throw, and the whole call then fails.
				HashMap ACLevel_ChildFun = ac.getUserFuncList(start_emp);
				HashMap childs=ac.getAccessLevel(start_emp, acFuncList, "", "80106");
				newdel = childs.get("120201").toString();
				deldel = childs.get("120202").toString();
				seedel = childs.get("120203").toString();
				if (ACLevel_ChildFun.get("80106") != null) {
					FunctionListItem fli = (FunctionListItem) ACLevel_ChildFun
							.get("80106");
					jdel = Integer.toString(fli.getAccessLevel());
				}
				UserFilter userfilterbug= new UserFilter();
				//保存视图
				if(data.get("isFilter") != null && data.get("isFilter").equals("1") && !viewtype.equals("searchByFilterid")){	
					String filtercond = userfilterbug.getFiltercondXML(data);
					int objecttype = 90;
					String filterId=(String)data.get("filterid");
					// A missing, empty or "0" filter id creates a new saved filter; any other id
					// updates that filter in place.
					if(filterId == null || filterId.equals("") || filterId.equals("0")) {	
						userfilterbug.addUserFilter(dbm, start_emp, objecttype, (String)data.get("filtername"), (String)data.get("filterdescription"), filtercond);
					} else {
						userfilterbug.updateUserFilter(dbm, filterId, (String)data.get("filtername"), (String)data.get("filterdescription"), filtercond);
					}
				} else {
					
					int pageSize=Integer.parseInt((String)data.get("pageSize"));
					int currentPage=Integer.parseInt((String)data.get("currentPage"));
					String sort=(String)data.get("sort");
					
					//获取排序方式
					UserSort usersort=new UserSort();
					// The panel is always fetched for the response, but its sort is used only when
					// the request gives none or only blanks.
					Userpanel up=usersort.getUserpanelByObjtype(dbm, "90", start_emp, sort, "grid");
					if(sort == null || sort.trim().equals(""))  {
						sort = up.getSort(); 
					}
					
					// View types that start with "searchBug" run an ad-hoc search on the raw
					// request data, with mode 8 and a fixed newest-first sort; every other view
					// goes through a saved filter.
					if(!viewtype.startsWith("searchBug")){
							
							String searchId=(String)data.get("searchByFilterid");
							
							// With no filter id, or "0", the user's last accessed filter of type
							// 90 is used; if that is also null, the unfiltered list below runs.
							if(searchId == null || searchId.equals("0")) {
								searchId = userfilterbug.getLastaccessedUserFilter(dbm, start_emp, 90);
							}
							if(searchId != null) {
								int filterId = Integer.parseInt(searchId);
								Map filterMap=userfilterbug.getFiltercondMapList(dbm, filterId);
								
								//如果用户没主动过滤，返回上次过滤条件
								userfilterbug.lastaccessedUserFilter(dbm, start_emp,90, searchId);
								
								HashMap MultFilterMap=new HashMap();
								MultFilterMap.putAll(filterMap);
								
								//获取缺陷列表，过滤数据
								int jiqijianFlag;
								// Filter ids below 500 map to a mode by subtracting 231, so filter
								// 235 gives mode 4; any id of 500 or more gives mode 6.
								if(filterId<500){
									jiqijianFlag=filterId-231;
								}else{
									jiqijianFlag=6;
								}
								allList = bugdao.getBugList(jiqijianFlag,start_emp,MultFilterMap,currentPage,pageSize,sort);
							} else {
								// No filter at all: mode 0 with a null condition map.
								allList = bugdao.getBugList(0,start_emp,null,currentPage,pageSize,sort);
							}
					}else{
						retmap.put("budgetType", String.valueOf(projectid));
						allList = bugdao.getBugList(8,start_emp,data,currentPage,pageSize," crtdate desc");
					}
					// Must come after getBugList, because the total is taken from the DAO's most
					// recent query.
					final int pageTotal=bugdao.getPageTotal();
					retmap.put("userpanel", up);
					retmap.put("pageTotal", String.valueOf(pageTotal));
				}
				
				//获取视图列表
				retmap.put("userFilters", userfilterbug.getUserFiltersAll(dbm,start_emp,90));
				retmap.put("bugList", allList);	
				
				//获取状态列表、缺陷类型
				WorkFlowDAO wdao = new WorkFlowDAO();
				ArrayList statlist = wdao.getStatuslist(dbm, "90");
				ArrayList typelist = wdao.getTypelist(dbm, "90");
				retmap.put("statlist", statlist);
				retmap.put("typelist", typelist);
				retmap.put("newDisplayFlag", newdel);
				retmap.put("delDisplayFlag", deldel);
				retmap.put("jDisplayFlag", jdel);
				retmap.put("seeDisplayFlag", seedel);				
				//获取启动工作流列表
				AppendWorkFlowFunction awff=new AppendWorkFlowFunction();
				ArrayList flowlist=awff.getStartFlows(dbm,"90");
				retmap.put("flowlist", flowlist);

				res.setData(retmap);
				// The count is the size of the returned page, or 0 after a filter save.
				res.setRetMsg("成功查询"+allList.size()+"条记录");
			}else if(action.equals("insertBug")){
				BugVO vo=(BugVO)data.get("vo");
				final String variTypeStr = (String)data.get("variType");
				String addNewId = (String)data.get("addnewid");
				final String[] deleteObjFileIds = (String[])data.get("fileinfoid");
				final List fileInfoBeans = (List)data.get("fileInfoList");
				AuditManager manager=new AuditManager(dbm);
				// For an existing bug, the snapshot is taken before insertBug changes the row, and
				// audit runs after it using the modify date and person from the vo.
				if(vo.getBugid()>0){
					manager.snap(90, vo.getBugid());
				}
				DictionaryPara dicPara = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
				String isCodeSendStr = "false";
				List autoCodePara = dicPara.getValue("autocode");		
				ParaInfo pInfo = null;			
				// Scans every autocode parameter; if more than one has the matching name, the last
				// match wins, and "false" stays when none matches.
				for(int i = 0;i < autoCodePara.size();i++){
					pInfo = (ParaInfo)autoCodePara.get(i);
					if (pInfo.name.equals("缺陷编号是否可输")) {							
						isCodeSendStr = pInfo.value;
					}
				}
				// When a new bug's code may not be typed in, the code becomes addnewid, the id
				// that getBugVo generated for bug "0".
				if(vo.getBugid() == 0 && isCodeSendStr.equals("false")){
					vo.setBugcode(addNewId);
				}
				// The returned id is used for the characteristics and the response, which covers
				// new bugs whose vo id is still 0.
				int id=bugdao.insertBug(vo,deleteObjFileIds,fileInfoBeans,variTypeStr,addNewId);
				ArrayList characList = (ArrayList)data.get("characList");
				ObjectCharac.addCharac("BUG", id, characList, dbm);
				if(vo.getBugid()>0){
					manager.audit(90, Long.parseLong(vo.getBugid()+""), DateUtil.convertStringToDate(vo.getModifydate()), vo.getModifyperson());
				}
				HashMap retmap=new HashMap();
				retmap.put("bugid", String.valueOf(id));
				res.setData(retmap);
				res.setRetMsg("成功保存");
			}else if(action.equals("delBug")){
				String id=(String)data.get("bugid");
				String userID=user.getUserID();
				String datetime = DateUtil.getTimeNow(new Date());
				
				int del=-1;
				String jdel="-1";
				String newdel="-1";
				AccessChecker ac=AccessChecker.getInstance();
				ac.setDBM(dbm);
				//获取权限 
				ArrayList acFuncList=new ArrayList();
				acFuncList.add("120201");
				acFuncList.add("120202");
				acFuncList.add("120203");
				HashMap ACLevel_ChildFun=ac.getUserFuncList(Integer.parseInt(userID));
				HashMap ACLevel_ChildMap=ac.getAccessLevel(Integer.parseInt(userID),acFuncList,"","80106");
				
				String deldel=ACLevel_ChildMap.get("120202").toString();
				
				if(ACLevel_ChildFun.get("80106")!=null){
					FunctionListItem fli=(FunctionListItem)ACLevel_ChildFun.get("80106");
					jdel=fli.getAccessLevel()+"";
				}
				
				// The "80106" level takes precedence: jdel "2" gives mode 2; otherwise a delete
				// level of "2" gives mode 1. For example, jdel "1" with deldel "2" deletes in mode
				// 1.
				if(jdel.equals("2")){
					del=2;
				}else if(deldel.equals("2")){ //删除
					del=1;
				}
				
				//无删除权限时不执行删除
				if(del != -1){
					bugdao.delBug(id,userID,datetime,del);
					res.setRetMsg("成功删除");
				}else{
					res.setRetMsg("无删除权限");
					res.setFailFlag(true);
				}
			}else if(action.equals("getBugVo")){
				String id=(String)data.get("bugid");
				String variType=(String)data.get("variType");
				String flowId=(String)data.get("flowid");
				String stepId=(String)data.get("stepid");
				BugVO vo=bugdao.getBugVO(id,user.getUserID(),variType);
				HashMap retmap=new HashMap();
				retmap.put("vo", vo);
				
				//获取状态列表、缺陷类型、缺陷分类
				WorkFlowDAO wdao = new WorkFlowDAO();
				ArrayList statlist = wdao.getStatuslist(dbm, "90");
				ArrayList typelist = wdao.getTypelist(dbm, "90");
				List varilist = wdao.getVarilist(dbm, "90");
				retmap.put("statlist", statlist);
				retmap.put("typelist", typelist);
				retmap.put("varilist", varilist);
				String addnewid = "0";
				HashMap domainHM = null;
				ChangeDAO changeDAO=new ChangeDAO(dbm);
				
				// Bug id "0" stands for a new bug: blank characteristics, the status domain for
				// state 1, and a fresh UID returned as addnewid for insertBug to use as the code.
				if(id.equals("0")){
					
					retmap.put("traitList", ObjectCharac.getObjCharac("BUG", 0, dbm));
					domainHM = changeDAO.getStatList("90",1,0);//获取初始状态
					addnewid = String.valueOf((int)new UIDGenerator().getNewID(dbm, "bugid"));
				}else{
					// variType is changed only for the domain lookup and is restored at the end of
					// this block, so the response echoes the value the caller sent.
					String variTypeNow=variType;
					if(!flowId.equals("0") && !stepId.equals("0")){
						variType="1";
					}
					retmap.put("traitList", ObjectCharac.getObjCharac("BUG", Integer.parseInt(String.valueOf(vo.getBugid())), dbm));
					// "0" takes the domain from the bug's current status; any other value, with no
					// flow and step, uses variType itself as the source status; a flow step uses
					// that step's status list.
					if(variType.equals("0")){
						HashMap originalHM = changeDAO.getStatList("90",vo.getStatus(),1);//源状态对应权限
						domainHM = new VPWorkflowDAO(dbm).getObjectFlowStatList("90",id, originalHM);
					}else{
						if(flowId.equals("0") && stepId.equals("0")){
							HashMap originalHM = changeDAO.getStatList("90",new Integer(variType).intValue(),1);//源状态对应权限
							domainHM = new VPWorkflowDAO(dbm).getObjectFlowStatList("90",id, originalHM);
							// Variant ids above 4 read their arrival status from workprocess_vari
							// and store it on the vo, where the dealer lookup below uses it.
							if(Integer.parseInt(variType) > 4){
								String sql = "select arrivestatid from workprocess_vari where objectid=90 and variid="+variType;
								int startStat = dbm.executeQueryInt(sql);
								vo.setArriveStart(startStat);
							}
							// Copies the name of the variant whose id matches variType onto the
							// vo.
							for(int i = 0;i < varilist.size();i++){
								VariVO variVO = (VariVO)varilist.get(i);
								if(variType.equals(variVO.getVariid()+"")){
									vo.setVariTypeName(variVO.getVariname());
								}
							}
						}else{
							domainHM = new VPWorkflowDAO(dbm).getFlowStatList(flowId,Integer.parseInt(stepId),1);
						}
					}
					// When entry "3" of the domain is present and not "1", plain characteristics
					// are returned; otherwise the call that takes the extra null and "0" arguments
					// is used.
					if(domainHM.get("3") != null && !domainHM.get("3").equals("1")){
						retmap.put("traitList", ObjectCharac.getObjCharac("BUG", Integer.parseInt(String.valueOf(vo.getBugid())), dbm));
					}else{
						retmap.put("traitList", ObjectCharac.getObjCharac("BUG", Integer.parseInt(String.valueOf(vo.getBugid())), dbm, null,"0"));
					}
					variType=variTypeNow;
				}
				retmap.put("domainHM", domainHM);
				retmap.put("variType", variType);
				//多附件
				retmap.put("addnewid", addnewid);
				retmap.put("fileInfoList",ObjFileDAO.getObjfilenew(dbm,id,"90"));
				retmap.put("demandAccess",DemandAccessCtl.getBugInfo(dbm,Integer.parseInt(user.getUserID()),vo.getBugid()));
				// This check uses the restored caller value, so it applies to new bugs and to flow
				// steps as well.
				if(Integer.parseInt(variType) > 4){
					DemandDealer dd = changeDAO.getDemandDealer(String.valueOf(vo.getBugid()),String.valueOf(vo.getArriveStart()),"90");//变更处理人
					retmap.put("demandDealer", dd);
					// A dealer id other than 0 or -1 becomes the new principal; otherwise the
					// bug's current assignee is kept as the principal.
					if(dd.principalid != 0 && dd.principalid != -1){
						vo.setNewprincipalId(dd.principalid);
						vo.setNewprincipalIdName(dd.principal);
					}else{
						vo.setNewprincipalId(vo.getAssignuserid());
						vo.setNewprincipalIdName(vo.getAssignuserName());
					}
				}
				res.setData(retmap);
				res.setRetMsg("成功查询");
			}else if(action.equals("getBugMenu")){
				String id=(String)data.get("bugid");
				String objType=(String)data.get("objtype");
				HashMap retmap=new HashMap();
				String fromType = (String) data.get("fromType");
				// Object type "91" reads problem access and every other type reads bug access; a
				// fromType of "mywork", in any case, selects the overload with the extra true
				// flag.
				if(objType.equals("91")){						
					if(fromType.equalsIgnoreCase("mywork")){
						retmap.put("demandAccess",DemandAccessCtl.getProblemInfo(dbm,Integer.parseInt(user.getUserID()),Integer.parseInt(id),true));
					}else{
						retmap.put("demandAccess",DemandAccessCtl.getProblemInfo(dbm,Integer.parseInt(user.getUserID()),Integer.parseInt(id)));
					}
				}else{
					if(fromType.equalsIgnoreCase("mywork")){
						retmap.put("demandAccess",DemandAccessCtl.getBugInfo(dbm,Integer.parseInt(user.getUserID()),Integer.parseInt(id),true));
					}else{
						retmap.put("demandAccess",DemandAccessCtl.getBugInfo(dbm,Integer.parseInt(user.getUserID()),Integer.parseInt(id)));
					}
				}
				res.setData(retmap);
				res.setRetMsg("成功查询");
			}else if(action.equals("getTransform")){
				String originalid=(String)data.get("bugID");
				String originaltype=(String)data.get("objtype");
				ChangeDAO changeDao= new ChangeDAO(dbm);
				ArrayList originalList=changeDao.getTransformList(originalid,originaltype);
				HashMap retmap=new HashMap();
				BugVO vo=bugdao.getBaseBugVO(originalid, originaltype);
				HashMap planmap = changeDao.getPlanworkload(originalid, originaltype);
				String projecttype=dbm.executeQueryString("select type from pj_baseinfo where projectid="+vo.getProjectid());
				retmap.put("originalList", originalList);
				// Reads convertflag from the system configuration and returns it as a string for
				// the client.
				retmap.put("convertflag",String.valueOf(dbm.executeQueryInt("select convertflag from cfg_system")));
				retmap.put("projectType", projecttype);
				retmap.put("vo", vo);
				retmap.put("plan", planmap);
				//状态，类型
				WorkFlowDAO wdao = new WorkFlowDAO();
				ArrayList statlist = wdao.getStatuslist(dbm, originaltype);
				ArrayList typelist = wdao.getTypelist(dbm, originaltype);
				retmap.put("statlist", statlist);
				retmap.put("typelist", typelist);
				if(originaltype.equals("91")){
					retmap.put("demandAccess",DemandAccessCtl.getProblemInfo(dbm,Integer.parseInt(user.getUserID()),Integer.parseInt(originalid)));
				}else{
					retmap.put("demandAccess",DemandAccessCtl.getBugInfo(dbm,Integer.parseInt(user.getUserID()),Integer.parseInt(originalid)));
				}
				res.setData(retmap);
				// One entry is left out of the reported count, so a list of 3 reports 2 records,
				// while an empty list reports 0.
				res.setRetMsg("成功查询"+(originalList.size()==0?0:originalList.size()-1)+"条记录");
			}else if(action.equals("delTransform")){
				ArrayList list=(ArrayList)data.get("ids");
				ChangeDAO changeDao= new ChangeDAO(dbm);
				changeDao.delTransform(list);
				res.setData(new HashMap());
				// The reported count is the number of ids passed in, not the number of rows
				// removed.
				res.setRetMsg("成功删除"+list.size()+"条记录");
			}else if(action.equals("insertRemark")){
				BugVO vo=(BugVO)data.get("vo");
				// The modifier and date are stamped from the calling user and the current time,
				// which overwrites anything the client put in the vo; the two branches below do
				// the same.
				vo.setModifyperson(Integer.parseInt(user.getUserID()));
				vo.setModifydate(DateUtil.getDate(new Date()));
				bugdao.insertRemark(vo);
				HashMap retmap=new HashMap();
				retmap.put("bugid", String.valueOf(vo.getBugid()));
				res.setData(retmap);
				res.setRetMsg("成功保存");
			}else if(action.equals("changeAssignuser")){
				BugVO vo=(BugVO)data.get("vo");
				vo.setModifyperson(Integer.parseInt(user.getUserID()));
				vo.setModifydate(DateUtil.getDate(new Date()));
				bugdao.changeAssignuser(vo);
				HashMap retmap=new HashMap();
				retmap.put("bugid", String.valueOf(vo.getBugid()));
				res.setData(retmap);
				res.setRetMsg("成功保存");
			}else if(action.equals("changeOwner")){ 
				BugVO vo=(BugVO)data.get("vo");
				vo.setModifyperson(Integer.parseInt(user.getUserID()));
				vo.setModifydate(DateUtil.getDate(new Date()));
				bugdao.changeOwner(vo);
				HashMap retmap=new HashMap();
				retmap.put("bugid", String.valueOf(vo.getBugid()));
				res.setData(retmap);
				res.setRetMsg("成功保存");
			}else if(action.equals("getBugCharac")){ //获取缺陷特征值、状态、缺陷类型
				String projectid=(String)data.get("projectID");
				Map filtercond=(Map)data.get("userFilter"); 
				String pname=null;
				//项目编号只允许数字，防止拼接进SQL
				if(projectid == null || projectid.matches("-?\\d+")){
					pname=dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+projectid);
				}
				
				HashMap retmap=new HashMap();
				retmap.put("traitList", ObjectCharac.getObjCharac("BUG",0,dbm,filtercond));
				WorkFlowDAO wdao = new WorkFlowDAO();
				ArrayList statlist = wdao.getStatuslist(dbm, "90");
				ArrayList typelist = wdao.getTypelist(dbm, "90");
				retmap.put("statlist", statlist);
				retmap.put("typelist", typelist);
				retmap.put("projectName", pname);
				// No message is set in this branch, only data.
				res.setData(retmap);
			}
			
			
		} catch (Exception e) {
			// Both the message and toString go to the log, and the message also becomes the
			// response text with the fail flag set.
			log.error("BugService [message]" + e.getMessage() + " [String]"
					+ e.toString());
			res.setRetMsg(e.getMessage());
			res.setFailFlag(true);
		} 
		return res;
	}
	
	/**
	 * Delete flags "1" and "2" query the DAO in mode 2, and every other flag uses mode 1.
	 */
	private List getAllBugs(BugDAO bugDao, int jiqijian,String delFlag)throws Exception{
		return delFlag.equals("1") || delFlag.equals("2")?bugDao.getBugList(jiqijian,2):bugDao.getBugList(jiqijian,1);
	}
}
