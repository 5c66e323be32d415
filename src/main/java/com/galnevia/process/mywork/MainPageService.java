/*
 * Serves the main page and work panel: it reads the action name, user and parameter map from the
 * incoming request and runs one branch per action. The actions cover system and timesheet lists,
 * workflow lists with saved user filters, messages, summary and risk data, monitor scope and
 * report lists, project and contract search, workflow details and toolbar access. Each branch
 * creates the DAO it needs, hands it the inherited dbm handle, packs the results into a HashMap
 * set as the response data and returns at once. Several branches read page or row totals from a
 * DAO after its query, so those calls depend on that order. An unknown action name or any
 * exception inside the dispatch gives back the response marked failed with a message rather than a
 * thrown error.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.finance.dao.ContractBaseInfoDAO;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.mywork.dao.MainPageDAO;
import com.galnevia.process.mywork.dao.WorkFlowsDAO;
import com.galnevia.process.mywork.vo.MyWorkflowVO;
import com.galnevia.process.mywork.vo.SummaryVO;
import com.galnevia.process.mywork.vo.WKMonitorscopeVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.process.wbs.mutualMessage.dao.MutualMessageDAO;
import com.galnevia.process.wbs.project.bean.ProjectTreeXML;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.dao.AppendWorkflowDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Uses the dbm field it inherits from AbstractService; every DAO below gets that handle as an
 * argument or in its constructor, so all branches work through the same handle.
 */
