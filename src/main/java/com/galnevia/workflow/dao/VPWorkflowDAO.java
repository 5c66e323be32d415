/*
 * Builds SQL text for the workflow tables and runs it through the supplied DBManager, in two
 * modes. Read methods run their query at once, log and swallow any failure, and return an empty
 * list or map, 0, -1, false or "" instead of null. Write methods (updateJoinStat, the crt* and
 * upt* methods) only append statements to the shared sqlbatch list. startBatch creates that list
 * and fixes the mdate timestamp, and endBatch hands every queued statement to dbm.executeBatch, so
 * calls must run in the order startBatch, writes, endBatch. Free text is passed through escape,
 * and numeric strings through number or numberList, before being spliced into SQL.
 */
package com.galnevia.workflow.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.workflow.inf.WorkFlowVO;
import com.galnevia.workflow.inf.WorkStepVO;
import com.galnevia.workflow.util.VPObjectUtil;
import com.galnevia.workflow.vo.VPNameList;
import com.galnevia.workflow.vo.WorkflowDept;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * @ClassName: VPWorkflowDAO
 * @Description: 操作流程事务处理的数据库操作类。
 * <p>
 */
public class VPWorkflowDAO {
  /**
   * One logger shared by all instances; read failures are reported here at debug, fatal or info
   * level and never rethrown, except in the two flow-status methods.
   */
  private static ILogger log =
      LoggerManager.getInstance().create(VPWorkflowDAO.class.getName());

  /**
   * Connection helper used by every query and by endBatch; the constructor stores it as given and
   * no method here replaces it.
   */
  private DBManager dbm;

  /**
   * Queue of SQL statements for the current batch, in the order the write methods were called. It
   * is null until startBatch runs, so any write method called earlier fails on add with a
   * NullPointerException.
   */
  private List sqlbatch;

  /**
   * Timestamp literal built once per batch by startBatch and reused as modifydate, and often as
   * start or finish date, by every write queued in that batch, so those rows all carry the same
   * time.
   */
  private String mdate;

  public VPWorkflowDAO(DBManager dbm) {
      this.dbm = dbm;
  }

  /**
   * 获取配置步骤的joincfg值
   *
   * @param flowId
   * @param stepId
   * @return
   */
  public int getJoinflag(int flowId,int stepId){

    // Reads the joincfg value configured in cfg_wfstep_pre for one step of one flow definition;
    // nothing about a running instance is consulted.
    StringBuffer sql = new StringBuffer();
    sql.append("select joincfg");
    sql.append(" from cfg_wfstep_pre a");
    sql.append(" where flowid="+flowId);
    sql.append(" and stepid="+stepId);

    log.debug(sql);
    try{
      return  dbm.executeQueryInt(sql.toString());
    }catch(Exception e){
      log.error(e.getMessage());
    }
    // Reached only when the query threw, so a failed lookup and a stored joincfg of 0 give the
    // caller the same answer.
    return 0;
  }

  /**
   * 统计指向该步骤且仍在执行的前置步骤数
   */
  public int getRuncount(int objectType, int objectId,int wfid,int flowId,int stepId){

    // Counts rows of this workflow instance whose stepid is a configured predecessor of stepId and
    // whose status is 1. count(stepid) counts rows, not steps: if predecessors 5 and 6 both lead
    // to 7, and step 5 has one status-1 row while step 6 has two, the result is 3.
    StringBuffer sql = new StringBuffer();
    sql.append("select count(stepid)");
    sql.append(" from obj_wfstep a");
    sql.append(" where objecttype = ").append(objectType);
    sql.append(" and objectid = ").append(objectId);
    sql.append(" and wfid="+wfid);
    // The predecessor set is every cfg_wfstep_next row of the flow whose nextstep matches stepId;
    // nextstep is compared against a quoted literal, and getFinishcount and getTotalcount use the
    // same subquery.
    sql.append(" and stepid in (select stepid from cfg_wfstep_next where flowid = "+flowId+" and nextstep='"+stepId+"')");
    sql.append(" and status = 1");

    log.debug(sql);
    try{
      return  dbm.executeQueryInt(sql.toString());
    }catch(Exception e){
      log.error(e.getMessage());
    }
    return 0;
  }


  /**
   *
   * 统计指向该步骤的已完成前置步骤数.
   *
   * @param objectType
   * @param objectId
   * @return
   */
  public int getFinishcount(int objectType, int objectId,int wfid,int flowId,int stepId){

    // First step: read the step's jointype. Its value decides which date of the marker row the
    // finished predecessors are measured against.
    StringBuffer where = new StringBuffer();
    where.append("select b.jointype from cfg_wfstep_pre b where b.flowid =" +
                 flowId + " and b.stepid=" +
                 stepId);

    // finishdate is the default and stays in force when jointype is anything but 1 or when the
    // lookup throws; only jointype 1 switches the comparison to the marker's startdate.
    String datetype = "finishdate";
    try {
        if (dbm.executeQueryInt(where.toString()) ==1)
           datetype = "startdate";
    }
    catch (Exception e) {
        log.error(e.getMessage());
    }

    // Counts distinct predecessor steps, not rows, so a predecessor finished several times in this
    // instance still adds only 1 to the result.
    StringBuffer sql = new StringBuffer();
    sql.append("select count(distinct stepid)");
    sql.append(" from obj_wfstep a");
    sql.append(" where objecttype = ").append(objectType);
    sql.append(" and objectid = ").append(objectId);
    sql.append(" and wfid="+wfid);
    sql.append(" and stepid in (select stepid from cfg_wfstep_next where flowid = "+
               flowId + " and nextstep='"+stepId+"')");
    // The marker is the status-2 row of the same object with wfid -3, modifyperson -3, wfstepid
    // equal to this instance's wfid and stepid equal to stepId; updateJoinStat is what closes such
    // a row and stamps its finishdate. A predecessor row qualifies when it started after the
    // marker's chosen date, when it finished at exactly the marker's finishdate, or when no marker
    // exists at all. Example: marker finishdate T, predecessor rows started at T-1 and T+1: only
    // the second qualifies, unless the first finished exactly at T.
    sql.append(" and (startdate > (select b." + datetype +
               " from obj_wfstep b where b.objecttype=a.objecttype and b.objectid=a.objectid and b.wfid=-3 and b.wfstepid=" +
               wfid + " and b.modifyperson = -3 and b.status=2 and b.stepid=" +
               stepId + ")");
    sql.append(" or finishdate = (select b.finishdate from obj_wfstep b where b.objecttype=a.objecttype and b.objectid=a.objectid and b.wfid=-3 and b.wfstepid=" +
               wfid + " and b.modifyperson = -3 and b.status=2 and b.stepid=" +
               stepId + ")");
    // With no marker row present, the date tests drop out and every status-2 predecessor row of
    // the instance qualifies.
    sql.append(" or not exists(select c.finishdate from obj_wfstep c where c.objecttype=a.objecttype and c.objectid=a.objectid and c.wfid=-3 and c.wfstepid=" +
               wfid + " and c.modifyperson = -3 and c.status=2 and c.stepid=" +
               stepId + "))");
    // Only closed (status 2) predecessor rows count, and the not-exists clause below drops any
    // step that still has a status-1 row sharing its refwfstepid, or having refwfstepid 0, so a
    // step reopened in the same group is not treated as finished.
    sql.append(" and status = 2");

    /**
     * 需要判断该水口是否有步骤存在即未完成。
     */
    sql.append(" and not exists(select d.wfstepid from obj_wfstep d where d.objecttype=a.objecttype and d.objectid=a.objectid and d.wfid=a.wfid and d.stepid = a.stepid and (d.refwfstepid=a.refwfstepid or d.refwfstepid=0) and d.status = 1)");


    log.debug(sql);
    try{
      return  dbm.executeQueryInt(sql.toString());
    }catch(Exception e){
      log.error(e.getMessage());
    }
    return 0;
  }

