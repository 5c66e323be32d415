/*
 * Hands the export to ExcelUtil.exportExcel, passing the caller's rows, directory, work item and
 * view along with a fixed list of three field names.
 */
package com.galnevia.process.mywork.bean;

import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkItemExportExcel {

	public String exportExcel(List list, String path, WorkItem workItem,
			String view) throws Exception {
		ExcelUtil ele = new ExcelUtil();
		List listd = new ArrayList();
		listd.add("accessories");
		listd.add("id");
		listd.add("namerole");
		return ele.exportExcel(list, path, workItem, view, listd);
	}

}
