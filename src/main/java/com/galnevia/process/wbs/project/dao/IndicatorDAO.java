/*
 * Computes earned-value figures for one project: cumulative actual cost, total and to-date
 * baseline cost, completion percentage, and the SPI, CV% and SV% ratios built from them. It also
 * counts a month's leaf tasks by plan and actual end dates, and sums budget tables up to a fiscal
 * period, all through SQL on the shared DBManager. The current fiscal period, baseline cost and
 * actual cost load on first use and stay cached in fields, so one instance serves one project. A
 * later call with another project id, or another labor flag, reuses whatever was cached first.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.wbs.earnanalysis.dao.EarnAnalysisDAO;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 描述：项目指标查询与统计 表示挣值的计算方法
 * BAC：完工预算（完工时BCWS）值 PV：计划价值（当前时间的BCWS） AC：实际价值（当前时间之前的ACWP）
 * EV：挣值（已经完成工作的BCWP） EAC：完工估计 ETC：完工尚需估算 VAC：完工预算差异 SV：进度差异（EV-PV）
 * CV：费用差异（EV-AC） SPI：进度绩效指数（EV/PV） CPI：费用绩效指数（EV/AC） TCPI：完工绩效预算
 * （ξBCWS-ξACWP）/（BAC-ξACWP） 也可表述为：（ETC+VAC）/ETC
 */
public class IndicatorDAO {

	private ILogger log = LoggerManager.getInstance().create(
			IndicatorDAO.class.getName());

	/**
	 * <br> <b>类型：</b> DBManager
	 * <br> <b>作用：</b> 数据库操作
	 * <br> <b>缺省值：</b> 无
	 */
	private DBManager dbm = null;
	/**
	 * <br> <b>类型：</b> String
	 * <br> <b>作用：</b> 当前财务周期
	 * <br> <b>缺省值：</b> 空串，首次使用时取当前财务周期
	 */
	private String curFiscal = "";
	/**
	 * <br> <b>类型：</b> ProjectCostVO
	 * <br> <b>作用：</b> 基准费用数据
	 * <br> <b>缺省值：</b> 无
	 */
	private ProjectCostVO pjbasecost = null;
	/**
	 * <br> <b>类型：</b> ProjectCostVO
	 * <br> <b>作用：</b> 实际费用数据
	 * <br> <b>缺省值：</b> 无
	 */
	private ProjectCostVO pjactualcost = null;
	/**
	 * <br> <b>类型：</b> int
	 * <br> <b>作用：</b> 是否使用所有类型劳务费用
	 * <br> <b>缺省值：</b> 0
	 */
	private int alllabor = 0;

	/**
	 * <br>方法说明：
	 * <br>输入参数：dbm对象
	 * <br>返回类型：
	 */
	public IndicatorDAO(DBManager dbm) {
		this.dbm = dbm;
	}
	
	/**
	 * <br>方法说明：[AC]计算已经完成工作的实际费用 
	 * <br>输入参数：项目ID 
	 * <br>返回类型：double
	 */
	public double getAC(long projectid) throws Exception {
		double dbac = 0;
		setCurFiscal();
		//获取当前周期的当前费用类型的实际费用数据
		setActualCost(projectid);
		// Adds actual cost period by period, from the first period up to and including the one
		// named curFiscal. For example, values 10, 20, 30 for periods P1, P2, P3 with curFiscal P2
		// give 30. If no period name matches, all periods are summed.
		for (int i = 0; i < pjactualcost.fiscalname.length; i++) {
			//计算当前周期以前的总实际费用及当前月份的实际费用
			if (pjactualcost.fiscalname[i].equals(curFiscal)) {
				dbac += pjactualcost.financeNumberValue[i];
				// Stopping here keeps periods after the current one out of AC.
				break;
			} else {
				dbac += pjactualcost.financeNumberValue[i];
			}
		}
		return dbac;
	}
	
	/**
	 * <br>方法说明：[BAC]计算预算实际费用 
	 * <br>输入参数：项目ID 
	 * <br>返回类型：double
	 */
	public double getBAC(long projectid) throws Exception {
		double bac = 0;
		setBaseCost(projectid);
		// Sums every baseline period without regard to the current fiscal period, so BAC needs no
		// setCurFiscal call.
		for (int i = 0; i < pjbasecost.fiscalname.length; i++) {
			//计算总的基准费用
			bac += pjbasecost.financeNumberValue[i];
		}
		return bac;
	}
	
