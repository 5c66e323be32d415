/*
 * Loads contract lists for a relation picker and exports them. Both public methods read the sort
 * settings and the entity id from the request and look up that entity's published work item. They
 * use its "relview" view, get the inside and outside where clauses from ContractConditions, and
 * pass everything to ContractDAO. getContractListData adds paging and tree conditions and returns
 * the list together with the DAO. getContractListDataForExcel runs the export query without paging
 * and writes the Excel file under the application's download/workItem folder.
 */
package com.galnevia.process.finance;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.finance.bean.ContractExportExcel;
import com.galnevia.process.finance.dao.ContractDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ContractServiceForRelation {
 
   
	/**
	 * 取得合同列表
	 * @param dbm
	 * @param request
	 * @return Map
	 * @throws Exception
	 */
	public Map getContractListData(DBManager dbm, CommandRequest request) throws Exception {
		// The returned map holds the list under "list" and the ContractDAO instance under "dao".
		Map map = new HashMap();
		HashMap dataMap = request.getData();
		dataMap.get("fromType").toString();
		String empid = request.getUserInfo().getUserID();
		ContractDAO conDao = new ContractDAO(dbm);
		//排序字段
		String sortFiledString="";
		//排序方向
		String sortType="";
		//当前页
		int currPage=0;
		//每页记录数
		int numPerPage=0;
		//实体编号
		int entityId=0;
		HashMap hashMapTreeSql = null; // 关于treeview的查询条件
		sortFiledString=dataMap.get("sortName").toString();
		sortType=dataMap.get("sortDir").toString();
		// pageNo, pageSize and objectID must be integer strings. A missing key throws
		// NullPointerException to the caller, because this method has no catch block.
		currPage=Integer.parseInt(dataMap.get("pageNo").toString());
		numPerPage=Integer.parseInt(dataMap.get("pageSize").toString());
		entityId=Integer.parseInt(dataMap.get("objectID").toString());	
		hashMapTreeSql = (HashMap) dataMap.get("treeMap");
		//增加搜索的树状条件
		if (hashMapTreeSql==null){
			hashMapTreeSql = new HashMap();
			hashMapTreeSql.put("treeViewID","");
		}		
		WorkitemConfiguration configuration = new WorkitemConfiguration();
		WorkItem item = configuration.getWorkitem(entityId);
        
		//是否发布
		if (item == null) {
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		WorkitemView view = item.getView("relview");
		Hashtable fields=item.getField();
		
		ContractConditions conditions = new ContractConditions(dbm,request);
		HashMap conHashMap = conditions.getContractConForRel(dbm, request);
		// 内部条件
		String whereForInside = conHashMap.get("whereForInside").toString();
		// 外部条件
		String whereForOutside = conHashMap.get("whereForOutside").toString();
		
		// The view is given the entity id before the DAO builds its query from it.
		view.setEntityid(entityId);
	
		// EntityUtils maps the requested sort name and direction through the view before they
		// reach the DAO.
		map.put("list", conDao.getContractViewListDataForRelation(empid,view,currPage,numPerPage,EntityUtils.getSortField(view, sortFiledString),EntityUtils.getSortRule(view, sortType),fields,whereForInside,whereForOutside,hashMapTreeSql));		
		map.put("dao", conDao);
		return map;
	}
	
	public String getContractListDataForExcel(DBManager dbm, CommandRequest request) throws Exception {
		HashMap dataMap = request.getData();
		String empid = request.getUserInfo().getUserID();
		ContractDAO conDao = new ContractDAO(dbm);
		//排序字段
		String sortFiledString="";
		//排序方向
		String sortType="";
		//实体编号
		int entityId=0;
		sortFiledString=dataMap.get("sortName").toString();
		sortType=dataMap.get("sortDir").toString();
		entityId=Integer.parseInt(dataMap.get("objectID").toString());	
		WorkitemConfiguration configuration = new WorkitemConfiguration();
		WorkItem item = configuration.getWorkitem(entityId);
        
		//是否发布
		if (item == null) {
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		// The same view name goes to the exporter, so the exported columns come from the same view
		// that was queried.
		String viewName = "relview";
		WorkitemView view = item.getView(viewName);
		Hashtable fields=item.getField();
		
		ContractConditions conditions = new ContractConditions(dbm,request);
		HashMap conHashMap = conditions.getContractConForRel(dbm, request);
		// 内部条件
		String whereForInside = conHashMap.get("whereForInside").toString();
		// 外部条件
		String whereForOutside = conHashMap.get("whereForOutside").toString();
		
		view.setEntityid(entityId);
	
		// This call has the same inputs as the list query except page and tree conditions, which
		// this method does not read.
		ArrayList pageInfo=conDao.exportContractViewListForRelation(empid,view,EntityUtils.getSortField(view, sortFiledString),EntityUtils.getSortRule(view, sortType),fields,whereForInside,whereForOutside);
		
		// 在指定目录下生成Excel
		ContractExportExcel exportExcel = new ContractExportExcel();
		// The regex "\\\\" matches a single backslash, so C:\app gives C:/app/download, and the
		// file is written under C:/app/download/workItem.
		String dupath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
		String workItemPath=dupath + "/workItem";
		return exportExcel.exportExcel(pageInfo, workItemPath, item,viewName);
	}
	
	/**
     * 将hashtable中保存的查询条件拼接到buffer中
     * @param conditions
     * @param buffer
     * @throws Exception
     */
    private void makeSearchCondition(Hashtable conditions,StringBuffer buffer) throws Exception{
    	try{
    		Enumeration enumer = conditions.keys();
    		while(enumer.hasMoreElements()){
    			String fieldname = enumer.nextElement().toString();
    			//部门不作为查询条件
    			if(fieldname.equals("departmentid")) continue;
    			else
    			    buffer.append(" and "+fieldname +conditions.get(fieldname).toString());
    		}
    	}catch(Exception e){
    		throw e;
    	}
    }
}
