/*
 * Drives workflow instances bound to a business object, given as an object type and id, by
 * combining a workflow engine from WorkFlowImpFactory with the application's flow and step tables
 * reached through VPWorkflowDAO. Preview calls such as start, agree or pass work out which steps
 * come next and who may handle them, without moving the engine, though passing a join does write
 * its summary row. Action calls such as startAction, the exec*Action family, chgOwner and
 * haltAction move the engine first. They then mirror the resulting step states into the DAO
 * between startBatch and endBatch, and afterwards run the configured post actions and
 * notifications. Instance fields carry state between calls: objecttype, objectid, mflowid, mstepid
 * and mflowinsid are loaded by getObjectInfo or set by the public entry points. getNextSteps fills
 * stepuser, impuser and roleuser before getNotCompleteStep reads them, so these fields must be
 * loaded in that order.
 */
package com.galnevia.workflow;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.workflow.dao.VPWorkflowDAO;
import com.galnevia.workflow.imp.VPFlowMsgSender;
import com.galnevia.workflow.imp.WorkFlowFactory;
import com.galnevia.workflow.imp.WorkFlowImpFactory;
import com.galnevia.workflow.inf.AbstractWFCondition;
import com.galnevia.workflow.inf.AbstractWFFunction;
import com.galnevia.workflow.inf.WorkFlowDefVO;
import com.galnevia.workflow.inf.WorkFlowException;
import com.galnevia.workflow.inf.WorkFlowInterface;
import com.galnevia.workflow.inf.WorkFlowVO;
import com.galnevia.workflow.inf.WorkStepDetailVO;
import com.galnevia.workflow.inf.WorkStepVO;
import com.galnevia.workflow.util.VPObjectUtil;
import com.galnevia.workflow.vo.FlowListVO;
import com.galnevia.bpm.process.vo.NextStepDefVO;
import com.galnevia.workflow.vo.OperInfo;
import com.galnevia.workflow.vo.StepUserDefVO;
import com.galnevia.workflow.vo.StepUserVO;
import com.galnevia.workflow.vo.VPNameList;
import com.galnevia.workflow.vo.WorkflowDept;
import com.galnevia.workflow.vo.WorkflowRoleUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 工作流执行器
 */
public class VPWFExcutor {
    private static ILogger log = LoggerManager.getInstance().create(VPWFExcutor.class.getName());
    /**
     * Current user's id as text; many calls run Integer.parseInt on it, so it has to hold a
     * number.
     */
    private String user;
    private VPWorkflowDAO dao;//SQL定义的类
    /**
     * Type of the bound business object; set by the public entry points or by getObjectInfo and
     * passed to the DAO queries.
     */
    private int objecttype;

    /**
     * Id of the bound business object; loaded together with objecttype.
     */
    private int objectid;

    /**
     * Flow definition id, loaded by getObjectInfo from the instance rows; start and startFirst
     * take the flow id as a parameter instead.
     */
    private int mflowid;

    /**
     * Step definition id of the step instance being acted on; only the two-argument getObjectInfo
     * sets it.
     */
    private int mstepid;

    /**
     * Flow instance id; it stays 0 until the two-argument getObjectInfo sets it, and setJoinStat
     * and the join counts use it as the instance key.
     */
    private int mflowinsid = 0;

    /**
     * Step id text mapped to StepUserDefVO, rebuilt by getNextSteps for the current flow;
     * getNotCompleteStep expects an entry for every target step it visits.
     */
    private HashMap stepuser;//工作步骤定义
    /**
     * Step id text mapped to StepUserVO with the users already assigned to that step, rebuilt by
     * getNextSteps.
     */
    private HashMap impuser;//工作步骤定义的适用用户

    /**
     * WorkflowRoleUser entries merged by getRoleUserList; getRoleUser and getRoleUser2 filter them
     * per step definition.
     */
    private List roleuser;//角色用户

    private WorkFlowInterface wfi;
    /**
     * Shared with the DAO and the engine, also queried directly for the message flag and the flow
     * name, and handed to conditions and post-action functions.
     */
    private DBManager dbm;

    /**
     * @param userid 用户ID
     * @param dbm    数据库操作包
     */
    public VPWFExcutor(String userid, DBManager dbm) {
        this.user = userid;
        this.dbm = dbm;
        this.dao = new VPWorkflowDAO(dbm);
        // The engine gets the same DBManager object as the DAO, so engine and DAO work go through
        // one database handle.
        this.wfi = WorkFlowImpFactory.getWorkFlowImp();
        this.wfi.setDBManager(dbm);
    }

    /**
     * 获得部门树的串
     */
    private String getDeptStr(HashMap htable1, String id, String dept) {
        // Starting at dept, walks up the parentid chain until it reaches id or leaves the table;
        // if id is reached, it builds the path from the root down to id with a trailing backslash.
        // Example: table 1 (root), 5 (parent 1), 9 (parent 5); for id "5" and dept "9" the walk is
        // 9 then 5, and the result is "Root\Dept5\". When id is not dept or one of its ancestors,
        // the result is "".
        String ret = "";
        if (htable1.containsKey(dept)) {
            WorkflowDept vo = (WorkflowDept) htable1.get(dept);
            while ((htable1.containsKey(vo.id)) && (!id.equals(vo.id))) {
                vo = (WorkflowDept) htable1.get(vo.parentid);
                if (vo == null) {
                    return ret;
                }
            }
            if (id.equals(vo.id)) {
                while (htable1.containsKey(vo.id)) {
                    ret = vo.name + "\\" + ret;
                    vo = (WorkflowDept) htable1.get(vo.parentid);
                    if (vo == null) {
                        return ret;
                    }
                }
            } else {
                ret = "";
            }
        }
        return ret;
    }

    /**
     * Reads the first row of the object's department query and prefers DEPARTID, falling back to
     * DEPARTMENTID when DEPARTID is zero or negative; with no row both stay "-1" and -1 is
     * returned. Unlike getFlowList, a blank DEPARTID is not replaced here, so it must parse as an
     * integer.
     */
    private int getObjectDeptID() {

        String strFlowDept = "-1";
        String strFlowDept1 = "-1";

        List objectDept = dao.getObjectDept(objecttype, objectid);
        Hashtable ht;
        if (objectDept.size() > 0) {
            ht = (Hashtable) objectDept.get(0);
            strFlowDept = ht.get("DEPARTMENTID").toString();
            strFlowDept1 = ht.get("DEPARTID").toString();
        }

        int val1 = Integer.parseInt(strFlowDept1);

        if (val1 <= 0) {
            val1 = Integer.parseInt(strFlowDept);
        }

        return val1;
    }

    /**
     * Returns PROJECTID from the first department row, or -1 when the query yields nothing; it
     * runs getObjectDept again rather than reusing getObjectDeptID's row.
     */
    private int getObjectProjectID() {

        String strObjectID = "-1";

        List objectDept = dao.getObjectDept(objecttype, objectid);
        if (objectDept.size() > 0) {
            Hashtable ht = (Hashtable) objectDept.get(0);
            strObjectID = ht.get("PROJECTID").toString();
        }
        return Integer.parseInt(strObjectID);
    }

    /**
     * 获得可用的流程列表
     */
    public List getFlowList(int objecttype, int objectID) {
        // Storing the object here leaves objecttype and objectid set for later calls on this
        // executor.
        this.objecttype = objecttype;
        this.objectid = objectID;

        List flowlist = new ArrayList();

        String strFlowDept = "-1";
        String strFlowDept1 = "-1";
        List objectDept = dao.getObjectDept(objecttype, objectID);
        if (objectDept.size() > 0) {
            Hashtable ht = (Hashtable) objectDept.get(0);
            strFlowDept = ht.get("DEPARTMENTID").toString();
            strFlowDept1 = ht.get("DEPARTID").toString();
        }
        // A blank DEPARTID becomes "1" before parsing, so the object is then matched against
        // department 1 unless that value is zero or negative.
        if ((strFlowDept1 == null) || (strFlowDept1.trim().length() == 0)) {
            strFlowDept1 = "1";
        }

        int val1 = Integer.parseInt(strFlowDept1);

        if (val1 <= 0) {
            val1 = Integer.parseInt(strFlowDept);
        }

        // Department map keyed by department id text, the key type getDeptStr looks up.
        HashMap allDeptTable = dao.getAllDept();

        List list = dao.getUsableList(objecttype, objectID);
        Hashtable ht;
        for (int i = 0; i < list.size(); i++) {
            ht = (Hashtable) list.get(i);
            String strDept = ht.get("DEPARTMENTID").toString();
            // A flow whose department is zero or negative is open to every object and is listed
            // with an empty department.
            if (Integer.parseInt(strDept) <= 0) {
                WorkFlowDefVO vo = new WorkFlowDefVO();
                vo.flowDefID = Integer.parseInt(ht.get("FLOWID").toString());
                vo.flowName = ht.get("FLOWNAME").toString();
                vo.description = ht.get("DESCRIPTION").toString();
                vo.department = "";
                flowlist.add(vo);
            } else {
                // Otherwise the flow's department must be the object's department or one of its
                // ancestors; getDeptStr returns "" when it is not, and the flow is skipped.
                String strTmpFit = getDeptStr(allDeptTable, strDept, String.valueOf(val1));
                if (strTmpFit.length() > 0) {
                    WorkFlowDefVO vo = new WorkFlowDefVO();
                    vo.flowDefID = Integer.parseInt(ht.get("FLOWID").toString());
                    vo.flowName = ht.get("FLOWNAME").toString();
                    vo.description = ht.get("DESCRIPTION").toString();
                    // Drops the trailing backslash, so "Root\Dept5\" is shown as "Root\Dept5".
                    vo.department = strTmpFit.substring(0, strTmpFit.length() - 1);
                    flowlist.add(vo);
                }
            }
        }
        return flowlist;
    }

