/*
 * Serves the entity list pages: service reads the action name under "sdo" from the request map and
 * answers with a toolbar field layout, a blank search form with its option lists, or one page of
 * list rows. For "list", getSqlWhereCondition first turns the grid's start, limit, sort and dir
 * values into a new map holding pageNo, pageSize, sortName, sortDir and a parsed searchCondition,
 * and the branch chosen by objectID hands that map, usually together with the raw request map, to
 * one list-data method. Each list-data method loads the entity's configuration, takes its
 * "rstview" view and field table, resolves the sort column and direction, and asks a DAO or
 * factory for the rows and the row total. getJson then writes those rows as grid text under
 * "jsonStr", renaming the key column named by getIDName to id. service stores the user id in the
 * raw request map under a prefixed key, and three list methods read it back from there, so they
 * need that raw map as their first argument.
 */
package com.galnevia.process.system.workitem.service;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.business.utils.NumbersFormat;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.business.utils.beans.ConditionParser;
import com.galnevia.business.utils.beans.SearchConditionParser;
import com.galnevia.business.utils.vn.GetData4VNFactory;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.ContractConditions;
import com.galnevia.process.finance.bean.ContractSearchConditionParserForRelation;
import com.galnevia.process.finance.dao.ContractDAO;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCAccessJoinSQL;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workitem.SimpleObjectSearchConditionParser;
import com.galnevia.process.system.workitem.WorkItemSearchConditionParser;
import com.galnevia.process.system.workitem.dao.EntityListDao;
import com.galnevia.process.system.workitem.vo.EntityVO;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.vocation.dao.WorkItemDAO;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.wbs.task.dao.TaskPlanDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.utils.StringConvert;
import com.galnevia.workflow.VPStatUserUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 实体列表
 * 
 */
public class EntityListService extends AbstractService {
	/**
	 * Prefix joined to "userid" to form the key under which service stores the current user id in
	 * the raw request map; the work item, VN and phase work item list methods read the id back
	 * through the same prefixed key.
	 */
	private static String Perfix ="XXXXXX98789_";
	
	/**
	 * Delegates to EntityUtils; it is declared to throw checked exceptions, so callers must sit
	 * inside a try block.
	 */
	private boolean isSimpleObject(int objectid) throws SQLException, Exception{
		return EntityUtils.isSimpleObject(objectid);
	}

	/**
	 * Dispatches on the "sdo" value; the toolbar check is a separate if, but its names differ from
	 * all later ones, so at most one branch sets data, and an unknown "sdo" returns a response
	 * with no data.
	 */
	public CommandResponse service(Command c) throws CommandException  {
		CommandRequest r = (CommandRequest) c;
		CommandResponse back = new CommandResponse();
		String userID = r.getUserInfo().getUserID();
		HashMap actionParam = r.getData();
		
		// Must happen before any list method runs, because those methods read the user id from
		// this raw map, not from the processed map built by getSqlWhereCondition.
		actionParam.put(Perfix+"userid", userID);
		
		try {
			if ("listToolbar".equals(actionParam.get("sdo"))
					||"listCheckedToolbar".equals(actionParam.get("sdo"))
					||"listRadioToolbar".equals(actionParam.get("sdo"))
					||"treelistContractToolbar".equals(actionParam.get("sdo"))
					||"treelistWbsToolbar".equals(actionParam.get("sdo"))
					||"treelistQuestorRiskToolbar".equals(actionParam.get("sdo"))
					||"treelistWorkItemToolbar".equals(actionParam.get("sdo"))
					||"listRadioToolbarPhase".equals(actionParam.get("sdo"))) {
				// All toolbar variants share one answer: the list view's fields, the field
				// configuration and the tree icon CSS.
				back.setData(getWorkViewField(actionParam));
			}
			if("searchContract".equals(actionParam.get("sdo"))){
				back.setData(getContractSearchCondition(actionParam));
			}else if("searchWorkItem".equals(actionParam.get("sdo")) || 
					"searchVNEntity".equals(actionParam.get("sdo")) || 
					"searchWorkItemPhase".equals(actionParam.get("sdo"))){
				back.setData(getWorkItemSearchCondition(actionParam));
			}else if("searchWbsMilestone".equals(actionParam.get("sdo"))){
				// These two helpers fill the response passed in and return that same object,
				// unlike the other branches, which call setData here.
				back = getWbsMilestoneSearchCondition(actionParam, userID,back);
			}else if("searchPhase".equals(actionParam.get("sdo"))) {
				back = getPhaseSearchCondition(actionParam, userID,back);
			}else if ("list".equals(actionParam.get("sdo"))) {
				String objectID = (String)actionParam.get("objectID");
				// Parsing objectID in the branches below throws NumberFormatException for a
				// missing or non-numeric value; the catch below turns it into an error response.
				String idName = getIDName(objectID) ;
				if("9".equals(objectID)) {//只有合同的主键不是id,，其他的元素都是id
					// The raw request map goes first and the processed map from
					// getSqlWhereCondition second; the contract method names them data and
					// actionParam, in that order.
					back.setData(getJson(getContractEntityListData(
							actionParam, getSqlWhereCondition(actionParam,new Integer(userID), Integer.parseInt(objectID)),  
								userID, r),idName));
				} else 	if (EntityUtils.isWBSObject(Integer.parseInt(objectID))) {
					// WBS and phase lists receive only the processed map, so they see pageNo,
					// pageSize, sortName, sortDir, objectID and searchCondition, but not the raw
					// request keys.
					back.setData(getJson(getWbsMilestoneListData(
							getSqlWhereCondition(actionParam,new Integer(userID), Integer.parseInt(objectID)), 
							userID),idName));
				} else if (EntityUtils.isPhaseObject(Integer.parseInt(objectID))) {
					back.setData(getJson(getPhaseListData(
							getSqlWhereCondition(actionParam,new Integer(userID), Integer.parseInt(objectID)), 
							userID),idName));
				} else if (EntityUtils.isWorkItem4vn(Integer.parseInt(objectID)) 
						|| EntityUtils.isSimpObj4vn(Integer.parseInt(objectID))) {
					back.setData(getJson(getVNEntityListData(
							actionParam, getSqlWhereCondition(actionParam, new Integer(userID), Integer.parseInt(objectID))),idName));
				} else if (EntityUtils.isWorkitemObject4phase(Integer.parseInt(objectID))) {
					back.setData(getJson(getWorkItemEntity4PhaseListData(
							actionParam, getSqlWhereCondition(actionParam, new Integer(userID), Integer.parseInt(objectID))),idName));
				} else{
					// Any entity not matched above, including ordinary work items and simple
					// objects, falls through to the general work item list.
					back.setData(getJson(getWorkItemEntityListData(
							actionParam, getSqlWhereCondition(actionParam,new Integer(userID), Integer.parseInt(objectID)), 
								userID),idName));
				}
				
			}			
		} catch (Exception e) {
			// Every failure, including the RuntimeExceptions the list methods wrap around their
			// own errors, is reported through the response flags and not thrown to the caller.
			back.setIsException(true);
			back.setRetMsg(e.getMessage());

		} 
		return back;
	}
	
