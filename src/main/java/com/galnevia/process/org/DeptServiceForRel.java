/*
 * Builds department list data and Excel exports for the "relview" view, which DeptService calls
 * when fromType is "relation". Both public methods resolve the entity's WorkItem and its relview,
 * then get inner and outer WHERE fragments from DeptConditions. They then query DeptDAO with those
 * fragments. getDeptListData saves the DAO's row count in rowTotal, which callers read through
 * getRowTotal after the call.
 */
package com.galnevia.process.org;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.org.bean.DeptExportExcel;
import com.galnevia.process.org.dao.DeptDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class DeptServiceForRel {
	/**
	 * Holds 0 until getDeptListData has run. DeptService creates a new instance per request, so
	 * the value always belongs to the latest list call.
	 */
	private int rowTotal = 0;
	
	public int getRowTotal() { return rowTotal;	}
    	
	public DeptServiceForRel(){
		
	}
	
	/**
	 * 获取关联列表数据
	 */
    public List getDeptListData(CommandRequest request,DBManager dbm) throws Exception{
    	List result = new ArrayList();
    	DeptDAO codeDAO = new DeptDAO(dbm);
    	int userInfo = Integer.parseInt(request.getUserInfo().getUserID());  // 操作人员的信息，业务逻辑中广泛存在	
    	HashMap requestData = request.getData();
    	String sortName = requestData.get("sortName").toString();
		String sortDir = requestData.get("sortDir").toString();
		int objectID = Integer.parseInt(requestData.get("objectID").toString());
		// A missing tree selection becomes an empty treeViewID, as in DeptService.
		HashMap treeMap = (HashMap)requestData.get("treeMap");
		//左侧树作为查询条件
		if(treeMap==null){
			treeMap = new HashMap();
			treeMap.put("treeViewID", "");
		}
		
		WorkitemConfiguration wi = new WorkitemConfiguration();
		WorkItem wItem = wi.getWorkitem(objectID);
		if(wItem == null){
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		// 关联视图
		String viewFilter = "relview";
		
		WorkitemView viewVO = wItem.getView(viewFilter);	//取得数据视图
		Hashtable field = wItem.getField();
		viewVO.setEntityid(objectID);
		
		DeptConditions codeConditions = new DeptConditions(dbm,request);
		// 返回 包括whereForInside 和whereForOutside
		HashMap whereConditions = codeConditions.getDeptConForRel(dbm,request);
		
		result = codeDAO.getDeptViewListDataForRel(viewVO,sortName,sortDir,field
    										,whereConditions.get("whereForInside").toString()
    										,whereConditions.get("whereForOutside").toString()
    										,treeMap);
		// Read only after the query, since the DAO sets its count while running it.
		rowTotal= codeDAO.getRowTotal();
		return result;
    }
    
    /**
     * 数据导出 ---关联视图
     */
    public String getDeptListDataForExcel(CommandRequest request,DBManager dbm) throws Exception{
    	List result = new ArrayList();
    	DeptDAO codeDAO = new DeptDAO(dbm);
    	int userInfo = Integer.parseInt(request.getUserInfo().getUserID());  // 操作人员的信息，业务逻辑中广泛存在	
    	HashMap requestData = request.getData();
    	String sortName = requestData.get("sortName").toString();
		String sortDir = requestData.get("sortDir").toString();
		int objectID = Integer.parseInt(requestData.get("objectID").toString());
		
		WorkitemConfiguration wi = new WorkitemConfiguration();
		WorkItem wItem = wi.getWorkitem(objectID);
		if(wItem == null){
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		// 关联视图
		String viewFilter = "relview";
		
		WorkitemView viewVO = wItem.getView(viewFilter);	//取得数据视图
		Hashtable field = wItem.getField();
		viewVO.setEntityid(objectID);
		
		DeptConditions codeConditions = new DeptConditions(dbm,request);
		// 返回 包括whereForInside 和whereForOutside
		HashMap whereConditions = codeConditions.getDeptConForRel(dbm,request);
				
		// Unlike the list method, the export applies no tree selection and exports all rows the
		// relation conditions allow.
		ArrayList arrList = codeDAO.exportDeptViewListForRelationExcel(viewVO,sortName,sortDir,field
    										,whereConditions.get("whereForInside").toString()
    										,whereConditions.get("whereForOutside").toString()
				);
		
		// Writes into the same download/workItem folder as the non-relation export, with
		// backslashes turned into forward slashes.
		String ondutyRootPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");//系统下载路径root	
		String filepath = ondutyRootPath + "/workItem";
    	
		/* 拼装excel文件，并取其名字 */
		String fileName = new DeptExportExcel().exportExcel(arrList,filepath,wItem,viewFilter);
		
		return fileName;
    }
   
	// 把查询条件逐条拼接为 " and " 子句
	private void makeSearchCondition(Hashtable searchCondition, StringBuffer conditionStrBufffer)
			throws Exception {
		try {
			Enumeration keys = searchCondition.keys();
			while(keys.hasMoreElements()){
				String thisKey = keys.nextElement().toString();
				// Clauses are appended in the Hashtable's key enumeration order, not insertion
				// order. Each value must carry its own operator, so key delflag with value =0
				// gives " and delflag=0". The catch rethrows the exception unchanged.
				conditionStrBufffer.append(" and " + thisKey + searchCondition.get(thisKey).toString());
			}
		}catch (Exception ex){
			throw ex;
		}		
	}
	
}
