/*
 * Serves a list of work items for one object type as JavaScript-style object text written straight
 * to the response, either as a grid payload with totalProperty and root or as tree text from
 * TreeViewRunAction. Request parameters are defaulted and gathered into a parameter map holding
 * paging, sort and SQL filter fragments, which TranUtil passes to workItemService4Vocation; for
 * "newWork" a second call to newWorkService reworks the returned rows. When loadmenudata is
 * positive, a relation is first loaded through entityRelationService and added to the map. A
 * DBManager connection is held while access checks and filters are built, and errors become a root
 * entry carrying _errMessage.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.vocation.dao.WorkItemDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.treeView.TreeViewRunAction;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class WorkItemListDataAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");
		
		String fromType =  request.getParameter("fromType");
		if(fromType == null){
			fromType = "";
		}
		String treeViewID = request.getParameter("treeViewID");
		String showLevel = request.getParameter("showLevel");
		if (treeViewID == null){
			treeViewID = "";
		}
		String viewType = request.getParameter("viewType");
		if (viewType == null || "".equals(viewType))
			viewType = "0";
		// Tree view "0" combined with viewType "1" answers with an empty body and returns before
		// any service or database call.
		if ("0".equals(treeViewID) && "1".equals(viewType)) {
			try {
				response.getWriter().write("");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mapping.findForward("");
		}

		// The tree context travels inside the service map under "treeMap" so the service sees the
		// view ID, level, view type and user together.
		HashMap treeMap = new HashMap();
		treeMap.put("treeViewID", treeViewID);
		treeMap.put("showLevel", showLevel);
		treeMap.put("viewType", viewType);
		treeMap.put("userID", ui.getUserID());

		String objectID = request.getParameter("objectID");
		String srotKey = request.getParameter("sort") == null ? ""
				: request.getParameter("sort");
		String srotDir = request.getParameter("dir") == null ? "" : request
				.getParameter("dir");
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String searchByFilterid = request.getParameter("searchByFilterid");
		String searchString = request.getParameter("quickSearchText");
		String projectID = request.getParameter("projectID");
		if (searchByFilterid == null){
			searchByFilterid="-1";
		}
		if (searchString == null){
			searchString = "";
		}
		if (projectID == null){
			projectID = "";	
		}
		if (start == null) {
			start = "0";
		}
		if (limit == null) {
			limit = "10";
		}
		// Integer division turns the row offset into a 1-based page, e.g. start=25, limit=10 gives
		// 25/10+1 = 3.
		String pageNo = String.valueOf((Integer.parseInt(start) / Integer.parseInt(limit)) + 1);
		// The real page and size are kept because the branches below may overwrite pageNo and
		// limit; the newWork call gets them back later.
		String pageNoTemp = pageNo;
		String pageSizeTemp = limit;
		// Asking for page 1 with a huge size makes the list service return every matching row in
		// one page.
		if("newWork".equals(fromType)){//新工单列表特殊处理
			//排序、分页放入方法newWorkService.getWorkItemNewWork处理
			pageNo = "1";
			limit = "999999999";
		}
		// With a tree view, all rows are fetched unsorted and paging is left to the tree builder.
		if(!"".equals(treeViewID)){
			//分页放入方法TreeViewRunAction.genJson中处理
			pageNo = "1";
			limit = "999999999";
			srotKey = "";
		}
		
		HashMap poInMap = new HashMap();
		poInMap.put("objectID", objectID);
		poInMap.put("pageNo", pageNo);
		poInMap.put("pageSize", limit);
		poInMap.put("sortName", srotKey);
		poInMap.put("sortDir", srotDir);
		poInMap.put("fromType", fromType);
		poInMap.put("searchByFilterid", searchByFilterid);
		poInMap.put("treeMap", treeMap);
		// Defaults to 0 when the parameter is absent, so the relation lookup below runs only for a
		// positive value.
		Integer loadmenudata = RequestUtils.getIntParameter(request, "loadmenudata", 0); // 是否是从菜单进入，是:1
		poInMap.put("loadmenudata", String.valueOf(loadmenudata));
		if (loadmenudata.intValue() > 0) {
			poInMap.put("menupageNo", request.getParameter("menupageNo"));
			poInMap.put("menupageSize", request.getParameter("menupageSize"));
			poInMap.put("eid", request.getParameter("eid"));
			poInMap.put("iid", request.getParameter("iid"));
			poInMap.put("reid", request.getParameter("reid"));
			poInMap.put("rtype", request.getParameter("rtype"));
			poInMap.put("display", request.getParameter("display"));
			poInMap.put("rid", request.getParameter("relationid"));
			poInMap.put("isMainEntity", request.getParameter("isMainEntity"));
			try {
				// On a null, failed or exception response this writes an error entry with the
				// escaped message and returns before any database connection is opened.
				CommandResponse response1 = tran.doProcess(poInMap, "loadSigleRealtion", "entityRelationService", ui);
				if (response1 == null) {
					throw new CommandException("没有完成调用");
				} else if (response1.getFailFlag() || response1.getIsException()) {
					throw new CommandException("调用错误信息!" + response1.getRetMsg());
				}
				poInMap.put("relation", response1.getData().get("relation"));
			} catch (CommandException e) {
				try {
					response.getWriter().write("{successProperty:true,root:[{_errMessage:'" + WebUITools.escapeJs(e.getMessage()) + "'}]}");
					response.getWriter().close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				return mapping.findForward("");
			}
		}

		// Only the exact value "1" adds the icode and iname filters; anything else, including
		// absence, stores "0".
		if(request.getParameter("searchData") != null && request.getParameter("searchData").equals("1")){
			poInMap.put("searchData", "1");
			poInMap.put("icode",request.getParameter("icode"));
			poInMap.put("iname",request.getParameter("iname"));
		} else {
			poInMap.put("searchData", "0");
		}
		
		StringBuffer json = new StringBuffer("");
		
        // 工单搜索
    	//自定义属性
		String fieldName = request.getParameter("fieldName");
		String fieldType = request.getParameter("fieldType");
		String fieldValue = request.getParameter("fieldValue");

		DBManager dbm = null;
		try {
			dbm = new DBManager();
			dbm.newConnection();
			WorkitemConfiguration wiConfig = new WorkitemConfiguration();
			// A missing or non-numeric objectID throws NumberFormatException here, which the
			// generic catch reports as _errMessage.
			WorkItem wi = wiConfig.getWorkitem(Integer.parseInt(objectID));
			// Two separate manager checks: wgl widens the owner/assignee/record filters (temp,
			// objstat), while wgl2 widens the owner-only filters (owner2, where2) with the
			// department subtree.
			boolean wgl = WorkItemDAO.isWorkItemMgr(dbm, Integer.parseInt(objectID), Integer.parseInt(ui.getUserID()));
			boolean wgl2 = WorkItemDAO.isWorkItemMgr2(dbm, Integer.parseInt(objectID), Integer.parseInt(ui.getUserID()));
			
			Hashtable searchCondition = new Hashtable();
			HashMap<String, String> timeStayMap = new HashMap<String, String>();
			Hashtable outSide4SimpObj = new Hashtable(); //简易实体查询时,必须提到外层才能处理in
			String owner2="";
			if(fieldName != null){
				String temp = "";
				String[] condition = null;
				int pUserId=Integer.parseInt(ui.getUserID());

				// The search flag is true only for a plain list: no project and not opened from a
				// menu.
				if (projectID.equals("") && loadmenudata.intValue() == 0) {
					poInMap.put("search", true);
				} else {
					poInMap.put("search", false);
				}
				
				if(!projectID.equals("")){//项目工单特别处理
					// The map key "(owner" supplies the opening parenthesis and this value the
					// closing one added below, so both must stay paired.
					temp = " = '"+ui.getUserID()+"' or assignto = '"+ui.getUserID()+"'" +
						" or exists(select 1 from "+wi.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+ui.getUserID()+")";
					if(wgl){//管理员可看到部门业务
						// The self-join matches every department whose sequencekey starts with a
						// managed department's sequencekey, i.e. that department and its
						// descendants, and keeps rows whose department is among them.
						temp += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists("+VCEntityAccessChecker.getWorkDeptSQL(Integer.parseInt(objectID), ui.getUserID(),"d.departmentid")+")" +
							" and sub.departmentid = a.departmentid)";
					}
					temp += ")";
					
					owner2 = " = '"+ui.getUserID()+"'";
					if(EntityUtils.isSimpleObject(Integer.parseInt(objectID))){//是简易对象
						owner2 += " or id in (select id from simpobj_"+objectID+"_access where userid = '"+ui.getUserID()+"')";
					}
					if(wgl2){//管理员可看到部门业务
						owner2 += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists("+VCEntityAccessChecker.getWorkDeptSQL(Integer.parseInt(objectID), ui.getUserID(),"d.departmentid")+")" +
							" and sub.departmentid = a.departmentid)";
					}
					owner2 += ")";
					searchCondition.put("(owner", temp);
				}
				
				// The three parameters are parallel lists split on ";;;"; the value split uses
				// limit -1 so trailing empty values keep their position, e.g. "a;;;" yields "a"
				// and "".
				for (int i = 0; i < fieldName.split(";;;").length; i++) {
					String name = fieldName.split(";;;")[i];
					String type = fieldType.split(";;;")[i];
					String value = fieldValue.split(";;;", -1)[i];
					
					//公式计算支持
					if(name.equals("tstay") || name.equals("curstay")){
						timeStayMap.put(name, value);
						continue;
					}

					// Empty values add no condition; a later field producing the same key replaces
					// the earlier entry in the Hashtable.
					if (!value.equals("")) {
						condition = EntityUtils.getSearchConditionSQL(dbm, new Integer(ui.getUserID()), name, type, value);
						if(condition != null){
							//简易搜索:点选时,必须提到外层才能处理in
							if(name.equals("principal"))
								outSide4SimpObj.put(condition[0], condition[1]);
							else
								searchCondition.put(condition[0], condition[1]);
						}
					}
				}
			}else{
				poInMap.put("search", false);
			}
			// Computed before the quick-search and project conditions are added, so it reflects
			// only field-search and project-owner conditions.
			poInMap.put("isHaveCon", searchCondition.size() == 0 ? false : true); //有没有其他查询条件
			
			String where2 = "";
			// Presence of the parameter, not its content, decides this block, so an empty
			// quick-search text still adds the state filter.
			if (request.getParameter("quickSearchText") != null) {//有弹出框查询条件
				if(!searchString.equals("")){
					// Single quotes are doubled so the text stays inside the SQL string literal;
					// the "(name" key opens the parenthesis closed at the end of this value.
					String safeSearch = searchString.replace("'", "''");
					String temp = " like '%" + safeSearch + "%' or description like '%" + safeSearch + "%')";
					searchCondition.put("(name", temp);
				}
				
				String objstat = "";
				// Since searchByFilterid was defaulted to "-1" earlier, this branch is taken
				// whenever loadmenudata is positive.
				if (searchByFilterid != null && loadmenudata.intValue() > 0) {
					objstat = " not in (-1)";
					where2 = " not in (-1)";
				}else if(projectID.equals("")){//不是项目相关工单
					// Excludes states flagged 2 for this object and limits rows to ones the user
					// owns, is assigned, or has a record on.
					objstat = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)" +
							" and(owner = '" + ui.getUserID() + "'" +
							" or assignto = '" + ui.getUserID() + "'" +
							" or exists(select 1 from " + wi.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser=" + ui.getUserID() + ")";
					if(wgl){
						objstat += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists("+VCEntityAccessChecker.getWorkDeptSQL(Integer.parseInt(objectID), ui.getUserID(),"d.departmentid")+")" +
								" and sub.departmentid = a.departmentid)";
					}
					objstat += ")";
	
					where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)" +
							" and (owner = '" + ui.getUserID() + "'";
					
					if(EntityUtils.isSimpleObject(Integer.parseInt(objectID))){//是简易对象
						where2 += " or id in (select id from simpobj_"+objectID+"_access where userid = '"+ui.getUserID()+"')";
					}
					
					if(wgl2){
						where2 += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists("+VCEntityAccessChecker.getWorkDeptSQL(Integer.parseInt(objectID), ui.getUserID(),"d.departmentid")+")" +
								" and sub.departmentid = a.departmentid)";
					}
					
					where2 += ")";
				}else{//项目相关工单
					// Project work items filter only by state here, because owner visibility for
					// projects comes from the "(owner" condition.
					objstat = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)";
					where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)";
				}
				// objstat is put only when quickSearchText is present; otherwise no state
				// condition is sent.
				searchCondition.put("objstat", objstat);
			}
			
			if(!projectID.equals("")){//项目工单特别处理
				// The project ID is compared as a quoted literal with its single quotes doubled.
				searchCondition.put("projectID"," = '"+projectID.replace("'", "''")+"'");
			}
			
			poInMap.put("isQuickSearch", request.getParameter("quickSearchText") != null ? true : false);
			
			//公式计算支持
			poInMap.put("timeStay", timeStayMap);
			
			poInMap.put("searchCondition", searchCondition);
			poInMap.put("outSide4SimpObj", outSide4SimpObj);
			poInMap.put("where2", where2);
			poInMap.put("(owner2", owner2);
			
			CommandResponse pobResponse = null;
			List rows = null;
			pobResponse = tran.doProcess(poInMap, "getWorkViewListData", "workItemService4Vocation", ui);
			if (pobResponse == null) {
				throw new Exception("没有完成调用");
			} else if (pobResponse.getFailFlag()) {
				throw new Exception("调用错误信息!" + pobResponse.getRetMsg());
			} else if (pobResponse.getIsException()) {
				throw new Exception("调用错误信息!" + pobResponse.getRetMsg());
			}
			rows = new ArrayList();
			rows = (List) pobResponse.getData().get("workViewListData");
			// The newWork service receives all rows plus the original page and size, and its
			// result replaces the rows and supplies the data used for the total.
			if("newWork".equals(fromType)){
				poInMap.put("pageNoTemp", pageNoTemp);
				poInMap.put("pageSizeTemp", pageSizeTemp);
				poInMap.put("workViewListData", rows);
				pobResponse = tran.doProcess(poInMap, "getWorkItemNewWork", "newWorkService", ui);
				if (pobResponse == null) {
					throw new Exception("没有完成调用");
				} else if (pobResponse.getFailFlag()) {
					throw new Exception("调用错误信息!" + pobResponse.getRetMsg());
				} else if (pobResponse.getIsException()) {
					throw new Exception("调用错误信息!" + pobResponse.getRetMsg());
				}
				rows = (List) pobResponse.getData().get("workViewListData");
			}
			
			
			HashMap dataHashMap = pobResponse.getData();
			// showLevel must be numeric when a tree view is requested; a missing value throws and
			// is reported through the catch.
			if (!"".equals(treeViewID)) {
				int showLevels = Integer.parseInt(showLevel);
				TreeViewRunAction treeViewRunAction = new TreeViewRunAction();
				json.append(treeViewRunAction.genJson(rows, ui, treeViewID,showLevels));
			} else {
				StringBuffer items = new StringBuffer();
				// Each row becomes an object of unquoted field names and escaped single-quoted
				// values, e.g. {code:'A1',name:'x'},{code:'A2',name:'y'}.
				for (int i = 0; i < rows.size(); i++) {
					List onerow = (List) rows.get(i);
					if (i == 0) {
						items.append("{");
					} else {
						items.append(",{");
					}
					
					for (int j = 0; j < onerow.size(); j++) {
						WorkitemFormField ff = (WorkitemFormField) onerow.get(j);
						if (j > 0) {
							items.append(",");
						}
						items.append(ff.getName());
						items.append(":'" + WebUITools.escapeJs(ff.getValue()) + "'");
					}
					items.append("}");
				}
				// The total comes from rowTotal in the last service response, which for newWork is
				// the second call.
				json.append("{totalProperty:" + pobResponse.getData().get("rowTotal").toString());
				json.append(",successProperty:true,root:[" + items + "]}");
			}

		} catch (CommandException e) {
			json.append("{successProperty:true,root:[{_errMessage:'" + e.getMessage() + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			json.append("{successProperty:true,root:[{_errMessage:'" + e.getMessage() + "'}]}");
		}finally{
			// The connection is closed on success and on both error paths.
			dbm.closeConnection();
		}
	     
		try {
			// Carriage returns and line feeds are stripped so the whole payload goes out on one
			// line.
			response.getWriter().write(json.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
}
