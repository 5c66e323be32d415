/*
 * Loads one page of the work items for a related entity, or exports the same items to an Excel
 * file, using its "relview" view. Both methods read sort and entity settings from the request,
 * look the entity up in WorkitemConfiguration, get inside and outside where clauses from
 * ProjectConditions, and pass them to ProjectObjectDAO. After the query each stores the DAO's row
 * count in rowTotal, so the count is only meaningful after one of them has run on this instance.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.wbs.project.bean.ProjectExportExcel;
import com.galnevia.process.wbs.project.dao.ProjectObjectDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

 public class MainViewServiceForRel {
	/**
	 * Holds the total row count from the last completed query on this instance; 0 before any.
	 */
	private int rowTotal=0;

	//定义函数getRowTotal,它返回成员变量rowTotal的数值
	public int getRowTotal() {
		return rowTotal;
	}

	public List getProjectViewData(DBManager dbm, CommandRequest myCommand)
			throws Exception {
		List workItemModelList = new ArrayList(); //实体对象
		
	 HashMap hm = myCommand.getData();
	 // "sortName", "sortDir", "pageNo", "pageSize" and "objectID" must all be present; a missing
	 // key throws a NullPointerException, and a non-numeric page or ID value throws a
	 // NumberFormatException.
	 String sortColumn = hm.get("sortName").toString();//排序字段
	 String sortOrder = hm.get("sortDir").toString();//排序方式
	 int pageIndex = Integer.parseInt(hm.get("pageNo").toString());//页索引
	 int pageSize = Integer.parseInt(hm.get("pageSize").toString());//页大小
	 int entityId = Integer.parseInt(hm.get("objectID").toString());//实体ID
	 HashMap treeMap=(HashMap)hm.get("treeMap");
	 // A missing tree map is replaced by one with an empty "treeViewID", so the DAO always gets a
	 // map.
	 if(treeMap==null) {
		 treeMap = new HashMap();
		 treeMap.put("treeViewID", "");
	 }
	 
	 String whereForInside=""; //关联关系的内部条件，为相互关联
	 String whereForOutside=""; //关联关系的外部条件，为非己方可操作项目
	 
	 WorkitemConfiguration p = new WorkitemConfiguration(); 
	 ProjectObjectDAO dao = new ProjectObjectDAO();
	 
	 // An unknown entity ID makes the method throw, asking that the entity's new features for the
	 // relation be published.
	 WorkItem wItem=p.getWorkitem(entityId);
	 if(wItem!=null){
		 WorkitemView wv=wItem.getView("relview");
		 Hashtable htWorkitemField=wItem.getField();
		 wv.setEntityid(entityId);
		 sortColumn = EntityUtils.getSortField(wv,sortColumn);//判断获取排序的字段
		 String sortDirection = EntityUtils.getSortRule(wv,sortOrder);//判断获取排序的方式
		 
		 //获取通过项目控制获得权限的sql where条件。
		ProjectConditions pc = new ProjectConditions(dbm, myCommand);
		// The returned map must hold both keys; the inside clause covers mutually related items
		// and the outside one items the user cannot operate on.
		HashMap map = pc.getProjectConForRel(dbm, myCommand);
		whereForInside = map.get("whereForInside").toString();
		whereForOutside = map.get("whereForOutside").toString();
		
		 workItemModelList = dao.getProjectViewNewDataForRelation(dbm,wv,pageIndex,pageSize,sortColumn,sortDirection,htWorkitemField,whereForInside,whereForOutside,treeMap);
		
		// Read right after the query so the count matches the page just loaded.
		rowTotal = dao.getRowTotal(); //获取数据的总条数
	 }else{
		 throw new Exception("请确保您所关联的实体新特性已经发布！");
	 }
		return workItemModelList; //返回实体集合数据
	}

	//项目管理的工作项导出excel
	public String getProjectViewDataForExcel(DBManager dbm,CommandRequest request) throws Exception{  
		
		ArrayList workItemModelList=new ArrayList();
		HashMap hm = request.getData();
		String sortColumn = hm.get("sortName").toString();//排序字段
		String sortOrder = hm.get("sortDir").toString();//排序方式
		int entityId = Integer.parseInt(hm.get("objectID").toString());//实体ID

		WorkitemConfiguration wc = new WorkitemConfiguration(); //实体处理类
		ProjectObjectDAO dao = new ProjectObjectDAO();//实体数据库操作类
		
		String realPath="";
		String realPathExcel="";
		String relpjviewid = "relview";//关联关系的视图ID
		 String whereForInside=""; //关联关系的内部条件，为相互关联
		 String whereForOutside=""; //关联关系的外部条件，为非己方可操作项目
		 
		WorkItem workItem=wc.getWorkitem(entityId);//获取实体对象
		 
		if(workItem!=null){
			WorkitemView workItemView=workItem.getView(relpjviewid);
			Hashtable htWorkitemField=workItem.getField();
			workItemView.setEntityid(entityId);
			sortColumn = EntityUtils.getSortField(workItemView,sortColumn);//判断获取排序的字段
			String sortDirection = EntityUtils.getSortRule(workItemView,sortOrder);//判断获取排序的方式
			 
			 //获取通过项目控制检索权的sql where条件。
			ProjectConditions pc = new ProjectConditions(dbm, request);
			HashMap map = pc.getProjectConForRel(dbm, request);
			whereForInside = map.get("whereForInside").toString();
			whereForOutside = map.get("whereForOutside").toString();
			
			workItemModelList = dao.exportProjectListForRelation(dbm,workItemView,sortColumn,sortDirection,htWorkitemField,whereForInside,whereForOutside);
			
		 	// Backslashes are turned into slashes, so a root of "C:\app" gives "C:/app/download".
		 	realPath=GlobalVariable.realRootPath.concat("/download"); 
		 	realPath=realPath.replaceAll("\\\\","/");
		 	
			ProjectExportExcel excel = new ProjectExportExcel();
			realPathExcel=realPath+"/workItem";

		 	// The exporter's return value replaces the base folder path and becomes the method's
		 	// result.
		 	realPathExcel=excel.exportExcel(workItemModelList,realPathExcel,workItem,relpjviewid); 
		}else{
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		}
		// Only reached after a successful export, since a missing entity throws first.
		rowTotal = dao.getRowTotal(); //获取数据的总条数
		return realPathExcel;
	}

}
