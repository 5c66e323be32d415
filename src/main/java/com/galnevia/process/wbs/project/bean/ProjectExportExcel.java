/*
 * Exports a list of search results to Excel by passing them, with the search criteria, work item
 * and report name, to ExcelUtil along with four fixed column keys. It returns ExcelUtil's result
 * unchanged.
 */
package com.galnevia.process.wbs.project.bean;

import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;

public class ProjectExportExcel {
    /**
     * 导出Excel
     */
    public String exportExcel(List searchVec, String searchCri, WorkItem work, String reportName) throws Exception {
        ExcelUtil excelUtil = new ExcelUtil();

        List columns = new ArrayList();

        columns.add("paras");
        columns.add("indicator");
        columns.add("namerole");
        columns.add("projectid");

        return excelUtil.exportExcel(searchVec, searchCri, work, reportName, columns);
    }
}
