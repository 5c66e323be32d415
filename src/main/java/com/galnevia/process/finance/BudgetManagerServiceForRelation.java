/*
 * Builds contract relation data for a work item's "relview" view, either returning the rows
 * together with the DAO or exporting them to an Excel file under the download folder. Both public
 * methods read the same request keys, validate the sort column and direction, look up the work
 * item by objectID, and pass the inside and outside contract conditions from ContractConditions to
 * a single DAO call. A private helper appends search-map entries to a where clause.
 */
package com.galnevia.process.finance;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.finance.bean.ContractExportExcel;
import com.galnevia.process.finance.dao.BudgetManagerDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class BudgetManagerServiceForRelation {
	
	/**
	 * 获得合同关联界面需要合同列表(包括内部合同和外部合同)
	 * @throws Exception
	 */
	public Map getContractListData(DBManager dbManger,CommandRequest req) throws Exception {
		Map retVal = new HashMap();
		ArrayList contractList = new ArrayList();
		HashMap data = req.getData();
		// Each key read here must be present; a missing one fails on toString with
		// NullPointerException, and non-numeric paging or objectID values throw
		// NumberFormatException.
		String fromType = data.get("fromType").toString();
		String userID = req.getUserInfo().getUserID();
		BudgetManagerDAO dao = new BudgetManagerDAO(dbManger);
		String sortColumn = checkSortColumn(data.get("sortName").toString()); // 排序字段名
		String sortDir = checkSortDir(data.get("sortDir").toString()); //排序 ASC|DESC
		int PageNo = Integer.parseInt(data.get("pageNo").toString());//页数
		int pageSize = Integer.parseInt(data.get("pageSize").toString());//每页记录数
		int objectID = Integer.parseInt(data.get("objectID").toString());
		WorkitemConfiguration workitemCongfig = new WorkitemConfiguration();
		WorkItem workItem =workitemCongfig.getWorkitem(objectID);//工作项
		// 工作项不存在时报错
			if(workItem==null){
				
				// A missing work item for objectID stops the request with this message.
				throw new Exception("请确保您所关联的实体新特性已经发布！");

			}
	
		String viewName = "relview"; // 关联视图
		
		// The view is taken by the fixed name "relview", and its entity id is set to objectID
		// before the query.
		WorkitemView workitemView = workItem.getView(viewName);//获取视图
		Hashtable field = workItem.getField();
		ContractConditions contractCon = new ContractConditions(dbManger,req);
		//拿到合同查询条件
		HashMap contractConForRel = contractCon.getContractConForRel(dbManger, req);
		// The condition map must hold both keys; the two strings reach the DAO as separate
		// arguments.
		String whereForInside=contractConForRel.get("whereForInside").toString();//拿到内部合同查询条件
		String whereForOutside=contractConForRel.get("whereForOutside").toString();//拿到外部合同查询条件
		
		workitemView.setEntityid(objectID);
		
		retVal.put("list", dao.getWorkViewListData2ForRelation(workitemView, sortColumn, sortDir, field,whereForInside,whereForOutside));
		// The DAO instance is returned alongside the list for the caller's further use.
		retVal.put("dao", dao);
		return retVal;
	}
	
	/**
	 * 获得合同关联列表相关信息并导出为Excel
	 * @return 导出文件名
	 * @throws Exception
	 */
	public String getContractListDataForExcel(DBManager dbManger,CommandRequest req) throws Exception {
		HashMap retVal = new HashMap();
		ArrayList contractList = new ArrayList();
		HashMap data = req.getData();
		String userID = req.getUserInfo().getUserID();
		BudgetManagerDAO dao = new BudgetManagerDAO(dbManger);
		String sortColumn = checkSortColumn(data.get("sortName").toString()); // 排序字段名
		String sortDir = checkSortDir(data.get("sortDir").toString()); //排序 ASC|DESC
		int objectID = Integer.parseInt(data.get("objectID").toString());
		WorkitemConfiguration workitemCongfig = new WorkitemConfiguration();
		WorkItem workItem =workitemCongfig.getWorkitem(objectID);//工作项
		// 工作项不存在时报错
			if(workItem==null){
				
				throw new Exception("请确保您所关联的实体新特性已经发布！");

			}
	
		String viewName = "relview"; // 关联视图
		
		WorkitemView workitemView = workItem.getView(viewName);//获取视图
		//添加查询条件
		Hashtable field = workItem.getField();
		ContractConditions contractCon = new ContractConditions(dbManger,req);
		
		//拿到合同查询条件
		HashMap contractConForRel = contractCon.getContractConForRel(dbManger, req);
		String whereForInside=contractConForRel.get("whereForInside").toString();//拿到内部合同查询条件
		String whereForOutside=contractConForRel.get("whereForOutside").toString();//拿到外部合同查询条件
		
		workitemView.setEntityid(objectID);
		
		ArrayList list = dao.getWorkViewListData2ForRelation(workitemView, sortColumn, sortDir, field,whereForInside,whereForOutside);
		
		// Backslashes become forward slashes, so a root such as C:\app gives
		// C:/app/download/workItem.
		String exportTo = GlobalVariable.realRootPath.concat("/download");
		exportTo=exportTo.replaceAll("\\\\", "/");
		String savePath = exportTo+"/workItem";
		String fileName = "";
		fileName = new ContractExportExcel().exportExcel(list, savePath, workItem, viewName);
		
		return fileName;
	}
	
	private static String checkSortColumn(String sortColumn) throws Exception {
		// Only letters, digits, underscore and dot pass, so "t.name" is accepted while "name desc"
		// or "a;b" throws; an empty string also passes.
		if (!sortColumn.matches("[A-Za-z0-9_.]*")) {
			throw new Exception("排序字段错误：" + sortColumn);
		}
		return sortColumn;
	}
	
	private static String checkSortDir(String sortDir) throws Exception {
		String dir = sortDir.trim();
		// A blank direction is allowed, otherwise ASC or DESC in any case; the untrimmed input is
		// returned, so " asc " keeps its spaces.
		if (dir.length() > 0 && !"ASC".equalsIgnoreCase(dir) && !"DESC".equalsIgnoreCase(dir)) {
			throw new Exception("排序方式错误：" + sortDir);
		}
		return sortDir;
	}
	
	private void makeSearchCondition(Hashtable searchMap,StringBuffer whereFilter) throws Exception {
		try{
			Enumeration enumeration = searchMap.keys();
			while (enumeration.hasMoreElements()) {
				String field = enumeration.nextElement().toString();
				// Every other key is appended as " and " + key + value, so the value carries its
				// own operator, e.g. key "amount" with ">100" gives " and amount>100"; order
				// follows Hashtable enumeration.
				if(field.equals("departmentid")) continue;
					whereFilter.append(" and " + field
							+searchMap.get(field).toString());
			}
		}
		catch(Exception e){
			throw e;
		}
	}

}
