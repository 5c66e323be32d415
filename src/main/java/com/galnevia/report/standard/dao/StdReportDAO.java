/*
 * Builds project status reports by reading projects, tasks, approved timesheets, budgets, risks,
 * changes, problems and work items, then queuing SQL that fills the std_rpt_* tables. A caller
 * first runs init, which preloads per-project and per-user maps plus fiscal periods and dictionary
 * names; the get*Info accessors then serve those maps from memory or run their own queries. The
 * set* writers, delRptInfo and addOthers execute nothing themselves: they append SQL strings to
 * sqlBatch, so beginBatch must come before them and endBatch sends the list through
 * DBManager.executeBatch. Before a report is rebuilt, delRptInfo queues deletes and reads
 * user-entered columns into cachedRptInfo, and addOthers turns a matching cache entry into update
 * statements.
 */
package com.galnevia.report.standard.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.CommandException;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.wbs.task.ExactWBS;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.report.standard.vo.StdActInfo;
import com.galnevia.report.standard.vo.StdCalendarInfo;
import com.galnevia.report.standard.vo.StdCostInfo;
import com.galnevia.report.standard.vo.StdDateInfo;
import com.galnevia.report.standard.vo.StdDeptInfo;
import com.galnevia.report.standard.vo.StdMSPDayInfo;
import com.galnevia.report.standard.vo.StdPhaseInfo;
import com.galnevia.report.standard.vo.StdProjectInfo;
import com.galnevia.report.standard.vo.StdQuestionInfo;
import com.galnevia.report.standard.vo.StdReqChgInfo;
import com.galnevia.report.standard.vo.StdRiskInfo;
import com.galnevia.report.standard.vo.StdSubjectInfo;
import com.galnevia.report.standard.vo.StdTaskInfo;
import com.galnevia.report.standard.vo.StdTimesheetDayInfo;
import com.galnevia.report.standard.vo.StdWorkItemInfo;
import com.galnevia.report.standard.vo.work.StdRptCostVO;
import com.galnevia.report.standard.vo.work.StdRptEVVO;
import com.galnevia.report.standard.vo.work.StdRptEVWeekVO;
import com.galnevia.report.standard.vo.work.StdRptPJResVO;
import com.galnevia.report.standard.vo.work.StdRptResVO;
import com.galnevia.report.standard.vo.work.StdRptTaskVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * All state sits in plain instance fields with no synchronization: the preloaded maps, the single
 * sqlBatch list, isLastWeek and cachedRptInfo. One instance therefore carries one report run, and
 * every writer appends to the same batch.
 */
public class StdReportDAO {
  private ILogger log =
    LoggerManager.getInstance().create(StdReportDAO.class.getName());
  /**
   * Connection wrapper used by every query and by endBatch. The no-argument constructor opens its
   * own connection; the other constructor adopts the caller's DBManager as given.
   */
  private DBManager dbm = null;
  /**
   * Null until beginBatch creates it. Every writer appends one or more statements, and endBatch
   * runs them in insertion order, so a writer called before beginBatch throws
   * NullPointerException.
   */
  private List sqlBatch;
  
  /**
   * Set by init to today with hours, minutes and seconds zeroed. It stands in for missing dates
   * (project last date, phase dates, open-ended durations) and becomes the creation date on the
   * cover row.
   */
  private Date now;
  /**
   * Project id (Long) to a list of StdMSPDayInfo rows, one per task and day, with workloads in
   * hours.
   */
  private HashMap pjworkloadhm;
  /**
   * Project id to StdTimesheetDayInfo rows of approved timesheet hours, one per day and task type.
   */
  private HashMap pjactualworkloadhm;
  /**
   * User id to StdTimesheetDayInfo rows of approved hours across every project, or across one
   * project when init receives a positive projecttype.
   */
  private HashMap resactualworkloadhm;
  /**
   * Same shape as resactualworkloadhm, but counting only timesheets of undeleted projects whose
   * type is 0, 1 or 3.
   */
  private HashMap resactualworkloadhm2;
  /**
   * True only when dictionary parameter 801111 holds the text true in any letter case; read back
   * through isworkIncOver.
   */
  private boolean incOver;
  /**
   * Project id to StdTaskInfo lists built by getProjectTaskValue. getTaskInfo returns these lists
   * directly, and setWorkMonthInfo may change their fields.
   */
  private HashMap pjtaskhm;
  private HashMap pjtimesheethm = new HashMap();
  /**
   * Fiscal period bounds keyed by fiscal year, the letter y, fiscal number and then s for start or
   * e for end; fiscal year Y and number N give the keys YyNs and YyNe.
   */
  private HashMap fiscalhm;
  /**
   * Dictionary display names keyed by paratypename + "YY" + paravalue, read through
   * getParaSQL(type1, type2).
   */
  private HashMap parahm;
  /**
   * When true, every week or month boundary helper moves its anchor back seven days before
   * computing. getProjectTaskValue reads those helpers during init, so setLastWeek has to be
   * called before init to affect the preloaded task sums.
   */
  private boolean isLastWeek; //上周报表标志
  /**
   * Used only by msg to store a system message through the shared connection.
   */
  SystemMsgManager smm=new SystemMsgManager();
  /**
   * Fixed at construction to the current instant; no method in this class changes it. The boundary
   * helpers and the ExactWBS load in getProjectTaskValue are anchored on it.
   */
  Date reportDate=new Date();//报表截止时间
  /**
   * cacheRptInfo stores entries here under projectid + "_" + itemid, each a map from table name to
   * the Vector of rows read. addOthers looks up rptid + "_" + projectid.
   */
  Map cachedRptInfo = new HashMap();

  /**
   * Subquery listing closed status ids for object type 11; getReqchgInfo excludes changes whose
   * status is in this list.
   */
  private String changeClosedSql =
	    "(select statid from workprocess_stat where delflag=0 and objectid=11 and flag=2)" ;
  /**
   * Subquery giving the PJ_RISK_STATUS values whose description marks the closed state;
   * getRiskInfo filters them out with not in.
   */
  private String riskClosedSql =
	    " (select cdp.paravalue from cfg_dictionarypara cdp where delflag=0 and cdp.paratypename = 'PJ_RISK_STATUS' and cdp.description='已关闭状态' )";
  /**
   * Subquery giving the PJ_PROBLEM_STATUS values marked as closed; getQuestionInfo excludes
   * problems in these states.
   */
  private String problemClosedSql =
	   "(select cdp.paravalue from cfg_dictionarypara cdp where delflag=0 and cdp.paratypename like 'PJ_PROBLEM_STATUS' and cdp.description ='已关闭状态')" ;

  /**
   * Opens a fresh connection. A failure there is only printed, so the object is still built and
   * the first query afterwards is where the error shows.
   */
  public StdReportDAO() {
    dbm = new DBManager();

    try {
      dbm.newConnection();
    }
    catch (Exception _ex) {
      _ex.printStackTrace();
    }
  }

  /**
   * Uses the caller's DBManager, so close() on this object closes that shared connection too.
   */
  public StdReportDAO(DBManager dbm) {
    this.dbm = dbm;
  }

  public void close() {
    dbm.closeConnection();
  }

