/*
 * Exports department rows to Excel by handing the data, id, work item, organisation name and a
 * list of four field names to ExcelUtil, and returns whatever string ExcelUtil produces.
 */
package com.galnevia.process.org.bean;

import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于部门信息导出成EXCEL
 */
public class DeptExportExcel {
	/**
	 * 用于信息导出成EXCEL
	 * @return
	 */
	public String exportExcel(List Data,String id, WorkItem vo,String orgname)throws Exception{
		
		ExcelUtil exceluitl=new  ExcelUtil();
		
		
		// These names go to ExcelUtil as its filter argument, and ExcelUtil decides how they are
		// applied.
		List filter=new ArrayList();
		filter.add("paras");
		filter.add("indicator");
		filter.add("namerole");
		filter.add("departmentid");
		
		return exceluitl.exportExcel(Data, id, vo,orgname,filter);
	}

}