    /**
     * 取流程的步骤定义
     */
    private HashMap getStepUserCfg(int flowid) {
        // Keyed by STEPID text; if two rows share a STEPID, the later row replaces the earlier
        // one.
        HashMap map = new HashMap();
        List list = dao.getStepUserList(flowid);

        Hashtable ht;
        for (int i = 0; i < list.size(); i++) {
            ht = (Hashtable) list.get(i);

            StepUserDefVO vo = new StepUserDefVO();
            vo.stepid = ht.get("STEPID").toString();

            vo.stepname = ht.get("STEPNAME").toString();
            vo.initusertype = Integer.parseInt(ht.get("INITUSERTYPE").toString());

            vo.setInitUser(ht.get("INITUSERID").toString());

            // Only a fixed-user step (initusertype 1) gets a display name here. The other types
            // used later are 0 for none, 2 for role and 3 for user chosen at run time.
            if (vo.initusertype == 1) {
                vo.initusername = dao.getUserName(ht.get("INITUSERID").toString());
            }

            vo.stepcode = ht.get("STEPCODE").toString();
            vo.inituserflag = Integer.parseInt(ht.get("INITUSERFLAG").toString());
            vo.lastuserflag = Integer.parseInt(ht.get("LASTUSERFLAG").toString());

            map.put(vo.stepid, vo);
        }

        return map;
    }

    /**
     * 获得后置条件定义
     */
    private List getPostStepCfg(int flowid, int stepid) {
        // Each post-step row becomes a NextStepDefVO whose fields mean something different from
        // those of getNextStepCfg: next holds the condition, condcode the function class and
        // nextstep the function parameters.
        List list = new ArrayList();

        List funclist = dao.getFuncSQL(flowid);
        List llts = dao.getPostStepList(flowid, stepid);
        Hashtable ht;
        for (int i = 0; i < llts.size(); i++) {
            ht = (Hashtable) llts.get(i);
            NextStepDefVO vo = new NextStepDefVO();

            // CONDTYPE "1" takes the condition from CLASSNAME, any other value from CONDCODE;
            // equalCond later tests vo.next.
            if (ht.get("CONDTYPE").toString().equals("1")) {
                vo.next = ht.get("CLASSNAME").toString();
            } else {
                vo.next = ht.get("CONDCODE").toString();
            }

            vo.seq = ht.get("SEQENCEKEY").toString();
            String fc1 = ht.get("FUNCCODE").toString();

            // Maps FUNCCODE to its class name by a case-insensitive match. The loop does not
            // break, so the last matching row wins, and an unmatched code is kept as it is.
            for (int j = 0; j < funclist.size(); j++) {
                Hashtable ht1 = (Hashtable) funclist.get(j);
                if (fc1.equalsIgnoreCase(ht1.get("FUNCCODE").toString())) {
                    fc1 = ht1.get("CLASSNAME").toString();
                }
            }

            vo.condcode = fc1;
            // FUNCPARA is parsed by setNextStep, and execPostAction passes the resulting nextstep
            // list to the function as its parameters.
            vo.setNextStep(ht.get("FUNCPARA").toString());

            list.add(vo);
        }

        return list;
    }

    /**
     * 获得后继步骤定义
     */
    private List getNextStepCfg(int flowid, int stepid) {
        List list = new ArrayList();

        // Condition code to class name rows, used to replace each row's CONDCODE.
        List alts = dao.getCondSQL(flowid);
        List vsteplist = dao.getVStepSQL(flowid);
        List llts = dao.getNextStepList(flowid, stepid);
        Hashtable ht;
        for (int i = 0; i < llts.size(); i++) {
            ht = (Hashtable) llts.get(i);

            NextStepDefVO vo = new NextStepDefVO();
            vo.nexttype = Integer.parseInt(ht.get("NEXTTYPE").toString());
            vo.seq = ht.get("SEQENCEKEY").toString();
            String cd = ht.get("CONDCODE").toString();

            // Same last-match-wins replacement as for post-step functions; an unknown code stays
            // as written, so system codes such as SYS_PASS pass through.
            for (int j = 0; j < alts.size(); j++) {
                Hashtable ht1 = (Hashtable) alts.get(j);
                if (cd.equalsIgnoreCase(ht1.get("CONDCODE").toString())) {
                    cd = ht1.get("CLASSNAME").toString();
                }
            }

            vo.condcode = cd;
            String ns = ht.get("NEXTSTEP").toString();

            // A NEXTSTEP that names a step in the step list is redirected to that row's own
            // NEXTSTEP. When that step has STEPTYPE 10, it is a join, and its id is kept in
            // joinstep for the join counting in getNotCompleteStep. The first match ends the
            // search.
            for (int j = 0; j < vsteplist.size(); j++) {
                Hashtable ht1 = (Hashtable) vsteplist.get(j);
                if (ns.equals(ht1.get("STEPID").toString())) {
                    ns = ht1.get("NEXTSTEP").toString();
                    if (ht1.get("STEPTYPE").toString().equals("10")) {//10并步标志
                        vo.joinflag = "1";//有并步，则设并步标志
                        vo.joinstep = ht1.get("STEPID").toString();//并步骤号
                    }

                    break;
                }
            }

            vo.setNextStep(ns);

            list.add(vo);
        }

        return list;
    }

    /**
     * 获得用户设置列表
     */
    private HashMap getStepUserSet(int wfid) {
        HashMap map = new HashMap();

        // Uses the objecttype and objectid fields, so they must be set before this runs; wfid is
        // -1 for start and startFirst.
        List flowStepUser = dao.getFlowStepUserList(objecttype, objectid, wfid);

        for (int i = 0; i < flowStepUser.size(); i++) {
            Hashtable ht = (Hashtable) flowStepUser.get(i);
            StepUserVO vo = new StepUserVO();
            vo.stepid = ht.get("STEPID").toString();
            vo.stepname = ht.get("STEPNAME").toString();


            vo.setUser(ht.get("USERID").toString(), ht.get("USERNAME").toString());
            // Keyed by step id text, the key getNotCompleteStep looks up in impuser; a later row
            // for the same step replaces an earlier one.
            map.put(vo.stepid, vo);
        }

        return map;
    }

    // 参数含义：角色ID 角色名称 用户ID 用户名称
    private List getRoleUserList() {
        // Merges role users from the flow instance, or from the current user while mflowinsid is
        // still 0. It then adds those of the object, its department, its project and, for a
        // contract (type 9), its contract. Duplicates across sources are kept.
        List list = new ArrayList();

        if (mflowinsid > 0) {
            List fRoleList = dao.getFlowRole(objecttype, objectid, mflowinsid);
            Hashtable ht;
            for (int j = 0; j < fRoleList.size(); j++) {
                ht = (Hashtable) fRoleList.get(j);
                WorkflowRoleUser rvo = new WorkflowRoleUser();
                rvo.roleid = ht.get("ROLEID").toString();
                rvo.rolename = ht.get("ROLENAME").toString();
                rvo.userid = ht.get("USERID").toString();
                rvo.username = ht.get("USERNAME").toString();
                list.add(rvo);
            }
        } else {
            List fRoleList = dao.getStartFlowRole(objecttype, objectid, user);
            Hashtable ht;
            for (int j = 0; j < fRoleList.size(); j++) {
                ht = (Hashtable) fRoleList.get(j);
                WorkflowRoleUser rvo = new WorkflowRoleUser();
                rvo.roleid = ht.get("ROLEID").toString();
                rvo.rolename = ht.get("ROLENAME").toString();
                rvo.userid = ht.get("USERID").toString();
                rvo.username = ht.get("USERNAME").toString();
                list.add(rvo);
            }
        }

        List fRoleList = dao.getObjRole(objecttype, objectid);
        Hashtable ht;
        for (int j = 0; j < fRoleList.size(); j++) {
            ht = (Hashtable) fRoleList.get(j);
            WorkflowRoleUser rvo = new WorkflowRoleUser();
            rvo.roleid = ht.get("ROLEID").toString();
            rvo.rolename = ht.get("ROLENAME").toString();
            rvo.userid = ht.get("USERID").toString();
            rvo.username = ht.get("USERNAME").toString();
            list.add(rvo);
        }

        // Both helpers run getObjectDept again; with no row they return -1, which is still passed
        // on to the DAO.
        int deptid = getObjectDeptID();
        int projectid = getObjectProjectID();

        fRoleList = dao.getDeptRole(deptid);
        for (int j = 0; j < fRoleList.size(); j++) {
            ht = (Hashtable) fRoleList.get(j);
            WorkflowRoleUser rvo = new WorkflowRoleUser();
            rvo.roleid = ht.get("ROLEID").toString();
            rvo.rolename = ht.get("ROLENAME").toString();
            rvo.userid = ht.get("USERID").toString();
            rvo.username = ht.get("USERNAME").toString();
            list.add(rvo);
        }

        fRoleList = dao.getProjectRole(projectid);
        for (int j = 0; j < fRoleList.size(); j++) {
            ht = (Hashtable) fRoleList.get(j);
            WorkflowRoleUser rvo = new WorkflowRoleUser();
            rvo.roleid = ht.get("ROLEID").toString();
            rvo.rolename = ht.get("ROLENAME").toString();
            rvo.userid = ht.get("USERID").toString();
            rvo.username = ht.get("USERNAME").toString();
            list.add(rvo);
        }
        //合同角色用户
        fRoleList = objecttype == 9 ? dao.getContractRole(objectid) : new ArrayList();
        for (int j = 0; j < fRoleList.size(); j++) {
            ht = (Hashtable) fRoleList.get(j);
            WorkflowRoleUser rvo = new WorkflowRoleUser();
            rvo.roleid = ht.get("ROLEID").toString();
            rvo.rolename = ht.get("ROLENAME").toString();
            rvo.userid = ht.get("USERID").toString();
            rvo.username = ht.get("USERNAME").toString();
            list.add(rvo);
        }
        return list;
    }