  //增加系统消息
  public void msg(String message, long principalid) {
  	// A failure to store the message is printed to stderr along with its arguments and then
  	// swallowed, so report generation carries on.
  	try {
  		smm.addSystemReport(dbm,message,principalid);
  	}catch(Exception e) {
  		System.err.println(dbm+","+message+","+principalid);
  		e.printStackTrace();
  	}
    
  }
  //获取所有数据
  public void init(String reportWorkType) throws Exception {
  	// Passes -1 because every loader applies its project filter only when projecttype > 0, so -1
  	// loads all projects.
  	init(reportWorkType,-1);
  }
  public void init(String reportWorkType,long projecttype) throws Exception {
    // now is computed first because later steps and the getters use it. Each loader throws on its
    // first SQL error, which leaves the later maps unset.
    now = DateUtil.getToday().getTime();
    now.setHours(0);
    now.setMinutes(0);
    now.setSeconds(0);
	pjworkloadhm = getProjectMSPValue(projecttype);//工期填报
	pjactualworkloadhm = getProjectActualTimesheetValue(projecttype);
	
    resactualworkloadhm =
        getResActualTimesheetValue(projecttype);//人员填报
    resactualworkloadhm2 =
    	getResActualTimesheetValue2(projecttype);//非内嵌人力填报
    
    pjtaskhm = getProjectTaskValue(reportWorkType,projecttype);
    
    fiscalhm = getFiscalValue();
    parahm = getParaSQL();
    // executeQueryString is compared with equalsIgnoreCase on the literal, so a missing parameter
    // (null) yields false instead of an exception.
    incOver = "true".equalsIgnoreCase(dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111"));
  }
  //调整时间函数
  private String ConvertDate(Date startd) {
    // Formats the date through DateUtil2.toString(date, false) and hands the text to
    // DateUtil.convertDate. Callers paste the result unquoted into SQL, so it has to be a complete
    // SQL date expression.
    String sqls = DateUtil2.toString(startd,false);
    return DateUtil.convertDate(sqls);
  }
  //转义SQL字符串中的单引号
  private static String escapeSql(String value) {
    // Doubles each single quote so the value can sit inside a quoted SQL literal: O'Brien becomes
    // O''Brien. Null comes back as null, and appending a null String to a StringBuffer writes the
    // four characters null.
    return value == null ? null : value.replace("'", "''");
  }
  //获取工期信息
  private HashMap getProjectMSPValue(long projecttype) throws Exception {
    // Result map keyed by project id. Projects come from two sources: ExactWBS for projects it
    // returns task lists for, and tk_timephaseddata for projects ExactWBS lists with a null value.
    HashMap _hm = new HashMap();
    List tvolist = new ArrayList();
    long projectid = -1;
	ExactWBS ebs = new ExactWBS(dbm);
	// A positive projecttype restricts ExactWBS to that project. This load is anchored on new
	// Date(), not on reportDate.
	if( projecttype>0)
		ebs.getTaskWorksByWBSOrder(new Date(),projecttype);
	else
		ebs.getTaskWorksByWBSOrder(new Date());
	  HashMap pjhash=ebs.getProjectInfo();
	  Iterator iterator=pjhash.keySet().iterator();
	  // Gathers the ids of projects ExactWBS returned with no task list, each with a leading
	  // comma; the comma is stripped further down, so ",5,9" becomes "5,9" for the in list.
	  StringBuffer emptyids=new StringBuffer();
	  while(iterator.hasNext()){
		  Object key=iterator.next();
		  Object value=pjhash.get(key);
		  if(value==null){
			  emptyids.append(",").append(String.valueOf(key));
			  continue;
		  }
		  tvolist=new ArrayList();
		  List taskinfolist=(List)value;
		  for (int i=0 ;i<taskinfolist.size(); i++) {
			  TaskInfoVO infovo=(TaskInfoVO)taskinfolist.get(i);
			  StdMSPDayInfo sdvo = new StdMSPDayInfo();
			  sdvo.taskdate = infovo.taskdate;
			  sdvo.planwork = infovo.planWorkload;
			  sdvo.actualwork = infovo.actualWorkload;
			  sdvo.basework = infovo.baseWorkload;
			  sdvo.taskid = infovo.taskID;
			  sdvo.sequencekey = infovo.sequenceKey;
			  tvolist.add(sdvo);
		  }
		  // ExactWBS keys are turned into Long through their string form so they match the Long
		  // keys used by getMSPInfo.
		  _hm.put(new Long(String.valueOf(key)),tvolist);
	  }
	  String tempids="";
	  if( emptyids.length()>0)
		  tempids=emptyids.substring(1);
	tvolist=new ArrayList();
	
	StringBuffer sbbuf=new StringBuffer();
	// Workloads are summed per project, task and day and divided by 60, turning minutes into
	// hours: 480 summed minutes becomes 8.0. Only undeleted tasks with timesheetflag 0 in
	// undeleted projects are counted.
	sbbuf.append("select projectid, taskdate, sum(planworkload)/60, sum(actualworkload)/60, sum(baseworkload)/60, taskid")
	.append(", (select sequencekey from tk_baseinfo where taskid = a.taskid)") 
	.append(" from tk_timephaseddata a ")
	.append(" where exists (select tb.taskid from tk_baseinfo tb where tb.taskid = a.taskid and tb.delflag = 0 and tb.timesheetflag=0)")
	.append(" and exists (select pb.projectid from pj_baseinfo pb where pb.delflag = 0 and pb.projectid = a.projectid)")
	.append( tempids.length()>0?" and projectid in ("+tempids+")":" and projectid = -2")
	.append( " group by projectid, taskid, taskdate order by projectid, taskdate");
    log.debug(sbbuf);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbbuf.toString());

      // Rows arrive ordered by projectid, so a change in column 1 closes the current list and
      // starts the next. This grouping depends on the order by.
      while (rs.next()) {
        if (projectid == -1) {
          projectid = rs.getLong(1);
        }
        else if (rs.getLong(1) != projectid) {
          _hm.put(new Long(projectid), tvolist);
          tvolist = new ArrayList();
          projectid = rs.getLong(1);
        }

        StdMSPDayInfo sdvo = new StdMSPDayInfo();
        sdvo.taskdate = rs.getDate(2);
        sdvo.planwork = rs.getDouble(3);
        sdvo.actualwork = rs.getDouble(4);
        sdvo.basework = rs.getDouble(5);
        sdvo.taskid = rs.getLong(6);
        sdvo.sequencekey = rs.getString(7);

        tvolist.add(sdvo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbbuf);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    // The last group is stored after the loop. With no rows, projectid is still -1 and an empty
    // list goes in under key -1.
    _hm.put(new Long(projectid), tvolist);
    return _hm;
  }
  //获取财务数据
  private HashMap getFiscalValue() throws Exception {
    // Reads every undeleted fiscal period into the key scheme described at fiscalhm. getCostInfo
    // uses the map to attach dates to budget rows.
    HashMap _hm = new HashMap();
    StringBuffer sbsql = new StringBuffer();
    sbsql.append(
          "select fiscalyear, fiscalnumber, startdate, enddate from cfg_fiscalyearpara where delflag = 0");
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        // Builds the common key prefix: fiscal year 5 and fiscal number 2 give "5y2", then "5y2s"
        // and "5y2e".
        String temps = String.valueOf(rs.getInt(1)) + "y" +
                       String.valueOf(rs.getInt(2));
        _hm.put(temps + "s", rs.getDate(3));
        _hm.put(temps + "e", rs.getDate(4));
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _hm;
  }
  //获取项目任务信息
  private HashMap getProjectTaskValue(String reportType,long projecttype) throws Exception {
    // Loads tasks that have a WBS code and a planned start. For each it works out the planned
    // hours due by the end of this period (sumpw) and by the end of the next one (sumnpw), capped
    // at the task's planned hours. Results are grouped by project id.
    HashMap _hm = new HashMap();
    List tvolist = new ArrayList();
    long projectid = -1;
    String monthend = null;
    String nextMonthEnd = null;
    // The month branch ends the period at the end of the report month and the next period at the
    // end of the following month; any other type uses week ends. A null reportType throws
    // NullPointerException here.
    if(reportType.equals("月报")){
    	monthend = getMonthLastDay();
        nextMonthEnd = getNextMonthLasyDay();
    }else{
        monthend = getWeekLastDay();
        nextMonthEnd = getNextWeekLasyDay();
    }
   ExactWBS ebs = new ExactWBS(dbm);
   // ExactWBS is loaded on reportDate; its getExactWorkByTaskGroup results are preferred over the
   // SQL fallback sums built below.
   if( projecttype>0)
	   ebs.getTaskWorksByWBSOrder(reportDate,projecttype);
   else
	   ebs.getTaskWorksByWBSOrder(reportDate);
    StringBuffer sbsql = new StringBuffer();
    sbsql.append(
        "select a.projectid, a.taskid, a.taskname");
    sbsql.append(", a.basestartdate, a.baseenddate");
	sbsql.append(", a.planstartdate, a.planenddate");
	sbsql.append(", a.actualstartdate, a.actualenddate");
	sbsql.append(", a.comparedstartdate, a.comparedenddate");
	sbsql.append(", a.wbscode");
    sbsql.append(", a.sequencekey");
    sbsql.append(", a.planworkload/60 planworkload, a.comparedworkload/60 comparedworkload, a.actualworkload/60 actualworkload");
    sbsql.append(", a.completepercent");
    sbsql.append(", a.milestoneortask");
    // Fallback sum: planned minutes, divided by 60, of every leaf task (one with no child) whose
    // sequencekey starts with this task's sequencekey, counting days up to the boundary. Task key
    // 0001 therefore covers leaf 00010002. nvl turns an empty sum into '0'.
    sbsql.append(", (select username from org_userinfo where userid=a.inchargepersonid) PDER")
    	.append(", '' PD")
    	.append(
        ",nvl((select sum(tt.planworkload)/60 as sumpw "
        +" from tk_baseinfo tb,tk_timephaseddata tt where tb.taskid=tt.taskid and to_char(tt.taskdate,'yyyy-MM-dd')<='"+monthend+"' and tt.projectid=a.projectid and not exists(select tkbi.taskid from tk_baseinfo tkbi where tkbi.parenttaskid=tb.taskid) and a.sequencekey=substr(tb.sequencekey,1,length(a.sequencekey))"
        +"),'0')" );
    sbsql.append(" sumpw");
    sbsql.append(",nvl((select sum(tt.planworkload)/60 as sumpw "
        +" from tk_baseinfo tb,tk_timephaseddata tt where tb.taskid=tt.taskid and to_char(tt.taskdate,'yyyy-MM-dd')<='"+nextMonthEnd+"' and tt.projectid=a.projectid and not exists(select tkbi.taskid from tk_baseinfo tkbi where tkbi.parenttaskid=tb.taskid) and a.sequencekey=substr(tb.sequencekey,1,length(a.sequencekey))"
       +"),'0')" );
    sbsql.append(" sumnpw");
    // Tasks without a WBS code or a planned start are left out of the report task lists.
    sbsql.append(" from tk_baseinfo a where a.delflag = 0 and a.wbscode is not null and a.planstartdate is not null");
    if (projecttype>0)
    	sbsql.append(" and a.projectid=").append(projecttype);
    sbsql.append(" order by a.projectid, a.taskid");
    log.debug(sbsql);
    // executeQueryVector3 returns one Hashtable per row, and the code reads it by upper-case
    // column names and aliases such as PROJECTID and SUMPW.
    Vector vec = dbm.executeQueryVector3(sbsql.toString());

    for(Iterator iter = vec.iterator() ; iter.hasNext() ; ){
    	Hashtable objhs = (Hashtable)iter.next();
      // Same group-by-change technique as the other loaders, relying on the order by projectid.
      if (projectid == -1) {
        projectid = Long.parseLong(objhs.get("PROJECTID").toString());
      }
      else if (Long.parseLong(objhs.get("PROJECTID").toString()) !=
               projectid) {
        _hm.put(new Long(projectid), tvolist);
        tvolist = new ArrayList();
        projectid = Long.parseLong(objhs.get("PROJECTID").toString());
      }

      StdTaskInfo stinfo = new StdTaskInfo();
      stinfo.taskid = Long.parseLong(objhs.get("TASKID").toString());
      stinfo.taskname = objhs.get("TASKNAME" ).toString();
      String temps = objhs.get(
			              "BASESTARTDATE").toString();
      if(temps == null){ temps ="";}
      // Values 4 to 10 characters long are treated as date-only and get a midnight time appended,
      // so yyyy-MM-dd becomes yyyy-MM-dd 00:00:00 before DateUtil.convertStringToDate parses it.
      if(temps.length() <= 10 && temps.length() >= 4){
    	  temps +=" 00:00:00";
      }
      stinfo.basestartdate = DateUtil.convertStringToDate(temps);
      
      temps = objhs.get(
			              "BASEENDDATE").toString();
      if(temps == null){ temps ="";}
      if(temps.length() <= 10 && temps.length() >= 4){
    	  temps +=" 00:00:00";
      }
      stinfo.baseenddate = DateUtil.convertStringToDate(temps);
      
      temps = objhs.get(
	              "PLANSTARTDATE").toString();
      if(temps == null){ temps ="";}
      if(temps.length() <= 10 && temps.length() >= 4){
    	  temps +=" 00:00:00";
      }
      stinfo.planstartdate = DateUtil.convertStringToDate(temps);
      
      temps = objhs.get(
	              "PLANENDDATE").toString();
      if(temps == null){ temps ="";}
      if(temps.length() <= 10 && temps.length() >= 4){
    	  temps +=" 00:00:00";
      }
      stinfo.planenddate = DateUtil.convertStringToDate(temps);
      
      temps = objhs.get(
	              "ACTUALSTARTDATE").toString();
      if(temps == null){ temps ="";}
      if(temps.length() <= 10 && temps.length() >= 4){
    	  temps +=" 00:00:00";
      }
      stinfo.actualstartdate = DateUtil.convertStringToDate(temps);
      temps = objhs.get(
	              "ACTUALENDDATE").toString();
      if(temps == null){ temps ="";}
      if(temps.length() <= 10 && temps.length() >= 4){
    	  temps +=" 00:00:00";
      }
      stinfo.actualenddate = DateUtil.convertStringToDate(temps);
      
      temps = objhs.get(
	              "COMPAREDSTARTDATE").toString();
      if(temps == null){ temps ="";}
      if(temps.length() <= 10 && temps.length() >= 4){
    	  temps +=" 00:00:00";
      }
      stinfo.basestartdate = DateUtil.convertStringToDate(temps);
      
      temps = objhs.get(
	              "COMPAREDENDDATE").toString();
      if(temps == null){ temps ="";}
      if(temps.length() <= 10 && temps.length() >= 4){
    	  temps +=" 00:00:00";
      }
      stinfo.baseenddate = DateUtil.convertStringToDate(temps);
      
      stinfo.wbscode = objhs.get("WBSCODE")
      .toString();
      stinfo.sequencekey = objhs.get(
          "SEQUENCEKEY").toString();
      stinfo.planwork = Double.parseDouble(objhs.get("PLANWORKLOAD")
      		.toString());
      stinfo.basework = Double.parseDouble(objhs.get("COMPAREDWORKLOAD")
    		  .toString());
      stinfo.actualwork = Double.parseDouble(objhs.get("ACTUALWORKLOAD")
    		  .toString()); ;
      stinfo.completepercent = Double.parseDouble(objhs.get(
				  "COMPLETEPERCENT").toString());
      stinfo.milestone = Integer.parseInt(objhs.get("MILESTONEORTASK")
      		.toString());
      stinfo.pder = objhs.get("PDER")
      .toString() ;
      stinfo.pd = objhs.get("PD").toString() ;
      // getExactWorkByTaskGroup is used when it returns zero or more; a negative result means
      // falling back to the SUMPW column. Example: -1 from ExactWBS and SUMPW "12.5" give 12.5,
      // and with planwork 10 the cap below lowers sumpw to 10.
      double tsumpw = ebs.getExactWorkByTaskGroup(projectid, stinfo.taskid,
              stinfo.sequencekey, DateUtil.convertStringToDate("yyyy-MM-dd",
            		  monthend));
      stinfo.sumpw = tsumpw >=0?tsumpw:Double.parseDouble(objhs.get("SUMPW")
    		  .toString());
      if(stinfo.sumpw>stinfo.planwork)
    	  stinfo.sumpw = stinfo.planwork;
      //当前任务的下个月计划时间
      double tsumnpw = ebs.getExactWorkByTaskGroup(projectid, stinfo.taskid,
              stinfo.sequencekey, DateUtil.convertStringToDate("yyyy-MM-dd",
            		  nextMonthEnd));
      // Same choice for the next period boundary: ExactWBS first, then SUMNPW, then the cap at
      // planwork.
      stinfo.sumnpw = tsumnpw >=0?tsumnpw:Double.parseDouble(objhs.get("SUMNPW")
    		  .toString());
      if(stinfo.sumnpw>stinfo.planwork)
    	  stinfo.sumnpw = stinfo.planwork;
      tvolist.add(stinfo);
    }
    // Stores the final group; an empty result leaves an empty list under key -1, as in the other
    // loaders.
    _hm.put(new Long(projectid), tvolist);
    return _hm;
  }
  private String getNextMonthEd(){
	  String[] days = DateUtil2.getDateDayFormat(reportDate).split("-");
	  int y= Integer.parseInt(days[0]);
	  int m = Integer.parseInt(days[1]);
	  GregorianCalendar gc = new GregorianCalendar(y, m, 1);
	  StringBuffer sb = new StringBuffer();
	  int day = gc.get(Calendar.DAY_OF_WEEK);
	  if (day == Calendar.SUNDAY) {
	      gc.add(Calendar.DATE, -1);
	    } else {
	      gc.add(Calendar.DATE, 7 - day);
	    }
	  return  calendar2string(gc,sb).toString();
  }
  private StringBuffer calendar2string(GregorianCalendar gc,StringBuffer sb){
	  // Writes the calendar as yyyy-MM-dd, zero-padding month and day. Calendar.MONTH starts at 0,
	  // hence the +1: month index 2 and day 5 give -03-05.
	  sb.append(gc.get(Calendar.YEAR)).append("-");
	    int mo = gc.get(Calendar.MONTH)+1;
	    if(mo<10)
	    	sb.append("0").append(mo);
	    else
	    	sb.append(mo);
	    sb.append("-");
	    int days = gc.get(Calendar.DAY_OF_MONTH);
	    if(days<10)
	    	sb.append("0").append(days);
	    else
	    	sb.append(days);
	  return sb;
  }

  private String getNextWeekLasyDay(){
	  // Anchored on DateUtil2.getCalendar() rather than reportDate, moved back a week for
	  // last-week reports, and formatted as yyyy-MM-dd for string comparison in SQL.
	  Calendar c = DateUtil2.getCalendar();
	  if( isLastWeek )
		    {
		      c.add(Calendar.DATE,  -7);
		    }
	  return DateUtil2.getDateDayFormat(DateUtil2.getLastDayOfNextWeek( c.getTime()));
  }
  
  private String getNextMonthLasyDay(){
	  // Month counterpart of getNextWeekLasyDay: the same anchor and the same seven-day shift,
	  // with the end of the next month passed to getDateDayFormat.
	  Calendar c = DateUtil2.getCalendar();
	  if( isLastWeek)
		    {
		      c.add(Calendar.DATE,  -7);
		    }
	  return DateUtil2.getDateDayFormat(DateUtil2.getLastDayOfNextMonth( c.getTime()));
  }
  
  private HashMap getProjectActualTimesheetValue(long projecttype) throws Exception {
    // Approved timesheet detail (approvalstate=1) summed per project, day and task type, with
    // manhour and manovertime kept apart. A project can have several rows for one day, one per
    // task type.
    HashMap _hm = new HashMap();
    List tvolist = new ArrayList();
    long projectid = -1;
    StringBuffer sbsql = new StringBuffer();
    sbsql.append(
        "select a.projectid, a.tasktype, b.timesheetdate, sum(b.manhour), sum(b.manovertime)");
    sbsql.append(" from wk_timesheet a, wk_timesheetdetail b");
    sbsql.append(" where a.timesheetid = b.timesheetid and b.approvalstate=1");
    if (projecttype>0)
    	sbsql.append(" and a.projectid = ").append(projecttype);
    sbsql.append(" group by a.projectid, b.timesheetdate, a.tasktype");
    sbsql.append(" order by a.projectid, b.timesheetdate");
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        if (projectid == -1) {
          projectid = rs.getLong(1);
        }
        else if (rs.getLong(1) != projectid) {
          _hm.put(new Long(projectid), tvolist);
          tvolist = new ArrayList();
          projectid = rs.getLong(1);
        }

        StdTimesheetDayInfo sdvo = new StdTimesheetDayInfo();
        sdvo.activity = rs.getInt(2);
        sdvo.timesheetdate = rs.getDate(3);
        sdvo.worktime = rs.getDouble(4);
        sdvo.overtime = rs.getDouble(5);
        tvolist.add(sdvo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    _hm.put(new Long(projectid), tvolist);
    return _hm;
  }
  
  public ArrayList getProjectResActualTimesheetValue(long projectid) throws Exception {
	    // Unlike the preloaded maps, this runs a fresh query for one project and returns a flat
	    // list ordered by user and date, with no grouping into a map.
	    ArrayList tvolist = new ArrayList();
	    StringBuffer sbsql = new StringBuffer();
	    sbsql.append(
	        "select c.isinside, a.tasktype, b.timesheetdate, sum(b.manhour), sum(b.manovertime), a.userid");
	    sbsql.append(" from wk_timesheet a, wk_timesheetdetail b, org_userinfo c");
	    sbsql.append(" where projectid = " + projectid);
	    sbsql.append(" and c.userid = a.userid") ;
	    sbsql.append(" and a.timesheetid = b.timesheetid and b.approvalstate=1");
	    sbsql.append(" group by a.userid, c.isinside, b.timesheetdate, a.tasktype");
	    sbsql.append(" order by a.userid, b.timesheetdate");
	    log.debug(sbsql);
	    ResultSet rs = null;

	    try {
	      rs = dbm.read(sbsql.toString());

	      while (rs.next()) {
	        StdTimesheetDayInfo sdvo = new StdTimesheetDayInfo();
	        sdvo.userid = rs.getInt(1);
	        sdvo.activity = rs.getInt(2);
	        sdvo.timesheetdate = rs.getDate(3);
	        sdvo.worktime = rs.getDouble(4);
	        sdvo.overtime = rs.getDouble(5);
	        tvolist.add(sdvo);
	      }
	    }
	    catch (SQLException _sqe) {
	      _sqe.printStackTrace();
	      log.fatal(sbsql);
	      log.fatal(_sqe.getMessage());
	      throw _sqe;
	    }
	    rs.close();
	    return tvolist;
	  }
  
  
  //人员填报信息
  private HashMap getResActualTimesheetValue(long projecttype) throws Exception {
    // Same sums as the project version, but grouped by user, so one user's list covers all their
    // projects unless projecttype narrows it.
    HashMap _hm = new HashMap();
    List tvolist = new ArrayList();
    long userid = -1;
    StringBuffer sbsql = new StringBuffer();
    sbsql.append(
        "select a.userid, a.tasktype, b.timesheetdate, sum(b.manhour), sum(b.manovertime)");
    sbsql.append(" from wk_timesheet a, wk_timesheetdetail b");
    sbsql.append(" where a.timesheetid = b.timesheetid and b.approvalstate=1");
    if (projecttype>0)
    	sbsql.append(" and a.projectid=").append(projecttype);
    sbsql.append(" group by a.userid, b.timesheetdate, a.tasktype");
    sbsql.append(" order by a.userid, b.timesheetdate");
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        if (userid == -1) {
          userid = rs.getLong(1);
        }
        else if (rs.getLong(1) != userid) {
          _hm.put(new Long(userid), tvolist);
          tvolist = new ArrayList();
          userid = rs.getLong(1);
        }

        StdTimesheetDayInfo sdvo = new StdTimesheetDayInfo();
        sdvo.activity = rs.getInt(2);
        sdvo.timesheetdate = rs.getDate(3);
        sdvo.worktime = rs.getDouble(4);
        sdvo.overtime = rs.getDouble(5);
        tvolist.add(sdvo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    _hm.put(new Long(userid), tvolist);
    return _hm;
  }
  
  //分类统计外部人员
  private HashMap getResActualTimesheetValue2(long projecttype) throws Exception {
    // Same as getResActualTimesheetValue with an extra filter to undeleted projects of type 0, 1
    // or 3; the two maps can be compared to split hours by project type.
    HashMap _hm = new HashMap();
    List tvolist = new ArrayList();
    long userid = -1;
    StringBuffer sbsql = new StringBuffer();
    sbsql.append(
        "select a.userid, a.tasktype, b.timesheetdate, sum(b.manhour), sum(b.manovertime)");
    sbsql.append(" from wk_timesheet a, wk_timesheetdetail b");
    sbsql.append(" where a.timesheetid = b.timesheetid and b.approvalstate=1");
    if (projecttype>0)
    	sbsql.append(" and a.projectid=").append(projecttype);
    sbsql.append(" and a.projectid in (select projectid from pj_baseinfo where delflag = 0 and (type=0 or type=1 or type=3))");
    sbsql.append(" group by a.userid, b.timesheetdate, a.tasktype");
    sbsql.append(" order by a.userid, b.timesheetdate");
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        if (userid == -1) {
          userid = rs.getLong(1);
        }
        else if (rs.getLong(1) != userid) {
          _hm.put(new Long(userid), tvolist);
          tvolist = new ArrayList();
          userid = rs.getLong(1);
        }

        StdTimesheetDayInfo sdvo = new StdTimesheetDayInfo();
        sdvo.activity = rs.getInt(2);
        sdvo.timesheetdate = rs.getDate(3);
        sdvo.worktime = rs.getDouble(4);
        sdvo.overtime = rs.getDouble(5);
        tvolist.add(sdvo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    _hm.put(new Long(userid), tvolist);
    return _hm;
  }
  //项目负责人姓名子查询
  private StringBuffer getUserNameByRole(String rolename) {
	    // Returns a correlated scalar subquery that refers to the outer alias a, so it only works
	    // inside a query over pj_baseinfo a. It picks a user whose project role has principal '1',
	    // and rownum=1 keeps the scalar subquery to a single row.
	    StringBuffer sbsql=new StringBuffer();
	    sbsql.append("(select u.username ");
	    sbsql.append("from org_userinfo u, org_role r, pj_projectaccess p ");
	    sbsql.append("where p.projectid = a.projectid ");
	    sbsql.append("and p.roleid = r.roleid and r.principal ='");
	    sbsql.append(1);
	    sbsql.append("' ");
	    sbsql.append("and u.userid = p.userid and rownum=1)");
	    return sbsql;
	  }
  //sql 统计实际工时
  private StringBuffer getHappenedallworkload(boolean isshadow) {
	    StringBuffer sbsql=new StringBuffer();
	    // true sums ordinary plus overtime hours; false sums ordinary hours only. Both count
	    // approved detail rows of the outer project a across all dates.
	    String isshadowstring=isshadow?"sum(wtd.manhour) + sum(wtd.manovertime)":"sum(wtd.manhour) man";
	    sbsql.append(" (select  ").append(isshadowstring);
	    sbsql.append(" from wk_timesheet wt,wk_timesheetdetail wtd where wt.timesheetid=wtd.timesheetid ");
	    sbsql.append(" and wtd.APPROVALSTATE=1");
	    sbsql.append(" and wt.projectid=a.projectid)");
	    return sbsql;
	  }
  private StringBuffer getWeekworkload(boolean isshadow) {
	    StringBuffer sbsql=new StringBuffer();
	    // Same sums limited to the report week, comparing yyyy-MM-dd strings. This works because
	    // that fixed-width format sorts in date order, and between includes both ends.
	    String isshadowstring=isshadow?"sum(wtd.manhour)+sum(wtd.manovertime) ":"sum(wtd.manhour) man";
	    sbsql.append(" (select  ").append(isshadowstring);
	    sbsql.append(" from wk_timesheet wt,wk_timesheetdetail wtd where wt.timesheetid=wtd.timesheetid ");
	    sbsql.append(" and wtd.APPROVALSTATE=1");
	    sbsql.append(" and to_char(wtd.timesheetdate,'yyyy-MM-dd') between '").append(getWeekFirestDay()).append("' and '").append(getWeekLastDay()).append("'");
	    sbsql.append(" and wt.projectid=a.projectid)");
	    return sbsql;
	  }

  private String getWeekFirestDay() {
	    // These boundary helpers all start from reportDate, step back seven days for last-week
	    // reports, and return yyyy-MM-dd text.
	    Calendar c = GregorianCalendar.getInstance();
	    c.setTime(reportDate);
	    if( isLastWeek)
	    {
	      c.add(Calendar.DATE,  -7);
	    }
	    return DateUtil2.getDateDayFormat(DateUtil2.getFirstDayOfWeek( c.getTime()));
	  }
  private String getWeekLastDay() {
	    Calendar c = GregorianCalendar.getInstance();
	    c.setTime(reportDate);
	    if( isLastWeek)
	    {
	      c.add(Calendar.DATE,  -7);
	    }
	    return DateUtil2.getDateDayFormat(DateUtil2.getLastDayOfWeek( c.getTime()));
	  }
  private String getWeekFirstDay() {
	    Calendar c = GregorianCalendar.getInstance();
	    c.setTime(reportDate);
	    if( isLastWeek)
	    {
	      c.add(Calendar.DATE,  -7);
	    }
	    return DateUtil2.getDateDayFormat(DateUtil2.getFirstDayOfWeek( c.getTime()));
	  }
  private String getMonthFirstDay() {
	    Calendar c = GregorianCalendar.getInstance();
	    c.setTime(reportDate);
	    if( isLastWeek)
	    {
	      c.add(Calendar.DATE,  -7);
	    }
	    return DateUtil2.getDateDayFormat(DateUtil2.getFirstDayOfWeek( c.getTime()));
	  }
  private String getMonthLastDay() {
	    Calendar c = GregorianCalendar.getInstance();
	    c.setTime(reportDate);
	    if( isLastWeek)
	    {
	      c.add(Calendar.DATE,  -7);
	    }
	    return DateUtil2.getDateDayFormat(DateUtil2.getLastDayOfMonth( c.getTime()));
	  }
  //查询项目预算
  private StringBuffer getBaseworkload(){
	  // Correlated subquery on alias a: sums resource budget workload for the project, using the
	  // budget type whose RESOURCE_PLAN_TYPE name equals the two characters the project status
	  // subquery returns.
	  StringBuffer sbsql=new StringBuffer();
	  sbsql.append(" (select sum(prw.workload) workload  ");
	  sbsql.append(" from pj_resourcebudget_inspur prb,pj_resworkload_inspur prw ");
	  sbsql.append(" where prb.budgetid=prw.budgetid ");
	  sbsql.append(" and prb.typeid=(select paravalue from cfg_dictionarypara cd where cd.delflag=0 and cd.paratypename='RESOURCE_PLAN_TYPE' and paraname=").append(getPjStatusByProjectid())
	  .append(") and prb.projectid=a.projectid)");
	  return sbsql;
  }
//项目状态
  private StringBuffer getPjStatus(){
	  StringBuffer sbsql=new StringBuffer();
	  // Correlated on a.type and a.currentstatus; yields the status name of the outer project.
	  sbsql.append("(select cps.statname  from workprocess_stat cps where cps.objectid = a.type and cps.statid=a.currentstatus)");
	  return sbsql;
  }
  private StringBuffer getPjStatusByProjectid(){
	  StringBuffer sbsql=new StringBuffer();
	  // Takes two characters starting at position 3 of the project's current status name;
	  // getBaseworkload matches that text against a dictionary paraname.
	  sbsql.append("(select substr(cps.statname,3,2)  from workprocess_stat cps,pj_baseinfo pb ")
	  .append(" where cps.statid=pb.currentstatus and pb.projectid=a.projectid and cps.objectid = pb.type)");
	  return sbsql;
  }
//项目类型
  private StringBuffer getPjType(){
	  StringBuffer sbsql=new StringBuffer();
	  // Correlated on a.projectstatusid; yields the class name from workprocess with object id 1.
	  sbsql.append("(select cdp.classname from workprocess cdp where cdp.objectid = 1 and cdp.delflag=0 and cdp.classid =a.projectstatusid )");
	  return sbsql;
  }
  
  public ArrayList getProjectList() throws Exception {
    // -1 skips the single-project filter and lists all projects that pass the date and status
    // filters.
    return getProjectList(-1);
  }

  public ArrayList getProjectList(long projectid) throws Exception {
    ArrayList _pjlist = new ArrayList();

    StringBuffer sbsql = new StringBuffer();
    // The result is read by column position 1 to 17 further down, so the order of the appended
    // columns and subqueries must stay in step with the getters in the loop.
    sbsql.append("select a.projectid, a.planstartdate, a.planenddate");
    sbsql.append(", a.projectcode, a.projectname");
    sbsql.append(", a.actualenddate");
    sbsql.append(", a.actualstartdate");
    sbsql.append(", ");
    sbsql.append(getUserNameByRole("项目经理"));
    sbsql.append(", a.completepercent");
    sbsql.append(", b.departmentname");
    sbsql.append(", ");
    sbsql.append(getHappenedallworkload(true));
    sbsql.append(", ");
    sbsql.append(getHappenedallworkload(false));
    sbsql.append(", ");
    sbsql.append(getWeekworkload(true));
    sbsql.append(", ");
    sbsql.append(getWeekworkload(false));
    sbsql.append(", ");
    sbsql.append(getBaseworkload());
    sbsql.append(", ");
    sbsql.append(this.getPjStatus());
    sbsql.append(", ");
    sbsql.append(getPjType());
  
    sbsql.append(" from pj_baseinfo a, dpt_department b");
    sbsql.append(" where a.delflag = 0");
    if (projectid > 0) {
      sbsql.append(" and a.projectid = ").append(projectid);
    }else{
    	sbsql.append(" and a.planenddate is not null and a.planenddate - sysdate > -90");//非特定项目时，项目的计划结束时间要大约当然日期的前90天，排除关闭了的项目
    }
    // Together with the type filter and the exclusion of statuses flagged 2 for the project's
    // type, this leaves active project-managed projects only.
    sbsql.append(" and a.isopitem = 0");//不是销售单
    sbsql.append(" and b.departmentid = a.departmentid");
    // 排除非项目管理
    sbsql.append(" and (a.type=1 or a.type=3 ) " ) ;
    // 排除关闭和销单
    sbsql.append(" and a.delflag=0 and a.currentstatus not in (select cp.statid from workprocess_stat cp where cp.objectid=a.type and cp.flag = 2) ");

    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdProjectInfo pjinfo = new StdProjectInfo();
        pjinfo.projectid = rs.getLong(1);
        pjinfo.startdate = rs.getDate(2);
        pjinfo.enddate = rs.getDate(3);
        pjinfo.projectcode = rs.getString(4);
        pjinfo.projectname = rs.getString(5);
        // A project with no actual end date gets now as its last date, and one with no actual
        // start falls back to its planned start.
        pjinfo.lastdate = rs.getDate(6) == null ? now : rs.getDate(6);
        pjinfo.actualstartdate = rs.getDate(7)==null?pjinfo.startdate:rs.getDate(7);
        pjinfo.pm = rs.getString(8)==null?"":rs.getString(8);
        pjinfo.completepercent = rs.getDouble(9);
        pjinfo.deptname = rs.getString(10);
        // The workload subqueries are read as strings and may be null; setProjectInfo writes null
        // ones as empty text.
        pjinfo.happenedallworkload=rs.getString(11);
        pjinfo.happenedworkload=rs.getString(12);
        pjinfo.weekallworkload=rs.getString(13);
        pjinfo.weekworkload=rs.getString(14);
        pjinfo.baseworkload=rs.getString(15);
        pjinfo.projectstatus = rs.getString(16);
        pjinfo.projecttype=rs.getString(17);
        _pjlist.add(pjinfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _pjlist;
  }

  public ArrayList getDeptList() throws Exception {
    ArrayList _deptlist = new ArrayList();
    StringBuffer sbsql = new StringBuffer();
    sbsql.append("select departmentid");
    sbsql.append(", departmentname");
    sbsql.append(", departmentcode");
    sbsql.append(", departmentowner");
    sbsql.append(" from dpt_department");
    sbsql.append(" where delflag = 0");
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdDeptInfo dpinfo = new StdDeptInfo();
        dpinfo.deptid = rs.getLong(1);
        dpinfo.deptcode = rs.getString(3);
        dpinfo.deptname = rs.getString(2);
        dpinfo.manager = rs.getString(4)==null?"":rs.getString(4);
        _deptlist.add(dpinfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _deptlist;
  }

  
  public long getRptID() throws Exception {
    UIDGenerator uidg = new UIDGenerator();
    // Asks UIDGenerator for the next id of the rptid sequence through this connection.
    return uidg.getNewID(dbm, "rptid");
  }

  public void beginBatch() {
    // Replaces any pending list, discarding statements that were queued but not yet sent.
    sqlBatch = new ArrayList();
  }

  public void endBatch() throws Exception {
    try {
      // The list is not cleared afterwards, so calling endBatch again without beginBatch sends the
      // same statements again. Errors are logged and rethrown to the caller.
      dbm.executeBatch(sqlBatch);
    }
    catch (Exception _ex) {
      _ex.printStackTrace();
      log.fatal(_ex.getMessage());
      throw _ex;
    }
  }

  public ArrayList getActInfo() throws Exception {
    ArrayList _actlist = new ArrayList();

    StringBuffer sbsql = new StringBuffer();
    // Task types come from the TK_TASKTYPE dictionary, ordered by paravalue; actid takes the value
    // column as an int and paraid the row id.
    sbsql.append(
    	"select paraid, paraname, paravalue from cfg_DictionaryPara where paratypename='TK_TASKTYPE' and delflag = 0 order by paravalue");
    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdActInfo ainfo = new StdActInfo();
        ainfo.actid = rs.getInt(3);
        ainfo.paraid = rs.getLong(1);
        ainfo.actname = rs.getString(2);
        _actlist.add(ainfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _actlist;
  }

  public ArrayList getSubjectInfo() throws Exception {
    ArrayList _subjectlist = new ArrayList();

    StringBuffer sbsql = new StringBuffer();
    // Finance accounts are ordered by sequencekey, so parent and child entries come out next to
    // each other when keys share prefixes.
    sbsql.append(
      "select financetypeid, name, sequencekey from cfg_financeaccountpara where delflag = 0 order by sequencekey");
    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdSubjectInfo ainfo = new StdSubjectInfo();
        ainfo.subjectid = rs.getLong(1);
        ainfo.subjectname = rs.getString(2);
        ainfo.sequencekey = rs.getString(3);
        _subjectlist.add(ainfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _subjectlist;
  }

  public long getPreRptID(long itemid, String rpttype, Date startdate) throws Exception {
    long tempint = 0;
    StringBuffer sbsql = new StringBuffer();
    // Finds the newest earlier report of the same project type and report type whose start is
    // before startdate. max() on no rows gives SQL null, which getLong reads as 0, so 0 means
    // none.
    sbsql.append("select max(rptid) from Std_rpt_cover where projecttype=" +
                 itemid + " and rpttype='" + rpttype + "'");
    sbsql.append(" and startdate < " + ConvertDate(startdate));
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        tempint = rs.getLong(1);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return tempint;
  }

  public long getOverwriteRptID(long itemid, String rpttype, Date startdate) throws Exception {
    long tempint = -1;
    StringBuffer sbsql = new StringBuffer();
    // Looks for a report with exactly this start date; -1 means none, and if several match, the
    // last row read wins.
    sbsql.append("select rptid from Std_rpt_cover where projecttype=" +itemid + " and rpttype='" + rpttype + "'");
    sbsql.append(" and startdate = " + ConvertDate(startdate));
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        tempint = rs.getLong(1);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return tempint;
  }



  public double getMMDay(String name, int indexid) throws Exception {
    double tempvalue = 0;
    StringBuffer sbsql = new StringBuffer();
    // The column name is pasted into the statement as given, so name must be a real cfg_indicator
    // column; 0 is returned when no row has that id.
    sbsql.append("select " + name + " from cfg_indicator where id = " + indexid);
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        tempvalue = rs.getDouble(1);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return tempvalue;
  }

  private void delRptInfo(long rptid, long itemid, String tablename) {
    // Queues a delete scoped to both report id and project id.
    StringBuffer sbsql = new StringBuffer();
    sbsql.append("delete from " + tablename);
    sbsql.append(" where rptid = ");
    sbsql.append(rptid);
    sbsql.append(" and projectid = ");
    sbsql.append(itemid);
    log.debug(sbsql);
    sqlBatch.add(sbsql.toString());
  }
  private void cacheRptInfo(long rptid, long itemid, String tablename, String field_names, long projectid) throws SQLException, Exception {
	 
	    StringBuffer sbsql = new StringBuffer();
	    // An alias such as taskid where_field_taskid comes back under WHERE_FIELD_TASKID;
	    // cachedRptInfo uses that prefix to move the value into the where clause instead of the
	    // set list.
	    sbsql.append("select "+field_names+" from " + tablename);
	    sbsql.append(" where rptid = ");
	    sbsql.append(rptid);
	    log.debug(sbsql);
	    Vector rsv = dbm.executeQueryVector3(sbsql.toString());
	    Map pjRptInfo = (Map) cachedRptInfo.get(Long.toString(projectid)+"_"+Long.toString(itemid));
	    if( pjRptInfo == null){
	    	pjRptInfo = new HashMap();
	    	cachedRptInfo.put(Long.toString(projectid)+"_"+Long.toString(itemid), pjRptInfo);
	    }
	    pjRptInfo.put(tablename, rsv);
	  }
  private void delRptInfo(long rptid, String tablename) {
	    // Queues a delete scoped only by report id, for tables whose rows are not filtered by
	    // project.
	    StringBuffer sbsql = new StringBuffer();
	    sbsql.append("delete from " + tablename);
	    sbsql.append(" where rptid = ");
	    sbsql.append(rptid);
	    log.debug(sbsql);
	    sqlBatch.add(sbsql.toString());
	  }

  public void delRptInfo(long rptid,
                         long itemid,
                         long projectid) throws Exception {
    // Each cacheRptInfo call here reads the database immediately, while the deletes are only
    // queued, so the cache holds the user-entered values as they were before deletion. This only
    // holds while endBatch has not yet run for this batch.
    StringBuffer sbsql = new StringBuffer();
    sbsql.append("delete from std_rpt_cover");
    sbsql.append(" where rptid = ");
    sbsql.append(rptid);
    sbsql.append(" and projecttype = ");
    sbsql.append(itemid);
    log.debug(sbsql);
    sqlBatch.add(sbsql.toString());
	// rptcode保持不变
	cacheRptInfo(rptid, itemid, "std_rpt_cover", "rptcode", projectid);

    delRptInfo(rptid, itemid, "std_rpt_pjinfo");
	// 保存关联的备注
	cacheRptInfo(rptid, itemid, "std_rpt_pjinfo", "weeknote,nextweeknote,milestonenote,taskpercent", projectid);
	
    delRptInfo(rptid, itemid, "STD_RPT_PJCHARAC"); // 不能保存自定义字段中的内容
    delRptInfo(rptid, itemid, "STD_RPT_PJROLE"); // 不能保存自定义字段中的内容
    delRptInfo(rptid, itemid, "STD_RPT_PJ_TIMESHEET");
    
    delRptInfo(rptid, itemid, "std_rpt_task");
	// 保存任务视图中的本阶段原因、下阶段措施
	cacheRptInfo(rptid, itemid, "std_rpt_task", "reason,measure,taskid where_field_taskid", projectid);
	
    delRptInfo(rptid, itemid, "std_rpt_nexttask");
    delRptInfo(rptid, itemid, "std_rpt_milestone");
	// 保存里程碑视图中的分析、措施、备注
	cacheRptInfo(rptid, itemid, "std_rpt_milestone", "analysis,meature,remark,id where_field_id", projectid);
	
    delRptInfo(rptid, itemid, "std_rpt_delivery");
	// 保存阶段交付物视图中的分析、措施、备注
	cacheRptInfo(rptid, itemid, "std_rpt_delivery", "analysis,meature,remark,id where_field_id", projectid);
	
    delRptInfo(rptid, itemid, "std_rpt_ev");
	// 保存成本填报视图中的备注
	cacheRptInfo(rptid, itemid, "std_rpt_ev", "analysis", projectid);
	
    delRptInfo(rptid, itemid, "std_rpt_res");
    delRptInfo(rptid, itemid, "std_rpt_cost");
    delRptInfo(rptid, itemid, "std_rpt_question");
    delRptInfo(rptid, itemid, "std_rpt_risk");
    delRptInfo(rptid, itemid, "std_rpt_change");
    delRptInfo(rptid, itemid, "std_rpt_pjres");
    delRptInfo(rptid, itemid, "std_rpt_schd");
    delRptInfo(rptid, itemid, "std_rpt_ev_graph");
    // These three tables are cleared for the whole report id regardless of project.
    delRptInfo(rptid, "std_rpt_deptinfo");
    delRptInfo(rptid, "std_rpt_deptres");
    delRptInfo(rptid, "std_rpt_taskother");
    // 保存本周工作、下周计划、重要事项等内容
    cacheRptInfo(rptid, itemid, "std_rpt_taskother", "taskOther", projectid);
  }

  public void setCoverInfo(long RptID,
                              long itemid,
                              String rptcode,
                              String rpttype,
                              Date startdate,
                              Date enddate) throws Exception {
    StringBuffer sbsql = new StringBuffer();
    // Positional insert: id, project type, report code, report type, start, end, creation date
    // (now) and an empty last column.
    sbsql.append("insert into Std_rpt_cover values(");
    sbsql.append(RptID);
    sbsql.append(", ");
    sbsql.append(itemid);
    sbsql.append(", ");
    sbsql.append("\'").append(rptcode).append("\'");
    sbsql.append(", '");
    sbsql.append(rpttype);
    sbsql.append("', ");
    sbsql.append(ConvertDate(startdate));
    sbsql.append(", ");
    sbsql.append(ConvertDate(enddate));
    sbsql.append(", ");
    sbsql.append(ConvertDate(now));
    sbsql.append(",")
    .append("''").append(")");
    log.debug(sbsql);
    sqlBatch.add(sbsql.toString());
  }

  public void setProjectInfo(long rptid,
                             StdProjectInfo pjinfo, StdDateInfo date) throws Exception {
    StringBuffer sbsql = new StringBuffer();
    // Positional insert into std_rpt_pjinfo with four empty columns at the end. The same call
    // queues an empty taskother row and then the characteristic, role and timesheet rows, so one
    // call adds several statements.
    sbsql.append("insert into std_rpt_pjinfo values(");
    sbsql.append(rptid);
    sbsql.append(", ");
    sbsql.append(pjinfo.projectid);
    sbsql.append(", '");
    sbsql.append(escapeSql(pjinfo.projectname));
    sbsql.append("', '");
    sbsql.append(escapeSql(pjinfo.projectcode));
    sbsql.append("', '");
    sbsql.append(escapeSql(pjinfo.pm)); 
    sbsql.append("', '");
    sbsql.append(escapeSql(pjinfo.deptname));
    sbsql.append("', '");
    // Null workload strings become empty text here; escapeSql would otherwise give the word null.
    sbsql.append(pjinfo.happenedallworkload == null?"":escapeSql(pjinfo.happenedallworkload));
    sbsql.append("', '");
    sbsql.append(pjinfo.happenedworkload == null?"":escapeSql(pjinfo.happenedworkload));
    sbsql.append("', '");
    sbsql.append(pjinfo.weekallworkload == null?"":escapeSql(pjinfo.weekallworkload));
    sbsql.append("', '");
    sbsql.append(pjinfo.weekworkload == null?"":escapeSql(pjinfo.weekworkload));
    sbsql.append("', '");
    sbsql.append(pjinfo.baseworkload == null?"":escapeSql(pjinfo.baseworkload));
    sbsql.append("', '");
    sbsql.append(pjinfo.projecttype == null?"":escapeSql(pjinfo.projecttype));
    sbsql.append("', '");
    sbsql.append(pjinfo.projectstatus == null?"":escapeSql(pjinfo.projectstatus));
    sbsql.append("'")
    .append(",'','','','')");      
    log.debug(sbsql);
    sqlBatch.add(sbsql.toString());
    sqlBatch.add("insert into std_rpt_taskother(rptid,taskother) values("+rptid+",'') ");
    
    addPjCharac(rptid, pjinfo);
    addPjRole(rptid, pjinfo);
    addPjTimesheet(rptid , pjinfo ,date);
  }
  public void addOthers(long rptid,
               StdProjectInfo pjinfo, StdDateInfo date){
	  // Only for projects whose status name contains 售前: charac7 is set to the earliest approved
	  // timesheet date with hours or overtime above zero, formatted yyyy-MM-dd. This update
	  // targets the characteristic row that setProjectInfo queued earlier in the batch.
	  if(pjinfo.projectstatus != null && pjinfo.projectstatus.indexOf("售前")>=0){
	    StringBuffer sbsql = new StringBuffer();
	    sbsql.append("update std_rpt_pjcharac set charac7=(");
	    sbsql.append("  select to_char(min(wtd.timesheetdate),'yyyy-MM-dd')  td ");
	    sbsql.append("from wk_timesheet wt,wk_timesheetdetail wtd where wtd.timesheetid=wt.timesheetid  ");
	    sbsql.append("and wtd.approvalstate=1 and (manhour>0 or manovertime>0) and wt.projectid=").append(pjinfo.projectid).append(") where rptid=").append(rptid);
	    sqlBatch.add(sbsql.toString());
	  
	  }
	  // Looks up cached user input under rptid_projectid and, when present, queues one update per
	  // cached row.
	  Map pjRptInfo = (Map) cachedRptInfo.get(Long.toString(rptid)+"_"+Long.toString(pjinfo.projectid));
	  if( pjRptInfo != null){
		  cachedRptInfo(rptid ,pjRptInfo);
	  }
  }
  private void cachedRptInfo(long rptid, Map pjRptInfo) {
	    // For each cached row, builds update table set col='v', ... where rptid=N and key='v'.
	    // Columns named WHERE_FIELD_X (prefix of 12 characters) go into the where clause as X.
	    // Rows with no columns are skipped through the count check.
	    Set set = pjRptInfo.entrySet();
	    for(Iterator i = set.iterator();i.hasNext();){
		      Map.Entry e  = (Map.Entry)i.next();
		      String tableName = (String)e.getKey();
		      Vector vec = (Vector)e.getValue();
		      for(int j =0;j<vec.size();j++){
		    	  Map<String,String> id2value = (Map<String,String>)vec.get(j);
		    	  if( id2value == null) continue;
		    	    StringBuffer sbsql = new StringBuffer();
		    	    sbsql.append("update "+ tableName + " set ");
		    	    StringBuffer where_fields = new StringBuffer();
		    	    int count = 0;
		    	    Set idset = id2value.entrySet();
		    	    for(Iterator i2 = idset.iterator();i2.hasNext();){
		    	    	Map.Entry e2 = (Map.Entry)i2.next();
		    	    	String fieldName = (String)e2.getKey();
		    	    	String value = escapeSql((String) e2.getValue());
		    	    	count++;
		    	    	// Only the last entry leaves out the trailing comma. If that last entry is
		    	    	// a where field, the previous set column still ends in a comma, which the
		    	    	// check after the loop removes.
		    	    	if( count == id2value.size()){
		    	    		if( fieldName.startsWith("WHERE_FIELD_"))
		    	    			where_fields.append( " and "+fieldName.substring(12)+"='"+value+"'");
		    	    		else
		    	    			sbsql.append( " "+fieldName+"='" + value+"'" );
		    	    	}else{
		    	    		if( fieldName.startsWith("WHERE_FIELD_"))
		    	    			where_fields.append(" and "+fieldName.substring(12)+"='"+value+"'");
		    	    		else
		    	    			sbsql.append(" "+fieldName+"='" + value+"'," );
		    	    	}
		    	    }
		    	    // Trace: REASON a, MEASURE b, then WHERE_FIELD_TASKID 15 give " REASON='a',
		    	    // MEASURE='b'," and the comma is stripped, ending in update std_rpt_task set
		    	    // REASON='a', MEASURE='b' where rptid=9  and TASKID='15'.
		    	    if( sbsql.charAt(sbsql.length()-1) == ',')
		    	    	sbsql.setLength(sbsql.length()-1);
		    	    sbsql.append(" where rptid="+rptid+ " "+where_fields);
		    	    if( count >0)
		    	    	sqlBatch.add(sbsql.toString());
		    	      
		      }
		      
	    }

	    
  }
private void 	addPjTimesheet(long rptid,StdProjectInfo pjinfo, StdDateInfo date){
	// Insert-select that writes one row per user name with approved hours and overtime summed over
	// the report's start and end dates. Both ends are inclusive, and each side is cut to the day
	// through to_char/to_date.
	StringBuffer sb = new StringBuffer("insert into STD_RPT_PJ_TIMESHEET(RPTID,PROJECTID,username,manhour,manovertime) ");
	sb.append(" select ").append(rptid).append(",").append(pjinfo.projectid).append("," )
	.append("ou.username, sum(manhour) manhour,sum(manovertime) manovertime ")
	.append(" from wk_timesheet wt,wk_timesheetdetail wtd,org_userinfo ou ")
	.append(" where wt.timesheetid=wtd.timesheetid ")
	.append(" and wtd.approvalstate=1")
	.append(" and wt.userid = ou.userid ")
    .append(" and to_date(to_char(wtd.timesheetdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(").append(ConvertDate(date.getStartDate())).append(",'yyyy-MM-dd'),'yyyy-MM-dd') ")
    .append(" and to_date(to_char(wtd.timesheetdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(").append(ConvertDate(date.getEndDate())).append(",'yyyy-MM-dd'),'yyyy-MM-dd') ")
    .append(" and wt.projectid= ").append(pjinfo.projectid)
    .append(" group by ou.username ");
	sqlBatch.add(sb.toString());
}
  private void addPjCharac(long rptid,StdProjectInfo pjinfo)
	  	throws CommandException,SQLException,Exception {
	  	// Each property maps a target column to a characteristic name. Fields and values are
	  	// appended in the same pass, so they stay aligned whatever order the Properties iterate
	  	// in.
	  	Properties map = load("charac");
	  	Iterator it = map.entrySet().iterator();
	  	String sql = "insert into STD_RPT_PJCHARAC(_fields_) values(_values_)";
	  	StringBuffer fields = new StringBuffer("RPTID,PROJECTID");
	  	StringBuffer values = new StringBuffer().append(rptid).append(",").append(pjinfo.projectid);
	  	int i = 0;
	  	while (it.hasNext()) {
	  		Map.Entry entry = (Map.Entry)it.next();
	  		String stringvalue = dbm.executeQueryString("select stringvalue from pj_charac_VIEW where projectid =" + pjinfo.projectid +
              " and name = '" + entry.getValue() + "' " );
	  		String charvalue = null;
		  	// A value of the form id:v1_v2 is resolved value by value in CFG_CHARACVALUE and
		  	// joined with _; id: alone gives empty text. Example: 7:3_4 looks up values 3 and 4 of
		  	// characteristic 7 and yields A_B. A colon at position 0 does not count.
		  	if (stringvalue != null && !stringvalue.equals("") && stringvalue.indexOf(":") > 0) {
		  		//(特征值id:特征值id_id... ,或 特征值id: )
		  		String[] items =	stringvalue.split(":", -1);
		  		if (items[1].equals("")){
		  			charvalue = "";
		  		} else {

		  			String[] subItems = items[1].split("_");
		  			for (int j = 0; j < subItems.length; j++) {
		  				String s =dbm.executeQueryString("select stringvalue  from CFG_CHARACVALUE " +
		  						"where charaid=" + items[0] + " and characvalueid='" + subItems[j] +
		  						"'" ) ;

		  				if (j == 0) {
		  					charvalue = s;
		  				}
		  				else {
		  					charvalue = charvalue + "_" + s;
		  				}
		  			}
		  		}
		  	}
		  	// Resolved text wins; otherwise the raw stringvalue is used, and null becomes empty
		  	// text.
		  	String result = charvalue == null ?
                        (stringvalue ==
		  	                       null ? "" : stringvalue) : charvalue;
		  	fields.append(",").append(entry.getKey());
		  	values.append(",'").append(escapeSql(result)).append("'");

	  	}
	  	// The placeholders in the template are replaced with the accumulated column and value
	  	// lists to form one insert.
	  	sql = sql.replaceAll("_fields_", fields.toString()).replaceAll("_values_", values.toString());
	  	sqlBatch.add(sql.toString());
	  }
  private void 	addPjRole(long rptid,StdProjectInfo pjinfo)
  	throws CommandException,SQLException,Exception {
	  	// Same scheme as addPjCharac, driven by stdrpt_role.properties: each column gets the user
	  	// name holding that role in the project, or empty text.
	  	Properties map = load("role");
	  	Iterator it = map.entrySet().iterator();
	  	String sql = "insert into STD_RPT_PJRole(_fields_) values(_values_)";
	  	StringBuffer fields = new StringBuffer("RPTID,PROJECTID");
	  	StringBuffer values = new StringBuffer().append(rptid).append(",").append(pjinfo.projectid);
	  	while (it.hasNext()) {
	  		Map.Entry entry = (Map.Entry)it.next();
	  		String name = dbm.executeQueryString("select username from pj_role_VIEW where projectid =" + pjinfo.projectid +
              " and rolename = '" + entry.getValue() + "' " );

		  	name = name == null ? "" : name ;

		  	fields.append(",").append(entry.getKey());
		  	values.append(",'").append(escapeSql(name)).append("'");

	  	}
	  	sql = sql.replaceAll("_fields_", fields.toString()).replaceAll("_values_", values.toString());
	  	sqlBatch.add(sql.toString());
	  }
  public Properties load(String confName) throws CommandException {

    Properties _prop = null;
    if (_prop == null) {
      _prop = new Properties();
      try {
        // Reads stdrpt_<confName>.properties from the classpath on every call. A missing file
        // gives a null stream, Properties.load throws, and the error is turned into
        // CommandException.
        java.io.InputStream _in = (this.getClass().getClassLoader()).getResourceAsStream("stdrpt_" + confName + ".properties");
        try {
          _prop.load(_in);
        }
        finally {
          if (_in != null) _in.close();
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
        log.error("load() [message]:" + ex.getMessage());
        throw new CommandException(ex.getMessage());
      }
    }

    return _prop;
  }

  public void setDeptInfo(long rptid, ArrayList deptlist) throws Exception {
    // One insert per department, with name, code and manager escaped for the quoted literals.
    for (StdDeptInfo dpinfo : (ArrayList<StdDeptInfo>)deptlist) {
      StringBuffer sbsql = new StringBuffer();
      sbsql.append("insert into std_rpt_deptinfo values(");
      sbsql.append(rptid);
      sbsql.append(", ");
      sbsql.append(dpinfo.deptid);
      sbsql.append(", '");
      sbsql.append(escapeSql(dpinfo.deptname));
      sbsql.append("', '");
      sbsql.append(escapeSql(dpinfo.deptcode));
      sbsql.append("', '");
      sbsql.append(escapeSql(dpinfo.manager));
      sbsql.append("')");
      log.debug(sbsql);

      sqlBatch.add(sbsql.toString());
    }
  }

  public ArrayList getPhaseInfo(long projectid,
                                int phaseorstep) throws Exception {
    ArrayList _listama = new ArrayList();
    // phaseid is a sequence number 1, 2, 3 in planned-start order; the database id goes to
    // phaseuid.
    int seq = 0;
    StringBuffer sbsql = new StringBuffer();
    sbsql.append("select phaseid, phasename, planstartdate, planenddate ");
    sbsql.append(", basestartdate, baseenddate");
    sbsql.append(", actualstartdate, acutalenddate");
    sbsql.append(" from pj_phase where phaseorstep = " + phaseorstep);
    sbsql.append(" and delflag = 0 and projectid = " + projectid);
    sbsql.append(" order by planstartdate");
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdPhaseInfo phinfo = new StdPhaseInfo();
        phinfo.phaseid = ++seq;
        phinfo.phaseuid = rs.getLong(1);
        phinfo.phasename = rs.getString(2);
        // Missing planned dates become now; baseline dates then replace them when present, so
        // startdate and enddate end up holding baseline, then plan, then now, in that order of
        // preference.
        phinfo.startdate =
            rs.getDate(3) == null ? this.now : rs.getDate(3);
        phinfo.enddate =
            rs.getDate(4) == null ? this.now : rs.getDate(4);
        // 基线日期
        Date basestartdate =
            rs.getDate(5) == null ? phinfo.startdate : rs.getDate(5);
        Date baseenddate =
            rs.getDate(6) == null ? phinfo.enddate : rs.getDate(6);
        phinfo.startdate = basestartdate;
        phinfo.enddate = baseenddate;
        // 基线时
        phinfo.planduration = DateUtil1.getDays(basestartdate, baseenddate) + 1;
        // 实际日期
        java.sql.Date actualstartdate = rs.getDate(7);
        java.sql.Date actualenddate = rs.getDate(8);
        // 实际时，未设置时按基线日期计算
        int actualdura = getDuration(actualstartdate == null ? basestartdate : actualstartdate,
            actualenddate == null ? baseenddate : actualenddate);
        phinfo.actualstartdate = actualstartdate;
        phinfo.actualenddate = actualenddate;
        phinfo.actualduration = actualdura;
        _listama.add(phinfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _listama;
  }

  public void setForcastWarpPhaseInfo(long rptid,
                                      int phaseid,
                                      double planwork,
                                      double actualwork) throws Exception {
    StringBuffer sbsql = new StringBuffer();
    // Positional insert of phase number with planned and actual work; numbers are written
    // unquoted.
    sbsql.append("insert into Std_rpt_forcastwarp_phase values(");
    sbsql.append(rptid);
    sbsql.append(", ");
    sbsql.append(phaseid);
    sbsql.append(", ");
    sbsql.append(planwork);
    sbsql.append(", ");
    sbsql.append(actualwork);
    sbsql.append(")");
    log.debug(sbsql);

    sqlBatch.add(sbsql.toString());
  }

  public void setScaleDocPhaseInfo(long rptid,
                                   int phaseid,
                                   double planvalue,
                                   double actualvalue, int changevalue) throws Exception {
    StringBuffer sbsql = new StringBuffer();
    // Positional insert with an empty last column.
    sbsql.append("insert into Std_rpt_scale_phasedoc values(");
    sbsql.append(rptid);
    sbsql.append(", ");
    sbsql.append(phaseid);
    sbsql.append(", ");
    sbsql.append(planvalue);
    sbsql.append(", ");
    sbsql.append(actualvalue);
    sbsql.append(", ");
    sbsql.append(changevalue); sbsql.append(", ''");
    sbsql.append(")");
    log.debug(sbsql);

    sqlBatch.add(sbsql.toString());
  }

  public void setScaleDocInfo(long rptid,
                              int docid,
                              String readme,
                              double planwork,
                              double actualwork) throws Exception {
    StringBuffer sbsql = new StringBuffer();
    sbsql.append("insert into Std_rpt_scale_doc values(");
    sbsql.append(rptid);
    sbsql.append(", ");
    sbsql.append(docid);
    sbsql.append(", '");
    sbsql.append(readme);
    sbsql.append("', ");
    sbsql.append(planwork);
    sbsql.append(", ");
    sbsql.append(actualwork);
    sbsql.append(")");
    log.debug(sbsql);

    sqlBatch.add(sbsql.toString());
  }

  public ArrayList getMSPInfo(long projectid) {
    // Returns the cached list itself, so changes made by the caller show up in later calls; an
    // unknown project gets a new empty list.
    ArrayList _mspinfolist = (ArrayList) pjworkloadhm.get(new Long(projectid));

    return _mspinfolist == null ? new ArrayList() : _mspinfolist;
  }

  public ArrayList getMSPTimesheetInfo(long projectid) {
    ArrayList _mspinfolist = (ArrayList) pjactualworkloadhm.get(new Long(
        projectid));

    return _mspinfolist == null ? new ArrayList() : _mspinfolist;
  }

  public ArrayList getResTimesheetInfo(long userid)
   {
    ArrayList _mspinfolist = (ArrayList) resactualworkloadhm.get(new Long(
        userid));

    return _mspinfolist == null ? new ArrayList() : _mspinfolist;
  }

  public ArrayList getResTimesheetInfo2(long userid)
  {
   ArrayList _mspinfolist = (ArrayList) resactualworkloadhm2.get(new Long(
       userid));

   return _mspinfolist == null ? new ArrayList() : _mspinfolist;
  }
  
  
  
  public ArrayList getTaskInfo(long projectid){
    // Unlike the other getters, returns null, not an empty list, for a project with no tasks.
    return (ArrayList) pjtaskhm.get(new Long(projectid));

  }

  public void setWorkMonthInfo(long rptid,
                               long projectid,
                               ArrayList taskinfolist, String reportWorkType) throws Exception {
	  // effortMode is read once per call and decides below whether tasks with no real workload
	  // switch to percentage-based progress.
	  int effortMode = this.dbm.executeQueryInt("select effortmode from pj_baseinfo where projectid='" + projectid + "'");
    for (StdRptTaskVO taskinfo : (ArrayList<StdRptTaskVO>) taskinfolist) {
      StdTaskInfo stinfo = taskinfo.getTaskInfo();
      double sumpw = stinfo.sumpw;
      double sumnpw = stinfo.sumnpw;
    	// For effortMode 0 tasks whose planned hours are 0 or 1, progress is measured as a share
    	// of elapsed days. Example: getDays gives 19 from start to end and 10 from start to now;
    	// temp9 is 20, so sumpw = 11/20 = 0.55 and sumnpw = 18/20 = 0.9, both capped at 1.
    	if( (stinfo.planwork==0 || stinfo.planwork==1) && effortMode == 0 && stinfo.planstartdate!=null && stinfo.planenddate != null){
    		// These assignments change the StdTaskInfo held in pjtaskhm, so later readers of
    		// getTaskInfo see planwork 1 and the percentage as actual work.
    		stinfo.planwork=1;
    		stinfo.actualwork = stinfo.completepercent;
    		double temp8 = DateUtil.getDays(now,stinfo.planstartdate)+8;
    		double temp9= DateUtil.getDays(stinfo.planenddate,stinfo.planstartdate)+1;
    		sumnpw = temp8/temp9;
    		sumpw = (DateUtil.getDays(now,stinfo.planstartdate)+1)/temp9;
    		// 大于1 的说明是后面的阶段
    		sumpw = sumpw>1?1:sumpw;
    		sumnpw = sumnpw>1?1:sumnpw;
    	}
      StringBuffer sbsql = new StringBuffer();
      // The table name includes reportWorkType: an empty type writes to std_rpt_task with two
      // empty text columns and sumpw; any other type writes std_rpt_<type>task with only sumnpw,
      // so the two targets have different column counts.
      sbsql.append("insert into std_rpt_" + reportWorkType + "task values(");
      sbsql.append(rptid);
      sbsql.append(", ");
      sbsql.append(projectid);
      sbsql.append(", ");
      sbsql.append(stinfo.taskid);
      sbsql.append(", '");
      sbsql.append(escapeSql(stinfo.wbscode));
      sbsql.append("', '");
      sbsql.append(escapeSql(stinfo.taskname));
      sbsql.append("', ");
      sbsql.append(ConvertDate(stinfo.planstartdate));
      sbsql.append(", ");
      sbsql.append(ConvertDate(stinfo.planenddate));
      sbsql.append(", ");
      // 基线工时
      if((stinfo.milestone == 1) && (stinfo.basework == 0)){
        sbsql.append(1);
      }
      else{
        sbsql.append(stinfo.basework);
      }
      sbsql.append(", ");
      // 计划工时
      sbsql.append(stinfo.planwork);
      sbsql.append(", ");
      // 已发生工时
      if((stinfo.milestone == 1) && (stinfo.basework == 0)){
        sbsql.append(1);
      }
      else{
        // The value written after planned work comes from the StdRptTaskVO wrapper, not from
        // StdTaskInfo.
        sbsql.append(taskinfo.getPlanwork());
      }
      sbsql.append(", ");
      // 实际工时
      sbsql.append((stinfo.milestone == 1)&&(stinfo.basework == 0)?stinfo.completepercent:stinfo.actualwork);
      // 任务排序
      sbsql.append(", '").append(escapeSql(stinfo.sequencekey))
      .append("'");
      sbsql.append(",'"+escapeSql(stinfo.pd)+"','"+escapeSql(stinfo.pder)+"'");
      // 本周工作
      // 下周计划
      if(reportWorkType == null || reportWorkType.trim().equals("")){
      sbsql.append(",'',''");
      sbsql.append(",").append(sumpw);
      }else{
      sbsql.append(",").append(sumnpw);
      }
      sbsql.append(")");

      log.debug(sbsql);

      sqlBatch.add(sbsql.toString());
    }
  }

  public void setWorkEVInfo(long rptid,
                            long projectid,
                            StdRptEVVO vo) throws Exception {
    StringBuffer sbsql = new StringBuffer();
    // Values come from the StdRptEVVO getters in the fixed column order; the last column is an
    // empty analysis text that cacheRptInfo reads back before a rebuild.
    sbsql.append("insert into std_rpt_ev values(");
    sbsql.append(rptid);
    sbsql.append(", ");
    sbsql.append(projectid);
    sbsql.append(", ");
    sbsql.append(vo.getPlanSchd()); // 总进度
    sbsql.append(", ");
    sbsql.append(vo.getActualSchd()); // 实际进度
    sbsql.append(", ");
    sbsql.append(vo.getSV()); // 进度偏差
    sbsql.append(", ");
    sbsql.append(vo.getSVP());
    sbsql.append(", ");
    sbsql.append(vo.getSPI());
    sbsql.append(", ");
    sbsql.append(vo.getCV()); // 成本偏差
    sbsql.append(", ");
    sbsql.append(vo.getCVP());
    sbsql.append(", ");
    sbsql.append(vo.getCPI());
    sbsql.append(", ''");// 原因描述
    sbsql.append(")");
    log.debug(sbsql);

    sqlBatch.add(sbsql.toString());
  }

  public void setWorkEVWeekInfo(long rptid, long projectid,
                                ArrayList evlist) throws Exception {
    for (StdRptEVWeekVO vo : (ArrayList<StdRptEVWeekVO>) evlist) {
      StringBuffer sbsql = new StringBuffer();
      sbsql.append("insert into std_rpt_ev_graph values(");
      sbsql.append(rptid);
      sbsql.append(", ");
      sbsql.append(projectid);
      sbsql.append(", ");
      sbsql.append(ConvertDate(vo.graphdate));
      sbsql.append(", ");
      sbsql.append(vo.pv); // 计划成本
      sbsql.append(", ");
      // A negative actual cost or earned value is written as '0' so the chart row stays
      // non-negative.
      if(vo.ac < 0)
      sbsql.append("'0'"); // 实际成本
      else sbsql.append(vo.ac);
      sbsql.append(", ");
      if(vo.ev < 0)
      sbsql.append("'0'"); // 赢得值
      else sbsql.append(vo.ev);
      sbsql.append(", ");
      sbsql.append(vo.pc); // 工期百分比
      sbsql.append(")");
      log.debug(sbsql);

      sqlBatch.add(sbsql.toString());
    }
  }

  public void setResWorkInfo(long rptid, long projectid,
                             ArrayList resvolist) throws Exception {
    for (StdRptResVO vo : (ArrayList<StdRptResVO>) resvolist) {
      StringBuffer sbsql = new StringBuffer();
      // Activity is quoted as text and followed by internal and external hours from the VO
      // getters.
      sbsql.append("insert into std_rpt_res values(");
      sbsql.append(rptid);
      sbsql.append(", ");
      sbsql.append(projectid);
      sbsql.append(", '");
      sbsql.append(vo.activity);
      sbsql.append("', ");
      sbsql.append(vo.getInnerWork());
      sbsql.append(", ");
      sbsql.append(vo.getOuterWork());
      sbsql.append(")");
      log.debug(sbsql);

      sqlBatch.add(sbsql.toString());
    }
  }

  public void setSchdInfo(long rptid, long projectid, int schdtype, Date startdate, Date enddate) throws Exception {
    StringBuffer sbsql = new StringBuffer();
    sbsql.append("insert into std_rpt_schd values(");
    sbsql.append(rptid);
    sbsql.append(", ");
    sbsql.append(projectid);
    sbsql.append(", ");
    sbsql.append(schdtype);
    sbsql.append(", ");
    sbsql.append(ConvertDate(startdate));
    sbsql.append(", ");
    sbsql.append(ConvertDate(enddate));
    sbsql.append(")");
    log.debug(sbsql);

    sqlBatch.add(sbsql.toString());
  }

  private int getDuration(Date startdate, Date enddate) {
    // A null start gives 0. A null end counts up to now. Both ranges add one so the start and end
    // days are included.
    int result = 0;

    if (startdate == null) {
      result = 0;
    }
    else if (enddate == null) {
      result = DateUtil1.getDays(startdate, now)+1;

    }
    else {
      result = DateUtil1.getDays(startdate, enddate)+1;
    }

    return result;
  }

  public void setMilestoneInfo(long rptid,
                               long projectid,
                               ArrayList milestonelist) throws Exception {
    for (StdPhaseInfo pinfo : (ArrayList<StdPhaseInfo>) milestonelist) {
      StringBuffer sbsql = new StringBuffer();

      // Positional insert; the three empty strings fill the trailing columns. cacheRptInfo saves
      // analysis, meature and remark from this table, and addOthers may write them back.
      sbsql.append("insert into std_rpt_milestone values(");
      sbsql.append(rptid);
      sbsql.append(", ");
      sbsql.append(projectid);
      sbsql.append(", ");
      sbsql.append(pinfo.phaseuid);
      sbsql.append(", '");
      sbsql.append(escapeSql(pinfo.phasename));
      sbsql.append("', ");
      sbsql.append(pinfo.thismonth);
      sbsql.append(", ");
      sbsql.append(ConvertDate(pinfo.startdate));
      sbsql.append(", ");
      sbsql.append(ConvertDate(pinfo.actualstartdate));
      sbsql.append(", '");
      sbsql.append(pinfo.getWarp());
      sbsql.append("', '");
      sbsql.append(pinfo.statname);
      sbsql.append("', '");
      sbsql.append(pinfo.statcolor); sbsql.append("' ");
      sbsql.append(", ''");
      sbsql.append(", ''");
      sbsql.append(", ''");
      sbsql.append(")");
      log.debug(sbsql);

      sqlBatch.add(sbsql.toString());
    }
  }

  public void setDeliveryInfo(long rptid,
                              long projectid,
                              ArrayList deliverylist) throws Exception {
    for (StdPhaseInfo pinfo : (ArrayList<StdPhaseInfo>) deliverylist) {
      StringBuffer sbsql = new StringBuffer();

      // Same layout as setMilestoneInfo for deliverables, with the same three empty trailing
      // columns.
      sbsql.append("insert into std_rpt_delivery values(");
      sbsql.append(rptid);
      sbsql.append(", ");
      sbsql.append(projectid);
      sbsql.append(", ");
      sbsql.append(pinfo.phaseuid);
      sbsql.append(", '");
      sbsql.append(escapeSql(pinfo.phasename));
      sbsql.append("', ");
      sbsql.append(pinfo.thismonth);
      sbsql.append(", ");
      sbsql.append(ConvertDate(pinfo.startdate));
      sbsql.append(", ");
      sbsql.append(ConvertDate(pinfo.actualstartdate));
      sbsql.append(", '");
      sbsql.append(pinfo.getWarp());
      sbsql.append("', '");
      sbsql.append(pinfo.statname);
      sbsql.append("', '");
      sbsql.append(pinfo.statcolor);  sbsql.append("' ");
      sbsql.append(", ''");
      sbsql.append(", ''");
      sbsql.append(", ''");
      sbsql.append(")");
      log.debug(sbsql);

      sqlBatch.add(sbsql.toString());
    }
  }

  public ArrayList getLastWeekEVInfo(long rptid, long projectid) throws Exception {
    ArrayList evlist = new ArrayList();

    StringBuffer sbsql = new StringBuffer();
    // Reads the earned-value chart points of an earlier report for this project, ordered by date.
    sbsql.append("select pv, ac, ev, pc, graphdate from std_rpt_ev_graph where projectid=");
    sbsql.append(projectid);
    sbsql.append(" and rptid = ");
    sbsql.append(rptid);
    sbsql.append(" order by graphdate ");

    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdRptEVWeekVO evinfo = new StdRptEVWeekVO();
        evinfo.pv = rs.getDouble(1);
        evinfo.ac = rs.getDouble(2);
        evinfo.ev = rs.getDouble(3);
        evinfo.pc = rs.getDouble(4);
        evinfo.graphdate = rs.getDate(5);
        evlist.add(evinfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return evlist;
  }

  public ArrayList getResInfo(long projectid) throws Exception {
    ArrayList reslist = new ArrayList();

    StringBuffer sbsql = new StringBuffer();
    // group by turns assignments into distinct user ids, listing users with an approved
    // assignment.
    sbsql.append("select userid from pj_assignment where projectid=");
    sbsql.append(projectid);
    sbsql.append(" and approvalstatus = 1");
    sbsql.append(" group by userid order by userid ");
    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        reslist.add(new Long(rs.getLong(1)));
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return reslist;
  }
  
  public ArrayList getDeptResInfo(long deptid) throws Exception{
	  ArrayList reslist = new ArrayList();
	  StringBuffer sbsql = new StringBuffer();
	  // Lists undeleted users whose departmentfrom equals the department id, each once.
	  sbsql.append("select userid from org_userinfo where delflag=0");
	  sbsql.append(" and departmentfrom = "+deptid);
	  sbsql.append(" group by userid order by userid ");
	  log.debug(sbsql);
	    ResultSet rs = null;
	    try {
	      rs = dbm.read(sbsql.toString());
	      while (rs.next()) {
	        reslist.add(new Long(rs.getLong(1)));
	      }
	    }
	    catch (SQLException _sqe) {
	      _sqe.printStackTrace();
	      log.fatal(sbsql);
	      log.fatal(_sqe.getMessage());
	      throw _sqe;
	    }

	    rs.close();
	    return reslist;
	    
  }

  public double getLastEV(long rptid, long projectid) throws Exception {
    double _lastev = 0.0;

    StringBuffer sbsql = new StringBuffer();
    sbsql.append("select ev from std_rpt_pjres where projectid=");

    sbsql.append(projectid);
    sbsql.append(" and rptid = ");
    sbsql.append(rptid);
    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      // 0 when that report has no row; if several rows exist, the last one read wins.
      while (rs.next()) {
        _lastev = rs.getDouble(1);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _lastev;
  }
 

  private String getFinanceParaSQL(){
	    StringBuffer sbsql = new StringBuffer();
	    // Correlated subquery on a.financetypeid giving the account name for each budget row.
	    sbsql.append("(select name from cfg_financeaccountpara where financetypeid=a.financetypeid and delflag=0)");
	    return sbsql.toString();
	  }

  public ArrayList getCostInfo(long projectid) throws Exception {
    ArrayList costlist = new ArrayList();

    StringBuffer sbsql = new StringBuffer();
    sbsql.append("select a.financetypeid, ");
    sbsql.append(getFinanceParaSQL());
    // Joins current budget rows to their history, taking planbudget from the highest project
    // version per project and paraid.
    sbsql.append(", b.planbudget, a.actualbudget, a.fiscalyear, a.fiscalnumber from pj_financebudget a, pj_financebudget_his b where a.projectid=");
    sbsql.append(projectid);
    sbsql.append(" and a.delflag = 0 ");
    sbsql.append(" and b.projectid = a.projectid");
    sbsql.append(" and b.financetypeid = a.financetypeid");
    sbsql.append(" and b.fiscalyear = a.fiscalyear and b.fiscalnumber = a.fiscalnumber");
    sbsql.append(" and b.projectver = (select max(projectver) from pj_financebudget_his where projectid = b.projectid and paraid = b.paraid)");
    sbsql.append(" order by a.financetypeid, a.fiscalyear, a.fiscalnumber");
    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdCostInfo costinfo = new StdCostInfo();
        costinfo.financetypeid = rs.getInt(1);
        costinfo.financetype = rs.getString(2);
        costinfo.year = rs.getInt(5);
        costinfo.month = rs.getInt(6);

        // Period start and end come from fiscalhm, so init must run first; a year and number with
        // no fiscal row leaves both dates null.
        costinfo.startdate = (java.util.Date) fiscalhm.get(costinfo.year +
            "y" +
            costinfo.month + "s");
        costinfo.enddate = (java.util.Date) fiscalhm.get(costinfo.year + "y" +
            costinfo.month + "e");

        costinfo.basebudget = rs.getDouble(3);
        costinfo.actualbudget = rs.getDouble(4);
        costlist.add(costinfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return costlist;
  }

  public void setCostInfo(long rptid, long projectid,
                          ArrayList costlist) throws Exception {
    for (StdRptCostVO costinfo : (ArrayList<StdRptCostVO>) costlist) {
      StringBuffer sbsql = new StringBuffer();
      // Positional insert of account name and the three totals from the StdRptCostVO getters.
      sbsql.append("insert into std_rpt_cost values(");
      sbsql.append(rptid);
      sbsql.append(", ");
      sbsql.append(projectid);
      sbsql.append(", '");
      sbsql.append(escapeSql(costinfo.financetype));
      sbsql.append("', ");
      sbsql.append(costinfo.getTotalbudget());
      sbsql.append(", ");
      sbsql.append(costinfo.getMonthbudget());
      sbsql.append(", ");
      sbsql.append(costinfo.getSumbudget());
      sbsql.append(")");
      log.debug(sbsql);

      sqlBatch.add(sbsql.toString());
    }
  }

  public ArrayList getReqchgInfo(long projectid) throws Exception {
    ArrayList _reqchglist = new ArrayList();

    StringBuffer sbsql = new StringBuffer();
    // Change type, importance and status are turned into names by subqueries; closed changes are
    // left out through changeClosedSql.
    sbsql.append("select changename,(select classname from workprocess where delflag=0 and objectid=11 and classid=changereason) changetype, ");
    sbsql.append(" (select cd.paraname from cfg_dictionarypara cd where cd.paratypename = 'PJ_CHANGE_IMPORT' and cd.delflag=0 and cd.paravalue=importchange) importchange, identifydate, ");
    sbsql.append("evaluation description, (select statname from workprocess_stat where delflag=0 and objectid=11 and statid=changestatus) changestatus, ");
    sbsql
       .append(" planworkload, planworktime, ");
    sbsql.append(" actualworkload, actualworktime, improvement");
    sbsql.append(" from pj_change where projectid=" +
                 projectid + " and delflag = 0");
    sbsql.append(" and changestatus not in" + this.changeClosedSql);
    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdReqChgInfo reqchginfo = new StdReqChgInfo();
        reqchginfo.name = rs.getString(1);
        reqchginfo.chgtype = rs.getString(2);
        reqchginfo.important = rs.getString(3);

        reqchginfo.putdate = rs.getDate(4);

        reqchginfo.description = rs.getString(5)==null?"":rs.getString(5);
        reqchginfo.status = rs.getString(6);
        reqchginfo.forecastwork = rs.getDouble(7);

        reqchginfo.forecastday = rs.getDouble(8);
        reqchginfo.actualwork = rs.getDouble(9);

        reqchginfo.actualday = rs.getDouble(10);
        reqchginfo.measure = rs.getString(11)==null?"":rs.getString(11);
        _reqchglist.add(reqchginfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _reqchglist;
  }

  private HashMap getParaSQL() throws Exception {
    // Loads every undeleted dictionary entry in a single query so that getRiskInfo can translate
    // codes without a query per row.
    HashMap hm = new HashMap();

    StringBuffer sbsql = new StringBuffer();
    sbsql.append("select paratypename, paravalue, paraname from cfg_dictionarypara where delflag=0 ");

    ResultSet rs = null;
    rs = dbm.read(sbsql.toString());

    while (rs.next()) {
      String str1 = rs.getString(1);
      String str2 = rs.getString(2);
      String str3 = rs.getString(3);
      hm.put(str1 + "YY" + str2, str3);
    }

    rs.close();
    return hm;
  }

  private String getParaSQL(String type1, String type2){
    // Returns null for an unknown type and value pair.
    return (String)parahm.get(type1 + "YY" + type2);
  }

  public ArrayList getRiskInfo(long projectid) throws Exception {
    ArrayList _risklist = new ArrayList();

    StringBuffer sbsql = new StringBuffer();
    sbsql.append("select title, ");
    sbsql.append(" risktype");
    sbsql.append(", description, ");
    sbsql.append(" riskprobabilityid");
    sbsql.append(", ");
    sbsql.append("aftereffectid");
    sbsql.append(", effect ");
    sbsql.append(", riskstateid, ");
    sbsql.append("dealstrategy");
    sbsql.append(", dealstep");
    sbsql.append(",identifydate ");
    sbsql.append(",(select ou.username from org_userinfo ou where ou.userid= pj_riskinfo.principalid ) ");
    sbsql.append(",closedate,modifydate ");
    sbsql.append(" from pj_riskinfo where projectid=" +
                 projectid + " and delflag = 0");
    sbsql.append(" and riskstateid not in ")
    .append(this.riskClosedSql);
    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdRiskInfo riskinfo = new StdRiskInfo();
        riskinfo.label = rs.getString(1);
        // Numeric codes are read with getInt, so a SQL null becomes 0 and is looked up as
        // PJ_RISK_RISKTYPEYY0; a missing entry leaves the field null.
        riskinfo.risktype = getParaSQL("PJ_RISK_RISKTYPE",String.valueOf(rs.getInt(2)));

        riskinfo.description = rs.getString(3)==null?"":rs.getString(3);
        riskinfo.possibility = getParaSQL("PJ_RISK_PROBILITY" ,String.valueOf(rs.getInt(4)));
        riskinfo.result = getParaSQL("PJ_RISK_AFTEREFFECT" , String.valueOf(rs.getInt(5)));
        riskinfo.infection = rs.getInt(6);
        riskinfo.riskstateid = getParaSQL("PJ_RISK_STATUS" , String.valueOf(rs.getInt(7)));
        riskinfo.strategy = getParaSQL("PJ_RISK_PLAN_TYPE" , rs.getString(8));
        riskinfo.meature = rs.getString(9)==null?"":rs.getString(9);
        riskinfo.identifydate = rs.getString(10)==null?"":rs.getString(10);
        riskinfo.principalid = rs.getString(11)==null?"":rs.getString(11);
        riskinfo.closedate = rs.getString(12)==null?"":rs.getString(12);
        riskinfo.modifydate = rs.getDate(13);

        _risklist.add(riskinfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _risklist;
  }

  public ArrayList getQuestionInfo(long projectid) throws Exception {
    ArrayList _question = new ArrayList();

    StringBuffer sbsql = new StringBuffer();
    // Open problems only: status must not be one of the closed values from problemClosedSql.
    // Severity, status name, category and responsible user come from subqueries.
    sbsql.append("select probletype");
    sbsql.append(", description ");
    sbsql.append(", remark ");
    sbsql.append(", suggestsolution ");
    sbsql.append(",(select cd.paraname from cfg_dictionarypara cd where  cd.delflag=0 and cd.paratypename='PJ_PROBLEM_SERIOUSRANK' and cd.paravalue=seriousrank) as serious ");
    sbsql.append(",effectanalyse analysis ");
    sbsql.append(",identifydate ");
    sbsql.append(",(select ou.username from org_userinfo ou where ou.userid= pj_problem.principalid ) ");
    sbsql.append(",(select statname from workprocess_stat where delflag=0 and objectid=91 and statid=STATUS) STATUS ");
    sbsql.append(",(select classname from workprocess where delflag=0 and objectid=91 and classid=probletype) label ");
    sbsql.append( " from pj_problem ")
    .append( " where projectid=" + projectid);
    sbsql .append(" and status not in ")
    .append(this.problemClosedSql);
    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdQuestionInfo questioninfo = new StdQuestionInfo();

        questioninfo.description = rs.getString(2)==null?"":rs.getString(2);//内容
        questioninfo.propose = rs.getString(4)==null?"":rs.getString(4);//建议措施
        questioninfo.serious = rs.getString(5)==null?"":rs.getString(5);//紧急程序
        questioninfo.analysis = rs.getString(6)==null?"":rs.getString(6);//影响分析
        questioninfo.identifydate = rs.getString(7)==null?"":rs.getString(7);//确认日期
        questioninfo.principalid = rs.getString(8)==null?"":rs.getString(8);//责任人
        questioninfo.strstatus = rs.getString(9)==null?"":rs.getString(9);//状态
        questioninfo.label = rs.getString(10)==null?"":rs.getString(10); //类别

        _question.add(questioninfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return _question;
  }

  public void setReqchgInfo(long rptid, long projectid,
                            ArrayList reqchglist) throws Exception {
    for (StdReqChgInfo reqchginfo : (ArrayList<StdReqChgInfo>) reqchglist) {
      StringBuffer sbsql = new StringBuffer();
      // Positional insert; importance and status come from getters and are written without
      // escaping.
      sbsql.append("insert into std_rpt_change values(");
      sbsql.append(rptid);
      sbsql.append(", ");
      sbsql.append(projectid);
      sbsql.append(", '");
      sbsql.append(escapeSql(reqchginfo.name));
      sbsql.append("', '");
      sbsql.append(escapeSql(reqchginfo.chgtype));
      sbsql.append("', '");
      sbsql.append(reqchginfo.getImportant());
      sbsql.append("', ");
      sbsql.append(ConvertDate(reqchginfo.putdate));
      sbsql.append(", '");
      sbsql.append(escapeSql(reqchginfo.description));
      sbsql.append("', '");
      sbsql.append(reqchginfo.getStatus());
      sbsql.append("', ");
      sbsql.append(reqchginfo.forecastwork);
      sbsql.append(", ");
      sbsql.append(reqchginfo.forecastday);
      sbsql.append(", ");
      sbsql.append(reqchginfo.actualwork);
      sbsql.append(", ");
      sbsql.append(reqchginfo.actualday);
      sbsql.append(", '");
      sbsql.append(escapeSql(reqchginfo.measure));
      sbsql.append("')");
      log.debug(sbsql);

      sqlBatch.add(sbsql.toString());
    }
  }

  public void setRiskInfo(long rptid, long projectid,
                          ArrayList risklist) throws Exception {
    for (StdRiskInfo riskinfo : (ArrayList<StdRiskInfo>) risklist) {
      StringBuffer sbsql = new StringBuffer();
      // Text fields are escaped; infection stays numeric, and modifydate goes through ConvertDate.
      sbsql.append("insert into std_rpt_risk values(");
      sbsql.append(rptid);
      sbsql.append(", ");
      sbsql.append(projectid);
      sbsql.append(", '");
      sbsql.append(escapeSql(riskinfo.label));
      sbsql.append("', '");
      sbsql.append(escapeSql(riskinfo.risktype));
      sbsql.append("', '");
      sbsql.append(escapeSql(riskinfo.description));
      sbsql.append("', '");
      sbsql.append(escapeSql(riskinfo.possibility));
      sbsql.append("', '");
      sbsql.append(escapeSql(riskinfo.result));
      sbsql.append("', ");
      sbsql.append(riskinfo.infection);
      sbsql.append(", '");
      sbsql.append(escapeSql(riskinfo.strategy));
      sbsql.append("', '");
      sbsql.append(escapeSql(riskinfo.meature));
      sbsql.append("', '");
      sbsql.append(riskinfo.getHuge());
      sbsql.append("', '");
      sbsql.append(escapeSql(riskinfo.identifydate));
      sbsql.append("', '");
      sbsql.append(escapeSql(riskinfo.principalid));
      sbsql.append("', '");
      sbsql.append(escapeSql(riskinfo.closedate));
      sbsql.append("', '");
      sbsql.append(escapeSql(riskinfo.riskstateid));
      sbsql.append("', ");
      sbsql.append(ConvertDate(riskinfo.modifydate));
      sbsql.append(")");
      log.debug(sbsql);

      sqlBatch.add(sbsql.toString());
    }
  }

  public void setQuestionInfo(long rptid, long projectid, ArrayList questionlist) throws Exception{
	    for( StdQuestionInfo questioninfo : (ArrayList<StdQuestionInfo>)questionlist){
	      StringBuffer sbsql = new StringBuffer();
	      // Names its columns explicitly, so the value order below must follow this list; STATUS
	      // is written as an unquoted number.
	      sbsql.append( "insert into std_rpt_question(" );
	      sbsql.append( "RPTID,PROJECTID,LABEL,SERIOUS," );
	      sbsql.append( "DESCRIPTION,STATUS,ANALYSIS," );
          sbsql.append( "PROPOSE,IDENTIFYDATE,PRINCIPALID,STRSTATUS)");

          sbsql.append( " values(" );
	      sbsql.append( rptid );
	      sbsql.append( ", ");
	      sbsql.append( projectid );
	      sbsql.append( ", '");
	      sbsql.append( escapeSql(questioninfo.label) );
	      sbsql.append( "', '");
          sbsql.append( escapeSql(questioninfo.serious));
          sbsql.append( "', '");
	      sbsql.append( escapeSql(questioninfo.description));
	      sbsql.append( "', ");
          sbsql.append( questioninfo.status );
	      sbsql.append( ", '");
          sbsql.append( escapeSql(questioninfo.analysis) );
	      sbsql.append( "', '");
          sbsql.append( escapeSql(questioninfo.propose) );
	      sbsql.append( "', '");
          sbsql.append( escapeSql(questioninfo.identifydate));
	      sbsql.append("', '");
	      sbsql.append( escapeSql(questioninfo.principalid) );
	      sbsql.append("', '");
	      sbsql.append( escapeSql(questioninfo.strstatus) );
	      sbsql.append( "')");
	      log.debug( sbsql );

	      sqlBatch.add( sbsql.toString());
	    }
	  }

  public ArrayList getTimesheetInfo(long projectid) {
    ArrayList _mspinfolist = (ArrayList) pjtimesheethm.get(new Long(
        projectid));

    return _mspinfolist == null ? new ArrayList() : _mspinfolist;
  }

  public HashMap getProjectMaxRptID(DBManager dbm) throws Exception{
	    // Runs on the DBManager passed in, not on this object's connection. The result maps a
	    // project id string to the highest report id on its cover rows.
	    String sql = "select projectID,max(rptID) as rptID from Std_rpt_cover group by projectID";
	    HashMap hs = new HashMap();
	    try{
		    Vector vec = dbm.executeQueryVector3(sql);
		    Hashtable objhs = null;
		    for(Iterator iter = vec.iterator() ; iter.hasNext() ; ){
		    	objhs = (Hashtable)iter.next();
		        	hs.put(objhs.get("PROJECTID").toString() , objhs.get("RPTID"));
		    }
	    }catch(SQLException sqle){
	    	sqle.printStackTrace();
	    	throw (sqle);
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    	throw ex;
	    }

	    return hs;
	  }


  public double getPreEVInfo(long rptid, int weekno) throws Exception {
    double evvalue = 0;
    StringBuffer sbsql = new StringBuffer();
    sbsql.append(
        "select sum(thisweekev) from Std_rpt_work_week where rptid = " +
        rptid + " and weekno < " + weekno);
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        evvalue = rs.getDouble(1);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return evvalue;
  }

  public void setPJResWorkInfo(long rptid,long projectid,StdRptPJResVO vo) throws Exception {
   StringBuffer sbsql = new StringBuffer();
   // Positional insert of the planned, standard and actual hours from the VO getters, followed by
   // its public ev, monthev and actualwork fields.
   sbsql.append("insert into std_rpt_pjres values(");
   sbsql.append(rptid);
   sbsql.append(", ");
   sbsql.append(projectid);
   sbsql.append(", ");
   sbsql.append(vo.getPJTaskWork());//计划进度
   sbsql.append(", ");
   sbsql.append(vo.getStdWork());//标准工时
   sbsql.append(", ");
   sbsql.append(vo.getTimeWork());//实际进度
   sbsql.append(", ");
   sbsql.append(vo.ev);//成本赢得值
   sbsql.append(", ");
   sbsql.append(vo.monthev);
   sbsql.append(", ");
   sbsql.append(vo.actualwork);
   sbsql.append(")");
   log.debug(sbsql);

   sqlBatch.add(sbsql.toString());
 }
  public void setDeptResWorkInfo(long rptid,long projectid,StdRptPJResVO vo) throws Exception {
	   StringBuffer sbsql = new StringBuffer();
	   // Three-column variant of setPJResWorkInfo for the department resource table.
	   sbsql.append("insert into std_rpt_deptres values(");
	   sbsql.append(rptid);
	   sbsql.append(", ");
	   sbsql.append(projectid);
	   sbsql.append(", ");
	   sbsql.append(vo.getPJTaskWork());//计划进度
	   sbsql.append(", ");
	   sbsql.append(vo.getStdWork());//标准工时
	   sbsql.append(", ");
	   sbsql.append(vo.getTimeWork());//实际进度
	   sbsql.append(")");
	   log.debug(sbsql);
	   sqlBatch.add(sbsql.toString());
	 }

  public double getMSPComparedWork(long projectid) throws Exception {
    double result = 0;
    StringBuffer sbsql = new StringBuffer();
    // Only leaf tasks count (tasks that are no undeleted task's parent), so summary tasks do not
    // add their children twice; minutes become hours.
    sbsql.append("select sum(comparedworkload)/60 from tk_baseinfo where projectid = " +
                 projectid + " and delflag = 0 and taskid not in (select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0)");
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        result = rs.getDouble(1);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return result;
  }

  public ArrayList getCalendarInfo() throws Exception {
    ArrayList listcal = new ArrayList();
    StringBuffer sbsql = new StringBuffer();
    // Loads every undeleted calendar entry with its range and work type.
    sbsql.append(
        "select startdate, enddate, calendartype from cfg_calendaritem where delflag = 0");
    log.debug(sbsql);
    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());

      while (rs.next()) {
        StdCalendarInfo calendarinfo = new StdCalendarInfo();
        calendarinfo.startdate = rs.getDate(1);
        calendarinfo.enddate = rs.getDate(2);
        calendarinfo.worktype = rs.getInt(3);
        listcal.add(calendarinfo);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
    return listcal;
  }

public boolean isLastWeek() {
	return isLastWeek;
}

public void setLastWeek(boolean isLastWeek) {
	// Must be set before init and before the boundary helpers run, because they read the flag each
	// time they compute.
	this.isLastWeek = isLastWeek;
}

public boolean isworkIncOver(){
	return this.incOver;
}

public ArrayList getWorkItemInfo(long projectid,int worktype) throws Exception {
	ArrayList _stdworkitemlist = new ArrayList();

	 WorkFlowDAO wfdao=new WorkFlowDAO();
     // Statuses with flag 2 for this work item type are excluded. The list starts with -100 so
     // that not in always has at least one value.
     List statuslist=wfdao.getStatuslist(this.dbm,String.valueOf(worktype));
     StringBuffer exceptstatid=new StringBuffer().append("-100");
     for(int i=0;i<statuslist.size();i++){
         StatusVO vo=(StatusVO)statuslist.get(i);
         if(vo.getFlag()==2){
         	exceptstatid.append(",").append(vo.getStatid());
         }
     }
     WorkitemConfiguration wi= new WorkitemConfiguration();
     WorkItem item= wi.getWorkitem(worktype);
     // When WorkitemConfiguration has no entry for the type, no query runs and an empty list is
     // returned.
     if(item!=null){
    	 String displayname=item.getDisplayname();
    //查询工作项
    StringBuffer sbsql = new StringBuffer();
    // The table is named workitem_<worktype>, so worktype picks both the table and the status
    // object id.
    sbsql.append("select name,code,description,(select cp.statname from workprocess_stat cp where workitem_"+worktype +".objstat=cp.statid and cp.objectid ="+worktype+" and cp.delflag = 0) as statusname ");
    sbsql.append(",(select username from org_userinfo where userid=workitem_"+worktype+".owner) as ownerNmae");
    sbsql.append(",(select username from org_userinfo where userid=workitem_"+worktype+".assignto) as signtoNmae");
    sbsql.append(" from workitem_" +worktype+"  where projectID="+projectid);
    sbsql.append(" and objstat not in (").append(exceptstatid.toString()).append(")");
    log.debug(sbsql);

    ResultSet rs = null;

    try {
      rs = dbm.read(sbsql.toString());
      while (rs.next()) {
    	StdWorkItemInfo stdworkitem = new StdWorkItemInfo();
    	stdworkitem.name=rs.getString(1)==null?"":rs.getString(1);
    	stdworkitem.code=rs.getString(2)==null?"":rs.getString(2);
    	stdworkitem.discription=rs.getString(3)==null?"":rs.getString(3);
    	stdworkitem.statename=rs.getString(4)==null?"":rs.getString(4);
    	stdworkitem.ownername=rs.getString(5)==null?"":rs.getString(5);//负责人
    	stdworkitem.assigntoname=rs.getString(6)==null?"":rs.getString(6);//指派给
    	stdworkitem.worktype=worktype;
    	stdworkitem.worktypename=displayname;
       _stdworkitemlist.add(stdworkitem);
      }
    }
    catch (SQLException _sqe) {
      _sqe.printStackTrace();
      log.fatal(sbsql);
      log.fatal(_sqe.getMessage());
      throw _sqe;
    }

    rs.close();
     }
    return _stdworkitemlist;
  }

public void setWorkItemInfo(long rptid,long projectid,StdWorkItemInfo stdworkitem) throws Exception {
    StringBuffer sbsql = new StringBuffer();
    // Positional insert; every text field passes through escapeSql, so a null name is stored as
    // the text null.
    sbsql.append("insert into STD_RPT_WORKITEM values(");
    sbsql.append(rptid);
    sbsql.append(", ");
    sbsql.append(projectid);
    sbsql.append(", ");
    sbsql.append(stdworkitem.worktype);
    sbsql.append(", ");
    sbsql.append("'"+escapeSql(stdworkitem.worktypename)+"'");
    sbsql.append(", ");
    sbsql.append("'"+escapeSql(stdworkitem.name)+"'");
    sbsql.append(", ");
    sbsql.append("'"+escapeSql(stdworkitem.code)+"'");
    sbsql.append(", ");
    sbsql.append("'"+escapeSql(stdworkitem.statename)+"'");//状态
    sbsql.append(", ");
    sbsql.append("'"+escapeSql(stdworkitem.ownername)+"'");//负责人
    sbsql.append(", ");
    sbsql.append("'"+escapeSql(stdworkitem.assigntoname)+"'");//指派给
    sbsql.append(", ");
    sbsql.append("'"+escapeSql(stdworkitem.discription)+"'");//说明
    sbsql.append(")");
    log.debug(sbsql);
    sqlBatch.add(sbsql.toString());
  }




}
