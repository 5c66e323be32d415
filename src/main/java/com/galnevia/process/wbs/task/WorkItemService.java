/*
 * Handles work-item command requests by dispatching on the action name in service. Each branch
 * reads its parameters from the request data map, loads the entity definition through
 * WorkitemConfiguration, and calls WorkItemDAO and related DAOs on the shared dbm connection. The
 * results are packed into a HashMap set on the CommandResponse. isSimpleObject splits entities
 * into simple objects and full work items, which use different DAO methods and different filter
 * SQL for the same action. A loadmenudata value of "1" switches several actions to relation mode,
 * where lists come from WorkItemServiceForRel and creates or deletes touch entity relation rows.
 * Exceptions thrown inside the dispatch, including the permission failure from accessCheck, become
 * failed responses carrying the message.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DoEntityFieldMapping;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.WorkItemServiceForRel;
import com.galnevia.process.mywork.bean.WorkItemExportExcel;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.wbs.task.dao.WorkItemDAO;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.auth.WorkitemAccessCtl;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.tools.EntityFilterParser;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * Apart from the inherited dbm field and the static logger, no state is held between calls. Every
 * action builds its own DAO, maps and response.
 */
public class WorkItemService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(WorkItemService.class.getName());

	/**
	 * 是否是简单对象，根据实体id来判断
	 * 
	 * @param eid
	 */
	private boolean isSimpleObject(int eid) throws SQLException, Exception {
		// Delegates to EntityUtils. service asks this again in each branch, sometimes several
		// times per request, rather than keeping the answer.
		return EntityUtils.isSimpleObject(eid);
	}

	/**
	 * Routes one command through an if/else chain on its action name. Each matched branch returns
	 * its own response, and only an unmatched name reaches the failure at the bottom. Parameters
	 * are read from the data map with toString and Integer.parseInt, so a missing or non-numeric
	 * value throws inside the try and ends as a failed response.
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest _request = (CommandRequest) command;
		CommandResponse _response = new CommandResponse();

		String _action = _request.getActionName();
		// An empty or null action is rejected before the user ID is parsed, returning a failure
		// instead of throwing.
		if (_action == null || _action.equals("")) {
			log.debug(_action+"命令不存在");
			_response.setRetMsg("此命令不存在");
			_response.setFailFlag(true);
			return _response;
		}

		// Parsed outside the try block, so a non-numeric user ID propagates as
		// NumberFormatException instead of becoming a failed response.
		int _userID = Integer.parseInt(_request.getUserInfo().getUserID());
		HashMap _data = _request.getData();

		try {
			// One DAO per request on the shared connection. The list and file branches later read
			// getRowTotal from this same instance, so their query call must run before that read.
			WorkItemDAO _dao = new WorkItemDAO(dbm);
			int simObjFlag = 0;
			// Both view-field actions share this branch. Only the simple variant requires a
			// display flag of at least 1 and reports that flag back; the plain variant reports 0.
			if (_action.equals("getWorkViewField") || _action.equals("getWorkViewFieldForsimp")) {
				if (_action.equals("getWorkViewFieldForsimp")) {
					simObjFlag = this.accessCheck(1);
				}

				/* step.1 加载指定实体的定义信息 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				WorkitemConfiguration _wic = new WorkitemConfiguration();
				WorkItem _witem = _wic.getWorkitem(_objectID);
				/* step.2 获取最近访问视图 */
				String viewFilter = (String) _data.get("viewFilter");
				// The view is chosen in this order: an explicit viewFilter from the request, then
				// the user's last stored view for this entity, then the literal listview when both
				// are blank.
				if(viewFilter == null || viewFilter.trim().length() == 0) {
					viewFilter = _dao.getLastViewFilter(_objectID, _userID);
				}
				if (viewFilter == null || viewFilter.trim().length() == 0) {
					viewFilter = "listview";
				}

				// Relation loading always uses relview and leaves the stored last view untouched.
				// toString on a missing loadmenudata throws NullPointerException, which the catch
				// turns into a failed response.
				if ("1".equals(_data.get("loadmenudata").toString())) { /* 通过关联关系得到的实体列表 */
					viewFilter = "relview";
				} else { /* 关联对象中加载的数据，不需要记录访问视图 */
					/* 记录最近访问视图 */
					if (_dao.isHaveLastViewFilter(_objectID, _userID)) {
						_dao.updateLastViewFilter(_objectID, viewFilter, _userID);
					} else {
						_dao.insertLastViewFilter(_objectID, viewFilter, _userID);
					}
				}

				List _listFields = _witem.getView(viewFilter).getFieldList();

				/* 得到我的工作所需要的用户自定义方案 */
				List ufilter = new UserFilter().getUserFiltersAll(dbm, _userID, Integer.parseInt("9" + _objectID));
				HashMap _workViewField = new HashMap();
				_workViewField.put("fieldList", _listFields);
				_workViewField.put("userFilters", ufilter);
				// Also returns every view defined for the entity together with the chosen view
				// name, so the caller gets both the options and the current choice.
				_workViewField.put("viewFilterList", _dao.getViewFilter(_objectID));
				_workViewField.put("viewFilter", viewFilter);
				_workViewField.put("displayFlag", simObjFlag);
				_response.setData(_workViewField);
				return _response;
			} else if (_action.equals("getWorkViewListData")) {
				/* step.0 获取请求参数 */
				String str_loadmenudata = (String) _data.get("loadmenudata");
				List _listWorkViewListData = new ArrayList();
				int _rowTotal = 0;
				// Relation mode hands the whole query to WorkItemServiceForRel and keeps its row
				// count, which later replaces the DAO count.
				if (str_loadmenudata.equals("1"))/* 实体关联 */{
					WorkItemServiceForRel workItemServiceForRel = new WorkItemServiceForRel();
					_listWorkViewListData = workItemServiceForRel.getWorkItemListData(_request,dbm);
					_rowTotal = workItemServiceForRel.getRowTotal();
				}else/* 主导航,简单对象查询 */{
					// Non-relation requests need sortName, sortDir, pageNo, pageSize and objectID.
					// A missing one throws on toString and the request fails.
					String _sortName = _data.get("sortName").toString();
					String _sortDir = _data.get("sortDir").toString();
					int _pageNo = Integer.parseInt(_data.get("pageNo").toString());
					int _pageSize = Integer.parseInt(_data.get("pageSize").toString());
					int _objectID = Integer.parseInt(_data.get("objectID").toString());

					// searchCondition may be null, and the test below allows that. However, the
					// filter branches that call get on it for projectID require it to be present.
					Hashtable _condition = (Hashtable) _data.get("searchCondition");
					// Only for a simple object with a non-empty condition: non-blank request
					// values where2 and (owner2 replace the condition entries keyed objstat and
					// (owner. The keys keep their leading parenthesis exactly as written.
					if (_condition != null && _condition.size() != 0 && this.isSimpleObject(_objectID)) {
						String where2 = (String) _data.get("where2");
						if (where2 != null && where2.trim().length() != 0) {
							_condition.remove("objstat");
							_condition.put("objstat", _data.get("where2"));
						}
						String where3 = (String) _data.get("(owner2");
						if (where3 != null && where3.trim().length() != 0) {
							_condition.remove("(owner");
							_condition.put("(owner", _data.get("(owner2"));
						}
					}

					/* step.1 加载指定实体的定义信息 */
					WorkitemConfiguration _wic = new WorkitemConfiguration();
					WorkItem _witem = _wic.getWorkitem(_objectID);
					/* step.2 获取最近访问视图 */
					String viewFilter = (String) _data.get("viewFilter");
					if(viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = _dao.getLastViewFilter(_objectID, _userID);
					}
					if (viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = "listview";
					}
					// Unlike getWorkViewField, this branch always records the view, because
					// relation mode never reaches it.
					if (_dao.isHaveLastViewFilter(_objectID, _userID)) {
						_dao.updateLastViewFilter(_objectID, viewFilter, _userID);
					} else {
						_dao.insertLastViewFilter(_objectID, viewFilter, _userID);
					}

					/* step.3 获得字段数据 */
					WorkitemView _listField = _witem.getView(viewFilter);

					/* step.4 获得视图字典配置信息 */
					Hashtable _WorkItemConfig = _witem.getField();
					_listField.setEntityid(_objectID);

					// 得到我的工作自定义方案
					UserFilter uf = new UserFilter();
					Hashtable _filters = new Hashtable();

					String searchByFilterid = (String) _data.get("searchByFilterid");
					// The marker ralationobject is mapped to -1 so that Integer.parseInt below
					// succeeds. A null searchByFilterid still makes parseInt throw.
					if (searchByFilterid != null && searchByFilterid.equals("ralationobject")) {
						searchByFilterid = "-1";
					}

					/* step.4 解析过滤器 */
					int _filterType = EntityFilterParser.parseFilter(Integer.parseInt(searchByFilterid), _objectID);
					// Each filter is stored as a key plus an SQL fragment that starts with an
					// operator, which fits the key as its left side. An example is objstat with "
					// not in (...)".
					if (this.isSimpleObject(_objectID)) {
						// 当这是简单对象时
						if (_filterType == 0) {
							// 进行中
							String _statListString = "";
							// Without a projectID in the condition, rows are limited to those the
							// user owns or is listed for in simpobj_<objectID>_access, for example
							// simpobj_45_access. With a projectID, only the status test applies.
							if (_condition.get("projectID") == null) {
								_statListString = " not in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2) and (owner = '" + _userID
										+ "' or id in (select id from simpobj_" + _objectID + "_access where userid = '"
										+ _userID + "'))";
							} else {
								_statListString = " not in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2)";
							}
							
							_filters.put("objstat", _statListString);
						} else if (_filterType == 1) {
							// 已经结束
							String _statListString = "";
							// Same shape as type 0, but with in instead of not in over the
							// WORKPROCESS_STAT statuses whose flag is 2.
							if (_condition.get("projectID") == null) {
								_statListString = " in (select statid from WORKPROCESS_STAT where objectid = " + _objectID
										+ " and flag = 2) and (owner = '" + _userID
										+ "' or id in (select id from simpobj_" + _objectID + "_access where userid = '"
										+ _userID + "'))";
							} else {
								_statListString = " in (select statid from WORKPROCESS_STAT where objectid = " + _objectID
										+ " and flag = 2)";
							}
							_filters.put("objstat", _statListString);
						} else if (_filterType == 2) {
							// 我创建的
							_filters.put("owner", " = '" + _userID
									+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)");
						} else {
							/*
							 * 部门查询：先判断是否具有部门查询权限，没有权限则查不到任何记录；
							 * 有权限则查出用户所在部门及其下级部门，只显示这些部门的数据
							 */
							Vector deptStr = new Vector();
							// The department filter: any simple-object filter type other than 0, 1
							// or 2, negative values included, lands in this else.
							Vector deptStrSub = new Vector();
							// The IN list starts with -1, so it is never empty. With no permission
							// or no departments it stays (-1); with sub-departments 3 and 7 it
							// becomes (-1,3,7).
							StringBuffer strCond = new StringBuffer("(-1");

							// 查询当前用户所有的部门seqencekey
							String sqlDept = "select sequencekey from dpt_department "
									+ "where departmentid in(select departmentid from org_userworkdepartment where userid='"
									+ _userID + "' and delflag=0) and delflag=0";
							// 查询是否有部门查询权限
							String sqlflag = "select accesslevel from org_roleaccess where roleid in "
									+ "(select roleid from org_userroleinfo where userid='" + _userID
									+ "' and roleid in" + " (select roleid from org_role where roletypeid=8 and delflag=0)) and componentid = 80201";

							// The permission query runs first, and only when it returns a row are
							// the user's department sequence keys read. The row lookups below use
							// upper-cased column names as Hashtable keys.
							deptStr = dbm.executeQueryVector3(sqlflag);
							if (deptStr == null || deptStr.size() == 0) {
								// 无权限
							} else {
								deptStr = dbm.executeQueryVector3(sqlDept);
								if (deptStr == null || deptStr.size() == 0) {
									// 无部门
								} else/* 有部门数据 */{
									for (int i = 0; i < deptStr.size(); ++i) {
										String sequenceKey = ((Hashtable) deptStr.get(i)).get("sequencekey".toUpperCase()).toString();
										// A LIKE prefix match collects the department itself and
										// every department whose sequence key starts with its key;
										// for example, 0102 matches 0102 and 010203. When the
										// user's departments overlap, an ID can be appended twice,
										// which leaves the IN result unchanged.
										String sqlSubDept = "select departmentid from dpt_department "
												+ "where sequencekey like '" + sequenceKey + "%'";
										deptStrSub = new Vector();
										deptStrSub = dbm.executeQueryVector3(sqlSubDept);
										if (deptStrSub == null || deptStrSub.size() == 0) {
											// 无从部门
										} else/* 有从部门 */{
											for (int j = 0; j < deptStrSub.size(); ++j) {
												String dept = ((Hashtable) deptStrSub.get(j)).get("departmentid".toUpperCase()).toString();
												strCond = strCond.append(",").append(dept);
											}
										}
									}
								}
							}

							strCond = strCond.append(")");
							String _departCondition = "  in " + strCond.toString()
									+ " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)";
								
							// The department fragment is attached only outside relation loading.
							// The export branch attaches the same fragment with no such test.
							if(!"1".equals(str_loadmenudata)/*实体导航*/){
								_filters.put("departmentid", _departCondition);
							}
						}
					} else {
						// For full work items, the _rec table name comes from the entity
						// configuration. The manager check decides whether department-scope rows
						// are added to the user's own rows.
						WorkItem childConfig = new WorkitemConfiguration().getWorkitem(_objectID);
						boolean blnHasWorkitemMrg = WorkItemDAO.isWorkItemMgr(dbm, _objectID, _userID);
						if (_filterType == 0) {
							if (_condition.get("projectID") == null) {
								// Key 1 with " =1 and (...)" gives an always-true lead for the
								// visibility test. A row counts as the user's when the user owns
								// it, is assigned to it, or has a _rec row as opuser. With a
								// projectID, no filter is set for type 0.
								String _statListString = " =1 "
										+ " and (owner = '" + _userID + "'" + " or assignto = '" + _userID + "'"
										+ " or exists(select 1 from " + childConfig.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser=" + _userID + ")";
								// Managers also see rows whose department is one the user works
								// in, or lies under one. substr of the sub key, cut to the length
								// of d's key, must equal d's key, so d 01 covers sub 0103.
								if (blnHasWorkitemMrg)
								_statListString +=" or exists( select 1 from dpt_department d , dpt_department sub where"
											+ " substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" 
											+ "select 1 from org_userworkdepartment ud where ud.userid="+_userID+ " and ud.departmentid=d.departmentid)"
									        + " and sub.departmentid = a.departmentid)";
								// Closes the parenthesis opened after "and", in both the manager
								// and the non-manager case.
								_statListString+=" )";
								_filters.put("1", _statListString);
							}
						} else if (_filterType == 1) {
							String _statListString = "";
							if (_condition.get("projectID") == null) {
								// Type 1 keeps statuses outside the flag-2 set, and type 2 below
								// keeps those inside it. Both add the same visibility test as type
								// 0 when no projectID is given, and only the status test
								// otherwise.
								_statListString = " not in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2)"
										+ " and (owner = '" + _userID + "'" + " or assignto = '" + _userID + "'"
										+ " or exists(select 1 from " + childConfig.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="+ _userID
												+ ")";
								if (blnHasWorkitemMrg)
									_statListString +=" or exists( select 1 from dpt_department d , dpt_department sub where"
										+ " substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" 
										+ "select 1 from org_userworkdepartment ud where ud.userid="+_userID+ " and ud.departmentid=d.departmentid)"
										+ " and sub.departmentid = a.departmentid)";
								_statListString +=" )";
							} else {
								_statListString = " not in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2)";
							}
							_filters.put("objstat", _statListString);
						} else if (_filterType == 2) {
							String _statListString = "";
							if (_condition.get("projectID") == null) {
								_statListString = " in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2) and (owner = '" + _userID + "'" + " or assignto = '" + _userID + "'" +
												" or exists(select 1 from " + childConfig.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="+ _userID
												+ ")";
								if (blnHasWorkitemMrg)
									_statListString +=" or exists( select 1 from dpt_department d , dpt_department sub where"
										+ " substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" 
										+ "select 1 from org_userworkdepartment ud where ud.userid="+_userID+ " and ud.departmentid=d.departmentid)"
										+ " and sub.departmentid = a.departmentid)";
								_statListString +=" )";
							} else {
								_statListString = " in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2)";
							}
							_filters.put("objstat", _statListString);
						} else if (_filterType == 3) {
							// 我创建的
							_filters.put("owner", " = '" + _userID
									+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)");
						}else if (_filterType == 4) {
							// 我分配的
							_filters.put("assignto", " = '" + _userID
									+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)");
						} else if (_filterType == 5) {
							// 我执行的
							_filters.put("1", " = 1 and exists(select 1 from " + childConfig.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="+ _userID
									+ ")"
									+ " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)");

						}
					}
					// Only non-negative filter types are stored as the user's last used filter,
					// under the same 9-prefixed key as in getWorkViewField.
					if (_filterType >= 0) {
						uf.lastaccessedUserFilter(dbm, _userID, Integer.parseInt("9" + _objectID), searchByFilterid);
					}

					// Simple objects use the 2-suffixed DAO query. Both overloads receive the page
					// number and size, the extra filters and the raw data map.
					if (this.isSimpleObject(_objectID)) {
						_listWorkViewListData = _dao.getWorkViewListData2(_listField, _pageNo, _pageSize, _sortName,
								_sortDir, _WorkItemConfig, _condition, _filters,_data);
					} else {
						_listWorkViewListData = _dao.getWorkViewListData(_listField, _pageNo, _pageSize, _sortName,
								_sortDir, _WorkItemConfig, _condition, _filters,_data);
					}
				}

				HashMap map2 = new HashMap();
				map2.put("workViewListData", _listWorkViewListData);
				// Read after the query so the count belongs to it. In relation mode the DAO ran no
				// query, and this value is replaced just below.
				map2.put("rowTotal", _dao.getRowTotal());
				
				/* 实体关联加载时使用关联查询得到的总数 */
				if(str_loadmenudata.equals("1")){ 
					map2.put("rowTotal",_rowTotal);
				}
				
				_response.setData(map2);
				return _response;
			} else if (_action.equals("exportWorkViewListExcel")) {
				String str_loadmenudata = (String) _data.get("loadmenudata");
				//导出
				String _strExportExcelFile = "";
				// Export repeats the list branch's view and filter logic, with these differences:
				// fragments go straight into _condition instead of a separate map; the department
				// filter is added without a loadmenudata test; and the DAO overloads take no
				// paging, so every matching row is exported. Export does not record the last used
				// filter.
				if (str_loadmenudata.equals("1"))/* 实体关联 */{
					WorkItemServiceForRel workItemServiceForRel = new WorkItemServiceForRel();
					_strExportExcelFile = workItemServiceForRel.getWorkItemListDataForExcel(_request,dbm);
				}else/* 主导航,简单对象查询 */{
					String _sortName = _data.get("sortName").toString();
					String _sortDir = _data.get("sortDir").toString();
					int _objectID = Integer.parseInt(_data.get("objectID").toString());

					Hashtable _condition = (Hashtable) _data.get("searchCondition");
					if (_condition != null && _condition.size() != 0 && this.isSimpleObject(_objectID)) {
						String where2 = (String) _data.get("where2");
						if (where2 != null && where2.trim().length() != 0) {
							_condition.remove("objstat");
							_condition.put("objstat", _data.get("where2"));
						}
						String where3 = (String) _data.get("(owner2");
						if (where3 != null && where3.trim().length() != 0) {
							_condition.remove("(owner");
							_condition.put("(owner", _data.get("(owner2"));
						}
					}

					/* step.1 加载指定实体的定义信息 */
					WorkitemConfiguration _wic = new WorkitemConfiguration();
					WorkItem _witem = _wic.getWorkitem(_objectID);
					/* step.2 获取最近访问视图 */
					String viewFilter = (String) _data.get("viewFilter");
					if(viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = _dao.getLastViewFilter(_objectID, _userID);
					}
					if (viewFilter == null || viewFilter.trim().length() == 0) {
						viewFilter = "listview";
					}
					if (_dao.isHaveLastViewFilter(_objectID, _userID)) {
						_dao.updateLastViewFilter(_objectID, viewFilter, _userID);
					} else {
						_dao.insertLastViewFilter(_objectID, viewFilter, _userID);
					}

					/* step.3 获得字段数据 */
					WorkitemView _listField = _witem.getView(viewFilter);

					/* step.4 获得视图字典配置信息 */
					Hashtable _WorkItemConfig = _witem.getField();
					_listField.setEntityid(_objectID);

					new UserFilter();

					String searchByFilterid = (String) _data.get("searchByFilterid");
					if (searchByFilterid != null && searchByFilterid.equals("ralationobject")) {
						searchByFilterid = "-1";
					}

					/* step.4 解析过滤器 */
					int _filterType = EntityFilterParser.parseFilter(Integer.parseInt(searchByFilterid), _objectID);
					// Same filter types and fragments as the list branch, but merged into
					// _condition, so the query receives them together with the user's search
					// values.
					if (this.isSimpleObject(_objectID)) {
						// 当这是简单对象时
						if (_filterType == 0) {
							// 进行中
							String _statListString = "";
							if (_condition.get("projectID") == null) {
								_statListString = " not in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2) and (owner = '" + _userID
										+ "' or id in (select id from simpobj_" + _objectID + "_access where userid = '"
										+ _userID + "'))";
							} else {
								_statListString = " not in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2)";
							}
							// Writing here changes the searchCondition Hashtable held in the
							// request data and replaces any objstat value the user searched by. A
							// null condition throws at the projectID lookup above.
							_condition.put("objstat", _statListString);
						} else if (_filterType == 1) {
							// 已经结束
							String _statListString = "";
							if (_condition.get("projectID") == null) {
								_statListString = " in (select statid from WORKPROCESS_STAT where objectid = " + _objectID
										+ " and flag = 2) and (owner = '" + _userID
										+ "' or id in (select id from simpobj_" + _objectID + "_access where userid = '"
										+ _userID + "'))";
							} else {
								_statListString = " in (select statid from WORKPROCESS_STAT where objectid = " + _objectID
										+ " and flag = 2)";
							}
							_condition.put("objstat", _statListString);
						} else if (_filterType == 2) {
							// 我创建的
							_condition.put("owner", " = '" + _userID
									+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)");
						} else {
							Vector deptStr = new Vector();
							Vector deptStrSub = new Vector();
							StringBuffer strCond = new StringBuffer("(-1");

							// 查询当前用户所有的部门seqencekey
							String sqlDept = "select sequencekey from dpt_department "
									+ "where departmentid in(select departmentid from org_userworkdepartment where userid='"
									+ _userID + "' and delflag=0) and delflag=0";
							// 查询是否有部门查询权限
							String sqlflag = "select accesslevel from org_roleaccess where roleid in "
									+ "(select roleid from org_userroleinfo where userid='" + _userID
									+ "' and roleid in" + " (select roleid from org_role where roletypeid=8 and delflag=0)) and componentid = 80201";

							deptStr = dbm.executeQueryVector3(sqlflag);
							if (deptStr == null || deptStr.size() == 0) {
								// 无权限
							} else {
								deptStr = dbm.executeQueryVector3(sqlDept);
								if (deptStr == null || deptStr.size() == 0) {
									// 无部门
								} else/* 有部门数据 */{
									for (int i = 0; i < deptStr.size(); ++i) {
										String sequenceKey = ((Hashtable) deptStr.get(i)).get("sequencekey".toUpperCase()).toString();
										String sqlSubDept = "select departmentid from dpt_department "
												+ "where sequencekey like '" + sequenceKey + "%'";
										deptStrSub = new Vector();
										deptStrSub = dbm.executeQueryVector3(sqlSubDept);
										if (deptStrSub == null || deptStrSub.size() == 0) {
											// 无从部门
										} else/* 有从部门 */{
											for (int j = 0; j < deptStrSub.size(); ++j) {
												String dept = ((Hashtable) deptStrSub.get(j)).get("departmentid".toUpperCase()).toString();
												strCond = strCond.append(",").append(dept);
											}
										}
									}
								}
							}

							strCond = strCond.append(")");
							String _departCondition = "  in " + strCond.toString()
									+ "  and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)";

							// Stored under departmentid in _condition, replacing any departmentid
							// search value already there.
							_condition.put("departmentid", _departCondition);
						}
					} else {
						WorkItem childConfig = new WorkitemConfiguration().getWorkitem(_objectID);
						boolean blnHasWorkitemMrg = WorkItemDAO.isWorkItemMgr(dbm, _objectID, _userID);
						if (_filterType == 0) {
							if (_condition.get("projectID") == null) {
								String _statListString = " =1 "
										+ " and (owner = '" + _userID + "'" + " or assignto = '" + _userID + "'"
										+ " or exists(select 1 from " + childConfig.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser=" + _userID + ")";
								if (blnHasWorkitemMrg)									
								    _statListString +=" or exists( select 1 from dpt_department d , dpt_department sub where" 
									        + " substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" 
									        + "select 1 from org_userworkdepartment ud where ud.userid="+_userID+ " and ud.departmentid=d.departmentid)" 
									        + " and sub.departmentid = a.departmentid)";	
								
								 _statListString+=" )";
								_condition.put("1", _statListString);
							}
						} else if (_filterType == 1) {
							String _statListString = "";
							if (_condition.get("projectID") == null) {
								_statListString = " not in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2)"
										+ " and (owner = '" + _userID + "'" + " or assignto = '" + _userID + "'"
										+ " or exists(select 1 from " + childConfig.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="+ _userID
												+ ")";
								if (blnHasWorkitemMrg)
									_statListString+=" or exists( select 1 from dpt_department d , dpt_department sub where"
										+ " substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" 
										+ "select 1 from org_userworkdepartment ud where ud.userid="+_userID+ " and ud.departmentid=d.departmentid)"
										+ " and sub.departmentid = a.departmentid)";
								_statListString+=" )";
							} else {
								_statListString = " not in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2)";
							}
							_condition.put("objstat", _statListString);

						} else if (_filterType == 2) {
							String _statListString = "";
							if (_condition.get("projectID") == null) {
								_statListString = " in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2) and (owner = '" + _userID + "'" + " or assignto = '" + _userID + "'" +
												" or exists(select 1 from " + childConfig.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="+ _userID
												+ ")";
								if (blnHasWorkitemMrg)
									_statListString+=" or exists( select 1 from dpt_department d , dpt_department sub where"
										+ " substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(" 
										+ "select 1 from org_userworkdepartment ud where ud.userid="+_userID+ " and ud.departmentid=d.departmentid)"
										+ " and sub.departmentid = a.departmentid)";
								_statListString+=" )";
							} else {
								_statListString = " in (select statid from WORKPROCESS_STAT where objectid = "
										+ _objectID + " and flag = 2)";
							}
							_condition.put("objstat", _statListString);
						} else if (_filterType == 3) {
							// 我创建的
							_condition.put("owner", " = '" + _userID
									+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)");
						}else if (_filterType == 4) {
							// 我分配的
							_condition.put("assignto", " = '" + _userID
									+ "' and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)");
						} else if (_filterType == 5) {
							// 我执行的
							_condition.put("1", " = 1 and exists(select 1 from " + childConfig.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="+ _userID
									+ ")"
									+ " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "
									+ _objectID + " and flag = 2)");

						}
					}

					List list = new ArrayList();
					if (this.isSimpleObject(_objectID)) {
						// No page arguments, so the whole result list is held in memory for the
						// workbook.
						list = _dao.getWorkViewListData2(_listField, _sortName, _sortDir, _WorkItemConfig, _condition);
					} else {
						list = _dao.getWorkViewListData(_listField, _sortName, _sortDir, _WorkItemConfig, _condition);
					}

					// Builds the download folder path. replaceAll takes a regex, hence the doubled
					// escaping that matches one backslash, so a root of C:\app gives
					// C:/app/download/workItem.
					String _strPath = GlobalVariable.realRootPath.concat("/download");
					_strPath = _strPath.replaceAll("\\\\", "/");
					_strPath = _strPath + "/workItem";
					WorkItemExportExcel _workItemExportExcel = new WorkItemExportExcel();
					// The value exportExcel returns is sent back under fileName, together with the
					// relation-mode result when that path was taken.
					_strExportExcelFile = _workItemExportExcel.exportExcel(list, _strPath, _witem, viewFilter);
				}

				HashMap map = new HashMap();
				map.put("fileName", _strExportExcelFile);
				_response.setData(map);
				return _response;
			} else if (_action.equals("getWorkItem")) {
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());

				/* step.2 加载指定工作项实体的定义信息 */
				WorkitemConfiguration _wic = new WorkitemConfiguration();
				WorkItem _witem = _wic.getWorkitem(_objectID);

				/* step.3 获取视图字典配置信息 */
				Hashtable _workItemConfig = _witem.getField();

				WorkitemForm _wfForm = null;
				Hashtable _statExecUser = new Hashtable();

				/* step.4 获取表单定义信息 */
				if (_workItemID == 0) /* 新建 */
				{
					// A workItemID of 0 means a new item and uses the form named newform.
					// Otherwise the form is the one tied to the item's stored status, so the same
					// item shows a different form after a status change.
					_wfForm = _witem.getForm("newform");
				} else {
					String stat = _dao.getWorkItemStat(_objectID, _workItemID);
					_wfForm = _witem.getForm(_witem.getStatForm(stat).getName());
				}

				/* step.5 获取具体的工作项数据 */
				WorkitemForm _workItemData = new WorkitemForm();
				// Both data loading and the access lookup below split on simple objects. Simple
				// objects keep the default WorkitemAccess.
				if (!this.isSimpleObject(_objectID)) {
					_workItemData = _dao.getWorkItemData(_objectID, _workItemID, _wfForm, _workItemConfig);
				} else {
					_workItemData = _dao.getWorkItemData2(_objectID, _workItemID, _wfForm, _workItemConfig);
				}

				/* step.6 获取对象状态和对象类型列表数据 */
				WorkFlowDAO _wfDao = new WorkFlowDAO();
				ArrayList _statuslist = _wfDao.getStatuslist(dbm, String.valueOf(_objectID));
				ArrayList _typelist = _wfDao.getTypelist(dbm, String.valueOf(_objectID));

				/* step.7 获取工作项权限信息 */
				WorkitemAccess wa = new WorkitemAccess();
				if (!this.isSimpleObject(_objectID)) {
					// projectID is passed empty, so getAccess takes its no-project paths.
					// workItemID 0 becomes the string "0", not an empty string, so even a new item
					// goes through the path with an item ID.
					wa = this.getAccess(dbm, _objectID, "", String.valueOf(_workItemID), _userID);
				}

				/* step.8 获取对象类型以及状态的定义信息 */
				Hashtable initStatCfg = new Hashtable(); // 保存初始状态的定义信息
				Hashtable statCfgList = new Hashtable(); // 保存所有状态的定义信息

				/* step.8.1 创建工作项动态权限类对象 */
				VPStatUserUtil vputil = new VPStatUserUtil(dbm, _userID);

				/* step.8.2 获取对象类型列表信息，默认获取第一个对象类型 */
				int _defaultTypeID = 0;
				// Despite its name, _defaultTypeID holds the default status ID of the first type
				// in the list. With no types it stays 0.
				if (_typelist.size() > 0) {
					TypeVO typevo = (TypeVO) _typelist.get(0);
					_defaultTypeID = typevo.getDefaultstatid();
				}

				/* step.8.3 获取状态列表,构造所有状态的定义信息 */
				for (int i = 0; i < _statuslist.size(); i++) {
					StatusVO statvo = (StatusVO) _statuslist.get(i);
					// The per-status user definition comes from the VPStatUserUtil built for the
					// current user.
					StatUserDefVO statvo2 = vputil.getStatUser(_objectID, statvo.getStatid());

					Hashtable tmpstat = new Hashtable();
					tmpstat.put("statCfg", statvo2);
					if (statvo2.getInitusertype() == 1) /* 指定初始执行人 */
					{
						// Only init user type 1 gets a name lookup; other types leave
						// statCfgUserName absent from the wrapper.
						String userSql = "select username from org_userinfo where userid = " + statvo2.getInituserid();
						String username = dbm.executeQueryString(userSql);
						tmpstat.put("statCfgUserName", username);
					}

					if (statvo.getStatid() == _defaultTypeID) /* 默认对象类型下,默认状态的定义 */
					{
						initStatCfg = tmpstat;
					}
					statCfgList.put(String.valueOf(statvo.getStatid()), tmpstat);
				}
				Vector roleVector = new Vector();
				Vector simpobjRoleVector = new Vector();
				if (this.isSimpleObject(_objectID)) {

					// The role category ID is the entity ID with 01 appended as text, so objectID
					// 12 gives 1201.
					String simpobjRoleCatgid = "" + _objectID + "01";
					roleVector = _dao.getRoleList(dbm, simpobjRoleCatgid);
					// The role list and the item's role access are loaded only for simple objects;
					// full work items send empty vectors.
					simpobjRoleVector = _dao.getSimpobjRoleAccess(dbm, _objectID, _workItemID);

				}

				HashMap map = new HashMap();
				// An empty initStatCfg means no status matched the default status ID, for example
				// when no types are configured, and the request fails with the configuration
				// message.
				if (initStatCfg == null || initStatCfg.size() == 0) {
					throw new Exception("状态和类别必须配置，请联系管理员检查状态和类别是否已经配置！");
				} else {
					String loadmenudata = _data.get("loadmenudata").toString();

					// In relation mode, the data loaded above is replaced by the mapped form from
					// DoEntityFieldMapping. It is built from the form definition and the relation
					// parameters eid, relationid, iid and isMainEntity, all of which must be
					// present.
					if ("1".equals(loadmenudata)) {
						/* 实体关联加载时，对表单数据进行外键映射处理 */
						DoEntityFieldMapping deFieldMapping = new DoEntityFieldMapping();
						String eid = _data.get("eid").toString();
						String relationid = _data.get("relationid").toString();
						String iid = _data.get("iid").toString();
						String isMainEntity = _data.get("isMainEntity").toString();
						_workItemData = deFieldMapping.getEntityFieldMappingForm(_wfForm, dbm, _workItemConfig, "" + _objectID,
								eid, relationid, iid,isMainEntity);
					}

					map.put("access", wa);
					map.put("statlist", _statuslist);
					map.put("typelist", _typelist);
					map.put("workItemData", _workItemData);
					map.put("fieldConfig", _workItemConfig);
					map.put("statCfgList", statCfgList);
					map.put("initStatCfg", initStatCfg);
					map.put("roleVector", roleVector);
					map.put("simpobjRoleVector", simpobjRoleVector);
					
					if ("1".equals(loadmenudata)) {
						// 显示实体导航的实体信息
						map.put("simpobj", EntityUtils.getSimpobjInfo(_data.get("eid")
								.toString(), _data.get("iid").toString(),
								_data.get("relationid").toString(), dbm));
					}

					_response.setData(map);
					return _response;
					
				}
			} else if (_action.equals("getPreviewForm")) {
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				String _formName = _data.get("formName").toString();
				/* step.1 加载指定工作项实体(从预览配置分类中获取)的定义信息 */
				WorkitemConfiguration _wic = new WorkitemConfiguration();
				// Preview loads the definition through getPreviewWorkitem with this connection
				// instead of getWorkitem. It returns the named form as defined, with no item data.
				WorkItem _witem = _wic.getPreviewWorkitem(this.dbm, _objectID);
				/* step.2 获取视图字典配置信息 */
				Hashtable _workItemConfig = _witem.getField();

				WorkitemForm _wItemForm = null;
				/* step.3 获取表单定义信息 */
				_wItemForm = _witem.getForm(_formName);

				HashMap map = new HashMap();
				map.put("workItemData", _wItemForm);
				map.put("fieldConfig", _workItemConfig);
				_response.setData(map);

				return _response;
			} else if (_action.equals("getWorkItemChangeStat") || _action.startsWith("getWorkItemChangeStatForsimp")) {
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());

				/* step.2 加载指定工作项实体的定义信息 */
				WorkitemConfiguration _wic = new WorkitemConfiguration();
				WorkItem _witem = _wic.getWorkitem(_objectID);

				// The configuration is validated before transitions are listed. A new item needs
				// an objtype field in the form for this history version, and a full work item also
				// needs assignto. An existing item needs a stored status that has a form.
				// startsWith lets any action name beginning with the simple variant share this
				// branch.
				if (_workItemID == 0) /* 新建 */
				{
					boolean statusflag = _dao.getFormType(_objectID, "objtype", _witem.hisver);
					if (!statusflag) {
						throw new Exception("表单中至少需要配置预定义字段中的[类别]属性");
					}

					// 新建对象，查看是否配置了执行人（强制）
					if (!this.isSimpleObject(_objectID)) {
						statusflag = _dao.getFormType(_objectID, "assignto", _witem.hisver);
						if (!statusflag) {
							throw new Exception("表单中至少需要配置预定义字段中的[分配给]属性");
						}
					}
				} else {
					String stat = _dao.getWorkItemStat(_objectID, _workItemID);
					if (stat == null) {
						throw new Exception("没有获取到当前对象的状态");
					}

					if (_witem.getStatForm(stat) == null) {
						throw new Exception("当前对象的状态缺少对应的表单");
					}
				}

				/* step.3 获取工作项的状态改变列表 */
				List _changeStatList = _dao.getChangeStat(_objectID, _workItemID);

				/* step.4 获取工作项改变状态的权限信息 */
				WorkitemAccess wa = new WorkitemAccess();

				{
					/* step.4.1 普通实体的工作项权限加载确认 */
					if (!this.isSimpleObject(_objectID)) {
						// Full work items take projectID from the request, so that key must be
						// present. A new item's ID 0 is passed on as the string "0".
						String projectID = _data.get("projectID").toString();
						wa = this.getAccess(dbm, _objectID, projectID, String.valueOf(_workItemID), _userID);
					} else {
						if (_action.startsWith("getWorkItemChangeStatForsimp")) {
							// The simple variant reports the raw display flag, without the minimum
							// level that accessCheck enforces elsewhere.
							simObjFlag = this.getDisplayFlag();
						}
					}
				}

				HashMap map = new HashMap();
				map.put("access", wa);
				// displayFlag is 0 except for the simple variant on a simple object.
				map.put("statList", _changeStatList);
				map.put("displayFlag", simObjFlag);

				_response.setData(map);
				return _response;
			} else if (_action.equals("addWorkItem")) {
				/* step.1 获取待新建的工作项 */
				WorkItemFormVO wfVO = (WorkItemFormVO) _data.get("workItemForm");
				int _workItemID=0;
				// Creation must run first, because the new ID from either DAO call is used by the
				// relation link and the indicator step below.
				if (this.isSimpleObject(wfVO.getEntityID())) {
					/* step.2 工作项新建 */
					_workItemID = _dao.addWorkItem2(wfVO, _userID);

				} else {
					/* step.2 工作项新建 */
					 _workItemID = _dao.addWorkItem(wfVO, _userID);
				}
				String loadmenudata = _data.get("loadmenudata").toString();
				// In relation mode, the new item is linked under relation relationid to the master
				// instance given by mentityid and mentityinstid. All three values are parsed with
				// Integer.valueOf.
				if ("1".equals(loadmenudata)) {
					String mentityid = _data.get("mentityid").toString();
					String mentityinstid = _data.get("mentityinstid").toString();
					String relationID = _data.get("relationid").toString();
					EntityRelationManageDAO enDAO = new EntityRelationManageDAO();
					enDAO.addIR(dbm, Integer.valueOf(relationID), Integer.valueOf(mentityid), Integer.valueOf(mentityinstid), _workItemID);
				}
				//新建WBS项目触发指标计算
				if (wfVO.getEntityID() == 92) {
					// Published with the ID returned by the create call, after any relation link
					// has been added.
					ProjectIndicator indicator = new ProjectIndicator(dbm);
					indicator.publish(_workItemID, 8);
				}

				HashMap _resData = new HashMap();
				_resData.put("workItemID", _workItemID);
				_response.setData(_resData);
				return _response;
			} else if (_action.equals("uptWorkItem")) {
				/* step.1 获取待更新的工作项 */
				WorkItemFormVO wfVO = (WorkItemFormVO) _data.get("workItemForm");

				/* step.2 工作项更新 */
				_dao.uptWorkItem(wfVO, _userID);
				//更新WBS项目触发指标计算
				if (wfVO.getEntityID() == 92) {
					ProjectIndicator indicator = new ProjectIndicator(dbm);
					indicator.publish(wfVO.getWorkItemID(), 8);
				}
				HashMap _resData = new HashMap();
				// Returned as a string, whereas addWorkItem returns the ID as a number.
				_resData.put("workItemID", String.valueOf(wfVO.getWorkItemID()));
				_response.setData(_resData);
				return _response;
			} else if (_action.equals("addWorkItemRemark")) {
				/* step.1 获取待更新的工作项 */
				WorkItemFormVO wfVO1 = (WorkItemFormVO) _data.get("workItemForm");

				/* step.2 工作项备注信息新增 */
				String instsql = _dao.addWorkItemRemark(wfVO1);
				// The DAO only builds the insert statement, and it is executed here on the shared
				// connection, so the DAO call must come first.
				dbm.insert(instsql);

				HashMap _resData1 = new HashMap();
				_response.setData(_resData1);
				return _response;
			} else if (_action.equals("uptWorkItemRemark")) {
				/* step.1 获取待更新的工作项 */
				WorkItemFormVO wfVO2 = (WorkItemFormVO) _data.get("workItemForm");

				/* step.2 工作项备注信息更新 */
				_dao.uptWorkItemRemark(wfVO2, _userID);

				HashMap _resData2 = new HashMap();
				_response.setData(_resData2);
				return _response;
			} else if (_action.equals("uptWorkItemStat")) {
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());
				int _statID = Integer.parseInt(_data.get("statID").toString());
				// Two user IDs reach the DAO: the caller from the request's user info, and this
				// userID parameter from the data map, passed alongside it.
				int _userID1 = Integer.parseInt(_data.get("userID").toString());
				String _remark = _data.get("remark").toString();
				String opName = _data.get("opName").toString();

				/* step.2 更新对象的状态到指定状态 */
				_dao.uptWorkItemStat(_objectID, _workItemID, _statID, _userID, _request.getUserInfo().getUserName(),
						_userID1, _remark, opName);

				HashMap _resData3 = new HashMap();
				_response.setData(_resData3);
				return _response;
				
			} else if (_action.equals("getWorkItemStatData")) {
				/* step.1 获取参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());
				int _statID = Integer.parseInt(_data.get("statID").toString());

				/* step.1 加载指定工作项实体的定义信息 */
				WorkitemConfiguration _wic = new WorkitemConfiguration();
				WorkItem _witem = _wic.getWorkitem(_objectID);

				String _currentStat = _dao.getWorkItemStat(_objectID, _workItemID);
				_witem.getStatForm(_currentStat);

				/* step.3 获取被状态名称并获取指定的用户 */
				String sname = _dao.getStatName(_objectID, _statID);
				UserInfo ui = _dao.getStatUserInfo(_objectID, _workItemID, _statID);

				/* step.4 获取被状态的初始执行人 */
				VPStatUserUtil vputil = new VPStatUserUtil(dbm, _userID);

				// The definition is fetched for the target status given by statID, not for the
				// item's current status.
				StatUserDefVO vo = vputil.getStatUser(_objectID, _statID);

				/* step.5 构造 stat, stat-cfg 等相关信息 */
				Hashtable tmpstat = new Hashtable();
				tmpstat.put("statCfg", vo);
				// A user already recorded for this item and status takes precedence. Otherwise a
				// type-1 initial user from the status definition is used, and if there is none
				// both fields are set to empty strings. getUserID must not return null for equals
				// to run.
				if (!ui.getUserID().equals("")) {
					tmpstat.put("statCfgUserID", ui.getUserID());
					tmpstat.put("statCfgUserName", ui.getUserName());
				} else {
					if (vo.getInitusertype() == 1) {
						String userSql = "select username from org_userinfo where userid = " + vo.getInituserid();
						String username = dbm.executeQueryString(userSql);
						tmpstat.put("statCfgUserID", String.valueOf(vo.getInituserid()));
						tmpstat.put("statCfgUserName", username);
					} else {
						tmpstat.put("statCfgUserID", "");
						tmpstat.put("statCfgUserName", "");
					}
				}

				HashMap _resData4 = new HashMap();
				_resData4.put("statName", sname);
				_resData4.put("statCfg", tmpstat);
				_response.setData(_resData4);
				return _response;
				
			} else if (_action.equals("delWorkItem")) {
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				List _workItemIDList = (List) _data.get("workItemIDList"); //参数为数组

				String loadmenudata = _data.get("loadmenudata").toString();
				// Relation mode deletes only the relation rows that link each listed item to
				// entityid and entityinstid, one call per item, and leaves the items in place.
				// Otherwise the items themselves are deleted in one DAO call.
				if ("1".equals(loadmenudata)) {
					String entityid = _data.get("entityid").toString();
					String entityinstid = _data.get("entityinstid").toString();
					String relationid = _data.get("relationid").toString();
					//删除实体关联关系
					EntityRelationManageDAO enDAO = new EntityRelationManageDAO();
					for (int i = 0; i < _workItemIDList.size(); i++) {
						enDAO
								.delIRs(dbm, Integer.valueOf(relationid), Integer.valueOf(entityid), Integer
										.valueOf(entityinstid), _workItemIDList.get(i).toString());
					}
				} else {
					/* step.2 删除指定的工作项 */
					_dao.delWorkItem(String.valueOf(_objectID), _workItemIDList);
				}
				
				HashMap _resData5 = new HashMap();
				_response.setData(_resData5);
				return _response;
			} else if (_action.equals("getSearchWorkItem")) {
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());

				/* step.2 加载指定工作项实体的定义信息 */
				WorkitemConfiguration _wic = new WorkitemConfiguration();
				WorkItem _witem = _wic.getWorkitem(_objectID);
				/* step.3 获取视图字典配置信息 */
				Hashtable _workItemConfig = _witem.getField();

				/* step.4 获取表单定义信息 */
				WorkitemForm _wfForm = _witem.getForm("searchform");
				// Every field value in the search form is reset to an empty string before the form
				// is returned, so it starts blank.
				List _sectionList = _wfForm.getSections();
				for (int i = 0; i < _sectionList.size(); ++i) {
					WorkitemFormSection section = (WorkitemFormSection) _sectionList.get(i);
					List _fieldList = section.getFieldList();
					for (int j = 0; j < _fieldList.size(); ++j) {
						WorkitemFormField field = (WorkitemFormField) _fieldList.get(j);
						field.setValue("");
					}
				}

				/* step.5 获取对象状态和对象类型列表数据 */
				WorkFlowDAO _wfDao = new WorkFlowDAO();
				// Status and type lists are loaded the same way as in getWorkItem.
				ArrayList _statuslist = _wfDao.getStatuslist(dbm, String.valueOf(_objectID));
				ArrayList _typelist = _wfDao.getTypelist(dbm, String.valueOf(_objectID));

				HashMap map = new HashMap();
				map.put("statlist", _statuslist);
				map.put("typelist", _typelist);
				map.put("workItemData", _wfForm);
				map.put("fieldConfig", _workItemConfig);
				_response.setData(map);
				return _response;
			} else if (_action.equals("getWorkItemFile")) {
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());
				String _sortName = _data.get("sortName").toString();
				String _sortDir = _data.get("sortDir").toString();
				int _pageNo = Integer.parseInt(_data.get("pageNo").toString());
				int _pageSize = Integer.parseInt(_data.get("pageSize").toString());

				/* step.2 获取指定工作项的附件 */
				List _fileList = _dao.getWorkItemFile(_objectID, _workItemID, _pageNo, _pageSize, _sortName, _sortDir);

				HashMap map = new HashMap();
				map.put("fileList", _fileList);
				// Read after getWorkItemFile, so it reports that query's total.
				map.put("rowTotal", _dao.getRowTotal());
				_response.setData(map);
				return _response;
			} else if (_action.equals("uploadWorkItemFile")) {
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());

				// fileInfo and upload are cast from the data map; systemPath is passed to the DAO
				// as the storage path.
				FIleInfoVO fileVO = (FIleInfoVO) _data.get("fileInfo");
				FormFile _upload = (FormFile) _data.get("upload");
				String _path = _data.get("systemPath").toString();

				// Names longer than 255 characters are refused before anything is stored; a null
				// original name passes this check.
				if (fileVO.getOriginalFileName() != null && fileVO.getOriginalFileName().length() > 255) {
					_response.setRetMsg("该文件名过长,不能上传");
					_response.setFailFlag(true);
					return _response;
				}

				/* step.2 工作项文件新增 */
				_dao.addWorkItemFile(_objectID, _workItemID, fileVO, _upload, _path);

				HashMap _resDate8 = new HashMap();
				_response.setData(_resDate8);
				return _response;
			} else if (_action.equals("delWorkItemFile")) {
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());
				List _fileInfoIDList = (List) _data.get("fileInfoIDList");

				/* step.2 删除指定文件 */
				_dao.delWorkItemFile(_objectID, _workItemID, _fileInfoIDList);

				HashMap _resData9 = new HashMap();
				_response.setData(_resData9);
				return _response;
			} else if (_action.equals("getWorkItemAccess") || _action.startsWith("getWorkItemAccessForsimp")) {
				// Only the simple variant requires a display flag of at least 1. A lower flag
				// throws CommandException, which is reported as a failed response.
				if (_action.startsWith("getWorkItemAccessForsimp")) {
					simObjFlag = this.accessCheck(1);
				}

				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				String _projectID = _data.get("projectID").toString();
				String _workItemID = _data.get("workItemID").toString();

				// 不做权限判断，返回默认权限
				WorkitemAccess wa = new WorkitemAccess();
				// Both variants return a default WorkitemAccess. objectID is still parsed, so a
				// non-numeric value fails the request.
				HashMap map = new HashMap();
				map.put("access", wa);
				map.put("displayFlag", simObjFlag);
				_response.setData(map);
				return _response;
			} else if (_action.equals("getTsAccess")) {

				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				String _projectID = _data.get("projectID").toString();
				String _workItemID = _data.get("workItemID").toString();


				WorkitemAccess wa = new WorkitemAccess();	

				HashMap map9 = new HashMap();
				map9.put("access", wa);
				// displayFlag is fixed at 2 here instead of being read from getDisplayFlag.
				map9.put("displayFlag", 2);

				_response.setData(map9);
				return _response;
			} else if (_action.equals("getTransformInfo")) {
				// ChangeDAO reads the item's transform list and planned workload, keyed by string
				// IDs.
				ChangeDAO cdao = new ChangeDAO(dbm);

				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());

				WorkItemInfoVO witemvo = new WorkItemInfoVO();
				// Entity IDs from 500 up to 999 use getWorkItemInfo3 whether or not they are
				// simple objects. IDs below 500, or 1000 and above, split on isSimpleObject.
				if (_objectID >= 500 && _objectID < 1000) {
					witemvo = _dao.getWorkItemInfo3(_objectID, _workItemID);
				} else {
					if (this.isSimpleObject(_objectID)) {
						witemvo = _dao.getWorkItemInfo2(_objectID, _workItemID);
					} else {
						witemvo = _dao.getWorkItemInfo(_objectID, _workItemID);
					}
				}

				/* step.1 查询转换数据 */
				ArrayList originalList = cdao.getTransformList(String.valueOf(_workItemID), String.valueOf(_objectID));
				HashMap plan = cdao.getPlanworkload(String.valueOf(_workItemID), String.valueOf(_objectID));
				/* step.2 查询系统参数表中单位工时量 */
				String str = "select convertflag from cfg_system";
				// A single integer from cfg_system, sent back as the string convertflag.
				int workflag = dbm.executeQueryInt(str);
				/* step.3 获取对象状态列表数据 */
				WorkFlowDAO _wfDao = new WorkFlowDAO();
				ArrayList _statuslist = _wfDao.getStatuslist(dbm, String.valueOf(_objectID));

				HashMap map2 = new HashMap();
				map2.put("originalList", originalList);
				map2.put("convertflag", String.valueOf(workflag));
				map2.put("workItemInfo", witemvo);
				map2.put("plan", plan);
				map2.put("statlist", _statuslist);
				_response.setData(map2);
				return _response;
			} else if (_action.equals("getWorkItemInfo")) {
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());

				WorkItemInfoVO witemvo = new WorkItemInfoVO();
				if (_objectID >= 500 && _objectID < 1000) {
					witemvo = _dao.getWorkItemInfo3(_objectID, _workItemID);
				} else {
					if (this.isSimpleObject(_objectID)) {
						witemvo = _dao.getWorkItemInfo2(_objectID, _workItemID);
					} else {
						witemvo = _dao.getWorkItemInfo(_objectID, _workItemID);
					}
				}

				HashMap map3 = new HashMap();
				map3.put("workItemInfo", witemvo);
				_response.setData(map3);
				return _response;
			} else if (_action.equals("delWorkItemTransform")) {
				// Cast to ArrayList, so any other List implementation in delList throws
				// ClassCastException.
				ArrayList delList = (ArrayList) _data.get("delList");
				ChangeDAO cdao = new ChangeDAO(dbm);
				/* 删除转换数据 */
				cdao.delTransformInfo(delList);
				HashMap map4 = new HashMap();
				_response.setData(map4);
				return _response;
			} else if (_action.equals("getAssigntoInfo")) {
				/* 获取当前状态的初始分配人 */
				VPStatUserUtil vputil = new VPStatUserUtil(dbm, _userID);
				/* step.1 获取请求参数 */
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				int _workItemID = Integer.parseInt(_data.get("workItemID").toString());
				/* step.2 查询当前状态 */
				String stat = "select objstat from workitem_" + _objectID + " where id = " + _workItemID;
				int statid = dbm.executeQueryInt(stat);

				/* step.3 根据当前状态获取该状态分配人（初始） */
				StatUserDefVO vo = vputil.getStatUser(_objectID, statid);

				Hashtable statCfg = new Hashtable();
				statCfg.put("statCfg", vo);

				// Only init user type 1 gets a name lookup; other types send an empty name. The
				// reply nests the statCfg Hashtable inside another map under the same key.
				if (vo.getInitusertype() == 1) {
					String userSql = "select username from org_userinfo where userid = " + vo.getInituserid();
					String username = dbm.executeQueryString(userSql);
					statCfg.put("statCfgUserName", username);
				} else {
					statCfg.put("statCfgUserName", "");
				}
				HashMap statCfg1 = new HashMap();
				statCfg1.put("statCfg", statCfg);
				_response.setData(statCfg1);
				return _response;
			} else if (_action.equals("getStatUserList")) {
				int _objectID = Integer.parseInt(_data.get("objectID").toString());
				// Read from objtype and passed as the type to both DAO lookups below. statList is
				// compared against status IDs as strings.
				int oldStat = Integer.parseInt(_data.get("objtype").toString());

				List statList = _dao.getStatListByType(_objectID, oldStat);
				String oldStatid = _dao.getStatByType(_objectID, String.valueOf(oldStat));
				VPStatUserUtil vputil = new VPStatUserUtil(dbm, _userID);
				List allStatList = new ArrayList(0);
				allStatList = vputil.getStatSetUserList(_objectID);
				List filterList = new ArrayList(0);
				// Keeps every configured status in statList except the type's own status. For
				// unselected entries with a non-zero user ID, the user name is filled in before
				// the entry is kept.
				for (int i = 0; i < allStatList.size(); i++) {
					StatUserExecVO vo = (StatUserExecVO) allStatList.get(i);
					if (oldStatid.equals(String.valueOf(vo.getStatid()))) {
						continue;
					}
					if (statList.contains(String.valueOf(vo.getStatid()))) {
						if (vo.getSeltype() == StatUserExecVO.SELTYPE_UNSEL) {
							if (vo.getUserid() != 0) {
								String userSql = "select username from org_userinfo where userid = " + vo.getUserid();
								String username = dbm.executeQueryString(userSql);
								vo.setUsername(username);
							}
						}
						filterList.add(vo);
					}
				}

				HashMap statCfg1 = new HashMap();
				statCfg1.put("statUserList", filterList);
				_response.setData(statCfg1);
				return _response;
			}
			
			// Reached only when no action name matched.
			_response.setRetMsg("此命令不存在");
			_response.setFailFlag(true);
			return _response;

		} catch (Exception _ex) {
			// A message containing the Oracle ORA-00904 text is replaced by a hint about
			// publishing the related entity's new features. Any other message, possibly null, is
			// returned unchanged.
			if(_ex.getMessage() != null && _ex.getMessage().indexOf("java.sql.SQLException: ORA-00904")!=-1){
			_response.setRetMsg("请确保您所关联的实体新特性已经发布！");
			}else {
				_response.setRetMsg(_ex.getMessage());
			 }
			_response.setFailFlag(true);
			return _response;
		}
		
	}

	/**
	 * 获取工作项的权限信息
	 * @param personalInfoDBM
	 *            数据库连接
	 * @param _objectID 实体ID
	 * @param projectID 项目ID
	 * @param _workItemID 工作项ID
	 * @param _userID 用户ID
	 * @return 工作项的权限信息
	 * @exception Exception
	 */
	private WorkitemAccess getAccess(DBManager personalInfoDBM, int _objectID, String projectID, String _workItemID,
			int _userID) throws Exception {
		WorkitemAccess wa = null;
		try {
			// Four paths. With an empty item ID, the no-project case asks getWorkitemInfo with
			// item -1, and the project case asks getWorkitemList for that project. A non-empty
			// item ID is parsed and sent to getWorkitemInfo, with the extra project argument when
			// a project is given. A non-numeric item ID or project throws.
			if (_workItemID.equals("")) /* get all my access that can constrained by update project */
			{
				if (projectID.equals("")) /* create wi without project */
				{
					wa = WorkitemAccessCtl.getWorkitemInfo(personalInfoDBM, _userID, -1, _objectID);
				} else /* create wi with project */
				{
					wa = WorkitemAccessCtl.getWorkitemList(personalInfoDBM, _userID, Integer.parseInt(projectID),
							_objectID);
				}
			} else /* update workitem */ {
				if (projectID.equals("")) /* update wi without project */
				{
					wa = WorkitemAccessCtl.getWorkitemInfo(personalInfoDBM, _userID, Integer.parseInt(_workItemID),
							_objectID);
				} else /* update wi with project */
				{
					wa = WorkitemAccessCtl.getWorkitemInfo(personalInfoDBM, _userID, Integer.parseInt(_workItemID),
							_objectID, "project");
				}
			}

		} catch (Exception e) {
			throw e;
		}
		return wa; /* return to control */
	}

	/**
	 * 简单对象权限验证
	 * @param accessLevel 具备的权限级别
	 */
	private int accessCheck(int accessLevel) throws CommandException {
		// Compares the display flag from getDisplayFlag with the required level. With level 1, a
		// flag of 0 throws, and a flag of 1 or above is returned to the caller.
		int iaccessFlag = this.getDisplayFlag();

		if (iaccessFlag < accessLevel) {
			throw new CommandException("没有足够的权限！");
		}
		return iaccessFlag;
	}

}
