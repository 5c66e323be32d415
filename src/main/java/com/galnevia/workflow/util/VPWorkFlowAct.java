/*
 * Builds workflow SQL fragments and statements, and turns the next-step data returned by
 * VPWFExcutor into StepUserList objects. getNextSteps and getStartNextSteps pick one executor call
 * from the action code. They then copy each returned StepUserVO into a StepUser, adding selectable
 * users only when initusertype is 2. The setNextStepUser overloads and setStartNextStepUser return
 * insert or update SQL text for obj_wfstep_exp rows with wfid -2 rather than running it, so the
 * caller must execute the statements. The user id and DBManager given to the constructor are
 * passed to every VPWFExcutor created here and are written into the generated SQL.
 */
package com.galnevia.workflow.util;

import com.galnevia.bpm.process.beans.WFUtils;
import com.galnevia.business.utils.DBManager;
import com.galnevia.web.action.workflow.system.CustomFlowStepFunction;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.inf.WorkFlowVO;
import com.galnevia.workflow.vo.StepUserVO;
import com.galnevia.workflow.vo.VPNameList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds the acting user id as a string; canHaltFlow parses it with Integer.parseInt, so it should
 * be numeric.
 */
public class VPWorkFlowAct {
    //用户标识
    private String user;
    /**
     * Database access used for the lookups here and handed to each VPWFExcutor.
     */
    private DBManager dbm;

    public VPWorkFlowAct(String u, DBManager dbm) {
        this.user = u;
        this.dbm = dbm;
    }

    /**
     * Returns an AND EXISTS clause to append to a WHERE; it matches only while the contract has an
     * active, undeleted workflow for entity type 9. The legacy obj_workflow table is used when
     * WFUtils.isUseOldWF() is true, otherwise obj_wf_info. contractId is pasted in unquoted, so it
     * must be numeric text.
     */
    public String getContractInFlowCond(String contractId) {
        if (WFUtils.isUseOldWF()) {
           return 
           " and exists(select ow.objectid from obj_workflow ow where ow.objecttype=9 and ow.objectid = "
                        +contractId+" and ow.status=1 and ow.delflag=0) "
                ;
        } else {
            return
            " and exists(select itemid from obj_wf_info where entityid=9 and itemid = "
            +contractId+" and status=1 and delflag=0) ";
        }
    }

    /**
     * Returns a select-list column, starting with a comma, that yields the active contract
     * workflow's flow name, or '' via NVL when none exists. The table is chosen the same way as in
     * getContractInFlowCond.
     */
    public String getContractFlowNameSQL(String contractId) {
        if (WFUtils.isUseOldWF()) {
            return
            " , NVL((select ow.flowname from obj_workflow ow where " +
            "ow.objecttype=9 and ow.objectid = "
                        +contractId+" and ow.status=1 and ow.delflag=0 ),'') "
                ;
        } else {
            return
            " , NVL((select flowname from obj_wf_info where entityid=9 " +
            "and itemid = "
            +contractId+" and status=1 and delflag=0), '') ";
        }
    }    
    
