/*
 * Handles the "/flow/appendWorkFlowAction" command for one workflow instance of one object.
 * Depending on request flags, it first soft-deletes the instance and then halts it through
 * VPWFExcutor, clearing the rows stored for that object under wfid '-2'. It then returns the
 * object's current instance list, plus a display flag for four object types. Both flags may be "1"
 * in one request, and deletion always runs first. Any exception from these steps becomes the
 * response message with the fail flag set, as does an empty or unknown action name.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.process.document.util.DocumentOperationRecord;
import com.galnevia.workflow.VPWFExcutor;

import java.util.HashMap;
import java.util.List;

/**
 * 追加，终止工作流备注
 */

public class AppendWorkFlowService extends AbstractService {

    /**
     * Reads all inputs as strings from the request map and works through the inherited dbm
     * connection. Returns a response whose data holds "flowlist" and, for some types,
     * "displayFlag".
     */
    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest CRequest = (CommandRequest) command;
        CommandResponse CResponse = new CommandResponse();
        // A logger is created on every call; it is used only when listing the instances fails.
        ILogger LOGGER = LoggerManager.getInstance().create(AppendWorkFlowService.class.getName());
        String actionName = CRequest.getActionName();
        HashMap hm = CRequest.getData();
        // A null or empty action name goes straight to the "此命令不存在" failure at the end without
        // touching the database.
        if (actionName != null && !actionName.equals("")) {
            try {
                if (actionName.equals("/flow/appendWorkFlowAction")) {
                    String userID = (String) hm.get("userID");//发起 暂停 办理人
                    String objectType = (String) hm.get("objecttype");//类型
                    String dmid = (String) hm.get("objectID");//申请ID
                    String tostop = (String) hm.get("tostop");//是否要终止工作流
                    // One executor, bound to the acting user and the shared dbm, serves both the
                    // halt and the final instance listing.
                    VPWFExcutor myExcutor = new VPWFExcutor(userID, dbm);
                    String wfid = (String) hm.get("flowid");//工作流实例ID
                    String remark = (String) hm.get("remark");//备注
                    String todel = (String) hm.get("todel");//是否删除工作流
                    String sql = "";
                    // Only the exact string "1" triggers deletion. The three ids are parsed before
                    // any SQL is built, so a value such as flowid "12a" throws
                    // NumberFormatException and the request fails with nothing written.
                    if (todel != null && todel.equals("1")) {
                        int wfidNum = Integer.parseInt(wfid);
                        int typeNum = Integer.parseInt(objectType);
                        int objIdNum = Integer.parseInt(dmid);
                        // Marks the instance with delflag=1 instead of removing it. The
                        // obj_workflow row therefore still exists for the flow-name subquery just
                        // below.
                        sql = "update obj_workflow set delflag=1 where wfid=" + wfidNum + " and objecttype=" + typeNum + " and objectid=" + objIdNum;
                        dbm.update(sql);
                        // Only object type "41" gets a document operation record. It takes the
                        // flow name that cfg_workflow holds for this instance's flowid.
                        if (objectType.equals("41")) {
                            DocumentOperationRecord dor = new DocumentOperationRecord(9, dbm, Integer.parseInt(userID), Integer.parseInt(dmid));
                            dor.deleteFlow(dbm.executeQueryString("select flowname from cfg_workflow where objecttype=41 and flowid in (select flowid from obj_workflow where wfid=" + wfidNum + " and objecttype=" + typeNum + " and objectid=" + objIdNum + ")"));
                        }
                    }
                    // Halting is independent of the delete flag. haltAction runs before any
                    // cleanup, so if it throws, the annotation, remark, expected-handler and file
                    // rows below stay untouched.
                    if (tostop != null && tostop.equals("1")) {
                        myExcutor.haltAction(Integer.parseInt(wfid), remark);
                        int wfidNum = Integer.parseInt(wfid);
                        int typeNum = Integer.parseInt(objectType);
                        int objIdNum = Integer.parseInt(dmid);
                        if (objectType.equals("41")) {
                            DocumentOperationRecord dor = new DocumentOperationRecord(8, dbm, Integer.parseInt(userID), Integer.parseInt(dmid));
                            dor.stopFlow(dbm.executeQueryString("select flowname from cfg_workflow where objecttype=41 and flowid in (select flowid from obj_workflow where wfid=" + wfidNum + " and objecttype=" + typeNum + " and objectid=" + objIdNum + ")"));
                        }

                        // Every annotation row of this instance gets status 3, except rows whose
                        // status is already 1.
                        sql = "update obj_annotateinfo set status=3 where wfid=" + wfidNum + " and status!=1";
                        dbm.update(sql);

                        //删除不需要的 批注 申请 文件 引用信息
                        sql = "delete from obj_wfstep_remark where objecttype='" + typeNum + "' and objectID='" + objIdNum + "' and wfid='-2'";
                        dbm.delete(sql);

                        sql = "delete from obj_wfstep_exp where objecttype='" + typeNum + "' and objectID='" + objIdNum + "' and wfid='-2'";
                        dbm.delete(sql);

                        // The stored file path is read before its fileinfo rows are deleted,
                        // because the path cannot be recovered afterwards. An empty or null result
                        // skips the file removal.
                        sql = "select url from obj_wfstep_fileinfo where objecttype='" + typeNum + "' and objectID='" + objIdNum + "' and wfid='-2'";
                        String url = dbm.executeQueryString(sql);
                        if (url != null && !url.equals("")) {
                            GetWorkFlowsListService reminder = new GetWorkFlowsListService();
                            reminder.deleteFile(url);
                        }
                        sql = "delete from obj_wfstep_fileinfo where objecttype='" + typeNum + "' and objectID='" + objIdNum + "' and wfid='-2'";
                        dbm.delete(sql);
                    }
                    // A failure to list instances is only logged. The response then carries a null
                    // "flowlist" and is still not marked as failed.
                    List fv = null;
                    try {
                        fv = myExcutor.getInstanceList(Integer.parseInt(objectType), Integer.parseInt(dmid));
                    } catch (Exception e1) {
                        LOGGER.error(e1.getMessage());
                    }
                    HashMap vhm = new HashMap();
                    vhm.put("flowlist", fv);
                    // For types "11", "12", "90" and "91", the flow level returned by
                    // DemandAccessCtl is stored as a string under "displayFlag". Any other type
                    // gets no such key. The freshly built DemandAccess in each branch is replaced
                    // at once by the returned value.
                    if (objectType.equals("11")) {
                        DemandAccess cf = new DemandAccess();
                        cf = DemandAccessCtl.getChangeInfo(dbm, Integer.parseInt(userID), Integer.parseInt(dmid));
                        vhm.put("displayFlag", cf.getFlowLevel() + "");
                    }
                    if (objectType.equals("12")) {
                        DemandAccess cf = new DemandAccess();
                        cf = DemandAccessCtl.getMaintainInfo(dbm, Integer.parseInt(userID), Integer.parseInt(dmid));
                        vhm.put("displayFlag", cf.getFlowLevel() + "");
                    }
                    if (objectType.equals("90")) { // 缺陷
                        DemandAccess cf = new DemandAccess();
                        cf = DemandAccessCtl.getBugInfo(dbm, Integer.parseInt(userID), Integer.parseInt(dmid));
                        vhm.put("displayFlag", cf.getFlowLevel() + "");
                    }
                    if (objectType.equals("91")) { // 问题
                        DemandAccess cf = new DemandAccess();
                        cf = DemandAccessCtl.getProblemInfo(dbm, Integer.parseInt(userID), Integer.parseInt(dmid));
                        vhm.put("displayFlag", cf.getFlowLevel() + "");
                    }
                    CResponse.setData(vhm);
                } else {
                    CResponse.setRetMsg("此命令不存在");
                    CResponse.setFailFlag(true);
                }
            } catch (Exception e) {
                CResponse.setRetMsg(e.getMessage());
                CResponse.setFailFlag(true);
            }
        } else {
            CResponse.setRetMsg("此命令不存在");
            CResponse.setFailFlag(true);
        }
        return CResponse;
    }
}