    /**
     * 获得角色用户列表
     */
    private List getRoleUser(StepUserDefVO vo) {
        // Keeps each role user whose roleid the step definition contains and labels it
        // "(role)user", for example "(Auditor)Lee". userid must parse as an int, and a user
        // holding several matching roles appears once per role.
        List list = new ArrayList();

        for (int j = 0; j < roleuser.size(); j++) {
            WorkflowRoleUser rvo = (WorkflowRoleUser) roleuser.get(j);

            String pp = rvo.roleid;
            String ss = rvo.rolename;
            int i1 = Integer.parseInt(rvo.userid);
            String ss1 = rvo.username;

            if (vo.containUser(pp)) {
                list.add(new VPNameList(i1, "(" + ss + ")" + ss1));
            }
        }

        return list;
    }

    /**
     * Replaces the join summary row for joinstep in obj_wfstep. The row is keyed by wfid -3,
     * wfstepid equal to the flow instance id and stepid equal to the join step, and takes stepname
     * and steptype from cfg_wfstep. It is written with status 1, the current user and the acting
     * step id in oper. today is spliced into the SQL unquoted, so it must already be a literal the
     * database accepts.
     */
    private void setJoinStat(int joinstep, String today) throws Exception {
        List vlist = new ArrayList();
        //删除原来的汇总数据
        vlist.add("delete from obj_wfstep" +
                " where objecttype=" + objecttype +
                " and objectid=" + objectid +
                " and wfid = -3" +
                " and wfstepid=" + this.mflowinsid +
                " and stepid=" + joinstep + "");

        //记录并步状态，状态为1,1加前续并步数
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append("insert into obj_wfstep(objecttype, objectid, wfid, wfstepid, stepid, stepname,steptype, status, userid, startdate, finishdate, oper, modifydate, modifyperson, refwfstepid)");
        sbSQL.append(" select ").append(objecttype).append(",").append(objectid).append(",").append(-3).append(",").append(mflowinsid).append(",");
        sbSQL.append(joinstep).append(",stepname").append(",steptype").append(",").append(1).append(",");
        sbSQL.append("'").append(user).append("'").append(",").append(today).append(",null").append(",");
        sbSQL.append("'").append(mstepid).append("'").append(",").append(today).append(",").append(-3).append(",").append(-1);
        sbSQL.append(" from cfg_wfstep where flowid = ").append(mflowid);
        sbSQL.append(" and stepid=").append(joinstep);

        vlist.add(sbSQL.toString());
        // Delete and insert run as one batch, so at most one summary row per join and instance
        // results from this call.
        dbm.executeBatch(vlist);

    }

    /**
     * Decides whether the targets of one next-step definition open now and builds a StepUserVO for
     * each target. For a join, the DAO supplies the branch total, the finished count and the join
     * mode: 1 is AND, 2 is OR. AND opens only when one branch is left, so with total 3, finished 2
     * gives subcount 1 and opens, while finished 1 halts. OR opens only while nothing has
     * finished. Any other mode halts, and a halted join returns an empty list.
     */
    private List getNotCompleteStep(NextStepDefVO vo, boolean need1,
                                    boolean seluser)
            throws Exception {
        //应该是所有后续节点都要激活的

        List list = new ArrayList();
        boolean needuser = true;//始终推荐下级步骤实例的处理用户
        boolean haltstep = false;
        if (vo.joinflag.equals("1")) {//有并步
            int joinstep = Integer.parseInt(vo.joinstep);

            //获得并步总数
            int totalcount = dao.getTotalcount(objecttype, objectid, mflowinsid, mflowid, joinstep);
            int finishcount = dao.getFinishcount(objecttype, objectid, mflowinsid, mflowid, joinstep);

            int subcount = totalcount - finishcount;

            int joinflag = dao.getJoinflag(mflowid, joinstep);//与运算还是或运算

            log.info("user="+user+",mstepid"+mstepid+",joinstep="+joinstep+",totalcount="+totalcount+",finishcount="+finishcount);
            haltstep = true;
            if ((joinflag == 1) && (subcount == 1)) {//与运算，并且最后一条
                haltstep = false;
            } else if ((joinflag == 2) && (finishcount == 0)) {//或运算，并且没有完成
                haltstep = false;
            }
        }

        if (!haltstep) {

            // The summary row is written before the targets are collected, once the join has
            // opened.
            if (vo.joinflag.equals("1")) {
                setJoinStat(Integer.parseInt(vo.joinstep), DateUtil.convertDate(DateUtil.getToday().getTime()));
            }

            // 如果所有的并步结束，自动进入下步
            log.info("user="+user+",mstepid"+mstepid+",nextstep size="+vo.nextstep.size());
            for (int i = 0; i < vo.nextstep.size(); i++) {
                String nst = vo.nextstep.get(i);
                log.info("nextstep ="+nst);
                // Preassigned users take priority. Either way stepuser must hold a definition for
                // nst, or the field reads below fail.
                if (impuser.containsKey(nst)) {//用户已经事先设定
                    StepUserVO vo1 = (StepUserVO) impuser.get(nst);
                    StepUserDefVO vod = (StepUserDefVO) stepuser.get(nst);
                    // With lastuserflag 1, getCurrentUser picks the user, and a role step also
                    // offers all matching role users as alternatives.
                    if (vod.lastuserflag == 1) {
                        StepUserVO vo1_1 = vo1.getCurrentUser(vod, seluser);


                        if (vod.initusertype == 2) {
                            List roleuserlist = getRoleUser(vod);
                            for (int j = 0; j < roleuserlist.size(); j++) {
                                VPNameList vn = (VPNameList) roleuserlist.get(j);
                                vo1_1.setAvailableUser(String.valueOf(vn.id), vn.name);
                            }
                        }
                        log.info("nextstep user num ="+vo1_1.getExistUser().name);
                        list.add(vo1_1);
                    } else {
                        if (needuser) {//没有确定的用户，需要推荐下级步骤实例的处理用户
                            list.add(vo1.getFixUser(vod, seluser));
                        } else {
                            continue;
                        }
                    }
                } else {
                    // Without a preassignment, the step definition's initusertype decides what is
                    // offered.
                    StepUserDefVO vod = (StepUserDefVO) stepuser.get(nst);
                    if (vod.initusertype == 0) {// 无
                        log.info("Stepname="+StepUserVO.newStepUser(vod, seluser).stepname);
                        list.add(StepUserVO.newStepUser(vod, seluser));
                    } else if (vod.initusertype == 1) {//1-用户
                        if (vod.lastuserflag == 1) {
                            list.add(StepUserVO.newStepUser(vod, seluser));
                        } else {
                            if (needuser) {//没有确定的用户，需要推荐下级步骤实例的处理用户
                                list.add(StepUserVO.newStepUser(vod, seluser));
                            } else {
                                continue;
                            }
                        }
                    } else if (vod.initusertype == 2) {//2-角色
                        List rulist = getRoleUser(vod);
                        // A role step with no matching role user aborts the whole next-step lookup
                        // with a WorkFlowException instead of skipping this target.
                        if (rulist.size() > 0) {
                            StepUserVO vo1 = StepUserVO.newStepUser(vod, seluser);
                            for (int j = 0; j < rulist.size(); j++) {
                                VPNameList vn = (VPNameList) rulist.get(j);
                                vo1.setAvailableUser(String.valueOf(vn.id), vn.name);
                            }
                            list.add(vo1);
                        } else {
                            throw new WorkFlowException("没有匹配的角色用户");
                        }
                    } else if (vod.initusertype == 3) {// 运行期指定
                        list.add(StepUserVO.newStepUser(vod, seluser));
                    }
                }
            }
        }

        return list;
    }

