/*
 * Handles the maintenance-record commands of a project workspace. The service method reads the
 * action name from a CommandRequest, runs the matching branch with the request's data map as
 * input, and places a result map on the CommandResponse. One MaintenanDAO over the inherited dbm
 * connection serves every branch. ChangeDAO, WorkFlowDAO, UserFilter, UserSort, AccessChecker and
 * DemandAccessCtl add filters, sort order, workflow status lists and access flags. List branches
 * either save a user filter or run a paged query, detail branches load or prepare one record, and
 * write branches save or delete; any exception in a branch is logged and turned into a failed
 * response carrying the exception message.
 */
package com.galnevia.process.wbs.maintain;

import com.galnevia.business.accessctl.AccessChecker;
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
import com.galnevia.process.demand.DemandDealer;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.maintain.dao.MaintenanDAO;
import com.galnevia.process.wbs.maintain.vo.MaintenanceVO;
import com.galnevia.workflow.dao.VPWorkflowDAO;
import com.galnevia.workflow.system.taskform.appendflow.AppendWorkFlowFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanService extends AbstractService {
	
	/**
	 * Shared by all calls of this service; only the catch block at the end writes to it.
	 */
	private static ILogger log = LoggerManager.getInstance().create(MaintenanService.class.getName());
	
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();
		try {
			// One DAO per call serves every branch. In the list branch its page total and row
			// total are read only after the list query has run on it.
			MaintenanDAO dao = new MaintenanDAO(dbm);
			if (actionName.equals("getMaintenanList")) {//查询维护列表
				// pageSize, currentPage, budgetType and userID must all be numeric strings even
				// when only a filter is being saved. A missing or non-numeric value throws, and
				// the call ends in the failure response.
				int pageSize = Integer.parseInt((String) data.get("pageSize"));
				int currentPage = Integer.parseInt((String) data.get("currentPage"));
				int budgetType = Integer.parseInt((String) data.get("budgetType"));
				int userID = Integer.parseInt((String) data.get("userID"));
		        String projectID = (String) data.get("projectID");
		        HashMap result = new HashMap();
		        // -------------------用户自定义排序--------------------------------
		        String sort = (String)data.get("sort");  //页面传递进来的字段及顺序
		        
		        UserSort us = new UserSort();
		        // The panel is looked up with the sort the page sent. When that sort is empty, the
		        // saved panel's sort is used instead, so a user's stored column order applies by
		        // default.
		        Userpanel userpanel = us.getUserpanelByObjtype(dbm, "22",userID,sort, "grid");
		        if(sort == null || sort.trim().equals(""))   //页面没有传递字段
		        	sort = userpanel.getSort();
		        
				//-------------------用户自定义过滤--------------------------------
				//如果是自定义过滤而不是查询
				if(data.get("isFilter")!=null && data.get("isFilter").equals("1")) {
					UserFilter userFilter = new UserFilter();
					String filtercondXML = userFilter.getFiltercondXML(data);
					int ftypeID = 22;
					String s_filterID = (String)data.get("filterid");
					if(s_filterID == null || s_filterID.equals("") || s_filterID.equals("0")) {	//自定义过滤规则未保存过
						userFilter.addUserFilter(dbm,userID,ftypeID,(String)data.get("filtername"),(String)data.get("filterdescription"),filtercondXML);
					}else {	//自定义过滤规则已经保存过，点击“更新”
						userFilter.updateUserFilter(dbm,s_filterID,(String)data.get("filtername"),(String)data.get("filterdescription"),filtercondXML);
					}
					
					// Both lists are reread after the save, so the page sees the filter it just
					// added or changed.
					result.put("userFilters", userFilter.getUserFiltersA(dbm,userID,22));
					result.put("userFiltersSub", userFilter.getUserFiltersSub(dbm,userID,22));
				}else {	//如果是查询条件并不是自定义过滤
					ArrayList maintenanList = new ArrayList();
					
					//自定义过滤
					String filterid = (String)data.get("searchByFilterid");
					UserFilter userFilter = new UserFilter();
					//未指定过滤规则时使用用户最近访问的过滤规则
					if(filterid==null ||filterid.equals("0")){
						filterid = userFilter.getLastaccessedUserFilter(dbm,userID,22);
					}
					
					//过滤规则ID大于100时记录为最近访问的过滤规则
					if(Integer.parseInt(filterid)>100)
						userFilter.lastaccessedUserFilter(dbm,userID,22,filterid);
					
					// Only an id above 500 combined with budgetType 7 runs a stored user filter:
					// its condition map replaces the request data and the DAO is called in mode 6.
					// For example, filter 612 with budgetType 7 queries with that filter's saved
					// conditions.
					if(Integer.parseInt(filterid) > 500 && budgetType ==7) {	//用户自定义规则
						Map filterHM=userFilter.getFiltercondMapList(dbm,Integer.parseInt(filterid));
						// Copying the Map into a HashMap gives the same type as the request data
						// passed in the other branch.
						HashMap sqlFilterMap = new HashMap();
						sqlFilterMap.putAll(filterHM);
						//用户自定义过滤
						maintenanList = dao.getMaintenanList(6, userID, currentPage, pageSize, projectID, sqlFilterMap,sort);
					}else {	//多种规则查询
						// A budgetType of 0 or 7 is derived from the filter id by subtracting 221,
						// and any result outside 0..6 becomes 0. For example, filter 224 gives 3,
						// filter 230 gives 9 and so 0, and filter 0 gives -221 and so 0. Any other
						// incoming budgetType is only clamped.
						if(budgetType==0 || budgetType==7) {
							budgetType = Integer.parseInt(filterid)-221;
						}
						
						if(budgetType>6 || budgetType<0)	budgetType = 0;
						
						result.put("budgetType",String.valueOf(budgetType));
						// budgetType 6 is sent to the DAO as mode 8, while 0 to 5 pass through
						// unchanged. In this method, mode 6 is reached only through the
						// stored-filter branch above.
						if(budgetType==6){
							maintenanList = dao.getMaintenanList(8, userID, currentPage, pageSize, projectID, data,sort);
						}else {
							maintenanList = dao.getMaintenanList(budgetType, userID, currentPage, pageSize, projectID, data,sort);
						}
					}
					
					int pageTotal = dao.getPageTotal();
					//权限控制
					String AccessLevel9 = "-1";
					String AccessLevel10= "-1";
					String AccessLevel11= "-1";
					
					AccessChecker ac = AccessChecker.getInstance();
					ac.setDBM(dbm);
					ArrayList alAccessCode = new ArrayList(); 
					alAccessCode.add("120301");
					alAccessCode.add("120302");
					alAccessCode.add("120303");
					// One lookup returns levels for all three codes. They go back as
					// newDisplayFlag, delDisplayFlag and seeDisplayFlag, in that order.
					HashMap accessList = ac.getAccessLevel(userID, alAccessCode,"","80106");
					AccessLevel9 = accessList.get("120301").toString();	
					AccessLevel10 = accessList.get("120302").toString();
					AccessLevel11 = accessList.get("120303").toString();
						
					WorkFlowDAO wfdao = new WorkFlowDAO();
					ArrayList statuslist = wfdao.getStatuslist(dbm, "12");
					ArrayList typelist = wfdao.getTypelist(dbm, "12");
					result.put("statlist", statuslist);
					result.put("typelist", typelist);
					//维护列表的访问权限
					DemandAccessCtl dac =new DemandAccessCtl();
					// projectID must parse as a long here; otherwise the call ends in the failure
					// response.
					result.put("demandAccess", dac.getMaintainList(dbm,userID,Long.parseLong(projectID)));
					result.put("userpanel", userpanel);
					result.put("maintenanList", maintenanList);
					result.put("pageTotal", String.valueOf(pageTotal));
					
					// budgetType is put again, so the page receives the value after derivation and
					// clamping. In the stored-filter case it is the incoming value.
					result.put("budgetType",String.valueOf(budgetType));
					result.put("userFilters", userFilter.getUserFiltersAll(dbm, userID, 22));	
					
					result.put("newDisplayFlag", AccessLevel9);
					result.put("delDisplayFlag", AccessLevel10);
					result.put("seeDisplayFlag", AccessLevel11);
				}
				
				response.setData(result);
				// The count comes from the DAO's row total, not from the size of the returned
				// page.
				response.setRetMsg("成功查询" + dao.getRowTotal() + "条记录");
				return response;
			}
			else if (actionName.equals("insertMaintenan")) { //添加或保存维护信息
				// vo, fileInfoList, fileinfoid and quanxian arrive as objects in the data map.
				// quanxian is split on underscores and must have at least three parts, since
				// parts[2] is read below.
				MaintenanceVO vo = (MaintenanceVO) data.get("vo");
				ArrayList fileInfoList = (ArrayList) data.get("fileInfoList");//获取附件的信息数据
				String[] fileinfoid = (String[]) data.get("fileinfoid");//jsp上传到服务器上文件的名字[]
				String quanxian = (String) data.get("quanxian");//页面传递进来的权限参数
				String variType = (String)data.get("variType");
				String[] parts = quanxian.split("_");
				//Snap（快照） 和 Audit(轨迹审计)
				AuditManager manager = new AuditManager(dbm);
				// The lookup returns the id only when a row already exists, so a snapshot is taken
				// for updates and skipped for new records. It runs before insertMaintain, while
				// the stored row still holds its old values.
				int rs = dbm.executeQueryInt("select maintainid from pj_maintain where maintainid="+vo.getMaintainid());
				if(rs > 0)	manager.snap(4,vo.getMaintainid());
				//根据编码是否可编辑设定维护编号字段值
				DictionaryPara dp=(DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
				String maintaincodeeditable="false";
				// When several autocode entries share that name, the last one wins; with none, the
				// flag stays "false". Only the exact value "false" replaces the code with the
				// maintain id, so any other value keeps the code typed on the page.
				List paralist=dp.getValue("autocode");
				for(int i=0;i<paralist.size();i++){
					ParaInfo paraInfo=(ParaInfo)paralist.get(i);
					if(paraInfo.name.equals("维护编号是否可输")){
						maintaincodeeditable=paraInfo.value;
					}
				}
				if(maintaincodeeditable.equals("false")){
					vo.setMaintaincode(String.valueOf(vo.getMaintainid()));
				}
				dao.insertMaintain(vo,fileInfoList,fileinfoid,parts,variType);
				// Custom attributes are stored only when the third underscore part of quanxian is
				// "2"; for example, "1_1_2" stores them and "1_1_1" does not.
				if(parts[2].equals("2")){
					ArrayList characList = (ArrayList)data.get("characList");
					ObjectCharac.addCharac("MAINTAIN", vo.getMaintainid(), characList, dbm);
				}
				// The audit entry is written after the insert and the attributes, and it uses the
				// modify date and person carried on the VO.
				manager.audit(
						4,
						Long.parseLong(vo.getMaintainid()+""),
						DateUtil.convertStringToDate(vo.getModifydate()), 
						vo.getModifyperson());
				response.setRetMsg("成功保存");
				return response;
			}else if(actionName.equals("getMaintenanVo")){//查询维护信息VO
				// variType is parsed as a number further down for every request. flowid and stepid
				// are compared only when an existing record is opened.
				String  maintainID= (String) data.get("maintainID");
				String  projectID = (String) data.get("projectID");
				String  variType = (String) data.get("variType");
				String  userName = (String) data.get("userName");     
				int userID = Integer.parseInt((String) data.get("userID"));
				//流程测量
				String flowid = (String)data.get("flowid");
				String stepid = (String)data.get("stepid");
				MaintenanceVO vo = null;
				// mid starts as the requested id and is replaced by a fresh generated id only for
				// a new record. It is the id sent back to the page as maintainID.
				long mid = Long.parseLong(maintainID);	//要传递回页面的主键ID
				ChangeDAO dao0 = new ChangeDAO(dbm);		
				HashMap domainHM = new HashMap();
				String newadd ="1"; // 等于0标示是新建 ;等于1 标示是查询该维护的详细信息
				
				if(maintainID.equals("0")){//maintainID为0时为新建维护做准备
					UIDGenerator uig = new UIDGenerator();
					mid = uig.getNewID(dbm,"maintainid");
					newadd="0";
					// A new record takes its status domain from getStatList with status 1 and flag
					// 0, instead of the workflow lookups used for existing records.
					domainHM = dao0.getStatList("12", 1, 0);
				}
				
				int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");
				// The VO is loaded with the id as sent, so a new record is read with "0", not with
				// the generated mid.
				vo=dao.getMaintainVO(maintainID, variType);
				
				String maincodeFlag = dao.changeCodeFlag(dbm);
				// For a new record whose code is not editable, a default code is built from the
				// first ten characters of the current time with hyphens removed, followed by four
				// digits of mid. The digits are zero-padded when mid is below 1000; otherwise its
				// last four digits are used. For example, mid 7 ends in 0007, mid 45 in 0045 and
				// mid 123456 in 3456.
				if( newadd.equals("0") && maincodeFlag.equals("false")){						
					 String checkcode = "";
					 DateUtil dateUtil = new DateUtil();
					 Date dnow = new Date();
					 String nowstr = dateUtil.getTimeNow(dnow);
					 nowstr = nowstr.substring(0,10);
					 nowstr = nowstr.replaceAll("-", "");
					 if(mid<10)
						 checkcode = nowstr+"000"+mid;
					 else if(mid<100 && mid>=10)
						 checkcode = nowstr+"00"+mid;
					 else if(mid<1000 && mid>=100)
						 checkcode = nowstr+"0"+mid;
					 else
						 checkcode = nowstr+String.valueOf(mid).substring(String.valueOf(mid).length()-4,String.valueOf(mid).length());
					 vo.setMaintaincode(checkcode);
				}
				
				if(newadd.equals("1")){//不是新建维护才去取状态
					// variType is saved, then forced to "1" when both a flow and a step are given,
					// which sends the status lookup to getFlowStatList. It is restored afterwards
					// so that the dealer check below sees the caller's value.
					String varimp = variType;
					if(!flowid.equals("0") && !stepid.equals("0"))	variType = "1";
					
					if(variType.equals("0")){	//变更过程
						// Here the record's current status picks the status domain. In the next
						// branch, variType itself is parsed and used as the status.
						HashMap statdom =  dao0.getStatList("12",vo.getStatus(),1);
						VPWorkflowDAO vpwdao = new VPWorkflowDAO(dbm);
						domainHM = vpwdao.getObjectFlowStatList("12" ,maintainID,statdom);	//取得一个HashMap，其内装有角色和状态之间的对应关系
					}else if(flowid.equals("0") && stepid.equals("0")){
						HashMap statdom =  dao0.getStatList("12",Integer.parseInt(variType),1);
						VPWorkflowDAO vpwdao = new VPWorkflowDAO(dbm);
						domainHM = vpwdao.getObjectFlowStatList("12" ,maintainID,statdom);
						// A record with no assigned user shows the current user as assignee. The
						// VO is changed only in the result; nothing is saved here.
						if(vo.getAssignuserid()==0){
							vo.setAssignuserid(userID);
							vo.setAssignuserName(userName);
						}
					}else
						domainHM = new VPWorkflowDAO(dbm).getFlowStatList(flowid,Integer.parseInt(stepid),1);
					
					variType = varimp;
				}
				
				// A projectID of "0" is replaced with the record's own project, so the project
				// name and type below come from the record.
				if(projectID.equals("0") && vo!=null)
					projectID = String.valueOf(vo.getProjectid());
				Long.parseLong(projectID);	//项目ID必须是数字，拼入SQL前校验
				String sql = "select projectname from pj_baseinfo where projectid="+projectID;
				String projectname = dbm.executeQueryString(sql);	
				//查询项目类型
				sql = "select type from pj_baseinfo where projectid="+projectID;
				String projectType = dbm.executeQueryString(sql);
				
				// Attachments are queried with the sent maintainID, so a new record looks them up
				// by "0" rather than by the generated id.
				ArrayList maintenancefile = dao.getMaintenancefile(projectID,maintainID);//取出该维护下的所有附件列表
				
				HashMap result = new HashMap();
				
				DemandAccessCtl dac =new DemandAccessCtl();
				vo.setDemandAccess(dac.getMaintainInfo(dbm, userID, vo.getMaintainid()));
				//------------------------------维护派工信息：根据选择新建还是变更信息添加或完善--start --------------------------------------
				if(Integer.parseInt(variType)>4){
					//根据维护id及到达阶段查询处理人信息
					DemandDealer dd = dao0.getDemandDealer(String.valueOf(vo.getMaintainid()),String.valueOf(vo.getArriveStart()),"12");
					result.put("demandDealer",dd);  
					if(dd.principalid == 0 || dd.principalid == -1){  //如果没有指定负责人，则新维护的负责人为处理人
						vo.setNewprincipalId(vo.getAssignuserid());
						vo.setNewprincipalIdName(vo.getAssignuserName());
					}else{
						vo.setNewprincipalId(dd.principalid);
						vo.setNewprincipalIdName(dd.principal);
					}
				}
				//------------------------------维护派工信息：根据选择新建还是变更信息添加或完善--end  --------------------------------------
				result.put("vo",vo);//把查询的maintenance vo 赞到result		
				// maintainID in the result is mid, so for a new record the page receives the
				// generated id.
				result.put("maintainID",String.valueOf(mid));
				result.put("projectName", projectname);
				result.put("projectType", projectType);
				result.put("maintenancodeFlag", maincodeFlag);
				//自定义属性列表
				if(newadd.equals("0")){	//新建
					result.put("traitList",ObjectCharac.getObjCharac("MAINTAIN",0,dbm));
				}else{
					// For an existing record, the attribute list uses the three-argument call only
					// when domainHM holds key "3" with a value other than "1". A missing key or
					// the value "1" uses the call with null and "0".
					if(domainHM.get("3") != null && !domainHM.get("3").equals("1"))
						result.put("traitList",ObjectCharac.getObjCharac("MAINTAIN",Integer.parseInt(String.valueOf(mid)),dbm));
					else				
						result.put("traitList",ObjectCharac.getObjCharac("MAINTAIN",Integer.parseInt(String.valueOf(mid)),dbm,null,"0"));
				
				}				
				result.put("filelist",maintenancefile);
				result.put("newadd",newadd);
				result.put("convertflag",String.valueOf(convertflag));
				WorkFlowDAO wfdao = new WorkFlowDAO();
				ArrayList statuslist = wfdao.getStatuslist(dbm, "12");
				ArrayList typelist = wfdao.getTypelist(dbm, "12");
				ArrayList varilist = wfdao.getVarilist(dbm, "12");
				result.put("statlist", statuslist);
				result.put("typelist", typelist);
				result.put("varilist", varilist);	
				result.put("domainHM", domainHM);
				response.setData(result);
				response.setRetMsg("成功查询");			
				return response;
			}else if (actionName.equals("getRequestMaintenanList")) {//查询变更需求列表
				// Unlike getMaintenanList, this action reads page size, current page and sort only
				// in query mode, so a filter-save request needs only budgetType and userID to be
				// numeric.
				int budgetType = Integer.parseInt((String) data.get("budgetType"));		//列表类型
				int userID = Integer.parseInt((String) data.get("userID"));
				List maintenanList = new ArrayList();
				HashMap result = new HashMap();
				//-------------------用户自定义过滤--------------------------------
				//如果是自定义过滤而不是查询
				
				if(data.get("isFilter")!=null && data.get("isFilter").equals("1")) {
					UserFilter userFilter = new UserFilter();
					String filtercondXML = userFilter.getFiltercondXML(data);
					int ftypeID = 22;
					String s_filterID = (String)data.get("filterid");
					if(s_filterID == null || s_filterID.equals("") || s_filterID.equals("0")) {	//自定义过滤规则未保存过
						userFilter.addUserFilter(dbm,userID,ftypeID,(String)data.get("filtername"),(String)data.get("filterdescription"),filtercondXML);
					}else {	//自定义过滤规则已经保存过，点击“更新”
						userFilter.updateUserFilter(dbm,s_filterID,(String)data.get("filtername"),(String)data.get("filterdescription"),filtercondXML);
					}
					
					result.put("userFilters", userFilter.getUserFiltersA(dbm,userID,22));
					result.put("userFiltersSub", userFilter.getUserFiltersSub(dbm,userID,22));
				}else {	//如果是查询条件并不是自定义过滤
					int pageSize = Integer.parseInt((String) data.get("pageSize"));
					int currentPage = Integer.parseInt((String) data.get("currentPage"));
					// -------------------用户自定义排序--------------------------------
			        String sort = (String)data.get("sort");  //页面传递进来的字段及顺序
			        
			        UserSort us = new UserSort();
			        Userpanel userpanel = us.getUserpanelByObjtype(dbm, "22",userID,sort, "grid");
			        if(sort == null || sort.trim().equals(""))   //页面没有传递字段
			        	sort = userpanel.getSort();
			        
					
					//自定义过滤
					String filterid = (String)data.get("searchByFilterid");
					UserFilter userFilter = new UserFilter();
					//未指定过滤规则时使用用户最近访问的过滤规则
					if(filterid==null ||filterid.equals("0")){
						filterid = userFilter.getLastaccessedUserFilter(dbm,userID,22);
					}
					// A null from the last-accessed lookup becomes "0". With an incoming type of 0
					// or 7, that gives budgetType -221, which is clamped to 0.
					if(filterid==null)	filterid = "0";
								
					// Only ids above 100 are recorded as last accessed, so ids of 100 or less,
					// such as 0, are not remembered.
					if(Integer.parseInt(filterid)>100)
						userFilter.lastaccessedUserFilter(dbm,userID,22,filterid);
													
					//用户自定义过滤
					if(Integer.parseInt(filterid) > 500 && budgetType ==7) {
						// In stored-filter mode 6, the filter's conditions replace the request
						// data. The other branch uses the same 221 offset, clamping and mapping of
						// budgetType 6 to mode 8 as the main list.
						Map filterHM=userFilter.getFiltercondMapList(dbm,Integer.parseInt(filterid));
						userFilter.lastaccessedUserFilter(dbm,userID,22,filterid);
						HashMap sqlFilterMap = new HashMap();
						sqlFilterMap.putAll(filterHM);
						maintenanList = dao.getRequestMaintenanList(6,userID,sqlFilterMap, currentPage, pageSize,sort);
					}		
					/*
					 * 多种规则查询
					 */
					else {
						
						if(budgetType==0 || budgetType==7) {
							budgetType = Integer.parseInt(filterid)-221;
						}
						
						if(budgetType>6 || budgetType<0)	budgetType = 0;
						
						result.put("budgetType",String.valueOf(budgetType));
						if(budgetType==6){
							maintenanList = dao.getRequestMaintenanList(8, userID, data, currentPage, pageSize,sort);
						}else {
							maintenanList = dao.getRequestMaintenanList(budgetType, userID, data, currentPage, pageSize,sort);
						}
					}
				
					//权限控制
					String AccessLevel9 = "-1";
					String AccessLevel10= "-1";
					String AccessLevel11= "-1";

					AccessChecker ac = AccessChecker.getInstance();
					ac.setDBM(dbm);
					ArrayList alAccessCode = new ArrayList(); 
					alAccessCode.add("120301");
					alAccessCode.add("120302");
					alAccessCode.add("120303");
					HashMap accessList = ac.getAccessLevel(userID, alAccessCode,"","80106");
					AccessLevel9 = accessList.get("120301").toString();	
					AccessLevel10 = accessList.get("120302").toString();
					AccessLevel11 = accessList.get("120303").toString();
					result.put("budgetType",String.valueOf(budgetType));
					result.put("userFilters", userFilter.getUserFiltersAll(dbm, userID, 22));
					result.put("newDisplayFlag", AccessLevel9);
					result.put("delDisplayFlag", AccessLevel10);
					result.put("seeDisplayFlag", AccessLevel11);
					result.put("maintenanList", maintenanList);//搜索结果集合
					int pageTotal = dao.getPageTotal();
					result.put("userpanel", userpanel);
					result.put("pageTotal", String.valueOf(pageTotal));
					WorkFlowDAO wfdao = new WorkFlowDAO();
					ArrayList statuslist = wfdao.getStatuslist(dbm, "12");
					ArrayList typelist = wfdao.getTypelist(dbm, "12");
					result.put("statlist", statuslist);
					result.put("typelist", typelist);
				}
				// The startable flows are added in both modes, after either the filter-save branch
				// or the query branch has run.
				AppendWorkFlowFunction awff = new AppendWorkFlowFunction();
				List flowList = awff.getStartFlows(dbm, "12");
				result.put("flowlist",flowList);
				// The message counts the returned list's size, which stays 0 when a filter was
				// only saved.
				response.setRetMsg("成功查询" + maintenanList.size() + "条记录");
				response.setData(result);
				return response;
			}else if (actionName.equals("delMaintenan")) { //删除维护信息
				// Both ids go to the DAO as strings, so delMaintenan receives the acting user
				// along with the record.
				String maintainID = (String) data.get("maintainID");
				String userID = (String) data.get("userID");
				dao.delMaintenan(maintainID,userID);
				response.setRetMsg("成功删除");
				return response;
			}else if(actionName.equals("getMaintenanCharac")){//查询维护信息属性
				String  projectID = (String) data.get("projectID");
				// The optional filter map is passed to getObjCharac with record id 0, as in the
				// new-record case of getMaintenanVo.
				Map filterHM = (Map) data.get("userFilter");
				if(projectID != null)	Long.parseLong(projectID);	//项目ID必须是数字，拼入SQL前校验
				String sql = "select projectname from pj_baseinfo where projectid="+projectID;
				String projectname = dbm.executeQueryString(sql);
				HashMap result = new HashMap();
				result.put("traitList",ObjectCharac.getObjCharac("MAINTAIN",0,dbm,filterHM));
				WorkFlowDAO wfdao = new WorkFlowDAO();
				ArrayList statuslist = wfdao.getStatuslist(dbm, "12");
				ArrayList typelist = wfdao.getTypelist(dbm, "12");
				result.put("statlist", statuslist);
				result.put("typelist", typelist);				
				result.put("projectName", projectname);
				response.setData(result);
				return response;
			}else if(actionName.equals("searchAnalyse")){//查询维护统计分析
				String budgetType = (String) data.get("budgetType");
				String projectID = (String) data.get("projectID");
				String userID = (String) data.get("userID");
				// userID must be numeric, while budgetType and projectID go to the DAO unparsed,
				// as strings.
				List fieldList = dao.getAnalyseList(budgetType,projectID,Integer.parseInt(userID));
				String  maintainids = dao.getmaintainID(projectID,Integer.parseInt(userID));
				HashMap result = new HashMap();
				WorkFlowDAO wfdao = new WorkFlowDAO();
				ArrayList statuslist = wfdao.getStatuslist(dbm, "12");
				result.put("statlist", statuslist);
				result.put("fieldList", fieldList);
				result.put("maintainids",maintainids);
				response.setData(result);
				return response;
			}else if(actionName.equals("getTransform")){
				String maintainID = (String)data.get("maintainID");
				String userID = (String)data.get("userID");
				ChangeDAO dao2 = new ChangeDAO(dbm);
				ArrayList original = dao2.getTransformList(maintainID,"1");
				int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");
				HashMap result = new HashMap();
				MaintenanceVO vo = dao.getMaintainVO(maintainID,"0");
				HashMap plan = dao2.getPlanworkload(maintainID,"1");
				// The project type is looked up from the loaded VO's project, so the VO must be
				// found before this query runs.
				String sql = "select type from pj_baseinfo where projectid="+vo.getProjectid();
				String projectType = dbm.executeQueryString(sql);

				result.put("originalList", original);
				result.put("convertflag", String.valueOf(convertflag));
				result.put("projectType", projectType);
				result.put("vo", vo);
				result.put("plan", plan);
				WorkFlowDAO wfdao = new WorkFlowDAO();
				ArrayList statuslist = wfdao.getStatuslist(dbm, "12");
				ArrayList typelist = wfdao.getTypelist(dbm, "12");
				result.put("statlist", statuslist);
				result.put("typelist", typelist);	
				
				DemandAccess demandAccess = new DemandAccess();
				DemandAccessCtl dac =new DemandAccessCtl();
				result.put("demandAccess", dac.getMaintainInfo(dbm, Integer.parseInt(userID), vo.getMaintainid()));
				response.setData(result);
				// The reported count is one less than the transform list's size, or 0 when the
				// list is empty; a list of five entries reports 4.
				response.setRetMsg("成功查询"+(original.size()==0?0:original.size()-1)+"条记录");
				return response;
			}else if(actionName.equals("delTransform")){
				ArrayList ids = (ArrayList)data.get("ids");
				ChangeDAO dao2 = new ChangeDAO(dbm);
				dao2.delTransform(ids);
				HashMap result = new HashMap();
				response.setData(result);
				// ids must be non-null. The count in the message comes from the ids passed in, not
				// from anything delTransform returns.
				response.setRetMsg("成功删除"+ids.size()+"条记录");
				return response;
			}else if (actionName.equals("getMaintenanMenu")){
				String maintainID = (String)data.get("maintainID");			//维护id
				String userID = (String)data.get("userID");					//用户id				
				String fromType = (String)data.get("fromType");				//从哪里打开维护			
		        HashMap result = new HashMap();
		        DemandAccess  demandAccess = new DemandAccess();
		        DemandAccessCtl dac =new DemandAccessCtl();
		        // fromType "mywork", in any letter case, selects the overload with the extra true
		        // argument. Any other value uses the three-argument call, and a null fromType
		        // fails the call.
		        if(fromType.equalsIgnoreCase("mywork"))
		        	demandAccess = dac.getMaintainInfo(dbm, Integer.parseInt(userID),Integer.parseInt(maintainID),true);
		        else
		        	demandAccess = dac.getMaintainInfo(dbm, Integer.parseInt(userID),Integer.parseInt(maintainID));
		        result.put("demandAccess", demandAccess);
		        response.setData(result);
				response.setRetMsg("成功查询");
				return response;
			}
		} catch (Exception e) {
			// Every branch shares this handler, so a parse error, a missing key or a DAO exception
			// all return a response with the exception message and the fail flag set, rather than
			// propagating from the method.
			log.error("MaintenanService [message]" + e.getMessage()	+ " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}
		return response;
	}
	
}
