/*
 * Writes one month of per-user totals into res_mon_his_load, summed from the daily rows in
 * res_day_load. calcUserLoad runs init, then getTimeList to pick the month and the cut-off date,
 * then getUserList, then getTimesheet to sum the month, and finally completeSQL. completeSQL sends
 * every user's delete and insert, followed by the cleanup of old rows, in a single batch. The maps
 * are keyed by user id string and hold the sums as strings.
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
//   日统计结果存入表 res_day_load后将其进行月统计
//////////////////////////////////////////////////////////////////////////////////////////////////////////
public class ResMonthHisTable{
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  private DBManager dbm = null;
  private List usrlist = new ArrayList();                 // 所有人员
  private HashMap calendarWorkHM = new HashMap();         // 日历可用工时
  private HashMap timesheetWorkHM = new HashMap();          //实际工时
  private HashMap timesheetWorkHM2 = new HashMap();          //实际项目工时
  private HashMap assignWorkHM = new HashMap();          //指派工时

  private List sqllist = null;                            // 要更新的sql
  /**
   * Set by getTimeList and read by getTimesheet and genSQL, so getTimeList must run before both.
   */
  private Date monthstart=null;
  private Date monthend=null;
  /**
   * completeSQL deletes every row whose startdate is on or before this date.
   */
  private Date dirtydate=null;

  public ResMonthHisTable(DBManager dbm){
    this.dbm = dbm;
  }


  private void init(){
    usrlist = new ArrayList();
    calendarWorkHM = new HashMap();
    timesheetWorkHM = new HashMap();
    timesheetWorkHM2 = new HashMap();
    assignWorkHM = new HashMap();
  }


  private double getDblVal(Object ob){
    double dbl = 0.0D;
    // Goes through toString because getTimesheet stores the sums as strings; a user with no entry
    // gets 0.
    if(ob != null) dbl = Double.valueOf(ob.toString()).doubleValue();
    return dbl;
  }

  // 按月，取该月起止日
  private void getTimeList() throws Exception{
    Date today = DateUtil.getToday().getTime();
    today.setHours(0);
    today.setMinutes(0);
    today.setSeconds(0);
    monthend = DateUtil2.getLastDayOfMonth(today);
    // 判断是否月最后一天
    if(DateUtil.convertDateShort(today).equals(DateUtil.convertDateShort(monthend))){
      monthstart = DateUtil2.getFirstDayOfMonth(today);
    }else{
      monthstart = DateUtil2.getFirstDayOfMonth(DateUtil.addMonths(today,-1));
      monthend = DateUtil2.getLastDayOfMonth(DateUtil.addMonths(today,-1));
    }
    dirtydate = DateUtil2.getFirstDayOfMonth(DateUtil.addDays(today,-398));         //398天前所在月月初及之前算脏数据
  }

  // 按月生成sql语句入
  private void genSQL(int userid, UserLoadVO uvo){
    StringBuffer sql = new StringBuffer();

    sql.append("insert into res_mon_his_load(userid, startdate, finishdate, calendarwork, assignwork,");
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
      // Only this user's row for the same month start is removed first, so running again in the
      // same month replaces the row instead of adding a second one.
      sqllist.add("delete from res_mon_his_load where userid = "+userid+" and startdate="+DateUtil.convertDateShort(monthstart));

      UserLoadVO uvo = new UserLoadVO();
      uvo.userid = userid;
      // A user with no res_day_load rows in the month still gets a row, with every measure 0.
      uvo.setCalendarWork(getDblVal(calendarWorkHM.get(usrlist.get(i).toString())));
      uvo.setTimesheetWork(getDblVal(timesheetWorkHM.get(usrlist.get(i).toString())));
      uvo.setTimesheetWork2(getDblVal(timesheetWorkHM2.get(usrlist.get(i).toString())));
      uvo.setAssignWork(getDblVal(assignWorkHM.get(usrlist.get(i).toString())));
      // 生成该用户的sql
      genSQL(userid,uvo);
    }
    //清脏数据日期及之前的历史记录
    sqllist.add("delete from res_mon_his_load where startdate<="+DateUtil.convertDateShort(dirtydate));
    // A single batch holds every user's delete and insert and then the cleanup delete. Because the
    // cleanup uses <=, it also removes the month that starts on dirtydate.
    dbm.executeBatch(sqllist);
  }



  private List getUserList() throws Exception{
    StringBuffer sql = new StringBuffer();

    // Only users with delflag 0 get a row for the month.
    sql.append("select userid from org_userinfo where delflag = 0");

    Vector vct = dbm.executeQueryVector3(sql.toString());
    for(Iterator it=vct.iterator();it.hasNext();){
      Hashtable hs = (Hashtable)it.next();
      usrlist.add(hs.get("USERID").toString());
    }
    return usrlist;
  }

  // 从res_day_load表按月汇总人员工时
  private void getTimesheet() throws Exception{
    StringBuffer sql = new StringBuffer();
    // Sums each measure per user over the days whose startdate falls between monthstart and
    // monthend, both ends included.
    sql.append("select userid, sum(calendarwork) calendarwork, sum(assignwork) assignwork, sum(timesheetwork) timesheetwork, sum(pjtswork) pjtswork");
    sql.append(" from res_day_load");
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
      init();
      getTimeList();
      getUserList();
      // Every step before completeSQL only reads, so an exception thrown before it leaves
      // res_mon_his_load as it was; the exception is logged by its message and rethrown.
      getTimesheet();
      completeSQL();
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw e;
    }
  }
}
