/*
 * Computes a weekly workload history for every user with delflag 0 and writes it to
 * res_week_his_load. calcUserLoad runs the steps in a fixed order: it resets state, picks the
 * week, loads users, sums daily load rows into four maps keyed by user id, then builds and runs
 * one SQL batch. The batch also purges rows older than about thirteen months. Every step shares
 * the instance fields, so week dates must be set before any query that uses them.
 */
package com.galnevia.report.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.report.resource.vo.UserLoadVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ResWeekHisTable {
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	private DBManager dbm = null; 
	/**
	 * User ids as strings, in query order; getUserList appends to it and init replaces it.
	 */
	private List usrlist = new ArrayList();
	//计算相关变量
	private HashMap calendarWorkHM = new HashMap();	//日历工作量HashMap
	private HashMap timesheetWorkHM = new HashMap();	//实际工作量
	private HashMap timesheetWorkHM2 = new HashMap();	//实际工作量(按项目来算)
	private HashMap assignWorkHM = new HashMap();	//上报工作量（待指派）
	private List sqllist;	//批量语句List
	private Date monthstart = null,monthend = null;	//统计周的起始，终止时间
	private Date dirtydate = null;	//过期数据日期
	public ResWeekHisTable(DBManager dbm) {
		this.dbm = dbm;
	}
	//变量初始化
	private void init() {
		// getUserList only appends, so without this reset a second calcUserLoad on the same
		// instance would list every user twice.
		usrlist = new ArrayList();
		calendarWorkHM = new HashMap();
		timesheetWorkHM = new HashMap();
		timesheetWorkHM2 = new HashMap();	
		assignWorkHM = new HashMap();
	}
	//获取Double
	private double getDblVal(Object obj) {
		double dblVal = 0;
		// Null means the user had no daily rows, so the value becomes 0; "7.5" gives 7.5.
		if (obj != null) dblVal = Double.valueOf(obj.toString()).doubleValue();
		return dblVal;
	}
	//获取日期列表
	private void getTimeList() throws Exception{
		//读当前日期
		Date today = DateUtil.getToday().getTime();
		// Clearing the time of day lets the equals check below match when today is the week's last
		// day.
		today.setHours(0);
		today.setMinutes(0);
		today.setSeconds(0);
		//确定统计周
		monthend = DateUtil2.getLastDayOfWeek(today);
		// Example: on the week's last day the week ending today is stored; on any other day the
		// full week before is stored, found from the date seven days back.
		if(today.equals(monthend)) {
			//当前周
			monthstart = DateUtil2.getFirstDayOfWeek(today);
		} else {
			//上一周
			monthstart = DateUtil2.getFirstDayOfWeek(DateUtil.addDays(today, -7));
			monthend = DateUtil2.getLastDayOfWeek(DateUtil.addDays(today, -7));
		}
		// Anything starting on or before the first day of the week 398 days (366 + 32) back counts
		// as expired.
		dirtydate = DateUtil2.getFirstDayOfWeek(DateUtil.addDays(today, -366-32));
	}
	//批量语句 (存放"每人每周"数据)
	private void genSQL(int userid, UserLoadVO userload) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into res_week_his_load(userid, startdate, finishdate, calendarwork, assignwork, timesheetwork, pjtswork)");
		sql.append(" values(");
		sql.append(userid);
		sql.append(", ").append(DateUtil.convertDateShort(monthstart));
		sql.append(", ").append(DateUtil.convertDateShort(monthend));
		sql.append(", ").append(userload.getCalendarWork());	//日历工作量
		sql.append(", ").append(userload.getAssignWork());	//上报工作量(未指派)
		sql.append(", ").append(userload.getTimesheetWork());	//实际工作量
		sql.append(", ").append(userload.getTimesheetWork2());	//实际工作量(按项目)
		sql.append(")");
		sqllist.add(sql.toString());
	}
	//生成批量语句
	private void completeSQL() throws Exception{
		// A new batch each run; besides the per-user statements it ends with the purge of rows up
		// to dirtydate.
		sqllist = new ArrayList();
		//每人每周的数据
		for (int i = 0; i < usrlist.size(); i++) {
			int userid = Integer.parseInt(usrlist.get(i).toString());
			// Deleting the user's row for this start date first makes a rerun for the same week
			// replace that row instead of adding a second one.
			sqllist.add("delete from res_week_his_load where userid = "+userid+" and startdate="+DateUtil.convertDateShort(monthstart));
			UserLoadVO userload = new UserLoadVO();
			userload.userid=userid;
			// Lookups use the string id, matching the keys getTimesheet stored; a user with no
			// daily rows gets zeros.
			userload.setCalendarWork(getDblVal(calendarWorkHM.get(usrlist.get(i).toString())));
			userload.setTimesheetWork(getDblVal(timesheetWorkHM.get(usrlist.get(i).toString())));
			userload.setTimesheetWork2(getDblVal(timesheetWorkHM2.get(usrlist.get(i).toString())));
			userload.setAssignWork(getDblVal(assignWorkHM.get(usrlist.get(i).toString())));
			//生成语句
			genSQL(userid, userload);				
		}
		//删除过期数据
		sqllist.add("delete from res_week_his_load where startdate<="+DateUtil.convertDateShort(dirtydate));
		//批量执行
		dbm.executeBatch(sqllist);
	}		
	//取当前用户列表
	private List getUserList() throws Exception{
		StringBuffer sql = new StringBuffer();
		sql.append("select userid from org_userinfo where delflag = 0");
		Vector logList = dbm.executeQueryVector3(sql.toString());
		for(int i = 0; i < logList.size(); i++) {
			Hashtable row = (Hashtable)logList.get(i);
			// Result keys are upper case, and ids are kept as strings to match the map keys.
			usrlist.add(row.get("USERID").toString());	
		}
		return usrlist;
	}
	//取日负荷汇总数据
	private void getTimesheet() throws Exception{
		//统计周内的日负荷记录，日历工作量，实际工作量，按用户统计
		StringBuffer sql = new StringBuffer();
		// One row per user, summing each work column over the days between monthstart and monthend
		// inclusive.
		sql.append("select userid, sum(calendarwork) calendarwork, sum(assignwork) assignwork, sum(timesheetwork) timesheetwork, sum(pjtswork) pjtswork");
		sql.append(" from res_day_load");
		sql.append(" where startdate>=").append(DateUtil.convertDateShort(monthstart));
		sql.append(" and startdate<=").append(DateUtil.convertDateShort(monthend));
		sql.append(" group by userid");
		Vector outlist = dbm.executeQueryVector3(sql.toString());
		String user = null;
		for (int i = 0; i < outlist.size(); i++) {
			Hashtable hbobj = (Hashtable)outlist.get(i);
			// Each of the four maps gets an entry under the same string user id.
			String tmp = hbobj.get("USERID").toString();
			calendarWorkHM.put(tmp, hbobj.get("CALENDARWORK").toString());
			assignWorkHM.put(tmp, hbobj.get("ASSIGNWORK").toString());
			timesheetWorkHM.put(tmp, hbobj.get("TIMESHEETWORK").toString());
			timesheetWorkHM2.put(tmp, hbobj.get("PJTSWORK").toString());
		}
	}
	
	//计算用户资源负荷信息, 按周统计
	public void calcUserLoad() throws Exception{
		// The order matters: dates feed the timesheet query and the statements, and the user list
		// drives which rows get written.
		try {
			init();
			// 取日期列表
			getTimeList();
			//取用户列表
			getUserList();
			//取工作量信息
			getTimesheet();
			//组批处理语句
			completeSQL();
		} catch (Exception e) {
			// Logs the message, then rethrows so the caller still sees the failure.
			log.error(e.getMessage());
			throw e;
		}
	}
}
