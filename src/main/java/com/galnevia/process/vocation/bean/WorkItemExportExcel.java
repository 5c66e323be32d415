/*
 * Exports a list of rows through ExcelUtil, keeping the accessories, id and namerole columns out
 * of the sheet, and returns whatever string ExcelUtil produces.
 */
package com.galnevia.process.vocation.bean;

import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkItemExportExcel {

	public String exportExcel(List list, String cType,WorkItem workItem,String nameRoleId) throws Exception {
		ExcelUtil excelUtil = new ExcelUtil();
		List exculdLst = new ArrayList();

		exculdLst.add("accessories");
		exculdLst.add("id");
		exculdLst.add("namerole");
		
		return excelUtil.exportExcel(list, cType,workItem,nameRoleId,exculdLst);
	}

}