	/**
	 * <br>方法说明：[PV]当前计划实际费用 
	 * <br>输入参数：项目ID 
	 * <br>返回类型：double
	 */
	public double getPV(long projectid) throws Exception {
		double dbsc = 0;
		setCurFiscal();
		//获取当前周期中的当前费用类型预算费用数据
		setBaseCost(projectid);
		// Same running sum as getAC, on baseline cost. Periods after curFiscal are left out, and
		// every period is summed when no name matches.
		for (int i = 0; i < pjbasecost.fiscalname.length; i++) {
			//累计到当前周期（含）为止的基准费用
			if (pjbasecost.fiscalname[i].equals(curFiscal)) {
				dbsc += pjbasecost.financeNumberValue[i];
				break;
			} else {
				dbsc += pjbasecost.financeNumberValue[i];
			}
		}
		return dbsc;
	}
	
	/**
	 * <br>方法说明：[PC]获取计划完成百分比 
	 * <br>输入参数：项目ID 
	 * <br>返回类型：float
	 */
	public float getPC(long projectid) throws Exception {
		setCurFiscal();
		// The project id is passed as a string, together with the cached current period. Callers
		// multiply the returned value by BAC to get earned value.
		return new EarnAnalysisDAO().getCompletPercent(dbm, String
				.valueOf(projectid), curFiscal);
	}
	
	/**
	 * <br>方法说明：当前财务周期（只取一次） 
	 * <br>输入参数：
	 * <br>返回类型：
	 */
	private void setCurFiscal() throws Exception {
		// An empty string marks the period as not yet loaded. Once set, it is never looked up
		// again for this instance.
		if (!curFiscal.equals("")) {
			return;
		}
		curFiscal = new EarnAnalysisDAO().getCurrentFinanceYear(dbm);
	}
	
	/**
	 * <br>方法说明：计算当前项目的基准费用 
	 * <br>输入参数：项目ID 
	 * <br>返回类型：
	 */
	private void setBaseCost(long projectid) throws Exception {
		if (pjbasecost != null) {
			return;
		}
		// Only the first element of the returned list is kept, so an empty list ends in an
		// IndexOutOfBoundsException. This call passes 0 where setActualCost passes 2.
		pjbasecost = (ProjectCostVO) new ProjectCostDAO(dbm)
				.getProjectStatisticCost(projectid,
						0, alllabor).get(0);
	}

	/**
	 * <br>方法说明：计算当前项目的实际费用 
	 * <br>输入参数：项目ID 
	 * <br>返回类型：
	 */
	private void setActualCost(long projectid) throws Exception {
		if (pjactualcost != null) {
			return;
		}
		// Cached like the baseline. alllabor is read only here and in setBaseCost, so it counts
		// only when set before the first cost load.
		pjactualcost = (ProjectCostVO) new ProjectCostDAO(dbm)
				.getProjectStatisticCost(projectid,
						2, alllabor).get(0);
	}
	
	/**
	 * <br>方法说明：是否使用所有类型劳务费用 
	 * <br>输入参数：
	 * <br>返回类型：
	 */
	private void setLabor(int i) {
		// Has effect only while pjbasecost or pjactualcost is still null, because both are loaded
		// just once.
		alllabor = i;
	}
	
	/**
	 * <br>方法说明：[SPI]计算进度绩效指数 
	 * <br>输入参数：项目ID 
	 * <br>返回类型：Float
	 */
	public Float getSPI(long projectid) throws Exception {

		Float spi = null;
		// EV = BAC × PC. With BAC 1000 and PC 0.4, EV is 400; with PV 500, SPI is 400 / 500 = 0.8.
		double ev = getBAC(projectid) * getPC(projectid);
		double pv = getPV(projectid);
		// Returns null rather than a ratio when PV is zero, which avoids division by zero, and
		// also when EV is zero.
		if (pv != 0 && ev != 0)
			spi = new Float(ev / pv);
		return spi;
	}
	
