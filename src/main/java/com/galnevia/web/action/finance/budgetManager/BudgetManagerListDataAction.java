/*
 * Returns budget-manager list data as JavaScript object text written straight to the response
 * instead of forwarding to a page. It turns paging, sort, tree-view, relation and search
 * parameters into one parameter map. It then adds search conditions built from the advanced-search
 * fields, the quick-search text and the project id, and calls "getWorkViewListData". The result
 * becomes either tree JSON from TreeViewRunAction or a grid payload with totalProperty,
 * successProperty and root. Errors become a one-row payload carrying _errMessage, and line breaks
 * are stripped before writing.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.dao.BudgetManagerDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.treeView.TreeViewRunAction;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BudgetManagerListDataAction extends Action {

	@SuppressWarnings( { "unchecked", "deprecation" })
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String treeViewId = request.getParameter("treeViewID");
		String showLevel = request.getParameter("showLevel");
		String viewType = request.getParameter("viewType");

		if (treeViewId == null) {
			treeViewId = "";
		}
		if (viewType == null) {
			viewType = "0";
		}

		// treeViewID "0" combined with viewType "1" writes an empty body and returns at once,
		// without opening a database connection or calling any service.
		if ("0".equals(treeViewId) && "1".equals(viewType)) {
			try {
				response.getWriter().write("");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mapping.findForward("");
		}

		HashMap treeMap = new HashMap();
		treeMap.put("treeViewID", treeViewId);
		treeMap.put("showLevel", showLevel);
		// Precondition: the session must hold "userInfo". Its user id is used here, parsed as an
		// int for the manager check and put into SQL text below.
		treeMap.put("userID", userInfo.getUserID());
		treeMap.put("viewType", viewType);

		// 主实体实例ID
		String mainEntityInstanseID = request
				.getParameter("mainEntityInstanseID");
		String mainEntityID = request.getParameter("mainEntityID");
		String relationID = request.getParameter("relationID");

		if (mainEntityInstanseID == null) {
			mainEntityInstanseID = "";
		}
		if (relationID == null) {
			relationID = "";
		}

		// 是否找主实体
		String isMainEntity = request.getParameter("isMainEntity");
		if (isMainEntity == null) {
			isMainEntity = "";
		}
		String fromType = request.getParameter("fromType");
		if (fromType == null) {
			fromType = "";
		}

		// 对象id
		String objectId = request.getParameter("objectID");
		// 列名
		String sort = request.getParameter("sort");
		if (sort == null) {
			sort = "";
		}
		// 排序方式,升序和降序
		String dir = request.getParameter("dir");
		if (dir == null) {
			dir = "";
		}
		// 起始数
		String start = "0";
		// start defaults to "0" when absent or empty. limit defaults to 999999998, so a request
		// without a limit gets all rows on page 1.
		if (request.getParameter("start") != null
				&& !request.getParameter("start").equals("")) {
			start = request.getParameter("start");
		}

		// 每页多少数据
		String limit = "999999998";
		if (request.getParameter("limit") != null
				&& !request.getParameter("limit").equals("")) {
			limit = request.getParameter("limit");
		}
		// 过滤器ID
		String searchByFilterid = request
				.getParameter("searchByFilterid");
		// 快速查找项
		String quickSearchText = request
				.getParameter("quickSearchText");

		// 项目ID
		String projectID = request.getParameter("projectID");

		String workItemID = request.getParameter("workItemID");
		if (searchByFilterid == null) {
			searchByFilterid = "-1";
		}
		if (quickSearchText == null) {
			quickSearchText = "";
		}
		if (projectID == null) {
			projectID = "";
		}
		// 页数
		String pageNo;
		// The page number is start / limit + 1 in integer division. For example, start=60 with
		// limit=30 gives page 3, and start=45 with limit=30 gives 45/30 = 1, so page 2.
		if (null != limit && null != start) {
			pageNo = String
					.valueOf(Integer.parseInt(start) / Integer.parseInt(limit)
							+ 1);
		} else {
			pageNo = "0";
			limit = "30";
		}

		// Any tree view overrides paging to page 1 with limit 999999999 and clears the sort
		// column, so the tree is built from every row. dir is left as sent.
		if (!"".equals(treeViewId)) {
			pageNo = "1";
			limit = "999999999";
			sort = "";
		}

		HashMap tab = new HashMap();
		tab.put("objectID", objectId);
		tab.put("pageNo", pageNo);
		tab.put("pageSize", limit);
		tab.put("sortName", sort);
		tab.put("sortDir", dir);
		tab.put("searchByFilterid", searchByFilterid);
		tab.put("workItemID", workItemID);
		tab.put("treeMap", treeMap);
		tab.put("mainEntityInstanseID", mainEntityInstanseID);
		tab.put("relationID", relationID);
		tab.put("fromType", fromType);
		tab.put("isMainEntity", isMainEntity);
		tab.put("mainEntityID", mainEntityID);
		// With loadmenudata "1" the menu paging and relation parameters are copied in. "rid" comes
		// from "relationid", which is a different parameter from "relationID". isMainEntity is
		// replaced by the raw parameter, which may be null.
		if ((request.getParameter("loadmenudata") != null)
				&& (request.getParameter("loadmenudata").equals("1"))) {
			tab.put("loadmenudata", "1");
			tab.put("menupageNo", request.getParameter("menupageNo"));
			tab.put("menupageSize", request.getParameter("menupageSize"));
			tab.put("eid", request.getParameter("eid"));
			tab.put("iid", request.getParameter("iid"));
			tab.put("reid", request.getParameter("reid"));
			tab.put("rtype", request.getParameter("rtype"));
			tab.put("display", request.getParameter("display"));
			tab.put("rid", request.getParameter("relationid"));
			tab.put("isMainEntity", request.getParameter("isMainEntity"));
			try {
				CommandResponse response2 = null;
				// A CommandException from the relation lookup is ignored, leaving "relation" unset
				// in the map, and the list request goes on.
				response2 = tu.doProcess(tab, "loadSigleRealtion",
						"entityRelationService", userInfo);
				tab.put("relation", response2.getData().get("relation"));
			} catch (CommandException e1) {
			}
		} else {
			tab.put("loadmenudata", "0");
		}
		// searchData "1" adds the icode and iname parameters as given. Any other value sends "0".
		if ((request.getParameter("searchData") != null)
				&& (request.getParameter("searchData").equals("1"))) {
			tab.put("searchData", "1");
			tab.put("icode", request.getParameter("icode"));
			tab.put("iname", request.getParameter("iname"));
		} else {
			tab.put("searchData", "0");
		}
		// 返回的字符串
		StringBuffer resText = new StringBuffer();
		// 高级查找条件
		try {
			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");

			// The connection opened here serves only the workitem lookup, the manager check and
			// the search-field parsing. The finally block closes it even when one of these throws.
			DBManager dbManager = new DBManager();
			dbManager.newConnection();
			Hashtable searchCondition = new Hashtable();
			String owner2 = "";
			String where2 = "";
			HashMap timeStay = new HashMap();

			WorkItem workItem = null;
			boolean workItemMgr = false;
			try {
				WorkitemConfiguration workItemConfig = new WorkitemConfiguration();
				// A non-numeric objectID throws here. The outer catch turns that into an
				// _errMessage payload.
				workItem = workItemConfig.getWorkitem(Integer
						.parseInt(objectId));
				// 判断是否工作项管理员
				workItemMgr = BudgetManagerDAO.isWorkItemMgr(dbManager, Integer
						.parseInt(objectId),
						Integer.parseInt(userInfo.getUserID()));
				// Advanced search sends three parallel lists joined by ";;;", where position i of
				// each list forms one criterion. For example, fieldName "a;;;b" splits to
				// ["a","b"]. fieldType and fieldValue must be present whenever fieldName is.
				if (fieldName != null) {
					String[] fieldNameArray = fieldName.split(";;;");
					String[] fieldTypeArray = fieldType.split(";;;");
					String[] fieldValueArray = fieldValue.split(";;;");
					Hashtable st = EntityUtils.parseSearchField(dbManager,
							Integer.parseInt(userInfo.getUserID()),
							fieldNameArray, fieldTypeArray, fieldValueArray,
							null);

					// Parsed conditions are merged into searchCondition, and both keys and values
					// are cast to String.
					for (Iterator i = st.keySet().iterator(); i.hasNext();) {
						String key = (String) i.next();
						String value = (String) st.get(key);
						searchCondition.put(key, value);
					}
				}
			} finally {
				dbManager.closeConnection();
			}
			// 默认过滤器
			if (request.getParameter("quickSearchText") != null) {
				// The quick-search entry only applies when the parameter is present and non-empty.
				// For example, the text abc gives key "(name" and value " like '%abc%' or
				// description like '%abc%')".
				if (!quickSearchText.equals("")) {
					// 单引号转义,防止拼接进SQL时被注入
					String escapedText = quickSearchText.replace("'", "''");
					searchCondition
							.put(
									"(name",
									" like '%" + escapedText
											+ "%' or description like '%"
											+ escapedText + "%')");
				}
				// where2 starts empty on every quick-search request. Only the "ralationobject"
				// filter id gives it a value, " not in (-1)".
				where2 = "";
				// 第一屏的外键条件
				if (searchByFilterid != null
						&& searchByFilterid.equals("ralationobject")) {
					where2 = " not in (-1)";
				} else {
					// With no project, the text covers rows the user owns, is assigned or has a
					// record for in the workitem's "_rec" table.
					if (projectID.equals("")) {
						// 此处拼出的条件不会写入where2
						String ownerCondition = " is null and (owner = '"
								+ userInfo.getUserID() + "'"
								+ " or assignto = '" + userInfo.getUserID()
								+ "'"
								+ " or exists(select 1 from "
								+ workItem.getSysTableName()
								+ "_rec rec where rec.itemid=a.id and rec.opuser="
								+ userInfo.getUserID() + ")";
						// 工作项管理员--子部门都可以看到
						if (workItemMgr) {
							// For workitem managers it also covers rows whose department is a
							// sub-department of one of the user's departments. A department counts
							// as a sub-department when its sequencekey begins with the parent's
							// sequencekey.
							ownerCondition += " or exists("
									+ " select 1 from dpt_department d , dpt_department sub"
									+ " where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"
									+ " and exists(select 1 from org_userworkdepartment ud where ud.userid="
									+ userInfo.getUserID()
									+ " and ud.departmentid=d.departmentid)"
									+ " and sub.departmentid = a.departmentid)";
						}
						ownerCondition += ")";
					} else {
						// 关联项目的
						String ownerCondition = " is null";
					}
				}
			}
			// 第二屏的外键条件
			if (!projectID.equals("")) {
				// The project filter applies whether or not quick search was sent, with single
				// quotes doubled in the same way as the quick-search text.
				searchCondition.put("projectID", " = '" + projectID.replace("'", "''") + "'");
			}

			tab.put("timeStay", timeStay);
			tab.put("searchCondition", searchCondition);
			tab.put("where2", where2);
			tab.put("(owner2", owner2);
			CommandResponse response2 = null;
			response2 = tu.doProcess(tab, "getWorkViewListData",
					"budgetManagerService", userInfo);
			// Service failures are rethrown as plain Exceptions, so the catch below renders them
			// as an _errMessage payload like any other error.
			if (response2 == null) {
				throw new Exception("没有完成调用");
			} else if (response2.getFailFlag()) {
				throw new Exception("调用错误信息!" + response2.getRetMsg());
			} else if (response2.getIsException()) {
				throw new Exception("调用错误信息!" + response2.getRetMsg());
			}
			response2.getData();
			List dataList = (List) response2.getData().get("workViewListData");
			HashMap accesshm = (HashMap) response2.getData().get("accesshm");
			if (!"".equals(treeViewId)) {
				// showLevel must be numeric whenever treeViewID is non-empty. genJson builds the
				// whole tree text from the unpaged rows.
				int showlevelInt = Integer.parseInt(showLevel);
				TreeViewRunAction tr = new TreeViewRunAction();
				resText.append(tr.genJson(dataList, userInfo, treeViewId,
						showlevelInt));
			} else {
				StringBuffer tempStrBuff = new StringBuffer();
				// Each row is a list of WorkitemFormField. Names are written as bare keys and
				// values are single-quoted after escapeJs. For example, a row with ID=5 and name=x
				// becomes {ID:'5',isOption:'…',name:'x'}. isOption comes from accesshm keyed by
				// the id value, and a missing entry is written as 'null'.
				for (int i = 0; i < dataList.size(); i++) {
					List oneRowList = (List) dataList.get(i);
					if (i == 0) {
						tempStrBuff.append("{");
					} else {
						tempStrBuff.append(",{");
					}
					for (int j = 0; j < oneRowList.size(); j++) {
						WorkitemFormField ff = (WorkitemFormField) oneRowList
								.get(j);
						if (j > 0) {
							tempStrBuff.append(",");
						}
						tempStrBuff.append(ff.getName());
						tempStrBuff.append(":'" + WebUITools.escapeJs(ff.getValue()) + "'");
						if ("ID".equals(ff.getName().toUpperCase())) {
							tempStrBuff.append(",isOption");
							tempStrBuff.append(":'"
									+ (String) accesshm.get(ff.getValue()) + "'");
						}
					}
					tempStrBuff.append("}");
				}
				// totalProperty reports the service's "rowTotal", not the size of the current
				// page, which lets the grid page through the results.
				resText.append("{totalProperty:"
						+ response2.getData().get("rowTotal").toString());
				resText.append(",successProperty:true,root:["
						+ tempStrBuff.toString() + "]}");
			}
		} catch (CommandException e) {
			// Both catches still report successProperty:true, with a single root row holding the
			// message. Only the general catch prints a stack trace.
			resText.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			resText.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");
		}
		// 输出
		try {
			// Every CR and LF is removed from the whole payload, including those inside values and
			// error messages, so the client receives a single line.
			response.getWriter().write(resText.toString().replaceAll("\n", "")
					.replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
}
