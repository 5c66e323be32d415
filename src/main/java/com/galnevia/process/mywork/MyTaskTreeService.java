/*
 * Serves the My Work task tree. The service method picks a handler by action name. Handlers build
 * SQL filter fragments, resolve which configured view of the work item to show, and query tasks
 * through MyTaskTreeDao. They return JSON strings, counts, field configuration or an exported
 * Excel file path. Filter fragments are plain strings that begin with " and ", so quick search,
 * column filters, date operators, preset filter ids, relation conditions and advanced conditions
 * can be chained and passed to the DAO as one suffix. The current view name is stored per object
 * and user, and each read of it is followed by an update or insert that saves the value actually
 * used.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.MyTaskExportExcel;
import com.galnevia.process.mywork.dao.MyTaskTreeDao;
import com.galnevia.process.mywork.dao.NewWorkDAO;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 树服务类
 *
 */ 
public class MyTaskTreeService extends AbstractService {
  private static ILogger log = LoggerManager.getInstance().create(MyTaskTreeService.class.getName());

  /**
   * An unknown action returns a response with no data and no error flag. An exception from a
   * handler is caught here, marked on the response, and its message is copied into both the error
   * code and the return message.
   */
  @Override
  public CommandResponse service(Command command) throws CommandException {
    CommandRequest request = (CommandRequest) command;
    CommandResponse response = new CommandResponse();
    UserInfo user = request.getUserInfo();
    String actionName = request.getActionName();

    // The user id is parsed before the try block, so a non-numeric id propagates out of this
    // method instead of being reported in the response.
    int userId = Integer.parseInt(request.getUserInfo().getUserID());
    HashMap retData = new HashMap();
    HashMap params = request.getData();

    try {
      if (actionName.equals("getWorkViewField")) {
        response.setData( getWorkViewField(params, userId) );
      } else if("getMyTaskTreeList".equals(actionName)) {  // 得到树数据
        response.setData( getMyTaskTreeList(params, userId, user) );
      } else if( "getProjectWBSType".equals(actionName) ) { //查task所在project的pptype
        // Parsing as a long and turning the result back into a string lets only a plain number
        // into the query below. A missing or non-numeric taskid throws and is reported through the
        // catch block.
        String taskid = String.valueOf(Long.parseLong(params.get("taskid").toString().trim()));
        HashMap taskidData = new HashMap();
        taskidData.put( "pptype", dbm.executeQueryString("SELECT pptype FROM pj_baseinfo WHERE projectid = " +
          "(SELECT projectid FROM tk_baseinfo WHERE taskid="+taskid+")") );
        response.setData( taskidData );
      } else if( "getMyTaskTreeList4Panel".equals(actionName) ) { //WorkPanel
        response.setData( getMyTaskTreeList4Panel(params, userId, user) );
      } else if("exportMyTaskTreeList".equals(actionName)) {  // excel
    	HashMap map = new HashMap();
    	map.put("fileName", exportMyTaskTreeList(params,userId));
    	response.setData( map);
      } else if("getTaskStat".equals(actionName)) { // 获取状态combobox数据
    	HashMap map = new HashMap();
    	map.put("statjson", getTaskStat(params));
    	response.setData(map);
      }
    } catch (Exception e) {
      // 捕获异常，返回异常信息到前台
      e.printStackTrace();
      // The exception object itself goes under errorMsg, while its message fills the code and text
      // fields.
      retData.put("errorMsg", e);
      response.setData(retData);
      response.setIsException(true);
      // 设定异常码
      response.setErrorCode(e.getMessage());
      // 设定异常信息
      response.setRetMsg(e.getMessage());
      return response;
    }
    return response;
  }

  /* 转义SQL字符串中的单引号 */
  private static String escapeSql(String value) {
    // Doubles every single quote so the value stays inside one SQL string literal; for example
    // it's becomes it''s.
    return value.replace("'", "''");
  }