    /**
     * 获取下一步步骤信息
     * @param action  动作代码：1=同意；2＝不同意；0＝发起 ；3 完成 ; 
                          4 合格;5 按审核结果; 6 不合格
     * @param objectType 业务实体
     * @param objectID 业务ID
     * @param flowID 流程ID
     * @param stepID 步骤ID
     * @return StepUserList  步骤用户信息
     * @throws Exception
     */
    public StepUserList getNextSteps(int action, int objectType, int objectID,
                                     int flowID, int stepID) throws Exception {
        VPWFExcutor wfr = new VPWFExcutor(this.user, dbm);
        List wfl = null;
        // stepID 0 means no step has been reached yet, so the start path maps the action code to a
        // start condition instead of calling the per-step executor methods.
        if (stepID == 0)
            return getStartNextSteps(action, objectType, objectID, flowID);
        // Each known action code maps to exactly one executor call; an unknown code gives an empty
        // list and so an empty StepUserList.
        switch (action) {
        case 3:  //完成
            wfl = wfr.complete(flowID, stepID);
            break;
        case 2: //不同意
            wfl = wfr.refuse(flowID, stepID);
            break;
        case 1: //同意
            wfl = wfr.agree(flowID, stepID);
            break;
        case 0://启动的逻辑
            wfl = wfr.start(objectType, objectID, flowID);
            break;
        case 4: //合格判定
            wfl = wfr.pass(flowID, stepID);
            break;
        case 5: //按审核结果自动判定  
            wfl = wfr.passwithcond(flowID, stepID);
            break;
        case 6: //不合格判定
            wfl = wfr.nopass(flowID, stepID);
            break;
        default:
            wfl = new ArrayList();
            break;
        }
        StepUserList su = new StepUserList();
        VPNameList vpl = null;
        // Each StepUserVO becomes one StepUser, kept in the order the executor returned them.
        for (int i = 0; i < wfl.size(); i++) {
            StepUserVO suvo = (StepUserVO) wfl.get(i);

            // su.sel turns true as soon as any returned step is preselected and is never reset to
            // false.
            if (!su.sel && suvo.stepsel) {
                su.sel = true;
            }
            StepUser stepuser = new StepUser();
            stepuser.stepid = suvo.stepid;
            stepuser.stepcode = suvo.stepcode;
            stepuser.stepname = suvo.stepname;
            stepuser.fixflag = suvo.fixflag;
            stepuser.initusertype = suvo.initusertype;
            // inituserid is copied only for initusertype 3; for other types it keeps StepUser's
            // default.
            if (stepuser.initusertype == 3) {
                stepuser.inituserid = suvo.inituserid;
            }
            // The existing user is dereferenced without a null check, so a null from getExistUser
            // would throw NullPointerException.
            vpl = suvo.getExistUser();
            stepuser.setExistUser(String.valueOf(vpl.id), vpl.name);
            // Only for initusertype 2 is the list of selectable users copied into the StepUser.
            if (suvo.initusertype == 2) {
                List l = suvo.getAvailableUser();
                for (int j = 0; j < l.size(); j++) {
                    vpl = (VPNameList) l.get(j);
                    stepuser.addAvailableUser(String.valueOf(vpl.id), vpl.name);
                }
            }
            su.add(stepuser);
        }
        return su;


    }

    /**
     * Computes the first steps after a flow starts. The flow's custom start step id is looked up
     * first, then passed to startFirst with a condition tag chosen from the action code; for
     * example, action 2 passes SYS_REFUSE and action 3 passes an empty tag. Action 0 and unknown
     * codes skip startFirst and give an empty list. The copy loop matches getNextSteps, except
     * that inituserid is set after the available users.
     */
    private StepUserList getStartNextSteps(int action, int objectType,
                                           int objectID,
                                           int flowID) throws Exception {
        VPWFExcutor wfr = new VPWFExcutor(this.user, dbm);
        // The custom start step lookup runs for every action, including 0, where its result is not
        // passed to startFirst.
        int customID = new CustomFlowStepFunction().returnCustomStartStepID( String.valueOf(flowID), dbm);
        
        List wfl = null;
        String conditionsBak = "";
        switch (action) {
        case 0:
            wfl = new ArrayList();
            break;
        case 1:
            conditionsBak = "SYS_AGREE";
            wfl = wfr.startFirst(objectType, objectID, flowID, customID, conditionsBak);
            break;
        case 2:
            conditionsBak = "SYS_REFUSE";
            wfl = wfr.startFirst(objectType, objectID, flowID, customID, conditionsBak);
            break;
        case 3:
            conditionsBak = "";
            wfl = wfr.startFirst(objectType, objectID, flowID, customID, conditionsBak);
            break;
        case 4:
            conditionsBak = "SYS_PASS";
            wfl = wfr.startFirst(objectType, objectID, flowID, customID, conditionsBak);
            break;
        case 5:
            conditionsBak = "SYS_PASSCOND";
            wfl = wfr.startFirst(objectType, objectID, flowID, customID, conditionsBak);
            break;
        case 6:
            conditionsBak = "SYS_PASSLESS";
            wfl = wfr.startFirst(objectType, objectID, flowID, customID, conditionsBak);
            break;
        default:
            wfl = new ArrayList();
        }

        StepUserList su = new StepUserList();
        VPNameList vpl = null;
        for (int i = 0; i < wfl.size(); i++) {
            StepUserVO suvo = (StepUserVO) wfl.get(i);

            if (!su.sel && suvo.stepsel) {
                su.sel = true;
            }
            StepUser stepuser = new StepUser();
            stepuser.stepid = suvo.stepid;
            stepuser.stepcode = suvo.stepcode;
            stepuser.stepname = suvo.stepname;
            stepuser.fixflag = suvo.fixflag;
            stepuser.initusertype = suvo.initusertype;

            vpl = suvo.getExistUser();
            stepuser.setExistUser(String.valueOf(vpl.id), vpl.name);
            if (suvo.initusertype == 2) {
                List l = suvo.getAvailableUser();
                for (int j = 0; j < l.size(); j++) {
                    vpl = (VPNameList) l.get(j);
                    stepuser.addAvailableUser(String.valueOf(vpl.id), vpl.name);
                }
            }
            if (stepuser.initusertype == 3) {
                stepuser.inituserid = suvo.inituserid;
            }
            su.add(stepuser);
        }
        return su;

    }

