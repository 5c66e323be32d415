package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.TaskCountVO;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ProjectDAO {


   /**
   * 追踪项目中所有子项目任务的实际工作量
   * @param projectId
   */
  public boolean trackProject(DBManager manager,long projectId) throws Exception {
	  
	  SystemPara systempara =
	  (SystemPara) ParameterManager.getInstance().getPara(
			  "SystemPara");
	  Vector resourceFee = new Vector();
	  List systemlist = systempara.getAllValue();
	  SystemInfo systeminfo = null;
	  for (int i = 0; i < systemlist.size(); i++) {
		  systeminfo = (SystemInfo) systemlist.get(i);
	  }
	  StringBuffer subSql = new StringBuffer();
	  List suballsqls = new ArrayList();
	  subSql.append("select pj1.projectid,pj1.planstartdate,pj1.planenddate,pj1.actualstartdate,pj1.actualenddate,pj1.sequencekey from pj_baseinfo pj")
	  .append(" ,(select projectid,planstartdate,planenddate,actualstartdate,actualenddate,sequencekey from pj_baseinfo where type=3)  pj1")
	  .append(" where pj.projectid='" + projectId + "' and ")
	  .append(" pj1.sequencekey like concat(pj.sequencekey,'%') order by pj1.sequencekey desc");
	  try {
		  Vector subResults = manager.executeQueryVector3(subSql.toString());
		  for (int j = 0; j < subResults.size(); j++) {
			  long subprojectid = Long.parseLong((String) ( (Hashtable) subResults.get(j)).get("PROJECTID"));
			  if (subprojectid!=projectId){
				  suballsqls.add(String.valueOf(subprojectid));
				 //递归循环子项目，更新计划时间和实际时间
				  trackProject(manager,subprojectid);
				  StringBuffer sql = new StringBuffer();
				  sql.append("select min(actualstartdate) actualstartdate,max(actualenddate) actualenddate,sum(actualworkload) actualworkload ")
				  .append(",sum(planworkload) planworkload ")//查询项目中所有叶子节点求和是真实的计划工作量
				  .append(" from tk_baseinfo where projectid='" + subprojectid + "'  ")
				  .append(" AND taskid NOT IN (SELECT parenttaskid  FROM tk_baseinfo  WHERE projectid = '" + subprojectid +  "' and timesheetflag=0 and delflag=0 and parenttaskid is not  null) AND delflag = 0 ");
				  Hashtable subtask = manager.executeQueryHashtable(sql.toString());
					  String actualstartdate = (String) subtask.get("ACTUALSTARTDATE");
					  String actualenddate = (String)(String) subtask.get("ACTUALENDDATE");
					  String actualworkload =(String)(String) subtask.get("ACTUALWORKLOAD");
					  String planworkload =(String)subtask.get("PLANWORKLOAD");
					  if ((planworkload!=null && (planworkload.equals("0") || planworkload.equals(""))) || (actualworkload!=null && (actualworkload.equals("0") || actualworkload.equals("")))) continue;
					  
					  //获得完成百分比
					  String completepercent = String.valueOf( Double.parseDouble(actualworkload) / Double.parseDouble(planworkload));
					  //更新父项目中子项目任务的实际计划时间
					  long parentproecjtid = manager.
					                         executeQueryLong(
					                                 "select parentprojectid from pj_baseinfo where projectid='" + subprojectid + "'"
					                         );
					  //更新工作量，实际时间，完成百分比，计划时间
					  manager.update("update tk_baseinfo set actualworkload='" +
					                 actualworkload +
					                 "',planworkload='"+planworkload +"',completepercent='" + completepercent + "',actualstartdate=" + DateUtil.convertDate(actualstartdate) +
					                 ",actualenddate=" +
					                 DateUtil.convertDate(actualenddate) +
					                 " where projectid='" + parentproecjtid + "' and relatesubprojectid='" + subprojectid + "'");
				

			  }

		  }
	  }
	  catch (Exception ex) {
		  throw ex;
	  }
	  String ifPhaseOfUse = manager.executeQueryString("select distinct paravalue from cfg_dictionarypara where paratypename='TK_PHASE_DISPLAY' and delflag=0");
	  List prjphasesql = new ArrayList();
	    	  Hashtable map = getTaskSchedule(manager, projectId,Integer.parseInt(systeminfo.actuallaborFeetMode),systeminfo.actuallaborCostMode);
	    	  //完成阶段信息调度
	    	  Vector phaseInfoTable = (Vector) map.get("phaseworkload");
	     
	    	  if (ifPhaseOfUse!=null && ifPhaseOfUse.trim().equals("true") ){
	    		  Enumeration phaseInfoTableEnum = phaseInfoTable.elements();
	    		  while (phaseInfoTableEnum.hasMoreElements()) {
	                        Hashtable info = (Hashtable) phaseInfoTableEnum.nextElement();
	                        String milestoneorphase=(String) info.get("TASKPHASE");
	    		   //获得项目所有阶段的信息，并更新阶段表
	                        String manhour=(String) info.get("MANHOUR");
	                        if ("true".equalsIgnoreCase(
		                                 manager.
		                                 executeQueryString(
		                                  "select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111"
		                          ))){
	                        	manhour=String.valueOf(Double.parseDouble(manhour)+Double.parseDouble((String) info.get("MANOVERTIME")));
	                        }

	    		       String phaseSql = "update pj_phase set actualworkload='" +
	                   manhour +
	                   "' where projectid='" + projectId + "' and phaseid='"+ milestoneorphase + "'";
	    		       prjphasesql.add(phaseSql);

	            }
	    	  }

	   //添加刷新里程碑的工作量
	    combineList(manager, projectId, suballsqls, (List) map.get("laborcost"));
	    List tsk = (List) map.get("task");
	    List countWorkinBugeList = getWorkInBugetSQL(tsk);
        List sumtask = getTaskSummary(manager, tsk, projectId);
        String effortmodes = manager.executeQueryString("select effortmode from pj_baseinfo where projectid='"+projectId+"'");
        if (effortmodes==null || effortmodes.equals("")){
        	effortmodes= systeminfo.effortmode;
        }
        String timesheetmodes = manager.executeQueryString("select timesheetmode from pj_baseinfo where projectid='"+projectId+"'");
        if (timesheetmodes==null || timesheetmodes.equals("")){
        	timesheetmodes= systeminfo.timesheetmode;
        }
        String taskmodes = manager.executeQueryString("select taskmode from pj_baseinfo where projectid='"+projectId+"'");
        if (taskmodes==null || taskmodes.equals("")){
        	taskmodes= systeminfo.taskmode;
        }
        if (effortmodes.equals("2") && (timesheetmodes.equals("2") || timesheetmodes.equals("4"))){
        	prjphasesql = getTaskSql(sumtask);
        	prjphasesql.addAll(countWorkinBugeList);
        }
        String sublist = getProjectSql(sumtask, projectId);
        //如果叶子节点合计才将已完成工作量合计到项目层，否则不汇总
        if (effortmodes.equals("2")){
        	prjphasesql.add(sublist);
        }
        manager.executeBatch(prjphasesql);
        Calendar.getInstance().getTime();
        String tskmindate = manager.executeQueryString(
        " select min(planstartdate) planstartdate from tk_baseinfo where delflag=0 and projectID="+projectId
        );

        String tskmaxdate = manager.executeQueryString(
        " select max(planenddate) planenddate from tk_baseinfo where delflag=0 and projectID="+projectId
         );
        if (tskmindate!=null && tskmaxdate!=null) {
      manager.update("update pj_baseinfo set planstartdate="+DateUtil.convertDate(tskmindate)+",planenddate="+DateUtil.convertDate(tskmaxdate)
      +" where projectid='"+projectId +"'"
      );
        }
		return true;
  	}



  /**
   * 1.查询出已批准的task 加载(date)
   * 2.查询出已批准的timesheet并计算人时费和人天费
   * 3.一下是合计
   */


  private Hashtable getTaskSchedule(DBManager manager,long projectId,int actuallaborFeetMode,String actuallaborCostMode) throws Exception {
      Hashtable hash = new Hashtable();
      StringBuffer buf = new StringBuffer(); //task sql start
      buf.append("select a.taskid, a.projectid,a.userid,a.loadrate,a.workinbudget/60 workinbudget,b.planworkload/60 planworkload,b.sequencekey from ")
         .append(" tk_assignment a,(select taskid,taskname,projectid,planworkload,sequencekey from tk_baseinfo where milestoneortask = 0 and delflag=0 and timesheetflag=0)  b ")
         .append(" where b.projectid='")
         .append(projectId)
         .append("' and b.taskid=a.taskid and a.submitstatus=1 and a.approvalstatus=1");
      StringBuffer buf0 = new StringBuffer(); //已批准的工时明细
      buf0.append(" select a.timesheetid,a.manhour,a.manovertime,a.timesheetdate,a.fiscalyear,a.fiscalnumber,b.taskid,b.projectid,")
      .append(" b.userid,b.timestartdate,b.timeenddate,b.departmentid,b.resourcetypeid from  ")
      .append(" (select distinct wk.timesheetid,wk.timesheetdetailid,wk.manhour manhour, wk.manovertime manovertime,wk.timesheetdate,cfg.fiscalyear,cfg.fiscalnumber ")
      .append(" from wk_timesheetdetail wk,cfg_fiscalyearpara cfg where wk.timesheetid in (select timesheetid from wk_timesheet where projectid='" + projectId + "') and wk.approvalstate=1 ")
      .append(" and  wk.timesheetdate>=cfg.startdate and wk.timesheetdate<=cfg.enddate and cfg.delflag=0 and (wk.manhour!=0 or wk.manovertime!=0))  a ")
      .append(" left outer join ")
      .append(" (select wk.timesheetid,wk.taskid,wk.projectid,wk.userid,min(wtd.timesheetdate) timestartdate,max(wtd.timesheetdate) timeenddate ")
      .append(" , pj.departmentid,org.resourcetypeid from wk_timesheet wk, wk_timesheetdetail wtd,pj_baseinfo pj,org_userinfo org where wk.projectid='"+projectId+"' and ")
      .append(" wk.projectid=pj.projectid and wk.userid=org.userid and wtd.timesheetid=wk.timesheetid and wtd.approvalstate=1")
      .append(" group by wk.timesheetid,wk.taskid,wk.projectid,wk.userid,pj.departmentid,org.resourcetypeid")
      .append(") b on a.timesheetid=b.timesheetid ");

      StringBuffer buf01 = new StringBuffer(); //每个阶段折合工作量
      buf01.append(" select taskphase,sum(manhour) manhour, sum(manovertime) manovertime from ( select a.timesheetid,a.manhour,a.manovertime,a.timesheetdate,a.fiscalyear,a.fiscalnumber,b.taskid,b.projectid,")
      .append(" b.userid,b.timestartdate,b.timeenddate,b.departmentid,b.resourcetypeid,b.taskphase,b.tasktype from  ")
      .append(" (select distinct wk.timesheetid,wk.timesheetdetailid,wk.manhour manhour, wk.manovertime manovertime,wk.timesheetdate,cfg.fiscalyear,cfg.fiscalnumber ")
      .append(" from wk_timesheetdetail wk,cfg_fiscalyearpara cfg where wk.timesheetid in (select timesheetid from wk_timesheet where projectid='" + projectId + "') and wk.approvalstate=1 ")
      .append(" and  wk.timesheetdate>=cfg.startdate and wk.timesheetdate<=cfg.enddate and cfg.delflag=0 and (wk.manhour!=0 or wk.manovertime!=0))  a ")
      .append(" left outer join ")
      .append(" (select wk.timesheetid,wk.taskid,wk.projectid,wk.userid,min(wtd.timesheetdate) timestartdate,max(wtd.timesheetdate) timeenddate ")
      .append(" , pj.departmentid,org.resourcetypeid,wk.taskphase,wk.tasktype from wk_timesheet wk,wk_timesheetdetail wtd,pj_baseinfo pj,org_userinfo org where wk.projectid='"+projectId+"' and ")
      .append(" wk.projectid=pj.projectid and wk.userid=org.userid and wtd.timesheetid=wk.timesheetid and wtd.approvalstate=1")
      .append(" group by wk.timesheetid,wk.taskid,wk.projectid,wk.userid,pj.departmentid,org.resourcetypeid,wk.taskphase,wk.tasktype")
      .append(") b on a.timesheetid=b.timesheetid ) group by taskphase ");  //每个阶段折合工作量

      try {
          hash.put("phaseworkload",manager.executeQueryVector3(buf01.toString()));
         Vector timesheets = manager.executeQueryVector3(buf0.toString());
          List timesheetAsReskey = timesheetCostFee(manager, timesheets,actuallaborFeetMode,actuallaborCostMode); //人时费、天费
          List timesheetAsReskey2 = timesheetCostFee2(manager, timesheets,actuallaborFeetMode,actuallaborCostMode); //人时费、天费

          hash.put("laborcost", timesheetAsReskey);
          StringBuffer buf01a = new StringBuffer();
          buf01a.append("select a.projectid,a.taskid,a.userid,a.acompletepercent,a.aforecastremainwork from wk_timesheet a, (")
                .append("select  w1.projectid,w1.taskid,w1.userid,max(w1.timestartdate) timestartdate ")
                .append("from wk_timesheet w1, wk_timesheetdetail w2 where w2.timesheetid = w1.timesheetid and w2.approvalstate=1 group by w1.projectid,w1.taskid,w1.userid)  b where a.projectid=b.projectid ")
                .append("and a.taskid=b.taskid and a.userid=b.userid and a.timestartdate=b.timestartdate and a.projectid='"+projectId+"' ")
                .append(" and exists(select wtd.timesheetid from wk_timesheetdetail wtd where wtd.timesheetid = a.timesheetid and wtd.approvalstate=1)");

          Vector completepercentList = manager.executeQueryVector3(buf01a.toString());

          Vector results = manager.executeQueryVector3(buf.toString());
          List taskList = new ArrayList();
          for(int i=0;i<results.size();i++)
          {
             Hashtable result = (Hashtable)results.get(i);
             TaskCountVO tc = new TaskCountVO();
             if (( (String) result.get("PROJECTID")).equals(""))
              tc.projectId=0;
             else
              tc.projectId = Long.parseLong(( (String) result.get("PROJECTID")));
             if (((String) result.get("TASKID")).equals(""))
              tc.taskId = 0;
             else
                 tc.taskId = Long.parseLong((String) result.get("TASKID"));
                 
             if (((String) result.get("PLANWORKLOAD")).equals(""))
            	                tc.planWorkload = 0;
            	             else
            	                tc.planWorkload = Float.parseFloat((String) result.get("PLANWORKLOAD"));
             		
             if (((String) result.get("USERID")).equals(""))
                              tc.userId = 0;
                            else
                               tc.userId = Integer.parseInt((String) result.get("USERID"));
             if (((String) result.get("WORKINBUDGET")).equals(""))
                        tc.workInBudget = 0;
                      else
                        tc.workInBudget = Float.parseFloat((String) result.get("WORKINBUDGET"));
             tc.loadRate = tc.workInBudget / tc.planWorkload; //计算loadrate
             tc.sequenceKey = (String) result.get("SEQUENCEKEY");
             float aforecastremainwork = 0;
             float acompletePercent = 0;

             for(int x=0;x<completepercentList.size();x++){
                 Hashtable hash2 = (Hashtable)completepercentList.get(x);
                 if (hash2.get("PROJECTID").equals(String.valueOf(tc.projectId))
                     && hash2.get("TASKID").equals(String.valueOf(tc.taskId))
                     && hash2.get("USERID").equals(String.valueOf(tc.userId))){
                     if (!hash2.get("aforecastremainwork".toUpperCase() ).equals("")){
                      aforecastremainwork = (new Float((String)( (Hashtable) completepercentList.get(x)).get("aforecastremainwork".toUpperCase())) ).floatValue();

                     }
                     if (!hash2.get("acompletePercent".toUpperCase()).equals("")){
                       acompletePercent = (new Float( (String) ( (Hashtable) completepercentList.get(x)).get("acompletePercent".toUpperCase())) ).floatValue()/(float)100;
                     }
                 }
             }

  // where tc.projectId = PId AND tc.taskId = TId AND tc.userId = UId
             for(int j=0;j < timesheetAsReskey2.size();j++)
             {
                ProjectCostVO si = (ProjectCostVO)timesheetAsReskey2.get(j);
                if(si.projectId == tc.projectId && si.taskId == tc.taskId && si.userId == tc.userId)
                 {
                    tc.actualWorkLoad+=si.manHour;
                    if(tc.actualStartDate==null || tc.actualStartDate.equals(""))
                     tc.actualStartDate=si.timesheetDate;
                      if(tc.actualStartDate.getTime()>si.timesheetDate.getTime())
                       tc.actualStartDate=si.timesheetDate;
                      if(tc.actualEndDate==null || tc.actualEndDate.equals(""))
                       tc.actualEndDate=si.timesheetDate;
                      if(tc.actualEndDate.getTime()<si.timesheetDate.getTime())
                       tc.actualEndDate=si.timesheetDate;
                 }
              }

              if (aforecastremainwork>0){
            	  tc.planWorkload = tc.actualWorkLoad + aforecastremainwork;
              }else{
                  if (acompletePercent>0 && tc.actualWorkLoad >0)
                  tc.planWorkload = tc.actualWorkLoad / acompletePercent;
                  else if (tc.actualWorkLoad >0 && acompletePercent==0)
                      tc.planWorkload = tc.workInBudget;
              }
              if (tc.planWorkload>0){
            	  tc.completePercent =  tc.actualWorkLoad / tc.planWorkload;

              }
              if ((tc.actualWorkLoad==0 && aforecastremainwork==0) || (tc.actualWorkLoad==0 && tc.completePercent==0) ||
              		  (tc.actualWorkLoad>0 && tc.completePercent==0)){
              	  tc.planWorkload = tc.workInBudget;
                }
              	
               taskList.add(tc);
          }
          hash.put("task",taskList);
          return hash;
      } catch (Exception e) {
          throw e;
      }
  }


    /**
     * 获得资源费用列表，包括内部和外部
     * @param mode int
     * @return Vector
     */
    private Vector getResourceFeeList(DBManager manager,int mode) throws
            Exception {
        StringBuffer buffer = new StringBuffer();
        if (mode == 1) {
            buffer.append(
                    "select rate.rateid,rate.resourcetypeid,rate.departmentid,rate.projectid,")
                    .append(
                    "rate.startyear,rate.startnumber,rate.endyear,rate.endnumber,rate.hourrate,rt.financetypeid")
                    .append(
                    " from res_rate rate,cfg_resourcetype rt where rate.delflag=0")
                    .append(" and rate.resourcetypeid=rt.resourcetypeid");
        }else if(mode==0 || mode==2){
            buffer.append(
            "select rateid,resourcetypeid,userid,departmentid,projectid,")
            .append(
            "startyear,startnumber,endyear,endnumber,hourrate from res_rate where delflag=0 ");

        }

        Vector result = null;
        try {
            result = manager.executeQueryVector3(buffer.toString());
        } catch (Exception ex) {
            throw ex;
        }
        return result;
    }

}
