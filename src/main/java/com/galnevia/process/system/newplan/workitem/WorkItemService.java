/*
 * Serves work-item requests through one entry point: service reads the action name and the request
 * data map, runs the matching branch and returns its results as a HashMap inside a
 * CommandResponse. Branches work over the database manager dbm, which this class uses but does not
 * declare, and each call builds one fresh WorkItemDAO plus the configuration, workflow and access
 * helpers it needs. The list, count and export branches first turn a filter base number into
 * operator-first SQL fragments, with separate rules for simple objects and for workitem entities,
 * and pass them to the DAO in condition tables. The add, update and non-relation delete branches
 * fill an ObjectOperationRecordVO that is processed after the response data is set. Any exception
 * inside the dispatch becomes a failed response carrying a message.
 */
package com.galnevia.process.system.newplan.workitem;

import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.entity.EntityComponent;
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
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCAccessJoinSQL;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.org.dao.RoleManageDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.newplan.config.dao.NewPlanWorkitemConfigDao;
import com.galnevia.process.system.newplan.config.vo.NewPlanWorkiteminfoVo;
import com.galnevia.process.system.newplan.dao.NewPlanTimeSheetDao;
import com.galnevia.process.system.newplan.dao.TotalTimelengthDAO;
import com.galnevia.process.system.newplan.vo.GetSequencekey;
import com.galnevia.process.system.newplan.workitem.bean.WorkItemExportExcel;
import com.galnevia.process.system.newplan.workitem.dao.WorkItemDAO;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;
import com.galnevia.process.system.workflow.dao.VariDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.system.workitem.SimpleObjectSearchConditionParser;
import com.galnevia.process.system.workitem.WorkItemSearchConditionParser;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.workitem.auth.VocationAccessCtl;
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
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;
import org.apache.struts.upload.FormFile;

/**
 * Its only field is the static logger, so every request builds its own DAOs and helpers and no
 * state is carried between calls through this class's own members.
 */