	//返回实体主键的名称
	public String getIDName(String objectID) {
		// The checks run in order, so a later match overrides an earlier one; for example "9"
		// gives contractid unless the WBS check also matches. A non-numeric objectID throws
		// NumberFormatException at the WBS check.
		String d = "id";
		if("9".equals(objectID)) {
			d = "contractid";
		}
		if (EntityUtils.isWBSObject(Integer.parseInt(objectID))) {
			d = "taskid";
		}
		return d;
	}

	/**
	 * Expects the processed map from getSqlWhereCondition; a missing sortName, sortDir, pageNo,
	 * pageSize or objectID throws NullPointerException at toString.
	 */
	public HashMap getPhaseListData(HashMap actionParam, String userid) throws Exception{
		HashMap r = new HashMap();
		try {
			/**get params**/
			String sortName = actionParam.get("sortName").toString();
			String sortDir = actionParam.get("sortDir").toString();
			int pageNo = Integer.parseInt(actionParam.get("pageNo")
					.toString());
			int pageSize = Integer.parseInt(actionParam.get("pageSize")
					.toString());
			int objectID = Integer.parseInt(actionParam.get("objectID")
					.toString());
			Hashtable searchCondition = (Hashtable) actionParam.get("searchCondition");

			WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
			WorkItem workitem = workitemcfg.getWorkitem(objectID);
			// getWorkitem returns null for an entity without published configuration; the message
			// asks the user to publish the entity first.
			if (workitem == null) {
				throw new CommandException("请确保您所关联的实体新特性已经发布！");
			}
			WorkitemView view = workitem.getView("rstview");
			
			/**get fields**/
			Hashtable fieldsConfig = workitem.getField();
			
			view.setEntityid(objectID);
			// Sort name and direction come from the grid and are resolved against the view, so the
			// DAO receives column and rule values from the configuration.
			String sortField = EntityUtils.getSortField(view, sortName);
			String sortRule = EntityUtils.getSortRule(view, sortDir);
			/**db operation**/
			EntityListDao wiDao = new EntityListDao();
			List listData = wiDao
			.getPhaseViewListDataForSearch(userid,
								dbm, view, pageNo, pageSize, sortField,
								sortRule, fieldsConfig, searchCondition, objectID);
			r.put("workViewListData", listData);
			// Read from the same DAO instance after the query has run, so both calls must use this
			// one wiDao.
			r.put("rowTotal", wiDao.getRowTotal());
			
		}catch(Exception e) {
			e.printStackTrace();
			// The trace is printed and the same exception is rethrown, so service still reports
			// it.
			throw e;
		}
		return r;
	}

