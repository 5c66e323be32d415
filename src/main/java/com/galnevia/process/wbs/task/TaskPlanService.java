/*
 * Handles task track view commands. service reads the action name, runs exactly one branch, and
 * that branch fills a HashMap that becomes the response data. Entity 31 supplies the view
 * configuration. Three branches resolve the view name the same way: first from the request, then
 * from the stored last view, then "listview", and each saves the result back. Grid and export
 * conditions come from a TaskPlanConditions built on the same request. An exception inside the try
 * is printed and returned as a failed response carrying its message.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.wbs.task.dao.TaskPlanDAO;
import com.galnevia.process.wbs.task.dao.TaskPlanTrackViewExportExcel;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 任务查询Service层
 *
 */
public class TaskPlanService extends AbstractService {
	
	private static ILogger log = LoggerManager.getInstance().create(TaskPlanService.class.getName());

	public TaskPlanService() {}

	/**
	 * 命令处理
	 * @param cmd
	 * @return
	 * @throws CommandException
	 */
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest  cmdRequest = (CommandRequest) cmd;
		CommandResponse cmdResp = new CommandResponse();
		/* 从CommandRequest中获取命令名及数据 */
		String actionName = cmdRequest.getActionName();
		// An empty or missing action name fails before userID is parsed.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			cmdResp.setRetMsg("此命令不存在");
			cmdResp.setFailFlag(true);
			return cmdResp;
		}
		// This parse sits outside the try, so a non-numeric user id propagates out of service
		// instead of becoming a failed response.
		int userID =Integer.parseInt(cmdRequest.getUserInfo().getUserID());
		HashMap cmdData = cmdRequest.getData();
		try {
		  TaskPlanDAO dao = new TaskPlanDAO(dbm);
		  
		  if ("getTaskPlanTrackViewToolbar".equals(actionName)) {
			  //任务跟踪主界面(Task track view)的工具条
			  HashMap result = new HashMap();
			  // The toolbar action returns an empty map.
			  cmdResp.setData(result);
		  }else if ("getTaskPlanTrackView".equals(actionName)){
			  //任务跟踪主界面(Task track view)的左侧TreeGrid的表头定义和最后过滤条件的返回
			  //获取项目ID
			  String projectID=cmdData.get("projectID").toString();
			  // Counts the project's tasks whose timesheetflag and delflag are both 0; a
			  // non-numeric projectID makes toNumber throw, and the catch turns that into a failed
			  // response.
			  String count1 = dbm.executeQueryString("select count(taskid) from tk_baseinfo where timesheetflag=0 and delflag=0 and projectid="+toNumber(projectID));
			  String pptype = dbm.executeQueryString("select pptype from pj_baseinfo where projectid="+toNumber(projectID));
			  int targetObjectID=Integer.parseInt(cmdData.get("objectID").toString());
			  WorkItem workItem = new WorkitemConfiguration().getWorkitem(31);//31是任务的实体ID
			  String lastFilter = (String)cmdData.get("viewFilter");
			  if (lastFilter==null || lastFilter.trim().length()==0)
				  lastFilter=dao.getLastViewFilter(31,userID);//如果前台没有传过来过滤器是哪个，就按照数据库保存的上次最后使用的过滤器
				
				  
			  if (lastFilter==null || lastFilter.trim().length()==0)//如果过滤器还是空，就默认设置为listview
				  lastFilter="listview";
			  // Update if a stored row exists, otherwise insert, so the user keeps one stored view
			  // per entity.
			  if (dao.isHaveLastViewFilter(31,userID))
				  dao.updateLastViewFilter(31,lastFilter,userID);
			  else
				  dao.insertLastViewFilter(31,lastFilter,userID);
			  List viewDataAll = workItem.getView(lastFilter).getFieldList();	  
	  		   //获得TreeGrid的表头定义
	  		   Hashtable fconfig=workItem.getField();
	  		   UserFilter pr=new UserFilter();
	  		   List userFilterList=pr.getUserFiltersAll(dbm,userID,3101);
	  		   // last is the filter id recorded under 3101 by
	  		   // TaskPlanConditions.getFilterCondition; it is separate from lastFilter, which
	  		   // names the view.
	  		   String last=pr.getLastFilter(dbm,userID,3101);
	  		   		  
	  		   //获取当前工作包下的最大的sequencekey
	  		   int sequencekey = dao.getMaxSequencekey(projectID);
	  		   
	  		   HashMap result = new HashMap();
	  		   result.put("maxSequencekey",sequencekey+"");//当前工作包的最大的序号
	  		   result.put("fieldList", viewDataAll);//某个视图定义的字段
	  		   result.put("lastFilter", last);//上次执行的最后一个过滤器
	  		   result.put("userFilters",userFilterList);//用户的所有过滤器
	  		   result.put("viewFilterList",dao.getViewFilter(31));//找到其他全部的视图定义
	  		   result.put("viewFilter",lastFilter);//当前的视图
	  		   result.put("tkcount",count1);//工作包下任务数
	  		   result.put("fieldConfig",fconfig);//所有的字段定义
	  		   
	  		   //当前项目名称
	  		   String projectName = dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+toNumber(projectID));
	  		   result.put("projectName",projectName);
	  		   
	  		   String showDepth = (String)cmdData.get("showDepth");
	  		   // A blank showDepth falls back to the user's stored depth; a non-numeric value
	  		   // makes Integer.valueOf throw.
	  		   if(showDepth == null || showDepth.trim().length() == 0){
	  			   showDepth = dao.getUserTrackViewDepth(userID) + "";
	  		   }
	  		   result.put("showDepth",Integer.valueOf(showDepth));//任务显示层数
	  		   
	  		   result.put("pptype",pptype);//详细工作计划类型
	  		   cmdResp.setData(result);
		  }else if ("getExportTaskPlanTrackView".equals(actionName)) {
			  int targetObjectID=Integer.parseInt(cmdData.get("objectID").toString());
			  int entityID=31;
			  
			  // When projectID is an empty string it is looked up from the task's row, so the
			  // project-name query and the export use the task's project.
			  String projectID = cmdData.get("projectID").toString();
			  String taskID = cmdData.get("taskID").toString();
			  //projectID为空时，按taskID查出所属项目
			  if(projectID==null || "".equals(projectID))
				  projectID = dbm.executeQueryString("select projectid from tk_baseinfo where taskid="+toNumber(taskID));
			  
			  WorkItem workItem = new WorkitemConfiguration().getWorkitem(entityID);
			  
			  String lastFilter = (String)cmdData.get("viewFilter");
			  if (lastFilter==null || lastFilter.trim().length()==0)
				  lastFilter=dao.getLastViewFilter(entityID,userID);//如果前台没有传过来过滤器是哪个，就按照数据库保存的上次最后使用的过滤器
				
				  
			  if (lastFilter==null || lastFilter.trim().length()==0)//如果过滤器还是空，就默认设置为listview
				  lastFilter="listview";
			  if (dao.isHaveLastViewFilter(entityID,userID))
				  dao.updateLastViewFilter(entityID,lastFilter,userID);
			  else
				  dao.insertLastViewFilter(entityID,lastFilter,userID);			  
			  WorkitemView view = workItem.getView(lastFilter);
			  
	  		   //获得表头
			  Hashtable fconfig=workItem.getField();
			  view.setEntityid(entityID);
	  		   
			  TaskPlanConditions tpc = new TaskPlanConditions(dbm,cmdRequest);
			  // The condition string is built before the DAO call and passed along with both ids;
			  // the returned map's resList holds the rows to export.
			  HashMap taskPlanTrackViewDataForExcel = dao.getTaskPlanTrackViewDataForExcel(view,fconfig,tpc.getTaskPlanTrackViewCondition(), projectID, taskID);
			  
			  HashMap fileNames = new HashMap();
			  List resList = (List)taskPlanTrackViewDataForExcel.get("resList");
			  
			  // Files go to the taskPlanTrackView folder under download in realRootPath, with
			  // backslashes turned into forward slashes; the response carries only the name that
			  // exportExcel returns.
			  String rootPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
			  String filePath = rootPath+"/"+"taskPlanTrackView";
			  String projectName = dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+toNumber(projectID));
			  
			  fileNames.put("fileName", new TaskPlanTrackViewExportExcel().exportExcel(resList, filePath, workItem, lastFilter , taskID,projectName));
			  cmdResp.setData(fileNames);
		  }else if ("getTaskPlanTrackViewData".equals(actionName)) { 
		  //任务跟踪主界面(Task track view)的左侧TreeGrid的数据
			  int targetObjectID=Integer.parseInt(cmdData.get("objectID").toString());
			  int entityID=31;
			  
			  String projectID = cmdData.get("projectID").toString();
			  String taskID = cmdData.get("taskID").toString();
			  //projectID为空时，按taskID查出所属项目
			  if(projectID==null || "".equals(projectID))
				  projectID = dbm.executeQueryString("select projectid from tk_baseinfo where taskid="+toNumber(taskID));
			  
			  WorkItem workItem = new WorkitemConfiguration().getWorkitem(entityID);
			  
			  String lastFilter = (String)cmdData.get("viewFilter");
			  if (lastFilter==null || lastFilter.trim().length()==0)
				  lastFilter=dao.getLastViewFilter(entityID,userID);//如果前台没有传过来过滤器是哪个，就按照数据库保存的上次最后使用的过滤器
				
				  
			  if (lastFilter==null || lastFilter.trim().length()==0)//如果过滤器还是空，就默认设置为listview
				  lastFilter="listview";
			  if (dao.isHaveLastViewFilter(entityID,userID))
				  dao.updateLastViewFilter(entityID,lastFilter,userID);
			  else
				  dao.insertLastViewFilter(entityID,lastFilter,userID);			  
			  WorkitemView view = workItem.getView(lastFilter);
			  
	  		   //获得表头
			  Hashtable fconfig=workItem.getField();
			  view.setEntityid(entityID);
	  		   
			  TaskPlanConditions tpc = new TaskPlanConditions(dbm,cmdRequest);
			  // The same TaskPlanConditions object is passed along with its condition string.
			  HashMap taskPlanTrackViewData = dao.getTaskPlanTrackViewData(view,fconfig,tpc.getTaskPlanTrackViewCondition(), projectID, taskID, tpc);
			  
			  //当前项目名称
	  		  String projectName = dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+toNumber(projectID));
			  
	  		  HashMap result = new HashMap();
	  		  result.put("listData", (List)taskPlanTrackViewData.get("resList"));
	  		  result.put("parentids",(List)taskPlanTrackViewData.get("parentids"));  
	  		  result.put("projectName",projectName);
	  		  // A missing realDepth becomes 0.
	  		  int realDepth = Integer.valueOf(taskPlanTrackViewData.get("realDepth")==null ? "0" : taskPlanTrackViewData.get("realDepth").toString());
	  		  result.put("realDepth", realDepth);
	  		  
	  		  cmdResp.setData(result);
	  		  
	  		  // The requested showDepth is saved as the user's default only after the response
	  		  // data is set. showDepth must be present here, and if saving throws, the catch still
	  		  // marks the response failed.
	  		  dao.updateUserTrackViewDepth(userID, Integer.valueOf(cmdData.get("showDepth").toString()));
	  		  
		  }else if ("getTaskPlanTrackViewSearch".equals(actionName)) { 
		  //获取任务跟踪主界面(Task track view)中查询的条件的界面
			  int targetObjectID=Integer.parseInt(cmdData.get("objectID").toString());
			  // Here objectID selects the entity rather than the fixed 31, and an unknown entity
			  // fails with the publish message.
			  WorkItem workItem = new WorkitemConfiguration().getWorkitem(targetObjectID);
			  if (workItem==null)
				  throw new Exception("请确保您所关联的实体新特性已经发布！");
			  
			  //获得表头
			  Hashtable fconfig=workItem.getField();//物理字段定义
			  WorkitemForm wf=workItem.getForm("searchform");
 	  	   	 List sections=wf.getSections();
 	  	   	 // Every field value in every section of the search form is cleared, so the form is
 	  	   	 // returned blank.
 	  	   	 for(int i=0;i<sections.size();i++){
 	  	   		 List list=((WorkitemFormSection)sections.get(i)).getFieldList();
 	  	   		 for (int j=0;j<list.size();j++){
 	  	   			 WorkitemFormField field=(WorkitemFormField)list.get(j);
 	  	   			 field.setValue("");
 	  	   		 }
 	  	   	 }
 	  	   	 List statusList = dao.getStatusList(dbm,targetObjectID);
 	  	   	 List typeList = dao.getTypeList(dbm,targetObjectID);
	  	   	 
	  	   	 HashMap result = new HashMap();
	  	   	 result.put("workItemData", wf);
	  	   	 result.put("fieldConfig", fconfig);
	  	   	 result.put("statusList", statusList);
	  	   	 result.put("typeList", typeList);
	  	   	 cmdResp.setData(result);
		  }else if ("getTaskPlanProperty".equals(actionName)) {
		  //任务跟踪主界面(Task track view)的右侧整个Tab数据的数据获取 
			  cmdData.get("objectID").toString();
			  
			  String projectID = cmdData.get("projectID").toString();
			  String taskID = cmdData.get("taskID").toString();
			  
			  // The four lists are read for the same project and task ids, passed as the request's
			  // strings.
			  Hashtable taskInfoList = dao.getPropertyData(projectID, taskID);
			  List resList = dao.getResData(projectID, taskID);
			  List preTaskList1 = dao.getPreTaskList1(projectID, taskID);
			  List phaseList = dao.getPhaseRelationList(taskID,projectID);
			  
			  HashMap result = new HashMap();
			  result.put("taskInfo",taskInfoList);
			  result.put("resList",resList);
			  result.put("preTaskList",preTaskList1);
			  result.put("phaseList",phaseList);
			  
			  cmdResp.setData(result);
		  }else {
			  // Any action not matched above is reported as a missing command.
			  cmdResp.setRetMsg("此命令不存在");
			  cmdResp.setFailFlag(true);
		  }
		}
	  catch (Exception e) {
		  e.printStackTrace();
		  // The response message is whatever the exception carries and may be null.
		  cmdResp.setRetMsg(e.getMessage());
		  cmdResp.setFailFlag(true);
		}
	  	return cmdResp;
	}
	/**
	 * 权限验证
	 * @param funID
	 * @return
	 * @throws CommandException
	 */
	private static String toNumber(String value) {
		// Parsing as a long and printing it again keeps anything but an integer out of the SQL;
		// other text throws NumberFormatException.
		return String.valueOf(Long.parseLong(value.trim()));
	}

	private int accessCheck(int funID)
			throws CommandException {
		// Throws CommandException when the display flag from AbstractService is below funID and
		// otherwise returns it; e.g. flag 2 with funID 3 throws.
		int displayFlag = getDisplayFlag();
		if (displayFlag < funID) {
			throw new CommandException("没有足够的权限！");
		}
		return displayFlag;
	}
}
