/*
 * Builds one project report: each public get…Info step reads raw data through CMMIReportDAO, folds
 * it into weekly, monthly or per-phase rows, and writes them in DAO batches under a newly drawn
 * report id. getBaseInfo must run first, because it draws rptid and prerptid and builds the phase
 * list, weeklist, curweek, monthlist and curFiscal that every later step walks. The caller sets
 * pjinfo, fiscallist and actlist before that call. getWorkInfo loads the baseline and timesheet
 * lists that getSchdInfo and getAchiveInfo reuse, and getCostInfo, getReqInfo and getCfgitemInfo
 * leave the monthly lists that getOtherInfo hands to the control panel. getBugBaseInfo loads the
 * bug lookup lists and the helper that the other bug steps query by position. Steps report failure
 * by printing the exception and returning false.
 */
package com.galnevia.process.cmmi.report;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.cmmi.dao.CMMIReportDAO;
import com.galnevia.process.cmmi.report.assess.CMMIProjectAssessInfo;
import com.galnevia.process.cmmi.report.budget.CMMICostInfo;
import com.galnevia.process.cmmi.report.budget.CMMIEVCostInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugBaseInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugModuleInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugQuestionInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugSeverityInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugTypeInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugUtil;
import com.galnevia.process.cmmi.report.bug.CMMIBugXMLUtil;
import com.galnevia.process.cmmi.report.cfglib.CMMICfgItemInfo;
import com.galnevia.process.cmmi.report.cfglib.CMMICfgLibUtil;
import com.galnevia.process.cmmi.report.cfglib.CMMICfgitemChgInfo;
import com.galnevia.process.cmmi.report.change.CMMIReqChgInfo;
import com.galnevia.process.cmmi.report.change.CMMIReqChgUtil;
import com.galnevia.process.cmmi.report.change.CMMIReqchgFiscalInfo;
import com.galnevia.process.cmmi.report.change.CMMIReqchgFiscalWorkInfo;
import com.galnevia.process.cmmi.report.change.CMMIReqchgPhaseInfo;
import com.galnevia.process.cmmi.report.change.CMMIReqchgPhaseWorkInfo;
import com.galnevia.process.cmmi.report.msp.CMMIAchiveInfo;
import com.galnevia.process.cmmi.report.msp.CMMIActMSPInfo;
import com.galnevia.process.cmmi.report.msp.CMMIBaseCollection;
import com.galnevia.process.cmmi.report.msp.CMMIRptMSPWorkInfo;
import com.galnevia.process.cmmi.report.msp.CMMISchdTaskDetailInfo;
import com.galnevia.process.cmmi.report.msp.CMMITaskAchiveInfo;
import com.galnevia.process.cmmi.report.msp.CMMITaskBaseCollectionInfo;
import com.galnevia.process.cmmi.report.msp.CMMITimesheetDayInfo;
import com.galnevia.process.cmmi.report.msp.CMMITimesheetFiscalInfo;
import com.galnevia.process.cmmi.report.msp.CMMIWorkTimeInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class CMMIReport
{
   /**
    * Shared by all instances. Most steps log failures at fatal level, while the configuration,
    * other-info and later bug steps use error, and the parsing part of getBugBaseInfo logs
    * nothing.
    */
   private static ILogger log = LoggerManager.getInstance().create(CMMIReport.class.getName());
   private CMMIReportDAO dao;
   private DBManager dbm;
   public CMMIProjectInfo pjinfo;
   private long rptid; //周报编号
   private long prerptid; //上期周报编号
   /**
    * Public and set by the caller. Its actid values seed every weekly activity row in
    * sumMSPBaseActivity, and the list is written with the report in getBaseInfo.
    */
   public ArrayList actlist; //资源列表
   /**
    * Public and set by the caller. getMonthList and getWeekMonthList read it in its stored order,
    * and getMonthList overwrites fiscalid on the entries it keeps.
    */
   public ArrayList fiscallist; //财务月列表
   private ArrayList monthlist; //生效月度列表
   private ArrayList phaselist; //项目阶段
   private ArrayList objectlist; //目标阶段
   private ArrayList weeklist; //周
   /**
    * Number of weeks, counted from the first, that the weekly sums cover. getWeekList sets it from
    * today's date and the delay flag and caps it at weeklist.size(). Every weekly loop runs i from
    * 0 below it, so a value of 0 or less yields no weekly rows.
    */
   private int curweek = 0;//目标完成情况完成周
   private ArrayList assesslist; //原始评审列表
   private ArrayList assessdoclist;//原始评审列表
   private ArrayList assesssumcodelist;//汇总评审列表
   private ArrayList assesssumpagelist;//汇总评审列表
   private ArrayList assesssumdoclist;//文档阶段评审列表
   private ArrayList msplist;//MSP计划工时列表
   private ArrayList mspactuallist; //MSP实际工时列表
   private ArrayList mspmonthlist;//MSP月度计划
   private ArrayList mspweeklist;//MSP周计划
   /**
    * Latest baseline of the project plan, loaded in getWorkInfo. Every weekly sum compares against
    * it, and the base date of its first entry becomes baselist.lastbase.
    */
   private CMMITaskBaseCollectionInfo msphislastlist;//MSP上一基线列表
   /**
    * One entry per week in weeklist order: entry i is what getMSPInfoByTimeBase returns for the
    * end date of week i.
    */
   private ArrayList msphisweeklist; //MSP计划基线历史数据列表
   /**
    * One timesheet list per week in weeklist order, each from getActualTimesheetValue for that
    * week's dates. sumMSP and sumAchive read entry i for week i.
    */
   private ArrayList mspactualweeklist;//MSPTimeSheet数据列表
   /**
    * All timesheet values of the project, not split by week, loaded in getSchdInfo for
    * sumSchdDetail and sumSchd.
    */
   private ArrayList mspactualtasklist;//所有Timesheet数据列表
   private ArrayList msptaskweeklist;
   private ArrayList msptaskmonthlist;
   private ArrayList mspworktimeweeklist;
   private ArrayList mspworktimemonthlist;
   private ArrayList mspactmonthlist;//MSP月度计划
   private ArrayList mspactweeklist;//MSP周计划
   private ArrayList achivweeklist; //周达成率
   private ArrayList achivmonthlist; //月达成率
   private ArrayList costlist; //累计成本列表
   private ArrayList costfiscallist; //分月成本列表
   private ArrayList reqchglist;//原始需求变更列表
   private ArrayList reqchgfiscallist;//分月变更信息
   private HashMap reqchgfiscalworklist;//分月变更工作量详细信息
   private ArrayList reqchgphaselist;//分阶段变更信息
   private HashMap reqchgphaseworklist;//分阶段变更工作量详细信息
   private ArrayList bug_keynamelist=new ArrayList();//bug字段keyname列表
   private ArrayList bug_findinfolist=new ArrayList();//问题类别信息
   private ArrayList bug_moduleinfolist=new ArrayList();//模块信息
   private ArrayList bug_seriousinfolist=new ArrayList();//严重程度信息
   private ArrayList bug_stayinfolist=new ArrayList();//遗留问题信息
   private ArrayList bug_typeinfolist=new ArrayList();//问题类型信息
   private ArrayList bug_systypeinfolist=new ArrayList();//系统类Bug
   private ArrayList bug_statinfolist=new ArrayList();//问题状态信息(分类：评审、测试、返工)
   private ArrayList bug_questiontypelist=new ArrayList();//Bug问题类型
   /**
    * getCostInfo sets this to the sum of every basebudget in costlist, or leaves 0 when monthlist
    * is empty. The control panel passes it to setCtlPanelReq.
    */
   private double bac = 0; //合同金额
   /**
    * The kept fiscal month that contains today, chosen by getMonthList. It stays null when today
    * lies in none of the project's fiscal months, and then getControlPanel writes nothing.
    */
   private CMMIFiscalInfo curFiscal; //当前月度
   private int fiscalseq=0;//当前月度序列
   /**
    * Monthly configuration rows built by getCfgitemInfo. The list is created with the object and
    * only appended to, so each instance runs getCfgitemInfo once.
    */
   private ArrayList cfgflist=new ArrayList();//配置管理信息列表
   private ArrayList weekmonthlist=new ArrayList();
   /**
    * Holds lastbase, the base date of the latest baseline, plus one base date per week.
    * getWorkInfo adds the week dates in week order, with null for a week with no baseline, so
    * get(i) matches week i.
    */
   private CMMIBaseCollection baselist=new CMMIBaseCollection();
   /**
    * Set by getBugBaseInfo. Every later bug step queries through it, so those steps need that call
    * to have succeeded.
    */
   private CMMIBugUtil bug;//缺陷数据

   /**
    * Reuses the given DAO and the DBManager it holds.
    */
   public CMMIReport( CMMIReportDAO dao )
   {
      this.dao = dao;
      this.dbm = dao.dbm;
   }

   //构造函数
   public CMMIReport( DBManager dbm )
   {
      // Builds a DAO over the given DBManager. The bug helper later receives the same DBManager.
      this.dbm = dbm;
      this.dao = new CMMIReportDAO( dbm );
   }

   //获取日历周
   private void getWeekList() throws Exception
   {
      // Weeks run from the first day of the week holding the project start up to the week holding
      // the project end, seven days each, numbered from 1. Both bounds are moved to a week start
      // first, so start can reach end exactly. Example: if the end's week begins 14 days after the
      // start's, the loop makes weeks 1, 2 and 3.
      weeklist = new ArrayList();
      int i = 0;
      Date start = DateUtil2.getFirstDayOfWeek( pjinfo.startdate );
      Date end = DateUtil2.getFirstDayOfWeek( pjinfo.enddate );
      while( start.compareTo( end ) <= 0 )
      {
         CMMIWeekInfo week = new CMMIWeekInfo();
         i++;
         week.weekid = i;
         week.startdate = start;
         week.enddate = DateUtil.addDays( start, 6 );
         // Only the first week that holds today is taken. curweek is not reset here, so this
         // depends on its initial 0.
         if( curweek == 0 && CMMIDateUtil.between( CMMIDateUtil.now, week.startdate, week.enddate ) )
            curweek = week.weekid;
         weeklist.add( week );
         start = DateUtil.addDays( start, 7 );
      }
      // Today lies in no week. s1 is the last day of the final week and s2 the last day of the
      // week after it. Past s2 gives one more than the week count, and past s1 gives the week
      // count. Otherwise today is before the first week and curweek stays 0.
      if( curweek == 0 )
      {
         Date s1 = DateUtil.addDays( end, 6 );
         Date s2 = DateUtil.addDays( end, 13 );
         if( CMMIDateUtil.after( CMMIDateUtil.now, s2 ) ) //如果日期在该周的后一周，则使用
            curweek = i + 1;
         else if( CMMIDateUtil.after( CMMIDateUtil.now, s1 ) ) //如果日期在该周的后一天
            curweek = i;
      }
      //延迟一周处理
      if( pjinfo.delayweek == 1 )
         curweek--;
      // The cap comes after the delay, so a report run long after the end still covers every week
      // when delayed. Example with 10 weeks: today 20 days past the last week gives 11, the delay
      // makes 10 and the cap keeps 10. Today 3 days past gives 10, and the delay makes 9. Without
      // the delay, 11 is capped to 10.
      if( curweek > weeklist.size() )
         curweek = weeklist.size();
   }

   //获取月度列表
   private void getMonthList()
   {
      // Walks fiscallist in its stored order. It skips fiscal months that end before the project
      // start and stops at the first one that starts after the project end. Kept months are
      // renumbered 1, 2, … by writing fiscalid on the shared objects. Today's month, if kept,
      // becomes curFiscal, and fiscalseq takes its new id.
      monthlist = new ArrayList();
      boolean startflag = false;
      boolean endflag = false;
      int fiscalid = 0;
      for( Iterator itmonth = fiscallist.iterator(); itmonth.hasNext(); )
      {
         CMMIFiscalInfo fiscal = ( CMMIFiscalInfo ) itmonth.next();
         // Once one month is kept, startflag stays true and no later month is skipped for ending
         // too early.
         if( startflag == false && pjinfo.startdate.compareTo( fiscal.enddate ) > 0 )
            continue;
         else
            startflag = true;
         if( endflag == false && fiscal.startdate.compareTo( pjinfo.enddate ) > 0 )
         {
            endflag = true;
            break;
         }
         if( startflag )
         {
            fiscalid++;
            fiscal.fiscalid = fiscalid;
            monthlist.add( fiscal );
            if( CMMIDateUtil.between( CMMIDateUtil.now, fiscal.startdate, fiscal.enddate ) )
            {
               curFiscal = fiscal;
               fiscalseq=fiscal.fiscalid;
            }
         }
      }
   }
   /**
    * Builds one entry per calendar month in which some week starts, numbered from 1 in week order,
    * with the year and number of the fiscal month it falls in. weekmonthlist is only ever appended
    * to, so this must run once per instance.
    */
   private void getWeekMonthList()
   {
    int i=0;
    Date nowmonthstart=null;
    Date tempmonthstart=null;
    CMMIFiscalInfo info=null;
    for(int j=0;j<weeklist.size();j++)
    {
      CMMIWeekInfo week=(CMMIWeekInfo)weeklist.get(j);
      tempmonthstart=DateUtil2.getFirstDayOfMonth(week.startdate);
      if(nowmonthstart==null||!tempmonthstart.equals(nowmonthstart))
      {
           nowmonthstart=tempmonthstart;
           info =new CMMIFiscalInfo();
           i++;
           info.fiscalid=i;
           // When the 1st is not itself a week start, the entry begins on the day after the week
           // holding the 1st ends. That day is the first week start inside the month, and the
           // straddling week stays with the previous entry.
           if(!tempmonthstart.equals(week.startdate))
           {
               tempmonthstart=DateUtil.addDays((DateUtil2.getLastDayOfWeek(tempmonthstart)),1);
           }
            info.startdate=tempmonthstart;
           info.enddate=DateUtil2.getLastDayOfMonth(week.startdate);
           // The end moves forward to the last day of the week holding the month's last day. The
           // week that crosses into the next month is therefore counted here, and consecutive
           // entries meet without a gap.
           if(!DateUtil2.getLastDayOfWeek(info.enddate).equals(info.enddate))
           {
               info.enddate=DateUtil2.getLastDayOfWeek(info.enddate);
           }
           // The fiscal month holding this calendar month gives the year and number that the
           // monthly cost sums compare with.
           for(int k=0;k<fiscallist.size();k++)
           {
               CMMIFiscalInfo fiscal=(CMMIFiscalInfo)fiscallist.get(k);
               if(CMMIDateUtil.between(nowmonthstart,fiscal.startdate,fiscal.enddate))
               {
                   info.fiscalyear=fiscal.fiscalyear;
                   info.fiscalnumber=fiscal.fiscalnumber;
               }
           }
           // The control panel looks the current fiscal month up by its place in these months.
           if(curFiscal!=null&&info.fiscalyear==curFiscal.fiscalyear&&info.fiscalnumber==curFiscal.fiscalnumber)
               fiscalseq=info.fiscalid;
           weekmonthlist.add(info);
       }
    }
    // After this call monthlist holds the week-aligned months built here, not the fiscal months
    // picked by getMonthList. Every later monthly sum, cost, requirement and configuration loop
    // walks these. curFiscal still comes from getMonthList; fiscalseq is its entry here.
    this.monthlist=weekmonthlist;
   }
   //获取基本信息
   public boolean getBaseInfo( String type )
   {
      // Must run before every other step, because it sets rptid and prerptid and builds phaselist,
      // objectlist, weeklist, curweek, monthlist, curFiscal and fiscalseq, which they all read.
      // pjinfo, fiscallist and actlist must already be set by the caller.
      try
      {
         //获取编号信息
         this.rptid = dao.getRptID();
         // index comes from the report type passed in. prerptid is looked up with a fixed type
         // string, not with type.
         int index = dao.getCurIndex( pjinfo.projectid, type );
         this.prerptid = dao.getPreRptID( pjinfo.projectid, "周报" );
         //获取所有WBS信息
         phaselist = dao.getPhaseInfo( pjinfo.projectid );
         //获取所有目标任务信息
         objectlist = dao.getObjectInfo( pjinfo.projectid );
         // getWeekList and getMonthList come first because getWeekMonthList walks weeklist and
         // compares against curFiscal, which getMonthList sets.
         getWeekList();
         this.getMonthList();
         this.getWeekMonthList();
         //插入项目基本信息
         this.pjinfo = dao.getProjectSumWBSInfo( pjinfo );
         // All rows of this step go out between beginBatch and endBatch. An exception in between
         // skips endBatch and the method returns false, as in the other writing steps.
         dao.beginBatch();
         dao.setCoverInfo(rptid, pjinfo, type, index);
         dao.setActInfo( rptid, actlist );
         // The week-aligned months are stored here rather than the fiscal months, matching the
         // monthlist that later monthly rows are numbered by.
         dao.setWeekMonthInfo( rptid, this.weekmonthlist );
         dao.setPhaseInfo( rptid, phaselist );
         dao.setObjectInfo( rptid, objectlist );
         dao.setWeekInfo( rptid, weeklist );
         dao.endBatch();
         return true;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         log.fatal( e.getMessage() );
         return false;
      }
   }

   //清理数据
   public boolean end()
   {
      // Clears what the DAO holds under prerptid, the previous report id fetched in getBaseInfo.
      // Before getBaseInfo has run, prerptid is still 0.
      try
      {
         dao.beginBatch();
         dao.clr( prerptid );
         dao.endBatch();
         return true;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         log.fatal( e.getMessage() );
         return false;
      }
   }

   /**
    * Folds review records into one sum per run of equal assessver, in code mode 0 and page mode 1.
    * Equal versions merge only when adjacent, so assesslist is read as ordered by version. A group
    * is flushed when the next version differs, unless its assessver is -1. Example: versions 1, 1,
    * 2 give two sums, the first from both version-1 records and the second from the version-2
    * record.
    */
   private void sumScale()
   {
      assesssumcodelist=new ArrayList();
      assesssumpagelist=new ArrayList();
      assesssumdoclist=new ArrayList();
      CMMIProjectAssessInfo assesscode=new CMMIProjectAssessInfo();
      CMMIProjectAssessInfo assesspage=new CMMIProjectAssessInfo();

      for(Iterator itassess=assesslist.iterator();itassess.hasNext();)
      {
         CMMIProjectAssessInfo assess=(CMMIProjectAssessInfo)itassess.next();
         if(assesscode.assessver!=assess.assessver)
         {
            if(assesscode.assessver!=-1) assesssumcodelist.add(assesscode);
            if(assesspage.assessver!=-1) assesssumpagelist.add(assesspage);
            assesscode=new CMMIProjectAssessInfo(assess,0);
            assesspage=new CMMIProjectAssessInfo(assess,1);
        }
        else
        {
          assesscode.add(assess,0);
          assesspage.add(assess,1);
        }
      }
      // The open group is appended after the loop. With an empty assesslist, that is the
      // default-built object created above.
      if(assesscode!=null) assesssumcodelist.add(assesscode);
      if(assesspage!=null) assesssumpagelist.add(assesspage);
      CMMIProjectAssessInfo assessdoc=new CMMIProjectAssessInfo();
      // Document reviews are grouped the same way, by runs of equal assessphase and in page mode
      // only.
      for(Iterator it=assessdoclist.iterator();it.hasNext();)
      {
          CMMIProjectAssessInfo assess=(CMMIProjectAssessInfo)it.next();
          if(assessdoc.assessphase!=assess.assessphase)
          {
              if(assessdoc.assessphase!=-1) this.assesssumdoclist.add(assessdoc);
              assessdoc=new CMMIProjectAssessInfo(assess,1);
          }
          else
          {
              assessdoc.add(assess,1);
          }
      }
      if(assessdoc!=null) assesssumdoclist.add(assessdoc);
   }

   //获取规模信息
   public boolean getScaleInfo()
   {
      try
      {
         assesslist = dao.getAssessInfo( pjinfo.projectid );
         assessdoclist=dao.getAssessDocInfo(pjinfo.projectid);
         sumScale();
         int j = 0;
         int k=0;
         int n=0;
         dao.beginBatch();
         dao.setForcastWarpInfo( rptid, assesssumcodelist );
         // Each phase takes the last code sum whose assessdate is null or not after the phase end.
         // j is kept across phases, so with phases in date order each scan resumes where the
         // previous one stopped. Example: two sums dated before phase 1 ends and a third between
         // the two ends give phase 1 the second sum and phase 2 the third.
         for( Iterator itphase = phaselist.iterator(); itphase.hasNext(); )
         {
            CMMIPhaseInfo phase = ( CMMIPhaseInfo ) itphase.next();
            CMMIProjectAssessInfo scaleinfo = null;
            for( int i = j; i < assesssumcodelist.size(); i++ )
            {
               CMMIProjectAssessInfo assess = ( CMMIProjectAssessInfo ) assesssumcodelist.get( i );
               if( assess.assessdate != null )
                  if( assess.assessdate.compareTo( phase.enddate ) > 0 )
                     break;
               j++;
            }
            // With no sum reached yet, a default-built record is written, so each phase still gets
            // a row.
            if( j==0)
                scaleinfo=new CMMIProjectAssessInfo();
            else scaleinfo = ( CMMIProjectAssessInfo ) assesssumcodelist.get( j - 1 );
            dao.setForcastWarpPhaseInfo( rptid, phase.phaseid, scaleinfo.forcastwork,scaleinfo.actualwork);
            boolean ifhit=false;
            // Scans all document reviews for this phase, matching assessphase against phaseuid
            // while writing under phaseid. The scan stops at the first non-match after a hit, so
            // only the first adjacent run of matches is written.
            for(int l=0;l<this.assessdoclist.size();l++)
            {
                scaleinfo=(CMMIProjectAssessInfo)assessdoclist.get(l);
                if(scaleinfo.assessphase==phase.phaseuid)
                {
                    ifhit=true;
                    dao.setScaleDocInfo(rptid,phase.phaseid,scaleinfo.productname,scaleinfo.forcastscale,scaleinfo.actualscale);
                }
                else
                {
                    if(ifhit)
                        break;
                }
                k++;
            }
            // A phase with no document review gets one row from a default-built record.
            if(ifhit==false)
            {
               CMMIProjectAssessInfo assess=new CMMIProjectAssessInfo();
               dao.setScaleDocInfo(rptid,phase.phaseid,assess.productname,assess.forcastscale,assess.actualscale);
            }
            ifhit=false;
            // The phase total is the first summed document group of this phase, or a default-built
            // record when there is none.
            for(int l1=0;l1<this.assesssumdoclist.size();l1++)
            {
                scaleinfo=(CMMIProjectAssessInfo)assesssumdoclist.get(l1);
                if(scaleinfo.assessphase==phase.phaseuid)
                {
                    ifhit=true;
                    break;
                }
                n++;
            }
            if(ifhit==false)
            {
               scaleinfo=new CMMIProjectAssessInfo();
            }
            dao.setScaleDocPhaseInfo(rptid,phase.phaseid,scaleinfo.forcastscale,scaleinfo.actualscale,scaleinfo.docnum);
         }
         // The code sums are written whole, after the per-phase rows and in the same batch.
         dao.setScaleCodeInfo(this.rptid,assesssumcodelist);
         dao.endBatch();
         return true;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         log.fatal( e.getMessage() );
         return false;
      }
   }

   //按周统计MSP计划信息
   private void sumMSP() throws Exception
   {
      // For each week up to curweek, builds planned, actual and earned work against the latest
      // baseline and against that week's baseline, then groups the weeks into monthlist months
      // through monthobj. Index i reads weeklist, msphisweeklist, mspactualweeklist and baselist
      // in step, since getWorkInfo builds one entry per week. curweek never exceeds
      // weeklist.size(), which keeps i in range.
      mspweeklist = new ArrayList();
      // real and hist carry running values between weeks. Each CMMITaskWorkAct call receives the
      // current value, and what it returns is added to it.
      int real = 0;
      int hist = 0;
      double planwork = 0.0; //任务计划工时
      CMMIRptMSPWorkInfo last = null;
      CMMIMonthObject monthobj = new CMMIMonthObject( monthlist, CMMIRptMSPWorkInfo.class,1 );
      for( int i = 0; i < curweek; i++ )
      {
         CMMIWeekInfo week = ( CMMIWeekInfo ) weeklist.get( i );
         CMMIRptMSPWorkInfo work = new CMMIRptMSPWorkInfo();
         work.id = week.weekid;
         //获取任务计划工时
         CMMITaskWorkAct computerplan=new CMMITaskWorkAct();
         hist+=computerplan.computer(hist,this.msphislastlist,week.startdate,week.enddate,true);
         planwork=computerplan.getPlanwork();//获取计划工作量
         work.planwork += planwork;
         work.basedate=baselist.lastbase;
         // bcws accumulates planned work through the previous week's row. Example: planned work of
         // 8 and then 10 gives bcws 8 and then 18.
         work.bcws = work.planwork;
         if( last != null )
            work.bcws += last.bcws;
         //查找每周最后一条本基线数据
         CMMITaskBaseCollectionInfo other=(CMMITaskBaseCollectionInfo)this.msphisweeklist.get(i);
         CMMITaskWorkAct computerother=new CMMITaskWorkAct();
         computerother.computer(0,other,week.startdate,week.enddate,false);
         work.curplanwork+=computerother.getPlanwork();//获取当前基线计划工作量
         work.curbasedate=this.baselist.get(i);
         // Unlike bcws, curbcws is not chained through last. It is this week's planned work plus
         // the cumulative value that the week's own baseline reports through getBcws.
         work.curbcws=work.curplanwork+computerother.getBcws();//当前基线本周及之前累计值
         //添加实际值
         CMMITaskWorkAct computeract=new CMMITaskWorkAct();
         real+=computeract.computerActualWork(real,this.mspactuallist,week.startdate,week.enddate);
         work.actualwork=computeract.getActualwork();
         // acwp is the running total of actual work, chained through the previous week like bcws.
         work.acwp+=work.actualwork;//实际工时累计
         if( last != null ) work.acwp += last.acwp;
         //添加挣值
         ArrayList curlist=(ArrayList)this.mspactualweeklist.get(i);
         CMMITaskWorkAct computerev=new CMMITaskWorkAct();
         computerev.computerEV(0,curlist,week.startdate,week.enddate,this.msphislastlist,other);
         // Earned value is forced to 0 when this week's actual work plus the remaining work
         // reported for the latest baseline is 0. The current-baseline value uses its own
         // remaining work in the same way.
         if(work.actualwork+computerev.getRemainTaskWork1()==0)
            work.ev=0;
         else
            work.ev=computerev.getEV1();
         if(work.actualwork+computerev.getRemainTaskWork2()==0)
            work.curev=0;
         else
            work.curev=computerev.getEV2();
         // bcwp and curbcwp become running totals of the weekly earned values.
         work.bcwp=work.ev;
         work.curbcwp=work.curev;
         if(last!=null)
         {
            work.bcwp+=last.bcwp;
            work.curbcwp+=last.curbcwp;
         }
         last = work;
         mspweeklist.add( work );
         // The same row joins the monthly grouping with its week dates. addEnd closes the last
         // month before getList is read.
         monthobj.add( work, week.startdate, week.enddate );
      }
      monthobj.addEnd();
      mspmonthlist = monthobj.getList();
   }

   //按周将MSP计划数据与实际数据合并
   private void sumMSPBaseActivity()
   {
      // Builds per-week activity rows. Every activity in actlist is added first with no work, then
      // each timesheet day inside the week adds its actual work to its activity. Plan values are
      // copied from entry i of mspweeklist, so sumMSP must run first.
      mspactweeklist = new ArrayList();
      int according = 0;
      CMMIMonthObject monthobj = new CMMIMonthObject( monthlist, CMMIActMSPInfo.class,1 );
      for( int i = 0; i < curweek; i++ )
      {
         CMMIWeekInfo week = ( CMMIWeekInfo ) weeklist.get( i );
         CMMIActMSPInfo act = new CMMIActMSPInfo();
         act.id = week.weekid;
         //添加所有活动
         for( int k = 0; k < actlist.size(); k++ )
         {
            CMMIActInfo ainfo = ( CMMIActInfo ) actlist.get( k );
            act.add( ainfo.actid );
         }
         //添加实际
         for( int j = according; j < mspactuallist.size(); j++ )
         {
            CMMITimesheetDayInfo info = ( CMMITimesheetDayInfo ) mspactuallist.get( j );
            if( CMMIDateUtil.before( info.timesheetdate, week.startdate ) )
               according++;
            else if( CMMIDateUtil.after( info.timesheetdate, week.enddate ) )
               break;
            else
            {
               according++;
               act.add( info.activity, 0.0, info.getActualWork() );
            }
         }
         CMMIRptMSPWorkInfo work = ( CMMIRptMSPWorkInfo ) mspweeklist.get( i );
         act.basedate=work.basedate;
         act.curbasedate=work.curbasedate;
         act.planwork=work.planwork;
         act.curplanwork=work.curplanwork;
         act.actualwork=work.actualwork;
         act.curbcws=work.curbcws;
         mspactweeklist.add( act );
         monthobj.add( act, week.startdate, week.enddate );
      }
      monthobj.addEnd();
      mspactmonthlist = monthobj.getList();
   }


   //获取工作信息
   public boolean getWorkInfo()
   {
      try
      {
         // Requires getBaseInfo for weeklist and curweek. It loads the baseline and timesheet data
         // that getSchdInfo and getAchiveInfo reuse, so it runs before them.
         msplist = dao.getMSPInfoByPlan( pjinfo.projectid );
         this.msphislastlist=dao.getMSPInfoByLastBase(pjinfo.projectid);
         // lastbase is the base date of the first entry of the latest baseline. It stays null when
         // that baseline is empty.
         if( msphislastlist.size() > 0 )
            baselist.lastbase = msphislastlist.get( 0 ).baseDate;
         msphisweeklist=new ArrayList();
        // Covers the whole weeklist, not only the weeks up to curweek. Entry i of both baselist
        // and msphisweeklist belongs to week i, and null marks a week with no baseline.
        for(int i=0;i<this.weeklist.size();i++)
        {
             CMMIWeekInfo weekinfo=(CMMIWeekInfo)weeklist.get(i);
             CMMITaskBaseCollectionInfo list=dao.getMSPInfoByTimeBase(pjinfo.projectid,weekinfo.enddate);
             baselist.add(list.size()>0?list.get(0).baseDate:null);
             msphisweeklist.add(list);
        }
         mspactuallist = dao.getMSPTimesheetInfo( pjinfo.projectid );
         mspactualweeklist=new ArrayList();
         // Per-week timesheet values, again one entry for each week of weeklist.
         for(int i=0;i<weeklist.size();i++)
         {
             CMMIWeekInfo weekinfo=(CMMIWeekInfo)weeklist.get(i);
             ArrayList list=dao.getActualTimesheetValue( pjinfo.projectid ,weekinfo.startdate,weekinfo.enddate);
             mspactualweeklist.add(list);
         }
         sumMSP();
         sumMSPBaseActivity();
         dao.beginBatch();
         dao.setWBSPlanWorkInfo( rptid, pjinfo.totalwork );
         // Weekly rows are written with mode 0 and the monthly groupings with mode 1, both for the
         // totals and for the per-resource rows.
         dao.setWorkRptInfo( rptid, prerptid, mspweeklist, 0 );
         dao.setWorkRptInfo( rptid, prerptid, mspmonthlist, 1 );
         dao.setResWorkInfo( rptid, prerptid, mspactweeklist, 0,actlist );
         dao.setResWorkInfo( rptid, prerptid, mspactmonthlist, 1,actlist );
         dao.endBatch();
         return true;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         log.fatal( e.getMessage() );
         return false;
      }
   }

   /**
    * For each week up to curweek, CMMITaskAchiveInfo compares the latest baseline and the week's
    * baseline with all timesheet tasks. The week id and both base dates are stamped on the result
    * before it joins the weekly list and the monthly grouping. mspactualtasklist must be loaded
    * first, as getSchdInfo does.
    */
   private void sumSchdDetail()
   {
    msptaskweeklist=new ArrayList();
    CMMIMonthObject monthobj=new CMMIMonthObject(monthlist,CMMISchdTaskDetailInfo.class);
    for(int i=0;i<curweek;i++)
    {
        CMMIWeekInfo weekinfo=(CMMIWeekInfo)weeklist.get(i);
        CMMITaskBaseCollectionInfo other=(CMMITaskBaseCollectionInfo)this.msphisweeklist.get(i);
        CMMITaskAchiveInfo compare=new CMMITaskAchiveInfo();
        CMMISchdTaskDetailInfo detail=compare.computer(weekinfo.startdate,weekinfo.enddate,this.msphislastlist,other,this.mspactualtasklist);
        detail.id=weekinfo.weekid;
        detail.basedate=this.baselist.lastbase;
        detail.curbasedate=this.baselist.get(i);
        msptaskweeklist.add(detail);
        monthobj.add(detail,weekinfo.startdate,weekinfo.enddate);
    }
    monthobj.addEnd();
    msptaskmonthlist=monthobj.getList();
   }

   /**
    * Builds per-week schedule slip in days from the end dates that CMMIWorktimeAct reports for the
    * latest baseline and for the week's baseline.
    */
   private void sumSchd()
   {
     mspworktimeweeklist=new ArrayList();
     CMMIMonthObject monthobj=new CMMIMonthObject(this.monthlist,CMMIWorkTimeInfo.class);
     for(int i=0;i<this.curweek;i++)
     {
          CMMIWeekInfo weekinfo=(CMMIWeekInfo)weeklist.get(i);
          CMMITaskBaseCollectionInfo other=(CMMITaskBaseCollectionInfo)this.msphisweeklist.get(i);
          CMMIWorktimeAct worktime=new CMMIWorktimeAct();
          CMMIWorkTimeInfo info=worktime.compare(weekinfo.startdate,weekinfo.enddate,this.msphislastlist,other,mspactualtasklist);
          info.id=weekinfo.weekid;
          info.basedate=this.baselist.lastbase;
          info.curbasedate=this.baselist.get(i);
          // real is the date that CMMIDateUtil.getDate picks from the forecast end, the actual end
          // and today. plan1 and plan2 are the planned ends of the latest and the current
          // baseline, each passed with today in the same way. schdwarp and curschdwarp are
          // DateUtil1.getDays between the planned date and real.
          Date real=CMMIDateUtil.getDate(info.forecastenddate,info.actualenddate,CMMIDateUtil.now);
          Date plan1=CMMIDateUtil.getDate(info.planenddate,CMMIDateUtil.now);
          info.schdwarp=DateUtil1.getDays(plan1,real);
          Date plan2=CMMIDateUtil.getDate(info.curplanenddate,CMMIDateUtil.now);
          info.curschdwarp=DateUtil1.getDays(plan2,real);
          // For the summed slips, real moves to the later of itself and the end date of unfinished
          // tasks. It is not reset in between, so sumcurschdwarp also counts the unfinished end
          // date of the latest baseline.
          if(info.notfinishenddate!=null)
          real=CMMIDateUtil.getMaxDate(info.notfinishenddate,real);
          info.sumschdwarp=DateUtil1.getDays(plan1,real);
          if(info.curnotfinishenddate!=null)
          real=CMMIDateUtil.getMaxDate(info.curnotfinishenddate,real);
          info.sumcurschdwarp=DateUtil1.getDays(plan2,real);
          mspworktimeweeklist.add(info);
          monthobj.add(info,weekinfo.startdate,weekinfo.enddate);
     }
     monthobj.addEnd();
     mspworktimemonthlist=monthobj.getList();
   }

   //获取进度信息
   public boolean getSchdInfo()
   {
      try
      {
       // Loads all timesheet values of the project, then builds the detail before the totals. Both
       // read msphislastlist, msphisweeklist and baselist, which come from getWorkInfo.
       this.mspactualtasklist = dao.getActualTimesheetValue( pjinfo.projectid );
       sumSchdDetail();
       sumSchd();
         dao.beginBatch();
         dao.setSchdInfo( rptid,prerptid, mspworktimeweeklist, 0 );
         dao.setSchdInfo( rptid,prerptid, mspworktimemonthlist, 1 );
         dao.setSchdDetailInfo(rptid,msptaskweeklist,0);
         dao.setSchdDetailInfo(rptid,msptaskmonthlist,1);
         dao.endBatch();
         return true;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         log.fatal( e.getMessage() );
         return false;
      }
   }

   //按周统计达成率
   private void sumAchive()
   {
      // For each week up to curweek, counts tasks from the latest baseline (mode 0), from the
      // week's baseline (mode 1) and from the week's timesheets. sumcurplantasknum and
      // sumactualendnum become running totals by adding the previous week's totals. Example:
      // current planned counts of 3 and then 4 give sums of 3 and then 7.
      achivweeklist = new ArrayList();
      CMMIMonthObject monthobj = new CMMIMonthObject( monthlist, CMMIAchiveInfo.class,1 );
      CMMIAchiveInfo lastachive = null;
      for( int i = 0; i < curweek; i++ )
      {
         CMMIWeekInfo week = ( CMMIWeekInfo ) weeklist.get( i );
         CMMIAchiveInfo curachive = new CMMIAchiveInfo();
         curachive.id = week.weekid;
         curachive.basedate = baselist.lastbase;
         curachive.curbasedate = baselist.get( i );
         CMMITaskBaseCollectionInfo othercur=(CMMITaskBaseCollectionInfo)this.msphisweeklist.get(i);
         curachive.add( this.msphislastlist, 0, week.startdate, week.enddate );
         curachive.add( othercur, 1, week.startdate, week.enddate );
         curachive.addActual((ArrayList)this.mspactualweeklist.get(i));
         curachive.sumcurplantasknum=curachive.curplantasknum;
         if(lastachive!=null)
         {
           curachive.sumactualendnum+=lastachive.sumactualendnum;
           curachive.sumcurplantasknum+=lastachive.sumcurplantasknum;
         }
         lastachive=curachive;
         achivweeklist.add(curachive);
         monthobj.add(curachive,week.startdate,week.enddate);
      }
      monthobj.addEnd();
      achivmonthlist=monthobj.getList();
   }


   //获取对比信息
   public boolean getAchiveInfo()
   {
      try
      {
         // Needs getWorkInfo to have filled the baseline and per-week timesheet lists that
         // sumAchive reads by week index.
         sumAchive();
         dao.beginBatch();
         dao.setAchiveWeekInfo( rptid, prerptid,achivweeklist, 0 );
         dao.setAchiveWeekInfo( rptid,prerptid, achivmonthlist, 1 );
         dao.endBatch();
         return true;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         log.fatal( e.getMessage() );
         return false;
      }
   }

   //获取资金信息
   public boolean getCostInfo()
   {
      try
      {
         // For each month of monthlist, bcws and acwp add the base and actual budget of every cost
         // row up to and including that month's fiscal year and number. bac is the base budget of
         // all rows. bac is reset and summed again for every month, so it is the same in each, and
         // its final value stays in the field.
         costlist = dao.getCostInfo( pjinfo.projectid );
         costfiscallist = new ArrayList();
         bac = 0;
         for( Iterator it = monthlist.iterator(); it.hasNext(); )
         {
            bac = 0;
            CMMIFiscalInfo fiscal = ( CMMIFiscalInfo ) it.next();
            CMMIEVCostInfo cinfo = new CMMIEVCostInfo();
            cinfo.monthid = fiscal.fiscalid;
            for( int i = 0; i < costlist.size(); i++ )
            {
               CMMICostInfo info = ( CMMICostInfo ) costlist.get( i );
               // && binds tighter than ||, so a row counts when its year is earlier, or when the
               // year is equal and its number is not later.
               if( info.fiscalyear < fiscal.fiscalyear || info.fiscalyear == fiscal.fiscalyear && info.fiscalnumber <= fiscal.fiscalnumber )
               {
                  cinfo.bcws += info.basebudget;
                  cinfo.acwp += info.actualbudget;
               }
               bac += info.basebudget;
            }
            // bcwp applies the project's completion percent to bac, so it is the same for every
            // month. eac, spi and cpi are 0 whenever bcwp is 0. Example: bac 1000 and 40 percent
            // give bcwp 400, and with acwp 500, eac is 1250 and cpi is 1.25.
            cinfo.bcwp = bac * pjinfo.completepercent / 100;
            cinfo.eac = cinfo.bcwp == 0 ? 0 : bac * cinfo.acwp / cinfo.bcwp;
            cinfo.spi = cinfo.bcwp == 0 ? 0 : cinfo.bcws / cinfo.bcwp;
            cinfo.cpi = cinfo.bcwp == 0 ? 0 : cinfo.acwp / cinfo.bcwp;
            costfiscallist.add( cinfo );
         }
         dao.beginBatch();
         dao.setCostInfo( rptid, costfiscallist );
         dao.endBatch();
         return true;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         log.fatal( e.getMessage() );
         return false;
      }
   }

   //按月度和阶段统计需求
   private void sumReq() throws Exception
   {
      // Builds requirement change counts per month and per phase, plus work per function code per
      // month and per phase. The initial count from the DAO is stored on pjinfo.reqnum, which the
      // control panel later reads.
      reqchgfiscallist = new ArrayList(); //初始化分月信息
      reqchgfiscalworklist = new HashMap(); //工作量详细信息
      reqchgphaselist = new ArrayList(); //分阶段
      reqchgphaseworklist = new HashMap();
      pjinfo.reqnum = dao.getInitReq( pjinfo.projectid ); //获取初始需求数
      int init = pjinfo.reqnum;
      int index = 0;
      double sumrate = 0.0;
      for( Iterator it = monthlist.iterator(); it.hasNext(); )
      {
         CMMIFiscalInfo fiscal = ( CMMIFiscalInfo ) it.next();
         CMMIReqchgFiscalInfo cfinfo = new CMMIReqchgFiscalInfo();
         cfinfo.monthid = fiscal.fiscalid;
         cfinfo.initreq = init;
         // index is a cursor kept across months, so reqchglist is read as sorted by approvaldate.
         // A change before the month is passed over once, and one after the month ends the scan.
         // Type 0 adds, type 2 deletes, and type 1 or any other type counts as an update.
         for( int i = index; i < reqchglist.size(); i++ )
         {
            CMMIReqChgInfo info = ( CMMIReqChgInfo ) reqchglist.get( i );
            if( info.approvaldate.compareTo( fiscal.startdate ) < 0 )
            {
               index++;
               continue;
            }
            else if( info.approvaldate.compareTo( fiscal.enddate ) > 0 )
               break;
            else
            {
               index++;
               switch( info.changetype )
               {
                  case 0:
                     cfinfo.addreq += info.funcnum;
                     break;
                  case 1:
                     cfinfo.uptreq += info.funcnum;
                     break;
                  case 2:
                     cfinfo.delreq += info.funcnum;
                     break;
                  default:
                     cfinfo.uptreq += info.funcnum;
                     break;
               }
            }
         }
         //处理比率
         init += cfinfo.addreq - cfinfo.delreq;
         // Each month starts from the previous month's count plus additions minus deletions. rate
         // is all changes over that starting count, or 1 when the count is 0, and sumrate adds
         // rate as a percent. Example: a start of 50 with 3 added, 1 deleted and 1 updated gives
         // rate 0.1, adds 10 to sumrate, and starts the next month at 52.
         cfinfo.rate = cfinfo.initreq == 0 ? 1 : new Double( cfinfo.addreq + cfinfo.delreq + cfinfo.uptreq ).doubleValue() / cfinfo.initreq;
         sumrate += cfinfo.rate * 100;
         cfinfo.sumrate = sumrate;
         reqchgfiscallist.add( cfinfo );
      }

      //处理月度详细信息，每个月中的详细信息是所有变更项之和
      for( Iterator it = monthlist.iterator(); it.hasNext(); )
      {
         CMMIFiscalInfo fiscal = ( CMMIFiscalInfo ) it.next();
         CMMIReqchgFiscalWorkInfo wfinfo = new CMMIReqchgFiscalWorkInfo();
         wfinfo.monthid = fiscal.fiscalid;
         boolean result = false;
         for( int i = 0; i < reqchglist.size(); i++ )
         {
            CMMIReqChgInfo info = ( CMMIReqChgInfo ) reqchglist.get( i );
            //找到对应的功能点信息并累加
            if( info.approvaldate.compareTo( fiscal.startdate ) >= 0 && info.approvaldate.compareTo( fiscal.enddate ) <= 0 )
            {
               // The map is keyed by function code and month, so there is one entry per code per
               // month. Its work is actualworkload when positive, otherwise planworkload.
               if( reqchgfiscalworklist.get( info.functioncode + "_" + wfinfo.monthid ) == null )
               {
                  CMMIReqchgFiscalWorkInfo file = new CMMIReqchgFiscalWorkInfo();
                  file.monthid = wfinfo.monthid;
                  file.reqname = info.functioncode;
                  reqchgfiscalworklist.put( info.functioncode + "_" + wfinfo.monthid, file );
               }
               CMMIReqchgFiscalWorkInfo file=(CMMIReqchgFiscalWorkInfo)reqchgfiscalworklist.get( info.functioncode + "_" + wfinfo.monthid );
               file.chgtimes++;
               file.reqwork += info.actualworkload <= 0 ? info.planworkload : info.actualworkload;
               result=true;
            }
         }
         //当月本无内容
         if(result==false)
         {
              // A month without changes still gets one entry with an empty name, keyed by a Long
              // month id, which cannot collide with the string keys above.
              CMMIReqchgFiscalWorkInfo file=new CMMIReqchgFiscalWorkInfo();
              file.monthid=wfinfo.monthid;
              file.reqname="";
              reqchgfiscalworklist.put(new Long(file.monthid),file);
         }
      }

      boolean result=false;
      // The phase counts restart from the initial requirement count and carry it from phase to
      // phase in the same way, without rates. A change belongs to a phase when changephase equals
      // phaseuid, while the rows carry phaseid.
      init=pjinfo.reqnum;
      //查找phase与变更请求中的关联
      for (Iterator it = phaselist.iterator(); it.hasNext();)
      {
          CMMIPhaseInfo phase = (CMMIPhaseInfo)it.next();
          CMMIReqchgPhaseInfo cphaseinfo=new CMMIReqchgPhaseInfo();
          cphaseinfo.phaseid=phase.phaseid;
          cphaseinfo.initreq=init;
          for (int i=0;i<this.reqchglist.size();i++)
          {
             CMMIReqChgInfo info = ( CMMIReqChgInfo )reqchglist.get(i);
             if (info.changephase!=phase.phaseuid) continue;
             switch(info.changetype)
             {
               case 0: cphaseinfo.addreq+=info.funcnum;break;
               case 1: cphaseinfo.uptreq+=info.funcnum;break;
               case 2: cphaseinfo.delreq+=info.funcnum;break;
               default:cphaseinfo.uptreq+=info.funcnum;break;
             }

          }
          init+=cphaseinfo.addreq-cphaseinfo.delreq;
          reqchgphaselist.add(cphaseinfo);
      }

      for (Iterator it = phaselist.iterator(); it.hasNext();)
      {
          CMMIPhaseInfo phase = (CMMIPhaseInfo)it.next();
          CMMIReqchgPhaseWorkInfo pwinfo=new CMMIReqchgPhaseWorkInfo();
          pwinfo.phaseid=phase.phaseid;
          boolean result1=false;
          CMMIReqchgPhaseWorkInfo file=null;
          String name="";
          HashMap phasemap=new HashMap();
          for (int i=0;i<this.reqchglist.size();i++)
          {
             CMMIReqChgInfo info = ( CMMIReqChgInfo )reqchglist.get(i);
             // phasedone marks a change as used, so it is counted for at most one phase even if
             // several phases share a phaseuid. The flags stay set on the objects in reqchglist.
             if (info.phasedone) continue;
             if (info.changephase!=phase.phaseuid) continue;
             info.phasedone=true;
             if(phasemap.get(info.functioncode)==null)
             {
                 file=new CMMIReqchgPhaseWorkInfo();
                 file.phaseid=pwinfo.phaseid;
                 file.reqname=info.functioncode;
                 phasemap.put(info.functioncode,file);
             }
             file=(CMMIReqchgPhaseWorkInfo)phasemap.get(info.functioncode);
             file.chgtimes++;
             file.reqwork+=info.actualworkload<=0?info.planworkload:info.actualworkload;
             // Entries are keyed by function code and phase id. Removing before putting leaves the
             // same object under the key, now holding the updated totals.
             name=file.reqname+"_"+file.phaseid;
             this.reqchgphaseworklist.remove(name);
             reqchgphaseworklist.put(name,file);
             result1=true;
          }
          // A phase with no change gets an empty-named entry under a Long phase id key.
          if(result1==false)
          {
              file=new CMMIReqchgPhaseWorkInfo();
              file.phaseid=pwinfo.phaseid;
              file.reqname="";
              reqchgphaseworklist.put(new Long(file.phaseid),file);
          }
      }
   }

   //获取需求信息
   public boolean getReqInfo()
   {
      try
      {
         // Needs getBaseInfo for monthlist and phaselist. sumReq reads reqchglist, which is loaded
         // just before it.
         reqchglist = dao.getReqchgInfo( pjinfo.projectid );
         sumReq(); //按月度与阶段统计变更
         CMMIReqChgUtil util=new CMMIReqChgUtil();//统计前十项
         // The top ten are taken from the monthly work map built by sumReq.
         ArrayList list=util.getTopten(reqchgfiscalworklist);
         //将工时信息统一到项目阶段中
         ArrayList timeinfolist=dao.getTimesheetPhaseInfo(pjinfo.projectid);
         // Timesheet rows carry a phase uid. Matching rows are rewritten in place to the phase id,
         // and a phase with no rows gets a zero-hour row, so every phase appears in the list
         // passed to the DAO.
         for(Iterator it=phaselist.iterator();it.hasNext();)
         {
             CMMIPhaseInfo phase=(CMMIPhaseInfo)it.next();
             boolean ifhit=false;
             for(int j=0;j<timeinfolist.size();j++)
             {
                  CMMITimesheetDayInfo timeinfo=(CMMITimesheetDayInfo)timeinfolist.get(j);
                  if(timeinfo.taskphase==phase.phaseuid)
                  {
                      timeinfo.taskphase=phase.phaseid;
                      ifhit=true;
                  }
             }
             if(ifhit==false)
             {
                  CMMITimesheetDayInfo timeinfo=new CMMITimesheetDayInfo();
                  timeinfo.taskphase=phase.phaseid;
                  timeinfo.worktime=0;
                  timeinfo.overtime=0;
                  timeinfolist.add(timeinfo);
             }
         }

         dao.beginBatch();
         dao.setReqchgFiscalInfo( rptid, prerptid,reqchgfiscallist );
         dao.setReqchgFiscalWorkInfo( rptid,prerptid, reqchgfiscalworklist );
         dao.setReqchgToptenInfo(rptid,list);
         dao.setReqchgPhaseInfo( rptid,prerptid, reqchgphaselist );
         dao.setReqchgPhaseWorkInfo( rptid, prerptid,reqchgphaseworklist,timeinfolist );
         dao.endBatch();
         return true;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         log.fatal( e.getMessage() );
         return false;
      }
   }

   /**
    * Returns the Integer stored under name, or 0 when the key is absent.
    */
   private int getChgitem(HashMap list,String name)
   {
      int result=0;
      Object obj=list.get(name);
      if(obj!=null)
           result=((Integer)obj).intValue();
      return result;
   }
   //获取配置管理信息
   public boolean getCfgitemInfo()
   {
      // Per month and then per phase, counts added, deleted and updated configuration items from
      // CMMICfgLibUtil for the project name and the period dates. The end count starts from
      // pjinfo.cfgitemnum and carries forward. Example: 20 items with 5 added and 2 deleted give
      // 23, which becomes the next period's start.
      int lastcount=pjinfo.cfgitemnum;
      //按月度进行操作
      try
      {
      for(Iterator it=monthlist.iterator();it.hasNext();)
      {
            CMMIFiscalInfo fiscal=(CMMIFiscalInfo)it.next();
            CMMICfgitemChgInfo info=new CMMICfgitemChgInfo();
            info.id=fiscal.fiscalid;
            //获取添加、删除、修改项数
            CMMICfgLibUtil util=new CMMICfgLibUtil(pjinfo.projectname);
            HashMap list=util.getChgItem(fiscal.startdate,fiscal.enddate);
            info.additem=this.getChgitem(list,"add");
            info.delitem=this.getChgitem(list,"del");
            info.uptitem=this.getChgitem(list,"upt");
            info.enditem=lastcount+info.additem-info.delitem;
            lastcount=info.enditem;
            //获取变更详细情况
            ArrayList detaillist=util.getChgTimes(fiscal.startdate,fiscal.enddate);
            for(int i=0;i<detaillist.size();i++)
            {
                 CMMICfgItemInfo detailinfo=(CMMICfgItemInfo)detaillist.get(i);
                 info.addItem(detailinfo.name,detailinfo.chgtimes);
            }
            cfgflist.add(info);
      }
      //按阶段进行操作
      ArrayList phaseitemlist=new ArrayList();
      int addsum=0;
      int delsum=0;
      int uptsum=0;
      int sumsum=0;
      // Phase rows restart from pjinfo.cfgitemnum. They also total the per-item change counts into
      // chgtimes and keep running sums of each count across phases. sumall adds the three running
      // counts, not the change times.
      lastcount=pjinfo.cfgitemnum;
      for(Iterator it=phaselist.iterator();it.hasNext();)
      {
            CMMIPhaseInfo phase=(CMMIPhaseInfo)it.next();
            CMMICfgitemChgInfo info=new CMMICfgitemChgInfo();
            info.id=phase.phaseid;
            //获取总数信息
            CMMICfgLibUtil util=new CMMICfgLibUtil(pjinfo.projectname);
            HashMap itemlist=util.getChgItem(phase.startdate,phase.enddate);
            info.additem=this.getChgitem(itemlist,"add");
            info.delitem=this.getChgitem(itemlist,"del");
            info.uptitem=this.getChgitem(itemlist,"upt");
            info.enditem=lastcount+info.additem-info.delitem;
            lastcount=info.enditem;
            //获取变更详细情况
            ArrayList chgitemlist=util.getChgTimes(phase.startdate,phase.enddate,true);
            for(int i=0;i<chgitemlist.size();i++)
            {
                 CMMICfgItemInfo detailinfo=(CMMICfgItemInfo)chgitemlist.get(i);
                 info.addItem(detailinfo.name,detailinfo.chgtimes);
                 info.chgtimes+=detailinfo.chgtimes;
            }
            addsum+=info.additem;
            delsum+=info.delitem;
            uptsum+=info.uptitem;
            sumsum+=info.chgtimes;
            info.sumadd=addsum;
            info.sumdel=delsum;
            info.sumupt=uptsum;
            info.sumall=addsum+delsum+uptsum;
            info.sumchgtimes=sumsum;
            phaseitemlist.add( info);
      }
      dao.beginBatch();
      dao.setCfgChgFiscalInfo(rptid,prerptid,this.cfgflist);
      dao.setCfgChgPhaseInfo(rptid,prerptid,phaseitemlist);
      dao.endBatch();
      return true;
      }
      catch(Exception e)
      {
         e.printStackTrace();
         log.error(e.getMessage());
         return false;
      }
   }

   //获取其他信息
   public boolean getOtherInfo()
   {
      try
      {
         // Sums work and overtime per month of monthlist from the timesheet list, writes them with
         // the code review sums, then builds the control panel. The productivity write reads
         // assesssumcodelist from getScaleInfo. The control panel reads the lists of getCostInfo,
         // getReqInfo and getCfgitemInfo, so those steps run first.
         ArrayList monthresultlist=new ArrayList();
         int start=0;
         //按月获取timesheet信息
         ArrayList timesheetlist=dao.getTimesheetInfo(pjinfo.projectid);
         for(Iterator it=monthlist.iterator();it.hasNext();)
         {
            CMMIFiscalInfo info=(CMMIFiscalInfo)it.next();
            CMMITimesheetFiscalInfo infofiscal=new CMMITimesheetFiscalInfo();
            infofiscal.fiscalid=info.fiscalid;
            // start is a cursor kept across months. As in the other scans, the list is read as
            // sorted by date, and each day lands in at most one month.
            for(int j=start;j<timesheetlist.size();j++)
            {
                 CMMITimesheetDayInfo day=(CMMITimesheetDayInfo)timesheetlist.get(j);
                 if(day.timesheetdate.compareTo(info.startdate)<0)
                     start++;
                 else if(day.timesheetdate.compareTo(info.enddate)>0)
                     break;
                 else
                 {
                     infofiscal.worktime+=day.worktime;
                     infofiscal.overtime+=day.overtime;
                     start++;
                 }
            }
            monthresultlist.add(infofiscal);
         }
         dao.beginBatch();
         dao.setProductivityInfo(rptid,assesssumcodelist);
         dao.setTimesheetInfo(rptid,monthresultlist);
         dao.endBatch();
         // The control panel is written in its own batch, after the batch above has ended.
         getControlPanel(monthresultlist);
         return true;
      }
      catch(Exception e )
      {
         e.printStackTrace();
         log.error(e.getMessage());
         return false;
      }
   }

   /**
    * Writes a panel for the current fiscal month. setCtlPanelReq stores the requirement count, bac
    * and the month count, and its id keys the panel row. Each numbered item is then written for
    * curFiscal's year and number. Values come from the rows whose month id equals fiscalseq, and
    * if no row matches, that group is not written. Codes written through setCtlPanelItem2 get 0.0.
    */
   private void getControlPanel(ArrayList timesheet)throws Exception
   {
     //当前日期不在项目起止日期内时不生成控制面板信息
     if(curFiscal==null||fiscalseq<0)
     {
         return;
     }
     //设置需求变更信息
     dao.beginBatch();
     long cpReqID=dao.setCtlPanelReq(pjinfo.projectid,pjinfo.reqnum,bac,monthlist.size());
     long cpPanelID=dao.setCtlPanel(cpReqID,curFiscal,fiscalseq);
     // Codes 1 to 4 take bcws, bcwp, acwp and eac of the current month.
     for(int i=0;i<costfiscallist.size();i++)
     {
          CMMIEVCostInfo cost=(CMMIEVCostInfo)costfiscallist.get(i);
          if(cost.monthid==fiscalseq)
          {
             dao.setCtlPanelItem(cpPanelID,1,curFiscal.fiscalyear,curFiscal.fiscalnumber,cost.bcws);
             dao.setCtlPanelItem(cpPanelID,2,curFiscal.fiscalyear,curFiscal.fiscalnumber,cost.bcwp);
             dao.setCtlPanelItem(cpPanelID,3,curFiscal.fiscalyear,curFiscal.fiscalnumber,cost.acwp);
             dao.setCtlPanelItem(cpPanelID,4,curFiscal.fiscalyear,curFiscal.fiscalnumber,cost.eac);
             break;
          }
     }
     // Codes 5 to 8 take the starting requirement count, the number of changes, the rate as a
     // percent and the running rate.
     for(int i=0;i<reqchgfiscallist.size();i++)
     {
         CMMIReqchgFiscalInfo info=(CMMIReqchgFiscalInfo)reqchgfiscallist.get(i);
         if(info.monthid==fiscalseq)
         {
             dao.setCtlPanelItem(cpPanelID,5,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.initreq);
             dao.setCtlPanelItem(cpPanelID,6,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.addreq+info.delreq+info.uptreq);
             dao.setCtlPanelItem(cpPanelID,7,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.rate*100);
             dao.setCtlPanelItem(cpPanelID,8,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.sumrate);
             break;
         }
     }
     dao.setCtlPanelItem2(cpPanelID,9,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,10,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,11,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,12,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,13,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     // Codes 14 to 16 take the end item count, the changed items, and their share of the end count
     // in percent, which is 0 when the end count is 0. Example: 40 items at month end with 6
     // changes give 15.
     for(int i=0;i<cfgflist.size();i++)
     {
          CMMICfgitemChgInfo info=(CMMICfgitemChgInfo)cfgflist.get(i);
          if(info.id==fiscalseq)
          {
               dao.setCtlPanelItem(cpPanelID,14,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.enditem);
               dao.setCtlPanelItem(cpPanelID,15,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.additem+info.delitem+info.uptitem);
               dao.setCtlPanelItem(cpPanelID,16,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.enditem==0?0.0:(info.additem+info.delitem+info.uptitem)*100.0/info.enditem);
               break;
          }
     }
     dao.setCtlPanelItem2(cpPanelID,17,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,18,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,19,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     // Codes 20 to 22 take work time, overtime, and overtime over work time in percent. With no
     // work time, the share is 100 when there is overtime and 0 otherwise.
     for(int i=0;i<timesheet.size();i++)
     {
          CMMITimesheetFiscalInfo info=(CMMITimesheetFiscalInfo)timesheet.get(i);
          if(info.fiscalid==this.fiscalseq)
          {
             dao.setCtlPanelItem(cpPanelID,20,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.worktime);
             dao.setCtlPanelItem(cpPanelID,21,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.overtime);
             dao.setCtlPanelItem(cpPanelID,22,curFiscal.fiscalyear,curFiscal.fiscalnumber,info.worktime==0?(info.overtime>0?100:0):info.overtime/info.worktime*100);
             break;
          }
     }
     dao.setCtlPanelItem2(cpPanelID,23,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,24,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,25,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,26,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,27,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,28,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,29,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.setCtlPanelItem2(cpPanelID,30,curFiscal.fiscalyear,curFiscal.fiscalnumber,0.0);
     dao.endBatch();
   }

   private void outinfo(ArrayList list,String name)
   {
   }

   //获取Bug基本信息
   public boolean getBugBaseInfo()
   {
      // Creates the bug helper for the project name over the report's DBManager, reads its
      // parameter string, and parses it into the key names and the lookup lists that later bug
      // steps index into. These lists are created with the object and only appended to, so a
      // second call repeats their entries.
      String defaultConditions = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <conditions/>";
      try
      {
          bug = new CMMIBugUtil(pjinfo.projectname);//初始化缺陷类
          bug.setDBManager(dbm);//设置数据库连接
          String param=bug.getParam(pjinfo.projectname);
          CMMIBugXMLUtil util=new CMMIBugXMLUtil(param);//创建缺陷分析基本解析工具
          util.addNameInfo(this.bug_keynamelist);
          util.addInfo(this.bug_findinfolist,util.find);
          util.addInfo(this.bug_moduleinfolist,util.module);
          util.addInfo(this.bug_seriousinfolist,util.serious);
          util.addInfo(this.bug_questiontypelist,util.question);
          util.addInfo(this.bug_typeinfolist,util.bugtype);
          util.addInfo(this.bug_systypeinfolist,util.sysbugtype);
          util.addInfo(this.bug_statinfolist,util.stat);
      }
      catch(Exception e)
      {
          e.printStackTrace();
          return false;
      }
      outinfo(bug_findinfolist,"bug_findinfolist");
      outinfo(bug_moduleinfolist,"bug_moduleinfolist");
      outinfo(bug_seriousinfolist,"bug_seriousinfolist");
      outinfo(bug_questiontypelist,"bug_questiontypelist");
      outinfo(bug_typeinfolist,"bug_typeinfolist");
      outinfo(bug_systypeinfolist,"bug_systypeinfolist");
      outinfo(bug_statinfolist,"bug_statinfolist");
      try
      {
           // Lookup lists are written under their names. The type and system-type lists share one
           // name and are told apart by the last argument, 0 or 1.
           dao.beginBatch();
           dao.setBugBaseInfo(rptid,"findinfo",bug_findinfolist);
           dao.setBugBaseInfo(rptid,"moduleinfo",bug_moduleinfolist);
           dao.setBugBaseInfo(rptid,"seriousinfo",bug_seriousinfolist);
           dao.setBugBaseInfo(rptid,"stayinfo",bug_stayinfolist);
           dao.setBugBaseInfo2(rptid,"typeinfo",bug_typeinfolist,0);
           dao.setBugBaseInfo2(rptid,"typeinfo",bug_systypeinfolist,1);
           dao.endBatch();
           return true;
      }
      catch(Exception e)
      {
           e.printStackTrace();
           log.error(e.getMessage());
           return false;
      }
   }

   //获取评估信息
   public boolean getEvalInfo()
   {
      try
      {
         // The DAO's evaluation rows are copied into a new list, which is written as it is.
         ArrayList result=dao.getEvalInfo(pjinfo.projectid);
         ArrayList totallist=new ArrayList();
         totallist.addAll(result);
         dao.beginBatch();
         dao.setEvalInfo(rptid,totallist);
         dao.endBatch();
         return true;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         log.fatal( e.getMessage() );
         return false;
      }
   }

   //获取测试信息
   public boolean getTestInfo(){
     return true;
   }

   /**
    * Builds the field key for the index-th key name as Key plus its id. Callers use indexes 0, 2
    * and 3, so bug_keynamelist needs at least four entries.
    */
   private String getBugKeyName(int index)
   {
       CMMIBugBaseInfo info=(CMMIBugBaseInfo)this.bug_keynamelist.get(index);
       return "Key"+info.id;
   }
   /**
    * Reads one position of a count list returned by the bug helper. The entry there must be an
    * Integer.
    */
   private int getBugValue(ArrayList list,int index)
   {
       int value=((Integer)list.get(index)).intValue();
       return value;
   }
   private int getBugID(ArrayList list,int index)
   {
       CMMIBugBaseInfo base=(CMMIBugBaseInfo)list.get(index);
       return base.id;
   }
   /**
    * Returns the entry's id as text, the form that the filtered bug queries take.
    */
   private String getBugName(ArrayList list,int index)
   {
       CMMIBugBaseInfo base=(CMMIBugBaseInfo)list.get(index);
       StringBuffer b=new StringBuffer();
       b.append(base.id);
       return b.toString();
   }
   //问题查询信息
   public boolean getQuestionInfo()
   {
      // For each phase, reads two counts under key 2, the first as product and the second as
      // process, or 0 for both when fewer than two come back. It then reads counts under key 0,
      // paired by position with the bug_seriousinfolist ids. A final row with phase id 0 totals
      // product and process only.
      try
      {
          ArrayList result=new ArrayList();
          CMMIBugQuestionInfo question;
          CMMIBugQuestionInfo sum=new CMMIBugQuestionInfo();
          sum.phaseid=0;
          for(Iterator it=this.phaselist.iterator();it.hasNext();)
          {
               CMMIPhaseInfo phase=(CMMIPhaseInfo)it.next();
               //构造问题信息中的产品问题
               question=new CMMIBugQuestionInfo();
               question.phaseid=phase.phaseid;
               ArrayList list=this.bug.getBugs(phase.startdate,phase.enddate,this.getBugKeyName(2));
               question.product=list.size()<2?0:getBugValue(list,0);
               question.process=list.size()<2?0:getBugValue(list,1);
               question.bug=question.product+question.process;
               sum.product+=question.product;
               sum.process+=question.process;
               list=bug.getBugs(phase.startdate,phase.enddate,this.getBugKeyName(0));
               for(int i=0;i<list.size();i++)
               {
                   question.add(this.getBugID(this.bug_seriousinfolist,i),this.getBugValue(list,i));
               }
               result.add(question);
          }
          sum.bug=sum.product+sum.process;
          result.add(sum);
          dao.beginBatch();
          dao.setBugQuestionInfo(rptid,prerptid,result);
          dao.endBatch();
          return true;
      }
      catch(Exception e)
      {
          e.printStackTrace();
          log.error(e.getMessage());
          return false;
      }
   }

   //获取Bug问题状态
   public boolean getBugPhaseInfo()
   {
          // For each phase, the first two values of getOpenCloseBugs are the open and closed
          // counts, both 0 when fewer than two come back. A closing row with phase id 0 holds the
          // totals.
          try
          {
               ArrayList result=new ArrayList();
               CMMIBugInfo bugsum=new CMMIBugInfo();
               bugsum.phaseid=0;
               for(Iterator it=this.phaselist.iterator();it.hasNext();)
               {
                    CMMIPhaseInfo phase=(CMMIPhaseInfo)it.next();
                    CMMIBugInfo bugphase=new CMMIBugInfo();
                    bugphase.phaseid=phase.phaseid;
                    ArrayList list=this.bug.getOpenCloseBugs(phase.startdate,phase.enddate);
                    bugphase.openbug=list.size()<2?0:this.getBugValue(list,0);
                    bugphase.closebug=list.size()<2?0:this.getBugValue(list,1);
                    bugsum.openbug+=bugphase.openbug;
                    bugsum.closebug+=bugphase.closebug;
                    result.add(bugphase);
               }
               result.add(bugsum);
               dao.beginBatch();
               dao.setBugInfo(rptid,prerptid,result);
               dao.endBatch();
               return true;
          }
          catch(Exception e)
          {
              e.printStackTrace();
              log.error(e.getMessage());
              return false;
          }
   }

   //获取Bug很多类型
   public boolean getBugTypeInfo()
   {
      ArrayList result=new ArrayList();
      CMMIBugTypeInfo phase;
      CMMIBugTypeInfo type;
      try
      {
           // For each phase and each find category, counts under key 3, filtered by 6 and the
           // category id, are paired by position with the bug_typeinfolist ids. Each category row
           // is added, and the phase row collects the same values through add2 and follows its
           // category rows.
           for(Iterator it=this.phaselist.iterator();it.hasNext();)
           {
                CMMIPhaseInfo phaseinfo=(CMMIPhaseInfo)it.next();
                 phase=new CMMIBugTypeInfo();
                 phase.phaseid=phaseinfo.phaseid;
                 //按问题类别
                 for(int i=0;i<this.bug_findinfolist.size();i++)
                 {
                   type=new CMMIBugTypeInfo();
                   type.phaseid=phase.phaseid;
                   type.findid=this.getBugID(this.bug_findinfolist,i);
                   this.outinfo(this.bug_typeinfolist,"bug_typeinfolist");
                   ArrayList list=bug.getBugs(phaseinfo.startdate,phaseinfo.enddate,6,this.getBugName(this.bug_findinfolist,i),this.getBugKeyName(3));
                   for(int j=0;j<list.size();j++)
                    {
                       type.add(this.getBugID(this.bug_typeinfolist,j),this.getBugValue(list,j));
                       phase.add2(this.getBugID(this.bug_typeinfolist,j),this.getBugValue(list,j));
                    }
                   result.add(type);
                }
              result.add(phase);
          }
          dao.beginBatch();
          dao.setBugTypeInfo(rptid,prerptid,result);
          dao.endBatch();
          return true;
      }
      catch(Exception e)
      {
           e.printStackTrace();
           log.error(e.getMessage());
           return false;
      }
   }

   //获取Bug严重程度
   public boolean getBugSeverityInfo()
   {
      ArrayList result=new ArrayList();
      CMMIBugSeverityInfo phase;
      CMMIBugSeverityInfo serious;
      try
      {
           // Same layout as the type counts, but counted under key 0 and paired with the severity
           // ids.
           for(Iterator it=this.phaselist.iterator();it.hasNext();)
           {
                CMMIPhaseInfo phaseinfo=(CMMIPhaseInfo)it.next();
                phase=new CMMIBugSeverityInfo();
                phase.phaseid=phaseinfo.phaseid;
                for(int i=0;i<this.bug_findinfolist.size();i++)
                {
                      serious=new CMMIBugSeverityInfo();
                      serious.phaseid=phase.phaseid;
                      serious.findid=this.getBugID(this.bug_findinfolist,i);
                      ArrayList list=bug.getBugs(phaseinfo.startdate,phaseinfo.enddate,6,this.getBugName(this.bug_findinfolist,i),this.getBugKeyName(0));
                      for(int j=0;j<list.size();j++)
                      {
                           serious.add(this.getBugID(this.bug_seriousinfolist,j),this.getBugValue(list,j));
                           phase.add2(this.getBugID(this.bug_seriousinfolist,j),this.getBugValue(list,j));
                      }
                      result.add(serious);
                }
                result.add(phase);
           }
           dao.beginBatch();
           dao.setBugSeverityInfo(rptid,prerptid,result);
           dao.endBatch();
           return true;
      }
      catch(Exception e)
      {
           e.printStackTrace();
           log.error(e.getMessage());
           return false;
      }
   }

   //获取其他的Bug信息
   public boolean getBugOtherInfo()
   {
      ArrayList result=new ArrayList();
      CMMIBugModuleInfo module;
      try
      {
           // For each module, counts under key 0, filtered by 2 and the module id, are paired with
           // the severity ids, and their sum is the module's total.
           for(Iterator it=this.bug_moduleinfolist.iterator();it.hasNext();)
           {
                CMMIBugBaseInfo type=(CMMIBugBaseInfo)it.next();
                module=new CMMIBugModuleInfo();
                module.moduleid=type.id;
                ArrayList list=this.bug.getBugs(2,String.valueOf(type.id),this.getBugKeyName(0));
                for(int j=0;j<list.size();j++)
                {
                    module.add(this.getBugID(this.bug_seriousinfolist,j),this.getBugValue(list,j));
                    module.bug+=this.getBugValue(list,j);
                }
                result.add(module);
           }
           int fastfix=0;
           int justfix=0;
           int realfix=0;
           int fixing=0;
           int fixfailed=0;
           // The five values are read by position 0 to 4. A shorter list throws, and the catch
           // turns that into false.
           ArrayList list=this.bug.getStayBugs();
           fastfix=this.getBugValue(list,0);
           justfix=this.getBugValue(list,1);
           realfix=this.getBugValue(list,2);
           fixing=this.getBugValue(list,3);
           fixfailed=this.getBugValue(list,4);
           dao.beginBatch();
           dao.setBugModuleInfo(rptid,prerptid,result);
           dao.setBugStayInfo(rptid,fastfix,justfix,realfix,fixing,fixfailed);
           dao.endBatch();
           return true;
      }
      catch(Exception e)
      {
           e.printStackTrace();
           log.error(e.getMessage());
           return false;
      }
   }
}
