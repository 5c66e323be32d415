/*
 * Counts work items created per period over a date range, giving one row per period with its count
 * for a PieListResult. getData reads the table name, period and creation date range from the
 * conditions, then builds a grouped query whose period expression depends on the database type.
 * getSumData walks the range period by period, merging the query rows in and filling any period
 * that has no row with zero. The periodlist field, set in getData, is read by getRightDate,
 * getRightLastDate and getNextDate, so it must be set before getSumData runs.
 */
package com.galnevia.report.org;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.report.condition.CreatorDateCondition;
import com.galnevia.report.condition.TimescaleCondition;
import com.galnevia.report.condition.WorkItemCondition;
import com.galnevia.report.result.PieListResult;
import com.galnevia.report.result.inf.IResult;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class WorkitemNumReport extends AbstractReportGenerator {
	private String periodlist = "W";
	protected IResult crtResult() {
		PieListResult plr=new PieListResult();
		plr.setColNameList("prd,num,scale");
		plr.setDataCol("num");
		plr.setPieCol("scale");
		return plr;
	}
	protected Vector getData(String sql) throws Exception {
		StringBuffer sql1=new StringBuffer();
		DatePair dp = null;
		String tableName=null;
		for (int i = 0; i < condlist.size(); i++){
			if(condlist.get(i) instanceof WorkItemCondition){
				WorkItemCondition wic=(WorkItemCondition)condlist.get(i);
				tableName=wic.getTableName();
			}
			if(condlist.get(i) instanceof TimescaleCondition){
				TimescaleCondition tc=(TimescaleCondition)condlist.get(i);
				// PERIOD 1 maps to W (week) and 2 to mm (month); any other value is kept as is,
				// and the date helpers then treat each period as a single day.
				periodlist=(String)tc.getCondition("PERIOD");
				if(periodlist.equalsIgnoreCase("1")){
					periodlist="W";
				}else if(periodlist.equalsIgnoreCase("2")){
					periodlist="mm";
				}
			}
			if (condlist.get(i) instanceof CreatorDateCondition)
			{
				CreatorDateCondition cdc = (CreatorDateCondition)condlist.get(i);
				dp = (DatePair)cdc.getCondition("DATEPAIR");
			}
		}
		// A database type other than sqlserver or mysql gets the trunc expression used for oracle.
		String dbName = this.getDBName();
		sql1.append("select prd, count(id) num from (");
		if (dbName.equalsIgnoreCase("oracle"))
			sql1.append("select trunc(base.createdate,'").append(periodlist.replace("'", "''")).append("')");
		else if (dbName.equalsIgnoreCase("sqlserver")) {
			if (periodlist.equalsIgnoreCase("W"))
				sql1.append("select DATEADD(wk, DATEDIFF(wk,0,base.createdate), 0)");
			else if (periodlist.equalsIgnoreCase("mm"))
				sql1.append("select DATEADD(mm, DATEDIFF(mm,0,base.createdate), 0)");
		}else if (dbName.equalsIgnoreCase("mysql")) {
			if (periodlist.equalsIgnoreCase("W"))
				sql1.append("select DATE_sub(base.createdate, interval weekday(base.createdate) day)");
			else if (periodlist.equalsIgnoreCase("mm"))
				sql1.append("select DATE_sub(base.createdate, interval dayofmonth(base.createdate)-1 day)");
		}else
			sql1.append("select trunc(base.createdate,'").append(periodlist.replace("'", "''")).append("')");
		// tableName is set only by a WorkItemCondition; the caller's sql text is appended directly
		// after the delflag filter.
		sql1.append("prd, base.id from ").append(tableName).append(" base");
		sql1.append(" where base.delflag = 0 ");
		sql1.append(sql);
		// Ordering by prd matters: getSumData reads the rows in sequence while it walks the dates
		// forward.
		sql1.append(") group by prd");
		sql1.append(" order by prd");
		return getSumData(sql1.toString(), dp);
	}
	/**
	 * Any failure while reading jdbc.dbtype falls back to oracle.
	 */
	private String getDBName() {
		try {
			return Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		} catch (Exception ex) {
			return "oracle";
		}
	}
	private Date getRightDate(Date dt){
		if(periodlist.equalsIgnoreCase("W")){
			return DateUtil.getFirstDayOfWeek(dt);
		} else if (periodlist.equalsIgnoreCase("mm")) {
			return DateUtil2.getFirstDayOfMonth(dt);
		} else {
			return dt;
		}
	}
	private Date getRightLastDate(Date dt){
		if(periodlist.equalsIgnoreCase("W")){
			return DateUtil.getLastDayOfWeek(dt);
		} else if (periodlist.equalsIgnoreCase("mm")) {
			return DateUtil2.getLastDayOfMonth(dt);
		} else {
			return dt;
		}
	}
	private Date getNextDate(Date dt){
		if(periodlist.equalsIgnoreCase("W")){
			return DateUtil.addDays(dt, 7);
		} else if (periodlist.equalsIgnoreCase("mm")) {
			return DateUtil2.getFirstDayOfNextMonth(dt);
		} else {
			return DateUtil.addDays(dt, 1);
		}
	}
	// walks every period of the date range, filling periods missing from the query result with zero
	private Vector getSumData(String sql, DatePair dp) throws Exception {
		Vector out = new Vector();
		
		// Without a creation date range, no rows are produced and the query is not run.
		if (dp==null)
			return out;
		
		ResultSet rs = dbm.read(sql.toString());
		boolean isremedial = false;
		boolean isfillzero = false;
		Date rightDate = null;
		Date nextRD = null;
		int cnt = 0;
		// The walk runs from the start of the period containing the range start to the end of the
		// period containing the range finish.
		Date finish = getRightLastDate(dp.getFinish());
		rightDate = getRightDate(dp.getStart());
		while (!rightDate.after(finish))
		{
			// isremedial means a fetched row lies ahead of the current period and waits in nextRD
			// and cnt; isfillzero means the rows have run out and every remaining period gets
			// zero. Example, monthly from January to April with rows for February (5) and April
			// (2): January reads February and emits 0, February matches and emits 5, March reads
			// April and emits 0, and April emits 2.
			if (isfillzero) {
				out.add(this.newResult(rightDate, 0));
			} else if (isremedial) {
				if (rightDate.before(nextRD)) {
					out.add(this.newResult(rightDate, 0));
				} else {//match
					isremedial = false;
					out.add(this.newResult(nextRD, cnt));
				}
			} else if (rs.next()) {
				nextRD = rs.getDate(1);
				cnt = rs.getInt(2);

				// A row at or before the current period is emitted with its own date; a match
				// therefore needs the database's period start to equal the one computed in Java.
				if (nextRD.after(rightDate)) {//remedial
					isremedial = true;
					out.add(this.newResult(rightDate, 0));
				} else {
					out.add(this.newResult(nextRD, cnt));
				}
			} else {//fill zero to finish
				isfillzero = true;
				out.add(this.newResult(rightDate, 0));
			}
			rightDate = getNextDate(rightDate);
		}
		return out;
	}
	private Hashtable newResult(Date dt, int cnt) {
		Hashtable hs = new Hashtable();
		// PRD holds the period date as a string from convertDateToString2, and NUM holds the count
		// as an Integer.
		hs.put("PRD", DateUtil.convertDateToString2(dt));
		hs.put("NUM", cnt);
		return hs;
	}


}
