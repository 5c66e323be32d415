/*
 * Builds a paged table of planned income per contract, with one column for each month or week of a
 * chosen date range. init reads the conditions in condlist into SQL fragments, a period type and a
 * date range, and crtResult then sets the column list from the calendar periods. getData wraps the
 * current page of contracts and left-joins their tracked events, each with its summed actual fees.
 * getFilterData then folds the contract-ordered rows into one row per contract, bucketing each
 * event's plan fee by period start. addSum turns each bucket map into TIMESHEET0..n-1 cells that
 * line up with the columns from getDynCol.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.NumbersFormat;
import com.galnevia.business.utils.Tools;
import com.galnevia.report.condition.ContractCondition;
import com.galnevia.report.condition.ContractPlanDateCondition;
import com.galnevia.report.condition.TimescaleCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ContractIncomeReport extends AbstractPageReportGenerator {

	/**
	 * SQL fragment from a ContractCondition, appended with "and" to both the page query and the
	 * count query.
	 */
	private String contractcond = null;

	/**
	 * Period code from the TimescaleCondition. "2" and "4" both give months and any other value
	 * gives weeks, both in init and in getFilterData.
	 */
	private String periodlist = "2";

	/**
	 * SQL fragment from a ContractPlanDateCondition, applied only inside the event subquery, so it
	 * narrows the events but not the contracts listed.
	 */
	private String datecond = null;

	/**
	 * Report date range from the same condition. init dereferences it, so a
	 * ContractPlanDateCondition must be in condlist before crtResult runs.
	 */
	private DatePair dp = null;

	private CalendarDateUtil dateUtil = null;

	private final DecimalFormat df1 = new DecimalFormat("#.##");

	protected String getPageBaseSQL() {
		StringBuffer ocond = new StringBuffer();
		// The owner is the user name of whoever holds a principal role on the contract through
		// fin_contractaccess, or '' when there is none.
		ocond.append(
				"select base.contractid,base.contractname,base.contractcode")
				.append(
						",nvl((select ou.username from org_userinfo ou, fin_contractaccess a, ")
				.append(
						"org_role r where a.contractid=base.contractid and r.roleid=a.roleid ")
				.append(
						"and r.principal=1 and ou.userid=a.userid), '') owner ")
				.append(
						",dpt.departmentowner deptname from fin_cbs_baseinfo base, dpt_department dpt where base.delflag=0 ")
				.append(" and dpt.departmentid=base.departmentid ");
		if (contractcond != null && contractcond.length() > 0) {
			ocond.append(" and ").append(contractcond);
		}

		return ocond.toString();
	}

	protected String getPageOrderSQL() {
		StringBuffer ocond = new StringBuffer();
		ocond.append(" order by base.contractname");
		return ocond.toString();
	}

	protected String getPageCountSQL() {
		StringBuffer querysql = new StringBuffer();
		// Uses the same tables and filters as getPageBaseSQL so that the page count matches the
		// rows being paged.
		querysql
				.append("select count(base.contractid) from fin_cbs_baseinfo base, dpt_department dpt where base.delflag=0 ")
				.append(" and dpt.departmentid=base.departmentid ");

		if (contractcond != null && contractcond.length() > 0) {
			querysql.append(" and ").append(contractcond);
		}
		return querysql.toString();
	}

	protected IResult crtResult() {
		ListResult result = new ListResult();
		// Must run before getDynCol, which reads the dateUtil built here.
		init();
		result.setColNameList("contractname,contractcode,owner,deptname"
				+ getDynCol());
		return result;
	}

	protected Vector getData(String sql) throws Exception {

		StringBuffer querysql = new StringBuffer();
		querysql
				.append("select w.contractid, w.contractname, w.contractcode,w.owner, w.deptname");
		querysql
				.append(",base.startdate")
				.append(",base.plan," + "base.actual"
						+ " from ").append("(").append(getPageSQL()).append(
						") w");

		// The left join keeps a contract with no matching events as one row with a null STARTDATE,
		// which getFilterData emits with every period cell empty.
		querysql
				.append(" left join ")
				.append("(select base.contractid, base.eventid, to_char(base.plandate,'yyyy-MM-dd') startdate, base.planfee plan")
				.append(
						",nvl((select sum(fa.ACTUALFEE) from FIN_CBS_TRACK_ACTUAL fa where fa.eventid=base.eventid),0) actual")
				.append(
						" from fin_cbs_track base")
				.append(
						" where base.delflag=0 ");
		if (datecond != null && datecond.length() > 0) {
			querysql.append(" and ").append(datecond);
		}
		querysql.append(") base").append(" on base.contractid=w.contractid");
		// Ordering by contract id keeps each contract's rows together, which getFilterData needs
		// to detect contract boundaries.
		querysql
				.append(" order by w.contractname, w.contractid, base.startdate");

		Vector v = dbm.executeQueryVector3(querysql.toString());
		return getFilterData(v);
	}

	private void init() {

		getFilterCond();
		List calList = new Tools().getCalList(dbm, 0L);
		dateUtil = new CalendarDateUtil(calList);
		// Must pick the same period kind as getFilterData, or the bucket keys would not match the
		// period starts that addSum looks up.
		if (periodlist.equals("2")) {
			dateUtil.initMonthDate(dp.getStart(), dp.getFinish(), false);
		} else if (periodlist.equals("4")) {
			dateUtil.initMonthDate(dp.getStart(), dp.getFinish(), false);
		} else {
			dateUtil.initWeekDate(dp.getStart(), dp.getFinish());
		}
	}

	private String getDynCol() {
		StringBuffer sql = new StringBuffer();
		int countlen = dateUtil.getWeekCount();

		for (int i = 0; i < countlen; i++) {

			sql.append(",");
			sql.append("TIMESHEET").append(i);
		}
		return sql.toString();
	}

	private void getFilterCond() {

		// When several conditions of one type are present, the last one in condlist wins.
		for (int i = 0; i < condlist.size(); i++) {

			if (condlist.get(i) instanceof ContractCondition) {
				contractcond = ((ICondition) condlist.get(i)).makeSQL();
			}
			if (condlist.get(i) instanceof TimescaleCondition) {
				periodlist = (String) ((TimescaleCondition) condlist.get(i))
						.getCondition("PERIOD");
			}
			if (condlist.get(i) instanceof ContractPlanDateCondition) {
				ContractPlanDateCondition cpdc = (ContractPlanDateCondition) condlist
						.get(i);
				datecond = cpdc.makeSQL();
				dp = (DatePair) cpdc
						.getCondition("DATEPAIR");
			}
		}
	}

	private Vector getFilterData(Vector v) throws Exception {
		Vector result = new Vector();
		if (dp == null)
			return result;

		Hashtable hash;

		HashMap<Date,Double> dataMap = new HashMap<Date,Double>();

		int tmp_contractid=-1;
		String contractname=null;
		String contractcode=null;
		String owner=null;
		String deptname=null;

		for (Iterator it = v.iterator(); it.hasNext();) {
			hash = (Hashtable) it.next();
			
			int contractid=Integer.parseInt(hash.get("CONTRACTID").toString());
			// A change of contract id flushes the previous contract's buckets. The
			// tmp_contractid>0 test skips a flush on the first row, where tmp_contractid is still
			// -1.
			if(contractid!=tmp_contractid&&tmp_contractid>0){
				
				result.add(addSum(contractname,contractcode,owner,deptname, dataMap));
				dataMap = new HashMap<Date,Double>();
			}
			tmp_contractid=contractid;
			
			contractname=hash.get("CONTRACTNAME").toString();//合同名
			contractcode=hash.get("CONTRACTCODE").toString();//合同代码
			owner=hash.get("OWNER").toString();//合同负责人
			deptname=hash.get("DEPTNAME").toString();//所属部门
			
			String startdatestr=hash.get("STARTDATE")==null?"":hash.get("STARTDATE").toString();//计划日期
			
			// Rows without an event date add nothing to any bucket.
			if(startdatestr.length()>0){			
				Date startdate = DateUtil.convertStringToDate(
					"yyyy-MM-dd", startdatestr);
				
					
				Date theDate;
				if (periodlist.equals("2")) {
					theDate = DateUtil2.getFirstDayOfMonth(startdate);
				} else if(periodlist.equals("4")){
					theDate = DateUtil2.getFirstDayOfMonth(startdate);
				} else {
					theDate = DateUtil2.getFirstDayOfWeek(startdate);
				}
				
				//收入额
				double plan=Double.parseDouble(hash.get("PLAN").toString());
				
				//实际额
				double actual=Double.parseDouble(hash.get("ACTUAL").toString());
				// Only events whose plan exceeds the summed actual count, and the whole plan fee
				// is added, not the outstanding part. For example, with plan 100 actual 40 and
				// plan 50 actual 50 in one month, the bucket holds 100.
				if(plan>actual){			
					if(dataMap.get(theDate)!=null){
						plan+=dataMap.get(theDate);
					}
					
					dataMap.put(theDate,new Double(plan));
				}
			}
		
		}
		
		// Flushes the last contract, which the check inside the loop never reaches.
		if(tmp_contractid>0)
			result.add(addSum(contractname,contractcode,owner,deptname, dataMap));

		return result;
	}

	private Hashtable addSum(String contractname,String contractcode,String owner,String deptname, HashMap<Date,Double> bhdmap) {
		Hashtable hash = new Hashtable();
		if (dp == null)
			return hash;
		
		hash.put("CONTRACTNAME", contractname);
		hash.put("CONTRACTCODE", contractcode);
		hash.put("OWNER", owner);
		hash.put("DEPTNAME", deptname);

		int countlen = dateUtil.getWeekCount();//列数
		for (int i = 0; i < countlen; i++) {
			DatePair dp = dateUtil.getWeekDate(i);
			// The lookup only hits when the period start from dateUtil equals, as a Date, the
			// first day computed in getFilterData. A period with no bucket shows an empty string.
			Object obj=bhdmap.get(dp.getStart());
			hash.put("TIMESHEET" + i, (obj==null? "":fmtNumber((Double)obj)));
		}

		return hash;

	}

	/**
	 * Both overloads render two decimal places through NumbersFormat.
	 */
	private String fmtNumber(double d) {
		return NumbersFormat.doubleFormats(new Double(d), 2);
	}

	private String fmtNumber(Double d) {
		return NumbersFormat.doubleFormats(d, 2);
	}

}
