/*
 * Serves the relation view ("relview") of a work item type: one page of rows for display, or all
 * rows written to an Excel file. Both paths load the view and field definitions from
 * WorkitemConfiguration, map sortName and sortDir to an order column and rule, get inner and outer
 * where fragments from WorkItemConditions.getWorkItemConForRel, and call a simple-object or
 * business-object DAO method chosen by EntityUtils.isSimpleObject. rowTotal keeps the DAO's total
 * from the last paged load, so getRowTotal is meaningful only after getWorkItemListData.
 */
package com.galnevia.process.vocation;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.vocation.bean.WorkItemExportExcel;
import com.galnevia.process.vocation.dao.WorkItemDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class WorkItemServiceForRel {
	private int rowTotal = 0;

	public int getRowTotal() {
		return rowTotal;
	}

	public List getWorkItemListData(CommandRequest commandRequest, DBManager dbm)
			throws SQLException, Exception {

		WorkItemDAO workItemDAO = new WorkItemDAO(dbm);

		int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		HashMap data = commandRequest.getData();
		String sortName = data.get("sortName").toString();
		String sortDir = data.get("sortDir").toString();
		// pageNo and pageSize must be numeric text; parseInt throws otherwise.
		int pageNo = Integer.parseInt(data.get("pageNo").toString());
		int pageSize = Integer.parseInt(data.get("pageSize").toString());
		int objectID = Integer.parseInt(data.get("objectID").toString());
		HashMap treeMap = (HashMap) data.get("treeMap");
		// A missing treeMap is replaced by one whose treeViewID is empty, so the DAO always
		// receives a map.
		if (treeMap == null) {
			treeMap = new HashMap();
			treeMap.put("treeViewID", "");
		}

		WorkitemConfiguration workitemConfiguration = new WorkitemConfiguration();
		WorkItem workitem = workitemConfiguration.getWorkitem(objectID);

		WorkitemView workitemView = workitem.getView("relview");
		Hashtable fieldProperties = workitem.getField();
		workitemView.setEntityid(objectID);

		// 排序字段,排序规则
		String orderByName = EntityUtils.getSortField(workitemView, sortName);
		String sortByRule = EntityUtils.getSortRule(workitemView, sortDir);

		ArrayList workViewListData = new ArrayList();

		WorkItemConditions workItemConditions = new WorkItemConditions(dbm, commandRequest);
		// Builds the where fragments from the same request data that supplies the sort and paging
		// values.
		HashMap hashMap = workItemConditions.getWorkItemConForRel(dbm, commandRequest);

		String whereForInside = hashMap.get("whereForInside").toString();
		String whereForOutside = hashMap.get("whereForOutside").toString();

		if (EntityUtils.isSimpleObject(objectID)) {
			workViewListData = workItemDAO.getWorkViewListData2ForRel(userID, workitemView, pageNo,
					pageSize, orderByName, sortByRule, fieldProperties, whereForInside,
					whereForOutside, treeMap);
		} else {
			// Only the business-object query also receives the full data map.
			workViewListData = workItemDAO.getWorkViewListDataForRel(userID, workitemView, pageNo,
					pageSize, orderByName, sortByRule, fieldProperties, whereForInside,
					whereForOutside, data, treeMap);
		}
		// Taken right after the paged query; the export path leaves rowTotal unchanged.
		rowTotal = workItemDAO.getRowTotal();

		return workViewListData;
	}

	public String getWorkItemListDataForExcel(CommandRequest commandRequest, DBManager dbm)
			throws SQLException, Exception {
		WorkItemDAO workItemDAO = new WorkItemDAO(dbm);

		int userID = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		HashMap data = commandRequest.getData();
		String sortName = data.get("sortName").toString();
		String sortDir = data.get("sortDir").toString();
		int objectID = Integer.parseInt(data.get("objectID").toString());

		WorkitemConfiguration workitemConfiguration = new WorkitemConfiguration();
		WorkItem workitem = workitemConfiguration.getWorkitem(objectID);

		String viewName = "relview";
		WorkitemView workitemView = workitem.getView(viewName);
		Hashtable fieldProperties = workitem.getField();
		workitemView.setEntityid(objectID);

		// 排序字段,排序规则
		String orderByName = EntityUtils.getSortField(workitemView, sortName);
		String sortByRule = EntityUtils.getSortRule(workitemView, sortDir);

		ArrayList workViewListData = new ArrayList();

		WorkItemConditions workItemConditions = new WorkItemConditions(dbm, commandRequest);
		HashMap hashMap = workItemConditions.getWorkItemConForRel(dbm, commandRequest);

		String whereForInside = hashMap.get("whereForInside").toString();
		String whereForOutside = hashMap.get("whereForOutside").toString();

		if (EntityUtils.isSimpleObject(objectID)) {
			// The export calls take no page arguments, so they load every matching row.
			workViewListData = workItemDAO.getWorkViewListData2ForRelation(userID, workitemView,
					orderByName, sortByRule, fieldProperties, whereForInside, whereForOutside);
		} else {
			workViewListData = workItemDAO.getWorkViewListDataForRelation(userID, workitemView,
					orderByName, sortByRule, fieldProperties, whereForInside, whereForOutside, data);
		}
		// Backslashes become forward slashes, so a root of C:\app gives C:/app/download/workItem;
		// exportExcel writes under this folder and its returned url is passed back.
		String filePath = GlobalVariable.realRootPath.concat("/download");
		filePath = filePath.replaceAll("\\\\", "/");
		filePath += "/workItem";

		String url = new WorkItemExportExcel().exportExcel(workViewListData, filePath, workitem,
				viewName);

		return url;
	}

	/**
	 * Appends " and " + key + value for each entry, so key objstat with value " in (...)" gives "
	 * and objstat in (...)"; the order follows Hashtable enumeration, not insertion, and any
	 * exception is rethrown unchanged.
	 */
	private void makeSearchCondition(Hashtable conditions, StringBuffer strCondition)
			throws Exception {
		try {
			Enumeration enumeration = conditions.keys();
			String key;
			while (enumeration.hasMoreElements()) {
				key = enumeration.nextElement().toString();
				strCondition.append(" and " + key + conditions.get(key).toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
