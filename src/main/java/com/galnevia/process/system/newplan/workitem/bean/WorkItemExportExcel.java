/*
 * Writes rows to an Excel export in dir through ExcelUtil. The accessories, id and namerole
 * columns are always passed as hidden, and ExcelUtil's result string is returned.
 */
package com.galnevia.process.system.newplan.workitem.bean;

import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkItemExportExcel {
	public String exportExcel(List rows, String sqlSearch, WorkItem objConfig,
			String dir) throws Exception {
			ExcelUtil util = new ExcelUtil();
			List unDisplayFields=new ArrayList();
			//默认为不显示的列
			unDisplayFields.add("accessories");
			unDisplayFields.add("id");
			unDisplayFields.add("namerole");
			return util.exportExcel(rows, sqlSearch, objConfig, dir,unDisplayFields);
		}
}