	/**
	 * <br>方法说明：[CV%]计算费用差异百分比 
	 * <br>输入参数：项目ID、是否使用所有类型劳务费用
	 * <br>返回类型：Float
	 */
	public Float getCVP(long projectid, int i) throws Exception {
		// The labor flag has to be set before getBAC and getAC run, since those calls load and
		// cache the cost data.
		Float cvp = null;
		//设置是否使用所有类型人工费用
		setLabor(i);
		//计算挣值
		double ev = getBAC(projectid) * getPC(projectid);
		//计算实际费用
		double ac = getAC(projectid);
		//计算费用差异
		double cv = ev - ac;
		// Null when EV is zero. Example: EV 400 and AC 500 give CV −100 and CV% −100 / 400 =
		// −0.25.
		if (ev != 0)
			cvp = new Float(cv /ev);
		return cvp;
	}
	
	/**
	 * <br>方法说明：[SV%]计算进度差异百分比
	 * <br>输入参数：项目ID、是否使用所有类型劳务费用
	 * <br>返回类型：Float
	 */
	public Float getSVP(long projectid, int i) throws Exception {
		Float svp = null;
		setLabor(i);
		//挣值
		double ev = getBAC(projectid) * getPC(projectid);
		//计划时间点的计划费用数据
		double pv = getPV(projectid);
		double sv = ev - pv;
		// Only PV guards the division, so an EV of zero yields −1. Example: EV 400 and PV 500 give
		// SV% −0.2.
		if (pv != 0)
			svp = new Float(sv / pv);
		return svp;
	}
	
	/**
	 * <br>方法说明：获取项目的完成比例
	 * <br>输入参数：阶段日期，项目ID
	 * <br>返回类型：double
	 */
	public double getProjectCompletePercentByPhaseDate(String phaseDate,
			long projectId) throws Exception {
		// 完成百分比
		double completePercent = 0;
		// 对日期参数+1个月（仅校验日期格式，结果未使用）
		dateFormat(phaseDate);
		// 获取项目的总计划工时
		String planWorkload = dbm
				.executeQueryString("select sum(planworkload)/60 planworkload from tk_baseinfo where projectid='"
						+ projectId + "'");
		// 设置完成百分比的sql
		StringBuffer sb = new StringBuffer();
		// Divides total actual workload by total planned workload, rounded to four decimals. Only
		// non-deleted tasks count, and only those whose id is no other task's parent in the
		// project. Example: actual 30 and plan 120 give 0.25.
		sb
				.append("SELECT ROUND (SUM (actualworkload ) / SUM (planworkload),4) AS completepercent ");
		sb.append(" FROM tk_baseinfo ");
		sb.append(" WHERE projectid = ").append(projectId).append(
				" AND taskid NOT IN (SELECT parenttaskid");
		sb.append(" FROM tk_baseinfo ");
		sb.append(" WHERE projectid = ").append(projectId).append(
				" and parenttaskid is not ").append(" null)");
		sb.append(" AND delflag = 0");
		// Skips the query when the summed plan workload is null or exactly the string "0", leaving
		// the result at 0.
		if (planWorkload != null && !planWorkload.equals("0")) {
			try {
				Vector vector = dbm.executeQueryVector3(sb.toString());
				for (Iterator it = vector.iterator(); it.hasNext();) {
					Hashtable hashTable = (Hashtable) it.next();
					// An aggregate query without GROUP BY returns one row, so the loop runs at
					// most once. A null ratio fails in toString and lands in the catch.
					completePercent = Double.parseDouble(hashTable
							.get("completepercent".toUpperCase()).toString());
				}
			} catch (Exception e) {
				// Query and parse errors are logged and swallowed, so callers get 0 rather than an
				// exception.
				log.error(e.getMessage());
			}
		}
		return completePercent;
	}