    /**
     * 发起流程后，查找后续步骤
     */
    private List getNextSteps(int flowid, int stepid, int preflowins,
                              String condcode) throws Exception {

        // The three fields below must be loaded in this order before getNotCompleteStep runs,
        // because it reads all of them; roleuser depends on mflowinsid and on the object fields.
        List stepuserlist = new ArrayList();

        //获得步骤用户定义
        stepuser = getStepUserCfg(flowid);

        //获得后续步骤配置
        List ls = getNextStepCfg(flowid, stepid);

        //获得已经指定的用户
        impuser = getStepUserSet(preflowins);

        //获得角色用户
        roleuser = getRoleUserList();

        //循环条件判定
        for (int i = 0; i < ls.size(); i++) {
            // Definitions are tried in DAO order, and the first one that matches ends the loop, so
            // only one branch contributes targets. A system code is matched only when condcode
            // names it, except SYS_SEL and SYS_NULL, which match any condcode; SYS_SEL is the only
            // one that passes seluser true. A system code that does not match falls through to the
            // custom branch and is looked up with getCondition. If nothing matches, the list comes
            // back empty.
            NextStepDefVO vo = (NextStepDefVO) ls.get(i);
            if (vo.condcode.equals("SYS_PASS") && condcode.equals("SYS_PASS")) {//系统条件，无前缀约定
                List lt = getNotCompleteStep(vo, false, false);
                stepuserlist.addAll(lt);
                break;
            } else if (vo.condcode.equals("SYS_PASSLESS") && condcode.equals("SYS_PASSLESS")) {
                List lt = getNotCompleteStep(vo, false, false);
                stepuserlist.addAll(lt);
                break;
            } else if (vo.condcode.equals("SYS_PASSCOND") && condcode.equals("SYS_PASSCOND")) {
                List lt = getNotCompleteStep(vo, false, false);
                stepuserlist.addAll(lt);
                break;
            } else if (vo.condcode.equals("SYS_AGREE") && condcode.equals("SYS_AGREE")) {//系统条件，无前缀约定
                List lt = getNotCompleteStep(vo, false, false);
                stepuserlist.addAll(lt);
                break;
            } else if (vo.condcode.equals("SYS_REFUSE") && condcode.equals("SYS_REFUSE")) {//系统条件，无前缀约定
                List lt = getNotCompleteStep(vo, false, false);
                stepuserlist.addAll(lt);
                break;
            } else if (vo.condcode.equals("SYS_SEL")) {//系统条件
                List lt = getNotCompleteStep(vo, true, true);
                stepuserlist.addAll(lt);
                break;
            }else if(vo.condcode.equals("SYS_NULL")) {//系统条件
                List lt = getNotCompleteStep( vo, false, false);
                stepuserlist.addAll(lt);
                break;
            }else{
                boolean flag = false;
                // A custom condition gets the user, the flow id and the step id as text; a lookup
                // result that is not an AbstractWFCondition counts as false.
                Object sobj = WorkFlowFactory.getCondition(vo.condcode);
                if (sobj instanceof AbstractWFCondition) {
                    AbstractWFCondition avf = (AbstractWFCondition) sobj;
                    List v = new ArrayList();
                    v.add(user);
                    v.add(String.valueOf(flowid));
                    v.add(String.valueOf(stepid));
                    flag = avf.parse(dbm, objecttype, objectid, v);
                }

                if (flag) {//条件成立就执行
                    List lt = getNotCompleteStep(vo, false, false);
                    stepuserlist.addAll(lt);
                    break;
                }
            }
        }
        return stepuserlist;
    }

    /**
     * 比较条件是否一致
     */
    private boolean equalCond(NextStepDefVO vo, String condcode, int flowid, int stepid) {

        // Matches vo.next against confirm using the same rules as getNextSteps. SYS_NULL matches
        // any confirm, SYS_SEL gets no special case, and anything not matched falls through to a
        // getCondition check run with the same parameters.
        boolean flag = false;
        if (vo.next.equals("SYS_PASS") && condcode.equals("SYS_PASS")) {//
            flag = true;
        } else if (vo.next.equals("SYS_PASSLESS") && condcode.equals("SYS_PASSLESS")) {
            flag = true;
        } else if (vo.next.equals("SYS_PASSCOND") && condcode.equals("SYS_PASSCOND")) {
            flag = true;
        } else if (vo.next.equals("SYS_AGREE") && condcode.equals("SYS_AGREE")) {//系统
            flag = true;
        } else if (vo.next.equals("SYS_REFUSE") && condcode.equals("SYS_REFUSE")) {//系统
            flag = true;
        } else if (vo.next.equals("SYS_NULL")) {//系统/控制并发后续步骤
            flag = true;
        } else {
            Object sobj = WorkFlowFactory.getCondition(vo.next);
            if (sobj instanceof AbstractWFCondition) {
                AbstractWFCondition avf = (AbstractWFCondition) sobj;
                List v = new ArrayList();
                v.add(user);
                v.add(String.valueOf(flowid));
                v.add(String.valueOf(stepid));
                boolean b = avf.parse(dbm, objecttype, objectid, v);
                if (b) {
                    flag = true;
                }
            }

        }

        return flag;
    }

    /**
     * Loads the object and flow definition of an instance. With several rows the last one wins,
     * and with none the fields keep their earlier values; mstepid and mflowinsid are left
     * untouched.
     */
    private void getObjectInfo(int wfid) {
        List flowObjectInfo = dao.getFlowObjectInfo(wfid);
        Hashtable ht;
        for (int i = 0; i < flowObjectInfo.size(); i++) {
            ht = (Hashtable) flowObjectInfo.get(i);
            objecttype =
                    Integer.parseInt(ht.get("OBJECTTYPE").toString());
            objectid = Integer.parseInt(ht.get("OBJECTID").toString());
            mflowid = Integer.parseInt(ht.get("FLOWID").toString());
        }
    }

    /**
     * Also loads the step definition and pushes OBJECTTYPE and OBJECTID into the instance's engine
     * data for each row, only printing engine errors. mflowinsid becomes wfid even when no row is
     * found.
     */
    private void getObjectInfo(int wfid, int wfstepid) {

        List flowObjectInfo = dao.getFlowObjectInfo(wfid, wfstepid);
        Hashtable ht;
        for (int i = 0; i < flowObjectInfo.size(); i++) {
            ht = (Hashtable) flowObjectInfo.get(i);
            objecttype =
                    Integer.parseInt(ht.get("OBJECTTYPE").toString());
            objectid = Integer.parseInt(ht.get("OBJECTID").toString());
            mflowid = Integer.parseInt(ht.get("FLOWID").toString());
            mstepid = Integer.parseInt(ht.get("STEPID").toString());
            try {
                wfi.setRelevantData(wfid, "OBJECTTYPE", String.valueOf(objecttype));
                wfi.setRelevantData(wfid, "OBJECTID", String.valueOf(objectid));
            } catch (Exception ne) {
                ne.printStackTrace();
            }
        }
        this.mflowinsid = wfid;
    }

    /**
     * 启动流程，第一个参数是流程绑定的对象类型，第二个参数是流程绑定的对象ID，第三参数是流程定义ID
     */
    public List start(int objecttype, int objectid, int flowid) throws Exception {

        // Previews the targets of step 1 without creating an instance. preflowins -1 selects the
        // preset users, and the empty condition matches only SYS_SEL, SYS_NULL or a custom
        // condition.
        this.objecttype = objecttype;
        this.objectid = objectid;
        List ll = getNextSteps(flowid, 1, -1, "");
        if (ll == null) {
            throw new WorkFlowException("没有合适的后续步骤");
        } else {
            return ll;
        }
    }

    /**
     * 启动下级流程，第一个参数是流程绑定的对象类型，第二个参数是流程绑定的对象ID，第三参数是流程定义ID
     */
    public List startFirst(int objecttype, int objectid, int flowid, int stepid, String confirm) throws Exception {

        // Same as start but from any given step and condition code, such as "SYS_AGREE".
        this.objecttype = objecttype;
        this.objectid = objectid;
        List ll = getNextSteps(flowid, stepid, -1, confirm);
        if (ll == null) {
            throw new WorkFlowException("没有合适的后续步骤");
        } else {
            return ll;
        }
    }

    /**
     * 获得实例列表
     */
    public List getInstanceList(int objecttype, int objectid) {
        // One WorkFlowVO per instance of the object; start and end dates are passed on as text.
        List flist = new ArrayList();
        List list = dao.getFlowList(objecttype, objectid);
        Hashtable ht;
        for (int i = 0; i < list.size(); i++) {
            ht = (Hashtable) list.get(i);
            WorkFlowVO vo = new WorkFlowVO();
            vo.flowInsID = Integer.parseInt(ht.get("WFID").toString());
            vo.flowname = ht.get("FLOWNAME").toString();
            vo.status = Integer.parseInt(ht.get("STATUS").toString());
            vo.user = ht.get("USERNAME").toString();
            vo.userid = Integer.parseInt(ht.get("USERID").toString());
            vo.setStartDate(ht.get("STARTDATE").toString());
            vo.setEndDate(ht.get("FINISHDATE").toString());

            flist.add(vo);
        }

        return flist;
    }

