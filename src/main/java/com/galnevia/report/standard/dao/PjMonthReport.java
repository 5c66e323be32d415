/*
 * A Quartz job records a monthly snapshot of open service projects against the fiscal period that
 * contains the run date, and reads those snapshots back for display. coverData makes every read on
 * one connection and gathers the INSERT statements in a list. It sends them in a single
 * executeBatch at the end, so a failed query stops the run before anything is written. Each
 * private helper runs one aggregate query per project and returns 0 when no row or no plan exists.
 * getReportList and getFiscalList use a DBManager from the caller to read back the stored headers
 * and their distinct period names.
 */
package com.galnevia.report.standard.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.report.standard.vo.PjMonthReportVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 月度项目报表
 *
 */
public class PjMonthReport extends QuartzJobBean{
	
	private int timeout;
	/**
	 * One DateUtil instance serves the job run and the read-back methods alike for formatting and
	 * converting dates.
	 */
	private DateUtil dateUtil = new DateUtil();

	/**
	 * 超时时间的setter，由任务配置注入
	 */
	public void setTimeout(int timeout) {
	    this.timeout = timeout;
	}
	 
	/**
	 * 定时执行：以当天日期覆盖报表数据
	 */
	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		try{
			// The date goes in as yyyy-MM-dd text, the format that coverData passes on and
			// getActualWorkload parses.
			coverData(dateUtil.getDateTime("yyyy-MM-dd", new Date()));
		}
		catch(Exception e){
			// Only the message is carried into the job exception; coverData has already printed
			// the full stack trace before rethrowing.
			throw new JobExecutionException(e.getMessage());
		}
	}
	
	/**
	 * 覆盖当月数据
	 * @param nowDate 当前日期，格式为yyyy-MM-dd
	 */
	public void coverData(String nowDate) throws Exception{
		// Statements are only collected here and run together at the end, so the header row and
		// the project rows are written by one call after every read has finished.
		List sqlList = new ArrayList();
		// One connection is opened for the whole run and handed to every helper; the finally block
		// closes it whether the batch ran or an exception escaped.
		DBManager db = new DBManager();
		UIDGenerator uid = new UIDGenerator();
		try{	
			db.newConnection();
			
			//取当前时间在财务财年参数配置的那个财年区间
			StringBuffer queryFiscalYearSql = new StringBuffer();
			queryFiscalYearSql.append("select fiscalYear,fiscalNumber,fiscalName,startDate,endDate from cfg_fiscalYearPara ");
			// The converted date is spliced in unquoted, so convertDate must return a complete SQL
			// date expression; the period must cover nowDate, with both bounds inclusive.
			queryFiscalYearSql.append(" where startDate <= " + dateUtil.convertDate(nowDate));
			queryFiscalYearSql.append(" and endDate >= " + dateUtil.convertDate(nowDate));
			queryFiscalYearSql.append(" and delFlag = 0");
			Iterator fiscalYearIt = db.executeQueryVector3(queryFiscalYearSql.toString()).iterator();
			
			// The cover ID is drawn before it is known whether a period matched, and every project
			// row below stores it as its link to the header row.
			long coverID = uid.getNewID(db, "COVERID");
			
			String fiscalYear = "";
			String fiscalNumber = "";
			//生成当前报表的头信息
			if(fiscalYearIt.hasNext()){
				Hashtable fiscalYearHt = (Hashtable)fiscalYearIt.next();
				StringBuffer insertCoverSql = new StringBuffer();
			
				fiscalYear = fiscalYearHt.get("FISCALYEAR").toString();
				fiscalNumber = fiscalYearHt.get("FISCALNUMBER").toString();
				
				insertCoverSql.append("INSERT INTO std_rpt_cover_fy ");
				insertCoverSql.append("(coverid, fiscalyear, fiscalnumber, startdate, enddate,fiscalname) VALUES (");
				insertCoverSql.append(coverID + ",");
				insertCoverSql.append(fiscalYearHt.get("FISCALYEAR") + ",");
				insertCoverSql.append(fiscalYearHt.get("FISCALNUMBER") + ",");
				// The stored start and end dates come back as text, are reformatted by
				// convertStringToString and are turned into SQL date expressions again before
				// insertion.
				insertCoverSql.append(dateUtil.convertDate(dateUtil.convertStringToString(fiscalYearHt.get("STARTDATE").toString())) + ",");
				insertCoverSql.append(dateUtil.convertDate(dateUtil.convertStringToString(fiscalYearHt.get("ENDDATE").toString())) + ",");
				// String.valueOf turns a null name into the text "null" instead of throwing;
				// doubling single quotes keeps a name that contains an apostrophe inside the SQL
				// literal.
				insertCoverSql.append("'" + String.valueOf(fiscalYearHt.get("FISCALNAME")).replace("'", "''") + "'");
				insertCoverSql.append(")");
				sqlList.add(insertCoverSql.toString());
			}
			
			//生成当前所有未财务结项的服务类项目数据
			StringBuffer pjInfoSql = new StringBuffer();
			pjInfoSql.append("select projectID,projectCode,projectName,");
			// The manager is the user of this project's principal role with role type 4, read
			// once (rownum=1) as the project lists read it, since a project may have two.
			pjInfoSql.append("(SELECT u.userName FROM pj_projectaccess pa, org_role r, org_userinfo u");
			pjInfoSql.append(" WHERE pa.projectid = pj_baseinfo.projectid");
			pjInfoSql.append(" AND r.roleid = pa.roleid AND r.roletypeid = 4");
			pjInfoSql.append(" AND r.principal = '1' AND r.delflag = 0");
			pjInfoSql.append(" AND pa.userid = u.userid AND u.delflag = 0 AND rownum = 1) AS xmjl");
			pjInfoSql.append(" from pj_baseInfo ");
			pjInfoSql.append(" where type = 1 and delFlag = 0");
			// A project is left out when its currentStatus equals the statid of any non-deleted
			// status that carries the finance-closing name.
			pjInfoSql.append(" and currentStatus not in (select statid from workprocess_stat where delFlag = 0 and statname = '财务结项')");
			Iterator pjInfoIt = db.executeQueryVector3(pjInfoSql.toString()).iterator();
			while(pjInfoIt.hasNext()){
				Hashtable pjInfoHt = (Hashtable)pjInfoIt.next();
				String projectID = pjInfoHt.get("PROJECTID").toString();
				String projectCode = pjInfoHt.get("PROJECTCODE").toString();
				String projectName = pjInfoHt.get("PROJECTNAME").toString();
				String pm = pjInfoHt.get("XMJL").toString();
				
				double curSiteCost = 0.0;
				double baseCost = 0.0;
				//取现场成本与基地成本，二者之和为支出
				curSiteCost = getCostAccountFeeDept(db, projectID, 2, "现场成本", "");
				baseCost = getCostAccountFeeDept(db, projectID, 2, "基地成本", "");
				
				double actualComplete = getActualComplete(db, projectID);
				//取截至该财年月度的计划服务量
				double planWorkload = getPlanWorkload(db, projectID, fiscalYear, fiscalNumber);
				//取计划总服务量
				double planAllWorkload = getPlanWorkload(db, projectID, "", "");
				//取截至当前月份的实际填报服务量
				double actualWorkload = getActualWorkload(db, projectID, nowDate);
				
				//计划总服务量为零时，百分比均为零
				double planPercent = 0.0;
				double actualPercent = 0.0;
				// Both percentages share the total plan as denominator. For example, a plan to
				// date of 30, a total plan of 120 and an actual of 48 give 25 and 40; the actual
				// percentage is not capped at 100.
				if(planAllWorkload != 0){
					planPercent = planWorkload / planAllWorkload * 100; 
					actualPercent = actualWorkload / planAllWorkload * 100;
				}
				StringBuffer insertPjInfoSql = new StringBuffer();
				insertPjInfoSql.append("INSERT INTO std_rpt_cover_fy_pjinfo ");
				insertPjInfoSql.append("(projectid, projectcode, projectname, pm, basecost,");
				insertPjInfoSql.append("actualcomplete, planresourcepercent, actualresourcepercent,");
				insertPjInfoSql.append("coverid) values (");
				insertPjInfoSql.append(projectID + ",");
				insertPjInfoSql.append("'" + projectCode.replace("'", "''") + "',");
				insertPjInfoSql.append("'" + projectName.replace("'", "''") + "',");
				insertPjInfoSql.append("'" + pm.replace("'", "''") + "',");
				// Only the sum of site and base cost is stored, and it goes into the basecost
				// column.
				insertPjInfoSql.append((curSiteCost + baseCost) + ",");
				insertPjInfoSql.append(actualComplete + ",");
				insertPjInfoSql.append(planPercent + ",");
				insertPjInfoSql.append(actualPercent + ",");
				insertPjInfoSql.append(coverID + ")");
				sqlList.add(insertPjInfoSql.toString());
			}
			
			// Nothing has been written before this call, so a failure in any query above leaves
			// the report tables untouched by this run.
			db.executeBatch(sqlList);
		}
		catch(Exception e){
			e.printStackTrace();
			// The original exception is rethrown unchanged after printing; the finally block still
			// closes the connection.
			throw e;
		}
		finally{
			db.closeConnection(db.conn);
		}
	}
	
	 /**
	 * 根据查询方法取成本台账预算表对应指标数值
	 * @param db
	 * @param projectID
	 * @param releaseType //0：最初版本 1：上一版本 2：最新版本（2007财年起） 3：当前预算
	 * @param costType //成本类别：现场成本或基地成本，其他类别返回0
	 * @param direction //项目序列键前缀，为空时只取该项目
	 * @return
	 * @throws Exception
	 */
	private double getCostAccountFeeDept(DBManager db, String projectID, int releaseType, String costType, String direction) throws Exception{
		// A negative release type returns 0 before any SQL is built or run.
		if(releaseType < 0){
			return 0;	
		}
		double costValue = 0.0;
		StringBuffer fromSql = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		List userNameList = new ArrayList();
		String deptName = "";//部门名称
		String projectCond = "";
		// An empty direction sums this project only; otherwise the sum covers every non-deleted
		// service project whose sequenceKey starts with direction.
		if(direction.equals(""))
			projectCond = " projectID = " + projectID;
		else
			projectCond = " projectID in (select projectID from pj_baseInfo where sequenceKey like '" + direction + "%' and type = 1 and delFlag = 0)";
		try{
			// Only the two cost names build a query; any other costType returns 0 without touching
			// the database.
			if(costType.equals("现场成本")){
				// Case 0 picks the earliest budget version, case 1 the one before the latest, case
				// 2 the latest, and case 3 reads the current tables instead of the history tables.
				switch(releaseType){
					case 0:
						fromSql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where " + projectCond);
						// Site cost counts every department except the one named here, and base
						// cost below counts that department only, so the two sums never overlap.
						fromSql.append(" and departmentID not in (select departmentID from dpt_department where departmentName = '西安开发中心')");
						// The earliest version is looked up for the passed projectID alone, while
						// cases 1 and 2 compare versions against each row's own project.
						fromSql.append(" and rb.projectVer=(select min(projectVer) from pj_resourcebudget_dc_his where projectID = " + projectID + ")");
						fromSql.append(" and rbf.budgetID = rb.budgetID");
						fromSql.append(" and rbf.projectVer = rb.projectVer");
						break;
					case 1:
						fromSql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where " + projectCond);
						fromSql.append(" and departmentID not in (select departmentID from dpt_department where departmentName = '西安开发中心')");
						// The inner max is the latest version and the outer max is the highest
						// version below it; a project with only one version has no such row and
						// adds nothing.
						fromSql.append(" and rb.projectVer=(select max(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID");
						fromSql.append(" and his.projectVer<(select max(projectVer) from pj_resourcebudget_dc_his his_b where his_b.projectID = rb.projectID))");
						fromSql.append(" and rbf.budgetID = rb.budgetID");
						fromSql.append(" and rbf.projectVer = rb.projectVer");
						break;
					case 2:
						fromSql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where " + projectCond);
						fromSql.append(" and departmentID not in (select departmentID from dpt_department where departmentName = '西安开发中心')");
						fromSql.append(" and rb.projectVer=(select max(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID)");
						fromSql.append(" and rbf.budgetID = rb.budgetID");
						fromSql.append(" and rbf.projectVer = rb.projectVer");
						fromSql.append(" and rbf.fiscalYear >= 2007");
						break;
					case 3:
						// The current tables carry no projectVer, so rows are joined on budgetID
						// alone.
						fromSql.append(" FROM pj_resourcebudget_dc rb,pj_resourceBudgetFiscal_dc rbf where " + projectCond);
						fromSql.append(" and departmentID not in (select departmentID from dpt_department where departmentName = '西安开发中心')");
						fromSql.append(" and rbf.budgetID = rb.budgetID");
						break;
				}
				//按资源类别的单价分档汇总
				sql.append("");
				// Each union branch sums the workload of one group of resource types, divides it
				// by 22 and multiplies it by that group's rate; the outer query adds the four
				// branches. For example, 44 in the first group and 22 in the last give 44/22*18500
				// + 22/22*15500 = 52500.
				sql.append("select NVL(sum(cnt),0) as sumCost from (");
				sql.append("select NVL(sum(workload),0) / 22 * 18500 as cnt ");
				sql.append(fromSql);
				// The same fromSql filter is repeated in every branch; a resource type named in
				// none of the four lists adds nothing to the cost.
				sql.append(" and resourceTypeID in (");
				sql.append("select resourceTypeID from cfg_resourceType ");
				sql.append(" where name in ('项目经理','高级项目经理','架构师','高级架构师','质量专家','高级质量经理','行业专家','主咨询师','高级咨询师') and delFlag = 0)");
				sql.append(" union all ");
				sql.append("select NVL(sum(workload),0) / 22 * 16500 as cnt ");
				sql.append(fromSql);
				sql.append(" and resourceTypeID in (");
				sql.append("select resourceTypeID from cfg_resourceType ");
				sql.append(" where name in ('高级工程师','质量经理','助理项目经理','咨询师') and delFlag = 0)");
				sql.append(" union all ");
				sql.append("select NVL(sum(workload),0) / 22 * 16000 as cnt ");
				sql.append(fromSql);
				sql.append(" and resourceTypeID in (");
				sql.append("select resourceTypeID from cfg_resourceType ");
				sql.append(" where name in ('工程师','质量工程师','分析员') and delFlag = 0)");
				sql.append(" union all ");
				sql.append("select NVL(sum(workload),0) / 22 * 15500 as cnt ");
				sql.append(fromSql);
				sql.append(" and resourceTypeID in (");
				sql.append("select resourceTypeID from cfg_resourceType ");
				sql.append(" where name in ('助理工程师','见习工程师') and delFlag = 0))");
			}
			else if(costType.equals("基地成本")){
				switch(releaseType){
					case 0:
						fromSql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where " + projectCond);
						fromSql.append(" and departmentID in (select departmentID from dpt_department where departmentName = '西安开发中心')");
						fromSql.append(" and rb.projectVer=(select min(projectVer) from pj_resourcebudget_dc_his where projectID = " + projectID + ")");
						fromSql.append(" and rbf.budgetID = rb.budgetID");
						fromSql.append(" and rbf.projectVer = rb.projectVer");
						break;
					case 1:
						fromSql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where " + projectCond);
						fromSql.append(" and departmentID in (select departmentID from dpt_department where departmentName = '西安开发中心')");
						fromSql.append(" and rb.projectVer=(select max(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID");
						fromSql.append(" and his.projectVer<(select max(projectVer) from pj_resourcebudget_dc_his his_b where his_b.projectID = rb.projectID))");
						fromSql.append(" and rbf.budgetID = rb.budgetID");
						fromSql.append(" and rbf.projectVer = rb.projectVer");
						break;
					case 2:
						fromSql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where " + projectCond);
						fromSql.append(" and departmentID in (select departmentID from dpt_department where departmentName = '西安开发中心')");
						fromSql.append(" and rb.projectVer=(select max(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID)");
						fromSql.append(" and rbf.budgetID = rb.budgetID");
						fromSql.append(" and rbf.projectVer = rb.projectVer");
						fromSql.append(" and rbf.fiscalYear >= 2007");
						break;
					case 3:
						fromSql.append(" FROM pj_resourcebudget_dc rb,pj_resourceBudgetFiscal_dc rbf where " + projectCond);
						fromSql.append(" and departmentID in (select departmentID from dpt_department where departmentName = '西安开发中心')");
						fromSql.append(" and rbf.budgetID = rb.budgetID");
						break;
				}
				//基地成本按统一单价计算
				sql.append("select NVL(sum(workload),0) / 22 * 12500 as sumCost ");
				sql.append(fromSql);
			}
			else
				return 0;
			Iterator it = db.executeQueryVector3(sql.toString()).iterator();
			// Both query shapes are aggregates without grouping and return one row, so the loop
			// sets costValue once.
			while(it.hasNext()){
				Hashtable ht = (Hashtable)it.next();
				costValue = Double.parseDouble(ht.get("SUMCOST").toString());
			}			
		}
		catch(SQLException e){
			e.printStackTrace();
			// Both catch blocks print the trace and rethrow a plain Exception that carries only
			// the message, dropping the original type and cause.
			throw new Exception(e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return costValue;
	}
	
	/**
	 * 取实际完成百分比(总实际填报工时 / 总计划工时 * 100)
	 * @param db
	 * @param projectID
	 * @return
	 * @throws Exception
	 */
	private double getActualComplete(DBManager db, String projectID) throws Exception{
		StringBuffer sql = new StringBuffer();
		double actualComplete = 0.0;
		double actualHours = 0.0;//总实际填报工时
		double planHours = 0.0;//总计划工时
		try{
			// Logged minutes are summed and divided by 60 to give hours. Only leaf tasks count:
			// any task that is the parent of a non-deleted task in the project is left out.
			sql.append("select NVL(sum(actualWorkload)/60,0) as actualWorkload from tk_baseInfo ");
			sql.append(" where projectID = " + projectID);
			sql.append(" and taskID not in (select parentTaskID from tk_baseInfo where parenttaskid is not null and projectID = " + projectID + " and delFlag =0)");
			sql.append(" and delFlag = 0");
			Iterator it = db.executeQueryVector3(sql.toString()).iterator();
			if(it.hasNext()){
				Hashtable ht = (Hashtable)it.next();
				actualHours = Double.parseDouble(ht.get("ACTUALWORKLOAD").toString());
			}
			
			StringBuffer sql1 = new StringBuffer();
			sql1.append("select NVL(sum(planWorkload)/60,0) as planWorkload from tk_baseInfo_his");
			sql1.append(" where projectID = " + projectID);
			// Planned hours come from the latest task version in the history table, with leaf
			// tasks chosen within that same version.
			sql1.append(" and taskVer = (select max(taskVer) from tk_baseInfo_his his where his.projectID = tk_baseInfo_his.projectID)");
			sql1.append(" and taskID not in (select parentTaskID from tk_baseInfo_his his where his.parenttaskid is not null and his.projectID = tk_baseInfo_his.projectID and his.taskVer = tk_baseInfo_his.taskVer and his.delFlag =0)");
			sql1.append(" and delFlag = 0");
			Iterator it1 = db.executeQueryVector3(sql1.toString()).iterator();
			if(it1.hasNext()){
				Hashtable ht = (Hashtable)it1.next();
				planHours = Double.parseDouble(ht.get("PLANWORKLOAD").toString());
			}
			// A zero plan leaves the result at 0; otherwise, for example, 90 actual hours against
			// 120 planned gives 75.
			if(planHours != 0){
				actualComplete = actualHours / planHours * 100;
			}
		}
		catch(SQLException e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return actualComplete;
	}
	
	/**
	 * 取截至该财年月度的项目计划资源服务量，财年为空时取全部计划服务量
	 * @param db
	 * @param projectID
	 * @param fiscalYear
	 * @param fiscalNumber
	 * @return
	 * @throws Exception
	 */
	private double getPlanWorkload(DBManager db, String projectID, String fiscalYear, String fiscalNumber) throws Exception{
		StringBuffer sql = new StringBuffer();
		double workload = 0.0;
		try{
			sql.append("select NVL(sum(workload),0) as workload from pj_resourceBudget_dc_his,pj_resourceBudgetFiscal_dc_his ");
			sql.append(" where projectID = " + projectID);
			// Only each project's latest budget version is summed, joined to the fiscal rows of
			// that same version, across all departments and with no lower fiscal-year bound.
			sql.append(" and pj_resourceBudget_dc_his.projectVer = (select max(projectVer) from pj_resourceBudget_dc_his his where his.projectID = pj_resourceBudget_dc_his.projectID)");
			sql.append(" and pj_resourceBudget_dc_his.budgetID = pj_resourceBudgetFiscal_dc_his.budgetID");
			sql.append(" and pj_resourceBudget_dc_his.projectVer = pj_resourceBudgetFiscal_dc_his.projectVer");
			// With fiscal year Y and number 3, this keeps every year before Y plus periods 1 to 3
			// of Y; if either value is empty, the whole plan is summed.
			if(!fiscalYear.equals("") && !fiscalNumber.equals("")){
				sql.append(" and ((fiscalYear < " + fiscalYear + ") or ");
				sql.append(" (fiscalYear = " + fiscalYear + " and fiscalNumber <= " + fiscalNumber + "))");
			}
			Iterator it = db.executeQueryVector3(sql.toString()).iterator();
			if(it.hasNext()){
				Hashtable ht = (Hashtable)it.next();
				workload = Double.parseDouble(ht.get("WORKLOAD").toString());
			}
		}
		catch(SQLException e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return workload;
	}
	
	/**
	 * 取在传递进来的时间前的实际填报服务量总和
	 * @param db
	 * @param projectID
	 * @param nowDate 格式为yyyy-MM-dd
	 * @return
	 * @throws Exception
	 */
	private double getActualWorkload(DBManager db, String projectID, String nowDate) throws Exception{
		StringBuffer sql = new StringBuffer();
		// The date is parsed outside the try block, so a malformed nowDate throws its
		// ParseException directly instead of being rewrapped.
		Date dt = new SimpleDateFormat("yyyy-MM-dd").parse(nowDate);
		double manhour = 0.0;
		try{
			sql.append("select NVL(sum(manhour),0) as manhour from pj_reportManhour ");
			// Report rows are matched by project code, looked up from the project ID.
			sql.append(" where projectCode = (select projectCode from pj_baseInfo where projectID = " + projectID + ")");
			// Date.getYear counts years from 1900 and getMonth starts at 0, hence the +1900 and
			// +1. A date in the third month of year Y keeps every report before Y plus months 1 to
			// 3 of Y.
			sql.append(" and (reportYear < " + (dt.getYear()+1900));
			sql.append(" or (reportYear = " + (dt.getYear()+1900) + " and reportMonth <= " + (dt.getMonth()+1) + "))");
			Iterator it = db.executeQueryVector3(sql.toString()).iterator();
			if(it.hasNext()){
				Hashtable ht = (Hashtable)it.next();
				manhour = Double.parseDouble(ht.get("MANHOUR").toString());
			}
		}
		catch(SQLException e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return manhour;
	}
	
	
	/**
	 * 取得报表的头信息
	 * 
	 * @param db
	 * @param fiscalName 财年名称，为空时取全部
	 * @return
	 * @throws Exception
	 */
	public List getReportList(DBManager db, String fiscalName) throws Exception{
		
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		try{
			sql.append("select coverID,fiscalYear,fiscalNumber,startDate,endDate,fiscalName ");
			sql.append(" from std_rpt_cover_fy");
			// An empty name returns every header; otherwise only exact matches are returned, with
			// single quotes doubled.
			if(!fiscalName.equals(""))
				sql.append(" where fiscalName = '" + fiscalName.replace("'", "''") + "'");
			// Headers come newest period first, ordered by year and then by period number.
			sql.append(" order by fiscalYear desc,fiscalNumber desc");
			Iterator it = db.executeQueryVector3(sql.toString()).iterator();
			while(it.hasNext()){
				
				Hashtable ht = (Hashtable)it.next();
				PjMonthReportVO pjMonthReportVO = new PjMonthReportVO();
				
				pjMonthReportVO.setCoverID(Integer.parseInt(ht.get("COVERID").toString()));
				pjMonthReportVO.setFiscalYear(Integer.parseInt(ht.get("FISCALYEAR").toString()));
				pjMonthReportVO.setFiscalNumber(Integer.parseInt(ht.get("FISCALNUMBER").toString()));
				// Stored dates are converted to Date and formatted back to yyyy-MM-dd text for the
				// view object.
				pjMonthReportVO.setStartDate(dateUtil.getDateTime("yyyy-MM-dd",
						dateUtil.convertStringToDate(ht.get("STARTDATE").toString())));
				pjMonthReportVO.setEndDate(dateUtil.getDateTime("yyyy-MM-dd",
						dateUtil.convertStringToDate(ht.get("ENDDATE").toString())));
				pjMonthReportVO.setFiscalName(ht.get("FISCALNAME").toString());
				list.add(pjMonthReportVO);
			}
		}
		catch(SQLException e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return list;
	}
	
	/**
	 * 取得不重复的财年情况
	 * 
	 * @param db
	 * @return
	 * @throws Exception
	 */
	public List getFiscalList(DBManager db) throws Exception{
		
		StringBuffer sql = new StringBuffer();
		List list = new ArrayList();
		try{
			// Each period name appears once, sorted as text rather than by year, in the form that
			// getReportList compares against fiscalName.
			sql.append("select distinct fiscalName ");
			sql.append(" from std_rpt_cover_fy");
			sql.append(" order by fiscalName");
			Iterator it = db.executeQueryVector3(sql.toString()).iterator();
			while(it.hasNext()){
				
				Hashtable ht = (Hashtable)it.next();
				list.add(ht.get("FISCALNAME").toString());
			}
		}
		catch(SQLException e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return list;
	}
}
