/*
 * Works out, for a project, a project phase or a contract, which configured process types apply
 * and which approval processes are still running or already finished. It then lets callers add
 * candidate processes, keeping only those that may still be started. Each data-loading constructor
 * fills three shared collections from the database: processtypeList maps a type id to a
 * ProcessType, waitingApprovalList holds the ids of objects with an approval still in progress,
 * and approvaledHt maps a type to the object whose approval under that type is complete.
 * addProcess must be called after construction, since it reads all three to filter each
 * ProcessInfo before adding it to its ProcessType, and results are read back through
 * getProcessTypeList, getProcessType and getProcessList.
 */
package com.galnevia.process.wbs.project.vo;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class ProjectProcessVO{
  /**
   * Loads the project-level view: only config types whose relatedobject equals the project's type,
   * or is 5, are considered, and each must pass both status preconditions.
   */
  public ProjectProcessVO(DBManager db, long projectid) throws Exception{
    //得到项目基本信息
    String sqlbase = "SELECT pj_.projectid, pj_.TYPE, pj_.projectstatusid, pj_.currentstatus " +
                " FROM pj_baseinfo pj_ " +
                " where projectid='"+ projectid +"'";
    // The ? is filled from projectid in the two-argument executeQueryVector3 call below; rows with
    // cfg.relatedobject 5 apply to every project type.
    StringBuffer querysql = new StringBuffer("SELECT distinct cfg.TYPE, cfg.NAME, cfg.description, cfg.relatedobject,")
                .append(" cfg.executenumber, cfg.preconditiona, cfg.preconditionb,")
                .append(" cfg.modifydate, cfg.modifyperson, cfg.execcondition, cfg.prephase ")
                .append(" FROM cfg_processtype cfg,pj_baseinfo pj_")
                .append(" where pj_.projectid=? and (pj_.type=cfg.relatedobject or cfg.relatedobject=5)");

    try{
      //找到项目基本信息
      Enumeration baseinfo = db.executeQueryVector3(sqlbase).elements();
      // These stay empty if the project has no base row; with several rows, the last one read
      // wins.
      String projectstatusid = "";
      String currentstatus = "";
      while (baseinfo.hasMoreElements()) {
        Hashtable baseInfo = (Hashtable)baseinfo.nextElement();
        // Row values are looked up by upper-case column names, as with every other row lookup in
        // this class.
        projectstatusid = (String) baseInfo.get("projectstatusid".toUpperCase());
        currentstatus = (String) baseInfo.get("currentstatus".toUpperCase());
      }
      //找到需要执行的流程类型及实例
      Enumeration items = db.executeQueryVector3(querysql.toString(), projectid).elements();
      while (items.hasMoreElements()) {
        Hashtable item = (Hashtable)items.nextElement();
        String preconditiona = (String) item.get("PRECONDITIONA");
        String preconditionb = (String) item.get("PRECONDITIONB");
        //处理执行条件
        String executenumber = (String) item.get("EXECUTENUMBER");
        // Config value 0 becomes executeNumber 1, which addProcess treats as run-once: the type is
        // hidden once an approval of it is complete. Any other value becomes 2, which is never
        // hidden for that reason.
        if(executenumber.equals("0")){
          executenumber="1";
        }
        else{
          executenumber="2";
        }
        //项目状态ID
        StringTokenizer st1 = new StringTokenizer(preconditiona == null ? "" : preconditiona,";");
        boolean gen1 = false;
        while(st1.hasMoreElements()){
          String t=(String)st1.nextElement();
          if(t.equals(projectstatusid)){gen1 = true;break;}
        }
        // An absent or empty preconditiona places no restriction on the status id.
        if(preconditiona == null || preconditiona.equals("")){
          gen1 = true;
        }
        //项目状态
        st1 = new StringTokenizer(preconditionb,";");
        boolean gen2 = false;
        while(st1.hasMoreElements()){
          String t=(String)st1.nextElement();
          if(t.equals(currentstatus)){gen2 = true;break;}
        }
        // A type is kept only when both lists accept the project.
        if(!gen1 || !gen2){
          continue;
        }

          ProcessType processtype = new ProcessType();
          processtype.typeid= Integer.parseInt((String) item.get("TYPE"));
          processtype.typename = (String) item.get("NAME");
          processtype.executeNumber = Integer.parseInt(executenumber);
          processtype.executeCondtion = (String) item.get("EXECCONDITION");
          // Entries are keyed by type id, so a later row with the same TYPE replaces an earlier
          // one.
          processtypeList.put(new Integer(processtype.typeid),processtype);

      }
       StringBuffer buf = new StringBuffer();
        buf.append("SELECT pj_.projectid, pj_.processstatus, pj_.projectid, pj_.processid, pj_.processtemplateid,")
                .append("pj_.currentstep, pj_.stepnum")
                .append(" FROM pj_process pj_ ");
        // Only project-level processes (no phase) count. Status 1, 3 or 5, or status 2 not yet at
        // its last step, means still under approval.
        buf.append(" where pj_.projectid='").append(projectid).append("'")
                .append(" and pj_.projectphaseid is null and (pj_.processstatus=1 or pj_.processstatus=3 or pj_.processstatus=5 or (pj_.processstatus=2 and pj_.currentstep<pj_.stepnum))");
        Enumeration col2 = db.executeQueryVector3(buf.toString()).elements();
        while(col2.hasMoreElements()) {
            Hashtable ht = (Hashtable) col2.nextElement();
            // Only the project id is stored, so a single open process marks the whole project as
            // waiting in addProcess.
            waitingApprovalList.add((String) ht.get("PROJECTID"));
        }

         buf = new StringBuffer();
        buf.append("SELECT cfg_.type,cfg_.processtemplateid, pj_.projectid,")
                .append("pj_.currentstep, pj_.stepnum")
                .append(" FROM pj_process pj_,cfg_process cfg_ ");
        // Status 2 at its last step, or status 4 or 6, counts as complete; the join with
        // cfg_process supplies the process type of each finished process.
        buf.append(" where pj_.processtemplateid=cfg_.processtemplateid and pj_.projectid='").append(projectid).append("'")
                .append(" and pj_.projectphaseid is null and ((pj_.processstatus=2 and pj_.currentstep=pj_.stepnum) or pj_.processstatus=4 or pj_.processstatus=6)");

        col2 = db.executeQueryVector3(buf.toString()).elements();
        while(col2.hasMoreElements()) {
            Hashtable ht = (Hashtable) col2.nextElement();
            String key = (String) ht.get("TYPE");
              String value =  (String) ht.get("PROJECTID");
            // The key is the type as a string, matching the lookup in addProcess; several finished
            // processes of one type leave a single entry.
            approvaledHt.put(key, value);
        }
    }
    catch(Exception e){
      // The exception is rethrown unchanged, so a failed query aborts construction.
      throw e;
    }


  }

//构造新阶段
  public ProjectProcessVO(DBManager db, long projectid, long phaseid) throws Exception {
    //得到项目基本信息
    String business = db.executeQueryString("select phaseorstep from pj_phase where projectid='" + projectid + "' and phaseid='" + phaseid + "'");
    // Builds the phase view. The phase's phaseorstep is mapped to a cfg relatedobject code, with 0
    // becoming 2 and 2 becoming 3; any other value is used as it is.
    if (business.equals("0")) business = "2"; else if (business.equals("2")) business = "3";
    String sqlbase = "SELECT pj_.approvalstatus " +
            " FROM pj_phase pj_ " +
            " where projectid='" + projectid + "' and phaseid='" + phaseid + "'";
    StringBuffer querysql = new StringBuffer("SELECT distinct cfg.TYPE, cfg.NAME, cfg.description, cfg.relatedobject,")
            .append(" cfg.executenumber, cfg.preconditiona, cfg.preconditionb,")
            .append(" cfg.modifydate, cfg.modifyperson, cfg.execcondition, cfg.prephase ")
            .append(" FROM cfg_processtype cfg")
            .append(" where cfg.relatedobject='" + business + "'");

    try {
      //找到项目阶段审批状态
      Enumeration baseinfo = db.executeQueryVector3(sqlbase).elements();
      // This stays empty if the phase row is missing, in which case a type matches only if its
      // prephase is an empty string.
      String approvalstatus = "";
      while (baseinfo.hasMoreElements()) {
        Hashtable baseInfo = (Hashtable) baseinfo.nextElement();
        approvalstatus = (String) baseInfo.get("approvalstatus".toUpperCase());
      }
      //找到需要执行的流程类型及实例
      Enumeration items = db.executeQueryVector3(querysql.toString()).elements();
      while (items.hasMoreElements()) {
        Hashtable item = (Hashtable) items.nextElement();
        String preconditiona = (String) item.get("PRECONDITIONA");
        String preconditionb = (String) item.get("PRECONDITIONB");
        //处理执行条件
        String executenumber = (String) item.get("EXECUTENUMBER");
        String prephase = (String) item.get("PREPHASE");

        if (executenumber.equals("0")) {
          executenumber = "1";
        } else {
          executenumber = "2";
        }
        //前阶段状态
        if (prephase != null && prephase.equals(approvalstatus)) {
          ProcessType processtype = new ProcessType();
          processtype.typeid = Integer.parseInt((String) item.get("TYPE"));
          processtype.typename = (String) item.get("NAME");
          processtype.executeNumber = Integer.parseInt(executenumber);
          processtype.executeCondtion = (String) item.get("EXECCONDITION");
          processtypeList.put(new Integer(processtype.typeid), processtype);
        }
      }
        StringBuffer buf = new StringBuffer();
                buf.append("SELECT pj_.projectid, pj_.processstatus,pj_.projectphaseid, pj_.projectid, pj_.processid, pj_.processtemplateid,")
                        .append("pj_.currentstep, pj_.stepnum")
                        .append(" FROM pj_process pj_ ");
                // This uses the same in-progress rule as for projects, restricted to processes of
                // this phase.
                buf.append(" where pj_.projectid='").append(projectid).append("'")
                        .append(" and pj_.projectphaseid='").append(phaseid).append("'")
                        .append(" and (pj_.processstatus=1 or pj_.processstatus=3 or pj_.processstatus=5 or (pj_.processstatus=2 and pj_.currentstep<pj_.stepnum))");
                Enumeration col2 = db.executeQueryVector3(buf.toString()).elements();
                while(col2.hasMoreElements()) {
                    Hashtable ht = (Hashtable) col2.nextElement();
                    // The phase id is stored, and the phase branch of addProcess checks phaseid
                    // against it.
                    waitingApprovalList.add((String) ht.get("PROJECTPHASEID"));
                }

        buf = new StringBuffer();
                buf.append("SELECT cfg_.type,cfg_.processtemplateid, pj_.projectid,pj_.projectphaseid,")
                        .append("pj_.currentstep, pj_.stepnum")
                        .append(" FROM pj_process pj_,cfg_process cfg_ ");
                buf.append(" where pj_.processtemplateid=cfg_.processtemplateid and pj_.projectid='").append(projectid).append("'")
                        .append(" and pj_.projectphaseid='").append(phaseid).append("'")
                        .append(" and ((pj_.processstatus=2 and pj_.currentstep=pj_.stepnum) or pj_.processstatus=4 or pj_.processstatus=6)");

                col2 = db.executeQueryVector3(buf.toString()).elements();
                while(col2.hasMoreElements()) {
                    Hashtable ht = (Hashtable) col2.nextElement();
                    String key = (String) ht.get("TYPE");
                      String value =  (String) ht.get("PROJECTPHASEID");
                    // The value is the phase id; addProcess only tests whether the type key is
                    // present.
                    approvaledHt.put(key, value);
                }
    } catch (Exception e) {
      throw e;
    }
  }
//构造商务
    public ProjectProcessVO(DBManager db, long projectid, long phaseid,long contractid) throws Exception {
        // Builds the contract view. Every config type with relatedobject 4 is registered, with no
        // precondition or prephase check.
        StringBuffer querysql = new StringBuffer("SELECT distinct cfg.TYPE, cfg.NAME, cfg.description, cfg.relatedobject,")
                .append(" cfg.executenumber, cfg.preconditiona, cfg.preconditionb,")
                .append(" cfg.modifydate, cfg.modifyperson, cfg.execcondition, cfg.prephase ")
                .append(" FROM cfg_processtype cfg")
                .append(" where cfg.relatedobject='4'");

                try{
        //找到需要执行的流程类型及实例
        Enumeration items = db.executeQueryVector3(querysql.toString()).elements();
        while (items.hasMoreElements()) {
        Hashtable item = (Hashtable) items.nextElement();
        String preconditiona = (String) item.get("PRECONDITIONA");
        String preconditionb = (String) item.get("PRECONDITIONB");
        //处理执行条件
        String executenumber = (String) item.get("EXECUTENUMBER");
        String prephase = (String) item.get("PREPHASE");

        if(executenumber.equals("0")){
           executenumber="1";
                }
        else{
          executenumber="2";
                     }
        ProcessType processtype = new ProcessType();
        processtype.typeid= Integer.parseInt((String) item.get("TYPE"));
        processtype.typename = (String) item.get("NAME");
        processtype.executeNumber = Integer.parseInt(executenumber);
        processtype.executeCondtion = (String) item.get("EXECCONDITION");
        processtypeList.put(new Integer(processtype.typeid),processtype);
                }
        StringBuffer buf = new StringBuffer();
                buf.append("SELECT pj_.projectid, pj_.processstatus,pj_.projectphaseid, pj_.projectid, pj_.processid, pj_.processtemplateid,")
                    .append("pj_.currentstep, pj_.stepnum,pj_.contractid")
                    .append(" FROM pj_process pj_ ");
                // Processes are found by contract id alone; here status 0 also counts as in
                // progress, unlike in the project and phase queries.
                buf.append(" where pj_.contractid='").append(contractid).append("'")
                    .append(" and (pj_.processstatus=1 or pj_.processstatus=0 or pj_.processstatus=3 or pj_.processstatus=5 or (pj_.processstatus=2 and pj_.currentstep<pj_.stepnum))");
                Enumeration col2 = db.executeQueryVector3(buf.toString()).elements();
                while(col2.hasMoreElements()) {
                Hashtable ht = (Hashtable) col2.nextElement();
                // The contract id is stored, and the contract branch of addProcess compares
                // against it.
                waitingApprovalList.add((String) ht.get("CONTRACTID"));
                }
                buf = new StringBuffer();
                buf.append("SELECT cfg_.type,cfg_.processtemplateid, pj_.projectid,pj_.projectphaseid,")
                    .append("pj_.currentstep, pj_.stepnum,pj_.contractid")
                    .append(" FROM pj_process pj_,cfg_process cfg_ ");
                buf.append(" where pj_.processtemplateid=cfg_.processtemplateid and pj_.contractid='").append(contractid).append("'")
                    .append(" and ((pj_.processstatus=2 and pj_.currentstep=pj_.stepnum) or pj_.processstatus=4 or pj_.processstatus=6)");

                col2 = db.executeQueryVector3(buf.toString()).elements();
                while(col2.hasMoreElements()) {
                    Hashtable ht = (Hashtable) col2.nextElement();
                    String key = (String) ht.get("TYPE");
                      String value =  (String) ht.get("CONTRACTID");
                    // The value is the contract id, keyed by process type as in the other
                    // constructors.
                    approvaledHt.put(key, value);
                }
        }
                catch(Exception e){
                     throw e;
                    }
                }

  /**
   * Registers one empty ProcessType under the given key without touching the database; the waiting
   * and approved collections stay empty.
   */
  public ProjectProcessVO(int processtype){
    processtypeList.put(new Integer(processtype), newProcessType(processtype));
  }

  private ProcessType newProcessType(int processtype){
    ProcessType processtypeclass = null;
      processtypeclass = new ProcessType();
      return processtypeclass;
  }
  /**
   * Maps a type id (Integer) to its ProcessType; it is shared by all constructors and addProcess.
   */
  private HashMap processtypeList = new java.util.HashMap();
  /**
   * Holds the ids, as strings, of projects, phases or contracts with an approval still in
   * progress.
   */
  private List waitingApprovalList = new ArrayList();
  /**
   * Maps a type id string to the id of the object whose process of that type is complete.
   */
  private Hashtable approvaledHt = new Hashtable();
  //项目详细信息
  public String projectCode = "";
  public String projectName = "";
  public String departmentName = "";
  public String manageCloseDate = "";
  public String contractsum = "";
  public String costCenter = "";
  public String saleFee = "";

  /**
   * Groups the candidate processes of one type, all from a single department.
   */
  public class ProcessType{
    public int typeid;
    public String typename;
    public int executeNumber=0;
    public String executeCondtion="";
    /**
     * A value of -1 means no department has been chosen yet; the first item added fixes it.
     */
    public int deptid=-1;
    public void addItem(ProcessInfo pinfo){
        // Items from a department other than the first are dropped: after an item with deptid 7,
        // one with deptid 9 is ignored.
        if((deptid == -1)||(deptid == pinfo.deptid)){
        processList.add(pinfo);
        deptid=pinfo.deptid;
            }
    }
    private ArrayList processList = new ArrayList();
    /**
     * Returns the live list, so changes made by the caller affect this type.
     */
    public ArrayList getProcessList(){
      return processList;
    }
  }
  public ArrayList getProcessTypeList(){
    // Returns a new list over the map values, in HashMap order, which is unspecified.
    return new ArrayList(processtypeList.values());
  }
  public HashMap getProcessType(){
    // Returns the map itself, not a copy.
    return processtypeList;
  }
  public class ProcessInfo{
    public int processid;
    public String processname;
    public String description;
    public int deptid;
    public String deptname;
    public int approvaltype;
    public String executeCondition="";
  }
  public ArrayList getProcessList(int processtype){
    // The type must be registered; for an unknown type the map returns null and this line throws
    // NullPointerException.
    return ((ProcessType)processtypeList.get(new Integer(processtype))).getProcessList();
  }

  public void addProcess(int processtype,int processid,String processname,
                         String description,int deptid,String deptname,
                         int approvaltype,long projectid,long phaseid,long contractid){
    ProcessType curpt = (ProcessType)processtypeList.get(new Integer(processtype));
    // Processes for types that no constructor registered are silently ignored.
    if(curpt == null){
      return;
    }
    else{
      ProcessInfo pinfo = new ProcessInfo();
      pinfo.processid = processid;
      pinfo.processname = processname;
      pinfo.description = description;
      pinfo.deptid = deptid;
      pinfo.deptname = deptname;
      pinfo.approvaltype = approvaltype;
      // Each item inherits its type's execution condition.
      pinfo.executeCondition = curpt.executeCondtion;
      // This is null unless a process of this type has completed for the loaded object.
      String approvalid = (String) approvaledHt.get(new Integer(curpt.typeid).toString());
      // The branch is chosen by which ids are nonzero: project only, project with phase, or
      // contract only. Any other combination adds nothing.
      if(projectid != 0 && phaseid == 0 && contractid == 0){
          // A run-once type (executeNumber 1) is offered only while no approval of it has
          // completed; for example, type 12 with "12" in approvaledHt is skipped. executeNumber 2
          // always passes.
          if((curpt.executeNumber != 1) || (curpt.executeNumber == 1 && approvalid == null)){
              //对于接口点正在审批的流程不再显示
              if(!waitingApprovalList.contains(new Long(projectid).toString())){
                  curpt.addItem(pinfo);
              }
          }
      }
      else if(projectid != 0 && phaseid != 0 && contractid == 0){
          if((curpt.executeNumber != 1) || (curpt.executeNumber == 1 && approvalid == null)){
              // The process is hidden while any process of this phase is still under approval.
              if(!waitingApprovalList.contains(new Long(phaseid).toString())){
                  curpt.addItem(pinfo);
              }
          }
      }
        else if(projectid == 0 && phaseid == 0 && contractid != 0){
            if((curpt.executeNumber != 1) || (curpt.executeNumber == 1 && approvalid == null)){
                // The process is hidden while any process of this contract is still under
                // approval.
                if(!waitingApprovalList.contains(new Long(contractid).toString())){
                   curpt.addItem(pinfo);
                }
            }
        }
    }
  }
}
