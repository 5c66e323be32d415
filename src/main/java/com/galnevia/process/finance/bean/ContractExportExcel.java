/*
 * Hands contract export to ExcelUtil, passing the rows, contract, user and sort name along with a
 * fixed list of four column keys.
 */
package com.galnevia.process.finance.bean;

import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.List;

public class ContractExportExcel {
	public String exportExcel(List list,String contract,WorkItem user,String sortName) throws Exception
	 {
	   ExcelUtil instance = new ExcelUtil();
	   // The keys are forwarded in the order they are added here.
	   List colValues = new ArrayList();
	   colValues.add("paras");
	   colValues.add("indicator");
	   colValues.add("namerole");
	   colValues.add("contractid");
	   return instance.exportExcel(list, contract, user, sortName, colValues);
	 }
}
