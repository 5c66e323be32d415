/*
 * Builds a paged per-person workload report: non-deleted users are listed with their department
 * and resource type, then left-joined to load figures summed per user and start date from a weekly
 * or monthly history table, and ratio columns are computed in Java. crtResult must run before the
 * SQL builders, since its init call reads condlist and sets rescond, datecond and periodlist.
 * getData wraps the page query from getPageSQL, runs it through dbm, and passes every row to
 * getFilterData for the derived values.
 */
package com.galnevia.report.org;

import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.ResLoadDateCondition;
import com.galnevia.report.condition.TimescaleCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ResPerfViewReport extends AbstractPageReportGenerator {

	/**
	 * Monthly history table is the default when no TimescaleCondition is supplied.
	 */
	private String periodlist = "res_mon_his_load";

	private String rescond = null;

	private String datecond = null;

	/**
	 * Keeps at most one decimal and drops a trailing zero, so 12.34 becomes "12.3" and 5.0 becomes
	 * "5".
	 */
	private final DecimalFormat df1 = new DecimalFormat("#.#");

	protected String getPageBaseSQL() {
		StringBuffer sbSQL = new StringBuffer();

		sbSQL
				.append(
						"select base.userid,base.username,dpt.departmentowner deptname")
				.append(
						",nvl((select rs.name from cfg_resourcetype rs where rs.resourcetypeid=base.resourcetypeid),'') restype ")
				.append(
						" from org_userinfo base, dpt_department dpt where base.delflag=0");
		// The resource filter is appended as raw SQL and must refer to the user table through the
		// alias base.
		if (rescond != null && rescond.length() > 0)
			sbSQL.append(" and ").append(rescond);

		sbSQL
				.append(
						" and dpt.departmentid=base.ATTACHDEPARTMENTID");

		return sbSQL.toString();
	}

	protected String getPageOrderSQL() {
		StringBuffer sbSQL = new StringBuffer();

		sbSQL.append(" order by base.username");

		return sbSQL.toString();
	}

	protected String getPageCountSQL() {
		StringBuffer sbSQL = new StringBuffer();

		// Uses the same filter and join as getPageBaseSQL so the total row count matches the paged
		// list.
		sbSQL.append("select count(base.userid) from org_userinfo base, dpt_department dpt where base.delflag=0");

		if (rescond != null && rescond.length() > 0)
			sbSQL.append(" and ").append(rescond);

		sbSQL.append(" and dpt.departmentid=base.ATTACHDEPARTMENTID");
		return sbSQL.toString();
	}

	protected IResult crtResult() {

		ListResult result = new ListResult();

		// Loads the filter fields here, before any SQL builder reads them.
		init();

		result
				.setColNameList("resname,deptname,restype,calwork,assignwork,timework,pjtswork"
						+ ",commonwork,misswork,bhd,gszb,gzfh,gsxn");
		return result;
	}

	protected Vector getData(String cond) throws Exception {
		StringBuffer sbSQL = new StringBuffer();

		sbSQL
				.append(
						"select w.userid, w.username resname, w.deptname, w.restype, base.startdate")
				.append(",nvl(base.timework,0) timework, nvl(base.calwork,0) calwork ")
				.append(",nvl(base.assignwork,0) assignwork, nvl(base.pjtswork,0) pjtswork ");
		sbSQL.append(" from ");
		// The left join keeps users with no load rows in the range; nvl then turns their missing
		// sums into 0.
		sbSQL.append("(").append(getPageSQL()).append(") w");
		sbSQL
				.append(" left join ")
				.append(
						"(select rl.userid, to_char(rl.startdate,'yyyy-MM-dd') startdate, ")
				.append(
						"sum(rl.timesheetwork) timework, sum(rl.calendarwork) calwork, sum(rl.assignwork) assignwork, sum(rl.pjtswork) pjtswork from ")
				.append(periodlist)
				.append(" rl, org_userinfo base").append(
						" where base.delflag = 0 ");
		if (rescond != null && rescond.length() > 0)
			sbSQL.append(" and ").append(rescond);
		sbSQL.append(" and rl.userid = base.userid");
		if (datecond != null && datecond.length() > 0)
			sbSQL.append(" and ").append(datecond);

		// Grouping by start date yields one row per user per week or month, not one total per
		// user.
		sbSQL.append(" group by rl.userid, rl.startdate) base");
		sbSQL.append(" on base.userid=w.userid");
		// Sorting by name, id and date keeps each user's periods together in date order.
		sbSQL.append(" order by w.username, w.userid, base.startdate");
		return getFilterData(dbm.executeQueryVector3(sbSQL.toString()));
	}

	private void init() {
		getFilterCond();
	}

	/**
	 * If several conditions of one type are present, the last one in condlist wins. A PERIOD of
	 * "1" or the weekly table name selects weekly data; anything else, including null, selects
	 * monthly.
	 */
	private void getFilterCond() {
		for (int i = 0; i < condlist.size(); i++) {
			if (condlist.get(i) instanceof ResCondition)
				rescond = ((ICondition) condlist.get(i)).makeSQL();
			if (condlist.get(i) instanceof ResLoadDateCondition)
				datecond = ((ResLoadDateCondition) condlist.get(i)).makeSQL(
						"", "rl.startdate");
			if (condlist.get(i) instanceof TimescaleCondition) {
				String period = (String) ((TimescaleCondition) condlist.get(i))
						.getCondition("PERIOD");

				if ("1".equalsIgnoreCase(period)
						|| "res_week_his_load".equalsIgnoreCase(period))
					periodlist = "res_week_his_load";
				else
					periodlist = "res_mon_his_load";
			}

		}
	}

	private Vector getFilterData(Vector data) throws Exception {
		Vector res = new Vector();
		for (Iterator it = data.iterator(); it.hasNext();) {
			Hashtable hm = (Hashtable) it.next();
			int userid = Integer.parseInt(hm.get("USERID").toString());

			double timework = Double.parseDouble(hm.get("TIMEWORK").toString());
			double calwork = Double.parseDouble(hm.get("CALWORK").toString());
			double assignwork = Double.parseDouble(hm.get("ASSIGNWORK")
					.toString());
			double pjtswork = Double.parseDouble(hm.get("PJTSWORK").toString());

			double commonwork = timework - pjtswork;
			// Shortfall is clamped at zero: calwork 40 and timework 32 give 8, while timework 45
			// gives 0.
			double misswork = timework > calwork ? 0 : calwork - timework;
			hm.put("COMMONWORK", fmtNumber(commonwork));
			hm.put("MISSWORK", fmtNumber(misswork));

			// A zero calwork yields "-" instead of dividing by zero; timework 32 over calwork 40
			// gives "80%".
			hm.put("BHD", calwork == 0 ? "-" : fmtNumber(timework * 100
					/ calwork)
					+ "%");

			hm.put("GSZB", calwork == 0 ? "-" : fmtNumber(pjtswork * 100
					/ calwork)
					+ "%");

			hm.put("GZFH", calwork == 0 ? "-" : fmtNumber(assignwork * 100
					/ calwork)
					+ "%");

			// This ratio divides by project work rather than calendar work, so it has its own zero
			// guard.
			hm.put("GSXN", pjtswork == 0 ? "-" : fmtNumber(assignwork * 100
					/ pjtswork)
					+ "%");

			// The row Hashtable is modified in place and reused in the result.
			res.add(hm);
		}

		return res;
	}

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
