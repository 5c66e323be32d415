/*
 * Dispatches command requests by their action name to handlers for work items. The work items are
 * listed, exported, shown, created, updated, moved between statuses, and given files and remarks.
 * Each handler reads its parameters from the request's data map and calls ProjectProblemDAO, the
 * work item configuration and the workflow helpers. It puts its results in a HashMap that it sets
 * on the response. EntityUtils.isSimpleObject splits entities in two, choosing between the DAO
 * methods whose names end in 2 and those that do not. The list, export and view-field actions
 * share one view-resolution step that also stores the user's last view. Any exception in a handler
 * becomes a failed response carrying a message.
 */
package com.galnevia.process.wbs.problem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.WorkItemExportExcel;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.problem.dao.ProjectProblemDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.wbs.project.dao.ProjectObjectDAO;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.auth.WorkitemAccessCtl;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.VPStatUserUtil;
import com.galnevia.workflow.vo.StatUserDefVO;
import com.galnevia.workflow.vo.StatUserExecVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * Holds no per-request state of its own; every handler works on locals plus the dbm connection
 * manager inherited from AbstractService, which is also passed to each DAO and helper.
 */
public class ProjectProblemService extends AbstractService {
	/**
	 * Static logger shared by all instances; service only writes to it when the action name is
	 * missing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ProjectProblemService.class.getName());
	/*
	 * 根据实体标识来判断是否简单实体
	 */
	private boolean isSimpleObject(int objectid) throws SQLException, Exception {
		// The answer picks the DAO variant in many handlers: true routes to methods such as
		// getWorkViewListData2, getWorkItemData2 and addWorkItem2, and false to the versions
		// without the suffix.
		return EntityUtils.isSimpleObject(objectid);
	}
	/**
	 * Nothing to initialise, since each request builds its own DAO and maps inside service.
	 */
	public ProjectProblemService() {
	}

