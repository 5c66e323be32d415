/*
 * Fills res_mon_load with per-user totals for 13 consecutive calendar months, summed from the
 * daily rows in res_day2_load. calcUserLoad runs init (today and the cut-off date) and getUserList
 * once. Then, for each month, getTimeList moves to that month, getTimesheet sums it, and
 * completeSQL replaces each user's row in one batch for that month. clrSQL finally deletes old
 * rows. The first month follows the same rule as in ResMonthHisTable.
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
//   日统计结果存入表 res_day2_load后将其进行月统计，按自然月统计
//////////////////////////////////////////////////////////////////////////////////////////////////////////
public class ResMonthTable{
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  private DBManager dbm = null;
  private List usrlist = new ArrayList();                 // 所有人员
  private HashMap calendarWorkHM = new HashMap();         // 日历可用工时
  private HashMap timesheetWorkHM = new HashMap();          //实际工时
  private HashMap timesheetWorkHM2 = new HashMap();          //实际项目工时
  private HashMap assignWorkHM = new HashMap();          //指派工时
  private List sqllist = null;                            // 要更新的sql
  /**
   * monthstart and monthend carry over from one getTimeList call to the next, because each later
   * month is worked out from the previous one.
   */
  private Date monthstart=null;
  private Date monthend=null;
  private Date dirtydate=null;
  /**
   * Set once in init and read only when getTimeList is called with 0.
   */
  private Date today =null;

  public ResMonthTable(DBManager dbm){
    this.dbm = dbm;
  }


  private void init() throws Exception{
    usrlist = new ArrayList();
    calendarWorkHM = new HashMap();
    timesheetWorkHM = new HashMap();
    timesheetWorkHM2 = new HashMap();
    today = DateUtil.getToday().getTime();
    today.setHours(0);
    today.setMinutes(0);
    today.setSeconds(0);
    dirtydate = DateUtil2.getFirstDayOfMonth(DateUtil.addDays(today,-398));         //398天前所在月月初及之前算脏数据
  }


  private double getDblVal(Object ob){
    double dbl = 0.0D;
    // Parses through toString because getTimesheet stores the sums as strings; a user missing from
    // the month's query gets 0.
    if(ob != null) dbl = Double.valueOf(ob.toString()).doubleValue();
    return dbl;
  }

  // 按月向后循环取该月起止日，i=0 为上月（月末当天为本月），之后每次加一个月
  private void getTimeList(int i) throws Exception{
    // Example: if today is the 15th of month M, i=0 gives M-1 and i=12 gives M+11; on the last day
    // of M the range is M through M+12.
    if(i==0){
      monthend = DateUtil2.getLastDayOfMonth(today);
      // 判断是否月最后一天
      if(DateUtil.convertDateShort(today).equals(DateUtil.convertDateShort(monthend))){
        monthstart = DateUtil2.getFirstDayOfMonth(today);
      }else{
        monthstart = DateUtil2.getFirstDayOfMonth(DateUtil.addMonths(today,-1));
        monthend = DateUtil2.getLastDayOfMonth(DateUtil.addMonths(today,-1));
      }
    }else {
      monthstart = DateUtil2.getFirstDayOfMonth(DateUtil.addMonths(monthstart,1));            // 下一月月初
      // Whatever day addMonths lands on, getLastDayOfMonth moves it to that month's last day, so a
      // short month does not pull the later month ends earlier.
      monthend = DateUtil2.getLastDayOfMonth(DateUtil.addMonths(monthend,1));                 // 下一月月末
    }
  }

  // 按月生成sql语句入
  private void genSQL(int userid, UserLoadVO uvo){
    StringBuffer sql = new StringBuffer();

    sql.append("insert into res_mon_load(userid, startdate, finishdate, calendarwork, assignwork,");
    sql.append(" timesheetwork, pjtswork)");
    sql.append(" values(");
    sql.append(userid);
    sql.append(", ").append(DateUtil.convertDateShort(monthstart));            // startdate
    sql.append(", ").append(DateUtil.convertDateShort(monthend));              // finishdate
    sql.append(", ").append(uvo.getCalendarWork());                    // 可用工时
    sql.append(", ").append(uvo.getAssignWork());                      // 指派工时
    sql.append(", ").append(uvo.getTimesheetWork());                    // 实际工时
    sql.append(", ").append(uvo.getTimesheetWork2());   //实际项目工时
    sql.append(")");

    sqllist.add(sql.toString());
  }

  // 生成sql
  private void completeSQL() throws Exception{
    sqllist = new ArrayList();
    for(int i=0;i<usrlist.size();i++){
      int userid = Integer.parseInt(usrlist.get(i).toString());
      // Removes only this user's row for the current month start, so rerunning replaces the row
      // instead of adding a duplicate.
      sqllist.add("delete from res_mon_load where userid = "+userid+" and startdate="+DateUtil.convertDateShort(monthstart));

      UserLoadVO uvo = new UserLoadVO();
      uvo.userid = userid;
      // Users with no res_day2_load rows in the month still get a row, with every measure 0.
      uvo.setCalendarWork(getDblVal(calendarWorkHM.get(usrlist.get(i).toString())));
      uvo.setTimesheetWork(getDblVal(timesheetWorkHM.get(usrlist.get(i).toString())));
      uvo.setTimesheetWork2(getDblVal(timesheetWorkHM2.get(usrlist.get(i).toString())));
      uvo.setAssignWork(getDblVal(assignWorkHM.get(usrlist.get(i).toString())));
      // 生成该用户的sql
      genSQL(userid,uvo);
    }
    // One batch per month: if a later month fails, the months already written stay in the table
    // and clrSQL does not run.
    dbm.executeBatch(sqllist);
  }

  private void clrSQL() throws Exception{
    sqllist = new ArrayList();
    //清脏数据日期及之前的历史记录
    sqllist.add("delete from res_mon_load where startdate<="+DateUtil.convertDateShort(dirtydate));
    dbm.executeBatch(sqllist);
  }

  private List getUserList() throws Exception{
    StringBuffer sql = new StringBuffer();

    sql.append("select userid from org_userinfo where delflag = 0");

    Vector vct = dbm.executeQueryVector3(sql.toString());
    for(Iterator it=vct.iterator();it.hasNext();){
      Hashtable hs = (Hashtable)it.next();
      usrlist.add(hs.get("USERID").toString());
    }
    return usrlist;
  }

  // 从res_day2_load表按月汇总人员工时
  private void getTimesheet() throws Exception{
    // The maps are reused from month to month, so they are emptied first; otherwise a user with no
    // rows this month would keep last month's sums.
    calendarWorkHM.clear();
    assignWorkHM.clear();
    timesheetWorkHM.clear();
    timesheetWorkHM2.clear();
    StringBuffer sql = new StringBuffer();
    sql.append("select userid, sum(calendarwork) calendarwork, sum(assignwork) assignwork, sum(timesheetwork) timesheetwork, sum(pjtswork) pjtswork");
    // Reads the table that ResLoadDay2Table fills and sums the days whose startdate falls inside
    // the month, both ends included.
    sql.append(" from res_day2_load");
    sql.append(" where startdate>=").append(DateUtil.convertDateShort(monthstart));
    sql.append(" and startdate<=").append(DateUtil.convertDateShort(monthend));
    sql.append(" group by userid");

    Vector vct = null;
    vct = dbm.executeQueryVector3(sql.toString());
    for(Iterator it=vct.iterator();it.hasNext();){
      Hashtable hs = (Hashtable)it.next();
      String userid = hs.get("USERID").toString();
      calendarWorkHM.put(userid,hs.get("CALENDARWORK").toString());
      assignWorkHM.put(userid,hs.get("ASSIGNWORK").toString());
      timesheetWorkHM.put(userid,hs.get("TIMESHEETWORK").toString());
      timesheetWorkHM2.put(userid,hs.get("PJTSWORK").toString());
    }
  }

  /**
     * 计算用户月的负荷
     */
  public void calcUserLoad() throws Exception {
    try {
      // 逐月统计13个月，然后清理脏数据
      init();
      getUserList();
      // getTimeList must be called with i rising from 0, because each month after the first is
      // derived from the one before it.
      for( int i=0;i<13;i++){
        getTimeList(i);
        getTimesheet();
        completeSQL();
      }
      clrSQL();
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw e;
    }
  }
}
