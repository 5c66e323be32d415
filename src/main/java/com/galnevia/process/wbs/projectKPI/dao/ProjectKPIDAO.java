/*
 * Reads and writes project KPI records with SQL run through a DBManager supplied by the caller.
 * Fiscal years, quarters and their date ranges come from the non-deleted rows of
 * cfg_fiscalyearpara. getKPI joins pj_kpi with the project and fiscal tables. insertKPIVO replaces
 * a project's row for one year and quarter, reading the process completion rate from pj_supreport
 * within that period's dates. The read methods other than getProjectCode log failures and return
 * an empty, zero or partial result, while insertKPIVO and getProjectCode rethrow failures as plain
 * Exception.
 */
package com.galnevia.process.wbs.projectKPI.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.wbs.projectKPI.vo.ProjectKPIVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProjectKPIDAO {
	
    private ILogger log = LoggerManager.getInstance().create(ProjectKPIDAO.class.getName());
    
    /**
     * 数据库操作实例
     */
    private DBManager dbm;
 
    
    /**
     * 构造函数
     */
    public ProjectKPIDAO(DBManager dbm) {
        // The caller owns this DBManager; every query in the class runs on it except
        // getProjectCode, which takes its own.
        this.dbm = dbm;
    }
    
    /**
     * 获取年度列表
     * 
     * @return
     */
    public List getFiscalYear(){
    	
    	List result = new ArrayList();
    	
    	StringBuffer sql = new StringBuffer();
		// 从财务年度参数表中获取年份
		sql.append("select distinct(FiscalYear) as  FiscalYear from  cfg_fiscalyearpara where delflag=0 order by FiscalYear ");
				
		try {
			Vector yearVec=new Vector();
			// Rows come back as Hashtables read by upper-case column names; the ORDER BY keeps
			// years ascending, so a caller taking the first entry gets the earliest year.
			yearVec=	dbm.executeQueryVector3(sql.toString());
			
			 for (Iterator it = yearVec.iterator(); it.hasNext();) {
				Hashtable rowData = (Hashtable)it.next();
				result.add((String)rowData.get("FiscalYear".toUpperCase()));
				
			 }
		} catch (Exception ex) {
			// On any failure the years read so far, possibly none, are returned instead of an
			// exception.
			log.info("Erroe occur while getFiscalYear:"+"sql String is:"+sql.toString()+" and Exception info is:"+ex.toString());		
			
		}  
		return result; 
    }
    
    /**
     * 根据年度获取季度列表
     * 
     * @param fiscalYear
     * @return
     */
	public List getFiscalNumber(String fiscalYear) {
		List result = new ArrayList();
		
		// 年度只允许数字, 防止SQL注入
		if (fiscalYear == null || !fiscalYear.matches("-?\\d+")) {
			return result;
		}
		
		StringBuffer sql = new StringBuffer();

		// The year goes into the SQL unquoted as a number; the check above admits only an optional
		// minus and digits, so "2023" is queried while "20x3" returns an empty list without
		// touching the database.
		sql
				.append("select distinct(FiscalNumber) as  FiscalNumber from  cfg_fiscalyearpara where delflag=0")
				.append(" and FiscalYear=").append(fiscalYear).append(
						" order by FiscalNumber ");

		try {
			Vector numberVec = new Vector();
			 numberVec=dbm.executeQueryVector3(sql.toString());
				
			 for (Iterator it = numberVec.iterator(); it.hasNext();) {
					Hashtable rowData = (Hashtable)it.next();
					result.add((String)rowData.get("FiscalNumber".toUpperCase()));
					
				 }
		} catch (Exception ex) {
			log.info("Erroe occur while getFiscalNumber:"+"sql String is:"+sql.toString()+" and Exception info is:"+ex.toString());		
		} 
		return result;
	}
    
        
    /**
     * 根据年度,和 季获取开始日期
     * @param fiscalYear  年度
     * @param fiscalNumber 季
     * @return
     */
    private String getStartDateOfFiscal(int fiscalYear, int fiscalNumber){
    	String startDate = "";
    	
    	StringBuffer sql = new StringBuffer();
    	// Selects the start date of one year and quarter; the result stays the empty string only
    	// when the query throws, and getProcessWrap passes it straight to DateUtil.convertDate.
    	sql.append("select startdate from cfg_fiscalyearpara where delflag=0 and fiscalYear=")
		    	.append(fiscalYear)
		    	.append(" and fiscalNumber=")
		    	.append(fiscalNumber);
    	
    	try {
			startDate = dbm.executeQueryString(sql.toString());
			
		} catch (SQLException ex) { 
			log.info("Erroe occur while getStartDateOfFiscal:"
					+ " Exception info is:" + ex.toString());
		} catch (Exception ex) {
			log.info("Erroe occur while getStartDateOfFiscal:"
					+ " Exception info is:" + ex.toString());
		}
		
		return startDate;
    }
    
    /**
     * 根据年度,和 季获取结束日期
     * @param fiscalYear  年度
     * @param fiscalNumber 季
     * @return
     */
    private String getEndDateOfFiscal(int fiscalYear, int fiscalNumber){
    	
    	String endDate = "";
    	
    	StringBuffer sql = new StringBuffer();
    	// Same lookup as getStartDateOfFiscal but for EndDate, which getProcessWrap uses as the
    	// inclusive upper bound of the period.
    	sql.append("select EndDate from cfg_fiscalyearpara where delflag=0 and fiscalYear=")
		    	.append(fiscalYear)
		    	.append(" and fiscalNumber=")
		    	.append(fiscalNumber);
    	
    	try {
			endDate = dbm.executeQueryString(sql.toString());
			
		} catch (SQLException ex) {
			log.info("Erroe occur while getEndDateOfFiscal:"
					+ " Exception info is:" + ex.toString());
		} catch (Exception ex) {
			log.info("Erroe occur while getEndDateOfFiscal:"
					+ " Exception info is:" + ex.toString());
		}
		
		return endDate;
    }
    
    /**
     * 根据年度名称查找年度
     * @param fiscalName  年度名称
     * @return
     */
    public String getFiscalyearByName(String fiscalName){
    	
    	String fiscalyear = "";
    	
    	StringBuffer sql = new StringBuffer();
    	// Single quotes in the name are doubled so it stays inside the SQL string literal, e.g.
    	// a'b becomes a''b; a null name is appended as the text null. The result is the empty
    	// string when the query throws.
    	sql.append("select fiscalYear from cfg_fiscalyearpara where delflag=0 and fiscalName='")
    	.append(fiscalName == null ? null : fiscalName.replace("'", "''"))
    	.append("'");
    	
		try {
			fiscalyear = dbm.executeQueryString(sql.toString());
			
		} catch (SQLException ex) {
			log.info("Erroe occur while getFiscalyearByName:"
					+ " Exception info is:" + ex.toString());
		} catch (Exception ex) {
			log.info("Erroe occur while getFiscalyearByName:"
					+ " Exception info is:" + ex.toString());
		}
		
		return fiscalyear;
	}
    
    /**
     * 取得指定年度季度内最后一次修改的加权过程完成率
     * @param fiscalYear 年度
     * @param fiscalNumber 季度
     * @param projectID 项目编号
     * @return float
     */
    private float getProcessWrap(int fiscalYear, int fiscalNumber,String projectID) {
    	// Stays 0 when the lookup throws, and insertKPIVO then stores that 0 as the process rate.
    	float processWrap = 0f;
		
		StringBuffer sql = new StringBuffer();
		// Takes wrapmod from the project's row whose modifydate equals its latest one from the
		// period's start date to its end date, both days included.
		sql.append(
				"select wrapmod from pj_supreport where modifydate=")
				.append(" ( select Max(modifydate) from pj_supreport where modifydate>=")
				.append(DateUtil.convertDate(getStartDateOfFiscal(fiscalYear, fiscalNumber)))
				.append(" and modifydate<=")
				.append(DateUtil.convertDate(getEndDateOfFiscal(fiscalYear, fiscalNumber)))
				.append(" and projectID=").append(projectID)
				.append(")")
				.append(" and projectID=")
				.append(projectID);		
		
		try {	
			processWrap=dbm.executeQueryFloat(sql.toString());
		} catch (SQLException ex) {
			log.info("Erroe occur while getFiscalYear:" + "sql String is:"
					+ sql.toString() + " and Exception info is:" + ex.toString());
		} catch (Exception ex) {
			log.info("Erroe occur while getFiscalYear:" + "sql String is:"
					+ sql.toString() + " and Exception info is:" + ex.toString());
		}
    	
		return processWrap;
	}
    /**
     * 获取kpi信息
     * @param fiscalYear 年度
     * @param projectID 项目编号
     * @return kpi列表
     */
    public List getKPI(String fiscalYear,
            String projectID) {
    	
		// A non-numeric or null projectID returns this empty list; projectID is written into the
		// SQL text, while fiscalYear is bound to the ? placeholder.
		List dateList = new ArrayList();

		// 项目编号只允许数字, 防止SQL注入
		if (projectID == null || !projectID.matches("-?\\d+")) {
			return dateList;
		}

		StringBuffer sql = new StringBuffer();
		// processWrap字段取得process完成率, 该值可能为空
		sql.append("select kpiID,k.projectID,f.fiscalName,k.fiscalYear,k.fiscalNumber,customerMod,employeeMod,")
		   .append("(select wrapMod from pj_processWarp_view v where v.projectCode = p.projectCode and v.year = k.fiscalYear and v.quarter = k.fiscalNumber) as processWrap")
		   .append(" from pj_kpi k,pj_baseInfo p,cfg_fiscalYearPara f")
		   .append(" where k.projectID = "+ projectID +" and k.fiscalYear = ? and k.projectID = p.projectID")
		   .append(" and f.fiscalYear = k.fiscalYear and f.fiscalNumber = k.fiscalNumber and f.delFlag = 0");
				
		try {
			Vector kpiVec=new Vector();
			kpiVec = dbm.executeQueryVector3(sql.toString(), fiscalYear);
			
			 for (Iterator it = kpiVec.iterator(); it.hasNext();) {
				
				 Hashtable rowData = (Hashtable)it.next();
				 ProjectKPIVO vo = new ProjectKPIVO();
				String tmpStr = rowData.get("kpiID".toUpperCase()).toString();
				if (tmpStr != null && tmpStr.length() > 0) {
					vo.setKpiID(Integer.parseInt(tmpStr));
				}
				
				// 年度名称只取前4位
				if (!rowData.get("fiscalName".toUpperCase()).toString().equals(""))
					vo.setFiscalName(rowData.get("fiscalName".toUpperCase()).toString().substring(0,4));
				else
					vo.setFiscalName("");
				tmpStr = rowData.get("fiscalNumber".toUpperCase()).toString();
				if (tmpStr != null && tmpStr.length() > 0) {
					vo.setFiscalNumber(Integer.parseInt(tmpStr));
				}
				tmpStr = rowData.get("customerMod".toUpperCase()).toString();
				if (tmpStr != null && tmpStr.length() > 0) {
					vo.setCustomerMod(Float.parseFloat(tmpStr));
				}
				tmpStr = rowData.get("employeeMod".toUpperCase()).toString();
				if (tmpStr != null && tmpStr.length() > 0) {
					vo.setEmployeeMod(Float.parseFloat(tmpStr));
				}
				
				// processWrap为空时不设置
				if (!rowData.get("processWrap".toUpperCase()).toString().equals(""))
					vo.setProcessWrap(Float.parseFloat(rowData.get("processWrap".toUpperCase()).toString()));
				
				// Year and project ID are taken from the arguments, not the row; if any row comes
				// back, a non-numeric fiscalYear throws here on the first one and leaves the list
				// empty.
				vo.setFiscalYear(Integer.parseInt(fiscalYear));
				vo.setProjectID(Integer.parseInt(projectID));
				 
				dateList.add(vo);
			 }
		} catch (Exception ex) {
			// Any failure returns the value objects added so far.
			log.info("Erroe occur while getKPI:" + "sql String is:"
					+ sql.toString() + " and Exception info is:" + ex.toString());
		} 

		return dateList;
	}
    
    /**
     * 添加KPI, 先删除同一项目同一年度季度的旧记录
     * @param kpivo KPIVO 
     */   
    public boolean insertKPIVO(ProjectKPIVO kpivo) throws Exception{
    	
    	List sqlBatch = new ArrayList();
    	//删除kpi
    	StringBuffer sqlb = new StringBuffer();
		// The delete runs before the insert in the same batch, so entering a period again replaces
		// the project's earlier row for that year and quarter.
		sqlb.append("delete from pj_kpi where projectID=").append(
				kpivo.getProjectID()).append(" and fiscalyear=").append(kpivo.getFiscalYear()).append(" and fiscalnumber=").append(kpivo.getFiscalNumber());
		sqlBatch.add(sqlb.toString());
		
		//插入kpi
		sqlb = new StringBuffer();		
		sqlb.append("insert into pj_kpi(kpiid,projectid,fiscalyear,fiscalnumber,customermod,employeemod,processwrap) values(")
								.append(kpivo.getKpiID()).append(",")
								.append(kpivo.getProjectID()).append(",")
								.append(kpivo.getFiscalYear()).append(",")
								.append(kpivo.getFiscalNumber()).append(",")
								.append(kpivo.getCustomerMod()).append(",")
								.append(kpivo.getEmployeeMod()).append(",")
								.append(getProcessWrap(kpivo.getFiscalYear(),kpivo.getFiscalNumber(),kpivo.getProjectID()+"")).append(")");
		sqlBatch.add(sqlb.toString());
		
		try {
			// Returns true on success; every failure is logged and rethrown with only its message,
			// so the method never returns false.
			dbm.executeBatch(sqlBatch);	
			return true;
		}  catch (SQLException ex) {
			log.error("insertKPIVO() [message]:" + ex.getMessage() + " [String]:" + ex.toString()
					+ " [sqlBatch]:" + sqlBatch.toString());
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			log.info("Erroe occur while insertKPIVO:"
					+ "sqlBatch String is:" + sqlBatch.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
    	
	}
    
    /**
     * Uses the DBManager passed in rather than the field; a null or non-numeric projectID returns
     * the empty string, and query failures are rethrown as plain Exception with the original
     * message.
     */
    public String getProjectCode(DBManager dbm, String projectID) throws Exception {
    	String projectCode = "";
    	
		// 项目编号只允许数字
		if (projectID == null || !projectID.matches("-?\\d+")) {
			return projectCode;
		}
    	    	
		try {			
			String sql ="select projectCode from pj_baseInfo where projectID=" + projectID;
			projectCode = dbm.executeQueryString(sql);
		} catch (SQLException ex) {
			log.error("getProjectCode() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			log.error("getProjectCode() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return projectCode;
    }
}
