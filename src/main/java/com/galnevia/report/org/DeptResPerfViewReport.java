/*
 * Builds a paged department performance report with one row per department and period, covering
 * users in the department and all its sub-departments. crtResult calls init, which reads the
 * department, date and timescale conditions into fields. getData uses them to choose the weekly or
 * monthly load table and to filter the query. getFilterData then indents names and adds derived
 * ratio columns to each row.
 */
package com.galnevia.report.org;

import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ResLoadDateCondition;
import com.galnevia.report.condition.TimescaleCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class DeptResPerfViewReport extends AbstractPageReportGenerator {

	/**
	 * Load table spliced directly into getData's SQL; it defaults to the monthly table, and
	 * getFilterCond only switches it between the weekly and monthly table names.
	 */
	private String periodlist = "res_mon_his_load";
	private String dptcond = null;
	private String datecond = null;
	
	/**
	 * One-decimal format shared by the fmtNumber overloads, e.g. 12.34 prints as 12.3.
	 */
	private final DecimalFormat df1 = new DecimalFormat("#.#");

	/**
	 * usernum counts distinct non-deleted users attached to any non-deleted department whose
	 * sequencekey starts with this department's key, i.e. the department and its whole subtree.
	 */
	protected String getPageBaseSQL(){
		StringBuffer buffer = new StringBuffer();

		buffer.append("select base.departmentid,base.sequencekey,base.departmentname,");
		buffer.append("(select count(distinct ou.userid) from org_userinfo ou where ou.delflag=0 and ou.ATTACHDEPARTMENTID in ");
		buffer.append("(select d.departmentid from dpt_department d where d.delflag=0 and substr(d.sequencekey,1,length(base.sequencekey))=base.sequencekey)) usernum ");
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
	 * Same department filter as getPageBaseSQL, so the count matches the paged rows.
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

		// init fills dptcond, datecond and periodlist, which getPageBaseSQL, getPageCountSQL and
		// getData read.
		init();

		clr.setColNameList("deptname,resnum,calwork,assignwork,timework,pjtswork,commonwork,misswork,bhd,gszb,gzfh,gsxn");

		return clr;
	}

	/**
	 * Left-joins each department to per-period sums of timesheet, calendar, assigned and project
	 * work over its subtree's users, so a parent's figures include its children's.
	 */
	protected Vector getData(String condi) throws Exception{
		StringBuffer buffer = new StringBuffer();
		buffer.append("select w.departmentid, w.sequencekey, w.departmentname deptname, w.usernum resnum, base.startdate");
		buffer.append(",nvl(base.timework,0) timework, nvl(base.calwork,0) calwork ");
		buffer.append(",nvl(base.assignwork,0) assignwork, nvl(base.pjtswork,0) pjtswork ");
		buffer.append(" from ");
		buffer.append("(");
		buffer.append(getPageSQL());
		buffer.append(") w");
		buffer.append(" left join ");
		// base where
		buffer.append("(select base.departmentid, to_char(rl.startdate,'yyyy-MM-dd') startdate, ");
		buffer.append("sum(rl.timesheetwork) timework, sum(rl.calendarwork) calwork, sum(rl.assignwork) assignwork, sum(rl.pjtswork) pjtswork from ");
		buffer.append(periodlist);
		buffer.append(" rl, org_userinfo ou, dpt_department base");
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
		// 包含这个团队及其以下团队
		buffer.append(" and ou.ATTACHDEPARTMENTID in (select d.departmentid from dpt_department d where d.delflag=0 and substr(d.sequencekey,1,length(base.sequencekey))=base.sequencekey)");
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
				datecond = tmp.makeSQL("", "rl.startdate");
			}
			// PERIOD "1" or the weekly table name selects weekly data, and "2" or the monthly name
			// selects monthly; any other value leaves the current table.
			if(condlist.get(i) instanceof TimescaleCondition){
				TimescaleCondition tmp = (TimescaleCondition) condlist.get(i);
				String period = (String) tmp.getCondition("PERIOD");
				if(period.equalsIgnoreCase("1") || period.equalsIgnoreCase("res_week_his_load")){
					periodlist = "res_week_his_load";
				}else if(period.equalsIgnoreCase("2") || period.equalsIgnoreCase("res_mon_his_load")){
					periodlist = "res_mon_his_load";
				}
			}
		}
	}
	
	/**
	 * Emits every query row, one per department and period, after indenting the name and adding
	 * derived columns.
	 */
	private Vector getFilterData(Vector v)throws Exception{
		Vector rtn = new Vector();
		Iterator it = v.iterator();
		
		Hashtable h = new Hashtable();
		
		while(it.hasNext()){
			h = (Hashtable)it.next();
			
			int deptid = Integer.parseInt(h.get("DEPARTMENTID").toString());
			String deptname = h.get("DEPTNAME").toString();
			// Each four characters of sequencekey is one tree level, so a 12-character key indents
			// by eight spaces.
			int level = h.get("SEQUENCEKEY").toString().length()/4 - 1;
			
			StringBuffer nb = new StringBuffer();
			for(int i=0; i<level; i++){
				nb.append("    ");
			}
			nb.append(deptname);
			h.put("DEPTNAME", nb.toString());

			// Example: calWork 160, timeWork 152, pjtsWork 120 and assignWork 96 give COMMONWORK
			// 32, MISSWORK 8, BHD 95%, GSZB 75%, GZFH 60% and GSXN 80%.
			double timeWork = Double.parseDouble(h.get("TIMEWORK").toString());
			double calWork = Double.parseDouble(h.get("CALWORK").toString());
			double assignWork = Double.parseDouble(h.get("ASSIGNWORK").toString());
			// The three calWork ratios show "-" when calWork is 0, and GSXN shows "-" when
			// pjtsWork is 0, which avoids dividing by zero; MISSWORK is held at 0 when timeWork
			// exceeds calWork.
			double pjtsWork = Double.parseDouble(h.get("PJTSWORK").toString());
			// 入账工时
			h.put("COMMONWORK", fmtNumber(timeWork - pjtsWork));
			// 缺勤
			h.put("MISSWORK", fmtNumber((timeWork > calWork) ? 0 : (calWork - timeWork)));
			// 出勤率
			h.put("BHD", (calWork == 0) ? "-" : (fmtNumber((timeWork * 100) / calWork) + "%"));
			// 工项占比
			h.put("GSZB", (calWork == 0) ? "-" : (fmtNumber((pjtsWork * 100) / calWork) + "%"));
			// 工作饱和度
			h.put("GZFH", (calWork == 0) ? "-" : (fmtNumber((assignWork * 100) / calWork) + "%"));
			// 工时行使率
			h.put("GSXN", (pjtsWork == 0) ? "-" : (fmtNumber((assignWork * 100) / pjtsWork) + "%"));
			
			// The query's own Hashtable is mutated and returned, so its original columns stay
			// alongside the new ones.
			rtn.add(h);
		}
		
		return rtn;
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