public class MainPageService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());//获取日志实例

	/* (non-Javadoc)
	 * @see com.galnevia.business.service.AbstractService#service(com.galnevia.command.Command)
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		// The cast sits outside the try, so a command that is not a CommandRequest throws
		// ClassCastException to the caller instead of becoming a failed response.
		CommandRequest cmd = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		UserInfo user = cmd.getUserInfo();
		String actionName = cmd.getActionName();
		// Most branches read hm values with toString() or a String cast, so a missing required key
		// throws inside the try and ends as a failed response carrying the exception message.
		HashMap hm = cmd.getData();
		try {
			// Every branch builds its own result map and returns directly; only the unknown-action
			// path and the catch block reach the final return.
			if (actionName.equals("getSystemList")) {
				//获取系统列表
				MainPageDAO dao = new MainPageDAO();
                HashMap systemList = dao.getSystemList(dbm, user.getUserID());			    
				//封装数据，以便传送
				HashMap map = new HashMap();
				map.put("systemList", systemList);
				response.setData(map);
				response.setRetMsg("");
				//  返回响应
				return response;
			}
			/* 
			 * 获取工时表列表
			 */
			
			else if (actionName.equals("getTimeSheetList")) {
				MainPageDAO dao = new MainPageDAO();
				// The loop walks the whole SystemPara value list and keeps only its last
				// SystemInfo, so with several entries the final one supplies the approval mode,
				// timesheet mode and week start used below.
				List systemList = ((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
			    SystemInfo systemInfo = null;
				for (int i=0;i<systemList.size();i++)
				{
				    systemInfo = (SystemInfo)systemList.get(i);
				}
				// The approval mode is stored as text; it is parsed here for the DAO call and
				// turned back into a string when it is put in the map.
				int timesheetapprovalmode = Integer.parseInt(systemInfo.timesheetapprovalmode);//启用工时审批
				Map ret = dao.getTimeSheetList(dbm, user.getUserID(), timesheetapprovalmode);
				List timeSheetList = (List) ret.get("timeSheetList");
				//封装数据，以便传送
				HashMap map = new HashMap();
				map.put("timeSheetList", timeSheetList);
				map.put("timeSheetApprovalMode", String.valueOf(timesheetapprovalmode));
				map.put("timeSheetMode", systemInfo.timesheetmode);
				map.put("startDayOfWeek", systemInfo.startdayofweek);//工作周的起始
				// cnt0 to cnt2 are counts returned by the DAO next to the list; each must be
				// present in its result map, since toString() on a missing entry throws.
				map.put("cnt0", ret.get("cnt0").toString());
				map.put("cnt1", ret.get("cnt1").toString());
				map.put("cnt2", ret.get("cnt2").toString());
				response.setData(map);
				response.setRetMsg("");
				return response;
			}
			
			/* 
			 * 获取我的工作表列表
			 */
			
			else if (actionName.equals("getWorkFlowList")) {
				// The page total put in the map further down is read from this same DAO instance
				// after the list query, so the query has to run first.
				WorkFlowsDAO dao = new WorkFlowsDAO(dbm);
				String objtype = hm.get("objectType").toString();
				String viewType = hm.get("viewType").toString();
				String filterid = hm.get("statefilter").toString();
				// pageSize and currentPage arrive as strings and are cast before parsing; a
				// missing or non-numeric value throws NumberFormatException.
				int pageSize = Integer.parseInt(((String)hm.get("pageSize")));
				int currentPage = Integer.parseInt((String)hm.get("currentPage"));
				
				int userID = Integer.parseInt(user.getUserID());
	
				HashMap map = new HashMap();
		        ArrayList workFlowList = new ArrayList();
		        
		        
		        //添加查询功能 begin
		        
		        if (hm.get("isFilter")!=null && hm.get("isFilter").equals("1"))
		        {
			        //保存user查询记录
			        UserFilter userFilter= new UserFilter();
			        // With isFilter set to "1" the request saves a filter instead of listing
			        // workflows: the condition fields in hm become XML, are stored, and only the
			        // user's filter lists go back, with no workFlowList, pageTotal or userpanel.
			        String filtercondXML = userFilter.getFiltercondXML(hm);
			        
					String userfilterid = (String)hm.get("filterid");
					// A filterid that is null, empty or "0" marks a new filter, added with the
					// sent name and description; any other value is taken as the id of an existing
					// filter to update.
					if (userfilterid==null || userfilterid.equals("") || userfilterid.equals("0"))
					{
						String name = (String)hm.get("filtername");
						String desc = (String)hm.get("filterdescription");
						userFilter.addUserFilter(dbm,userID,Integer.parseInt(objtype),name,desc,filtercondXML);
					}else{
				    	userFilter.updateUserFilter(dbm,userfilterid,(String)hm.get("filtername"),(String)hm.get("filterdescription"),filtercondXML);       	
					}
			        map.put("userFilters",userFilter.getUserFiltersA(dbm,userID,Integer.parseInt(objtype)));
			        map.put("userFiltersSub",userFilter.getUserFiltersSub(dbm,userID,Integer.parseInt(objtype)));
		        }else{	        
			        // In the listing path, a viewType of searchWorkFlow first records the current
			        // search conditions as a filter under a fixed name, and the normal listing
			        // then continues below.
			        if (viewType.equals("searchWorkFlow"))
			        {
				        //保存user查询记录
				        UserFilter userFilter= new UserFilter();
				        String filtercondXML = userFilter.getFiltercondXML(hm);
			        	userFilter.addSearcHUserFilter(dbm,userID,Integer.parseInt(objtype),"查询结果","",filtercondXML);
			        }

	
			        //添加查询功能 end
			        
			        
			        String sort = (String)hm.get("sort");
	
			        /* 采用UserPanel */
			        UserSort userSortDAO = new UserSort();
			        // The panel is fetched with the sort exactly as sent, which may be null; only
			        // afterwards does a missing or blank sort fall back to the panel's saved sort.
			        Userpanel userpanel = userSortDAO.getUserpanelByObjtype(dbm,objtype,userID,sort,"grid");
			        if((sort==null) || sort.trim().equals("")) sort=userpanel.getSort();
	
			        /* 
			         * 若用户没有自定义查询记录，则默认为其添加自定义查询记录（"全部记录"）
			         * 412 全部项目
			         * 413 未启动项目
			         * 414 进行中项目
			         *
			         * 416 全部合同
			         * 417 进行中合同
			         */
			        UserFilter userFilter = new UserFilter();
			        
			        // The filter to run is chosen in three steps: an explicit searchByFilterid
			        // from the request, else the filter last accessed for this object type, else a
			        // built-in default. For example objtype "412" with neither of the first two
			        // set ends at "429".
			        String lastaccessedfilterid = (String)hm.get("searchByFilterid");
			        if (lastaccessedfilterid==null || lastaccessedfilterid.equals("0"))
			        	lastaccessedfilterid = userFilter.getLastaccessedUserFilter(dbm,userID,Integer.parseInt(objtype));
			        
			        // Only object types 412 to 417 have a default here; for any other type the
			        // value from the previous step is kept.
			        if (lastaccessedfilterid==null || lastaccessedfilterid.equals("0"))
			        {
			        	if (objtype.equals("416"))
			        		lastaccessedfilterid="420"; //全部合同
			        	else	if (objtype.equals("412"))
			        		lastaccessedfilterid="429"; //全部项目
			        	else	if (objtype.equals("413"))
			        		lastaccessedfilterid="438"; //未启动项目
			        	else	if (objtype.equals("414"))
			        		lastaccessedfilterid="447"; //进行中项目
			        	else	if (objtype.equals("415"))
			        		lastaccessedfilterid="456"; //未完成项目
			        	else	if (objtype.equals("417"))
			        		lastaccessedfilterid="465"; //进行中合同
			        	
			        }
			        
			        //设置最后选中的用户自定义查询记录缺省id
			        if (Integer.parseInt(lastaccessedfilterid)>0)
			        	userFilter.lastaccessedUserFilter(dbm,userID,Integer.parseInt(objtype),lastaccessedfilterid);
			        
			        
	
			        //获取当前用户所有自定义查询记录，以便前端展现
			        List userFilters = userFilter.getUserFiltersAll(dbm,userID,Integer.parseInt(objtype));
			        map.put("userFilters",userFilters);
			        
			        /*判断项目类型是全部、进行中，以及首页点击的链接执行不同的gridview*/
			       if(objtype.equals("416")){
				       	  // The object type is narrowed by statefilter only after the filter
				       	  // lookups above, so filters are stored and read under the type as
				       	  // requested while the list query uses the narrowed one: 416 with "1"
				       	  // becomes 417, 412 with "1" becomes 413 and with "2" becomes 414, and
				       	  // other combinations keep their type.
				       	  if(filterid.equals("1")){
				       	  	objtype="417";
				       	  }
			       }else if(objtype.equals("412")){
				       	  if(filterid.equals("1")){
				       	  	objtype="413";
				       	  }else if(filterid.equals("2")){
				       	  	objtype="414";
				       	  }
			       } 
	
	
			        
			        
			        
			        /*
			         * 首先判断用户查询字段和查询内容是否都为空，
			         * 若是，取默认的自定义查询，为工作流推荐列表页面首次显示
			         */
					/*
					 *  NOTE:
					 *  一旦用户查询值非0，说明用户点击自定义查询，将按照查询值执行自定义查询
					 *  若此时查询字段、查询内容全为空，则查询结果为空
					 */
					if (Integer.parseInt(lastaccessedfilterid)>500)
					{			
						// Filter ids above 500 have stored conditions, which are loaded and copied
						// into a fresh HashMap for the query; ids of 500 or less, such as the
						// defaults 420 to 465, pass null conditions. For example "429" fails the
						// 429 > 500 test and takes the else branch.
						Map filtercondMap = userFilter.getFiltercondMapList(dbm,Integer.parseInt(lastaccessedfilterid));
						HashMap tmp = new HashMap();
						tmp.putAll(filtercondMap);
						if("workPanelHandleFlowCount".equals(viewType)){//My workFlow Page for the work panel 
							// The work-panel view calls the overload that also takes viewType;
							// every other view uses the shorter form with the same first seven
							// arguments.
							workFlowList = dao.getWorkflowList(objtype,Integer.parseInt(lastaccessedfilterid),userID,currentPage,pageSize,tmp,sort,viewType);
						}else{
							workFlowList = dao.getWorkflowList(objtype,Integer.parseInt(lastaccessedfilterid),userID,currentPage,pageSize,tmp,sort);
						}
					}
					else{
						if("workPanelHandleFlowCount".equals(viewType)){  //My workFlow Page for the work panel
							workFlowList = dao.getWorkflowList(objtype,Integer.parseInt(lastaccessedfilterid),userID,currentPage,pageSize,null,sort,viewType);
						}else{
							workFlowList = dao.getWorkflowList(objtype,Integer.parseInt(lastaccessedfilterid),userID,currentPage,pageSize,null,sort);
						}
					}
			
	
			        //封装数据，以便传送
			        
					map.put("pageTotal", String.valueOf(dao.getPageTotal()));
					// userpanel goes back with the list, so the client receives the panel whose
					// saved sort filled in a missing sort above.
					map.put("workFlowList", workFlowList);				
					map.put("userpanel", userpanel);
		        }
				// Both paths end here: the filter-save path with userFilters and userFiltersSub,
				// the listing path with userFilters, pageTotal, workFlowList and userpanel.
				response.setData(map);
			    response.setRetMsg("");
				return response;
			}
			/* 
			 * 获取项目参数
			 */
			else if (actionName.equals("getParaForProject")) {
				MainPageDAO dao = new MainPageDAO();
				String id = hm.get("projectID").toString();
				// The DAO's map becomes the response data as it is, and unlike most branches no
				// return message is set.
				HashMap paraMap = dao.getParaForProject(dbm,id);
				response.setData(paraMap);
				return response;
			}
			
			/* 
			 * 获取消息列表
			 */
			else if (actionName.equals("getMsgList")) {
				MainPageDAO dao = new MainPageDAO();
				int pageNo = Integer.parseInt(hm.get("pageNo").toString());
				int pageSize = Integer.parseInt(hm.get("pageSize").toString());
				String sortName = hm.get("sortName").toString();
				String sortDir = hm.get("sortDir").toString();
				String dateFlag = hm.get("scope").toString();
				// trigerType is parsed as the message type id; pageNo, pageSize, sortName, sortDir
				// and scope are all required as well.
				int msgtypeid = Integer.parseInt(hm.get("trigerType").toString());
				List list = dao.getMsgListPaging(dbm, user.getUserID(),dateFlag,msgtypeid,
						pageNo, pageSize, sortName, sortDir);
				// The totals come from the same DAO instance after the paging call and are boxed
				// as Integer, whereas the workflow branches send pageTotal as a String.
				int pageTotal = dao.getPageTotal();
				int rowTotal = dao.getRowTotal();

				HashMap map = new HashMap();
				map.put("msgList", list);
				map.put("pageTotal", new Integer(pageTotal));
				map.put("rowTotal", new Integer(rowTotal));
				response.setData(map);
				response.setRetMsg("");
				//  返回响应
				return response;
			}
			/* 
			 * 获取我的消息
			 */
			else if (actionName.equals("getMyMessageList")) {
				MainPageDAO dao = new MainPageDAO();
				int pageNo = Integer.parseInt(hm.get("pageNo").toString());
				int pageSize = Integer.parseInt(hm.get("pageSize").toString());
				String sortName = hm.get("sortName").toString();
				String sortDir = hm.get("sortDir").toString();
				String dateFlag = hm.get("scope").toString();
				// Takes the same parameters as getMsgList plus fromType, which is passed last to
				// the DAO; the response uses the same three keys.
				String fromType = hm.get("fromType").toString();
				
				int msgtypeid = Integer.parseInt(hm.get("trigerType").toString());
				List list = dao.getMyMessageList(dbm, user.getUserID(),dateFlag,msgtypeid,
						pageNo, pageSize, sortName, sortDir,fromType);
				int pageTotal = dao.getPageTotal();
				int rowTotal = dao.getRowTotal();

				HashMap map = new HashMap();
				map.put("msgList", list);
				map.put("pageTotal", new Integer(pageTotal));
				map.put("rowTotal", new Integer(rowTotal));
				response.setData(map);
				response.setRetMsg("");
				//  返回响应
				return response;
			}
			/* 
			 * 获取汇总数据
			 */
			else if (actionName.equals("getSummary")) {
				MainPageDAO dao = new MainPageDAO();
				String userID = user.getUserID();
				// The summary is built for the current user only and sent as one SummaryVO.
				SummaryVO vo = dao.getSummary(dbm, userID);
				HashMap map = new HashMap();
				map.put("summaryVO", vo);
				response.setData(map);
				response.setRetMsg("");
				//  返回响应
				return response;
			}
			/* 
			 * 获取风险管理
			 */
			else if (actionName.equals("getRisk")) {
				MainPageDAO dao = new MainPageDAO();
				String userID = user.getUserID();
				String type = hm.get("type").toString();
				// The type parameter is passed to the DAO as the raw string.
				List riskList = dao.getRiskList(dbm,userID,type);
				HashMap map = new HashMap();
				map.put("riskList", riskList);
				response.setData(map);
				response.setRetMsg("");
				return response;
			}
			/* 
			 * 获取监控表数据
			 */
			else if (actionName.equals("getMonitorscope")) {
				MainPageDAO dao = new MainPageDAO();
				String userID = hm.get("userID").toString();
				String pageID = hm.get("mainPageID").toString();
				// The list is selected by the parsed mainPageID alone; a non-numeric id throws
				// NumberFormatException.
				List list = dao.getmonitorscopeList(dbm,Integer.parseInt(pageID));
				HashMap map = new HashMap();
				map.put("list", list);	
				response.setData(map);
				response.setRetMsg("");
				return response;
			}
			/* 
			 * 获取项目/合同列表
			 * type = 1 项目 其他 合同
			 */
			else if (actionName.equals("getProjectList")) {
				MainPageDAO dao = new MainPageDAO();
				String id = user.getUserID();
				String viewType = hm.get("viewType").toString();
				String type = hm.get("type").toString();
				List list = new ArrayList();
				// A type of "1" lists projects with the user ID parsed to int; any other value
				// lists contracts with the user ID kept as a string.
				if(type.equals("1")){//项目的情况
				     list = dao.getprojectList(dbm,Integer.parseInt(id), viewType);
				}else{//合同的情况
					 list = dao.getcontractList(dbm, id, viewType);
				}	
				HashMap map = new HashMap();
				map.put("list", list);	
				response.setData(map);
				response.setRetMsg("");
				return response;
			}
			/* 
			 * 添加群组项目
			 */
			else if (actionName.equals("addProjectList")) {
				MainPageDAO dao = new MainPageDAO();
				// The list must arrive as an ArrayList and is handed to the DAO whole; the
				// response carries an empty map.
				ArrayList list = (ArrayList)hm.get("list");
				dao.addProjectList(dbm,list );
				response.setData(new HashMap());	
				response.setRetMsg("");
				return response;
			}
			
			/* 
			 * 删除监控表数据
			 */
			else if (actionName.equals("delMonitorscope")) {
				MainPageDAO dao = new MainPageDAO();
				// Same shape as addProjectList: the ArrayList from hm goes whole to the DAO and an
				// empty map is returned.
				ArrayList list = (ArrayList)hm.get("list");
				dao.delmonitorscope(dbm,list ); 
				response.setData(new HashMap());	
				response.setRetMsg("");
				return response;
			}
			/* 
			 * 查询项目数据
			 */
			else if (actionName.equals("searchProject")) {
				ProjectDAO dao = new ProjectDAO();
				String viewType = (String)hm.get("viewType");
				List projectList = new ArrayList(); //项目列表
				List rProjectList = new ArrayList(); //返回项目列表
				// Hashtable rejects null values, so each parameter read below must be present in
				// the request or put throws NullPointerException.
				Hashtable conditions = new Hashtable(); //查询条件   
				conditions.put("projectcode",(String)hm.get("projectcode"));		
				conditions.put("projectname",(String)hm.get("projectname"));
				conditions.put("departmentid",(String)hm.get("departmentid"));
				conditions.put("parentprojectcode",(String)hm.get("parentprojectcode"));
                conditions.put("parentprojectname",(String)hm.get("parentprojectname"));
                conditions.put("description",(String)hm.get("description"));
                conditions.put("projectStatus",(String)hm.get("projectStatus"));
                conditions.put("projectType",(String)hm.get("projectType"));
                conditions.put("startYear",(String)hm.get("startYear"));
                conditions.put("type",(String)hm.get("type"));
                conditions.put("projectCharacList",(ArrayList)hm.get("projectCharacList")); //项目特征
                conditions.put("isCharac",(String)hm.get("isCharac"));
                if(conditions.get("isCharac")==null) conditions.put("isCharac","");
                if(conditions.get("projectCharacList")==null) conditions.put("projectCharacList",new ArrayList());
				// The search runs for the current user with "0" as its fixed fourth argument.
				projectList = dao.getSearchProjectList(dbm, Integer.parseInt(user.getUserID()),viewType,"0",conditions);				
			
				// Only results with type 1 are kept, each wrapped as a WKMonitorscopeVO with type
				// id 1; the project id is turned into text and parsed back, so it must fit in an
				// int.
				for(int i=0;i<projectList.size();i++){
					ProjectVO mv = (ProjectVO)projectList.get(i);
					if(mv.type ==1) {//项目
						WKMonitorscopeVO v = new WKMonitorscopeVO();
						v.setTypeid(1);
						v.setObjectid(Integer.parseInt(mv.projectid+""));
						v.setObjectName(mv.projectname);
						v.setDescription(mv.description);
						rProjectList.add(v);
					}
				}
				HashMap map = new HashMap();
				map.put("list", rProjectList);	
				response.setData(map);
				response.setRetMsg("返回用户项目群组/项目列表成功");
				return response;
			}
			
			

			
			/* 
			 * 查询合同数据
			 */
			else if (actionName.equals("searchContract")) {
				// contractInfo must already be a ContractBaseInfoVO; it serves as the search
				// condition together with the characList.
				ContractBaseInfoVO condition = (ContractBaseInfoVO)hm.get("contractInfo");
			    ContractBaseInfoDAO dao = new ContractBaseInfoDAO();
				List rProjectList = new ArrayList(); //返回项目列表
				
				//项目特征
				List projectCharacList = (List)hm.get("characList");
				List contractList=dao.searchContractList(dbm,condition,user.getUserID(),projectCharacList);
				// A null or empty result leaves the list empty; each contract becomes a
				// WKMonitorscopeVO with type id 2, so project and contract search results share
				// one shape and differ by type id 1 or 2.
				if(contractList!=null&&contractList.size()>0){
					for(int i=0;i<contractList.size();i++){
						ContractBaseInfoVO mv = (ContractBaseInfoVO)contractList.get(i);
						WKMonitorscopeVO v = new WKMonitorscopeVO();					
						v.setTypeid(2);
						v.setObjectid(Integer.parseInt(mv.getContractID()));
						v.setObjectName(mv.getContractName());
						v.setDescription(mv.getRemark());
						rProjectList.add(v);

					}
				}
				HashMap map = new HashMap();
				map.put("list", rProjectList);	
				response.setData(map);
				response.setRetMsg("");
				return response;
			}
			/* 更新消息已读标志*/
			else if(actionName.equals("updateMsg")){
				List IDList = (List)hm.get("msgIDList");
				MutualMessageDAO mDAO = new MutualMessageDAO();
				// Read flags for these ids are set through MutualMessageDAO for the current user;
				// the response carries an empty map and no return message.
				mDAO.updateReadState(dbm,IDList,user.getUserID());
				HashMap map = new HashMap();
				response.setData(map);
				return response;
			}
			/* 更新我的消息已读标志*/
			else if(actionName.equals("updateMyMsg")){
				List IDList = (List)hm.get("msgIDList");
				MainPageDAO dao = new MainPageDAO();
				// Read flags for my messages go through MainPageDAO rather than MutualMessageDAO,
				// with the same id list and user.
				dao.updateMyMsgReadFlag(dbm,IDList,user.getUserID());
				HashMap map = new HashMap();
				response.setData(map);
				return response;
			}
			/* 更新消息状态为删除*/
			else if(actionName.equals("deleteMsg")){
				List IDList = (List)hm.get("msgIDList");
				MainPageDAO dao = new MainPageDAO();
				// Takes the same msgIDList and current user as the read-flag updates and returns
				// an empty map.
				dao.deleteMsg(dbm,IDList,user.getUserID());
				HashMap map = new HashMap();
				response.setData(map);
				return response;
			}
			/* 
			 * 项目群组/项目/合同列表
			 */
			else if (actionName.equals("projectlist")) {
				ProjectDAO dao = new ProjectDAO();
				String id = (String) hm.get("id");	
				List projectList = new ArrayList();			
				MainPageDAO main = new MainPageDAO();
				// Every project row for the given id is fetched here and later combined with the
				// level list into one XML tree.
				projectList = main.getAllProjectList(dbm,id);  /*获取所有数据*/
                List levelList = dao.getProjectLevel(dbm);
                for(int i=0;i<levelList.size();i++){
                	 ProjectLevelVO vo = (ProjectLevelVO)levelList.get(i);
                	 // The level field of each fetched level object is set to "0" before the
                	 // objects go to the XML builder.
                	 vo.level="0";
                }
				ProjectTreeXML xml = new ProjectTreeXML();
				AccessCheckerDAO accessCheckerDAO = new AccessCheckerDAO(dbm);
				HashMap userFuncList = accessCheckerDAO.getUserFuncList(Integer.parseInt(user.getUserID()));
				int maxAccessLevel = -1;
			    // The access level starts at -1 for a user lacking function key 10208; if the
			    // user's map has that key, its level replaces -1 because any level is at least -1,
			    // so an item with level 2 yields 2 for the builder.
			    Object objFuncList = userFuncList.get(String.valueOf(10208));
			    if(objFuncList !=null){
			    	FunctionListItem functionListItem = (FunctionListItem)objFuncList; 
			        if(functionListItem.getAccessLevel()>=maxAccessLevel){
			            maxAccessLevel = functionListItem.getAccessLevel();						                          
			        }
			    }
			    // The finished tree goes back as a single string under xmlStr.
			    String str = xml.getXMLData(levelList,projectList,maxAccessLevel);	
				HashMap map = new HashMap();
				map.put("xmlStr", str);	
				response.setData(map);
				response.setRetMsg("返回用户项目群组/项目列表成功");
				return response;
			}
			/* 
			 * 获取报表列表
			 */
		else if (actionName.equals("getReportList")) {
				MainPageDAO dao = new MainPageDAO();
				String userID = user.getUserID();
				String pageID = hm.get("mainPageID").toString();
				// Reports are listed by the page ID as sent and the current user's ID.
				ArrayList list = dao.getReportList(dbm, pageID, userID);
				HashMap map = new HashMap();
				map.put("reportList", list);
				response.setData(map);
				response.setRetMsg("");
				return response;
		}
		/* 
		 * 添加报表
		 */
		else if (actionName.equals("addReportList")) {
				MainPageDAO dao = new MainPageDAO();
				String userID = hm.get("userID").toString();
				String pageID = hm.get("mainPageID").toString();
				ArrayList list = (ArrayList)hm.get("list");
				// The list is stored against the parsed mainPageID; a non-numeric id throws before
				// anything is added.
				dao.addRepotList(dbm,list,Integer.parseInt(pageID));
				HashMap map = new HashMap();
				response.setData(map);
				response.setRetMsg("");
				return response;
		}
		/* 
		 * 获取附加工作流用户列表
		 */
		else if (actionName.equals("getAppendWorkFlowLis")) {
			    String pageIndex = hm.get("currentPage").toString();
				String pageSize = hm.get("pageSize").toString();
				String type = hm.get("status").toString();
				String from="";
				// fromType is optional and stays empty when absent; only
				// "workPanelReviewFlowCount" selects the overload that also takes it.
				if(hm.get("fromType")!=null)
				from = hm.get("fromType").toString();	
				AppendWorkflowDAO dao = new AppendWorkflowDAO(dbm);
				ArrayList userList = new ArrayList();
                 if("workPanelReviewFlowCount".equals(from))
					userList= dao.getUserList(user.getUserID(), Integer.parseInt(pageIndex), Integer.parseInt(pageSize), type,from);	
				else
					userList= dao.getUserList(user.getUserID(), Integer.parseInt(pageIndex), Integer.parseInt(pageSize), type);	
				HashMap map = new HashMap();
				map.put("userlist", userList);
				// pageTotal is read from the DAO after getUserList and sent as a String.
				map.put("pageTotal", String.valueOf(dao.getPageTotal()));
				response.setData(map);
				response.setRetMsg("");
				return response;
		}
		/* 
		 * 查找工作流
		 */
		else if (actionName.equals("searchWorkflow")) {
				TasksDAO tasksDAO = new TasksDAO();
				// Returns only the task view list, the same call the toolbar branch makes before
				// its access check.
				ArrayList tasksview = tasksDAO.getTasksView(dbm);
				HashMap map = new HashMap();
                map.put("list",tasksview);
				response.setData(map);
				response.setRetMsg("");
				return response;
		}
		/* 
		 * 获取相应工作流的详细信息
		 */
		else if (actionName.equals("getWorkFlowInfo")) {
				String wfid = hm.get("wfid").toString();
				String wfstepid = hm.get("wfstepid").toString();
				WorkFlowsDAO dao = new WorkFlowsDAO(dbm);
				// wfid and wfstepid are both required and passed to the DAO as strings.
				MyWorkflowVO vo = dao.getWorkflowInfo(wfid,wfstepid);
				HashMap map = new HashMap();
                map.put("vo",vo);
				response.setData(map);
				response.setRetMsg("");
				return response;
		}
		/* 
		 * 更新工作流信息
		 */
		else if (actionName.equals("updateWorkFlowInfo")) {
				String wfid = hm.get("wfid").toString();
				String wfstepid = hm.get("wfstepid").toString();
				String userid = hm.get("stepUserid").toString();
				WorkFlowsDAO dao = new WorkFlowsDAO(dbm);
				// The update gets the step user from stepUserid and the full UserInfo of the
				// acting user.
				dao.updateWorkflowInfo(wfid,wfstepid,userid,user);
				HashMap map = new HashMap();
				response.setData(map);
				response.setRetMsg("");
				return response;
		}
		else if(actionName.equals("getWorkFlowListToolbar")){
			TasksDAO tasksDAO = new TasksDAO();
			ArrayList tasksview = tasksDAO.getTasksView(dbm);
			String newDisplayFlag = "-1"; //是否显示新建按钮 -1表示不显示，0表示灰显，1表示启用
			ArrayList listFunKeys = new ArrayList();
			listFunKeys.add("120601");
			// The checker comes from getInstance and is given dbm before getAccessLevel, so the
			// handle has to be set first on each request.
			AccessChecker accessChecker = AccessChecker.getInstance(); //权限检查
			accessChecker.setDBM(dbm);
			Map accessInfo = accessChecker.getAccessLevel(Integer.parseInt(user.getUserID()),listFunKeys, "", "80106");
			// The level the checker returns for 120601 replaces the "-1" default; if its map lacks
			// that key, toString() throws and the request fails.
			newDisplayFlag = accessInfo.get("120601").toString();
			HashMap map = new HashMap();
			map.put("tstypelist",tasksview);
			map.put("newDisplayFlag",newDisplayFlag);
			response.setData(map);
			response.setRetMsg("");
			return response;
		}
			else {
				// An unknown action name is logged and put into the return message in brackets,
				// and the response falls through to the final return marked failed.
				log.error("无效的动作名称["+actionName+"]");
				response.setRetMsg("无效的动作名称["+actionName+"]");
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			// Any exception raised in the dispatch ends here: it is logged, its message becomes
			// the return message and the fail flag is set, so nothing is rethrown despite the
			// throws clause.
			log.error("MainPageService [message]"+e.getMessage()+" [String]"+e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		// Reached only by the unknown-action path and the catch block; every other branch has
		// already returned.
		return response;
	}

}
