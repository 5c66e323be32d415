/*
 * Computes red/yellow/green status lights for projects, phases and tasks from schedule, cost,
 * benefit, risk and earned-value figures. Each light is stored with its variance in
 * pj_indicatorInfo or pj_schedule_indicator. Entry points pick a project type, a single project or
 * a phase, resolve the cfg_indicator configuration IDs for it, and hand them to a dispatcher that
 * chooses one calculation per dimension by ID number. Each calculation loads thresholds through
 * IndicatorConfigDAO, derives a rate, maps it to 0, 1 or 2 with greenYellowRed or redYellowGreen,
 * and writes the result. All work shares the one DBManager passed in. An indicatorMode of 0 makes
 * several project-level methods return early and blocks every project-level write, while phase and
 * task rows are still written.
 */
package com.galnevia.process.system.indicator.dao;

import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.system.indicator.vo.IndicatorVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.project.summary.dao.ProjectSumaryDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * One instance works against the DBManager it was built with; threshold configuration is reloaded
 * from the database on every calculation rather than kept between calls.
 */
public class IndicatorDataDAO {
  /**
   * Shared by all instances; every catch block logs the message, the exception text and, where one
   * was built, the SQL, then rethrows a plain Exception that keeps only the message.
   */
  private static ILogger log = LoggerManager.getInstance().create(IndicatorDataDAO.class.getName());
  /**
   * Supplied by the caller and never closed or replaced here; every query, insert and update in
   * this class goes through it.
   */
  private DBManager db=null;
 
  //指示器的开关状态
  private int indicatorMode;


  /**
   * Defaults the switch to 1, so indicators are computed and written.
   */
  public IndicatorDataDAO(DBManager db) {
    this.db = db;
    indicatorMode = 1;
  }

  /**
   * Lets the caller pass 0 to turn off project-level calculations and writes for this instance
   * only.
   */
  public IndicatorDataDAO(DBManager db, int indicatorMode) {
    this.db = db;
    this.indicatorMode = indicatorMode;
  }

