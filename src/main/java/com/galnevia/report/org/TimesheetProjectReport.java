/*
 * Builds a paged timesheet report that lists each project with the hours its people booked. The
 * page query picks live projects, filtered by the ProjectCondition. getData wraps that page in a
 * left join to per-user, per-state sums of timesheet detail rows. getFilterData then reshapes the
 * flat rows into one group per project, each led by a subtotal row. crtResult must run first:
 * through init and getFilterCond it fills the SQL fragments and the date pair that the other
 * methods read.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.Tools;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.TimesheetDateDayCondition;
import com.galnevia.report.condition.TimesheetStatCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TimesheetProjectReport extends AbstractPageReportGenerator {
	/**
	 * Selects live projects (delflag 0, type 0 or 1, ISOPITEM other than 2) with their
	 * department's owner column as deptname; getData embeds the paged form of this query under the
	 * alias w.
	 */
	protected String getPageBaseSQL() {
		StringBuffer sql = new StringBuffer();
		sql.append("select base.projectid,base.projectname,base.projectcode,dpt.departmentowner deptname")
		.append(" from pj_baseinfo base, dpt_department dpt where base.delflag=0 ")
		.append(" and base.type in (0,1) and base.ISOPITEM <> 2 and dpt.departmentid=base.departmentid ");
		// pjcond is only set by getFilterCond, reached through crtResult; while it is null or
		// empty no extra project filter is added.
		if (pjcond!=null) {
			if (pjcond.length()>0)
				sql.append(" and ").append(pjcond);
		}
		return sql.toString();
	}
	protected String getPageOrderSQL() {
		StringBuffer sql = new StringBuffer();
		sql.append(" order by base.projectname");
		return sql.toString();
	}
	/**
	 * Repeats the where clause of getPageBaseSQL, pjcond included, so the count matches the rows
	 * being paged; the two must be changed together.
	 */
	protected String getPageCountSQL() {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(base.projectid) from pj_baseinfo base, dpt_department dpt where base.delflag=0 ")
		.append(" and base.type in (0,1) and base.ISOPITEM <> 2 and dpt.departmentid=base.departmentid ");
		if (pjcond!=null) {
			if (pjcond.length()>0)
				sql.append(" and ").append(pjcond);
		}
		return sql.toString();
	}
	
	/**
	 * init runs here so the filter fragments and dp exist before any SQL is built; the column list
	 * gives the ten output columns in display order, matching the aliases selected in getData.
	 */
	protected IResult crtResult() {
		ListResult result=new ListResult();
		init();
		result.setColNameList("pjname,pjcode,pjdept,resname,rescode,deptname,stat,valwork,overwork,totalwork");
		return result;
	}
	
	/**
	 * Filter fragments taken from condlist; each stays null when condlist holds no condition of
	 * that type.
	 */
	private String appcond=null;
	private String pjcond=null;
	private String datecond=null;
	private DatePair dp=null;
	private CalendarDateUtil dateUtil=null;
	
	/**
	 * Needs a TimesheetDateDayCondition in condlist: without one dp stays null and dp.getStart()
	 * throws.
	 */
	private void init() {
		getFilterCond();
		
		List calList = new Tools().getCalList(dbm,0);
		dateUtil = new CalendarDateUtil(calList);

		dateUtil.initWeekDate(dp.getStart(), dp.getFinish());
	}

	/**
	 * If condlist holds several conditions of one type, the last one wins; appcond and datecond
	 * are built against the alias wtd, which getData uses for wk_timesheetdetail.
	 */
	private void getFilterCond() {
		for (int i = 0; i < condlist.size(); i++){
			if (condlist.get(i) instanceof ProjectCondition)
				pjcond = ((ICondition)condlist.get(i)).makeSQL();
			if (condlist.get(i) instanceof TimesheetStatCondition)
				appcond = ((ICondition)condlist.get(i)).makeSQL("", "wtd");
			if (condlist.get(i) instanceof TimesheetDateDayCondition){
				TimesheetDateDayCondition tddc = (TimesheetDateDayCondition)condlist.get(i);
				datecond = tddc.makeSQL("DATEPAIR","wtd.timesheetdate");
				this.dp = (DatePair) tddc.getCondition("DATEPAIR");
			}
		}
	}

	/**
	 * A project with no matching entries still yields one row from the left join, with null user
	 * columns and hours turned into 0 by nvl; sums are also grouped by submit and approval state,
	 * so one user can appear several times under a project, once per state pair.
	 */
	protected Vector getData(String sql) throws Exception {
		StringBuffer sql1 = new StringBuffer();
		// The status label is chosen from submitstate first; approvalstate is only read when
		// submitstate is 1, and any other submitstate gives an empty label.
		sql1.append("select w.projectid, w.projectname pjname, w.projectcode pjcode, w.deptname pjdept, base.username resname, base.usercode rescode, base.userdpt deptname")
		.append(",(case base.submitstate when 0 then '已保存' when 2 then '已拒绝' when 1 then (case base.approvalstate when 1 then '已审批' else '已提交' end) else '' end) stat")
		.append(",nvl(base.valwork,0) valwork, nvl(base.overwork,0) overwork, nvl(base.valwork+base.overwork,0) totalwork from ")
		.append("(").append(getPageSQL()).append(") w")
		.append(" left join ")
		.append("(select base.userid, ou.username, ou.EmployeeCode usercode, dpt.departmentowner userdpt, base.projectid, wtd.submitstate, wtd.approvalstate, sum(wtd.manhour) valwork, sum(wtd.manovertime) overwork from wk_timesheet base, wk_timesheetdetail wtd")
		.append(", org_userinfo ou, dpt_department dpt")
		.append(" where wtd.timesheetid=base.timesheetid ");
		if (datecond!=null) {
			if (datecond.length()>0)
				sql1.append(" and ").append(datecond);
		}
		// With no status filter, rows with -1 in either state are left out; a status filter
		// replaces this default entirely.
		if (appcond!=null && appcond.length()>0) {
			sql1.append(" and ").append(appcond);
		}else{
			sql1.append(" and wtd.submitstate <> -1 and wtd.approvalstate <> -1");
		}
		// Ordering by projectid after projectname keeps two projects of the same name apart, which
		// getFilterData needs because it starts a new group whenever the id changes.
		sql1.append(" and ou.userid=base.userid and ou.delflag=0")
		.append(" and dpt.departmentid=ou.ATTACHDEPARTMENTID")
		.append(" group by base.userid, ou.username, ou.EmployeeCode, dpt.departmentowner, base.projectid, wtd.submitstate, wtd.approvalstate) base")
		.append(" on base.projectid=w.projectid")
		.append(" order by w.projectname,w.projectid,base.username");
		
		Vector totalResult = dbm.executeQueryVector3(sql1.toString());
		totalResult = getFilterData(totalResult);
		return totalResult;
	}
	
	// groups the rows per project, each group preceded by its subtotal row
	private Vector getFilterData(Vector totalResult) throws Exception {
		Vector filterresult = new Vector();
		Vector tmp = new Vector();
		int lastpjid = -1;
		double valsum=0, oversum=0;
		// Example: rows P1/u1 (3, 1), P1/u2 (2.5, 0) and P2 with no entries (0, 0) give a P1
		// subtotal of 5.5, 1, 6.5, then u1 and u2 with blank project columns, then a lone P2
		// subtotal of 0, 0, 0.
		for (int i = 0; i < totalResult.size(); i++) {
			Hashtable aHash = (Hashtable) totalResult.get(i);
			int pjid = Integer.parseInt(aHash.get("PROJECTID").toString());
			// On the first row lastpjid is -1, so a group is started without emitting anything.
			if (pjid!=lastpjid && lastpjid>0) {
				filterresult.addAll(addSum(tmp,valsum, oversum));
				valsum=0; oversum=0;
				tmp=new Vector();
			}
			lastpjid = pjid;
			// The sums take the raw values before these keys are overwritten with formatted
			// strings below, so the totals are rounded only once.
			valsum += Double.parseDouble(aHash.get("VALWORK").toString());
			oversum += Double.parseDouble(aHash.get("OVERWORK").toString());
			
			aHash.put("VALWORK", fmtNumber(Double.parseDouble(aHash.get("VALWORK").toString())));
			aHash.put("OVERWORK", fmtNumber(Double.parseDouble(aHash.get("OVERWORK").toString())));
			aHash.put("TOTALWORK", fmtNumber(Double.parseDouble(aHash.get("TOTALWORK").toString())));
			// Only the first row of a group keeps the project columns; addSum copies them to the
			// subtotal and then blanks that row too.
			if (tmp.size()>=1) {
				aHash.put("PJNAME", "");
				aHash.put("PJCODE", "");
				aHash.put("PJDEPT", "");
			}
			tmp.add(aHash);
		}
		// Emits the last open group; with no rows at all the result is empty.
		if (lastpjid>0) {
			filterresult.addAll(addSum(tmp,valsum, oversum));
		}
		return filterresult;
	}
	
	/**
	 * Returns the subtotal row, then the group's rows when ishis is true; an empty group gives an
	 * empty vector. The subtotal's TOTALWORK is recomputed from the two sums, not added up from
	 * each row's TOTALWORK.
	 */
	private Vector addSum(Vector vec, double valsum, double oversum) {
		Vector out=new Vector();
		boolean ishis = false;
		if (vec.size()>=1) {
			Hashtable rowsum=new Hashtable();
			Hashtable firsth = (Hashtable) vec.get(0);
			rowsum.put("PJNAME", firsth.get("PJNAME"));
			rowsum.put("PJCODE", firsth.get("PJCODE"));
			rowsum.put("PJDEPT", firsth.get("PJDEPT"));
			rowsum.put("RESNAME", "");
			rowsum.put("RESCODE", "");
			rowsum.put("DEPTNAME", "");
			rowsum.put("STAT", "小计");
			rowsum.put("VALWORK", fmtNumber(valsum));
			rowsum.put("OVERWORK", fmtNumber(oversum));
			rowsum.put("TOTALWORK", fmtNumber(valsum+oversum));
			// The first row's RESNAME decides ishis, since a project without entries arrives from
			// the left join as a single row with a null or empty user name.
			if (firsth.get("RESNAME")!=null) {
				if (firsth.get("RESNAME").toString().length()>0)
					ishis=true;
			}
			out.add(rowsum);
			firsth.put("PJNAME", "");
			firsth.put("PJCODE", "");
			firsth.put("PJDEPT", "");
		}
		// detail rows are only kept when the project has any timesheet entries
		if (ishis) {
			out.addAll(vec);
		}
		return out;
	}
	
	/**
	 * Pattern #.# keeps at most one fraction digit with half-even rounding and drops a zero
	 * fraction, so 6.0 prints as 6 and 2.25 as 2.2; values below 1 lose the leading zero, as in
	 * .5.
	 */
	private final DecimalFormat df1  = new DecimalFormat("#.#");
	
	private String fmtNumber(double pm)
    {
        return df1.format(pm);
    }
	
	private String fmtNumber(long pm)
    {
        return df1.format(pm);
    }
	
	private String fmtNumber(int pm)
    {
        return df1.format(pm);
    }
}
