/*
 * Reads and writes fiscal periods in cfg_fiscalyearpara through a DBManager passed in by the
 * caller, and treats rows with delflag=0 as the live ones. The scalar lookups log failures and
 * return 0 or null instead of throwing, and the service reads those values as "no calendar yet".
 * The list methods map each row, together with periodYear from cfg_system, into a
 * FinanceCalendarVO. Inserts take two steps: each VO becomes an SQL string queued in this
 * instance's sqlBatch, then insertBatch runs the whole queue.
 */
package com.galnevia.process.system.financecalendar.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.financecalendar.vo.FinanceCalendarVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FinanceCalendarDAO {
	private static ILogger log = LoggerManager.getInstance().create(FinanceCalendarDAO.class.getName());

	/**
	 * Queued insert statements. Nothing removes them after execution, and the service creates a
	 * new DAO for each request.
	 */
	private List sqlBatch = new ArrayList();

	public FinanceCalendarDAO() {
	}

	/**
	 * Takes the fiscal year of the live row with the highest fiscalyearid, which need not be the
	 * highest fiscal year; any exception leaves the result at 0.
	 */
	public int getMaxFiscalYear(DBManager dbm) {
		int maxFiscalYear = 0;
		try {
			String sql = "select fiscalyear from cfg_fiscalyearpara where fiscalyearid=(select max(fiscalyearid)" +
						 " from cfg_fiscalyearpara" +
						 " where delflag=0)";
			maxFiscalYear = dbm.executeQueryInt(sql);
		}
		catch (Exception e) {
			log.error("getMaxFiscalYear() [message]:" + e.getMessage());
		}
		return maxFiscalYear;
	}

	/**
	 * Selects the same row as getMaxFiscalYear and returns its enddate as text, or null if the
	 * query throws.
	 */
	public String getMaxDate(DBManager dbm) {
		String maxDate = null;
		try {
			String sql = "select enddate from cfg_fiscalyearpara where fiscalyearid=(select max(fiscalyearid)" +
						 " from cfg_fiscalyearpara" +
						 " where delflag=0)";
			maxDate = dbm.executeQueryString(sql);
		}
		catch (Exception e) {
			log.error("getMaxDate() [message]:" + e.getMessage());
		}
		return maxDate;
	}

	public int getTotalAvaliableCount(DBManager dbm) {
		int nPageTotal = 0;
		try {
			String sql = "select count(*) from cfg_fiscalyearpara " +
						 " where delflag=0 ";
			nPageTotal = dbm.executeQueryInt(sql);
		}
		catch (Exception e) {
			log.error("getTotalAvaliableCount() [message]:" + e.getMessage());

		}
		return nPageTotal;
	}

	/**
	 * Counts every row, soft-deleted ones included; insertSingleFinanceCalendar uses this to push
	 * new ids past all existing ones.
	 */
	public int getTotalCount(DBManager dbm) {
		int nPageTotal = 0;
		try {
			String sql = "select count(*) from cfg_fiscalyearpara  ";
			nPageTotal = dbm.executeQueryInt(sql);
		}
		catch (Exception e) {
			log.error("getTotalCount() [message]:" + e.getMessage());
		}
		return nPageTotal;
	}

	public List getAllFinanceCalendar(DBManager dbm) throws
			Exception {
		List financeCalendarList = new ArrayList();
		// Runs outside the try, so an empty cfg_system makes next() throw NoSuchElementException,
		// which reaches the caller without being logged here.
		Vector vSysVec = dbm.executeQueryVector3("select periodYear from cfg_system");

		int nPeriodYear = Integer.parseInt(((Hashtable) vSysVec.
										   iterator().next()).get("periodYear".
				toUpperCase()).toString());

		StringBuffer sql = new StringBuffer();
		sql.append("select fiscalyearid,fiscalnumber,fiscalname,startdate,"
				   + "enddate,fiscalyear from cfg_fiscalyearpara "
				   + " where delflag=0 order by fiscalyearid");

		try {
			Vector vec = dbm.executeQueryVector3(sql.toString());
			// With no live rows the list still gets one VO that carries only periodYear, so
			// callers always receive at least one element.
			if (vec.size() == 0) {
				FinanceCalendarVO financeCalendarVO = new FinanceCalendarVO();
				financeCalendarVO.setPeriodYear(nPeriodYear);
				financeCalendarList.add(financeCalendarVO);
			}
			Iterator itr = vec.iterator();

			while (itr.hasNext()) {
				FinanceCalendarVO financeCalendarVO = new FinanceCalendarVO();
				Hashtable ht = (Hashtable) itr.next();

				financeCalendarVO.setPeriodYear(nPeriodYear);
				// A null column makes toString throw; that and any unparsable number are logged
				// with the SQL and rethrown as a plain Exception that carries only the message.
				financeCalendarVO.setEndDate(ht.get("EndDate".toUpperCase()).
											 toString());
				financeCalendarVO.setFiscalNumber(Integer.parseInt(ht.get(
						"FiscalNumber".
						toUpperCase()).toString()));
				financeCalendarVO.setFiscalYear(Integer.parseInt(ht.get(
						"FiscalYear".
						toUpperCase()).toString()));
				financeCalendarVO.setFiscalYearId(Integer.parseInt(ht.get(
						"FiscalYearId".
						toUpperCase()).toString()));
				financeCalendarVO.setFiscalName(ht.get("FiscalName".
													   toUpperCase()).
												 toString());
				financeCalendarVO.setStartDate(ht.get("StartDate".
													  toUpperCase()).
											   toString());

				financeCalendarList.add(financeCalendarVO);
			}

		}
		catch (SQLException e) {
			log.error("getAllFinanceCalendar() [message]:" + e.getMessage() +
					  " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		catch (Exception ex) {
			log.error("getAllFinanceCalendar() [message]:" + ex.getMessage() +
					  " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
		return financeCalendarList;
	}

	/**
	 * Maps rows the same way as getAllFinanceCalendar, but passes the page number and page size to
	 * executeQueryVector4 to limit the rows.
	 */
	public List getFinanceCalendar(DBManager dbm, int nPage,
								   int nPageSize) throws
			Exception {
		List financeCalendarList = new ArrayList();
		Vector vSysVec = dbm.executeQueryVector3("select periodYear from cfg_system");

		int nPeriodYear = Integer.parseInt(((Hashtable) vSysVec.
										   iterator().next()).get("periodYear".
				toUpperCase()).toString());

		StringBuffer sql = new StringBuffer();
		sql.append("select fiscalyearid,fiscalnumber,fiscalname,startdate,"
				   + "enddate,fiscalyear from cfg_fiscalyearpara where delflag=0 order by fiscalyearid");

		try {
			Vector vec = dbm.executeQueryVector4(sql.toString(), nPage,nPageSize);

			// An empty page also yields the single placeholder that carries only periodYear.
			if (vec.size() == 0) {
				FinanceCalendarVO financeCalendarVO = new FinanceCalendarVO();
				financeCalendarVO.setPeriodYear(nPeriodYear);
				financeCalendarList.add(financeCalendarVO);
			}
			Iterator itr = vec.iterator();

			while (itr.hasNext()) {
				FinanceCalendarVO financeCalendarVO = new FinanceCalendarVO();
				Hashtable ht = (Hashtable) itr.next();

				financeCalendarVO.setPeriodYear(nPeriodYear);
				financeCalendarVO.setEndDate(ht.get("EndDate".toUpperCase()).
											 toString());
				financeCalendarVO.setFiscalNumber(Integer.parseInt(ht.get(
						"FiscalNumber".
						toUpperCase()).toString()));
				financeCalendarVO.setFiscalYear(Integer.parseInt(ht.get(
						"FiscalYear".
						toUpperCase()).toString()));
				financeCalendarVO.setFiscalYearId(Integer.parseInt(ht.get(
						"FiscalYearId".
						toUpperCase()).toString()));
				financeCalendarVO.setFiscalName(ht.get("FiscalName".
													   toUpperCase()).
												 toString());

				financeCalendarVO.setStartDate(ht.get("StartDate".
													  toUpperCase()).
											   toString());

				financeCalendarList.add(financeCalendarVO);
			}

		}
		catch (SQLException e) {
			log.error("getFinanceCalendar() [message]:" + e.getMessage() +
					  " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		catch (Exception ex) {
			log.error("getFinanceCalendar() [message]:" + ex.getMessage() +
					  " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
		return financeCalendarList;
	}

	private void insertSingleFinanceCalendar(final DBManager dbm,
											 FinanceCalendarVO financeCalendarVO) {
		StringBuffer sql = new StringBuffer();
		// The count is taken before any statement of the batch runs, so it is the same for every
		// row in one batch: with 12 rows stored, deleted or not, VO ids 1 to 12 become 13 to 24.
		int count=getTotalCount(dbm);
		// single quotes in the name and the dates are doubled so they stay inside the SQL literals
		sql.append("insert into cfg_fiscalyearpara")
				.append("(fiscalyearid,fiscalnumber,fiscalname,startdate,enddate,fiscalyear,")
				.append(" modifydate,delflag,modifyPerson) ").append(" values").append("(")
				.append(financeCalendarVO.getFiscalYearId()+count).append(",")
				.append(financeCalendarVO.getFiscalNumber()).append(",").append("'")
				.append(String.valueOf(financeCalendarVO.getFiscalName()).replace("'", "''")).append("'").append(",").append("")
				.append(DateUtil.convertDate(escapeQuotes(financeCalendarVO.getStartDate()))).append("")
				.append(",").append("").append(DateUtil.convertDate(escapeQuotes(financeCalendarVO.
				getEndDate()))).append("").append(",").append(financeCalendarVO.
				getFiscalYear()).append(",").append("").append(DateUtil.convertDate(
										  escapeQuotes(financeCalendarVO.getModifyDate()))).append("")
				.append(",0").append(",").
				append(financeCalendarVO.getModifyPerson()).append(")");
		sqlBatch.add(sql.toString());
	}

	private static String escapeQuotes(String value) {
		// A null value passes through unchanged to DateUtil.convertDate.
		return value == null ? null : value.replace("'", "''");
	}

	private void insertFinanceCalendar(final DBManager dbm, List
									   financeCalendarList) throws Exception {
		int i = 0;
		// Only queues statements. The first failure stops the loop and is rethrown, and because
		// executeBatch comes later in insertBatch, nothing from this call is executed.
		while (i < financeCalendarList.size()) {
			try {
				insertSingleFinanceCalendar(dbm, (FinanceCalendarVO)
											financeCalendarList.get(i));
			}
			catch (Exception ex) {
				log.error("updateDeptRoleList() [message]:" + ex.getMessage() +
						  " [String]:" + ex.toString());
				throw new Exception(ex.getMessage());
			}
			i++;
		}
	}

	public int delFinanceCalendar(DBManager dbm) throws Exception {
		StringBuffer sql = new StringBuffer();
		// Has no where clause, so every row, already deleted or not, gets delflag=1; the returned
		// count is whatever dbm.delete reports.
		sql.append("update cfg_fiscalyearpara set delflag=1");
		int nResult = 0;

		try {
			nResult = dbm.delete(sql.toString());
		}
		catch (SQLException ex) {
			log.error("delFinanceCalendar() [message]:" + ex.getMessage() +
					  " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return nResult;
	}

	/**
	 * Queues one statement per VO, then executes the entire sqlBatch; any failure is logged and
	 * rethrown unchecked, with the original exception as its cause.
	 */
	public void insertBatch(DBManager dbm, List financeCalendarList) {
		try {
			insertFinanceCalendar(dbm, financeCalendarList);
			dbm.executeBatch(this.sqlBatch);
		}
		catch (Exception ex) {
			log.error("insertBatch() [message]:" + ex.getMessage() + " [String]:" +
					  ex.toString());
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}
}
