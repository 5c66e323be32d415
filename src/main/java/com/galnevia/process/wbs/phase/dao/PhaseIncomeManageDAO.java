/*
 * Reads a project's planned phases from a chosen plan version, totals their workloads and gives
 * each phase its percentage share. It also runs a caller-built batch of SQL statements and counts
 * working days. getPhaseList queries the phase rows, normalises each row into a PhaseIncome, sums
 * the workloads and then fills in the percentages. getcountwork clips each resource-budget row's
 * planned range to a selected window and passes each overlap to datecount. datecount walks the
 * days one at a time, skipping weekends and applying holiday and make-up workday items from the
 * shared calendar. The logger is the only shared state.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;
import com.galnevia.process.wbs.phase.bean.PhaseIncome;
import com.galnevia.process.wbs.phase.bean.PhaseIncomeList;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 描述:阶段收支预算管理DAO
 */

public class PhaseIncomeManageDAO {

	// 日志
	private ILogger log = LoggerManager.getInstance()
			.create(this.getClass().getName());

	/**
	 * phaseType picks the source rows: 0 is the lowest projectVer in pj_phase_his, 1 is the
	 * highest version below the latest, 2 is the latest version, and 3 is the live pj_phase table.
	 */
	public PhaseIncomeList getPhaseList(DBManager dbManager,
			long projectId, long phaseType) {
		PhaseIncomeList phaseList = new PhaseIncomeList();
		StringBuffer sql = new StringBuffer();
		// The aliases startDate, endDate and workLoad are the names under which the loop below
		// reads these columns, in upper case.
		sql.append("select phaseid,phasename,sequencekey,planstartdate as startDate ,planenddate as endDate ,planworkload as workLoad ");
		if(phaseType == 0) {
			sql.append(" FROM pj_phase_his where projectID=" + projectId);
			sql.append(" and projectVer=(select min(projectVer) from pj_phase_his where projectID="+projectId+")");
		}
		if(phaseType == 1) {
			sql.append(" FROM pj_phase_his where projectID=" + projectId);
			// This picks the second-highest version: with versions 1, 2 and 3 it matches 2. With a
			// single version the inner max over no rows is null, so no phase rows match.
			sql.append(" and projectVer=(select max(projectVer) from pj_phase_his his where projectID="+projectId);
			sql.append(" and his.projectVer<(select max(projectVer) from pj_phase_his where projectID="+projectId+"))");
		}
		if(phaseType == 2) {
			sql.append(" FROM pj_phase_his where projectID="+projectId);
			sql.append(" and projectVer=(select max(projectVer) from pj_phase_his where projectID="+projectId+")");
		}
		if(phaseType == 3) {
			sql.append("from pj_phase where projectid=").append(projectId);
		}
		// Every branch gets this filter: only phase rows (phaseorstep '0') that are not deleted,
		// ordered by sequencekey so the list follows plan order.
		sql.append(" and phaseorstep = '0' and delflag = '0' order by sequencekey");

		double ph;
		
		try {
			Vector phaseVector = dbManager.executeQueryVector3(sql.toString());
			Iterator phaseIterator = phaseVector.iterator();
			
			ph = 0.0d;
			
			while (phaseIterator.hasNext()) {
				PhaseIncome pIncome = new PhaseIncome();
				// Each column is looked up under its upper-case name, including the aliased ones.
				Hashtable phaseHashtable = (Hashtable) phaseIterator.next();
				pIncome.setPhaseId(Long.parseLong(phaseHashtable.get("phaseid"
						.toUpperCase()).toString()));
				pIncome.setPhaseName(phaseHashtable.get("phasename"
						.toUpperCase()).toString());
				pIncome.setSequenceKey(phaseHashtable.get("sequencekey"
						.toUpperCase()).toString());
				pIncome.setPlanWorkload(CommonUtilFunction
						.parseDouble(phaseHashtable.get("workLoad"
								.toUpperCase()).toString()));
				// Stored dates are cut to yyyy-MM-dd by convertStringToDate.
				pIncome.setStartDate(convertStringToDate(phaseHashtable.get(
						"startDate".toUpperCase()).toString()));
				pIncome.setEndDate(convertStringToDate(phaseHashtable.get(
						"endDate".toUpperCase()).toString()));

				// The running total is the denominator for the percentages computed below.
				ph+=pIncome.getPlanWorkload();
				phaseList.getPhaseIncomes().add(pIncome);
			}
			phaseList.setPhaseWorkLoad(ph);
			
			// Resource workload is the sum over this project's budget rows joined to their
			// workload rows, kept separately from the phase total.
			phaseList.setResourceWorkload(dbManager.executeQueryDouble("select sum(workload) from PJ_RESOURCEBUDGET_INSPUR a,PJ_RESWORKLOAD_INSPUR b where a.BUDGETID=b.BUDGETID and a.PROJECTID="+projectId));
		} catch (Exception ee) {
			log.error(ee.getMessage());
			// Any failure is logged and rethrown unchecked, so the project id and type are never
			// set on a failed list.
			throw new RuntimeException(ee);
		}
		phaseList.setProjectId(projectId);
		phaseList.setPhaseType(phaseType);
		// 阶段工作量占比

		DecimalFormat df = new DecimalFormat(".##");
		// With a phase workload of 40 out of a total of 120, this gives 33.333…, formatted as
		// "33.33". A zero total gives "0.00" for every phase instead of dividing by zero.
		for(PhaseIncome phaseIncome:(ArrayList<PhaseIncome>) phaseList.getPhaseIncomes()){
			if (phaseList.getPhaseWorkLoad()!=0){
				phaseIncome.setCompletePercent(
						df.format(phaseIncome.getPlanWorkload()/phaseList.getPhaseWorkLoad()*100));}
			else
			phaseIncome.setCompletePercent("0.00");
		}
		return phaseList;
	}


