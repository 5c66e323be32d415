/*
 * Serves contract lists for relation views, either as screen data or as an Excel export. Both
 * public methods look up the workitem configuration for the requested objectID and take its
 * "relview" view and field table. They then get inner and outer WHERE clauses from
 * ContractConditions.getContractConForRel and pass all of these to a DAO query.
 * getContractListData returns the rows together with the DAO it used. getContractListDataForExcel
 * writes the rows to a file under the download/workItem folder and returns the result of
 * exportExcel.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.finance.ContractConditions;
import com.galnevia.process.finance.bean.ContractExportExcel;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BudgetServiceForRelation {
	
	public Map getContractListData(DBManager dbm, CommandRequest request) throws Exception {
		Map map = new HashMap();
		List contractNumbers = new ArrayList();

		HashMap para = request.getData();
		// Every parameter read here must be present, because calling toString on a missing key
		// throws NullPointerException.
		String fromType = para.get("fromType").toString();
		String userid = request.getUserInfo().getUserID();

		BudgetManagerDAO dao = new BudgetManagerDAO(dbm);
		String sortName = para.get("sortName").toString();
		String sortDir = para.get("sortDir").toString();

		// The numeric parameters are parsed with Integer.parseInt, so a non-numeric value throws
		// NumberFormatException.
		int pageNo = Integer.parseInt(para.get("pageNo").toString());
		int pageSize = Integer.parseInt(para.get("pageSize").toString());
		int objectID = Integer.parseInt(para.get("objectID").toString());

		//合同实体新特性
		WorkitemConfiguration wfc = new WorkitemConfiguration();
		WorkItem workitem = wfc.getWorkitem(objectID);
		// A missing workitem configuration stops the request with a message asking the user to
		// make sure the related entity feature has been published.
		if(workitem == null)
		{
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		//合同后台视图
		String viewName = "relview";
		WorkitemView viewSb = workitem.getView(viewName);
		Hashtable field = workitem.getField();
		
		ContractConditions conditions = new ContractConditions(dbm,request);
		HashMap mapCond = conditions.getContractConForRel(dbm, request);
		// The condition map must contain both keys. The inner and outer clauses are passed to the
		// DAO unchanged.
		String whereForInside = mapCond.get("whereForInside").toString();
		String whereForOutside = mapCond.get("whereForOutside").toString();
		
		// The view is tagged with the entity ID before it is handed to the query.
		viewSb.setEntityid(objectID);
		map.put("list", dao.getWorkViewListData2ForRelation(viewSb, sortName, sortDir, field, whereForInside, whereForOutside));
		
		// The DAO instance that ran the query is returned under "dao" next to the list.
		map.put("dao", dao);
		return map;

	}
	
	public String getContractListDataForExcel(DBManager dbm, CommandRequest request) throws Exception {
		List contractNumbers = new ArrayList();

		HashMap para = request.getData();
		String userid = request.getUserInfo().getUserID();

		ContractDAO dao = new ContractDAO(dbm);
		String sortName = para.get("sortName").toString();
		String sortDir = para.get("sortDir").toString();

		int objectID = Integer.parseInt(para.get("objectID").toString());

		//合同实体新特性
		WorkitemConfiguration wfc = new WorkitemConfiguration();
		WorkItem workitem = wfc.getWorkitem(objectID);
		if(workitem == null)
		{
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		//合同后台视图
		String viewName = "relview";
		WorkitemView viewSb = workitem.getView(viewName);
		Hashtable field = workitem.getField();
		
		ContractConditions conditions = new ContractConditions(dbm,request);
		HashMap mapCond = conditions.getContractConForRel(dbm, request);
		String whereForInside = mapCond.get("whereForInside").toString();
		String whereForOutside = mapCond.get("whereForOutside").toString();
		
		viewSb.setEntityid(objectID);
		ArrayList list = dao.exportContractViewListForRelation(userid, viewSb, sortName,sortDir, field, whereForInside, whereForOutside);

		// The regex "\\\\" matches one backslash, so a root of "C:\app" becomes "C:/app/download"
		// and the export folder becomes "C:/app/download/workItem".
		String path = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
		String filePath = path+ "/workItem";
		ContractExportExcel bean = new ContractExportExcel();
		String src = bean.exportExcel(list, filePath, workitem, viewName);

		return src;
	}
	
	/**
	 * Appends " and " followed by the key and then its value, so each value must carry its own
	 * operator. For example, key "name" with value " like '%a%'" gives " and name like '%a%'". The
	 * departmentid key is skipped, and the clause order follows the Hashtable's key enumeration.
	 */
	private void makeSearchCondition(Hashtable colSearchPara, StringBuffer where)
			throws Exception {
		try {
			Enumeration e = colSearchPara.keys();
			while (e.hasMoreElements()) {
				String search = (e.nextElement()).toString();
				//部门不支持智能检索
				if(search.equals("departmentid"))continue;
				where.append(" and "+search+ colSearchPara.get(search).toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