    /**
     * Maps one step row to a WorkStepVO. A FINISHDATE whose text is "null" becomes ""; other dates
     * stay as text.
     */
    private WorkStepVO getWorkStep(Hashtable ht) {
        WorkStepVO vo = new WorkStepVO();
        vo.stepInsID = Integer.parseInt(ht.get("WFSTEPID").toString());
        vo.stepName = ht.get("STEPNAME").toString();
        vo.stepID = Integer.parseInt(ht.get("STEPID").toString());
        vo.steptype = Integer.parseInt(ht.get("STEPTYPE").toString());
        vo.setPrincipal(ht.get("USERNAME").toString());
        vo.status = Integer.parseInt(ht.get("STATUS").toString());

        vo.startdate = ht.get("STARTDATE").toString();
        vo.enddate = ht.get("FINISHDATE").toString();
        vo.oper = ht.get("OPER").toString();
        if ((vo.enddate == null) || (vo.enddate.equals("null"))) {
            vo.enddate = "";
        }
        vo.operdate = ht.get("MODIFYDATE").toString();
        vo.userid = ht.get("USERID").toString();
        vo.oristepInsID = Integer.parseInt(ht.get("ORIWFSTEPID").toString());
        vo.stepcode = ht.get("STEPCODE").toString();
        vo.flowcode = ht.get("FLOWCODE").toString();

        return vo;
    }

    /**
     * 获得实例步骤列表
     */
    public List getStepList(int wfid) {
        List steplist = new ArrayList();
        List del = new ArrayList();
        HashMap map = new HashMap();

        // Loads the object fields from the instance first, because the step query is keyed by
        // them; this leaves those fields changed on the executor.
        getObjectInfo(wfid);
        List list = dao.getFlowStepList(objecttype,
                objectid,
                wfid);
        Hashtable ht;
        for (int i = 0; i < list.size(); i++) {
            ht = (Hashtable) list.get(i);

            WorkStepVO vo = getWorkStep(ht);
            String tt = ht.get("WFSTEPID").toString();
            // map holds, for each WFSTEPID, the index of its latest row, so an earlier row with
            // the same id is queued in del for removal.
            if (map.containsKey(tt)) {
                del.add(Integer.valueOf((String) map.get(tt)));
            }
            map.put(tt, String.valueOf(steplist.size()));

            steplist.add(vo);
        }

        // Duplicate indexes are removed from the highest down, so removing one does not shift
        // the others. For rows with WFSTEPID 10, 11, 10, index 0 is removed, leaving the 11 row
        // followed by the later 10 row.
        Collections.sort(del);
        for (int i = del.size() - 1; i >= 0; i--) {
            int j = Integer.parseInt(del.get(i).toString());
            steplist.remove(j);
        }

        return steplist;
    }

    /**
     * Returns null and logs the text when it cannot be parsed, so a file can carry a null upload
     * time.
     */
    private Date convertDate(String sdate) {
        Date date;
        try {
            date = DateUtil.convertStringToDate(sdate);
        } catch (Exception datee) {
            date = null;
            log.error("Get File Time, Error Date Format:" + sdate);
        }

        return date;
    }


    /**
     * Groups file rows by WFSTEPID text into one OperInfo per step; getOperInfo later looks the
     * groups up by a step row's USID.
     */
    private HashMap getFileInfo(List list) {
        HashMap map = new HashMap();

        Hashtable ht;
        for (int i = 0; i < list.size(); i++) {
            ht = (Hashtable) list.get(i);
            String stepid = ht.get("WFSTEPID").toString();
            FIleInfoVO vo = new FIleInfoVO();
            vo.setOriginalFileName(ht.get("ORIGINALFILENAME").toString());
            vo.setRemark(ht.get("REMARK").toString());
            vo.setUploadTime(convertDate(ht.get("UPLOADTIME").toString()));
            vo.setUploadUser(Integer.parseInt(ht.get("UPLOADUSER").toString()));
            vo.setFileinfoid(Integer.parseInt(ht.get("FILEINFOID").toString()));
            vo.setFileVersion(Integer.parseInt(ht.get("FILEVERSION").toString()));
            vo.setCategoryID(Integer.parseInt(ht.get("FILETYPEID").toString()));
            vo.setUrl(ht.get("URL").toString());
            vo.setFilePath(ht.get("PARENTPATH").toString());
            vo.setFilesize(ht.get("FILESIZE").toString());

            OperInfo ovo = null;

            if (map.containsKey(stepid)) {
                ovo = (OperInfo) map.get(stepid);
                ovo.setFileInfo(vo);
            } else {
                ovo = new OperInfo();
                ovo.setFileInfo(vo);
                map.put(stepid, ovo);
            }
        }

        return map;
    }

    /**
     * Builds the operation record shown for a step and attaches the files grouped under the row's
     * USID, if there are any.
     */
    private OperInfo getOperInfo(Hashtable ht, HashMap filemap) {
        OperInfo ovo = new OperInfo();
        ovo.operuser = ht.get("USERNAME").toString();
        ovo.operdate = ht.get("FINISHDATE").toString();
        ovo.oper = ht.get("OPER").toString();
        ovo.result = ht.get("OPERRESULTNAME").toString();
        ovo.remark = ht.get("REMARK").toString();

        OperInfo ovf = (OperInfo) filemap.get(ht.get("USID").toString());

        if (ovf != null) {
            ovo.setFileInfo(ovf);
        }

        return ovo;
    }

    /**
     * Builds one WorkStepDetailVO per step instance with buttons, operation info and next-step
     * tips. wflist holds WFSTEPID values as strings for the steps whose operation info should be
     * shown; Vector.contains compares with equals, so other element types never match. Status 1
     * marks a current step and 2 a finished one, as written by the action methods.
     */
    public List getStepInfo(int wfid, Vector wflist) {

        List list = new ArrayList();
        HashMap map = new HashMap();
        HashMap wfmap = new HashMap();

        getObjectInfo(wfid);
        List liststep = dao.getFlowStepInfoList(objecttype,
                objectid,
                wfid);


        List z = dao.getFlowStepList(objecttype, objectid, wfid);

        List filelist = dao.getFlowStepFileList(objecttype,
                objectid,
                wfid);

        Hashtable ht;
        for (int i = 0; i < z.size(); i++) {
            ht = (Hashtable) z.get(i);
            WorkStepVO wvo = getWorkStep(ht);
            String wwid = ht.get("WFSTEPID").toString();
            // Keyed by ORIWFSTEPID, because the engine's next-step ids are looked up here when
            // tips are built.
            wfmap.put(ht.get("ORIWFSTEPID").toString(), wvo);
            WorkStepDetailVO wdvo = null;
            // A repeated WFSTEPID reuses its detail object with the newer step data and moves it
            // to the end of the list.
            if (map.containsKey(wwid)) {
                wdvo = (WorkStepDetailVO) map.get(wwid);
                list.remove(wdvo);
                wdvo.step = wvo;
                // Operation buttons are offered only on a current step whose handler is the
                // current user.
                if (wdvo.step.status == 1) {
                    if (user.equals(wdvo.step.userid)) {
                        wdvo.setOperBtn(wdvo.step.status, wdvo.step.steptype);
                    }
                }
            } else {
                wdvo = new WorkStepDetailVO();
                wdvo.step = wvo;
                if (wdvo.step.status == 1) {
                    if (user.equals(wdvo.step.userid)) {
                        wdvo.setOperBtn(wdvo.step.status, wdvo.step.steptype);
                    }
                }

                map.put(wwid, wdvo);
            }

            list.add(wdvo);
        }
        HashMap filemap = getFileInfo(filelist);

        OperInfo ovo = null;
        for (int i = 0; i < liststep.size(); i++) {
            ht = (Hashtable) liststep.get(i);
            String wwid = ht.get("WFSTEPID").toString();
            // -10001 is the end marker row written when a flow finishes; it gets no operation
            // info.
            if (wwid.equals("-10001")) {
                continue;
            }

            if (wflist.contains(wwid)) {
                // Every id in wflist is expected to have a step row in map.
                WorkStepDetailVO wdvo = (WorkStepDetailVO) map.get(wwid);
                if (user.equals(wdvo.step.userid)) {
                    wdvo.setOperBtn(wdvo.step.status, wdvo.step.steptype);
                }

                ovo = getOperInfo(ht, filemap);

                // Tips are built once, for a finished step without any: the engine's next steps
                // for USID are looked up in wfmap, and an unknown id falls back to the end marker
                // row.
                if ((wdvo.step.status == 2) &&
                        (wdvo.getNextStepTip().size() == 0)) {
                    String oriwfstepid = ht.get("USID").toString();
                    ovo.setOriwfstepid(oriwfstepid);
                    List ns = getNextStepList(wfid, oriwfstepid);
                    for (int j = 0; j < ns.size(); j++) {
                        WorkStepVO tvo = (WorkStepVO) wfmap.get((String) ns.get(j));
                        if (tvo == null) {
                            tvo = (WorkStepVO) wfmap.get("-10001");
                        }
                        wdvo.setNextStepTip(tvo.stepName, tvo.getPrincipal());
                    }
                }

                wdvo.setOperInfo(ovo);
            }

        }

        return list;
    }