  /**
   * Schedule light from how much the planned duration exceeds the baseline duration, as a
   * percentage of the baseline. Planned dates are the earliest task start and latest task end,
   * falling back to the project's own plan dates; baseline dates are the task minimum and maximum.
   * Example: a planned span of 120 days against a baseline span of 100 gives (120 - 100) / 100 *
   * 100 = 20.
   */
  private void projectScheduleTimeLimit(long projectID,
                                        int indicatorID) throws Exception {
    if (indicatorMode == 0) {
      return;
    }

    StringBuffer sbf = new StringBuffer();
    String tkplanstartdate = "";
    String tkplanenddate = "";
    String baseStartDate = "";
    String baseEndDate = "";
 
    String actualStartDate="";
    String actualEndDate="";

    Vector v = null;

    try {
     IndicatorConfigDAO ddao=new IndicatorConfigDAO();
    IndicatorVO vo=ddao.getIndicatorInfo(db,indicatorID);

    // A configuration with ID 0 ends the method without writing anything.
    if(vo.getID()==0){
        return;
    }
      //计划时间、基准时间、实际时间
      sbf.append(
          "select min(tk.planStartDate) tkplanstartdate,pj.planStartDate,max(tk.planEndDate) tkplanenddate,pj.planEndDate,");
      sbf.append("min(tk.baseStartDate) as baseStartDate,max(tk.baseEndDate) as baseEndDate,");
      sbf.append("pj.actualStartDate,pj.actualEndDate,pj.projectID ");
      // The Oracle (+) outer join keeps the project row when it has no tasks; the task aggregates
      // then come back empty and the project plan dates below take their place.
      sbf.append(" from tk_baseInfo tk,pj_baseInfo pj where pj.projectID=" +
                 projectID + " and tk.projectID(+)=pj.projectID");
      sbf.append(" group by pj.planStartDate,pj.planEndDate,pj.projectID,pj.actualStartDate,pj.actualEndDate");

      // Rows come back as Hashtables keyed by upper-case column names, which is why every lookup
      // calls toUpperCase.
      v = db.executeQueryVector3(sbf.toString());

      // With no project row the schedule light is written as -1 with a variance of 0.
      if (v.isEmpty()) {
        updateProjectIndicator(projectID, -1, "schedule", new Double(0));
        return;
      }

      // The where clause fixes one projectID, so a single group is expected; if several rows came
      // back, the last row's dates win.
      for (Enumeration enumObj = v.elements(); enumObj.hasMoreElements(); ) {
        Hashtable ht = (Hashtable) enumObj.nextElement();

        // An empty or absent task minimum falls back to the project's planStartDate; the end date
        // below follows the same pattern.
        if(ht.get("tkplanstartdate".toUpperCase())!=null&&!ht.get(
            "tkplanstartdate".toUpperCase()).equals("")){
          tkplanstartdate=ht.get("tkplanstartdate".toUpperCase()).toString();
        }else{
          tkplanstartdate=ht.get("planStartDate".toUpperCase()).toString();
        }
        if(ht.get("tkplanenddate".toUpperCase())!=null&&!ht.get(
                    "tkplanenddate".toUpperCase()).equals("")){
          tkplanenddate=ht.get("tkplanenddate".toUpperCase()).toString();
        }else{
          tkplanenddate=ht.get("planEndDate".toUpperCase()).toString();
        }
        baseStartDate = ht.get("baseStartDate".toUpperCase()).toString();
        baseEndDate = ht.get("baseEndDate".toUpperCase()).toString();

        actualStartDate = ht.get("actualStartDate".toUpperCase()).toString();
        actualEndDate=ht.get("actualEndDate".toUpperCase()).toString();

      }

      double plannedDays = 0; //计划天数
      if (!tkplanstartdate.equals("") && !tkplanenddate.equals("")) {
        // The span is getDays(end, start) plus one; the baseline span below is built the same way,
        // so the ratio compares like with like.
        plannedDays = DateUtil.getDays(tkplanenddate, tkplanstartdate) + 1;
      }

      double baseLineDays = 0; //基准天数
      int indicatorType = -1;
      if (!baseStartDate.equals("") && !baseEndDate.equals("")) {
        baseLineDays = DateUtil.getDays(baseEndDate, baseStartDate) + 1;
      }

      double SV = 0; //时间差

      // A zero baseline span, for instance when baseline dates are empty, leaves SV at 0, which is
      // still classified and written like any other value.
      if (baseLineDays > 0) {
        SV = ( (plannedDays - baseLineDays) / baseLineDays) * 100;
      }
      // The rate is stored on the VO and read back for the write, so the written variance is
      // exactly the value that was classified.
      vo.setRate(SV);

      int indicator = greenYellowRed(vo,SV);
      updateProjectIndicator(projectID, indicator, "schedule",new Double(vo.getRate()));
    }
    catch (SQLException e) {
      log.error("projectScheduleTimeLimit() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sbf);

      throw new Exception(e.getMessage());
    }
    catch (Exception e) {
      log.error("projectScheduleTimeLimit() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sbf);

      throw new Exception(e.getMessage());
    }
  }

       //计划结束时间相对基准结束时间的偏差占基准工期的百分比
       private void projectScheduleEndDate(long projectID,
                                           int indicatorID) throws Exception {

         // Schedule light from how far the planned end lies past the baseline end, as a percentage
         // of the baseline span. Example: a baseline span of 100 days and a planned end 5 days
         // after the baseline end give 5 / 100 * 100 = 5; a planned end 5 days early gives -5. It
         // uses the same query and plan-date fallback as projectScheduleTimeLimit.
         if (indicatorMode == 0) {
           return;
         }

         StringBuffer sbf = new StringBuffer();

         String tkplanstartdate = "";
         String tkplanenddate = "";
         String baseStartDate = "";
         String baseEndDate = "";

         String actualStartDate="";
         String actualEndDate="";

         Vector v = null;

         try {
           IndicatorConfigDAO ddao=new IndicatorConfigDAO();
         IndicatorVO vo=ddao.getIndicatorInfo(db,indicatorID);

         if(vo.getID()==0){
             return;
         }

           //计划时间、基准时间、实际时间
           sbf.append(
                             "select min(tk.planStartDate) tkplanStartDate,pj.planStartDate,max(tk.planEndDate) tkplanEndDate,pj.planEndDate,");
                         sbf.append("min(tk.baseStartDate) as baseStartDate,max(tk.baseEndDate) as baseEndDate,");
                         sbf.append("pj.actualStartDate,pj.actualEndDate,pj.projectID ");
                         sbf.append(" from tk_baseInfo tk,pj_baseInfo pj where pj.projectID=" + projectID +
                               " and tk.projectID(+)=pj.projectID");
                         sbf.append(" group by pj.planStartDate,pj.planEndDate,pj.projectID,pj.actualStartDate,pj.actualEndDate");

           v = db.executeQueryVector3(sbf.toString());
           if (v.isEmpty()) {
             updateProjectIndicator(projectID, -1, "schedule", new Double(0));
             return;
           }

           for (Enumeration enumObj = v.elements(); enumObj.hasMoreElements(); ) {
             Hashtable ht = (Hashtable) enumObj.nextElement();

                        if(ht.get("tkplanstartdate".toUpperCase())!=null&&!ht.get(
                              "tkplanstartdate".toUpperCase()).equals("")){
                          tkplanstartdate=ht.get("tkplanstartdate".toUpperCase()).toString();
                        }else{
                          tkplanstartdate=ht.get("planStartDate".toUpperCase()).toString();
                        }
                        if(ht.get("tkplanenddate".toUpperCase())!=null&&!ht.get(
                                    "tkplanenddate".toUpperCase()).equals("")){
                          tkplanenddate=ht.get("tkplanenddate".toUpperCase()).toString();
                        }else{
                          tkplanenddate=ht.get("planEndDate".toUpperCase()).toString();
                        }
             baseStartDate = ht.get("baseStartDate".toUpperCase()).toString();
             baseEndDate = ht.get("baseEndDate".toUpperCase()).toString();

             actualStartDate = ht.get("actualStartDate".toUpperCase()).toString();

             // A null actual end becomes an empty string here, while the other columns are read
             // with toString directly.
             if (ht.get("actualEndDate".toUpperCase()) !=null) {
               actualEndDate = ht.get("actualEndDate".toUpperCase()).toString();
             }else{
               actualEndDate = "";
             }
           }

           double baseLineDays = 0; //基准天数

           double SFV = 0; //状态订正

           // All four dates must be present; otherwise SFV stays 0 and is still classified and
           // written.
           if (!tkplanstartdate.equals("") && !tkplanenddate.equals("")
                        && !baseStartDate.equals("") && !baseEndDate.equals("")) {
             baseLineDays = DateUtil.getDays(baseEndDate, baseStartDate) + 1;
             SFV = ( (DateUtil.getDays(tkplanenddate, baseEndDate)) /
                    baseLineDays) * 100;


           }

           vo.setRate(SFV);
           int indicator = greenYellowRed(vo,SFV);
           updateProjectIndicator(projectID, indicator, "schedule",new Double(vo.getRate()));
         }
         catch (SQLException e) {
           // Prints the stack trace to standard error as well as logging it.
           e.printStackTrace();
           log.error("projectScheduleEndDate() [message]:" + e.getMessage() +
                     " [String]:" + e.toString() + " [sql]:" + sbf);

           throw new Exception(e.getMessage());
         }
         catch (Exception e) {
           e.printStackTrace();
           log.error("projectScheduleEndDate() [message]:" + e.getMessage() +
                     " [String]:" + e.toString() + " [sql]:" + sbf);

           throw new Exception(e.getMessage());
         }
       }

       //0-绿,1-黄,2-红
       private int greenYellowRed(IndicatorVO vo, double v) {
         // Classifies a value where higher is worse. At or below the minimum gives 0, above the
         // minimum up to the maximum gives 1, and above the maximum gives 2. Example with minimum
         // 5 and maximum 10: 3 gives 0, 10 gives 1 and 10.5 gives 2. If the minimum exceeds the
         // maximum, the middle band is empty. The -1 start value is always overwritten.
         int indicator = -1;
         if (v <= vo.getMinValue()) {
           indicator = 0;
         }
         else if (v > vo.getMinValue() && v <= vo.getMaxValue()) {
           indicator = 1;
         }
         else {
           indicator = 2;
         }
         return indicator;
       }

       /**
        * Mirror of greenYellowRed for values where higher is better. At or below the minimum gives
        * 2, the middle band gives 1, and above the maximum gives 0. Example with minimum -10 and
        * maximum 0: -15 gives 2, -5 gives 1 and 3 gives 0.
        */
       private int redYellowGreen(IndicatorVO vo, double v) {
         int indicator = -1;

         if (v <= vo.getMinValue()) {
           indicator = 2;
         }
         else if (v > vo.getMinValue() && v <= vo.getMaxValue()) {
           indicator = 1;
         }
         else {
           indicator = 0;
         }
         return indicator;

       }

  //获得影响里程碑值
  private void projectScheduleMilestone(long projectID,
                                        int indicatorID) throws Exception {

    // Schedule light from the share of lost milestones, judged with greenYellowRed so that a
    // larger share is worse. ProjectSumaryDAO supplies an int array: index 2 is the lost count,
    // and indexes 1 and 2 together form the total. No lost milestones leave the share at 0.
    if (indicatorMode == 0) {
      return;
    }
    
    int indicator = -1;

    try {

     IndicatorConfigDAO ddao=new IndicatorConfigDAO();
    IndicatorVO vo=ddao.getIndicatorInfo(db,indicatorID);

    if(vo.getID()==0){
        return;
    }
      double percent = 0; //丢失里程碑占比
      ProjectSumaryDAO dao=new ProjectSumaryDAO(db);
      // The project ID is narrowed to int for ProjectSumaryDAO.
      int[] milestone=dao.computerIndicatorOfMilestoneLost((int)projectID);
      if(milestone[2]>0){
        // The ints multiply and divide before the result is widened to double, so 1 lost and 2
        // others give 100 / 3 = 33, not 33.33.
        percent=(milestone[2]*100)/(milestone[1]+milestone[2]);
      }
      indicator =greenYellowRed(vo, percent);
      vo.setRate(percent);

      updateProjectIndicator(projectID, indicator, "schedule",new Double(vo.getRate()));
    }
    catch (SQLException e) {
      e.printStackTrace();
      log.error("projectScheduleMilestone() [message]:" + e.getMessage() +
                " [String]:" + e.toString() );

        throw new Exception(e.getMessage());
    }
    catch (Exception e) {
      e.printStackTrace();
    log.error("projectScheduleMilestone() [message]:" + e.getMessage() +
                " [String]:" + e.toString() );

        throw new Exception(e.getMessage());
    }
  }

  /**
   * Cost light (type 0) or benefit light (any other type) from the relative deviation of vs[2]
   * from vs[1], falling back to vs[3] when vs[1] is zero; both zero leave the rate at 0. Example:
   * vs[1] = 200 and vs[2] = 230 give 0.15, stored as 15. Cost is judged with greenYellowRed and
   * benefit with redYellowGreen, so a rise is bad for cost and good for benefit. Failures are
   * logged under the name projectScheduleCost().
   */
  private void projectScheduleWarp(long projectID,int type,int indicatorID) throws
      Exception {

    if (indicatorMode == 0) {
      return;
    }
   
    int indicator=-1;

    try {
      //预警配置
      IndicatorConfigDAO ddao=new IndicatorConfigDAO();
      IndicatorVO vo=ddao.getIndicatorInfo(db,indicatorID);

      if(vo.getID()==0){
          return;
      }

      ProjectSumaryDAO dao=new ProjectSumaryDAO(db);
      // The project ID is narrowed to int for ProjectSumaryDAO.
      double[] vs =dao.getFinancebudge((int)projectID, type);

      double financePlanBudget = 0;
      if(vs[1]!=0){
        financePlanBudget=(vs[2]-vs[1])/vs[1];
      }else if(vs[3]!=0){
        financePlanBudget=(vs[2]-vs[3])/vs[3];
      }

      vo.setRate(financePlanBudget*100);

      if(type==0){
          indicator =greenYellowRed(vo, financePlanBudget*100);
          updateProjectIndicator(projectID, indicator, "cost",new Double(vo.getRate()));
        }    else{
            indicator =redYellowGreen(vo, financePlanBudget*100);
            updateProjectIndicator(projectID, indicator, "benefit",new Double(vo.getRate()));
        }
    }
    catch (SQLException e) {
      log.error("projectScheduleCost() [message]:" + e.getMessage() +
                " [String]:" + e.toString());

      throw new Exception(e.getMessage());
    }
    catch (Exception e) {
      log.error("projectScheduleCost() [message]:" + e.getMessage() +" [String]:" + e.toString());

      throw new Exception(e.getMessage());
    }
  }

    /**
     * Resolves the risk configuration for a single project. Its pj_baseinfo type is mapped to a
     * cfg_indicator type with type2type, and the undeleted indicatorType 3 row supplies the ID
     * that is passed on. Example: project type 1 maps to indicator type 0.
     */
    private void projectRisk(long projectID) throws Exception {
      String sql="select type from pj_baseinfo pb where pb.projectid="+projectID;

      int type=db.executeQueryInt(sql);
      int type2=type2type(type, false);

      sql="select id from cfg_indicator where type="+type2+" and indicatorType=3 and delFlag=0";
      int indicatorID=db.executeQueryInt(sql);
      projectRisk(projectID,indicatorID);
    }

  /**
   * Risk light from the summed effect of open risks: rows with riskOrProblem 0, not deleted, and
   * with a riskStateID other than 3, 4, 5 or 6. Example: two open risks with effects 2 and 3 give
   * 5, judged with greenYellowRed so that a larger sum is worse.
   */
  private void projectRisk(long projectID,int indicatorID) throws Exception {
    if (indicatorMode == 0) {
      return;
    }

    StringBuffer sbf = new StringBuffer();

    double riskRank=0;

    Vector v = null;

    try {

     IndicatorConfigDAO ddao=new IndicatorConfigDAO();
    IndicatorVO vo=ddao.getIndicatorInfo(db,indicatorID);

    if(vo.getID()==0){
        return;
    }

      // NVL turns an empty sum into 0, so the aggregate yields a row even when no risk matches.
      sbf.append("select NVL(sum(effect),0) as riskRank ");
      sbf.append("from pj_riskInfo where projectID=" + projectID +
                 " and riskOrProblem=0 ");
      sbf.append(" and riskStateID<>6 and riskStateID<>5 and riskStateID<>4 and riskStateID<>3");
      sbf.append(" and delFlag=0");

      v = db.executeQueryVector3(sbf.toString());

      // If no row comes back at all, the risk light is written as 0 with variance 0.
      if (v.isEmpty()) {

        updateProjectIndicator(projectID, 0, "risk", new Double(0));
        return;
      }

      //未关闭风险的影响值合计
      for (Enumeration enumObj = v.elements(); enumObj.hasMoreElements(); ) {
        Hashtable ht = (Hashtable) enumObj.nextElement();

        riskRank = Double.parseDouble(ht.get("riskRank".toUpperCase()).toString());
      }

      int indicator =greenYellowRed(vo, riskRank);

      vo.setRate(riskRank);

      updateProjectIndicator(projectID, indicator, "risk",new Double(vo.getRate()));
    }

    catch (SQLException e) {
      log.error("projectRisk() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sbf);

      throw new Exception(e.getMessage());
    }
    catch (Exception e) {
      log.error("projectRisk() [message]:" + e.getMessage()
                + " [String]:" + e.toString() + " [sql]:" + sbf);

      throw new Exception(e.getMessage());
    }
  }

  /**
   * 里程碑 单个计划和任务的计算
   * 实际完成时间-基准完成时间
   *选择基准结束时间最大值和计划结束时间最大值计算，该值为基准
   *计划结束时间   实际结束时间
   @param objectID 包括任务和计划的ID
   @param objectType  0为计划 1为任务
   */
  private void taskScheduleEndDate(long objectID,
                                   int objectType) throws Exception {
    // Computes the schedule light for one phase (objectType 0, from pj_phase) or one task
    // (objectType 1, from tk_baseInfo) and stores it through updateIndicatorPT. Milestones
    // (phaseOrStep 2 or 3, or milestoneOrTask 1) get a variance in days, judged with configuration
    // ID 17 + objectType. Other items get a variance as a percentage of their duration, judged
    // with ID 11 + objectType. Unlike the project methods, it does not test indicatorMode.
    StringBuffer sbf = new StringBuffer();

    try {
     //预警配置
      IndicatorConfigDAO ddao=new IndicatorConfigDAO();

     //计划表结构
      if (objectType == 0) {

        // pj_phase's acutalEndDate column is aliased to actualEndDate so both queries yield the
        // same keys for the loop below.
        sbf.append(
            "select planStartDate,planEndDate,baseStartDate,baseEndDate,actualStartDate,acutalEndDate actualEndDate,completePercent,phaseOrStep ");
        // today comes from the database clock and effortmode from the owning project, read through
        // a scalar subquery.
        sbf.append(",to_char(sysdate,'yyyy-MM-dd') today, (select effortmode from pj_baseinfo where pj_baseinfo.projectid = pj_phase.projectid) effortmode ");
        sbf.append(" from pj_phase where phaseID=" + objectID + " and delFlag=0 ");
      }
      else {

        sbf.append(
            "select planStartDate,planEndDate,baseStartDate,baseEndDate,actualStartDate,actualEndDate,completePercent,milestoneOrTask ");
        sbf.append(",to_char(sysdate,'yyyy-MM-dd') today, (select effortmode from pj_baseinfo where pj_baseinfo.projectid = tk_baseInfo.projectid) effortmode ");

        sbf.append(" from tk_baseInfo where taskID=" + objectID + " and delFlag=0");
      }

      Vector v = db.executeQueryVector3(sbf.toString());
      // A deleted or unknown item is written with variance 0 and light 0.
      if (v.isEmpty()) {
        updateIndicatorPT(objectID, 0, 0, objectType);
        return;
      }
      IndicatorVO vo=null;

      String planStartDate="";

      for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
        Hashtable ht = (Hashtable) iterator.next();
        boolean isMilestone = false; //是否是里程碑

        //计划类型
        if (objectType == 0) { //计划
          if (Integer.parseInt(ht.get("phaseOrStep".toUpperCase()).toString()) ==
              2
              || Integer.parseInt(ht.get("phaseOrStep".toUpperCase()).toString()) ==
              3) {
            isMilestone = true;
          }
        }
        else if (objectType == 1) { //任务
          if (Integer.parseInt(ht.get("milestoneOrTask".toUpperCase()).toString()) ==
              1) {
            isMilestone = true;
          }
        }

        double SV = 0;
        String planEndDate = ht.get("planEndDate".toUpperCase()).toString();

        planStartDate = ht.get("planStartDate".toUpperCase()).toString();
        String baseEndDate = ht.get("baseEndDate".toUpperCase()).toString();
        String baseStartDate = ht.get("baseStartDate".toUpperCase()).toString();
        String actualStartDate = ht.get("actualStartDate".toUpperCase()).toString();
        String actualEndDate = ht.get("actualEndDate".toUpperCase()).toString();
        String today = ht.get("TODAY").toString();
        String EFFORTMODE = ht.get("EFFORTMODE").toString();
        String COMPLETEPERCENT = ht.get("COMPLETEPERCENT").toString();
        int indicator = -1;
        // The milestone branches are tried in order, each needing both of its dates: actual
        // against baseline end, actual against plan end, plan against baseline end, then plan end
        // alone. Example: a milestone finished 3 days after its baseline end gives SV 3.
        if (isMilestone) {
          //实际完成时间和基准完成时间同时存在
          if (!actualEndDate.equals("") && !baseEndDate.equals("")) {
            SV = DateUtil.getDays(actualEndDate, baseEndDate);
          }
          else if (!actualEndDate.equals("") && !planEndDate.equals("")) { //实际完成时间-计划完成时间
            SV = DateUtil.getDays(actualEndDate, planEndDate);
          }
          else if (!baseEndDate.equals("") && !planEndDate.equals("")) { //里程碑尚未完成，计划时间和基准时间同时存在
             // While the plan end is still ahead of today, plan is compared with baseline. Once it
             // has passed, today takes its place, so an overdue milestone's variance grows each
             // day. Example: a baseline end 4 days ago and a plan end yesterday give SV 4.
             if(DateUtil.getDays(planEndDate,today)>0){
            SV = DateUtil.getDays(planEndDate, baseEndDate);
            }else{
                //计划结束时间已过,比较当前时间和基准结束时间
                SV = DateUtil.getDays(today, baseEndDate);
              }
          }
          else if (!planEndDate.equals("")) { //只有计划完成时间,已过期时与当前时间比较
            // Only a plan end that has passed yields a positive SV, the days overdue; one still
            // ahead leaves SV at 0.
            double days = DateUtil.getDays(planEndDate, today);

            if (days < 0) {
              SV = DateUtil.getDays(today, planEndDate);
            }
          }
          //得到状态
          vo=ddao.getIndicatorInfo(db,17+objectType);
          indicator = greenYellowRed(vo, SV);

        }
        else {
          // Duration PV prefers the baseline dates and otherwise uses the plan dates. baseEndDate2
          // keeps the end date it came from, and deviations are measured against that date.
          double PV = 0; //基准(或计划)工期天数
          double EV = 0; //相对基准(或计划)结束时间的偏差天数
          String baseEndDate2="";
          String basePlaneStartDate="";
          //计划时间选择
          if (!baseEndDate.equals("") ) {
              baseEndDate2=baseEndDate;
            PV = DateUtil.getDays(baseEndDate, baseStartDate) +1;

          }
          else if (!planEndDate.equals("")) {
                 baseEndDate2=planEndDate;
            PV =DateUtil.getDays(planEndDate, planStartDate) +1;

          }


          //使用当前时间到计划完成时间的差
         if(!planEndDate.equals("") && DateUtil.getDays(planEndDate,today)>0){
        baseEndDate=planEndDate;
      }
         else{
           baseEndDate=today;
         }

          // With no end date to measure against, EV stays 0 and so does SV.
          if (!baseEndDate2.equals("")) {
            // The cases follow the actual dates. Finished items use the actual end, not-started
            // items use the reference point, and started but unfinished items use the reference
            // point or a projected end. An actual end without an actual start matches no case and
            // leaves EV at 0.
            if (!actualEndDate.equals("") && !actualStartDate.equals("")) {
              EV = DateUtil.getDays(actualEndDate, baseEndDate2);
            }
            else if (actualEndDate.equals("") && actualStartDate.equals("")){
            EV = DateUtil.getDays(baseEndDate, baseEndDate2);
            }
            else if (actualEndDate.equals("") && !actualStartDate.equals("")) {
                // Effort mode 0, or a completion figure of "0" or empty, falls back to the
                // reference point.
                if(EFFORTMODE.equals("0")||COMPLETEPERCENT.equals("0")||COMPLETEPERCENT.length()<=0){
                        EV = DateUtil.getDays(baseEndDate, baseEndDate2);
                      }else{
                        //按工作量计算,根据完成比例推算预计完成时间
                         Date actualEndDate2 = DateUtil.addDays(DateUtil.convertStringToDate(
                             actualStartDate),
                             Math.round( ((DateUtil.getDays(today, actualStartDate) + 1) / Float.parseFloat(COMPLETEPERCENT))) -1);

                         // Projected end = actual start + round((days elapsed including today) /
                         // COMPLETEPERCENT) - 1. Example: getDays gives 9, so 10 days have
                         // elapsed; with COMPLETEPERCENT 0.5 the projected end is 20 - 1 = 19 days
                         // after the start.
                         String actualEndDate3=DateUtil.convertDateToString2(actualEndDate2);

                         // The projected end is used only when it falls after the reference point;
                         // otherwise the reference point is kept.
                         if(DateUtil.getDays(baseEndDate,actualEndDate3)<0){
                           //如果相差小于0即以预计完成时间为最终结束时间
                           EV=DateUtil.getDays(actualEndDate3,baseEndDate2);
                         }else{
                          EV=DateUtil.getDays(baseEndDate,baseEndDate2);
                        }
                    }
            }
          }

          // A zero duration or a zero deviation leaves SV at 0. Example: PV of 50 days and EV of 5
          // days late give 5 / 50 * 100 = 10.
          if(PV!=0&&EV!=0){
            SV = (EV / PV) * 100;
          }

          vo=ddao.getIndicatorInfo(db,11+objectType);
          indicator = greenYellowRed(vo, SV);
        }

        // Milestones store days and other items store percentages in the same scheduleVariable
        // column.
        updateIndicatorPT(objectID, SV, indicator, objectType);
      }

    }
    catch (SQLException e) {
      log.error("taskScheduleEndDate() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sbf);

      throw new Exception(e.getMessage());

    }
    catch (Exception e) {
      log.error("taskScheduleEndDate() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sbf);

      throw new Exception(e.getMessage());
    }
  }


  /**
   *更新所有任务指示器
   */
  private void updateAllTaskIndicator() throws Exception {
    // -1 stands for every undeleted task in every project.
    updateTaskIndicator(-1);
  }

  /**
   *更新某个计划下任务的指示器
   @param projectID 计划ID
   */
  private void updateTaskIndicator(long projectID) throws Exception {
    // Recomputes each undeleted task of one project, or of all projects when projectID is -1, with
    // one taskScheduleEndDate call per task. A failure on any task stops the loop, so later tasks
    // keep their previous lights.
    String sql = "";
    try {

      if (projectID == -1) { //未指定计划
        sql = "select taskID,milestoneOrTask,planduration from tk_baseInfo where  delFlag=0";
      }
      else { //指定计划
        sql = "select taskID,milestoneOrTask,planduration from tk_baseInfo where projectID=" +
            projectID + " and delFlag=0";
      }

     Vector v=db.executeQueryVector3(sql.toString());

      //计算
      for (Enumeration enumObj = v.elements();enumObj.hasMoreElements(); ) {
        Hashtable ht = (Hashtable) enumObj.nextElement();

          this.taskScheduleEndDate(Long.parseLong(ht.get("TASKID").toString()),
                                   1);
      }

    }
    catch (SQLException e) {
      log.error("updateTaskIndicator() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }
    catch (Exception e) {
      log.error("updateTaskIndicator() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());

    }
  }

  /**
   *更新所有阶段或步骤的计划指示器
   */
  private void updateAllPhaseIndicator() throws Exception {
    // -1 stands for every undeleted, non-draft phase of every project.
    updatePhaseIndicator(-1);
  }

  /**
   *更新某个计划阶段或者步骤指示器
   @param projectID 计划ID
   */
  private void updatePhaseIndicator(long projectID) throws Exception {
    // Same as updateTaskIndicator, but for phases and steps, and rows whose draftFlag is not 0 are
    // left out.
    String sql = "";

    try {

      if (projectID == -1) { //未指定计划
        sql = "select phaseID " +
            " from pj_phase where  delFlag=0 and draftFlag=0";
      }
      else { //指定计划
        sql = "select phaseID from pj_phase where projectID=" +
            projectID + " and delFlag=0 and draftFlag=0";
      }
      Vector v= db.executeQueryVector3(sql.toString());

      //计算
      for (Enumeration enumObj=v.elements();
           enumObj.hasMoreElements(); ) {
        Hashtable ht = (Hashtable) enumObj.nextElement();

        this.taskScheduleEndDate(Long.parseLong(ht.get("PHASEID").toString()), 0);
      }

    }
    catch (SQLException e) {
      log.error("updatePhaseIndicator() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }
    catch (Exception e) {
      log.error("updatePhaseIndicator() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /** 更新项目指示器表中指定列的状态和偏差值
   */

  private void updateProjectIndicator(long projectID, int indicator,
                                      String colName, Double variance) throws
      Exception {
    // Writes one light and variance into pj_indicatorInfo. colName is prefixed to INDICATOR and
    // VARIANCE, so "schedule" sets scheduleINDICATOR and scheduleVARIANCE. Unquoted identifiers
    // are case-insensitive in Oracle, so "BENEFIT" and "benefit" reach the same columns. Only
    // existing undeleted rows are updated; with no such row the UPDATE changes nothing. This is
    // the class's only writer to pj_indicatorInfo, which is why indicatorMode 0 blocks every
    // project-level write.
    if (indicatorMode == 0) {
      return;
    }

    String sql = "";
    try {
      sql = "update pj_indicatorInfo set " + colName + "INDICATOR=" +
          indicator + "," + colName + "VARIANCE=" +
          NumberUtils.getFractionTow(variance.doubleValue()) + " where projectID=" + projectID + " and delFlag = 0";
      db.update(sql);
    }
    catch (Exception e) {
      log.error("updateProjectIndicator() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Upserts the row for a phase (type 0) or task (type 1) in pj_schedule_indicator, keyed by ID
   * and type. A count query decides between an insert with an empty name and an update of the
   * light and variance.
   */
  private void updateIndicatorPT(long objectID, double variance,
                                 int indicator, int type) throws Exception {
    String sql = "";
    try {

      sql = "select count(id) cnt from pj_schedule_indicator where id=" + objectID +" and type="+type;

      int cnt = db.executeQueryInt(sql);

      if (cnt == 0) {
        sql =
            "insert into pj_schedule_indicator (id,name,type,scheduleIndicator,scheduleVariable) values ("
            + objectID + ",''," + type + "," + indicator + ","+variance+")";
        db.insert(sql);
      }else{
      sql =
          "update pj_schedule_indicator set scheduleIndicator=" + indicator + ",scheduleVariable="+
          variance+" where id="+objectID+" and type = "+type;
      db.update(sql);
       }
    }
    catch (Exception e) {
      log.error("updateIndicatorPT() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Returns the undeleted project IDs of one pj_baseInfo type as strings, which callers parse back
   * with Long.parseLong; no match gives an empty list.
   */
  private List getProjectIDList(int projectType)throws Exception{
    String sql="";
    List projectList=new ArrayList();
    try{
      sql="select projectID from pj_baseInfo where delFlag=0 and type="+projectType;

      Vector v=db.executeQueryVector3(sql);

      for(Enumeration enumObj=v.elements();enumObj.hasMoreElements();){
        Hashtable ht=(Hashtable)enumObj.nextElement();

        projectList.add(ht.get("PROJECTID").toString());
      }
    }catch (SQLException e) {
      log.error("getProjectIDList() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }
    catch (Exception e) {
      log.error("getProjectIDList() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }
    return projectList;
  }

  //更新所有类型项目的指示器
  private void updateAllProjectIndicator() throws Exception {

          // Runs the four cfg_indicator types in the order 5, 0, 3, 6; through type2type these
          // select pj_baseInfo types 3, 1, 0 and 4.
          updateProjectIndicator(5);
          updateProjectIndicator(0);
          updateProjectIndicator(3);
          updateProjectIndicator(6);
  }

  /**
   * Dispatches on the suffix of type. "subpj" must be tested before "pj" because it also ends in
   * "pj". Example: "subpj" refreshes cfg type 5 and "pj" refreshes type 0. Anything unmatched,
   * including an empty string, refreshes all four project types, and each project refresh also
   * covers its phases and tasks. A null type throws NullPointerException.
   */
  public void updateProjectIndicatorByType(String type) throws Exception{
    if(type.endsWith("subpj")){
        updateProjectIndicator(5);
    }else if(type.endsWith("pj")){
        updateProjectIndicator(0);
    }else if(type.endsWith("pf")){
        updateProjectIndicator(3);
    }else if(type.endsWith("opt")){
        updateProjectIndicator(6);
    }else if(type.endsWith("phase")){
        updateAllPhaseIndicator();
    }else if(type.endsWith("task")){
        updateAllTaskIndicator();
    }else{
        updateAllProjectIndicator();
    }
  }

  /**
   * Takes a pj_baseInfo type and refreshes all projects of that type through its cfg_indicator
   * type. Example: 1 maps to 0, which maps back to project type 1 in the list query.
   */
  private void updateProjectIndicatorByTypeID(int id) throws Exception{
    updateProjectIndicator(type2type(id,false));
  }

/**
 * Refreshes every project of one cfg_indicator type. The four configuration IDs (indicatorType 0
 * schedule, 1 cost, 2 benefit, 3 risk) are looked up once, then the full dispatcher runs for each
 * project ID, including phases and tasks. A failure on one project stops the projects after it.
 */
private void updateProjectIndicator(int type) throws Exception{
  if (indicatorMode == 0) {
    return;
  }

  //预警配置表值
  int scheduleIndicator=0;
  int costIndicator=0;
  int benefitIndicator=0;
  int riskIndicator=0;

  String sql=null;
  try{
      //预警配置表值

    sql= "select id from cfg_indicator where type=" +type + " and indicatorType=0 and delFlag=0";
    scheduleIndicator = db.executeQueryInt(sql.toString());

    sql= "select id from cfg_indicator where type=" +type + " and indicatorType=1 and delFlag=0";
    costIndicator = db.executeQueryInt(sql.toString());

    sql= "select id from cfg_indicator where type=" +type + " and indicatorType=2 and delFlag=0";
    benefitIndicator = db.executeQueryInt(sql.toString());

    sql="select id from cfg_indicator where type="+type + " and indicatorType=3 and delFlag=0";
    riskIndicator=db.executeQueryInt(sql.toString());


    // The cfg type is mapped to a pj_baseInfo type with type2type(type, true) before the projects
    // are listed.
    List projectIDList=getProjectIDList(type2type(type,true));

     for(int i=0;i<projectIDList.size();i++){
       updateProjectIndicator(scheduleIndicator, costIndicator, benefitIndicator, riskIndicator,Long.parseLong(projectIDList.get(i).toString()),true,true);
     }

  }
  catch (SQLException e) {
    log.error("updateAllProjectIndicator() [message]:" + e.getMessage()
        + " [String]:" + e.toString() + " [sql]:" + sql);
    throw new Exception(e.getMessage());
  }
  catch (Exception e) {
    log.error("updateAllProjectIndicator() [message]:" + e.getMessage() +
              " [String]:" + e.toString() + " [sql]:" + sql);
    throw new Exception(e.getMessage());
  }

}
  /**
       *指示器类型与项目类型之间的转换
       */
      private int type2type(int type,boolean istype2id) {
        // Two-way mapping. With istype2id true, a cfg_indicator type becomes a pj_baseInfo type: 0
        // to 1, 3 to 0, 5 to 3, 6 to 4. With false it runs in reverse: 1 to 0, 0 to 3, 3 to 5, 4
        // to 6. Any other input returns -1.
        int rtType=-1;

        if(istype2id){
            switch (type) {
              case 0:
                rtType =1;
                break;
              case 3:
                rtType =0;
                break;
              case 5:
                      rtType =3;
                      break;
              case 6:
                          rtType =4;
                          break;
            }
        }else{
            switch (type) {
            case 4:
                rtType =6;
                break;
            case 3:
                rtType =5;
                break;
              case 0:
                        rtType =3;
                        break;
              case 1:
                            rtType =0;
                            break;
          }
        }
          return rtType;
      }

  //计划阶段步骤发生变化，重新计算该计划的指示器
    public void updateIndicatorByPhaseid(PhaseVO phaseVO)throws Exception{

        // Refreshes one phase's light through IndicatorService instead of taskScheduleEndDate.
        // phaseorstep 0, 1, 2 and 3 choose indicator IDs 21, 24, 22 and 23, and any other value
        // keeps the default 21. The phase ID passes through a String into Integer.valueOf, which
        // throws NumberFormatException for values outside the int range.
        IndicatorService service = new IndicatorService(db);
        int indicatorID = 21;
        switch(phaseVO.phaseorstep)
        {
            case 0:
                indicatorID=21;
                break;
            case 1:
                indicatorID=24;
                break;
            case 2:
                indicatorID=22;
                break;
            case 3:
                indicatorID=23;
                break;
        }
        service.refreshLightObject(indicatorID, Integer.valueOf(String.valueOf(phaseVO.phaseid)));
    }

  /**
   * Refreshes one project. It reads the project's type and returns early when the matching
   * cfg_system switch is 0: pjindicatormode for type 1, pfindicatormode for 0, subpjindicatormode
   * for 3, optindicatormode for 4. Other types skip the switch check. Then it resolves the four
   * configuration IDs and runs the dispatcher. The cfg_system switch is separate from
   * indicatorMode.
   */
  private void updateProjectIndicatorByPorjectid(long projectID,boolean updatePhase,boolean updateTask)throws Exception{
    String sql="select type from pj_baseinfo pb where pb.projectid="+projectID;
    int type=db.executeQueryInt(sql);
    int type2=type2type(type, false);

    if(type==1){
        // cfg_system is read without a where clause, so a single settings row is expected.
        int isOpenIndicator=db.executeQueryInt("select cs.pjindicatormode from cfg_system cs");
        if(isOpenIndicator==0){
            return;
        }
    }else if(type==0){
        int isOpenIndicator=db.executeQueryInt("select cs.pfindicatormode from cfg_system cs");
        if(isOpenIndicator==0){
            return;
        }
    }else if(type==3){
        int isOpenIndicator=db.executeQueryInt("select cs.subpjindicatormode from cfg_system cs");
        if(isOpenIndicator==0){
            return;
        }
    }else if(type==4){
        int isOpenIndicator=db.executeQueryInt("select cs.optindicatormode from cfg_system cs");
        if(isOpenIndicator==0){
            return;
        }
    }
    sql="select id from cfg_indicator where type="+type2+" and indicatorType=0 and delFlag=0";
    int scheduleIndicatorID=db.executeQueryInt(sql);

  sql="select id from cfg_indicator where type="+type2+" and indicatorType=1 and delFlag=0";
  int costIndicatorID=db.executeQueryInt(sql);

  sql="select id from cfg_indicator where type="+type2+" and indicatorType=2 and delFlag=0";
  int benfitIndicatorID=db.executeQueryInt(sql);

  sql="select id from cfg_indicator where type="+type2+" and indicatorType=3 and delFlag=0";
  int riskIndicatorID=db.executeQueryInt(sql);

  updateProjectIndicator(scheduleIndicatorID, costIndicatorID, benfitIndicatorID, riskIndicatorID, projectID,updatePhase,updateTask);
}

  /**
   * Dispatcher that picks one calculation per dimension from its configuration ID. Schedule: 1
   * time limit, 2 or 31 end date, 3 or 21 milestones, and 4, 5, 14 earned-value SVP with evType 1,
   * 2, 3. Cost: 6, 22, 41 budget deviation, and 7, 8, 15 earned-value CVP. Benefit: 9, 23, 42
   * budget deviation, and 16 budget change. An ID outside these lists leaves that dimension's
   * stored light unchanged. Risk always runs, followed by phases and tasks when their flags are
   * set.
   */
  private void updateProjectIndicator(int scheduleIndicatorID, int costIndicatorID, int benfitIndicatorID, int riskIndicatorID,long projectID,boolean updatePhase,boolean updateTask) throws
    Exception,SQLException {

    //计划
         if (scheduleIndicatorID == 1) {
             projectScheduleTimeLimit(projectID, scheduleIndicatorID);
         }
         else if (scheduleIndicatorID == 2||scheduleIndicatorID == 31) {
           projectScheduleEndDate(projectID, scheduleIndicatorID);
         }
         else if (scheduleIndicatorID == 3||scheduleIndicatorID == 21) {
           projectScheduleMilestone(projectID, scheduleIndicatorID);
         }
         else if(scheduleIndicatorID == 4){
        projectVP("SCHEDULE", scheduleIndicatorID, projectID, 1, "svp");

      }else if(scheduleIndicatorID == 5){
        projectVP("SCHEDULE", scheduleIndicatorID, projectID, 2, "svp");

      }else if(scheduleIndicatorID == 14){
        projectVP("SCHEDULE", scheduleIndicatorID, projectID, 3, "svp");

      }

             if (costIndicatorID == 6||costIndicatorID==22||costIndicatorID==41) {
                 projectScheduleWarp(projectID,0,costIndicatorID);
             }else if(costIndicatorID == 7){
                 projectVP("COST",costIndicatorID,projectID,1,"cvp");

       }else if(costIndicatorID == 8){
           projectVP("COST",costIndicatorID,projectID,2,"cvp");

       }else if(costIndicatorID == 15){
                 projectVP("COST",costIndicatorID,projectID,3,"cvp");

             }

             if (benfitIndicatorID == 9||benfitIndicatorID==23||benfitIndicatorID==42) {
               projectScheduleWarp(projectID,1,benfitIndicatorID);
         }else if (benfitIndicatorID == 16){
             projectBenefitChangePercent(projectID,benfitIndicatorID);
         }

             //更新风险指示器
            projectRisk(projectID,riskIndicatorID);
            //更新阶段步骤指示器(如果存在)
            if(updatePhase){
              updatePhaseIndicator(projectID);
            }

          //更新任务里程碑指示器(如果存在)
          if(updateTask){
              updateTaskIndicator(projectID);
          }
  }

    //效益变化百分比　预警函数
    private void projectBenefitChangePercent(long projectID, int indicatorID) throws
        SQLException, Exception {

      // Benefit light from the percentage change in summed plan budget between the lowest project
      // version in pj_financebudget_his and the current pj_financebudget. Only accounts with
      // paraid 1 whose finance type is not a parent type are counted. Example: 1000 before and
      // 1100 now give 10. Either sum being 0 leaves the change at 0. redYellowGreen turns a rise
      // green.
      String sql_1="select sum(planbudget) planbudget from pj_financebudget_his fb ,cfg_financeaccountpara fp where fb.financetypeid=fp.financetypeid and fp.delflag=0 and projectid='"+
          projectID+"' and fp.paraid='1'"+
          " and fp.financetypeid not in (select distinct parentfinancetypeid from pj_financebudget)"+
          " and fb.projectver=(select min(projectver) from pj_financebudget_his where projectid="+projectID+")";
      double beforeBudget=db.executeQueryDouble(sql_1);

      String sql_2="select sum(planbudget) planbudget from pj_financebudget fb ,cfg_financeaccountpara fp where fb.financetypeid=fp.financetypeid and fp.delflag=0 and projectid='"+
          projectID+"' and fp.paraid='1'"+
          " and fp.financetypeid not in (select distinct parentfinancetypeid from pj_financebudget)";
      double afterBudget=db.executeQueryDouble(sql_2);

      IndicatorConfigDAO ddao=new IndicatorConfigDAO();

      IndicatorVO vo=ddao.getIndicatorInfo(db,indicatorID);

      double benefitChangePercent=0;
      int indicator=-1;

      if(beforeBudget!=0&&afterBudget!=0){
          benefitChangePercent=100*(afterBudget-beforeBudget)/beforeBudget;
      }

      indicator =redYellowGreen(vo, benefitChangePercent);

      updateProjectIndicator(projectID,indicator,"BENEFIT",new Double(benefitChangePercent));
    }

    /**
     * Earned-value light. type names the pj_indicatorInfo column group ("SCHEDULE" or "COST"), vp
     * selects "svp" or "cvp", and evType picks the figure set. A stored rpt_projectev row for the
     * current fiscal period is preferred, and ProjectPerformance runs live only when none exists.
     * evType 3, 2 and 1 read report evtype 3, 1 and 0; when computing live they call initWorkload,
     * init with false, and init with true. The value is judged with redYellowGreen.
     */
    private void projectVP(String type,int indicatorID, long projectID, int evType,
                           String vp) throws Exception {

      String sql = "";

        // 当前期间
        String _fiscalyear = "";
        String _fiscalnumber = "";
        // The current fiscal period is the undeleted row whose start and end dates enclose today's
        // date with the time of day dropped; if several match, the last one read wins.
        sql = "select fiscalyear,fiscalnumber from cfg_fiscalyearpara where " +
              "startdate<=to_date(to_char(sysdate,'yyyy-MM-dd'),'yyyy-MM-dd') and enddate>=to_date(to_char(sysdate,'yyyy-MM-dd'),'yyyy-MM-dd') " +
              "and delflag=0";
        Vector date_Vector = db.executeQueryVector3(sql);
        for (Enumeration enumObj = date_Vector.elements(); enumObj.hasMoreElements(); ) {
          Hashtable ht = (Hashtable)enumObj.nextElement();
          _fiscalyear = (String)ht.get("fiscalyear".toUpperCase());
          _fiscalnumber = (String)ht.get("fiscalnumber".toUpperCase());
        }
        // 当前期间
        if (_fiscalyear == null || _fiscalyear.equals("") ||
            _fiscalnumber == null || _fiscalnumber.equals("")) {
          // Without a current period the method logs and returns, leaving the stored light
          // unchanged.
          log.error("计算“挣值”指示器时候得到当前财务周期出错,sql=" + sql);
          return;
        }

        // Built on every call but only used when no report row exists.
        ProjectPerformance pp=new ProjectPerformance(db,projectID);
        String value=null;

        if(evType==3) { // 控制类挣值
          Vector v=db.executeQueryVector3("select cvpercent,svpercent from rpt_projectev where evtype = 3 and projectid="+projectID+" and fiscalyear="+_fiscalyear+" and fiscalnumber="+_fiscalnumber);
          if(v.size()==0) { //如果拿到的数据为空,那么就实时算一遍

            pp.initWorkload(Integer.parseInt(_fiscalyear),
                            Integer.parseInt(_fiscalnumber),
                            ProjectPerformance.BUDGET_BASE);

            if(vp.equals("svp")) {
              value=pp.getSVP();
            }

            if(vp.equals("cvp")) {
              value=pp.getCVP();
            }
          }else{

          // With several report rows, the last row's value is kept.
          for(int i=0;i<v.size();i++){
            Hashtable ht=(Hashtable)v.get(i);

            String cv=ht.get("CVPERCENT").toString();
            String sv=ht.get("SVPERCENT").toString();

            if(vp.equals("svp")) {
              value=sv;
            }

            if(vp.equals("cvp")) {
              value=cv;
            }
          }
        }
        }

        if(evType==2) { // 增补挣值
          Vector v=db.executeQueryVector3("select cvpercent,svpercent from rpt_projectev where evtype = 1 and projectid="+projectID+" and fiscalyear="+_fiscalyear+" and fiscalnumber="+_fiscalnumber);
          if(v.size()==0) { //如果拿到的数据为空,那么就实时算一遍
            pp.init(Integer.parseInt(_fiscalyear),
                    Integer.parseInt(_fiscalnumber),
                    ProjectPerformance.BUDGET_BASE,
                    false);

            if(vp.equals("svp")) {
              value=pp.getSVP();
            }

            if(vp.equals("cvp")) {
              value=pp.getCVP();
            }
          }else{
                    for(int i=0;i<v.size();i++){
              Hashtable ht=(Hashtable)v.get(i);

              String cv=ht.get("CVPERCENT").toString();
              String sv=ht.get("SVPERCENT").toString();

              if(vp.equals("svp")) {
                       value=sv;
                      }

              if(vp.equals("cvp")) {
                     value=cv;
                    }
            }
          }
        }

        if(evType==1) {//基本挣值
          Vector v=db.executeQueryVector3("select cvpercent,svpercent from rpt_projectev where evtype = 0 and projectid="+projectID+" and fiscalyear="+_fiscalyear+" and fiscalnumber="+_fiscalnumber);
          if(v.size()==0) { //如果拿到的数据为空,那么就实时算一遍

            pp.init(Integer.parseInt(_fiscalyear),
                    Integer.parseInt(_fiscalnumber),
                    ProjectPerformance.BUDGET_BASE,
                    true);

            if(vp.equals("svp")) {
              value=pp.getSVP();
            }

            if(vp.equals("cvp")) {
              value=pp.getCVP();
            }
          }else{
            for(int i=0;i<v.size();i++){
              Hashtable ht=(Hashtable)v.get(i);

              String cv=ht.get("CVPERCENT").toString();
              String sv=ht.get("SVPERCENT").toString();

              if(vp.equals("svp")) {
                value=sv;
              }

              if(vp.equals("cvp")) {
                value=cv;
              }
            }
          }
        }

        //以上挣值部分取值完成
      Double v=null;

        // A null or empty value counts as 0; a non-numeric string makes the Double constructor
        // throw NumberFormatException.
        if(value!=null&&!value.equals("")){
            v=new Double(String.valueOf(value));
          }else{
            v=new Double(0);
          }

      IndicatorConfigDAO ddao=new IndicatorConfigDAO();
      IndicatorVO vo=ddao.getIndicatorInfo(db,indicatorID);


        int indicator =redYellowGreen(vo, v.doubleValue());
        // The percentage is written as read, with no scaling, into the columns named by type.
        updateProjectIndicator(projectID,indicator,type,v);
    }
}