    /**
     * 设置状态记录下一步处理人信息
     * @param objectType  业务实体
     * @param objectID 业务ID
     * @param flowID 流程ID
     * @param stepID 当前步骤ID
     * @param userID 用户id
     * @return
     * @throws Exception
     */
    public String setNextStepUser(int flowtype, int objectType,
                                  int objectID, int flowID, int stepID,
                                  int userID) throws Exception {
        // Builds the SQL but does not run it; a count over obj_wfstep_exp for this object and step
        // with wfid -2 decides between an insert and an update.
        int curstepid = stepID;

        String sql = "";
        //查询状态表中是否存在状态人员信息
        String checksql = "select count(*) from obj_wfstep_exp where "
                          + "objecttype='" + objectType
                          + "' and objectID='" + objectID
                          + "' and wfid='-2' and stepid=" + curstepid;
        // A zero count means no user has been recorded for this step yet, so an insert is
        // returned; otherwise the stored userid is overwritten.
        if (dbm.executeQueryInt(checksql) == 0) {
            // In this insert the wfstepid column receives the current user string and stepid
            // receives curstepid; every value is written as a quoted literal.
            sql =
                    "insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid" +
                    ",stepid,userid,modifydate" +
                    ",modifyperson) values ('" + objectType + "','"
                    + objectID + "','-2'" + ",'" +
                    user + "','" + curstepid + "','" + userID +
                    "',sysdate,'" + user + "')";
        } else {
            sql = "update obj_wfstep_exp set userid='" + userID
                  + "',modifydate=sysdate" +
                  ",modifyperson='" + user + "' where objecttype='" + objectType
                  + "' " +
                  "and objectID='"
                  + objectID + "' and wfid='-2' and stepid=" +
                  curstepid;
        }
        return sql;
    }

    /**
     * Finds a step id by its step code. A nonzero execMode treats flowID as the wfid of the
     * object's workflow in obj_workflow and resolves the flowid through a subquery. execMode 0
     * uses flowID directly as the cfg_wfstep flowid. sCode is escaped with quoteLiteral before it
     * is inserted.
     */
    public int getStepID(int execMode, int objectType, int objectID, int flowID,
                         String sCode) throws Exception {
        int stepID = -1;
        if (execMode != 0) {
            stepID = dbm.executeQueryInt(
                    "select stepid from cfg_wfstep where flowid=(select ow.flowid from obj_workflow ow where ow.objecttype= " +
                    objectType + "and ow.objectid= " + objectID +
                    "and ow.wfid=" + flowID + ") and stepcode='" + quoteLiteral(sCode) +
                    "'");
        } else {
            stepID = dbm.executeQueryInt(
                    "select stepid from cfg_wfstep where flowid=" + flowID +
                    " and stepcode='" + quoteLiteral(sCode) + "'");
        }
        return stepID;
    }