	/**
	 * <br>方法说明：获取项目在阶段日期所在月份计划完成任务的数量
	 * <br>输入参数：阶段日期，项目ID
	 * <br>返回类型：int
	 */
	public int getProjectPlanCompleteByPhaseDate(String phaseDate,
			long projectId) throws Exception {
		// 计划完成任务数
		int counts = 0;
		// 对日期参数+1个月
		String toDateDateTime = dateFormat(phaseDate);
		// 设置sql
		StringBuffer sb = new StringBuffer();
		// Counts leaf tasks whose plan end date falls in the month given by phaseDate. The upper
		// bound is the first of the next month, from dateFormat.
		sb.append("SELECT COUNT (taskid) AS plancomplete ");
		sb.append(" FROM tk_baseinfo ");
		sb.append(" WHERE projectid = ").append(projectId).append(
				" AND taskid NOT IN (SELECT parenttaskid");
		sb.append(" FROM tk_baseinfo");
		sb.append(" WHERE parenttaskid is not null and delflag = 0 and projectid = ").append(projectId).append(")");
		// Tasks with parent 0 are excluded, and in SQL so are tasks with a null parenttaskid,
		// since comparing null with != is never true.
		sb.append(" AND parenttaskid != 0");
		sb.append(" AND delflag = 0");
		// Half-open interval [month start, next month start), so a task ending on the first of the
		// next month falls into the next month.
		sb.append(" AND planenddate >= ");
		sb.append(convertDate(phaseDate));
		sb.append(" AND planenddate < ");
		sb.append(convertDate(toDateDateTime));
		try {
			Vector vector = dbm.executeQueryVector3(sb.toString());
			for (Iterator it = vector.iterator(); it.hasNext();) {
				Hashtable hashTable = (Hashtable) it.next();
				counts = Integer.parseInt(hashTable.get("plancomplete"
						.toUpperCase()).toString());
			}
		} catch (Exception e) {
			// Errors are logged and the count stays 0.
			log.error(e.getMessage());
		}
		return counts;
	}