    /**
     * Engine errors are logged and an empty list is returned, so the step simply shows no tips.
     */
    private List getNextStepList(int wfid, String oriwfstepid) {
        List ll;
        try {
            ll = wfi.getNextSteps(wfid, oriwfstepid);
        } catch (Exception e) {
            log.error(e.getMessage());
            ll = new ArrayList();
        }
        return ll;
    }

    /**
     * 完成工作流（不经过条件直接进入下一步骤）
     */
    public List complete(int wfid, int wfstepid) throws Exception {
        // Loads flow, step and instance, so the next steps are looked up from the acting step with
        // the instance's own preset and role users; the empty condition matches only SYS_SEL,
        // SYS_NULL or a custom condition.
        getObjectInfo(wfid, wfstepid);
        List ll = getNextSteps(mflowid, mstepid, wfid, "");
        if (ll == null) {
            throw new WorkFlowException("没有合适的后续步骤");
        } else {
            return ll;
        }
    }

    /**
     * 批准工作步骤
     */
    public List agree(int wfid, int wfstepid) throws Exception {
        // Previews the targets taken on approval, using the SYS_AGREE branch.
        getObjectInfo(wfid, wfstepid);
        List ll = getNextSteps(mflowid, mstepid, wfid, "SYS_AGREE");
        if (ll == null) {
            throw new WorkFlowException("没有合适的后续步骤");
        } else {
            return ll;
        }
    }

    /**
     * 拒绝工作步骤
     */
    public List refuse(int wfid, int wfstepid) throws Exception {
        // Previews the targets taken on refusal, using the SYS_REFUSE branch.
        getObjectInfo(wfid, wfstepid);
        List ll = getNextSteps(mflowid, mstepid, wfid, "SYS_REFUSE");
        if (ll == null) {
            throw new WorkFlowException("没有合适的后续步骤");
        } else {
            return ll;
        }
    }

    /**
     * 通过工作步骤
     */
    public List pass(int wfid, int wfstepid) throws Exception {
        // Previews the targets taken on pass, using the SYS_PASS branch.
        getObjectInfo(wfid, wfstepid);
        List ll = getNextSteps(mflowid, mstepid, wfid, "SYS_PASS");
        if (ll == null) {
            throw new WorkFlowException("没有合适的后续步骤");
        } else {
            return ll;
        }
    }

    /**
     * 不通过工作步骤
     */
    public List nopass(int wfid, int wfstepid) throws Exception {
        // Previews the targets taken on a failed check, using the SYS_PASSLESS branch.
        getObjectInfo(wfid, wfstepid);
        List ll = getNextSteps(mflowid, mstepid, wfid, "SYS_PASSLESS");
        if (ll == null) {
            throw new WorkFlowException("没有合适的后续步骤");
        } else {
            return ll;
        }
    }

    /**
     * 有条件通过工作步骤
     */
    public List passwithcond(int wfid, int wfstepid) throws Exception {
        // Previews the targets taken on a conditional pass, using the SYS_PASSCOND branch.
        getObjectInfo(wfid, wfstepid);
        List ll = getNextSteps(mflowid, mstepid, wfid, "SYS_PASSCOND");
        if (ll == null) {
            throw new WorkFlowException("没有合适的后续步骤");
        } else {
            return ll;
        }
    }

    /**
     * 执行后置动作
     */
    private void execPostAction(int flowid, int stepid, String confirm) {

        // Unlike getNextSteps, this does not stop at the first match: every post action whose
        // condition matches confirm runs, in configuration order. A class that is not an
        // AbstractWFFunction is skipped. Callers invoke this after endBatch, so the functions run
        // outside the DAO batch.
        List ll = getPostStepCfg(flowid, stepid);
        for (int i = 0; i < ll.size(); i++) {
            NextStepDefVO vo = (NextStepDefVO) ll.get(i);
            if (equalCond(vo, confirm, flowid, stepid)) {//如果二个条件相同就执行
                Object sobj = WorkFlowFactory.getFunction(vo.condcode);
                if (sobj instanceof AbstractWFFunction) {
                    AbstractWFFunction avf = (AbstractWFFunction) sobj;
                    List v = new ArrayList();
                    v.add(user);
                    v.add(String.valueOf(flowid));
                    v.add(String.valueOf(stepid));
                    avf.exec(dbm, objecttype, objectid, v, vo.nextstep);

                }
            }

        }

    }

    /**
     * 启动流程实例
     */
    public String startAction(int objecttype,int objectid, int flowid) throws Exception {

        // Returned unchanged when no finished step has stepID 1; by then the engine instance has
        // been created and started, but no rows have been written.
        String rets = "-1,-1";
        this.objecttype = objecttype;
        this.objectid = objectid;
        // Only one running flow of a definition is allowed per object.
        if (dao.existFlow(objecttype,objectid, flowid)) {
            throw new WorkFlowException("已有流程正在执行，不能再次发起流程!");
        }

        //发起流程，获得wfid
        int wfid = wfi.createFlow(flowid, user);

        try {
            // Failures to store the object in the engine data are printed and ignored, so the
            // start goes on.
            wfi.setRelevantData(wfid, "OBJECTTYPE", String.valueOf(objecttype));
            wfi.setRelevantData(wfid, "OBJECTID", String.valueOf(objectid));
        } catch (Exception ne) {
            ne.printStackTrace();
        }

        // Preset owners are read with instance id -2 and registered as engine actors named
        // "currentOwner" plus the user id, before the flow is started.
        List stepusers = dao.getStepUser(objecttype,objectid,-2,Integer.parseInt(user));
        for (int jk=0; jk<stepusers.size(); jk++)
        {
            VPNameList vv = (VPNameList)stepusers.get(jk);
            wfi.setActor(wfid, "currentOwner"+vv.id, vv.name);
        }

        if (wfi.startFlow(wfid, user)) {

            //获得启动步骤及当前步骤的用户实例
            List fstep = wfi.getFinishedSteps(wfid);
            List cstep = wfi.getCurrentSteps(wfid);
            boolean flowfinish = wfi.isFlowInsEnd(wfid);


            // Notifications are sent only when the message schedule row titled '66' has isuse 1.
            int isuse = dbm.executeQueryInt("select isuse from cfg_msgschedule where title='66'");
            String flowname = dbm.executeQueryString("select flowname from cfg_workflow where flowid=" + flowid);

            WorkFlowVO vo = new WorkFlowVO();
            vo.flowInsID = wfid;
            vo.user = user;
            // Flow status 2 means the engine already reports the instance as ended, 1 means it is
            // running.
            if (flowfinish) {
                vo.status = 2;
            } else {
                vo.status = 1;
            }
            WorkStepVO ws = null;
            for (int i = 0; i < fstep.size(); i++) {
                WorkStepVO vo1 = (WorkStepVO) fstep.get(i);
                if (vo1.stepID == 1) {
                    ws = vo1;
                    break;
                }
            }
            if (ws == null) {
                return rets;
            }
            vo.setStartDate(ws.startdate);
            if (flowfinish) {
                vo.setEndDate(ws.enddate);
            }
            // The instance row, the start step, the current steps and any end marker are written
            // in one DAO batch.
            dao.startBatch();
            dao.crtWorkFlow(objecttype,objectid, flowid, vo);

            ws.oper = "发起流程";
            // The start step is stored as finished, with the current user recorded as its handler.
            ws.status = 2;
            dao.crtWorkFlowStep(objecttype,objectid, wfid, flowid, ws, Integer.parseInt(user));
            dao.uptWorkFlowStepInfo(objecttype,objectid, Integer.parseInt(user), wfid, ws.stepInsID);

            for (int i = 0; i < cstep.size(); i++) {
                WorkStepVO vo1 = (WorkStepVO) cstep.get(i);
                vo1.status = 1;
                vo1.oper = "";
                // A non-numeric principal is replaced through setPrincipalDefaultNumber, so the
                // row and the parseInt for the message both get a number.
                if (!vo1.isNumberPrincipal()) {
                    vo1.setPrincipalDefaultNumber();
                }
                dao.crtWorkFlowStep(objecttype,objectid, wfid, flowid, vo1, Integer.parseInt(user));

                if (isuse == 1) {
                    VPFlowMsgSender vfm = new VPFlowMsgSender();
                    vfm.sendProcessor(dbm,objecttype,objectid, flowname, Integer.parseInt(vo1.getPrincipal()), vo1.stepID);
                }
            }

            // When the flow ends at once, an end marker with stepID 10001, stepInsID -10001 and
            // principal "0" is stored; getStepInfo skips it and uses it as the fallback tip.
            if (flowfinish) {
                WorkStepVO vo1 = new WorkStepVO();
                vo1.stepID = 10001;
                vo1.stepInsID = -10001;
                vo1.status = 2;
                vo1.oper = "";

                vo1.startdate = "";
                vo1.enddate = "";
                vo1.setPrincipal("0");

                dao.crtWorkFlowStep(objecttype,objectid, wfid, flowid, vo1, Integer.parseInt(user));
            }

            dao.endBatch();
            // Post actions for the start step run with SYS_NULL, and for step 10001 as well when
            // the flow has ended.
            execPostAction(flowid, 1, "SYS_NULL");
            if (flowfinish) {
                execPostAction(flowid, 10001, "SYS_NULL");
            }
            // Result is "instance id,start step instance id", for example "57,3".
            rets = "" + wfid + "," + ws.stepInsID;

            return rets;
        }else
            throw new WorkFlowException("流程启动失败");
    }

