/*
 * Produces a paged monthly table per department showing project work (pjtswork) as a percentage of
 * calendar work. init reads the department and date conditions and builds monthly periods, and
 * crtResult names one TIMESHEET column per month. getData left-joins the current page of
 * departments to res_mon_his_load sums for the users attached to each department. getFilterData
 * then indents names by hierarchy level and collapses each department's rows into one row that
 * addSum fills with percentages.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ResLoadDateCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 部门人力资源负荷统计表
 * 
 */
public class DeptMonthResGSZBReport extends AbstractPageReportGenerator {

	/**
	 * Department SQL fragment, used both in the outer page query and in the load subquery, where
	 * the department table is also aliased as base.
	 */
	private String dptcond = null;

	/**
	 * Date fragment built against rl.startdate, so it restricts load rows inside the subquery
	 * only.
	 */
	private String datecond = null;

	/**
	 * Date range that init dereferences, so a ResLoadDateCondition must be present in condlist
	 * before crtResult.
	 */
	private DatePair dp = null;

	private CalendarDateUtil dateUtil = null;

	private final DecimalFormat df1 = new DecimalFormat("#.#");

	@Override
	protected String getPageBaseSQL() {

		StringBuffer ocond = new StringBuffer();
		ocond
				.append("select base.departmentid,base.sequencekey,base.departmentname")
				.append(
						",nvl((select ou.username from org_userinfo ou, dpt_departmentaccess a,")
				.append(
						" org_role r where a.departmentid=base.departmentid and r.roleid=a.roleid")
				.append(
						" and r.principal=1 and ou.userid=a.userid), '') owner ").append(
						" from dpt_department base where base.delflag=0");

		if (dptcond != null && dptcond.length() > 0) {
			ocond.append(" and ").append(dptcond);
		}

		return ocond.toString();
	}

	protected String getPageOrderSQL() {

		StringBuffer ocond = new StringBuffer();
		ocond.append(" order by base.sequencekey");
		return ocond.toString();
	}

	protected String getPageCountSQL() {

		StringBuffer querysql = new StringBuffer();
		querysql
				.append("select count(base.departmentid) from dpt_department base where base.delflag=0");
		if (dptcond != null && dptcond.length() > 0) {
			querysql.append(" and ").append(dptcond);
		}

		return querysql.toString();
	}

	protected IResult crtResult() {
		ListResult result = new ListResult();
		init();
		result.setColNameList("deptname,owner" + getDynCol());
		return result;
	}

	protected Vector getData(String sql) throws Exception {

		StringBuffer querysql = new StringBuffer();
		querysql
				.append("select w.departmentid, w.sequencekey, w.departmentname deptname, w.owner, base.startdate");
		// nvl gives zeros where sums are missing, so the later Double.parseDouble calls never meet
		// null.
		querysql
				.append(",nvl(base.timework,0) timework,"
						+ " nvl(base.calwork,0) calwork"
						+ " from ")
				.append("(").append(getPageSQL()).append(") w");

		// timework here is the sum of pjtswork, not timesheet work, grouped per department and
		// load start date over users who are not deleted and are attached to that department.
		querysql
				.append(" left join ")
				.append("(select base.departmentid, to_char(rl.startdate,'yyyy-MM-dd') startdate,"
						+ " sum(rl.pjtswork) timework, sum(rl.calendarwork) calwork"
						+ " from res_mon_his_load rl, org_userinfo ou, dpt_department base")
				.append(" where base.delflag = 0 ");
		if (dptcond != null && dptcond.length() > 0) {
			querysql.append(" and ").append(dptcond);
		}
		querysql.append(" and rl.userid = ou.userid");
		if (datecond != null && datecond.length() > 0) {
			querysql.append(" and ").append(datecond);
		}

		querysql.append(" and ou.delflag=0");
		querysql.append(" and ou.ATTACHDEPARTMENTID=base.departmentid");

		querysql.append(
				" group by base.departmentid, rl.startdate)")
				.append(" base").append(" on base.departmentid=w.departmentid");
		// Ordering by sequencekey keeps the tree order and keeps each department's rows adjacent,
		// which getFilterData needs.
		querysql.append(" order by w.sequencekey, base.startdate");
		return getFilterData(dbm.executeQueryVector3(querysql.toString()));
	}

