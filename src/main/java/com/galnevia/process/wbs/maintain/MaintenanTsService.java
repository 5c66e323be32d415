/*
 * Serves command requests for maintenance records, choosing one of four branches by the request's
 * action name: save a record with its files, permissions, attribute data, audit trail and workflow
 * routing; load a record (new or existing) with generated code, project details and flow state for
 * a form; load a user's access and current flow position for a record's menu; and delete a record.
 * Each call builds a MaintenanDAO on the inherited dbm connection and the branches share nothing
 * else. Any exception in a branch is logged and turned into a failed response instead of being
 * thrown.
 */
package com.galnevia.process.wbs.maintain;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.system.AuditManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.process.demand.DemandDealer;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.wbs.change.Workflowinfo;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.maintain.dao.MaintenanDAO;
import com.galnevia.process.wbs.maintain.vo.MaintenanceVO;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.dao.VPWorkflowDAO;
import com.galnevia.workflow.system.StartFlowStepService;
import com.galnevia.workflow.system.taskform.appendflow.AppendWorkFlowFunction;
import com.galnevia.workflow.util.StepUserList;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Stateless apart from the shared logger, so one instance can serve any number of requests; all
 * database work goes through the dbm field inherited from AbstractService.
 */
public class MaintenanTsService extends AbstractService
{
    private static ILogger log = LoggerManager.getInstance().create(
            MaintenanTsService.class.getName());

    public MaintenanTsService()
    {
    }