    /**
     * 选择下一步骤
     */
    public void selNextStep(int wfid, int stepid) throws Exception {
        // The chosen step is handed to the engine as the "nextStep" instance data.
        wfi.setRelevantData(wfid, "nextStep", String.valueOf(stepid));
    }

    /**
     * Stores each current engine step as a status 1 row; a notification goes out only when the
     * principal is numeric after the default is applied. The new ids are joined for
     * uptUndoWorkFlowStep with the note "并行步骤中止": ids 12 and 14 build ",12,14", which is trimmed
     * to "12,14". An empty list skips that call. The end marker is added on finish, and the join
     * summary of mstepid is updated in every case.
     */
    private void updateStep(int wfid, List list, int isuse,
                            String flowname, boolean flowfinish)
            throws Exception {
        String lafstepid = "";
        for (int i = 0; i < list.size(); i++) {
            WorkStepVO vo1 = (WorkStepVO) list.get(i);
            vo1.status = 1;
            vo1.oper = "";
            if (vo1.isNumberPrincipal() == false) {
                vo1.setPrincipalDefaultNumber();
            }
            dao.crtWorkFlowStep(objecttype,objectid, wfid, mflowid, vo1, Integer.parseInt(user));
            if (isuse == 1) {
                if (vo1.isNumberPrincipal()) {
                    VPFlowMsgSender vfm = new VPFlowMsgSender();
                    vfm.sendProcessor(dbm,objecttype,objectid, flowname, Integer.parseInt(vo1.getPrincipal()), vo1.stepID);
                }
            }

            lafstepid = lafstepid + "," + vo1.stepInsID;
        }

        if (lafstepid.length() > 0) {
            lafstepid = lafstepid.substring(1);
            dao.uptUndoWorkFlowStep(objecttype,objectid, wfid, lafstepid, "并行步骤中止", Integer.parseInt(user));
        }

        if (flowfinish) {
            WorkStepVO vo1 = new WorkStepVO();
            vo1.stepID = 10001;
            vo1.stepInsID = -10001;
            vo1.status = 2;
            vo1.oper = "";

            vo1.startdate = "";
            vo1.enddate = "";
            vo1.setPrincipal("0");

            dao.crtWorkFlowStep(objecttype,objectid, wfid, mflowid, vo1, Integer.parseInt(user));
        }
        dao.updateJoinStat(objecttype,objectid, wfid, mstepid);
    }

    /**
     * Shared path of the exec*Action methods: it completes the work item in the engine, then
     * mirrors the outcome into the DAO. confstat goes into the engine data "currentStat" when
     * non-empty, oper is the text stored on the finished step, and confirm selects the post
     * actions.
     */
    private void execAct(int wfid, int wfstepid, String confstat, String oper,
                         String confirm) throws Exception {

        getObjectInfo(wfid, wfstepid);

        // Owners of this instance are registered as engine actors before the item is completed.
        List stepusers = dao.getStepUser(objecttype,objectid,wfid,Integer.parseInt(user));

        for (int jk=0; jk<stepusers.size(); jk++)
        {
            VPNameList vv = (VPNameList)stepusers.get(jk);
            wfi.setActor(wfid, "currentOwner"+vv.id, vv.name);
        }

        if (confstat.length() > 0) {
            wfi.setRelevantData(wfid, "currentStat", confstat);
        }

        wfi.completeWorkItem(wfid, String.valueOf(wfstepid), user);

        List fstep = wfi.getFinishedSteps(wfid);
        List cstep = wfi.getCurrentSteps(wfid);
        boolean flowfinish = wfi.isFlowInsEnd(wfid);


        int isuse = dbm.executeQueryInt("select isuse from cfg_msgschedule where title='66'");
        String flowname = dbm.executeQueryString("select distinct flowname from obj_workflow where wfid=" + wfid);

        WorkStepVO ws = null;
        for (int i = 0; i < fstep.size(); i++) {
            WorkStepVO vo1 = (WorkStepVO) fstep.get(i);
            if (vo1.stepInsID == wfstepid) {
                ws = vo1;
                break;
            }
        }
        // If the completed instance is not among the engine's finished steps, nothing is written,
        // although the engine has already completed the item.
        if (ws == null) {
            return;
        }
        dao.startBatch();
        // Flow status 2 marks the instance finished.
        if (flowfinish) {
            dao.uptWorkFlow(objecttype,objectid, wfid, 2);

        }
        ws.oper = oper;
        ws.status = 2;
        dao.uptWorkFlowStep(objecttype,objectid, wfid, wfstepid, ws);
        dao.uptWorkFlowStepInfo(objecttype,objectid, Integer.parseInt(user), wfid, wfstepid);
        updateStep(wfid, cstep, isuse, flowname, flowfinish);
        dao.endBatch();
        // Post actions run after the batch for the finished step's definition; on finish, those of
        // step 10001 run as well and a finish message is sent whatever the message flag is.
        execPostAction(mflowid, ws.stepID, confirm);
        if (flowfinish) {
            execPostAction(mflowid, 10001, confirm);
            VPFlowMsgSender vfs = new VPFlowMsgSender();
            vfs.sendProcessorFinish(dbm,this.objecttype,this.objectid, flowname, Integer.parseInt(user), mflowid, wfid);
        }
    }

    /**
     * 完成工作步骤实例
     */
    public void execAction(int wfid, int wfstepid) throws Exception {
        // An empty confstat leaves "currentStat" untouched. SYS_NULL runs only post actions
        // configured with SYS_NULL or a custom condition that holds.
        execAct(wfid, wfstepid, "", "完成", "SYS_NULL");
    }

    /**
     * 批准工作步骤实例
     */
    public void execAgreeAction(int wfid, int wfstepid) throws Exception {
        // Sets "currentStat" to "Agree" before completing; the SYS_AGREE, SYS_NULL and true custom
        // post actions run.
        execAct(wfid, wfstepid, "Agree", "批准", "SYS_AGREE");
    }

    /**
     * 拒绝工作步骤实例
     */
    public void execRefuseAction(int wfid, int wfstepid) throws Exception {
        // Sets "currentStat" to "Refuse" and runs the SYS_REFUSE, SYS_NULL and true custom post
        // actions.
        execAct(wfid, wfstepid, "Refuse", "拒绝", "SYS_REFUSE");
    }

    /**
     * 通过工作步骤实例
     */
    public void execPassAction(int wfid, int wfstepid) throws Exception {
        // Sets "currentStat" to "Pass" and runs the SYS_PASS, SYS_NULL and true custom post
        // actions.
        execAct(wfid, wfstepid, "Pass", "通过", "SYS_PASS");
    }

    /**
     * 不通过工作步骤实例
     */
    public void execNopassAction(int wfid, int wfstepid) throws Exception {
        // Sets "currentStat" to "Passless" and runs the SYS_PASSLESS, SYS_NULL and true custom
        // post actions.
        execAct(wfid, wfstepid, "Passless", "不通过", "SYS_PASSLESS");
    }

    /**
     * 有条件通过工作步骤实例
     */
    public void execPasswithcondAction(int wfid, int wfstepid) throws Exception {
        // Sets "currentStat" to "Passcond" and runs the SYS_PASSCOND, SYS_NULL and true custom
        // post actions.
        execAct(wfid, wfstepid, "Passcond", "有条件通过", "SYS_PASSCOND");
    }

    /**
     * 改变工作步骤实例的处理人
     */
    public void chgOwner(int wfid, int wfstepid, String user1) throws Exception {

        // Loads the step definition into mstepid, which is used below to find the new work item.
        getObjectInfo(wfid, wfstepid);

        wfi.reassignWorkItem(wfid, String.valueOf(wfstepid), user, user1);

        // The new work item is the newest current one of the same step definition (another
        // instance of that step may still run beside it), and the old one is found among the
        // finished steps. If either is missing, the method returns without writing, though the
        // engine reassignment stands.
        List cstep = wfi.getCurrentSteps(wfid);
        WorkStepVO ws1 = null;
        for (int i = 0; i < cstep.size(); i++) {
            WorkStepVO vo1 = (WorkStepVO) cstep.get(i);
            if (vo1.stepID == mstepid && (ws1 == null || vo1.stepInsID > ws1.stepInsID)) {
                ws1 = vo1;
            }
        }

        if (ws1 == null) {
            return;
        }

        List fstep = wfi.getFinishedSteps(wfid);
        WorkStepVO ws = null;
        for (int i = 0; i < fstep.size(); i++) {
            WorkStepVO vo1 = (WorkStepVO) fstep.get(i);
            if (vo1.stepInsID == wfstepid) {
                ws = vo1;
                break;
            }
        }

        if (ws == null) {
            return;
        }


        int isuse = dbm.executeQueryInt("select isuse from cfg_msgschedule where title='66'");
        String flowname = dbm.executeQueryString("select distinct flowname from obj_workflow where wfid=" + wfid);

        // One batch closes the old instance as finished under the current user, records user1 as
        // the new handler, creates the new instance as current for user1 and links the two through
        // their references.
        dao.startBatch();

        WorkStepVO ja = new WorkStepVO();
        ja.stepID = this.mstepid;
        ja.stepInsID = wfstepid;
        ja.status = 2;
        ja.oper = "将步骤处理人更改为:";
        ja.startdate = ws.startdate;
        ja.enddate = ws.enddate;
        ja.setPrincipal(user);
        dao.uptWorkFlowStep(objecttype,objectid, wfid, ja.stepInsID, ja);
        dao.uptWorkFlowStepInfo(objecttype,objectid, Integer.parseInt(user),
                wfid,
                ja.stepInsID, user1);
        dao.uptWorkFlowStepRef(objecttype,objectid, wfid, ja.stepInsID, ja);

        ja = new WorkStepVO();
        ja.stepID = this.mstepid;
        ja.stepInsID = ws1.stepInsID;
        ja.status = 1;
        ja.oper = "";
        ja.startdate = ws1.startdate;
        ja.enddate = ws1.enddate;
        ja.setPrincipal(user1);

        dao.crtWorkFlowStep(objecttype,objectid, wfid, mflowid, ja, Integer.parseInt(user));
        dao.uptWorkFlowStepRef(objecttype,objectid, wfid, wfstepid, ja);

        dao.endBatch();

        // With notifications on, user1 is told about the step, so user1 must then parse as an int.
        if (isuse == 1) {
            VPFlowMsgSender vfm = new VPFlowMsgSender();
            vfm.sendProcessor(dbm,this.objecttype,this.objectid, flowname, Integer.parseInt(user1), ja.stepID);
        }
    }