	private void init() {

		getFilterCond();
		List calList = new Tools().getCalList(dbm, 0L);
		dateUtil = new CalendarDateUtil(calList);
		// Periods are always months here.
		dateUtil.initMonthDate(dp.getStart(), dp.getFinish(), false);
		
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

		for (int i = 0; i < condlist.size(); i++) {

			if (condlist.get(i) instanceof DeptCondition) {
				dptcond = ((ICondition) condlist.get(i)).makeSQL();
			}

			if (condlist.get(i) instanceof ResLoadDateCondition) {

				ResLoadDateCondition rldc = (ResLoadDateCondition) condlist
						.get(i);
				datecond = rldc.makeSQL("", "rl.startdate");
				dp = (DatePair) rldc
						.getCondition("DATEPAIR");
			}
		}
	}

	private Vector getFilterData(Vector v) throws Exception {

		Vector result = new Vector();

		Hashtable hash;
		// 上一部门的记录
		Hashtable lastHash = new Hashtable();

		int tmp_deptid = -1;

		HashMap<String,String> dataMap = new HashMap<String,String>();

		for (Iterator it = v.iterator(); it.hasNext();) {
			hash = (Hashtable) it.next();

			int deptid = Integer.parseInt(hash.get("DEPARTMENTID").toString());
			String deptname = hash.get("DEPTNAME").toString();
			// 部门代码
			String sequencekey = hash.get("SEQUENCEKEY").toString();
			// Four characters of sequencekey make one level, and the top level gets no indent. An
			// 8-character key gives level 1, so four spaces precede the name.
			int level = (sequencekey.length() / 4) - 1;

			StringBuffer newName = new StringBuffer();
			for (int i = 0; i < level; i++) {
				newName.append("    ");
			}
			newName.append(deptname);
			hash.put("DEPTNAME", newName.toString());

			// A new department id flushes the buckets of the previous one. The tmp_deptid>0 test
			// skips the first row, since tmp_deptid begins at -1.
			if (deptid != tmp_deptid && tmp_deptid > 0) {

				Vector addvt = null;

				addvt = addSum(lastHash, dataMap);

				result.addAll(addvt);
				dataMap = new HashMap<String,String>();
			}

			tmp_deptid = deptid;
			// Rows of one department share name and owner, so the latest row serves as the
			// template for addSum.
			lastHash = hash;

			//项目工时
			double pjtwork=Double.parseDouble(hash.get("TIMEWORK").toString());
			//有效日历工时
			double calwork=Double.parseDouble(hash.get("CALWORK").toString());
			// Maps each load start date text to a percentage. For example, 40 project hours over
			// 160 calendar hours give "25%", and zero calendar work gives "-".
			dataMap.put(hash.get("STARTDATE").toString(),calwork==0?"-":fmtNumber(pjtwork*100/calwork)+"%");

		}

		// Emits the last department, which the loop never flushes.
		if (tmp_deptid > 0) {
			Vector avt = addSum(lastHash, dataMap);
			result.addAll(avt);

		}
		return result;
	}

	private Vector addSum(Hashtable hash, HashMap bhdmap)
	{
		Vector result = new Vector();

		// An empty template yields an empty vector, so nothing reaches the result.
		if (hash.size() >= 1) {
			int countlen = dateUtil.getWeekCount();// 列数
			for (int i = 0; i < countlen; i++) {

				DatePair dp = dateUtil.getWeekDate(i);
				hash.put("TIMESHEET" + i, getBHD(dp, bhdmap));
			}

			result.add(hash);

		}
		return result;
	}

	private String getBHD(DatePair dp, HashMap bhdmap) {

		// A cell is filled only when convertDateToString2 renders the period start exactly as the
		// query's yyyy-MM-dd text. Otherwise it stays empty.
		Object obj=bhdmap.get(DateUtil.convertDateToString2(dp.getStart()));
		if(obj!=null){
			return obj.toString();
		}
		return"";
	}

	/**
	 * "#.#" keeps at most one decimal and drops a zero fraction, so 25.0 gives "25" and 33.333
	 * gives "33.3".
	 */
	private String fmtNumber(double d) {
		return df1.format(d);
	}

	private String fmtNumber(long l) {
		return df1.format(l);
	}

	private String fmtNumber(int i) {
		return df1.format(i);
	}

}
