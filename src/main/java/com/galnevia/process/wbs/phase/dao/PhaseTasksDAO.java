/*
 * Reads and writes a project's phase data through a caller-supplied DBManager. It lists the tasks
 * linked to a phase with their workflow dates, and for unfinished tasks it also lists the active
 * steps and who handles them. It lists the project's other top-level phases, and it links or
 * unlinks tasks. The getPhasWorkFlow methods look up an active configured workflow by object type
 * and name. When the lookup yields flowid 0, they apply the phase change directly; otherwise they
 * stage the target phase or date in a side table and return the flow id so the caller can start
 * that flow. Every id parameter goes through toId before it is placed in SQL text.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.tasks.vo.TSTypeVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.phase.vo.TasksFlowVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PhaseTasksDAO {
  /**
   * Used only by the error paths of getTasksView and deleteTasks.
   */
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
  private DateUtil dateUtil = new DateUtil();
  public PhaseTasksDAO() {
  }

  //通过项目ID和阶段ID取阶段节点信息
  public ArrayList getPjTasks(DBManager dbm,String projectid,String phaseid) throws SQLException,Exception
  {
    ArrayList list = new ArrayList();
    TasksFlowVO tasksFlowVO = null;
    StringBuffer sql = new StringBuffer();
    // The subselects map the task's tstype (a workprocess classid) to its workprocess objectid,
    // then read that task's obj_workflow row for that object type to get the status name, type
    // name and start and finish dates; rows are ordered by the workflow start date.
    sql.append("select sp.projectid,sp.phaseid,sp.tsid,ts.tsname,(select statname from workprocess_stat where statid=ts.tsstat) tsstat ");
    sql.append(",(select tsname from ts_tstype where tstypeid=(select OBJECTID from workprocess where classid=ts.tstype)) otsname");
    sql.append(",(select OBJECTID from workprocess where classid=ts.tstype) tstypeid");
    sql.append(",(select startdate from obj_workflow where objectid=ts.tsid and OBJECTTYPE=(select OBJECTID from workprocess where classid=ts.tstype)) startdate");
    sql.append(",(select finishdate from obj_workflow where objectid=ts.tsid and OBJECTTYPE=(select OBJECTID from workprocess where classid=ts.tstype)) finishdate");
    sql.append(" from sc_phaselinktasks sp,ts_baseinfo ts");
    sql.append(" where sp.tsid=ts.tsid and sp.projectID="+toId(projectid)+" and sp.phaseid="+toId(phaseid)+" order by startdate");
    Iterator it=dbm.executeQueryVector3(sql.toString()).iterator();
    while (it.hasNext()) {
      tasksFlowVO = new TasksFlowVO();
      Hashtable ha=(Hashtable)it.next();
      // Row hashtables are read with uppercased column names; a column absent from a row makes get
      // return null and toString throw a NullPointerException.
      tasksFlowVO.projectID = Integer.parseInt(ha.get("projectID".toUpperCase()).toString());
      tasksFlowVO.phaseID = Integer.parseInt(ha.get("phaseID".toUpperCase()).toString());
      tasksFlowVO.tsID = Integer.parseInt(ha.get("tsID".toUpperCase()).toString());
      tasksFlowVO.tsname = ha.get("tsname".toUpperCase()).toString();
      tasksFlowVO.startdate = ha.get("startdate".toUpperCase()).toString();
      tasksFlowVO.enddate = ha.get("finishdate".toUpperCase()).toString();
      String otid = ha.get("tstypeid".toUpperCase()).toString();
      String stpname = "";
      String stpuname = "";
      //流程未完成时，取当前处理中的步骤名称及处理人
         if (tasksFlowVO.enddate.equals("")) {
        StringBuffer steplist = new StringBuffer();
        steplist.append("select distinct a.objecttype, a.objectid, a.wfid, a.flowname, a.startdate");
        steplist.append(" , b.wfstepid, b.stepname, b.startdate stepstart");
        steplist.append(" , b.steptype, b.stepid,b.userID");
        steplist.append(", NVL((select u.username from org_userinfo u where u.userid = b.userid), '') username");
        steplist.append(" from obj_workflow a, obj_wfstep b");
        // Selects the steps with STATUS=1 of the task's non-deleted workflow, matched on object
        // type, object id and wfid.
        steplist.append(" where a.delflag=0 and a.objecttype="+otid+" and a.objectid="+tasksFlowVO.tsID);
        steplist.append(" and b.objecttype=a.objecttype and b.objectid=a.objectid and b.wfid = a.wfid and b.STATUS=1");
        Iterator itsp = dbm.executeQueryVector3(steplist.toString()).iterator();
        while (itsp.hasNext()) {
            Hashtable stepha=(Hashtable)itsp.next();
            // Names and users are appended from the same row, so positions stay aligned; for
            // example, steps A by u1 and B by u2 give stepname "A,B" and stepusername "u1,u2".
            if (stpname.equals(""))
            {
              stpname = stepha.get("stepname".toUpperCase()).toString();
              stpuname = stepha.get("username".toUpperCase()).toString();
            }
            else
              {
                stpname =stpname+","+ stepha.get("stepname".toUpperCase()).toString();
                stpuname=stpuname+","+ stepha.get("username".toUpperCase()).toString();
              }
        }
        tasksFlowVO.stepname = stpname;
        tasksFlowVO.stepusername = stpuname;
      }
      list.add(tasksFlowVO);
    }
    return list;
  }

  //通过项目ID与阶段ID取该项目下其他阶段信息
  public ArrayList getPjPhases(DBManager dbm,String projectid,String phaseid) throws SQLException,Exception
  {
    ArrayList list = new ArrayList();
    PhaseVO phaseVO = null;
    StringBuffer sql = new StringBuffer();
    // Lists the project's non-deleted phases except the given one, keeping only those whose
    // SEQUENCEKEY is 8 characters long, in key order; a null status is read as 0.
    sql.append("select PHASENAME,PHASEID,nvl(PHASESTATUS,0) PHASESTATUS,REMARK from pj_phase where delflag=0");
    sql.append(" and length(SEQUENCEKEY)=8 and projectid="+toId(projectid)+" and phaseid!="+toId(phaseid)+" order by SEQUENCEKEY");
    Iterator it=dbm.executeQueryVector3(sql.toString()).iterator();
    while (it.hasNext()) {
      phaseVO = new PhaseVO();
      Hashtable ha=(Hashtable)it.next();
      phaseVO.phaseid=Integer.parseInt(ha.get("phaseID".toUpperCase()).toString());
      phaseVO.phasename=ha.get("PHASENAME".toUpperCase()).toString();
      phaseVO.phasestatus=Integer.parseInt(ha.get("PHASESTATUS".toUpperCase()).toString());
      phaseVO.remark=ha.get("REMARK".toUpperCase()).toString();
      list.add(phaseVO);
    }
    return list;
  }

  //无阶段切换流程时直接切换当前阶段，否则记录待切换的目标阶段
  public HashMap getPhasWorkFlow(DBManager dbm,String projectid,String phaseid,String topid) throws SQLException,Exception
  {
     HashMap map = new HashMap();
     ArrayList stringv = new ArrayList();
     // A flowid of 0 is treated as "no active phase-switch flow configured", which selects the
     // direct switch below.
     int flowid = dbm.executeQueryInt("select flowid from cfg_workflow where objecttype=21 and STATUS=1 and FLOWNAME='阶段切换'");
     if (flowid==0) {
       // Both updates go in one batch: the target phase becomes current with PHASESTATUS 1, and
       // every other phase of the project loses the current flag.
       stringv.add("update pj_phase set currentphase=1,PHASESTATUS=1 where delflag=0 and projectid="+toId(projectid)+" and phaseid="+toId(topid));
       stringv.add("update pj_phase set currentphase=0 where delflag=0 and projectid="+toId(projectid)+" and phaseid!="+toId(topid));
       dbm.executeBatch(stringv);
     }
     else {
       // The delete-then-insert keeps one pending (flag=0) target per project and phase, so asking
       // again replaces the earlier target instead of adding a second one.
       stringv.add("delete pj_tophase where projectid="+toId(projectid)+" and phaseid="+toId(phaseid)+" and flag=0");
       stringv.add("insert into  pj_tophase(projectID,phaseID,tophaseID,flag) values("+toId(projectid)+","+toId(phaseid)+","+toId(topid)+",0)");
       // The URL of step 1's input form lets the caller open the flow's first form.
       map.put("inputformurl",dbm.executeQueryString("select inputformurl from cfg_wfstep_form where stepid=1 and flowid="+flowid));
       dbm.executeBatch(stringv);
     }
     // The map always carries flowid; "0" tells the caller that the switch has already been
     // applied.
     map.put("flowid",String.valueOf(flowid));
     return map;
  }

  /**
   * Same pattern for deliverable submission: with no active flow, the phase is marked PHASESTATUS
   * 1 at once; a nonzero return tells the caller to start that flow.
   */
  public int getPhasWorkFlow2(DBManager dbm,String projectid,String phaseid) throws SQLException,Exception
  {
     int flowid = dbm.executeQueryInt("select flowid from cfg_workflow where objecttype=22 and STATUS=1 and FLOWNAME='交付物提交'");
     if (flowid==0) {
      dbm.update("update pj_phase set PHASESTATUS=1 where delflag=0 and projectid="+toId(projectid)+" and phaseid="+toId(phaseid));
     }
     return  flowid;
  }

  public int getPhasWorkFlow3(DBManager dbm,String projectid,String phaseid,String date) throws SQLException,Exception
  {
      int flowid = dbm.executeQueryInt("select flowid from cfg_workflow where objecttype=23 and STATUS=1 and FLOWNAME='里程碑完成'");
     if (flowid==0) {
      // With no flow, the single given date becomes both the actual start date and the actual end
      // date of the phase.
      dbm.update("update pj_phase set actualstartdate="+DateUtil.convertDate(date)+",acutalenddate="+DateUtil.convertDate(date)+" where delflag=0 and projectid="+toId(projectid)+" and phaseid="+toId(phaseid));
     }
     else {
       ArrayList stringv = new ArrayList();
       // Otherwise the date is staged per project and phase, replacing any earlier staged date,
       // for the flow to use.
       stringv.add("delete pj_tophaseactualdate where projectid="+toId(projectid)+" and phaseid="+toId(phaseid));
       stringv.add("insert into  pj_tophaseactualdate(projectID,phaseID,actualdate) values("+toId(projectid)+","+toId(phaseid)+","+DateUtil.convertDate(date)+")");
       dbm.executeBatch(stringv);
     }
     return  flowid;
  }

  public HashMap getPhasWorkFlowInfo(DBManager dbm,String projectid,String phaseid,String flagid) throws SQLException,Exception
  {
    // Maps flagid 21, 22 and 23 to the same flow names that the three getPhasWorkFlow methods
    // query, so callers can fetch the flow id and first form without side effects.
    String fname = "";
    if (flagid.equals("21"))
      fname = "阶段切换";
    else if (flagid.equals("22"))
      fname = "交付物提交";
    else if (flagid.equals("23"))
      fname = "里程碑完成";
    HashMap map = new HashMap();
    // flagid passes through toId here as well, so a non-numeric flag throws before the lookup.
    int flowid = dbm.executeQueryInt("select flowid from cfg_workflow where objecttype="+toId(flagid)+" and STATUS=1 and FLOWNAME='"+fname+"'");
    if (flowid!=0) {
      map.put("inputformurl",dbm.executeQueryString("select inputformurl from cfg_wfstep_form where stepid=1 and flowid="+flowid));
    }
    map.put("flowid",String.valueOf(flowid));
    return map;
  }

  public ArrayList getTasksView(DBManager dbm ) throws Exception {
   String sql = null;
   ArrayList list = new ArrayList();
   try {
         // Loads the task types for which an active workflow exists with OBJECTTYPE above 499.
         sql = "select * from ts_tstype where TSTYPEID in (select OBJECTTYPE from cfg_workflow where STATUS=1 and OBJECTTYPE>499)";
         Vector vector= dbm.executeQueryVector3(sql);
         Iterator itp=vector.iterator();
         while(itp.hasNext())
         {
             TSTypeVO vo = new TSTypeVO();
             Hashtable ha=(Hashtable)itp.next();
            vo.setFlag(Integer.parseInt(ha.get("flag".toUpperCase()).toString()));
             vo.setRemark(ha.get("remark".toUpperCase()).toString());
             vo.setTsaction(ha.get("tsaction".toUpperCase()).toString());
             vo.setTscode(ha.get("tscode".toUpperCase()).toString());
             vo.setTsname(ha.get("tsname".toUpperCase()).toString());
             vo.setTstypeid(Integer.parseInt(ha.get("tstypeid".toUpperCase()).toString()));
             vo.setStaction(ha.get("staction".toUpperCase()).toString());
             list.add( vo);
      }
   }
   catch (SQLException sqle) {
          // Both handlers log the SQL, then rethrow a new Exception that carries only the message.
          log.error("getTasksView() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" + sql);
          throw new Exception(sqle.getMessage());
        }
  catch (Exception ex) {
    log.error("getTasksView() [message]:" + ex.getMessage() + " [String]:" + ex.toString() + " [sql]:" + sql);
          throw new Exception(ex.getMessage());
        }
  return list;
 }

  public boolean deleteTasks(DBManager dbm, String projectid, String phaseid, String tasksid)
          throws Exception {
    StringBuffer strSql = new StringBuffer();
    try {
             // The task's workflow object type is resolved from its ts_baseinfo TSTYPE via
             // workprocess; all of the task's workflow rows are removed first, then its link to
             // this phase.
             dbm.delete("delete obj_workflow where objecttype=(select objectid from workprocess where CLASSID=(select TSTYPE from  ts_baseinfo where tsid="+toId(tasksid)+")) and objectid="+toId(tasksid));
             dbm.delete("delete sc_phaselinktasks where projectid="+toId(projectid)+" and phaseID="+toId(phaseid)+" and tsID="+toId(tasksid));
            return true;
          }  catch (Exception e) {
            log.info("Erroe occur while deleteTasks:sql String is:" + strSql.toString() +
                  " and Exception info is:" + e.toString());
            throw new Exception(e.getMessage());
          }

  }

  //为阶段指定节点
  public void insertPTask(DBManager dbm, String projectid, String phaseid, String tasksid)
          throws Exception {
    // Links a task to a phase; nothing here checks for an existing link.
    dbm.insert("insert into sc_phaselinktasks(projectID,phaseID,tsid) values("+toId(projectid)+","+toId(phaseid)+","+toId(tasksid)+")");
  }

  /**
   * Trims before parsing, so " 12 " yields 12; a non-numeric value throws NumberFormatException,
   * and null throws NullPointerException.
   */
  private static long toId(String value) {
    return Long.parseLong(value.trim());
  }

}
