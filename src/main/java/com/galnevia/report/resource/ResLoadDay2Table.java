/*
 * Builds one row per active user per day in res_day2_load for the day offsets firstweek through
 * lastweek. calcUserLoad fixes the order: init empties the maps, getTimeList builds the day
 * calendar and each day's available hours, and getUserList loads the user ids. Assigned hours are
 * then summed per user and day from approved task assignments, plus the timephased table when
 * getMspFlag is true, and completeSQL turns every user/day pair into an insert. The per-user maps
 * share the userid_day key from genKey, and a pair missing from a map is written as 0.
 */
package com.galnevia.report.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.Tools;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.task.ExactWBS;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.report.resource.vo.UserLoadVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  计算每日负荷，将结果存入表 res_day2_load 供前台负荷排查查询用
//  实现原理：
//        一. 取所有人员列表
//        二. 取每日可用工时列表
//        三. 取assign内的指派工时（微软模式另加timephased表内工时）
//        四. 填充表
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class ResLoadDay2Table{
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

  private DBManager dbm = null;
  private List usrlist = new ArrayList();                 // 所有人员
  /**
   * Keyed by the day offset as a string (for example "-61"), not by user, so completeSQL writes
   * the same available hours for every user on a given day.
   */
  private HashMap calendarWorkHM = new HashMap();         // 日历可用工时
  private HashMap timesheetWorkHM = new HashMap();          //实际工时
  private HashMap timesheetWorkHM2 = new HashMap();          //实际项目工时
  /**
   * Both getFZMppProject and calAssignwork add into this map, so one user/day key can collect
   * hours from several tasks and from both sources.
   */
  private HashMap assignWorkHM = new HashMap();          //指派工时
  private HashMap achiveWorkHM = new HashMap();          //完成工时
  /**
   * Set in getTimeList; later steps use it to turn day offsets into dates and task dates back into
   * offsets, so getTimeList has to run before them.
   */
  private CalendarDateUtil dateUtil =null;

  /**
   * Covers day firstweek-1 through lastweek+1 and is the date filter in both assignment queries.
   */
  private DatePair sf=null;
  private List sqllist = null;                            // 要更新的sql

  /**
   * Day offsets relative to the calendar's day numbering. -61 through 397 inclusive gives 459
   * days, so each user gets 459 rows. The first day of the previous month, the first month that
   * ResMonthTable sums from these rows, is at most 61 days back.
   */
  private final int firstweek = -61;             // 统计起始日，此处数字为天数，61即61天前
  private final int lastweek = 397;              // 统计结束日，397即397天后

  public ResLoadDay2Table(DBManager dbm){
    this.dbm = dbm;
  }


  private void init(){
    usrlist = new ArrayList();
    calendarWorkHM = new HashMap();
    timesheetWorkHM = new HashMap();
    timesheetWorkHM2 = new HashMap();
    assignWorkHM = new HashMap();
    achiveWorkHM = new HashMap();
  }

  /**
   * Both overloads build the same text: user 15 and day -3 give "15_-3". Keys built from an int id
   * therefore match keys built from the database id string in getFZMppProject.
   */
  private String genKey(int userid, int dn){
    return genKey(String.valueOf(userid),dn);

  }

  private String genKey(String userid, int dn){
    StringBuffer key = new StringBuffer();
    key.append("").append(userid).append("_").append(dn);
    return key.toString();
  }

  /**
   * Returns 0 for a missing key. Any value that is present must be a Double, which is what every
   * put in this class stores, or the cast throws.
   */
  private double getDblVal(Object ob){
    double dbl = 0.0D;
    if(ob != null) dbl = ((Double)ob).doubleValue();
    return dbl;
  }

  // 以日为单位，取时间list
  private void getTimeList() throws Exception{
    // 取所有生效日历list
    Tools tools = new Tools();
    List callist =tools.getCalList(dbm,0l);
    dateUtil = new CalendarDateUtil(callist);
    // The span starts one day before firstweek and ends one day after lastweek; calAssignwork
    // reads day firstweek-1 as the baseline before the first reported day.
    dateUtil.initDayDate(firstweek-1,lastweek+1);
    sf=dateUtil.getStartToFinish4Day(firstweek-1,lastweek+1);

    // 逐日计算可用工时
    double hourOfDay = getHourOfDay();      // 每天多少小时工时
    for(int i=firstweek;i<=lastweek;i ++){
      // 可用工时
      double workCal = dateUtil.getDayDate(i).getWorkDays() * hourOfDay;
      calendarWorkHM.put(String.valueOf(i),new Double(workCal));
    }
  }

  // 按职员及日期，生成sql语句
  private void genSQL(int userid,int dn, UserLoadVO uvo){
    StringBuffer sql = new StringBuffer();

    // The start and finish SQL forms of the day are appended without quotes, while the three rate
    // strings are wrapped in single quotes.
    DatePair day = dateUtil.getDayDate(dn);
    String finish = day.getFinishSQL();
    String start = day.getStartSQL();

    String loadrate = uvo.getLoadrate();
    String saturation = uvo.getSaturation();
    String performance = uvo.getPerformance();
    sql.append("insert into res_day2_load(userid, startdate, finishdate, lr, st, pf, calendarwork, ");
    sql.append("assignwork, timesheetwork, pjtswork)");
    sql.append(" values(");
    sql.append(userid);
    sql.append(", ").append(start);               // startdate
    sql.append(", ").append(finish);              // finishdate
    sql.append(", '").append(loadrate).append("'");        // load rate
    sql.append(", '").append(saturation).append("'");      // saturation
    sql.append(", '").append(performance).append("'");     // performance
    sql.append(", ").append(uvo.getCalendarWork());                    // 可用工时
    sql.append(", ").append(uvo.getAssignWork());                      // 指派工时
    sql.append(", ").append(uvo.getTimesheetWork());                    // 实际工时
    // The pjtswork column gets total timesheet hours minus project timesheet hours; for example, 8
    // and 6 write 2.
    sql.append(", ").append(uvo.getTimesheetWork()-uvo.getTimesheetWork2());        // 非项目工时
    sql.append(")");

    sqllist.add(sql.toString());
  }

  // 按人员逐日生成sql，每个人员执行一次批处理
  private void completeSQL() throws Exception{
    // For each user, the old rows are deleted and then all 459 days are inserted, in one batch of
    // 460 statements. If a user's batch fails, the exception ends the run, and batches already
    // sent for earlier users stay written.
    sqllist = new ArrayList();
    for(int i=0;i<usrlist.size();i++){
      int userid = Integer.parseInt(usrlist.get(i).toString());
      sqllist.add("delete from res_day2_load where userid = "+userid);
      for(int j=firstweek;j<=lastweek;j++){
        String userkey = genKey(userid,j);
        UserLoadVO uvo = new UserLoadVO();
        uvo.userid = userid;
        uvo.setCalendarWork(getDblVal(calendarWorkHM.get(String.valueOf(j))));
        uvo.setTimesheetWork(getDblVal(timesheetWorkHM.get(userkey)));
        uvo.setTimesheetWork2(getDblVal(timesheetWorkHM2.get(userkey)));
        uvo.setAssignWork(getDblVal(assignWorkHM.get(userkey)));
        uvo.setAchiveWork(getDblVal(achiveWorkHM.get(userkey)));
        // 生成该用户当日的sql
        genSQL(userid,j,uvo);
      }
      dbm.executeBatch(sqllist);
      sqllist = new ArrayList();
    }
  }

  private List getUserList() throws Exception{
    StringBuffer sql = new StringBuffer();

    // Only users with delflag 0 are loaded. Because completeSQL and getTaskAssign both iterate
    // this list, no other user ever gets rows.
    sql.append("select userid from org_userinfo where delflag = 0");

    Vector vct = dbm.executeQueryVector3(sql.toString());
    for(Iterator it=vct.iterator();it.hasNext();){
      Hashtable hs = (Hashtable)it.next();
      usrlist.add(hs.get("USERID").toString());
    }
    return usrlist;
  }

  /**
   * Reads every SystemPara entry but keeps only the last one, and returns true only when its
   * mspmode is exactly "3". If the list is empty, a new SystemInfo is tested instead.
   */
  private boolean getMspFlag(){
    ParameterManager pmanager = ParameterManager.getInstance();
    SystemPara syspara = (SystemPara)pmanager.getPara("SystemPara");
    List allValue = syspara.getAllValue();
    SystemInfo sysmod = new SystemInfo();
    for(int i=0;i<allValue.size();i++){
      sysmod = (SystemInfo)allValue.get(i);
    }
    return sysmod.mspmode.equals("3");
  }

  /**
   * Uses the same last-entry rule as getMspFlag. A hoursofday value that is not a number makes
   * parseDouble throw, which ends calcUserLoad before anything is written.
   */
  private double getHourOfDay(){
    ParameterManager pmanager = ParameterManager.getInstance();
    SystemPara syspara = (SystemPara)pmanager.getPara("SystemPara");
    List allValue = syspara.getAllValue();
    SystemInfo sysmod = new SystemInfo();
    for(int i=0;i<allValue.size();i++){
      sysmod = (SystemInfo)allValue.get(i);
    }
    return Double.parseDouble(sysmod.hoursofday);
  }

  // 微软模式下，从timephased表取pptype=0项目的每日计划工时，累加到指派工时
  private void getFZMppProject() throws Exception{
    StringBuffer sql = new StringBuffer();

    // Sums planworkload per user and task date and divides the sum by 60. Only leaf tasks with
    // timesheetflag 0 count, and only in projects passing the pptype 0 filter, for active users
    // and for dates inside sf.
    sql.append("select tt.userid, tt.taskdate, sum(tt.planworkload)/60 work from tk_timephaseddata tt");
    sql.append(" where exists(");
    sql.append("select pb.projectid from pj_baseinfo pb where ");
    sql.append("pb.delflag = 0 and pb.type in (1,3,4) and pb.pptype=0 and pb.projectid=tt.projectid");
    sql.append(")");
    sql.append(" and exists(");
    sql.append("select tb.taskid from tk_baseinfo tb where tb.delflag = 0 and");
    sql.append(" tb.timesheetflag=0 and tb.taskid = tt.taskid");
    sql.append(")");
    sql.append(" and not exists(");
    sql.append("select tb.taskid from tk_baseinfo tb where tb.delflag = 0 and");
    sql.append(" tb.timesheetflag=0 and tb.parenttaskid = tt.taskid");
    sql.append(")");
    sql.append(" and exists(");
    sql.append("select ou.userid from org_userinfo ou where ou.delflag = 0 and ou.userid = tt.userid");
    sql.append(")");
    sql.append(" and tt.taskdate<=").append(sf.getFinishSQL());
    sql.append(" and tt.taskdate>=").append(sf.getStartSQL());
    sql.append(" group by tt.userid, tt.taskdate");

    Vector vct2 = dbm.executeQueryVector3(sql.toString());
    for (Iterator it2=vct2.iterator();it2.hasNext();){
      Hashtable hs = (Hashtable)it2.next();        // 人员每天
      // The task date becomes a day offset. If two task dates land on the same offset, the else
      // branch adds the second sum to the first.
      String key = genKey(hs.get("USERID").toString(),dateUtil.getDayNumber(hs.get("TASKDATE").toString()));

      Object obk = assignWorkHM.get(key);
      if(obk==null){
        assignWorkHM.put(key,new Double(hs.get("WORK").toString()));
      }else{
        double db = ((Double)obk).doubleValue();
       assignWorkHM.put(key,new Double(db+Double.parseDouble(hs.get("WORK").toString())));
      }
    }
  }

  //取每天人员的指派工时, 按实际完成工时（含已完成）向前速算
  private void getTaskAssign(boolean mspflag) throws Exception{
    HashMap taskHash = new HashMap();           // 任务hash
    HashMap projectHash = new HashMap();        // 项目hash
    HashMap userHMap= new HashMap();            // 用户对应任务列表

    // 取已提交且已审批、在统计区间内的末级任务分配
    StringBuffer sql = new StringBuffer();
    // Takes submitted, approved assignments on leaf tasks whose planned span overlaps sf. When
    // mspflag is true only pptype 1 projects are kept, so the pptype 0 projects already read from
    // the timephased table are not read again here.
    sql.append("select ta.projectid, ta.taskid, ta.userid from tk_assignment ta");
    sql.append(" where ta.SUBMITSTATUS=1 and ta.APPROVALSTATUS=1");
    sql.append(" and exists(select tb.taskid from tk_baseinfo tb");
    sql.append(" where tb.projectid = ta.projectid and tb.timesheetflag = 0 and tb.delflag=0");
    sql.append(" and tb.taskid=ta.taskid)");
    sql.append(" and not exists(");
    sql.append("select tb.taskid from tk_baseinfo tb where tb.projectid = ta.projectid and tb.timesheetflag = 0 and tb.delflag=0");
    sql.append(" and tb.parenttaskid = ta.taskid");
    sql.append(")");
    if(mspflag) sql.append(" and exists(select pb.projectid from pj_baseinfo pb where pb.projectid = ta.projectid");
    if(mspflag) sql.append(" and pb.delflag=0 and pb.type in (1,3,4) and pb.pptype=1)");
    sql.append(" and ta.planstartdate<=").append(sf.getFinishSQL());
    sql.append(" and ta.planenddate>=").append(sf.getStartSQL());

    List taskList = null;

    Vector vct2 = dbm.executeQueryVector3(sql.toString());
    for (Iterator it2=vct2.iterator();it2.hasNext();){
      Hashtable hs = (Hashtable)it2.next();        // 任务
      Long taskid = new Long(hs.get("TASKID").toString());
      Long projid = new Long(hs.get("PROJECTID").toString());
      // The task and project maps act as id sets, each key being its own value, and are passed
      // together to ExactWBS.
      taskHash.put(taskid,taskid);
      projectHash.put(projid,projid);
      // 用户与任务做缓存,按用户分
      String userid = hs.get("USERID").toString();
      // userHMap maps each user id string to a Vector of that user's task ids, kept in query
      // order.
      Object objlist = userHMap.get(userid);
      if(objlist == null){
        taskList = new Vector();
        taskList.add(taskid);
        userHMap.put(userid,taskList);
      }else{
        Vector vtmp = (Vector)objlist;
        vtmp.add(taskid);
      }
    }

    ExactWBS exactWbs = new ExactWBS(dbm);

    exactWbs.getTaskWorks(taskHash,projectHash);

    // 按用户的任务列表，逐任务计算每天的指派工时
    for(int i=0;i<usrlist.size();i++){
      int userid = Integer.parseInt((String)usrlist.get(i));
      Object objlist = userHMap.get((String)usrlist.get(i));
      // Users with no assignment rows are skipped, and assignment rows for users who are not in
      // usrlist are never used.
      if(objlist != null){
        taskList=(Vector)objlist;
        for(Iterator it3 = taskList.iterator();it3.hasNext();){
          Long taskid = (Long)it3.next();
          calAssignwork(exactWbs,userid, taskid.longValue());
        }
      }
    }
  }

  /**
   * Turns running totals into daily amounts. For each day it takes the user's rounded
   * actualWorkload on the task as of that day's finish and subtracts the base, which starts as the
   * rounded total at the end of day firstweek-1. Example: base 10; a day-(-61) total of 14.4
   * rounds to 14, giving 4 and a base of 14; a day-(-60) total of 14.6 rounds to 15, giving 1. A
   * day with no data adds 0.
   */
  private void calAssignwork(ExactWBS exactWbs, int userid, long taskid) throws Exception{
    // 基础时间，为统计起始日前一天
    TaskInfoVO taskBaseimp = exactWbs.getUserTaskWork(userid,taskid,dateUtil.getDayDate(firstweek-1).getFinish());
    double basework = 0.0;
    if(taskBaseimp !=null){
      basework =Math.round( taskBaseimp.actualWorkload);
    }

    // 逐日计算
    for(int i=firstweek;i<=lastweek;i++){
      TaskInfoVO taskimp = exactWbs.getUserTaskWork(userid,taskid,dateUtil.getDayDate(i).getFinish());
      double theWork = 0.0;
      if(taskimp != null){
        // 当日累计工时减去之前的累计，得当日指派量
        theWork = Math.round(taskimp.actualWorkload) - basework;
      }
      String userkey = genKey(String.valueOf(userid),i);

      Object obk = assignWorkHM.get(userkey);
      if(obk == null){
        assignWorkHM.put(userkey,new Double(theWork));
      }else{
        double db = ((Double)obk).doubleValue();
        assignWorkHM.put(userkey,new Double(db+theWork));
      }
      // The base stays equal to the last rounded total seen, so a total that goes down from one
      // day to the next gives a negative amount for that day.
      basework += theWork;
    }
  }


  /**
     * 计算用户每天的负荷
     */
  public void calcUserLoad() throws Exception {
    // init runs first so a reused instance starts with empty maps. getTimeList must come before
    // the assignment steps (they read dateUtil and sf), and getUserList must too (they read
    // usrlist).
    try {
      init();
      getTimeList();
      getUserList();
      boolean mspflag = getMspFlag();
      if(mspflag){          // 微软模式，另加timephased表内工时
        getFZMppProject();
        getTaskAssign(true);
      }else{
        getTaskAssign(false);
      }
      completeSQL();
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw e;
    }
  }



}
