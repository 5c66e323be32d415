/*
 * Builds the "relview" list of work items used for relations, either as one page of rows for
 * display or as the full result written to an Excel file. Both entry points read the sort settings
 * and objectID from the request data and load the object configuration and view. They then resolve
 * the sort, obtain where clauses from WorkItemConditions, and choose the DAO query according to
 * whether the object is simple. The paged call records the DAO's total row count on the instance,
 * so getRowTotal is meaningful only after getWorkItemListData on that same instance.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.mywork.bean.WorkItemExportExcel;
import com.galnevia.process.mywork.dao.WorkItemDAO;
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
	 * Total matching rows from the last paged query; it stays 0 until getWorkItemListData runs,
	 * and the export method never updates it.
	 */
	private int rowTotal = 0;
	
	public int getRowTotal(){
		return rowTotal;
	}


	public WorkItemServiceForRel() {
	}
	
	/**
	 * 处理工作信息列表
	 * @param request CommandRequest
	 * @param dbm DBManager
	 * @return List
	 */
	public List getWorkItemListData(CommandRequest request, DBManager dbm) throws SQLException,Exception {
		WorkItemDAO dao = new WorkItemDAO(dbm);
		Integer.parseInt(request.getUserInfo().getUserID());
		HashMap data = request.getData();
		// sortName, sortDir, pageNo, pageSize and objectID must all be present in the data; a
		// missing key throws NullPointerException on toString.
		String pSName = data.get("sortName").toString();
		String pasc = data.get("sortDir").toString();
		int pPageNo = Integer.parseInt(data.get("pageNo").toString());
		int pPageSize = Integer.parseInt(data.get("pageSize").toString());
		int objectID = Integer.parseInt(data.get("objectID").toString());
		// Without a tree selection, a map with an empty treeViewID is substituted so both DAO
		// calls always receive a map.
		HashMap treeMap = (HashMap) data.get("treeMap");
		if(treeMap==null){
			treeMap = new HashMap();
			treeMap.put("treeViewID","");
		}
		WorkitemConfiguration workItemConfig = new WorkitemConfiguration();
		WorkItem workItemObj = workItemConfig.getWorkitem(objectID);
		//获取显示列表视图
		WorkitemView listView = workItemObj.getView("relview");
		//获取字段集合
		Hashtable htFld = workItemObj.getField();
		// The entity ID is set on the view before EntityUtils resolves the sort field and rule
		// from it.
		listView.setEntityid(objectID);
		String sortField = EntityUtils.getSortField(listView, pSName);
		String sortRule = EntityUtils.getSortRule(listView, pasc);
		// The conditions come back split into an inside and an outside clause, and both are passed
		// to the DAO separately.
		HashMap whereMap = new WorkItemConditions(dbm, request).getWorkItemConForRel(dbm, request);
		String whereForInside=whereMap.get("whereForInside").toString();
		String whereForOutside=whereMap.get("whereForOutside").toString();
		ArrayList workViewList = null;
		if(EntityUtils.isSimpleObject(objectID)){
			//简单对象处理
			workViewList = dao.getWorkViewListData2ForRel(listView, pPageNo, pPageSize, sortField, sortRule, htFld, whereForInside,whereForOutside,treeMap);
		}else{
			// The non-simple query additionally receives the full request data.
			workViewList = dao.getWorkViewListDataForRel(listView, pPageNo, pPageSize, sortField, sortRule, htFld, whereForInside, whereForOutside, data,treeMap);
		}
		// The DAO's count is read only after the query has run.
		rowTotal = dao.getRowTotal();
		return workViewList;
	}

	/**
	 * Same preparation as the paged list but without page number, page size or tree filter,
	 * returning whatever string the exporter produces for the full list.
	 */
	public String getWorkItemListDataForExcel(CommandRequest request, DBManager dbm) throws SQLException,Exception {
		ArrayList workViewList = null;
		WorkItemDAO dao = new WorkItemDAO(dbm);
		Integer.parseInt(request.getUserInfo().getUserID());
		HashMap data = request.getData();
		String pSName = data.get("sortName").toString();
		String pasc = data.get("sortDir").toString();
		int objectID = Integer.parseInt(data.get("objectID").toString());
		WorkitemConfiguration workItemConfig = new WorkitemConfiguration();
		WorkItem workItemObj = workItemConfig.getWorkitem(objectID);
		String viewName = "relview";
		//获取显示列表视图
		WorkitemView listView = workItemObj.getView(viewName);
		//获取字段集合
		Hashtable htFld = workItemObj.getField();
		listView.setEntityid(objectID);
		String sortField = EntityUtils.getSortField(listView, pSName);
		String sortRule = EntityUtils.getSortRule(listView, pasc);
		HashMap whereMap = new WorkItemConditions(dbm, request).getWorkItemConForRel(dbm, request);
		String whereForInside=whereMap.get("whereForInside").toString();
		String whereForOutside=whereMap.get("whereForOutside").toString();

		if(EntityUtils.isSimpleObject(objectID)){
			//简单对象处理
			workViewList = dao.getWorkViewListData2ForRelation(listView, sortField, sortRule, htFld, whereForInside,whereForOutside);
		}else{
			workViewList = dao.getWorkViewListDataForRelation(listView, sortField, sortRule, htFld, whereForInside, whereForOutside, data);
		}
		//应用根路径下的下载目录
		String exportFolder=GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
		// The exporter receives "<root>/download/workItem" as its target base path.
		String strUUID = exportFolder + "/workItem";

		WorkItemExportExcel itemExportExcel = new WorkItemExportExcel();
		return itemExportExcel.exportExcel(workViewList,strUUID,workItemObj,viewName);
	}

	/**
	 * 用于生成查询条件
	 * @param searchCondition Hashtable
	 * @param sbWhere StringBuffer
	 */
	private void makeSearchCondition(Hashtable searchCondition,StringBuffer sbWhere) throws Exception{
		// Each entry appends " and " + key + value, so the value must carry its operator: key
		// "status" with value "='1'" gives " and status='1'"; Hashtable key order is unspecified,
		// so clause order can vary.
		try{
			Enumeration enum1 = searchCondition.keys();
			String fie = "";
			while (enum1.hasMoreElements()){
				fie = enum1.nextElement().toString();
				sbWhere.append(" and " + fie + searchCondition.get(fie).toString());
			}
		}catch (Exception ex){
			throw ex;
		}
	}
}