  /* 将逗号分隔的取值列表转为IN子句中的字面量 */
  private static String toSqlInList(String value) {
    // Splits on commas and writes integers bare and everything else as quoted literals. One pair
    // of surrounding quotes is stripped first so it is not doubled. For example, "1, 'a', b'c"
    // becomes 1,'a','b''c'.
    StringBuffer sb = new StringBuffer();
    String[] items = value.split(",");
    for (int i = 0; i < items.length; i++) {
      String item = items[i].trim();
      if (i > 0) {
        sb.append(",");
      }
      if (item.matches("-?\\d+")) {
        sb.append(item);
      } else {
        if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
          item = item.substring(1, item.length() - 1);
        }
        sb.append("'").append(escapeSql(item)).append("'");
      }
    }
    return sb.toString();
  }
  
  private String getTaskStat(HashMap params) throws Exception
  {
  	int objectID = Integer.parseInt(params.get("objectID").toString());
    WbsElementDAO	objDAL = new WbsElementDAO(dbm);
    
    // Builds a JSON-like string by hand, with single-quoted keys and values; with no statuses the
    // result is {'success':true,'statlist':[]}.
    StringBuffer sbf = new StringBuffer("{'success':true,'statlist':[");
    try
    {
    	List list = objDAL.getWbsElementstatusList(dbm, 31);
    	for(int i=0; i<list.size(); i++)
    	{
    		Hashtable content=(Hashtable)list.get(i);
    		sbf.append("{statid:'")
    			.append(content.get("STATID"))
    			.append("',").append("statname:'")
    			.append(content.get("STATNAME"))
    			.append("'}");
    		// A comma follows every entry except the last, so the array has no trailing separator.
    		if(i != list.size()-1)
    			sbf.append(",");
    	}
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    	// Rethrown after printing, so service reports it in the response.
    	throw e;
    }
    sbf.append("]}");

	return sbf.toString();
  }

  /**
   * Exports the rows the tree would show, filtered only by quick search and preset filter. The
   * view name is resolved and saved the same way as in normal mode. The rows are then written to
   * an Excel file with the view's display names as headers, and the path returned by
   * MyTaskExportExcel is passed back.
   */
  public String exportMyTaskTreeList(HashMap params,int userId) throws Exception {
	  
    MyTaskTreeDao myTaskTreeDao = new MyTaskTreeDao(dbm);
    
    String filePath = ""; 
    try {
    int objectID =  Integer.parseInt(params.get("objectID").toString());
   
    // 只有My Work 才用到如下过滤条件
    String whereSql = "";
    String quickSearchText = (String)params.get("quickSearchText");
    String searchByFilterid = (String)params.get("searchByFilterid");

    // 快速过滤  taskname
    if(quickSearchText != null) {
      // Only null is checked here, so an empty search text still adds a name clause with the
      // pattern '%%'.
      whereSql += " and tk.taskname like '%" + escapeSql(quickSearchText) + "%' ";
    }
    // 过滤条件
    if(searchByFilterid != null && !"".equals(searchByFilterid)) {
      whereSql += getSearchByFilterWhereSql(searchByFilterid,userId,objectID);
    }
    
    WorkItem myTaskWI = new WorkitemConfiguration().getWorkitem(objectID);
    
    String viewFilter = (String)params.get("viewFilter");
    
    // 2.1 若viewFilter为空,则从DB里读
    if(viewFilter == null || viewFilter.trim().length() == 0) {
      viewFilter = myTaskTreeDao.getLastViewFilter(objectID, userId);
    }
    // 2.1.1 如果还为空,则设为缺省listview
    if(viewFilter == null || viewFilter.trim().length() == 0) {
      viewFilter = "listview";
    }
    
    // Saves the resolved view so the next request without a viewFilter reuses it; the existence
    // check chooses between update and insert.
    if(myTaskTreeDao.isHaveLastViewFilter(objectID, userId)) {
      myTaskTreeDao.updateLastViewFilter(objectID, viewFilter, userId);
    } else {
      myTaskTreeDao.insertLastViewFilter(objectID, viewFilter, userId);
    }
    
    // Unlike getMyTaskTreeList, a failure from getView is not rewrapped here and reaches service
    // unchanged.
    WorkitemView myTaskView = myTaskWI.getView(viewFilter);
    Hashtable fieldConfig = myTaskWI.getField();
    
    myTaskView.setEntityid(objectID);
    
    List myTaskList = myTaskTreeDao.getMyTaskTreeListForExcel(myTaskView, fieldConfig, userId, whereSql);
    
    // 3. 准备需要被导出的字段 
    LinkedHashMap  disColumnNames = myTaskTreeDao.getDisplayName(myTaskView);
    List dateInputLCID = myTaskTreeDao.sysDateInputName();
    MyTaskExportExcel myTaskExport = new MyTaskExportExcel();
    filePath = myTaskExport.exportExcel(disColumnNames, myTaskList, dateInputLCID);
    
   } catch (Exception e) {
	   e.printStackTrace();
	   throw e;
    }
    
    return filePath;
  }
  
  /**
   * Index 0 holds the first day and index 1 the last day of the current month, as formatted day
   * strings; the week variants below use the same layout. Each element reads the clock separately.
   */
  public String[] getMonthFirstAndLastDay() {
   String[] retStrArr = {"",""};
   retStrArr[0] = DateUtil2.getDateDayFormat(DateUtil2.getFirstDayOfMonth(new Date()));
   retStrArr[1] = DateUtil2.getDateDayFormat(DateUtil2.getLastDayOfMonth(new Date()));
   return retStrArr;
  }
  
  public String[] getWeekFirstAndLastDay() {
    String[] retStrArr = {"",""};
    retStrArr[0] = DateUtil2.getDateDayFormat(DateUtil2.getFirstDayOfWeek(new Date()));
    retStrArr[1] = DateUtil2.getDateDayFormat(DateUtil2.getLastDayOfWeek(new Date()));
    return retStrArr;
   }
  
  public String[] getPrevWeekFirstAndLastDay() {
    String[] retStrArr = {"",""};
    // The previous week is found by shifting today with getPrevWeek and then taking that week's
    // bounds.
    retStrArr[0] = DateUtil2.getDateDayFormat(DateUtil2.getFirstDayOfWeek(DateUtil2.getPrevWeek(new Date())));
    retStrArr[1] = DateUtil2.getDateDayFormat(DateUtil2.getLastDayOfWeek(DateUtil2.getPrevWeek(new Date())));
    return retStrArr;
   }
  
  public String[] getNextWeekFirstAndLastDay() {
    String[] retStrArr = {"",""};
    retStrArr[0] = DateUtil2.getDateDayFormat(DateUtil2.getFirstDayOfWeek(DateUtil2.getNextWeek(new Date())));
    retStrArr[1] = DateUtil2.getDateDayFormat(DateUtil2.getLastDayOfWeek(DateUtil2.getNextWeek(new Date())));
    return retStrArr;
   }

  /* 为进行过滤的查询准备条件 */
  public String getSearchByFilterWhereSql(String searchByFilterid,int userId,int objectID) {
    // Turns a preset filter id into a WHERE fragment; ids other than 310 to 315 give an empty
    // string. The id must parse as an integer, otherwise the NumberFormatException is wrapped in a
    // RuntimeException.
    String whereSql = "";
    try{
      UserFilter userFilter = new UserFilter();
      // Any positive id is recorded as the user's last accessed filter for this object, including
      // ids that add no fragment here.
      if(Integer.parseInt(searchByFilterid) > 0) {
        userFilter.lastaccessedUserFilter(dbm, userId, objectID, searchByFilterid);
      }
      DateUtil du = new DateUtil();
      if("310".equals(searchByFilterid)) {
        String firstDay = getWeekFirstAndLastDay()[0];
        String lastDay = getWeekFirstAndLastDay()[1];
        // Keeps tasks whose planned span overlaps the period. A task that starts on or before the
        // last day and ends on or after the first day passes, even if it runs past either end. Ids
        // 311, 312 and 313 apply the same test to the previous week, the next week and the current
        // month.
        whereSql = " and tk.planstartdate <=" + du.convertDate(lastDay) + " and tk.planenddate >=" + du.convertDate(firstDay);
      }
      if("311".equals(searchByFilterid)) {
        String firstDay = getPrevWeekFirstAndLastDay()[0];
        String lastDay = getPrevWeekFirstAndLastDay()[1];
        whereSql = " and tk.planstartdate <=" + du.convertDate(lastDay) + " and tk.planenddate >=" + du.convertDate(firstDay);
      }
      if("312".equals(searchByFilterid)) {
        String firstDay = getNextWeekFirstAndLastDay()[0];
        String lastDay = getNextWeekFirstAndLastDay()[1];
        whereSql = " and tk.planstartdate <=" + du.convertDate(lastDay) + " and tk.planenddate >=" + du.convertDate(firstDay);
      }
      if("313".equals(searchByFilterid)) {
        String firstDay = getMonthFirstAndLastDay()[0];
        String lastDay = getMonthFirstAndLastDay()[1];
        whereSql = " and tk.planstartdate <=" + du.convertDate(lastDay) + " and tk.planenddate >=" + du.convertDate(firstDay);
      }
      if("314".equals(searchByFilterid)) {
        // Id 314 keeps tasks with no actual end date, whether it is stored as empty or as null.
        whereSql = " and (tk.actualenddate = '' or tk.actualenddate is null ) ";
      }
      if("315".equals(searchByFilterid)) {
        whereSql = " and (tk.actualenddate = '' or tk.actualenddate is not null ) ";
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    return whereSql;
  }

 /*
 对于时间的拼接，有如下几种可能
 预计开始时间
 1, 小于
 2, 大于
 3, 等于
 4, 不等于
 5, 之间
 预计结束时间
 1, 小于
 2, 大于
 3, 等于
 4, 不等于
 5, 之间
 */

  public String getPlanStartDateWhereSql(String sdateWhereSql) {
    // Expects "code,date", or "code,from,to" for code 5, with dates as yyyy-mm-dd. For example,
    // "1,X" yields " and tk.planstartdate < to_date('X','yyyy-mm-dd') ". Unknown codes return an
    // empty string, and a missing date part throws ArrayIndexOutOfBoundsException.
    String whereSql = "";
    String[] sdateArr = sdateWhereSql.split(",");
    if ("1".equals(sdateArr[0])) {
      whereSql += " and tk.planstartdate < to_date('" + escapeSql(sdateArr[1]) + "','yyyy-mm-dd') ";
    }
    if ("2".equals(sdateArr[0])) {
      whereSql += " and tk.planstartdate > to_date('" + escapeSql(sdateArr[1]) + "','yyyy-mm-dd') ";
    }
    if ("3".equals(sdateArr[0])) {
    	// Codes 3 and 4 compare the date formatted as text, so a time of day stored in
    	// planstartdate does not affect the match.
    	whereSql += " and to_char(tk.planstartdate,'yyyy-mm-dd') = '" + escapeSql(sdateArr[1]) + "' ";
    }
    if ("4".equals(sdateArr[0])) {
    	whereSql += " and to_char(tk.planstartdate,'yyyy-mm-dd') <> '" + escapeSql(sdateArr[1]) + "' ";
    }
    if ("5".equals(sdateArr[0])) {
      whereSql += " and tk.planstartdate between to_date('" + escapeSql(sdateArr[1]) + "','yyyy-mm-dd') and to_date('" + escapeSql(sdateArr[2]) + "','yyyy-mm-dd') ";
    }
    return whereSql;
  }

  /**
   * Mirrors getPlanStartDateWhereSql for tk.planenddate with the same codes and input layout. The
   * fragments for codes 1, 2 and 5 have no trailing space, which works because every fragment
   * begins with one.
   */
  public String getPlanEndDateWhereSql(String edateWhereSql) {
    String whereSql = "";
    String[] edateArr = edateWhereSql.split(",");
    if ("1".equals(edateArr[0])) {
      whereSql += " and tk.planenddate < to_date('" + escapeSql(edateArr[1]) + "','yyyy-mm-dd')";
    }
    if ("2".equals(edateArr[0])) {
      whereSql += " and tk.planenddate > to_date('" + escapeSql(edateArr[1]) + "','yyyy-mm-dd')";
    }
    if ("3".equals(edateArr[0])) {
    	whereSql += " and to_char(tk.planenddate,'yyyy-mm-dd') = '" + escapeSql(edateArr[1]) + "' ";
	}
    if ("4".equals(edateArr[0])) {
    	whereSql += " and to_char(tk.planenddate,'yyyy-mm-dd') <> '" + escapeSql(edateArr[1]) + "' ";
	}
    if ("5".equals(edateArr[0])) {
      whereSql += " and tk.planenddate between to_date('" + escapeSql(edateArr[1]) + "','yyyy-mm-dd') and to_date('" + escapeSql(edateArr[2]) + "','yyyy-mm-dd')";
    }
    return whereSql;
  }

  /**
   * Summary 获取My Work中的树数据
   *
   * @param params
   * @param userId
   * @param userInfo
   * @return
   * @throws Exception
   */
  public HashMap getMyTaskTreeList(HashMap params, int userId, UserInfo userInfo) throws Exception {

    // Collects filters into whereSql, then resolves the view. Tasks are fetched as a flat list
    // when treeMap has an empty treeViewID, or through the configured relation tree otherwise. In
    // newWork mode they are merged with new-work items, and the result is serialized to JSON. The
    // result holds jsonstr, count and list, except in workPanelWBSCount mode, which returns only
    // list.
    MyTaskTreeDao myTaskTreeDao = new MyTaskTreeDao(dbm);

    int objectID =  Integer.parseInt(params.get("objectID").toString());

    HashMap treeMap = (HashMap) params.get("treeMap");
    // A missing treeMap defaults to an empty treeViewID, which selects normal mode below. A
    // supplied map without that key selects tree view mode, because comparing "" with null fails.
    if(treeMap == null) {
      treeMap = new HashMap();
      treeMap.put("treeViewID", "");
    }
    // 只有My Work 才用到如下过滤条件
    String whereSql = "";
    String quickSearchText = (String)params.get("quickSearchText");
    String searchByFilterid = (String)params.get("searchByFilterid");

    // 快速过滤  taskname
    if(quickSearchText != null && !"".equals(quickSearchText)) {
      // Plain assignment works here because this is the first fragment; later filters append to
      // it.
      whereSql = " and tk.taskname like '%" + escapeSql(quickSearchText) + "%' ";
    }
    String taskname= (String)params.get("taskname");
	String resource= (String)params.get("resource");
	String tasktype= (String)params.get("tasktype");
	String sdate= (String)params.get("starttime");
	String taskstat= (String)params.get("taskstat");
	String edate= (String)params.get("endtime");
	
	// fromType is required: a missing value throws NullPointerException before any query runs.
	String fromType = params.get("fromType").toString(); // 请求来源: 正常, newWork, relation, workPanelWBSCount
	if(taskname!=null && !"".equals(taskname)){
	   whereSql = whereSql + " and tk.taskname like '%"+escapeSql(taskname)+"%' ";	
	}
	if(resource!=null && !"".equals(resource)){
		whereSql = whereSql + " and ou.username like '%"+escapeSql(resource)+"%' ";	   
	}
	if(tasktype!=null && !"".equals(tasktype)){
		// Type and status lists go through toSqlInList, so "1, 'a', b'c" becomes in(1,'a','b''c').
		whereSql = whereSql + " and tk.metatype in("+toSqlInList(tasktype)+") ";	
	}
	if(taskstat!=null && !"".equals(taskstat)){
		whereSql = whereSql + " and tk.taskstatus in("+toSqlInList(taskstat)+") ";
	}
	if(sdate!=null && !"".equals(sdate))
		whereSql = whereSql + getPlanStartDateWhereSql(sdate);
	if(edate!=null && !"".equals(edate))
		whereSql = whereSql + getPlanEndDateWhereSql(edate);
	
    // 过滤条件
    if(searchByFilterid != null && !"".equals(searchByFilterid)) {
      whereSql += getSearchByFilterWhereSql(searchByFilterid,userId,objectID);
    }
        
    WorkItem myTaskWI = new WorkitemConfiguration().getWorkitem(objectID);
    
    String viewFilter = (String)params.get("viewFilter");
    // newWork mode always uses listview and does not store it, so the user's remembered view is
    // left unchanged.
    if("newWork".equals(fromType)) { // 新工作导入图
        viewFilter = "listview";
    } else { // IN 正常模式和关系查询
	    // 2.1 若viewFilter为空,则从DB里读
	    if(viewFilter == null || viewFilter.trim().length() == 0) {
	      viewFilter = myTaskTreeDao.getLastViewFilter(objectID, userId);
	    }
	    // 2.1.1 如果还为空,则设为缺省listview
	    if(viewFilter == null || viewFilter.trim().length() == 0) {
	      viewFilter = "listview";
	    }
	    
	    if(myTaskTreeDao.isHaveLastViewFilter(objectID, userId)) {
	      myTaskTreeDao.updateLastViewFilter(objectID, viewFilter, userId);
	    } else {
	      myTaskTreeDao.insertLastViewFilter(objectID, viewFilter, userId);
	    }
    }
    
    WorkitemView myTaskView= null;
    try{
    	myTaskView = myTaskWI.getView(viewFilter);
    }catch(Exception e){
    	// Any failure from getView is replaced by this message, and the original exception is
    	// dropped.
    	throw new Exception("实体视图未配置！");
    }
    Hashtable fieldConfig = myTaskWI.getField();
    
    myTaskView.setEntityid(objectID);
    
    List checkTaskid = new ArrayList();
    
    List myTaskList = null;
    if("".equals(treeMap.get("treeViewID"))) {
    	// [1] 正常模式
    	if("workPanelWBSCount".equals(fromType)) {
    		// Panel count mode returns the raw list straight away, skipping new-work merging and
    		// JSON building.
    		List list = myTaskTreeDao.getMyTaskTreeList(myTaskView, fieldConfig, userId, whereSql, fromType);
    				
    		HashMap params1 = new HashMap();
			params1.put("list", list);
			
			return params1;
    	}else{
    		myTaskList = myTaskTreeDao.getMyTaskTreeList(myTaskView, fieldConfig, userId, whereSql);
    	}
    } else {
    	//[2] 关系查询
    	if("relation".equals(fromType)) {
    		MyTaskTreeConditions mttc = new MyTaskTreeConditions();
    		// Relation conditions are added only in tree view mode, ahead of the advanced search
    		// conditions built from searchFieldMap.
    		String relationWhereSql = mttc.getRelationCondition(dbm, params);
    		whereSql = whereSql + relationWhereSql;
    	}
    	// 高级查询条件
    	Map searchFieldMap = (Map) params.get("searchFieldMap");
    	if (searchFieldMap == null)
    		searchFieldMap  = new HashMap();
    	Hashtable userField = EntityUtils.parseSearchField(searchFieldMap, dbm,new Integer(userId));
    	StringBuffer sb = new StringBuffer();
    	EntityUtils.makeSearchCondition(userField,sb);
    	String sqls = sb.toString();
    	myTaskList = myTaskTreeDao.getMyTaskTreeList4TreeView(myTaskView, fieldConfig, userId, whereSql + sqls, treeMap, fromType);
	}
    List finalList = new ArrayList();
    Map tempMap = new HashMap();
    
    //new work item, 包含可添加的项
    String newWorkCount = "0";
    if("newWork".equals(fromType)) {
    	 NewWorkDAO newWorkDAO = new NewWorkDAO();
    	 // The returned map's list holds the rows to render, and its count becomes the result's
    	 // count; other modes report "0".
    	 tempMap = newWorkDAO.getWBSNewWork(dbm, userId + "", 31, myTaskList);
    	 finalList = (List)tempMap.get("list");
    	 newWorkCount = tempMap.get("count").toString();
    } else {
    	finalList = myTaskList;
    }
     
    String jsonstrTmp = "";
    if("".equals(treeMap.get("treeViewID"))) {
    	// [1]
    	jsonstrTmp = myTaskTreeDao.getMyTaskTreeListJson(finalList);
    } else{
    	// [2]
    	treeMap.put("userInfo", userInfo);
    	jsonstrTmp =  myTaskTreeDao.getMyTaskTreeListJson4TreeView(myTaskList, treeMap);
    }
    HashMap params1 = new HashMap();
    params1.put("jsonstr", jsonstrTmp);
    params1.put("count", newWorkCount);
    // list always carries myTaskList as queried, while in normal mode jsonstr is built from
    // finalList.
    params1.put("list", myTaskList);
    
    return params1;
  }

  /**
   * Summary My Work 获得界面右侧计数
   *
   * @param params
   * @param userId
   * @param userInfo
   * @return
   * @throws Exception
   */
  public HashMap getMyTaskTreeList4Panel(HashMap params, int userId, UserInfo userInfo) throws Exception {
    // Returns only a count under "count", built from the preset filter fragment; quick search and
    // column filters are not applied here.
    MyTaskTreeDao myTaskTreeDao = new MyTaskTreeDao(dbm);
    int objectID =  Integer.parseInt(params.get("objectID").toString());
    String whereSql = "";
    String searchByFilterid = (String)params.get("searchByFilterid");
    String fromType = params.get("fromType").toString();
    if(searchByFilterid != null && !"".equals(searchByFilterid)) {
      whereSql += getSearchByFilterWhereSql(searchByFilterid,userId,objectID);
    }
    if("newWork".equals(fromType)) { // 新工作, 不包括已记录的和自己创建的
    	// For newWork, the count excludes tasks this user already has in entity_newwork_wbs and
    	// tasks this user created, each checked with a correlated NOT EXISTS on tk.taskid.
    	String tempWhere = whereSql + " and not exists(select ff.objectinstanceid from entity_newwork_wbs ff " +
    			"where ff.objectid = 31 and ff.objectinstanceid=tk.taskid and ff.userid = " + userId + ")";
        whereSql = tempWhere + " and not exists(select tkc.creator from tk_baseinfo tkc where tkc.taskid=tk.taskid and tkc.creator="+userId+")";
    }    
    int countRecord = 0;
    countRecord = myTaskTreeDao.getMyTaskTreeList4Panel(userId, whereSql);

    HashMap retMap = new HashMap();
    retMap.put("count", countRecord);
    return retMap;
  }

  /**
   * Summary 得到按不同过滤条件下的 字段集合
   *
   * @param params
   * @param userId
   * @return
   * @throws Exception
   */
  public HashMap getWorkViewField(HashMap params, int userId) throws Exception {

    // Resolves the current view and returns what the screen needs to draw it: the view's fields,
    // the user's saved filters, all view names, the chosen view name and the whole field
    // configuration.
    MyTaskTreeDao myTaskTreeDao = new MyTaskTreeDao(dbm);
    int objectID =  Integer.parseInt(params.get("objectID").toString());
    WorkItem myTaskWI = new WorkitemConfiguration().getWorkitem(objectID);
    // 1.返回各个字段
    String viewFilter = (String)params.get("viewFilter");

    // 2.1 若viewFilter为空,则从DB里读
    if(viewFilter == null || viewFilter.trim().length() == 0) {
      viewFilter = myTaskTreeDao.getLastViewFilter(objectID, userId);
    }
    // 2.1.1 如果还为空,或者为editview则设为缺省listview
    if(viewFilter == null || viewFilter.trim().length() == 0 || "editview".equals(viewFilter)) {
      // editview is never kept as the current view; it is replaced by listview before being
      // stored.
      viewFilter = "listview";
    }
    // 2.2. 读后,存到DB中
    if(myTaskTreeDao.isHaveLastViewFilter(objectID, userId)) {
      myTaskTreeDao.updateLastViewFilter(objectID, viewFilter, userId);
    } else {
      myTaskTreeDao.insertLastViewFilter(objectID, viewFilter, userId);
    }
    WorkitemView myTaskView = null;
    
    try{
    	myTaskView = myTaskWI.getView(viewFilter);
    }catch(Exception e){
    	throw new Exception("实体视图未配置！");
    }
    List fieldList = myTaskView.getFieldList();

    // 2.返回快速过滤的条件
    List userFilters = new UserFilter().getUserFiltersAll(dbm, userId, objectID);

    Hashtable fieldConfig = myTaskWI.getField();
    HashMap retMap = new HashMap();
    // 字段列表
    retMap.put("fieldList", fieldList);
    // 过滤条件
    retMap.put("userFilters", userFilters);
    // 视图列表
    retMap.put("viewFilterList", myTaskTreeDao.getViewFilter(objectID));
    // 当前视图
    retMap.put("viewFilter", viewFilter);
    // 整个实体的字段配置
    retMap.put("fieldConfig", fieldConfig);
    
    // Only the presence of the fromType key matters here, even with a null value; when present,
    // the relation tree list is added.
    if(params.containsKey("fromType")) {
        TreeViewRunDAO treeViewRunDAO = new TreeViewRunDAO(dbm);
    	// 关系树列表
    	retMap.put("treeViewList", treeViewRunDAO.getTreeViewList4Relation(objectID));
    }
    return retMap;
  }
}
