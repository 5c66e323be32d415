/*
 * Exports user rows to Excel through ExcelUtil, passing a list of four field names as the filter,
 * and returns ExcelUtil's string unchanged.
 */
package com.galnevia.process.org.bean;

import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;

public class UserExportExcel {
	public String exportExcel(List Data, String id, WorkItem vo, String orgname)throws Exception
	{
		ExcelUtil exceluitl = new ExcelUtil();
		// The names go to ExcelUtil.exportExcel as its filter argument, and ExcelUtil decides how
		// they are applied.
		List filter=new ArrayList();
		filter.add("rolelist");
		filter.add("workdept");
		filter.add("Password");
		filter.add("userid");
		return exceluitl.exportExcel(Data, id, vo,orgname,filter);
	}
}