	/**
	 * <br>方法说明：获取项目在阶段日期所在月份按时完成任务的数量
	 * <br>输入参数：阶段日期，项目ID
	 * <br>返回类型：int
	 */
	public int getProjectOntimeCompleteByPhaseDate(String phaseDate,
			long projectId) throws Exception {
		// 按时完成的任务数
		int counts = 0;
		// 对日期参数+1个月
		String toDateDateTime = dateFormat(phaseDate);
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT COUNT (taskid) AS ontime ");
		sb.append(" FROM tk_baseinfo ");
		sb.append(" WHERE projectid = ").append(projectId).append(
				" AND taskid NOT IN (SELECT parenttaskid");
		sb.append(" FROM tk_baseinfo ");
		sb.append(" WHERE parenttaskid is not null and delflag = 0 and projectid = ").append(projectId).append(")");
		sb.append(" AND parenttaskid != 0");
		sb.append(" AND delflag = 0");
		// Only fully complete tasks that finished on or before the plan end count. Rows with a
		// null actualenddate fail the comparison and are left out.
		sb.append(" AND completepercent = 100");
		sb.append(" AND actualenddate <= planenddate");
		sb.append(" AND planenddate >= ");
		sb.append(convertDate(phaseDate));
		sb.append(" AND planenddate < ");
		sb.append(convertDate(toDateDateTime));
		try {
			Vector vector = dbm.executeQueryVector3(sb.toString());
			for (Iterator it = vector.iterator(); it.hasNext();) {
				Hashtable hashTable = (Hashtable) it.next();
				counts = Integer.parseInt(hashTable.get("ontime"
						.toUpperCase()).toString());
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return counts;
	}

	/**
	 * <br>方法说明：获取项目在阶段日期所在月份延迟完成任务的数量
	 * <br>输入参数：阶段日期，项目ID
	 * <br>返回类型：int
	 */
	public int getProjectDelayCompleteByPhaseDate(String phaseDate,
			long projectId) throws Exception {
		// 延迟完成的任务数
		int counts = 0;
		// 对日期参数+1个月
		String toDateDateTime = dateFormat(phaseDate);
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT COUNT (taskid) AS DELAY ");
		sb.append(" FROM tk_baseinfo ");
		sb.append(" WHERE projectid = ").append(projectId).append(
				" AND taskid NOT IN (SELECT parenttaskid");
		sb.append(" FROM tk_baseinfo ");
		sb.append(" WHERE parenttaskid is not null and delflag = 0 and projectid = ").append(projectId).append(")");
		sb.append(" AND parenttaskid != 0");
		sb.append(" AND delflag = 0");
		sb.append(" AND completepercent = 100");
		// Mirror of the on-time query with a strict later finish, so for non-null dates a task
		// counts in exactly one of the two.
		sb.append(" AND actualenddate > planenddate");
		sb.append(" AND planenddate >= ");
		sb.append(convertDate(phaseDate));
		sb.append(" AND planenddate < ");
		sb.append(convertDate(toDateDateTime));
		try {
			Vector vector = dbm.executeQueryVector3(sb.toString());
			for (Iterator it = vector.iterator(); it.hasNext();) {
				Hashtable hashTable = (Hashtable) it.next();
				counts = Integer.parseInt(hashTable.get("DELAY"
						.toUpperCase()).toString());
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return counts;
	}
	
	/**
	 * <br>方法说明：查询项目的 预算累积成本（BCWS） 
	 * <br>输入参数：projectid 项目ID，fiscalYear 会计年度，fiscalNumber 会计期间
	 * <br>返回类型：double
	 * <br>算法：从pj_financeBudget_his表中，汇总项目最新版本对应会计年度、周期的计划预算，预算累积成本（BCWS）等于汇总结果
	 */
	public double getProjectBCWS(long projectid,int fiscalYear,int fiscalNumber) throws Exception{
		StringBuffer sql = new StringBuffer();
		double result = 0d;
		try{
			// NVL turns an empty sum into 0. Only rows of the highest projectVer stored for this
			// project are summed.
			sql.append("select NVL(sum(planBudget),0) as planBudget from pj_financeBudget_his ");
		sql.append("where projectVer = (select max(projectVer) from pj_financeBudget_his where projectID = "+projectid+") and projectID = "+projectid+" ");
			// With both values nonzero, the filter keeps every earlier year plus periods up to
			// fiscalNumber in fiscalYear. A year alone keeps everything through that year. A year
			// of 0 drops the filter, even when fiscalNumber is set.
			if (fiscalYear != 0 && fiscalNumber != 0) {
				//同时传了会计年度和会计期间
				sql.append(" and (fiscalYear < " + fiscalYear + " or (fiscalYear = " + fiscalYear);
				sql.append(" and fiscalNumber <= " + fiscalNumber + "))");
			}else if (fiscalYear != 0) {
				//只传了会计年度
				sql.append(" and fiscalYear <= " + fiscalYear);
			}
			// 查询
			@SuppressWarnings("unchecked")
			Vector vt = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = vt.iterator(); iter.hasNext();) {
				Hashtable ht = (Hashtable) iter.next();
				result = Double.parseDouble(ht.get("planBudget".toUpperCase()).toString());
			}
			return result;
		}catch(SQLException e){
			e.printStackTrace();
			log.error("getProjectBCWS() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			log.error("getProjectBCWS() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * <br>方法说明：查询项目的 已完成工作的预算成本（BCWP） 
	 * <br>输入参数：projectid 项目ID，fiscalYear 会计年度，fiscalNumber 会计期间
	 * <br>返回类型：double
	 * <br>算法：从cfg_fiscalYearPara表中，提取对应会计年度、会计期间的结束日期，再将结束日期传入到getProjectCompletePercentByPhaseDate方法中计算出项目完工百分比Y%，挣值等于Y%×BAC
	 */
	public double getProjectBCWP(long projectid,int fiscalYear,int fiscalNumber) throws Exception{
		//基准费用
		double BAC = 0d;
		//返回结果，挣值
		double result = 0d;
		//结束日期
		Date endDate = new Date();
		//完工百分比
		double Y = 0d;
		StringBuffer sql = new StringBuffer();
		try{
			//第一步：计算基准费用BAC
			BAC = getBAC(projectid);
			//第二步：获取Y%
			//第2.1步：获取结束日期
			//第2.1.1步：构建sql
			sql.append("select startDate,endDate from cfg_fiscalYearPara ");
			// Looks up the date range of the requested fiscal period. Only its end date is used
			// below.
			sql.append("where delflag=0 and fiscalYear ="+fiscalYear);
			sql.append(" and fiscalNumber = "+fiscalNumber);
			// 第2.1.2步：查询
			@SuppressWarnings("unchecked")
			Vector vt = dbm.executeQueryVector3(sql.toString());
			Iterator iter = vt.iterator();
			// Only the first row is read. If there is none, endDate keeps its initial value, the
			// time of the call.
			if (iter.hasNext()) {
				Hashtable ht = (Hashtable) iter.next();
				//第2.1.3步：将第一条记录的结束日期转换成日期对象
				endDate = DateUtil.convertStringToDate(ht.get("endDate".toUpperCase()).toString());
			}
			//第2.2步：按结束日期的年月获取Y%
			Y = getProjectCompletePercentByPhaseDate((endDate.getYear()+1900)+ "-" + (endDate.getMonth()+1) , projectid);
			// BAC comes from the cached getBAC total, which ignores the fiscal arguments. Example:
			// BAC 1000 and Y 0.25 give BCWP 250.
			if (Y == 0d)
				return 0d;
			//返回结果
			result = BAC * Y;
			return result;
		}catch(SQLException e){
			e.printStackTrace();
			log.error("getProjectBCWP() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			log.error("getProjectBCWP() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * <br>方法说明：查询项目的 已完成工作的实际成本（ACWP） 
	 * <br>输入参数：projectid 项目ID，fiscalYear 会计年度，fiscalNumber 会计期间
	 * <br>返回类型：double
	 * <br>算法：从pj_financeBudget表中，汇总对应项目的实际预算，已完成工作的实际成本（ACWP）等于汇总结果
	 */
	public double getProjectACWP(long projectid,int fiscalYear,int fiscalNumber) throws Exception{
		StringBuffer sql = new StringBuffer();
		double result = 0d;
		try{
			// Same period filter as getProjectBCWS, but it sums actualBudget from pj_financeBudget
			// with no version restriction.
			sql.append("select NVL(sum(actualBudget),0) as actualBudget from pj_financeBudget ");
			sql.append("where projectID = "+projectid);
			if (fiscalYear != 0 && fiscalNumber != 0) {
				//同时传了会计年度和会计期间
				sql.append(" and (fiscalYear < " + fiscalYear + " or (fiscalYear = " + fiscalYear);
				sql.append(" and fiscalNumber <= " + fiscalNumber + "))");
			}else if (fiscalYear != 0) {
				//只传了会计年度
				sql.append(" and fiscalYear <= " + fiscalYear);
			}
			// 查询
			@SuppressWarnings("unchecked")
			Vector vt = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = vt.iterator(); iter.hasNext();) {
				Hashtable ht = (Hashtable) iter.next();
				result = Double.parseDouble(ht.get("actualBudget".toUpperCase()).toString());
			}
			return result;
		}catch(SQLException e){
			e.printStackTrace();
			// The log tag here reads ACWS, not ACWP, which matters when searching logs.
			log.error("getProjectACWS() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			log.error("getProjectACWS() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
	}		
	/**
	 * <br>
	 * 方法说明：格式化日期，把月份加1 <br>
	 * 输入参数：String <br>
	 * 返回类型：String
	 */
	private static String dateFormat(String fromDate) throws Exception {
		// Parses a "yyyy-MM" string and returns the following month in the same format. Calendar
		// carries the year, so month 12 becomes month 01 of the next year. An unparseable string
		// throws ParseException.
		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		rightNow.setTime(format.parse(fromDate));
		// 为数据库查询，把日期加1个月
		rightNow.add(Calendar.MONTH, 1);
		return format.format(rightNow.getTime()).toString();
	}

	/**
	 * <br>
	 * 方法说明：转换日期为to_date表达式 <br>
	 * 输入参数：String <br>
	 * 返回类型：String
	 */
	private static String convertDate(String fromDate) {
		String TimeFormat = "";
		String sql = "";
		String formatAct = "yyyy-MM";
		// Null comes back as null, an empty string as the SQL literal '', and anything else as a
		// to_date expression.
		if (fromDate == null) {
			return null;
		} else if (fromDate != null && fromDate.equals("")) {
			return "''";
		} else {
			TimeFormat = formatAct;
			// 转义单引号，防止拼接进SQL的日期串破坏语句
			sql = "to_date('" + fromDate.replace("'", "''") + "','" + TimeFormat + "')";
			return sql;
		}
	}
}
