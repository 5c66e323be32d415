/*
 * Builds a paged report with one row per user assigned to an approved project on an undeleted
 * project, and one column per calendar week holding that user's notebook remark for the week's
 * start date. crtResult() runs init(), which reads the filter conditions into the fields and
 * builds the week list, so it has to run before getData(), whose post-processing reads dp and
 * dateUtil. The page SQL selects the users, getData() left-joins their dated remarks, and
 * getFilterData() folds each user's rows into one Hashtable keyed RESNAME, RESCODE and TIMESHEET0
 * onward.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.StartDateCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProjWorklogReport extends AbstractPageReportGenerator {

	/**
	 * SQL fragment over pb.projectid from a ProjectCondition; while null, no project filter is
	 * appended.
	 */
	private String pjcond = null;

	private String rescond = null;

	private String datecond = null;

	/**
	 * Start and finish of the reporting range, taken from the StartDateCondition; while null,
	 * getFilterData() and addSum() return empty results.
	 */
	private DatePair dp = null;

	private CalendarDateUtil dateUtil = null;

	protected String getPageBaseSQL() {
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select distinct ou.userid,ou.username,ou.EMPLOYEECODE usercode")
				.append(" from pj_assignment base, pj_baseinfo pb, org_userinfo ou where pb.delflag=0 ")
				.append(" and base.projectid=pb.projectid and base.approvalstatus=1 ")
				.append(" and ou.userid=base.userid ");

		if (pjcond != null && pjcond.length() > 0)
			sbSQL.append(" and ").append(pjcond);
		if (rescond != null && rescond.length() > 0)
			sbSQL.append(" and ").append(rescond);

		return sbSQL.toString();
	}

	protected String getPageOrderSQL() {
		StringBuffer sbSQL = new StringBuffer();

		sbSQL.append(" order by ou.username");

		return sbSQL.toString();
	}

	protected String getPageCountSQL() {
		StringBuffer sbSQL = new StringBuffer();

		// Repeats the page query's joins and filters, so the count matches the distinct users that
		// query returns.
		sbSQL.append("select count(distinct base.userid) from pj_assignment base, pj_baseinfo pb, org_userinfo ou where pb.delflag=0 ")
				.append(" and base.projectid=pb.projectid and base.approvalstatus=1");
		sbSQL.append(" and ou.userid=base.userid");

		if (pjcond != null && pjcond.length() > 0)
			sbSQL.append(" and ").append(pjcond);
		if (rescond != null && rescond.length() > 0)
			sbSQL.append(" and ").append(rescond);

		return sbSQL.toString();
	}

	protected IResult crtResult() {

		ListResult result = new ListResult();

		init();

		result
				.setColNameList("resname,rescode" +  getDynCol());
		return result;
	}

	protected Vector getData(String cond) throws Exception {
		StringBuffer sbSQL = new StringBuffer();

		sbSQL.append("select w.userid, w.username resname, w.usercode rescode");
		sbSQL.append(",base.startdate");
		sbSQL.append(",base.remark from ");
		// The paged user list becomes subquery w; the left join keeps users with no remarks, who
		// come back as one row with a null STARTDATE.
		sbSQL.append("(").append(getPageSQL()).append(") w");
		sbSQL
				.append(" left join ")
				.append(
						"(select base.userid, base.remark, to_char(base.startdate,'yyyy-MM-dd') startdate  from comm_notebook base")
				.append(" where base.remark is not null ");
		// datecond only narrows the remark subquery, so a date filter never drops a user from the
		// list.
		if (datecond != null && datecond.length() > 0)
			sbSQL.append(" and ").append(datecond);

		sbSQL.append(") base");
		sbSQL.append(" on base.userid=w.userid");
		// Ordering by userid after username keeps each user's rows contiguous, which
		// getFilterData() needs because it starts a new output row only when USERID changes.
		sbSQL.append(" order by w.username, w.userid, base.startdate");

		return getFilterData(dbm.executeQueryVector3(sbSQL.toString()));
	}

	private void init() {
		getFilterCond();

		List calList = new Tools().getCalList(dbm, 0L);
		dateUtil = new CalendarDateUtil(calList);
		// getDynCol() and addSum() both read getWeekCount() from this object, which keeps the
		// column names and the row keys aligned.
		dateUtil.initWeekDate(dp.getStart(), dp.getFinish());

	}

	/**
	 * Yields one column name per week; with 3 weeks it returns
	 * ",TIMESHEET0,TIMESHEET1,TIMESHEET2", which is appended after resname,rescode.
	 */
	private String getDynCol() {
		StringBuffer sb = new StringBuffer();
		int count = dateUtil.getWeekCount();

		for (int i = 0; i < count; i++) {
			sb.append(",");

			sb.append("TIMESHEET").append(i);
		}

		return sb.toString();

	}

	private void getFilterCond() {
		// If a condition type occurs more than once, the later one overwrites the earlier one.
		for (int i = 0; i < condlist.size(); i++) {
			if (condlist.get(i) instanceof ProjectCondition)
				pjcond = ((ICondition) condlist.get(i)).makeSQL("ID",
						"pb.projectid");
			if (condlist.get(i) instanceof ResCondition)
				rescond = ((ICondition) condlist.get(i)).makeSQL("RESNAME",
						"ou.userid");
			if (condlist.get(i) instanceof StartDateCondition) {
				StartDateCondition datecondition = ((StartDateCondition) condlist
						.get(i));
				datecond = datecondition.makeSQL();
				dp = (DatePair) datecondition.getCondition("DATEPAIR");
			}

		}
	}

	private Vector getFilterData(Vector data) throws Exception {
		Vector res = new Vector();

		if (dp == null)
			return res;
		HashMap sum = new HashMap();
		// -1 means no user collected yet; the olduser > 0 checks keep the first change of user
		// from emitting an empty row.
		int olduser = -1;
		String oldusername = null;
		String oldusercode = null;
		for (Iterator it = data.iterator(); it.hasNext();) {
			Hashtable hm = (Hashtable) it.next();
			int userid = Integer.parseInt(hm.get("USERID").toString());
			String date = null;
			if (userid != olduser) {
				if (olduser > 0) {

					res.add(addSum(oldusername, oldusercode, sum));
					sum = new HashMap();
				}
			}
			olduser = userid;

			oldusername = hm.get("RESNAME").toString();
			oldusercode = hm.get("RESCODE").toString();

			date = hm.get("STARTDATE") == null ? "" : hm.get("STARTDATE")
					.toString();

			// A user without remarks contributes no entries here and still gets a row of empty
			// weekly columns.
			if (date.length() > 0) {

				// Keys are parsed dates, so two remarks on the same day leave only the last one
				// read.
				sum.put(DateUtil.convertStringToDate("yyyy-MM-dd", date), hm
						.get("REMARK").toString());
			}

		}

		// Emits the final user, whose rows end with the data instead of with a change of USERID.
		if (olduser > 0) {

			res.add(addSum(oldusername, oldusercode, sum));
		}

		return res;
	}

	private Hashtable addSum(String username, String usercode, HashMap sum) {
		Hashtable res = new Hashtable();

		if (dp == null)
			return res;

		res.put("RESNAME", username);
		res.put("RESCODE", usercode);

		int count = dateUtil.getWeekCount();

		for (int i = 0; i < count; i++) {

			Object work = null;

			// Lookup is by equality with week i's start date, so a remark dated on that start
			// fills TIMESHEET i, while one dated a day later fills no column.
			work = sum.get(dateUtil.getWeekDate(i).getStart());

			res.put("TIMESHEET" + i, work == null ? "" : work.toString());
		}
		return res;
	}

}