    /**
     * Doubles each single quote so the value fits inside a SQL string literal, e.g. a'b becomes
     * a''b; a null becomes the text null through String.valueOf.
     */
    private static String quoteLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Checks a map entry before it is concatenated unquoted into SQL. When value is non-null, not
     * empty and not "0", both step and value must parse as long after trimming, or Long.parseLong
     * throws NumberFormatException to the caller. Example: step " 12 " with value "34" passes,
     * while value "0" skips the check.
     */
    private static void requireNumbers(String step, Object value) {
        if (value != null && !value.toString().equals("")
            && !value.toString().equals("0")) {
            Long.parseLong(step.trim());
            Long.parseLong(value.toString().trim());
        }
    }

    /**
    * 更改步骤绑定人信息
    * @param flowtype 流程类型(已经弃用)
    * @param objectType 业务实体
    * @param execID  步骤执行进程ID
    * @param stepID 步骤ID
    * @param userID  用户ID
    * @return
    * @throws Exception
    */
    public boolean chgStepUser(int flowtype, int objectType, int execID,
                               int stepID, String userID) throws Exception {
        // Returns true whenever chgOwner does not throw; only execID, stepID and userID reach the
        // executor.
        VPWFExcutor wfr = new VPWFExcutor(user, dbm);
        wfr.chgOwner(execID, stepID, userID);
        return true;
    }

    /**
     * 得到执行流程中的步骤ID
     * @param flowtype 流程类型(已经弃用)
     * @param objectType 业务实体
     * @param objectID 业务id
     * @param stepID  步骤ID
     * @return
     * @throws Exception
     */
    public int getHisStepID(int flowtype, int objectType, int objectID,
                            int stepID) throws Exception {
        VPWFExcutor wfr = new VPWFExcutor(user, dbm);
        // Only objectID and stepID are passed to the executor.
        return wfr.getHisStepID(objectID, stepID);
    }

    //判断当前用户能否中止流程
    public boolean canHaltFlow(int objectType, int objectID) {
        boolean can = false;
        VPWFExcutor wfr = new VPWFExcutor(user, dbm);

        // Only the first instance returned is examined. Halting is allowed when objectType is at
        // least 500, that instance's userid equals the current user and its status is 1. user is
        // parsed only when both earlier conditions hold.
        List l = wfr.getInstanceList(objectType, objectID);
        if (l.size() > 0 && objectType >= 500) {
            WorkFlowVO wv = (WorkFlowVO) l.get(0);
            if (wv.userid == Integer.parseInt(user) && wv.status == 1) {
                can = true;
            }
        }
        return can;
    }

    /**
     * Returns one SQL string per map entry, where each entry maps a step id to a user id, based on
     * which steps already have wfid -2 rows according to getStepUserDef. A step that already has
     * rows and a nonzero stored count gets an update. A new step gets an insert unless its user is
     * null, empty or "0". Other cases add an empty string, so callers must skip blanks. A null
     * value for a step that already has rows throws NullPointerException at toString.
     */
    public ArrayList setNextStepUser(int objectType, int objectID,
                                     int flowID, HashMap map) throws Exception {
        HashMap mapdb = getStepUserDef(objectID, objectType, flowID);
        ArrayList list = new ArrayList();

        for (Object obj : map.keySet()) {
            String step = obj.toString();
            // Validation runs before any statement is built, so one non-numeric entry ends the
            // whole call with NumberFormatException and no list is returned.
            requireNumbers(step, map.get(step));
            String sql = "";
            if (mapdb.containsKey(step)) {
                if (!map.get(step).toString().equals("0")) {
                    if (!mapdb.get(step).toString().equals("0")) {
                        sql = "update obj_wfstep_exp set userid=" +
                              map.get(step).toString() + ",modifydate=sysdate" +
                              ",modifyperson=" + user +
                              " where objecttype=" + objectType + " " +
                              "and objectID=" + objectID +
                              " and wfid=-2 and stepid=" +
                              step;
                    } else if (map.get(step) != null &&
                               !map.get(step).toString().equals("0")) {
                        sql =
                                "insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid" +
                                ",stepid,userid,modifydate" +
                                ",modifyperson) values (" + objectType +
                                "," + objectID + "," + "-2" + "," + user +
                                "," + "" + step + "," +
                                map.get(step).toString() + ",sysdate,"
                                + user + ")";
                    }
                }
            } else {
                if (map.get(step) != null &&
                    !map.get(step).toString().equals("") &&
                    !map.get(step).toString().equals("0")) {
                    // 判断如果map 中的value =0 的情况不进入
                    sql =
                            "insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid" +
                            ",stepid,userid,modifydate" +
                            ",modifyperson) values (" + objectType + "," +
                            objectID + "," + "-2" + "," +
                            user + "," + "" + step + "," +
                            map.get(step).toString() + ",sysdate,"
                            + user + ")";
                }
            }
            // Empty strings are added as well, so the list has exactly one entry per map key.
            list.add(sql);
        }
        return list;
    }

