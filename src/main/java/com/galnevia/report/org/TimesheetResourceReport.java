/*
 * Builds a paged timesheet report that lists each user with the hours booked per project or task.
 * The page query picks active users, filtered by the ResCondition. getData left-joins that page to
 * a union of two aggregated sets: hours on ordinary projects and hours on tasks of projects with
 * ISOPITEM 2. getFilterData then turns the flat rows into one group per user, each led by a
 * subtotal row. crtResult must run first, since init and getFilterCond fill the SQL fragments and
 * the date pair that the other methods read.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.Tools;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.TimesheetDateDayCondition;
import com.galnevia.report.condition.TimesheetStatCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TimesheetResourceReport extends AbstractPageReportGenerator {
	/**
	 * Selects users with delflag 0 together with the owner column of the department they are
	 * attached to; getData embeds the paged form of this query under the alias w.
	 */
	protected String getPageBaseSQL() {
		StringBuffer sql = new StringBuffer();
		sql.append("select base.userid,base.username,base.EmployeeCode,dpt.departmentowner deptname")
		.append(" from org_userinfo base, dpt_department dpt where base.delflag=0 ")
		.append(" and dpt.departmentid=base.ATTACHDEPARTMENTID ");
		// rescond is only set by getFilterCond, reached through crtResult; while it is null or
		// empty no extra user filter is added.
		if (rescond!=null) {
			if (rescond.length()>0)
				sql.append(" and ").append(rescond);
		}
		return sql.toString();
	}
	protected String getPageOrderSQL() {
		StringBuffer sql = new StringBuffer();
		sql.append(" order by base.username");
		return sql.toString();
	}
	/**
	 * Repeats the where clause of getPageBaseSQL, rescond included, so the count matches the rows
	 * being paged; the two must be changed together.
	 */
	protected String getPageCountSQL() {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(base.userid) from org_userinfo base, dpt_department dpt where base.delflag=0 ")
		.append(" and dpt.departmentid=base.ATTACHDEPARTMENTID ");
		if (rescond!=null) {
			if (rescond.length()>0)
				sql.append(" and ").append(rescond);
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
		result.setColNameList("resname,rescode,deptname,pjname,pjcode,pjdept,stat,valwork,overwork,totalwork");
		return result;
	}
	
	/**
	 * Filter fragments taken from condlist; each stays null when condlist holds no condition of
	 * that type.
	 */
	private String appcond=null;
	private String rescond=null;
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
	 * use the alias wtd, which both union branches in getData give to wk_timesheetdetail.
	 */
	private void getFilterCond() {
		for (int i = 0; i < condlist.size(); i++){
			if (condlist.get(i) instanceof ResCondition)
				rescond = ((ICondition)condlist.get(i)).makeSQL();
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
	 * In the task branch (pjtype 2) the task name and id fill the projectname and projectid
	 * columns and code and department are empty; a user with no entries still yields one row, with
	 * null project columns and zero hours from nvl.
	 */
	protected Vector getData(String sql) throws Exception {
		StringBuffer sql1 = new StringBuffer();
		// The status label is chosen from submitstate first; approvalstate is only read when
		// submitstate is 1, and any other submitstate gives an empty label.
		sql1.append("select w.userid, w.username resname, w.EmployeeCode rescode, w.deptname deptname, base.projectname pjname, base.projectcode pjcode, base.pjdpt pjdept")
		.append(",(case base.submitstate when 0 then '已保存' when 2 then '已拒绝' when 1 then (case base.approvalstate when 1 then '已审批' else '已提交' end) else '' end) stat")
		.append(",nvl(base.valwork,0) valwork, nvl(base.overwork,0) overwork, nvl(base.valwork+base.overwork,0) totalwork from ")
		.append("(").append(getPageSQL()).append(") w")
		.append(" left join ")
		.append(" (select * from ")
		.append("(select base.userid, pj.projectname, 0 pjtype, pj.projectcode, dpt.departmentowner pjdpt, base.projectid, wtd.submitstate, wtd.approvalstate, sum(wtd.manhour) valwork, sum(wtd.manovertime) overwork from wk_timesheet base, wk_timesheetdetail wtd")
		.append(", pj_baseinfo pj, dpt_department dpt")
		.append(" where wtd.timesheetid=base.timesheetid ");
		// The date and status filters are appended to each union branch on its own, so both
		// branches filter wtd alike; a change to one branch must be made in the other.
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
		// These project filters match those of the page query in TimesheetProjectReport, so
		// ordinary project hours agree between the two reports.
		sql1.append(" and pj.projectid=base.projectid and pj.delflag=0 and pj.type in (0,1) and pj.ISOPITEM <> 2")
		.append(" and dpt.departmentid=pj.DEPARTMENTID")
		.append(" group by base.userid, pj.projectname, pj.projectCode, dpt.departmentowner, base.projectid, wtd.submitstate, wtd.approvalstate")
		.append(" union all ")
		.append(" select base.userid, tk.taskname projectname, 2 pjtype, '' projectcode, '' pjdpt, tk.taskid projectid, wtd.submitstate, wtd.approvalstate, sum(wtd.manhour) valwork, sum(wtd.manovertime) overwork from wk_timesheet base, wk_timesheetdetail wtd")
		.append(", pj_baseinfo pj, tk_baseinfo tk")
		.append(" where wtd.timesheetid=base.timesheetid ");
		if (datecond!=null) {
			if (datecond.length()>0)
				sql1.append(" and ").append(datecond);
		}
		if (appcond!=null && appcond.length()>0) {
			sql1.append(" and ").append(appcond);
		}else{
			sql1.append(" and wtd.submitstate <> -1 and wtd.approvalstate <> -1");
		}
		// Task rows need the timesheet's taskid to belong to the same project. Sorting by userid
		// after username keeps two users of the same name in separate groups, and pjtype puts each
		// user's project rows before the task rows.
		sql1.append(" and pj.projectid=base.projectid and pj.delflag=0 and pj.ISOPITEM=2")
		.append(" and tk.projectid=pj.projectid and tk.taskid=base.taskid")
		.append(" group by base.userid, tk.taskname, tk.taskid, wtd.submitstate, wtd.approvalstate")
		.append(")) base")
		.append(" on base.userid=w.userid")
		.append(" order by w.username,w.userid,base.pjtype, base.projectname");
		
		Vector totalResult = dbm.executeQueryVector3(sql1.toString());
		
		
		totalResult = getFilterData(totalResult);
		return totalResult;
	}
	
	// groups the rows per user, each group preceded by its subtotal row
	private Vector getFilterData(Vector totalResult) throws Exception {
		Vector filterresult = new Vector();
		Vector tmp = new Vector();
		int lastpjid = -1;
		double valsum=0, oversum=0;
		for (int i = 0; i < totalResult.size(); i++) {
			Hashtable aHash = (Hashtable) totalResult.get(i);
			int pjid = Integer.parseInt(aHash.get("USERID").toString());
			// On the first row lastpjid is -1, so a group is started without emitting anything.
			if (pjid!=lastpjid && lastpjid>0) {
				filterresult.addAll(addSum(tmp,valsum, oversum));
				valsum=0; oversum=0;
				tmp=new Vector();
			}
			lastpjid = pjid;
			// The sums take the raw values before the formatted strings below overwrite these
			// keys, so the totals are rounded only once.
			valsum += Double.parseDouble(aHash.get("VALWORK").toString());
			oversum += Double.parseDouble(aHash.get("OVERWORK").toString());
			aHash.put("VALWORK", fmtNumber(Double.parseDouble(aHash.get("VALWORK").toString())));
			aHash.put("OVERWORK", fmtNumber(Double.parseDouble(aHash.get("OVERWORK").toString())));
			aHash.put("TOTALWORK", fmtNumber(Double.parseDouble(aHash.get("TOTALWORK").toString())));
			// Only the first row of a group keeps the user columns; addSum copies them to the
			// subtotal and then blanks that row too.
			if (tmp.size()>=1) {
				aHash.put("RESNAME", "");
				aHash.put("RESCODE", "");
				aHash.put("DEPTNAME", "");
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
	 * empty vector. The subtotal's TOTALWORK is recomputed from the two sums.
	 */
	private Vector addSum(Vector vec, double valsum, double oversum) {
		Vector out=new Vector();
		boolean ishis = false;
		if (vec.size()>=1) {
			Hashtable rowsum=new Hashtable();
			Hashtable firsth = (Hashtable) vec.get(0);
			rowsum.put("RESNAME", firsth.get("RESNAME"));
			rowsum.put("RESCODE", firsth.get("RESCODE"));
			rowsum.put("DEPTNAME", firsth.get("DEPTNAME"));
			rowsum.put("PJNAME", "");
			rowsum.put("PJCODE", "");
			rowsum.put("PJDEPT", "");
			rowsum.put("STAT", "小计");
			rowsum.put("VALWORK", fmtNumber(valsum));
			rowsum.put("OVERWORK", fmtNumber(oversum));
			rowsum.put("TOTALWORK", fmtNumber(valsum+oversum));
			// The first row's PJNAME decides ishis, since a user without entries arrives from the
			// left join as a single row with a null or empty project name.
			if (firsth.get("PJNAME")!=null) {
				if (firsth.get("PJNAME").toString().length()>0)
					ishis=true;
			}
			out.add(rowsum);
			firsth.put("RESNAME", "");
			firsth.put("RESCODE", "");
			firsth.put("DEPTNAME", "");
		}
		// detail rows are only kept when the user has any timesheet entries
		if (ishis) {
			out.addAll(vec);
		}
		return out;
	}
	
	/**
	 * Pattern #.# keeps at most one fraction digit with half-even rounding and drops a zero
	 * fraction, so 7.0 prints as 7; values below 1 lose the leading zero, as in .5.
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
