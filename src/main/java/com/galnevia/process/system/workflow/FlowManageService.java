/*
 * Routes workflow commands for a business object to WorkFlowManageDAO, choosing the branch by the
 * request's action name, and packs each result into a CommandResponse data map. The single service
 * method first reads the user ID, objectID and typeID from the request and rejects requests that
 * lack an action name or an object. It then runs one branch, which reads further keys such as
 * processid, pjprocessid, stepnum, remark and userlist from the same data map. The branches list
 * and start processes, start and restart approval or judge flows, advance, force, reset or delete
 * running flows, and read flow details. Exceptions thrown inside the try block become a failed
 * response that carries the exception message; the parsing steps before that block are outside the
 * handler.
 */
package com.galnevia.process.system.workflow;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.process.system.workflow.dao.WorkFlowManageDAO;
import com.galnevia.process.system.workflow.vo.ObjectProcessVO;
import com.galnevia.process.wbs.project.vo.ApprovalInfoVO;
import com.galnevia.process.wbs.project.vo.ProcessInfoTableVO;
import com.galnevia.process.wbs.project.vo.ProjectProcessTableVO;
import com.galnevia.process.wbs.task.WBSCtlMgr;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * It keeps no state of its own besides the shared logger. The dbm database handle it uses is not
 * declared here, so it is inherited from the superclass; every branch hands it to the DAO or to
 * the access helpers.
 */
public class FlowManageService extends AbstractService {
    
    /**
     * One logger per class, shared by all instances and calls; it is used only for the
     * missing-action message.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            FlowManageService.class.getName());
    
    /**
     * Nothing to initialise, because the DAO is created fresh on each call from the inherited
     * handle.
     */
    public FlowManageService() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest req = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        String actionName = req.getActionName();
        // A null or empty action name fails at once without touching the database; when the name
        // is null, the logged text reads "null" followed by the message.
        if (actionName == null || actionName.equals("")) {
            log.debug(actionName + "命令不存在");
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }

        // The user ID arrives as a string and is parsed here, outside the try block. A non-numeric
        // ID therefore throws NumberFormatException to the caller instead of producing a failed
        // response.
        int userID = Integer.parseInt(req.getUserInfo().getUserID());

        // The raw map must hold exact boxed types: objectID and typeID as Long, and most other
        // numeric keys as Integer. A value of a different type throws ClassCastException at its
        // cast.
        HashMap datas = req.getData();
        long objectID = 0;
        long typeID = 0;
        // An absent key leaves the default 0, which the guard below treats as "no object".
        if (datas.get("objectID") != null) {
            objectID = ((Long) datas.get("objectID")).longValue();
        }
        if (datas.get("typeID") != null) {
            typeID = ((Long) datas.get("typeID")).longValue();
        }
        // Only objectID 0 and typeID -1 are rejected. A request with objectID 15 and no typeID
        // keeps typeID 0 and passes through to the branches.
        if (objectID == 0 || typeID == -1) {
            response.setRetMsg("没有指定关联流程的对象id");
            response.setFailFlag(true);
            return response;
        }

        try {
            // The branches compare this local level with "< 2" or "< 1". With the value 2 set
            // here, none of those failure blocks runs.
            int accessLevel = 2;

            // Each call builds its own DAO over the inherited dbm handle, so no DAO state carries
            // over between requests.
            WorkFlowManageDAO dao = new WorkFlowManageDAO(dbm);
            // Success returns an empty data map with the fail flag left unset.
            if (actionName.equals("cancelprojectstatus")) { //处理项目状态取消的对象
                dao.cancelProjectStat(userID, objectID);
                response.setData(new HashMap());
                return response;
            }            
            else if (actionName.equals("selprocess")) {

                // 加入访问权限检查
                if (accessLevel < 2) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }

                // A missing proctype gives a null here, and unboxing it throws
                // NullPointerException, which the catch below turns into a failed response.
                int proctype = ((Integer) datas.get("proctype")).intValue();
                ObjectProcessVO procList = dao.getProjectProcessList(objectID,
                        proctype, typeID);

                HashMap retData = new HashMap();
                retData.put("proclist", procList);

                response.setData(retData);

                return response;
            }

            else if (actionName.equals("execprocess")) {

                // 加入访问权限检查
                if (accessLevel < 2) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }

                // The processid key is passed on as the process list id; the same key is read
                // differently by other branches.
                int proclistid = ((Integer) datas.get("processid")).intValue();

                int relateFlow = dao.execProjectProcess(userID, objectID,
                        proclistid,typeID);

