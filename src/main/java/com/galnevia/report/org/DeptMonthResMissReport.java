/*
 * Builds a paged department report of monthly attendance shortfall, with one row per department
 * and one percentage column per period. crtResult calls init, which reads the department and date
 * conditions into fields and builds the period table. getData then queries per-period work sums,
 * and getFilterData folds them into one row per department, using addSum and getBHD to fill each
 * period column. getData and addSum read the fields that init sets, so crtResult must run first.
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

public class DeptMonthResMissReport extends AbstractPageReportGenerator {

	/**
	 * SQL fragment from the DeptCondition, appended to the base, count and data queries; null or
	 * empty means no department filter.
	 */
	private String dptcond = null;
	private String datecond = null;
	/**
	 * Report date range taken from the ResLoadDateCondition; init dereferences it, so that
	 * condition must be in condlist before crtResult runs.
	 */
	private DatePair dp = null;
	
	/**
	 * Period table built in init; its period count sets how many TIMESHEETi columns exist and how
	 * many addSum fills.
	 */
	private CalendarDateUtil dateUtil = null;
	
	/**
	 * Formats with at most one decimal place, so 25.0 prints as 25 and 12.34 as 12.3.
	 */
	private final DecimalFormat df1 = new DecimalFormat("#.#");

	/**
	 * Each department's owner is the user holding a role with principal flag 1 in that
	 * department's access list, or empty when there is none.
	 */
	protected String getPageBaseSQL(){
		StringBuffer buffer = new StringBuffer();

		buffer.append("select base.departmentid,base.sequencekey,base.departmentname,");
		buffer.append("nvl((select ou.username from org_userinfo ou, dpt_departmentaccess a, org_role r where ");
		buffer.append("a.departmentid=base.departmentid and r.roleid=a.roleid and r.principal=1 and ou.userid=a.userid), '') owner ");
		buffer.append(" from dpt_department base where base.delflag=0");
		if(dptcond!=null && dptcond.length()>0){
			buffer.append(" and ").append(dptcond);
		}

		return buffer.toString();
	}
	
	@Override
	protected String getPageOrderSQL() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" order by base.sequencekey");
		return buffer.toString();
	}	
	
	/**
	 * Uses the same department filter as getPageBaseSQL so the count matches the rows being paged.
	 */
	protected String getPageCountSQL() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("select count(base.departmentid) from dpt_department base where base.delflag=0");
		if(dptcond!=null && dptcond.length()>0){
			buffer.append(" and ").append(dptcond);
		}

		return buffer.toString();
	}

	protected IResult crtResult(){
		ListResult clr = new ListResult();

		// init must run before setColNameList because getDynCol reads the period count from
		// dateUtil.
		init();

		clr.setColNameList("deptname,owner" + getDynCol());

		return clr;
	}

	/**
	 * Left-joins each department to per-period sums of timesheet and calendar work for non-deleted
	 * users attached directly to it; ordering by sequencekey then startdate keeps a department's
	 * rows adjacent, which getFilterData needs to group them.
	 */
	protected Vector getData(String condi) throws Exception{
		StringBuffer buffer = new StringBuffer();
		buffer.append("select w.departmentid, w.sequencekey, w.departmentname deptname, w.owner, base.startdate");
		buffer.append(",nvl(base.timework,0) timework, nvl(base.calwork,0) calwork from ");
		buffer.append("(");
		buffer.append(getPageSQL());
		buffer.append(") w");
		buffer.append(" left join ");
		// base where
		buffer.append("(select base.departmentid, to_char(rl.startdate,'yyyy-MM-dd') startdate, ");
		buffer.append("sum(rl.timesheetwork) timework, sum(rl.calendarwork) calwork from ");
		buffer.append("res_mon_his_load rl, org_userinfo ou, dpt_department base");
		// 部门所有用户共享的条件
		buffer.append(" where base.delflag = 0 ");
		if(dptcond!=null && dptcond.length()>0){
			buffer.append(" and ").append(dptcond);
		}
		// 用户普通条件
		buffer.append(" and rl.userid = ou.userid");
		if(datecond!=null && datecond.length()>0){
			buffer.append(" and ").append(datecond);
		}
		
		buffer.append(" and ou.delflag=0");
		// 只是这个部门
		buffer.append(" and ou.ATTACHDEPARTMENTID=base.departmentid");
		// 基本数据
		buffer.append(" group by base.departmentid, rl.startdate) base");
		buffer.append(" on base.departmentid=w.departmentid");
		buffer.append(" order by w.sequencekey, base.startdate");

		Vector mv = dbm.executeQueryVector3(buffer.toString());
		
		return getFilterData(mv);
	}
	
	/**
	 * 准备时间块数据
	 *
	 */
	private void init(){
		getFilterCond();

		List cal_list = (new Tools()).getCalList(dbm, 0L);
		dateUtil = new CalendarDateUtil(cal_list);

		dateUtil.initMonthDate(dp.getStart(), dp.getFinish(), false);				
	}
	
	/**
	 * Three periods give ",TIMESHEET0,TIMESHEET1,TIMESHEET2"; the leading comma joins it onto
	 * "deptname,owner".
	 */
	private String getDynCol(){
		StringBuffer buffer = new StringBuffer();
		int s = dateUtil.getWeekCount();
		for(int i=0; i<s; i++){
			buffer.append(",");
			buffer.append("TIMESHEET").append(i);
		}
		return buffer.toString();		
	}	

	/**
	 * 取得过滤条件
	 *
	 */
	private void getFilterCond(){
		// If several conditions of one kind are present, the last one wins.
		for (int i = 0; i < condlist.size(); i++) {
			if(condlist.get(i) instanceof DeptCondition){
				dptcond = ((ICondition)condlist.get(i)).makeSQL();
			}
			if(condlist.get(i) instanceof ResLoadDateCondition){
				ResLoadDateCondition tmp = (ResLoadDateCondition) condlist.get(i);
				// The date filter is rendered against rl.startdate, the alias used inside
				// getData's subquery.
				datecond = tmp.makeSQL("", "rl.startdate");
				dp = (DatePair)tmp.getCondition("DATEPAIR");
			}
		}
	}
	
	/**
	 * For each row it indents the name and records the miss percentage under its startdate in
	 * summ; when the department id changes it flushes the previous department's last row, with the
	 * collected percentages, through addSum.
	 */
	private Vector getFilterData(Vector v)throws Exception{
		Vector rtn = new Vector();
		Iterator it = v.iterator();
		
		int deptid, p_deptid = -1;
		Hashtable h = new Hashtable();
		Hashtable h_old = new Hashtable();
		HashMap summ = new HashMap();
		
		while(it.hasNext()){
			h = (Hashtable)it.next();
			
			deptid = Integer.parseInt(h.get("DEPARTMENTID").toString());
			String deptname = h.get("DEPTNAME").toString();
			// Each four characters of sequencekey is one tree level, so a 12-character key gives
			// level 2 and eight spaces of indent.
			int level = h.get("SEQUENCEKEY").toString().length()/4 - 1;
			
			StringBuffer nb = new StringBuffer();
			for(int i=0; i<level; i++){
				nb.append("    ");
			}
			nb.append(deptname);
			h.put("DEPTNAME", nb.toString());

			// p_deptid starts at -1 so the first row never triggers a flush.
			if(deptid != p_deptid && p_deptid > 0){
				rtn.addAll(addSum(h_old, summ));
				summ = new HashMap();
			}
			p_deptid = deptid;
			h_old = h;
			double timeWork = Double.parseDouble(h.get("TIMEWORK").toString());
			double calWork = Double.parseDouble(h.get("CALWORK").toString());
			
			// Shortfall of timesheet against calendar work: timeWork 120 and calWork 160 give
			// 40*100/160 = "25%"; timeWork at or above calWork gives "0%", and calWork 0 gives
			// "-".
			summ.put(h.get("STARTDATE").toString(), 
				(calWork == 0) ? "-" : (fmtNumber((timeWork < calWork) ? ((calWork - timeWork) * 100) / calWork : 0) + "%"));
		}

		// Flushes the final department, since no id change follows it.
		if(p_deptid > 0){
			rtn.addAll(addSum(h_old, summ));
		}
				
		return rtn;
	}
	
	/**
	 * Adds one TIMESHEETi cell per period to the department's last row and returns it in a
	 * one-element vector, or an empty vector when the row is empty.
	 */
	private Vector addSum(Hashtable ht, HashMap summ){
		int s;
		Vector rtn = new Vector();

		if(ht.size() >= 1){
			s = dateUtil.getWeekCount();
			for(int i=0; i<s; i++){
				ht.put("TIMESHEET"+i, getBHD(dateUtil.getWeekDate(i), summ));
			}
			rtn.add(ht);
		}
		
		return rtn;
	}
	
	/**
	 * A hit needs convertDateToString2 to give the same text as the SQL's 'yyyy-MM-dd' startdate;
	 * periods without data yield an empty string.
	 */
	private String getBHD(DatePair dp, HashMap summ){
		Object r = summ.get(DateUtil.convertDateToString2(dp.getStart()));
		String s = "";
		if(r != null){
			s = r.toString();
		}

		return s;
	}

	private String fmtNumber(double d){
		return df1.format(d);
	}

	private String fmtNumber(long d){
		return df1.format(d);
	}

	private String fmtNumber(int d){
		return df1.format(d);
	}	
}