	/**
	 * Compares the action name against a fixed chain of names, runs the first branch that matches
	 * and returns one response. A response is marked failed for an unknown or empty action, an
	 * over-long upload file name, or any exception thrown inside the try block. Handlers for the
	 * "Forsimp" variants are matched with startsWith, so any action beginning with those prefixes
	 * is accepted.
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest cmdReq = (CommandRequest) cmd;
		CommandResponse cmdRes = new CommandResponse();
		String actionName = cmdReq.getActionName();
		// A null or empty action returns at once, before the user id is parsed or a DAO is
		// created.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			cmdRes.setRetMsg("此命令不存在");
			cmdRes.setFailFlag(true);
			return cmdRes;
		} else {
			// The user id is parsed outside the try block, so a non-numeric id escapes service as
			// an unchecked NumberFormatException instead of becoming a failed response.
			int userId = Integer.parseInt(cmdReq.getUserInfo().getUserID());
			HashMap hashMap = cmdReq.getData();
			try {
				// One DAO per request, built on the inherited dbm; paged handlers read getRowTotal
				// from this same instance after their list query.
				ProjectProblemDAO dao = new ProjectProblemDAO(dbm);
				// Stays 0 in the response unless a Forsimp action replaces it with the value from
				// getDisplayFlag.
				int displayFlag = 0;

				// Only the Forsimp name runs accessCheck(1), which throws CommandException before
				// any view lookup when the display flag is below 1.
				if (actionName.equals("getWorkViewField") || actionName.equals("getWorkViewFieldForsimp")) {
					if (actionName.equals("getWorkViewFieldForsimp")) {
						displayFlag = accessCheck(1);
					}
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectID);
					String viewFilter = (String) hashMap.get("viewFilter");
					// The view name falls back in two steps: the request value, then the view this
					// user last used for this object, then "listview". For example, an empty
					// request value and no stored row gives "listview".
					if (viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = dao.getLastViewFilter(objectID, userId);
					}
					if (viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = "listview";
					}
					// 更新用户最后访问的视图信息
					if (dao.isHaveLastViewFilter(objectID, userId)) {
						dao.updateLastViewFilter(objectID, viewFilter, userId);
					} else {
						dao.insertLastViewFilter(objectID, viewFilter, userId);
					}

					// Returns the field list of the resolved view, the user's filters, the view
					// names available for the object, the chosen view and the field configuration.
					List fieldList = workitem.getView(viewFilter).getFieldList();
					List userFilters = new UserFilter().getUserFiltersAllSys(dbm, userId, 1);

					HashMap returnMap = new HashMap();
					returnMap.put("fieldList", fieldList);
					returnMap.put("userFilters", userFilters);
					returnMap.put("viewFilterList", dao.getViewFilter(objectID));
					returnMap.put("viewFilter", viewFilter);
					returnMap.put("displayFlag", displayFlag);
					returnMap.put("fieldConfig", workitem.getField());
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getWorkViewListData")) {
					String sortName = hashMap.get("sortName").toString();
					String sortDir = hashMap.get("sortDir").toString();
					int pageNo = Integer.parseInt(hashMap.get("pageNo").toString());
					int pageSize = Integer.parseInt(hashMap.get("pageSize").toString());
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					Hashtable searchCon = (Hashtable) hashMap.get("searchCondition");
					// For a non-empty quick search on a simple entity, request values under
					// "where2" and "(owner2" replace the search entries "objstat" and "(owner".
					// Keys are used exactly as written, including the leading parenthesis.
					if (searchCon != null && searchCon.size() != 0) {
						// 快速查询
						// 如果简单实体
						 if (isSimpleObject(objectID)) {
							 String where2 = (String)hashMap.get("where2");
							 if(where2 != null && where2.trim().length() != 0){
								 searchCon.remove("objstat");
								 searchCon.put("objstat", hashMap.get("where2"));
							 }
							 String where6 = (String)hashMap.get("(owner2");
							 if(where6 != null && where6.trim().length() != 0){
								 searchCon.remove("(owner");
								 searchCon.put("(owner", hashMap.get("(owner2"));
							 }
						}
					}
					// Same view resolution and last-view update as getWorkViewField, so paging
					// through a list also changes the user's stored view.
					WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectID);
					String viewFilter = (String) hashMap.get("viewFilter");
					if (viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = dao.getLastViewFilter(objectID, userId);
					}
					if (viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = "listview";
					}
					// 更新用户最后访问的视图信息
					if (dao.isHaveLastViewFilter(objectID, userId)) {
						dao.updateLastViewFilter(objectID, viewFilter, userId);
					} else {
						dao.insertLastViewFilter(objectID, viewFilter, userId);
					}

					WorkitemView workitemview = workitem.getView(viewFilter);
					Hashtable fieldConfig = workitem.getField();
					// The entity id is set on the view before it is handed to the DAO list methods
					// below.
					workitemview.setEntityid(objectID);

					UserFilter filter = new UserFilter();
					String searchByFilterid = (String) hashMap.get("searchByFilterid"); // 通过filterID去库取数据时使用
					String strId = searchByFilterid;
					// Only the last decimal digit of the filter id is used here; for example "385"
					// gives 5. A null id makes parseInt throw, and a negative id gives a digit of
					// zero or below.
					int i = Integer.parseInt(strId) % 10;
					String where = "";
					//判断是否属于简单业务实体
					boolean isSimpleEntity = isSimpleObject(objectID);
					if (isSimpleEntity) {
						
					}
                    //记录用户最后访问的过滤器
					if ( i >0 ){
						filter.lastaccessedUserFilter(dbm,userId,1,searchByFilterid);
					}
					//创建时间范围
					String days = hashMap.get("weekProgress").toString();
					// The current time is turned into SQL text by DateUtil.convertDate and
					// compared with createdate, both truncated to a day through to_char and
					// to_date.
					java.util.Date nowDate = new java.util.Date(); 
					String nowDt = DateUtil.getTimeNow(nowDate);   //当前日期
					// weekProgress selects a createdate range: "1" is today and "2" is the current
					// week, from DateUtil's first day to its last day. "3", "4" and "5" step back
					// in whole weeks. Any other value leaves the extra condition empty.
					if (days.equals("1")){
                        //今天
						where = where + " and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+ DateUtil.convertDate(nowDt) +",'yyyy-MM-dd'),'yyyy-MM-dd')";
					}else if(days.equals("2")){
						//本周
						java.util.Date firstDate = DateUtil.getFirstDayOfWeek(new java.util.Date());
						java.util.Date lastDate = DateUtil.getLastDayOfWeek(new java.util.Date());
						where = where + " and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+ DateUtil.convertDate(firstDate) +",'yyyy-MM-dd'),'yyyy-MM-dd')"; 
						where = where + " and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+ DateUtil.convertDate(lastDate) +",'yyyy-MM-dd'),'yyyy-MM-dd')"; 
					}else if(days.equals("3")){
						//1周
						java.util.Date firstDate = DateUtil.addDays(DateUtil.getFirstDayOfWeek(new java.util.Date()),-7);
						// Code "3" moves both ends of the current week back 7 days, which gives
						// the previous week.
						java.util.Date lastDate = DateUtil.addDays(DateUtil.getLastDayOfWeek(new java.util.Date()),-7);
						where = where + " and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+ DateUtil.convertDate(firstDate) +",'yyyy-MM-dd'),'yyyy-MM-dd')"; 
						where = where + " and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+ DateUtil.convertDate(lastDate) +",'yyyy-MM-dd'),'yyyy-MM-dd')"; 
					}else if(days.equals("4")){
						//2周
						java.util.Date firstDate = DateUtil.addDays(DateUtil.getFirstDayOfWeek(new java.util.Date()),-21);
						// Code "4" runs from the week start minus 21 days to the week end minus 14
						// days, covering the two weeks before the previous week. Code "5" takes
						// everything up to the week end minus 28 days. Codes 3, 4 and 5 therefore
						// cover adjacent ranges with no gap.
						java.util.Date lastDate = DateUtil.addDays(DateUtil.getLastDayOfWeek(new java.util.Date()),-14);
						where = where + " and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+ DateUtil.convertDate(firstDate) +",'yyyy-MM-dd'),'yyyy-MM-dd')"; 
						where = where + " and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+ DateUtil.convertDate(lastDate) +",'yyyy-MM-dd'),'yyyy-MM-dd')"; 
					}else if(days.equals("5")){
						//更早
						java.util.Date lastDate = DateUtil.addDays(DateUtil.getLastDayOfWeek(new java.util.Date()),-28);
						where = where + " and to_date(to_char(a.createdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+ DateUtil.convertDate(lastDate) +",'yyyy-MM-dd'),'yyyy-MM-dd')"; 
					}

					// The createdate condition and the filter id reach only the non-simple branch;
					// simple entities get the search conditions and the whole request map instead.
					ArrayList workViewListData = new ArrayList();
					if (isSimpleEntity) {
						workViewListData = dao.getWorkViewListData2(workitemview, pageNo, pageSize, sortName, sortDir, 
								fieldConfig, searchCon,hashMap);
					} else {
					    ProjectObjectDAO prodao=new ProjectObjectDAO();
						// Filter id "385" is rewritten to "allproject" before
						// ProjectObjectDAO.projectWhere builds the base where clause for this user
						// and filter.
						if(searchByFilterid.equals("385")){
							searchByFilterid = "allproject";
						}
						String sql_where=prodao.projectWhere(dbm,1,userId, searchByFilterid );
						// For every filter except "501", the clause excludes items whose status is
						// listed in WORKPROCESS_STAT for this object with flag 2.
						if(!"501".equals(searchByFilterid)){
							sql_where += " and objstat not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)";
						}
						// The date condition begins with " and", so it is appended after the
						// project clause, which it depends on to be non-empty.
						sql_where += where;
						workViewListData = dao.getWorkViewListData(workitemview, pageNo, pageSize, sortName, sortDir,
								fieldConfig, searchCon,hashMap, sql_where);
					}
					HashMap returnMap = new HashMap();
					returnMap.put("workViewListData", workViewListData);
					// rowTotal is read from the DAO after the paged list call has run on the same
					// instance.
					returnMap.put("rowTotal", dao.getRowTotal());
					
					cmdRes.setData(returnMap);

				} else if (actionName.equals("exportWorkViewListExcel")) {
					// Export works like the list action but unpaged, and it adds the filter
					// condition to searchCon instead of building a separate where clause.
					String sortName = hashMap.get("sortName").toString();
					String sortDir = hashMap.get("sortDir").toString();
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					Hashtable searchCon = (Hashtable) hashMap.get("searchCondition");
					// A missing search condition becomes an empty table so the filter branches
					// below can add entries to it.
					if (searchCon == null) {
						searchCon = new Hashtable();
					}
					if (searchCon != null && searchCon.size() != 0) {
						// 如果简单实体
						if (isSimpleObject(objectID)) {
							String where2 = (String)hashMap.get("where2");
							 if(where2 != null && where2.trim().length() != 0){
								 searchCon.remove("objstat");
								 searchCon.put("objstat", hashMap.get("where2"));
							 }
							 String where6 = (String)hashMap.get("(owner2");
							 if(where6 != null && where6.trim().length() != 0){
								 searchCon.remove("(owner");
								 searchCon.put("(owner", hashMap.get("(owner2"));
							 }
						}
					}
					WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectID);
					String viewFilter = (String) hashMap.get("viewFilter");
					if (viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = dao.getLastViewFilter(objectID, userId);
					}
					if (viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = "listview";
					}
					// 更新用户最后访问的视图信息
					if (dao.isHaveLastViewFilter(objectID, userId)) {
						dao.updateLastViewFilter(objectID, viewFilter, userId);
					} else {
						dao.insertLastViewFilter(objectID, viewFilter, userId);
					}

					WorkitemView workitemview = workitem.getView(viewFilter);
					Hashtable fieldConfig = workitem.getField();
					workitemview.setEntityid(objectID);
					UserFilter userFilnew = new UserFilter();
					String searchByFilterid = (String) hashMap.get("searchByFilterid"); // 通过filterID去库取数据时使用
					String strId = searchByFilterid;
					// The last digit of the filter id picks the condition added to searchCon;
					// digits pair up as 1/6, 2/7, 3/8 and so on. Each value starts with an
					// operator such as " in" or " = " and completes a condition on the column
					// named by its key.
					int i = Integer.parseInt(strId) % 10; 
					String where = "";
					//判断是否属于简单业务实体
					boolean isSimpleEntity = isSimpleObject(objectID);
					
					// 如果简单实体
					if (isSimpleEntity) {
						// For simple entities, digits 1/6 keep items whose status is not in the
						// flag-2 set and that the user owns or is listed for in
						// simpobj_<objectID>_access. When a projectID search entry exists, the
						// user part is dropped.
						if (i == 1 || i == 6) {
							String restr = " not in (select statid from WORKPROCESS_STAT " +
									"where objectid = " + objectID + " and flag = 2) and (owner" + 
									" = '" + userId + "' or id in (select id from simpobj_" + 
									objectID + "_access where userid = " + "'"
									+ userId + "'))";
							if(searchCon.get("projectID") != null){
								restr = " not in (select statid from WORKPROCESS_STAT " +
								"where objectid = " + objectID + " and flag = 2)";
							}
							searchCon.put("objstat", restr);
						} else if (i == 2 || i == 7) {
							// Digits 2/7 mirror 1/6 but keep items whose status is in the flag-2
							// set.
							String restr = " in (select statid from WORKPROCESS_STAT " +
									"where objectid = " + objectID + " and flag = 2)"
									+ " and (owner" + " = '" + userId
								+ "' or id in (select id from " +
								"simpobj_" + objectID + "_access where userid = '"
								+ userId + "'))";
							if(searchCon.get("projectID") != null){
								restr = " in (select statid from WORKPROCESS_STAT " +
								"where objectid = " + objectID + " and flag = 2)";
							}							
							searchCon.put("objstat", restr);								
						} else if (i == 3 || i == 8) {
							// Digits 3/8 keep items owned by the user whose status is outside the
							// flag-2 set.
							searchCon.put("owner", " = '" + userId + "' and objstat not in (select statid from WORKPROCESS_STAT " +
									"where objectid = " + objectID + " and flag = 2)");
						} else {
							// 按用户所在部门及其下级部门过滤，需具有相应角色的访问权限
							StringBuffer deptIds = new StringBuffer("(-1");
							// The remaining digits (4, 5, 9, 0) scope a simple entity by
							// department: the user's departments and every department under them,
							// but only if the role query below returns at least one row.
							String deptSql = "select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment where userid='"
									+ userId + "' and delflag=0) and delflag=0";
							String roleSql = "select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo where userid='"
									+ userId + "' and roleid in"
									+ " (select roleid from org_role where roletypeid=8 and delflag=0)) and componentid = 80201";
							// Department lookups run only when the user holds a matching role
							// access row; otherwise the list stays at its seed value.
							Vector roleList = dbm.executeQueryVector3(roleSql);
							if (roleList != null && roleList.size() != 0) {
								Vector deptList = dbm.executeQueryVector3(deptSql);
								if (deptList != null && deptList.size() != 0) {
									for (int j = 0; j < deptList.size(); j++) {
										// Rows are read with upper-case column names, matching how
										// executeQueryVector3 keys them in this code.
										String sequencekey = ((Hashtable) deptList.get(j)).get("sequencekey".toUpperCase()).toString();
										// A prefix match on sequencekey collects the department
										// and every department whose key starts with it. A
										// department reached from two parents is appended twice,
										// which an IN list tolerates.
										String subDeptSql = "select departmentid from dpt_department where sequencekey like '"
												+ sequencekey + "%'";
										Vector subDeptList = dbm.executeQueryVector3(subDeptSql);
										if (subDeptList != null && subDeptList.size() != 0) {
											for (int k = 0; k < subDeptList.size(); k++) {
												String departmentid = ((Hashtable) subDeptList.get(k)).get("departmentid".toUpperCase()).toString();
												deptIds.append(",").append(departmentid);
											}
										}
									}
								}
							}
							// The list was seeded with "(-1", so it is never empty. A user with no
							// role or department gets "(-1)"; a user with sub-departments 11 and
							// 12 gets "(-1,11,12)".
							deptIds.append(")");
							searchCon.put("departmentid", "  in " + deptIds.toString()
									+ "  and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ objectID + " and flag = 2)");
						}
					} else {
						// For non-simple entities, digits 1/6 and 2/7 test owner or assignto
						// instead of an access table. As above, a projectID search entry drops the
						// user part.
						if (i == 1 || i == 6) {
							String restr = " not in (select statid from WORKPROCESS_STAT " +
									"where objectid = " + objectID + " and flag = 2) and (owner" + 
									" = '" + userId + "' or assignto = '" + userId + "')";
							if(searchCon.get("projectID") != null){
								restr = " not in (select statid from WORKPROCESS_STAT " +
								"where objectid = " + objectID + " and flag = 2)";
							}
							searchCon.put("objstat", restr);
						} else if (i == 2 || i == 7) {
							String restr = " in (select statid from WORKPROCESS_STAT " +
									"where objectid = " + objectID + " and flag = 2)"
									+ " and (owner" + " = '" + userId
								+ "' or assignto = '" + userId + "')";
							if(searchCon.get("projectID") != null){
								restr = " in (select statid from WORKPROCESS_STAT " +
								"where objectid = " + objectID + " and flag = 2)";
							}							
							searchCon.put("objstat", restr);								
						} else if (i == 3 || i == 8) {
							searchCon.put("owner", " = '" + userId + "' and objstat not in (select statid from WORKPROCESS_STAT " +
									"where objectid = " + objectID + " and flag = 2)");
						} else if (i == 4 || i == 9) {
							// Digits 4/9 keep open items assigned to the user.
							searchCon.put("assignto", " = '" + userId + "' and objstat not in (select statid from WORKPROCESS_STAT " +
									"where objectid = " + objectID + " and flag = 2)");
						} else if (i == 5 || i == 0) {
							// Digits 5/0 keep items whose assignto is below 1 and whose status is
							// outside the flag-2 set. Without a projectID entry they are further
							// limited to items the user owns.
							String assignto = " < 1 and objstat not in (select statid from WORKPROCESS_STAT " +
									"where objectid = " + objectID + " and flag = 2)";
							if(searchCon.get("projectID") == null){
								assignto = " < 1 and owner='" + userId + "' and objstat not in (select statid from WORKPROCESS_STAT " +
										"where objectid = " + objectID + " and flag = 2)";
							}
							searchCon.put("assignto", assignto);
						}
					}
					ArrayList workViewListData = new ArrayList();
					// The unpaged DAO overloads return every matching row for the export.
					if (isSimpleEntity) {
						workViewListData = dao.getWorkViewListData2(workitemview, sortName, sortDir, fieldConfig, searchCon);
					} else {
						workViewListData = dao.getWorkViewListData(workitemview, sortName, sortDir, fieldConfig, searchCon);
					}
					
					// 设置下载路径和导出文件名
					String realPath = GlobalVariable.realRootPath.concat("/download");
					// The regex replaces each single backslash with a slash, so "C:\app\download"
					// becomes "C:/app/download". The file goes under download/workItem, and only
					// the file name from exportExcel is returned.
					realPath = realPath.replaceAll("\\\\", "/");
					String savePath = realPath + "/" + "workItem";
					// 调用导出公用方法,获得文件名
					String fileName = new WorkItemExportExcel().exportExcel(workViewListData, savePath, workitem, viewFilter);
					HashMap returnMap = new HashMap();
					returnMap.put("fileName", fileName);
					cmdRes.setData(returnMap);

				} else if (actionName.equals("getWorkItem")) {
					// An item id of 0 means a new item and loads "newform". Any other id loads the
					// form named by the form of the item's current status.
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());

					WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectID);
					Hashtable fieldConfig = workitem.getField();
					WorkitemForm workitemform = null;
					Hashtable map = new Hashtable();
					VPStatUserUtil vputil = new VPStatUserUtil(dbm, userId);
					if (workItemID == 0) {
						workitemform = workitem.getForm("newform");
					} else {
						String statid = dao.getWorkItemStat(objectID, workItemID);
						workitem.getStatForm(statid);
						workitemform = workitem.getForm(workitem.getStatForm(statid).getName());
					}
					WorkitemForm workItemData = new WorkitemForm();
					// Data is loaded with the simple or non-simple DAO method; each takes the
					// chosen form and the field configuration.
					if (!isSimpleObject(objectID)) {
						workItemData = dao.getWorkItemData(objectID, workItemID, workitemform, fieldConfig);
					} else {
						workItemData = dao.getWorkItemData2(objectID, workItemID, workitemform, fieldConfig);
					}
					WorkFlowDAO wfdao = new WorkFlowDAO();
					ArrayList statlist = wfdao.getStatuslist(dbm, String.valueOf(objectID));
					ArrayList typelist = wfdao.getTypelist(dbm, String.valueOf(objectID));
					// Simple entities get a default WorkitemAccess. Non-simple ones are checked
					// with an empty project id, so getAccess takes its item-only path, even for
					// item id 0.
					WorkitemAccess access = new WorkitemAccess();
					if (!isSimpleObject(objectID)) {
						access = getAccess(dbm, objectID, "", String.valueOf(workItemID), userId);
					}
					Hashtable statCfgList = new Hashtable();
					Hashtable statCfgInit = new Hashtable();
					// Holds the default status id of the first type, not a type id; it stays 0
					// when the object has no types, and then only a status with id 0 would match
					// below.
					int typeid = 0;
					if(typelist.size() > 0){
						typeid = ((TypeVO)typelist.get(0)).getDefaultstatid();
					}
					// Builds a map from status id (as a string) to its user settings. The entry
					// for the first type's default status also becomes initStatCfg, which stays an
					// empty table if no status matches.
					for(int i = 0 ; i < statlist.size() ; i++){
						//加入状态与状态执行用户的map,
						StatusVO svo = (StatusVO)statlist.get(i);
						StatUserDefVO statuser = vputil.getStatUser(objectID, svo.getStatid());
						Hashtable hst = new Hashtable();
						hst.put("statCfg", statuser);
						// Only when initusertype is 1 is the configured initial user's name looked
						// up and added next to the settings.
						if(statuser.getInitusertype() == 1){
							String sql = "";
							sql = "select username from org_userinfo where userid = " + statuser.getInituserid();
							String username = dbm.executeQueryString(sql);
							hst.put("statCfgUserName", username);
						}
						if(svo.getStatid() == typeid){
							statCfgInit = hst;
						}
						statCfgList.put(String.valueOf(svo.getStatid()), hst);
					}
					
					HashMap returnMap = new HashMap();
					returnMap.put("access", access);
					returnMap.put("statlist", statlist);
					returnMap.put("typelist", typelist);
					returnMap.put("workItemData", workItemData);
					returnMap.put("fieldConfig", fieldConfig);
					returnMap.put("statCfgList", statCfgList);
					returnMap.put("initStatCfg", statCfgInit);
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getPreviewForm")) {
					// Preview reads the configuration through getPreviewWorkitem with the
					// connection and returns whichever form name the request gives, with no item
					// data.
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					String formName = hashMap.get("formName").toString();
					WorkItem workitem = new WorkitemConfiguration().getPreviewWorkitem(dbm, objectID);
					Hashtable fieldConfig = workitem.getField();
					WorkitemForm workitemform = workitem.getForm(formName);
					HashMap returnMap = new HashMap();
					returnMap.put("workItemData", workitemform);
					returnMap.put("fieldConfig", fieldConfig);
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getWorkItemChangeStat") || actionName.startsWith("getWorkItemChangeStatForsimp")) {
					// Validates the configuration before listing the statuses the item can move
					// to; each check throws an Exception whose Chinese message becomes the
					// response message.
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());
					WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectID);
					// A new item needs the objtype field configured in the form version given by
					// hisver; non-simple entities also need assignto. An existing item must have a
					// status, and that status must have a form.
					if (workItemID == 0) {
						if (!dao.getFormType(objectID, "objtype", workitem.hisver)) {
							throw new Exception("表单中至少需要配置预定义字段中的[类别]属性");
						}
						if (!isSimpleObject(objectID)) {
							if (!dao.getFormType(objectID, "assignto", workitem.hisver)) {
								throw new Exception("表单中至少需要配置预定义字段中的[分配给]属性");
							}
						}
					} else {
						String workItemStat = dao.getWorkItemStat(objectID, workItemID);
						if (workItemStat == null) {
							throw new Exception("没有获取到当前对象的状态");
						}
						if (workitem.getStatForm(workItemStat) == null) {
							throw new Exception("当前对象的状态缺少对应的表单");
						}
					}
					List rtnList = dao.getChangeStat(objectID, workItemID);
					WorkitemAccess access = new WorkitemAccess();
					if (!isSimpleObject(objectID)) {
						// Non-simple entities need projectID in the request here; simple entities
						// keep default access and, for the Forsimp actions only, take the display
						// flag without the threshold check in accessCheck.
						access = getAccess(dbm, objectID, hashMap.get("projectID").toString(), String.valueOf(workItemID), userId);
					} else {
						if (actionName.startsWith("getWorkItemChangeStatForsimp")) {
							displayFlag = getDisplayFlag();
						}
					}
					HashMap returnMap = new HashMap();
					returnMap.put("access", access);
					returnMap.put("statList", rtnList);
					returnMap.put("displayFlag", displayFlag);

					cmdRes.setData(returnMap);
				} else if (actionName.equals("addWorkItem")) {
					// The entity id in the submitted form picks addWorkItem2 or addWorkItem; the
					// returned int is sent back as workItemID.
					WorkItemFormVO workItemFormVO = (WorkItemFormVO) hashMap.get("workItemForm");
					int rtn = 0;

					if (isSimpleObject(workItemFormVO.getEntityID())) {
						rtn = dao.addWorkItem2(workItemFormVO, userId);
					} else {
						rtn = dao.addWorkItem(workItemFormVO, userId);
					}

					// For entity id 92, ProjectIndicator.publish is called with the new item id
					// and 8; the update handler does the same with the existing id.
					if (workItemFormVO.getEntityID() == 92){
						ProjectIndicator prind=new ProjectIndicator(dbm);
						prind.publish(rtn, 8);
					}
					HashMap returnMap = new HashMap();
					returnMap.put("workItemID", rtn);
					cmdRes.setData(returnMap);
				} else if (actionName.equals("uptWorkItem")) {
					// Unlike addWorkItem, which returns the id as an int, this handler returns it
					// as a String.
					WorkItemFormVO workItemFormVO1 = (WorkItemFormVO) hashMap.get("workItemForm");
					dao.uptWorkItem(workItemFormVO1, userId);
					if (workItemFormVO1.getEntityID() == 92){
						 ProjectIndicator prind=new ProjectIndicator(dbm);
							prind.publish(workItemFormVO1.getWorkItemID(), 8);
					}
					HashMap returnMap = new HashMap();
					returnMap.put("workItemID", String.valueOf(workItemFormVO1.getWorkItemID()));
					cmdRes.setData(returnMap);
				} else if (actionName.equals("addWorkItemRemark")) {
					// Adding a remark passes only the form, while updating one also passes the
					// current user id; both return an empty map.
					WorkItemFormVO workItemFormVO2 = (WorkItemFormVO) hashMap.get("workItemForm");
					dao.addWorkItemRemark(workItemFormVO2);

					HashMap returnMap = new HashMap();
					cmdRes.setData(returnMap);
				} else if (actionName.equals("uptWorkItemRemark")) {
					WorkItemFormVO workItemFormVO3 = (WorkItemFormVO) hashMap.get("workItemForm");
					dao.uptWorkItemRemark(workItemFormVO3, userId);

					HashMap returnMap = new HashMap();
					cmdRes.setData(returnMap);
				} else if (actionName.equals("uptWorkItemStat")) {
					// destUserID comes from the request key "userID" and differs from the session
					// user, whose id and name are passed as the actor.
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());
					int statID = Integer.parseInt(hashMap.get("statID").toString());
					int destUserID = Integer.parseInt(hashMap.get("userID").toString());
					String remark = hashMap.get("remark").toString();
					String opName = hashMap.get("opName").toString();
					dao.uptWorkItemStat(objectID, workItemID, statID, userId,
							cmdReq.getUserInfo().getUserName(), destUserID, remark, opName);

					HashMap returnMap = new HashMap();
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getWorkItemStatData")) {
					// Looks up the name of the requested status and who should handle it for this
					// item.
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());
					int statID = Integer.parseInt(hashMap.get("statID").toString());

					WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectID);
					String statid = dao.getWorkItemStat(objectID, workItemID);
					workitem.getStatForm(statid);

					String statName = dao.getStatName(objectID, statID);
					UserInfo userinfo = dao.getStatUserInfo(objectID, workItemID, statID);

					VPStatUserUtil vputil = new VPStatUserUtil(dbm, userId);
					StatUserDefVO statuser = vputil.getStatUser(objectID, statID);
					Hashtable hst = new Hashtable();
					hst.put("statCfg", statuser);
					// Handler settings are chosen in order: a user already recorded for this item
					// and status, then the configured initial user when initusertype is 1, then
					// empty strings. Both keys are always present in the table.
					if(!userinfo.getUserID().equals("")){
						hst.put("statCfgUserID", userinfo.getUserID());
						hst.put("statCfgUserName", userinfo.getUserName());
					}else if(statuser.getInitusertype() == 1){
						String username = "";
						String sql = "select username from org_userinfo where userid = " + statuser.getInituserid();
						username = dbm.executeQueryString(sql);
						hst.put("statCfgUserID", String.valueOf(statuser.getInituserid()));
						hst.put("statCfgUserName", username);
					}else{
						hst.put("statCfgUserID", "");
						hst.put("statCfgUserName", "");
					}

					HashMap returnMap = new HashMap();
					returnMap.put("statName", statName);
					
					returnMap.put("statCfg", hst);
					cmdRes.setData(returnMap);
				} else if (actionName.equals("delWorkItem")) {
					// The object id is passed as a string together with the list of item ids to
					// delete.
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					List workItemIDList = (List) hashMap.get("workItemIDList");
					dao.delWorkItem(String.valueOf(objectID), workItemIDList);
					HashMap returnMap = new HashMap();
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getSearchWorkItem")) {
					// Every field in every section of "searchform" is given an empty value, so the
					// returned search form carries no values.
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectID);
					Hashtable fieldConfig = workitem.getField();
					WorkitemForm workitemform = workitem.getForm("searchform");

					List sectionList = workitemform.getSections();
					for (int i = 0; i < sectionList.size(); i++) {
						WorkitemFormSection workitemFormSection = (WorkitemFormSection) sectionList.get(i);
						List fieldList = workitemFormSection.getFieldList();
						for (int j = 0; j < fieldList.size(); j++) {
							WorkitemFormField workitemFormField = (WorkitemFormField) fieldList.get(j);
							workitemFormField.setValue("");
						}
					}

					WorkFlowDAO wfdao = new WorkFlowDAO();
					ArrayList statlist = wfdao.getStatuslist(dbm, String.valueOf(objectID));
					ArrayList typelist = wfdao.getTypelist(dbm, String.valueOf(objectID));

					HashMap returnMap = new HashMap();
					returnMap.put("statlist", statlist);
					returnMap.put("typelist", typelist);
					returnMap.put("workItemData", workitemform);
					returnMap.put("fieldConfig", fieldConfig);
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getWorkItemFile")) {
					// Paged file list for one item; rowTotal is read from the DAO after the query.
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());
					String sortName = hashMap.get("sortName").toString();
					String sortDir = hashMap.get("sortDir").toString();
					int pageNo = Integer.parseInt(hashMap.get("pageNo").toString());
					int pageSize = Integer.parseInt(hashMap.get("pageSize").toString());

					List rtnList = dao.getWorkItemFile(objectID, workItemID, pageNo, pageSize, sortName, sortDir);

					HashMap returnMap = new HashMap();
					returnMap.put("fileList", rtnList);
					returnMap.put("rowTotal", dao.getRowTotal());
					cmdRes.setData(returnMap);
				} else if (actionName.equals("uploadWorkItemFile")) {
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());
					FIleInfoVO fileInfoVO = (FIleInfoVO) hashMap.get("fileInfo");
					FormFile upload = (FormFile) hashMap.get("upload");
					String systemPath = hashMap.get("systemPath").toString();
					// A file name longer than 255 characters ends the request as a failure before
					// anything is written; a null name passes this check.
					if(fileInfoVO.getOriginalFileName()!=null&&fileInfoVO.getOriginalFileName().length()>255) {
						cmdRes.setRetMsg("该文件名过长,不能上传");
						cmdRes.setFailFlag(true);
						return cmdRes;
					}
					dao.addWorkItemFile(objectID, workItemID, fileInfoVO, upload, systemPath);					
					HashMap returnMap = new HashMap();
					cmdRes.setData(returnMap);
				} else if (actionName.equals("delWorkItemFile")) {
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());
					List fileInfoIDList = (List) hashMap.get("fileInfoIDList");

					dao.delWorkItemFile(objectID, workItemID, fileInfoIDList);
					HashMap returnMap = new HashMap();
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getWorkItemAccess") || actionName.startsWith("getWorkItemAccessForsimp")) {
					// The Forsimp prefix runs accessCheck(1) first. projectID and workItemID are
					// passed as strings, and an empty value there selects a different path in
					// getAccess.
					if (actionName.startsWith("getWorkItemAccessForsimp")) {
						displayFlag = accessCheck(1);
					}
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					String projectID = hashMap.get("projectID").toString();
					String workItemID = hashMap.get("workItemID").toString();
					WorkitemAccess access = new WorkitemAccess();
					js:{
						if (!isSimpleObject(objectID)) {
							access = getAccess(dbm, objectID, projectID, workItemID, userId);
						}
					}

					HashMap returnMap = new HashMap();
					returnMap.put("access", access);
					returnMap.put("displayFlag", displayFlag);
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getTransformInfo")) {
					// Gathers item details, its transform history and planned workload, the status
					// list, and the single convertflag value from cfg_system (returned as a
					// string).
					ChangeDAO changeDAO = new ChangeDAO(dbm);
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());
					WorkItemInfoVO infovo = new WorkItemInfoVO();
					if (isSimpleObject(objectID)) {
						infovo = dao.getWorkItemInfo2(objectID, workItemID);
					} else {
						infovo = dao.getWorkItemInfo(objectID, workItemID);
					}

					ArrayList originallist = changeDAO.getTransformList(String.valueOf(workItemID), String.valueOf(objectID));
					HashMap planworkload = changeDAO.getPlanworkload(String.valueOf(workItemID), String.valueOf(objectID));
					int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");
					WorkFlowDAO wfdao = new WorkFlowDAO();
					ArrayList statlist = wfdao.getStatuslist(dbm, String.valueOf(objectID));
					HashMap returnMap = new HashMap();
					returnMap.put("originalList", originallist);
					returnMap.put("convertflag", String.valueOf(convertflag));
					returnMap.put("workItemInfo", infovo);
					returnMap.put("plan", planworkload);
					returnMap.put("statlist", statlist);
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getWorkItemInfo")) {
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());
					WorkItemInfoVO infovo = new WorkItemInfoVO();
					if (isSimpleObject(objectID)) {
						infovo = dao.getWorkItemInfo2(objectID, workItemID);
					} else {
						infovo = dao.getWorkItemInfo(objectID, workItemID);
					}

					HashMap returnMap = new HashMap();
					returnMap.put("workItemInfo", infovo);
					cmdRes.setData(returnMap);
				} else if (actionName.equals("delWorkItemTransform")) {
					ArrayList delList = (ArrayList) hashMap.get("delList");
					ChangeDAO changeDAO = new ChangeDAO(dbm);
					changeDAO.delTransformInfo(delList);
					HashMap returnMap = new HashMap();
					cmdRes.setData(returnMap);
				} else if (actionName.equals("getAssigntoInfo")) {
					VPStatUserUtil vputil = new VPStatUserUtil(dbm, userId);
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());
					int workItemID = Integer.parseInt(hashMap.get("workItemID").toString());
					// The item's status is read directly from the workitem_<objectID> table, not
					// through the DAO. statCfgUserName is always set, and is empty unless
					// initusertype is 1.
					int statID = dbm.executeQueryInt("select objstat from workitem_" + objectID + " where id = " +workItemID);
					StatUserDefVO statuser = vputil.getStatUser(objectID, statID);
					Hashtable hst = new Hashtable();
					hst.put("statCfg", statuser);
					if(statuser.getInitusertype() == 1){
						String sql = "";
						sql = "select username from org_userinfo where userid = " + statuser.getInituserid();
						String username = dbm.executeQueryString(sql);
						hst.put("statCfgUserName", username);
					}else{
						hst.put("statCfgUserName", "");
					}
					HashMap returnMap = new HashMap();
					returnMap.put("statCfg", hst);
					cmdRes.setData(returnMap);
				}else if (actionName.equals("getStatUserList")) {
					// Lists the status-user settings for statuses belonging to the given type,
					// leaving out the type's default status.
					int objectID = Integer.parseInt(hashMap.get("objectID").toString());						
					int objtype = Integer.parseInt(hashMap.get("objtype").toString());	
					List statUserList = new ArrayList();
					List statList = dao.getStatListByType(objectID,objtype);
					String defaultstat = dao.getStatByType(objectID,String.valueOf(objtype)); 
					VPStatUserUtil vputil = new VPStatUserUtil(dbm, userId);
					List statUserSetList = new ArrayList(0);
					statUserSetList = vputil.getStatSetUserList(objectID);
					for(int i = 0 ; i < statUserSetList.size() ; i++){
						StatUserExecVO stpro =  (StatUserExecVO)statUserSetList.get(i);
						String statid = String.valueOf(stpro.getStatid());
						// contains compares with the status id as a String, so a status is kept
						// only if getStatListByType returns its ids as strings.
						if(!defaultstat.equals(statid)&&statList.contains(statid)){
							// For unselected-type entries that name a user (user id not 0), the
							// user name is looked up and filled in before the entry is added.
							if(stpro.getSeltype()==StatUserExecVO.SELTYPE_UNSEL&&stpro.getUserid()!=0){
								String username = "";
								username = dbm.executeQueryString("select username from org_userinfo where userid = " + stpro.getUserid());
								stpro.setUsername(username);
							}
							statUserList.add(stpro);
						}
					}
					HashMap returnMap = new HashMap();
					returnMap.put("statUserList", statUserList);
					cmdRes.setData(returnMap);
				} else {
					// An unmatched action name returns a failed response, not an exception.
					cmdRes.setRetMsg("此命令不存在");
					cmdRes.setFailFlag(true);
				}
			} catch (Exception e) {
				// Messages containing the Oracle errors ORA-00904 or ORA-00903 are replaced with a
				// fixed message; any other message, even null, is passed through as is.
				String message = e.getMessage();
				if (message != null && (message.indexOf("java.sql.SQLException: ORA-00904") != -1 || message.indexOf("java.sql.SQLException: ORA-00903") != -1))
					cmdRes.setRetMsg("请确保您所关联的实体新特性已经发布！");
				else 
					cmdRes.setRetMsg(message);
				cmdRes.setFailFlag(true);
			}

			return cmdRes;
		}
	}

	// 获取工作对象的权限
	private WorkitemAccess getAccess(DBManager dbm, int objectID, String projectID, String workItemID, int userid) throws Exception {
		// Chooses the access check by which ids are empty. With no item and no project it calls
		// getWorkitemInfo with -1; with a project only it calls getWorkitemList. With an item only
		// it calls getWorkitemInfo for that item. For example, workItemID "" and projectID "12"
		// leads to getWorkitemList(dbm, user, 12, objectID).
		WorkitemAccess access = null;
		try {
			if (workItemID.equals(""))
				if (projectID.equals("")) {
					access = WorkitemAccessCtl.getWorkitemInfo(dbm, userid, -1, objectID);
				} else {
					access = WorkitemAccessCtl.getWorkitemList(dbm, userid, Integer.parseInt(projectID), objectID);
				}
			else if (projectID.equals("")) {
				access = WorkitemAccessCtl.getWorkitemInfo(dbm, userid, Integer.parseInt(workItemID), objectID);
			} else {
				// When both ids are given, the project id is not passed; the "project" overload
				// receives the item id only.
				access = WorkitemAccessCtl.getWorkitemInfo(dbm, userid, Integer.parseInt(workItemID), objectID, "project");
			}
			return access;
		} catch (Exception e) {
			// The exception is rethrown unchanged, so callers see the same failure as the
			// WorkitemAccessCtl call.
			throw e;
		}
	}

	/**
	 * 获取访问控制标志，并检测是否有足够权限访问
	 * 
	 * @param access 访问权限
	 * @return int 返回访问控制标志
	 * @throws CommandException
	 */
	private int accessCheck(int access) throws CommandException {		
		// The flag from getDisplayFlag must be at least the required level: with a level of 1, a
		// flag of 0 throws, and a flag of 1 or more is returned to the caller.
		int displayflag = getDisplayFlag();
		if (displayflag < access)			
			throw new CommandException("没有足够的权限！");
		return displayflag;
	}

}