    /**
     * Uses the same decision rules as the map overload of setNextStepUser, but entries that
     * produce no statement are dropped. The returned list can therefore be shorter than the map.
     */
    public ArrayList setStartNextStepUser(int objectType, int objectID,
                                          int flowID,
                                          HashMap map) throws Exception {
        HashMap mapdb = getStepUserDef(objectID, objectType, flowID);
        ArrayList list = new ArrayList();

        for (Object obj : map.keySet()) {
            String step = obj.toString();
            requireNumbers(step, map.get(step));
            String sql = "";
            if (mapdb.containsKey(step)) {
                if (!map.get(step).toString().equals("0")) {
                    if (!mapdb.get(step).toString().equals("0")) {
                        sql = "update obj_wfstep_exp set userid=" +
                              map.get(step).toString() + ",modifydate=sysdate" +
                              ",modifyperson=" + user +
                              " where objecttype=" + objectType + " " +
                              "and objectID=" + objectID +
                              " and wfid=-2 and stepid=" +
                              step;
                    } else if (map.get(step) != null &&
                               !map.get(step).toString().equals("0")) {
                        sql =
                                "insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid" +
                                ",stepid,userid,modifydate" +
                                ",modifyperson) values (" + objectType +
                                "," + objectID + "," + "-2" + "," + user +
                                "," + "" + step + "," +
                                map.get(step).toString() + ",sysdate,"
                                + user + ")";
                    }
                }
            } else {
                if (map.get(step) != null &&
                    !map.get(step).toString().equals("") &&
                    !map.get(step).toString().equals("0")) {
                    // 判断如果map 中的value =0 的情况不进入
                    sql =
                            "insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid" +
                            ",stepid,userid,modifydate" +
                            ",modifyperson) values (" + objectType + "," +
                            objectID + "," + "-2" + "," +
                            user + "," + "" + step + "," +
                            map.get(step).toString() + ",sysdate,"
                            + user + ")";
                }
            }
            // Blank statements from zero, empty or null user values are left out here.
            if (!sql.equals("")) {
                list.add(sql);
            }
        }
        return list;
    }

    /**
     * Maps each step id that already has wfid -2 rows for this object to its row count, both as
     * strings; for example, two rows for step 15 give "15" -> "2". flowID does not appear in the
     * query. Any failure is rethrown as a plain Exception with the same message.
     */
    private HashMap getStepUserDef(int objectID, int objectType,
                                   int flowID) throws Exception {
        HashMap mapdb = new HashMap();
        StringBuffer bus = new StringBuffer();
        try {
            bus.append(
                    "select stepid,count(*) count from obj_wfstep_exp where " +
                    "objecttype=" + objectType + " and objectID=" + objectID +
                    " and " + "wfid=-2 group by stepid");

            Vector v = dbm.executeQueryVector3(bus.toString());
            for (Hashtable temp : (Vector<Hashtable>)v) {
                mapdb.put(temp.get("STEPID").toString(),
                          temp.get("COUNT").toString()
                          );
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        return mapdb;
    }
}