    /**
     * Reads the action name and the data map from the request and returns a response carrying a
     * message and, for the two load branches, a result map. An action name matching no branch
     * returns an empty response with no message and no fail flag.
     */
    public CommandResponse service(Command cmd) throws CommandException
    {
        CommandRequest req = (CommandRequest) cmd;
        CommandResponse res = new CommandResponse();

        String actionName = req.getActionName();
        HashMap data = req.getData();

        try
        {
            MaintenanDAO dao = new MaintenanDAO(dbm);
            if (actionName.equals("insertMaintenan"))
            {
                // 保存待办
                MaintenanceVO vo = (MaintenanceVO) data.get("vo");

                // The file list, file ids and permission string all go straight into
                // insertMaintain together, so their shapes must match what that DAO method
                // expects.
                ArrayList list = (ArrayList) data.get("fileInfoList");
                String fileinfoids[] = (String[]) data
                        .get("fileinfoid");
                String quanx = (String) data.get("quanxian");
                String filetype = "0";
                // The permission string is split on underscores; it must have at least three parts
                // because the third part is read below, otherwise the index error lands in the
                // catch block as a failed save.
                String quanxian[] = quanx.split("_");
                // 流程
                String flowid = (String) data.get("flowid");
                String stepid[] = (String[]) data.get("stepid");
                String userPID[] = (String[]) data
                        .get("processUserID");
                String userId = (String) data.get("userID");
                String zx = (String) data.get("zx");// 直接流转

                AuditManager detector = new AuditManager(dbm);
                // 修改
                if (dbm.executeQueryInt("select maintainid from pj_maintain where maintainid="
                        + vo.getMaintainid()) > 0)
                    detector.snap(4, vo.getMaintainid());
              DictionaryPara lab = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
              String autocode = "false";
              List autolist = lab.getValue("autocode");
              // Scans the dictionary entries under "autocode" for the entry named by the literal
              // below; if several match, the last one wins, and if none match the flag stays
              // "false".
              for(int c=0;c<autolist.size();c++)
              {
                  ParaInfo temp = (ParaInfo)autolist.get(c);
                  if(temp.name.equals("维护编号是否可输"))
                  {
                      autocode = temp.value;
                  }
              }
              // When the code is not user-editable the typed code is discarded and the record id
              // becomes its code, e.g. id 345 gives code "345".
              if(autocode.equals("false"))
              {
                  vo.setMaintaincode(String.valueOf(vo.getMaintainid()));
              }
              
                dao.insertMaintain(vo, list, fileinfoids, quanxian, filetype);

                // 权限第三段为 2 时插入属性数据
                if (quanxian[2].equals("2"))
                {
                    ArrayList list2 = (ArrayList) data.get("characList");
                    ObjectCharac.addCharac("MAINTAIN", vo.getMaintainid(),
                            list2, dbm);
                }

                // The audit entry is written after the insert and attribute steps, so a failure in
                // either of them means no audit entry for this save.
                detector.audit(4, Long
                        .parseLong(vo.getMaintainid() + ""), DateUtil
                        .convertStringToDate(vo.getModifydate()), vo
                        .getModifyperson());

                // 流程
                VPWFExcutor execV = new VPWFExcutor(userId, dbm);
                // A non-empty zx other than "0" advances the flow straight away, using only the
                // first step id; stepid must then be non-null with at least one element.
                if (zx != null && !zx.equals("") && !zx.equals("0"))
                {
                    execV.selNextStep(Integer.parseInt(flowid), Integer
                            .parseInt(stepid[0]));

                }
                // 流转
                VPWorkFlowAct act = new VPWorkFlowAct(userId, dbm);
                ArrayList sqll = new ArrayList();
                if (stepid != null)
                {

                    // Builds one statement per chosen step, pairing stepid[s] with userPID[s], so
                    // both arrays must have the same length; step id "10001" is skipped and gets
                    // no assigned user.
                    for (int s = 0; s < stepid.length; s++)
                    {
                        if (!stepid[s].equals("10001"))
                        {
                            sqll.add(act.setNextStepUser(0,
                                    12, vo
                                            .getMaintainid(), Integer
                                            .parseInt(flowid), Integer
                                            .parseInt(stepid[s]), Integer
                                            .parseInt(userPID[s])));
                        }
                    }
                }
                // Runs all collected step-user statements in one batch; the list may be empty when
                // stepid is null or holds only skipped ids.
                dbm.executeBatch(sqll);

                // 启动任务流程
                (new AppendWorkFlowFunction()).startTaskFlow(dbm, userId,
                        12, vo.getMaintainid(), Integer
                                .parseInt(flowid), "3");

                res.setRetMsg("成功保存");
            }
            else if (actionName.equals("getMaintenanTsVo"))
            {
                String maintainID = (String) data.get("maintainID");
                String projectID = (String) data.get("projectID");
                String freshFlag = "0";
                String userName = (String) data.get("userName");
                int userID = Integer.parseInt((String) data.get("userID"));
                String maintenancodeFlag = "";// 编号是否可修改
                // The incoming id doubles as the number behind the generated code; for a new
                // record it is replaced by a freshly generated id just below.
                long code = Long.parseLong(maintainID); // 作为维护编号
                ChangeDAO changeDAO = new ChangeDAO(dbm);
                HashMap domainHM = new HashMap();// 领域状态列表
                // 新建
                String newadd = "1";
                // An id of "0" means a blank form: a new id is taken from the generator and the
                // domain state list comes from the default status list rather than from an
                // existing flow.
                if (maintainID.equals("0"))
                {
                    code = (new UIDGenerator())
                            .getNewID(dbm, "maintainid");
                    newadd = "0";
                    domainHM = changeDAO.getStatList("12", 1, 0);
                }
                // 获取是否是转型项目
                int convertflag = dbm
                        .executeQueryInt("select convertflag from cfg_system");
                // The VO is looked up with the original maintainID, so a new form uses the "0" id
                // here, not the generated code.
                MaintenanceVO vo = dao.getMaintainVO(maintainID, freshFlag);

                // 查询配置界面 维护编号
                maintenancodeFlag = dao.changeCodeFlag(dbm);
                // 获取编号信息
                if (newadd.equals("0") && maintenancodeFlag.equals("false"))
                {
                    String maintaincode = "";
                    String y = "";
                    DateUtil d = new DateUtil();
                    // Takes the first ten characters of the current time and strips the dashes,
                    // giving the date part that prefixes the code.
                    y = d.getTimeNow(new Date()).substring(0, 10).replaceAll(
                            "-", "");

                    // The id is padded or cut to exactly four digits after the date part: id 7
                    // gives date+"0007", id 42 gives date+"0042", id 345 gives date+"0345", and id
                    // 12345 keeps only its last four digits, date+"2345".
                    if (code < 10)
                    {
                        maintaincode = y + "000" + code;
                    }
                    else if (code < 100 && code >= 10)
                    {
                        maintaincode = y + "00" + code;
                    }
                    else if (code < 1000 && code >= 100)
                    {
                        maintaincode = y + "0" + code;
                    }
                    else
                    {
                        maintaincode = y
                                + String.valueOf(code).substring(
                                        String.valueOf(code).length() - 4,
                                        String.valueOf(code).length());
                    }
                    vo.setMaintaincode(maintaincode);

                }

                // 编辑
                if (newadd.equals("1"))
                {
                    HashMap statnum = changeDAO
                            .getStatList("12",
                                    vo.getStatus(), 1);

                    VPWorkflowDAO wdao = new VPWorkflowDAO(dbm);
                    domainHM = wdao.getObjectFlowStatList("12",
                            maintainID, statnum);
                }

                // 查询未知projectname
                // 未由项目进入，项目ID由待办VO查询获得
                if (projectID.equals("0") && vo != null)
                {
                    projectID = String.valueOf(vo.getProjectid());
                }

                String projectname = dbm
                        .executeQueryString("select projectname from pj_baseinfo where projectid="
                                + Long.parseLong(projectID));
                // 查询项目类型
                String ptype = dbm
                        .executeQueryString("select type from pj_baseinfo where projectid="
                                + Long.parseLong(projectID));
                // 获取文件
                ArrayList filelist = dao.getMaintenancefile(projectID,
                        maintainID);
                HashMap msg = new HashMap();

                // 获取待办权限
                DemandAccess demandAccess = new DemandAccess();
                DemandAccessCtl demandAccessCtl = new DemandAccessCtl();

                // Access is computed for this user against the VO's id, so vo must be non-null
                // here; a null vo fails the whole load through the catch block.
                demandAccess = DemandAccessCtl.getMaintainInfo(dbm, userID, vo
                        .getMaintainid());
                vo.setDemandAccess(demandAccess);
                // 是否申请处理人
                if (Integer.parseInt(freshFlag) > 4)
                {// 查询申请的处理人
                    DemandDealer applyPerson = changeDAO.getDemandDealer(String
                            .valueOf(vo.getMaintainid()), String.valueOf(vo
                            .getArriveStart()), "12");
                    msg.put("demandDealer", applyPerson);

                    if (applyPerson.principalid == 0
                            || applyPerson.principalid == -1)
                    {
                        vo.setNewprincipalId(vo.getAssignuserid());
                        vo.setNewprincipalIdName(vo.getAssignuserName());
                    }
                    else
                    {
                        vo.setNewprincipalId(applyPerson.principalid);
                        vo.setNewprincipalIdName(applyPerson.principal);
                    }
                }

                msg.put("vo", vo);
                msg.put("maintainID", String.valueOf(code));
                msg.put("projectName", projectname);
                msg.put("projectType", ptype);
                msg.put("maintenancodeFlag", maintenancodeFlag);
                // A new record gets the blank attribute template under id 0; an existing one gets
                // its stored attributes, using the five-argument form when domain state "3" is
                // missing or equals "1".
                if (newadd.equals("0"))
                {
                    msg.put("traitList", ObjectCharac.getObjCharac("MAINTAIN",
                            0, dbm));
                }
                else
                {
                    if (domainHM.get("3") == null
                            || domainHM.get("3").equals("1"))
                        msg.put("traitList", ObjectCharac.getObjCharac(
                                "MAINTAIN", Integer.parseInt(String
                                        .valueOf(code)), dbm, null, "0"));
                    else
                        msg.put("traitList", ObjectCharac.getObjCharac(
                                "MAINTAIN", Integer.parseInt(String
                                        .valueOf(code)), dbm));
                }
                msg.put("filelist", filelist);
                msg.put("newadd", newadd);
                msg.put("convertflag", String.valueOf(convertflag));

                WorkFlowDAO workflowdao = new WorkFlowDAO();
                ArrayList statuslist = workflowdao.getStatuslist(dbm,
                        "12");
                ArrayList typelist = workflowdao.getTypelist(dbm, "12");

                msg.put("statlist", statuslist);
                msg.put("typelist", typelist);

                // 流程
                msg.put("domainHM", domainHM);

                // 流程
                StepUserList sl = new StepUserList();
                // 获取流程接口
                AppendWorkFlowFunction appendflow = new AppendWorkFlowFunction();
                // flowid must be present in the request, since parsing a missing value throws; a
                // value of 0 leaves the step list empty.
                int flowid = Integer.parseInt((String) data.get("flowid"));
                if (flowid != 0)
                {
                    VPWorkFlowAct wfact = new VPWorkFlowAct(String
                            .valueOf(userID), dbm);
                    sl = wfact.getNextSteps(3,
                            12, 0, flowid, 0);
                }

                msg.put("steplist", sl);
                msg.put("flowid", String.valueOf(flowid));
                // The map passed back holds the VO, the code as a string, project name and type,
                // code-editability flag, attributes, files, new-record flag, conversion flag,
                // status and type lists, domain states, next steps, flow id and a component id.
                msg.put("componentid", String.valueOf((new StartFlowStepService()).returnComponentid(dbm)));

                res.setData(msg);
                res.setRetMsg("成功查询");
            }
            // 查询待办菜单项ts
            else if (actionName.equals("getMaintenanMenu"))
            {
                String maintenanceId = (String) data.get("maintainID");
                String userId = (String) data.get("userID");
                String fromType = (String) data.get("fromType");

                HashMap msg = new HashMap();

                
                Workflowinfo wf = new Workflowinfo();
                String flowid = "0";
                String stepid = "0";
                // Flow and step ids default to "0" whenever the lookup returns null or lacks
                // either key, so the menu always receives both values.
                HashMap flowinfo = wf.getTsFlowID(dbm, maintenanceId, "12", userId
                        );
                if(flowinfo!=null&&flowinfo.get("flowid")!=null){
                    flowid=flowinfo.get("flowid").toString();
                }
                if(flowinfo!=null&&flowinfo.get("stepid")!=null){
                    stepid=flowinfo.get("stepid").toString();
                }
                // 获取待办权限
                DemandAccess demandAccess = new DemandAccess();
                DemandAccessCtl demandAccessCtl = new DemandAccessCtl();
                // fromType must be non-null; "mywork", in any letter case, selects the
                // four-argument access check, and any other value uses the plain one.
                if (fromType.equalsIgnoreCase("mywork"))
                    demandAccess = DemandAccessCtl.getMaintainInfo(dbm, Integer
                            .parseInt(userId), Integer.parseInt(maintenanceId),
                            true);
                else
                    demandAccess = DemandAccessCtl.getMaintainInfo(dbm, Integer
                            .parseInt(userId), Integer
                            .parseInt(maintenanceId));
                msg.put("demandAccess", demandAccess);
                msg.put("flowid", flowid);
                msg.put("stepid", stepid);

                res.setData(msg);
                res.setRetMsg("成功查询");
            }
            else if (actionName.equals("delMaintenan"))
            {
                String maintainID = (String) data.get("maintainID");
                String userID = (String) data.get("userID");
                // Deletion is done entirely by the DAO with the record id and user id, both passed
                // as strings unchanged.
                dao.delMaintenanTs(maintainID, userID);
                res.setRetMsg("成功删除");

            }
        }
        catch (Exception e)
        {
            // Every branch's errors end here: the message goes to the log and back to the caller,
            // and setting the fail flag is the only signal that the action did not complete.
            log.error("MaintenanService [message]" + e.getMessage()
                    + " [String]" + e.toString());
            res.setRetMsg(e.getMessage());
            res.setFailFlag(true);
        }
        return res;
    }
}