	//**********************************WBS程序开始**********************************
	public HashMap getWbsMilestoneListData(HashMap actionParam, String userid) throws Exception{
		HashMap r = new HashMap();
		try {
			/**get params**/
			String sortName = actionParam.get("sortName").toString();
			String sortDir = actionParam.get("sortDir").toString();
			int pageNo = Integer.parseInt(actionParam.get("pageNo")
					.toString());
			int pageSize = Integer.parseInt(actionParam.get("pageSize")
					.toString());
			int objectID = Integer.parseInt(actionParam.get("objectID")
					.toString());
			Hashtable searchCondition = (Hashtable) actionParam.get("searchCondition");

			WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
			WorkItem workitem = workitemcfg.getWorkitem(objectID);
			if (workitem == null) {
				throw new CommandException("请确保您所关联的实体新特性已经发布！");
			}
			WorkitemView view = workitem.getView("rstview");
			
			/**get fields**/
			Hashtable fieldsConfig = workitem.getField();
			
			view.setEntityid(objectID);
			String sortField = EntityUtils.getSortField(view, sortName);
			String sortRule = EntityUtils.getSortRule(view, sortDir);
			/**db operation**/
			EntityListDao wiDao = new EntityListDao();
			// The DAO returns a map; only the row list under "resList" goes into the result.
			HashMap rst = wiDao
			.getTaskPlanTrackViewData(userid,
								dbm, view, pageNo, pageSize, sortField,
								sortRule, fieldsConfig, searchCondition, objectID);
			List listData = (List)rst.get("resList");
			List root = (List)rst.get("parentids");

			r.put("workViewListData", listData);
			// rowTotal is read from the same DAO instance after the query call.
			r.put("rowTotal", wiDao.getRowTotal());
			
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		return r;
	}
	
	//过程搜索列表获取数据
	private CommandResponse getPhaseSearchCondition(HashMap actionParam,
			String userid ,CommandResponse back) throws Exception {
		int objectID = 0;
		PhaseManageDAO phasedao = new PhaseManageDAO();
		// Integer.valueOf unboxes into the int; a missing objectID throws NullPointerException and
		// a non-numeric one NumberFormatException.
		objectID = Integer.valueOf((String) actionParam.get("objectID"));
			
		/**get configuration from Workitem Configuration**/
		WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
		WorkItem workitem = workitemcfg.getWorkitem(objectID);
		if (workitem == null) {
			throw new CommandException("请确保您所关联的实体新特性已经发布！");
		}
		
		/**fields**/
		Hashtable fieldsConfig = workitem.getField();
		
		/**workitem data**/
		WorkitemForm findForm = workitem.getForm("findform");
		// An entity whose find form has no sections is rejected, because the page would have no
		// search fields to show.
		if (findForm.getSections().size()==0) {
			throw new CommandException("请配置查找表单！");
		}
		List sections = findForm.getSections();
		// Every field of every section has its value and hidden value cleared, so the form is sent
		// back blank for a new search.
		for(int i=0;i<sections.size();i++) {
			List fields = ((WorkitemFormSection)sections.get(i)).getFieldList();
			for (int j=0; j<fields.size(); j++) {
				WorkitemFormField wf = (WorkitemFormField)fields.get(j);
				wf.setValue("");
				wf.setHidvalue("");
			}
		}	
		//每个节点状态
		List phasestatlist = phasedao.getPhaseStatusList(dbm, objectID) ;
		//每个节点编码顺序
		List phasesortlist = phasedao.getPhaseSortidList(dbm, objectID) ;
		
		HashMap validatorData = new HashMap();
		/**back**/		
		String projectID = actionParam.get("projectID").toString();
		String projectName = actionParam.get("projectName").toString();
		validatorData.put("workItemData",findForm);
		validatorData.put("fieldConfig",fieldsConfig);
		validatorData.put("projectID",projectID);
		validatorData.put("projectName", projectName);
		// The status and sort id lists go out under the same "we" keys the milestone search uses,
		// so the page can read both with one set of names.
		validatorData.put("weStatusList", phasestatlist);
		validatorData.put("weSortidList", phasesortlist);
		back.setData(validatorData);		
		return back;
	}	
	
	//里程碑搜索列表获取数据
	private CommandResponse getWbsMilestoneSearchCondition(HashMap actionParam,
			String userid ,CommandResponse back) throws Exception {
		int objectID = 0;
		// This DAO gets the DBManager both in its constructor and in every call below.
		WbsElementDAO wbsdao = new WbsElementDAO(dbm);
		objectID = Integer.valueOf((String) actionParam.get("objectID"));
			
		/**get configuration from Workitem Configuration**/
		WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
		WorkItem workitem = workitemcfg.getWorkitem(objectID);
		if (workitem == null) {
			throw new CommandException("请确保您所关联的实体新特性已经发布！");
		}
		
		/**fields**/
		Hashtable fieldsConfig = workitem.getField();
		Hashtable of = new Hashtable();
		// Parses userid, so a non-numeric user id throws NumberFormatException here.
		VPStatUserUtil vp = new VPStatUserUtil(dbm, Integer.parseInt(userid));
		Vector roles = null;
		
		/**workitem data**/
		WorkitemForm findForm = workitem.getForm("findform");
		// Same rule as the phase search: an empty find form is an error, not a blank search.
		if (findForm.getSections().size()==0) {
			throw new CommandException("请配置查找表单！");
		}
		List sections = findForm.getSections();
		// Clears value and hidden value on each field so no earlier search input is sent back.
		for(int i=0;i<sections.size();i++) {
			List fields = ((WorkitemFormSection)sections.get(i)).getFieldList();
			for (int j=0; j<fields.size(); j++) {
				WorkitemFormField wf = (WorkitemFormField)fields.get(j);
				wf.setValue("");
				wf.setHidvalue("");
			}
		}	
				
		List statlist = wbsdao.getWbsElementstatusList(dbm, objectID) ;
		List sortlist = wbsdao.getWbsElementsortidList(dbm, objectID) ;
		// Adds a contract role list on top of the status and sort lists the phase search returns.
		List rolelist = wbsdao.getContractRoleList(dbm, 4) ;
		
		HashMap validatorData = new HashMap();
		/**back**/		
		String projectID = actionParam.get("projectID").toString();
		String projectName = actionParam.get("projectName").toString();
		validatorData.put("workItemData",findForm);
		validatorData.put("fieldConfig",fieldsConfig);
		validatorData.put("projectID",projectID);
		validatorData.put("projectName", projectName);
		validatorData.put("weStatusList", statlist);
		validatorData.put("weSortidList", sortlist);
		validatorData.put("contractRoleList", rolelist);
		back.setData(validatorData);		
		return back;
	}
	
	

	//获取实体数据
	public HashMap getContractEntityListData(HashMap data, HashMap actionParam,
			        String userid, CommandRequest r) {
		// data is the raw request map and actionParam the processed one; the WHERE clauses come
		// from ContractConditions, not from searchCondition.
		HashMap result = new HashMap();
		try {
			ContractDAO wiDao = new ContractDAO(dbm);
			
			/**get params**/
			String sortName = actionParam.get("sortName").toString();
			String sortDir = actionParam.get("sortDir").toString();
			int pageNo = Integer.parseInt(actionParam.get("pageNo")
					.toString());
			int pageSize = Integer.parseInt(actionParam.get("pageSize")
					.toString());
			int objectID = Integer.parseInt(actionParam.get("objectID")
					.toString());
			Hashtable searchCondition = (Hashtable) actionParam.get("searchCondition");
			/**get configuration from Workitem Configuration**/
			WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
			WorkItem workitem = workitemcfg.getWorkitem(objectID);
			if (workitem == null) {
				throw new CommandException("请确保您所关联的实体新特性已经发布！");
			}
			
			/**test View**/
			WorkitemView view = workitem.getView("rstview");
			
			/**get fields**/
			Hashtable fieldsConfig = workitem.getField();
			
			view.setEntityid(objectID);
			String sortField = EntityUtils.getSortField(view, sortName);
			String sortRule = EntityUtils.getSortRule(view, sortDir);
			/**db operation**/
			ContractConditions cc = new ContractConditions(dbm,r);
			// The plain "userid" key is written into the raw map so ContractConditions can read
			// it.
			data.put("userid", userid);
            // The returned map must hold both whereForInside and whereForOutside, since toString
            // on a missing entry throws and the error is wrapped below.
            HashMap re = cc.getContractConForRelationEntity(dbm,data,actionParam);
            List listData = wiDao.getContractViewListDataForRelation(userid, view, pageNo, pageSize, sortField,
        			sortRule, fieldsConfig,re.get("whereForInside").toString(),re.get("whereForOutside").toString(),new HashMap());
			result.put("workViewListData", listData);
			result.put("rowTotal", wiDao.getRowTotal());
			// Totals are formatted with "#,##0.00": allsum 12345.6 and actualsum 2345.6 give
			// "12,345.60", "2,345.60" and, for shousumfee, their difference "10,000.00".
			result.put("allsumfee", StringConvert.numberFormat(wiDao.getAllsum(), "#,##0.00"));
			result.put("actualsumfee", StringConvert.numberFormat(wiDao.getActualsum(), "#,##0.00"));
			result.put("shousumfee", StringConvert.numberFormat(wiDao.getAllsum()-wiDao.getActualsum(), "#,##0.00"));
		} catch (Exception e) {
			e.printStackTrace();
			// The cause is wrapped into an unchecked exception whose message is kept, so service
			// can show it in retMsg.
			throw new RuntimeException(e.getMessage(), e);
		}
		return result;
	}	
	//获取实体数据
	public HashMap getWorkItemEntityListData(HashMap data, HashMap actionParam,String userid) {
		HashMap result = new HashMap();
		try {
			WorkItemDAO workItemDao = new WorkItemDAO(dbm);
			
			/**get params**/
			String sortName = actionParam.get("sortName").toString();
			String sortDir = actionParam.get("sortDir").toString();
			int pageNo = Integer.parseInt(actionParam.get("pageNo")
					.toString());
			int pageSize = Integer.parseInt(actionParam.get("pageSize")
					.toString());
			int objectID = Integer.parseInt(actionParam.get("objectID")
					.toString());
			// Reads the id service stored under the prefixed key; called with any other map it
			// gets null, and parseInt throws.
			int userID = Integer.parseInt((String) data.get(Perfix+"userid"));
			// Written into the processed map, which is then passed to the DAO as well.
			actionParam.put("loadmenudata", "0");
			/**search conditions**/
			Hashtable searchCondition = (Hashtable) actionParam.get("searchCondition");
			
			Hashtable moreCond = new Hashtable();
			//如果前台传过来的值,不等于"objstat",则说明实体列表带有其他的查询.如:我请假的,我创建的等其他的查询
			//或者时第一次加载实体列表则查出的列表只包括已发布的.当第一次加载列表页面的时候,fieldName为有值,且应该不包括objstat
			String fieldName = (String) data.get("fieldName");
			// indexOfName is true when the text is absent, so the negation makes this branch run
			// only when fieldName is non-empty and contains "objstat".
			if(fieldName != null && !"".equals(fieldName) && !indexOfName(fieldName, "objstat") ){
				VCEntityAccessChecker eac = new VCEntityAccessChecker(dbm,objectID,Integer.parseInt(userid));
				// Two access joins are built: the named-role check is joined on a.id and the
				// sum-role check on a.departmentid; a row passes when either ACL field is above
				// zero.
				VCAccessJoinSQL joinSql = eac.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(objectID), "a.id");
				VCAccessJoinSQL joinSql2 = eac.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(objectID), "a.departmentid");
				String str = "";
				if(isSimpleObject(objectID)){
					// Simple objects are filtered only by the two ACL fields; the key "1=1"
					// carries the extra fragment to the DAO.
					str += " and ("+joinSql.getAclFieldName()+">0 ";
					str += " or "+joinSql2.getAclFieldName()+">0 ";
					str += ")";
				    moreCond.put("1=1", str);
				}else{
					// Other entities also pass rows the user owns or is assigned; for userid 15
					// the text reads " and (owner = '15' or assignto = '15' or ... >0 or ... >0
					// )".
					str += " and (owner = '"+userid+"'";
					str += " or assignto = '"+userid+"'";
					str += " or "+joinSql.getAclFieldName()+">0 ";
					str += " or "+joinSql2.getAclFieldName()+">0 ";
					str += ")";
				    moreCond.put("1=1", str);
				}
				
			}else{
				String str = "";
				VCEntityAccessChecker eac = new VCEntityAccessChecker(dbm,objectID,Integer.parseInt(userid));
				VCAccessJoinSQL joinSql = eac.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(objectID), "a.id");
				VCAccessJoinSQL joinSql2 = eac.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(objectID), "a.departmentid");
				if(isSimpleObject(objectID)){
				   // When no objstat search was sent, rows whose status is listed in
				   // WORKPROCESS_STAT with flag 2 for this entity are excluded; the fragment
				   // begins with " not in" and is stored under the key "objstat".
				   str += " not in (select statid from WORKPROCESS_STAT where objectid = "+objectID+" and flag = 2) ";
				   str += " and ("+joinSql.getAclFieldName()+">0 ";
				   str += " or "+joinSql2.getAclFieldName()+">0 ";
				   str += ")";
				   moreCond.put("objstat", str);
				}else{
				   // Same status exclusion for other entities, with objectID taken as the raw
				   // string from the map, followed by the owner, assignee and ACL test.
				   str += " not in (select statid from WORKPROCESS_STAT where objectid = "+(String)actionParam.get("objectID")+" and flag = 2)";
				   str += " and (owner = '"+userid+"'";
				   str += " or assignto = '"+userid+"'";
				   str += " or "+joinSql.getAclFieldName()+">0 ";
				   str += " or "+joinSql2.getAclFieldName()+">0 ";
				   str += ")";
				   moreCond.put("objstat", str);
				}
			}
			
			/**get configurations from Workitem Configuration**/
			WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
			WorkItem workitem = workitemcfg.getWorkitem(objectID);
			
			/**views**/
			WorkitemView view = workitem.getView("rstview");
			
			/**fields**/
			Hashtable fieldsConfig = workitem.getField();
			
			view.setEntityid(objectID);
			String sortField = EntityUtils.getSortField(view, sortName);
			String sortRule = EntityUtils.getSortRule(view, sortDir);
			/**db operation**/
			List listData = new ArrayList();
			// Simple objects and other work items use two different DAO queries, with the same
			// arguments.
			if(isSimpleObject(objectID)){
				listData = workItemDao.getWorkViewListData2(
						userID,
						view,  pageNo, pageSize, sortField,
						sortRule, fieldsConfig,searchCondition,moreCond,actionParam,new HashMap());
				
			}else{
				listData = workItemDao.getWorkViewListData(
						userID,
						view,  pageNo, pageSize, sortField,
						sortRule, fieldsConfig,searchCondition,moreCond,actionParam,new HashMap());
			}
			
			result.put("workViewListData", listData);
			// Read after the query from the same DAO instance.
			result.put("rowTotal", workItemDao.getRowTotal());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		return result;
	}
	
	//获取实体数据
	public HashMap getVNEntityListData(HashMap data, HashMap actionParam) {
		HashMap result = new HashMap();
		try {
			WorkItemDAO workItemDao = new WorkItemDAO(dbm);
			
			/**get params**/
			String sortName = actionParam.get("sortName").toString();
			String sortDir = actionParam.get("sortDir").toString();
			int pageNo = Integer.parseInt(actionParam.get("pageNo")
					.toString());
			int pageSize = Integer.parseInt(actionParam.get("pageSize")
					.toString());
			int objectID = Integer.parseInt(actionParam.get("objectID")
					.toString());
			int userID = Integer.parseInt((String) data.get(Perfix+"userid"));
			actionParam.put("loadmenudata", "0");
			/**search conditions**/
			Hashtable searchCondition = (Hashtable) actionParam.get("searchCondition");
			
			Hashtable moreCond = new Hashtable();
			String fieldName = (String) data.get("fieldName");
			// Same test as the work item list: an objstat search in fieldName adds no extra
			// condition, and otherwise only the status exclusion is added, with no owner or ACL
			// test.
			if(fieldName != null && !"".equals(fieldName) && !indexOfName(fieldName, "objstat") ){
				String str = "";
			}else{
				String str = "";
				   str += " not in (select statid from WORKPROCESS_STAT where objectid = "+(String)actionParam.get("objectID")+" and flag = 2)";
				   moreCond.put("objstat", str);
			}
			
			/**get configurations from Workitem Configuration**/
			WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
			WorkItem workitem = workitemcfg.getWorkitem(objectID);
			
			/**views**/
			WorkitemView view = workitem.getView("rstview");
			
			/**fields**/
			Hashtable fieldsConfig = workitem.getField();
			
			view.setEntityid(objectID);
			String sortField = EntityUtils.getSortField(view, sortName);
			String sortRule = EntityUtils.getSortRule(view, sortDir);
			/**db operation**/
			GetData4VNFactory gd = new GetData4VNFactory(dbm,objectID);
			List listData = gd.getData(
					userID,
					view,  pageNo, pageSize, sortField,
					sortRule, fieldsConfig,searchCondition,moreCond,actionParam,new HashMap());
			
			result.put("workViewListData", listData);
			result.put("rowTotal", gd.getRowTotal());
		} catch (Exception e) {
			// The exception is only printed, so on failure the caller receives a map without
			// workViewListData or rowTotal.
			e.printStackTrace();
		}
		return result;
	}
	
	//获取实体数据
	public HashMap getWorkItemEntity4PhaseListData(HashMap data, HashMap actionParam) {
		HashMap result = new HashMap();
		try {
			// Written with its full package name because the imported WorkItemDAO from the
			// vocation package has the same simple name.
			com.galnevia.process.system.newplan.workitem.dao.WorkItemDAO workItemDao = 
				new com.galnevia.process.system.newplan.workitem.dao.WorkItemDAO(dbm);
			
			/**get params**/
			String sortName = actionParam.get("sortName").toString();
			String sortDir = actionParam.get("sortDir").toString();
			int pageNo = Integer.parseInt(actionParam.get("pageNo")
					.toString());
			int pageSize = Integer.parseInt(actionParam.get("pageSize")
					.toString());
			int objectID = Integer.parseInt(actionParam.get("objectID")
					.toString());
			int userID = Integer.parseInt((String) data.get(Perfix+"userid"));
			actionParam.put("loadmenudata", "0");
			/**search conditions**/
			Hashtable searchCondition = (Hashtable) actionParam.get("searchCondition");
			
			Hashtable moreCond = new Hashtable();
			String fieldName = (String) data.get("fieldName");
			// Same status-exclusion rule as getVNEntityListData, with no owner or ACL conditions.
			if(fieldName != null && !"".equals(fieldName) && !indexOfName(fieldName, "objstat") ){
				String str = "";
			}else{
				String str = "";
				   str += " not in (select statid from WORKPROCESS_STAT where objectid = "+(String)actionParam.get("objectID")+" and flag = 2)";
				   moreCond.put("objstat", str);
			}
			
			/**get configurations from Workitem Configuration**/
			WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
			WorkItem workitem = workitemcfg.getWorkitem(objectID);
			
			/**views**/
			WorkitemView view = workitem.getView("rstview");
			
			/**fields**/
			Hashtable fieldsConfig = workitem.getField();
			
			view.setEntityid(objectID);
			String sortField = EntityUtils.getSortField(view, sortName);
			String sortRule = EntityUtils.getSortRule(view, sortDir);
			/**db operation**/
			List listData = new ArrayList();
			listData = workItemDao.getWorkViewListData(
					userID,
					view,  pageNo, pageSize, sortField,
					sortRule, fieldsConfig,searchCondition,moreCond,actionParam,new HashMap());
			
			result.put("workViewListData", listData);
			result.put("rowTotal", workItemDao.getRowTotal());
		} catch (Exception e) {
			// Only printed, so a failure yields an empty result map.
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	//列表字段名
	public HashMap getWorkViewField(HashMap actionParam) throws Exception {
		HashMap m = new HashMap();
		int objectID = Integer.parseInt(actionParam.get("objectID")
				.toString());
		// cssStr is empty when no treeViewID is sent; otherwise the tree view's entity icon CSS is
		// generated for it.
		String cssStr = actionParam.get("treeViewID")==null?"":new TreeViewRunDAO(dbm).genEntityIcon2Css(actionParam.get("treeViewID").toString());
		
		WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
		WorkItem workitem = workitemcfg.getWorkitem(objectID);
		if (workitem == null) {
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		WorkitemView view = workitem.getView("rstview");
		
		/**get fields**/
		Hashtable fieldsConfig = workitem.getField();
		
		// The toolbar layout is the field list of the "rstview" view, the same view the list
		// methods query.
		List fieldList = view.getFieldList();
		
		m.put("cssStr", cssStr);
		m.put("fieldList", fieldList);
		m.put("fieldConfig", fieldsConfig);
		return m;
	}
	
	//工作项目-实体样式配置 列表搜索条件
	public HashMap getContractSearchCondition(HashMap actionParam) {
		HashMap result = new HashMap();
		try {
			/**固定参数**/
			int objectID = Integer.parseInt(actionParam.get("objectID").toString());
			
			WorkitemConfiguration workitemcfg = new WorkitemConfiguration();
			WorkItem workitem = workitemcfg.getWorkitem(objectID);
			
			// No null check on workitem here, so an unpublished entity ends in the wrapped
			// exception below.
			Hashtable fieldsConfig = workitem.getField();
			
			WorkitemForm findForm = workitem.getForm("findform");
			
			List sections = findForm.getSections();
			for (int j = 0; j < sections.size(); j++) {
				List fields = ((WorkitemFormSection) sections.get(j))
						.getFieldList();
				for (int k = 0; k < fields.size(); k++) {
					WorkitemFormField wf = (WorkitemFormField) fields.get(k);
					// Only the shown value is cleared here; the hidden value is left as
					// configured.
					wf.setValue("");
				}
			}
			ContractDAO cfeedao = new ContractDAO(dbm);
			// Financial status and contract sort id lists give the page the options for the search
			// form.
			List finstatuslist = cfeedao.getFinstatusList(dbm, objectID);
			List contractsortidlist =  cfeedao.getContractsortidList(dbm, objectID);
			
			result.put("workItemData",findForm);
			result.put("fieldConfig",fieldsConfig);
			result.put("finstatusList",finstatuslist);
			result.put("contractsortidList",contractsortidlist);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		return result;
	}
	/** 工作项目-实体样式配置 列表搜索条件**/
	public HashMap getWorkItemSearchCondition(final HashMap actionParam) throws Exception {
		/**固定参数**/
		HashMap result = new HashMap();
		/** 固定参数**/
		int objectID = Integer.parseInt(actionParam.get("objectID").toString());
		WorkitemConfiguration workItemCfg = new WorkitemConfiguration();
		WorkItem workItem = workItemCfg.getWorkitem(objectID);
		if (workItem == null) {
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		/** fields **/
		Hashtable fieldsConfig = workItem.getField();
		
		/** workitem data **/
		WorkitemForm findForm = workItem.getForm("findform");
		// Each field's value is cleared so the form starts empty; hidden values are kept.
		List sections = findForm.getSections();
		for (int j = 0; j < sections.size(); j++) {
			List fields = ((WorkitemFormSection) sections.get(j)).getFieldList();
			for (int k = 0; k < fields.size(); k++) {
				WorkitemFormField wf = (WorkitemFormField) fields.get(k);
				wf.setValue("");
			}
		}
		WorkFlowDAO d = new WorkFlowDAO();
		// WorkFlowDAO takes the entity id as a string.
		ArrayList statlist = d.getStatuslist(dbm,objectID + "");
		ArrayList typelist = d.getTypelist(dbm,objectID + "");
		if (objectID == 222) {
			// This one entity id gets an extra list of the entity types it can relate to.
			result.put("reqTypelist", getEntityNameList(dbm));
		}
		result.put("statlist", statlist);
		result.put("typelist", typelist);
		result.put("workItemData", findForm);
		result.put("fieldConfig", fieldsConfig);
		return result;
	}
	/** 取得可关联的实体类型 **/
	public List<EntityVO> getEntityNameList(DBManager dbm)throws Exception{
		List<EntityVO> rvo = new ArrayList<EntityVO>();
		// The WHERE clause tests b.openstat, so entities without a matching entity_stat row are
		// dropped despite the left join, and only open entities of the five listed ids are
		// returned, sorted by id.
		String sql = "SELECT a.entityid,a.displayname FROM entity_info a left join entity_stat b on a.entityid = b.entityid " +
				" WHERE a.entityid in(211,212,213,214,215) and b.openstat = 1 order by a.entityid asc ";
		Vector v = dbm.executeQueryVector3(sql);
		for(Iterator it = v.iterator();it.hasNext();){
			Hashtable hs = (Hashtable)it.next();
			EntityVO vo = new EntityVO();
			// The row maps use upper-case column names as keys, and the values are cast to String.
			vo.setEntityID((String)hs.get("ENTITYID"));
			vo.setDisplayName((String)hs.get("DISPLAYNAME"));
			rvo.add(vo);
		}
		return rvo;
	}
	

	
	//**********************************共通方法********************************************
	//获取页面传过来的参数
	public HashMap getActionParam(HashMap actionParam) {
		// Builds a new map holding only the paging and sort keys the list methods read;
		// searchCondition is added later by getSqlWhereCondition.
		HashMap m = new HashMap();
		String objectID = (String) actionParam.get("objectID");
		String sortName = (String) actionParam.get("sort") == null ? ""
				: (String) actionParam.get("sort");
		String sortDir = (String) actionParam.get("dir") == null ? ""
				: (String) actionParam.get("dir");
		String start = (String) actionParam.get("start");
		String limit = (String) actionParam.get("limit");
		// A missing, blank or literal "null" start falls back to "1", and the same holds for limit
		// below.
		if (start == null || start.trim().length() == 0
				|| start.equals("null")) {
			start = "1";
		}
		if (limit == null || limit.trim().length() == 0
				|| limit.equals("null")) {
			limit = "1";
		}
		// Integer division: start 20 and limit 10 give page 3, start 0 gives page 1, and the
		// defaults 1 and 1 give page 2. A limit of "0" throws ArithmeticException.
		String pageNo = String.valueOf(Integer.parseInt(start) / Integer.parseInt(limit) + 1);

		m.put("objectID", objectID);
		m.put("pageNo", pageNo);
		m.put("pageSize", limit);
		m.put("sortName", sortName);
		m.put("sortDir", sortDir);	
		
		return m;
	}
	//搜索框内容
	//搜索条件
	/**
	 * 返回查询条件的where子句
	 * @param actionParam
	 * 参数中的 fieldName fieldType fieldValue 主要是为了配合搜索框的功能
	 * @return
	 * @throws Exception
	 */
	public HashMap getSqlWhereCondition(HashMap actionparam, Integer userid, int objectId) throws Exception
	{
		// The raw map keeps the search fields; the returned map holds only paging, sort,
		// searchCondition and any keys the condition parser adds.
		HashMap actionParam = getActionParam(actionparam);
		
		Hashtable conditions = null;
		//如果fieldName不为null,说明页面传过来了一惹搜索条件
		String fieldName = (String)actionparam.get("fieldName");
		String fieldType = (String)actionparam.get("fieldType");	
		String fieldValue = (String)actionparam.get("fieldValue");
		if(fieldName != null){
			// Names, types and values are parallel lists joined by ";;;", e.g. "title;;;owner".
			// String.split drops trailing empty strings, so "a;;;" yields one element. If
			// fieldName is sent without fieldType or fieldValue, split throws
			// NullPointerException.
			String[] fieldNames = fieldName.split(";;;");
			String[] fieldTypes = fieldType.split(";;;");
			String[] fieldValues = fieldValue.split(";;;");
			//解析条件
			ConditionParser cp = getConditionParser(objectId, userid, actionParam);
			conditions = EntityUtils.parseSearchField(dbm, userid, fieldNames, fieldTypes, fieldValues, cp);
		}else{
			// With no search fields the condition table is empty, not null, so the list methods
			// can always cast it.
			conditions = new Hashtable();
		}
		actionParam.put("searchCondition",conditions);
		return actionParam;
	}
	/**
	 * 获取条件分析器
	 */
	public ConditionParser getConditionParser(int objectID,Integer userID,HashMap actionParam){
		SearchConditionParser cp = null;
		// Checked in order: work item, then simple object, then contract id 9; any other entity
		// gets null.
		if(EntityUtils.isWorkitemObject(objectID)){
			cp = new WorkItemSearchConditionParser(dbm, userID);
			// The parser's time value is published into the processed map for the later list
			// query.
			actionParam.put("timeStay", ((WorkItemSearchConditionParser) cp).getTimeStay());
		}else if(EntityUtils.isSimpleObject(objectID)){
			cp = new SimpleObjectSearchConditionParser(dbm, userID);
			actionParam.put("outSide4SimpObj", ((SimpleObjectSearchConditionParser) cp).cond4Outside());//别人共享我的
		}else if(objectID==9){//合同时
			cp = new ContractSearchConditionParserForRelation(dbm,userID,2);
		}
		return cp;
	}
	
	//str中不包含findStr时返回true
	public boolean indexOfName(String str, String findStr){
		// Returns true when findStr is absent: ("title", "objstat") is true, and
		// ("objstat;;;title", "objstat") is false.
		if(str.indexOf(findStr)<0){
		   return true;
		}
		return false;
	}
	
	
	
	//**********************************************其他========================================>	
	private String getWBSCon(String nameList,String valueList1,String valueList2,String dataType) {
		String tmp="";
		String v1 = "";
		String v2 = "";
		TaskPlanDAO taskdao = new TaskPlanDAO(dbm);
		
		// Workload values are scaled by 60 and rounded, e.g. 1.5 becomes 90.
		if ("actualworkload".equals(nameList) || "forecastworkload".equals(nameList)
				|| "planworkload".equals(nameList)) {
			//乘以60取整
			v1 = String.valueOf(NumberUtils.round(Double.parseDouble(valueList1)*60));
			v2 = String.valueOf(NumberUtils.round(Double.parseDouble(valueList2)*60));
		} else if("actualduration".equals(nameList) || "forecastduration".equals(nameList) 
				|| "planduration".equals(nameList)){
			//乘以每天工时再乘以60取整
			v1 = String.valueOf(NumberUtils.round(Double.parseDouble(valueList1)*taskdao.getHoursofday()*60));
			v2 = String.valueOf(NumberUtils.round(Double.parseDouble(valueList2)*taskdao.getHoursofday()*60));
			
		} 
		//大于
		if(dataType.equals("1")){
			tmp = " > " + v1;
		}
		//小于
		else if(dataType.equals("2")){
			tmp = " < " + v1;
		}
		//等于
		else if(dataType.equals("3")){
			tmp = " = " + v1;
		}
		//不等于
		else if(dataType.equals("4")){
			tmp = " <> " + v1;
		}
		//区间值
		else if(dataType.equals("5")){
			// A range with an empty second value gives no condition at all.
			if (!valueList2.equals("")) {
				tmp = " between " + valueList1 + " and " +valueList2;
			} else {
				return "";
			}
		}
		return tmp;
	}
	
	/**
	 * json格式化
	 */
	public HashMap getJson(HashMap result,String idName){
		// Produces a script object literal with unquoted keys and single-quoted values, e.g.
		// {totalProperty:2,successProperty:true,root:[{id:'5',title:'A'},{id:'6',title:'B'}]}; an
		// empty list gives root:[].
		HashMap r = new HashMap();
		StringBuffer sb = new StringBuffer();

		List fList = (List)result.get("workViewListData");
		StringBuffer workitemdata = new StringBuffer();
		for(int i=0;i<fList.size();i++) {
			// Each row is a list of form fields, one per view column, written as name:'value'
			// pairs in list order.
			List rs = (List)fList.get(i);
			if (i==0) {
				workitemdata.append("{");
			} else {
				workitemdata.append(",{");
			}
			for(int j = 0; j < rs.size(); j++) {
				WorkitemFormField wff = (WorkitemFormField)rs.get(j);
				if (j>0) {
					workitemdata.append(",");
				} 
				// Money columns are written as numbers with two decimals instead of escaped text;
				// Double.valueOf throws for a null or non-numeric value.
				if("sumfee".equals(wff.getName()) 
						|| "origialcapital".equals(wff.getName())){//金额为总计时的特殊处理
					workitemdata.append(wff.getName());
					workitemdata.append(":'"+NumbersFormat.doubleFormats(Double.valueOf(wff.getValue()), 2)+"'");
				}else{
					// The entity's key column, contractid, taskid or id, is always written as id,
					// so the grid finds the row key under one name.
					if(idName.equals(wff.getName()))workitemdata.append("id");
					else workitemdata.append(wff.getName());
					workitemdata.append(":'"+WebUITools.escapeJs(wff.getValue())+"'");
				}
			}
			workitemdata.append("}");
		}
		
		// rowTotal must be present, since toString on a missing value throws.
		sb.append("{totalProperty:" + result.get("rowTotal").toString());
		sb.append(",successProperty:true,root:[" + workitemdata + "]}");
		
		r.put("jsonStr", sb.toString());
		return r;
	}

}