    /**
     * 流程强行终止
     */
    public void haltAction(int wfid, String user1) throws Exception {

        // The one-argument loader leaves mstepid and mflowinsid as they were; only the object and
        // flow are needed here.
        getObjectInfo(wfid);

        // Current steps are read before halting, so the steps active at that moment are the ones
        // marked.
        List pstep = wfi.getCurrentSteps(wfid);

        wfi.haltFlow(wfid, user);

        dao.startBatch();

        // Flow status 3 marks a halted instance, and its open steps get status 3 too.
        dao.uptWorkFlow(objecttype,objectid, wfid, 3);

        for (int i = 0; i < pstep.size(); i++) {
            WorkStepVO vo1 = (WorkStepVO) pstep.get(i);
            vo1.status = 3;
            vo1.oper = "";
            if (vo1.isNumberPrincipal() == false) {
                vo1.setPrincipalDefaultNumber();
            }
            dao.uptWorkFlowStep(objecttype,objectid, wfid, vo1.stepInsID, vo1);
        }

        // A halt record with step instance -1, step type 18 and the current user as principal is
        // added, with user1 passed to the DAO.
        WorkStepVO vo1 = new WorkStepVO();

        vo1.stepInsID = -1;
        vo1.stepID = -1;
        vo1.stepName = "强行终止";
        vo1.steptype = 18;
        vo1.status = 2;
        vo1.oper = "强行终止";
        vo1.setPrincipal(user);
        vo1.startdate = "";

        dao.crtWorkFlowStep(objecttype,objectid, wfid, vo1, user1);
        dao.endBatch();
    }

    /**
     * 获得历史表的流程步骤编号
     */
    public int getHisStepID(int wfid, int wfstepid) {

        // Uses the two-argument loader, which also pushes the object into the engine data and sets
        // mflowinsid.
        getObjectInfo(wfid, wfstepid);
        return dao.getHisStepID(objecttype, objectid, wfid, wfstepid);
    }

    /**
     * 获得当前用户未结束的流程数
     */
    public int getMyFlowNotFinishCount() {
        // The current user's id must parse as an int.
        return dao.getMyFlowNotFinishCount(Integer.parseInt(user));
    }

    /**
     * 获得当前用户待处理的流程数
     */
    public int getMyFlowNeedProcessCount() {
        return dao.getMyFlowNeedProcessCount(Integer.parseInt(user));
    }

    /**
     * 获得当前用户未结束的流程
     */
    public List getMyFlowNotFinish() {
        // Runs one query per object type from VPObjectUtil and concatenates the rows in that
        // order; each object type must parse as an int.
        List list = new ArrayList();
        VPObjectUtil vou = new VPObjectUtil();
        List olist = vou.getObjectList(dbm);
        for (int i = 0; i < olist.size(); i++) {
            List llt = dao.getMyFlowNotFinish(Integer.parseInt(olist.get(i).toString()), Integer.parseInt(user));
            for (int j = 0; j < llt.size(); j++) {
                Hashtable ht = (Hashtable) llt.get(j);
                FlowListVO vtmp = new FlowListVO();
                vtmp.objecttype =
                        Integer.parseInt(ht.get("OBJECTTYPE").toString());
                vtmp.strObjType = ht.get("OBJECTTYPENAME").toString();
                vtmp.objectid =
                        Integer.parseInt(ht.get("OBJECTID").toString());
                vtmp.strObjID = ht.get("OBJECTNAME").toString();
                vtmp.wfid = Integer.parseInt(ht.get("WFID").toString());
                vtmp.wfname = ht.get("FLOWNAME").toString();
                vtmp.wfstepid =
                        Integer.parseInt(ht.get("WFSTEPID").toString());
                vtmp.steptype =
                        Integer.parseInt(ht.get("STEPTYPE").toString());
                vtmp.wfstepname = ht.get("STEPNAME").toString();
                vtmp.wfstartdate = ht.get("STARTDATE").toString();
                vtmp.wfstepstartdate = ht.get("STEPSTART").toString();
                vtmp.username = ht.get("USERNAME").toString();
                vtmp.stepid =
                        Integer.parseInt(ht.get("STEPID").toString());
                list.add(vtmp);
            }
        }

        return list;
    }

    /**
     * 获得当前用户待处理的步骤
     */
    public List getMyFlowNeedProcess() {
        // Same loop as getMyFlowNotFinish, over the steps waiting for the current user.
        List list = new ArrayList();
        VPObjectUtil vou = new VPObjectUtil();
        List olist = vou.getObjectList(dbm);
        for (int i = 0; i < olist.size(); i++) {
            List llt = dao.getMyFlowNeedProcess(Integer.parseInt(olist.get(i).toString()), Integer.parseInt(user));
            for (int j = 0; j < llt.size(); j++) {
                Hashtable ht = (Hashtable) llt.get(j);
                FlowListVO vtmp = new FlowListVO();
                vtmp.objecttype =
                        Integer.parseInt(ht.get("OBJECTTYPE").toString());
                vtmp.strObjType = ht.get("OBJECTTYPENAME").toString();
                vtmp.objectid =
                        Integer.parseInt(ht.get("OBJECTID").toString());
                vtmp.strObjID = ht.get("OBJECTNAME").toString();
                vtmp.wfid = Integer.parseInt(ht.get("WFID").toString());
                vtmp.wfname = ht.get("FLOWNAME").toString();
                vtmp.wfstepid =
                        Integer.parseInt(ht.get("WFSTEPID").toString());
                vtmp.steptype =
                        Integer.parseInt(ht.get("STEPTYPE").toString());
                vtmp.wfstepname = ht.get("STEPNAME").toString();
                vtmp.wfstartdate = ht.get("STARTDATE").toString();
                vtmp.wfstepstartdate = ht.get("STEPSTART").toString();
                vtmp.username = ht.get("USERNAME").toString();
                vtmp.stepid =
                        Integer.parseInt(ht.get("STEPID").toString());
                list.add(vtmp);
            }
        }

        return list;
    }

    /**
     * 获得步骤定义的角色用户
     */
    public List getStepUser(StepUserDefVO vod, int objecttype, int objectid) throws Exception {

        // Rebuilds roleuser for the given object, using whatever mflowinsid this executor already
        // holds. When no role user matches, it returns an empty list instead of throwing as
        // getNotCompleteStep does.
        List list = new ArrayList();
        VPObjectUtil vou = new VPObjectUtil();

        this.objecttype = objecttype;

        this.objectid = objectid;
        //获得角色用户
        roleuser = getRoleUserList();

        List rulist = getRoleUser2(vod);
        if (rulist.size() > 0) {
            StepUserVO vo1 = StepUserVO.newStepUser(vod, false);
            for (int j = 0; j < rulist.size(); j++) {
                VPNameList vn = (VPNameList) rulist.get(j);
                vo1.setAvailableUser(String.valueOf(vn.id), vn.name);
            }
            list.addAll(vo1.getAvailableUser());
        }

        return list;
    }

    /**
     * Same filtering and "(role)user" labels as getRoleUser, over the roleuser field loaded by the
     * caller.
     */
    private List getRoleUser2(StepUserDefVO vo) {
        List list = new ArrayList();

        for (int j = 0; j < roleuser.size(); j++) {
            WorkflowRoleUser rvo = (WorkflowRoleUser) roleuser.get(j);

            String pp = rvo.roleid;
            String ss = rvo.rolename;
            int i1 = Integer.parseInt(rvo.userid);
            String ss1 = rvo.username;

            if (vo.containUser(pp)) {
                list.add(new VPNameList(i1, "(" + ss + ")" + ss1));
            }
        }

        return list;
    }

}