  /**
   * getTotalcount
   * 统计指向该步骤的前置步骤总数.
   *
   * @param objectType
   * @param objectId
   * @return
   */
  public int getTotalcount(int objectType, int objectId,int wfid,int flowId,int stepId){

    // Counts the configured edges into stepId from cfg_wfstep_next alone, so the result depends
    // only on flowId and stepId; it is the same predecessor set that getRuncount and
    // getFinishcount measure against instance rows.
    StringBuffer sql = new StringBuffer();
    sql.append("select count(stepid)");
    sql.append(" from cfg_wfstep_next where flowid = " + flowId + " and nextstep='" + stepId +"'");

    log.debug(sql);
    try{
      return  dbm.executeQueryInt(sql.toString());
    }catch(Exception e){
      log.error(e.getMessage());
    }
    return 0;
  }
  /**
   * 获取更新状态的sql
   *
   * @param objectType
   * @param objectId
   * @return
   */
  public String updateJoinStat(int  objectType,  int  objectId,  int  wfStepId,
                             int  oper) throws  Exception  {

    // Queues, and also returns, an update that closes the join marker row (wfid -3, modifyperson
    // -3) for the given wfstepid and oper, which is the row getFinishcount compares dates against.
    // It needs startBatch first, and nothing changes in the database until endBatch.
    StringBuffer sql = new StringBuffer();


    // The date is computed fresh here rather than taken from mdate, so it can be later than the
    // timestamp shared by the other statements of the same batch.
    sql.append("update obj_wfstep set finishdate=").append(DateUtil.convertDate(DateUtil.getToday().getTime()));
    sql.append(", status=2");
    sql.append(" where objecttype=").append(objectType);
    sql.append(" and objectid = ").append(objectId);
    sql.append(" and wfid = -3");
    sql.append(" and wfstepid=").append(wfStepId);
    sql.append(" and modifyperson = -3");
    // oper is matched as a quoted text literal of the int, for example '3'.
    sql.append(" and oper='").append(oper).append("'");

    sqlbatch.add(sql.toString());
    return  sql.toString();
  }
  /**
   *
   * @param objectType
   * @param objectId
   * @return
   */
  public  List  getUsableList(int  objectType,  int  objectId)  {
      // Lists flow definitions for objectType that may still be started on this object: enabled
      // (status 1), not deleted, and not excluded by the two not-exists clauses or the condition
      // filters below. Rows are ordered by flowname.
      AbstractList  elements  =  null;

      try {
          StringBuffer  sql  =  new  StringBuffer();
          sql.append("select distinct flowid, flowname, description, departmentid, repeat");
          sql.append(" from cfg_workflow a");
          sql.append(" where objecttype = ").append(objectType);
          sql.append(" and delflag = 0");
          sql.append(" and status = 1");
          // First exclusion: the object already has a non-deleted instance of this flow and the
          // flow's repeat flag is 0. A flow with repeat 1 can be offered again once its earlier
          // instance is no longer status 1.
          sql.append(" and not exists");
          sql.append(" (select distinct b.flowid from obj_workflow b");
          sql.append(" where b.objecttype = a.objecttype");
          sql.append(" and b.objectid = ").append(objectId);
          sql.append(" and b.flowid = a.flowid");
          sql.append(" and b.delflag = 0");
          sql.append(" and a.repeat = 0)");
          // Second exclusion: the object has any non-deleted status-1 instance of any flow, in
          // which case the result is empty whatever the flow.
          sql.append(" and not exists");
          sql.append(" (select distinct b.flowid from obj_workflow b");
          sql.append(" where b.objecttype = a.objecttype");
          sql.append(" and b.objectid = ").append(objectId);
          sql.append(" and b.delflag = 0");
          sql.append(" and b.status = 1)");
          // For each kind (condtype 0 type, 1 stat, 2 flag) that VPObjectUtil reports the object
          // type has, a flow is kept only when it has a cfg_workflow_cond row of that kind whose
          // typeid is in the list VPObjectUtil supplies. A flow with no condition rows of a
          // required kind is therefore dropped.
          if(VPObjectUtil.hasType(objectType)){
            sql.append(" and exists (select distinct c.flowid from cfg_workflow_cond c where c.flowid = a.flowid and c.condtype=0 and c.typeid in (").append(VPObjectUtil.getType(objectType, objectId)).append(")");
            sql.append(")");
          }
          if(VPObjectUtil.hasStat(objectType)){
            sql.append(" and exists (select distinct d.flowid from cfg_workflow_cond d where d.flowid = a.flowid and d.condtype=1 and d.typeid in (").append(VPObjectUtil.getStat(objectType, objectId)).append(")");
            sql.append(")");
          }
          if(VPObjectUtil.hasFlag(objectType)){
            sql.append(" and exists (select distinct e.flowid from cfg_workflow_cond e where e.flowid = a.flowid and e.condtype=2 and e.typeid in (").append(VPObjectUtil.getFlag(objectType, objectId)).append(")");
            sql.append(")");
          }
          sql.append(" order by flowname");

          log.debug(sql);
          // executeQueryVector3 yields one Hashtable per row; other methods here read its keys in
          // upper case, such as "ID" or "WFSTEPID".
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      // Any failure above leaves elements null, so callers receive an empty list rather than null;
      // the same fallback closes every list query in this class.
      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   * @param objectType
   * @param objectId
   * @return
   */
  public  List  getObjectDept(int  objectType,  int  objectId)  {
      // 对象类型41不查询部门信息
      if(objectType  ==  41){
        return  new  ArrayList();
      }
      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // Reads the object's projectid, the project's department from pj_baseinfo, and the
          // department column VPObjectUtil names for this type. NVL turns a missing project or
          // department into '0'. Table name, id column and department column all come from
          // VPObjectUtil, and the chosen table must have a projectid column for the query to run.
          sql.append("select distinct NVL(a.projectid, '0') projectid, NVL((select b.departmentid from pj_baseinfo b where b.projectid = a.projectid), '0') departmentid, ").append(VPObjectUtil.getDeptIDName(objectType));
          sql.append(" from ").append(VPObjectUtil.getTableName(objectType)).append(" a");
          sql.append(" where a.").append(VPObjectUtil.getIDName(objectType)).append(" = ").append(objectId);
          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param departmentId
   * @return
   */
  public  List  getDeptRole(int  departmentId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // Users holding a role in the department through dpt_departmentaccess, skipping deleted
          // users, deleted roles and roles whose NamedRole is non-zero. The columns ROLEID,
          // USERID, USERNAME and ROLENAME are the same ones the other role queries produce.
          sql.append("select distinct a.RoleID, a.userid, b.username, c.rolename");
          sql.append(" from dpt_departmentaccess a, org_userinfo b, org_role c");
          sql.append(" where a.departmentid = ").append(departmentId);
          sql.append(" and b.userid = a.userid and b.delflag = 0");
          sql.append(" and c.roleid = a.roleid and c.delflag = 0");
          sql.append(" and c.NamedRole = 0");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param objectId
   * @param objectType
   * @return
   */
  public  List  getFlowRole(int  objectType,  int  objectId, int wfId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // The instance's initiator, presented as a role row: the role id and role name are
          // literals rather than org_role data, aliased to the same keys as getDeptRole so the
          // rows have identical shape.
          sql.append("select distinct a.initperson USERID, b.username, '-2012' ROLEID, '流程发起者' ROLENAME");
          sql.append(" from obj_workflow a, org_userinfo b");
          sql.append(" where a.objecttype = ").append(objectType).append(" and a.objectid=").append(objectId);
          sql.append(" and a.wfid=").append(wfId);
          sql.append(" and b.userid = a.initperson and b.delflag = 0");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param objectId
   * @param objectType
   * @return
   */
  public  List  getStartFlowRole(int  objectType,  int  objectId, String userId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          sql.append("select distinct b.userid USERID, b.username, '-2012' ROLEID, '流程发起者' ROLENAME");
          sql.append(" from org_userinfo b");
          sql.append(" where ");
          // number turns userId into a plain integer literal; a non-numeric or null userId throws
          // inside the try and ends as an empty list.
          sql.append(" b.userid = ").append(number(userId)).append(" and b.delflag = 0");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param objectType
   * @param taskId
   * @return
   */
  public  List  getObjRole(int  objectType,  int  taskId)  {
      // 仅任务对象(31)有任务创建者角色
      if(objectType  !=  31){
        return  new  ArrayList();
      }
      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // The task creator from tk_baseinfo, with a fixed literal role id and name in the shared
          // role-row shape.
          sql.append("select distinct a.creator USERID, b.username, '-2013' ROLEID, '任务创建者' ROLENAME");
          sql.append(" from tk_baseinfo a, org_userinfo b");
          sql.append(" where a.taskid = ").append(taskId);
          sql.append(" and b.userid = a.creator and b.delflag = 0");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param projectId
   * @return
   */
  public  List  getProjectRole(int  projectId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          sql.append("select distinct a.RoleID, a.userid, b.username, c.rolename");
          sql.append(" from pj_projectaccess a, org_userinfo b, org_role c");
          sql.append(" where a.projectid = ").append(projectId);
          sql.append(" and b.userid = a.userid and b.delflag = 0");
          sql.append(" and c.roleid = a.roleid and c.delflag = 0");
          sql.append(" and c.NamedRole = 0");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param contractId
   * @return
   */
  public  List  getContractRole(int  contractId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          sql.append("select distinct a.RoleID, a.userid, b.username, c.rolename");
          sql.append(" from fin_contractaccess a, org_userinfo b, org_role c");
          sql.append(" where a.contractid = ").append(contractId);
          sql.append(" and b.userid = a.userid and b.delflag = 0");
          sql.append(" and c.roleid = a.roleid and c.delflag = 0");
          sql.append(" and c.NamedRole = 0");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @return
   */
  public  HashMap  getAllDept()  {

      // Builds a map from department id (as a String) to WorkflowDept for every non-deleted
      // department, with the parent id kept as a string so callers can walk up the tree.
      HashMap elements  =  new HashMap();

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          sql.append("select departmentid ID, SuperiorDepartmentID PARENTID, DepartmentName NAME");
          sql.append(" from dpt_department");
          sql.append(" where delFlag = 0");

          log.debug(sql);
          List l  =  dbm.executeQueryVector3(sql.toString());
          // On a failure part-way through the loop, the map is still returned and holds the
          // departments read before the failure.
          for(int i = 0; i < l.size(); i++){
              Hashtable ht =  (Hashtable)l.get(i);
              WorkflowDept dept = new WorkflowDept();
              dept.id = ht.get("ID").toString();
              dept.name = ht.get("NAME").toString();
              dept.parentid = ht.get("PARENTID").toString();

              // Departments are keyed by id, so a repeated id keeps the last row read.
              elements.put(dept.id, dept);
          }

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      return  elements;
  }

  /**
   *
   *
   * @param wfId
   * @return
   */
  public  List  getFlowObjectInfo(int  wfId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // The object type, object id and flow definition behind one workflow instance; distinct
          // collapses duplicate rows.
          sql.append("select distinct objecttype, objectid, flowid");
          sql.append(" from obj_workflow a");
          sql.append(" where a.wfid = ").append(wfId);

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param wfId
   * @param wfStepId
   * @return
   */
  public  List  getFlowObjectInfo(int  wfId, int wfStepId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // Same lookup, narrowed to one step instance and adding its stepid; an empty list means
          // the wfstepid does not belong to that instance.
          sql.append("select distinct a.objecttype, a.objectid, a.flowid, b.stepid");
          sql.append(" from obj_workflow a, obj_wfstep b");
          sql.append(" where a.wfid = ").append(wfId);
          sql.append(" and b.objecttype = a.objecttype");
          sql.append(" and b.objectid = a.objectid");
          sql.append(" and b.wfid = a.wfid");
          sql.append(" and b.wfstepid = ").append(wfStepId);

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param flowId
   * @return
   */
  public  List  getStepUserList(int  flowId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // Configured handlers of every step in the flow definition (from cfg_wfstep_user), with
          // each step's name and code joined from cfg_wfstep.
          sql.append("select distinct a.stepid, a.initusertype, a.inituserid, a.inituserflag, a.lastuserflag, c.stepname, c.stepcode");
          sql.append(" from cfg_wfstep_user a, cfg_wfstep c");
          sql.append(" where a.flowid = ").append(flowId);
          sql.append(" and c.flowid = a.flowid");
          sql.append(" and c.stepid = a.stepid");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param flowId
   * @return
   */
  public  List  getCondSQL(int  flowId)  {
      // Runs the query straight away and returns the rows; it lists condtype 1 conditions
      // (condcode and handler class) for the object type or types of this flow definition.
      StringBuffer sql  =  new  StringBuffer();
      sql.append("select condcode, classname");
      sql.append(" from cfg_wfstep_cond a");
      sql.append(" where objecttype in (select objecttype from cfg_workflow where flowid=").append(flowId).append(")");
      sql.append(" and condtype=1");

      log.debug(sql);
      AbstractList  elements  =  null;
      try  {
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null){
          elements  =  new  ArrayList();
      }
      return  elements;
  }

  /**
   *
   *
   * @param flowId
   * @return
   */
  public  List  getFuncSQL(int  flowId)  {
      // Same pattern as getCondSQL, for functype 1 entries of cfg_wfstep_func.
      StringBuffer sql  =  new  StringBuffer();
      sql.append("select funccode, classname");
      sql.append(" from cfg_wfstep_func a");
      sql.append(" where objecttype in (select objecttype from cfg_workflow where flowid=").append(flowId).append(")");
      sql.append(" and functype=1");

      log.debug(sql);
      AbstractList  elements  =  null;
      try  {
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null){
          elements  =  new  ArrayList();
      }
      return  elements;
  }

  /**
   *
   *
   * @param flowId
   * @return
   */
  public  List  getVStepSQL(int  flowId)  {
      StringBuffer sql  =  new  StringBuffer();
      // Returns one row per outgoing edge of every step of type 9 or 10 in the flow, so a step
      // with three next steps appears three times.
      sql.append("select a.stepid, b.nextstep, a.steptype");
      sql.append(" from cfg_wfstep a, cfg_wfstep_next b");
      sql.append(" where a.flowid=").append(flowId);
      sql.append(" and a.steptype in (9,10)");
      sql.append(" and b.flowid = a.flowid and b.stepid = a.stepid");

      log.debug(sql);
      AbstractList  elements  =  null;
      try  {
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null){
          elements  =  new  ArrayList();
      }
      return  elements;
  }

  /**
   *
   *
   * @param flowId
   * @param stepId
   * @return
   */
  public  List  getNextStepList(int  flowId, int stepId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // Outgoing edges of one configured step, in seqencekey order; condcode carries the
          // condition that guards each edge.
          sql.append("select distinct nexttype, seqencekey, condcode, nextstep");
          sql.append(" from cfg_wfstep_next a");
          sql.append(" where a.flowid = ").append(flowId);
          sql.append(" and a.stepid = ").append(stepId);
          sql.append(" order by a.seqencekey");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param flowId
   * @param stepId
   * @return
   */
  public  List  getPostStepList(int  flowId, int stepId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // Post-step actions joined with their condition class. The inner join drops any post row
          // whose condcode has no cfg_wfstep_cond entry, and rows come sorted by condcode, then
          // seqencekey.
          sql.append("select distinct a.condcode, a.seqencekey, a.funccode, a.funcpara, b.condtype, b.classname");
          sql.append(" from cfg_wfstep_post a, cfg_wfstep_cond b");
          sql.append(" where a.flowid = ").append(flowId);
          sql.append(" and a.stepid = ").append(stepId);
          sql.append(" and b.condcode=a.condcode");
          sql.append(" order by a.condcode, a.seqencekey");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param objectType
   * @param objectId
   * @param wfId
   * @return
   */
  public  List  getFlowStepUserList(int  objectType, int objectId, int wfId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // First half: handler rows stored under this instance's wfid, with step names resolved
          // through that instance's flow definition.
          sql.append("select distinct a.stepid, a.userid, b.username, c.stepname, a.modifydate");
          sql.append(" from obj_wfstep_exp a, org_userinfo b, cfg_wfstep c");
          sql.append(" where a.objecttype = ").append(objectType);
          sql.append(" and a.objectid = ").append(objectId);
          sql.append(" and a.wfid in (").append(wfId).append(")");
          sql.append(" and b.userid = a.userid");
          sql.append(" and c.flowid = (select distinct o.flowid from obj_workflow o where o.wfid = a.wfid)");
          sql.append(" and c.stepid = a.stepid");

          // union all keeps duplicates, so a handler present in both halves is listed twice.
          sql.append(" union all ");

          sql.append("select distinct a.stepid, a.userid, b.username, c.stepname, a.modifydate");
          sql.append(" from obj_wfstep_exp a, org_userinfo b, cfg_wfstep c");
          sql.append(" where a.objecttype = ").append(objectType);
          sql.append(" and a.objectid = ").append(objectId);
          sql.append(" and a.wfid in (-2)");
          sql.append(" and b.userid = a.userid");
          // Second half: rows held under wfid -2 for the object. Their step names come from the
          // flow of the object's status-1 instance, so these rows join to nothing when no instance
          // is running.
          sql.append(" and c.flowid = (select distinct o.flowid from obj_workflow o where o.objecttype = a.objecttype and o.objectid=a.objectid and o.status=1)");
          sql.append(" and c.stepid = a.stepid");

          // The ordering applies to the combined result, interleaving both halves by modifydate.
          sql.append(" order by modifydate");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }


  /**
   *
   *
   * @param objectId
   * @return
   */
  public  List  getFlowList(int  objectType, int objectId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // All non-deleted instances on the object, newest start first. The initiator's name is
          // blank when the user is deleted or missing, while the raw id is still returned as
          // USERID.
          sql.append("select distinct a.wfid, a.flowid, a.flowname, a.status, a.startdate, a.finishdate");
          sql.append(" , NVL((select b.username from org_userinfo b where b.userid = a.initperson and b.delflag = 0), '') username");
          sql.append(", a.initperson userid");
          sql.append(" from obj_workflow a");
          sql.append(" where a.objecttype = ").append(objectType);
          sql.append(" and a.objectid = ").append(objectId);
          sql.append(" and a.delflag = 0");
          sql.append(" order by a.startdate DESC");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param objectId
   * @param wfId
   * @return
   */
  public  List  getFlowStepList(int  objectType, int objectId, int wfId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // Every step row of one instance with its flow and step codes. WFSTEPID is replaced by
          // refwfstepid when that id names a row of the same instance, and ORIWFSTEPID keeps the
          // row's own id. Example: a row with wfstepid 12 and refwfstepid 10 gives WFSTEPID 10 and
          // ORIWFSTEPID 12; with refwfstepid 0 there is no match, so both are 12.
          sql.append("select distinct a.stepid, a.stepname, a.steptype, a.startdate, a.finishdate");
          sql.append(" , a.status, a.oper, a.modifydate, a.wfstepid oriwfstepid, a.userid");
          sql.append(" , NVL((select b.username from org_userinfo b where b.userid = a.userid and b.delflag = 0), '') username");
          sql.append(" , NVL((select c.wfstepid from obj_wfstep c where c.wfstepid=a.refwfstepid and c.objecttype=a.objecttype and c.objectid=a.objectid and c.wfid=a.wfid), a.wfstepid) wfstepid");
          // STEPCODE and FLOWCODE become '' when the configuration rows are gone, instead of
          // removing the step row.
          sql.append(", NVL((select w.stepcode from cfg_wfstep w where w.stepid=a.stepid and w.flowid=aw.flowid), '') STEPCODE");
          sql.append(", NVL((select wf.flowcode from cfg_workflow wf where wf.flowid=aw.flowid), '') FLOWCODE");
          sql.append(" from obj_wfstep a, obj_workflow aw");
          sql.append(" where a.objecttype = ").append(objectType);
          sql.append(" and a.objectid = ").append(objectId);
          sql.append(" and a.wfid = ").append(wfId);
          sql.append(" and aw.objecttype = a.objecttype and aw.objectid = a.objectid and aw.wfid = a.wfid");
          sql.append(" order by a.modifydate, a.stepid, a.stepname");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  public int getHisStepID(int  objectType, int objectId, int wfId,int wfStepId)  {
    // -1 is returned when no earlier finished row exists or when the query fails.
    int historyWfStepId = -1;
      try  {
          StringBuffer  sql  =  new  StringBuffer();
          sql.append("select distinct a.wfstepid, a.finishdate");
          sql.append(" from obj_wfstep a");
          sql.append(" where a.objecttype = ").append(objectType);
          sql.append(" and a.objectid = ").append(objectId);
          sql.append(" and a.wfid = ").append(wfId);
          sql.append(" and a.status=2");
          sql.append(" and (oper not like '将步骤处理人更改为%' or oper is null)"); //排除更改处理人产生的步骤记录
          // Finds closed rows of the same configured step as wfStepId in this instance and skips
          // rows whose oper starts with the handler-change text. The newest finishdate wins, and
          // wfStepId itself is a candidate if it is already closed.
          sql.append(" and stepid=(select distinct b.stepid from obj_wfstep b where b.objecttype=a.objecttype and b.objectid=a.objectid and b.wfid=a.wfid and b.wfstepid="+wfStepId+")");
          sql.append(" order by a.finishdate desc");

          log.debug(sql);
          Vector  elements  = dbm.executeQueryVector3(sql.toString());
          // Only the first row is read. Example: rows 31 and 38 of the same step, with 38 finished
          // later, give 38.
          if(elements.size()>0)
             historyWfStepId = Integer.parseInt(((Hashtable)elements.get(0)).get("WFSTEPID").toString());
      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      return  historyWfStepId;
  }

  /**
   *
   *
   * @param objectId
   * @param wfId
   * @return
   */
  public  List  getFlowStepInfoList(int  objectType, int objectId, int wfId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // Steps of one instance joined with their remark rows. The inner join leaves out steps
          // without a remark, and a step with several remarks appears once per remark, sorted by
          // stepid, then newest finishdate first.
          sql.append("select distinct a.stepid, a.stepname, a.steptype, a.startdate, a.finishdate");
          sql.append(" , a.status, a.oper, a.modifydate");
          sql.append(" , NVL((select b.username from org_userinfo b where b.userid = a.userid and b.delflag = 0), '') username");
          sql.append(" , NVL((select c.wfstepid from obj_wfstep c where c.wfstepid=a.refwfstepid and c.objecttype=a.objecttype and c.objectid=a.objectid and c.wfid=a.wfid), a.wfstepid) wfstepid");
          // USID is the remark's own wfstepid, kept beside WFSTEPID, which may have been replaced
          // by refwfstepid as in getFlowStepList.
          sql.append(" , r.operresult, r.remark, r.wfstepid USID");
          // operresult is looked up as a user id to give OPERRESULTNAME, which is blank when it
          // matches no live user.
          sql.append(" , NVL((select ou.username from org_userinfo ou where ou.userid = r.operresult and ou.delflag = 0), '') operresultname");
          sql.append(" from obj_wfstep a, obj_wfstep_remark r");
          sql.append(" where a.objecttype = ").append(objectType);
          sql.append(" and a.objectid = ").append(objectId);
          sql.append(" and a.wfid = ").append(wfId);
          sql.append(" and r.objecttype = a.objecttype");
          sql.append(" and r.objectid = a.objectid");
          sql.append(" and r.wfid = a.wfid");
          sql.append(" and r.wfstepid = a.wfstepid");
          sql.append(" order by a.stepid, a.finishdate DESC");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   *
   *
   * @param objectId
   * @param wfId
   * @return
   */
  public  List  getFlowStepFileList(int  objectType, int objectId, int wfId)  {

      AbstractList  elements  =  null;

      try  {
          StringBuffer  sql  =  new  StringBuffer();
          // File records attached to any step of the instance, oldest upload first; each row's
          // wfstepid says which step it belongs to.
          sql.append("select distinct a.originalFileName, a.remark, a.UploadTime, a.UploadUser, a.fileinfoid");
          sql.append(" , a.FileVersion, a.FileTypeID, a.url");
          sql.append(" , a.wfstepid");
          sql.append(" , a.parentpath, a.filesize");
          sql.append(" from obj_wfstep_fileinfo a");
          sql.append(" where a.objecttype = ").append(objectType);
          sql.append(" and a.objectid = ").append(objectId);
          sql.append(" and a.wfid = ").append(wfId);
          sql.append(" order by a.UploadTime, a.originalFileName");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   * 获得配置步骤的后续人员信息
   *
   * @param objectType
   * @param objectId
   * @param wfId
   * @param stepId
   * @return
   */
  public List getStepUser(int objectType, int objectId, int wfId, int stepId){
      // Returns VPNameList entries: id is the stepid and name is the user id as a string, in
      // modifydate order. On an exception the entries gathered so far are returned and the stack
      // trace is printed.
      List result = new ArrayList();
      try {
          StringBuffer sql = new StringBuffer();
          // Takes this instance's rows only when wfId is positive, plus all of the object's wfid
          // -2 rows; with wfId 0 only the -2 rows come back.
          sql.append("select stepid, userid, modifydate from obj_wfstep_exp ")
             .append(" where objecttype=").append(objectType).append(" and objectid=").append(objectId)
             .append(" and (")
             .append(" (wfid > 0 and wfid=").append(wfId).append(")").append(" or (wfid = -2)").append(")")
             .append(" order by modifydate");
          List resultset = dbm.executeQueryVector3(sql.toString());

          for(int i=0; i<resultset.size(); i++){
            Hashtable ht = (Hashtable)resultset.get(i);
            VPNameList vpnamelist = new VPNameList();
            vpnamelist.id = Integer.parseInt(ht.get("STEPID").toString());
            vpnamelist.name = ht.get("USERID").toString();
            result.add(vpnamelist);
          }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return result;
  }

  /**
   * 是否存在进行中的流程
   *
   * @param objectType
   * @param objectId
   * @param flowId
   * @return
   */
  public boolean existFlow(int objectType, int objectId, int flowId){
    // True when the object has at least one non-deleted status-1 instance of the given flow
    // definition; a failed query reads as false.
    boolean result = false;
      try {
          StringBuffer sql = new StringBuffer();
          sql.append("select count(wfid) from obj_workflow ")
             .append(" where objecttype=").append(objectType).append(" and objectid=").append(objectId)
             .append(" and flowid=").append(flowId)
             .append(" and delflag=0").append(" and status=1");

          result = dbm.executeQueryInt(sql.toString()) > 0;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return result;
  }

  /**
   * 启动批更新
   */
  public void startBatch(){
    // Must precede every write method. It discards any statements queued since the last
    // startBatch, whether or not endBatch ran.
    sqlbatch = new ArrayList();
      try {
        // If date formatting throws, mdate keeps its previous value, which is null before the
        // first batch.
        mdate = DateUtil.convertDate(DateUtil.getToday().getTime());
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * 结束批更新
   * @throws Exception
   */
  public void endBatch() throws Exception{
    // Runs the queued statements in insertion order. Many of them depend on that order, such as
    // the delete before the update in uptWorkFlowStepInfo and the remark insert before the close
    // in uptUndoWorkFlowStep. sqlbatch is not replaced here; only startBatch does that.
    dbm.executeBatch(sqlbatch);
  }

  /**
   * 创建工作流实例
   *
   * @param objectType
   * @param objectId
   * @param flowId
   * @param wfVO
   */
  public void crtWorkFlow(int objectType, int objectId, int flowId,
      WorkFlowVO wfVO){
    // Queues an INSERT ... SELECT, so flowname, formoption and formurl are copied from the
    // cfg_workflow row. A deleted or unknown flowId makes the insert add no row instead of
    // failing. The caller supplies the instance id in wfVO.flowInsID, and the escaped user goes
    // into both initperson and modifyperson.
    StringBuffer sql = new StringBuffer();
    sql.append("insert into obj_workflow(objecttype, objectid, wfid, flowid, flowname, ")
       .append("status, initperson, startdate, finishdate, formoption, ")
       .append("formurl, modifydate, modifyperson, delflag)")
       .append(" select ").append(objectType).append(",").append(objectId)
       .append(",").append(wfVO.flowInsID).append(",").append(flowId)
       .append(", flowname").append(",").append(wfVO.status)
       .append(",'").append(escape(wfVO.user)).append("'")
       .append(",").append(DateUtil.convertDate(wfVO.getStartDate()))
       .append(","+DateUtil.convertDate(wfVO.getEndDate()))
       .append(", formoption, formurl")
       .append(",").append(mdate)
       .append(",'").append(escape(wfVO.user)).append("'")
       .append(", 0")
       .append(" from cfg_workflow where delflag = 0")
       .append(" and flowid = ").append(flowId);
    // The statement only runs when endBatch is called.
    sqlbatch.add(sql.toString());
  }

  /**
   * 插入工作流步骤(已存在同一步骤实例时不插入)
   * @param objectType
   * @param objectId
   * @param wfId
   * @param flowId
   * @param stepVO
   */
  public void crtWorkFlowStep(int objectType, int objectId,
                              int wfId, int flowId, WorkStepVO stepVO, int modifyperson) {
      // Queues a step insert whose stepname and steptype are copied from cfg_wfstep. No row is
      // added when the step is not configured for flowId or when the object already has this
      // wfstepid in this instance, so queuing the same step twice inserts it once.
      StringBuffer sql = new StringBuffer();

        // An empty startdate falls back to the batch time mdate, while enddate is always converted
        // as given; refwfstepid is taken from stepVO.oristepInsID.
        sql.append(
                "insert into obj_wfstep(objecttype, objectid, wfid, wfstepid, stepid, stepname,")
                .append("steptype, status, userid, startdate, finishdate, oper, modifydate, modifyperson, refwfstepid)")
                .append(" select ").append(objectType).append(",").append(objectId)
                .append(",").append(wfId)
                .append(",").append(stepVO.stepInsID)
                .append(",").append(stepVO.stepID)
                .append(",stepname")
                .append(",steptype")
                .append(",").append(stepVO.status)
                .append(",'").append(escape(stepVO.getPrincipal())).append("'")
                .append(",").append(stepVO.startdate.length() > 0 ? DateUtil.convertDate(stepVO.
                startdate) : mdate)
                .append(",").append(DateUtil.convertDate(stepVO.enddate))
                .append(",'").append(escape(stepVO.oper)).append("'")
                .append(",").append(mdate)
                .append(",").append(modifyperson)
                .append(",").append(stepVO.oristepInsID)
                .append(" from cfg_wfstep where flowid = ").append(flowId)
                .append(" and stepid=").append(stepVO.stepID)
                .append(" and not exists(select stepid from obj_wfstep where objecttype=")
                .append(objectType).append(" and objectid=").append(objectId)
                .append(" and wfid=").append(wfId)
                .append(" and wfstepid=").append(stepVO.stepInsID).append(")");
        sqlbatch.add(sql.toString());



  }

  /**
   * Variant that writes the step from the value object alone, using VALUES with no configuration
   * lookup and no duplicate guard, then adds a remark row for the same wfstepid.
   */
  public void crtWorkFlowStep(int  objectType,  int  objectId,  int wfId, WorkStepVO  stepVO, String  remark)
  {
    //插入工作步骤
    StringBuffer  sql  =  new  StringBuffer();
    // Start date, finish date and modifydate all receive mdate, modifyperson receives the
    // principal string, and refwfstepid starts at 0.
    sql.append("insert into  obj_wfstep(objecttype,  objectid,  wfid,  wfstepid,  stepid,  stepname,")
        .append("steptype,status,  userid,  startdate,  finishdate,  oper, modifydate,  modifyperson, refwfstepid)")
        .append(" values(")
        .append(objectType)
        .append(",")
        .append(objectId)
        .append(",")
        .append(wfId)
        .append(",")
        .append(stepVO.stepInsID)
        .append(",")
        .append(stepVO.stepID)
        .append(",'")
        .append(escape(stepVO.stepName))
        .append("'")
        .append(",")
        .append(stepVO.steptype)
        .append(",")
        .append(stepVO.status)
        .append(",'")
        .append(escape(stepVO.getPrincipal()))
        .append("'")
        .append(",")
        .append(mdate)
        .append(",")
        .append(mdate)
        .append(",'")
        .append(escape(stepVO.oper))
        .append("'")
        .append(",")
        .append(mdate)
        .append(",'")
        .append(escape(stepVO.getPrincipal()))
        .append("'").append(", 0")
        .append(" )")
        ;
    sqlbatch.add(sql.toString());
    //工作步骤的详细信息
    StringBuffer  sql2  =  new  StringBuffer();
    // The remark row's operresult is left empty; the second uptWorkFlowStepInfo overload is what
    // later fills it.
    sql2.append("insert  into  obj_wfstep_remark(objecttype,  objectid,  wfid,  wfstepid,  operresult,  remark,  modifydate,  modifyperson)")
        .append(" values(")
        .append(objectType)
        .append(",")
        .append(objectId)
        .append(",")
        .append(wfId)
        .append(",")
        .append(stepVO.stepInsID)
        .append(",''")
        .append(", '")
        .append(escape(remark))
        .append("'")
        .append(",")
        .append(mdate)
        .append(",'")
        .append(escape(stepVO.getPrincipal()))
        .append("'")
        .append(")")
        ;
    // The remark is queued after the step row, so both share mdate and run in that order.
    sqlbatch.add(sql2.toString());

  }

  /**
   * Moves the data held under wfid -2 for one step instance into a new instance and step id,
   * queuing four statements: remarks, files, a delete of clashing handler rows, then the handler
   * rows themselves.
   */
  public void uptWorkFlowStepInfo(int objectType, int objectId, int oldWfStepId, int newWfId, int newWfStepId)
  {
    //将临时记录(wfid=-2)的相关数据改为新的工作流ID和工作步骤ID
    StringBuffer  sql2  =  new  StringBuffer();
    //工作步骤的详细信息
    sql2.append("update obj_wfstep_remark").append(" set wfid=").append(newWfId).append(",")
        .append(" wfstepid=").append(newWfStepId).append(" where objecttype=").append(objectType).append(" and objectid=").append(objectId)
        .append(" and wfid=-2 and wfstepid=").append(oldWfStepId);
    sqlbatch.add(sql2.toString());
    //上传文件信息
    StringBuffer  sql3  =  new  StringBuffer();
    sql3.append("update obj_wfstep_fileinfo").append(" set wfid=").append(newWfId).append(",")
        .append(" wfstepid=").append(newWfStepId).append(" where objecttype=").append(objectType).append(" and objectid=").append(objectId)
        .append(" and wfid=-2 and wfstepid=").append(oldWfStepId);
    sqlbatch.add(sql3.toString());
    //删除新流程下与临时记录同一步骤的人员记录
    StringBuffer  sql4  = new  StringBuffer();
    // The delete has to be queued before the handler update. Run after it, its subquery would find
    // no wfid -2 rows left, and the new instance's old handler rows for those steps would stay
    // beside the moved ones.
    try
    {
      // MySQL does not let a DELETE select from the same table in a plain subquery, so that branch
      // wraps obj_wfstep_exp in a derived table; both branches delete the same rows.
      if("mysql".equalsIgnoreCase(Environment.getInstance().getParameter("jdbc.dbtype").getValue()))
      {
        sql4.append("delete from obj_wfstep_exp").append(" where objecttype=").append(objectType)
          .append(" and objectid=").append(objectId).append(" and wfid=").append(newWfId)
          .append(" and stepid in (select b.stepid from (select * from obj_wfstep_exp) b")
          .append(" where b.objecttype=").append(objectType).append(" and b.objectid=").append(objectId)
          .append(" and b.wfid=-2 and b.wfstepid=").append(oldWfStepId).append(")");
      }
      else
      {
        sql4.append("delete from obj_wfstep_exp").append(" where objecttype=").append(objectType)
            .append(" and objectid=").append(objectId).append(" and wfid=").append(newWfId)
            .append(" and stepid in (select b.stepid from obj_wfstep_exp b")
            .append(" where b.objecttype=").append(objectType).append(" and b.objectid=").append(objectId)
            .append(" and b.wfid=-2 and b.wfstepid=").append(oldWfStepId).append(")");
      }
    }
    catch(SystemConfigException e)
    {
      // When the database-type setting cannot be read, the plain subquery form is used, which is
      // also what the isMysql helper assumes.
      sql4.append("delete from obj_wfstep_exp").append(" where objecttype=").append(objectType)
          .append(" and objectid=").append(objectId).append(" and wfid=").append(newWfId)
          .append(" and stepid in (select b.stepid from obj_wfstep_exp b")
          .append(" where b.objecttype=").append(objectType).append(" and b.objectid=").append(objectId)
          .append(" and b.wfid=-2 and b.wfstepid=").append(oldWfStepId).append(")");
    }
    sqlbatch.add(sql4.toString());
    //工作流对应人员
    StringBuffer  sql5  =  new  StringBuffer();
    sql5.append("update obj_wfstep_exp").append(" set wfid=").append(newWfId).append(",")
        .append(" wfstepid=").append(newWfStepId).append(" where objecttype=").append(objectType)
        .append(" and objectid=").append(objectId).append(" and wfid=-2 and wfstepid=").append(oldWfStepId);
    sqlbatch.add(sql5.toString());

  }


/**
 * Same four statements as the overload above, and the moved remark also gets operresult set.
 */
public void uptWorkFlowStepInfo( int objectType,  int  objectId, int  oldWfStepId, int  newWfId, int  newWfStepId, String  operResult){
    //将临时记录(wfid=-2)的相关数据改为新的工作流ID和工作步骤ID
    StringBuffer  sql2  =  new  StringBuffer();
    //工作步骤的详细信息
    sql2.append("update  obj_wfstep_remark")
        .append(" set  wfid=")
        .append(newWfId)
        .append(",")
        .append(" wfstepid=")
        .append(newWfStepId).append(", operresult=").append(number(operResult))
        .append(" where  objecttype=")
        .append(objectType)
        .append(" and  objectid=")
        .append(objectId)
        .append("  and  wfid=-2  and  wfstepid=")
        .append(oldWfStepId)
        ;
    // number(operResult) runs while the first statement is built, so a non-numeric or null
    // operResult throws out of this method before anything is queued.
    sqlbatch.add(sql2.toString());
    //上传文件信息
    StringBuffer  sql3  =  new  StringBuffer();
    sql3.append("update  obj_wfstep_fileinfo")
        .append(" set  wfid=")
        .append(newWfId)
        .append(",")
        .append(" wfstepid=")
        .append(newWfStepId)
        .append("  where  objecttype=")
        .append(objectType)
        .append("  and  objectid=")
        .append(objectId)
        .append(" and  wfid=-2  and  wfstepid=")
        .append(oldWfStepId);
    sqlbatch.add(sql3.toString());
    //删除新流程下与临时记录同一步骤的人员记录
    StringBuffer  sql4  = new  StringBuffer();
    try
    {
      if("mysql".equalsIgnoreCase(Environment.getInstance().getParameter("jdbc.dbtype").getValue()))
      {
        sql4.append("delete from obj_wfstep_exp").append(" where objecttype=").append(objectType)
          .append(" and objectid=").append(objectId).append(" and wfid=").append(newWfId)
          .append(" and stepid in (select b.stepid from (select * from obj_wfstep_exp) b")
          .append(" where b.objecttype=").append(objectType).append(" and b.objectid=").append(objectId)
          .append(" and b.wfid=-2 and b.wfstepid=").append(oldWfStepId).append(")");
      }
      else
      {
        sql4.append("delete from obj_wfstep_exp").append(" where objecttype=").append(objectType)
            .append(" and objectid=").append(objectId).append(" and wfid=").append(newWfId)
            .append(" and stepid in (select b.stepid from obj_wfstep_exp b")
            .append(" where b.objecttype=").append(objectType).append(" and b.objectid=").append(objectId)
            .append(" and b.wfid=-2 and b.wfstepid=").append(oldWfStepId).append(")");
      }
    }
    catch(SystemConfigException e)
    {
      sql4.append("delete from obj_wfstep_exp").append(" where objecttype=").append(objectType)
          .append(" and objectid=").append(objectId).append(" and wfid=").append(newWfId)
          .append(" and stepid in (select b.stepid from obj_wfstep_exp b")
          .append(" where b.objecttype=").append(objectType).append(" and b.objectid=").append(objectId)
          .append(" and b.wfid=-2 and b.wfstepid=").append(oldWfStepId).append(")");
    }
    sqlbatch.add(sql4.toString());
    //工作流对应人员
    StringBuffer  sql5  =  new  StringBuffer();
    sql5.append("update obj_wfstep_exp").append(" set wfid=").append(newWfId).append(",")
        .append(" wfstepid=").append(newWfStepId).append(" where objecttype=").append(objectType)
        .append(" and objectid=").append(objectId).append(" and wfid=-2 and wfstepid=").append(oldWfStepId);
    sqlbatch.add(sql5.toString());

}

  /**
   * 回退到的工作步骤后面的工作步骤为无效
   * @param objectType
   * @param objectId
   * @param wfId
   * @param stepId
   */
  public void uptUndoWorkFlowStep(int objectType, int objectId,int wfId, String stepId, String remark, int modifyperson){
    // stepId is a comma-separated list of step instance ids to keep open. Every other status-1
    // step of the instance first gets a remark row, then is closed with status 2, finishdate mdate
    // and the remark as oper. Example: keep "12, 15" with open steps 12, 15 and 18: only 18 gets a
    // remark and is closed.
    StringBuffer sql2 = new StringBuffer();
    // numberList rejects an empty or non-numeric list with a NumberFormatException before either
    // statement is queued.
    sql2.append("insert into obj_wfstep_remark(objecttype, objectid, wfid, wfstepid, operresult, remark, modifydate, modifyperson)")
        .append(" select objecttype, objectid, wfid, wfstepid, '', '").append(escape(remark)).append("'")
        .append(", ").append(mdate).append(", '").append(modifyperson).append("'")
        .append(" from obj_wfstep")
        .append(" where objecttype = ").append(objectType)
        .append(" and objectid = ").append(objectId)
        .append(" and wfid=").append(wfId)
        .append(" and wfstepid not in (").append(numberList(stepId)).append(")")
        .append(" and status=1");
    StringBuffer sql = new StringBuffer();
    sql.append("update obj_wfstep")
       .append(" set status=").append(2)
       .append(", finishdate=").append(mdate)
       .append(", oper='").append(escape(remark)).append("'")
       .append(" where objecttype = ").append(objectType)
            .append(" and objectid = ").append(objectId)
            .append(" and wfid=").append(wfId)
            .append(" and wfstepid not in (").append(numberList(stepId)).append(")")
            .append(" and status=1")
            ;

    // The remark insert selects status-1 rows, so it must be queued ahead of the update; in the
    // other order the update would close those rows first and no remarks would be written.
    sqlbatch.add(sql2.toString());
    sqlbatch.add(sql.toString());
  }

  /**
   * 完成工作步骤: 更新结束时间、状态,经手人
   * @param objectType
   * @param objectId
   * @param wfId
   * @param stepId
   */
  public void uptWorkFlowStep(int objectType, int objectId,
                              int wfId, int stepId, WorkStepVO stepVO){
    // Overwrites status, handler, both dates and oper of one step instance; stepId here is the
    // wfstepid, not the configured stepid. Unlike crtWorkFlowStep, an empty startdate has no mdate
    // fallback and is passed straight to DateUtil.convertDate.
    StringBuffer sql = new StringBuffer();
    sql.append("update obj_wfstep")
       .append(" set status=").append(stepVO.status)
       .append(", userid='").append(escape(stepVO.getPrincipal())).append("'")
       .append(", startdate=").append(DateUtil.convertDate(stepVO.startdate))
       .append(", finishdate=").append(DateUtil.convertDate(stepVO.enddate))
       .append(", oper='").append(escape(stepVO.oper)).append("'")
       .append(" where objecttype = ").append(objectType)
       .append(" and objectid = ").append(objectId)
       .append(" and wfid=").append(wfId)
       .append(" and wfstepid=").append(stepId)
       ;
    sqlbatch.add(sql.toString());
  }

  /**
   * 完成工作步骤: 更新同步步骤、步骤组的引用关系
   * @param objectType
   * @param objectId
   * @param wfId
   * @param refWfStepId
   * @param stepVO
   */
  public void uptWorkFlowStepRef( int objectType,  int  objectId, int  wfId,
        int refWfStepId,  WorkStepVO stepVO)
  {
    // Links a step instance into a synchronised group through refwfstepid.
    StringBuffer  sql  =  new  StringBuffer();
    // A step that references itself becomes the group root, but only while its refwfstepid is
    // still 0, so an existing link is never overwritten this way.
    if(refWfStepId  ==  stepVO.stepInsID){
      sql.append("update  obj_wfstep").append(" set  refwfstepid=")
         .append(refWfStepId)
         .append("  where objecttype=")
         .append(objectType).append(" and objectid=")
         .append(objectId)
         .append(" and wfid=")
         .append(wfId)
         .append(" and wfstepid=")
         .append(stepVO.stepInsID).append(" and refwfstepid=0"
         );
    } else{
      // Any other step copies the referenced step's refwfstepid, or 0 when that row does not
      // exist. Example: root 20 updated first holds 20, so member 21 then gets 20. If the member's
      // statement runs before the root's, it copies 0, so the root must be queued first. The
      // derived table is there for MySQL's same-table rule.
      sql.append("update  obj_wfstep")
         .append(" set refwfstepid=NVL((select distinct  refwfstepid ")
         .append("from (select * from obj_wfstep) b where b.objecttype = ")
         .append(objectType)
         .append(" and b.objectid = ").append(objectId)
         .append(" and b.wfid=").append(wfId).append(" and  b.wfstepid=")
         .append(refWfStepId)
         .append("), 0)")
         .append(" where objecttype = ")
         .append(objectType)
         .append(" and objectid = ")
         .append(objectId)
         .append(" and wfid=")
         .append(wfId).append(" and wfstepid=")
         .append(stepVO.stepInsID)
         ;
    }
    sqlbatch.add(sql.toString());
  }

  /**
   * 更新流程状态.
   *
   * @param objectType
   * @param objectId
   * @param wfInsID
   * @param status
   */
  public void uptWorkFlow(int objectType, int objectId,
      int wfInsID, int status){
    // Sets the instance status and stamps finishdate with mdate whatever the new status is.
    StringBuffer sql = new StringBuffer();
    sql.append("update obj_workflow")
       .append(" set status=").append(status)
       .append(", finishdate=")
       .append(mdate)
       .append(" where objecttype = ").append(objectType)
       .append(" and objectid = ").append(objectId)
       .append(" and wfid=").append(wfInsID);
    sqlbatch.add(sql.toString());
  }

  /**
   * 我发起的流程中未结束的流程条数
   *
   * @param userId
   * @return
   */
  public int getMyFlowNotFinishCount(int userId){
    // Counts non-deleted status-1 instances the user initiated.
    StringBuffer sql = new StringBuffer();
    sql.append("select count(flowid) from obj_workflow where status=")
       .append(1).append(" and delflag=0")
       .append(" and initperson=").append(userId);
    int count = 0;
    try {
      count = dbm.executeQueryInt(sql.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return count;
  }

  /**
   * 我需要处理的流程条数
   *
   * @param userId
   * @return
   */
  public int getMyFlowNeedProcessCount(int userId){
    StringBuffer sql = new StringBuffer();
    // Counts open instances having at least one status-1 step assigned to the user; exists makes
    // an instance with several such steps count once.
    sql.append("select count(wf.flowid) from obj_workflow wf")
    .append(" where wf.status=").append(1).append(" and wf.delflag=0")
    .append(" and exists(select wfs.wfid from obj_wfstep wfs where wfs.status=")
    .append(1)
    .append(" and wfs.wfid = wf.wfid").append(" and wfs.userid=").append(userId)
    .append(")");

    int count = 0;
    try {
      count = dbm.executeQueryInt(sql.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return count;
  }

  /**
   * 我发起的流程中未结束的流程
   *
   * @param objectType
   * @param userId
   * @return
   */
  public List getMyFlowNotFinish(int objectType, int userId)
  {
      AbstractList  elements  =  null;
      try
      {
          StringBuffer  sql  =  new  StringBuffer();
          // One row per open step of each open instance the user initiated, limited to one object
          // type, ordered by instance start, instance, then step start and name.
          sql.append("select distinct a.objecttype, a.objectid, a.wfid, a.flowname, a.startdate");
          sql.append(" , b.wfstepid, b.stepname, b.startdate stepstart");
          sql.append(" , b.steptype, b.stepid");
          // The type name from VPObjectUtil is placed inside quotes without passing through
          // escape.
          sql.append(", '").append(VPObjectUtil.getTypeName(objectType)).append("' objecttypename");
          // VPObjectUtil supplies an SQL expression that is placed in parentheses and evaluated
          // for each row to give OBJECTNAME.
          sql.append(", (").append(VPObjectUtil.getObjectName(objectType)).append(") objectname");
          sql.append(", NVL((select u.username from org_userinfo u where u.userid = b.userid), '') username");
          sql.append(" from obj_workflow a, obj_wfstep b");
          sql.append(" where a.status=1 and a.delflag=0 and a.initperson=").append(userId);
          sql.append(" and b.objecttype=a.objecttype and b.objectid=a.objectid and b.wfid = a.wfid and b.status=1");
          sql.append(" and a.objecttype = ").append(objectType);
          sql.append(" order by a.startdate, a.wfid, b.startdate, b.stepname");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   * 我需要处理的流程
   *
   * @param objectType
   * @param userId
   * @return
   */
  public List getMyFlowNeedProcess(int objectType, int userId)
  {
      AbstractList  elements  =  null;
      try
      {
          StringBuffer  sql  =  new  StringBuffer();
          // Same columns and order as getMyFlowNotFinish, but selected by the step's assigned user
          // instead of the instance's initiator.
          sql.append("select distinct a.objecttype, a.objectid, a.wfid, a.flowname, a.startdate");
          sql.append(" , b.wfstepid, b.stepname, b.startdate stepstart");
          sql.append(" , b.steptype, b.stepid");
          sql.append(", '").append(VPObjectUtil.getTypeName(objectType)).append("' objecttypename");
          sql.append(", (").append(VPObjectUtil.getObjectName(objectType)).append(") objectname");
          sql.append(", NVL((select u.username from org_userinfo u where u.userid = b.userid), '') username");
          sql.append(" from obj_workflow a, obj_wfstep b");
          sql.append(" where a.status=1 and a.delflag=0");
          sql.append(" and a.objecttype=").append(objectType);
          sql.append(" and b.objecttype=a.objecttype and b.objectid=a.objectid and b.wfid = a.wfid and b.status=1");
          sql.append(" and b.userid=").append(userId);
          sql.append(" order by a.startdate, a.wfid, b.startdate, b.stepname");

          log.debug(sql);
          elements  =  dbm.executeQueryVector3(sql.toString());

      }  catch  (Exception  exception)  {
          log.fatal(exception.getMessage());
      }

      if(elements  ==  null)
          elements  =  new  ArrayList();

      return  elements;
  }

  /**
   * Maps domainid to flag for the access settings (accesstype 0, accessid -1) of the configured
   * step behind one step instance, in the instance's flow. Unlike the other readers, a failure,
   * including a non-numeric wfid, is logged and rethrown as a new Exception that carries only the
   * original message.
   */
  public HashMap getFlowStatList(String wfid,int wfstepid,int objectType) throws Exception{
    HashMap flowStatarray = new HashMap();

    //查询流程节点可以访问的权限配置
    StringBuffer sql = new StringBuffer();
    try {
      String wfidValue = number(wfid);
      sql.append("select domainid,flag from cfg_wfstep_access where accesstype=0 and accessid=-1 and stepid in (select distinct stepid from obj_wfstep where wfid = "+wfidValue+" and wfstepid = "+wfstepid+") and flowid=(select flowid from obj_workflow where wfid = "+wfidValue+")");

      Vector v = dbm.executeQueryVector3(sql.toString());
      for(int i = 0; i < v.size(); i++){
        Hashtable ht = (Hashtable) v.get(i);
        // Flags are kept as strings; a domain listed twice keeps the last flag read.
        flowStatarray.put(ht.get("DOMAINID").toString(), ht.get("FLAG").toString());
      }
    }
    catch (Exception e) {
      log.info("Erroe occur while getFlowStatList:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
      throw new Exception(e.getMessage());
    }

    return flowStatarray;
  }

  /**
   * Merges the step-level map from getFlowStatList with object-wide settings and returns a new
   * map; the input map is only read. An empty input map returns an empty map without querying.
   */
  public HashMap getObjectFlowStatList(String objectType,String objectId,HashMap flowStatarray) throws Exception{
    String domainids = "";
    for(String key:(Set<String>) flowStatarray.keySet()){
      domainids += ","+key;
    }
    if(domainids.length()<=0){
      return new HashMap();
    }else{
      domainids = domainids.substring(1);
    }
    HashMap objectFlowStatarray = new HashMap();

    //查询流程节点可以访问的权限配置
    StringBuffer sql = new StringBuffer();
    try {
      String typeValue = number(objectType);
      String idValue = number(objectId);
      // Object-wide view: for each domain, the highest flag across every flow the object runs as a
      // status-1 instance and every status-1 step of the object.
      sql.append("select domainid, max(flag) flag from cfg_wfstep_access where accesstype=0 and accessid=-1 ")
          .append(" and flowid in (select flowid from obj_workflow where objecttype = ").append(typeValue)
          .append(" and objectid=").append(idValue)
          .append(" and delflag = 0 and status = 1)")
          .append(" and stepid in (select stepid from obj_wfstep where objecttype = ").append(typeValue)
          .append(" and objectid=").append(idValue)
          .append(" and status = 1").append(")")
          .append(" group by domainid");

      Vector v = dbm.executeQueryVector3(sql.toString());
      for(int i = 0; i < v.size(); i++){
        Hashtable ht = (Hashtable) v.get(i);
        String key = ht.get("DOMAINID").toString();
        String value = ht.get("FLAG").toString();
        // An object-wide flag of "2" is lowered to "1" before merging.
        if(value.equals("2")) value = "1";
        objectFlowStatarray.put(key, value);
      }
    }
    catch (Exception e) {
      log.info("Erroe occur while getObjectFlowStatList:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
      throw new Exception(e.getMessage());
    }

    // Each step-level value then replaces the object-wide one, except that an object-wide "1" is
    // kept over a step-level "2". Example: object "1" with step "2" stays "1"; object "0" with
    // step "2" becomes "2". Domains found only in the object-wide query keep their value.
    for(String key:(Set<String>) flowStatarray.keySet()){
      if(objectFlowStatarray.containsKey(key)){
        String objectValue = (String)objectFlowStatarray.get(key);
        String value = (String)flowStatarray.get(key);
        if(objectValue.equals("1")&&value.equals("2")){
          continue;
        }
        objectFlowStatarray.put(key, flowStatarray.get(key));
      }else{
        objectFlowStatarray.put(key, flowStatarray.get(key));
      }
    }

    return objectFlowStatarray;
  }

  /**
   * Returns "" when userId is non-numeric or the lookup fails.
   */
  public String getUserName(String userId){
    String name = "";
    //查询用户名
    StringBuffer sql = new StringBuffer();
    try {
      name = dbm.executeQueryString("select username from org_userinfo where userid="+number(userId));
    }
    catch (Exception e) {
      log.info("Erroe occur while getFlowStatList:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
    }
    return name;
  }

  /**
   * Any failure to read jdbc.dbtype is treated as not MySQL.
   */
  private static boolean isMysql() {
    try {
      return "mysql".equalsIgnoreCase(Environment.getInstance().getParameter("jdbc.dbtype").getValue());
    } catch (SystemConfigException e) {
      return false;
    }
  }

  /**
   * Turns any value into text for a quoted SQL literal; a null value becomes the text "null".
   */
  private static String escape(Object value) {
    String text = String.valueOf(value);
    if (isMysql()) {
      // Backslashes are doubled only on MySQL, which treats them as escape characters inside
      // string literals; example: a\b'c becomes a\\b''c there and a\b''c elsewhere.
      text = text.replace("\\", "\\\\");
    }
    // Doubling the single quote keeps it as literal text inside the surrounding quotes.
    return text.replace("'", "''");
  }

  /**
   * Trims, parses as a long and prints it back, so " 007 " becomes "7". Empty or non-numeric text,
   * or a value outside the long range, throws NumberFormatException, and null throws
   * NullPointerException.
   */
  private static String number(String value) {
    return String.valueOf(Long.parseLong(value.trim()));
  }

  /**
   * Normalises a comma-separated id list part by part: "3, 5" becomes "3,5".
   */
  private static String numberList(String values) {
    StringBuffer list = new StringBuffer();
    // split drops trailing empty parts, so "3,5," gives "3,5", but a leading or inner empty part,
    // as in ",3" or "3,,5", reaches number and throws.
    String[] parts = values.split(",");
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        list.append(",");
      }
      list.append(number(parts[i]));
    }
    return list.toString();
  }
}
