/*
 * Builds an Excel list of projects from the database and supplies the data for two selection
 * lists. exportList builds one SQL query over the project view and base table, with correlated
 * subqueries for the latest contract figures and person-month totals, optionally filtered by
 * department sequence key and status. It passes the result rows to makeExcel, which writes a
 * workbook into the given folder and returns only the generated file name. getDeptInfo and
 * getProjectStatus each map query rows into lists of value objects. Every public method stores a
 * fresh DBManager in the shared dbm field, opens a connection and closes it in finally, so calls
 * on one instance must not overlap.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.org.vo.DeptInfoVO;
import com.galnevia.web.utils.ExcelUtil;
import com.galnevia.web.utils.StringConvert;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportProjectInfoList {
	/**
	 * Null until a public method runs. Each public method replaces it, and its own finally block
	 * closes it.
	 */
	private DBManager dbm = null;

	public ExportProjectInfoList() {}

	/**
	 * An empty deptSequenceKey or currentStatus skips that filter, so two empty strings export
	 * every project. The connection stays open while makeExcel runs and is closed afterwards.
	 */
	public String exportList(String deptSequenceKey,String currentStatus,String path)throws Exception{
		String fileName = "ProjectInfoList";
		StringBuffer sql = new StringBuffer();

		try{
			//打开连接
			dbm = new DBManager();
			dbm.newConnection();

			//装载项目信息数据
			sql.append("select projectID,pv.projectCode,pv.projectName,pv.type,");			//基础信息
			sql.append("xmjl,khjl,xmzj,departmentName,pv.projectType,pv.projectStatus,");	//权限信息
			sql.append("priorityTypeID,pv.completePercent,");								//项目属性
			// This subquery and the next two each read feeSum for one named contract account. They
			// use only the highest contractVer among the project's type 0 contracts. rownum=1
			// keeps each scalar subquery to a single row, and a project with no matching account
			// yields null for that column.
			sql.append("(select pca.feeSum");												//合同金额
			sql.append(" from pj_contract_his pc,pj_contractAccount_his pca,");
			sql.append("(select cfgAccountID,accountName from cfg_contractAccount where accountName in ('1.合同签约总额')) cfg");
			sql.append(" where pc.contracttype=0 and pc.projectID = pj.projectID");
			sql.append(" and pc.contractVer = (select max(contractVer) from pj_contract_his his where his.contracttype=0 and his.projectID=pc.projectID)");
			sql.append(" and pc.contractID = pca.contractID ");
			sql.append(" and pc.contractVer = pca.contractVer");
			sql.append(" and pca.accountID = cfg.cfgAccountID and rownum=1) as contractSumFee,");
			sql.append("(select pca.feeSum");												//合同利润
			sql.append(" from pj_contract_his pc,pj_contractAccount_his pca,");
			sql.append("(select cfgAccountID,accountName from cfg_contractAccount where accountName in ('4.上交利润')) cfg");
			sql.append(" where pc.contracttype=0 and pc.projectID = pj.projectID");
			sql.append(" and pc.contractVer = (select max(contractVer) from pj_contract_his his where his.contracttype=0 and his.projectID=pc.projectID)");
			sql.append(" and pc.contractID = pca.contractID ");
			sql.append(" and pc.contractVer = pca.contractVer");
			sql.append(" and pca.accountID = cfg.cfgAccountID and rownum=1) as contractProfit,");
			sql.append("(select pca.feeSum");												//合同利润率
			sql.append(" from pj_contract_his pc,pj_contractAccount_his pca,");
			sql.append("(select cfgAccountID,accountName from cfg_contractAccount where accountName in ('5.上交利润率')) cfg");
			sql.append(" where pc.contracttype=0 and pc.projectID = pj.projectID");
			sql.append(" and pc.contractVer = (select max(contractVer) from pj_contract_his his where his.contracttype=0 and his.projectID=pc.projectID)");
			sql.append(" and pc.contractID = pca.contractID ");
			sql.append(" and pc.contractVer = pca.contractVer");
			sql.append(" and pca.accountID = cfg.cfgAccountID and rownum=1) as contractProfitRate,");
			// Sums the workload of the latest projectVer budget and divides it by 22; for example,
			// a total of 44 gives 2.
			sql.append("(select sum(workload)/22 as worklad");								//计划投入人月数
			sql.append(" from pj_resourceBudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf");
			sql.append(" where rb.projectID = pj.projectID");
			sql.append(" and rb.projectVer = (select max(projectVer) from pj_resourceBudget_dc_his his where his.projectID = rb.projectID)");
			sql.append(" and rbf.budgetID = rb.budgetID");
			sql.append(" and rbf.projectVer = rb.projectVer) as planPersonCount,");
			// Reported man-hours are matched by projectCode rather than projectID and are also
			// divided by 22.
			sql.append("(select sum(manhour) / 22 as manhour from pj_reportManhour rm where projectCode = pv.projectCode) as manhour,");	//已经投入人月数
			sql.append("planStartDate,planEndDate,");										//计划开始结束时间
			sql.append("pj.departmentID,pj.currentStatus");									//所属部门、项目状态
			sql.append(" from pj_baseInfo_view pv,pj_baseInfo pj");
			sql.append(" where pv.projectCode = pj.projectCode");
			// Matches any department whose sequenceKey contains the key anywhere, since the
			// pattern is '%key%'. Quotes in the key are doubled so they stay inside the literal.
			if(!deptSequenceKey.equals(""))	sql.append(" and departmentID in (select departmentID from dpt_department where sequenceKey like '%" + deptSequenceKey.replace("'", "''") + "%')");
			if(!currentStatus.equals(""))	sql.append(" and pj.currentStatus = '" + currentStatus.replace("'", "''") + "'");
			// This ordering fixes the row order of the sheet.
			sql.append(" order by pj.sequenceKey");
				
			// makeExcel reads each element as a Hashtable keyed by upper-case column names.
			Vector vPrjXmlInfo = dbm.executeQueryVector3(sql.toString());

			return makeExcel(vPrjXmlInfo,path);
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			throw sqlex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Runs even when makeExcel throws, so the connection is released on every path through
			// the try block.
			dbm.closeConnection();
		}
	}

	/**
	 * Writes the header row and one data row per element of vPrjXmlInfo, then returns the file
	 * name without the path.
	 */
	private String makeExcel(Vector vPrjXmlInfo,String path)throws Exception{
		String objectFileName = "";
		DateUtil d = new DateUtil();

		WritableWorkbook wwb = null;
		try{
			//生成随机文件名
			WebUtil w = new WebUtil();
	        Date dt = new Date();
	        // The name suffix is computed before dt is moved back below, so that shift never
	        // affects the file name.
	        long l = dt.getTime() + w.getRandom(10000);
            File folder=new File(path);						//设置目标路径
            if(!folder.exists())						//若目标路径不存在，则生成新路径
            {
            	folder.mkdirs();
            }
            else
            {
            	File[] files=folder.listFiles();
            	// Files in the folder last modified more than 100 minutes ago are deleted, so
            	// earlier exports do not pile up.
            	dt.setMinutes(dt.getMinutes()-100);
            	for(int i=0;i<files.length;i++)
            	{
            		if(dt.getTime()>files[i].lastModified())
            		{
            			files[i].delete();
            		}
            	}
            }
	        //生成输出文件
			objectFileName = "ProjectInfoList" + l + ".xls";
			// The target is path plus "/" plus the generated name, and the caller must combine the
			// two again to locate the file.
			wwb = Workbook.createWorkbook(new File(path + "/" + objectFileName));
			WritableSheet wsPrjInfo = wwb.createSheet("项目信息", 0);
			ExcelUtil ex = new ExcelUtil();
			// Headers use a grey background, and every data cell, text or numeric, uses the light
			// yellow format.
			WritableCellFormat wcfCaption = ex.getFontStyle("宋体", 10);		//标题格式
	        wcfCaption.setBorder(Border.ALL, BorderLineStyle.THIN);
	        wcfCaption.getBackgroundColour();
	        wcfCaption.setBackground(Colour.GREY_25_PERCENT);
	        WritableCellFormat wcfF = ex.getFontStyle("宋体", 10); 				//非金额栏格式
	        wcfF.setBorder(Border.ALL, BorderLineStyle.THIN);
	        wcfF.getBackgroundColour();
	        wcfF.setBackground(Colour.VERY_LIGHT_YELLOW);

			int rowLocation = 0;
			// Header columns 0 to 16 must stay in step with the write calls in the row loop below.
			ex.write(0, rowLocation, "项目编号", wsPrjInfo, wcfCaption);					//标题
			ex.write(1, rowLocation, "项目名称", wsPrjInfo, wcfCaption);
			ex.write(2, rowLocation, "项目经理", wsPrjInfo, wcfCaption);
			ex.write(3, rowLocation, "客户经理", wsPrjInfo, wcfCaption);
			ex.write(4, rowLocation, "项目总监", wsPrjInfo, wcfCaption);
			ex.write(5, rowLocation, "所属事业部", wsPrjInfo, wcfCaption);
			ex.write(6, rowLocation, "项目类型", wsPrjInfo, wcfCaption);
			ex.write(7, rowLocation, "项目状态", wsPrjInfo, wcfCaption);
			ex.write(8, rowLocation, "项目优先级", wsPrjInfo, wcfCaption);
			ex.write(9, rowLocation, "完工比例(%)", wsPrjInfo, wcfCaption);
			ex.write(10, rowLocation, "签约金额", wsPrjInfo, wcfCaption);
			ex.write(11, rowLocation, "计划投入人月数", wsPrjInfo, wcfCaption);
			ex.write(12, rowLocation, "已经投入人月数", wsPrjInfo, wcfCaption);
			ex.write(13, rowLocation, "预计利润", wsPrjInfo, wcfCaption);
			ex.write(14, rowLocation, "预计利润率", wsPrjInfo, wcfCaption);
			ex.write(15, rowLocation, "计划开始时间", wsPrjInfo, wcfCaption);
			ex.write(16, rowLocation, "计划结束时间", wsPrjInfo, wcfCaption);

			// Gives all 17 columns the same width of 18.
			for(int i=0;i<17;i++) wsPrjInfo.setColumnView(i, 18);

			rowLocation++;

			for(int i=0;i<vPrjXmlInfo.size();i++){
				Hashtable h = (Hashtable)vPrjXmlInfo.get(i);
				// Every column is read with toString, so a key missing from the row aborts the
				// whole export instead of leaving a blank cell.
				ex.write(0, rowLocation, h.get("projectCode".toUpperCase()).toString(), wsPrjInfo, wcfF);	//其他栏
				ex.write(1, rowLocation, h.get("projectName".toUpperCase()).toString(), wsPrjInfo, wcfF);
				ex.write(2, rowLocation, h.get("xmjl".toUpperCase()).toString(), wsPrjInfo, wcfF);
				ex.write(3, rowLocation, h.get("khjl".toUpperCase()).toString(), wsPrjInfo, wcfF);
				ex.write(4, rowLocation, h.get("xmzj".toUpperCase()).toString(), wsPrjInfo, wcfF);
				ex.write(5, rowLocation, h.get("departmentName".toUpperCase()).toString(), wsPrjInfo, wcfF);
				ex.write(6, rowLocation, h.get("projectType".toUpperCase()).toString(), wsPrjInfo, wcfF);
				ex.write(7, rowLocation, h.get("projectStatus".toUpperCase()).toString(), wsPrjInfo, wcfF);
				// In the numeric columns an empty string becomes 0 before Double.parseDouble. A
				// non-numeric value throws and ends the export through the generic catch.
				String priorityTypeID = h.get("priorityTypeID".toUpperCase()).toString();		//项目优先级
				if(priorityTypeID.equals("")) priorityTypeID = "0";
	        	ex.writeNumber(8, rowLocation, Double.parseDouble(priorityTypeID), wsPrjInfo, wcfF);
	        	String completePercent = h.get("completePercent".toUpperCase()).toString();		//完工比例(%)
	        	if(completePercent.equals("")) completePercent = "0";
	        	ex.writeNumber(9, rowLocation, Double.parseDouble(completePercent), wsPrjInfo, wcfF);
	        	String contractSumFee = h.get("contractSumFee".toUpperCase()).toString();		//签约金额
	        	if(contractSumFee.equals("")) contractSumFee = "0";
	        	ex.writeNumber(10, rowLocation, Double.parseDouble(contractSumFee), wsPrjInfo, wcfF);
	        	String planPersonCount = h.get("planPersonCount".toUpperCase()).toString();		//计划投入人月数
	        	// Person-month figures are rounded to two decimals before parsing; for example, a
	        	// workload of 50 gives 50/22 = 2.2727…, written as 2.27.
	        	if(planPersonCount.equals("")) 
	        		planPersonCount = "0";
	        	else
	        		planPersonCount = StringConvert.round(planPersonCount,2);//保留两位有效小数
	        	ex.writeNumber(11, rowLocation, Double.parseDouble(planPersonCount), wsPrjInfo, wcfF);
	        	String manhour = h.get("manhour".toUpperCase()).toString();						//已经投入人月数
	        	if(manhour.equals("")) 
	        		manhour = "0";
	        	else
	        		manhour = StringConvert.round(manhour, 2);//保留两位有效小数
	        	ex.writeNumber(12, rowLocation, Double.parseDouble(manhour), wsPrjInfo, wcfF);
	        	String contractProfit = h.get("contractProfit".toUpperCase()).toString();		//预期利润
	        	if(contractProfit.equals("")) contractProfit = "0";
	        	ex.writeNumber(13, rowLocation, Double.parseDouble(contractProfit), wsPrjInfo, wcfF);
	        	String contractProfitRate = h.get("contractProfitRate".toUpperCase()).toString();//预期利润率
	        	if(contractProfitRate.equals("")) contractProfitRate = "0";
	        	ex.writeNumber(14, rowLocation, Double.parseDouble(contractProfitRate), wsPrjInfo, wcfF);

				// Dates go through DateUtil.interceptDate and are written as text, not as Excel
				// date cells.
				ex.write(15, rowLocation, d.interceptDate(h.get("planStartDate".toUpperCase()).toString()), wsPrjInfo,
						wcfF);																		//计划开始时间
				ex.write(16, rowLocation, d.interceptDate(h.get("planEndDate".toUpperCase()).toString()), wsPrjInfo,
						wcfF);																		//计划结束时间

				rowLocation++;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// Each catch wraps the failure in a plain Exception that carries only the message, so
			// callers lose the original type.
			throw new Exception(ioe.getMessage());
		} catch (jxl.read.biff.BiffException be) {
			be.printStackTrace();
			throw new Exception(be.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		} finally{
			// The workbook is written and closed in finally, so rows added before a failure still
			// end up in the file.
			if(wwb != null){
				wwb.write();
				wwb.close();
			}
		}

        //返回文件名
		return objectFileName;
	}
	
	/**
	 * 获取所属事业部下拉列表数据
	 */
	public List getDeptInfo()throws Exception{
		// Opens its own connection and closes it in finally. No department
		// rows gives an empty list.
		List list = new ArrayList();
		// Rows are ordered by sequenceKey, the same column exportList matches its department
		// filter against with like.
		String sql = "select departmentOwner,sequenceKey from dpt_department order by sequenceKey";
		try{
			dbm = new DBManager();
			dbm.newConnection();
			Vector v = dbm.executeQueryVector3(sql);
			Iterator iter = v.iterator();
			while(iter.hasNext()){
				DeptInfoVO deptInfoVO = new DeptInfoVO();
				Hashtable h = (Hashtable)iter.next();
				// Both columns are read with toString, so a null department owner would end the
				// whole load with an exception.
				deptInfoVO.setDepartmentOwner(h.get("departmentOwner".toUpperCase()).toString());
				deptInfoVO.setSequenceKey(h.get("sequenceKey".toUpperCase()).toString());
				list.add(deptInfoVO);
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			throw new Exception(sqlex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		} finally {
			dbm.closeConnection();
		}
		return list;
	}
	
	/**
	 * 获取项目状态下拉列表数据
	 */
	public List getProjectStatus()throws Exception{
		// Opens and closes its own connection like the other public methods. If no status rows
		// exist, it returns an empty list.
		List list = new ArrayList();
		// Only statuses with delflag 0 and objectid 1 are listed, sorted by statid.
		String sql = "select statid,statname from workprocess_stat where delflag = 0 and objectid=1 order by objectid,statid";
		try{
			dbm = new DBManager();
			dbm.newConnection();
			Vector v = dbm.executeQueryVector3(sql);
			Iterator iter = v.iterator();
			while(iter.hasNext()){
				ParaInfo paraInfo = new ParaInfo();
				Hashtable h = (Hashtable)iter.next();
				// statid becomes the option value and statname the displayed name.
				paraInfo.value = h.get("statid".toUpperCase()).toString();
				paraInfo.name = h.get("statname".toUpperCase()).toString();
				list.add(paraInfo);
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			throw new Exception(sqlex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		} finally {
			// Closes the connection this call opened, even when reading a row fails.
			dbm.closeConnection();
		}
		return list;
	}
}
