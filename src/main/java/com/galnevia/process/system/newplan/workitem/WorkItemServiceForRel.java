/*
 * Loads work-item rows for the "relview" view of a configured object type, either as one page for
 * a list or as a full set written to a spreadsheet. Both public methods read the user ID, sort
 * settings and object ID from the request, resolve the view's sort field and rule, and build
 * inside and outside WHERE fragments through WorkItemConditions. They then pick a DAO query by
 * whether the object is simple. The paged method copies the DAO's row total into an instance
 * field, so getRowTotal reports the last paged call made on this instance.
 */
package com.galnevia.process.system.newplan.workitem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.system.newplan.workitem.bean.WorkItemExportExcel;
import com.galnevia.process.system.newplan.workitem.dao.WorkItemDAO;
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

	/**
	 * Holds 0 until getWorkItemListData has run; the export method never updates it.
	 */
	private int rowTotal = 0;

	public int getRowTotal() {
		return rowTotal;
	}

	public List getWorkItemListData(CommandRequest commandRequest,
			DBManager dbm) throws SQLException, Exception {
		WorkItemDAO workItemDAO = new WorkItemDAO(dbm);
		int iUserID = Integer.parseInt(commandRequest.getUserInfo()
				.getUserID());

		HashMap data = commandRequest.getData();

		// Each key must be present in the request data, or toString throws a NullPointerException;
		// non-numeric pageNo, pageSize or objectID values throw NumberFormatException.
		String sortName = data.get("sortName").toString();
		String sortDir = data.get("sortDir").toString();

		int pageNo = Integer.parseInt(data.get("pageNo").toString()); // 附加查询参数
		int pageSize = Integer.parseInt(data.get("pageSize").toString());
		int objectID = Integer.parseInt(data.get("objectID").toString());

		// With no tree map in the request, a map holding an empty treeViewID is used instead, so
		// the DAO never receives null here.
		HashMap cnds = (HashMap) data.get("treeMap");
		if(cnds == null){
			cnds = new HashMap();
			cnds.put("treeViewID", "");
		}
		
		WorkItem processItem = (new WorkitemConfiguration()).getWorkitem(objectID);
		WorkitemView listView = processItem.getView("relview");
		Hashtable fieldMap = processItem.getField();
		listView.setEntityid(objectID);
		String sortFieldName = EntityUtils.getSortField(listView, sortName);
		String sortDirection = EntityUtils.getSortRule(listView, sortDir);

		ArrayList rows = new ArrayList();

		WorkItemConditions workItemConditions = new WorkItemConditions(dbm, commandRequest);
		// The returned map must contain both whereForInside and whereForOutside, or the toString
		// calls below throw.
		HashMap queryCondition = workItemConditions.getWorkItemConForRel(dbm, commandRequest);
		String conditions = queryCondition.get("whereForInside").toString();
		String conditions4Outside = queryCondition.get("whereForOutside").toString();
		
		// Simple objects use the "2" query variant, which, unlike the other branch, is not given
		// the raw request data.
		if (EntityUtils.isSimpleObject(objectID)) {
			rows = workItemDAO.getWorkViewListData2ForRel(iUserID, listView, pageNo,
					pageSize, sortFieldName, sortDirection, fieldMap, conditions,
					conditions4Outside , cnds);
		} else {
			rows = workItemDAO.getWorkViewListDataForRel(iUserID, listView, pageNo, pageSize,
					sortFieldName, sortDirection, fieldMap, conditions, conditions4Outside, data , cnds);
		}

		// Read only after the query has run, so the DAO's total belongs to this page request.
		rowTotal = workItemDAO.getRowTotal();

		return rows;
	}
	
	/**
	 * Same setup as the paged method, but no page number or size is passed to the DAO; the rows
	 * are written by WorkItemExportExcel under download/workItem, and its result string is
	 * returned.
	 */
	public String getWorkItemListDataForExcel(CommandRequest commandRequest,
			DBManager dbm) throws SQLException, Exception {
		
		WorkItemDAO workItemDAO = new WorkItemDAO(dbm);
		int iUserID = Integer.parseInt(commandRequest.getUserInfo()
				.getUserID());
		HashMap data = commandRequest.getData();
		String sortName = data.get("sortName").toString();
		String sortDir = data.get("sortDir").toString();
		int objectID = Integer.parseInt(data.get("objectID").toString()); // 附加查询参数

		WorkItem processItem = (new WorkitemConfiguration())
				.getWorkitem(objectID);
		String viewCode = "relview";
		WorkitemView listView = processItem.getView(viewCode);
		Hashtable fieldMap = processItem.getField();
		listView.setEntityid(objectID);
		
		String sortFieldName = EntityUtils.getSortField(listView, sortName);
		String sortDirection = EntityUtils.getSortRule(listView, sortDir);

		ArrayList rows = new ArrayList();
		WorkItemConditions workItemConditions = new WorkItemConditions(dbm,
				commandRequest);

		HashMap queryCondition = workItemConditions.getWorkItemConForRel(dbm,
				commandRequest);

		String conditions = queryCondition.get("whereForInside").toString();
		String conditions4Outside = queryCondition.get("whereForOutside")
				.toString();

		if (EntityUtils.isSimpleObject(objectID)) {
			rows = workItemDAO.getWorkViewListData2ForRelation(iUserID,
					listView, sortFieldName, sortDirection, fieldMap,
					conditions, conditions4Outside);
		} else {
			rows = workItemDAO.getWorkViewListDataForRelation(iUserID, listView,
					sortFieldName, sortDirection, fieldMap,
					conditions, conditions4Outside ,data);
		}

		// The regex "\\\\" matches one backslash, so a root such as C:\app becomes
		// C:/app/download.
		String rootPath = GlobalVariable.realRootPath.concat("/download")
				.replaceAll("\\\\", "/");
		String onePath = rootPath + "/workItem";
		
		return new WorkItemExportExcel().exportExcel(rows, onePath,processItem,viewCode);
	}
	
	
	/**
	 * Appends " and " plus name plus value for each entry, so each value must carry its own
	 * operator: key status with value ='1' gives " and status='1'". Entries follow Hashtable
	 * enumeration order, not insertion order.
	 */
	private void makeSearchCondition(Hashtable searchConditionValue,
			StringBuffer sbAppend) throws Exception {
		try {
			Enumeration conditionNames = searchConditionValue.keys();
			while (conditionNames.hasMoreElements()) {
				String conditionName = conditionNames.nextElement().toString();
				String conditionValue = searchConditionValue
						.get(conditionName).toString();
				sbAppend.append(" and " + conditionName + conditionValue);
			}
		} catch (Exception e) {
			throw e;
		}
	}

}