	/**
	 * All statements go to the database as one batch. An empty array returns true without touching
	 * the database. A SQLException is printed and reported as false, while other exceptions
	 * propagate to the caller.
	 */
	public boolean save(DBManager dbManager,String[] sqls,long projectVer)
			throws Exception {
		if (sqls.length == 0 || sqls.length < 0) {
			return true;
		}
		List list = new ArrayList(0);
		try {
			for (int i = 0; i < sqls.length; i++) {
				
				list.add(sqls[i].toString());
			}
			dbManager.executeBatch(list);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * A null or empty input becomes the SQL literal null. Any other input becomes whatever
	 * DateUtil.convertDate returns for it.
	 */
	private StringBuffer getDateSql(String date) {
		StringBuffer sql = new StringBuffer();
		if (date == null || date.equals("")) {
			sql.append("null");
		} else {
			sql.append("").append(DateUtil.convertDate(date)).append("");
		}
		return sql;
	}

	/**
	 * Strings longer than nine characters are parsed from their leading yyyy-MM-dd part and
	 * reformatted, so a trailing time is dropped. Shorter strings come back unchanged. A parse
	 * failure, or null input, is logged and gives "".
	 */
	private String convertStringToDate(String str)
	{
	    SimpleDateFormat sFormat1;
	    sFormat1 = new SimpleDateFormat("yyyy-MM-dd");
	    try{
		    if (str.length()>9)
		    {
		    	str=sFormat1.format(sFormat1.parse(str)).toString();
		    }

	           return str;
	    }
	    catch(Exception ee)
		{
		  log.error(ee.getMessage());
		  return "";
		}
 
	}

	
	
	
	/**
	 * 得到选定日期时间段内的所有工日
	 * 
	 * @param dbManager
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public int getcountwork(DBManager dbManager, String startDate,
			String endDate,long projectid) throws Exception {
		List list = new ArrayList(0);
		int count = 0;
		try {
			Date date = new Date();
			Date date1 = new Date();
			// The inputs are date-only strings; midnight is appended so they parse as full
			// timestamps.
			date = DateUtil.convertStringToDate(startDate + " 00:00:00");
			date1 = DateUtil.convertStringToDate(endDate + " 00:00:00");

			StringBuffer sql = new StringBuffer();
			sql.append("select budgetid,planstartdate,planenddate from pj_resourcebudget_dc where projectid="
					+ projectid);
			Vector data = dbManager.executeQueryVector3(sql.toString());
			for (Iterator it = data.iterator(); it.hasNext();) {
				Hashtable row = (Hashtable) it.next();
				Date status_Date = DateUtil.convertStringToDate(row.get(
						"planstartdate".toUpperCase()).toString());
				Date end_Date = DateUtil.convertStringToDate(row.get(
						"planenddate".toUpperCase()).toString());
				// 开始时间在选定的日期内，结束时间在选定日期之后
				if (status_Date.getTime() >= date.getTime()
						&& status_Date.getTime() <= end_Date.getTime()
						&& end_Date.getTime() >= date1.getTime()) {
					count += datecount(dbManager, row.get(
							"planstartdate".toUpperCase()).toString(), endDate);
				}
				// 都不在选定的日期内
				if (status_Date.getTime() < date.getTime()
						&& end_Date.getTime() >= date1.getTime()) {
					count += datecount(dbManager, startDate, endDate);

				}
				// 结束时间在选定的日期内
				if (status_Date.getTime() <= date.getTime()
						&& end_Date.getTime() >= date.getTime()
						&& end_Date.getTime() < date1.getTime()) {
					count += datecount(dbManager, startDate, row.get(
							"planenddate".toUpperCase()).toString());

				}
				// 两个都在选定的日期内
				if (status_Date.getTime() > date.getTime()
						&& end_Date.getTime() < date1.getTime()) {
					count += datecount(dbManager, row.get(
							"planstartdate".toUpperCase()).toString(), row.get(
							"planenddate".toUpperCase()).toString());
				}
			}

			// The result is the sum of working days over all budget rows for the project.
			return count;
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("datecount() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
			// Both catch blocks log the failure and rethrow a plain Exception carrying only the
			// message.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("datecount() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 计算开始时间到结束时间，刨除周末和公共节假日后的工日天数
	 * 
	 * @param dbManager
	 * @param startDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 * @return int 工日天数
	 */
	@SuppressWarnings("unchecked")
	public int datecount(DBManager dbManager, String startDate, String endDate)
			throws Exception {
		List list = new ArrayList(0);

		int count = 0;
		try {
			Date date = new Date();
			Date date_1 = new Date();
			date = DateUtil.convertStringToDate(startDate + " 00:00:00");
			date_1 = DateUtil.convertStringToDate(endDate + " 00:00:00");
			// 查询公共日历的节假日和调休工作日
			StringBuffer sql = new StringBuffer();
			// Only calendar items of type 1 (days off) and type 2 (make-up workdays) are loaded,
			// and only from the calendar with no project and no user.
			sql
					.append(
							"select startdate,enddate,calendarType from CFG_CALENDARITEM where (calendartype=1 or calendartype=2)")
					.append(
							" and delflag=0 and calendarid=(select calendarid from CFG_CALENDAR where projectid is null and userid is null)");
			Vector data = dbManager.executeQueryVector3(sql.toString());
			// 把公共日历的信息记录到List中。
			for (Iterator it = data.iterator(); it.hasNext();) {
				CalendarItemVO vo = new CalendarItemVO();
				Hashtable row = (Hashtable) it.next();
				vo.setStartDate(row.get("startdate".toUpperCase()).toString());
				vo.setEndDate(row.get("endDate".toUpperCase()).toString());
				vo.setCalendarType(Integer.parseInt(row.get(
						"calendarType".toUpperCase()).toString()));
				list.add(vo);
			}
			// 比较开始时间和结束时间
			while (date.getTime() <= date_1.getTime()) {
				// 去除每周的周六周日两天
				int day = date.getDay();
				// 周6和周日为holiday
				if (day == 6 || day == 0) {

				} else {// 周6和周日以外为Workday
					count = count + 1;
				}
				// 如果list信息中有数据的话。
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						CalendarItemVO newvo = (CalendarItemVO) list.get(i);
						Date regin_start_date = DateUtil
								.convertStringToDate(newvo.getStartDate());
						Date regin_end_date = DateUtil
								.convertStringToDate(newvo.getEndDate());
						// For a Monday-to-Sunday range with a type 1 item covering Wednesday, this
						// gives 5 weekdays minus 1, so 4. A type 2 item on Saturday would add 1.
						if (date.getTime() >= regin_start_date.getTime()
								&& date.getTime() <= regin_end_date.getTime()) {
							if (day != 6 && day != 0
									&& newvo.getCalendarType() == 1) {
								count--;
							}
							if ((day == 6 || day == 0)
									&& newvo.getCalendarType() == 2) {
								count++;
							}

						}
					}
				}

				// Step forward one day until the end date is passed.
				date = DateUtil.addDays(date, 1);

			}

			return count;
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("datecount() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("datecount() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		}

	}
}
