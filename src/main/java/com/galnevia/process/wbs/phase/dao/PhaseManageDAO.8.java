package com.galnevia.process.wbs.phase.dao;

import com.galnevia.bpm.process.WFProductor;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.phase.vo.PhaseRelationVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PhaseManageDAO {
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());


  public void insertrelationinfo(DBManager dbm, PhaseRelationVO vo) throws Exception {
    StringBuffer sql = new StringBuffer();
    try {
      long relationid = (new UIDGenerator()).getNewID(dbm, "taskrelationid");
      Date date = Calendar.getInstance().getTime();
      sql
          .append("insert into tk_taskrelation(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,bufferdays,basestartdate,relatetype)values(").append(
              relationid).append(",").append(vo.getProjectid()).
          append(",").append(vo.getPrephaseid()).
          append(",").append(vo.getPreprojectid()).
          append(",").append(vo.getPhaseid()).
          append(",").append(vo.getProjectid()).
          append(",").append("0,").append(getDateSql(DateUtil.convertDateToString(date)) + "," + vo.getRelatetype() + ")");

      dbm.insert(sql.toString());
    } catch (SQLException e) {
      log.error("phaserelation() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("phaserelation() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }

  }

  public Map project(DBManager dbm, String id) throws Exception {
    StringBuffer sql = null;
    try {
      sql = new StringBuffer();
      sql.append("select projectname,type from pj_baseinfo where delflag=0 and projectID=").append(Long.parseLong(id.trim()));
      return dbm.executeQueryHashtable(sql.toString());
    } catch (SQLException e) {
      log.error("project() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("project() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
  }

  public void deleterelation(DBManager dbm, List list) throws Exception {
    StringBuffer sql = null;
    List l = new ArrayList();
    try {
      for (int i = 0; i < list.size(); i++) {
        sql = new StringBuffer();
        sql.append("delete  tk_taskrelation where taskrelationid=").append(list.get(i));
        l.add(sql.toString());
      }
      dbm.executeBatch(l);
    } catch (SQLException e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 发送消息
   */
  public void relationMsg(DBManager dbm, PhaseVO vo) throws Exception {
    ArrayList list = new ArrayList();
    try {
      StringBuffer buf = new StringBuffer();
      String projectName = dbm.executeQueryString("select projectname from pj_baseinfo where projectid='" +
          vo.projectid + "'");
      buf.append("select pretaskid,preprojectid,posttaskid,postprojectid,relatetype from tk_taskrelation where (relatetype=1 or relatetype=3)");
      buf.append(" and pretaskid=" + vo.phaseid + " and preprojectid=" +
                 vo.projectid);

      Vector relationVec = dbm.executeQueryVector3(buf.toString());
      String hreturndate = "";
      long posttaskid = 0;
      long postprojectid = 0;

      for (Iterator it = relationVec.iterator(); it.hasNext(); ) {
        hreturndate = "";
        Hashtable returndate = (Hashtable) it.next();
        posttaskid = Long.parseLong(returndate.get("posttaskid".toUpperCase()).toString());
        postprojectid = Long.parseLong(returndate.get("postprojectid".toUpperCase()).toString());
        long pretaskid=Long.parseLong(returndate.get("pretaskid".toUpperCase()).toString());
        long preprojectid=Long.parseLong(returndate.get("preprojectid".toUpperCase()).toString());
        int relatetype = Integer.parseInt(returndate.get("relatetype".toUpperCase()).toString());
        String planStartDate="";
        String actualstartdate="";
        Iterator phaseIt = dbm.executeQueryVector3("select planstartdate,actualstartdate from pj_phase where phaseid="+vo.phaseid).iterator();
        if(phaseIt.hasNext()){
          Hashtable h = (Hashtable) phaseIt.next();
          planStartDate=h.get("planstartdate".toUpperCase()).toString();
          actualstartdate=h.get("actualstartdate".toUpperCase()).toString();
          }
          //判断当前里程碑前置中是否有 实际日期
          if(vo.actualstartdate!=null&&!vo.actualstartdate.equals("")){
            //里程碑前置中的关系为<=时，如果该里程碑的子里程碑的实际开始日期不等于其父里程碑实际日期，则发送更正该里程碑子里程碑的实际开始日期到其父里程碑的实际开始日期
            if(relatetype==1){
                   if(actualstartdate==null||actualstartdate.equals("")){
                    relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.actualstartdate,
                                  0, vo.modifyperson, list);
                    relationMsgSql(dbm, postprojectid, 0, projectName,
                                   vo.phasename,
                                   vo.actualstartdate, 0, vo.modifyperson,
                                   list);
                  }else{
                    //如果父里程碑的实际开始日期不等于当前父里程碑的实际日期，即该里程碑的实际日期已更改，则发送
                  if(vo.actualstartdate!=actualstartdate){
                    relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                    projectName, vo.phasename,
                                    vo.actualstartdate,
                                    0, vo.modifyperson, list);
                    relationMsgSql(dbm, postprojectid, 0, projectName,
                                     vo.phasename,
                                     vo.actualstartdate, 0, vo.modifyperson,
                                     list);
                   }
                  }
               //继而判断当前里程碑实际日期是否大于计划日期
              hreturndate=dbm.executeQueryString("select planstartdate from tk_baseinfo where delflag=0 and projectid="+preprojectid+" and taskid="+pretaskid);
              if(hreturndate!=null&&!hreturndate.equals("")){
                Date date=new Date();
                Date date1=new Date();
                date=DateUtil.convertStringToDate(vo.actualstartdate+" 00:00:00");
                date1=DateUtil.convertStringToDate(hreturndate);
                if(date.getTime()>date1.getTime()){
                  relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.planstartdate,
                                  1, vo.modifyperson, list);
                  relationMsgSql(dbm, postprojectid, 0, projectName,
                                   vo.phasename,
                                   vo.planstartdate, 1, vo.modifyperson,
                                   list);

                }
             }
            }else{
              //判断该子里程碑的实际日期是否等于父里程碑的实际日期，如果该子里程碑的实际日期不等于父里程碑的实际日期 则发消息
            if(actualstartdate!=null&&!actualstartdate.equals("")){
              Date date=new Date();
              Date date1=new Date();
              date=DateUtil.convertStringToDate(vo.actualstartdate+" 00:00:00");
              date1=DateUtil.convertStringToDate(actualstartdate);
              if(date.getTime()!=date1.getTime()){
                if(relatetype==2){
                  relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.actualstartdate,
                                  0, vo.modifyperson, list);
                  relationMsgSql(dbm, postprojectid, 0, projectName,
                                   vo.phasename,
                                   vo.actualstartdate, 0, vo.modifyperson,
                                   list);
                }else{
                  relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.actualstartdate,
                                  0, vo.modifyperson, list);
                  relationMsgSql(dbm, postprojectid, posttaskid, projectName,
                                   vo.phasename,
                                   vo.actualstartdate, 0, vo.modifyperson,
                                   list);

                }
              }
          }else{
            relationMsgSql(dbm, vo.projectid, vo.phaseid,
                            projectName, vo.phasename,
                            vo.actualstartdate,
                            0, vo.modifyperson, list);
            relationMsgSql(dbm, postprojectid, posttaskid, projectName,
                             vo.phasename,
                             vo.actualstartdate, 0, vo.modifyperson,
                             list);
          }
             hreturndate = "";
          //查询后置对象的计划开始日期
          if(relatetype==2){
             hreturndate = dbm.executeQueryString(
                "select planstartdate from tk_baseinfo where delflag=0 and projectid=" +
                postprojectid + " and taskid=" + posttaskid);
          }else if(relatetype==3){
           hreturndate = dbm.executeQueryString(
              "select planstartdate from pj_phase where delflag=0 and projectid=" +
            postprojectid + " and phaseid=" + posttaskid);
          }
         if(hreturndate!=null&&!hreturndate.equals("")){
           Date d = new Date();
           Date d1 = new Date();
           d = DateUtil.convertStringToDate(vo.actualstartdate+" 00:00:00");
           d1 = DateUtil.convertStringToDate(hreturndate);
           if(d.getTime()>d1.getTime()){
            if(relatetype==2){
              relationMsgSql(dbm, vo.projectid, vo.phaseid,
                  projectName, vo.phasename,
                              vo.planstartdate, 1, vo.modifyperson,
                              list);
              relationMsgSql(dbm, postprojectid, 0, projectName,
                             vo.phasename, vo.planstartdate, 1, vo.modifyperson,
                             list);

            }else{
              relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                      projectName, vo.phasename,
                                      vo.planstartdate, 1, vo.modifyperson,
                                      list);
                      relationMsgSql(dbm, postprojectid, posttaskid, projectName,
                                     vo.phasename, vo.planstartdate, 1, vo.modifyperson,
                                     list);

            }
         }
       }
            }

          } else if(vo.planstartdate != null && !vo.planstartdate.equals("")){
            if(relatetype==1){
              //判断计划开始时间是否大于父里程碑的计划开始日期
               hreturndate=dbm.executeQueryString("select planstartdate from tk_baseinfo where delflag=0 and projectid="+postprojectid+" and taskid="+posttaskid);
              if(hreturndate!=null&&!hreturndate.equals("")){
                Date date=new Date();
                Date date1=new Date();
                date=DateUtil.convertStringToDate(vo.planstartdate+" 00:00:00");
                date1=DateUtil.convertStringToDate(hreturndate);
                if(date.getTime()>date1.getTime()){
                  relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.planstartdate,
                                  1, vo.modifyperson, list);
                  relationMsgSql(dbm, postprojectid, 0, projectName,
                                   vo.phasename,
                                   vo.planstartdate, 1, vo.modifyperson,
                                   list);

                }
              }
            }else{
            //查询后置对象的计划开始日期
               if(relatetype==2){
                  hreturndate = dbm.executeQueryString(
                     "select planstartdate from tk_baseinfo where delflag=0 and projectid=" +
                     postprojectid + " and taskid=" + posttaskid);
               }else if(relatetype==3){
                hreturndate = dbm.executeQueryString(
                   "select planstartdate from pj_phase where delflag=0 and projectid=" +
                 postprojectid + " and phaseid=" + posttaskid);
               }
              if(hreturndate!=null&&!hreturndate.equals("")){
                Date d = new Date();
                Date d1 = new Date();
                d = DateUtil.convertStringToDate(vo.planstartdate+" 00:00:00");
                d1 = DateUtil.convertStringToDate(hreturndate);
                if(d.getTime()>d1.getTime()){
                 if(relatetype==2){
                   relationMsgSql(dbm, vo.projectid, vo.phaseid,
                       projectName, vo.phasename,
                                   vo.planstartdate, 1, vo.modifyperson,
                                   list);
                   relationMsgSql(dbm, postprojectid, 0, projectName,
                                  vo.phasename, vo.planstartdate, 1, vo.modifyperson,
                                  list);

                 }else{
                   relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                           projectName, vo.phasename,
                                           vo.planstartdate, 1, vo.modifyperson,
                                           list);
                           relationMsgSql(dbm, postprojectid, posttaskid, projectName,
                                          vo.phasename, vo.planstartdate, 1, vo.modifyperson,
                                          list);

                 }
              }
            }
          }
         }
      }
      dbm.executeBatch(list);
    } catch (SQLException e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
  }

  public List relationMsgSql(DBManager dbm, long projectid, long taskid,
                             String projectName, String taskname,
                             String returndate, int type, int replayuserid,
                             List list) throws Exception {
    List l = new ArrayList();
    try {
      Hashtable h = new Hashtable();
      h.put("归属业务对象", projectName);
      h.put("里程碑", taskname);

      if (type == 1) {
        h.put("里程碑计划日期", returndate);
        l = new SystemMsgManager().addSystemMsg(dbm, replayuserid,
                                                "里程碑", 35, taskid, projectid, 0, 0, "0", h);
      }else{
        h.put("里程碑实际日期", returndate);
        l = new SystemMsgManager().addSystemMsg(dbm, replayuserid,
            "里程碑", 34, taskid, projectid, 0, 0, "0", h);
      }
      for (int i = 0; i < l.size(); i++) {
        list.add(l.get(i));
      }
    } catch (SQLException e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
    return l;
  }

  public List deleterelationMsgSql(DBManager dbm, long projectid, long taskid,
                                   int projecttype, List list) throws
      Exception {
    List l = new ArrayList();
    try {
      StringBuffer buf = new StringBuffer();
      buf.append("select taskrelationid from tk_taskrelation where ((relatetype=2 or relatetype=3)");
      buf.append(" and posttaskid=" + taskid + " and postprojectid=" + projectid + ") or ");
      buf.append(" (relatetype=1 and pretaskid=" + taskid +" and preprojectid="+projectid+")");

      Vector relationVec = dbm.executeQueryVector3(buf.toString());
      for (Iterator it = relationVec.iterator(); it.hasNext(); ) {
         StringBuffer sql=new StringBuffer();
        Hashtable returndate = (Hashtable)it.next();
        sql.append("delete tk_taskrelation where taskrelationid="+returndate.get("taskrelationid".toUpperCase()).toString());
        list.add(sql.toString());
      }

    } catch (SQLException e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
    return l;
  }

  public int delPhase(DBManager dbm, String projectid) {
    List sql_list = new ArrayList();
    StringBuffer del_task = null;
    StringBuffer del_phase = null;
    StringBuffer del_baseinfo = null;
    String ids = "";
    String types = "21,22,23,24";
    try {
        long pid = Long.parseLong(projectid.trim());
        del_phase = new StringBuffer();
        if(GlobalVariable.isNewWorkFlow()){
          List gatherSQL = new WFProductor("-1",dbm).delFlow(types,-1,"select phaseid from pj_phase where projectid="+pid);
          sql_list.addAll(gatherSQL);
        } else {
          del_phase.append("update obj_wfstep set status=3 where status=1 and objecttype in ("+types+") and objectid in (select phaseid from pj_phase where projectid=").append(
              pid).append(")");
          sql_list.add(del_phase.toString());
        }
        //删除项目下的里程碑对象
        del_task = new StringBuffer();
        del_task.append("delete from  pj_phase  ").append(" where projectid=").append(pid);
        sql_list.add(del_task.toString());
        //删除当前里程碑id
        del_baseinfo = new StringBuffer();
        del_baseinfo.append("update  pj_baseinfo set phaseid=0 ").append(
           " where projectid=").append(pid);
        sql_list.add(del_baseinfo.toString());
        //删除记工单中相对应的对象
        ids = getPhaseIds(dbm, projectid);
        for (int year = 1; year < 6; year++) {
          //重置子工作包的父工作包id
            String sbql2 = "update  phaseworkitem_15" + year + " set phaseid=\'\'" + " where projectid=" + pid +
                           " ";
            sql_list.add(sbql2);
          if(!"".equals(ids)){
            String sbql3 = "update  phaseworkitem_15" + year + " set parentworkitemid=\'\'" + " where projectid=" +
                           pid + " and parentworkitemid in( " + ids + ")";
            sql_list.add(sbql3);
          }
        }
      dbm.executeBatch(sql_list);
    } catch (Exception e) {
      log.error("delPjPhase() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql_list.toString());
    }
    return 1;
  }

  /**
   * 获取项目下的里程碑id，以逗号分隔
   */
  public String getPhaseIds(DBManager dbm, String projectid) {
    Vector v = new Vector();
    Hashtable h = new Hashtable();
    String rt_value = "";
    try {
      v = dbm.executeQueryVector3("select phaseid from pj_phase where delflag = 0 and phaseorstep=0 and projectid =" +
                                Long.parseLong(projectid.trim()));
      for (int i = 0; i < v.size(); i++) {
        h = (Hashtable) v.get(i);
        String id = h.get("PHASEID").toString();
        rt_value = rt_value + id + ",";
      }
    } catch (Exception e) {
      this.log.error("[message]:" + e.getMessage());
    }
    if (!"".equals(rt_value)) {
      int longth = rt_value.length();
      rt_value = rt_value.substring(0, longth - 1);
    }
    return rt_value;
  }

}