public class WorkItemService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(WorkItemService.class.getName());
	
	/**
	 * Delegates to EntityUtils; service asks this several times within one action, and the choice
	 * between the simple-object code path and the workitem code path hangs on its answer each
	 * time.
	 */
	private boolean isSimpleObject(int eid) throws SQLException, Exception {
		return EntityUtils.isSimpleObject(eid);
	}

	/**
	 * Dispatches on the action name with an if/else chain of exact matches, except the two
	 * "Forsimp" variants, which also accept any longer name starting with that prefix; each branch
	 * puts its result map into the response with setData.
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest crequest = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String actionName = crequest.getActionName();
		// A blank or missing action name fails at once, before the try block, so no DAO is built
		// and no operation record is processed.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		// Parsed outside the try block, so a non-numeric user id surfaces as an unchecked
		// NumberFormatException to the caller instead of as a failed response.
		int userID = Integer.parseInt(crequest.getUserInfo().getUserID());

		HashMap data = crequest.getData();

		// The record VO is filled only by addWorkItem, uptWorkItem and non-relation delWorkItem,
		// yet the catch block and the relation-mode delete still pass it to doProcess with
		// whatever fields it holds.
		ObjectOperationRecordVO objOprRecVO = new ObjectOperationRecordVO();
		ObjectOperationRecordProcess objOprRecProc = new ObjectOperationRecordProcess();

		try {

			// One DAO serves the whole call; getRowTotal is read after the list queries, so it
			// reflects the last paged query made on this same instance.
			WorkItemDAO dao = new WorkItemDAO(dbm);

			// Stays 0 unless the getWorkViewFieldForsimp action replaces it with the checked
			// display level; getWorkItemChangeStat returns this variable, so there it is 0.
			int displayFlag = 0;

			if (actionName.equals("getWorkViewField") || actionName.equals("getWorkViewFieldForsimp")) { // 获取视图字段信息、视图过滤器列表、当前视图、自定义过滤器列表、字段配置

				// accessCheck(1) throws a CommandException when the inherited display flag is
				// below 1; the catch block turns that into a failed response, so a user with level
				// 0 gets no view data at all.
				if (actionName.equals("getWorkViewFieldForsimp")) {
					displayFlag = accessCheck(1);
				}

				// A missing or non-numeric objectID throws here, and the catch block reports the
				// exception message as the failure text.
				int eid = Integer.parseInt(data.get("objectID").toString());// 实体id
				WorkitemConfiguration config = new WorkitemConfiguration();
				WorkItem wi = config.getWorkitem(eid);
				// 获取当前视图名称
				String currentViewFilter = (String) data.get("viewFilter");
				boolean isRelation = false;
				// The loadmenudata key must be present, because toString is called on it; "1"
				// marks a request coming from the entity relation menu.
				if ("1".equals(data.get("loadmenudata").toString())) {
					isRelation = true;
				}
				// Resolves the view to use from the requested name, the user and the relation
				// flag; the result both selects the WorkitemView below and is echoed back as the
				// current view.
				String viewFilter = EntityUtils.getViewFilter(eid, userID, dbm, currentViewFilter, isRelation, false);

				// 获取视图
				WorkitemView wv = wi.getView(viewFilter);
				List viewInfo = wv.getFieldList();

				// 获取当前用户上次访问过的自定义过滤器(lastfilter) 和 所有自定义过滤器
				UserFilter filter = new UserFilter();
				// Filters are stored under a key made by prefixing "90" to the entity id as text,
				// e.g. eid 12 gives 9012; the list branch records the last used filter under the
				// same key, so both places must build it identically.
				List userFiltersAll = filter.getUserFiltersAll(dbm, userID, Integer.parseInt("90" + eid));
				String lastfilter = filter.getLastFilter(dbm, userID, Integer.parseInt("90" + eid));

				Hashtable fieldList = wi.getField();

				HashMap map = new HashMap();
				// 视图字段
				map.put("fieldList", viewInfo);
				// 最近使用的自定义过滤器
				map.put("lastFilter", lastfilter);
				// 所有自定义过滤器
				map.put("userFilters", userFiltersAll);
				// 视图选择
				boolean loadMenu = false;
				if ("1".equals(data.get("loadmenudata").toString())) {
					loadMenu = true;
				}
				// The selectable view list depends on the same loadmenudata flag as isRelation
				// above, so relation-menu requests get a relation-specific view list.
				map.put("viewFilterList", EntityUtils.getViewFilterList(eid, dbm, loadMenu, false));
				// 当前选择的视图
				map.put("viewFilter", viewFilter);

				map.put("displayFlag", displayFlag);

				map.put("fieldConfig", fieldList);
				// Tree views available for the entity, used when the list is shown from a relation
				// context.
				map.put("treeViewList", new TreeViewRunDAO(dbm).getTreeViewList4Relation(eid));

				// An unknown entity id yields null here, and the icon falls back to an empty
				// string rather than failing.
				EntityComponent ec = new EntityComponentManager().getEntity(data.get("objectID").toString());
				map.put("objIcon", ec == null ? "" : ec.getOpenIcon());

				response.setData(map);

				return response;

			} else if (actionName.equals("getWorkViewListData")) { // 获取工作列表信息

				// 标识是否从实体关联菜单显示
				String loadmenudata = (String) data.get("loadmenudata");
				String fromType = data.get("fromType").toString();

				// When no tree map arrives, a map with an empty treeViewID is supplied so that the
				// DAO calls always receive the key.
				HashMap treeViewMap = (HashMap) data.get("treeMap");
				if (treeViewMap == null) {
					treeViewMap = new HashMap();
					treeViewMap.put("treeViewID", "");
				}

				List ls = new ArrayList();
				int rowTotal = 0;
				StringBuffer sql = new StringBuffer();
				// 如果从实体关联菜单显示工作列表
				if (loadmenudata.equals("1")) {
					WorkItemServiceForRel wisfr = new WorkItemServiceForRel();
					ls = wisfr.getWorkItemListData(crequest, dbm);
					rowTotal = wisfr.getRowTotal();
				} else {// 常规方式显示工作列表

					String sortName = data.get("sortName").toString(); // 排序字段
					String sortDir = data.get("sortDir").toString(); // 排序方向
					// Paging values must be numeric strings; they pass straight to the DAO list
					// queries.
					int pageNo = Integer.parseInt(data.get("pageNo").toString());
					int pageSize = Integer.parseInt(data.get("pageSize").toString());
					int eid = Integer.parseInt(data.get("objectID").toString());
					// 检索条件
					Hashtable searchCondition = (Hashtable) data.get("searchCondition");
					// 如果此时处于简单实体的高级检索中，对工作状态special进行处理
					if (searchCondition != null && searchCondition.size() != 0 && isSimpleObject(eid)) {
						String where2 = (String) data.get("where2");
						if (where2 != null && where2.trim().length() != 0) {// where2为实际需要进行检索的工作状态
							searchCondition.remove("objstat");
							searchCondition.put("objstat", data.get("where2"));
						}
						
						// Keys are used literally, including the leading parenthesis, so "(owner2"
						// from the request replaces the "(owner" entry used for multi-owner
						// searches.
						String owner = (String) data.get("(owner2");//对于多责任人进行特殊处理
						if(owner != null && owner.trim().length()!=0) {
							searchCondition.remove("(owner");
							searchCondition.put("(owner", data.get("(owner2"));
						}
						
					}
					// 获取视图、字段
					WorkItem wi = new WorkitemConfiguration().getWorkitem(eid);
					String currentViewFilter = (String) data.get("viewFilter");
					String viewFilter = "";
					//如果是从代办事项打开，不需要进行获取
					if("newWork".equals(fromType)){
						viewFilter="listview";
					}else{
						viewFilter = EntityUtils.getViewFilter(eid, userID, dbm, currentViewFilter, false, false);
					}
					WorkitemView wv = wi.getView(viewFilter);

					Hashtable field = wi.getField();

					// The entity id is set on the view before sorting and querying, so the DAO
					// calls below see which entity the view belongs to.
					wv.setEntityid(eid);

					// 获取排序字段、排序方式
					String orderBy = EntityUtils.getSortField(wv, sortName);
					String sort = EntityUtils.getSortRule(wv, sortDir);

					UserFilter uf = new UserFilter();

					// Holds the status and access fragments built below, kept apart from the
					// user's own searchCondition; the export branch instead writes the same kind
					// of fragments into searchCondition itself.
					Hashtable searchCondition4List = new Hashtable();
					// 处理增加 "我参与的" 等过滤器
					String searchByFilterId = (String) data.get("searchByFilterid");
					String filterKey = "";// 住状态
					// searchByFilterid must be a numeric string; the parsed id decides both the
					// base filter type here and whether the custom-filter branch below runs.
					int filterid = Integer.parseInt(searchByFilterId);
					int filterBase = EntityFilterParser.parseFilter(filterid, eid); // 过滤器的基础类型
					
					
					// A to-do request overrides whatever filter base was parsed: simple objects
					// take base 0 and workitem entities take base 1, matching the unfinished-work
					// rules below for each kind.
					if("newWork".equals(fromType)){//如果从代办事项进入的，即查询未办结的
						if(isSimpleObject(eid)){
							filterBase = 0;
						}else{
							filterBase = 1;
						}
						
					}
					
					boolean search=false;
					// The flag must be a Boolean when present; it is also forced on by any custom
					// filter, which switches on the access rule used during searches.
					if(data.get("search")!=null){
						search = (Boolean)data.get("search");
					}
					

					// Stored filter conditions are merged into searchCondition, so searchCondition
					// must not be null on this path; setting filterBase to -1 makes every numbered
					// rule below miss and leaves only the search-time access rule.
					if (filterid > 1000000) { // 如果是自定义过滤器
						EntityFilter filter;
						filter = EntityFilterUtils.getFilter(dbm, filterid, eid);
						if (filter != null) {
							if (isSimpleObject(eid)) {
								SimpleObjectSearchConditionParser parser = new SimpleObjectSearchConditionParser(dbm,
										userID);
								Hashtable condTable = EntityUtils.parseFilterCondition(dbm, userID, filter, parser);
								searchCondition.putAll(condTable);
								// Conditions the simple-object parser keeps outside the main table
								// travel to the DAO through the data map under outSide4SimpObj,
								// just as timeStay does for workitem entities.
								data.put("outSide4SimpObj", parser.cond4Outside());
							} else {
								WorkItemSearchConditionParser parser = new WorkItemSearchConditionParser(dbm, userID);
								searchCondition.putAll(EntityUtils.parseFilterCondition(dbm, userID, filter, parser));
								data.put("timeStay", parser.getTimeStay());
							}
						}
						search = true;
						filterBase = -1;
					}

					// Both access helpers produce join SQL whose ACL field names are tested with
					// ">0" in the fragments below: the named-role check joins on a.id and the
					// summed role check on a.departmentid.
					if (isSimpleObject(eid)) {
						// 增加（工作状态、权限）检索条件
						VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, eid, userID);
						VCAccessJoinSQL namedJoinSql = checker.getNamedRoleCheckJoinSQL(
								DefaultVCComponent.getProperty(eid), "a.id");
						VCAccessJoinSQL sumJoinSql = checker.getSumRoleCheckJoinSQL(
								DefaultVCComponent.getProperty(eid), "a.departmentid");
						// 指定E-Do对象中参与的方式
						if (filterBase == 0) { // 我参与的
							String objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2) ";
							// When the search table carries projectID, only the status rule is
							// kept and the two ACL tests are left out.
							if(searchCondition.get("projectID")==null){//如果不是从项目下拉框检索，则进行权限验证，如果从项目下拉框检索，则不进行检索
								objstatRule += " and (";
								objstatRule += namedJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
								objstatRule += ")";
							}
							searchCondition4List.put("objstat", objstatRule);
						} else if (filterBase == 1) { // 我活跃的
							String objstatRule = " in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2) ";
							if(searchCondition.get("projectID")==null){
								objstatRule += " and (";
								objstatRule += namedJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
								objstatRule += ")";
							}
							searchCondition4List.put("objstat", objstatRule);
						} else if (filterBase == 2) { // 我负责的
							// Stored under "owner", so it demands that the owner equals the user
							// id as quoted text, e.g. user 15 gives " = '15'", plus a status
							// outside the flag-2 set.
							String objstatRule = " = '" + userID + "'"
									+ " and objstat not in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2)";
							searchCondition4List.put("owner", objstatRule);
						} else if (filterBase == 3) { // 我管辖的
							// Uses only the department-based summed ACL test, not the named-role
							// test, on top of the status rule.
							String objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2)";
							objstatRule += " and " + sumJoinSql.getAclFieldName() + ">0 ";
							if (!"1".equals(loadmenudata)) {
								searchCondition4List.put("objstat", objstatRule);
							}
						} else if (search && !"1".equals(loadmenudata) && searchCondition.get("projectID")==null) { // 检索时的权限条件
							String objstatRule = " =2 or " + namedJoinSql.getAclFieldName() + ">0 ";
							objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
							searchCondition4List.put("(111", objstatRule + ")");
						}
					} else { // Workitem特性
						// 增加（工作状态、权限）检索条件
						VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, eid, userID);
						VCAccessJoinSQL namedJoinSql = checker.getNamedRoleCheckJoinSQL(
								DefaultVCComponent.getProperty(eid), "a.id");
						VCAccessJoinSQL sumJoinSql = checker.getSumRoleCheckJoinSQL(
								DefaultVCComponent.getProperty(eid), "a.departmentid");
						// Needed only for base 5, whose rule reads the entity's system table name.
						WorkItem workitem = new WorkitemConfiguration().getWorkitem(eid);
						// 指定E-Do对象中参与的方式
						if (filterBase == 1) { // 处理我活跃的
							String objstatRule = "";
							if(searchCondition.get("projectID")==null){
								objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
										+ " and flag = 2)" + " and (owner = '" + userID + "'" + " or assignto = '" + userID
										+ "'" + " or " + namedJoinSql.getAclFieldName() + ">0 " + " or "
										+ sumJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " )";
							}else{
								objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
										+ " and flag = 2)";
							}

							searchCondition4List.put("objstat", objstatRule);
						} else if (filterBase == 2) { // 处理我负责的
							String objstatRule = "";
							if(searchCondition.get("projectID")==null){
								objstatRule = " in (select statid from WORKPROCESS_STAT where objectid = " + eid
										+ " and flag = 2)" + " and (owner = '" + userID + "'" + " or assignto = '" + userID
										+ "'" + " or " + namedJoinSql.getAclFieldName() + ">0 " + " or "
										+ sumJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " )";
							}else{
								objstatRule = " in (select statid from WORKPROCESS_STAT where objectid = " + eid
										+ " and flag = 2)";
							}
							searchCondition4List.put("objstat", objstatRule);

						} else if (filterBase == 3) {// 处理我负责的
							// Owner equals the user, with the status outside the flag-2 set; no
							// ACL test is added.
							searchCondition4List.put("owner", " = '" + userID + "'"
									+ " and objstat not in (select statid from WORKPROCESS_STAT where"
									+ " objectid = " + eid + " and flag = 2)");
						} else if (filterBase == 4) { // 处理分配给我的
							// Same as base 3 but matched on the assignto column.
							searchCondition4List.put("assignto", " = '" + userID + "'"
									+ " and objstat not in (select statid from WORKPROCESS_STAT where"
									+ " objectid = " + eid + " and flag = 2)");
						} else if (filterBase == 5) {// 处理参与过的
							// Selects items with a row in the entity's "<table>_rec" history whose
							// opuser is this user, e.g. table T gives "T_rec"; stored under key
							// "1" with a leading " = 1".
							String objstatRule = " = 1" + " and exists(select 1 from " + workitem.getSysTableName()
									+ "_rec rec where rec.itemid=a.id and rec.opuser=" + userID + ")";
							objstatRule += " and objstat not in (select statid from WORKPROCESS_STAT where"
									+ " objectid = " + eid + " and flag = 2)";
							searchCondition4List.put("1", objstatRule);
						} else if (filterBase == 6) { // 处理查询未完成的
							// With a projectID present no fragment is added at all for base 6, so
							// only the user's own search conditions apply.
							if(searchCondition.get("projectID")==null){
								String objstatRule = " =1 and (owner = '" + userID + "'" + " or assignto = '" + userID + "'";
								objstatRule += " or " + namedJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
								searchCondition4List.put("1", objstatRule + ")");
							}
						} else if (search && !"1".equals(loadmenudata) && searchCondition.get("projectID")==null) { // 检索时的权限条件
							// Search-time fallback for workitems: key "11" with a " =11" prefix,
							// then the owner, assignto and ACL alternatives grouped in
							// parentheses.
							String objstatRule = " =11 and (owner = '" + userID + "'" + " or assignto = '" + userID + "'";
							objstatRule += " or " + namedJoinSql.getAclFieldName() + ">0 ";
							objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
							searchCondition4List.put("11", objstatRule + ")");
						}
					}

					/**
					 * 记录用户的过滤条件和最后访问时间
					 */
					if(!"newWork".equals(fromType) && !"workPanelEntityCount".equals(fromType)){
						uf.lastaccessedUserFilter(dbm, userID, Integer.parseInt("90" + eid), searchByFilterId);
					}
					
					String isWorkPanel = "";
					if(data.get("isWorkPanel")!=null){
						isWorkPanel = data.get("isWorkPanel").toString();
					}
					//从菜单打开进行查询   getWorkViewListData
					//从代办事项进入进行查询   newWork
					//代办事项，按组件方式展示，查询数量   workPanelEntityCount
					
					if (isSimpleObject(eid)) {
						if("workPanelEntityCount".equals(fromType)){
							 ls = dao.getWorkViewListData2(userID, wv, pageNo,pageSize, orderBy, sort, field,searchCondition, searchCondition4List,data,treeViewMap,fromType);
						
						}else if("workPanelEntityCount".equals(isWorkPanel) && "newWork".equals(fromType)){
							sql = dao.getWorkViewListData2SQL(userID, wv, pageNo,pageSize, orderBy, sort, field,searchCondition, searchCondition4List,data,treeViewMap);
						}else{
							 ls = dao.getWorkViewListData2(userID, wv, pageNo,pageSize, orderBy, sort, field,searchCondition, searchCondition4List,data,treeViewMap);
						}
					} else {
						if ("workPanelEntityCount".equals(fromType)) {
							ls = dao.getWorkViewListData(userID, wv, pageNo, pageSize, orderBy, sort, field, searchCondition, searchCondition4List,data,treeViewMap,fromType);
						}else if("workPanelEntityCount".equals(isWorkPanel) && "newWork".equals(fromType)){
							sql = dao.getWorkViewListDataSQL(userID, wv, pageNo, pageSize, orderBy, sort, field, searchCondition, searchCondition4List,data,treeViewMap);
						} else {
							ls = dao.getWorkViewListData(userID, wv, pageNo, pageSize, orderBy, sort, field, searchCondition,
									searchCondition4List,data,treeViewMap);
						}

					}
				}

				// entityViewBaseSQL is the StringBuffer built above, so it is empty unless the
				// work-panel SQL route ran.
				HashMap map = new HashMap();
				
				map.put("workViewListData", ls);
				// The DAO total comes from its last query; for relation-menu lists it is replaced
				// just below by the total counted by WorkItemServiceForRel.
				map.put("rowTotal", dao.getRowTotal());
				map.put("entityViewBaseSQL", sql);
				// 如果从实体关联菜单显示工作列表
				if (loadmenudata.equals("1")) { // 使用关联菜单的总条数
					map.put("rowTotal", rowTotal);
				}

				response.setData(map);

			} else if (actionName.equals("getWorkViewListData4Panel")) { // 获取工作列表信息
				
				// 标识是否从实体关联菜单显示
				String fromType = data.get("fromType").toString();

				int totalLength = 0;
				int eid = Integer.parseInt(data.get("objectID").toString());
				// 检索条件
				Hashtable searchCondition = (Hashtable) data.get("searchCondition");

				Hashtable searchCondition4List = new Hashtable();
				// 处理增加 "我参与的" 等过滤器
				String searchByFilterId = (String) data.get("searchByFilterid");
				String filterKey = "";// 住状态
				int filterid = Integer.parseInt(searchByFilterId);
				int filterBase = EntityFilterParser.parseFilter(filterid, eid); // 过滤器的基础类型
				
				if("newWork".equals(fromType)){//如果从代办事项进入的，即查询未办结的
					if(isSimpleObject(eid)){
						filterBase = 0;
					}else{
						filterBase = 1;
					}
				}

				// Simple objects get a fragment only for base 0, which to-do requests force; any
				// other base counts without status or access rules.
				if (isSimpleObject(eid)) {
					// 增加（工作状态、权限）检索条件
					VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, eid, userID);
					VCAccessJoinSQL namedJoinSql = checker.getNamedRoleCheckJoinSQL(
							DefaultVCComponent.getProperty(eid), "a.id");
					VCAccessJoinSQL sumJoinSql = checker.getSumRoleCheckJoinSQL(
							DefaultVCComponent.getProperty(eid), "a.departmentid");
					// 指定E-Do对象中参与的方式
					if (filterBase == 0) { // 我参与的
						String objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
								+ " and flag = 2) ";
						if(searchCondition.get("projectID")==null){//如果不是从项目下拉框检索，则进行权限验证，如果从项目下拉框检索，则不进行检索
							objstatRule += " and (";
							objstatRule += namedJoinSql.getAclFieldName() + ">0 ";
							objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
							objstatRule += ")";
						}
						searchCondition4List.put("objstat", objstatRule);
					}
				} else { // Workitem特性
					// 增加（工作状态、权限）检索条件
					VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, eid, userID);
					VCAccessJoinSQL namedJoinSql = checker.getNamedRoleCheckJoinSQL(
							DefaultVCComponent.getProperty(eid), "a.id");
					VCAccessJoinSQL sumJoinSql = checker.getSumRoleCheckJoinSQL(
							DefaultVCComponent.getProperty(eid), "a.departmentid");
					WorkItem workitem = new WorkitemConfiguration().getWorkitem(eid);
					// 指定E-Do对象中参与的方式
					if (filterBase == 1) { // 处理我活跃的
						String objstatRule = "";
						if(searchCondition.get("projectID")==null){
							objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2)" + " and (owner = '" + userID + "'" + " or assignto = '" + userID
									+ "'" + " or " + namedJoinSql.getAclFieldName() + ">0 " + " or "
									+ sumJoinSql.getAclFieldName() + ">0 ";
							objstatRule += " )";
						}else{
							objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2)";
						}

						searchCondition4List.put("objstat", objstatRule);
					} else if (filterBase == 3) {// 处理我负责的
						searchCondition4List.put("owner", " = '" + userID + "'"
								+ " and objstat not in (select statid from WORKPROCESS_STAT where" + " objectid = " + eid
								+ " and flag = 2)");
					} else if (filterBase == 4) { // 处理分配给我的
						searchCondition4List.put("assignto", " = '" + userID + "'"
								+ " and objstat not in (select statid from WORKPROCESS_STAT where" + " objectid = " + eid
								+ " and flag = 2)");
					} else if (filterBase == 5) {// 处理参与过的
						String objstatRule = " = 1" + " and exists(select 1 from " + workitem.getSysTableName()
								+ "_rec rec where rec.itemid=a.id and rec.opuser=" + userID + ")";
						objstatRule += " and objstat not in (select statid from WORKPROCESS_STAT where" + " objectid = "
								+ eid + " and flag = 2)";
						searchCondition4List.put("1", objstatRule);
					}
				}

				String isWorkPanel = "";
				if(data.get("isWorkPanel")!=null){
					isWorkPanel = data.get("isWorkPanel").toString();
				}

				// The DAO returns the count directly, which becomes rowTotal in the response.
				if (isSimpleObject(eid)) {
					totalLength = dao.getWorkViewListData24Panel(userID, eid, searchCondition4List,fromType);
				} else {
					totalLength = dao.getWorkViewListData4Panel(userID, eid, searchCondition4List,fromType);
				}

				HashMap map = new HashMap();
				
				map.put("rowTotal", totalLength);

				response.setData(map);

			} else if (actionName.equals("exportWorkViewListExcel")) { // 导出工作列表

				// 标识是否从实体关联菜单显示
				String loadmenudata = (String) data.get("loadmenudata");
				String fileName = "";
				// 如果从实体关联菜单显示工作列表
				if (loadmenudata.equals("1")) {
					WorkItemServiceForRel wisfr = new WorkItemServiceForRel();
					fileName = wisfr.getWorkItemListDataForExcel(crequest, dbm);
				} else {// 常规方式显示工作列表

					String sortName = data.get("sortName").toString(); // 排序字段
					String sortDir = data.get("sortDir").toString(); // 排序方向
					int eid = Integer.parseInt(data.get("objectID").toString());
					// 检索条件
					Hashtable searchCondition = (Hashtable) data.get("searchCondition");
					// 如果此时处于简单实体的高级检索中，对工作状态special进行处理
					if (searchCondition != null && searchCondition.size() != 0 && isSimpleObject(eid)) {
						String where2 = (String) data.get("where2");
						if (where2 != null && where2.trim().length() != 0) {// where2为实际需要进行检索的工作状态
							searchCondition.remove("objstat");
							searchCondition.put("objstat", data.get("where2"));
						}
						
						String owner = (String) data.get("(owner2");//对于多责任人进行特殊处理
						if(owner != null && owner.trim().length()!=0) {
							searchCondition.remove("(owner");
							searchCondition.put("(owner", data.get("(owner2"));
						}
						
					}
					// 获取视图、字段
					WorkItem wi = new WorkitemConfiguration().getWorkitem(eid);
					String currentViewFilter = (String) data.get("viewFilter");
					String viewFilter = EntityUtils.getViewFilter(eid, userID, dbm, currentViewFilter, false, false);
					WorkitemView wv = wi.getView(viewFilter);

					Hashtable field = wi.getField();

					wv.setEntityid(eid);

					// 获取排序字段、排序方式
					String orderBy = EntityUtils.getSortField(wv, sortName);
					String sort = EntityUtils.getSortRule(wv, sortDir);

					UserFilter uf = new UserFilter();

					// 处理增加 "我参与的" 等过滤器
					String searchByFilterId = (String) data.get("searchByFilterid");
					String filterKey = "";// 住状态
					int filterid = Integer.parseInt(searchByFilterId);
					int filterBase = EntityFilterParser.parseFilter(filterid, eid); // 过滤器的基础类型

					boolean search=false;
					if(data.get("search")!=null){
						search = (Boolean)data.get("search");
					}

					// As in the list branch, custom filter conditions are merged into
					// searchCondition and filterBase becomes -1 so only the search-time access
					// rule can apply.
					if (filterid > 1000000) { // 如果是自定义过滤器
						EntityFilter filter;
						filter = EntityFilterUtils.getFilter(dbm, filterid, eid);
						if (filter != null) {
							if (isSimpleObject(eid)) {
								SimpleObjectSearchConditionParser parser = new SimpleObjectSearchConditionParser(dbm,
										userID);
								Hashtable condTable = EntityUtils.parseFilterCondition(dbm, userID, filter, parser);
								searchCondition.putAll(condTable);
								data.put("outSide4SimpObj", parser.cond4Outside());
							} else {
								WorkItemSearchConditionParser parser = new WorkItemSearchConditionParser(dbm, userID);
								searchCondition.putAll(EntityUtils.parseFilterCondition(dbm, userID, filter, parser));
								data.put("timeStay", parser.getTimeStay());
							}
						}
						search = true;
						filterBase = -1;
					}

					// Unlike the list branch, the status and access fragments go straight into
					// searchCondition, since the export DAO methods receive a single condition
					// table.
					if (isSimpleObject(eid)) {
						// 增加（工作状态、权限）检索条件
						VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, eid, userID);
						VCAccessJoinSQL namedJoinSql = checker.getNamedRoleCheckJoinSQL(
								DefaultVCComponent.getProperty(eid), "a.id");
						VCAccessJoinSQL sumJoinSql = checker.getSumRoleCheckJoinSQL(
								DefaultVCComponent.getProperty(eid), "a.departmentid");
						// 指定E-Do对象中参与的方式
						if (filterBase == 0) { // 我参与的
							String objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2) ";
							if(searchCondition.get("projectID")==null){
								objstatRule += " and (";
								objstatRule += namedJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
								objstatRule += ")";
							}
							searchCondition.put("objstat", objstatRule);
						} else if (filterBase == 1) { // 我活跃的
							String objstatRule = " in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2) ";
							if(searchCondition.get("projectID")==null){
								objstatRule += " and (";
								objstatRule += namedJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
								objstatRule += ")";
							}
							searchCondition.put("objstat", objstatRule);
						} else if (filterBase == 2) { // 我负责的
							String objstatRule = " = '" + userID + "'"
									+ " and objstat not in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2)";
							searchCondition.put("owner", objstatRule);
						} else if (filterBase == 3) { // 我管辖的
							String objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
									+ " and flag = 2)";
							objstatRule += " and " + sumJoinSql.getAclFieldName() + ">0 ";
							if (!"1".equals(loadmenudata)) {
								searchCondition.put("objstat", objstatRule);
							}
						} else if (search && !"1".equals(loadmenudata) && searchCondition.get("projectID")==null) { // 检索时的权限条件
							String objstatRule = " =2 or " + namedJoinSql.getAclFieldName() + ">0 ";
							objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
							searchCondition.put("(111", objstatRule + ")");
						}
					} else { // Workitem特性
						// 增加（工作状态、权限）检索条件
						VCEntityAccessChecker checker = new VCEntityAccessChecker(dbm, eid, userID);
						VCAccessJoinSQL namedJoinSql = checker.getNamedRoleCheckJoinSQL(
								DefaultVCComponent.getProperty(eid), "a.id");
						VCAccessJoinSQL sumJoinSql = checker.getSumRoleCheckJoinSQL(
								DefaultVCComponent.getProperty(eid), "a.departmentid");
						WorkItem workitem = new WorkitemConfiguration().getWorkitem(eid);
						WorkItemDAO.isWorkItemMgr(dbm, eid, userID);
						// 指定E-Do对象中参与的方式
						if (filterBase == 0) { // 处理我参与的
							if(searchCondition.get("projectID")==null){
								String objstatRule = " =1 and (owner = '" + userID + "'" + " or assignto = '" + userID + "'";
								objstatRule += " or " + namedJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
								searchCondition.put("1", objstatRule + ")");
							}
						} else if (filterBase == 1) { // 处理我活跃的
							String objstatRule = "";
							if(searchCondition.get("projectID")==null){
								objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
										+ " and flag = 2)" + " and (owner = '" + userID + "'" + " or assignto = '" + userID
										+ "'" + " or " + namedJoinSql.getAclFieldName() + ">0 " + " or "
										+ sumJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " )";
							}else{
								objstatRule = " not in (select statid from WORKPROCESS_STAT where objectid = " + eid
										+ " and flag = 2)";
							}

							searchCondition.put("objstat", objstatRule);
						} else if (filterBase == 2) { // 处理我负责的
							String objstatRule = "";
							if(searchCondition.get("projectID")==null){
								objstatRule = " in (select statid from WORKPROCESS_STAT where objectid = " + eid
										+ " and flag = 2)" + " and (owner = '" + userID + "'" + " or assignto = '" + userID
										+ "'" + " or " + namedJoinSql.getAclFieldName() + ">0 " + " or "
										+ sumJoinSql.getAclFieldName() + ">0 ";
								objstatRule += " )";
							}else{
								objstatRule = " in (select statid from WORKPROCESS_STAT where objectid = " + eid
										+ " and flag = 2)";
							}

							searchCondition.put("objstat", objstatRule);
						} else if (filterBase == 3) {// 处理我负责的
							searchCondition.put("owner", " = '" + userID + "'"
									+ " and objstat not in (select statid from WORKPROCESS_STAT where" + " objectid = "
									+ eid + " and flag = 2)");
						} else if (filterBase == 4) { // 处理分配给我的
							searchCondition.put("assignto", " = '" + userID + "'"
									+ " and objstat not in (select statid from WORKPROCESS_STAT where" + " objectid = "
									+ eid + " and flag = 2)");
						} else if (filterBase == 5) {// 处理参与过的
							String objstatRule = " = 1" + " and exists(select 1 from " + workitem.getSysTableName()
									+ "_rec rec where rec.itemid=a.id and rec.opuser=" + userID + ")";
							objstatRule += " and objstat not in (select statid from WORKPROCESS_STAT where" + " objectid = "
									+ eid + " and flag = 2)";
							searchCondition.put("1", objstatRule);
						} else if (search && !"1".equals(loadmenudata) && searchCondition.get("projectID")==null) { // 检索时的权限条件
							String objstatRule = " =11 and (owner = '" + userID + "'" + " or assignto = '" + userID + "'";
							objstatRule += " or " + namedJoinSql.getAclFieldName() + ">0 ";
							objstatRule += " or " + sumJoinSql.getAclFieldName() + ">0 ";
							searchCondition.put("11", objstatRule + ")");
						}
					}

					List ls = new ArrayList();

					// Whole result set, no paging, with the same sort resolved from the view as in
					// the list branch.
					if (isSimpleObject(eid)) {
						ls = dao.getWorkViewListData2(userID, wv, orderBy, sort, field, searchCondition,data);
					} else {
						ls = dao.getWorkViewListData(userID, wv, orderBy, sort, field, searchCondition,data);
					}
					String realpath = GlobalVariable.realRootPath;
					// Backslashes in the root path become forward slashes, e.g. a root of "C:\web"
					// yields "C:/web/download/workItem" once "/workItem" is appended.
					String filepath = realpath.concat("/download").replaceAll("\\\\", "/");
					filepath += "/workItem";
					WorkItemExportExcel we = new WorkItemExportExcel();
					// The exporter receives the workitem config and the resolved view name so the
					// sheet follows the same view as the screen.
					fileName = we.exportExcel(ls, filepath, wi, viewFilter);
				}

				HashMap map = new HashMap();
				map.put("fileName", fileName);

				response.setData(map);

			} else if (actionName.equals("getWorkItem")) {

				// 实体ID
				int eid = Integer.parseInt(data.get("objectID").toString());

				NewPlanWorkitemConfigDao newPlandao = new NewPlanWorkitemConfigDao(dbm);
				NewPlanWorkiteminfoVo newPlanVo = newPlandao.getworkiteminfo(eid);
				// 获取实例Id
				int id = Integer.parseInt(data.get("workItemID").toString());

				WorkItem workItem = new WorkitemConfiguration().getWorkitem(eid);

				Hashtable fields = workItem.getField(); // 字段配置

				List statList = null;
				Hashtable statCfg = new Hashtable();

				VPStatUserUtil util = new VPStatUserUtil(dbm, userID);

				WorkitemForm form = null;
				// Id 0 means a new item and uses the "newform" form; otherwise the item's current
				// status names the status form, whose name then selects the display form.
				if (id == 0) { // 若ID为0, 则取新窗体
					form = workItem.getForm("newform");
				} else { // 若Id不为0,则需要根据该工作项的状态取相应的form
					String curStatFormName = dao.getWorkItemStat(eid, id);
					workItem.getStatForm(curStatFormName);
					form = workItem.getForm(workItem.getStatForm(curStatFormName).getName()); // 取该状态的显示form
				}

				// 获取待显示的Form
				WorkitemForm returnForm = new WorkitemForm();
				// Workitem entities and simple objects read their data through different DAO
				// methods, each filling the chosen form from the field configuration.
				if (!isSimpleObject(eid)) {
					returnForm = dao.getWorkItemData(eid, id, form, fields);
				} else {
					returnForm = dao.getWorkItemData2(eid, id, form, fields);
				}

				// 取所有状态
				WorkFlowDAO wfd = new WorkFlowDAO();
				ArrayList statlist = wfd.getStatuslist(dbm, String.valueOf(eid));

				// 取所有类别
				ArrayList typelist = wfd.getTypelist(dbm, String.valueOf(eid));

				// 权限计算
				WorkitemAccess access = VocationAccessCtl.getWorkitemInfo(dbm, userID, id, eid,
						Integer.parseInt(data.get("displayFlag").toString()));

				Hashtable statCfgList = new Hashtable();
				Hashtable initStatCfg = new Hashtable();

				int defaultStatId = 0;
				// The default status comes from the first type only; with no types it stays 0, so
				// no status matches below unless a status has id 0.
				if (typelist.size() > 0) {
					defaultStatId = ((TypeVO) typelist.get(0)).getDefaultstatid();
				}

				// 其它状态的推进人员处理
				for (int i = 0; i < statlist.size(); i++) {
					StatusVO tmpStat = (StatusVO) statlist.get(i);
					StatUserDefVO tmpUserCfg = util.getStatUser(eid, tmpStat.getStatid());
					Hashtable _statCfgHash = new Hashtable();
					_statCfgHash.put("statCfg", tmpUserCfg);

					// 初始化用户Id
					if (tmpUserCfg.getInitusertype() == 1) {
						String userName = "";
						userName = dbm.executeQueryString(
								"select username from org_userinfo where userid = " + tmpUserCfg.getInituserid());
						_statCfgHash.put("statCfgUserName", userName);
					}

					// 初始化状态配置
					if (tmpStat.getStatid() == defaultStatId) {
						initStatCfg = _statCfgHash;
					}

					statCfgList.put(String.valueOf(tmpStat.getStatid()), _statCfgHash);
				}

				List roleList = new ArrayList();
				Vector roles = new Vector();
				// Simple objects also return the entity's roles of named type 0 and the role
				// access held for this instance.
				if (isSimpleObject(eid)) {
					String entityId = eid + "" + "01";
					RoleManageDAO rmd = new RoleManageDAO();
					roleList = rmd.getEntitiesRoleInNamedType(dbm, eid, new int[] { 0 });
					roles = dao.getSimpobjRoleAccess(dbm, eid, id);
				}

				HashMap map = new HashMap();
				// Thrown after all lookups: the request fails when no status matched the first
				// type's default status, e.g. when types or statuses are missing.
				if (initStatCfg == null || initStatCfg.size() == 0) {
					throw new Exception("状态和类别必须配置，请联系管理员检查状态和类别是否已经配置！");
				}

				String loadmenudata = data.get("loadmenudata").toString();
				// From the relation menu, the returned form is rebuilt with field values mapped
				// from the related entity instance named by eid, relationid and iid.
				if ("1".equals(loadmenudata)) {
					DoEntityFieldMapping mapping = new DoEntityFieldMapping();
					String eid_ = data.get("eid").toString();
					String relationid = data.get("relationid").toString();
					String iid = data.get("iid").toString();
					String isMainEntity = data.get("isMainEntity").toString();
					// 获取实体间的属性映射
					returnForm = mapping.getEntityFieldMappingForm(form, dbm, fields, "" + eid, eid_,
							relationid, iid, isMainEntity);
				}// 1为打开实体关联菜单

				// 当阶段和工作单元之间关联，查询阶段对应的项目信息,应用到新建分项目 和 工作单元中。
				String returnValue = "";

				// For new items only, builds a "##"-separated default of project, phase and parent
				// work item, e.g. "8##P##3##Design##40##17##W" for project 8 named P, parent 3
				// named Design, parent entity 40 and work item 17 named W.
				if (id == 0) {
					GetSequencekey get = new GetSequencekey(dbm);

					String parent = (String) data.get("parent");
					String phaseworkitemid = (String) data.get("phaseworkitemid");
					String dqentityid = (String) data.get("dqentityid");
					String projectid = "";
					// Parent entity "21" means the project id is taken from the request; the
					// literal text "null" in either parent key means there is no parent and so no
					// project.
					if ("21".equals(dqentityid)) {
						projectid = (String) data.get("projectID"); // 父级列表是项目
					} else {
						if ("null".equals(dqentityid) || "null".equals(phaseworkitemid)) {
							// 父级列表为空
							projectid = "";
						} else {
							// 查询阶段所属的项目
							projectid = get.getPojectid(phaseworkitemid, dqentityid);
						}
					}
					if (projectid.equals("")) {
						// 未查询到对应的 项目
						returnValue = "";
					} else {
						// 查询的项目ID 加上其它信息 返回到新建分项目中。
						String phaseName = get.getPhaseName(parent);
						// A missing or "null" phase name also clears the parent id so the pair
						// stays consistent.
						if ((phaseName == null) || ("null".equals(phaseName))) {
							phaseName = "";
							parent = "";
						}

						String workItemName = get.getWorkItemName(phaseworkitemid);
						String projectName = get.getProjectName(projectid);

						// A missing parent work item name clears its id and entity id but keeps
						// the project.
						if ((workItemName == null) || ("null".equals(workItemName))) {
							workItemName = "";
							phaseworkitemid = "";
							dqentityid = "";// 当父级名称为空时清空掉对应的父级ID，项目不清空。
						}
						// Project id "0" is treated as no project and blanks both id and name in
						// the result.
						if (projectid.equals("0")) {
							projectid = "";
							projectName = "";
						}
						returnValue = projectid + "##" + projectName + "##" + parent + "##" + phaseName + "##"
								+ dqentityid + "##" + phaseworkitemid + "##" + workItemName;
					}
				}

				map.put("returnValue", returnValue);
				map.put("access", access);
				map.put("statlist", statlist);
				map.put("typelist", typelist);
				map.put("workItemData", returnForm);
				map.put("fieldConfig", fields);
				map.put("statCfgList", statCfgList); // 状态推进人员设置
				map.put("initStatCfg", initStatCfg); // 默认状态
				map.put("roleVector", roleList);// 实体角色信息
				map.put("simpobjRoleVector", roles);
				map.put("newPlanVo", newPlanVo);
				// 从实体关联菜单打开获取 实体使用
				if ("1".equals(loadmenudata)) {
					// Relation-menu opens also return information about the related instance
					// identified by eid, iid and relationid.
					map.put("simpobj",
							EntityUtils.getSimpobjInfo(data.get("eid").toString(), data.get("iid").toString(),
									data.get("relationid").toString(), dbm));
				}

				response.setData(map);

			} else if (actionName.equals("getPreviewForm")) { // 根据名称获取需要的窗体信息

				// 实体ID
				int eid = Integer.parseInt(data.get("objectID").toString());
				String formName = data.get("formName").toString();

				// Preview reads the entity configuration through the database-backed preview
				// loader and returns the named form without item data.
				WorkItem workItem = new WorkitemConfiguration().getPreviewWorkitem(dbm, eid);
				Hashtable fields = workItem.getField(); // 字段配置
				WorkitemForm form = workItem.getForm(formName);

				HashMap map = new HashMap();
				map.put("workItemData", form);
				map.put("fieldConfig", fields);

				response.setData(map);

			} else if (actionName.equals("getWorkItemChangeStat") || actionName.startsWith("getWorkItemChangeStatForsimp")) { // 打开页面时

				// 实体ID
				int objectID = Integer.parseInt(data.get("objectID").toString());
				// 获取实例Id
				int workItemID = Integer.parseInt(data.get("workItemID").toString());

				// 增加对象（workItemID=0）时，检查表单中必须配置的预定义字段
				WorkItem workItem = new WorkitemConfiguration().getWorkitem(objectID);
				// Before status changes are offered, a new item's form must contain the predefined
				// type field, and for workitem entities also the assignto field, in the
				// configuration's hisver version.
				if (workItemID == 0) {

					if (!dao.getFormType(objectID, "objtype", workItem.hisver))
						throw new Exception("表单中至少需要配置预定义字段中的[类别]属性");

					if (!isSimpleObject(objectID) && !dao.getFormType(objectID, "assignto", workItem.hisver))
						throw new Exception("表单中至少需要配置预定义字段中的[分配给]属性");
				} else {
					// 如果不是增加操作,从数据库中把当前对象所在的状态取出
					String statName = dao.getWorkItemStat(objectID, workItemID);
					if (statName == null)
						throw new Exception("没有获取到当前对象的状态");
					else
						// 在Workitem中获取该状态图的状态form
						if (workItem.getStatForm(statName) == null)
							throw new Exception("当前对象的状态缺少对应的表单");
				}

				// 获取可变更的状态列表
				List actionStatList = new ArrayList();

				actionStatList = dao.getChangeStat(objectID, workItemID);

				// A non-empty channel value selects display level 2 for the access calculation,
				// otherwise 0; channel must be present in the request.
				WorkitemAccess access = VocationAccessCtl.getWorkitemInfo(dbm, userID, workItemID, objectID,
						data.get("channel").toString().length() > 0 ? 2 : 0);

				HashMap map = new HashMap();
				map.put("access", access);
				// property = 1 | 2，1为显示简明窗体，2为显示详细窗体
				map.put("property", String.valueOf(access.getDetailLevel()));
				map.put("statList", actionStatList);
				map.put("displayFlag", displayFlag);

				response.setData(map);

			} else if (actionName.equals("addWorkItem")) { // 增加工作项

				// Creates the item, notifies its assignee for workitem entities, links it to a
				// related instance if opened from the relation menu, and records operation type
				// 26.
				WorkItemFormVO form = (WorkItemFormVO) data.get("workItemForm");
				// 获取上传的文件
				List fileList = (List) data.get("fileList");

				objOprRecVO.setEntityID(form.getEntityID());
				List idList = new ArrayList();
				objOprRecVO.setEntityInstanceID(idList);
				objOprRecVO.setOprIP(crequest.getUserInfo().getIPAddr());
				objOprRecVO.setOprType(26);
				objOprRecVO.setOprUser(Integer.parseInt(crequest.getUserInfo().getUserID()));

				int id = 0;
				// Simple objects use addWorkItem2; workitem entities use addWorkItem followed by
				// updateWorkDay on the new id.
				if (isSimpleObject(form.getEntityID())) {

					id = dao.addWorkItem2(form, userID, fileList);
				} else {

					id = dao.addWorkItem(form, userID, fileList);
					dao.updateWorkDay(dbm, form.getEntityID() + "", id + "");
				}

				// The new id is known only after the insert, so it is added to the record's
				// instance list here.
				idList.add(id);
				objOprRecVO.setEntityInstanceID(idList);

				if (EntityUtils.isWorkitemObject(form.getEntityID())
						|| EntityUtils.isWorkitemObject4phase(form.getEntityID())) {
					// 向被分配人发送信息和邮件
					String assignName = "";
					String assignId = "0";
					// An empty assignto falls back to the creator, "0" means nobody, and any other
					// value names the assignee.
					if (form.getAssignto().equals("")) {
						assignId = String.valueOf(userID);
						assignName = dao.getUserName(dbm, assignId);
					} else if (form.getAssignto().equals("0")) {
						assignId = "0";
						assignName = "";
					} else {
						assignName = dao.getUserName(dbm, form.getAssignto());
						assignId = form.getAssignto();
					}

					// A message goes out only when a name was found and the assignee is not the
					// creator; e.g. user 5 creating with an empty assignto resolves to 5 and sends
					// nothing.
					if (assignName.length() > 0 && !assignId.equals(String.valueOf(userID))) {

						dao.sendMailAndMsg(dbm, userID, crequest.getUserInfo().getUserName(), assignName,
								String.valueOf(form.getEntityID()), String.valueOf(id), assignId);

					}
				}

				// 1为打开实体关联菜单
				if ("1".equals(data.get("loadmenudata").toString())) {
					String mEntityId = data.get("mentityid").toString();
					String mEntityInstId = data.get("mentityinstid").toString();
					String relationid = data.get("relationid").toString();
					EntityRelationManageDAO dao1 = new EntityRelationManageDAO();
					// Links the new instance under the relation to the master instance given by
					// mentityid and mentityinstid.
					dao1.addIR(dbm, Integer.valueOf(relationid), Integer.valueOf(mEntityId),
							Integer.valueOf(mEntityInstId), id);
				}

				// Entity 92 additionally publishes an indicator for the new id with the value 8.
				if (form.getEntityID() == 92) {
					ProjectIndicator projInd = new ProjectIndicator(dbm);
					projInd.publish(id, 8);
				}

				// 更新工单的总时长
				TotalTimelengthDAO tdao = new TotalTimelengthDAO(dbm);
				// Recalculates the total time length for the new item after all the item writes
				// above.
				tdao.updatePhaseworkitemTotalTimelength(id + "", form.getEntityID() + "");

				HashMap map = new HashMap();
				map.put("workItemID", id);

				response.setData(map);

				// Processed after setData so the record step sees the completed response.
				objOprRecProc.doProcess(dbm, objOprRecVO, response);

			} else if (actionName.equals("uptWorkItem")) { // 编辑工作项

				// Updates the item, recalculates work days for every entity kind, unlike the add
				// path, and records operation type 27.
				WorkItemFormVO form = (WorkItemFormVO) data.get("workItemForm");
				List fileList = (List) data.get("fileList");

				objOprRecVO.setEntityID(form.getEntityID());
				List idList = new ArrayList();
				idList.add(form.getWorkItemID());
				objOprRecVO.setEntityInstanceID(idList);
				objOprRecVO.setOprIP(crequest.getUserInfo().getIPAddr());
				objOprRecVO.setOprType(27);
				objOprRecVO.setOprUser(Integer.parseInt(crequest.getUserInfo().getUserID()));

				dao.uptWorkItem(form, userID, fileList);
				dao.updateWorkDay(dbm, form.getEntityID() + "", form.getWorkItemID() + "");
				if (form.getEntityID() == 92) {
					ProjectIndicator projInd = new ProjectIndicator(dbm);
					projInd.publish(form.getWorkItemID(), 8);
				}

				HashMap map = new HashMap();
				// The id is returned as a String here, while addWorkItem returns it as an int.
				map.put("workItemID", String.valueOf(form.getWorkItemID()));

				String workitemID = form.getWorkItemID() + "";
				TotalTimelengthDAO tdao = new TotalTimelengthDAO(dbm);
				tdao.updatePhaseworkitemTotalTimelength(workitemID, form.getEntityID() + "");

				response.setData(map);

				objOprRecProc.doProcess(dbm, objOprRecVO, response);

			} else if (actionName.equals("addWorkItemRemark")) { // 添加评论

				// The DAO only builds the SQL statements for a new remark; they run here as one
				// batch.
				List sqlBacth = dao.addWorkItemRemark((WorkItemFormVO) data.get("workItemForm"));
				dbm.executeBatch(sqlBacth);

				response.setData(new HashMap());

			} else if (actionName.equals("uptWorkItemRemark")) { // 编辑评论
				dao.uptWorkItemRemark((WorkItemFormVO) data.get("workItemForm"), userID);

				response.setData(new HashMap());

			} else if (actionName.equals("uptWorkItemStat")) { // 推进到下一个状态

				// Moves an item to a new status, then runs the custom function attached to the
				// transition.
				int eid = Integer.parseInt(data.get("objectID").toString()); // 实体ID
				int workItemID = Integer.parseInt(data.get("workItemID").toString());// 目标对象ID
				int nextStat = Integer.parseInt(data.get("statID").toString());// 目标转向的状态
				int nextUserID = Integer.parseInt(data.get("userID").toString());
				String assignRemark = data.get("remark").toString(); // 操作员填写的对操作员进行的评价

				String opName = data.get("opName").toString();
				// 执行自定义函数的变迁Id
				int variid = Integer.parseInt(data.get("variID")==null?"0":data.get("variID").toString());

				dao.uptWorkItemStat(eid, workItemID, nextStat, userID, crequest.getUserInfo().getUserName(), nextUserID,
						assignRemark, opName);
				
				//推进状态时，执行对应变迁的自定义函数
				VariDAO dao1 = new VariDAO(dbm);
				// Runs after the status update, so the custom function sees the item already in
				// its new status.
				dao1.executeCustomFunction(eid,workItemID,variid, userID);

				response.setData(new HashMap());
			} else if (actionName.equals("getWorkItemStatData")) { // 获取状态相关数据

				int eid = Integer.parseInt(data.get("objectID").toString()); // 实体ID
				int id = Integer.parseInt(data.get("workItemID").toString()); // 实例ID
				int newstat = Integer.parseInt(data.get("statID").toString()); // 状态ID

				WorkItem wi = new WorkitemConfiguration().getWorkitem(eid);
				String curStat = dao.getWorkItemStat(eid, id);
				// Read for the current status's form; the result does not enter the response.
				WorkitemForm formTemp = wi.getStatForm(curStat);

				String statName = dao.getStatName(eid, newstat);
				// User information already recorded for this item at the target status takes
				// priority over the status's configured initial user.
				UserInfo tmpUserInfo = dao.getStatUserInfo(eid, id, newstat);

				// 一条记录，因此statCfg应该只有一条记录，id为该类型的id
				VPStatUserUtil vputil = new VPStatUserUtil(dbm, userID);
				// 取出状态对应的推进人员设置
				StatUserDefVO tmpUserCfg = vputil.getStatUser(eid, newstat);

				Hashtable _statCfgHash = new Hashtable();
				_statCfgHash.put("statCfg", tmpUserCfg);
				// 初始化用户Id
				if (!tmpUserInfo.getUserID().equals("")) {
					_statCfgHash.put("statCfgUserID", tmpUserInfo.getUserID());
					_statCfgHash.put("statCfgUserName", tmpUserInfo.getUserName());
					_statCfgHash.put("su", "1");
				} else {
					if (tmpUserCfg.getInitusertype() == 1) {
						String userName = "";
						userName = dbm.executeQueryString(
								"select username from org_userinfo where userid = " + tmpUserCfg.getInituserid());
						_statCfgHash.put("statCfgUserID", String.valueOf(tmpUserCfg.getInituserid()));
						_statCfgHash.put("statCfgUserName", userName);
						_statCfgHash.put("su", "0");
					} else {
						_statCfgHash.put("statCfgUserID", "");
						_statCfgHash.put("statCfgUserName", "");
						_statCfgHash.put("su", "0");
					}
				}

				HashMap map = new HashMap();

				map.put("statName", statName);
				map.put("statCfg", _statCfgHash);

				response.setData(map);

			} else if (actionName.equals("delWorkItem")) { // 删除工作项

				// 实体ID
				int eid = Integer.parseInt(data.get("objectID").toString());
				// 被删除的信息的id列表
				List idList = (List) data.get("workItemIDList");

				if ("1".equals(data.get("loadmenudata").toString())) {
					String entityid = data.get("entityid").toString();
					String entityinstid = data.get("entityinstid").toString();
					String relationid = data.get("relationid").toString();
					EntityRelationManageDAO dao1 = new EntityRelationManageDAO();
					for (int i = 0; i < idList.size(); i++) {
						dao1.delIRs(dbm, Integer.valueOf(relationid), Integer.valueOf(entityid),
								Integer.valueOf(entityinstid), idList.get(i).toString());
					}
				} else {
					objOprRecVO.setEntityID(eid);
					objOprRecVO.setEntityInstanceID(idList);
					objOprRecVO.setOprIP(crequest.getUserInfo().getIPAddr());
					objOprRecVO.setOprType(28);
					objOprRecVO.setOprUser(Integer.parseInt(crequest.getUserInfo().getUserID()));

					dao.delWorkItem(String.valueOf(eid), idList, userID);

					objOprRecProc.doProcess(dbm, objOprRecVO, response);
				}

				HashMap map = new HashMap();

				/**
				 * 同步删除日志
				 */
				NewPlanTimeSheetDao dao1 = new NewPlanTimeSheetDao(dbm);
				// Timesheet units are deleted only when items themselves were deleted, not when
				// only links were removed.
				if (!"1".equals(data.get("loadmenudata").toString()) && idList != null && idList.size() > 0) {
					for (int i = 0; i < idList.size(); i++) {
						dao1.deleteNewPlanTimeSheetUnit(idList.get(i).toString());
					}
				}

				/**
				 * 删除工作项时,更新工单的总时长
				 */
				TotalTimelengthDAO tdao = new TotalTimelengthDAO(dbm);
				// Total time lengths are recalculated for every listed id in both modes.
				if (idList != null && idList.size() > 0) {
					for (int i = 0; i < idList.size(); i++) {
						tdao.updatePhaseworkitemTotalTimelength(idList.get(i).toString(), eid + "");
					}
				}

				response.setData(map);

				// In relation mode the record step runs here after setData; in delete mode it
				// already ran right after the deletion.
				if ("1".equals(data.get("loadmenudata").toString())) {
					objOprRecProc.doProcess(dbm, objOprRecVO, response);
				}

			} else if (actionName.equals("getSearchWorkItem")) { // 获取查询界面form信息

				int objectId = Integer.parseInt(data.get("objectID").toString());

				WorkItem workitem = new WorkitemConfiguration().getWorkitem(objectId);
				Hashtable fields = workitem.getField();
				WorkitemForm form = workitem.getForm("searchform");
				List sections = form.getSections();

				// 先清空所有字段的值
				for (int i = 0; i < sections.size(); i++) {
					List flds = ((WorkitemFormSection) sections.get(i)).getFieldList();
					for (int j = 0; j < flds.size(); j++) {
						((WorkitemFormField) flds.get(j)).setValue("");
					}
				}

				// 取所有状态
				WorkFlowDAO wfd = new WorkFlowDAO();
				ArrayList statlist = wfd.getStatuslist(dbm, String.valueOf(objectId));

				// 取所有类别
				ArrayList typelist = wfd.getTypelist(dbm, String.valueOf(objectId));

				HashMap map = new HashMap();
				map.put("statlist", statlist);
				map.put("typelist", typelist);
				map.put("workItemData", form);
				map.put("fieldConfig", fields);

				response.setData(map);

			} else if (actionName.equals("getWorkItemFile")) { // 获取工作请求相关附件信息

				int eid = Integer.parseInt(data.get("objectID").toString());
				int id = Integer.parseInt(data.get("workItemID").toString());

				String sortName = data.get("sortName").toString(); // 排序字段
				String sortDir = data.get("sortDir").toString(); // 排序方向

				int pageNo = Integer.parseInt(data.get("pageNo").toString());
				int pageSize = Integer.parseInt(data.get("pageSize").toString());

				// Paged and sorted by the requested column; rowTotal is read afterwards from the
				// same DAO.
				List fileList = dao.getWorkItemFile(eid, id, pageNo, pageSize, sortName, sortDir);

				HashMap map = new HashMap();
				map.put("fileList", fileList);
				map.put("rowTotal", dao.getRowTotal());

				response.setData(map);

			} else if (actionName.equals("uploadWorkItemFile")) { // 为某工作请求上传附件

				int eid = Integer.parseInt(data.get("objectID").toString());
				int id = Integer.parseInt(data.get("workItemID").toString());

				FIleInfoVO fileInfo = (FIleInfoVO) data.get("fileInfo");
				FormFile upload = (FormFile) data.get("upload");
				String uploadsystemPath = data.get("systemPath").toString();

				// 文件名过长不能上传
				if (fileInfo.getOriginalFileName() != null && fileInfo.getOriginalFileName().length() > 255) {
					response.setRetMsg("该文件名过长,不能上传");
					response.setFailFlag(true);
					return response;
				}

				dao.addWorkItemFile(eid, id, fileInfo, upload, uploadsystemPath);

				response.setData(new HashMap());

			} else if (actionName.equals("delWorkItemFile")) { // 删除某工作请求的某个附件信息

				int eid = Integer.parseInt(data.get("objectID").toString());
				int id = Integer.parseInt(data.get("workItemID").toString());

				List idList = (List) data.get("fileInfoIDList");

				dao.delWorkItemFile(eid, id, idList);

				response.setData(new HashMap());

			} else if (actionName.equals("getWorkItemAccess")  || actionName.startsWith("getWorkItemAccessForsimp")) {

				int eid = Integer.parseInt(data.get("objectID").toString());

				String pid = data.get("projectID").toString();

				// workItemID defaults to 0 when absent or not convertible.
				Integer id = MapUtils.getInteger(data, "workItemID", 0);

				// Access is computed with display level 0, and its detail level is returned as
				// displayFlag.
				WorkitemAccess access = VocationAccessCtl.getWorkitemInfo(dbm, userID, id, eid, 0);

				HashMap map = new HashMap();
				map.put("access", access);
				map.put("displayFlag", access.getDetailLevel());
				response.setData(map);

			} else if (actionName.equals("getTsAccess")) {

				int eid = Integer.parseInt(data.get("objectID").toString());

				String pid = data.get("projectID").toString();

				String id = data.get("workItemID").toString();

				// A default-constructed access object is returned without a database lookup, with
				// property fixed at 2.
				WorkitemAccess access = new WorkitemAccess();

				HashMap map = new HashMap();
				map.put("access", access);
				// property = 1 | 2，1为显示简明窗体，2为显示详细窗体
				map.put("property", 2);
				response.setData(map);

			} else if (actionName.equals("getTransformInfo")) { // 获取该工作请求的变更信息

				// 变更的DAO类
				ChangeDAO changeDAO = new ChangeDAO(dbm);

				int objectID = Integer.parseInt(data.get("objectID").toString()); // 实体Id
				int workItemID = Integer.parseInt(data.get("workItemID").toString()); // 请求Id

				WorkItemInfoVO byBeChange = new WorkItemInfoVO(); // 被变更请求

				// 获取被变更的请求
				if ((objectID >= 500) && (objectID < 1000)) { // wbs实例
					byBeChange = dao.getWorkItemInfo3(objectID, workItemID);
				} else if(isSimpleObject(objectID)) {
					byBeChange = dao.getWorkItemInfo2(objectID, workItemID); // 请求基本信息

				} else {
					byBeChange = dao.getWorkItemInfo(objectID, workItemID); // 请求基本信息
				}

				// 查询变更信息
				ArrayList changeInfo = changeDAO.getTransformList(String.valueOf(workItemID),
						String.valueOf(objectID));

				HashMap plan = changeDAO.getPlanworkload(String.valueOf(workItemID), String.valueOf(objectID));// 预计影响工作量

				// 查询该系统的变更状态
				String sql = "select convertflag from cfg_system";
				// Reads one integer flag from the system configuration table and returns it as
				// text.
				int convertFlag = dbm.executeQueryInt(sql);
				// 取所有状态
				WorkFlowDAO wfd = new WorkFlowDAO();
				ArrayList statlist = wfd.getStatuslist(dbm, String.valueOf(objectID));

				HashMap map = new HashMap();

				map.put("originalList", changeInfo);
				map.put("convertflag", String.valueOf(convertFlag));
				map.put("workItemInfo", byBeChange);
				map.put("plan", plan);
				map.put("statlist", statlist);

				response.setData(map);

			} else if (actionName.equals("getWorkItemInfo")) { // 获取某工作项基本信息

				int objectID = Integer.parseInt(data.get("objectID").toString()); // 实体Id
				int workItemID = Integer.parseInt(data.get("workItemID").toString()); // 请求Id

				WorkItemInfoVO info = new WorkItemInfoVO();
				// 获取工作项基本信息
				if ((objectID >= 500) && (objectID < 1000)) { // wbs实例
					info = dao.getWorkItemInfo3(objectID, workItemID);
				} else if(isSimpleObject(objectID)){
					info = dao.getWorkItemInfo2(objectID, workItemID);
				}else {
					info = dao.getWorkItemInfo(objectID, workItemID);
				}

				HashMap map = new HashMap();
				map.put("workItemInfo", info);

				response.setData(map);

			} else if (actionName.equals("delWorkItemTransform")) { // 删除变更关联

				ArrayList delList = (ArrayList) data.get("delList");
				ChangeDAO changeDAO = new ChangeDAO(dbm);
				changeDAO.delTransformInfo(delList);

				response.setData(new HashMap());

			}
			else if(actionName.equals("getAssigntoInfo")) {
				VPStatUserUtil util = new VPStatUserUtil(dbm, userID);
				
				int objectID = Integer.parseInt(data.get("objectID").toString()); // 实体Id
				int workItemID = Integer.parseInt(data.get("workItemID").toString()); // 请求Id
				
				// Reads the item's current status from the "phaseworkitem_" table of the entity,
				// e.g. objectID 31 reads phaseworkitem_31.
				int stat = dbm.executeQueryInt("select objstat from phaseworkitem_"+objectID+" where id = "+workItemID);
				
				StatUserDefVO assigntoUser = util.getStatUser(objectID,stat);
				
				Hashtable _statCfgHash = new Hashtable();
				_statCfgHash.put("statCfg", assigntoUser);
				// 初始化用户Id
				if ( assigntoUser.getInitusertype() == 1) {
					String userName = "";
					userName = dbm.executeQueryString(
							"select username from org_userinfo where userid = " + assigntoUser.getInituserid());
					_statCfgHash.put("statCfgUserName", userName);
				}else{
					_statCfgHash.put("statCfgUserName", "");
				}
				
				HashMap map = new HashMap();

				map.put("statCfg", _statCfgHash);
				
				response.setData(map);
			}
			else if (actionName.equals("getStatUserList")) { // 获取某实体推进人某变迁集合
				int objectID = Integer.parseInt(data.get("objectID").toString());
				// 获取当前最终发起调整状态的变迁id
				int transId = Integer.parseInt(data.get("objtype").toString());

				List LsStats = dao.getStatListByType(objectID, transId);
				String excludeStat = dao.getStatByType(objectID, String.valueOf(transId));

				VPStatUserUtil util = new VPStatUserUtil(dbm, userID);

				List statUserLs = new ArrayList(0);
				List statUserList = util.getStatSetUserList(objectID);

				List ls = new ArrayList(0);
				for (int i = 0; i < statUserList.size(); i++) {
					StatUserExecVO ve = (StatUserExecVO) statUserList.get(i);
					// The status tied to this transition is skipped; the others are kept only if
					// their id, as text, is in the list of statuses for the transition.
					if (excludeStat.equals(String.valueOf(ve.getStatid()))) {
						continue;
					} else {
						if (LsStats.contains(String.valueOf(ve.getStatid()))) {
							// Only unselected-type entries with a fixed user id get their user
							// name filled in.
							if (ve.getSeltype() == StatUserExecVO.SELTYPE_UNSEL && ve.getUserid() != 0) {
								String userName = "";
								userName = dbm.executeQueryString(
										"select username from org_userinfo where userid = " + ve.getUserid());
								ve.setUsername(userName);
							}
							statUserLs.add(ve);
						}
					}
				}

				HashMap map = new HashMap();
				map.put("statUserList", statUserLs);

				response.setData(map);

			} else if (actionName.equals("getAssignToList")) {

				String objectID = data.get("objectID").toString();
				// The workItemID value is passed to the DAO as the owner argument.
				String owner = data.get("workItemID").toString();

				String options = dao.getAssignList(dbm, objectID, owner);

				HashMap map = new HashMap();
				map.put("returnVal", options);

				response.setData(map);

			} else if (actionName.equals("sendMsgAndMail")) { // 提交相关信息
				// Missing keys become empty strings; with no checked value the short-circuit skips
				// the entity test, so an empty objectID is never parsed.
				String newAssign = data.get("checkedVal") == null ? "" : data.get("checkedVal").toString();
				String objectID = data.get("objectID") == null ? "" : data.get("objectID").toString();
				String workItemID = data.get("workItemID") == null ? "" : data.get("workItemID").toString();
				String assignName = data.get("assignName") == null ? "" : data.get("assignName").toString();
				String opName = crequest.getUserInfo().getUserName();

				if (!"".equals(newAssign) && (EntityUtils.isWorkitemObject(Integer.parseInt(objectID))
						|| EntityUtils.isWorkitemObject4phase(Integer.parseInt(objectID)))) {
					dao.sendMailAndMsg(dbm, userID, opName, assignName, objectID, workItemID, newAssign);
				}
			
				response.setData(new HashMap());
			} else {
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Oracle's invalid-identifier error is replaced by a prompt to publish the related
			// entity's new features; any other exception reports its own message, which may be
			// null.
			if(e.getMessage() != null && e.getMessage().indexOf("java.sql.SQLException: ORA-00904")!=-1){
				response.setRetMsg("请确保您所关联的实体新特性已经发布！");
			}else{
				response.setRetMsg(e.getMessage());
			}
			response.setFailFlag(true);
			// Runs for every failure inside the try, recording whatever the record VO held when
			// the exception occurred.
			objOprRecProc.doProcess(dbm, objOprRecVO, response);
		}
		return response;
	}

	/**
	 * 根据objectID和workItemID获取对应的访问权限
	 * 
	 * @param dbm
	 * @param objectId
	 * @param projectId
	 * @param workItemId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	private WorkitemAccess getAccess(DBManager dbm, int objectId, String projectId, String workItemId, int userId)
			throws Exception {
		// Creation checks apply when workItemId is empty: without a project id the personal-level
		// check uses -1 as the item id, with one the project list check applies; otherwise the
		// item is checked personally or in its project; exceptions are rethrown unchanged.
		WorkitemAccess access = null;

		try {

			if (workItemId.equals("")) { // 若为增加模式下的权限为创建权限

				if (projectId.equals("")) { // 若工作项无项目Id,即它是项目,则验证在个人项目下的增加权限
					access = WorkitemAccessCtl.getWorkitemInfo(dbm, userId, -1, objectId);

				} else { // 为非项目的工作项,则验证是否有在项目下的增加工作项权限
					access = WorkitemAccessCtl.getWorkitemList(dbm, userId, Integer.parseInt(projectId), objectId);

				}

			} else { // 验证详细的权限项

				if (projectId.equals("")) { // 验证个人项目下的权限

					access = WorkitemAccessCtl.getWorkitemInfo(dbm, userId, Integer.parseInt(workItemId), objectId);

				} else { // 验证项目下的权限

					access = WorkitemAccessCtl.getWorkitemInfo(dbm, userId, Integer.parseInt(workItemId), objectId,
							"project");
				}
			}
		} catch (Exception ex) {

			throw ex;

		}

		return access;

	}

	/**
	 * 获取map中data
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	private String getAccess(Map data, int key) {
		// Returns "0" when the key maps to nothing, otherwise the value's text.
		if (data.get(key) == null) {
			return "0";
		}
		return data.get(key).toString();
	}

	/**
	 * 判断所展示的字段权限是否满足要求
	 * @param np
	 * @return
	 * @throws CommandException
	 */
	private int accessCheck(int np) throws CommandException {
		// The display flag comes from getDisplayFlag, which this class does not declare; e.g. np 1
		// with flag 0 throws, while flag 2 is returned as 2.
		int displayFlag = getDisplayFlag();
		if(displayFlag < np) {
			throw new CommandException("没有足够的权限！");
		}
		return displayFlag;
	}
}