                HashMap retData = new HashMap();

                retData.put("relateFlow", new Integer(relateFlow));
                // Zero means the DAO started the flow itself; any other value tells the client to
                // open the flow start form instead.
                if (relateFlow == 0) {
                    retData.put("message", "流程已启动");
                } else {
                    retData.put("message", "进入流程发起界面");                    
                }

                response.setData(retData);

                return response;
            }
            /**
             * 获取项目的审批节点相关信息清单
             */
            else if (actionName.equals("getapprovalprocinfo")) {
                // 加入访问权限检查
                if (accessLevel < 2) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }
                // Here the processid key is used as a flow type. It goes both to the approval list
                // and to the map form of getProcessInfo with last argument 0, whereas the detail
                // branches pass 1.
                int flowtype = ((Integer) datas.get("processid")).intValue();
                ArrayList projectList = dao.getApprovalProcessList(objectID,flowtype);
                HashMap retMap = dao.getProcessInfo(dbm,flowtype, objectID,0);
                HashMap retData = new HashMap();
                retData.put("approvallist", projectList);
                retData.put("retMap", retMap);
                response.setData(retData);
                return response;
            }
            /**
             * 执行项目的判定流程，审批流程
             */
            else if (actionName.equals("execapprovalproc")) {
                // 加入访问权限检查
                if (accessLevel < 2) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }
                int processid = ((Integer) datas.get("processid")).intValue();//流程id
                // For a flowtype other than 5 or 1, neither DAO method runs and relateFlow stays
                // 0, so the started message is returned.
                int processtype = ((Integer) datas.get("flowtype")).intValue();//流程类别，5 审批流程 ,1 判定流程，即评审
                
                String desc = (String) datas.get("remark");
                // A missing user list becomes an empty list, so each DAO start method receives a
                // non-null list.
                ArrayList userList = (ArrayList) datas.get("userlist");
                if (userList == null)
                    userList = new ArrayList();
                //启动流程，0 正常启动
                int relateFlow = 0;
                //审批流程
                if(processtype == 5){
                    relateFlow = dao.startNewApprovalProcess(userID, objectID,typeID, desc, userList,processid,datas);
                }
                //判定流程，即评审
                if(processtype == 1){
                    relateFlow = dao.startNewJudgeProcess(userID, objectID,typeID, processid,desc, userList,datas);
                }

                HashMap retData = new HashMap();
                retData.put("relateFlow", new Integer(relateFlow));
                // The result code maps to three messages: 0 and 1 both report a started flow, the
                // latter pointing to the workflow page, and any other value, for example 2,
                // reports a flow already in progress.
                if(relateFlow == 0)
                    retData.put("message", "审批/评审流程已启动");
                else if(relateFlow == 1)
                    retData.put("message", "审批/评审流程已启动。可在项目管理的工作流页面中查询");
                else
                    retData.put("message", "审批/评审流程正在进行中，不允许再次启动");

                response.setData(retData);

                return response;
            }

            // 获取某个流程的流程节点列表
            else if (actionName.equals("getworkflowbyproc")) {
                // This branch makes no access-level check. It needs type and stepnum as Integer
                // and pjprocessid as Long; a missing key fails through the catch below.
                int newpatrtype = ((Integer) datas.get("type")).intValue();
                ProjectProcessTableVO retVO = dao.getWorkFlowByProc(userID,
                        ((Long) datas.get("pjprocessid")).longValue(),
                        ((Integer) datas.get("stepnum")).intValue(),newpatrtype);

                HashMap retData = new HashMap();

                retData.put("process", retVO);

                response.setData(retData);
                return response;
            }

            // 获取某个项目或变更的流程节点列表
            else if (actionName.equals("getworkflowlist")) {
                // 加入访问权限检查
                if (accessLevel < 1) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }

                ArrayList processList = new ArrayList();

                // The empty list created above is replaced outright by the DAO result.
                processList = dao.getWorkFlow(userID, objectID,typeID);

                HashMap retData = new HashMap();
                retData.put("processList", processList);

                // A default, empty DemandAccess is returned for every typeID; only typeID 1
                // (change info) and typeID 2 (maintain info) replace it with loaded data.
                DemandAccess demandAccess = new DemandAccess();

                DemandAccessCtl ctl = new DemandAccessCtl();
                if (typeID == 1) {
                    demandAccess = ctl.getChangeInfo(dbm, userID, (int) objectID);
                    
                } else if (typeID == 2) {
                    demandAccess = ctl.getMaintainInfo(dbm, userID, (int) objectID);
                    
                } else if(typeID == 21){
                    // For typeID 21 the objectID is used as a task id to look up its project id.
                    // The displayFlag string ("true" or "false") comes from the project-level
                    // write check.
                    int projectID = dbm.executeQueryInt("select projectid from tk_baseinfo where taskid="+objectID);
                    boolean isNeedListWrite = WBSCtlMgr.isFlowWrite(dbm, projectID, (int) objectID);
                    retData.put("displayFlag",String.valueOf(isNeedListWrite));  
                    
                }else if(typeID == 119){
                    // For typeID 119 the user's level for access code 120405 is read. The
                    // displayFlag is "true" only when the DAO reports the flow as writable and
                    // that level's string is exactly "2"; any other level forces "false".
                    String flowright ="-1";
                    AccessChecker access = AccessChecker.getInstance();
                    access.setDBM(dbm);
                    ArrayList codeList = new ArrayList();
                    codeList.add("120405");   
                    // If the returned map has no entry for 120405, the toString call throws
                    // NullPointerException, which becomes a failed response.
                    flowright = access.getAccessLevel(userID, codeList, "", "80106")
                    .get("120405").toString();
                    // The cast to int keeps only the low 32 bits, so objectID values beyond the
                    // int range wrap.
                    boolean isNeedListWrite = dao.isFlowWrite(dbm, (int) objectID);
                    if(!flowright.equals("2"))
                        isNeedListWrite = false;
                    
                    
                    retData.put("displayFlag",String.valueOf(isNeedListWrite));                      
                }
                retData.put("demandAccess", demandAccess);
                response.setData(retData);

                return response;
            }

            // 获取流程的明细信息
            else if (actionName.equals("getworkflowinfo")) {
                // 加入访问权限检查
                if (accessLevel < 1) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }

                long pjprocessid = ((Long) datas.get("pjprocessid")).longValue();
                // getProcessInfo is overloaded. The form taking only the flow id returns the table
                // VO, and the form taking dbm returns a map, called here with mode 1.
                ProcessInfoTableVO infoList = dao.getProcessInfo(pjprocessid);
                HashMap retMap = dao.getProcessInfo(dbm,pjprocessid, objectID,1);
                HashMap retData = new HashMap();
                retData.put("processInfoList", infoList);
                retData.put("retMap", retMap);

                response.setData(retData);

                return response;
            }

            // 执行流程节点
            else if (actionName.equals("approvalworkflow")) {
                long pjprocessid = ((Long) datas.get("pjprocessid")).longValue();//流程启动的processid
                int stepnum = ((Integer) datas.get("stepnum")).intValue();
                int stat = ((Integer) datas.get("stat")).intValue();
                String remark = (String) datas.get("remark");
                // A next-approver id is required. When the key is absent, unboxing fails and the
                // whole step is reported as a failure.
                int nextApprovalUserId = ((Integer) datas.get("nextapprovaluserid")).intValue();//下一审批用户id

                int relateFlow = 0;
                // The DAO's boolean, telling whether the flow finished with this step, is the only
                // value returned to the client.
                boolean finish = dao.approvalPhaseProcess(userID, objectID,pjprocessid, stepnum,stat, remark,nextApprovalUserId,typeID);
                HashMap retData = new HashMap();
                retData.put("finish", new Boolean(finish));

                response.setData(retData);

                return response;
            }

            // 提取下一节点的审批用人信息
            else if (actionName.equals("getnextapprovaluserid")) {
                long pjprocessid = ((Long) datas.get("pjprocessid")).longValue();
                int stepnum = ((Integer) datas.get("stepnum")).intValue();
                
                ApprovalInfoVO info = dao.getNextApprovalUser(objectID, pjprocessid, stepnum,typeID);

                HashMap retData = new HashMap();
                // hasnext is derived from the id. For example, approvaluserid 0 gives hasnext
                // false and userid 0, while 37 gives true and 37.
                retData.put("hasnext", new Boolean(info.approvaluserid > 0));
                retData.put("userid", new Integer(info.approvaluserid));
                retData.put("username", info.approvalusername);
                retData.put("fixperson", new Boolean(info.fixperson));

                response.setData(retData);

                return response;
            }

            // 强制执行流程节点
            else if (actionName.equals("forceapprovalworkflow")) {
                // 加入访问权限检查
                if (accessLevel < 2) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }

                long pjprocessid = ((Long) datas.get("pjprocessid")).longValue();
                int stat = ((Integer) datas.get("stat")).intValue();
                String remark = (String) datas.get("remark");

                int relateFlow = 0;

                // Unlike the normal approval step, forcing takes no step number or next approver;
                // the DAO decides which step it acts on.
                boolean finish = dao.forceapprovalProcess(userID, objectID,pjprocessid, stat, remark,typeID);
                HashMap retData = new HashMap();
                retData.put("finish", new Boolean(finish));

                response.setData(retData);

                return response;
            }

            // 重置节点，重新处理
            else if (actionName.equals("resetapprovalworkflow")) {
                // 加入访问权限检查
                if (accessLevel < 2) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }

                long pjprocessid = ((Long) datas.get("pjprocessid")).longValue();
                
                String remark = (String) datas.get("remark");

                int relateFlow = 0;

                // Only the DAO's success flag goes back to the client, under the key "reset", with
                // no message text.
                boolean resetok = dao.resetapprovalProcess(userID, objectID,pjprocessid, remark,typeID);
                HashMap retData = new HashMap();
                retData.put("reset", new Boolean(resetok));

                response.setData(retData);

                return response;
            }
            
            // 删除流程
            else if (actionName.equals("delapprovalworkflow")) {
                // 加入访问权限检查
                if (accessLevel < 2) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }

                long pjprocessid = ((Long) datas.get("pjprocessid")).longValue();
   

                int relateFlow = 0;

                // A false result is reported as "not allowed to delete" rather than as a failed
                // response; the fail flag stays unset.
                boolean delok = dao.delapprovalProcess(userID, objectID,pjprocessid,typeID);
                HashMap retData = new HashMap();
                retData.put("del", new Boolean(delok));
                if(delok)
                    retData.put("message","流程已删除");
                else
                    retData.put("message","流程不允许删除");

                response.setData(retData);

                return response;
            }
            
            //项目审批节点信息清单
            else if (actionName.equals("getprojectapprovalprocinfo")) {
                // 加入访问权限检查
                if (accessLevel < 2) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }
                long pjprocessid = ((Long) datas.get("pjprocessid")).longValue();
                // This lists approval nodes of a flow already started, keyed by pjprocessid,
                // whereas getapprovalprocinfo works from a flow type.
                ArrayList projectList = dao.getProjectApprovalProcessList(objectID,pjprocessid,typeID);
                HashMap retMap = dao.getProcessInfo(dbm,pjprocessid, objectID,1);
                HashMap retData = new HashMap();
                retData.put("approvallist", projectList);
                retData.put("retMap", retMap);
                response.setData(retData);
                return response;
            }
            
            //重新启动审批流程
            else if (actionName.equals("restartapprovalproc")) {
                // 加入访问权限检查
                if (accessLevel < 2) {
                    response.setFailFlag(true);
                    HashMap failInfo = new HashMap();
                    failInfo.put("failure", "无此权限");
                    response.setData(failInfo);
                    response.setRetMsg("无此权限");
                    return response;
                }
                long pjprocessid = ((Long) datas.get("pjprocessid")).longValue();
                int processtype = ((Integer) datas.get("flowtype")).intValue();//流程类别，5 审批流程 ,1 判定流程，即评审
                String desc = (String) datas.get("remark");
                ArrayList userList = (ArrayList) datas.get("userlist");
                if (userList == null)
                    userList = new ArrayList();
                int relateFlow = 0;
                //审批流程
                if(processtype == 5){
                    // The dispatch on flowtype matches execapprovalproc: values other than 5 or 1
                    // call neither method and leave relateFlow at 0.
                    relateFlow = dao.restartApprovalProcess(userID, objectID,pjprocessid, desc, userList,datas,typeID);
                }
                //判定流程，即评审
                if(processtype == 1){
                    relateFlow = dao.restartJudgeProcess(userID, objectID,pjprocessid,desc, userList,datas,typeID);
                }

                HashMap retData = new HashMap();
                retData.put("relateFlow", new Integer(relateFlow));
                // Unlike the start branch, every nonzero code, including 2, gets the second
                // "started" message; there is no "in progress" message here.
                if(relateFlow == 0)
                    retData.put("message", "审批/评审流程已启动");
                else
                    retData.put("message", "审批/评审流程已启动。可在项目管理的工作流页面中查询");


                response.setData(retData);

                return response;
            }
            
            //没有找到此命令
            else {
                // An unrecognised action name, after a valid object check, fails with the same
                // message as a missing one.
                response.setRetMsg("此命令不存在");
                response.setFailFlag(true);
                return response;
            }

        }

        catch (Exception e) {
            // The exception message becomes the response text and can be null, for example for a
            // NullPointerException from a missing key.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
            return response;
        }
    }

}
